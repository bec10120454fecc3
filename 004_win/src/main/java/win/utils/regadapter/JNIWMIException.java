/*
 * Checked exception for WQL queries; NativeLibProxy rebuilds it by message from reflected calls.
 */
package win.utils.regadapter;

public class JNIWMIException extends Exception
{
    public JNIWMIException()
    {
        super();
    }

    public JNIWMIException(String msg)
    {
        super(msg);
    }

    public static final long serialVersionUID = 1L;
}
