package win.any;

/**
 * Texts shared by the message catalogs of the collectors.
 */
public class Globalization
{
	public static final String COPYRIGHT =
		"OCO Source Materials " +
		"The source code for this program is not published or otherwise divested " +
		"of its trade secrets, irrespective of what has been deposited with the " +
		"U.S. Copyright Office.";
}
