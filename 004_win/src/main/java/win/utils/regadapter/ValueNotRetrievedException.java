package win.utils.regadapter;

/**
 * Custom exception to be thrown when the desired value doesn't load.
 */
public class ValueNotRetrievedException
extends AbstractJNIException
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * Initializes the object without the message
	 */
	public ValueNotRetrievedException()
	{
		super();
	}
	
	/**
	 * Initializes the exception with the specified message
	 * @param msg Message to be included in the exception
	 */
	public ValueNotRetrievedException(String msg)
	{
		super(msg);
	}
	
	/**
	 * Initializes the exception
	 * @param cause Associated JNIRegistryException
	 */
	public ValueNotRetrievedException(JNIRegistryException cause)
	{
		super(cause);
	}
	
}
