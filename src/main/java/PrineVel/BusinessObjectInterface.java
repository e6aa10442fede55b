/*
 * Declares how data handlers and connectors read and change a business object: its name, verb,
 * locale, spec version and attributes. Attributes are reached by position, and getAttributeIndex
 * turns an attribute's name into the position that the other index-taking methods expect.
 */
package PrineVel;

import PrineVel.Exceptions.BusObjInvalidVerbException;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;
import PrineVel.Exceptions.IllegalLocaleException;

import java.util.Locale;

/** A business object as the data handlers and the connectors see it. */
public interface BusinessObjectInterface {

   String getName();

   String getVerb();

   void setVerb(String verb) throws BusObjInvalidVerbException;

   Locale getLocale();

   void setLocale(String localeName) throws IllegalLocaleException;

   /** The version of the object's spec. */
   String getBusinessObjectVersion();

   int getAttrCount();

   /**
    * Every method that takes a position or name declares CxObjectNoSuchAttributeException.
    */
   CxObjectAttr getAttrDesc(int index) throws CxObjectNoSuchAttributeException;

   String getAttrName(int index) throws CxObjectNoSuchAttributeException;

   int getAttributeIndex(String attrName) throws CxObjectNoSuchAttributeException;

   Object getAttrValue(int index) throws CxObjectNoSuchAttributeException;

   /**
    * The only method here that also declares CxObjectInvalidAttrException.
    */
   void setAttrValue(int index, Object value) throws CxObjectNoSuchAttributeException, CxObjectInvalidAttrException;

   boolean isIgnore(int index) throws CxObjectNoSuchAttributeException;

   boolean isBlank(int index) throws CxObjectNoSuchAttributeException;
}
