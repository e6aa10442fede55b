/*
 * Maps one connector onto three tables, and every row carries the connector's name as its leading
 * key column. The property and resource methods act only on rows for this instance's
 * connectorName, so they need an instance whose name is set, such as one returned by retrieve.
 * Resources are flattened into rows on write and regrouped on read; a resource with no allocations
 * keeps its place through a single row whose allocIndex is -1. Property and resource writes each
 * run in their own session work, while delete runs in the caller's session.
 */
package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Messaging.CwProperty;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.ResourceManagement.ResourceAllocationInfo;
import PrineVel.ResourceManagement.ResourceInfo;

import java.util.Vector;

/**
 * A connector of the repository: one row of CxReposConnector, with its properties (rows of
 * CxReposConnProperty) and its resources (rows of CxReposConnResource: one row for each
 * allocation of a resource, numbered by allocIndex from 0, or one row with allocIndex -1 for a
 * resource that has none; resourceIndex keeps the order of the resources).
 */
public class ReposConnector extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.3.0";
   private static final String MY_TABLE_NAME = "CxReposConnector";
   private static final String MY_IDX_NAME = "ReposConnectorIndex";
   private static final String PROPERTY_TABLE_NAME = "CxReposConnProperty";
   private static final String PROPERTY_IDX_NAME = "ReposConnPropertyIndex";
   private static final String RESOURCE_TABLE_NAME = "CxReposConnResource";
   private static final String RESOURCE_IDX_NAME = "ReposConnResourceIndex";

   /**
    * Names under which registerSpecialAccessors registers the property and resource queries.
    * retrieveProperties and retrieveResources pass these names to retrieveRows, so the
    * registration has to happen first.
    */
   private static final String PROPERTIES = "Connector properties";
   private static final String RESOURCES = "Connector resources";

   /**
    * The key of every row this instance reads or writes. It stays null on an instance built by the
    * public constructor until a retrieve hands back a filled instance.
    */
   private String connectorName;

   public ReposConnector() {
      super();
      setEntityName("Connector");
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "Connector Retrieve";
      PREDICATE_RETRIEVE = "Connector PredRetrieve";
      // This ordering is what makes retrieveAllNames return the names sorted.
      RETRIEVE_ACCESSOR = "select connectorName from " + MY_TABLE_NAME + " order by connectorName";
      RETRIEVE_ACCESSOR_WITH_PREDICATE = "select connectorName from " + MY_TABLE_NAME + " where connectorName = ?";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
      try {
         ps.registerAccessor(PROPERTIES, "select propName, propValue, propType from " + PROPERTY_TABLE_NAME
               + " where connectorName = ? order by propName");
         // Ordering by resourceIndex and then allocIndex places all the rows of one resource
         // together, with its allocations in order. The grouping loop in retrieveResources depends
         // on that.
         ps.registerAccessor(RESOURCES, "select resourceIndex, resourceName, resourceValue, allocIndex, resourceClassName,"
               + " resourceTag, minAllocValue, maxAllocValue from " + RESOURCE_TABLE_NAME + " where connectorName = ? order by resourceIndex, allocIndex");
      } catch (PersistentSessionException pse) {
         throw new RepositoryException(pse.getExceptionObject());
      }
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      // The integer column type depends on the configured DBMS value: "integer" when it is 5,
      // "int" for any other value.
      String number = dbms == 5 ? "integer" : "int";
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, false,
            new Table(MY_TABLE_NAME, "connectorName " + text + "(80) not null", MY_IDX_NAME, "connectorName"),
            new Table(PROPERTY_TABLE_NAME, "connectorName " + text + "(80) not null, propName " + text + "(255) not null, propValue "
                  + text + "(2000), propType " + number + " not null", PROPERTY_IDX_NAME, "connectorName, propName"),
            new Table(RESOURCE_TABLE_NAME, "connectorName " + text + "(80) not null, resourceIndex " + number
                  + " not null, resourceName " + text + "(255) not null, resourceValue " + number + " not null, allocIndex " + number
                  + " not null, resourceClassName " + text + "(255), resourceTag " + text + "(255), minAllocValue " + number
                  + ", maxAllocValue " + number, RESOURCE_IDX_NAME, "connectorName, resourceIndex, allocIndex"));
   }

   /** The tables have had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The connector of that name, or null where the repository has none. */
   public ReposConnector retrieve(String aName) throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(aName);
      // A missing connector gives null here rather than an exception, so callers have to check the
      // result.
      if (retrieveRows(PREDICATE_RETRIEVE, key, "connector " + aName, true).isEmpty()) {
         return null;
      }
      // The connector row holds only the name, so the returned instance carries nothing else.
      // Properties and resources are read later, on request.
      ReposConnector found = new ReposConnector();
      found.connectorName = aName;
      found.setEntityName(aName);
      return found;
   }

   /** The names of all the connectors, in order. */
   public String[] retrieveAllNames() throws RepositoryException {
      Vector rows = retrieveRows(RETRIEVE, null, "connectors", true);
      String[] names = new String[rows.size()];
      for (int i = 0; i < names.length; i++) {
         names[i] = (String) ((CxVector) rows.elementAt(i)).elementAt(0);
      }
      return names;
   }

   public String getName() {
      return connectorName;
   }

   /** This connector's properties, by name. */
   public CwProperty[] retrieveProperties() throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(connectorName);
      Vector rows = retrieveRows(PROPERTIES, key, "properties of connector " + connectorName, true);
      CwProperty[] props = new CwProperty[rows.size()];
      for (int i = 0; i < props.length; i++) {
         CxVector row = (CxVector) rows.elementAt(i);
         // Columns arrive in accessor order: name, value, type. The type is read through Number,
         // so any numeric class the session returns for the int column works.
         props[i] = new CwProperty((String) row.elementAt(0), (String) row.elementAt(1), ((Number) row.elementAt(2)).intValue());
      }
      return props;
   }

   /** Sets a property of this connector: its row is replaced, or written where there was none. */
   public void writeProperty(String propName, String propValue, int propType) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         ps.beginWork();
         Vector key = new Vector(2);
         key.addElement(connectorName);
         key.addElement(propName);
         // Deleting before inserting lets this work whether or not the property exists. With none,
         // the delete matches no row and the insert adds one; with one, the old row is replaced.
         ps.executeImmediate("delete from " + PROPERTY_TABLE_NAME + " where connectorName = ? and propName = ?", key);
         Vector row = new Vector(4);
         row.addElement(connectorName);
         row.addElement(propName);
         row.addElement(propValue);
         row.addElement(Integer.valueOf(propType));
         ps.executeImmediate("insert into " + PROPERTY_TABLE_NAME + " (connectorName, propName, propValue, propType) values (?, ?, ?, ?)", row);
         ps.commit();
         ps.release();
      } catch (PersistentSessionException pse) {
         // On failure the session is released, and the error is reported as 2118 with the property
         // name and the session's exception.
         ps.release();
         throw failure(2118, "property", propName, pse);
      }
   }

   /** Deletes a property of this connector; RepositoryException 2136 where it has none of that name. */
   public void deleteProperty(String propName) throws RepositoryException {
      Vector key = new Vector(2);
      key.addElement(connectorName);
      key.addElement(propName);
      // executeStatement returns the number of rows deleted, so 0 means the connector had no
      // property of that name.
      if (executeStatement("delete from " + PROPERTY_TABLE_NAME + " where connectorName = ? and propName = ?", key, 2117, "property",
            propName) == 0) {
         throw failure(2136, "property of connector " + connectorName, propName);
      }
   }

   /** This connector's resources, in their order. */
   public ResourceInfo[] retrieveResources() throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(connectorName);
      Vector rows = retrieveRows(RESOURCES, key, "resources of connector " + connectorName, true);
      Vector resources = new Vector();
      // The outer and inner loops share i. The inner loop consumes every consecutive row with the
      // same resourceIndex and leaves i on the first row of the next resource. For example, rows
      // (0,A,alloc 0), (0,A,alloc 1), (1,B,alloc -1) yield A with two allocations and B with none.
      int i = 0;
      while (i < rows.size()) {
         CxVector first = (CxVector) rows.elementAt(i);
         Object index = first.elementAt(0);
         Vector allocs = new Vector();
         for (; i < rows.size() && ((CxVector) rows.elementAt(i)).elementAt(0).equals(index); i++) {
            CxVector row = (CxVector) rows.elementAt(i);
            // An allocIndex of -1 marks a resource written without allocations. Such a row adds
            // nothing, which leaves that resource with an empty allocation array.
            if (((Number) row.elementAt(3)).intValue() >= 0) {
               allocs.addElement(new ResourceAllocationInfo((String) row.elementAt(4), (String) row.elementAt(5),
                     ((Number) row.elementAt(6)).intValue(), ((Number) row.elementAt(7)).intValue()));
            }
         }
         ResourceAllocationInfo[] a = new ResourceAllocationInfo[allocs.size()];
         allocs.copyInto(a);
         // Name and value are taken from the group's first row. writeResources repeats them on
         // every row of a resource.
         resources.addElement(new ResourceInfo((String) first.elementAt(1), ((Number) first.elementAt(2)).intValue(), a));
      }
      ResourceInfo[] out = new ResourceInfo[resources.size()];
      resources.copyInto(out);
      return out;
   }

   /** Replaces this connector's resources by these, in one transaction. */
   public void writeResources(ResourceInfo[] resources) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         ps.beginWork();
         Vector key = new Vector(1);
         key.addElement(connectorName);
         // All of this connector's old resource rows go first, so any resource missing from the
         // new array disappears, and numbering starts again from 0.
         ps.executeImmediate("delete from " + RESOURCE_TABLE_NAME + " where connectorName = ?", key);
         String insert = "insert into " + RESOURCE_TABLE_NAME + " (connectorName, resourceIndex, resourceName, resourceValue,"
               + " allocIndex, resourceClassName, resourceTag, minAllocValue, maxAllocValue) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
         for (int r = 0; r < resources.length; r++) {
            ResourceAllocationInfo[] a = resources[r].allocations;
            // Math.max guarantees at least one pass, so a resource with no allocations still gets
            // one row, written with allocIndex -1 and null allocation columns. A resource with
            // three allocations gets three rows, numbered 0 to 2.
            for (int j = 0; j < Math.max(1, a.length); j++) {
               Vector row = new Vector(9);
               row.addElement(connectorName);
               // The array position becomes resourceIndex, which is how retrieveResources restores
               // the same order.
               row.addElement(Integer.valueOf(r));
               row.addElement(resources[r].resourceName);
               row.addElement(Integer.valueOf(resources[r].resourceValue));
               row.addElement(Integer.valueOf(a.length == 0 ? -1 : j));
               row.addElement(a.length == 0 ? null : a[j].resourceClassName);
               row.addElement(a.length == 0 ? null : a[j].resourceTag);
               row.addElement(a.length == 0 ? null : Integer.valueOf(a[j].minAllocValue));
               row.addElement(a.length == 0 ? null : Integer.valueOf(a[j].maxAllocValue));
               ps.executeImmediate(insert, row);
            }
         }
         // Commit is reached only after every row is inserted. An exception on any insert jumps to
         // the catch instead.
         ps.commit();
         ps.release();
      } catch (PersistentSessionException pse) {
         ps.release();
         throw failure(2118, "resources", connectorName, pse);
      }
   }

   /** Deletes this connector with its properties and resources, within the session's transaction. */
   public void delete(PersistentSession ps) throws RepositoryException {
      if (isTraceEnabled(2)) {
         printTrace("Deleting " + getEntityName());
      }
      // Properties and resources are deleted before the connector row. All three deletes go
      // through the caller's session ps rather than one from getConnection.
      deleteByKey(ps, "delete from " + PROPERTY_TABLE_NAME + " where connectorName = ?", connectorName, "connector", false);
      deleteByKey(ps, "delete from " + RESOURCE_TABLE_NAME + " where connectorName = ?", connectorName, "connector", false);
      deleteByKey(ps, "delete from " + MY_TABLE_NAME + " where connectorName = ?", connectorName, "connector", false);
   }
}
