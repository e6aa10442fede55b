package PrineVel;

import PrineVel.Exceptions.BusObjSpecNameNotFoundException;

import java.util.Enumeration;
import java.util.Hashtable;

/** The business object specs that the process knows, by name (CxContext.getSpecDir()). */
public class BusObjSpecDirectory {

   private final Hashtable specs = new Hashtable();

   /** Adds a spec, or replaces the spec of the same name. */
   public void addSpec(BusObjSpec spec) {
      specs.put(spec.getName(), spec);
   }

   public BusObjSpec getSpec(String name) throws BusObjSpecNameNotFoundException {
      BusObjSpec spec = name == null ? null : (BusObjSpec) specs.get(name);
      if (spec == null) {
         throw new BusObjSpecNameNotFoundException(CxContext.msgs.generateMsg(27020, 6, String.valueOf(name)));
      }
      return spec;
   }

   /** The specs, as an Enumeration of BusObjSpec. */
   public Enumeration getSpecList() {
      return specs.elements();
   }

   /**
    * Drops the named spec, deleted from the repository. The version is the one that the
    * repository gives the deleted spec (that of its table), not the spec's own.
    */
   public synchronized void delete(String name, String version) {
      specs.remove(name);
   }
}
