package Server;

import IdlStubs.IRunTimeEntityPOA;

/** The IRunTimeEntity servant over an object of the engine's registry. */
public class IdlRunTimeEntity extends IRunTimeEntityPOA {

   private final Object entity;

   public IdlRunTimeEntity(Object entity) {
      this.entity = entity;
   }
}
