package PrineVel;

import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.PersistentServices.SessionPool;

import Server.Engine;

/** The server's engine and what it shares, for code that is not handed the engine. */
public class EngineGlobals {

   private static Engine engine;
   private static SessionPool repositoryPool;
   private static boolean optimizedWIP;

   public static Engine getEngine() {
      return engine;
   }

   public static void setEngine(Engine theEngine) {
      engine = theEngine;
   }

   /**
    * Reads the work-in-progress setting, WIP/OPTIMIZED: true keeps the events of a connector with
    * a JMS transport on its queue (OptimizedWIPRecovery), else (the default) in the repository.
    */
   public static void setWIPConfiguration() {
      try {
         optimizedWIP = "true".equalsIgnoreCase(CxContext.config.getAttrValue("WIP", "OPTIMIZED"));
      } catch (CxConfigException e) {
         optimizedWIP = false;
      }
   }

   public static boolean isOptimizedWIP() {
      return optimizedWIP;
   }

   /** Opens the repository's session pool from the config section DB_CONNECTIVITY (see SessionPool). */
   public static void initRepositoryPool() throws PersistentSessionException {
      repositoryPool = SessionPool.createRepositoryPool();
   }

   /** The repository's session pool, or null before initRepositoryPool. */
   public static SessionPool getRepositoryPool() {
      return repositoryPool;
   }

   /**
    * A session of the repository, to be given back with release(). The repository is one
    * database, so every logical id is served by its pool.
    */
   public static PersistentSession getPersistentSession(int logicalId) throws PersistentSessionException {
      if (repositoryPool == null) {
         throw new PersistentSessionException(CxContext.msgs.generateMsg(5066, 8, String.valueOf(logicalId)));
      }
      return repositoryPool.getSession();
   }

   /** The pause in ms that an asynchronous JMS listener takes after each message: none. */
   public static long getListenerTime() {
      return 0;
   }
}
