/*
 * Runs one library call chosen by the ACTION parameter and returns what it gave as NAME/VALUE rows
 * of the single PROBE message held in the field result. executeV2 first adds the header row, then
 * each case appends its rows through add. A CollectorException returns that exception's error
 * messages in place of the table. A ParseException is turned into the collector exception for the
 * PROGRAM parameter. Any other exception adds an "exception" row with the exception's simple class
 * name, and the rows gathered so far are still returned.
 */
package probes;

import any.common.CollectorException;
import any.common.ParseException;
import any.common.PropertiesRuntimeParser;
import any.common.ScriptRuntime;
import any.common.TableRuntimeParser;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.RegistryKey;
import win.utils.regadapter.RegTool;
import win.utils.regadapter.RegistryAdapter;
import win.utils.regadapter.WMIAdapter;

/**
 * A collector of the tests that makes the library calls under test as a collector would
 * (ACTION and its parameters) and returns what they gave as rows of table PROBE.
 */
public class LibraryProbe extends CollectorV2 {

    private final Message result = new Message("PROBE");

    public int getReleaseNumber() {
        return 1;
    }

    public Vector getParameters() {
        return new Vector();
    }

    /**
     * Gives the first value of the named parameter, or null when it has none; a null ACTION or AS
     * makes its switch throw NullPointerException, which ends as an "exception" row.
     */
    private String p(String name) {
        Vector v = getParameterValues(name);
        return v.isEmpty() ? null : (String) v.get(0);
    }

    private void add(String name, Object value) {
        result.getDataVector().add(new Object[] {name, value});
    }

    public Message[] executeV2() {
        result.getDataVector().add(new String[] {"NAME", "VALUE"});
        try {
            switch (p("ACTION")) {
            case "props":
                PropertiesRuntimeParser props = new PropertiesRuntimeParser(new ScriptRuntime(p("PROGRAM"), this));
                props.runAndParse();
                for (Iterator it = props.getNodes().iterator(); it.hasNext();) {
                    PropertiesRuntimeParser.Node node = (PropertiesRuntimeParser.Node) it.next();
                    PropertiesRuntimeParser.Node context = node.getLastNodeContext("computer");
                    // Each node gives a row named after the node, with its "name" property; when
                    // getLastNodeContext finds a "computer" context, "@" and that context's name
                    // are appended, as in "disk1@PC1".
                    add(node.getName(), node.getProperty("name") + (context == null ? "" : "@" + context.getProperty("name")));
                }
                // The exit value and standard error are added after the nodes, so a failing
                // program's stderr text is still reported when parsing succeeds.
                add("exit", props.getScriptRuntime().getExitValue());
                add("stderr", props.getErrorMessage());
                break;
            case "table":
                TableRuntimeParser table = new TableRuntimeParser(new ScriptRuntime(p("PROGRAM"), this));
                if (p("SEPARATOR") != null) {
                    table.setColumnSeparator(p("SEPARATOR"));
                }
                table.runAndParse();
                for (Iterator it = table.getRows().iterator(); it.hasNext();) {
                    add("row", String.join("|", (String[]) it.next()));
                }
                break;
            case "classname":
                try {
                    add("class", new RegistryKey(p("KEY")).getClassName());
                } catch (NoSuchKeyException e) {
                    add("missing", e.getMessageKey());
                }
                break;
            case "again":
                RegistryKey key = new RegistryKey(p("KEY"));
                // Makes each call twice on the one RegistryKey: i 0 and 1 call getNumberValues, i
                // 2 and 3 call getNumberSubkeys, and i 4 and 5 add 1 or 0 for whether getSubKeys
                // has an element. A missing key adds its own "missing" row for each of the six
                // calls, so repeated calls can be compared.
                for (int i = 0; i < 6; i++) {
                    try {
                        add("count", i < 2 ? key.getNumberValues() : i < 4 ? key.getNumberSubkeys() : key.getSubKeys().hasMoreElements() ? 1 : 0);
                    } catch (NoSuchKeyException e) {
                        add("missing", e.getMessageKey());
                    }
                }
                break;
            case "regtool":
                add("loaded", RegTool.load(getClass().getName(), p("ROOT"), p("USER"), p("HOME"), false));
                add("value", new RegistryKey(p("ROOT") + "\\" + p("USER") + "\\" + p("SUB")).getStringValue(p("VALUE")));
                RegTool.unLoad(getClass().getName(), p("ROOT"), p("USER"));
                try {
                    new RegistryKey(p("ROOT") + "\\" + p("USER")).getNumberSubkeys();
                    add("after unload", "present");
                } catch (NoSuchKeyException e) {
                    add("after unload", "missing");
                }
                break;
            case "owner":
                add("owner", WMIAdapter.getFileOwner(p("FILE")));
                break;
            case "users":
                for (Iterator it = WMIAdapter.getAllUsersData().iterator(); it.hasNext();) {
                    WMIAdapter.UserData user = (WMIAdapter.UserData) it.next();
                    add(user.getUserName(), user.getSID() + " enabled=" + user.isEnabled() + " loggedOn=" + user.isLoggedOn()
                            + " logonType=" + user.getLogonType());
                }
                break;
            case "wql":
                WMIAdapter wmi = new WMIAdapter();
                Vector properties = getParameterValues("PROPERTY");
                wmi.executeWQLQuery(p("QUERY"), (String[]) properties.toArray(new String[0]));
                for (Iterator it = wmi.getWQLResults().iterator(); it.hasNext();) {
                    add("row", Arrays.toString((String[]) it.next()));
                }
                break;
            case "registry":
                add("ifExists", RegistryAdapter.getStringDataIfExists(RegistryAdapter.HKLM, p("KEY"), p("VALUE")));
                RegistryAdapter adapter = new RegistryAdapter();
                adapter.loadData(RegistryAdapter.HKLM, p("KEY"), p("VALUE"));
                // An AS other than the four listed adds no data row, but the subkeys row below is
                // still added.
                switch (p("AS")) {
                case "string":
                    add("string", adapter.getDataAsString());
                    break;
                case "int":
                    add("int", adapter.getDataAsInt());
                    add("boolean", adapter.getDataAsBoolean());
                    break;
                case "strings":
                    add("strings", Arrays.toString(adapter.getDataAsStringsArray()));
                    break;
                case "expanded":
                    add("expanded", adapter.getDataAsExpandedString());
                    break;
                }
                add("subkeys", Arrays.toString(adapter.getRegistrySubKeys(RegistryAdapter.HKLM, p("KEY"))));
                break;
            }
        } catch (CollectorException e) {
            return e.getErrorMessages(this);
        } catch (ParseException e) {
            return e.getCollectorException(p("PROGRAM")).getErrorMessages(this);
        } catch (Exception e) {
            add("exception", e.getClass().getSimpleName());
        }
        return new Message[] {result};
    }
}
