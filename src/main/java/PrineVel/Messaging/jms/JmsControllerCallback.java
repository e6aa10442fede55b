/*
 * Dispatches what reaches the server's JMS queue from a connector agent. A business object is
 * either a consume request, answered in place, or an event delivered one way. A work-in-progress
 * event goes to the BusObjManager and is then deleted from the queue. A named command goes to the
 * controller session, the privacy service or the config, and its result is written back into the
 * command's message. The session is built once in the constructor and shared by every callback;
 * the link is kept only for a JmsAgentController when the agent connects.
 */
package PrineVel.Messaging.jms;

import Connector.BusObjManager;
import Connector.ControllerEndConfig;
import Connector.IdlConnControllerApplicationSession;

import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.CwProperty;
import PrineVel.Messaging.SyncDriverCallback;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;
import PrineVel.SystemManagement.ServerStatistics;

import IdlStubs.AgentSubInfo;
import IdlStubs.ICxServerError;

import PrineVel.Messaging.MQSeries.LockRequestor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.StringHolder;

/**
 * The controller's listener over JMS, in the server: what the agent's JmsControllerSession sends
 * goes to the controller's session (IdlConnControllerApplicationSession), as the agent's calls over
 * CORBA do; the privacy handshake to the server's privacy service, at the connector's PrivacyLevel.
 */
public class JmsControllerCallback implements SyncDriverCallback {

   private final BusObjManager bom;
   private final JmsLink link;
   private final IdlConnControllerApplicationSession session;

   public JmsControllerCallback(BusObjManager bom, JmsLink link) {
      this.bom = bom;
      this.link = link;
      session = new IdlConnControllerApplicationSession(bom);
   }

   /** An event of the agent (0 taken, -1 refused), or a consume request, answered with the object and its status. */
   public int receiverCallback(BusObjMsgObject msg) throws TransportException {
      String magicId = msg.getMagicId();
      String bo = msg.getBusinessObject().toStringMessage().toString();
      // For example, "ConsumeSync:Orders" names the collaboration "Orders", the text after the
      // 12-character prefix.
      if (magicId.startsWith(JmsControllerSession.CONSUME_SYNC)) {
         StringHolder busObj = new StringHolder(bo);
         StringHolder status = new StringHolder(msg.getReturnObj().toStringMessage().toString());
         // The call rewrites both holders in place; the reply's object, descriptor, status and
         // return value are all rebuilt from them.
         session.IconsumeSync(magicId.substring(JmsControllerSession.CONSUME_SYNC.length()), busObj, status);
         msg.setBusinessObject(JmsLink.toBusObj(busObj.value));
         msg.setReturnObj(new ReturnStatusDescriptor(new StringMessage(status.value, true)));
         msg.setStatus(msg.getReturnObj().getStatus());
         return msg.getStatus();
      }
      try {
         // Any other magic id is an event with duplicate flag 0; a server error is logged and
         // answered with -1 rather than thrown.
         return session.IdeliverBusObj(bo, 0);
      } catch (ICxServerError e) {
         CxContext.log.logMsg(CxContext.msgs.generateMsg(9077, 6, e.IerrorMessage));
         return -1;
      }
   }

   public int receiverCallback(BusObjMsgObject msg, ArrayList results, int maxResults) throws TransportException {
      // The results list and limit are ignored, and the request is handled as a single business
      // object.
      return receiverCallback(msg);
   }

   /**
    * An event of the work in progress on the queue, its lock held: handed to the controller (kept
    * in its work in progress under the message id), then taken off the queue.
    */
   public int receiverCallback(JmsOWIPHandle handle, LockRequestor owner, List requestSet) throws TransportException {
      if (owner.m_WIPContext.m_MsgCtx == null) {
         // Without a message context there is no message id to key or delete, so the object is
         // handled as a plain business object.
         return receiverCallback(owner.m_WIPContext.m_WIPObj);
      }
      byte[] messageId = owner.m_WIPContext.m_MsgCtx.getMessageId();
      int status = 0;
      // The total is raised before delivery, so a failed event also counts in the failure totals.
      ServerStatistics.totalEvents++;
      try {
         bom.gotAgentEvent(owner.m_WIPContext.m_WIPObj.getBusinessObject(), new String(messageId, StandardCharsets.UTF_8));
      } catch (InterchangeExceptions e) {
         bom.getStatistics().totalDeliveryFailures++;
         ServerStatistics.failedEvents++;
         CxContext.log.logMsg(CxContext.msgs.generateMsg(9077, 6, e.getMessage()));
         status = -1;
      }
      try {
         // The message is deleted whether delivery succeeded or not; a failed delete throws and
         // discards the status.
         handle.deleteMessage(messageId);
      } catch (com.ibm.mq.MQException e) {
         throw new TransportException(CxContext.msgs.generateMsg(9077, 6, e.toString()));
      }
      return status;
   }

   /** A command of the agent; its result goes back as the message of the reply. */
   public int receiverCallback(UntypedMsgObject msg) throws TransportException {
      String argument = (String) msg.getMsg();
      String result = "";
      switch (msg.getName()) {
         case "SecurityHandShaking":
            result = CxContext.getPrivacyService().acceptHandShake(EngineGlobals.getEngine().getServerName(), argument,
                  ((ControllerEndConfig) bom.getConfig()).getProperty("PrivacyLevel"));
            break;
         case "IgetAllProperties":
            CwProperty[] props = ((ControllerEndConfig) bom.getConfig()).getAllProperties(false);
            // Three fields per property, in order: name, value, type. A property "A" with value ""
            // and type 1 joins to "1 A0 1 1".
            String[] fields = new String[3 * props.length];
            for (int i = 0; i < props.length; i++) {
               fields[3 * i] = props[i].name;
               fields[3 * i + 1] = props[i].value;
               fields[3 * i + 2] = String.valueOf(props[i].type);
            }
            result = JmsLink.join(fields);
            break;
         // The new controller sends back over this same link.
         case "IagentConnected": bom.agentConnected(new JmsAgentController(link)); break;
         case "IagentDisconnected": session.IagentDisconnected(); break;
         case "IsetClientDomainState": session.IsetClientDomainState(Integer.parseInt(argument)); break;
         case "IsetAppDomainState": session.IsetAppDomainState(Integer.parseInt(argument)); break;
         case "IlogMsg":
            String[] log = JmsLink.split(argument);
            // The argument holds two joined fields, message then level; a level that is not a
            // number throws NumberFormatException.
            session.IlogMsg(log[0], Integer.parseInt(log[1]));
            break;
         case "IgetAllSubscriptions":
            AgentSubInfo[] subs = session.IgetAllSubscriptions();
            String[] pairs = new String[2 * subs.length];
            for (int i = 0; i < subs.length; i++) {
               pairs[2 * i] = subs[i].boName;
               pairs[2 * i + 1] = subs[i].verb;
            }
            result = JmsLink.join(pairs);
            break;
         case "Iping": session.Iping(); break;
         case "IgetCollabNames": result = JmsLink.join(session.IgetCollabNames()); break;
         case "IgetBusObjSpecs": result = JmsLink.join(session.IgetBusObjSpecs()); break;
         // An unknown name leaves the message as it came.
         default: return -1;
      }
      // Commands without a result answer with an empty string.
      msg.setMsg(result);
      return 0;
   }
}
