/*
 * Recovers a connector's optimized WIP work in three stages, always in this order. First it moves
 * two pairs of WIP states to state 1 in one transaction. Then it reads the saved recovery data and
 * replays it through a BOMEventReader bound to the message handle. Finally it asks the message
 * handle to recover its own events. Internal steps signal failure with MsgDrvException, which
 * recoverEvents converts into a TransportException. If any stage fails, the stages after it do not
 * run.
 */
package Connector;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.Exceptions.PersistentBusinessObjectException;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.OWIPMsgHandle;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentBusinessObject;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.WIPServices.BOMEventReader;
import PrineVel.WIPServices.WIPException;

public class OptimizedWIPRecovery implements RecoveryProxy
{
  /**
   * Static string with copyright notice.
   */
  private final static String copyright = "(C) Copyright Example Vendor 1997, 2003.";

  private Controller controller;
  private String connectorName;
  /**
   * Shared between the BOMEventReader used for replay and the final recovery call, so both work
   * through the same handle.
   */
  private OWIPMsgHandle oWipMsgHdl;


  public OptimizedWIPRecovery(Controller controller, OWIPMsgHandle oWipMsgHdl)
  {
    super();
    this.controller = controller;
    this.connectorName = controller.getName();
    this.oWipMsgHdl = oWipMsgHdl;
  }

  public void recoverEvents() throws TransportException
  {
    try
    {
      // Outstanding WIP events are delivered before the message handle recovers its own events.
      deliverOutstandingEvents();
      oWipMsgHdl.recoverEvents();
    }
    catch (MsgDrvException e)
    {
      // Only MsgDrvException is wrapped here; the message uses the controller's current name
      // rather than the name cached at construction.
      throw new TransportException(CxContext.msgs.generateMsg(
        14313,
        6,
        controller.getName(),
        e.getMessage()));
    }
  }

  /**
   * Public, so it can be called without the message-handle recovery that follows it in
   * recoverEvents.
   */
  public void deliverOutstandingEvents() throws MsgDrvException
  {
    PersistentSession localSession = null;
    PersistentBusObjState persistentBusObjState = new PersistentBusObjState();
    try
    {
      // If the session cannot be obtained, no state is changed and no events are delivered.
      localSession = EngineGlobals.getPersistentSession(0);
    }
    catch (InterchangeExceptions e1)
    {
      throw new MsgDrvException(CxContext.msgs.generateMsg(
        9036,
        8,
        connectorName,
        e1.getMessage()));
    }

    // move each pair of WIP states for this connector to state 1
    CxVector params = new CxVector(3);
    // The params layout is the same as in the non-optimized recovery, but only the pairs (2,3) and
    // then (16,17) are updated, and both are moved to state 1.
    params.addElement(new Integer(2));
    params.addElement(connectorName);
    params.addElement(new Integer(3));
    try
    {
      // Both updates are committed together, so a failure in the second one rolls back the first.
      localSession.beginWork();
      persistentBusObjState.updateWIPState(
        localSession,
        params,
        (short) 1);
      params.setElementAt(new Integer(16), 0);
      params.setElementAt(new Integer(17), 2);
      persistentBusObjState.updateWIPState(
        localSession,
        params,
        (short) 1);
      localSession.commit();
    }
    catch (InterchangeExceptions e1)
    {
      // need to rollback
      try
      {
        // A rollback failure is ignored so that the update error is the one reported, and the
        // session is still released.
        if (localSession.inTransaction())
          localSession.rollback();
      }
      catch (PersistentSessionException e)
      {
        ;
      }
      localSession.release();
      localSession = null;
      throw new MsgDrvException(CxContext.msgs.generateMsg(
        9036,
        8,
        connectorName,
        e1.getMessage()));
    }
    // The session is released before delivery starts, so event replay runs without holding it.
    localSession.release();
    localSession = null;
    // now deliver the outstanding events
    deliverEventsToCallback();
  }

  /**
   * Reads the recovery data saved for this connector and replays it into the connector's
   * BusObjManager through a reader that delivers by way of the message handle.
   */
  private void deliverEventsToCallback() throws MsgDrvException
  {
    CxVector wipStates = new CxVector();

    BusObjManager bom;

    // get BusObjManager for this agent by using engine
    try
    {
      // The manager is fetched from the engine by connector name instead of being cast from the
      // controller; a missing connector ends delivery with MsgDrvException.
      bom = EngineGlobals.getEngine().getConnector(connectorName);
    }
    catch (CxEngineObjectNotFound e)
    {
      CxVector p = new CxVector(1);
      p.addElement(connectorName);
      throw new MsgDrvException(CxContext.msgs.generateMsg(
        9036,
        8,
        p,
        e.getMessage()));
    }

    // get the saved wipState
    PersistentBusinessObject localPersistentBusinessObject =
      new PersistentBusinessObject(PersistentBusinessObject.WIP_OBJECTS);
    try
    {
      // The data is read from the WIP-objects store only after the state update has committed.
      wipStates = localPersistentBusinessObject.getRecoveryData(connectorName);
    }
    catch (PersistentBusinessObjectException e)
    {
      CxVector p = new CxVector();
      p.addElement(connectorName);
      throw new MsgDrvException(CxContext.msgs.generateMsg(
        9036,
        8,
        p,
        e.getMessage()));
    }

    // build BOMEventReader in order to reconstruct busobj Instance state
    // and deliver outstanding events to callback
    BOMEventReader bomEventReader = new BOMEventReader(controller, connectorName, oWipMsgHdl);
    // Replayed instances are queued on the manager found in the engine.
    bomEventReader.setInstanceQue(bom);

    // inform the BOMEventReader to re-send the events
    try
    {
      // Any WIPException during replay becomes a MsgDrvException, which also stops recoverEvents
      // before the message handle recovers its events.
      bomEventReader.recoverEvents(wipStates);
    }
    catch (WIPException e)
    {
      CxVector p = new CxVector();
      p.addElement(connectorName);
      throw new MsgDrvException(CxContext.msgs.generateMsg(
        9036,
        8,
        p,
        e.getMessage()));
    }
    return;
  }

}
