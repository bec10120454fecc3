/*
 * Stand-in for the trace levels of the collector framework's log.
 */
package com.ibm.log;

public class Level {

    public static final Level DEBUG = new Level("DEBUG");
    public static final Level INFO = new Level("INFO");
    public static final Level WARN = new Level("WARN");
    public static final Level ERROR = new Level("ERROR");

    private final String name;

    private Level(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
