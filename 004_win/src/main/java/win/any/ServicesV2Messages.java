/*
 * Supplies a list-based resource bundle with one key, "description", mapped to the collector's
 * help text; ResourceBundle lookups reach that text through getContents(). The text repeats
 * ServicesV2's DESCRIPTION without its leading "Description: " label, so the two match only if
 * both are edited together.
 */
package win.any;

import java.util.ListResourceBundle;

public class ServicesV2Messages extends ListResourceBundle
{
    private static final String COPYRIGHT =
    "Acme Widgets Confidential " +
    "OCO Source Materials " +
    "5724-F82 " +
    "(C) Copyright Acme Widgets Inc. 2003, 2004 " +
    "The source code for this program is not published or otherwise " +
    "divested of its trade secrets, irrespective of what has been " +
    "deposited with the U.S. Copyright Office.";


    /**
     * Fully qualified name of this bundle, usable as the base name for ResourceBundle.getBundle;
     * it must change if the class is moved or renamed.
     */
    public final static String CLASS_NAME =
        "win.any.ServicesV2Messages";

    // public String used to find help values
    public final static String description = "description";


     /**
      * Returns the static array itself rather than a copy; ListResourceBundle reads these pairs to
      * build its key lookup.
      */
     public Object[][] getContents()
     {
         return( contents_);
    }

    /**
     * Each inner array is one key/value pair, and this key must equal the description constant for
     * lookups by that constant to find the text.
     */
    private static final Object[][] contents_ = { { "description", "Returns information on Windows services " +
                                                    "including the service name, status, " +
                                                    "startup type, account on which the service is logged on, " +
                                                    "path to the service binary file, invocation parameters, " +
                                                    "and a description of the service. Additionally returns " +
                                                    "information on services binary files such as their " +
                                                    "last modification date, version and size.\n" +
                                                    "Tool: WMI and WindowsAdapterLibV1." }
                                                };


}
