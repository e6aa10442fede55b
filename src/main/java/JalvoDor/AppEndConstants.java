package JalvoDor;

import PrineVel.CxConstant;

import java.io.File;

/** Names that the agent's files are found by. */
public class AppEndConstants {

   public static final String FILE_SEPERATOR = File.separator;

   /** The agent's own messages, under the home folder. */
   public static final String DEFAULT_MSG_FILE_NAME = CxConstant.GENERIC_CW_MESSAGE_FILE;
}
