package PrineVel.CorbaServices;

import PrineVel.CxConfigException;
import PrineVel.CxContext;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * The process's ORB (JacORB), its POAs, and the name service in which the server publishes its
 * objects. The config file's CORBA section gives
 * <ul>
 * <li>NAME_SERVICE: the name server's address (e.g. corbaloc::localhost:14500/NameService, or an
 * IOR), handed to the ORB as its initial reference "NameService";</li>
 * <li>HOST: the address the ORB listens on and writes into its references (e.g. localhost).</li>
 * </ul>
 * Either may be left out (or the config not be read at all, as in a log-in client): the ORB then
 * takes JacORB's own settings.
 */
public class CxCorbaConfig {

   private static ORB orb;
   private static POA rootPOA;
   private static POA namedPOA;
   /** What this process published in the name service, by name. */
   private static final java.util.Hashtable exported = new java.util.Hashtable();

   /**
    * Starts the ORB and activates its root POA and a child POA named after the caller (the
    * "named POA"). The named POA activates a servant implicitly and gives it one reference (as
    * the root POA does), so servant_to_reference on an exported servant returns the reference that
    * cxExport bound.
    *
    * @param name the name of the named POA; null for the server
    * @param args the program's arguments: the ORB takes its -ORB options from them
    */
   public static synchronized void setOrb(String name, String[] args) {
      Properties props = new Properties();
      props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
      props.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
      String nameService = getCorbaAttr("NAME_SERVICE");
      if (nameService != null) {
         props.setProperty("ORBInitRef.NameService", nameService);
      }
      String host = getCorbaAttr("HOST");
      if (host != null) {
         props.setProperty("OAIAddr", host);
      }

      orb = ORB.init(args == null ? new String[0] : args, props);
      try {
         rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
         rootPOA.the_POAManager().activate();
         Policy[] policies = { rootPOA.create_implicit_activation_policy(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION) };
         namedPOA = rootPOA.create_POA(name == null ? "Server" : name, rootPOA.the_POAManager(), policies);
      }
      catch (UserException e) {
         throw new INITIALIZE("The ORB's POAs cannot be set up: " + e);
      }
   }

   public static ORB getOrb() {
      return orb;
   }

   public static POA getRootPOA() {
      return rootPOA;
   }

   public static POA getNamedPOA() {
      return namedPOA;
   }

   /**
    * Activates the servant in the named POA and binds its reference under the name in the name
    * service, replacing what was bound there before (e.g. by a server that was killed).
    */
   public static void cxExport(String name, Servant servant) {
      try {
         org.omg.CORBA.Object ref = namedPOA.servant_to_reference(servant);
         getNameService().rebind(toName(name), ref);
         exported.put(name, servant);
      }
      catch (UserException e) {
         throw new BAD_PARAM("Cannot bind " + name + " in the name service: " + e);
      }
   }

   /** Binds again everything this process published, e.g. after the name server lost its bindings. */
   public static void rebindAll() {
      java.util.Enumeration names = exported.keys();
      while (names.hasMoreElements()) {
         String name = (String) names.nextElement();
         cxExport(name, (Servant) exported.get(name));
      }
   }

   /**
    * The object bound under the name, narrowed with the helper class's static narrow method. Throws
    * a CORBA system exception where nothing is bound under the name, or where the bound object no
    * longer answers (a server that was killed leaves its binding behind).
    */
   public static Object cxBind(String name, Class helperClass) {
      org.omg.CORBA.Object obj;
      try {
         obj = getNameService().resolve(toName(name));
      }
      catch (UserException e) {
         throw new OBJECT_NOT_EXIST(name + " is not bound in the name service: " + e);
      }
      // A server that is gone makes this throw (TRANSIENT, COMM_FAILURE); one whose object was
      // deactivated answers true.
      if (obj._non_existent()) {
         throw new OBJECT_NOT_EXIST("The object bound as " + name + " no longer exists");
      }
      try {
         return helperClass.getMethod("narrow", org.omg.CORBA.Object.class).invoke(null, obj);
      }
      catch (InvocationTargetException e) {
         if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
         }
         throw new BAD_PARAM(name + ": " + e.getCause());
      }
      catch (ReflectiveOperationException e) {
         throw new BAD_PARAM(helperClass.getName() + " has no narrow method: " + e);
      }
   }

   /** The name service's root context, through the ORB's initial reference "NameService". */
   public static NamingContextExt getNameService() {
      try {
         return NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
      }
      catch (UserException e) {
         throw new INITIALIZE("The ORB knows no name service: " + e);
      }
   }

   /** One name component, so that a name is taken as it is ("." and "/" have no meaning in it). */
   private static NameComponent[] toName(String name) {
      return new NameComponent[] { new NameComponent(name, "") };
   }

   private static String getCorbaAttr(String attr) {
      if (CxContext.config == null) {
         return null;
      }
      try {
         return CxContext.config.getAttrValue("CORBA", attr);
      }
      catch (CxConfigException e) {
         return null;
      }
   }
}
