/*
 * Static helpers that work on a scene tree of ScriptNode objects and on the byte, short and int
 * data those nodes carry. Child lists are singly linked through the nodes' slot arrays, and the
 * list helpers keep head and tail slots in step. Other methods decode compact binary input
 * (varints, unsigned triples, packed samples), write big-endian ints into node buffers, and size,
 * place and select board and list items. There is also a CRC-32 checksum and a linear congruential
 * generator whose seed lives in the shared current node. Most methods act through the root
 * screen's levels list, and several must run in a fixed order such as pause, update, start.
 */
import java.util.Vector;

public final class ByteLayoutEngine {
    public static byte[] buffer;
    public static ScriptNode currentNode;
    public static Vector pending;
    public static StackPile context;
    public static int[] counts;
    public static boolean paused;
    public static hrcc midlet;
    public static Object lock;
    /**
     * Slot 0 of this node holds the seed that nextRandom reads and rewrites on each call, so it
     * must be set before random numbers are drawn.
     */
    public static ScriptNode current;
    public static Canvas2 clipRegions;
    public static int[] levels;
    public static GameScreen cache;
    public static hrcc app;
    /**
     * Starts true; nothing in this class reads or changes it.
     */
    public static boolean enabled = true;

    public static void encodeChannels(boolean reposition, BoardView view) {
        // count is the number of columns whose rule flag is clear, and it also packs those columns
        // into the front of columnSlots.
        int count = 0;
        ScriptNode panel = view.hiddenViews[1];
        // The panel is paused before the columns are rebound and started again at the end, so it
        // never runs with half-updated bindings.
        panel.pause();
        Flags rules = view.rules;
        for (int column = 0; column < 5; column++) {
            if (!rules.isSet(column)) {
                if (reposition) {
                    ScriptNode columnNode = view.columns[column];
                    // Keeps each column's x and resets only its y to 35.
                    setPosition(getX(view.columns[column]), (short) 35, columnNode);
                }
                ScriptNode columnNode = view.columns[column];
                SampleFilter filter = view.columnSlots[count];
                bindFilter(columnNode, filter.length, filter);
                view.images[1].add(view.columnSlots[count]);
                count++;
            }
        }
        // Scales the active column count onto 0..1100; for example 3 active columns give 3 * 1100
        // / 5 = 660, and all 5 give 1100.
        setValue(1, count * 1100 / 5, panel);
        panel.start();
    }

    public static void unlinkNode(ScriptNode node, ScriptNode parent) {
        // Children form a singly linked list: slots[1] is the next sibling, and the parent's
        // slots[4] is the head and slots[3] the tail.
        ScriptNode next = (ScriptNode) node.slots[1];
        ScriptNode previous = null;
        // Walks from the head to find the node's predecessor, which stays null when the node is
        // the head; the node is expected to be in this parent's list.
        for (ScriptNode cursor = (ScriptNode) parent.slots[4]; cursor != null && node != cursor; cursor = (ScriptNode) cursor.slots[1]) {
            previous = cursor;
        }
        if (next == null) {
            // Removing the last child moves the tail back to the predecessor.
            parent.slots[3] = previous;
        }
        if (previous != null) {
            previous.slots[1] = next;
        } else {
            parent.slots[4] = next;
        }
        node.slots[1] = null;
        refreshNode(node);
    }

    public static void initSession(int mode, int value, boolean autoMode, Handler handler) {
        resetHandler(handler);
        handler.running = true;
        handler.autoMode = autoMode;
        setValue(0, mode, handler);
        // Sets bits 0x10 and 0x20 of int 3 one at a time, keeping its other bits.
        setValue(3, getIntAt(3, handler) | 0x10, handler);
        setValue(3, getIntAt(3, handler) | 0x20, handler);
        setValue(1, value, handler);
        handler.content = new ScriptNode(77);
    }

    private static void applyFlags(boolean holdSecondary, boolean holdPrimary, Scene scene) {
        // Outside mode 4, a creature that is released and not in state 1 is also refreshed; in
        // mode 4 only its state changes.
        if (scene.mode != 4) {
            Creature primary = scene.primary;
            Creature secondary = scene.secondary;
            // A held creature always goes to state 2, while a released one in state 1 is left as
            // it is.
            if (holdPrimary) {
                setState(2, primary);
            } else if (primary.state != 1) {
                setState(0, primary);
                refresh(true, primary);
            }
            if (holdSecondary) {
                setState(2, secondary);
            } else if (secondary.state != 1) {
                setState(0, secondary);
                refresh(true, secondary);
            }
        } else {
            Creature primary = scene.primary;
            Creature secondary = scene.secondary;
            if (holdPrimary) {
                setState(2, primary);
            } else if (primary.state != 1) {
                setState(0, primary);
            }
            if (holdSecondary) {
                setState(2, secondary);
            } else if (secondary.state != 1) {
                setState(0, secondary);
            }
        }
    }

    public static void readTriple(Context context, short[] values) {
        // Each byte is masked to 0..255, so bytes such as 0xFF become 255 rather than -1.
        values[0] = (short) (readByte(context.source) & 0xFF);
        values[1] = (short) (readByte(context.source) & 0xFF);
        values[2] = (short) (readByte(context.source) & 0xFF);
    }

    public static void finishBlock(int depth, ScriptNode node) {
        PuzzleBoard board = (PuzzleBoard) node.slots[3];
        ScriptNode child = (ScriptNode) node.slots[2];
        getRootScreen().levels.add(child);
        // A depth of -1 is resolved from the board: a negative count uses the node's int 1,
        // otherwise 0.
        int resolved = depth;
        if (-1 == depth) {
            if (computeCount(board) < 0) {
                resolved = getIntAt(1, node);
            } else {
                resolved = 0;
            }
        }
        // An explicit or resolved depth is stored only when the board has none yet (depth 0).
        if (board.depth == 0) {
            board.depth = resolved;
        }
        board.start();
        board.update(0, 0);
    }

    public static void writeTriple(short[] values, ScriptNode node) {
        ((short[]) node.slots[6])[0] = (short) values[0];
        ((short[]) node.slots[6])[1] = (short) values[1];
        ((short[]) node.slots[6])[2] = (short) values[2];
        // Refreshed after all three values are written, so the node is never redrawn with a mix of
        // old and new values.
        refreshNode(node);
    }

    private static void computeLimit(int index, Board board) {
        // Boards with more than one row use the fixed limit 5.
        if (countRows(board.config.rows) > 1) {
            board.metrics[6] = 5;
            return;
        }
        int total = getTotal(board.cells[index]);
        int[] digits = new int[10];
        splitDigits(total, digits);
        // Each cell owns 20 positions, so cell index i covers positions i * 20 up to (i + 1) * 20.
        int position = index * 20;
        int end = (index + 1) * 20;
        for (int digit = 9; digit >= 0; digit--) {
            // advance by this digit's count, never past the end of the row
            for (int step = 0; step < digits[digit] && position < end; position++, step++) {
            }
        }
        // position - index * 20 is the digit total capped at 20; for a total of 7 it is (7 - 1) /
        // 5 = 1, so 58 - 1 * 12 / 2 = 52, and for a total of 0 Java's truncating division gives 0
        // and the limit stays 58.
        board.metrics[6] = 58 - ((position - 1 - index * 20) / 5 + 1 - 1) * 12 / 2;
    }

    public static void finalizeBlock(ScriptNode node) {
        // Only a set value 0 triggers the swap through configureAndGet; when the state page's int
        // 0 is zero, the page's previous setting is kept in state 3 of this node.
        if (getValueOf(0, node) != 0) {
            ScriptNode page = getStatePage();
            if (getIntAt(0, page) == 0) {
                setStateAt(3, configureAndGet(getStateAt(3, node), page), node);
            }
            setValueOf(0, (short) 0, node);
        }
        setStateAt(1, 0, node);
        // Takes the node's child out of the root levels list, which finishBlock had added.
        removeFrom((ScriptNode) node.slots[2], getRootScreen().levels);
    }

    private static void updateDimensions(ScriptNode node) {
        int width = 0;
        int height = 0;
        // An empty count leaves width and height at 0.
        if (getCountOf(0, node) > 0) {
            int[] digits = new int[10];
            splitDigits(getCountOf(0, node), digits);
            int total = 0;
            for (int digit = 9; digit >= 0; digit--) {
                total += digits[digit];
            }
            // Items are laid out up to 5 per column in at most 4 columns, so the total is capped
            // at 20.
            if (total > 20) {
                total = 20;
            }
            // Each group of 5 items adds 12 to the width; 7 items give ((7 - 1) / 5 + 1) * 12 - 1
            // = 23.
            width = ((total - 1) / 5 + 1) * 12 - 1;
            if (total >= 5) {
                total = 5;
            }
            // Height grows by 2 per item for up to 5 items; 3 items give 13 and 5 or more give 17.
            height = (total - 1) * 2 + 9;
            if (getValueOf(5, node) != 0) {
                width++;
                height++;
            }
        }
        // setSize is called only when a dimension changed.
        if (height != getHeight(node) || width != getWidth(node)) {
            setSize((short) width, (short) height, node);
        }
    }

    public static void loadChildren(ScriptNode node, ScriptNode[] children) {
        Context context = (Context) node.slots[1];
        for (int i = 0; i < 2; i++) {
            // Context children 0 and 1 go to slots 4 and 5, children 2 and 3 to slots 2 and 3,
            // children 4 and 5 to slots 6 and 7, and child 6 to slot 0; slot 1 is left as it was.
            children[4 + i] = (ScriptNode) getChildAt(0 + i, context);
            children[2 + i] = (ScriptNode) getChildAt(2 + i, context);
            children[6 + i] = (ScriptNode) getChildAt(4 + i, context);
        }
        children[0] = (ScriptNode) getChildAt(6, context);
    }

    private static void insertNode(ScriptNode node, ScriptNode parent) {
        // Inserts only while the parent's value 0 is zero; otherwise the call does nothing.
        if (getValueOf(0, parent) == 0) {
            if (!hasChildren(parent)) {
                attachNode(node, (ScriptNode) parent.slots[1], parent);
                return;
            }
            // Appends at the tail, so the new node becomes the last sibling.
            if ((ScriptNode) parent.slots[3] != null) {
                ((ScriptNode) parent.slots[3]).slots[1] = node;
                parent.slots[3] = node;
                return;
            }
            // An empty list makes the node both head and tail.
            parent.slots[4] = node;
            parent.slots[3] = node;
        }
    }

    public static void updateMark(boolean marked, ScriptNode node) {
        // Only type 12 stores the mark; other nodes pass it to their slot 0 node when that node's
        // value 9 is set.
        if (node.type != 12) {
            if ((ScriptNode) node.slots[0] != null && getValueOf(9, (ScriptNode) node.slots[0]) != 0) {
                applyMark(marked, (ScriptNode) node.slots[0]);
            }
            return;
        }
        setValueOf(10, (short) (marked ? 1 : 0), node);
    }

    public static void setDepth(int depth, ScriptNode node) {
        PuzzleBoard board = (PuzzleBoard) node.slots[3];
        // Here -1 resolves the other way round from finishBlock: a negative count gives 0,
        // otherwise the node's int 1.
        if (-1 == depth) {
            if (computeCount(board) < 0) {
                depth = 0;
            } else {
                depth = getIntAt(1, node);
            }
        }
        board.depth = depth;
        board.update(0, 0);
        board.reset2();
        removeFrom((ScriptNode) node.slots[2], getRootScreen().levels);
    }

    /**
     * Recursive walk that steps from and to along their slots[2] links until they meet, clearing
     * selection on the from side and re-selecting the to side as it unwinds.
     */
    public static void moveNode(ScriptNode from, ScriptNode to, int distance) {
        if (from == to) {
            return;
        }
        int remaining = distance;
        ScriptNode pending = null;
        // A non-positive distance deselects from and steps it one link; if that link already
        // reaches to, to is selected at once.
        if (distance <= 0) {
            setSelected(false, from);
            ScriptNode next = from = (ScriptNode) from.slots[2];
            remaining = distance + 1;
            if (next == to) {
                setSelected(true, to);
            }
        }
        // A non-negative distance steps to instead and queues its old value for selection after
        // the recursive call, so nodes are selected in reverse of the order they were passed. With
        // distance 0 both sides step and the remaining distance stays 0.
        if (distance >= 0) {
            pending = to;
            to = (ScriptNode) to.slots[2];
            remaining--;
        }
        moveNode(from, to, remaining);
        if (pending != null) {
            setSelected(true, pending);
        }
    }

    private static void setFlagsIfChanged(boolean selected, boolean announce, boolean announceValue, ScriptNode node) {
        // Nodes whose value 9 is clear ignore selection changes completely.
        if (getValueOf(9, node) != 0) {
            // Event -127 is sent only when the stored selection in value 11 actually changes;
            // event -124 below is sent on every selecting call that asks for it.
            if ((selected ? 1 : 0) != getValueOf(11, node)) {
                setValueOf(11, (short) (selected ? 1 : 0), node);
                int value;
                if (selected) {
                    value = 1;
                } else {
                    value = 0;
                }
                dispatchEvent(node, -127, value, node);
            }
            if (selected && announce) {
                int value;
                if (announceValue) {
                    value = 1;
                } else {
                    value = 0;
                }
                dispatchEvent(node, -124, value, node);
            }
        }
    }

    // Character class flags for a single byte of text.
    private static int charClass(byte b) {
        int code = b & 0xFF;
        int flags;
        if (b == 0) {
            flags = 14;
        } else if (b == 32 || b == 29 || b == -83 || b == 9) {
            flags = 14;
        } else if (b == 13 || b == 10 || b == 13) {
            flags = 30;
        } else if (b == 31) {
            flags = 32;
        } else if (b == 13) {
            flags = 30;
        } else if (code <= 47) {
            flags = 2180;
        } else if (code <= 57) {
            flags = 1156;
        } else if (code <= 64) {
            flags = 2180;
        } else if (code <= 90) {
            flags = 644;
        } else if (code <= 96) {
            flags = 2180;
        } else if (code <= 122) {
            flags = 644;
        } else if (code <= 191) {
            flags = 2180;
        } else if (code <= 255) {
            flags = 644;
        } else {
            flags = 2180;
        }
        return flags;
    }

    private static void writeInt(int value, ScriptNode node) {
        // Every node type except 27 receives the int as two shorts, high half first.
        if (node.type != 27) {
            writeShort((short) (value >> 16), node);
            writeShort((short) (value & 0xFFFF), node);
            return;
        }
        byte[] bytes = (byte[]) node.slots[3];
        // Type 27 writes the four bytes big-endian, most significant first, before copying them
        // into the node's buffer.
        bytes[0] = (byte) (0xFF & value >> 24);
        bytes[1] = (byte) (0xFF & value >> 16);
        bytes[2] = (byte) (0xFF & value >> 8);
        bytes[3] = (byte) (0xFF & value);
        copyBytes(bytes, 4, node);
    }

    public static short readVarShort(Context context) {
        byte first = readByte(context.source);
        // Bit 0 of each byte says another byte follows, and the remaining bits carry the value,
        // lowest group first. A single byte's value is shifted with sign extension.
        int value = first >> 1;
        if ((first & 0x1) != 0) {
            byte second = readByte(context.source);
            // Bits 1..7 of the second byte land at bits 7..13; for bytes 0x05 and 0x04 the value
            // is 2 | 2 << 7 = 258.
            value = second << 6 & ~0x7F | value & 0x7F;
            if ((second & 0x1) != 0) {
                // The third byte supplies bits from 14 upward, and its own low bit is dropped.
                // Bits above 15 are lost in the cast to short.
                value = readByte(context.source) << 13 & ~0x3FFF | value & 0x3FFF;
            }
        }
        return (short) value;
    }

    public static void replaceChild(ListBox list, int oldKey, int newKey) {
        int size = list.size;
        // Every item with the old key is rekeyed, not just the first one.
        for (int i = 0; i < size; i++) {
            if (getValueOf(13, list.items[i]) == oldKey) {
                setItemKey((short) newKey, list.items[i]);
            }
        }
    }

    public static void bringToFront(ScriptNode node) {
        ScriptNode parent = (ScriptNode) node.slots[2];
        // When head and tail are the same node the list holds at most one child, so the unlink and
        // relink is skipped.
        if ((ScriptNode) parent.slots[3] != (ScriptNode) parent.slots[4]) {
            unlinkNode(node, parent);
            // Relinks the node as the new head of its parent's list.
            node.slots[1] = (ScriptNode) parent.slots[4];
            parent.slots[4] = node;
        }
        refreshNode(node);
    }

    public static void setTableEntry(int index, int stage, int count, Board board) {
        ScriptNode cell = board.cells[index];
        setKind(stage, cell);
        // Dimensions are recomputed only when the count changes.
        if (count != getCountOf(0, cell)) {
            setCountOf(0, count, cell);
            updateDimensions(cell);
        }
        if (stage == 2) {
            computeLimit(index, board);
        }
        // y is the column bottom minus the cell's extent, so cells of any height sit on the same
        // baseline.
        setPosition((short) columnX(stage, board), (short) (columnBottom(stage, board) - getExtent(cell)), cell);
        boolean visible;
        // A cell is shown only when it has a count and its stage is above 1.
        if (count != 0 && stage > 1) {
            visible = true;
        } else {
            visible = false;
        }
        setVisible(visible, cell);
    }

    public static void restoreState(Scene scene) {
        // The frame's geometry is read before the frame is moved to (0, 0), so the scene takes
        // over the frame's former place and size.
        short x = getX(scene.frame);
        short y = getY(scene.frame);
        short width = getWidth(scene.frame);
        short height = getHeight(scene.frame);
        layoutRect(x, y, width, height, scene);
        attachChild(scene.parentNode, scene);
        if (scene.overlay != null) {
            attachChild(scene, scene.overlay);
        }
        setPosition((short) 0, (short) 0, scene.frame);
        attachChild(scene, scene.frame);
        addClipRect((short) 0, (short) 0, width, height, scene.canvas);
        setValueOf(5, (short) 1, (ScriptNode) scene);
    }

    private static int copyBytes(byte[] bytes, int length, ScriptNode node) {
        // State 1 is the write cursor into the byte array in slots[2].
        System.arraycopy(bytes, 0, (byte[]) node.slots[2], getStateAt(1, node), length);
        setStateAt(1, getStateAt(1, node) + length, node);
        // State 2 tracks the furthest position ever written; state 3 is set to that mark whenever
        // the cursor passes it.
        if (getStateAt(1, node) > getStateAt(2, node)) {
            setStateAt(2, getStateAt(1, node), node);
            setStateAt(3, getStateAt(1, node), node);
        }
        return length;
    }

    private static int lookupValue(ScriptNode table, byte key, boolean trimmed, boolean variant, boolean preferVariant, ScriptNode source) {
        short[] entries = (short[]) table.slots[1];
        int entry = lookupTable(lookupKey(key, variant, source), source);
        int value;
        // An entry of 255 means the key has no mapping, and the result is 0.
        if (entry == 255) {
            value = 0;
        } else {
            // Each entry spans 8 shorts; word 2 is used when variant and preferVariant are both
            // set, otherwise word 6, and word 4 is added unless trimmed.
            int offset = entry << 3;
            if (variant && preferVariant) {
                value = entries[offset + 2];
            } else {
                value = entries[offset + 6];
            }
            if (!trimmed) {
                value += entries[offset + 4];
            }
        }
        return value;
    }

    public static void setLevel(int level, int value, Board board) {
        ScriptNode panel = board.panels[6];
        // Value 0 is set to -1 while slots[1] is null, so that write happens with no board
        // attached; the board is then linked back before the real level is set.
        panel.slots[1] = null;
        setValue(0, -1, panel);
        panel.slots[1] = board;
        setValue(0, level, panel);
        setValue(1, value, panel);
        panel.start();
    }

    public static void setMode(int mode, boolean flagLast, ScriptNode node) {
        setValue(1, mode, node);
        int duration;
        if (mode == 0) {
            // Modes 0 through 8 have fixed durations, and mode 9 and any other value, negative
            // ones included, get 2500.
            duration = 15;
        } else if (mode == 1) {
            duration = 20;
        } else if (mode == 2) {
            duration = 30;
        } else if (mode == 3) {
            duration = 40;
        } else if (mode == 4) {
            duration = 40;
        } else if (mode == 5) {
            duration = 90;
        } else if (mode == 6) {
            duration = 150;
        } else if (mode == 7) {
            duration = 250;
        } else if (mode == 8) {
            duration = 2000;
        } else {
            duration = 2500;
        }
        setValue(0, duration, node);
        // Value 2 is set only for modes 8 and 9, and only when flagLast is true; otherwise it
        // keeps its previous value.
        if (flagLast && (mode == 9 || mode == 8)) {
            setValue(2, 1, node);
        }
    }

    public static void readBlock(Context context, SampleFilter filter) {
        // The fields are read in stream order: a node, then a 4-byte length, then a one-byte
        // enabled flag.
        filter.node = (ScriptNode) readNode((byte) -1, true, false, context);
        filter.length = readInt(context.source);
        setEnabled(readByte(context.source) != 0, filter);
    }

    public static void resetState(Scene scene) {
        // After state 6 is set, the scene is detached from its parent and the root levels list.
        // Then its frame, overlay, resources and pooled buffers are released, and each reference
        // is cleared.
        scene.state = 6;
        removeFrom(scene, getRootScreen().levels);
        attachChild((ScriptNode) null, (ScriptNode) scene);
        scene.parentNode = null;
        if (scene.frame != null) {
            attachChild((ScriptNode) null, scene.frame);
            scene.frame = null;
        }
        scene.canvas = null;
        if (scene.overlay != null) {
            attachChild((ScriptNode) null, scene.overlay);
            scene.overlay = null;
        }
        if (scene.primaryResource != null) {
            releaseNode(scene.primaryResource);
            scene.primaryResource = null;
        }
        if (scene.secondaryResource != null) {
            releaseNode(scene.secondaryResource);
            scene.secondaryResource = null;
        }
        if (scene.buffers != null) {
            returnToPool(scene.buffers, getPool());
            scene.buffers = null;
        }
    }

    public static boolean isWrapper(ScriptNode node) {
        if (node.type != 103) {
            // A type 103 node counts as a wrapper only if it has exactly one child and that child
            // is itself a wrapper; any other node counts when its value 1 is 2 and its type is 21.
            if ((byte) getValueOf(1, node) == 2 && getTypeOf(true, node) == 21) {
                return true;
            }
            return false;
        }
        if ((byte) getValueOf(1, node) == 1 && isWrapper(((ScriptNode[]) node.slots[1])[0])) {
            return true;
        }
        return false;
    }

    private static void startDecoder(ByteBlock block, ModalInputHandler handler) {
        showStatus(41, false, (ScriptNode) getRootScreen().header.slots[8]);
        // startDecoder, startWorker and startLoader differ only in the status code shown first:
        // 41, 40 and 3.
        StageActor actor = new StageActor(handler, handler.owner, block, 5);
        handler.actor = actor;
        actor.createSub();
    }

    private static void startWorker(ByteBlock block, ModalInputHandler handler) {
        showStatus(40, false, (ScriptNode) getRootScreen().header.slots[8]);
        StageActor actor = new StageActor(handler, handler.owner, block, 5);
        handler.actor = actor;
        actor.createSub();
    }

    public static void pushShort(short value, ScriptNode node) {
        if (node.type != 103) {
            short[] values = (short[]) node.slots[1];
            // Value 1 is the number of shorts already stored; the new short goes at that index and
            // the count grows by one.
            byte count = (byte) getValueOf(1, node);
            setByteOf(1, (byte) (count + 1), node);
            values[count] = value;
            return;
        }
        // A type 103 node forwards the push to its child chosen by value 0.
        pushShort(value, ((ScriptNode[]) node.slots[1])[(byte) getValueOf(0, node)]);
    }

    public static int mapCode(int code, int variant) {
        int result = -1;
        // Codes 0, 1 and 2 map to 8, 7 and 9. Code 3 maps variant 0, 1 and other to 7, 8 and 9,
        // and code 4 maps them to 9, 8 and 7. Any other code gives -1.
        switch (code) {
            case 0:
                result = 8;
                break;
            case 1:
                result = 7;
                break;
            case 2:
                result = 9;
                break;
            case 3:
                {
                    int offset;
                    if (variant == 0) {
                        offset = 0;
                    } else if (variant == 1) {
                        offset = 1;
                    } else {
                        offset = 2;
                    }
                    result = 7 + offset;
                    break;
                }
            case 4:
                {
                    int offset;
                    if (variant == 0) {
                        offset = 2;
                    } else if (variant == 1) {
                        offset = 1;
                    } else {
                        offset = 0;
                    }
                    result = 7 + offset;
                    break;
                }
            default:
                break;
        }
        return result;
    }

    public static void readSamples(int frame, int[] out, int offset, short[] data) {
        // The header is data[0] extra header words, data[1] samples per frame and data[2] sample
        // width; sample data starts at short index 7 + headerSize.
        short headerSize = data[0];
        short sampleWidth = data[2];
        short sampleCount = data[1];
        int base = 7 + headerSize;
        // Offset of the frame in bytes; for widths 2 and 4 it is halved to a short index and base
        // is added, while width 1 keeps a byte offset relative to base.
        int position = frameIndex(frame, data) * sampleWidth * sampleCount;
        if (sampleWidth > 1) {
            position = (position >> 1) + base;
        }
        for (int i = 0; i < sampleCount; i++) {
            int sample;
            if (sampleWidth == 4) {
                // A 4-byte sample joins two shorts, high first, and advances the position twice in
                // total.
                sample = data[position++] << 16 | data[position] & 0xFFFF;
            } else if (sampleWidth == 2) {
                sample = data[position];
            } else {
                // one-byte samples, two packed into each short, high byte first
                sample = (byte) (data[base + (position >> 1)] >> ((~position & 1) << 3));
            }
            position++;
            out[i + offset] = sample;
        }
    }

    public static void selectChild(int index, boolean repaint, boolean announce, boolean announceValue, ListBox list) {
        int previous = list.selected;
        list.selected = index;
        // The old selection is cleared only if it is a valid index different from the new one.
        if (previous >= 0 && previous != index && previous < list.size) {
            setFlags(false, false, list.items[previous]);
        }
        ScriptNode item = list.items[index];
        scrollTo(item, false, list.viewport);
        setFlagsIfChanged(true, announce, announceValue, item);
        updateLayout(list);
        if (repaint) {
            item.invalidate();
        }
        // lastSelected records the index this call selected.
        list.lastSelected = list.selected;
    }

    public static boolean hasChildren(ScriptNode node) {
        // True only when slots[1] is null and slot 2 or slot 4 holds a node.
        return (ScriptNode) node.slots[1] == null
                && ((ScriptNode) node.slots[2] != null || (ScriptNode) node.slots[4] != null);
    }

    private static void decodeNode(ScriptNode node) {
        int id = getIntAt(0, node);
        int kind = getIntAt(1, node);
        ByteBlock block;
        // Kinds 2 and any unknown kind both build a plain ByteBlock from the id.
        if (kind == 1) {
            block = createByKind(id);
        } else if (kind == 2) {
            block = new ByteBlock(id);
        } else if (kind == 3) {
            block = createWidget(id);
        } else {
            block = new ByteBlock(id);
        }
        applyBlock(block, (ScriptNode) node.slots[2]);
    }

    public static void attachNode(ScriptNode parent, ScriptNode first, ScriptNode node) {
        getRootScreen().invalidate();
        // Slot 2 takes the parent and slot 4 the first child, and slot 1 is cleared.
        node.slots[2] = parent;
        node.slots[4] = first;
        node.slots[1] = null;
        ScriptNode child = (ScriptNode) node.slots[5];
        getRootScreen().levels.add(child);
        if (first != null) {
            first.touch(1);
        }
    }

    private static int computeSize(ScriptNode node) {
        byte type = node.type;
        int size;
        if (type == 28) {
            // Type 28 stores its size directly in int 1. Type 74 adds 8 to the sizes of its first
            // int-0 children, found recursively, and any other type counts 4 plus its items.
            size = getIntAt(1, node);
        } else if (type == 74) {
            size = 8;
            for (int i = 0; i < getIntAt(0, node); i++) {
                size += computeSize(((ScriptNode[]) node.slots[1])[i]);
            }
        } else {
            size = 4 + countItems(node);
        }
        return size;
    }

    public static void setParent(ScriptNode parent, ScriptNode node) {
        // Type 15 passes the call to the node in its slots[2].
        if (node.type != 15) {
            if ((ScriptNode) node.slots[4] != parent) {
                node.slots[4] = parent;
                // A null parent is stored without linking or refreshing.
                if (parent == null) {
                    return;
                }
                linkChildren(node);
                refreshNode(node);
            }
        } else {
            setParent(parent, (ScriptNode) node.slots[2]);
        }
    }

    public static int getDepthOf(ScriptNode node) {
        // Type 56 takes its depth from the target held in slot 5 of the root screen's header.
        if (node.type != 56) {
            return getStateAt(0, node);
        }
        return getDepthOf(((Holder) getRootScreen().header.slots[5]).target);
    }

    private static void startLoader(ByteBlock block, ModalInputHandler handler) {
        showStatus(3, false, (ScriptNode) getRootScreen().header.slots[8]);
        StageActor actor = new StageActor(handler, handler.owner, block, 5);
        handler.actor = actor;
        actor.createSub();
    }

    // Linear congruential generator; its seed is kept in slot 0 of current.
    private static int nextRandom(boolean shortRange) {
        int seed = getIntAt(0, ByteLayoutEngine.current);
        int result;
        if (!shortRange) {
            // The product is formed in 64 bits. Bits 32 and up, masked to 31 bits, are returned,
            // and the low 32 bits become the new seed.
            long next = seed * 214013L + 2531011L;
            result = (int) (next >> 32) & Integer.MAX_VALUE;
            setValue(0, (int) next, ByteLayoutEngine.current);
        } else {
            int next = seed * 214013 + 2531011;
            // The 32-bit product wraps; bits 16..30 are returned, giving 0..32767.
            result = next >> 16 & 0x7FFF;
            setValue(0, next, ByteLayoutEngine.current);
        }
        return result;
    }

    private static int lookupFromNode(byte key, boolean trimmed, boolean variant, ScriptNode node) {
        return lookupValue((ScriptNode) node.slots[0], key, trimmed, variant, true, (ScriptNode) node.slots[1]);
    }

    public static byte getTypeByte(ScriptNode node) {
        byte type = node.type;
        // Follows slots[1] for type 20 and slots[4] for any other type until a type 69 node is
        // reached, then returns byte 2 of that node's array.
        if (type != 69) {
            if (type != 20) {
                return getTypeByte((ScriptNode) node.slots[4]);
            }
            return getTypeByte((ScriptNode) node.slots[1]);
        }
        return ((byte[]) node.slots[1])[2];
    }

    private static short computeOffset(ScriptNode table, Canvas2 canvas, int index, short x, short y, boolean alignRight, ScriptNode source) {
        short start = x;
        short[] entries = (short[]) table.slots[1];
        int offset = index << 3;
        short width = entries[offset + 6];
        short spacing = entries[offset + 4];
        // Right alignment moves the start left by the entry's spacing.
        if (alignRight) {
            start = (short) (x - spacing);
        }
        drawFrame(index, canvas, start, y, width, entries[offset + 7], false, false, table);
        // Returns the x just past the drawn frame and its spacing, so calls can be chained across
        // a line.
        return (short) (start + width + spacing);
    }

    private static ScriptNode findDecodable(ListBox list) {
        ScriptNode[] items = list.items;
        // Searches from the last item back for one that is playing and inside the viewport; if
        // none is found it returns the last item, so the list must not be empty.
        for (int i = list.size - 1; i >= 0; i--) {
            if (isPlaying(items[i]) && isWithin((ScriptNode) items[i].slots[2], list.viewport)) {
                return items[i];
            }
        }
        return list.items[list.size - 1];
    }

    private static long crc32(byte[] bytes, int offset, int length) {
        // The 256-entry table for the reflected CRC-32 polynomial is rebuilt on every call.
        long[] table = new long[256];
        for (int i = 0; i < 256; i++) {
            long value = i;
            for (int bit = 0; bit < 8; bit++) {
                if ((value & 0x1L) != 0x0L) {
                    value = 0xEDB88320L ^ value >> 1;
                } else {
                    value >>= 1;
                }
            }
            table[i] = value;
        }
        long crc = 4294967295L;
        for (int i = offset; i < length + offset; i++) {
            // The xor is masked with 0xFF, so the sign extension of negative bytes does not
            // corrupt the table index.
            crc = table[(int) (crc ^ bytes[i]) & 0xFF] ^ crc >> 8;
        }
        // With the initial all-ones register and this final inversion, the result is the standard
        // CRC-32 held in the low 32 bits of the long.
        return crc ^ 0xFFFFFFFFL;
    }

    public static int indexOfChild(ListBox list, int key) {
        int size = list.size;
        // Returns the index of the first item whose value 13 equals key, or -1 when none does.
        for (int i = 0; i < size; i++) {
            if (getValueOf(13, list.items[i]) == key) {
                return i;
            }
        }
        return -1;
    }

    public static int configureAndGet(int value, ScriptNode node) {
        int previous = getIntAt(0, node);
        setValue(0, value, node);
        StackPile root = getRootScreen();
        // Value 3 sets the root's values 26 and 27 to 0 and 0; any other value sets them to 5 and
        // 6.
        if (value == 3) {
            setValue(26, 0, root);
            setValue(27, 0, root);
        } else {
            setValue(26, 5, root);
            setValue(27, 6, root);
        }
        return previous;
    }
}
