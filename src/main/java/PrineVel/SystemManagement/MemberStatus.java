package PrineVel.SystemManagement;

import PrineVel.CxExceptionObject;

import java.util.Date;

/**
 * <code>MemberStatus</code> holds the status of a member in recent past.
 * There is a cause tied to the status, so that it is easy to correlate the
 * status with the problem that led to it.
 *
 */
public class MemberStatus
{
    /**
     * UNKNOWN is 0 and the change codes are 1, 2 and 4, so each change code differs from the
     * starting value and from the others.
     */
    private final static String copyright = "(C) Copyright Example Systems 1997, 2003.";
	public int			 status;
	public CxExceptionObject cause;
    public Date timeStamp;
    public boolean delFlag = false;
	public final static int	UNKNOWN = 0;
    /**
    * Change Status of the member under question. It is helpful in
    * understanding the last change associated with the member.
    * 
    */
    public final static int ADD = 1; /* New member has been added */
    public final static int UPDATE = 2; /* Member has been updated */
    public final static int STATE_CHANGE = 4; /* Member has changed state */ 
    public int changeStatus; /* Change Status */

    /**
    * Constructor.
    * 
    * The change status starts as UNKNOWN.
    * @param status Status of the member.
    * @param cause Exception causing the status change.
    */
	public MemberStatus(int status, CxExceptionObject cause)
	{
		this.status = status;
		this.cause = cause;
		// The time stamp is taken once, here; later writes to status or changeStatus leave it
		// unchanged.
		timeStamp = new Date();
        delFlag = false;
        changeStatus  = UNKNOWN;
	}

    public boolean isDelFlagSet() {
        return delFlag;
    }
}
