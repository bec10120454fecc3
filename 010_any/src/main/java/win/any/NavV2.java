package win.any;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

public class NavV2 extends CollectorV2 {

    // The release number of the Collector.
    private static final int RELEASE = 2;

    // Hold the name of the collector for the message catalog
    private final String COLLECTOR_NAME = this.getClass().getName();
    // Hold the name of the message catalog to be used.
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

    // Array of strings to hold the table names.
    private static final String[] TABLENAME = new String[]
    {
        "WIN_NAV_V2"
    };


    // A static string to hold the description of the Collector.
    private static final String DESCRIPTION =
        "Description: Returns Norton AntiVirus or Symantec AntiVirus scan information. \n"
        + " Command: GetLongPathName.exe \n"
        + " Registry Keys: various";

    // A 2D array of CollectorTableColumn objects to  hold the
    // ColumnName, ColumnType and ColumnPrecision  of the columns of the table.
    private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = new CollectorV2.CollectorTable.Column[][]
    {
        {
            new CollectorV2.CollectorTable.Column("NAV_CLIENT_VERSION", Types.VARCHAR, 50),
            new CollectorV2.CollectorTable.Column("LIVE_UPDATE_TIME", Types.VARCHAR, 5),
            new CollectorV2.CollectorTable.Column("LIVE_UPDATE_DAY_OF_WEEK", Types.INTEGER, 0),
            new CollectorV2.CollectorTable.Column("LIVE_UPDATE_DATE_OF_MONTH", Types.INTEGER, 0),
            new CollectorV2.CollectorTable.Column("LAST_VIRUS_DEFN_UPDATE", Types.TIMESTAMP, 0),
            new CollectorV2.CollectorTable.Column("LAST_SCAN_DATE", Types.TIMESTAMP, 0),
            new CollectorV2.CollectorTable.Column("FILES_AUTOPROTECT_ENABLED", Types.INTEGER, 1),
            new CollectorV2.CollectorTable.Column("OTHER_MAIL_AUTOPROTECT_ENABLED", Types.INTEGER, 1),
            new CollectorV2.CollectorTable.Column("LOTUS_AUTOPROTECT_ENABLED", Types.INTEGER, 1),
            new CollectorV2.CollectorTable.Column("AUTOPROTECTION_RUNNING", Types.INTEGER, 1),
            new CollectorV2.CollectorTable.Column("VIRUS_DEF_WATCH_RUNNING", Types.INTEGER, 1),
            new CollectorV2.CollectorTable.Column("PARENT_SERVER", Types.VARCHAR, 50)
        }
    };

    // A static string array to represents the Operating Systems this Collector can run on
    private static final String[] COMPATIBLE_OS = new String[]
    {
    "Windows", //$NON-NLS-1$
    };

    // Registry Keys
    private static final String SAV_S_INSTALL_PATH_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Symantec AntiVirus\\Install";
    private static final String NAV_S_INSTALL_PATH_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Norton AntiVirus NT\\Install";
    private static final String S_INSTALL_PATH_KEY_VALUE = "InstallDir";
    private static final String NAVCE_INSTALL_PATH_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
    private static final String NAVCE_INSTALL_PATH_KEY_VALUE = "Home Directory";
    private static final String LIVE_UPDATE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion\\PatternManager\\Schedule";
    private static final String LIVE_UPDATE_ENABLED_KEY_VALUE = "Enabled";
    private static final String LIVE_UPDATE_KEY_VALUE = "Type";
    private static final String V5_VIRUS_DEFN_UPDATE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Symantec\\Norton Antivirus\\Virus Defs\\LastUpdate";
    private static final String V5_VIRUS_DEFN_UPDATE_KEY_VALUE = "SystemTime";
    private static final String VIRUS_DEFN_UPDATE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
    private static final String VIRUS_DEFN_UPDATE_KEY_VALUE = "PatternFileDate";
    private static final String V5_LAST_SCAN_DATE_KEY = "HKEY_LOCAL_MACHINE\\Software\\Symantec\\Norton Antivirus\\LastScan";
    private static final String V5_LAST_SCAN_DATE_KEY_VALUE = "SystemTime";
    private static final String LAST_SCAN_DATE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
    private static final String LAST_SCAN_DATE_KEY_VALUE = "TimeOfLastScan";
    private static final String FILES_PROTECTION_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion\\Storages\\Filesystem\\RealTimeScan";
    private static final String FILES_PROTECTION_KEY_VALUE = "OnOff";
    private static final String OTHER_EMAIL_PROTECT_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion\\Storages\\InternetMail\\RealTimeScan";
    private static final String OTHER_EMAIL_PROTECT_KEY_VALUE = "OnOff";
    private static final String LOTUSNOTES_PROTECT_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion\\Storages\\LotusNotes\\RealTimeScan";
    private static final String LOTUSNOTES_PROTECT_KEY_VALUE = "OnOff";
    private static final String PARENT_SERVER = "HKEY_LOCAL_MACHINE\\SOFTWARE\\INTEL\\LANDesk\\VirusProtect6\\CurrentVersion";
    private static final String PARENT_SERVER_VALUE = "Parent";

    
    // A constant to hold the "\" in a command string
    private static final String PATH_SEPARATOR = "\\";

    // The message catalog shared by all collectors.
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    
    private static final String VBS_SCRIPT = "NavV2.vbs";


    
    // Create a Logger object to handle logging of trace/debug data.
    private Logger log;

    {
        // Initialize the Logger object.
        log = new Logger(this);
    }

    /**
     * This method returns an int to signify the release number of the Collector.
     **/
    public int getReleaseNumber()
    {
        return RELEASE;
    }

    /**
     * This method returns a String array containing the operating systems
     * this Collector is capable of running on.
     **/
    public String[] getCompatibleOS()
    {
        return COMPATIBLE_OS;
    }

    /**
     * Returns a string description of the Collector.
     */
    public String getDescription()
    {
        // This is a simple constant, so ...
        return DESCRIPTION;
    }

    /**
     * This method is meant to give the number of parameters needed for the
     * collector to run.
     * Pass back an empty vector since this collector has no parameters.
     **/
    public Vector getParameters()
    {
        return new Vector();
    }

    /**
     * This method returns the tables created by the subclass as an array of
     * CollectorTable object. The subclass must override this method to
     * supply the correct CollectorTable[].
     **/
    public CollectorV2.CollectorTable[] getTables()
    {

        // An array of CollectorTable objects to hold the result to be returned.
        CollectorV2.CollectorTable[] returnTableArray = new CollectorV2.CollectorTable[TABLENAME.length];
        // Iterate over the TABLENAME array
        for (int i = 0; i < TABLENAME.length; i++)
        {
            // Initialize each CollectorTable to the table names specified in the
            // TABLENAME array
            returnTableArray[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
        }
        // Iterate over the TABLENAME array
        for (int i = 0; i < TABLENAME.length; i++)
        {
            // .Iterate over the TABLE_DEFINITION[i] array of Column objects
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
            {
                // Add the current column definition to the CollectorTable[i] pointed
                // to by the returnTableArray[i]
                returnTableArray[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        // Return the tables thus formed.
        return returnTableArray;
    }

    /**
     * This method converts from minutes to hour.
     */
    private String minToHour(int minute)
    {
        // Enter the collector
        entryExit(this, "minToHour(int)");
        // Integer division gives the hour part.
        int hour = minute / 60;
        // The remainder of the division gives the minutes part
        int min = minute % 60;
        // Return the concatenation of the hour and the min.
        return (hour < 10 ? "0" + hour : "" + hour) + ":" + (min < 10 ? "0" + min : "" + min);
    }

    /**
     * Returns the MinofDay
     */
    private String getMinOfDay(RegistryKey regKey) throws Exception
    {
        // Enter the collector
        entryExit(this, "getMinOfDay(RegistryKey)");
        // String variable to store the value of MinOfDay
        String minOfDay = null;
        // Get the string value of the 'MinofDay' key
        minOfDay = regKey.getStringValue("MinofDay");
        log.info("MinOfDay is " + minOfDay);
        // Returning a substring of minOfDay from the character after the last 'x'
        // to end of the string
        return minToHour(Integer.parseInt(minOfDay.substring(minOfDay.lastIndexOf('x') + 1), 16));
    }

    /**
     * Checks whether a key is on or off
     */
    private String whetherOnOff(String KEY, String KEYVALUE) throws NoSuchKeyException, NoSuchValueException, RegistryException
    {
        // Getting the registry key
        RegistryKey regKey = new RegistryKey(KEY);
        // Getting the string value of the key.
        String filesProtectionActive = regKey.getStringValue(KEYVALUE);
        // Return 1 if the string value is 0x00000001. 0 otherwise.
        if (filesProtectionActive.equals("0x00000001"))
        {
            return "1";
        }
        else
        {
            return "0";
        }
    }
    /**
     * helper function to determine if a process is running
     */
    private String checkProcessRunning(String processName) throws IOException, CollectorException
    {
        String command;
        Process proc = null;

        String collectorName = this.getClass().getName();
        command = "cscript /nologo .\\scripts\\" + collectorName + PATH_SEPARATOR + VBS_SCRIPT + " /PROC_NAME:" + processName;
        log.debug("command = " + command);
        proc = Runtime.getRuntime().exec(command);
        String firstLine;
        BufferedReader fromProc = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        // Getting the error stream
        BufferedReader fromErrorStream = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
        String line = "";
        String errorData = "";
        while ((line = fromErrorStream.readLine()) != null)
        {
            errorData += line;
        }
        // if there was any output received from the error stream then something went terribly wrong running
        // the command.  Generally it would be a scripting error which we will consider an internal error
        // that should be required.
        if (errorData.length() > 0)
        {
            fromProc.close();
            fromErrorStream.close();
            proc.destroy();
            this.exit(this, "executeV2()");
            throw new CollectorException("HCVHC0018E", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", new Object[] {command, errorData});
        }
        // Get the value returned by the child process
        firstLine = fromProc.readLine();
        if (firstLine == null)
        {
            firstLine = "";
        }
        try
        {
            proc.waitFor();
            if (fromProc != null)
            {
                fromProc.close();
            }
            if (fromErrorStream != null)
            {
                fromErrorStream.close();
            }
            proc.destroy();
        }
        catch (InterruptedException ie)
        {
            ie.printStackTrace();
        }
        log.debug("tasklist output: " + firstLine);
        // the tasklist executable will generate the string "Input Error" which will be the first
        // word on the output line if something goes wrong. If that string is the output, then we
        // need to throw a CollectorException.
        if (firstLine.startsWith("Input Error:"))
        {
            this.exit(this, "executeV2()");
            throw new CollectorException("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {VBS_SCRIPT});
        }
        else if (firstLine.startsWith("Value"))
        {
            StringTokenizer tok = new StringTokenizer(firstLine);
            try
            {
                // Move the line token to the start of the line we want
                Object comp = tok.nextElement();
                comp = tok.nextElement();
                // Fetch the process name
                comp = tok.nextElement();
                if (((String)comp).equalsIgnoreCase(processName)) {
                    return "1";
                }
                else {
                    return "0";
                }
            }
            catch (NoSuchElementException ex)
            {
                return "0";
            }
        }
        else if (firstLine.equalsIgnoreCase("INFO: The process is not running"))
        {
            return "0";
        }
        else
        {
            // unexpected output from the executable file
            log.debug ("Unexpected output");
            throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {VBS_SCRIPT + ("\n" + firstLine)});
        }
    }

    /**
     * This method is the business method for the collector. It contains the
     * intelligence of the collector which does the checking and data collection.
     * It creates appropriate Message objects on error conditions or
     * adds the collected data to Table object. This method is expected to return
     * the Table containing data collected
     **/

    public Message[] internalExecute() throws Exception
    {
        Process proc = null;
        BufferedReader fromProc = null ;
        boolean NavCeCheck = false;
        String s_install_path = "";
        String collectorName;
        String navCommand = "";
        String vbsInput = "";
        RegistryKey regKey = null;
        Enumeration enumSubkeys = null;
        RegistryKey subkey = null;
        String subkeyName = "";
        String navCeVal = "";
        Integer day = null;
        Integer date = null;
        String minOfDay = null;

        String fileSystemAutoProtection = "0";
        String internetEmailProtection = "0";
        String lotusNotesProtection = "0";

        Timestamp last_scan_date = null;
        Timestamp last_virus_defn_update = null;
        String parentServer = null;
        String autoProtection = "";
        String virusDefinition = "";

        // An error/warning code. Defaulted to -1 to simplify logic.
        int errorValue = -1;

        // Make entry into the collector.
        entry(this, "executeV2()");
        // Create an array of Message objects.
        Message[] result = new Message[TABLENAME.length];
        // Holds the tables in an array of Vector objects.
        Vector[] tableVector = new Vector[TABLENAME.length];
        // Initialize the tables
        CollectorTable[] tables = this.getTables();
        // Iterate through the tables. i.e do this for every table in the array
        // contained in TABLENAME.
        // This Collector creates only one table. Hence, TABLENAME is effectively
        // a String containing the name of the only table returned.
        for (int i = 0; i < TABLENAME.length; i++)
        {
            // Construct a new Message object and pass in the name of the table.
            result[i] = new Message(TABLENAME[i]);
            // Get all the columns in this table and store it in the Vector object.
            tableVector[i] = tables[i].getColumns();
            // Construct and populate a String array to hold all the names of the
            // columns. This will be the first row in the Vector object returned.
            // Initialize the String[]. The String[] must be as long as the Vector
            // containing the columns.
            String[] columnNames = new String[tableVector[i].size()];
            // Get the names of each column and populate the String[]
            for (int j = 0; j < tableVector[i].size(); j++)
            {
                // Get each column and find it's name.
                columnNames[j] = ((CollectorV2.CollectorTable.Column)tableVector[i].elementAt(j)).getName();
            }
            // Add the array containing the names of all columns to the table
            // Vector object.
            result[i].getDataVector().addElement(columnNames);
        }

        // Get the name of the collector - only needed if this collector is defined as a 
        // CollectorClassLoader;
        ClassLoader currentCL = this.getClass().getClassLoader();
        if (currentCL instanceof CollectorClassLoader)
        {
            collectorName = ((CollectorClassLoader)currentCL).getCollectorClassName();
        }
        else
        {
            // Get the name of the collector.
            collectorName = this.getClass().getName();
        }

        try
        {
            try
            {
                regKey = new RegistryKey(SAV_S_INSTALL_PATH_KEY);
                //Code to retrieve value from registry.
                enumSubkeys = regKey.keyElements();
                NavCeCheck=true;
            }
            catch (NoSuchKeyException nskex)
            {
                // Symantec AntiVirus key not present; try the next location
            }

            if (NavCeCheck == false)
            {
                try
                {

                    regKey = new RegistryKey(NAV_S_INSTALL_PATH_KEY);
                    //Code to retrieve value from registry.
                    enumSubkeys = regKey.keyElements();
                    NavCeCheck=true;
                }
                catch (NoSuchKeyException nskex)
                {
                    // Norton AntiVirus key not present; try the next location
                }
            }
            
            if (NavCeCheck == false)
            {
                regKey = new RegistryKey(NAVCE_INSTALL_PATH_KEY);
                s_install_path = regKey.getStringValue(NAVCE_INSTALL_PATH_KEY_VALUE);
                NavCeCheck=true;
            }


            if (s_install_path == "")
            {
                // Looping through all values under key enumSubkeys
                if(!enumSubkeys.hasMoreElements())
                    throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {"GetRegistrySubKeys.exe"});
                while ((enumSubkeys.hasMoreElements()))
                {
                    // Declaring a String
                    String firstLine = "";
                    // Getting next element
                    subkeyName = (String)enumSubkeys.nextElement();
                    // Getting a subkey
                    subkey = regKey.getSubKey(subkeyName);
                    // Getting the S_INSTALL_PATH_KEY_VALUE from subkey
                    s_install_path = subkey.getStringValue(S_INSTALL_PATH_KEY_VALUE);
                }
            }
            
            // Invoke Vbs to check if NavCe is installed and returns the NAVCE version if installed
            try
            {
                
                // Constructing the command
                navCommand = "cscript /nologo .\\scripts\\" + collectorName + PATH_SEPARATOR + VBS_SCRIPT + " /FILEPATH:" + '"' +s_install_path + PATH_SEPARATOR + "Rtvscan.exe" + '"';
                // Executing the command
                proc = Runtime.getRuntime().exec(navCommand);
                fromProc = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                // Getting the error stream
                BufferedReader fromErrorStream = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
                String line = "";
                String errorData = "";

                while ((line = fromErrorStream.readLine()) != null)
                {
                    errorData += line;
                }
                fromErrorStream.close();
                // if there was any output received from the error stream then something went terribly wrong running
                // the command.  Generally it would be a scripting error which we will consider an internal error
                // that should be required.
                if (errorData.length() > 0)
                {
                    this.exit(this, "executeV2()");
                    throw new CollectorException("HCVHC0018E", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", new Object[] {navCommand, errorData});
                }
            }
            catch (IOException ioe)
            {
                this.stackTrace(ioe, this, "executeV2()");
                this.exit(this, "executeV2()");
                throw new CollectorException("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {VBS_SCRIPT});
            }
            
            // read the vbs output from the input stream: the client version,
            // or a line starting with "ERROR:" or "Input Error:"
            vbsInput = fromProc.readLine();
            log.debug("vbs input: " + vbsInput);
            
            if (vbsInput == null)
            {
                // unexpected output from the executable file.  we know we didn't get back one of the strings we expect
                // no file is probably being referenced by the pathname that we retrieved from the registry.
                log.debug ("No output from version check");
                throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {VBS_SCRIPT});
            }
            else if (vbsInput.startsWith("ERROR:"))
            {
                String msg = "Neither Norton AntiVirus nor Symantec AntiVirus software is installed on this system.";
                // Add an error message to the Message array.
                this.logMessage("HCVWA0102W"/*MEssage key 02W warning*/, COLLECTOR_MESSAGE_CATALOG, msg);
                return result;
            }
            else if (vbsInput.startsWith("Input Error:"))
            {
                this.exit(this, "executeV2()");
                throw new CollectorException("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {VBS_SCRIPT});                
            }
            else
            {
                navCeVal = vbsInput;
            }    
            
            
            log.info("s_install_path is  " + s_install_path );
            
        }
        catch (NoSuchKeyException nskex)
        {
            String msg = "Neither Norton AntiVirus nor Symantec AntiVirus software is installed on this system.";
            // Add an error message to the Message array.
            this.logMessage("HCVWA0102W", COLLECTOR_MESSAGE_CATALOG, msg);
            this.stackTrace(nskex, this, "executeV2()");
            this.exit(this, "executeV2()");
            return result;
        }
        catch (NoSuchValueException nsvex)
        {
            String msg = "Neither Norton AntiVirus nor Symantec AntiVirus software is installed on this system.";
            // Add an error message to the Message array.
            this.logMessage("HCVWA0102W", COLLECTOR_MESSAGE_CATALOG, msg);
            this.exit(this, "executeV2()");
            return result;
        }
        catch (RegistryException re)
        {
            // Add an error message to the Message array.
            this.logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG, "An error occurred while obtaining the {0} information from the registry.", new Object[] {"NAV_CLIENT_VERSION"});
            this.exit(this, "executeV2()");
            throw new CollectorException(re.getMessageKey(), COMMON_MESSAGE_CATALOG, re.getMessage(), re.getMessageParameters());
        }
        finally
        {
            try
            {
                if (fromProc != null)
                {
                    fromProc.close();
                }
                if (proc != null)
                {
                    proc.destroy();
                }
            }
            catch (Exception ex)
            {}
        }
        
        
        
        

        try
        {
            // Get the status of the file system protection
            errorValue = 0;
            fileSystemAutoProtection = whetherOnOff(FILES_PROTECTION_KEY, FILES_PROTECTION_KEY_VALUE);
            // Get the status of the Other Mail protection
            errorValue = 1;
            internetEmailProtection = whetherOnOff(OTHER_EMAIL_PROTECT_KEY, OTHER_EMAIL_PROTECT_KEY_VALUE);
            // Get the status of the Lotus protection
            errorValue = 2;
            lotusNotesProtection = whetherOnOff(LOTUSNOTES_PROTECT_KEY, LOTUSNOTES_PROTECT_KEY_VALUE);
        }
        catch (NoSuchKeyException nskex)
        {
            switch (errorValue)
            {
                case 0 :
                    this.logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.", new Object[] {FILES_PROTECTION_KEY});
                    fileSystemAutoProtection = "0";
                    break;
                case 1 :
                    this.logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.", new Object[] {OTHER_EMAIL_PROTECT_KEY});
                    internetEmailProtection = "0";
                    break;
                case 2 :
                    this.logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.", new Object[] {LOTUSNOTES_PROTECT_KEY});
                    lotusNotesProtection = "0";
                    break;
                default :
                    throw new Exception();

            }
        }
        catch (NoSuchValueException nsvex)
        {
            switch (errorValue)
            {
                case 0 :
                    this.logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.", new Object[] {FILES_PROTECTION_KEY_VALUE, FILES_PROTECTION_KEY});
                    fileSystemAutoProtection = "0";
                    break;
                case 1 :
                    this.logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.", new Object[] {OTHER_EMAIL_PROTECT_KEY_VALUE, OTHER_EMAIL_PROTECT_KEY});
                    internetEmailProtection = "0";
                    break;
                case 2 :
                    this.logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.", new Object[] {LOTUSNOTES_PROTECT_KEY_VALUE, LOTUSNOTES_PROTECT_KEY});
                    lotusNotesProtection = "0";
                    break;
                default :
                    throw new Exception();

            }
        }
        catch (RegistryException re)
        {
            switch (errorValue)
            {
                case 0 :
                    this.logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG, "An error occurred while obtaining the {0} information from the registry.", new Object[] {"FILE_SYSTEM_PROTECT_KEY"});
                    fileSystemAutoProtection = "0";
                    break;
                case 1 :
                    this.logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG, "An error occurred while obtaining the {0} information from the registry.", new Object[] {"OTHER_EMAIL_PROTECT_KEY"});
                    internetEmailProtection = "0";
                    break;
                case 2 :
                    this.logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG, "An error occurred while obtaining the {0} information from the registry.", new Object[] {"LOTUSNOTES_PROTECT_KEY"});
                    lotusNotesProtection = "0";
                    break;
                default :
                    throw new Exception();

            }
        }

        log.info("fileSystemAutoProtection = " + fileSystemAutoProtection);
        log.info("internetEmailProtection = " + internetEmailProtection);
        log.info("lotusNotesProtection = " + lotusNotesProtection);

        try
        {
            // call the vbs to get the tasklist output for the processes of interest
            autoProtection = checkProcessRunning("Rtvscan.exe");
            virusDefinition = checkProcessRunning("DefWatch.exe");
        }
        catch (IOException ioe)
        {
            this.stackTrace(ioe, this, "executeV2()");
            this.exit(this, "executeV2()");
            throw new CollectorException("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {"NavV2.cbs"});
        }

        try{
            // Get the status of the schedule
            day = null;
            RegistryKey rkey = new RegistryKey(LIVE_UPDATE_KEY);
            rkey.getValue("Enabled");
            String enabledValue = rkey.getStringValue("Enabled");
            log.info("Schedule update enabled: " + enabledValue);
            if (enabledValue.indexOf("1") != -1){
                rkey.getValue("Type");
                RegistryKey rkey1 = new RegistryKey(LIVE_UPDATE_KEY);
                byte[] val = rkey1.getValue("Type").getByteData();
                int typeVal = 0;
                try{
                    typeVal = val[val.length - 1];
                    log.info("Type is " + typeVal);
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    typeVal = 0;
                }
                switch (typeVal)
                {
                    case 1:
                        minOfDay = getMinOfDay(rkey1);
                        day = null;
                        date = null;
                        break;
                    case 2:
                        String dayOfWeek = rkey1.getStringValue("DayOfWeek");
                        log.info("DayOfWeek is " + dayOfWeek);
                        try{
                            typeVal = Integer.parseInt(dayOfWeek.substring(dayOfWeek.length() - 1));
                        }
                        catch (ArrayIndexOutOfBoundsException e)
                        {
                            typeVal = 0;
                        }
                        log.info("DayOfWeek is " + typeVal);
                        minOfDay = getMinOfDay(rkey1);
                        day = new Integer(typeVal);
                        date = null;
                        break;
                    case 3:
                        String dayOfMonth = rkey1.getStringValue("DayOfMonth");
                        typeVal = Integer.parseInt(dayOfMonth.substring(dayOfMonth.lastIndexOf('x') + 1), 16);
                        minOfDay = getMinOfDay(rkey1);
                        day = null;
                        date = new Integer(typeVal);
                        break;
                    default :
                        minOfDay = null;
                        day = null;
                        date = null;
                        break;
                }
            }
            else{
                        minOfDay = null;
                        day = null;
                        date = null;
            }
        }
        catch (NoSuchKeyException nskex)
        {
            this.logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.", new Object[] {LIVE_UPDATE_KEY});
            minOfDay = null;
            day = null;
            date = null;
        }
        catch (NoSuchValueException nsvex)
        {
            this.logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.", new Object[] {LIVE_UPDATE_KEY_VALUE, LIVE_UPDATE_KEY});
            minOfDay = null;
            day = null;
            date = null;
        }
        catch (RegistryException re)
        {
            this.logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG, "An error occurred while obtaining the {0} information from the registry.", new Object[] {"LIVE_UPDATE_SCHEDULE"});
            minOfDay = null;
            day = null;
            date = null;
        }

        log.info("liveupdate sched is  " + minOfDay);
        // Get the last virus definition update date
        String checkVersion = navCeVal.substring(0,1);
        String pathKey_date = null;
        String pathKeyValue_date = null;

        if (checkVersion.equals("5"))
        {
            pathKey_date = V5_VIRUS_DEFN_UPDATE_KEY;
            pathKeyValue_date = V5_VIRUS_DEFN_UPDATE_KEY_VALUE;
        }
        else
        {
            pathKey_date = VIRUS_DEFN_UPDATE_KEY;
            pathKeyValue_date = VIRUS_DEFN_UPDATE_KEY_VALUE;
        }
        try
        {
            RegistryKey regKey_date = new RegistryKey(pathKey_date);
            String defnDate = regKey_date.getStringValue(pathKeyValue_date);
            log.info("Value of key is : " + defnDate) ;
            if (checkVersion.equals("5"))
            {
                // Convert the date and time to Timestamp
                int day1 = Integer.parseInt(defnDate.substring(21, 23) + defnDate.substring(18, 20), 16);
                int month = Integer.parseInt(defnDate.substring(9, 11) + defnDate.substring(6, 8), 16);
                int year = Integer.parseInt(defnDate.substring(3, 5) + defnDate.substring(0, 2), 16);

                GregorianCalendar cal = new GregorianCalendar(year, month - 1, day1);
                java.util.Date lastDate = cal.getTime();
                last_virus_defn_update = new Timestamp(lastDate.getTime());
                log.info("last_virus_defn_update " + last_virus_defn_update);

            }
            else
            {
                // Convert the date and time to Timestamp
                int hexaYear = 1970 + (Integer.parseInt(defnDate.substring(0, 2), 16));
                int hexaMonth = Integer.parseInt(defnDate.substring(3, 5), 16);
                int hexaDay = Integer.parseInt(defnDate.substring(6, 8), 16);
                int hexaHour = Integer.parseInt(defnDate.substring(9, 11), 16);
                int hexaMin = Integer.parseInt(defnDate.substring(12, 14), 16);
                int hexaSec = Integer.parseInt(defnDate.substring(15, 17), 16);

                GregorianCalendar cal = new GregorianCalendar(hexaYear, hexaMonth, hexaDay, hexaHour, hexaMin, hexaSec);
                last_virus_defn_update = new Timestamp(cal.getTime().getTime());
                log.info("last_virus_defn_update " + last_virus_defn_update);
            }

        }
        catch (NoSuchKeyException nskex)
        {
            this.logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.", new Object[] {pathKey_date});
        }
        catch (NoSuchValueException nsvex)
        {
            this.logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.", new Object[] {pathKeyValue_date, pathKey_date});
        }
        catch (RegistryException re)
        {
            this.logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG, "An error occurred while obtaining the {0} information from the registry.", new Object[] {"LAST_VIRUS_DEFN_UPDATE"});
            throw new CollectorException(re.getMessageKey(), COMMON_MESSAGE_CATALOG, re.getMessage(), re.getMessageParameters());
        }


        // Check the last scan date
        String pathKey_time = null;
        String pathKeyValue_time = null;

        if (checkVersion.equals("5"))
        {
            pathKey_time = V5_LAST_SCAN_DATE_KEY;
            pathKeyValue_time = V5_LAST_SCAN_DATE_KEY_VALUE;
        }
        else
        {
            pathKey_time = LAST_SCAN_DATE_KEY;
            pathKeyValue_time = LAST_SCAN_DATE_KEY_VALUE;
        }


        try
        {
            RegistryKey regKey_time = new RegistryKey(pathKey_time);
            String lastScanDate = regKey_time.getStringValue(pathKeyValue_time);

            if (checkVersion.equals("5"))
            {
                int day1 = Integer.parseInt(lastScanDate.substring(21, 23) + lastScanDate.substring(18, 20), 16);
                int month = Integer.parseInt(lastScanDate.substring(9, 11) + lastScanDate.substring(6, 8), 16);
                int year = Integer.parseInt(lastScanDate.substring(3, 5) + lastScanDate.substring(0, 2), 16);

                GregorianCalendar cal = new GregorianCalendar(year, month - 1, day1);
                java.util.Date lastDate = cal.getTime();
                last_scan_date = new Timestamp(lastDate.getTime());
                log.info("last_scan_date " + last_scan_date);
            }
            else
            {
                int hexaYear = 1970 + (Integer.parseInt(lastScanDate.substring(0, 2), 16));
                int hexaMonth = Integer.parseInt(lastScanDate.substring(3, 5), 16);
                int hexaDay = Integer.parseInt(lastScanDate.substring(6, 8), 16);
                int hexaHour = Integer.parseInt(lastScanDate.substring(9, 11), 16);
                int hexaMin = Integer.parseInt(lastScanDate.substring(12, 14), 16);
                int hexaSec = Integer.parseInt(lastScanDate.substring(15, 17), 16);

                GregorianCalendar cal = new GregorianCalendar(hexaYear, hexaMonth, hexaDay, hexaHour, hexaMin, hexaSec);
                last_scan_date = new Timestamp(cal.getTime().getTime());
                log.info("last_scan_date " + last_scan_date);
            }
        }
        catch (NoSuchKeyException nskex)
        {
            this.logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.", new Object[] {pathKey_time});
        }
        catch (NoSuchValueException nsvex)
        {
            this.logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.", new Object[] {pathKeyValue_time, pathKey_time});
        }
        catch (RegistryException re)
        {
            this.logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG, "An error occurred while obtaining the {0} information from the registry.", new Object[] {"LAST_SCAN_DATE"});
        }

        // Check the parent server 
        String pathKey_Parent = PARENT_SERVER;
        String pathKeyValue_Parent = PARENT_SERVER_VALUE;

        try
        {
            RegistryKey regKey_par = new RegistryKey(pathKey_Parent);
            parentServer = regKey_par.getStringValue(pathKeyValue_Parent);
        }
        catch (NoSuchKeyException nskex)
        {
            this.logMessage("HCVWA0100W", COLLECTOR_MESSAGE_CATALOG, "Registry key {0} was not found in the Windows registry.", new Object[] {pathKey_Parent});
        }
        catch (NoSuchValueException nsvex)
        {
            this.logMessage("HCVWA0101W", COLLECTOR_MESSAGE_CATALOG, "Registry value {0} does not exist for the key {1} in the Windows registry.", new Object[] {pathKeyValue_Parent, pathKey_Parent});
        }
        catch (RegistryException re)
        {
            this.logMessage("HCVHC0054W", COMMON_MESSAGE_CATALOG, "An error occurred while obtaining the {0} information from the registry.", new Object[] {"PARENT_SERVER"});
        }

        // Create the columns of the table row to be added.
        Object rowData[] = new Object[tableVector[0].size()];
        // Fill the columns of the single row in the table.
        rowData[0] = navCeVal;
        rowData[1] = minOfDay;
        rowData[2] = day;
        rowData[3] = date;
        rowData[4] = last_virus_defn_update;
        rowData[5] = last_scan_date;
        rowData[6] = fileSystemAutoProtection;
        rowData[7] = internetEmailProtection;
        rowData[8] = lotusNotesProtection;
        rowData[9] = autoProtection;
        rowData[10] = virusDefinition;
        rowData[11] = parentServer;
        // Add the fully formed row to the table which is returned as a part of
        // the Message array.
        result[0].getDataVector().addElement(rowData);
        // Returns the result.
        return result;

    }

    /**
     * Runs the collector. It returns a Message array containing error
     * messages and/or the result table.
     **/

    
    public Message[] executeV2()
    {
        Message[] result;
        log.setAppendToStdout(true); //needed if storing into a string
        log.logCollectorEntryInformation();
        try
        {
            result = internalExecute();
        }
        catch (CollectorException ce)
        {// errors of this sort occur and have been logged so
            return ce.getErrorMessages(this);
        }
        catch (Exception ex)
        {// errors of this sort have not been logged.
            this.stackTrace(ex, this, "executeV2()");
            this.exit(this, "executeV2()");
            return CollectorException.createErrorMessagesFromException(this, ex);
        }
        
        this.exit(this, "executeV2()");
        log.logResultMessages(result);
        return result;
    }

    
}
