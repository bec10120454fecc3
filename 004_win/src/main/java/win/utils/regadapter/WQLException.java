package win.utils.regadapter;

/**
 * Custom exception to be thrown when the WQL query fails
 */
public class WQLException
extends Exception
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * Initializes the object without the message
	 */
	public WQLException()
	{
		super();
	}
	
	/**
	 * Initializes the exception with the specified message
	 * @param msg Message to be included in the exception
	 */
	public WQLException(String msg)
	{
		super(msg);
	}
}
