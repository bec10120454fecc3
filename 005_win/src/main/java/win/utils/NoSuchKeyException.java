package win.utils;

/**
 * The registry key does not exist.
 * The native executables name it, with its message, to have it rebuilt.
 */
public class NoSuchKeyException extends RegistryException {

  public NoSuchKeyException(String msgKey, String msgCatalog, String defMsg) {
    super(msgKey, msgCatalog, defMsg);
  }

  public NoSuchKeyException(String msgKey, String msgCatalog, String defMsg, Object[] params) {
    super(msgKey, msgCatalog, defMsg, params);
  }
}
