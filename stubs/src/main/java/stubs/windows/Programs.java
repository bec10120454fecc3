/*
 * Stand-ins for the Windows programs the collectors run. Each is started through bin/winprog
 * under the program's name (as the collector wrote it: ".\scripts\<collector>\NAME", a path
 * with a trailing quote, or a plain name) and answers from the stand-in machine (Machine,
 * Registry) or, for NetstatData.exe, from this machine's real sockets; a [failure] section
 * makes a program fail. Arguments that Runtime.exec(String) split at spaces are joined
 * again and the caller's quotes dropped, but for a quote written as three ("""), which stays one.
 */
package stubs.windows;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Programs {

    public static void main(String[] args) throws Exception {
        String name = args[0].substring(args[0].lastIndexOf('\\') + 1).replace("\"", "");
        String[] a = Arrays.copyOfRange(args, 1, args.length);
        failIfAsked(name);
        switch (name.toLowerCase()) {
        case "getregistrynamevalues.exe":
            registry(a[0], join(a, 1), false, false);
            break;
        case "getregistrysubkeys":
            registry(a[0], join(a, 1), true, false);
            break;
        case "getregistrysubkeys.exe":
            registry(a[1], join(a, 2), true, true);
            break;
        case "getregistrykeyclassname.exe":
            registry(a[0], join(a, 1), false, true);
            break;
        case "netstatdata.exe":
            Netstat.main(a);
            break;
        case "portinfo.exe":
            portinfo();
            break;
        case "genregperms":
            genregperms(join(a, 0));
            break;
        case "regtool.exe":
            regtool(a);
            break;
        case "cscript":
        case "cscript.exe":
            Scripts.main(a);
            break;
        case "getprivilegesforsid.exe":
            for (String sid : a) {
                print(Machine.sections(sid));
            }
            break;
        case "list_users.exe":
            print(Machine.sections("Computer"));
            print(Machine.sections("UserModals"));
            print(Machine.sections("User"));
            break;
        default:
            System.err.println("'" + name + "' is not recognized as an internal or external command.");
            System.exit(1);
        }
        System.out.flush();
        System.exit(0);
    }

    /**
     * A [failure] section of the machine (program=, exitCode=, message=) makes that program fail so,
     * with the message where its callers read it: genregperms as its last line of output and
     * NetstatData.exe on standard error, both in UTF-16; other programs as plain standard error.
     */
    static void failIfAsked(String program) throws IOException {
        Machine.Section failure = Machine.find("failure", "program", program);
        if (failure != null) {
            int exitCode = Integer.parseInt(failure.get("exitCode"));
            if (program.equalsIgnoreCase("NetstatData.exe")) {
                System.setOut(System.err);
            }
            if (program.equalsIgnoreCase("NetstatData.exe") || program.equalsIgnoreCase("genregperms")) {
                utf16(List.of(failure.get("message")), exitCode);
            }
            System.err.println(failure.get("message"));
            System.exit(exitCode);
        }
    }

    /** The arguments from index from on, joined with spaces, without quotes but for an escaped one ("""). */
    static String join(String[] args, int from) {
        return String.join(" ", Arrays.copyOfRange(args, Math.min(from, args.length), args.length))
                .replace("\"\"\"", "\0").replace("\"", "").replace('\0', '"');
    }

    static void print(List<Machine.Section> sections) {
        for (Machine.Section s : sections) {
            s.lines().forEach(System.out::println);
        }
    }

    /** Writes lines in UTF-16LE after a byte-order mark and one U+FEFF, and exits with the code. */
    static void utf16(List<String> lines, int exitCode) throws IOException {
        OutputStream out = new BufferedOutputStream(System.out);
        out.write(new byte[] {(byte) 0xff, (byte) 0xfe, (byte) 0xff, (byte) 0xfe});
        for (String line : lines) {
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_16LE));
        }
        out.flush();
        System.exit(exitCode);
    }

    /**
     * GetRegistryNameValues.exe (values), GetRegistrySubKeys (subkey names),
     * GetRegistrySubKeys.exe -values (subkeys with their values, each part followed by a blank
     * line as RegistryKey's example shows), GetRegistryKeyClassName.exe
     * (the class= of the key's [KeyClass] section, key=, or none).
     */
    static void registry(String root, String sub, boolean subkeys, boolean flag) throws IOException {
        String path = sub.isEmpty() ? root : root + "\\" + sub;
        Registry.Key key = Registry.load().find(path);
        List<String> out = new ArrayList<>();
        if (key == null) {
            out.add("!E=<excpClass>win.utils.NoSuchKeyException</excpClass><msgKey>HCVWU0000E</msgKey>"
                    + "<msgFile>win.utils.WinRegistryMessages</msgFile>"
                    + "<defMsg>The registry key {0} was not found in the Windows registry.</defMsg><parm>" + path + "</parm>");
            utf16(out, 1);
        }
        if (!subkeys && flag) {
            Machine.Section keyClass = Machine.find("KeyClass", "key", path);
            out.add("!C=" + (keyClass == null ? "" : keyClass.get("class")));
        } else if (!subkeys) {
            values(key, out, false);
        } else {
            for (Registry.Key k : key.subkeys.values()) {
                out.add(flag ? "!K=" + k.name : k.name);
                if (flag) {
                    out.add("");
                    values(k, out, true);
                }
            }
        }
        utf16(out, 0);
    }

    private static void values(Registry.Key key, List<String> out, boolean parted) {
        for (Registry.Value v : key.values.values()) {
            out.add("!N=" + (v.name.isEmpty() ? "(default)" : v.name));
            out.add("!T=" + v.type);
            out.add("!V=" + v.text());
            if (parted) {
                out.add("");
            }
        }
    }

    /** portinfo.exe: a line per [port] section. */
    static void portinfo() throws IOException {
        List<String> out = new ArrayList<>();
        for (Machine.Section s : Machine.sections("port")) {
            out.add(String.join("~", s.get("NAME"), s.get("NUMBER"), s.get("ENABLED"), s.get("PROTOCOL"),
                    s.get("SCOPE"), s.get("IP_VERSION"), s.get("BUILT_IN"), s.get("REMOTE_ADDRESSES")));
        }
        utf16(out, 0);
    }

    /**
     * genregperms KEY: ALLOW/DENY, trustee and perms of each [KeyPermission] section of the key
     * (key=, access=, trustee=, perms=); exit 16 when the key has none, 32 when it does not exist.
     */
    static void genregperms(String key) throws IOException {
        List<String> out = new ArrayList<>();
        if (Registry.load().find(key) == null) {
            utf16(out, 32);
        }
        for (Machine.Section s : Machine.sections("KeyPermission")) {
            if (key.equalsIgnoreCase(s.get("key"))) {
                out.add(s.get("access"));
                out.add(s.get("trustee"));
                out.add(s.get("perms"));
            }
        }
        utf16(out, out.isEmpty() ? 16 : 0);
    }

    /** regtool.exe load ROOT KEY "FILE" | unload ROOT KEY: silent on success, a message on failure. */
    static void regtool(String[] a) throws IOException {
        String mount = a[1] + "\\" + a[2];
        List<String> mounts = new ArrayList<>();
        if (Registry.MOUNTS.exists()) {
            for (String line : Files.readAllLines(Registry.MOUNTS.toPath())) {
                if (!line.split("\t")[0].equalsIgnoreCase(mount)) {
                    mounts.add(line);
                }
            }
        }
        if (a[0].equalsIgnoreCase("load")) {
            File hive = new File(join(a, 3).replace('\\', '/'));
            if (!hive.isFile()) {
                System.out.write(("The system cannot find the file specified: " + hive).getBytes(StandardCharsets.UTF_16LE));
                System.out.flush();
                System.exit(2);
            }
            mounts.add(mount + "\t" + hive.getAbsolutePath());
        }
        Files.write(Registry.MOUNTS.toPath(), mounts);
    }
}
