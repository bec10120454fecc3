package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.util.Iterator;

/**
 * Logger of a collector. It writes through the framework trace and, when asked,
 * also to standard output. The logger made last is the one getInstance() returns;
 * one exists before any collector makes its own.
 */
public class Logger {

    private static Logger instance = new Logger(null);

    private CollectorV2 collector = null;

    private boolean appendToStdout = false;

    /**
     * Makes the logger of a collector, which getInstance() returns from now on.
     * 
     * @param collector
     *            the collector that logs
     */
    public Logger(CollectorV2 collector) {
        this.collector = collector;
        instance = this;
    }

    /**
     * @return the logger made last
     */
    public static Logger getInstance() {
        return instance;
    }

    /**
     * @param append
     *            true to write the log to standard output as well
     */
    public void setAppendToStdout(boolean append) {
        appendToStdout = append;
    }

    public void debug(Object message) {
        log(Level.DEBUG, message);
    }

    public void info(Object message) {
        log(Level.INFO, message);
    }

    public void warn(Object message) {
        log(Level.WARN, message);
    }

    public void error(Object message) {
        log(Level.ERROR, message);
    }

    /**
     * Logs the collector's name, release and the values of its parameters.
     */
    public void logCollectorEntryInformation() {
        info("Collector " + collector.getClass().getName() + " release "
                + collector.getReleaseNumber());
        Iterator it = collector.getParameters().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            info("Parameter " + name + " = " + collector.getParameterValues(name));
        }
    }

    /**
     * Logs each table and its rows.
     * 
     * @param messages
     *            the collector's result
     */
    public void logResultMessages(Message[] messages) {
        for (int i = 0; i < messages.length; i++)
            info(messages[i]);
    }

    private void log(Level level, Object message) {
        String text = String.valueOf(message).replace("\n", "\n" + level + " ");
        JL.text(level, collector == null ? getClass().getName() : collector
                .getClass().getName(), null, text, null);
        if (appendToStdout)
            System.out.println(level + " " + text);
    }
}
