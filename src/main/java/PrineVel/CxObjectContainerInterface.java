package PrineVel;

/** The children that a business object holds in an attribute of multiple cardinality. */
public interface CxObjectContainerInterface {

   int getObjectCount();

   BusinessObjectInterface getBusinessObject(int index);
}
