package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;

public class ScriptRuntime {

    public static int TYPE_EXE = 1;

    public static int TYPE_VBS = 2;

    Process process = null;

    File runtimeFile = null;

    private int runtimeType = 0;

    private String arguments = "";

    private String[] environment = null;

    private int timeout = 0;

    volatile int exitValue = -1;

    volatile boolean cleanlyFinished = false;

    private Thread subProcess = null;

    private String processExecString = "";

    Logger log = null;

    /**
     * Getter to return value returned by running program <p/>
     * <p/>
     * A value is valid only after execution is finished.
     * 
     * @return program return code
     */
    public int getExitValue() {
        return exitValue;
    }

    /**
     * Test if execution of the program has been finished
     * 
     * @return true if the program has cleanly finished
     */
    public boolean isCleanlyFinished() {
        return cleanlyFinished;
    }

    /**
     * Setups the class with the given name of program to run.
     * 
     * A name is a path to a program to run relative to the scripts directory
     * of the running collector.
     * 
     * @param runPath
     *            relative path to program to run
     * @param collector
     *            a runtime object of a given collector class
     */
    public ScriptRuntime(String runPath, CollectorV2 collector) {

        log = Logger.getInstance();
        if (runPath == null || runPath.trim().length() == 0) {
            IllegalArgumentException iae = new IllegalArgumentException(
                    "Empty runtime path");
            log.warn(iae);
            throw iae;
        }
        runPath = "scripts" + File.separator + getRunningCollectorName(collector)
                + File.separator + runPath;

        runtimeFile = new File(runPath);
        if (runPath.trim().toLowerCase().endsWith(".vbs"))
            runtimeType = TYPE_VBS;
        else
            runtimeType = TYPE_EXE;
    }

    private String getRunningCollectorName(CollectorV2 collector) {
        String cName = "";
        ClassLoader cl = collector.getClass().getClassLoader();
        if (cl instanceof CollectorClassLoader)
            cName = ((CollectorClassLoader) cl).getCollectorClassName();
        else
            cName = collector.getClass().getName();
        log.debug("Running program embeeded in collector: " + cName);
        return cName;
    }

    /**
     * Adds next argument to a program.
     * 
     * @param s
     *            argument
     */
    public void addArgument(String s) {
        arguments += " " + s;
    }

    /**
     * Sets an environment for runnable file
     * 
     * @param arr
     *            runtime environment
     */
    public void setEnvironment(String[] arr) {
        this.environment = arr;
    }

    /**
     * Sets a timeout of program execution
     * 
     * @param time
     *            timeout in seconds
     */
    public void setTimeout(int time) {
        if (time > 0)
            timeout = time;
    }

    /**
     * Starts the program. This is the first step of two phase program runner.
     * After invoking this method you should invoke method join() in order to
     * "join" the main runner thread with running program thread.
     * 
     * @throws CollectorException
     *             runtime exception if an error occurs during running running
     *             the program
     */
    public void start() throws CollectorException {

        String commandName = runtimeFile.getAbsolutePath();
        if (!runtimeFile.exists()) {
            CollectorException ce1 = new CollectorException("HCVHC0003E",
                    "The {0} does not exist.",
                    new String[] { runtimeFile.getAbsolutePath() });
            log.error(ce1);
            throw ce1;
        }
        processExecString = "\"" + commandName + "\"";
        try {
            if (runtimeType == TYPE_VBS)
                processExecString = "cscript.exe /nologo " + processExecString;
            processExecString += " " + arguments;
            log.info("Running program " + commandName);
            log.debug("Full command line string: " + processExecString);
            if (environment != null)
                log.debug("Program environment: " + environment);

            process = Runtime.getRuntime().exec(processExecString, environment);
            subProcess = new Thread() {
                public void run() {
                    try {
                        process.waitFor();
                        exitValue = process.exitValue();
                        cleanlyFinished = true;
                        log.debug("The program "
                                + runtimeFile.getAbsolutePath()
                                + " has cleanly finished and returned code "
                                + exitValue);
                    } catch (Exception e) {
                    }
                }
            };
            subProcess.start();

        } catch (Exception ex) {
            CollectorException ce2 = new CollectorException("HCVHC0012E",
                    "An error occured attempting to run the {0} command",
                    new String[] { processExecString }, ex);
            log.error(ex);
            log.error(ce2);
            throw ce2;

        }
    }

    /**
     * Main collector thread "waits" for running program (method start) to
     * cleanly terminate and then joins the main thread with running program
     * thread. This is the second step of two phase program runner. The method
     * waits for a finished program up to by timeout seconds (if any). If
     * timeout occurs a program is killed during this method execution.
     * 
     * @throws CollectorException
     *             runtime exception if an error occurs during running the
     *             program (incl. a timeout)
     */
    public void join() throws CollectorException {
        try {
            subProcess.join(timeout * 1000L);
            if (!cleanlyFinished) {
                log.info("A timeout occured during running the program "
                        + processExecString);
                process.destroy();
                CollectorException ce = new CollectorException("HCVHC0012E",
                        "An error occured during running the {0} command",
                        new String[] { processExecString });
                throw ce;
            }
        } catch (CollectorException collectorEx) {
            throw collectorEx;
        } catch (Exception ex) {
            log.error(ex);
            CollectorException ce1 = new CollectorException("HCVHC0012E",
                    "An error occured attempting to run the {0} command",
                    new String[] { processExecString }, ex);
            throw ce1;
        }
    }

    /**
     * Gets a object process to force operate over process object like killing
     * (destroy method)
     * 
     * @return Process object.
     */
    public Process getProcess() {
        return process;
    }
}
