/*
 * Lets the agent run a collaboration synchronously on a business object and list collaboration
 * names, over one session that is opened lazily through ClientTransportManager on first use.
 * consumeSync serializes the object and its status descriptor into CORBA string holders, the
 * session call replaces their values, and the replies are copied back into the caller's own
 * objects. CORBA system failures become TransportException through ClientTransportManager.failed.
 */
package PrineVel.Messaging;

import PrineVel.BusinessObject;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.TransportException;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;

import IdlStubs.IConnControllerApplicationSessionOperations;

import org.omg.CORBA.StringHolder;

/** The connector's synchronous calls to the server's collaborations. */
public class AccessRequestProxy {

   private final ClientTransportManager manager;
   private volatile IConnControllerApplicationSessionOperations session;

   AccessRequestProxy(ClientTransportManager manager) {
      this.manager = manager;
   }

   public void createSession() throws TransportException {
      session = manager.openSession();
      // The manager counts the session only once it is open, which lets awaitSessions finish.
      manager.sessionOpened();
   }

   private IConnControllerApplicationSessionOperations session() throws TransportException {
      if (session == null) {
         createSession();
      }
      return session;
   }

   /** Runs the collaboration on the object: the object comes back as the collaboration left it, with its status in rsd. */
   public void consumeSync(String collabName, BusinessObject bo, ReturnStatusDescriptor rsd) throws InterchangeExceptions {
      StringHolder busObj = new StringHolder(bo.toStringMessage().toString());
      StringHolder status = new StringHolder(rsd.toStringMessage().toString());
      try {
         session().IconsumeSync(collabName, busObj, status);
      } catch (org.omg.CORBA.SystemException e) {
         throw ClientTransportManager.failed("IconsumeSync", e);
      }
      ReturnStatusDescriptor result = new ReturnStatusDescriptor(new StringMessage(status.value, true));
      // Only the status and error string are copied, so rsd stays the caller's same object.
      rsd.setStatus(result.getStatus());
      rsd.setErrorString(result.getErrorString());
      BusinessObject after = new BusinessObject(new StringMessage(busObj.value, true));
      // Values go into bo by attribute position, so the caller's reference sees the
      // collaboration's changes.
      for (int i = 0; i < after.getAttrCount(); i++) {
         bo.setAttrValue(i, after.getAttrValue(i));
      }
   }

   public String[] getCollabNames() throws TransportException {
      try {
         return session().IgetCollabNames();
      } catch (org.omg.CORBA.SystemException e) {
         throw ClientTransportManager.failed("IgetCollabNames", e);
      }
   }
}
