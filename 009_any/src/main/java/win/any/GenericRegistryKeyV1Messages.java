/*
 * Supplies the message texts for the registry collector as a ListResourceBundle, mapping the
 * description key and each message code to a template whose numbered placeholders take the
 * arguments the collector passes with that code.
 */
package win.any;

import java.util.ListResourceBundle;

public class GenericRegistryKeyV1Messages extends ListResourceBundle
{
	private static final String COPYRIGHT = "Example Corp Confidential OCO Source Materials 5724-F82 (C) Copyright Example Corp. 2003, 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	public static final String CLASS_NAME = "win.any.GenericRegistryKeyV1Messages";

	public static final String description = "description";
	/**
	 * Each key constant equals its own name, which is the code the collector passes together with
	 * its catalog name.
	 */
	public static final String HCVWA0050E = "HCVWA0050E";
	public static final String HCVWA0051W = "HCVWA0051W";
	public static final String HCVWA0052W = "HCVWA0052W";

    public Object[][] getContents()
    {
        return contents_;
    }

    /**
     * Each text begins with its own code, so the code appears in the formatted message.
     */
    private static final Object[][] contents_ = new Object[][]
    {
        { description, "Description: Collects registry key values.\nRegistry key: [specified as input]" },
        { HCVWA0050E, "HCVWA0050E The parameter value specified, {0}, is not a valid registry key."},
        { HCVWA0051W, "HCVWA0051W The requested registry key, {0}, was not found. The error occurred while running the {1} collector. The method that was running when the exception occurred was: {2}."},
        { HCVWA0052W, "HCVWA0052W The requested registry value, {0}, was not found. The error occurred running the {1} collector. The method that was running when the exception occurred was: {2}."}
    };
}
