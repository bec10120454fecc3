package win.any.services;

import any.common.Logger;

import com.ibm.jac.CollectorV2;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import win.utils.regadapter.WMIAdapter;
import win.utils.regadapter.WQLException;

public class DataCollector
{

  private static final String[] SPECIAL_CARE = { "%system32\\svchost "};
  private static final String DBL_PATH_SEP = "\\\\";

  // All the data are stored in the Vector object.
  // Vector servicesDataBean - this vector allocates data from Win32_Service table
  // Vector filesDataBean - this vector allocates data from CIM_DataFile table

  private Vector servicesDataBean = new Vector();
  private Vector filesDataBean = new Vector();

  // Logging facilities
  private Logger log = null;

  public DataCollector( CollectorV2 ownerClass)
  {

     // create log facilities
     log = Logger.getInstance();
  }

  public void runDataCollector() throws WQLException
  {
    // Calling the methods for getting data from tables Win32_Service and CIM_DataFile
    try
    {
      gatherServicesData();
      gatherFilesData();
    }
    catch ( WQLException e)
    {
         throw e;
    }

  }

  private void gatherServicesData() throws WQLException
  {
    // This method gather data from the Win32_Service WMI/WQL table
    // and write them into the Vector object

    log.info( "======= START: gathering services data ===================================");

    WMIAdapter adapter = new WMIAdapter();

    servicesDataBean = new Vector();

    try
    {
       adapter.executeWQLQuery( "SELECT * FROM Win32_Service", new String[] { "DisplayName", "Name", "State", "StartMode", "StartName", "PathName", "Description"});

       // iteration through each retrieved record from WMI
       for ( String[] result : (ArrayList<String[]>) adapter.getWQLResults())
       {

         ServicesDataBean servicesData = new ServicesDataBean( result[0], result[1]);
         log.debug( "Name = " + result[0]);
         log.debug( "Short name = " + result[1]);

         // gathering service status data
         String status = "";
         if ( result[2] != null)
           status  = result[2].trim();
         servicesData.setStatus( status);
         log.debug( "Status = " + result[2]);

         // gathering startup type data
         String mode = "";
         if ( result[3] != null)
           mode  = result[3].trim();
         servicesData.setStartupMode( mode);
         log.debug( "Startup mode = " + result[3]);

         // gathering logon as data
         String account = "";
         if ( result[4] != null)
           account  = result[4].trim();
         servicesData.setStartName( account);
         log.debug( "Start name (logon as) = " + result[4]);

         // gathering file path and parameters data
         // This information can be possibly modified in the further method
         // that parse the path, adds system directory and checks the existence of binary file
         String filePath = "";
         String invocParams = "";
         String[] parsedPath = parseFilePath( result[5] != null ? result[5].trim() : null);
         if ( parsedPath != null)
         {
           filePath = parsedPath[0];
           invocParams = parsedPath[1];
         } else
           {
             if ( result[5] != null)
               filePath  = result[5].trim();
             servicesData.setFileError();  // parseFilePath() returned null - the binary file was not found

               log.error( "Failed to retrieve the file path from the 'PathName' value.");
           }
         servicesData.setFileData( filePath, invocParams);

         // gathering description data
         String description = "";
         if ( result[6] != null)
           description  = result[6].trim();
         servicesData.setDescription( description);
         log.debug( "Description = " + description);
         log.info( "%%%%%%%%%%%%%%%%%%%%");

         this.servicesDataBean.add( servicesData);

       }  // for ( String[] result : adapter.getWQLResults())
    }
    catch ( WQLException e)
    {
        // error is forwarded to the CollectorV2 error handler
        log.error( e.getMessage());

        throw ( e);
    }

    log.info( "======= STOP: gathering services data ====================================");
  }

  private void gatherFilesData()
  {
    log.info( "======= START: gathering files data ======================================");

    WMIAdapter adapter = new WMIAdapter();

    filesDataBean = new Vector();

    for ( Iterator it=servicesDataBean.iterator(); it.hasNext(); )
       {
         ServicesDataBean servicesData = (ServicesDataBean) it.next();

         String filePath = "";
         boolean pathExistsFlag = false;

         // when there is an error during the parsePath() method the filePath stays empty
         if ( !servicesData.isFileError())
         {
           filePath = servicesData.getFilePath();
           log.info( "File path = " + filePath);

           // check if the actual file path was already handled
           // (we do not need to select duplicated values)
           for ( Iterator itCheckFiles=filesDataBean.iterator(); itCheckFiles.hasNext(); )
           {
              FilesDataBean itResult = (FilesDataBean) itCheckFiles.next();
              if ( filePath.equalsIgnoreCase( itResult.getFilePath()))
              {
                  pathExistsFlag = true;
                  log.debug( "This file was already added.");
              }
           }   //  for ( Iterator itCheckFiles=filesDataBean.iterator(); itCheckFiles.hasNext(); )
         }   //  if ( !servicesData.isFileError())

         if ( pathExistsFlag == false && filePath.length() > 0)
         {
            //  Upravuje parametr filePath abychom mohli konvertovat zpetna lomitka na dvojite
            //  Po korekci budou vsechny dvojitkama.
            StringTokenizer directories = new StringTokenizer( filePath, "\\");
            int noTokens = directories.countTokens();

            String newPath = directories.nextToken();
            for ( int i = 1; i < noTokens; i++)
            {
                newPath = newPath + DBL_PATH_SEP + directories.nextToken();
            }

            try
            {
                // single quotes in the path are escaped for the WQL string literal
                adapter.executeWQLQuery( "SELECT * FROM CIM_DataFile WHERE Name='" + newPath.replace( "'", "\\'") + "'", new String[] {"LastModified", "FileSize", "Version" });

                // iteration through each retrieved record from WMI... in principle there would be
                // just one record so this loop should not iterate twice.
                for ( String[] result : (ArrayList<String[]>) adapter.getWQLResults())
                {

                    // processing and preformating of the date/time data
                    Timestamp lastMod = null;
                    if ( result[0] != null)
                        lastMod = this.toTimestamp( result[0].trim());
                    log.debug( "Last modification date = " + lastMod);

                    // processing and preformating of the file size data
                    Long size = new Long( "0");
                    if ( result[1] != null)
                        try { size = new Long( result[1].trim()); }
                        catch ( NumberFormatException e)
                            {
                          size = new Long( "0");
                          log.error( "Failed to convert the 'FileSize' value to Long format.");
                            }
                    log.debug( "File size = " + size);

                    // processing and preformating of the version data
                    String version = "-";
                    int bracketIndex = 0;
                    int spaceIndex = 0;
                    if ( result[2] != null)
                    {
                        spaceIndex = result[2].trim().indexOf( " ");
                        bracketIndex = result[2].trim().indexOf( "(");

                        // processing end of version string based on the occurance of space or bracket
                        // (examples of version string: "2146.3644 (srv03_rtm.031014-2205)" and "3624 shp")
                        if ( spaceIndex > 0)
                        {
                          version = result[2].substring( 0, spaceIndex);
                          log.info( "Space found --> cutting rubbish.");
                        }
                        else if ( bracketIndex > 0)
                        {
                            version = result[2].substring( 0, bracketIndex);
                            log.info( "Brackets found --> cutting rubbish.");
                        } else
                          {
                            version = result[2].trim();
                          }
                    }   //  if ( result[2] != null)
                    log.debug( "Version = " + version);

                    FilesDataBean fileData = new FilesDataBean( filePath, lastMod, size, version);

                    this.filesDataBean.add( fileData);

                }   //  for ( String[] result : adapter.getWQLResults())
            }   // try
            catch ( WQLException e)
            {
                log.error( "WQLException: " + e.getMessage());
            }   // catch
       }   //  if ( pathExistsFlag == false && filePath.length() > 0)
    }
    log.info( "======= STOP: gathering files data =======================================");
   }

  private String[]  parseFilePath( String path)
   {
    // **************************************************************
    // This method parses the input string where is a path
    // to the binary file of any service. Returns the binary file
    // path string and invocation parameters.
    // **************************************************************

    log.info( "Parsing the following file path: " + path);
    String[] result = null;
    String filePath = null;
    String invocParams = null;

    if ( path != null)
    {

        filePath = path.trim();

        // removes the quotation marks around the path
        if ( filePath.startsWith( "\""))
        {
            log.info( "Removing quatation marks.");
            String rest = filePath.substring( 1);
            filePath = new StringBuffer( rest.substring( 0, rest.indexOf("\""))) + rest.substring( rest.indexOf("\"") + 1);
        }

        // overuje zda zacina cestou s pismenem disku, jinak se doplni systemovy adresar
        if ( filePath.length() < 2 || !String.valueOf( filePath.charAt(1)).equals( ":"))
        {
            log.info( "Adding system folder location.");
            filePath = getWindowsDirectory() + filePath;
        }

        // paths starting with a SPECIAL_CARE prefix get ".exe" appended to the binary name
        for ( int i=0; i < SPECIAL_CARE.length; i++)
        {
          log.info( "This is a 'special care' path.");

          String careThis = "";

          // a leading "%" stands for the Windows directory
          if ( SPECIAL_CARE[i].startsWith( "%"))
             careThis = getWindowsDirectory() + SPECIAL_CARE[i].substring( 1);
          else
            careThis = SPECIAL_CARE[i];

          // pokud zacina path casti definovanou v SPECIAL_CARE, nalepime ji ".exe" a vytvoreny string
          // dosadime jako nove filePath
          if ( filePath.startsWith( careThis))
             filePath = careThis.trim() +  ".exe" + filePath.substring( careThis.trim().length());
        }

        // the binary path is the shortest space-separated prefix that names an existing file
        StringTokenizer tokenizer = new StringTokenizer( filePath, " ", true);


        int cnt = tokenizer.countTokens();
        String pathCS = "";
        String binaryPath = "";
        boolean fileExistsFlag = false;

        invocParams = "";

        // attempt through all non-stops (spaces)
        for ( int i = 0; i < cnt; i++)
          {
            if ( !fileExistsFlag)
               // takes next token and concatenates it with previous string
               pathCS = pathCS + tokenizer.nextToken();

            // skip token if there are multiple stops (spaces) - this is to prevent checking
            // spaces only
            if ( !pathCS.endsWith( " "))
            {

               File testPath = new File( pathCS);
               if ( testPath.exists()  && testPath.isFile())
                  {
                    // creates binary file path containig string
                    if ( !fileExistsFlag)
                      {
                          binaryPath = pathCS;
                          fileExistsFlag = true;
                      }
                    else  // remaining tokens after the binary file are its parameters
                       invocParams = invocParams + tokenizer.nextToken();
                  }   // if ( testPath.exists())
             }
          }   // for ( int i = 0; i < cnt; i++)

        if ( !binaryPath.equals( ""))
        {
            result = new String[2];
            result[0] = binaryPath;
            result[1] = invocParams.trim();

            log.debug( "File path: " + binaryPath);
            log.debug( "Parameters: " + invocParams);
        }
    }   //  if ( path != null)
    return ( result);

   }  //  private String[]  parseFilePath( String path)


   private Timestamp toTimestamp( String dateTime)
   {
     // converts the input string to Timestamp (java.sql.Timestamp) format
     // expected input (dateTime) format is: '20041007121708.302589+120'
     // where the trailing '+120' UTC offset is stripped out

     Timestamp timestamp = null;

     String formatedDate = null;
     try
     {
       // slice formating of output string from pieces of input string
       formatedDate = dateTime.substring(0, 4) + "-" + dateTime.substring(4, 6) +
                      "-" + dateTime.substring(6, 8) + " " + dateTime.substring(8, 10) +
                      ":" + dateTime.substring(10, 12) + ":" + dateTime.substring(12, 21);

       // vytvoreni objektu Timestamp
       timestamp = timestamp.valueOf( formatedDate);
     }
     catch ( IndexOutOfBoundsException e)
     {
       // the input string is shorter than the expected format
       log.error( "The 'dateTime' parameter has wrong value (" + dateTime + ").");
     }
     catch ( IllegalArgumentException e)
     {
       // the formatted string holds an invalid value, e.g. a month of 13
       log.error( "Attempt to convert the 'formatedDate' value (" + formatedDate + ") failed.");
     }
     return ( timestamp);
   }

   private String getWindowsDirectory()
   {
     // this method returns path of the Windows directory (Ex: C:\WINDOWS\)

    WMIAdapter adapter = new WMIAdapter();

    String windowsDir = "";

    try
    {
       adapter.executeWQLQuery( "SELECT * FROM Win32_OperatingSystem", new String[] { "WindowsDirectory" });
       for ( String[] result : (ArrayList<String[]>) adapter.getWQLResults())
       {
         windowsDir = result[0].trim() + "\\";
       }
    }
    catch ( WQLException e)
    {
      log.error( "WQLException: " + e.getMessage());
    }
    return ( windowsDir);
   }

  /**
  *  Returns the data of the services gathered by this class - all cumulated values
  *  of all process in one Vector table object.
  */
  public Vector getServicesDataBean() {   return servicesDataBean;    }


  /**
  *  Returns the data of the services files gathered by this class - all cumulated values
  *  of all process in one Vector table object.
  */
  public Vector getFilesDataBean() {   return filesDataBean;    }

}  //  public class DataCollector
