/*
 * Converts bidirectional text layout in strings and business objects from one BidiFlagSet to
 * another using BidiText. The public entry points parse flag strings, return early when source and
 * target flags are equal, optionally copy the object, and then the private recursive walker
 * transforms the string and long-text attributes, descending into child objects. Objects whose
 * application text marks them as BiDi metadata use control flags on one side, chosen by the flow
 * direction.
 */
package JalvoDor;

import Collaboration.BusObj;
import Collaboration.CollaborationException;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.CxObjectAttr;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;

import com.ibm.bidiTools.bdlayout.BidiFlagSet;
import com.ibm.bidiTools.bdlayout.BidiText;

public class CwBiDiEngine 
{
	public static final String  copyright = "(C) Copyright Example Vendor 2004.";
	
	private static final String OBJECT_EVENT_ID = "ObjectEventId";
	
	//direction of transformation
	public static final String OUTCOMING = "FromBrokerToAdapter";
	public static final String INCOMING = "FromAdapterToBroker";
	
	public static BusObj 
						BiDiBusObjTransformation(BusObj p,
								String fromBiDiFlags,
								String toBiDiFlags,
								boolean	inPlace)
	{
		if(p==null) return null;
		BusObj o = p;
		
		if(inPlace){
		}else{
			try{
				// A failed duplicate yields null rather than transforming the caller's object.
				o=p.duplicate();
			}catch(CollaborationException e){
				return null;
			}
		}
		
		// The inner call runs in place because o is already either the caller's object or its
		// copy.
		if(o!=null)BiDiBOTransformation(o.getContent(),fromBiDiFlags,toBiDiFlags,true);

		return o;
	}

	public static PrineVel.BusinessObject 
						BiDiBOTransformation(PrineVel.BusinessObject p,
					                     String 					fromBiDiFlags,
					                     String 					toBiDiFlags,
					                     boolean					inPlace)
	{
		// Without control flags the flow value has no effect.
		return BiDiBOTransformation(p,fromBiDiFlags,toBiDiFlags,inPlace,null,OUTCOMING);		
	}

	public static PrineVel.BusinessObject 
						BiDiBOTransformation(PrineVel.BusinessObject p,
					                     String 					fromBiDiFlags,
					                     String 					toBiDiFlags,
					                     boolean					inPlace,
					                     String						controlBiDiFlags,
					                     String						flow)
	{
		if(p==null) return null;

		// BusinessObject = p  
		// from BiDi flags
		BidiFlagSet fromFlags;
		BidiFlagSet toFlags;
		BidiFlagSet controlFlags=null;
		
		// A null flag string yields a default BidiFlagSet, so null on both sides counts as equal.
		if(fromBiDiFlags!=null)
			fromFlags=new BidiFlagSet(fromBiDiFlags.toCharArray()); else
			fromFlags=new BidiFlagSet();

		if(toBiDiFlags!=null)
			toFlags=new BidiFlagSet(toBiDiFlags.toCharArray()); else
			toFlags=new BidiFlagSet();

		if(controlBiDiFlags!=null)
		{
			controlFlags=new BidiFlagSet(controlBiDiFlags.toCharArray()); 
		}
		
		if(fromFlags.equals(toFlags)) 
		{
			// Equal flags with no control flags return p itself, even when inPlace is false, so
			// the caller gets no copy.
			if(controlBiDiFlags==null)
				return p;
		}
		
		// copy the own object to new one -- o --
		PrineVel.BusinessObject o = p;
		
		if(inPlace){
		}else{
			o=(PrineVel.BusinessObject)p.clone();
		}
		
		if(o!=null)BiDiBOTransformation(o,fromFlags,toFlags,controlFlags,flow);

		return o;
	}
	
	private static void BiDiBOTransformation(PrineVel.BusinessObject bo,
											BidiFlagSet fromFlags,
											BidiFlagSet toFlags,
											BidiFlagSet controlBiDiFlags,
											String flow)
	{			
		boolean isControlBO=false;
		if(controlBiDiFlags!=null)
		{	
			//control of transformation for object itself
			String info="";

			try{info = bo.getSpecFor().getAppText(); }catch(Exception ee){}

			// The marker is matched case-insensitively anywhere in the application text; if
			// reading the text throws, info stays empty and the object is treated as an ordinary
			// one.
			if (info.toUpperCase().indexOf("BIDI.METABUSINESSOBJECT=YES")>=0)
			{
				isControlBO=true;
			}else{
				isControlBO=false;
			}
		}

		// loop all atributes
		for(int i = 0; i < bo.getAttrCount(); i++){	
			try{	
				int				type = bo.getAttributeType(i);
				Object			value = bo.getAttrValue(i);

				String			name = bo.getAttrName(i);

				if (value!=null)	// no value, no transformation
				{
					if(type==CxObjectAttr.STRING || type==CxObjectAttr.LONGTEXT){

						if(name.equals(OBJECT_EVENT_ID) ){ // do not transform this field
						}else{
							// transformation of string

							String transformed=""; 

							// For a metadata object, outgoing flow converts from fromFlags to the
							// control flags and incoming flow from the control flags to toFlags;
							// flow is compared by reference, so it must be one of the two
							// constants.
							if(isControlBO==false){
								// standard header
								transformed = BiDiStringTransformation(value.toString(),fromFlags,toFlags);
							}else{
						
								// control business object - use meta BiDi settings
								if(flow==OUTCOMING)
									transformed = BiDiStringTransformation(value.toString(),fromFlags,controlBiDiFlags);
								else if(flow==INCOMING)	
									transformed = BiDiStringTransformation(value.toString(),controlBiDiFlags,toFlags);
							}
							
							// set result
							bo.setAttrValue(i,transformed);
						}
					}
				
					// recursive transformation of child business objects
					else if(type == CxObjectAttr.OBJECT){
						
						// Cardinality "1" holds one child object; any other cardinality is treated
						// as a container, and each child is walked with the same flags and flow,
						// deciding its own metadata status.
						if(bo.getAttrDesc(i).getCardinality().equals("1")){
							// single
							BusinessObject sBo = (BusinessObject) value;
					  		BiDiBOTransformation(sBo,fromFlags,toFlags,controlBiDiFlags,flow);
						}else{	
							// multiple
							PrineVel.CxObjectContainer bol = (PrineVel.CxObjectContainer) value ;

							for(int j = 0; j < bol.getObjectCount() ; j++){
								//multiple
						  		PrineVel.BusinessObject sBOTemp =(PrineVel.BusinessObject) bol.getObject(j);
					  			BiDiBOTransformation(sBOTemp,fromFlags,toFlags,controlBiDiFlags,flow);
							}
						}
					}
				}	
			}catch(CxObjectNoSuchAttributeException e){
				// A failing attribute is logged and the loop continues with the next attribute.
				CxContext.log.logMsg(CxContext.msgs.generateMsg(17105,6,bo.getName(),e.getMessage()).getFormattedMsg() );
			}catch(CxObjectInvalidAttrException e){
				CxContext.log.logMsg(CxContext.msgs.generateMsg(17105,6,bo.getName(),e.getMessage()).getFormattedMsg() );
			}
		}	
	}
	
	public static String	BiDiStringTransformation(String p, String fromBiDiFlags, String toBiDiFlags)
	{
		if(p==null) return null;
			
		BidiFlagSet fromFlags;
		BidiFlagSet toFlags;

		if(fromBiDiFlags!=null)
			fromFlags=new BidiFlagSet(fromBiDiFlags.toCharArray()); else
			fromFlags=new BidiFlagSet();

		if(toBiDiFlags!=null)
			toFlags=new BidiFlagSet(toBiDiFlags.toCharArray()); else
			toFlags=new BidiFlagSet();

		// Equal flag sets return the input string itself without calling BidiText.
		if(fromFlags.equals(toFlags)) return p;
		
		return BiDiStringTransformation(p,fromFlags,toFlags);
	}	
		
	private static String	BiDiStringTransformation(String s, BidiFlagSet fromFlags, BidiFlagSet toFlags)
	{
		// The text is read with the source flags and rendered with the target flags.
		BidiText bt = new BidiText(fromFlags,s);
		return bt.transform(toFlags).toString();
	}
		
}
