package Server.RepositoryServices;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.InterchangeExceptions;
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

   private static final String MEMBERS_OF_ROLE = "Membership role members";
   private static final String ROLES_OF_USER = "Membership user roles";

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
         ps.registerAccessor(MEMBERS_OF_ROLE, "select userName from " + MY_TABLE_NAME + " where roleName = ?");
         ps.registerAccessor(ROLES_OF_USER, "select roleName from " + MY_TABLE_NAME + " where userName = ?");
      } catch (PersistentSessionException pse) {
         throw new RepositoryException(pse.getExceptionObject());
      }
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      if (isTraceEnabled(6)) {
         printTrace("Creating schema for table " + MY_TABLE_NAME);
      }
      try {
         int dbms = getConfiguredDbms();
         if (dbms == 1) {
            ps.executeImmediate("create table " + MY_TABLE_NAME + " (roleName nvarchar(30) not null, userName nvarchar(80) not null)");
         } else if (dbms == 3 || dbms == 5) {
            ps.executeImmediate("create table " + MY_TABLE_NAME + " (roleName varchar(30) not null, userName varchar(80) not null)");
         } else {
            throw new RepositoryException(msg.generateMsg(2139, 6));
         }
         ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(roleName, userName)");
         insertVersion(ps, MY_TABLE_NAME, REPOSITORY_VERSION_NUMBER);
      } catch (InterchangeExceptions ie) {
         throw new RepositoryException(msg.generateMsg(2006, 8, ie.getMessage()));
      }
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
      setEntityName(aUserName);
      dirty = true;
   }

   /** Whether this user is a member of this role. */
   public boolean exists() throws RepositoryException {
      CxVector key = new CxVector(2);
      key.addElement(roleName);
      key.addElement(userName);
      return hasRows(PREDICATE_RETRIEVE, key, "membership of " + userName + " in " + roleName);
   }

   public boolean existsRole(String aRoleName) throws RepositoryException {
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
      PersistentSession ps = getConnection();
      try {
         ps.doService(RETRIEVE);
         Vector memberships = new Vector();
         while (ps.hasMoreElements()) {
            CxVector row = (CxVector) ps.nextElement();
            memberships.addElement(new CwMembership((String) row.elementAt(0), (String) row.elementAt(1)));
         }
         ps.release();
         return memberships;
      } catch (PersistentSessionException pse) {
         ps.release();
         throw retrieveFailure("all memberships", pse);
      }
   }

   /** Inserts this membership. */
   public void write() throws RepositoryException {
      CxVector v = new CxVector(2);
      v.addElement(roleName);
      v.addElement(userName);
      PersistentSession ps = getConnection();
      try {
         if (isTraceEnabled(2)) {
            printTrace("Writing " + getEntityName());
         }
         ps.executeImmediate(writeQuery, v);
         ps.release();
         dirty = false;
      } catch (PersistentSessionException pse) {
         ps.release();
         Vector args = new Vector(4);
         args.addElement(msgPrefix + ": ");
         args.addElement("membership");
         args.addElement(userName + " in " + roleName);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2118, 6, args));
      }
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
         PersistentSession ps = getConnection();
         try {
            ps.executeImmediate("delete from " + MY_TABLE_NAME);
            ps.release();
         } catch (PersistentSessionException pse) {
            ps.release();
            Vector args = new Vector(4);
            args.addElement(msgPrefix + ": ");
            args.addElement("memberships");
            args.addElement("all");
            args.addElement(pse.getMessage());
            throw new RepositoryException(msg.generateMsg(2117, 6, args));
         }
      }
      try {
         CwAdminService adminService = CxContext.getAdminService();
         XmlObjectVector xmlRoles = roles.role;
         for (int i = 0; i < xmlRoles.size(); i++) {
            RoleForMembership role = (RoleForMembership) xmlRoles.getAt(i);
            XmlObjectVector members = role.member;
            for (int j = 0; j < members.size(); j++) {
               adminService.addMemberToRole(role.name.getValue(), members.getAt(j).getValue());
            }
         }
      } catch (Exception ex) {
         throw new RepositoryException(msg.generateMsg(81015, 8, ex.getMessage()));
      }
   }

   /** Adds to each role of the structure its members. */
   public void toXml(RolesForMembership roles) throws ICwServerException {
      try {
         XmlObjectVector xmlRoles = roles.role;
         for (int i = 0; i < xmlRoles.size(); i++) {
            RoleForMembership role = (RoleForMembership) xmlRoles.getAt(i);
            String[] members = retrieveRoleMembers(role.name.getValue());
            for (int j = 0; j < members.length; j++) {
               PrimitiveXmlObject member = new PrimitiveXmlObject();
               member.setValue(members[j]);
               role.member.add(member);
            }
         }
      } catch (Exception ex) {
         throw new ICwServerException(ex.getMessage(), 0, 8, 0);
      }
   }

   private boolean hasRows(String accessor, CxVector key, String what) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         ps.doService(accessor, key);
         boolean found = ps.hasMoreElements();
         ps.release();
         return found;
      } catch (PersistentSessionException pse) {
         ps.release();
         throw retrieveFailure(what, pse);
      }
   }

   /** The first column of the rows that an accessor gives for one key. */
   private String[] names(String accessor, String key, String what) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         CxVector v = new CxVector(1);
         v.addElement(key);
         ps.doService(accessor, v);
         Vector found = new Vector();
         while (ps.hasMoreElements()) {
            found.addElement(((CxVector) ps.nextElement()).elementAt(0));
         }
         ps.release();
         String[] names = new String[found.size()];
         found.copyInto(names);
         return names;
      } catch (PersistentSessionException pse) {
         ps.release();
         throw retrieveFailure(what, pse);
      }
   }

   private void remove(String sql, CxVector params, String field, String name) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         if (isTraceEnabled(4)) {
            printTrace("Deleting " + field + " " + name);
         }
         ps.executeImmediate(sql, params);
         int count = ps.getUpdateCount();
         ps.release();
         if (count <= 0) {
            Vector args = new Vector(3);
            args.addElement(msgPrefix + ": ");
            args.addElement(field);
            args.addElement(name);
            throw new RepositoryException(msg.generateMsg(2136, 6, args));
         }
      } catch (PersistentSessionException pse) {
         ps.release();
         Vector args = new Vector(4);
         args.addElement(msgPrefix + ": ");
         args.addElement(field);
         args.addElement(name);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2117, 6, args));
      }
   }

   private RepositoryException retrieveFailure(String what, PersistentSessionException pse) {
      Vector args = new Vector(3);
      args.addElement("");
      args.addElement(what);
      args.addElement(pse.getMessage());
      return new RepositoryException(msg.generateMsg(2113, 6, args));
   }
}
