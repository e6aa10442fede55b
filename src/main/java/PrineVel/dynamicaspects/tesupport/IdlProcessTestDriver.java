package PrineVel.dynamicaspects.tesupport;

import IdlTestStubs.ItIProcessTestDriverPOA;

/** The driver of process tests in a server started with -test, as the test environment reaches it. */
public class IdlProcessTestDriver extends ItIProcessTestDriverPOA {
}
