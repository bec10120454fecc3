/*
 * Holds the English text for a screen saver check on local user accounts and for the errors it may
 * report, as a ListResourceBundle keyed by string constants. Callers pass one of the public key
 * constants to ResourceBundle lookup and get back the matching text from the contents table. Each
 * key constant's value equals its own name, so the constant and the row key always line up.
 */
package win.any;

import java.util.ListResourceBundle;

/**
 * As the base-named bundle, this class is what ResourceBundle.getBundle falls back to when no
 * locale-suffixed class with the same base name is found for the requested locale.
 */
public class ScreenSaverV1Messages extends ListResourceBundle
{
    private static final String COPYRIGHT = 
               "Contoso Confidential OCO Source Materials 5724-F82 " +
                "(C) Copyright Contoso Ltd. 2005 " +
                "The source code for this program is not published or " +
                "otherwise divested of its trade secrets, " +
                "irrespective of what has been deposited " +
                "with the U.S. Copyright Office.";

  // This class name identifier must match the "package" and "class" declaration for this class file.
  public static final String CLASS_NAME="win.any.ScreenSaverV1Messages";

  // This line contains the general description of the displayable attributes
  // provided by this script.
  public static final String description = "description";

  // These lines define keys that can be used while generating exception messages.
  public static final String ss_failed_to_find_table = "ss_failed_to_find_table";
  /**
   * These keys carry plain sentences with no placeholders, so their text can be shown exactly as
   * looked up.
   */
  public static final String ss_not_active = "ss_not_active";
  public static final String ss_not_secure = "ss_not_secure";
  public static final String ss_no_maximum_timeout_set = "ss_no_maximum_timeout_set";
  public static final String ss_timeout_not_valid = "ss_timeout_not_valid";

  // These lines define keys for error messages.
  public static final String HCVWA0280E = "HCVWA0280E";
  /**
   * Texts for several of these keys contain {0} or {1}; ResourceBundle returns them unformatted,
   * so the placeholders stay literal until a caller substitutes values, for example with
   * java.text.MessageFormat.
   */
  public static final String HCVWA0281E = "HCVWA0281E";
  public static final String HCVWA0282E = "HCVWA0282E";
  public static final String HCVWA0283E = "HCVWA0283E";
  public static final String HCVWA0284E = "HCVWA0284E";
  public static final String HCVWA0285E = "HCVWA0285E";
  public static final String HCVWA0286E = "HCVWA0286E";
  public static final String HCVWA0287E = "HCVWA0287E";
  public static final String HCVWA0288E = "HCVWA0288E";
  public static final String HCVWA0289E = "HCVWA0289E";
  public static final String HCVWA0290E = "HCVWA0290E";
  public static final String HCVWA0291E = "HCVWA0291E";

  /**
   * The HCVHC keys share this one table with the HCVWA keys, so a single bundle lookup serves both
   * prefixes.
   */
  public static final String HCVHC0006E = "HCVHC0006E";
  public static final String HCVHC0007E = "HCVHC0007E";
  public static final String HCVHC0010E = "HCVHC0010E";
  public static final String HCVHC0012E = "HCVHC0012E";
  public static final String HCVHC0013E = "HCVHC0013E";
  public static final String HCVHC0030E = "HCVHC0030E";
  public static final String HCVHC0062W = "HCVHC0062W";

  /**
   * Returns the shared static array itself rather than a copy. ListResourceBundle reads it when
   * the bundle is first used to build its lookup map, so a key with no row here makes getString
   * throw MissingResourceException.
   */
  public Object[][] getContents()
  {
    return contents_;
  }

  /**
   * Each row is a {key, text} pair. ListResourceBundle throws NullPointerException on a null key
   * or text. Adding a message therefore needs both a new key constant above and a matching row
   * here.
   */
  private static final Object[][] contents_ =
  {
    // General description of the script.
    {description, "Description: Returns user screen saver details for local user accounts."},

    // These lines provide translatable text for the exception messages.
    {ss_failed_to_find_table, "Failed to find WIN_SCREEN_SAVER_V1."},
    {ss_not_active, "Screen saver is not active."},
    {ss_not_secure, "Screen saver is not secure."},
    {ss_no_maximum_timeout_set, "No maximum timeout value set."},
    {ss_timeout_not_valid, "Screen saver timeout is not valid."},

    // These lines provide translatable text for error messages.
    {HCVWA0280E, "HCVWA0280E Illegal parameter specified."},
    {HCVWA0281E, "HCVWA0281E Illegal top level key was specified."},
    {HCVWA0282E, "HCVWA0282E Return code {0} from LookupPrivilegeValue."},
    {HCVWA0283E, "HCVWA0283E Return code {0} from OpenProcessToken."},
    {HCVWA0284E, "HCVWA0284E Return code {0} from AdjustTokenPrivileges."},
    {HCVWA0285E, "HCVWA0285E Insufficient memory available."},
    {HCVWA0286E, "HCVWA0286E Return code {0} from mbstowcs."},
    {HCVWA0287E, "HCVWA0287E Return code {0} from RegLoadKey."},
    {HCVWA0288E, "HCVWA0288E Return code {0} from RegUnLoadKey."},
    {HCVWA0289E, "HCVWA0289E An error occurred attempting to access the registry."},
    {HCVWA0290E, "HCVWA0290E An error occurred opening the registry key {0}."},
    {HCVWA0291E, "HCVWA0291E An error occurred opening the registry value {0}/{1}."},
    {HCVHC0006E, "HCVHC0006E An error occurred running the {0} command."},
    {HCVHC0007E, "HCVHC0007E An error occurred while reading the output from the {0} command."},
    {HCVHC0010E, "HCVHC0010E Parameter {0} cannot have more than one value."},
    {HCVHC0012E, "HCVHC0012E An error occurred attempting to run the following executable file: {0}."},
    {HCVHC0013E,
        "HCVHC0013E An error occurred when attempting to read the output from the following executable file: {0}."},
    {HCVHC0030E, "HCVHC0030E An incorrect value {0} for parameter {1} was specified."},
    {HCVHC0062W, "HCVHC0062W Unexpected output was returned by the {0} executable. The unexpected data was: {1}."}
  };
}
