package win.any;

import java.util.ListResourceBundle;

public class SavV1Messages extends ListResourceBundle {
  
  
  /**  
  Returns the contents of this resource bundle.  
  */
  public Object[][] getContents() {
    return contents_;
  } 

  private static final String COPYRIGHT =
  "Northwind Confidential OCO Source Materials 5724-F82 (C) Copyright Northwind Systems 2005, 2006 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

  /**
	Package and name of this class. 
  **/
  public static final String CLASS_NAME = "win.any.SavV1Messages";
  
  
  /**  
  Key to the description.  
  **/
  public static final String description = "description";

  // Message IDs
  public static final String HCVWA0320W = "HCVWA0320W";
  public static final String HCVWA0321W = "HCVWA0321W";
  public static final String HCVWA0322W = "HCVWA0322W";
  public static final String HCVWA0323W = "HCVWA0323W";
  public static final String HCVWA0324W = "HCVWA0324W";

  
  /**
  Contents of the resource bundle.  
  The contents will be an array of arrays.  Each embedded array will be 
  a 2 element array with the name of the substitution text in element 0 and 
  its value in element 1.  The format is:  
  <pre> 
  private final static Object[][] contents_ = {
                                                                       
      {name1,  value1},
                                                                       
      {name2,  value2},
	                                                                   
      ...                        
                                                                       
      {name-n, value-n},
                                                                       
      {"nameN+1", value-N+1}
                                                                       
      ...
                                                                       
  };  
  </pre>
  */
  private final static Object contents_[][] = {
   
       {description, "Description: Returns Sophos Anti-Virus information."}, 
       {HCVWA0320W, 
           "HCVWA0320W Registry key {0} was not found in the Windows registry."}, 
       {HCVWA0321W, 
           "HCVWA0321W Registry value {0} does not exist for the key {1} in the Windows registry."}, 
       {HCVWA0322W, 
           "HCVWA0322W Sophos Anti-Virus software is not installed on this system."},
       {HCVWA0323W,
           "HCVWA0323W Unable to obtain {0} information from file {1}."},
       
       {HCVWA0324W,
           "HCVWA0324W The value for {0} is set to null because data in file {1} indicates that automatic updates are not enabled."}         

  
  };    

}
