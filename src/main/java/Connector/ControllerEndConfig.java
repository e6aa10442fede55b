package Connector;

import PrineVel.CxContext;
import PrineVel.Exceptions.NoRuntimeUpdateException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Messaging.CwProperty;
import PrineVel.ResourceManagement.ResourceInfo;

import Server.RepositoryServices.ReposConnector;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The configuration of a connector's controller, kept in the repository (ReposConnector): its
 * properties, held here as read at load or at the last reload and written through at each change,
 * and its resources, read and written in the repository at each call.
 */
public class ControllerEndConfig {

   /** The transport between agent and server, set up when the agent starts: fixed while the server runs. */
   private static final String DELIVERY_TRANSPORT = "DeliveryTransport";

   private final String connectorName;
   private ReposConnector repos;
   private Hashtable properties = new Hashtable();

   public ControllerEndConfig(String connectorName) throws RepositoryException {
      this.connectorName = connectorName;
      reload();
   }

   /** Reads the connector's properties from the repository again; 2136 where it holds the connector no more. */
   synchronized void reload() throws RepositoryException {
      ReposConnector found = new ReposConnector().retrieve(connectorName);
      if (found == null) {
         Vector args = new Vector(3);
         args.addElement("ReposConnector: ");
         args.addElement("connector");
         args.addElement(connectorName);
         throw new RepositoryException(CxContext.msgs.generateMsg(2136, 6, args));
      }
      CwProperty[] props = found.retrieveProperties();
      Hashtable read = new Hashtable();
      for (int i = 0; i < props.length; i++) {
         read.put(props[i].name, props[i]);
      }
      repos = found;
      properties = read;
   }

   /** The value of the property, or null where it is not set. */
   public synchronized String getProperty(String name) {
      CwProperty p = (CwProperty) properties.get(name);
      return p == null ? null : p.value;
   }

   /** Sets a property, in the repository too; DeliveryTransport is refused (NoRuntimeUpdateException, 36002). */
   public synchronized void updateConfigProperty(String name, String value, int type) throws NoRuntimeUpdateException, RepositoryException {
      if (DELIVERY_TRANSPORT.equalsIgnoreCase(name)) {
         throw new NoRuntimeUpdateException(CxContext.msgs.generateMsg(36002, 6, name, connectorName));
      }
      repos.writeProperty(name, value, type);
      properties.put(name, new CwProperty(name, value, type));
   }

   /** Deletes a property, in the repository too; 2136 where it is not set. */
   public synchronized void deleteProperty(String name) throws RepositoryException {
      repos.deleteProperty(name);
      properties.remove(name);
   }

   /** The properties by name: all of them, or with setOnly those that have a value. */
   public synchronized CwProperty[] getAllProperties(boolean setOnly) {
      TreeMap sorted = new TreeMap(properties);
      Vector out = new Vector();
      for (Iterator it = sorted.values().iterator(); it.hasNext();) {
         CwProperty p = (CwProperty) it.next();
         if (!setOnly || p.value != null) {
            out.addElement(new CwProperty(p.name, p.value, p.type));
         }
      }
      CwProperty[] props = new CwProperty[out.size()];
      out.copyInto(props);
      return props;
   }

   public ResourceInfo[] getAllResourceInfo() throws RepositoryException {
      return repos().retrieveResources();
   }

   /** Replaces the resources in the repository. */
   public void updateResources(ResourceInfo[] resources) throws RepositoryException {
      repos().writeResources(resources);
   }

   private synchronized ReposConnector repos() {
      return repos;
   }
}
