package PrineVel.Connectors;

/** The delivery transports of a connector by code: MQ 0, IDL 1, HTTP 2, HTTPS 3, JMS 4, WMQI-JMS 5. */
public class ConnectorConstants {

   private static final String[] TRANSPORTS = { "MQ", "IDL", "HTTP", "HTTPS", "JMS", "WMQI-JMS" };

   /** The transport's name, or "UNKNOWN". */
   public static String getUpdatedTransportString(int transport) {
      return transport >= 0 && transport < TRANSPORTS.length ? TRANSPORTS[transport] : "UNKNOWN";
   }
}
