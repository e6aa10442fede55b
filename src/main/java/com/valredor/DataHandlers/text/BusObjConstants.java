package com.valredor.DataHandlers.text;

/**
 * What the XML form of a business object writes: its line separator, the entities for carriage
 * return and line feed in a value, and, for a broker whose schema types numbers strictly, the
 * numbers that stand for the ignore and the blank value of a numeric attribute.
 */
public interface BusObjConstants {

   String LINE_SEPARATOR = "\n";
   String ENTITY_CR = "&#13;";
   String ENTITY_NL = "&#10;";

   String intCxIgnoreReplace = "-2147483648";
   String intCxBlankReplace = "-2147483647";
   String floatCxIgnoreReplace = "-3.4028235E38";
   String floatCxBlankReplace = "-3.4028233E38";
   String doubleCxIgnoreReplace = "-1.7976931348623157E308";
   String doubleCxBlankReplace = "-1.7976931348623155E308";
}
