package Server;

import IdlStubs.IInterchangeObjectPOA;

/** The IInterchangeObject servant over an object of the engine's registry. */
public class IdlInterchangeObject extends IInterchangeObjectPOA {

   private final Object object;

   public IdlInterchangeObject(Object object) {
      this.object = object;
   }
}
