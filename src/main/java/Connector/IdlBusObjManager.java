/*
 * Exposes a connector controller's BusObjManager to CORBA clients, forwarding each IConnector
 * operation to the wrapped manager or its ControllerEndConfig and turning failures into the IDL
 * exception types. References are cached per manager name in a static table, so a name keeps one
 * activated servant until IremoveConnector deactivates it. IremoveConnector then also drops the
 * agent, status and statistics references registered under that name. Queue enumerations, BO
 * statistics and application sessions get a fresh servant on each call, registered through
 * OrbObjActivator. IStart, IStop and IPause first check access against the session context set
 * through the CwSecurable methods.
 */
package Connector;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.EventSequencing.IdlInstanceQueueEnumeration;
import PrineVel.EventSequencing.InstanceQueue;
import PrineVel.Exceptions.CorbaActiveObjException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.NoRuntimeUpdateException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Messaging.ClientProxy;
import PrineVel.Messaging.CwProperty;
import PrineVel.Messaging.ServerTransportManager;
import PrineVel.ResourceManagement.ResourceAllocationInfo;
import PrineVel.ResourceManagement.ResourceInfo;

import IdlStubs.ConnectorPropsDef;
import IdlStubs.IConnBOStatistics;
import IdlStubs.IConnBOStatisticsHelper;
import IdlStubs.IConnControllerApplicationSession;
import IdlStubs.IConnControllerApplicationSessionHelper;
import IdlStubs.IConnStatistics;
import IdlStubs.IConnStatus;
import IdlStubs.IConnector;
import IdlStubs.IConnectorAgent;
import IdlStubs.IConnectorHelper;
import IdlStubs.IConnectorPOA;
import IdlStubs.ICwServerException;
import IdlStubs.ICwServerNullException;
import IdlStubs.ICxServerError;
import IdlStubs.IInstanceQueueEnumeration;
import IdlStubs.IInstanceQueueEnumerationHelper;
import IdlStubs.INoRuntimeUpdateException;
import IdlStubs.IResource;

import Server.OrbObjActivator;
import Server.SecurityServices.CwSecurable;
import Server.SecurityServices.CwSessionContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class IdlBusObjManager extends IConnectorPOA implements CwSecurable
{
	public static final String copyright = "(C) Copyright Example Vendor 1997, 2003.";

	/**
	 * Every operation delegates to this manager; config is read from it only in the constructor,
	 * so after setTheBusObjMgr the property getters, IdeleteProperty and IgetAllResources still
	 * use the old configuration, while IsetPropertyValueAndType and IupdateResources fetch it
	 * again from the current manager.
	 */
	private BusObjManager theBusObjMgr;
    private ControllerEndConfig config = null;

    /**
     * Stays null until setSessionContext is called and is passed unchanged to checkAccess by
     * IStart, IStop and IPause.
     */
    private CwSessionContext mySessionContext = null;

  /**
   * Shared by all instances and keyed by manager name; getConnector adds entries under the class
   * lock and IremoveConnector takes them out.
   */
  private static Hashtable bomMap = new Hashtable();


    /**
     * Private, so servants are only built on the lookup path of IgetConnector.
     */
    private IdlBusObjManager(BusObjManager _mgr)
	{
		this.theBusObjMgr = _mgr;
        this.config = (ControllerEndConfig)theBusObjMgr.getConfig();
	}

	/**
	 * Two callers that miss the cache at the same time may both build a servant, but getConnector
	 * checks the table again under the lock, so only the first is activated and stored and the
	 * other is dropped.
	 */
	public static IConnector IgetConnector(BusObjManager _mgr) throws org.omg.PortableServer.POAPackage.ServantNotActive, org.omg.PortableServer.POAPackage.WrongPolicy
	{
        IConnector conObj = (IConnector)bomMap.get(_mgr.getName());
        if(conObj != null)//reuse the reference already registered for this name
            return conObj;

        else//references are registered by their names
            return IdlBusObjManager.getConnector(_mgr.getName(), new IdlBusObjManager(_mgr));
	}

  /**
   * The root POA's policies decide whether servant_to_reference may activate the servant; if they
   * don't, ServantNotActive or WrongPolicy reaches the caller and nothing is stored.
   */
  private static synchronized IConnector getConnector(String connName, IdlBusObjManager objMgr) throws ServantNotActive, WrongPolicy
  {
    IConnector conObj = (IConnector)bomMap.get(connName);
     if(conObj == null)
     {
       POA poa = CxCorbaConfig.getRootPOA();
       org.omg.CORBA.Object obj = poa.servant_to_reference(objMgr);
       conObj = IConnectorHelper.narrow(obj);
       bomMap.put(connName, conObj);
     }
     return conObj;
  }


  /**
   * The entry leaves the table before deactivation so no caller is handed the stale reference;
   * deactivation errors are only logged and the other registries are still cleared, but an unknown
   * name returns early and leaves those registries untouched.
   */
  public static void IremoveConnector(String busObjName)
  {
    IConnector conObj = (IConnector)bomMap.remove(busObjName);
    if(conObj == null) return;

    try
    {
      byte[] oid = CxCorbaConfig.getRootPOA().reference_to_id(conObj);
      CxCorbaConfig.getRootPOA().deactivate_object(oid);
      conObj._release();
    }
    catch(Exception ex)
    {
      CxContext.log.logMsg(ex.toString());
    }

    IdlConnectorAgent.removeIConnectorAgent(busObjName);
    IdlConnStatus.removeControllerStatus(busObjName);
    IdlConnStatistics.removeIStatistics(busObjName);
  }

	/**
	 * These three pass straight to the manager with no access check, unlike IStart, IStop and
	 * IPause.
	 */
	public void Iactivate()
	{
		theBusObjMgr.activate();
	}
	public void Ideactivate()
	{
		theBusObjMgr.deactivate();
	}
	public boolean IreadyToStop()
	{
		return theBusObjMgr.readyToStop();
	}
	public void IrefreshConnector() throws ICxServerError
	{
		try
		{
			theBusObjMgr.refresh();
		}
		catch(InterchangeExceptions ie)
		{
			CxContext.log.logMsg(ie.getMessage());
			throw new ICxServerError(ie.getMessage(), 0);
		}
	}
	/**
	 * The servant is rebuilt on every call; when registration fails the error is only logged,
	 * enumiqwi stays null and the method ends in ICwServerNullException.
	 */
	public IInstanceQueueEnumeration IgetInstanceQueueEnum() throws ICwServerNullException
	{
		InstanceQueue eq = theBusObjMgr.getInstanceQueue();
		IdlInstanceQueueEnumeration enumiqw = new IdlInstanceQueueEnumeration(eq.enumSDQueues());
		IInstanceQueueEnumeration enumiqwi = null;
		try
		{
			enumiqwi = IInstanceQueueEnumerationHelper.narrow(OrbObjActivator.registerObject(enumiqw));
		} catch (CorbaActiveObjException ce)
		{
			CxContext.log.logMsg(ce.getMessage());
		}
		if (enumiqwi != null)
			return enumiqwi;

		throw new ICwServerNullException(CxContext.msgs.generateMsg(40, 2).getMsg(), 0, 12, 0);
	}
	/**
	 * Any failure, including POA errors while building the agent reference, is logged and reported
	 * as the same ICwServerNullException.
	 */
	public IConnectorAgent IgetConnectorAgent() throws ICwServerNullException
	{
		try
		{
			return (IdlConnectorAgent.getIConnectorAgent(theBusObjMgr));
		}
		catch(Exception e)
		{
			CxContext.log.logMsg(e.getMessage());
			throw new ICwServerNullException(CxContext.msgs.generateMsg(40, 2).getMsg(), 0, 12, 0);
		}

	}
	/**
	 * IdlConnStatus caches the reference per name, so the status object passed here matters only
	 * on the first call for a name; later calls return the reference bound to that first object.
	 */
	public IConnStatus IgetStatus() throws ICwServerNullException
	{
		try
		{
			return (IdlConnStatus.getIControllerStatus(theBusObjMgr.getName(), theBusObjMgr.getStatus()));
		}
		catch(Exception e)
		{
			CxContext.log.logMsg(e.getMessage());
			throw new ICwServerNullException(CxContext.msgs.generateMsg(40, 2).getMsg(), 0, 12, 0);
		}

	}

	/**
	 * Cached per name in the same way as IgetStatus, so the statistics object is bound only on
	 * first use.
	 */
	public IConnStatistics IgetStatistics() throws ICwServerNullException
	{
		try
		{
			return (IdlConnStatistics.getIStatistics(theBusObjMgr.getName(), theBusObjMgr.getStatistics()));
		}
		catch(Exception e)
		{
			CxContext.log.logMsg(e.getMessage());
			throw new ICwServerNullException(CxContext.msgs.generateMsg(40, 2).getMsg(), 0, 12, 0);
		}

	}

  /**
   * Unlike status and statistics, a new servant is registered for every request, one per
   * busObjName and verb pair asked for.
   */
  public IConnBOStatistics IgetBOStatistics(String busObjName, String verb) throws ICwServerNullException
  {
    ConnBOStatistics cbs = theBusObjMgr.getBOStatistics(busObjName, verb);
    IdlConnBOStatistics iconnBOStats = new IdlConnBOStatistics(cbs);
    IConnBOStatistics icbs = null;

    try
    {
    icbs = IConnBOStatisticsHelper.narrow(OrbObjActivator.registerObject(iconnBOStats));
    }
    catch(CorbaActiveObjException ce)
    {
      CxContext.log.logMsg(ce.getMessage());
    }
    if(icbs != null)
      return icbs;

    throw new ICwServerNullException(CxContext.msgs.generateMsg(40, 2).getMsg(), 0, 12, 0);
  }

	/**
	 * NoRuntimeUpdateException becomes INoRuntimeUpdateException; any other exception becomes
	 * ICxServerError with its message.
	 */
	public void IsetPropertyValueAndType(String name, String value, int type) throws INoRuntimeUpdateException, ICxServerError
	{
		ControllerEndConfig config = (ControllerEndConfig)theBusObjMgr.getConfig();
		try
		{
			config.updateConfigProperty(name, value, type);
		}
		catch(NoRuntimeUpdateException e)
		{
			throw new INoRuntimeUpdateException(e.getMessage(), 0);
		}
		catch(Exception e)
		{
			if(!(e instanceof NoRuntimeUpdateException))
				throw new ICxServerError(e.getMessage(), 0);
		}

	}

    public void IsetProperty(String name, String value) throws INoRuntimeUpdateException, ICxServerError
    {
        // Delegates with the fixed type code 5.
        IsetPropertyValueAndType(name, value, 5);
    }

    public String IgetProperty(String name) throws ICxServerError
    {
        try
        {
            String retVal = config.getProperty(name);
            // A missing property comes back as an empty string, so callers cannot tell it apart
            // from a property set to "".
            return(retVal != null ? retVal : "");
        }
        catch(Exception e)
        {
            throw new ICxServerError(e.getMessage(), 0);
        }
    }

    public void IdeleteProperty(String name) throws ICxServerError
    {
        try
        {
            config.deleteProperty(name);
        }
        catch(Exception e)
        {
            throw new ICxServerError(e.getMessage(), 0);
        }
    }

    /**
     * showType is not read: getAllProperties is always called with false. For example, a property
     * with a null value is returned as its name, "" and its type. InterchangeExceptions report
     * their message; other exceptions use toString so a null message still yields text.
     */
    public ConnectorPropsDef[] IgetAllProperties(boolean showType) throws ICxServerError
    {
        try
        {
            CwProperty props[] = config.getAllProperties(false);
            int arrlen = props.length;
            ConnectorPropsDef defs[] = new ConnectorPropsDef[arrlen];

            for(int y=0; y<arrlen; y++)
            {
                String name = props[y].name;
                String value = props[y].value;
                if(name == null) name = "";//CORBA strings must not be null
                if(value == null) value = "";
                defs[y] = new ConnectorPropsDef(name, value, props[y].type);
            }

            return(defs);
        }
        catch(Exception x)
        {
            if( x instanceof InterchangeExceptions )
                throw new ICxServerError(x.getMessage(), 0);
            else
                throw new ICxServerError(x.toString(), 0);
        }
    }

	public BusObjManager getTheBusObjMgr()
	{
		return theBusObjMgr;
	}
	public void setTheBusObjMgr(BusObjManager theBusObjMgr)
	{
		this.theBusObjMgr = theBusObjMgr;
	}
	/**
	 * A new session servant is registered per call and failure ends in ICwServerNullException as
	 * above.
	 */
	public IConnControllerApplicationSession IgetApplicationSession() throws ICwServerNullException
	{
		IdlConnControllerApplicationSession appSession = new IdlConnControllerApplicationSession(theBusObjMgr);
		IConnControllerApplicationSession iAppSession = null;
		try
		{

			iAppSession = IConnControllerApplicationSessionHelper.narrow(OrbObjActivator.registerObject(appSession));
		}
		catch (CorbaActiveObjException ce)
		{
			CxContext.log.logMsg(ce.getMessage());
		}
		if (iAppSession != null)
			return iAppSession;

		throw new ICwServerNullException(CxContext.msgs.generateMsg(40, 2).getMsg(), 0, 12, 0);
	}

	// Activate controller
	public void IStart() throws ICwServerException
	{
		try
		{
			// checkAccess runs before activate, so when it throws the manager is not activated.
			CxContext.getAuthService().checkAccess(mySessionContext, 4,
					theBusObjMgr.getName(), 4);

			theBusObjMgr.activate(CxContext.msgs.generateMsg(14306, 2, theBusObjMgr.getName()));
		}

		catch(InterchangeExceptions ie)
		{
			// The IDL exception keeps the message number and type from the platform exception.
			throw new ICwServerException(ie.getMessage(), ie.getExceptionObject().getMsgNumber(), ie.getExceptionObject().getMsgType(),4);
		}
	}

	// Deactivate controller
	public void IStop() throws ICwServerException
	{
		try
		{
			// Same check-then-act order as IStart, with operation code 5 passed to checkAccess.
			CxContext.getAuthService().checkAccess(mySessionContext, 4,
					theBusObjMgr.getName(), 5);

			theBusObjMgr.deactivate(CxContext.msgs.generateMsg(14307, 2, theBusObjMgr.getName()));
		}
		catch(InterchangeExceptions ie)
		{
			throw new ICwServerException(ie.getMessage(), ie.getExceptionObject().getMsgNumber(), ie.getExceptionObject().getMsgType(), 4);
		}
	}

	// Suspend controller
	public void IPause() throws ICwServerException
	{
		try
		{
			// Same pattern with operation code 6 before the manager is suspended.
			CxContext.getAuthService().checkAccess(mySessionContext, 4,
					theBusObjMgr.getName(), 6);

			theBusObjMgr.suspend(CxContext.msgs.generateMsg(14308, 2, theBusObjMgr.getName()));
		}
		catch(InterchangeExceptions ie)
		{
			throw new ICwServerException(ie.getMessage(), ie.getExceptionObject().getMsgNumber(), ie.getExceptionObject().getMsgType(), 4);
		}
	}

	// Get resources
	public IResource[] IgetAllResources() throws ICwServerException
	{
		ResourceInfo arr[] = null;

		try
		{
			// Get the resources information
			arr = config.getAllResourceInfo();

			// Convert the array of resources of NCL ResourceInfo type to an
			// array of IDL IResource type and return the IDL array
			return (ResourceInfo.getIResourceInfoArray(arr));
		}
		catch(InterchangeExceptions ie)
		{
			throw new ICwServerException(ie.getMessage(), ie.getExceptionObject().getMsgNumber(), ie.getExceptionObject().getMsgType(), 4);
		}
	}

	// Modify resources
	public void IupdateResources(IResource resourcesArray[]) throws ICwServerException
	{
		ControllerEndConfig config = (ControllerEndConfig)theBusObjMgr.getConfig();
		ResourceInfo rArr[] = null;
		ResourceInfo arr[] = null;
        int currPProcDegree = 0;
        int pProcDegree = 0;

		// Get the resources information
        try
        {
            // A repository failure is reported with zero message number and type.
            arr = config.getAllResourceInfo();
        } catch (RepositoryException re)
        {
            throw new ICwServerException(re.getMessage(), 0, 0, 4);
        }

		try
		{
    		//	First convert the array of resources of IDL IResource type to an array
    		//  of NCL ResourceInfo type
			int num = resourcesArray.length;
			rArr = new ResourceInfo[num];

			// Reads the current ParallelProcessDegree, matched case-insensitively; if the resource
			// is absent currPProcDegree stays 0.
			for (int i = 0; i < arr.length; i++)
			{
                if(arr[i].resourceName.equalsIgnoreCase("ParallelProcessDegree"))
                    currPProcDegree = arr[i].resourceValue;
			}

			// Converts each IDL resource and its allocation entries; pProcDegree stays 0 when the
			// request lacks ParallelProcessDegree.
			for (int i = 0; i < num; i++)
			{
                ResourceAllocationInfo[] ainfo = null;
                int n = resourcesArray[i].allocArray.length;
                ainfo = new ResourceAllocationInfo[n];

                for (int j = 0; j < n; j++)
                {
                    ainfo[j] = new ResourceAllocationInfo(resourcesArray[i].allocArray[j].resourceClassName, resourcesArray[i].allocArray[j].resourceTag, resourcesArray[i].allocArray[j].minAllocValue, resourcesArray[i].allocArray[j].maxAllocValue);
                }
                rArr[i] = new ResourceInfo(resourcesArray[i].resourceName, resourcesArray[i].resourceValue, ainfo);

                if(resourcesArray[i].resourceName.equalsIgnoreCase("ParallelProcessDegree"))
                    pProcDegree = resourcesArray[i].resourceValue;
            }

            // The configuration is written before the transport checks below, so a later rejection
            // or serialization error leaves the new values in place.
            config.updateResources(rArr);

            ServerTransportManager sTransportManager = (ServerTransportManager) theBusObjMgr.getTransportManager();
            // With no transport manager or a connected state of 0, only the local configuration is
            // changed.
            if (sTransportManager == null) return;
            ClientProxy clientProxy = sTransportManager.getClientProxy();
            if (clientProxy.getConnectedState() == 0) return;
            // A change between a single and multiple parallel processes is rejected for a connected agent
            if ((currPProcDegree == 1 && pProcDegree > 1)||(currPProcDegree > 1 && pProcDegree == 1))
            {
                throw new ICwServerException(CxContext.msgs.generateMsg(17520, 2).getMsg(), 0, 1, 0);
            }

            ByteArrayOutputStream baos = null;
            ObjectOutputStream oos = null;
            byte [] data = null;

            try
            {
                // Java serialization of the whole ResourceInfo array; any IOException, including a
                // non-serializable element, becomes ICwServerException.
                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                oos.writeObject(rArr);
                // The bytes are taken before the stream is closed in finally.
                data = baos.toByteArray();
                oos.reset();
            } catch (IOException e)
            {
                throw new ICwServerException(e.getMessage(), 0, 0, 4);
            } finally
            {
                if(oos != null)
                {
                    try
                    {
                        oos.close();
                    } catch (IOException e)
                    {
                        throw new ICwServerException(e.getMessage(), 0, 0, 4);
                     }
                }
            }
            // Pushes the serialized resources to the connected agent.
            clientProxy.updateResources(data);
		}
        catch(InterchangeExceptions ie)
		{
			throw new ICwServerException(ie.getMessage(), ie.getExceptionObject().getMsgNumber(), ie.getExceptionObject().getMsgType(), 4);
		}
	}

	// Security
	public void setSessionContext(CwSessionContext sessionContext)
	{
		// Must be set before IStart, IStop or IPause; otherwise they pass null to checkAccess.
		mySessionContext = sessionContext;
	}

	public CwSessionContext getSessionContext()
	{
		return mySessionContext;
	}

}
