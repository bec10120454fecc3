/*
 * Stand-in for the collector framework's Collector (the framework itself is not here):
 * trace, messages logged while collecting, and error messages whose text comes from the
 * named catalog when the collector's class loader finds it and the key, else from the default text.
 */
package com.ibm.jac;

import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class Collector {

    private final Vector loggedMessages = new Vector();

    public abstract int getReleaseNumber();

    public abstract Vector getParameters();

    public void entry(Object o, String method) {
        JL.text(Level.INFO, o.getClass().getName(), method, "entry", null);
    }

    public void exit(Object o, String method) {
        JL.text(Level.INFO, o.getClass().getName(), method, "exit", null);
    }

    public void entryExit(Object o, String method) {
        JL.text(Level.INFO, o.getClass().getName(), method, "entry/exit", null);
    }

    public void stackTrace(Throwable t, Object o, String method) {
        JL.text(Level.ERROR, o.getClass().getName(), method, t.toString(), null);
    }

    public void logMessage(String key, String catalog, String text) {
        logMessage(key, catalog, text, null);
    }

    public void logMessage(String key, String catalog, String text, Object[] params) {
        String message = key + ": " + text(key, catalog, text, params);
        loggedMessages.add(message);
        JL.text(Level.WARN, getClass().getName(), "logMessage", message, null);
    }

    /** The messages logged so far, each its key and text; the host reports them. */
    public Vector getLoggedMessages() {
        return loggedMessages;
    }

    public Message errorMessage(String text) {
        return error(null, text);
    }

    public Message errorMessage(String key, String catalog, String text) {
        return errorMessage(key, catalog, text, null);
    }

    public Message errorMessage(String key, String catalog, String text, Object[] params) {
        return error(key, text(key, catalog, text, params));
    }

    public Message errorMessage(LocalizedException e) {
        return errorMessage(e.getMessageKey(), e.getMessageCatalog(), e.getMessage(), e.getMessageParameters());
    }

    private Message error(String key, String text) {
        Message message = new Message("ERROR");
        message.getDataVector().add(new String[] {"MESSAGE", "KEY"});
        message.getDataVector().add(new Object[] {text, key});
        return message;
    }

    private String text(String key, String catalog, String text, Object[] params) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(catalog, java.util.Locale.getDefault(), getClass().getClassLoader());
            if (bundle.containsKey(key)) {
                text = bundle.getString(key);
            }
        } catch (MissingResourceException | NullPointerException e) {
            // no catalog of that name: the default text stands
        }
        return params == null ? text : MessageFormat.format(text, params);
    }
}
