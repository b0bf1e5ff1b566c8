/**
 * Maps a byte to a class code: the zero byte and a few specific bytes are checked first, then
 * unsigned ranges split at the ASCII digit and letter bounds.
 */
public final class CharClassifier {
    public static int charClass(byte b) {
        // Equality tests compare the signed byte, range tests this 0 to 255 copy, so bytes above
        // 127 reach the upper ranges.
        int unsigned = b & 0xff;
        int cls;
        if (b == 0) {
            cls = 14;
        } else if (b == 32 || b == 29 || b == -83 || b == 9) {
            cls = 14;
        } else {
            if (b == 13 || b == 10 || b == 13) {
                cls = 30;
            } else if (b == 31) {
                cls = 32;
            } else if (b == 13) {
                cls = 30;
            } else if (unsigned <= 47) {
                cls = 2180;
            } else if (unsigned <= 57) {
                cls = 1156;
            } else if (unsigned <= 64) {
                cls = 2180;
            } else if (unsigned <= 90) {
                cls = 644;
            } else if (unsigned <= 96) {
                cls = 2180;
            } else if (unsigned <= 122) {
                cls = 644;
            } else if (unsigned <= 191) {
                cls = 2180;
            } else if (unsigned <= 255) {
                cls = 644;
            } else {
                cls = 2180;
            }
        }
        return cls;
    }
}
