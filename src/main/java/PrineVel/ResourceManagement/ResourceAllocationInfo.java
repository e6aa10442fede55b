package PrineVel.ResourceManagement;

/** How much of a resource a class of work may take: at least minAllocValue, at most maxAllocValue. */
public class ResourceAllocationInfo implements java.io.Serializable {

   public String resourceClassName;
   public String resourceTag;
   public int minAllocValue;
   public int maxAllocValue;

   public ResourceAllocationInfo(String resourceClassName, String resourceTag, int minAllocValue, int maxAllocValue) {
      this.resourceClassName = resourceClassName;
      this.resourceTag = resourceTag;
      this.minAllocValue = minAllocValue;
      this.maxAllocValue = maxAllocValue;
   }
}
