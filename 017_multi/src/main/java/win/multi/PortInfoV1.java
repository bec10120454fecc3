package win.multi;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable.Column;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Description: This collector returns information for each port on the system.
  Command: PortInfo.exe.
 */
public class PortInfoV1 extends CollectorV2
{
	private final String COLLECTOR_NAME = getClass().getName();
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	private final String EXECUTE_METHOD_NAME = "executeV2()";
 	/* The compatible operating systems. */

	private static final String [] COMPATIBLE_OS = {
		"Windows 2003",
		"Windows XP",
		"Windows 2000 (unknown)"
	};

	/* The executable filename. */

	private static final String PORTINFO_EXECUTABLE = "PortInfo.exe";

	/* The path and filename for the executable. */

	private final String PORTINFO_COMMAND = new StringBuffer("scripts\\")
		.append(COLLECTOR_NAME).append("\\").append(PORTINFO_EXECUTABLE).toString();

	/* The release number. */

	private static final int RELEASE = 1;

	/* Report the tables that are used by this collector. */

	private static final String [] TABLENAME = {
		"WIN_PORT_INFO_V1"
	};

	/* Report the parameters that are used by this collector. There are none. */

	private static final String [] PARAMETERS = {};

	/* The collector description. */

	private static final String DESCRIPTION =
		"Description: This collector returns information for each port on the system.\n"
		+ " Command:" + PORTINFO_EXECUTABLE + ".";

	/* Constants for parsing data. */

	private static final String PART_ERROR_IND = "ERROR:"; //$NON-NLS-1$

	private static final int PART_RET_FAILURE = -1;

	private static final int PART_RET_MODE = -2;

	private static final int PART_API_ERROR = 1;

	private static final int PART_ALLOC_BUFFER = 2;

	/* Define the tables that are used by this collector. */

	private static final Column [][] TABLE_DEFINITION = {
		{	new Column("NAME", Types.VARCHAR, 256),
			new Column("NUMBER", Types.BIGINT, 0),
			new Column("ENABLED", Types.SMALLINT, 0),
			new Column("PROTOCOL", Types.VARCHAR, 20),
			new Column("SCOPE", Types.VARCHAR, 30),
			new Column("IP_VERSION", Types.VARCHAR, 20),
			new Column("BUILT_IN", Types.SMALLINT, 0),
			new Column("REMOTE_ADDRESSES", Types.VARCHAR, 512)
		}
	};

	  /**
   * Get the list of compatible operation systems.
   * @return An array of Strings specifying the operating systems.
   */
	public String[] getCompatibleOS()
	{
		return COMPATIBLE_OS;
	}

	/**
   * Get the release number.
   * @return The release number for the Collector.
   */
	public int getReleaseNumber()
	{
		return RELEASE;
	}

	/**
   * Get the collector description.
   * @return The collector description.
   */
	public String getDescription()
	{
		return DESCRIPTION;
	}

	/**
	 * Get the command line parameters for the collector.
	 * @return A Vector of com.ibm.jac.CollectorParameter.
	 */
	public Vector getParameters()
	{
		Vector v = new Vector();
		v.addAll(Arrays.asList(PARAMETERS));
		return v;
	}

	/**
	 * Get the tables supported by this collector.
	 * @return An array of com.ibm.jac.CollectorV2.CollectorTable.
 	 */
	public CollectorTable[] getTables()
	{
		CollectorTable[] retval = new CollectorTable[TABLENAME.length];

		for(int i = 0; i < TABLENAME.length; i++)
		{
			retval[i] = new CollectorTable(TABLENAME[i]);
			for(int k = 0; k < TABLE_DEFINITION[i].length; k++)
				retval[i].addColumn(TABLE_DEFINITION[i][k]);
		}

		return retval;
	}

	/**
	  * Runs the command(s) associated with this collector.
	  * @return An array of messages. One message for each table.
	  * @see Message
	  * @see CollectorTable
	  */

    public Message[] executeV2()
    {
    	entry(this, "executeV2()");
    	CollectorTable [] tables = getTables();
    	Vector [] columns = new Vector[TABLENAME.length];
    	Message [] messages = new Message[TABLENAME.length];

    	/* Define the result columns assigned to each table. */

    	for(int i = 0; i < TABLENAME.length; i++)
    	{
    		messages[i] = new Message(TABLENAME[i]);
    		columns[i] = tables[i].getColumns();
    		String [] colNames = new String[columns[i].size()];
    		for(int k = 0; k < columns[i].size(); k++)
	    		colNames[k] = ((Column)columns[i].elementAt(k)).getName();
    		messages[i].getDataVector().addElement(colNames);
    	}
	    /* Run the executable command. */

	    Process process = null;
	    BufferedReader reader = null;

		try
		{
		    try
		    {
		    	/*
				 * The executable lives in a directory named after the collector
				 * class, as reported by the collector class loader when available.
				 */

				/* Start the executable process. */

				ClassLoader cl = getClass().getClassLoader();
				String cn;

				if (cl instanceof CollectorClassLoader)
					cn = ((CollectorClassLoader) cl).getCollectorClassName();
				else
					cn = getClass().getName();

				String cmd = new StringBuffer(".\\scripts\\").
					append(cn).append("\\").append("portinfo.exe").toString();
				process = Runtime.getRuntime().exec(cmd);
				reader = new BufferedReader(new InputStreamReader(process.getInputStream(),"UNICODE"));
			}
		    catch(Exception e)
		    {
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
	            return new Message [] {
					errorMessage("HCVHC0012E",
	 						COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.",
							new Object[]{PORTINFO_EXECUTABLE})
				};
			}
	    	String sline = null;
	    	String errorstring = null;
			int row = 0;
			boolean data_ok = false;
			reader.read(); //read first character to get rid of the byte order mark

	    	while((sline = reader.readLine()) != null)
      		{
      			if (sline.trim().equals("")) //$NON-NLS-1$
      			    continue;
      			if (sline.startsWith(PART_ERROR_IND))
      			{
      				errorstring = sline.substring(PART_ERROR_IND.length());
      				break;
      			}

      			StringTokenizer tokenizer = new StringTokenizer(sline.trim(),"~");
	      		if (tokenizer.hasMoreTokens())
	      		{
	      			Object [] oRows = new Object[columns[row].size()]; //create Vector with size of columns
					oRows[0] = tokenizer.nextToken(); //NAME
					oRows[1] = (new Long(tokenizer.nextToken())); //NUMBER
					oRows[2] = (new Short(tokenizer.nextToken())); //ENABLED
					oRows[3] = tokenizer.nextToken(); //PROTOCOL
					oRows[4] = tokenizer.nextToken(); //SCOPE
					oRows[5] = tokenizer.nextToken(); //IP_VERSION
					oRows[6] = (new Short(tokenizer.nextToken())); //BUILT_IN
					oRows[7] = tokenizer.nextToken(); //REMOTE_ADDRESSES

					messages[row].getDataVector().addElement(oRows);
					data_ok = true; //Got data - say we have something
	      		}
	      	}

			int retval = process.waitFor();
			if (retval != 0)
			{
				exit(this, EXECUTE_METHOD_NAME);
				switch(retval)
				{
                case PART_RET_FAILURE:
					StringTokenizer st = new StringTokenizer(errorstring.trim()," ");
					int code = Integer.parseInt(st.nextToken());
					int system_code = code / 100;
					int data_code = code % 100;
					String apiName = null;
					if (st.hasMoreTokens()) apiName = st.nextToken();
					switch (data_code)
					{
	                case PART_API_ERROR:
						return new Message [] {
							errorMessage("HCVHC0017E",
 								COMMON_MESSAGE_CATALOG, "An error occurred while running the {0} API in the {1} executable file. The following system error code was returned: {2}.",
								new Object[]{new String(apiName),
									new String(PORTINFO_COMMAND),
									new Integer(system_code)})
						};
	                case PART_ALLOC_BUFFER:
						return new Message [] {
							errorMessage("HCVHC0025E",
								COMMON_MESSAGE_CATALOG, "A memory allocation error occurred in the {0} executable file.",
								new Object[]{new String(PORTINFO_COMMAND)})
						};
					default:
						return new Message [] {
							errorMessage("HCVHC0012E",
	 							COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.",
								new Object[]{new String(PORTINFO_COMMAND)})
						};
					}
                case PART_RET_MODE:
				return new Message [] {
					errorMessage("HCVHC0016E",
 						COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
						new Object[]{new String("stdout"),
									new String(PORTINFO_COMMAND)})
				};
				default:
				return new Message [] {
						errorMessage("HCVHC0012E",
 							COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.",
							new Object[]{new String(PORTINFO_COMMAND)})
					};
			}
		 }
		 if(data_ok)
		 {
		      exit(this, EXECUTE_METHOD_NAME);
		      return messages;
		 }

	      exit(this, EXECUTE_METHOD_NAME);
		  return new Message [] {
					errorMessage("HCVHC0013E",
 						COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.",
						new Object[]{new String(PORTINFO_COMMAND)})
	    	};
	    } catch(IOException e) {
	      stackTrace(e, this, EXECUTE_METHOD_NAME);
	      exit(this, EXECUTE_METHOD_NAME);
	      return new Message [] {
			errorMessage("HCVHC0013E",
 				COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.",
				new Object[]{new String(PORTINFO_COMMAND)})
	      };
	    } catch(Exception ex) {
	      	stackTrace(ex, this, EXECUTE_METHOD_NAME);
	      	exit(this, EXECUTE_METHOD_NAME);
	      	return new Message [] {
				errorMessage("HCVHC0000E",
					COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
					new Object[]{COLLECTOR_NAME, EXECUTE_METHOD_NAME,
						ex.getClass().getName()})
			};
	    } finally {
	    	try
	    	{
	    		if (reader != null)
	    			reader.close();
	    	}
	    	catch(Exception ex) {}
    		if (process != null)
    			process.destroy();
	    }
    }

} /* end of class */
