/*
 * Maps numeric security codes to names. A component type number indexes componenetList, and that
 * same number plus an operation number index operationList, whose rows follow the same component
 * order. Slot 0 of the component list and of each operation row holds an empty entry, so real
 * codes start at 1 and 0 is what the index lookups return when nothing matches. The name lookups
 * build the access log messages in CwAuthServiceProvider.checkAccess. The index lookups go the
 * other way, from names back to numbers.
 */
package Server.SecurityServices;

import java.util.Hashtable;

public class CwConstants {

   public static final String copyrights =
                                          "Licensed Material - Property of Example Corp. " +
                                          "Example(R) Servers(R) Version 4.1. " +
                                          "(C) Copyright Example Corp. - All Rights Reserved. " +
                                          "Use, duplication or" +
                                          "disclosure restricted by contract with Example Corp."; 


   public Hashtable components = new Hashtable();
   public Hashtable operation = new Hashtable();
 
   public static String[] componenetList = {"",
                                 "Server",
				 "CollaborationTemplate",
				 "Collaboration",
				 "Connector",
				 "BusObj",
				 "Maps",
				 "Relationship"
			      		};
  // operation names per component type, indexed by operation number
  public static String[][] operationList = { {}, 

                               {"",
		    		 	"Server_Start",
		    		 	"Server_Shutdown",
		    		 	"Server_Admin",
		    		 	"Server_Monitor",
		    		 	"Server_Repos_Copy",
		    		 	"Server_Benchmark",
		    		 	"Server_Scheduler",
		    		 	"Server_DBConnectionCache",
		    		 	"Server_Deploy",
		    		 	"Server_Deploy_Config",
		    		 	"Server_Export",
		    		 	"Server_Export_Config",
		    		 	"Server_Delete",
		    		 	"Server_Query",
                                        "Server_Compile",
		    		 	"Server_Update",
                                        "Server_View_Failed_Events"
		    		},

			   {"",
	    		 	"CollaborationTemplate_Create",
	    		 	"CollaborationTemplate_Update",
	    		 	"CollaborationTemplate_Delete",
                                "CollaborationTemplate_Compile"
	    		},

			  {"",
	   		 	"Collaboration_Create",
	   		 	"Collaboration_Update",
	   		 	"Collaboration_Delete",
	   		 	"Collaboration_Start",
	   		 	"Collaboration_Stop",
				"Collaboration_Pause",
				"Collaboration_Resume",
				"Collaboration_Execute",
			 	"Collaboration_Resolve_Transtatus",
                             	"Collaboration_Cancel_LLBP_Flow", 
                                "Collaboration_Drop_Failed_Events",
                                "Collaboration_Submit_Failed_Events"
	   		 },

			 {"",
				"Connector_Create",
		    		"Connector_Update",
		    		"Connector_Delete",
		    		"Connector_Start",
		    		"Connector_Stop",
				"Connector_Pause",
				"Connector_Shutdown",
				"",
				"",
				"",
                                "Connector_Drop_Failed_Events",
				"Connector_Submit_Failed_Events"
		    	},

     			{"",
		    		"Busobj_Create",
		    		"Busobj_Update",
		    		"Busobj_Delete" 
		    		

			  },

			 {"",
		    		"Maps_Create",
		    		"Maps_Update",
				"Maps_Compile",
		    		"Maps_Delete",
		    		"Maps_Start",
		    		"Maps_Stop"
		    		},

			 {"",
		    		"Relationship_Create",
		    		"Relationship_Update",
		    		"Relationship_Delete",
		    		"Relationship_Start",
		    		"Relationship_Stop"
		    		}
			};


    /**
     * There is no range check, so a type below 0 or above 7 throws ArrayIndexOutOfBoundsException.
     */
    public static String  getComponentName(int componentType) {
		return componenetList[componentType];
    }


    /**
     * The match is exact and case-sensitive, so "busobj" gives 0, the same as the empty name at
     * slot 0; a null name also gives 0.
     */
    public static int getComponentIndex(String name) {
	for(int i = 0; i < componenetList.length; i++) {
            if(componenetList[i].equals(name))
		return i;
	}

	return 0;
     }


    // returns the operation entry without its component type and "_"
    public static String getOperationName(int componentType, int opno) {
	// Entries have the form "Component_Operation". An empty entry, such as Connector slots 8 to
	// 10, has no '_', so indexOf gives -1 and the empty string comes back whole.
	String operationStr = operationList[componentType][opno];
	// Only the text up to the first '_' is dropped: operationList[3][9],
	// "Collaboration_Resolve_Transtatus", gives "Resolve_Transtatus", and operationList[6][3]
	// gives "Compile".
	return operationStr.substring(operationStr.indexOf('_') + 1);
   }

  public static int getOperationIndex(String type, String name) {
	String curOp = type + "_" + name;
	for(int i = 0; i < operationList.length; i++) {
	    for(int k = 0; k < operationList[i].length; k++){
	        // Case is ignored, so type "BusObj" with name "create" matches "Busobj_Create" and
	        // returns 1. Only the position within the row is returned, not the row.
	        if(curOp.toUpperCase().equals(operationList[i][k].toUpperCase())) {
	  	    return k;
		}
	   }
       }

	return 0;
    }
}
