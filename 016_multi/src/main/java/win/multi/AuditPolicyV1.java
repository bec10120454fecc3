package win.multi;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

public class AuditPolicyV1 extends CollectorV2
{
	/*
	 * Controlled update release_number
	 */
	private static final int RELEASE = 7;

	/*
	 * name of the real table used for storage in the firmware
	 */
	private static final String[] TABLENAME = {"WIN2K_AUDIT_POLICY_V1"};

	/*
	 * Registry key used to obtain the data
	 */
	private static final String AUDIT_POLICY_TOP_KEY = "HKEY_LOCAL_MACHINE";
	private static final String AUDIT_POLICY_SUB_KEY = "SECURITY\\Policy\\PolAdtEv";

	/**
	 * Description of the collector for display on the firmware.
	 */
	private static final String DESCRIPTION =
		"Description:Determines the audit policy on a Windows system other than Windows NT. RegistryKey: HKEY_LOCAL_MACHINE\\SECURITY\\Policy\\PolAdtEv";

   /**  This constant holds the compatible operating systems for this collector. */
   private static final String[] COMPATIBLE_OS = {"Windows 2000", "Windows XP", "Windows 2003", "Windows 2000 (unknown)"};

    /**
     * Description of the table definition. Define all of the reported columns
     * in the TableDefinition array. A new table definition can be applied per
     * TableName.
     */
    private static final CollectorTable.Column[][] TABLE_DEFINITION =
	    {
	    /**
	     * A success and a failure column for each audit type reported in the table.
	     */
	    {
	        new CollectorTable.Column("SYSTEM_EVENTS_SUCCESS", Types.SMALLINT, 0),
	        new CollectorTable.Column("SYSTEM_EVENTS_FAILURE", Types.SMALLINT, 0),
	        new CollectorTable.Column("LOGON_EVENTS_SUCCESS", Types.SMALLINT, 0),
	        new CollectorTable.Column("LOGON_EVENTS_FAILURE", Types.SMALLINT, 0),
	        new CollectorTable.Column("OBJECT_ACCESS_SUCCESS", Types.SMALLINT, 0),
	        new CollectorTable.Column("OBJECT_ACCESS_FAILURE", Types.SMALLINT, 0),
	        new CollectorTable.Column("PRIVILEGE_USE_SUCCESS", Types.SMALLINT, 0),
	        new CollectorTable.Column("PRIVILEGE_USE_FAILURE", Types.SMALLINT, 0),
	        new CollectorTable.Column("PROC_TRACKING_SUCCESS", Types.SMALLINT, 0),
	        new CollectorTable.Column("PROC_TRACKING_FAILURE", Types.SMALLINT, 0),
	        new CollectorTable.Column("POLICY_CHANGE_SUCCESS", Types.SMALLINT, 0),
	        new CollectorTable.Column("POLICY_CHANGE_FAILURE", Types.SMALLINT, 0),
	        new CollectorTable.Column("ACCNT_MGMT_SUCCESS", Types.SMALLINT, 0),
	        new CollectorTable.Column("ACCNT_MGMT_FAILURE", Types.SMALLINT, 0),
	        new CollectorTable.Column("DIR_SERVICE_ACCESS_SUCCESS", Types.SMALLINT, 0),
	        new CollectorTable.Column("DIR_SERVICE_ACCESS_FAILURE", Types.SMALLINT, 0),
	        new CollectorTable.Column("ACCNT_LOGON_EVENTS_SUCCESS", Types.SMALLINT, 0),
	        new CollectorTable.Column("ACCNT_LOGON_EVENTS_FAILURE", Types.SMALLINT, 0),
	    },
	};

	/**
	 * This constant holds the TRUE / FALSE value of the audit policy
	 * for a specific audit group
	 */
	private static final short TRUE = 1;
	private static final short FALSE = 0;

	/** Optimized constant to save on calls to obtain the class name. */
	private final String COLLECTOR_NAME = getClass().getName();

	/** Common message catalog for the collector */
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	/** Message catalog specific to this collector */
	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

	/** Constant for the execute method name. */
	private static final String EXECUTE_METHOD_NAME = "executeV2()";

    /** Returns the compatible OSs for this collector. */
    public String[] getCompatibleOS()
    {
        return COMPATIBLE_OS;
    }


	/**
	 * This method returns the RELEASE constant to the firmware / SNSA.
	 *  @return      An int equal to RELEASE.
	 */
	public int getReleaseNumber()
	{
		return RELEASE;
	}



	/**
	 * This method returns the DESCRIPTION constant to
	 * the firmware / SNSA program. DESCRIPTION contains
	 * a string of data that identifies the collector.
	 *  @return      A String equal to DESCRIPTION.
	 */
	public String getDescription()
	{
		return DESCRIPTION;
	}

	/**
	 * Parameters are not used in this collector, so an
	 * empty vector is returned.
	 *  @return      An empty vector with no elements.
	 */
	public Vector getParameters()
	{
		return new Vector();
	}

	/**
	 * This method returns the table definition for use by the firmware
	 * program. The array TABLEDEFINITION included previously in this
	 * program file contains the complete column definitions for all
	 * tables and columns returned by this collector.
	 *  @return      An array of CollectorTable objects.
	 */
	public CollectorTable[] getTables() {
	    CollectorTable[] tables = new CollectorTable[TABLENAME.length];

	    for (int i = 0; i < TABLENAME.length; i++)
	        tables[i] = new CollectorTable(TABLENAME[i]);

	    for (int i = 0; i < TABLENAME.length; i++)
	        for (int column = 0; column < TABLE_DEFINITION[i].length; column++)
	            tables[i].addColumn(TABLE_DEFINITION[i][column]);

	    return tables;
	}

	/**
	 * This method will get the audit policy for the local machine and
	 * will return a collector message array containing details of the
	 * audit policy.
	 *  @return the messages array containing the column data, or an
	 *  array holding an error message on failure.
	 */
	public Message[] executeV2()
	{
		entry(this, EXECUTE_METHOD_NAME);

		// Create a array of jac messages which will hold all data that is to be
		// returned
		Message messages[] = new Message[TABLENAME.length];

		// Create a vector array to contain CollectorTable.Column type objects
		// for each table
		Vector columns[] = new Vector[TABLENAME.length];

		// Create an array of CollectorTable objects which contains the table
		// definition
		CollectorTable tabledefs[] = getTables();

		// Add the column information to the message
		for (int table = 0; table < TABLENAME.length; table++) {

			// Create a new message for the current table
			messages[table] = new Message(TABLENAME[table]);

			// Retrieve the previously defined columns for the current table
			columns[table] = tabledefs[table].getColumns();

			// Create a new array of strings to hold the column names to be
			// returned
			String[] columnnames = new String[columns[table].size()];

			// For each column add the name of the column to the temp array
			for (int j = 0; j < columns[table].size(); j++)
				columnnames[j] = ((CollectorTable.Column)columns[table].
					elementAt(j)).
					getName();

			// Add the column names for the current table to the message's data
			// vector
			messages[table].getDataVector().addElement(columnnames);
		}

		/*
		 * Only 1 table is used to report data in this collector.
		 */
	    try {
	    	RegistryKey auditPolicyKey = new RegistryKey(AUDIT_POLICY_TOP_KEY + '\\' + AUDIT_POLICY_SUB_KEY);

	    	byte[] data = auditPolicyKey.getDefaultValue().getByteData();

			if (data.length < 80) {
		    	exit(this, EXECUTE_METHOD_NAME);
		    	return new Message[] {errorMessage("HCVWM0001E", COLLECTOR_MESSAGE_CATALOG,
		    						"The registry key containing the audit policy information does not contain required data.")};
			}

			/*
			 * Response is valid, start to parse and populate the row for the messages array.
			 *
			 * Start at position 9 and jump ahead 8 positions for each audit type. Each byte
			 * holds the success flag (bit 0) and the failure flag (bit 1) of one audit type,
			 * reported as the success column followed by the failure column.
			 */

			Object[] row = new Object[columns[0].size()];

			if (data[1] == 1) {
				/*
				 * Loop control
				 */
				int currentRow = 0;
	        	int currentByte = 9;

	        	while (currentRow < columns[0].size()) {

	        		switch (data[currentByte]) {
	        		case 0:
	        			row[currentRow++] = new Short(FALSE);
	        			row[currentRow] = new Short(FALSE);
	        			break;
	        		case 1:
	        			row[currentRow++] = new Short(TRUE);
	        			row[currentRow] = new Short(FALSE);
	        			break;
	        		case 2:
	        			row[currentRow++] = new Short(FALSE);
	        			row[currentRow] = new Short(TRUE);
	        			break;
	        		case 3:
	        			row[currentRow++] = new Short(TRUE);
	        			row[currentRow] = new Short(TRUE);
	        			break;
	        		default:
	        			exit(this, EXECUTE_METHOD_NAME);
	        		    return new Message[] {errorMessage("HCVWM0002E", COLLECTOR_MESSAGE_CATALOG,
	        		    						"The registry data contains an unknown value: {0}.", new Object[] {new Byte(data[currentByte])})};
	        		}

	        		currentRow++;
	        		currentByte += 8;
	        	}
	        }
	        else if (data[1] == 0) {
				// Auditing is not enabled
				for (int i = 0; i < columns[0].size(); i++)
					row[i] = new Short(FALSE);
			}
	        else {
	    		// Any other value of the auditing flag is not understood
		    	return new Message[] {errorMessage("HCVWM0002E", COLLECTOR_MESSAGE_CATALOG,
		    						"The registry data contains an unknown value: {0}.", new Object[] {new Byte(data[1])})};
	        }

			// Add the current row data to the message
			messages[0].getDataVector().addElement(row);

	    } catch(NoSuchKeyException nske) {
	    	stackTrace(nske, this, EXECUTE_METHOD_NAME);
	    	exit(this, EXECUTE_METHOD_NAME);
	    	return new Message[] {errorMessage("HCVWM0003E", COLLECTOR_MESSAGE_CATALOG,
	    						"The audit policy is not configured.")};
	    } catch(NoSuchValueException nsve) {
	        /*
	         * There is no default value set.  We are going to assume that it is ok to continue
	         * for a value of 0 for all of the values.
	         */
			Object[] row = new Object[columns[0].size()];

			for (int i = 0; i < columns[0].size(); i++)
				row[i] = new Short(FALSE);

			// Add the current row data to the message
			messages[0].getDataVector().addElement(row);

			logMessage("HCVWM0004W", COLLECTOR_MESSAGE_CATALOG,
				"Auditing is not enabled because no default value exists in the registry key " + AUDIT_POLICY_TOP_KEY +'\\' + AUDIT_POLICY_SUB_KEY + '.');
	    } catch(RegistryException re) {
	    	stackTrace(re, this, EXECUTE_METHOD_NAME);
	    	exit(this, EXECUTE_METHOD_NAME);
	    	return new Message[] {errorMessage(re)};
	    } catch(Exception e) {
	    	stackTrace(e, this, EXECUTE_METHOD_NAME);
	    	exit(this, EXECUTE_METHOD_NAME);
	        return new Message[] {errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method." +
	        					"The following exception was not handled: {2}",new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
	    }

		/* Return various messages to the calling resource */
	    return messages;
	}
}
