package Connector;

import IdlStubs.IConnBOStatisticsPOA;

/** The CORBA object of a ConnBOStatistics. */
public class IdlConnBOStatistics extends IConnBOStatisticsPOA {

   private final ConnBOStatistics theStats;

   public IdlConnBOStatistics(ConnBOStatistics stats) {
      theStats = stats;
   }
}
