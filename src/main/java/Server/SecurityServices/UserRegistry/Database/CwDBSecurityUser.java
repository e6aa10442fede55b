package Server.SecurityServices.UserRegistry.Database;

import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import Server.RepositoryServices.RepositoryEntity;
import Server.SecurityServices.CwUser;

import java.util.Vector;

/**
 * A user of the database user registry: one row of the table CxReposUser (name, distinguished
 * name, common name, surname and the one-way hash of the password).
 */
public class CwDBSecurityUser extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposUser";
   private static final String MY_IDX_NAME = "ReposUserIndex";

   private static final String USER_NAMES = "User names retrieval";

   private String userName;
   private String dN;
   private String cN;
   private String sN;
   private String pWD;

   public CwDBSecurityUser() {
      super();
      setEntityName("User");
      initAccessors();
   }

   public CwDBSecurityUser(String aUserName, String aDN, String aCN, String aSN, String aPWD) {
      super();
      setEntityName(aUserName);
      userName = aUserName;
      dN = aDN;
      cN = aCN;
      sN = aSN;
      pWD = aPWD;
      initAccessors();
      dirty = true;
   }

   private void initAccessors() {
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "User Retrieve";
      PREDICATE_RETRIEVE = "User PredRetrieve";
      RETRIEVE_ACCESSOR = "select userName, distinguishedName, commonName, surName, userPassword from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where userName = ?";
      writeQuery = "insert into " + MY_TABLE_NAME
            + " (userName, distinguishedName, commonName, surName, userPassword) values (?, ?, ?, ?, ?)";
      updateQuery = "update " + MY_TABLE_NAME + " set distinguishedName = ?, commonName = ?, surName = ? where userName = ?";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where userName = ?";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
      try {
         ps.registerAccessor(USER_NAMES, "select userName from " + MY_TABLE_NAME);
      } catch (PersistentSessionException pse) {
         throw new RepositoryException(pse.getExceptionObject());
      }
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, false, new Table(MY_TABLE_NAME, "userName " + text + "(80) not null,"
            + " distinguishedName " + text + "(1024), commonName " + text + "(80), surName " + text + "(80), userPassword " + text
            + "(255)", MY_IDX_NAME, "userName"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   public void setUserName(String aUserName) {
      userName = aUserName;
      setEntityName(aUserName);
      dirty = true;
   }

   public void setDN(String aDN) {
      dN = aDN;
      dirty = true;
   }

   public void setCN(String aCN) {
      cN = aCN;
      dirty = true;
   }

   public void setSN(String aSN) {
      sN = aSN;
      dirty = true;
   }

   /** Sets the one-way hash of the password, which writePW() stores. */
   public void setPWD(String aPWD) {
      pWD = aPWD;
      dirty = true;
   }

   /** The password hash: the one set on this object, else the stored one that exists() read. */
   public String getPWD() {
      return pWD;
   }

   /**
    * Whether a user of this name is stored. When it is, its stored password hash is kept for
    * getPWD(), unless one was set on this object.
    */
   public boolean exists() throws RepositoryException {
      CxVector row = storedRow(userName);
      if (row != null && pWD == null) {
         pWD = (String) row.elementAt(4);
      }
      return row != null;
   }

   /** The stored user of that name, or null. */
   public CwUser retrieveUser(String aUserName) throws RepositoryException {
      CxVector row = storedRow(aUserName);
      return row == null ? null : toUser(row);
   }

   /** Every stored user, as CwUser. */
   public Vector retrieveAsAVector() throws RepositoryException {
      Vector rows = retrieveRows(RETRIEVE, null, "all users", false);
      Vector users = new Vector();
      for (int i = 0; i < rows.size(); i++) {
         users.addElement(toUser((CxVector) rows.elementAt(i)));
      }
      return users;
   }

   public String[] retrieveAllUserNames() throws RepositoryException {
      Vector rows = retrieveRows(USER_NAMES, null, "all user names", false);
      String[] all = new String[rows.size()];
      for (int i = 0; i < all.length; i++) {
         all[i] = (String) ((CxVector) rows.elementAt(i)).elementAt(0);
      }
      return all;
   }

   /** Inserts this user. */
   public void write() throws RepositoryException {
      CxVector v = new CxVector(5);
      v.addElement(userName);
      v.addElement(dN);
      v.addElement(cN);
      v.addElement(sN);
      v.addElement(pWD);
      change(writeQuery, v, 2118, false);
   }

   /** Inserts this user through the caller's session (and in its work, if begun). */
   public void write(PersistentSession ps) throws RepositoryException {
      CxVector v = new CxVector(5);
      v.addElement(userName);
      v.addElement(dN);
      v.addElement(cN);
      v.addElement(sN);
      v.addElement(pWD);
      try {
         ps.executeImmediate(writeQuery, v);
      } catch (PersistentSessionException pse) {
         throw failure(2118, "user", userName, pse);
      }
      dirty = false;
   }

   /** Deletes every user through the caller's session (and in its work, if begun). */
   public void deleteAll(PersistentSession ps) throws RepositoryException {
      try {
         ps.executeImmediate("delete from " + MY_TABLE_NAME);
      } catch (PersistentSessionException pse) {
         throw failure(2117, "users", "", pse);
      }
   }

   /** Stores this user's distinguished name, common name and surname. */
   public void update() throws RepositoryException {
      CxVector v = new CxVector(4);
      v.addElement(dN);
      v.addElement(cN);
      v.addElement(sN);
      v.addElement(userName);
      change(updateQuery, v, 2116, true);
   }

   /** Stores the password hash set with setPWD. */
   public void writePW() throws RepositoryException {
      CxVector v = new CxVector(2);
      v.addElement(pWD);
      v.addElement(userName);
      change("update " + MY_TABLE_NAME + " set userPassword = ? where userName = ?", v, 2116, true);
   }

   public void delete() throws RepositoryException {
      CxVector v = new CxVector(1);
      v.addElement(userName);
      change(deleteQuery, v, 2117, true);
   }

   /**
    * Runs one insert, update or delete of this user. A statement that must find the user and
    * changes no row gives RepositoryException 2136; a failing one gives the message failNumber.
    */
   private void change(String sql, CxVector params, int failNumber, boolean mustFind) throws RepositoryException {
      if (isTraceEnabled(2)) {
         printTrace("Changing user " + userName);
      }
      int count = executeStatement(sql, params, failNumber, "user", userName);
      dirty = false;
      if (mustFind && count <= 0) {
         throw failure(2136, "user", userName);
      }
   }

   /** The stored row of the user of that name, or null. */
   private CxVector storedRow(String aUserName) throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(aUserName);
      Vector rows = retrieveRows(PREDICATE_RETRIEVE, key, "user " + aUserName, false);
      return rows.isEmpty() ? null : (CxVector) rows.firstElement();
   }

   private CwUser toUser(CxVector row) {
      return new CwUser((String) row.elementAt(0), (String) row.elementAt(1), (String) row.elementAt(2), (String) row.elementAt(3),
            (String) row.elementAt(4));
   }
}
