/*
 * Keeps role–user pairs, one row per pair, keyed by both names. An instance set through
 * setRoleName and setUserName is written, deleted or tested with exists. The other methods take
 * names as arguments and query or delete across all the rows of one role or one user. Lookups by
 * role or by user use the two accessors that registerSpecialAccessors registers, so that method
 * has to run before them. writeFromXml adds members through the admin service rather than through
 * this table's insert, and toXml fills an XML structure from the table.
 */
package Server.RepositoryServices;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import IdlStubs.ICwServerException;

import Server.SecurityServices.CwAdminService;
import Server.SecurityServices.CwMembership;

import com.ibm.btools.entity.RoleMemberShip.RoleForMembership;
import com.ibm.btools.entity.RoleMemberShip.RolesForMembership;
import com.ibm.btools.orion.PrimitiveXmlObject;
import com.ibm.btools.orion.XmlObjectVector;

import java.util.Vector;

/**
 * The members of the roles: one row of the table CxReposMembership for each user in a role.
 */
public class ReposMembership extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposMembership";
   private static final String MY_IDX_NAME = "ReposMembershipIndex";

   /**
    * Accessor names that names() passes to retrieveRows. Each takes one parameter, a role name or
    * a user name.
    */
   private static final String MEMBERS_OF_ROLE = "Membership role members";
   private static final String ROLES_OF_USER = "Membership user roles";

   /**
    * Both are set only through the setters, and together they form the key for write, delete and
    * exists. The dirty flag set beside them is cleared by write.
    */
   private String roleName;
   private String userName;

   public ReposMembership() {
      super();
      setEntityName("Membership");
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "Membership Retrieve";
      PREDICATE_RETRIEVE = "Membership PredRetrieve";
      RETRIEVE_ACCESSOR = "select roleName, userName from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where roleName = ? and userName = ?";
      writeQuery = "insert into " + MY_TABLE_NAME + " (roleName, userName) values (?, ?)";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where roleName = ? and userName = ?";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
      try {
         // Neither query has an order by, so member and role lists come back in whatever order the
         // database yields.
         ps.registerAccessor(MEMBERS_OF_ROLE, "select userName from " + MY_TABLE_NAME + " where roleName = ?");
         ps.registerAccessor(ROLES_OF_USER, "select roleName from " + MY_TABLE_NAME + " where userName = ?");
      } catch (PersistentSessionException pse) {
         throw new RepositoryException(pse.getExceptionObject());
      }
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, false, new Table(MY_TABLE_NAME,
            "roleName " + text + "(30) not null, userName " + text + "(80) not null", MY_IDX_NAME, "roleName, userName"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   public void setRoleName(String aRoleName) {
      roleName = aRoleName;
      dirty = true;
   }

   public void setUserName(String aUserName) {
      userName = aUserName;
      // The user name also becomes the entity name, which write's trace line prints. setRoleName
      // leaves the entity name unchanged.
      setEntityName(aUserName);
      dirty = true;
   }

   /** Whether this user is a member of this role. */
   public boolean exists() throws RepositoryException {
      CxVector key = new CxVector(2);
      key.addElement(roleName);
      key.addElement(userName);
      return !retrieveRows(PREDICATE_RETRIEVE, key, "membership of " + userName + " in " + roleName, false).isEmpty();
   }

   public boolean existsRole(String aRoleName) throws RepositoryException {
      // A role counts as existing only while it has at least one member, because this looks only
      // at membership rows.
      return names(MEMBERS_OF_ROLE, aRoleName, "members of role " + aRoleName).length > 0;
   }

   public boolean existsUser(String aUserName) throws RepositoryException {
      return names(ROLES_OF_USER, aUserName, "roles of user " + aUserName).length > 0;
   }

   /** The users of a role. */
   public String[] retrieveRoleMembers(String aRoleName) throws RepositoryException {
      return names(MEMBERS_OF_ROLE, aRoleName, "members of role " + aRoleName);
   }

   /** The roles of a user. */
   public String[] retrieveUserRoles(String aUserName) throws RepositoryException {
      return names(ROLES_OF_USER, aUserName, "roles of user " + aUserName);
   }

   /** Every membership, as CwMembership. */
   public Vector retrieveAsAVector() throws RepositoryException {
      Vector rows = retrieveRows(RETRIEVE, null, "all memberships", false);
      Vector memberships = new Vector();
      for (int i = 0; i < rows.size(); i++) {
         CxVector row = (CxVector) rows.elementAt(i);
         memberships.addElement(new CwMembership((String) row.elementAt(0), (String) row.elementAt(1)));
      }
      return memberships;
   }

   /** Inserts this membership. */
   public void write() throws RepositoryException {
      CxVector v = new CxVector(2);
      v.addElement(roleName);
      v.addElement(userName);
      if (isTraceEnabled(2)) {
         printTrace("Writing " + getEntityName());
      }
      // The row is inserted without checking for an existing pair. dirty is cleared only when
      // executeStatement returns without throwing.
      executeStatement(writeQuery, v, 2118, "membership", userName + " in " + roleName);
      dirty = false;
   }

   /** Deletes this membership; RepositoryException 2136 when it was not there. */
   public void delete() throws RepositoryException {
      CxVector v = new CxVector(2);
      v.addElement(roleName);
      v.addElement(userName);
      remove(deleteQuery, v, "membership", userName + " in " + roleName);
   }

   /** Deletes every membership of a role. */
   public void removeRole(String aRoleName) throws RepositoryException {
      CxVector v = new CxVector(1);
      v.addElement(aRoleName);
      remove("delete from " + MY_TABLE_NAME + " where roleName = ?", v, "role", aRoleName);
   }

   /** Deletes every membership of a user. */
   public void removeUser(String aUserName) throws RepositoryException {
      CxVector v = new CxVector(1);
      v.addElement(aUserName);
      remove("delete from " + MY_TABLE_NAME + " where userName = ?", v, "user", aUserName);
   }

   /**
    * Makes the members of each role of the structure members through the admin service; with
    * deleteFirst, every membership is deleted before.
    */
   public void writeFromXml(RolesForMembership roles, boolean deleteFirst) throws RepositoryException {
      if (deleteFirst) {
         // This delete runs before the try, so its failure propagates as executeStatement's own
         // exception rather than as the 81015 message below.
         executeStatement("delete from " + MY_TABLE_NAME, null, 2117, "memberships", "all");
      }
      try {
         CwAdminService adminService = CxContext.getAdminService();
         XmlObjectVector xmlRoles = roles.role;
         for (int i = 0; i < xmlRoles.size(); i++) {
            RoleForMembership role = (RoleForMembership) xmlRoles.getAt(i);
            XmlObjectVector members = role.member;
            for (int j = 0; j < members.size(); j++) {
               // Each pair goes through the admin service's addMemberToRole, passing the role name
               // and then the member name, rather than through write.
               adminService.addMemberToRole(role.name.getValue(), members.getAt(j).getValue());
            }
         }
      } catch (Exception ex) {
         // Any exception, whether from the admin service or from reading the structure, becomes a
         // RepositoryException built from message 81015 and the cause's text.
         throw new RepositoryException(msg.generateMsg(81015, 8, ex.getMessage()));
      }
   }

   /** Adds to each role of the structure its members. */
   public void toXml(RolesForMembership roles) throws ICwServerException {
      try {
         XmlObjectVector xmlRoles = roles.role;
         for (int i = 0; i < xmlRoles.size(); i++) {
            RoleForMembership role = (RoleForMembership) xmlRoles.getAt(i);
            // Members are appended to role.member, not replaced, so any members already listed are
            // kept and the table's members follow them.
            String[] members = retrieveRoleMembers(role.name.getValue());
            for (int j = 0; j < members.length; j++) {
               PrimitiveXmlObject member = new PrimitiveXmlObject();
               member.setValue(members[j]);
               role.member.add(member);
            }
         }
      } catch (Exception ex) {
         // Any failure, including a RepositoryException from the lookup, is rethrown as an
         // ICwServerException that carries only its message.
         throw new ICwServerException(ex.getMessage(), 0, 8, 0);
      }
   }

   /** The first column of the rows that an accessor gives for one key. */
   private String[] names(String accessor, String key, String what) throws RepositoryException {
      // The single key is wrapped in a CxVector, and column 0 is taken from each row. With no rows
      // the result is an empty array, which existsRole and existsUser read as false.
      CxVector v = new CxVector(1);
      v.addElement(key);
      Vector rows = retrieveRows(accessor, v, what, false);
      String[] names = new String[rows.size()];
      for (int i = 0; i < names.length; i++) {
         names[i] = (String) ((CxVector) rows.elementAt(i)).elementAt(0);
      }
      return names;
   }

   private void remove(String sql, CxVector params, String field, String name) throws RepositoryException {
      if (isTraceEnabled(4)) {
         printTrace("Deleting " + field + " " + name);
      }
      // A count of 0 means nothing matched. So removeRole and removeUser also fail with 2136 for a
      // role or user that has no memberships, not only delete for a missing pair.
      if (executeStatement(sql, params, 2117, field, name) <= 0) {
         throw failure(2136, field, name);
      }
   }
}
