/*
 * Serves a ConnStatus over CORBA through a single Status attribute, caching references per
 * connector name. Controller and agent statuses live in separate tables, so one name can hold one
 * reference of each kind independently. Each get method activates a servant on the first request
 * for a name and returns the cached reference afterwards; the matching remove method drops it and
 * deactivates it.
 */
package Connector;

import PrineVel.Connectors.ConnStatus;
import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;

import IdlStubs.IConnStatus;
import IdlStubs.IConnStatusHelper;
import IdlStubs.IConnStatusPOA;

import java.util.Hashtable;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class IdlConnStatus extends IConnStatusPOA
{
  private static final String copyright = "(C) Copyright Example Vendor 1997, 2003.";

	private ConnStatus theConnStatus;

  /**
   * Controller status references by connector name; cleared through removeControllerStatus.
   */
  private static Hashtable controllers = new Hashtable();
  /**
   * Agent status references by connector name, kept apart from controllers so the same name can
   * appear in both.
   */
  private static Hashtable agents = new Hashtable();

	private IdlConnStatus(ConnStatus _cstatus)
	{
		theConnStatus = _cstatus;
	}

  /**
   * The status object is bound only on the first call for a name; later calls return the existing
   * reference.
   */
  public static IConnStatus getIControllerStatus(String connName, ConnStatus _cstatus) throws ServantNotActive, WrongPolicy
  {
    IConnStatus iControllerStatus = (IConnStatus)controllers.get(connName);
    if(iControllerStatus == null)
    {
      POA poa = CxCorbaConfig.getRootPOA();

      iControllerStatus = IConnStatusHelper.narrow(poa.servant_to_reference(new IdlConnStatus(_cstatus)));
      controllers.put(connName, iControllerStatus);
    }
    return iControllerStatus;
  }

  /**
   * The entry is removed first, then deactivated; errors are only logged.
   */
  public static void removeControllerStatus(String connName)
  {

    IConnStatus iStatus = (IConnStatus)controllers.remove(connName);
    if(iStatus != null)
    {

      try
      {
        byte[] oid = CxCorbaConfig.getRootPOA().reference_to_id(iStatus);
        CxCorbaConfig.getRootPOA().deactivate_object(oid);

        iStatus._release();
      }
      catch(Exception ex)
      {
        CxContext.log.logMsg(ex.toString());
      }
    }

  }

  /**
   * Same get-or-create rule as the controller table, but stored in agents.
   */
  public static IConnStatus getIAgentStatus(String connName, ConnStatus _cstatus) throws ServantNotActive, WrongPolicy
  {
    IConnStatus iAgentStatus = (IConnStatus)agents.get(connName);
    if(iAgentStatus == null)
    {
      POA poa = CxCorbaConfig.getRootPOA();

      iAgentStatus = IConnStatusHelper.narrow(poa.servant_to_reference(new IdlConnStatus(_cstatus)));
      agents.put(connName, iAgentStatus);
    }
    return iAgentStatus;
  }

  /**
   * Clears only the agent entry; a controller status under the same name stays active.
   */
  public static void removeAgentStatus(String connName)
  {

    IConnStatus iStatus = (IConnStatus)agents.remove(connName);
    if(iStatus != null)
    {

      try
      {
        byte[] oid = CxCorbaConfig.getRootPOA().reference_to_id(iStatus);
        CxCorbaConfig.getRootPOA().deactivate_object(oid);

        iStatus._release();
      }
      catch(Exception ex)
      {
        CxContext.log.logMsg(ex.toString());
      }
    }
  }

	/**
	 * Calls getStatus on each request, so the value reflects the wrapped object's current state.
	 */
	public int Status()
	{
		return theConnStatus.getStatus();
	}

	public ConnStatus getTheConnStatus()
	{
		return theConnStatus;
	}
	public void setTheConnStatus(ConnStatus theConnStatus)
	{
		this.theConnStatus = theConnStatus;
	}
}
