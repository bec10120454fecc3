package any.common;

import java.io.IOException;
import java.util.Vector;

/**
 * Class implements a standard output parser interface in a form of simple table
 * format of standard output is like:
 * <p/>
 * Col_11Col_12...Col_1M
 * <p/>
 * Col_21Col_22...Col_2M
 * <p/>
 * ....
 * <p/>
 * ....
 * <p/>
 * Col_M1Col_M2...Col_MM
 * <p/>
 * 
 * On processing output of the parser class columns are splitted depending on
 * the separator given. Usually the default separator class which is "#~!" may
 * be used. The class internally creates a vector of row objects. Each row
 * object is a split of columns.
 * 
 */

public class TableRuntimeParser extends AbstractRuntimeParser {

    private String separator = "#~!";

    private Vector rows = new Vector();

    private Logger log = null;

    /**
     * @param rt
     *            runtime object of script command type as provided by
     *            ScriptRuntime constructor
     */
    public TableRuntimeParser(ScriptRuntime rt) {
        super(rt);
        log = Logger.getInstance();
    }

    /**
     * Sets a separator string. Default value is "#~!".
     * 
     * @param s
     *            separator string.
     */
    public void setColumnSeparator(String s) {
        log.debug("The column separator set to: " + s);
        separator = s;
    }

    /**
     * Gets a vector of string arrays. Each vector element is a row of table.
     * Each row is a string array of columns values.
     * 
     * @return vector of rows
     */
    public Vector getRows() {
        return rows;
    }

    protected void parseStdOut(InternalBufferedReader br) throws IOException,
            ParseException {

        String line;
        String[] data;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.length() > 0) {
                data = getRow(line, separator);
                rows.add(data);
            }

        }
        log.debug("A " + br.getLineNumber()
                + " lines have been read from standard output");
    }

}
