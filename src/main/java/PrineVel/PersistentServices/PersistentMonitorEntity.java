package PrineVel.PersistentServices;

import PrineVel.CxExceptionObject;
import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;

import Server.RepositoryServices.RepositoryEntity;

/**
 * A table of persistent monitoring snapshots: one row a snapshot of one domain member, its time
 * stamp, its name and version, then the values of its monitors (counts). The table is created at
 * the engine's boot like the repository's other tables.
 */
abstract class PersistentMonitorEntity extends RepositoryEntity {

   private static final String VERSION = "4.3.0";

   private final String nameColumn;
   private final String[] monitors;
   private final String insert;

   PersistentMonitorEntity(String tableName, String nameColumn, String[] monitors) {
      myTableName = tableName;
      this.nameColumn = nameColumn;
      this.monitors = monitors;
      String columns = "timeStamp, " + nameColumn + ", version";
      String values = "?, ?, ?";
      for (int i = 0; i < monitors.length; i++) {
         columns += ", " + monitors[i];
         values += ", ?";
      }
      RETRIEVE = tableName + " Retrieve";
      PREDICATE_RETRIEVE = tableName + " PredRetrieve";
      RETRIEVE_ACCESSOR = "select " + columns + " from " + tableName;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where " + nameColumn + " = ?";
      insert = "insert into " + tableName + " (" + columns + ") values (" + values + ")";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String columns = "timeStamp " + (dbms == 1 ? "datetime" : "timestamp") + " not null, " + nameColumn + " "
            + textType(dbms) + "(80) not null, version " + textType(dbms) + "(20)";
      for (int i = 0; i < monitors.length; i++) {
         columns += ", " + monitors[i] + " int";
      }
      createTables(ps, dbms, VERSION, false, new Table(myTableName, columns, myTableName + "Idx", nameColumn + ", timeStamp"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /**
    * Inserts the tuples, each a CxVector in the table's column order, through the caller's
    * session; the caller commits. A failure gives the message 26020 about the table.
    */
   CxExceptionObject insertRows(PersistentSession ps, CxVector tuples) {
      try {
         for (int i = 0; i < tuples.size(); i++) {
            ps.executeImmediate(insert, (CxVector) tuples.elementAt(i));
         }
         return null;
      } catch (PersistentSessionException e) {
         return msg.generateMsg(26020, 6, myTableName + ": " + e.getMessage());
      }
   }
}
