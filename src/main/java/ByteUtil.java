/**
 * Helpers for zero-terminated byte strings: measuring, copying, decimal formatting and converting
 * between bytes and Java strings.
 */
public final class ByteUtil {
  public static ByteString toBytes(String str) {
    ByteString retbs;
    // Uses the platform default charset.
    byte[] ret = str.getBytes();
    retbs = new ByteString();
    ByteString.appendBytes(ret, 0, ret.length, retbs);
    return retbs;
  }

  public static int lengthOf(byte[] bytes) {
    int len = 0;
    // The array must contain a zero byte; without one the scan runs past the end and throws.
    while (bytes[len] != 0) {
      ++len;
    }
    return len;
  }

  public static void copyString(byte[] dest, byte[] src, int destOffset, int srcOffset, int length) {
    for (int i = 0; i < length; ++i) {
      dest[destOffset + i] = src[srcOffset + i];
      // The terminator is copied before the loop stops, so dest stays terminated when src ends
      // early.
      if (src[srcOffset + i] == 0) {
        break;
      }
    }
  }

  public static int writeDecimal(byte[] buf, int value) {
    boolean negative = value < 0;
    if (negative) {
      value = -value;
    }
    // Digits are written right to left, ending before a terminator at index 15, so buf needs 16
    // bytes; for -42, buf[14] is '2', buf[13] is '4', buf[12] is '-' and 12 is returned.
    int i = 15;
    buf[i] = 0;
    do {
      buf[--i] = (byte) (48 + (value % 10));
      value /= 10;
    } while (value != 0);
    if (negative) {
      buf[--i] = 45;
    }
    return i;
  }

  public static String substring(ByteString bs, int off, int len) {
    char[] str = new char[len];
    for (int i = 0; i < len; ++i) {
      // Masking maps each byte to a char from 0 to 255, never a negative value.
      str[i] = (char) (bs.bytes[off++] & 0xff);
    }
    return new String(str);
  }

  public static int writeChars(String str, byte[] b, int off) {
    int strlen = str.length();
    for (int i = 0; i < strlen; i++) {
      char charAt = str.charAt(i);
      // High byte first, so 'A' writes 0x00 then 0x41; the returned offset points past the last
      // byte.
      b[off++] = (byte) (charAt >>> 8);
      b[off++] = (byte) (0xFF & charAt);
    }
    return off;
  }
}
