package JalvoDor;

import PrineVel.BusObjSpec;
import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxProperty;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.CwConnectorSubInfo;
import PrineVel.Messaging.MetaDataProxy;
import PrineVel.security.WBIcrypto.PrivacyService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The agent's configuration: its properties by name (defaults, the command line, the config file,
 * the connector's properties in the server's repository), its role among the agent processes
 * and the engines it measures and reports with. One for the process.
 */
public class AppEndConfig {

   /** The agent's trace level, the value of AgentTraceLevel. */
   public static int traceLevel = 0;

   private static AppEndConfig theConfig;
   private static PrivacyService privacyService;

   /** How much of a business object the agent traces below level 5: "Keys" or "Full" (unset: nothing). */
   public String boTrace;

   private final Hashtable props = new Hashtable();
   private ARMEngine armEngine;
   private AgentBusinessObjectManager manager;
   private CwConnectorSubInfo[] savedSubs;

   public static synchronized AppEndConfig getConfig() {
      if (theConfig == null) {
         theConfig = new AppEndConfig();
      }
      return theConfig;
   }

   public static void setPrivacyService(PrivacyService service) {
      privacyService = service;
   }

   public static PrivacyService getPrivacyService() {
      return privacyService;
   }

   /** The property's value, or null where it is not set. */
   public String getConfigProp(String name) {
      CxProperty p = getOneConfigProp(name);
      return p == null ? null : p.getFirstValue();
   }

   public CxProperty getOneConfigProp(String name) {
      return name == null ? null : (CxProperty) props.get(name);
   }

   public void setConfigProp(String name, String value) {
      setConfigProp(name, value, null);
   }

   /** Sets a property; source tells where the value came from. A null value unsets it. */
   public void setConfigProp(String name, String value, String source) {
      if (value == null) {
         props.remove(name);
         return;
      }
      props.put(name, new CxProperty(name, value, source));
      if ("AgentTraceLevel".equals(name)) {
         try {
            traceLevel = Integer.parseInt(value.trim());
         } catch (NumberFormatException e) {
            traceLevel = 0;
         }
      }
   }

   /** The log and trace files that the config file names (LOGGING/LOG_FILE, TRACING/TRACE_FILE). */
   public void updateConfigProperties(String configFile) {
      if (CxContext.config == null) {
         return;
      }
      try {
         String log = CxContext.config.getAttrValue("LOGGING", "LOG_FILE");
         if (log != null) {
            setConfigProp("LOG_FILE", log, " from Config File.");
         }
         String trace = CxContext.config.getAttrValue("TRACING", "TRACE_FILE");
         if (trace != null) {
            setConfigProp("TRACE_FILE", trace, " from Config File.");
         }
      } catch (CxConfigException e) {
         CxContext.log.logMsg(e);
      }
   }

   /** The connector's properties and the business object specs, from the server's repository. */
   public void setupConfig(MetaDataProxy metaData) throws TransportException {
      Hashtable connProps = metaData.getConnectorProperties();
      for (Enumeration e = connProps.keys(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         setConfigProp(name, (String) connProps.get(name), " from Repository.");
      }
      BusObjSpec[] specs = metaData.getBusObjSpecs();
      for (int i = 0; i < specs.length; i++) {
         CxContext.getSpecDir().addSpec(specs[i]);
      }
   }

   /** A stand-alone agent has no server to ask: its properties are those of the command line and the config file. */
   public void setupConfig() {
   }

   /** A stand-alone agent subscribes again to what it was last handed (saveSubs). */
   public void setupSubscriptions() {
      CwConnectorSubInfo[] subs = savedSubs;
      for (int i = 0; subs != null && i < subs.length; i++) {
         manager.SubscribeTo(subs[i].boName, subs[i].verb, subs[i].perfTraceLevel);
      }
   }

   public void saveSubs(CwConnectorSubInfo[] subs) {
      savedSubs = subs;
   }

   /** With BiDi.Transformation on: the property values that hold right-to-left text take the application's layout (paths and URLs part by part). */
   public void BiDiDefValTransformation(String application, String metadata) {
      CwBiDiDefVal defVal = new CwBiDiDefVal();
      for (Enumeration e = new Vector(props.keySet()).elements(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         String value = getConfigProp(name);
         if (value != null && java.text.Bidi.requiresBidi(value.toCharArray(), 0, value.length())) {
            setConfigProp(name, defVal.BiDiDefValTransformation(value, application, application), " BiDi.Application");
         }
      }
   }

   /** An agent whose broker is not this server (BrokerType other than ICS) runs without it. */
   public boolean isStandAlone() {
      String broker = getConfigProp("BrokerType");
      return broker != null && !broker.equalsIgnoreCase("ICS");
   }

   private String getRole() {
      String role = getConfigProp("AgentRole");
      return role == null ? "Master" : role;
   }

   public boolean isAMaster() {
      return getRole().equalsIgnoreCase("Master");
   }

   public boolean isThisASlave() {
      return !isAMaster();
   }

   public boolean isThisAPollingSlave() {
      return getRole().equalsIgnoreCase("PollingSlave");
   }

   public boolean isThisARequestSlave() {
      return getRole().equalsIgnoreCase("RequestSlave");
   }

   /** A master that hands its work to slave processes: ParallelProcessDegree above 1 (with DontSpawnSlaves true they are started by hand). */
   public boolean isThisAMasterWithSlaves() {
      if (!isAMaster()) {
         return false;
      }
      try {
         String degree = getConfigProp("ParallelProcessDegree");
         return degree != null && Integer.parseInt(degree.trim()) > 1;
      } catch (NumberFormatException e) {
         return false;
      }
   }

   public boolean isThisAMasterWithoutSlaves() {
      return isAMaster() && !isThisAMasterWithSlaves();
   }

   /** One process that runs the connector itself, and so restarts itself (restartSerialAgent). */
   public boolean isSerial() {
      return isThisAMasterWithoutSlaves();
   }

   public boolean avoidTransport() {
      return "true".equalsIgnoreCase(getConfigProp("AvoidTransportLayer"));
   }

   public boolean isTraceEnabled(int level) {
      return traceLevel >= level;
   }

   /** ARM measurement: the ARMEnabled property. */
   public boolean getARMFlag() {
      return "true".equalsIgnoreCase(getConfigProp("ARMEnabled"));
   }

   /** Common Event Infrastructure events: the CEIEnabled property. */
   public boolean getCEIFlag() {
      return "true".equalsIgnoreCase(getConfigProp("CEIEnabled"));
   }

   public ARMEngine getARMEngine() {
      return armEngine;
   }

   public void setARMEngine(ARMEngine engine) {
      armEngine = engine;
   }

   public void setManager(AgentBusinessObjectManager manager) {
      this.manager = manager;
   }

   /** Traces each property, its value and where it came from. */
   public void traceAllPropertiesAndResources() {
      TreeMap sorted = new TreeMap(props);
      for (java.util.Iterator it = sorted.values().iterator(); it.hasNext();) {
         CxProperty p = (CxProperty) it.next();
         CxContext.trace.write(getConfigProp("ConnectorName"), "ConnectorAgent", "      ",
               p.getName() + " = " + p.getFirstValue() + " " + new PrineVel.CxPropertyAccessor(p).getValueFromWhere());
      }
   }

   /** Whether the named business object type takes deltas: its property DeltaSupport.<name> ("false" where unset). */
   public String getDeltaSupport(String objectName) {
      String v = getConfigProp("DeltaSupport." + objectName);
      return v == null ? "false" : v;
   }

   /** The business object types that the connector handles: SupportedBusObjNames, comma-separated. */
   public String[] getSupportedBusObjNames() {
      Vector names = new Vector();
      String list = getConfigProp("SupportedBusObjNames");
      if (list != null) {
         for (StringTokenizer t = new StringTokenizer(list, ","); t.hasMoreTokens();) {
            String n = t.nextToken().trim();
            if (n.length() > 0) {
               names.addElement(n);
            }
         }
      }
      String[] out = new String[names.size()];
      names.copyInto(out);
      return out;
   }

   /** The connector's resources, as the server sends them (a serialized ResourceInfo[]), kept for the connector. */
   public void updateResources(byte[] resources) {
      this.resources = resources;
   }

   private byte[] resources;

   /** The message set id that a JMS message of the type carries: MessageSetId.<type>, else MessageSetId. */
   public String getMessageSetId(String boName) {
      String id = getConfigProp("MessageSetId." + boName);
      return id != null ? id : getConfigProp("MessageSetId");
   }
}
