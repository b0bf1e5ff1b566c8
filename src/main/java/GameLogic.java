import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameLogic {

    /**
     * Stores mode in values[0], refreshes the first entry of the slot array at
     * children[0].children[3] with false, then lets processSwitch update the node in children[2].
     * handleKey calls it with mode 70.
     */
    public static void setMode(int mode, MapTile node) {
        node.values[0] = mode;
        GameUtil.refreshSlots(false, ((MapTile[]) ((MapTile) node.children[0]).children[3])[0]);
        processSwitch((MapTile) node.children[2]);
    }

    /**
     * Delegates to PageNodeOps.measureItem, taking the two font parts from children[0] and
     * children[1] and always passing true as the last flag.
     */
    public static int charAdvance(short ch, boolean atLineStart, boolean flag1, MapTile font) {
        return PageNodeOps.measureItem((MapTile) font.children[0], ch, atLineStart, flag1, true, (MapTile) font.children[1]);
    }

    /**
     * children[2] holds the javax.microedition.media.Player; with none set the call returns at
     * once, so a second call after a close does nothing.
     */
    public static void closePlayer(MapTile node) {
        if (node.children[2] == null) {
            return;
        }
        // The lock is taken before the node leaves the GameScreen singleton's player list in
        // children[0]; decrementLock releases it after the player is closed and the reference is
        // cleared, and a failing close is caught so that release is still reached.
        GameScreen.acquireLock();
        GameUtil.removeFromArray(node, (MapTile) GameScreen.getSingleton().children[0]);
        try {
            ((Player) node.children[2]).close();
        } catch (Exception ex) {
        }
        node.children[2] = null;
        PageNodeOps.decrementLock();
    }

    /**
     * Walks children[4] until it reaches a node of kind 102 or 70 and applies setMode(70) there; a
     * node of any other kind must have such a node further down its children[4] chain.
     */
    public static void handleKey(MapTile node) {
        short kind = node.kind;
        if (kind != 102 && kind != 70) {
            handleKey((MapTile) node.children[4]);
            return;
        }
        setMode(70, node);
    }

    /**
     * Sums maxValue down the children[1] chain, subtracting each linked child's flags[0]. Example:
     * a node with maxValue 10 whose child has maxValue 5, flags[0] 2 and no further child gives 10
     * + 5 - 2 = 13.
     */
    public static short totalOffset(MapTile node) {
        MapTile child = (MapTile) node.children[1];
        if (child == null) {
            return node.maxValue;
        }
        return (short) (node.maxValue + totalOffset(child) - child.flags[0]);
    }

    /**
     * For kinds other than 47 the answer depends only on the low byte of state: 0 or 6 is inactive
     * and anything else active, so state 0x106 counts as inactive. Kind 47 is active exactly when
     * children[1] is set.
     */
    public static boolean isActive(MapTile node) {
        if (node.kind != 47) {
            if ((byte) node.state == 6 || (byte) node.state == 0) {
                return false;
            }
            return true;
        }
        if (node.children[1] != null) {
            return true;
        }
        return false;
    }

    /**
     * attachToRoot rebuilds the focus chain before target is rewired: node goes to children[1],
     * node1 to children[3], children[0] is cleared and the node in children[4] joins the root
     * layout list. node1, when present, then gets onKey(1).
     */
    public static void linkNode(MapTile node, MapTile node1, MapTile target) {
        attachToRoot(GameUtil.getRoot());
        target.children[1] = node;
        target.children[3] = node1;
        target.children[0] = null;
        refreshLayout((MapTile) target.children[4]);
        if (node1 != null) {
            GameScreen.onKey(1, node1);
        }
    }

    /**
     * attachToRoot and notifyAction come first; the root's children[5] gets updateLoop code -115
     * only the first time, because root.flags[2] is set to 1 afterwards. The current music is
     * closed last on every call.
     */
    public static void startLoad(MapTile node) {
        attachToRoot(node);
        PageNodeOps.notifyAction(node);
        MapTile root = GameUtil.getRoot();
        if (root.flags[2] == 0) {
            MapTile child = (MapTile) root.children[5];
            if (child != null) {
                GameScreen.updateLoop(child, -115, -1, child);
            }
            root.flags[2] = 1;
        }
        closePlayer(GameScreen.currentMusic);
    }

    /**
     * Creates the child from children[1] and 99 on first use only, then resets the node; later
     * calls keep the existing child and skip the reset.
     */
    public static void ensureChild(MapTile node) {
        if (node.children[0] == null) {
            MapTile child = new MapTile((MapTile) node.children[1], 99);
            node.children[0] = child;
            GameUtil.resetNode2(node);
        }
    }

    /**
     * Marks target ready, sets index to -1, stores node1 in children[9], state in values[0] and 0
     * in values[1], attaches target under parent and registers it in the root layout list.
     */
    public static void setupNode(int state, MapTile parent, MapTile node1, MapTile target) {
        PageNodeOps.setReady(target);
        target.index = -1;
        target.children[9] = node1;
        target.values[0] = state;
        target.values[1] = 0;
        GameScreen.setChild(parent, target);
        refreshLayout(target);
    }

    /**
     * item is both appended to the dialog's children[0] list and linked to its children[1] node.
     */
    public static void copyState(MapTile item, MapTile dialog) {
        PageNodeOps.appendNode(item, (MapTile) dialog.children[0]);
        GameUtil.linkChild(item, (MapTile) dialog.children[1]);
    }

    /**
     * Unlike the overload taking idx2, this form stores node in children[6], sets values[3] = 4
     * and values[4] = -1, and attaches node under target after resetNode.
     */
    public static void setPosition(int state, int idx1, MapTile node, MapTile target) {
        resetNode(target);
        target.children[6] = node;
        target.values[4] = -1;
        target.values[0] = state;
        target.values[3] = 4;
        target.values[1] = idx1;
        GameScreen.setChild(target, node);
    }

    /**
     * Resets all three slots, counting down from 2: each container in children[21] is disabled and
     * its colored node in children[16] gets color entry 0 of children[23], the same entry
     * updateTurn gives a slot with no result.
     */
    public static void updateSlots(MapTile node) {
        short[] color = ((short[][]) node.children[23])[0];
        for (int idx = 2; idx >= 0; idx--) {
            PageNodeOps.setEnabledState(false, ((MapTile[]) node.children[21])[idx]);
            PageNodeOps.setColorRgb(color, ((MapTile[]) node.children[16])[idx]);
        }
    }

    /**
     * Fills count bytes of bytes from offset through the stream node in children[1] and returns
     * offset + count, the next free position, so successive calls can be chained.
     */
    public static int readBytes(MapTile node, int count, byte[] bytes, int offset) {
        readStream(bytes, offset, count, (MapTile) node.children[1]);
        return offset + count;
    }

    /**
     * When state is 0 the node in children[8] first gets setLevel(2, -68); the node is then
     * removed and children[8] gets applyDelta with 0 and values[4].
     */
    public static void refreshView(MapTile node) {
        if (node.state == 0) {
            GameScreen.setLevel((MapTile) node.children[8], 2, -68);
        }
        GameScreen.removeFrom(node);
        GameScreen.applyDelta((MapTile) node.children[8], 0, node.values[4]);
    }

    /**
     * The result starts from node1's short string and text's shorts are appended to it by
     * appendShorts; openResource uses this to build a resource name from a pattern followed by a
     * part number.
     */
    public static MapTile cloneShape(MapTile text, MapTile node1) {
        short[] chars = (short[]) text.children[0];
        MapTile result = new MapTile((short[]) node1.children[0]);
        PageNodeOps.appendShorts(chars, result);
        return result;
    }

    /**
     * Maps a part code to a new node: -24, -28, -29 and -25 each build one, -23 reuses the -25
     * form through recursion, and any other code returns null. -28 and -29 differ only in the
     * third argument, -30 versus -31.
     */
    public static MapTile createPart(int code, MapTile node) {
        MapTile child = null;
        if (code == -24) {
            child = new MapTile(26, 786456, 12, 14, 0, 7, -61, 6);
        } else if (code == -28 || code == -29) {
            int idx1 = -30;
            if (code == -29) {
                idx1 = -31;
            }
            child = new MapTile(29, 819225, idx1, -61, 25, 26);
        } else if (code == -25) {
            child = new MapTile(27, 1376298, 103);
        } else if (code == -23) {
            child = createPart(-25, node);
        }
        return child;
    }

    /**
     * Returns the node kept in GameScreen.rootNode.children[1], creating it with 138 on the first
     * call; this is a different node from the one GameUtil.getRoot returns.
     */
    public static MapTile getRoot() {
        MapTile root = GameScreen.rootNode;
        if (root.children[1] == null) {
            MapTile node = new MapTile(138);
            root.children[1] = node;
        }
        return (MapTile) root.children[1];
    }

    /**
     * Ready means no current child in children[0] and either isActive holds or children[3] is set.
     */
    public static boolean isReady(MapTile node) {
        if (node.children[0] == null && (isActive(node) || node.children[3] != null)) {
            return true;
        }
        return false;
    }

    /**
     * Kind 162 defers to its children[8]; other kinds compare values[0] with 78, so 78 gives true
     * and 79 gives false.
     */
    public static boolean hasValue(MapTile node) {
        if (node.kind != 162) {
            if (node.values[0] <= 78) {
                return true;
            }
            return false;
        }
        return hasValue((MapTile) node.children[8]);
    }

    /**
     * computeOffsets fills the two shorts for node relative to view, and view is then shifted by
     * them; moveSelection uses this to bring an item into view.
     */
    public static void applyShape(MapTile node, boolean flag, MapTile view) {
        short[] offsets = new short[2];
        PageNodeOps.computeOffsets(offsets, node, flag, view);
        GameUtil.offsetBounds(offsets[0], offsets[1], view);
    }

    /**
     * Sets values[3] = 1 and values[4] = idx2 after resetNode; unlike the overload with a node
     * argument it links and attaches nothing.
     */
    public static void setPosition(int state, int idx1, int idx2, MapTile target) {
        resetNode(target);
        target.values[4] = idx2;
        target.values[0] = state;
        target.values[3] = 1;
        target.values[1] = idx1;
    }

    /**
     * Follows children[0] until a node of kind 136; only the walk depends on node, and the answer
     * is whether the GameScreen singleton's state is nonzero.
     */
    public static boolean isAudioOn(MapTile node) {
        if (node.kind != 136) {
            return isAudioOn((MapTile) node.children[0]);
        }
        return GameScreen.getSingleton().state != 0;
    }

    /**
     * Skips nodes of kind 13 through children[0] and returns children[1] of the first node of
     * another kind.
     */
    public static MapTile findOwner(MapTile node) {
        if (node.kind != 13) {
            return (MapTile) node.children[1];
        }
        return findOwner((MapTile) node.children[0]);
    }

    /**
     * Entries are stored in triples; this reads the first field of triple line.
     */
    public static int lineStart(MapTile lines, int line) {
        return ((int[]) lines.children[0])[3 * line + 0];
    }

    /**
     * Reads slot 5 of the container at GameUtil.getRoot().children[9].
     */
    public static MapTile getPrimary() {
        return (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[5];
    }

    /**
     * Reads slot 8 of the same container getPrimary uses.
     */
    public static MapTile getSecondary() {
        return (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[8];
    }

    public static void setFlag(int idx, boolean flag, MapTile node) {
        GameUtil.setPlayerState(idx, flag, node);
    }

    /**
     * Hides the first values[0] entries of children[0]; entries past that count are left as they
     * are.
     */
    public static void resetAll(MapTile node) {
        for (int idx = 0; idx < node.values[0]; idx++) {
            PageNodeOps.setVisibleFlag(false, ((MapTile[]) node.children[0])[idx]);
        }
    }

    /**
     * Writes x to maxValue, y to extra, width to count and height to limit, with no layout
     * refresh.
     */
    public static void setBounds(short x, short y, short width, short height, MapTile node) {
        node.maxValue = x;
        node.extra = y;
        node.count = width;
        node.limit = height;
    }

    /**
     * The new child is built from node and children[6] with 71, stored in children[8], and
     * buildChild then attaches a form chosen by the child's kind.
     */
    public static void createSub(MapTile node) {
        MapTile child = new MapTile(node, (MapTile) node.children[6], 0, 71);
        node.children[8] = child;
        buildChild(child);
    }

    /**
     * After GameUtil.linkNode, target.children[3] is replaced with a new text built from text with
     * 93, which toUpperCase then converts.
     */
    public static void layoutPair(MapTile node, MapTile node1, int idx, MapTile text, MapTile target) {
        GameUtil.linkNode(node, node1, idx, target);
        MapTile child = new MapTile(text, 93);
        target.children[3] = child;
        GameUtil.toUpperCase((MapTile) target.children[3]);
    }

    /**
     * Marks the hrcc object as exiting, notifies leftNode and resets the GameScreen singleton
     * before any platform request. A failing platformRequest is ignored, so notifyDestroyed is
     * reached on every path.
     */
    public static void exitApp(hrcc midlet) {
        midlet.exiting = true;
        PageNodeOps.notifyAction(GameScreen.leftNode);
        PageNodeOps.resetAll(GameScreen.getSingleton());
        System.gc();
        if (midlet.openUrlOnExit) {
            try {
                ((MIDlet) midlet).platformRequest(midlet.exitUrl);
            } catch (Exception ex) {
            }
        }
        ((MIDlet) midlet).notifyDestroyed();
    }

    public static MapTile getLast(MapTile node) {
        if (node.kind != 10) {
            return PageNodeOps.getChild(-1, node);
        }
        return (MapTile) node.children[6];
    }

    public static boolean tryMove(MapTile src, int type, int code, MapTile node1) {
        if (PageNodeOps.handleEvent(src, type, code, (MapTile) node1.children[4])) {
            return true;
        }
        return false;
    }

    /**
     * Stores a size in extra and repeat. updateLayout runs once before the change and once after
     * refresh, so it is called with the node at both its old and its new size.
     */
    public static void setOffsetPos(short x, short y, MapTile node) {
        GameUtil.updateLayout(node);
        node.extra = x;
        node.repeat = y;
        GameUtil.refresh(node);
        GameUtil.updateLayout(node);
    }

    /**
     * Reads the Player state under the lock and returns 0, the value of Player.CLOSED, when
     * children[2] is empty.
     */
    public static int getPlayerState(MapTile node) {
        GameScreen.acquireLock();
        int state = 0;
        if (node.children[2] != null) {
            state = ((Player) node.children[2]).getState();
        }
        PageNodeOps.decrementLock();
        return state;
    }

    /**
     * count is read once, so splitLines runs as many times as values[1] held on entry even if the
     * calls change values[1].
     */
    public static void flushQueue(MapTile node) {
        int count = node.values[1];
        for (int idx1 = 0; idx1 < count; idx1++) {
            GameScreen.splitLines(node, 0);
        }
    }

    /**
     * Gives the x position setSlot uses for a placement code: 0 and 1 give 64, 3 gives 69, any
     * code other than 0 to 3 gives 46, and 2 reads children[22][6], which setTabPos writes.
     */
    public static int getColor(int idx, MapTile node) {
        if (idx == 0) {
            return 64;
        }
        if (idx == 1) {
            return 64;
        }
        if (idx == 2) {
            return ((int[]) node.children[22])[6];
        }
        if (idx == 3) {
            return 69;
        }
        return 46;
    }

    /**
     * All three branches make the same GameScreen.handleKey(0, node) call, so kind does not change
     * what happens.
     */
    public static void dispatchEvent(MapTile node) {
        switch (node.kind) {
            case 10:
                GameScreen.handleKey(0, node);
                break;
            case 162:
                GameScreen.handleKey(0, node);
                break;
            default:
                GameScreen.handleKey(0, node);
                break;
        }
    }

    /**
     * Returns a fresh three-element array; source must hold at least three entries, and later
     * changes to source do not reach the copy.
     */
    public static short[] copyVec3(short[] source) {
        short[] copy = new short[3];
        copy[0] = source[0];
        copy[1] = source[1];
        copy[2] = source[2];
        return copy;
    }

    /**
     * Writes a rectangle into elements 4 to 7 of the node's int data in children[1], which must
     * hold at least eight ints; applyPatch reads elements 4 and 5 as offsets.
     */
    private static void setRect(short x, short y, short s, short s1, MapTile node) {
        int[] ints = (int[]) node.children[1];
        ints[4] = x;
        ints[5] = y;
        ints[6] = s;
        ints[7] = s1;
    }

    /**
     * children[1] is the head of the list that skipUntil drops entries from.
     */
    public static MapTile getSubItem(MapTile node) {
        return (MapTile) node.children[1];
    }

    /**
     * Adds node to the layout list in GameUtil.getRoot().children[6] unless it is already there;
     * refreshDisplay below is its inverse.
     */
    public static void refreshLayout(MapTile node) {
        GameUtil.addIfMissing(node, (MapTile) GameUtil.getRoot().children[6]);
    }

    /**
     * Removes node from the same root layout list that refreshLayout adds to.
     */
    public static void refreshDisplay(MapTile node) {
        GameUtil.removeChild(node, (MapTile) GameUtil.getRoot().children[6]);
    }

    /**
     * The index into pool.children[1] comes from PageNodeOps.maskShift(id, 32767, 0) and must fall
     * inside the array.
     */
    public static MapTile findResource(int id, MapTile pool) {
        return ((MapTile[]) pool.children[1])[PageNodeOps.maskShift(id, 32767, 0)];
    }

    /**
     * Zeros the first four ints of children[9], which must hold at least four.
     */
    public static void clearScores(MapTile node) {
        for (int idx = 0; idx < 4; idx++) {
            ((int[]) node.children[9])[idx] = 0;
        }
    }

    /**
     * Forwards to GameUtil.handValue with the middle flag false; callers in this class score a
     * hand as 0 when handValue(false, hand) exceeds 21.
     */
    public static int handValue(boolean soft, MapTile hand) {
        return GameUtil.handValue(soft, false, hand);
    }

    /**
     * Always drops at least one entry. It stops when the list is empty or its head has slot stopSlot;
     * the matching head is kept.
     */
    public static void skipUntil(int stopSlot, MapTile list) {
        // The head is reread on each test because unlinkFirst changes children[1].
        do {
            GameScreen.unlinkFirst(list);
        } while (getSubItem(list) != null && PageNodeOps.getSlot(getSubItem(list)) != stopSlot);
    }

    /**
     * Mode 0 gives 0, mode 1 half of from - to, and any other mode the full difference. The
     * halving is an arithmetic shift, so from 10, to 3 gives 3 but from 3, to 10 gives -4.
     */
    public static short computeDelta(byte mode, short from, short to) {
        int delta = 0;
        if (mode != 0) {
            delta = (short) (from - to);
            if (mode == 1) {
                delta >>= 1;
            }
        }
        return (short) delta;
    }

    /**
     * Builds a one-character short string; shorts[1] = 0 is the terminator that ends it.
     */
    public static MapTile newBuffer(short value) {
        short[] shorts = new short[2];
        shorts[0] = value;
        shorts[1] = 0;
        return new MapTile(shorts);
    }

    public static void setTimerCount(short value, MapTile node) {
        node.flags[5] = value;
    }

    public static void clearCurrent(MapTile node) {
        node.children[0] = null;
    }

    /**
     * Size of the record-store header that openStore reserves for the checksum; payload bytes
     * start at this offset.
     */
    public static int getFixedSize() {
        return 4;
    }

    /**
     * Any nonzero state counts, not only its low byte.
     */
    public static boolean hasAnyFlag(MapTile node) {
        return node.state != 0;
    }

    /**
     * Sets or clears bit 0x100 and keeps the other bits. Example: 0x0005 with true gives 0x0105,
     * and 0x0105 with false gives 0x0005.
     */
    public static short setBit(short value, boolean flag) {
        if (flag) {
            return (short) (value | 0x100);
        }
        return (short) (value & ~0x100);
    }

    /**
     * Binds resources to a node by kind. Most cases pop objects by fixed index from the node's
     * object list and store them in fixed children slots, so the indexes and slots must match the
     * loaded data, and an entry of the wrong type throws ClassCastException at its cast. Kinds
     * without a case fall to PageNodeOps.refreshFrom.
     */
    public static void updateWidget(MapTile node) {
        switch (node.kind) {
            // Kind 3 setup: two labels from indexes 48 and 49, four color arrays from 8 to 11,
            // three containers, labels and colored nodes, and six entries of children[19], three
            // from indexes 12 to 14 with 150 and three from 15 to 17 with 200; refreshItems runs
            // the first three for a busted slot and the others otherwise.
            case 3: {
                GameUtil.bindControls(node);
                MapTile objects = (MapTile) ((MapTile) node.children[13]).children[0];
                MapTile node2 = (MapTile) GameScreen.popObject(0, objects);
                node.children[20] = node2;
                for (int idx = 0; idx < 2; idx++) {
                    ((MapTile[]) node.children[17])[idx] = (MapTile) GameScreen.popObject(48 + idx, objects);
                }
                for (int idx = 0; idx < 4; idx++) {
                    ((short[][]) node.children[23])[idx] = (short[]) GameScreen.popObject(8 + idx, objects);
                }
                // Each of the three slots gets its container from indexes 2 to 4 and its label
                // from 5 to 7, plus a new colored node placed in the container and brought to
                // front; updateSlots and updateTurn later recolor children[16][idx] from
                // children[23].
                for (int idx = 0; idx < 3; idx++) {
                    ((MapTile[]) node.children[21])[idx] = (MapTile) GameScreen.popObject(2 + idx, objects);
                    ((MapTile[]) node.children[18])[idx] = (MapTile) GameScreen.popObject(5 + idx, objects);
                    short[] shorts = GameScreen.makeShorts(46, 40, 101);
                    short[] shorts1 = GameScreen.makeShorts(254, 255, 188);
                    ((MapTile[]) node.children[16])[idx] = new MapTile(shorts, shorts1, 1, 1);
                    PageNodeOps.setChildContent(((MapTile[]) node.children[21])[idx], ((MapTile[]) node.children[16])[idx]);
                    GameUtil.bringToFront(((MapTile[]) node.children[16])[idx]);
                    MapTile node3 = (MapTile) GameScreen.popObject(12 + idx, objects);
                    ((MapTile[]) node.children[19])[0 + idx] = new MapTile(node3, 150, 17);
                    MapTile node4 = (MapTile) GameScreen.popObject(15 + idx, objects);
                    ((MapTile[]) node.children[19])[3 + idx] = new MapTile(node4, 200, 17);
                }
                // values[1] of the object list is set to 24 before the six pops with index -1; the
                // Integers go to children[22][7] to [12], above the six totals refreshItems caches
                // in [0] to [5] and the x value setTabPos writes in [6].
                objects.values[1] = 24;
                for (int idx = 0; idx < 6; idx++) {
                    int intValue = ((Integer) GameScreen.popObject(-1, objects));
                    ((int[]) node.children[22])[7 + idx] = intValue;
                }
                // loadChildren fills entries 0 and 2 to 7 of children[9] from the list in
                // children[14]; children[19][6] is then built around a new MapTile(26).
                loadChildren((MapTile) node.children[14], (MapTile[]) node.children[9]);
                ((MapTile[]) node.children[19])[6] = new MapTile(new MapTile(26), 17);
                break;
            }
            case 21:
            case 159:
                GameScreen.initLinks(node);
                break;
            // Kind 22 fills a results view: children[10] holds label nodes and children[11] value
            // texts, laid out as rows of 9 cells, and stats is the node at
            // GameUtil.getRoot().children[9].children[14].
            case 22: {
                PageNodeOps.refreshFrom(node);
                MapTile objects = (MapTile) node.children[2];
                MapTile node2 = (MapTile) GameScreen.popObject(5, objects);
                node.children[9] = node2;
                node2 = (MapTile) node.children[9];
                // values[0] is forced to 9 and children[4] is replaced by a 9-slot array holding
                // the first min(9, values[1]) old entries. Example: values[1] = 12 keeps 9
                // entries, and values[1] = 4 keeps 4 and leaves 5 nulls.
                node2.values[0] = 9;
                MapTile[] trimmed = new MapTile[node2.values[0]];
                int keptCount;
                if (node2.values[0] < node2.values[1]) {
                    keptCount = node2.values[0];
                } else {
                    keptCount = node2.values[1];
                }
                for (int idx1 = 0; idx1 < keptCount; idx1++) {
                    trimmed[idx1] = ((MapTile[]) node2.children[4])[idx1];
                }
                node2.children[4] = trimmed;
                node2 = (MapTile) GameScreen.popObject(6, objects);
                node.children[12] = node2;
                for (int idx1 = 0; idx1 < 9; idx1++) {
                    ((MapTile[]) node.children[13])[idx1] = (MapTile) GameScreen.popObject(7 + idx1, objects);
                }
                MapTile stats = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[14];
                for (int idx1 = 0; idx1 < 8; idx1++) {
                    ((MapTile[]) node.children[10])[0 + idx1] = (MapTile) GameScreen.popObject(16 + idx1, objects);
                }
                MapTile[] nodes1 = (MapTile[]) node.children[11];
                // Finds the highest stats.children[1] value among the two entries whose
                // stats.children[3] count is positive, counting ties. When every entry is skipped
                // or tied and that value is negative, the index becomes -1, so index 39 is popped
                // instead of 40 or 41. Example: counts {3, 0} and values {-50, 8} give highest 0,
                // tied 1, skipped 1, and -50 < 0 turns it into -1.
                int highest = -1;
                int highestValue = -2147483647;
                int highSkipped = 0;
                int highTied = 0;
                for (int idx5 = 0; idx5 < 2; idx5++) {
                    if (((int[]) stats.children[3])[idx5] > 0) {
                        int value = ((int[]) stats.children[1])[idx5];
                        if (value > highestValue) {
                            highest = idx5;
                            highestValue = value;
                            highTied = 1;
                        } else if (value == highestValue) {
                            highTied++;
                        }
                    } else {
                        highSkipped++;
                    }
                }
                if (highSkipped >= 2 - highTied && highestValue < 0) {
                    highest = -1;
                }
                nodes1[4] = (MapTile) GameScreen.popObject(40 + highest, objects);
                MapTile[] nodes2 = (MapTile[]) node.children[11];
                // The same search for the lowest value, but the fallback to -1 happens when that
                // value is zero or more. Example: both counts positive with values 30 and 10 give
                // lowest 1; skipped 0 is below 2 - 1, so index 41 is popped. With both counts 0,
                // lowestValue stays Integer.MAX_VALUE and index 39 is used.
                int lowest = -1;
                int lowestValue = Integer.MAX_VALUE;
                int lowSkipped = 0;
                int lowTied = 0;
                for (int idx9 = 0; idx9 < 2; idx9++) {
                    if (((int[]) stats.children[3])[idx9] > 0) {
                        int value = ((int[]) stats.children[1])[idx9];
                        if (value < lowestValue) {
                            lowest = idx9;
                            lowestValue = value;
                            lowTied = 1;
                        } else if (value == lowestValue) {
                            lowTied++;
                        }
                    } else {
                        lowSkipped++;
                    }
                }
                if (lowSkipped >= 2 - lowTied && lowestValue >= 0) {
                    lowest = -1;
                }
                nodes2[5] = (MapTile) GameScreen.popObject(40 + lowest, objects);
                MapTile[] nodes3 = (MapTile[]) node.children[11];
                // Picks the entry with the strictly largest count, so the first wins a tie, and
                // all-zero counts leave -1 and pop index 39.
                int largest = -1;
                int largestCount = 0;
                for (int idx11 = 0; idx11 < 2; idx11++) {
                    int count = ((int[]) stats.children[3])[idx11];
                    if (count > largestCount) {
                        largest = idx11;
                        largestCount = count;
                    }
                }
                nodes3[6] = (MapTile) GameScreen.popObject(40 + largest, objects);
                ((MapTile[]) node.children[11])[3] = (MapTile) GameScreen.popObject(32 + GameScreen.getMeasure(stats), objects);
                // Cells 0 to 3 and 7 of children[11] hold the score, stats.values[5],
                // stats.values[6], the text popped at 32 + getMeasure(stats), and the selected
                // index.
                int score = GameUtil.getScore(stats);
                ((MapTile[]) node.children[11])[0] = GameUtil.createNode(score);
                int idx12 = stats.values[5];
                ((MapTile[]) node.children[11])[1] = GameUtil.createNode(idx12);
                int idx13 = stats.values[6];
                ((MapTile[]) node.children[11])[2] = GameUtil.createNode(idx13);
                int selected = GameUtil.getSelectedIndex(stats);
                ((MapTile[]) node.children[11])[7] = new MapTile(selected, 93);
                // Rows 1 and 2 describe entries 0 and 1 in cells row * 9 + 0 to 4: labels from
                // indexes 24 to 28, then a percentage, the children[0] and children[1] values, and
                // the children[2] and children[3] values as plain numbers.
                for (int row = 1; row < 3; row++) {
                    int entry = row - 1;
                    for (int idx16 = 0; idx16 < 5; idx16++) {
                        ((MapTile[]) node.children[10])[row * 9 + idx16] = (MapTile) GameScreen.popObject(24 + idx16, objects);
                    }
                    MapTile[] nodes4 = (MapTile[]) node.children[11];
                    int cell = row * 9 + 0;
                    int percent;
                    // Percentage of children[4] over children[3], truncated, and 0 when the count
                    // is 0. Example: 3 out of 8 gives 300 / 8 = 37.
                    if (((int[]) stats.children[3])[entry] != 0) {
                        percent = 100 * ((int[]) stats.children[4])[entry] / ((int[]) stats.children[3])[entry];
                    } else {
                        percent = 0;
                    }
                    MapTile percentText = new MapTile(percent, 93);
                    // A one-character string with code 37 is appended after the number.
                    GameScreen.appendText(newBuffer((short) 37), percentText);
                    nodes4[cell] = percentText;
                    ((MapTile[]) node.children[11])[row * 9 + 1] = GameUtil.createNode(((int[]) stats.children[0])[entry]);
                    ((MapTile[]) node.children[11])[row * 9 + 2] = GameUtil.createNode(((int[]) stats.children[1])[entry]);
                    ((MapTile[]) node.children[11])[row * 9 + 3] = new MapTile(((int[]) stats.children[2])[entry], 93);
                    ((MapTile[]) node.children[11])[row * 9 + 4] = new MapTile(((int[]) stats.children[3])[entry], 93);
                }
                // Cells 14 and 15 of the second row get labels from indexes 29 and 30 and the
                // values stats.values[2] and [3]; cell 23 gets the label at 31 and
                // stats.values[4].
                for (int idx14 = 0; idx14 < 2; idx14++) {
                    ((MapTile[]) node.children[10])[9 + (5 + idx14)] = (MapTile) GameScreen.popObject(29 + idx14, objects);
                }
                ((MapTile[]) node.children[11])[14] = new MapTile(stats.values[2], 93);
                ((MapTile[]) node.children[11])[15] = new MapTile(stats.values[3], 93);
                ((MapTile[]) node.children[10])[23] = (MapTile) GameScreen.popObject(31, objects);
                ((MapTile[]) node.children[11])[23] = new MapTile(stats.values[4], 93);
                break;
            }
            // Kind 30 takes children[9] from index 5 and five labels from indexes 6 to 10.
            case 30: {
                PageNodeOps.refreshFrom(node);
                MapTile objects = (MapTile) node.children[2];
                MapTile node2 = (MapTile) GameScreen.popObject(5, objects);
                node.children[9] = node2;
                for (int idx = 0; idx < 5; idx++) {
                    ((MapTile[]) node.children[10])[idx] = (MapTile) GameScreen.popObject(6 + idx, objects);
                }
                break;
            }
            // Form kinds run initForm first and then read their list from children[6].children[0].
            // Kinds 39 and 147 keep index 2 in children[11] and wrap index 3 with 2000 into
            // children[12].
            case 39:
            case 147: {
                GameUtil.initForm(node);
                MapTile objects = (MapTile) ((MapTile) node.children[6]).children[0];
                MapTile node2 = (MapTile) GameScreen.popObject(2, objects);
                node.children[11] = node2;
                MapTile node3 = new MapTile((MapTile) GameScreen.popObject(3, objects), 2000, 17);
                node.children[12] = node3;
                break;
            }
            case 41: {
                GameUtil.initForm(node);
                MapTile objects = (MapTile) ((MapTile) node.children[6]).children[0];
                MapTile node2 = (MapTile) GameScreen.popObject(5, objects);
                node.children[14] = node2;
                MapTile node4 = (MapTile) GameScreen.popObject(6, objects);
                node.children[13] = node4;
                MapTile node5 = (MapTile) GameScreen.popObject(7, objects);
                node.children[12] = node5;
                // children[15] and children[16] each take nine Integers, from indexes 25 to 33 and
                // 16 to 24.
                for (int idx = 0; idx < 9; idx++) {
                    ((int[]) node.children[15])[idx] = ((Integer) GameScreen.popObject(25 + idx, objects));
                    ((int[]) node.children[16])[idx] = ((Integer) GameScreen.popObject(16 + idx, objects));
                }
                break;
            }
            case 52: {
                GameUtil.initForm(node);
                MapTile objects = (MapTile) ((MapTile) node.children[6]).children[0];
                MapTile node2 = (MapTile) GameScreen.popObject(2, objects);
                node.children[14] = node2;
                MapTile node3 = (MapTile) GameScreen.popObject(3, objects);
                node.children[11] = node3;
                MapTile node4 = (MapTile) GameScreen.popObject(5, objects);
                node.children[13] = node4;
                MapTile node5 = (MapTile) GameScreen.popObject(6, objects);
                node.children[12] = node5;
                break;
            }
            case 54: {
                GameUtil.initForm(node);
                MapTile node1 = (MapTile) GameScreen.popObject(2, (MapTile) ((MapTile) node.children[6]).children[0]);
                node.children[11] = node1;
                break;
            }
            case 59:
                GameUtil.bindControls(node);
                break;
            // These four kinds keep index 0 in children[5] and then set the list's values[1] to 3.
            case 61:
            case 115:
            case 116:
            case 153: {
                MapTile objects = (MapTile) node.children[2];
                MapTile node2 = (MapTile) GameScreen.popObject(0, objects);
                node.children[5] = node2;
                objects.values[1] = 3;
                break;
            }
            // Kind 66 writes two frames, keyed 3750 and 5000, into the sample table of the first
            // child of the node at index 3, from one ints array holding 0 and 96 minus the height
            // of the node at index 4; writeSample shifts that array in place between the calls.
            // The node at index 3 is then wrapped with 5000 into children[9].
            case 66: {
                GameScreen.initFromList(node);
                MapTile node1 = (MapTile) GameScreen.popObject(3, (MapTile) node.children[2]);
                MapTile node2 = (MapTile) GameScreen.popObject(4, (MapTile) node.children[2]);
                node.children[8] = node2;
                short[] shorts = (short[]) PageNodeOps.getNodeAt(0, node1).children[2];
                int[] ints = new int[2];
                ints[0] = 0;
                ints[1] = 96 - GameUtil.getHeight((MapTile) node.children[8]);
                writeSample(1, (short) 3750, ints, shorts);
                writeSample(2, (short) 5000, ints, shorts);
                MapTile node3 = new MapTile(node1, 5000, 17);
                node.children[9] = node3;
                break;
            }
            case 94: {
                GameUtil.bindControls(node);
                MapTile objects = (MapTile) ((MapTile) node.children[16]).children[0];
                MapTile node2 = (MapTile) GameScreen.popObject(0, objects);
                // The node at index 0 becomes children[23], is placed in this node's content and
                // is brought to front.
                node.children[23] = node2;
                PageNodeOps.setChildContent(node, (MapTile) node.children[23]);
                GameUtil.bringToFront((MapTile) node.children[23]);
                loadChildren((MapTile) node.children[15], (MapTile[]) node.children[9]);
                // Each of five entries in children[11], [17], [24], [13], [12] and [14] comes from
                // its own index base, 3, 8, 21, 16, 27 and 33, plus the entry number.
                for (int idx = 4; idx >= 0; idx--) {
                    ((MapTile[]) node.children[11])[idx] = (MapTile) GameScreen.popObject(3 + idx, objects);
                    ((MapTile[]) node.children[17])[idx] = (MapTile) GameScreen.popObject(8 + idx, objects);
                    ((MapTile[]) node.children[24])[idx] = (MapTile) GameScreen.popObject(21 + idx, objects);
                    ((MapTile[]) node.children[13])[idx] = (MapTile) GameScreen.popObject(16 + idx, objects);
                    ((MapTile[]) node.children[12])[idx] = (MapTile) GameScreen.popObject(27 + idx, objects);
                    ((MapTile[]) node.children[14])[idx] = (MapTile) GameScreen.popObject(33 + idx, objects);
                }
                // Eighteen texts from indexes 42 to 59 go into children[18]; updateTurn picks
                // entries 1, 5, 16, 17 and 6 plus the last hand's values[1] from them.
                for (int idx = 0; idx < 18; idx++) {
                    ((MapTile[]) node.children[18])[idx] = (MapTile) GameScreen.popObject(42 + idx, objects);
                }
                if (node.kind != 94) {
                    GameScreen.initSlots(node);
                } else {
                    GameUtil.buildSlots(node);
                }
                // The text box in children[19] is built from index 1 with 2, 100 and 0; updateTurn
                // writes its caption lines into its children[4].
                MapTile textBox = new MapTile((MapTile) GameScreen.popObject(1, objects), 2, 100, 0);
                node.children[19] = textBox;
                ((MapTile[]) node.children[21])[0] = (MapTile) GameScreen.popObject(15, objects);
                ((MapTile[]) node.children[20])[0] = new MapTile(((MapTile[]) node.children[21])[0], 1100, 17);
                // Each of the three entries children[20][0] to [2] wraps a node from children[21],
                // taken from indexes 15, 26 and 32 (the first two with 1100 and 3000), points its
                // children[0] back at this node and starts values[0] at 0. updateTurn later
                // refills children[21][1] and calls vibrate2 on children[20][1].
                MapTile node5 = ((MapTile[]) node.children[20])[0];
                node5.children[0] = node;
                node5.values[0] = 0;
                ((MapTile[]) node.children[21])[1] = (MapTile) GameScreen.popObject(26, objects);
                ((MapTile[]) node.children[20])[1] = new MapTile(((MapTile[]) node.children[21])[1], 3000, 17);
                MapTile node6 = ((MapTile[]) node.children[20])[1];
                node6.children[0] = node;
                node6.values[0] = 0;
                ((MapTile[]) node.children[21])[2] = (MapTile) GameScreen.popObject(32, objects);
                ((MapTile[]) node.children[20])[2] = new MapTile(((MapTile[]) node.children[21])[2], 17);
                MapTile node7 = ((MapTile[]) node.children[20])[2];
                node7.children[0] = node;
                node7.values[0] = 0;
                break;
            }
            case 95:
                GameUtil.initForm(node);
                break;
            case 103: {
                PageNodeOps.refreshFrom(node);
                MapTile node1 = (MapTile) GameScreen.popObject(5, (MapTile) node.children[2]);
                node.children[10] = node1;
                break;
            }
            // Kind 105 needs no binding.
            case 105:
                break;
            case 106:
            case 120:
            case 122:
            case 127: {
                // Index -1 of the list in children[2] is popped into children[8] after
                // initFromList.
                GameScreen.initFromList(node);
                MapTile node1 = (MapTile) GameScreen.popObject(-1, (MapTile) node.children[2]);
                node.children[8] = node1;
                break;
            }
            case 118: {
                GameUtil.initForm(node);
                MapTile objects = (MapTile) ((MapTile) node.children[6]).children[0];
                MapTile node2 = (MapTile) GameScreen.popObject(2, objects);
                node.children[11] = node2;
                break;
            }
            // Twelve texts from indexes 30 to 41 fill children[13]; for code 7 handleCommand picks
            // one of entries 0 to 7 from this array.
            case 124: {
                GameScreen.initLinks(node);
                MapTile objects = (MapTile) ((MapTile) node.children[10]).children[0];
                for (int idx = 0; idx < 12; idx++) {
                    ((MapTile[]) node.children[13])[idx] = (MapTile) GameScreen.popObject(30 + idx, objects);
                }
                break;
            }
            case 130:
                GameScreen.initFromList(node);
                break;
            // Kind 146 reads its list from children[1].children[0], not from children[2].
            case 146: {
                MapTile node1 = (MapTile) GameScreen.popObject(0, (MapTile) ((MapTile) node.children[1]).children[0]);
                node.children[0] = node1;
                break;
            }
            default:
                PageNodeOps.refreshFrom(node);
                break;
        }
    }

    /**
     * Refreshes the screen in children[4] for the current round state. Kinds 3 and 94 each
     * rebuild, react to the stage in a round's values[0] (6, 8, or 5 with a step switch) and then
     * update slots or buttons; other kinds only rebuild. Every path in both cases ends in a break,
     * so neither falls into the next case.
     */
    public static void updateTurn(MapTile node) {
        MapTile screen = (MapTile) node.children[4];
        switch (screen.kind) {
            case 3: {
                GameUtil.buildScreen(screen);
                MapTile round = (MapTile) screen.children[10];
                // The stage selects the work: 6 scores each hand against the reference hand, 8
                // hides panels and resets slot colors, 5 lays out items for the current step.
                int stage = round.values[0];
                if (stage == 6) {
                    refreshItems(true, screen);
                    // codes holds one result per slot: 3 lower than the reference hand, 1 higher,
                    // 2 equal, and 0 for a slot with no hand, which keeps color entry 0.
                    int[] codes = new int[3];
                    for (int idx1 = 0; idx1 < codes.length; idx1++) {
                        codes[idx1] = 0;
                    }
                    MapTile node3 = (MapTile) screen.children[10];
                    MapTile hands = (MapTile) node3.children[7];
                    int count = PageNodeOps.getByteH(hands);
                    MapTile refHand = (MapTile) node3.children[6];
                    int refTotal;
                    // A reference total above 21 counts as 0, otherwise the soft total is used;
                    // each player hand is scored the same way.
                    if (handValue(false, refHand) > 21) {
                        refTotal = 0;
                    } else {
                        refTotal = handValue(true, refHand);
                    }
                    int reference = refTotal;
                    // Example: a hand of 19 against a reference of 20 gives diff -1 and code 3; a
                    // hand over 21 scores 0 and gets code 3, or code 2 when the reference is also
                    // over 21.
                    for (int entry = count - 1; entry >= 0; entry--) {
                        MapTile hand = PageNodeOps.getChild(entry, hands);
                        int total;
                        if (handValue(false, hand) > 21) {
                            total = 0;
                        } else {
                            total = handValue(true, hand);
                        }
                        int diff = total - reference;
                        int idx6 = entry;
                        int code;
                        if (diff < 0) {
                            code = 3;
                        } else if (diff != 0) {
                            code = 1;
                        } else {
                            code = 2;
                        }
                        codes[idx6] = code;
                    }
                    // With one hand, or two hands with the same result, slot 2 gets 4 - code, the
                    // mirrored result: 3 becomes 1, 1 becomes 3 and 2 stays 2. With two different
                    // results slot 2 keeps 0.
                    int firstCode = codes[0];
                    if (count == 1 || firstCode == codes[1]) {
                        codes[2] = 4 - firstCode;
                    }
                    for (int idx4 = 2; idx4 >= 0; idx4--) {
                        PageNodeOps.setColorRgb(((short[][]) screen.children[23])[codes[idx4]], ((MapTile[]) screen.children[16])[idx4]);
                        GameUtil.updateLayout(((MapTile[]) screen.children[21])[idx4]);
                    }
                    GameUtil.layoutCell(0, 0, screen);
                } else if (stage == 8) {
                    PageNodeOps.showPanels(false, screen);
                    updateSlots(screen);
                } else if (stage == 5) {
                    switch (GameScreen.getStep(round)) {
                        case 1:
                            GameUtil.updateAll(screen);
                            for (int idx1 = 0; idx1 < 6; idx1++) {
                                ((int[]) screen.children[22])[idx1] = 0;
                            }
                            for (int idx1 = 0; idx1 < 3; idx1++) {
                                MapTile container = ((MapTile[]) screen.children[21])[idx1];
                                MapTile node4 = (MapTile) container.children[1];
                                if (node4.children[2] != node4.children[3]) {
                                    PageNodeOps.removeNode(container, node4);
                                    GameScreen.linkAfter(container, node4);
                                }
                                GameUtil.updateLayout(container);
                            }
                            PageNodeOps.showPanels(true, screen);
                            GameScreen.setMarked(false, screen);
                            refreshItems(false, screen);
                            break;
                        case 3:
                            GameUtil.layoutItems(screen);
                            GameUtil.layoutCell(0, 0, screen);
                            break;
                        case 4:
                            refreshItems(true, screen);
                            GameUtil.layoutCell(0, 350, screen);
                            break;
                        case 5:
                            GameUtil.layoutItems(screen);
                            GameUtil.layoutCell(0, 0, screen);
                            break;
                        case 6:
                            refreshItems(true, screen);
                            GameUtil.layoutCell(0, 350, screen);
                            break;
                        case 7:
                            GameUtil.layoutItems(screen);
                            GameUtil.layoutCell(0, 0, screen);
                            break;
                        case 8:
                            refreshItems(true, screen);
                            GameUtil.layoutCell(0, 350, screen);
                            break;
                        case 9:
                            GameUtil.layoutItems(screen);
                            GameUtil.layoutCell(0, 0, screen);
                            break;
                        case 10:
                            refreshItems(true, screen);
                            GameUtil.layoutCell(0, 350, screen);
                            break;
                        case 16:
                            refreshItems(true, screen);
                            GameUtil.layoutCell(0, 350, screen);
                            break;
                        case 17:
                            GameUtil.layoutItems(screen);
                            GameUtil.layoutCell(0, 0, screen);
                            break;
                        case 18:
                            GameUtil.layoutItems(screen);
                            GameUtil.layoutCell(0, 0, screen);
                            break;
                        case 19:
                            PageNodeOps.setPosIfChanged((short) 14, (short) 88, ((MapTile[]) screen.children[11])[7]);
                            PageNodeOps.setPosIfChanged((short) 128, (short) 16, ((MapTile[]) screen.children[11])[15]);
                            GameUtil.layoutRow(0, 2, 9, 600, screen);
                            GameUtil.layoutItems(screen);
                            GameUtil.layoutCell(0, 0, screen);
                            break;
                        case 20:
                            refreshItems(true, screen);
                            GameUtil.layoutCell(0, 350, screen);
                            break;
                        case 21:
                            refreshItems(true, screen);
                            GameUtil.layoutCell(0, 350, screen);
                            break;
                        case 22:
                            GameUtil.layoutItems(screen);
                            GameUtil.layoutCell(0, 0, screen);
                            break;
                        case 23:
                            GameUtil.layoutItems(screen);
                            GameUtil.layoutCell(0, 0, screen);
                            break;
                        case 24:
                            GameUtil.layoutItems(screen);
                            GameUtil.layoutCell(0, 0, screen);
                            break;
                        case 25:
                            refreshItems(true, screen);
                            GameUtil.layoutCell(0, 350, screen);
                            break;
                        default:
                            break;
                    }
                }
                // After the stage work the amount slots in children[12] are updated: stage 8
                // checks payouts per row, steps 12 to 25 show half the stake, and otherwise the
                // slots follow countVisible.
                MapTile node3 = (MapTile) screen.children[10];
                int idx1 = node3.values[0];
                int step = GameScreen.getStep(node3);
                // At stage 8 a row counts as empty when handPayout gives 0, and the second row is
                // checked only with more than one hand. For each empty row layoutRow runs, and
                // layoutCell then gets 1200 instead of 0.
                if (idx1 == 8) {
                    MapTile node4 = (MapTile) screen.children[10];
                    int row0Empty;
                    if (PageNodeOps.handPayout(0, true, node4) == 0) {
                        row0Empty = 1;
                    } else {
                        row0Empty = 0;
                    }
                    int row1Empty;
                    if (PageNodeOps.getByteH((MapTile) node4.children[7]) > 1 && PageNodeOps.handPayout(1, true, node4) == 0) {
                        row1Empty = 1;
                    } else {
                        row1Empty = 0;
                    }
                    if (row0Empty != 0) {
                        GameUtil.layoutRow(0, 1, 9, 600, screen);
                    }
                    if (row1Empty != 0) {
                        GameUtil.layoutRow(2, 1, 9, 600, screen);
                    }
                    int idx4;
                    if (row0Empty == 0 && row1Empty == 0) {
                        idx4 = 0;
                    } else {
                        idx4 = 1200;
                    }
                    GameUtil.layoutCell(4, idx4, screen);
                    break;
                } else if (step == 12) {
                    // (stake + 1) >> 1 is half the stake rounded up. Example: stake 25 gives 13,
                    // stake 24 gives 12.
                    setSlot(2, 0, (GameScreen.getStake(node3) + 1) >> 1, screen);
                    GameUtil.layoutRow(2, 4, 10, 600, screen);
                    break;
                } else if (step == 14) {
                    GameUtil.layoutRow(2, 1, 10, 600, screen);
                    break;
                } else if (step == 13 || (step > 12 && step < 26 && node3.values[4] > 0)) {
                    setSlot(2, 4, (GameScreen.getStake(node3) + 1) >> 1, screen);
                    break;
                } else {
                    // Slot 0 goes to initDefaults when its values[1] is not 2; otherwise, when its
                    // stored values[0] differs from countVisible(0), it is placed again with
                    // placement 2 and its stored value and layoutRow(0, 0, 1, 600) runs.
                    MapTile slot0 = ((MapTile[]) screen.children[12])[0];
                    if (slot0.values[1] != 2) {
                        PageNodeOps.initDefaults(screen);
                    } else if (slot0.values[0] != countVisible(0, (MapTile) screen.children[10])) {
                        setSlot(0, 2, ((MapTile[]) screen.children[12])[0].values[0], screen);
                        GameUtil.layoutRow(0, 0, 1, 600, screen);
                    }
                    // With more than one hand, slot 2 whose values[1] is not 3 gets
                    // countVisible(1) with placement 0; otherwise, when its stored value differs
                    // from countVisible(1), it is placed again with placement 3 and its stored
                    // value.
                    if (PageNodeOps.getByteH((MapTile) ((MapTile) screen.children[10]).children[7]) > 1) {
                        MapTile slot2 = ((MapTile[]) screen.children[12])[2];
                        if (slot2.values[1] != 3) {
                            setSlot(2, 0, countVisible(1, (MapTile) screen.children[10]), screen);
                            GameUtil.layoutRow(2, 3, 9, 600, screen);
                            break;
                        } else if (slot2.values[0] != countVisible(1, (MapTile) screen.children[10])) {
                            setSlot(2, 3, ((MapTile[]) screen.children[12])[2].values[0], screen);
                            GameUtil.layoutRow(2, 0, 2, 600, screen);
                            break;
                        }
                    }
                    break;
                }
            }
            // Owner states 0, 1, 2, 3 and 9 stop the text box's player and disable its
            // children[5]; any other owner state rewrites the caption lines for the step in
            // round.values[3].
            case 94: {
                GameUtil.buildScreen(screen);
                GameUtil.layoutItems(screen);
                int idx = GameUtil.getOwner(screen).values[0];
                if (idx == 3 || idx == 9 || idx == 2 || idx == 1 || idx == 0) {
                    MapTile textBox = (MapTile) screen.children[19];
                    GameScreen.stopPlayer(textBox);
                    PageNodeOps.setEnabledState(false, (MapTile) textBox.children[5]);
                } else {
                    int step = ((MapTile) screen.children[22]).values[3];
                    MapTile line1 = null;
                    MapTile line2 = null;
                    boolean movable = isMovable((MapTile) screen.children[22]);
                    // Step 7 or below shows text 16 with text 1 as a second line; step 8 shows
                    // text 17; steps 9 to 15 show text 1 alone; step 16 shows text 6 plus the last
                    // hand's values[1] when movable, else text 5. Text 1 has its placeholder code
                    // 37 replaced by the number from getLimit1. Steps above 16 leave line1 null
                    // and the box unchanged.
                    if (step <= 7) {
                        line1 = new MapTile(((MapTile[]) screen.children[18])[16], 93);
                        line2 = insertSorted(new MapTile(((MapTile[]) screen.children[18])[1], 93), (short) 37, GameScreen.getLimit1(GameScreen.getMeasure((MapTile) screen.children[22])));
                    } else if (step == 8) {
                        line1 = new MapTile(((MapTile[]) screen.children[18])[17], 93);
                    } else if (step <= 15) {
                        line1 = insertSorted(new MapTile(((MapTile[]) screen.children[18])[1], 93), (short) 37, GameScreen.getLimit1(GameScreen.getMeasure((MapTile) screen.children[22])));
                    } else if (step == 16) {
                        int lastValue = getLast((MapTile) screen.children[22]).values[1];
                        int textIndex;
                        if (movable) {
                            textIndex = 6 + lastValue;
                        } else {
                            textIndex = 5;
                        }
                        line1 = new MapTile(((MapTile[]) screen.children[18])[textIndex], 93);
                    }
                    MapTile node5 = (MapTile) screen.children[19];
                    int movableBit;
                    if (movable) {
                        movableBit = 1;
                    } else {
                        movableBit = 0;
                    }
                    // values[6] of the text box becomes 3 when the round is movable and 2
                    // otherwise.
                    node5.values[6] = 2 | movableBit;
                    MapTile textBox = (MapTile) screen.children[19];
                    MapTile node7 = line1;
                    if (line1 != null) {
                        // changed is computed before the first line is replaced, so setCaption
                        // runs only when there was no first line or the new one differs. The
                        // second line is cleared every time and written only when present, which
                        // also sets values[0] to 0.
                        int changed;
                        if (((MapTile[]) textBox.children[4])[0] != null && PageNodeOps.sameContent(((MapTile[]) textBox.children[4])[0], line1)) {
                            changed = 0;
                        } else {
                            changed = 1;
                        }
                        ((MapTile[]) textBox.children[4])[0] = null;
                        ((MapTile[]) textBox.children[4])[0] = new MapTile(node7, 93);
                        ((MapTile[]) textBox.children[4])[1] = null;
                        if (line2 != null) {
                            ((MapTile[]) textBox.children[4])[1] = new MapTile(line2, 93);
                            textBox.values[0] = 0;
                        }
                        if (changed != 0) {
                            PageNodeOps.setCaption(((MapTile[]) textBox.children[4])[0], textBox);
                        }
                    }
                }
                // Steps 1 and 9 skip laying out children[11]; every other step, 8 included, lays
                // it out. children[17] is laid out on every step.
                switch (((MapTile) screen.children[22]).values[3]) {
                    case 1:
                        break;
                    case 8:
                        GameUtil.layoutAll((MapTile[]) screen.children[11], screen);
                        break;
                    case 9:
                        break;
                    default:
                        GameUtil.layoutAll((MapTile[]) screen.children[11], screen);
                        break;
                }
                GameUtil.layoutAll((MapTile[]) screen.children[17], screen);
                MapTile round = (MapTile) screen.children[22];
                int stage = round.values[0];
                // Stage 6 clears the entry children[20][1]; for each of the five cards of the last
                // hand with bit 0x400 set, the matching nodes from children[12] and children[14]
                // are added to children[21][1]. advanceCursor sets this same bit, 1024, on the
                // cards it marks. vibrate2 on children[20][1] gets 0 when any card is marked and
                // 3000 otherwise.
                if (stage == 6) {
                    MapTile last = getLast((MapTile) screen.children[22]);
                    int marked = 0;
                    GameScreen.clearChildren(((MapTile[]) screen.children[20])[1]);
                    for (int idx3 = 4; idx3 >= 0; idx3--) {
                        if ((GameScreen.getShortAt(idx3, last) & 0x400) != 0) {
                            GameUtil.addIfMissing(((MapTile[]) screen.children[12])[idx3], ((MapTile[]) screen.children[21])[1]);
                            GameUtil.addIfMissing(((MapTile[]) screen.children[14])[idx3], ((MapTile[]) screen.children[21])[1]);
                            marked = 1;
                        }
                    }
                    MapTile node4 = ((MapTile[]) screen.children[20])[1];
                    int idx3;
                    if (marked != 0) {
                        idx3 = 0;
                    } else {
                        idx3 = 3000;
                    }
                    vibrate2(idx3, node4);
                    break;
                } else if (stage == 8) {
                    PageNodeOps.handleEvent((MapTile) null, 1, 0, screen);
                    break;
                } else if (stage == 5) {
                    // Stage 5 steps: 1 and 10 enable the buttons, 9 and 17 disable them, and 3 to
                    // 7 reset hand node step - 3 in children[10] and relayout it. Steps 11 to 15
                    // do the same for hand step - 11 only when its flag is not set, and otherwise
                    // send updateLoop code 2.
                    int step = round.values[3];
                    if (step == 1 || step == 10) {
                        GameUtil.updateButtons(true, screen);
                        break;
                    } else if (step == 9 || step == 17) {
                        GameUtil.updateButtons(false, screen);
                        break;
                    } else if (step >= 3 && step <= 7) {
                        MapTile node3 = ((MapTile[]) screen.children[10])[step - 3];
                        node3.values[0] = 0;
                        refreshLayout(node3);
                        break;
                    } else if (step >= 11 && step <= 15) {
                        int idx3 = step - 11;
                        if (!PageNodeOps.hasFlag(idx3, round)) {
                            MapTile node3 = ((MapTile[]) screen.children[10])[idx3];
                            node3.values[0] = 0;
                            refreshLayout(node3);
                            break;
                        } else {
                            GameScreen.updateLoop((MapTile) null, 2, 0, screen);
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            default:
                GameUtil.buildScreen(screen);
                break;
        }
    }

    /**
     * Reads the next short through GameScreen.readVarInt; readValue uses it for markers and
     * lengths.
     */
    public static short readShort(MapTile node) {
        return GameScreen.readVarInt(node);
    }

    /**
     * Returns index, which paintNode subtracts from the x position to recover the clip.
     */
    public static short getGravity(MapTile node) {
        return node.index;
    }

    /**
     * Handles event 5 (a command in code) and event 1 (a refresh). Anything else, or a command
     * that needs no handling here, goes to GameUtil.handleEvent.
     */
    public static boolean handleCommand(MapTile src, int event, int code, MapTile screen) {
        // handled records whether event 5 or 1 was processed here; only unhandled events go on to
        // GameUtil.dispatchEvent, whose result is then returned.
        int handled = 0;
        if (5 == event) {
            // The labeled block lets code 1 end early with break command while still reaching
            // setupPanel and being counted as handled.
            command:
            {
                // Code 0 clears flag 37, or flag 10 for kind 124, on the node at
                // GameUtil.getRoot().children[9].children[9].
                if (code == 0) {
                    MapTile node2 = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
                    int idx3;
                    if (screen.kind != 124) {
                        idx3 = 37;
                    } else {
                        idx3 = 10;
                    }
                    GameUtil.setFlag(idx3, false, node2);
                } else if (code == 1) {
                    // Mode 1 goes straight to createNode(11, ...). Any mode other than 0 and 1
                    // sends action 72 instead. Mode 0 does so too when testBit finds bit 1 (round
                    // kind 10) or bit 0 (other kinds) set along the round's children[5] chain.
                    int mode = ((MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[13]).values[0];
                    if (mode != 1) {
                        if (mode != 0) {
                            GameScreen.handleAction(72, screen);
                            break command;
                        }
                        MapTile round = (MapTile) screen.children[6];
                        boolean flagged;
                        if (round.kind != 10) {
                            flagged = testBit(0, (MapTile) round.children[5]);
                        } else {
                            flagged = testBit(1, (MapTile) round.children[5]);
                        }
                        if (flagged) {
                            GameScreen.handleAction(72, screen);
                            break command;
                        }
                    }
                    // The two texts come from indexes 2 and 60 of children[11]'s list, or from 1
                    // and 50 of children[10]'s list for kind 124.
                    if (screen.kind != 124) {
                        MapTile objects = (MapTile) ((MapTile) screen.children[11]).children[0];
                        MapTile node3 = (MapTile) GameScreen.popObject(2, objects);
                        GameScreen.createNode(11, (MapTile) GameScreen.popObject(60, objects), node3, screen);
                    } else {
                        MapTile objects = (MapTile) ((MapTile) screen.children[10]).children[0];
                        MapTile node3 = (MapTile) GameScreen.popObject(1, objects);
                        GameScreen.createNode(11, (MapTile) GameScreen.popObject(50, objects), node3, screen);
                    }
                } else if (code == 2) {
                    // Code 2 proceeds only when the round is selected or the title is enabled,
                    // else action 66 is sent. While hasNoRemaining is false it uses texts 26 and
                    // 27 + getMeasure - 1 with loop code 1 and clears flag 4; otherwise an enabled
                    // title gives texts 9 and 10 with code 3, and the last case texts 7 and 8 with
                    // code 2, clearing flag 2.
                    MapTile round = (MapTile) screen.children[6];
                    if (GameUtil.isSelected(round) || PageNodeOps.isEnabled(GameScreen.getTitle())) {
                        int firstIndex = 26;
                        int loopCode = 1;
                        int secondIndex;
                        if (!PageNodeOps.hasNoRemaining(round, (MapTile) round.children[5])) {
                            secondIndex = 27 + GameScreen.getMeasure(round) - 1;
                            setFlag(4, false, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9]);
                        } else if (PageNodeOps.isEnabled(GameScreen.getTitle())) {
                            firstIndex = 9;
                            secondIndex = 10;
                            loopCode = 3;
                        } else {
                            firstIndex = 7;
                            secondIndex = 8;
                            loopCode = 2;
                            setFlag(2, false, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9]);
                        }
                        MapTile first = (MapTile) GameScreen.popObject(firstIndex, (MapTile) screen.children[2]);
                        MapTile second = (MapTile) GameScreen.popObject(secondIndex, (MapTile) screen.children[2]);
                        // values[4] keeps the second text index chosen.
                        screen.values[4] = secondIndex;
                        GameScreen.createNode(loopCode, first, second, screen);
                    } else {
                        GameScreen.handleAction(66, screen);
                    }
                } else if (code == 3) {
                    Object obj = null;
                    GameScreen.handleAction(71, screen);
                } else if (code == 7) {
                    // Code 7 builds the result message. For kinds other than 124 it is text 40
                    // when won or 41 when not, plus the index value on a new line, when movable,
                    // and text 39 when not movable; the message is scheduled when won, attached as
                    // a menu when movable, and opened as a screen otherwise.
                    if (screen.kind != 124) {
                        MapTile round = (MapTile) screen.children[6];
                        boolean movable = isMovable(round);
                        boolean won = GameUtil.isWin(round);
                        MapTile message = new MapTile(93);
                        if (movable) {
                            int textIndex;
                            if (won) {
                                textIndex = 40;
                            } else {
                                textIndex = 41;
                            }
                            GameScreen.appendText((MapTile) GameScreen.popObject(textIndex, (MapTile) ((MapTile) screen.children[11]).children[0]), message);
                            MapTile valueText = GameScreen.makeNode(GameScreen.getIndexValue(round));
                            GameScreen.appendText(GameScreen.stringToNode("\n"), message);
                            GameScreen.appendText(valueText, message);
                        } else {
                            GameScreen.appendText((MapTile) GameScreen.popObject(39, (MapTile) ((MapTile) screen.children[11]).children[0]), message);
                        }
                        if (won) {
                            GameScreen.scheduleNode(message, screen);
                        } else if (movable) {
                            PageNodeOps.attachMenu(message, screen);
                        } else {
                            GameUtil.openScreen(message, screen);
                        }
                    } else {
                        // For kind 124, negative means round.values[1] < 0, and a round of kind
                        // 162 also needs values[1] - values[4] < 0.
                        MapTile round = (MapTile) screen.children[6];
                        int negative;
                        if (round.kind != 162) {
                            int idx4;
                            if (round.values[1] < 0) {
                                idx4 = 1;
                            } else {
                                idx4 = 0;
                            }
                            negative = idx4;
                        } else {
                            int idx4;
                            if (round.values[1] < 0 && round.values[1] - round.values[4] < 0) {
                                idx4 = 1;
                            } else {
                                idx4 = 0;
                            }
                            negative = idx4;
                        }
                        boolean movable = isMovable(round);
                        boolean won = GameUtil.isWin(round);
                        int idx4;
                        if (round.values[4] > 0) {
                            idx4 = 1;
                        } else {
                            idx4 = 0;
                        }
                        int idx5 = idx4;
                        MapTile firstHand = PageNodeOps.getChild(0, (MapTile) round.children[7]);
                        int firstBusted;
                        if (handValue(false, firstHand) > 21) {
                            firstBusted = 1;
                        } else {
                            firstBusted = 0;
                        }
                        int firstCount = handValue(true, firstHand);
                        MapTile refHand = (MapTile) round.children[6];
                        boolean refLeafLike = GameScreen.isBlackjack(refHand);
                        int refCount = handValue(true, refHand);
                        // textIndex follows a fixed precedence: positive values[4] gives 7; a
                        // movable round gives 5 when won and 0 when not; a negative result gives 6
                        // when the reference hand passes isBlackjack, 4 when the first hand is
                        // over 21, else 1; equal totals give 3; anything else gives 2. Example:
                        // values[4] 0, not movable, values[1] -10, reference hand failing
                        // isBlackjack and a first hand of 25 give 4.
                        int textIndex;
                        if (idx5 != 0) {
                            textIndex = 7;
                        } else if (movable) {
                            if (won) {
                                textIndex = 5;
                            } else {
                                textIndex = 0;
                            }
                        } else if (negative != 0) {
                            if (refLeafLike) {
                                textIndex = 6;
                            } else if (firstBusted != 0) {
                                textIndex = 4;
                            } else {
                                textIndex = 1;
                            }
                        } else if (refCount == firstCount) {
                            textIndex = 3;
                        } else {
                            textIndex = 2;
                        }
                        MapTile message = new MapTile(((MapTile[]) screen.children[13])[textIndex], 93);
                        if (movable) {
                            MapTile valueText = GameScreen.makeNode(GameScreen.getIndexValue(round));
                            GameScreen.appendText(GameScreen.stringToNode("\n"), message);
                            GameScreen.appendText(valueText, message);
                        }
                        // Display follows the same won and movable order; a negative result with
                        // values[4] not positive opens a screen, and every other case builds a
                        // child with 70 into children[8] and lets buildChild attach its form.
                        if (won) {
                            GameScreen.scheduleNode(message, screen);
                        } else if (movable) {
                            PageNodeOps.attachMenu(message, screen);
                        } else if (negative != 0 && idx5 == 0) {
                            GameUtil.openScreen(message, screen);
                        } else {
                            MapTile child = new MapTile(screen, (MapTile) screen.children[6], message, 70);
                            screen.children[8] = child;
                            buildChild(child);
                        }
                    }
                } else if (code == 9) {
                    GameScreen.handleAction(69, screen);
                }
            }
            // setupPanel runs after every event-5 code, including codes with no branch here.
            setupPanel(screen);
            handled = 1;
        } else if (1 == event) {
            dispatchEvent((MapTile) screen.children[6]);
            updateTurn(screen);
            handled = 1;
        }
        if (handled == 0 && !GameUtil.dispatchEvent(src, event, code, screen)) {
            return false;
        }
        return true;
    }

    public static short getX(MapTile node) {
        return node.maxValue;
    }

    /**
     * Reads one object from the stream in node. A leading short picks the form: 0 means a new
     * object follows, 1 means null, and any value v >= 2 is a back-reference to the object at
     * index v - 2. When readType is set, the type byte is read from the stream and type is ignored;
     * when it is clear, the caller's type decides the type.
     */
    public static Object readValue(byte type, boolean readType, boolean flag1, MapTile node) {
        short marker = readShort(node);
        Object obj;
        if (marker == 0) {
            if (readType) {
                type = readByte(node);
            }
            // The slot is taken before the value is decoded, so values nested inside it get higher
            // slots and the local table follows the order in which reads started. A type with no
            // case still takes its slot and stores null there.
            int slot = node.values[2];
            node.values[2] = slot + 1;
            Object[] localTable = (Object[]) node.children[4];
            switch (type) {
                case -90: {
                    // Length-prefixed int array: a short count, then that many ints.
                    int[] ints = new int[readShort(node)];
                    for (int idx1 = 0; idx1 < ints.length; idx1++) {
                        ints[idx1] = GameUtil.readInt(node);
                    }
                    obj = ints;
                    break;
                }
                case -4: {
                    obj = new Short(readShort(node));
                    break;
                }
                case -3: {
                    obj = new Byte(readByte(node));
                    break;
                }
                case -2: {
                    obj = new Boolean(PageNodeOps.hasFlagSet(node));
                    break;
                }
                case 5: {
                    obj = new Integer(GameUtil.readInt(node));
                    break;
                }
                case 20: {
                    short[] shorts = new short[3];
                    PageNodeOps.readRgb(node, shorts);
                    obj = shorts;
                    break;
                }
                case 33: {
                    // Raw byte buffer of readShort() * 3 + 4 bytes. Example: a count of 5 reads 19
                    // bytes.
                    obj = GameScreen.newBuffer(readShort(node) * 3 + 4, node);
                    break;
                }
                // Types 35, 36, 37, 43, 53, 68, 71, 76, 83, 85, 88, 90, 91, 96, 97 and 98 each
                // create a node with their own code and let PageNodeOps.loadNode fill it from the
                // stream.
                case 35: {
                    MapTile node1 = new MapTile(93);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 36: {
                    MapTile node1 = new MapTile(64);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 37: {
                    MapTile node1 = new MapTile(154);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 43: {
                    MapTile node1 = new MapTile(77);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 51: {
                    MapTile node1 = new MapTile(9);
                    MapTile node2 = (MapTile) node1;
                    // The nested read passes readType false, so no type byte is consumed and the entry
                    // is always parsed as type 52. It still reads its own leading marker short and
                    // takes its own slot.
                    short[] shorts = (short[]) readValue((byte) 52, false, false, node);
                    node2.children[2] = shorts;
                    // One int is read and not kept, which moves the read position past it before
                    // the 17-byte header.
                    GameUtil.readInt(node);
                    byte[] bytes = GameScreen.newBuffer(17, node);
                    node2.children[0] = bytes;
                    // When the first header byte is above 3, a short count follows and then that
                    // many int arrays, each read as type -90 with its own marker; a count of 0 or
                    // less leaves children[1] null.
                    if (((byte[]) node2.children[0])[0] > 3) {
                        node2.state = readShort(node);
                        if (node2.state > 0) {
                            node2.children[1] = new int[node2.state][];
                        }
                        for (int idx1 = 0; idx1 < node2.state; idx1++) {
                            ((int[][]) node2.children[1])[idx1] = (int[]) readValue((byte) -90, false, false, node);
                        }
                    }
                    obj = node2;
                    break;
                }
                case 52: {
                    // The count is readShort() << 3 shorts, that is records of 8 shorts. Example:
                    // 3 records read 24 shorts. binarySearch and updateCursorPos read data in this
                    // 8-short layout.
                    obj = GameUtil.readShorts(readShort(node) << 3, node);
                    break;
                }
                case 53: {
                    MapTile node1 = new MapTile(58);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 68: {
                    MapTile node1 = new MapTile(125);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 71: {
                    MapTile node1 = new MapTile(57);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 76: {
                    MapTile node1 = new MapTile(78);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 83: {
                    MapTile node1 = new MapTile(109);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 85: {
                    MapTile node1 = new MapTile(26);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 88: {
                    MapTile node1 = new MapTile(23);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 89: {
                    // Plain short array with readShort() elements.
                    obj = GameUtil.readShorts((int) readShort(node), node);
                    break;
                }
                case 90: {
                    MapTile node1 = new MapTile(119);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 91: {
                    MapTile node1 = new MapTile(84);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 96: {
                    MapTile node1 = new MapTile(132);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 97: {
                    MapTile node1 = new MapTile(25);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                case 98: {
                    MapTile node1 = new MapTile(2);
                    MapTile node2 = (MapTile) node1;
                    PageNodeOps.loadNode(node, (MapTile) node1);
                    obj = node2;
                    break;
                }
                default: {
                    obj = null;
                    break;
                }
            }
            localTable[slot] = obj;
        } else if (marker == 1) {
            obj = null;
        } else {
            // Back-references are numbered across the shared tables in children[2] first, then the
            // local table. Example: shared tables of 10 and 5 entries and marker 15 give ref 13,
            // which skips the first table and lands on entry 3 of the second. Null shared tables
            // consume no numbers, and a ref at or beyond the local count values[4] gives null.
            short ref = (short) (marker - 2);
            int tableCount = node.values[5];
            for (int idx1 = 0; idx1 < tableCount; idx1++) {
                MapTile sharedTable = ((MapTile[]) node.children[2])[idx1];
                if (sharedTable != null) {
                    if (ref < sharedTable.values[3]) {
                        return ((Object[]) sharedTable.children[3])[ref];
                    }
                    ref = (short) (ref - sharedTable.values[3]);
                }
            }
            if (ref < node.values[4]) {
                obj = ((Object[]) node.children[4])[ref];
            } else {
                obj = null;
            }
        }
        return obj;
    }

    /**
     * Replaces the two low bits, the suit field in advanceCursor's card layout, with idx, which
     * must be 0 to 3. Example: value 0x2D with idx 2 gives 0x2E.
     */
    public static short packBits(short value, int idx) {
        return (short) (value & ~3 | idx << 0);
    }

    /**
     * Scores the five cards in node.children[6] and pays out. Cards are counted by rank and suit,
     * levels 9 down to 0 are tried through the match helpers, the cards that make the result get
     * bit 1024, and the stake times the level's index value over 10 is added to node's totals.
     */
    public static void advanceCursor(MapTile node) {
        MapTile hand = (MapTile) node.children[6];
        int total = GameScreen.sumCounts(node);
        Object obj = null;
        boolean atThreshold;
        // markBonus is true when the summed counts equal the threshold for the current measure; it
        // is passed to whichever setLevelPreset call runs.
        if (total == PageNodeOps.getThreshold(GameScreen.getMeasure(node))) {
            atThreshold = true;
        } else {
            atThreshold = false;
        }
        boolean markBonus = atThreshold;
        byte[] rankCounts = new byte[13];
        byte[] suitCounts = new byte[4];
        for (int idx1 = 0; idx1 < rankCounts.length; idx1++) {
            rankCounts[idx1] = 0;
        }
        for (int idx1 = 0; idx1 < suitCounts.length; idx1++) {
            suitCounts[idx1] = 0;
        }
        // values[1] = 10 stands for no level; it is the level read back below when no match helper
        // succeeds.
        hand.values[1] = 10;
        for (int idx1 = 4; idx1 >= 0; idx1--) {
            short card = GameScreen.getShortAt(idx1, hand);
            // Bits 2 to 5 of each value index rankCounts, which has 13 slots, so that field must stay
            // at 12 or below. The low two bits index suitCounts.
            rankCounts[(card & 60) >> 2]++;
            suitCounts[(card & 3) >> 0]++;
        }
        hand.values[1] = 10;
        // A match with a wild count of 0 gives level 9 first. Otherwise, unless exactly four cards
        // have rank 0 (level 8), rank 0 acts as wild: its count moves to wildCount, rankCounts[0]
        // is cleared and the suit counts are rebuilt from the other cards only.
        if (GameScreen.matchHeader(rankCounts, suitCounts, 0, hand)) {
            GameScreen.setLevelPreset(9, markBonus, hand);
        } else if (rankCounts[0] != 4) {
            byte wildCount = rankCounts[0];
            rankCounts[0] = 0;
            for (int idx1 = 0; idx1 < suitCounts.length; idx1++) {
                suitCounts[idx1] = 0;
            }
            for (int idx1 = 4; idx1 >= 0; idx1--) {
                if ((GameScreen.getShortAt(idx1, hand) & 60) >> 2 != 0) {
                    suitCounts[(GameScreen.getShortAt(idx1, hand) & 3) >> 0]++;
                }
            }
            // Levels are tried from 7 down to 0 and the first match wins; level 3 matches exactly
            // two distinct ranks other than rank 0.
            int level = 7;
            while (true) {
                if (level < 0) {
                    break;
                }
                boolean matched;
                switch (level) {
                    case 0:
                        matched = GameScreen.matchHeader2(3, rankCounts, wildCount, hand);
                        break;
                    case 1:
                        matched = PageNodeOps.matchesPattern(rankCounts, wildCount, hand);
                        break;
                    case 2:
                        matched = GameUtil.matchesPrefix(suitCounts, wildCount, hand);
                        break;
                    case 3: {
                        int distinctRanks = 0;
                        for (int idx3 = 0; idx3 < 13; idx3++) {
                            if (rankCounts[idx3] > 0) {
                                distinctRanks++;
                            }
                        }
                        boolean twoRanks;
                        if (distinctRanks == 2) {
                            twoRanks = true;
                        } else {
                            twoRanks = false;
                        }
                        matched = twoRanks;
                        break;
                    }
                    case 4:
                        matched = GameScreen.matchHeader2(4, rankCounts, wildCount, hand);
                        break;
                    case 5:
                        matched = GameUtil.checkBytes(rankCounts, suitCounts, wildCount, hand);
                        break;
                    case 6:
                        matched = GameScreen.matchHeader2(5, rankCounts, wildCount, hand);
                        break;
                    case 7:
                        matched = GameScreen.matchHeader(rankCounts, suitCounts, wildCount, hand);
                        break;
                    default:
                        matched = false;
                        break;
                }
                if (matched) {
                    GameScreen.setLevelPreset(level, markBonus, hand);
                    break;
                }
                level--;
            }
        } else {
            GameScreen.setLevelPreset(8, markBonus, hand);
        }
        // The level read back from values[1] decides marking: with any level other than 10 each
        // rank-0 card is marked; levels 0, 4 and 8 also mark cards whose rank occurs more than
        // once in rankCounts; levels 1, 2, 3, 5, 6, 7 and 9 mark all five cards.
        int level = hand.values[1];
        for (int idx2 = 4; idx2 >= 0; idx2--) {
            short card = GameScreen.getShortAt(idx2, hand);
            int rank = (card & 60) >> 2;
            if ((level != 10 && rank == 0) || (((level == 4 || level == 0) || level == 8) && rankCounts[rank] > 1) || level == 7 || level == 5 || level == 3 || level == 2 || level == 1 || level == 9 || level == 6) {
                ((short[]) hand.children[0])[idx2] = (short) (card | 1024);
            }
        }
        // Payout is stake times index value over 10, truncated, plus the stake back when positive,
        // plus getLimit1 of the measure when the hand is active. Example: stake 20 and index 15
        // give 30 + 20 = 50.
        int amount = GameScreen.getStake(node);
        int payout = (amount * GameScreen.getIndexValue(hand)) / 10;
        if (payout > 0) {
            payout = payout + amount;
        }
        if (GameUtil.isActive(hand)) {
            payout = payout + GameScreen.getLimit1(GameScreen.getMeasure(node));
        }
        addWinnings(payout, node);
    }

    /**
     * Redraws the three total labels. children[22][idx] caches the shown total and [3 + idx] the
     * full total, and a label is rebuilt only when either differs; the enabled state is set on
     * every pass.
     */
    public static void refreshItems(boolean animate, MapTile node) {
        MapTile round = (MapTile) node.children[10];
        for (int idx = 2; idx >= 0; idx--) {
            MapTile hand = PageNodeOps.getChild(idx, round);
            int total;
            if (hand != null) {
                total = GameUtil.handValue(true, true, hand);
            } else {
                total = 0;
            }
            int fullTotal = total;
            boolean shown;
            // A slot is shown only when its full total is positive; a missing hand counts as 0 and
            // stays hidden.
            if (total > 0) {
                shown = true;
            } else {
                shown = false;
            }
            boolean shown1 = shown;
            if (shown) {
                int busted;
                if (handValue(false, hand) > 21) {
                    busted = 1;
                } else {
                    busted = 0;
                }
                int busted1 = busted;
                // finished decides whether the full total may be shown. Slot 2 finishes after step
                // 25, slots at or past the row count of children[7] finish at step 22 or later,
                // and other slots are always finished. Example: a slot past the row count at step
                // 23 is finished.
                int finished;
                if (idx == 2) {
                    if (GameScreen.getStep(round) > 25) {
                        finished = 1;
                    } else {
                        finished = 0;
                    }
                } else if (idx >= GameUtil.getRowCount((MapTile) round.children[7])) {
                    int step = GameScreen.getStep(round);
                    int inRange;
                    if (step >= 22 && step <= 25) {
                        inRange = 1;
                    } else {
                        inRange = 0;
                    }
                    if (inRange == 0 && GameScreen.getStep(round) <= 25) {
                        finished = 0;
                    } else {
                        finished = 1;
                    }
                } else {
                    finished = 1;
                }
                int finished1 = finished;
                int shownTotal;
                // An unfinished slot shows handValue(false, true); a finished one shows the full
                // total, or 0 when over 21.
                if (finished == 0) {
                    shownTotal = GameUtil.handValue(false, true, hand);
                } else if (busted1 == 0) {
                    shownTotal = fullTotal;
                } else {
                    shownTotal = 0;
                }
                int shownTotal1 = shownTotal;
                if (shownTotal != ((int[]) node.children[22])[0 + idx] || fullTotal != ((int[]) node.children[22])[3 + idx]) {
                    int entry = idx;
                    MapTile label;
                    // Label choice: a finished slot over 21 uses children[17][0]; a finished slot
                    // passing isBlackjack uses children[17][1], where slot 2 tests its own hand
                    // and slot 0 tests children[10].children[7]; an unfinished slot whose totals
                    // differ shows them as shown/full, for example 7/17; anything else shows the
                    // full total.
                    if (finished1 != 0 && handValue(false, hand) > 21) {
                        label = ((MapTile[]) node.children[17])[0];
                    } else if (finished1 != 0 && (entry == 2 && GameScreen.isBlackjack(hand) || entry == 0 && GameScreen.isBlackjack((MapTile) ((MapTile) node.children[10]).children[7]))) {
                        label = ((MapTile[]) node.children[17])[1];
                    } else if (finished1 == 0 && shownTotal1 != fullTotal) {
                        MapTile text = new MapTile(shownTotal1, 93);
                        label = text;
                        GameScreen.appendText(GameScreen.stringToNode("/"), text);
                        GameScreen.appendText(new MapTile(fullTotal, 93), text);
                    } else {
                        label = new MapTile(fullTotal, 93);
                    }
                    // The label view is resized to the measured width and its container to width +
                    // 6, each keeping its current height.
                    int width = GameUtil.measureText(label, (MapTile) ((MapTile[]) node.children[18])[idx].children[2]);
                    GameUtil.setLabelText(label, ((MapTile[]) node.children[18])[idx]);
                    MapTile labelView = ((MapTile[]) node.children[18])[idx];
                    setOffsetPos((short) width, GameUtil.getHeight(((MapTile[]) node.children[18])[idx]), labelView);
                    MapTile container = ((MapTile[]) node.children[21])[idx];
                    setOffsetPos((short) (width + 6), GameUtil.getHeight(((MapTile[]) node.children[21])[idx]), container);
                    // children[19][idx] is used for a finished, busted entry and children[19][3 +
                    // idx] otherwise, only when animate is set.
                    if (animate) {
                        if (finished1 != 0 && busted1 != 0) {
                            PageNodeOps.processNode(((MapTile[]) node.children[19])[0 + idx]);
                        } else {
                            PageNodeOps.processNode(((MapTile[]) node.children[19])[3 + idx]);
                        }
                    }
                    ((int[]) node.children[22])[0 + idx] = shownTotal1;
                    ((int[]) node.children[22])[3 + idx] = fullTotal;
                }
            }
            PageNodeOps.setEnabledState(shown1, ((MapTile[]) node.children[21])[idx]);
        }
    }

    /**
     * Kinds other than 2 move a selection index through values[1] entries starting at values[2];
     * kind 2 scrolls the view in children[7] to the next or previous item with nonzero state.
     */
    public static void moveSelection(int step, boolean show, MapTile node) {
        if (node.kind != 2) {
            int start = node.values[2];
            int idx = start;
            int count = node.values[1];
            boolean wraps = GameScreen.hasFlagBit(node);
            boolean skipDisabled = GameUtil.skipsDisabled(node);
            // Example: 5 entries, start 4, step 1. With wrapping idx becomes 0, and a full cycle
            // back to start ends the loop. Without wrapping idx falls back to 4, and if that entry
            // has flags[1] 0 while skipping is on, the stored values[2] is kept.
            do {
                idx += step;
                int unwrapped = idx;
                if (idx < 0) {
                    idx = count - 1;
                }
                if (idx >= count) {
                    idx = 0;
                }
                if (wraps) {
                    if (idx == start) {
                        break;
                    }
                } else if (idx != unwrapped) {
                    idx = unwrapped - step;
                    if (skipDisabled && ((MapTile[]) node.children[4])[idx].flags[1] == 0) {
                        idx = node.values[2];
                    }
                    break;
                }
            } while (skipDisabled && ((MapTile[]) node.children[4])[idx].flags[1] == 0);
            // With show set, values[2] first takes values[3] and showPage gets the new index;
            // without it the new index is only stored.
            if (show) {
                if (node.values[3] != node.values[2]) {
                    node.values[2] = node.values[3];
                }
                PageNodeOps.showPage(idx, true, true, false, node);
                return;
            }
            node.values[2] = idx;
            return;
        }
        int found = -1;
        short[] offsets = new short[2];
        MapTile[] nodes = (MapTile[]) node.children[4];
        // Step 1 searches forward for the first item with a positive offset on the active axis
        // (offsets[1] when flags[1] is set, offsets[0] otherwise); any other step searches
        // backward for the last negative one. Only items with nonzero state qualify.
        if (step == 1) {
            for (int idx = 0; idx < node.values[1]; idx++) {
                PageNodeOps.computeOffsets(offsets, nodes[idx], true, (MapTile) node.children[7]);
                if ((node.flags[1] != 0 && offsets[1] > 0 || node.flags[1] == 0 && offsets[0] > 0) && hasAnyFlag(nodes[idx])) {
                    found = idx;
                    break;
                }
            }
        } else {
            for (int idx = node.values[1] - 1; idx >= 0; idx--) {
                PageNodeOps.computeOffsets(offsets, nodes[idx], false, (MapTile) node.children[7]);
                if ((node.flags[1] != 0 && offsets[1] < 0 || node.flags[1] == 0 && offsets[0] < 0) && hasAnyFlag(nodes[idx])) {
                    found = idx;
                    break;
                }
            }
        }
        if (found >= 0) {
            MapTile item = nodes[found];
            // Items for which chainReaches(kind, 57) holds scroll the view by step times their
            // getStep value; other items are brought in with applyShape.
            if (item instanceof MapTile && PageNodeOps.chainReaches(((MapTile) item).kind, (short) 57)) {
                GameUtil.offsetBounds((short) 0, (short) (step * GameScreen.getStep(nodes[found])), (MapTile) node.children[7]);
            } else {
                MapTile view = (MapTile) node.children[7];
                MapTile target = nodes[found];
                boolean forward;
                if (step == 1) {
                    forward = true;
                } else {
                    forward = false;
                }
                applyShape(target, forward, view);
            }
            // Nothing is detached or notified when no item qualifies.
            GameScreen.detach(node);
            GameScreen.updateLoop(node, -111, 0, node);
        }
    }

    /**
     * Prepares storeNode as a record-store buffer. Stored data is a 4-byte checksum header followed by
     * the payload. Mode 0 loads the existing data and sets state to 1 only when the checksum
     * matches. Modes 1 and 2 start an empty buffer for writing with room for capacity payload bytes.
     */
    public static void openStore(MapTile node, byte mode, int capacity, boolean flag, MapTile storeNode) {
        // children[0] as the buffer and values[1] as the cursor are the fields readByte's default
        // branch reads, so after a valid load reads start at the payload.
        storeNode.children[1] = new byte[4];
        storeNode.repeat = mode;
        storeNode.values[3] = -1;
        MapTile storeName = new MapTile(node, 93);
        storeNode.children[2] = storeName;
        switch ((byte) storeNode.repeat) {
            case 0:
                if (storeNode.values[3] < 0) {
                    MapTile nameNode = (MapTile) storeNode.children[2];
                    int recordSize = 0;
                    RecordStore store = null;
                    try {
                        // The record size is taken from the ID just below getNextRecordID; a
                        // missing store or any error leaves the size 0, and the store is closed in
                        // its own try.
                        store = RecordStore.openRecordStore(toText(nameNode), true);
                        recordSize = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Exception ex) {
                    }
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Exception ex) {
                    }
                    if (recordSize > 0) {
                        storeNode.values[3] = recordSize;
                    }
                }
                storeNode.values[0] = storeNode.values[3];
                if (storeNode.values[0] > 0) {
                    storeNode.children[0] = new byte[storeNode.values[0]];
                }
                if (storeNode.children[0] != null) {
                    // readRecord replaces the buffer; a null result makes the load fail with state
                    // 0.
                    byte[] bytes = GameScreen.readRecord((MapTile) storeNode.children[2], null, 0, false);
                    storeNode.children[0] = bytes;
                    int loadedSize;
                    if (storeNode.children[0] == null) {
                        loadedSize = -1;
                    } else {
                        storeNode.values[0] = ((byte[]) storeNode.children[0]).length;
                        storeNode.values[3] = storeNode.values[0];
                        int[] ints = storeNode.values;
                        int length = storeNode.values[0];
                        ints[2] = length;
                        int headerSize = getFixedSize();
                        storeNode.values[1] = headerSize;
                        loadedSize = length;
                    }
                    if (loadedSize != -1) {
                        int valid;
                        if (storeNode.values[3] > getFixedSize()) {
                            // The checksum covers bytes 4 to the end and is compared with the int
                            // in the first four bytes, read by moving the cursor to 0 and back to
                            // 4. A buffer of 4 bytes or less is never valid.
                            int checksum = (int) GameUtil.crc32((byte[]) storeNode.children[0], getFixedSize(), storeNode.values[2] - getFixedSize());
                            storeNode.values[1] = 0;
                            int storedChecksum = GameUtil.readInt(storeNode);
                            int headerSize = getFixedSize();
                            storeNode.values[1] = headerSize;
                            if (checksum == storedChecksum) {
                                valid = 1;
                            } else {
                                valid = 0;
                            }
                        } else {
                            valid = 0;
                        }
                        storeNode.state = (short) valid;
                    } else {
                        storeNode.state = 0;
                    }
                } else {
                    storeNode.state = 0;
                }
                break;
            case 1:
            case 2:
                // Writers get capacity payload bytes plus the header. Cursor, limit and size all start
                // at 4 so the header stays free for the checksum.
                int headerSize = getFixedSize();
                storeNode.values[0] = capacity + headerSize;
                storeNode.children[0] = new byte[storeNode.values[0]];
                storeNode.values[3] = headerSize;
                storeNode.values[1] = headerSize;
                storeNode.values[2] = headerSize;
                storeNode.state = 1;
                break;
        }
    }

    /**
     * Attaches a form node by kind. Kinds 70, 71, 88, 91 and 144 build one from node and
     * node.children[0].children[9] with 147, 118, 52, 41 and 54 and store it in children[2]; kinds
     * 124 and 159 and all others store theirs in children[4]. 147, 118, 52, 41 and 54 are kinds
     * that attachToRoot and processSwitch handle as forms.
     */
    public static void buildChild(MapTile node) {
        switch (node.kind) {
            case 70:
                MapTile form = new MapTile(node, (MapTile) ((MapTile) node.children[0]).children[9], 147);
                node.children[2] = form;
                break;
            case 71:
                form = new MapTile(node, (MapTile) ((MapTile) node.children[0]).children[9], 118);
                node.children[2] = form;
                break;
            case 88:
                form = new MapTile(node, (MapTile) ((MapTile) node.children[0]).children[9], 52);
                node.children[2] = form;
                break;
            case 91:
                form = new MapTile(node, (MapTile) ((MapTile) node.children[0]).children[9], (MapTile) node.children[1], 41);
                node.children[2] = form;
                break;
            case 124:
                form = new MapTile((MapTile) node.children[6], (MapTile) node.children[2], (MapTile) node.children[10], (MapTile) node.children[11], (MapTile) node.children[12]);
                node.children[4] = form;
                break;
            case 144:
                form = new MapTile(node, (MapTile) ((MapTile) node.children[0]).children[9], 1146915, 54);
                node.children[2] = form;
                break;
            case 159:
                form = new MapTile((MapTile) node.children[6], (MapTile) node.children[2], (MapTile) node.children[11], (MapTile) node.children[10]);
                node.children[4] = form;
                break;
            default:
                form = new MapTile(105);
                node.children[4] = form;
                break;
        }
    }

    /**
     * apply true copies a position from source's int data to target, and apply false copies it back.
     * Mode 5 transfers visibility instead.
     */
    public static void applyPatch(int mode, boolean apply, MapTile source, MapTile target) {
        // Modes 1 to 3 read a position from ints 0 and 1 of source.children[1]; mode 1 sets
        // target's position, mode 2 its size through setOffsetPos, and mode 3 centers a box of
        // that size.
        if (apply) {
            short posX = 0;
            short posY = 0;
            if (mode == 1 || mode == 2 || mode == 3) {
                int[] xData = (int[]) source.children[1];
                short computedX;
                // The offset in xData[4] and xData[5] is added only when the low byte of state is
                // nonzero.
                if ((byte) source.state != 0) {
                    computedX = (short) (xData[0] + xData[4]);
                } else {
                    computedX = (short) xData[0];
                }
                posX = computedX;
                int[] yData = (int[]) source.children[1];
                if ((byte) source.state != 0) {
                    posY = (short) (yData[1] + yData[5]);
                } else {
                    posY = (short) yData[1];
                }
            }
            switch (mode) {
                case 1:
                    GameScreen.setPos(posX, posY, target);
                    break;
                case 2:
                    setOffsetPos(posX, posY, target);
                    break;
                case 3:
                    // Centers a posX by posY box in target. Example: left 10, width 100, posX 40
                    // gives x = 10 + 50 - 20 = 40.
                    PageNodeOps.setBounds((short) (GameScreen.getLayoutL(target) + (GameUtil.getWidth(target) >> 1) - (posX >> 1)), (short) (GameScreen.getLayoutK(target) + (GameUtil.getHeight(target) >> 1) - (posY >> 1)), posX, posY, target);
                    break;
                case 4:
                    short[] rect = GameScreen.getShorts(source);
                    PageNodeOps.setBounds(rect[0], rect[1], rect[2], rect[3], target);
                    break;
                case 5:
                    PageNodeOps.setEnabledState(GameUtil.hasBit0(source), target);
                    break;
            }
        } else {
            // The reverse direction writes target fields back into source: mode 1 stores limit and
            // maxValue, modes 2 and 3 extra and repeat, mode 4 a full rectangle through setRect,
            // and mode 5 whether target's state is nonzero.
            switch (mode) {
                case 1:
                    ((int[]) source.children[1])[4] = target.limit;
                    ((int[]) source.children[1])[5] = target.maxValue;
                    break;
                case 2:
                case 3:
                    ((int[]) source.children[1])[4] = target.extra;
                    ((int[]) source.children[1])[5] = target.repeat;
                    break;
                case 4:
                    setRect(target.limit, target.maxValue, target.extra, target.repeat, source);
                    break;
                case 5:
                    PageNodeOps.setFlag4(hasAnyFlag(target), source);
                    break;
            }
        }
    }

    /**
     * Scrolls the view in children[7] so the active children are either centered or aligned to the
     * first one. The axis is vertical when flags[1] is set; centering applies only when flags[2]
     * is set and the active span fits in the view.
     */
    public static void layoutChildren(MapTile node) {
        if (node.values[1] > 0) {
            MapTile first = GameScreen.findActiveChild(node);
            MapTile last = GameScreen.findLastActive(node);
            MapTile view = (MapTile) node.children[7];
            int overflows;
            if (node.flags[1] != 0) {
                MapTile lastChild = GameScreen.findLastActive(node);
                short lastStart = totalOffset(lastChild);
                // The span overflows when the last child's start plus its size, minus the first
                // child's start, exceeds the view size on that axis.
                if ((short) (GameUtil.getHeight(lastChild) + lastStart - totalOffset(GameScreen.findActiveChild(node))) > GameUtil.getHeight(view)) {
                    overflows = 1;
                } else {
                    overflows = 0;
                }
            } else {
                MapTile lastChild = GameScreen.findLastActive(node);
                short lastStart = GameUtil.measureWidth(lastChild);
                if ((short) (GameUtil.getWidth(lastChild) + lastStart - GameUtil.measureWidth(GameScreen.findActiveChild(node))) > GameUtil.getWidth(view)) {
                    overflows = 1;
                } else {
                    overflows = 0;
                }
            }
            short scrollX = view.timer;
            short scrollY = view.flags[0];
            if (node.flags[2] != 0 && overflows == 0) {
                if (node.flags[1] != 0) {
                    // Example, vertical: view height 100, first child at 0 and last child ending
                    // at 59 give -(100 + 0 - 59) / 2 = -20.
                    scrollY = (short) (-(GameUtil.getHeight(view) + GameScreen.getLayoutK(first) - (short) ((last.maxValue + last.repeat) - 1)) / 2);
                } else {
                    scrollX = (short) (-(GameUtil.getWidth(view) + GameScreen.getLayoutL(first) - (short) ((last.limit + last.extra) - 1)) / 2);
                }
            } else if (node.flags[1] != 0) {
                // Without centering the scroll origin is the first active child's layout position.
                scrollY = GameScreen.getLayoutK(first);
            } else {
                scrollX = GameScreen.getLayoutL(first);
            }
            // view.timer holds the x scroll and flags[0] the y scroll, the same fields paintNode
            // subtracts.
            view.timer = scrollX;
            view.flags[0] = scrollY;
            GameUtil.updateLayout(view);
        }
        // refreshLayout and detach run even when the node has no entries.
        PageNodeOps.refreshLayout(node);
        GameScreen.detach(node);
    }

    /**
     * Replaces the first occurrence of placeholder in node's short string with the text of new
     * MapTile(textId, 93). The string must contain placeholder and end with a 0 within its array.
     */
    public static MapTile insertSorted(MapTile node, short placeholder, int textId) {
        int length = GameScreen.lengthOfString((short[]) node.children[0]);
        int placeholderPos = 0;
        while (true) {
            if (placeholderPos >= length) {
                placeholderPos = -1;
                break;
            }
            if (((short[]) node.children[0])[placeholderPos] == placeholder) {
                break;
            }
            placeholderPos++;
        }
        MapTile text = new MapTile(textId, 93);
        int insertPos = placeholderPos;
        int textLength = GameScreen.lengthOfString((short[]) text.children[0]);
        // An empty replacement deletes the placeholder by shifting the rest of the string,
        // terminator included, one place left. A non-empty one overwrites the placeholder with its
        // first short and inserts the others one by one. Example: text 120 writes 1 over the
        // placeholder and inserts 2 and 0 after it.
        if (textLength < 1) {
            for (int i = 0; i < textLength; i++) {
                ((short[]) node.children[0])[insertPos + i] = (((short[]) text.children[0])[i]);
            }
            int shift = 1 - textLength;
            int cursor = insertPos + textLength;
            do {
                ((short[]) node.children[0])[cursor] = ((short[]) node.children[0])[cursor + shift];
            } while (((short[]) node.children[0])[cursor++] != 0);
        } else {
            for (int i = 0; i < 1; i++) {
                ((short[]) node.children[0])[insertPos + i] = (((short[]) text.children[0])[i]);
            }
            for (int i = 1; i < textLength; i++) {
                GameScreen.insertShort(insertPos + i, ((short[]) text.children[0])[i], node);
            }
        }
        return node;
    }

    /**
     * Draws an image of imageW by imageH, taken from (srcX, srcY), placed at (imageX, imageY) inside a cellW
     * by cellH cell. Cells repeat from (areaX, areaY) over a areaW by areaH area, clipped to canvas's
     * rectangle (maxValue, extra, count, limit) offset by its origin (index, timer). cellW and cellH
     * must be positive.
     */
    public static void drawTile(MapTile image, short cellW, short cellH, short imageX, short imageY, short srcX, short srcY, short imageW, short imageH, short areaX, short areaY, short areaW, short areaH, MapTile canvas) {
        // The area is moved by the origin and cut to the canvas rectangle; nothing is drawn when
        // the overlap has no width or height.
        short originX = canvas.index;
        short originY = canvas.timer;
        short left = (short) (areaX + originX);
        short top = (short) (areaY + originY);
        int clipRight = canvas.maxValue + canvas.count;
        int right = left + areaW;
        int clipBottom = canvas.extra + canvas.limit;
        int bottom = top + areaH;
        if (canvas.maxValue > left) {
            left = canvas.maxValue;
        }
        if (canvas.extra > top) {
            top = canvas.extra;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        short width = (short) (right - left);
        short height = (short) (bottom - top);
        if (width > 0) {
            if (height <= 0) {
                return;
            }
            int startX = left - originX;
            int endX = startX + width;
            int y = top - originY;
            int endY = y + height;
            // Each pass covers what is left of one cell height inside the area. Example: cellH 20,
            // areaY 0, y 15 and endY 50 give cellY 15 and rowStep 5; with imageY 10 and imageH 8
            // it draws source rows 5 to 7 at y 15 to 17, the part of the image inside this slice
            // of the cell.
            while (y < endY) {
                // y never starts above areaY because top was clipped at or below the area start,
                // so this remainder is not negative.
                int cellY = (y - areaY) % cellH;
                int cellEndY;
                if (cellH < (cellEndY = (endY - y) + cellY)) {
                    cellEndY = cellH;
                }
                int rowEndY = cellEndY;
                int rowStep = cellEndY - cellY;
                int destGapY;
                if ((destGapY = imageY - cellY) < 0) {
                    destGapY = 0;
                }
                int destOffY = destGapY;
                int srcGapY;
                if ((srcGapY = cellY - imageY) < 0) {
                    srcGapY = 0;
                }
                int srcOffY = srcGapY;
                int srcEndY;
                if (imageH < (srcEndY = rowEndY - imageY)) {
                    srcEndY = imageH;
                }
                int drawRows;
                if ((drawRows = srcEndY - srcOffY) < 0) {
                    drawRows = 0;
                }
                int drawHeight = drawRows;
                int colStep;
                // Columns use the same cell arithmetic on x.
                for (int x = startX; x < endX; x += colStep) {
                    int cellX = (x - areaX) % cellW;
                    int cellEndX;
                    if (cellW < (cellEndX = (endX - x) + cellX)) {
                        cellEndX = cellW;
                    }
                    int colEndX = cellEndX;
                    colStep = cellEndX - cellX;
                    int destOffX;
                    if ((destOffX = imageX - cellX) < 0) {
                        destOffX = 0;
                    }
                    int srcOffX;
                    if ((srcOffX = cellX - imageX) < 0) {
                        srcOffX = 0;
                    }
                    int srcEndX;
                    if (imageW < (srcEndX = colEndX - imageX)) {
                        srcEndX = imageW;
                    }
                    int drawWidth;
                    if ((drawWidth = srcEndX - srcOffX) < 0) {
                        drawWidth = 0;
                    }
                    // state is 1 while drawImageAt runs and is reset to 0 after the last row.
                    canvas.state = 1;
                    GameUtil.drawImageAt(image, (short) (x + destOffX), (short) (y + destOffY), (short) (srcX + srcOffX), (short) (srcY + srcOffY), (short) drawWidth, (short) drawHeight, canvas);
                }
                y += rowStep;
            }
            canvas.state = 0;
        }
    }

    /**
     * Queues a platform event for later handling. While paused or halted every event except 6 is
     * dropped. Event 5 pauses audio and resets the queue; event 6 restarts the players that report
     * isPlaying.
     */
    public static void notifyEvent(short event, short code, short val2, short val3, hrcc midlet) {
        if (!midlet.paused && !midlet.halted || event == 6) {
            switch (event) {
                case 5:
                    midlet.paused = true;
                    // The sound state is recorded in soundOn before any player is stopped.
                    midlet.soundOn = isAudioOn(GameScreen.getSingleton());
                    if (GameScreen.getSingleton().repeat != 0) {
                        MapTile audio = GameScreen.getSingleton();
                        GameScreen.acquireLock();
                        for (int i = 0; i < 1; i++) {
                            stopPlayer(((MapTile[]) audio.children[1])[i]);
                        }
                        PageNodeOps.decrementLock();
                    } else {
                        GameScreen.setActive(true, GameUtil.getRoot());
                    }
                    // The node in rootNode.children[4] is created with 63 on first need and then
                    // stopped.
                    if (GameScreen.rootNode.children[4] == null) {
                        MapTile root = GameScreen.rootNode;
                        MapTile node = new MapTile(63);
                        root.children[4] = node;
                    }
                    GameScreen.stopPlayer((MapTile) GameScreen.rootNode.children[4]);
                    // The queued count is reset to 0 under the queue lock; break inside
                    // synchronized still releases the lock.
                    synchronized (midlet.eventQueue) {
                        midlet.eventCount = 0;
                        break;
                    }
                case 6:
                    if (GameScreen.getSingleton().repeat != 0) {
                        MapTile audio = GameScreen.getSingleton();
                        GameScreen.acquireLock();
                        for (int i = 0; i < 1; i++) {
                            if (GameUtil.isPlaying(((MapTile[]) audio.children[1])[i])) {
                                PageNodeOps.startPlayer(((MapTile[]) audio.children[1])[i]);
                            }
                        }
                        PageNodeOps.decrementLock();
                    }
                    GameScreen.setActive(false, GameUtil.getRoot());
                    break;
                default:
                    break;
            }
            int accepted = 1;
            // Limits per event: type 1 is refused at 5 queued entries, others at 6, and 5 or 6
            // only at 8, leaving room for events 5 and 6 after the others are refused.
            synchronized (midlet.eventQueue) {
                switch (event) {
                    case 1:
                        if (midlet.eventCount >= 5) {
                            accepted = 0;
                        }
                        break;
                    case 5:
                    case 6:
                        if (midlet.eventCount >= 8) {
                            accepted = 0;
                        }
                        break;
                    default:
                        if (midlet.eventCount >= 6) {
                            accepted = 0;
                        }
                        break;
                }
                // event takes bits 48 to 63, code 32 to 47, val2 16 to 31 and val3 0 to 15; the
                // masks stop a negative short from filling the higher words with sign bits.
                if (accepted != 0) {
                    // the four 16-bit event words are packed into one long
                    midlet.eventQueue[midlet.eventCount++] = (long) event << 48 | (long) code << 32 & 0xffff00000000L | (long) val2 << 16 & 0xffff0000L | (long) val3 & 0xffffL;
                }
            }
            return;
        }
    }

    /**
     * Lays out a tab strip: the tab view is centered horizontally, tabs sit side by side at
     * multiples of the first tab's width, and with withArrows the two arrows sit just left and
     * right of the tab view, centered on the tab height. layoutChildren runs next, then the node
     * switches to selected.
     */
    public static void setPosIfChanged(MapTile node, int selected, boolean withArrows) {
        MapTile tabView = PageNodeOps.getNodeAt(0, node);
        MapTile firstTab = GameScreen.childAt(0, node);
        short width = GameUtil.getWidth(node);
        short height = GameUtil.getHeight(node);
        short tabWidth = GameUtil.getWidth(firstTab);
        short tabHeight = GameUtil.getHeight(firstTab);
        short tabY = GameScreen.getLayoutK(firstTab);
        // Example: width 176 and tab width 100 give left 38; arrows 10 wide go at x 28 and 138.
        int left = (width - tabWidth) / 2;
        if (withArrows) {
            MapTile arrows = PageNodeOps.getNodeAt(1, node);
            MapTile leftArrow = PageNodeOps.getNodeAt(0, arrows);
            MapTile rightArrow = PageNodeOps.getNodeAt(1, arrows);
            short arrowWidth = GameUtil.getWidth(leftArrow);
            int arrowY = tabY + (tabHeight - GameUtil.getHeight(leftArrow)) / 2;
            node.children[5] = rightArrow;
            node.children[6] = leftArrow;
            setOffsetPos(width, height, arrows);
            GameScreen.setPos((short) 0, (short) 0, arrows);
            GameScreen.setPos((short) (left - arrowWidth), (short) arrowY, leftArrow);
            GameScreen.setPos((short) (left + tabWidth), (short) arrowY, rightArrow);
        }
        GameScreen.setPos((short) left, (short) 0, tabView);
        setOffsetPos(tabWidth, tabHeight, tabView);
        PageNodeOps.setMenu(tabView, node);
        int count = node.values[1];
        int x = 0;
        for (int i = 0; i < count; i++) {
            MapTile tab = GameScreen.childAt(i, node);
            PageNodeOps.setChildContent(tabView, tab);
            GameScreen.setPos((short) x, tabY, tab);
            x += tabWidth;
            short childCount = 0;
            // Counts the tab's children along the children[0] chain from children[3]; a tab with
            // at least one child has its first child centered vertically in the tab height when
            // chainReaches(kind, 57) holds for it.
            for (MapTile child = (MapTile) tab.children[3]; child != null; child = (MapTile) child.children[0]) {
                childCount++;
            }
            if (childCount != 0) {
                MapTile first = PageNodeOps.getNodeAt(0, tab);
                if (first instanceof MapTile && PageNodeOps.chainReaches(((MapTile) first).kind, (short) 57)) {
                    MapTile content = PageNodeOps.getNodeAt(0, tab);
                    short y = (short) ((tabHeight - GameUtil.getHeight(content)) / 2);
                    GameScreen.setPos(GameScreen.getLayoutL(content), y, content);
                }
            }
        }
        layoutChildren(node);
        PageNodeOps.switchTo(selected, false, node);
    }

    /**
     * Form kinds default children[5] to the root chain and recurse into their content child:
     * children[14] for kind 52, children[11] for 54 and 118, children[10] otherwise. Other kinds
     * become the new focus chain of GameUtil.getRoot().
     */
    public static void attachToRoot(MapTile node) {
        switch (node.kind) {
            case 39:
            case 41:
            case 52:
            case 54:
            case 95:
            case 118:
            case 147: {
                if (node.children[5] == null) {
                    MapTile menuChain = (MapTile) GameUtil.getRoot().children[4];
                    node.children[5] = menuChain;
                }
                MapTile content;
                short kind = node.kind;
                if (kind != 54) {
                    if (kind != 118) {
                        if (kind != 52) {
                            content = (MapTile) node.children[10];
                        } else {
                            content = (MapTile) node.children[14];
                        }
                    } else {
                        content = (MapTile) node.children[11];
                    }
                } else {
                    content = (MapTile) node.children[11];
                }
                attachToRoot(content);
                break;
            }
            default: {
                MapTile root = GameUtil.getRoot();
                MapTile newChain = GameScreen.resolveLeaf(node);
                MapTile oldChain = (MapTile) root.children[4];
                root.children[4] = newChain;
                MapTile newLink = newChain;
                // Both chains are counted along children[1]; the do-while counts at least one
                // link, so neither chain may be null. moveFocus gets the new length minus the old
                // one, for example 5 - 3 = 2.
                int newCount = 0;
                do {
                    newCount++;
                } while ((newLink = (MapTile) newLink.children[1]) != null);
                int newLength = newCount;
                MapTile oldLink = oldChain;
                int oldLength = 0;
                do {
                    oldLength++;
                } while ((oldLink = (MapTile) oldLink.children[1]) != null);
                GameUtil.moveFocus(oldChain, newChain, newLength - oldLength);
                break;
            }
        }
    }

    /**
     * Paints view into node with node translated by view's scroll offset. When view.count is
     * set, the paint is clipped to the overlap of node's current clip and view's rectangle.
     */
    public static void paintNode(MapTile node, MapTile view) {
        // dx and dy are added to node's bounds for the paint and subtracted again at the end, so
        // node's position is unchanged on return.
        short dx = (short) (view.limit - view.timer);
        short dy = (short) (view.maxValue - view.flags[0]);
        GameUtil.offsetBounds(dx, dy, node);
        // The old clip (clipX, clipY, width, h) is captured first so it can be restored after
        // painting.
        if (view.count != 0) {
            // The current clip's left is maxValue minus index and its top PageNodeOps.getY minus
            // timer.
            short clipX = (short) (getX(node) - getGravity(node));
            short clipY = (short) (PageNodeOps.getY(node) - node.timer);
            short width = node.count;
            short h = node.limit;
            short viewX = view.timer;
            short left = viewX;
            short viewY = view.flags[0];
            short top = viewY;
            short viewW = view.extra;
            int clipRight = clipX + width;
            int right = viewX + viewW;
            int clipBottom = clipY + h;
            int bottom = viewY + view.repeat;
            if (clipX > viewX) {
                left = clipX;
            }
            if (clipY > viewY) {
                top = clipY;
            }
            if (clipRight < right) {
                right = clipRight;
            }
            if (clipBottom < bottom) {
                bottom = clipBottom;
            }
            short overlapW = (short) (right - left);
            short overlapH = (short) (bottom - top);
            // With no overlap nothing is painted and the clip is left as it was.
            if (overlapW > 0 && overlapH > 0) {
                GameUtil.setClip(left, top, overlapW, overlapH, node);
                GameScreen.copyNode2(node, view);
                GameUtil.setClip(clipX, clipY, width, h, node);
            }
        } else {
            GameScreen.copyNode2(node, view);
        }
        GameUtil.offsetBounds((short) (-dx), (short) (-dy), node);
    }

    /**
     * Reads a list node from the stream in a fixed order: record data, right arrow, left arrow,
     * view, vertical and centered flags, item count, capacity and then the items. The items array
     * is sized by capacity, so the item count must not exceed it.
     */
    public static void copyNode(MapTile node, MapTile list) {
        GameUtil.readRecord(node, list);
        // readType is true for each object, so the type byte in the stream decides the type and
        // the 97, 68 and -58 given here are ignored.
        MapTile rightArrow = (MapTile) readValue((byte) 97, true, false, node);
        list.children[5] = rightArrow;
        MapTile leftArrow = (MapTile) readValue((byte) 97, true, false, node);
        list.children[6] = leftArrow;
        MapTile view = (MapTile) readValue((byte) 68, true, false, node);
        list.children[7] = view;
        // flags[1] selects the vertical axis and flags[2] centering, the flags layoutChildren
        // reads.
        boolean vertical = PageNodeOps.hasFlagSet(node);
        list.flags[1] = (short) (vertical ? 1 : 0);
        boolean centered = PageNodeOps.hasFlagSet(node);
        list.flags[2] = (short) (centered ? 1 : 0);
        int itemCount = GameUtil.readInt(node);
        list.values[1] = itemCount;
        int capacity = GameUtil.readInt(node);
        list.values[0] = capacity;
        list.children[4] = new MapTile[list.values[0]];
        for (int i = 0; i < list.values[1]; i++) {
            MapTile item = (MapTile) readValue((byte) -58, true, false, node);
            ((MapTile[]) list.children[4])[i] = item;
        }
        layoutChildren(list);
    }

    /**
     * Sets up the panel base, then for kinds other than 21 shows secondary label 25 or 23 (kind
     * 124) or 59 or 57 (other kinds) according to canAct, and refreshes the first slot for the
     * listed phases.
     */
    public static void setupPanel(MapTile node) {
        switch (node.kind) {
            case 21:
                PageNodeOps.setupBase(node);
                break;
            case 124: {
                PageNodeOps.setupBase(node);
                MapTile game = (MapTile) node.children[6];
                MapTile secondSlot = ((MapTile[]) node.children[3])[1];
                int idx;
                if (GameScreen.canAct(game)) {
                    idx = 25;
                } else {
                    idx = 23;
                }
                PageNodeOps.setSecondary(idx, secondSlot);
                int phase = GameScreen.getStep(game);
                // Kind 124 refreshes at phases 3 to 10 and 22 to 26, read with getStep; other
                // kinds at phases 1, 3 to 7 and 9 to 17, read from game.values[3].
                if (phase == 3 || phase == 5 || phase == 7 || phase == 9 || phase == 4 || phase == 6 || phase == 8 || phase == 10 || phase == 22 || phase == 23 || phase == 24 || phase == 25 || phase == 26) {
                    GameUtil.refreshSlots(false, ((MapTile[]) node.children[3])[0]);
                }
                break;
            }
            default: {
                PageNodeOps.setupBase(node);
                MapTile game = (MapTile) node.children[6];
                MapTile secondSlot = ((MapTile[]) node.children[3])[1];
                int idx;
                if (GameScreen.canAct(game)) {
                    idx = 59;
                } else {
                    idx = 57;
                }
                PageNodeOps.setSecondary(idx, secondSlot);
                int phase = game.values[3];
                if (phase == 9 || phase == 10 || phase == 3 || phase == 4 || phase == 5 || phase == 6 || phase == 7 || phase == 11 || phase == 12 || phase == 13 || phase == 14 || phase == 15 || phase == 1 || phase == 17 || phase == 16) {
                    GameUtil.refreshSlots(false, ((MapTile[]) node.children[3])[0]);
                }
                break;
            }
        }
    }

    /**
     * Updates entry slot of children[12]. When the value changes, the entry is resized from its
     * fillDigits piece count. It is then placed at x = getColor(placement), and shown only when the
     * value is nonzero and placement > 1.
     */
    public static void setSlot(int slot, int placement, int value, MapTile node) {
        MapTile entry = ((MapTile[]) node.children[12])[slot];
        GameScreen.setPosIndex(placement, entry);
        if (value != entry.values[0]) {
            entry.values[0] = value;
            int width = 0;
            int height = 0;
            // A zero or negative value keeps width and height at 0.
            if (entry.values[0] > 0) {
                int[] counts = new int[10];
                fillDigits(entry.values[0], counts);
                int pieces = 0;
                for (int i = 9; i >= 0; i--) {
                    pieces += counts[i];
                }
                if (pieces > 20) {
                    pieces = 20;
                }
                // Pieces stack in columns of 5, 12 wide each. Example: value 67 gives 5 pieces, so
                // width (4 / 5 + 1) * 12 - 1 = 11 and height 4 * 2 + 9 = 17, one more each when
                // entry.count is set. With the cap of 20 the widest stack is 4 columns, 47 wide,
                // and height stops growing after 5 pieces.
                width = ((((pieces - 1) / 5) + 1) * 12) - 1;
                if (pieces >= 5) {
                    pieces = 5;
                }
                height = ((pieces - 1) * 2) + 9;
                if (entry.count != 0) {
                    width++;
                    height++;
                }
            }
            // setOffsetPos runs only when the size actually changes.
            if (height != GameUtil.getHeight(entry) || width != GameUtil.getWidth(entry)) {
                setOffsetPos((short) width, (short) height, entry);
            }
        }
        // setTabPos must run before setPos. For placement == 2, getColor reads children[22][6], which
        // setTabPos has just written.
        if (placement == 2) {
            setTabPos(slot, node);
        }
        // y is getDelay for the placement minus the entry height, so the entry's bottom sits on
        // that line.
        GameScreen.setPos((short) getColor(placement, node), (short) (GameUtil.getDelay(placement, node) - GameScreen.heightOf(entry)), entry);
        boolean visible;
        if (value != 0 && placement > 1) {
            visible = true;
        } else {
            visible = false;
        }
        PageNodeOps.setEnabledState(visible, entry);
    }

    /**
     * Prepares a node for a new round by kind: kind 10 shuffles and restarts, 162 clears its hands
     * and counters, 160 forwards to children[0], 33 only resets layout, and others clear focus
     * flags.
     */
    public static void prepareAll(MapTile node) {
        switch (node.kind) {
            case 10:
                short[] deck = (short[]) node.children[7];
                // Shuffles only the first ten positions: position i swaps with a random position
                // from i to 51, so each pick comes from the cards not yet placed. The deck array
                // must hold at least 52 entries. Example: i = 3 swaps deck[3] with some deck[k]
                // where 3 <= k <= 51.
                for (int i = 0; i < 10; i++) {
                    short pick = randomRange((short) i, (short) 51);
                    short card = deck[i];
                    deck[i] = deck[pick];
                    deck[pick] = card;
                }
                node.flags[3] = 0;
                PageNodeOps.initLayout((MapTile) node.children[6]);
                // values[3] = 1 restarts the step before dispatchAction sends the stage event.
                node.values[3] = 1;
                dispatchAction(node);
                GameUtil.restoreSlots(node);
                GameUtil.resetLayout(node);
                break;
            case 33:
                GameUtil.resetLayout(node);
                break;
            case 160:
                MapTile delegate = (MapTile) node.children[0];
                prepareAll(delegate);
                break;
            case 162:
                GameUtil.resetNode2((MapTile) node.children[7]);
                GameUtil.resetNode2((MapTile) node.children[6]);
                node.values[5] = 0;
                node.values[4] = 0;
                node.values[3] = 1;
                dispatchAction(node);
                GameUtil.resetLayout(node);
                break;
            default:
                GameUtil.setFocusFlags(false, node);
                break;
        }
    }

    /**
     * Prepares the game node: index -1, a 29-short array in children[7], a 2-short array in
     * children[8], a new MapTile(26) in children[6], and bounds from the display node. It becomes
     * rootNode.children[0] and its own children[4], the slot updateTurn reads its screen from;
     * rootNode.children[2] is created only once.
     */
    public static void initGame(MapTile node) {
        PageNodeOps.setReady(node);
        node.index = -1;
        node.children[7] = new short[29];
        node.values[1] = 0;
        node.flags[3] = 1;
        node.flags[5] = 0;
        node.children[8] = new short[2];
        MapTile node1 = new MapTile(26);
        node.children[6] = node1;
        GameScreen.rootNode.children[0] = node;
        node.children[4] = node;
        short[] rect = GameScreen.getShorts(GameScreen.displayNode);
        PageNodeOps.setBounds(rect[0], rect[1], rect[2], rect[3], node);
        MapTile root = GameScreen.rootNode;
        if (root.children[2] == null) {
            MapTile node2 = new MapTile(72);
            root.children[2] = node2;
        }
    }

    /**
     * Slots 0, 1 and 2 write the item from children[0][0].children[0] into nodes 13, 14 and 6 of
     * GameUtil.getRoot().children[9]; any other slot only resets the position index.
     */
    public static void selectItem(int slot, MapTile node) {
        MapTile item = ((MapTile[]) ((MapTile[]) node.children[0])[0].children[0])[slot];
        GameScreen.setPosIndex(0, item);
        if (slot == 0) {
            PageNodeOps.writeNode(item, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[13]);
        } else if (slot == 1) {
            PageNodeOps.writeNode(item, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[14]);
        } else if (slot == 2) {
            PageNodeOps.writeNode(item, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[6]);
        }
    }

    /**
     * Returns the next byte by kind: 55 forwards to its children[1] source, 99 reads one byte from
     * the current resource part, and others read from the in-memory buffer in children[0] at
     * cursor values[1].
     */
    public static byte readByte(MapTile node) {
        switch (node.kind) {
            case 55:
                return readByte((MapTile) node.children[1]);
            case 99: {
                // A part is used up when values[2] reaches its size values[4]; the part numbered
                // values[0] + 1 is then opened.
                if (node.values[2] >= node.values[4]) {
                    PageNodeOps.closeStream(node);
                    node.values[0] = node.values[0] + 1;
                    openResource(node.values[0], node);
                }
                byte[] bytes = (byte[]) node.children[0];
                readBlock:
                {
                    try {
                        int read;
                        // read is retried while it returns 0; a return of -1 leads to an
                        // IOException that is caught inside the block, so the position still
                        // advances.
                        do {
                            read = ((InputStream) node.children[2]).read(bytes, 0, 1);
                            if (read >= 1) {
                                break readBlock;
                            }
                        } while (read >= 0);
                        throw new IOException();
                    } catch (Exception ex) {
                    }
                }
                node.values[2] = node.values[2] + 1;
                return (byte) (bytes[0]);
            }
            default: {
                byte[] bytes = (byte[]) node.children[0];
                int pos = node.values[1];
                node.values[1] = pos + 1;
                return (byte) (bytes[pos]);
            }
        }
    }

    /**
     * Copies the first three dims. The bounds start at (0, 0) with the first two as width and
     * height.
     */
    public static void loadValues(int[] dims, MapTile node) {
        // Fresh three-short arrays go into children[2] to [5] and a three-int array into
        // children[0]; values[0] = -1 and repeat = 1 are the starting state, and values[1] keeps
        // the first dimension.
        node.children[3] = new short[3];
        node.children[4] = new short[3];
        node.children[5] = new short[3];
        node.children[2] = new short[3];
        node.children[0] = new int[3];
        node.values[0] = -1;
        node.repeat = 1;
        int[] copy = new int[3];
        copy[0] = dims[0];
        copy[1] = dims[1];
        copy[2] = dims[2];
        node.children[1] = copy;
        short[] bounds = GameUtil.makeRect((short) 0, (short) 0, (short) dims[0], (short) dims[1]);
        node.children[6] = bounds;
        node.values[1] = dims[0];
    }

    /**
     * Other kinds vibrate for millis milliseconds, and only when state is nonzero. Kind 17 stores a
     * duration on its player node instead.
     */
    public static void vibrate2(int millis, MapTile node) {
        if (node.kind != 17) {
            int duration = millis / 1;
            if (node.state != 0) {
                // Display.getDisplay is given the hrcc object held in rootNode.children[5].
                Display.getDisplay((hrcc) GameScreen.rootNode.children[5]).vibrate(duration);
                System.currentTimeMillis();
            }
            return;
        }
        int duration = millis;
        MapTile player = (MapTile) node.children[2];
        refreshLayout((MapTile) node.children[1]);
        // -1 means choose: 0 when getOffset is not negative, values[1] otherwise.
        if (-1 == millis) {
            int negative;
            if (PageNodeOps.getOffset(player) < 0) {
                negative = 1;
            } else {
                negative = 0;
            }
            if (negative == 0) {
                duration = 0;
            } else {
                duration = node.values[1];
            }
        }
        // A duration already stored in values[2] is kept, so only the first caller's value takes
        // effect.
        if (player.values[2] == 0) {
            player.values[2] = duration;
        }
        PageNodeOps.processNode(player);
        GameScreen.dispatchEvent(0, 0, player);
    }

    /**
     * Computes the x that getColor returns for placement 2 and stores it in children[22][6]. With
     * more than one hand it is fixed at 5. Otherwise it is 58 minus half of 12 per extra column of
     * pieces, matching the widths setSlot uses. Example: 5 pieces give 58; 12 pieces make 3
     * columns and give 58 - 24 / 2 = 46.
     */
    public static void setTabPos(int slot, MapTile node) {
        if (PageNodeOps.getByteH((MapTile) ((MapTile) node.children[10]).children[7]) > 1) {
            ((int[]) node.children[22])[6] = 5;
        } else {
            int value = ((MapTile[]) node.children[12])[slot].values[0];
            int[] counts = new int[10];
            fillDigits(value, counts);
            // Pieces are counted in a window of 20 starting at slot * 20, which caps the count at
            // 20 as setSlot does.
            int counted = slot * 20;
            int windowEnd = (slot + 1) * 20;
            for (int i = 9; i >= 0; i--) {
                int j = 0;
                while (j < counts[i]) {
                    if (counted >= windowEnd) {
                        break;
                    }
                    counted++;
                    j++;
                }
            }
            ((int[]) node.children[22])[6] = 58 - ((counted - 1 - (slot * 20)) / 5 + 1 - 1) * 12 / 2;
        }
    }

    /**
     * Picks frame frameNo, wrapping modulo the frame count, from 8-short records in
     * children[3].children[1]. Width and height come from record offsets 6 and 7 unless count or
     * index is set. Example: 24 shorts hold 3 frames, so frameNo 4 reads shorts[14] and shorts[15].
     */
    public static void updateCursorPos(int frameNo, MapTile node) {
        MapTile sheet = (MapTile) node.children[3];
        if (sheet != null) {
            // A negative frameNo gives a negative frame index, since the Java remainder keeps the
            // dividend's sign.
            int frame = frameNo % (((short[]) sheet.children[1]).length >> 3);
            node.values[0] = frame;
            short width = ((short[]) sheet.children[1])[(frame << 3) + 6];
            short height = ((short[]) sheet.children[1])[(frame << 3) + 7];
            // count and index are the flags loadHeader takes from bits 0 and 1 of its header byte.
            if (node.count != 0) {
                width = GameUtil.getWidth(node);
            }
            if (node.index != 0) {
                height = GameUtil.getHeight(node);
            }
            setOffsetPos(width, height, node);
        }
    }

    /**
     * Kind 67 derives a level from values[1] against the thresholds getLimit2(1) to getLimit2(5),
     * and 6 at level 5 with values[1] above 10000000. The search starts at the current getMeasure
     * level and only climbs, except that a value below getLimit2(1) gives 0. Kind 160 forwards to
     * children[0] and other kinds to children[5].
     */
    public static void refreshCounts(MapTile node) {
        switch (node.kind) {
            case 67:
                int level = GameScreen.getMeasure(node);
                if (node.values[1] < GameScreen.getLimit2(1)) {
                    level = 0;
                } else {
                    while (level < 5 && node.values[1] >= GameScreen.getLimit2(level + 1)) {
                        level++;
                    }
                    if (level == 5 && node.values[1] >= 10000001) {
                        level = 6;
                    }
                }
                int newLevel = level;
                boolean raised = false;
                // The focus raised is set only when the level rises.
                if (level != node.values[2]) {
                    if (level > node.values[2]) {
                        raised = true;
                    } else {
                        raised = false;
                    }
                    node.values[2] = newLevel;
                }
                GameUtil.setFocusFlags(raised, node);
                break;
            case 160:
                refreshCounts((MapTile) node.children[0]);
                break;
            default:
                refreshCounts((MapTile) node.children[5]);
                break;
        }
    }

    /**
     * Reads length bytes into bytes starting at offset start. The read is split at part boundaries,
     * opening the next part whenever the current one is used up.
     */
    public static int readStream(byte[] bytes, int start, int length, MapTile node) {
        // remaining counts down, and end - remaining is the next write position in bytes.
        int remaining = length;
        int end = start + length;
        do {
            int available = node.values[4] - node.values[2];
            // At a part boundary the next part is opened; openResource resets values[2] to 0, so
            // the whole part size values[4] is available.
            if (available <= 0) {
                PageNodeOps.closeStream(node);
                node.values[0] = node.values[0] + 1;
                openResource(node.values[0], node);
                available = node.values[4];
            }
            int capped = available;
            if (remaining < available) {
                capped = remaining;
            }
            int chunk = capped;
            readBlock:
            {
                try {
                    int done = 0;
                    // InputStream.read is repeated until chunk bytes arrive; an exception is
                    // caught inside the block and the counters still advance by the full chunk.
                    do {
                        done += ((InputStream) node.children[2]).read(bytes, (end - remaining) + done, chunk - done);
                        if (done == chunk) {
                            break readBlock;
                        }
                    } while (done >= 0);
                    throw new IOException();
                } catch (Exception ex) {
                }
            }
            node.values[2] = node.values[2] + chunk;
            remaining -= chunk;
        } while (remaining > 0);
        // Always returns length.
        return length;
    }

    /**
     * Returns the last entry whose start value is <= input. shorts[0] is the entry count, the start
     * values begin at shorts[7] in ascending order, shorts[6] caches the last result, and
     * shorts[5] is a fallback input. Example: starts {0, 100, 250} and input 120 give 1.
     */
    public static int findFrame(int input, short[] shorts) {
        // Cache check: the cached entry is returned while the input is still in its range, and the
        // following entry is tried next so sequential inputs step forward without a search.
        // Example: starts {0, 100, 250}, cached 1, input 120 returns 1; input 260 moves to 2,
        // whose next index wraps to 0 and counts as unbounded.
        if (shorts[6] != -1) {
            short cached = shorts[6];
            short next;
            if (cached < shorts[0] - 1) {
                next = (short) (cached + 1);
            } else {
                next = 0;
            }
            short nextEntry = next;
            if (shorts[7 + cached] <= input && (next == 0 || shorts[7 + next] > input)) {
                return cached;
            }
            short afterNext;
            if (nextEntry < shorts[0] - 1) {
                afterNext = (short) (nextEntry + 1);
            } else {
                afterNext = 0;
            }
            if (shorts[7 + nextEntry] <= input && (afterNext == 0 || shorts[7 + afterNext] > input)) {
                shorts[6] = nextEntry;
                return nextEntry;
            }
        }
        // The loop narrows lo and hi until they meet. lo moves only onto entries whose start is
        // below input, and an exact match returns at once.
        int mid = shorts[0] >> 1;
        int hi = shorts[0] - 1;
        int lo = 0;
        while (hi != lo) {
            short start = shorts[7 + mid];
            if (start < input) {
                lo = mid;
                int step = (hi - mid) >> 1;
                if (step <= 0) {
                    step = 1;
                }
                mid += step;
            } else if (start <= input) {
                shorts[6] = (short) mid;
                return mid;
            } else {
                hi = mid - 1;
                mid = hi - ((hi - lo) >> 1);
            }
        }
        // For an input before the first start, the cache is cleared and the search retries once with
        // shorts[5]. It returns -1 when shorts[5] is 0 or equals input, which also stops the
        // recursion.
        if (lo == 0 && shorts[7] > input) {
            shorts[6] = -1;
            if (shorts[5] != 0 && shorts[5] != input) {
                return findFrame(shorts[5], shorts);
            }
            return -1;
        }
        shorts[6] = (short) lo;
        return lo;
    }

    /**
     * Code 13 moves target to the rectangle from source and shifts its contents by the change from
     * its old limit and maxValue; reverse 13 stores target's rectangle in source. Every other code
     * goes to applyPatch.
     */
    public static void dispatchKey(int code, boolean apply, MapTile source, MapTile target) {
        if (apply) {
            switch (code) {
                case 13: {
                    short[] rect = GameScreen.getShorts(source);
                    short newX = rect[0];
                    short newY = rect[1];
                    short width = rect[2];
                    short height = rect[3];
                    short oldX = target.limit;
                    short oldY = target.maxValue;
                    PageNodeOps.setBounds(newX, newY, width, height, target);
                    GameUtil.offsetBounds((short) (newX - oldX), (short) (newY - oldY), target);
                    return;
                }
            }
        } else {
            switch (code) {
                case 13:
                    setRect(target.limit, target.maxValue, target.extra, target.repeat, source);
                    return;
            }
        }
        applyPatch(code, apply, source, target);
    }

    /**
     * Maps a device key code to an internal key number. 48 to 57 are Canvas.KEY_NUM0 to KEY_NUM9
     * and give 7 to 16; 42 and 35 are KEY_STAR and KEY_POUND and give 17 and 18; -9996 to -9999
     * give 1 to 4, and -5, -6 and -7 give 20, 26 and 27.
     */
    public static int mapKeyCode(int keyCode, GameCanvas canvas) {
        if (keyCode == -9996) {
            return 1;
        } else if (keyCode == -9997) {
            return 2;
        } else if (keyCode == -9998) {
            return 3;
        } else if (keyCode == -9999) {
            return 4;
        } else if (keyCode == 99999) {
            return 22;
        } else if (keyCode == 99999) {
            return 23;
        } else if (keyCode == 42) {
            return 17;
        } else if (keyCode == 35) {
            return 18;
        } else if (keyCode == -5) {
            return 20;
        } else if (keyCode == -6) {
            return 26;
        } else if (keyCode == -7) {
            return 27;
        } else if (keyCode == 42) {
            return 17;
        } else if (keyCode == 35) {
            return 18;
        } else if (keyCode == 48) {
            return 7;
        } else if (keyCode == 49) {
            return 8;
        } else if (keyCode == 50) {
            return 9;
        } else if (keyCode == 51) {
            return 10;
        } else if (keyCode == 52) {
            return 11;
        } else if (keyCode == 53) {
            return 12;
        } else if (keyCode == 54) {
            return 13;
        } else if (keyCode == 55) {
            return 14;
        } else if (keyCode == 56) {
            return 15;
        } else if (keyCode == 57) {
            return 16;
        } else if (keyCode == -10) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 0) {
            return 0;
        } else {
            // Remaining codes go through getGameAction: UP, DOWN, LEFT, RIGHT and FIRE give 1, 2,
            // 3, 4 and 20, the same numbers as the direct codes; other actions, and codes for
            // which getGameAction throws, give 0.
            try {
                switch (((Canvas) canvas).getGameAction(keyCode)) {
                    case Canvas.UP:
                        return 1;
                    case Canvas.LEFT:
                        return 3;
                    case Canvas.RIGHT:
                        return 4;
                    case Canvas.DOWN:
                        return 2;
                    case Canvas.FIRE:
                        return 20;
                }
                return 0;
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    /**
     * Opens part partNo of a resource split into parts of values[3] bytes, out of values[1] bytes in
     * total. Example: total 2500 with parts of 1000 gives parts 0 and 1 of 1000 bytes and part 2
     * of 500. If values[3] <= 0, values[4] keeps its old value.
     */
    public static void openResource(int partNo, MapTile node) {
        // Part sizes come from the total in values[1]; values[2], the read position within the
        // part, restarts at 0 whether or not a size is set.
        int partSize = node.values[3];
        if (partSize > 0) {
            int fullParts = node.values[1] / partSize;
            int size;
            if (partNo < fullParts) {
                size = partSize;
            } else {
                size = node.values[1] - (fullParts * partSize);
            }
            node.values[4] = size;
        }
        node.values[2] = 0;
        MapTile namePattern = (MapTile) node.children[1];
        String name = toText(cloneShape(new MapTile(partNo, 93), namePattern));
        // The class of System.out serves only as an anchor for Class.getResourceAsStream. The name
        // comes from toText of the shape built for part partNo.
        InputStream resourceAsStream = System.out.getClass().getResourceAsStream(name);
        // A missing resource leaves children[2] null.
        if (resourceAsStream == null) {
            node.children[2] = null;
        } else {
            node.children[2] = resourceAsStream;
        }
    }

    /**
     * Sends the round's stage to handleEvent: in stage 5, kind 10 sends event 9 and kind 162 event
     * 6 with the step in values[3]; in other stages, and for other kinds, event 5 carries the
     * stage in values[0].
     */
    public static void dispatchAction(MapTile node) {
        switch (node.kind) {
            case 10:
                if (node.values[0] == 5) {
                    PageNodeOps.handleEvent((MapTile) null, 9, node.values[3], node);
                } else {
                    PageNodeOps.handleEvent((MapTile) null, 5, node.values[0], node);
                }
                break;
            case 162:
                if (node.values[0] == 5) {
                    PageNodeOps.handleEvent((MapTile) null, 6, node.values[3], node);
                } else {
                    PageNodeOps.handleEvent((MapTile) null, 5, node.values[0], node);
                }
                break;
            default:
                PageNodeOps.handleEvent((MapTile) null, 5, node.values[0], node);
                break;
        }
    }

    /**
     * Writes the values for frame frameNo into the table used by findFrame. shorts[7 + frameNo] takes the
     * frame key, and the data region starts at 7 + shorts[0]. There are shorts[1] values per frame
     * of shorts[2] bytes each (1, 2 or 4), each shifted right by -shorts[3].
     */
    private static void writeSample(int frameNo, short frameKey, int[] samples, short[] shorts) {
        shorts[7 + frameNo] = frameKey;
        // The samples array is shifted in place by -shorts[3], so the caller's array holds the
        // shifted values afterwards.
        for (int i = 0; i < shorts[1]; i++) {
            samples[i] = samples[i] >> (-shorts[3]);
        }
        int dataStart = 7 + shorts[0];
        short byteWidth = shorts[2];
        // pos starts as a byte offset: for 2- and 4-byte samples it is halved into a short index
        // past dataStart, while 1-byte samples keep the byte offset and pick their short from it.
        int pos = frameNo * (byteWidth * shorts[1]);
        if (byteWidth > 1) {
            pos = dataStart + (pos >> 1);
        }
        for (int i = 0; i < shorts[1]; i++) {
            int sample = samples[i];
            if (byteWidth == 4) {
                // A 4-byte sample takes two shorts, high half first.
                shorts[pos++] = (short) (sample >> 16);
                shorts[pos] = (short) sample;
            } else if (byteWidth == 2) {
                shorts[pos] = (short) sample;
            } else {
                int shortIdx = dataStart + (pos >> 1);
                // Two 1-byte samples share a short: an even byte offset fills the high byte and an
                // odd one the low byte, and the mask keeps the other byte. Example: pos 4 writes
                // the high byte of shorts[dataStart + 2].
                shorts[shortIdx] = (short) ((shorts[shortIdx] & 0xff << ((pos & 1) << 3)) | ((sample & 0xff) << ((~pos & 1) << 3)));
            }
            pos++;
        }
    }

    /**
     * Pop indexes 0 to 6 of the list in node.children[0] go to nodes 4, 5, 2, 3, 6, 7 and 0 in
     * that order; nodes[1] is not written, so the array needs at least 8 slots.
     */
    private static void loadChildren(MapTile node, MapTile[] nodes) {
        MapTile source = (MapTile) node.children[0];
        for (int i = 0; i < 2; i++) {
            nodes[4 + i] = (MapTile) GameScreen.popObject(0 + i, source);
            nodes[2 + i] = (MapTile) GameScreen.popObject(2 + i, source);
            nodes[6 + i] = (MapTile) GameScreen.popObject(4 + i, source);
        }
        nodes[0] = (MapTile) GameScreen.popObject(6, source);
    }

    /**
     * Splits amount into counts per place value. ints[2p] counts units of 10^p and ints[2p+1] counts
     * halves of 10^(p+1), that is 5 * 10^p. ints[9] counts 50000s. Example: 67 gives ints[0]=2,
     * ints[1]=1, ints[2]=1, ints[3]=1. Zero or a negative value leaves all counts at 0.
     */
    public static void fillDigits(int amount, int[] ints) {
        for (int i = 0; i < ints.length; i++) {
            ints[i] = 0;
        }
        // Whole 50000s are taken off first into ints[9], then the remainder is split digit by
        // digit from the lowest place, so ints needs 10 slots. Example: 120000 gives ints[9] = 2
        // and then ints[8] = 2 for the 20000.
        int unit = 50000;
        while (amount >= unit) {
            amount = amount - unit;
            ints[9]++;
        }
        int place = 0;
        while (amount > 0) {
            int higher = amount / 10;
            int digit = amount - (higher * 10);
            if (digit >= 5) {
                ints[place * 2 + 1]++;
                digit -= 5;
            }
            if (digit > 0) {
                ints[place * 2] += digit;
            }
            amount = higher;
            place++;
        }
    }

    /**
     * Grows the int array so it holds count triples, in steps of at least values[0] entries. Only
     * values[1] entries are copied across, and values[1] is then set to max(current length, count *
     * 3). Example: length 30, count 12, step 16 gives a new array of 46 and values[1] = 36.
     */
    public static void ensureCapacity(MapTile node, int count) {
        int needed = PageNodeOps.getLength(node);
        int required = count * 3;
        if (needed <= required) {
            needed = required;
        }
        int newLength = needed;
        int allocSize = needed;
        int length = PageNodeOps.getLength(node);
        // When the array is already long enough it is kept as is and only values[1] changes.
        if (length < needed) {
            if (needed - length < node.values[0]) {
                allocSize = length + node.values[0];
            }
            int[] grown = new int[allocSize];
            for (int i = 0; i < node.values[1]; i++) {
                grown[i] = ((int[]) node.children[0])[i];
            }
            node.children[0] = grown;
        }
        node.values[1] = newLength;
    }

    /**
     * Kinds 21, 61, 115, 116, 124, 153 and 159 need nothing. Form kinds rebuild the focus chain
     * with values[1] set to 4 during attachToRoot and 5 afterwards. Every other kind disables its
     * children[6] when present.
     */
    public static void processSwitch(MapTile node) {
        switch (node.kind) {
            case 21:
            case 61:
            case 115:
            case 116:
            case 124:
            case 153:
            case 159:
                return;
            case 39:
            case 41:
            case 52:
            case 54:
            case 95:
            case 118:
            case 147:
                node.values[1] = 4;
                attachToRoot(GameUtil.getRoot());
                node.values[1] = 5;
                break;
            case 66:
            case 130:
                if (node.children[6] != null) {
                    PageNodeOps.setEnabledState(false, (MapTile) node.children[6]);
                }
                break;
            default:
                if (node.children[6] != null) {
                    PageNodeOps.setEnabledState(false, (MapTile) node.children[6]);
                }
                break;
        }
    }

    /**
     * Kind 67: once values[1] is below -100 while limit is 0, values[0] rises by 1, capped at
     * 99999999, and limit becomes 1, so later calls change nothing while limit stays 1.
     */
    public static void bumpCounter(MapTile node) {
        switch (node.kind) {
            case 67:
                if (node.values[1] < -100 && node.limit == 0) {
                    node.limit = 1;
                    int idx;
                    if (99999999 < (idx = node.values[0] + 1)) {
                        idx = 99999999;
                    }
                    node.values[0] = idx;
                }
                break;
            case 160:
                bumpCounter((MapTile) node.children[0]);
                break;
            default:
                bumpCounter((MapTile) node.children[5]);
                break;
        }
    }

    /**
     * Keys 66 to 73 close any overlay in children[8], also notify the root for key 68, pass the
     * key to the game node in children[6] and repaint; other keys go to the menu's checkKey, whose
     * answer is returned.
     */
    public static boolean handleAction(int key, MapTile node) {
        boolean handled = false;
        if (key == 66 || key == 67 || key == 70 || key == 71 || key == 69 || key == 68 || key == 72 || key == 73) {
            if (node.children[8] != null) {
                GameScreen.releaseNode((MapTile) node.children[8]);
                node.children[8] = null;
            }
            if (key == 68) {
                PageNodeOps.notifyAction(GameUtil.getRoot());
            }
            GameScreen.handleKey(key, (MapTile) node.children[6]);
            updateTurn(node);
            handled = true;
        }
        if (!handled && !GameScreen.checkKey(key, GameScreen.getMenu())) {
            return false;
        }
        return true;
    }

    /**
     * Replaces children[0] and children[3] with new two-slot arrays and fills children[3] with new
     * MapTile(60) entries; values[1] starts at 51 and values[0], [2] and [3] at 0.
     */
    public static void resetNode(MapTile node) {
        node.children[3] = null;
        node.children[0] = null;
        node.values[0] = 0;
        node.values[3] = 0;
        node.values[1] = 51;
        node.children[3] = new MapTile[2];
        node.values[2] = 0;
        node.children[0] = new MapTile[2];
        for (int idx = 1; idx >= 0; idx--) {
            ((MapTile[]) node.children[3])[idx] = new MapTile(60);
        }
    }

    /**
     * Only nodes with flags[1] set report. -127 fires only when flags[3] changes. -124 fires on
     * every call with active and animate both set.
     */
    public static void updateFlag(boolean active, boolean animate, boolean select, MapTile node) {
        if (node.flags[1] != 0) {
            if ((active ? 1 : 0) != node.flags[3]) {
                node.flags[3] = (short) (active ? 1 : 0);
                int activeArg;
                if (active) {
                    activeArg = 1;
                } else {
                    activeArg = 0;
                }
                GameScreen.updateLoop(node, -127, activeArg, node);
            }
            if (active && animate) {
                int selectArg;
                if (select) {
                    selectArg = 1;
                } else {
                    selectArg = 0;
                }
                GameScreen.updateLoop(node, -124, selectArg, node);
            }
        }
    }

    /**
     * Nonzero only when values[0] is 5 to 7 and childIdx names an existing child. The count doubles
     * when that child's state is set.
     */
    public static int countVisible(int childIdx, MapTile node) {
        // Example: stake 10 for an existing child whose state is set gives 20.
        int result = 0;
        int mode = node.values[0];
        if (mode >= 5 && mode < 8) {
            int amount = GameScreen.getStake(node);
            if (childIdx <= PageNodeOps.getByteH((MapTile) node.children[7]) - 1) {
                result = amount;
                if (PageNodeOps.getChild(childIdx, (MapTile) node.children[7]).state != 0) {
                    result = amount + amount;
                }
            }
        }
        return result;
    }

    /**
     * Returns a value in [min, max], both ends included, and advances the shared seed in
     * rootNode.values[0]. The same seed gives the same sequence.
     */
    public static short randomRange(short min, short max) {
        if (max == min) {
            return min;
        }
        // linear congruential step on the shared seed
        int seed = (GameScreen.rootNode.values[0] * 214013) + 2531011;
        GameScreen.rootNode.values[0] = seed;
        // Bits 16 to 30 of the seed are reduced modulo the range size; the multiply may overflow,
        // and Java int arithmetic wraps it. Example: min 3 and max 51 take the value modulo 49 and
        // add 3.
        return (short) (min + (((seed >> 16) & 32767) % ((max - min) + 1)));
    }

    /**
     * Kind 13 forwards to children[0]. Otherwise the Player sits in children[0].children[2]; it is
     * stopped only while isPlaying holds, then limit is set to 1. The lock is released once on
     * every path, including the early return and a caught Throwable.
     */
    public static void stopPlayer(MapTile node) {
        if (node.kind != 13) {
            GameScreen.acquireLock();
            try {
                if (!GameScreen.isPlaying(node)) {
                    PageNodeOps.decrementLock();
                    return;
                }
                ((Player) ((MapTile) node.children[0]).children[2]).stop();
                node.limit = 1;
            } catch (Throwable ex) {
            }
            PageNodeOps.decrementLock();
        } else {
            stopPlayer((MapTile) node.children[0]);
        }
    }

    /**
     * Movable means a positive index value; kind 162 also needs values[1] - values[4] above 0.
     */
    public static boolean isMovable(MapTile node) {
        if (node.kind != 162) {
            if (GameScreen.getIndexValue(node) > 0) {
                return true;
            }
            return false;
        }
        if (GameScreen.getIndexValue(node) > 0 && (node.values[1] - node.values[4]) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Adds the same amount to both values[2] and values[1].
     */
    public static void addWinnings(int amount, MapTile node) {
        node.values[2] = node.values[2] + amount;
        node.values[1] = node.values[1] + amount;
    }

    /**
     * Linear search over the first values[1] items for flags[5] equal to wanted; -1 when none
     * matches.
     */
    public static int getPosition(MapTile node, int wanted) {
        int count = node.values[1];
        for (int i = 0; i < count; i++) {
            if (((MapTile[]) node.children[4])[i].flags[5] == wanted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each 16-bit short becomes one char, up to the length lengthOfString reports.
     */
    public static String toText(MapTile node) {
        int length = GameScreen.lengthOfString((short[]) node.children[0]);
        int cursor = 0;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            int pos = cursor;
            cursor++;
            chars[i] = (char) ((short[]) node.children[0])[pos];
        }
        return new String(chars);
    }

    /**
     * Reads stats, then a node into children[2], then a header byte whose bit 0 goes to count and
     * bit 1 to index. Example: header 3 sets both.
     */
    public static void loadHeader(MapTile node, MapTile target) {
        GameScreen.loadStats(node, target);
        MapTile node2 = (MapTile) readValue((byte) -20, true, false, node);
        target.children[2] = node2;
        byte header = readByte(node);
        int countBit;
        if ((header & 1) != 0) {
            countBit = 1;
        } else {
            countBit = 0;
        }
        target.count = (short) countBit;
        int indexBit;
        if ((header & 2) != 0) {
            indexBit = 1;
        } else {
            indexBit = 0;
        }
        target.index = (short) indexBit;
    }

    /**
     * Kind 75 forwards to the child picked by state's low byte. Other kinds store value at cursor
     * repeat and advance it; the cursor is kept as a byte, so writes must stay within indexes 0 to
     * 127.
     */
    public static void pushShort(short value, MapTile node) {
        if (node.kind != 75) {
            short[] shorts = (short[]) node.children[0];
            byte cursor = (byte) node.repeat;
            node.repeat = (byte) (cursor + 1);
            shorts[cursor] = (value);
        } else {
            pushShort(value, ((MapTile[]) node.children[0])[(byte) node.state]);
        }
    }

    /**
     * Climbs children[5] to kind 160, then tests bit bitNo in the low byte of state.
     */
    private static boolean testBit(int bitNo, MapTile node) {
        if (node.kind != 160) {
            return testBit(bitNo, (MapTile) node.children[5]);
        }
        if (((byte) node.state & 1 << bitNo) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Kind 10 forwards to children[6]. Other kinds rewrite short idx through withFlag, passing the
     * opposite of what hasFlag reports for idx.
     */
    public static void updateBit(int idx, MapTile node) {
        if (node.kind != 10) {
            short current = GameScreen.getShortAt(idx, node);
            boolean set;
            if (!PageNodeOps.hasFlag(idx, node)) {
                set = true;
            } else {
                set = false;
            }
            short updated = GameUtil.withFlag(current, set);
            ((short[]) node.children[0])[idx] = updated;
        } else {
            updateBit(idx, (MapTile) node.children[6]);
        }
    }

    /**
     * source must hold at least length entries.
     */
    public static void setupEntry(int idx, int[] source, int length, int idx2, MapTile node) {
        node.values[1] = idx;
        node.children[0] = new int[length];
        node.values[0] = length;
        node.values[3] = idx2;
        for (int i = 0; i < length; i++) {
            ((int[]) node.children[0])[i] = source[i];
        }
    }

    /**
     * Records are 8 shorts with the key at offset 7, compared as unsigned 16-bit values and sorted
     * ascending. Example: a stored -1 compares as 65535. A missing key returns 65535.
     */
    public static int binarySearch(short key, MapTile node) {
        int lo = 0;
        int hi = (((short[]) node.children[2]).length >> 3) - 1;
        int wanted = key & 0xffff;
        while (lo <= hi) {
            int mid = (lo + hi) >> 1;
            int midKey = ((short[]) node.children[2])[(mid << 3) + 7] & 0xffff;
            if (wanted == midKey) {
                return mid;
            }
            if (wanted < midKey) {
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
        }
        return 65535;
    }

    /**
     * Opens launchUrl in the platform browser. A failed request is thrown to the caller.
     */
    public static void launchBrowser(hrcc midlet) throws javax.microedition.io.ConnectionNotFoundException {
        ((MIDlet) midlet).platformRequest(midlet.launchUrl);
    }
}
