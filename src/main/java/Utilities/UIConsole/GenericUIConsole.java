package Utilities.UIConsole;

/**
 * The console the server is started from. The server runs in a plain terminal and writes to
 * standard output, so there is no console window to set up.
 */
public class GenericUIConsole {

   public GenericUIConsole() {
   }
}
