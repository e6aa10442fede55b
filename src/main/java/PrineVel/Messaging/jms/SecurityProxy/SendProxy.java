/*
 * Sends a JmsMessageProxy through a caller-supplied QueueSender after the proxy's send-side
 * privacy work, and records the resulting message ID for getMessageID. Both send variants log any
 * failure as message 84017 and rethrow it as a JMSException built from the cause's text.
 */
package PrineVel.Messaging.jms.SecurityProxy;

import PrineVel.CxContext;
import PrineVel.Messaging.jms.JMSTransportUtil;
import PrineVel.security.WBIcrypto.PrivacyService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueSender;

/*
 * Sends JMS messages after the message proxy has applied its privacy work
 * (signing and/or encryption).
 */
 
public class SendProxy {
    private PrivacyService mPrivacyService = null;
    private JMSTransportUtil mTransportUtil = null;
    /**
     * ID of the last message sent, null until a send succeeds; the provider assigns it during
     * send, so it is read afterwards.
     */
    private String JMSmessageId = null;
    public SendProxy( JMSTransportUtil transportUtil)
    {
	this.mTransportUtil = transportUtil;
	mPrivacyService = mTransportUtil.getPrivacyService();    
    }
 
    public String getMessageID()
    {	
	return JMSmessageId;
    }
   
    public void  send(QueueSender qSender, JmsMessageProxy msgProxy,
		      int deliveryMode, int priority, long timeToLive) throws JMSException {
	try {
	    // Must run before the message is fetched, because for protected levels the object body is
	    // only set here.
	    msgProxy.doSecurityWorkForSend();
	    Message msg = msgProxy.getJmsMessage();
	    qSender.send(msg,
			 deliveryMode,
			 priority,
			 timeToLive);
	    this.JMSmessageId = msg.getJMSMessageID();
	  
	} catch(Exception e) {
	    CxContext.log.logMsg(CxContext.msgs.generateMsg(84017, 6, e.toString()));
	    throw new JMSException(e.toString());
	}  
    }
 
    public void send(QueueSender qSender, JmsMessageProxy msgProxy)throws JMSException
    {
	try{
	    msgProxy.doSecurityWorkForSend();
	    qSender.send(msgProxy.getJmsMessage());
	    this.JMSmessageId = msgProxy.getJmsMessage().getJMSMessageID();
	}
	catch(Exception e)
	    {
		CxContext.log.logMsg(CxContext.msgs.generateMsg(84017, 6, e.toString()));
		throw new JMSException(e.toString());
		
	    }
	
    }
	
}
