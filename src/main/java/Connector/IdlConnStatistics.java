/*
 * Serves a connector's ConnStatistics over CORBA as read-only attributes, with one reference per
 * connector name cached in a static table. getIStatistics activates a servant on the first request
 * for a name and returns the cached reference afterwards, and removeIStatistics drops and
 * deactivates it. Each getter reads the wrapped object's field at call time, so values follow
 * later changes to that object.
 */
package Connector;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;

import IdlStubs.IConnStatistics;
import IdlStubs.IConnStatisticsHelper;
import IdlStubs.IConnStatisticsPOA;

import java.util.Hashtable;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class IdlConnStatistics extends IConnStatisticsPOA
{
  private static final String copyright = "(C) Copyright Example Vendor 1997, 2003.";

	private ConnStatistics theStats;
  /**
   * Maps connector name to the activated statistics reference; IdlBusObjManager.IremoveConnector
   * clears entries through removeIStatistics.
   */
  private static Hashtable stats = new Hashtable();

	private IdlConnStatistics(ConnStatistics _stats)
	{
		theStats = _stats;
	}

  /**
   * The _cstats argument is used only when the name is not yet cached; later calls return the
   * reference built from the first object.
   */
  public static IConnStatistics getIStatistics(String connName, ConnStatistics _cstats) throws ServantNotActive, WrongPolicy
  {
    IConnStatistics iStats = (IConnStatistics)stats.get(connName);
    if(iStats == null)
    {
      POA poa = CxCorbaConfig.getRootPOA();

      iStats = IConnStatisticsHelper.narrow(poa.servant_to_reference(new IdlConnStatistics(_cstats)));
      stats.put(connName, iStats);
    }
    return iStats;
  }

  public static void removeIStatistics(String connName)
  {

    // The entry is removed before deactivation; failures are logged and the name stays out of the
    // table either way.
    IConnStatistics iStats = (IConnStatistics)stats.remove(connName);
    if(iStats != null)
    {

      try
      {
        byte[] oid = CxCorbaConfig.getRootPOA().reference_to_id(iStats);
        CxCorbaConfig.getRootPOA().deactivate_object(oid);

        iStats._release();
      }
      catch(Exception ex)
      {
        CxContext.log.logMsg(ex.toString());
      }
    }
  }

	/**
	 * Returns the field's current value at call time.
	 */
	public long startTime()
	{
		return theStats.startTime;
	}

	public long lastPingTime()
	{
		return theStats.lastPingTime;
	}

	public long lastPingRespTime()
	{
		return theStats.lastPingRespTime;
	}

	public int totalSubDevFromConnector()
	{
		return theStats.totalSubDevFromConnector;
	}

	public int totalSubDevToCollabs()
	{
		return theStats.totalSubDevToCollabs;
	}

	public int totalMapExecutions()
	{
		return theStats.totalMapExecutions;
	}

	public int totalMapFailures()
	{
		return theStats.totalMapFailures;
	}

	public int totalDeliveryFailures()
	{
		return theStats.totalDeliveryFailures;
	}

	public int totalConsumes()
	{
		return theStats.totalConsumes;
	}

	public int currentConsumesPending()
	{
		return theStats.currentConsumesPending;
	}
	public ConnStatistics getTheStats()
	{
		return theStats;
	}
	public void setTheStats(ConnStatistics theStats)
	{
		this.theStats = theStats;
	}
}
