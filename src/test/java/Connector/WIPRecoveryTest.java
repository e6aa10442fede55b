/*
 * Boots an Engine in this JVM on a home of its own and checks the work in progress of three
 * connectors, one per test, so that the rows of one test don't reach another. Each test makes new
 * BusObjManager objects on the same connector name, as consecutive starts of a server would.
 * Results are read from three places: the recovery rows (kept), the manager's statistics, and
 * prepare.log.
 */
package Connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.BoFixture;
import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentBusinessObject;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPTran;

import Server.Engine;
import Server.RegistryService;
import Server.RunningServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The work in progress of a connector's controller, in-process on an engine booted on a
 * repository of its own: events kept until delivered, those a stopped server left delivered again
 * at the next start, and the copies of an event for the receive-inbound subscriptions it matches.
 */
class WIPRecoveryTest {

   @TempDir
   static Path home;
   static String userHome = System.getProperty("user.home");

   @BeforeAll
   static void boot() throws Exception {
      // The server is only made and closed; the connectors are then written in this JVM.
      new RunningServer(home).close();
      ConnectorsTest.writeConnectors(home, "Recovered", "Inbound", "Broken");
      BoFixture.setUp(Files.createDirectories(home.resolve("specs")));
      CxContext.setGlobalMessaging(home.resolve("messages/InterchangeSystem.txt").toString(), "");
      // The TraceHandle registry entry is removed, when there is one, before the engine boots.
      if (new RegistryService().find("TraceHandle") != null) {
         new RegistryService().delete("TraceHandle");
      }
      new Engine("Local", false, false, false, 0).bootInit();
      // Set again after bootInit, so that the fixture's specs and this home's messages are the
      // ones in force for the tests.
      BoFixture.setUp(home.resolve("specs"));
      CxContext.setGlobalMessaging(home.resolve("messages/InterchangeSystem.txt").toString(), "");
   }

   @AfterAll
   static void restore() {
      System.setProperty("user.home", userHome);
   }

   static BusinessObject customer(int id) throws Exception {
      BusinessObject c = new BusinessObject("Customer");
      c.setVerb("Create");
      c.setAttrValue("Id", String.valueOf(id));
      // The event id leads the log lines that the tests look for, so the id shows which event was
      // delivered.
      c.setObjectEventId("ev" + id);
      return c;
   }

   static String log() throws Exception {
      return Files.readString(home.resolve("prepare.log"));
   }

   static int kept(String connector) throws Exception {
      // The number of rows still held as recovery data for the connector.
      return new PersistentBusinessObject(PersistentBusinessObject.WIP_OBJECTS).getRecoveryData(connector).size();
   }

   @Test
   void eventLeftInProgressIsDeliveredOnceAtTheNextStart() throws Exception {
      // Never activated; it only gives the next work-in-progress index, so that the event saved
      // below looks like one a stopped server left behind.
      BusObjManager stopped = new BusObjManager("Recovered");
      WIPTran tran = new WIPTran();
      tran.save(new DeliveryItem(customer(1), new WIPKey("Recovered", stopped.getNextWIPIndex(), null, "Customer", "Create"), "left-1", 3));
      tran.commit();
      assertEquals(1, kept("Recovered"));

      BusObjManager started = new BusObjManager("Recovered");
      // Received before activate. The counts show that the left event is delivered too, once and
      // before ev2, for a total of 2 and no rows kept.
      started.gotAgentEvent(customer(2));
      started.activate();
      assertEquals(2, started.getStatistics().totalSubDevFromConnector);
      assertEquals(0, kept("Recovered"));
      String log = log();
      assertEquals(1, ConnectorsTest.count(log, "event id ev1 is delivered (UUID left-1,"), log);
      assertTrue(log.indexOf("event id ev1 is delivered") < log.indexOf("event id ev2 is delivered"), log);
   }

   @Test
   void matchingEventIsCopiedForItsSubscriptionRestoredAtTheStart() throws Exception {
      BusObjManager first = new BusObjManager("Inbound");
      // Registers subscription wf-7 on the Id attribute under the first manager; the second
      // manager must restore it when it starts.
      first.getReceiveInboundManager().addRecieveInboundEvent("wf-7", customer(7), new String[] {"Id"});

      BusObjManager started = new BusObjManager("Inbound");
      started.activate();
      assertEquals("Customer Create", String.join(" ", (String[]) started.getAgentSubscriptions().firstElement()));
      started.gotAgentEvent(customer(8));
      // Both events are delivered. Only customer 7 matches, and it is logged with 38004 and wf-7.
      started.gotAgentEvent(customer(7));
      assertEquals(2, started.getStatistics().totalSubDevFromConnector);
      assertTrue(log().contains("38004") && log().contains("wf-7"), log());

      PersistentSession ps = EngineGlobals.getPersistentSession(0);
      try {
         ps.executeImmediate("select uuid, objState from CxWIPObjects where connectorName = ?", new Vector<Object>(List.of("Inbound")));
         // The one row left holds uuid wf-7 with state 12, and the connector's receive-inbound
         // rows are gone.
         assertEquals(List.of("wf-7", 12), ps.nextElement());
         assertTrue(!ps.hasMoreElements());
         ps.executeImmediate("select count(*) from CxReceiveInbound where connectorName = ?", new Vector<Object>(List.of("Inbound")));
         assertEquals(0, ((Number) ((Vector) ps.nextElement()).firstElement()).intValue());
      } finally {
         ps.release();
      }
   }

   @Test
   void unreadableEventIsReportedAndKeptWhileNewOnesAreDelivered() throws Exception {
      PersistentSession ps = EngineGlobals.getPersistentSession(0);
      try {
         // The busObj column holds text that is no business object, so recovering this row fails.
         ps.executeImmediate("insert into CxWIPObjects (connectorName, wipIndex, uuid, boType, verb, objState, busObj) values (?, ?, ?, ?, ?, ?, ?)",
               new Vector<Object>(List.of("Broken", 1, "bad-1", "Gone", "Create", 2, "no business object")));
      } finally {
         ps.release();
      }
      BusObjManager started = new BusObjManager("Broken");
      started.gotAgentEvent(customer(3));
      assertTrue(log().contains("[MsgID: 9036] [Mesg: The work in progress of connector Broken could not be recovered: "), log());
      // The failure is logged as 9036, the new event is still delivered, and the unreadable row
      // stays kept.
      assertEquals(1, started.getStatistics().totalSubDevFromConnector);
      assertEquals(1, kept("Broken"));
   }
}
