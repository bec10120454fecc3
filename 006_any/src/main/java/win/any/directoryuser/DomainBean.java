/*
 * Holds a domain name together with a separately set list of its users. The constructor turns an
 * Active Directory path into dotted form: the path is lowercased, must start with "dc=" (otherwise
 * the name is null), and is split on ",dc=" with the non-empty pieces joined by dots.
 */
package win.any.directoryuser;

import java.util.ArrayList;

public class DomainBean {
        
        private String domainName;

        
        /**
         * Stays null until setDomainUsers is called; the setter stores the given list reference.
         */
        private ArrayList domainUsers = null;
	
        public ArrayList getDomainUsers() {
			return domainUsers;
		}


		public void setDomainUsers(ArrayList domainUsers) {
			this.domainUsers = domainUsers;
		}


		public DomainBean(String name) {
                
                // The name is kept only in converted form, so getDomainName returns null for paths
                // that do not start with "dc=".
                domainName = convertADStoFQDN(name);
        }
	
        public String getDomainName() {
                return domainName;
        }
        

        /**
         * Converts Active Directory Service path to FQDN,
         * Does not convert other types of directories, only ADS
         *  
         * @param adsPath 
         * 
         * @return "dc=sales,dc=corp,DC=example" to "sales.corp.example"
         */
		private String convertADStoFQDN(String adsPath) {
                
                String cmpDmName = "";
                
                if(adsPath == null)
                        return null;
                
                // Lowercasing lets "DC=" match the "dc=" checks, and the result is always
                // lowercase.
                adsPath = adsPath.toLowerCase();
                
                if(adsPath.startsWith("dc=")) {
                        // The leading comma makes the first component match ",dc=" like the rest.
                        // For example, "dc=sales,dc=corp" becomes ",dc=sales,dc=corp", which
                        // splits into sales and corp and gives "sales.corp".
                        adsPath = "," + adsPath;
                        String[] qualifiers = splitString(adsPath,",dc=");
                        for(int i=0; i<qualifiers.length; i++){
                                cmpDmName += qualifiers[i];
                                if(i < qualifiers.length -1) {
                                        cmpDmName += ".";
                                }
                        }
                        return cmpDmName;
                }
                else {
                	return null;
                }
        }
	
        /**
         * 
         * @param str
         * @param delim
         * @return non-empty parts of str between occurrences of delim; null if str is null
         */
        private String[] splitString(String str, String delim) {
        	if(str == null) return null;
        	if(delim == null || delim.length() == 0) {
        		return new String[] {str};
        	}
        		     
        	 ArrayList naturalStrings = new ArrayList();
        	 String tmp = str;
                    
             // Each pass drops everything up to and including the next delimiter; empty pieces,
             // such as those between adjacent delimiters, are not added.
             do{
                 if(tmp.indexOf(delim)>-1){
                	 if(tmp.indexOf(delim) != 0) {
	                     String s1 = tmp.substring(0, tmp.indexOf(delim));
	                     if(s1.length() > 0) {
	                    	 naturalStrings.add(s1);
	                     }
                	 }
                     tmp = tmp.substring(tmp.indexOf(delim)+delim.length());                     
                 }                 
             } while(tmp.indexOf(delim)>-1);
                                
             // Whatever follows the last delimiter is the final piece; with no delimiter at all,
             // the whole string is returned as one piece.
             if(tmp.length()>0){
            	 naturalStrings.add(tmp);
             }
             
             
             String[] result = new String[naturalStrings.size()];
             for(int i=0; i<result.length; i++) {
            	 result[i] = (String)naturalStrings.get(i);
             }                
            return result;
        }
}
