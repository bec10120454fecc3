/*
 * Signals program output that could not be parsed, keeping the offending line number and text. The
 * message-only constructor leaves the text empty.
 */
package any.common;

public class ParseException extends Exception {

    public static final long serialVersionUID = 1000L;
    private String lineContents = "";
    private int lineNumber = -1;

    public ParseException(String info) {
        super(info);
    }

    public ParseException(int n, String lineContents) {
        super(
                "A parse exception occured. The error occured in line: " + n
                        + ". The line contents is: " + lineContents);
        this.lineNumber = n;
        this.lineContents = lineContents;
    }

    /**
     * Wraps the stored line text in a collector error that names the given program.
     */
    public CollectorException getCollectorException(String programName) {
        return new CollectorException("HCVHC0018E",
                "Unexpected output was returned by the {0}. The unexpected data was {1}",
                new String[] { programName, lineContents });
    }

}
