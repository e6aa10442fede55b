package PrineVel.Messaging;

import PrineVel.BusObjSpec;
import PrineVel.Exceptions.TransportException;
import PrineVel.StringMessage;

import IdlStubs.ConnectorPropsDef;
import IdlStubs.IConnector;

import PrineVel.Messaging.jms.JmsControllerSession;

import java.util.Hashtable;

/** Fetches the agent's metadata from the server: the connector's properties and the business object specs. */
public class MetaDataProxy {

   private final ClientTransportManager manager;
   private IConnector connector;
   private JmsControllerSession jmsSession;

   MetaDataProxy(ClientTransportManager manager) {
      this.manager = manager;
   }

   public void connect() throws TransportException {
      if (manager.getTypeForDeliveryTransport() == 4) {
         jmsSession = (JmsControllerSession) manager.openSession();
      } else {
         connector = manager.openConnector();
      }
   }

   /**
    * Over JMS the privacy service agrees on the keys and the connector's privacy level with the
    * server (null: done; "Fail...": failed). Messages over CORBA are not wrapped by it: there is
    * nothing to agree on.
    */
   public String privacyHandShake() throws TransportException {
      return jmsSession == null ? null : jmsSession.privacyHandShake();
   }

   public void disconnect() {
      connector = null;
      jmsSession = null;
   }

   /** The connector's properties in the repository, by name; those without a value are left out. */
   public Hashtable getConnectorProperties() throws TransportException {
      Hashtable props = new Hashtable();
      try {
         ConnectorPropsDef[] defs = jmsSession != null ? jmsSession.IgetAllProperties() : connector.IgetAllProperties(false);
         for (int i = 0; i < defs.length; i++) {
            if (defs[i].value != null && defs[i].value.length() > 0) {
               props.put(defs[i].name, defs[i].value);
            }
         }
      } catch (IdlStubs.ICxServerError e) {
         throw ClientTransportManager.failed("IgetAllProperties", e.IerrorMessage);
      } catch (org.omg.CORBA.SystemException e) {
         throw ClientTransportManager.failed("IgetAllProperties", e);
      }
      return props;
   }

   /** The specs of the business objects that the server knows. */
   public BusObjSpec[] getBusObjSpecs() throws TransportException {
      String[] specs;
      try {
         specs = jmsSession != null ? jmsSession.IgetBusObjSpecs() : connector.IgetApplicationSession().IgetBusObjSpecs();
      } catch (IdlStubs.ICwServerNullException e) {
         throw ClientTransportManager.failed("IgetBusObjSpecs", e.IerrorMessage);
      } catch (org.omg.CORBA.SystemException e) {
         throw ClientTransportManager.failed("IgetBusObjSpecs", e);
      }
      BusObjSpec[] out = new BusObjSpec[specs.length];
      for (int i = 0; i < specs.length; i++) {
         out[i] = new BusObjSpec(new StringMessage(specs[i], true));
      }
      return out;
   }
}
