package PrineVel.PersistentServices;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The engine's database connection pools, each known by its id and its name. Id 0 is the
 * repository's pool; every pool added after it (the connections defined in the repository, and
 * the pools that code creates while the server runs) takes the next id. A name names one pool.
 */
public class ConnectionCache {

   /** The name of the repository's pool, id 0. */
   private static final String REPOSITORY_POOL = "Repository";

   private final Vector pools = new Vector();
   private final Hashtable ids = new Hashtable();

   public ConnectionCache(SessionPool repositoryPool) {
      addPool(REPOSITORY_POOL, repositoryPool);
   }

   /** Adds a pool under a name that no pool has yet; returns its id, or -1 if the name is taken. */
   public synchronized int addPool(String name, SessionPool pool) {
      if (ids.containsKey(name)) {
         return -1;
      }
      pools.addElement(pool);
      ids.put(name, Integer.valueOf(pools.size() - 1));
      return pools.size() - 1;
   }

   /** The pool of that id, or null. */
   public synchronized SessionPool getPool(int id) {
      return id >= 0 && id < pools.size() ? (SessionPool) pools.elementAt(id) : null;
   }

   /** The id of the pool of that name, or -1. */
   public synchronized int getPoolId(String name) {
      Integer id = (Integer) ids.get(name);
      return id == null ? -1 : id.intValue();
   }

   /** Closes the idle connections of every pool (see SessionPool.closeIdle). */
   public synchronized void closeConnections() {
      for (int i = 0; i < pools.size(); i++) {
         ((SessionPool) pools.elementAt(i)).closeIdle();
      }
   }
}
