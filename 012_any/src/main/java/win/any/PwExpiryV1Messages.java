package win.any;

import java.util.ListResourceBundle;

/**
 * Translatable strings related to PwExpiry test.
 */
public class PwExpiryV1Messages extends ListResourceBundle
{
  private static final String COPYRIGHT = "Example Corp Confidential Source Materials. All rights reserved.";

  /**
   * The name of this component.
   */
  public static final String CLASS_NAME = "win.any.PwExpiryV1Messages";

  /**
   * Translatable ID for short test description
   */
  public static final  String description = "description";

  /**
   * Get the contents of this ListResourceBundle.
   *
   * @return The contents.
   */
  public Object[][] getContents()
  {
    return PwExpiryV1Messages.contents_;
  }

  /**
   * The Resource Bundle contents.
   */
  private static final Object[][] contents_ =
  {
    // LOCALIZE THIS

    { description,
        "Description: "+
       "Returns the user ID associated with accounts (other " +
       "than the allowed exceptions) that have passwords that are " +
       "set to never expire.\n" +
             "Commands: UserInfo.exe, PwAge.exe, GetPrivileges.exe, " +
             "Groups.exe, GetGroupNameEveryone.exe"
     },
    };
}
