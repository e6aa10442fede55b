/*
 * Records what ARMEngine tells the ARM binding while it starts, times two requests and ends. A
 * handler on the binding's logger collects each message, and the test compares the whole sequence
 * with the expected one. The ids are counted from the application id in the first message, so the
 * check holds whatever id the binding hands out first.
 */
package JalvoDor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import PrineVel.BoFixture;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Requests timed through the measurement agent, whose stand-in logs what it is told. */
class ARMEngineTest {

   @TempDir
   Path dir;

   @Test
   void aRequestThatSucceedsStopsAsGoodAndOneThatFailsAsFailed() throws Exception {
      BoFixture.setUp(dir);
      List<String> told = new ArrayList<String>();
      Handler handler = new Handler() {
         public void publish(LogRecord r) { told.add(r.getMessage()); }
         public void flush() { }
         public void close() { }
      };
      Logger.getLogger("com.tivoli.tapm.armjni.ArmJni").addHandler(handler);
      AppEndConfig.getConfig().setConfigProp("ApplicationName", "ArmTestApp");
      ARMEngine arm = new ARMEngine();
      arm.armInit();
      // A stop with 1 reaches the binding as ARM status 0 and a stop with -1 as 2. The business
      // object adds its verb and type to the transaction name; with null the type reads "null".
      arm.armStop(arm.armStart("Service Request", BoFixture.customer()), 1);
      arm.armStop(arm.armStart("Event Delivery", null), -1);
      arm.armEnd();
      Logger.getLogger("com.tivoli.tapm.armjni.ArmJni").removeHandler(handler);

      // The greedy pattern strips everything up to the last " = ", which leaves the returned id.
      // If app is 5, the later ids must be 6, 7, 8 and 9.
      int app = Integer.parseInt(told.get(0).replaceAll(".* = ", ""));
      assertEquals(List.of("ARM armInit(ArmTestApp, *) = " + app,
            "ARM armGetId(" + app + ", Service Request Create Customer, Customer) = " + (app + 1),
            "ARM armStart(" + (app + 1) + ") = " + (app + 2),
            "ARM armStop(" + (app + 2) + ", 0) = 0",
            "ARM armGetId(" + app + ", Event Delivery, null) = " + (app + 3),
            "ARM armStart(" + (app + 3) + ") = " + (app + 4),
            "ARM armStop(" + (app + 4) + ", 2) = 0",
            "ARM armEnd(" + app + ") = 0"), told);
   }
}
