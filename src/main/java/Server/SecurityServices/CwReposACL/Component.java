package Server.SecurityServices.CwReposACL;

import java.util.Vector;

public class Component
{
	public static final String copyrights = "Licensed Material - Property of Example Vendor. Example Servers Version 4.1. (C) Copyright Example Vendor 1997-2002 - All Rights Reserved.";

	public String name="";
	public String type="";

	private Vector operations = new Vector();

	public Component(String name,
					 String type,
					 String operation,
					 String role)
	{
		this.name  = name;
		this.type  = type;
		Operation op = new Operation(operation, role);
		this.operations.add(op);
	}
					
	// add the role to the operation with the specified name; if the
	// operation doesn't exist yet, create it with that role
	public void update(String operation,
					   String role)
	{
		int index = getOperationIndex(operation);

		if (index == -1)
		{
			Operation op = new Operation(operation, role);
			this.operations.add(op);
		}
		else
		{
			Operation op = (Operation)this.operations.elementAt(index);
			op.update(role);
		}
	}

	// get the index for the specified operation
	public int getOperationIndex(String operation)
	{
		int retval = -1;
		int size   = this.operations.size();

		for (int i=0;i<size;i++)
		{
			Operation op = (Operation)this.operations.elementAt(i);
			if (op.name.equals(operation))
			{
				return i;
			}
		}
		
		return retval;
	}

	public String getName()
	{
		return this.name;
	}

	public String getType()
	{
		return this.type;
	}

	public Vector getOperations()
	{
		return this.operations;
	}
}
