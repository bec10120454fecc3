package win.any;

import java.util.ListResourceBundle;

public class NetstatV1Messages extends ListResourceBundle
{
	private static final String COPYRIGHT = Globalization.COPYRIGHT;

	/**
	 * The fully qualified name of the class.
	 */
	public static final String CLASS_NAME = "win.any.NetstatV1Messages";
	
	public static final String description = "description";

	/**
	 * Return the contents of the contents_ matrix.
	 */
	public Object[][] getContents()
	{
		return contents_;
	}

	/**
	 * Pairs of message key and message text.
	 */
	private static final Object[][] contents_ = {{description, 
		"Description: Collects a list of currently active TCP and UDP ports.\nCommand: NetstatData.exe\nDefault Parameters:\nRESOLVE_ADDRESSES: 0\nPROTOCOL: All\nSTATE: All"}};
}
