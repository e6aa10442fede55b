/*
 * Boots the server process: it parses dash-prefixed options, loads the configuration file and its
 * security properties, and sets up locale, messaging, logging, tracing and the privacy service. It
 * then loads a JDBC driver, boots an Engine and exports the access engine, engine session and
 * performance monitor as CORBA objects under names built from the server name. It writes the
 * access engine's IOR to a file in the home directory and runs the ORB. Before taking the login
 * and password, and again before exporting the engine, main checks whether an engine is already
 * bound under the server name; if one is, startup stops and the process exits with 0. The static
 * login, password, server name and port are read back through the static getters.
 */
package Server;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CorbaServices.CxCosNameServerService;
import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxSecurityConfig;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.EngineBootFailure;
import PrineVel.Exceptions.IllegalLocaleException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.InternalException;
import PrineVel.PerformanceServices.PerfMonitorEngine;
import PrineVel.XMLServices.CxConfigXMLDocHandler;
import PrineVel.dynamicaspects.tesupport.TESupportLoader;
import PrineVel.security.WBIcrypto.PrivacyService;

import IdlAccessInterfaces.IAccessEngine;
import IdlAccessInterfaces.IAccessEngineHelper;

import IdlStubs.IEngine;
import IdlStubs.IEngineHelper;
import IdlStubs.IEngineSession;
import IdlStubs.IEngineSessionHelper;

import Server.AccessInterfaces.AccessEngine;
import Server.SecurityServices.CwAuthService;
import Server.SecurityServices.IdlEngineSession;

import Utilities.UIConsole.GenericUIConsole;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Driver;

import javax.xml.parsers.ParserConfigurationException;

import org.omg.CORBA.SystemException;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.xml.sax.SAXException;

public class InterchangeServerMain { 

   public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5724-C10, 5724-E30, 5724-I78\n(C) Copyright IBM Corporation 1997, 2004. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

   public static native String readPassword();

   /**
    * Default used when neither -s nor the config's INTERCHANGE SERVER_NAME is given; main settles
    * the final value before any CORBA export, so every exported name uses it.
    */
   private static String serverName = "ValreDor";
   /**
    * Set by -s, and makes tServerName take precedence over SERVER_NAME from the config.
    */
   private static boolean serverArg = false;
   /**
    * login and password are copied from tLogin and tPassword only after the first duplicate-server
    * check passes, so until then they are null.
    */
   private static String login;
   private static String password;
   private static String tLogin;
   private static String tPassword;
   private static String tServerName;
   private static String passwdRecoveryOption = null;
   /**
    * Set by -z and passed to the Engine; stays 0 when -z is absent or its value does not parse.
    */
   private static int servicePort = 0;
   /**
    * Lock that serializes initJdbcDriver calls, so the null check and the load of each CxContext
    * driver field happen together.
    */
   private static Object syncObject = new Object();
   /**
    * Set by -i; when true, a boot exception other than EngineBootFailure is logged and startup
    * continues instead of aborting.
    */
   private static boolean ignoreErrors = false;
   private static PrivacyService privacyService = null;   
   
   /**
    * Relative path of the message catalog, built with the platform separator; main prefixes it
    * with the user's home directory.
    */
   public final static String ICS_MESSAGE_FILE_NAME = new StringBuffer("messages").append(
      System.getProperty("file.separator")).append("InterchangeSystem.txt").toString();   
   public final static String RESET_REPOSITORY_CIPHERTEXT = "reset_repository_CipherText";
   /**
    * Appended to the server name, so servers with different names write separate IOR files.
    */
   public final static String ICS_IOR_FILE_NAME = "InterchangeServer.ior";
    
   /**
    * The order of steps matters: the config must be loaded before the locale and server name are
    * read, messaging is rebuilt after the locale is set, and the ORB must be set before any
    * duplicate check or export.
    */
   public static void main(String[] argv) {

      // default config file name
      String userDir = System.getProperty("user.home");
      String sep = System.getProperty("file.separator");
      new GenericUIConsole();
      // The config, message and log files all default to the user's home directory; only the
      // config path can be changed, with -c.
      String cfgName = userDir + sep + "InterchangeSystem.cfg";
      String msgFileName = userDir + sep + ICS_MESSAGE_FILE_NAME;
      String logFileName = userDir + sep + "InterchangeSystem.log";
      boolean designServer = false;
      boolean testServer = false;
      // Every argument must start with '-' and have at least one more character, or usage is
      // printed and the process exits with 1. Values are glued to the flag, so -sMyServer sets the
      // server name to MyServer.
      for (int i = 0 ; i < argv.length ; i++) {
         if (argv[i].length() > 1 && argv[i].charAt(0) == '-') {
            switch (argv[i].charAt(1)) {
               case 's':
                  // -s, -u and -p are held in the t* fields; -s overrides SERVER_NAME of the
                  // config, and -u and -p take effect after the duplicate-server check below.
                  tServerName = argv[i].substring(2);
                  serverArg = true;
                  break;
               case 'u':
                  tLogin = argv[i].substring(2);
                  break;
               case 'p':
                  tPassword = argv[i].substring(2);
                  break;
               case 'c':
                  cfgName = argv[i].substring(2);
                  break;
               case 'i':
                  ignoreErrors = true;
                  break;
               case 'd':
                  // Only the exact word -design counts; any other argument starting with -d is
                  // accepted and has no effect.
                  if ("-design".equals(argv[i]))
                     designServer = true;
                  break;
               case 't':
                  if ("-test".equals(argv[i]))
                     testServer = true;
                  break;
               case 'm':
                  passwdRecoveryOption = argv[i].substring(2);
                  break;
               case 'v':
                  // -v prints the version and exits with 0 before any configuration is read.
                  System.out.println("\r\n" + InterchangeServerVersion.VERSION_NUMBER);
                  System.exit(0);
                  break;
               case 'z':
                  try {
                     // -z8080 gives port 8080; -zabc falls back to 0.
                     servicePort = Integer.parseInt(argv[i].substring(2).trim());
                  }
                  catch (NumberFormatException nfe) {
                     servicePort = 0;
                  }
                  break;
               default:
                  usage();
                  System.exit(1);
                  break;
            }
         } else {
            usage();
            System.exit(1);
         }
      }
      
      // Messaging is set up before the config is loaded so config errors can be reported through
      // the message catalog; it is set again once the locale is known.
      CxContext.setGlobalMessaging(msgFileName, "");
      
      try {
         CxContext.log.logStdOut("Using configuration file " + cfgName);
         CxContext.setGlobalConfig(cfgName, CxContext.getInfrastructureVersion());
         CxContext.config.upgrade("4.3.0");
         
         CxConfigXMLDocHandler xDoc = new CxConfigXMLDocHandler(cfgName);
         CxContext.config.readSecurityProperties(xDoc);
      }
      catch (CxConfigException cfe) {
         CxContext.log.logStdOut(cfe.getMessage());            
         int lastMsgNum = cfe.getExceptionObject().getMsgNumber();
         // A config error exits with -1 unless its message number is 90, in which case startup
         // continues; I/O and XML parse errors are only logged.
         if (lastMsgNum != 90) {
            System.exit(-1);
         }
      }
      catch (IOException e) {
         CxContext.log.logStdOut(e.getMessage());         
      }
      catch (ParserConfigurationException e) {
         CxContext.log.logStdOut(e.getMessage());         
      }
      catch (SAXException e) {
         CxContext.log.logStdOut(e.getMessage());         
      }

      try {
         String localeName = CxContext.config.getAttrValue("LOCALIZATION", "LOCALE");
         // A missing or illegal LOCALE ends the process with -1, while a config exception raised
         // while reading it is ignored and startup goes on.
         if (localeName != null) {
            CxContext.setGlobalLocaleName(localeName);
            // Re-init CxContext.messaging with the configured locale
            CxContext.setGlobalMessaging(msgFileName, "");
            CxContext.log.logStdOut("Using Interchange System Locale " + CxContext.getGlobalLocaleName());        
         }
         else
         {
            // LOCALE must be configured.
            String msg = CxContext.msgs.generateMsg(80015, 6).getFormattedMsg();
            System.out.println(msg);
            System.exit(-1);            
         }
      } 
      catch (IllegalLocaleException e) {
         System.out.println(e.getMessage());
         System.exit(-1);
      }
      catch (CxConfigException ce) {
      }
        
      CxContext.setMapMessaging();
      
      CxContext.initGlobalInstanceQueue("Relationship Services");
      CxContext.initFlowContextTable();

      // here if -sServerName on command line, then that overrides
      // SERVER_NAME from cfg file. If no -s or SERVER_NAME, the
      // default value of "ValreDor" set at top is used

      try {
         // Precedence for the server name is -s, then SERVER_NAME, then the built-in default.
         String cfgSrv = CxContext.config.getAttrValue("INTERCHANGE", "SERVER_NAME");
         if (cfgSrv != null) {
            if (!serverArg) {
               serverName = cfgSrv;
            }
         }
      }
      catch (CxConfigException ce) {}
      if (serverArg) {
         serverName = tServerName;
      }
      
      CxContext.setGlobalLogging(logFileName);
         
      try
      {
          // With a new install ID, the config passwords are encrypted and the config file
          // rewritten; clearing newInstallID stops this from repeating within the process.
          if (CxContext.config.newInstallID) {
            CxContext.config.encryptConfigPasswords();
            CxContext.config.updateConfigFile(CxContext.getInfrastructureVersion());
            CxContext.config.newInstallID = false;
          }
      }
      catch (CxConfigException ce) {
          CxContext.log.logMsg(ce.getMessage());
          System.exit(-1);
      }

      // A password given with -p but no login from -u is refused with exit status 1; a login
      // without a password is allowed.
      if ((tPassword != null) && (tLogin == null)) {
        CxContext.log.logMsg(CxContext.msgs.generateMsg(9, 6));
        System.exit(1);
      }
      
      CxContext.setGlobalTracing();
      CxContext.initGlobalDomainStateManager();
      CxContext.log.logMsg(CxContext.msgs.generateMsg(22, 2, serverName, InterchangeServerVersion.VERSION_NUMBER));

      EngineGlobals.setWIPConfiguration();

      initializePrivacyService();

      // Set up CORBA settings
      CxCorbaConfig.setOrb(null, argv);

      // First duplicate check: if an engine is already bound under serverName, nothing more starts
      // and main ends with exit status 0.
      if (makeSureNoDuplicateServerRunning()) {
         login = tLogin;
         password = tPassword;

         try {
            String dbmsName = null;
            try {
               dbmsName = CxContext.config.getAttrValue("DB_CONNECTIVITY", "DBMS");
            }
            catch (CxConfigException cx) {
               // If DBMS cannot be read from the config, sqlServer is assumed.
               dbmsName = "sqlServer";
            }               

            CxContext.initAllJDBCDrivers();
            
            try {
                // Called without a URL, so the config's DRIVER entry decides the driver type; a
                // load failure is logged and the process exits with -1.
                initJdbcDriver(dbmsName);
            } catch (InternalException ex) {
                CxContext.log.logMsg(CxContext.msgs.generateMsg(85, 8, ex.toString()));
                System.exit(-1);
            }
            
            try {
               Engine worldServer = new Engine(serverName, ignoreErrors, designServer, testServer, servicePort);
               try {
                  // An EngineBootFailure is rethrown unchanged to the outer catch, which logs it
                  // before main exits with 0. Any other exception is wrapped in a new
                  // EngineBootFailure and rethrown, or only logged when -i was given.
                  worldServer.bootInit();                   
               }
               catch (EngineBootFailure ebf) {
                  throw ebf;                  
               }
               catch (Exception e) {
                  e.printStackTrace();
                  String msg = CxContext.msgs.generateMsg(108, 8, e.toString()).getFormattedMsg();
                  EngineBootFailure ebf2 = new EngineBootFailure(msg);
                  if (ignoreErrors == false) {
                     throw ebf2;
                  }
                  else {
                     CxContext.log.logMsg(ebf2.getMessage());
                  }                  
               }
               
               IAccessEngine xr_open_engine = null;
               AccessEngine access = new AccessEngine(serverName);
               try {
                  // A failure to set the meta object is logged but does not stop startup.
                  access.setMetaObject();
               }
               catch (InterchangeExceptions e) {
                  CxContext.log.logMsg(0, serverName, 4, e.getMessage());
               }

               try {
                  // Exported as "Access" plus the server name; xr_open_engine is the reference
                  // whose IOR is written next. Any CORBA error here exits with 1.
                  CxCorbaConfig.cxExport(new StringBuffer("Access").append(serverName).toString(), access);
                  xr_open_engine = IAccessEngineHelper.narrow(CxCorbaConfig.getNamedPOA().servant_to_reference(access));
               } catch (ServantNotActive e) {
                  System.err.println(e.getMessage());
                  System.exit(1);
               } catch (WrongPolicy e) {
                  System.err.println(e.getMessage());
                  System.exit(1);
               } catch (SystemException e) {
                  System.err.println(e.getMessage());
                  System.exit(1);
               }

               // Store IOR
               try {
                  // With server name "ValreDor" this writes
                  // "<home><sep>ValreDorInterchangeServer.ior". Failing to write it exits with 1.
                  String tmpFileName = new StringBuffer(userDir).append(sep).append(serverName).append(ICS_IOR_FILE_NAME).toString();
                  FileWriter writer = new FileWriter(tmpFileName);
                  // The file holds the stringified object reference of the access engine, so
                  // clients can reach it without the name service.
                  writer.write(CxCorbaConfig.getOrb().object_to_string(xr_open_engine));
                  writer.close();
                  CxContext.log.logMsg(CxContext.msgs.generateMsg(30008, 2, tmpFileName));
               }
               catch (IOException e) {
                  System.out.println("Exception: " + e);
                  System.exit(1);
               }

               IdlEngineSession session = new IdlEngineSession(CxContext.getAuthService());
               try {
                  // Publish the engine session as "Session" + serverName unless
                  // one is already bound under that name.
                  if (makeSureNoDuplicateSecureServerRunning()) {
                     CxCorbaConfig.cxExport("Session"+serverName, session);
                     IEngineSessionHelper.narrow(CxCorbaConfig.getNamedPOA().servant_to_reference(session));
                  }
               }
               catch (ServantNotActive e) {
                  System.err.println(e.getMessage());
               }
               catch (WrongPolicy e) {
                  System.err.println(e.getMessage());
               }
               catch (SystemException e) {
                  System.err.println(e.getMessage());
               }

               // The performance monitor is exported as "Perf" plus the server name, with no
               // duplicate check of its own.
               String perfName = "Perf" + serverName;
               CxCorbaConfig.cxExport(perfName, new PerfMonitorEngine(perfName));

               // Second duplicate check, made after the access, session and performance objects
               // are exported: if an engine is now bound under serverName, the ORB is never run
               // and main exits with 0.
               if (makeSureNoDuplicateServerRunning()) {
                 // The engine itself is exported under the bare server name only when security is
                 // off.
                 if (!CxContext.getAuthService().getSecurity()) {
                    CxCorbaConfig.cxExport(serverName, worldServer);
                 }

                 System.gc();
                
                 // Test support is loaded only with -test, after the CORBA exports.
                 if (testServer) {
                    TESupportLoader.loadTESupportIfEnabled();
                 }
                 
                 CwAuthService authService = CxContext.getAuthService();
                 String sec = "";
                 if (authService.getSecurity()) {
                   sec = "on";
                 }
                 else {
                   sec = "off";
                 }
                 CxContext.log.logMsg(CxContext.msgs.generateMsg(81134, 2, sec));
                 CxContext.log.logMsg(CxContext.msgs.generateMsg(20, 2, serverName));
                 new CxCosNameServerService(argv);  
                 worldServer.IupdateCosNameServerRepository();
                 // run blocks while serving requests; the System.exit(0) at the end of main is
                 // reached only after it returns or when startup stopped early.
                 CxCorbaConfig.getOrb().run();
               }                   
            }
            catch (EngineBootFailure t) {
               t.printStackTrace();
               String errMsg = CxContext.msgs.generateMsg(21, 8, t.toString()).getFormattedMsg();
               CxContext.log.logMsg(errMsg);
            }
         }
         catch(SystemException e) {
            // Any CORBA system exception not caught above is printed, and main then exits with 0.
            System.err.println(e);
         }
      }
      System.exit(0);
   }

   // Show usage string
   private static void usage() {
      System.out.println("\nUsage: server [-sSERVER_NAME] [-uUSER_NAME] [-pPASSWORD] [-cCONFIG_FILE_NAME] [-design] [-zPORTNUMBER");
   }
   
   static public String getLogin() {
     // Null until main passes the first duplicate check, and null if -u was not given.
     return login;
   }
   
   static public String getPassword() {
     return password;
   }

   static public String getServerName() {
     return serverName;
   }
   
   static public int getPortNumber() {
     return servicePort;
   }   

   /**
   * Load the appropriate JDBC driver for the dbms name given.
   * dbmsName (e.g. sqlServer, Oracle, db2) is required.
   * connectURL may be <code>null</code>.
   <p>
   * This method obtains all the config based values it needs.
   *
   * @param   dbmsName  The dbms name found at DB_CONNECTIVITY.DBMS
   * @throws  InternalException
   *
   */
   public final static void initJdbcDriver(String dbmsName) throws InternalException {
      // Delegates with a null URL, so the driver type comes from the config's DRIVER entry, and
      // the returned type code is discarded.
      initJdbcDriver(dbmsName, null);
   }

   // Should always have dbmsName, with connectURL being optional (maybe null).
   public static int initJdbcDriver(String dbmsName, String connectURL) throws InternalException {

      // Returns the type code derived from connectURL or from DRIVER, whether or not a driver was
      // loaded. A driver is loaded only when dbmsName and the type code agree and the matching
      // CxContext field is still null, so repeated calls load each driver at most once. Example:
      // dbmsName SQLSERVER with DRIVER naming the type-3 class loads that class once and returns
      // 3, while dbmsName oracle with type 3 loads nothing and still returns 3.
      synchronized(syncObject) {      
         // Type codes: 0 Oracle thin, 2 ValreDor Oracle, 3 ValreDor SQL Server, 4 DB2 app; 1
         // stays when nothing matches or DRIVER cannot be read, and loads no driver.
         int type= 1;
         // order of preference. If connectURL given, use it, otherwise, use driver param in config file
         if (connectURL == null) {
            try {
                final String driverClassName = CxContext.config.getAttrValue("DB_CONNECTIVITY", "DRIVER");
               if ("oracle.jdbc.driver.OracleDriver".equals(driverClassName)) {
                  type = 0;
               } else if ("com.ibm.valredor.jdbc.oracle.OracleDriver".equals(driverClassName)) {
                  type = 2;
               } else if ("com.ibm.valredor.jdbc.sqlserver.SQLServerDriver".equals(driverClassName)) {
                  type = 3;
               } else if ("COM.ibm.db2.jdbc.app.DB2Driver".equals(driverClassName)) {
                     type = 4;
               }
            }
            catch (CxConfigException eConfig1) {}
         } else {
            // When a URL is given, its prefix alone decides the type and DRIVER is not read; a URL
            // that matches no prefix leaves the type at 1.
            if (connectURL.startsWith("jdbc:oracle:thin")) {
               type = 0;
            } else if (connectURL.startsWith("jdbc:ibm-valredor:oracle")) {
               type = 2;
            } else if (connectURL.startsWith("jdbc:ibm-valredor:sqlserver")) {
               type = 3;
            } else if (connectURL.startsWith("jdbc:db2")) {
               type = 4;
            }
         }
         String driverName = null;
         try {
            // dbmsName is compared ignoring case. A null dbmsName throws NullPointerException
            // inside this try, which the catch below turns into an InternalException with a null
            // driver name.
            if (dbmsName.equalsIgnoreCase("sqlserver")) {
               if (type == 3 && CxContext.merantSQLDriver == null) {
                  driverName = "com.ibm.valredor.jdbc.sqlserver.SQLServerDriver";
                  CxContext.merantSQLDriver = (Driver)Class.forName(driverName).newInstance();
               }
            // Type = 4 indicates the DB2 app driver.
            }  else if (dbmsName.equalsIgnoreCase("db2")) {
               if (type == 4 && CxContext.db2Driver == null) {
                  driverName = "COM.ibm.db2.jdbc.app.DB2Driver";
                  CxContext.db2Driver = (Driver)Class.forName(driverName).newInstance();
               }
            }
            
            else if (dbmsName.equalsIgnoreCase("oracle")) {
               if (type == 0) {
                  if (CxContext.oracleThinDriver == null) {
                     driverName = "oracle.jdbc.driver.OracleDriver";
                     CxContext.oracleThinDriver = (Driver)Class.forName(driverName).newInstance();
                  }
               } else if (type == 2) {
                  if (CxContext.merantOracleDriver == null) {
                     driverName = "com.ibm.valredor.jdbc.oracle.OracleDriver";
                     CxContext.merantOracleDriver = (Driver)Class.forName(driverName).newInstance();
                  }
               }
            }
         } catch (Throwable e) {
            // Any failure to find or instantiate the class, errors included, surfaces as
            // InternalException carrying the driver class name.
            throw new InternalException(CxContext.msgs.generateMsg(170, 6, driverName, e.toString()));
         }
         return type;
      }
   }

   private static void initializePrivacyService()
   {
      // The security config's password is processed first, when a security config exists, and then
      // a privacy service is created and registered in CxContext.
      CxSecurityConfig securityConfig = CxContext.config.getSecurityConfig();
      
      if (securityConfig != null)
      {
        securityConfig.processPassword();                 
      }

      privacyService = new PrivacyService(true);
      
      CxContext.setPrivacyService(privacyService);
      CxContext.log.logMsg("PRIVACY SERVICE INITIALIZED");
   }
   
   /**
    * A successful bind to serverName is taken to mean another server is running, which is logged;
    * any exception from the bind means it is fine to start.
    */
   private static boolean makeSureNoDuplicateServerRunning() {
      boolean okayToRunServer = true;
      try {
         IEngine iEngine = (IEngine) CxCorbaConfig.cxBind(serverName, IEngineHelper.class);
         okayToRunServer = false;
         String str = CxContext.msgs.generateMsg(104, 8, serverName).getFormattedMsg();
         CxContext.log.logMsg(str);
      }
      catch (Exception e) {
         okayToRunServer = true;
      }
      return (okayToRunServer);
   }   

   /**
    * Same check as makeSureNoDuplicateServerRunning, but against the "Session" plus server name
    * binding.
    */
   private static boolean makeSureNoDuplicateSecureServerRunning() {
      boolean okayToRunServer = true;
      try {
         IEngineSession iEngineSession = (IEngineSession) CxCorbaConfig.cxBind("Session"+serverName, IEngineSessionHelper.class);
         okayToRunServer = false;
         String str = CxContext.msgs.generateMsg(104, 8, serverName).getFormattedMsg();
         CxContext.log.logMsg(str);
      }
      catch (Exception e) {
         okayToRunServer = true;
      }
      return (okayToRunServer);
   }   

}
