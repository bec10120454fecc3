package win.any;

import java.util.ListResourceBundle;

/**
 * Resource bundle for messages associated with the XserverAclV1 collector
 * 
 */
public class XserverAclV1Messages extends ListResourceBundle {

    
    private static final String COPYRIGHT = "IBM Confidential OCO Source Materials "
        + "5724-F82 (C) Copyright IBM Corp. 2004 The source code for this program "
        + "is not published or otherwise divested of its trade secrets, irrespective "
        + "of what has been deposited with the U.S. Copyright Office.";

    public static final String CLASS_NAME = "win.any.XserverAclV1Messages";

    // keys associated with this Collector
    public static final String description = "description";
    public static final String HCVWA0260W = "HCVWA0260W";

	public Object[][] getContents()
	{
		return contents_;
	}

    private static final Object[][] contents_ =
    {

/**
 *@jac.description 
 */
{description,
"Description: Determines if the X-server is running and whether or not access control is enabled.\nCommand: NetstatData.exe\nDefault parameter: DISPLAY_VALUE = 0\n"}
,

/**
 *@jac.msgid HCVWA0260W
 *@msgtext HCVWA0260W The access control status information could not be determined for DISPLAY_VALUE: {0}.
 */
{HCVWA0260W,
"HCVWA0260W The access control status information could not be determined for DISPLAY_VALUE: {0}."}
,

};

}
