package JalvoDor;

import PrineVel.BusinessObject;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.ReturnStatusDescriptor;

import java.util.Arrays;

/**
 * A connector of the tests, the example connector with two more properties: TestInitStatus, the
 * status that its init returns (e.g. -2, which restarts the agent); TestCollab, a collaboration
 * that the first poll calls synchronously (getCollabNames, then consumeSync and executeCollaboration).
 */
public class TestConnector extends ExampleConnector {

   private boolean called;

   public int init() {
      String status = getConfigProp("TestInitStatus");
      return status == null ? super.init() : Integer.parseInt(status);
   }

   public int pollForEvents() {
      String collab = getConfigProp("TestCollab");
      if (collab != null && !called) {
         called = true;
         logMsg("TestConnector: collaborations " + Arrays.toString(getCollabNames()), 2);
         try {
            BusinessObject bo = new BusinessObject(getSupportedBusObjNames()[0]);
            bo.setVerb("Create");
            bo.setAttrValue(0, "7");
            for (String name : new String[] { collab, "NoSuchCollab" }) {
               ReturnStatusDescriptor rsd = new ReturnStatusDescriptor();
               consumeSync(name, bo, rsd);
               logMsg("TestConnector: consumeSync " + name + " status " + rsd.getStatus() + " " + rsd.getErrorString(), 2);
            }
            ReturnStatusDescriptor rsd = new ReturnStatusDescriptor();
            executeCollaboration(collab, bo, rsd);
            logMsg("TestConnector: executeCollaboration " + collab + " status " + rsd.getStatus() + ", key " + bo.getAttrValue(0), 2);
         } catch (InterchangeExceptions e) {
            logMsg(e.getFormattedMessage(), 6);
         }
      }
      return super.pollForEvents();
   }
}
