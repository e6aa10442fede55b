package PrineVel.PersistentServices;

import PrineVel.CxVector;
import PrineVel.DeliveryItem;
import PrineVel.Exceptions.PersistentBusinessObjectException;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.WIPServices.WIPKey;

import Server.RepositoryServices.RepositoryEntity;

import java.util.Vector;

/**
 * The work in progress of the connectors: one row of CxWIPObjects for each event that a
 * connector delivered and that is not done yet, keyed by the connector and its WIP index, with
 * its UUID, type, verb, WIP state and the business object as a string message.
 */
public class PersistentBusinessObject extends RepositoryEntity {

   public static final String WIP_OBJECTS = "CxWIPObjects";
   private static final String REPOSITORY_VERSION_NUMBER = "4.3.0";
   private static final String COLUMNS = "wipIndex, uuid, boType, verb, objState, busObj";

   public PersistentBusinessObject(String tableName) {
      super();
      setEntityName("Work in progress");
      myTableName = tableName;
      RETRIEVE = "WIP Retrieve";
      PREDICATE_RETRIEVE = "WIP PredRetrieve";
      RETRIEVE_ACCESSOR = "select connectorName, " + COLUMNS + " from " + myTableName + " order by connectorName, wipIndex";
      RETRIEVE_ACCESSOR_WITH_PREDICATE = "select " + COLUMNS + " from " + myTableName
            + " where connectorName = ? and objState <> 12 order by wipIndex";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      String number = dbms == 5 ? "integer" : "int";
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, false, new Table(myTableName, "connectorName " + text + "(80) not null, wipIndex "
            + number + " not null, uuid " + text + "(80), boType " + text + "(80), verb " + text + "(80), objState " + number
            + " not null, busObj " + text + "(4000)", "WIPObjectsIndex", "connectorName, wipIndex"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /**
    * The connector's events to deliver again, in the order they came: each a CxVector of wipIndex,
    * uuid, boType, verb, objState and the business object. The copies kept for receive-inbound
    * subscriptions (state 12) are not among them.
    */
   public CxVector getRecoveryData(String connectorName) throws PersistentBusinessObjectException {
      CxVector key = new CxVector(1);
      key.addElement(connectorName);
      try {
         CxVector rows = new CxVector();
         rows.addAll(retrieveRows(PREDICATE_RETRIEVE, key, myTableName, true));
         return rows;
      } catch (RepositoryException e) {
         throw new PersistentBusinessObjectException(e.getExceptionObject());
      }
   }

   /** The highest WIP index of the connector's events, or -1 where it has none. */
   public int getLastWIPIndex(String connectorName) throws PersistentBusinessObjectException {
      CxVector key = new CxVector(1);
      key.addElement(connectorName);
      PersistentSession ps = null;
      try {
         ps = getConnection();
         ps.executeImmediate("select max(wipIndex) from " + myTableName + " where connectorName = ?", key);
         Object max = ((CxVector) ps.nextElement()).elementAt(0);
         return max == null ? -1 : ((Number) max).intValue();
      } catch (RepositoryException e) {
         throw new PersistentBusinessObjectException(e.getExceptionObject());
      } catch (PersistentSessionException e) {
         throw new PersistentBusinessObjectException(e.getExceptionObject());
      } finally {
         if (ps != null) {
            ps.release();
         }
      }
   }

   /** Writes the item's row through the caller's session. */
   public void write(PersistentSession ps, DeliveryItem item) throws PersistentSessionException {
      WIPKey key = item.getWIPKey();
      Vector params = new Vector(7);
      params.addElement(key.getConnectorName());
      params.addElement(Integer.valueOf(key.getIndex()));
      params.addElement(item.getUUID());
      params.addElement(key.getBusObjType());
      params.addElement(key.getVerb());
      params.addElement(Integer.valueOf(item.getWIPObjectStatus()));
      params.addElement(item.getBusObj().toStringMessage().toString());
      ps.executeImmediate("insert into " + myTableName + " (connectorName, " + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?)", params);
   }

   /** Removes the row of the key through the caller's session. */
   public void delete(PersistentSession ps, WIPKey key) throws PersistentSessionException {
      Vector params = new Vector(2);
      params.addElement(key.getConnectorName());
      params.addElement(Integer.valueOf(key.getIndex()));
      ps.executeImmediate("delete from " + myTableName + " where connectorName = ? and wipIndex = ?", params);
   }
}
