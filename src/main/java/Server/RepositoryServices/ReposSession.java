package Server.RepositoryServices;

import PrineVel.CxContext;
import PrineVel.Exceptions.InterchangeExceptions;

import Server.SecurityServices.CwSessionContext;
import Server.metadata.CxReposDelete;

import IdlStubs.ICxServerError;
import IdlStubs.IReposSessionPOA;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A tool's session on the repository (IReposSession): it belongs to the session context of the
 * user who opened it.
 */
public class ReposSession extends IReposSessionPOA {

   private CwSessionContext sessionContext;

   public ReposSession(CwSessionContext sessionContext) {
      this.sessionContext = sessionContext;
   }

   /** Gives the session to the context of the caller, whose engine session asked for it. */
   public void setSessionContext(CwSessionContext sessionContext) {
      this.sessionContext = sessionContext;
   }

   /**
    * Deletes the components that the list names, in one transaction, and then from the running
    * engine: each element inside the list's root element is one component, with the attributes
    * name and type and, where they apply, version and subtype (see CxReposDelete). With isRecursive
    * the components that use one go with it. ICxServerError with the number of the message that
    * refused the delete or of the failure (2808 where the list is no XML).
    */
   public void IdeleteComponents(String componentList, boolean isForce, boolean isRecursive) throws ICxServerError {
      NodeList entries;
      try {
         entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(componentList)))
               .getDocumentElement().getElementsByTagName("*");
      } catch (Exception e) {
         throw new ICxServerError(CxContext.msgs.generateMsg(2808, 6, e.getMessage()).getFormattedMsg(), 2808);
      }
      try {
         CxReposDelete.delete(entries, isForce, isRecursive);
      } catch (InterchangeExceptions e) {
         throw new ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
      } catch (RuntimeException e) {
         throw new ICxServerError(e.toString(), 0);
      }
   }
}
