/**
 * Helper utilities for entity slots, state transitions and event dispatching.
 * Delegates to Engine, MenuLogic and GameCore.
 */
public final class NodeHelpers {

    public static boolean busy;
    public static Object lock;
    public static Entity currentNode;
    public static Entity previousNode;
    public static int counter;
    public static short[] shortTable;
    public static int[] intTable;
    public static boolean enabled = true;
    public static int[] indexTable;

    /**
     * The root is activated if the node is flagged either before or after the change, so a change
     * that clears the flag still triggers the update. The level and variant are written before
     * updateAt so the update sees the new values.
     */
    public static void setPair(short level, short variant, Entity node) {
        if (GameCore.hasFlag(node)) setActive(true, Engine.getRoot());
        node.level = level;
        node.variant = variant;
        GameCore.updateAt(node);
        if (GameCore.hasFlag(node)) setActive(true, Engine.getRoot());
    }

    public static boolean matchesShorts(int x, int y, Entity node) {
        // The short pair is looked up through a slot index built from the node's width and header
        // value. Only its first two entries are compared, so it must hold at least two.
        short[] ss = Engine.createByIndex(GameCore.indexOfSlot(MenuLogic.getWidth2(node), getHeaderValue(node)));
        if (ss[0] != x) return false;
        if (ss[1] != y) return false;
        return true;
    }

    public static byte[] extractBytes(int size, Entity node) {
        byte[] bytes = new byte[size];
        // The bytes come from the entity held in slots[1]. The array is exactly size long and is
        // filled from offset 0.
        readFully(bytes, 0, bytes.length, (Entity) node.slots[1]);
        return bytes;
    }

    public static void initSlots(Entity node, Entity other, int value, Entity target) {
        // The node goes into slot 0 and the other into slot 1. The value goes into ints[1], and
        // ints[0] is reset to zero.
        target.slots[0] = node;
        target.slots[1] = other;
        target.ints[1] = value;
        target.ints[0] = 0;
    }

    public static void setSlotsFlag(Entity node, Entity other, boolean flag, Entity target) {
        // The order is reversed compared with initSlots: the wrapped node ends up in slot 1 and
        // the wrapped other in slot 0.
        Entity adapterForSlot1 = new Entity(node, 57);
        target.slots[1] = adapterForSlot1;
        Entity adapterForSlot0 = new Entity(other, 57);
        target.slots[0] = adapterForSlot0;
        target.state = (short) (flag ? 1 : 0);
    }

    public static void initIntArray(int[] triple, Entity target) {
        int[] copy = Engine.copyTriple(triple);
        target.slots[0] = copy;
        // The last two shorts are the first two triple entries, cut to 16 bits. The triple must
        // therefore have at least two entries.
        short[] metadata = packShorts((short) 0, (short) 0, (short) triple[0], (short) triple[1]);
        target.slots[1] = metadata;
    }

    public static boolean isFlagged(Entity node) {
        // For kind 78 the flag means a non-null slot 0. For every other kind it means a non-zero
        // state.
        return node.kind == 78 ? (Entity) node.slots[0] != null :
                node.state != 0;
    }

    /**
     * Slot 0 holds a flat array of triples, and this writes the first entry of triple number
     * index. For example, index 2 writes element 6.
     */
    public static void setTripleValue(Entity target, int index, int value) {
        ((int[]) target.slots[0])[index * 3] = value;
    }

    public static void handleRange(Entity node, int x, int y, Entity start) {
        while (true) {
            // The walk follows slots[1] from start. It stops as soon as either handler reports the
            // event handled, or when the chain ends. start must not be null on entry.
            if (NodeHelpers.handleEvent(node, x, y, start)) break;
            if (MenuLogic.dispatchEvent(node, x, y, start)) break;
            start = (Entity) start.slots[1];
            if (start == null) break;
        }
    }

    public static void removeFromParent(Entity child, Entity parent) {
        MenuLogic.acquireLock();
        // Only the first four children are scanned, and only the first match is cleared. If there
        // is no match, the array is left unchanged.
        for (int childIndex = 0; childIndex < 4; ++childIndex) {
            if (((Entity[]) parent.slots[0])[childIndex] == child) {
                ((Entity[]) parent.slots[0])[childIndex] = null;
                break;
            }
        }
        GameCore.releaseLock();
    }

    public static boolean isRootActive(Entity node) {
        // Kind 145 nodes pass the question down slot 0. Any other kind reports whether the root
        // frame's state is non-zero.
        if (node.kind != 145)
            return GameCore.getRootFrame().state != 0;
        return NodeHelpers.isRootActive((Entity) node.slots[0]);
    }

    public static void setCursorFlag(int index, boolean flag, Entity target) {
        Engine.setCursor(index, flag, false, true, target);
    }

    public static void markSlot(int index, Entity node) {
        int[] arr = (int[]) node.slots[0];
        arr[index] = 2;
    }

    public static Entity selectSlot(Entity node) {
        // Kind 0 reads slot 13 and all other kinds read slot 12.
        return node.kind == 0 ? (Entity) node.slots[13] :
                (Entity) node.slots[12];
    }

    public static Entity getPanelA() {
        // The three panel getters all go through slot 10 of the root and differ only in the inner
        // slot: 14, 9 or 5.
        return (Entity) ((Entity) Engine.getRoot().slots[10]).slots[14];
    }

    public static Entity getPanelB() {
        return (Entity) ((Entity) Engine.getRoot().slots[10]).slots[9];
    }

    public static Entity getPanelC() {
        return (Entity) ((Entity) Engine.getRoot().slots[10]).slots[5];
    }

    public static void setNodeValues(int a, int b, int c, Entity node) {
        GameCore.setNodeIndex(0, node);
        node.ints[0] = a;
        node.ints[1] = b;
        node.ints[6] = c;
    }

    public static int getGridValue(int i, int j, Entity node) {
        // The grid is row-major with ten columns, so i=2, j=3 reads element 23.
        return ((int[]) node.slots[6])[i * 10 + j];
    }

    private static void buildSubNode(Entity node) {
        // The new kind 74 entity is built from the node and its slot 6. It is stored in slot 8
        // before it is refreshed.
        Entity created = new Entity(node, (Entity) node.slots[6], 0, 74);
        node.slots[8] = created;
        GameCore.refreshNode(created);
    }

    private static boolean isTwoOrThree(Entity node) {
        return node.ints[2] == 2 || node.ints[2] == 3;
    }

    public static int getSlotCount(Entity node) {
        // Kind 178 keeps its count in ints[0]; other kinds keep it in ints[3].
        return node.kind != 178 ? node.ints[3] : node.ints[0];
    }

    public static int indexOfOne(Entity node) {
        int index = 0;
        // The result is the first index among the first 11 whose value is 1, or 11 if none is.
        while (index < 11 && 1 != ((int[]) node.slots[0])[index]) {
            ++index;
        }
        return index;
    }

    public static void resetNode(Entity node) {
        Entity panel = Engine.getFrameC();
        // The frame is rebuilt, cleared and detached before the four entries in slots[1] are
        // released.
        MenuLogic.rebuild(panel);
        GameCore.clearState(panel);
        Engine.setParent(null, panel);
        NodeHelpers.releaseAll((Entity[]) node.slots[1], 4, node);
    }

    public static void setCountByte(byte value, Entity node) {
        // Only the low byte is compared. A count of 300 reads as 44, so passing 44 changes
        // nothing.
        if ((byte) node.count != value) {
            node.count = value;
            if (GameCore.hasFlag(node)) setActive(true, Engine.getRoot());
        }
    }

    public static void applyActive(boolean flag, Entity node) {
        GameCore.applyVisible(flag, (Entity) node.slots[0]);
        MenuLogic.setActive(flag, (Entity) node.slots[0]);
    }

    // Adds delta to the last entry whose sum with delta equals target; 14 means no match.
    private static boolean tryAddDelta(int target, byte[] counts, int delta, Entity node) {
        int foundIndex = 14;
        for (int j = 0; j < 13; ++j) {
            // Only the first 13 counts are checked. With counts[3]=5, counts[9]=5, delta 2 and
            // target 7, the index ends at 9 and counts[9] becomes 7.
            if (counts[j] + delta != target) continue;
            foundIndex = j;
        }
        if (foundIndex != 14) {
            counts[foundIndex] += delta;
            return true;
        }
        return false;
    }

    public static boolean hasRoom(Entity node) {
        // Below 20 there is always room. At 20 or more, room depends on lookupValue being
        // non-zero.
        return node.ints[8] < 20 || lookupValue(node) != 0;
    }

}
