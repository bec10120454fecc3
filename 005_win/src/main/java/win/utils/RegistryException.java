package win.utils;

import com.ibm.jac.LocalizedException;

/**
 * An error reading the Windows registry.
 * The native executables name it, with its message, to have it rebuilt.
 */
public class RegistryException extends LocalizedException {

  public RegistryException(String msgKey, String msgCatalog, String defMsg) {
    super(msgKey, msgCatalog, defMsg);
  }

  public RegistryException(String msgKey, String msgCatalog, String defMsg, Object[] params) {
    super(msgKey, msgCatalog, defMsg, params);
  }
}
