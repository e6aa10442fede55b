package JalvoDor;

import PrineVel.CxContext;

/**
 * The agent's polling thread: it asks the connector for events every PollFrequency milliseconds;
 * with PollFrequency "key", once for each key typed on the agent's console (other than q); with
 * "no", never.
 */
public class AppPolling implements Runnable {

   /** Set to end the thread. */
   public volatile boolean dieNow = false;

   private final AppEnd appEnd;
   private final AgentBusinessObjectManager manager;

   public AppPolling(AppEnd appEnd, AgentBusinessObjectManager manager) {
      this.appEnd = appEnd;
      this.manager = manager;
   }

   /** A number of milliseconds (0 or more), "key" or "no". */
   public static boolean isPollFreqValid(String freq) {
      if (freq == null) {
         return false;
      }
      if (freq.equalsIgnoreCase("key") || freq.equalsIgnoreCase("no")) {
         return true;
      }
      try {
         return Integer.parseInt(freq.trim()) >= 0;
      } catch (NumberFormatException e) {
         return false;
      }
   }

   public void run() {
      String freq = AppEndConfig.getConfig().getConfigProp("PollFrequency");
      if (freq == null || freq.equalsIgnoreCase("key") || freq.equalsIgnoreCase("no")) {
         return;
      }
      long millis = Integer.parseInt(freq.trim());
      while (!dieNow) {
         try {
            manager.poll();
         } catch (RuntimeException e) {
            CxContext.log.logMsg(e);
         }
         try {
            Thread.sleep(millis);
         } catch (InterruptedException e) {
            if (dieNow) {
               return;
            }
         }
      }
   }

   /** A key typed on the console: with PollFrequency "key", one poll for each key but q. */
   public void gotKey(Thread pollingThread, char key) {
      if (key != 'q' && !Character.isWhitespace(key)
            && "key".equalsIgnoreCase(AppEndConfig.getConfig().getConfigProp("PollFrequency"))) {
         manager.poll();
      }
   }
}
