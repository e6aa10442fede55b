package Server.RelationshipServices;

import Server.RepositoryServices.ReposRelnDefinition;

/** One entry of the engine's relationship definition table: a relationship's definition as the engine holds it. */
public class RelationshipEntry {

   private final ReposRelnDefinition definition;

   public RelationshipEntry(ReposRelnDefinition definition) {
      this.definition = definition;
   }

   public ReposRelnDefinition getDefinition() {
      return definition;
   }
}
