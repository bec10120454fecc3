package win.utils;

/**
 * A named value of a registry key: its name, type and data as the native
 * executable wrote it.
 */
public class RegistryValue {

  private String name = null;
  private String data = null;

  public RegistryValue(String keyName, String name, String type, String data) {
    this.name = name;
    this.data = data;
  }

  public String getName() {
    return name;
  }

  /**
   * The data read as hexadecimal bytes ("0x00000001" or "01 00 ff"); a 0x prefix
   * and spaces are skipped.
   * @return the bytes of the data
   */
  public byte[] getByteData() {
    String hex = data.trim();
    if(hex.startsWith("0x") || hex.startsWith("0X")) {
      hex = hex.substring(2);
    }
    hex = hex.replaceAll(" ", "");
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }
}
