/*
 * Checked, message-only exception that NativeLibProxy recreates by message from reflected registry
 * calls.
 */
package win.utils.regadapter;

public class JNIRegistryException extends Exception
{
    public JNIRegistryException(String msg)
    {
        super(msg);
    }

    public static final long serialVersionUID = 1L;
}
