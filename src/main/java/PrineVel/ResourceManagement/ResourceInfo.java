package PrineVel.ResourceManagement;

import IdlStubs.IResource;
import IdlStubs.IResourceAllocation;

/**
 * A resource of a connector (e.g. ParallelProcessDegree, the number of events it handles at once)
 * with its value and its allocations. Serializable: a connected agent is sent its resources.
 */
public class ResourceInfo implements java.io.Serializable {

   public String resourceName;
   public int resourceValue;
   public ResourceAllocationInfo[] allocations;

   public ResourceInfo(String resourceName, int resourceValue, ResourceAllocationInfo[] allocations) {
      this.resourceName = resourceName;
      this.resourceValue = resourceValue;
      this.allocations = allocations == null ? new ResourceAllocationInfo[0] : allocations;
   }

   /** The resources as the IDL structs, in the same order. */
   public static IResource[] getIResourceInfoArray(ResourceInfo[] resources) {
      IResource[] out = new IResource[resources.length];
      for (int i = 0; i < resources.length; i++) {
         ResourceAllocationInfo[] a = resources[i].allocations;
         IResourceAllocation[] ia = new IResourceAllocation[a.length];
         for (int j = 0; j < a.length; j++) {
            ia[j] = new IResourceAllocation(nonNull(a[j].resourceClassName), nonNull(a[j].resourceTag), a[j].minAllocValue, a[j].maxAllocValue);
         }
         out[i] = new IResource(nonNull(resources[i].resourceName), resources[i].resourceValue, ia);
      }
      return out;
   }

   // CORBA strings must not be null.
   private static String nonNull(String s) {
      return s == null ? "" : s;
   }
}
