package win.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;

/**
 * Collects the values for LegalNoticeCaption, LegalNoticeText, and DisableCAD
 * from the registry from HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Policies\\system
 * or SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon.
 * 
 */
public class BusUseNoticeV1 extends CollectorV2 {

    // Registry key for LegalNoticeCaption, LegalNoticeText.
    private static final String rootHive = "HKEY_LOCAL_MACHINE";
    private static final String registrySubkey1 = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Policies\\system";
    private static final String registrySubkey2 = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon";

    /**
     * Release number for this collector.
     * 
     */
    private static final int RELEASE = 5;


    /**
     * The one and only table in this collector.
     * 
     */
    private static final String[] TABLENAME = { "WIN_BUSUSENOTICE_V1" };

    private static final String DESCRIPTION = "Description: Collects the values for LegalNoticeCaption, LegalNoticeText, "
            + "and DisableCAD from the registry from HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows"
            + "\\CurrentVersion\\Policies\\system or SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon";

    private static final CollectorTable.Column TABLE_DEFINITION[][] = { { new CollectorTable.Column(
            "LEGAL_NOTICE_CAPTION", Types.VARCHAR, 1024), new CollectorTable.Column(
            "LEGAL_NOTICE_TEXT", Types.VARCHAR, 1024),
            new CollectorTable.Column("ENABLED", Types.SMALLINT, 0) } };

    private static final String COMPATIBLE_OS[] = { "WINDOWS" };

    private final String COLLECTOR_NAME = getClass().getName();
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private static final String EXECUTE_METHOD_NAME = "executeV2()";

    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    public CollectorTable[] getTables() {
        CollectorTable[] tables = new CollectorTable[TABLENAME.length];

        for (int i = 0; i < TABLENAME.length; ++i) {
            tables[i] = new CollectorTable(TABLENAME[i]);
            for (int j = 0; j < TABLE_DEFINITION[i].length; ++j) {
                tables[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return tables;
    }

    public int getReleaseNumber() {
        return RELEASE;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public Vector getParameters() {
        return new Vector();
    }

    public Message[] executeV2() {
        Message[] msg = null;
        boolean status = true;
        entry(this, EXECUTE_METHOD_NAME);

        msg = new Message[TABLENAME.length];
        Vector[] columns = new Vector[TABLENAME.length];
        CollectorTable[] tables = getTables();

        // Construct the standard message.
        for (int i = 0; i < TABLENAME.length; ++i) {
            msg[i] = new Message(TABLENAME[i]);
            columns[i] = tables[i].getColumns();
            String[] defaultColumnNames = new String[columns[i].size()];
            for (int j = 0; j < columns[i].size(); ++j) {
                defaultColumnNames[j] = ((CollectorTable.Column) columns[i].elementAt(j)).getName();
            }
            msg[i].getDataVector().addElement(defaultColumnNames);
        }


        Object[] data = null;
        // prepare one row for the data
        data = new Object[3];

        boolean isWindowsNt = false;
        // check os.name is Windows NT or 98.
        if (System.getProperty("os.name").indexOf("NT") != -1) {
            isWindowsNt = true;
        }
        RegistryKey rk = null;
        try {
            // If it is Windows 98, first query registry key using {@link #registrySubkey1}.
            if (false == isWindowsNt) {
                rk = new RegistryKey(rootHive + "\\" + registrySubkey1);
                status = exists(rk);
                if (!status) {
                    rk = new RegistryKey(rootHive + "\\" + registrySubkey2);
                    status = exists(rk);
                }
            } else {
                // If it is Windows NT, query registry key using {@link #registrySubkey2}.
                rk = new RegistryKey(rootHive + "\\" + registrySubkey2);
                status = exists(rk);
            }

            if (status) {
                // Retrieve values for LegalNoticeCaption, LegalNoticeText and
                // DisableCAD.
                for (int iValueIndex = 0; iValueIndex < 3; iValueIndex++) {
                    String sLegalNoticeValue = null;

                    if (iValueIndex == 0) {
                        sLegalNoticeValue = "LegalNoticeCaption";

                    } else if (iValueIndex == 1) {
                        sLegalNoticeValue = "LegalNoticeText";

                    } else {
                        sLegalNoticeValue = "DisableCAD";

                    }

                    // String will be returned from retrieved value.
                    String sValue = getRegistryStringValue(rk, sLegalNoticeValue);

                    if (iValueIndex == 2)// if it is the disaBleCAD
                    {
                        if (sValue == null) {
                            // if not in registry, the enable flag will be returned as 0
                            data[iValueIndex] = new Short((short) 0);

                        } else {

                            try {
                                int iXposition = -1;
                                if ((iXposition = sValue.indexOf('x')) != -1) {
                                    sValue = sValue.substring((iXposition + 1), sValue.length());
                                }
                                // Convert disaBleCAD value from Hex to Dec
                                int iValue = Integer.parseInt(sValue, 16);

                                if (iValue == 0) {
                                    // this is enabled
                                    data[iValueIndex] = new Short((short) 1);

                                } else if (iValue == 1) {
                                    // this is disabled
                                    data[iValueIndex] = new Short((short) 0);

                                }
                            } catch (NumberFormatException e) {

                                data[iValueIndex] = new Short((short) 0);

                            }
                        }

                    } else {
                        data[iValueIndex] = sValue;


                    }

                }

            } else {

                // key is not exist. Just report it.
                logMessage("HCVHC0019W", COMMON_MESSAGE_CATALOG,
                        "The registry key {0} was not found in the Windows registry.",
                        new Object[] { rk.getFullName() });
                status = false;
            }

        } catch (RegistryException e) {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            msg = new Message[] { errorMessage(e) };
            status = false;
        } catch (Exception e) {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            msg = new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
                    "The {0} collector encountered an exception in the {1} method. The "
                            + "following exception was not handled: {2}",
                    new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName() }) };
            status = false;
        }

        if (status) // If succeed, that will have something to fill the table.
        {
            msg[0].getDataVector().addElement(data);
        }

        exit(this, EXECUTE_METHOD_NAME);

        // returns the Message for table WIN_BUSUSENOTICE_V1.

        return msg;

    }

    /**
     * retrieves the value from the registry for the specified name
     * 
     * @param rk
     * @param sValue
     * @return the data associated with the name as a String, or null if the key or the value
     *         does not exist.
     * @throws RegistryException
     */
    private String getRegistryStringValue(RegistryKey rk, String sValue) throws RegistryException {
        String stringValue = null;
        try {
            stringValue = rk.getStringValue(sValue);

        } catch (NoSuchKeyException e) {
            stringValue = null;
            logMessage("HCVHC0019W", COMMON_MESSAGE_CATALOG,
                    "The registry key {0} was not found in the Windows registry.",
                    new Object[] { rk.getFullName() });
        } catch (NoSuchValueException e) {
            stringValue = null;
            logMessage("HCVHC0020W", COMMON_MESSAGE_CATALOG,
                    "The value {0} does not exist for the key {1} in the Windows registry.",
                    new Object[] { sValue, rk.getFullName() });

        }
        return stringValue;
    }

    /**
     * Determines whether the key exists in the registry or not.
     * 
     * @param rk
     * @return true if the key exists in the registry; false if the key does not exists.
     * @throws Exception
     */
    private boolean exists(RegistryKey rk) throws Exception {
        boolean status = true;
        try {
            // try to query number of sub keys of the given key.
            rk.getNumberSubkeys();
        } catch (NoSuchKeyException e) {
            // registry key does not exist
            status = false;
        }
        return status;
    }



}
