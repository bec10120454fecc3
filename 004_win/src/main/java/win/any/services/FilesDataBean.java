package win.any.services;

import java.sql.Timestamp;

public class FilesDataBean
{

  // All information about one file residing on the local system is stored in the FileDataBean object.
  // value of this object is initialized at the time it is instanced.
  private String filePath;
  private Timestamp lastModDate;
  private Long size;
  private String version;

  public FilesDataBean( String filePath, Timestamp lastModDate, Long size, String version)
  {
     this.filePath = filePath;
     this.lastModDate = lastModDate;
     this.size = size;
     this.version = version;
  }


  public String getFilePath() {  return ( filePath); }

    public Object[] getFileData()
    {
        // vraci pole jednotlivych atributu instance

        // vytvori pole pro data
        Object[] instanceData = { this.filePath, this.lastModDate, this.size, this.version };

        // vrati pole
        return ( instanceData);

    }   //  public Object[] getFileData()


}   // public class FilesDataBean
