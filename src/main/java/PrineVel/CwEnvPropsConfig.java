package PrineVel;

import java.util.Enumeration;
import java.util.Properties;

/** The process's environment from the config file: each attribute of its ENVIRONMENT section becomes a system property. */
public class CwEnvPropsConfig {

   public static void setEnvProps() {
      Properties env = CxContext.config == null ? null : CxContext.config.getSection("ENVIRONMENT");
      if (env == null) {
         return;
      }
      for (Enumeration e = env.propertyNames(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         System.setProperty(name, env.getProperty(name));
      }
   }
}
