/*
 * Supplies the message texts for the registry-permissions collector as a ListResourceBundle keyed
 * by message ID; RegPermsV1 names its catalog as its own class name plus "Messages", which
 * resolves to this class.
 */
package win.any;

import java.util.ListResourceBundle;

public class RegPermsV1Messages extends java.util.ListResourceBundle
{
	private static final String COPYRIGHT =
			"Example Confidential OCO Source Materials 5724-F82 "
					+ "(C) Copyright Example Corp. 2003, 2004 The source code for this program is not "
					+ "published or otherwise divested of its trade secrets, irrespective of "
					+ "what has been deposited with the U.S. Copyright Office.";

	/**
	 * Equals the catalog name that RegPermsV1 builds from its own class name, so the two must
	 * change together.
	 */
	public static final String CLASS_NAME = "win.any.RegPermsV1Messages";

	public static final String description = "description";

	/**
	 * Each key constant's value equals its message ID, so the IDs passed to logMessage and
	 * errorMessage match the keys in contents_ directly.
	 */
	public static final String HCVWA0150E = "HCVWA0150E";
	
	public static final String HCVWA0151E = "HCVWA0151E";
	
	public static final String HCVWA0152E = "HCVWA0152E";
	
	public static final String HCVWA0153E = "HCVWA0153E";
	
	public static final String HCVWA0154E = "HCVWA0154E";
	
	public static final String HCVWA0155E = "HCVWA0155E";

	public static final String HCVWA0156E = "HCVWA0156E";
	
	public static final String HCVWA0157E = "HCVWA0157E";
	
	public static final String HCVWA0158E = "HCVWA0158E";
	

	/**
	 * ListResourceBundle reads this to build its lookup table, and it returns the shared static
	 * array itself.
	 */
	public Object[][] getContents() {
		return contents_;
	}

      /**
       * Each text repeats its ID as a prefix. A {0} is filled from the arguments passed with the
       * message, such as the rejected key name for HCVWA0151E.
       */
      private static final Object[][] contents_ =
   { 
		  { description, "Description: Collects permissions for the specified registry keys.\nCommand: genregperms\n."},
		  { HCVWA0150E, "HCVWA0150E No registry keys were specified." },
		  { HCVWA0151E,	"HCVWA0151E The registry key specified is not valid. The unrecognized key was: {0}." },
		  { HCVWA0152E,	"HCVWA0152E A key root type was specified that is not valid." },
		  { HCVWA0153E,	"HCVWA0153E RegOpenKeyEx returned a non-zero return code of {0}." },
		  { HCVWA0154E,	"HCVWA0154E The registry could not be read." },
		  { HCVWA0155E,	"HCVWA0155E An operation was attempted on a key marked for deletion." },
		  { HCVWA0156E,	"HCVWA0156E RegGetKeySecurity returned a non-zero return code of {0}." },
		  { HCVWA0157E,	"HCVWA0157E GetSecurityDescriptorDacl returned a non-zero return code of {0}." },
		  { HCVWA0158E,	"HCVWA0158E GetAce returned a non-zero return code of {0}." }
	};
}
