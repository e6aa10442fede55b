package PrineVel.Messaging;

/** The performance monitors of one agent process, as its connector reports them. */
public class CwConnectorMonitorInfo {

   public String monitorInfo;

   public CwConnectorMonitorInfo(String monitorInfo) {
      this.monitorInfo = monitorInfo;
   }
}
