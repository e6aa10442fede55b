package Server;

/**
* Version information for the Interchange Server.
*
*/
public interface InterchangeServerVersion
{
   public static final String copyright = "(C) Copyright IBM Corporation 1997, 2003.";

   /**
    * Printed by the -v option and logged at startup.
    */
   public static final String VERSION_NUMBER = "4.3.0.0";
   
}
