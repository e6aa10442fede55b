package PrineVel.PersistentServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Exceptions.TempPersistentEntityException;

import Server.RepositoryServices.RepositoryEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The receive-inbound subscriptions of the connectors: one row of CxReceiveInbound for each, its
 * name (a workflow's UUID), connector, type and verb, and the event it waits for: the mask (the
 * attribute indexes, -1 for the verb, joined by ":") and the filter (their values, joined by NUL).
 */
public class PersistentReceiveInbound extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.3.0";
   private static final String MY_TABLE_NAME = "CxReceiveInbound";
   private static final String MASKS = "ReceiveInbound Masks";
   private static final String EVENTS = "ReceiveInbound Events";

   private String subscriptionName;

   public PersistentReceiveInbound() {
      super();
      setEntityName("Receive inbound subscription");
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "ReceiveInbound Retrieve";
      PREDICATE_RETRIEVE = "ReceiveInbound PredRetrieve";
      RETRIEVE_ACCESSOR = "select distinct boType, verb from " + MY_TABLE_NAME + " order by boType, verb";
      RETRIEVE_ACCESSOR_WITH_PREDICATE = "select distinct boType, verb from " + MY_TABLE_NAME + " where connectorName = ? order by boType, verb";
   }

   public PersistentReceiveInbound(String subscriptionName) {
      this();
      this.subscriptionName = subscriptionName;
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
      try {
         ps.registerAccessor(MASKS, "select distinct eventMask from " + MY_TABLE_NAME + " where connectorName = ? and boType = ?");
         ps.registerAccessor(EVENTS, "select subscriptionName from " + MY_TABLE_NAME
               + " where connectorName = ? and boType = ? and eventMask = ? and eventFilter = ? order by subscriptionName");
      } catch (PersistentSessionException pse) {
         throw new RepositoryException(pse.getExceptionObject());
      }
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, false, new Table(MY_TABLE_NAME, "subscriptionName " + text
            + "(80) not null, connectorName " + text + "(80) not null, boType " + text + "(80) not null, verb " + text
            + "(80), eventMask " + text + "(255) not null, eventFilter " + text + "(2000)", "ReceiveInboundIndex",
            "connectorName, subscriptionName"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The type and verb (a CxVector) of each of the connector's subscriptions, once each. */
   public List queryReceiveInboundSubscriptions(String connectorName) throws TempPersistentEntityException {
      return query(PREDICATE_RETRIEVE, -1, connectorName);
   }

   /** The masks of the connector's subscriptions to the type, once each. */
   public List queryReceiveInboundEventMasks(String connectorName, String boType) throws TempPersistentEntityException {
      return query(MASKS, 0, connectorName, boType);
   }

   /** The names of the connector's subscriptions that wait for this event: its type, mask and filter. */
   public List queryReceiveInboundEvents(String connectorName, String boType, String mask, String filter) throws TempPersistentEntityException {
      return query(EVENTS, 0, connectorName, boType, mask, filter);
   }

   /** The rows of an accessor for the key; column: the one value of each row to give, -1 the whole row. */
   private List query(String accessor, int column, String... key) throws TempPersistentEntityException {
      CxVector params = new CxVector(key.length);
      for (String k : key) {
         params.addElement(k);
      }
      try {
         List out = new ArrayList();
         for (Iterator it = retrieveRows(accessor, params, myTableName, true).iterator(); it.hasNext();) {
            CxVector row = (CxVector) it.next();
            out.add(column < 0 ? row : row.elementAt(column));
         }
         return out;
      } catch (RepositoryException e) {
         throw new TempPersistentEntityException(e.getExceptionObject());
      }
   }

   /** Writes this subscription for the connector. */
   public void write(String connectorName, String boType, String verb, String mask, String filter) throws InterchangeExceptions {
      Vector params = new Vector(6);
      params.addElement(subscriptionName);
      params.addElement(connectorName);
      params.addElement(boType);
      params.addElement(verb);
      params.addElement(mask);
      params.addElement(filter);
      executeStatement("insert into " + MY_TABLE_NAME + " (subscriptionName, connectorName, boType, verb, eventMask, eventFilter)"
            + " values (?, ?, ?, ?, ?, ?)", params, 2118, "subscription", subscriptionName);
   }

   /** The connector's subscription of that name got its event: removed, through the caller's session. */
   public void delete(PersistentSession ps, String connectorName, String name) throws PersistentSessionException {
      Vector params = new Vector(2);
      params.addElement(connectorName);
      params.addElement(name);
      ps.executeImmediate("delete from " + MY_TABLE_NAME + " where connectorName = ? and subscriptionName = ?", params);
   }
}
