/*
 * Reads typed objects out of a context's byte stream, builds the rows of a text panel from a list
 * and its layout tables, saves and restores node state by node type, opens record buffers backed
 * by the device record store, and loads resources together with the contexts they depend on.
 * loadResource gives each new context its parents in dependency order, and readObject walks those
 * parents in that same order when it resolves a back reference, so resources must be loaded before
 * objects are read from them. writeState and readState must write and read fields in exactly the
 * same order for each node type. The record buffers from openRecord keep a read position in int 1,
 * which readState advances as it copies data.
 */
import java.util.Vector;
import javax.microedition.rms.RecordStore;

public final class ByteLayoutEngine {

    public static byte[] buffer;

    public static ScriptNode currentNode;

    public static Vector pending;

    public static StackPile context;

    public static int[] counts;

    /**
     * When true, loadResource asks the runtime for a garbage collection before it queues or loads
     * a context.
     */
    public static boolean lowMemory;

    public static hrcc app;

    public static Object lock;

    /**
     * Slot 6 of this node holds the Vector that loadResource appends deferred contexts to.
     */
    public static ScriptNode current;

    public static GameScreen cache;

    public static int[] levels;

    public static Canvas2 clipRegions;

    public static hrcc canvas;

    public static boolean enabled = true;

    /**
     * Reads one object from the context's stream. A leading code of 0 means a new object
     * follows, 1 means null, and any higher code refers back to an object already read
     * by one of the parent contexts or by this one.
     */
    public static Object readObject(byte type, boolean typeInStream, boolean flag, Context ctx) {
        // Every object starts with this code, including objects nested inside another one, so a
        // nested field may also be null or a back reference.
        short code = readVarShort(ctx);
        if (code == 0) {
            // The caller's type is used unless typeInStream is set, in which case a type byte read
            // from the stream replaces it.
            byte kind = type;
            if (typeInStream) {
                kind = readByte(ctx.stream);
            }
            // The index is taken before the contents are read, so objects nested inside this one
            // get higher indices. The finished object is stored at this index only after all of
            // its contents are read.
            int index = ctx.count;
            ctx.count = index + 1;
            Object[] objects = ctx.objects;
            Object result;
            switch (kind) {
                case -89:
                    // An int array is stored as its length, written as a var short, followed by
                    // that many ints.
                    result = new int[readVarShort(ctx)];
                    for (int n = 0; n < ((int[]) result).length; n++) {
                        ((int[]) result)[n] = readInt(ctx.stream);
                    }
                    break;
                case -4:
                    result = new Short(readVarShort(ctx));
                    break;
                case -3:
                    result = new Byte(readByte(ctx.stream));
                    break;
                case -2:
                    result = new Boolean(readByte(ctx.stream) != 0);
                    break;
                case 5:
                    result = new Integer(readInt(ctx.stream));
                    break;
                case 20:
                    result = new short[3];
                    fillShorts(ctx, (short[]) result);
                    break;
                case 33:
                    // The byte count comes from a var short n as n*3+4; for example, n = 2 reads
                    // 10 bytes.
                    result = readByteArray(readVarShort(ctx) * 3 + 4, ctx);
                    break;
                case 35:
                    {
                        ResourceKey key = new ResourceKey();
                        result = key;
                        short length = readVarShort(ctx);
                        key.bytes = null;
                        key.bytes = readByteArray(length, ctx);
                        break;
                    }
                case 36:
                    {
                        ScriptNode node = new ScriptNode(20);
                        result = node;
                        node.load(ctx);
                        break;
                    }
                case 37:
                    {
                        ScriptNode node = new ScriptNode(50);
                        result = node;
                        node.load(ctx);
                        break;
                    }
                case 43:
                    {
                        ScriptNode node = new ScriptNode(52);
                        result = node;
                        node.load(ctx);
                        break;
                    }
                case 51:
                    {
                        ScriptNode node = new ScriptNode(69);
                        result = node;
                        // The header is read with type 52 and no type byte, so it is a short array
                        // whose count is shifted left by 3. Its own leading code can still make it
                        // null or a back reference.
                        short[] header = (short[]) readObject((byte) 52, false, false, ctx);
                        node.slots[3] = header;
                        // Only the length of this array comes from the stream; its elements are
                        // left at zero.
                        short[] values = new short[readInt(ctx.stream)];
                        node.slots[4] = values;
                        // The first of these 17 bytes decides whether int tables follow. When it
                        // is above 3, a var short count is stored in short 0 and that many int
                        // arrays are read.
                        byte[] data = readByteArray(17, ctx);
                        node.slots[1] = data;
                        if (((byte[]) node.slots[1])[0] > 3) {
                            setShort(0, readVarShort(ctx), node);
                            if (getShort(0, node) > 0) {
                                // The table array is created only for a positive count. With a
                                // count of zero the loop below does not run, so slot 2 is never
                                // touched.
                                int[][] tables = new int[getShort(0, node)][];
                                node.slots[2] = tables;
                            }
                            for (int n = 0; n < getShort(0, node); n++) {
                                ((int[][]) node.slots[2])[n] = (int[]) readObject((byte) -89, false, false, ctx);
                            }
                        }
                        break;
                    }
                case 52:
                    // The count is multiplied by 8 (shift by 3); for example, 3 reads 24 shorts,
                    // while type 89 below reads exactly the count.
                    result = readShortArray(readVarShort(ctx) << 3, ctx);
                    break;
                case 53:
                    {
                        ScriptNode node = new ScriptNode(14);
                        result = node;
                        node.load(ctx);
                        break;
                    }
                case 68:
                    {
                        ScriptNode node = new ScriptNode(31);
                        result = node;
                        node.load(ctx);
                        break;
                    }
                case 71:
                    {
                        ScriptNode node = new ScriptNode(38);
                        result = node;
                        node.load(ctx);
                        break;
                    }
                case 76:
                    {
                        ScriptBlock block = new ScriptBlock();
                        result = block;
                        block.load(ctx);
                        break;
                    }
                case 83:
                    {
                        ScriptNode node = new ScriptNode(79);
                        result = node;
                        node.load(ctx);
                        break;
                    }
                case 85:
                    {
                        ScriptTable table = new ScriptTable();
                        result = table;
                        table.load(ctx);
                        break;
                    }
                case 88:
                    {
                        SampleFilter filter = new SampleFilter(0);
                        result = filter;
                        filter.load(ctx);
                        break;
                    }
                case 89:
                    result = readShortArray(readVarShort(ctx), ctx);
                    break;
                case 90:
                    {
                        ScriptSequence sequence = new ScriptSequence();
                        result = sequence;
                        sequence.load(ctx);
                        break;
                    }
                case 91:
                    {
                        ScriptNode node = new ScriptNode(106);
                        result = node;
                        node.load(ctx);
                        break;
                    }
                case 93:
                    {
                        ScriptNode node = new ScriptNode(60);
                        result = node;
                        node.load(ctx);
                        break;
                    }
                case 96:
                    {
                        ListNode list = new ListNode(1);
                        result = list;
                        list.load(ctx);
                        break;
                    }
                case 97:
                    {
                        ScriptNode node = new ScriptNode(12);
                        result = node;
                        node.load(ctx);
                        break;
                    }
                case 98:
                    {
                        ListNode list = new ListNode(0);
                        result = list;
                        list.load(ctx);
                        break;
                    }
                // An unknown type still takes up an index and stores null at it, so the indices of
                // later objects stay in step with the stream.
                default:
                    result = null;
                    break;
            }
            objects[index] = result;
            return result;
        }
        if (code == 1) {
            return null;
        }
        // References start at code 2. Each non-null parent, in order, covers the next
        // exportedCount numbers, and what is left indexes this context's own objects. Example:
        // parents exporting 3 and 2 with code 7 give ref 5, then 2 after the first parent, then 0
        // after the second, which selects ctx.objects[0]. A null parent uses up no numbers.
        short ref = (short) (code - 2);
        int parentCount = ctx.parentCount;
        for (int n = 0; n < parentCount; n++) {
            Context parent = ctx.parents[n];
            if (parent != null) {
                if (ref < parent.exportedCount) {
                    return parent.exported[ref];
                }
                ref -= parent.exportedCount;
            }
        }
        // A ref beyond objectCount gives null instead of an exception.
        if (ref < ctx.objectCount) {
            return ctx.objects[ref];
        }
        return null;
    }

    /**
     * Builds the rows of the panel from the list's items (and the title row when asked for)
     * and returns the largest extent of the rows built, or -1 when none was built.
     */
    public static int buildLines(boolean primary, boolean withTitle, ListNode list, TextPanel panel) {
        // The panel holds at most 7 rows, so rowCount plus the title row must not go past 7 or the
        // row loop runs out of array.
        reset(panel);
        panel.shapes = new short[7][];
        panel.lines = new SampleFilter[7];
        int maxExtent = -1;
        int rowCount = 0;
        int extra;
        // The title row, when present, is row 0, and item rows follow it.
        if (withTitle) {
            extra = 1;
        } else {
            extra = 0;
        }
        int firstItem = 0;
        // This block only sets rowCount and firstItem. A null list leaves both at 0, so at most
        // the title row is built and list is never used in the loop.
        measure: {
            if (list != null) {
                boolean scrolled = list.scrolled;
                short offset;
                if (list.scrolled) {
                    // The frame's top is used when the list scrolls and its left otherwise. In the
                    // branch below scrolled is true, so the vertical getters are the ones used
                    // there.
                    offset = getTop(list.frame);
                } else {
                    offset = getLeft(list.frame);
                }
                short position = offset;
                if (scrolled) {
                    short limit;
                    if (list.scrolled) {
                        limit = getMaxTop(list);
                    } else {
                        limit = getMaxLeft(list);
                    }
                    // The number of visible rows is worked out only while the position is below
                    // the limit. Example: an item step of 20 and a first item top of 5 give a gap
                    // of 15; position 30 gives (30+15)/20 = 2 rows, and a start of 40 makes item 2
                    // the first row.
                    if (position < limit) {
                        short step = getHeight(list.items[1]);
                        int gap = step - getTop(list.items[0]);
                        short start;
                        if (list.scrolled) {
                            start = getShort(8, list.frame);
                        } else {
                            start = getShort(7, list.frame);
                        }
                        rowCount = (position + gap) / step;
                        firstItem = start / step;
                        break measure;
                    }
                }
                // Otherwise every item gets a row, but a list that does not scroll gets a single
                // row for the whole list when it has items.
                int itemCount = list.itemCount;
                rowCount = itemCount;
                if (!scrolled && itemCount > 0) {
                    rowCount = 1;
                }
            }
        }
        for (int row = 0; row < rowCount + extra; row++) {
            Context source = (Context) panel.source.slots[1];
            // distance is always 0 or negative, so absDistance equals row and each row is moved 50
            // units further down; for example, row 3 moves by 150.
            int distance = 0 - row;
            int absDistance = distance;
            if (distance < 0) {
                absDistance = -distance;
            }
            int offsetY = absDistance * 50;
            int layoutIndex;
            // Even and odd rows alternate between two layouts: 2 and 1 for primary rows, 4 and 3
            // for the others.
            if (primary) {
                if (absDistance % 2 == 0) {
                    layoutIndex = 2;
                } else {
                    layoutIndex = 1;
                }
            } else {
                if (absDistance % 2 == 0) {
                    layoutIndex = 4;
                } else {
                    layoutIndex = 3;
                }
            }
            ScriptNode layout = (ScriptNode) getObject(layoutIndex, source);
            // Slot 1 of the layout is an int table. Entry 0 is the point count, entry 1 a base
            // extent, entry 2 the style and entry 3 a flag, and coordinate pairs start at entry 4.
            short pointCount = (short) ((int[]) layout.slots[1])[0];
            short style = (short) ((int[]) layout.slots[1])[2];
            boolean flagged = ((int[]) layout.slots[1])[3] != 0;
            panel.shapes[row] = newShape(pointCount, (byte) 2, (byte) 0, (byte) 2);
            panel.shapes[row][4] = 1;
            panel.shapes[row][5] = 0;
            short pos = 4;
            for (int point = 0; point < pointCount; point++) {
                int[] coords = new int[2];
                coords[0] = ((int[]) layout.slots[1])[pos];
                coords[1] = 0;
                int y = ((int[]) layout.slots[1])[pos + 1];
                int value = y;
                // The first point keeps its y value and every later point is shifted by the row
                // offset; for example, y 10 on row 2 becomes 110.
                if (point != 0) {
                    value = y + offsetY;
                }
                setPoint(point, (short) value, coords, panel.shapes[row]);
                pos += 2;
            }
            // The extent depends on rowCount rather than on the row itself: rowCount 3 with a base
            // of 12 gives (2+1)*50+12 = 162. rowCount 0 gives 100 plus the base.
            int fromLast = 0 - (rowCount - 1);
            int span = fromLast;
            if (fromLast < 0) {
                span = -fromLast;
            }
            int clamped = span;
            if (0 > span) {
                clamped = 0;
            }
            int extent = (clamped + 1) * 50 + ((int[]) layout.slots[1])[1];
            panel.lines[row] = new SampleFilter(0);
            SampleFilter line = panel.lines[row];
            applyStyle(line.style, style, line);
            if (row == 0 && withTitle) {
                ScriptNode title = panel.title;
                SampleFilter titleLine = panel.lines[row];
                bindContent(title, titleLine.content, titleLine);
            } else {
                ScriptNode item;
                // In a scrolling list, each row after the title shows the item at firstItem plus
                // its position. A list that does not scroll is bound to its single row as a whole.
                if (list.scrolled) {
                    item = list.items[row - extra + firstItem];
                } else {
                    item = list;
                }
                SampleFilter itemLine = panel.lines[row];
                bindContent(item, itemLine.content, itemLine);
            }
            setFlag(flagged, panel.lines[row]);
            panel.lines[row].shape = panel.shapes[row];
            // Primary rows go to layer 0 and the others to layer 1, so one panel can hold both
            // sets from two calls.
            if (primary) {
                panel.layers[0].add(panel.lines[row]);
            } else {
                panel.layers[1].add(panel.lines[row]);
            }
            if (extent > maxExtent) {
                maxExtent = extent;
            }
        }
        return maxExtent;
    }

    /** Writes the saved state of the node to the output node, by the node's type. */
    private static void writeState(ScriptNode out, ScriptNode node) {
        // Types 46, 56 and 34 have their own field layouts, and every other type is saved as a
        // valid flag followed by its raw data bytes. readState reads each layout back in the same
        // order.
        byte type = node.type;
        if (type != 46) {
            if (type != 56) {
                if (type != 34) {
                    // The generic form writes the valid flag as an int (1 or 0), then getLength
                    // bytes of slot 2, and then sets short 0 back to 0.
                    resetData(0, node);
                    int valid;
                    if (isValid(node)) {
                        valid = 1;
                    } else {
                        valid = 0;
                    }
                    writeInt(valid, out);
                    writeBytes((byte[]) node.slots[2], getLength(node), out);
                    setShort(0, (short) 0, node);
                    return;
                }
                // This order must match the type 34 branch of readState: a byte, two ints, the
                // three values, and a closing byte.
                writeByte((byte) getInt(2, node), out);
                writeInt(getInt(0, node), out);
                writeInt(getInt(1, node), out);
                int[] values = (int[]) node.slots[2];
                for (int n = 0; n < 3; n++) {
                    writeInt(values[n], out);
                }
                writeByte((byte) getInt(3, node), out);
                // Marking the output valid is what lets readState restore these typed layouts;
                // readState skips them when the input is not valid.
                setValid(true, out);
                return;
            }
            // The eight values are written in the order 1, 0, 6, 7, 2, 3, 4, 5, and each of the
            // three entries then interleaves slots 2, 1, 4, 5 and 3. readState reads them back in
            // exactly this sequence.
            writeInt(getValue(1, node), out);
            writeInt(getValue(0, node), out);
            writeInt(getValue(6, node), out);
            writeInt(getValue(7, node), out);
            writeInt(getValue(2, node), out);
            writeInt(getValue(3, node), out);
            writeInt(getValue(4, node), out);
            writeInt(getValue(5, node), out);
            for (int n = 0; n < 3; n++) {
                writeInt(((int[]) node.slots[2])[n], out);
                writeInt(((int[]) node.slots[1])[n], out);
                writeInt(((int[]) node.slots[4])[n], out);
                writeInt(((int[]) node.slots[5])[n], out);
                writeInt(((int[]) node.slots[3])[n], out);
            }
            setValid(true, out);
            return;
        }
        // Type 46 holds the config flag as a byte and the config's second setting as a short, then
        // fixed zero fields, the node's level, and the ints 1, 1, 0.
        ScriptNode config = getConfig();
        short firstSetting = getShort(0, config);
        short secondSetting = getShort(2, (ScriptNode) config.slots[1]);
        byte level = (byte) getValue(0, node);
        if (firstSetting != 0) {
            writeByte((byte) 1, out);
        } else {
            writeByte((byte) 0, out);
        }
        writeShort(secondSetting, out);
        writeByte((byte) 0, out);
        writeByte((byte) 0, out);
        writeShort((short) 0, out);
        writeShort((short) 0, out);
        writeByte((byte) 0, out);
        writeByte(level, out);
        writeInt(1, out);
        writeInt(1, out);
        writeInt(0, out);
        setValid(true, out);
    }

    /** Reads the saved state of the node back from the input node, by the node's type. */
    private static void readState(ScriptNode in, ScriptNode node) {
        // The same type dispatch as writeState. In the typed branches a node is only changed when
        // the input is marked valid.
        byte type = node.type;
        if (type != 46) {
            if (type != 56) {
                if (type != 34) {
                    resetData(0, node);
                    boolean valid;
                    // Unlike the typed branches, the generic branch does not check the input's
                    // valid flag. It takes validity from the first int it reads.
                    if (readInt(in) == 1) {
                        valid = true;
                    } else {
                        valid = false;
                    }
                    setValid(valid, node);
                    byte[] data = (byte[]) node.slots[2];
                    int length = getLength(node);
                    // Int 1 of the input is its read position. The data is copied from there, and
                    // the position is then moved past the copied bytes.
                    System.arraycopy((byte[]) in.slots[2], getInt(1, in), data, 0, length);
                    setInt(1, getInt(1, in) + length, in);
                    setShort(0, (short) 0, node);
                    return;
                }
                if (isValid(in)) {
                    setInt(2, readByte(in), node);
                    setInt(0, readInt(in), node);
                    setInt(1, readInt(in), node);
                    int[] values = (int[]) node.slots[2];
                    for (int n = 0; n < 3; n++) {
                        values[n] = readInt(in);
                    }
                    setInt(3, readByte(in), node);
                }
                return;
            }
            if (isValid(in)) {
                setValue(1, readInt(in), node);
                setValue(0, readInt(in), node);
                setValue(6, readInt(in), node);
                setValue(7, readInt(in), node);
                setValue(2, readInt(in), node);
                setValue(3, readInt(in), node);
                setValue(4, readInt(in), node);
                setValue(5, readInt(in), node);
                for (int n = 0; n < 3; n++) {
                    ((int[]) node.slots[2])[n] = readInt(in);
                    ((int[]) node.slots[1])[n] = readInt(in);
                    ((int[]) node.slots[4])[n] = readInt(in);
                    ((int[]) node.slots[5])[n] = readInt(in);
                    ((int[]) node.slots[3])[n] = readInt(in);
                }
            }
            return;
        }
        if (isValid(in)) {
            int firstSetting;
            // Only the flag and the level are kept. The second setting and the fixed fields are
            // read just to move past them.
            if (readByte(in) != 0) {
                firstSetting = 1;
            } else {
                firstSetting = 0;
            }
            readShort(in);
            readByte(in);
            readByte(in);
            readShort(in);
            readShort(in);
            readByte(in);
            byte level = readByte(in);
            readInt(in);
            readInt(in);
            readInt(in);
            ScriptNode config = getConfig();
            setShort(0, (short) firstSetting, config);
            // A cleared flag also clears the config's slot 1 node.
            if (firstSetting == 0) {
                ((ScriptNode) config.slots[1]).clear();
            }
            setValue(0, (int) level, node);
        }
    }

    /**
     * Prepares the node as a record buffer. Mode 0 loads the stored record and checks its
     * checksum; modes 1 and 2 create an empty buffer of the given size after the header.
     */
    public static void openRecord(ResourceKey key, byte mode, int size, boolean flag, ScriptNode node) {
        // Int 3 starts at -1, meaning the size is not yet known, which is what makes mode 0 ask
        // the record store.
        node.slots[3] = new byte[4];
        setShort(1, mode, node);
        setInt(3, -1, node);
        ResourceKey copy = new ResourceKey(key);
        node.slots[4] = copy;
        switch ((byte) getShort(1, node)) {
            case 0:
                if (getInt(3, node) < 0) {
                    ResourceKey storedKey = (ResourceKey) node.slots[4];
                    int recordSize = 0;
                    RecordStore store = null;
                    try {
                        // The store is named from the key and opened with creation allowed. The
                        // size taken is that of the record just below the next record id. Any
                        // exception leaves recordSize at 0, so int 3 stays -1.
                        store = RecordStore.openRecordStore(keyToString(storedKey, 0, keyLength(storedKey.bytes)), true);
                        recordSize = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Exception e) {}
                    // Closing is done in its own try, so the store is still closed when the size
                    // lookup fails.
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Exception e) {}
                    if (recordSize > 0) {
                        setInt(3, recordSize, node);
                    }
                }
                // Int 0 holds the capacity. A buffer is allocated only for a positive size, and
                // without a buffer the record is reported invalid through short 0.
                setInt(0, getInt(3, node), node);
                if (getInt(0, node) > 0) {
                    byte[] data = new byte[getInt(0, node)];
                    node.slots[2] = data;
                }
                if ((byte[]) node.slots[2] != null) {
                    // The allocated buffer is only a marker here, because readRecord returns the
                    // array that replaces it.
                    byte[] data = readRecord((ResourceKey) node.slots[4], null, 0, false);
                    node.slots[2] = data;
                    int length;
                    if ((byte[]) node.slots[2] == null) {
                        length = -1;
                    } else {
                        // Ints 0, 3 and 2 all take the record's length, and the read position in
                        // int 1 starts just after the header.
                        setInt(0, ((byte[]) node.slots[2]).length, node);
                        setInt(3, getInt(0, node), node);
                        length = getInt(0, node);
                        setInt(2, length, node);
                        setInt(1, headerSize(), node);
                    }
                    if (length != -1) {
                        int valid;
                        // The checksum covers the bytes after the header and is compared with the
                        // int stored at offset 0. The position is set to 0 for that read and then
                        // put back after the header. A record no longer than its header counts as
                        // invalid.
                        if (getInt(3, node) > headerSize()) {
                            int sum = (int) checksum((byte[]) node.slots[2], headerSize(), getInt(2, node) - headerSize());
                            setInt(1, 0, node);
                            int stored = readInt(node);
                            setInt(1, headerSize(), node);
                            if (sum == stored) {
                                valid = 1;
                            } else {
                                valid = 0;
                            }
                        } else {
                            valid = 0;
                        }
                        setShort(0, (short) valid, node);
                        return;
                    }
                }
                setShort(0, (short) 0, node);
                return;
            case 1:
            case 2:
                {
                    // A new buffer holds the header plus size bytes, with the position, length and
                    // int 3 all set at the header's end; for example, size 100 gives an array of
                    // 100 plus the header size. Short 0 is set to 1 here.
                    int header = headerSize();
                    setInt(0, size + header, node);
                    byte[] data = new byte[getInt(0, node)];
                    node.slots[2] = data;
                    setInt(3, header, node);
                    setInt(1, header, node);
                    setInt(2, header, node);
                    setShort(0, (short) 1, node);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Loads the resource with the given id after its dependencies, or reuses it when it is
     * already loaded, and counts one more user of it.
     */
    public static ScriptNode loadResource(int id, short priority, int flags, ScriptNode registry) {
        // Up to 12 dependency ids are collected.
        int[] dependencies = new int[12];
        int dependencyCount = getDependencies(id, dependencies, registry);
        ScriptNode found = findLoaded(id, registry);
        ScriptNode result = found;
        int loaded;
        if (found != null && isLoaded(found)) {
            loaded = 1;
        } else {
            loaded = 0;
        }
        Context ctx;
        if (loaded == 0) {
            // A new context gets the registry's slot 1 node as its owner, an id taken from bits of
            // the resource id, and room for one parent per dependency.
            ScriptNode owner = (ScriptNode) registry.slots[1];
            int groupId = extractBits(id, 1073709056, 15) + 0;
            Context created = new Context();
            created.owner = owner;
            created.id = (short) groupId;
            ctx = created;
            created.parentCount = dependencyCount;
            created.parents = new Context[created.parentCount];
        } else {
            ctx = (Context) found.slots[1];
        }
        // Dependencies are loaded on every call, so each one also gains a user each time. Parents
        // are stored only for a new context, in dependency order, which is the order readObject
        // searches them.
        for (int n = 0; n < dependencyCount; n++) {
            ScriptNode dependency = loadResource(dependencies[n], priority, flags, registry);
            if (loaded == 0) {
                ctx.parents[n] = (Context) dependency.slots[1];
            }
        }
        if (!isReady(ctx)) {
            int busy;
            // A context in any state other than 0 or 6 is treated as already in progress and is
            // not started again.
            if (ctx.state != 6 && ctx.state != 0) {
                busy = 1;
            } else {
                busy = 0;
            }
            if (busy == 0) {
                int deferred;
                // When short 0 of the registry is 0, the context is queued on current's slot 6
                // Vector instead of being loaded now. Both paths set state 1 first.
                if (getShort(0, registry) == 0) {
                    deferred = 1;
                } else {
                    deferred = 0;
                }
                Context target = ctx;
                if (lowMemory) {
                    Runtime.getRuntime().gc();
                }
                if (deferred != 0) {
                    Vector queue = (Vector) current.slots[6];
                    target.state = 1;
                    queue.addElement(target);
                } else {
                    target.state = 1;
                    loadNow(target);
                }
            }
        }
        // A new resource is recorded in the registry's slot 2 array at an index taken from the
        // id's bits. An entry already there is reused and bound to the new context, with the id
        // stored as value 0.
        if (loaded == 0) {
            Context target = ctx;
            int slot = extractBits(id, 32767, 0);
            ScriptNode entry = ((ScriptNode[]) registry.slots[2])[slot];
            if (entry == null) {
                ScriptNode created = new ScriptNode(64);
                entry = created;
                ((ScriptNode[]) registry.slots[2])[slot] = created;
            }
            entry.slots[1] = target;
            setValue(0, id, entry);
            result = entry;
        }
        // Value 1 counts users. Every call adds one, whether the resource was new or already
        // loaded.
        setValue(1, getValue(1, result) + 1, result);
        return result;
    }
}
