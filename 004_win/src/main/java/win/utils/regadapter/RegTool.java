package win.utils.regadapter;

import any.common.CollectorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs the regtool executable to load and unload user registry hives
 * 
 *
 */
public class RegTool
{
    private static int REGTOOL_LOAD = 1;
    private static int REGTOOL_UNLOAD = 2;
    
    /**
     * Runs regtool to load or unload a hive file and gets the key name
     * @param action REGTOOL_LOAD or REGTOOL_UNLOAD
     * @param scriptsDir the folder under "scripts" where regtool.exe resides
     * @param rootKey to load into
     * @param userKey key name of the loaded key
     * @param userHomeDirectory the directory where the current user resides (holds NTUSER.DAT)
     * @param ignoreErrors true to ignore the output reported by regtool, false to throw it as an error
     * @return the loaded key name
     */
    private static String regTool(int action,
                                  String scriptsDir,
                                  String rootKey,
                                  String userKey,
                                  String userHomeDirectory,
                                  boolean ignoreErrors) throws CollectorException
    {
        String executable = ".\\scripts\\" + scriptsDir + "\\regtool.exe ";        
        String commandExecute = "";
        
        if (rootKey == null || rootKey.trim().length() == 0)
            throw new IllegalArgumentException("Empty root key name");
        
        String loadedKeyName = userKey;
        
        if (loadedKeyName == null || loadedKeyName.trim().length() == 0)
            throw new IllegalArgumentException("Empty user key name");
        
        if (action == REGTOOL_LOAD)
        {
            commandExecute += "load " + rootKey + " " + loadedKeyName + " \"" + userHomeDirectory + "\\NTUSER.DAT\"";
        }
        else if (action == REGTOOL_UNLOAD)
        {
            commandExecute += "unload " + rootKey + " " + loadedKeyName;            
        }
        else
            throw new IllegalArgumentException("Unsupported REGTOOL action");
        
        Process execute = null;
        String output = null;
        
        try
        {
            execute = Runtime.getRuntime().exec(executable + commandExecute);
        }
        catch(Exception ce)
        {
            // The regtool command couldn't be started
            throw new CollectorException("HCVHC0012E", "An error occured attempting to run the {0} command", new String[] { "regtool.exe" }, ce);
        }
        
        // Retrieves the output, it can be only the loaded key name in ASCi
        StringBuffer retVal = new StringBuffer(2048);
        InputStream processOutput = execute.getInputStream();
        
        try
        {
            int current = 0;
            
            while ((current = processOutput.read()) != -1)
                retVal.append((char)current);
            
            if (retVal.length() > 4 && (!ignoreErrors))  // magic #
            {
                retVal = new StringBuffer(new String(retVal.toString().getBytes(), "UTF-16LE")); // MS OS default encoding

                throw new CollectorException("HCVHC0004E", "The command {0} returned the following error message: {1}", new String[] {"regtool.exe", retVal.toString()});
            }

            StringBuffer errorVal = new StringBuffer(1024);

            processOutput = execute.getErrorStream();

            while((current = processOutput.read()) != -1)
                errorVal.append((char)current);

            if (errorVal.length() > 4 && (!ignoreErrors)) //magic #
            {
                // MS OS default encoding
                errorVal = new StringBuffer(new String(errorVal.toString().getBytes(), "UTF-16LE"));

                throw new CollectorException("HCVHC0004E", "The command {0} returned the following error message: {1}", new String[] {"regtool.exe", errorVal.toString()});
            }

            output = loadedKeyName;
        }
        catch(IOException ioe)
        {
            // Error reading the output of the executable file
            throw new CollectorException("HCVHC0013E", "An error occurred when attempting to read the output from the following executable file: {0}", new String[] { "regtool.exe" });
        }                
        finally
        {
            // Releases the process and closes its streams
            execute.destroy();
        }
        
        return output;        
    }
    
    /**
     * Loads a hive file into the given root and gets the loaded key name
     * @param scriptsDir the folder under "scripts" where regtool.exe resides
     * @param rootKey to load into
     * @param userKey key name of the loaded key
     * @param userHomeDirectory the directory where the current user resides (holds NTUSER.DAT)
     * @param ignoreErrors true to ignore the output reported by regtool, false to throw it as an error
     * @return the loaded key name
     */
    public static String load(String scriptsDir,
                              String rootKey,
                              String userKey,
                              String userHomeDirectory,
                              boolean ignoreErrors) throws CollectorException
    {
        return regTool(REGTOOL_LOAD, scriptsDir, rootKey, userKey, userHomeDirectory, ignoreErrors);
    }
    
    /**
     * UnLoads a hive file from the given root
     * @param scriptsDir the folder under "scripts" where regtool.exe resides
     * @param rootKey the root the key was loaded into
     * @param userKey the name of the key to unload
     * @return the loaded key name that was unloaded
     */    
    public static String unLoad(String scriptsDir,
                                String rootKey,
                                String userKey) throws CollectorException
    {
        return regTool(REGTOOL_UNLOAD, scriptsDir, rootKey, userKey, null, true);
    }
}
