/*
 * Keeps a process-wide table from string keys to object references, each wrapped in a
 * RegistryEntry together with its key and an engine name. The table is static, so every
 * RegistryService instance shares it, and it is a synchronized map. insert holds the table's lock
 * across its check and put, while delete relies on a single remove. setRegistryTable replaces the
 * shared table for all instances with a synchronized view of the given map.
 */
package Server;

import PrineVel.CxContext;
import PrineVel.CxHashMap;
import PrineVel.Exceptions.CxEngineDelObjNotFound;
import PrineVel.Exceptions.CxEngineDuplicateObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class RegistryService {
   private static final String copyright = "(C) Copyright IBM Corporation 1997, 2003.";
   private static Map registryTable;
   
   // Static initializer
   static {
       registryTable = Collections.synchronizedMap(new CxHashMap());
   }

   public RegistryService() {
   }
   
   /**
    * A null result does not distinguish an unknown key from an entry stored with a null reference.
    */
   public Object find(String key) {
      RegistryEntry entry = (RegistryEntry)registryTable.get(key);
      if (entry != null) {
         return(entry.objRef);
      }
      else {
         return null;
      }
   }
   
   /**
    * Rejects a key that is already registered, leaving the existing entry untouched. The check and
    * the put hold the table's lock together.
    */
   public void insert(String key, Object objRef, String engineName) throws CxEngineDuplicateObject {
      synchronized (registryTable) {
         RegistryEntry dupEntry = (RegistryEntry)registryTable.get(key);
         if (dupEntry  != null) {
            // Throw exception
            String str = CxContext.msgs.generateMsg(50, 8, key).getFormattedMsg();
            throw new CxEngineDuplicateObject(str);
         }
         RegistryEntry entry = new RegistryEntry(key, objRef, engineName);
         registryTable.put(key, entry);
      }
   }
   
   public void delete(String key) throws CxEngineDelObjNotFound {
      RegistryEntry delEntry = (RegistryEntry)registryTable.remove(key);
      if (delEntry == null) {
         // Throw exception
         String str = CxContext.msgs.generateMsg(51, 8, key).getFormattedMsg();
         throw new CxEngineDelObjNotFound(str);
      }
   }

   public Collection values() {
      // The returned view is backed by the synchronized map, so a caller iterating it must hold
      // the map's own lock.
      return registryTable.values();
   }

   public synchronized int getSize() {
      return registryTable.size();
   }
      
   public Map getRegistryTable() {
      return registryTable;
   }

   public void setRegistryTable(Map newTable) {
       registryTable = Collections.synchronizedMap(newTable);
   }
   
}
