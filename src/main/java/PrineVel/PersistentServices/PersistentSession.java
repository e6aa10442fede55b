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
 * The session's statements are recorded in an OperationsLog (within begun work all of them, else
 * the last): where a statement fails because the connection broke, the session takes a new
 * connection of its pool and the log does the recorded work again on it.
 */
public class PersistentSession implements Enumeration {

   private final SessionPool pool;
   private Connection connection;
   private final OperationsLog operationsLog = new OperationsLog(this);
   private final Hashtable accessors = new Hashtable();
   private final Hashtable statements = new Hashtable();
   private Vector rows = new Vector();
   private int nextRow;
   private int updateCount;
   private boolean lastWasQuery;
   private long blobId;
   private boolean recovering;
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
      doService(name, params, null, null);
   }

   /**
    * Runs the accessor registered under the name, its ? bound to the values of querybuf, orderbuf
    * and objbuf in that order (each may be null).
    */
   public void doService(String name, CxVector querybuf, CxVector orderbuf, CxVector objbuf) throws PersistentSessionException {
      checkOpen();
      operationsLog.logDoService(name, querybuf, orderbuf, objbuf);
      runAccessor(name, querybuf, orderbuf, objbuf);
      logDone();
   }

   private void runAccessor(String name, Vector... params) throws PersistentSessionException {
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
         recover(sql, e);
      }
   }

   public void executeImmediate(String sql) throws PersistentSessionException {
      checkOpen();
      operationsLog.logExecuteImmediate(sql);
      try (Statement st = connection.createStatement()) {
         lastWasQuery = st.execute(sql);
         if (lastWasQuery) {
            readRows(st.getResultSet());
         } else {
            rows = new Vector();
            nextRow = 0;
            updateCount = st.getUpdateCount();
         }
      } catch (SQLException e) {
         recover(sql, e);
      }
      logDone();
   }

   /** Runs the SQL at once, its ? bound to the params in order. The operations log can't do it again. */
   public void executeImmediate(String sql, Vector params) throws PersistentSessionException {
      checkOpen();
      operationsLog.logUnloggedOperation();
      try (PreparedStatement st = connection.prepareStatement(sql)) {
         run(st, params);
      } catch (SQLException e) {
         throw failure(sql, e);
      }
      operationsLog.logSuccessFlag();
   }

   /**
    * Writes a BLOB through the accessor registered under the name "WriteBLOB", bound to the id
    * and to the bytes of the byte[] pieces of blobbuf (size bytes in all); getBlobId() is then the id.
    */
   public void writeBLOB(CxVector blobbuf, long id, int size) throws PersistentSessionException {
      checkOpen();
      operationsLog.logWriteBLOB(blobbuf, id, size);
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream(size);
      for (int i = 0; blobbuf != null && i < blobbuf.size(); i++) {
         bytes.writeBytes((byte[]) blobbuf.elementAt(i));
      }
      CxVector params = new CxVector(2);
      params.addElement(Long.valueOf(id));
      params.addElement(java.util.Arrays.copyOf(bytes.toByteArray(), size));
      runAccessor("WriteBLOB", params);
      blobId = id;
      operationsLog.logSuccessFlag();
   }

   /** Runs the accessor registered under recordName, bound to args; the number it gives (an id or a count) is then getBlobId(). */
   public void retrieveIdOrCount(String recordName, CxVector args) throws PersistentSessionException {
      checkOpen();
      operationsLog.logRetrieveId(recordName, args);
      runAccessor(recordName, args);
      blobId = hasMoreElements() ? ((Number) ((CxVector) nextElement()).elementAt(0)).longValue() : 0;
      operationsLog.logBLOBId(blobId);
      operationsLog.logSuccessFlag();
   }

   /** The id or count of the last writeBLOB or retrieveIdOrCount. */
   public long getBlobId() {
      return blobId;
   }

   /** The name of the session: the URL of its database. */
   public String getName() {
      return pool.getUrl();
   }

   /** Records the result of the statement just run in the operations log. */
   private void logDone() {
      if (lastWasQuery) {
         operationsLog.logQueryStatementFlag();
      } else {
         operationsLog.logUpdateCount(updateCount);
      }
      operationsLog.logSuccessFlag();
   }

   /**
    * After a statement failed: where the connection still works, the failure is the statement's
    * (5063). Where it broke, the session takes a new connection of its pool, begins the work
    * again if it had begun, and the operations log does the recorded work on it (which ends in
    * the failed statement), or fails with the log's exception.
    */
   private void recover(String what, SQLException e) throws PersistentSessionException {
      boolean broken;
      try {
         broken = !connection.isValid(5);
      } catch (SQLException notValid) {
         broken = true;
      }
      if (!broken || recovering) {
         throw failure(what, e);
      }
      recovering = true;
      try {
         close();
         connection = pool.connect();
         CxContext.log.logMsg(CxContext.msgs.generateMsg(5057, 4, getName(), e.getMessage()));
         if (inTransaction) {
            try {
               connection.setAutoCommit(false);
            } catch (SQLException s) {
               throw failure("begin work", s);
            }
         }
         operationsLog.executeAllOperations();
      } finally {
         recovering = false;
      }
   }

   private void run(PreparedStatement st, Vector... params) throws SQLException {
      st.clearParameters();
      int n = 0;
      for (int p = 0; p < params.length; p++) {
         for (int i = 0; params[p] != null && i < params[p].size(); i++) {
            st.setObject(++n, params[p].elementAt(i));
         }
      }
      lastWasQuery = st.execute();
      if (lastWasQuery) {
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
         operationsLog.clearContent();
         operationsLog.setInTransaction(true);
      } catch (SQLException e) {
         throw failure("begin work", e);
      }
   }

   public void commit() throws PersistentSessionException {
      checkOpen();
      try {
         connection.commit();
         connection.setAutoCommit(true);
         endWork();
      } catch (SQLException e) {
         throw failure("commit", e);
      }
   }

   public void rollback() throws PersistentSessionException {
      checkOpen();
      try {
         connection.rollback();
         connection.setAutoCommit(true);
         endWork();
      } catch (SQLException e) {
         throw failure("rollback", e);
      }
   }

   /** The work ends: the log keeps the last statement again. */
   private void endWork() {
      inTransaction = false;
      operationsLog.setInTransaction(false);
      operationsLog.clearContent();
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
      operationsLog.clearContent();
      operationsLog.setInTransaction(false);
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
