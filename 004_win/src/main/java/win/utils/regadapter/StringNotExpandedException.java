package win.utils.regadapter;

/**
 * Custom exception to be thrown when the string doesn't expand
 */
public class StringNotExpandedException
extends AbstractJNIException
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * Initializes the object without the cause 
	 */
	public StringNotExpandedException()
	{
		super();
	}
	
	/**
	 * Initializes the exception
	 * @param cause Associated JNIRegistryException
	 */
	public StringNotExpandedException(JNIRegistryException cause)
	{
		super(cause);
	}

}
