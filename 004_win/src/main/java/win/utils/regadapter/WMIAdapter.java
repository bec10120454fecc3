package win.utils.regadapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class WMIAdapter
{
	private ArrayList wqlQueryResults;
	private NativeLibProxy libProxy;

	public WMIAdapter()
	{
		this.wqlQueryResults = null;
		this.libProxy = new NativeLibProxy();
	}

	/**
	 * Execute WMI query in specified namespace and store its results.
	 * @param wql Execute using Windows Query Language.
	 * @param args Query return values with their alias.
	 * @param namespace WMI namespace to query.
	 * @throws JNIWMIException 
	 */	
	private void runWQLQuery(String wql,
			String[] args,
			String namespace) throws JNIWMIException
	{
		this.libProxy.runWQLQuery(wql, args, namespace);
		this.wqlQueryResults = this.libProxy.getWQLQueryResults();
	}
	
	/**
	 * Executes the query in ROOT\CIMV2
	 */
	public void executeWQLQuery(String query, String[] returnedProperties) throws WQLException
	{
		this.executeWQLQuery(query, returnedProperties, "ROOT\\CIMV2");
	}
	
	/**
	 * Wrapper around runWQLQuery in the given namespace
	 * @param query A WQL query
	 * @param returnedProperties Properties evaluated in query execution 
	 * @param namespace WMI namespace to query
	 */
	public void executeWQLQuery(String query, String[] returnedProperties, String namespace)
	throws WQLException
	{
		if (query==null)
		{
			throw new NullPointerException("Query has to be specified");
		}
		
		if (query.length() < 1)
		{
			throw new IllegalArgumentException("Query cannot be empty");
		}
		
		if (returnedProperties ==null)
		{
			throw new NullPointerException("Fetched columns array has to be specified");
		}
		
		if (returnedProperties.length == 0)
		{
			throw new IllegalArgumentException("Fetched columns array cannot be empty");
		}			
		
		try
		{
			this.runWQLQuery(query, returnedProperties, namespace);
		}
		catch (JNIWMIException e)
		{
			this.wqlQueryResults = new ArrayList();
			throw new WQLException("Error during executing the query: "+e.getMessage());
		}
	}
	
	/**
	 * @return Returns the result of the last WQL query
	 */
	public ArrayList getWQLResults()
	{
		return this.wqlQueryResults;
	}

	/**
	 * Return user name of the file owner. Do not print results.
	 * @return User name of the file owner
	 */
	public static String getFileOwner(String file) throws WQLException
	{
		File object;
		String owner = null;
		String absolute;
		
		object = new File(file);
		if (object.exists())
		{
			absolute = object.getAbsolutePath();
			// escape the path for use inside a WQL string literal
			absolute = absolute.replace("\\", "\\\\").replace("'", "\\'");
			WMIAdapter wmi=new WMIAdapter();
			wmi.executeWQLQuery("ASSOCIATORS OF {Win32_LogicalFileSecuritySetting='"+absolute+"'} "+
					"WHERE " +
					"AssocClass=Win32_LogicalFileOwner ResultRole=Owner",
					new String[]{"Domain", "AccountName"});
			
			Iterator iter=wmi.getWQLResults().iterator();
			if(iter.hasNext())
			{
				String[] row = (String[])iter.next();
				return row[1];
			}
		}
		
		return owner;
	}
	
	/**
	 * Return ArrayList with filled UserData objects 
	 * containing data about all accounts on local system.
	 * @return List of local accounts with filled data
	 */
	public static ArrayList getAllUsersData() throws WQLException
	{
		WMIAdapter wmi;
		String[] row;
		ArrayList results;
		UserData user;
		
		wmi = new WMIAdapter();
		results = new ArrayList();
		wmi.executeWQLQuery("Select * from Win32_UserAccount", new String[]{"Name","SID", "Disabled"});
		
		/*
		 * Gets users and their SID from the system
		 */
		Iterator iter=wmi.getWQLResults().iterator();
		while(iter.hasNext())
		{
			boolean isDisabled;
			row = (String[]) iter.next();
			isDisabled=false;
			if (row[2].equalsIgnoreCase("true"))
			{
				isDisabled=true;
			}
			user=wmi.new UserData(row[0], row[1], false, !isDisabled);
			results.add(user);
		}

		/*
		 * Gets the interactive logon user and update the array data about it
		 */
		wmi.executeWQLQuery("SELECT * FROM Win32_ComputerSystem", new String[]{"UserName"});
		iter=wmi.getWQLResults().iterator();	
		while(iter.hasNext())
		{
			String user_out = null;
			row = (String[]) iter.next();
			user_out = row[0];
			if (user_out.indexOf("\\") > 0)
			{
				user_out = user_out.substring(user_out.indexOf("\\")+1);
			}
			user = getUserWithName(results.iterator(),user_out);
			if (user!=null)
			{
				user.isLoggedOn = true;
				user.logonType = UserData.LOGON_TYPE_LOCAL;
			}
		}
		
		/*
		 * Gets the interactive session users (RDP) 
		 */
		try
		{
			String user_rdp;
			HashSet idsSet;
			ArrayList idsList;			
			
			idsSet = new HashSet();
			idsList = new ArrayList();
			wmi.executeWQLQuery("SELECT * FROM Win32_LogonSession WHERE LogonType="+
					 Integer.toString(10), new String[]{"LogonId"});
			Iterator idsIter=wmi.getWQLResults().iterator();
			while(idsIter.hasNext())
				idsList.add(((String[])idsIter.next())[0]);
			
			idsIter = idsList.iterator();
			while(idsIter.hasNext())
			{	
				wmi.executeWQLQuery("Associators of {Win32_LogonSession.LogonId="+
						idsIter.next()+"} "+
						"Where AssocClass=Win32_LoggedOnUser Role=Dependent",
						new String[]{"Name"});
				Iterator rowsIter = wmi.getWQLResults().iterator();
				while(rowsIter.hasNext())
				{
					row = (String[]) rowsIter.next();
					user_rdp=row[0];
					idsSet.add(user_rdp);
				}
			}
			idsIter=idsSet.iterator();
			while(idsIter.hasNext())
			{
				user_rdp = (String) idsIter.next();
				user = getUserWithName(results.iterator(), user_rdp);
				if (user!=null && !user.isLoggedOn)
				{
					user.isLoggedOn = true;
					user.logonType = UserData.LOGON_TYPE_REMOTE;
				}
			}
		}
		catch (Exception e)
		{
			//ignores it
		}
		return results;
	}

	private static UserData getUserWithName(Iterator it, String name)
	{
		while(it.hasNext())
		{
			UserData ud = (UserData) it.next();
			if (ud.userName.equalsIgnoreCase(name))
				return ud;
		}
		return null;
	}
	
	public class UserData
	{
		
		public static final int LOGON_TYPE_UNDEFINED = 0;
		public static final int LOGON_TYPE_LOCAL = 1;
		public static final int LOGON_TYPE_REMOTE = 2;
		private String userName;
		private String SID;
		private boolean isLoggedOn;
		private boolean isEnabled;
		private int logonType;
		
		public UserData(String userName, String SID, boolean isLoggedOn, boolean isEnabled)
		{
			this.logonType = LOGON_TYPE_UNDEFINED;
			this.userName = userName;
			this.SID = SID;
			this.isLoggedOn = isLoggedOn;
			this.isEnabled = isEnabled;			
		}
		
		public boolean isEnabled()
		{
			return this.isEnabled;
		}
		
		public boolean isLoggedOn()
		{
			return this.isLoggedOn;
		}
		
		public String getSID()
		{
			return this.SID;
		}

		public String getUserName()
		{
			return this.userName;
		}
		
		public int getLogonType()
		{
			return this.logonType;
		}		
		
	}	
}
