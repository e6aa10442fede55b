package Connector;

/** The controller is stopped: it takes no events and delivers no requests. */
public class InactiveState extends BOMState {

   InactiveState() {
      super(6);
   }
}
