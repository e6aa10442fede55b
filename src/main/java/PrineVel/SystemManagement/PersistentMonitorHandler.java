package PrineVel.SystemManagement;

import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentMonitorCollaborationsException;
import PrineVel.Exceptions.PersistentMonitorConnectorsException;
import PrineVel.Exceptions.PersistentMonitorServerException;
import PrineVel.PersistentServices.PersistentMonitorCollaborations;
import PrineVel.PersistentServices.PersistentMonitorConnectors;
import PrineVel.PersistentServices.PersistentMonitorServer;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.ThreadingServices.ThreadCallback;
import PrineVel.ThreadingServices.ThreadPool;
import PrineVel.util.concurrent.LinkedQueue;

import java.util.Enumeration;
import java.util.Hashtable;

/* The <code>PersistentMonitorHandler</code> class runs in its own thread. It reads from the queue associated with it,
*  which contains the information to be persisted, and performs insert statements in batches of at most 100 entries
*  per table. The inserts are done through another thread, the <code>PersistentThreadPool</code>. While the queue is
*  empty, this thread sleeps for 10 seconds before checking again.
*/

/**
* Responsible for servicing the persistent monitoring requests
* of all the components present in its domain. The component can 
* either be a Collaboration, a Connector or the Server.
* PersistentMonitoringService will schedule the components which have 
* non zero snapshot frequency for time interval whose value is the snapshot
* frequency. A TimerTask is scheduled for every active component which has
* non-zero snapshot frequency. These tasks place the tuples in the queue
* associated with this class on getting fired. Another thread pulls out the
* tuples from the queue and puts them in the database tables.
*/
public class PersistentMonitorHandler implements java.lang.Runnable
{
    private final static String copyright = "\n\nLicensed Materials - Property of Example Systems\n"
                                          + "5724-C10, 5724-E30, 5724-D17\n"
                                          + "(C) Copyright Example Systems 1997, 2003. All Rights Reserved.\n"
                                          + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
                                          + "restricted by GSA ADP Schedule Contract with Example Systems.\n\n";
	/*
	 * Stores a copy of the domainMembers States.
	 */
	static Hashtable schedulableElements = new Hashtable();

	// shutdownFlag = Indicates whether engine is being shutdown gracefully or not.
	static boolean shutdownFlag = false;

	// Variable to represent currently schedulable element
	static DomainMember currentElement = null;

	// Queue holding the tuples waiting to be persisted
    protected static LinkedQueue persistQueue = new LinkedQueue();	

    static PersistTimer     persistTimer = new PersistTimer();

    // To store the detected task from a domain member
    static DomainMember detectedTask = null;

    //status specifies current status
    static String status = "RUNNING";

    //Indicates the action to be taken on encountering an exception
    static String errorHandling = "continue";

    static  ThreadPool persistentThreadPool =  new ThreadPool     ("PersistentMonitorThreadPool", 1, 1);

    /**
    * Helper for the Collaborations Table
    */
    static PersistentMonitorCollaborations perMonCollabHelper = new PersistentMonitorCollaborations();

    /**
    * Helper for the Connectors Table
    */    
    static PersistentMonitorConnectors perMonConnHelper = new PersistentMonitorConnectors();

   /**
    * Helper for the Server Table
    */
    static PersistentMonitorServer perMonServerHelper = new PersistentMonitorServer();

    /**
    * The maximum number of entries inserted into a table in one batch.
    */ 
    static int insertBatchSizeMax = 100; 


    /**
     * Hands one batch write to persistentThreadPool. Each queue entry is a Hashtable keyed by
     * table name, whose value is one tuple. A batch ends when the queue is empty or any one table
     * reaches insertBatchSizeMax tuples. So 100 collaboration tuples end the batch even if
     * connector tuples are still queued.
     */
    public void callbackMethod() throws Exception {
        persistentThreadPool.callFromOtherThread(new ThreadCallback() {

            public void callback() {
                Hashtable t = null;
                CxVector connStats =  new CxVector(insertBatchSizeMax);
                CxVector collabStats = new CxVector(insertBatchSizeMax);
                CxVector serverStats = new CxVector(insertBatchSizeMax);
                PersistentSession session = null; 
                collabStats.clear();
                connStats.clear();
                serverStats.clear();

                try{
                    // Outside shutdown, the first entry is taken with a blocking take(). During
                    // shutdown that step is skipped, so the final drain never waits on an empty
                    // queue.
                    if (!status.equals("SHUTTING_DOWN")){
                        
                        t = (Hashtable) persistQueue.take();
                        // Only the first matching key counts, checked in the order collaborations,
                        // connectors, server. An entry with none of these keys is dropped.
                        if (t.containsKey("CxPersistentMonitorCollabs")){
                            // add stores the whole tuple vector as one element, so size() counts
                            // tuples, not columns.
                            collabStats.add((CxVector) t.get("CxPersistentMonitorCollabs"));
                        }
                        else if(t.containsKey("CxPersistentMonitorConnectors")){
                            connStats.add((CxVector) t.get("CxPersistentMonitorConnectors"));
                        }
                        else if(t.containsKey("CxPersistentMonitorServer")){
                            serverStats.add((CxVector) t.get("CxPersistentMonitorServer"));
                        }
                    }
                    while(!persistQueue.isEmpty() && connStats.size()!=insertBatchSizeMax && collabStats.size()!=insertBatchSizeMax && serverStats.size()!=insertBatchSizeMax){
                        t = (Hashtable) persistQueue.poll(0);
                        if (t.containsKey("CxPersistentMonitorCollabs")){
                            collabStats.add((CxVector) t.get("CxPersistentMonitorCollabs"));
                        }
                        else if(t.containsKey("CxPersistentMonitorConnectors")){
                            connStats.add((CxVector) t.get("CxPersistentMonitorConnectors"));
                        }                        
                        else if(t.containsKey("CxPersistentMonitorServer")){
                            serverStats.add((CxVector) t.get("CxPersistentMonitorServer"));
                        }
                    }
                    
                }
                catch (InterruptedException e)
                {
                    // The finally block below still runs on this return, so tuples already taken
                    // are written before the callback exits.
                    return;
                }
                finally{
                    try{
                        // One session carries all three inserts and a single commit. A failing
                        // insert skips the commit and is reported through handleException with the
                        // message number carried by the exception.
                        session = EngineGlobals.getEngine().getPersistentSession(0, 0);
                        if (collabStats.size()>0)
                            perMonCollabHelper.insertCollabStats(session, collabStats);
                        if (connStats.size()>0)
                            perMonConnHelper.insertConnStats(session, connStats);
                        if(serverStats.size()>0)                       
                            perMonServerHelper.insertServerStats(session, serverStats);
                        
                        session.commit();
                    }
                    catch (PersistentMonitorCollaborationsException pdex2)
                    {
                        handleException(pdex2.getExceptionObject().getMsgNumber(),pdex2.getMessage(),null);
                    }
		            catch (PersistentMonitorConnectorsException pdex3)
		            {
                        handleException(pdex3.getExceptionObject().getMsgNumber(),pdex3.getMessage(),null);
		            }
		            catch (PersistentMonitorServerException pdex5)
		            {
                        handleException(pdex5.getExceptionObject().getMsgNumber(),pdex5.getMessage(),null);
		            }
                    catch (InterchangeExceptions ie)
                    {
                        handleException(ie.getExceptionObject().getMsgNumber(),ie.getMessage(),null);
                    }                                                           
                    finally
                    {
                        // Releases only when a session was obtained, including the case where an
                        // insert or the commit threw.
                        if (session != null)
                        {
                            session.release();
                            session = null;
                        }
                    }
                }
            }
        });
    }


	/**
	 * Reads data from the event queue and inserts it into corresponding tables
     * through the thread pool, until shutdown is requested and the queue is empty.
	 */
    public void run() {
            // Once shutdown starts, the loop keeps going until the queue is empty, so the
            // snapshots enqueued by manageShutdown are still written.
            while (!status.equals("SHUTTING_DOWN") || !persistQueue.isEmpty()){
		try{
                    /* Check whether there are elements in the queue or not.
                    *  If empty, sleep before checking again.
                    */
                    if(!persistQueue.isEmpty()){
                        callbackMethod();
                    }
                    else{
                        // While the queue is empty it checks every 10 seconds (10000 ms).
                        // manageShutdown interrupts this sleep, so shutdown need not wait out the
                        // interval.
                        Thread.sleep(10000); 
                    }
                }
                catch(InterruptedException e){
                    // Keep looping; the loop condition decides when to stop.
                }
                catch (Exception e){
                    // A failure to hand off the batch is reported as message 26030. The loop then
                    // continues, unless errorHandling is "shutdown".
                    handleException(26030,null,null);
                }
        }

        // status is SHUTTING_DOWN here, so this callback only drains with non-blocking polls.
        try{
            /* Empty the remaining elements in the queue and insert it into the table. */
            callbackMethod(); 
        }   
        catch (Exception e){
            handleException(26030,null,null);
        }
    }

	public PersistentMonitorHandler() {
        try{

		    // This value drives handleException: "continue" logs, "shutdown" logs and exits.
		    errorHandling = CxContext.config.getAttrValue("PERSISTENT_MONITORING","ACTION_ON_ERROR");
        }
        catch (CxConfigException ce)
        {
            // Log a message and proceed with the default value
            CxExceptionObject eo = ce.getExceptionObject();
            eo.setMsgType(4);
            CxContext.log.logMsg(eo);
            errorHandling = "continue";
        }
        finally{
		    // The member table is rebuilt whether or not the config read failed. If
		    // shutdownGraceful ran earlier, no tasks are scheduled and the shutdown path runs
		    // instead.
		    updateSchedulableElements();
	
		    if (!shutdownFlag)
		    	manageTasks();
		    else
		    	manageShutdown();
        }
	}

    
	public static LinkedQueue getLinkedQueue()
	{
		return persistQueue;
	}

	public static boolean needsTask(DomainMember dm)
	{
		// This is the same test manageShutdown uses for the final snapshot. Members that are not
		// Active, or whose frequency is 0 or less, get no task.
		if (SystemManagementUtil.getStatusString(dm.getStatus()).equals("Active") &&
		    dm.getSnapshotFrequency() > 0)
			return true;

		return false;
	}

	/**
	 * Schedule a task in to the persistTimer object for a given
     * DomainMember element, or remove its task if it no longer needs one.
	 */
	public static void manageTaskForDomainMember(DomainMember dm)
	{

		if (needsTask(dm))
		{
			// May need to add a new task to the schedulable tasks
			if ((detectedTask = persistTimer.getTask
			     (dm)) == null)
			{
				persistTimer.addTask(dm);
			}
			else
			{
				// A changed member's task is replaced by a remove followed by an add. An unchanged
				// member keeps its running task.
				if (persistTimer.detectChangeTask(dm))
				{
					persistTimer.removeTask(dm);
					persistTimer.addTask(dm);
				}
			}

		}
		else	// May need to remove a task in the schedulable tasks
		{
			if ((detectedTask = persistTimer.getTask(dm)) != null)
				persistTimer.removeTask(dm);
		}
	}

   	/**
	 * Takes each schedulable element (stored in a hash table) and
	 * schedules or removes its persist task as necessary.
	 */

	public static void manageTasks(){

		// Schedule the objects using the schedulable elements.

		Enumeration elementList = schedulableElements.keys();

		while (elementList.hasMoreElements())
		{
			String key = 	(String) elementList.nextElement();
			currentElement = (DomainMember) 	schedulableElements.get(key);
            manageTaskForDomainMember(currentElement);
		}

	}

	/**
	* Shuts down the persist thread
	*/
	public static void manageShutdown()
	{
		/* Remove all the tasks from the persistTimer
		 * and then cancel the timer
		 */
		persistTimer.removeAllTasks();
		// Tasks are removed and the timer cancelled first, so no periodic task adds tuples while
		// the final snapshots below are enqueued.
		persistTimer.cancel();

		 Enumeration elementList = schedulableElements.keys();
                while (elementList.hasMoreElements())
                {
                        String key =    (String) elementList.nextElement();
                        currentElement = (DomainMember)         schedulableElements.get(key);
			if (SystemManagementUtil.getStatusString(currentElement.getStatus()).equals("Active") &&
		    		currentElement.getSnapshotFrequency() > 0)
			{

				// The type codes match updateSchedulableElements: 0 server, 1 collaboration, 2
				// connector. Any other type gets no final snapshot.
				switch (currentElement.getType())
				{
					case 0: // server
					{
						PersistTask.enqueueStatistics("CxPersistentMonitorServer",ServerPersistTask.getServerPersistInfo(currentElement));
					       break;	
					}				
					
					case 1: // collaboration
					{		
						PersistTask.enqueueStatistics("CxPersistentMonitorCollabs",CollabPersistTask.getCollabPersistInfo(currentElement));

						break;
					}

					case 2: // connector
					{		
						PersistTask.enqueueStatistics("CxPersistentMonitorConnectors",ConnPersistTask.getConnPersistInfo(currentElement));		
					
						break;	
					}
				}							
			}                
        }
		// status changes only after the final snapshots are queued, and run() keeps draining until
		// the queue is empty. A callback interrupted while blocked in take() returns through its
		// finally and still writes what it took.
		PersistentMonitorHandler.status = "SHUTTING_DOWN";
        PersistentMonitorHandler.persistentThreadPool.interrupt();
        // If thread in run mode is waiting for events, interrupt is called so that graceful shutdown is performed.
        EngineGlobals.getEngine().getPersistentMonitorThread().interrupt();
	}

	/**
	 * Remove a known schedulable object.
	 *
	 */
	public static void removeScheduleableElement(DomainMember dm)
	{
		// The member's task is cancelled before the member is dropped, so no timer task is left
		// for an untracked member. The key must be built as name + "::" + type, as at the put
		// sites; e.g. name Orders of type 1 gives "Orders::1".
		if (schedulableElements == null)
			return;

		// Cancel any task scheduled for this object

		if (persistTimer.getTask(dm) != null)
		{
			persistTimer.removeTask(dm);
		}

		// Remove the element from schedulable components

		schedulableElements.remove
		(dm.getName() + "::" + dm.getType());
	}


	/**
	 * Update schedulable members
	 */

	public static void updateStatusSchedulableElements(DomainMember dm)
	{
		// Hashtable

		schedulableElements.put(dm.getName() + "::" +
		                        dm.getType(), dm);
	}

    /**
     * Rebuilds the hashtable of schedulable elements from the collaboration,
     * connector and server members of the domain.
     */
	public static void updateSchedulableElements()
	{
		// Without a domain state manager the table is left as it is, not cleared.
		if (CxContext.domainStateManager == null)
			return;
		// Get the list of the schedulable objects (1 = collaborations, 2 = connectors, 0 = server)
        DomainMember collabMembers[] = CxContext.domainStateManager.getMembers(1);
        DomainMember connMembers[] = CxContext.domainStateManager.getMembers(2);
        DomainMember serverMembers[] = CxContext.domainStateManager.getMembers(0);
        
		// Members are laid out as collaborations, then connectors, then the server. For example,
		// 3, 2 and 1 members give six slots, with connectors at 3 and 4 and the server at 5.
		DomainMember dms[] = new DomainMember[collabMembers.length+connMembers.length+serverMembers.length];

		// We take a list of all the components.
		// Based upon what we see here, we either create
		// schedulable elements, change, or make certain
		// no tasks are scheduled for the elements

		System.arraycopy(CxContext.domainStateManager.getMembers(1),
		                 0, dms, 0, collabMembers.length);
		System.arraycopy(CxContext.domainStateManager.getMembers(2),
		                 0, dms, collabMembers.length, connMembers.length);        
        System.arraycopy(CxContext.domainStateManager.getMembers(0),
	         0, dms, collabMembers.length+connMembers.length, serverMembers.length);

		// Clearing drops members no longer in the domain, but their timer tasks are not touched
		// here. manageTasks only visits members still in the table.
		schedulableElements.clear();

		// Now, check each entry

		boolean traceSnapFreq = false;

		for (int i = 0; i < dms.length; i++)
		{
			// Two members with the same name and type share a key, and the later one replaces the
			// earlier.
			schedulableElements.put
			(dms[i].getName() + "::" + dms[i].getType(),
			 dms[i]);

			if (isTraceEnabled(2))
			{
				trace("Snapshot frequency for " + dms[i].getName()
				      + ": " + dms[i].getSnapshotFrequency());
			}

			if (dms[i].getSnapshotFrequency() > 0)
				traceSnapFreq = true;
		}

		// Level 1 reports once if any member has a positive frequency; level 2 lists every member.
		if (isTraceEnabled(1) && traceSnapFreq)
		{
			trace("Snapshot frequency is configured for some of the components.");
		}
	}

	/*
	 * Sets the shutdown flag and shuts down the persist thread.
	 */
	public static void shutdownGraceful(boolean shutdown)
	{
		// The flag is set first, so a handler constructed afterwards goes straight to
		// manageShutdown.
		shutdownFlag = shutdown;
		manageShutdown();
	}

	public static boolean getShutdownFlag()
	{
		return shutdownFlag;
	}

    public static PersistTimer getPersistTimer(){
        return persistTimer;
    }

    /**
	 * This is a convenience method to handle all our common exceptions easily.
	 * errorHandling is the configured action to take on each error.
	 * msgID is the repository message number
	 * subject and details is added to the base message from the repository where the %s fields
	 * are, if specified by the caller.
	 */
	public static void handleException(int msgID, String subject, String details)
	{
        CxExceptionObject eo = null;

        // A message is generated on every call. If errorHandling is neither "continue" nor
        // "shutdown", the message is not logged and no action follows; the comparisons are
        // case-sensitive.
        eo = CxContext.msgs.generateMsg(msgID,6, subject, details);
	
        if (errorHandling.equals("continue"))
        {
            // logMsg and proceed.
            CxContext.log.logMsg(eo);

        }
        else if (errorHandling.equals("shutdown"))
        {
            // logMsg and exit the process.
            CxContext.log.logMsg(eo);
            // Ends the whole JVM with status 1, after logging.
            System.exit(1);
        }
        return;
	}

	public static void trace(String msg)
	{
		CxContext.trace.write( 
		 "PERSISTENT_MONITORING_SERVICE",
		 "   ",
		 ":" + msg );
	}

	public static boolean isTraceEnabled(int level)
	{
		// This category name must match the one trace writes to.
		return ((CxContext.trace.getMyTraceObject("PERSISTENT_MONITORING_SERVICE").isEnabled(level))?
		        true :
		        false);
	}

}
