/*
 * Deletes a batch of repository components, described by XML nodes, inside one persistent-session
 * unit of work. delete maps each node's type string to a descriptor class and creates and inits a
 * descriptor for it. When the delete is recursive, it also adds descriptors for the dependents
 * recorded in a shared ComponentSet. It then runs prepareDelete on every descriptor before running
 * doDelete on any of them, commits, and clears runtime engine state for what was deleted. An
 * InterchangeExceptions failure rolls the session back, and the session is released in the finally
 * block whenever one was obtained.
 */
package Server.metadata;

import Collaboration.CollaborationManager;

import Connector.InactiveState;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxVersion;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.DeployHaltException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.metadata.client.ConstantMaps;
import PrineVel.metadata.client.ReposAPIConstants;

import Server.RepositoryServices.ReposBenchMark;
import Server.RepositoryServices.ReposBusObjSpecification;
import Server.RepositoryServices.ReposCollaboration;
import Server.RepositoryServices.ReposCollaborationTemplate;
import Server.RepositoryServices.ReposConnector;
import Server.RepositoryServices.ReposDBConnectionPoolManager;
import Server.RepositoryServices.ReposNativeMapDefinition;
import Server.RepositoryServices.ReposRelnDefinition;
import Server.RepositoryServices.ReposScheduleEntry;
import Server.RepositoryServices.RepositoryEntity;
import Server.metadata.components.ComponentInSetInfo;
import Server.metadata.components.ComponentSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class CxReposDeleteUtil implements ReposAPIConstants
{
	private static final String 	copyright =	
	"(C) Copyright Sample Vendor 1997, 2003.";

	/**
	 * Filled once by the static initializer and only read afterwards. Keys are boxed Integer type
	 * codes and values are Class objects created reflectively with newInstance, so every mapped
	 * descriptor class needs an accessible no-argument constructor.
	 */
	private static HashMap theTypeToDescriptorMap = new HashMap();	

	// Maps the numeric component type to the delete descriptor class handling it.
	static
	{
		theTypeToDescriptorMap.put(new Integer(BUSINESS_OBJECT), CxBODeleteDescriptor.class);		
		theTypeToDescriptorMap.put(new Integer(MAP), CxMapDeleteDescriptor.class);
		theTypeToDescriptorMap.put(new Integer(CONNECTOR), CxConnectorDeleteDescriptor.class);
		theTypeToDescriptorMap.put(new Integer(RELATIONSHIP), CxRelationDeleteDescriptor.class);
		theTypeToDescriptorMap.put(new Integer(COLLABORATION), CxCollabDeleteDescriptor.class);
		theTypeToDescriptorMap.put(new Integer(COLLABORATION_TEMPLATE), CxCollabTemplateDeleteDescriptor.class);
		theTypeToDescriptorMap.put(new Integer(BENCHMARK), CxBenchmarkDeleteDescriptor.class);
		theTypeToDescriptorMap.put(new Integer(DB_CONNECTION), CxDBConnDeleteDescriptor.class);
		theTypeToDescriptorMap.put(new Integer(SCHEDULE), 	CxScheduleDeleteDescriptor.class);	
	}

	/**
	 * Each node must carry "name" and "type" attributes, because getNamedItem returns null for a
	 * missing attribute and getNodeValue is called on the result directly. isForce and isRecursive
	 * are passed unchanged to every descriptor, including dependents added by the deep delete.
	 */
	void delete(NodeList theEntriesToDelete, boolean isForce, boolean isRecursive) 
			throws InterchangeExceptions 
	{
		// Keyed by name concatenated with the type string, so one name under two types gives two
		// entries. A repeated name and type replaces the earlier descriptor, so that component is
		// deleted once.
		HashMap theDeleteDescriptorsMap = new HashMap();	
		// Set only on the InterchangeExceptions path, so the finally block can tell failure from
		// success and roll back only on failure.
		boolean isExceptionCaused = false;
		
		PersistentSession ps = null;
		try
		{
			// beginWork opens the unit of work that the later commit or the rollback in finally
			// ends, so every descriptor's writes through ps succeed or fail together.
			ps = EngineGlobals.getPersistentSession(2);

			ps.beginWork();

			// Use the component set to track bindings between components.
			// for each component, look up its descriptor class and create
			// the delete descriptor.
			ComponentSet theSet = ComponentSet.home.newRepositoryComponentSet();

			for(int entryIndex = 0; entryIndex < theEntriesToDelete.getLength() ; entryIndex++)
			{
				Node theNode = theEntriesToDelete.item(entryIndex);
				String theComponentName = theNode.getAttributes().getNamedItem("name").getNodeValue();
				String theComponentType = theNode.getAttributes().getNamedItem("type").getNodeValue();
				// type2int turns the type string into the int code, which is boxed to match the
				// map keys. A type with no mapped class yields null and goes to the logging
				// branch.
				Class theClass = (Class)theTypeToDescriptorMap.get(new Integer(ConstantMaps.cwTypeDispenser.type2int(theComponentType)));
				if(theClass != null) 
				{
					CxComponentDeleteDescriptor deleteDescriptor = null;
					try
					{
						// Any reflective failure is wrapped in a DeployHaltException, which stops
						// the whole batch rather than skipping this one entry.
						deleteDescriptor = (CxComponentDeleteDescriptor)theClass.newInstance();
					}
					catch(Exception e)
					{
						CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2806, 6, e.getMessage());
						throw new DeployHaltException(exceptionObject, 2813, null);
					}
					// Holds only the optional version and subtype attributes. A missing attribute
					// leaves its key absent, so a descriptor's get returns null for it.
					HashMap parms = new HashMap();
					Node theVersion = theNode.getAttributes().getNamedItem("version");
					if(theVersion != null)
					{
						parms.put("version", theVersion.getNodeValue());
					}
					Node theSubtype = theNode.getAttributes().getNamedItem("subtype");
					if(theSubtype != null)
					{
						parms.put("subtype", theSubtype.getNodeValue());
					}
					// Every descriptor shares the same session and ComponentSet, so the dependency
					// lookups and the deletes all see one repository view and one transaction.
					deleteDescriptor.init(theComponentName, parms, ps, theSet, isForce, isRecursive);
					// The key is the same shape that getDependentsForDeepDelete uses, so a
					// dependent that is also listed explicitly collapses into one map entry.
					theDeleteDescriptorsMap.put(theComponentName + theComponentType,deleteDescriptor);		
					if(isRecursive)
					{
						getDependentsForDeepDelete(theDeleteDescriptorsMap, theComponentName, theComponentType, parms, ps, theSet, isForce, isRecursive);
					}
				}
				else
				{
					// An unmapped type is logged, not thrown, so the rest of the batch still
					// proceeds.
					CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2805, 4, theComponentName, theComponentType);
					CxContext.log.logMsg(exceptionObject);
				}
			}

			// prepare all deletes before performing any of them.
			Iterator iter = theDeleteDescriptorsMap.values().iterator();
			// Two separate passes mean every permission check and entity retrieval finishes before
			// anything is deleted, so a refusal for any component halts the batch with no deletes
			// issued. HashMap iteration order is unrelated to the order of the input nodes.
			while(iter.hasNext())
			{
				((CxComponentDeleteDescriptor)iter.next()).prepareDelete();
			}
		
			iter = theDeleteDescriptorsMap.values().iterator();
			while(iter.hasNext())
			{
				((CxComponentDeleteDescriptor)iter.next()).doDelete();
			}
			// Commit happens only after every doDelete returns. cleanupRuntime runs after it, so
			// runtime state is cleared only for deletes that were persisted.
			ps.commit();
			cleanupRuntime(theDeleteDescriptorsMap.values().iterator());
		}
		catch(InterchangeExceptions e)
		{
			isExceptionCaused = true;
			throw e;
		}
		finally
		{
			// Rollback happens only after an InterchangeExceptions. release runs on both success
			// and failure.
			if(isExceptionCaused && ps != null)
			{
				ps.rollback();
			}
			if(ps != null)
				ps.release();
		}
	}

	/**
	 * Looks at each descriptor's m_ComponentType and clears the matching engine or domain state.
	 * An InterchangeExceptions raised for one component is swallowed, so cleanup goes on for the
	 * rest.
	 */
	private void cleanupRuntime(java.util.Iterator theDeletedComponentsIter)
	{
		while(theDeletedComponentsIter.hasNext())
		{
			CxComponentDeleteDescriptor descr = ((CxComponentDeleteDescriptor)theDeletedComponentsIter.next());
			try
			{
				// DB connections, benchmarks and schedules have no case, so nothing is cleared for them. Each version
				// cast holds because every subclass sets m_ComponentType in its constructor.
				switch(descr.m_ComponentType)
				{
					case CONNECTOR :
						// The connector is unloaded from the engine by its name alone.
						EngineGlobals.getEngine().unload(descr.m_ComponentName);
						break;
					case COLLABORATION :						
						// The version captured in prepareDelete identifies the domain member. The
						// manager is unloaded only if the engine still holds it, and
						// CxEngineObjectNotFound means there is nothing to unload.
						// removeInterchangeObject runs in either case.
						CxContext.domainStateManager.removeMember(descr.m_ComponentName, ((CxCollabDeleteDescriptor)descr).version.toString(), 1);
						try
						{
							CollaborationManager collabMgr = (CollaborationManager)EngineGlobals.getEngine().getInterchangeObject(descr.m_ComponentName,"Collaboration");
							if(collabMgr != null)
								collabMgr.unload();
						}
						catch(CxEngineObjectNotFound expected) { }
						EngineGlobals.getEngine().removeInterchangeObject(descr.m_ComponentName,"Collaboration");
						break;
					case MAP :
						CxContext.domainStateManager.removeMember(descr.m_ComponentName, ((CxMapDeleteDescriptor)descr).version.toString(), 6);
						break;
						
					case RELATIONSHIP :
					    
						CxContext.domainStateManager.removeMember(descr.m_ComponentName, ((CxRelationDeleteDescriptor)descr).version.toString(), 7);
						break;	
							
					case BUSINESS_OBJECT :
						// The version is read once and used both to remove the spec directory
						// entry and to notify listeners, so the two stay consistent.
						String version = ((CxBODeleteDescriptor)descr).version.toString();
						CxContext.theSpecDir.delete(descr.m_ComponentName,version);
						CxContext.domainStateManager.notifyListenerOfDelete(descr.m_ComponentName, version, 12);
						break;
					case COLLABORATION_TEMPLATE :
						CxContext.domainStateManager.notifyListenerOfDelete(descr.m_ComponentName, ((CxCollabTemplateDeleteDescriptor)descr).version.toString(), 10);
						break;
				}
			}
			catch(InterchangeExceptions e)
			{
				// ignore
			}
		}
	}

	/**
	 * Finds this component in the set and creates a descriptor, keyed as in delete, for each
	 * dependent returned by getAllDependents. Each child gets the parent's parms, so the parent's
	 * version and subtype apply to it. This method is not called for the children, so their own
	 * dependents are not expanded here. An unmapped dependent type or a component missing from the
	 * set halts the batch, unlike the log-and-skip used for top-level entries.
	 */
	private void getDependentsForDeepDelete(HashMap theDeleteDescriptorsMap, String theComponentName, String theComponentType, HashMap theParms, PersistentSession ps, ComponentSet theSet, boolean isForce, boolean isRecursive) throws InterchangeExceptions
    {
    	ComponentInSetInfo thisComponent = theSet.lookupAvailable(theComponentName, theComponentType);
		if(thisComponent != null)
		{
			Set theDependents = thisComponent.getAllDependents();
			// Builds a list for the log with a trailing separator; dependents A and B give "A, B,
			// ".
			StringBuffer c = new StringBuffer();
			for(Iterator iter = theDependents.iterator(); iter.hasNext() ; )
			{
				ComponentInSetInfo info = (ComponentInSetInfo)iter.next();
				c.append(info.getComponentName()).append(", ");
				Class descriptorClass = (Class)theTypeToDescriptorMap.get(new Integer(ConstantMaps.cwTypeDispenser.type2int(info.getComponentType())));
				if(descriptorClass == null)
				{
					CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2805, 6, info.getComponentName(), info.getComponentType());
					throw new DeployHaltException(exceptionObject, 2813, null);
				}
				else
				{
					try
					{
						CxComponentDeleteDescriptor childDescriptor = (CxComponentDeleteDescriptor) descriptorClass.newInstance();
						childDescriptor.init(info.getComponentName(), theParms, ps, theSet, isForce, isRecursive);
						theDeleteDescriptorsMap.put(info.getComponentName() + info.getComponentType(), childDescriptor);
					}
					catch(Exception e)
					{
						CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2806, 6, e.getMessage());
						throw new DeployHaltException(exceptionObject, 2813, null);
					}
				}
			}
			CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2801, 2, theComponentName, theComponentType, c.toString());
			CxContext.log.logMsg(exceptionObject);
		}
		else
		{
			CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2807, 6, theComponentName);
			throw new DeployHaltException(exceptionObject, 2813, null);
		}
    }

	/**
	 * Holds one component's delete state. Subclass constructors fix m_ComponentType, init sets the
	 * rest, prepareDelete fills m_Repos, and doDelete acts only when m_Repos is non-null.
	 */
	abstract static class CxComponentDeleteDescriptor
	{
		String m_ComponentName;
		int m_ComponentType;
		HashMap m_Props;
		RepositoryEntity m_Repos;
		PersistentSession m_ps;
		ComponentSet m_ComponentSet;
		/**
		 * Defaults to true; only the schedule descriptor turns it off.
		 */
		boolean m_DoDependencyCheck = true;;
		boolean m_DeepDelete = false;
		boolean m_ForceDelete = false;

		abstract void prepareDelete() throws InterchangeExceptions;
		abstract void doDelete() throws InterchangeExceptions;

		/**
		 * dbCheck is the subclass's own precondition, such as the component being inactive at
		 * runtime. Deep deletes test only that value, while simple deletes also refuse components
		 * that others depend on.
		 */
		protected void isDeleteAllowed(boolean dbCheck) throws InterchangeExceptions
		{
			if(m_DeepDelete)
			{
				isDeepDeleteAllowed(dbCheck);
			}
			else
			{
				isSimpleDeleteAllowed(dbCheck);
			}
		}

		/**
		 * Leaves m_ComponentType alone, since the subclass constructor has already set it.
		 */
		void init(String theComponentName, HashMap theProps, PersistentSession ps, ComponentSet theSet, boolean isForce, boolean isRecursive)
		{
			m_ComponentName = theComponentName;
			m_Props = theProps;
			m_DeepDelete = isRecursive;
			m_ForceDelete = isForce;
			m_ps = ps;
			m_ComponentSet = theSet;
		}

		private void isDeepDeleteAllowed(boolean dbCheck) throws InterchangeExceptions
		{
			if(!dbCheck)
			{
				CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2802, 6, m_ComponentName);
				throw new DeployHaltException(exceptionObject, 2813, null);
			}
		}

		/**
		 * After dbCheck passes, looks up dependents by name and type. A component missing from the
		 * set halts. With dependents present, a non-design-mode engine halts, design mode without
		 * force halts, and design mode with force proceeds. With m_DoDependencyCheck false, only
		 * dbCheck decides.
		 */
		private void isSimpleDeleteAllowed(boolean dbCheck) throws InterchangeExceptions
		{
			if(!dbCheck)
			{
				CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2802, 6, m_ComponentName);
				throw new DeployHaltException(exceptionObject, 2813, null);
			}
			// let's check using the component set to see if anyone's using this.
			boolean isDesignMode = false;
			isDesignMode = EngineGlobals.getEngine().isDesignMode();

			boolean isAnyoneUsingThis = false;
			StringBuffer c = new StringBuffer();

			if(m_DoDependencyCheck)
			{
				// int2type reverses the type2int mapping used in delete, so the lookup uses the
				// same type string under which the component was recorded.
				String type = ConstantMaps.cwTypeDispenser.int2type(m_ComponentType);
				ComponentInSetInfo thisComponent = m_ComponentSet.lookupAvailable(m_ComponentName, type);
				if(thisComponent != null)
				{
					Set theDependents = thisComponent.getAllDependents();
					if(theDependents != null && theDependents.size() > 0)
					{
						isAnyoneUsingThis = true;
						for(Iterator iter = theDependents.iterator(); iter.hasNext() ; )
						{
								ComponentInSetInfo info = (ComponentInSetInfo)iter.next();
								c.append(info.getComponentName()).append(", ");
						}
					}
				}
				else
				{
					CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2807, 6, m_ComponentName);
					throw new DeployHaltException(exceptionObject, 2813, null);
				}
			}
			if(isAnyoneUsingThis)
			{
				if(!isDesignMode)
				{
					CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2804, 6, m_ComponentName, c.toString());
					throw new DeployHaltException(exceptionObject, 2813, null);
				}
				else if(!m_ForceDelete)
				{
					CxExceptionObject exceptionObject = CxContext.msgs.generateMsg(2803, 6, m_ComponentName, c.toString());
					throw new DeployHaltException(exceptionObject, 2813, null);
				}
			}
		}
	}

	/**
	 * The delete descriptor for bo's.
	 */
	static class CxBODeleteDescriptor extends CxComponentDeleteDescriptor
	{
		/**
		 * Captured in prepareDelete and read by cleanupRuntime after commit, when the repository
		 * row is already gone.
		 */
		CxVersion version;

		CxBODeleteDescriptor()
		{
			m_ComponentType = BUSINESS_OBJECT;
		}

		void prepareDelete() throws InterchangeExceptions
		{
			isDeleteAllowed(true);
			// Retrieved during the prepare pass so that doDelete only removes and does no lookup.
			m_Repos = (new ReposBusObjSpecification()).retrieve(m_ComponentName);
			version = m_Repos.getEntityVersion();
		}

		void doDelete() throws InterchangeExceptions
		{
			if(m_Repos != null)
			{
				((ReposBusObjSpecification)m_Repos).delete(m_ps);
			}
		}
	}

	/**
	 * The delete descriptor for native maps.
	 */
	static class CxMapDeleteDescriptor extends CxComponentDeleteDescriptor
	{
		CxVersion version;

		CxMapDeleteDescriptor()
		{
			m_ComponentType = MAP;
		}

		void prepareDelete() throws InterchangeExceptions
		{
			// Starts as inactive, and any exception from getMap leaves it that way. Only a
			// non-null map from the engine blocks the delete.
			boolean isMapInactive = true;
			try
			{
				Object theMap = EngineGlobals.getEngine().getMap(m_ComponentName,MAP);
				if(theMap != null)
				{
					isMapInactive = false;
				}
			}
			catch(Exception ne) { }
			isDeleteAllowed(isMapInactive);
			m_Repos = (new ReposNativeMapDefinition()).retrieve(m_ComponentName);
			version = m_Repos.getEntityVersion();
		}

		void doDelete() throws InterchangeExceptions
		{
			if(m_Repos != null)
			{
				((ReposNativeMapDefinition)m_Repos).delete(m_ps,false);
			}
		}
	}

	/**
	 * The delete descriptor for collab template.
	 */
	static class CxCollabTemplateDeleteDescriptor extends CxComponentDeleteDescriptor
	{
		CxVersion version;

		CxCollabTemplateDeleteDescriptor()
		{
			m_ComponentType = COLLABORATION_TEMPLATE;
		}

		void prepareDelete() throws InterchangeExceptions
		{
			isDeleteAllowed(true);
			m_Repos = (new ReposCollaborationTemplate()).retrieve(m_ComponentName);
			version = m_Repos.getEntityVersion();
		}

		void doDelete() throws InterchangeExceptions
		{
			if(m_Repos != null)
			{
				((ReposCollaborationTemplate)m_Repos).delete(m_ps);
			}
		}
	}

	/**
	 * The delete descriptor for collaborations.
	 */
	static class CxCollabDeleteDescriptor extends CxComponentDeleteDescriptor
	{
		CxVersion version;

		CxCollabDeleteDescriptor()
		{
			m_ComponentType = COLLABORATION;
		}

		void prepareDelete() throws InterchangeExceptions
		{
			// Only a collaboration the engine returns and reports as active blocks the delete. Any
			// exception counts as inactive.
			boolean isColabInactive = true;
			try
			{
				CollaborationManager theCollab = EngineGlobals.getEngine().getCollaboration(m_ComponentName);
				if(theCollab != null && theCollab.isActive())
				{
					isColabInactive = false;
				}
			}
			catch(Exception ne) { }
			isDeleteAllowed(isColabInactive);
			m_Repos = (new ReposCollaboration()).retrieve(m_ComponentName);
			version = m_Repos.getEntityVersion();
		}

		void doDelete() throws InterchangeExceptions
		{
			if(m_Repos != null)
				((ReposCollaboration)m_Repos).delete(m_ps);
		}

	}

	/**
	 * The delete descriptor for reln's.
	 */
	static class CxRelationDeleteDescriptor extends CxComponentDeleteDescriptor
	{
		CxVersion version;

		CxRelationDeleteDescriptor()
		{
			m_ComponentType = RELATIONSHIP;
		}

		void prepareDelete() throws InterchangeExceptions
		{
			// The entity is retrieved before the check because the active flag comes from the
			// repository entity itself, not from the engine.
			ReposRelnDefinition theRepos = (new ReposRelnDefinition()).retrieve(m_ComponentName);
			isDeleteAllowed(!theRepos.isActive());
			m_Repos = theRepos;
			version = m_Repos.getEntityVersion();
		}

		void doDelete() throws InterchangeExceptions
		{
			if(m_Repos != null)
			{
				((ReposRelnDefinition)m_Repos).delete(m_ps);
			}
		}
	}

	/**
	 * The delete descriptor for Connector
	 */
	static class CxConnectorDeleteDescriptor extends CxComponentDeleteDescriptor
	{
		CxConnectorDeleteDescriptor()
		{
			m_ComponentType = CONNECTOR;
		}

		void prepareDelete() throws InterchangeExceptions
		{
			boolean isConnectorInactive = true;
			try
			{
				// Only a BOM state that is not an InactiveState blocks the delete. Any exception
				// during the lookup leaves the connector treated as inactive.
				if(!(EngineGlobals.getEngine().getConnector(m_ComponentName).getBOMState() instanceof InactiveState))
				{
					isConnectorInactive = false;
				}
			}
			catch(Exception e) { }
			isDeleteAllowed(isConnectorInactive);
			m_Repos = (new ReposConnector()).retrieve(m_ComponentName);
		}

		void doDelete() throws InterchangeExceptions
		{
			if(m_Repos != null)
			{
				((ReposConnector)m_Repos).delete(m_ps);
			}
		}
	}

	/**
	 * The delete descriptor for Benchmark.
	 */
	static class CxBenchmarkDeleteDescriptor extends CxComponentDeleteDescriptor
	{
		CxBenchmarkDeleteDescriptor()
		{
			m_ComponentType = BENCHMARK;
		}

		void prepareDelete() throws InterchangeExceptions
		{
			ReposBenchMark theRepos = (new ReposBenchMark()).retrieve(m_ComponentName);
			boolean isBenchmarkInactive = true;
			// A status of 0 marks the benchmark as not inactive, so isDeleteAllowed refuses it.
			if(theRepos.getStatus() == 0)
			{
				isBenchmarkInactive = false;
			}

			// m_Repos is assigned before the check, but a refusal throws and stops the batch
			// before any doDelete runs.
			m_Repos = theRepos;
			isDeleteAllowed(isBenchmarkInactive);
		}

		void doDelete() throws InterchangeExceptions
		{
			if(m_Repos != null)
			{
				((ReposBenchMark)m_Repos).deleteBenchmark(m_ps);
			}
		}
	}

	/**
	 * The delete descriptor for DBConnection.
	 */
	static class CxDBConnDeleteDescriptor extends CxComponentDeleteDescriptor
	{
		CxDBConnDeleteDescriptor()
		{
			m_ComponentType = DB_CONNECTION;
		}

		void prepareDelete() throws InterchangeExceptions
		{
			isDeleteAllowed(true);
			// Uses the shared pool manager, and deletion later goes by connection name instead of
			// through a retrieved entity.
			m_Repos = ReposDBConnectionPoolManager.getInstance();
		}

		void doDelete() throws InterchangeExceptions
		{
			if(m_Repos != null)
			{
				((ReposDBConnectionPoolManager)m_Repos).deleteDBConnection(m_ComponentName);
			}
		}
	}

	static class CxScheduleDeleteDescriptor extends CxComponentDeleteDescriptor
	{
		CxScheduleDeleteDescriptor()
		{
			m_ComponentType = SCHEDULE;
			// schedules are deleted without a dependency check.
			m_DoDependencyCheck = false;
		}

		/**
		 * Nothing is retrieved here; doDelete passes all identifying values itself.
		 */
		void prepareDelete() throws InterchangeExceptions
		{
			isDeleteAllowed(true);
			m_Repos = new ReposScheduleEntry();
		}

		void doDelete() throws InterchangeExceptions
		{
			if(m_Repos != null)
			{
				// Needs the version and subtype passed in from the node attributes. version may be
				// null, and parseInt throws NumberFormatException when subtype is absent or not
				// numeric.
				String theVersion = (String)m_Props.get("version");
				int theSubType = Integer.parseInt((String)m_Props.get("subtype"));
				((ReposScheduleEntry)m_Repos).deleteAll(m_ps,theSubType,m_ComponentName,theVersion);
			}
		}
	}
}
