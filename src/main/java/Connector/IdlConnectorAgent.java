/*
 * Exposes one connector's BusObjManager as a CORBA servant, so that remote calls to activate,
 * deactivate, terminate, restart, suspend, resume or query status are forwarded to that manager. A
 * static table caches one narrowed object reference per manager name. getIConnectorAgent creates
 * and activates the servant on first request, and removeIConnectorAgent deactivates it and drops
 * the matching status entry. Iterminate runs an access check against the session context before
 * acting, while the other operations do not.
 */
package Connector;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.InterchangeExceptions;

import IdlStubs.IConnStatus;
import IdlStubs.IConnectorAgent;
import IdlStubs.IConnectorAgentHelper;
import IdlStubs.IConnectorAgentPOA;
import IdlStubs.ICwServerNullException;
import IdlStubs.ICxServerError;

import Server.SecurityServices.CwSecurable;
import Server.SecurityServices.CwSessionContext;

import java.util.Hashtable;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class IdlConnectorAgent extends IConnectorAgentPOA implements CwSecurable
{
  public static final String copyright = "(C) Copyright Example Vendor 1997, 2003.";

  /**
   * Stays null until setSessionContext is called, and only Iterminate reads it, passing it to the
   * access check.
   */
  private CwSessionContext mySessionContext = null;
  /**
   * Shared by all instances and keyed by BusObjManager name, so a second manager with the same
   * name gets the reference cached for the first one.
   */
  private static Hashtable agents =  new Hashtable();
  private BusObjManager theBusObjMgr;

  private IdlConnectorAgent(BusObjManager theBom)
  {
      theBusObjMgr  = theBom;
  }

  /**
   * Returns the cached reference if there is one; otherwise it activates a new servant implicitly
   * on the root POA through servant_to_reference, narrows the result, and caches it.
   */
  static IConnectorAgent getIConnectorAgent(final BusObjManager theBom) throws ServantNotActive, WrongPolicy
  {
     final String key = theBom.getName();
     IConnectorAgent a = (IConnectorAgent)agents.get(key);

     if (a == null) 
     {
         a = IConnectorAgentHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(
               new IdlConnectorAgent(theBom)));
         agents.put(key, a);
     }
     return a;
  }

  static void removeIConnectorAgent(final String name){
     // The entry is removed before deactivation, so later lookups create a fresh servant even if
     // the POA calls below fail.
     final IConnectorAgent a = (IConnectorAgent)agents.remove(name);
     if (a != null) {
         try {
            // The object id comes from the reference itself; any POA failure is only logged, and
            // the status entry is still removed afterwards.
            final byte oid[] = CxCorbaConfig.getRootPOA().reference_to_id(a);
            CxCorbaConfig.getRootPOA().deactivate_object(oid);
            a._release();
         } catch (Exception e) {
            CxContext.log.logMsg(e.toString());
         }
         IdlConnStatus.removeAgentStatus(name);
     }
  }

  public void setSessionContext(final CwSessionContext theSessionContext)
  {
    mySessionContext = theSessionContext;
  }

  public CwSessionContext getSessionContext()
  {
    return(mySessionContext);
  }

  public void Iactivate(){
    theBusObjMgr.activateConnectorAgent();
  }

  public void Ideactivate(){
    theBusObjMgr.deactivateConnectorAgent();
  }

  public void Iterminate() throws ICxServerError
  {
    try {
       // The check runs before any state change, so a denied caller leaves auto-restart and the
       // agent untouched and receives ICxServerError with code 0.
       CxContext.getAuthService().checkAccess(mySessionContext, 4,
           theBusObjMgr.getName(), 7);
       theBusObjMgr.setAutoRestartAgent(false);
       theBusObjMgr.terminateConnectorAgent();
    }catch (CwSecurityException e){
       throw new ICxServerError(e.getMessage(), 0);
    }
  }

  public void Irestart() throws ICxServerError
  {
    try {
       // No access check is made here; the auto-restart flag is set before the restart, the
       // reverse of the order in Iterminate.
       theBusObjMgr.setAutoRestartAgent(true);
       theBusObjMgr.restartConnectorAgent();
    }catch(InterchangeExceptions e){
       throw new ICxServerError(e.getMessage(), 0);
    }
  }

  public void Isuspend(){
    theBusObjMgr.suspendConnectorAgent();
  }

  public void Iresume(){
    theBusObjMgr.resumeConnectorAgent();
  }      

  public IConnStatus IgetStatus() throws ICwServerNullException
  {
    try{
       // Any failure, including a runtime one, is logged and replaced by ICwServerNullException
       // carrying a generated message.
       return IdlConnStatus.getIAgentStatus(theBusObjMgr.getName(), 
                                                 theBusObjMgr.getAgentStatus());
    }catch(Exception e){
       CxContext.log.logMsg(e.getMessage());
       throw new ICwServerNullException(
       CxContext.msgs.generateMsg(40, 2).getMsg(), 0, 12, 0);
    }
  }
}
