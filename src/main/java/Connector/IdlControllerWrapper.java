/*
 * Keeps one CORBA reference per connector name in a static table. The first getIControllerWrapper
 * call for a name activates a servant on the root POA, and later calls return the cached
 * reference. removeIControllerWrapper drops the entry and deactivates the object. Both methods are
 * synchronized on the class, so checking the table and updating it happen as one step.
 */
package Connector;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;

import IdlStubs.IControllerWrapper;
import IdlStubs.IControllerWrapperHelper;
import IdlStubs.IControllerWrapperPOA;

import java.util.Hashtable;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * The CORBA object of the controller that serves a source application (Engine.IgetConnController):
 * one for each connector, kept until the connector is unloaded.
 */
public class IdlControllerWrapper extends IControllerWrapperPOA {

   private static final Hashtable wrappers = new Hashtable();

   private final BusObjManager theBusObjMgr;

   private IdlControllerWrapper(BusObjManager bom) {
      theBusObjMgr = bom;
   }

   public static synchronized IControllerWrapper getIControllerWrapper(BusObjManager bom) throws ServantNotActive, WrongPolicy {
      // The table is keyed by connector name, so a new manager loaded under the same name gets the
      // earlier wrapper until it is removed.
      IControllerWrapper w = (IControllerWrapper) wrappers.get(bom.getName());
      if (w == null) {
         w = IControllerWrapperHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(new IdlControllerWrapper(bom)));
         wrappers.put(bom.getName(), w);
      }
      return w;
   }

   public static synchronized void removeIControllerWrapper(String connName) {
      IControllerWrapper w = (IControllerWrapper) wrappers.remove(connName);
      if (w == null) {
         // An unknown name, or one removed already, does nothing.
         return;
      }
      try {
         CxCorbaConfig.getRootPOA().deactivate_object(CxCorbaConfig.getRootPOA().reference_to_id(w));
         w._release();
      } catch (Exception e) {
         // The entry is already out of the table, so a failed deactivation is only logged.
         CxContext.log.logMsg(e.toString());
      }
   }
}
