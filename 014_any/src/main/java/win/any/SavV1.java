/*
 * Collects Sophos Anti-Virus version, scan and update details on Windows and returns them as one
 * data row of the WIN_SAV_V1 table. executeV2 first builds a message whose first data element is
 * the array of column names from getTables. It then probes the registry to choose between two
 * layouts: the SAVService key (isV5), read from svf.xml, machine.xml and ischedlocal.cfg, or the
 * SweepNT key, read from the registry, readntg.txt and sweep.log. Later stages reuse locals set by
 * earlier ones, such as the open registry key, the install directory, filePath for warning text
 * and installFlag. A value that cannot be read is logged and left null; an exception that escapes
 * the local handlers replaces the whole result with a single error message.
 */
package win.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * All collected values live in executeV2 locals; the instance fields are fixed strings and the
 * DEBUG flag, so runs share no data.
 */
public class SavV1 extends CollectorV2 {
  private static final int RELEASE = 3;
  /**
   * Parallel to TABLE_DEFINITION: entry i names the table whose columns are TABLE_DEFINITION[i];
   * executeV2 only adds a data row to index 0.
   */
  private static final String[] TABLENAME = {"WIN_SAV_V1"};
  //NLS_DESCRIPTION_START
  private final String DESCRIPTION = new String("Description: Returns Sophos Anti-Virus information.");
  //NLS_DESCRIPTION_END

  // NOTE!!!!!!!!!!!!
  // Assumption: Add new columns at the END of this TABLE_DEFINITION vector.
  private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
    {
      new CollectorV2.CollectorTable.Column("PRODUCT_VERSION", Types.VARCHAR, 15),
      new CollectorV2.CollectorTable.Column("ENGINE_VERSION", Types.VARCHAR, 15),
      new CollectorV2.CollectorTable.Column("VIRUS_DEFN_VERSION", Types.VARCHAR, 15),
      new CollectorV2.CollectorTable.Column("VIRUS_DEFN_DATE", Types.VARCHAR, 20),
      new CollectorV2.CollectorTable.Column("LAST_SCAN_DATE", Types.TIMESTAMP, 0),
      new CollectorV2.CollectorTable.Column("LAST_UPDATED", Types.TIMESTAMP, 0),
      new CollectorV2.CollectorTable.Column("AUTOUPDATE_REPEAT_MINUTES", Types.INTEGER, 0)
    }
  };
  //----------------------------------------------------------------------------
  private static final String[] COMPATIBLE_OS = {"Windows"};
  /**
   * executeV2 counts this key as an install only when it has an InstallationStatus value, and then
   * reads Version and Path from it.
   */
  private static final String INSTALLED_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SweepNT";
  /**
   * Checked first; if it can be opened, every later stage takes the isV5 branch and INSTALLED_KEY
   * is never consulted.
   */
  private static final String V5_INSTALLED_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SAVService";
  private static final String INSTALL_PATH_KEY_VALUE = "Path";

  /**
   * Its Installation Path value is the base directory for svf.xml (with V5_INSTALL_PATH_EXT) and,
   * through V5_REPEAT_MINUTES_PATH_KEY, for ischedlocal.cfg (with the Config extension).
   */
  private static final String V5_INSTALL_PATH_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\AutoUpdate";
  private static final String V5_INSTALL_PATH_KEY_VALUE = "Installation Path";
  /**
   * Appended after PATH_SEPARATOR to the Installation Path; svf.xml is looked up inside the
   * resulting directory.
   */
  private static final String V5_INSTALL_PATH_EXT = "\\Cache\\savxp";
  private static final String V5_INSTALL_PATH_FILE = "svf.xml";

  private static final String PROD_VERSION_KEY_VALUE = "Version";
  /**
   * The XML tag prefixes here are matched as plain substrings of a line, and the value is the text
   * between the line's first '>' and last '<', so each element must sit on one line.
   */
  private static final String V5_PROD_VERSION_KEY_VALUE = "<ProductVersion>";
  private static final String ENGINE_VERSION_KEY_VALUE = "Path";
  private static final String ENGINE_VERSION_FILE = "readntg.txt";
  private static final String V5_ENGINE_VERSION_KEY_VALUE = "<EngineVersion>";
  /**
   * readntg.txt lines are lower-cased before matching, and the text before the first colon must
   * equal this token once trimmed, so 'Virus engine version : 3.1' yields '3.1'.
   */
  private static final String ENGINE_VERSION_TOKEN = "virus engine version";
  private static final String V5_VIRUS_DEFN_VERSION_KEY_VALUE = "<VirusDataVersion>";
  private static final String VIRUS_DEFN_TOKEN = "virus data version";
  /**
   * Looked up in the same directory as readntg.txt, the Path value of INSTALLED_KEY.
   */
  private static final String LAST_SCAN_DATE_FILE = "sweep.log";
  /**
   * Case-sensitive substring; the last sweep.log line containing it supplies LAST_SCAN_DATE.
   */
  private static final String LAST_SCAN_DATE_VALUE = "scheduled job completed";

  /**
   * Its TempDir value, with a trailing 'Temp' replaced by V5_TEMP_DIR_PATH_EXT, is the directory
   * holding machine.xml.
   */
  private static final String V5_TEMP_DIR_PATH_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\SAVService\\Application";
  private static final String V5_TEMP_DIR_PATH_KEY_VALUE= "TempDir";
  private static final String V5_TEMP_DIR_PATH_EXT = "\\Config";
  private static final String V5_TEMP_DIR_PATH_FILE = "machine.xml";
  private static final String V5_LAST_SCAN_DATE_KEY_VALUE = "<lastTimeRun";
  /**
   * Must appear on the line right after a lastTimeRun line for that run to count as the last scan.
   */
  private static final String V5_NEXT_LINE_KEY_VALUE = "<lastState>completed</lastState>";
  /**
   * Only the first machine.xml line containing this prefix is parsed for LAST_UPDATED.
   */
  private static final String V5_LAST_UPDATED_KEY_VALUE = "<updateDate";

  private static final String V5_REPEAT_MINUTES_PATH_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Sophos\\AutoUpdate";
  private static final String V5_REPEAT_MINUTES_PATH_KEY_VALUE = "Installation Path";
  private static final String V5_REPEAT_MINUTES_PATH_EXT = "\\Config";
  /**
   * Lines of this file are split on '='; the trimmed left side must equal SchedEnable or Frequency
   * exactly.
   */
  private static final String V5_REPEAT_MINUTES_PATH_FILE = "ischedlocal.cfg";
  private static final String V5_AUTOUPDATE_ENABLE_KEY_VALUE = "SchedEnable";
  private static final String V5_REPEAT_MINUTES_KEY_VALUE = "Frequency";

  /**
   * getClass() resolves at run time, so a subclass reports and looks up messages under its own
   * name.
   */
  private final String COLLECTOR_NAME = this.getClass().getName();
  private static final String PATH_SEPARATOR = "\\";
  /**
   * Collector-specific catalog name, 'win.any.SavV1Messages' for this class; shared messages come
   * from COMMON_MESSAGE_CATALOG instead.
   */
  private final String COLLECTOR_MESSAGE_CATALOG = new StringBuffer().append(COLLECTOR_NAME).append("Messages").toString();
  private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
  private static final String EXECUTE_METHOD_NAME = "executeV2()";
    
  /**
   * When true, values are printed to standard output and the outer catch prints the stack trace;
   * nothing in this class sets it.
   */
  private boolean DEBUG = false;

  public SavV1() {
  }
  //----------------------------------------------------------------------------
  public String[] getCompatibleOS() {
    // Returns the static array itself, so a caller that writes to it changes the list for every
    // instance.
    return COMPATIBLE_OS;
  }
  //----------------------------------------------------------------------------
  public CollectorV2.CollectorTable[] getTables() {

    // Builds new table objects on each call, one per TABLENAME entry, adding columns in
    // TABLE_DEFINITION order; executeV2 relies on that order for both the header row and the data
    // row.
    CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLENAME.length];

    for (int tableindex = 0; tableindex < TABLENAME.length; tableindex++) {
      tables[tableindex] = new CollectorV2.CollectorTable(TABLENAME[tableindex]);
      for (int columnindex = 0; columnindex < TABLE_DEFINITION[tableindex].length; columnindex++) {
        tables[tableindex].addColumn(TABLE_DEFINITION[tableindex][columnindex]);
      }
    }
    return (tables);
  }
  //----------------------------------------------------------------------------
  public int getReleaseNumber() {
    return (RELEASE);
  }
  //----------------------------------------------------------------------------
  public String getDescription() {
    return (DESCRIPTION);
  }
  //----------------------------------------------------------------------------
  public Vector getParameters() {
    // The collector takes no parameters; a new empty Vector is returned on each call.
    Vector params = new Vector();
    return params;
  }
  //----------------------------------------------------------------------------
  public Message[] executeV2() {

    // ************** Start of variable declaration section.
    Message[] collectorMT = null;
    Vector[] columnNameVectorArray = null;
    CollectorV2.CollectorTable[] tableDefinition = null;
    // exists records that one of the two install keys was found and isV5 which one; registryKey
    // keeps the found key for the product and engine reads that follow.
    boolean exists = false;
    RegistryKey registryKey = null;
    RegistryKey registryKey2 = null;
    boolean isV5 = false;
    // Set when an expected file or directory is missing or unreadable; it suppresses the later
    // generic 'unable to obtain' warnings for the version fields, since a more specific warning
    // was already logged. Registry failures do not set it.
    boolean installFlag = false;
    File installPath = null;
    File versionFile = null;
    String temp_installPath = null;
    // Holds the path of the file chosen by the most recent stage; the generic warnings below name
    // it, so they report that stage's file.
    String filePath = "";
    String product_version = null;
    String storeProdLine = null;
    String engine_version = null;
    String storeEngineLine = null;
    String virus_defn_version = null;
    String storeVirusLine = null;
    String virus_defn_date = null;
    Timestamp last_scan_date = null;
    Timestamp last_updated = null;
    // Stays null unless the isV5 branch reads a Frequency value or falls back to 60.
    Integer autoupdate_repeat_minutes = null;
    Object[] rowData = null;

    BufferedReader bufferedReader = null;
    // ************** End of variable declaration section


    // ************** Start of executional statements section
    try {
      // entry is paired with exit on each of the three return paths of this method.
      entry(this, EXECUTE_METHOD_NAME);
      // One message per table; the column-name array goes in first so the data row added at the
      // end follows it.
      collectorMT = new Message[TABLENAME.length];
      columnNameVectorArray = new Vector[TABLENAME.length];
      tableDefinition = getTables();

      for (int tableIndex = 0; tableIndex < TABLENAME.length; tableIndex++) {

        // Build message table from collector data model
        collectorMT[tableIndex] = new Message(TABLENAME[tableIndex]);

        // Get Column vector for current table
        columnNameVectorArray[tableIndex] = tableDefinition[tableIndex].getColumns();

        // Construct Vector of Column name Strings
        String columnNames[] = new String[columnNameVectorArray[tableIndex].size()];
        // Reads each Column's name in definition order, giving the header row.
        for (int colNum = 0; colNum < columnNameVectorArray[tableIndex].size(); colNum++) {
          columnNames[colNum] = ((CollectorV2.CollectorTable.Column) columnNameVectorArray[tableIndex].elementAt(colNum)).getName();
        }

        // Add column names to the Enterprise Message
        collectorMT[tableIndex].getDataVector().addElement(columnNames);
      }

      //*******************************************************************************************
      //*******************************************************************************************
      //*******************************************************************************************
      // BEGIN RETRIEVE DATA foreach SavV1 MEASURE
      //*******************************************************************************************
      //*******************************************************************************************
      //*******************************************************************************************
      // Check for the existence of Sophos Anti-Virus software
      try {
        // Each probe has its own handlers so a failed SAVService check falls through to the
        // SweepNT check; the outer catch only logs, leaving exists false.
        try {
          registryKey = new RegistryKey(V5_INSTALLED_KEY);
          // The subkey list is discarded; the call only proves the key can be opened. On success
          // isV5 is true and every later stage takes its V5 branch.
          registryKey.getSubKeys();
          exists = true;
          isV5 = true;
        } catch(NoSuchKeyException nske) {
        } catch (NoSuchValueException nsve) {
        } catch (RegistryException re) {
        } catch (NullPointerException npe) {
        }

        if (!isV5) {
          try {
            registryKey = new RegistryKey(INSTALLED_KEY);
            // The value itself is ignored; only its presence marks an install. registryKey stays
            // on this key for the Version and Path reads below.
            registryKey.getStringValue("InstallationStatus");
            exists = true;
          } catch(NoSuchKeyException nske) {
          } catch (NoSuchValueException nsve) {
          } catch (RegistryException re) {
          } catch (NullPointerException npe) {
          }
        }
      } catch (Exception e) {
        // Log message
        logMessage("HCVHC0000E",
                   COMMON_MESSAGE_CATALOG,
                   "The {0} collector encountered an exception in the {1} method. " +
                   "The following exception was not handled: {2}.",
                   new Object[] {this.COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()});
      }

    // Not installed: the returned message holds only the header row, with no data row.
    if (!exists) {
      // Log message
      logMessage("HCVWA0322W",
                 COLLECTOR_MESSAGE_CATALOG,
                 "Sophos Anti-Virus software is not installed on this system.");
      exit(this, EXECUTE_METHOD_NAME);
      return (collectorMT);
    }

    // Get Product version from Windows Registry
    if (!isV5) {
      try {
        // registryKey still refers to the INSTALLED_KEY opened during detection, so this read
        // depends on that probe having succeeded.
        product_version = registryKey.getStringValue(PROD_VERSION_KEY_VALUE);
      } catch (NoSuchValueException nsve) {
        // Log message
        logMessage("HCVWA0321W",
                   COLLECTOR_MESSAGE_CATALOG,
                   "Registry value {0} does not exist for the key {1} in the Windows registry.",
                   new Object[] {PROD_VERSION_KEY_VALUE, INSTALLED_KEY});
      } catch (RegistryException re) {
        // Log message
        logMessage("HCVHC0054W",
                   COMMON_MESSAGE_CATALOG,
                   "An error occurred while obtaining the {0} information from the registry.",
                   new Object[] {"PRODUCT_VERSION"});
      }
    }
    else {
      // Try trick via file
      try {
        // Reads Installation Path from the AutoUpdate key and appends PATH_SEPARATOR and the savxp
        // extension to get the directory holding svf.xml.
        registryKey2 = new RegistryKey(V5_INSTALL_PATH_KEY);
        temp_installPath = registryKey2.getStringValue(V5_INSTALL_PATH_KEY_VALUE);
        temp_installPath = temp_installPath + PATH_SEPARATOR + V5_INSTALL_PATH_EXT;
        installPath = new File(temp_installPath);

        // A missing directory or file sets installFlag and logs its own warning; the version
        // fields then stay null.
        if (installPath.exists()) {
          filePath = new StringBuffer().append(temp_installPath).append(PATH_SEPARATOR).append(V5_INSTALL_PATH_FILE).toString();
          versionFile = new File(filePath);
          if (versionFile.exists()) {
            String nextLine = null;
            // FileReader throws FileNotFoundException if the file cannot be opened; the enclosing
            // try handles only registry exceptions, so that reaches the outer catch at the end and
            // the whole run returns an error message.
            bufferedReader = new BufferedReader(new FileReader(versionFile));
            if (bufferedReader == null) {
              installFlag = true;
              // log message
              logMessage("HCVHC0022W",
                         COMMON_MESSAGE_CATALOG,
                         "An error occurred opening the file {0}.",
                         new Object[] {V5_INSTALL_PATH_FILE});
            }
            else {
              try {
                // One pass keeps the last line containing each tag; the else-if chain assigns a
                // line to at most one tag, with ProductVersion tested first.
                while ((nextLine = bufferedReader.readLine()) != null) {
                  if (nextLine.indexOf(V5_PROD_VERSION_KEY_VALUE) > -1) {
                    storeProdLine = nextLine;
                  }
                  else if (nextLine.indexOf(V5_ENGINE_VERSION_KEY_VALUE) > -1) {
                    storeEngineLine = nextLine;
                  }
                  else if (nextLine.indexOf(V5_VIRUS_DEFN_VERSION_KEY_VALUE) > -1) {
                    storeVirusLine = nextLine;
                  }
                }
              } catch (IOException ioe) {
                // A read error keeps the lines stored before it and sets installFlag so no generic
                // warning follows.
                installFlag = true;
                // log message
                logMessage("HCVHC0023W",
                           COMMON_MESSAGE_CATALOG,
                           "An error occurred reading the file {0}.",
                           new Object[] {filePath});
              } finally {
                try {
                  // Close errors are ignored; the lines already stored are still used.
                  if (bufferedReader != null) bufferedReader.close();
                } catch (Exception e) {}
              }
            }

            if (storeProdLine!=null) {
              String prod_substring = null;

              // For the line '<ProductVersion>7.1</ProductVersion>' strt is 16 and stop is 19,
              // giving '7.1'; an empty element gives stop equal to strt and leaves product_version
              // null.
              int strt = storeProdLine.indexOf(">") + 1;
              int stop = storeProdLine.lastIndexOf("<");
              if (stop > strt) {
                prod_substring = storeProdLine.substring(strt, stop);
                product_version = prod_substring;
              }
            }
            // Warned only when no missing-file or read problem was already reported.
            if (!installFlag) {
              if (product_version==null) {
                // log message
                logMessage("HCVWA0323W",
                           COLLECTOR_MESSAGE_CATALOG,
                           "Unable to obtain {0} information from file {1}.",
                           new Object[] {"PRODUCT_VERSION", filePath});
              }
            }
          }
          else {
            // log message
            installFlag = true;
            logMessage("HCVHC0011W",
                       COMMON_MESSAGE_CATALOG,
                       "File {0} does not exist.",
                       new Object[] {filePath} );
          }
        }
        else {
          // log message
          installFlag = true;
          logMessage("HCVHC0053W",
                     COMMON_MESSAGE_CATALOG,
                     "The {0} directory does not exist.",
                     new Object[] {temp_installPath} );
        }
      }catch (NoSuchKeyException nske) {
        // Log message
        logMessage("HCVWA0320W",
                   COLLECTOR_MESSAGE_CATALOG,
                   "Registry key {0} was not found in the Windows registry.",
                   new Object[] {V5_INSTALL_PATH_KEY});
      } catch (NoSuchValueException nsve) {
        // Log message
        logMessage("HCVWA0321W",
                   COLLECTOR_MESSAGE_CATALOG,
                   "Registry value {0} does not exist for the key {1} in the Windows registry.",
                   new Object[] {V5_INSTALL_PATH_KEY_VALUE, V5_INSTALL_PATH_KEY});
      } catch (RegistryException re) {
        // Log message
        logMessage("HCVHC0054W",
                   COMMON_MESSAGE_CATALOG,
                   "An error occurred while obtaining the {0} information from the registry.",
                   new Object[] {"PRODUCT_VERSION"});
      }
    }
    // Debug output goes to standard output, not the collector log.
    if (DEBUG) System.out.println("product_version is " + product_version);

    // SweepNT layout: the Path value of INSTALLED_KEY names the directory holding readntg.txt;
    // installPath and temp_installPath set here are reused by the LAST_SCAN_DATE stage.
    if (!isV5) {
      try {
        // Get location of virus engine file from Windows Registry
        temp_installPath = registryKey.getStringValue(ENGINE_VERSION_KEY_VALUE);
        installPath = new File(temp_installPath);

        // If the directory or file is missing, installFlag is set and the engine, virus version
        // and date fields stay null.
        if (installPath.exists()) {
          filePath = new StringBuffer().append(temp_installPath).append(PATH_SEPARATOR).append(ENGINE_VERSION_FILE).toString();
          versionFile = new File(filePath);

          if (versionFile.exists()) {
            bufferedReader = new BufferedReader(new FileReader(versionFile));
            if (bufferedReader == null) {
              installFlag = true;
              // log message
              logMessage("HCVHC0022W",
                         COMMON_MESSAGE_CATALOG,
                         "An error occurred opening the file {0}.",
                         new Object[] {ENGINE_VERSION_FILE});
            }
            else {
              try {
                String nextLine = "";
                String newLine = "";
                String listLine = "";
                while ((nextLine = bufferedReader.readLine()) != null) {
                  // Each matching line is checked on its own, so the last well-formed one wins;
                  // splitting on ':' makes the value only the text up to the next colon.
                  if (nextLine.toLowerCase().indexOf(ENGINE_VERSION_TOKEN) > -1) {
                    StringTokenizer token = new StringTokenizer(nextLine, ":");
                    if ((token.countTokens() > 1) &&  (token.nextToken().trim().toLowerCase().equals(ENGINE_VERSION_TOKEN))) {
                      engine_version = token.nextToken().trim();
                    }
                  }
                  if (nextLine.toLowerCase().indexOf(VIRUS_DEFN_TOKEN) > -1) {
                    StringTokenizer token = new StringTokenizer(nextLine, ":");
                    if ((token.countTokens() > 1) &&  (token.nextToken().trim().toLowerCase().equals(VIRUS_DEFN_TOKEN))) {
                      listLine = token.nextToken().trim();
                      // The virus data value is split on ','. For 'Virus data version : 4.20, D'
                      // the version is '4.20' and the date 'D'; with no comma only the version is
                      // updated.
                      StringTokenizer token2 = new StringTokenizer(listLine, ",");
                      int token_count2 = token2.countTokens();
                      if (token_count2 >=1) {
                        if (token2.hasMoreTokens()) {
                          virus_defn_version = token2.nextToken().trim();
                        }
                      }

                      if (token_count2 >= 2) {
                        if (token2.hasMoreTokens()) {
                          virus_defn_date = token2.nextToken().trim();
                        }
                      }
                    }
                  }
                }
              } catch (IOException ioe) {
                installFlag = true;
                // log message
                logMessage("HCVHC0023W",
                           COMMON_MESSAGE_CATALOG,
                           "An error occurred reading the file {0}.",
                           new Object[] {ENGINE_VERSION_FILE});
              } finally {
                try {
                  if (bufferedReader != null) bufferedReader.close();
                } catch (Exception e) {}
              }
            }
          }
          else {
            // log message
            installFlag = true;
            logMessage("HCVHC0011W",
                       COMMON_MESSAGE_CATALOG,
                       "File {0} does not exist.",
                       new Object[] {filePath} );
          }
        }
        else {
          // log message
          installFlag = true;
          logMessage("HCVHC0053W",
                     COMMON_MESSAGE_CATALOG,
                     "The {0} directory does not exist.",
                     new Object[] {temp_installPath} );
        }
      } catch (NoSuchValueException nsve) {
        // Log message
        logMessage("HCVWA0321W",
                   COLLECTOR_MESSAGE_CATALOG,
                   "Registry value {0} does not exist for the key {1} in the Windows registry.",
                   new Object[] {ENGINE_VERSION_KEY_VALUE, INSTALLED_KEY});
      } catch (RegistryException re) {
        // Log message
        logMessage("HCVHC0054W",
                   COMMON_MESSAGE_CATALOG,
                   "An error occurred while obtaining the {0} information from the registry.",
                   new Object[] {"ENGINE_VERSION"});
      }
    }
    else {
      // Try trick via file for V5
      if (storeEngineLine!=null) {
        String engine_substring = null;

        // Same first-'>' to last-'<' extraction as for the product version, applied to the
        // EngineVersion line stored while reading svf.xml.
        int strt2 = storeEngineLine.indexOf(">") + 1;
        int stop2 = storeEngineLine.lastIndexOf("<");
        if (stop2 > strt2) {
          engine_substring = storeEngineLine.substring(strt2, stop2);
          engine_version = engine_substring;
        }
      }
      // VirusDataVersion gives only the version; this branch never sets virus_defn_date, so
      // VIRUS_DEFN_DATE is null for V5 and its warning below is limited to the SweepNT layout.
      if (storeVirusLine!=null) {
        String virus_substring = null;

        int strt3 = storeVirusLine.indexOf(">") + 1;
        int stop3 = storeVirusLine.lastIndexOf("<");
        if (stop3 > strt3) {
          virus_substring = storeVirusLine.substring(strt3, stop3);
          virus_defn_version = virus_substring;
        }
      }
    }

    // installFlag covers both layouts, so a missing or unreadable svf.xml or readntg.txt
    // suppresses these warnings; filePath names the file that stage used.
    if (!installFlag) {
      if (engine_version==null) {
        // log message
        logMessage("HCVWA0323W",
                   COLLECTOR_MESSAGE_CATALOG,
                   "Unable to obtain {0} information from file {1}.",
                   new Object[] {"ENGINE_VERSION", filePath});
      }
    }
    if (DEBUG) System.out.println("engine_version is " + engine_version);

    if (!installFlag) {
      if (virus_defn_version==null) {
        // log message
        logMessage("HCVWA0323W",
                   COLLECTOR_MESSAGE_CATALOG,
                   "Unable to obtain {0} information from file {1}.",
                   new Object[] {"VIRUS_DEFN_VERSION", filePath});
      }
    }
    if (DEBUG) System.out.println("virus_defn_version is " + virus_defn_version);

    if (!isV5) {
      if (!installFlag) {
        if (virus_defn_date==null) {
          // log message
          logMessage("HCVWA0323W",
                     COLLECTOR_MESSAGE_CATALOG,
                     "Unable to obtain {0} information from file {1}.",
                     new Object[] {"VIRUS_DEFN_DATE", filePath});
        }
      }
    }
    if (DEBUG) System.out.println("virus_defn_date is " + virus_defn_date.toString());

    // Shared by the date parsers below; the V5 branch resets it before each parse.
    boolean appfail = false;
    if (!isV5) {
      // installPath is the readntg.txt directory; it is null when the Path value could not be
      // read, and then this stage is skipped silently, as is a missing directory that was reported
      // above.
      if (installPath != null && installPath.exists()) {
        boolean readFail = false;
        filePath = new StringBuffer().append(temp_installPath).append(PATH_SEPARATOR).append(LAST_SCAN_DATE_FILE).toString();
        versionFile = new File(filePath);

        if (versionFile.exists()) {
          String lastLine = null;
          bufferedReader = new BufferedReader(new FileReader(versionFile));
          if (bufferedReader == null) {
            readFail = true;
            // log message
            logMessage("HCVHC0022W",
                       COMMON_MESSAGE_CATALOG,
                       "An error occurred opening the file {0}.",
                       new Object[] {filePath});
          }
          else {
            try {
              String nextLine = null;
              while ((nextLine = bufferedReader.readLine()) != null) {
                // Keeps the last matching line in file order.
                if ((nextLine.indexOf(LAST_SCAN_DATE_VALUE) > -1)) {
                  lastLine = nextLine;
                }
              }
            } catch (IOException ioe) {
              readFail = true;
              // log message
              logMessage("HCVHC0023W",
                         COMMON_MESSAGE_CATALOG,
                         "An error occurred reading the file {0}.",
                         new Object[] {filePath});
            } finally {
              try {
                if (bufferedReader != null) bufferedReader.close();
              } catch (Exception e) {}
            }
          }

          if (lastLine!=null) {
            // The last matching line holds "<weekday>, <month name> <day>, <year> <hh:mm> ..."
            String timeVal = null;

            String month = null;
            String year = null;
            String day = null;

            try {
              // The time is the last whitespace-separated token containing ':'; if none does,
              // timeVal stays null and the indexOf below throws, which the catch turns into
              // appfail.
              StringTokenizer lstoken = new StringTokenizer(lastLine);
              while (lstoken.hasMoreTokens()) {
                String coltoken = lstoken.nextToken();
                if (coltoken.indexOf(":") > -1) {
                  timeVal = coltoken;
                }
              }
              // Everything after the first comma is read as month name, day and year: for 'Monday,
              // March 5, YYYY 14:30 ...' this gives monthName 'March', day '5,' and year 'YYYY'.
              int beginstr = lastLine.indexOf(",");
              String just_date = lastLine.substring(beginstr + 1);

              StringTokenizer lstoken2 = new StringTokenizer(just_date);
              String monthName = lstoken2.nextToken();
              day = lstoken2.nextToken();
              year = lstoken2.nextToken();

              // Only full English month names are recognized; any other name leaves month null, so
              // no scan date is stored and appfail is set.
              if (monthName.equals("January")) {
                month = "1";
              } else if (monthName.equals("February")) {
                month = "2";
              } else if (monthName.equals("March")) {
                month = "3";
              } else if (monthName.equals("April")) {
                month = "4";
              } else if (monthName.equals("May")) {
                month = "5";
              } else if (monthName.equals("June")) {
                month = "6";
              } else if (monthName.equals("July")) {
                month = "7";
              } else if (monthName.equals("August")) {
                month = "8";
              } else if (monthName.equals("September")) {
                month = "9";
              } else if (monthName.equals("October")) {
                month = "10";
              } else if (monthName.equals("November")) {
                month = "11";
              } else if (monthName.equals("December")) {
                month = "12";
              }
              // Drops the trailing comma, turning '5,' into '5'.
              int commafinder = day.indexOf(",");
              if (commafinder > -1) {
                day = day.substring(0, day.indexOf(","));
              }
              // check if time separator is present
              int testtime = timeVal.indexOf(":");
              // Timestamp.valueOf needs seconds, so a time with one colon gets ':00': '14:30'
              // becomes '14:30:00' while '14:30:15' is kept.
              if (testtime > -1) {
                int check2sec = timeVal.substring(testtime + 1).indexOf(":");
                if (check2sec < 0) {
                  timeVal = new StringBuffer().append(timeVal).append(":00").toString();
                }
              }
            } catch (Exception e) {
              // A parse failure, such as too few tokens after the comma, only marks the value as
              // unavailable.
              appfail = true;
            }
            if (year!=null && month!=null && day!=null && timeVal!=null) {
              // Month and day are not zero-padded, which Timestamp.valueOf accepts, so 'YYYY-3-5
              // 14:30:00' in the example form is valid. This call sits outside the inner try, so
              // an IllegalArgumentException for a malformed string reaches the outer catch and the
              // whole run returns an error message.
              last_scan_date = Timestamp.valueOf(new StringBuffer().append(year).append("-").append(month).append("-").append(day).append(" ").append(timeVal).toString());
            }
            else {
              appfail = true;
            }
          }
          // A read failure already logged its own warning, so the generic one covers only a
          // missing line or one that could not be parsed.
          if (!readFail && (lastLine==null || appfail)) {
            // log message
            logMessage("HCVWA0323W",
                       COLLECTOR_MESSAGE_CATALOG,
                       "Unable to obtain {0} information from file {1}.",
                       new Object[] {"LAST_SCAN_DATE", filePath});
          }
        }
        else {
          // log message
          logMessage("HCVHC0011W",
                     COMMON_MESSAGE_CATALOG,
                     "File {0} does not exist.",
                     new Object[] {filePath} );
        }
      }
    }
    else {
      // Holds the 'hh:mm:ss' part built from machine.xml attributes.
      String last_scan_string = null;

      // V5 keeps the scan and update dates in machine.xml
      try {
        // registryKey is reassigned here; the detection key is not used again in this branch.
        registryKey = new RegistryKey(V5_TEMP_DIR_PATH_KEY);
        String temp_scanpath = registryKey.getStringValue(V5_TEMP_DIR_PATH_KEY_VALUE);

        // A TempDir ending in 'Temp' has that suffix replaced by V5_TEMP_DIR_PATH_EXT; any other
        // value is used as the directory unchanged.
        if (temp_scanpath.lastIndexOf("Temp") == temp_scanpath.length() - 4) {
          String temp_scanpath2 = temp_scanpath.substring(0, temp_scanpath.lastIndexOf("Temp"));
          temp_scanpath = new StringBuffer().append(temp_scanpath2).append(V5_TEMP_DIR_PATH_EXT).toString();
        }

        // Local to this branch and, like installFlag, suppresses the generic LAST_SCAN_DATE and
        // LAST_UPDATED warnings once a read error is logged.
        boolean readFail = false;
        File scanpath = new File(temp_scanpath);

        if (scanpath.exists()) {
          filePath = new StringBuffer().append(temp_scanpath).append(PATH_SEPARATOR).append(V5_TEMP_DIR_PATH_FILE).toString();
          versionFile = new File(filePath);
          if (versionFile.exists()) {
            String nextScanLine = null;
            String storeScanLine = null;
            String lastScanLine = null;
            String storeUpdateLine = null;
            bufferedReader = new BufferedReader(new FileReader(versionFile));
            if (bufferedReader == null) {
              readFail = true;
              // log message
              logMessage("HCVHC0022W",
                         COMMON_MESSAGE_CATALOG,
                         "An error occurred opening the file {0}.",
                         new Object[] {filePath});
            }
            else {
              try {
                // storeScanLine holds a lastTimeRun line and is promoted to lastScanLine only if
                // the completed-state line follows it; any line matching none of the three
                // prefixes clears it, though an updateDate line does not. The last completed run
                // in the file wins, while only the first updateDate line is kept.
                while ((nextScanLine = bufferedReader.readLine()) != null) {
                  if (nextScanLine.indexOf(V5_LAST_SCAN_DATE_KEY_VALUE) > -1) {
                    storeScanLine = nextScanLine;
                  }
                  else if (nextScanLine.indexOf(V5_NEXT_LINE_KEY_VALUE) > -1) {
                    // a run time counts only when the next line marks it completed
                    if (storeScanLine!=null) {
                      lastScanLine = storeScanLine;
                      storeScanLine = null;
                    }
                  }
                  else if (nextScanLine.indexOf(V5_LAST_UPDATED_KEY_VALUE) > -1) {
                    if (storeUpdateLine == null) {
                      storeUpdateLine = nextScanLine;
                    }
                  }
                  else {
                    storeScanLine = null;
                  }
                }
              } catch (IOException ioe) {
                readFail = true;
                // log message
                logMessage("HCVHC0023W",
                           COMMON_MESSAGE_CATALOG,
                           "An error occurred reading the file {0}.",
                           new Object[] {filePath});
              } finally {
                try {
                  if (bufferedReader != null) bufferedReader.close();
                } catch (Exception e) {}
              }
            }

            if (lastScanLine!=null) {
              String yearVal = null;
              String monthVal = null;
              String day = null;
              String hour = null;
              String minute = null;
              String secondVal = null;
              // Reset so each of the scan and update parses reports only its own failure.
              appfail = false;
              // Attributes are whitespace-separated tokens such as hour="14"; the value runs from
              // two past '=' to one before the end, so hour="14" gives '14'. Names are matched as
              // substrings of the token, not as exact attribute names.
              StringTokenizer vlstoken = new StringTokenizer(lastScanLine);

              while (vlstoken.hasMoreTokens()) {
                String coltoken = vlstoken.nextToken();
                if (coltoken.indexOf("year") > -1) {
                  yearVal = coltoken.substring(coltoken.indexOf("=") + 2, coltoken.length() - 1);
                }
                if (coltoken.indexOf("month") > -1) {
                  monthVal = coltoken.substring(coltoken.indexOf("=") + 2, coltoken.length() - 1);
                }
                if (coltoken.indexOf("day") > -1) {
                  day = coltoken.substring(coltoken.indexOf("=") + 2, coltoken.length() - 1);
                }
                if (coltoken.indexOf("hour") > -1) {
                  hour = coltoken.substring(coltoken.indexOf("=") + 2, coltoken.length() - 1);
                }
                if (coltoken.indexOf("minute") > -1) {
                  minute = coltoken.substring(coltoken.indexOf("=") + 2, coltoken.length() - 1);
                }
                if (coltoken.indexOf("second") > -1) {
                  // The seconds token is taken to end with the closing quote and '/>', so three
                  // characters are cut: second="05"/> gives '05'.
                  secondVal = coltoken.substring(coltoken.indexOf("=") +2, coltoken.length() - 3);
                }
              }
              // A missing attribute leaves the scan date null and sets appfail for the warning
              // below.
              if (hour!=null && minute!=null && secondVal!=null && yearVal!=null && monthVal!=null && day!=null) {
                last_scan_string = new StringBuffer().append(hour).append(":").append(minute).append(":").append(secondVal).toString();
                // The substring calls above and this Timestamp.valueOf are not in a local try, so
                // a malformed token or value reaches the outer catch instead of a warning.
                last_scan_date = Timestamp.valueOf(new StringBuffer().append(yearVal).append("-").append(monthVal).append("-").append(day).append(" ").append(last_scan_string).toString());
              }
              else {
                appfail = true;
              }
            }
            if (!readFail && (lastScanLine==null || appfail)) {
              // log message
              logMessage("HCVWA0323W",
                         COLLECTOR_MESSAGE_CATALOG,
                         "Unable to obtain {0} information from file {1}.",
                         new Object[] {"LAST_SCAN_DATE", filePath});
            }

            if (storeUpdateLine!=null) {
              String vtemp_updateDate = storeUpdateLine;
              StringTokenizer vlstoken = new StringTokenizer(vtemp_updateDate);
              String monthVal1 = null;
              String yearVal1 = null;
              String day1 = null;
              String vtemp_lastUpdate = null;
              String hour1 = null;
              String minute1 = null;
              String secondVal1 = null;
              // Reset so a failed scan-date parse does not mark LAST_UPDATED as failed.
              appfail = false;

              while (vlstoken.hasMoreTokens()) {
                String coltoken = vlstoken.nextToken();
                if (coltoken.indexOf("year") > -1) {
                  yearVal1 = coltoken.substring(coltoken.indexOf("=") + 2, coltoken.length() - 1);
                }
                if (coltoken.indexOf("month") > -1) {
                  monthVal1 = coltoken.substring(coltoken.indexOf("=") + 2, coltoken.length() - 1);
                }
                if (coltoken.indexOf("day") > -1) {
                  day1 = coltoken.substring(coltoken.indexOf("=") + 2, coltoken.length() - 1);
                }
                if (coltoken.indexOf("hour") > -1) {
                  hour1 = coltoken.substring(coltoken.indexOf("=") + 2, coltoken.length() - 1);
                }
                if (coltoken.indexOf("minute") > -1) {
                  minute1 = coltoken.substring(coltoken.indexOf("=") + 2, coltoken.length() - 1);
                }
                if (coltoken.indexOf("second") > -1) {
                  // Here seconds end one character before the first '/', so second="05"/> gives
                  // '05' even when text follows the tag end.
                  secondVal1 = coltoken.substring(coltoken.indexOf("=") +2, coltoken.indexOf("/") - 1);
                }
              }
              if (hour1!=null && minute1!=null && secondVal1!=null && yearVal1!=null && monthVal1!=null && day1!=null) {
                vtemp_lastUpdate = new StringBuffer().append(hour1).append(":").append(minute1).append(":").append(secondVal1).toString();
                last_updated = Timestamp.valueOf(new StringBuffer().append(yearVal1).append("-").append(monthVal1).append("-").append(day1).append(" ").append(vtemp_lastUpdate).toString());
              }
              else {
                appfail = true;
              }
            }
            // Warns when machine.xml was read but had no updateDate line or that line lacked an
            // attribute.
            if (!readFail && (storeUpdateLine==null || appfail)) {
              // log message
              logMessage("HCVWA0323W",
                         COLLECTOR_MESSAGE_CATALOG,
                         "Unable to obtain {0} information from file {1}.",
                         new Object[] {"LAST_UPDATED", filePath});
            }
          }
          else {
            // log message
            logMessage("HCVHC0011W",
                       COMMON_MESSAGE_CATALOG,
                       "File {0} does not exist.",
                       new Object[] {filePath} );
          }
        }
        else {
          // log message
          logMessage("HCVHC0053W",
                     COMMON_MESSAGE_CATALOG,
                     "The {0} directory does not exist.",
                     new Object[] {temp_scanpath} );
        }
      } catch(NoSuchKeyException nske) {
        // Log message
        logMessage("HCVWA0320W",
                   COLLECTOR_MESSAGE_CATALOG,
                   "Registry key {0} was not found in the Windows registry.",
                   new Object[] {V5_TEMP_DIR_PATH_KEY});
      } catch (NoSuchValueException nsve) {
        // Log message
        logMessage("HCVWA0321W",
                   COLLECTOR_MESSAGE_CATALOG,
                   "Registry value {0} does not exist for the key {1} in the Windows registry.",
                   new Object[] {V5_TEMP_DIR_PATH_KEY_VALUE, V5_TEMP_DIR_PATH_KEY});
      } catch (RegistryException re) {
        // Log message
        logMessage("HCVHC0054W",
               COMMON_MESSAGE_CATALOG,
               "An error occurred while obtaining the {0} information from the registry.",
               new Object[] {"LAST_SCAN_DATE"});
      }
    }
    if (DEBUG) System.out.println("last_scan_date is " + last_scan_date);
    if (DEBUG) System.out.println("last_updated is " + last_updated);

    // Only the V5 layout reports AUTOUPDATE_REPEAT_MINUTES; for the SweepNT layout it stays null
    // with no warning.
    if (isV5) {
      try {
        RegistryKey regKey = new RegistryKey(V5_REPEAT_MINUTES_PATH_KEY);
        String temp_repeatPath = regKey.getStringValue(V5_REPEAT_MINUTES_PATH_KEY_VALUE);

        // The extension already starts with a backslash, so it is appended directly.
        temp_repeatPath = temp_repeatPath + V5_REPEAT_MINUTES_PATH_EXT;
        File repeatPath = new File(temp_repeatPath);

        if (repeatPath.exists()) {
          filePath = new StringBuffer().append(temp_repeatPath).append(PATH_SEPARATOR).append(V5_REPEAT_MINUTES_PATH_FILE).toString();
          versionFile = new File(filePath);
          if (versionFile.exists()) {
            String nextRepeatLine = null;
            // Defaults to '0', so a file with no SchedEnable line counts as updates disabled and
            // the minutes are nulled.
            String schedEnable = "0";
            bufferedReader = new BufferedReader(new FileReader(versionFile));
            if (bufferedReader == null) {
              // log message
              logMessage("HCVHC0022W",
                         COMMON_MESSAGE_CATALOG,
                         "An error occurred opening the file {0}.",
                         new Object[] {filePath});
            }
            else {
              try {
                while ((nextRepeatLine = bufferedReader.readLine()) != null) {
                  // For a line 'Frequency = 60', splitting on '=' gives 'Frequency ' and ' 60',
                  // which trim to the name and 60. A value that does not parse as an integer is
                  // ignored, leaving any value from an earlier line.
                  if (nextRepeatLine.indexOf(V5_REPEAT_MINUTES_KEY_VALUE) > -1) {
                    StringTokenizer multtoken = new StringTokenizer(nextRepeatLine, "=");
                    if ((multtoken.countTokens() > 1) && (multtoken.nextToken().trim().equals(V5_REPEAT_MINUTES_KEY_VALUE))) {
                      try {
                        autoupdate_repeat_minutes = new Integer(multtoken.nextToken().trim());
                      } catch (Exception ex) {}
                    }
                  }
                  // SchedEnable is read the same way, and the last matching line decides.
                  if (nextRepeatLine.indexOf(V5_AUTOUPDATE_ENABLE_KEY_VALUE) > -1) {
                    StringTokenizer autoenabletoken = new StringTokenizer(nextRepeatLine, "=");
                    if ((autoenabletoken.countTokens() > 1) && (autoenabletoken.nextToken().trim().equals(V5_AUTOUPDATE_ENABLE_KEY_VALUE))) {
                      schedEnable = autoenabletoken.nextToken().trim();
                    }
                  }
                }

                // Checked only after the whole file is read, so the order of SchedEnable and
                // Frequency lines does not matter; an IOException skips both checks and keeps any
                // value already read.
                if (!schedEnable.equals("1")) {
                  autoupdate_repeat_minutes = null;

                  logMessage("HCVWA0324W",
                             COLLECTOR_MESSAGE_CATALOG,
                             "The value for {0} is set to null because data in file {1} indicates that automatic updates are not enabled.",
                             new Object[] {"AUTOUPDATE_REPEAT_MINUTES", filePath} );
                }
                else if (autoupdate_repeat_minutes==null) {
                  logMessage("HCVWA0323W",
                             COLLECTOR_MESSAGE_CATALOG,
                             "Unable to obtain {0} information from file {1}.",
                             new Object[] {"AUTOUPDATE_REPEAT_MINUTES", filePath});
                }
              } catch (IOException ioe) {
                // log message
                logMessage("HCVHC0023W",
                           COMMON_MESSAGE_CATALOG,
                           "An error occurred reading the file {0}.",
                           new Object[] {filePath});
              } finally {
                try {
                  if (bufferedReader != null) bufferedReader.close();
                } catch (Exception e) {}
              }
            }
          }
          else {
            // no schedule file: use 60 minutes
            autoupdate_repeat_minutes = new Integer("60");
          }
        }
        else {
          // log message
          logMessage("HCVHC0053W",
                     COMMON_MESSAGE_CATALOG,
                     "The {0} directory does not exist.",
                     new Object[] {temp_repeatPath} );
        }
      } catch (NoSuchKeyException nske) {
        // Log message
        logMessage("HCVWA0320W",
                   COLLECTOR_MESSAGE_CATALOG,
                   "Registry key {0} was not found in the Windows registry.",
                   new Object[] {V5_REPEAT_MINUTES_PATH_KEY});
      } catch (NoSuchValueException nsve) {
        // Log message
        logMessage("HCVWA0321W",
                   COLLECTOR_MESSAGE_CATALOG,
                   "Registry value {0} does not exist for the key {1} in the Windows registry.",
                   new Object[] {V5_REPEAT_MINUTES_PATH_KEY_VALUE, V5_REPEAT_MINUTES_PATH_KEY});
      } catch (RegistryException re) {
        // Log message
        logMessage("HCVHC0054W",
                   COMMON_MESSAGE_CATALOG,
                   "An error occurred while obtaining the {0} information from the registry.",
                   new Object[] {"AUTOUPDATE_REPEAT_MINUTES"});
      }
    }
    if (DEBUG) System.out.println("autoupdate_repeat_minutes is " + autoupdate_repeat_minutes);


    //*******************************************************************************************
    //*******************************************************************************************
    //*******************************************************************************************
    // END RETRIEVE DATA foreach SavV1 MEASURE
    //*******************************************************************************************
    //*******************************************************************************************
    //*******************************************************************************************



    //**********************************************************************************************
    //**********************************************************************************************
    //**********************************************************************************************
    // START TRANSFER DATA TO COLLECTOR MESSAGE TABLE
    //**********************************************************************************************
    //**********************************************************************************************
    //**********************************************************************************************

    // Build rowData array
        rowData = new Object[columnNameVectorArray[0].size()];

        // Add rowData to collectorMT
        rowData[0] = product_version;
        rowData[1] = engine_version;
        rowData[2] = virus_defn_version;
        rowData[3] = virus_defn_date;
        rowData[4] = last_scan_date;
        rowData[5] = last_updated;
        rowData[6] = autoupdate_repeat_minutes;

        // The row array has one slot per defined column, filled in TABLE_DEFINITION order; a
        // column appended there needs its value stored at the next index before this row is added
        // after the header.
        collectorMT[0].getDataVector().addElement(rowData);

    } catch (Exception e) {
      // Log message and return
      if (this.DEBUG) {
        e.printStackTrace();
      }
      // Any exception not handled locally, including file-open failures and Timestamp parse
      // errors, ends here: the trace is logged and the collected table is replaced by a single
      // error message.
      stackTrace(e, this, EXECUTE_METHOD_NAME);
      exit(this, EXECUTE_METHOD_NAME);
      return  new Message[] { errorMessage("HCVHC0000E",
                                           COMMON_MESSAGE_CATALOG,
                                           "The {0} collector encountered an exception in the {1} method. " +
                                           "The following exception was not handled: {2}.",
                                           new Object[] {this.COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})
              };
    }

    // Normal path: the message holds the header row and one data row, with null for each value
    // that could not be read.
    exit(this, EXECUTE_METHOD_NAME);
    return (collectorMT);

  }
}
