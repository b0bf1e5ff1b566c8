import javax.microedition.rms.RecordStore;

/**
 * Buffers one record of a named record store with a big-endian CRC-32 in bytes 0 to 3 and the
 * payload after it. Read mode loads the newest record and stores the CRC check in valid; write and
 * append modes start an empty buffer that flush stamps and saves as the store's only record.
 * position is the cursor for every read and write, and size marks the highest byte written.
 */
public final class RecordBuffer extends StorageBase {
    private static final int MODE_READ = 0;
    private static final int MODE_WRITE = 1;
    private static final int MODE_APPEND = 2;

    public ByteString name;
    public int recordSize;
    public byte[] header;
    public int position;
    public int capacity;
    public byte[] buffer;
    public byte mode;
    public int size;
    public boolean valid;

    public RecordBuffer(ByteString name, byte mode, int recordSize) {
        this(name, mode, recordSize, true);
    }

    private RecordBuffer(ByteString name, byte mode, int recordSize, boolean create) {
        this.header = new byte[4];
        this.mode = mode;
        // The recordSize argument only sets capacity in write modes; read mode starts from -1 and
        // takes the size from the store.
        this.recordSize = -1;
        this.name = new ByteString(name);
        switch (this.mode) {
            case MODE_READ:
                if (this.recordSize < 0) {
                    ByteString store_name = this.name;
                    int stored = 0;
                    RecordStore store = null;
                    try {
                        // Opens with creation allowed only to read the newest record's size; any
                        // error leaves stored at 0.
                        store = RecordStore.openRecordStore(ByteUtil.substring(store_name, 0, ByteUtil.lengthOf(store_name.bytes)), true);
                        stored = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Exception ignored) {
                    }
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Exception ignored) {
                    }
                    if (stored > 0) {
                        this.recordSize = stored;
                    }
                }
                capacity = this.recordSize;
                if (capacity > 0) {
                    buffer = new byte[capacity];
                }
                if (buffer != null) {
                    // Replaces the sized buffer with the bytes read from the store, or null if
                    // that fails.
                    buffer = RecordStoreIO.persistRecord(this.name, null, 0, false);
                    int result;
                    if (buffer == null) {
                        result = -1;
                    } else {
                        capacity = buffer.length;
                        this.recordSize = capacity;
                        result = capacity;
                        this.size = result;
                        position = 4;
                    }
                    boolean loaded = result != -1;
                    if (loaded) {
                        boolean isValid;
                        if (this.recordSize > 4) {
                            // The CRC covers bytes 4 to size - 1; a record of 4 bytes or fewer has
                            // no payload and is invalid.
                            int expected = (int) Crc32.crc32(buffer, 4, this.size - 4);
                            position = 0;
                            // Both sides are ints, so the low 32 bits of the computed CRC are
                            // compared with the header.
                            int stored = readInt(this);
                            position = 4;
                            isValid = expected == stored;
                        } else {
                            isValid = false;
                        }
                        valid = isValid;
                        return;
                    }
                }
                valid = false;
                break;
            case MODE_WRITE:
            case MODE_APPEND:
                // Four extra bytes are reserved for the CRC, and writing starts at position 4.
                capacity = recordSize + 4;
                buffer = new byte[capacity];
                this.recordSize = 4;
                position = 4;
                this.size = 4;
                valid = true;
        }
    }

    public static void flush(RecordBuffer buffer) {
        // Read mode saves nothing. Rewinding to 0 makes writeInt fill the header, and size stays
        // since position 4 never exceeds it.
        if (buffer.mode != 0) {
            int check = (int) Crc32.crc32(buffer.buffer, 4, buffer.size - 4);
            buffer.position = 0;
            writeInt(check, buffer);
            RecordStoreIO.persistRecord(buffer.name, buffer.buffer, buffer.size, true);
        }
        // Buffer and name are dropped in every mode, so the object cannot be used after flush.
        buffer.buffer = null;
        buffer.name = null;
    }

    public static int write(byte[] data, int length, RecordBuffer buffer) {
        // Nothing grows the array, so writes past recordSize + 4 throw.
        System.arraycopy(data, 0, buffer.buffer, buffer.position, length);
        buffer.position += length;
        if (buffer.position > buffer.size) {
            buffer.size = buffer.position;
            buffer.recordSize = buffer.position;
        }
        return length;
    }

    public static void writeInt(int value, RecordBuffer buffer) {
        byte[] h = buffer.header;
        h[0] = (byte) (0xFF & (value >> 24));
        h[1] = (byte) (0xFF & (value >> 16));
        h[2] = (byte) (0xFF & (value >> 8));
        h[3] = (byte) (0xFF & value);
        write(h, 4, buffer);
    }

    public static int readInt(RecordBuffer buffer) {
        byte[] buf = buffer.buffer;
        int pos = buffer.position;
        // Big-endian read at position, then advances 4: bytes 00 00 01 02 give 258.
        int value = ((buf[pos] & 0xFF) << 24)
                | ((buf[pos + 1] & 0xFF) << 16)
                | ((buf[pos + 2] & 0xFF) << 8)
                | (buf[pos + 3] & 0xFF);
        buffer.position += 4;
        return value;
    }
}
