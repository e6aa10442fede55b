package PrineVel.ThreadingServices;

/** Work that a ThreadPool runs on one of its threads. */
public interface ThreadCallback {

   void callback();
}
