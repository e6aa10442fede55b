package PrineVel.SystemManagement;

import PrineVel.CxVector;
import PrineVel.Exceptions.IndirectGetMethodException;
import PrineVel.Exceptions.InvalidMonitorTypeException;
import PrineVel.Exceptions.MethodNotImplementedException;
import PrineVel.Exceptions.MonitorNotFoundException;

import java.sql.Timestamp;

 /*
  * A <code>ServerPersistTask</code> instance is bound to each schedulable element by 
  * <code>PersistTimer</code>.
  * Server Persistent task obtains tuple for the server persistence and enqueues it into the persistQueue when
  * snapshot interval expires.
 */

class ServerPersistTask extends PersistTask
{
	private final static String copyright = "(C) Copyright Example Systems 1997, 2003.";	

	/**
	 * This must equal the key the handler's callback checks for server tuples; otherwise the tuple
	 * is dropped.
	 */
	String lTableName = "CxPersistentMonitorServer";

	/**
	 * Gets the tuple from the domainMember and enqueues it to persistQueue
	 */

	public void run()
	{
		CxVector queueArray = ServerPersistTask.getServerPersistInfo(domainMember);

		// Place the tuple on the persist queue.
		PersistTask.enqueueStatistics(lTableName,queueArray);
	}

	static CxVector getServerPersistInfo(DomainMember domainMember){
		// Seven elements, in this order: time stamp, name, version, failed calls, total calls,
		// failed events, total events.
		CxVector persistInfo = new CxVector(7);
        String failedCalls = null;
        String totalCalls = null;
        String failedEvents = null;
        String totalEvents = null;
        String field = null;
		try{
                // field records which counter was being read, so the error message can name it.
                field = "failedCalls";
			    failedCalls = (String) domainMember.getValue(field);
                field = "totalCalls";
                totalCalls = (String) domainMember.getValue(field);
                field = "failedEvents";
                failedEvents = (String) domainMember.getValue(field);
                field = "totalEvents";
                totalEvents = (String) domainMember.getValue(field);
		}
		catch (IndirectGetMethodException e1){
                // After any failure, the counters not yet read stay null, and the tuple is still
                // built and returned with null in those slots.
                PersistentMonitorHandler.handleException(26012, field, null);
		}
		catch (MethodNotImplementedException e2){
                PersistentMonitorHandler.handleException(26010, null, null);
		}
		catch (InvalidMonitorTypeException e3){
                PersistentMonitorHandler.handleException(26015, field, null);
		}
		catch (MonitorNotFoundException e4){
		    PersistentMonitorHandler.handleException(26017, field, null);
		}
		
		// The time stamp marks when the tuple is built, for timer runs and for the final snapshot
		// in manageShutdown alike.
		persistInfo.addElement(new Timestamp(System.currentTimeMillis()));
		persistInfo.addElement(domainMember.getName());
		persistInfo.addElement(domainMember.getVersion());
        persistInfo.addElement(failedCalls);
        persistInfo.addElement(totalCalls);
        persistInfo.addElement(failedEvents);
        persistInfo.addElement(totalEvents);
		return persistInfo;
	}
}
