package Connector;

/** The controller takes the events of its agent and delivers requests to it. */
public class ActiveState extends BOMState {

   ActiveState() {
      super(4);
   }
}
