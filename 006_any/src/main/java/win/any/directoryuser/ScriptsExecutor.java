package win.any.directoryuser;

import any.common.CollectorException;
import any.common.ParseException;
import any.common.PropertiesRuntimeParser;
import any.common.PropertiesRuntimeParser.Node;
import any.common.ScriptRuntime;

import com.ibm.jac.CollectorV2;

import java.util.ArrayList;
import java.util.List;

public class ScriptsExecutor {
	private static String LIST_USERS_SCRIPT = "list_users.exe";
	private static String IS_DC_SCRIPT = "is_domain_controller.vbs";	
	
	private CollectorV2 collector = null;
	
	public ScriptsExecutor(CollectorV2 collector) {
		this.collector = collector;
	}
	
	public boolean isDomainController() throws CollectorException {
		PropertiesRuntimeParser p = new PropertiesRuntimeParser(new ScriptRuntime(IS_DC_SCRIPT, collector));
		
		try {
			p.runAndParse();	
		
			List<Node> systemNodes = p.getNodesWithName("System");
			
			if(systemNodes.size() > 0) {
				Node sysNode = systemNodes.get(0 /*the first one*/);
				// if "IsDomainController" flag is set to one, then return true,
				// otherwise return false
				return (sysNode.getIntegerFlagProperty("IsDomainController").intValue() == 1); 
			}
			else {
				return false;
			}
		} 
		catch (CollectorException e) {
			throw e;
		}
		catch (ParseException e) {			
			throw e.getCollectorException(IS_DC_SCRIPT);
		}
	}
	
	
	/** 
	 * Lists all users in the domain
	 * 
	 * @param domainName if null, </br> 
	 * 	then users from Workstation are collected,  
	 * 									</br> 
	 *      else users from the domain are collected
	 *      
	 * @return {@link ArrayList} of {@link UserBean}
	 * @throws CollectorException
	 */
	public ArrayList listUsersInDomain(String domainName) throws CollectorException {

		ArrayList users = new ArrayList();

		PropertiesRuntimeParser p = new PropertiesRuntimeParser(new ScriptRuntime(LIST_USERS_SCRIPT, collector));
		if(domainName != null) {
			p.getScriptRuntime().addArgument(domainName);
		}		
		
		try {
			p.runAndParse();
			
			List<Node> userNodes = p.getNodesWithName("User");
			
			for(Node usr_node : userNodes) {
				users.add(new UserBean(usr_node));
			}			
		}
		catch (CollectorException e) {
			throw e;
		} 
		catch (ParseException e) {			
			throw e.getCollectorException(LIST_USERS_SCRIPT);
		}
		
		return users;
	}
}
