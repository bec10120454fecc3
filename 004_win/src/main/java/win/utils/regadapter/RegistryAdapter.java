package win.utils.regadapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Adapter for exposing different methods for JNI registry operations.
 * The getXXX functions should not be invoked without
 * successful previous loadData(...) operation.
 */
public class RegistryAdapter
{
	private long handle = 0;
	private byte[] data = null;
	private int dataType = 0;
	private NativeLibProxy libProxy = null;
	
	/*
	 * Preset values which should be used in operations related 
	 * with Windows Registry
	 */
	public static final int HKEY_CLASSES_ROOT = 0x1;
	public static final int HKEY_CURRENT_CONFIG = 0x2;
	public static final int HKEY_CURRENT_USER = 0x3;
	public static final int HKEY_LOCAL_MACHINE = 0x4;
	public static final int HKLM = 0x4;
	public static final int HKEY_USERS = 0x5;

	public static final int REG_BINARY = 0x1;
	public static final int REG_DWORD = 0x2;
	public static final int REG_DWORD_LITTLE_ENDIAN = 0x3;
	public static final int REG_DWORD_BIG_ENDIAN = 0x4;
	public static final int REG_EXPAND_SZ = 0x5;
	public static final int REG_LINK = 0x6;
	public static final int REG_MULTI_SZ = 0x7;
	public static final int REG_NONE = 0x8;
	public static final int REG_QWORD = 0x9;
	public static final int REG_QWORD_LITTLE_ENDIAN = 10;
	public static final int REG_SZ = 11;
	
	public RegistryAdapter()
	{
		libProxy = new NativeLibProxy();
	}

	/**
	 * Open Windows Registry handle.
	 * @param hive Registry hive
	 * @param key Registry subkey
	 * @return Windows Registry handle
	 * @throws JNIRegistryException if anything went wrong
	 */	
	public long openRegistryHandle(int hive, String key)
		throws JNIRegistryException
	{
		return libProxy.openRegistryHandle(hive, key);
	}
	
	/**
	 * Close opened Windows Registry handle. 
	 * @param handle Windows Registry handle
	 * @throws JNIRegistryException if anything went wrong
	 */	
	public void closeRegistryHandle(long handle)
		throws JNIRegistryException
	{
		libProxy.closeRegistryHandle(handle);
	}
	
	/**
	 * Query the Windows Registry.
	 * @param handle Windows Registry handle
	 * @param name Value name
	 * @throws JNIRegistryException if anything went wrong
	 */	
	public void queryRegistryKey(long handle, String name)
		throws JNIRegistryException
	{
		libProxy.queryRegistryKey(handle, name);
		data = libProxy.getData();
		dataType = libProxy.getDataType();
	}
	
	/**
	 * Check if current system operates on Unicode charset.
	 * @return true if Unicode is set
	 */
	public boolean isUnicode()
	{
		return libProxy.isUnicode();
	}

	/**
	 * Check if specified DLL is installed on current OS.
	 * @param name DLL name (ex. netapi32)
	 * @return true if the DLL could be found
	 */
	public boolean hasSystemDLL(String name)
	{
		return libProxy.hasSystemDLL(name);
	}
	
	/**
	 * Return the expanded string for a defined string and
	 * Windows environment
	 * @param input The string to be expanded
	 * @return Expanded string
	 * @throws JNIRegistryException If the string could not be expanded
	 */
	public String getExpandedEnvironmentString(String input)
		throws JNIRegistryException
	{
		return libProxy.getExpandedEnvironmentString(input);
	}
	
	/**
	 * Get list of keys defined in the specified handle.
	 * @param handle Windows Registry handle
	 * @throws JNIRegistryException if anything went wrong
	 */
	public String[] getRegistrySubKeys(long handle)
		throws JNIRegistryException
	{
		return libProxy.getRegistrySubKeys(handle);
	}
	
	/**
	 * Get all the subkeys names for hive's subkey.
	 * @param hive Windows registry hive
	 * @param subkey The path to be read
	 * @return Array containing the subkeys names
	 * @throws KeyNotRetrievedException If specified key couldn't be open
	 * @throws SubkeysNotRetrievedException If specified key's subkeys could not be read
	 * @throws HandleNotClosedException If the handle of the key could not be closed
	 */
	public String[] getRegistrySubKeys(int hive, String subkey)
	throws KeyNotRetrievedException, SubkeysNotRetrievedException, HandleNotClosedException
	{	
		String[] values = null;
		try
		{
			this.handle = openRegistryHandle(hive, subkey);
		}
		catch(JNIRegistryException jre)
		{
			throw new KeyNotRetrievedException(jre);
		}
		try
		{
			values = getRegistrySubKeys(handle);
		}
		catch(JNIRegistryException jre)
		{
			try
				{closeRegistryHandle(handle);} 
				catch(JNIRegistryException jre1){}
			throw new SubkeysNotRetrievedException(jre);
		}
		try
		{
			closeRegistryHandle(handle);
		} 
		catch(JNIRegistryException jre)
		{
			throw new HandleNotClosedException(jre);
		}
		return values;	
	}
	
	/**
	 * Get all the subkeys names for hive's subkey if the subkey has any.
	 * @param hive Windows registry hive
	 * @param subkey The path to be read
	 * @return Array containing the subkeys names, null on error
	 */
	public String[] getRegistrySubKeysIfExist(int hive, String subkey)
	{
		String[] values=null;
		try
		{
			values = getRegistrySubKeys(hive, subkey);
		} 
		catch(Exception e){}
		return values;	
	}
	
	/**
	 * Reads registry's value under specified path and 
	 * sets properly data, dataType and handle.
	 * @param hive Windows registry hive
	 * @param subkey The path to be read
	 * @param value Name of the value
	 * @throws KeyNotRetrievedException If specified key couldn't be open
	 * @throws ValueNotRetrievedException If specified key could not be read
	 * @throws HandleNotClosedException If the handle of the key could not be closed
	 */
	public void loadData(int hive, String subkey, String value)
	throws KeyNotRetrievedException, ValueNotRetrievedException, HandleNotClosedException
	{	
		try
		{
			this.handle = openRegistryHandle(hive, subkey);
		}
		catch(JNIRegistryException jre)
		{
			throw new KeyNotRetrievedException(jre);
		}
		try
		{
			queryRegistryKey(handle,value);
		}
		catch(JNIRegistryException jre)
		{
			try{closeRegistryHandle(handle);}
				catch(Exception dle){}
			throw new ValueNotRetrievedException(jre);
		}
		try
		{
			closeRegistryHandle(handle);
		} 
		catch(JNIRegistryException jre)
		{
			throw new HandleNotClosedException(jre);
		}
	}
	
	/**
	 * Obtain string from the loaded bytes (UTF-16LE on Unicode systems,
	 * default charset otherwise), dropping trailing null characters.
	 * @return String converted from array of bytes
	 */
	private String convertBytesToString()
	{
		String value;
		try
		{
			if (isUnicode())
				value = new String(data, "UTF-16LE");
			else
				value = new String(data);				
			
			while (value.length() > 0 && value.charAt(value.length()-1) == (char) 0)
			{
				value = value.substring(0, value.length()-1);
			}
		}
		catch (UnsupportedEncodingException enc) 
		{
			value = new String(data);
		}
	
		return value;
	}

	/**
	 * Obtain data when it is stored in a MULTI_SZ, EXPAND_SZ or SZ format 
	 * @return String array
	 * @throws WrongDataTypeException If the data isn't stored in the expected format
	 */
	public String[] getDataAsStringsArray() throws WrongDataTypeException 
	{ 
		ArrayList list;
		String value;
		if (data == null)
		{
			throw new NullPointerException("No data acquired from the Windows Registry");
		}
		else if (dataType != REG_MULTI_SZ && dataType != REG_EXPAND_SZ && dataType != REG_SZ)
		{
			throw new WrongDataTypeException();
		}
		value = convertBytesToString();

		StringTokenizer tokenizer= new StringTokenizer(value,new String(new char[] {(char) 0}));
		list=new ArrayList();
		while(tokenizer.hasMoreTokens())
		{
			list.add(tokenizer.nextToken());
		}
		return (String[]) list.toArray(new String[0]);
	}
		
	/**
	 * Obtain data when it is stored in a SZ or EXPAND_SZ format 
	 * @return String 
	 * @throws WrongDataTypeException If the data isn't stored in the expected format
	 */
	public String getDataAsString() throws WrongDataTypeException
	{
		String value = null;

		if (data == null)
		{
			throw new NullPointerException("No data acquired from the Windows Registry");
		}
		else if (dataType != REG_SZ && dataType != REG_EXPAND_SZ)
		{
			throw new WrongDataTypeException();
		}

		value = convertBytesToString();
		
		return value;
	}
	
	/**
	 * @return The retrieved value as a string with all environment variables expansions performed
	 * @throws WrongDataTypeException If the data isn't stored in the expected format
	 */
	public String getDataAsExpandedString()
	throws WrongDataTypeException
	{
		String ret;
		if (this.dataType != REG_EXPAND_SZ)
			throw new WrongDataTypeException();
		try
		{
			ret = this.libProxy.getExpandedEnvironmentString(this.getDataAsString());
		}
		catch (JNIRegistryException jre)
		{
			throw new StringNotExpandedException(jre);
		}
		return ret;
	}
	
	/**
	 * @return TRUE if the data stored as a DWORD is not 0
	 * @throws WrongDataTypeException If the data isn't stored in the expected format
	 */
	public boolean getDataAsBoolean() throws WrongDataTypeException
	{
		boolean value;
		if (this.dataType != REG_DWORD)
		{
			throw new WrongDataTypeException();
		}
		if (this.getDataAsInt() == 0)
		{
			value=false;
		}
		else
		{
			value=true;
		}
		return value;
   }

	/**
	 * Obtain data when it is stored in a DWORD format (Little Endian)
	 * @return Data as int
	 * @throws WrongDataTypeException If the data isn't stored in the expected format
	 */
	public int getDataAsInt() throws WrongDataTypeException
	{
		int value = 0;
		
		if (dataType != REG_DWORD)
		{
			throw new WrongDataTypeException();
		}
		
		for(int i=data.length-1; i>=0;i--)
		{
			value <<= 8;
			value += data[i] & 0xff;
		}
		
		return value;
	}
	
	/**
	 * Obtain the data loaded as bytes
	 * @return Data as bytes
	 */
	public byte[] getDataAsBytes()
	{
		return data;
	}
	
	/**
	 * Quickly gets data stored in SZ or EXPAND_SZ format from the registry. 
	 * @param hive Windows registry hive
	 * @param subkey The path to be read
	 * @param value Name of the value to be read
	 * @return Value as text if exists, null on error
	 */
	public static String getStringDataIfExists(int hive, String subkey, String value)
	{
		String text;
		RegistryAdapter adapter;
		
		adapter = new RegistryAdapter();
		text = null;
		try
		{
			adapter.loadData(hive, subkey, value);
			text = adapter.getDataAsString();
		}
		catch (Exception e)
		{
		}
		return text;
	}
}
