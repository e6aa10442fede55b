/*
 * Provides the JMS side of a connector. Static members hold one queue connection and a session
 * pool for every instance of this class. The connection is built by reflection from a configured
 * factory class and a broker connection string. Instance members convert business objects and
 * commands to and from wire strings according to the configured wire format. They also copy status
 * between messages and message properties, send replies that cannot be converted to a fault queue,
 * check that queues can be opened, and log or trace. The static methods log through the first
 * constructed instance, so a constructor must run before initQueueConnection, and each getSession
 * should be paired with returnSession.
 */
package PrineVel.Messaging.jms;

import JalvoDor.AppEndConfig;

import Connector.Controller;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxListBuffer;
import PrineVel.DelimBasedStringMessage;
import PrineVel.Exceptions.TransportException;
import PrineVel.Exceptions.UnknownMimeTypeException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.MessageFormatter;
import PrineVel.Messaging.MsgObject;
import PrineVel.Messaging.StandaloneMessageFormatter;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.Messaging.jms.SecurityProxy.JmsMessageProxy;
import PrineVel.Messaging.jms.SecurityProxy.SendProxy;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.security.WBIcrypto.PrivacyService;

import com.ibm.btools.orion.SerializationException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

public class JMSTransportUtil  
{
  public static final String COPYRIGHT = "(C) Copyright Sample Software Corp. 1997, 2004.";
  
  // Attributes
  public String src;
  private String dest;
  private String wireFormat;
  /**
   * Built once in the constructor from the single wire format and the broker type; used for every
   * conversion outside the native format.
   */
  private MessageFormatter formatter;
  private LoggerTracer lt = null;
  private PrivacyService privacyService = null;
  private Controller mController = null;
  /**
   * Gates trace() on its own, separately from the logger's isTraceEnabled, so traces guarded by
   * both need both to allow them.
   */
  private int traceLevel = 0;
  
  
  /**
   * One connection for all instances: initQueueConnection returns early while it is set, and
   * stopQueueConnection or a failed init resets it to null.
   */
  public static QueueConnection qc = null;
  /**
   * Set to the first instance constructed; the static methods call its log and trace.
   */
  private static JMSTransportUtil util = null;

  //Session pool held by singleton queue connection
  public static SessionPool sessionPool = null;
  /**
   * Set by initQueueConnection to the consume-thread count plus five, and reused when getSession
   * rebuilds a missing pool.
   */
  public static int poolSize; //number of sessions in the pool. 
  public static int defaultPoolSize = 20;
  /**
   * Filled by parseConnectionStr and passed as the argument array to the factory method; with
   * local binding only slot 0 is set and the rest stay null.
   */
  public static Object[] connParams = null;

  /**
   * Result of the last parseConnectionStr call: true when the broker name has no colon, so the
   * connection is opened without credentials.
   */
  public static boolean isLocalBinding = true;
    
    // user_specified number of threads running by this listener
   public int threadCnt = 1;
   
   
  public JMSTransportUtil(HashMap args)  throws TransportException
  {
    src = (String) args.get("src");
    // The broker name is kept as the destination passed to convertCwCommandtoString.
    dest = (String) args.get("brokerName");
    privacyService = (PrivacyService) args.get("privacyService");
    wireFormat = (String) args.get("wireFormat");
    // The default "CwBo" matches the "CwBO" checks below because they compare without case, so an
    // absent setting selects native serialization.
    if (wireFormat == null)
      wireFormat = "CwBo";
    // mime types handed to the formatter
    String[] mimeTypes = new String[1];
    mimeTypes[0] = wireFormat;  
    String brokerType = (String) args.get("brokerType");
    
    formatter = new StandaloneMessageFormatter(mimeTypes, brokerType);
            
    lt = (LoggerTracer) args.get("logTrace");
    // get trace level
    String traceLevelStr = (String) args.get("traceLevel");
    try {
      // Integer.valueOf(null) also throws NumberFormatException, so a missing trace level becomes
      // 0 as well as a non-numeric one.
      traceLevel = Integer.valueOf(traceLevelStr);
    }
    catch (NumberFormatException exc) {
      traceLevel = 0;
    }    	 

    String nc = (String) args.get("numConsumeThreads");
    try {
       // A missing or non-numeric count gives one thread; this value is only stored here.
       threadCnt = Integer.valueOf(nc);
    } catch (NumberFormatException exc) {
          // Assume 1 thread if value is not set for this parameter.
       threadCnt = 1;
    }    

    if (util == null) util = this;
  }
    
  
  
  /**
   *  create jms queue connection and queue connection factory
   *  if other polling JMSConnector already did this before, just return
   */
  public static void initQueueConnection(HashMap cfgParams) throws TransportException
    {     
        if (qc != null )    {
            // qc shared by all polling connector
            return; 
        }
        // new a sessionpool for this queueconnection
        String nc = (String) cfgParams.get("numConsumeThreads");
        try {
            // For example "3" gives a pool of 8 sessions; a missing or non-numeric value gives
            // defaultPoolSize, 20.
            poolSize = Integer.valueOf(nc).intValue() + 5; 
        } catch (NumberFormatException exc) {	
            poolSize = defaultPoolSize;
        }        
                
        String brokerFactoryName = (String) cfgParams.get("factoryClassName");
        //try getting jms factory instance and create connection - 
        try{
            Class cls = Class.forName(brokerFactoryName);
            // The factory method is looked up by the signature (String, String, String, Integer,
            // String), which matches the slot order parseConnectionStr fills.
            Class parms[] = new Class[5];
            Class pClass = Class.forName("java.lang.String");
            parms[0] = pClass;    	 // queuemgr
            parms[1] = pClass;   	 // channel
            parms[2] = pClass;    	 // host name
            parms[4] = pClass;       // trailing field
            pClass = Class.forName("java.lang.Integer");
            parms[3] = pClass;       // port number
            
  	        Method  creatQCF = cls.getMethod("getQueueConnectionFactory", parms);
    	    connParams = new Object[5];
            isLocalBinding = parseConnectionStr((String)cfgParams.get("brokerName"), connParams);
            QueueConnectionFactory qcf = null;
		    // invoke is called with the Class object as receiver, which works for a static factory
		    // method.
		    qcf = (QueueConnectionFactory)creatQCF.invoke(cls, connParams); 
            if(isLocalBinding){
                qc = qcf.createQueueConnection();
            }else{
                String userName = (String) cfgParams.get("userName");
                String password = (String) cfgParams.get("password");
                // Only the user name is checked for blankness; the password is passed on as given.
                if(userName == null || "".equals(userName.trim()) ){
                    util.trace("Error in creating client connection - login /password cannot be blank.");
                    // Thrown inside the try, so the catch below rewraps it as the generic
                    // connection failure.
                    throw new TransportException(new CxExceptionObject("creat connection", 0, 0, "Error in creating client connection - login /password cannot be blank."));
                }
                util.log(CxContext.msgs.generateMsg(9055, 2).getFormattedMsg());
                qc = qcf.createQueueConnection(userName, password);
            }
            // The pool is replaced only after the connection exists, so getSession hands out
            // sessions of this connection.
            refreshSessionPool(qc, poolSize);
        }catch(Exception e){
			e.printStackTrace();
            util.trace("Can NOT create JMS connection to queue manager -- " + cfgParams.get("brokerName"));
            // Closing and clearing a partly built connection lets a later call try again instead
            // of returning early on a connection that is not usable.
            if (qc != null){
                try{
                    qc.stop();
                    qc.close();
                }catch(JMSException ee)
                    {}//ignore due to already handle the connection
                qc = null;
            }
            throw new TransportException(new CxExceptionObject("initQueueConnection", 0, 0, "failed to create connection --" + e));
        }    	
    }
    
   //format the connection string by key value
    public static boolean parseConnectionStr(String connectionStr, Object[] connParams) throws TransportException{
        util.trace("The Connection String is " + connectionStr);
        // Called with null or blank input, it throws before any slot is written.
        if (connectionStr == null || connectionStr.trim().length() == 0 ){
           throw new TransportException(new CxExceptionObject("JMSTransportUtil.parseConnectionStr", 					
				0,
                0, "jms.MessageBrokerName cannot be empty.."));
        }

        // No colon means local binding: only the queue manager name goes into slot 0 and the
        // method returns true.
        if(connectionStr.indexOf(':')== -1){
            //local binding
            connParams[0] = connectionStr;
            return true;
        }else{
            //client binding
            int p = connectionStr.indexOf(':');
            // Client binding uses the form manager:channel:host:port:trailing. For
            // "QM1:CH2:hostA:1500:x" it fills QM1, CH2, hostA, 1500, "x" and returns false.
            connParams[0] = connectionStr.substring(0, p);
            connParams[1] = "CHANNEL1";//default
            connParams[2] = "localhost";//default
            connParams[3] = new Integer(1414);//default
            connParams[4] = "";//default
            // Empty or missing fields keep their defaults. For "QM1::hostA", p=3 and p_1=4, so the
            // channel stays CHANNEL1; p_2 becomes the length 10, so the host is "hostA"; p_3 is -1
            // and 10 is not above 11, so the port stays 1414.
            try{
                //try--catch handle the case where not all assigned  
               int p_1 = connectionStr.indexOf(':', p+1);
               if(p_1<0)
                    p_1 = connectionStr.length();
               if(p_1>p+1)
                    connParams[1] = connectionStr.substring(p+1, p_1);
               int p_2 = connectionStr.indexOf(':', p_1+1);
               if(p_2<0)
                    p_2 = connectionStr.length();
               if(p_2>p_1+1)
                    connParams[2] = connectionStr.substring(p_1+1, p_2);
               int p_3 = connectionStr.indexOf(':', p_2+1);
               if(p_3<0){
                    //no trailing field
                    if (connectionStr.length()> p_2+1)
                        connParams[3] = Integer.valueOf(connectionStr.substring(p_2+1));
                }else{
                    if(p_3>p_2+1)
                        connParams[3] = Integer.valueOf(connectionStr.substring(p_2+1, p_3));
                    if (connectionStr.length()> p_3+1)
                        connParams[4] = connectionStr.substring(p_3+1, connectionStr.length());
                }
            }catch(IndexOutOfBoundsException e){
                ;    
            }
        }
        return false;
    }
    
      
 /**
   * Stop any further msg transfer in the associated qc
   */ 
    public static void stopQueueConnection() {
        // The connection reference is cleared here but close is not called on it; the next
        // initQueueConnection builds a new connection.
        try{
            sessionPool.cleanPool();
            sessionPool = null;
            qc = null;
        }catch(JMSException ee) {
            // If cleanPool throws, both static references stay set.
            util.trace("error occurred when closing the queueconnection");
        }
    }    

   /**
   * create/refresh a SessionPool
   */
    public static void refreshSessionPool(QueueConnection qcr, int size) 
        throws JMSException{
        // Cleans the old pool before it is replaced, so its sessions are not left open.
        if(sessionPool != null)
            sessionPool.cleanPool();
        sessionPool = new SessionPool(qcr, size);
    }  
    
     /**
   * Get an free session from the session pool of the qc
   */    
    public static QueueSession getSession() throws JMSException 
    {   	 
        // Rebuilds the pool lazily after stopQueueConnection, using the stored qc and poolSize.
        if(sessionPool == null)
            refreshSessionPool(qc, poolSize);
        return sessionPool.getSession();
    }
    
    /**
  * return a session back into the pool
  */
    public static void returnSession(QueueSession qs)
        throws JMSException{
            // Needs an existing pool; pass only sessions taken from getSession.
            sessionPool.returnSession(qs);
    }    
    
    public String getSecureMsgType(BusObjMsgObject bo)
    {
      return bo.getBOBaseType();
    }
  

    
    /**
	   * Builds the JMS type from the message set id, the BO name and the wire format
	   */
    public String getJmsType(BusObjMsgObject bo)
    {
        String boName = bo.getBOName();
        String messageSetId = AppEndConfig.getConfig().getMessageSetId(boName) ;
        String formatMimeType = "?format=" + wireFormat;
        String endStr = "/" + messageSetId + "/" + boName+ formatMimeType;
        String jmsType = "mcd://mrm" + endStr;
  	 
  	    //a configured message domain replaces mrm
  	    String msgDomain = AppEndConfig.getConfig().getConfigProp("RFH2MessageDomain");
  	    if (msgDomain != null){
  	        jmsType = "mcd://"+msgDomain+endStr;
  	    }
        return jmsType;
    }
 

    public PrivacyService getPrivacyService()
    {
        return privacyService;
    }

    public void setController(Controller controller)
    {
        mController = controller;
    }

    public Controller getController()
    {
        return mController;
    }
    

    public String convertBOToString(BusObjMsgObject busObj)
    {
        String strMsg = null;
        try {
            
            if (wireFormat.equalsIgnoreCase("CwBO")) {
                // The native serializer is given an empty return descriptor when none is set, so
                // the serialized form always carries one.
                if (busObj.getReturnObj() == null) {
                  busObj.setReturnObj(new ReturnStatusDescriptor());
                }
                strMsg = busObj.serialize();
            }
            else {
                strMsg = formatter.convertBOtoString(busObj, wireFormat);
            }
        }
        catch (UnknownMimeTypeException e) {
            // On an unknown format the error is logged and null is returned, so callers must check
            // for null.
            log(CxContext.msgs.generateMsg(9056, 6,
              e.toString()).getFormattedMsg());
        }
        return strMsg;
    }

    public BusObjMsgObject convertStringToBO(String msg)
    {
        BusObjMsgObject busObj = null;
        try {

            if (wireFormat.equalsIgnoreCase("CwBO")) {
                busObj = BusObjMsgObject.convertStringToBO_JMS(msg);
            }
            else {
                busObj = formatter.convertStringToBO(msg, wireFormat, false);
            }
        }
        catch (UnknownMimeTypeException e) {
            log(CxContext.msgs.generateMsg(9056, 6,
              e.toString()).getFormattedMsg());
        }
        return busObj;
    }

    public BusObjMsgObject convertCxListToBO(CxListBuffer msg)
    {
        BusObjMsgObject busObj = null;
        try {

            if (wireFormat.equalsIgnoreCase("CwBO")) {
                // The native path takes the buffer itself, while the formatter path works on its
                // string form.
                busObj = BusObjMsgObject.convertStringToBO_JMS(msg);
            }
            else {
                busObj = formatter.convertStringToBO(msg.toString(), wireFormat, false);
            }
        }
        catch (UnknownMimeTypeException e) {
            log(CxContext.msgs.generateMsg(9056, 6,
              e.toString()).getFormattedMsg());
        }
        return busObj;

    }
    // create a jms TextMessage from a String
    public TextMessage createTextMessage(QueueSession session, String msgStr) throws JMSException
    {
        TextMessage txtMsg = session.createTextMessage();
        txtMsg.setText(msgStr);
        return txtMsg;
    }
    
    public void updateBomoFromMsg(JmsMessageProxy jmsMsg, BusObjMsgObject msg) throws JMSException
    {   
            
        if (jmsMsg != null) {
            // In the native format the reply text is parsed only for status and return object; the
            // payload of msg is left unchanged.
            String strMsg = jmsMsg.getText();
            BusObjMsgObject asMsg = null;
      
            if (wireFormat.equalsIgnoreCase("CwBO")) {
                //use the stand alone object directly
                BusObjMsgObject reply = new BusObjMsgObject(new DelimBasedStringMessage(strMsg));
                msg.setReturnObj(reply.getReturnObj());
                msg.setStatus(reply.getStatus());
            }
            else {
                Exception excThrown = null;
                try {
                    // Unknown-format errors are logged, and any other exception is kept for the
                    // error text. Either way asMsg stays null and the fault path below runs.
                    asMsg = formatter.convertStringToBO(strMsg, wireFormat, false);
                }
                catch (UnknownMimeTypeException e) {
                    log(CxContext.msgs.generateMsg(9056, 6,
                      e.toString()).getFormattedMsg());
                }
                catch (Exception e)//any other conversion failure
                {
                    excThrown = e;
                }                
                if (asMsg == null)
                {
                    //Could not convert to a bo: report the error and send the message to the fault queue
                    String err = "Could not convert the XML contained in the jms message to a business object. Check the order of the attributes in the xml.";
                    if (excThrown != null)
                    {
                        err += "\nThe exception caught while trying to convert the XML was: " + excThrown.toString();
                    }
                    String xml = strMsg;
                    if (xml != null)
                    {
                        err += "\n The XML that failed to be converted is: \n" + xml;
                    }
                    String logm = CxContext.msgs.generateMsg(err, 6).getFormattedMsg();
                    log(logm);
                    trace(logm);
                    
                    String errlog = CxContext.msgs.generateMsg("Writing the message to the fault queue!", 6).getFormattedMsg();
                    log(errlog);
                    trace(errlog);
                    
                    //send this message to fault queue
                    String key = "-1";
                    // The fault message gets status "-1" and the error text as description; the
                    // resubmit and key properties are passed as null.
                    processFaultMsg(jmsMsg, key, err, null, null);//the resubmit queue is null
                    msg.setReturnObj(new ReturnStatusDescriptor(-1, err));
                    msg.setStatus(-1);
                }
                else {
                    // pick up the status and description from the message and update the middleware business object
                    String status = jmsMsg.getStringProperty("Status");
                    String desc = jmsMsg.getStringProperty("Description");
                    int statusAsAnInt;
                    try
                    {
                        // A missing or non-numeric Status property gives -1, the same status used
                        // for a conversion failure.
                        statusAsAnInt = Integer.valueOf(status).intValue();
                    }
                    catch (Exception e)
                    {
                        statusAsAnInt = -1;
                    }
                    msg.setReturnObj(new ReturnStatusDescriptor(statusAsAnInt, desc));
                    msg.setStatus(statusAsAnInt);
                }

                // The converted payload replaces the one in msg; any content that is not a String
                // is cast to CxListBuffer.
                if (asMsg != null) {
                    Object msgContent = asMsg.getMsg();
                    if (msgContent instanceof String) {
                        msg.setMsg((String) msgContent);
                    }
                    else {
                        msg.setMsg((CxListBuffer) msgContent);
                    }
                    msgContent = null;
                }
            }
        }
        else {
            //received null message as return, set error status.
            msg.setReturnObj(new ReturnStatusDescriptor(-1, "The return message is null."));
            msg.setStatus(-1);
        }
    }
      /*
    * Puts a bad message into the fault queue
    */
    private void processFaultMsg(JmsMessageProxy msg, String key, String description, String resubmittoname, String keys)
    throws JMSException {        
        // send bad message to designated fault queue
        String faultQueueName =  AppEndConfig.getConfig().getConfigProp("FaultQueue");
        // With no FaultQueue configured, the message is dropped without a log entry.
        if(faultQueueName == null)
            return;
        QueueSession session = null;
        QueueSender qss = null;
        try{
            session = getSession();
            qss = session.createSender(session.createQueue(faultQueueName));
            // make the msg properties writable before setting them
            makeMsgPropertiesWritable(msg);
            msg.setStringProperty("status", key);
            msg.setStringProperty("description", description);
            msg.setStringProperty("resubmitTo", resubmittoname);
            msg.setStringProperty("keys", keys);
            msg.setSecureMessageType("BO");
            if(isTraceEnabled(5))
                trace("Sending fault message:" + msg);
            new SendProxy(this).send(qss, msg);
        }catch(JMSException e){
            trace("Fatal error! The fault queue is not available or valid.");
            // The failure is traced and handled but not rethrown, so the caller goes on to set the
            // error status.
            handleJMSException(e);
            return;
        }finally{
            // The sender is closed and the session is returned to the pool on every path; if
            // getSession itself failed, nothing is returned.
            if( qss != null){
                qss.close();
                qss = null;
            }
            if(session != null){
                returnSession(session);
                session = null;
            }
        } 
    }
   
    public void setMsgStatusFromBomo(BusObjMsgObject msg, JmsMessageProxy jmsMsg)  throws JMSException
    {
        if (msg != null)        
        {
          // Writes the Status and Description properties that updateBomoFromMsg reads on the other
          // side, in the formatter format only.
          msg.setMsg(jmsMsg.getMessageText());
          if (!wireFormat.equalsIgnoreCase("CwBO"))
          {
            ReturnStatusDescriptor rsd = msg.getReturnObj();
            String statusStr = new Integer(rsd.getStatus()).toString();
            String descStr = rsd.getErrorString();
            // A null description is sent as an empty string.
            if (descStr == null) descStr = "";
            jmsMsg.setStringProperty("Status", statusStr);
            jmsMsg.setStringProperty("Description", descStr);
          }
        }
        else 
        {
          //received null message as return, set error status.
          String statusStr = "The return message is null.";
          // A null business object is reported as status "-1" with a fixed description, and the
          // message text is left as it is.
          jmsMsg.setStringProperty("Status", "-1");
          jmsMsg.setStringProperty("Description", statusStr);
        }
    }
    
    /**
     * Converts a String into an UntypedMsgObject according to the wire format.
     *@param msg String to be converted
     *@return the UntypedMsgObject, or null if the conversion failed
     */
    public UntypedMsgObject convertStringToUntypedMo(String msg) {
        UntypedMsgObject untypedMo = null;
        if (wireFormat.equalsIgnoreCase("CwBO")) {
            // The native format parses the delimited text directly; the formatter path converts it
            // to XML first.
            untypedMo = new UntypedMsgObject(new DelimBasedStringMessage(msg));
        } else {
            try {
                String xmlMsg = formatter.convertStringtoCwCommand(msg, "XML");
                untypedMo = new UntypedMsgObject(xmlMsg, "cookie", xmlMsg);
            } catch(UnknownMimeTypeException umte) {
                log(CxContext.msgs.generateMsg(9057, 6,umte.toString()).getFormattedMsg());
            } catch (SerializationException se) {
                log(CxContext.msgs.generateMsg(9057, 6,se.toString()).getFormattedMsg());
            }
        }
        // Null when the formatter conversion failed; both failure kinds are logged.
        return untypedMo;
    }
    
    public String convertUntypedMoToString(UntypedMsgObject cwCommand) {
        // Starts as an empty string, so a failed conversion returns "" rather than the null that
        // convertBOToString returns.
        String strMsg = "";
        try {
            if(wireFormat.equalsIgnoreCase("CwBO")) {
                strMsg = cwCommand.serialize();
            } else {
                strMsg = formatter.convertCwCommandtoString(cwCommand, "XML", src, dest);
            }
        } catch(UnknownMimeTypeException umte) {
                log(CxContext.msgs.generateMsg(9056, 6,umte.toString()).getFormattedMsg());
        }
        return strMsg;
    }
     
    // validates a list of queue names 
    public void validateQueueList(List queueNames) throws JMSException  
    {
        Iterator it = queueNames.iterator();
        // Checks the queues in list order and stops at the first one that fails, because the
        // exception passes through.
        while (it.hasNext()) {
            String queueName = (String)it.next();
            validateQueue(queueName);
        }
    }
    
    //validate a specified queue by validating the queue name and opening a sender onto it.
    public void validateQueue(String queueName) throws JMSException  
    {
        QueueSession session = null;
        QueueSender sender = null;
        try  { 
            // Opens a session of its own on qc rather than one from the pool, and closes it in the
            // finally block.
            session = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue  queue = session.createQueue(queueName);
            sender = session.createSender(queue);
        } catch (JMSException jmse) {
            log(CxContext.msgs.generateMsg(9060, 6,queueName).getFormattedMsg());
            handleJMSException(jmse);
            // The failure is logged and handled, then rethrown so the caller learns which queue is
            // not valid.
            throw jmse;
        }
        finally
        {
          if( sender != null){
            sender.close();
            sender = null;
          }
          if(session != null){
            session.close();
            session = null;
          }
        }
        // Reached only on success, since the catch block rethrows.
        if (isTraceEnabled(5)) trace(queueName + " -- is validated.");
    }
    
    

    public void handleJMSException(JMSException jmsEx)
    {
        // When the logger has level 3 enabled, the stack trace goes to it; otherwise, with the own
        // trace level above 3, it goes to standard error.
        if (isTraceEnabled(3))
        {          
            PrintWriter strWrt = null;
          try
          {
            StringWriter sw = new StringWriter();
            strWrt = new PrintWriter(sw);
            jmsEx.printStackTrace(strWrt);
            lt.trace(sw.toString());
          } finally{
                if(strWrt != null) {
                    strWrt.close();
                    strWrt = null;
                }
          }
        } else if (traceLevel > 3) {
            jmsEx.printStackTrace();
        }
        //log the exception
        log(CxContext.msgs.generateMsg(9061, 6,jmsEx.toString()).getFormattedMsg());
        // A linked exception, such as a provider error, is logged a second time together with the
        // JMS error code.
        Exception linkedException = jmsEx.getLinkedException();
        String error = jmsEx.getErrorCode();
        if(linkedException !=null)
            log(CxContext.msgs.generateMsg(9062, 6,error, linkedException.toString()).getFormattedMsg());  
        return ;
    }
    
    
    public void log(String msg)
    {
        // Without a logger, log messages go to standard output.
        if (lt == null)
        {
            System.out.println(msg);
        }
        else
        {
            lt.log(msg, 6);
        }
    }
    
    public void trace(String msg)
    {
      // Levels below 3 drop every trace message, whatever the logger's own settings.
      if (traceLevel < 3) {
        return;
      }
      if (lt == null)
      {
        System.out.println(msg);
      }
      else
      {
        lt.trace(msg);
      }
    }
    
    public boolean isTraceEnabled(int level)
    {
      // Reports false without a logger, so guarded traces are skipped even when traceLevel is
      // high.
      if (lt == null)
      {
        return false;
      }
      else
      {
        return lt.isTraceEnabled(level);
      }
    }    

    public void updateWSDLinfo(JmsMessageProxy msg, MsgObject mo, boolean isRequest) throws JMSException{
        
        if( mo instanceof BusObjMsgObject){
            String BOType   = ((BusObjMsgObject)mo).getBOName();
            String Op = ((BusObjMsgObject)mo).getBOVerb();
            
            // set the port
            String portprop;
            // For BO "Customer" with verb "Create", a request gets "CustomerAgentRequestBinding"
            // and operation "CustomerCreate"; a delivery gets "CustomerAgentDeliveryBinding".
            if( isRequest )
                portprop = BOType + "AgentRequest" + "Binding";
            else
                portprop = BOType +"AgentDelivery" + "Binding";
            msg.setStringProperty("WSDLBinding", portprop);
    
            // set the operation
            String operation = BOType+Op;
            msg.setStringProperty("WSDLOperation", operation);
        }else{
            // Any other message object must be an UntypedMsgObject, since it is cast without a
            // check; its content gives the operation name.
            String portprop = "CwConnectorCommandBinding";
            msg.setStringProperty("WSDLBinding", portprop);        	
            Object verb = ((UntypedMsgObject)mo).getMsg();
            String WSDLoperation = "";
            if (verb instanceof String) 
                WSDLoperation= (String)verb;
            else 
                WSDLoperation = ((CxListBuffer)verb).toString();
			
            msg.setStringProperty("WSDLOperation", WSDLoperation);
        }
    }
    
    /**
	  * Pass logtrace into the Util object
	  */
    public void setLoggerTracer(LoggerTracer trace){
	      	lt = trace;
    }
    
    /**
    * Makes the properties of this message be read-write
    */
    public void makeMsgPropertiesWritable(Message m) throws JMSException
    {
        //copy the message property into a hashmap
        HashMap properties = new HashMap();
        // Properties whose names start with "JMS" are skipped, so they are not present after
        // clearProperties.
        Enumeration e = m.getPropertyNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement(); 
            if (name.startsWith("JMS")) continue;  //JMS is reserved prefix
            properties.put(name,m.getObjectProperty(name));
        }

        //delete the message with read-only property
        m.clearProperties();
        
        //copy the old properties vaule into the message
        for(Iterator itr=properties.entrySet().iterator();itr.hasNext();) {
            Map.Entry entry = (Map.Entry) itr.next();
            m.setObjectProperty((String)entry.getKey(), entry.getValue());
        }
    }

        public int getTraceLevel() {
            return traceLevel;
        }

        /**
        * make properties of incoming proxied msg writable
        */
        public void makeMsgPropertiesWritable(
                JmsMessageProxy jmsMsg) throws JMSException {
            // Hands the work to the proxy; processFaultMsg uses this overload.
            jmsMsg.makeMsgPropertiesWritable();
        }

}
