package PrineVel.SystemManagement;

/** The server member's monitors: the calls of access clients and the events, each in all and failed. */
class ServerStatistics {

   public int failedCalls;
   public int totalCalls;
   public int failedEvents;
   public int totalEvents;
}
