package PrineVel.PersistentServices;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentSessionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One connection of the repository, lent by a SessionPool. Statements are either named accessors
 * (SQL registered once under a name, prepared on first use and kept for the session's life) run
 * through doService, or SQL run at once through executeImmediate. The rows of the last query are
 * read with hasMoreElements/nextElement, each row a CxVector of its column values; the number of
 * rows that the last statement changed is getUpdateCount. release() gives the connection back to
 * its pool, rolling back work that was begun and not ended.
 */
public class PersistentSession implements Enumeration {

   private final SessionPool pool;
   private final Connection connection;
   private final Hashtable accessors = new Hashtable();
   private final Hashtable statements = new Hashtable();
   private Vector rows = new Vector();
   private int nextRow;
   private int updateCount;
   private boolean inTransaction;
   private boolean released;

   PersistentSession(SessionPool pool, Connection connection) {
      this.pool = pool;
      this.connection = connection;
   }

   /** Registers (or replaces) the SQL run under a name by doService. */
   public void registerAccessor(String name, String sql) throws PersistentSessionException {
      checkOpen();
      if (!sql.equals(accessors.get(name))) {
         accessors.put(name, sql);
         PreparedStatement old = (PreparedStatement) statements.remove(name);
         if (old != null) {
            try {
               old.close();
            } catch (SQLException e) {
            }
         }
      }
   }

   public void doService(String name) throws PersistentSessionException {
      doService(name, null);
   }

   /** Runs the accessor registered under the name, its ? bound to the params in order. */
   public void doService(String name, CxVector params) throws PersistentSessionException {
      checkOpen();
      String sql = (String) accessors.get(name);
      if (sql == null) {
         throw new PersistentSessionException(CxContext.msgs.generateMsg(5060, 6, name));
      }
      try {
         PreparedStatement st = (PreparedStatement) statements.get(name);
         if (st == null) {
            st = connection.prepareStatement(sql);
            statements.put(name, st);
         }
         run(st, params);
      } catch (SQLException e) {
         throw failure(sql, e);
      }
   }

   public void executeImmediate(String sql) throws PersistentSessionException {
      checkOpen();
      try (Statement st = connection.createStatement()) {
         if (st.execute(sql)) {
            readRows(st.getResultSet());
         } else {
            rows = new Vector();
            nextRow = 0;
            updateCount = st.getUpdateCount();
         }
      } catch (SQLException e) {
         throw failure(sql, e);
      }
   }

   /** Runs the SQL at once, its ? bound to the params in order. */
   public void executeImmediate(String sql, Vector params) throws PersistentSessionException {
      checkOpen();
      try (PreparedStatement st = connection.prepareStatement(sql)) {
         run(st, params);
      } catch (SQLException e) {
         throw failure(sql, e);
      }
   }

   private void run(PreparedStatement st, Vector params) throws SQLException {
      st.clearParameters();
      if (params != null) {
         for (int i = 0; i < params.size(); i++) {
            st.setObject(i + 1, params.elementAt(i));
         }
      }
      if (st.execute()) {
         readRows(st.getResultSet());
      } else {
         rows = new Vector();
         nextRow = 0;
         updateCount = st.getUpdateCount();
      }
   }

   private void readRows(ResultSet rs) throws SQLException {
      Vector read = new Vector();
      try {
         int columns = rs.getMetaData().getColumnCount();
         while (rs.next()) {
            CxVector row = new CxVector(columns);
            for (int c = 1; c <= columns; c++) {
               row.addElement(rs.getObject(c));
            }
            read.addElement(row);
         }
      } finally {
         rs.close();
      }
      rows = read;
      nextRow = 0;
      updateCount = 0;
   }

   /** Whether the last query has rows not yet read. */
   public boolean hasMoreElements() {
      return nextRow < rows.size();
   }

   /** The next row of the last query: a CxVector of its column values. */
   public Object nextElement() {
      if (nextRow >= rows.size()) {
         throw new java.util.NoSuchElementException();
      }
      return rows.elementAt(nextRow++);
   }

   /** The number of rows that the last statement inserted, changed or deleted. */
   public int getUpdateCount() {
      return updateCount;
   }

   public void beginWork() throws PersistentSessionException {
      checkOpen();
      try {
         connection.setAutoCommit(false);
         inTransaction = true;
      } catch (SQLException e) {
         throw failure("begin work", e);
      }
   }

   public void commit() throws PersistentSessionException {
      checkOpen();
      try {
         connection.commit();
         connection.setAutoCommit(true);
         inTransaction = false;
      } catch (SQLException e) {
         throw failure("commit", e);
      }
   }

   public void rollback() throws PersistentSessionException {
      checkOpen();
      try {
         connection.rollback();
         connection.setAutoCommit(true);
         inTransaction = false;
      } catch (SQLException e) {
         throw failure("rollback", e);
      }
   }

   public boolean inTransaction() throws PersistentSessionException {
      return inTransaction;
   }

   /**
    * Gives the connection back to its pool. Work begun and not ended is rolled back first. A
    * second release of the same session does nothing.
    */
   public void release() {
      if (released) {
         return;
      }
      released = true;
      rows = new Vector();
      nextRow = 0;
      boolean usable = true;
      if (inTransaction) {
         try {
            connection.rollback();
            connection.setAutoCommit(true);
            inTransaction = false;
         } catch (SQLException e) {
            CxContext.log.logMsg(CxContext.msgs.generateMsg(5061, 4, e.toString()));
            usable = false;
         }
      }
      pool.giveBack(this, usable);
   }

   Connection getConnection() {
      return connection;
   }

   /** Gets the session ready to be lent again. */
   void reopen() {
      released = false;
   }

   /** Closes the statements and the connection. */
   void close() {
      for (Enumeration e = statements.elements(); e.hasMoreElements();) {
         try {
            ((PreparedStatement) e.nextElement()).close();
         } catch (SQLException ignored) {
         }
      }
      statements.clear();
      try {
         connection.close();
      } catch (SQLException ignored) {
      }
   }

   private void checkOpen() throws PersistentSessionException {
      if (released) {
         throw new PersistentSessionException(CxContext.msgs.generateMsg(5062, 6));
      }
   }

   private PersistentSessionException failure(String what, SQLException e) {
      return new PersistentSessionException(CxContext.msgs.generateMsg(5063, 6, what, e.getMessage()));
   }
}
