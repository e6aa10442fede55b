package Server.metadata;

/**
 * Numeric message identifiers used by deployment code. Keep each value unchanged and unique, since
 * code refers to the message only by this number.
 */
public interface Messages 
{
	final String copyright = "(C) Copyright Sample Vendor 1997, 2003.";

	// Messages used during deployment

	// Notification to user that deployment has started.
	int STARTING_DEPLOYMENT = 2755;

	// Notification to user that the repository is being examined.
	int EXAMINING_REPOSITORY = 2799;

	// Notification to user that deployment succeeded.
	int DEPLOYMENT_SUCCEEDED = 2757;

	// Notification to user that runtime objects are getting created.
	int START_RUNTIME_UPDATE = 2787;

	// During deployment, if an attempt is made to redeploy
	// something that already exists, we print this message
	// out to the log.
	int DUPLICATE_COMPONENT_IGNORED = 2764;

	// Attempt to overwrite an existing component.
	int ERR_ATTEMPT_TO_OVERWRITE_COMPONENT	= 2107;

	// Failed to insert component into the repository.
	int ERR_INSERT_COMPONENT_FAILED = 2118;

	// Version of the component being deployed is less than the 
	// version present in the repository. 
	int WARN_COMPONENT_DEPLOYMENT_IGNORED = 2817;

	// Deployment failed, rolling back.
	int MSG_DEPLOY_ROLLBACK			= 2786;

	/**
	 * These are declared public static final explicitly. Interface fields are implicitly so, so
	 * they behave the same as the others.
	 */
	public static final int MSG_COMPONENT_TYPE$1_NAME$2_HAS_OLD_STRUCTURE$3			= 2836;
	public static final int MSG_CANNOT_EXPORT_COMPONENT_TYPE$1_NAME$2				= 2837;
	public static final int MSG_CANNOT_EXPORT_COMPONENTS_NEEDING_UPGRADE	= 2503;
	public static final int CANNOT_SET_SUBMAPS_FOR_MAP$1					= 2838;

	int UNABLE_TO_DELETE_FILE$1 =  6;
	int SAVING_DEPLOY$1		 =	2879;
}
