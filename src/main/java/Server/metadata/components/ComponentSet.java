package Server.metadata.components;

import PrineVel.CxVector;
import PrineVel.Exceptions.RepositoryException;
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
import Server.RepositoryServices.RepositoryEntity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A set of components, each known by its name and type name, with the bindings between them: who
 * uses whom. home makes the set of the repository's components.
 */
public class ComponentSet implements ReposAPIConstants {

   public static final Home home = new Home();

   private final Hashtable components = new Hashtable();

   /** Makes component sets. */
   public static class Home {

      /**
       * The components that the repository holds now (schedules are none), with their bindings: a
       * map uses its source and destination business objects, a collaboration its template.
       */
      public ComponentSet newRepositoryComponentSet() throws RepositoryException {
         ComponentSet set = new ComponentSet();
         set.addAll(new ReposBusObjSpecification(), BUSINESS_OBJECT);
         set.addAll(new ReposConnector(), CONNECTOR);
         set.addAll(new ReposRelnDefinition(), RELATIONSHIP);
         set.addAll(ReposDBConnectionPoolManager.getInstance(), DB_CONNECTION);
         set.addAll(new ReposCollaborationTemplate(), COLLABORATION_TEMPLATE);
         set.addAll(new ReposBenchMark(), BENCHMARK);
         for (Enumeration e = set.addAll(new ReposNativeMapDefinition(), MAP).elements(); e.hasMoreElements(); ) {
            CxVector row = (CxVector) e.nextElement();
            set.bind(row, MAP, 2, BUSINESS_OBJECT);
            set.bind(row, MAP, 3, BUSINESS_OBJECT);
         }
         for (Enumeration e = set.addAll(new ReposCollaboration(), COLLABORATION).elements(); e.hasMoreElements(); ) {
            set.bind((CxVector) e.nextElement(), COLLABORATION, 1, COLLABORATION_TEMPLATE);
         }
         return set;
      }
   }

   /** Adds a component for each row of the entity's table; gives the rows. */
   private Vector addAll(RepositoryEntity entity, int type) throws RepositoryException {
      Vector rows = entity.retrieveAllRows();
      String typeName = ConstantMaps.cwTypeDispenser.int2type(type);
      for (int i = 0; i < rows.size(); i++) {
         String name = (String) ((CxVector) rows.elementAt(i)).elementAt(0);
         components.put(typeName + ":" + name, new ComponentInSetInfo(name, typeName));
      }
      return rows;
   }

   /** The row's component uses the one that its column names, where the set holds that one. */
   private void bind(CxVector row, int type, int column, int usedType) {
      ComponentInSetInfo used = lookupAvailable((String) row.elementAt(column), ConstantMaps.cwTypeDispenser.int2type(usedType));
      if (used != null) {
         used.addUser(lookupAvailable((String) row.elementAt(0), ConstantMaps.cwTypeDispenser.int2type(type)));
      }
   }

   /** The component of that name and type name, or null where the set has none. */
   public ComponentInSetInfo lookupAvailable(String name, String type) {
      return (ComponentInSetInfo) components.get(type + ":" + name);
   }
}
