package PrineVel.ThreadingServices;

/** Work that a thread pool runs on one of its threads; stop asks running work to end. */
public interface ThreadCallback {

   void callback();

   void stop();
}
