/*
 * Builds JMS queue connection factories backed by MQQueueConnectionFactory, each call returning a
 * new factory for the named queue manager. The one-argument form sets only the queue manager. The
 * five-argument form chooses client transport when a non-blank host is given, then adds the
 * channel, port and security exit as supplied; without a host it uses bindings transport and
 * ignores the other settings. Nothing is shared between calls.
 */
package PrineVel.Messaging.jms;

import PrineVel.CxContext;

import com.ibm.mq.jms.MQQueueConnectionFactory;

import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;

public class IBMMQSeriesFactory
{

	private final static String copyright = "(C) Copyright IBM Corporation 1997, 2003.";


        /**
         * Only the queue manager is set, so the transport type, host, channel and port keep the
         * factory's defaults.
         */
        public static QueueConnectionFactory getQueueConnectionFactory( String WMQIName ) throws JMSException  {

                QueueConnectionFactory qcf = new MQQueueConnectionFactory();
                ((MQQueueConnectionFactory)qcf).setQueueManager(WMQIName);
                return qcf;
        }

        public static QueueConnectionFactory getQueueConnectionFactory( String WMQIName, String IBMServerChannel, String IBMServerHost, Integer IBMServerPort, String IBMProxySecExit) throws JMSException  {
                QueueConnectionFactory qcf = new MQQueueConnectionFactory();
                ((MQQueueConnectionFactory)qcf).setQueueManager(WMQIName);
                // A null host or one that trims to empty, such as "  ", takes the else branch:
                // transport type 0 (bindings), with channel, port and security exit left unset.
                if (IBMServerHost != null && ! IBMServerHost.trim().equals("")) {
                    ((MQQueueConnectionFactory)qcf).setHostName(IBMServerHost);
                    ((MQQueueConnectionFactory)qcf).setTransportType(1);   // 0 for Bindings transport; 1 for Client transport.
                    // A blank channel leaves the factory's default channel in place.
                    if (IBMServerChannel.trim().length() != 0)
                        ((MQQueueConnectionFactory)qcf).setChannel(IBMServerChannel);
                    // A null port leaves the factory's default port.
                    if (IBMServerPort != null)
                        ((MQQueueConnectionFactory)qcf).setPort(IBMServerPort.intValue());

                    String securityExitClassName = null;
                    // Class.forName runs before the exit is registered, so the exit name and init
                    // string are set only after the class loads.
                    try {
                            if (IBMProxySecExit != null && !IBMProxySecExit.equals("")) {
                                // make sure the security exit class is available before registering it
                                Class.forName(IBMProxySecExit);
                                securityExitClassName = IBMProxySecExit;
                                ((MQQueueConnectionFactory)qcf).setSecurityExit(securityExitClassName);
                                ((MQQueueConnectionFactory)qcf).setSecurityExitInit("jms.MessageBrokerName");
                            }
                    }
                    catch(ClassNotFoundException e){
                        // A missing exit class is logged as message 17522 and not rethrown, so the
                        // caller still gets a client factory, just with no security exit.
                        CxContext.log.logMsg(CxContext.msgs.generateMsg(17522, 6, IBMProxySecExit));
                    }
                } else {
                    ((MQQueueConnectionFactory)qcf).setTransportType(0);
                }
                return qcf;
        }
 }
