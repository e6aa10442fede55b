/*
 * Stores access-control entries as rows of objName, objType, actionID and roleName in the
 * CxReposACL table, and uses the instance fields as the current row for the single-row operations
 * exists, write and delete. The constructors and the two init methods only fill query strings. The
 * named special queries must be registered on a session through registerSpecialAccessors before
 * the query methods can run them with doService. Each query method takes its own connection, binds
 * its parameters, collects the first column or whole rows, and releases the connection on every
 * exit. createSchema builds the table and its unique index, records the version and seeds default
 * Administrator rows for the server. writeFromXml and toXml import and export grants, and neither
 * one passes the Administrator role through.
 */
package Server.RepositoryServices;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import IdlStubs.ICwServerException;

import Server.SecurityServices.CwAdminService;
import Server.SecurityServices.CwConstants;
import Server.SecurityServices.CwReposACL.Components;
import Server.SecurityServices.CwReposACL.Operation;
import Server.SecurityServices.CwSecuredComponents;

import com.ibm.btools.entity.Security.Security;
import com.ibm.btools.orion.PrimitiveXmlObject;
import com.ibm.btools.orion.XmlObjectVector;

import java.util.Enumeration;
import java.util.Vector;

/* Function:    Implements the repository access control class

********************************************************************************************
*/

public class ReposACL extends RepositoryEntity {

	
/* Static variables. */

  public static final String copyrights = "Licensed Material - Property of Example Corp. Example(R) Integration(R) Servers(R) Version 4.1, "
                                            +"5724-C10. (C) Copyright Example Corp. 1997-2002 - All Rights Reserved. "
                                            +"US Government Users Restricted Rights - Use, duplication ordisclosure "
                                            +"restricted by GSA ADP Schedule Contract with Example Corp.";   
                              
 
// Acessor names. 
  private String ACL_DELETE_ROLE;
  /**
   * Each name field is paired with an _ACCESSOR field that holds its SQL. registerSpecialAccessors
   * binds the name to the SQL on a session, and later doService calls refer only to the name, so
   * both halves of a pair must stay in step.
   */
  private String ACL_DELETE_ROLE_ACCESSOR;
  private String ACL_ROLES_AND_ACTIONS;
  private String ACL_ROLES_AND_ACTIONS_ACCESSOR;
  private String ACL_ROLES_RETRIEVAL;
  private String ACL_ROLES_RETRIEVAL_ACCESSOR;
  
  private String ACL_COMPONENTS_NAME_RETRIEVAL;
  private String ACL_COMPONENTS_NAME_RETRIEVAL_ACCESSOR;

  private String ACL_DISTINCT_COMPONENTS_NAME_RETRIEVAL;
  private String ACL_DISTINCT_COMPONENTS_NAME_RETRIEVAL_ACCESSOR;
  
  private String ACL_EXIST;
  private String ACL_EXIST_ACCESSOR;
  private String ACL_ROLE_EXIST;
  private String ACL_ROLE_EXIST_ACCESSOR;  
  private String ACL_DELETE_OBJ;
  private String ACL_DELETE_OBJ_ACCESSOR;
  private String ACL_OBJ_EXIST;
  private String ACL_OBJ_EXIST_ACCESSOR;
  private String ACL_RETRIEVE_OBJ;
  private String ACL_RETRIEVE_OBJ_ACCESSOR;
  
// Member variables.
  private String objName;
  /**
   * Together with objName, these fields are the one row this instance stands for. write, delete
   * and exists bind them in the order objName, objType, actionID, roleName, which is also the
   * column order of the table.
   */
  private int  objType;
  private int  actionID;
  private String roleName;


// Other variables.
  
  private boolean isNewObject; 
  
	// Entity version and tablename.
  private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
  /**
   * Every query string built in initAccessors and initSpecialAccessors uses this table name, as do
   * the DDL in createSchema and the statement in deleteAll. Changing it here changes all of them.
   */
  private static final String MY_TABLE_NAME = "CxReposACL";
  /**
   * Used only by createSchema, which builds a unique index over all four columns. As a result, the
   * same four values can never be stored twice.
   */
  private static final String MY_IDX_NAME = "ReposACLIndex";

  /**
   * Matched case-sensitively with equals in writeFromXml and toXml.
   */
  private final String ADMIN_ROLE_NAME = "Administrator"; 
  
/* Constructor. **************************************************************************
*/

  public ReposACL() {
    super();
    setReposObjType(36);
    setEntityName("ACL");
    
		// Both init methods only assign strings to fields and do not touch the database. The
		// special queries become usable on a session only through registerSpecialAccessors.
		initAccessors();
    initSpecialAccessors();
  }
  
// Constructor. 

  public ReposACL( String a_msgPrefix ) {
    super();
    setReposObjType(36);
    // msgPrefix begins the argument lists of the errors built in write, delete, deleteRole,
    // deleteObject and mapFromVector.
    msgPrefix = a_msgPrefix;
    setEntityName("ACL");
    
		initAccessors();
    initSpecialAccessors();
  }

// Constructor. 
  public ReposACL( String a_objName, int a_objType, int a_actionID, 
                   String a_roleName){
    super();
    setReposObjType(36);
    // Only this constructor marks the instance as new. It also sets the entity name to the object
    // name, whereas the two constructors above set it to "ACL".
    isNewObject = true;
    setEntityName(a_objName); 
    objType = a_objType;
    actionID = a_actionID;
    roleName = a_roleName;
    objName  = a_objName ;
    
		initAccessors();
    initSpecialAccessors();
    
    if (isTraceEnabled(5))
      printTrace("ACL: "+objName+", "+objType+", "+actionID+", "+roleName+" was constructed.");
  }


// Constructor
  public ReposACL(CxVector a_vector) throws RepositoryException {
    super();
    setReposObjType(36);
		initAccessors();
    initSpecialAccessors();
    // mapFromVector expects objName, an Integer objType, an Integer actionID and roleName, in that
    // order. It already sets the entity name, so the next line sets the same value again.
    mapFromVector( a_vector );
    setEntityName(objName);
    
    
  }

  
/* Function:  initAccessors ****************************************************************
   Returns:   void
   Descript:  Initialize static variables for accessor names.
*/  

  public final void initAccessors() {

    // myTableName is inherited and receives the same table name used in every query below.
    myTableName = MY_TABLE_NAME;

    // Accessor names.
    RETRIEVE                    = "ACL Retrieve";
    PREDICATE_RETRIEVE          = "ACL PredRetrieve";
    
    // "select *" returns columns in table order. retrieveAsAVector reads them by position (0 name,
    // 1 type, 2 action, 3 role), so the DDL column order and that reading code must agree.
    RETRIEVE_ACCESSOR           = "select * from "+MY_TABLE_NAME;
    
    // The predicate covers only three of the four key columns. It can therefore return one row per
    // role for the same object, type and action.
    RETRIEVE_ACCESSOR_WITH_PREDICATE =
      "select * from "+MY_TABLE_NAME+" where "+
             "objName = ? and objType=? and actionID = ? ";
    
    // The new roleName is bound first, followed by the four old key values, including the old
    // roleName.
    updateQuery                      =
			"update "+MY_TABLE_NAME+" set "+
			       "roleName = ?  where objName = ? and objType=? and actionID =? " +
			       "and roleName=? ";  
 
    // The four positional values rely on the table's column order. mapToVector supplies them in
    // that order.
    writeQuery                  = "insert into "+MY_TABLE_NAME + " values (?, ?, ?, ? )";

    // All four key columns are required, and they form the unique index, so this statement removes
    // at most one row.
    deleteQuery                 = "delete from "+MY_TABLE_NAME+" where " +
      "objName = ? and objType=? and actionID =? and roleName = ? ";
    
    
  }

  public void initSpecialAccessors() {
    
    ACL_ROLES_RETRIEVAL = "ACL Roles Retrieval";
    // Binds objName, objType and actionID in that order. QueryAccessRoles passes them in this
    // order, even though its own parameters begin with the type.
    ACL_ROLES_RETRIEVAL_ACCESSOR = "select roleName from " + MY_TABLE_NAME + 
                             " where objName = ? and objType=? and actionID = ?";

    ACL_COMPONENTS_NAME_RETRIEVAL = "ACL Components Name Retrieval";
    // The filter is by role instead of by object. With the role, type and action fixed, the unique
    // index keeps the returned names distinct.
    ACL_COMPONENTS_NAME_RETRIEVAL_ACCESSOR = "select objName from " + MY_TABLE_NAME + 
                             " where roleName = ? and objType=? and actionID = ?";

    ACL_DISTINCT_COMPONENTS_NAME_RETRIEVAL = "ACL Distinct Components Name Retrieval";
    // distinct merges the rows that differ only by role. For example, component A granted to two
    // roles is returned once.
    ACL_DISTINCT_COMPONENTS_NAME_RETRIEVAL_ACCESSOR =
			"select distinct objName from " + MY_TABLE_NAME + 
			" where objType=? and actionID = ?";
    
    ACL_DELETE_ROLE = "ACL role deletion";
    // Removes every row of the role across all objects, types and actions.
    ACL_DELETE_ROLE_ACCESSOR = "delete from " + MY_TABLE_NAME + 
                              " where roleName = ?";
    ACL_ROLE_EXIST = "ACL role exist";
    ACL_ROLE_EXIST_ACCESSOR = "select * from "+MY_TABLE_NAME+ " where roleName = ? ";       
    ACL_ROLES_AND_ACTIONS = "ACL roles and actions Retrieval";
    ACL_ROLES_AND_ACTIONS_ACCESSOR = "select roleName, actionID from " + MY_TABLE_NAME + 
                              " where objName =? and objType =?";
    
    ACL_EXIST = "Check for ACL";
    ACL_EXIST_ACCESSOR = "select * from "+MY_TABLE_NAME + 
                   " where objName = ? and objType = ? and actionID = ? and roleName= ? ";
    
    ACL_OBJ_EXIST = "Check for object ACL";
    // Matches any action and role for the object. A single row is enough for existsObject to
    // report true.
    ACL_OBJ_EXIST_ACCESSOR = "select * from "+MY_TABLE_NAME+ " where objName = ? and objType = ? ";
    
    ACL_DELETE_OBJ = "ACL object deletion";
    ACL_DELETE_OBJ_ACCESSOR = "delete from " + MY_TABLE_NAME + " where objName = ? and objType = ? ";
    
    ACL_RETRIEVE_OBJ = "ACL retrieve objects";
    // Not distinct: a name appears once for each matching action and role row.
    ACL_RETRIEVE_OBJ_ACCESSOR = 
			"select objName from " + MY_TABLE_NAME + " where objType = ? ";    
    
  }
  


/* Function:  registerSpecialAccessors *****************************************************
   Returns:   void
   Descript:  Register special accessors.
              
*/ 

  public void registerSpecialAccessors(PersistentSession a_session) 
			throws RepositoryException {

    // Registration stops at the first failure, and the names after it stay unregistered. A
    // PersistentSessionException is rethrown as a RepositoryException that carries the same
    // exception object.
    try {
    	
      a_session.registerAccessor(ACL_ROLES_RETRIEVAL,
                                 ACL_ROLES_RETRIEVAL_ACCESSOR); 
      a_session.registerAccessor(ACL_COMPONENTS_NAME_RETRIEVAL,
                                 ACL_COMPONENTS_NAME_RETRIEVAL_ACCESSOR); 
      a_session.registerAccessor(ACL_DISTINCT_COMPONENTS_NAME_RETRIEVAL,
                                 ACL_DISTINCT_COMPONENTS_NAME_RETRIEVAL_ACCESSOR); 
      a_session.registerAccessor(ACL_DELETE_ROLE,ACL_DELETE_ROLE_ACCESSOR);
      a_session.registerAccessor(ACL_ROLES_AND_ACTIONS,ACL_ROLES_AND_ACTIONS_ACCESSOR);
      a_session.registerAccessor(ACL_EXIST, ACL_EXIST_ACCESSOR);       
      a_session.registerAccessor(ACL_ROLE_EXIST, ACL_ROLE_EXIST_ACCESSOR);      
      a_session.registerAccessor(ACL_OBJ_EXIST, ACL_OBJ_EXIST_ACCESSOR); 
      a_session.registerAccessor(ACL_DELETE_OBJ, ACL_DELETE_OBJ_ACCESSOR);  
      a_session.registerAccessor(ACL_RETRIEVE_OBJ, ACL_RETRIEVE_OBJ_ACCESSOR);

    }
    catch(PersistentSessionException pse) {
      
      throw new RepositoryException(pse.getExceptionObject());
    }
     
    
  }
  

/* Function:  createSchema *****************************************************************
   Returns:   void
   Descript:  Creates the entity table.
*/  

  public final void createSchema(PersistentSession a_session) 
    throws RepositoryException {

    if ( isTraceEnabled(6) ) {
    	
      printTrace("Creating schema for table " + MY_TABLE_NAME);
    }
    
    try {

      // Each supported DBMS code gets its own DDL. The three branches differ in type names and
      // index options, but all of them define the same four not-null columns and the same unique
      // index over them.
      if (getConfiguredDbms() == 1) {
    	
				a_session.executeImmediate(
					"create table "+MY_TABLE_NAME+ " (objName nvarchar(80)"+
					              " not null, objType int not null, actionID int not null, roleName "+
					              "nvarchar(30) not null)");
				a_session.executeImmediate(
					"create unique clustered index "+MY_IDX_NAME+" on "+MY_TABLE_NAME+"(objName, objType, actionID, roleName)");

      }

      else if (getConfiguredDbms() == 5 ) {
    	
				a_session.executeImmediate(
					"create table "+MY_TABLE_NAME+ " (objName varchar(80)"+
                			" not null, objType integer not null, actionID integer not null, roleName "
								+ "varchar(30) not null)");
				a_session.executeImmediate(
					"create unique index "+MY_IDX_NAME+" on "+MY_TABLE_NAME+"(objName, objType, actionID, roleName) cluster allow reverse scans");

      }
      
      else if (getConfiguredDbms() == 3 ) {
    	
				a_session.executeImmediate(
					"create table "+MY_TABLE_NAME+ " (objName varchar(80)"+
                			" not null, objType int not null, actionID int not null, roleName "
								+ "varchar(30) not null)");
				a_session.executeImmediate(
					"create unique index "+MY_IDX_NAME+" on "+MY_TABLE_NAME+"(objName, objType, actionID, roleName)");

      }
      else {
    		
				// Any other DBMS code fails here, before any table is created or any version row
				// is written.
				throw new RepositoryException(
					msg.generateMsg(2139, 6));
      }
      
      // The version is recorded only after the table and index exist. The default rows come last,
      // and they are written through connections taken by exists() and write(), not through
      // a_session.
      insertVersion(a_session,MY_TABLE_NAME, REPOSITORY_VERSION_NUMBER);

//Insert default ACL policy

      createDefaultSecurityPolicy();
    
    }
    catch (InterchangeExceptions ce ) {
    	
			throw new RepositoryException(
				msg.generateMsg(2006, 8,ce.getMessage()));
    }
    
  }



/* Function:  upgrade **********************************************************************
   Returns:   void
   Descript:  Unsupported operation. Does nothing.
*/  

  public void upgrade()
    throws RepositoryException{

  }
  
  /**
   * Reuses the instance fields to write five default rows, one after another. Each row has the
   * trimmed server name, objType 1 and the Administrator role, with actionID 1, 2, 3, 10 and 12 in
   * turn. A row that already exists is skipped, so repeated calls add nothing. A failure stops the
   * sequence and leaves the later rows unwritten. After a successful return, the fields hold the
   * last row (actionID 12).
   */
  public void createDefaultSecurityPolicy()
                throws RepositoryException{
                  
	  // Trimming means that surrounding spaces in the server name cannot produce a second set of
	  // rows.
	  objName = EngineGlobals.getEngine().getServerName().trim();
	  objType = 1;
	  actionID = 1;
	  roleName = ADMIN_ROLE_NAME;
  
	  try { 
		  // exists() and write() each take and release their own connection. When no transaction
		  // is open, write() commits each row separately.
		  if(!exists()){  
			  write();
		  }
	  }catch(Exception ex){
			  
		  // The label "start" together with the exception text tells the error message which
		  // default row failed. The blocks below use their own labels in the same way.
		  Vector args = new Vector(1);
		  args.addElement("start");
		  args.addElement(ex.getMessage());
			  
		  throw new RepositoryException(
			  msg.generateMsg(81131, 8, args));
	  }        
                        
	  objName = EngineGlobals.getEngine().getServerName().trim();
	  objType = 1;
	  // Second default row. Only actionID differs from the first.
	  actionID = 2;
	  roleName = ADMIN_ROLE_NAME;
  
	  try {
		  if(!exists()){                   
			  write();
		  }
	  }catch(Exception ex){
			  
		  Vector args = new Vector(1);
		  args.addElement("stop");
		  args.addElement(ex.getMessage());
			  
		  throw new RepositoryException(
			  msg.generateMsg(81131,8, args));
	  }               
		
                           
	  objName = EngineGlobals.getEngine().getServerName().trim();
	  objType = 1;
	  // Third default row, reported as "admin" if it fails.
	  actionID = 3;
	  roleName = ADMIN_ROLE_NAME;
	  try { 
		  if(!exists()){ 
			  write();
		  }
	  }catch(Exception ex){
			  
		  Vector args = new Vector(1);
		  args.addElement("admin");
		  args.addElement(ex.getMessage());
			  
		  throw new RepositoryException(
			  msg.generateMsg(81131,8, args));
	  }
                          
	  objName = EngineGlobals.getEngine().getServerName().trim();
	  objType = 1;
	  // Fourth default row, reported as "deploy-config" if it fails.
	  actionID = 10;
	  roleName = ADMIN_ROLE_NAME;
	  try { 
		  if(!exists()){ 
			  write();
		  }
	  }catch(Exception ex){
			  
		  Vector args = new Vector(1);
		  args.addElement("deploy-config");
		  args.addElement(ex.getMessage());
			  
		  throw new RepositoryException(
			  msg.generateMsg(81131,8, args));
	  }
                         
	  objName = EngineGlobals.getEngine().getServerName().trim();
	  objType = 1;
	  // Fifth and last default row, reported as "export-config" if it fails.
	  actionID = 12;
	  roleName = ADMIN_ROLE_NAME;
	  try {
		  if(!exists()){  
			  write();
		  }
	  }catch(Exception ex){
			  
		  Vector args = new Vector(1);
		  args.addElement("export-config");
		  args.addElement(ex.getMessage());
			  
		  throw new RepositoryException(
			  msg.generateMsg(81131, 8, args));
	  }	
  }


/* Function:  retrieve *********************************************************************
   Returns:   Enumeration
   Descript:  Retrieve all objects from database and return as enumeration.
*/  

  public final Enumeration retrieve()
    throws RepositoryException
	{
		// The Enumeration walks the Vector built by retrieveAsAVector, so every row has already
		// been loaded before this returns.
		return (retrieveAsAVector()).elements();
  }


/* Function:  retrieveAsAVector *********************************************************************
   Returns:   Vector
   Descript:  Retrieve all objects from database and return as vector.
*/  

  public final Vector retrieveAsAVector()
    throws RepositoryException{

    // Runs the unfiltered RETRIEVE query and turns each row into a CwSecuredComponents. Along the
    // way it overwrites this instance's four fields with each row, so after the call they hold the
    // last row read, or stay unchanged when the table is empty.
    CxVector recordAsVector;
    CwSecuredComponents tmpSecuredComponents = null;
    PersistentSession s = null;
    int columnIndex = 0;
    Vector retVector;
    if (isTraceEnabled())
      printTrace("Retrieving all ... ");


    s = getConnection();
    try {
      s.doService(RETRIEVE);
      retVector = new Vector();
      while (s.hasMoreElements()) {

				// The column index restarts at 0 for each row, because the four fields are read by
				// position.
				columnIndex=0;
				// Create an entity object and set values.
				recordAsVector = (CxVector)s.nextElement();

				// The casts expect the session to return objName and roleName as String and the
				// two numbers as Integer. A different type raises ClassCastException, which the
				// generic catch below reports.
				objName = (String) recordAsVector.elementAt(columnIndex++);
				objType = ((Integer)recordAsVector.elementAt(columnIndex++)).intValue();
				actionID = ((Integer)recordAsVector.elementAt(columnIndex++)).intValue();
				roleName = (String)recordAsVector.elementAt(columnIndex++);

				// The constructor takes objType first and then objName, which is not the column
				// order.
				tmpSecuredComponents = new CwSecuredComponents(objType, objName, actionID, roleName);
				// Add object to vector.
				retVector.addElement(tmpSecuredComponents);
     
      }
      s.release();
    }
    // catch of PersistentSessionException  
    catch(PersistentSessionException pe) {
      
      // The connection is released on the success path and in both catch blocks, so none of the
      // three exits leaves it held.
      s.release();
      
      Vector args = new Vector(3);
      args.addElement( "" );
      args.addElement( "all ACL entries" );
      args.addElement ( pe.getMessage() );
      throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
    }
    // catch of generic exception    
    catch(Exception e){
      
      s.release();     
      Vector args = new Vector(3);
      args.addElement( "" );
      args.addElement( "all ACL entries" );
      // Throwable.toString includes the exception class name, which keeps non-interchange failures
      // identifiable in the message.
      if ( e instanceof InterchangeExceptions ) {
        args.addElement ( e.getMessage() );
      }
      else {
        args.addElement ( e.toString() );
      }
      throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
    }

  	return retVector;
  
   }

/* Function:  QueryAccessRoles *********************************************************************
   Returns:   string array
   Descript:  Retrive Role names that are associated with a secured component
*/  

  public final String[] QueryAccessRoles(int a_objType, String a_objName, int a_actionID)
    throws RepositoryException{

    // Returns the role names for one object, type and action. For example, rows
    // (Srv,1,1,Administrator) and (Srv,1,1,Ops) give {"Administrator","Ops"} in database order.
    // Thanks to the unique index, the names are distinct.
    CxVector recordAsVector;
    String tmpRoleName = null;
    PersistentSession s = null;
    CxVector a_params = null;
    
    if (isTraceEnabled())
      printTrace("Retrieving all ... ");


		s = getConnection();
    try {

			a_params = new CxVector(3);
			// The bind order is objName, objType, actionID, matching the placeholders of
			// ACL_ROLES_RETRIEVAL_ACCESSOR, not the parameter order of this method.
			a_params.addElement(a_objName);
			a_params.addElement(new Integer(a_objType));
			a_params.addElement(new Integer(a_actionID));

			s.doService(ACL_ROLES_RETRIEVAL, a_params);

      Vector retVector = new Vector();

      while (s.hasMoreElements()) {
				recordAsVector = (CxVector)s.nextElement();
				tmpRoleName = (String) recordAsVector.elementAt(0);
				if (isTraceEnabled()) printTrace("Role name added to list: "+ tmpRoleName);
				retVector.addElement(tmpRoleName);
      }
      s.release();
			String[] retArray;
			// convert vector to array
			int arraySize = retVector.size();
			// When nothing matches, the result is a zero-length array rather than null, so callers
			// can loop over it directly.
			if (arraySize <= 0)
				retArray = new String[0];
			else {
				retArray = new String[arraySize];
				retVector.copyInto(retArray);

			}
    			return retArray;
    } 
    // catch of PersistentSessionException  
    catch(PersistentSessionException pe) {
      
      s.release();
      Vector args = new Vector(3);
      args.addElement( "" );
      args.addElement( "all ACL entries" );
      args.addElement ( pe.getMessage() );
      throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
    }
    // catch of generic exception    
    catch(Exception e){
      
      s.release();     
      Vector args = new Vector(3);
      args.addElement( "" );
      args.addElement( "all ACL entries" );
      if ( e instanceof InterchangeExceptions ) {
        args.addElement ( e.getMessage() );
      }
      else {
        args.addElement ( e.toString() );
      }
      throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
    }

  }


/* Function:  retrieveObjectNames *******************************************************************
   Returns:   string array
   Descript:  Retrive object names for type objType
*/  

  public final String[] retrieveObjectNames(int a_objType)
    throws RepositoryException{

    // Returns object names for one type. Because the query is not distinct, a name recurs once per
    // action and role row. GetDistinctSecuredComponents collapses the roles, but only for a single
    // action.
    CxVector recordAsVector;
    String tmpObjName = null;
    PersistentSession s = null;
    CxVector a_params = null;
    
    if (isTraceEnabled())
      printTrace("Retrieving object names ... ");


		s = getConnection();
    try {

			a_params = new CxVector(1);
			a_params.addElement(new Integer(a_objType));

			s.doService(ACL_RETRIEVE_OBJ, a_params);

      Vector retVector = new Vector();

      while (s.hasMoreElements()) {
				recordAsVector = (CxVector)s.nextElement();
				tmpObjName = (String) recordAsVector.elementAt(0);
				if (isTraceEnabled()) printTrace("Object name added to list: "+ tmpObjName);
				retVector.addElement(tmpObjName);
      }
      s.release();
			String[] retArray;
			// convert vector to array
			int arraySize = retVector.size();
			if (arraySize <= 0)
				retArray = new String[0];
			else {
				retArray = new String[arraySize];
				retVector.copyInto(retArray);

			}
    			return retArray;
    } 
    // catch of PersistentSessionException  
    catch(PersistentSessionException pe) {
      
      s.release();
      Vector args = new Vector(3);
      args.addElement( "" );
      args.addElement( "object name ACL entries" );
      args.addElement ( pe.getMessage() );
      throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
    }
    // catch of generic exception    
    catch(Exception e){
      
      s.release();     
      Vector args = new Vector(3);
      args.addElement( "" );
      args.addElement( "object name ACL entries" );
      if ( e instanceof InterchangeExceptions ) {
        args.addElement ( e.getMessage() );
      }
      else {
        args.addElement ( e.toString() );
      }
      throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
    }

  }

  
/* Function:  exists ***********************************************************************
   Returns:   boolean
   Descript:  Returns true if object exists in database. False otherwise.
*/  

  public final boolean exists(PersistentSession s)
    throws RepositoryException{

      // The caller owns the session, and this method does not release it. One matching row on the
      // full four-field key is enough for true. Finding a row also sets isNewObject to false, but
      // a missing row leaves isNewObject unchanged.
      boolean retVal = false;
      // Check object existence.
      try {
		// Execute query.
		CxVector a_params;
		a_params = new CxVector(4);
		a_params.addElement(objName);
		a_params.addElement(new Integer(objType));
		a_params.addElement(new Integer(actionID));
		a_params.addElement(roleName);

		s.doService(ACL_EXIST, a_params);

		// If object found in database, then mark it as existing
		if (s.hasMoreElements()){
	  	isNewObject = false;
			retVal = true;
      }
      return retVal;
	  } catch (Exception e) {
		    Vector args = new Vector(3);
		    args.addElement( "" );
		    args.addElement( "existence of ACL "+objName );
		    if ( e instanceof InterchangeExceptions ) {
			      args.addElement ( e.getMessage() );
		    }
		    else {
		        args.addElement ( e.toString() );
		    }
		    throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
	   }
			
  }

/* Function:  existsRole ***********************************************************************
   Returns:   boolean
   Descript:  Returns true if the role has ACL entries in database. False otherwise.
*/  

  public final boolean existsRole(String a_roleName)
			throws RepositoryException{

    // Returns true if the role has at least one row on any object. It also sets this instance's
    // isNewObject to false whenever rows are found, even though the check does not use the
    // instance fields.
    boolean retVal = false;
    PersistentSession s = null;
	// Check object existence.
	s = getConnection();
	try {
  		// Execute query.
  		CxVector a_params;
  		a_params = new CxVector(1);
  		a_params.addElement(a_roleName);

  		s.doService(ACL_ROLE_EXIST, a_params);

  		// If object found in database, then mark it as existing
  		if (s.hasMoreElements()){
	    	// The same session serves the query and the result check, so the session is released
	    	// only after hasMoreElements has been read.
	    	isNewObject = false;
			retVal = true;
        }
        s.release();
        return retVal;
	} catch (Exception e) {
		s.release();
		Vector args = new Vector(3);
		args.addElement( "" );
		args.addElement( "existence of role "+a_roleName );
		if ( e instanceof InterchangeExceptions ) {
			args.addElement ( e.getMessage() );
		}
		else {
		    args.addElement ( e.toString() );
		}
		throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
	 }
			
  }


/* Function:  existsObject*******************************************************************
   Returns:   boolean
   Descript:  Returns true if objectName of type objType exists in database. False otherwise.
*/  

  public final boolean existsObject(int a_objType, String a_objName)
			throws RepositoryException{
              
      // Returns true if the object of that type has any row for any action or role. Unlike
      // deleteObject, it binds a_objName without trimming it.
      boolean retVal = false;
      PersistentSession s = null;
	// Check object existence.
	s = getConnection();
	try {
  		// Execute query.
  		CxVector a_params;
  		a_params = new CxVector(2);
  		a_params.addElement(a_objName);
  		a_params.addElement(new Integer(a_objType));

  		s.doService(ACL_OBJ_EXIST, a_params);

  		// If object found in database, then mark it as existing
  		if (s.hasMoreElements()){
	    	isNewObject = false;
			retVal = true;
        }
        s.release();
        return retVal;
	} catch (Exception e) {
		s.release();
		Vector args = new Vector(3);
		args.addElement( "" );
		args.addElement( "existence of object "+a_objName );
		if ( e instanceof InterchangeExceptions ) {
			args.addElement ( e.getMessage() );
		}
		else {
		    args.addElement ( e.toString() );
		}
		throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
	 }
			
  }


  /**
   * Wraps exists(s) with its own connection. The finally block releases that connection even when
   * exists(s) throws.
   */
  public final boolean exists()
    throws RepositoryException{

    boolean retVal = false;
    PersistentSession s = null;
    if (isTraceEnabled())
      printTrace("Checking existence of ACL record: " + objName+", "+objType+", "+actionID+", "+roleName);
  

    // Check object existence.
    s = getConnection();
    try {
      retVal = exists(s);
    }
    finally {
      s.release();
    }
    return retVal;
  }


/* Function:  write ************************************************************************
   Returns:   void
   Descript:  Inserts object into the database.
*/  

  public final void write()
    throws RepositoryException{

		// The finally block releases the connection after write(s) finishes or throws.
		PersistentSession s = getConnection();
    try {
      write(s);
    }
    finally {
      s.release();
    }
  }


/* Function:  write ************************************************************************
   Returns:   void
   Descript:  Inserts object into the database. 
              Assumes that connection is open.
*/  

  protected final void write(PersistentSession s)
    throws RepositoryException{

    // Starts a transaction only when none is active, and commits only the transaction it started.
    // Inside a caller's transaction, the commit or rollback is left to that caller. isNewObject
    // turns false only after the insert succeeds.
    Vector args = null;
    boolean txRequired = false;

    try{
      
      // Log trace for detailed tracing.
      if (isTraceEnabled(2))
       	  printTrace("Writing " + getEntityName());


      // If we are not already in a transaction start one.
      if ( !s.inTransaction() ) {
				s.beginWork();
				txRequired = true;
      }
      
      // Write object into database.
      s.executeImmediate(writeQuery, mapToVector());
      if (txRequired) s.commit();
      isNewObject = false;
    }

	// Catch statement for interchange exceptions.
    catch( InterchangeExceptions e ) {      
      try {      	
        // The rollback likewise applies only to a transaction this method began, so a caller's
        // transaction is never rolled back here.
        if (txRequired && s.inTransaction()) s.rollback();
        args = new Vector(4);
        args.addElement(msgPrefix+": ");
        args.addElement("ACL");
        args.addElement(getEntityName());
        args.addElement ( e.getMessage() );
        throw new RepositoryException(msg.generateMsg(2118, 6, args));
      }
      // Catch statement for PersistentSessionExceptions.
      catch (PersistentSessionException pe) {      
        throw new RepositoryException(msg.generateMsg(2118, 6, args));
      }
    }

  }


/* Function:  update ***********************************************************************
   Returns:   void
   Descript:  Updates current contents in the database with those in instance variables.
              This method is not support!
*/  

  public final void update()
    throws RepositoryException{

    // Delegates to update(s), whose body is empty.
    PersistentSession s = getConnection();

    update(s);
    s.release();
  }


/* Function:  update ***********************************************************************
   Returns:   void
   Descript:  Not supported; does nothing.
*/  

  public final void update(PersistentSession s) throws RepositoryException{

  }

  
/* Function:  delete ***********************************************************************
   Returns:   void
   Descript:  Deletes the object from the database.
*/  
  public final void delete()
    throws RepositoryException{

	  // The finally block releases the connection even when delete(s) throws, including when no
	  // row matched.
	  PersistentSession s = getConnection();
	  try {
	    delete(s);
	  }
	  finally {
	    s.release();
	  }
 }
 
/* Function:  delete ***********************************************************************
   Returns:   void
   Descript:  Deletes one object from the database.
*/  
  public final void delete(PersistentSession s)
    throws RepositoryException{

	// Binds all four fields, so the delete targets exactly the row this instance represents. The
	// caller owns the session, and unlike write, this method does no transaction handling.
	Vector query_var = new Vector(4);
	query_var.addElement(objName);
	query_var.addElement(new Integer(objType));
	query_var.addElement(new Integer(actionID));
    query_var.addElement(roleName);
	  
    // Delete object.
    try {
      if (isTraceEnabled(4))
				printTrace("Deleting " + getEntityName());

      s.executeImmediate(deleteQuery, query_var);

	    // If no update records then object did not exist in the database.
      if ( s.getUpdateCount() <= 0 ) {
		    Vector args = new Vector(3);
		    args.addElement(msgPrefix+": ");
		    args.addElement("objName");
		    args.addElement(getEntityName());
	  	    throw new RepositoryException(msg.generateMsg(2136, 6, args));
      }
    }
	  // Catch statement for InterchangeExceptions exceptions.
    catch ( InterchangeExceptions e ) {
      Vector args = new Vector(4);
      args.addElement(msgPrefix+": ");
      args.addElement("objName");
      args.addElement(getEntityName());
      args.addElement ( e.getMessage() );
      throw new RepositoryException(msg.generateMsg(2117, 6, args));
    }
  }

/* Function:  deleteRole ***********************************************************************
   Returns:   void
   Descript:  Deletes all ACL entries of a role from the database.
*/  
  public final void deleteRole(String a_roleName)
    throws RepositoryException{

	  // Deletes every row of the role. If the role has no rows, the call fails. The connection is
	  // released explicitly on each of the three exits: success, zero rows, and
	  // InterchangeExceptions.
	  CxVector query_var = new CxVector(1);
	  query_var.addElement(a_roleName);
    PersistentSession s = getConnection();
    // Delete object.
    try {
      if (isTraceEnabled(4))
			printTrace("Deleting role "+ a_roleName);

      s.doService(ACL_DELETE_ROLE, query_var);

	    // If no update records then object did not exist in the database.
      if ( s.getUpdateCount() <= 0 ) {
        // The release happens before the exception is thrown, because the success-path release at
        // the end is not reached on this path.
        s.release();
		    Vector args = new Vector(3);
		    args.addElement(msgPrefix+": ");
		    args.addElement("role");
		    args.addElement(a_roleName);
	  	    throw new RepositoryException(msg.generateMsg(2136, 6, args));
      }
    }
	  // Catch statement for InterchangeExceptions exceptions.
    catch ( InterchangeExceptions e ) {
      s.release();
      Vector args = new Vector(4);
      args.addElement(msgPrefix+": ");
      args.addElement("role");
      args.addElement(a_roleName);
      args.addElement ( e.getMessage() );
      throw new RepositoryException(msg.generateMsg(2117, 6, args));
    }
    s.release();
  }

/* Function:  deleteObject ***********************************************************************
   Returns:   void
   Descript:  Deletes objects of type objType and name objName from the database.
*/  
  public final void deleteObject(int a_objType, String a_objName)
    throws RepositoryException{

	  // Deletes all rows of the object and type, across every action and role. The name is trimmed
	  // before binding, so " Srv " removes rows stored as "Srv". A null name throws
	  // NullPointerException at trim, before any connection is taken.
	  CxVector query_var = new CxVector(2);
	  query_var.addElement(a_objName.trim());
	  query_var.addElement(new Integer(a_objType));
 
    PersistentSession s = getConnection();
    // Delete object.
    try {
      if (isTraceEnabled(4))
			printTrace("Deleting object "+ a_objName);

      s.doService(ACL_DELETE_OBJ, query_var);

	    // If no update records then object did not exist in the database.
      if ( s.getUpdateCount() <= 0 ) {
        // The release happens before the throw, because the release after the try block runs only
        // when rows were deleted.
        s.release();
		    Vector args = new Vector(3);
		    args.addElement(msgPrefix+": ");
		    args.addElement("object");
		    args.addElement(a_objName);
	  	    throw new RepositoryException(msg.generateMsg(2136, 6, args));
      }
    }
	  // Catch statement for InterchangeExceptions exceptions.
    catch ( InterchangeExceptions e ) {
      s.release();
      Vector args = new Vector(4);
      args.addElement(msgPrefix+": ");
      args.addElement("object");
      args.addElement(a_objName);
      args.addElement ( e.getMessage() );
      throw new RepositoryException(msg.generateMsg(2117, 6, args));
    }
    s.release();
  }




/* Function:  deleteAll ***********************************************************************
   Returns:   void
   Descript:  Deletes table content. needs to recreate default policies.
*/
  public void deleteAll(PersistentSession a_session)
    throws RepositoryException{

    // Empties the table through a_session and then calls createDefaultSecurityPolicy. That call
    // writes the five default rows back through its own connections, so a successful call leaves
    // exactly those rows.
    try {
      
      // Log trace for detailed tracing.
      if (isTraceEnabled(4))
			  printTrace("Deleting all ACL records.");
      
      a_session.executeImmediate("delete from " + MY_TABLE_NAME );

      createDefaultSecurityPolicy();
    }

	// Catch statement for interchange exceptions.
    catch( InterchangeExceptions e ) {      
        // Only InterchangeExceptions are converted here. A RepositoryException from the
        // default-policy step propagates with its own message.
        throw new RepositoryException(
        					msg.generateMsg(2117, 6, "ACL",
          				                                       e.getMessage()));
    }
  }





    

/* Function:  mapFromVector ****************************************************************
   Returns:   void
   Descript:  Fills classes local variable with data from the Vector.
*/  

  public final void mapFromVector(CxVector v)
    throws RepositoryException {
    
    // Reads the fields in column order. The entity name is set immediately after objName so that
    // the error below can name the entity. Only ArrayIndexOutOfBoundsException becomes a
    // RepositoryException; other failures, such as a wrong element type, pass through unchanged.
    int columnIndex = 0;

    try {

      objName = (String)v.elementAt(columnIndex++);
      setEntityName(objName);  

      objType = ((Integer)v.elementAt(columnIndex++)).intValue();
      actionID = ((Integer)v.elementAt(columnIndex++)).intValue();
      roleName = (String)v.elementAt(columnIndex++);
    }
    catch( ArrayIndexOutOfBoundsException e ) {
      
      Vector args = new Vector(1);
      args.addElement(msgPrefix+": ");
      // When the entity name is null, "ReposACL" is used instead, so the message still identifies
      // the source.
      if (getEntityName()!=null){
        args.addElement(getEntityName());
      }
      else {
        args.addElement("ReposACL");
      }
      throw new RepositoryException(msg.generateMsg(2002, 8, args));
    }

  }

  
/* Function:  mapToVector ******************************************************************
   Returns:   CxVector
   Descript:  Fills CxVector with data from the instance variables.
*/  

  public final CxVector mapToVector()
    throws RepositoryException {
    
    // The element order must match writeQuery's column order and mapFromVector's read order. The
    // capacity of 5 leaves one slot unused.
    CxVector v = new CxVector(5);

    v.addElement(objName);
    v.addElement( new Integer(objType) );
    v.addElement( new Integer (actionID) );
    v.addElement(roleName);

    return v;
  }
  
 

// Get method. 
  public final String getObjName() { return objName; };

// Get method. 

  public final int getObjType() { return objType; };

// Get method. 

  public final int getActionID() { return actionID; };

// Get method. 
  public String getRoleName() { return roleName;};


// Set method. 
  public void setObjName( String a_objName ) {
    // The setters mark the entity dirty, but they neither change isNewObject nor touch the
    // database.
    objName = a_objName;
    dirty = true;
  };
  
public void setObjType( int a_objType ) {
    objType = a_objType;
    dirty = true;
  };


// Set method. 
  public void setActionID( int a_actionID ) {
    actionID = a_actionID;
    dirty = true;
  };

// Set method. 
  public void setRoleName( String a_roleName ) {
    roleName = a_roleName;
    dirty = true;
  };


// Get method.
  public final boolean getIsNewObject() { return isNewObject; }


// Set method.
  public final void setIsNewObject( boolean b ) { 
    isNewObject = b; 
  }
  
  
  
  public void writeFromXml(Security a_securityXml, boolean initLoad) throws RepositoryException{
	// When initLoad is set, the table is first reset to the default rows through deleteAll. The
	// method then walks components, their permissions and each permission's roles, and grants
	// every role other than Administrator through the admin service. Any failure stops the walk
	// and is reported with the exception text. Grants already made are not undone by this method.
	CwAdminService adminService = 
		CxContext.getAdminService();

    if(initLoad){
      // deleteAll runs outside the try block, so its RepositoryException reaches the caller
      // unwrapped.
      PersistentSession s = getConnection();
      deleteAll(s);
      s.release();
    }
        
    try{
      String componentName = "";
      String componentType = "";
      String operation = "";
      String role = "";
      
      XmlObjectVector componentsVec = a_securityXml.components.component;
      int compSize = componentsVec.size();
      
      for(int ii=0; ii<compSize; ii++){
        com.ibm.btools.entity.Security.Component componentXml = 
            ((com.ibm.btools.entity.Security.Component)componentsVec.getAt(ii));
        
            componentName = componentXml.name.getValue();
            componentType = componentXml.type.getValue();
          
        XmlObjectVector permissionVec = componentXml.permission;
        int perSize = permissionVec.size();
        
        for(int jj=0; jj<perSize; jj++){
          com.ibm.btools.entity.Security.Permission perXml = 
              ((com.ibm.btools.entity.Security.Permission)permissionVec.getAt(jj));
              
              operation = perXml.operation.getValue();
           
          XmlObjectVector roleVec = perXml.role;
          int roleSize = roleVec.size();
         
          for (int kk=0; kk<roleSize; kk++){
            role = roleVec.getAt(kk).getValue();
                
            // getOperationIndex takes the component type as well as the operation, so operation
            // names are resolved per type. Both indexes are recomputed for each role, even though
            // only the role changes in this loop.
            int compTypeIndex = CwConstants.getComponentIndex(componentType);
            int OpTypeIndex = CwConstants.getOperationIndex(componentType, operation);
                
            // The administrator role always has access and is not granted explicitly.
            if(!ADMIN_ROLE_NAME.equals(role)){
              adminService.GrantAccess(compTypeIndex, componentName, OpTypeIndex, role);
            }
          }
        }
      }
    }catch(Exception ex){
      throw new RepositoryException(
        msg.generateMsg(81015, 8, ex.getMessage() ));
    } 
  
  }

  /**
   * Loads all rows with retrieveAsAVector, which overwrites this instance's fields, and groups
   * them with Components. It then rebuilds the XML tree, leaving out Administrator. Operations
   * whose only roles were Administrator are omitted, and so are components with no permissions
   * left. As a result, the default rows on the server name produce no XML at all.
   */
  public void toXml(Security xml) throws ICwServerException{
	
  	try{

  		Vector acls = retrieveAsAVector();
  		Components cwComponents = new Components(acls);
  		Vector acs = cwComponents.getComponents();
		com.ibm.btools.entity.Security.Components xmlComponents = new com.ibm.btools.entity.Security.Components();
		int acsLen = acs.size();
		for(int ii=0; ii<acsLen; ii++){
  			Server.SecurityServices.CwReposACL.Component comp = (Server.SecurityServices.CwReposACL.Component)acs.elementAt(ii);
  			com.ibm.btools.entity.Security.Component XMLcomp = 
      				new com.ibm.btools.entity.Security.Component();
  			XMLcomp.name.setValue( comp.getName() );
 			XMLcomp.type.setValue( comp.getType() );
 			Vector ops = comp.getOperations();
 			int opsLen = ops.size();
 			for(int jj=0; jj<opsLen; jj++){
   				Operation operation = (Operation)ops.elementAt(jj);
   				com.ibm.btools.entity.Security.Permission XMLOper = 
       				new com.ibm.btools.entity.Security.Permission();
   
   				XMLOper.operation.setValue( operation.getName() );
   				Vector roles = operation.getRoles();
   				int rolesLen = roles.size();
   				for (int kk=0; kk<rolesLen; kk++){
       				String roleStr = (String)roles.elementAt(kk);
				    if (!roleStr.equals(ADMIN_ROLE_NAME))
				    {
				    	PrimitiveXmlObject roleObj = new PrimitiveXmlObject();					
				    	roleObj.setValue(roleStr);
				    	XMLOper.role.add( roleObj );					
				    }
       		
   				}
   				// Dropping empty permissions here is what allows the component check below to omit
   				// components granted only to Administrator.
   				if(XMLOper.role.size() != 0)
   					XMLcomp.permission.add( XMLOper );
  			}
  			if(XMLcomp.permission.size() != 0)
  				xmlComponents.component.add(XMLcomp);
		}
  		// xml.components is replaced only after the whole tree has been built. If an exception
  		// occurs earlier, the caller's object keeps its previous components.
  		xml.components = xmlComponents;

  	}catch(Exception ex){
  		// Every failure, whether from the repository or from building the XML, reaches the caller
  		// as an ICwServerException that carries only the message text.
  		throw new ICwServerException(ex.getMessage(),
                    0,
					8,
					0);  
  	}  
  }

   /* Function:  GetAllAccessibleComponents *********************************************************************
      Returns:   string array
      Descript:  Retrive names of components of a type that a role may access for an action
	*/ 

public String[] GetAllAccessibleComponents(String a_roleName, int a_objType, int a_actionID)
    throws RepositoryException{

    CxVector recordAsVector;
    String tmpObjName = null;
    PersistentSession s = null;
    CxVector a_params = null;
    
    if (isTraceEnabled())
      printTrace("Retrieving all ... ");


    s = getConnection();
    
    try {

		// The bind order is role, type, action, matching ACL_COMPONENTS_NAME_RETRIEVAL_ACCESSOR.
		// For example, rows (A,1,1,Ops), (B,1,1,Ops) and (A,1,1,Dev) give {A,B} for Ops and {A}
		// for Dev.
		a_params = new CxVector(3);
		a_params.addElement(a_roleName);
		a_params.addElement(new Integer(a_objType));
		a_params.addElement(new Integer(a_actionID));

		// Returns objName from each row of that role, type and action: the component names that
		// role holds for that type and action.
		s.doService(ACL_COMPONENTS_NAME_RETRIEVAL, a_params);



      Vector retVector = new Vector();
      
      while (s.hasMoreElements()) {
		recordAsVector = (CxVector)s.nextElement();
		tmpObjName = (String) recordAsVector.elementAt(0);
		if (isTraceEnabled()) printTrace("Role name added to list: "+ tmpObjName);
		retVector.addElement(tmpObjName);
      }
      s.release();
	String[] retArray;
	// convert vector to array
	int arraySize = retVector.size();
	if (arraySize <= 0)
		retArray = new String[0];
	else {
		retArray = new String[arraySize];
		retVector.copyInto(retArray);

	}
    			return retArray;
    } 
    // catch of PersistentSessionException  
    catch(PersistentSessionException pe) {
      
      s.release();
      Vector args = new Vector(3);
      args.addElement( "" );
      args.addElement( "all ACL entries" );
      args.addElement ( pe.getMessage() );
      throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
    }
    // catch of generic exception    
    catch(Exception e){
      
      s.release();     
      Vector args = new Vector(3);
      args.addElement( "" );
      args.addElement( "all ACL entries" );
      if ( e instanceof InterchangeExceptions ) {
        args.addElement ( e.getMessage() );
      }
      else {
        args.addElement ( e.toString() );
      }
      throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
    }

  }


/* Function:  GetDistinctSecuredComponents *********************************************************************
   Returns:   string array
   Descript:  Retrive distinct names of secured components of a type for an action
*/  

  public String[] GetDistinctSecuredComponents(int a_objType, int a_actionID)
    throws RepositoryException{

    // Returns every component name of the type that has any row for the action, whatever its role.
    // With the rows in the example above, the result for type 1 and action 1 is {A,B}, and an
    // empty match gives a zero-length array.
    CxVector recordAsVector;
    String tmpObjName = null;
    PersistentSession s = null;
    CxVector a_params = null;
    
    if (isTraceEnabled())
      printTrace("Retrieving all ... ");


    s = getConnection();
    
    try {

		a_params = new CxVector(3);
		// Only two values are bound, matching the two placeholders of the distinct query. The
		// capacity of 3 is larger than needed.
		a_params.addElement(new Integer(a_objType));
		a_params.addElement(new Integer(a_actionID));

		s.doService(ACL_DISTINCT_COMPONENTS_NAME_RETRIEVAL, a_params);



      Vector retVector = new Vector();
      
      while (s.hasMoreElements()) {
		recordAsVector = (CxVector)s.nextElement();
		tmpObjName = (String) recordAsVector.elementAt(0);
		if (isTraceEnabled()) printTrace("Role name added to list: "+ tmpObjName);
		retVector.addElement(tmpObjName);
      }
      s.release();
	String[] retArray;
	// convert vector to array
	int arraySize = retVector.size();
	if (arraySize <= 0)
		retArray = new String[0];
	else {
		retArray = new String[arraySize];
		retVector.copyInto(retArray);

	}
    			return retArray;
    } 
    // catch of PersistentSessionException  
    catch(PersistentSessionException pe) {
      
      s.release();
      Vector args = new Vector(3);
      args.addElement( "" );
      args.addElement( "Distinct Components Name" );
      args.addElement ( pe.getMessage() );
      throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
    }
    // catch of generic exception    
    catch(Exception e){
      
      s.release();     
      Vector args = new Vector(3);
      args.addElement( "" );
      args.addElement( "Distinct Components Name" );
      if ( e instanceof InterchangeExceptions ) {
        args.addElement ( e.getMessage() );
      }
      else {
        args.addElement ( e.toString() );
      }
      throw new RepositoryException(msg.generateMsg(2113, 6, args)); 
    }

  }
  

}
