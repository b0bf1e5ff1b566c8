/*
 * Static helpers for a tree of ScriptNode objects, plus record-store, image, card-hand and
 * zero-terminated byte-string utilities. A node keeps its fields in an Object slots array, with
 * typed values read and written through getShortEntry, setShortEntry, getIntEntry and setIntEntry.
 * For layout, short entries 2, 3, 4 and 1 hold x, y, width and height. Entries 7 and 8 hold an
 * offset that translate shifts and that getAbsoluteX and getAbsoluteY subtract when they climb the
 * parent chain through slot 2. dispatchEvent and refreshIfOnScreen climb the same chain. Lazily
 * created nodes hang off the static globals node, and updateTimer and shutdown share the owner's
 * destroying flag.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Static helpers that lay out script nodes, read and write record stores,
// build images and edit zero-terminated byte strings.
public final class ByteLayoutEngine {
    public static byte[] workBuffer;
    public static ScriptNode rootNode;
    public static Vector queue;
    public static Screen currentScreen;
    public static int[] intTable;
    public static boolean ready;
    public static hrcc midlet;
    public static Object lock;
    public static ScriptNode globals;
    public static Viewport viewport;
    public static int[] counters;
    public static Cursor cursor;
    public static hrcc app;
    public static boolean enabled = true;

    /**
     * Computes a spacing and, when the player's status is 8 and rule 19 of the Rule array in slot
     * 9 of the active screen's root is active, adjusts it by 12 before applying it to the hand.
     */
    public static void applyPlayerSpacing(BlackjackPlayer player) {
        short spacing = computeSpacing(player);
        if (player.status == 8 && isRuleActive(((Rule[]) getActiveScreen().root.slots[9])[19])) {
            spacing = adjustSpacing(spacing, 12);
        }
        applySpacing(spacing, player.hand);
    }

    /**
     * Acts only when the screen's state is 1. It sends key -64 to the node in root slot 3, then
     * gives focus 1 to the first node of the menu root's slot-0 array.
     */
    public static void closeScreen(Screen screen) {
        if (screen.state != 1) {
            return;
        }
        dispatchKey(-64, (ScriptNode) screen.root.slots[3]);
        setFocus(1, ((ScriptNode[]) getMenuRoot().slots[0])[0]);
    }

    /**
     * Disposes each frame that is present, then clears the first seven icon and label entries and
     * drops both arrays. The labels are only visited while icons is non-null, so labels must then
     * hold at least seven entries.
     */
    public static void disposePanel(MenuPanel panel) {
        if (panel.frames[0] != null) {
            panel.frames[0].dispose();
        }
        if (panel.frames[1] != null) {
            panel.frames[1].dispose();
        }
        if (panel.icons != null) {
            for (int index = 0; index < 7; index++) {
                if (panel.icons[index] != null) {
                    panel.icons[index] = null;
                    panel.icons[index] = null;
                }
                if (panel.labels[index] != null) {
                    panel.labels[index] = null;
                    panel.labels[index] = null;
                }
            }
        }
        panel.icons = null;
        panel.labels = null;
    }

    // Writing replaces the store with a single record; reading returns its newest record.
    private static byte[] accessRecordStore(ByteString name, byte[] data, int length, boolean write) {
        // The store name is the text up to its zero terminator.
        String storeName = toJavaString(name, 0, textLength(name.bytes));
        RecordStore store = null;
        if (write) {
            try {
                // Deleting first leaves the new record as the only one; a failed delete, such as
                // when the store is absent, is ignored.
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {}
        }
        try {
            // The store is created only when writing; a read of a missing store throws and falls
            // through to the catch.
            store = RecordStore.openRecordStore(storeName, write);
            if (write) {
                // A length of -1 means the whole data array is stored.
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                // Reads the record whose id is one below the next id, the most recently added
                // record.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Exception e) {
            // Only a failed write reports null; a failed read returns the data argument unchanged,
            // so a caller can pass a fallback to get back.
            if (write) {
                data = null;
            }
        }
        // The close is attempted after both success and failure, and its own errors are ignored.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
        return data;
    }

    // Binary search over the sorted keys in column 0 of the node's table.
    private static int findEntryIndex(short high, short low, ScriptNode node) {
        // Packs high into the top 16 bits and low, taken unsigned, into the bottom 16 bits: high 1
        // and low -1 give 0x0001FFFF, which is 131071.
        int key = low & 0xffff | high << 16 & ~0xffff;
        int lower = 0;
        // The row count comes from short entry 0. With zero rows, upper is -1, the loop is skipped
        // and -1 is returned. Rows must be sorted by ascending signed key.
        int upper = getShortEntry(0, node) - 1;
        while (lower <= upper) {
            // Addition binds before the shift, so this is the midpoint (lower + upper) / 2.
            int middle = lower + upper >> 1;
            int current = ((int[][]) node.slots[2])[middle][0];
            if (key == current) {
                return middle;
            }
            if (key < current) {
                upper = middle - 1;
                continue;
            }
            lower = middle + 1;
        }
        return -1;
    }

    // Patches the chunk length and data into the image template, then decodes it.
    public static void buildImage(byte[] image, byte[] chunk, ScriptNode node) {
        // The last four bytes of the chunk are left out of the length. A 304-byte chunk gives 300,
        // which is 0x012C, so bytes 35 and 36 become 1 and 44.
        int length = chunk.length - 4;
        // The two high bytes of the big-endian length at offset 33 are zeroed, so the length must
        // fit in 16 bits.
        image[33] = 0;
        image[34] = 0;
        image[35] = (byte) (length >>> 8);
        image[36] = (byte) (length & 0xff);
        putStringBytes("\u504c\u5445", image, 37);
        // The template must be at least 41 plus chunk.length bytes long, because the whole array
        // is decoded.
        System.arraycopy(chunk, 0, image, 41, chunk.length);
        Image created = Image.createImage(image, 0, image.length);
        // Width goes to short entry 1 and height to entry 0, and the decoded image is kept in slot
        // 2.
        setShortEntry(1, (short) created.getWidth(), node);
        setShortEntry(0, (short) created.getHeight(), node);
        node.slots[2] = created;
    }

    public static void toUpperCase(ByteString text) {
        // Only bytes before the zero terminator are changed.
        int length = textLength(text.bytes);
        for (int index = 0; index < length; index++) {
            byte value = text.bytes[index];
            // ASCII a to z drop by 32, so 'q' (113) becomes 'Q' (81). Byte 0xE9 (-23) becomes 0xC9
            // (-55), the same 32 step in the upper half.
            if (value >= 97 && value <= 122) {
                text.bytes[index] = (byte) (value - 32);
            } else if (value == -23) {
                text.bytes[index] = -55;
            }
        }
    }

    /**
     * Adds the node's own x to the parent's absolute x, minus the parent's entry-7 offset. With x
     * 10, a root parent at 50 and a parent offset of 20, the result is 10 + 50 - 20 = 40. A root
     * returns its own x, and the sum is truncated to short.
     */
    public static short getAbsoluteX(ScriptNode node) {
        ScriptNode parent = (ScriptNode) node.slots[2];
        if (parent == null) {
            return getShortEntry(2, node);
        }
        return (short) (getShortEntry(2, node) + getAbsoluteX(parent) - getShortEntry(7, parent));
    }

    // Checks whether the best five-wide window of set flags plus the missing count reaches five.
    public static boolean completesRunOfFive(byte[] ranks, int missing, ScriptNode node) {
        // ranks needs at least 13 flags. Windows start at 0 through 8, so they cover indices 0 to
        // 12.
        int best = 0;
        for (int start = 0; start <= 8; start++) {
            int held = 0;
            for (int offset = 4; offset >= 0; offset--) {
                if (ranks[start + offset] == 1) {
                    held++;
                }
            }
            if (held > best) {
                best = held;
            }
        }
        // Index 12 also counts together with indices 0 to 3 as one wrap-around window.
        if (ranks[12] == 1) {
            int held = 1;
            for (int index = 0; index <= 3; index++) {
                if (ranks[index] == 1) {
                    held++;
                }
            }
            if (held > best) {
                best = held;
            }
        }
        // Only an exact total of five passes. With flags at 3, 4, 5 and 6, best is 4, so missing 1
        // gives true and missing 2 gives false.
        if (best + missing == 5) {
            return true;
        }
        return false;
    }

    public static void setupAnimation(Animation animation, int value, ScriptNode node) {
        // Value 0 becomes -1 and value 1 takes the argument. A new kind-81 node is stored in slot
        // 2 and then attached under this node.
        setValue(0, -1, node);
        node.slots[3] = animation;
        setValue(1, value, node);
        ScriptNode child = new ScriptNode(81);
        node.slots[2] = child;
        attachChild(node, (ScriptNode) node.slots[2]);
    }

    /**
     * Mirrors getAbsoluteX with y in entry 3 and the parent's offset in entry 8.
     */
    public static short getAbsoluteY(ScriptNode node) {
        ScriptNode parent = (ScriptNode) node.slots[2];
        if (parent == null) {
            return getShortEntry(3, node);
        }
        return (short) (getShortEntry(3, node) + getAbsoluteY(parent) - getShortEntry(8, parent));
    }

    public static int getHandStake(int handIndex, BlackjackPlayer player) {
        int stake = 0;
        int phase = player.phase;
        // A stake exists only in phases 5 to 7 and only for an existing hand index. Otherwise it
        // is 0.
        if (phase >= 5 && phase < 8) {
            int bet = player.getBet();
            if (handIndex <= childCount(player.hands) - 1) {
                stake = bet;
                // A nonzero short entry 0 on the hand doubles the stake, so a bet of 25 becomes
                // 50.
                if (getShortEntry(0, player.hands.childAt(handIndex)) != 0) {
                    stake = bet + bet;
                }
            }
        }
        return stake;
    }

    /**
     * Returns the first of the first count items that is selectable and whose slot-2 node matches
     * the list key. Otherwise it falls back to items[0], so the array must not be empty even when
     * count is 0.
     */
    private static ScriptNode findFocusedItem(ItemList list) {
        ScriptNode[] items = list.items;
        for (int index = 0; index < list.count; index++) {
            if (isSelectable(items[index]) && matchesKey((ScriptNode) items[index].slots[2], list.key)) {
                return items[index];
            }
        }
        return items[0];
    }

    public static void appendChild(ScriptNode child, ScriptNode parent) {
        // Slot 3 of the parent holds its last child and slot 4 its first; slot 1 of a child links
        // to its next sibling.
        ScriptNode last = (ScriptNode) parent.slots[3];
        // Clearing the child's next link keeps the list terminated at the new tail.
        child.slots[1] = null;
        if (last != null) {
            last.slots[1] = child;
        } else {
            parent.slots[4] = child;
        }
        parent.slots[3] = child;
        markDirty(child);
    }

    private static int mapByte(byte value, ScriptNode table) {
        // The short array in slot 4 holds the first code in [0], the count in [1] and the mapped
        // values from [2], each read as an unsigned low byte. With a first code of 32, byte 65
        // gives index 33 and reads element 35.
        short index = (short) ((value & 0xff) - (((short[]) table.slots[4])[0] & 0xff));
        if (index >= 0 && index < (((short[]) table.slots[4])[1] & 0xff)) {
            return ((short[]) table.slots[4])[2 + index] & 0xff;
        }
        // Bytes outside the range map to 255.
        return 255;
    }

    public static void initStorage(short kind, int slotCount, int shortCount, int shortSlot, int intCount, int intSlot, int longCount, int longSlot, ScriptNode node) {
        node.kind = (byte) kind;
        // With slotCount 0 the existing slots array is kept, and it must already exist if any
        // typed array is requested.
        if (slotCount != 0) {
            node.slots = new Object[slotCount];
        }
        if (shortCount != 0) {
            node.slots[shortSlot] = new short[shortCount];
        }
        if (intCount != 0) {
            node.slots[intSlot] = new int[intCount];
        }
        if (longCount != 0) {
            node.slots[longSlot] = new long[longCount];
        }
    }

    /**
     * Climbs slot 2 to the topmost ancestor, and marks and redraws the node only when that
     * ancestor is the active screen.
     */
    private static void refreshIfOnScreen(boolean full, ScriptNode node) {
        ScriptNode current = node;
        ScriptNode top;
        do {
            top = current;
        } while ((current = (ScriptNode) current.slots[2]) != null);
        if (top == getActiveScreen()) {
            markDirty(node);
            redraw(full, node);
        }
    }

    public static void ensureTextNode(ScriptNode node) {
        // The text node is built once from the ByteString in slot 2. Later calls do nothing while
        // slot 1 is set.
        if (node.slots[1] == null) {
            ScriptNode textNode = new ScriptNode((ByteString) node.slots[2], 28);
            node.slots[1] = textNode;
            layoutNode(node);
        }
    }

    private static void shutdown(hrcc owner) {
        // Setting destroying first stops updateTimer from posting further events during teardown.
        owner.destroying = true;
        closeScreen(currentScreen);
        ScriptNode cache = getCacheNode();
        // Finishes the first node of the cache's slot-1 array.
        for (int index = 0; index < 1; index++) {
            ((ScriptNode[]) cache.slots[1])[index].finish();
        }
        System.gc();
        // A failed platform request is ignored, so notifyDestroyed is still reached last.
        if (owner.openUrlOnExit) {
            try {
                owner.platformRequest(owner.exitUrl);
            } catch (Exception e) {}
        }
        owner.notifyDestroyed();
    }

    public static void setToggleState(boolean on, ScriptNode node) {
        // Acts only when entry 9 is nonzero and the requested state differs from entry 10. It then
        // applies the state and sends event -125 with argument 1 or 0 up the parent chain,
        // starting at the node itself.
        if (getShortEntry(9, node) != 0 && (on ? 1 : 0) != getShortEntry(10, node)) {
            applyToggleState(on, node);
            int value;
            if (on) {
                value = 1;
            } else {
                value = 0;
            }
            dispatchEvent(node, -125, value, node);
        }
    }

    public static void setSelection(int selection, ScriptNode node) {
        // Nothing happens when the selection is unchanged. When value 1 is 2, the slot-3 node is
        // realigned beside the text of the slot-2 node.
        if (getValue(0, node) != selection) {
            setValue(0, selection, node);
            onSelectionChanged(node);
            if (getValue(1, node) == 2) {
                alignBesideText((ScriptNode) node.slots[3], (ScriptNode) node.slots[2]);
            }
        }
    }

    private static void linkPair(ScriptNode node, ScriptNode pair) {
        // Links the node between the pair's slot-0 node as previous and its slot-1 node as next.
        linkPrevious(node, (ScriptNode) pair.slots[0]);
        linkNext(node, (ScriptNode) pair.slots[1]);
    }

    public static void changeBet(int amount, Seat seat) {
        // The bet change is measured as the drop in the remaining amount. If remaining goes from
        // 100 to 75, delta is 25, which is shown and added to committed. Lowering the bet gives a
        // negative delta.
        int before = seat.getRemaining();
        setIntEntry(3, amount, seat.counter.valueNode);
        int delta = before - seat.getRemaining();
        setCounterValue(delta, seat.counter);
        seat.committed = delta + seat.committed;
    }

    private static short[] getBoundsRect(Bounds bounds) {
        int[] values = bounds.values;
        // When expanded is nonzero, values 4 to 7 are added pairwise to values 0 to 3. Each result
        // is truncated to short.
        if (bounds.expanded != 0) {
            return makeRect((short) (values[0] + values[4]), (short) (values[1] + values[5]), (short) (values[2] + values[6]), (short) (values[3] + values[7]));
        }
        return makeRect((short) values[0], (short) values[1], (short) values[2], (short) values[3]);
    }

    public static void updateCheckState(boolean force, ScriptNode node) {
        int empty;
        // The node counts as empty when int entry 2 and short entry 1 are both zero. Entry 1 is
        // then set to 1, and entry 0 becomes 1 if it was empty or force is set, otherwise 0.
        if (getIntEntry(2, node) == 0 && getShortEntry(1, node) == 0) {
            empty = 1;
        } else {
            empty = 0;
        }
        int wasEmpty = empty;
        if (empty != 0) {
            setShortEntry(1, (short) 1, node);
        }
        int dirty;
        if (wasEmpty == 0 && !force) {
            dirty = 0;
        } else {
            dirty = 1;
        }
        setShortEntry(0, (short) dirty, node);
    }

    private static void relinkSibling(ScriptNode node) {
        // Detaches the slot-0 node, then links its last node, if any, to the slot-1 node.
        ScriptNode first = (ScriptNode) node.slots[0];
        detach(first);
        ScriptNode last = lastChild(first);
        if (last != null) {
            linkNext(last, (ScriptNode) node.slots[1]);
        }
    }

    private static int getEntryCount(ScriptNode node) {
        // Kind 60 counts the int array in slot 1, giving 0 when it is absent. Other kinds read int
        // entry 0.
        if (node.kind != 60) {
            return getIntEntry(0, node);
        }
        int count;
        if (node.slots[1] == null) {
            count = 0;
        } else {
            count = ((int[]) node.slots[1]).length;
        }
        return count;
    }

    public static void setClipRelative(short x, short y, short width, short height, Viewport target) {
        // Converts viewport-relative coordinates by adding the target's origin; the size is passed
        // unchanged.
        setClip((short) (x + target.originX), (short) (y + target.originY), width, height, target);
    }

    private static void writeByte(byte value, ScriptNode node) {
        // Int entry 1 is a write cursor into the byte array in slot 2.
        int position = getIntEntry(1, node);
        // Short entry 0 is set only when the byte actually changes, so rewriting identical data
        // leaves the flag alone. The cursor advances either way.
        if (((byte[]) node.slots[2])[position] != value) {
            ((byte[]) node.slots[2])[position] = value;
            setShortEntry(0, (short) 1, node);
        }
        setIntEntry(1, position + 1, node);
    }

    private static void checkWidthChange(ScriptNode node) {
        if (node.kind != 38) {
            return;
        }
        // For kind 38 only: when entry 5 is nonzero and the width stored in entry 10 differs from
        // the current width, the scrollbar is updated.
        if (getShortEntry(5, node) != 0 && getShortEntry(10, node) != getWidth(node)) {
            updateScrollbar(node);
        }
    }

    public static ScriptNode getCacheNode() {
        // The kind-32 node is created on first use and stored in globals slot 4, so globals must
        // already be set.
        if (globals.slots[4] == null) {
            ScriptNode holder = globals;
            ScriptNode created = new ScriptNode(32);
            holder.slots[4] = created;
        }
        return (ScriptNode) globals.slots[4];
    }

    public static void centerIn(short x, short y, short width, short height, ScriptNode node) {
        // Centers with an arithmetic shift. A box at x 0 and width 100 puts a node of width 30 at
        // 35. A node wider than the box rounds down, so a box width of 20 and a node width of 25
        // give -3.
        setShortEntry(2, (short) (x + (width - getShortEntry(4, node) >> 1)), node);
        setShortEntry(3, (short) (y + (height - getShortEntry(1, node) >> 1)), node);
    }

    public static boolean dispatchKey(int keyCode, ScriptNode node) {
        if (node.kind != 0) {
            // Returns whatever handleKey reports for the key.
            return handleKey(keyCode, node);
        }
        return handleKey(keyCode, node);
    }

    private static void offsetBy(ScriptNode reference, boolean flag, ScriptNode node) {
        short[] offset = new short[2];
        // computeOffset fills the two-element array, and translate then shifts entries 7 and 8 by
        // it.
        computeOffset(offset, reference, flag, node);
        translate(offset[0], offset[1], node);
    }

    public static int getBetLevel(Seat seat) {
        // Mode 3 reports a fixed level of 5; other modes read int entry 3 of the counter's value
        // node.
        if (seat.mode == 3) {
            return 5;
        }
        return getIntEntry(3, seat.counter.valueNode);
    }

    private static ScriptNode createDialog(int keyCode, ScriptNode parent) {
        ScriptNode dialog = null;
        // Codes -24, -25, -28 and -29 build panels, and -23 reuses the -25 panel. Any other code
        // returns null.
        if (keyCode == -24) {
            dialog = new MenuPanel(26, 819225, 12, 14, 0, 7, -61, 6, 10);
        } else if (keyCode != -28 && keyCode != -29) {
            if (keyCode == -25) {
                dialog = new MenuPanel(27, 1572912, 18);
            } else if (keyCode == -23) {
                dialog = createDialog(-25, parent);
            }
        } else {
            // -28 uses text id -30 and -29 uses -31.
            int textId = -30;
            if (keyCode == -29) {
                textId = -31;
            }
            dialog = new MenuPanel(29, 851994, textId, -61, 25, 26, 15);
        }
        return dialog;
    }

    public static void setBounds(short x, short y, short width, short height, ScriptNode node) {
        // markDirty runs once before the entries change and once after, so it sees both the old
        // and the new geometry.
        markDirty(node);
        setShortEntry(2, x, node);
        setShortEntry(3, y, node);
        setShortEntry(4, width, node);
        setShortEntry(1, height, node);
        // Runs after the width is stored, so the scrollbar check compares against the new width.
        checkWidthChange(node);
        markDirty(node);
    }

    public static short readShort(int index, ScriptNode node) {
        if (node.kind != 91) {
            return ((short[]) node.slots[1])[index];
        }
        return ((short[]) node.slots[1])[index];
    }

    public static int getPrimaryValue(ScriptNode node) {
        byte kind = node.kind;
        if (kind != 30) {
            if (kind != 79) {
                return getValue(0, node);
            }
            return getValue(0, node);
        }
        return getValue(0, node);
    }

    public static void refreshBetSelector(NumberSelector selector) {
        Seat seat = (Seat) selector.source;
        // Left and right arrow limits come from level 1 and the seat's level count. Level 1 of 5
        // sets atMinimum true and atMaximum false.
        int level = getBetLevel(seat);
        ScriptNode label = selector.label;
        setText(new ByteString(level), label);
        boolean atMinimum;
        if (level <= 1) {
            atMinimum = true;
        } else {
            atMinimum = false;
        }
        boolean atMaximum;
        if (level >= seat.getLevelCount()) {
            atMaximum = true;
        } else {
            atMaximum = false;
        }
        setArrowLimits(atMinimum, atMaximum, selector);
    }

    public static ScriptNode getSharedNode() {
        ScriptNode holder = globals;
        // The kind-89 node is created on first use and kept in globals slot 1.
        if (holder.slots[1] == null) {
            ScriptNode created = new ScriptNode(89);
            holder.slots[1] = created;
        }
        return (ScriptNode) holder.slots[1];
    }

    // Grows the buffer in steps of 16 bytes, copying up to the terminating zero.
    private static void ensureCapacity(int index, ByteString text) {
        // The new size is one sixteen-byte block past index. Index 20 gives ((21 >> 4) + 1) << 4 =
        // 32, and index 15 also gives 32.
        if (index + 1 > text.bytes.length) {
            byte[] old = text.bytes;
            text.bytes = new byte[(index + 1 >> 4) + 1 << 4];
            byte[] grown = text.bytes;
            int position = 0;
            // The copy stops at the first zero, so the old buffer must contain a terminator.
            while (true) {
                byte value = old[position];
                grown[position] = value;
                if (value == 0) {
                    return;
                }
                position++;
            }
        }
    }

    public static ByteString getAppProperty(ByteString key) {
        String name = toJavaString(key, 0, textLength(key.bytes));
        String value = "NULL";
        try {
            // Reads the property from the application object in globals slot 5. A missing holder
            // raises the caught exception, and that case and a missing property both yield the
            // text "NULL".
            value = ((hrcc) globals.slots[5]).getAppProperty(name);
        } catch (NullPointerException e) {}
        if (value == null) {
            value = "NULL";
        }
        return fromString(value);
    }

    public static void refreshSelector(NumberSelector selector) {
        int value = selector.source.getBet();
        ScriptNode label = selector.label;
        setText(new ByteString(value), label);
        boolean atMinimum;
        // The arrows are limited by the source's minimum and maximum bet, inclusive at both ends.
        if (value <= selector.source.getMinBet()) {
            atMinimum = true;
        } else {
            atMinimum = false;
        }
        boolean atMaximum;
        if (value >= selector.source.getMaxBet()) {
            atMaximum = true;
        } else {
            atMaximum = false;
        }
        setArrowLimits(atMinimum, atMaximum, selector);
    }

    private static void setPressed(boolean pressed, ScriptNode node) {
        int changed;
        // Entry 1 holds the pressed state. Entry 0 becomes 1 when the state changes and stays 1
        // once set, because it is only cleared when it was already 0 and the state is unchanged.
        if (getShortEntry(1, node) == (pressed ? 1 : 0) && getShortEntry(0, node) == 0) {
            changed = 0;
        } else {
            changed = 1;
        }
        setShortEntry(0, (short) changed, node);
        setShortEntry(1, (short) (pressed ? 1 : 0), node);
    }

    public static void startTween(int target, ScriptNode node) {
        // Writes two keyframes into the short array in slot 4: the current value at time 0 and the
        // target at time 500.
        int[] from = {getValue(0, node)};
        int[] to = new int[1];
        to[0] = target;
        setKeyframe(0, (short) 0, from, (short[]) node.slots[4]);
        setKeyframe(1, (short) 500, to, (short[]) node.slots[4]);
    }

    private static boolean matchesText(byte[] data, int offset, int length, ScriptNode node) {
        // Compares only length bytes against the start of the node's text and ignores its
        // terminator, so a prefix of the text matches. The text must hold at least length bytes.
        byte[] text = ((ByteString) node.slots[2]).bytes;
        for (int index = 0; index < length; index++) {
            if (data[index + offset] != text[index]) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasFlag(int bit, GameState state) {
        // Bit must be between 0 and 31; bit 3 tests mask 8 of the options.
        if ((state.options.bits & 1 << bit) != 0) {
            return true;
        }
        return false;
    }

    public static ScriptNode findByName(ScriptNode[] nodes, int count, ByteString name, MenuPanel panel) {
        // Null entries are skipped. The first node whose slot-1 text equals the name is returned,
        // otherwise null.
        for (int index = 0; index < count; index++) {
            ScriptNode node = nodes[index];
            if (node != null && textEquals(name, (ByteString) node.slots[1])) {
                return node;
            }
        }
        return null;
    }

    public static void updateTimer(hrcc owner) {
        // Milliseconds are truncated to int. A start time of -1 marks the first call, which
        // records now.
        int now = (int) System.currentTimeMillis();
        if (owner.startTime == -1) {
            owner.startTime = now;
        }
        // Event 5 is posted only while the owner is not hidden, suspended, interrupted or being
        // destroyed.
        if (!owner.hidden && !owner.suspended && !owner.interrupted && !owner.destroying) {
            postEvent((short) 5, (short) 0, (short) 0, (short) 0, owner);
        }
    }

    // Places the node left of the anchor's right edge, leaving room for the anchor's text.
    public static void alignBesideText(ScriptNode node, ScriptNode anchor) {
        // Allows 7 units per character. With an anchor at x 100 and width 80, 4 characters (28)
        // and a node width of 20, x is 180 - 28 - 20 = 132.
        int textWidth = textLength(anchor.getText().bytes) * 7;
        short width = getWidth(node);
        short y = getY(anchor);
        short x = (short) ((short) (getX(anchor) + getWidth(anchor)) - textWidth - width);
        // The move is skipped when x already matches, even if the anchor's y has changed.
        if (x != getX(node)) {
            moveTo(x, y, node);
        }
    }

    private static boolean hasContent(ScriptNode node) {
        // Kind 27 has content when short entry 0 is nonzero. Other kinds have content when slot 1
        // is set.
        if (node.kind != 27) {
            if (node.slots[1] != null) {
                return true;
            }
            return false;
        }
        return getShortEntry(0, node) != 0;
    }

    public static boolean textEquals(ByteString first, ByteString second) {
        // Lengths up to the terminators are compared first, so only equal-length texts are
        // compared byte by byte.
        int length = textLength(second.bytes);
        if (textLength(first.bytes) != length) {
            return false;
        }
        byte[] firstBytes = first.bytes;
        for (int index = 0; index < length; index++) {
            if (second.bytes[index] != firstBytes[index]) {
                return false;
            }
        }
        return true;
    }

    public static void restoreHand(CardBuffer buffer) {
        // Copies the five saved values back into the node's short array and resets the size to 5.
        for (int index = 0; index < 5; index++) {
            ((short[]) buffer.node.slots[1])[index] = buffer.values[index];
        }
        buffer.size = 5;
    }

    public static void selectItem(int index, boolean notify, ItemList list) {
        // Passes fixed values false and true for the two extra flags.
        selectItemAt(index, notify, false, true, list);
    }

    /**
     * Rows take three ints each in the slot-1 array. Row 2 keeps its end at index 7.
     */
    private static void setRowEnd(ScriptNode table, int row, int value) {
        ((int[]) table.slots[1])[row * 3 + 1] = value;
    }

    /**
     * Row 2 keeps its start at index 6.
     */
    private static void setRowStart(ScriptNode table, int row, int value) {
        ((int[]) table.slots[1])[row * 3 + 0] = value;
    }

    public static boolean completesTopRun(byte[] ranks, byte[] suits, int missing, ScriptNode node) {
        // matchesPattern must pass first. Then only flags 8 to 12, the five highest of 13, are
        // counted, and their count plus missing must be exactly five.
        if (!matchesPattern(ranks, suits, missing, node)) {
            return false;
        }
        int held = 0;
        for (int index = 8; index <= 12; index++) {
            if (ranks[index] == 1) {
                held++;
            }
        }
        if (held + missing == 5) {
            return true;
        }
        return false;
    }

    public static void setLinkTarget(ScriptNode target, ScriptNode node) {
        // Kind 55 forwards to its slot-2 node until a node of another kind is reached, which
        // stores the target in slot 1.
        if (node.kind != 55) {
            node.slots[1] = target;
            return;
        }
        setLinkTarget(target, (ScriptNode) node.slots[2]);
    }

    // Offers the event to each node up the parent chain until one handles it.
    public static void dispatchEvent(ScriptNode source, int event, int argument, ScriptNode target) {
        do {
            // Each node first gets handleEvent, then handleDefault. If no node up to the root
            // handles the event, it is dropped.
            if (target.handleEvent(source, event, argument)) {
                return;
            }
            if (target.handleDefault(source, event, argument)) {
                return;
            }
        } while ((target = (ScriptNode) target.slots[2]) != null);
    }

    public static void addScore(int amount, ScriptNode node) {
        int total = getIntEntry(1, node) + amount;
        // Clears entry 2, then caps the stored total at 99999999: adding 20 to 99999990 stores
        // 99999999.
        setShortEntry(2, (short) 0, node);
        setIntEntry(1, total, node);
        if (getIntEntry(1, node) > 99999999) {
            setIntEntry(1, 99999999, node);
        }
    }

    private static void setLevel(short level, ScriptNode node) {
        // Clamps the level to 0 to 255, so 300 becomes 255. The clamped value is mirrored into
        // entry 2.
        if (level > 255) {
            level = 255;
        }
        if (level < 0) {
            level = 0;
        }
        setShortEntry(1, level, node);
        setShortEntry(2, getShortEntry(1, node), node);
    }

    public static void resetContent(ScriptNode node) {
        ((ScriptNode) node.slots[1]).finish();
        setContent(null, (ScriptNode) node.slots[1]);
    }

    public static void resetLabel(ScriptNode node) {
        ((ScriptNode) node.slots[1]).finish();
        setContent(null, (ScriptNode) node.slots[1]);
    }

    private static void translate(short dx, short dy, ScriptNode node) {
        // The accumulated offset in entries 7 and 8 is what getAbsoluteX and getAbsoluteY subtract
        // for this node's children.
        setShortEntry(7, (short) (getShortEntry(7, node) + dx), node);
        setShortEntry(8, (short) (getShortEntry(8, node) + dy), node);
        markDirty(node);
    }

    public static void setLinkSource(ScriptNode source, ScriptNode node) {
        // Kind 55 forwards to its slot-2 node until a node of another kind is reached, which
        // stores the source in slot 0.
        if (node.kind != 55) {
            node.slots[0] = source;
            return;
        }
        setLinkSource(source, (ScriptNode) node.slots[2]);
    }

    public static void restorePanel(MenuPanel panel) {
        if (panel.toggle != null) {
            setToggle(false, panel.toggle);
        }
        // -1 means no selection was stored; otherwise it is written back into value 1 of the
        // second frame, which then refreshes.
        if (panel.selectedValue != -1) {
            setValue(1, panel.selectedValue, panel.frames[1]);
            panel.frames[1].refresh();
        }
    }

    public static void setCounterValue(int value, Counter counter) {
        // Stores the value, hides the first node of the panel's slot-4 array and updates the
        // display.
        counter.value = value;
        setVisible(false, ((ScriptNode[]) counter.panel.slots[4])[0]);
        counter.display.update();
    }

    // Header of seven shorts followed by the packed cell data.
    public static short[] createGrid(short count, byte columns, byte mode, byte rows) {
        // Two cells are packed per short, rounding up, followed by room for count entries. count
        // 2, columns 3 and rows 4 make 24 cells, so (24 + 1) >> 1 = 12 plus 9 gives 21 shorts. The
        // header order is count, rows, columns, mode, 1, 0, -1.
        short[] grid = new short[(count * columns * rows + 1 >> 1) + (7 + count)];
        grid[0] = count;
        grid[2] = (short) columns;
        grid[3] = (short) mode;
        grid[1] = (short) rows;
        grid[4] = 1;
        grid[5] = 0;
        grid[6] = -1;
        return grid;
    }

    private static int getRowStart(ScriptNode table, int row) {
        return ((int[]) table.slots[1])[row * 3 + 0];
    }

    public static boolean isFocused(ScriptNode node) {
        // Kind 92 defers to its slot-2 node; other kinds check whether they are under the active
        // screen's cursor.
        if (node.kind != 92) {
            return isUnderCursor(node, getActiveScreen().cursor);
        }
        return isFocused((ScriptNode) node.slots[2]);
    }

    public static void initLabelPair(ByteString primary, ByteString secondary, boolean checked, ScriptNode node) {
        // The primary text goes to slot 3, the secondary to slot 2 and the checked flag to short
        // entry 0.
        ByteString primaryCopy = new ByteString(primary);
        node.slots[3] = primaryCopy;
        ByteString secondaryCopy = new ByteString(secondary);
        node.slots[2] = secondaryCopy;
        setShortEntry(0, (short) (checked ? 1 : 0), node);
    }

    private static void insertByte(int index, byte value, ByteString text) {
        int length = textLength(text.bytes);
        // An index equal to the length appends. A larger index is ignored.
        if (index <= length) {
            ensureCapacity(length + 1, text);
            // Starting at length + 1 also moves the terminator. Inserting 'x' at 1 in "abc" gives
            // "axbc".
            for (int position = length + 1; position > index; position--) {
                text.bytes[position] = text.bytes[position - 1];
            }
            text.bytes[index] = value;
        }
    }

    public static void openPanel(MenuPanel panel) {
        // Layout runs first so that highlighting and selection act on placed items. Both steps are
        // skipped for an empty list.
        panel.layout();
        if (panel.items.count > 0) {
            getItem(panel.selectedIndex, panel.items).highlight();
            selectItem(panel.selectedIndex, true, panel.items);
        }
    }

    public static void setOption(int index, boolean on, ScriptNode node) {
        applyOption(index, on, node);
    }

    public static void showOverlay(boolean visible, ScriptNode node) {
        ScriptNode overlay = getOverlayNode();
        // Short entry 0 records visibility, and hiding also finishes the overlay's slot-1 node.
        setShortEntry(0, (short) (visible ? 1 : 0), overlay);
        if (!visible) {
            ((ScriptNode) overlay.slots[1]).finish();
        }
    }

    public static void setBytes(byte[] source, int offset, int length, ByteString text) {
        // Passing the string's own buffer leaves it untouched.
        if (text.bytes == source) {
            return;
        }
        text.bytes = null;
        // One extra byte holds the zero terminator, so length 3 allocates 4 bytes.
        text.bytes = new byte[length + 1];
        copyBytes(text.bytes, source, 0, offset, length);
        text.bytes[text.bytes.length - 1] = 0;
    }

    private static short getScrollOffsetY(ItemList list) {
        ScriptNode anchor = getAnchorItem(list);
        short absoluteY = getAbsoluteY(anchor);
        // The distance from the focused item to the anchor's bottom edge. An anchor at absolute y
        // 40 with height 60 and a focused item at 70 give 30.
        return (short) (getHeight(anchor) + absoluteY - getAbsoluteY(findFocusedItem(list)));
    }

    private static short getScrollOffsetX(ItemList list) {
        ScriptNode anchor = getAnchorItem(list);
        short absoluteX = getAbsoluteX(anchor);
        // Same calculation on the x axis, using the anchor's right edge.
        return (short) (getWidth(anchor) + absoluteX - getAbsoluteX(findFocusedItem(list)));
    }
}
