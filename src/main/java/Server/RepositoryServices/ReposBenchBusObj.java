package Server.RepositoryServices;

import PrineVel.CxContext;
import PrineVel.Exceptions.RepositoryException;

/**
 * A business object type of a benchmark's workload and the size its objects should have, as a
 * workload list names it: "type" or "type=size"; END_OF_OBJ separates the entries of the list.
 */
public class ReposBenchBusObj {

   public static final String END_OF_OBJ = ";";

   private final String busObjName;
   private final int size;

   public ReposBenchBusObj(String entry) throws RepositoryException {
      int eq = entry.indexOf('=');
      busObjName = (eq < 0 ? entry : entry.substring(0, eq)).trim();
      try {
         size = eq < 0 ? 0 : Integer.parseInt(entry.substring(eq + 1).trim());
      } catch (NumberFormatException e) {
         throw new RepositoryException(CxContext.msgs.generateMsg("Benchmark business object " + entry + ": " + e, 6));
      }
   }

   public String getBusObjName() {
      return busObjName;
   }

   public int getSize() {
      return size;
   }
}
