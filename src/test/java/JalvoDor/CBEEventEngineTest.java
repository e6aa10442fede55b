/*
 * Checks the event engine by pointing the app-end config at an events file and reading back the
 * lines written there. setUp runs once for the class: it loads the shared messages and specs, then
 * sets the two config properties. Every test searches that one file through event. Lines from
 * earlier tests stay in the file, so each lookup keys on a text found only in the event it wants.
 */
package JalvoDor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.BoFixture;
import PrineVel.BusinessObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Events sent through the emitter that the agent's config names; the stand-in emitter appends them to a file. */
class CBEEventEngineTest {

   @TempDir
   static Path dir;
   static Path events;

   @BeforeAll
   static void setUp() throws Exception {
      BoFixture.setUp(dir);
      events = dir.resolve("events.txt");
      AppEndConfig.getConfig().setConfigProp("CommonEventInfrastructureContextFactory", "com.ibm.events.emitter.EmitterContextFactory");
      AppEndConfig.getConfig().setConfigProp("CommonEventInfrastructureContextURL", "file:" + events);
   }

   static String event(String text) throws Exception {
      for (String line : Files.readAllLines(events)) {
         if (line.contains(text)) {
            return line;
         }
      }
      // When no line matches, the returned text names the search and lists the whole file, so the
      // assertTrue that follows fails and shows it as its message.
      return "no event with " + text + " in " + Files.readAllLines(events);
   }

   @Test
   void mainSendsAnAdapterStartAndARequest() throws Exception {
      CBEEventEngine.main(new String[0]);
      String start = event("application=MyTestApp");
      assertTrue(start.contains("extensionName=startADAPTER"), start);
      assertTrue(start.contains("StartSituation{reasoningScope=INTERNAL, successDisposition=SUCCESSFUL, situationQualifier=START_INITIATED}"), start);
      String request = event("application=AnotherTestApp");
      assertTrue(request.contains("OtherSituation{reasoningScope=INTERNAL, successDisposition=SUCCESSFUL}"), request);
   }

   @Test
   void aRequestCarriesTheKeysOfItsBusinessObject() throws Throwable {
      BusinessObject customer = BoFixture.customer();
      customer.setObjectEventId("ev7");
      CBEEngineData data = new CBEEngineData("App#1.0", "ConnectorFrameWorkVersion", "4.1.1", "Linux#6", "ICS", "Agent");
      // The returned id is the event's global instance id, and searching for it picks this request
      // out among the events that main also wrote to the file.
      String id = CBEEventEngine.cbeRequestEvent(data, false, customer);
      String request = event("globalInstanceId=" + id);
      // The expected local instance id is built from the object name Customer and the event id ev7
      // set above.
      assertTrue(request.contains("extensionName=createCustomer localInstanceId=request" + "Customer#ev7"), request);
      // The false passed to cbeRequestEvent shows up here as an UNSUCCESSFUL disposition.
      assertTrue(request.contains("CreateSituation{reasoningScope=INTERNAL, successDisposition=UNSUCCESSFUL}"), request);
      assertTrue(request.contains("extendedDataElements=[Customer(noValue)[Id(int)=42"), request);
   }

   @Test
   void anAdapterEventWithoutItsLocationIsRefused() {
      // The second and fifth values are null here, which is what makes the stop event refused.
      CBEEngineData data = new CBEEngineData("App#1.0", null, "4.1.1", "Linux#6", null, "Agent");
      assertThrows(CBEInvalidParameterException.class, () -> CBEEventEngine.cbeAdapterStopEvent(data, true, " STOP_COMPLETED"));
   }
}
