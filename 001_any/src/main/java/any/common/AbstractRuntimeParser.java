package any.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Base of the parsers of a program's standard output. The program of the given
 * ScriptRuntime is started, its standard output is handed to parseStdOut() and
 * its standard error is kept as the error message.
 */
public abstract class AbstractRuntimeParser {

    private ScriptRuntime scriptRuntime = null;

    private StringBuffer errorMessage = new StringBuffer();

    /**
     * @param rt
     *            runtime object of the program to run
     */
    public AbstractRuntimeParser(ScriptRuntime rt) {
        scriptRuntime = rt;
    }

    /**
     * Parses the standard output of the program.
     * 
     * @param br
     *            reader of the standard output
     */
    protected abstract void parseStdOut(InternalBufferedReader br)
            throws IOException, ParseException;

    /**
     * Runs the program, parses its standard output and waits for its end.
     * 
     * @throws CollectorException
     *             if the program can't be run or its output can't be read
     * @throws ParseException
     *             if the output is not in the expected form
     */
    public void runAndParse() throws CollectorException, ParseException {
        scriptRuntime.start();
        final Process process = scriptRuntime.getProcess();
        Thread errorReader = new Thread() {
            public void run() {
                try {
                    BufferedReader err = new BufferedReader(new InputStreamReader(
                            process.getErrorStream()));
                    String line;
                    while ((line = err.readLine()) != null)
                        errorMessage.append(errorMessage.length() > 0 ? " " : "").append(line);
                } catch (IOException e) {
                }
            }
        };
        errorReader.start();
        try {
            parseStdOut(new InternalBufferedReader(new InputStreamReader(process
                    .getInputStream())));
            errorReader.join();
        } catch (IOException e) {
            throw new CollectorException("HCVHC0013E",
                    "An error occurred when attempting to read the output from the following executable file: {0}.",
                    new Object[] { scriptRuntime.runtimeFile.getName() }, e);
        } catch (InterruptedException e) {
            throw new CollectorException("HCVHC0012E",
                    "An error occured attempting to run the {0} command",
                    new Object[] { scriptRuntime.runtimeFile.getName() }, e);
        }
        scriptRuntime.join();
    }

    /**
     * @return the standard error of the program
     */
    public String getErrorMessage() {
        return errorMessage.toString();
    }

    /**
     * @return the runtime object of the program
     */
    public ScriptRuntime getScriptRuntime() {
        return scriptRuntime;
    }

    /**
     * @return the part of the line before the first separator, trimmed
     */
    protected String getKey(String line, String separator) {
        return line.substring(0, line.indexOf(separator)).trim();
    }

    /**
     * @return the part of the line after the first separator, trimmed
     */
    protected String getValue(String line, String separator) {
        return line.substring(line.indexOf(separator) + separator.length())
                .trim();
    }

    /**
     * @return the columns of the line, split at each separator
     */
    protected String[] getRow(String line, String separator) {
        ArrayList columns = new ArrayList();
        int start = 0;
        int end;
        while ((end = line.indexOf(separator, start)) > -1) {
            columns.add(line.substring(start, end));
            start = end + separator.length();
        }
        columns.add(line.substring(start));
        return (String[]) columns.toArray(new String[columns.size()]);
    }

    /**
     * A reader of standard output that counts the lines read.
     */
    protected static class InternalBufferedReader extends LineNumberReader {
        public InternalBufferedReader(Reader in) {
            super(in);
        }
    }
}
