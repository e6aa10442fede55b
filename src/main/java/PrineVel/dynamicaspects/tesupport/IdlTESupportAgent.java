package PrineVel.dynamicaspects.tesupport;

import IdlStubs.TESupportAgentPOA;

/** The test environment's support in a server started with -test, as the test environment reaches it. */
public class IdlTESupportAgent extends TESupportAgentPOA {
}
