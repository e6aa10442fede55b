package PrineVel;

import java.util.ArrayList;

/**
 * The handler that carries out the verbs of the business objects of one spec (set on the spec by
 * the connector). It returns the status of the verb and sets the return status descriptor.
 */
public interface BOHandlerInterface {

   int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor rsd);

   /** A verb that finds objects: they are added to results, at most maxItems of them. */
   int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor rsd, ArrayList results, int maxItems);
}
