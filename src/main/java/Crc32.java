/**
 * Computes the reflected CRC-32 with polynomial 0xEDB88320, initial value and final XOR
 * 0xFFFFFFFF, rebuilding its 256-entry table on every call; a zero length returns 0.
 */
public final class Crc32 {
  public static long crc32(byte[] buf, int offset, int length) {
    long[] crc32_table = new long[0x100];
    for (int i = 0; i < 0x100; i++) {
      long c = i;
      for (int j = 0; j < 8; j++) {
        if ((1 & c) != 0) c = 0xedb88320L ^ (c >> 1);
        else c = c >> 1;
      }
      crc32_table[i] = c;
    }
    long crc32 = 0xFFFFFFFFL;
    for (int i = offset; i < length + offset; i++) {
      crc32 = crc32_table[(int)((crc32 ^ buf[i]) & 0xFF)] ^ (crc32 >> 8);
    }
    crc32 = 0xFFFFFFFFL ^ crc32;
    return crc32;
  }
}
