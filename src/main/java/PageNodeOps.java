/*
 * Static helpers for the game's generic MapTile node, whose behaviour is chosen by its kind field
 * and whose children, values, flags and short fields hold data that differs per kind. Input is
 * routed by handleEvent and handleCommand, which either act on the node or pass the event to
 * GameUtil and GameLogic. paintNode draws chips, cards, panels, images and text onto a canvas node
 * that holds a Graphics in children[7] and its clip in maxValue, extra, count and limit. loadNode,
 * readNode and writeNode move per-kind fields to and from stream nodes in a fixed order, and
 * startPlayer fills a media player cache guarded by the acquireLock/decrementLock counters. Tree
 * nodes link through children[1] (parent), children[3] (first child), children[2] (last child) and
 * children[0] (next sibling); text nodes keep a zero-terminated short array in children[0].
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class PageNodeOps {
    // Appends source to the node's zero-terminated text.
    public static MapTile appendShorts(short[] source, MapTile text) {
        // Appending the node's own buffer to itself is treated as a no-op, and the text comes back
        // unchanged.
        if (text.children[0] == source) return text;
        // Both lengths exclude the terminator; the copy below moves sourceLen + 1 shorts so that
        // the source's own zero ends the joined text.
        int strLen = GameScreen.lengthOfString((short[]) text.children[0]),
            sourceLen = GameScreen.lengthOfString(source);
        // ensureCapacity may put a new, larger array into children[0], so the buffer must be
        // fetched again from the node after this call, as the next line does.
        ensureCapacity(strLen + sourceLen, text);
        // Arguments are destination, source, destination offset, source offset, count. Example:
        // "ab" plus "cd" gives strLen 2 and sourceLen 2, so three shorts land at positions 2..4
        // and the buffer reads a, b, c, d, 0.
        GameUtil.copyShorts((short[]) text.children[0], source, strLen, 0, sourceLen + 1);
        return text;
    }

    /**
     * Prepares a node for use under parent: values[0] starts at -1, children[2] keeps the parent
     * and values[1] the id, and a fresh kind-128 child is made and registered.
     */
    public static void initNode(MapTile parent, int nodeId, MapTile node) {
        node.values[0] = -1;
        node.children[2] = parent;
        node.values[1] = nodeId;
        // The new child is stored in children[1] before GameScreen.setChild runs, so setChild
        // receives the node with its child already in place.
        MapTile child = new MapTile(128);
        node.children[1] = child;
        GameScreen.setChild(node, (MapTile) node.children[1]);
    }

    public static void processNode(MapTile node) {
        short kind = node.kind;
        // Kind 17 (the timer node that close builds) hands itself to GameLogic.vibrate2 with -1;
        // kind 0 copies values[1] into values[5], sets values[2] to 1 and refreshes layout; every
        // other kind only has repeat cleared.
        switch (kind) {
            case 17:
                GameLogic.vibrate2(-1, node);
                return;
            case 0:
                node.values[2] = 1;
                node.values[5] = node.values[1];
                GameLogic.refreshLayout(node);
                return;
            default:
                node.repeat = 0;
        }
    }

    /**
     * Grows a text node's buffer so it can hold sizeNeeded shorts plus the terminator; for kind 93
     * getLength is the array length, so a buffer that is already large enough is left alone.
     */
    public static void ensureCapacity(int sizeNeeded, MapTile text) {
        if (sizeNeeded + 1 > getLength(text)) {
            Object[] children = text.children;
            short[] oldChars = (short[]) text.children[0];
            // The new size is rounded up to whole blocks of 16 with at least one spare block.
            // Example: sizeNeeded 20 gives (21 >> 4) + 1 = 2 blocks, 32 shorts; sizeNeeded 15
            // gives (16 >> 4) + 1 = 2 blocks, also 32.
            int blocks = ((sizeNeeded + 1) >> 4) + 1;
            children[0] = new short[blocks << 4];
            short[] newChars = (short[]) text.children[0];
            int i = 0;
            // Copies the old text up to and including its zero terminator and stops there; the old
            // array must contain a zero, as every text buffer built by this class does.
            while (true) {
                short ch = oldChars[i];
                newChars[i] = ch;
                if (ch == 0) {
                    return;
                }
                i++;
            }
        }
    }

    /**
     * True only when both children[1] and children[7] exist and GameScreen.isReady accepts each;
     * the second is not looked at unless the first passes.
     */
    public static boolean isLinked(MapTile node) {
        MapTile node2 = (MapTile) node.children[1];
        if (node2 != null && GameScreen.isReady(node2)) {
            node2 = (MapTile) node.children[7];
            if (node2 != null && GameScreen.isReady(node2)) return true;
        }
        return false;
    }

    /**
     * Finds the most entries equal to 1 in any window of five consecutive entries, and returns
     * true when that count plus pos is exactly 5; source needs at least 13 entries.
     */
    public static boolean matchesPattern(byte[] source, int pos,
            MapTile node) {
        int maxSum = 0;
        // Windows start at 0..8, so the last window covers indices 8..12.
        for (int i = 0; i <= 8; i++) {
            int sum = 0;
            for (int j = 4; j >= 0; j--) {
                if (source[i + j] == 1) sum++;
            }
            if (sum > maxSum) maxSum = sum;
        }
        // When index 12 is 1 it also counts a window that wraps around: index 12 followed by
        // indices 0..3. Example: ones at 12, 0, 1 and 2 give sum2 = 4.
        if (source[12] == 1) {
            int sum2 = 1;
            for (int i2 = 0; i2 <= 3; i2++) {
                if (source[i2] == 1) sum2++;
            }
            if (sum2 > maxSum) maxSum = sum2;
        }
        // Example: a best window of 3 with pos 2 returns true; the same window with pos 1 returns
        // false.
        return maxSum + pos == 5;
    }

    /**
     * Compares len shorts of chars starting at offset with the first len shorts of the text held
     * in aMap.children[0]; no bounds are checked, and a len of 0 returns true.
     */
    public static boolean prefixMatches(short[] chars, int offset, int len, MapTile aMap) {
        short[] prefix = (short[]) ((MapTile) aMap.children[0]).children[0];
        for (int i = 0; i < len; i++) {
            if (chars[i + offset] != prefix[i]) return false;
        }
        return true;
    }

    public static void updateOffset(MapTile q, MapTile owner) {
        // Text width is fixed at 8 pixels per character of the owner's label text.
        int textWidth = GameScreen.lengthOfString((short[]) GameUtil.getText(owner).children[0]) * 8;
        short width = GameUtil.getWidth(q);
        short y = GameScreen.getLayoutK(owner);
        // Right-aligns q: its x is the owner's right edge minus the text width minus q's own
        // width. Example: owner at x 10 with width 100, 5 characters (40) and q of width 20 give x
        // = 110 - 40 - 20 = 50.
        short x = (short) ((short) (GameScreen.getLayoutL(owner) + GameUtil.getWidth(owner)) - textWidth - width);
        // Only a change of x triggers a move; if y alone differs, q stays where it is.
        if (x != GameScreen.getLayoutL(q)) {
            GameScreen.setPos(x, y, q);
        }
    }

    /**
     * Walks the children[1] parent chain from c to its topmost node and acts only when that node
     * is the root, so nodes in trees not attached to the root are left alone.
     */
    private static void propagateFlag(boolean flag, MapTile c) {
        MapTile cur = c;
        MapTile top;
        do {
            top = cur;
        } while ((cur = (MapTile) cur.children[1]) != null);
        if (top == GameUtil.getRoot()) {
            // updateLayout runs before unlinkTree, so the layout update happens while the subtree
            // is still in its current state.
            GameUtil.updateLayout(c);
            unlinkTree(flag, c);
        }
    }

    public static boolean hasNoRemaining(MapTile a, MapTile b) {
        // Kind 160 is a wrapper whose wrapped node sits in children[0]; b is followed through such
        // wrappers, and the sum that decides the result is always taken from a.
        if (b.kind != 160) {
            // True when a's score plus its summed counts is zero or below; computeHeight relies on
            // this test.
            return GameUtil.getScore(a) + GameScreen.sumCounts(a) <= 0;
        }
        return hasNoRemaining(a, (MapTile) b.children[0]);
    }

    public static int getSlot(MapTile n) {
        short kind = n.kind;
        // Kinds 157 and 65 keep the slot in values[1]; kind 85 and all other kinds keep it in
        // values[0].
        switch (kind) {
            case 85:
                return n.values[0];
            case 157:
            case 65:
                return n.values[1];
            default:
                return n.values[0];
        }
    }

    public static void decreaseOffset(MapTile a, MapTile b) {
        // Subtracts a's summed counts from values[1] of the first node reached from b that is not
        // a kind-160 wrapper; increaseOffset is its exact counterpart.
        if (b.kind != 160) {
            b.values[1] -= GameScreen.sumCounts(a);
        } else {
            decreaseOffset(a, (MapTile) b.children[0]);
        }
    }

    public static void increaseOffset(MapTile a, MapTile b) {
        // Adds a's summed counts to values[1] of the first node reached from b that is not a
        // kind-160 wrapper, undoing decreaseOffset for the same counts.
        if (b.kind != 160) {
            b.values[1] += GameScreen.sumCounts(a);
        } else {
            increaseOffset(a, (MapTile) b.children[0]);
        }
    }

    public static boolean hasFlag(int i, MapTile m) {
        // Tests bit 0x200 of the short at index i; a kind-10 node delegates to the node in its
        // children[6]. handleEvent's kind-159 case counts these flags over five entries.
        if (m.kind != 10) {
            return (GameScreen.getShortAt(i, m) & 0x200) != 0;
        }
        return hasFlag(i, (MapTile) m.children[6]);
    }

    public static void markDirty(MapTile node) {
        // Follows children[5] until a kind-160 node is found and sets bit 2 (value 4) of its
        // state; the state is narrowed to a byte first, so only its low eight bits survive.
        if (node.kind != 160)
            markDirty((MapTile) node.children[5]);
        else {
            node.state = setBit(2, (byte) node.state);
        }
    }

    public static int getValue(MapTile node) {
        // Kind 35 keeps an int array in children[0] and values[0] indexes it; all other kinds keep
        // the value directly in values[1].
        if (node.kind != 35) {
            return node.values[1];
        }
        return ((int[]) node.children[0])[node.values[0]];
    }

    public static void setBounds(short x, short y, short width, short height, MapTile node) {
        // updateLayout is called both before the fields change and again after the refresh, so it
        // sees the old bounds and then the new ones.
        GameUtil.updateLayout(node);
        // The field mapping is x to limit, y to maxValue, width to extra and height to repeat,
        // which is the same order paintNode's kind-78 case reads back.
        node.limit = x;
        node.maxValue = y;
        node.extra = width;
        node.repeat = height;
        GameUtil.refresh(node);
        GameUtil.updateLayout(node);
    }

    public static void setVisibleFlag(boolean flag, MapTile node) {
        // state ends up 0 only when repeat already equals the flag and state was 0; any change, or
        // a state that was already nonzero, leaves state 1. Example: repeat 1 and state 0 with
        // flag true gives 0, with flag false gives 1.
        node.state = (short) ((node.repeat == (flag ? 1 : 0) && node.state == 0) ? 0 : 1);
        node.repeat = (short) (flag ? 1 : 0);
    }

    public static MapTile sliceNode(int offset, int len, MapTile text) {
        // Returns a new kind-93 text for a slice of text; an offset at or past the end gives an
        // empty node.
        int textLen = GameScreen.lengthOfString((short[]) text.children[0]);
        if (offset >= textLen) return new MapTile(93);
        int newLen = textLen - offset;
        // A negative len or one past the end is clamped to the rest of the text. Example: "hello"
        // with offset 2 and len 10 gives newLen 3, so the slice covers "llo".
        if (len < 0 || len > newLen) len = newLen;
        return new MapTile(text, offset, len, 93);
    }

    public static void linkPair(MapTile mapTile, MapTile targetMenu, boolean flag, MapTile toNode) {
        // Both ends are wrapped in new kind-93 nodes built from the given nodes, and the flag is
        // kept in state as 1 or 0.
        toNode.children[1] = new MapTile(mapTile, 93);
        toNode.children[0] = new MapTile(targetMenu, 93);
        toNode.state = (short) (flag ? 1 : 0);
    }

    public static void initDefaults(MapTile node) {
        // Fills slot 0 from the visible count for 0 of the game in children[10], then lays out
        // that row with the fixed arguments 2, 9 and 600; handleEvent's kind-3 code 1 uses this.
        GameLogic.setSlot(0, 0, GameLogic.countVisible(0, (MapTile) node.children[10]), node);
        GameUtil.layoutRow(0, 2, 9, 600, node);
    }

    /**
     * The int array in children[0] holds three ints per line; this writes the second of the three
     * for line index. Example: index 4 writes element 13.
     */
    public static void setLineEnd(MapTile node, int index, int value) {
        ((int[]) node.children[0])[index * 3 + 1] = value;
    }

    public static void appendSibling(MapTile sibling, MapTile ownerNode) {
        // Kind-32 nodes pass the sibling on through their children[1]; the first node of another
        // kind takes it in children[1], replacing what was there.
        if (ownerNode.kind != 32) {
            ownerNode.children[1] = sibling;
        } else {
            appendSibling(sibling, (MapTile) ownerNode.children[1]);
        }
    }

    public static void switchTo(int index, boolean attach, MapTile m) {
        // Shows page index with no animation and with selection on; attach also attaches the page
        // to the root.
        showPage(index, attach, false, true, m);
    }

    public static void releaseResources(MapTile aNode) {
        // Gives the node in children[4] to GameLogic.attachToRoot, then enables the optional node
        // in children[6]; updateTab calls this before it switches tabs.
        GameLogic.attachToRoot((MapTile) aNode.children[4]);
        if (aNode.children[6] != null) {
            setEnabledState(true, (MapTile) aNode.children[6]);
        }
    }

    public static boolean isSet(MapTile node) {
        // Follows kind-160 wrappers through children[0]; the first other node counts as set while
        // its limit is nonzero, which addOffset clears to 0.
        if (node.kind != 160) {
            return node.limit != 0;
        }
        return isSet((MapTile) node.children[0]);
    }

    public static MapTile getCurrent() {
        // The current node is children[3] of the root's children[9]; notifyAction and
        // handleCommand's -64 command read it here.
        return (MapTile) ((MapTile) GameUtil.getRoot().children[9])
                .children[3];
    }

    public static void refreshFrom(MapTile n) {
        // Runs GameScreen.initFromList on n and then stores in children[8] the object popped with
        // index -1 from the node in children[2].
        GameScreen.initFromList(n);
        MapTile n2 = (MapTile) GameScreen.popObject(-1, (MapTile) n.children[2]);
        n.children[8] = n2;
    }

    public static void adjustPosition(int pos, MapTile m) {
        // Scrolls m so that its position is the x of the node in children[5] plus pos.
        GameUtil.scrollTo((short) (GameScreen.getLayoutL((MapTile) m.children[5]) + pos), m);
    }

    public static void resetNode(MapTile node) {
        // Stops the player held in children[0] before clearing its target, so the player is not
        // left running after the target is gone.
        GameScreen.stopPlayer((MapTile) node.children[0]);
        GameScreen.setTarget(null, (MapTile) node.children[0]);
    }

    public static void initArrays(short kind, int objLen, int shortLen, int intLen, MapTile target) {
        // A length of 0 leaves the existing array in place rather than clearing it, so reusing a
        // node keeps any arrays that are not replaced.
        target.kind = kind;
        if (objLen != 0) target.children = new Object[objLen];
        if (shortLen != 0) target.flags = new short[shortLen];
        if (intLen != 0) target.values = new int[intLen];
    }

    public static int getSecondByte(MapTile font) {
        // Byte 1 of the metrics bytes in font.children[1]; paintNode uses it as the line height,
        // while drawRun reads byte 0 of the same array to decide on pair adjustment.
        return ((byte[]) ((MapTile) font.children[1]).children[0])[1];
    }

    public static boolean isEnabled(MapTile node) {
        // A node counts as enabled while it is contained in root.children[4], the same slot
        // unlinkTree compares against.
        return GameScreen.containsNode((MapTile) GameUtil.getRoot().children[4], node);
    }

    public static int getOffset(MapTile node) {
        // Shifting by 0 leaves the value unchanged, so this returns values[1] as it is.
        return node.values[1] << 0;
    }

    public static void setSecondary(int state, MapTile node) {
        // Any nonzero state counts as visible for refreshSlots; the state itself goes to
        // setTimerCount as a short, so values outside the short range wrap.
        boolean visibleFlag = state != 0;
        GameUtil.refreshSlots(visibleFlag, node);
        GameLogic.setTimerCount((short) state, (MapTile) node.children[0]);
    }

    public static void clearLinks(MapTile node) {
        // Clears the three link slots 6, 7 and 8 without releasing what they refer to.
        node.children[8] = null;
        node.children[6] = null;
        node.children[7] = null;
    }

    public static byte setBit(int bit, byte bits) {
        // Example: setBit(2, 1) is 1 | 4 = 5. The result is cast to byte, so setting bit 7 yields
        // a negative value.
        return (byte) (bits | 1 << bit);
    }

    public static void closeStream(MapTile node) {
        // A failure to close is printed and swallowed; a null stream raises NullPointerException
        // inside the try and is handled the same way.
        try {
            ((InputStream) node.children[2]).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The slot is cleared in every case, so later calls never see the old stream.
        node.children[2] = null;
    }

    public static boolean isPending(MapTile m) {
        // Only kind-65 nodes can be pending, and only while their state is nonzero.
        if (m.kind != 65) return false;
        return m.state != 0;
    }

    public static void resetAll(MapTile engine) {
        // The lock is taken around stopping the players so that the counter decremented by
        // decrementLock stays balanced on this thread.
        GameScreen.acquireLock();
        // The loop bound of 1 means only the first entry of engine.children[1] is stopped.
        for (int i = 0; i < 1; i++) {
            GameScreen.stopPlayer(((MapTile[]) engine.children[1])[i]);
        }
        decrementLock();
    }

    public static void setFlag4(boolean enabled, MapTile node) {
        ((int[]) node.children[1])[4] = enabled ? 1 : 0;
    }

    public static void showPanels(boolean visible, MapTile dialog) {
        // Applies the same enabled state to the 21 panels in children[11]; that array must hold at
        // least 21 entries.
        for (int i = 0; i < 21; i++) {
            setEnabledState(visible, ((MapTile[]) dialog.children[11])[i]);
        }
    }

    /**
     * Releases one level of GameScreen's busy counter for the current thread: slot 1 when it is
     * the midlet's event thread, slot 0 otherwise. Each call must match an earlier
     * GameScreen.acquireLock on the same thread.
     */
    public static void decrementLock() {
        int[] busy = GameScreen.busy;
        int threadSlot = Thread.currentThread() == GameScreen.midlet.eventThread ? 1 : 0;
        busy[threadSlot]--;
    }

    public static void setFocus(boolean state, MapTile node) {
        // Passes the code -128 with 1 or 0 to GameScreen.updateLoop, with the node as both target
        // and source.
        GameScreen.updateLoop(node, -128, state ? 1 : 0, node);
    }

    public static void setPosIfChanged(short x, short y, MapTile node) {
        short posX = GameScreen.getLayoutL(node);
        short posY = GameScreen.getLayoutK(node);
        // setPos is called only when the position really changes, so an unchanged node causes no
        // layout work.
        if (posX != x || posY != y) {
            GameScreen.setPos(x, y, node);
        }
    }

    public static void updateChild(MapTile a) {
        // Pushes the value GameScreen.readValue gets from a onto the node in a's children[7].
        GameLogic.pushShort(GameScreen.readValue(a), (MapTile) a.children[7]);
    }

    public static int getThreshold(int index) {
        // The table is built anew on each call; indexes 5 and 6 share the cap 100000, and an index
        // outside 0..6 throws ArrayIndexOutOfBoundsException. computeHeight uses the result as its
        // upper limit.
        int[] thresholds = new int[7];
        thresholds[0] = 10;
        thresholds[1] = 250;
        thresholds[2] = 2500;
        thresholds[3] = 10000;
        thresholds[4] = 50000;
        thresholds[5] = 100000;
        thresholds[6] = 100000;
        return thresholds[index];
    }

    public static MapTile[] createSubNodes(MapTile nd) {
        // Each call builds three new nodes, so no two callers share instances.
        MapTile[] subNodes = new MapTile[3];
        subNodes[2] = new MapTile(18, 28);
        subNodes[0] = new MapTile(23, 28);
        subNodes[1] = new MapTile(68, 28);
        return subNodes;
    }

    public static void finish(MapTile node) {
        // values[3] is written after GameLogic.resetNode, so whatever that reset stores there is
        // replaced by 2.
        GameLogic.resetNode(node);
        node.values[3] = 2;
    }

    /**
     * Drops the labels and the mark that GameUtil.bindControls took from the table's screen.
     */
    public static void disposeNode(MapTile node) {
        node.children[6] = null;
        node.children[7] = null;
        node.children[8] = null;
    }

    public static void markUnused(MapTile node) {
        // state becomes 1 through setReady, and index -1 is the same "none" value that
        // handleEvent's kind-163 case tests for.
        setReady(node);
        node.index = -1;
    }

    public static void setMenu(MapTile m, MapTile owner) {
        // layoutRows calls this to store the row owner in children[7], which refreshLayout and
        // showPage then use as the viewport.
        owner.children[7] = m;
    }

    public static int maskShift(int v, int mask, int shift) {
        // The unsigned shift keeps high bits from turning negative. Example: maskShift(0x1c0,
        // 0xc0, 6) is 0xc0 >>> 6 = 3, the two bits that withBits writes.
        return (v & mask) >>> shift;
    }

    // Follows the parent table from start until key or the end marker -1 is reached.
    public static boolean chainReaches(short start, short key) {
        // handleEvent and loadNode pass a node's kind as start, so the table is indexed by kind.
        // Every chain must reach -1 or key, since the loop has no step limit.
        short[] table = GameScreen.pieceTable;
        for (; start != key; start = table[start]) {
            // The test comes after the key comparison, so a key of -1 is reported as reached once
            // the chain ends.
            if (start == -1) {
                return false;
            }
        }
        return true;
    }

    public static void clearArray(MapTile[] target) {
        // Nulls each entry but keeps the array itself and its length.
        for (int i = 0; i < target.length; i++) {
            target[i] = null;
        }
    }

    public static int getByteH(MapTile node) {
        // Sign-extends the low byte of repeat, so repeat 0x1ff gives -1; getHByte returns exactly
        // the same value.
        return (byte) node.repeat;
    }

    public static int getHByte(MapTile node) {
        return (byte) node.repeat;
    }

    public static boolean handleEvent(MapTile src, int type, int code, MapTile node) {
        // Routes an event by node kind and returns whether it was consumed; many cases try their
        // own rule first and then pass the event on to GameUtil or GameLogic handlers.
        switch (node.kind) {
            case 3: {
                boolean handled = true;
                // Kind 3 acts only on type-1 events with codes 1 to 9; code 9 is accepted with no
                // action, and anything else falls through to GameLogic.tryMove.
                if (type == 1) {
                    switch (code) {
                        case 1:
                            initDefaults(node);
                            break;
                        case 2:
                            // Like initDefaults, but for slot 2 with the visible count for 1 and
                            // row arguments 3, 9 and 600.
                            GameLogic.setSlot(2, 0, GameLogic.countVisible(1, (MapTile) node.children[10]), node);
                            GameUtil.layoutRow(2, 3, 9, 600, node);
                            break;
                        case 4: {
                            MapTile game = (MapTile) node.children[10];
                            // Three conditions come from the game in children[10]: values[4] above
                            // 0, a positive payout for hand 0, and a second hand (more than one in
                            // children[7]) with a positive payout for hand 1.
                            boolean red = game.values[4] > 0;
                            boolean yellow = handPayout(0, false, game) > 0;
                            boolean green2 = getByteH((MapTile) game.children[7]) > 1
                                    && handPayout(1, false, game) > 0;
                            if (red) {
                                GameLogic.setSlot(3, 1, ((MapTile) node.children[10]).values[4], node);
                                GameUtil.layoutRow(3, 4, 6, 600, node);
                            }
                            if (yellow) {
                                // The slot gets the payout minus the amount already in the
                                // matching entry of children[12]. Example: a payout of 200 with
                                // 100 in entry 0 sets slot 1 to 100.
                                GameLogic.setSlot(1, 1, handPayout(0, false, (MapTile) node.children[10])
                                        - ((MapTile[]) node.children[12])[0].values[0], node);
                                GameUtil.layoutRow(1, 2, 7, 600, node);
                            }
                            if (green2) {
                                // This uses slot 3, the same slot the first condition writes, so
                                // when both hold the later write wins.
                                GameLogic.setSlot(3, 1, handPayout(1, false, (MapTile) node.children[10])
                                        - ((MapTile[]) node.children[12])[2].values[0], node);
                                GameUtil.layoutRow(3, 3, 8, 600, node);
                            }
                            // Cell 5 gets 1200 when at least one of the three rows was laid out
                            // and 0 when none was.
                            GameUtil.layoutCell(5, (red || yellow || green2) ? 1200 : 0, node);
                            break;
                        }
                        case 5: {
                            // Rows 0 and 2 are laid out only when entries 0 and 2 of children[12]
                            // have values[1] of at least 2, and cell 10 gets 1200 when either
                            // does.
                            boolean yellow = ((MapTile[]) node.children[12])[0].values[1] >= 2;
                            boolean green = ((MapTile[]) node.children[12])[2].values[1] >= 2;
                            if (yellow) GameUtil.layoutRow(0, 0, 9, 600, node);
                            if (green) GameUtil.layoutRow(2, 0, 9, 600, node);
                            GameUtil.layoutCell(10, (yellow || green) ? 1200 : 0, node);
                            break;
                        }
                        case 6:
                            // Codes 6 and 8 both fold slot 3 into slot 2, while code 7 folds slot
                            // 1 into slot 0; see swapButtons.
                            swapButtons(2, 3, node);
                            break;
                        case 7:
                            swapButtons(0, 1, node);
                            break;
                        case 8:
                            swapButtons(2, 3, node);
                            break;
                        case 9:
                            break;
                        default:
                            handled = false;
                            break;
                    }
                } else {
                    handled = false;
                }
                // An event this case did not handle goes to tryMove, and true is returned if
                // either consumed it.
                if (!handled && !GameLogic.tryMove(src, type, code, node)) {
                    return false;
                }
                return true;
            }
            case 8: {
                // The object at index 5 of children[2] gets the event first; only if it declines
                // does the node's own dispatch run. Kind 98 does the same with index 4.
                MapTile menu8 = (MapTile) GameScreen.popObject(5, (MapTile) node.children[2]);
                if (GameUtil.handleEvent(src, type, code, menu8))
                    return true;
                return GameUtil.dispatchEvent(src, type, code, node);
            }
            case 10:
            case 33:
            case 105:
            case 128:
            case 162:
                // These kinds wrap another node in children[4], and the event is handled as if it
                // came to that node.
                return handleEvent(src, type, code, (MapTile) node.children[4]);
            case 14:
            case 29:
            case 36:
            case 43:
            case 86:
            case 106:
            case 120:
            case 122:
            case 127:
            case 164:
                return GameUtil.dispatchEvent(src, type, code, node);
            case 21:
                return GameLogic.handleCommand(src, type, code, node);
            case 22: {
                boolean dispatched22 = false;
                // A type -127, code 1 event from the selected child of children[8] (values[2],
                // where -1 means none) refills the list in children[9].
                if (type == -127 && code == 1) {
                    int slotIndex22 = ((MapTile) node.children[8]).values[2];
                    if (slotIndex22 != -1 && src == GameScreen.childAt(slotIndex22, (MapTile) node.children[8])) {
                        GameLogic.flushQueue((MapTile) node.children[9]);
                        MapTile[] children22 = (MapTile[]) node.children[10];
                        MapTile[] labels22 = (MapTile[]) node.children[11];
                        // children[10] and children[11] are flat arrays of nine entries per slot.
                        // Example: slot 2 reads indices 18..26, and each non-null entry fills the
                        // pair at the same position i in children[13].
                        for (int i = 0; i < 9; i++) {
                            if (children22[slotIndex22 * 9 + i] != null) {
                                MapTile pair = ((MapTile[]) node.children[13])[i];
                                MapTile left = getNodeAt(0, pair);
                                MapTile right = getNodeAt(1, pair);
                                GameUtil.setLabelText(new MapTile(children22[slotIndex22 * 9 + i], 93), left);
                                GameUtil.setLabelText(new MapTile(labels22[slotIndex22 * 9 + i], 93), right);
                                insertChild((MapTile) node.children[9], pair, i);
                            }
                        }
                        // After the pairs are inserted, the rows are laid out with a spacing of 4
                        // in mode 1.
                        layoutRows((MapTile) node.children[9], 4, 1);
                        dispatched22 = true;
                    }
                }
                // When nothing was refilled, the list in children[9] (if any) gets the event
                // first, then the node's own dispatch.
                if (!dispatched22
                        && (node.children[9] == null
                                || !GameUtil.handleEvent(src, type, code, (MapTile) node.children[9]))
                        && !GameUtil.dispatchEvent(src, type, code, node)) {
                    return false;
                }
                return true;
            }
            case 30: {
                // The handlers run before the selection check, and the selection side effect
                // happens whether or not they consumed the event.
                boolean handled30 = GameUtil.handleEvent(src, type, code, (MapTile) node.children[9])
                        || GameUtil.dispatchEvent(src, type, code, node);
                if (type == -127 && code == 1) {
                    int slot30 = ((MapTile) node.children[8]).values[2];
                    if (slot30 != -1 && src == GameScreen.childAt(slot30, (MapTile) node.children[8])) {
                        // Shows the content stored for the selected slot in children[10] inside
                        // children[9].
                        GameScreen.setContent((MapTile) node.children[9], ((MapTile[]) node.children[10])[slot30], true);
                    }
                }
                return handled30;
            }
            case 38: {
                boolean handled38 = false;
                // Only type -109 is handled, by starting a load; every other event is reported as
                // not consumed.
                if (type == -109) {
                    GameLogic.startLoad(node);
                    handled38 = true;
                }
                return handled38;
            }
            case 39:
            case 147: {
                boolean handled39 = false;
                // Needs getValue 3, a type-1 event and a code equal to values[1] of children[4];
                // adding 0 leaves that code unchanged.
                if (getValue(node) == 3 && type == 1 && code == ((MapTile) node.children[4]).values[1] + 0) {
                    GameLogic.handleKey(node);
                    handled39 = true;
                }
                if (!handled39 && !GameUtil.processEvent(src, type, code, node)) {
                    return false;
                }
                return true;
            }
            case 41:
            case 52:
            case 54:
            case 95:
            case 118:
                return GameUtil.processEvent(src, type, code, node);
            case 59:
                return GameLogic.tryMove(src, type, code, node);
            case 61:
            case 66:
            case 115:
            case 116:
            case 130:
            case 153:
                return GameUtil.dispatchEvent(src, type, code, node);
            case 91:
                // Types -121 and -120 move a cursor and -119 steps an amount; code 1 works with
                // the state in children[13] and rounds upward, code 2 with children[12] and rounds
                // downward.
                if ((type == -121 || type == -120 || type == -119) && (code == 1 || code == 2)) {
                    MapTile menuItem = (MapTile) node.children[2];
                    boolean strictBounds = code == 1;
                    MapTile state;
                    if (strictBounds) {
                        state = (MapTile) menuItem.children[13];
                    } else {
                        state = (MapTile) menuItem.children[12];
                    }
                    // A state whose values[0] is 2 blocks all three actions.
                    if (state.values[0] != 2) {
                        if (type == -121) {
                            GameLogic.updateCursorPos(0, state);
                        } else if (type == -120) {
                            GameLogic.updateCursorPos(1, state);
                        } else if (type == -119) {
                            MapTile textField = (MapTile) menuItem.children[4];
                            int cur = GameScreen.getStake((MapTile) textField.children[1]);
                            MapTile menu2 = (MapTile) textField.children[2];
                            int res = -1;
                            // Finds the band of cur among nine upper bounds in menu2.children[16],
                            // with band 0 starting at 0. A later band overwrites an earlier one,
                            // so on a shared bound the result is one band down when rounding down
                            // and one band up when rounding up.
                            for (int i3 = 0; i3 < 9; i3++) {
                                int lo = i3 == 0 ? 0 : ((int[]) menu2.children[16])[i3 - 1];
                                int hi = ((int[]) menu2.children[16])[i3];
                                // Example: bounds starting 10, 50 with cur 10 gives res 1 when
                                // rounding up and res 0 when rounding down. A cur outside every
                                // band leaves res -1, and the lookup below then throws.
                                if (cur >= lo && cur <= hi) {
                                    if (cur == lo && !strictBounds) {
                                        res = i3 - 1;
                                    } else if (cur == hi && strictBounds) {
                                        res = i3 + 1;
                                    } else {
                                        res = i3;
                                    }
                                }
                            }
                            int pitch = ((int[]) menu2.children[15])[res];
                            int adj;
                            if (strictBounds) {
                                // Rounds up to the next multiple of pitch strictly above cur,
                                // capped by computeHeight. Example: pitch 10 moves cur 25 to 30
                                // and cur 30 to 40.
                                adj = cur / pitch * pitch + pitch;
                                int maxIndex = computeHeight((MapTile) textField.children[1]);
                                if (adj > maxIndex) adj = maxIndex;
                            } else {
                                // Rounds down to the next multiple strictly below. Example: pitch
                                // 10 moves cur 25 to 20 and cur 30 also to 20.
                                adj = ((cur - 1) / pitch + 1) * pitch - pitch;
                            }
                            adjustSpacing(adj, (MapTile) textField.children[1]);
                            GameScreen.updateRow((MapTile) textField.children[2]);
                        }
                    }
                }
                // Every path through kind 91 reports the event as not consumed, even after acting
                // on it.
                return false;
            case 94:
                return GameLogic.tryMove(src, type, code, node);
            case 98: {
                MapTile menu98 = (MapTile) GameScreen.popObject(4, (MapTile) node.children[2]);
                if (GameUtil.handleEvent(src, type, code, menu98))
                    return true;
                return GameUtil.dispatchEvent(src, type, code, node);
            }
            case 103: {
                // Kind 103 dispatches first; selecting an entry then loads its name and email into
                // two fields and rebuilds the row of optional buttons.
                boolean handled103 = GameUtil.dispatchEvent(src, type, code, node);
                if (type == -127 && code == 1) {
                    int slot103 = ((MapTile) node.children[8]).values[2];
                    if (slot103 != -1 && src == GameScreen.childAt(slot103, (MapTile) node.children[8])) {
                        MapTile userEntry103 = ((MapTile[]) node.children[9])[slot103];
                        MapTile accum103 = (MapTile) node.children[2];
                        MapTile nameField103 = (MapTile) GameScreen.popObject(9, accum103);
                        GameUtil.setLabelText(new MapTile((MapTile) userEntry103.children[4], 93), nameField103);
                        MapTile emailField103 = (MapTile) GameScreen.popObject(10, accum103);
                        GameUtil.setLabelText(new MapTile((MapTile) userEntry103.children[3], 93), emailField103);
                        MapTile rowContainer103 = (MapTile) node.children[10];
                        // The row container sits below the name field: y = 60 + (lines - 1) * 16.
                        // Example: a name on two lines puts it at y 76.
                        GameScreen.setPos((short) 0, (short) (60 + (nameField103.flags[1] - 1) * 16), rowContainer103);
                        MapTile nameBtn103 = (MapTile) GameScreen.popObject(6, accum103);
                        MapTile emailBtn103 = (MapTile) GameScreen.popObject(7, accum103);
                        MapTile configScreen = GameUtil.getSecondaryScreen();
                        if (GameLogic.hasAnyFlag(nameBtn103)) {
                            GameScreen.splitLines(rowContainer103, 0);
                        }
                        if (GameLogic.hasAnyFlag(emailBtn103)) {
                            GameScreen.splitLines(rowContainer103, 0);
                        }
                        MapTile nameSource103 = (MapTile) userEntry103.children[2];
                        int enabledCount = 0;
                        // The name button gets timer count -28 only when config values[2] is
                        // nonzero, the screen is available, and a path exists for the application
                        // property named by the entry's buy URI; otherwise it gets 0.
                        if (configScreen.values[2] != 0 && GameUtil.isAvailable(configScreen) && GameScreen.hasPath(
                                GameScreen.getAppProp(GameUtil.getBuyUri(nameSource103)), configScreen)) {
                            GameLogic.getRoot();
                            enabledCount = -28;
                        }
                        GameLogic.setTimerCount((short) enabledCount, nameBtn103);
                        int nameAdded = 0;
                        if (enabledCount != 0) {
                            nameAdded = 1;
                            insertChild(rowContainer103, nameBtn103, 0);
                        }
                        MapTile emailSource103 = (MapTile) userEntry103.children[2];
                        int state = 0;
                        // The email button uses the category-URI property instead: -29 when that
                        // path exists, 0 when config values[2] is 2, and -24 otherwise; a zero
                        // values[2] also gives 0.
                        if (configScreen.values[2] != 0) {
                            if (GameUtil.isAvailable(configScreen) && GameScreen.hasPath(
                                    GameScreen.getAppProp(findCatUri(emailSource103)), configScreen)) {
                                GameLogic.getRoot();
                                state = -29;
                            } else if (configScreen.values[2] == 2) {
                                state = 0;
                            } else {
                                state = -24;
                            }
                        }
                        GameLogic.setTimerCount((short) state, emailBtn103);
                        if (state != 0) {
                            // nameAdded places the email button after the name button when both
                            // are shown.
                            insertChild(rowContainer103, emailBtn103, nameAdded);
                        }
                        MapTile closeBtn = ((MapTile[]) node.children[3])[0];
                        // With at least one button, the first is selected and focused, the
                        // container is laid out, and the panel in children[6] is moved to the
                        // first row and enabled as isEnabled reports; with none, panel and close
                        // button are hidden.
                        if (rowContainer103.values[1] > 0) {
                            switchTo(0, false, rowContainer103);
                            GameUtil.setFocusFlags(true, false, GameScreen.childAt(0, rowContainer103));
                            if (rowContainer103.values[1] > 1) {
                                GameUtil.setFocusFlags(false, false, GameScreen.childAt(1, rowContainer103));
                            }
                            GameLogic.layoutChildren(rowContainer103);
                            GameScreen.copyPos(((MapTile[]) rowContainer103.children[4])[0],
                                    (MapTile) node.children[6]);
                            MapTile panel103 = (MapTile) node.children[6];
                            setEnabledState(isEnabled(rowContainer103), panel103);
                            GameUtil.refreshSlots(true, closeBtn);
                        } else {
                            setEnabledState(false, (MapTile) node.children[6]);
                            GameUtil.refreshSlots(false, closeBtn);
                        }
                    }
                }
                return handled103;
            }
            case 124: {
                boolean handled124 = false;
                // Kind 124 handles type-6 events by code, then always runs setupPanel and counts
                // the event as consumed.
                if (type == 6) {
                    if (code == 0) {
                        GameUtil.createChild(node);
                    } else if (code == 2) {
                        GameScreen.createNode(10, ((MapTile[]) node.children[13])[11],
                                ((MapTile[]) node.children[13])[8], node);
                    } else if (code != 1 && code != 15) {
                        if (code == 11) {
                            MapTile toInsert = GameLogic.insertSorted(
                                    new MapTile(((MapTile[]) node.children[13])[9], 93), (short) 37,
                                    GameScreen.getStake((MapTile) node.children[6]) + 1 >> 1);
                            MapTile decl = new MapTile(node, (MapTile) node.children[6], 9, toInsert,
                                    (short) 16, (short) 17);
                            node.children[8] = decl;
                            GameLogic.buildChild(decl);
                        } else if (code == 13) {
                            MapTile toInsert = GameLogic.insertSorted(
                                    new MapTile(((MapTile[]) node.children[13])[10], 93), (short) 37,
                                    GameScreen.getStake((MapTile) node.children[6]) + 1 >> 1);
                            GameScreen.createNode(8, ((MapTile[]) node.children[13])[11], toInsert, node);
                        } else if (code == 4 || code == 6 || code == 8 || code == 10 || code == 21 || code == 25) {
                            // These six codes all clear flag 11 on the engine at
                            // root.children[9].children[9].
                            GameLogic.setFlag(11, false,
                                    (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9]);
                        }
                    } else {
                        // Codes 1 and 15 clear the scores and then write a list of action codes
                        // into the int array in game.children[9], with pos marking the next free
                        // entry.
                        MapTile game = (MapTile) node.children[6];
                        GameLogic.clearScores(game);
                        int pos = 0;
                        int handValue = GameScreen.getStep(game);
                        // Step 1 always yields the two codes 13 and 65.
                        if (handValue == 1) {
                            ((int[]) game.children[9])[0] = 13;
                            ((int[]) game.children[9])[1] = 65;
                        } else if (handValue == 15) {
                            // For step 15 the list starts with 15 when GameScreen.canDrawMore
                            // allows it, and 19 always follows.
                            if (GameScreen.canDrawMore(game)) {
                                int[] codes = (int[]) game.children[9];
                                pos = 1;
                                codes[0] = 15;
                            }
                            ((int[]) game.children[9])[pos++] = 19;
                            // Code 14 is added when the score covers the stake and the current
                            // hand (chosen by the state byte of children[7]) holds exactly two.
                            if (GameUtil.getScore(game) >= GameScreen.getStake(game)) {
                                MapTile hands = (MapTile) game.children[7];
                                if (getHByte(((MapTile[]) hands.children[0])[(byte) hands.state]) == 2) {
                                    ((int[]) game.children[9])[pos++] = 14;
                                }
                            }
                            if (GameUtil.getScore(game) >= GameScreen.getStake(game)) {
                                MapTile hands = (MapTile) game.children[7];
                                // Code 18 needs fewer than two hands and two cards of equal rank;
                                // it is written at pos without advancing, so it is always the last
                                // entry. Example: all conditions met gives 15, 19, 14, 18.
                                if ((byte) hands.repeat < 2) {
                                    MapTile hand = ((MapTile[]) hands.children[0])[(byte) hands.state];
                                    if ((byte) hand.repeat == 2) {
                                        // Rank bits 2..5 of both cards: 0..8 -> 2..10, 9..11 -> 10, else 1.
                                        int bits = (((short[]) hand.children[0])[0] & 0x3c) >> 2;
                                        int rank;
                                        if (bits < 9) {
                                            rank = bits + 2;
                                        } else if (bits < 12) {
                                            rank = 10;
                                        } else {
                                            rank = 1;
                                        }
                                        int bits2 = (((short[]) hand.children[0])[1] & 0x3c) >> 2;
                                        int rank2;
                                        if (bits2 < 9) {
                                            rank2 = bits2 + 2;
                                        } else if (bits2 < 12) {
                                            rank2 = 10;
                                        } else {
                                            rank2 = 1;
                                        }
                                        // Because ranks 8 to 11 all map to 10, two cards whose
                                        // bits are 8 and 10 count as equal here.
                                        if (rank == rank2) {
                                            ((int[]) game.children[9])[pos] = 18;
                                        }
                                    }
                                }
                            }
                        }
                        GameLogic.createSub(node);
                    }
                    GameLogic.setupPanel(node);
                    handled124 = true;
                } else if (type == 1) {
                    MapTile game = (MapTile) node.children[6];
                    // A type-1 code-0 event is taken only when game values[0] is 5 and the step is
                    // neither 15 nor 26.
                    if (game.values[0] == 5) {
                        int handValue = GameScreen.getStep(game);
                        if (handValue != 15 && handValue != 26 && code == 0) {
                            GameLogic.dispatchEvent(game);
                            GameLogic.updateTurn(node);
                            handled124 = true;
                        }
                    }
                }
                // handleCommand runs only when this case has not handled the event itself.
                return handled124 || GameLogic.handleCommand(src, type, code, node);
            }
            case 144: {
                boolean handled144 = false;
                // The awaited code is values[1] + 100, the same id close gives the timer it
                // schedules for this kind.
                if (((MapTile) node.children[2]).values[1] == 3 && type == 1 && code == node.values[1] + 100) {
                    // values[1] of 10 gives mode 21, 8 gives mode 20, and any other value gives
                    // mode 0.
                    int mode = node.values[1] == 10 ? 21
                            : node.values[1] == 8 ? 20 : 0;
                    GameLogic.setMode(mode, node);
                    handled144 = true;
                }
                return handled144;
            }
            case 159: {
                boolean handled159 = false;
                MapTile panel = (MapTile) node.children[6];
                if (type == 9) {
                    if (code == 0) {
                        GameUtil.createChild(node);
                    } else if (code != 3 && code != 11 && code != 9 && code != 17) {
                        if (code == 2 || code == 8) {
                            GameLogic.createSub(node);
                        }
                    } else {
                        MapTile hand = GameLogic.getLast((MapTile) node.children[6]);
                        int flagged = 0;
                        // Counts which of the five entries 0..4 of the last hand carry flag 0x200
                        // (see hasFlag).
                        for (int i4 = 4; i4 >= 0; i4--) {
                            if (hasFlag(i4, hand)) {
                                flagged++;
                            }
                        }
                        int missing = 5 - flagged;
                        if (missing > 0) {
                            // The flag set is base + missing - 1, with base 27 for codes 9 and 17
                            // and 32 for 3 and 11. Example: code 3 with 3 flagged gives missing 2
                            // and flag 33; none missing sets nothing.
                            int base = (code != 9 && code != 17) ? 32 : 27;
                            GameLogic.setFlag(base + missing - 1, false,
                                    (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9]);
                        }
                    }
                    GameLogic.setupPanel(node);
                    handled159 = true;
                } else if (type == 2) {
                    // A type-2 event dispatches the panel and advances the turn.
                    GameLogic.dispatchEvent(panel);
                    GameLogic.updateTurn(node);
                    handled159 = true;
                }
                return handled159 || GameLogic.handleCommand(src, type, code, node);
            }
            case 163: {
                boolean handled163 = GameUtil.dispatchEvent(src, type, code, node);
                // instanceof is false for a null src, so a null src skips this branch.
                if (type == -127 && src instanceof MapTile && chainReaches(src.kind, (short) 25)) {
                    // A source whose index byte is -1 decides the close button: shown when code is
                    // 1, hidden otherwise.
                    if ((byte) src.index == -1) {
                        MapTile closeBtn163 = ((MapTile[]) node.children[3])[0];
                        GameUtil.refreshSlots(code == 1, closeBtn163);
                    }
                } else if (type == -111 && code == 1) {
                    // A type -111, code 1 event uses the child that src.values[2] selects; a child
                    // with index -1 leaves the earlier dispatch result standing.
                    MapTile trigger163 = GameScreen.childAt(src.values[2], src);
                    if ((byte) trigger163.index != -1) {
                        handled163 = GameScreen.handleAction(trigger163.flags[5], node);
                    }
                }
                return handled163;
            }
            default:
                return false;
        }
    }

    private static MapTile findCatUri(MapTile node) {
        // Builds the property key by appending the node's text after the fixed prefix; handleEvent
        // and handleCommand pass the result to GameScreen.getAppProp.
        return GameScreen.appendText(node, GameScreen.stringToNode("MG_CATURI_"));
    }

    public static void paintNode(MapTile canvas, MapTile element) {
        // Draws element on canvas by kind; kinds not listed here are drawn by GameLogic.paintNode.
        switch (element.kind) {
        case 12: {
            // Kind 12 draws a chip pile for values[0]; GameLogic.fillDigits fills ten counts, each
            // drawn with the chip image of the same index from children[3], starting at index 9.
            if (element.values[0] > 0) {
                short height = GameUtil.getHeight(element);
                short baseX = GameScreen.getLayoutL(element);
                short baseY = GameScreen.getLayoutK(element);
                int[] digits = new int[10];
                GameLogic.fillDigits(element.values[0], digits);
                int lastColumn = -1;
                int drawn = 0;
                for (int digit = 9; digit >= 0; digit--) {
                    int amount = digits[digit];
                    if (amount > 0) {
                        MapTile chip = ((MapTile[]) element.children[3])[digit];
                        int k = 0;
                        // Stacks of five, at most four stacks.
                        for (; k < amount && drawn < 20; drawn++, k++) {
                            // Five chips per column, 12 pixels apart, each chip 2 pixels above the
                            // last. Example: the eighth chip (drawn 7) is in column 1 at x = baseX
                            // + 12, y = baseY + height - 13.
                            int column = drawn / 5;
                            int x = baseX + column * 12;
                            int y = baseY + height - (drawn - column * 5) * 2 - 9;
                            // With count nonzero, every chip rises one more pixel, and a new
                            // column first draws the base image from children[2] 10 pixels above
                            // the bottom, where its first chip then goes too.
                            if (element.count != 0) {
                                y--;
                                if (column != lastColumn) {
                                    y = baseY + height - 10;
                                    GameUtil.drawImageAt((MapTile) element.children[2], (short) x, (short) y, (short) 0,
                                            (short) 0, (short) 12, (short) 10, canvas);
                                    lastColumn = column;
                                }
                            }
                            GameUtil.drawImageAt(chip, (short) x, (short) y, (short) 0, (short) 0, (short) 11,
                                    (short) 9, canvas);
                        }
                    }
                }
            }
            return;
        }
        case 78:
            // Kind 78 is a plain filled rectangle whose bounds come from setBounds and whose
            // colour comes from the three components in children[2].
            fillColorRect(element.limit, element.maxValue, element.extra, element.repeat, ((short[]) element.children[2])[0],
                    ((short[]) element.children[2])[1], ((short[]) element.children[2])[2], canvas);
            return;
        case 50: {
            // The clip comes from the canvas fields; measureWidth and totalOffset place the
            // element, and nothing is drawn unless the two rectangles overlap.
            short clipX = GameLogic.getX(canvas);
            short clipY = getY(canvas);
            short clipW = canvas.count;
            short clipH = canvas.limit;
            short left = GameUtil.measureWidth(element);
            short x1 = left;
            short top = GameLogic.totalOffset(element);
            short y1 = top;
            int clipRight = clipX + clipW;
            int right = left + GameUtil.getWidth(element);
            int clipBottom = clipY + clipH;
            int bottom = top + GameUtil.getHeight(element);
            if (clipX > left) x1 = clipX;
            if (clipY > top) y1 = clipY;
            if (clipRight < right) right = clipRight;
            if (clipBottom < bottom) bottom = clipBottom;
            if ((short) (right - x1) > 0 && (short) (bottom - y1) > 0) {
                MapTile[] sprites = (MapTile[]) element.children[2];
                short x = element.limit;
                short y = element.maxValue;
                short bits = element.count;
                // Bits 6 and 7 of count (set by withBits) choose the drawing mode; modes 1 and 2
                // use frame 1, modes 0 and 3 frame 0.
                int mode = (bits & 0xc0) >> 6;
                int frame;
                if (mode == 0) {
                    frame = 0;
                } else if (mode == 1) {
                    frame = 1;
                } else if (mode == 2) {
                    frame = 1;
                } else {
                    frame = 0;
                }
                // Bit 8 chooses between the two sprite sets at each offset.
                int alt = (bits & 0x100) != 0 ? 1 : 0;
                switch (mode) {
                    case 0:
                        GameUtil.drawSprite(frame, canvas, x, y, sprites[0]);
                        return;
                    case 1:
                        GameUtil.drawSprite(frame, canvas, x, y, sprites[0]);
                        return;
                    case 2:
                        GameUtil.drawSprite(frame, canvas, x, y, sprites[2 + alt]);
                        return;
                    case 3: {
                        GameUtil.drawSprite(frame, canvas, x, y, sprites[2 + alt]);
                        // Mode 3 reads rank from bits 2..5 and suit from bits 0..1. Example: rank
                        // 10 and suit 2 draw picture sprite (10 - 9) * 4 + 2 = 6, symbol 23 and
                        // suit sprite 28.
                        int rank = (bits & 0x3c) >> 2;
                        int suit = bits & 3;
                        if (rank >= 9) {
                            GameUtil.drawSprite((rank - 9) * 4 + suit, canvas, x, y, sprites[4 + alt]);
                        }
                        int symbol = rank;
                        // Even suits use the symbol frames shifted by 13.
                        if ((suit & 1) == 0) {
                            symbol = rank + 13;
                        }
                        GameUtil.drawSprite(symbol, canvas, x, y, sprites[6 + alt]);
                        // Rank 12 draws no suit sprite.
                        if (rank != 12) {
                            GameUtil.drawSprite(26 + suit, canvas, x, y, sprites[6 + alt]);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            return;
        }
        case 69: {
            // Kind 69 clips against the inner node in children[1], then fills an optional
            // two-colour frame before GameLogic.paintNode draws the rest.
            MapTile inner = (MapTile) element.children[1];
            short width = GameUtil.getWidth(inner);
            short height = GameUtil.getHeight(inner);
            short clipX = GameLogic.getX(canvas);
            short clipY = getY(canvas);
            short clipW = canvas.count;
            short clipH = canvas.limit;
            short left = GameUtil.measureWidth(inner);
            short x1 = left;
            short top = GameLogic.totalOffset(inner);
            short y1 = top;
            int clipRight = clipX + clipW;
            int right = left + width;
            int clipBottom = clipY + clipH;
            int bottom = top + height;
            if (clipX > left) x1 = clipX;
            if (clipY > top) y1 = clipY;
            if (clipRight < right) right = clipRight;
            if (clipBottom < bottom) bottom = clipBottom;
            short visibleH = (short) (bottom - y1);
            if ((short) (right - x1) > 0) {
                // A region with no width returns without drawing, and so does one with no height.
                if (visibleH <= 0) return;
                if (element.children[5] != null) {
                    // The outer colour in children[5] fills the whole panel; the inner colour in
                    // children[4] (set by setColorRgb) fills it inset by values[1] on each side
                    // and values[0] at top and bottom. Example: width 100 and values[1] 2 give an
                    // inner width of 96.
                    fillColorRect((short) 0, (short) 0, width, height, ((short[]) element.children[5])[0],
                            ((short[]) element.children[5])[1], ((short[]) element.children[5])[2], canvas);
                    fillColorRect((short) (0 + element.values[1]), (short) (0 + element.values[0]),
                            (short) (width - 2 * element.values[1]), (short) (height - 2 * element.values[0]),
                            ((short[]) element.children[4])[0], ((short[]) element.children[4])[1],
                            ((short[]) element.children[4])[2], canvas);
                    GameLogic.paintNode(canvas, element);
                    return;
                }
                GameLogic.paintNode(canvas, element);
            }
            return;
        }
        case 119:
            // Kind 119 draws frame values[0] of the sprite sheet in children[3]; count and index
            // are the two mirror flags.
            if (element.children[3] == null) return;
            drawImage(element.values[0], canvas, element.limit, element.maxValue,
                    element.extra, element.repeat, element.count != 0, element.index != 0,
                    (MapTile) element.children[3]);
            return;
        case 58: {
            MapTile image = (MapTile) element.children[2];
            if (image == null) return;
            // Without mirroring the image is drawn once over the element's bounds; otherwise
            // drawTile fills the element rectangle with the image size as the tile.
            if (element.count == 0 && element.index == 0) {
                GameUtil.drawImageAt(image, GameScreen.getLayoutL(element), GameScreen.getLayoutK(element), (short) 0,
                        (short) 0, GameUtil.getWidth(element), GameUtil.getHeight(element), canvas);
                return;
            }
            GameLogic.drawTile(image, image.repeat, image.state, (short) 0,
                    (short) 0, (short) 0, (short) 0, image.repeat, image.state,
                    element.limit, element.maxValue, element.extra, element.repeat, canvas);
            return;
        }
        case 57: {
            MapTile text = (MapTile) element.children[3];
            MapTile font = (MapTile) element.children[2];
            // Kind 57 is text; a text whose first short is the terminator draws nothing.
            boolean empty = ((short[]) text.children[0])[0] == 0;
            if (!empty) {
                if (font == null) return;
                // The line-by-line path is used when count is set and flags[1] counts more than
                // one line.
                if (element.count != 0 && element.flags[1] > 1) {
                    // Multi-line text: only the lines inside the clip are drawn.
                    int[] ranges = (int[]) element.children[4];
                    short lineCount = element.flags[1];
                    short x = element.limit;
                    short y = element.maxValue;
                    short width = element.extra;
                    short height = element.repeat;
                    short firstLine = element.flags[0];
                    byte align = (byte) element.timer;
                    short[] lineWidths = (short[]) element.children[5];
                    if (font == null) return;
                    // Lines are lineHeight tall, except the first, which is shorter by
                    // GameScreen.flagOf(font).
                    int lineHeight = getSecondByte(font);
                    int firstHeight = lineHeight - GameScreen.flagOf(font);
                    short screenX = (short) (x + canvas.index);
                    short offsetY = canvas.timer;
                    short screenY = (short) (y + offsetY);
                    boolean fitsX = screenX >= canvas.maxValue
                            && (short) (screenX + width - 1) <= (short) (canvas.maxValue + canvas.count - 1);
                    short clipTop = canvas.extra;
                    short clipBottom = (short) (canvas.extra + canvas.limit - 1);
                    short bottom = (short) (screenY + height - 1);
                    int hidden = clipTop - screenY;
                    int line = firstLine;
                    int visibleTop = screenY;
                    if (hidden > 0) {
                        visibleTop = screenY + hidden;
                        if (hidden > firstHeight) {
                            line = firstLine + 1 + (hidden - firstHeight) / lineHeight;
                            firstHeight = lineHeight;
                        }
                    }
                    // If every line lies above the clip, nothing is drawn.
                    if (line > lineCount - 1) {
                        return;
                    }
                    short visibleBottom = bottom;
                    if (bottom > clipBottom) {
                        visibleBottom = clipBottom;
                    }
                    int skipped = (line - firstLine) * lineHeight;
                    short drawY = (short) (screenY - canvas.timer + skipped);
                    int topLimit = visibleTop - offsetY;
                    int bottomLimit = visibleBottom - offsetY;
                    int current = line;
                    int lineTop = y + skipped;
                    int lineBottom = lineTop + firstHeight;
                    do {
                        // canvas.state is 1 only while a line lies wholly inside the clip, and it
                        // goes back to 0 after the loop.
                        boolean whole = fitsX && lineTop >= topLimit && lineBottom - 1 <= bottomLimit;
                        canvas.state = (short) (whole ? 1 : 0);
                        // Each line range packs its first character in the low 16 bits and its
                        // last, inclusive, in the high 16. Example: (9 << 16) | 5 draws the five
                        // characters 5..9.
                        int end = ranges[current] >> 16;
                        int start = ranges[current] & 0xffff;
                        drawRun(canvas, text, (short) (x + GameLogic.computeDelta(align, width, lineWidths[current])),
                                drawY, start, end - start + 1, font);
                        drawY += lineHeight;
                        current++;
                        lineTop = lineBottom;
                        lineBottom += lineHeight;
                    } while (current < lineCount && lineTop <= bottomLimit);
                    canvas.state = 0;
                    return;
                }
                short x = element.limit;
                short y = element.maxValue;
                short width = element.extra;
                short height = element.repeat;
                byte align = (byte) element.timer;
                // The length is the one loadNode stored in values[0] when it read the text.
                int length = element.values[0];
                short lineWidth = ((short[]) element.children[5])[0];
                if (((short[]) text.children[0])[0] == 0) return;
                short screenX = (short) (x + canvas.index);
                short screenY = (short) (y + canvas.timer);
                short clipX = canvas.maxValue;
                short clipY = canvas.extra;
                short clipW = canvas.count;
                short clipH = canvas.limit;
                // A text wholly inside the clip sets canvas.state to 1; one that only partly
                // overlaps draws with state 0, and one with no overlap returns early.
                if (screenX >= clipX && screenY >= clipY
                        && (short) (screenX + width - 1) <= (short) (clipX + clipW - 1)
                        && (short) (screenY + height - 1) <= (short) (clipY + clipH - 1)) {
                    canvas.state = 1;
                } else {
                    boolean overlaps = screenX + width > clipX && screenY + height > clipY
                            && clipX + clipW > screenX && clipY + clipH > screenY;
                    if (!overlaps) return;
                }
                // computeDelta shifts x by the alignment in timer, using the width of the single
                // line in children[5].
                drawRun(canvas, text, (short) (x + GameLogic.computeDelta(align, width, lineWidth)), y, 0, length, font);
                canvas.state = 0;
            }
            return;
        }
        default:
            GameLogic.paintNode(canvas, element);
            return;
        }
    }

    public static void loadNode(MapTile in, MapTile node) {
        // Fills node from the stream node in per kind; each case reads fields in a fixed order,
        // and that order is the stored layout, so changing it breaks data already stored.
        switch (node.kind) {
        case 2:
            GameLogic.copyNode(in, node);
            return;
        case 12:
        case 27:
        case 50:
            GameScreen.loadStats(in, node);
            return;
        case 23: {
            GameScreen.bindNode(in, node);
            // The numeric first argument of GameLogic.readValue picks what is read; the same
            // values recur across the cases below.
            short[] values23 = (short[]) GameLogic.readValue((byte) 89, false, false, in);
            node.children[2] = values23;
            return;
        }
        case 25: {
            GameUtil.readRecord(in, node);
            MapTile model = (MapTile) GameLogic.readValue((byte) -58, true, false, in);
            node.children[4] = model;
            // After the record and model come a flag byte, a byte and a short, stored in flags[1],
            // flags[4] and flags[5].
            node.flags[1] = (short) (hasFlagSet(in) ? 1 : 0);
            node.flags[4] = GameLogic.readByte(in);
            node.flags[5] = GameLogic.readShort(in);
            return;
        }
        case 26: {
            node.values[2] = GameUtil.readInt(in);
            node.repeat = (short) (hasFlagSet(in) ? 1 : 0);
            node.values[1] = GameUtil.readInt(in);
            Vector vector2 = (Vector) node.children[0];
            int size = GameUtil.readInt(in);
            // The vector is emptied and sized before filling, so it ends up holding exactly the
            // size entries just read.
            vector2.removeAllElements();
            vector2.ensureCapacity(size);
            for (int i2 = 0; i2 < size; i2++) {
                vector2.addElement((MapTile) GameLogic.readValue((byte) -1, true, false, in));
            }
            node.state = 0;
            return;
        }
        case 57: {
            GameScreen.loadStats(in, node);
            node.children[3] = null;
            MapTile text = (MapTile) GameLogic.readValue((byte) 35, false, false, in);
            node.children[3] = text;
            // The text length is cached in values[0], which paintNode's single-line path uses as
            // the run length.
            int len = GameScreen.lengthOfString((short[]) ((MapTile) node.children[3]).children[0]);
            node.values[0] = len;
            MapTile font = (MapTile) GameLogic.readValue((byte) 36, false, false, in);
            node.children[2] = font;
            node.timer = GameLogic.readByte(in);
            // The short that follows the alignment byte is consumed without being stored.
            GameLogic.readShort(in);
            node.count = (short) (hasFlagSet(in) ? 1 : 0);
            // GameUtil.wrapText runs last, once text, font, alignment and the multi-line flag are
            // all in place.
            GameUtil.wrapText(node);
            return;
        }
        case 58:
            GameLogic.loadHeader(in, node);
            return;
        case 64: {
            MapTile first = (MapTile) GameLogic.readValue((byte) -91, true, false, in);
            node.children[1] = first;
            MapTile second = (MapTile) GameLogic.readValue((byte) 37, true, false, in);
            node.children[0] = second;
            MapTile source = (MapTile) node.children[1];
            // When the first value's kind derives from 9 (by the kind table), the second node's
            // children[1] takes the short array from the first's children[2].
            if (source instanceof MapTile && chainReaches(source.kind, (short) 9)) {
                ((MapTile) node.children[0]).children[1] = (short[]) ((MapTile) node.children[1]).children[2];
            }
            return;
        }
        case 77: {
            MapTile imageInfo = (MapTile) GameLogic.readValue((byte) -20, true, false, in);
            node.repeat = imageInfo.repeat;
            node.state = imageInfo.state;
            byte[] imageData = (byte[]) GameLogic.readValue((byte) 33, false, false, in);
            GameScreen.loadImage((byte[]) imageInfo.children[0], imageData, node);
            // children[0] is cleared once the image is loaded, so the node keeps no reference to
            // image data.
            node.children[0] = null;
            return;
        }
        case 78:
            GameScreen.loadStats(in, node);
            // The three colour components are read into the existing array in children[2].
            readRgb(in, (short[]) node.children[2]);
            return;
        case 84: {
            // Rebuilds an image file: fixed header, optional palette and chunk, then the data.
            int totalLen = GameUtil.readInt(in);
            int dataLen = totalLen;
            short paletteCount = GameLogic.readShort(in);
            short chunkLen = GameLogic.readShort(in);
            boolean keepData = hasFlagSet(in);
            int headerSize = 33;
            // Each palette entry takes 3 bytes, and a palette adds 12 more bytes. Example: 16
            // entries give 48 + 12 = 60 and a header of 93; with no palette the header stays at
            // 33.
            int paletteSize = paletteCount * 3;
            if (paletteCount > 0) {
                paletteSize += 12;
                headerSize = 33 + paletteSize;
            }
            if (chunkLen > 0) {
                // A chunk adds its length plus 12 to the header and takes chunkLen + 4 off the
                // data length. Example: totalLen 1000 with chunk 20 gives dataLen 976.
                headerSize += chunkLen + 12;
                dataLen = totalLen - (chunkLen + 4);
            }
            // The buffer is the header plus dataLen - 3 bytes. Example: totalLen 1000 with no
            // palette and no chunk gives 33 + 997 = 1030 bytes.
            byte[] buffer = new byte[headerSize + (4 + dataLen - 21 + 10 + 4)];
            int off = GameLogic.readBytes(in, 17, buffer, GameUtil.writeString("", buffer, 0)) + paletteSize;
            if (chunkLen > 0) {
                // The chunk length is written as four big-endian bytes, the top two zero; chunkLen
                // is a short, so it is at most 32767 here.
                buffer[off++] = 0;
                buffer[off++] = 0;
                buffer[off++] = (byte) (chunkLen >>> 8);
                buffer[off++] = (byte) (chunkLen & 0xff);
                off = GameLogic.readBytes(in, chunkLen + 4, buffer, GameUtil.writeString("", buffer, off));
            }
            GameUtil.writeString("", buffer,
                    GameLogic.readBytes(in, dataLen - 21, buffer,
                            GameUtil.writeString("", buffer, GameLogic.readBytes(in, 4, buffer, off))));
            GameScreen.loadImage(buffer, (byte[]) GameLogic.readValue((byte) 33, false, false, in), node);
            // The rebuilt bytes stay in children[0] only when the stored flag says so; otherwise
            // children[0] is set to null.
            if (!keepData)
                buffer = null;
            node.children[0] = buffer;
            return;
        }
        case 93: {
            // A short count comes first, then that many shorts as the text, which is how writers
            // of kind 93 must lay it out.
            short size10 = GameLogic.readShort(in);
            node.children[0] = null;
            short[] text = GameUtil.readShorts((int) size10, in);
            node.children[0] = text;
            return;
        }
        case 100: {
            byte[] data = GameScreen.newBuffer(GameUtil.readInt(in), in);
            node.children[0] = data;
            return;
        }
        case 109: {
            String contentType;
            // The stored code chooses the content type; codes 2, 9, 11, 12 and any unknown code
            // map to "Undefined", and code 3 to an empty string.
            switch (GameUtil.readInt(in)) {
            case 0:
                contentType = "audio/x-wav";
                break;
            case 1:
                contentType = "audio/midi";
                break;
            case 2:
                contentType = "Undefined";
                break;
            case 3:
                contentType = "";
                break;
            case 4:
                contentType = "audio/aac";
                break;
            case 5:
                contentType = "audio/x-tone-seq";
                break;
            case 6:
                contentType = "application/x-smaf";
                break;
            case 7:
                contentType = "text/x-imelody";
                break;
            case 8:
                contentType = "audio/mpeg";
                break;
            case 9:
                contentType = "Undefined";
                break;
            case 10:
                contentType = "audio/amr";
                break;
            case 11:
                contentType = "Undefined";
                break;
            case 12:
                contentType = "Undefined";
                break;
            default:
                contentType = "Undefined";
                break;
            }
            // The bytes go into a new kind-100 child that holds the type in children[1], and the
            // recursive call reads them through the kind-100 case.
            MapTile content = new MapTile(100);
            node.children[0] = content;
            ((MapTile) node.children[0]).children[1] = contentType;
            loadNode(in, (MapTile) node.children[0]);
            return;
        }
        case 119: {
            node.children[2] = null;
            GameLogic.loadHeader(in, node);
            MapTile image = (MapTile) GameLogic.readValue((byte) 37, true, false, in);
            node.children[3] = image;
            int newV = GameUtil.readInt(in);
            node.values[0] = newV;
            // The stored frame index is both kept in values[0] and applied through
            // updateCursorPos.
            GameLogic.updateCursorPos(node.values[0], node);
            return;
        }
        case 132: {
            GameLogic.copyNode(in, node);
            int code = GameUtil.readInt(in);
            node.flags[3] = GameLogic.readByte(in);
            // A negative stored index leaves the current page unchanged.
            if (code >= 0)
                switchTo(code, false, node);
            return;
        }
        case 154: {
            short[] values154 = (short[]) GameLogic.readValue((byte) 52, false, false, in);
            node.children[1] = values154;
            MapTile recurse = (MapTile) GameLogic.readValue((byte) -20, true, false, in);
            node.children[0] = recurse;
            return;
        }
        case 165:
            GameScreen.bindNode(in, node);
            return;
        default:
            GameUtil.readRecord(in, node);
            return;
        }
    }

    public static boolean hasFlagSet(MapTile in) {
        // Any nonzero byte counts as true.
        return GameLogic.readByte(in) != 0;
    }

    /**
     * Handles a command in three stages: -65 first, then dialog commands, then commands on the
     * root's data node; a later stage runs only when no earlier one matched, and the result says
     * whether any did.
     */
    public static boolean handleCommand(int command, MapTile dialog) {
        boolean handled = true;
        MapTile list = (MapTile) dialog.children[0];
        if (command == -65) {
            MapTile src = (MapTile) dialog.children[0];
            MapTile subItem = GameLogic.getSubItem(src);
            // Command -65 is handled whether or not the sub item exists or has state bit 4; it
            // only adds an item when it does.
            boolean skip65 = subItem != null && GameUtil.hasStateBit(4, subItem);
            if (skip65) {
                int skin = getSlot(subItem);
                boolean variant = GameScreen.canAct(subItem);
                int item;
                // The slot and GameScreen.canAct choose one of two item codes per slot. Example:
                // slot 45 with canAct true gives item 40.
                if (skin == 44) {
                    item = variant ? 25 : 23;
                } else if (skin == 45) {
                    item = variant ? 40 : 39;
                } else if (skin == 43) {
                    item = variant ? 59 : 57;
                } else {
                    item = variant ? 51 : 50;
                }
                appendNode(GameScreen.createItem(item, dialog), src);
            }
            if (skip65) {
                GameUtil.linkChild(GameLogic.getSubItem(list), (MapTile) dialog.children[1]);
            }
        } else {
            handled = false;
        }
        if (!handled) {
            boolean found = true;
            MapTile src = (MapTile) dialog.children[0];
            switch (command) {
            case -70:
                GameScreen.refresh(dialog);
                break;
            case -69: {
                // The list ends with a 0 entry, which stops the loop; items that createItem cannot
                // make (null) are skipped.
                int[] cmds = new int[6];
                cmds[0] = -13;
                cmds[1] = -14;
                cmds[2] = -12;
                cmds[3] = -2;
                cmds[4] = -11;
                cmds[5] = 0;
                for (int i = 0; cmds[i] != 0; i++) {
                    MapTile model = GameScreen.createItem(cmds[i], dialog);
                    if (model != null)
                        appendNode(model, (MapTile) dialog.children[0]);
                }
                GameUtil.linkChild(GameLogic.getSubItem((MapTile) dialog.children[0]), (MapTile) dialog.children[1]);
                break;
            }
            case -68:
                GameLogic.skipUntil(0, src);
                GameLogic.copyState(GameScreen.createItem(-13, dialog), dialog);
                break;
            case -67: {
                MapTile sub = GameLogic.getSubItem((MapTile) dialog.children[0]);
                if (sub != null) {
                    GameUtil.linkChild(sub, (MapTile) dialog.children[1]);
                }
                break;
            }
            case -61:
                GameScreen.refresh(dialog);
                break;
            case -47:
                GameLogic.skipUntil(0, src);
                break;
            case -31:
            case -30: {
                MapTile main = GameUtil.getSecondaryScreen();
                GameLogic.getRoot();
                // The key starts from the buy URI of main's children[1]; for -31,
                // GameScreen.copyRecord also receives the category-URI key and config before the
                // lookup.
                MapTile config = new MapTile(GameUtil.getBuyUri((MapTile) main.children[1]), 93);
                if (command == -31) {
                    GameScreen.copyRecord(findCatUri((MapTile) main.children[1]), config);
                }
                GameLogic.getRoot();
                MapTile uri = GameScreen.getAppProp(config);
                boolean opened;
                // A property whose text is "NULL" or empty counts as not opened.
                if (sameContent(GameScreen.stringToNode("NULL"), uri)) {
                    opened = false;
                } else if (((short[]) uri.children[0])[0] == 0) {
                    opened = false;
                } else {
                    hrcc midlet = GameScreen.midlet;
                    String url = GameLogic.toText(uri);
                    boolean launched = false;
                    String enabled = GameLogic.toText(GameScreen.getAppProp(GameScreen.stringToNode("Browser-Launch-Enabled")));
                    // The browser is launched only when the application property
                    // Browser-Launch-Enabled is exactly "1"; any error thrown while launching
                    // leaves opened false.
                    if (enabled != null && enabled.equals("1")) {
                        try {
                            midlet.launchPending = true;
                            midlet.launchUrl = url;
                            GameLogic.launchBrowser(midlet);
                            launched = true;
                        } catch (Throwable e) {
                        }
                    }
                    opened = launched;
                }
                // When nothing opened, GameScreen.checkKey gets -68, the same value handled above
                // as a dialog command.
                if (!opened)
                    GameScreen.checkKey(-68, dialog);
                break;
            }
            case 7:
                GameLogic.skipUntil(20, src);
                GameScreen.checkKey(-61, dialog);
                break;
            case 29:
                GameLogic.skipUntil(0, src);
                GameLogic.copyState(GameScreen.createItem(4, dialog), dialog);
                break;
            case 63:
                GameLogic.skipUntil(0, src);
                GameLogic.copyState(GameScreen.createItem(3, dialog), dialog);
                break;
            // Other commands try to make an item for the command; when none exists, the command
            // falls through to the root stage.
            default: {
                MapTile model = GameScreen.createItem(command, dialog);
                if (model != null) {
                    GameLogic.copyState(model, dialog);
                    break;
                }
                found = false;
                break;
            }
            }
            handled = found;
        }
        if (!handled) {
            MapTile root = GameUtil.getRoot();
            // data is root.children[9].children[13], the node that selectItem with index 0
            // restores.
            MapTile data = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[13];
            boolean found = true;
            switch (command) {
            case -66:
                initLayout(root);
                GameScreen.checkKey(-61, dialog);
                break;
            case -64: {
                MapTile cur = getCurrent();
                GameLogic.selectItem(0, cur);
                GameLogic.selectItem(1, cur);
                // After items 0 and 1 are restored, the first child of the dialog's children[1],
                // if any, gets key 1.
                MapTile src38 = (MapTile) ((MapTile) dialog.children[1]).children[0];
                if (src38 != null)
                    GameScreen.onKey(1, src38);
                break;
            }
            case -60:
                GameLogic.startLoad(root);
                break;
            case -59:
                // Commands -59, -58 and -57 set the data node's values[0] to 2, 1 and 0.
                data.values[0] = 2;
                break;
            case -58:
                data.values[0] = 1;
                break;
            case -57:
                data.values[0] = 0;
                break;
            case -49:
                GameUtil.setHighlight(false, data);
                break;
            case -48:
                GameUtil.setHighlight(true, data);
                break;
            default:
                found = false;
                break;
            }
            handled = found;
        }
        return handled;
    }

    public static short getY(MapTile n) {
        // extra holds the canvas clip top, which paintNode reads next to GameLogic.getX.
        return n.extra;
    }

    // Merges the rectangle into at most three dirty regions, choosing the cheapest union.
    public static void addDirtyRect(short nx, short ny, short nw, short nh, MapTile m) {
        // Empty or negative rectangles are ignored. The regions live in parallel short arrays (x
        // in children[3], y in children[4], width in children[5], height in children[2]), areas in
        // children[0], the count in values[2] and the allowed extra area in values[1].
        if (nw > 0 && nh > 0) {
            boolean merge = false;
            short x = 0;
            short y = 0;
            short w = 0;
            short h = 0;
            int minArea = 2000000;
            int idx = 0;
            int idx2 = 1;
            int ow = nw * nh;
            int[] area = (int[]) m.children[0];
            int count = m.values[2];
            for (int i = 0; i < count; i++) {
                short rx = ((short[]) m.children[3])[i];
                short ry = ((short[]) m.children[4])[i];
                short rw = ((short[]) m.children[5])[i];
                short rh = ((short[]) m.children[2])[i];
                short ex = nx;
                if (rx < nx)
                    ex = rx;
                short ey = ny;
                if (ry < ny)
                    ey = ry;
                short rRight = (short) (rx + rw);
                short right = (short) (nx + nw);
                if (rRight > right)
                    right = rRight;
                short ew = (short) (right - ex);
                short rBottom = (short) (ry + rh);
                short bottom = (short) (ny + nh);
                if (rBottom > bottom)
                    bottom = rBottom;
                short eh = (short) (bottom - ey);
                int metric = ew * eh;
                // A union that adds no more than values[1] over the two separate areas replaces
                // the region at once. Example: 0,0,10,10 and 10,0,10,10 give a 20 by 10 union of
                // area 200, which is 0 extra.
                if (metric - (((int[]) m.children[0])[i] + ow) <= m.values[1]) {
                    ((short[]) m.children[3])[i] = ex;
                    ((short[]) m.children[4])[i] = ey;
                    ((short[]) m.children[5])[i] = ew;
                    ((short[]) m.children[2])[i] = eh;
                    area[i] = metric;
                    return;
                }
                // The smallest union with the new rectangle is remembered for when all three slots
                // are full.
                if (metric < minArea) {
                    minArea = metric;
                    x = ex;
                    y = ey;
                    w = ew;
                    h = eh;
                    idx = i;
                }
            }
            // With fewer than three regions, the rectangle just takes the next slot.
            if (count < 3) {
                ((short[]) m.children[3])[count] = nx;
                ((short[]) m.children[4])[count] = ny;
                ((short[]) m.children[5])[count] = nw;
                ((short[]) m.children[2])[count] = nh;
                area[count] = nw * nh;
                m.values[2] = m.values[2] + 1;
                return;
            }
            // With three regions, a union of two existing regions competes with the best union
            // found above; if such a pair wins, it is merged into the first slot and the new
            // rectangle takes the second.
            for (int s1 = 0; s1 < 2; s1++) {
                for (int s2 = s1 + 1; s2 < 3; s2++) {
                    short ax = ((short[]) m.children[3])[s1];
                    short ay = ((short[]) m.children[4])[s1];
                    short aw = ((short[]) m.children[5])[s1];
                    short ah = ((short[]) m.children[2])[s1];
                    short bx = ((short[]) m.children[3])[s2];
                    short by = ((short[]) m.children[4])[s2];
                    short bw = ((short[]) m.children[5])[s2];
                    short bh = ((short[]) m.children[2])[s2];
                    short ux = bx;
                    if (ax < bx)
                        ux = ax;
                    short uy = by;
                    if (ay < by)
                        uy = ay;
                    short aRight = (short) (ax + aw);
                    short uRight = (short) (bx + bw);
                    if (aRight > uRight)
                        uRight = aRight;
                    short uw = (short) (uRight - ux);
                    short aBottom = (short) (ay + ah);
                    short uBottom = (short) (by + bh);
                    if (aBottom > uBottom)
                        uBottom = aBottom;
                    short uh = (short) (uBottom - uy);
                    int a = uw * uh;
                    if (a < minArea) {
                        merge = true;
                        minArea = a;
                        x = ux;
                        y = uy;
                        w = uw;
                        h = uh;
                        idx = s1;
                        idx2 = s2;
                    }
                }
            }
            ((short[]) m.children[3])[idx] = x;
            ((short[]) m.children[4])[idx] = y;
            ((short[]) m.children[5])[idx] = w;
            ((short[]) m.children[2])[idx] = h;
            // Without a winning pair, the new rectangle is merged into the slot whose union was
            // smallest, slot 0 by default.
            area[idx] = minArea;
            if (merge) {
                ((short[]) m.children[3])[idx2] = nx;
                ((short[]) m.children[4])[idx2] = ny;
                ((short[]) m.children[5])[idx2] = nw;
                ((short[]) m.children[2])[idx2] = nh;
                area[idx2] = nw * nh;
            }
        }
    }

    public static short withBits(short x, int bits) {
        // Replaces bits 6 and 7 with bits, which should be 0..3; larger values spill into bit 8.
        // Example: withBits(0x105, 3) is 0x105 | 0xc0 = 0x1c5.
        return (short) (x & ~0xc0 | bits << 6);
    }

    public static void readNode(MapTile in, MapTile node) {
        // Restores saved state per kind; each kind-specific case reads only when
        // GameUtil.hasHeight(in) is true and otherwise leaves the node unchanged.
        switch (node.kind) {
        case 123:
            if (GameUtil.hasHeight(in)) {
                // Kind 123 reads fields in the same order writeNode writes them; only the first
                // flag and the saved index are kept, and the rest are read to move past them.
                boolean flag = GameLogic.readByte(in) != 0;
                GameUtil.readShort(in);
                GameLogic.readByte(in);
                GameLogic.readByte(in);
                GameUtil.readShort(in);
                GameUtil.readShort(in);
                GameLogic.readByte(in);
                byte savedIndex = GameLogic.readByte(in);
                GameUtil.readInt(in);
                GameUtil.readInt(in);
                GameUtil.readInt(in);
                MapTile scrollBar = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
                scrollBar.state = (short) (flag ? 1 : 0);
                // A cleared flag also detaches the scroll bar's first child.
                if (!flag) {
                    GameScreen.detach((MapTile) scrollBar.children[0]);
                }
                node.values[0] = savedIndex;
            }
            return;
        case 160:
            if (GameUtil.hasHeight(in)) {
                byte savedState = 0;
                // A second check decides whether a state byte follows; without one the state
                // becomes 0, and the wrapped node is read next either way.
                if (GameUtil.hasHeight(in))
                    savedState = GameLogic.readByte(in);
                node.state = savedState;
                readNode(in, (MapTile) node.children[0]);
            }
            return;
        case 19:
            if (GameUtil.hasHeight(in)) {
                // Kind 19 fields come in the order writeNode uses: values 1, 0, 5, 6, 2, 3, 4,
                // then five arrays read in turns for entries 0 and 1.
                node.values[1] = GameUtil.readInt(in);
                node.values[0] = GameUtil.readInt(in);
                node.values[5] = GameUtil.readInt(in);
                node.values[6] = GameUtil.readInt(in);
                node.values[2] = GameUtil.readInt(in);
                node.values[3] = GameUtil.readInt(in);
                node.values[4] = GameUtil.readInt(in);
                for (int k = 0; k < 2; k++) {
                    ((int[]) node.children[1])[k] = GameUtil.readInt(in);
                    ((int[]) node.children[0])[k] = GameUtil.readInt(in);
                    ((int[]) node.children[3])[k] = GameUtil.readInt(in);
                    ((int[]) node.children[4])[k] = GameUtil.readInt(in);
                    ((int[]) node.children[2])[k] = GameUtil.readInt(in);
                }
            }
            return;
        case 67:
            if (GameUtil.hasHeight(in)) {
                // Kind 67 mirrors writeNode: a byte into values[2], two ints, then two array
                // entries.
                byte b = GameLogic.readByte(in);
                node.values[2] = b;
                node.values[0] = GameUtil.readInt(in);
                node.values[1] = GameUtil.readInt(in);
                int[] arr = (int[]) node.children[0];
                for (int k = 0; k < 2; k++) {
                    arr[k] = GameUtil.readInt(in);
                }
            }
            return;
        default: {
            // Other kinds reset the read position, read a flag int and copy getLength bytes from
            // in's byte array, starting at the cursor in in.values[1] and moving the cursor past
            // them.
            GameScreen.setPosIndex(0, node);
            boolean flag = GameUtil.readInt(in) == 1;
            setVisibleFlag(flag, node);
            byte[] data3 = (byte[]) node.children[0];
            int length = getLength(node);
            System.arraycopy((byte[]) in.children[0], in.values[1], data3, 0, length);
            in.values[1] = in.values[1] + length;
            // state is set to 0 after setVisibleFlag, so only its repeat update remains.
            node.state = 0;
            return;
        }
        }
    }

    public static void writeNode(MapTile out, MapTile node) {
        // Writes node's state to out in the order readNode reads it back; every field added here
        // must be read there in the same place.
        switch (node.kind) {
        case 123: {
            MapTile scrollBar = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
            short state = scrollBar.state;
            // The scroll bar's child x position is written where readNode reads a short and then
            // drops it.
            short indexState = GameUtil.getX((MapTile) scrollBar.children[0]);
            byte index = (byte) node.values[0];
            GameScreen.setFlagByte(state != 0, out);
            GameUtil.writeShort(indexState, out);
            GameScreen.writeByte((byte) 0, out);
            GameScreen.setFlagByte(false, out);
            GameUtil.writeShort((short) 0, out);
            GameUtil.writeShort((short) 0, out);
            GameScreen.setFlagByte(false, out);
            GameScreen.writeByte(index, out);
            GameUtil.writeInt(1, out);
            GameUtil.writeInt(1, out);
            GameUtil.writeInt(0, out);
            // Each kind-specific case ends by calling setVisibleFlag on out.
            setVisibleFlag(true, out);
            return;
        }
        case 160:
            // Kind 160 writes its state byte and then the wrapped node, calling setVisibleFlag on
            // out before and after the wrapped part.
            GameScreen.writeByte((byte) node.state, out);
            setVisibleFlag(true, out);
            writeNode(out, (MapTile) node.children[0]);
            setVisibleFlag(true, out);
            return;
        case 19:
            GameUtil.writeInt(node.values[1], out);
            GameUtil.writeInt(node.values[0], out);
            GameUtil.writeInt(node.values[5], out);
            GameUtil.writeInt(node.values[6], out);
            GameUtil.writeInt(node.values[2], out);
            GameUtil.writeInt(node.values[3], out);
            GameUtil.writeInt(node.values[4], out);
            for (int i = 0; i < 2; i++) {
                GameUtil.writeInt(((int[]) node.children[1])[i], out);
                GameUtil.writeInt(((int[]) node.children[0])[i], out);
                GameUtil.writeInt(((int[]) node.children[3])[i], out);
                GameUtil.writeInt(((int[]) node.children[4])[i], out);
                GameUtil.writeInt(((int[]) node.children[2])[i], out);
            }
            setVisibleFlag(true, out);
            return;
        case 67: {
            GameScreen.writeByte((byte) node.values[2], out);
            GameUtil.writeInt(node.values[0], out);
            GameUtil.writeInt(node.values[1], out);
            int[] arr = (int[]) node.children[0];
            for (int i = 0; i < 2; i++) {
                GameUtil.writeInt(arr[i], out);
            }
            setVisibleFlag(true, out);
            return;
        }
        default:
            // Other kinds reset their position, write 1 or 0 from GameUtil.hasHeight, then
            // getLength bytes of children[0], and clear state.
            GameScreen.setPosIndex(0, node);
            GameUtil.writeInt(GameUtil.hasHeight(node) ? 1 : 0, out);
            GameUtil.writeBytes((byte[]) node.children[0], getLength(node), out);
            node.state = 0;
            return;
        }
    }

    public static void setReady(MapTile node) {
        // state 1 is the value markUnused also sets.
        node.state = 1;
    }

    public static void startPlayer(MapTile node) {
        // Kind 13 forwards to the node in children[0]; other kinds prefetch their player through
        // the engine's cache and then start it.
        if (node.kind != 13) {
            MapTile model = (MapTile) node.children[0];
            // Work starts only for a player in the REALIZED state that exists in children[2] or
            // that GameUtil.createPlayer can make.
            if (GameLogic.getPlayerState(model) == Player.REALIZED
                    && (model.children[2] != null || GameUtil.createPlayer(model))) {
                MapTile engine = GameScreen.getSingleton();
                boolean mayReuseEmpty = true;
                boolean done = false;
                // Each attempt holds one lock level, released at the end of the loop body; a
                // Throwable inside makes the next attempt skip empty cache slots.
                while (!done) {
                    GameScreen.acquireLock();
                    attempt: {
                        try {
                            if (((Player) model.children[2]).getState() != Player.PREFETCHED) {
                                MapTile cache = (MapTile) engine.children[0];
                                String newUri = (String) model.children[1];
                                boolean reuseEmpty = mayReuseEmpty;
                                int bestPriority = Integer.MAX_VALUE;
                                int bestPriorityIndex = -1;
                                MapTile[] slots = (MapTile[]) cache.children[0];
                                // This inner lock is released by exactly one decrementLock in each
                                // branch below; the eviction branch takes one more level and so
                                // releases two.
                                GameScreen.acquireLock();
                                int i = 0;
                                while (true) {
                                    int slot;
                                    pick: {
                                        // The cache has a single slot (i < 1); its priority is its
                                        // stamp, plus 0x70000000 when it holds a different URI, so
                                        // an entry with the same URI string object is preferred,
                                        // then the oldest stamp.
                                        if (i < 1) {
                                            if (slots[i] != null) {
                                                int priority = ((int[]) cache.children[1])[i];
                                                int penalty;
                                                if ((String) slots[i].children[1] == newUri) {
                                                    penalty = 0;
                                                } else {
                                                    penalty = 0x70000000;
                                                }
                                                int total = priority + penalty;
                                                if (total < bestPriority) {
                                                    bestPriority = total;
                                                    bestPriorityIndex = i;
                                                }
                                                i++;
                                                continue;
                                            }
                                            // An empty slot is used at once unless an earlier
                                            // attempt failed.
                                            if (!reuseEmpty) {
                                                i++;
                                                continue;
                                            }
                                            decrementLock();
                                            slot = i;
                                        } else if (bestPriorityIndex != -1) {
                                            // Evict the least recently used cached player.
                                            MapTile victim = slots[bestPriorityIndex];
                                            for (int i2 = 0; i2 < 1; i2++) {
                                                // When the victim belongs to the player in
                                                // engine.children[1], it is taken out of the cache
                                                // and its player deallocated, with any error
                                                // ignored.
                                                if ((MapTile) GameLogic.findOwner(
                                                        ((MapTile[]) GameScreen.getSingleton().children[1])[i2])
                                                        .children[0] == victim) {
                                                    GameScreen.acquireLock();
                                                    try {
                                                        GameUtil.removeFromArray(victim,
                                                                (MapTile) GameScreen.getSingleton().children[0]);
                                                        ((Player) victim.children[2]).deallocate();
                                                    } catch (Throwable t) {
                                                    }
                                                    decrementLock();
                                                    decrementLock();
                                                    slot = bestPriorityIndex;
                                                    break pick;
                                                }
                                            }
                                            // Other victims are released by kind: kind 100 through
                                            // GameLogic.closePlayer, all others through
                                            // flushBuffer.
                                            if (victim.kind != 100) {
                                                flushBuffer(victim);
                                            } else {
                                                GameLogic.closePlayer(victim);
                                            }
                                            decrementLock();
                                            slot = bestPriorityIndex;
                                        } else {
                                            decrementLock();
                                            slot = bestPriorityIndex;
                                        }
                                    }
                                    // No slot, either empty or taken from a victim, ends the
                                    // attempt without prefetching.
                                    if (slot == -1) {
                                        break;
                                    }
                                    ((Player) model.children[2]).prefetch();
                                    MapTile cache2 = (MapTile) engine.children[0];
                                    GameScreen.acquireLock();
                                    ((MapTile[]) cache2.children[0])[slot] = model;
                                    // Each stored entry gets the next value of the cache's counter
                                    // in values[0], which is what makes older entries go first.
                                    int[] stamps = (int[]) cache2.children[1];
                                    int stamp = cache2.values[0];
                                    cache2.values[0] = stamp + 1;
                                    stamps[slot] = stamp;
                                    decrementLock();
                                    // The labelled break skips done = true, so the loop runs
                                    // again; the player then reports PREFETCHED and that pass ends
                                    // the loop.
                                    break attempt;
                                }
                            }
                            done = true;
                        } catch (Throwable t) {
                            mayReuseEmpty = false;
                        }
                    }
                    decrementLock();
                }
            }
            GameScreen.acquireLock();
            try {
                // The player starts only when it is prefetched, repeat is 0 and
                // GameLogic.isAudioOn reports false for the engine; limit is cleared first, and
                // any error is ignored.
                if (GameLogic.getPlayerState(model) == Player.PREFETCHED && node.repeat == 0
                        && !GameLogic.isAudioOn(GameScreen.getSingleton())) {
                    GameScreen.setVolume(node);
                    if (node.limit != 0) {
                        node.limit = 0;
                    }
                    ((Player) model.children[2]).start();
                }
            } catch (Throwable t) {
            }
            decrementLock();
            return;
        }
        startPlayer((MapTile) node.children[0]);
    }

    public static void readState(MapTile section) {
        MapTile model = (MapTile) section.children[0];
        GameLogic.ensureChild(model);
        MapTile copy = (MapTile) model.children[0];
        // Reads a section in steps chosen by the low byte of state: 1 positions the copy using the
        // offset table in model.children[2] indexed by repeat, then a flag picks state 2 or 3.
        if ((byte) section.state == 1) {
            GameScreen.setPosIndex(((int[]) model.children[2])[section.repeat], copy);
        }
        section.children[1] = copy;
        if ((byte) section.state == 1) {
            section.state = (short) (hasFlagSet(section) ? 2 : 3);
        }
        int itemCount = 0;
        // State 3 skips a list of shorts, reads the object and slot counts, allocates both arrays,
        // resets the cursors and moves on to state 4.
        if ((byte) section.state == 3) {
            int skipCount = GameUtil.readInt(section);
            for (int i = 0; i < skipCount; i++) {
                GameLogic.readShort(section);
            }
            int objectCount = GameUtil.readInt(section);
            itemCount = objectCount;
            section.values[3] = objectCount;
            section.children[3] = new Object[objectCount];
            int slotCount = GameUtil.readInt(section);
            section.values[4] = slotCount;
            section.children[4] = new Object[section.values[4]];
            section.values[2] = 0;
            section.values[0] = 0;
            section.state = 4;
        }
        if ((byte) section.state == 4) {
            // The object count is kept only in this call's itemCount, so a section that enters
            // this method already in state 4 reads no objects before reaching state 6.
            while (section.values[0] < itemCount) {
                ((Object[]) section.children[3])[section.values[0]] = GameLogic.readValue((byte) 0, true, true, section);
                section.values[0] = section.values[0] + 1;
            }
            section.values[1] = 0;
            // The slot array is dropped and state 6 is final; a section in state 2 passes through
            // unchanged.
            section.children[4] = null;
            section.state = 6;
        }
        // The copy is kept only during the read; collection is requested only while
        // GameScreen.running is true.
        section.children[1] = null;
        if (GameScreen.running) {
            Runtime.getRuntime().gc();
        }
    }

    public static void setCaption(MapTile text, MapTile node) {
        GameScreen.stopPlayer(node);
        MapTile caption = new MapTile(93);
        GameScreen.appendText(text, caption);
        MapTile label = (MapTile) node.children[5];
        MapTile font = (MapTile) label.children[2];
        int textWidth = GameUtil.measureText(text, font);
        // The text counts as narrow when it is more than 10 pixels shorter than the width in
        // values[4]; bit 0 of values[6] asks for centring and bit 1 for scrolling.
        boolean narrow = textWidth < node.values[4] - 10;
        node.flags[2] = (short) (narrow ? 1 : 0);
        boolean centerFlag = (node.values[6] & 1) != 0;
        boolean scrollFlag = (node.values[6] & 2) != 0;
        boolean center = node.flags[2] != 0 && centerFlag;
        // start is false only for narrow, centred text without scrolling, the one case in which
        // processNode is not run at the end.
        boolean start = !center || scrollFlag;
        node.flags[1] = (short) (node.flags[2] != 0 && scrollFlag ? 1 : 0);
        int spare = node.values[4] - textWidth;
        if (node.flags[1] != 0) {
            // With narrow scrolling text, values[3] keeps half of the spare width.
            node.values[3] = spare >> 1;
        }
        if (center) {
            // Centring places the label at half the spare width and keeps its y.
            GameScreen.setPos((short) (spare >> 1), GameScreen.getLayoutK(label), label);
        } else {
            GameUtil.scrollTo((short) node.values[4], node);
            if (node.flags[1] == 0) {
                boolean hasSecond = ((MapTile[]) node.children[4])[1] != null;
                if (!hasSecond) {
                    // Pads the caption with spaces on both sides.
                    MapTile space = new MapTile(GameScreen.stringToNode(" "), 93);
                    int spaceWidth = GameUtil.measureText(space, 0, 1, false, font);
                    // Without a second entry in children[4], the caption is padded; the default
                    // count fills half the width on each side, narrow text uses the spare width.
                    // Example: width 120 and space width 4 give 120 / 8 = 15 spaces.
                    int pad = node.values[4] / (spaceWidth << 1);
                    if (node.flags[2] != 0) {
                        pad = spare / spaceWidth;
                    }
                    MapTile padding = new MapTile(93);
                    for (int i = 0; i < pad; i++) {
                        GameScreen.appendText(space, padding);
                    }
                    // caption already holds text, so the result is text, padding, text, padding:
                    // two copies of the text.
                    GameScreen.appendText(padding, caption);
                    GameScreen.appendText(text, caption);
                    GameScreen.appendText(padding, caption);
                }
            }
        }
        // The label is sized to the full caption width at its own height before the text is set
        // and the label enabled.
        GameLogic.setOffsetPos((short) GameUtil.measureText(caption, font), GameUtil.getHeight(label), label);
        GameUtil.setLabelText(new MapTile(caption, 93), label);
        setEnabledState(true, label);
        if (start) {
            processNode(node);
        }
    }

    public static void close(MapTile a1) {
        switch (a1.kind) {
        // Kinds 92 and 88 need nothing; kinds 102 and 70 hide the dialog's first button, and other
        // kinds show it.
        case 92:
            return;
        case 102:
        case 70:
            GameUtil.refreshSlots(false, ((MapTile[]) ((MapTile) a1.children[0]).children[3])[0]);
            return;
        case 88:
            return;
        case 144: {
            int delay = 0;
            // Kind 144 with values[1] 10 or 8 first schedules a 3000 ms timer.
            if (a1.values[1] == 10) {
                delay = 3000;
            } else if (a1.values[1] == 8) {
                delay = 3000;
            }
            if (delay != 0) {
                MapTile timer = new MapTile(new MapTile(26), 17);
                a1.children[5] = timer;
                MapTile time6 = (MapTile) a1.children[5];
                // The timer carries id values[1] + 100, the code handleEvent's kind-144 case waits
                // for, targets the node in children[2], and is started through processNode's
                // kind-17 case.
                int id = a1.values[1] + 100;
                time6.children[0] = (MapTile) a1.children[2];
                time6.values[0] = id;
                ((MapTile) a1.children[5]).values[1] = delay;
                processNode((MapTile) a1.children[5]);
            }
            GameUtil.refreshSlots(true, ((MapTile[]) ((MapTile) a1.children[0]).children[3])[0]);
            return;
        }
        default:
            GameUtil.refreshSlots(true, ((MapTile[]) ((MapTile) a1.children[0]).children[3])[0]);
            return;
        }
    }

    private static void drawRun(MapTile canvas, MapTile text, short x, short y, int offset, int len, MapTile font) {
        MapTile metrics = (MapTile) font.children[1];
        MapTile glyphs = (MapTile) font.children[0];
        short penX = x;
        int remaining = len;
        // A len of 0 draws nothing; a negative len draws to the end of the text.
        if (len == 0)
            return;
        if (len < 0) {
            remaining = GameScreen.lengthOfString((short[]) text.children[0]) - offset;
        }
        int end = offset;
        boolean first = true;
        // A first metrics byte above 3 turns on pair adjustment: after each glyph is drawn, the
        // pair table in metrics.children[1] may add an offset before the next one.
        if (((byte[]) metrics.children[0])[0] > 3) {
            // Fonts with kerning: each glyph is adjusted by the pair table.
            int next = offset + 1;
            // mapChar is told whether the character is the last of the run; a result of 0 is
            // skipped, and binarySearch returns 65535 for a missing glyph, which is skipped
            // without moving the pen.
            short current = GameScreen.mapChar(((short[]) text.children[0])[offset], remaining == 1, metrics);
            for (; remaining > 1; remaining--) {
                short last = current;
                int c = next;
                next++;
                current = GameScreen.mapChar(((short[]) text.children[0])[c], remaining == 2, metrics);
                if (last != 0) {
                    int glyph = GameLogic.binarySearch(last, metrics);
                    if (glyph != 65535) {
                        // layoutItem returns the new pen x, and first stays true until one glyph
                        // has been drawn.
                        penX = GameScreen.layoutItem(glyphs, canvas, glyph, penX, y, first, metrics);
                        first = false;
                        int pair = GameScreen.findIndex(last, current, metrics);
                        if (pair != -1) {
                            penX += ((int[][]) metrics.children[1])[pair][1];
                        }
                    }
                }
            }
            // The loop draws every glyph but the last, which is drawn here without a pair lookup.
            if (current != 0) {
                int glyph = GameLogic.binarySearch(current, metrics);
                if (glyph != 65535) {
                    GameScreen.layoutItem(glyphs, canvas, glyph, penX, y, first, metrics);
                    return;
                }
            }
        } else {
            // Without pair adjustment each character is drawn in turn until remaining reaches 0.
            do {
                short ch = GameScreen.mapChar(((short[]) text.children[0])[end++], remaining == 1, metrics);
                if (ch != 0) {
                    int glyph = GameLogic.binarySearch(ch, metrics);
                    if (glyph != 65535) {
                        penX = GameScreen.layoutItem(glyphs, canvas, glyph, penX, y, first, metrics);
                        first = false;
                    }
                }
            } while (--remaining != 0);
        }
    }

    public static void layoutRows(MapTile model, int spacing, int mode) {
        // The list's first child owns the rows, and its second holds the two controls stored in
        // children[6] and children[5], which refreshLayout enables only when the rows overflow.
        MapTile owner = getNodeAt(0, model);
        MapTile item0 = getNodeAt(1, model);
        MapTile handler = getNodeAt(0, item0);
        MapTile menu = getNodeAt(1, item0);
        model.children[5] = menu;
        model.children[6] = handler;

        short width = GameUtil.getWidth(handler);
        short height = GameUtil.getHeight(handler);
        short height0 = GameUtil.getHeight(item0);
        short listWidth = GameUtil.getWidth(model);
        short listHeight = GameUtil.getHeight(model);
        int ord = listHeight;

        // Stores the owner in children[7] as the viewport used by computeOffsets through
        // refreshLayout and showPage.
        setMenu(owner, model);
        int numElements = model.values[1];

        // The first row's height sets the pitch, so rows are taken as equal in height, and
        // children[4] must hold at least one row even when the count is 0.
        short area = GameUtil.getHeight(((MapTile[]) model.children[4])[0]);

        int rowSize = 0;
        for (int e = 0; e < numElements; e++) {
            rowSize += GameUtil.getHeight(((MapTile[]) model.children[4])[e]);
        }
        // Overflow: total row height plus gaps exceeds the list height.
        if (rowSize + (numElements - 1) * spacing > listHeight) {
            int pitch = area + spacing;
            int rounded = listHeight / pitch;
            if (mode == 0) {
                // Mode 0 fits whole rows only, with the controls in a strip at the right edge.
                // Example: list height 100, row 20, spacing 4 give pitch 24, 4 rows and a visible
                // height of 92.
                ord = pitch * rounded - spacing;
                GameScreen.setPos((short) (listWidth - width), (short) 0, item0);
                GameLogic.setOffsetPos(width, (short) ord, item0);
                GameScreen.setPos((short) 0, (short) 0, handler);
                GameScreen.setPos((short) 0, (short) (ord - height), menu);
            } else if (mode == 1) {
                // Mode 1 keeps item0's height free at the bottom, moves item0 there, and fits
                // whole rows in the rest.
                ord = pitch * ((listHeight - height0) / pitch) - spacing;
                GameScreen.setPos(GameScreen.getLayoutL(item0), (short) (listHeight - height0), item0);
            } else {
                // Other modes show one pitch of rows and make item0 two control heights plus one
                // pitch tall.
                ord = pitch;
                int itemHeight = 2 * GameUtil.getHeight(handler) + pitch;
                GameScreen.setPos(GameScreen.getLayoutL(item0), (short) 0, item0);
                GameLogic.setOffsetPos(width, (short) itemHeight, item0);
            }
        }
        // Without overflow, ord stays the full list height.
        GameLogic.setOffsetPos(listWidth, (short) ord, owner);
        int y = 0;
        // Rows are stacked from y 0, each placed at its own height plus spacing below the last,
        // and parented to the owner.
        for (int e = 0; e < numElements; e++) {
            MapTile element = ((MapTile[]) model.children[4])[e];
            GameScreen.setPos((short) 0, (short) y, element);
            setChildContent(owner, element);
            y += GameUtil.getHeight(element) + spacing;
        }
        GameLogic.layoutChildren(model);
    }

    public static boolean scroll(int amount, MapTile aMap) {
        boolean scrolled = false;
        // Scrolling only works while children[8] exists with values[1] equal to 1; otherwise
        // nothing changes and false is returned.
        if (aMap.children[8] != null && ((MapTile) aMap.children[8]).values[1] == 1) {
            int start = -1, end = -1, offset = -1;
            if (((MapTile) aMap.children[8]).values[1] == 1) {
                start = 27;
                end = 32;
                offset = 26;
            }
            int newOffset = aMap.values[4] + amount;
            // values[4] wraps within 27..32. Example: 32 plus 1 gives 27, and 27 minus 1 gives 32.
            if (newOffset > end)
                newOffset = start;
            else if (newOffset < start)
                newOffset = end;
            aMap.values[4] = newOffset;
            MapTile a1 = (MapTile) GameScreen.popObject(offset, (MapTile) aMap.children[2]);
            MapTile a2 = (MapTile) GameScreen.popObject(newOffset, (MapTile) aMap.children[2]);
            MapTile nmap = new MapTile(aMap, (MapTile) aMap.children[6], 1, a1, a2);
            // The old node in children[8] is removed before the new one takes its place and is
            // built.
            if (aMap.children[8] != null) {
                GameScreen.removeFrom((MapTile) aMap.children[8]);
                aMap.children[8] = null;
            }
            aMap.children[8] = nmap;
            GameLogic.buildChild(nmap);
            scrolled = true;
        }
        return scrolled;
    }

    /**
     * Returns what a hand gets back, stake included, with 0 for a loss; includePush decides
     * whether a tie returns the stake.
     */
    public static int handPayout(int handIndex, boolean includePush, MapTile game) {
        int stake = GameScreen.getStake(game);
        int payout = 0;
        boolean dealerBlackjack = GameScreen.isBlackjack((MapTile) game.children[6]);
        boolean playerBlackjack = GameScreen.isBlackjack((MapTile) game.children[7]);
        // When both dealer and player have blackjack, hand 0 is a tie.
        if (dealerBlackjack && playerBlackjack && handIndex == 0) {
            if (includePush) {
                payout = 0 + stake;
            }
        } else if (playerBlackjack && handIndex == 0) {
            // Player blackjack pays one and a half times the stake, rounded up, plus the stake.
            // Example: stake 10 gives 25, and stake 25 gives 25 + 38 = 63.
            payout = 0 + stake + (stake * 3 + 1 >> 1);
        } else if (!dealerBlackjack) {
            int dealerTotal;
            // A dealer value above 21 with handValue(false) counts as a dealer total of 0, so any
            // hand that is not bust beats it.
            if (GameLogic.handValue(false, (MapTile) game.children[6]) > 21) {
                dealerTotal = 0;
            } else {
                dealerTotal = GameLogic.handValue(true, (MapTile) game.children[6]);
            }
            // A handIndex at or above the hand count in children[7] returns 0.
            if (handIndex <= getByteH((MapTile) game.children[7]) - 1) {
                MapTile hand = getChild(handIndex, (MapTile) game.children[7]);
                boolean bust = GameLogic.handValue(false, hand) > 21;
                if (!bust) {
                    int handTotal = GameLogic.handValue(true, hand);
                    if (dealerTotal == handTotal) {
                        if (includePush) {
                            payout = 0 + stake;
                            // A nonzero hand state doubles each amount. Example: stake 10 gives 10
                            // for a tie and 20 for a win, or 20 and 40 when doubled.
                            if (hand.state != 0) {
                                payout += stake;
                            }
                        }
                    } else if (dealerTotal < handTotal) {
                        int won = 0 + stake + stake;
                        if (hand.state != 0) {
                            won = won + stake + stake;
                        }
                        payout = won;
                    }
                }
            }
        }
        return payout;
    }

    /**
     * Writes the codes that code depends on into dependencies and returns how many; codes not
     * listed return 0. The array must hold up to nine entries.
     */
    public static int collectDependencies(int code, int[] dependencies, short index, MapTile pool) {
        int count = 0;
        switch (code) {
        case 131076:
            count = 1;
            dependencies[0] = 98307;
            break;
        case 196614:
        case 229383:
            count = 1;
            dependencies[0] = 163845;
            break;
        case 262152:
        case 294921:
            count = 1;
            dependencies[0] = 229383;
            break;
        case 327690:
            count = 1;
            dependencies[0] = 262152;
            break;
        case 360459:
            count = 1;
            dependencies[0] = 294921;
            break;
        // This case writes its own first entry and then falls into the shared four, which start at
        // index 1, giving five.
        case 622611:
            count = 1;
            dependencies[0] = 1572912;
            // falls through
        case 524304:
        case 557073:
        case 589842:
        case 655380:
        case 688149:
        case 720918:
        case 753687:
        case 786456:
        case 819225:
        case 851994:
        case 917532:
        case 983070:
        case 1015839:
            dependencies[count++] = 1540143;
            dependencies[count++] = 1441836;
            dependencies[count++] = 1474605;
            dependencies[count++] = 131076;
            break;
        case 884763:
            dependencies[0] = 1540143;
            dependencies[1] = 1441836;
            dependencies[2] = 1474605;
            count = 4;
            dependencies[3] = 98307;
            break;
        case 950301:
            dependencies[0] = 98307;
            dependencies[1] = 1540143;
            dependencies[2] = 1605681;
            dependencies[3] = 1441836;
            count = 5;
            dependencies[4] = 1507374;
            break;
        case 1048608:
        case 1146915:
        case 1179684:
            dependencies[0] = 98307;
            dependencies[1] = 1540143;
            dependencies[2] = 1605681;
            dependencies[3] = 1441836;
            dependencies[4] = 1507374;
            count = 6;
            dependencies[5] = 950301;
            break;
        case 1081377:
        case 1114146:
            dependencies[0] = 98307;
            dependencies[1] = 1540143;
            dependencies[2] = 1605681;
            dependencies[3] = 1441836;
            dependencies[4] = 1507374;
            count = 6;
            dependencies[5] = 950301;
            break;
        case 1245222:
            dependencies[0] = 1277991;
            dependencies[1] = 1638450;
            dependencies[2] = 98307;
            dependencies[3] = 1540143;
            dependencies[4] = 1605681;
            dependencies[5] = 1441836;
            dependencies[6] = 1507374;
            count = 8;
            dependencies[7] = 950301;
            break;
        case 1310760:
            dependencies[0] = 1572912;
            dependencies[1] = 1343529;
            dependencies[2] = 98307;
            dependencies[3] = 1540143;
            dependencies[4] = 1605681;
            dependencies[5] = 1441836;
            dependencies[6] = 1507374;
            dependencies[7] = 950301;
            count = 9;
            dependencies[8] = 1212453;
            break;
        case 1376298:
            dependencies[0] = 1540143;
            dependencies[1] = 1441836;
            dependencies[2] = 1474605;
            dependencies[3] = 131076;
            count = 5;
            // The fifth entry comes from pool.values[0] rather than from this table.
            dependencies[4] = pool.values[0];
            break;
        case 1474605:
        case 1507374:
            count = 1;
            dependencies[0] = 1441836;
            break;
        case 1540143:
        case 1572912:
        case 1605681:
            count = 1;
            dependencies[0] = 393228;
            break;
        case 1638450:
            count = 1;
            dependencies[0] = 425997;
            break;
        default:
            break;
        }
        return count;
    }

    /**
     * Writes into dst how far the viewport would have to scroll to show model; zero and zero means
     * model is already wholly visible.
     */
    public static void computeOffsets(short[] dst, MapTile model, boolean body, MapTile viewport) {
        int scrollX = 0, scrollY = 0;
        int dx = 0, dy = 0;
        MapTile ancestor;
        // Adds up each ancestor's position minus its scroll offsets (timer for x, flags[0] for y)
        // until the viewport is reached.
        for (ancestor = (MapTile) model.children[1]; ancestor != null && ancestor != viewport; ancestor = (MapTile) ancestor.children[1]) {
            dx += GameScreen.getLayoutL(ancestor) - ancestor.timer;
            dy += GameScreen.getLayoutK(ancestor) - ancestor.flags[0];
        }
        // A model outside the viewport's subtree gets zero offsets.
        if (ancestor == null) {
            dst[0] = 0;
            dst[1] = 0;
            return;
        }
        int x1 = dx + GameScreen.getLayoutL(model) - viewport.timer;
        int y1 = dy + GameScreen.getLayoutK(model) - viewport.flags[0];
        // x2 and y2 are how far the model's far edges pass the viewport's width (extra) and height
        // (repeat).
        int x2 = x1 + GameUtil.getWidth(model) - viewport.extra;
        int y2 = y1 + GameUtil.getHeight(model) - viewport.repeat;
        boolean cx = GameUtil.getWidth(model) > viewport.extra;
        boolean cy = GameUtil.getHeight(model) > viewport.repeat;
        // A model wider than the viewport aligns its far edge when body is set and its near edge
        // otherwise; a narrower one scrolls only by the edge that sticks out. Example: viewport
        // width 100, x1 90 and width 30 give x2 20, so scrollX 20.
        if (cx) {
            scrollX = body ? x2 : x1;
        } else {
            if (x1 < 0)
                scrollX = x1;
            if (x2 > 0)
                scrollX = x2;
        }
        if (cy) {
            scrollY = body ? y2 : y1;
        } else {
            if (y1 < 0)
                scrollY = y1;
            if (y2 > 0)
                scrollY = y2;
        }
        dst[0] = (short) scrollX;
        dst[1] = (short) scrollY;
    }

    public static void setupBase(MapTile dialog) {
        MapTile src = (MapTile) dialog.children[2];
        int a = 16;
        int b = 15;
        if (dialog.children[8] != null) {
            // The label indices default to 16 and 15; a kind-144 child in children[8] changes the
            // first to 13, and a kind-91 child changes the second to 12.
            a = ((MapTile) dialog.children[8]).kind != 144 ? 16 : 13;
            b = ((MapTile) dialog.children[8]).kind != 91 ? 15 : 12;
        }
        MapTile firstLabel = (MapTile) GameScreen.popObject(a, src);
        MapTile secondLabel = (MapTile) GameScreen.popObject(b, src);
        MapTile button = ((MapTile[]) dialog.children[3])[0];
        setSecondary(0, button);
        if (firstLabel != null) {
            GameUtil.setLabelText(firstLabel, button);
        }
        // The first button is shown only when its label exists, and item kinds 6, 7 and 8 hide it
        // again.
        GameUtil.refreshSlots(firstLabel != null, button);
        int itemKind = ((MapTile) dialog.children[6]).values[0];
        if (itemKind == 6 || itemKind == 7 || itemKind == 8) {
            GameUtil.refreshSlots(false, button);
        }
        button = ((MapTile[]) dialog.children[3])[1];
        setSecondary(0, button);
        // The second button takes the second label even when that label is null.
        GameUtil.setLabelText(secondLabel, button);
    }

    public static void initLayout(MapTile model) {
        switch (model.kind) {
        // Resets model to its starting values by kind; kind 38 resets its children[9] instead.
        case 123:
            GameUtil.setHighlight(true, model);
            model.values[0] = 0;
            return;
        case 38:
            initLayout((MapTile) model.children[9]);
            return;
        case 42:
            model.values[1] = 10;
            model.values[0] = 0;
            model.values[2] = 0;
            return;
        case 79:
            // Kind 79 resets the first player, resets children[13], and replaces children[14] and
            // children[6] with fresh kind-19 and kind-160 nodes, the kinds readNode and writeNode
            // handle.
            GameLogic.resetAll(((MapTile[]) ((MapTile) model.children[3]).children[0])[0]);
            initLayout((MapTile) model.children[13]);
            model.children[14] = null;
            model.children[14] = new MapTile(19);
            model.children[6] = null;
            model.children[6] = new MapTile(160);
            return;
        default:
            model.values[2] = 1;
            model.values[1] = 0;
            // addOffset clears limit and adds 5000, going through a kind-160 wrapper when the
            // model is one; setIntField then sets fields 0 and 1 to 5 on the kind-67 node it
            // reaches.
            addOffset(5000, model);
            for (int i = 0; i < 2; i++) {
                setIntField(i, 5, model);
            }
            return;
        }
    }

    public static void insertChild(MapTile container, MapTile item, int index) {
        // The item is enabled, the count in values[1] goes up, and each later item moves one slot
        // down, repositioned at its new index times the new item's height.
        setEnabledState(true, item);
        int count = container.values[1];
        container.values[1] = count + 1;
        short height = GameUtil.getHeight(item);
        for (; count > index; count--) {
            ((MapTile[]) container.children[4])[count] = ((MapTile[]) container.children[4])[count - 1];
            GameScreen.setPos((short) 0, (short) (count * height), ((MapTile[]) container.children[4])[count]);
        }
        GameScreen.setPos((short) 0, (short) (index * height), item);
        ((MapTile[]) container.children[4])[index] = item;
        // refreshLayout runs before detach, so the scroll controls match the new row count.
        refreshLayout(container);
        GameScreen.detach(container);
    }

    public static void refreshLayout(MapTile list) {
        // Lists without scroll controls in children[5] are skipped.
        if (list.children[5] != null) {
            boolean scrollable = false;
            if (list.values[1] > 0) {
                short[] offsets = new short[2];
                computeOffsets(offsets, GameScreen.findActiveChild(list), false, (MapTile) list.children[7]);
                // The controls are hidden when both the first and last active child are already
                // fully inside the viewport, and also for an empty list.
                boolean top = offsets[0] == 0 && offsets[1] == 0;
                computeOffsets(offsets, GameScreen.findLastActive(list), true, (MapTile) list.children[7]);
                boolean btm = offsets[0] == 0 && offsets[1] == 0;
                scrollable = !(top && btm);
            }
            setEnabledState(scrollable, (MapTile) list.children[5]);
            setEnabledState(scrollable, (MapTile) list.children[6]);
        }
    }

    public static void selectItem(int index, MapTile map) {
        // Restores one saved record: index 0 goes to root.children[9].children[13], 1 to
        // children[14] and 2 to children[6]; any other index only resets the record's read
        // position.
        MapTile src = ((MapTile[]) ((MapTile[]) map.children[0])[0].children[0])[index];
        GameScreen.setPosIndex(0, src);
        if (index == 0) {
            readNode(src, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[13]);
            return;
        }
        if (index == 1) {
            readNode(src, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[14]);
            return;
        }
        if (index == 2) {
            readNode(src, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[6]);
        }
    }

    public static void setEnabledState(boolean flag, MapTile aMap) {
        switch (aMap.kind) {
        // Kind 156 attaches the model at index 0 to the root or detaches it; kind 146 forwards to
        // its children[0].
        case 156: {
            MapTile model = (MapTile) GameScreen.popObject(0, (MapTile) ((MapTile) aMap.children[0]).children[0]);
            if (flag) {
                setChildContent(GameUtil.getRoot(), model);
                return;
            }
            setChildContent(null, model);
            return;
        }
        case 146: {
            MapTile src92 = (MapTile) aMap.children[0];
            if (src92 != null) {
                setEnabledState(flag, src92);
            }
            return;
        }
        default:
            // Other kinds do work only when state changes, calling updateLayout before and after;
            // a kind-57 multi-line text with flags set gets one more update in between.
            if (aMap.state != (flag ? 1 : 0)) {
                GameUtil.updateLayout(aMap);
                aMap.state = (short) (flag ? 1 : 0);
                if (aMap.kind == 57 && GameLogic.hasAnyFlag(aMap) && aMap.count != 0) {
                    GameUtil.updateLayout(aMap);
                }
                GameUtil.updateLayout(aMap);
            }
        }
    }

    public static void releaseMedia(MapTile n) {
        if (n.children[4] != null) {
            // Refreshes the display of children[4] first, then drops both buttons' content and
            // detaches children[5].
            GameLogic.refreshDisplay((MapTile) n.children[4]);
        }
        ((MapTile[]) n.children[3])[0].children[0] = null;
        ((MapTile[]) n.children[3])[1].children[0] = null;
        if (n.children[5] != null) {
            setChildContent(null, (MapTile) n.children[5]);
            n.children[5] = null;
        }
        // The resource in children[1] is released only when children[2] is set, and both slots are
        // then cleared.
        if (n.children[2] != null) {
            GameUtil.releaseResource((MapTile) n.children[1], GameLogic.getPrimary());
            n.children[1] = null;
            n.children[2] = null;
        }
    }

    private static void fillColorRect(short x, short y, short w, short h, int rd, int gr, int bl, MapTile canvas) {
        ((Graphics) canvas.children[7]).setColor(rd, gr, bl);
        // Moves the rectangle by the canvas offsets in index and timer and clips it to the canvas
        // clip; no check for an empty result is made, and the width and height are passed on as
        // computed.
        short screenX = (short) (x + canvas.index);
        short screenY = (short) (y + canvas.timer);
        short left = screenX;
        short top = screenY;
        int clipRight = canvas.maxValue + canvas.count;
        int right = screenX + w;
        int clipBottom = canvas.extra + canvas.limit;
        int bottom = screenY + h;
        if (canvas.maxValue > screenX)
            left = canvas.maxValue;
        if (canvas.extra > screenY)
            top = canvas.extra;
        if (clipRight < right)
            right = clipRight;
        if (clipBottom < bottom)
            bottom = clipBottom;
        short width = (short) (right - left);
        short height = (short) (bottom - top);
        GameUtil.setClip2((int) left, (int) top, (int) width, (int) height, canvas);
        ((Graphics) canvas.children[7]).fillRect(left, top, width, height);
    }

    public static void adjustSpacing(int dy, MapTile aMap) {
        switch (aMap.kind) {
        case 10:
        case 162: {
            // For kinds 10 and 162, whatever applyStyle takes off the summed counts is added to
            // children[5] and to values[1]. Example: counts going from 50 to 30 add 20 to both.
            int ref = GameScreen.sumCounts(aMap);
            GameUtil.applyStyle(dy, aMap);
            ref -= GameScreen.sumCounts(aMap);
            addOffset(ref, (MapTile) aMap.children[5]);
            aMap.values[1] = ref + aMap.values[1];
            return;
        }
        default:
            GameUtil.applyStyle(dy, aMap);
        }
    }

    public static void relinkButtons(MapTile dialog) {
        // Runs only when children[5] exists; the two buttons take the items at indexes 1 and 2 of
        // children[2], and children[5] is reparented under children[4].
        if (dialog.children[5] != null) {
            MapTile src = (MapTile) GameScreen.popObject(1, (MapTile) dialog.children[2]);
            ((MapTile[]) dialog.children[3])[0].children[0] = src;
            src = (MapTile) GameScreen.popObject(2, (MapTile) dialog.children[2]);
            ((MapTile[]) dialog.children[3])[1].children[0] = src;
            setChildContent((MapTile) dialog.children[4], (MapTile) dialog.children[5]);
        }
    }

    public static void releaseView(MapTile map) {
        // values[1] is set to 6 before the display refresh, then the view and its optional
        // children are detached, and the resource in children[6] is released.
        map.values[1] = 6;
        GameLogic.refreshDisplay(map);
        setChildContent(null, map);
        map.children[9] = null;
        if (map.children[8] != null) {
            setChildContent(null, (MapTile) map.children[8]);
            map.children[8] = null;
        }
        map.children[10] = null;
        if (map.children[7] != null) {
            setChildContent(null, (MapTile) map.children[7]);
            map.children[7] = null;
        }
        if (map.children[6] != null) {
            GameUtil.releaseResource((MapTile) map.children[6], GameLogic.getPrimary());
            map.children[6] = null;
        }
    }

    private static void unlinkTree(boolean flag, MapTile p) {
        // Kinds drawn directly by paintNode have no children, so they only give up the root's
        // focus slot.
        switch (p.kind) {
        case 12:
        case 27:
        case 50:
        case 57:
        case 58:
        case 78:
        case 119:
            if (!flag) {
                MapTile root = GameUtil.getRoot();
                if (root.children[4] == p) {
                    GameLogic.attachToRoot(root);
                }
            }
            return;
        default:
        }
        // While unlinking, a node held in root.children[4] hands that slot back to the root
        // itself.
        if (!flag) {
            MapTile root = GameUtil.getRoot();
            if (root.children[4] == p) {
                GameLogic.attachToRoot(root);
            }
        }
        // Children are visited through the first-child and sibling links before the node itself
        // gets code -122.
        for (MapTile m = (MapTile) p.children[3]; m != null; m = (MapTile) m.children[0]) {
            unlinkTree(flag, m);
        }
        GameScreen.updateLoop(p, -122, flag ? 1 : 0, p);
    }

    public static void drawImage(int index, MapTile canvas, short x, short y, short wmod, short hmod, boolean mX,
            boolean mY, MapTile sheet) {
        // The sheet table holds eight shorts per frame: 0..3 are the source rectangle, 4..5 an
        // offset added to x and y, and 6..7 the tile size used when mirrored. Example: frame 3
        // reads entries 24..31.
        short[] src = (short[]) sheet.children[1];
        index <<= 3;
        x += src[index + 4];
        y += src[index + 5];
        // Mirrored drawing goes through drawTile relative to the canvas offsets; unmirrored frames
        // are drawn straight from the source rectangle.
        if (mX || mY) {
            GameLogic.drawTile((MapTile) sheet.children[0],
                    src[index + 6], src[index + 7],
                    (short) (x - canvas.index), (short) (y - canvas.timer),
                    src[index + 0], src[index + 1],
                    src[index + 2], src[index + 3],
                    canvas.index, canvas.timer, wmod, hmod, canvas);
        } else {
            GameUtil.drawImageAt((MapTile) sheet.children[0], x, y,
                    src[index + 0], src[index + 1],
                    src[index + 2], src[index + 3], canvas);
        }
    }

    public static void showPage(int index, boolean attach, boolean animate, boolean select, MapTile list) {
        // values[2] is the selected page and values[3] the last shown; the previous page loses
        // focus only when it is a valid, different index.
        int previous = list.values[2];
        list.values[2] = index;
        if (previous >= 0 && previous != index && previous < list.values[1]) {
            GameUtil.setFocusFlags(false, false, ((MapTile[]) list.children[4])[previous]);
        }
        MapTile page = ((MapTile[]) list.children[4])[index];
        // The page is shaped against the viewport in children[7] before its flags are updated.
        GameLogic.applyShape(page, false, (MapTile) list.children[7]);
        GameLogic.updateFlag(true, animate, select, page);
        GameScreen.detach(list);
        if (attach) {
            GameLogic.attachToRoot(page);
        }
        list.values[3] = list.values[2];
    }

    public static void shuffle(MapTile deck) {
        // Kind 162 shuffles the deck in its children[8].
        if (deck.kind != 162) {
            GameUtil.resetNode2(deck);
            int seed = (int) System.currentTimeMillis();
            // The current time becomes the seed stored in GameScreen.rootNode.values[0] before any
            // swap.
            GameScreen.rootNode.values[0] = seed;
            // Each position 0..154 is swapped with one that randomRange picks from i and 155;
            // values[0] is then set to 156.
            for (int i = 0; i < 155; i++) {
                short rand = GameLogic.randomRange((short) i, (short) 155);
                short swap = ((short[]) deck.children[0])[i];
                ((short[]) deck.children[0])[i] = ((short[]) deck.children[0])[rand];
                ((short[]) deck.children[0])[rand] = swap;
            }
            deck.values[0] = 156;
        } else {
            shuffle((MapTile) deck.children[8]);
        }
    }

    public static void setChildContent(MapTile parent, MapTile map) {
        // Sets map's parent; container kinds pass the call to the view in children[4], and kind
        // 146 to its children[0].
        switch (map.kind) {
        case 8:
        case 14:
        case 21:
        case 22:
        case 29:
        case 30:
        case 36:
        case 43:
        case 61:
        case 66:
        case 86:
        case 98:
        case 103:
        case 106:
        case 115:
        case 116:
        case 120:
        case 122:
        case 124:
        case 127:
        case 130:
        case 153:
        case 159:
        case 163:
        case 164:
            if (map.children[4] != null) {
                setChildContent(parent, (MapTile) map.children[4]);
            }
            return;
        case 146:
            if (map.children[0] != null) {
                setChildContent(parent, (MapTile) map.children[0]);
            }
            return;
        default: {
            MapTile c = (MapTile) map.children[1];
            if (c != null) {
                // The old parent is notified before removal, so propagateFlag still finds the root
                // through the old parent chain.
                propagateFlag(false, map);
                removeNode(map, c);
            }
            map.children[1] = parent;
            if (parent != null) {
                GameScreen.linkAfter(map, parent);
                // The new parent is notified only after linking, so propagateFlag climbs the new
                // chain.
                propagateFlag(true, map);
            }
            return;
        }
        }
    }

    public static void setupToggle(int delay, int f, boolean vib, MapTile aMap) {
        GameUtil.clearNodeStack(aMap);
        aMap.state = (short) (vib ? 1 : 0);
        aMap.values[0] = delay;
        // Bits 0x10 and 0x20 are added to values[3] and the other bits are kept.
        aMap.values[3] = aMap.values[3] | 0x10;
        aMap.values[3] = aMap.values[3] | 0x20;
        aMap.values[1] = f;
        MapTile holder = new MapTile(146);
        aMap.children[6] = holder;
    }

    public static void flushBuffer(MapTile file) {
        // A file whose repeat byte is nonzero is written back: a CRC32 of the bytes after the
        // fixed header up to values[2] is stored at offset 0, then the record is written.
        if ((byte) file.repeat != 0) {
            int rmsCheck = (int) GameUtil.crc32((byte[]) file.children[0], GameLogic.getFixedSize(),
                    file.values[2] - GameLogic.getFixedSize());
            // writeInt writes at the cursor in values[1], so the cursor is reset to 0 first.
            file.values[1] = 0;
            GameUtil.writeInt(rmsCheck, file);
            GameScreen.readRecord((MapTile) file.children[2], (byte[]) file.children[0], file.values[2], true);
        }
        // The buffer and record handle are dropped in every case, written or not.
        file.children[0] = null;
        file.children[2] = null;
    }

    public static void attachMenu(MapTile src, MapTile dst) {
        MapTile engine = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
        // Kind 124 clears flag 40 on the engine and other kinds clear flag 38, before a kind-70
        // node is built into dst.children[8].
        int flagIndex = dst.kind != 124 ? 38 : 40;
        GameLogic.setFlag(flagIndex, false, engine);
        MapTile node = new MapTile(dst, (MapTile) dst.children[6], src, 70);
        dst.children[8] = node;
        GameLogic.buildChild(node);
    }

    public static void readRgb(MapTile in, short[] dst) {
        // Each byte is masked to 0..255. Example: -1 becomes 255.
        dst[0] = (short) (GameLogic.readByte(in) & 0xff);
        dst[1] = (short) (GameLogic.readByte(in) & 0xff);
        dst[2] = (short) (GameLogic.readByte(in) & 0xff);
    }

    private static void swapButtons(int b1, int b2, MapTile aMap) {
        MapTile button1 = ((MapTile[]) aMap.children[12])[b1];
        // Adds b2's amount to slot b1, keeping b1's other value, then resets b2 to 1 and 0.
        GameLogic.setSlot(b1, button1.values[1],
                button1.values[0] + ((MapTile[]) aMap.children[12])[b2].values[0], aMap);
        GameLogic.setSlot(b2, 1, 0, aMap);
    }

    public static void appendNode(MapTile p, MapTile dst) {
        // dst keeps a doubly linked list: head in children[0], tail in children[1], count in
        // values[0]; each node's children[0] is a two-entry array of previous and next.
        if (dst.children[0] == null) {
            dst.children[0] = p;
            dst.children[1] = p;
        } else {
            ((MapTile[]) ((MapTile) dst.children[1]).children[0])[1] = p;
            ((MapTile[]) p.children[0])[0] = (MapTile) dst.children[1];
            dst.children[1] = p;
        }
        dst.values[0] = dst.values[0] + 1;
    }

    public static void removeNode(MapTile node, MapTile parent) {
        MapTile next = (MapTile) node.children[0];
        MapTile previous = null;
        // Finds the node's previous sibling; if next is null the node was last, so previous
        // becomes the parent's last child.
        for (MapTile iter = (MapTile) parent.children[3]; iter != null && node != iter; iter = (MapTile) iter.children[0]) {
            previous = iter;
        }
        if (next == null) {
            parent.children[2] = previous;
        }
        if (previous != null) {
            previous.children[0] = next;
        } else {
            parent.children[3] = next;
        }
        // The node's parent slot in children[1] is left as is; setChildContent overwrites it right
        // after.
        node.children[0] = null;
        GameUtil.updateLayout(node);
    }

    public static void setColorRgb(short[] src, MapTile aMap) {
        ((short[]) aMap.children[4])[0] = src[0];
        ((short[]) aMap.children[4])[1] = src[1];
        ((short[]) aMap.children[4])[2] = src[2];
        GameUtil.updateLayout(aMap);
    }

    public static void resetTimer(MapTile dialog) {
        // A nonzero state ends the timer: when settings.values[0] is 0, setMode turns values[3]
        // into a new stamp; then state and values[1] are cleared.
        if (dialog.state != 0) {
            MapTile settings = GameLogic.getSecondary();
            if (settings.values[0] == 0) {
                int stamp = GameUtil.setMode(dialog.values[3], settings);
                dialog.values[3] = stamp;
            }
            dialog.state = 0;
        }
        dialog.values[1] = 0;
        GameLogic.refreshDisplay((MapTile) dialog.children[0]);
    }

    public static MapTile getChild(int i, MapTile aMap) {
        switch (aMap.kind) {
        // Kind 162 maps index 2 to children[6] and lower indexes to hands in children[7]; any
        // other index returns null.
        case 162:
            if (i == 2) {
                return (MapTile) aMap.children[6];
            }
            if (i < getByteH((MapTile) aMap.children[7])) {
                return getChild(i, (MapTile) aMap.children[7]);
            }
            return null;
        default: {
            int index = i;
            // Index -1 picks the entry chosen by the state byte.
            if (i == -1) {
                index = (byte) aMap.state;
            }
            return ((MapTile[]) aMap.children[0])[index];
        }
        }
    }

    public static int computeHeight(MapTile map) {
        // Clamps the score plus counts to between 1 and the threshold. Example: threshold 250
        // turns 300 into 250 and keeps 120; a sum of 0 or less makes hasNoRemaining true, which
        // returns 250.
        int limit = getThreshold(GameScreen.getMeasure(map));
        int current = GameUtil.getScore(map) + GameScreen.sumCounts(map);
        if (hasNoRemaining(map, (MapTile) map.children[5])) {
            return limit;
        }
        if (current < 1) {
            return 1;
        }
        if (current > limit) {
            return limit;
        }
        return current;
    }

    public static boolean sameContent(MapTile str, MapTile cmp) {
        // Texts are equal when they have the same length and the same shorts.
        int len = GameScreen.lengthOfString((short[]) cmp.children[0]);
        if (GameScreen.lengthOfString((short[]) str.children[0]) != len) {
            return false;
        }
        short[] s = (short[]) str.children[0];
        for (int i = 0; i < len; i++) {
            if (((short[]) cmp.children[0])[i] != s[i]) {
                return false;
            }
        }
        return true;
    }

    public static void updateTab(MapTile m) {
        releaseResources(m);
        // After releasing resources, the tab at values[4] is attached and shown, but only if the
        // tab list in children[8] has entries.
        if (((MapTile) m.children[8]).values[1] > 0) {
            GameLogic.attachToRoot(GameScreen.childAt(m.values[4], (MapTile) m.children[8]));
            switchTo(m.values[4], true, (MapTile) m.children[8]);
        }
    }

    public static int measureItem(MapTile glyphs, short ch, boolean first, boolean last, boolean withSpacing, MapTile metrics) {
        short[] src = (short[]) glyphs.children[1];
        // Uses the same eight-short table as drawImage: a missing glyph is 0 wide, the last glyph
        // with spacing uses width entry 2, other glyphs advance entry 6, and any but the first
        // adds offset entry 4.
        int index = GameLogic.binarySearch(GameScreen.mapChar(ch, last, metrics), metrics);
        int advance;
        if (index == 65535) {
            advance = 0;
        } else {
            index <<= 3;
            if (last && withSpacing) {
                advance = src[index + 2];
            } else {
                advance = src[index + 6];
            }
            if (!first) {
                advance += src[index + 4];
            }
        }
        return advance;
    }

    public static void addOffset(int amount, MapTile map) {
        switch (map.kind) {
        case 160:
            addOffset(amount, (MapTile) map.children[0]);
            return;
        default:
            // limit is cleared, so isSet turns false; the total is capped at 99999999.
            map.limit = 0;
            map.values[1] = map.values[1] + amount;
            if (map.values[1] > 99999999) {
                map.values[1] = 99999999;
            }
        }
    }

    public static MapTile getNodeAt(int index, MapTile model) {
        switch (model.kind) {
        case 26:
            // Kind 26 keeps its children in a Vector; other kinds walk the sibling chain, so an
            // index past the end throws NullPointerException.
            return (MapTile) ((Vector) model.children[0]).elementAt(index);
        default:
            MapTile cur = (MapTile) model.children[3];
            for (int i = 0; i < index; i++) {
                cur = (MapTile) cur.children[0];
            }
            return cur;
        }
    }

    public static int getLength(MapTile a) {
        switch (a.kind) {
        case 93:
            // For text this is the array's capacity, not the text length; ensureCapacity and
            // copyText rely on that.
            return ((short[]) a.children[0]).length;
        case 114:
            // Kind 114 reports 0 when it has no array yet.
            return a.children[0] == null ? 0 : ((int[]) a.children[0]).length;
        default:
            return a.values[0];
        }
    }

    public static void setIntField(int field, int v, MapTile aMap) {
        switch (aMap.kind) {
        // Kind 67 writes the field; kind 160 passes it to children[0] and other kinds to
        // children[5], so the chain must end at a kind-67 node.
        case 67:
            ((int[]) aMap.children[0])[field] = v;
            return;
        case 160:
            setIntField(field, v, (MapTile) aMap.children[0]);
            return;
        default:
            setIntField(field, v, (MapTile) aMap.children[5]);
            return;
        }
    }

    public static int getSize(MapTile p) {
        switch (p.kind) {
        // Kind 90 adds 8 to its children's sizes, kind 99 stores its size, and others take 4 plus
        // their length. Example: two plain children of lengths 10 and 6 give 8 + 14 + 10 = 32.
        case 90: {
            int size = 8;
            for (int i = 0; i < p.values[0]; i++) {
                size += getSize(((MapTile[]) p.children[0])[i]);
            }
            return size;
        }
        case 99:
            return p.values[1];
        default:
            return 4 + getLength(p);
        }
    }

    public static void notifyAction(MapTile node) {
        // Only kind 38 acts: it sends -64 and saves records from the current node's first entry.
        if (node.kind != 38) {
            return;
        }
        GameScreen.checkKey(-64, (MapTile) ((MapTile) node.children[9]).children[4]);
        GameUtil.saveRecords(1, ((MapTile[]) getCurrent().children[0])[0]);
    }

    public static void copyText(short[] chars, int start, int count, MapTile text) {
        // Copying the node's own buffer into itself does nothing.
        if (text.children[0] == chars) {
            return;
        }
        text.children[0] = null;
        // The buffer holds exactly count shorts plus the terminator, which goes at getLength - 1,
        // index count.
        text.children[0] = new short[count + 1];
        GameUtil.copyShorts((short[]) text.children[0], chars, 0, start, count);
        ((short[]) text.children[0])[getLength(text) - 1] = 0;
    }

    // Moves the ticker content in children[5] back right by half its width once it has scrolled that far.
    public static void wrapAround(short half, MapTile node) {
        MapTile content = (MapTile) node.children[5];
        // Only x changes; y is read back, so it stays where it was.
        GameScreen.setPos((short) (GameScreen.getLayoutL(content) + half), GameScreen.getLayoutK(content), content);
    }
}
