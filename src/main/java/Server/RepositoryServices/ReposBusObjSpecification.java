/*
 * Moves business object specs between three repository tables and a BusObjSpecDirectory. The
 * constructor sets the names and SQL that the RepositoryEntity base uses for the spec table, and
 * registerSpecialAccessors binds the attribute and verb queries under the names
 * retrieveSpecDirectory passes to retrieveRows. createSchema builds all three tables, retrieve
 * loads one spec by name, and delete removes a spec's child rows before its own row.
 */
package Server.RepositoryServices;

import PrineVel.BusObjSpec;
import PrineVel.BusObjSpecDirectory;
import PrineVel.CxObjectAttr;
import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The business object specs of the repository: a spec's row of CxReposBOSpec (name, version,
 * application text), its attributes in order in CxReposBOAttr (name, type, cardinality, key and
 * foreign-key flags 1 or 0) and its verbs in CxReposBOVerb.
 */
public class ReposBusObjSpecification extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposBOSpec";
   private static final String ATTR_TABLE_NAME = "CxReposBOAttr";
   private static final String VERB_TABLE_NAME = "CxReposBOVerb";

   /**
    * These are accessor names, not SQL; registerSpecialAccessors ties each to its query.
    */
   private static final String ATTR_RETRIEVE = "BOSpec Attr Retrieve";
   private static final String VERB_RETRIEVE = "BOSpec Verb Retrieve";

   /**
    * Filled only by retrieve; on a freshly constructed instance it stays null.
    */
   private String specName;

   public ReposBusObjSpecification() {
      super();
      setEntityName("BusObjSpec");
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "BOSpec Retrieve";
      PREDICATE_RETRIEVE = "BOSpec PredRetrieve";
      RETRIEVE_ACCESSOR = "select specName, version, appText from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where specName = ?";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where specName = ?";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
      try {
         // Ordering by position hands each spec's attributes to addAttribute in their stored
         // sequence.
         ps.registerAccessor(ATTR_RETRIEVE, "select specName, attrName, typeName, cardinality, isKey, isForeignKey from "
               + ATTR_TABLE_NAME + " order by specName, position");
         ps.registerAccessor(VERB_RETRIEVE, "select specName, verb from " + VERB_TABLE_NAME + " order by specName, verb");
      } catch (PersistentSessionException pse) {
         // Session failures reach callers as RepositoryException carrying the original exception
         // object.
         throw new RepositoryException(pse.getExceptionObject());
      }
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      // Integer columns are int when the configured DBMS code is 1 and integer for every other
      // code.
      String number = dbms == 1 ? "int" : "integer";
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, false,
            new Table(MY_TABLE_NAME, "specName " + text + "(80) not null, version " + text + "(20), appText " + text + "(2000)",
                  "ReposBOSpecIndex", "specName"),
            new Table(ATTR_TABLE_NAME, "specName " + text + "(80) not null, position " + number + " not null, attrName " + text
                  + "(80) not null, typeName " + text + "(80) not null, cardinality " + text + "(1) not null, isKey " + number
                  + " not null, isForeignKey " + number + " not null", "ReposBOAttrIndex", "specName, position"),
            new Table(VERB_TABLE_NAME, "specName " + text + "(80) not null, verb " + text + "(80) not null",
                  "ReposBOVerbIndex", "specName, verb"));
   }

   /** The tables have had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** Every spec of the repository, with its attributes and verbs, in a spec directory. */
   public BusObjSpecDirectory retrieveSpecDirectory() throws RepositoryException {
      // Keyed by spec name so the attribute and verb passes can find the owning spec; a repeated
      // name keeps the last row read.
      Hashtable specs = new Hashtable();
      // RETRIEVE with a null key reads every row of the spec table.
      for (Enumeration e = retrieveRows(RETRIEVE, null, "business object specs", true).elements(); e.hasMoreElements(); ) {
         CxVector row = (CxVector) e.nextElement();
         // Columns follow RETRIEVE_ACCESSOR: name, version, then application text.
         specs.put(row.elementAt(0), new BusObjSpec((String) row.elementAt(0), (String) row.elementAt(1), (String) row.elementAt(2)));
      }
      for (Enumeration e = retrieveRows(ATTR_RETRIEVE, null, "business object attributes", true).elements(); e.hasMoreElements(); ) {
         CxVector row = (CxVector) e.nextElement();
         BusObjSpec spec = (BusObjSpec) specs.get(row.elementAt(0));
         // Attribute rows whose spec is absent from the spec table are skipped, not reported.
         if (spec != null) {
            // Comparing String.valueOf with "1" accepts a flag returned as number or text: Integer
            // 1 or "1" give true, while 0 or a null column (which becomes "null") give false.
            spec.addAttribute(new CxObjectAttr((String) row.elementAt(1), (String) row.elementAt(2), (String) row.elementAt(3),
                  "1".equals(String.valueOf(row.elementAt(4))), "1".equals(String.valueOf(row.elementAt(5)))));
         }
      }
      for (Enumeration e = retrieveRows(VERB_RETRIEVE, null, "business object verbs", true).elements(); e.hasMoreElements(); ) {
         CxVector row = (CxVector) e.nextElement();
         BusObjSpec spec = (BusObjSpec) specs.get(row.elementAt(0));
         // Verbs of unknown specs are dropped the same way.
         if (spec != null) {
            spec.addVerb((String) row.elementAt(1));
         }
      }
      BusObjSpecDirectory directory = new BusObjSpecDirectory();
      // Hashtable enumeration order is unspecified, so specs reach the directory in no set order.
      for (Enumeration e = specs.elements(); e.hasMoreElements(); ) {
         directory.addSpec((BusObjSpec) e.nextElement());
      }
      return directory;
   }

   /** The stored spec of that name; RepositoryException 2136 when there is none. */
   public ReposBusObjSpecification retrieve(String aName) throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(aName);
      // Only the name is kept from the row; version and application text are not copied onto the
      // result.
      CxVector row = retrieveRow(PREDICATE_RETRIEVE, key, "business object spec", aName, true);
      ReposBusObjSpecification found = new ReposBusObjSpecification();
      found.specName = (String) row.elementAt(0);
      // The entity name becomes the spec name, which delete's trace prints.
      found.setEntityName(found.specName);
      return found;
   }

   /**
    * Deletes this spec with its attributes and verbs through the caller's session, inside whatever
    * work it has begun; RepositoryException 2136 when it was not there.
    */
   public void delete(PersistentSession ps) throws RepositoryException {
      if (isTraceEnabled(4)) {
         printTrace("Deleting " + getEntityName());
      }
      // Child rows go first with false, so a spec without attributes or verbs raises nothing; only
      // the spec row's delete passes true and yields 2136 when the spec is missing.
      deleteByKey(ps, "delete from " + ATTR_TABLE_NAME + " where specName = ?", specName, "business object spec", false);
      deleteByKey(ps, "delete from " + VERB_TABLE_NAME + " where specName = ?", specName, "business object spec", false);
      deleteByKey(ps, deleteQuery, specName, "business object spec", true);
   }
}
