package Connector;

import PrineVel.Exceptions.TransportException;

/** The recovery of a connector's work in progress at its controller's start. */
public interface RecoveryProxy {

   void recoverEvents() throws TransportException;
}
