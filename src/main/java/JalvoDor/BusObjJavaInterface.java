/*
 * Bridges a broker-side business object manager and an application connector class that the
 * constructor loads by name and instantiates through reflection. Requests from the broker go to
 * the shared subscription handler or are rebuilt from a StringBucket into a BusinessObject whose
 * verb is then run. Objects coming from the connector reach the manager only while its connection
 * state is 4, and GotObjectFromApp also needs a matching subscription. When BiDi transformation is
 * configured, objects and error texts are converted between broker and application formats on the
 * way in and on the way out. The static instance and handler are set by the constructor, and a
 * terminate that does not throw clears the handler.
 */
package JalvoDor;

import PrineVel.BOHandlerInterface;
import PrineVel.BusObjSpec;
import PrineVel.BusinessObject;
import PrineVel.ConnectorFrameworkVersion;
import PrineVel.CxConstant;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxMsgFormat;
import PrineVel.CxVector;
import PrineVel.CxVersion;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;
import PrineVel.TransactionBusinessObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class BusObjJavaInterface implements AppSideOperations {
	
   private static final String copyright=
	  "(C) Copyright Sample Software Ltd. 1997, 2003.";
	
   /**
    * The connector's own message file. Outside version mode it is loaded only when MessageFileName
    * is configured, and setMessagingFile can load it later. While it is null, both generateMsg
    * overloads use CxContext.msgs.
    */
   private CxMsgFormat msgs;
   /**
    * Static reference to the most recently constructed instance, which getBOJavaIF returns. It
    * stays null until a constructor has run.
    */
   private static BusObjJavaInterface theBOJIF;
   
   private AgentBusinessObjectManager theAgentBOM;
   
   /**
    * Connector instance created reflectively in the constructor. Every init, poll, terminate and
    * handler lookup goes through it.
    */
   private ConnectorInterface theAppConnector;
   
   /**
    * Static, so every instance shares one handler. The constructor replaces it, setSubHandler
    * overwrites it and a terminate that does not throw sets it to null.
    */
   public static SubscriptionHandler subHandler;

   /**
    * Parsed with Boolean.valueOf, so any value other than "true" in any case, such as "yes",
    * leaves it false.
    */
   private boolean bidiTransform = false;
      
   /**
    * This and the two format fields below are read only when bidiTransform is true; otherwise they
    * stay null.
    */
   private String bidiBrokerFormat = null;
   
   private String bidiAppFormat = null;
   
   private String bidiMetaDataFormat = null;
     
	
   /**
    * Loads the connector, exiting the process if that fails, then reads the BiDi settings. In
    * version mode it prints the connector version and exits with status 0 before any BiDi property
    * is read.
    */
   public BusObjJavaInterface(AgentBusinessObjectManager agentBOM) {
      theAgentBOM=agentBOM;
      // The handler is created before the connector is loaded, so a later failure that exits the
      // process never uses it.
      subHandler=new SubscriptionHandler(this);
      String connName=null;
      // Assigned before the connector is instantiated, so code in the connector's constructor that
      // calls getBOJavaIF gets this instance.
      theBOJIF = this;
	  String propValue = null;
      
      if( AppEnd.getTheEnd().isConnectorInVersionMode() )
      {
         // In version mode the class name comes from the command line and msgs is never loaded.
         connName = AppEnd.getTheEnd().getCmdLineArg("ClassFileName");
      }
      else
      {
         propValue = JavaConnectorUtil.getConfigProp("MessageFileName");
	   if( propValue != null )
            msgs = new CxMsgFormat(propValue,"");
			
         connName = AppEnd.getTheEnd().getClassFileName();

      }
		
		// newInstance uses the class's no-argument constructor. Each of the four failures ends the
		// process with -1: in version mode the reason is printed to standard output, otherwise it
		// is logged through the framework message file with numbers 17100 to 17103 at severity 6.
		try {
			theAppConnector =
				((ConnectorInterface) Class.forName(connName).newInstance());
		} catch (ClassNotFoundException cnfe) {
         if( AppEnd.getTheEnd().isConnectorInVersionMode() )
         {
            System.out.println("Class " + connName + " not found!" +
                        "  Exc text: " + cnfe.toString());	
         } 
			else 
			{
            logMsg(CxContext.msgs.generateMsg(
						17100,
						6,
						connName,
                  cnfe.toString()).getFormattedMsg(),
				   6);
         }
		   System.exit(-1);
		} catch (InstantiationException ie) {
			if (AppEnd.getTheEnd().isConnectorInVersionMode()){
            System.out.println("Instantiation exception for " + connName +
                        "!  Exc text: " + ie.toString());	
         } 
			else 
			{
            logMsg(CxContext.msgs.generateMsg(
                        17101,
                        6,
							connName,
                        ie.toString()).getFormattedMsg(),
			          6);
         }
	      System.exit(-1);
      } catch (IllegalAccessException iae) {
         if( AppEnd.getTheEnd().isConnectorInVersionMode() )
         {
            System.out.println("Illegal Access exception for " + connName +
                        "!  Exc text: " + iae.toString());	
         } 
			else 
			{
            logMsg(CxContext.msgs.generateMsg(
                        17102,
                        6,
							connName,
                        iae.toString()).getFormattedMsg(),
			          6);
         }
	      System.exit(-1);
      } catch (ClassCastException cce) {
         if( AppEnd.getTheEnd().isConnectorInVersionMode() )
         {
            System.out.println("Class Cast exception for " + connName +
                        "!  Does it implement ConnectorInterface? Exc text: "
								+ cce.toString());	
         }
			else 
			{
            logMsg(CxContext.msgs.generateMsg(
                        17103,
                        6,
							connName,
                        cce.toString()).getFormattedMsg(),
					   6);
         }
	      System.exit(-1);
      }

      if (AppEndConfig.traceLevel >= 2) 
	   {
         agentBOM.trace("Loaded App Connector: " + connName);
      }
      
      if( AppEnd.getTheEnd().isConnectorInVersionMode() )
      {
         System.out.println("The version of the application specific part of" +
                        " the connector is " +
                        theAppConnector.getVersion() );
         System.exit(0);
      }

      propValue = JavaConnectorUtil.getConfigProp("BiDi.Transformation");
      if( propValue != null )
      {
         // Every later conversion depends on this flag, because the three format values are read
         // only when it is true.
         bidiTransform = Boolean.valueOf(propValue).booleanValue();
      }  
      if( bidiTransform )
      {
         bidiBrokerFormat = JavaConnectorUtil.getConfigProp("BiDi.Broker");
         bidiAppFormat =  JavaConnectorUtil.getConfigProp("BiDi.Application");
         bidiMetaDataFormat = JavaConnectorUtil.getConfigProp("BiDi.Metadata"); 
      } 
   }
   
   /**
    * Replaces msgs unconditionally from MessageFileName, including when the property is absent.
    */
   public void setMessagingFile()
   {
      String messageFileName = JavaConnectorUtil.getConfigProp("MessageFileName");
      msgs = null;
      msgs = new CxMsgFormat(messageFileName,"");
   }

	
	
	
   public int SubscribeTo(String busObjName,
                          String verb,
                          int subscriptionScheme) {
      if (AppEndConfig.traceLevel >= 2) {
         theAgentBOM.trace("Received Subscription Request.");
      }
      // subHandler is null once a terminate call has completed without throwing.
      if (subHandler == null) {
         return -1;
      }
      return (subHandler.subscribeTo(busObjName, verb, subscriptionScheme));
   }

    public int updateSubscription(String busObjName,
                                  String verb,
								          int collabLevel,
                                  int updateType)
    {
       if (AppEndConfig.traceLevel >= 2) 
	    {
          theAgentBOM.trace("Received sbscription update request.");
       }
       // terminate() clears subHandler. Updates after that return -1.
       if (subHandler == null) {
          return -1;
       }
       return(subHandler.updateSubscription(busObjName,
                                             verb,
                                             collabLevel,
                                             updateType));
    }

   public int CancelSub
      (String busObjName, String verb, String subscriber) {
      if (AppEndConfig.traceLevel >= 2) {
         theAgentBOM.trace("Received Subscription Cancellation.");
      }
      // terminate() clears subHandler. Cancellations after that return -1.
      if (subHandler == null) {
         return -1;
      }
      return (subHandler.cancelSub(busObjName, verb, subscriber));
   }

   /**
    * Rebuilds a business object from the bucket, runs its verb and, on a result of 1 or -5, writes
    * it back. A non-null content string wins over content_list, and isTransactional selects
    * TransactionBusinessObject. When a later step throws, rc keeps its last value: if doVerbFor
    * returned 1 and toStringMessage then throws, the exception is logged and 1 is returned.
    */
   public int DoVerbFor(StringBucket sbusObj,
                            String verb,
									 boolean isTransactional,
                            ReturnStatusDescriptor rsd) {
      int rc = -1;
      if (AppEndConfig.traceLevel >= 2) {
         theAgentBOM.trace("Calling App Connector doVerbFor Operation.");
      }
      BusinessObject bo = null;
      try {
         if (isTransactional) {
            if (sbusObj.content != null) {
               bo = new TransactionBusinessObject(new StringMessage(sbusObj.content, true));
			   } else {
               bo = new TransactionBusinessObject(new StringMessage(sbusObj.content_list));
               }
         } else {
            if (sbusObj.content != null) {
               bo = new BusinessObject(new StringMessage(sbusObj.content, true));
               }
			   else {
               bo = new BusinessObject(new StringMessage(sbusObj.content_list));
               }
	      }
         
         // Before the connector sees the object, it is converted from broker to application
         // format; the conversion after doVerbFor reverses the two formats.
         if( bidiTransform )
         {
         	CwBiDiEngine.BiDiBOTransformation(  bo, 
                                               bidiBrokerFormat, 
                                               bidiAppFormat, 
                                               true,
                                               bidiMetaDataFormat,
                                               CwBiDiEngine.OUTCOMING );
         }                                        
         
         rc = bo.doVerbFor(rsd);
         
         if( bidiTransform )
         {
            CwBiDiEngine.BiDiBOTransformation(  bo, 
                                                  bidiAppFormat, 
                                                  bidiBrokerFormat, 
                                                  true,
                                                  bidiMetaDataFormat,
                                                  CwBiDiEngine.INCOMING );
         }                                        
         
         // write the processed object back into the bucket on success
         if( rc == 1 ||
             rc == -5)  {
            // The reply keeps the input's form: a bucket that arrived as a string gets a string
            // back, and one that arrived as a list gets a list.
            if (sbusObj.content != null) {
               sbusObj.content = bo.toStringMessage().toString();
            }
            else {
               sbusObj.content_list = bo.toStringMessage().toList();
            }
         }
         
         // The connector's error text is converted from application to broker format, matching the
         // direction of the object.
         if( rsd.getErrorString() != null && bidiTransform )
         {
            String transformedError = 
                     CwBiDiEngine.BiDiStringTransformation(
                                    rsd.getErrorString(), 
                                    bidiAppFormat, 
                                    bidiBrokerFormat );
            
            rsd.setErrorString(transformedError);
         }
                     
      } catch (BusObjSpecNameNotFoundException e) {
         // A missing spec is the one failure that returns -1 directly; the other catches fall
         // through to return rc.
         logMsg(CxContext.msgs.generateMsg(
                   63,6,e.getMessage()).getFormattedMsg(),
		       6);
         return(-1);
      } catch (CxObjectInvalidAttrException e) {
         logMsg(CxContext.msgs.generateMsg(
                  17020, 
                  6,
                  "unknown", 
                  e.getMessage()).getFormattedMsg(),
           6);
      } catch (Exception e) {
         logMsg(CxContext.msgs.generateMsg(
                   17104,6,bo == null ? "unknown" : bo.getName(), e.toString()).getFormattedMsg(),
		       6);
      }
      return rc;
   }
   
   /**
    * List form of the verb call: the connector fills buslist, with at most maxItems entries passed
    * to it. Only the objects in buslist are converted back to broker format, and the bucket is not
    * rewritten.
    */
   public int DoVerbFor(StringBucket sbusObj,
                            String verb,
									 boolean isTransactional,
                            ReturnStatusDescriptor rsd, ArrayList buslist, int maxItems) {
      int rc = -1;
      if (AppEndConfig.traceLevel >= 2) {
         theAgentBOM.trace("Calling App Connector doVerbFor Operation.");
      }
      BusinessObject bo = null;
      try {
         if (isTransactional) {
            if (sbusObj.content != null) {
               bo = new TransactionBusinessObject(new StringMessage(sbusObj.content, true));
			   } else {
               bo = new TransactionBusinessObject(new StringMessage(sbusObj.content_list));
               }
         } else {
            if (sbusObj.content != null) {
               bo = new BusinessObject(new StringMessage(sbusObj.content, true));
               }
			   else {
               bo = new BusinessObject(new StringMessage(sbusObj.content_list));
               }
	      }
         
         if( bidiTransform )
         {
         	CwBiDiEngine.BiDiBOTransformation(	bo, 
                                               bidiBrokerFormat, 
                                               bidiAppFormat, 
                                               true,
                                               bidiMetaDataFormat,
                                               CwBiDiEngine.OUTCOMING );
         }                                        
         
         rc = bo.doVerbFor(rsd,buslist,maxItems);
         
         if( bidiTransform )
         {
            // Each entry is cast to BusinessObject, so the list must hold only business objects
            // when BiDi is enabled.
            for( int i = 0 ; i < buslist.size(); i++)
            {
               CwBiDiEngine.BiDiBOTransformation(  (BusinessObject)buslist.get(i), 
                                                     bidiAppFormat, 
                                                     bidiBrokerFormat, 
                                                     true,
                                                     bidiMetaDataFormat,
                                                     CwBiDiEngine.INCOMING );
            } 
         }             
          
         if( rsd.getErrorString() != null && bidiTransform )
         {
            String transformedError = 
                     CwBiDiEngine.BiDiStringTransformation(
                                    rsd.getErrorString(), 
                                    bidiAppFormat, 
                                    bidiBrokerFormat );
            
            rsd.setErrorString(transformedError);
         }
         
         
      } catch (BusObjSpecNameNotFoundException e) {
         logMsg(CxContext.msgs.generateMsg(
                   63,6,e.getMessage()).getFormattedMsg(),
		       6);
         return(-1);
      } catch (CxObjectInvalidAttrException e) {
         logMsg(CxContext.msgs.generateMsg(
                  17020, 
                  6,
                  "unknown", 
                  e.getMessage()).getFormattedMsg(),
           6);
      } catch (Exception e) {
         logMsg(CxContext.msgs.generateMsg(
                   17104,6,bo == null ? "unknown" : bo.getName(), e.toString()).getFormattedMsg(),
		       6);
      }
          
      return rc;
   }

	
   /**
    * Sends an object from the connector to the manager. It returns -9 when the manager is not in
    * state 4 and -10 when no subscription matches the object's spec name and verb. Otherwise it
    * returns deliverBusObj's result, or -1 if delivery throws.
    */
   public int GotObjectFromApp(BusinessObject bo) {
      int rc = -1;
      if (AppEndConfig.traceLevel >= 2) {
         theAgentBOM.trace("Received BusObj from App Connector.");
      }

      // 4: agent is connected and running
      if (theAgentBOM.getConnState() != 4)
      {
         logMsg(CxContext.msgs.
                  generateMsg(80007, 
                              6,
                              (Vector)null, 
                              (String)null).getFormattedMsg(),
                6);
         rc = -9;
      }
      else if (!subHandler.isSubscribed(bo.getSpecFor().getName(),
                               bo.getVerb())) {
         // The logged context holds exactly two entries, the spec name followed by the verb.
         Vector eventVec = new Vector(2);
         eventVec.add(bo.getSpecFor().getName());
         eventVec.add(bo.getVerb());

         logMsg(CxContext.msgs.
                  generateMsg(80008,
                            6, 
                            eventVec).getFormattedMsg(),
                          6);
         rc =  -10;
      } else {
         if (AppEndConfig.traceLevel >= 2) 
         {
            theAgentBOM.trace("Posting BusObj to Interchange.");
         }
         
         if( bidiTransform )
         {
            // The object arrives in application format and is converted to broker format before
            // delivery.
            CwBiDiEngine.BiDiBOTransformation(  bo,
                                                  bidiAppFormat, 
                                                  bidiBrokerFormat, 
                                                  true,
                                                  bidiMetaDataFormat,
                                                  CwBiDiEngine.INCOMING);
         }
         
         try {
            rc = theAgentBOM.deliverBusObj(bo);
         } catch (Exception e) {
            e.printStackTrace();
            // rc stays -1 here because deliverBusObj threw before its result was assigned.
            logMsg(CxContext.msgs.generateMsg(
                      17106,
                      6,e.toString(),
							 bo.dump()).getFormattedMsg(),
                   6);
         }
      }
      return rc;
   }


   /**
    * Logs the startup message, rejects any framework version that differs, then starts the
    * connector and attaches verb handlers. A spec gets a handler only when its name is in the
    * supported list and the connector's handler implements BOHandlerInterface. If an exception is
    * thrown after init returned 0, for example by getSupportedBusObjNames, it is logged and 0 is
    * still returned.
    */
   public int init(CxVersion version)
   {
      BOHandlerBase boHndlr;
      // The spec enumeration is taken before the version check, even though it is used only when
      // init succeeds.
      Enumeration specList = CxContext.getSpecDir().getSpecList();
      String boName;
      int status=-1;
      String event;
      String[] supportedBusObjNames;
      if (AppEndConfig.traceLevel >= 2) 
      {
         theAgentBOM.trace("Initializing App Connector.");
      }
      event = CxContext.msgs.generateMsg(
                     17016,
                     1,
                     AppEnd.getTheEnd().getConnectorName(),
                     theAppConnector.getVersion(),
                     ConnectorFrameworkVersion.getVersion().toString(),
                     ConnectorFrameworkVersion.getVersion().toString())
                        .getFormattedMsg();
      theAgentBOM.trace(event);
      logMsg(event);
      // A mismatch is logged at severity 4 and returns -1 without calling the connector.
      if(!version.equals(ConnectorFrameworkVersion.getVersion()))
      {
         logMsg(CxContext.msgs.generateMsg(17017,4).
                              getFormattedMsg(), 4 );
         status = -1;
      }
      else
      {
         try {
            // If the plain init reports NOT_IMPLEMENTED, the second init receives this interface
            // and the version, and its result becomes the status.
            status = theAppConnector.init();
            // the connector wants the extended init with this interface
            if( status == CxConstant.NOT_IMPLEMENTED)
                status = theAppConnector.init(this,version);
            if( status == 0 )
            {
                supportedBusObjNames  = JavaConnectorUtil.getSupportedBusObjNames();
                int numBusObj = supportedBusObjNames.length;
                while ( specList.hasMoreElements() ) {
                    BusObjSpec bo = (BusObjSpec)specList.nextElement();
					 // The restart counter is reset to "0" once per spec in the directory, whether
					 // or not the spec is supported.
					 AppEnd.getTheEnd().getAppEndConfig().setConfigProp("RestartRetryAttemptNumber","0");
                    boName = bo.getName();
                    boolean found = false;
                    // The search stops at the first match. With supported names {"A","B"} and spec
                    // "B", index 0 fails, index 1 matches and the loop exits.
                    for(int i = 0; (found==false) & (i < numBusObj); i++)
                    {
                        found = boName.equals(supportedBusObjNames[i] );
                        if( found )
                        {
                            boHndlr = theAppConnector.getBOHandlerForBO(bo.getName());
                            if( boHndlr == null )
                            {
                               event =  CxContext.msgs.
                                    generateMsg(17107, 6, bo.getName())
                                                .getFormattedMsg();
                               logMsg(event,6);
                            }   
                            else if (boHndlr instanceof BOHandlerInterface) {
                        		bo.setVerbHandler(boHndlr);
                            }
					else
					{
						// The handler exists but does not implement BOHandlerInterface, so it is
						// logged with its class name and not attached.
						logMsg(CxContext.msgs.generateMsg(17108, 6, bo.getName(), boHndlr.getClass().getName()).getFormattedMsg(),6);
					}
                        }
                    }
                }
            }
         } catch (Exception ex) {
            event =  CxContext.msgs.
                 generateMsg(17109, 6, "BusObjJavaInterface::init", ex.toString()).getFormattedMsg();
            logMsg(event,6); 
            ex.printStackTrace();
         }
      }
      return status;
   }

   /**
    * Returns the connector's terminate result. If that call throws, the exception is logged, -1 is
    * returned and subHandler keeps its value.
    */
   public int terminate() {
      int rc = -1;
      String exMsg;
      if (AppEndConfig.traceLevel >= 2) 
      {
         theAgentBOM.trace("Terminating App Connector.");
      }
      try {
         rc = theAppConnector.terminate();
         subHandler=null;
      } catch (Exception e) {
         exMsg = CxContext.msgs.generateMsg(17109, 
            6, "BusObjJavaInterface::terminate", e.toString()).getFormattedMsg();
         logMsg(exMsg, 6);
      }
      return rc;
   }

   /**
    * Returns pollForEvents' result. A thrown Exception or any other Throwable is logged and gives
    * -1; an OutOfMemoryError ends the process.
    */
   public int poll() {
      int rc;
      String exMsg;
      if (AppEndConfig.traceLevel >= 2) 
      {
         theAgentBOM.trace("Polling App Connector.");
      }
      try {
         rc = theAppConnector.pollForEvents();
      } catch (Exception e) {
         exMsg = CxContext.msgs.generateMsg(17109, 
            6, "BusObjJavaInterface::poll", e.toString()).getFormattedMsg();
         logMsg(exMsg, 6);
         rc = -1;
      } catch (java.lang.OutOfMemoryError oom) {
        // Writing the trace can itself run out of memory; that second error is ignored so the exit
        // still happens.
        try 
        {
		     CxContext.trace.write(AppEnd.getTheEnd().getConnectorName(),
          		                   "ConnectorAgent",
					                  "      ",
					                  "Caught java.lang.OutOfMemoryError: exiting...");

        } catch (java.lang.OutOfMemoryError ignored) {
        }
	// The loop never completes, so the compiler treats this branch as not falling through; without
	// it, rc would be reported as possibly unassigned at the return.
	while (true)
	{
           System.exit(-1);
	}
      } catch (Throwable t) {
         CxContext.log.logMsg(t);
         rc = -1;
      }

      return rc;
   }
   
   /**
    * Static pass-through to the configuration's delta support value for one property, traced at
    * level 2 and above.
    */
   public static String getDeltaSupport( String propertyName )
   {
      if ( AppEndConfig.traceLevel >= 2)
      {
         CxContext.trace.write(AppEnd.getTheEnd().getConnectorName(),
                               "ConnectorAgent",
   		 			             "      ",
				                 "App Connector requests delta support property for: " + 
									  propertyName);
      }
      return AppEndConfig.getConfig().getDeltaSupport( propertyName);
   }
	
   /**
    * Logging and tracing are delegated to the manager given to the constructor.
    */
   public void logMsg(String msgTxt) {
     theAgentBOM.logMsg(msgTxt);
   }
	
   public void logMsg(String msgTxt, int level) {
		theAgentBOM.logMsg(msgTxt,level);
   }
    
   public void trace(String msgTxt) {
     theAgentBOM.trace(msgTxt);
   }

   /**
    * Returns null if no instance has been constructed yet.
    */
   static public BusObjJavaInterface getBOJavaIF() { return theBOJIF; }

   static public SubscriptionHandler getSubMgr() {  return subHandler; }

   static public AppEndConfig getConfig() { return AppEndConfig.getConfig();}
	
   public String getPerfMonitors() { return "not implemented"; }

	
   /**
    * Splits context on commas into the message arguments and formats the message from the selected
    * file. StringTokenizer skips empty tokens, so "a,,b" yields the two arguments "a" and "b".
    */
   public String generateMsg(int msgNumber, int severity, String translationString,
                             int language, int contextSize, String context) 
   {
      
      StringTokenizer st = new StringTokenizer(context, ",");
      CxVector contextVector = new CxVector(contextSize);
      String token;
      CxExceptionObject ceo = null;
      
      try {
         // nextToken never returns null; it throws NoSuchElementException once the tokens run out,
         // and that exception is what ends the loop.
         while ((token = st.nextToken()) != null) {
            contextVector.addElement(token);
         }
      }
      catch(NoSuchElementException nsee) {
      }
      // language 1 always uses the framework's own message file
      if( (msgs != null) && (language != 1) )
      {
		 // A number missing from the connector's file is taken from the common file when one is
		 // loaded. For example, with language 2 and message 500 absent from msgs, the common file
		 // formats it.
		 if( !msgs.msgExists(msgNumber) && 
		     AgentBusinessObjectManager.commonMsgFile != null )
		 {
		    ceo =
            AgentBusinessObjectManager.commonMsgFile.generateMsg(msgNumber, severity, contextVector, translationString);
		 }
		 else
		 {
			ceo =
            msgs.generateMsg(msgNumber, severity, contextVector, translationString);
		 }
      }
      else
		{
        ceo =
            CxContext.msgs.generateMsg(msgNumber, severity, contextVector, translationString);
    	}
        
    	return ceo.getFormattedMsg();
    }

   /**
    * Formats the message only when the configured AgentTraceLevel is at least traceLevel;
    * otherwise it returns null. With AgentTraceLevel 2, a request at level 3 returns null and one
    * at level 2 is formatted. The property is re-read and parsed on every call, and a non-numeric
    * value makes Integer.valueOf throw NumberFormatException.
    */
   public String generateMsg(int msgNumber, int severity, 
                             int language, int contextSize, Vector contextVector, int traceLevel) 
   {
    	CxExceptionObject ceo = null;
		int tLvl;

      String tLvlStr = JavaConnectorUtil.getConfigProp("AgentTraceLevel");
     
	  
	  tLvl = Integer.valueOf(tLvlStr).intValue();
	  
	  
	  if( tLvl < traceLevel )
	  {
		return null;
	  }	  

      if( msgs != null && language != 1)
      {
	 
	 
	 // When the connector's own file is the common message file, the shared common copy is used
	 // instead, where it is loaded.
	 if(AppEnd.COMMONMESSAGEFILENAME.equalsIgnoreCase(msgs.getMsgFileName()))
	 {
	    if( AgentBusinessObjectManager.commonMsgFile != null )
	    {
			ceo =
                AgentBusinessObjectManager.commonMsgFile.generateMsg(msgNumber, severity, contextVector, null);
									
	    }
	    else
			ceo = msgs.generateMsg(msgNumber, severity, contextVector, null);
         }
	 else if( !msgs.msgExists(msgNumber) && 
	     AgentBusinessObjectManager.commonMsgFile != null )
	 {
			ceo =
            AgentBusinessObjectManager.commonMsgFile.generateMsg(msgNumber, severity, contextVector, null);
									
	 }
	 else
	 {
		ceo =
            msgs.generateMsg(msgNumber, severity, contextVector, null);
	 }
		
      }
	  else 
      {
		ceo =
            CxContext.msgs.generateMsg(msgNumber, severity, contextVector, null);
      }
    	return ceo.getFormattedMsg();

   }
   
   public CxMsgFormat getMsgs() {
      return msgs;
   }
   
   public SubscriptionHandler getSubHandler() {
      return subHandler;
   }
   
   /**
    * This is an instance method, but it writes the static field, so the new handler is seen by
    * every instance and by getSubMgr.
    */
   public void setSubHandler(SubscriptionHandler subHandler) {
      BusObjJavaInterface.subHandler = subHandler;
   }
   
   public ConnectorInterface getAppConnector() {
      return theAppConnector;
   }
   
   /**
    * Hands an object to the manager for synchronous consumption, and reports the outcome through
    * rsd rather than a return value. When the manager is not in state 4, rsd gets status -9 and
    * the 80007 text, and the object is never passed on.
    */
   public void consumeSync(String name, BusinessObject bo, ReturnStatusDescriptor rsd)
   {
      String exMsg;
      if( theAgentBOM.getConnState() != 4 )
      {
         exMsg =  CxContext.msgs.
                  generateMsg(
                              80007, 
                              6,
                              (Vector)null, 
                              (String)null).getFormattedMsg();
         logMsg(exMsg,6);
		 rsd.setStatus(-9);
         // The same message is generated a second time so rsd carries it as its error string.
         rsd.setErrorString( CxContext.msgs.
                  generateMsg(
                              80007, 
                              6,
                              (Vector)null, 
                              (String)null).getFormattedMsg());
      }
      else
      {
			if( bidiTransform )
			{
				// Here the object goes from application to broker format before consumption and is
				// converted back afterwards, so the caller gets it in application format again.
				CwBiDiEngine.BiDiBOTransformation(  bo,
													bidiAppFormat, 
													bidiBrokerFormat, 
													true,
													bidiMetaDataFormat,
													CwBiDiEngine.OUTCOMING);
			}

         theAgentBOM.consumeSync(name, bo, rsd);
         
			if( bidiTransform )
			{
				CwBiDiEngine.BiDiBOTransformation(  bo,
													bidiBrokerFormat, 
													bidiAppFormat, 
													true,
													bidiMetaDataFormat,
													CwBiDiEngine.INCOMING);
			}
			
			// The broker's error text is converted to application format, as the object is.
			if( rsd.getErrorString() != null && bidiTransform )
			{
				String transformedError = 
					     CwBiDiEngine.BiDiStringTransformation(
									rsd.getErrorString(), 
									bidiBrokerFormat, 
									bidiAppFormat );
					
					rsd.setErrorString(transformedError);
			}
      }           
   }
   
   /**
    * Delegates to the manager.
    */
   public String[] getCollabNames()
   {
      return theAgentBOM.getCollabNames();
   }
   
   public void suspend()
   {
                       
   }
   
   public void resume()
   {   
                  
   }
}
