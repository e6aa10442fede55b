package JalvoDor;

import PrineVel.BusinessObject;
import PrineVel.CxContext;

import com.tivoli.tapm.armjni.ArmJni;

/**
 * This is a class that provides ARM instrumentation for WBI Adapter Framework
 */

public class ARMEngine {

    /**
     * This string is private to the class and is never read by any of the methods shown here.
     */
    static private final String copyright = "(C) Copyright IBM Corporation 1997, 2004.";

    // arm_app_id is used to specify which ARM instrumentation engine is
    // being controlled by the ARM API's
    private int arm_app_id = -1;

    public void ARMEngine() {
    }

    // Routine to get the arm application Id
    public int getArmAppId() {
        return arm_app_id;
    }

    /**
     * Performs arm initialization.
     */
    public void armInit() {
        String appName;

        // All tracing in this class is written only when AppEndConfig.traceLevel is 5 or higher.
        if (AppEndConfig.traceLevel >= 5) {
            trace("armInit: ARM instrumentation flag set to true");
        }
        
        // Initialize the ARM library
        appName = JavaConnectorUtil.getConfigProp("ApplicationName");
        // The default name is used only when the property is missing. An empty value is passed on
        // as it is.
        if (appName == null) {
            // application name is not passed from configuration file, set to
            // default application name
            appName = "IBM WBIA Connector FrameWork";
        }
        // ARM failures must never reach the caller. A missing ArmJni class shows up as
        // NoClassDefFoundError, and every other error is caught too and only traced.
        try {
	        if (AppEndConfig.traceLevel >= 5) {
	                trace("armInit: Application name = " + appName);
	        }
	        // If this returns -1 or throws, arm_app_id stays at -1. Instrumentation then stays
	        // off, and the next armStart tries to initialize again.
	        arm_app_id = ArmJni.armInit(appName, "*");
            if (AppEndConfig.traceLevel >= 5) {
                trace("armInit: ArmJni.armInit completed and arm_app_id returned = " + (new Integer(arm_app_id)).toString());
            }
        } catch(NoClassDefFoundError e) {
            if (AppEndConfig.traceLevel >= 5) {
                trace("armInit: ArmJni.armInit not completed, NoClassDefFoundError: " + e.getMessage());
            }
        } catch(Throwable e) {
            if (AppEndConfig.traceLevel >= 5) {
                trace("armInit: ArmJni.armInit note completed, general throwable error: " + e.getMessage());
            }
        }
    }

    /**
     * arm start of a transaction.
     * @param requestName java.lang.String
     * The requestName for ARM transaction
     * @param bo PrineVel.BusinessObject
     * The bo that has verb to be performed
     * @return transaction handle, or -1 if no transaction was started
     */
    public int armStart(String requestName, BusinessObject bo) {
        // ARM variables
        String transaction_name = null;
        // -1 means "no id" here and "no handle" for result. result keeps -1 unless ArmJni.armStart
        // returns a handle.
        int transaction_id = -1;
        int result = -1;
        // This is never assigned, so null is always passed as the application data to armGetId and
        // armStart.
        Object appdata = null;
        if (AppEndConfig.traceLevel >= 5) {
            trace("armStart: Enter ARM instrumentation to start request transaction");
        }
        // if ARM monitor ID is not set, call armInit routine to set it
        if (getArmAppId() == -1) { 
            // Initialization is lazy. While it keeps failing, every call retries it, so each
            // transaction pays for a failed armInit.
            armInit();
        }
        // The id is checked again because armInit may have left it at -1. In that case no ARM call
        // is made and -1 is returned.
        if (getArmAppId() != -1) {
            if (AppEndConfig.traceLevel >= 5) {
                trace("armStart: ARM application id = " + (new Integer(getArmAppId())).toString());
            }
            // settle ARM transaction name
            if (bo != null) {
                // For requestName "Request", verb "Create" and name "Customer", this yields
                // "Request Create Customer". Without a business object, the request name is used
                // alone.
                transaction_name = requestName + " " + bo.getVerb() + " " + bo.getName();
            } else {
                transaction_name = requestName;
            }                
            if (AppEndConfig.traceLevel >= 5) {
                trace("armStart: ARM transaction name = " + transaction_name);
            }
            try {
                // get transaction Id
                transaction_id = ArmJni.armGetId(getArmAppId(), transaction_name,
                        bo != null ? bo.getName() : null, appdata);
                if (AppEndConfig.traceLevel >= 5) {
                    trace("armStart: ArmJni.armGetId completed with transactionId returned = " + (new Integer(transaction_id)).toString());
                }
                // call armStart only if a transaction id was returned
                if(transaction_id != -1) {
                    // This is reached only when armGetId gave an id other than -1. Otherwise
                    // result stays -1.
                    result = ArmJni.armStart(transaction_id, appdata);
                    if (AppEndConfig.traceLevel >= 5) {
                        trace("armStart: ArmJni.armStart completed with transactionHandle returned = " + (new Integer(result)).toString());
                    }
                }
            } catch(NoClassDefFoundError e) {
                if (AppEndConfig.traceLevel >= 5) {
                    trace("armStart:ArmJni.armStart not completed, NoClassDefFoundError: " + e.getMessage());
                    trace("armStart:ARM application id = " + (new Integer(getArmAppId())).toString());
                    trace("armStart:Transaction Name = " + transaction_name);
                    trace("armStart:Transaction Handle = " + (new Integer(result)).toString());
                }
            } catch(Throwable e) {
                if (AppEndConfig.traceLevel >= 5) {
                    trace("armStart:ArmJni.armStart not completed, general throwable error: " + e.getMessage());
                    trace("armStart:ARM application id = " + (new Integer(getArmAppId())).toString());
                    trace("armStart:Transaction Name = " + transaction_name);
                    trace("armStart:Transaction Handle = " + (new Integer(result)).toString());
                }
            }
        }
        // A -1 here can be passed straight to armStop, which ignores it, so a failed start needs
        // no special handling.
        return result;
    }

    /**
     * end a ARM transaction.
     * @param transaction_handle int
     * The transaction handle
     * @param request_status int
     * The status of the request; a status that is no error (see CBEEventEngine.ceiStatus) means the transaction succeeded
     */
    public void armStop(int transaction_handle, int request_status) {
        if (AppEndConfig.traceLevel >= 5) {
            trace("armStop: Enter ARM instrumentation to stop request transaction");
        }
        // only proceed if ARM is initialized and the transaction handle is valid
        if ((getArmAppId() != -1) && (transaction_handle != -1)) {
            if (AppEndConfig.traceLevel >= 5) {
                trace("armStop: ARM application id = " + (new Integer(getArmAppId())).toString());
            }
            // A request_status that is an error is reported as status 2, any other as 0, so only 0
            // and 2 are ever sent to ArmJni.armStop.
            try {
                // if transaction succeedded
                if(CBEEventEngine.ceiStatus(request_status)) {
                    ArmJni.armStop(transaction_handle,0,null);
                } else {
                    // transaction failed
                    ArmJni.armStop(transaction_handle,2,null);
                }
                if (AppEndConfig.traceLevel >= 5) {
                    trace("armStop: ArmJni.armStop completed with transactionHandle = " + (new Integer(transaction_handle)).toString());
                    trace("armStop: Status from request = " + (new Integer(request_status).toString()));
                }
            } catch(NoClassDefFoundError e) {
                if (AppEndConfig.traceLevel >= 5) {
                    trace("armStop:ArmJni.armStop not completed, NoClassDefFoundError: " + e.getMessage());
                    trace("armStop:ARM application id = " + (new Integer(getArmAppId())).toString());
                    trace("armStop:Transaction Handle = " + (new Integer(transaction_handle)).toString());
                }
            } catch(Throwable e) {
                if (AppEndConfig.traceLevel >= 5) {
                    trace("armStop:ArmJni.armStop not completed, general throwable error: " + e.getMessage());
                    trace("armStop:ARM application id = " + (new Integer(getArmAppId())).toString());
                    trace("armStop:Transaction Handle = " + (new Integer(transaction_handle)).toString());
                }
            }
        }
    }

    /**
     * call armEnd() java api to end all tranactions and then turn ARM instrumentation off.
     */
    public void armEnd() {
        // This does nothing when ARM was never initialized or has already been ended.
        if (getArmAppId() != -1) {
            if (AppEndConfig.traceLevel >= 5) {
                trace("armEnd: Enter ARM instrumentation to end all transactions");
            }
            try {
                ArmJni.armEnd(getArmAppId());
                if (AppEndConfig.traceLevel >= 5) {
                    trace("armEnd: After armEnd API to end all transactions");
                    trace("armEnd: After armEnd API-application id = " + (new Integer(getArmAppId())).toString());
                }
            } catch(NoClassDefFoundError e) {
                if (AppEndConfig.traceLevel >= 5) {
                    trace("armEnd: ArmJni.armEnd not completed, NoClassDefFoundError: " + e.getMessage());
                    trace("armEnd: After armEnd API-application id = " + (new Integer(getArmAppId())).toString());
                }
            } catch(Throwable e) {
                if (AppEndConfig.traceLevel >= 5) {
                    trace("armEnd: ArmJni.armEnd not completed, general throwable error: " + e.getMessage());
                    trace("ArmEnd: After armEnd API-application id = " + (new Integer(getArmAppId())).toString());
                }
            }
            // The id is cleared even if armEnd failed. Later armStop calls are then ignored, and
            // the next armStart initializes again.
            arm_app_id = -1;     
        }
    }
    /**
     * Writes a trace message.
     * @param message java.lang.String
     */
    private static void trace(String message) {
        // The message is passed in the location slot, so it is written as ":" followed by the
        // text, with source "   " and a null message.
        trace("   ", message, null);
    }
    /**
     * Writes a trace message.
     * @param source java.lang.String
     * @param location java.lang.String
     * @param message java.lang.String
     */
    private static void trace(String source, String location, String message) {
        // Every entry is tagged with the connector name and "ConnectorAgent".
        CxContext.trace.write(AppEnd.getTheEnd().getConnectorName(),
                              "ConnectorAgent", source, ":" + location, message);
    }
}
