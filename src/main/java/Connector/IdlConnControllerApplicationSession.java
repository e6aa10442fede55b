/*
 * Passes the calls of a connector's agent and of its request clients on to one BusObjManager, and
 * answers lookups of collaborations and business object specs from the engine and the spec
 * directory. Agent lifecycle calls (connect, disconnect, state) go straight to the manager, and
 * events go through its gotAgentEvent. Where the manager throws an InterchangeExceptions, the
 * caller gets an ICxServerError that carries the same message and message number.
 */
package Connector;

import Collaboration.CollaborationManager;

import PrineVel.BusObjSpec;
import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;
import PrineVel.SystemManagement.ServerStatistics;

import IdlStubs.AgentSubInfo;
import IdlStubs.IAgentController;
import IdlStubs.IConnControllerApplicationSessionPOA;
import IdlStubs.ICxServerError;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.StringHolder;

/**
 * The CORBA object through which an application talks to a connector's controller: the
 * connector's agent (each of its proxies opens one) and the clients that send the connector
 * requests.
 */
public class IdlConnControllerApplicationSession extends IConnControllerApplicationSessionPOA {

   /**
    * The controller that every call of this session acts on or reads from.
    */
   private final BusObjManager theBusObjMgr;

   public IdlConnControllerApplicationSession(BusObjManager bom) {
      theBusObjMgr = bom;
   }

   public void IagentConnected(IAgentController agent) {
      theBusObjMgr.agentConnected(agent);
   }

   public void IagentDisconnected() {
      theBusObjMgr.agentDisconnected();
   }

   public void IsetClientDomainState(int state) {
      theBusObjMgr.setAgentState(state);
   }

   /** The controller keeps only its agent's own state (IsetClientDomainState), not its application's. */
   public void IsetAppDomainState(int state) {
   }

   public void IlogMsg(String msg, int level) {
      CxContext.log.logMsg(3, theBusObjMgr.getName(), level, msg);
   }

   /** For each business object type that the connector supports (its property SupportedBusObjNames), each verb of its spec. */
   public AgentSubInfo[] IgetAllSubscriptions() {
      Vector subs = new Vector();
      // A missing SupportedBusObjNames property gives no entries here, though the controller's
      // added subscriptions still follow.
      String supported = ((ControllerEndConfig) theBusObjMgr.getConfig()).getProperty("SupportedBusObjNames");
      // The list is split on commas and each name trimmed, so "Customer, Order" yields the types
      // Customer and Order.
      for (int i = 0; supported != null && i < supported.split(",").length; i++) {
         try {
            BusObjSpec spec = CxContext.getSpecDir().getSpec(supported.split(",")[i].trim());
            for (Enumeration v = spec.getVerbs(); v.hasMoreElements();) {
               subs.addElement(new AgentSubInfo(spec.getName(), (String) v.nextElement()));
            }
         } catch (InterchangeExceptions e) {
            // A type whose spec cannot be found is logged and skipped, and the loop goes on with
            // the next name.
            CxContext.log.logMsg(e.getExceptionObject());
         }
      }
      // Subscriptions added through addAgentSubscriptionInfo come after the spec-derived ones,
      // with no check for duplicates.
      for (Enumeration e = theBusObjMgr.getAgentSubscriptions().elements(); e.hasMoreElements();) {
         String[] sub = (String[]) e.nextElement();
         subs.addElement(new AgentSubInfo(sub[0], sub[1]));
      }
      AgentSubInfo[] out = new AgentSubInfo[subs.size()];
      subs.copyInto(out);
      return out;
   }

   /** The agent's heartbeat. */
   public void Iping() {
      theBusObjMgr.getStatistics().lastPingRespTime = System.currentTimeMillis();
   }

   public int IdeliverBusObj(String busObj, int dupFlag) throws ICxServerError {
      // Counted before the object is parsed, so failed events are in totalEvents too.
      ServerStatistics.totalEvents++;
      try {
         // gotAgentEvent gives the event a new random UUID as its work-in-progress key.
         theBusObjMgr.gotAgentEvent(new BusinessObject(new StringMessage(busObj, true)));
         return 0;
      } catch (InterchangeExceptions e) {
         // A failure counts against both this connector's statistics and the server-wide ones.
         theBusObjMgr.getStatistics().totalDeliveryFailures++;
         ServerStatistics.failedEvents++;
         throw new ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
      }
   }

   /** A synchronous call of the connector on a collaboration that the server has loaded: status 0, counted; -1 where none of that name is loaded. */
   public void IconsumeSync(String collabName, StringHolder busObj, StringHolder status) {
      ReturnStatusDescriptor rsd;
      ServerStatistics.totalCalls++;
      try {
         // The returned collaboration is not used: the lookup only checks that one of that name is
         // loaded. If it is not, the lookup throws CxEngineObjectNotFound.
         EngineGlobals.getEngine().getCollaboration(collabName);
         theBusObjMgr.countConsume();
         rsd = new ReturnStatusDescriptor(0, "");
      } catch (CxEngineObjectNotFound e) {
         ServerStatistics.failedCalls++;
         rsd = new ReturnStatusDescriptor(-1, CxContext.msgs.generateMsg(36010, 6, collabName).getFormattedMsg());
      }
      // The outcome goes back to the caller only through this holder, as the string form of the
      // descriptor. The busObj holder is left as it was.
      status.value = rsd.toStringMessage().toString();
   }

   public String[] IgetCollabNames() {
      Vector names = new Vector();
      for (Enumeration e = EngineGlobals.getEngine().getCollaborations(); e.hasMoreElements();) {
         // Only the names are returned, in the order the engine enumerates its collaborations.
         names.addElement(((CollaborationManager) e.nextElement()).getName());
      }
      String[] out = new String[names.size()];
      names.copyInto(out);
      return out;
   }

   public String[] IgetBusObjSpecs() {
      Vector specs = new Vector();
      for (Enumeration e = CxContext.getSpecDir().getSpecList(); e.hasMoreElements();) {
         // Each spec is sent as its string message form.
         specs.addElement(((BusObjSpec) e.nextElement()).toStringMessage().toString());
      }
      String[] out = new String[specs.size()];
      specs.copyInto(out);
      return out;
   }

   /** A request on the connector, through its agent. */
   public int IdoVerbFor(StringHolder busObj, String verb, StringHolder status) throws ICxServerError {
      try {
         // The agent's return code and the holders it filled go back unchanged.
         return theBusObjMgr.doVerbFor(busObj, verb, status);
      } catch (InterchangeExceptions e) {
         throw new ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
      }
   }
}
