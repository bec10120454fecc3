/*
 * The start: a stand-in for the collector framework host. Loads one collector through a
 * CollectorClassLoader over the collector packages (system property collector.path), sets
 * the NAME=value parameters (a name may repeat), calls executeV2(), prints every returned
 * table, then the messages the collector logged ("LOGGED key text"). Each CIM_DataFile
 * instance of the stand-in machine is a file in the work folder too (made empty where none is).
 */
package stubs;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;
import stubs.windows.Machine;

import java.io.File;
import java.net.URL;

public class Runner {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: Runner COLLECTOR_CLASS [NAME=value ...]");
            System.exit(2);
        }
        for (Machine.Section file : Machine.sections("CIM_DataFile")) {
            if (file.get("Name") != null) {
                new File(file.get("Name")).createNewFile();
            }
        }
        String[] packages = System.getProperty("collector.path", "").split(File.pathSeparator);
        URL[] urls = new URL[packages.length];
        for (int i = 0; i < packages.length; i++) {
            urls[i] = new File(packages[i]).toURI().toURL();
        }
        CollectorClassLoader loader = new CollectorClassLoader(urls, Runner.class.getClassLoader(), args[0]);
        CollectorV2 collector = (CollectorV2) loader.loadClass(args[0]).getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            collector.addParameterValue(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        Message[] messages = collector.executeV2();
        for (int i = 0; i < messages.length; i++) {
            System.out.println(messages[i]);
        }
        for (Object logged : collector.getLoggedMessages()) {
            System.out.println("LOGGED " + logged);
        }
        System.exit(0);
    }
}
