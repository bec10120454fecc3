/*
 * Unchecked exception with an optional plain message, or a wrapped JNIRegistryException message
 * carrying the base class prefix.
 */
package win.utils.regadapter;

public class KeyNotRetrievedException extends AbstractJNIException
{
    public KeyNotRetrievedException()
    {
        super();
    }

    public KeyNotRetrievedException(String msg)
    {
        super(msg);
    }

    public static final long serialVersionUID = 1L;

    public KeyNotRetrievedException(JNIRegistryException jni)
    {
        super(jni);
    }
}
