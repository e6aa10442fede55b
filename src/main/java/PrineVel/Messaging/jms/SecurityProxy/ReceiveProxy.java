package PrineVel.Messaging.jms.SecurityProxy;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.WBISecurityException;
import PrineVel.Messaging.jms.JMSTransportUtil;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

/**
 * This class provides security capability while receiving messages on the Queue. It is  a simple proxy
 * for receiving messages. 
 */
public class ReceiveProxy 
{
	private JMSTransportUtil	transportUtil = null;
	private QueueReceiver 	receiver = null;
	private QueueSession	qSession = null;

	public ReceiveProxy() {}

	public ReceiveProxy( JMSTransportUtil jmsTransport, QueueReceiver receiver, QueueSession qSession)
	{
		this.transportUtil= jmsTransport;
		this.receiver   = receiver;
		this.qSession = qSession;
	}
	
	// public api for receiving messages; a timeout of 0 blocks until a message arrives
	public JmsMessageProxy  receive(long timeOut) throws JMSException, WBISecurityException
	{
		Message msg = null;
		JmsMessageProxy jmsMsgProxy = null;
		try{	    
		    if (timeOut != 0)
			msg = receiver.receive(timeOut);
		    else
			msg = receiver.receive();
 
		    if (msg == null)
			{
			    return jmsMsgProxy;
			}
		    jmsMsgProxy = new JmsMessageProxy(transportUtil, msg, qSession);
		    jmsMsgProxy.doSecurityWorkForReceive();
		}
		catch(WBISecurityException e)
		    {
			throw new WBISecurityException(new CxExceptionObject ("Receiver,receive", 0,0, "failed to perform operation on Message" + e.toString()));
		    }
		catch(JMSException e)
		    {
			throw e;
		    }

		return jmsMsgProxy;	
		
	}

	// public api for receiving messages
    public JmsMessageProxy  receive()throws JMSException, WBISecurityException
	{
		return receive( 0);
	}
}
