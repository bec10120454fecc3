package win.any;

import java.util.ListResourceBundle;

/**
	* Message catalog for the CIMV2_QUERYV1 collector.
	**/


public class CIMV2_QUERYV1Messages extends ListResourceBundle {

	public CIMV2_QUERYV1Messages() {
	}

	private static final String COPYRIGHT =
	"IBM Confidential OCO Source Materials 5724-F82 (C) Copyright IBM Corp. 2005 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	/**
	* Full name of Resource Bundle Interface concrete implementation class.
	**/

	public static final String CLASS_NAME = "win.any.CIMV2_QUERYV1Messages";

	/** Message Catalog Code: description
	 * <Blockquote>description=Description: Returns CIMV2_QUERYV1 collector information.</Blockquote>
	 */
	public final static String description = "description";

  // STANDARD ERROR MESSAGES
	/**
	 * Message Catalog Code: HCVHC0001E
	 * <Blockquote>HCVHC0001E=HCVHC0001E An error occurred opening the file {0}.</Blockquote>
	 */
	public final static String HCVHC0001E = "HCVHC0001E";

	/**
	 * Message Catalog Code: HCVHC0007E
	 * <Blockquote>HCVHC0007E=HCVHC0007E An error occurred while reading the output from the {0} command.</Blockquote>
	 */
	public final static String HCVHC0007E = "HCVHC0007E";

	/**
	 * Message Catalog Code: HCVHC0008E
	 * <Blockquote>HCVHC0008E=HCVHC0008E Required parameter {0} is missing.</Blockquote>
	 */
	public final static String HCVHC0008E = "HCVHC0008E";

	/**
	 * Message Catalog Code: HCVHC0009E
	 * <Blockquote>HCVHC0009E=HCVHC0009E Incorrect values for parameter {0} were specified.</Blockquote>
	 */
	public final static String HCVHC0009E = "HCVHC0009E";

	/**
	 * Returns all the messages contained in this bundle.
	 *
	 * @return Object[][] containing all the messages contained in this bundle
	 **/

	public Object[][] getContents() {
		return contents_;
	}

	private static final Object[][] contents_ = {
		{"description",
			"Description: Returns CIMV2_QUERYV1 collector information."},

		// Standard error messages
		{"HCVHC0001E", HCVHC0001E + " An error occurred opening the file {0}."},
		{"HCVHC0007E", HCVHC0007E + " An error occurred while reading the output from the {0} command."},
		{"HCVHC0008E", HCVHC0008E + " Required parameter {0} is missing."},
		{"HCVHC0009E", HCVHC0009E + " Incorrect values for parameter {0} were specified."}

	};
}
