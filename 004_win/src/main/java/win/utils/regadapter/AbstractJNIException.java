/*
 * Unchecked base exception for registry adapter errors, so callers need not declare it.
 */
package win.utils.regadapter;

public abstract class AbstractJNIException extends RuntimeException
{
    public AbstractJNIException()
    {
        super();
    }

    public AbstractJNIException(String msg)
    {
        super(msg);
    }    

    /**
     * Keeps only the wrapped message behind a "JNI message: " prefix; no cause is chained.
     */
    public AbstractJNIException(JNIRegistryException jni)
     {
          super(new StringBuffer().append("JNI message: ").append(jni.getMessage()).toString());
     }

}
