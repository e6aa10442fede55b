package Connector;

/** A state of a connector's controller (see BusObjManager.getBOMState), with its status code. */
public abstract class BOMState {

   private final int status;

   BOMState(int status) {
      this.status = status;
   }

   /** The code of ConnStatus: 4 active, 6 inactive, 8 paused. */
   int getStatus() {
      return status;
   }
}
