/*
 * Stand-in for the script host cscript(.exe): runs the stand-in of the .vbs script it is given
 * (known by its file name, whatever the form of its path), which answers from machine.ini:
 * oldest_event.vbs ([eventlog]), groups.vbs ([group], [member]), is_domain_controller.vbs
 * ([System]), screensaver.vbs ([screensaver]: user, origin, active, secure, timeout, policy,
 * IsLoggedIn), cimv2.vbs (the instances of a WMI class) and NavV2.vbs ([CIM_DataFile] versions,
 * [Win32_Process] names).
 */
package stubs.windows;

import java.io.IOException;

public class Scripts {

    public static void main(String[] args) throws IOException {
        int i = 0;
        while (i < args.length && !args[i].replace("\"", "").toLowerCase().endsWith(".vbs")) {
            i++;
        }
        if (i == args.length) {
            System.out.println("Input Error: There is no script file specified.");
            System.exit(1);
        }
        String path = args[i].replace("\"", "");
        String rest = Programs.join(args, i + 1);
        String script = path.substring(Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/')) + 1);
        Programs.failIfAsked(script);
        switch (script.toLowerCase()) {
        case "oldest_event.vbs":
            Programs.print(Machine.sections("eventlog"));
            break;
        case "groups.vbs":
            Programs.print(Machine.sections("group"));
            Programs.print(Machine.sections("member"));
            break;
        case "is_domain_controller.vbs":
            Programs.print(Machine.sections("System"));
            break;
        case "screensaver.vbs":
            System.out.println("[START INFO]");
            for (Machine.Section s : Machine.sections("screensaver")) {
                System.out.println("user=" + s.get("user"));
                System.out.println("Screen_Saver(" + s.get("origin") + ") active =" + s.get("active"));
                System.out.println("secure=" + s.get("secure"));
                System.out.println("timeout=" + s.get("timeout"));
                System.out.println("policy=" + s.get("policy"));
                System.out.println("IsLoggedIn=" + s.get("IsLoggedIn"));
            }
            System.out.println("[END INFO]");
            break;
        case "cimv2.vbs":
            cimv2(rest);
            break;
        case "navv2.vbs":
            nav(rest);
            break;
        default:
            System.out.println("Input Error: Can not find script file \"" + path + "\".");
            System.exit(1);
        }
    }

    /**
     * /WMI_CLASS:C [/KEY:P]: Name= and Value= of each property of each instance of C, each
     * followed by Key= (the instance's P) when P is given, as CIMV2_QUERYV1 pairs them.
     */
    private static void cimv2(String args) throws IOException {
        String wmiClass = null;
        String key = null;
        for (String arg : args.split(" ")) {
            if (arg.toUpperCase().startsWith("/WMI_CLASS:")) {
                wmiClass = arg.substring(11);
            } else if (arg.toUpperCase().startsWith("/KEY:")) {
                key = arg.substring(5);
            }
        }
        for (Machine.Section s : Machine.sections(wmiClass)) {
            for (String property : s.properties.keySet()) {
                System.out.println("Name=" + property);
                System.out.println("Value=" + s.properties.get(property));
                if (key != null) {
                    System.out.println("Key=" + s.get(key));
                }
            }
        }
    }

    /** /FILEPATH:F: the Version of the CIM_DataFile named F; /PROC_NAME:N: whether a Win32_Process N runs. */
    private static void nav(String args) throws IOException {
        if (args.toUpperCase().startsWith("/FILEPATH:")) {
            String file = args.substring(10);
            Machine.Section s = Machine.find("CIM_DataFile", "Name", file);
            System.out.println(s == null ? "ERROR: The file " + file + " was not found." : s.get("Version"));
        } else if (args.toUpperCase().startsWith("/PROC_NAME:")) {
            Machine.Section s = Machine.find("Win32_Process", "Name", args.substring(11));
            System.out.println(s == null ? "INFO: The process is not running" : "Value = " + s.get("Name"));
        } else {
            System.out.println("Input Error: Unknown option " + args);
            System.exit(1);
        }
    }
}
