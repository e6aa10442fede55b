package PrineVel.BenchMark;

import IdlStubs.IFlowMonitorAdminPOA;

/** The monitoring of one collaboration's flows during a loaded benchmark, as remote clients reach it. */
public class IdlFlowMonitorAdmin extends IFlowMonitorAdminPOA {
}
