/*
 * Reports user accounts as rows of the single WIN_USER_V2 table, one row per user returned by a
 * helper script. executeV2 first puts a header row of column names into the message, then parses
 * the USERS and EXCLUDE parameters. It asks ScriptsExecutor whether the host is a domain
 * controller and for the user list. Each UserBean is turned into a row by getResultTableRow, cut
 * to column sizes by trimColumns and kept or dropped by the user filter. TABLE_DEFINITION and the
 * row array are matched by position only, so both must keep the same order and length, 38 columns
 * each.
 */
package win.any;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.Logger;
import any.common.ParameterParser;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import win.any.directoryuser.ScriptsExecutor;
import win.any.directoryuser.UserBean;

/**
 * Returns user account and user logon details.
 */
public class UserV2 extends CollectorV2 {

	private static final int RELEASE=2;
	
	/**
	 * Parallel to TABLE_DEFINITION: table i takes its columns from TABLE_DEFINITION[i], so both
	 * arrays must have the same length.
	 */
	private static final String[] TABLENAME = {"WIN_USER_V2"};
	private static final String DESCRIPTION = "Description: Returns user account and user logon details.";
	private static final String[] COMPATIBLE_OS = {"Windows 2000", "Windows XP", "Windows 2003", "Windows 2000 (unknown)"};
	
	// Column definitions. Order of columns corresponds to the row built by getResultTableRow
	private static final CollectorTable.Column[][] TABLE_DEFINITION = {{ new CollectorTable.Column("LOGON_NAME", Types.VARCHAR, 50), 
		 new CollectorTable.Column("FULL_NAME", Types.VARCHAR, 512), 
		 new CollectorTable.Column("COMPUTER_NAME", Types.VARCHAR, 128),
		 new CollectorTable.Column("LANGROUP", Types.VARCHAR, 128),
		 new CollectorTable.Column("ACTIVE_DIRECTORY_USER", Types.SMALLINT, 0),
		 new CollectorTable.Column("DESCRIPTION", Types.VARCHAR, 1024), // COMMENT, not USR_COMMENT 
		 new CollectorTable.Column("ACCOUNT_STATUS", Types.SMALLINT, 0),  
		 new CollectorTable.Column("ACCOUNT_LOCKED", Types.SMALLINT, 0),// FLAGS_LOCKOUT
		 new CollectorTable.Column("REVERSIBLE_ENCRYPTION", Types.SMALLINT, 0), // FLAGS_ENC_TXT_PASSWD_ALLOWED
		 new CollectorTable.Column("PASSWORD_EXPIRES_IN", Types.INTEGER, 0),  // USR3_PASSWORD_AGE
		 new CollectorTable.Column("ACCOUNT_EXPIRES", Types.INTEGER, 0),  
		 new CollectorTable.Column("LAST_LOGON", Types.TIMESTAMP, 0), 
		 new CollectorTable.Column("BAD_PASSWORD_COUNT", Types.INTEGER, 0), // USR3_BAD_PW_COUNT
		 new CollectorTable.Column("CHANGE_PASSWD_ON_LOGON", Types.SMALLINT, 0), // USR3_PASW_EXPIRED
		 new CollectorTable.Column("PRIV_GUEST", Types.SMALLINT, 0), 
		 new CollectorTable.Column("PRIV_ADMIN", Types.SMALLINT, 0),
		 new CollectorTable.Column("PRIV_USER", Types.SMALLINT, 0),
		 new CollectorTable.Column("HOME_DIR", Types.VARCHAR, 512),
		 new CollectorTable.Column("LOGON_SCRIPT", Types.VARCHAR, 512), // SCRIPT_PATH
		 new CollectorTable.Column("OPF_PRINT", Types.SMALLINT, 0), 
		 new CollectorTable.Column("OPF_COMM", Types.SMALLINT, 0),  
		 new CollectorTable.Column("OPF_SERVER", Types.SMALLINT, 0),  
		 new CollectorTable.Column("OPF_ACCOUNTS", Types.SMALLINT, 0),  
		 new CollectorTable.Column("USER_COMMENT", Types.VARCHAR, 512), 
		 new CollectorTable.Column("LOGON_WORKSTATIONS", Types.VARCHAR, 512), 
		 new CollectorTable.Column("SID", Types.VARCHAR, 128), 
		 new CollectorTable.Column("USER_PROFILE", Types.VARCHAR, 512),
		 new CollectorTable.Column("UF_SCRIPT", Types.SMALLINT, 0), 
		 new CollectorTable.Column("UF_HOMEDIR_REQUIRED", Types.SMALLINT, 0),  
		 new CollectorTable.Column("UF_PASSWD_NOTREQD", Types.SMALLINT, 0),  
		 new CollectorTable.Column("UF_PASSWD_CANT_CHANGE", Types.SMALLINT, 0),  
		 new CollectorTable.Column("UF_DONT_EXPIRE_PASSWD", Types.SMALLINT, 0),
		 new CollectorTable.Column("UF_NOT_DELEGATED", Types.SMALLINT, 0), 
		 new CollectorTable.Column("UF_USE_DES_KEY_ONLY", Types.SMALLINT, 0), 
		 new CollectorTable.Column("UF_DONT_REQUIRE_PREAUTH", Types.SMALLINT, 0), 
		 new CollectorTable.Column("UF_TRUSTED_FOR_DELEGATION", Types.SMALLINT, 0), 
		 new CollectorTable.Column("UF_PASSWORD_EXPIRED", Types.SMALLINT, 0),
		 new CollectorTable.Column("UF_TRUSTED_TO_AUTH_FOR_DELEG", Types.SMALLINT, 0)
		 }};
    
	/**
	 * Message catalog passed to logMessage when trimColumns shortens a value.
	 */
	public static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages"; 
	
	/**
	 * Parameters of collector
	 */
    private static final String[] PARAMETERS = { 		
    	"USERS",
    	"EXCLUDE"
    };

    private Logger log = new Logger(this);
	
    /**
     * @return String[] list of compatible OSes
     */
	public String[] getCompatibleOS() {
		
		return COMPATIBLE_OS;
	}

    /**
     * Returns the release number of this collector.
     * 
     * @return Release number.
     */
    public int getReleaseNumber() {
        return RELEASE;
    }
    
    /**
     * Return the description of collector
     * 
     * @return
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns the list of collector parameters.
     * 
     * @return parameter names
     */
    public Vector getParameters() {
        // A new Vector is built on each call, holding the names in PARAMETERS order, USERS first
        // and then EXCLUDE.
        Vector param = new Vector();
        
        param.addAll(Arrays.asList(PARAMETERS));
        
        return param;
    }

    /**
     * Returns array of collector tables 
     * 
     * @return{@link CollectorTable[]} 
     *  Database columns
     */
    public CollectorV2.CollectorTable[] getTables() {
        // Builds fresh table objects on each call, adding columns in definition order; executeV2
        // and trimColumns rely on that order matching the row positions.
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
     * Checks length of the String data in res array 
     * and trims the data to length specified in coresponding 
     * tables element
     * 
     * @param res
     * @param table
     */
    private void trimColumns(Object[] res, CollectorTable table) {
    	// Column i is matched with res[i], so res must not be longer than the column list or get
    	// throws.
    	Vector columns = table.getColumns();
    	
    	for(int i=0; i<res.length; i++) {
    		 CollectorTable.Column col = (CollectorTable.Column) columns.get(i);
    		 // Only VARCHAR columns have a size to enforce; numeric and timestamp columns are
    		 // defined with size 0 and are skipped.
    		 if(col.getType() == java.sql.Types.VARCHAR) {
    			 
    			 String str = (String)res[i];
    			 // For example, a 60-character value in LOGON_NAME (size 50) is replaced by its
    			 // first 50 characters; null or short values are left as they are.
    			 if(str != null && str.length() > col.getSize() ) {
    				 
    				 res[i] = str.substring(0, col.getSize());
    				 logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG,
    			                "An incorrect value of {0} was specified for the {1} parameter.",
		    			        new Object[] {str, col.getName() });
    				 
    				 log.error("The " + col.getName() + " column size is too small. "
    						   + "Returned data were trimmed from " + str.length()
    						   + " to " + ((String)res[i]).length() );
    				 
    				 // The full untrimmed value goes only to the debug log, while the warning and
    				 // error carry the column name and lengths.
    				 log.debug("Untrimmed data contents: " + str);
    			 }
    		 }
    	}        	
   
    	return;
    }
    
	/**
	 * Collector executor
	 * 
	 * @return{@link Message[]} header row followed by one row per user
	 */
	public Message[] executeV2() {
		log.logCollectorEntryInformation();

		CollectorV2.CollectorTable[] tables = getTables();
		Vector[] columnVectors_TABLE = new Vector[TABLENAME.length];
		Message[] msgs = new Message[TABLENAME.length];
		
		// construct headers from table definition
		for (int i = 0; i < TABLENAME.length; i++) {
			msgs[i] = new Message(TABLENAME[i]);
			columnVectors_TABLE[i] = tables[i].getColumns();
			String[] headers = new String[columnVectors_TABLE[i].size()];
			for (int k = 0; k < columnVectors_TABLE[i].size(); k++) {
				headers[k] = ((CollectorTable.Column) columnVectors_TABLE[i].elementAt(k)).getName();
			}
			// The header row is the first element of each message's data vector, so every user row
			// added later follows it.
			msgs[i].getDataVector().addElement(headers);
		}

		// Any exception from here on replaces the whole result, header included, with error
		// messages, so no partial user list is returned.
		try {
			
			// Parsing parameters
			CollectorParameter[] expectedParameters = new CollectorParameter[] {
				new CollectorParameter(	PARAMETERS[0], 
										this, 
										0, 
										0,
										10, 
										null),
	         	new CollectorParameter(PARAMETERS[1], 
	       							   this, 
	       							   0, 
	       							   1,
	       							   11, 
	       							   new Boolean(false))       
	        };			
			
			ParameterParser parser = new ParameterParser(this);

			// EXCLUDE is declared with a default of Boolean false, so the later get(0) on its
			// vector has a value even when the parameter is not given.
			Hashtable collectorParameters = parser.parseParameters(expectedParameters);
			
			// list of users specified by the USERS parameter 
			Vector usersList = (Vector)collectorParameters.get(PARAMETERS[0]);
			// now let's eliminate all blank parameter string, if any
			Set cleanUsers = new HashSet();
			// The HashSet drops duplicate names and blank entries are skipped; names are kept
			// untrimmed, and the later contains check is an exact match.
			for(Iterator it = usersList.iterator(); it.hasNext(); ) {
				String usrName = (String)it.next();
				if( (usrName != null) && (usrName.trim().length() > 0) ) {
					cleanUsers.add(usrName);
				}
			}
			

			// true when the EXCLUDE parameter is false, i.e. the listed users are the ones to report
			boolean listedOnly = ! ((Boolean)((Vector) collectorParameters.get(PARAMETERS[1])).get(0) ).booleanValue();  
			
			// a flag indicating that no usernames are specified
			boolean noUsers = (cleanUsers.size() == 0);
			
			ScriptsExecutor ex = new ScriptsExecutor(this);
			// Asked once per run, so every row gets the same ACTIVE_DIRECTORY_USER value: 1 on a
			// domain controller, 0 otherwise.
			boolean isDomainController = ex.isDomainController();

			// A null domain name means no argument is passed to the listing script.
			ArrayList users = ex.listUsersInDomain(null);
			
			for(Iterator it=users.iterator(); it.hasNext(); ) {
				UserBean usrData = (UserBean)it.next();
				
				Integer isActiveDirectoryUser = null;
				if(isDomainController) {
					isActiveDirectoryUser = new Integer(1);
				}
				else {
					isActiveDirectoryUser = new Integer(0);
				}
				
				// The row is built and trimmed before the filter runs, so trim warnings can be
				// logged even for users that are then dropped.
				Object[] res_row = getResultTableRow(usrData, usrData.getComputer_name(), 
											  usrData.getComputer_workstation_langroup(), 
											  isActiveDirectoryUser);
				
				// check lengths and trim if necessary
				trimColumns(res_row, tables[0]);
				
				
				// With no names given, every user is kept. Otherwise a listed user is kept only
				// when EXCLUDE is false, and an unlisted user only when EXCLUDE is true. For
				// example, USERS=alice with EXCLUDE=true reports everyone except alice.
				boolean addUser = true;
				// if usernames are specified
				if(!noUsers) {
					
					// listed users are kept unless excluded,
					// unlisted users are kept only when the listed ones are excluded
					 
					if(cleanUsers.contains(usrData.getName()) ) {
						if ( !listedOnly ) {
							addUser = false;
						}
					}
					else {
						if( listedOnly) {
							addUser = false;
						}
					}
				}
				
				if(addUser) {
					msgs[0].getDataVector().addElement(res_row);
				}
			}// end for
		} // try
		catch (CollectorException e) {
			// Collector errors keep their own messages; any other exception is wrapped into
			// generic error messages.
			return e.getErrorMessages(this);
		}
		catch (Exception e) {
			return CollectorException.createErrorMessagesFromException(this, e);
		}
		
		
		// Reached only when no exception occurred, so only successful results are logged here.
		log.logResultMessages(msgs);
		return msgs;
	}
	
	
	/**
	 * creates result table row from user data bean
	 * @param b
	 * @return
	 */
	private Object[] getResultTableRow(UserBean b, String computerName, 
										String LANGROUP, Integer ACTIVE_DIRECTORY_USER) {
			
		// PASSWORD_EXPIRES_IN stays null unless both the password age and the maximum age are
		// present.
		Integer expires_in = null;
		if(b.getPassword_age() != null && b.getModals_max_passwd_age() != null) {
			long pw_age = b.getPassword_age().longValue();
			
			// The age in seconds is rounded up to whole days. For example, 90000 seconds is 1 day
			// with 3600 seconds left over, which gives 2 days.
			final long dayLeng = 24*60*60; // number of seconds in day
			int days = (int)(pw_age / dayLeng);
			if( (pw_age % dayLeng) != 0 ) {
				days++;
			}
			
			int maxAge = b.getModals_max_passwd_age().intValue();

			// Days left are the maximum age minus the days used. For example, 42 - 2 = 40, and a
			// negative result is reported as 0.
			days = maxAge - days;
			
			expires_in = new Integer(days);
			if( days < 0 ) {
				expires_in = new Integer(0);
			}
			
			// maximum age this large means the password never expires
			if(maxAge >= 0xC22E) {
				expires_in = new Integer(-1);
			}
			
			
			// Calling equals on a constant Integer(1) makes a null flag compare false instead of
			// throwing.
			if( new Integer(1).equals(b.getFlags_dont_expire_passwd()) ) {
				expires_in = new Integer(-1);
			}
		}
		
		Timestamp lastLogon = null;
		// The value is treated as seconds since the epoch and scaled to milliseconds. For example,
		// 1000000000 becomes 1000000000000 ms, while zero or a negative value leaves LAST_LOGON
		// null.
		if(b.getLast_logon() != null && b.getLast_logon().longValue() > 0) {
			lastLogon = new Timestamp(b.getLast_logon().longValue() * 1000);
		}
		
		// Element order must match TABLE_DEFINITION exactly, because trimColumns casts each
		// VARCHAR position to String and the header names are matched by index.
		Object[] res_row = new Object[] {		 
				 b.getName(), 		
				 b.getFull_name(),
				 computerName,
				 LANGROUP,
				 ACTIVE_DIRECTORY_USER,
				 b.getComment(),
				 b.getFlags_accountdisable(),
				 b.getFlags_lockout(),
				 b.getFlags_enc_text_passwd_allowed(),
				 expires_in,
				 b.getAcct_expires(),
				 lastLogon,
				 b.getBad_pw_count(),
				 b.getPasword_expired(),
				 b.getUser_priv_guest(), 
				 b.getUser_priv_admin(),
				 b.getUser_priv_user(),
				 b.getHome_dir(),
				 b.getScript_path(), 
				 b.getAuth_flags_op_print(),
				 b.getAuth_flags_op_comm(),
				 b.getAuth_flags_op_server(), 
				 b.getAuth_flags_op_accounts(),  
				 b.getUsr_comment(),				
				 b.getWorkstations(),
				 b.getUser_sid(),
				 b.getProfile(),
				 b.getFlags_uf_script(),
				 b.getFlags_uf_homedir_required(),
				 b.getFlags_uf_passwd_notreqd(),
				 b.getFlags_uf_passwd_cant_change(),
				 b.getFlags_uf_dont_expire_passwd(),
				 b.getFlags_uf_not_delegated(),
				 b.getFlags_uf_use_des_key_only(),
				 b.getFlags_uf_dont_require_preauth(),
				 b.getFlags_uf_trusted_for_delegation(),
				 b.getFlags_uf_password_expired(),
				 b.getFlags_uf_trusted_to_auth_for_deleg()
			 };
		
		return  res_row;
	}

    
}
