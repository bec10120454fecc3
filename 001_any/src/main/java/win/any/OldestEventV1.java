package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.ParseException;
import any.common.PropertiesRuntimeParser;
import any.common.ScriptRuntime;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class OldestEventV1 extends CollectorV2 {

	//////////////////////////////////////////////
	// INTERNAL COLLECTORS VARIABLES SECTION
	/////////////////////////////////////////////
	private static final int RELEASE = 1;

	private static final String[] TABLENAME = {"WIN_OLDESTEVENT_V1" };
	private static final String DESCRIPTION =  
		"Collects information about system events logs" +
		"\nUses VBS script: oldest_event.vbs.";


	//Compatible OS
	private static final String[] COMPATIBLE_OS = {
			"Windows 2000 (unknown)", "Windows 2003","Windows 2000","Windows XP"
	   };

	private static final String VBS_SCRIPT				= "oldest_event.vbs";	// Name of VBS script using for data gathering
	private static final int SLEEP_TIME_SEC				= 2;					// Sleep time
	public static final  int NUM_REPEATS		 		= 2;					// Number of iterations
	
	////////////////////////////////////////
	// Table column definitions
	////////////////////////////////////////
	private static final CollectorTable.Column[][] TABLE_DEFINITION = {
		//OldestEventTable
		{
			new CollectorTable.Column("EVENT_LOG",          Types.VARCHAR , 64),
			new CollectorTable.Column("EVENTS_NUMBER",      Types.INTEGER ,  0),
			new CollectorTable.Column("OVERWRITE_POLICY",   Types.SMALLINT,  0),
			new CollectorTable.Column("OLDEST_EVENT",       Types.TIMESTAMP, 0)
		}
	};

	private static Logger logger;			// Logger

	//////////////////////////////////////////////
	// END OF INTERNAL COLLECTORS VARIABLES SECTION
	/////////////////////////////////////////////

	/** 
	 * Constructs the collector and its logger
	 */
	public OldestEventV1(){
		super();
		this.logger = new Logger(this);
	}

    //////////////////////////////////////////////////////////////////
    /////////// INTERNAL HELPER METHODS
    //////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see com.ibm.jac.Collector#getCompatibleOS()
	 */
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	/* (non-Javadoc)
	 * @see com.ibm.jac.Collector#getReleaseNumber()
	 */
	public int getReleaseNumber() {
		return RELEASE;
	}

	/* (non-Javadoc)
	 * @see com.ibm.jac.Collector#getDescription()
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/* (non-Javadoc)
	 * @see com.ibm.jac.Collector#getParameters()
	 */
	public Vector getParameters() {
		// There are no parameters
		Vector parameters = new Vector();
		return parameters;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.jac.Collector#getTables()
	 */
	public CollectorTable[] getTables() {
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		// Initialize table definitions
		for (int i = 0; i < tables.length; i++) {
			tables[i] = new CollectorTable(TABLENAME[i]);
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
		}
		return tables;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.jac.CollectorV2#executeV2()
	 */
	public Message[] executeV2() {

		logger.logCollectorEntryInformation();						// Log collectors entry information
		logger.setAppendToStdout(true);								// Append logging info to stdout
		
		try {
			Message[] messages = internalExecute();
			logger.logResultMessages(messages);
			return messages;
		}
		catch (CollectorException ce) {
			stackTrace(ce, this, "runCollector()");
			return ce.getErrorMessages(this);
		}
		catch(Exception th) {
			stackTrace(th, this, "executeV2");
			return CollectorException.createErrorMessagesFromException(this, th);
		}	
	}	// EOM

	
	/**
	 * Main collector function method - InternalExecute.
	 * @return Message[] messages - objects storing collector data
	 */
	private Message[] internalExecute() throws CollectorException 
	{
		logger.info("-- InternalExecute started");

		CollectorTable[] tables = getTables();							
		Vector tableColumns[] = new Vector[TABLENAME.length];		// Columns vectors, 
		Message[] messages = new Message[TABLENAME.length];			// Messages
		
		//Initalize messages and table column vectors
		for (int i = 0; i < TABLENAME.length; i++)
		{
			messages[i] = new Message(TABLENAME[i]);
			tableColumns[i] = tables[i].getColumns();
			String[] columnNames = new String[tableColumns[i].size()];
			for (int j = 0; j < tableColumns[i].size(); j++)
				columnNames[j] = ((CollectorTable.Column) tableColumns[i].elementAt(j)).
				getName();
			messages[i].getDataVector().addElement(columnNames);		// Add columns names to message
		}

		logger.info("-- Attempting to execute scripts");

		try
		{
				logger.info("-- Running ScriptRuntime for VBSscipt");
				// Run ScriptRuntime (from parser class)
				// Gathering is repeated while the script returns an empty oldest event time
				
				boolean isFound = false;
				int numRepeats = NUM_REPEATS;
				
				for(int i=0; i<=numRepeats; i++)
				{
						PropertiesRuntimeParser parser = new PropertiesRuntimeParser(
								new ScriptRuntime(VBS_SCRIPT, this));
					parser.runAndParse();
		
					if(parser.getScriptRuntime().getExitValue() != 0)	{	// Verify script output
						String err = parser.getErrorMessage();
						logger.error("-- ScriptRuntime returned exitValue != 0 and message: " + err);
						throw new CollectorException("HCVHC0014E",
							"The {0} executable file returned the following error message: {1}.",
							new Object[] {VBS_SCRIPT, err});
					}
				
					// Parse event logs
					boolean parsedEventLogsResult = parseEventLogs(parser.getNodesWithName("eventlog"), messages[0]);	// there in only 1 table
					
					if(parsedEventLogsResult){
						logger.info("parseEventLogs() method returned TRUE");
						isFound = true;
						break;
					}
					else{
						logger.info("parseEventLogs() method returned FALSE");
						messages[0].getDataVector().setSize(1);	// keep the column names only: the next attempt adds every log again
						if(i == 0)
						{
							logger.error(VBS_SCRIPT + " at oldestEventTime returned an empty value. Gathering will be repeated in " +  SLEEP_TIME_SEC*(i+1) + " seconds.");
							Thread.sleep(SLEEP_TIME_SEC*(1000));	
						}
						else if(i == 1)
						{
							logger.error(VBS_SCRIPT + " at oldestEventTime returned an empty value. Gathering will be repeated in " +  SLEEP_TIME_SEC*10 + " seconds.");							
							Thread.sleep(SLEEP_TIME_SEC*(1000)*10);
						}
					}		 
				}

				if(!isFound)
					throwHCVHC0018E(VBS_SCRIPT, ">[no oldestEventTime property]");

			logger.info("-- InternalExecute completed");
		}
		catch(ParseException pe)		{ throw pe.getCollectorException(VBS_SCRIPT); }
		catch(InterruptedException ie){ stackTrace(ie, this, "internalExecute"); return CollectorException.createErrorMessagesFromException(this, ie); }	
		return messages;		
		
	}	// EOM
	
	
	
	/**
	 * parseEventLogs(rows, message) method to parse rows (Events Logs root) and add them to the message
	 * @param rows event log nodes from parser object
	 * @param message message object
	 * @return false if the oldest event time is empty for a log with records
	 */ 
	private boolean parseEventLogs(ArrayList rows, Message message) 
		throws CollectorException
	{
		
		// Parse rows should be EventLogs
		logger.info("-- Attempting to parse logs objects objects");
		
	    if(rows.size()==0)  {   logger.info("No event logs in system"); }

	    for (Iterator i = rows.iterator(); i.hasNext(); )
		{
		    PropertiesRuntimeParser.Node parserRow = (PropertiesRuntimeParser.Node)i.next();
		    logger.info("-- Parsing 'EventLog' node...");
		    // Get row properties
		    // Check if properties are not null
		    
		    String logFileName = parserRow.getProperty("logFileName");

			if (logFileName == null)
					throwHCVHC0018E(VBS_SCRIPT, ">[no logFileName property]");
			logger.debug("Property: logFileName = " + logFileName);
	
			String numberOfRecords = parserRow.getProperty("numberOfRecords");
		    if (numberOfRecords == null)
		    		throwHCVHC0018E(VBS_SCRIPT, ">[no numberOfRecords property]");
		    logger.debug("Property: numberOfRecords = " + numberOfRecords);
	
		    String overwriteOutDated = parserRow.getProperty("overwriteOutDated");
		    if (overwriteOutDated == null)
		    		throwHCVHC0018E(VBS_SCRIPT, ">[no overwriteOutDated property]");
		    logger.debug("Property: overwriteOutDated = " + overwriteOutDated);
	
		    String oldestEventTime = parserRow.getProperty("oldestEventTime");
		    // An empty oldest event time is accepted only when numberOfRecords field equals 0
		    if(oldestEventTime==null || oldestEventTime.length() == 0)
		    {
		    	if(numberOfRecords.equals("0"))
		    		;
		    	else
		    		return false;
		    }
		    
		    logger.debug("Property: oldestEventTime = " + oldestEventTime);
		    //---------------------------------------------------------------

		    Integer formatedNumberOfRecords = null;
		    Integer formatedOverwriteOutDated = null;
		    Timestamp formatedOldestEventTime = null;

		  //Parse logs properities

		    try {
				// Format properties
				formatedNumberOfRecords = new Integer(numberOfRecords);
				logger.debug("Property: numberOfRecords = " + formatedNumberOfRecords);
	
				formatedOverwriteOutDated = new Integer(overwriteOutDated);
				logger.debug("Property: overwriteOutDated = " + formatedOverwriteOutDated);
	
				// Oldest event time is parsed only if there are any events.
				if(formatedNumberOfRecords.intValue() < 1){
					logger.debug("Property: oldestEventTime - not needed. No records.");
				}
				else{
					logger.debug("Property: oldestEventTime: Parsing...");
					// Parse date if there are any events
					String tmpYear = oldestEventTime.substring(0,4);	
					String tmpMonth = oldestEventTime.substring(4,6);	
					String tmpDay = oldestEventTime.substring(6,8);				
					String tmpHour = oldestEventTime.substring(8,10);				
					String tmpMinute = oldestEventTime.substring(10,12);
					String tmpSecond = oldestEventTime.substring(12,14);
					
					logger.debug("Property: oldestEventTime: Sign... ");
					String tmpSign = oldestEventTime.substring(oldestEventTime.length() - 4, oldestEventTime.length() - 3);
					logger.debug("Property: oldestEventTime: Sign... " + tmpSign);
					
					logger.debug("Property: oldestEventTime: Shift... ");
					// Zone shift in minutes from the last three characters
					String tmpShift = oldestEventTime.substring(oldestEventTime.length()-3 , oldestEventTime.length());

					logger.debug("Property: oldestEventTime: Shift... " + tmpShift);

				
					logger.debug("Property: oldestEventTime: GMTTimestamp...");
					Timestamp GMTTimestamp = Timestamp.valueOf(tmpYear + "-" + tmpMonth + "-" + tmpDay + " " + tmpHour+":"+tmpMinute+":"+tmpSecond + ".000000000");
					logger.debug("Property: oldestEventTime: GMTTimestamp..." + GMTTimestamp.toString());


					logger.debug("Property: oldestEventTime: zoneShift...");
				
					// Zone shift conversion from minutes to miliseconds
					long zoneShift = Long.parseLong(tmpShift) *
										(tmpSign.equals("-")? -1 : 1 ) *				// Shift sign to long
										60 * 1000;										// Minutes to miliseconds

					logger.debug("Property: oldestEventTime: zoneShift... " + zoneShift);
			
					formatedOldestEventTime = new Timestamp(GMTTimestamp.getTime() + zoneShift);
	
					logger.debug("Property: oldestEventTime = " + formatedOldestEventTime.toString());
				}
	
		    }
		    // If parsing error write log message and details
		    catch (Exception e) { 
		    		formatedNumberOfRecords		= null;
		    		formatedOverwriteOutDated	= null;
		    		formatedOldestEventTime		= null;
			    	logger.error(e.getMessage() + " " + e);
			    	logMessage("HCVHC0018E", "com.ibm.jac.msg.CollectorMessages", 
			    		"Unexpected output was returned by the {0} command. The unexpected data was: {1}.", 	
						new String[] {VBS_SCRIPT, ">[" + e.getMessage() + "]"});
		    }
		    
		    // Add parsed log object to the message object
			message.getDataVector().addElement(new Object[]{
				logFileName,
				formatedNumberOfRecords,
				formatedOverwriteOutDated,
				formatedOldestEventTime
			});
		    logger.info("-- EventLog node parsed and added to message object");
		}

		return true;
	}	// EOM

	/**
	 * throwHCVHC0018E throws collector exception when data is parsed improperly.
	 * @param command command name
	 * @param output unexpected output of script
	 */
	private void throwHCVHC0018E(String command, String output) throws CollectorException
	{
		// Construct the exception object containing error message and logs details
		CollectorException ccException = new CollectorException("HCVHC0018E",
			"Unexpected output was returned by the {0} command. The unexpected data was: {1}.", 	
				new String[] {command, output});
		logger.error(ccException);	// Log exception
		throw ccException;			// Throw exception
	}	// EOM
	
	/**
	 * Main method for testing purpose.
	 * @param args String[]
	 */
	public static void main(String[] args) {

		OldestEventV1 collector = new OldestEventV1();

		Message[] messages = collector.executeV2();
	
		for(int i = 0; i < messages.length; i++) {
			System.out.println(messages[i]);	
		}
	
	}
}
