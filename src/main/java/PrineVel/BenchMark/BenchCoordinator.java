package PrineVel.BenchMark;

import Server.RepositoryServices.ReposBenchMark;

/** Coordinates one loaded benchmark of the server, defined in the repository. */
public class BenchCoordinator {

   private final ReposBenchMark benchMark;

   public BenchCoordinator(ReposBenchMark benchMark) {
      this.benchMark = benchMark;
   }

   public String getName() {
      return benchMark.getName();
   }
}
