package win.utils.regadapter;

/**
 * Custom exception to be thrown when the data doesn't match what was expected
 */
public class WrongDataTypeException
extends Exception
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * Initializes the object without the message
	 */
	public WrongDataTypeException()
	{
		super();
	}
	
	/**
	 * Initializes the exception with the specified message
	 * @param msg Message to be included in the exception
	 */
	public WrongDataTypeException(String msg)
	{
		super(msg);
	}
}
