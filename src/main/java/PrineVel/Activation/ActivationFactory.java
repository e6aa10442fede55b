package PrineVel.Activation;

import PrineVel.CxContext;

/**
 * The activation services by kind ("OAD": the ORB's activation daemon). The config file names
 * none, so the registration of a process fails with message 24102, which the caller logs.
 */
public class ActivationFactory {

   public static ActivationService getActivationObj(final String kind, final String component) {
      return new ActivationService() {
         public void register() throws ActivationException {
            throw new ActivationException(CxContext.msgs.generateMsg(24102, 6, kind, component));
         }

         public void unregister() throws ActivationException {
            throw new ActivationException(CxContext.msgs.generateMsg(24102, 6, kind, component));
         }
      };
   }
}
