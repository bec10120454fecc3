/*
 * Supplies default-locale message text as a ListResourceBundle: public string constants name the
 * keys, and getContents hands back a static key-to-text table that ResourceBundle lookups read.
 * Entries holding {0} or {1} are MessageFormat patterns that callers fill with registry key and
 * value names.
 */
package win.any;

import java.util.ListResourceBundle;

//------------------------------------------------------------------------------
// Messages resource bundle
//------------------------------------------------------------------------------
public class MavV1Messages extends ListResourceBundle
{
   private static final String COPYRIGHT =
      "IBM Confidential " +
      "OCO Source Materials " +
      "5724-F82 " +
      "(C) Copyright IBM Corp. " +
      "2005, 2006 " +
      "The source code for this program is not published or otherwise divested " +
      "of its trade secrets, irrespective of what has been deposited with the " +
      "U.S. Copyright Office.";

   /**
    * Equals this class's fully qualified name, so it can serve as the base name for
    * ResourceBundle.getBundle.
    */
   public static final String CLASS_NAME = "win.any.MavV1Messages";

   public static final String description = "description";

   /**
    * Each key constant's value matches its own name, and contents_ uses the constant, so key and
    * entry stay in step.
    */
   public static final String HCVWA0270W = "HCVWA0270W";
   public static final String HCVWA0271W = "HCVWA0271W";
   public static final String HCVWA0272W = "HCVWA0272W";
   public static final String HCVWA0273W = "HCVWA0273W";

   /**
    * ListResourceBundle reads this array to build its key lookup.
    */
   public Object[][] getContents()
   {
      return contents_;
   }

   /**
    * Each row is a key and its text.
    */
   private static final Object[][] contents_  = {

      {description,
         "Description: Returns McAfee VirusScan information."},

      {HCVWA0270W,
         "HCVWA0270W Registry key {0} was not found in the Windows registry."},

      {HCVWA0271W,
         "HCVWA0271W Registry value {0} does not exist for the key {1} in the Windows registry."},

      {HCVWA0272W,
         "HCVWA0272W McAfee VirusScan software is not installed on this system."},

      {HCVWA0273W,
         "HCVWA0273W McAfee VirusScan has not completed a scan."}
   };
}
