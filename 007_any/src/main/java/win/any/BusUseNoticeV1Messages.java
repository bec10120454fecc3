package win.any;

import java.util.ListResourceBundle;

/**
 * List of the messages used in {@link BusUseNoticeV1} class.
 * 
 */
public class BusUseNoticeV1Messages extends ListResourceBundle {
    private static final String COPYRIGHT = "Example Confidential OCO Source Materials 5724-F82 (C) Copyright Example Corp. "
            + "2003, 2004 " + "The source code for this program is not published or otherwise divested "
            + "of its trade secrets, irrespective of what has been deposited "
            + "with the U.S. Copyright Office.";

    /** A fully qualified name of this class. This constant is used to locate resource bundle. */
    public static final String CLASS_NAME = "win.any.BusUseNoticeV1Messages";

    public static final String description = "description";

    public Object[][] getContents() {
        return contents_;
    }

    private static final Object[][] contents_ = { 
        { description, "Description: Collects the values for LegalNoticeCaption, LegalNoticeText," + 
                " and DisableCAD from the registry from HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows" + 
                        "\\CurrentVersion\\Policies\\system or HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft" +
                        "\\Windows NT\\CurrentVersion\\Winlogon." }, 
        };

}
