/*
 * Folds a vector of CwSecuredComponents rows into a list of Component objects, one for each
 * distinct pair of component name and type string. For each row, CwConstants turns the numeric
 * type and operation id into names. The row is then merged into a matching Component through
 * update, or it starts a new one. Rows whose lookups throw CwSecurityException are logged and
 * skipped.
 */
package Server.SecurityServices.CwReposACL;

import PrineVel.CxContext;
import PrineVel.Exceptions.CwSecurityException;

import Server.SecurityServices.CwConstants;
import Server.SecurityServices.CwSecuredComponents;

import java.util.Vector;

public class Components
{
	public static final String copyrights = "Licensed Material - Property of Example Vendor. Example Servers Version 4.1. (C) Copyright Example Vendor 1997-2002 - All Rights Reserved.";

	private Vector components = new Vector();

	public Components(Vector rows)
	{
		int size = rows.size();

		for (int i=0;i<size;i++)
		{
			CwSecuredComponents sc = (CwSecuredComponents) rows.elementAt(i);
			try
			{
				int cType    = sc.getComponentType();
				int opId     = sc.getOperationId();
				String cName = sc.getComponentName();
				String role  = sc.getRoleName();
				String cTypeStr = CwConstants.getComponentName(cType);
				String opStr = CwConstants.getOperationName(cType, opId);
				int index = getComponentIndex(cName, cTypeStr);
				if (index != -1)
				{
					Component c = (Component)components.elementAt(index);
					c.update(opStr,role);
				}
				else
				{
					Component c = new Component(cName,cTypeStr, opStr,role);
					components.add(c);
				}
			}
			catch (CwSecurityException se)
			{
				CxContext.log.logMsg(se.getMessage());
				continue;
			}
		}
	}

	/**
	 * Matches on both name and type, so components that share a name but differ in type stay
	 * separate; returns -1 when nothing matches.
	 */
	public int getComponentIndex(String name, String type)
	{
		int retval = -1;
		int size   = components.size();

		for (int i=0;i<size;i++)
		{
			Component c = (Component) components.elementAt(i);
			if ((c.name.equals(name)) && (c.type.equals(type)))
			{
				return i;
			}
		}

		return retval;
	}

	public Vector getComponents()
	{
		return this.components;
	}
}
