/*
 * Stand-in for the collector framework's CollectorV2: the parameter values the host set,
 * and the table definitions a collector describes its output with.
 */
package com.ibm.jac;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

public abstract class CollectorV2 extends Collector {

    private final Hashtable parameterValues = new Hashtable();

    public abstract Message[] executeV2();

    /** The values the host set for the parameter, in a Vector of the caller's own. */
    public Vector getParameterValues(String name) {
        Vector values = (Vector) parameterValues.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    /** Called by the host: adds a value to the named parameter. */
    public void addParameterValue(String name, String value) {
        Vector values = (Vector) parameterValues.get(name);
        if (values == null) {
            values = new Vector();
            parameterValues.put(name, values);
        }
        values.add(value);
    }

    public static class CollectorTable {

        private final String name;
        private final Vector columns = new Vector();

        public CollectorTable(String name) {
            this.name = name;
        }

        public void addColumn(Column column) {
            columns.add(column);
        }

        public Vector getColumns() {
            return columns;
        }

        public static class Column {

            private final String name;
            private final int type;
            private final int size;

            public Column(String name, int type, int size) {
                this.name = name;
                this.type = type;
                this.size = size;
            }

            public Column(String name, int type, int size, String constraint) {
                this(name, type, size);
            }

            public static Column createStringColumn(String name, int size) {
                return new Column(name, Types.VARCHAR, size);
            }

            public String getName() {
                return name;
            }

            public int getType() {
                return type;
            }

            public int getSize() {
                return size;
            }
        }
    }
}
