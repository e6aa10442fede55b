package PrineVel.PersistentServices;

import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.PersistentSessionException;

import java.util.Vector;

/** The WIP states of the events that CxWIPObjects (PersistentBusinessObject) keeps. */
public class PersistentBusObjState {

   private static final String TABLE = PersistentBusinessObject.WIP_OBJECTS;

   /**
    * Moves a connector's events of two states to a new one, through the caller's session; params:
    * the first state, the connector's name, the second state.
    */
   public void updateWIPState(PersistentSession ps, CxVector params, short newState) throws PersistentSessionException {
      Vector values = new Vector(4);
      values.addElement(Integer.valueOf(newState));
      values.addElement(params.elementAt(0));
      values.addElement(params.elementAt(2));
      values.addElement(params.elementAt(1));
      ps.executeImmediate("update " + TABLE + " set objState = ? where (objState = ? or objState = ?) and connectorName = ?", values);
   }

   /**
    * Whether a workflow's event of that UUID waits in the given state; a connector or type given
    * narrows the search, null leaves it open.
    */
   public boolean existsWaitingWorkflowEvent(String uuid, String connectorName, String boType, int state) throws PersistentSessionException {
      Vector params = new Vector(4);
      params.addElement(uuid);
      params.addElement(Integer.valueOf(state));
      String sql = "select count(*) from " + TABLE + " where uuid = ? and objState = ?";
      if (connectorName != null) {
         sql += " and connectorName = ?";
         params.addElement(connectorName);
      }
      if (boType != null) {
         sql += " and boType = ?";
         params.addElement(boType);
      }
      PersistentSession ps = EngineGlobals.getPersistentSession(0);
      try {
         ps.executeImmediate(sql, params);
         return ((Number) ((CxVector) ps.nextElement()).elementAt(0)).intValue() > 0;
      } finally {
         ps.release();
      }
   }

   /** The workflow's events of that UUID waiting in the given state are answered: removed, through the caller's session. */
   public void deleteWaitingWorkflowEvent(PersistentSession ps, String uuid, int state) throws PersistentSessionException {
      Vector params = new Vector(2);
      params.addElement(uuid);
      params.addElement(Integer.valueOf(state));
      ps.executeImmediate("delete from " + TABLE + " where uuid = ? and objState = ?", params);
   }
}
