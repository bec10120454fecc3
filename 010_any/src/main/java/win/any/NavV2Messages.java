/*
 * A fixed table of message texts served as a Java ListResourceBundle, read through the keys
 * declared below; the base class builds its key lookup from getContents.
 */
package win.any;

import java.util.ListResourceBundle;

public class NavV2Messages extends ListResourceBundle {
	private static final String COPYRIGHT = "Northwind Confidential OCO Source Materials 5724-F82 (C) Copyright Northwind Ltd. 2003, 2005 The source " +
			"code for this program is not published or otherwise divested of its trade " +
			"secrets, irrespective of what has been deposited with the U.S. " +
			"Copyright Office.";
	
	/**
	 * Matches this class's fully qualified name, which is the form ResourceBundle.getBundle takes
	 * as a base name.
	 */
	public static final String CLASS_NAME = "win.any.NavV2Messages";
	public static final String description = "description";
	public static final String HCVWA0100W = "HCVWA0100W";
	public static final String HCVWA0101W = "HCVWA0101W";
	public static final String HCVWA0102W = "HCVWA0102W";
	
	/**
	 * Hands back the shared static array itself rather than a copy.
	 */
	public Object[][] getContents() {
		return contents_;
	}

	/**
	 * Each row is a key then its text; the numbered texts repeat their key as a prefix, and {0}
	 * and {1} are left unfilled here.
	 */
	private static final Object[][] contents_ = {
			{description, "Description: Returns Norton AntiVirus or Symantec AntiVirus scan information.\n" +
					"Command: GetLongPathName.exe\n" +
					"Registry Keys: various"},
			{HCVWA0100W, "HCVWA0100W Registry key {0} was not found in the Windows registry."},
			{HCVWA0101W, "HCVWA0101W Registry value {0} does not exist for the key {1} in the Windows registry."},
			{HCVWA0102W, "HCVWA0102W Neither Norton AntiVirus nor Symantec AntiVirus software is installed on this system."}
	};
	
}
