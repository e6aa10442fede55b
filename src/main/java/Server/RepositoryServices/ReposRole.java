/*
 * Stores security roles, each a name and a description, in one repository table, and converts them
 * to and from XML role structures. The constructors build the SQL text, createSchema builds the
 * table, index and version entry, and the methods that take no session borrow one from
 * getConnection and release it before returning or throwing. The roleName, description,
 * isNewObject and dirty fields are the shared state: the setters and mapFromVector fill them,
 * write and update turn them into statement parameters, and exists clears isNewObject when the row
 * is found. The three extra queries are run by name, so registerSpecialAccessors must register
 * those names on a session before the description, name-list or full-list lookups run.
 */
package Server.RepositoryServices;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import IdlStubs.ICwServerException;

import Server.SecurityServices.CwAdminService;
import Server.SecurityServices.CwRole;

import com.ibm.btools.entity.RoleMemberShip.RoleForMembership;
import com.ibm.btools.entity.RoleMemberShip.RolesForMembership;
import com.ibm.btools.entity.Security.Role;
import com.ibm.btools.entity.Security.Roles;
import com.ibm.btools.entity.Security.Security;
import com.ibm.btools.orion.XmlObjectVector;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The ReposRole class maps to the repository table that contains role names
 * and descriptions of all roles in the system.
 */

public class ReposRole
    extends RepositoryEntity
{
  public static final String copyrights =
      "Licensed Material - Property of IBM "
      + "IBM(R) ValreDor(R) Servers(R) Version 4.1, "
      + "5724-C10. (C) Copyright IBM Corp. 1997-2002 - All Rights Reserved. "
      + "US Government Users Restricted Rights - Use, duplication or"
      + "disclosure restricted by GSA ADP Schedule "
      + "Contract with IBM Corp.";
  
  /**
   * Names and SQL text of the three extra queries; initSpecialAccessors sets them in every
   * constructor, and registerSpecialAccessors pairs each name with its text.
   */
  private String ROLE_DESCRIPTION_RETRIEVAL;
  private String ROLE_DESCRIPTION_RETRIEVAL_ACCESSOR;
  private String ROLE_ALL_RN_RETRIEVAL;
  private String ROLE_ALL_RN_RETRIEVAL_ACCESSOR;
  private String ROLE_ALL_ROLE_RETRIEVAL;
  private String ROLE_ALL_ROLE_RETRIEVAL_ACCESSOR;

  /** Member variables. */
  private String roleName;

  private String description;
  /**
   * True only for an object built to be stored, by the name-and-description constructor, until
   * write succeeds or exists finds its row; update uses it to choose an insert over an update.
   */
  private boolean isNewObject;

  /** Constants */
  private static final String REPOSITORY_VERSION_NUMBER       = "4.2.1";
  private static final String MY_TABLE_NAME                   = "CxReposRole";
  private static final String MY_IDX_NAME                     = "ReposRoleIndex";
  /**
   * Instance constants used by upgrade, deleteAll, writeFromXml and toXml to recognise or recreate
   * the administrator role.
   */
  private final String ADMIN_ROLE_NAME        = "Administrator";
  private final String ADMIN_ROLE_DESCRIPTION = "Administrator role";

  /**
   *  Constructor
   */

  public ReposRole()
  {
    // The entity name is the generic "Role" rather than a role name, so trace and error messages
    // say "Role" until setRoleName or mapFromVector supplies a real name.
    super();
    setReposObjType(37);
    setEntityName("Role");

    initAccessors();
    initSpecialAccessors();
  }

  /**
   * Constructor.
   * @param  aMsgPrefix Message prefix.
   */

  public ReposRole(final String aMsgPrefix)
  {
    super();
    setReposObjType(37);
    // msgPrefix is put in front of the error messages raised by write, update, delete and
    // mapFromVector.
    msgPrefix = aMsgPrefix;
    setEntityName("Role");

    initAccessors();
    initSpecialAccessors();
  }

  /**
   * This constructor is called when we want to create a persistent
   * object in the repository.
   */

  public ReposRole(final String aRoleName, final String aDescription)
  {
    super();
    setReposObjType(37);
    // Marking the object new, and dirty further down, means a later update() inserts the row
    // through write instead of issuing an UPDATE that would match nothing.
    isNewObject = true;

    setEntityName(aRoleName);
    roleName = aRoleName;
    description = aDescription;

    initAccessors();
    initSpecialAccessors();
    dirty = true;

    if (isTraceEnabled(5))
    {
      printTrace("Role: " + roleName + "," + description +
          " was constructed.");
    }
  }

  /**
   * This constructor is called when fields are retrieved from the repository
   * and what is returned is a vector
   * @param  cxv FieldsVector
   * @throws RepositoryException
   */
  public ReposRole(final CxVector cxv)
      throws RepositoryException
  {
    super();
    setReposObjType(37);

    initAccessors();
    initSpecialAccessors();
    // Fields are read first and the entity name is set from them afterwards; isNewObject stays
    // false, so update on this object issues an UPDATE.
    mapFromVector(cxv);
    setEntityName(roleName);
  }

  /**
   * Initialization of Table,  accessor names and accessor query strings.
   */
  public final void initAccessors()
  {
    // These superclass fields drive write, update, delete and exists; every query targets the one
    // table named by the class constant.
    myTableName = MY_TABLE_NAME;
    RETRIEVE = "Role Retrieve";
    PREDICATE_RETRIEVE = "Role PredRetrieve";
    // Both select-star queries return columns in table order, roleName then description, which is
    // the order mapFromVector reads.
    RETRIEVE_ACCESSOR = "select * from " + myTableName;
    RETRIEVE_ACCESSOR_WITH_PREDICATE = "select * from "+ myTableName + " where roleName = ?";
    // Only the description changes, and the row is found by the current roleName, so after
    // setRoleName an update looks for a row under the new name.
    updateQuery = "update " + myTableName + " set description = ? where roleName = ?";
    // The insert names no columns, so its two parameters must follow table column order;
    // mapToVector supplies roleName then description to match.
    writeQuery = "insert into " + myTableName +  " values (?, ?)";
    deleteQuery = "delete from "  + myTableName + " where roleName = ?";
  }

  /**
   * Initialization of special accessor names and accessor query strings.
   */
  public void initSpecialAccessors()
  {
    ROLE_DESCRIPTION_RETRIEVAL = "Role Description Retrieval";
    ROLE_DESCRIPTION_RETRIEVAL_ACCESSOR =
        "select description from " + MY_TABLE_NAME + " where roleName = ?";
    ROLE_ALL_RN_RETRIEVAL = "Role names retrieval";
    ROLE_ALL_RN_RETRIEVAL_ACCESSOR = "select roleName from " + MY_TABLE_NAME;
    ROLE_ALL_ROLE_RETRIEVAL = "Role fields retrieval";
    ROLE_ALL_ROLE_RETRIEVAL_ACCESSOR = "select roleName, description from " + MY_TABLE_NAME;
  }

  /**
   * Registration of Accessors: accessor names and accessor query strings.
   *
   * @param aPs PersistentSession
   * @throws RepositoryException
   */
  public void registerSpecialAccessors(final PersistentSession aPs)
      throws RepositoryException
  {
    try
    {
      // Each name registered here is the one later passed to doService: the description lookup by
      // retrieveRoleDescription, the name list by retrieveAllRoleNames and the full list by
      // retrieveAsAVector.
      aPs.registerAccessor(ROLE_DESCRIPTION_RETRIEVAL, ROLE_DESCRIPTION_RETRIEVAL_ACCESSOR);
      aPs.registerAccessor(ROLE_ALL_RN_RETRIEVAL, ROLE_ALL_RN_RETRIEVAL_ACCESSOR);
      aPs.registerAccessor(ROLE_ALL_ROLE_RETRIEVAL, ROLE_ALL_ROLE_RETRIEVAL_ACCESSOR);
    }
    catch (PersistentSessionException pse)
    {
      // Session failures are rethrown as RepositoryException carrying the original exception
      // object.
      throw new RepositoryException(pse.getExceptionObject());
    }
  }

  /**
   * Creates schema for a given table name and index name.
   *
   * @param  aPs PersistentSession
   * @throws RepositoryException
   */
  public final void createSchema(final PersistentSession aPs)
      throws RepositoryException
  {
    if (isTraceEnabled(6))
    {
      printTrace("Creating schema for table " + MY_TABLE_NAME);
    }

    try
    {
      // The DDL depends on the configured DBMS code: code 1 uses nvarchar columns and a clustered
      // unique index, code 3 varchar with a plain unique index, code 5 varchar with a clustered
      // unique index that allows reverse scans. In each case the unique index on roleName keeps
      // two roles from sharing a name.
      if (getConfiguredDbms() == 1)
      {
        aPs.executeImmediate("create table " + MY_TABLE_NAME +
            " (roleName nvarchar(30)not null, description nvarchar(2000))");
        aPs.executeImmediate("create unique clustered index " + MY_IDX_NAME + " on " +
            MY_TABLE_NAME +"(roleName)");
      }
      else if (getConfiguredDbms() == 3)
      {
        aPs.executeImmediate("create table " + MY_TABLE_NAME                            +
                           " (roleName varchar(30)not null, description varchar(2000))");
        aPs.executeImmediate("create unique index "    + MY_IDX_NAME                    +
                           " on " + MY_TABLE_NAME + "(roleName)");
      }
      else if (getConfiguredDbms() == 5)
      {
        aPs.executeImmediate("create table " + MY_TABLE_NAME                            +
                                " (roleName varchar(30)not null, description varchar(2000))");
        aPs.executeImmediate("create unique index "    + MY_IDX_NAME                    +
                                    " on " + MY_TABLE_NAME + "(roleName) cluster allow reverse scans");
      }
      else
      {
          // Any other DBMS code throws before a table is created, and no version entry is written.
          throw new RepositoryException(msg.generateMsg(2139, 6));
      }
      // The version row is written only after both the table and the index statements succeed; a
      // failure in either is caught below and no version is recorded.
      insertVersion(
          aPs,
          MY_TABLE_NAME,
          REPOSITORY_VERSION_NUMBER);
    }
    catch (InterchangeExceptions ie)
    {
      throw new RepositoryException(
          msg.generateMsg(2006, 8, ie.getMessage()));
    }
  }

  /**
   * Writes the administrator role if it doesn't exist yet.
   *
   * @throws RepositoryException
   */
  public void upgrade()
      throws RepositoryException
  {
    // This overwrites the object's own name and description, so after upgrade the instance
    // represents the administrator role whatever it held before.
    roleName = ADMIN_ROLE_NAME;
    description = ADMIN_ROLE_DESCRIPTION;

    // Checking first keeps repeated upgrades from inserting a second row, which the unique index
    // on roleName would reject.
    if (!exists())
    {
      write();
    }
  }

  /**
   * Retrieves a role description given role name
   *
   * @param  aRoleName Role name.
   * @throws RepositoryException
   * @return Role description.
   */
  public final String retrieveRoleDescription(final String aRoleName)
      throws RepositoryException
  {
    PersistentSession ps = null;
    CxVector key;

    // This local shadows the description field, so the lookup leaves the object's state alone; it
    // stays null when no row matches.
    String description = null;
    int i = 0;

    if (isTraceEnabled())
    {
      printTrace("Retrieving role descriptionr: " + aRoleName);
    }

    ps = getConnection();
    try
    {
      key = new CxVector(1);
      key.addElement(aRoleName);
      // The one-element key fills the single placeholder of the registered description query.
      ps.doService(ROLE_DESCRIPTION_RETRIEVAL, key);
      if (ps.hasMoreElements())
      {
        CxVector v = (CxVector) ps.nextElement();
        i = 0;
        // Only the first row is read; with the unique index on roleName there is at most one.
        description = (String) v.elementAt(i++);
      }

      ps.release();
      return description;
    }
    catch (PersistentSessionException pse)
    {
      // With no finally block, each exit path releases the session itself before the error is
      // raised.
      ps.release();
      Vector vparams = new Vector(3);
      vparams.addElement("");
      vparams.addElement("role");
      vparams.addElement(pse.getMessage());
      throw new RepositoryException(
          msg.generateMsg(
              2113,
              6,
              vparams));
    }
    catch (Exception ex)
    {
      ps.release();
      Vector vparams = new Vector(3);
      vparams.addElement("");
      vparams.addElement("user");
      if (ex instanceof InterchangeExceptions)
        vparams.addElement(ex.getMessage());
      else
        vparams.addElement(ex.toString());
      throw new RepositoryException(
          msg.generateMsg(
              2113,
              6,
              vparams));
    }
  }

  /**
   * Retrieves all fields from table
   *
   * @return A enumeration of role objects.
   * @throws RepositoryException
   */
  public final Enumeration retrieve()
      throws RepositoryException
  {
    return retrieveAsAVector().elements();
  }

  /**
   * Retrieves all fields from table-helper.
   *
   * @return A vector of role objects.
   * @throws RepositoryException
   */
  public final Vector retrieveAsAVector()
      throws RepositoryException
  {
    PersistentSession ps = null;

    if (isTraceEnabled())
    {
      printTrace("Retrieving all roles... ");
    }

    ps = getConnection();
    try
    {
      // Each row becomes a CwRole, and the roleName and description fields are overwritten on
      // every row, so after the call this object holds the last row read, or its earlier values if
      // the table is empty.
      ps.doService(ROLE_ALL_ROLE_RETRIEVAL);
      Vector rtnVector = new Vector();
      while (ps.hasMoreElements())
      {
        int i = 0;
        CxVector v = (CxVector) ps.nextElement();
        roleName = (String) v.elementAt(i++);
        description = (String) v.elementAt(i++);
        rtnVector.addElement(new CwRole(roleName, description));
      }

      // Released only after the whole cursor is read; the catch blocks release it on failure.
      ps.release();
      return rtnVector;
    }
    catch (PersistentSessionException pse)
    {
      ps.release();
      Vector vparams = new Vector(3);
      vparams.addElement("");
      vparams.addElement("all role");
      vparams.addElement(pse.getMessage());
      throw new RepositoryException(
          msg.generateMsg(
              2113,
              6,
              vparams));
    }
    catch (Exception ex)
    {
      ps.release();
      Vector vparams = new Vector(3);
      vparams.addElement("");
      vparams.addElement("all role");
      if (ex instanceof InterchangeExceptions)
        vparams.addElement(ex.getMessage());
      else
        vparams.addElement(ex.toString());
      throw new RepositoryException(
          msg.generateMsg(
              2113,
              6,
              vparams));
    }
  }

  /**
   * Retrieves list of all role names from ReposRole table.
   *
   * @return array of role names.
   * @throws RepositoryException
   */
  public final String[] retrieveAllRoleNames()
      throws RepositoryException
  {
    PersistentSession ps = null;

    if (isTraceEnabled())
    {
      printTrace("Retrieving all roleNames... ");
    }

    ps = getConnection();
    try
    {
      ps.doService(ROLE_ALL_RN_RETRIEVAL);
      Vector rtnVector = new Vector();
      while (ps.hasMoreElements())
      {
        // Column zero is the only column the name query selects.
        String oneName = (String) ((CxVector) ps.nextElement()).elementAt(0);
        if (isTraceEnabled())
            printTrace("Role name added to list: " + oneName);
        rtnVector.addElement(oneName);
      }

      ps.release();
      int noOfRoles = rtnVector.size();
      String[] roleList;
      // An empty table yields a zero-length array, never null; for three rows the names are copied
      // into a three-element array in the order the cursor returned them.
      if (noOfRoles > 0)
      {
        roleList = new String[noOfRoles];
        rtnVector.copyInto(roleList);
      }
      else
      {
        return new String[0];
      }
      if (isTraceEnabled())
          printTrace("leaving getAllRoleNames");
      return roleList;
    }
    catch (PersistentSessionException pse)
    {
      if (isTraceEnabled())
          printTrace("Exception: " + pse.toString());
      ps.release();
      Vector vparams = new Vector(3);
      vparams.addElement("");
      vparams.addElement("all roleNames");
      vparams.addElement(pse.getMessage());
      throw new RepositoryException(
          msg.generateMsg(
              2113,
              6,
              vparams));
    }
    catch (Exception ex)
    {
      if (isTraceEnabled())
          printTrace("Exception: " + ex.toString());
      ps.release();
      Vector vparams = new Vector(3);
      vparams.addElement("");
      vparams.addElement("all roleNames");
      if (ex instanceof InterchangeExceptions)
        vparams.addElement(ex.getMessage());
      else
        vparams.addElement(ex.toString());
      throw new RepositoryException(
          msg.generateMsg(
              2113,
              6,
              vparams));
    }
  }

  /**
   * returns True if the role exists, false otherwise.
   *
   * @return True if the role exists, false otherwise.
   * @param aPs PersistentSession
   * @throws RepositoryException
   */
  public final boolean exists(final PersistentSession aPs)
      throws RepositoryException
  {
    // Uses the caller's session and does not release it; the no-argument exists owns the release.
    CxVector vec;

    boolean rtnValue = false;

    try
    {
      vec = new CxVector(1);
      vec.addElement(roleName);
      // The predicate query looks up the current roleName; any returned row means the role exists.
      aPs.doService(PREDICATE_RETRIEVE, vec);
      if (aPs.hasMoreElements())
      {
        // Finding the row marks the object as stored, so a later update issues an UPDATE; a miss
        // leaves isNewObject as it was.
        isNewObject = false;
        rtnValue = true;
      }
    }
    catch (Exception ex)
    {
      // Any failure, including a session error, is reported as a repository exception naming the
      // role.
      Vector vparams = new Vector(3);
      vparams.addElement("");
      vparams.addElement("existence of role " + roleName);
      if (ex instanceof InterchangeExceptions)
        vparams.addElement(ex.getMessage());
      else
        vparams.addElement(ex.toString());
      throw new RepositoryException(
          msg.generateMsg(
              2113,
              6,
              vparams));
    }
    return rtnValue;
  }

  /**
   * returns True if the role exists, false otherwise.
   *
   * @return True if the role exists, false otherwise.
   * @throws RepositoryException
   */
  public final boolean exists()
      throws RepositoryException
  {
    boolean   rtnValue = false;

    if (isTraceEnabled())
    {
      printTrace("Checking existence of role... " + roleName);
    }

    PersistentSession ps = null;
    ps = getConnection();
    try
    {
      // The finally releases the session whether the lookup returns or throws.
      rtnValue = exists(ps);
    }
    finally
    {
      ps.release();
    }
    return rtnValue;
  }

  /**
   * Inserts a role object in the table.
   *
   * @throws RepositoryException
   */
  public final void write()
      throws RepositoryException
  {
    PersistentSession ps = null;

    ps = getConnection();
    try
    {
      // write(ps) handles its own transaction; this wrapper only owns the session.
      write(ps);
    }
    finally
    {
      ps.release();
    }
  }

  /**
   * Inserts a role in the table-helper.
   *
   * @throws RepositoryException
   */
  protected final void write(PersistentSession ps)
      throws RepositoryException
  {
    boolean ownsTransaction = false;

    try
    {
      if (isTraceEnabled(2))
      {
        printTrace("Writing " + getEntityName());
      }

      // If the caller already has a transaction open, the insert joins it and the caller decides
      // commit or rollback; otherwise this method begins, commits and on failure rolls back its
      // own.
      if (!ps.inTransaction())
      {
        ps.beginWork();
        ownsTransaction = true;
      }

      // A duplicate role name fails here because of the unique index, and the failure becomes a
      // repository exception below.
      ps.executeImmediate(writeQuery, mapToVector());

      if (ownsTransaction)
      {
        ps.commit();
      }

      // Reached only after the insert, and the commit when owned, succeed, so a failed write
      // leaves the object still new.
      isNewObject = false;
    }
    catch (InterchangeExceptions ie)
    {
      try
      {
        // The inTransaction check avoids a rollback when the session has already left the
        // transaction.
        if (ownsTransaction && ps.inTransaction())
        {
          ps.rollback();
        }

        Vector vparams = new Vector(4);
        vparams.addElement(msgPrefix + ": ");
        vparams.addElement("role");
        vparams.addElement(getEntityName());
        vparams.addElement(ie.getMessage());

        throw new RepositoryException(msg.generateMsg(2118, 6, vparams));
      }
      catch (PersistentSessionException pse)
      {
        // If the rollback itself fails, its message replaces the insert error in the reported
        // exception.
        printTrace("exception: " + pse.getMessage());
        Vector vparams = new Vector(4);
        vparams.addElement(msgPrefix + ": ");
        vparams.addElement("role");
        vparams.addElement(getEntityName());
        vparams.addElement(pse.getMessage());

        throw new RepositoryException(msg.generateMsg(2118, 6, vparams));
      }
    }
  }

  /**
   * Updates a role object in the table.
   *
   * @throws RepositoryException
   */
  public final void update()
      throws RepositoryException
  {
    PersistentSession ps = null;

    ps = getConnection();
    try
    {
      update(ps);
    }
    finally
    {
      ps.release();
    }
  }

  /**
   * Updates a role in the table-helper.
   *
   * @throws RepositoryException
   */
  public final void update(PersistentSession ps)
      throws RepositoryException
  {
    boolean ownsTransaction = false;

    // A new object is inserted instead, and an object with no changes marked dirty costs no
    // database access.
    if (isNewObject)
    {
      write(ps);
      return;
    }
    else if (!dirty)
      return;

    if (isTraceEnabled(3))
    {
      printTrace("Updating " + getEntityName());
    }

    // Parameter order follows updateQuery: description for the SET, then roleName for the WHERE.
    Vector vcx = new Vector(2);
    Vector vparams = null;
    vcx.addElement(description);
    vcx.addElement(roleName);

    try
    {
      if (!ps.inTransaction())
      {
        ps.beginWork();
        ownsTransaction = true;
      }

      ps.executeImmediate(updateQuery, vcx);
      // A count of zero means no row has this roleName, so an owned transaction is rolled back and
      // an error thrown instead of succeeding silently; updating a role that was deleted elsewhere
      // ends here.
      if (ps.getUpdateCount() <= 0)
      {
        try
        {
          vparams = new Vector(4);
          if (ownsTransaction)
          {
            ps.rollback();
          }

          vparams.addElement(msgPrefix + ": ");
          vparams.addElement("role");
          vparams.addElement(getEntityName());

          throw new RepositoryException(msg.generateMsg(2114, 6, vparams));
        }
        catch (PersistentSessionException pse)
        {
          vparams = new Vector(1);
          vparams.addElement(pse.getMessage());
          throw new RepositoryException(msg.generateMsg(2003, 8, vparams));
        }
      }

      if (ownsTransaction)
      {
        ps.commit();
      }
    }
    catch (RepositoryException re)
    {
      // The not-found exception thrown above also lands here; the rollback is retried only if the
      // session is still in a transaction, then the original exception is rethrown.
      try
      {
        if (ownsTransaction && ps.inTransaction())
        {
          ps.rollback();
        }
        throw re;
      }
      catch (PersistentSessionException pse2)
      {
        throw new RepositoryException(msg.generateMsg(2116, 6, vparams));
      }
    }
    catch (InterchangeExceptions ie)
    {
      try
      {
        // Database errors from begin, the statement or commit roll back an owned transaction and
        // are reported with the role name.
        if (ownsTransaction && ps.inTransaction())
        {
          ps.rollback();
        }

        vparams = new Vector(4);
        vparams.addElement(msgPrefix + ": ");
        vparams.addElement("role");
        vparams.addElement(getEntityName());
        vparams.addElement(ie.getMessage());

        throw new RepositoryException(msg.generateMsg(2116, 6, vparams));
      }
      catch (PersistentSessionException pse2)
      {
        throw new RepositoryException(msg.generateMsg(2116, 6, vparams));
      }
    }
  }

  /**
   * Deletes role from the table.
   *
   * @throws RepositoryException
   */
  public final void delete()
      throws RepositoryException
  {
    PersistentSession ps = null;

    ps = getConnection();
    try
    {
      delete(ps);
    }
    finally
    {
      ps.release();
    }
  }

  /**
   * Deletes role from the table-helper.
   *
   * @throws RepositoryException
   */
  protected final void delete(PersistentSession ps)
      throws RepositoryException
  {
    // roleName fills the single placeholder of deleteQuery.
    Vector vcx = new Vector(1);
    vcx.addElement(roleName);

    try
    {
      if (isTraceEnabled(4))
      {
        printTrace("Deleting " + getEntityName());
      }

      // Unlike write and update, this method opens no transaction of its own, so the delete runs
      // in whatever transaction state the session is in.
      ps.executeImmediate(deleteQuery, vcx);
      // Deleting a role that is not in the table affects no rows and is reported as an error
      // rather than ignored.
      if (ps.getUpdateCount() <= 0)
      {
        Vector vparams = new Vector(3);
        vparams.addElement(msgPrefix + ": ");
        vparams.addElement("roleName");
        vparams.addElement(getEntityName());
        throw new RepositoryException(msg.generateMsg(2136, 6, vparams));
      }
    }
    catch (InterchangeExceptions ie)
    {
      Vector vparams = new Vector(4);
      vparams.addElement(msgPrefix + ": ");
      vparams.addElement("roleName");
      vparams.addElement(getEntityName());
      vparams.addElement(ie.getMessage());
      throw new RepositoryException(msg.generateMsg(2117, 6, vparams));
    }
  }

  /**
   * Deletes all roles from the table and recreates the administrator role.
   *
   * @throws RepositoryException
   */
  public final void deleteAll(final PersistentSession aPs)
      throws RepositoryException
  {
    try
    {
      if (isTraceEnabled(4))
      {
        printTrace("Deleting all roles.");
      }
      // Runs on the caller's session; the caller owns the session and any transaction around it.
      aPs.executeImmediate("delete from " + MY_TABLE_NAME );
    }
    catch (InterchangeExceptions ie)
    {
      throw new RepositoryException(
          msg.generateMsg(2117, 6, "roles", ie.getMessage()));
    }

    // Once the table is emptied, the administrator role is recreated through the admin service
    // rather than by a direct insert; a failure there is logged and rethrown.
    CwAdminService as = CxContext.getAdminService();

    try
    {
      as.createRole(ADMIN_ROLE_NAME, ADMIN_ROLE_DESCRIPTION);
    }
    catch (CwSecurityException cwSE)
    {
      CxContext.log.logMsg(cwSE.getMessage());
      throw new RepositoryException(
          msg.generateMsg(2117, 6, "roles", cwSE.getMessage()));
    }
  }

  /**
   * Maps from the vector fields that came from the ResultSet delievered on
   * retrieve, to our own fields.
   *
   * @param  cxv A FieldsVector.
   * @throws RepositoryException
   */
  public final void mapFromVector(CxVector cxv)
      throws RepositoryException
  {
    Vector vparams = null;
    int i = 0;

    try
    {
      // Column order is roleName then description, as createSchema defines the table; a vector
      // shorter than two elements ends in the error below.
      this.roleName = (String) cxv.elementAt(i++);
      setEntityName(roleName);
      this.description = (String) cxv.elementAt(i++);
    }
    catch (ArrayIndexOutOfBoundsException ai)
    {
      vparams = new Vector(2);
      vparams.addElement(msgPrefix + ": ");
      // If even the name was missing, the entity name may still be null, so the class name is used
      // in the message.
      if (getEntityName() != null)
      {
        vparams.addElement(getEntityName());
      }
      else
      {
        vparams.addElement("ReposRole");
      }
      throw new RepositoryException(msg.generateMsg(2002, 8, vparams));
    }
  }

  /**
   * Maps from our fields to the fields that we use for writing and updating
   * the repository. The fields array return will be used with the prepared
   * statements write and update.
   *
   * @return fields vector
   * @throws RepositoryException repository exception
   */
  public final CxVector mapToVector()
      throws RepositoryException
  {
    // The order must match the insert's two placeholders: roleName, then description.
    CxVector v = new CxVector(2);

    v.addElement(roleName);
    v.addElement(description);

    return v;
  }

  /**
   * Returns the role name.
   *
   * @return role name.
   */
  public final String getRoleName()
  {
    return roleName;
  }

  /**
   * Returns the role description.
   *
   * @return role description.
   */
  public final String getDescription()
  {
    return description;
  }

  /**
   * Sets the role name.
   *
   * @param aRoleName new role name.
   */
  public void setRoleName(final String aRoleName)
  {
    // Renaming also changes the entity name used in messages and marks the object dirty; the
    // stored row keeps its old name, because updateQuery keys on the current name.
    roleName = aRoleName;
    setEntityName(roleName);
    dirty = true;
  }

  /**
   * Sets the role description.
   *
   * @param  aDescription role description.
   */
  public void setDescription(final String aDescription)
  {
    description = aDescription;
    dirty = true;
  }

  /**
   * Returns true if the object was just created.
   *
   * @return true or false.
   */
  public final boolean getIsNewObject()
  {
    return isNewObject;
  }

  /**
   * Overrides the new-or-stored choice that update makes; setting it true makes the next update
   * insert.
   */
  public final void setIsNewObject(final boolean isNew)
  {
    isNewObject = isNew;
  }

  /**
   * Given a Security XML structure, creates its roles through the admin
   * service, skipping the administrator role. A boolean flag indicates
   * whether a delete all should be performed prior to the inserts.
   *
   * @param security XML security object
   * @param deleteFirst boolean
   * @throws RepositoryException
   */
  public void writeFromXml(Security security, boolean deleteFirst)
      throws RepositoryException
  {
    CwAdminService adminService = CxContext.getAdminService();
    boolean isAdminRole;

    // The delete uses its own session before the loop, so deleteAll has already recreated the
    // administrator role before the XML roles are added.
    if (deleteFirst)
    {
      PersistentSession ps = getConnection();
      deleteAll(ps);
      ps.release();
    }

    try
    {
      String roleName = "";
      String roleDescription = "";
      XmlObjectVector xmlv = security.roles.role;
      int i, n = xmlv.size();
      Role role;
      for (i = 0; i < n; i++)
      {
        isAdminRole = false;
        role = (Role)xmlv.getAt(i);
        roleName = role.name.getValue();
        roleDescription = role.description.getValue();
        // Only an entry matching both the administrator name and description is skipped; a role
        // named Administrator with another description is passed to createRole.
        if (roleName.equals(ADMIN_ROLE_NAME) &&
            roleDescription.equals(ADMIN_ROLE_DESCRIPTION))
          isAdminRole = true;
        // Roles are created one at a time through the admin service; the first failure stops the
        // loop and is rethrown as a repository exception, so later entries are not processed.
        if (!isAdminRole)
          adminService.createRole(roleName, roleDescription);
      }
    }
    catch (Exception ex)
    {
      throw new RepositoryException(
          msg.generateMsg(
              81015,
              8,
              ex.getMessage()));
    }
  } // writeFromXml

  /**
   * Creates the roles of a membership XML structure through the admin
   * service, skipping any role named like the administrator role.
   *
   * @param roles XML membership roles
   * @param deleteFirst whether all roles are deleted first
   * @throws RepositoryException
   */
  public void writeFromXml(RolesForMembership roles, boolean deleteFirst)
      throws RepositoryException
  {
    CwAdminService adminService = CxContext.getAdminService();
    boolean isAdminRole;

    if (deleteFirst)
    {
      PersistentSession ps = getConnection();
      deleteAll( ps );
      ps.release();
    }

    try
    {
      String roleName = "";
      String roleDescription = "";
      XmlObjectVector xmlv = roles.role;
      int i, n = xmlv.size();
      RoleForMembership role;
      for (i = 0; i < n; i++)
      {
        isAdminRole = false;
        role = (RoleForMembership)xmlv.getAt(i);
        roleName = role.name.getValue();
        roleDescription = role.description.getValue();
        // Here the name alone decides: any entry named Administrator is skipped, whatever its
        // description.
        if (roleName.equals(ADMIN_ROLE_NAME))
          isAdminRole = true;
        if (!isAdminRole)
          adminService.createRole(roleName, roleDescription);
      }
    }
    catch (Exception ex)
    {
      throw new RepositoryException(
          msg.generateMsg(
              81015,
              8,
              ex.getMessage()));
    }
  }

  /**
   * Returns all roles except the administrator role as XML.
   *
   * @throws IdlStubs.ICwServerException
   */
  public void toXml(Security security)
      throws ICwServerException
  {
    boolean goodRole;
    try
    {
      // Reads every row through retrieveAsAVector, which also overwrites this object's name and
      // description fields.
      Vector roles = retrieveAsAVector();
      Roles xmlRoles = new Roles();
      CwRole role;
      Role xmlRole;
      int i = 0, n = roles.size();
      for (i = 0; i < n; i++)
      {
        goodRole = true;
        role = (CwRole)roles.elementAt(i);
        xmlRole = new Role();
        // Matches the first writeFromXml: only the exact administrator name and description pair
        // is left out, so export and import skip the same entry.
        if (role.getRoleName().equals(ADMIN_ROLE_NAME) &&
            role.getRoleDescription().equals(ADMIN_ROLE_DESCRIPTION))
          goodRole = false;
        if (goodRole)
        {
          xmlRole.name.setValue(role.getRoleName());
          xmlRole.description.setValue(role.getRoleDescription());
          xmlRoles.role.add(xmlRole);
        }
      }
      // The role list in the XML is replaced, not appended to.
      security.roles = xmlRoles;
    }
    catch (Exception ex)
    {
      // Any failure, from the repository or the XML objects, is wrapped in a server exception
      // carrying only its message.
      throw new ICwServerException(ex.getMessage(),
                                   0,
                                   8,
                                   0);
    }
  }

  /**
   * Adds the names and descriptions of all roles in the repository
   * to the given membership XML structure.
   *
   * @throws IdlStubs.ICwServerException
   */
  public void toXml(final RolesForMembership aRoles)
      throws ICwServerException
  {
    try
    {
      // Unlike the Security export, every role, including the administrator, is appended to
      // whatever aRoles already holds.
      Vector roles = retrieveAsAVector();
      RoleForMembership xmlRole;
      CwRole role;
      int i, n = roles.size();
      for (i = 0; i < n; i++)
      {
        role = (CwRole)roles.elementAt(i);
        xmlRole = new RoleForMembership();
        xmlRole.name.setValue(role.getRoleName());
        xmlRole.description.setValue(role.getRoleDescription());
        aRoles.role.add(xmlRole);
      }
    }
    catch (Exception ex)
    {
      throw new ICwServerException(ex.getMessage(),
                                   0,
                                   8,
                                   0);
    }
  }

} // ReposRole
