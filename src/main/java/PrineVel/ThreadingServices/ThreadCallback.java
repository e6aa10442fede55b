package PrineVel.ThreadingServices;

/** Work that a thread pool runs on one of its threads; stop asks running work to end. */
public interface ThreadCallback {

   void callback();

   /** Work that can't be asked to end has nothing to do here. */
   default void stop() {
   }
}
