package JalvoDor;

import PrineVel.CxListBuffer;

/**
 * A serialized business object handed to the connector and back: in content, or, for a large
 * one, in content_list (the other is null). The connector's result is written into the same one.
 */
public class StringBucket {

   public String content;
   public CxListBuffer content_list;
}
