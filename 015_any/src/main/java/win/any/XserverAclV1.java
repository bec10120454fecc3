/*
 * Reports, for each requested display number, whether something is listening on the matching local
 * TCP port and whether that server's access control is on. executeV2 cleans and validates the
 * DISPLAY_VALUE parameter, then calls getXRunningStatus once to run the bundled NetstatData.exe
 * and mark which display ports are in LISTEN state. For each listening display it calls
 * isACLEnabled, which opens a socket, consumes the setup reply and reads the answer to a second
 * request. Results go into one WIN_XSERVER_ACL_V1 table whose first data element is the
 * column-name header row, followed by one row per display.
 */
package win.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

public class XserverAclV1 extends CollectorV2 {

    private static final int RELEASE = 1;
    
    private static final String DESCRIPTION = 
        "Description: Determines if the X-server is running and whether or not access control is enabled.\n"
                + "Command: NetstatData.exe\nDefault parameter: DISPLAY_VALUE = 0";
    private static final String COMPATIBLE_OS[] = {"Windows"};
    private static final String PARAMETERS[] = {"DISPLAY_VALUE"};
    private static final String TABLENAME[] = {"WIN_XSERVER_ACL_V1"};  
    /**
     * One column list per table name, in the same order as TABLENAME; the three columns match the
     * three slots of each row built in executeV2.
     */
    private static final CollectorV2.CollectorTable.Column TABLE_DEFINITION[][] = {
                                        {
                                new CollectorTable.Column("X_SERVER_RUNNING", Types.SMALLINT, 0),
                                new CollectorTable.Column("ACL_ENABLED", Types.SMALLINT, 0),
                                new CollectorTable.Column("DISPLAY", Types.VARCHAR, 300)
                            }
                        };
    private final String COLLECTOR_NAME = getClass().getName();
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
    private static final String COMMON_MESSAGE_CATALOG = 
        "com.ibm.jac.msg.CollectorMessages";
    private static final String EXECUTE_METHOD_NAME = "executeV2()";
    /**
     * Short codes stored in the table; X_SERVER_RUNNING and ACL_ENABLED hold 1 or 0, and
     * CONNECTION_REFUSED is only an internal result of isACLEnabled, never written to a row.
     */
    private static final short TRUE = 1;
    private static final short FALSE = 0;
    private static final short CONNECTION_REFUSED = -1;
    private static final String CMD_ACTIVE_PORTS = "NetstatData.exe";
    private static final String CMD_ARGUMENTS = "-S LISTEN";
    /**
     * Display n is looked up on port 6000 + n, both in the netstat output and when connecting.
     */
    private static final int DEFAULT_XSERVER_PORT = 6000;
    private static final String DEFAULT_DISPLAY_VALUE = "0";
    private static final String DEFAULT_HOST = "localhost";
    /**
     * Caps the display number so that 6000 + 59535 = 65535, the highest TCP port.
     */
    private static final int MAX_DISPLAY = 59535;

    /**
     * Written to the socket exactly as listed; the second array is sent only after the whole reply
     * to the first has been read.
     */
    private static byte[] XOPEN_REQUEST = {66,0,0,11,0,0,0,0,0,0,0,0};
    private static byte[] XLISTHOSTS_REQUEST = {110,0,0,1};

    /**
     * @see com.ibm.jac.CollectorInterface#getCompatibleOS()
     */
    public String[] getCompatibleOS()
    {
        return COMPATIBLE_OS;
    }
    
    /**
     * @see com.ibm.jac.CollectorInterface#getReleaseNumber()
     */
    public int getReleaseNumber () {
      return RELEASE;
    }
    
    /**
     * @see com.ibm.jac.CollectorInterface#getDescription()
     */
    public String getDescription()
    {
        return DESCRIPTION;
    }

    /**
     * @see com.ibm.jac.CollectorV2#getParameters()
     */
    public Vector getParameters() {

        Vector params = new Vector();
        params.addAll(Arrays.asList(PARAMETERS));
        return params;
    }
    
    /**
     * @see com.ibm.jac.CollectorV2#getTables()
     */
    public CollectorTable[] getTables() {
        // Creates every table first, then fills each with the columns from the row of
        // TABLE_DEFINITION at the same index.
        CollectorTable tables[] = new CollectorTable[TABLENAME.length];
        int x;
        
        for (x = 0; x < TABLENAME.length; x++) {
            tables[x] = new CollectorTable(TABLENAME[x]);
        }
        
        for (x = 0; x < TABLENAME.length; x++) {
            for (int y = 0; y < TABLE_DEFINITION[x].length; y++) {
                tables[x].addColumn(TABLE_DEFINITION[x][y]);
            }
        }
    
        return tables;
    }

    /**
     * @see com.ibm.jac.CollectorV2#executeV2()
     */
    public Message[] executeV2() 
    {
      Message [] macRet = null;
      try
      {
        entry(this, EXECUTE_METHOD_NAME);
        // The parameter values are mutated in place by the two filters below, and the filtered
        // list drives every later index.
        Vector displayValues = getParameterValues(PARAMETERS[0]);
        Object[] row = null;
        
        // Empty strings are dropped before the emptiness check, so a parameter given only as
        // blanks still falls back to display 0.
        removeEmptyStrings(displayValues);
        
        if (displayValues.isEmpty()) {
            displayValues.add(DEFAULT_DISPLAY_VALUE);
        } else {
            // Removes non-numeric or out-of-range entries; if none are left, the whole run fails
            // with HCVHC0009E rather than using the default.
            checkDisplayValue(displayValues);
            
            if (displayValues.isEmpty()) {
                exit(this, EXECUTE_METHOD_NAME);
                return new Message[] {errorMessage(
                                "HCVHC0009E", 
                                COMMON_MESSAGE_CATALOG, 
                                "Incorrect values for parameter {0} were specified.", 
                                new Object[]{PARAMETERS[0]})};
            }
        }
                
        // Each table gets its own Message, and element 0 of its data vector is the array of column
        // names, so data rows start at element 1.
        macRet = new Message[TABLENAME.length];
        Vector[] macReVec = new Vector[TABLENAME.length];
        CollectorTable [] tableRet = getTables();
        
        for(int i =0; i < TABLENAME.length; i++)
        {
          macRet[i] = new Message(TABLENAME[i]);
          macReVec[i] = tableRet[i].getColumns();
          String[] columnNames = new String[macReVec[i].size()];
          for(int j = 0; j < macReVec[i].size(); j++)
          {
            columnNames[j] = ((CollectorV2.CollectorTable.Column)macReVec[i].elementAt(j)).getName();
          }
          macRet[i].getDataVector().addElement(columnNames);
        }
        
        // A single netstat run covers all displays; the returned array is indexed in step with
        // displayValues.
        Short xRunningStatus[] = getXRunningStatus(displayValues);
        Short aclStatus = null;
        String display = null;
        int dispNo = 0, size;

        size = displayValues.size();
        
        // Only displays found in LISTEN state are probed over the socket; others keep FALSE and a
        // null ACL value.
        for (int i = 0; i<size; i++) { 
            aclStatus = null;
            row = new Object[3];
            dispNo = xRunningStatus[i].intValue();
            display = (String)displayValues.get(i);
            
            if (dispNo == TRUE) {
                aclStatus = isACLEnabled(display);
                
                // A null result means the socket exchange threw an IOException, including a
                // refused TCP connect; the row is still written, with running TRUE and ACL null.
                if (aclStatus == null) {
                    logMessage(
                                "HCVWA0260W", 
                                COLLECTOR_MESSAGE_CATALOG, 
                                "The access control status information could not be determined for DISPLAY_VALUE: {0}.", 
                                new Object[] {display});
                } else if (aclStatus.shortValue() == CONNECTION_REFUSED) {
                    // A zero first reply byte from the server counts as not running, so the row
                    // shows FALSE with a null ACL value.
                    xRunningStatus[i] = new Short(FALSE);
                    aclStatus = null;
                }
            }
            
/*
** Population of the table
*/
            row[0] = xRunningStatus[i];
            row[1] = aclStatus;
            // For example, display "1" is reported as "localhost:1".
            row[2] = new StringBuffer(DEFAULT_HOST).append(":").append(display).toString();
    
            macRet[0].getDataVector().addElement(row);
        }
      }
      catch (LocalizedException le)
      {
        // Any failure anywhere in collection discards all rows built so far and returns a single
        // error message instead.
        stackTrace(le, this, EXECUTE_METHOD_NAME);
        exit(this, EXECUTE_METHOD_NAME);
        return new Message[] {errorMessage(le)};
      }
      catch (Exception e)
      {
        stackTrace(e, this, EXECUTE_METHOD_NAME);
        exit(this, EXECUTE_METHOD_NAME);
        return new Message[] {errorMessage(
                            "HCVHC0000E", 
                            COMMON_MESSAGE_CATALOG, 
                            "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.", 
                            new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
      }

      exit(this, EXECUTE_METHOD_NAME);
      return macRet;
    }

    /**
     * Runs the executable file to get the netstat data.
     *
     *@return Short[]
     */
    private Short[] getXRunningStatus(Vector displayValues) throws LocalizedException
    {
        final String METHOD_NAME = "getXRunningStatus()";
        entry(this, METHOD_NAME);
        Process p = null;
        BufferedReader in = null;
        BufferedReader err = null;
        String s = null;
        String outputLine = null;
        Integer errorCode = null;
        int exitCode = 0;
        String exitString = "";
        StringBuffer outStrBuf = null;
        int size = 0;

        size = displayValues.size();
        
        Short xRunning[] = new Short[size];
        String port_number[] = new String[size];
        
        for (int i = 0; i < size; i++) {
            xRunning[i] = new Short(FALSE);
            // parseInt cannot fail here, because values reach this point only after
            // checkDisplayValue or as the default "0"; display "2" gives port "6002".
            port_number[i] = String.valueOf(Integer.parseInt((String)displayValues.get(i)) + DEFAULT_XSERVER_PORT);
        }

        try
        {
/*
** Executing the executable file to access the netstat information
*/
            try
            {    
                String collectorClassName;
/*
** Use the collector class name from the collector class loader when
** available, otherwise the name of this class
*/
                ClassLoader cl = this.getClass().getClassLoader();
                // The executable is looked up under a folder named after the collector, for
                // example .\scripts\win.any.XserverAclV1\NetstatData.exe -S LISTEN when the plain
                // class name is used.
                if (cl instanceof CollectorClassLoader)
                  collectorClassName = ((CollectorClassLoader)cl).getCollectorClassName();
                else
                  collectorClassName = this.getClass().getName();

                StringBuffer sb = new StringBuffer();
                sb.append(".\\scripts\\").append(collectorClassName).append("\\").append(CMD_ACTIVE_PORTS).append(" ").append(CMD_ARGUMENTS);
                String executeCmdLine = sb.toString();
                p = Runtime.getRuntime().exec(executeCmdLine);
            }
            catch (IOException ie)
            {
                throw new LocalizedException(
                                        "HCVHC0012E", 
                                        COMMON_MESSAGE_CATALOG, 
                                        "An error occurred attempting to run the following executable file: {0}.", 
                                        new Object[] {CMD_ACTIVE_PORTS});
            }

/*
** Reading the output of the executable file
*/
            try
            {    
                in = new BufferedReader( new InputStreamReader(p.getInputStream(), "unicode"));
                err = new BufferedReader( new InputStreamReader(p.getErrorStream(), "unicode"));
                String port_field = "";
                
                // One character is discarded from standard output before line parsing starts; the
                // same is done for the error stream after the process exits.
                in.read();

                while((outputLine = in.readLine()) != null)
                {
                    // Only lines beginning with TCP or tcp are examined; the port is the text
                    // between the first colon and the next space.
                    if (outputLine.startsWith("TCP") || outputLine.startsWith("tcp"))
                    {
                        int index1 = outputLine.indexOf(":");
                        
                        if (index1 > -1) {
                            int index2 = outputLine.indexOf(" ", index1);
                            
                            if (index2 > -1) {
                                port_field = outputLine.substring(index1+1, index2);
                                
                                for (int i=0; i<size; i++) {
                                    if (port_field.equals(port_number[i])) {
                                        index1 = outputLine.lastIndexOf(" ");

                                        // Duplicate displays share a port, so every matching index
                                        // is set, not just the first.
                                        if (index1 > -1 && outputLine.substring(index1+1).equalsIgnoreCase("LISTEN")) {
                                            xRunning[i] = new Short(TRUE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (IOException ie)
            {
                throw new LocalizedException(
                                        "HCVHC0013E", 
                                        COMMON_MESSAGE_CATALOG, 
                                        "An error occurred when attempting to read the output from the following executable file: {0}.", 
                                        new Object[] {CMD_ACTIVE_PORTS});
            }

/*
** Waiting for the executable file to end with an exit code.
*/
            outStrBuf = null;
            
            try
            {
                // The exit code is awaited only after standard output has been read to its end;
                // the error text is then collected, joined with spaces, for the messages below.
                exitCode = p.waitFor();
                outStrBuf = new StringBuffer();
                err.read();

                while((outputLine = err.readLine()) != null)
                {
                    outStrBuf = outStrBuf.append(outputLine).append(" ");
                }
        
                s = outStrBuf.toString();
                
                // Codes -1 to -4 map to fixed messages; any other non-zero code raises an error
                // only when the error text starts with "ERROR:", and otherwise the flags gathered
                // so far are returned.
                if (exitCode != 0)
                {
                    if (exitCode == -1)
                    {
                        throw new LocalizedException(
                                                "HCVHC0016E", 
                                                COMMON_MESSAGE_CATALOG, 
                                                "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", 
                                                new Object[] {"STDOUT", CMD_ACTIVE_PORTS});
                    }
                    else if (exitCode == -2)
                    {
                        throw new LocalizedException(
                                                "HCVHC0016E", 
                                                COMMON_MESSAGE_CATALOG, 
                                                "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", 
                                                new Object[] {"STDERR", CMD_ACTIVE_PORTS});
                    }
                    else if (exitCode == -3)
                    {
                        throw new LocalizedException(
                                                "HCVHC0025E", 
                                                COMMON_MESSAGE_CATALOG, 
                                                "A memory allocation error occurred in the {0} executable file.", 
                                                new Object[] {CMD_ACTIVE_PORTS});
                    }
                    else if (exitCode == -4)
                    {
                        throw new LocalizedException(
                                                "HCVHC0055E", 
                                                COMMON_MESSAGE_CATALOG, 
                                                "The {0} parameter on the {1} executable file is not valid.", 
                                                new Object[] {s, CMD_ACTIVE_PORTS});
                    }
                    else if (s.startsWith("ERROR:"))
                    {
                        // Example: error text "ERROR: 5 SomeApi " gives exitString "5 SomeApi",
                        // errorCode 5 and s "SomeApi", which is reported as the failing API.
                        exitString = s.substring(s.indexOf(":") + 1);
                        exitString = exitString.trim();
                        int i = exitString.indexOf(" ");
                        
                        errorCode = new Integer(exitString.substring(0, i).trim());
                        s = exitString.substring(i+1).trim();
                        
                        throw new LocalizedException(
                                                "HCVHC0017E", 
                                                COMMON_MESSAGE_CATALOG, 
                                                "An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.", 
                                                new Object[] {s, CMD_ACTIVE_PORTS, errorCode});
                    }
                }
            }
            catch (IOException ie)
            {
                throw new LocalizedException(
                                        "HCVHC0012E", 
                                        COMMON_MESSAGE_CATALOG, 
                                        "An error occurred attempting to run the following executable file: {0}.", 
                                        new Object[] {CMD_ACTIVE_PORTS});
            }
            catch (InterruptedException ie)
            {
                throw new LocalizedException(
                                        "HCVHC0012E", 
                                        COMMON_MESSAGE_CATALOG, 
                                        "An error occurred attempting to run the following executable file: {0}.", 
                                        new Object[] {CMD_ACTIVE_PORTS});
            }
        }
        finally
        {
            // The streams are closed and the process destroyed whether the method returns or
            // throws; failures during this cleanup are ignored so they cannot replace an earlier
            // exception.
            try
            {
                if (in != null) {
                    in.close();
                }
                
                if (err != null) {
                    err.close();
                }
                
                if (p != null) {
                    p.destroy();
                }
            }
            catch (Exception e)
            {
            }
        
            exit(this, METHOD_NAME);
        }
    
        return xRunning;
    }

    /**
     * Remove empty values that came in from the input file
     * @param displayValues Vector
     */
    private void removeEmptyStrings(Vector displayValues) {
    	
    	final String METHOD_NAME = "removeEmptyStrings()";
      entry(this, METHOD_NAME);
      // Stepping i back after a removal rechecks the element that slid into slot i; for ["", " ",
      // "1"], both blanks go and ["1"] remains.
      for (int i = 0; i < displayValues.size(); i++) {
          if (displayValues.elementAt(i) == null || ((String)displayValues.elementAt(i)).trim().equals("")) {
              displayValues.remove(i);
              i--;
          }
      }
      exit(this, METHOD_NAME);
    }

    /**
     * Check display values from the input file, if they are not between 0 and 59535 or if they 
     * are not numbers, remove them from the vector of values and add a message to the trace log
     * @param displayValues Vector
     */
    private void checkDisplayValue(Vector displayValues) {

    final String METHOD_NAME = "checkDisplayValue()";
        entry(this, METHOD_NAME);
        int dispValue = 0;
        String value = null;

        // Each bad entry is logged with HCVHC0036W and removed, with i stepped back; for ["3",
        // "70000", "x"], only "3" remains.
        for (int i = 0; i < displayValues.size(); i++) {
            try {
                value = (String) displayValues.get(i);
                dispValue = Integer.parseInt(value);

                if (dispValue < 0 || dispValue > MAX_DISPLAY) {
                    displayValues.remove(i);
                    i--;
                    logMessage(
                            "HCVHC0036W",
                            COMMON_MESSAGE_CATALOG,
                            "An incorrect value of {0} was specified for the {1} parameter.",
                            new Object[]{value, PARAMETERS[0]});
                }
            } catch (NumberFormatException e) {
                displayValues.remove(i);
                i--;
                logMessage(
                        "HCVHC0036W",
                        COMMON_MESSAGE_CATALOG,
                        "An incorrect value of {0} was specified for the {1} parameter.",
                        new Object[]{value, PARAMETERS[0]});
            }
        }

        exit(this, METHOD_NAME);
    }

    /**
     * Connects to the local X server of the given display and checks whether
     * access control is enabled.
     * @param display display number
     * @return 1 if access control is enabled, 0 if it is disabled, -1 if the
     *         connection was refused, null if an I/O error occurred
     */
    private Short isACLEnabled(String display)
    {
      final String METHOD_NAME = "isACLEnabled()";
      entry(this, METHOD_NAME);
      // The display string was validated as an integer by the caller path, so the port lies
      // between 6000 and 65535.
      int port = Integer.parseInt(display) + DEFAULT_XSERVER_PORT;
      short aclEnabled = FALSE;

      Socket x_socket = null;
      DataInputStream buf_in = null;
      DataOutputStream buf_out = null;

      try
      {
        byte[] xServerInfo;
        int serverNameLength;
        int pad;
        int i;
        int j;
        int k;
        byte numFormats;
        byte numScreens;
        byte numVisuals;
        int numSIs;
    
        // A refused or failed TCP connect throws an IOException here and makes the method return
        // null, not CONNECTION_REFUSED.
        x_socket = new Socket(DEFAULT_HOST, port);
        buf_in = new DataInputStream(x_socket.getInputStream());
        buf_out = new DataOutputStream(x_socket.getOutputStream());

/*
** XOpenDisplay initialization sequence
*/
				xServerInfo = new byte[1024];
        // xServerInfo is a shared 1024-byte scratch buffer; every readFully below reuses it from
        // offset 0, so only the latest block is ever inspected.
        buf_out.write(XOPEN_REQUEST, 0, XOPEN_REQUEST.length);

/*
** Requesting OpenDisplay information from the socket
*/
        buf_in.readFully(xServerInfo, 0, 6);

/*
** FAILED status
*/
        if (xServerInfo[0] == 0)
        {
          aclEnabled = CONNECTION_REFUSED;
          return new Short(aclEnabled);
        }
        else
        {
          // The next 34 bytes are read into the buffer from offset 0, so the indexes below refer
          // to this block, not to the first six bytes.
          buf_in.readFully(xServerInfo, 0, 34);
          // The length comes from bytes 18 and 19 and is rounded up to a multiple of 4; for
          // example 5 has pad 1 and becomes 8, while 8 stays 8.
          serverNameLength = xServerInfo[18] * 256 + xServerInfo[19];
          pad = serverNameLength & 3;
        
          if (pad != 0)
          {
            serverNameLength += (4 - pad);
          }
            
          // Bytes 22 and 23 set how many fixed-size blocks the loops below consume; as signed
          // bytes, values of 128 or more are negative and skip their loop.
          numFormats = xServerInfo[22];
          numScreens = xServerInfo[23];

/*
** Read the Vendor Info Buffer
*/
          buf_in.readFully(xServerInfo, 0, serverNameLength);

/*
** Read the PixmapFormats Buffer
*/
          for (j = 0; j < numScreens; j++)
          {
            // Consumes one 8-byte block for each count taken from byte 23.
            buf_in.readFully(xServerInfo, 0, 8);
          }

/*
** Read Screen Buffer
*/
          for (j = 0; j < numFormats; j++)
          {
            // Consumes one 40-byte block for each count taken from byte 22; byte 39 of that block
            // sets how many 8-byte blocks follow it.
            buf_in.readFully(xServerInfo, 0, 40);
            numVisuals = xServerInfo[39];

/*
** Read depth buffer
*/
            for (k = 0; k < numVisuals; k++)
            {
              buf_in.readFully(xServerInfo, 0, 8);
                    // Bytes 2 and 3 form an unsigned 16-bit count, masked to avoid sign extension;
                    // for example 0x01, 0x02 gives 258 blocks of 24 bytes to skip.
                    numSIs = (xServerInfo[2] & 0xff) << 8 | (xServerInfo[3] & 0xff);

/*
** Read MagicVisual data (VisualTypes)
*/
              for (i = 0; i < numSIs; i++)
              {
                buf_in.readFully(xServerInfo, 0, 24);
              }
            }
          }

/*
** XListHosts sequence
*/
          buf_out.write(XLISTHOSTS_REQUEST, 0, XLISTHOSTS_REQUEST.length);
          // The whole setup reply must be consumed before this point, otherwise these 32 bytes
          // would be leftover setup data rather than the reply to the second request.
          buf_in.readFully(xServerInfo, 0, 32);
  
          // The second reply byte decides the result: zero means access control is off, and any
          // other value means it is on.
          if (xServerInfo[1] == 0)
          {
            aclEnabled = FALSE;
          }
          else
          {
            aclEnabled = TRUE;
          }
        }
      }
      catch (IOException e2)
      {
        // The finally block still closes the socket and logs the exit before null reaches the
        // caller.
        return null;
      }
      finally
      {
          try
        {
            if (buf_in != null) {
                buf_in.close();
            }
            
            if (buf_out != null) {
                buf_out.close();
            }
            
            if (x_socket != null) {
                x_socket.close();
            }
          }
            catch (Exception ex)
          {
          }
          
          exit(this, METHOD_NAME);
      }

      // Reached only after a full exchange, so the value here is TRUE or FALSE.
      return new Short(aclEnabled);
    }

}
