package win.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Registry Permissions
 *
 * Description: Collects permissions for the specified registry keys.
 *
 * Command: genregperms
 */
public class RegPermsV1 extends com.ibm.jac.CollectorV2 {

	// @reminder PLEASE REMEMBER TO UPDATE THE RELEASE NUMBER IF YOU ANY ONE CHANGE
	// THE DEFINITION OF THE COLLECTOR - INCLUDING MESSAGES!!!!
	private final static int RELEASE = 7;

	private final static String[] TABLENAME = new String[] { "WIN_REG_PERMS_V1" };

	private final static String DESCRIPTION = "Description: Collects permissions for the specified registry keys. "+"\n Command: genregperms \n";

	private final static String[] PARAMETERS = { "KEY" };

	private final static String COMPATIBLE_OS[] = { "Windows" };

	private static final short TRUE = 1;

	private static final short FALSE = 0;

	private final String COLLECTOR_NAME = this.getClass().getName();

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

	/** Name of the executing method. */
	private static final String EXECUTE_METHOD_NAME = "executeV2()";

	/**
	 * Table definition.
	 * 
	 */
	private final static CollectorTable.Column TABLE_DEFINITION[][] = { {
			new CollectorTable.Column("KEY_NAME", Types.VARCHAR, 255, "not null"),
			new CollectorTable.Column("IS_ALLACCESS",Types.SMALLINT, 0),
			new CollectorTable.Column("IS_TYPE",Types.SMALLINT, 0),
			new CollectorTable.Column("TRUSTEE", Types.VARCHAR, 500),
			new CollectorTable.Column("IS_READ", Types.SMALLINT, 0),
			new CollectorTable.Column("IS_WRITE", Types.SMALLINT, 0),
			new CollectorTable.Column("IS_EXECUTE", Types.SMALLINT, 0),
			 new CollectorTable.Column("IS_FULL_CONTROL", Types.SMALLINT, 0) } };
	

	/** Used to delimit a Registry Error message */
	private static final String ERROR_DELIM = "ERROR: ";

	private static final int RC_ALLACCESSDENIED = 8;

	private static final int RC_UNRESTRICTEDACCESS = 16;
	
	private static final int RC_KEYDOESNOTEXIST = 32;

	private static final int RC_ACCESSDENIEDERROR = 64;

	private static final String READ_PERM = "r";

	private static final String WRITE_PERM = "w";

	private static final String EXECUTE_PERM = "e";

	private static final String ALL_PERM = "a";

	/** Used to denote an ACCESS_ALLOW permission */
	private static final String TRUSTEE_ACCESS_ALLOW = "ALLOW";

	/** Used to denote an ACCESS_DENY permission */
	private static final String TRUSTEE_ACCESS_DENY = "DENY";
	
	// Tags for parsing output from C function
	private static final String CLASS_START_TAG  = "<excpClass>";
	private static final String CLASS_END_TAG	 = "</excpClass>";
	private static final String MSGKEY_START_TAG = "<msgKey>";
	private static final String MSGKEY_END_TAG	 = "</msgKey>";
	private static final String MSGFILE_START_TAG= "<msgFile>";
	private static final String MSGFILE_END_TAG	 = "</msgFile>";
	private static final String DEFMSG_START_TAG = "<defMsg>";
	private static final String DEFMSG_END_TAG	 = "</defMsg>";
	private static final String PARAM_START_TAG  = "<parm>";
	private static final String PARAM_END_TAG	 = "</parm>";
	
	private boolean DEBUG = false;

	private String GENREGPERMS = "genregperms";

	private Object[] GENREGPERMS_ARR = new Object[] { GENREGPERMS };
	
	private static final int ERR_RUN = 12;

	private static final int ERR_READ = 13;

	private static final int EXP_ERR = 14;

	private static final int ERR_NOP = 50;

	private static final int ERR_IKEY = 51;

	private static final int ERR_EXC = 0;

	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}
	
	public int getReleaseNumber() {
		return RELEASE;
	}
	
	public String getDescription() {
		return DESCRIPTION;
	}
	
	public Vector getParameters() {
		Vector v = new Vector();
		v.addAll(Arrays.asList(PARAMETERS));
		return v;
	}

	public CollectorTable[] getTables() {
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorTable(TABLENAME[i]);

			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		return tables;
	}

	/**
	 * Main execution method.
	 * 
	 * Retrieves the permissions for each specified registry key and, for keys
	 * ending in an asterisk, for its immediate subkeys as well.
	 * 
	 * @return Message[] containing the values retrieved.
	 */
	public Message[] executeV2() {

		entry(this, EXECUTE_METHOD_NAME);
		
		Vector KEYS = getParameterValues("KEY");
		
		for (int x = 0; x < KEYS.size(); x++) {
			if ((KEYS.elementAt(x) == null)
					|| (KEYS.elementAt(x).equals(""))) {
				KEYS.remove(x);
				x--;
			}
		}

		// if there are no keys, then log it and return it.
		if (KEYS.isEmpty()) {
			exit(this, EXECUTE_METHOD_NAME);
			logErrorForCode(ERR_NOP, null);

			return new Message[] { errorMessage("HCVWA0150E",COLLECTOR_MESSAGE_CATALOG,"No registry keys were specified.")};
		}

		CollectorTable[] tables = getTables();

		Vector[] vec_columns = new Vector[TABLENAME.length];
		Message[] messages = new Message[TABLENAME.length];
		String buffer;

		try {
			for (int i = 0; i < TABLENAME.length; i++) {
				messages[i] = new Message(TABLENAME[i]);
				vec_columns[i] = tables[i].getColumns();

				String[] sarray = new String[vec_columns[i].size()];

				for (int j = 0; j < vec_columns[i].size(); j++) {
					sarray[j] = ((CollectorTable.Column) vec_columns[i]
							.elementAt(j)).getName();
				}

				messages[i].getDataVector().addElement(sarray);
			}

			int numKeys = KEYS.size();
			for (int x = 0; x < numKeys; x++) {

				buffer = (String) KEYS.elementAt(x);
				buffer = buffer.trim(); // removing any leading or trailing whitespace
				String keyName = buffer;
				if (DEBUG) System.out.println("Key is " + buffer);
				int bufferLength = buffer.length();
				int depth = 0;
				
				//check for an asterisk at the end, which signifies whether we want to include
				//any and all subkeys
				if (buffer.endsWith("*")) {
					if (DEBUG) System.out.println("Looking for subkeys");
					if (bufferLength==1) {
						//we have been given an asterisk and nothing else,
						//so return an error message and exit
						exit(this, EXECUTE_METHOD_NAME);
						Object[] arguments = new Object[] { keyName }; 
						logErrorForCode(ERR_IKEY, arguments);
						return new Message[] { errorMessage("HCVWA0151E",COLLECTOR_MESSAGE_CATALOG,
								"The registry key specified is not valid. The unrecognized key was: {0}.",arguments)};
					}
					//remove the asterisk
					buffer = buffer.substring(0,bufferLength-1);
					depth++;
					bufferLength--;
				}
				
				//A key starting with a "\" is not valid, so return an error message.
				if (buffer.startsWith("\\")) {
					exit(this, EXECUTE_METHOD_NAME);
					Object[] arguments = new Object[] { keyName }; 
					logErrorForCode(ERR_IKEY, arguments);
					return new Message[] { errorMessage("HCVWA0151E",COLLECTOR_MESSAGE_CATALOG,
							"The registry key specified is not valid. The unrecognized key was: {0}.",arguments)};
				}
				
				//if the string ends with a '\', then lets lose it and continue as normal.
				if (buffer.endsWith("\\")) {
					if (DEBUG) System.out.println("truncating trailing \\");
					buffer = buffer.substring(0,bufferLength-1);
					bufferLength--;
				}

				if (DEBUG) System.out.println("Current key is " + buffer);
				
				//instantiate this particular key
				getSubValues(new RegistryKey(buffer),depth,messages[0].getDataVector());
			}
		} catch (LocalizedException e) {
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return new Message[] { errorMessage(e) };
		} catch (Exception e) {
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			Object[] arguments = new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName() }; 
			logErrorForCode(ERR_EXC, arguments);
			return new Message[] { errorMessage("HCVHC0000E",COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method.  "+
					"The following exception was not handled: {2}",arguments)};
		}

		exit(this, EXECUTE_METHOD_NAME);
		return messages;
	}

	private void getSubValues(RegistryKey key, int depth, Vector table)
	throws NoSuchKeyException,
	NoSuchValueException, RegistryException, Exception {
		
		getPerms(key, table);

		if (depth > 0) {
			Enumeration keyNames = key.keyElements();
			while (keyNames.hasMoreElements()) {
				RegistryKey subkey = new RegistryKey(key.getFullName()+"\\"+keyNames.nextElement());
				if (DEBUG) System.out.println("Subkey is " + subkey.getFullName());
				try {
					getSubValues(subkey,depth-1,table);
				} catch (NoSuchKeyException e) {
					//skip subkeys that can no longer be found and move on to the next key
				}
			}
		} return;
	} 

	private void getPerms(RegistryKey key, Vector table) throws LocalizedException, Exception {

		/* ----------------------------------------
		 * Perform setup operations
		 * ----------------------------------------
		 */
		String full_key = key.getFullName();
		BufferedReader stdInput = null;
		BufferedReader stdError = null;
		Process p = null;

		try
		{
			/* ----------------------------------------------------
			 * Attempt to obtain the permissions for the registry key
			 * ----------------------------------------------------
			 */
			try
			{
				String[] cmd = new String[] { ".\\scripts\\" + COLLECTOR_NAME + "\\" + GENREGPERMS, full_key };
				
				if (DEBUG) System.out.println("Command is " + Arrays.asList(cmd));
				
				p = Runtime.getRuntime().exec(cmd);
			}
			catch (IOException ex)
			{
				// Throw an exception because we could not call the executable at all
				Object[] arguments = GENREGPERMS_ARR; 
				logErrorForCode(ERR_RUN, arguments);
				throw new LocalizedException("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file:  {0}.", arguments);
			}

			/* ---------------------------------------------------------------
			 * Prepare to read from the output of the process just invoked
			 * ---------------------------------------------------------------
			 */
			stdInput = new BufferedReader(new InputStreamReader(p.getInputStream(), "Unicode"));
			String line = null;
			ArrayList fileContents = new ArrayList();

			try
			{			
				stdInput.skip(1);

				while ((line = stdInput.readLine()) != null)
				{
					if (DEBUG) System.out.println(line);
					// Load all of the output that we got from the process into an array list
					fileContents.add(line);
				}
			}
			catch (IOException ex)
			{
				// Throw an exception because we could not read from the output of the process
				Object[] arguments = GENREGPERMS_ARR; 
				logErrorForCode(ERR_READ, arguments);
				throw new LocalizedException("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", arguments);
			}

			/* ----------------------------------------------------------------------------
			 * Wait for the process to complete and obtain its exit code.
			 * ----------------------------------------------------------------------------
			 */
			int exitCode;

			try
			{
				exitCode = p.waitFor();
				if (DEBUG) System.out.println("Exit status = " + exitCode);
			}
			catch (InterruptedException ex)
			{
				// Throw an exception because the process has not run to completion
				Object[] arguments = GENREGPERMS_ARR; 
				logErrorForCode(ERR_RUN, arguments);
				throw new LocalizedException("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file:  {0}.", arguments);
			}

			/* ---------------------------------------------------------------
			 * Drain the error stream of the process just invoked
			 * ---------------------------------------------------------------
			 */

			stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			line = null;

			while ((line = stdError.readLine()) != null) { /* Read out error stream */ }

			if (exitCode == RC_ALLACCESSDENIED)
			{
				Object[] rowData = new Object[TABLE_DEFINITION[0].length];
				int rowCount = 0;

				rowData[rowCount++] = full_key;
				rowData[rowCount++] = new Short(FALSE);
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;

				table.addElement(rowData);
			}
			else if (exitCode == RC_ACCESSDENIEDERROR)
			{
				logMessage("HCVHC0054W", COLLECTOR_MESSAGE_CATALOG, "An error occurred while obtaining the information {0} from the registry.", new Object[] { key.getFullName() });

				Object[] rowData = new Object[TABLE_DEFINITION[0].length];
				int rowCount = 0;

				rowData[rowCount++] = full_key;
				rowData[rowCount++] = new Short(FALSE);
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;

				table.addElement(rowData);

			} else if (exitCode == RC_UNRESTRICTEDACCESS) {
				Object[] rowData = new Object[TABLE_DEFINITION[0].length];
				int rowCount = 0;
				rowData[rowCount++] = full_key;
				rowData[rowCount++] = new Short(TRUE);
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				table.addElement(rowData);
			} else if (exitCode == RC_KEYDOESNOTEXIST) {
				logMessage("HCVHC0019W", COLLECTOR_MESSAGE_CATALOG, "The registry key {0} was not found in the Windows registry.", new Object[] { key.getFullName() });
				Object[] rowData = new Object[TABLE_DEFINITION[0].length];
				int rowCount = 0;
				rowData[rowCount++] = full_key;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				rowData[rowCount++] = null;
				table.addElement(rowData);
			} else {

				/* ---------------------------------
				 * If not successful, throw exception
				 * ---------------------------------
				 */
				if (exitCode != 0)
				{
					String tempstr = fileContents.isEmpty() ? "" : (String) fileContents.get(fileContents.size() - 1);

					if (tempstr.startsWith(ERROR_DELIM)){
						String msg = tempstr.substring(ERROR_DELIM.length());
						// Analyze message to determine if it contains tags from the native function
						RegistryException taggedExc = parseNativeCodeMessage(msg);
						if (taggedExc != null) {
							throw (taggedExc);
						}
						Object[] args = { GENREGPERMS, msg, new Integer(exitCode) };
						logErrorForCode(EXP_ERR, args);
						throw new RegistryException("HCVHC0014E", COMMON_MESSAGE_CATALOG, "The {0} custom executable returned the following error message: {1}", args);
					}

					// the executable failed without a recognizable error message
					Object[] arguments = new Object[] { GENREGPERMS, tempstr, new Integer(exitCode) }; 
					logErrorForCode(EXP_ERR, arguments);
					throw new LocalizedException("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file:  {0}.", GENREGPERMS_ARR);
				}
				else
				{
					// Allow keyName = Key; allowProps = {"ALLOW", "Everyone", "r"}
					// Allow keyName = Key; allowProps = {"ALLOW", "Administrator", "r"}
					// Allow keyName = Key; allowProps = {"ALLOW", "BUILTIN\Administrators", "r"}
					Hashtable keyTable = new Hashtable();

					Iterator it = fileContents.iterator();
					while (it.hasNext())
					{
						String status = (String) it.next();
						String trustee = (String) it.next();
						String perm = (String) it.next();
						String tempPerm = (String) keyTable.put(status + "\\" + trustee, perm);
						if(tempPerm != null) 
						{
							keyTable.put(status + "\\" + trustee, combinePerms(perm, tempPerm));
						}
					}	

					// Write out data
					Enumeration keyEnum = keyTable.keys();

					while (keyEnum.hasMoreElements())
					{
						String accStatus = (String) keyEnum.nextElement();
						String perm = (String) keyTable.get(accStatus);

						int index = accStatus.indexOf("\\");

						if (index == -1) continue;

						Object[] rowData = new Object[TABLE_DEFINITION[0].length];
						int rowCount = 0;

						rowData[rowCount++] = full_key;
						rowData[rowCount++] = null;
						if(accStatus.substring(0,index).equals(TRUSTEE_ACCESS_ALLOW)) 
						{
							rowData[rowCount++] = new Short(TRUE);
						}
						else if(accStatus.substring(0,index).equals(TRUSTEE_ACCESS_DENY)) 
						{
							rowData[rowCount++] = new Short(FALSE);
						}
						else 
						{
							rowData[rowCount++] = null;
						}
						rowData[rowCount++] = accStatus.substring(index + 1);
						if(perm.compareTo(ALL_PERM) == 0) {
							rowData[rowCount++] = new Short(TRUE);
							rowData[rowCount++] = new Short(TRUE);
							rowData[rowCount++] = new Short(TRUE);
							rowData[rowCount++] = new Short(TRUE);
						}
						else {
							if(perm.indexOf(READ_PERM) != -1) 
							{
								rowData[rowCount++] = new Short(TRUE);
							}
							else 
							{
								rowData[rowCount++] = new Short(FALSE);
							}
							if(perm.indexOf(WRITE_PERM) != -1) 
							{
								rowData[rowCount++] = new Short(TRUE);
							}
							else 
							{
								rowData[rowCount++] = new Short(FALSE);
							}
							if(perm.indexOf(EXECUTE_PERM) != -1) 
							{
								rowData[rowCount++] = new Short(TRUE);
							}
							else 
							{
								rowData[rowCount++] = new Short(FALSE);
							}
							rowData[rowCount++] = new Short(FALSE);
						}

						table.addElement(rowData);						
					}

				}
			}

		}
		finally
		{
			try
			{
				if(stdInput != null) {
					stdInput.close();
				}
			if(stdError != null) {
				stdError.close();
			}
			if(p != null) {
				p.destroy();
			}
			}
			catch (Exception ex) {} // Do nothing - we are simply trying to close the streams and destroy the process
		}
	}

	private String combinePerms(String perm1, String perm2) {
		String combinedPerm = new String();
		if (perm1.equals(ALL_PERM) || perm2.equals(ALL_PERM)) {
			return new String(ALL_PERM);
		}
		else {
			if (perm1.startsWith(READ_PERM) || perm2.startsWith(READ_PERM))
			{
				combinedPerm = combinedPerm + READ_PERM;
			}
			if (perm1.indexOf(WRITE_PERM) != -1 || perm2.indexOf(WRITE_PERM) != -1)
			{
				combinedPerm = combinedPerm + WRITE_PERM;
			}
			if (perm1.endsWith(EXECUTE_PERM) || perm2.endsWith(EXECUTE_PERM))
			{
				combinedPerm = combinedPerm + EXECUTE_PERM;
			}
		}
		return combinedPerm;
	}
		
	private RegistryException parseNativeCodeMessage(String msg) {
		// Analyze message to determine if it contains tags from the native function
		int iClassStart, iClassEnd, iKeyStart, iKeyEnd, iFileStart, iFileEnd, iMsgStart, iMsgEnd, iParmStart, iParmEnd;
		int numParms = 0;
		String cclass, msgKey, msgFile, defMsg;
		RegistryException e = null;
		
		// Find tags for excpClass; must find begin and end tag
		iClassStart = msg.indexOf(CLASS_START_TAG);
		if (iClassStart == -1) return null;
		iClassStart += CLASS_START_TAG.length();
		iClassEnd   = msg.indexOf(CLASS_END_TAG, iClassStart);
		if (iClassEnd == -1) return null;
		cclass = msg.substring(iClassStart, iClassEnd);
		if (DEBUG) System.out.println("class="+cclass);

		// Find tags for msgKey; must find begin and end tag
		iKeyStart = msg.indexOf(MSGKEY_START_TAG);
		if (iKeyStart == -1) return null;
		iKeyStart += MSGKEY_START_TAG.length();
		iKeyEnd = msg.indexOf(MSGKEY_END_TAG, iKeyStart);
		if (iKeyEnd == -1) return null;
		msgKey = msg.substring(iKeyStart, iKeyEnd);
		if (DEBUG) System.out.println("msgKey="+msgKey);

		// Find tags for msgFile; must find begin and end tag
		iFileStart = msg.indexOf(MSGFILE_START_TAG);
		if (iFileStart == -1) return null;
		iFileStart += MSGFILE_START_TAG.length();
		iFileEnd = msg.indexOf(MSGFILE_END_TAG, iFileStart);
		if (iFileEnd == -1) return null;
		msgFile = msg.substring(iFileStart, iFileEnd);
		if (DEBUG) System.out.println("msgFile="+msgFile);

		// Find tags for defMsg; must find begin and end tag
		iMsgStart = msg.indexOf(DEFMSG_START_TAG);
		if (iMsgStart == -1) return null;
		iMsgStart += DEFMSG_START_TAG.length();
		iMsgEnd = msg.indexOf(DEFMSG_END_TAG, iMsgStart);
		if (iMsgEnd == -1) return null;
		defMsg = msg.substring(iMsgStart, iMsgEnd);

		// Find parm tags
		Vector parms = new Vector();
		iParmStart = 0;
		while (true) {
			iParmStart = msg.indexOf(PARAM_START_TAG, iParmStart);
			if (iParmStart == -1) break;
			iParmStart += PARAM_START_TAG.length();
			iParmEnd   = msg.indexOf(PARAM_END_TAG, iParmStart);
			if (iParmStart >= iParmEnd) break;
			parms.addElement(msg.substring(iParmStart, iParmEnd));
			if (DEBUG) System.out.println("param["+numParms+"]="+parms.elementAt(numParms));
			numParms++;
			iParmStart = iParmEnd + PARAM_END_TAG.length();
	        }

		// Create exception from tags
		Object parmArray[];
		Class exceptionClass;
		Constructor excpConstMsg;
		
		parmArray = parms.toArray();
		try {
			// Get Exception Class from name
			if (numParms > 0) {
				exceptionClass = Class.forName(cclass);
				excpConstMsg   = exceptionClass.getConstructor(new Class[] { msgKey.getClass(),
																		 msgFile.getClass(),
																		 defMsg.getClass(),
																		 parmArray.getClass() });
				e = (RegistryException)excpConstMsg.newInstance(new Object[] { msgKey, msgFile, defMsg, parmArray });
			} else {
				exceptionClass = Class.forName(cclass);
				excpConstMsg   = exceptionClass.getConstructor(new Class[] { msgKey.getClass(),
																		 msgFile.getClass(),
																		 defMsg.getClass()
				});
				e = (RegistryException)excpConstMsg.newInstance(new Object[] { msgKey, msgFile, defMsg });
			}
		} catch (Exception ee) {
			e = null;
		}
		return e;
	}
	
	/**
	 * Log an error message for the given error code.
	 * 
	 * @param errcode err status code to log
	 * @param params  paramaters for the logger
	 */
	private void logErrorForCode(long errcode, Object[] params) {
		entryExit(this, "logErrorForCode(long errcode, Object[] params)");

		// Determine the specific error message to log
		String msgid = null, msgdefault = null, msgcat = null;
		int act_code= (int) (errcode % 100);
		int errClass = (int) (errcode / 100);
		// Log the message that belongs to the error code
		switch(act_code) {
		case ERR_EXC:
			msgid = "HCVHC0000E";
			msgdefault = "The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}";
			msgcat = COMMON_MESSAGE_CATALOG;
			logMessage(msgid, msgcat, msgdefault, params);
			break;
		case ERR_NOP:
			msgid = "HCVWA0150E";
			msgdefault = "No registry keys were specified.";
			msgcat = COLLECTOR_MESSAGE_CATALOG;
			logMessage(msgid, msgcat, msgdefault);
			break;
		case ERR_IKEY:
			msgid = "HCVWA0151E";
			msgdefault = "The registry key specified is not valid. The unrecognized key was: {0}.";
			msgcat = COLLECTOR_MESSAGE_CATALOG;
			logMessage(msgid, msgcat, msgdefault, params);
			break;
		case ERR_RUN:
			msgid = "HCVHC0012E";
			msgdefault = "An error ({1}) occurred attempting to run the following executable file: {0}.";
			msgcat = COMMON_MESSAGE_CATALOG;
			logMessage(msgid, msgcat, msgdefault, params);
			break;
		case ERR_READ:
			msgid = "HCVHC0013E";
			msgdefault = "An error occurred when attempting to read the output from the following executable file: {0}.";
			msgcat = COMMON_MESSAGE_CATALOG;
			logMessage(msgid, msgcat, msgdefault, params);
			break;
		case EXP_ERR:
			msgid = "HCVHC0014E";
			msgdefault = "The {0} custom executable returned error code {2} with the following error message: {1}";
			msgcat = COMMON_MESSAGE_CATALOG;
			logMessage(msgid, msgcat, msgdefault, params);
			break;
		default:
			break;

		}
	}

}
