package Server;

import PrineVel.CxConfig;

import IdlStubs.ICxConfigPOA;

/** The ICxConfig servant over the server's config. */
public class IdlCxConfig extends ICxConfigPOA {

   private final CxConfig config;

   public IdlCxConfig(CxConfig config) {
      this.config = config;
   }
}
