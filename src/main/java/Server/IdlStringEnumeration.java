package Server;

import IdlStubs.IStringEnumerationPOA;

import java.util.Vector;

/** The IStringEnumeration servant over a list of names. */
public class IdlStringEnumeration extends IStringEnumerationPOA {

   private final Vector names;

   public IdlStringEnumeration(Vector names) {
      this.names = names;
   }
}
