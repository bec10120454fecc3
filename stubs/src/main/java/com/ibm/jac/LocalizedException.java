/*
 * Stand-in for the collector framework's LocalizedException: a message key, its catalog,
 * the default text (getMessage) and the text's parameters.
 */
package com.ibm.jac;

public class LocalizedException extends Exception {

    private final String messageKey;
    private final String messageCatalog;
    private final Object[] messageParameters;

    public LocalizedException(String key, String catalog, String text) {
        this(key, catalog, text, null);
    }

    public LocalizedException(String key, String catalog, String text, Object[] params) {
        super(text);
        messageKey = key;
        messageCatalog = catalog;
        messageParameters = params;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Object[] getMessageParameters() {
        return messageParameters;
    }

    String getMessageCatalog() {
        return messageCatalog;
    }
}
