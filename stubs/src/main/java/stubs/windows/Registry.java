/*
 * Stand-in for the Windows registry: the stand-in machine's registry.reg in regedit export
 * text ([HKEY_...\Key], "Name"="text", @= default, dword:, hex:, hex(2): expand, hex(7): multi,
 * hex(0): none), with the hives that regtool.exe has loaded (listed in the work folder's
 * regtool.mounts, one "ROOT\KEY<tab>file" a line; a hive file's keys are relative to that key).
 * Key and value names are matched without regard to case.
 */
package stubs.windows;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Registry {

    public static final File MOUNTS = new File("regtool.mounts");

    public static class Value {
        public final String name;
        public final String type;
        public final byte[] data;

        Value(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }

        /** The data as the registry executables print it. */
        public String text() {
            switch (type) {
            case "REG_SZ":
            case "REG_EXPAND_SZ":
                return string().replaceAll("\u0000+$", "");
            case "REG_MULTI_SZ":
                return String.join(";", string().replaceAll("\u0000+$", "").split("\u0000"));
            case "REG_DWORD":
                return String.format("0x%08x", (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24);
            default:
                StringBuilder hex = new StringBuilder();
                for (byte b : data) {
                    hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xff));
                }
                return hex.toString();
            }
        }

        private String string() {
            return new String(data, StandardCharsets.UTF_16LE);
        }
    }

    public static class Key {
        public final String name;
        public final Map<String, Value> values = new LinkedHashMap<>();
        public final Map<String, Key> subkeys = new LinkedHashMap<>();

        Key(String name) {
            this.name = name;
        }
    }

    private final Key root = new Key("");

    /** The registry of the stand-in machine with the loaded hives. */
    public static Registry load() throws IOException {
        Registry registry = new Registry();
        registry.read(new File(Machine.folder(), "registry.reg"), "");
        if (MOUNTS.exists()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(MOUNTS), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] mount = line.split("\t");
                    registry.key(mount[0], true);
                    registry.read(new File(mount[1]), mount[0] + "\\");
                }
            }
        }
        return registry;
    }

    /** The key with that full name, or null. */
    public Key find(String path) {
        return key(path, false);
    }

    private Key key(String path, boolean create) {
        Key key = root;
        for (String part : path.split("\\\\")) {
            if (part.isEmpty()) {
                continue;
            }
            Key sub = key.subkeys.get(part.toLowerCase());
            if (sub == null) {
                if (!create) {
                    return null;
                }
                sub = new Key(part);
                key.subkeys.put(part.toLowerCase(), sub);
            }
            key = sub;
        }
        return key;
    }

    /** Reads a file of regedit export text, its key names prefixed. */
    void read(File file, String prefix) throws IOException {
        if (!file.exists()) {
            return;
        }
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        String text = bytes.length > 1 && bytes[0] == (byte) 0xff && bytes[1] == (byte) 0xfe
                ? new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE)
                : new String(bytes, StandardCharsets.UTF_8);
        Key key = null;
        for (String line : text.replaceAll("\\\\\r?\n\\s*", "").split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                key = line.startsWith("[-") ? null : key(prefix + line.substring(1, line.length() - 1), true);
            } else if (key != null && (line.startsWith("\"") || line.startsWith("@="))) {
                int[] end = new int[1];
                String name = line.startsWith("@=") ? "" : unquote(line, 0, end);
                String data = line.substring(line.startsWith("@=") ? 2 : line.indexOf('=', end[0]) + 1).trim();
                Value value = value(name, data);
                if (value != null) {
                    key.values.put(name.toLowerCase(), value);
                }
            }
        }
    }

    private static Value value(String name, String data) {
        if (data.startsWith("\"")) {
            return new Value(name, "REG_SZ", (unquote(data, 0, new int[1]) + "\u0000").getBytes(StandardCharsets.UTF_16LE));
        }
        if (data.startsWith("dword:")) {
            long n = Long.parseLong(data.substring(6), 16);
            return new Value(name, "REG_DWORD", new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
        }
        String[] types = {"hex:", "REG_BINARY", "hex(2):", "REG_EXPAND_SZ", "hex(7):", "REG_MULTI_SZ", "hex(0):", "REG_NONE"};
        for (int i = 0; i < types.length; i += 2) {
            if (data.startsWith(types[i])) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (String b : data.substring(types[i].length()).split(",")) {
                    if (!b.trim().isEmpty()) {
                        bytes.write(Integer.parseInt(b.trim(), 16));
                    }
                }
                return new Value(name, types[i + 1], bytes.toByteArray());
            }
        }
        return null;
    }

    /** The quoted string starting at start, \\ and \" unescaped; end[0] is set past its closing quote. */
    private static String unquote(String s, int start, int[] end) {
        StringBuilder out = new StringBuilder();
        int i = start + 1;
        for (; i < s.length() && s.charAt(i) != '"'; i++) {
            if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                i++;
            }
            out.append(s.charAt(i));
        }
        end[0] = i + 1;
        return out.toString();
    }
}
