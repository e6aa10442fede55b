package PrineVel;

import PrineVel.Exceptions.IllegalLocaleException;
import PrineVel.SystemManagement.DomainStateManager;
import PrineVel.Tracing.Trace;
import PrineVel.security.WBIcrypto.PrivacyService;

import Server.InterchangeServerMain;
import Server.InterchangeServerVersion;
import Server.SecurityServices.CwAdminService;
import Server.SecurityServices.CwAuthService;
import Server.SecurityServices.CwSecurity;
import Server.SecurityServices.CwSecurityProvider;

import java.io.File;
import java.sql.Driver;
import java.util.Hashtable;
import java.util.Locale;

/** What the whole process shares: messages, config, log, trace, locale and services. */
public class CxContext {

   public static CxMsgFormat msgs;
   public static CxMsgFormat mapMsgs;
   public static CxConfig config;
   /** Standard output until the process sets its log file. */
   public static CxLogging log = new CxLogging("STDOUT");
   public static Trace trace;
   /** The business object specs that the process knows (setSpecDir/getSpecDir). */
   public static BusObjSpecDirectory theSpecDir;
   public static DomainStateManager domainStateManager;

   /** JDBC drivers loaded by name, each at most once (see InterchangeServerMain.initJdbcDriver). */
   public static Driver merantSQLDriver;
   public static Driver db2Driver;
   public static Driver oracleThinDriver;
   public static Driver merantOracleDriver;

   private static final String INFRASTRUCTURE_VERSION = "4.3.0";
   private static Locale globalLocale = Locale.getDefault();
   private static Locale defaultLocale;
   private static String defaultEncoding;
   private static Locale locale = Locale.getDefault();
   private static String encoding;
   private static PrivacyService privacyService;
   private static CwSecurity security;
   private static Hashtable instanceQueues = new Hashtable();
   private static Hashtable flowContextTable;

   public static void setGlobalMessaging(String msgFileName, String origin) {
      msgs = new CxMsgFormat(msgFileName, origin);
   }

   public static void setSpecDir(BusObjSpecDirectory specDir) {
      theSpecDir = specDir;
   }

   public static BusObjSpecDirectory getSpecDir() {
      return theSpecDir;
   }

   /** The map messages of the system and of the user, in DLMs/messages under the home folder. */
   public static void setMapMessaging() {
      String dir = System.getProperty("user.home") + File.separator + CxConstant.DLM_MSGS_DIRECTORY + File.separator;
      mapMsgs = new CxMsgFormat(dir + CxConstant.GENERIC_CW_MAPMESSAGE_FILE, "");
   }

   public static String getInfrastructureVersion() {
      return INFRASTRUCTURE_VERSION;
   }

   public static void setGlobalConfig(String cfgFileName, String version) throws CxConfigException {
      config = new CxConfig(cfgFileName);
   }

   /** A locale name such as "en_US": language, then country, then variant. */
   public static void setGlobalLocaleName(String localeName) throws IllegalLocaleException {
      String[] parts = localeName.split("_", 3);
      Locale locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
      if (!java.util.Arrays.asList(Locale.getAvailableLocales()).contains(locale)) {
         throw new IllegalLocaleException(msgs.generateMsg(80016, 6, localeName).getFormattedMsg());
      }
      globalLocale = locale;
   }

   public static String getGlobalLocaleName() {
      return globalLocale.toString();
   }

   /** The queue of instances that a named service handles in order. */
   public static void initGlobalInstanceQueue(String serviceName) {
      instanceQueues.put(serviceName, new java.util.Vector());
   }

   public static void initFlowContextTable() {
      flowContextTable = new Hashtable();
   }

   public static void setGlobalLogging(String logFileName) {
      log = new CxLogging(logFileName);
   }

   /** The log file in the folder (STDOUT: standard output). */
   public static void setGlobalLogging(String logDirectory, String logFileName, boolean updateVersion) {
      log = new CxLogging("STDOUT".equalsIgnoreCase(logFileName) ? logFileName : logDirectory + File.separator + logFileName);
   }

   /** The config file, in the form it has. */
   public static void setGlobalConfig(String cfgFileName) throws CxConfigException {
      config = new CxConfig(cfgFileName);
   }

   public static Locale getDefaultLocale() {
      return defaultLocale;
   }

   public static void setDefaultLocale(Locale l) {
      defaultLocale = l;
   }

   public static String getDefaultEncoding() {
      return defaultEncoding;
   }

   public static void setDefaultEncoding(String e) {
      defaultEncoding = e;
   }

   public static Locale getLocale() {
      return locale;
   }

   public static void setLocale(Locale l) {
      locale = l;
   }

   public static void setGlobalLocale(Locale l) {
      globalLocale = l;
   }

   public static String getEncoding() {
      return encoding;
   }

   public static void setEncoding(String e) {
      encoding = e;
   }

   /** TRACING: TRACE_FILE (STDOUT where unset) and TRACE_LEVEL (0 where unset). */
   public static void setGlobalTracing() {
      String file = null;
      int level = 0;
      try {
         file = config.getAttrValue("TRACING", "TRACE_FILE");
         String l = config.getAttrValue("TRACING", "TRACE_LEVEL");
         if (l != null) {
            level = Integer.parseInt(l.trim());
         }
      } catch (CxConfigException | NumberFormatException e) {
         log.logMsg(e.getMessage());
      }
      trace = new Trace(file, level);
   }

   /** The domain of the starting server: the server itself is its first member. */
   public static void initGlobalDomainStateManager() {
      domainStateManager = new DomainStateManager(InterchangeServerMain.getServerName(), InterchangeServerVersion.VERSION_NUMBER);
   }

   /** Registers with the DriverManager every JDBC driver on the class path. */
   public static void initAllJDBCDrivers() {
      java.sql.DriverManager.getDrivers();
   }

   public static void setPrivacyService(PrivacyService service) {
      privacyService = service;
   }

   public static PrivacyService getPrivacyService() {
      return privacyService;
   }

   private static synchronized CwSecurity getSecurity() {
      if (security == null) {
         security = new CwSecurityProvider();
      }
      return security;
   }

   public static CwAuthService getAuthService() {
      return getSecurity().getAuthService();
   }

   public static CwAdminService getAdminService() {
      return getSecurity().getAdminService();
   }
}
