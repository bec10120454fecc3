/*
 * Stand-in for the collector framework's Message: one table, row 0 holding the column names.
 * Prints as "== TABLE" followed by one line a row, the cells separated by tabs.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {

    private final String tableName;
    private final Vector data = new Vector();

    public Message(String tableName) {
        this.tableName = tableName;
    }

    public Vector getDataVector() {
        return data;
    }

    public String toString() {
        StringBuffer out = new StringBuffer("== ").append(tableName);
        for (int i = 0; i < data.size(); i++) {
            Object[] row = (Object[]) data.get(i);
            out.append('\n');
            for (int j = 0; j < row.length; j++) {
                out.append(j == 0 ? "" : "\t").append(row[j]);
            }
        }
        return out.toString();
    }
}
