package win.utils;

/**
 * The registry value does not exist.
 * The native executables name it, with its message, to have it rebuilt.
 */
public class NoSuchValueException extends RegistryException {

  public NoSuchValueException(String msgKey, String msgCatalog, String defMsg) {
    super(msgKey, msgCatalog, defMsg);
  }

  public NoSuchValueException(String msgKey, String msgCatalog, String defMsg, Object[] params) {
    super(msgKey, msgCatalog, defMsg, params);
  }
}
