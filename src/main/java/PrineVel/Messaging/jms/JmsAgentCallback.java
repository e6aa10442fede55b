package PrineVel.Messaging.jms;

import JalvoDor.Agent;
import JalvoDor.StringBucket;

import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.SyncDriverCallback;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.ReturnStatusDescriptor;

import IdlStubs.IAgentControllerOperations;

import PrineVel.Messaging.MQSeries.LockRequestor;

import java.util.ArrayList;
import java.util.List;
import java.util.Base64;

/**
 * The agent's listener over JMS: a request of the server runs on the connector's verb handler
 * (Agent.DoVerbFor, the verb being the request's magic id) and goes back with the connector's
 * object, status and descriptor; a command goes to the agent object (what JmsAgentController sends).
 */
public class JmsAgentCallback implements SyncDriverCallback {

   private final Agent agent;
   private final IAgentControllerOperations commands;

   public JmsAgentCallback(Agent agent, IAgentControllerOperations commands) {
      this.agent = agent;
      this.commands = commands;
   }

   public int receiverCallback(BusObjMsgObject msg) throws TransportException {
      return receiverCallback(msg, null, 0);
   }

   /** With a list, the connector's results set (at most maxResults objects) goes into it. */
   public int receiverCallback(BusObjMsgObject msg, ArrayList results, int maxResults) throws TransportException {
      StringBucket bucket = new StringBucket();
      bucket.content = msg.getBusinessObject().toStringMessage().toString();
      ReturnStatusDescriptor rsd = new ReturnStatusDescriptor();
      int rc = results == null ? agent.DoVerbFor(bucket, msg.getMagicId(), false, null, rsd)
            : agent.DoVerbFor(bucket, msg.getMagicId(), false, null, rsd, results, maxResults);
      String after = bucket.content != null ? bucket.content : bucket.content_list == null ? null : bucket.content_list.toString();
      if (after != null && after.length() > 0)
         msg.setBusinessObject(JmsLink.toBusObj(after));
      msg.setReturnObj(rsd);
      msg.setStatus(rc);
      return rc;
   }

   /** The agent keeps no work in progress on a queue. */
   public int receiverCallback(JmsOWIPHandle handle, LockRequestor owner, List requestSet) {
      return -1;
   }

   public int receiverCallback(UntypedMsgObject msg) throws TransportException {
      String name = msg.getName();
      String argument = (String) msg.getMsg();
      switch (name) {
         case "connectionEstablished": commands.connectionEstablished(); break;
         case "initDone": commands.initDone(Integer.parseInt(argument)); break;
         case "activate": commands.activate(); break;
         case "deactivate": commands.deactivate(); break;
         case "suspend": commands.suspend(); break;
         case "resume": commands.resume(); break;
         case "terminate": commands.terminate(); break;
         case "restart": commands.restart(); break;
         case "shutDown": commands.shutDown(); break;
         case "updateResources": commands.updateResources(Base64.getDecoder().decode(argument)); break;
         default: return -1;
      }
      return 0;
   }
}
