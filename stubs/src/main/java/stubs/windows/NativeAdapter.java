/*
 * Stand-in for the Windows side of the native adapter WindowsAdapterLibV1: the shared object
 * built from src/main/c hands each native method of NativeLibInstance here.
 * WQL: SELECT * FROM C [WHERE P='v'] over the machine.ini sections named C; ASSOCIATORS OF
 * {Win32_LogicalFileSecuritySetting='F'} ... gives the real owner of file F on this machine;
 * other ASSOCIATORS OF {C.P=v} WHERE AssocClass=A ... give the sections named A whose P is v.
 * Rows go back through the instance's addRow. Registry calls read Registry, data goes back
 * through setData/setDataType (RegistryAdapter's type codes, text in UTF-16LE). Failures are
 * thrown as the instance's JNIWMIException and JNIRegistryException.
 */
package stubs.windows;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeAdapter {

    private static final String[] ROOTS = {"", "HKEY_CLASSES_ROOT", "HKEY_CURRENT_CONFIG", "HKEY_CURRENT_USER",
        "HKEY_LOCAL_MACHINE", "HKEY_USERS"};

    private static final Map<String, Integer> TYPES = Map.of("REG_BINARY", 1, "REG_DWORD", 2, "REG_EXPAND_SZ", 5,
        "REG_MULTI_SZ", 7, "REG_NONE", 8, "REG_SZ", 11);

    private static final Pattern SELECT = Pattern.compile(
        "(?i)\\s*SELECT\\s+\\*\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(\\w+)\\s*=\\s*(?:'((?:\\\\.|[^'\\\\])*)'|(\\S+)))?\\s*");

    private static final Pattern ASSOCIATORS = Pattern.compile(
        "(?i)\\s*ASSOCIATORS\\s+OF\\s+\\{(\\w+)(?:\\.(\\w+))?=(?:'((?:\\\\.|[^'\\\\])*)'|([^}]*))\\}\\s+WHERE\\s+.*AssocClass\\s*=\\s*(\\w+).*");

    private static final Map<Long, Registry.Key> handles = new HashMap<>();
    private static long lastHandle = 0;

    public static Object call(Object self, String method, Object[] args) throws Exception {
        switch (method) {
        case "runWQLQuery":
            query(self, (String) args[0], (String[]) args[1]);
            return null;
        case "openRegistryHandle":
            String path = ROOTS[(Integer) args[0]] + "\\" + args[1];
            Registry.Key opened = Registry.load().find(path);
            if (opened == null) {
                throw exception(self, "JNIRegistryException", "RegOpenKeyEx " + path + ": The system cannot find the file specified.");
            }
            handles.put(++lastHandle, opened);
            return lastHandle;
        case "closeRegistryHandle":
            if (handles.remove(args[0]) == null) {
                throw exception(self, "JNIRegistryException", "RegCloseKey: The handle is invalid.");
            }
            return null;
        case "queryRegistryKey":
            Registry.Value value = key(self, (Long) args[0]).values.get(args[1] == null ? "" : ((String) args[1]).toLowerCase());
            if (value == null) {
                throw exception(self, "JNIRegistryException", "RegQueryValueEx " + args[1] + ": The system cannot find the file specified.");
            }
            invoke(self, "setData", byte[].class, value.data);
            invoke(self, "setDataType", int.class, TYPES.get(value.type));
            return null;
        case "getRegistrySubKeys":
            return key(self, (Long) args[0]).subkeys.values().stream().map(k -> k.name).toArray(String[]::new);
        case "isUnicode":
            return true;
        case "hasSystemDLL":
            return Machine.find("CIM_DataFile", "FileName", (String) args[0]) != null;
        case "getExpandedEnvironmentString":
            // Variable names are looked up as System.getenv looks them up, so outside Windows the
            // case must match exactly. Windows expansion ignores case. An unknown %NAME% is left
            // as it stands, as on Windows.
            Matcher m = Pattern.compile("%([^%]+)%").matcher((String) args[0]);
            StringBuffer expanded = new StringBuffer();
            while (m.find()) {
                String v = System.getenv(m.group(1));
                m.appendReplacement(expanded, Matcher.quoteReplacement(v == null ? m.group() : v));
            }
            return m.appendTail(expanded).toString();
        default:
            throw new UnsatisfiedLinkError(method);
        }
    }

    private static Registry.Key key(Object self, Long handle) throws Exception {
        Registry.Key key = handles.get(handle);
        if (key == null) {
            throw exception(self, "JNIRegistryException", "The handle is invalid.");
        }
        return key;
    }

    private static void query(Object self, String wql, String[] properties) throws Exception {
        Matcher select = SELECT.matcher(wql);
        Matcher assoc = ASSOCIATORS.matcher(wql);
        List<Machine.Section> rows;
        // Only SELECT * FROM one class is accepted in this stub, with at most one WHERE property =
        // value test that matches without regard to case. Real WMI also takes property lists,
        // AND/OR, LIKE and other operators. Any other query falls to the JNIWMIException branch.
        if (select.matches()) {
            rows = Machine.sections(select.group(1));
            if (select.group(2) != null) {
                String v = select.group(3) != null ? unescape(select.group(3)) : select.group(4);
                rows.removeIf(s -> !v.equalsIgnoreCase(s.get(select.group(2))));
            }
        } else if (assoc.matches() && assoc.group(1).equalsIgnoreCase("Win32_LogicalFileSecuritySetting")) {
            Machine.Section owner = new Machine.Section(assoc.group(5));
            owner.properties.put("AccountName", Files.getOwner(Paths.get(unescape(assoc.group(3)))).getName());
            owner.properties.put("Domain", "");
            rows = List.of(owner);
        } else if (assoc.matches()) {
            String v = assoc.group(3) != null ? unescape(assoc.group(3)) : assoc.group(4).trim();
            rows = Machine.sections(assoc.group(5));
            rows.removeIf(s -> !v.equalsIgnoreCase(s.get(assoc.group(2))));
        } else {
            throw exception(self, "JNIWMIException", "IWbemServices::ExecQuery: Invalid query (0x80041017): " + wql);
        }
        for (Machine.Section s : rows) {
            String[] row = new String[properties.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = s.get(properties[i]);
            }
            invoke(self, "addRow", String[].class, row);
        }
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private static void invoke(Object self, String method, Class<?> type, Object arg) throws Exception {
        Method m = self.getClass().getDeclaredMethod(method, type);
        m.setAccessible(true);
        m.invoke(self, arg);
    }

    private static Exception exception(Object self, String name, String message) throws Exception {
        return (Exception) self.getClass().getClassLoader().loadClass("win.utils.regadapter." + name)
            .getConstructor(String.class).newInstance(message);
    }
}
