/*
 * Parses the launcher's captured output into tables and logged messages, so tests can check
 * results by table name and column. A line starting with "== " names a table, and the line after
 * it holds its tab-separated column names. The lines that follow are rows until the next table or
 * a LOGGED line. Lookups fail with an AssertionError that carries the whole output.
 */
package tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the launcher printed: the tables (== NAME, column names, rows) and the LOGGED messages. */
final class Run {

    static final class Table {
        final String name;
        final List<String> columns;
        final List<String[]> rows = new ArrayList<>();

        Table(String name, String header) {
            this.name = name;
            // Limit -1 keeps trailing empty column names, so header and row widths stay equal.
            this.columns = Arrays.asList(header.split("\t", -1));
        }

        String cell(int row, String column) {
            // column must be a header name; otherwise indexOf gives -1 and the array access
            // throws.
            return rows.get(row)[columns.indexOf(column)];
        }
    }

    final String out;
    final List<Table> tables = new ArrayList<>();
    final List<String> logged = new ArrayList<>();

    Run(String out) {
        this.out = out;
        String[] lines = out.split("\n");
        Table table = null;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("== ")) {
                // ++i consumes the header line so the loop does not read it as a row.
                table = new Table(lines[i].substring(3), lines[++i]);
                tables.add(table);
            } else if (lines[i].startsWith("LOGGED ")) {
                logged.add(lines[i].substring(7));
                // A log line closes the current table, so later lines are dropped until the next
                // == header, just as lines before the first table are.
                table = null;
            } else if (table != null) {
                table.rows.add(lines[i].split("\t", -1));
            }
        }
    }

    Table table(String name) {
        for (Table t : tables) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        throw new AssertionError("no table " + name + " in:\n" + out);
    }

    /** The key of the first error message. */
    String errorKey() {
        return table("ERROR").cell(0, "KEY");
    }

    /** The text of the first error message. */
    String errorText() {
        return table("ERROR").cell(0, "MESSAGE");
    }

    boolean loggedKey(String key) {
        // The colon after the key stops one key from matching a longer key that starts with it.
        return logged.stream().anyMatch(l -> l.startsWith(key + ":"));
    }
}
