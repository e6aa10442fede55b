package PrineVel.CorbaServices;

/**
 * The server's link to the CORBA naming service (the COS name server) that its objects are
 * published in. Made once the server has published them.
 */
public class CxCosNameServerService {

   /**
    * Attaches to the name service that the config names, starting the ORB with the program's
    * arguments where none runs yet. Throws a CORBA system exception where the name server does
    * not answer.
    */
   public CxCosNameServerService(String[] args) {
      if (CxCorbaConfig.getOrb() == null) {
         CxCorbaConfig.setOrb(null, args);
      }
      CxCorbaConfig.getNameService();
   }
}
