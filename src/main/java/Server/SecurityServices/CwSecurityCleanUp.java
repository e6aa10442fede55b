package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.Exceptions.CwSecurityException;

import java.util.Vector;

/**
 * Thread that takes the session contexts queued for cleanup and removes
 * them from its queue.
 */
public class CwSecurityCleanUp extends Thread
{
    /**
     *  This constant identifies the copyright for a component
     *  of a product.
     */
    public static final String copyrights =
    "Licensed Material - Property of Acme " +
    "Acme(R) Skylark(R) Servers(R) " +
    "Version 4.1, 5724-C10. " +
    "(C) Copyright Acme 1997-2002 - All Rights Reserved. " +
    "US Government Users Restricted Rights - Use, duplication or" +
    "disclosure restricted by GSA ADP Schedule Contract with Acme.";

    /** 
     * The mutex on which this thread waits.
     */
    private Object mutex = new Object();
    /**
     * Session contexts waiting for cleanup.
     */
    private Vector queue = new Vector();

    public static CxMsgFormat msg = CxContext.msgs;

    /** 
     * Create this object.  Automatically starts itself.
     */
    CwSecurityCleanUp()
    {
        super("CwSecurityCleanUp Thread");
        // The thread starts from its own constructor, so creating the object is enough to begin
        // waiting for work.
        start();
    }

    /**
     * Logs the exception if it ends unexpectedly.
     */
    public void run()
    {
        try
        {
            while (true)
            {
                int size;
                synchronized(mutex)
                {
                    // The thread waits before it reads the queue, so entries added while it is not
                    // waiting stay queued until the next startCleanUp call wakes it.
                    mutex.wait();
                    if (queue != null)
                    {
                        // The size is read under the lock that startCleanUp also holds, so no
                        // entries arrive while the loop drains them.
                        size = queue.size();
                    }
                    else
                    {
                        // Any exception is caught outside the loop, so the thread logs it and
                        // stops; after that, startCleanUp only queues entries.
                        throw new CwSecurityException(
                            msg.generateMsg(81011, 6));
                    }
                    CwLogout engineInterface;
                    CwSessionContext tempContext;
                    // each pass removes the head, so the next entry is always at index 0
                    for (int i = 0; i < size; i++)
                    {
                        tempContext = ((CwSessionContext)queue.elementAt(0));
                        // Each queued context must be non-null, or the outer catch ends the
                        // thread.
                        engineInterface =
                          tempContext.getEngineInterface();
                        tempContext = null;
                        engineInterface = null;
                        queue.remove(0);
                    }
                }
            }
        }
        catch (Exception e)
        {
            CxContext.log.logMsg (e);
        }
    }

    /**
     * Queues the passed in sessionContext for cleanup and wakes the
     * cleanup thread.
     *
     * @param context (IN)  The session context for which cleanup will be done.
     */
    public void startCleanUp(CwSessionContext context)
    {
        synchronized(mutex)
        {
            // Queuing and notifying happen under the mutex the thread waits on, so the wakeup
            // cannot slip between its size read and its removals.
            queue.add(context);
            mutex.notifyAll();
        }
    }
}
