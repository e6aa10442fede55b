package JalvoDor;

import Server.InterchangeServerMain;

import java.io.File;

/** Names that the agent's files are found by. */
public class AppEndConstants {

   public static final String FILE_SEPERATOR = File.separator;

   /** The messages of the agent's framework, under the home folder: the server's message file, which the agent shares. */
   public static final String DEFAULT_MSG_FILE_NAME = InterchangeServerMain.ICS_MESSAGE_FILE_NAME;
}
