/*
 * Unchecked exception, either bare or built from a JNIRegistryException whose message it carries
 * with the base prefix.
 */
package win.utils.regadapter;

public class HandleNotClosedException extends AbstractJNIException
{
    public HandleNotClosedException()
    {
        super();
    }

    public static final long serialVersionUID = 1L;

    public HandleNotClosedException(JNIRegistryException jni)
    {
        super(jni);
    }
}
