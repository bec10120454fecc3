package win.utils.regadapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the native DLL using a separate class loader in order to avoid the 'already loaded
 * in another classloader' error.<br>
 * <br>
 * Once the DLL has been loaded custom methods are invoked directly by reflection from the loaded class.<br>
 * <br>
 * When the DLL cannot be loaded from its usual temporary copy, it is copied to a temporary file with
 * a random name and loaded from there.
 */
public class NativeLibLoader
{
    private static boolean isFirstRun = true;
    private static boolean isLibraryLoaded = false;
    private Object nativeLibInstance = null;
    private Class nativeLibClass = null;
    
    /**
     * The URL of the library in the classloader
     */
    private java.net.URL libraryResourceURL = null;
    /**
     * A singleton of the Class Loader used to load the JNI class
     */
    private static LibClassLoader libClassLoaderSingleton = null;
    /**
     * Number of live loaders, used to dispose the singleton when the last one is finalized
     */
    private static int libClassLoaderCount = 0;
    
    /**
     * Signs to null the singleton of the library in order to be full re-created. This is useful
     * when other singletons live in the same package where the JNI class does, the various JNI
     * calls could couse an UnsatifiedLinkError if the singletons of the other library classes
     * are not destroyed
     */
    public static void setNullSingleton()
    {
        isLibraryLoaded = false;
        libClassLoaderSingleton = null;
    }
    
    protected void finalize()
    {
        synchronized (NativeLibLoader.class)
        {
            libClassLoaderCount--;
        
            if (libClassLoaderCount < 1)
            {
                isLibraryLoaded = false;
                libClassLoaderSingleton = null;
            }
        }
    }
    
    public void reload()
    {
        loadNativeLibInstance();
        loadDependantLibraries();        
    }    

    public static class LibClassLoader extends URLClassLoader
    {
        /**
         * Creates a class loader with no parent that loads classes from the given URL
         * @param libResourceURL - the URL where the library class is located
         */
        public LibClassLoader(java.net.URL libResourceURL)
        {
            super(new java.net.URL[] {libResourceURL}, null);
        }
    }

    /**
     * Constructor for the LibProxy, get a new instance of the library class loader
     * and invoke the loading of the library class instance
     *
     */
    public NativeLibLoader()
    {
        // Library class
        String classToLoad = "win/utils/regadapter/NativeLibInstance";
        libraryResourceURL = getClassResourceURL(classToLoad, NativeLibLoader.class.getClassLoader());
        synchronized (NativeLibLoader.class)
        {
            libClassLoaderCount++;
        }
        
        loadNativeLibInstance();
        
        // Load other library dependencies
        loadDependantLibraries();
    }

    public Object getNativeLibInstance()
    {
        return this.nativeLibInstance;
    }
    
    /**
     * Returns an URL instance to the directory where the Collector JAR is located.<br>
     * First run of this method must be done using the same class loader that loaded the Collector JAR
     * @param resourceName - Class name; its folder replaces the '.' with '/' Ex.: java.lang.Date resource should pass 'java/lang/Date' 
     * @param loader - the class loader of intererest
     * @return URL object
     */
    private URL getClassResourceURL(String resourceName,
                                    ClassLoader loader)
    {
        URL resourceURL = loader.getResource(resourceName + ".class");
        String resource = "";
        String resourceURLFolder = "";
        URL folderURL = null;
        
        if (resourceURL != null)
            resource = resourceURL.toString();
        
        if (resource.startsWith("jar:"))
        {
            String lookFor = "!/" + resourceName;
            // Reaches the URL of the JAR folder
            resourceURLFolder = resource.substring(0, resource.indexOf(lookFor)).substring(4);
        }
        else if (resource.startsWith("file:/"))
        {
            String lookFor = "/" + resourceName;
            resourceURLFolder = resource.substring(0, resource.indexOf(lookFor)) + "/";
        }
        
        try
        {
            folderURL = new URL(resourceURLFolder);
        }
        catch (MalformedURLException urle)
        {
            throw new UnsatisfiedLinkError("The library class folder couldn't be obtained: " + urle.toString());
        }
        
        return folderURL;
    }

    /**
     * Given a ClassLoader instances return the JAR name on which the class was loaded.
     * @param currentLoader - the current ClassLoader instance (the one used to load "NativeLibLoader" in our case)
     * @return JAR name obtained from the URL of the class
     */
    private String getJARName(ClassLoader currentLoader)
    {
        String resourceName = "win/utils/regadapter/NativeLibLoader.class";
        URL resourceURL = currentLoader.getResource(resourceName);
        String resource = "";
        
        if (resourceURL != null)
            resource = resourceURL.toString();
        
        if (resource.startsWith("jar:"))
        {
            String urlJAR_dir = resource.substring(10);
            String lookFor = "!/" + resourceName;
            // Reaches the URL of the JAR folder
            urlJAR_dir = urlJAR_dir.substring(0, urlJAR_dir.indexOf(lookFor));
            File jarInstance = new File(urlJAR_dir);
            String jarName = jarInstance.getName();
            return jarName.substring(0, jarName.length() - 4);
        }
        else
            return "";    
    }

    /**
     * This method takes care of getting the native libs from the correct location
     * @param libraryName - the name (without path) of the native DLL library
     * @param currentLoader - the current ClassLoader instance (NativeLibLoader's)
     * @return the path of the native library, either or not in a JAR, null if it cannot be resolved
     */
    private String getCollectorDLLPath(String libraryName, ClassLoader currentLoader)
    {
        URL libraryURL = currentLoader.getResource(libraryName + ".dll");
        String library = "";
        
        if (libraryURL != null)
            library = libraryURL.toString();
        
        if (library.startsWith("jar:"))
        {
            // Contain the scripts
            String jarName = getJARName(currentLoader);
            
            return new File("scripts" + File.separator + jarName + File.separator + libraryName + ".dll").getAbsolutePath();
        }
        else if (library.startsWith("file:/"))
        {
            // Do no treat the '%20' characters as URL but as spaces
            String libraryFileName = libraryURL.getFile();
            
            String libraryPath = libraryFileName.replace("%20", " ");
            
            return new File(libraryPath).getAbsolutePath();
        }
        else
            return null;
    }
    
    /**
     * Gets the fully qualified path where to store the temporary JNI library
     * @param libraryName - the name (without path) of the native DLL library
     * @param currentLoader - the current ClassLoader instance (NativeLibLoader's)
     * @param onlyPath - true to return a randomly named temporary file, false to return a file named after the library in the temporary folder
     * @return fully qualified path of temporary JNI library
     */
    private String getTempDLLPath(String libraryName, ClassLoader currentLoader, boolean onlyPath)
    {
        try
        {
            String jarName = getJARName(currentLoader);
            
            if (jarName!= null && jarName.length() > 0)
                jarName += ".";
            
            File libraryFile = File.createTempFile("scm_temp_" + jarName, ".dll");
            String tempPath = libraryFile.getParentFile().getAbsolutePath();
            
            // On the first run, remove leftover temporary libraries "scm_temp_..."
            if (isFirstRun)
            {
                File[] tempFiles = new File(tempPath).listFiles(new PrefixSuffixFileFilter("scm_temp_" + jarName, ".dll"));
                File tempFile = null;
            
                for (int i = 0; i < tempFiles.length; i++)
                {
                    tempFile = tempFiles[i];

                    try
                    {
                        tempFile.delete();
                    }
                    catch(Exception ignore)
                    {
                    }
                }
            
                isFirstRun = false;
            }
            
            if (onlyPath)
                tempPath = libraryFile.getAbsolutePath();
            else
                tempPath += File.separator + jarName + libraryName + ".dll";
            
            // Delete the temporary file
            libraryFile.delete();
            
            return tempPath;
        }
        catch(Exception e)
        {
            throw new UnsatisfiedLinkError("The temporary native library path couldn't be obtained: " + e.toString());
        }
    }    
    
    /**
     * Copies the library over the 'to' file, whatever its date: a file already there may not be ours
     * @param from - source path to copy the file from
     * @param to - destination path
     * @throws IOException - in case ot cannot be copied
     */
    private void copyLibrary(String from, String to) throws IOException
    {
        try
        {
            File fromLib = new File(from);
            File toLib = new File(to);
            
            if (!fromLib.exists())
                throw new RuntimeException("The native library " + fromLib.getAbsolutePath() + " couldn't be found");
            
            FilterOutputStream writer = new BufferedOutputStream(new FileOutputStream(toLib));
            BufferedInputStream reader = null;
            try
            {
                reader = new BufferedInputStream(new FileInputStream(fromLib));
                byte[] buffer = new byte[4096];
                int read;
                
                while((read = reader.read(buffer)) > -1)
                    writer.write(buffer, 0, read);
            }
            finally
            {
                if (reader != null)
                    reader.close();
                writer.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new IOException("The temporary native library file couldn't be accessed");
        }
    }    
    
    /**
     * Loads the JNI class through the library class loader and creates its instance
     *
     */
    private void loadNativeLibInstance()
    {
        if (this.nativeLibInstance != null)
            return;
        
        if (libClassLoaderSingleton == null)
            libClassLoaderSingleton = new LibClassLoader(libraryResourceURL);
        
        String message = null;
        
        try
        {
            nativeLibClass = libClassLoaderSingleton.loadClass("win.utils.regadapter.NativeLibInstance");
            this.nativeLibInstance = nativeLibClass.newInstance();
        }
        catch (IllegalAccessException iae)
        {
            message = iae.toString();
        }
        catch (ClassNotFoundException cnfe)
        {
            message = cnfe.toString();
        }
        catch  (InstantiationException ie)
        {
            message =ie.toString(); 
        }
        catch(java.lang.UnsatisfiedLinkError ule)
        {
            throw ule;
        }
        
        if (message != null)
        {
            throw new RuntimeException("The library class couldn't be loaded: " + message);
        }
    }
    
    
    /**
     * Loads the native DLL
     * @param path - the fully qualified path of the DLL file
     */
    private void loadNativeDLL(String path)
    {
        String message = null;
        
        try
        {
            // Invoked on the instance loaded by the library class loader
            nativeLibClass.getMethod("loadLibrary", new Class[] {String.class}).invoke(
                                      nativeLibInstance,
                                      new Object[] { path });
        }
        catch (IllegalAccessException iae)
        {
            message = iae.toString();
        }
        catch (NoSuchMethodException nsmex)
        {
            message = nsmex.getMessage();
        }
        catch (InvocationTargetException itex)
        {
            // Rethrows the exception
            Throwable targetException = itex.getTargetException();
            
            if (targetException instanceof java.lang.Error)
            {
                throw(java.lang.Error)targetException;
            }
            else if (targetException instanceof java.lang.RuntimeException)
            {
                throw(java.lang.RuntimeException)targetException;
            }
            else
                message = targetException.getMessage();
        }
        
        if (message != null)
        {
            throw new RuntimeException("The DLL library couldn't be loaded: " + message);
        }
    }
    
    /**
     * Loads a particular library from the jar resources into the given class loader
     * @param libraryName - the name (without extension) of the library to be loaded
     * @param libClassLoader - the class loader for our JAR
     */
    private void loadLibrary(String libraryName, ClassLoader libClassLoader)
    {
        if (isLibraryLoaded)
            return;
        
        // Runs pending finalizers so that unused loaders can be released
        System.runFinalization();
        
        String dllToCopy = getCollectorDLLPath(libraryName, libClassLoader);
        String dllCopy = getTempDLLPath(libraryName, libClassLoader, false);
        
        if (dllCopy != null && dllToCopy  != null)
        {
            try
            {
                copyLibrary(dllToCopy, dllCopy);
                // Copy might have been OK but there could be problems loading
                loadNativeDLL(dllCopy);
            }
            // The library file couldn't be copied
            catch (IOException ioe)
            {
                // Assign a brand new file name and retry
                loadDLLFromTempFile(libraryName, libClassLoader, dllToCopy);
            }
            catch(java.lang.UnsatisfiedLinkError ule)
            {
                if (ule.getMessage().toLowerCase().indexOf("already loaded in another classloader") > -1)
                    loadDLLFromTempFile(libraryName, libClassLoader, dllToCopy);
                else
                    throw ule;
            }
            
            isLibraryLoaded = true;
        }
        else
        {
            throw new UnsatisfiedLinkError("The native library path couldn't be retrieved");
        }            
    }
    
    
    /**
     * Loads a DLL file copied to a temporary file with some random characters in its name
     * every time it is called
     * @param libraryName - the name of the DLL file inside the JAR
     * @param loader - ClassLoader instance used to load the classes
     * @param dllToCopy - the file to copy
     */
    private void loadDLLFromTempFile(String libraryName, ClassLoader loader, String dllToCopy)
    {
        String dllCopy = getTempDLLPath(libraryName, loader, true);
        
        try
        {
            copyLibrary(dllToCopy, dllCopy);
        }
        catch(IOException ioe)
        {
            throw new RuntimeException(ioe.toString());
        }
        
        // Copy was OK, load this new file
        loadNativeDLL(dllCopy);
    }    
    
    /**
     * Loads other libraries which the dependent library may need
     *
     */
    public void loadDependantLibraries()
    {
        loadLibrary("WindowsAdapterLibV1", RegistryAdapter.class.getClassLoader());        
    }
    
    private class PrefixSuffixFileFilter implements FileFilter
    {
        private String prefix = "";
        
        private String suffix = "";
        
        public PrefixSuffixFileFilter(String prefix, String suffix)
        {
            this.prefix = prefix;
            this.suffix = suffix;
        }
        
        public boolean accept(File f)
        {
            if (f.getName().startsWith(this.prefix) && f.getName().endsWith(this.suffix))
            {
                return true;
            }
            else
                return false;
        }
    }    
}
