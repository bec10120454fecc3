package win.multi;

import java.util.ListResourceBundle;

/** This class contains the messages used in the JAR file resource bundle.
  * The messages contained in this class are adjunct to those provided
  * in the common messages resource bundle.  The composition of the two
  * bundles allows language translated messages to be used in the final JAR
  * file.
  */
public class PortInfoV1Messages extends ListResourceBundle
{
	private static final String COPYRIGHT = "Example Corp Confidential " +
			"OCO Source Materials 5724-F82 (C) Copyright Example Corp. 2005. " +
			"The source code for this program is not published or otherwise " +
			"divested of its trade secrets, irrespective of what has been " +
			"deposited with the U.S. Copyright Office."; //$NON-NLS-1$
	
	/**
	 * The General messages class name
	 */
	public static final String CLASS_NAME = "win.multi.PortInfoV1Messages"; //$NON-NLS-1$

	//
	// Message keys go here...
	//

	public static final String description = "description";              //$NON-NLS-1$

	/** The description for the collector.  This should be a succinct
	  * description of what the collector does and should conform to the
	  * following format.  For Example:
	  *<pre>
	  * 	Description: This collector is designed to collect processor
	  * 	information from a Windows system.  The collector will gather
	  * 	the following information for each processor:
	  *			PROCESSOR_ID	- The processor ID 0, 1, 2, etc.
	  *			ARCHITECTURE 	- The architecture 32 or 64 bits
	  * 	Command: PROC_INFO.exe
	  * </pre>
	  */

	/* English message data goes here */

	private static final  Object[][] contents_ = {

		{ description,
		    "Description: This collector " +
		    "returns information for each port on the system." + "\n" + 
		    "Command: PortInfo.exe." 
		}

	};

	/**
	 * Method that returns the list of this object's resources to use.
	 *
	 * @return Object[][] - String message key and its parameterized message
	 */
	public Object[][] getContents()
	{
		return contents_;
	}
}
