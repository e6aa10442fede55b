package Connector;

/** The controller is paused: it holds its events until it is started again. */
public class PausedState extends BOMState {

   PausedState() {
      super(8);
   }
}
