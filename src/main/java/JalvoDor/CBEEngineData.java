package JalvoDor;

/**
 * Holds the application-supplied data used by the CBE engine.
 */
public class CBEEngineData {
    private static final String copyright = "" 
        + "(C) Copyright Example Corporation 2004.";
	
    /** Name of the application */ 
    private String applicationName;
	
    /** Component id */
    private String componentId;
	
    /** Component Name (Derives from the componentId and 
        component version values) */ 
    private String componentName;
	
    /** Component Version */  
    private String componentVersion;
	
    /** Execution Environment */
    private String executionEnvironment;
	
    /** Location */
    private String location;
	
    /** SubComponent name */
    private String subComponentName;
	
    /** Has no effect; this is a method, not a constructor */
    public void CBEEnginData() {
	
    }
    
    /** Constructor using field values */
    public CBEEngineData(String appName, String compId,  String compVersion, 
			 String execEnv, String loc, String subCompName) {
	// The id and version must be assigned before the component name is derived below, because the
	// derivation reads both fields.
	this.applicationName = appName; 
	this.componentId = compId;
	this.componentVersion = compVersion;
	this.executionEnvironment = execEnv;
	this.location = loc;
	this.subComponentName = subCompName;
		
	// Derive the component Name
	this.componentName = deriveComponentName();
    }
	
    /** 
     * Get the application name
     * @return java.lang.String
     */
    public String getApplicationName() {
	return this.applicationName;
    }
    
    /** 
     * Get the componentId 
     * @return java.lang.String
     */
    public String getComponentId() {
	return this.componentId;
    }
    
    /** 
     * Get the componentName if there is one; if not, derive it from
     * the componentId and the version
     *
     * @return java.lang.String
     */
    public String getComponentName() {
	// The name is derived only when it is null or empty, so a name already set is not refreshed
	// after the id or version changes. Setting the name to null or "" makes the next call
	// re-derive it from the current values.
	if (isEmpty(this.componentName)) {
	    this.componentName = deriveComponentName();
	}
	return this.componentName;
    }
    
    /** 
     * Get the component version 
     * @return java.lang.String
     */
    public String getComponentVersion() {
	return this.componentVersion;
    }
    
    /** 
     * Get the execution environment 
     * @return java.lang.String
     */
    public String getExecutionEnvironment() {
	return this.executionEnvironment;
    }

    /** 
     * Get the location
     * @return java.lang.String
     */
    public String getLocation() {
	return this.location;
    }
	
    /** 
     * Get the subComponentName 
     * @return java.lang.String
     */
    public String getSubComponentName() {
	return this.subComponentName;
    }
    
    /** 
     * Set the application name 
     */
    public void setApplicationName(String value) {
	this.applicationName = value;
    }
    
    /** 
     * Set the component Id 
     */ 
    public void setComponentId(String value) {
	this.componentId = value;
    }
    
    /** 
     * Set the component name 
     */ 
    public void setComponentName(String value) {
	this.componentName = value;
    }
	
    /** 
     * Set the component version 
     */
    public void setComponentVersion(String value) {
	this.componentVersion = value;
    }
	
    /** 
     * Set the execution environment 
     */
    public void setExecutionEnvironment(String value) {
	this.executionEnvironment = value;
    }
	
    /** 
     * Set the location
     */
    public void setLocation(String value) {
	this.location = value;
    }
	
    /** 
     * Set the subComponentName 
     */
    public void setSubComponentName(String value) {
	this.subComponentName = value;
    }

    /** 
     * Derive the component Name by concatenating the component Id and the 
     * version 
     */
    private String deriveComponentName() {
	StringBuffer sbCompName = new StringBuffer();
	// An empty id falls back to a fixed prefix. For example, id "Adapter" with version "1.0" gives
	// "Adapter#1.0", and a null id with version "2" gives "ConnectorFrameWorkVersion#2". A null
	// version is appended as the text "null".
	sbCompName.append (isEmpty(this.componentId) 
			   ? "ConnectorFrameWorkVersion" 
			   : this.componentId )
	    .append( "#" ).append( this.componentVersion );
	return sbCompName.toString();
    }
	
    /** 
     * Is the passed in value empty? 
     */
    private boolean isEmpty(String thisValue) {
	// Only null and zero length count as empty; a string of spaces does not.
	return (thisValue == null 
		|| thisValue.length() == 0
		|| (thisValue != null && thisValue.length() == 0));
    }

    /** 
     * Provide a printable string of the contents of this data object 
     * 
     * @return java.lang.String 
     */
    public String toString() {
	StringBuffer sb = new StringBuffer();
	// Reading the component name through its getter may store a derived name in this object as a
	// side effect. Null fields print as "null".
	sb.append ( "Instance data for class: " ).append( this.getClass().getName() ).append( "\n" )
	    .append ( "ApplicationName: " ).append( this.getApplicationName() ).append( "\n" )
	    .append ( "ComponentId: " ).append( this.getComponentId() ).append( "\n" )
	    .append ( "ComponentName: " ).append( this.getComponentName() ).append( "\n" )
	    .append ( "ComponentVersion: " ).append( this.getComponentVersion() ).append( "\n" )
	    .append ( "ExecutionEnvironment: " ).append( this.getExecutionEnvironment() ).append( "\n" )
	    .append ( "Location: " ).append( this.getLocation() ).append( "\n" )
	    .append ( "SubComponentName: " ).append( this.getSubComponentName() );
	return sb.toString();
    }
}
