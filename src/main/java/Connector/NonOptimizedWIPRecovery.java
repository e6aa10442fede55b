/*
 * Recovers a connector's in-flight work by reading its WIP states, replaying them through a
 * BOMEventReader into the controller, and then resetting three pairs of WIP states to state 2 in a
 * single persistent transaction. Replay happens before the repository update, so a replay failure
 * leaves the stored states unchanged. Every failure is reported as a TransportException with a
 * generated message naming the connector. The controller must also be a BusObjManager, because it
 * serves as the reader's instance queue.
 */
package Connector;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.TransportException;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.WIPServices.BOMEventReader;
import PrineVel.WIPServices.WIPException;
import PrineVel.WIPServices.WIPTran;

public class NonOptimizedWIPRecovery implements RecoveryProxy
{
  /**
   * Static string with copyright notice.
   */
  private final static String copyright = "(C) Copyright Example Vendor 1997, 2003.";

  /**
   * Package-private, and connectorName is captured once at construction, so a later rename of the
   * controller is not seen.
   */
  Controller controller;
  String connectorName;

  public NonOptimizedWIPRecovery(Controller controller)
  {
    this.controller = controller;
    this.connectorName = controller.getName();
  }

  public void recoverEvents() throws TransportException
  {
    // The empty vector is only a placeholder; the lookup result replaces it, and a failed lookup
    // throws instead.
    CxVector wipStates = new CxVector();
    WIPTran wipTran = new WIPTran();
    try {
       wipStates = wipTran.getWIPStates(connectorName);
    }
    catch (WIPException e) {
       throw new TransportException(
          CxContext.msgs.generateMsg(9036, 8, connectorName, e.getMessage()
       ));
    }

    // build BOMEventReader in order to reconstruct busobj Instance state
    BOMEventReader bomEventReader = new BOMEventReader(controller, connectorName);
    // The cast throws ClassCastException if the controller passed to the constructor is not a
    // BusObjManager.
    bomEventReader.setInstanceQue((BusObjManager)controller);

    try {
       bomEventReader.recoverEvents(wipStates);
    }
    catch (WIPException e) {
       final CxVector p = new CxVector();
       p.addElement(connectorName);
       throw new TransportException(
          CxContext.msgs.generateMsg(9036, 8, p, e.getMessage()
       ));
    }

    PersistentSession localSession = null;
    PersistentBusObjState persistentBusObjState = new PersistentBusObjState();
    try {
       // A failure to obtain the session happens after replay has already run, so events can be
       // replayed without their states being reset.
       localSession = EngineGlobals.getPersistentSession(0);
    }
    catch (InterchangeExceptions e1) {
       throw new TransportException(
          CxContext.msgs.generateMsg(9036, 8, connectorName, e1.getMessage()
       ));
    }

    // ok, try to modify the wip repository: move each pair of WIP states
    // for this connector back to state 2
    CxVector params = new CxVector(3);
    // params is laid out as [first state, connector name, second state] and is reused for all
    // three calls by rewriting slots 0 and 2, which gives (2,3), then (9,10), then (16,17), each
    // moved to state 2.
    params.addElement(new Integer(2));
    params.addElement(connectorName);
    params.addElement(new Integer(3));
    try {
       // All three updates share one unit of work, so either every pair is moved or, on failure,
       // none are.
       localSession.beginWork();
       persistentBusObjState.updateWIPState(
                             localSession, 
                             params,
                             (short) 2);
       params.setElementAt(new Integer(9), 0);
       params.setElementAt(new Integer(10), 2);
       persistentBusObjState.updateWIPState(
                             localSession, 
                             params,
                             (short) 2);
       params.setElementAt(new Integer(16), 0);
       params.setElementAt(new Integer(17), 2);
       persistentBusObjState.updateWIPState(
                             localSession, 
                             params,
                             (short) 2);
       localSession.commit();
    }
    catch (InterchangeExceptions e1) {
       // need to rollback
       try {
          // Rollback is attempted only while a transaction is open, and a rollback failure is
          // ignored so that the original update error is the one reported.
          if (localSession.inTransaction())
             localSession.rollback();
       }
       catch (PersistentSessionException e) {
          ;
       }
       // The session is released on both the failure and the success path.
       localSession.release();
       localSession = null;
       CxVector p = new CxVector(1);
       p.addElement(connectorName);
       throw new TransportException(
          CxContext.msgs.generateMsg(1725, 8, p, e1.getMessage()
       ));
    }
    localSession.release();
    localSession = null;
  }
}
