// Stand-in for the naming service through which the event infrastructure client is found, which
// can't be had here: a JNDI initial context factory whose context binds the default emitter factory.
// The provider URL names the file the emitters append to ("file:" prefix optional).
package com.ibm.events.emitter;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class EmitterContextFactory implements InitialContextFactory {

   static final String DEFAULT_EMITTER_FACTORY = "com/ibm/events/configuration/emitter/Default";

   public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
      Object url = environment.get(Context.PROVIDER_URL);
      if (url == null) {
         throw new NamingException("No " + Context.PROVIDER_URL + " names the event file");
      }
      String fileName = url.toString().startsWith("file:") ? url.toString().substring(5) : url.toString();
      return new EventsContext(new EmitterFactory(fileName));
   }

   /** The context the factory hands out: it only looks up the emitter factory. */
   private static class EventsContext extends InitialContext {

      private final EmitterFactory emitterFactory;

      EventsContext(EmitterFactory emitterFactory) throws NamingException {
         super(true);
         this.emitterFactory = emitterFactory;
      }

      public Object lookup(String name) throws NamingException {
         if (!DEFAULT_EMITTER_FACTORY.equals(name)) {
            throw new NameNotFoundException(name);
         }
         return emitterFactory;
      }

      public void close() {
      }

      public String toString() {
         return "EventsContext[" + emitterFactory + "]";
      }
   }
}
