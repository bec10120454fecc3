/*
 * Stand-in for the collector framework's CommonLog: entry and exit trace.
 */
package com.ibm.jac.utils;

import com.ibm.log.Level;

public class CommonLog {

    public static void entryExit(String className, String method) {
        JL.text(Level.INFO, className, method, "entry/exit", null);
    }
}
