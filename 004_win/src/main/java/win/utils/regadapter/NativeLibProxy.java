package win.utils.regadapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Calls to the dependent library objects should be done from here in order to
 * invoke any method calls by reflection.
 * 
 */
public class NativeLibProxy
{
    private Object nativeLibInstance = null;
    
    /**
     * Constructor for this proxy
     */
    public NativeLibProxy()
    {
        NativeLibLoader nativeLibLoader = new NativeLibLoader();
        this.nativeLibInstance = nativeLibLoader.getNativeLibInstance();
    }

    /**
     * Runs a method by reflection using the Class of the native library instance
     * 
     * @param methodName -
     *            name of the method
     * @param methodArguments -
     *            an array of object instances for the method arguments
     *            (java.lang.String, java.lang.Object, etc) and can be null
     * @return an Object type for the return value, null if invoking a 'void'
     *         method
     */
    private Object runMethodByReflection(String methodName,
                                         Object[] methodArguments,
                                         boolean throwUnknownErrors) throws Throwable
    {
        Class c = this.nativeLibInstance.getClass();
        Class[] args = null;
        Object returnValue = null;
        String messageError = null;
        
        try
        {
            if (methodArguments != null) 
            { 
                args = new Class[methodArguments.length];
                
                for (int i = 0; i < methodArguments.length; i++)   
                {   
                    Class clazz = methodArguments[i].getClass();                                   
                    
                    // Converts the argument type from Integer to the primitive type int
                    if (clazz == Integer.class)  
                    {   
                        clazz = Integer.TYPE;   
                    }   
                    // Converts the argument type from Long to the primitive type long
                    if (clazz == Long.class)  
                    {   
                        clazz = Long.TYPE;   
                    }                   
                    
                    args[i] = clazz;   
                }                
            }
            
            // Looks the method up by name and argument types and invokes it
            returnValue = c.getMethod(methodName, args).invoke(this.nativeLibInstance, methodArguments);
        }
        catch (NoSuchMethodException nsmex)
        {
            messageError = nsmex.getMessage();
        }
        catch (InvocationTargetException itex)
        {
            Throwable targetException = itex.getTargetException();
            String classThrown = targetException.getClass().getName();
            
            if (classThrown.equals("win.utils.regadapter.JNIWMIException"))
                throw new JNIWMIException(targetException.getMessage());
            else if (classThrown.equals("win.utils.regadapter.JNIRegistryException"))
            {
                throw new JNIRegistryException(targetException.getMessage());
            }
            else
            {
                // Java.lang and other system exceptions are thrown in its raw form
                throw targetException;
            }
        }
        catch (IllegalAccessException iae)
        {
            messageError = iae.getMessage();
        }
        
        if (messageError != null)
            throw new RuntimeException(messageError);
        else
            return returnValue;
    }
    
    /**
     * Runs a particular method by reflection
     * @param methodName - name of the method
     * @param methodArguments - method arguments build into an array of Objects
     * @return the Object implementation returned (maybe any simple types are resolved to
     * its object reflection sample - Long, Integer, etc), null for methods that return void.
     * @throws JNIWMIException in case of any JNI error
     */
    private Object runWMIMethodByReflection(String methodName, Object[] methodArguments) throws JNIWMIException
    {
        try
        {
            return this.runMethodByReflection(methodName, methodArguments, true);
        }
        catch(JNIWMIException ioe)
        {
            throw ioe;
        }
        catch(RuntimeException rte)
        {
            throw rte;
        }
        catch(Error e)
        {
            throw e;
        }
        catch(Throwable t)
        {
            throw new RuntimeException("Unhandled exception occured: " + t.getMessage());
        }
    }    
    
    /**
     * Runs a particular method by reflection using the Class of the native library instance
     * @param methodName - name of the method
     * @param methodArguments - method arguments build into an array of Objects
     * @return the Object implementation returned (maybe any simple types are resolved to Long, Integer, etc), null for methods that return void.
     * @throws JNIRegistryException in case of any JNI error
     */    
    private Object runRegistryMethodByReflection(String methodName, Object[] methodArguments) throws JNIRegistryException
    {
        try
        {
            return runMethodByReflection(methodName, methodArguments, true);
        }
        catch(JNIRegistryException ioe)
        {
            throw ioe;
        }
        catch(RuntimeException rte)
        {
            throw rte;
        }
        catch(Error e)
        {
            throw e;
        }
        catch(Throwable t)
        {
            throw new RuntimeException("Unhandled exception occured: " + t.getMessage());
        }
    }
    
    /**
     * Runs a particular method by reflection using the Class of the native library instance
     * @param methodName - name of the method
     * @param methodArguments - method arguments build into an array of Objects
     * @return the Object implementation returned (maybe any simple types are resolved to Long, Integer, etc.)
     */
    private Object runStandardMethodByReflection(String methodName, Object[] methodArguments)
    {
        try
        {
            return runMethodByReflection(methodName, methodArguments, true);
        }
        catch(JNIRegistryException ioe)
        {
            throw new RuntimeException("Unhandled exception occured: " + ioe.getMessage());
        }
        catch(JNIWMIException jwmi)
        {
            throw new RuntimeException("Unhandled exception occured: " + jwmi.getMessage());
        }
        catch(RuntimeException rte)
        {
            throw rte;
        }
        catch(Error e)
        {
            throw e;
        }
        catch(Throwable t)
        {
            throw new RuntimeException("Unhandled exception occured: " + t.getMessage());
        }
    }  
    
    // Commands supported by the native library
    
    public void runWQLQuery(String queryString, String[] keyProperties) throws JNIWMIException
    {
        runWMIMethodByReflection("handler_runWQLQuery",
                                 new Object[] {
                                     queryString, keyProperties 
                                 });
    }    
    
    public void runWQLQuery(String queryString,
                            String[] keyProperties,
                            String objectType) throws JNIWMIException
    {
        runWMIMethodByReflection("handler_runWQLQuery",
                                 new Object[] {
                                     queryString, keyProperties, objectType 
                                 });
    }    

    public ArrayList getWQLQueryResults() throws JNIWMIException
    {
        Object[] values = (Object[]) runWMIMethodByReflection("getWQLQueryResults", new Object[0]);
        
        ArrayList queryResults = new ArrayList();
        
        for(int i=0; i<values.length; i++)
            queryResults.add(values[i]);
        
         return queryResults;
    }    

    public long openRegistryHandle(int rootKey, String subKeyName) throws JNIRegistryException
    {
        return ((Long) runRegistryMethodByReflection("openRegistryHandle", new Object[] {
                                                         new Integer(rootKey), subKeyName 
                                                     })).longValue();
    }

    public void closeRegistryHandle(long nativeHandle) throws JNIRegistryException
    {
        runRegistryMethodByReflection("closeRegistryHandle", new Object[] {
                                          new Long(nativeHandle) 
                                      });
    }    

    public void queryRegistryKey(long nativeHandle_Key,
                                 String valueName) throws JNIRegistryException
    {
        runRegistryMethodByReflection("queryRegistryKey",
                             new Object[] {
                                new Long(nativeHandle_Key), valueName 
                            });
    }     
    
    public byte[] getData() throws JNIRegistryException
    {
        return (byte[]) runRegistryMethodByReflection("getData", new Object[] { });        
    }

    public int getDataType() throws JNIRegistryException
    {
        return ((Integer) runRegistryMethodByReflection("getDataType", new Object[] { })).intValue();
    }
    
    public boolean isUnicode()
    {
        return ((Boolean) runStandardMethodByReflection("isUnicode", new Object[] { })).booleanValue();        
    }
    
    public boolean hasSystemDLL(String dllName)
    {
        return ((Boolean) runStandardMethodByReflection("hasSystemDLL", new Object[] { dllName })).booleanValue();        
    }    
    
    public String getExpandedEnvironmentString(String environmentString) throws JNIRegistryException
    {
        return (String) runRegistryMethodByReflection("getExpandedEnvironmentString", new Object[] { environmentString });        
    }

    public String[] getRegistrySubKeys(long nativeHandle_Key) throws JNIRegistryException
    {
        return (String[]) runRegistryMethodByReflection("getRegistrySubKeys", new Object[] {new Long(nativeHandle_Key) });        
    }
}
