/*
 * Stand-in for the collector framework's trace (JL): writes trace lines to standard error.
 */
package com.ibm.jac.utils;

import com.ibm.log.Level;

import java.text.MessageFormat;

public class JL {

    public static void text(Level level, String className, String method, String message, Object[] insertion) {
        String text = insertion == null ? message : MessageFormat.format(message, insertion);
        System.err.println(level + " " + className + (method == null ? "" : "." + method) + ": " + text);
    }
}
