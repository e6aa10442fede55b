/*
 * Runs AgentRequestDispatcher against real CORBA references to two request slaves made from a
 * proxy. One slave's servant is deactivated at once, so calls on its reference fail. The test
 * checks the quorum count as slaves are added and dropped, and that a request reaches the live
 * slave. Once the live servant is gone as well, dispatch must throw RequestNotProcessedException.
 * Messaging and logging are set first because the exception's formatted message is built from the
 * message file.
 */
package JalvoDor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.CxContext;
import PrineVel.ReturnStatusDescriptor;

import IdlStubs.IAgentController;
import IdlStubs.IAgentControllerHelper;
import IdlStubs.IAgentControllerOperations;
import IdlStubs.IAgentControllerPOATie;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** The master's requests over CORBA to request slaves: a slave that no longer answers is dropped, and with none left the request is not processed. */
class AgentRequestDispatcherTest {

   @TempDir
   Path dir;

   /** A request slave whose connector answers every request with status 1. */
   static IAgentControllerOperations slave(String name) {
      // Only doVerbFor is answered. It appends the slave's name to the business-object holder,
      // puts the formatted status into the third holder and returns 1; every other method returns
      // null.
      return (IAgentControllerOperations) Proxy.newProxyInstance(IAgentControllerOperations.class.getClassLoader(),
            new Class[] { IAgentControllerOperations.class }, (p, m, a) -> {
               if (m.getName().equals("doVerbFor")) {
                  ((StringHolder) a[0]).value += name;
                  ((StringHolder) a[2]).value = new ReturnStatusDescriptor(1, "done").toStringMessage().toString();
                  return 1;
               }
               return null;
            });
   }

   @Test
   void requestGoesToASlaveThatAnswers() throws Exception {
      CxContext.setGlobalMessaging("runtime/messages/InterchangeSystem.txt", "");
      CxContext.setGlobalLogging(dir.resolve("test.log").toString());
      Properties props = new Properties();
      props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
      props.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
      // JacORB is chosen explicitly as the ORB and its singleton.
      ORB orb = ORB.init(new String[0], props);
      try {
         POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
         poa.the_POAManager().activate();
         IAgentControllerPOATie live = new IAgentControllerPOATie(slave(" by live"));
         IAgentControllerPOATie gone = new IAgentControllerPOATie(slave(" by gone"));
         IAgentController liveRef = IAgentControllerHelper.narrow(poa.servant_to_reference(live));
         IAgentController goneRef = IAgentControllerHelper.narrow(poa.servant_to_reference(gone));
         // Deactivated right after its reference is made, so this slave looks connected to the
         // dispatcher but cannot answer.
         poa.deactivate_object(poa.servant_to_id(gone));

         AgentRequestDispatcher dispatcher = new AgentRequestDispatcher();
         // With 3 expected slaves, 1 slave is short of quorum and 2 reach it, as the next
         // assertions show.
         dispatcher.setExpectedSlaves(3);
         dispatcher.addSlave("live", liveRef);
         assertFalse(dispatcher.haveQuorumOfSlavesConnected());
         dispatcher.addSlave("gone", goneRef);
         assertTrue(dispatcher.haveQuorumOfSlavesConnected());

         StringBucket bucket = new StringBucket();
         bucket.content = "request";
         ReturnStatusDescriptor rsd = new ReturnStatusDescriptor();
         assertEquals(1, dispatcher.dispatch(bucket, "Retrieve", rsd));
         // Only the live slave's name was appended, so the request was answered by the live slave
         // alone.
         assertEquals("request by live", bucket.content);
         assertEquals("done", rsd.getErrorString());
         // After dispatch the quorum is lost: only one slave remains, so the failed one was
         // dropped.
         assertFalse(dispatcher.haveQuorumOfSlavesConnected());

         poa.deactivate_object(poa.servant_to_id(live));
         RequestNotProcessedException e = assertThrows(RequestNotProcessedException.class,
               () -> dispatcher.dispatch(bucket, "Retrieve", new ReturnStatusDescriptor()));
         // Message 14004 marks a request that no remaining slave could process.
         assertTrue(e.getFormattedMessage().contains("14004"), e.getFormattedMessage());
      } finally {
         // shutdown(false) returns without waiting for pending requests to finish.
         orb.shutdown(false);
      }
   }
}
