package PrineVel.SystemManagement;

/**
 * The server member's monitors: the synchronous calls of connectors on the server's collaborations
 * and the events that connectors deliver, each in all and failed. A process runs one server, so
 * the counts are the class's.
 */
public class ServerStatistics {

   public static int failedCalls;
   public static int totalCalls;
   public static int failedEvents;
   public static int totalEvents;
}
