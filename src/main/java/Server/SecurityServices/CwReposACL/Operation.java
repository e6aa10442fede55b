/*
 * Holds one operation's name and the roles granted it, starting with the constructor's role;
 * update adds a role only if an equal string is absent, so repeated rows leave the list unchanged.
 */
package Server.SecurityServices.CwReposACL;

import java.util.Vector;

public class Operation
{
	public static final String copyrights = "Licensed Material - Property of Example Vendor. Example Servers Version 4.1. (C) Copyright Example Vendor 1997-2002 - All Rights Reserved.";

	public String name="";

	private Vector roles = new Vector();

	public Operation(String name,
					 String role)
	{
		this.name  = name;
		this.roles.add(role);
	}
		
	public void update(String role)
	{
		if (!this.roles.contains(role))
		{
			this.roles.add(role);
		}
	}

	public String getName()
	{
		return this.name;
	}

	public Vector getRoles()
	{
		return this.roles;
	}
}
