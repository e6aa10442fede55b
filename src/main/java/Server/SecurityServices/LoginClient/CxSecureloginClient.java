/*
 * Declares one login and one logout for each of three connection kinds: engine sessions, access
 * engines and performance-monitor engines. Each login takes a Properties holding the credentials
 * and returns the session object that the matching logout later closes.
 */
package Server.SecurityServices.LoginClient;

import IdlAccessInterfaces.IAccessEngine;
import IdlAccessInterfaces.ICxAccessError;
import IdlAccessInterfaces.IInterchangeAccessSession;

import IdlPerformanceServices.IInterchangePerfMonitorSession;
import IdlPerformanceServices.IPerfMonitorEngine;

import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IEngineSession;

import java.util.Properties;

public interface CxSecureloginClient
{
	public IEngine login(IEngineSession session, Properties props)
		throws ICxServerError;

	public IInterchangeAccessSession login(IAccessEngine engine, Properties props)
		throws ICxAccessError;

	public IInterchangePerfMonitorSession login(IPerfMonitorEngine engine, Properties props)
		  throws ICxAccessError;

	public void logout(IEngine engine)
		throws ICxServerError;

	public void logout(IInterchangeAccessSession session)
		throws ICxAccessError;

	public void logout(IInterchangePerfMonitorSession session)
		throws ICxAccessError;
}
