/*
 * Shares one server, started with -test before all tests and closed after them, whose engine a
 * CORBA client calls. The config's repository URL gets H2's AUTO_SERVER flag so that the setup can
 * insert a benchmark row while the server runs. The tests cover SOAP requests given as strings and
 * as byte blobs, a benchmark loaded on first use, trace objects per business object and
 * collaboration, and the server's manager objects. One test builds a DomainStateManager inside the
 * test JVM instead, with its own messages and log.
 */
package Server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.CxContext;
import PrineVel.SystemManagement.DomainMember;
import PrineVel.SystemManagement.DomainStateManager;

import IdlStubs.ICwServerException;
import IdlStubs.ICwServerNullException;
import IdlStubs.IEngine;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine's monitoring, tracing, SOAP, test support, submission and benchmark operations, called
 * by a CORBA client on a server started with -test.
 */
class EngineServicesTest {

   /**
    * The SOAP envelope namespace that envelope() puts on the wrapping Envelope element.
    */
   private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

   @TempDir
   static Path home;
   private static RunningServer server;
   private static IEngine engine;

   @BeforeAll
   static void start() throws Exception {
      server = new RunningServer(home);
      // The test writes the repository while the server has it open.
      Files.writeString(server.cfgFile, Files.readString(server.cfgFile).replace(";MODE=Oracle", ";MODE=Oracle;AUTO_SERVER=TRUE"));
      server.start("-test");
      engine = server.engine();
      try (Connection c = DriverManager.getConnection("jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle;AUTO_SERVER=TRUE");
           PreparedStatement st = c.prepareStatement("insert into CxReposBenchMark (benchName, benchType, status) values (?, ?, ?)")) {
         st.setString(1, "Throughput");
         st.setString(2, "CollaborationThroughputBenchMark");
         st.setInt(3, 1);
         st.executeUpdate();
      }
   }

   @AfterAll
   static void stop() throws Exception {
      server.close();
   }

   private static String envelope(String body) {
      return "<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + body + "</s:Body></s:Envelope>";
   }

   @Test
   void soapRequestsCallTheEngineOperationsAndFailAsFaults() throws Exception {
      // The inner request is sent as the text of a request element; escaping only '<' is enough
      // here because the inner XML holds no '&'.
      String inner = envelope("<IupdateCosNameServerRepository/>");
      String answer = engine.ISOAPRequest(envelope("<m:ISOAPRequest xmlns:m=\"urn:engine\"><request>"
         + inner.replace("<", "&lt;") + "</request></m:ISOAPRequest>"));
      // The outer answer wraps the inner one in ISOAPRequestResponse; the inner call's response
      // name shows it ran, and the absence of "Fault" shows it succeeded.
      assertTrue(answer.contains("<m:ISOAPRequestResponse xmlns:m=\"urn:engine\"><return>"), answer);
      assertTrue(answer.contains("IupdateCosNameServerRepositoryResponse") && !answer.contains("Fault"), answer);

      String unknown = engine.ISOAPRequest(envelope("<IgetNothing><a>1</a></IgetNothing>"));
      // An unknown operation is a Client fault naming the operation and its count of child
      // elements: one here, for the element a.
      assertTrue(unknown.contains("<faultcode>soapenv:Client</faultcode>") && unknown.contains("no SOAP operation IgetNothing with 1"), unknown);
      String notXml = engine.ISOAPRequest("not a request");
      assertTrue(notXml.contains("soapenv:Client") && notXml.contains("could not be read"), notXml);
      // Well-formed XML whose root is not an Envelope gets a fault saying so.
      String noEnvelope = engine.ISOAPRequest("<Body><logout/></Body>");
      assertTrue(noEnvelope.contains("no Envelope"), noEnvelope);

      // The blob's bytes are read in the encoding they declare; the answer comes in UTF-8.
      byte[] blob = ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + envelope("<Iunknown>\u00e9t\u00e9</Iunknown>")).getBytes(StandardCharsets.ISO_8859_1);
      String blobAnswer = new String(engine.ISOAPRequestBlob(blob), StandardCharsets.UTF_8);
      assertTrue(blobAnswer.contains("no SOAP operation Iunknown with 0"), blobAnswer);

      // A false _non_existent means the returned reference points to a live object.
      assertFalse(engine.IgetSOAPSession("key", "user")._non_existent());
      assertFalse(engine.IgetSOAPInterface()._non_existent());
   }

   @Test
   void aBenchmarkOfTheRepositoryIsLoadedOnceOnFirstUse() throws Exception {
      org.omg.CORBA.Object coordinator = engine.IgetBenchCoordinator("Throughput");
      assertFalse(coordinator._non_existent());
      // A second call returns an equivalent reference, and the log holds message 34012 for the
      // load, showing the benchmark is loaded once and then reused.
      assertTrue(coordinator._is_equivalent(engine.IgetBenchCoordinator("Throughput")));
      assertFalse(engine.IgetFlowMonitorAdmin("Throughput", "OrderCollab")._non_existent());
      assertTrue(Files.readString(home.resolve("InterchangeSystem.log")).contains("[MsgID: 34012] [Mesg: Benchmark Throughput is loaded.]"));

      ICwServerException missing = assertThrows(ICwServerException.class, () -> engine.IgetBenchCoordinator("Missing"));
      // A benchmark missing from the repository fails with 2136 through both the coordinator and
      // the flow monitor lookups.
      assertEquals(2136, missing.IerrorNumber, missing.IerrorMessage);
      assertEquals(2136, assertThrows(ICwServerException.class, () -> engine.IgetFlowMonitorAdmin("Missing", "OrderCollab")).IerrorNumber);
   }

   @Test
   void traceObjectsAreOnePerBusinessObjectAndCollaboration() throws Exception {
      org.omg.CORBA.Object orders = engine.IgetTraceObject("Order", "OrderCollab");
      // The same business object and collaboration give equivalent trace objects; another
      // collaboration gives a different one.
      assertTrue(orders._is_equivalent(engine.IgetTraceObject("Order", "OrderCollab")));
      assertFalse(orders._is_equivalent(engine.IgetTraceObject("Order", "OtherCollab")));
      // An empty business-object name is refused with 34004.
      assertEquals(34004, assertThrows(ICwServerNullException.class, () -> engine.IgetTraceObject("", "OrderCollab")).IerrorNumber);
      assertFalse(engine.IgetAllTraceObjects()._non_existent());
      assertTrue(engine.IgetFlowTracing()._is_equivalent(engine.IgetFlowTracing()));
   }

   @Test
   void theServersObjectsAnswer() throws Exception {
      assertTrue(engine.IgetDomainStateManager()._is_equivalent(engine.IgetDomainStateManager()));
      assertTrue(engine.IgetMonitorManager()._is_equivalent(engine.IgetMonitorManager()));
      assertFalse(engine.IgetSubmissionManager()._non_existent());
      // These calls succeed only because the server was started with -test; without it they fail
      // with 34003.
      assertFalse(engine.IgetTESupportManager()._non_existent());
      assertFalse(engine.ItIgetProcessTestDriver()._non_existent());
   }

   @Test
   void aDomainMemberIsRemovedOnlyInTheVersionAsked(@TempDir Path dir) throws Exception {
      Path msgs = dir.resolve("InterchangeSystem.txt");
      Files.writeString(msgs, "34009 Component {1}, version {2}, of type {3} was deleted.\n");
      CxContext.setGlobalMessaging(msgs.toString(), "");
      CxContext.setGlobalLogging(dir.resolve("InterchangeSystem.log").toString());
      DomainStateManager dsm = new DomainStateManager("Srv", "4.3.0.0");
      // Two members share a name and version but differ in type, 1 and 2.
      dsm.addMember(new DomainMember("Orders", "1.0.0", 1));
      dsm.addMember(new DomainMember("Orders", "1.0.0", 2));

      // A version that does not match removes nothing: type 1 still has one member.
      dsm.removeMember("Orders", "2.0.0", 1);
      assertEquals(1, dsm.getMembers(1).length);
      dsm.removeMember("Orders", "1.0.0", 1);
      assertEquals(0, dsm.getMembers(1).length);
      assertEquals("Orders", dsm.getMembers(2)[0].getName());
      // Type 0 holds the server itself, under the name given to the constructor.
      assertEquals("Srv", dsm.getMembers(0)[0].getName());
      // The deletion logs message 34009 with its placeholders filled: Orders, 1.0.0 and type 1.
      assertTrue(Files.readString(dir.resolve("InterchangeSystem.log")).contains("Component Orders, version 1.0.0, of type 1 was deleted."));
   }
}
