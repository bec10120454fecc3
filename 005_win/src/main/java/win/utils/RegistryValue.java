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
   * The data read as hexadecimal digits ("0x00000001" or "01 00 ff"), one entry a
   * digit holding its value; a 0x prefix and spaces are skipped.
   * @return the values of the hexadecimal digits of the data
   */
  public byte[] getByteData() {
    String hex = data.trim();
    if(hex.startsWith("0x") || hex.startsWith("0X")) {
      hex = hex.substring(2);
    }
    hex = hex.replaceAll(" ", "");
    byte[] digits = new byte[hex.length()];
    for (int i = 0; i < digits.length; i++) {
      digits[i] = (byte) Character.digit(hex.charAt(i), 16);
    }
    return digits;
  }
}
