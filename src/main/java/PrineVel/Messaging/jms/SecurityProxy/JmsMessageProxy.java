/*
 * Wraps a JMS message so that its text is signed, encrypted, both, or left plain according to a
 * privacy level, and checks and undoes that work on receipt. A sending proxy computes the level,
 * has the factory build a text or object message, and doSecurityWorkForSend then puts plain text
 * or a CxSecureMessage in the body. A receiving proxy reads the level the sender stamped in the
 * PrivacyLevel property and rejects it if it differs from the locally computed level.
 * doSecurityWorkForReceive then recovers the text into mText. When privacy is on, the JMS type
 * travels inside the secure message, so the type and text setters only touch the JMS message at
 * level None.
 */
package PrineVel.Messaging.jms.SecurityProxy;

import JalvoDor.AppEnd;

import Connector.BusObjManager;

import PrineVel.CxContext;
import PrineVel.Exceptions.WBISecurityException;
import PrineVel.Messaging.jms.JMSTransportUtil;
import PrineVel.security.WBIcrypto.CxSecureMessage;
import PrineVel.security.WBIcrypto.PrivacyService;

import com.ibm.mq.jms.MQQueue;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

/**
 * Wraps a JMS message and applies the configured privacy level (signing and/or encryption) to its text
 * when sending and receiving.
 */
public class JmsMessageProxy
{
    public static final String COPYRIGHT = "(C) Copyright Example Vendor 2004.";
 
    private JMSTransportUtil jmsTransport = null;
    private Message  jmsMessage = null;
    private PrivacyService privacyService = null;
    /**
     * Plain text: the input to signing or encryption when sending, and the recovered text after
     * receiving.
     */
    private String mText = null;
    private String mJmsType = null;
    private QueueSession qSession = null;
    private String mSecureType = null;
    private String mAdapterName = null;
    /**
     * One of None, Integrity, Privacy or Integrity_Plus_Privacy, always compared
     * case-insensitively; None means the wrapped message is a TextMessage, any other level an
     * ObjectMessage.
     */
    private String levelofPrivacy = "None";
    /**
     * Set by doSecurityWorkForReceive: 1 when a None-level message is not a TextMessage, 2 when a
     * protected message is not an ObjectMessage; in both cases mText ends up null.
     */
    public int errorProcessing = 0;
 
    // Constructor used for received messages
    public JmsMessageProxy(JMSTransportUtil  jmsTransport, Message msg, QueueSession qSession)throws JMSException,WBISecurityException
    {
	this.jmsTransport = jmsTransport;
	this.jmsMessage   = msg;
	// A message without this property is treated as level None.
	this.levelofPrivacy = jmsMessage.getStringProperty("PrivacyLevel");
	if (this.levelofPrivacy == null)
	    levelofPrivacy = "None";
	this.privacyService = this.jmsTransport.getPrivacyService();
	setAdapterName();
	this.qSession = qSession;
	// The level the message says it has must be the one this side expects for its type.
	this.mSecureType = jmsMessage.getStringProperty("MessageType");
	// Keeps the sender's level, because setPrivacyLevel overwrites levelofPrivacy with the level
	// this side expects.
	String receivedLevel = levelofPrivacy;
	setPrivacyLevel();
	// For example, a received Integrity against an expected Privacy throws WBISecurityException.
	checkSecurityLevel(levelofPrivacy, receivedLevel);
    }
 
    // Constructor used for sending messages
    public JmsMessageProxy(JMSTransportUtil  jmsTransport, QueueSession qSession, String text, String messageType , String  jmsType)throws  JMSException
    {
	this.jmsTransport = jmsTransport;
	this.privacyService = this.jmsTransport.getPrivacyService();
	this.mJmsType = jmsType;
	this.mText = text;
	this.mSecureType = messageType;
	this.qSession = qSession;
	setAdapterName();
	// The level depends on the adapter name and the message type, so both are set first.
	setPrivacyLevel();
	jmsMessage = WBIJMSMessageFactory.getInstance().createMessage(qSession, jmsTransport,  levelofPrivacy, messageType , jmsType,  text);;
		
    }
    /**
     * Privacy is off for SecurityHandShaking messages, and when the service is not ready (adapter
     * session) or the controller has privacy off (otherwise); in that case the level is None, else
     * the service supplies it per adapter name and message type.
     */
    private void setPrivacyLevel()
    {
	boolean privacyIsOn = true;
	if (privacyService.isAdapterSession())
	{
	    if (!privacyService.isPrivacyReady() || "SecurityHandShaking".equals(mSecureType))
		privacyIsOn = false;
 
	}
	else
	{
	    if (!(((BusObjManager) jmsTransport.getController()).isPrivacyOn()) || "SecurityHandShaking".equals(mSecureType))
		privacyIsOn = false;
	}
	if (privacyIsOn == false)
	    levelofPrivacy = "None";
	else
	    levelofPrivacy = privacyService.getPrivacyLevel(mAdapterName, mSecureType);
 
    }
    /**
     * Name used as the key for the privacy level lookup: the connector name in an adapter session,
     * the controller name otherwise.
     */
    private void setAdapterName()
    {
	if (privacyService.isAdapterSession())
	    this.mAdapterName = AppEnd.getTheEnd().getConnectorName();
	else
	    this.mAdapterName = jmsTransport.getController().getName();
 
    }
    private void checkSecurityLevel(String expectedPrivacyLevel, String privacyLevel)throws WBISecurityException, JMSException
    {
	if (!privacyLevel.equalsIgnoreCase(expectedPrivacyLevel))
	{
	    throw new WBISecurityException(CxContext.msgs.generateMsg(84011, 6));
	}
 
    }
 
    /*
     * The message text is wrapped in a serializable wbi class (CxSecureMessage), so that
     * it can be signed and/or encrypted as a whole.
     */
 
    public void doSecurityWorkForSend()throws JMSException, Exception
    {
	CxSecureMessage cxSecureMsg = null;
	byte[] plainMsg = null;
	if (levelofPrivacy.equalsIgnoreCase("None"))
	{
	    // The factory already set the text at creation, so it is only filled from mText when
	    // empty.
	    if ( (( (TextMessage)jmsMessage).getText() == null) || "".equals(((TextMessage)jmsMessage).getText()))
		((TextMessage)jmsMessage).setText(this.mText);
	    return;
 
	}
	else
		if (levelofPrivacy.equalsIgnoreCase("Integrity"))
	{
		// Integrity signs the plain text with this side's alias and keystore password.
		cxSecureMsg = privacyService.getPrivacyProvider().sign(privacyService.getAlias(),
															 privacyService.getKeyStorePassword().toCharArray(), mText);
	}
		else if (levelofPrivacy.equalsIgnoreCase("Privacy") || levelofPrivacy.equalsIgnoreCase("Integrity_Plus_Privacy"))
	{
		plainMsg = mText.getBytes();
		// Encryption is addressed to the receiver named by getReceiverName.
		String receiverName = getReceiverName();
		if (levelofPrivacy.equalsIgnoreCase("Privacy"))
		    cxSecureMsg = privacyService.getPrivacyProvider().encrypt(receiverName, plainMsg);
		if (levelofPrivacy.equalsIgnoreCase("Integrity_Plus_Privacy"))
		{
		    cxSecureMsg = privacyService.getPrivacyProvider().sign(privacyService.getAlias(),
															 privacyService.getKeyStorePassword().toCharArray(), mText);
		    // The signed message is passed into encrypt, so the result carries both the signature
		    // and the ciphertext.
		    cxSecureMsg = privacyService.getPrivacyProvider().encrypt( cxSecureMsg, receiverName, plainMsg); 
		}
	}
	// Admin messages carry no JMS type, as in the factory, which skips setJMSType for Admin text
	// messages.
	if (!mSecureType.equalsIgnoreCase("Admin"))
	    cxSecureMsg.setJMSType(this.mJmsType);
 
	((ObjectMessage)jmsMessage).setObject(cxSecureMsg);
 
    }
    /**
     * In an adapter session the privacy service names the peer; otherwise the controller's own
     * name is used.
     */
    private String getReceiverName()
    {
	String receiverName = null;
	if (privacyService.isAdapterSession())
	    receiverName = privacyService.getReceiverName();
	else
	    receiverName = jmsTransport.getController().getName();
	return receiverName;
    }
 
    /**
     * Recovers the text according to levelofPrivacy; for protected messages it also takes the JMS
     * type from the CxSecureMessage.
     */
    public void doSecurityWorkForReceive()throws WBISecurityException, JMSException 
    {
	String text = null;
	try{
	if (levelofPrivacy.equalsIgnoreCase("None"))
	{
	    if ( (jmsMessage instanceof TextMessage))	    
		text = ( (TextMessage)jmsMessage).getText();
            else
		{
		    // expected a text message
		    errorProcessing = 1;
		}
	   
 
	}
	else if (!(jmsMessage instanceof ObjectMessage))
	    {
		// expected an object message
		errorProcessing = 2;
	    }
	else
	{
	    CxSecureMessage cxSecureMess = (CxSecureMessage) (((ObjectMessage) jmsMessage).getObject());
	    this.mJmsType = cxSecureMess.getJMSType();
	    if (levelofPrivacy.equalsIgnoreCase("Integrity"))
	    {
		authenticateMsg(cxSecureMess);
		text = cxSecureMess.getText();
	    }		
	    else if (levelofPrivacy.equalsIgnoreCase("Privacy"))
	    {
		text = decrypt(cxSecureMess);
	    }
	    else if (levelofPrivacy.equalsIgnoreCase("Integrity_Plus_Privacy"))
	    {
		// Decryption comes first because decrypt stores the plain text back into the secure
		// message, and authenticateMsg verifies the signature against that text.
		text = decrypt(cxSecureMess);
		authenticateMsg(cxSecureMess);
	    }
	}
        } catch(JMSException jmse) {
	    // JMS failures are rethrown as a new JMSException carrying message 84012 with the cause's
	    // text.
	    String msg = CxContext.msgs.generateMsg(84012, 6, jmse.toString()).getMsg();
	    throw new JMSException(msg);
	} catch(WBISecurityException we) {
	    throw(we);
	}
	// When errorProcessing was set, text is still null here.
	mText = text;
    }
 
    private void authenticateMsg(CxSecureMessage cxSecureMess)throws WBISecurityException
    {	
	String signerName = cxSecureMess.getSignerName();
	// Verifies the signature over the text's bytes against the signer's name; a failure throws
	// with that name in message 84013.
	boolean verified = privacyService.getPrivacyProvider().verify(signerName, cxSecureMess.getText().getBytes(), cxSecureMess.getSignature());
	if (!verified)
	{
	    throw new WBISecurityException(CxContext.msgs.generateMsg(84013, 6, signerName));
	}
 
    }
    private String  decrypt(CxSecureMessage cxSecureMess)throws WBISecurityException
    {
	String text = null;
	// Decrypts with this side's own alias and keystore password; the bytes become a String in the
	// platform default charset, the same charset mText.getBytes() uses on send.
	byte[] decryptedMsg = privacyService.getPrivacyProvider().decrypt(cxSecureMess, privacyService.getAlias(),
									      privacyService.getKeyStorePassword().toCharArray());
	
	text = new String(decryptedMsg);
	cxSecureMess.setText(text);
	return text;	
	
	
    }
 
    public int  getJMSPriority()throws JMSException
    {
	return jmsMessage.getJMSPriority();
    }
    public int getJMSDeliveryMode()throws JMSException
    {
	return jmsMessage.getJMSDeliveryMode();
    }
    public String getJMSMessageID()throws JMSException
    {	
	return  jmsMessage.getJMSMessageID();
    }
    public Message getJmsMessage()
    {
	return jmsMessage;
    }
 
    public String getText()
    {
	return mText;
    }
    public void setJMSReplyTo(Queue ReplyMQQueue)  throws JMSException
    {
	jmsMessage.setJMSReplyTo(ReplyMQQueue);
    }
    public void setJMSType(String jmsType) throws  JMSException
    {
	// For protected levels the type goes inside the CxSecureMessage during doSecurityWorkForSend,
	// so only mJmsType is kept.
	if (this.levelofPrivacy.equalsIgnoreCase("None"))
	    jmsMessage.setJMSType(jmsType);
	this.mJmsType = jmsType;
	
    }
    public void setJMSCorrelationID(String str) throws  JMSException
    { 	
	this.jmsMessage.setJMSCorrelationID(str);
    }
    public void setStringProperty(String key, String value)throws JMSException
    {
	this.jmsMessage.setStringProperty(key, value);
    }
    public String getStringProperty( String key)throws JMSException
    {
	return this.jmsMessage.getStringProperty(key);
	
    }
    public Queue getJMSReplyTo()throws JMSException
    {
	return (MQQueue)jmsMessage.getJMSReplyTo();
    }
    public boolean getJMSRedelivered()throws JMSException
    {
	return jmsMessage.getJMSRedelivered();
    }
    public void acknowledge()throws JMSException
    {
	jmsMessage.acknowledge();
	
    }
    public String getJMSType()throws JMSException
    {
	// After receiving a protected message, mJmsType holds the type from the secure message, so it
	// takes precedence over the JMS header.
	if (this.mJmsType != null)
	    return this.mJmsType;
	return jmsMessage.getJMSType();
    }
    public void clearBody()throws JMSException
    {
	jmsMessage.clearBody();
    }
    public void clearProperties()throws JMSException
    {
	jmsMessage.clearProperties();
    }
 
    /**
     * JMS makes the properties of a received message read-only, and clearing them makes them
     * writable again. So the properties are saved, cleared and set back; properties whose names
     * start with JMS are not restored.
     */
    public void makeMsgPropertiesWritable() throws JMSException
    {
	HashMap hm = new HashMap();
	String propertyName = null;
	Object propertyValue  = null;
	for (Enumeration e = jmsMessage.getPropertyNames(); e.hasMoreElements() ;)
	{
	    propertyName = (String)e.nextElement();
	    if (propertyName.startsWith("JMS"))
		continue;
	    propertyValue  = jmsMessage.getObjectProperty(propertyName);
	    hm.put(propertyName,propertyValue);
	}
	clearProperties();
	Set s = hm.entrySet();
	for (Iterator i = s.iterator(); i.hasNext();)
	{
	    Map.Entry me = (Map.Entry)i.next();
	    String key = (String)me.getKey();
	    Object value = me.getValue();
	    jmsMessage.setObjectProperty(key,value);
	}
    }
    public void setText(String text) throws JMSException
    {
	// Only a None-level message holds the text directly; for other levels mText is signed or
	// encrypted later by doSecurityWorkForSend.
	if (this.levelofPrivacy.equalsIgnoreCase("None"))
	{
	    TextMessage txmg = (TextMessage)	this.jmsMessage;
	    txmg.setText(text);
	    this.jmsMessage = txmg;
	}
	this.mText = text;
 
    }
    public String getMessageText()
    {
	return mText;
    }
    public void setSecureMessageType(String type)
    {
	this.mSecureType = type;
    }
    public String getSecureMessageType()
    {
	return mSecureType;
    }
    public void setJmsMessage(Message msg)
    {
	this.jmsMessage = msg;
    }
    public String toString()
    {
	return jmsMessage.toString();
    }
    /**
     * Recomputes the level and, if it changed, replaces the wrapped message with a new one built
     * from the stored type and text; headers and properties set on the old message are not copied.
     */
    public void prepareAsymmetricPrivacyForJms()throws JMSException 
    {
	String currLevel = this.levelofPrivacy;
	setPrivacyLevel();
	if (!currLevel.equalsIgnoreCase(this.levelofPrivacy))	    
	    jmsMessage = WBIJMSMessageFactory.getInstance().createMessage(qSession, jmsTransport,  levelofPrivacy, mSecureType , mJmsType,  mText);
	
	
    }
    public String getLevelOfPrivacy()
    {
	return this.levelofPrivacy;
    }
    public Message getJMSMessage()
    {
	return this.jmsMessage;
    }
}
