/**
 * Parses the header of a byte source once into int offsets: two ints are skipped, a short count is
 * read, then count ints fill the table.
 */
public final class TableLoader {
    public ByteString source;
    public ByteStream pageTable;
    public int[] offsets;

    public TableLoader(ByteString text) {
        offsets = null;
        source = new ByteString(text);
        load(this);
    }

    public static void load(TableLoader loader) {
        if (loader.pageTable == null) {
            loader.pageTable = new ByteStream(loader.source);
            StateReader reader = new StateReader();
            reader.stream = loader.pageTable;
            ByteStream.readInt(reader.stream);
            ByteStream.readInt(reader.stream);
            short count = StateReader.readShort(reader);
            // One extra slot past the read offsets stays 0.
            loader.offsets = new int[count + 1];
            for (int i = 0; i < count; i++) {
                int value = ByteStream.readInt(reader.stream);
                loader.offsets[i] = value;
            }
        }
    }
}
