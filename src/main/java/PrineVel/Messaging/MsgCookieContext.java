package PrineVel.Messaging;

/** The cookie of an event that answers an asynchronous request (its magic id). */
public class MsgCookieContext {

   private final String cookie;

   public MsgCookieContext(String cookie) {
      this.cookie = cookie;
   }
}
