package Server;

import IdlStubs.IBOFormatterPOA;

/** The engine's business object formatter as a CORBA object (IBOFormatter). */
public class IdlBOFormatter extends IBOFormatterPOA {
}
