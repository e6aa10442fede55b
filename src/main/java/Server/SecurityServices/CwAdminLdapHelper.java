/*
 * Static JNDI helpers for an LDAP directory. authenticateAndCreatCtx binds with simple
 * authentication and returns the DirContext that the two search methods take as input. findPDN
 * collects the names of subtree matches, and findEntries prints each match with its attributes.
 * Neither search closes the context it is given.
 */
package Server.SecurityServices;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class CwAdminLdapHelper {

	public static List findPDN(DirContext ctx, String principalBase, String principal) throws NamingException {
		List list = new ArrayList(2);		
		SearchControls sc = new SearchControls();
		
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// "1.1" is the LDAP marker for requesting no attributes, so the search returns names only.
		String[] noAttributes={"1.1"};
		sc.setReturningAttributes(noAttributes);

		
		NamingEnumeration answer = ctx.search(principalBase, principal,sc);
		
		// No match returns null rather than an empty list, so callers must check for null.
		if(!answer.hasMore()) {
			System.out.println(principal + " is not found.");
			return null;
		}

		while(answer.hasMore()){
			SearchResult sr = (SearchResult)answer.next();
			
			// For a relative result the name is relative to principalBase, not a full DN.
			String pdn = sr.getName();
			list.add(pdn);	
			System.out.println(pdn);
		}

		return list;

	}

	public static DirContext authenticateAndCreatCtx(String principalDN, String credential, String providerURL,String useSSL) throws NamingException{

		Hashtable env = new Hashtable();


		env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");

		env.put(Context.PROVIDER_URL, providerURL);

		env.put(Context.SECURITY_AUTHENTICATION, "simple");

		// Only "true" in any letter case turns on SSL; null or any other value leaves the
		// connection plain.
		if ("true".equalsIgnoreCase(useSSL))
			env.put(Context.SECURITY_PROTOCOL, "ssl");

		env.put(Context.SECURITY_PRINCIPAL, principalDN);

		env.put(Context.SECURITY_CREDENTIALS, credential);

	
		// Creating the context performs the bind, so bad credentials throw here.
		return new InitialDirContext(env);

	}
	

	public static void findEntries(DirContext ctx, String principalFilter, String baseDN) {
		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// If more than 100 entries match, iteration fails once past the limit and the generic
		// catch reports it, after the earlier entries were printed.
		sc.setCountLimit(100);
		
		try {
		// A filter such as "uid=x" becomes "(&(uid=x))".
		NamingEnumeration answer = ctx.search( baseDN, "(&("+ principalFilter+"))", sc);
		if(!answer.hasMore()) {
			System.out.println("The person is not found.");
			return;
		}


        
			while(answer.hasMore()){
				SearchResult sr = (SearchResult)answer.next();
		
				String pdn = sr.getName();
				System.out.println(pdn);
	
				for(NamingEnumeration ae = sr.getAttributes().getAll(); ae.hasMore();) {
					Attribute attr = (Attribute)ae.next();
					String id = attr.getID();
					
					
					for(Enumeration vals = attr.getAll(); vals.hasMoreElements();) {
		    				        	    	
		    					// The value is read even for userPassword so the enumeration
		    					// advances.
		    					Object value = vals.nextElement();
		    					// password values are never printed
		    					if(id.equalsIgnoreCase("userPassword")){
		    							
		    					}	else 
		
								System.out.println(id + ": " + value);
					}
		
				}
		
			}
		
		} catch (AuthenticationException ae) {
			ae.printStackTrace();
		
		} catch (Exception e) {
			// Failures are only printed; the method never throws to its caller.
			System.out.println(e.toString());
			e.printStackTrace();
		}    
	}

}
