package JalvoDor;

import PrineVel.BOHandlerInterface;

/** The base of a Java connector's verb handlers: the agent sets one on each spec that the connector supports. */
public abstract class BOHandlerBase implements BOHandlerInterface {
}
