/*
 * Collects Windows registry data into one table. Each input key's values become rows holding the
 * key name, value name and string value, plus a numeric value when the string parses as a decimal
 * or 0x-prefixed hexadecimal long. The framework reads the table layout, parameters and supported
 * OS through the getters, then calls executeV2. That method checks each KEY parameter and passes
 * it to getSubValues, which reads one key's values through getValues and, when a trailing asterisk
 * asks for it, repeats for each direct subkey. All rows go into the single Message's data vector
 * after a header row of column names.
 */
package win.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;
import win.utils.RegistryValue;

public class GenericRegistryKeyV1 extends CollectorV2 {
    // release = collector version
    private static final int RELEASE = 9;
	/**
	 * Taken from the runtime class, so for an instance of this class itself
	 * COLLECTOR_MESSAGE_CATALOG names the GenericRegistryKeyV1Messages bundle, which holds the
	 * HCVWA codes used here.
	 */
	private final String COLLECTOR_NAME = getClass().getName();
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
    private static final String EXECUTE_METHOD_NAME = "executeV2()";

    private static final String [] TABLENAME = { "WIN_REGISTRY_KEY_V1" };
    private static final String DESCRIPTION = "Description: Collects registry key values. " +
                                              "\n Registry Key: [specified as input]";
    private static final String[] PARAMETERS = { "KEY" };
    private static final String[] COMPATIBLE_OS = { "Windows" };

    /**
     * Column layouts indexed in step with TABLENAME: row i describes table i, so both arrays must
     * keep the same length and order. NUMERICVALUE stays null in rows whose string value is not a
     * number.
     */
    private static final CollectorTable.Column[][] TABLE_DEFINITION =
    {
        {
            new CollectorTable.Column("KEYNAME", Types.VARCHAR, 256),
            new CollectorTable.Column("VALUENAME", Types.VARCHAR, 256),
            new CollectorTable.Column("STRINGVALUE", Types.VARCHAR, 3000),
            new CollectorTable.Column("NUMERICVALUE", Types.BIGINT, 0)
        }
    };

    /**
     * Builds new CollectorTable objects on every call; executeV2 reads their columns to produce
     * the header row, so the header always matches TABLE_DEFINITION.
     */
    public CollectorTable[] getTables() {
        CollectorTable[] result = new CollectorTable[TABLENAME.length];
        for (int i = 0; i < TABLENAME.length; i++) {
            result[i] = new CollectorTable(TABLENAME[i]);
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                result[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return result;
    }

    public int getReleaseNumber() {
        return RELEASE;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns a new Vector on each call, so a caller that edits it leaves PARAMETERS unchanged.
     */
    public Vector getParameters() {
        Vector v = new Vector();
        v.addAll(Arrays.asList(PARAMETERS));
        return v;
    }

    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    public Message[] executeV2() {
        entry(this,EXECUTE_METHOD_NAME);

        Message[] msg = new Message[TABLENAME.length];
        Vector[] info = new Vector[TABLENAME.length];
        CollectorTable[] tables = getTables();
        try {
            for (int i = 0; i < TABLENAME.length; i++) {
                msg[i] = new Message(TABLENAME[i]);
                info[i] = tables[i].getColumns();

                String[] columnNames = new String[info[i].size()];
                for (int j = 0; j < info[i].size(); j++) {
                    CollectorTable.Column col = (CollectorTable.Column)info[i].elementAt(j);
                    columnNames[j] = col.getName();
                }
                // The first data row is the column-name header; value rows from getSubValues
                // follow it in the same vector.
                msg[i].getDataVector().addElement(columnNames);
            }

            Vector vectKeys = getParameterValues(PARAMETERS[0]);
            // Walks backwards so that removing a null or blank entry does not shift the entries
            // not yet visited.
            for( int ii=vectKeys.size()-1; ii>=0; --ii ) {
                String input = (String)vectKeys.get(ii);
                if( input == null || input.trim().length() == 0 )
                    vectKeys.remove(ii);
            }

            // With no usable key, the header-only message is replaced by a single
            // missing-parameter error.
            if (vectKeys.isEmpty()) {
                Object[] msgData = { PARAMETERS[0] };
                msg = new Message [] { errorMessage(
                                  "HCVHC0008E", COMMON_MESSAGE_CATALOG,
                                  "Required parameter {0} is missing.",
                                  msgData) };
            } else {
                int size = vectKeys.size();
                for (int i=0; i<size; i++) {
                    String input = ((String)vectKeys.elementAt(i)).trim();
                    int len = input.length();
                    // level is 0 for the key alone, or 1 when a trailing asterisk also asks for
                    // the values of its direct subkeys; only one asterisk is removed.
                    int level = 0;
                    String kkey = input;
                    // recursive
                    if (kkey.endsWith("*")) {
                        // A bare asterisk names no key. The break ends the loop, and msg, now
                        // holding only the error, is what gets returned, so rows from earlier keys
                        // are not sent.
                        if (len <= 1) {
                            msg = new Message [] {errorMessage( "HCVWA0050E",
                                                               COLLECTOR_MESSAGE_CATALOG,
                                                               "The parameter value specified, {0}, is not a valid registry key.",
                                                               new Object[] { input } )};
                            break;
                        }
                        // Example: SOFTWARE\Foo\* has len 14 and becomes SOFTWARE\Foo\ with len 13
                        // and level 1; the trailing-backslash step below then trims it to
                        // SOFTWARE\Foo.
                        kkey = kkey.substring(0, --len);
                        ++level;
                    }
                    // Tested on the key after any asterisk has been removed, so an input such as
                    // \* is rejected here too.
                    if (kkey.startsWith("\\")) {
                        // We don't allow a key name to start at the root.
                        msg = new Message [] {errorMessage( "HCVWA0050E",
                                                           COLLECTOR_MESSAGE_CATALOG,
                                                           "The parameter value specified, {0}, is not a valid registry key.",
                                                           new Object[] { input } )};
                        break;
                    }
                    if (kkey.endsWith("\\")) {
                        if (len == 1) {
                            msg = new Message [] {errorMessage( "HCVWA0050E",
                                                               COLLECTOR_MESSAGE_CATALOG,
                                                               "The parameter value specified, {0}, is not a valid registry key.",
                                                               new Object[] { input } )};
                            break;
                        }
                        // Drops one trailing separator so that RegistryKey gets a name such as
                        // SOFTWARE\Foo.
                        kkey = kkey.substring(0,--len);
                    }
                    RegistryKey key = new RegistryKey(kkey);
                    // Rows for every key go into the one message's data vector, since there is a
                    // single table.
                    getSubValues( key, level, msg[0].getDataVector() );
                } // for each key
            }
        } catch( RegistryException re ) {
            // A RegistryException escaping from getSubValues replaces all output, including rows
            // already gathered, with one error built from the exception.
            stackTrace(re, this, EXECUTE_METHOD_NAME);
            msg = new Message [] {errorMessage(re)};
        } catch( Exception e ) {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            Object [] msgData = { COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName() };
            msg = new Message[] {errorMessage("HCVHC0000E",
                                              COMMON_MESSAGE_CATALOG,
                                              "The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}",
                                              msgData)};
        } catch( Throwable t ) {
            // This branch returns at once, so it calls exit itself; the other catches reach the
            // exit call after the try.
            stackTrace(t, this, EXECUTE_METHOD_NAME);
            exit(this, EXECUTE_METHOD_NAME);
            Object [] msgData = { COLLECTOR_NAME, EXECUTE_METHOD_NAME, t.getClass().getName() };
            return new Message[] {errorMessage("HCVHC0000E",
                                               COMMON_MESSAGE_CATALOG,
                                               "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
                                               msgData) };
        }

        exit(this,EXECUTE_METHOD_NAME);
        return msg;
    }

    /**
     * Adds the rows for key, then, while level is above zero, recurses into each direct subkey
     * with level reduced by one, so level 1 reaches children but not grandchildren. A missing key
     * is logged as a warning instead of thrown, so the remaining keys are still collected.
     */
    private void getSubValues( RegistryKey key, int level, Vector vecData )
      throws RegistryException
    {
        try {
            getValues( key, vecData );

            if (level>0) {
                Enumeration subKeys = key.getSubKeys();
                RegistryKey subKey = null;
                while (subKeys.hasMoreElements()) {
                    subKey = (RegistryKey)subKeys.nextElement();
                    getSubValues( subKey, level-1, vecData );
                }
            }
        } catch( NoSuchKeyException nske ) {
            logMessage( "HCVWA0051W",
                        COLLECTOR_MESSAGE_CATALOG,
                        "The requested registry key, {0}, was not found.  The error occurred while running the {1} collector. The method that was running when the exception occurred was: {2}.",
                        new Object [] {key.getFullName(),
                                       COLLECTOR_NAME,
                                       "getSubValues()"} );
        }
    }

    /**
     * Appends one row per value of key to vecData. A key with no values still gets one row holding
     * only its name, so the key still appears in the output.
     */
    private void getValues( RegistryKey key, Vector vecData )
      throws RegistryException
    {
        String keyName = key.getFullName().trim();
        String valName = null;
        String valData = null;
        Object[] row   = null;
        RegistryValue regVal = null;
        try {
            Enumeration vals = key.valueElements();

            if (vals.hasMoreElements()) {
                while (vals.hasMoreElements()) {
                    valName = (String)vals.nextElement();
                    regVal = key.getValue(valName);
                    String name = regVal.getName();
                    // The data is read as text and trimmed; the numeric column is derived from
                    // this text below.
                    valData = key.getStringValue(valName).trim();

                    // Multi-string values are split into one row per part; every other type gives
                    // exactly one row.
                    if (! "REG_MULTI_SZ".equalsIgnoreCase(key.getType(valName))) {
                        row = new Object[] { null, null, null, null};
                        row[0] = keyName;
                        row[1] = name;
                        row[2] = valData;

                        // A 0x or 0X prefix parses the rest as hexadecimal, so 0x1A gives 26;
                        // anything else is parsed as decimal. Text that is not a number, or that
                        // exceeds the long range, throws NumberFormatException and leaves the
                        // numeric column null.
                        try {
                            if( valData.startsWith( "0x" ) ||
                                valData.startsWith( "0X" ) )
                            {
                                row[3] = Long.valueOf(valData.substring(2), 16);
                            }
                            else
                            {
                                row[3] = Long.valueOf(valData);
                            }
                        } catch (NumberFormatException nfe) {
                        }

                        vecData.addElement(row);
                    } else {
                        // handle a multivalued reg string
                        StringTokenizer st = new StringTokenizer(valData, ";");

                        // The joined text is split on semicolons. StringTokenizer skips empty
                        // parts, so a;;b yields rows for a and b, and each part is used untrimmed.
                        if (st.countTokens()>0) {
                            while (st.hasMoreElements()) {
                                valData = st.nextToken();

                                row = new Object[] { null, null, null, null};
                                row[0] = keyName;
                                row[1] = name;
                                row[2] = valData;

                                try {
                                    if( valData.startsWith( "0x" ) ||
                                        valData.startsWith( "0X" ) )
                                    {
                                        row[3] = Long.valueOf(valData.substring(2), 16);
                                    }
                                    else
                                    {
                                        row[3] = Long.valueOf(valData);
                                    }
                                } catch (NumberFormatException nfe) {
                                }

                                vecData.addElement(row);
                            }
                        } else {
                            // With no parts at all, for example an empty or all-semicolon string,
                            // a single row with an empty string value keeps the value name in the
                            // output.
                            row = new Object[] { null, null, null, null};
                            row[0] = keyName;
                            row[1] = name;
                            row[2] = "";
                            vecData.addElement(row);
                        }
                    }
                }
            } else {
                row = new Object[] { null, null, null, null};
                row[0] = keyName;
                vecData.addElement(row);
            }
        } catch( NoSuchKeyException nske ) {
            logMessage( "HCVWA0051W",
                        COLLECTOR_MESSAGE_CATALOG,
                        "The requested registry key, {0}, was not found.  The error occurred while running the {1} collector. The method that was running when the exception occurred was: {2}.",
                        new Object [] {key.getFullName(),
                                       COLLECTOR_NAME,
                                       "getValues()"} );
        } catch( NoSuchValueException nsve ) {
            // A missing value ends this key's loop here; rows already added for the key stay in
            // vecData, and valName names the value that failed.
            logMessage( "HCVWA0052W",
                        COLLECTOR_MESSAGE_CATALOG,
                        "The requested registry value, {0}, was not found. The error occurred running the {1} collector. The method that was running when the exception occurred was: {2}.",
                        new Object [] {valName,
                                       COLLECTOR_NAME,
                                       "getValues()"} );
        }
    } // getValues()
}
