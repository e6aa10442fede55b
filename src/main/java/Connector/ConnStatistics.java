package Connector;

/**
 * What a connector's controller counts: when it started, the pings of its agent (0 until the
 * first), and its events, map runs, failures and consumes.
 */
public class ConnStatistics {

   public long startTime;
   public long lastPingTime;
   public long lastPingRespTime;
   public int totalSubDevFromConnector;
   public int totalSubDevToCollabs;
   public int totalMapExecutions;
   public int totalMapFailures;
   public int totalDeliveryFailures;
   public int totalConsumes;
   public int currentConsumesPending;

   ConnStatistics(long startTime) {
      this.startTime = startTime;
   }
}
