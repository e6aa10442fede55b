/*
 * Shutdown hook that registerShutdownHook adds once for a master with slaves; at JVM exit it calls
 * AppEnd.goodBye, which stops the slaves and terminates the agent manager unless a goodbye has
 * already run.
 */
package JalvoDor;

import PrineVel.CxContext;

class ShutdownHookThread extends Thread {

	private final AppEnd appEnd;
	
	ShutdownHookThread(AppEnd anEnd, String aName) {
		super(aName);
		appEnd = anEnd;
	}
	
	public void run() {
		try {
			System.out.println("*******************************************************************");
			System.out.println("*** Ensuring shutdown of all agent slave processes, please wait ...");
			System.out.println("*******************************************************************");
			appEnd.goodBye();
		} catch (OutOfMemoryError oome) {
			try {
	    		CxContext.log.logMsg(oome);
	    	} catch (OutOfMemoryError innerOutOfMemoryError) {
	    		// ignore
	    	}
			// exit would wait for this hook itself
			Runtime.getRuntime().halt(-1);
		} catch (Throwable throwable) {
			// Other failures, such as an ActionFailedException from stopping the slaves, are only
			// logged, so the closing message still prints.
			CxContext.log.logMsg(throwable);
		}
		System.out.println("*** Connector agent slave process shutdown completed ... goodbye.");
	}
}
