package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.ParseException;
import any.common.PropertiesRuntimeParser;
import any.common.ScriptRuntime;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Aggregated user/group rights collector for: Win2k, Win2003, WinXP.
 * 
 */
public class UserRightsV3 extends CollectorV2 {

  // collector release number
  /**
   * Release number.
   */
  private static final int RELEASE = 1;
  // Information Exchange output table names
  /**
   * Output table names.
   */
  private static final String[] TABLENAME = { "WIN_USERRIGHTS_V3",
      "WIN_USERRIGHTS_ACCOUNTS_V3" };
  // Collector description
  /**
   * Collector description.
   */
  private static final String DESCRIPTION = 
    "Collects user/groups rights on current system.\n"
    + "Uses VBS script: 'groups.vbs' and executable: 'GetPrivilegesForSid.exe'.\n";
  // names of compatible operating systems
  /**
   * Compatible operating systems.
   */
  private static final String[] COMPATIBLE_OS = { 
    "Windows 2000 (unknown)", "Windows 2000", "Windows 2003", "Windows XP" };
  // names of native script files
  /**
   * VBS script name.
   */
  private static final String NATIVE_VBS_SCRIPT = "groups.vbs";
  /**
   * Executable name.
   */
  private static final String NATIVE_EXEC = "GetPrivilegesForSid.exe";
  // SID to account name mapping
  /**
   * Temporary map.
   */
  private HashMap mapSidToAccount;
  /**
   * Temporary map.
   */
  private HashMap mapSidToRecord;
  // table definitions
  /**
   * Table definitions.
   */
  private static final CollectorTable.Column[][] TABLE_DEFINITION = {
      // WIN_USERRIGHTS_V3
      {   
        new CollectorTable.Column("OBJECT_NAME", Types.VARCHAR, 768), // key
        new CollectorTable.Column("PRIVILEGE_NAME", Types.VARCHAR, 64) // privilege name 
      },
      // WIN_USERRIGHTS_ACCOUNTS_V3
      { 
        new CollectorTable.Column("OBJECT_NAME", Types.VARCHAR, 768), // key
        new CollectorTable.Column("OBJECT_TYPE", Types.VARCHAR, 128), // user/group
        new CollectorTable.Column("IS_LOCAL", Types.SMALLINT, 0), // group scope 
        new CollectorTable.Column("IS_GLOBAL", Types.SMALLINT, 0), // group scope
        new CollectorTable.Column("IS_UNIVERSAL", Types.SMALLINT, 0), // group scope                                                          
        new CollectorTable.Column("IS_SECURITY", Types.SMALLINT, 0), // group type
        new CollectorTable.Column("IS_DISTRIBUTION", Types.SMALLINT, 0), // group type
        new CollectorTable.Column("OBJECT_SID", Types.VARCHAR, 256) // key
      } };

  // Collector logger
  /**
   * Logger.
   */
  private static Logger logger;

  /**
   * Collector constructor.
   */
  public UserRightsV3() {
    logger = new Logger(this);
  } // end constructor

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.jac.Collector#getCompatibleOS()
   */
  /**
   * Returns compatible operating systems.
   * 
   * @return an array of compatible operating system names
   */
  public String[] getCompatibleOS() {
    return COMPATIBLE_OS;
  } // end getCompatibleOS

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.jac.Collector#getReleaseNumber()
   */
  /**
   * Returns collector release number.
   * 
   * @return int release number
   */
  public int getReleaseNumber() {
    return RELEASE;
  } // end getRelease

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.jac.Collector#getDescription()
   */
  /**
   * Returns collector description.
   * 
   * @return String collector description
   */
  public String getDescription() {
    return DESCRIPTION;
  } // end getDescription

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.jac.CollectorV2#getTables()
   */
  /**
   * Returns output table definition.
   * 
   * @return array of defined CollectorTable objects
   */
  public CollectorTable[] getTables() {
    CollectorTable[] tables = new CollectorTable[TABLENAME.length];
    // create a CollectorTable object for each table name and its column set
    for (int index = 0; index < tables.length; index++) {
      tables[index] = new CollectorTable(TABLENAME[index]);
      for (int index2 = 0; index2 < TABLE_DEFINITION[index].length; index2++) {
        tables[index].addColumn(TABLE_DEFINITION[index][index2]);
      }
    }
    return tables;
  } // end getTables

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.jac.CollectorV2#getParameters()
   */
  /**
   * Returns input parameter definition.
   * 
   * @return vector of AttributeDetailsV2 objects or an empty vector if there
   *         are no parameters
   */
  public Vector getParameters() {
    // no parameters for this collector
    return new Vector();
  } // end getParameters

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.jac.CollectorV2#executeV2()
   */
  /**
   * Script collector point of call for version 2.
   * 
   * @return Message[] containing data for every defined table
   */
  public Message[] executeV2() {
    logger.setAppendToStdout(true);
    logger.logCollectorEntryInformation();
    Message[] messages;
    try {
      // run internal execution
      messages = internalExecute();
      // log result messages
      logger.logResultMessages(messages);
    } catch (CollectorException exCol) {
      stackTrace(exCol, this, "runCollector()");
      messages = exCol.getErrorMessages(this); // collector definition: this
      return messages;
    } catch (Exception exGen) {
      stackTrace(exGen, this, "executeV2");
      messages = CollectorException.createErrorMessagesFromException(this,
          exGen); // collector definition: this
      return messages;
    }
    return messages;
  } // end executeV2

  /**
   * Internal control execution point.
   * 
   * @return Messages collection of messages for every defined table
   * @throws CollectorException
   */
  private Message[] internalExecute() throws CollectorException {
    logger.info("-- InternalExecute started");
    // get table definitions to create present messages
    CollectorTable[] collectorTables = getTables();
    Vector[] tableColumns = new Vector[TABLENAME.length];
    Message[] messages = new Message[TABLENAME.length];
    // create data vectors, messages and column name vectors per table
    for (int index = 0; index < TABLENAME.length; index++) {
      // create a message for the given table
      messages[index] = new Message(TABLENAME[index]);
      // extract current table column names
      tableColumns[index] = collectorTables[index].getColumns();
      String[] tmpColumnNames = new String[tableColumns[index].size()];
      for (int index2 = 0; index2 < tableColumns[index].size(); index2++) {
        tmpColumnNames[index2] = ((CollectorTable.Column) tableColumns[index]
            .elementAt(index2)).getName();
      }
      // column names vector is mandatory for every message 
      // (InfoExchange related)
      messages[index].getDataVector().addElement(tmpColumnNames);
    }
    // try to execute native command, parse output and set the tables
    try {
      logger.info("-- Attempting to execute scripts");
      // create ScriptRuntime object for groups script execution 
      // and feed context object
      logger.info("-- Running ScriptRuntime for VBSscipt");
      PropertiesRuntimeParser parser = null;
      ScriptRuntime ogroups = new ScriptRuntime(NATIVE_VBS_SCRIPT, this);
      parser = new PropertiesRuntimeParser(ogroups);
      // run the command and obtain the output
      parser.runAndParse();
      // check command line return value
      if (parser.getScriptRuntime().getExitValue() != 0) { // error status
        String errorMessage = parser.getErrorMessage();
        logger.error("-- ScriptRuntime returned exitValue != 0 and message: "
            + errorMessage);
        throw new CollectorException("HCVHC0014E",
            "The {0} executable file returned the following error message: {1}.",
            new Object[] { NATIVE_VBS_SCRIPT, errorMessage });
      }
      // init HashMaps
      this.mapSidToAccount = new HashMap();
      this.mapSidToRecord = new HashMap();
      // parse returned tree for accounts
      parseAccountObjects(parser);
      // run GetPrivilegesForSid.exe executable for every SID
      // get ArrayList of Items (SIDs) from the account map
      ArrayList itemsList = new ArrayList();
      Iterator iterSID = this.mapSidToAccount.keySet().iterator();
      while (iterSID.hasNext()) {
        itemsList.add(iterSID.next());
      }
      logger.info("-- Starting iterating over SIDs for Exec");
      int maxArgs = 10;
      int itemIndex = 0;
      // loop switch (through items collection)
      while (itemIndex < itemsList.size()) {
        ScriptRuntime oexec = new ScriptRuntime(NATIVE_EXEC,
            this);
        int argCount = 0;
        // loop (through items collection), at most maxArgs SIDs per call
        while (itemIndex + argCount < itemsList.size() && argCount < maxArgs) {
          logger.info("-- Running ScriptRuntime for Exec with parameter: "
              + itemsList.get(itemIndex + argCount));
          oexec.addArgument((String) itemsList.get(itemIndex + argCount));
          argCount++;
        }
        // create new PRP for new exec
        parser = new PropertiesRuntimeParser(oexec);
        // run the command and obtain the output
        parser.runAndParse();
        // check command line return value
        if (parser.getScriptRuntime().getExitValue() != 0) { // error status
          String errorMessage = parser.getErrorMessage();
          logger.error("-- ScriptRuntime returned exitValue != 0 and message: "
              + errorMessage);
          throw new CollectorException("HCVHC0014E",
              "The {0} executable file returned the following error message: {1}.",
              new Object[] { NATIVE_EXEC, errorMessage });
        }
        // parse returned tree for privileges
        parsePrivileges(parser, messages);
        itemIndex = itemIndex + argCount;
      } // end while
    } catch (ParseException exPar) {
      throw exPar.getCollectorException(NATIVE_EXEC + "|" + NATIVE_VBS_SCRIPT);
    }
    logger.info("-- InternalExecute completed");
    return messages;
  } // end internalExecute

  /**
   * Parses account objects for current system, changes: mapSidToAccount, mapSidToRecord.
   *
   * @param parser PropertiesRuntimeParser to scan through
   * @throws CollectorException
   */
  private void parseAccountObjects(final PropertiesRuntimeParser parser) throws CollectorException {
    logger.info("-- Attempting to parse account objects");
    // loop through groups from Properties tree
    String tmpProperty;
    PropertiesRuntimeParser.Node tmpNode;
    logger.info("-- Groups to be checked: " + parser.getNodesWithName("group").size());
    Iterator iterGroups = parser.getNodesWithName("group").iterator();
    while (iterGroups.hasNext()) {
      tmpNode = (PropertiesRuntimeParser.Node) iterGroups.next();
      logger.info("-- Parsing group node...");
      // group in OBJECT_TYPE:
      String groupType = "group";
      // group in OBJECT_NAME:
      tmpProperty = tmpNode.getProperty("name");
      if (tmpProperty == null) {
        throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no name property]");
      }
      logger.debug("Property: name = " + tmpProperty);
      String groupName = tmpProperty;
      // group in OBJECT_SID:
      tmpProperty = tmpNode.getProperty("groupSID");
      if (tmpProperty == null) {
        throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no groupSID property]");
      }
      logger.debug("Property: groupSID = " + tmpProperty);
      String groupSID = tmpProperty;
      // group in IS_LOCAL, IS_GLOBAL, IS_UNIVERSAL:
      Integer foundLocal = new Integer(0);
      Integer foundGlobal = new Integer(0);
      Integer foundUniversal = new Integer(0);
      tmpProperty = tmpNode.getProperty("scope");
      if (tmpProperty == null) {
        throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no scope property]");
      }
      logger.debug("Property: scope = " + tmpProperty);
      if (tmpProperty.indexOf("local") != -1) {
        foundLocal = new Integer(1);
      } else if (tmpProperty.indexOf("global") != -1) {
        foundGlobal = new Integer(1);
      } else if (tmpProperty.indexOf("universal") != -1) {
        foundUniversal = new Integer(1);
      } else {
        logger.error("Unknown scope value! " + tmpProperty);
      }
      logger.debug("Property: scope (resolved) = " + foundLocal  + " " + foundGlobal
          + " " + foundUniversal);
      // group in IS_SECURITY, IS_DISTRIBUTION:
      Integer foundSecurity = new Integer(0);
      Integer foundDistribution = new Integer(0);
      tmpProperty = tmpNode.getProperty("type");
      if (tmpProperty == null) {
        throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no type property]");
      }
      logger.debug("Property: type = " + tmpProperty);
      if (tmpProperty.equals("security")) {
        foundSecurity = new Integer(1);
      } else if (tmpProperty.equals("distribution")) {
        foundDistribution = new Integer(1);
      }
      logger.debug("Property: type (resolved) = " + foundSecurity + " " + foundDistribution);
      // add object to proper structures
      this.mapSidToAccount.put(groupSID, groupName);
      this.mapSidToRecord.put(groupSID, new Object[] {
          groupName, groupType, foundLocal, foundGlobal, foundUniversal, foundSecurity, foundDistribution, groupSID });
      logger.info("-- Group node added to message object");
    } // end while(iterGroups)
    // loop through members from Properties tree
    logger.info("-- Members to be checked: " + parser.getNodesWithName("member").size());
    Iterator iterMembers = parser.getNodesWithName("member").iterator();
    while (iterMembers.hasNext()) {
      tmpNode = (PropertiesRuntimeParser.Node) iterMembers.next();
      logger.info("-- Parsing member node...");
      // member out of group itemSID:
      tmpProperty = tmpNode.getProperty("itemSID");
      if (tmpProperty == null) {
        throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no itemSID property]");
      }
      logger.info("-- Member SID to check: " + tmpProperty);
      if (!this.mapSidToAccount.containsKey(tmpProperty)) {
        logger.info("-- Member SID qualified as unknown, adding...");
        String itemSID = tmpProperty;
        // member out of group IS_LOCAL, IS_GLOBAL, IS_UNIVERSAL:
        Integer foundLocal = new Integer(0);
        Integer foundGlobal = new Integer(0);
        Integer foundUniversal = new Integer(0);
        // member out of group IS_SECURITY, IS_DISTRIBUTION:
        Integer foundSecurity = new Integer(0);
        Integer foundDistribution = new Integer(0);
        // member out of group itemName:
        tmpProperty = tmpNode.getProperty("name");
        if (tmpProperty == null) {
          throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no name property]");
        }
        logger.debug("Property: name     = " + tmpProperty);
        String itemName = tmpProperty;
        // member out of group itemType:
        tmpProperty = tmpNode.getProperty("itemType");
        if (tmpProperty == null) {
          throwHCVHC0018E(NATIVE_VBS_SCRIPT, ">[no itemType property]");
        }
        logger.debug("Property: itemType = " + tmpProperty);
        String itemType = tmpProperty;
        // add unknown object 
        this.mapSidToRecord.put(itemSID, new Object[] {
            itemName, itemType, foundLocal, foundGlobal, foundUniversal, foundSecurity, foundDistribution, itemSID });
        this.mapSidToAccount.put(itemSID, itemName);
        logger.info("-- Member node added to message object");
      }
    } // end while(iterMembers)
  } // end parseAccountObjects

  /**
   * Parses privileges for current system object.
   *
   * @param parser PropertiesRuntimeParser to scan through
   * @param messages an array of Messages to fill with data
   * @throws CollectorException
   */
  private void parsePrivileges(final PropertiesRuntimeParser parser, final Message[] messages) throws CollectorException {
    logger.info("-- Attempting to parse privileges");
    // loop through known SIDs
    logger.info("-- SIDs to be checked: " + this.mapSidToAccount.keySet().size());
    Iterator iterSID = this.mapSidToAccount.keySet().iterator();
    while (iterSID.hasNext()) {
      String keySID = (String) iterSID.next();
      ArrayList nodeList = parser.getNodesWithName(keySID);
      logger.debug("Checking SID: " + keySID + " - Obtained ArrayList: " + nodeList);
      // this time name is important as a Look-up table
      if (nodeList != null && nodeList.size() == 1) {
        PropertiesRuntimeParser.Node tmpNode = (PropertiesRuntimeParser.Node) nodeList.get(0);
        String tmpProperty;
        logger.info("-- Parsing privileges for SID: " + tmpNode.getName());
        // add unique table 1 record
        messages[1].getDataVector().addElement(
            this.mapSidToRecord.get(tmpNode.getName()));
        // parse object and add records to table 0
        tmpProperty = tmpNode.getProperty("count");
        if (tmpProperty == null) {
          throwHCVHC0018E(NATIVE_EXEC, ">[no count property]");
        }
        logger.debug("Property: count    = " + tmpProperty);
        int count = Integer.parseInt(tmpProperty);
        String privilegeName = null;
        for (int index = 0; index < count; index++) {
          tmpProperty = tmpNode.getProperty("privilege" + index);
          if (tmpProperty == null) {
            throwHCVHC0018E(NATIVE_EXEC, ">[no privilege" + index
                + " property]");
          }
          privilegeName = tmpProperty;
          String itemName = (String) this.mapSidToAccount.get(tmpNode.getName());
          logger.debug("Privilege mapping: " + itemName + " | " + privilegeName);
          messages[0].getDataVector().addElement(
              new Object[] { itemName, privilegeName });
          logger.info("-- Privilege added to message object");
        }
      }
    } // end while(iterSID)
  } // end parsePrivileges 

  /**
   * Throws CollectorException.
   * 
   * @param command
   * @param unexpData
   * @throws CollectorException
   */
  private void throwHCVHC0018E(String command, String unexpData) throws CollectorException {
    CollectorException exPrp = new CollectorException("HCVHC0018E",
        "Unexpected output was returned by the {0} command. "
        + "The unexpected data was: {1}.", new String[] { command, unexpData });
    logger.error(exPrp);
    throw exPrp;
  }
} // end class UserRightsV3
