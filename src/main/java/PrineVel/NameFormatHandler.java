/*
 * Converts business objects to and from an indented "name = value" text form, and also writes a
 * separate XML-like form that holds only key and foreign-key attributes. Writing starts in saveBO,
 * dumpBO or dumpBOKeys, which create the shared output buffer, then runs through getStringFromBO
 * or getStringFromBOForKeys into recursive flattenBO or flattenBOForKeys calls; these walk the
 * attributes, descend into child objects and keep the tab level in mDepth. Reading starts in
 * getBO(String) or loadBO and goes into parseBOString, which pulls lines through getNextLine,
 * splits them at '=' using shared cursor fields, and recurses for each child object. All of this
 * state lives in instance fields, so one instance serves one conversion at a time, and the buffer
 * keeps growing until a public entry point replaces it.
 */
package PrineVel;

import JalvoDor.JavaConnectorUtil;

import PrineVel.Exceptions.BusObjInvalidVerbException;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;
import PrineVel.Exceptions.IllegalLocaleException;
import PrineVel.Exceptions.SerializationVersionFormatException;

import com.valredor.DataHandlers.DataHandler;

import java.io.InputStream;
import java.io.Reader;

/**
 * This class contains methods to get or set a text string 
 * in a Business Object format, and to flatten the key attributes 
 * of a Business Object into a tagged text form.
 */
 
public class NameFormatHandler extends DataHandler  
{
    public InputStream getStreamFromBO(BusinessObjectInterface obj, Object args)   
    {
        return null;
    } 
    public void getBO(Reader stringReader, BusinessObjectInterface objinterface, Object args) { return; }
    public BusinessObjectInterface getBO(Reader stringReader, Object options) { return null; }
    
    /**
     * Constructs a flattened string from a <code>BusinessObjectInterface</code> object.  
     * The method flattens business objects into a text string representation of business objects.
     * @param boi the business object to be flattened
     * @param obj java.lang.Object
     * @exception BOFormatException
     */
    
    public String getStringFromBO(BusinessObjectInterface boi, Object obj) throws BOFormatException 
    {
        // The buffer must already exist. saveBO and dumpBO create a fresh one, but a direct call
        // appends to whatever the buffer already holds, so repeated direct calls return the
        // earlier text again. The header supplies the top object's StartBO tag, flattenBO at top
        // level adds its tokens and attributes, and the EndBO tag below closes it.
        createHeader(boi);
        flattenBO(boi, true);
        mBOStringBuffer.append(NEWLINE);
        mBOStringBuffer.append("<EndBO:");
        mBOStringBuffer.append(boi.getName());
        mBOStringBuffer.append(">");
         
        return mBOStringBuffer.toString();       
    
    } // end GetStringFromBO()
    
    public String getStringFromBOForKeys(BusinessObjectInterface boi, Object obj) throws BOFormatException 
    { 
        // The same buffer rule as getStringFromBO applies. No header is written here:
        // flattenBOForKeys opens with "<Name type="novalue">", and the closing tag appended below
        // ends it.
        flattenBOForKeys(boi, true);
        mBOStringBuffer.append(NEWLINE);
        mBOStringBuffer.append("</");
        mBOStringBuffer.append(boi.getName());
        mBOStringBuffer.append(">");
        
    	// Both trace lines are written at level 5, and the second one carries the complete keys
    	// text.
    	traceWrite("BO Keys Extracted for CEI Extended Data follow:", 5);        

        traceWrite(mBOStringBuffer.toString(), 5);

         
        return mBOStringBuffer.toString();       
    
    } // end GetStringFromBOForKeys()


    /**
     * Builds a business object from its serialized string message and returns 
     * the flattened text representation of that business object.
     * @param boString a serialized string message of a business object
     * @exception BOFormatException
     * @exception BusObjSpecNameNotFoundException
     */
    public final String saveBO(String boString) throws BOFormatException, BusObjSpecNameNotFoundException 
    {
        BusinessObjectInterface boi;
        // The true flag is passed through to StringMessage unchanged. The message is turned into a
        // BusinessObject, and its size in bytes sets the initial size of the output buffer.
        StringMessage sMsg = new StringMessage(boString, true);

        try {
             boi = new BusinessObject(sMsg);    
             mBOStringBuffer = new CxStringBuffer( sMsg.getSizeInBytes() );
        } catch (CxObjectInvalidAttrException e) {
             // The invalid-attribute failure and the serialization-version failure both map to
             // message 88 with the message text, so callers cannot tell the two apart.
             throw new BOFormatException(CxContext.msgs.generateMsg(88, 6, sMsg.toString()));
        } catch(SerializationVersionFormatException ex) {
             throw new BOFormatException(CxContext.msgs.generateMsg(88, 6, sMsg.toString()));
        }        
        // getStringFromBO appends to the buffer created just above, so the result holds only this
        // object's text.
        return getStringFromBO(boi, null);
   } // end saveBO()

    
    public final String dumpBO( BusinessObjectInterface boi ) throws BOFormatException 
    {
         // The cast requires the concrete BusinessObject class, because estimateDumpSize is called
         // on it; any other implementation raises ClassCastException. Replacing the buffer here is
         // what keeps the output of one dump out of the next.
         mBOStringBuffer = new CxStringBuffer( ((BusinessObject) boi).estimateDumpSize() );
         return getStringFromBO( boi, null );	    
    }
    
    public final String dumpBOKeys ( BusinessObjectInterface boi ) throws BOFormatException 
    { 	
         // The buffer is sized the same way as in dumpBO, but the keys-only form is written.
         mBOStringBuffer = new CxStringBuffer( ((BusinessObject) boi).estimateDumpSize() );
         return getStringFromBOForKeys( boi, null );
    }
    
   // **********************************
   // ******* Private Methods **********
   // **********************************
    
   private void flattenBO(BusinessObjectInterface boi, boolean topBusObj) throws BOFormatException 
   {
        // The top level resets the depth to 1, so the top object's token lines get one tab. Each
        // nested call adds one tab, and the decrement at the end restores the caller's level. For
        // example, the depth is 1 at the top, 2 inside a child, back to 1 after the child, and 0
        // once the top call returns.
        if (topBusObj == true)
            mDepth = 1;
        else
            mDepth++;
        addEmptyLine();
        // The top object's StartBO tag comes from createHeader, so only child objects write one
        // here.
        if (topBusObj == false) {            
            mBOStringBuffer.append("<StartBO:");
            mBOStringBuffer.append(boi.getName());
            mBOStringBuffer.append(">");    
            mBOStringBuffer.append(NEWLINE);
        }            
        setSimpleToken(BOToken, boi.getName());
        setSimpleToken(VerbToken, boi.getVerb());
        setSimpleToken(LocaleToken, boi.getLocale());
        setAttrList(boi);
        // When isMultiple is set, formatMultiCardinalObject writes each child's EndBO tag and a
        // single EndChild after the last child, so those tags are left out here.
        if ((topBusObj == false) && (isMultiple == false))  {
            mBOStringBuffer.append("<EndBO:");
            mBOStringBuffer.append(boi.getName());
            mBOStringBuffer.append(">");
            mBOStringBuffer.append(NEWLINE);
            mBOStringBuffer.append("<EndChild>");
            mBOStringBuffer.append(NEWLINE);
        }
        mDepth--;    
        return;
    } // end FlattenBO()

    private void flattenBOForKeys(BusinessObjectInterface boi, boolean topBusObj) throws BOFormatException 
    {
        addEmptyLine();
        if (topBusObj == true)
        {
            mDepth = 1;
        }
        else
        {
            indent();
            mDepth++;
        }
    	mBOStringBuffer.append("<");
        mBOStringBuffer.append(boi.getName());
        mBOStringBuffer.append(" type=\"novalue\"");
        mBOStringBuffer.append(">");
        mBOStringBuffer.append(NEWLINE);
        setAttrListForKeys(boi);
        if (topBusObj == true || isMultipleForKeys)
            mDepth--;    
        return;
    } // end FlattenBOForKeys()

    
    private void addEmptyLine() 
    {
        mBOStringBuffer.append(NEWLINE);
    } // end AddEmptyLine()


    private void setSimpleToken(String attr, Object attrValue) 
    {
        // One "name = value" line is written, indented by mDepth tabs. An empty string becomes the
        // blank marker and null becomes the null marker, which getVerb and parseAttributeList map
        // back when reading.
        indent();
        if (attrValue != null) {
            mBOStringBuffer.append(attr);
            mBOStringBuffer.append(" = ");
            String strAttrValue = attrValue.toString();

            if (strAttrValue.equals("")) {
                mBOStringBuffer.append(PrineVelObjectBase.DUMP_FORMAT_BLANK);
            } else {
                mBOStringBuffer.append(strAttrValue);
            }

            mBOStringBuffer.append(NEWLINE);
        }
        else {
            mBOStringBuffer.append(attr);
            mBOStringBuffer.append(" = ");
            mBOStringBuffer.append(PrineVelObjectBase.DUMP_FORMAT_NULL);
            mBOStringBuffer.append(NEWLINE);
        }
    } // end SetSimpleToken()

     private void indent() 
     {
        for(int i = 0; i < mDepth; i++)
            mBOStringBuffer.append("\t");
    } // end indent()

    private void indent(int level) 
    {
        // Writes closing tags at a saved level instead of the current mDepth.
        for(int i = 0; i < level; i++)
            mBOStringBuffer.append("\t");
    } // end indent with parameter

    private void setAttrList(BusinessObjectInterface boi) throws BOFormatException 
    {
        CxObjectAttr objAttr = null;
        addEmptyLine();
        int attrCount = boi.getAttrCount();
        String attrName;
        try {            
            // Attributes are written in descriptor index order. An object-typed attribute gets a
            // "<StartChild>" line first, followed by its count token and the child text.
            for (int i = 0; i < attrCount; i++) {
                objAttr = boi.getAttrDesc(i);
                attrName = objAttr.getName();                
                if (objAttr.isObjectType() == true) 
                {
                    mBOStringBuffer.append("<StartChild>");    
                    mBOStringBuffer.append(NEWLINE); 
                    if (objAttr.isMultipleCard() == true)
                        formatMultiCardinalObject(boi, attrName, i);
                    else
                        formatSingleCardinalObject(boi, objAttr, i);
                } 
                else 
                {
                    setSimpleToken(objAttr.getName(), boi.getAttrValue(i));                
                } 
            } 
        }    
            
        catch (CxObjectNoSuchAttributeException csae) {            
            // A failed attribute lookup is reported as message 60 with the object's name.
            throw new BOFormatException(CxContext.msgs.generateMsg(60, 6, boi.getName()));
        }
        return;    
    } //end of setAttrList

    private void setAttrListForKeys(BusinessObjectInterface boi) throws BOFormatException 
    {
        CxObjectAttr objAttr = null;
        String attrTypeName = null;
        int attrCount = boi.getAttrCount();
        try 
        {
            
            // Unlike setAttrList, a simple attribute appears only when it is flagged as a key or
            // foreign key. Every object-typed attribute is still visited, so child objects appear
            // even if they carry no keys.
            for (int i = 0; i < attrCount; i++) 
            {
                objAttr = boi.getAttrDesc(i);
                String attrName = objAttr.getName();
                attrTypeName = objAttr.getTypeName();
                
                if (objAttr.isObjectType() == true) 
                {
                    if (objAttr.isMultipleCard() == true)
                        formatMultiCardinalObjectForKeys(boi, attrName, i);
                    else
                        formatSingleCardinalObjectForKeys(boi, objAttr, i);
                } 
                else if (objAttr.isKey | objAttr.isForeignKey ) 
                {                    
                   setSimpleTokenForKeys(objAttr.getName(), boi.getAttrValue(i), attrTypeName);                    
                }                
            } 
        }    
            
        catch (CxObjectNoSuchAttributeException csae) {            
            throw new BOFormatException(CxContext.msgs.generateMsg(60, 6, boi.getName()));
        }
        return;    
    } //end of setAttrListForKeys

    /**
     * Converts a flattened string into a business object.
     * 
     * @param boString String to be parsed
     * @return business object converted from a string
     * @throw BOFormatException general BO errors
     * */
    public BusinessObjectInterface getBO(String boString, Object obj) throws BOFormatException {        
        
        // The line cursor and the end flag are reset on every call, so the same instance can parse
        // again after an earlier parse failed partway.
        mLineNum = 0;
        mLineEndIndex = 0;
        mEndOfBOString = false;
        mBOString = new String(boString);

        // parse the input to determine if the NEWLINE characters have proper values.
        hasNEWLINE_N = mBOString.indexOf(NEWLINE_N, 0) >= 0;
        // These flags let getNextLine skip searching for a terminator the input never contains.
        // Input that uses only \n, only \r, or \r\n is split into lines either way.
        hasNEWLINE_R = mBOString.indexOf(NEWLINE_R, 0) >= 0;

        // A true flag marks the top object, which makes parseBOString record the string length
        // that getNextLine uses as its bound.
        return parseBOString(null,true);
    } // end GetBO()

    /**
     * Converts a flattened business object string into its serialized string message.
     * 
     * @param boString String to be parsed. If it carries a version 3.0 or 2.1 header, 
     *                 it is parsed into a business object and serialized. A string 
     *                 with neither a version header nor a Verb token is returned as is; 
     *                 a Verb token without a version header is rejected.
     * @return the serialized string, or the original string if no conversion is done.
     */
    public String loadBO(String boString) throws BOFormatException
    {
       // look for <Version = 3.0> or <Version = 2.1>
       int cxstart = boString.indexOf("<Version = 3.0>", 0);
       // Both version checks are plain substring searches anywhere in the text, matching the line
       // createHeader writes.
       int n2_1 = boString.indexOf("<Version = 2.1>", 0);
       
       // look for the Verb token in the input stream
       int vstart = 
          boString.indexOf(VerbToken, 0);

      // There are three outcomes. With no header and no "Verb" anywhere, the input is returned
      // unchanged. With "Verb" but neither header, message 27012 is raised. With either header,
      // the text is parsed and reserialized. The "Verb" search is a plain substring match, so the
      // word also counts when it appears inside a value.
      String v3String =""; 
      if (cxstart == -1 && n2_1 == -1 && vstart == -1) // nothing to convert, return directly
         v3String = boString;
      else if (cxstart == -1 && n2_1 == -1)
         throw new BOFormatException(
               CxContext.msgs.generateMsg(27012, 6));
      else
      {
         // parse the flattened string, then serialize the business object.
         BusinessObject v2Bo = (BusinessObject) this.getBO(boString, null);
         // getBO returns the object built by createBusinessObject, and it is cast here because
         // toStringMessage is called on the concrete class.
         v3String = v2Bo.toStringMessage().toString();
      } 
      // never return null.
      if (v3String == null)
        {
        v3String = "";
        }  
      return v3String; 
    } // end LoadBO()
     
    private BusinessObjectInterface parseBOString(String boType, boolean orgBO) throws BOFormatException 
    {
        BusinessObjectInterface boi = null;
        String boName = null;
        String verb = null;
        String locale = null;
        try {
            // compute count if it is primary BO
            if (orgBO == true) 
                mBOStringLength = mBOString.length();
            // The line order is fixed: the BusinessObject line, then Verb, then an optional
            // Locale, then the attributes. Tag lines containing '>' between them are skipped by
            // getLeftHandValue.
            boName = getBOName();

            verb = getVerb();
            // The object is created from its name only after the Verb line has been read, so a
            // missing Verb line fails before any object exists.
            boi = JavaConnectorUtil.createBusinessObject(boName);

            boi.setVerb(verb);
            locale = getLocaleSet();
           
            // getLocaleSet has already advanced one line. If that line was the Locale line, it is
            // used up and another advance reaches the first attribute. If not, the line just read
            // is the first attribute and stays current.
            if (locale != null) 
               {
               boi.setLocale(locale);
               // Must remember to advance the line to fetch
               // the Attribute List.
               getNextLine();
               }
            else
                boi.setLocale("en_US"); 
            parseAttributeList(boi);
            return boi;
            
        }
        catch (IllegalLocaleException ex) { 
            throw new BOFormatException(CxContext.msgs.generateMsg(80015, 6));
        }  
        catch (BusObjSpecNameNotFoundException bsne) {
             throw new BOFormatException(CxContext.msgs.generateMsg(27010, 6, BOToken));      
        }
        catch (BusObjInvalidVerbException ibve) {           
            // An invalid verb is reported with the current line count from getNextLine.
            throw new BOFormatException(CxContext.msgs.generateMsg(27003, 6, String.valueOf(mLineNum)));
        } 
        
        

    } // end ParseBOString()

    private void parseAttributeList(BusinessObjectInterface boi) throws BOFormatException 
    {
        boolean moreAttrs = true;
        boolean isObjectType;
        int attrCount = 0;

        int occurrence = 0;
        int attrIndex;
        String attr;
        String objectType;
        String attrValue;
        CxObjectAttr objAttr = null;
        try {
            // Reading stops by count, not by an end tag. The occurrence counter tracks attributes
            // read, and the loop ends on a simple attribute read when occurrence equals
            // attrCount-1. For example, with three attributes, the first two raise occurrence to 1
            // and then 2, and the third stops the loop and must be the object event id.
            attrCount = boi.getAttrCount();
            while (moreAttrs == true) {
                // getLeftHandValueInBO first skips lines whose data holds no '=', such as
                // StartChild, EndBO and EndChild tags.
                attr = getLeftHandValueInBO();
                attrValue = getRightHandValue();
                // Attributes are looked up by name, so their order in the text may differ from
                // descriptor order; only the total count matters for termination.
                attrIndex = boi.getAttributeIndex(attr);
                objAttr = boi.getAttrDesc(attrIndex);                
                isObjectType = objAttr.isObjectType();
                if (isObjectType == true)
                {
                    objectType = objAttr.getTypeName();
                    
                    if (objAttr.isMultipleCard() == true)
                        getMultipleCard(boi, attrIndex, objectType, attrValue);
                    else
                        getSingleCard(boi, attrIndex, objectType, attrValue);
                    occurrence++;
                    // After a child parse returns, the cursor sits on the child's last attribute
                    // line, so one more advance is needed before reading the next parent
                    // attribute.
                    getNextLine();
                } 
                else 
                {
                    // The blank marker is read back as the blank value.
                    boi.setAttrValue(attrIndex, attrValue.equals(PrineVelObjectBase.DUMP_FORMAT_BLANK) ? CxObjectBase.BLANK_VALUE : attrValue);

                    if (occurrence == attrCount- 1) {
                        moreAttrs = false;
                        
                        // the last attribute must be the object event id
                        if(!objAttr.isObjectEventIdAttr())
                            throw new BOFormatException(CxContext.msgs.generateMsg(27007, 6, String.valueOf(mLineNum)));
                            
                    }
                    else {
                        occurrence++;
                        getNextLine();
                    }
                }
            }
        }     
        catch(CxObjectNoSuchAttributeException ex)
        {
         
          throw new BOFormatException(CxContext.msgs.generateMsg(27011, 6, String.valueOf(mLineNum)));
       
        }
        catch(CxObjectInvalidAttrException icae)
        {
           throw new BOFormatException(CxContext.msgs.generateMsg(27006, 6, String.valueOf(mLineNum)));
        }
    
        return;
    } //end of parseAttributeList

    private void getSingleCard(BusinessObjectInterface boi, int attrIndex, String objType, String attrValue) throws BOFormatException 
    {
        BusinessObjectInterface subBusObj = null;
        try 
        {
            // Only the value "1" means a child object follows. For an absent child the writer puts
            // the blank marker here, so the attribute stays unset, and the empty tag lines that
            // follow are skipped later because they hold no '='.
            if (attrValue.equals("1")) 
            {
                subBusObj = parseBOString(objType, false);
            
                if (subBusObj != null) 
                {
                    boi.setAttrValue(attrIndex, subBusObj);                            
                }
            } 
            return;
        } 
        catch (CxObjectInvalidAttrException ia)         
            {
                throw new BOFormatException(CxContext.msgs.generateMsg(27006, 6, String.valueOf(mLineNum)));
            }
        catch (CxObjectNoSuchAttributeException ex)
            {
                throw new BOFormatException(CxContext.msgs.generateMsg(27011, 6, String.valueOf(mLineNum)));
            }
    
    } // end getSingleCard

    private void getMultipleCard(BusinessObjectInterface boi, int attrIndex, String objType, String attrValue) 
        throws BOFormatException 
    {
        BusinessObjectInterface subBusObj = null;
        int limit = 0;
        try 
        {
            // The blank marker means no children. Any other value is the child count, and each
            // child is parsed in order and passed to setAttrValue at the same index. For example,
            // "Items = 2" parses two child objects back to back, zero adds none, and a negative or
            // non-numeric value ends in message 27008.
            if (!attrValue.equals(PrineVelObjectBase.DUMP_FORMAT_BLANK)) 
            {
                limit = Integer.parseInt(attrValue);
                if (limit > 0) 
                {
                    for (int j = 0; j < limit; j++)
                    {
                        subBusObj = parseBOString(objType, false);
                        boi.setAttrValue(attrIndex,subBusObj);
                    }
                } 
                else if (limit < 0)
                    throw new NumberFormatException();
        
        } 
    } 
    catch (CxObjectNoSuchAttributeException ex)
        {
        throw new BOFormatException(CxContext.msgs.generateMsg(27011, 6, String.valueOf(mLineNum)));
        }
    catch(CxObjectInvalidAttrException ex)
        {
        throw new BOFormatException(CxContext.msgs.generateMsg(27006, 6, String.valueOf(mLineNum)));
        }
    catch (NumberFormatException nfe)
        {            
        throw new BOFormatException(CxContext.msgs.generateMsg(27008, 6, String.valueOf(mLineNum)));
        }
    } // end getMultipleCard    

    private String getBOName() throws BOFormatException 
    {
        // The name is taken from the next line holding data, after any tag lines.
        getNextLine();
        return (getToken(BOToken));    

    } // end getBOName


    private String getLocaleSet() throws BOFormatException 
    {

        String locale = null;
        getNextLine();
        locale = getToken(LocaleToken);
        // null if the token is not present
        return (locale);    
    }


    private String getVerb() throws BOFormatException 
    {
        String verb = null;
        getNextLine();
        verb = getToken(VerbToken);
        // The markers written by setSimpleToken are mapped back to the object-base null and blank
        // values, so a verb survives a write and read unchanged.
        if (verb.equals(PrineVelObjectBase.DUMP_FORMAT_NULL))
            verb = CxObjectBase.NULL_VALUE;
        else if (verb.equals(PrineVelObjectBase.DUMP_FORMAT_BLANK))
            verb = CxObjectBase.BLANK_VALUE;
        return (verb);
    } // end getVerb


    private String getToken(String tokenName) throws BOFormatException 
    {
        String token = null;
        // The current line's left side must equal tokenName, or message 27011 is raised. The
        // Locale token is the one exception: it yields null and leaves the line current for the
        // attribute parse.
        String leftVal = getLeftHandValue();
        if (leftVal.equals(tokenName)) {
            token = getRightHandValue();
            return token;
        }
        else if (tokenName.equals(LocaleToken)){
        // the locale token is optional
        return null;
        }
        else 
        {            
           throw new BOFormatException(CxContext.msgs.generateMsg(27011, 6, String.valueOf(mLineNum)));
        }
    } // end getToken


    private void getNextLine() throws BOFormatException 
    {
        boolean hasnoData = true;
        int nIndex1 = -1, rIndex1 = -1;
        
        // Once the end of the string has been flagged, any further call fails at once with message
        // 27004.
        if (mLineEndIndex > mBOStringLength || mEndOfBOString == true)
            throw new BOFormatException(CxContext.msgs.generateMsg(27004, 6, String.valueOf(mLineNum)));

        try 
        {
            while (hasnoData) 
            {
                // Each pass starts where the previous line ended, which after the whitespace skip
                // below is the first non-whitespace character of the next line.
                mLineStartIndex = mLineEndIndex; 
                if (hasNEWLINE_N) {
                    nIndex1 = mBOString.indexOf(NEWLINE_N, mLineStartIndex);  
                }
                if (hasNEWLINE_R) {
                    rIndex1 = mBOString.indexOf(NEWLINE_R, mLineStartIndex);  
                }

                // The nearest terminator after the start ends the line. If neither kind is found,
                // the line runs to the end of the string. If a terminator sits exactly at the
                // start, the line has zero length and the skip below moves past it.
                if ((nIndex1 > mLineStartIndex) && (rIndex1 > mLineStartIndex)) { 
                    // file contains both carriage return and newline, use the smaller offset
                    mLineEndIndex = Math.min(nIndex1, rIndex1); 
                } else if (nIndex1 > mLineStartIndex) { 
                    mLineEndIndex = nIndex1;
                } else if (rIndex1 > mLineStartIndex) {
                    mLineEndIndex = rIndex1;
                } else if ((nIndex1 != mLineStartIndex) && (rIndex1 != mLineStartIndex)) {
                    mLineEndIndex = mBOStringLength; // end of string reached!
                } else {
                    mLineEndIndex = mLineStartIndex;
                }
                    
                // The end moves past the terminator, any blank lines and the next line's leading
                // whitespace, so several blank lines fold into one pass and mLineNum counts passes
                // rather than physical lines. For example, with "A = 1\r\nB = 2", \r is at 5 and
                // \n at 6, so the end is first 5 and then becomes 7.
                while (mLineEndIndex < mBOStringLength && Character.isWhitespace(mBOString.charAt(mLineEndIndex))) {
                    mLineEndIndex++;
                }            
        
                mLineNum++;
                // A span made only of whitespace loops again. If that span also reaches the end of
                // the string, the flag is set so that the next pass or call fails.
                if (mLineEndIndex > mLineStartIndex) {
                   if (emptyLine(mLineStartIndex, mLineEndIndex) == false) {
                   hasnoData = false;
                   }
                   else if (mLineEndIndex >= mBOStringLength) { 
                   mEndOfBOString = true;
                   }
                }
                else if (mLineEndIndex >= mBOStringLength) {
                   // no more lines left to read
                   mEndOfBOString = true;
                   throw new BOFormatException(CxContext.msgs.generateMsg(27004, 6, String.valueOf(mLineNum)));
                }
            }   
               
            // The raw span is trimmed to the data. In the example above, the start is 0 and the
            // end is 7; the end backs over \n and \r to 5, and the decrement makes it 4, so the
            // data is indices 0 to 4, "A = 1".
            mStartIndex = mLineStartIndex;
            mEndIndex = mLineEndIndex;

                
            while ((Character.isWhitespace(mBOString.charAt(mEndIndex-1))) && (mStartIndex < mEndIndex)) 
            {
                mEndIndex--;
            }

            // After this step mEndIndex is inclusive, which is why getRightHandValue adds one to
            // it.
            mEndIndex--;
            while ((Character.isWhitespace(mBOString.charAt(mStartIndex))) && (mStartIndex < mEndIndex)) 
            {
                mStartIndex++;
            }              
            return;
        } catch (StringIndexOutOfBoundsException e) {
            // Any out-of-range index in this method, including one raised inside emptyLine,
            // becomes message 27004.
            throw new BOFormatException(CxContext.msgs.generateMsg(27004, 6, String.valueOf(mLineNum)));
        }
    } // end getNextLine

    private boolean emptyLine(int tempLineStart, int tempLineEnd) 
        // lineStartIndex and lineendIndex points at the newline char and masks off all previous space
        // if no newline chars exist, the end index will point to the end of string
    {
        boolean emptyFlag = true; 
        int lineStartIndx = tempLineStart;
        int lineEndIndx = tempLineEnd;
        // The loops are bounded by the fields rather than the parameters, and callers pass the
        // same values.
        while (Character.isWhitespace(mBOString.charAt(lineStartIndx)) && lineStartIndx < mLineEndIndex) {
        lineStartIndx++;
        }
        
        // The end index is the next line's first non-whitespace character, so this loop normally
        // stops at once. When the end index equals the string length, the read goes out of range
        // and getNextLine reports 27004. Every line read therefore needs non-whitespace text after
        // it, which written output supplies through its closing tags.
        while (Character.isWhitespace(mBOString.charAt(lineEndIndx)) && mLineStartIndex  < lineEndIndx) {
        lineEndIndx--;
        }
      
        if (lineEndIndx > lineStartIndx) {
        emptyFlag = false;
        }
        return  emptyFlag;
    } // end emptyLine()


    private String getLeftHandValue() throws BOFormatException 
    {
        try 
        {
            String outString = null;
            checkDelimiter();
            // The '=' is searched from the data start with no upper bound, so on a line without
            // '=' the name runs into later lines and then fails the token comparison in getToken.
            int equalsSign = mBOString.indexOf('=', mStartIndex);
            if (equalsSign == -1)
                throw new StringIndexOutOfBoundsException();
            outString = mBOString.substring(mStartIndex, equalsSign);

            if (outString.equals(" "))
                throw new BOFormatException(CxContext.msgs.generateMsg(27007, 6, String.valueOf(mLineNum)));
            else    
                return outString.trim();
        } 
        catch (StringIndexOutOfBoundsException e) { 
            throw new BOFormatException(CxContext.msgs.generateMsg(27004, 6, String.valueOf(mLineNum)));  
        }
    } // end getLeftHandValue

    private String getLeftHandValueInBO() throws BOFormatException 
    {
        try 
        {
            String outString = null;
            checkDelimiterInBO();   
            int equalsSign = mBOString.indexOf('=', mStartIndex);
            if (equalsSign == -1) { 
                throw new StringIndexOutOfBoundsException();
            }
            outString = mBOString.substring(mStartIndex, equalsSign);
            if (outString.equals(" "))
                throw new BOFormatException(CxContext.msgs.generateMsg(27007, 6, String.valueOf(mLineNum)));
            else    
                return outString.trim();

        } 
        catch(StringIndexOutOfBoundsException e) { 
            throw new BOFormatException(CxContext.msgs.generateMsg(27004, 6, String.valueOf(mLineNum)));  
        }
        
    } // end getLeftHandValueInBO


    private String getRightHandValue() throws BOFormatException 
    {
         try {
            int equalsSign = mBOString.indexOf('=', mStartIndex);
            if (equalsSign == -1) { 
                throw new StringIndexOutOfBoundsException();
            }
            // The value runs from just after '=' through the inclusive mEndIndex and is trimmed,
            // so "Verb = Create" gives "Create". If the '=' lies past this line, the begin index
            // exceeds the end index and message 27009 is raised.
            return mBOString.substring(equalsSign+1, mEndIndex+1).trim();
        } catch (StringIndexOutOfBoundsException e) { 
            throw new BOFormatException(CxContext.msgs.generateMsg(27009, 6, String.valueOf(mLineNum)));
        }
    } // end getRightHandVAlue

    private void createHeader(BusinessObjectInterface boi) 
    {
      // Every header line contains '>', so the parser skips all of them; the version line matches
      // what loadBO searches for.
      mBOStringBuffer.append("<StartHeader>");
      mBOStringBuffer.append(NEWLINE);
      mBOStringBuffer.append("<");
      mBOStringBuffer.append(Version_Number);
      mBOStringBuffer.append(">");
      mBOStringBuffer.append(NEWLINE);
      mBOStringBuffer.append("<EndHeader>");
      mBOStringBuffer.append(NEWLINE);
      mBOStringBuffer.append("<StartBO:");
      mBOStringBuffer.append(boi.getName());
      mBOStringBuffer.append(">");    
      mBOStringBuffer.append(NEWLINE);
    } // end createHeader()

    private void checkDelimiter() throws BOFormatException 
    {
        int equalsSign;
        // If a '>' falls inside the current data, the line is treated as a tag and skipped, with
        // one recursion per consecutive tag line. A token line whose value contains '>' is skipped
        // the same way.
        equalsSign = mBOString.indexOf('>', mStartIndex);

        if (equalsSign >= mStartIndex && equalsSign <=  mEndIndex) {
            getNextLine();
            checkDelimiter();
        }

    } // end checkDelimeter()

    private void checkDelimiterInBO() throws BOFormatException 
    {
        int equalsSign;
        // The line is skipped when the next '=' lies at or past mEndIndex, meaning the line has no
        // '=' or has one only as its last character. When no '=' remains at all, the index is -1,
        // nothing is skipped, and the caller reports 27004.
        equalsSign = mBOString.indexOf('=', mStartIndex);

        if (equalsSign >= mEndIndex) {
            getNextLine();
            checkDelimiterInBO();
        }

    } // end checkDelimeterInBO()


    private void formatSimpleObject(String attrName) 
    {
          // An absent child gets an empty StartBO and EndBO pair plus EndChild, so the text keeps
          // the same tag shape as a present child; the parser ignores these lines.
          mBOStringBuffer.append("<StartBO:");
          mBOStringBuffer.append(attrName);
          mBOStringBuffer.append(">");    
          mBOStringBuffer.append(NEWLINE);
          mBOStringBuffer.append("<EndBO:");
          mBOStringBuffer.append(attrName);
          mBOStringBuffer.append(">");
          mBOStringBuffer.append(NEWLINE);
          mBOStringBuffer.append("<EndChild>");
          mBOStringBuffer.append(NEWLINE);
    }


    private void formatMultiCardinalObject(BusinessObjectInterface boi, String attrName, int attrIndex) throws BOFormatException 
    {
       try 
       {
          CxObjectContainer attrValue = (CxObjectContainer) boi.getAttrValue(attrIndex);
          // A null container is written with the blank marker as its count, which getMultipleCard
          // reads as no children.
          if (attrValue == null)
          {
             setSimpleToken(attrName,PrineVelObjectBase.DUMP_FORMAT_BLANK);
             formatSimpleObject(attrName);
          } 
          else if (attrValue != null)
          {
             int nCount = attrValue.getObjectCount();
             // The flag stops flattenBO from closing each child; this loop writes each EndBO, and
             // a single EndChild follows the last child.
             isMultiple = true;
             setSimpleToken(attrName, new Integer(nCount));
             for (int i = 0; i < nCount; i++) {
                flattenBO( (BusinessObject) attrValue.getObject(i), false);
                mBOStringBuffer.append("<EndBO:");
                mBOStringBuffer.append(((BusinessObject) attrValue.getObject(i)) .getName());
                mBOStringBuffer.append(">");
                mBOStringBuffer.append(NEWLINE);
             }
             mBOStringBuffer.append("<EndChild>");
             mBOStringBuffer.append(NEWLINE);
             isMultiple = false;
          }
       }
       catch (CxObjectNoSuchAttributeException csae)
       {
          throw new BOFormatException(CxContext.msgs.generateMsg(60, 6, boi.getName()));
       }
       return;
    } // end formatMultiCardinalAttr


    private void formatSingleCardinalObject(BusinessObjectInterface boi, CxObjectAttr objAttr, int attrIndex) 
                throws BOFormatException 
    {
        try 
        {
            int nSubObjCount = 1;
            BusinessObjectInterface attrValue = (BusinessObjectInterface) boi.getAttrValue(attrIndex);
            if (attrValue == null)
            {
                setSimpleToken(objAttr.getName(),PrineVelObjectBase.DUMP_FORMAT_BLANK);
                formatSimpleObject(objAttr.getName());
            } 
            else if ( attrValue != null )            
            {
                // The flag is cleared so flattenBO writes the child's EndBO and EndChild itself.
                // The count of 1 written below is the value getSingleCard expects.
                isMultiple = false;
                setSimpleToken(objAttr.getName(), new Integer(nSubObjCount));
                flattenBO( attrValue, false );
                           
            }
            return;
        } 
        catch (CxObjectNoSuchAttributeException ex)
        {
            throw new BOFormatException(CxContext.msgs.generateMsg(60, 6, boi.getName())); }
    } //end of formatSingleCardinalAttr()

    private void formatMultiCardinalObjectForKeys(BusinessObjectInterface boi, String attrName, int attrIndex) 
        throws BOFormatException 
    {
       CxObjectAttr objAttr = null;
       String attrTypeName = null;
    	
       try 
       {
          CxObjectContainer attrValue = (CxObjectContainer) boi.getAttrValue(attrIndex);

          if (attrValue == null)
          {
        	  try
        	  {
                  objAttr = boi.getAttrDesc(attrIndex);
                  attrTypeName = objAttr.getTypeName();
                  // Whenever the descriptor is object-typed, as it is when setAttrListForKeys
                  // calls this method, the else branch runs and writes a pair of novalue tags
                  // named by the attribute's type.
                  if ((objAttr.isKey | objAttr.isForeignKey) && !objAttr.isObjectType())
                  { 
                	  setSimpleTokenForKeys(attrName,PrineVelObjectBase.DUMP_FORMAT_BLANK, attrTypeName);
                      formatSimpleObjectForKeys(attrName);
                  }
                  else   // no value case for object
                  {
                	  indent();
                      mBOStringBuffer.append("<");
                      mBOStringBuffer.append(attrTypeName);
                      mBOStringBuffer.append(" type=\"novalue\"");
                      mBOStringBuffer.append(">");
                      mBOStringBuffer.append(NEWLINE);
                      indent();
                      mBOStringBuffer.append("</");
                      mBOStringBuffer.append(attrTypeName);
                      mBOStringBuffer.append(">");
                      mBOStringBuffer.append(NEWLINE);
                  }
        	  }
          		catch (CxObjectNoSuchAttributeException csae)
    	  		  				{
    		  							throw new BOFormatException(CxContext.msgs.generateMsg(60, 6, boi.getName()));
    	  		  				}
            } 
            else if (attrValue != null)
            {
                int nCount = attrValue.getObjectCount();
                
                isMultipleForKeys = true;
                if (objAttr != null)
                {
                	if (!objAttr.isObjectType())
                		setSimpleTokenForKeys(attrName, new Integer(nCount), attrTypeName);
                }
                
                // With isMultipleForKeys set, each child flatten lowers mDepth on return.
                // Restoring tempDepth after each child makes every closing tag, and the start of
                // the next child, sit at the same level.
                int tempDepth = mDepth;
                
                for (int i = 0; i < nCount; i++) 
                {
                    flattenBOForKeys( (BusinessObject) attrValue.getObject(i), false);
                    indent(tempDepth);
                    mBOStringBuffer.append("</");
                    mBOStringBuffer.append(((BusinessObject) attrValue.getObject(i)) .getName());
                    mBOStringBuffer.append(">");
                    mDepth = tempDepth;
                }
          
                // The closing tags are written without a newline, because each next child's
                // flattenBOForKeys starts with an empty line; this one newline ends the last
                // child.
                mBOStringBuffer.append(NEWLINE);                  
                isMultipleForKeys = false;
            }
       }
       catch (CxObjectNoSuchAttributeException csae)
       {
          throw new BOFormatException(CxContext.msgs.generateMsg(60, 6, boi.getName()));
       }
       return;
    } // end formatMultiCardinalObjectForKeys


    private void formatSingleCardinalObjectForKeys(BusinessObjectInterface boi, CxObjectAttr objAttr, int attrIndex) 
                throws BOFormatException 
    {
    	BusinessObjectInterface attrValue = null;
    	String attrTypeName = null;

    	try 
        {
            int nSubObjCount = 1;
            attrValue = (BusinessObjectInterface) boi.getAttrValue(attrIndex);
            attrTypeName = objAttr.getTypeName();    
            if (attrValue == null)
            {
                if ((objAttr.isKey | objAttr.isForeignKey) && !objAttr.isObjectType())
                { 
                	setSimpleTokenForKeys(objAttr.getName(),PrineVelObjectBase.DUMP_FORMAT_BLANK, attrTypeName);
                    formatSimpleObjectForKeys(objAttr.getName());
                }
                else if (objAttr.isObjectType())
                {
              	  // The depth is raised for the absent child, so the closing tag written below at
              	  // mDepth-1 lines up with this opening tag.
              	  indent();
                  mDepth++;
                  mBOStringBuffer.append("<");
                  mBOStringBuffer.append(attrTypeName);
                  mBOStringBuffer.append(" type=\"novalue\"");
                  mBOStringBuffer.append(">");
                  mBOStringBuffer.append(NEWLINE);
                }
            } 
            else if ( attrValue != null )            
            {
                isMultipleForKeys = false;
                if ((objAttr.isKey | objAttr.isForeignKey) && !objAttr.isObjectType()) 
                           setSimpleTokenForKeys(objAttr.getName(), new Integer(nSubObjCount), attrTypeName);
                
                // With isMultipleForKeys false, flattenBOForKeys returns with its depth still
                // raised, so the closing tag at mDepth-1 lands at the child's opening indent.
                flattenBOForKeys( attrValue, false );
            }
            
            indent(mDepth-1);
            mBOStringBuffer.append("</");
            mBOStringBuffer.append(attrTypeName);
            mBOStringBuffer.append(">");
            mBOStringBuffer.append(NEWLINE);
            return;
        } 
        catch (CxObjectNoSuchAttributeException ex)
        {
            throw new BOFormatException(CxContext.msgs.generateMsg(60, 6, boi.getName()));
        }
    	
    } //end of formatSingleCardinalAttrForKeys()

    private void setSimpleTokenForKeys(String attr, Object attrValue, String objTypeName) 
    {
        indent();
        // Each value becomes one element line, such as <name type="T">value</name>, indented by
        // mDepth.
        if (attrValue != null) 
        {
        	mBOStringBuffer.append("<");
            mBOStringBuffer.append(attr);
            mBOStringBuffer.append(" type=\"" + objTypeName + '"');
            mBOStringBuffer.append(">");
    
            String strAttrValue = attrValue.toString();

            if (strAttrValue.equals("")) 
            {
            	mBOStringBuffer.append(PrineVelObjectBase.DUMP_FORMAT_BLANK);
            } 
            else 
            {
            	// The & is replaced first so that the & inside the &lt; and &gt; produced next is
            	// not escaped again; "a<b&c" becomes "a&lt;b&amp;c". The null and blank markers
            	// are written without escaping.
            	mBOStringBuffer.append(strAttrValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            }
            mBOStringBuffer.append("</");
            mBOStringBuffer.append(attr);
            mBOStringBuffer.append(">");
            mBOStringBuffer.append(NEWLINE);
        }   
        else 
        {
        	mBOStringBuffer.append("<");
            mBOStringBuffer.append(attr);
            mBOStringBuffer.append(" type=\"" + objTypeName + '"');
            mBOStringBuffer.append(">");
            mBOStringBuffer.append(PrineVelObjectBase.DUMP_FORMAT_NULL);
            mBOStringBuffer.append("</");
            mBOStringBuffer.append(attr);
            mBOStringBuffer.append(">");
            mBOStringBuffer.append(NEWLINE);
        }
    } // end SetSimpleTokenForKeys()

    private void formatSimpleObjectForKeys(String objTypeName) 
    {
          mBOStringBuffer.append(">");
          mBOStringBuffer.append(objTypeName);
          mBOStringBuffer.append("type=\"novalue\"");
          mBOStringBuffer.append(">");    
          mBOStringBuffer.append(NEWLINE);
          mBOStringBuffer.append("/<");
          mBOStringBuffer.append(objTypeName);
          mBOStringBuffer.append(">");
          mBOStringBuffer.append(NEWLINE);
    }

    
    /**
     * This is the number of tabs indent writes; the flatten methods set and adjust it, and the
     * keys formatting also saves and restores it.
     */
    private int mDepth;      //description: the level to tabulate the text
    
    private String mBOString;        //description: PARSE string passed

    /**
     * This buffer is replaced by saveBO, dumpBO and dumpBOKeys, and appended to by everything
     * else.
     */
    private CxStringBuffer mBOStringBuffer;  //description: A cxStringBuffer to hold the scratch data
    
    protected final String AttrCountToken = "AttributeCount";
    protected final String ObjectCountToken = "ObjectCount";

    final private String BOToken = "BusinessObject";
    final private String VerbToken = "Verb";
    final private String LocaleToken = "Locale";

    /**
     * The line fields mark the raw span from one pass of getNextLine, and the next pass starts at
     * mLineEndIndex.
     */
    protected transient int mLineStartIndex = 0;    //description: the beginning of the line we are parsing
    protected transient int mLineEndIndex = 0;    //description: the end of the line we are parsing
    protected transient int mLineNum = 0;        //description: the number of the line currently being parsed
    /**
     * This length is set only when the top object's parse starts, and getNextLine uses it as its
     * bound.
     */
    protected transient int mBOStringLength = 0;    //description: the length of mBOString
    protected transient boolean  mEndOfBOString = false; // description: true if end of string is calculated and reached

    /**
     * These mark the trimmed data of the current line; after getNextLine, mEndIndex points at the
     * last data character inclusive.
     */
    protected transient int mStartIndex = 0;    //description: the beginning of the data on the current line
    protected transient int mEndIndex = 0;    //description: the end of the data on the current line


    /**
     * Written text uses the platform separator, while the parser accepts \n, \r or both, so text
     * written on one platform parses on another.
     */
    protected String NEWLINE = System.getProperty("line.separator");
    protected final String NEWLINE_N = "\n";  // description: newline character that are made up by "\n"
    protected final String NEWLINE_R = "\r";  // description: newline character that are made up by "\r"
    
    private boolean hasNEWLINE_N = false;  
    private boolean hasNEWLINE_R = false;

    private final boolean mSkipCxIgnore = false;
    /**
     * This is set only while formatMultiCardinalObject flattens its children, so that flattenBO
     * leaves their closing tags to the loop there.
     */
    private boolean isMultiple = false; 
    private boolean isMultipleForKeys = false;
    
    private static final String copyright = "(C) Copyright Sample Vendor 1997, 2004.";

    /**
     * Wrapped in angle brackets by createHeader, this gives the "<Version = 3.0>" line that loadBO
     * looks for.
     */
    private static final String Version_Number = "Version = 3.0";

}  // end NameFormatHandler Class
