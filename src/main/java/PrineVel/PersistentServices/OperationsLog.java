package PrineVel.PersistentServices;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.PersistentSessionTransientException;

/**
 * OperationsLog records executed operations during a session and keeps those recorded operations
 * in order to replay them back if necessary. 
 * 
 * The OperationsLog could be disabled/enabled by disableLogging()/enableLogging()
 * 
 * Inside a transaction, all recorded operations will be maintained in the order they get executed.
 * Outside a transaction only the latest operation is kept.
 * 
 * Each operation saves its arguments, return value, and boolean status about its type and attribute, etc.
 * 1. There are six types of operations:
 *    a. UNUSED, b. DO_SERVICE, c. EXECUTE_IMMEDIATE, d. WRITE_BLOB, e. RETRIEVE_ID, or f. UNLOGGED.
 *    Type UNUSED refers to the operation record which is unused locally.
 *    Type DO_SERVICE refers to the operation invoked by PersistentSession.doService() method call.
 *    Type EXECUTE_IMMEDIATE refers to the one invoked by PersistentSession.executeImmediate() method call.
 *    Type WRITE_BLOB refers to the one invoked by PersistentSession.writeBLOB() method call.
 *    Type RETRIEVE_ID refers to the one invoked by PersistentSession.retrieveIdOrCount() method call.
 *    Type UNLOGGED refers to any operation invoked by other methods than those above.
 * 2. Operation attributes such as success or not, query statement or not, update statement or not 
 *    stored procedure or not, & twoWayOp or not. 
 * 
 * @see PrineVel.PersistentServices.PersistentSession
 */
class OperationsLog
{
	private static final String copyright =
	"(C) Copyright Acme Vendor 1997, 2004.";

	private PersistentSession ps = null;
	private CxVector execlog = null;
	private boolean nonLogging = false;
    /*
     * This indicates the current log transaction status whether I'm in transaction recording mode
     */
    private boolean inTransaction = false;
    
    /*
     * Ctor
     */
    OperationsLog(PersistentSession psRef)
    {
    	ps = psRef;
    	execlog = new CxVector(10, 5);
    	nonLogging = false;
    }

    /**
     * disableLogging method disables logging locally in PersistentSession layer
     * 
     * @return void
     */
    public void disableLogging()
    {
    	nonLogging = true;
    }
    
    /**
     * enableLogging method enables logging locally in PersistentSession layer
     * 
     * @return void
     */
    public void enableLogging()
    {
    	nonLogging = false;
    }
    
    /**
     * setInTransaction method sets the boolean flag inTransaction to the argument value
     * 
     * @return void
     */
    public void setInTransaction(boolean inTransaction)
    {
    	// Decides both where new records go and which record the flag and return-value methods
    	// update.
    	this.inTransaction = inTransaction;
    }
    
    /**
     * log a new doService operation
     */
    public void logDoService(String servicename, CxVector querybuf, CxVector orderbuf,
    	    CxVector objbuf)
    {
    	if (nonLogging) return;
    	CxVector q = localContainer(querybuf);
    	CxVector o = localContainer(orderbuf);
    	CxVector b = localContainer(objbuf);
    	Object[] args = new Object[4];
    	args[0] = servicename;
    	args[1] = q;
    	args[2] = o;
    	args[3] = b;
    	OperationRecord newop = new OperationRecord(OperationRecord.DO_SERVICE);
    	newop.setArguments(args);
    	// Inside a transaction every operation is appended in execution order. Outside one only
    	// slot 0 is overwritten, so the log keeps just the latest operation as long as it held at
    	// most one record on entry.
    	if (inTransaction || 0 == execlog.size()) {
    		execlog.addElement(newop);
    	}
    	else {
    		execlog.set(0, newop);
    	}
    }
    
    /**
     * log a new executeImmediate operation
     */
    public void logExecuteImmediate(String sqlstatement)
    {
    	if (nonLogging) return;
    	Object[] args = new Object[1];
    	args[0] = sqlstatement;
    	OperationRecord newop = new OperationRecord(OperationRecord.EXECUTE_IMMEDIATE);
    	newop.setArguments(args);
    	if (inTransaction || 0 == execlog.size()) {
    		execlog.addElement(newop);
    	}    	
    	else {
    		execlog.set(0, newop);
    	}
    }
    
    /**
     * log a new writeBLOB operation
     */
    public void logWriteBLOB(CxVector blobbuf, long blobId, int size)
    {
    	if (nonLogging) return;
    	CxVector b = localContainer(blobbuf);
    	// Replay and canReexecuteInPSLayer depend on this argument order: buffer at 0, Long id at
    	// 1, Integer size at 2.
    	Long id = new Long(blobId);
    	Integer sz = new Integer(size);
    	Object[] args = new Object[3];
    	args[0] = b;
    	args[1] = id;
    	args[2] = sz;
    	OperationRecord newop = new OperationRecord(OperationRecord.WRITE_BLOB);
    	newop.setArguments(args);
    	if (inTransaction || 0 == execlog.size()) {
    		execlog.addElement(newop);
    	}    	
    	else {
    		execlog.set(0, newop);
    	}
    }

    /**
     * log a new retrieveId operation
     */
    public void logRetrieveId(String RecordName, CxVector argsbuf)
    {
    	if (nonLogging) return;
    	CxVector a = localContainer(argsbuf);
    	Object[] args = new Object[2];
    	args[0] = RecordName;
    	args[1] = a;
    	OperationRecord newop = new OperationRecord(OperationRecord.RETRIEVE_ID);
    	newop.setArguments(args);
    	if (inTransaction || 0 == execlog.size()) {
        	execlog.addElement(newop);
    	}    	
    	else {
        	execlog.set(0, newop);
    	}
    }
    
    /**
     * log an unlogged operation(i.e. other operation which was not
     * performed by any method above)
     */
    public void logUnloggedOperation()
    {
    	if (nonLogging) return;
    	// No arguments are set, so getArgumentAt returns null for every index of this record.
    	OperationRecord newop = new OperationRecord(OperationRecord.UNLOGGED);
    	if (inTransaction || 0 == execlog.size()) {
        	execlog.addElement(newop);
    	}    	
    	else {
        	execlog.set(0, newop);
    	}
    }
    
    /**
     * Following methods update the most recently logged operation
     */
    public void logUpdateCount(int cnt)
    {
    	if (nonLogging) return;
    	// Also sets UPDATE_STATEMENT, which clears any QUERY_STATEMENT flag, so replay will check
    	// the row count.
    	Integer rtnVal = new Integer(cnt);    	
    	OperationRecord oldop = null;
    	// These annotate the record written by the preceding log call, so they must follow it:
    	// inside a transaction that record is the tail, outside one it sits in slot 0.
    	if (inTransaction) {
    		oldop = (OperationRecord) execlog.lastElement();
    	}
    	else {
    		oldop = (OperationRecord) execlog.firstElement();
    	}
    	if (null != oldop) {
    	    oldop.setReturnValue(rtnVal);
    	    oldop.setFlag(OperationRecord.UPDATE_STATEMENT);
    	}

    }

    public void logBLOBId(long blobId)
    {
    	if (nonLogging) return;
    	// The id is stored as a Long return value; replay of a RETRIEVE_ID record compares it with
    	// ps.getBlobId().
    	Long rtnVal = new Long(blobId);
    	OperationRecord oldop = null;
    	if (inTransaction) {
    		oldop = (OperationRecord) execlog.lastElement();
    	}
    	else {
    		oldop = (OperationRecord) execlog.firstElement();
    	}
    	if (null != oldop) {
    	    oldop.setReturnValue(rtnVal);
    	}

    }
    
    public void logSuccessFlag()
    {
    	if (nonLogging) return;
    	OperationRecord oldop = null;
    	if (inTransaction) {
    		oldop = (OperationRecord) execlog.lastElement();
    	}
    	else {
    		oldop = (OperationRecord) execlog.firstElement();
    	}
    	if (null != oldop) {
    	    oldop.setFlag(OperationRecord.SUCCESSFULLY_EXECUTED);
    	}    	
    }

    public void logQueryStatementFlag()
    {
    	if (nonLogging) return;
    	OperationRecord oldop = null;
    	if (inTransaction) {
    		oldop = (OperationRecord) execlog.lastElement();
    	}
    	else {
    		oldop = (OperationRecord) execlog.firstElement();
    	}
    	if (null != oldop) {
    	    oldop.setFlag(OperationRecord.QUERY_STATEMENT);
    	}    	
    	
    }
    
    public void logUpdateStatementFlag()
    {
    	if (nonLogging) return;
    	OperationRecord oldop = null;
    	if (inTransaction) {
    		oldop = (OperationRecord) execlog.lastElement();
    	}
    	else {
    		oldop = (OperationRecord) execlog.firstElement();
    	}
    	if (null != oldop) {
    	    oldop.setFlag(OperationRecord.UPDATE_STATEMENT);
    	}    	
    }

    public void logStoredProcedureFlag()
    {
    	if (nonLogging) return;
    	OperationRecord oldop = null;
    	if (inTransaction) {
    		oldop = (OperationRecord) execlog.lastElement();
    	}
    	else {
    		oldop = (OperationRecord) execlog.firstElement();
    	}
    	if (null != oldop) {
    	    oldop.setFlag(OperationRecord.STORED_PROCEDURE);
    	}    	
    	
    }

    public void logTwoWayFlag()
    {
    	if (nonLogging) return;
    	OperationRecord oldop = null;
    	if (inTransaction) {
    		oldop = (OperationRecord) execlog.lastElement();
    	}
    	else {
    		oldop = (OperationRecord) execlog.firstElement();
    	}
    	if (null != oldop) {
    	    oldop.setFlag(OperationRecord.TWO_WAY_OPERATION);
    	}    	
    }

    /**
     * It's to determine whether all operations of this session can be
     * reexecuted in Persistent Session layer directly;
     * 
     * To make a transaction in PS layer re-runnable, it's necessary to check each 
     * operation in the execution log to make sure all of them are re-runnable.
     * 
     * If any operation is not re-runnable, the check returns false immediately.
     * 
     * Here is the list of operations which are not replayed(reexecuted):
     * 1. Operation is TWO_WAY_OPERATION.
     * 2. Operation is STORED_PROCEDURE.
     * 3. Operation is a successfully executed WRITE_BLOB with a negative Id.
     * 4. Operation is a successfully executed UNLOGGED one.
     * 
     * @return       flag as true means it's OK to continue reexecuting all transactions locally
     *               false otherwise. See details in this method definition.
     */
    public boolean canReexecuteInPSLayer()
    {
    	int size = execlog.size();
    	// An empty log imposes no restriction.
    	if (0 == size) {
    		return true; // no operation in the log, nothing prevents reexecution
    	}
    	OperationRecord curop = null;
    	for (int i = 0; i < size; i++) {
    		curop = (OperationRecord) execlog.elementAt(i);
    		
    		if (curop.isTwoWayOperation()) {
    			return false;
    		}    		
    		
    		if (curop.isStoredProcedure()) {
    			return false;
    		}
    		
    		// Argument 1 of a WRITE_BLOB record is the Long id stored by logWriteBLOB; for
    		// example, a successful write with id -1 blocks replay.
    		if (curop.isWriteBLOB() && curop.isSuccessfullyExecuted()) {
    			long id = ((Long) curop.getArgumentAt(1)).longValue();
    			if (id < 0) {
    				return false;
    			}
    		}
    		
    		// An unlogged operation blocks replay only if it succeeded; one that failed or has no
    		// success flag is allowed.
    		if (curop.isUnloggedOperation() && curop.isSuccessfullyExecuted()) {
    			return false;
    		}
    	}
    	return true;
    }

    /**
     * To recover a broken transaction, it's necessary to replay all operations
     * which were executed by the broken transaction. 
     * 
     * There are 2 cases to work with:
     * A. Outside a transaction only the latest operation is recorded; it is replayed
     *    by simply calling the PS layer method corresponding to the operation type
     *    unless it already executed successfully.
     * B. Inside a transaction all recorded operations are replayed in order, provided
     *    canReexecuteInPSLayer() allows it; results differing from the recorded ones
     *    cause a transient exception.
     */
    public void executeAllOperations() throws PersistentSessionException
    {
    	OperationRecord oldop = null;
    	CxVector b = null;
    	
    	boolean nonLoggingAtBegin = nonLogging;
    	// Nothing to replay; logging state is left untouched.
    	if (0 == execlog.size()) {
    		return; // no operation recorded in this log
    	}
    	// Logging is switched off while replaying so that the replayed PersistentSession calls do
    	// not append to, or overwrite, the records being read; every exit path below puts back the
    	// state saved at entry, so a caller that had disabled logging keeps it disabled.
    	nonLogging = true;
    	
    	if (!inTransaction) {
    		// outside a transaction only the latest operation is kept
    		oldop = (OperationRecord) execlog.firstElement();
        	if (null == oldop) {
        		nonLogging = nonLoggingAtBegin;
        		return;
        	}
        	if (oldop.isSuccessfullyExecuted()) {
        		// A query that already succeeded is not replayed; a transient exception is raised
        		// instead. Any other successful operation needs no recovery.
        		if (oldop.isQueryStatement()) {
        			nonLogging = nonLoggingAtBegin;
        			throw new PersistentSessionTransientException(CxContext.msgs.generateMsg(5052, 6, ps.getName())); 
        		} else {
        			nonLogging = nonLoggingAtBegin;
        			return; // successfully executed, nothing is necessary to recover.
        		}
        	}        	
        	// Reached when the success flag was never set, so the operation is run again through
        	// the method that matches its type.
        	try { // success flag is not set or not successfully executed/failed.
        		if (oldop.isStoredProcedure()) {
        			nonLogging = nonLoggingAtBegin;
        			throw new PersistentSessionTransientException(CxContext.msgs.generateMsg(5052, 6, ps.getName())); 
        		} else if (oldop.isDoService()) {
        			ps.doService((String)oldop.getArgumentAt(0), (CxVector)oldop.getArgumentAt(1), (CxVector)oldop.getArgumentAt(2), (CxVector)oldop.getArgumentAt(3));        		
        		} else if (oldop.isExecuteImmediate()) {
        			ps.executeImmediate((String)oldop.getArgumentAt(0));
        		} else if (oldop.isWriteBLOB()) {
        			b = (CxVector) oldop.getArgumentAt(0);
        			ps.writeBLOB(b, (Long) oldop.getArgumentAt(1), (Integer) oldop.getArgumentAt(2));
        		} else if (oldop.isRetrieveId()) {
        			ps.retrieveIdOrCount((String)oldop.getArgumentAt(0), (CxVector)oldop.getArgumentAt(1));        		
        		} else if (oldop.isUnloggedOperation()) {
        			nonLogging = nonLoggingAtBegin;
        			return;
        		} else {
        			throw new PersistentSessionException(CxContext.msgs.generateMsg(5053, 8, ps.getName()));
        		}
        	} finally {
      		    nonLogging = nonLoggingAtBegin;
        	}
        	return;    		
    	}

    	// retry the transaction on persistent session layer if all operations 
    	// in the transaction can be reexecuted there.
    	if (!canReexecuteInPSLayer()) {
    		// The check runs before any operation is replayed, so nothing is re-executed when even
    		// one record cannot be.
    		nonLogging = nonLoggingAtBegin;
    		throw new PersistentSessionTransientException(CxContext.msgs.generateMsg(5054, 6, ps.getName()));
    	}
    	try {
    		int size = execlog.size();
    		for (int i = 0; i < size; i++) {
    			oldop = (OperationRecord) execlog.elementAt(i);
    			
    			if (oldop.isStoredProcedure()) {
    				throw new PersistentSessionTransientException(CxContext.msgs.generateMsg(5052, 6, ps.getName())); 
    			}
    			else if (oldop.isDoService()) {
    				ps.doService((String)oldop.getArgumentAt(0), (CxVector)oldop.getArgumentAt(1), (CxVector)oldop.getArgumentAt(2), (CxVector)oldop.getArgumentAt(3));
    				if (oldop.isUpdateStatement() && oldop.isSuccessfullyExecuted()) {
    					// Replay must affect the same number of rows as the first run; for
    					// example, a recorded count of 3 and a replayed count of 2 raise a
    					// transient exception. The recorded value must be the Integer stored by
    					// logUpdateCount.
    					if (ps.getUpdateCount() != ((Integer) oldop.getReturnValue()).intValue()) {
        					throw new PersistentSessionTransientException(CxContext.msgs.generateMsg(5056, 6, ps.getName())); 			    			    					
    					}
    				}
    			} else if (oldop.isExecuteImmediate()) {
    				ps.executeImmediate((String)oldop.getArgumentAt(0));
    				if (oldop.isUpdateStatement() && oldop.isSuccessfullyExecuted()) {
    					if (ps.getUpdateCount() != ((Integer) oldop.getReturnValue()).intValue()) {
    						throw new PersistentSessionTransientException(CxContext.msgs.generateMsg(5056, 6, ps.getName())); 
    					}
    				}
    			} else if (oldop.isWriteBLOB()) {
    				b = (CxVector) oldop.getArgumentAt(0);
    				ps.writeBLOB(b, (Long) oldop.getArgumentAt(1), (Integer) oldop.getArgumentAt(2));
    			} else if (oldop.isRetrieveId()) {
    				ps.retrieveIdOrCount((String)oldop.getArgumentAt(0), (CxVector)oldop.getArgumentAt(1));
					if (oldop.isSuccessfullyExecuted()) {
						// The recorded return value must be the Long stored by logBLOBId for this
						// record, otherwise the cast fails.
						if (ps.getBlobId() != ((Long) oldop.getReturnValue()).longValue()) {
							throw new PersistentSessionTransientException(CxContext.msgs.generateMsg(5056, 6, ps.getName())); 
						}
					}
    			} else if (oldop.isUnloggedOperation()) {
					// A successful unlogged operation cannot be redone here. One that never
					// succeeded ends the replay, and the records after it are not run.
					if (oldop.isSuccessfullyExecuted()) {
						throw new PersistentSessionTransientException(CxContext.msgs.generateMsg(5053, 6, ps.getName())); 
					} else {
    			        nonLogging = nonLoggingAtBegin;
    			        return;
					}
    			} else {
    				throw new PersistentSessionException(CxContext.msgs.generateMsg(5053, 8, ps.getName()));
    			}
    		}
    	
    	} finally {
    		nonLogging = nonLoggingAtBegin;
    	}
    }

    /**
     * Erases all recorded items in this log instance.
     * 
     * @return       void
     */
    public void clearContent()
    {
    	// Only the records are removed; inTransaction and the logging switch keep their values.
    	execlog.removeAllElements();
    }

    /**
     * Copies the given CxVector into a new local CxVector and returns its reference.
     * Returns null when the given container is null or empty.
     */
    private CxVector localContainer(CxVector container)
    {
    	// The copy is a snapshot: later changes to the caller's vector do not alter the record,
    	// but the elements themselves are shared. An empty or null container is recorded as null,
    	// so replay passes null rather than an empty vector.
    	CxVector lct = null;
    	int size = 0;
    	
    	if (null != container) {
    		size = container.size();
    	}
    	if (0 == size) {
    		lct = null;
    	} else {
    		lct = new CxVector(container.size());
    		for (int i = 0; i < size; i++) {
    			lct.addElement(container.elementAt(i));
    		}
    	}
    	return lct;
    }
    
    /**
     * This class defines the detailed items in the OperationLog. Each record should 
     * be able to tell which kind of operation i am, what's my arguments, return value,
     * and which flags were set.
     *
     */
    private class OperationRecord 
    {
    	private final static int MAX_ARGS_LENGTH = 4; 
    	
    	private int opType = UNUSED;
    	/**
    	 * Types are distinct bits but are compared with ==, so a record has exactly one type.
    	 */
    	public final static int    UNUSED                   = 0x0000;
    	public final static int    DO_SERVICE               = 0x0001;
    	public final static int    EXECUTE_IMMEDIATE        = 0x0002;
    	public final static int    WRITE_BLOB               = 0x0004;
    	public final static int	   RETRIEVE_ID	            = 0x0008;
    	public final static int	   UNLOGGED	                = 0x0010;
    	
    	private int flags = NO_ANY_FLAG;
    	public final static int    NO_ANY_FLAG			    = 0x0000;
    	public final static int    SUCCESSFULLY_EXECUTED	= 0x0001;
    	public final static int	   QUERY_STATEMENT	        = 0x0002;
    	public final static int    UPDATE_STATEMENT	        = 0x0004;
    	public final static int    STORED_PROCEDURE	        = 0x0008;
    	public final static int    TWO_WAY_OPERATION	    = 0x0010;

    	private int argc = 0;
    	private Object[] arguments = null;
    	private Object rtnValue = null;;
    	
    	
    	/**
    	 * default ctor
    	 */
    	OperationRecord()
    	{
    		opType = UNUSED;
    		flags = NO_ANY_FLAG;
    		argc = 0;
    		arguments = null;
    		rtnValue = null;
    	}
    	
    	/**
    	 * ctor for common use, setting the operation type.
    	 * @param newtype   int
    	 */
    	OperationRecord(int newtype)
    	{
    		this();
    		opType = newtype;
    	}
    	
    	/**
    	 * setType method sets the opType to the input argument's value
    	 * @param newtype int
    	 */
    	public void setType(int newtype)
    	{
    		opType = newtype;
    	}

    	/*
    	 * Following methods define the operation type.
    	 * the return value tells whether I am.
    	 */
    	public boolean isUnused()
    	{
    		return (UNUSED == opType);
    	}
    	
    	public boolean isDoService()
    	{
    		return (DO_SERVICE == opType);
    	}
    	
    	public boolean isExecuteImmediate()
    	{
    		return (EXECUTE_IMMEDIATE == opType);
    	}
    	
    	public boolean isWriteBLOB()
    	{
    		return (WRITE_BLOB == opType);
    	}
    	
    	public boolean isRetrieveId()
    	{
    		return (RETRIEVE_ID == opType);
    	}

    	public boolean isUnloggedOperation()
    	{
    		return (UNLOGGED == opType);
    	}
    	
    	/**
    	 * Sets the given flag.
    	 * Query and update statement flags exclude each other.
    	 */
    	public void setFlag(int newFlag)
    	{
    		// Query and update flags exclude each other. For example, flags 0x05 (success and
    		// update) become 0x03 after setFlag(QUERY_STATEMENT). The "> 0" tests work because all
    		// flags are small positive bits.
    		flags |=  newFlag;
    		if ((newFlag & QUERY_STATEMENT) > 0) {
    			flags &= (~UPDATE_STATEMENT);
    		} else if ((newFlag & UPDATE_STATEMENT) > 0) {
    			flags &= (~QUERY_STATEMENT);
    		}
    	}
    	
    	/**
    	 * Following methods check the type of flag.
    	 * The return value tells whether I am.
    	 */
    	public boolean isSuccessfullyExecuted()
    	{
    		return ((flags & SUCCESSFULLY_EXECUTED) > 0);
    	}

    	public boolean isQueryStatement()
    	{
    		return ((flags & QUERY_STATEMENT) > 0);
    	}

    	public boolean isUpdateStatement()
    	{
    		return ((flags & UPDATE_STATEMENT) > 0);
    	}

    	public boolean isStoredProcedure()
    	{
    		return ((flags & STORED_PROCEDURE) > 0);
    	}

    	public boolean isTwoWayOperation()
    	{
    		return ((flags & TWO_WAY_OPERATION) > 0);
    	}

    	/**
    	 * Set the arguments associated with this operation, which should 
    	 * take a length-specified array of the object type as the input argument.
    	 * The caller is reponsible for creating the proper and valid object array,
    	 * the callee will assign that object array's reference to local object/variable.
    	 * A null or empty array is ignored.
    	 * 
    	 * @param  params    Object []
    	 */
    	public void setArguments(Object[] params)
    	{
    		if (null == params || params.length <= 0) {
    			return;    			
    		}
    		argc = params.length;
    		// The array reference is kept as given; changes the caller makes to it afterwards show
    		// through.
    		arguments = params;
    	}
    	
    	/**
    	 * Get the argument recorded by this operation by using a given argument Id.
    	 * It returns null when no arguments are set or index is out of bound.
    	 * otherwise return the argument reference specified by the given argId
    	 *
    	 * @param   argId int	
    	 * @return  the reference of the argument object specified by the argId/Index
    	 * 			the argId/Index starts from Zero
    	 */
    	public Object getArgumentAt(int argId)
    	{    		
    		// Out-of-range or unset indexes give null rather than throwing.
    		if (argId < 0 || argc <= 0 || argId >= argc) {
    			return null;
    		}    		
    		return arguments[argId];
    	}
    	
    	/*
    	 * Following methods handle the return value of the PS operations.
    	 * 
    	 * 1. setReturnValue should only be used for the operation's return data or object reference
    	 * 2. getReturnValue should only be used for retrieving/casting data based on the operation type
    	 */
    	public void setReturnValue(Object obj)
    	{
    		rtnValue = obj;
    	}
    	
    	public Object getReturnValue()
    	{
    		return rtnValue;
    	}
    }
    
    
    
}
