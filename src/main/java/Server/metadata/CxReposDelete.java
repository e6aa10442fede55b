package Server.metadata;

import PrineVel.Exceptions.InterchangeExceptions;

import org.w3c.dom.NodeList;

/** The repository's delete of components (CxReposDeleteUtil), for callers outside this package. */
public class CxReposDelete {

   /**
    * Deletes the listed components in one transaction: each node has the attributes name and type
    * and, where they apply, version and subtype. See CxReposDeleteUtil.delete.
    */
   public static void delete(NodeList theEntriesToDelete, boolean isForce, boolean isRecursive) throws InterchangeExceptions {
      new CxReposDeleteUtil().delete(theEntriesToDelete, isForce, isRecursive);
   }
}
