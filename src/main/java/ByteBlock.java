/**
 * Holds a byte array that only ByteLayoutEngine.copyBytes fills: every constructor passes the
 * block itself as the copy target, and data is never assigned here. Sources are a number formatted
 * into a 16-byte buffer, a whole array or block, a slice of a block, or an empty range. Equality
 * is delegated to ByteLayoutEngine.equalsIgnoreCase.
 */
public final class ByteBlock {
    public byte[] data;

    public ByteBlock(int value) {
        byte[] digits = new byte[16];
        // Only the bytes from the returned start index to the end of the buffer are copied, so 16
        // - start is the formatted length.
        int start = ByteLayoutEngine.formatInt(digits, value);
        ByteLayoutEngine.copyBytes(digits, start, 16 - start, this);
    }

    public ByteBlock(byte value) {
        byte[] digits = new byte[16];
        int start = ByteLayoutEngine.formatInt(digits, value);
        ByteLayoutEngine.copyBytes(digits, start, 16 - start, this);
    }

    public ByteBlock(short value) {
        byte[] digits = new byte[16];
        int start = ByteLayoutEngine.formatInt(digits, value);
        ByteLayoutEngine.copyBytes(digits, start, 16 - start, this);
    }

    public ByteBlock(byte[] bytes) {
        ByteLayoutEngine.copyBytes(bytes, 0, ByteLayoutEngine.nullTermLength(bytes), this);
    }

    public ByteBlock(ByteBlock src, int offset, int length) {
        ByteLayoutEngine.copyBytes(src.data, offset, length, this);
    }

    public ByteBlock(ByteBlock src) {
        ByteLayoutEngine.copyBytes(src.data, 0, ByteLayoutEngine.nullTermLength(src.data), this);
    }

    public ByteBlock() {
        ByteLayoutEngine.copyBytes(new byte[]{0}, 0, 0, this);
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof ByteBlock)) {
            return false;
        } else {
            return ByteLayoutEngine.equalsIgnoreCase((ByteBlock) obj, this);
        }
    }
}
