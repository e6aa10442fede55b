/*
 * Turns a servant into a CORBA object reference through the root POA that CxCorbaConfig holds,
 * wrapping the POA's failures in CorbaActiveObjException.
 */
package Server;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.Exceptions.CorbaActiveObjException;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;

/** Makes the server's servants into CORBA objects of the root POA. */
public class OrbObjActivator {

   public static org.omg.CORBA.Object registerObject(Servant servant) throws CorbaActiveObjException {
      try {
         // Depending on the root POA's policies, this activates an inactive servant or returns the
         // reference of one already active.
         return CxCorbaConfig.getRootPOA().servant_to_reference(servant);
      } catch (ServantNotActive | WrongPolicy e) {
         // The message carries the servant's class name and the POA exception's text.
         throw new CorbaActiveObjException(CxContext.msgs.generateMsg(36004, 6, servant.getClass().getName(), e.toString()));
      }
   }
}
