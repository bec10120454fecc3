/*
 * Stand-in for a Windows machine's data: the folder named by WINDOWS_STANDIN holds
 * registry.reg (see Registry) and machine.ini, whose [Section] blocks of name=value lines
 * are WMI instances (sections named by their class) and the data the helper programs print
 * (sections named by their [node]). A section name may repeat: one instance each.
 */
package stubs.windows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Machine {

    public static File folder() {
        return new File(System.getenv("WINDOWS_STANDIN"));
    }

    /** One section of machine.ini: its name and its properties in file order. */
    public static class Section {
        public final String name;
        public final Map<String, String> properties = new LinkedHashMap<>();

        Section(String name) {
            this.name = name;
        }

        /** The value of a property, its name matched without regard to case; null when absent. */
        public String get(String property) {
            for (Map.Entry<String, String> e : properties.entrySet()) {
                if (e.getKey().equalsIgnoreCase(property)) {
                    return e.getValue();
                }
            }
            return null;
        }

        /** The section as a [node] block. */
        public List<String> lines() {
            List<String> lines = new ArrayList<>();
            lines.add("[" + name + "]");
            properties.forEach((k, v) -> lines.add(k + "=" + v));
            return lines;
        }
    }

    /** The sections with the given name (without regard to case), in file order. */
    public static List<Section> sections(String name) throws IOException {
        List<Section> all = new ArrayList<>();
        File ini = new File(folder(), "machine.ini");
        if (!ini.exists()) {
            return all;
        }
        Section section = null;
        try (BufferedReader in = new BufferedReader(new FileReader(ini))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new Section(line.substring(1, line.length() - 1).trim());
                    if (section.name.equalsIgnoreCase(name)) {
                        all.add(section);
                    }
                } else if (section != null && line.indexOf('=') > 0 && !line.startsWith(";")) {
                    section.properties.put(line.substring(0, line.indexOf('=')).trim(),
                            line.substring(line.indexOf('=') + 1).trim());
                }
            }
        }
        return all;
    }

    /** The first section with the given name whose property equals the value (without regard to case). */
    public static Section find(String name, String property, String value) throws IOException {
        for (Section s : sections(name)) {
            if (value.equalsIgnoreCase(s.get(property))) {
                return s;
            }
        }
        return null;
    }
}
