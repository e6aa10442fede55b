package Connector;

/** A connector's controller in the server, as the transports to its agent know it. */
public interface Controller {

   String getName();
}
