package win.utils.regadapter;

/**
 * Custom exception to be thrown when the subkeys of the desired key don't load.
 */
public class SubkeysNotRetrievedException
extends AbstractJNIException
{
	public static final long serialVersionUID = 1L;
	
	/**
	 * Initializes the exception
	 * @param cause Associated JNIRegistryException
	 */
	public SubkeysNotRetrievedException(JNIRegistryException cause)
	{
		super(cause);
	}

}
