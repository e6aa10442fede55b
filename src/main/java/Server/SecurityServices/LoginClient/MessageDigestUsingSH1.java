package Server.SecurityServices.LoginClient;

import java.security.MessageDigest;

/**
 *  the class MessageDigestUsingSH1.java
 *  creates the one way hash value with the SH1 algorithm
 */

public class MessageDigestUsingSH1 {

  private static String getString(byte[] digest) {
	    StringBuffer retVal = new StringBuffer();

	    for (int i = 0; i < digest.length; i++) {
	      // Use a mask to prevent incorrect interpretation of byte
	      retVal.append(digest[i] & 0xff);

	      // don't add dash to the last part of the string
	      if (i + 1 < digest.length) {
		retVal.append("-");
	      }
	    }

	    return retVal.toString();
  }

  // This method generates the one way hash value using SH1 algorithm
  public static String getOneWayHashUsingSH1(String clearTextValue)
  {
	  try	 {
	        MessageDigest sha1 = MessageDigest.getInstance("SHA");
		byte[] digestSH1 = sha1.digest(clearTextValue.getBytes());
		return getString(digestSH1);
         }
         catch(Exception e)
	{
		e.printStackTrace();
		return null;
	}
  }
}
