/*
 * Holds fixed strings and two booleans for Common Base Event fields, grouped by the field they
 * fill, so code can use a named constant instead of a literal. The interface declares no methods,
 * and every field is implicitly public, static and final, so these values are compile-time
 * constants. Each group below pairs with one event field or setting, and several groups repeat
 * values that other groups also define.
 */
package JalvoDor;

/**
 * Defines Common Base Events constants so that they can be
 * accessed as simple attribute names.
 * This file does not use the CBE Engine directly; it is a mechanism
 * to capture the "magic strings" and access them as attributes.
 */
public interface CBEEngineConstants {

    public static final String copyright = "(C) Copyright Example Vendor 2004.";

    // for root extended data element
    public static final String TYPE_ADAPTER_START = "ADAPTER_START";
    /**
     * Each root type value reads as TYPE_ADAPTER, an underscore and one of the suffixes further
     * down, as in "ADAPTER" and "START" giving "ADAPTER_START".
     */
    public static final String TYPE_ADAPTER_STOP = "ADAPTER_STOP";
    public static final String TYPE_ADAPTER_TIMEOUT = "ADAPTER_TIMEOUT";
    public static final String TYPE_REQUEST = "REQUEST";
    public static final String TYPE_DELIVERY = "DELIVERY";

    // used as CBEE prefix 
    public static final String TYPE_ADAPTER = "ADAPTER";
    /**
     * These suffixes are the last part of the adapter root types above, so the two groups have to
     * be changed together.
     */
    public static final String TYPE_START = "START";
    public static final String TYPE_STOP = "STOP";
    public static final String TYPE_TIMEOUT = "TIMEOUT";
    
    // for CBEEvent
    public static final String VERB_CREATE = "Create";
    /**
     * Verb values are capitalized words, unlike the upper-case type values, and a case-sensitive
     * equals against "CREATE" would not match.
     */
    public static final String VERB_UPDATE = "Update";
    public static final String VERB_RETRIEVE = "Retrieve";
    public static final String VERB_DELETE = "Delete";

    // for ComponentIdentification
    public static final String COMPONENT_TYPE_ID_APPLICATION = "Application";
    public static final String COMPONENT_TYPE_ID_DEVICE_NAME = "DeviceName";
    public static final String COMPONENT_TYPE_ID_PROCESS = "Process";
    public static final String COMPONENT_TYPE_ID_PRODUCT_NAME = "ProductName";
    public static final String COMPONENT_TYPE_ID_SERVICE_NAME = "ServiceName";
    public static final String COMPONENT_TYPE_ID_SYSTEM_NAME = "SystemName";
    /**
     * This holds the same text as LOCATION_TYPE_UNKNOWN, so the two constants compare equal with
     * both equals and ==, because identical string literals are interned.
     */
    public static final String COMPONENT_TYPE_ID_UNKNOWN = "Unknown";
    
    // for LocationType
    public static final String LOCATION_TYPE_DCC = "DCC";
    /**
     * The value "Devicename" differs in case from COMPONENT_TYPE_ID_DEVICE_NAME, so the two do not
     * match under a case-sensitive compare.
     */
    public static final String LOCATION_TYPE_DEVICE_NAME = "Devicename";
    public static final String LOCATION_TYPE_DIAL = "Dial";
    public static final String LOCATION_TYPE_E_164 = "E.164";
    public static final String LOCATION_TYPE_FQ_HOSTNAME = "FQHostname";
    public static final String LOCATION_TYPE_HID = "HID";
    public static final String LOCATION_TYPE_HOSTNAME = "Hostname";
    public static final String LOCATION_TYPE_HWA = "HWA";
    public static final String LOCATION_TYPE_ICD = "ICD";
    public static final String LOCATION_TYPE_IPV4 = "IPV4";
    public static final String LOCATION_TYPE_IPV6 = "IPV6";
    public static final String LOCATION_TYPE_IPX = "IPX";
    public static final String LOCATION_TYPE_ISDN = "ISDN";
    public static final String LOCATION_TYPE_NWA = "NWA";
    public static final String LOCATION_TYPE_OID_OSI = "OID-OSI";
    public static final String LOCATION_TYPE_SNA = "SNA";
    public static final String LOCATION_TYPE_UNKNOWN = "Unknown";
    public static final String LOCATION_TYPE_X25 = "X25";
    
    // for reasoningScope
    public static final String REASONING_SCOPE_EXTERNAL = "EXTERNAL";
    public static final String REASONING_SCOPE_INTERNAL = "INTERNAL";
    
    // for dispostion (true or false)
    public static final boolean DISPOSITION_UNSUCCESSFUL = false;
    /**
     * Each boolean disposition has a matching text form two lines below, for fields that take a
     * string rather than a flag.
     */
    public static final boolean DISPOSITION_SUCCESSFUL = true;
    public static final String DISPOSITION_UNSUCCESSFUL_STRING = "UNSUCCESSFUL";
    public static final String DISPOSITION_SUCCESSFUL_STRING = "SUCCESSFUL";

    // returns for connStatus
    public static final String CONNECT_INUSE = "INUSE";
    public static final String CONNECT_FREED = "FREED";
    public static final String CONNECT_CLOSED = "CLOSED";
    public static final String CONNECT_AVAILABLE = "AVAILABLE";

    // CS adapterAction
    public static final String START_INITIATED = "START_INITIATED";
    public static final String RESTART_INITIATED = "RESTART_INITIATED";
    public static final String START_COMPLETED = "START_COMPLETED";
    public static final String STOP_INITIATED = " STOP_INITIATED";
    public static final String ABORT_INITIATED = " ABORT_INITIATED";
    public static final String PAUSE_INITIATED = " PAUSE_INITIATED";
    public static final String STOP_COMPLETED = " STOP_COMPLETED";

    // these are helper variables
    public static final String ADAPTER_AGENT_COMPONENT_ID = "ConnectorFrameWorkVersion";
    /**
     * The value equals TYPE_ADAPTER, so a component type and an event type prefix built from the
     * two constants read the same.
     */
    public static final String ADAPTER_AGENT_COMPONENT_TYPE = "ADAPTER";
    public static final String VALUE_DELIM = "#";
    public static final String VALUE_UNDETERMINED = "UNDETERMINED";
 
    /**
     * Each value names a class and a method as text, one for each of the five root types declared
     * at the top.
     */
    public static final String EVENT_METHOD_ADAPTER_START = "CBEEventEngine.cbeAdapterStartEvent";
    public static final String EVENT_METHOD_ADAPTER_STOP = "CBEEventEngine.cbeAdapterStopEvent";
    public static final String EVENT_METHOD_ADAPTER_TIMEOUT = "CBEEventEngine.cbeAdapterTimeoutEvent";
    public static final String EVENT_METHOD_REQUEST = "CBEEventEngine.cbeRequestEvent";
    public static final String EVENT_METHOD_DELIVERY = "CBEEventEngine.cbeDeliveryEvent";
    
}
