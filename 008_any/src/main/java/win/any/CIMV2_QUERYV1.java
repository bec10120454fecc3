package win.any;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

public class CIMV2_QUERYV1 extends CollectorV2 {

	/************************************************************************/
	/*                                                                      */
	/* CONSTANTS FOR THIS COLLECTOR                                         */
	/*                                                                      */
	/* TABLE_NAME is the name of the table this collector fills.            */
	/*                                                                      */
	/* SCRIPTS_DIRECTORY is the directory holding the collector's scripts.  */
	/*                                                                      */
	/* RELEASE is the collector's release number.                           */
	/*                                                                      */
	/************************************************************************/

	final String TABLE_NAME = "WIN_CIMV2_QUERY_V1";
	private final static int RELEASE = 1;
	final String SCRIPTS_DIRECTORY = "scripts\\win.any.CIMV2_QUERYV1";

	/************************************************************************/
	/*                                                                      */
	/* COLLECTOR PARAMETERS                                                 */
	/*                                                                      */
	/************************************************************************/

	final String[] PARAMETERS = {"WMI_CLASS"};

	/****************************************************************************
	  -- Name of the collector's message catalog
	 ****************************************************************************/

	private final String COLLECTOR_MESSAGE_CATALOG = new StringBuffer(getClass().getName()).append("Messages").toString();

	/****************************************************************************
	  -- Name of the common messages catalog
	 ****************************************************************************/

	public static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	/****************************************************************************
	  -- If DEBUG is set to true, debug output is printed to stdout.
	 ****************************************************************************/

	private boolean DEBUG = false;

	public CollectorV2.CollectorTable[] getTables() {
		// Describes the table this collector fills: four string columns.

		CollectorV2.CollectorTable table = new CollectorV2.CollectorTable(TABLE_NAME);
		// Add the four columns
		table.addColumn(CollectorV2.CollectorTable.Column.createStringColumn("CLASS", 100));
		table.addColumn(CollectorV2.CollectorTable.Column.createStringColumn("KEY", 500));
		table.addColumn(CollectorV2.CollectorTable.Column.createStringColumn("NAME", 100));
		table.addColumn(CollectorV2.CollectorTable.Column.createStringColumn("VALUE", 500));

		return new CollectorV2.CollectorTable[]{table};
	}

	public String getDescription() {
		return "Queries and returns information from the WMI CIMV2 provider.  The parameter WMI_CLASS must be set." +
						"Optionally you can append a property to group with the \":\" character to the WMI_CLASS parameter." +
						"  Example: WIN32_DiskDrive:DeviceID";
	}

	public String[] getCompatibleOS() {
		// This collector is compatible with the Windows operating system.
		return new String[]{"Windows"};
	}

	/****************************************************************************
	  -- Runs the cimv2.vbs script once per WMI_CLASS value and collects the
	  -- Name/Value/Key lines it prints into one message.
	 ****************************************************************************/

	private Message[] internalExecute() throws CollectorException {

		java.lang.Process process = null;
		BufferedReader reader = null;

		Message message = new Message(TABLE_NAME);
		message.getDataVector().add(new String[]{"CLASS", "KEY", "NAME", "VALUE"});

		// 01. GATHER PARAMETERS BY NAME
		Vector wmiClasses = getParameterValues("WMI_CLASS");

		// 02. CHECK PARAMETERS FOR APPROPRIATE VALUES (missing, value)
		// If the required parameter was not received (it is null), or a value was
		// not received (a vector with no elements) throw an appropriate exception

		if ((wmiClasses == null) || (wmiClasses.size() == 0)) {
			throw new CollectorException("HCVHC0008E",
					COMMON_MESSAGE_CATALOG,
					"Required parameter {0} is missing.",
					new Object[]{PARAMETERS[0]});
		}

		try {
			// 03. DO COLLECTION TYPE WORK & STORE THE INFORMATION
			File vbsFile = new java.io.File(SCRIPTS_DIRECTORY + "\\cimv2.vbs");
			if (!vbsFile.exists()) {
				throw new CollectorException("HCVHC0001E",
						COMMON_MESSAGE_CATALOG,
						"An error occurred opening the file " + SCRIPTS_DIRECTORY + "\\cimv2.vbs",
						null);
			}

			String currentWMI_CLASS = null;
			String name;
			for (int j = 0; j < wmiClasses.size(); j++) {
				currentWMI_CLASS = (String) wmiClasses.elementAt(j);
				String wmiClass = currentWMI_CLASS;
				String wmiProperty = null;
				// A value of the form CLASS:PROPERTY groups the output by PROPERTY
				if (currentWMI_CLASS.indexOf(":") > 0) {

					wmiProperty = currentWMI_CLASS.substring(currentWMI_CLASS.indexOf(":") + 1);
					wmiClass = currentWMI_CLASS.substring(0, currentWMI_CLASS.indexOf(":"));
				}

				String[] cmd = null;
				if ( wmiProperty != null ) {
					cmd = new String[]{"cscript", "//nologo", SCRIPTS_DIRECTORY + "\\cimv2.vbs",
											"/WMI_CLASS:" + wmiClass, "/KEY:" + wmiProperty};
				} else {

					cmd = new String[]{"cscript", "//nologo", SCRIPTS_DIRECTORY + "\\cimv2.vbs",
					                       "/WMI_CLASS:" + wmiClass};
				}

				if (DEBUG) {
					for (int i = 0; i < cmd.length; i++) {
						System.out.print(cmd[i]);
					}
					System.out.println("");
				}
				
				process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();	// the error output is not used

	            name = null;
	            String value = null;
				String key = null;
				
				try {

					/*******************************************************************
					 * PARSE STDOUT STREAM LOOKING FOR COLLECTOR INFORMATION
					 ******************************************************************/
					String lineStr = null;
					String idString = null;
					String valueString = null;
					reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					while ((lineStr = reader.readLine()) != null) {
						idString = null;
						valueString = null;
						if (lineStr.indexOf('=') > 0) {
							idString = lineStr.substring(0, lineStr.indexOf('=')).trim();
							valueString = lineStr.substring(lineStr.indexOf('=') + 1).trim();

							if ( idString.equalsIgnoreCase("Name") ) {
							   	if (name != null) {
						            message.getDataVector().add(new Object[]{wmiClass, key, name, value});
								}	
								name = valueString;
								value = null;
							} else if ( idString.equalsIgnoreCase("Value") ) {
								value = valueString;
							} else if ( idString.equalsIgnoreCase("Key") ) {
								key = valueString;
							}

						}
					}
				} catch (IOException e) {
					logMessage("HCVHC0007E", COMMON_MESSAGE_CATALOG,
							"An error occurred while reading the output from the {0} command.",
							new Object[]{cmd});
					stackTrace(e, this, "exec(String[] cmd, Vector,Vector)");
				}

				if (name != null) {
		           	message.getDataVector().add(new Object[]{wmiClass, key, name, value});
				}	
				
				// 04. Clean up: wait for the process to finish and close
				// all of its streams.
				process.waitFor();
				try {
					java.io.InputStream processStdOut = process.getInputStream();
					int character = -1;
					while ((character = processStdOut.read()) != -1) {
					}
					processStdOut.close();
					processStdOut = null;
				} catch (IOException ioe) {
					stackTrace(ioe, this, "executeV2");
				}
				try {
					java.io.InputStream processStdErr = process.getErrorStream();
					int character = -1;
					while ((character = processStdErr.read()) != -1) {
					}
					processStdErr.close();
					processStdErr = null;
				} catch (IOException ioe) {
					stackTrace(ioe, this, "executeV2");
				}
				try {
					// We are done with the process object; close its input stream.
					OutputStream processStdIn = process.getOutputStream();
					processStdIn.flush();
					processStdIn.close();
					processStdIn = null;

				} catch (IOException ioe) {
					stackTrace(ioe, this, "executeV2");
				}

			} // end for

		} catch (IOException ioe) {
			return CollectorException.createErrorMessagesFromException(this, ioe);
		} catch (InterruptedException e) {
			return CollectorException.createErrorMessagesFromException(this, e);
		} finally {
			try {

				if (reader != null)
					reader.close();
				reader = null;
				if (process != null)
					process.destroy();
				process = null;
			} catch (Exception e) {
			}
		}

		return new Message[]{message};

	}

	// Wrapper to the internal execute.
	public Message[] executeV2() {
		try {
			return internalExecute();
		} catch (CollectorException ce) {

			return ce.getErrorMessages(this);
		} catch (Exception ee) {
			if (DEBUG) {
				ee.printStackTrace();
			}
			stackTrace(ee, this, "executeV2");
			return CollectorException.createErrorMessagesFromException(this, ee);
		}
	} // end executeV2()

	/****************************************************************************
	  -- Standard GUI Retrieval for Parameter Information
	 ****************************************************************************/
  
  public java.util.Vector getParameters() {
    java.util.Vector retVec = new java.util.Vector();
    retVec.addAll(java.util.Arrays.asList(PARAMETERS));
    return retVec;
   }

	/****************************************************************************
	  -- Determination of RELEASE number for this collector
	 ****************************************************************************/

	public int getReleaseNumber() {
		return RELEASE;
	}
}
