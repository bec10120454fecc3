package win.any;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.Vector;

import win.any.services.DataCollector;
import win.any.services.FilesDataBean;
import win.any.services.ServicesDataBean;
import win.utils.regadapter.WQLException;

public class ServicesV2 extends CollectorV2
{

    private static final int RELEASE = 1;

    /*
     *  Names of the tables filled by this collector.
     */
    private static final String[] TABLENAME = {  "WIN_SERVICES_V2",  // first table (services)
                                                 "WIN_SERVICE_FILES_V2" };  // second table (service binary files)

    private static final String DESCRIPTION = "Description: Returns information on Windows services including " +
                                              "the service name, status, startup type, account on which the service " +
                                              "is logged on, path to the service binary file, invocation parameters, " +
                                              "and a description of the service. Additionally returns information on " +
                                              "services binary files such as their last modification date, version " +
                                              "and size.\n" +
                                              "Tool: WMI and WindowsAdapterLibV1.";

    private static final String[] COMPATIBLE_OS = { "Windows" };

    /**
     *  Defines columns format within the WIN_SERVICES_V2 and WIN_SERVICE_FILES_V2 tables.
    */
    private static final CollectorTable.Column TABLE_DEFINITION[][] = {

                  {    new CollectorTable.Column( "NAME", Types.VARCHAR, 256, "not null"),
                       new CollectorTable.Column( "SHORTNAME", Types.VARCHAR, 256),
                       new CollectorTable.Column( "STATUS_STOPPED", Types.SMALLINT, 0),
                       new CollectorTable.Column( "STATUS_START_PENDING", Types.SMALLINT, 0),
                       new CollectorTable.Column( "STATUS_STOP_PENDING", Types.SMALLINT, 0),
                       new CollectorTable.Column( "STATUS_RUNNING", Types.SMALLINT, 0),
                       new CollectorTable.Column( "STATUS_CONTINUE_PENDING", Types.SMALLINT, 0),
                       new CollectorTable.Column( "STATUS_PAUSE_PENDING", Types.SMALLINT, 0),
                       new CollectorTable.Column( "STATUS_PAUSED", Types.SMALLINT, 0),
                       new CollectorTable.Column( "STATUS_UNKNOWN", Types.SMALLINT, 0),
                       new CollectorTable.Column( "STARTUP_AUTO_START", Types.SMALLINT, 0),
                       new CollectorTable.Column( "STARTUP_DEMAND_START", Types.SMALLINT, 0),
                       new CollectorTable.Column( "STARTUP_DISABLED", Types.SMALLINT, 0),
                       new CollectorTable.Column( "LOGON_AS", Types.VARCHAR, 128),
                       new CollectorTable.Column( "FILE_PATH", Types.VARCHAR, 512),
                       new CollectorTable.Column( "INVOCATION_PARAMETERS", Types.VARCHAR, 2048),
                       new CollectorTable.Column( "DESCRIPTION", Types.VARCHAR, 1024) },
                   
                   {   new CollectorTable.Column( "FILE_PATH", Types.VARCHAR, 512),
                       new CollectorTable.Column( "LAST_MOD_DATE", Types.TIMESTAMP, 0),
                       new CollectorTable.Column( "SIZE", Types.BIGINT, 0),
                       new CollectorTable.Column( "VERSION", Types.VARCHAR, 32) } };

    /*
     *  Define collector Id.
     */
    private final String COLLECTOR_NAME = getClass().getName();

    /*
     *  Message catalog common to all collector messages.
     */
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

    private Logger log = new Logger( this);


    /**
     *  Method which gets compatible OS versions information
     *  @return String[]
     *       Returns a list of compatible Operating System versions with this collector.
     */
    public String[] getCompatibleOS()
    {
        return ( COMPATIBLE_OS);
    }   // public String[] getCompatibleOS()


    /**
     *  Method which gets the release number of this collector
     *  @return int
     *      Returns the release counter as shown in the TITLE and
     *       the REL entries in the collector row in the DATCOLLECTOR table.
     */
    public int getReleaseNumber()
    {
        return ( RELEASE);
    }   //  public int getReleaseNumber()


    /**
     *  Method which provides the description for the collector
     *  @return String
     *  Returns the description for the collector. This field is
     *   used to fill the DESCR column in the Collector row of the
     *   DATCOLLECTOR table.
     */
    public String getDescription()
    {
        return ( DESCRIPTION);
    }   //  public getDescription()


    /**
     *  Method which gets the parameter definitions for the data collection execution
     *  @return  Vector<CollectorParameter>
     *      Returns an empty Vector, this collector has no parameters.
     */
    public Vector getParameters()
    {
        Vector result = new Vector();

        return ( result);
    }   //  public Vector getParameters()


    /**
     *  Method which builds the table definitions of this collector
     *  @return Table[]
     *      Returns an array of Table objects containing complete
     *       information about the tables that are expected in the
     *       database for this collector.
     */
    public CollectorTable[] getTables()
    {
        CollectorTable[] table = new CollectorTable[ TABLENAME.length];

        for ( int i = 0; i < TABLENAME.length; i++)
        {
            // Create a new collector table
            table[ i] = new CollectorTable( TABLENAME[ i]);

            // add the column definitions to the table
            for ( int j = 0; j < TABLE_DEFINITION[ i].length; j++)
                table[ i].addColumn( TABLE_DEFINITION[ i][ j]);

        }

        // return the array of table definitions
        return ( table);
    }   //  public CollectorTable[] getTables()


    /**
    *  Method which actually performs the work of the collector
    *  @return Message[]
    *  Returns an array of CollectorV2 Message objects containing the
    *   list of rows to be entered in the database for this collector.
    */
    public Message[] executeV2()
    {
        log.logCollectorEntryInformation();

        Message[] messages = null;

        try
        {
            messages = internalExecute();
        }

        catch ( CollectorException e)
        {
            return ( e.getErrorMessages( this));
        }

        catch ( Exception e)
        {
            return ( CollectorException.createErrorMessagesFromException( this, e));
        }

        log.logResultMessages( messages);
        return ( messages);
    }   //  public Message[] executeV2()


    public Message[] internalExecute() throws CollectorException
    {
        Vector columns;
        CollectorTable[] tables = null;
        String[] columnNames;

        // Get the table definitions
        tables = getTables();

        // Fill table name
        Message[] messages = new Message[ TABLENAME.length];
        for ( int i = 0; i < TABLENAME.length; i++)
            messages[ i] = new Message( TABLENAME[ i]);

        // Fill header line
        for ( int i = 0; i < TABLENAME.length; i++)
        {
            columns = tables[ i].getColumns();
            columnNames = new String[ columns.size()];
            for ( int j = 0; j < columns.size(); j++)
                columnNames[ j] = ((CollectorTable.Column)columns.elementAt(j)).getName();
            messages[ i].getDataVector().addElement( columnNames);
        }


        try
        {
            // Instance a new DataCollector
            DataCollector dataCollector = new DataCollector( this);

            // After creation of the class run services data collecting method
            // which will perform all the work
            dataCollector.runDataCollector();

            // The services data are gathered from the Win32_Service table,
            // the files data from the CIM_DataFile table.
            AbstractList servicesDataBean = dataCollector.getServicesDataBean();
            AbstractList filesDataBean = dataCollector.getFilesDataBean();

            // Each bean returns one row with the same structure as the
            // column definitions of its table.

            Vector dataString = messages[ 0].getDataVector();

            // SERVICES table FILL
            for ( Iterator it = servicesDataBean.iterator(); it.hasNext(); )
            {
                ServicesDataBean result = (ServicesDataBean) it.next();
                dataString.addElement( result.getServiceData());
            }

            dataString = messages[ 1].getDataVector();

            // SERVICE_FILES table FILL
            for ( Iterator it = filesDataBean.iterator(); it.hasNext(); )
            {
                FilesDataBean result = (FilesDataBean) it.next();
                dataString.addElement( result.getFileData());
            }

         }   // try

        catch ( WQLException e)
        {
            String exceptionMessage = "WQLException (" + e.getMessage() + ")";
            CollectorException ce = new CollectorException( "HCVHC0000E", COMMON_MESSAGE_CATALOG,
                                                             "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                                                             new Object[] { COLLECTOR_NAME, "internalExecute()", exceptionMessage } );
            throw ( ce);

        }


        // return the set of messages / results
        return ( messages);

    }   //  public Message[] internalExecute()

}
