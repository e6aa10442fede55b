package PrineVel;

/** The version of the connector framework: a Java connector must be built for it. */
public class ConnectorFrameworkVersion {

   public static CxVersion getVersion() {
      return CxVersion.LATESTVERSION;
   }
}
