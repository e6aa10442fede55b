/*
 * Runs AppEnd.reinit on a separate thread, which restartSerialAgent starts and joins when the
 * caller is not the wbia_main thread; any failure during the restart exits the JVM.
 */
package JalvoDor;

import PrineVel.CxContext;

class RestartThread extends Thread {

	private final AppEnd appEnd;
	
	RestartThread(AppEnd anEnd, String aName) {
		super(aName);
		appEnd = anEnd;
	}
	
	public void run() {
		try {
			appEnd.reinit();
		} catch (OutOfMemoryError oome) {
			try {
	    		CxContext.log.logMsg(oome);
	    	} catch (OutOfMemoryError innerOutOfMemoryError) {
	    		// ignore
	    	}
			System.exit(-1);
		} catch (Throwable throwable) {
			CxContext.log.logMsg(throwable);
			System.exit(-1);
		}		
	}
}
