package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxSecurityConfig;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.security.WBIcrypto.SecurityConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.naming.AuthenticationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class CwAdminServiceLdapProvider extends CwAdminServiceBaseProvider {

  private String ldapUrl;
  private String adminDN = "";
  private String adminPwd = "";
  private String searchBase = "";
  private String userNameAttr = "uid";
  private String searchFilter = null;
  private String defaultSearchFilter = SecurityConstants.defaultSearchCriteria;
  private long maxNumOfReturns = 0;
  private String ldapSSL = "false";
  private String trustStore = null;

  private String[] returningAttrs = {"cn", "sn", userNameAttr};

  private DirContext ctx;

  /** 
   * Reads the LDAP settings from the security configuration.
   */
  public CwAdminServiceLdapProvider(){

    CxSecurityConfig config = CxContext.config.getSecurityConfig();
    ldapUrl = config.get(SecurityConstants.ldapUrl); 
    adminDN = config.get(SecurityConstants.ldapUserDn); 
    adminPwd = config.get(SecurityConstants.ldapUserPassword);
    searchBase = config.get(SecurityConstants.ldapUserbaseDN);
    userNameAttr = config.get(SecurityConstants.ldapUserNameAttribute);
    returningAttrs = new String[] {"cn", "sn", userNameAttr};
    searchFilter = config.get(SecurityConstants.ldapSearchCriteria);

    String maxEntries = config.get(SecurityConstants.ldapMaxNumEntriesReturn);
    try {
      maxNumOfReturns = Long.valueOf(maxEntries).longValue();
    }catch (NumberFormatException nfe){
      maxNumOfReturns = 0;
    }

    ldapSSL = config.get(SecurityConstants.ldapSSL);

    trustStore = config.get("pathtokeystore");
 }

  public CwAdminServiceLdapProvider(String adminDN, String adminPassword, String ldapUrl,
                                    String sslOn, String trustStore) throws CwSecurityException{
        this.ldapUrl = ldapUrl;
        this.adminDN = adminDN;
        this.adminPwd = adminPassword;
        this.ldapSSL = sslOn;
        this.trustStore = trustStore;

        initLdap();
  }

 
  public void initLdap() throws CwSecurityException {
     String hostname = null;
     String portno = null;
     String protocol = null;
     StringTokenizer tk = new StringTokenizer(this.ldapUrl,":");
     try{
       /*   Usage Model 
        *   ldapUrl = ldap://hostname:portnum (no ssl)
        * ldapUrl = ldap://hostname (use default portnum 636 with ssl)
        * ldapUrl = ldap://hostname:portnum (with ssl)
        */   

       // ldap
       protocol = tk.nextToken();
  
       // hostname
       hostname = tk.nextToken();
       
       // portnum 
       if(tk.hasMoreTokens()){
          portno = tk.nextToken(); 
       }
       else{
	  if("true".equalsIgnoreCase(ldapSSL)){
             portno = "636";
          }
          else{
            portno = "389";
          }
       }
     }
     catch(NoSuchElementException lde){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81141, 6));
     }

     if(!"ldap".equalsIgnoreCase(protocol)){
        //invalid ldapUrl
        throw new CwSecurityException(CxContext.msgs.generateMsg(81141, 6));
     }

     try{
       Integer.valueOf(portno).intValue();
     }
     catch(NumberFormatException nfe){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81141, 6));
     }
    
     this.ldapUrl = protocol + ":" + hostname + ":" + portno;

     if("true".equalsIgnoreCase(ldapSSL)){
       if(trustStore == null || trustStore.equalsIgnoreCase("null")){
	    throw new CwSecurityException(CxContext.msgs.generateMsg(81140, 6));
       }
       System.setProperty("javax.net.ssl.trustStore", trustStore);
     }

    // create an authenticated ldap connection 
    try {

          ctx = CwAdminLdapHelper.authenticateAndCreatCtx(adminDN, adminPwd, ldapUrl, ldapSSL);

    }catch(AuthenticationException ae){

          //LDAP bind failed!
          throw new CwSecurityException(CxContext.msgs.generateMsg(81129, 6, ae.toString()));
    } catch (NamingException ne){

          ne.printStackTrace();
          String msg = "create CwAdminServiceLdapProvider";
          throw new CwSecurityException(CxContext.msgs.generateMsg(81122, 6, msg, 
                                                                   adminDN, ne.toString()));
   } 
 }

  /**
   * this method return true if an authenticated ldap connection is avaialbe. 
   * @return true or false
   */
  public boolean isProviderReady(){
   
    if(ctx == null){
       return false;
    }
    else{
	return true;
    }
  }

  // escapes the special characters of an LDAP search filter value
  private static String escapeFilterValue(String value){
    if(value == null){
      return null;
    }
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < value.length(); i++){
      char c = value.charAt(i);
      switch(c){
        case '\\': sb.append("\\5c"); break;
        case '*': sb.append("\\2a"); break;
        case '(': sb.append("\\28"); break;
        case ')': sb.append("\\29"); break;
        case '\0': sb.append("\\00"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


  // the DN of a search result, whose name is relative to searchBase (the whole DN where that is empty)
  private String fullDN(String pdn){
    return searchBase == null || searchBase.length() == 0 ? pdn : pdn + "," + searchBase;
  }

  /**
     * This method authenticate a user by its user id and password;
     * @param userName user's name
     * @param password user's password
     * @return  true if the user is authenticated; otherwise false.
     */
  public boolean isUserAuthenticated(String userName, String password) throws
    NamingException, CwSecurityException {

    boolean authenticated = false;
    // 1. construct filter:
    String filter = "(&(" + userNameAttr + "=" + escapeFilterValue(userName) + "))";
    //  find user's dn name under searchBase

    // an empty password would make the bind below an unauthenticated one, which many directories take
    if(password == null || password.length() == 0){
       return false;
    }
    List rdnList = CwAdminLdapHelper.findPDN(ctx, searchBase, filter);
    String pdn, dn;

    // user is not found ;
    if(rdnList == null || rdnList.isEmpty()){
        authenticated = false;
    }
    else if (rdnList.size() > 1){
       //non-unique user name is found!;
       throw new CwSecurityException(CxContext.msgs.generateMsg(81127, 6, userNameAttr,
                                                                userName));

    }
    else{
      //user id found;
      DirContext dctx = null;
      pdn = (String) rdnList.get(0);
      dn = fullDN(pdn);

      System.out.println("Authenticating user: "+dn);

	   try{
	     // authenticate user 
           dctx = CwAdminLdapHelper.authenticateAndCreatCtx(dn, password, ldapUrl, ldapSSL);
	   }
	   catch(AuthenticationException ne){
	     //do nothing
	   }

      if(dctx != null){
        authenticated = true;
        dctx.close();
	 }
     else{
        authenticated = false;
      }
	}
    return authenticated;
  }


  /**
   * This method create userId with the users properties and store
   * in the repository.
   * @param userName user's id
   * @param dn distinguished name of the new entry
   * @param cn common name
   * @param sn surname
   * @param passwd user's password
   * @throws CwSecurityException.
   */
  public void  createUser(String userName, String dn, String cn, String sn, String passwd) 
                                                             throws CwSecurityException{
   if(userName == null || userName.trim().length()==0){
       //MUST set the property: {0} for this operation 
       throw new CwSecurityException(CxContext.msgs.generateMsg(81123, 6,  userNameAttr));
    }
   if(dn == null || dn.trim().length()==0){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81123, 6,  "dn"));
    }
   if(cn == null || cn.trim().length()==0){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81123, 6,  "cn"));
    }
   if(sn == null || sn.trim().length()==0){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81123, 6,  "sn"));
    }
   if(passwd == null ||passwd.trim().length()==0){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81123, 6,  "password"));
    }
  
   CwUser existUser = getUser(userName);

   if(existUser != null){
       // userName already exists;
       throw new CwSecurityException(CxContext.msgs.generateMsg(81124, 6, userNameAttr,
                                                                userName));
   }

   Attribute objectClass = new BasicAttribute("objectclass");
   objectClass.add("inetOrgPerson");

   Attributes entry = new BasicAttributes();
   entry.put(objectClass);
   entry.put(userNameAttr, userName);
   entry.put("cn", cn);
   entry.put("sn", sn);
   entry.put("userPassword", passwd);

   try {
       ctx.createSubcontext(dn, entry);
   } catch(NoPermissionException ne) {
       //You do not have priviledge to perform operation: {0}
       throw new CwSecurityException(CxContext.msgs.generateMsg(81125, 6, "creatUser"));
   } catch (NamingException ne){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81122, 6, "createUser",
                                                                  userName, ne.toString()));
   }
  }
            
    
  /**
   * This method return the user's property given its UserName.
   * @param userName user's id 
   * @return CwUser user object with all properties, or null if the user is not found.
   * @throws CwSecurityException.
   */
  public CwUser getUser(String userName) throws CwSecurityException{

    CwUser cwUser = null;
    String cn = null;
    String sn = null;


    SearchControls constraints = new SearchControls();
    constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

    // construct filter
    String filter = "(&(" + userNameAttr + "=" + escapeFilterValue(userName) + "))";
    String pdn, fulldn;

    try {
      NamingEnumeration results =   ctx.search(searchBase, filter, constraints);

      SearchResult result = null;
      if(!results.hasMore()){
         // userid not found;
         System.out.println(filter + " is not found.");
         return null;
      }
      else{
          result = (SearchResult)results.next();
      }

      // non-unique user name;
       if(results.hasMore()){
         // non-unique user name is returned. this should not happen!
         throw new CwSecurityException(CxContext.msgs.generateMsg(81121, 6, userName));
       }

       pdn = result.getName();
       fulldn = fullDN(pdn);

       Attributes attributes = result.getAttributes();
       cn = (String)attributes.get("cn").get();
       sn = (String)attributes.get("sn").get(); 

       cwUser = new CwUser(userName, fulldn, cn, sn); 

    } catch (NamingException ne){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81122, 6, "getUser",
                                     userName, ne.toString()));      
    }     

    return cwUser;
  }

  /**
   * Updating users is not supported by this provider.
   * @param cwUser user to update
   * @throws CwSecurityException always.
   */
  public void updateUser(CwUser cwUser) throws CwSecurityException{
      throw new CwSecurityException(CxContext.msgs.generateMsg(81126, 6, "updateUser"));
  }


  /**
   * This method delete the CwUser properties given its UserName from the repository.
   * @param userName user's id 
   * @throws CwSecurityException.
   */
  public void deleteUser (String userName) throws CwSecurityException{
   
    CwUser user = getUser(userName);
    if(user == null){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81040, 6, userName));
    }
    String dn = user.getDistinguishedName();

    try {
       ctx.destroySubcontext(dn);
    } catch(NoPermissionException ne) {
       //You do not have priviledge to perform operation: {0}
       throw new CwSecurityException(CxContext.msgs.generateMsg(81125, 6, "deleteUser"));
    } catch (NamingException ne){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81122, 6, "deleteUser", 
                                                                  userName, ne.toString()));
    }
  }

  /**
   * This method return all the existing CwUser objects in the repository.
   * @return CwUser[]  
   * @throws CwSecurityException.
   */
  public CwUser[] getAllUsers() throws CwSecurityException{
    CwUser cwUser = null;
    String uid = null;
    String cn = null;
    String sn = null;
  
    if(searchFilter == null || searchFilter.trim().length() == 0){
      searchFilter = defaultSearchFilter;
    }
    
    SearchControls constraints = new SearchControls();
    constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
    
    if(maxNumOfReturns >= 0){
      constraints.setCountLimit(maxNumOfReturns); 
    }
    constraints.setReturningAttributes(returningAttrs);
   
    List userList = new ArrayList();
    String pdn, fulldn;

    try {
      NamingEnumeration results =   ctx.search(searchBase, searchFilter, constraints);

      SearchResult result = null;

      while(results.hasMore()){  
          result = (SearchResult)results.next();

          pdn = result.getName();
          fulldn = fullDN(pdn);

          Attributes attributes = result.getAttributes();
          cn = (String)attributes.get("cn").get();
          sn = (String)attributes.get("sn").get();
          Attribute userNameAt = attributes.get(userNameAttr);
          if(userNameAt == null){
            continue;
          }
          else{
            uid = (String)userNameAt.get();
          }

          cwUser = new CwUser(uid, fulldn, cn, sn); 

          userList.add(cwUser);
     }
   } catch (SizeLimitExceededException sle){
      // more users than ldapMaxNumEntriesReturn: those found up to it are listed
   } catch (NamingException ne){
      throw new CwSecurityException(CxContext.msgs.generateMsg(81122, 6, "getAllUsers","",
                                                               ne.toString()));
   }     

   int size = userList.size();
   
   CwUser[] users = new CwUser[size];
   
   for(int i = 0; i < size; i++){
      users[i] = (CwUser)userList.get(i);
   }

   return users; 
  }  

  public String[] getAllUserNames() throws CwSecurityException{
   CwUser[] users = getAllUsers();
   String[] userNames = new String[users.length];
   for(int i = 0; i < users.length; i++){
       userNames[i] = users[i].getUserName();
   }

   return userNames;
}

  /**
   * This method change the password
   * @param userName user's id 
   * @param newPassword new password
   * @throws CwSecurityException.
   */
  public void changePassword(String userName, String newPassword) throws CwSecurityException{
   CwUser user = getUser(userName);
   if(user == null){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81040, 6, userName));
   }

   String dn = user.getDistinguishedName();   
 
   // create the new password item
   Attribute passwordAttr = new BasicAttribute("userPassword", newPassword);
   ModificationItem[] items = new ModificationItem[1];
   items[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, passwordAttr);
 
   try {
       ctx.modifyAttributes(dn, items);
   } catch(NoPermissionException ne) {
       //You do not have priviledge to perform operation: {0}
       throw new CwSecurityException(CxContext.msgs.generateMsg(81125, 6, "changePassword"));
   } catch (NamingException ne){
       throw new CwSecurityException(CxContext.msgs.generateMsg(81122, 6, "changePassword",
                                                                  userName, ne.toString()));
   }    
  }

     /**
     * This method validate the user with given password
     * @param userName user's id
     * @param password user's password
     * @param isEncrpted true if the given user password is encrypted; 
     *                   false if the given user password is clear text.
     * @return boolean true if validated ; otherwise false.
     * @throws CwSecurityException.
     */
    public boolean checkPassword (String userName, String password, boolean isEncrpted) 
                                                                  throws CwSecurityException{
	if(isEncrpted)
	{ // the password is encrypted and can not be used for login;
	  throw new CwSecurityException(CxContext.msgs.generateMsg(81128, 6));
        }
      
      boolean correct = false;

      try{   
          correct = isUserAuthenticated(userName, password);
      }
      catch(NamingException ne){
           throw new CwSecurityException(CxContext.msgs.generateMsg(81122, 6, "checkPassword",
                                                               userName, ne.toString()));
      }

      return correct;
    }



  // test code
  public static void main(String[] args) {

    int[] test = {3, 7, 8};

    for(int i = 0; i < test.length; i++){
	try {
          test(test[i]);
        }catch (Exception ie){
	  ie.printStackTrace();
      }
    }
  }

  private static void test(int testcase) throws CwSecurityException, NamingException {

    // Set the admin dn, admin password, ldap ssl
    CwAdminServiceLdapProvider provider = new CwAdminServiceLdapProvider(
	"cn=admin, ou=Dept, o=Example, c=us", "secret", "ldap://127.0.0.1", "true",
	 "C:\\Program Files\\Example\\Java141\\jre\\lib\\security\\cacerts_ldap");
   
  switch(testcase){
	case 1:
       provider.createUser("osmith", "cn=O Smith,cn=admin, ou=Dept, o=Example, c=us", 
							"K Smith", "Smith", "secret");
	break;

   case 2:
	CwUser user = provider.getUser("ksmith");
        System.out.println(user);
       break;

    case 3:
      if (provider.checkPassword("tuser", "secret", false)) {
           System.out.println("This user is authenticated.");
       } else {
           System.out.println("This user is NOT authenticated.");
       }
     break;

     case 5:
         provider.changePassword("jsmith", "secret2");
         if (provider.checkPassword("jsmith", "secret2", false)) {
          System.out.println("This user is authenticated.");
         } else {
          System.out.println("This user is NOT authenticated.");
         }
     break;

     case 6:
	provider.deleteUser("msmith");
     break;

     case 7:
       System.err.println("<----------------- Testing getAllUsers() ----------------->");

       CwUser[] users = provider.getAllUsers();
         
       for(int i = 0; i < users.length; i++){
            System.out.println(users[i]);
       }
       break;

     case 8:
       System.err.println("<----------------- Testing getAllUserNames() ----------------->");

       String[] usernames = provider.getAllUserNames();
         
       for(int i = 0; i < usernames.length; i++){
            System.out.println(usernames[i]);
       }

     break;

     default: break;
    }
  } 
 
}
