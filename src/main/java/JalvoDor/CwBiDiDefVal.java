package JalvoDor;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.impl.xpath.regex.Match;
import org.apache.xerces.impl.xpath.regex.ParseException;
import org.apache.xerces.impl.xpath.regex.RegularExpression;

/**
 * Picks the transformation for a value by matching it against known path and URL shapes.
 */
public class CwBiDiDefVal
{
	public static final String copyright = "(C) Copyright Example Vendor 2004.";

	// general rule : Next (generalExpression , separator, level) has to be periodically repeated
	//								listRegExp = Vector {...,	"generalExpression",	"separator",	level,	...}
			private Vector	listRegExp = new Vector();

	public CwBiDiDefVal()
	{
		// Entries are tried in order and the first match wins. The generic dotted-name entry must
		// stay last.
		listRegExp.add(new String("((http://)|(ftp://))[^/]+(/[^/]+)*")); listRegExp.add(new String("/"));  listRegExp.add(new Integer(3));
			// URLs starting with http:// or ftp://
	  	    
		listRegExp.add(new String("[A-Za-z]:(\\\\[^\\\\]+)+"));    		listRegExp.add(new String("\\")); listRegExp.add(new Integer(2));
		    //C:\Windows\xx\yy.txt
		    			    
		listRegExp.add(new String("(/[^/]+)+"));    					listRegExp.add(new String("/"));   listRegExp.add(new Integer(1));
		    //    /Storage/xx/yy.txt
		    				    
		listRegExp.add(new String("[^/]+(/[^/]+)+"));    					listRegExp.add(new String("/"));  listRegExp.add(new Integer(1));
		    //relative/path.xyz
		    
		listRegExp.add(new String("file://[A-Za-z]:(\\\\[^\\\\]+)+"));  listRegExp.add(new String("/\\")); listRegExp.add(new Integer(3));
		    // file://C:\temp\profile.xyz
		
		listRegExp.add(new String("file://(/[^/]+)+"));	   			listRegExp.add(new String("/")); listRegExp.add(new Integer(2));
		    //file:///opt/product/image.GIF
		    //file://share/unit/scdb.db
		    
		listRegExp.add(new String("\\\\\\\\[^\\\\]+(\\\\[^\\\\]+)+"));       listRegExp.add(new String("\\"));    listRegExp.add(new Integer(2));
		    // \\server\store\xxx\yyy.zzz

		listRegExp.add(new String("[^\\.]+(\\.[^\\.]+)+"));				listRegExp.add(new String(".")); listRegExp.add(new Integer(1));
	}

	// Transforms the parts of a recognized path or URL from the given level on with pathPartFlags;
	// other values are transformed as a whole with wholeValueFlags
	public String BiDiDefValTransformation(String s, String wholeValueFlags, String pathPartFlags)
	{
		for(int i=0; i< listRegExp.size();)
		{
			try{
				// A pattern that fails to compile ends the search and the input is returned
				// untransformed.
				RegularExpression r=new RegularExpression((String)listRegExp.get(i), "sX");
				Match m=new Match();

				if (r.matches(s,m)){
					String separator=(String)listRegExp.get(++i);
					int levelFrom=((Integer)listRegExp.get(++i)).intValue();
					int levelCount=0;

					StringBuffer o = new StringBuffer(s.length());
					// Delimiters come back as single-character tokens and are copied unchanged.
					// The separator string may list several characters, as "/\" does.
					StringTokenizer st = new StringTokenizer(s,separator, true);

					while(st.hasMoreTokens()){

						String z=st.nextToken();
						boolean isSeparator=false;

						for(int j = 0; j < separator.length(); j++){
							if(z.charAt(0)==separator.charAt(j)){ isSeparator=true; break;}
						}
						// Only non-separator tokens count as levels. "C:\a\b.txt" at level 2
						// copies "C:" and transforms "a" and "b.txt" with pathPartFlags.
						if(!isSeparator){ levelCount++;  }

						if(isSeparator || levelCount < levelFrom){
							o.append(z);
						}else{
						// A null source flag string means default BidiFlagSet settings.
						o.append(CwBiDiEngine.BiDiStringTransformation(z,null,pathPartFlags));
						}
					}
					return o.toString();
				}
				i += 3;
			}catch(ParseException p){ return s;}
		}

		// No pattern matched, so the whole value is transformed with wholeValueFlags.
		return CwBiDiEngine.BiDiStringTransformation(s,null,wholeValueFlags);
	}



}
