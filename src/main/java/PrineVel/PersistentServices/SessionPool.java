package PrineVel.PersistentServices;

import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.Exceptions.PersistentSessionException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The JDBC connections of one database, lent out as PersistentSessions and taken back by their
 * release(). A connection is opened when no idle one is left, so the pool is as large as the most
 * sessions ever in use at once.
 */
public class SessionPool {

   private final String url;
   private final String user;
   private final String password;
   private final String database;
   private final String schemaName;
   private final Vector idle = new Vector();

   public SessionPool(String url, String user, String password) {
      this(url, user, password, null, null);
   }

   /**
    * A pool whose connections work in the given database (the JDBC catalog) and schema; either
    * may be null or empty for the connection's own default.
    */
   public SessionPool(String url, String user, String password, String database, String schemaName) {
      this.url = url;
      this.user = user;
      this.password = password;
      this.database = database;
      this.schemaName = schemaName;
   }

   /**
    * The repository's pool, from the config section DB_CONNECTIVITY: URL (the JDBC URL), USER and
    * PASSWORD (both may be left out), and DRIVER (a JDBC driver class to load first, if given).
    * One connection is opened at once, so that a repository that can't be reached is found here.
    */
   public static SessionPool createRepositoryPool() throws PersistentSessionException {
      String url;
      String user;
      String password;
      String driver;
      try {
         url = CxContext.config.getAttrValue("DB_CONNECTIVITY", "URL");
         user = CxContext.config.getAttrValue("DB_CONNECTIVITY", "USER");
         password = CxContext.config.getAttrValue("DB_CONNECTIVITY", "PASSWORD");
         driver = CxContext.config.getAttrValue("DB_CONNECTIVITY", "DRIVER");
      } catch (CxConfigException e) {
         throw new PersistentSessionException(e.getExceptionObject());
      }
      if (url == null || url.trim().length() == 0) {
         throw new PersistentSessionException(CxContext.msgs.generateMsg(5065, 8, "DB_CONNECTIVITY", "URL"));
      }
      if (driver != null && driver.trim().length() > 0) {
         try {
            Class.forName(driver.trim());
         } catch (ClassNotFoundException e) {
            throw new PersistentSessionException(CxContext.msgs.generateMsg(170, 6, driver, e.toString()));
         }
      }
      // "~" is the server's home folder, which may be given as a relative path.
      SessionPool pool = new SessionPool(url.trim().replace("~", new java.io.File(System.getProperty("user.home")).getAbsolutePath()), user, password);
      pool.getSession().release();
      return pool;
   }

   /** An idle session, or one on a new connection. */
   public synchronized PersistentSession getSession() throws PersistentSessionException {
      while (!idle.isEmpty()) {
         PersistentSession ps = (PersistentSession) idle.remove(idle.size() - 1);
         try {
            if (ps.getConnection().isValid(5)) {
               ps.reopen();
               return ps;
            }
         } catch (SQLException e) {
         }
         ps.close();
      }
      return new PersistentSession(this, connect());
   }

   /** A new connection to the pool's database. */
   Connection connect() throws PersistentSessionException {
      Connection connection = null;
      try {
         connection = user == null ? DriverManager.getConnection(url) : DriverManager.getConnection(url, user, password);
         if (database != null && database.length() > 0) {
            connection.setCatalog(database);
         }
         if (schemaName != null && schemaName.length() > 0) {
            connection.setSchema(schemaName);
         }
         return connection;
      } catch (SQLException e) {
         if (connection != null) {
            try {
               connection.close();
            } catch (SQLException ignored) {
            }
         }
         throw new PersistentSessionException(CxContext.msgs.generateMsg(5064, 8, url, e.getMessage()));
      }
   }

   /**
    * Closes the idle connections. The pool stays usable: sessions lent out come back as before,
    * and a session asked for later gets a new connection.
    */
   public synchronized void closeIdle() {
      while (!idle.isEmpty()) {
         ((PersistentSession) idle.remove(idle.size() - 1)).close();
      }
   }

   /** The JDBC URL of the pool's database. */
   String getUrl() {
      return url;
   }

   /** Takes back a released session; one whose connection is no longer usable is closed. */
   synchronized void giveBack(PersistentSession ps, boolean usable) {
      if (usable) {
         idle.addElement(ps);
      } else {
         ps.close();
      }
   }
}
