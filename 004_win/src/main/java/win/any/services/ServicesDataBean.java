package win.any.services;

public class ServicesDataBean
{

  // All information about one service is stored in the ServiceDataBean object.
  // Filling in of this object is realized in two stages.
  // 1. when instanced with name and short name parameters
  // 2. when the remaining values are set using setXXX methods after querying Win32_Service table
  private String displayName;
  private String shortName;
  private static final Short TRUE = new Short((short) 1);
  private static final Short FALSE = new Short((short) 0);
  private static final Short[] NULL_TAB = new Short[] { null, null, null };
  private Short[] status =    new Short[] { FALSE, FALSE, FALSE, FALSE, FALSE, FALSE, FALSE, FALSE };  // supporting values are: "Stopped", "Start Pending", "Stop Pending", "Running", "Continue Pending", "Pause Pending", "Paused", unknown
  private Short[] startupMode = new Short[] { FALSE, FALSE, FALSE };                                   // supporting values are: Boot/System/Auto, Manual, Disabled
  private String startName;
  private String filePath;
  private String invocParams;
  private String description;
  private boolean fileError = false;

  public ServicesDataBean( String displayName, String shortName)
  {
      this.displayName = displayName;
      this.shortName = shortName;

  }

  public void setStatus( String status)
  {
    // Retezcove hodnoty muze nabyvat pole status "Stopped", "Start Pending",
    // "Stop Pending", "Running", "Continue Pending", "Pause Pending", "Paused"

    // any other value is counted as unknown: status[ 7] = TRUE

    int index = 7;  // nastaveni vychozi hodnoty pole stavu na Unknown

    if ( status.equalsIgnoreCase( "Stopped"))
        index = 0;
    else if ( status.equalsIgnoreCase( "Start Pending"))
        index = 1;
    else if ( status.equalsIgnoreCase( "Stop Pending"))
        index = 2;
    else if ( status.equalsIgnoreCase( "Running"))
        index = 3;
    else if ( status.equalsIgnoreCase( "Continue Pending"))
        index = 4;
    else if ( status.equalsIgnoreCase( "Pause Pending"))
        index = 5;
    else if ( status.equalsIgnoreCase( "Paused"))
        index = 6;

    this.status[ index] = TRUE;

  }  // public void setStatus( String status)


  public void setStartupMode( String startupMode)
  {
    // Retezcove hodnoty muze nabyvat pole startupMode
    // "Boot", "System", "Auto", "Manual", "Disabled"

    int index = -1;    // nastaveni vychozi hodnoty na invalid (-1)

    if ( startupMode.equalsIgnoreCase( "Boot"))
      index = 0;
    else if ( startupMode.equalsIgnoreCase( "System"))
      index = 0;
    else if ( startupMode.equalsIgnoreCase( "Auto"))
      index = 0;
    else if ( startupMode.equalsIgnoreCase( "Manual"))
      index = 1;
    else if ( startupMode.equalsIgnoreCase( "Disabled"))
      index = 2;

    if ( index >= 0)
        this.startupMode[ index] = TRUE;
    else
        this.startupMode = NULL_TAB.clone();

  }  // public void setStartupMode( String startupMode)


  public void setStartName( String startName) { this.startName = startName; }

  public void setFileData( String filePath, String invocParams)
  {
      this.filePath = filePath;
      this.invocParams = invocParams;
  }

  public void setDescription( String description) { this.description = description; }

  public void setFileError() { this.fileError = true; }

  public boolean isFileError() { return ( this.fileError); }

  public String getFilePath() {  return ( this.filePath); }


    public Object[] getServiceData()
    {
        // vraci pole jednotlivych atributu instance v poradi sloupcu tabulky

        Object[] instanceData = new Object[]{ displayName, shortName,status[0], status[1], status[2], status[3], status[4], status[5], status[6], status[7], startupMode[0], startupMode[1], startupMode[2], startName, filePath, invocParams, description};

        // vrati pole
        return ( instanceData);

    }   //  public Object[] getServiceData()


}   // public class ServicesDataBean
