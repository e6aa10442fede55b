package Server.metadata.components;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** A component of a ComponentSet: its name, its type's name and the components that use it. */
public class ComponentInSetInfo {

   private final String name;
   private final String type;
   private final Set users = new HashSet();

   ComponentInSetInfo(String name, String type) {
      this.name = name;
      this.type = type;
   }

   void addUser(ComponentInSetInfo user) {
      users.add(user);
   }

   public String getComponentName() {
      return name;
   }

   public String getComponentType() {
      return type;
   }

   /** Every component that uses this one, directly or through the components that use it. */
   public Set getAllDependents() {
      Set all = new HashSet();
      addDependentsTo(all);
      return all;
   }

   private void addDependentsTo(Set all) {
      for (Iterator i = users.iterator(); i.hasNext(); ) {
         ComponentInSetInfo user = (ComponentInSetInfo) i.next();
         if (all.add(user)) {
            user.addDependentsTo(all);
         }
      }
   }
}
