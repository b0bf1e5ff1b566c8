/*
 * Static helpers for a MIDP game in which every object is a MapTile: its kind selects the
 * behavior, and its children, values, flags and short fields hold data laid out per kind. Many
 * methods walk down a chain of children until they reach the kind that owns the data. That is
 * children[5] in general, children[0] from kind 160, and it ends at kind 67 for score and
 * selection. handleCommand sets up screens by kind; dispatchEvent, handleEvent, handleAction and
 * handleKeyPress route key codes; setFlagAt applies typed codes to cards and scores. Text runs
 * through setLabelText, wrapText, measureText and updateLayout; resources come from dispatchPool
 * and go back through releaseResource; saveRecords, readInt and writeInt cover persistence. Shared
 * state sits under getRoot().children[9], and each GameScreen.acquireLock here is followed by
 * PageNodeOps.decrementLock.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameUtil {
    /**
     * Appends node to the Vector in owner.children[0] only when Vector.indexOf, which compares
     * with equals, finds no entry for it, so repeated calls leave one copy. A slot nulled by
     * removeChild is not reused; the node goes to the end.
     */
    public static void addIfMissing(MapTile node, MapTile owner) {
        int found = 0;
        if (((Vector) owner.children[0]).indexOf(node) >= 0) {
            found = 1;
        }
        if (found == 0) {
            ((Vector) owner.children[0]).addElement(node);
        }
    }

    /**
     * Standard CRC-32 with the reflected polynomial 0xEDB88320 and an initial value and final XOR
     * of 0xFFFFFFFF, over data[offset] to data[offset + length - 1]. The ASCII string "123456789"
     * gives 0xCBF43926. The result sits in the low 32 bits of the long, and the 256-entry table is
     * built again on every call.
     */
    public static long crc32(byte[] data, int offset, int length) {
        long[] table = new long[256];
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int bit = 0; bit < 8; bit++) {
                if ((c & 1) != 0) {
                    // An odd value shifts right and folds in the polynomial. After eight rounds
                    // table[n] holds the CRC step for the single byte n.
                    c = 0xedb88320L ^ (c >> 1);
                } else {
                    c = c >> 1;
                }
            }
            table[n] = c;
        }
        long crc = 0xffffffffL;
        // k covers offset to offset + length - 1, so data must hold that whole range; length 0
        // returns 0.
        for (int k = offset; k < length + offset; k++) {
            // The low byte of crc XOR the data byte picks the table entry. Masking with 0xff drops
            // the sign extension of the Java byte, so negative bytes index 128 to 255.
            crc = table[(int)((crc ^ data[k]) & 0xff)] ^ (crc >> 8);
        }
        return crc ^ 0xffffffffL;
    }

    /**
     * Kind 94 nodes hand each of the five items in children[10], from index 4 down to 0, the short
     * at the same index of the node GameLogic.getLast returns for children[22], through
     * GameScreen.setDirty. Any other kind only gets GameScreen.setMarked(true).
     */
    public static void layoutItems(MapTile node) {
        if (node.kind != 94) {
            GameScreen.setMarked(true, node);
            return;
        }
        MapTile first = GameLogic.getLast((MapTile) node.children[22]);
        for (int i = 4; i >= 0; i--) {
            MapTile item = ((MapTile[]) node.children[10])[i];
            GameScreen.setDirty(GameScreen.getShortAt(i, first), item);
        }
    }

    /**
     * Audio counts as enabled when the state of getRoot().children[9].children[9] is nonzero.
     * setHighlight writes that state, and setPlayerState plays only while it is set.
     */
    public static boolean isAudioEnabled() {
        return ((MapTile) ((MapTile) getRoot().children[9]).children[9]).state != 0;
    }

    /**
     * Follows children[0] from kind 160 and children[5] from the other kinds until it reaches a
     * kind 67 node, whose state is the mark that setFocusFlags(boolean, MapTile) writes. The chain
     * must end at kind 67.
     */
    public static boolean isSelected(MapTile node) {
        switch (node.kind) {
            case 160:
                return GameUtil.isSelected((MapTile) node.children[0]);
            case 67:
                return node.state != 0;
            default:
                return GameUtil.isSelected((MapTile) node.children[5]);
        }
    }

    /**
     * Sums limit up the chain of children[1], subtracting each link's timer. For a node with limit
     * 10 under a node with limit 5 and timer 2, whose children[1] is null, the result is 10 + 5 -
     * 2 = 13. The recursion depth equals the chain length.
     */
    public static short measureWidth(MapTile node) {
        MapTile prev = (MapTile) node.children[1];
        if (prev == null) {
            return node.limit;
        }
        return (short) (node.limit + measureWidth(prev) - prev.timer);
    }

    /**
     * Kind 10 nodes write value into field 1 of children[5] through PageNodeOps.setIntField, and
     * other kinds into field 0. tick uses this to clamp the amount from GameScreen.getStake.
     */
    public static void applyStyle(int value, MapTile node) {
        if (node.kind != 10) {
            PageNodeOps.setIntField(0, value, (MapTile) node.children[5]);
        } else {
            PageNodeOps.setIntField(1, value, (MapTile) node.children[5]);
        }
    }

    /**
     * Kinds other than 162 return the low byte of state, sign-extended by the cast. Kind 162
     * returns 2 once GameScreen.getStep reaches 22, and asks children[7] before that.
     */
    public static int getRowCount(MapTile node) {
        if (node.kind != 162) {
            return (byte) node.state;
        }
        return GameScreen.getStep(node) >= 22 ? 2 : GameUtil.getRowCount((MapTile) node.children[7]);
    }

    /**
     * Descends through children[5] until it reaches a kind 160 node, then folds value into the low
     * byte of that node's state with PageNodeOps.setBit. tick passes 1 for kind 10 and 0 for other
     * kinds.
     */
    private static void applyFlags(int value, MapTile node) {
        if (node.kind != 160) {
            GameUtil.applyFlags(value, (MapTile) node.children[5]);
        } else {
            node.state = PageNodeOps.setBit(value, (byte) node.state);
        }
    }

    /**
     * The first call on a node with values[2] and repeat both 0 sets repeat to 1 and forces state
     * to 1, whatever flag is; after that, state follows flag. Example: with values[2] at 0 and
     * flag false, the first call gives state 1 and the second gives 0.
     */
    public static void updateState(boolean flag, MapTile node) {
        int atStart = node.values[2] == 0 && node.repeat == 0 ? 1 : 0;
        int wasStart = atStart;
        if (atStart != 0) {
            node.repeat = 1;
        }
        int newState = wasStart != 0 || flag ? 1 : 0;
        node.state = (short) newState;
    }

    /**
     * The slot is set to null instead of removed, so the indexes of the other entries stay valid.
     * parent.state = 1 records that the Vector changed. A child that is not present leaves
     * everything as it was.
     */
    public static void removeChild(MapTile child, MapTile parent) {
        int index = ((Vector) parent.children[0]).indexOf(child);
        if (index >= 0) {
            ((Vector) parent.children[0]).setElementAt(null, index);
            parent.state = 1;
        }
    }

    /**
     * Wraps a kind 57 label again only in multi-line mode (count nonzero), and only when its width
     * differs from flags[2], the width wrapText stored on its last run.
     */
    public static void refresh(MapTile node) {
        if (node.kind != 57) {
            return;
        }
        if (node.count == 0) {
            return;
        }
        if (node.flags[2] != getWidth(node)) {
            wrapText(node);
        }
    }

    /**
     * Kind 19 starts over from GameScreen.getTitle() and kind 160 from children[0]; any other kind
     * answers with values[0].
     */
    public static int getSelectedIndex(MapTile node) {
        switch (node.kind) {
            case 19:
                return GameUtil.getSelectedIndex(GameScreen.getTitle());
            case 160:
                return GameUtil.getSelectedIndex((MapTile) node.children[0]);
            default:
                return node.values[0];
        }
    }

    /**
     * Returns the first non-null entry of nodes[0] to nodes[count - 1] whose children[2] has the
     * same content as node by PageNodeOps.sameContent, or null. Null slots are skipped, so arrays
     * with cleared entries can be searched.
     */
    private static MapTile findMatch(MapTile[] nodes, int count, MapTile node, MapTile owner) {
        for (int i = 0; i < count; i++) {
            MapTile candidate = nodes[i];
            if (candidate == null || !PageNodeOps.sameContent(node, (MapTile) candidate.children[2])) continue;
            return candidate;
        }
        return null;
    }

    /**
     * The shift binds looser than the subtraction, so limit becomes x + (width - extra) / 2
     * rounded toward negative infinity, and maxValue becomes y + (height - repeat) / 2. Example: a
     * node 100 wide in a box 128 wide at x 0 gets limit 14; a node 15 wide in a box 10 wide gets
     * -3.
     */
    public static void centerIn(short x, short y, short width, short height, MapTile node) {
        node.limit = (short) (x + (width - node.extra >> 1));
        node.maxValue = (short) (y + (height - node.repeat >> 1));
    }

    /**
     * Measures the whole string, with the length from GameScreen.lengthOfString and spacing
     * included.
     */
    public static int measureText(MapTile node, MapTile owner) {
        return measureText(node, 0, GameScreen.lengthOfString((short[]) node.children[0]), true, owner);
    }

    /**
     * Reads the int array that prepareNode allocates in children[1]. When the low byte of state is
     * nonzero, entries 0 and 4 are added before bit 0 is tested, so 3 + 4 = 7 gives true and 3 + 5
     * = 8 gives false.
     */
    public static boolean hasBit0(MapTile node) {
        int[] values = (int[]) node.children[1];
        int flags = (byte)node.state != 0 ? values[0] + values[4] : values[0];
        if ((flags & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Passes the rectangle to GameLogic.setBounds after moving x by GameLogic.getGravity(node) and
     * y by node.timer.
     */
    public static void setClip(short dx, short dy, short width, short height, MapTile node) {
        GameLogic.setBounds((short)(dx + GameLogic.getGravity(node)), (short)(dy + node.timer), width, height, node);
    }

    /**
     * Stores the two nodes in children[0] and children[1] of link, the index in values[1], and
     * resets values[0] to 0.
     */
    public static void linkNode(MapTile first, MapTile second, int index, MapTile link) {
        link.children[0] = first;
        link.children[1] = second;
        link.values[1] = index;
        link.values[0] = 0;
    }

    /**
     * Kind 10 nodes defer to children[6]; any other node is active when values[2] is exactly 1.
     */
    public static boolean isActive(MapTile node) {
        if (node.kind != 10) {
            return node.values[2] == 1;
        }
        return GameUtil.isActive((MapTile) node.children[6]);
    }

    /**
     * The read of maxValue is bracketed by GameScreen.acquireLock and PageNodeOps.decrementLock,
     * the pairing kept by each locked access in this class. Kind 13 nodes forward to children[0].
     */
    public static short getX(MapTile node) {
        if (node.kind != 13) {
            GameScreen.acquireLock();
            short x = node.maxValue;
            PageNodeOps.decrementLock();
            return x;
        }
        return GameUtil.getX((MapTile) node.children[0]);
    }

    /**
     * The int array in children[0] holds three ints per entry, and this writes the first of them
     * for entry index. wrapText uses slot 0 for a line start, reads slot 1 as the line end and
     * writes slot 2 as the line width.
     */
    private static void setArrayEntry(MapTile node, int index, int value) {
        ((int[]) node.children[0])[index * 3 + 0] = value;
    }

    /**
     * Kind 32 nodes forward to children[1], as many times as the chain needs; the first node of
     * another kind gets child in children[0], replacing what was there.
     */
    public static void addToParent(MapTile child, MapTile parent) {
        if (parent.kind != 32) {
            parent.children[0] = child;
        } else {
            GameUtil.addToParent(child, (MapTile) parent.children[1]);
        }
    }

    /**
     * Reads count values in order with GameScreen.readVarInt from node; count 0 gives an empty
     * array.
     */
    public static short[] readShorts(int count, MapTile node) {
        short[] result = new short[count];
        for (int i = 0; i < count; i++) {
            result[i] = GameScreen.readVarInt(node);
        }
        return result;
    }

    /**
     * Only index 0 of the array in owner.children[0] is compared, and it is cleared when it holds
     * this exact node. The check runs inside the lock pair.
     */
    public static void removeFromArray(MapTile node, MapTile owner) {
        GameScreen.acquireLock();
        for (int i = 0; i < 1; i++) {
            if (((MapTile[]) owner.children[0])[i] != node) continue;
            ((MapTile[]) owner.children[0])[i] = null;
            break;
        }
        PageNodeOps.decrementLock();
    }

    /**
     * Kind 94 keeps its owner in children[22], the slot layoutItems and updateButtons read; other
     * kinds keep it in children[10].
     */
    public static MapTile getOwner(MapTile node) {
        if (node.kind != 94) {
            return (MapTile) node.children[10];
        }
        return (MapTile) node.children[22];
    }

    /**
     * Both screen getters reach into the shared node at getRoot().children[9]: slot 7 here, and
     * slot 10 in getSecondaryScreen.
     */
    public static MapTile getActiveScreen() {
        return (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[7];
    }

    public static MapTile getSecondaryScreen() {
        return (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[10];
    }

    public static void setFlag(int value, boolean flag, MapTile node) {
        GameUtil.setPlayerState(value, flag, node);
    }

    /**
     * data[0] is the count and data[5] a wrap flag. Out-of-range indexes wrap when the flag is set
     * and clamp when it is not: with count 5, -1 gives 4 or 0, and 5 gives 0 or 4. With count 0
     * and no wrap, any index from 0 up becomes -1.
     */
    public static int clampIndex(int index, short[] data) {
        short size = data[0];
        if (index < 0) {
            index = data[5] != 0 ? size - 1 : 0;
        } else if (index >= size) {
            index = data[5] != 0 ? 0 : size - 1;
        }
        return index;
    }

    /**
     * Builds a kind 91 child from node and node.children[6], stores it in children[8] first, and
     * then runs GameLogic.buildChild on it. openScreen follows the same order with kind 70.
     */
    public static void createChild(MapTile node) {
        MapTile child = new MapTile(node, (MapTile) node.children[6], 4, 91);
        node.children[8] = child;
        GameLogic.buildChild(child);
    }

    /**
     * Points target at node, stores value in values[0] and clears limit and repeat. buildSlots and
     * updateButtons bind slot links this way.
     */
    private static void initNode(MapTile node, int value, MapTile target) {
        target.children[0] = node;
        target.values[0] = value;
        target.limit = 0;
        target.repeat = 0;
    }

    /**
     * True only for values[2] of 2 or 3; isAvailable applies the same test.
     */
    public static boolean isReady(MapTile node) {
        if (node.values[2] != 2 && node.values[2] != 3) {
            return false;
        }
        return true;
    }

    /**
     * Clears values[1], then stores value, cut to 16 bits, at index of the short array in
     * children[7]. setMode uses this on the root for indexes 26 and 27.
     */
    public static void setShortAt(int index, int value, MapTile node) {
        node.values[1] = 0;
        ((short[]) node.children[7])[index] = (short)value;
    }

    /**
     * Writes the decimal digits backwards so they end at index 14, puts a 0 terminator at index
     * 15, and returns the index of the first character. Example: -42 puts '-', '4' and '2' at 12,
     * 13 and 14 and returns 12. buf needs at least 16 entries.
     */
    public static int formatInt(short[] buf, int value) {
        int negative = 0;
        if (value < 0) {
            negative = 1;
            value = -value;
        }
        int pos = 15;
        buf[15] = 0;
        do {
            // The do-while writes one digit even for 0: 48 + 0 goes to index 14, and 14 is
            // returned.
            buf[--pos] = (short)(48 + value % 10);
        } while ((value /= 10) != 0);
        if (negative != 0) {
            buf[--pos] = 45;
        }
        return pos;
    }

    /**
     * Reads the short at index, passes it with 3 through PageNodeOps.withBits, and writes the
     * result back into the short array in children[0].
     */
    public static void updateSlot(int index, MapTile node) {
        short value = PageNodeOps.withBits(GameScreen.getShortAt(index, node), 3);
        ((short[]) node.children[0])[index] = value;
    }

    /**
     * Applies the same flag to children[0], first through GameScreen.setRunning and then through
     * PageNodeOps.setEnabledState.
     */
    public static void refreshSlots(boolean flag, MapTile node) {
        GameScreen.setRunning(flag, (MapTile)node.children[0]);
        PageNodeOps.setEnabledState(flag, (MapTile)node.children[0]);
    }

    /**
     * True only when PageNodeOps.matchesPattern accepts a and matchesPrefix accepts b; b is not
     * checked when a fails.
     */
    public static boolean checkBytes(byte[] a, byte[] b, int value, MapTile node) {
        if (PageNodeOps.matchesPattern(a, value, node) && GameUtil.matchesPrefix(b, value, node)) {
            return true;
        }
        return false;
    }

    /**
     * False when children[8] is null; otherwise the result of GameScreen.handleAction with value
     * on that child.
     */
    public static boolean isChildEnabled(int value, MapTile node) {
        if (node.children[8] != null && GameScreen.handleAction(value, (MapTile) node.children[8])) {
            return true;
        }
        return false;
    }

    /**
     * Copies at most count shorts and stops right after copying a 0, so the terminator is copied
     * too: source a, b, 0, c with count 4 copies three values.
     */
    public static void copyShorts(short[] dest, short[] src, int destOffset, int srcOffset, int count) {
        for (int i = 0; i < count; i++) {
            dest[destOffset + i] = src[srcOffset + i];
            if (src[srcOffset + i] != 0) continue;
            return;
        }
    }

    /**
     * Writes each char as two bytes, high byte first, as UTF-16 big-endian with no length prefix,
     * and returns the offset after the last byte. "Hi" at offset 0 writes 0, 72, 0, 105 and
     * returns 4. buf needs 2 * length free bytes from offset.
     */
    public static int writeString(String text, byte[] buf, int offset) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            buf[offset++] = (byte)(ch >>> 8);
            buf[offset++] = (byte)(ch & 0xFF);
        }
        return offset;
    }

    /**
     * Passes each of the 21 entries of the node array in children[11], from index 20 down to 0, to
     * PageNodeOps.setPosIfChanged with 128 and 16.
     */
    public static void updateAll(MapTile node) {
        for (int i = 20; i >= 0; i--) {
            PageNodeOps.setPosIfChanged((short)128, (short)16, ((MapTile[]) node.children[11])[i]);
        }
    }

    /**
     * Returns 10 plus an amount per index: 189 for 0, 1 for 1, 124 for 2 and 3, and 141 for any
     * other index. layoutRow subtracts the card height from this value.
     */
    public static int getDelay(int index, MapTile node) {
        return 10 + (index == 0 ? 179 : (index == 1 ? -9 : (index == 2 ? 114 : (index == 3 ? 114 : 131))));
    }

    /**
     * Enables nodes[i], for i from 4 down to 0, exactly when PageNodeOps.hasFlag(i) holds on
     * children[22]; nodes needs at least five entries.
     */
    public static void layoutAll(MapTile[] nodes, MapTile node) {
        MapTile first = (MapTile) node.children[22];
        for (int i = 4; i >= 0; i--) {
            PageNodeOps.setEnabledState(PageNodeOps.hasFlag(i, first), nodes[i]);
        }
    }

    /**
     * Packs a rectangle as x, y, width and height, in that order.
     */
    public static short[] makeRect(short x, short y, short w, short h) {
        short[] result = new short[4];
        result[0] = x;
        result[1] = y;
        result[2] = w;
        result[3] = h;
        return result;
    }

    /**
     * Negative values are built by GameScreen.makeNode. Others become a kind 93 text made from the
     * int, with the short 36 inserted at position 0. buildScreen uses this for the score label.
     */
    public static MapTile createNode(int index) {
        if (index < 0) {
            return GameScreen.makeNode(index);
        }
        MapTile node = new MapTile(index, 93);
        GameScreen.insertShort(0, (short)36, node);
        return node;
    }

    /**
     * Big-endian, high byte first, the order readShort reads back.
     */
    public static void writeShort(short value, MapTile node) {
        GameScreen.writeByte((byte)(value >> 8), node);
        GameScreen.writeByte((byte)(value & 0xFF), node);
    }

    /**
     * Forwards both flags to GameLogic.updateFlag with a third argument of true. handleAction and
     * case 118 of handleCommand pass false, false.
     */
    public static void setFocusFlags(boolean a, boolean b, MapTile node) {
        GameLogic.updateFlag(a, b, true, node);
    }

    /**
     * Draws from source offset 0, 0 with both boolean options off, through PageNodeOps.drawImage.
     */
    public static void drawSprite(int index, MapTile node, short x, short y, MapTile target) {
        PageNodeOps.drawImage(index, node, x, y, (short)0, (short)0, false, false, target);
    }

    /**
     * children[7] of a canvas node holds its Graphics; drawImageAt sets the clip through here
     * before it draws.
     */
    public static void setClip2(int x, int y, int width, int height, MapTile node) {
        ((Graphics) node.children[7]).setClip(x, y, width, height);
    }

    /**
     * True when any of the first four bytes plus value equals 5: bytes 1 and 3 with value 2 match
     * at index 1. data needs four entries unless a match comes earlier.
     */
    public static boolean matchesPrefix(byte[] data, int value, MapTile node) {
        for (int i = 0; i < 4; i++) {
            if (data[i] + value != 5) continue;
            return true;
        }
        return false;
    }

    /**
     * Bit 0 of flags[3]. handleAction takes it as the signal to skip items whose flags[1] is 0.
     */
    public static boolean needsRedraw(MapTile node) {
        if (((byte) node.flags[3] & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites values[2], the field that isReady, isAvailable and isActive test.
     */
    public static void setStateBits(int value, MapTile node) {
        node.values[2] = value;
    }

    /**
     * After GameLogic.resetNode, values[3] becomes 2, so hasStateBit(2) holds for the node.
     * dispatchEvent checks that bit before it passes a node on to children[6].
     */
    public static void resetNode(MapTile node) {
        GameLogic.resetNode(node);
        node.values[3] = 2;
    }

    /**
     * True when any bit of mask is set in values[3].
     */
    public static boolean hasStateBit(int mask, MapTile node) {
        if ((node.values[3] & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Shared state is reached through here. getRoot().children[9] holds the audio node at 9, the
     * 28-entry key-code list at 2, the key group at 1, the active and secondary screens at 7 and
     * 10, the canvas at 13 and the statistics at 14.
     */
    public static MapTile getRoot() {
        return (MapTile) GameScreen.rootNode.children[0];
    }

    /**
     * Height is kept in repeat (see getHeight), so this tests for a nonzero height.
     */
    public static boolean hasHeight(MapTile node) {
        return node.repeat != 0;
    }

    /**
     * Allocates the twelve ints that hasBit0 reads at entries 0 and 4; any earlier array is
     * dropped.
     */
    public static void prepareNode(MapTile node) {
        node.children[1] = new int[12];
    }

    public static short[] makePair(short a, short b) {
        short[] result = new short[2];
        result[0] = a;
        result[1] = b;
        return result;
    }

    /**
     * Sets up a screen by kind: it fills texts, sizes and positions, and unknown kinds take the
     * default path, which also recurses into children[4]. Texts come from GameScreen.popObject on
     * a text group, addressed by fixed indexes or by indexes held in values.
     */
    public static void handleCommand(MapTile node) {
        switch (node.kind) {
            case 3: {
                // The root of the screen in children[20] is first given node as content, then
                // moved to the front of its parent's list.
                MapTile root = (MapTile) node.children[20];
                PageNodeOps.setChildContent(node, root);
                GameUtil.bringToFront(root);
                if (node.kind != 94) {
                    GameScreen.initSlots(node);
                } else {
                    GameUtil.buildSlots(node);
                }
                GameUtil.updateAll(node);
                // values[0] of the owner in children[10] picks the path: 5, 6 and 7 refresh the
                // items with the mark cleared, and any other value shows the panels and updates
                // the slots.
                int mode = ((MapTile) node.children[10]).values[0];
                if (mode >= 5 && mode <= 7) {
                    GameScreen.setMarked(false, node);
                    GameLogic.refreshItems(false, node);
                } else {
                    PageNodeOps.showPanels(false, node);
                    GameLogic.updateSlots(node);
                }
                // Builds four textures, each with group 0 and groups 1..10. The four animations go
                // to children[19][9..12], the entries layoutRow reaches as 9 + slot.
                for (int i = 0; i < 4; i++) {
                    // All eleven groups come from children[15].children[0], and each texture gets
                    // its content from children[20]. The textures land in children[12], the array
                    // buildSlots reads later.
                    MapTile texture = new MapTile(12);
                    PageNodeOps.setChildContent((MapTile) node.children[20], texture);
                    MapTile groups = (MapTile) ((MapTile) node.children[15]).children[0];
                    MapTile firstGroup = (MapTile) GameScreen.popObject(0, groups);
                    texture.children[2] = firstGroup;
                    for (int j = 0; j < 10; j++) {
                        ((MapTile[]) texture.children[3])[j] = (MapTile) GameScreen.popObject(1 + j, groups);
                    }
                    ((MapTile[]) node.children[12])[i] = texture;
                    MapTile animation = new MapTile(new MapTile(26), 17);
                    ((MapTile[]) node.children[19])[9 + i] = animation;
                }
                // Slot 0 always gets the visible count for group 0; slot 2 is set only when
                // getByteH of children[10].children[7] is above 1.
                GameLogic.setSlot(0, 2, GameLogic.countVisible(0, (MapTile) node.children[10]), node);
                if (PageNodeOps.getByteH((MapTile) ((MapTile) node.children[10]).children[7]) > 1) {
                    GameLogic.setSlot(2, 3, GameLogic.countVisible(1, (MapTile) node.children[10]), node);
                }
                break;
            }
            case 8: {
                GameScreen.removeFrom(node);
                MapTile other = (MapTile) node.children[2];
                // Texts 6 and 7 of the group receive the timer counts held in values[8] and
                // values[5].
                MapTile keyArg = (MapTile) GameScreen.popObject(6, other);
                MapTile valueArg = (MapTile) GameScreen.popObject(7, other);
                GameLogic.setTimerCount((short)node.values[8], keyArg);
                GameLogic.setTimerCount((short)node.values[5], valueArg);
                GameLogic.setPosIfChanged((MapTile) node.children[8], node.values[4], true);
                MapTile keyMap = (MapTile) GameScreen.popObject(3, other);
                GameScreen.popObject(5, other);
                // values[7] and values[6] choose which texts become the key label and the content,
                // so both must be valid indexes of the group in children[2].
                MapTile popupKey = (MapTile) GameScreen.popObject(node.values[7], other);
                MapTile popupFlag = (MapTile) GameScreen.popObject(node.values[6], other);
                MapTile popupScreenNew = (MapTile) GameScreen.popObject(5, other);
                GameUtil.setLabelText(popupKey, keyMap);
                GameScreen.setContent(popupScreenNew, popupFlag, false);
                break;
            }
            case 14: {
                // state picks between two level pairs: nonzero sets 60 at level 1 and 11 at level
                // -21, and zero sets 61 and -21.
                int flag = node.state != 0 ? 60 : 61;
                GameScreen.setLevel((MapTile) node.children[8], 1, flag);
                flag = node.state != 0 ? 11 : -21;
                GameScreen.setLevel((MapTile) node.children[8], -21, flag);
                // The list text at index 6 of children[2] is inserted into children[8] at position
                // 2 before GameLogic.refreshView runs.
                MapTile list = (MapTile) GameScreen.popObject(6, (MapTile) node.children[2]);
                PageNodeOps.insertChild((MapTile) node.children[8], list, 2);
                GameLogic.refreshView(node);
                break;
            }
            case 22:
            case 30: {
                GameScreen.removeFrom(node);
                GameLogic.setPosIfChanged((MapTile) node.children[8], node.values[4], true);
                break;
            }
            case 29: {
                // Follows case 14 but with 26 and 27 at level 1 and the list text at index 5.
                MapTile menu = (MapTile) node.children[2];
                int flag = node.state != 0 ? 26 : 27;
                GameScreen.setLevel((MapTile) node.children[8], 1, flag);
                flag = node.state != 0 ? 11 : -21;
                GameScreen.setLevel((MapTile) node.children[8], -21, flag);
                MapTile list = (MapTile) GameScreen.popObject(5, menu);
                PageNodeOps.insertChild((MapTile) node.children[8], list, 2);
                GameLogic.refreshView(node);
                break;
            }
            case 36: {
                GameLogic.refreshView(node);
                break;
            }
            case 39:
            case 147: {
                GameScreen.finishLayout(node);
                // The label in children[11] gets a copy of first's text and is then centered, from
                // origin 0, 0, in a box the size of its own children[1].
                MapTile first = (MapTile) node.children[4];
                MapTile second = (MapTile) ((MapTile) node.children[11]).children[1];
                MapTile third = (MapTile) node.children[11];
                GameUtil.setLabelText(new MapTile(GameUtil.getText(first), 93), third);
                MapTile target = (MapTile) node.children[11];
                GameUtil.centerIn((short)0, (short)0, GameUtil.getWidth(second), GameUtil.getHeight(second), target);
                break;
            }
            case 41: {
                GameScreen.finishLayout(node);
                MapTile texts = (MapTile) ((MapTile) node.children[6]).children[0];
                MapTile title = (MapTile) GameScreen.popObject(2, texts);
                MapTile text = new MapTile((MapTile) GameScreen.popObject(8, texts), 93);
                // The suffix index is 9 plus GameScreen.getMeasure of children[11]; the title then
                // reads text 8 followed by the suffix in parentheses.
                MapTile suffix = (MapTile) GameScreen.popObject(9 + GameScreen.getMeasure((MapTile) node.children[11]), texts);
                GameScreen.appendText(GameScreen.stringToNode(" ("), text);
                GameScreen.appendText(suffix, text);
                GameScreen.appendText(GameScreen.stringToNode(")"), text);
                GameUtil.setLabelText(text, title);
                MapTile countLabel = (MapTile) GameScreen.popObject(3, texts);
                // The count label shows 1, and the maximum label shows PageNodeOps.computeHeight
                // of children[11].
                GameUtil.setLabelText(new MapTile(1, 93), countLabel);
                MapTile maxLabel = (MapTile) GameScreen.popObject(4, texts);
                GameUtil.setLabelText(new MapTile(PageNodeOps.computeHeight((MapTile) node.children[11]), 93), maxLabel);
                GameScreen.updateRow(node);
                break;
            }
            case 43: {
                GameScreen.removeFrom(node);
                int popupState = node.values[5];
                short popupTouch = node.state;
                MapTile dpsScreen = (MapTile) node.children[8];
                // Each level gets 7 when values[5] selects it (0 for level 4, 1 for level 3);
                // otherwise state picks a pair. With values[5] at 2 and state 0, level 4 gets 29
                // and level 3 gets 63.
                int sizeLevel = popupState == 0 ? 7 : (popupTouch != 0 ? 28 : 29);
                GameScreen.setLevel(dpsScreen, 4, sizeLevel);
                dpsScreen = (MapTile) node.children[8];
                sizeLevel = popupState == 1 ? 7 : (popupTouch != 0 ? 62 : 63);
                GameScreen.setLevel(dpsScreen, 3, sizeLevel);
                GameScreen.applyDelta((MapTile) node.children[8], 0, node.values[4]);
                break;
            }
            case 52: {
                MapTile area = (MapTile) node.children[9];
                MapTile frame = (MapTile) node.children[8];
                // The frame is centered inside the area, and timers 13 and 12 take info.state and
                // info.repeat.
                GameUtil.centerIn(GameScreen.getLayoutL(area), GameScreen.getLayoutK(area), GameUtil.getWidth(area), GameUtil.getHeight(area), frame);
                MapTile info = (MapTile) node.children[4];
                GameLogic.setTimerCount(info.state, (MapTile) node.children[13]);
                GameLogic.setTimerCount(info.repeat, (MapTile) node.children[12]);
                GameLogic.setPosIfChanged((MapTile) node.children[14], 0, true);
                GameScreen.setContent((MapTile) node.children[11], GameUtil.getText(info), false);
                GameScreen.finishLayout(node);
                break;
            }
            case 54: {
                MapTile menu = (MapTile) ((MapTile) node.children[6]).children[0];
                MapTile touchScreen = (MapTile) node.children[4];
                MapTile localScreen = (MapTile) GameScreen.popObject(4, menu);
                MapTile touchSizeScreen = (MapTile) touchScreen.children[4];
                GameUtil.setLabelText(new MapTile(touchSizeScreen, 93), localScreen);
                MapTile textScreen = ((MapTile[]) ((MapTile) node.children[11]).children[4])[0];
                GameUtil.setLabelText(new MapTile(GameUtil.getText(touchScreen), 93), textScreen);
                // sPos is 0 when the first short of touchSizeScreen's text is 0, and the height of
                // localScreen otherwise, so the list starts below a header that is not empty.
                short sPos = ((short[]) touchSizeScreen.children[0])[0] == 0 ? 0 : GameUtil.getHeight(localScreen);
                int sHeight = GameUtil.getHeight(textScreen);
                short sTop = (short)(GameScreen.getLayoutK(localScreen) + sPos);
                // sPos + sHeight is capped at 103, and the height is rounded down to whole rows of
                // 16. Example: sPos 16 with a text height of 100 gives 87, so listHeight is 80 and
                // bottom is 96.
                if (sPos + sHeight >= 103) {
                    sHeight = 103 - sPos;
                }
                short listHeight = (short)(sHeight / 16 * 16);
                short bottom = (short)(listHeight + sPos);
                // children[8] is first sized to 152 by bottom + 8 and then centered in the box at
                // 0, 15 of size 128 by 129; children[10] gets 128 by bottom.
                GameLogic.setOffsetPos((short)152, (short)(bottom + 8), (MapTile) node.children[8]);
                GameLogic.setOffsetPos((short)128, bottom, (MapTile) node.children[10]);
                GameUtil.centerIn((short)0, (short)15, (short)128, (short)129, (MapTile) node.children[8]);
                PageNodeOps.setBounds((short)4, sTop, (short)120, listHeight, (MapTile) node.children[11]);
                GameScreen.setContent((MapTile) node.children[11], GameUtil.getText(touchScreen), false);
                // When touchScreen.values[1] is 10, the text's timer is set to 1 once and its area
                // redrawn; a later run finds timer 1 and skips this.
                if (touchScreen.values[1] == 10 && (byte) textScreen.timer != 1) {
                    textScreen.timer = 1;
                    GameUtil.updateLayout(textScreen);
                }
                GameScreen.finishLayout(node);
                break;
            }
            case 59: {
                break;
            }
            case 61: {
                GameScreen.initFromNode(node);
                break;
            }
            case 66:
            case 130: {
                GameScreen.removeFrom(node);
                break;
            }
            case 69: {
                // Case 69 only drops the references in children[4] and children[5].
                node.children[4] = null;
                node.children[5] = null;
                break;
            }
            case 86: {
                GameScreen.removeFrom(node);
                break;
            }
            case 94: {
                break;
            }
            case 95: {
                GameScreen.finishLayout(node);
                break;
            }
            case 98: {
                GameScreen.removeFrom(node);
                // Text 4 of children[2] gets text 9 as content, with the last argument true.
                MapTile effectsSizeScreen = (MapTile) node.children[2];
                GameLogic.setPosIfChanged((MapTile) node.children[8], node.values[4], true);
                MapTile effectsFlagScreen = (MapTile) GameScreen.popObject(9, effectsSizeScreen);
                MapTile effectsStateScreen = (MapTile) GameScreen.popObject(4, effectsSizeScreen);
                GameScreen.setContent(effectsStateScreen, effectsFlagScreen, true);
                break;
            }
            case 103: {
                GameScreen.removeFrom(node);
                MapTile texts = (MapTile) node.children[2];
                // The group holds the offer count at 11 and each field in a block of four indexes,
                // offset by the offer number: labels from 12, prices from 16, descriptions from
                // 20, product ids from 24 and links from 28.
                int offerCount = (Integer) GameScreen.popObject(11, texts);
                node.children[9] = new MapTile[offerCount];
                node.values[5] = offerCount;
                // One empty kind 93 text fills both blank positions of every offer.
                MapTile empty = new MapTile(93);
                for (int i = 0; i < offerCount; i++) {
                    MapTile label = (MapTile) GameScreen.popObject(12 + i, texts);
                    MapTile price = (MapTile) GameScreen.popObject(16 + i, texts);
                    MapTile description = (MapTile) GameScreen.popObject(20 + i, texts);
                    MapTile productId = (MapTile) ((MapTile) GameScreen.popObject(24 + i, texts)).children[2];
                    MapTile link = (MapTile) ((MapTile) GameScreen.popObject(28 + i, texts)).children[2];
                    ((MapTile[]) node.children[9])[i] = new MapTile(label, empty, description, empty, price, productId, link, 168);
                }
                // matched lists, in the order of the entries in the secondary screen's
                // children[2], the first offer that matches each of its values[0] entries; offers
                // with no match drop out.
                MapTile session = GameUtil.getSecondaryScreen();
                MapTile[] owned = (MapTile[]) session.children[2];
                int ownedCount = session.values[0];
                MapTile[] matched = new MapTile[node.values[5]];
                int matchedCount = 0;
                for (int i = 0; i < ownedCount; i++) {
                    MapTile entry = GameUtil.findMatch((MapTile[]) node.children[9], node.values[5], owned[i], node);
                    if (entry != null) {
                        matched[matchedCount++] = entry;
                    }
                }
                for (int i = 0; i < node.values[5]; i++) {
                    if (GameUtil.findMatch(matched, node.values[5], (MapTile) ((MapTile[]) node.children[9])[i].children[2], node) == null) {
                        ((MapTile[]) node.children[9])[i] = null;
                    }
                }
                // children[9] now holds only the matched offers, and values[5] their count, so
                // later reads see matchedCount entries.
                node.children[9] = null;
                node.children[9] = matched;
                node.values[5] = matchedCount;
                MapTile list = (MapTile) node.children[8];
                MapTile[] entries = (MapTile[]) node.children[9];
                int entryCount = node.values[5];
                int itemCount = list.values[1];
                int total = itemCount;
                // total covers both the new entries and the old rows. Rows below entryCount get
                // the two labels of their offer, and rows past it are split off from the end: 4
                // old rows and 2 entries split row 3, then row 2.
                if (entryCount > itemCount) {
                    total = entryCount;
                }
                int removed = 0;
                for (int i = 0; i < total; i++) {
                    if (i < entryCount) {
                        MapTile item = GameScreen.childAt(i, list);
                        MapTile firstLabel = PageNodeOps.getNodeAt(0, item);
                        GameScreen.setLabel((MapTile) entries[i].children[0], firstLabel);
                        MapTile secondLabel = PageNodeOps.getNodeAt(1, item);
                        GameScreen.setLabel((MapTile) entries[i].children[1], secondLabel);
                    } else {
                        GameScreen.splitLines(list, itemCount - removed - 1);
                        removed++;
                    }
                }
                // The list's row count now equals the offer count, before the delta and position
                // updates run.
                list.values[1] = entryCount;
                GameScreen.applyDelta((MapTile) node.children[10], 0, 0);
                GameLogic.setPosIfChanged(list, node.values[4], true);
                break;
            }
            case 105: {
                break;
            }
            case 106: {
                GameScreen.removeFrom(node);
                GameScreen.detach((MapTile) node.children[8]);
                MapTile soundScreen = (MapTile) node.children[2];
                // Texts in children[2] are chosen by values[9], values[6], values[8] and
                // values[5]. The two items in children[3] get their labels and secondary values
                // from values[7] and values[4].
                MapTile soundSetScreen = (MapTile) GameScreen.popObject(node.values[9], soundScreen);
                MapTile soundGroupScreen = (MapTile) GameScreen.popObject(3, soundScreen);
                GameUtil.setLabelText(soundSetScreen, soundGroupScreen);
                MapTile soundStateScreen = (MapTile) GameScreen.popObject(node.values[6], soundScreen);
                GameScreen.setContent((MapTile) node.children[8], soundStateScreen, true);
                MapTile itm = ((MapTile[]) node.children[3])[0];
                GameUtil.setLabelText((MapTile) GameScreen.popObject(node.values[8], soundScreen), itm);
                PageNodeOps.setSecondary(node.values[7], itm);
                itm = ((MapTile[]) node.children[3])[1];
                GameUtil.setLabelText((MapTile) GameScreen.popObject(node.values[5], soundScreen), itm);
                PageNodeOps.setSecondary(node.values[4], itm);
                break;
            }
            case 107: {
                // The MG_Impl property is read, trimmed and lower-cased, then compared with
                // children 0, 1, 3 and 2 of a kind 101 node, giving 0, 1, 2 and 3; no match gives
                // 0.
                MapTile name = new MapTile(101);
                MapTile text = new MapTile(GameScreen.getAppProp(GameScreen.stringToNode("MG_Impl")), 93);
                new MapTile(GameScreen.getAppProp(GameScreen.stringToNode("MG_Impl")), 93);
                int length = GameScreen.lengthOfString((short[]) text.children[0]);
                int start = 0;
                int end = length - 1;
                // trim surrounding whitespace
                for (; start < length; start++) {
                    short ch = ((short[]) text.children[0])[start];
                    if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                        break;
                    }
                }
                for (; end > start; end--) {
                    short ch = ((short[]) text.children[0])[end];
                    if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                        break;
                    }
                }
                // Only a string with whitespace at either end is replaced by its slice. "  Ab \n"
                // gives start 2 and end 3, so the slice "Ab" of length 2 replaces it, and
                // lower-casing makes "ab". An all-whitespace string leaves start at length and
                // slices zero characters.
                if (start > 0 || end < length - 1) {
                    GameScreen.copyRecord(PageNodeOps.sliceNode(start, end - start + 1, text), text);
                }
                int trimmedLength = GameScreen.lengthOfString((short[]) text.children[0]);
                // lower-case ASCII and Latin-1 letters
                for (int j = 0; j < trimmedLength; j++) {
                    short ch = ((short[]) text.children[0])[j];
                    if (ch >= 65 && ch <= 90) {
                        ((short[]) text.children[0])[j] = (short)(ch - 65 + 97);
                    } else if (ch >= 192 && ch <= 214) {
                        ((short[]) text.children[0])[j] = (short)(ch - 192 + 224);
                    } else if (ch >= 216 && ch <= 222) {
                        ((short[]) text.children[0])[j] = (short)(ch - 216 + 248);
                    }
                }
                int val;
                if (PageNodeOps.sameContent((MapTile) name.children[0], text)) {
                    val = 0;
                } else if (PageNodeOps.sameContent((MapTile) name.children[1], text)) {
                    val = 1;
                } else if (PageNodeOps.sameContent((MapTile) name.children[3], text)) {
                    val = 2;
                } else if (PageNodeOps.sameContent((MapTile) name.children[2], text)) {
                    val = 3;
                } else {
                    val = 0;
                }
                node.values[2] = val;
                // A nonzero result survives only if some entry of children[3] equals some entry of
                // children[2]. When values[0] is 0 the search is skipped and values[2] goes back
                // to 0.
                if (node.values[2] != 0) {
                    // Both lists are built once and kept in children[2] and children[3], with
                    // their counts in values[0] and values[1]. If the property is unset or empty,
                    // children[2] stays null and values[0] is 0.
                    if (node.children[2] == null) {
                        MapTile products = new MapTile(GameScreen.getAppProp(GameScreen.stringToNode("MG_PRODUCTS")), 93);
                        int blocked = 0;
                        if (GameScreen.hasPath(products, node)) {
                            MapTile sep = new MapTile(GameScreen.stringToNode(","), 93);
                            MapTile list = new MapTile(products, sep, 45);
                            // The count from countMatches sizes the split through
                            // GameScreen.splitNodes and is then stored in values[0].
                            MapTile[] blockedArr = GameScreen.splitNodes(list, blocked = GameUtil.countMatches(list), node);
                            node.children[2] = blockedArr;
                        }
                        node.values[0] = blocked;
                    }
                    if (node.children[3] == null) {
                        // The second list comes from text 0 of the group under children[0], split
                        // on the same comma separator; values[1] keeps its count.
                        MapTile products = (MapTile) GameScreen.popObject(0, (MapTile) ((MapTile) node.children[0]).children[0]);
                        MapTile sep = new MapTile(GameScreen.stringToNode(","), 93);
                        MapTile list = new MapTile(products, sep, 45);
                        int allowed = GameUtil.countMatches(list);
                        node.values[1] = allowed;
                        MapTile[] allowedArr = GameScreen.splitNodes(list, node.values[1], node);
                        node.children[3] = allowedArr;
                    }
                    int foundAny;
                    block2: {
                        if (node.values[0] > 0) {
                            for (int j = 0; j < node.values[1]; j++) {
                                MapTile itm = ((MapTile[]) node.children[3])[j];
                                for (int n = 0; n < node.values[0]; n++) {
                                    if (PageNodeOps.sameContent(((MapTile[]) node.children[2])[n], itm)) {
                                        foundAny = 1;
                                        break block2;
                                    }
                                }
                            }
                        }
                        foundAny = 0;
                    }
                    if (foundAny == 0) {
                        node.values[2] = 0;
                    }
                }
                break;
            }
            case 115: {
                GameScreen.initFromNode(node);
                break;
            }
            case 116: {
                GameScreen.initFromNode(node);
                GameUtil.setFlag(0, false, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9]);
                break;
            }
            case 118: {
                MapTile list = (MapTile) node.children[11];
                GameScreen.fillList(list, (MapTile) node.children[4]);
                // maxWidth is the widest first label of any row, read from children[5][0], where
                // wrapText stores the single-line width.
                int itemCount = list.values[1];
                short maxWidth = 0;
                MapTile items = (MapTile) node.children[11];
                for (int i = items.values[1] - 1; i >= 0; i--) {
                    short width = ((short[]) PageNodeOps.getNodeAt(0, ((MapTile[]) items.children[4])[i]).children[5])[0];
                    if (width > maxWidth) {
                        maxWidth = width;
                    }
                }
                short rowHeight = GameUtil.getHeight(((MapTile[]) list.children[4])[0]);
                // At most two rows show. A longer list gets 11 more width, and its second part is
                // enabled through setEnabledState. Example: 3 rows of height 16 with a widest
                // label of 60 give 71 by 32.
                boolean scrollable = itemCount > 2;
                int rows = scrollable ? 2 : itemCount;
                int newWidth = maxWidth;
                int newHeight = rows * rowHeight;
                if (scrollable) {
                    newWidth = maxWidth + 11;
                }
                // dx and dy are the change in size. The background and frame grow by them while
                // their top moves up by dy, so their bottom edges stay put: a list going from 48
                // to 32 high gives dy -16, which moves both down 16 and makes them 16 shorter.
                int dx = newWidth - GameUtil.getWidth(list);
                int dy = newHeight - GameUtil.getHeight(list);
                GameLogic.setOffsetPos((short) newWidth, (short) newHeight, list);
                for (int i = 0; i < itemCount; i++) {
                    MapTile label = PageNodeOps.getNodeAt(0, ((MapTile[]) list.children[4])[i]);
                    GameLogic.setOffsetPos(maxWidth, GameUtil.getHeight(label), label);
                }
                PageNodeOps.setEnabledState(scrollable, PageNodeOps.getNodeAt(1, list));
                MapTile background = (MapTile) node.children[10];
                PageNodeOps.setBounds(GameScreen.getLayoutL((MapTile) node.children[10]), (short) (GameScreen.getLayoutK((MapTile) node.children[10]) - dy), (short) (GameUtil.getWidth((MapTile) node.children[10]) + dx),
                        (short) (GameUtil.getHeight((MapTile) node.children[10]) + dy), background);
                MapTile frame = (MapTile) node.children[8];
                PageNodeOps.setBounds(GameScreen.getLayoutL((MapTile) node.children[8]), (short) (GameScreen.getLayoutK((MapTile) node.children[8]) - dy), (short) (GameUtil.getWidth((MapTile) node.children[8]) + dx),
                        (short) (GameUtil.getHeight((MapTile) node.children[8]) + dy), frame);
                // finishLayout runs after all sizes are set and before the rows are laid out and
                // their focus cleared; the list then switches to row 0.
                GameScreen.finishLayout(node);
                PageNodeOps.layoutRows(list, 0, 0);
                for (int i = itemCount - 1; i >= 0; i--) {
                    GameUtil.setFocusFlags(false, false, GameScreen.childAt(i, list));
                }
                PageNodeOps.switchTo(0, false, list);
                break;
            }
            case 120: {
                GameScreen.removeFrom(node);
                GameScreen.detach((MapTile) node.children[8]);
                // After children[8] is detached, its rows are laid out with 4 and 1.
                PageNodeOps.layoutRows((MapTile) node.children[8], 4, 1);
                break;
            }
            case 122: {
                GameScreen.removeFrom(node);
                GameScreen.detach((MapTile) node.children[8]);
                break;
            }
            case 127: {
                GameScreen.removeFrom(node);
                GameScreen.detach((MapTile) node.children[8]);
                MapTile buffer = new MapTile(93);
                GameScreen.appendText((MapTile) GameScreen.popObject(6, (MapTile) node.children[2]), buffer);
                MapTile dotNode = new MapTile(GameScreen.stringToNode("."), 93);
                // The expected text is assembled from the nodes built here, with "." between them,
                // and compared with the MIDlet-Version property; on a mismatch "-Error" is
                // appended. The result then sits between texts 6 and 7 of children[2].
                MapTile result = new MapTile((byte)1);
                GameScreen.appendText(dotNode, result);
                GameScreen.appendText(new MapTile((byte)45), result);
                GameScreen.appendText(dotNode, result);
                GameScreen.appendText(new MapTile((short)87), result);
                MapTile versionText = new MapTile(result, 93);
                MapTile versionResolved;
                if (PageNodeOps.sameContent(versionText, new MapTile(GameScreen.getAppProp(GameScreen.stringToNode("MIDlet-Version")), 93))) {
                    versionResolved = versionText;
                } else {
                    GameScreen.appendText(GameScreen.stringToNode("-Error"), versionText);
                    versionResolved = versionText;
                }
                GameScreen.appendText(new MapTile(versionResolved, 93), buffer);
                GameScreen.appendText((MapTile) GameScreen.popObject(7, (MapTile) node.children[2]), buffer);
                GameScreen.setContent((MapTile) node.children[8], buffer, true);
                break;
            }
            case 153: {
                GameScreen.initFromNode(node);
                break;
            }
            case 163: {
                GameScreen.removeFrom(node);
                // When the first entry of children[0] has slot 20, the row that
                // GameLogic.getPosition finds for -33 is removed from children[8]; a negative
                // position changes nothing.
                MapTile varsGroup = ((MapTile[]) node.children[0])[0];
                if (varsGroup != null && PageNodeOps.getSlot(varsGroup) == 20) {
                    int p = GameLogic.getPosition((MapTile) node.children[8], -33);
                    if (p >= 0) {
                        GameScreen.splitLines((MapTile) node.children[8], p);
                    }
                }
                MapTile canvas = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[13];
                MapTile volume = (MapTile) GameScreen.popObject(5, (MapTile) node.children[2]);
                // The volume control gets 1 or 0 from isAudioEnabled, and the next control gets
                // the canvas's values[0].
                int enabled = GameUtil.isAudioEnabled() ? 1 : 0;
                GameLogic.setPosIfChanged(volume, enabled, true);
                GameLogic.setPosIfChanged((MapTile) GameScreen.popObject(6, (MapTile) node.children[2]), canvas.values[0], true);
                GameScreen.applyDelta((MapTile) node.children[8], 8, node.values[4]);
                MapTile itmCurrent = GameScreen.childAt(((MapTile) node.children[8]).values[2], (MapTile) node.children[8]);
                MapTile itm = ((MapTile[]) node.children[3])[0];
                // The slots are set running and enabled only when the current row's index byte is
                // -1.
                GameUtil.refreshSlots((byte) itmCurrent.index == -1, itm);
                break;
            }
            case 164: {
                GameScreen.removeFrom(node);
                // When values[2] of the secondary screen is 0, the row found for -23 is removed.
                int owned = ((MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[10]).values[2] != 0 ? 1 : 0;
                if (owned == 0) {
                    int p = GameLogic.getPosition((MapTile) node.children[8], -23);
                    if (p >= 0) {
                        GameScreen.splitLines((MapTile) node.children[8], p);
                    }
                }
                GameScreen.applyDelta((MapTile) node.children[8], 0, node.values[4]);
                break;
            }
            default: {
                // The panel offset is applied once: flags[1] is cleared right after
                // decreaseOffset, so the next run skips it.
                GameScreen.initFromNode(node);
                GameUtil.refreshSlots(false, ((MapTile[]) node.children[3])[0]);
                MapTile panel = (MapTile) node.children[6];
                if (panel.flags[1] != 0) {
                    PageNodeOps.decreaseOffset(panel, (MapTile) panel.children[5]);
                    panel.flags[1] = 0;
                }
                // Recurses into children[4], which runs the case for its own kind, before this
                // node's action and turn updates.
                GameUtil.handleCommand((MapTile) node.children[4]);
                GameLogic.dispatchAction((MapTile) node.children[6]);
                GameLogic.updateTurn(node);
                break;
            }
        }
    }

    /**
     * Sets or clears bit 9 (value 512) and leaves the other 15 bits as they are: 0x0005 with flag
     * set gives 0x0205.
     */
    public static short withFlag(short value, boolean flag) {
        if (flag) {
            return (short)(value | 512);
        }
        return (short)(value & 0xFFFFFDFF);
    }

    /**
     * Width is stored in extra, and getHeight uses repeat.
     */
    public static short getWidth(MapTile node) {
        return node.extra;
    }

    /**
     * Handles a code for target on behalf of node and returns whether it was consumed. Codes -128,
     * -127, -126, -125 and -122 first update labels or cursors on nodes for which
     * PageNodeOps.chainReaches(kind, 25) holds. The switch then handles -125, -121 to -119, 3 and
     * 4.
     */
    public static boolean dispatchEvent(MapTile node, int code, int arg, MapTile target) {
        boolean handled = false;
        if (code == -127 || code == -126 || code == -128 || code == -125 || code == -122) {
            if (node instanceof MapTile && PageNodeOps.chainReaches(((MapTile) node).kind, (short) 25)) {
                byte type = (byte) node.index;
                // Types -1, 6 and -2 with code -127 take the label path below. Otherwise only the
                // cursor can change, for types -8 to -5 with codes -125 or -126, or -122 with arg
                // 1.
                if (type != -1 && type != 6 && type != -2 || code != -127) {
                    if ((type == -6 || type == -5 || type == -7 || type == -8)
                            && (code == -125 || code == -126 || code == -122 && arg == 1)) {
                        MapTile messageId = PageNodeOps.getNodeAt(0, node);
                        // Cursor mode is 1 when flags[1] and flags[2] are both set, 0 when only
                        // flags[1] is set, and 2 when flags[1] is 0.
                        if (node.flags[1] != 0) {
                            if (node.flags[2] != 0) {
                                GameLogic.updateCursorPos(1, messageId);
                            } else {
                                GameLogic.updateCursorPos(0, messageId);
                            }
                        } else {
                            GameLogic.updateCursorPos(2, messageId);
                        }
                    }
                } else {
                    // The string pool is acquired here and released at the end of this branch.
                    // Every dispatchPool needs a matching releaseResource, as the second pool
                    // below also shows.
                    MapTile strings = GameUtil.dispatchPool(1540143, (short) 7, 0, GameLogic.getPrimary());
                    MapTile texts = (MapTile) strings.children[0];
                    int hasList = 0;
                    MapTile listNode = null;
                    int listCount = -1;
                    MapTile selectedLabel = (MapTile) GameScreen.popObject(0, texts);
                    MapTile markedLabel = (MapTile) GameScreen.popObject(1, texts);
                    MapTile caption = PageNodeOps.getNodeAt(0, node);
                    // Type -2 also has a list at node 1, whose rows get labels as well.
                    if ((byte) node.index == -2) {
                        hasList = 1;
                        listCount = (listNode = PageNodeOps.getNodeAt(1, node)).values[1];
                    }
                    // Only nodes with flags[1] set are relabeled. flags[3] picks the marked label;
                    // otherwise the caption gets the selected label, or the first text of a second
                    // pool for index 6 or -12, and the rows get the selected label.
                    if (node.flags[1] != 0) {
                        if (node.flags[3] != 0) {
                            GameScreen.copyText(markedLabel, caption);
                            if (hasList != 0) {
                                for (int k = 0; k < listCount; k++) {
                                    GameScreen.copyText(markedLabel, PageNodeOps.getNodeAt(0, GameScreen.childAt(k, listNode)));
                                }
                            }
                        } else {
                            MapTile label = selectedLabel;
                            if ((byte) node.index == 6 || (byte) node.index == -12) {
                                MapTile extra = GameUtil.dispatchPool(1572912, (short) 7, 0, GameLogic.getPrimary());
                                label = (MapTile) GameScreen.popObject(0, (MapTile) extra.children[0]);
                                GameUtil.releaseResource(extra, GameLogic.getPrimary());
                            }
                            GameScreen.copyText(label, caption);
                            if (hasList != 0) {
                                for (int k = 0; k < listCount; k++) {
                                    GameScreen.copyText(selectedLabel, PageNodeOps.getNodeAt(0, GameScreen.childAt(k, listNode)));
                                }
                            }
                        }
                    }
                    GameUtil.releaseResource(strings, GameLogic.getPrimary());
                }
            }
            // Code -127 with arg 1, on a target with state bit 2 set, also hands node to
            // children[6] when that child exists.
            if (GameUtil.hasStateBit(2, target) && code == -127 && arg == 1) {
                MapTile secondary = (MapTile) target.children[6];
                if (secondary != null) {
                    PageNodeOps.setChildContent(node, secondary);
                }
            }
        }
        switch (code) {
            case -125: {
                // -125 goes to GameScreen.handleAction with node.flags[5] only when arg is 0.
                handled = arg == 0 ? GameScreen.handleAction(node.flags[5], target) : false;
                break;
            }
            case -121:
            case -120:
            case -119: {
                // -121 counts as a press, and -120 and -119 do not. The key-group logic below runs
                // only for -120.
                boolean isPress = code == -121;
                handled = false;
                if (code != -119) {
                    // group is the shared key group at getRoot().children[9].children[1].
                    MapTile group = (MapTile) ((MapTile) getRoot().children[9]).children[1];
                    handled = false;
                    if (!isPress) {
                        // With group.state set, digit keys are matched against the code list.
                        // Without it, group.children[1] holds a key sequence that turns code entry
                        // on.
                        if (group.state != 0) {
                            group.values[0] = 0;
                            int resetInput = 1;
                            matchLoop: {
                                // digit keys are collected and matched against the known codes
                                if (arg >= 7 && arg <= 16) {
                                    int[] typed = (int[]) group.children[2];
                                    // typed keeps the keys since the last reset; values[1] is
                                    // their count and grows by one per key.
                                    typed[group.values[1]++] = arg;
                                    MapTile[] codes = (MapTile[]) ((MapTile) getRoot().children[9]).children[2];
                                    for (int c = 0; c < 28; c++) {
                                        // Null entries in the 28-slot code list are skipped.
                                        MapTile next = codes[c];
                                        if (next != null) {
                                            int[] typedKeys = (int[]) group.children[2];
                                            int typedCount = group.values[1];
                                            int[] pattern = (int[]) next.children[0];
                                            int patLen = next.values[0];
                                            int digitCount = next.values[3];
                                            // Only the typed keys that overlap the pattern are
                                            // compared. match is 0 on a mismatch, 2 when the key
                                            // count equals the pattern length plus the digit
                                            // count, and 1 for a prefix still in progress.
                                            int compareLength = patLen;
                                            if (typedCount < patLen) {
                                                compareLength = typedCount;
                                            }
                                            int k = 0;
                                            int match;
                                            while (true) {
                                                if (k >= compareLength) {
                                                    match = typedCount == patLen + digitCount ? 2 : 1;
                                                    break;
                                                }
                                                if (typedKeys[k] != pattern[k]) {
                                                    match = 0;
                                                    break;
                                                }
                                                k++;
                                            }
                                            if (match == 2) {
                                                int[] keys = (int[]) group.children[2];
                                                int keyCount = group.values[1];
                                                int digits = next.values[3];
                                                int number = 0;
                                                // The last digitCount keys form a number, with key 7
                                                // standing for 0. Pattern length 3 and two digits,
                                                // with keys ending 9, 12, give (9 - 7) * 10 + (12 -
                                                // 7) = 25.
                                                for (int d = digits - 1; d >= 0; d--) {
                                                    int key = keys[keyCount - 1 - d];
                                                    int digit = key >= 7 && key <= 16 ? key - 7 : -1;
                                                    number = number * 10 + digit;
                                                }
                                                // Kind 65 codes toggle: turning on stores the number
                                                // and sends 3, and turning off sends 4. Other kinds
                                                // always store the number and send 3. The code's
                                                // slot goes to the listener at
                                                // getRoot().children[4].
                                                if (next.kind != 65) {
                                                    next.values[2] = number;
                                                    MapTile listener = (MapTile) getRoot().children[4];
                                                    GameScreen.updateLoop(null, 3, PageNodeOps.getSlot(next), listener);
                                                } else {
                                                    next.state = (short) (next.state == 0 ? 1 : 0);
                                                    if (next.state != 0) {
                                                        next.values[2] = number;
                                                        MapTile listener = (MapTile) getRoot().children[4];
                                                        GameScreen.updateLoop(null, 3, PageNodeOps.getSlot(next), listener);
                                                    } else {
                                                        MapTile listener = (MapTile) getRoot().children[4];
                                                        GameScreen.updateLoop(null, 4, PageNodeOps.getSlot(next), listener);
                                                    }
                                                }
                                                PageNodeOps.resetTimer(group);
                                                break matchLoop;
                                            }
                                            // A partial match on any code keeps the typed keys for
                                            // the next release; if no code matches, resetTimer
                                            // runs on the group.
                                            if (match == 1) {
                                                resetInput = 0;
                                            }
                                        }
                                    }
                                }
                                if (resetInput != 0) {
                                    PageNodeOps.resetTimer(group);
                                }
                            }
                            // In code entry every release counts as handled, even a key that
                            // matches nothing.
                            handled = true;
                        } else if (group.children[1] != null) {
                            int[] sequence = (int[]) group.children[1];
                            // values[1] is read and then advanced, so each release is compared
                            // with the next sequence entry; values[2] holds the sequence length.
                            int idx = group.values[1]++;
                            if (arg == sequence[idx]) {
                                group.values[0] = 0;
                                GameLogic.refreshLayout((MapTile) group.children[0]);
                                if (group.values[1] == group.values[2]) {
                                    // Finishing the sequence puts the secondary node in mode 0,
                                    // saves its old mode in values[3] and turns code entry on with
                                    // both counters cleared.
                                    int previous = GameUtil.setMode(0, GameLogic.getSecondary());
                                    group.values[3] = previous;
                                    group.state = 1;
                                    group.values[1] = 0;
                                    group.values[0] = 0;
                                    group.values[1] = 0;
                                }
                            } else {
                                // A wrong key starts the sequence over from its first entry.
                                group.values[1] = 0;
                                GameLogic.refreshDisplay((MapTile) group.children[0]);
                            }
                        } else {
                            group.values[1] = 0;
                            GameLogic.refreshDisplay((MapTile) group.children[0]);
                        }
                    }
                }
                // Presses go to handleKeyPress; releases and -119 stay unhandled at this point.
                if (!handled) {
                    if (isPress) {
                        handled = GameUtil.handleKeyPress(arg, target);
                    } else if (code == -119) {
                        handled = false;
                    } else {
                        short kind = target.kind;
                        if (kind != 21 && kind != 124 && kind != 159) {
                            handled = false;
                        } else {
                            handled = false;
                        }
                    }
                }
                if (!handled) {
                    // Keys 6 and 5 drive entries 1 and 0 of target.children[3]: a press passes
                    // false to setEnabled and a release passes true.
                    if (arg == 6) {
                        MapTile item = ((MapTile[]) target.children[3])[1];
                        GameUtil.setEnabled(!isPress, item);
                        handled = true;
                        break;
                    }
                    if (arg == 5) {
                        MapTile item = ((MapTile[]) target.children[3])[0];
                        GameUtil.setEnabled(!isPress, item);
                        handled = true;
                    }
                }
                break;
            }
            case 3: {
                // arg indexes the key-code list. Its values[2] is the number the code-entry path
                // stored, and setFlagAt receives it as its argument.
                handled = GameUtil.setFlagAt(arg, ((MapTile[]) ((MapTile) getRoot().children[9]).children[2])[arg].values[2], target);
                break;
            }
            case 4: {
                handled = false;
                break;
            }
            default: {
                break;
            }
        }
        return handled;
    }

    /**
     * Passes node and the MG_BUYURI_ text to GameScreen.appendText and returns its result.
     */
    public static MapTile getBuyUri(MapTile node) {
        return GameScreen.appendText(node, GameScreen.stringToNode("MG_BUYURI_"));
    }

    /**
     * Works in two modes by count. With 0 it keeps one line and caches its width in
     * children[5][0]. Otherwise it breaks the text in children[3] into lines no wider than
     * getWidth, using the font in children[2].
     */
    public static void wrapText(MapTile label) {
        if (label.count == 0) {
            label.flags[1] = 1;
            MapTile text = (MapTile) label.children[3];
            int length = label.values[0];
            // Labels with index 0 drop trailing 32 and 29 characters from the length in values[0]
            // before measuring.
            if (text != null && label.children[2] != null) {
                if (label.index == 0) {
                    while (length > 0 && (((short[]) text.children[0])[length - 1] == 32 || ((short[]) text.children[0])[length - 1] == 29)) {
                        length--;
                    }
                    label.values[0] = length;
                }
                short[] widths = new short[1];
                widths[0] = (short) GameUtil.measureText(text, 0, length, true, (MapTile) label.children[2]);
                label.children[5] = widths;
            } else if (text == null) {
                label.values[0] = 0;
                return;
            }
            return;
        }
        short maxWidth = GameUtil.getWidth(label);
        MapTile font = (MapTile) label.children[2];
        // A width of 0 or a missing font leaves the previous line data in place.
        if (maxWidth != 0 && font != null) {
            // lines holds entries of three ints. It starts with room for two, and
            // GameLogic.ensureCapacity grows it before each new entry.
            MapTile lines = new MapTile(192, 192, 114);
            MapTile text = (MapTile) label.children[3];
            short lineCount = 1;
            // 0 = forced break, 1 = space, 2 = after punctuation, 3 = hyphen, 4 = none yet
            int breakKind = 4;
            short breakPos = -1;
            int lineWidth = 0;
            int breakWidth = 0;
            int afterCr = 0;
            short skip = 0;
            GameLogic.ensureCapacity(lines, 2);
            GameUtil.setArrayEntry(lines, 0, 0);
            short pos = 0;
            // The text array must end with a 0: the loop reads one character ahead and stops on
            // it.
            short firstChar = ((short[]) text.children[0])[0];
            short next = firstChar;
            int nextClass = GameScreen.charClass(firstChar);
            // An empty text still yields a line: entry 0 ends at 0 and entry 1 starts at 1.
            if (firstChar == 0) {
                PageNodeOps.setLineEnd(lines, 0, 0);
                GameUtil.setArrayEntry(lines, 1, 1);
                lineCount = 2;
            }
            while (next != 0) {
                short ch = next;
                int chClass = nextClass;
                short following = ((short[]) text.children[0])[pos + 1];
                next = following;
                nextClass = GameScreen.charClass(following);
                int fits = 1;
                // widthWithCh uses the advance as if ch ended the line, while lineWidth grows by
                // its advance inside a line. At exactly maxWidth the character fits only when the
                // next one is class 8, so a line may end at the edge when such a character
                // follows.
                int widthWithCh = lineWidth + GameLogic.charAdvance(ch, lineWidth == 0, true, font);
                if (widthWithCh > maxWidth) {
                    fits = 0;
                } else if (widthWithCh == maxWidth) {
                    fits = (nextClass & 8) != 0 ? 1 : 0;
                }
                lineWidth += GameLogic.charAdvance(ch, lineWidth == 0, false, font);
                int breakFound = 0;
                // A 13 followed by 10 only sets afterCr, so the 10 that follows breaks with a
                // newline length of 2 and both characters are dropped.
                if (ch == 13 && following == 10) {
                    afterCr = 1;
                } else {
                    // Class 0x10 forces a break. If it directly follows a space break, the dropped
                    // count grows instead of starting over.
                    if ((chClass & 0x10) != 0) {
                        short newlineLength = (short) (1 + (afterCr != 0 ? 1 : 0));
                        if (breakKind == 1 && breakPos == pos - newlineLength) {
                            skip += newlineLength;
                        } else {
                            skip = newlineLength;
                        }
                        breakKind = 0;
                        breakFound = 1;
                    } else if (breakKind >= 1 && (chClass & 8) != 0) {
                        if (ch != 173 || fits != 0) {
                            int spaceLength = 1;
                            if (ch == 173) {
                                spaceLength = 0;
                            }
                            if (breakKind == 1 && breakPos == pos - 1) {
                                skip += spaceLength;
                            } else {
                                skip = (short) spaceLength;
                            }
                            breakKind = 1;
                            breakFound = 1;
                        }
                    } else if (breakKind >= 3 && (chClass & 0x20) != 0) {
                        breakKind = 3;
                        skip = 1;
                        breakFound = 1;
                    }
                    if (fits != 0) {
                        // A class 4 character followed by a class 2 one allows a break right after
                        // it that drops nothing.
                        if (breakKind >= 2 && (chClass & 4) != 0 && (nextClass & 2) != 0) {
                            breakKind = 2;
                            skip = 0;
                            breakFound = 1;
                        }
                        // At the last character the line is closed as a forced break, keeping the
                        // skip of any break found on that character.
                        if (breakKind != 0 && following == 0) {
                            breakKind = 0;
                            if (breakFound == 0) {
                                skip = 0;
                            }
                            breakFound = 1;
                        }
                    } else if (breakKind == 4) {
                        // With no break yet, the line ends before this character, or after it
                        // when it is the first on the line.
                        if (pos > GameLogic.lineStart(lines, lineCount - 1)) {
                            breakPos = (short) (pos - 1);
                            breakWidth = lineWidth - GameLogic.charAdvance(ch, lineWidth == 0, false, font);
                        } else {
                            breakPos = pos;
                            breakWidth = lineWidth;
                        }
                    }
                    if (breakFound != 0) {
                        breakPos = pos;
                        breakWidth = lineWidth;
                    }
                    // To break, it goes back to breakPos, takes the skip dropped characters and
                    // their advances off breakWidth, and then swaps the last kept character's
                    // inner advance for its end-of-line advance.
                    if (breakKind == 0 || fits == 0) {
                        pos = breakPos;
                        short last = ((short[]) text.children[0])[breakPos];
                        while (pos - skip < breakPos) {
                            breakWidth = breakWidth - GameLogic.charAdvance(last, breakWidth == 0, false, font);
                            breakPos--;
                            if (breakPos >= 0) {
                                last = ((short[]) text.children[0])[breakPos];
                            }
                        }
                        if (breakPos > GameLogic.lineStart(lines, lineCount - 1)) {
                            int trimmed = breakWidth - GameLogic.charAdvance(last, breakWidth == 0, false, font);
                            breakWidth = trimmed + GameLogic.charAdvance(last, trimmed == 0, true, font);
                        }
                        GameLogic.ensureCapacity(lines, lineCount + 1);
                        ((int[]) lines.children[0])[(lineCount - 1) * 3 + 2] = breakWidth;
                        PageNodeOps.setLineEnd(lines, lineCount - 1, breakPos);
                        // The next line starts one past pos, and the pos++ at the end of the loop
                        // resumes there.
                        GameUtil.setArrayEntry(lines, lineCount, pos + 1);
                        lineCount++;
                        // next and its class are loaded again because pos moved back to the break.
                        nextClass = GameScreen.charClass(next = ((short[]) text.children[0])[pos + 1]);
                        breakPos = -1;
                        lineWidth = 0;
                        afterCr = 0;
                        breakKind = 4;
                        skip = 0;
                    }
                }
                pos++;
            }
            // A closing entry ends the list, with its start at the final pos and its end at -1.
            GameLogic.ensureCapacity(lines, lineCount + 1);
            GameUtil.setArrayEntry(lines, lineCount, pos);
            PageNodeOps.setLineEnd(lines, lineCount, -1);
            int lastLine = lineCount - 1;
            // each entry packs the line start (low 16 bits) and the line end (high 16 bits)
            int[] ranges = new int[lastLine + 1];
            // Example: a line from 3 to 4 packs to 0x00040003. The start is cast to short before
            // the OR, so starts must stay below 32768.
            for (int i = 0; i <= lastLine; i++) {
                ranges[i] = ranges[i] & ~0xffff | (short) GameLogic.lineStart(lines, i);
                int range = ranges[i] & 0xffff | ((int[]) lines.children[0])[i * 3 + 1] << 16;
                ranges[i] = range;
            }
            // Widths cover the real lines only; the closing entry has none.
            short[] lineWidths = new short[lastLine];
            for (int i = 0; i < lastLine; i++) {
                lineWidths[i] = (short) ((int[]) lines.children[0])[i * 3 + 2];
            }
            label.children[4] = ranges;
            label.children[5] = lineWidths;
            // flags[2] keeps the width used, which refresh compares to decide whether to wrap
            // again, and flags[1] keeps the line count.
            label.flags[2] = maxWidth;
            label.flags[1] = (short) lastLine;
            // The height is the line count times GameScreen.widthOf(label), minus
            // GameScreen.flagOf(label).
            GameLogic.setOffsetPos(maxWidth, (short) (lastLine * GameScreen.widthOf(label) - GameScreen.flagOf(label)), label);
        }
    }

    /**
     * Height is stored in repeat, and width in extra.
     */
    public static short getHeight(MapTile node) {
        return node.repeat;
    }

    /**
     * Applies a typed code and its number along the node chain. Kinds 10 and 162 handle card
     * codes, kind 67 handles score codes, and the wrapper kinds pass the code to children[5],
     * children[6] or children[0]. Returns whether some level handled it.
     */
    private static boolean setFlagAt(int code, int arg, MapTile node) {
        switch (node.kind) {
            case 10: {
                boolean handled = false;
                if (25 == code) {
                    // arg encodes slot * 1000 + suit * 100 + rank
                    int rank = 14;
                    int suit = -1;
                    int slot = -1;
                    // Example: arg 3412 gives slot 2, suit 3 and rank 10. A digit out of range
                    // leaves the card unchanged, but the code still counts as handled.
                    int slotDigit = arg / 1000;
                    int suitDigit = arg / 100 % 10;
                    int rankDigits = arg % 100;
                    if (rankDigits >= 2 && rankDigits < 15) {
                        rank = rankDigits - 2;
                    }
                    if (suitDigit >= 1 && suitDigit < 5) {
                        suit = suitDigit - 1;
                    }
                    if (slotDigit >= 1 && slotDigit < 6) {
                        slot = slotDigit - 1;
                    }
                    if (rank != 14 && suit != -1 && slot != -1) {
                        MapTile list = (MapTile) node.children[6];
                        // The rank goes into bits 2 to 5 through withBits and the suit through
                        // GameLogic.packBits; the other bits of the stored short are kept.
                        short card = GameUtil.withBits(GameLogic.packBits(GameScreen.getShortAt(slot, list), suit), rank);
                        ((short[]) list.children[0])[slot] = card;
                    }
                    handled = true;
                } else if (26 == code) {
                    // Code 26 replaces all five cards with a preset chosen by arg 0 to 9, each
                    // setting a rank and a packBits argument per slot. Any other arg writes the
                    // five cards back as they were read.
                    MapTile list = (MapTile) node.children[6];
                    short card0 = GameScreen.getShortAt(0, list);
                    short card1 = GameScreen.getShortAt(1, list);
                    short card2 = GameScreen.getShortAt(2, list);
                    short card3 = GameScreen.getShortAt(3, list);
                    short card4 = GameScreen.getShortAt(4, list);
                    switch (arg) {
                        case 0: {
                            card0 = GameLogic.packBits(GameUtil.withBits(card0, 8), 1);
                            card1 = GameLogic.packBits(GameUtil.withBits(card1, 8), 0);
                            card2 = GameLogic.packBits(GameUtil.withBits(card2, 8), 2);
                            card3 = GameLogic.packBits(GameUtil.withBits(card3, 1), 1);
                            card4 = GameLogic.packBits(GameUtil.withBits(card4, 2), 1);
                            break;
                        }
                        case 1: {
                            card0 = GameLogic.packBits(GameUtil.withBits(card0, 2), 1);
                            card1 = GameLogic.packBits(GameUtil.withBits(card1, 1), 0);
                            card2 = GameLogic.packBits(GameUtil.withBits(card2, 3), 2);
                            card3 = GameLogic.packBits(GameUtil.withBits(card3, 5), 3);
                            card4 = GameLogic.packBits(GameUtil.withBits(card4, 4), 1);
                            break;
                        }
                        case 2: {
                            card0 = GameLogic.packBits(GameUtil.withBits(card0, 5), 0);
                            card1 = GameLogic.packBits(GameUtil.withBits(card1, 4), 0);
                            card2 = GameLogic.packBits(GameUtil.withBits(card2, 8), 0);
                            card3 = GameLogic.packBits(GameUtil.withBits(card3, 11), 0);
                            card4 = GameLogic.packBits(GameUtil.withBits(card4, 10), 0);
                            break;
                        }
                        case 3: {
                            card0 = GameLogic.packBits(GameUtil.withBits(card0, 5), 0);
                            card1 = GameLogic.packBits(GameUtil.withBits(card1, 5), 1);
                            card2 = GameLogic.packBits(GameUtil.withBits(card2, 5), 3);
                            card3 = GameLogic.packBits(GameUtil.withBits(card3, 11), 0);
                            card4 = GameLogic.packBits(GameUtil.withBits(card4, 11), 2);
                            break;
                        }
                        case 4: {
                            card0 = GameLogic.packBits(GameUtil.withBits(card0, 5), 0);
                            card1 = GameLogic.packBits(GameUtil.withBits(card1, 5), 1);
                            card2 = GameLogic.packBits(GameUtil.withBits(card2, 5), 3);
                            card3 = GameLogic.packBits(GameUtil.withBits(card3, 5), 2);
                            card4 = GameLogic.packBits(GameUtil.withBits(card4, 11), 2);
                            break;
                        }
                        case 5: {
                            card0 = GameLogic.packBits(GameUtil.withBits(card0, 1), 0);
                            card1 = GameLogic.packBits(GameUtil.withBits(card1, 5), 0);
                            card2 = GameLogic.packBits(GameUtil.withBits(card2, 4), 0);
                            card3 = GameLogic.packBits(GameUtil.withBits(card3, 3), 0);
                            card4 = GameLogic.packBits(GameUtil.withBits(card4, 2), 0);
                            break;
                        }
                        case 6: {
                            card0 = GameLogic.packBits(GameUtil.withBits(card0, 11), 0);
                            card1 = GameLogic.packBits(GameUtil.withBits(card1, 11), 1);
                            card2 = GameLogic.packBits(GameUtil.withBits(card2, 11), 2);
                            card3 = GameLogic.packBits(GameUtil.withBits(card3, 11), 3);
                            card4 = GameLogic.packBits(GameUtil.withBits(card4, 0), 0);
                            break;
                        }
                        case 7: {
                            card0 = GameLogic.packBits(GameUtil.withBits(card0, 9), 2);
                            card1 = GameLogic.packBits(GameUtil.withBits(card1, 0), 1);
                            card2 = GameLogic.packBits(GameUtil.withBits(card2, 12), 2);
                            card3 = GameLogic.packBits(GameUtil.withBits(card3, 11), 2);
                            card4 = GameLogic.packBits(GameUtil.withBits(card4, 8), 2);
                            break;
                        }
                        case 8: {
                            card0 = GameLogic.packBits(GameUtil.withBits(card0, 0), 2);
                            card1 = GameLogic.packBits(GameUtil.withBits(card1, 0), 1);
                            card2 = GameLogic.packBits(GameUtil.withBits(card2, 12), 2);
                            card3 = GameLogic.packBits(GameUtil.withBits(card3, 0), 0);
                            card4 = GameLogic.packBits(GameUtil.withBits(card4, 0), 3);
                            break;
                        }
                        case 9: {
                            card0 = GameLogic.packBits(GameUtil.withBits(card0, 9), 2);
                            card1 = GameLogic.packBits(GameUtil.withBits(card1, 10), 2);
                            card2 = GameLogic.packBits(GameUtil.withBits(card2, 12), 2);
                            card3 = GameLogic.packBits(GameUtil.withBits(card3, 11), 2);
                            card4 = GameLogic.packBits(GameUtil.withBits(card4, 8), 2);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    ((short[]) list.children[0])[0] = card0;
                    ((short[]) list.children[0])[1] = card1;
                    ((short[]) list.children[0])[2] = card2;
                    ((short[]) list.children[0])[3] = card3;
                    ((short[]) list.children[0])[4] = card4;
                    handled = true;
                }
                // Codes this level does not handle go on to children[5].
                if (!handled && !GameUtil.setFlagAt(code, arg, (MapTile) node.children[5])) {
                    return false;
                }
                return true;
            }
            case 21:
            case 124:
            case 159: {
                // Kinds 21, 124 and 159 forward to children[6] and update the turn only when the
                // code was handled.
                boolean handled = GameUtil.setFlagAt(code, arg, (MapTile) node.children[6]);
                if (handled) {
                    GameLogic.updateTurn(node);
                }
                if (handled) {
                    return true;
                }
                return false;
            }
            case 162: {
                boolean handled = false;
                if (18 == code) {
                    int rank = 14;
                    int suit = -1;
                    // Same digit layout as code 25 without the slot. It rewrites the last card of
                    // the list in children[8], at index values[0] - 1, so that list must not be
                    // empty.
                    int suitDigit = arg / 100 % 10;
                    int rankDigits = arg % 100;
                    if (rankDigits >= 2 && rankDigits < 15) {
                        rank = rankDigits - 2;
                    }
                    if (suitDigit >= 1 && suitDigit < 5) {
                        suit = suitDigit - 1;
                    }
                    if (rank != 14 && suit != -1) {
                        MapTile list = (MapTile) node.children[8];
                        ((short[]) list.children[0])[list.values[0] - 1] = GameUtil.withBits(((short[]) list.children[0])[list.values[0] - 1], rank);
                        ((short[]) list.children[0])[list.values[0] - 1] = GameLogic.packBits(((short[]) list.children[0])[list.values[0] - 1], suit);
                    }
                    handled = true;
                }
                if (!handled && !GameUtil.setFlagAt(code, arg, (MapTile) node.children[5])) {
                    return false;
                }
                return true;
            }
            case 160: {
                return GameUtil.setFlagAt(code, arg, (MapTile) node.children[0]);
            }
            case 33: {
                return GameUtil.setFlagAt(code, arg, (MapTile) node.children[5]);
            }
            case 67: {
                boolean handled2 = false;
                if (22 == code || 23 == code || 24 == code) {
                    // 22 adds arg thousands, 23 subtracts them, and 24 sets values[1] to exactly
                    // arg thousands. With values[1] at 2500, code 24 and arg 3 give a delta of 500
                    // and a result of 3000. getScore returns this field.
                    int delta22 = 22 == code ? arg * 1000 : (23 == code ? arg * -1000 : arg * 1000 - node.values[1]);
                    node.values[1] = node.values[1] + delta22;
                    handled2 = true;
                }
                return handled2;
            }
            default: {
                return false;
            }
        }
    }

    public static short withBits(short value, int bits) {
        // Clears bits 2 to 5 (the 0x3C mask) and ORs in bits shifted left by 2, the place
        // handValue reads the rank from; a value above 15 would spill into bit 6. Example: 0xC1
        // with 12 gives 0xF1.
        return (short)(value & 0xFFFFFFC3 | bits << 2);
    }

    /**
     * Routes by target kind: kind 111 works a chain of nodes linked through children[4], kind 25
     * sets a flag on key 5, kinds 2 and 132 use handleAction, and other kinds return false.
     */
    public static boolean handleEvent(MapTile node, int code, int arg, MapTile target) {
        switch (target.kind) {
            case 111: {
                boolean handled;
                switch (code) {
                    case -118: {
                        // -118 clears node's content.
                        PageNodeOps.setChildContent(null, node);
                        handled = true;
                        break;
                    }
                    case -117: {
                        MapTile root = GameUtil.getRoot();
                        // root.flags[5] picks how the chain is joined again. Mode 1 sends -116
                        // from root.children[5] and makes target the new one, mode 2 clears
                        // newRoot's content, and in both a missing target.children[1] takes
                        // newRoot's. root.values[1] and the mode are reset afterwards.
                        byte mode = (byte) root.flags[5];
                        MapTile newRoot = mode == 1 ? (MapTile) root.children[5] : (MapTile) target.children[4];
                        MapTile previous = null;
                        if (newRoot != null) {
                            if (target.children[1] == null) {
                                previous = (MapTile) newRoot.children[1];
                            }
                            if (mode == 1) {
                                GameScreen.updateLoop(newRoot, -116, -1, target);
                                root.children[5] = target;
                            } else if (mode == 2) {
                                PageNodeOps.setChildContent(null, newRoot);
                            }
                            if (previous != null) {
                                PageNodeOps.setChildContent(previous, target);
                            }
                        }
                        root.values[1] = 0;
                        GameLogic.attachToRoot(target);
                        root.flags[5] = 0;
                        handled = true;
                        break;
                    }
                    case -116: {
                        MapTile next;
                        // Walks from node along children[4] up to target, unlinking each step
                        // before sending -118 for it. Target itself is not visited, and target
                        // must be on the chain.
                        for (MapTile item = node; item != target; item = next) {
                            next = (MapTile) item.children[4];
                            item.children[4] = null;
                            GameScreen.updateLoop(item, -118, -1, next);
                        }
                        handled = true;
                        break;
                    }
                    case -115: {
                        // With a next node, target's content is cleared and the code passed on.
                        // Without one, the root's chain is folded into target. If root2 has a
                        // following node, mode 1 and -117 start again from it; otherwise
                        // root.children[5] is cleared and root2 emptied.
                        if (target.children[4] != null) {
                            PageNodeOps.setChildContent(null, target);
                            GameScreen.updateLoop(node, code, arg, (MapTile) target.children[4]);
                        } else {
                            MapTile root = GameUtil.getRoot();
                            GameScreen.updateLoop((MapTile) root.children[5], -116, -1, target);
                            root.children[5] = target;
                            root.flags[5] = 0;
                            MapTile current = GameUtil.getRoot();
                            MapTile root2 = (MapTile) current.children[5];
                            MapTile next = (MapTile) root2.children[4];
                            if (next != null) {
                                MapTile screen = GameUtil.getRoot();
                                screen.flags[5] = 1;
                                GameLogic.attachToRoot(screen);
                                GameScreen.updateLoop((MapTile) screen.children[5], -117, -3, next);
                            } else {
                                GameLogic.attachToRoot(current);
                                current.children[5] = null;
                                PageNodeOps.setChildContent(null, root2);
                            }
                        }
                        handled = true;
                        break;
                    }
                    default: {
                        handled = false;
                        break;
                    }
                }
                return handled;
            }
            case 25: {
                boolean handled;
                // Codes -121 to -119 with arg 5 set the flag: false for -121 and true for the
                // other two.
                if (code >= -121 && code <= -119 && arg == 5) {
                    boolean fwd = code != -121;
                    GameScreen.setFlag(fwd, target);
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
            case 2: {
                return GameUtil.handleAction(node, code, arg, target);
            }
            case 132: {
                if (-124 == code) {
                    // On -124 the first child containing node is switched to, with toggle taken
                    // from bit 2 of flags[3], and -111 is sent; setting i to the count ends the
                    // loop. handleAction runs afterwards as well.
                    for (int i = 0; i < target.values[1]; i++) {
                        if (GameScreen.containsNode(node, GameScreen.childAt(i, target))) {
                            boolean toggle = ((byte) target.flags[3] & 4) != 0;
                            PageNodeOps.switchTo(i, toggle, target);
                            GameScreen.updateLoop(target, -111, arg, target);
                            i = target.values[1];
                        }
                    }
                }
                return GameUtil.handleAction(node, code, arg, target);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Handles key presses by node kind. Kinds 21, 124 and 159 fall back to handleListKey, which
     * can call back here for children[8].
     */
    private static boolean handleKeyPress(int key, MapTile node) {
        switch (node.kind) {
            case 21: {
                return GameUtil.handleListKey(key, node);
            }
            case 91: {
                int handled = 0;
                // Only when children[2].values[1] is 3: key 5 sets mode 73, and key 6 adjusts the
                // spacing by values[2], applies values[3] as style and then sets mode 64.
                if (((MapTile) node.children[2]).values[1] == 3) {
                    if (key == 5) {
                        GameLogic.setMode(73, node);
                        handled = 1;
                    } else if (key == 6) {
                        PageNodeOps.adjustSpacing(node.values[2], (MapTile) node.children[1]);
                        GameUtil.applyStyle(node.values[3], (MapTile) node.children[1]);
                        GameLogic.setMode(64, node);
                        handled = 1;
                    }
                }
                return handled != 0;
            }
            case 124: {
                int handled = 0;
                if (key == 17) {
                    GameScreen.handleAction(24, node);
                    handled = 1;
                }
                if (handled == 0 && !GameUtil.handleListKey(key, node)) {
                    return false;
                }
                return true;
            }
            case 159: {
                int handled = 0;
                // When children[6].values[3] is 8, keys 8 to 12 update bits 0 to 4 (key 10 gives
                // bit 2), update the turn, and call GameLogic.setFlag with 26 on the audio node.
                if (((MapTile) node.children[6]).values[3] == 8 && key >= 8 && key <= 12) {
                    GameLogic.updateBit(key - 8, (MapTile) node.children[6]);
                    GameLogic.updateTurn(node);
                    GameLogic.setFlag(26, false, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9]);
                    handled = 1;
                } else if (key == 17) {
                    GameScreen.handleAction(58, node);
                    handled = 1;
                }
                if (handled == 0 && !GameUtil.handleListKey(key, node)) {
                    return false;
                }
                return true;
            }
            case 115:
            case 116:
            case 153: {
                return false;
            }
            case 144: {
                int handled = 0;
                if (((MapTile) node.children[2]).values[1] == 3 && key == 5) {
                    int screen;
                    // values[1] maps to a mode: 1 to 66, 11 to 72, 10 to 21, 8 to 20, and any
                    // other value to 67.
                    if (node.values[1] == 1) {
                        screen = 66;
                    } else if (node.values[1] == 11) {
                        screen = 72;
                    } else if (node.values[1] == 10) {
                        screen = 21;
                    } else if (node.values[1] == 8) {
                        screen = 20;
                    } else {
                        screen = 67;
                    }
                    GameLogic.setMode(screen, node);
                    handled = 1;
                }
                return handled != 0;
            }
            default: {
                return false;
            }
        }
    }

    public static short readShort(MapTile in) {
        // Big-endian: the first byte shifted left 8, OR the second masked to 8 bits so its sign
        // does not spread. Bytes 0xFF, 0xFE give -2. Java evaluates the left readByte first, so
        // the order is fixed.
        return (short) (GameLogic.readByte(in) << 8 | GameLogic.readByte(in) & 0xff);
    }

    /**
     * List handling for kinds 2 and 132. -114 detaches the target, -128 sets focus on the arrows
     * in children[5] and children[6], -125 on an arrow sends -111, and -121 to -119 move the
     * selection or jump to the item whose flags[4] equals arg.
     */
    private static boolean handleAction(MapTile node, int code, int arg, MapTile target) {
        if (code == -114) {
            GameScreen.detach(target);
            return true;
        }
        if (code == -128) {
            if (target.children[5] != null) {
                boolean focused = arg != 0;
                GameUtil.setFocusFlags(focused, false, (MapTile) target.children[5]);
                GameUtil.setFocusFlags(focused, false, (MapTile) target.children[6]);
            }
            return false;
        }
        if (code == -125) {
            int onPrev = target.children[5] != null && GameScreen.containsNode(node, (MapTile) target.children[5]) ? 1 : 0;
            int onNext = target.children[6] != null && GameScreen.containsNode(node, (MapTile) target.children[6]) ? 1 : 0;
            if ((arg == 0 || 3 == arg) && (onPrev != 0 || onNext != 0)) {
                GameScreen.updateLoop(target, -111, 1, target);
            }
        } else if (code == -121 || code == -120 || code == -119) {
            int step = 0;
            // flags[1] picks the axis: with it set, arg 1 steps back and arg 2 forward; without
            // it, arg 3 and arg 4 do.
            if (target.flags[1] != 0) {
                if (arg == 1) {
                    step = -1;
                } else if (arg == 2) {
                    step = 1;
                }
            } else if (arg == 3) {
                step = -1;
            } else if (arg == 4) {
                step = 1;
            }
            if (step != 0) {
                // An empty list swallows the key.
                if (target.values[1] <= 0) {
                    return true;
                }
                if (target.children[5] != null) {
                    // A forward step flags children[5] and a backward step children[6]. setFlag
                    // receives false for -121 and true for -120 and -119.
                    MapTile arrow = step == 1 ? (MapTile) target.children[5] : (MapTile) target.children[6];
                    GameScreen.setFlag(-121 != code, arrow);
                } else if (-121 == code) {
                    GameScreen.updateLoop(target, -111, 1, target);
                }
                // Only -119 moves the selection, one step in either direction, for both kinds.
                if (code == -119) {
                    if (target.kind != 2) {
                        GameLogic.moveSelection(step, true, target);
                    } else {
                        GameLogic.moveSelection(step, true, target);
                    }
                }
                return true;
            }
            int found;
            search: {
                if (target.kind != 2) {
                    boolean skipHidden = GameUtil.needsRedraw(target);
                    int k = 0;
                    while (k < target.values[1]) {
                        MapTile item = ((MapTile[]) target.children[4])[k];
                        // An item is skipped when needsRedraw is set and its flags[1] is 0, or
                        // when the low byte of its flags[4] differs from arg. The first item left
                        // is shown and flagged.
                        if (item.flags[1] == 0 && skipHidden || arg != (byte) item.flags[4]) {
                            k++;
                            continue;
                        }
                        PageNodeOps.showPage(k, true, true, true, target);
                        GameScreen.setFlag(code != -121, item);
                        found = 1;
                        break search;
                    }
                    found = 0;
                } else {
                    found = 0;
                }
            }
            if (found != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads resource id and its dependencies (at most 12) with reference counting. A cached handle
     * that GameScreen.isValid accepts is reused; otherwise a kind 55 resource is built and
     * recorded in pool.children[1]. Each call raises the handle's count in values[1] and
     * dispatches every dependency again, so each call needs one releaseResource.
     */
    public static MapTile dispatchPool(int id, short type, int depth, MapTile pool) {
        int[] dependencies = new int[12];
        int dependencyCount = PageNodeOps.collectDependencies(id, dependencies, type, pool);
        MapTile cached = GameLogic.findResource(id, pool);
        MapTile handle = cached;
        int loaded = cached != null && GameScreen.isValid(cached) ? 1 : 0;
        MapTile resource;
        if (loaded == 0) {
            MapTile source = (MapTile) pool.children[0];
            // repeat takes PageNodeOps.maskShift(id, 1073709056, 15); the slot index further down
            // uses maskShift(id, 32767, 0).
            int size = PageNodeOps.maskShift(id, 1073709056, 15);
            MapTile created = new MapTile(55);
            created.children[0] = source;
            created.repeat = (short) size;
            resource = created;
            created.values[5] = dependencyCount;
            created.children[2] = new MapTile[created.values[5]];
        } else {
            resource = (MapTile) cached.children[0];
        }
        // Dependencies are dispatched even for a cached handle, which raises their counts, but
        // their resources are stored only in a new resource.
        for (int i = 0; i < dependencyCount; i++) {
            MapTile dependency = GameUtil.dispatchPool(dependencies[i], type, depth, pool);
            if (loaded == 0) {
                ((MapTile[]) resource.children[2])[i] = (MapTile) dependency.children[0];
            }
        }
        // A resource that is neither ready nor active gets state 1 and is loaded: later, through
        // the Vector in rootNode.children[6], when pool.state is 0, or at once through readState
        // otherwise.
        if (!GameScreen.isReady(resource) && !GameLogic.isActive(resource)) {
            boolean deferred = pool.state == 0;
            // When GameScreen.forceGc is set, Runtime.gc runs before any loading starts.
            if (GameScreen.forceGc) {
                Runtime.getRuntime().gc();
            }
            if (deferred) {
                Vector queue = (Vector) GameScreen.rootNode.children[6];
                resource.state = 1;
                queue.addElement(resource);
            } else {
                resource.state = 1;
                PageNodeOps.readState(resource);
            }
        }
        if (loaded == 0) {
            // An existing slot entry is reused and overwritten with the new resource and id.
            int slot = PageNodeOps.maskShift(id, 32767, 0);
            MapTile entry = ((MapTile[]) pool.children[1])[slot];
            if (entry == null) {
                MapTile created = new MapTile(85);
                entry = created;
                ((MapTile[]) pool.children[1])[slot] = created;
            }
            entry.children[0] = resource;
            entry.values[0] = id;
            handle = entry;
        }
        handle.values[1] = handle.values[1] + 1;
        return handle;
    }

    /**
     * Moves the step in values[0] forward and returns false at step 5, where it does nothing.
     * Steps 0 to 2 act before the move, and step 9 leads back to 2, so steps 2 to 9 can repeat.
     */
    public static boolean tick(MapTile node) {
        int step = node.values[0];
        boolean advanced = step != 5;
        if (advanced) {
            if (step == 0) {
                PageNodeOps.markDirty(node);
            } else if (step == 1) {
                if (node.kind != 10) {
                    GameUtil.applyFlags(0, (MapTile) node.children[5]);
                } else {
                    GameUtil.applyFlags(1, (MapTile) node.children[5]);
                }
            } else if (step == 2) {
                GameUtil.resetTimer(node);
            }
            // Example: step 9 moves to 2 and bumps the counter; step 6 moves to 7 and records
            // statistics for every kind but 162; step 7 moves to 8 and records them for kind 162
            // only.
            int next = step == 9 ? 2 : step + 1;
            if (next == 2) {
                GameLogic.bumpCounter(node);
                GameLogic.refreshCounts(node);
            } else if (next != 3) {
                if (next == 7) {
                    if (node.kind != 162) {
                        GameUtil.recordStats((MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[14], node);
                        PageNodeOps.addOffset(node.values[2], (MapTile) node.children[5]);
                    }
                } else if (next == 8 && node.kind == 162) {
                    GameUtil.recordStats((MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[14], node);
                    PageNodeOps.addOffset(GameScreen.getIndexValue(node) + node.values[5], (MapTile) node.children[5]);
                }
            }
            // The new step is stored before dispatchAction, so the action sees it.
            node.values[0] = next;
            GameLogic.dispatchAction(node);
            if (next == 4) {
                // On reaching 4 the stake is clamped through applyStyle to at least 1 and at most
                // PageNodeOps.computeHeight: a stake of 0 becomes 1, and a stake above the maximum
                // becomes the maximum.
                int amount = GameScreen.getStake(node);
                if (amount < 1) {
                    GameUtil.applyStyle(1, node);
                } else {
                    int max = PageNodeOps.computeHeight(node);
                    if (amount > max) {
                        GameUtil.applyStyle(max, node);
                    }
                }
            } else if (next == 5) {
                GameLogic.prepareAll(node);
            }
        }
        return advanced;
    }

    /**
     * Adds one finished game to the per-slot arrays in stats: children[3] games, children[4] wins,
     * children[1] score totals, children[0] best score, children[2] best streak. values[5] and
     * values[6] total the positive and negative scores, and every count is clamped at 99999999
     * either way. A game counts as won when GameLogic.isMovable returns true.
     */
    private static void recordResult(MapTile game, int slot, MapTile stats) {
        boolean won = GameLogic.isMovable(game);
        int score = game.values[1];
        int[] played = (int[]) stats.children[3];
        int value = played[slot] + 1;
        if (value > 99999999) {
            value = 99999999;
        }
        played[slot] = value;
        if (won) {
            int[] wins = (int[]) stats.children[4];
            value = wins[slot] + 1;
            if (value > 99999999) {
                value = 99999999;
            }
            wins[slot] = value;
        }
        int[] totals = (int[]) stats.children[1];
        value = totals[slot] + score;
        if (value < -99999999) {
            value = -99999999;
        }
        if (value > 99999999) {
            value = 99999999;
        }
        totals[slot] = value;
        // A positive score also raises the best score and values[5]. Zero or negative scores add
        // their size to values[6], so 0 leaves it unchanged.
        if (score > 0) {
            if (score > ((int[]) stats.children[0])[slot]) {
                ((int[]) stats.children[0])[slot] = score;
            }
            value = stats.values[5] + score;
            if (value > 99999999) {
                value = 99999999;
            }
            stats.values[5] = value;
        } else {
            value = stats.values[6] - score;
            if (value > 99999999) {
                value = 99999999;
            }
            stats.values[6] = value;
        }
        // The streak goes on only with a win in the same slot as the last game. Last slot 0 with
        // streak 3: a win in slot 0 gives 4, a win in slot 1 gives 1, and a loss gives 0.
        // values[1] records the slot of every game.
        int streak;
        if (!won) {
            streak = 0;
        } else if (stats.values[1] != slot) {
            streak = 1;
        } else {
            streak = stats.values[0] + 1;
            if (streak > 99999999) {
                streak = 99999999;
            }
        }
        stats.values[0] = streak;
        if (stats.values[0] > ((int[]) stats.children[2])[slot]) {
            ((int[]) stats.children[2])[slot] = stats.values[0];
        }
        stats.values[1] = slot;
    }

    /**
     * A nonzero save writes and zero loads; both return true. The records are the values[0] nodes
     * in children[0], and values[1] counts the saves.
     */
    public static boolean saveRecords(int save, MapTile node) {
        if (save != 0) {
            int k = 0;
            int dirty;
            while (true) {
                // Nothing is written unless some record has a nonzero state.
                if (k >= node.values[0]) {
                    dirty = 0;
                    break;
                }
                if (((MapTile[]) node.children[0])[k].state != 0) {
                    dirty = 1;
                    break;
                }
                k++;
            }
            if (dirty != 0) {
                int storeId = PageNodeOps.getSize(node);
                // The stream node takes the store info, mode 1 and the id from
                // PageNodeOps.getSize; the load path builds it with mode 0.
                MapTile out = new MapTile((MapTile) node.children[1], (byte) 1, storeId);
                // format marker, checked when reading back
                GameUtil.writeInt(496256, out);
                // The save counter is raised before it is written, so the stored value is the
                // number of this save.
                int version = node.values[1] + 1;
                node.values[1] = version;
                GameUtil.writeInt(version, out);
                for (int i = 0; i < node.values[0]; i++) {
                    PageNodeOps.writeNode(out, ((MapTile[]) node.children[0])[i]);
                }
                // Kind 100 streams are closed through closeStream, all others through flushBuffer.
                // The load path closes the same way.
                if (out.kind != 100) {
                    PageNodeOps.flushBuffer(out);
                } else {
                    PageNodeOps.closeStream(out);
                }
            }
            return true;
        }
        // Loading first probes the store: openRecordStore with false does not create a store and
        // throws when it is missing. A failure at open or at close means no load and no reset.
        MapTile storeInfo = (MapTile) node.children[1];
        RecordStore store = null;
        int exists = 1;
        try {
            store = RecordStore.openRecordStore(GameLogic.toText(storeInfo), false);
        } catch (Exception e) {
            exists = 0;
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            exists = 0;
        }
        if (exists != 0) {
            int storeId = PageNodeOps.getSize(node);
            MapTile in = new MapTile((MapTile) node.children[1], (byte) 0, storeId);
            // The records are reset before the marker is checked, so a store with a different
            // marker leaves them as GameLogic.resetAll set them.
            GameLogic.resetAll(node);
            if (GameScreen.isValid(in) && GameUtil.readInt(in) == 496256) {
                int version = GameUtil.readInt(in);
                node.values[1] = version;
                for (int i = 0; i < node.values[0]; i++) {
                    PageNodeOps.readNode(in, ((MapTile[]) node.children[0])[i]);
                }
            }
            if (in.kind != 100) {
                PageNodeOps.flushBuffer(in);
            } else {
                PageNodeOps.closeStream(in);
            }
        }
        return true;
    }

    /**
     * Width of length characters from start in font. length 0 gives 0, and a negative length
     * measures to the end of the string. The first character is measured with the first flag and
     * the last with the end flag, and pair adjustments are added between neighbours when the first
     * byte of metrics.children[0] is above 3.
     */
    public static int measureText(MapTile text, int start, int length, boolean withSpacing, MapTile font) {
        int width;
        if (length == 0) {
            width = 0;
        } else {
            MapTile metrics = (MapTile) font.children[1];
            MapTile glyphs = (MapTile) font.children[0];
            int remaining = length;
            int total = 0;
            if (length < 0) {
                remaining = GameScreen.lengthOfString((short[]) text.children[0]) - start;
            }
            if (remaining > 0) {
                boolean first = true;
                short ch;
                // drop trailing characters that have no glyph
                do {
                    ch = ((short[]) text.children[0])[start + remaining - 1];
                } while ((ch == 255 || ch == 10 || GameLogic.binarySearch(ch, metrics) == 65535) && --remaining > 0);
                if (remaining == 0) {
                    return 0;
                }
                int pos = start + 1;
                short next = ((short[]) text.children[0])[start];
                // The loop measures all but the last kept character, looking one ahead for the
                // pair: for "AB" it measures A, adds the A-B pair if one is found, and then
                // measures B as the end character.
                while (remaining-- > 1) {
                    short current = next;
                    next = ((short[]) text.children[0])[pos++];
                    total += PageNodeOps.measureItem(glyphs, current, first, false, withSpacing, metrics);
                    if (((byte[]) metrics.children[0])[0] > 3) {
                        short glyph = GameScreen.mapChar(current, false, metrics);
                        int pair = GameScreen.findIndex(glyph, GameScreen.mapChar(next, remaining == 1, metrics), metrics);
                        if (pair != -1) {
                            total += (short) ((int[][]) metrics.children[1])[pair][1];
                        }
                    }
                    first = false;
                }
                total += PageNodeOps.measureItem(glyphs, next, first, true, withSpacing, metrics);
            }
            width = total;
        }
        return width;
    }

    /**
     * Reports the node's visible area to the canvas as a dirty rectangle. A node is reported only
     * when every link up children[1] passes GameLogic.hasAnyFlag and the chain ends at getRoot();
     * the root reports its own bounds.
     */
    public static void updateLayout(MapTile node) {
        if (GameLogic.hasAnyFlag(node)) {
            MapTile canvas = GameScreen.canvasNode;
            short x = GameScreen.getLayoutL(node);
            short y = GameScreen.getLayoutK(node);
            short width = GameUtil.getWidth(node);
            short height = GameUtil.getHeight(node);
            MapTile parent;
            if ((parent = (MapTile) node.children[1]) != null) {
                MapTile top = node;
                short offsetX = 0;
                short offsetY = 0;
                for (; parent != null; parent = (MapTile) parent.children[1]) {
                    if (!GameLogic.hasAnyFlag(parent)) {
                        return;
                    }
                    // Each level adds its position less its timer and flags[0], the offsets that
                    // offsetBounds moves.
                    offsetX = (short) (offsetX + GameScreen.getLayoutL(parent) - parent.timer);
                    offsetY = (short) (offsetY + GameScreen.getLayoutK(parent) - parent.flags[0]);
                    top = parent;
                }
                if (GameUtil.getRoot() != top) {
                    return;
                }
                short left = (short) (x + offsetX);
                short topY = (short) (y + offsetY);
                // The rectangle is cut to the parent's area in screen terms. A parent at x 20 with
                // timer 5 and width 30, under a root at 0, gives offsetX 15; a node at x 10 and
                // width 40 spans 25 to 65 and is cut to 25 to 50. A rectangle outside the parent
                // gets a zero or negative size.
                short clipLeft = (short) (offsetX + ((MapTile) node.children[1]).timer);
                short clipTop = (short) (offsetY + ((MapTile) node.children[1]).flags[0]);
                int clipRight = clipLeft + GameUtil.getWidth((MapTile) node.children[1]);
                int right = left + width;
                int clipBottom = clipTop + GameUtil.getHeight((MapTile) node.children[1]);
                int bottom = topY + height;
                if (clipLeft > left) {
                    left = clipLeft;
                }
                if (clipTop > topY) {
                    topY = clipTop;
                }
                if (clipRight < right) {
                    right = clipRight;
                }
                if (clipBottom < bottom) {
                    bottom = clipBottom;
                }
                PageNodeOps.addDirtyRect(left, topY, (short) (right - left), (short) (bottom - topY), canvas);
                return;
            }
            if (node == GameUtil.getRoot()) {
                PageNodeOps.addDirtyRect(x, y, width, height, canvas);
            }
        }
    }

    /**
     * Resets a node by kind: 96 reloads a table from its source, 75 resets both children, 104
     * fills three decks, and other kinds clear repeat and state.
     */
    public static void resetNode2(MapTile node) {
        switch (node.kind) {
            case 96: {
                // The kind 55 reader wraps children[0] in its children[1], where readInt forwards.
                // The first int is skipped and the second goes to values[0]; then a short count
                // and that many ints fill an array of count + 1, whose last entry stays 0.
                MapTile reader = new MapTile(55);
                reader.children[1] = (MapTile) node.children[0];
                GameUtil.readInt(reader);
                node.values[0] = 0;
                int first = GameUtil.readInt(reader);
                node.values[0] = first;
                short count = GameLogic.readShort(reader);
                node.children[2] = new int[count + 1];
                for (int i = 0; i < count; i++) {
                    int value = GameUtil.readInt(reader);
                    ((int[]) node.children[2])[i] = value;
                }
                break;
            }
            case 75: {
                for (int i = 0; i < 2; i++) {
                    GameUtil.resetNode2(((MapTile[]) node.children[0])[i]);
                }
                node.repeat = 1;
                node.state = 0;
                break;
            }
            case 104: {
                // three full decks of 13 ranks in 4 suits
                int index = 0;
                for (int deck = 0; deck < 3; deck++) {
                    for (int rank = 0; rank < 13; rank++) {
                        // Cards are stored at deck * 52 + rank * 4 + suit, so index 57 is deck 1,
                        // rank 1, suit 1. Rank bits come from withBits and the suit from packBits.
                        for (int suit = 0; suit < 4; suit++) {
                            ((short[]) node.children[0])[index] = PageNodeOps.withBits(GameUtil.withBits(GameLogic.packBits((short) 0, suit), rank), 0);
                            index++;
                        }
                    }
                }
                break;
            }
            default: {
                node.repeat = 0;
                node.state = 0;
                break;
            }
        }
    }

    /**
     * Kinds other than 10 record in slot 0. They also add to values[2] the hands in children[7]
     * that GameScreen.isBlackjack accepts, and to values[3] those whose GameLogic.handValue(false,
     * ...) exceeds 21. Kind 10 records in slot 1 and counts isActive games in values[4].
     */
    private static void recordStats(MapTile stats, MapTile game) {
        if (game.kind != 10) {
            GameUtil.recordResult(game, 0, stats);
            int bonusTotal = stats.values[2];
            int bonusCount = 0;
            int handCount = PageNodeOps.getByteH((MapTile) game.children[7]);
            for (int i = 0; i < handCount; i++) {
                if (GameScreen.isBlackjack(PageNodeOps.getChild(i, (MapTile) game.children[7]))) {
                    bonusCount++;
                }
            }
            int value = bonusTotal + bonusCount;
            if (value > 99999999) {
                value = 99999999;
            }
            stats.values[2] = value;
            int bustTotal = stats.values[3];
            int bustCount = 0;
            int cardCount = PageNodeOps.getByteH((MapTile) game.children[7]);
            for (int i = 0; i < cardCount; i++) {
                if (GameLogic.handValue(false, PageNodeOps.getChild(i, (MapTile) game.children[7])) > 21) {
                    bustCount++;
                }
            }
            value = bustTotal + bustCount;
            if (value > 99999999) {
                value = 99999999;
            }
            stats.values[3] = value;
            return;
        }
        GameUtil.recordResult(game, 1, stats);
        if (GameUtil.isActive(game)) {
            int value = stats.values[4] + 1;
            if (value > 99999999) {
                value = 99999999;
            }
            stats.values[4] = value;
        }
    }

    /**
     * Moves children[5] to x, then checks whether it has scrolled past its start. Without bit 1 of
     * values[6], it wraps around once half its width, rounded up, has gone: a width of 101 gives
     * 51. With the bit set, it waits for the whole width, alternates the two captions in
     * children[4] when both exist, and starts again at values[4] when flags[2] is set.
     */
    public static void scrollTo(short x, MapTile node) {
        MapTile content = (MapTile) node.children[5];
        GameScreen.setPos(x, GameScreen.getLayoutK((MapTile) node.children[5]), content);
        short left = GameScreen.getLayoutL((MapTile) node.children[5]);
        short width = GameUtil.getWidth((MapTile) node.children[5]);
        if ((node.values[6] & 2) == 0) {
            short half = (short) ((width >> 1) + (width & 1));
            if (left <= -half) {
                PageNodeOps.wrapAround(half, node);
                return;
            }
        } else if (left <= -width) {
            if (((MapTile[]) node.children[4])[0] != null && ((MapTile[]) node.children[4])[1] != null) {
                node.values[0] = node.values[0] + 1;
                if (2 == node.values[0]) {
                    node.values[0] = 0;
                }
                PageNodeOps.setCaption(((MapTile[]) node.children[4])[node.values[0]], node);
            }
            if (node.flags[2] != 0) {
                GameUtil.scrollTo((short) node.values[4], node);
                node.flags[1] = 1;
            }
        }
    }

    /**
     * Plays a sound only while the audio node's state is set. value maps to an index, the sound at
     * that index is popped from a bank and set on the player, and the player is started with the
     * loop mode.
     */
    public static void setPlayerState(int value, boolean loop, MapTile node) {
        if (node.state != 0) {
            MapTile player = (MapTile) node.children[0];
            MapTile sounds = (MapTile) node.children[1];
            int index;
            switch (value) {
                case 0:
                    index = 1;
                    break;
                case 1:
                    index = 0;
                    break;
                case 2:
                    index = 2;
                    break;
                case 3:
                    index = 1;
                    break;
                case 4:
                    index = 3;
                    break;
                case 10:
                    index = 8;
                    break;
                case 11:
                    index = 7;
                    break;
                case 26:
                    index = 17;
                    break;
                case 27:
                    index = 15;
                    break;
                case 28:
                    index = 13;
                    break;
                case 29:
                    index = 11;
                    break;
                case 30:
                    index = 14;
                    break;
                case 31:
                    index = 7;
                    break;
                case 32:
                    index = 9;
                    break;
                case 33:
                    index = 10;
                    break;
                case 34:
                    index = 8;
                    break;
                case 35:
                    index = 12;
                    break;
                case 36:
                    index = 6;
                    break;
                case 37:
                    index = 16;
                    break;
                case 38:
                    index = 4;
                    break;
                case 39:
                    index = 5;
                    break;
                case 40:
                    index = 6;
                    break;
                case 41:
                    index = 5;
                    break;
                case 42:
                    index = 4;
                    break;
                default:
                    index = -1;
                    break;
            }
            MapTile bank;
            // Values 2 to 42 use the first bank and all others the second, so the indexes for
            // values 0 and 1 refer to the second bank.
            if (value >= 2 && value < 43) {
                bank = (MapTile) ((MapTile) sounds.children[0]).children[0];
            } else {
                bank = (MapTile) ((MapTile) sounds.children[1]).children[0];
            }
            GameScreen.setTarget((MapTile) GameScreen.popObject(index, bank), player);
            GameUtil.setLooping(loop, (MapTile) node.children[0]);
            PageNodeOps.startPlayer((MapTile) node.children[0]);
        }
    }

    /**
     * Draws part of image.children[1] at x, y, shifted by the canvas offset in index and timer.
     * When canvas.state is 0 the part is cut to the canvas clip held in maxValue, extra, count and
     * limit; nothing is drawn when either size ends up zero or negative.
     */
    public static void drawImageAt(MapTile image, short x, short y, short srcX, short srcY, short width, short height, MapTile canvas) {
        short left = (short) (x + canvas.index);
        short top = (short) (y + canvas.timer);
        short clipLeft = left;
        short clipTop = top;
        short clipWidth = width;
        short clipHeight = height;
        if (canvas.state == 0) {
            short minX = canvas.maxValue;
            short minY = canvas.extra;
            int maxX = minX + canvas.count;
            int right = left + width;
            int maxY = minY + canvas.limit;
            int bottom = top + height;
            if (minX > left) {
                clipLeft = minX;
            }
            if (minY > top) {
                clipTop = minY;
            }
            if (maxX < right) {
                right = maxX;
            }
            if (maxY < bottom) {
                bottom = maxY;
            }
            clipWidth = (short) (right - clipLeft);
            clipHeight = (short) (bottom - clipTop);
        }
        if (clipWidth > 0) {
            if (clipHeight <= 0) {
                return;
            }
            Image img = (Image) image.children[1];
            // The drawImage position works out to left - srcX and top - srcY, and the clip shows
            // only the chosen part. Example: left 10 and srcX 32 place the image at -22, so column
            // 32 is at 10.
            GameUtil.setClip2(clipLeft, clipTop, clipWidth, clipHeight, canvas);
            ((Graphics) canvas.children[7]).drawImage(img, clipLeft - (srcX + (clipLeft - left)), clipTop - (srcY + (clipTop - top)), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Sets values[1] to 3, attaches the node to the root and closes children[4]. Kinds 39 and 147
     * then run the animation in children[12] from children[4]'s frame, or GameLogic.processSwitch
     * when there is none.
     */
    public static void closeScreen(MapTile node) {
        short kind = node.kind;
        if (kind != 39 && kind != 147) {
            node.values[1] = 3;
            GameLogic.attachToRoot(node);
            PageNodeOps.close((MapTile) node.children[4]);
            return;
        }
        node.values[1] = 3;
        GameLogic.attachToRoot(node);
        PageNodeOps.close((MapTile) node.children[4]);
        if (node.children[12] != null) {
            MapTile animation = (MapTile) node.children[12];
            int frame = ((MapTile) node.children[4]).values[1];
            animation.children[0] = node;
            animation.values[0] = frame;
            PageNodeOps.processNode((MapTile) node.children[12]);
            return;
        }
        GameLogic.processSwitch(node);
    }

    /**
     * Scans the string of children[1] from index values[0] + 1 and counts the spots where
     * PageNodeOps.prefixMatches succeeds, jumping past the length of children[0]'s string after
     * each. A run of adjacent matches counts once unless state is set, and a 0 reached outside a
     * match adds one and ends the scan.
     */
    private static int countMatches(MapTile node) {
        int count = 0;
        int patLen = GameScreen.lengthOfString((short[]) ((MapTile) node.children[1]).children[0]);
        int textLen = GameScreen.lengthOfString((short[]) ((MapTile) node.children[0]).children[0]);
        MapTile text = (MapTile) node.children[1];
        boolean inMatch = false;
        for (int i = 1; i < patLen + 1; i++) {
            if (((short[]) text.children[0])[node.values[0] + i] == 0 && !inMatch) {
                count++;
                break;
            }
            if (PageNodeOps.prefixMatches((short[]) text.children[0], node.values[0] + i, textLen, node)) {
                if (!inMatch || node.state != 0) {
                    count++;
                }
                inMatch = true;
                i += textLen - 1;
                continue;
            }
            inMatch = false;
        }
        return count;
    }

    /**
     * Needs the controls that bindControls stores in children[6], children[7] and children[8].
     * Steps 0 and 4 of the owner send event 1 through PageNodeOps.handleEvent. The score label
     * gets text 34 or 33 by GameScreen.getMeasure and then the score; the stake label gets the
     * stake.
     */
    public static void buildScreen(MapTile node) {
        MapTile owner = GameUtil.getOwner(node);
        int step = owner.values[0];
        if (step == 0) {
            PageNodeOps.handleEvent((MapTile) null, 1, 0, node);
        }
        MapTile current = GameUtil.getOwner(node);
        int score = GameUtil.getScore(current);
        int stake = GameScreen.getStake(current);
        int labelIndex = GameScreen.getMeasure(GameUtil.getOwner(node)) == 0 ? 34 : 33;
        GameScreen.copyText((MapTile) GameScreen.popObject(labelIndex, (MapTile) node.children[5]), (MapTile) node.children[6]);
        MapTile scoreLabel = (MapTile) node.children[6];
        GameUtil.setLabelText(GameUtil.createNode(score), scoreLabel);
        GameUtil.setLabelText(new MapTile(stake, 93), (MapTile) node.children[7]);
        GameScreen.copyPos((MapTile) node.children[8], (MapTile) node.children[7]);
        if (step == 7 && GameUtil.isWin(owner)) {
            return;
        }
        if (step == 4) {
            PageNodeOps.handleEvent((MapTile) null, 1, 0, node);
        }
    }

    /**
     * Kind 60 forwards to the first node of its children[0]. Other labels take text and its length
     * before wrapText, which reads both; flags[0] is then set, and updateLayout reports the
     * label's area.
     */
    public static void setLabelText(MapTile text, MapTile label) {
        if (label.kind != 60) {
            label.children[3] = text;
            int length = GameScreen.lengthOfString((short[]) ((MapTile) label.children[3]).children[0]);
            label.values[0] = length;
            GameUtil.wrapText(label);
            short scroll;
            if (0 >= label.flags[1] && label.flags[1] > 0) {
                scroll = (short) (label.flags[1] - 1);
            } else {
                scroll = 0;
            }
            label.flags[0] = scroll;
            GameUtil.updateLayout(label);
            return;
        }
        GameUtil.setLabelText(text, PageNodeOps.getNodeAt(0, (MapTile) label.children[0]));
    }

    /**
     * For each of the five slots without PageNodeOps.hasFlag on children[22], the slot is linked
     * to the next link in children[13], and that link joins children[21][0] once. With animate
     * set, the slot first moves to y 35.
     */
    public static void updateButtons(boolean animate, MapTile node) {
        int visible = 0;
        MapTile progress = ((MapTile[]) node.children[20])[0];
        GameScreen.stopPlayer(progress);
        MapTile hand = (MapTile) node.children[22];
        for (int i = 0; i < 5; i++) {
            if (!PageNodeOps.hasFlag(i, hand)) {
                if (animate) {
                    MapTile slot = ((MapTile[]) node.children[24])[i];
                    GameScreen.setPos(GameScreen.getLayoutL(((MapTile[]) node.children[24])[i]), (short) 35, slot);
                }
                MapTile slot = ((MapTile[]) node.children[24])[i];
                MapTile link = ((MapTile[]) node.children[13])[visible];
                GameUtil.initNode(slot, link.values[0], link);
                GameUtil.addIfMissing(((MapTile[]) node.children[13])[visible], ((MapTile[]) node.children[21])[0]);
                visible++;
            }
        }
        // The progress node gets visible * 1100 / 5, so three visible slots give 660.
        progress.values[1] = visible * 1100 / 5;
        PageNodeOps.processNode(progress);
    }

    /**
     * Reads a big-endian int by stream kind: 99 fills the four-byte buffer in children[0] through
     * GameLogic.readStream, 148 reads children[0] at the position in values[1] and moves that
     * position on by 4, 55 forwards to children[1], and other kinds combine two readShort calls.
     */
    public static int readInt(MapTile in) {
        short kind = in.kind;
        if (kind != 99) {
            if (kind != 148) {
                if (kind != 55) {
                    // The high short is shifted and the low one masked so its sign does not
                    // spread; Java's left-to-right order reads the high half first.
                    return GameUtil.readShort(in) << 16 | GameUtil.readShort(in) & 0xffff;
                }
                return GameUtil.readInt((MapTile) in.children[1]);
            }
            byte[] bytes = (byte[]) in.children[0];
            int pos = in.values[1];
            int value = (bytes[pos] & 0xff) << 24 | (bytes[pos + 1] & 0xff) << 16 | (bytes[pos + 2] & 0xff) << 8 | bytes[pos + 3] & 0xff;
            in.values[1] = in.values[1] + 4;
            return value;
        }
        byte[] bytes = (byte[]) in.children[0];
        GameLogic.readStream(bytes, 0, 4, in);
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
    }

    /**
     * For slots 4 down to 0 it makes a card from children[9], sized like children[24][i] and
     * placed in it, and keeps the card in children[10][i], which layoutItems reads. The link in
     * children[12][i] ends up pointing at the card with values[0] 102.
     */
    public static void buildSlots(MapTile node) {
        for (int i = 4; i >= 0; i--) {
            MapTile card = new MapTile((MapTile[]) node.children[9]);
            GameLogic.setOffsetPos(GameUtil.getWidth(((MapTile[]) node.children[24])[i]), GameUtil.getHeight(((MapTile[]) node.children[24])[i]), card);
            PageNodeOps.setChildContent(((MapTile[]) node.children[24])[i], card);
            MapTile link = ((MapTile[]) node.children[12])[i];
            GameUtil.initNode((MapTile) link.children[0], 102, link);
            MapTile cardLink = ((MapTile[]) node.children[12])[i];
            GameUtil.initNode(card, cardLink.values[0], cardLink);
            ((MapTile[]) node.children[10])[i] = card;
        }
    }

    /**
     * Stops and clears the shared audio node, gives the pooled handle in children[7] back through
     * releaseResource, and frees children[8] and children[4] through GameScreen.releaseNode.
     * children[7], children[8] and children[9] are nulled; children[4] is kept.
     */
    public static void disposeScreen(MapTile node) {
        MapTile audio = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
        GameScreen.clearSelection(audio);
        PageNodeOps.resetNode(audio);
        GameUtil.addToParent(null, audio);
        if (node.children[7] != null) {
            GameUtil.releaseResource((MapTile) node.children[7], GameLogic.getPrimary());
            node.children[7] = null;
        }
        node.children[9] = null;
        if (node.children[8] != null) {
            GameScreen.releaseNode((MapTile) node.children[8]);
            node.children[8] = null;
        }
        if (node.children[4] != null) {
            GameScreen.releaseNode((MapTile) node.children[4]);
        }
        PageNodeOps.releaseMedia(node);
    }

    /**
     * Places the card in children[12][slot] at x GameLogic.getColor(type) with its bottom at
     * getDelay(type), which is 189 minus its height for type 0, then restarts the slot's animation
     * from from to to. Type 2 also runs GameLogic.setTabPos.
     */
    public static void layoutRow(int slot, int type, int from, int to, MapTile node) {
        if (type == 2) {
            GameLogic.setTabPos(slot, node);
        }
        MapTile card = ((MapTile[]) node.children[12])[slot];
        GameScreen.setPos((short) GameLogic.getColor(type, node), (short) (GameUtil.getDelay(type, node) - GameScreen.heightOf(card)), card);
        GameScreen.setPosIndex(type, card);
        PageNodeOps.setEnabledState(true, card);
        MapTile animation = ((MapTile[]) node.children[19])[9 + slot];
        // The target is cleared before it is set again, as in layoutCell.
        animation.children[0] = null;
        animation.values[0] = -1;
        animation.children[0] = node;
        animation.values[0] = from;
        animation.values[1] = to;
        PageNodeOps.processNode(animation);
    }

    /**
     * Keeps texts 0 and 1 of the group as title and body in children[8] and children[10]. Kinds
     * other than 39 also get a style built from two triples of shorts.
     */
    public static void initForm(MapTile node) {
        MapTile texts = (MapTile) ((MapTile) node.children[6]).children[0];
        MapTile title = (MapTile) GameScreen.popObject(0, texts);
        node.children[8] = title;
        MapTile body = (MapTile) GameScreen.popObject(1, texts);
        node.children[10] = body;
        if (node.kind != 39) {
            MapTile style = new MapTile(GameScreen.makeShorts(46, 40, 101), GameScreen.makeShorts(254, 255, 188), 1, 1);
            node.children[7] = style;
        }
    }

    /**
     * A kind 10 node with flags[2] at 0 first gets action 17. Then the stake is taken back: with a
     * stake of 50, PageNodeOps.addOffset gets -50 and values[1] ends at -50, because it was
     * cleared just before.
     */
    public static void resetLayout(MapTile node) {
        if (node.flags[2] == 0 && node.kind == 10) {
            node.values[3] = 17;
            GameLogic.dispatchAction(node);
        }
        node.flags[2] = 0;
        node.values[2] = 0;
        node.values[1] = 0;
        int refund = -GameScreen.getStake(node);
        PageNodeOps.addOffset(refund, (MapTile) node.children[5]);
        node.values[1] = refund + node.values[1];
        GameLogic.prepareAll((MapTile) node.children[5]);
    }

    /**
     * Undoes one dispatchPool. The count drops by one; at 0 the resource is released if it is
     * ready or active, and then unlinked. The dependencies are released once each whatever the
     * count, matching the dispatch that raised their counts even for a cached handle.
     */
    public static void releaseResource(MapTile handle, MapTile pool) {
        handle.values[1] = handle.values[1] - 1;
        int refs = handle.values[1];
        int id = PageNodeOps.getSlot(handle);
        if (refs == 0) {
            MapTile resource = (MapTile) handle.children[0];
            if (resource != null) {
                if (GameScreen.isReady(resource) || GameLogic.isActive(resource)) {
                    GameScreen.releaseNode(resource);
                }
                handle.children[0] = null;
            }
            handle.values[1] = 0;
        }
        int[] dependencies = new int[12];
        int count = PageNodeOps.collectDependencies(id, dependencies, (short) 7, pool);
        for (int i = 0; i < count; i++) {
            GameUtil.releaseResource(GameLogic.findResource(dependencies[i], pool), GameLogic.getPrimary());
        }
    }

    /**
     * When entry 17 of the code list is pending, keys 3 and 4 scroll by -1 and +1. A key not
     * handled there goes to children[8] if present, and the turn is updated only when something
     * consumed the key.
     */
    private static boolean handleListKey(int key, MapTile node) {
        boolean handled = false;
        if (PageNodeOps.isPending(((MapTile[]) ((MapTile) GameUtil.getRoot().children[9]).children[2])[17])) {
            if (key == 3) {
                handled = PageNodeOps.scroll(-1, node);
            } else if (key == 4) {
                handled = PageNodeOps.scroll(1, node);
            }
        }
        int consumed;
        if (!handled && (node.children[8] == null || !GameUtil.handleKeyPress(key, (MapTile) node.children[8]))) {
            consumed = 0;
        } else {
            consumed = 1;
        }
        if (consumed != 0) {
            GameLogic.updateTurn(node);
        }
        if (consumed == 0) {
            return false;
        }
        return true;
    }

    /**
     * Records loop in state and sets the loop count of the realized Player: -1 repeats without end
     * and 1 plays once. Kind 13 forwards to children[0]; the update runs inside the lock pair.
     */
    public static void setLooping(boolean loop, MapTile node) {
        if (node.kind != 13) {
            GameScreen.acquireLock();
            node.state = (short) (loop ? 1 : 0);
            if (node.children[0] != null && (Player) ((MapTile) node.children[0]).children[2] != null) {
                Player player = (Player) ((MapTile) node.children[0]).children[2];
                player.setLoopCount(loop ? -1 : 1);
            }
            PageNodeOps.decrementLock();
            return;
        }
        GameUtil.setLooping(loop, (MapTile) node.children[0]);
    }

    /**
     * Fields are read in a fixed order: statistics, then timer and flags[0] as offsets, count as a
     * flag, index as a byte, and a child count followed by that many children, each added with
     * setChildContent.
     */
    public static void readRecord(MapTile in, MapTile node) {
        GameScreen.loadStats(in, node);
        node.timer = GameLogic.readShort(in);
        short offsetY = GameLogic.readShort(in);
        node.flags[0] = offsetY;
        node.count = (short) (PageNodeOps.hasFlagSet(in) ? 1 : 0);
        node.index = GameLogic.readByte(in);
        short childCount = GameLogic.readShort(in);
        for (int i = 0; i < childCount; i++) {
            PageNodeOps.setChildContent(node, (MapTile) GameLogic.readValue((byte) -58, true, false, in));
        }
    }

    /**
     * Pops texts 3, 4 and 5 of children[5] into children[6], children[7] and children[8], the
     * slots buildScreen fills, and passes the marker and the stake label to GameScreen.copyPos.
     */
    public static void bindControls(MapTile node) {
        MapTile scoreLabel = (MapTile) GameScreen.popObject(3, (MapTile) node.children[5]);
        MapTile stakeLabel = (MapTile) GameScreen.popObject(4, (MapTile) node.children[5]);
        MapTile marker = (MapTile) GameScreen.popObject(5, (MapTile) node.children[5]);
        node.children[8] = marker;
        node.children[6] = scoreLabel;
        node.children[7] = stakeLabel;
        GameScreen.copyPos((MapTile) node.children[8], stakeLabel);
    }

    /**
     * Moves 97 to 122 down by 32 and turns 233 into 201; all other characters stay as they are.
     */
    public static void toUpperCase(MapTile text) {
        int length = GameScreen.lengthOfString((short[]) text.children[0]);
        for (int i = 0; i < length; i++) {
            short ch = ((short[]) text.children[0])[i];
            if (ch >= 97 && ch <= 122) {
                ((short[]) text.children[0])[i] = (short) (ch - 32);
            } else if (ch == 233) {
                ((short[]) text.children[0])[i] = (short) (ch - 32);
            }
        }
    }

    /**
     * Event 1 for the screen whose children[4].values[1] equals arg closes it at once when
     * values[1] is 2, and sets values[1] to 5 otherwise. Other events go to children[4] through
     * PageNodeOps.handleEvent.
     */
    public static boolean processEvent(MapTile node, int code, int arg, MapTile target) {
        int handled = 0;
        if (1 == code && ((MapTile) target.children[4]).values[1] == arg) {
            if (2 == target.values[1]) {
                GameUtil.closeScreen(target);
            } else {
                target.values[1] = 5;
            }
            handled = 1;
        }
        if (handled == 0 && !PageNodeOps.handleEvent(node, code, arg, (MapTile) target.children[4])) {
            return false;
        }
        return true;
    }

    /**
     * Plays sound 41 for kind 124 owners and 39 for others through GameLogic.setFlag, then builds
     * a kind 70 dialog holding owner, owner.children[6] and content, stores it in children[8] and
     * builds it.
     */
    public static void openScreen(MapTile content, MapTile owner) {
        MapTile audio = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
        int sound = owner.kind != 124 ? 39 : 41;
        GameLogic.setFlag(sound, false, audio);
        MapTile dialog = new MapTile(owner, (MapTile) owner.children[6], content, 70);
        owner.children[8] = dialog;
        GameLogic.buildChild(dialog);
    }

    /**
     * Creates a media Player from the bytes in children[0] with the content type in children[1],
     * then realizes it. Any failure closes the partial player and leaves children[2] null; the
     * result tells whether a player exists.
     */
    public static boolean createPlayer(MapTile sound) {
        GameScreen.acquireLock();
        try {
            Player player = Manager.createPlayer(new ByteArrayInputStream((byte[]) sound.children[0]), (String) sound.children[1]);
            sound.children[2] = player;
            ((Player) sound.children[2]).realize();
        } catch (Throwable e) {
            if (sound.children[2] != null) {
                ((Player) sound.children[2]).close();
            }
            sound.children[2] = null;
        }
        PageNodeOps.decrementLock();
        if (sound.children[2] != null) {
            return true;
        }
        return false;
    }

    /**
     * Kind 13 forwards to children[0]. Kind 26 is false only when repeat is 0 and values[1] is
     * nonzero. Other kinds read limit inside the lock and count as playing when it is nonzero.
     */
    public static boolean isPlaying(MapTile node) {
        short kind = node.kind;
        if (kind != 13) {
            if (kind != 26) {
                GameScreen.acquireLock();
                short limit = node.limit;
                PageNodeOps.decrementLock();
                return limit != 0;
            }
            if (node.repeat == 0 && node.values[1] != 0) {
                return false;
            }
            return true;
        }
        return GameUtil.isPlaying((MapTile) node.children[0]);
    }

    /**
     * Sums the cards from the last one down. With faceUpOnly, the loop stops at the first card
     * whose bits 6 and 7 are not both set. Ranks 0 to 8 count 2 to 10, ranks 9 to 11 count 10, and
     * rank 12 counts 1.
     */
    public static int handValue(boolean soft, boolean faceUpOnly, MapTile hand) {
        int total = 0;
        int hasAce = 0;
        for (int i = (byte) hand.repeat - 1; i >= 0 && (!faceUpOnly || (((short[]) hand.children[0])[i] & 0xc0) >> 6 == 3); i--) {
            int rank = (((short[]) hand.children[0])[i] & 0x3c) >> 2;
            int value;
            if (rank < 9) {
                value = rank + 2;
            } else if (rank < 12) {
                value = 10;
            } else {
                value = 1;
            }
            total += value;
            hasAce |= rank == 12 ? 1 : 0;
        }
        // an ace counts 11 while that does not exceed 21
        if (soft && hasAce != 0 && total <= 11) {
            // Example: ranks 12 and 4 count 1 + 6 = 7, which becomes 17 with soft set.
            total += 10;
        }
        return total;
    }

    /**
     * Kinds 6 and 121 move their index and timer. Other kinds move the offsets timer and flags[0]
     * and report the new area through updateLayout.
     */
    public static void offsetBounds(short dx, short dy, MapTile node) {
        short kind = node.kind;
        if (kind != 6 && kind != 121) {
            node.timer += dx;
            node.flags[0] = (short) (node.flags[0] + dy);
            GameUtil.updateLayout(node);
            return;
        }
        node.index += dx;
        node.timer += dy;
    }

    /**
     * Copies length bytes into children[0] at the position in values[1] and moves the position on.
     * When the position passes the high mark, values[2] and values[3] are raised to it: position
     * 10 with a high mark of 12, after writing 4, gives 14 for all three.
     */
    public static int writeBytes(byte[] data, int length, MapTile out) {
        System.arraycopy(data, 0, (byte[]) out.children[0], out.values[1], length);
        out.values[1] = out.values[1] + length;
        if (out.values[1] > out.values[2]) {
            out.values[2] = out.values[1];
            out.values[3] = out.values[1];
        }
        return length;
    }

    /**
     * Kind 25 stores enabled in flags[2]; other kinds forward to children[0] only when its
     * flags[1] is set.
     */
    public static void setEnabled(boolean enabled, MapTile node) {
        if (node.kind != 25) {
            if (node.children[0] != null && ((MapTile) node.children[0]).flags[1] != 0) {
                GameScreen.setFlag(enabled, (MapTile) node.children[0]);
            }
            return;
        }
        node.flags[2] = (short) (enabled ? 1 : 0);
    }

    /**
     * Restarts the animation in children[19][6] for node, with the range from from to to.
     */
    public static void layoutCell(int from, int to, MapTile node) {
        MapTile animation = ((MapTile[]) node.children[19])[6];
        animation.children[0] = null;
        animation.values[0] = -1;
        animation.children[0] = node;
        animation.values[0] = from;
        animation.values[1] = to;
        PageNodeOps.processNode(animation);
    }

    /**
     * Runs only when state is 0. When GameLogic.isReady fails, next is linked through
     * GameLogic.linkNode with target.children[0]; otherwise next replaces children[2].
     */
    public static void linkChild(MapTile next, MapTile target) {
        if (target.state == 0) {
            if (!GameLogic.isReady(target)) {
                GameLogic.linkNode(next, (MapTile) target.children[0], target);
                return;
            }
            if (target.children[2] != null) {
                target.children[2] = next;
                return;
            }
            target.children[2] = next;
        }
    }

    /**
     * distance is to's depth minus from's depth. The deeper side climbs children[1], and at equal
     * depth both climb together until they meet. from loses focus on the way up, and the nodes on
     * to's side gain it on the way back, higher ones first. With distance -2, from climbs twice
     * before both climb.
     */
    public static void moveFocus(MapTile from, MapTile to, int distance) {
        if (from == to) {
            return;
        }
        int remaining = distance;
        MapTile focused = null;
        if (distance <= 0) {
            PageNodeOps.setFocus(false, from);
            MapTile parent = from = (MapTile) from.children[1];
            remaining = distance + 1;
            if (parent == to) {
                PageNodeOps.setFocus(true, to);
            }
        }
        if (distance >= 0) {
            focused = to;
            to = (MapTile) to.children[1];
            remaining--;
        }
        GameUtil.moveFocus(from, to, remaining);
        if (focused != null) {
            PageNodeOps.setFocus(true, focused);
        }
    }

    /**
     * Big-endian on both paths: kind 148 fills the scratch buffer in children[1] and appends it
     * with writeBytes, and other kinds write the high short and then the low one. readInt reads
     * both forms back.
     */
    public static void writeInt(int value, MapTile out) {
        if (out.kind != 148) {
            GameUtil.writeShort((short) (value >> 16), out);
            GameUtil.writeShort((short) (value & 0xffff), out);
            return;
        }
        byte[] buffer = (byte[]) out.children[1];
        buffer[0] = (byte) (0xff & value >> 24);
        buffer[1] = (byte) (0xff & value >> 16);
        buffer[2] = (byte) (0xff & value >> 8);
        buffer[3] = (byte) (0xff & value);
        GameUtil.writeBytes(buffer, 4, out);
    }

    /**
     * Kind 10 wins when GameLogic.isMovable and isActive both hold. Other kinds win when
     * GameLogic.isMovable holds and GameScreen.isBlackjack accepts children[7] but not
     * children[6].
     */
    public static boolean isWin(MapTile node) {
        if (node.kind != 10) {
            if (GameLogic.isMovable(node) && GameScreen.isBlackjack((MapTile) node.children[7]) && !GameScreen.isBlackjack((MapTile) node.children[6])) {
                return true;
            }
            return false;
        }
        if (GameLogic.isMovable(node) && GameUtil.isActive(node)) {
            return true;
        }
        return false;
    }

    /**
     * Unless the parent's children[2] and children[3] are the same node, node is taken out and
     * becomes children[3], linking to the previous one through its children[0]. The area is
     * reported either way.
     */
    public static void bringToFront(MapTile node) {
        MapTile parent = (MapTile) node.children[1];
        if (parent.children[2] != parent.children[3]) {
            PageNodeOps.removeNode(node, parent);
            node.children[0] = (MapTile) parent.children[3];
            parent.children[3] = node;
        }
        GameUtil.updateLayout(node);
    }

    /**
     * Writes the audio node's state, which isAudioEnabled and setPlayerState read; turning it off
     * also stops the player.
     */
    public static void setHighlight(boolean enabled, MapTile node) {
        MapTile audio = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
        audio.state = (short) (enabled ? 1 : 0);
        if (!enabled) {
            GameScreen.stopPlayer((MapTile) audio.children[0]);
        }
    }

    /**
     * Acquires the pooled resource numbered values[1] and keeps the handle in children[1] and its
     * resource in children[2]; releaseResource must later receive the handle.
     */
    public static void initWith(MapTile node) {
        MapTile handle = GameUtil.dispatchPool(node.values[1], (short) 7, 0, GameLogic.getPrimary());
        node.children[1] = handle;
        node.children[2] = (MapTile) ((MapTile) node.children[1]).children[0];
    }

    /**
     * Every kind, 88, 144, 57 or any other, returns children[3].
     */
    public static MapTile getText(MapTile node) {
        short kind = node.kind;
        if (kind != 88) {
            if (kind != 144) {
                if (kind != 57) {
                    return (MapTile) node.children[3];
                }
                return (MapTile) node.children[3];
            }
            return (MapTile) node.children[3];
        }
        return (MapTile) node.children[3];
    }

    /**
     * Descends like getScore to the kind 67 node. If PageNodeOps.isSet holds there, it sets
     * values[1], the field getScore returns, to 100, values[2] to 1 and limit to 0.
     */
    private static void resetTimer(MapTile node) {
        short kind = node.kind;
        if (kind != 160) {
            if (kind != 67) {
                GameUtil.resetTimer((MapTile) node.children[5]);
                return;
            }
            if (PageNodeOps.isSet(node)) {
                node.values[1] = 100;
                node.values[2] = 1;
                node.limit = 0;
            }
            return;
        }
        GameUtil.resetTimer((MapTile) node.children[0]);
    }

    /**
     * data holds counts at 0 to 2 (frames, values per frame, bytes per value), a wrap flag at 5,
     * and values from index 7 + frames. The frame passes through clampIndex first. Example: for
     * frame 1 with three 2-byte values, reading starts at short base + 3.
     */
    public static void readKeyFrame(int frame, int[] out, int offset, short[] data) {
        short frameCount = data[0];
        short valueSize = data[2];
        short valuesPerFrame = data[1];
        int base = 7 + frameCount;
        int pos = GameUtil.clampIndex(frame, data) * valueSize * valuesPerFrame;
        if (valueSize > 1) {
            pos = (pos >> 1) + base;
        }
        for (int i = 0; i < valuesPerFrame; i++) {
            int value;
            if (valueSize == 4) {
                // A 4-byte value takes two shorts, high first, with the low one masked, so pos
                // moves twice per value.
                value = data[pos++] << 16 | data[pos] & 0xffff;
            } else if (valueSize == 2) {
                value = data[pos];
            } else {
                // single bytes are packed two per short, high byte first
                value = (byte) (data[base + (pos >> 1)] >> ((~pos & 1) << 3));
            }
            pos++;
            out[i + offset] = value;
        }
    }

    /**
     * Follows children[0] from kind 160, starts over at GameScreen.getTitle() for kind 19, and
     * follows children[5] from other kinds, until a kind 67 node gives values[1].
     */
    public static int getScore(MapTile node) {
        short kind = node.kind;
        if (kind != 160) {
            if (kind != 19) {
                if (kind != 67) {
                    return GameUtil.getScore((MapTile) node.children[5]);
                }
                return node.values[1];
            }
            return GameUtil.getScore(GameScreen.getTitle());
        }
        return GameUtil.getScore((MapTile) node.children[0]);
    }

    /**
     * Same walk down as getScore, but kind 19 gets no special case; the kind 67 node answers from
     * its int array in children[0].
     */
    public static int getValueAt(int index, MapTile node) {
        short kind = node.kind;
        if (kind != 160) {
            if (kind != 67) {
                return GameUtil.getValueAt(index, (MapTile) node.children[5]);
            }
            return ((int[]) node.children[0])[index];
        }
        return GameUtil.getValueAt(index, (MapTile) node.children[0]);
    }

    /**
     * Copies the first five shorts of children[7] into children[6].children[0] and sets flags[3]
     * to 5.
     */
    public static void restoreSlots(MapTile node) {
        for (int i = 0; i < 5; i++) {
            ((short[]) ((MapTile) node.children[6]).children[0])[i] = ((short[]) node.children[7])[i];
        }
        node.flags[3] = 5;
    }

    /**
     * Returns the old values[0]. Mode 3 writes 0 into root shorts 26 and 27, and any other mode
     * writes 5 and 6.
     */
    public static int setMode(int mode, MapTile node) {
        int previous = node.values[0];
        node.values[0] = mode;
        MapTile root = GameUtil.getRoot();
        if (mode == 3) {
            GameUtil.setShortAt(26, 0, root);
            GameUtil.setShortAt(27, 0, root);
        } else {
            GameUtil.setShortAt(26, 5, root);
            GameUtil.setShortAt(27, 6, root);
        }
        return previous;
    }

    /**
     * Base set-up of the nine-child screen kinds: the reset of GameLogic.resetNode, then state 1.
     */
    public static void clearNodeStack(MapTile node) {
        GameLogic.resetNode(node);
        node.state = 1;
    }

    /**
     * Marks whether the level of a kind 67 node went up. isSelected reads the mark, and prepareAll
     * clears it.
     */
    public static void setFocusFlags(boolean raised, MapTile node) {
        node.state = (short) (raised ? 1 : 0);
    }

    /**
     * Same test as isReady: values[2] is 2 or 3.
     */
    public static boolean isAvailable(MapTile node) {
        if (node.values[2] == 2 || node.values[2] == 3) {
            return true;
        }
        return false;
    }

    /**
     * Bit 0 of the list's flag byte in index.
     */
    public static boolean skipsDisabled(MapTile node) {
        return (node.index & 1) != 0;
    }

    /**
     * A new hand at stage 1, as prepareAll deals one for kind 10: the first ten cards are shuffled
     * again and five are dealt. The stake was charged when the betting began (prepareAll).
     */
    public static void copyColors(MapTile node) {
        short[] cards = (short[]) node.children[7];
        for (int i = 0; i < 10; i++) {
            // Each of positions 0 to 9 swaps with the card at the index that
            // GameLogic.randomRange(i, 51) returns, so children[7] must reach index 51.
            short j = GameLogic.randomRange((short) i, (short) 51);
            short card = cards[i];
            cards[i] = cards[j];
            cards[j] = card;
        }
        // restoreSlots then copies the first five cards into children[6] and sets flags[3] to 5.
        GameUtil.restoreSlots(node);
    }
}
