/*
 * Runs a Windows helper executable that lists active TCP and UDP endpoints, and turns its output
 * into rows of a single six-column table. executeV2 validates the five user parameters and expands
 * port ranges into string sets. It then builds the command line from the resolve, protocol and
 * state options, starts the process and hands it to parseNetstatOutput. parseNetstatOutput reads
 * the child's stdout, keeps the TCP/UDP lines that pass the optional port filter and waits for the
 * exit code. It then either splits the kept lines into protocol, address, port and state columns
 * or throws a localized error. Validation and execution failures are returned as an error message
 * array instead of data, and the finally block destroys the process whenever one was started.
 */
package win.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Exposes collector metadata (release, description, parameters, compatible OS, table layout)
 * through getters and does the actual collection in executeV2.
 */
public class NetstatV1 extends CollectorV2
{

	// collector data
	
	private static final int RELEASE = 2;	
	
	/**
	 * Table names; each index pairs with the column list at the same index of TABLE_DEFINITION and
	 * with one Message in the result array.
	 */
	private static final String[] TABLENAME = { "WIN_NETSTAT_V1" };
	
	private static final String DESCRIPTION =
		"Description: Collects a list of currently active TCP and UDP ports." + "\n" +
		"Command: NetstatData.exe" + "\n" +		
		"Default Parameters:" + "\n" +
		"RESOLVE_ADDRESSES: 0"  + "\n" +
		"PROTOCOL: All" + "\n" +
		"STATE: All" ;
		
	/**
	 * executeV2 reads these by position: 0 is the resolve flag, 1 protocol, 2 state, 3 local port
	 * and 4 foreign port. Reordering the array changes which validation applies to which
	 * parameter.
	 */
	private static final String[] PARAMETERS = new String[] { 
  		"RESOLVE_ADDRESSES",
   		"PROTOCOL",
   		"STATE",
   		"LOCAL PORT",
   		"FOREIGN_PORT",
	};
	
	private static final String[] COMPATIBLE_OS = new String[]{"Windows"};
	
	/**
	 * Column order matches the row array filled in parseNetstatOutput: index 0 protocol, 1 local
	 * address, 2 local port, 3 foreign address, 4 foreign port, 5 state.
	 */
	private static final CollectorTable.Column[][] TABLE_DEFINITION = {
		{
		new CollectorTable.Column("PROTOCOL",
			Types.VARCHAR,
			10),
		new CollectorTable.Column("LOCAL_ADDRESS",
			Types.VARCHAR,
			128),
		new CollectorTable.Column("LOCAL_PORT",
			Types.VARCHAR,
			32),
		new CollectorTable.Column("FOREIGN_ADDRESS",
			Types.VARCHAR,
			128),
		new CollectorTable.Column("FOREIGN_PORT",
			Types.VARCHAR,
			32),
		new CollectorTable.Column("STATE",
			Types.VARCHAR,
			16) } };
	
	/**
	 * Name of the collector - used for NLS messages
	 */
	private final String COLLECTOR_NAME = this.getClass().getName();
    
	/**
	 * Common collector message catalog
	 */
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";	
	
	/**
	 * Name of this method, used in logging
	 */
	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	
	// constants used by this collector
    
	private static final String NETSTAT_EXECUTABLE = "NetstatData.exe";
	
	/**
	 * Internal flag values for resolveAddressValue; the user supplies "1" or "0", and these
	 * strings only steer command building.
	 */
	private static final String TRUE = "TRUE";

	private static final String FALSE = "FALSE";
	
	private static final String TCP_CONSTANT = "TCP";
	
	private static final String UDP_CONSTANT = "UDP";      
    
	/**
	 * The leading and trailing spaces keep each switch separated from its neighbours when
	 * concatenated onto the command string.
	 */
	private static final String STATE_PARAMETER = " -s ";
	
	private static final String PROTOCOL_PARAMETER = " -p ";
	
	private static final String RESOLVE_ADDRESS = " -r ";
	
	/**
	 * Separates address from port in the executable's output lines, and the ERROR prefix from its
	 * value in stderr lines.
	 */
	private static final String COMMAND_TOKEN_SEPARATOR = ":";
	
	private static final String ERROR_DATA = "ERROR";

	public String[] getCompatibleOS()
	{
		return COMPATIBLE_OS;
	}

	public int getReleaseNumber() { return RELEASE; }

	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Builds a new Vector on every call, so callers can modify the list without touching
	 * PARAMETERS.
	 */
	public Vector getParameters() { 
		Vector parameterList = new Vector();
		parameterList.addAll(Arrays.asList(PARAMETERS));
		return parameterList; 
	}

	/**
	 * Walks TABLENAME and TABLE_DEFINITION in parallel, so both arrays must have the same length.
	 */
	public CollectorTable[] getTables() {
		
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		
		for (int i=0; i < TABLENAME.length; i++)
		{
			tables[i] = new CollectorTable(TABLENAME[i]);
			for (int j=0; j < TABLE_DEFINITION[i].length; j++)
			{
				tables[i].addColumn (TABLE_DEFINITION[i][j]);
			}
		}				
		
		return tables;
		
	}
	
	/**
	 * Collects the currently active TCP and UDP ports.
	 * @see com.ibm.jac.CollectorV2#executeV2()
	 */
	public Message[] executeV2() 
 	{
	    // process running the netstat executable
	    Process netstatProcess = null;

	    // Stays FALSE unless RESOLVE_ADDRESSES is given as exactly "1".
	    String resolveAddressValue = FALSE;
	    
	    // valid state list
	    String[] validStateList = new String[] {
	    	"LISTEN",
	    	"TIME_WAIT",
	        "CLOSE_WAIT",
	        "ESTABLISHED",
	        "SYN_SENT",
	        "SYN_RECV",
	        "FIN_WAIT1",
	        "FIN_WAIT2",
	        "CLOSED",
	        "LAST_ACK",
	        "CLOSING",
	        "DELETE_TCB"
	    };
	    
	    // Port filters held as decimal strings; when both sets are empty, no filtering is done.
	    // Ranges are expanded into each port they contain, so "80-82" becomes "80", "81" and "82".
	    HashSet hs_localPorts = new HashSet();
	    
	    HashSet hs_foreignPorts = new HashSet();
		
		try
		{	
			entry(this, EXECUTE_METHOD_NAME);	
	
			// The scripts folder is named after the collector class name reported by
			// CollectorClassLoader, or after this class's own name when it was loaded some other
			// way.
			ClassLoader cl = this.getClass().getClassLoader();
		    String collectorName;
		    if(cl instanceof CollectorClassLoader) {
		          collectorName = ((CollectorClassLoader)cl).getCollectorClassName();
		    }
		    else {
		          collectorName = this.getClass().getName();
		    }
				
			// fully qualified path to the executable
	
			String commandPath = new StringBuffer()
				.append(".\\scripts\\")
				.append(collectorName)
				.append("\\")
				.append(NETSTAT_EXECUTABLE)
				.toString();			
			
            // Null and blank entries are stripped first, so an unset parameter becomes an empty
            // vector and the default path is taken.
            Vector userResolveAddressValues   = getParameterValues(PARAMETERS[0]); removeNullEmptyValues(userResolveAddressValues);
            Vector userProtocolValues  		  = getParameterValues(PARAMETERS[1]); removeNullEmptyValues(userProtocolValues);
            StringBuffer allProtocolParams    = new StringBuffer("");
            Vector userStateValues     		  = getParameterValues(PARAMETERS[2]);	removeNullEmptyValues(userStateValues);
            StringBuffer allStateParams 	  = new StringBuffer("");
            Vector userLocalPortValues 		  = getParameterValues(PARAMETERS[3]); removeNullEmptyValues(userLocalPortValues);
            Vector userForeignPortValues  	  = getParameterValues(PARAMETERS[4]); removeNullEmptyValues(userForeignPortValues);
			
            //
			// Validate RESOLVE_ADDRESS parameter values
			//
			
			if (!userResolveAddressValues.isEmpty())
			{
                // this parameter cannot have multiple values
				if (userResolveAddressValues.size() > 1)
				{				
					
					// More than one resolve value aborts the whole run before any process is
					// started.
					Message returnMessage[] = {
						 errorMessage(
							"HCVHC0010E",
							COMMON_MESSAGE_CATALOG,
							"Parameter {0} cannot have more than one value.",
							new Object[] { PARAMETERS[0] }) };
						
					return returnMessage;
					
				}
				
				// verify value is 1 or 0
				String tempString = (String)userResolveAddressValues.elementAt(0);
				// The comparison is exact and kept entries are not trimmed, so a value such as "
				// 1" or "yes" is rejected with HCVHC0030E.
				if((tempString.equals("1")))
				{
					resolveAddressValue = TRUE;  
				}
				else if((tempString.equals("0")))
				{
					resolveAddressValue = FALSE;
				}
				else //Not 0 or 1
				{
					Message returnMessage[] = {
							errorMessage(
								"HCVHC0030E",
								COMMON_MESSAGE_CATALOG,
								"An incorrect value {0} for parameter {1} was specified.",
								new Object[] { tempString, PARAMETERS[0] }) };
					
					return returnMessage;
				}
	            
			}
			
			// Validate PROTOCOL parameter values
			
			if (!userProtocolValues.isEmpty())
			{
				// Invalid protocols are dropped with a warning instead of failing the run. Valid
				// ones keep the user's casing and are appended space-separated, so "tcp" and "UDP"
				// give " tcp UDP".
				for( int i = 0 ; i < userProtocolValues.size() ; i++ ) {
		            String value = (String) userProtocolValues.elementAt(i);
		            if( !value.equalsIgnoreCase(TCP_CONSTANT) && !value.equalsIgnoreCase(UDP_CONSTANT) ) {
		            	// Remove the invalid entry from the vector
		                userProtocolValues.remove(i);
		                // Stepping back after the removal keeps the element that shifted into slot
		                // i from being skipped.
		                i--;
		                
		            	logMessage(
								"HCVHC0036W",
								COMMON_MESSAGE_CATALOG,
								"An incorrect value of {0} was specified for the {1} parameter.",
								new Object[] { value, PARAMETERS[1] });
		            } else
		            	allProtocolParams.append(" " + value);
		        }
				
				// The run fails only when every supplied protocol was invalid; partly valid input
				// continues with the good values.
				if (userProtocolValues.isEmpty())
				{
					Message returnMessage[] = {
						
						 errorMessage(
							"HCVHC0061E",
							COMMON_MESSAGE_CATALOG,
							"The {0} parameter does not contain any valid values.",
							new Object[] { PARAMETERS[1] }) };
					
					return returnMessage;
					
				}
				
			}
			
			// Validate STATE parameter values
			
			if (!userStateValues.isEmpty())
			{
				boolean found = false;
				 
				// Each state is trimmed and matched case-sensitively against validStateList, so
				// "listen" is rejected and "LISTEN" is kept.
				for( int i = 0 ; i < userStateValues.size() ; i++ ) {
					String tstring = ((String) userStateValues.elementAt(i)).trim();
					found = false;
					for( int ii = 0 ; ii < validStateList.length ; ii++ ) {
						if( tstring.equals(validStateList[ii]) ) {
							found = true;
							break;
						}
					}

		            if( !found ) {
		            	// Remove the invalid entry from the vector
		                userStateValues.remove(i);
		                i--;
		                
		            	logMessage(
								"HCVHC0036W",
								COMMON_MESSAGE_CATALOG,
								"An incorrect value of {0} was specified for the {1} parameter.",
								new Object[] { tstring, PARAMETERS[2] });
		            } else
		            	allStateParams.append(" " + tstring);
		        }
				
				// Same rule as for PROTOCOL: the run fails only when no valid state remains.
				if (userStateValues.isEmpty())
				{
					Message returnMessage[] = {
						
						 errorMessage(
							"HCVHC0061E",
							COMMON_MESSAGE_CATALOG,
							"The {0} parameter does not contain any valid values.",
							new Object[] { PARAMETERS[2] }) };
					
					return returnMessage;
					
				}
			}

			// Validate PORT parameters
			
			if (!userLocalPortValues.isEmpty())
			{
				// A bad port value only logs a warning and the run proceeds with the ports that
				// did parse. If none parsed and the foreign set is also empty, no row filtering
				// happens at all.
				for( int i = 0 ; i < userLocalPortValues.size() ; i++ ) {
		            String value = (String) userLocalPortValues.elementAt(i);
		            int vp = value.indexOf("-");
		            // A dash after the first character marks a range; a value whose dash is at
		            // position 0 goes to the single-port branch.
		            if( vp > 0 ) {
		            	// Range was selected
		            	try { 
		            		int start = Integer.parseInt(value.substring(0, vp));
		            		int end = Integer.parseInt(value.substring(vp+1));
		            		// A reversed range such as "90-80" is reported, and the loop below
		            		// then adds nothing because start already exceeds end.
		            		if( end < start ) {
		                    	logMessage(
		    							"HCVHC0036W",
		    							COMMON_MESSAGE_CATALOG,
		    							"An incorrect value of {0} was specified for the {1} parameter.",
		    							new Object[] { value, PARAMETERS[3] });
		    	        		}
		            		for( int j = start ; j <= end ; j++ ) 
		            			hs_localPorts.add(String.valueOf(j));
		            	}
		            	catch( NumberFormatException nfe ) {
	                    	logMessage(
	    							"HCVHC0036W",
	    							COMMON_MESSAGE_CATALOG,
	    							"An incorrect value of {0} was specified for the {1} parameter.",
	    							new Object[] { value, PARAMETERS[3] });
		            	}
		            } else {
		            	// Single port was selected
		            	try { 
		            		// Parsing here only validates the value; the original string is what
		            		// gets stored, so it must match the port text in the output exactly.
		            		Integer.parseInt(value); 
		            		hs_localPorts.add(value);
		            	}
		            	catch( NumberFormatException nfe ) {
	                    	logMessage(
	    							"HCVHC0036W",
	    							COMMON_MESSAGE_CATALOG,
	    							"An incorrect value of {0} was specified for the {1} parameter.",
	    							new Object[] { value, PARAMETERS[3] });
		            	}
		            }
		        }
				
			}

			// Applies the same validation and range expansion as for local ports, filling
			// hs_foreignPorts and reporting problems under PARAMETERS[4].
			if (!userForeignPortValues.isEmpty())
			{
				for( int i = 0 ; i < userForeignPortValues.size() ; i++ ) {
		            String value = (String) userForeignPortValues.elementAt(i);
		            int vp = value.indexOf("-");
		            if( vp > 0 ) {
		            	// Range was selected
		            	try { 
		            		int start = Integer.parseInt(value.substring(0, vp));
		            		int end = Integer.parseInt(value.substring(vp+1));
		            		if( end < start ) {
		                    	logMessage(
		    							"HCVHC0036W",
		    							COMMON_MESSAGE_CATALOG,
		    							"An incorrect value of {0} was specified for the {1} parameter.",
		    							new Object[] { value, PARAMETERS[4] });
		    	        		}
		            		for( int j = start ; j <= end ; j++ ) 
		            			hs_foreignPorts.add(String.valueOf(j));
		            	}
		            	catch( NumberFormatException nfe ) {
	                    	logMessage(
	    							"HCVHC0036W",
	    							COMMON_MESSAGE_CATALOG,
	    							"An incorrect value of {0} was specified for the {1} parameter.",
	    							new Object[] { value, PARAMETERS[4] });
		            	}
		            } else {
		            	// Single port was selected
		            	try { 
		            		Integer.parseInt(value); 
		            		hs_foreignPorts.add(value);
		            	}
		            	catch( NumberFormatException nfe ) {
	                    	logMessage(
	    							"HCVHC0036W",
	    							COMMON_MESSAGE_CATALOG,
	    							"An incorrect value of {0} was specified for the {1} parameter.",
	    							new Object[] { value, PARAMETERS[4] });
		            	}
		            }
		        }
			}
			
			
			// define a result table for each table that will be queried
			CollectorTable[] collTables = getTables();
			
			Vector[] collColumns = new Vector[TABLENAME.length];
			
			Message[] returnMessage = new Message[TABLENAME.length];
			
			// Each Message starts with a header row of column names taken from the table
			// definition; data rows are appended after it.
			for (int i=0; i < TABLENAME.length; i++)
			{
				// create a Message object to hold the collected data
				returnMessage[i] = new Message(TABLENAME[i]);
				
				collColumns[i] = collTables[i].getColumns();
	            
				String[] columnNames = new String[collColumns[i].size()];
				
				for( int j = 0 ; j < collColumns[i].size() ; j++ ) 
					columnNames[j] = ((CollectorTable.Column) collColumns[i].elementAt(j)).getName();
					
	            returnMessage[i].getDataVector().addElement(columnNames);

			}
			
		   
	       // Create the Process object.
	    	try
	       	{
	    		// With resolve "1", protocol TCP and state LISTEN, this builds commandPath + " -r
	    		// " + " -p " + " TCP" + " -s " + " LISTEN". exec splits the string on whitespace,
	    		// so the doubled spaces do not matter. The protocol and state switches are left
	    		// out when no values were given.
	    		String cmdStr = commandPath;
	    		
	    		if( resolveAddressValue.equals(TRUE) )
	    			cmdStr += RESOLVE_ADDRESS;
	    		
	    		if( !userProtocolValues.isEmpty() )
		    		cmdStr += PROTOCOL_PARAMETER + allProtocolParams ;

	    		if( !userStateValues.isEmpty() )
		    		cmdStr += STATE_PARAMETER + allStateParams ;
	    		
	    		netstatProcess = Runtime.getRuntime().exec(cmdStr);
	    		
		    	}
				catch(IOException ioe)
		    	{
		    		// A failure to start returns HCVHC0012E; the outer finally still runs, and
		    		// netstatProcess is null there.
		    		stackTrace(ioe, this, EXECUTE_METHOD_NAME);
		    		exit(this, EXECUTE_METHOD_NAME);
			  		
		    		Message returnMessage1[] = {
		    				errorMessage(
					            	"HCVHC0012E",
					            	COMMON_MESSAGE_CATALOG,
									"An error occurred attempting to run the following executable file: {0}.",
									new Object[] { NETSTAT_EXECUTABLE }) };
				
						return (returnMessage1);  
					}
				
					try
					{
			
					   // Parsed rows go into the single table's Message after its header row; only
					   // index 0 is ever filled.
					   returnMessage[0].getDataVector().addAll(
					         parseNetstatOutput(netstatProcess,hs_localPorts,hs_foreignPorts));	
			            
					}
					catch(IOException ioe)
			    	{
			    		stackTrace(ioe, this, EXECUTE_METHOD_NAME);
			    		
			    		Message returnMessage1[] = {
			    				errorMessage(
						            	"HCVHC0013E",
						            	COMMON_MESSAGE_CATALOG,
										"An error occurred when attempting to read the output from the following executable file: {0}.",
										new Object[] { NETSTAT_EXECUTABLE }) };
					
							return (returnMessage1);  
					}
					catch(LocalizedException e)
					{
						// A LocalizedException from parsing carries the message for that exit code
						// and becomes the only returned message.
						stackTrace(e, this, EXECUTE_METHOD_NAME);
						Message[] messages = new Message[]{errorMessage(e)};
						return messages;
					}

				return returnMessage;
		}
		catch(Exception e)
		{
			// Any other exception, including runtime exceptions from validation, becomes
			// HCVHC0000E naming the exception class.
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			return (new Message[]{
					errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception "
							+ "in the {1} method.  The following exception was not handled: {2}", 
							new Object[]{COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})
			});
		}
    	finally
		{
    		// Runs on every return, including the early validation returns, where no process was
    		// started.
    		if(netstatProcess != null)
    		{
    			netstatProcess.destroy();
    		}
    		
    		exit(this, EXECUTE_METHOD_NAME);            	
		}
		
	}
	
    /**
     * Removes, in place, null entries and entries that are blank after trimming; the entries it
     * keeps are left untrimmed.
     */
    private void removeNullEmptyValues(Vector theVector) {

        final String methodName = "removeNullEmptyValues(Vector)";
        entry(this, methodName);
		
        int numElements = theVector.size();
        
        for (int idx = 0; idx < numElements; idx++) {

            if ((theVector.elementAt(idx) == null)
                    || (((String) theVector.elementAt(idx)).trim().length() == 0))
            {
                theVector.remove(idx);
                // Decrementing idx and numElements together makes the loop check the element now
                // at idx and keeps the bound equal to the new size.
                idx--;
                numElements--;
            }
        }
 
		exit(this, methodName);
		
    }
	
	
    /**
	 * Private method to read the Unicode stdout of the executable.  Each line is checked to ensure it conforms to
	 * the expected format.
	 * 
	 * @param netstatProcess the Process object that is running the executable
	 * @param hs_localPorts local ports to keep; no filtering when both port sets are empty
	 * @param hs_foreignPorts foreign ports to keep; no filtering when both port sets are empty
	 * 
	 * @return ArrayList of data that is parsed from the Process
	 * 
	 * @throws IOException
	 * @throws LocalizedException
	 */
    private ArrayList parseNetstatOutput(Process netstatProcess, HashSet hs_localPorts, HashSet hs_foreignPorts) throws IOException, LocalizedException
    {
    	
    	ArrayList rows = null;    	
		Vector unParsedData = null;
		
		rows = new ArrayList();
		unParsedData = new Vector();
		
		boolean addRow = false;
		
		// When both sets are empty, every TCP/UDP line is kept. Otherwise a line is kept if its
		// local port is in hs_localPorts or its foreign port is in hs_foreignPorts.
		boolean filterRows = true;
		
		if( hs_localPorts.isEmpty() && hs_foreignPorts.isEmpty() )
			filterRows = false;
		
    	
    	// used to read STDOUT - the executable outputs with Unicode encoding
    	BufferedReader br = null;
    	String currentLine = null;
    	int exitValue = 0;
    	BufferedReader errorOutputBR = null; // the executable writes errors on STDERR
    	String errorData = null;
    	
        try 
        { 
      
        	entry(this, "parseNetstatOutput(Process)");

	 		// Get the input stream and read from the executable.
	
	 		br = new BufferedReader(
	 					new InputStreamReader(netstatProcess.getInputStream(), "UNICODE"));
	 		
	 		// UNICODE readers will read the first character as FEFF.  This must be removed before
	 		// readline() is called on the reader.
	
	 		br.read();
	 		
			// read out line by line and parse
	
			while ((currentLine = br.readLine()) != null)   
		    {
		    	currentLine=currentLine.trim();
			    		    		
		    	if (currentLine.length() == 0)			    		
		    		;    			    		
		    	else if (currentLine.startsWith(TCP_CONSTANT) ||
		    			currentLine.startsWith(UDP_CONSTANT))			    		
		    	{
		    		if( !filterRows)  // No filtering - add all rows to unparseddata
		    			unParsedData.add(currentLine);
		    		else { // will search for row matches in hs & decide to add or not
		    			int loc1 = currentLine.indexOf(COMMAND_TOKEN_SEPARATOR);
		    			int loc2 = currentLine.indexOf(" ", loc1);
		    			String localPort = currentLine.substring(loc1 + 1, loc2 );
		    			if( hs_localPorts.contains(localPort) )
		    				addRow = true;
		    			loc1 = currentLine.indexOf(COMMAND_TOKEN_SEPARATOR, loc1 + 1);
		    			loc2 = currentLine.indexOf(" ", loc1 );
		    			// A line that ends at the foreign port, with no state, has no space after
		    			// it, so the port runs to the end of the line.
		    			if(loc2 < 0) {   // No state values (atypical condition)
		    				String foreignPort = currentLine.substring(loc1 + 1);
		    				if( hs_foreignPorts.contains(foreignPort) )
		    					addRow = true;	    			
		    			} else
		    			{   // Lines with state 
		    				String foreignPort = currentLine.substring(loc1 + 1, loc2);
		    				if( hs_foreignPorts.contains(foreignPort) )
		    					addRow = true;	 
			    		}
		    			// addRow is reset after each kept line so that the next line starts
		    			// unmatched.
		    			if( addRow ) {
		    				unParsedData.add(currentLine);
		    				addRow = false;
		    			}
		    		}
		    	}
		    	else
		    	{
		    		// A line that is neither blank nor starts with TCP or UDP is logged and
		    		// skipped, not treated as an error.
		    		logMessage(
		    					"HCVHC0062W",
		    					COMMON_MESSAGE_CATALOG,
		    					"Unexpected output was returned by the {0} executable. " +
		    					"The unexpected data was: {1}.",
		    					new Object[] { NETSTAT_EXECUTABLE, currentLine });
		    		continue;    			
			    		
		    	}
	 		
		    }
	
			// Get the error stream from the process and read from it before checking the exit value.
		    errorOutputBR = new BufferedReader(
		    		new InputStreamReader(netstatProcess.getErrorStream(), "UNICODE"));
	
	 		// The first character of stderr is consumed the same way as on stdout, before any
	 		// readLine in the error cases below.
	 		errorOutputBR.read();
		    
	    	try
	    	{
	    		// stdout has already been read to its end, so the child is not left blocked on a
	    		// full output pipe while this call waits. Interruption or any other failure here
	    		// is reported as HCVHC0012E.
	    		exitValue = netstatProcess.waitFor();   
			}
	    	catch (Exception e)
			{
	    		throw new LocalizedException(
	    				"HCVHC0012E",
	    				COMMON_MESSAGE_CATALOG,
	    				"An error occurred attempting to run the following executable file: {0}.",
	    				new Object[] { NETSTAT_EXECUTABLE });
			}
	    	
	    	// need to process output depending on exit value
	    	
	    	switch (exitValue)
	    	{
	    		// Rows are built only for exit code 0; until the code is known, the filtered lines
	    		// wait in unParsedData.
	    		case 0:
	    			
	    			// if successful, parse out the data
	    			for(int ii = 0 ; ii < unParsedData.size() ; ii++ ) 
	    			{
	    				// Create a new row to add to ArrayList
	    				Object[] row = new Object[6];
	    		    	
		    			currentLine = (String) unParsedData.elementAt(ii);
		    			StringTokenizer st = new StringTokenizer(currentLine);		    			
		    			// Three tokens means there is no state column and four means there is one;
		    			// any other count is logged and the line is skipped.
		    			if( st.countTokens() == 3  || st.countTokens() == 4) {
		    				String nextToken = st.nextToken();
		    				row[0] = nextToken;
		    				nextToken = st.nextToken();
		    				int loc0 = 0;
		    				if((loc0 = nextToken.indexOf(COMMAND_TOKEN_SEPARATOR)) > 0 )
		    				{
		    					row[1] = nextToken.substring(0, loc0);
		    	    			row[2] = nextToken.substring(loc0 + 1);
		    	    			nextToken = st.nextToken();
		    	    			int loc2 = 0;
		    	    			// When the foreign token has no colon, loc2 is -1, so the foreign
		    	    			// address stays null and the whole token becomes the port.
		    	    			if((loc2 = nextToken.indexOf(COMMAND_TOKEN_SEPARATOR)) > 0 )
		    	    			{
		    	    				row[3] = nextToken.substring(0, loc2);
		    	    			}
		    	    			row[4] = nextToken.substring(loc2 + 1);
		    	    			if( st.hasMoreTokens() )
		    	    				row[5] = st.nextToken();  // Otherwise value is blank by default
		    	    			
		    	    			// add the object to the ArrayList
							 	rows.add(row);
		    				} else {
		    					logMessage(
				    					"HCVHC0062W",
				    					COMMON_MESSAGE_CATALOG,
				    					"Unexpected output was returned by the {0} executable. " +
				    					"The unexpected data was: {1}.",
				    					new Object[] { NETSTAT_EXECUTABLE, currentLine });
		    					continue;
		    				}
		    			} else {
	    					logMessage(
			    					"HCVHC0062W",
			    					COMMON_MESSAGE_CATALOG,
			    					"Unexpected output was returned by the {0} executable. " +
			    					"The unexpected data was: {1}.",
			    					new Object[] { NETSTAT_EXECUTABLE, currentLine });
	    					continue;
	    				}
	    			}
	    			
	    			break;
				// Exit codes -1 to -3 map to fixed messages about the executable's stream modes
				// and about memory allocation.
				case -1:
	    			throw new LocalizedException(
	    					"HCVHC0016E",
	    					COMMON_MESSAGE_CATALOG,
	    					"An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
	    					new Object[] { "stdout", NETSTAT_EXECUTABLE });    			
				case -2:
	    			throw new LocalizedException(
	    					"HCVHC0016E",
	    					COMMON_MESSAGE_CATALOG,
	    					"An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
	    					new Object[] { "stderr", NETSTAT_EXECUTABLE });    			
				case -3:
	    			throw new LocalizedException(
	    					"HCVHC0025E",
	    					COMMON_MESSAGE_CATALOG,
	    					"A memory allocation error occurred in the {0} executable file.",
	    					new Object[] { NETSTAT_EXECUTABLE });    			
				// The rejected parameter is the text after the first colon of the stderr line,
				// trimmed, so "ERROR: -x" yields "-x". Any other stderr content with this code
				// returns no rows.
				case -4:
					// if STDERR begins with "ERROR", an invalid parameter was supplied on the
					// command line for the executable file
					errorData = errorOutputBR.readLine();
					if(errorData.startsWith(ERROR_DATA))
					{
						int index = errorData.indexOf(COMMAND_TOKEN_SEPARATOR);
						String parameter = errorData.substring(index + 1);
						parameter = parameter.trim();
						throw new LocalizedException(
								"HCVHC0055E",
								COMMON_MESSAGE_CATALOG,
								"The {0} parameter on the {1} executable file is not valid.",
								new Object[] { parameter, NETSTAT_EXECUTABLE });
		    			
					}
					else
					{
						// no rows are returned in this case
						break;
					}
					
	    		// Any other negative code, and any positive code whose stderr line lacks the ERROR
	    		// prefix, fall through to returning rows, which is still empty because rows are
	    		// built only for code 0.
	    		default:
	    			// positive exit values may carry an API error on STDERR
	    			if(exitValue > 0)
					{
	    				errorData = errorOutputBR.readLine();
						
	    				if(errorData.startsWith(ERROR_DATA))
						{
	    					// execution of API failed - pull API name and error code from the message			    				    					
		    				StringTokenizer tempStringTokenizer = new StringTokenizer(errorData);		    				
		    				// For a stderr line "ERROR:5 SomeCall", code is "5", taken after the
		    				// colon of the first token, and api is "SomeCall", the second token.
		    				String code = tempStringTokenizer.nextToken();
		    				code = code.substring(code.indexOf(COMMAND_TOKEN_SEPARATOR)+1);
		    				String api = tempStringTokenizer.nextToken();
		    					    				
		    				throw new LocalizedException(
									"HCVHC0017E",
									COMMON_MESSAGE_CATALOG,
									"An error occurred while running the {0} API in the {1} executable file. " +
		    						"The following system error code was returned: {2}.",
									new Object[] { api, NETSTAT_EXECUTABLE, code });
		    				
						}   					
					}			    			
	    	}
			
            return rows;
	
        } catch(IOException ioe) {
        		       	
        		throw ioe;
	        	
        	} 
        	finally 
	        {
         		// stderr is drained before it is closed; if errorOutputBR was never created, the
         		// resulting exception is ignored here.
         		try 
         		{       
         			// clean up STDERR stream
         			while (errorOutputBR.readLine() != null);
		 		} 
         		catch (Exception e) 
 				{
         			// ignore
 				}
         		
         		try
		 		{
					if (errorOutputBR != null)
					{
						errorOutputBR.close();
					}
				}
				catch (Exception e)
				{
					// ignore
				}
				
				try
				{
					if (br != null)
					{
						br.close();
					}	
				}
				catch (Exception e)
				{
					// ignore
				}
				
				// exit is logged after both streams are closed, pairing with the entry call at the
				// start of the try.
				exit(this, "parseNetstatOutput(Process)");
	        	}
    }
}
