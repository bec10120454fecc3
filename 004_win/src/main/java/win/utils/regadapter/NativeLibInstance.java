/*
 * Holds the native methods and the state they leave behind; NativeLibLoader creates it in its own
 * class loader and NativeLibProxy calls its public methods by reflection. A WQL handler resets the
 * result list before the native query, rows reach it only through the private addRow, and
 * getWQLQueryResults reads them back. A registry value query leaves bytes and a type code in
 * fields read by getData and getDataType.
 */
package win.utils.regadapter;

import java.util.ArrayList;

/**
 * Holds the JNI methods of the native library; its methods are invoked by reflection
 * through NativeLibProxy.
 * 
 */
public class NativeLibInstance
{
    /**
     * Loads a library with the given path
     * @param libraryPath - fully qualified path of the library
     */
    public void loadLibrary(String libraryPath)
    {
        // System.load takes an absolute path, and the library binds to the class loader that
        // loaded this class, so NativeLibLoader calls this reflectively.
        System.load(libraryPath);
    }    

    private native void runWQLQuery(String queryString, String[] keyProperties) throws JNIWMIException;
    
    private ArrayList wqlQueryResults = null;

    public void handler_runWQLQuery(String queryString, String[] keyProperties) throws JNIWMIException
    {
        // A query must run before getWQLQueryResults, which reads this list.
        wqlQueryResults = new ArrayList();
        runWQLQuery(queryString, keyProperties);
    }
    
    private native void runWQLQueryObject(String queryString, String[] keyProperties, String objectType) throws JNIWMIException;    

    public void handler_runWQLQuery(String queryString, String[] keyProperties, String objectType) throws JNIWMIException
    {
        wqlQueryResults = new ArrayList();
        runWQLQueryObject(queryString, keyProperties, objectType);
    }    
    
    /**
     * Appends one row to the list made by the last query handler.
     */
    private void addRow(String[] row)
    {
        this.wqlQueryResults.add(row);
    }    
    
    public Object[] getWQLQueryResults()
    {
        // Returns an Object[] of the rows, which the proxy copies into its own list.
        return this.wqlQueryResults.toArray();
    }
    
    /**
     * Stays null, and dataType stays -1, until set through the private setters.
     */
    private byte[] data = null;
    // Data type
    private int dataType = -1;    
    
    public byte[] getData()
    {
        return data;
    }

    public int getDataType()
    {
        return dataType;
    }
    
    private void setDataType(int datatype)
    {
        this.dataType = datatype;
    }

    private void setData(byte[] data)
    {
        this.data = data;
    }

    /**
     * Handles travel as long; queryRegistryKey returns nothing, reporting through the data fields.
     */
    public native long openRegistryHandle(int rootKey, String keyName) throws JNIRegistryException;
    public native void closeRegistryHandle(long nativeHandle)  throws JNIRegistryException;    
    public native void queryRegistryKey(long nativeHandle_SubKey, String valueName) throws JNIRegistryException;    
    public native boolean isUnicode();    
    public native boolean hasSystemDLL(String dllName);    
    
    public native String getExpandedEnvironmentString(String environmentString) throws JNIRegistryException;
    
    public native String[] getRegistrySubKeys(long nativeHandle_Key) throws JNIRegistryException;

}
