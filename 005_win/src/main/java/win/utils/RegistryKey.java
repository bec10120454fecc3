package win.utils;

import com.ibm.jac.Collector;
import com.ibm.jac.client.CollectorClassLoader;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RegistryKey {

  // class to represent a Windows registry key

  // Instance variables
  private String  topLevelKeyName = null;
  private String subLevelKeyName = null;
  private String         keyName = null;
  private String  collectorName  = null;
  private Hashtable              values = null;
  private Hashtable             subkeys = null;
  private Vector             subkeyNames = null;
  private String           keyClassName = null;

  private static final String DEFAULT_VALUE_HASH_KEY = "(default)";
  
  // delimiters written by the native executables
  private static final String ERROR_DELIM        = "!E=";
  private static final String KEY_DELIM          = "!K=";
  private static final String KEY_CLASS_NAME_DELIM = "!C=";
  private static final String NAME_DELIM         = "!N=";
  private static final String TYPE_DELIM         = "!T=";
  private static final String VALUE_DELIM        = "!V=";

  // debug vars
  private static final boolean DEBUG = false;
  private static final boolean DEBUG_THIS = false;
  
  private static final String WIN_REGISTRY_MESSAGE_CATALOG = "win.utils.WinRegistryMessages";
  private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

  private static final String CLASS_NAME_EXECUTABLE = "GetRegistryKeyClassName.exe";

  private static final int ERROR_SET_MODE = -1;
  private static final int INSUFFICIENT_MEMORY_ERROR = -3;
  private static final int KEY_NOT_FOUND = -6;
  
 /**
   * Constructor. The full name to use for each of the known root keys is:
   * <ul>
   * <li>HKEY_CLASSES_ROOT</li>
   * <li>HKEY_CURRENT_USER</li>
   * <li>HKEY_LOCAL_MACHINE</li>
   * <li>HKEY_USERS</li>
   * </ul>
   * @param key The full name of the key. This name must
   * begin with one of the root keys listed above. For example, HKEY_CURRENT_USER\Control Panel
   * would be the name of a valid subkey of the HKEY_CURRENT_USER root key.
   */
  public RegistryKey(String key) {
    setup(key, null);
  }
  
  /**
    * Constructor. The full name to use for each of the known root keys is:
    * <ul>
    * <li>HKEY_CLASSES_ROOT</li>
    * <li>HKEY_CURRENT_USER</li>
    * <li>HKEY_LOCAL_MACHINE</li>
    * <li>HKEY_USERS</li>
    * </ul>
    * @param key The full name of the key. This name must
    * begin with one of the root keys listed above. For example, HKEY_CURRENT_USER\Control Panel
    * would be the name of a valid subkey of the HKEY_CURRENT_USER root key.
    * @param c the collector using this key
    */
   private RegistryKey(String key, Collector c) {
     setup(key, c);
  }
  
  /**
   * setup the Key. The full name to use for each of the known root keys is:
   * <ul>
   * <li>HKEY_CLASSES_ROOT</li>
   * <li>HKEY_CURRENT_USER</li>
   * <li>HKEY_LOCAL_MACHINE</li>
   * <li>HKEY_USERS</li>
   * </ul>
   * @param key The full name of the key. This name must
   * begin with one of the root keys listed above. For example, HKEY_CURRENT_USER\Control Panel
   * would be the name of a valid subkey of the HKEY_CURRENT_USER root key.
   */
  private void setup(String key, Collector c) {
    debug("setup from "+key);

    keyName = key;
    usingCollector = c;

    int idx = key.indexOf("\\");
    if(idx < 0) {
      // this is a "top-level" root key, use as is
      topLevelKeyName = key;
    } else {
      // this is the "root" key, with at least one subkey,
      // parse the name into its root and subkey names
      topLevelKeyName = key.substring(0, idx);
      // a key pointing to a root key only (e.g. "HKEY_LOCAL_MACHINE\") has no subkey name
      idx++;
      if(idx < key.length()) {
        subLevelKeyName = key.substring(idx);
      }
    }

    if(c == null) {
      ClassLoader cl = getClass().getClassLoader();
      if(cl instanceof com.ibm.jac.client.CollectorClassLoader) {
        collectorName =
            ((com.ibm.jac.client.CollectorClassLoader) cl).getCollectorClassName();
      } else {
        // not running within a container
        collectorName = "";
      }
    } else {
      collectorName = c.getClass().getName();
    }
  }

  private Collector usingCollector;

  /**
	* Returns the name of the object on which the method is called.
	* @return The name of the referenced key. For example, if the full name of the key
	* with which the instance of the class was instantiated was HKEY_LOCAL_MACHINE\Software\IBM,
	* the method would return the string "IBM".
	*/
   public String getName() {
     int idx = keyName.lastIndexOf("\\");
     if(idx < 0) {
       return keyName;
     } else {
       return keyName.substring(idx + 1);
     }
   }
   
   /**
	   * Returns the fully qualified name of the object on which the method is called.
	   * @return The name of the object including the root key
	   * name of the subkey. For example, if the full name of the key with which the instance of
	   * the class was instantiated was HKEY_LOCAL_MACHINE\SOFTWARE\IBM, the method would return the string
	   * "HKEY_LOCAL_MACHINE\SOFTWARE\IBM".
	   */
	  public String getFullName() {
	    return keyName;
	  }

  /**
   * get the first key level below this one.
   * @return an Enumeration of subkeys
   * @exception NoSuchKeyException if this key is not valid or does not exist.
   */
  public Enumeration getSubKeys()
      throws NoSuchKeyException,
    RegistryException {

    if(subkeys == null) {
      populateSubkeys();
    }

    return subkeys.elements();
  }


  /**
   * get the named subkey
   * @param name the name of the subkey.
   * @return a RegistryKey object.
   * @exception NoSuchKeyException if the subkey does not
   * exist or this key is not valid.
   */
  public RegistryKey getSubKey(String name)
      throws NoSuchKeyException,
    RegistryException {

    RegistryKey key = null;

    if(subkeys == null) {
      populateSubkeys();
    }

    if(!subkeys.isEmpty()) {
      key = (RegistryKey) subkeys.get(name.toLowerCase());
    }

    if(key == null) {
      throw new NoSuchKeyException("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
                                   "The registry key {0} was not found in the Windows registry.", new Object[] {name});
    }

    return key;
  }

  /**
   * get the type of a named value in this key.
   * @param name the value name. Note that this is the value of the (name) field displayed by REGEDIT in
   * the upper-left of the RegEdit display window.
   * @return a String containing one of the following:<ul>
   *   <li> REG_SZ</li>
   *   <li> REG_EXPAND_SZ</li>
   *   <li> REG_NULL</li>
   *   <li> REG_MULTI_SZ</li>
   *   <li> REG_DWORD</li>
   *   <li> REG_BINARY</li>
   *   <li> ACCESS_DENIED</li>
   * </ul>
   * @exception NoSuchValueException if the named value is not
   * found for this key.
   * @exception NoSuchKeyException if the key is
   * not valid.
   */
  public String getType(String name)
      throws NoSuchValueException,
    NoSuchKeyException,
    RegistryException {

    if(values == null) {
      populateValues();
    }

    if(!values.isEmpty()) {
      String[] vp = (String[]) values.get(name.toLowerCase());
      if(vp == null) {
        throw new NoSuchValueException("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
                                       "The value {0} does not exist for the key {1} in the Windows registry.",
                                       new Object[] {name, keyName});
      }
      return vp[1];
    }
    throw new NoSuchValueException("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
                                   "The value {0} does not exist for the key {1} in the Windows registry.",
                                   new Object[] {name, keyName});
  }

  /**
   * Get a RegistryValue object for the specified named value in this key. The RegistryValue
   * object will contain the type and String value of the named value.
   * @param name the name of the value
   * @return a RegistryValue object.
   * @exception NoSuchValueException if the named value is not
   * found for this key.
   * @exception NoSuchKeyException if the key is
   * not valid.
   */
  public RegistryValue getValue(String name)
      throws NoSuchValueException,
    NoSuchKeyException,
    RegistryException {

    if(values == null) {
      populateValues();
    }

    if(!values.isEmpty()) {
      String[] vp = (String[]) values.get(name.toLowerCase());
      if(vp == null) {
        throw new NoSuchValueException("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
                                       "The value {0} does not exist for the key {1} in the Windows registry.",
                                       new Object[] {name, keyName});
      }
      return new RegistryValue(keyName, vp[0], vp[1], vp[2]);
    }
    throw new NoSuchValueException("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
                                   "The value {0} does not exist for the key {1} in the Windows registry.",
                                   new Object[] {name, keyName});
  }

  /**
   * Get the string value of the specified named value in this key.
   * @param name the name of the value
   * @return a String, representing the value data. If the value data spans
   * several lines, the lines are returned as one string separated by newline characters.
   * @exception NoSuchValueException if the named value is not
   * found for this key.
   * @exception NoSuchKeyException if the key is
   * not valid.
   */
  public String getStringValue(String name)
      throws NoSuchValueException,
    NoSuchKeyException,
    RegistryException {

    if(values == null) {
      populateValues();
    }

    if(!values.isEmpty()) {
      String[] vp = (String[]) values.get(name.toLowerCase());
      if(vp == null) {
        throw new NoSuchValueException("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
                                       "The value {0} does not exist for the key {1} in the Windows registry.",
                                       new Object[] {name, keyName});
      }
      return vp[2];
    }
    throw new NoSuchValueException("HCVWU0001E", WIN_REGISTRY_MESSAGE_CATALOG,
                                   "The value {0} does not exist for the key {1} in the Windows registry.",
                                   new Object[] {name, keyName});
  }

  /**
   * Get a RegistryValue object for the default value in this key. The RegistryValue
   * object will contain the type and String value of the default value.
   * @return a RegistryValue object.
   * @exception NoSuchValueException if the default value is not
   * found for this key.
   * @exception NoSuchKeyException if the key is
   * not valid.
   */
  public RegistryValue getDefaultValue()
      throws NoSuchValueException,
    NoSuchKeyException,
    RegistryException {

    if(values == null) {
      populateValues();
    }

    if(!values.isEmpty()) {
      String[] vp = (String[]) values.get(DEFAULT_VALUE_HASH_KEY);
      if(vp == null) {
        throw new NoSuchValueException("HCVWU0002E", WIN_REGISTRY_MESSAGE_CATALOG,
                                       "No default value exists for the registry key {0}.",
                                       new Object[] {keyName});
      }
      return new RegistryValue(keyName, vp[0], vp[1], vp[2]);
    }
    throw new NoSuchValueException("HCVWU0002E", WIN_REGISTRY_MESSAGE_CATALOG,
                                   "No default value exists for the registry key {0}.",
                                   new Object[] {keyName});
  }

  /**
   * Get the string value of the default value for the key.
   * @return a String, representing the value data.
   * @exception NoSuchValueException if the default value is not
   * found for this key.
   * @exception NoSuchKeyException if the key is
   * not valid.
   */
  public String getDefaultStringValue()
      throws NoSuchValueException,
    NoSuchKeyException,
    RegistryException {

    if(values == null) {
      populateValues();
    }

    if(!values.isEmpty()) {
      String[] vp = (String[]) values.get(DEFAULT_VALUE_HASH_KEY);
      if(vp == null) {
        throw new NoSuchValueException("HCVWU0002E", WIN_REGISTRY_MESSAGE_CATALOG,
                                       "No default value exists for the registry key {0}.",
                                       new Object[] {keyName});
      }
      return vp[2];
    }
    throw new NoSuchValueException("HCVWU0002E", WIN_REGISTRY_MESSAGE_CATALOG,
                                   "No default value exists for the registry key {0}.",
                                   new Object[] {keyName});
  }

  /**
   * does this key have a default value?
   * @return a boolean to indicate if the key has a default value.
   * @exception NoSuchKeyException if the key is
   * not valid.
   */
  public boolean hasDefaultValue()
      throws NoSuchKeyException,
    RegistryException {

    if(values == null) {
      populateValues();
    }

    if(!values.isEmpty()) {
      String[] vp = (String[]) values.get(DEFAULT_VALUE_HASH_KEY);
      if(vp == null) {
        return false;
      } else {
        return true;
      }
    }

    return false;
  }

  /**
   * how many subkeys exist for this key?
   * @return an integer for the number of subkeys.
   * @exception NoSuchKeyException if invalid key object.
   */
  public int getNumberSubkeys() throws NoSuchKeyException,
    RegistryException {

    if(subkeyNames == null) {
      populateSubkeyNames();
    }

    if(!(subkeyNames.isEmpty())) {
      return subkeyNames.size();
    } else {
      return 0;
    }
  }

  /**
   * how many values exist for this key?
   * @return an integer for the number of values.
   * @exception NoSuchKeyException if invalid key object.
   */
  public int getNumberValues() throws NoSuchKeyException,
    RegistryException {

    if(values == null) {
      populateValues();
    }

    if(!values.isEmpty()) {
      return values.size();
    } else {
      return 0;
    }
  }

  /**
   * Obtain an enumeration of the subkey elements under this key.
   * @return an Enumeration
   * @exception NoSuchKeyException
   */
  public Enumeration keyElements() throws NoSuchKeyException,
    RegistryException {

    if(subkeyNames == null) {
      populateSubkeyNames();
    }

    return subkeyNames.elements();
  }

  /**
   * Obtain an enumeration of the item names under this key.
   * @return an Enumeration
   * @exception NoSuchKeyException
   */
  public Enumeration valueElements() throws NoSuchKeyException,
    RegistryException {

    if(values == null) {
      populateValues();
    }

    return values.keys();
  }

  // utilities
  private void populateValues() throws NoSuchKeyException,
    RegistryException {

    values = new Hashtable();
    BufferedReader  r    = null;
    BufferedReader  errr = null;
    Process         p    = null;
    Vector          words = new Vector();

    // the executable lists the values of the key as !N= (name), !T= (type)
    // and !V= (data) lines, or an !E= line on error

    try {
      final String taskName = ".\\scripts\\"+
        collectorName+"\\GetRegistryNameValues.exe";

      String nativeCommand = taskName+" "+topLevelKeyName;
      if(subLevelKeyName != null) {
        //only use quotes if needed
        if(subLevelKeyName.indexOf('"') != -1) {
          String s = escapeQuote(subLevelKeyName);
          nativeCommand = nativeCommand + " \""+s+"\"";
        } else {
          nativeCommand = nativeCommand + " \""+subLevelKeyName+"\"";
        }
      }
      p   = Runtime.getRuntime().exec(nativeCommand);
      r   = new BufferedReader(new InputStreamReader(p.getInputStream(),"Unicode"));
      String buf = null;

      // discard byte order marker
      r.read();
      while((buf = r.readLine()) != null) {
        if(buf.trim().length() > 0) {
          words.addElement(buf.trim());
        }
      }

      // handle special return values from executable
      final int rc = p.waitFor();
      switch (rc) {
      case INSUFFICIENT_MEMORY_ERROR:
        throw new RegistryException("HCVHC0025E", COMMON_MESSAGE_CATALOG,
                                "A memory allocation error occurred in the {0} executable file.",
                                new Object[] {"GetRegistryNameValues.exe"});
      case ERROR_SET_MODE:
        throw new RegistryException("HCVHC0016E", COMMON_MESSAGE_CATALOG,
                                "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                new Object[] {"STDOUT", "GetRegistryNameValues.exe"});
      case -2:
        throw new RegistryException("HCVHC0016E", COMMON_MESSAGE_CATALOG,
                                "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                new Object[] {"STDERR", "GetRegistryNameValues.exe"});
      case 5:
        throw new RegistryException("HCVWU0011E", WIN_REGISTRY_MESSAGE_CATALOG,
                                    "An error occurred opening the registry key {0}. Access denied.",
                                    new Object[] {keyName});
      case 0:
        // requested data successfully
        // note that we fall out after the standard handling below
        break;
      case 1:
        // failed for some reason
        if(!words.isEmpty()) {
          final int errIndex = ERROR_DELIM.length();
          final String error = (String)words.lastElement();
          final RegistryException ee = parseNativeCodeMessage(error.substring(errIndex));
          if(ee != null) {
            throw ee;
          }
        }
        throw new NoSuchKeyException("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
                                     "The registry key {0} was not found in the Windows registry.",
                                     new Object[] {keyName});
      default:
        String msg = "Error during processing of GetRegistryNameValues executable.";
        if(!(words.isEmpty())) {
          final String error = (String)words.lastElement();
          if(error.startsWith(ERROR_DELIM)) {
            // failed for some reason
            final int errIndex = ERROR_DELIM.length();
            final String text = error.substring(errIndex);
            final RegistryException ee = parseNativeCodeMessage(text);
            if(ee != null) {
              throw ee;
            } else {
              throw new RegistryException("HCVWU0004E", WIN_REGISTRY_MESSAGE_CATALOG,
                                          "The executable file {0} returned the following error: {1}.",
                                          new Object[] {"GetRegistryNameValues", error.substring(errIndex)});
            }
          }
        }
        // failed for unknown reason, throw exception
        throw new RegistryException("HCVWU0003E", WIN_REGISTRY_MESSAGE_CATALOG,
                                    "An error occurred while running the {0} executable file.",
                                    new Object[] {"GetRegistryNameValues"});
      }

      // parse the return data
      populateValueData(words, "GetRegistryNameValues");
    } catch(RegistryException reex) {
      values = null;
      throw reex;
    } catch(Exception ex) {
      values = null;
      throw new RegistryException("HCVWU0003E", WIN_REGISTRY_MESSAGE_CATALOG,
                                  "An error occurred while running the {0} executable file.",
                                  new Object[] {"GetRegistryNameValues"});
    } finally {
      try {
        errr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
    	String buf = null;
        while((buf = errr.readLine()) != null) {
          // drain the error output
        }
      } catch(Exception ex) {
        //ignore.
      }

      try {
        if(r != null) {
          r.close();
        }
      } catch(Exception ex) {
        //ignore.
      }
      try {
        if(errr != null) {
          errr.close();
        }
      } catch(Exception ex) {
        //ignore.
      }
      if(p != null) {
        p.destroy();
      }
    }
  }

  private void populateSubkeyNames() throws NoSuchKeyException,
    RegistryException {

    subkeyNames = new Vector();
    Process        p   = null;
    BufferedReader r   = null;
    BufferedReader errr = null;

    // lists of subkey names, one per line

    // example:
    //
    //  The example shown below shows data as typically displayed by REGEDIT in the
    //  upper-left hand panel:
    //
    //  Folder
    //  |_subkey_1
    //  |_subkey_2
    //  |_subkey_3

    try {
      final String taskName = ".\\scripts\\"+
        collectorName+"\\GetRegistrySubKeys";
      String nativeCommand = taskName+" "+topLevelKeyName;
      if(subLevelKeyName != null) {
        //only use quotes if needed
        if(subLevelKeyName.indexOf('"') != -1) {
          String s = escapeQuote(subLevelKeyName);
          nativeCommand = nativeCommand +" \""+s+"\"";
        } else {
          nativeCommand = nativeCommand +" \""+subLevelKeyName+"\"";
        }
      }
      p = Runtime.getRuntime().exec(nativeCommand);
      final Vector words = new Vector();
      String    buf     = null;
      r = new BufferedReader(new InputStreamReader(p.getInputStream(),"Unicode"));

      // discard byte order marker
      r.read();

      // collect the subkey names
      while((buf = r.readLine()) != null) {
        words.addElement(buf.trim());
      }

      // handle special return values from executable
      final int rc = p.waitFor();
      switch (rc) {
      case INSUFFICIENT_MEMORY_ERROR:
        throw new RegistryException("HCVHC0025E", COMMON_MESSAGE_CATALOG,
                                "A memory allocation error occurred in the {0} executable file.",
                                new Object[] {"GetRegistrySubKeys.exe"});
      case ERROR_SET_MODE:
        throw new RegistryException("HCVHC0016E", COMMON_MESSAGE_CATALOG,
                                "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                new Object[] {"STDOUT", "GetRegistrySubKeys.exe"});
      case -2:
        throw new RegistryException("HCVHC0016E", COMMON_MESSAGE_CATALOG,
                                "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                new Object[] {"STDERR", "GetRegistrySubKeys.exe"});
      case 5:
        logMsg("HCVWU0011E", WIN_REGISTRY_MESSAGE_CATALOG,
               "An error occurred opening the registry key {0}. Access denied.",
               new Object[] {keyName});
        // serious problem; no exception thrown
        return;
      case 0:
        // requested data successfully
        subkeyNames = words;
        break;
      case 1:
        // failed for some reason
        if(!words.isEmpty()) {
          final int errIndex = ERROR_DELIM.length();
          final String error = (String)words.lastElement();
          final RegistryException ee = parseNativeCodeMessage(error.substring(errIndex));
          if(ee != null) {
            throw ee;
          }
        }
        throw new NoSuchKeyException("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
                                     "The registry key {0} was not found in the Windows registry.",
                                     new Object[] {keyName});
      default:
        String msg = "Error during processing of GetRegistrySubKeys executable.";
        if(!words.isEmpty()) {
          final String error = (String)words.lastElement();
          if(error.startsWith(ERROR_DELIM)) {
            // failed for some reason
            final int errIndex = ERROR_DELIM.length();
            final String text = error.substring(errIndex);
            final RegistryException ce = parseNativeCodeMessage(text);
            if(ce != null) {
              throw ce;
            } else {
              throw new RegistryException("HCVWU0004E", WIN_REGISTRY_MESSAGE_CATALOG,
                                          "The executable file {0} returned the following error: {1}.",
                                          new Object[] {"GetRegistrySubKeys", error.substring(errIndex)});
            }
          }
        }
        // failed for unknown reason, throw exception
        throw new RegistryException("HCVWU0003E", WIN_REGISTRY_MESSAGE_CATALOG,
                                    "An error occurred while running the {0} executable file.",
                                    new Object[] {"GetRegistrySubKeys"});
      }
    } catch(RegistryException reex) {
      subkeyNames = null;
      throw reex;
    } catch(Exception ex) {
      subkeyNames = null;
      throw new RegistryException("HCVWU0003E", WIN_REGISTRY_MESSAGE_CATALOG,
                                  "An error occurred while running the {0} executable file.",
                                  new Object[] {"GetRegistrySubKeys"});
    } finally {
      try {
        errr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        String buf = null;
        while((buf = errr.readLine()) != null) {
          // drain the error output
        }
      } catch(Exception ex) {
        //ignore.
      }

      try {
        if(r != null) {
          r.close();
        }
      } catch(Exception ex) {
        //ignore.
      }
      try {
        if(errr != null) {
          errr.close();
        }
      } catch(Exception ex) {
        //ignore.
      }
      if(p != null) {
        p.destroy();
      }
    }
  }

  private void populateSubkeys() throws NoSuchKeyException,
    RegistryException {

    subkeys = new Hashtable();
    Vector         lines  = new Vector();
    Process        p   = null;
    BufferedReader r   = null;
    BufferedReader errr = null;

    // lists of keyname [\n] data value names

    // example:
    //
    //  The example shown below shows data as typically displayed by REGEDIT in the
    //  upper-left hand panel:
    //  KeyName
    //  Data
    //
    //  Folder !K=subkey_1
    //
    //  !N=
    //  !T=REG_SZ
    //  !V=folder data 1
    //
    //  !N=folder name 2
    //  !T=REG_EXPAND_SZ
    //  !V=folder data 2
    //
    //  !N=folder name 3
    //  !T=REG_MULTI_SZ
    //  !V=folder data 3

    try {
      final String taskName = ".\\scripts\\"+
        collectorName+"\\GetRegistrySubKeys.exe";
      final String[] nativeCommand = new String[4];
      nativeCommand[0] = taskName;
      nativeCommand[1] = "-values";
      nativeCommand[2] = topLevelKeyName;
      nativeCommand[3] = "";
      if(subLevelKeyName != null) {
        if(subLevelKeyName.indexOf('"') != -1) {
          nativeCommand[3] = escapeQuote(subLevelKeyName);
        } else {
          nativeCommand[3] = subLevelKeyName;
        }
      }
      p   = Runtime.getRuntime().exec(nativeCommand);
      String buf = null;
      r = new BufferedReader(new InputStreamReader(p.getInputStream(),"Unicode"));

      // discard byte order marker
      r.read();

      while((buf = r.readLine()) != null) {
        if(buf.trim().length() > 0) {
          lines.addElement(buf.trim());
        }
      }

      // handle special return values from executable
      final int rc = p.waitFor();
      switch (rc) {
      case INSUFFICIENT_MEMORY_ERROR:
        throw new RegistryException("HCVHC0025E", COMMON_MESSAGE_CATALOG,
                                "A memory allocation error occurred in the {0} executable file.",
                                new Object[] {"GetRegistrySubKeys.exe"});
      case ERROR_SET_MODE:
        throw new RegistryException("HCVHC0016E", COMMON_MESSAGE_CATALOG,
                                "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                new Object[] {"STDOUT", "GetRegistrySubKeys.exe"});
      case -2:
        throw new RegistryException("HCVHC0016E", COMMON_MESSAGE_CATALOG,
                                "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                new Object[] {"STDERR", "GetRegistrySubKeys.exe"});
      case 5:
        logMsg("HCVWU0011E", WIN_REGISTRY_MESSAGE_CATALOG,
               "An error occurred opening the registry key {0}. Access denied.",
               new Object[] {keyName});
        // serious problem; no exception thrown
        return;
      case 0:
        // requested data successfully
        // note that we fall out after the standard handling below
        break;
      case 1:
        // failed for some reason
        if(!lines.isEmpty()) {
          final int errIndex = ERROR_DELIM.length();
          final String error = (String)lines.lastElement();
          final RegistryException ee = parseNativeCodeMessage(error.substring(errIndex));
          if(ee != null) {
            throw ee;
          }
        }
        throw new NoSuchKeyException("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
                                     "The registry key {0} was not found in the Windows registry.",
                                     new Object[] {keyName});
      default:
        String msg = "Error during processing of GetRegistrySubKeys executable.";
        if(!(lines.isEmpty())) {
          final String error = (String)lines.lastElement();
          if(error.startsWith(ERROR_DELIM)) {
            // failed for some reason
            final int errIndex = ERROR_DELIM.length();
            final String text = error.substring(errIndex);
            final RegistryException ee = parseNativeCodeMessage(text);
            if(ee != null) {
              throw ee;
            } else {
              throw new RegistryException("HCVWU0004E", WIN_REGISTRY_MESSAGE_CATALOG,
                                          "The executable file {0} returned the following error: {1}.",
                                          new Object[] {"GetRegistrySubKeys", error.substring(errIndex)});
            }
          }
        }
        // failed for unknown reason, throw exception
        throw new RegistryException("HCVWU0003E", WIN_REGISTRY_MESSAGE_CATALOG,
                                    "An error occurred while running the {0} executable file.",
                                    new Object[] {"GetRegistrySubKeys"});
      }

      // parse the return data
      final int count = lines.size();
      for (int i = 0; i < count;) {
        buf = (String)lines.elementAt(i);
        debug(""+i+". "+buf);
        i++;
        Vector words = null; 
        if(buf.startsWith(KEY_DELIM)) {

          RegistryKey key = null;
          final int keyNameIndex = KEY_DELIM.length();
          final String subKey = buf.substring(keyNameIndex);
          final String newKeyName = keyName+"\\"+subKey; // remember the LS character

          key = new RegistryKey(newKeyName, usingCollector);

          // collect the value lines up to the next key line
          words = new Vector();
          boolean notDone = true;
          while((i < count) && notDone) {
            final String  more = (String)lines.elementAt(i);
            if(more.startsWith(KEY_DELIM)) {
              notDone = false;
            } else {
              words.addElement(more);
              i++;
            }
          }

          // populateValueData of the key
          key.populateValueData(words, "GetRegistrySubKeys");

          subkeys.put(subKey.toLowerCase(), key);

        }
      }
    } catch(RegistryException reex) {
      subkeys = null;
      throw reex;
    } catch(Exception ex) {
      subkeys = null;
      throw new RegistryException("HCVWU0003E", WIN_REGISTRY_MESSAGE_CATALOG,
                                  "An error occurred while running the {0} executable file.",
                                  new Object[] {"GetRegistrySubKeys"});
    } finally {
      try {
        errr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        String buf = null;
        while((buf = errr.readLine()) != null) {
          // drain the error output
        }
      } catch(Exception ex) {
        //ignore.
      }

      try {
        if(r != null) {
          r.close();
        }
      } catch(Exception ex) {
        //ignore.
      }
      try {
        if(errr != null) {
          errr.close();
        }
      } catch(Exception ex) {
        //ignore.
      }
      if(p != null) {
        p.destroy();
      }
    }
  }

  private void populateValueData(Vector lines, String calledFrom)
      throws RegistryException {

    values = new Hashtable();
    RegistryValue value = null;
    String     buf   = null;
    final int linesSize = lines.size();
    for (int i = 0; i < linesSize;) {
      buf = (String)lines.elementAt(i++);
      // if the buffer starts with the name tag, there are values to parse
      String   name  = null;
      String   type  = null;
      String   vdata = null;
      String[] vp    = null;
      if(buf.startsWith(NAME_DELIM)) {
        // simple parsing
        final int nameIndex = NAME_DELIM.length();
        name = buf.substring(nameIndex);
        if(i < linesSize) {
          final String temp = (String)lines.elementAt(i++);
          if(temp.startsWith(TYPE_DELIM)) {
            final int typeIndex = TYPE_DELIM.length();
            type = temp.substring(typeIndex).trim();
            boolean notDone = true;
            while((i < linesSize) && notDone) {
              // might be more than one line with value, they all have leading VALUE_DELIM
              final String temp2 = (String)lines.elementAt(i);
              if(temp2.startsWith(VALUE_DELIM)) {
                final int valIndex = VALUE_DELIM.length();
                try {
                  vdata = temp2.substring(valIndex);
                } catch(IndexOutOfBoundsException e) {
                  vdata = "";
                }
                i++;
              } else if(temp2.startsWith(NAME_DELIM)) {
                notDone = false;
              } else {
                // continuation line of a multi-line value
                vdata += "\n"+temp2;
                i++;
              }
            }
            if(vdata == null) {
              throw new RegistryException("HCVWU0008E", WIN_REGISTRY_MESSAGE_CATALOG,
                                          "Value was missing for the {0} value in the key {1}.",
                                          new Object[] {name, keyName});
            }
            vp = new String[3];
            vp[0] = name;
            vp[1] = type;
            vp[2] = vdata;
            values.put(name.toLowerCase(), vp);
          } else {
            throw new RegistryException("HCVWU0006E", WIN_REGISTRY_MESSAGE_CATALOG,
                                        "Incorrect data was encountered by the {0} executable file while parsing the type delimiter: {1}.",
                                        new Object[] {calledFrom, temp});
          }
        } else {
          throw new RegistryException("HCVWU0007E", WIN_REGISTRY_MESSAGE_CATALOG,
                                      "Type was missing for the value {0} in the key {1}.",
                                      new Object[] {name, keyName});
        }
      } else if(buf.startsWith(ERROR_DELIM) && buf.indexOf("Access is denied") > -1) {
        // special case
        vp = new String[3];
        vp[0] = "";
        vp[1] = "ACCESS_DENIED";
        vp[2] = "";
        values.put(keyName, vp);
      } else {
        // character conversion errors are only logged, other data is rejected
        final String error = buf.substring(ERROR_DELIM.length()).trim();
        if (error.equalsIgnoreCase("Error converting characters from multibyte format into wide character format")) {
          logMsg("HCVWU0005E", WIN_REGISTRY_MESSAGE_CATALOG,
                 "Incorrect data was encountered by the {0} executable file while parsing the key name delimiter: {1}.",
                 new Object[] {calledFrom, buf});
        } else {
          throw new RegistryException("HCVWU0005E", WIN_REGISTRY_MESSAGE_CATALOG,
                                      "Incorrect data was encountered by the {0} executable file while parsing the key name delimiter: {1}.",
                                      new Object[] {calledFrom, buf});
        }
      }
    }
  }

  private RegistryException parseNativeCodeMessage(String logicalRecord) {

    final String openExcpClassTag = "<excpClass>";
    final String closeExcpClassTag = "</excpClass>";
    final String openMsgKeyTag = "<msgKey>";
    final String closeMsgKeyTag = "</msgKey>";
    final String openMsgFileTag = "<msgFile>";
    final String closeMsgFileTag = "</msgFile>";
    final String openDefMsgTag = "<defMsg>";
    final String closeDefMsgTag = "</defMsg>";
    final String openParmTag = "<parm>";
    final String closeParmTag = "</parm>";
    int parmCount = 0;

    int idx = logicalRecord.indexOf(openExcpClassTag);
    if(idx == -1) {
      return null;
    }
    int idx2 = idx + openExcpClassTag.length();
    int idx3 = logicalRecord.indexOf(closeExcpClassTag, idx2);
    if(idx3 == -1) {
      return null;
    }
    final String excpClass = logicalRecord.substring(idx2, idx3);

    idx = logicalRecord.indexOf(openMsgKeyTag);
    if(idx == -1) {
      return null;
    }
    idx2 = idx + openMsgKeyTag.length();
    idx3 = logicalRecord.indexOf(closeMsgKeyTag, idx2);
    if(idx3 == -1) {
      return null;
    }
    final String msgKey = logicalRecord.substring(idx2, idx3);

    idx = logicalRecord.indexOf(openMsgFileTag);
    if(idx == -1) {
      return null;
    }
    idx2 = idx + openMsgFileTag.length();
    idx3 = logicalRecord.indexOf(closeMsgFileTag, idx2);
    if(idx3 == -1) {
      return null;
    }
    final String msgFile = logicalRecord.substring(idx2, idx3);

    idx = logicalRecord.indexOf(openDefMsgTag);
    if(idx == -1) {
      return null;
    }
    idx2 = idx + openDefMsgTag.length();
    idx3 = logicalRecord.indexOf(closeDefMsgTag, idx2);
    if(idx3 == -1) {
      return null;
    }
    final String defMsg = logicalRecord.substring(idx2, idx3);

    RegistryException re = null;
    final Vector parms = new Vector();
    int idx4 = 0;
    while(true) {
      idx = logicalRecord.indexOf(openParmTag, idx4);
      if(idx == -1) {
        break;
      }
      idx2 = idx + openParmTag.length();
      idx3 = logicalRecord.indexOf(closeParmTag, idx2);
      if(idx2 < idx3) {
        parms.addElement(logicalRecord.substring(idx2, idx3));
        parmCount++;
        idx4 = idx3 + closeParmTag.length();
      } else {
        break;
      }
    }
    final Object[] parmList = parms.toArray();

    try {
      if(parmCount > 0) {
        re = (RegistryException)
             Class.forName(excpClass).getConstructor(new Class[] {
                                                       msgKey.getClass(), msgFile.getClass(), defMsg.getClass(),
                                                       parmList.getClass()}).newInstance(new Object[] {msgKey,
                                                                                           msgFile, defMsg, parmList});
      } else {
        re = (RegistryException)
             Class.forName(excpClass).getConstructor(new Class[] {
                                                       msgKey.getClass(), msgFile.getClass(), defMsg.getClass()}).newInstance(new Object[] {
                                                                                                           msgKey, msgFile, defMsg});
      }
    } catch(Exception ex) {
      re = null;
    }
    return re;
  }

  /**
    * Get the class name of this key.
    * @return the class name of the key as reported by the native executable.
    * @exception NoSuchKeyException if invalid key object.
    */
   public String getClassName() throws NoSuchKeyException,
     RegistryException {

     if(keyClassName == null) {
       populateClassName();
     }

     return keyClassName;
   }

   private void populateClassName() throws NoSuchKeyException,
     RegistryException {

     BufferedReader br = null;
     Process        p   = null;
     Vector         words = new Vector();

     try {
       final String taskName = ".\\scripts\\"+collectorName+"\\"+CLASS_NAME_EXECUTABLE;
       String nativeCommand = taskName+" "+topLevelKeyName;
       if(subLevelKeyName != null) {
         nativeCommand = nativeCommand+" \""+subLevelKeyName+"\"";
       }

       p = Runtime.getRuntime().exec(nativeCommand);
       // get all the return generated by the executable so it can run full tilt
       br = new BufferedReader(new InputStreamReader(p.getInputStream(),"Unicode"));
       String buf = null;

       // discard byte order marker
       br.read();

       while((buf = br.readLine()) != null) {
         words.addElement(buf);
       }

       // handle special return values from executable
       final int rc = p.waitFor();
       switch (rc) {
       case INSUFFICIENT_MEMORY_ERROR:
         throw new RegistryException("HCVHC0025E", COMMON_MESSAGE_CATALOG,
                                 "A memory allocation error occurred in the {0} executable file.",
                                 new Object[] {CLASS_NAME_EXECUTABLE});
       case ERROR_SET_MODE:
         throw new RegistryException("HCVHC0016E", COMMON_MESSAGE_CATALOG,
                                 "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                 new Object[] {"STDOUT", CLASS_NAME_EXECUTABLE});
       case KEY_NOT_FOUND:
         if(!words.isEmpty()) {
           final int errIndex = ERROR_DELIM.length();
           final String error = (String)words.lastElement();
           final RegistryException re = parseNativeCodeMessage(error.substring(errIndex));
           if(re != null) {
             throw re;
           }
         }
         throw new NoSuchKeyException("HCVWU0000E", WIN_REGISTRY_MESSAGE_CATALOG,
                                      "The registry key {0} was not found in the Windows registry.",
                                      new Object[] {keyName});
       case 0:
         // requested data successfully
         // note that we fall out after the standard handling below
         break;
       default:
         if(!words.isEmpty()) {
           final String error = (String)words.lastElement();
           if(error.startsWith(ERROR_DELIM)) {
             // failed for some reason
             final int errIndex = ERROR_DELIM.length();
             String text = error.substring(errIndex);

             final RegistryException ce = parseNativeCodeMessage(text);
             if(ce != null) {
               throw ce;
             } else {
               throw new RegistryException("HCVWU0004E", WIN_REGISTRY_MESSAGE_CATALOG,
                                           "The executable file {0} returned the following error: {1}.",
                                           new Object[] {CLASS_NAME_EXECUTABLE, error.substring(errIndex)});
             }
           }
         }
         // failed for unknown reason, throw exception
         throw new RegistryException("HCVWU0003E", WIN_REGISTRY_MESSAGE_CATALOG,
                                     "An error occurred while running the {0} executable file.",
                                     new Object[] {CLASS_NAME_EXECUTABLE});
       }

       // parse the return data
       final int max = words.size();
       for (int i = 0; i < max; i++) {
         buf = (String)words.elementAt(i);

         if(buf.startsWith(KEY_CLASS_NAME_DELIM)) {
           final String s = buf.substring(KEY_CLASS_NAME_DELIM.length());
           keyClassName = s.trim();
         } else {
           throw new RegistryException("HCVWU0012E", WIN_REGISTRY_MESSAGE_CATALOG,
                                       "Incorrect data encountered by the {0} executable file while parsing the key class name delimiter: {1}.",
                                       new Object[] {CLASS_NAME_EXECUTABLE, buf});
         }
       }
     } catch(RegistryException reex) {
       throw reex;
     } catch(Exception ex) {
       throw new RegistryException("HCVWU0003E", WIN_REGISTRY_MESSAGE_CATALOG,
                                   "An error occurred while running the {0} executable file.",
                                   new Object[] {CLASS_NAME_EXECUTABLE});
     } finally {
       BufferedReader errr = null;
       try {
         errr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
         String buf = null;
         while((buf = errr.readLine()) != null) {
           // drain the error output
         }
       } catch(Exception ex) {
         //ignore.
       }
       try {
         if(br != null) {
           br.close();
         }
       } catch(Exception ex) {
         //ignore.
       }
       try {
         if(errr != null) {
           errr.close();
         }
       } catch(Exception ex) {
         //ignore.
       }
       if(p != null) {
         p.destroy();
       }
     }
   }

   // debug output is disabled
  private static void debug(String msg) {
  }
  
  //start of MSG 
  private static Level mapLevel(String bundleMsgCode, Level defaultLevel) {
    if(bundleMsgCode.endsWith("I")) {
      return Level.INFO;
    } else if(bundleMsgCode.endsWith("W")) {
      return Level.WARN;
    } else if(bundleMsgCode.endsWith("E")) {
      return Level.ERROR;
    } else {
      return defaultLevel;
    }
  }
  
  private final void logMsg(String bundleMsgCode, String msgCatalog, String message, Object[] insertion) {
    CommonLog.entryExit("win.utils.RegistryKey", "logMsg(String, String, String, Object[])");
    Level level = mapLevel(bundleMsgCode, Level.ERROR);
    JL.text(level, this.getClass().getName(), null, message, insertion);
  }//end of MSG

  /* Routine to replace each double quote character in the subkey name
   * with three double quote characters.
   */
  private String escapeQuote(String value){
        
	  StringBuffer strBuf = new StringBuffer();
	  StringCharacterIterator charIter = new StringCharacterIterator(
			                                    value);
	  char ch = charIter.current();
	  
	  while (ch != CharacterIterator.DONE){
		  if (ch == '\"')
		  {
			  strBuf.append("\"\"\"");
		  }
		  
		  else {
			  strBuf.append(ch);
		  }
		  
		  ch = charIter.next();
	  }
	  
	  return strBuf.toString();
  }	    	
}
