package PrineVel.Connectors;

/** Either end of a connector's link that holds its state: the agent (JalvoDor.Agent). */
public interface ConnectorManager {

   String getName();

   int getConnState();
}
