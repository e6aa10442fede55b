package PrineVel.Messaging.jms.SecurityProxy;

import PrineVel.Messaging.jms.JMSTransportUtil;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueSession;

    /*
     * Purpose: WebSphere Business Integration Message factory
     * This class is a singleton. It contains methods to create JMS messages required to support 
     * websphere business integration: a text message when no privacy is applied, an object
     * message otherwise.
     */
 
public class WBIJMSMessageFactory {
 
   private static WBIJMSMessageFactory mInstance = null;
   private WBIJMSMessageFactory(){}
   public static    WBIJMSMessageFactory getInstance()
   {
       if (mInstance == null)
	   mInstance = new WBIJMSMessageFactory();
       return mInstance;
   }
   public Message createMessage(QueueSession qSession, JMSTransportUtil util, String levelOfPrivacy, String secureMessageType, String jmsType, String str)throws JMSException
   {
       Message retVal = null;
       try{

	   if (levelOfPrivacy.equalsIgnoreCase( "None"))
	   {
	       retVal = util.createTextMessage( qSession, str);
	       if (!secureMessageType.equalsIgnoreCase("Admin"))
	       retVal.setJMSType(jmsType);
	   }
	   else if (levelOfPrivacy.equalsIgnoreCase("Integrity") || levelOfPrivacy.equalsIgnoreCase("Privacy") || levelOfPrivacy.equalsIgnoreCase("Integrity_Plus_Privacy"))
	   {
	       retVal = qSession.createObjectMessage();
	       
	   }
 
	   retVal.setStringProperty("PrivacyLevel", levelOfPrivacy);
	   retVal.setStringProperty("MessageType", secureMessageType);
	   return retVal;
       }
       catch(JMSException e)
       {
	   throw e;
       }
   }
}
