package win.any;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

/**
 * The ScreenSaverV1 collector returns user screen saver details for local
 * user accounts.
 *
 * The information is gathered by running the screensaver.vbs script with
 * cscript; the script uses the regtool.exe executable that is packaged with
 * the collector.
 */
public class ScreenSaverV1 extends CollectorV2 {

  // ---------------------------------------------------------------------------
  // Class Constants
  // ---------------------------------------------------------------------------
  // The release number of this collector
  public static final int RELEASE = 8;

  // The list of collector parameters
  private static final String[] PARAMETERS = {
    "SCAN_LOGGED_OFF"};

  // The name of the database table used to store collector information
  public static final String[] TABLENAME = { "WIN_SCREEN_SAVER_V1" };

  // A detailed description of the collector.  This can be multiple lines.
  private static final String DESCRIPTION =
      "Description: Returns user screen saver details for local user accounts.";

  // The operating systems supported by this collector.  Each element in the
  // array represents a single operating system.
  public static final String[] COMPATIBLE_OS = {
    "Windows"};

  // A definition of the columns used to store screen saver information for each
  // user
  // Each column is defined by its name, its SQL type and its length
  private static final CollectorTable.Column[][] TABLE_DEFINITION = {
      {new CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
       new CollectorTable.Column("IS_ACTIVE", Types.SMALLINT, 0),
       new CollectorTable.Column("IS_SECURE",Types.SMALLINT, 0),
       new CollectorTable.Column("TIMEOUT", Types.SMALLINT, 0),
       new CollectorTable.Column("LOGGED_IN", Types.SMALLINT, 0)
      }};

  // name to be assigned to the class... this is used to uniquely identify
  // this collector in the collector container.
  private String CollectorName;

  // Specifies the locations of collector message catalog
  // This is usually a collector-specific catalog name, but can be the name of
  // the message catalog
  private static final String COMMON_MESSAGE_CATALOG =
      "com.ibm.jac.msg.CollectorMessages";

  // the name of the executeV2() method
  private static final String EXECUTE_METHOD_NAME = "executeV2()";

  // boolean values expressed as numeric constants
  private static final short TRUE = 1;
  private static final short FALSE = 0;

  //---------------------------------------------------------------------------
  // Instance Fields
  //---------------------------------------------------------------------------

  // indicates whether debugging information should be displayed
  private boolean DEBUG = false;

  /**
   * Writes debugging messages to the standard output console.
   * @param msg The message to be displayed.
   */
  private void debug(String msg) {
    if (DEBUG) {
      System.out.println(msg);
    }
  }

  /**
   * The default constructor.  It determines the collector name from the
   * class loader, falling back to the class name.
   */
  public ScreenSaverV1() {

    // store the collector name
    ClassLoader cl = this.getClass().getClassLoader();
    if (cl instanceof com.ibm.jac.client.CollectorClassLoader)
      CollectorName = ((com.ibm.jac.client.CollectorClassLoader)cl).getCollectorClassName();
    else
      CollectorName = this.getClass().getName();

    debug("CollectorName = " + CollectorName);
  }

  //  Returns a String[] identifying the operating systems supported by this
  //  collector.
  public String[] getCompatibleOS () {
    return COMPATIBLE_OS;
  }

  // ---------------------------------------------------------------------------
  // Public Methods for JAC background services
  // ---------------------------------------------------------------------------

  /**
   * Returns the release number of the collector.
   *
   * @return The release number of the collector.
   * @see com.ibm.jac.CollectorV2
   */
  public int getReleaseNumber() {
    return  RELEASE;
  }

  /**
   * Returns the description for the collector.
   *
   * @return A description of the collector.
   * @see com.ibm.jac.CollectorV2
   */
  public String getDescription() {
    return DESCRIPTION;
  }

  /**
   * Returns the list of all collector parameters.
   * @return Vector containing collector parameters.
   * @see com.ibm.jac.CollectorV2
   */
  public Vector getParameters() {
    Vector v = new Vector();
    v.addAll(Arrays.asList(PARAMETERS));
    return v;
  }

  /**
   * Returns the tables created by this collector.
   * @return An array of CollectorTables containing information for each table
   *         used to display the collected data.
   * @see com.ibm.jac.CollectorV2
   * @see com.ibm.jac.CollectorV2.CollectorTable
   */
  public CollectorTable[] getTables() {

    // allocate a column for each element in the external names array
    CollectorTable[] tables = new CollectorTable[TABLENAME.length];

    // build the column definitions for each table
    for (int i = 0; i < TABLENAME.length; i++) {
      tables[i] = new CollectorTable(TABLENAME[i]);

      // add the columns for this table: column name, type, and length
      for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
        tables[i].addColumn(TABLE_DEFINITION[i][j]);
      }
    }

    return tables;
  }

  // ---------------------------------------------------------------------------
  // Main Methods
  // ---------------------------------------------------------------------------

  /**
   * Executes the overall algorithm for the Windows screen saver collector.
   * A script computes whether the screen saver is password-protected and the
   * timeout before activating the screen saver.  This information is analyzed,
   * and returned as a row of the table.  Debugging messages are written to the
   * standard output stream when debugging is enabled.
   * <p>
   * The following information is collected for each screen saver definition:
   * <ul>
   * <li>user name associated with the screen saver definition
   * <li>indicates whether the screen saver is active.
   * <li>indicates whether the screen saver is secure
   * <li>the timeout before the screen saver is activated.  This will be
   *     zero if the screen saver is not active.
   * <li>indicates whether the user is logged in
   * </ul>
   *
   * @return The array of message objects containing the collected information
   *         for the screen saver definitions, or a single error message
   *         associated with the collector's execution.
   */
  public Message[] internalExecute() throws Exception {

    entry(this, "executeV2()");

    // get the table definitions
    CollectorTable[] table = getTables();

    // build table columns and add information to each table
    Vector[] orderedColumn = new Vector[TABLENAME.length];
    Message[] messages = new Message[TABLENAME.length];
    for (int i = 0; i < TABLENAME.length; i++) {
      messages[i] = new Message(TABLENAME[i]);

      // get the columns for this table
      orderedColumn[i] = table[i].getColumns();

      // add column names to the message for this table
      String[] colVals = new String[orderedColumn[i].size()];
      for (int j = 0; j < orderedColumn[i].size(); j++) {
        CollectorTable.Column col = (CollectorTable.Column) orderedColumn[i].
            elementAt(j);
        colVals[j] = col.getName();
      }
      messages[i].getDataVector().addElement(colVals);
    }

    // does the user want to scan for logged off users?
    boolean scanLoggedOff = true;
    Vector paramVectorScanLoggedOff = getParameterValues(PARAMETERS[0]);

    // check if the parameter exists
    if (paramVectorScanLoggedOff != null && paramVectorScanLoggedOff.size() > 0) {

      // ensure the parameter contains a single value
      if (paramVectorScanLoggedOff.size() > 1) {
        throw new CollectorException("HCVHC0010E", COMMON_MESSAGE_CATALOG,
                                     "Parameter {0} cannot have more that one value.",
                                     new Object[] {PARAMETERS[0]});
      }

      // verify the parameter value is correct
      String param = (String) paramVectorScanLoggedOff.get(0);
      if (param != null && !param.equals("")) {
        if (param.equals("1")) {
          scanLoggedOff = true;
        }
        else if (param.equals("0")) {
          scanLoggedOff = false;
        }
        else {
          throw new CollectorException("HCVHC0030E", COMMON_MESSAGE_CATALOG,
                                       "An incorrect value {0} for parameter {1} was specified.",
                                       new Object[] {param, PARAMETERS[0]});
        }
      }
    }

    // build the array for storing the output from the executable
    Vector stdOut = new Vector();
    Vector stdErr = new Vector();
    String[] cmd = new String[4];
    cmd[0] = "cscript";
    cmd[1] = "//nologo";

    // create the screen saver command
    cmd[2] = "." + File.separator + "scripts" + File.separator + CollectorName +
        File.separator + "screensaver.vbs";

    // create the regtool command
    cmd[3] = "/regtool:." + File.separator + "scripts" + File.separator +
        CollectorName + File.separator + "regtool.exe";

    // run the screensaver command
    int rc = exec(cmd, stdOut, stdErr);
    if (rc != 0 || stdErr.size() > 0) {
      String unexpectedReturnString = "returnCode=" + rc + "\n";
      for (int j = 0; j < stdErr.size(); j++) {
        unexpectedReturnString += stdErr.elementAt(j);
      }
      logMessage("HCVHC0062W", COMMON_MESSAGE_CATALOG,
                      "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
                      new Object[] {"cscript //nologo " + cmd[2],
                      unexpectedReturnString});

      throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG,
                                   "An error occurred when attempting to read the output from the following executable file: {0}.",
                                   new Object[] {"cscript //nologo " + cmd[2]});
    }

    // the following array contains the parsed information for all users.
    Vector screenSavers = new Vector();
    int state = 0;

    // parse the output from the execution call
    // For details on the information returned see
    // <code>parseInfo()</code>
    for (int i = 0; i < stdOut.size(); i++) {
      String line = ( (String) stdOut.elementAt(i)).trim();
      debug("line = " + line);

      // skip over empty lines and everything after the end of the information
      if (line.equals("") || state != 0) {
        continue;
      }

      // regTool encountered an error and returned [REGTOOL ERROR]
      if (line.startsWith("[REGTOOL ERROR]")){
        Message regToolMsg = errorMessage(
          "HCVHC0012E",
          COMMON_MESSAGE_CATALOG,
          "An error occurred attempting to run the following executable file: {0}.",
          new Object [] { "regtool.exe" });
        return new Message [] {regToolMsg};
      }

      // check for the end of the ScreenSaver information
      if (line.equals("[END INFO]")) {
        state = 1;
        continue;
      }

      // skip over the header line
      if (line.equals("[START INFO]")) {
        continue;
      }

      // 6 lines in state==0 represent the following information
      // (indexed relative to current line i)
      //  0 user = userID
      //  1 [Default|Screen_Saver](policy|user) active =0/1(timeout/secondsToHotKey)
      //  2 secure 0/-1
      //  3 timeout = timeout
      //  4 policy = XXX|NONE|[ERROR...]
      //  5 IsLoggedIn = 0/1
      parseInfo(screenSavers, line, ((String) stdOut.elementAt(i + 1)).trim(),
                ((String) stdOut.elementAt(i + 2)).trim(),
                ((String) stdOut.elementAt(i + 3)).trim(),
                ((String) stdOut.elementAt(i + 4)).trim(),
                ((String) stdOut.elementAt(i + 5)).trim(),
                scanLoggedOff
               );
      i = i + 5;
    }

    // concatenate the information ScreenSaver information to the main data vector
    Vector v = messages[0].getDataVector();
    for (int i = 0; i < screenSavers.size(); i++) {
      v.addElement(screenSavers.elementAt(i));
    }

    return messages;
  }

  /**
   * Executes the screen saver collector by calling the internal method to execute
   * the collector.  This method handles all generated exceptions, and logs
   * them within JAC.
   *
   * @return The array of message objects containing the collected information
   *         for all screen saver definitions, or a single error message
   *         associated with the collector's execution.
   */
  public Message[] executeV2() {
    try {
      return(internalExecute());
    } catch (CollectorException e) {
      return e.getErrorMessages(this);
    } catch (Exception e) {
      debug("exception: " + e.toString());
      stackTrace(e, this, "executeV2");
      return CollectorException.createErrorMessagesFromException(this, e);
    }
  }

  //---------------------------------------------------------------------------------------
  // Utility methods used in the execution method
  //---------------------------------------------------------------------------------------

  /**
  * Executes the command in cmd[] and collects its standard output and standard
  * error lines in vectors.
  * The exit code of the command is returned, or -1 if it could not be run.
  */
  private int exec(String[] cmd, Vector stdOut, Vector stdErr) {
    int rc;
    String errString = "";
    String line = "";
    entry(this, "exec(String[] cmd, Vector, Vector)");

    if (DEBUG) {
      debug("exec CMD=");
      for (int i = 0; i < cmd.length; i++) {
        debug(" " + i + ":" + cmd[i]);
      }
    }

    Process process = null;
    BufferedReader stdOutBufReader = null;
    BufferedReader stdErrBufReader = null;
    try {

      // invoke the command
      process = Runtime.getRuntime().exec(cmd);

      // open readers for standard output and standard error
      stdOutBufReader = new BufferedReader(new InputStreamReader(process.
          getInputStream()));
      stdErrBufReader = new BufferedReader(new InputStreamReader(process.
          getErrorStream()));

      try {
        while ( (line = stdOutBufReader.readLine()) != null) {
          debug("stdOut: " + line);
          line = line.trim();
          if (!line.equals("")) {
            stdOut.add(line);
          }
          line = "";
        }

        if (stdErrBufReader.ready()) {

          while ( (line = stdErrBufReader.readLine()) != null) {
            debug("stdErr: " + line);
            line = line.trim();
            if (!line.equals("")) {
              stdErr.add(line);
            }
            line = "";
          }
        }
      } catch (Exception e) {
        // log the read failure and continue
        logMessage("HCVHC0007E", COMMON_MESSAGE_CATALOG,
                        "An error occurred while reading the output from the {0} command.",
                        new Object[] {cmd});
        stackTrace(e, this, "exec(String[] cmd, Vector,Vector)");
      }

      // wait for the call to return
      process.waitFor();

      // put any output into the info vector
      while (true) {

        // check for additional information on standard out and standard error
        if (!stdErrBufReader.ready() && !stdOutBufReader.ready()) {
          break;
        }

        // process the remaining output, if any
        while ( (line = stdErrBufReader.readLine()) != null) {
          debug("stdERR: " + line);
          line = line.trim();
          if (!line.equals("")) {
            stdErr.add(line);
          }
          line = "";
        }

        while ( (line = stdOutBufReader.readLine()) != null) {
          debug("stdOut = " + line);
          line = line.trim();
          if (!line.equals("")) {
            stdOut.add(line);
          }
          line = "";
        }
      }
      rc = process.exitValue();
    } catch (Exception e) {
      logMessage("HCVHC0006E", COMMON_MESSAGE_CATALOG,
                      "An error occurred running the {0} command.",
                      new Object []{cmd});
      stackTrace(e, this, "exec(String[], Vector,Vector)");
      rc = -1;
    } finally {
      try {
        if (stdOutBufReader != null) {
          stdOutBufReader.close();
        }
        if (stdErrBufReader != null) {
          stdErrBufReader.close();
        }
        if (process != null) {
          process.destroy();
        }
      } catch (Exception f) {
        // There is no remedial action associated with a failure to close the
        // readers or close the process execution stream.
      }
    }

    debug("rc=" + rc);
    exit(this, "exec(String[], Vector,Vector) rc=" + rc);
    return rc;
  }

  /**
   * In this method we parse the the record [START INFO] ... [END INFO]
   * to extract the ScreenSavers info for a specific user context.
   * A record from the input vector stdOut is glued together
   * if it has the following form:
   * <pre>
   * [START INFO]
   * user= userID
   * [Default|Screen_Saver](policy|user) active =0/1(timeout/secondsToHotKey)
   * secure  0/-1
   * timeout = timeout
   * policy = XXX|NONE|[ERROR...]
   * IsLoggedIn = 0/1
   * [END INFO]
   * </pre>
   * @param ScreenSavers   vector receiving the parsed rows
   * @param userLine       First line - user line
   * @param activeLine     Second line - active I/0 hotkey
   * @param secureLine     Third line secure found 0/-1
   * @param timeoutLine    Forth line - Timeout found 0/XXX where XXX > 0
   * @param policyLine     Fifth line - policy/screen line presence
   * @param loggedInLine   Sixth line - Is logged in or not 0/1
   * @param scanLoggedOff  true for scanning logged off users, false otherwise
   */
  private void parseInfo(Vector ScreenSavers, String userLine,
                         String activeLine, String secureLine, String timeoutLine,
                         String policyLine, String loggedInLine,
                         boolean scanLoggedOff) {

    String user = null;
    String active = null;
    String activeOrigin = null;
    String timeout = null;
    String secure = null;
    String isLogged = null;
    String policy = null;

    user = userLine.substring(userLine.indexOf("=") + 1);
    debug("  userName=" + user);

    //Is screen saver active
    active = activeLine.substring(activeLine.indexOf("=") + 1);

    //Active origin - Policy or screen saver
    activeOrigin = activeLine.substring(activeLine.indexOf("(") + 1,
                                        activeLine.indexOf(")"));

    //Is screen saver secure
    secure = secureLine.substring(secureLine.indexOf("=") + 1);

    //Timeout in seconds
    timeout = timeoutLine.substring(timeoutLine.indexOf("=") + 1);

    //current user is logged on or not
    isLogged = loggedInLine.substring(loggedInLine.indexOf("=") + 1);

    //any policy
    policy = policyLine.substring(policyLine.indexOf("=") + 1);

    // reduce the active value to 1 or 0
    // 1rst case if the screensaver is not enabled
    if (active.equals("0")) {
      active = "0";
    }

    // 2nd case : a policy or screen saver is defined
    else if (!policy.equals("NONE") && !policy.startsWith("[ERROR")) {
      active = "1";
    }

    // 3rd case : active through a policy that makes the screen saver secure
    else if (activeOrigin.equals("policy") && secure.equals("1")) {
      active = "1";
    }
    else {
      active = "0";
    }

    debug(" timeOut=" + timeout);

    debug(" secure=" + secure);

    debug(" active=" + active);

    debug(" isLoggedIn=" + isLogged);

    // add the row
    debug("parseScreenSavers user=" + user + " active=" + active
          + " secure= " + secure + " timeout=" + timeout
          + " isLoggedIn=" + isLogged
          );

    Short isActive = new Short( (active != null && active.equals("1")) ?
                               TRUE : FALSE);
    Short isSecure = new Short( (secure != null && secure.equals("1")) ?
                               TRUE : FALSE);
    Short activationTime = new Short( (short) 0);
    if (timeout != null) {
      activationTime = new Short(timeout);
    }

    // screen savers that are not active are recorded as not secure and
    // with no timeout
    if (!active.equals("1")) {
      isSecure = new Short( (short) 0);
      activationTime = new Short( (short) 0);
    }

    // users that are not logged in are only recorded when logged off users
    // are scanned

    if (isLogged.equals("1") || scanLoggedOff) {
      Object[] sch = new Object[] {user, isActive, isSecure, activationTime,
                                   new Short(isLogged.equals("1") ? TRUE : FALSE)};
      ScreenSavers.add(sch);
    }
    else {
      debug(" userName = " + user + " not logged on");
    }
    return;
  }
}
