/*
 * Checks that a persistent session records the work begun on it, so that when its JDBC connection
 * is closed underneath, the work is done again on a new connection, and that the session gives the
 * work up when it cannot be repeated. Each test gets a fresh H2 database in Oracle mode under its
 * own temp folder, with an empty Orders table made through the pool. The count helper borrows a
 * session from the same pool to read back what was kept.
 */
package PrineVel.PersistentServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentSessionTransientException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A session whose connection is closed under it: its recorded work is done again on a new connection. */
class OperationsLogTest {

   @TempDir
   Path dir;
   SessionPool pool;

   @BeforeEach
   void open() throws Exception {
      // Global messaging and logging are set so that the session's messages, such as 5057, reach
      // the log file that the first test reads.
      CxContext.setGlobalMessaging("runtime/messages/InterchangeSystem.txt", "");
      CxContext.setGlobalLogging(dir.resolve("InterchangeSystem.log").toString());
      // The database file lies in the per-test temp folder, so each test starts empty; user and
      // password are passed as null.
      pool = new SessionPool("jdbc:h2:" + dir.resolve("db") + ";MODE=Oracle", null, null);
      PersistentSession ps = pool.getSession();
      ps.executeImmediate("create table Orders (id int, qty int)");
      ps.release();
   }

   static CxVector row(Object... values) {
      CxVector v = new CxVector();
      v.addAll(List.of(values));
      return v;
   }

   long count(String where) throws Exception {
      PersistentSession ps = pool.getSession();
      ps.executeImmediate("select count(*) from Orders" + where);
      // The count is the first column of the only row; casting to Number rather than a fixed
      // integer class keeps the read independent of the type the driver returns.
      long n = ((Number) ((CxVector) ps.nextElement()).elementAt(0)).longValue();
      ps.release();
      return n;
   }

   @Test
   void workBegunIsDoneAgainOnANewConnection() throws Exception {
      PersistentSession ps = pool.getSession();
      ps.registerAccessor("add", "insert into Orders (id, qty) values (?, ?)");
      ps.beginWork();
      ps.doService("add", row(1, 5));
      // The update comes between the two inserts, so replaying the work in its order matters: row
      // 1 goes from 5 to 6, and row 2, added after the update, keeps 7.
      ps.executeImmediate("update Orders set qty = qty + 1");
      // The connection is closed under the session in the middle of its work; the next call must
      // find it dead and go on through the replay.
      ps.getConnection().close();
      ps.doService("add", row(2, 7));
      ps.commit();
      ps.release();
      assertEquals(2, count(""));
      // Row 1 holding qty 6 shows that the update was replayed after the first insert and not
      // lost; the total of 2 shows that no insert ran twice.
      assertEquals(1, count(" where id = 1 and qty = 6"));
      assertTrue(Files.readString(dir.resolve("InterchangeSystem.log")).contains("[MsgID: 5057]"));
   }

   @Test
   void workThatCantBeRepeatedIsGivenUp() throws Exception {
      PersistentSession ps = pool.getSession();
      ps.beginWork();
      // Here the insert is a plain statement with bound values rather than a call through a
      // registered accessor.
      ps.executeImmediate("insert into Orders (id, qty) values (?, ?)", new Vector(List.of(1, 5)));
      ps.getConnection().close();
      PersistentSessionTransientException e = assertThrows(PersistentSessionTransientException.class,
            () -> ps.executeImmediate("update Orders set qty = 0"));
      // The session refuses with message 5054 instead of replaying, and the count of 0 below shows
      // that the insert begun before the close was not kept.
      assertEquals(5054, e.getExceptionObject().getMsgNumber());
      ps.release();
      assertEquals(0, count(""));
   }
}
