package win.multi;

import java.util.ListResourceBundle;

public class AuditPolicyV1Messages extends ListResourceBundle {
    private static final String COPYRIGHT =
"Acme Confidential OCO Source Materials 5724-F82 (C) Copyright Acme Corp. 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";


    //
    // For each message defined by your collector, list a class constant in the
    // format public static final String <MESSAGE_ID> = <MESSAGE_ID>;
    // example: public static final String HCVWM0001E = "HCVWM0001E";
    // The class name should be the name of your collector concatinated with
    // Messages.
    //

    // Name of the class
	public static final String CLASS_NAME = "win.multi.AuditPolicyV1Messages";

    // Collector description
	public static final String description = "description";

	// Message constants
	public static final String HCVWM0001E = "HCVWM0001E";
	public static final String HCVWM0002E = "HCVWM0002E";
	public static final String HCVWM0003E = "HCVWM0003E";
	public static final String HCVWM0004W = "HCVWM0004W";

    //
    // Using the same constant values you created above, add message definitions
    // here in the format:
    // { <MESSAGE_ID>, "<MESSAGE_ID> Message text" }
    // example: { HCVWM0001E , "HCVWM0001E Private constant was empty." }
    //
	private static final Object[][] contents_ =   {
    	{ description, "Description: Determines the audit policy on a Windows system other than Windows NT. Registry key: HKEY_LOCAL_MACHINE\\SECURITY\\Policy\\PolAdtEv."},
        {HCVWM0001E, "HCVWM0001E The registry key containing the audit policy information does not contain required data."},
        {HCVWM0002E, "HCVWM0002E The registry data contains an unknown value: {0}."},
        {HCVWM0003E, "HCVWM0003E The audit policy is not configured."},
        {HCVWM0004W, "HCVWM0004W Auditing is not enabled because no default value exists in the registry key HKEY_LOCAL_MACHINE\\SECURITY\\Policy\\PolAdtEv."},
   };

	public Object[][] getContents() {
		return contents_;
	}
}
