/*
 * Keeps the shared game state in static fields and provides static routines that work on Tile
 * nodes. Each node has a numeric tag, object slots, int values and short fields, and nearly every
 * routine branches on the tag to decide which slots to read or write. The routines cover several
 * jobs: decoding nodes from a byte stream, wiring loaded screens to the objects they list, loading
 * resources with their dependencies, painting under clip rectangles, scoring card and reel rounds,
 * stepping a round through its stages, and saving or restoring record sets. activeNode is the
 * common anchor: its slot 0 is the root that getRootNode returns, and its other slots hold a
 * shared node and a deferred-load queue. For that reason activeNode, and scratchNode for painting,
 * must be assigned before most of these routines run.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class GameCore
{
    public static Object lock;
    /**
     * Created in the static initializer, but getRootNode does not return this node; it returns
     * activeNode.slots[0], which initScreen sets.
     */
    public static Tile rootNode;
    /**
     * Shared anchor that many routines dereference without a null check. Slot 0 holds the current
     * root, slot 2 a tag 31 node created on demand by initScreen, slot 3 the lazily made node from
     * getSharedNode, slot 5 the Vector that loadResource queues deferred loads on, and values[0]
     * the time stored by shuffle. The static initializer does not create it, so it must be
     * assigned first.
     */
    public static Tile activeNode;
    public static Tile spareNode;
    /**
     * Target that updateBounds passes to GameHelper.invalidate for every dirty rectangle, and the
     * node whose bounds initScreen copies onto a new root. It is not created in the static
     * initializer, so it must be set before either routine runs.
     */
    public static Tile scratchNode;
    public static GameScreen store;
    public static GameScreen cache;
    public static short mode;
    /**
     * When true, loadResource asks the runtime for a garbage collection before it starts or queues
     * a resource load. The static initializer sets it to true.
     */
    public static boolean enabled;
    public static boolean ready = true;
    public static KeyMap events;
    public static Vector objectList;
    public static int[] intervalTable;
    public static short[] transitionTable;
    public static short[] priorityCodes;
    public static int[] counters;

    static {
        // Runs once when the class loads, so the tables, rootNode and the counters array exist
        // before any static routine is called. activeNode and scratchNode are not created here.
        GameCore.lock = new Object();
        GameCore.rootNode = new Tile(88);
        GameCore.intervalTable = new int[] { 0, 0, 1600, 3200, 4700, 6000, 7000, 7500, 7900, 10000, 700, 1500, 2900, 4500, 6000, 7300, 8100, 8700, 9100, 10000, 700, 1400, 2900, 4400, 5400, 6500, 7700, 8900, 9700, 10000 };
        GameCore.objectList = new Vector(3);
        GameCore.enabled = true;
        GameCore.priorityCodes = new short[] { 7, 28, 29, 31, 38, 1 };
        GameCore.mode = 0;
        GameCore.counters = new int[8];
        GameCore.transitionTable = new short[] { 38, -1, 79, -1, -1, -1, 128, 33, -1, 64, 79, 73, -1, 60, -1, -1, -1, 128, 128, -1, 46, -1, -1, 102, -1, 46, 73, 128, -1, 116, 116, -1, 79, 109, 30, -1, -1, -1, 102, -1, -1, 33, 44, -1, 113, -1, 23, 102, 116, -1, -1, -1, 79, -1, -1, 23, -1, 46, -1, 103, 109, -1, 166, -1, -1, 168, 57, 128, -1, -1, -1, -1, 136, 128, -1, 125, -1, 154, -1, 109, 157, 9, -1, -1, 102, 122, -1, -1, -1, -1, -1, -1, 144, 13, 4, -1, -1, 79, -1, 13, -1, 23, -1, 116, -1, -1, -1, 34, 12, 46, -1, 128, -1, 30, 44, 125, -1, -1, -1, 23, -1, 136, 128, -1, -1, -1, 73, 20, 113, -1, 34, -1, 113, -1, -1, 46, 116, -1, -1, -1, -1, -1, -1, 136, -1, -1, -1, 23, -1, -1, 136, -1, 13, 23, 136, -1, 79, 128, 117, -1, 71, -1, 44, -1, 166, 30, -1, -1, 46, 136, -1, 166, -1, -1, 33, 128, 46 };
    }

    public GameCore() {
        super();
    }

    /**
     * Adds extra1 to the Vector held in slot 0 of the registry node, at most once; a node already
     * present is left where it is. A registry of tag 59 is a wrapper, so the call recurses into
     * its slot 2 until it reaches a node of another tag. initNode and resetNode register nodes
     * this way with the root's slot 6 registry.
     */
    public static void registerNode(final Tile extra1, final Tile tile) {
        if (tile.tag != 59) {
            final boolean b = ((Vector)tile.slots[0]).indexOf(extra1) >= 0;
            if (!b) {
                ((Vector)tile.slots[0]).addElement(extra1);
            }
        }
        else {
            registerNode(extra1, (Tile)tile.slots[2]);
        }
    }

    /**
     * The value is the sum of getFirstByte and GameHelper.getAmount, clamped to the range 1 to the
     * tier's threshold. The threshold is returned outright when GameLogic.isCapped holds for the
     * tile and its slot 5 owner. Example: tier 1 has a threshold of 250, so a sum of 280 gives
     * 250, 120 stays 120, and 0 gives 1.
     */
    public static int computeLevel(final Tile tile) {
        final Tile tile2 = null;
        final int threshold = getThreshold(GameHelper.getTier(tile));
        final int n = getFirstByte(tile) + GameHelper.getAmount(tile);
        if (GameLogic.isCapped(tile, (Tile)tile.slots[5])) {
            return threshold;
        }
        if (n < 1) {
            return 1;
        }
        if (n > threshold) {
            return threshold;
        }
        return n;
    }

    /**
     * Restarts a node in a way that depends on its tag. Tag 59 wrappers are rewound through
     * GameHelper.rewind. Tag 169 nodes get values[2] set to 1 and values[5] copied from values[1],
     * and are registered again with the root's slot 6 registry so they get processed. Every other
     * tag only has its level cleared to 0.
     */
    public static void resetNode(final Tile activeNode) {
        final short tag = activeNode.tag;
        if (tag != 59) {
            if (tag != 169) {
                activeNode.level = 0;
            }
            else {
                activeNode.values[2] = 1;
                activeNode.values[5] = activeNode.values[1];
                registerNode(activeNode, (Tile)getRootNode().slots[6]);
            }
        }
        else {
            GameHelper.rewind(-1, activeNode);
        }
    }

    /**
     * Chooses the deposit channel from the tag (tag 41 uses 1, tag 7 uses 2, all others use 0) and
     * deposits n into the slot 5 owner. processTurn uses the same tag-to-channel mapping when it
     * collects at stage 1, so the two must stay in step.
     */
    public static void applyEffect(final int n, final Tile tile) {
        final short tag = tile.tag;
        if (tag != 41) {
            if (tag != 7) {
                GameUtils.deposit(0, n, (Tile)tile.slots[5]);
            }
            else {
                GameUtils.deposit(2, n, (Tile)tile.slots[5]);
            }
        }
        else {
            GameUtils.deposit(1, n, (Tile)tile.slots[5]);
        }
    }

    /**
     * Every tag needs a positive GameLogic.getWin. Tag 175 also needs values[2] to exceed
     * values[5]; for example, 3 and 3 gives false even with a win.
     */
    public static boolean isActive(final Tile tile) {
        if (tile.tag != 175) {
            return GameLogic.getWin(tile) > 0;
        }
        return GameLogic.getWin(tile) > 0 && tile.values[2] - tile.values[5] > 0;
    }

    /**
     * Compares n with the code that GameHelper.codeOf gives for flags[5] of each of the first five
     * entries in the slot 12 node's slot 4 array. When nothing matches it returns 0, the same
     * result as a match at position 0.
     */
    public static int findSlot(final int n, final Tile tile) {
        for (int i = 0; i < 5; ++i) {
            if (n == GameHelper.codeOf(((Tile[])((Tile)tile.slots[12]).slots[4])[i].flags[5])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Unlike findSlot, this compares the raw flags[5] value. It scans only the first values[1]
     * entries of the slot 4 array, so the entries in use are counted by values[1]. The result is
     * -1 when the code is absent or the count is 0.
     */
    public static int indexOfCode(final Tile tile, final int n) {
        for (int values = tile.values[1], i = 0; i < values; ++i) {
            if (((Tile[])tile.slots[4])[i].flags[5] == n) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a String from the text in slot 0, one char per short, stopping at the length
     * GameUtils.textLength reports. syncRecords uses the result as the record store name.
     */
    public static String readName(final Tile tile) {
        final int a = GameUtils.textLength((short[])tile.slots[0]);
        final char[] value = new char[a];
        int n = 0;
        for (int i = 0; i < a; ++i) {
            value[i] = (char)((short[])tile.slots[0])[n++];
        }
        return new String(value);
    }

    /**
     * Reads bounds first, then an indexed image into slot 2, then one option byte. These steps
     * must follow the stream order the writer used. Bit 0 of the byte becomes count and bit 1
     * becomes state: a byte of 3 sets both to 1, and a byte of 2 sets only state.
     */
    private static void readFlags(final Tile tile, final Tile activeNode) {
        readBounds(tile, activeNode);
        final Tile image = (Tile)GameUtils.readIndexed((byte)-20, true, false, tile);
        activeNode.slots[2] = image;
        final byte s = GameHelper.readByte(tile);
        int count;
        if ((s & 0x1) != 0x0) {
            count = 1;
        }
        else {
            count = 0;
        }
        activeNode.count = (short)count;
        int state;
        if ((s & 0x2) != 0x0) {
            state = 1;
        }
        else {
            state = 0;
        }
        activeNode.state = (short)state;
    }

    /**
     * The slot 8 child is stopped and released before its reference is dropped, so nothing keeps
     * running for a node that is no longer reachable. Slots 6, 7 and 9 are cleared whether or not
     * a child existed.
     */
    public static void clearLinks(final Tile tile) {
        if ((Tile)tile.slots[8] != null) {
            GameLogic.stop((Tile)tile.slots[8]);
            GameHelper.release((Tile)tile.slots[8]);
            tile.slots[8] = null;
        }
        tile.slots[9] = null;
        tile.slots[6] = null;
        tile.slots[7] = null;
    }

    /**
     * Prepares tile3 as a new dependent node. The node is marked dirty, its state is set to -1,
     * tile2 goes into slot 11, its two counters are set to n and 0, it is attached under tile, and
     * it is registered with the root's slot 6 registry. Registration comes last, so the node is
     * only processed once it is fully set up.
     */
    public static void initNode(final int n, final Tile tile, final Tile tile2, final Tile tile3) {
        markDirty(tile3);
        tile3.state = -1;
        tile3.slots[11] = tile2;
        tile3.values[0] = n;
        tile3.values[1] = 0;
        GameLogic.attach(tile, tile3);
        registerNode(tile3, (Tile)getRootNode().slots[6]);
    }

    public static int selectFrame(final int n, final int n2) {
        int n3 = -1;
        switch (n) {
            case 0: {
                n3 = 8;
                break;
            }
            case 1: {
                n3 = 7;
                break;
            }
            case 2: {
                n3 = 9;
                break;
            }
            case 3: {
                int n4;
                if (n2 == 0) {
                    n4 = 0;
                }
                else if (n2 == 1) {
                    n4 = 1;
                }
                else {
                    n4 = 2;
                }
                n3 = 7 + n4;
                break;
            }
            case 4: {
                int n5;
                if (n2 == 0) {
                    n5 = 2;
                }
                else if (n2 == 1) {
                    n5 = 1;
                }
                else {
                    n5 = 0;
                }
                n3 = 7 + n5;
                break;
            }
            default:
                break;
        }
        return n3;
    }

    /**
     * Reads three fields in stream order: an indexed node into slot 0, an int into values[0], and
     * a flag that setEnabledFlag applies.
     */
    private static void readRef(final Tile source, final Tile tile) {
        final Tile tile2 = (Tile)GameUtils.readIndexed((byte)-1, true, false, source);
        tile.slots[0] = tile2;
        final int n = GameLogic.readInt(source);
        tile.values[0] = n;
        setEnabledFlag(readBool(source), tile);
    }

    /**
     * Walks a chain of nodes until it reaches a tag 70 node and returns that node's values[1]. Tag
     * 129 steps through slot 0, tag 161 jumps to getFocusNode, and any other tag steps through
     * slot 5. Every chain must therefore end at a tag 70 node.
     */
    public static int getFirstByte(final Tile tile) {
        switch (tile.tag) {
            default: {
                return getFirstByte((Tile)tile.slots[5]);
            }
            case 161: {
                return getFirstByte(getFocusNode());
            }
            case 129: {
                return getFirstByte((Tile)tile.slots[0]);
            }
            case 70: {
                return tile.values[1];
            }
        }
    }

    /**
     * Records GameHelper.getAmount before and after GameLogic.applyBet. The drop is credited to
     * the slot 5 owner and added to values[2]. Example: an amount of 100 that falls to 60 credits
     * 40 and adds 40 to values[2]. applyEffectTracked uses the same pattern.
     */
    public static void adjustWidth(final int n, final Tile tile) {
        final int a = GameHelper.getAmount(tile);
        GameLogic.applyBet(n, (Tile)tile.slots[5]);
        final int diff = a - GameHelper.getAmount(tile);
        GameUtils.credit(diff, (Tile)tile.slots[5]);
        tile.values[2] = diff + tile.values[2];
    }

    /**
     * Acts only on tag 127. Key -64 goes to the node in slot 4 of the slot 10 node. Then the first
     * record set of the manager is saved with syncRecords(1, ...), which writes only when some
     * record is marked.
     */
    public static void refreshScreen(final Tile tile) {
        if (tile.tag != 127) {
            return;
        }
        tryOperation(-64, (Tile)((Tile)tile.slots[10]).slots[4]);
        syncRecords(1, ((Tile[])GameHelper.getManager().slots[0])[0]);
    }

    /**
     * Writes two keyframes into the track in slot 3: frame 0 at time 0 holds the current
     * values[0], and frame 1 at time 500 holds n. The track therefore runs from the present value
     * to n over 500 time units.
     */
    public static void applyTiming(final int n, final Tile tile) {
        GameLogic.setKeyframe(0, (short)0, new int[] { tile.values[0] }, (short[])tile.slots[3]);
        GameLogic.setKeyframe(1, (short)500, new int[] { n }, (short[])tile.slots[3]);
    }

    /**
     * Unlinks tile from tile2's singly linked child list, in which slot 0 of each child points to
     * the next one. The node that findPrevious returns takes over tile's successor. When there is
     * no previous node, tile2's head in slot 3 moves to the successor. When tile was last, tile2's
     * tail in slot 2 becomes the previous node. The old area is then invalidated through
     * updateBounds.
     */
    public static void renderNode(final Tile tile, final Tile tile2) {
        final Tile tile3 = (Tile)tile.slots[0];
        final Tile h = GameLogic.findPrevious(tile, tile2);
        if (tile3 == null) {
            tile2.slots[2] = h;
        }
        if (h != null) {
            h.slots[0] = tile3;
        }
        else {
            tile2.slots[3] = tile3;
        }
        tile.slots[0] = null;
        updateBounds(tile);
    }

    /**
     * Copies the five codes in slot 7 into the array of the slot 6 node and sets flags[3] to 5,
     * the number of codes copied.
     */
    public static void copyCodes(final Tile tile) {
        for (int i = 0; i < 5; ++i) {
            ((short[])((Tile)tile.slots[6]).slots[0])[i] = ((short[])tile.slots[7])[i];
        }
        tile.flags[3] = 5;
    }

    /**
     * Tag 72 returns slot 1, tag 172 returns slot 6, and all other tags return slot 13.
     */
    public static Tile getChild(final Tile tile) {
        switch (tile.tag) {
            default: {
                return (Tile)tile.slots[13];
            }
            case 172: {
                return (Tile)tile.slots[6];
            }
            case 72: {
                return (Tile)tile.slots[1];
            }
        }
    }

    /**
     * Appends the text in array to the text in slot 0, growing it first with ensureLength. One
     * element more than the appended length is copied, so the element that follows the text moves
     * along too. Appending a node's own array returns at once, because growing the buffer would
     * otherwise replace the source during the copy.
     */
    public static Tile attachData(final short[] array, final Tile tile) {
        if ((short[])tile.slots[0] == array) {
            return tile;
        }
        final int a = GameUtils.textLength((short[])tile.slots[0]);
        final int a2 = GameUtils.textLength(array);
        GameHelper.ensureLength(a + a2, tile);
        GameHelper.copyChars((short[])tile.slots[0], array, a, 0, a2 + 1);
        return tile;
    }

    /**
     * values[2] of the slot 12 node is saved into values[6] before slot 12 is dropped, so the
     * value survives the release. GameHelper.cleanup runs either way.
     */
    public static void resetSize(final Tile tile) {
        if ((Tile)tile.slots[12] != null) {
            tile.values[6] = ((Tile)tile.slots[12]).values[2];
            tile.slots[12] = null;
        }
        GameHelper.cleanup(tile);
    }

    /**
     * Converts a node's y into coordinates relative to the top of its chain. It adds each
     * ancestor's extra and subtracts that ancestor's scroll offset in flags[0]. Example: a node at
     * 10 inside a parent at 50 scrolled by 5, with no grandparent, gives 10 + 50 - 5 = 55.
     */
    public static short computeOffset(final Tile tile) {
        final Tile tile2 = (Tile)tile.slots[1];
        if (tile2 == null) {
            return tile.extra;
        }
        return (short)(tile.extra + computeOffset(tile2) - tile2.flags[0]);
    }

    /**
     * Looks up the parent by the id in values[1]. The lookup must find a node, because its slot 0
     * is read straight away into this node's slot 2.
     */
    public static void linkParent(final Tile tile) {
        final Tile parent = GameHelper.lookupNode(tile.values[1]);
        tile.slots[1] = parent;
        tile.slots[2] = (Tile)((Tile)tile.slots[1]).slots[0];
    }

    /**
     * Follows the same chain as getFirstByte, except that tag 161 is not redirected to the focus
     * node and goes through slot 5 like other tags. The answer is whether the tag 70 node's phase
     * is nonzero.
     */
    public static boolean isMarked(final Tile tile) {
        switch (tile.tag) {
            default: {
                return isMarked((Tile)tile.slots[5]);
            }
            case 129: {
                return isMarked((Tile)tile.slots[0]);
            }
            case 70: {
                return tile.phase != 0;
            }
        }
    }

    /**
     * Does nothing unless flags[1] is set and the requested state differs from flags[2], so
     * repeated calls raise no extra events. On a change, setFlag stores the state and event -125
     * carries 1 or 0 up the parent chain through tryLayout.
     */
    public static void setVisible(final boolean b, final Tile tile) {
        if (tile.flags[1] != 0 && (b ? 1 : 0) != tile.flags[2]) {
            setFlag(b, tile);
            int n;
            if (b) {
                n = 1;
            }
            else {
                n = 0;
            }
            tryLayout(tile, -125, n, tile);
        }
    }

    /**
     * A tag 175 node reports 2 once GameUtils.getProgress reaches 22, and otherwise asks its slot
     * 7 node. Other tags report the low byte of phase, sign-extended. layoutHands treats the
     * result as the winning hand.
     */
    public static int readLevel(final Tile tile) {
        int n;
        if (tile.tag == 175) {
            if (GameUtils.getProgress(tile) >= 22) {
                n = 2;
            }
            else {
                n = readLevel((Tile)tile.slots[7]);
            }
        }
        else {
            n = (byte)tile.phase;
        }
        return n;
    }

    /**
     * Climbs the slot 1 parent chain to its top node. Nothing happens unless that top node is the
     * current root, so nodes detached from the displayed tree are neither invalidated nor
     * activated.
     */
    public static void setActive(final boolean b, final Tile activeNode) {
        Tile tile = activeNode;
        Tile tile2;
        do {
            tile2 = tile;
        } while ((tile = (Tile)tile.slots[1]) != null);
        if (tile2 == getRootNode()) {
            updateBounds(activeNode);
            GameHelper.applyActive(b, activeNode);
        }
    }

    /**
     * Skips over tag 129 wrappers through slot 0, then lowers values[1] of the first other node by
     * the amount that GameHelper.getAmount reports for tile.
     */
    public static void updateAnchor(final Tile tile, final Tile tile2) {
        if (tile2.tag != 129) {
            tile2.values[1] = tile2.values[1] - GameHelper.getAmount(tile);
        }
        else {
            updateAnchor(tile, (Tile)tile2.slots[0]);
        }
    }

    /**
     * Applies only to tag 148 text nodes with wrapping on (count nonzero). GameLogic.relayout runs
     * only when the width recorded in flags[2] no longer matches the node's width, so unchanged
     * text is not wrapped again.
     */
    public static void refreshIfDirty(final Tile tile) {
        if (tile.tag != 148) {
            return;
        }
        if (tile.count != 0 && tile.flags[2] != GameHelper.getWidth(tile)) {
            GameLogic.relayout(tile);
        }
    }

    /**
     * Does nothing while the linked node is at stage 0. Otherwise getFirstByte goes to the number
     * display in slot 6 and the amount goes to the one in slot 7.
     */
    public static void refreshMain(final Tile tile) {
        if (GameLogic.getStage(GameHelper.linkedNode(tile)) != 0) {
            GameUtils.setNumber(getFirstByte(GameHelper.linkedNode(tile)), (Tile)tile.slots[6]);
            GameUtils.setNumber(GameHelper.getAmount(GameHelper.linkedNode(tile)), (Tile)tile.slots[7]);
        }
    }

    /**
     * Creates the tag 45 node on first use and keeps it in activeNode.slots[3], so every later
     * call returns the same instance.
     */
    public static Tile getSharedNode() {
        if ((Tile)activeNode.slots[3] == null) {
            activeNode.slots[3] = new Tile(45);
        }
        return (Tile)activeNode.slots[3];
    }

    public static boolean tryOperation(final int n, final Tile tile) {
        if (tile.tag != 159) {
            return GameUtils.dispatchKey(n, tile);
        }
        return GameUtils.dispatchKey(n, tile);
    }

    /**
     * Linear search from position i to the end of the text in slot 0. Returns the first position
     * that holds n, or -1; a start at or past the end also gives -1.
     */
    public static int indexOfShort(final short n, int i, final Tile tile) {
        for (int a = GameUtils.textLength((short[])tile.slots[0]); i < a; ++i) {
            if (((short[])tile.slots[0])[i] == n) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tag 1 nodes hold an int array in slot 0 with a current index in values[0], and return the
     * entry at that index. Other tags return values[1].
     */
    public static int getCount(final Tile tile) {
        int n;
        if (tile.tag != 1) {
            n = tile.values[1];
        }
        else {
            n = ((int[])tile.slots[0])[tile.values[0]];
        }
        return n;
    }

    public static short readShortAt(final int n, final Tile tile) {
        if (tile.tag != 118) {
            return ((short[])tile.slots[0])[n];
        }
        return ((short[])tile.slots[0])[n];
    }

    /**
     * Shifts the rectangle from node-local to surface coordinates before it becomes the clip: x by
     * GameLogic.getOffsetX and y by the mode field. applyCompositing uses it both to narrow the
     * clip and to put it back.
     */
    public static void drawRectAt(final short n, final short n2, final short n3, final short n4, final Tile tile) {
        GameLogic.setClip((short)(n + GameLogic.getOffsetX(tile)), (short)(n2 + tile.mode), n3, n4, tile);
    }

    /**
     * True only for a node with nothing in slot 0 that is either queued or has a slot 3 node.
     */
    public static boolean isTopLevel(final Tile tile) {
        return (Tile)tile.slots[0] == null && (GameHelper.isQueued(tile) || (Tile)tile.slots[3] != null);
    }

    public static void linkNodes(final Tile tile, final Tile tile2, final int n, final Tile tile3) {
        tile3.slots[0] = tile;
        tile3.slots[1] = tile2;
        tile3.values[1] = n;
        tile3.values[0] = 0;
    }

    /**
     * Runs from index 3 down to 0. Each check box in the slot 13 array is set from whether the
     * matching node at index 9 + i of the slot 21 array passes isReadyNode.
     */
    public static void restoreSlots(final Tile tile) {
        for (int i = 3; i >= 0; --i) {
            GameUtils.setChecked(isReadyNode(((Tile[])tile.slots[21])[9 + i]), ((Tile[])tile.slots[13])[i]);
        }
    }

    /**
     * The int array in slot 0 holds records of three ints, and this writes the second int of
     * record n. Example: n = 2 writes index 7.
     */
    public static void setIntAt(final Tile tile, final int n, final int n2) {
        ((int[])tile.slots[0])[n * 3 + 1] = n2;
    }

    /**
     * phase 0 means enabled, so true stores 0 and false stores 1. The node is touched only when
     * its state changes, and extra2 is then reset to 0.
     */
    public static void setEnabledFlag(final boolean b, final Tile tile) {
        final boolean b2 = (tile.phase & 0xFF) == 0x0;
        if (b != b2) {
            int extra2;
            if (b) {
                extra2 = 0;
            }
            else {
                extra2 = 1;
            }
            tile.phase = (short)extra2;
            tile.extra2 = 0;
        }
    }

    /**
     * The new child takes tile3's slot 6 node, n, tile and tile2, goes into slot 8, and is started
     * at once. clearLinks is the matching teardown.
     */
    public static void createChild(final int n, final Tile tile, final Tile tile2, final Tile tile3) {
        final Tile child = new Tile(tile3, (Tile)tile3.slots[6], n, tile, tile2);
        tile3.slots[8] = child;
        GameLogic.start(child);
    }

    /**
     * The first argument stays fixed as the event source. tile2 climbs through slot 1 after both
     * GameLogic.handleEvent and GameUtils.dispatchEvent decline the event. The first handler that
     * returns true ends the walk, so at most one handler acts on each event. tile2 must be
     * non-null on entry.
     */
    public static void tryLayout(final Tile tile, final int n, final int n2, Tile tile2) {
        // hand the event up the parent chain until someone consumes it
        do {
            if (GameLogic.handleEvent(tile, n, n2, tile2)) {
                return;
            }
            if (GameUtils.dispatchEvent(tile, n, n2, tile2)) {
                return;
            }
        } while ((tile2 = (Tile)tile2.slots[1]) != null);
    }

    /**
     * Builds a keyframe track. Seven header shorts come first: the frame count, b3, b, b2, 1, a
     * wrap target of 0 used by findKeyframe and clampToRange, and -1 as the cached frame index.
     * Next come one time per frame and then the packed values, rounded up to whole shorts.
     * Example: n = 3, b = 1, b3 = 2 gives (6 + 1 >> 1) + 7 + 3 = 13 shorts.
     */
    public static short[] newShortArray(final short n, final byte b, final byte b2, final byte b3) {
        final short[] array = new short[(n * b * b3 + 1 >> 1) + (7 + n)];
        array[0] = n;
        array[2] = (short)b;
        array[3] = (short)b2;
        array[1] = (short)b3;
        array[4] = 1;
        array[5] = 0;
        array[6] = -1;
        return array;
    }

    /**
     * Passes through tag 129 wrappers by slot 0 and returns values[3] of the first other node.
     */
    public static int getPriority(final Tile tile) {
        int n;
        if (tile.tag != 129) {
            n = tile.values[3];
        }
        else {
            n = getPriority((Tile)tile.slots[0]);
        }
        return n;
    }

    /**
     * Passes through tag 129 wrappers by slot 0 and reports whether extra2 of the first other node
     * is nonzero.
     */
    public static boolean hasBitFlag(final Tile tile) {
        if (tile.tag != 129) {
            return tile.extra2 != 0;
        }
        return hasBitFlag((Tile)tile.slots[0]);
    }

    /**
     * The focus node is slot 6 of the root's slot 10 node. getFirstByte jumps here for tag 161.
     */
    public static Tile getFocusNode() {
        return (Tile)((Tile)getRootNode().slots[10]).slots[6];
    }

    public static Tile getMainNode() {
        return (Tile)((Tile)getRootNode().slots[10]).slots[11];
    }

    /**
     * A position of -1 reads the next entry and advances the cursor in values[1]. initByType uses
     * this for sequential reads: setting values[1] to 24 and then reading six times with -1
     * returns entries 24 to 29.
     */
    public static Object readObjectAt(int values, final Tile tile) {
        if (values == -1) {
            values = tile.values[1]++;
        }
        return ((Object[])tile.slots[3])[values];
    }

    /**
     * Handles only a single step out of range. With a nonzero wrap flag in array[5] the index
     * wraps; otherwise it is clamped. Example with 10 frames: -1 gives 9 when wrapping and 0 when
     * clamping, and 10 gives 0 when wrapping and 9 when clamping. A value such as -5 still becomes
     * 9 or 0, not a modular result.
     */
    public static int clampToRange(final int n, final short[] array) {
        int n2 = n;
        final int n3 = array[0];
        if (n < 0) {
            int n4;
            if (array[5] != 0) {
                n4 = n3 - 1;
            }
            else {
                n4 = 0;
            }
            n2 = n4;
        }
        else if (n >= n3) {
            int n5;
            if (array[5] != 0) {
                n5 = 0;
            }
            else {
                n5 = n3 - 1;
            }
            n2 = n5;
        }
        return n2;
    }

    /**
     * Same steps as createChild, but with a fixed 0 and 121 in place of the caller's arguments.
     */
    public static void initRoot(final Tile tile) {
        final Tile child = new Tile(tile, (Tile)tile.slots[6], 0, 121);
        tile.slots[8] = child;
        GameLogic.start(child);
    }

    public static void updateVisual(final Tile tile) {
        switch (tile.tag) {
            case 175: {
                GameHelper.handleInput(0, tile);
                break;
            }
            case 41: {
                GameHelper.handleInput(0, tile);
                break;
            }
            case 7: {
                GameHelper.handleInput(0, tile);
                break;
            }
            default: {
                GameHelper.handleInput(0, tile);
                break;
            }
        }
    }

    /**
     * Right edge of the viewport node (its left plus its width) measured from the left of the
     * node's container. updateScroll compares this with the visible width to decide whether
     * content overflows.
     */
    public static short computeExtent(final Tile tile) {
        final Tile o = GameLogic.getViewportNode(tile);
        final short k = GameHelper.getLeft(o);
        return (short)(GameHelper.getWidth(o) + k - GameHelper.getLeft(GameHelper.getContainer(tile)));
    }

    /**
     * Zero gets no sign. Example: -7 becomes the number text for 7 with the sign inserted, and 0
     * stays as it is.
     */
    public static Tile signedNumber(int n) {
        final boolean b = n < 0;
        if (b) {
            n = -n;
        }
        final Tile b2 = GameHelper.numberText(n);
        if (n != 0) {
            int sign;
            if (b) {
                sign = 45;
            }
            else {
                sign = 43;
            }
            // prefix '-' or '+'
            GameUtils.insertChar(1, (short)sign, b2);
        }
        return b2;
    }

    /**
     * Reads byte 1 of the metrics array in slot 0 of the font's slot 1 node. paint uses it to step
     * from one line of text to the next.
     */
    public static int getLineHeight(final Tile tile) {
        return ((byte[])((Tile)tile.slots[1]).slots[0])[1];
    }

    /**
     * values[0] is the index of the top element. It is increased before the write, so a stack
     * holding entries up to index 2 stores n at index 3. The array must have room, because nothing
     * grows it.
     */
    public static void push(final int n, final Tile tile) {
        final int[] array = (int[])tile.slots[0];
        final int top = tile.values[0] + 1;
        tile.values[0] = top;
        array[top] = n;
    }

    /**
     * Tag 167 reports phase and every other tag reports level.
     */
    public static short getStatusValue(final Tile tile) {
        if (tile.tag != 167) {
            return tile.level;
        }
        return tile.phase;
    }

    /**
     * True only when the rank counts form a run and the suit counts are suited, both with the same
     * n wildcards. scoreRound tests this as hand rank 5.
     */
    public static boolean matchBytes(final byte[] array, final byte[] array2, final int n, final Tile tile) {
        return GameLogic.hasRun(array, n, tile) && GameHelper.hasSuited(array2, n, tile);
    }

    /**
     * True when the node is contained in the root's slot 4 node. setFocused uses this to move
     * focus on when the node loses it.
     */
    public static boolean isMainActive(final Tile tile) {
        return GameLogic.contains((Tile)getRootNode().slots[4], tile);
    }

    /**
     * A mode of 0 in values[0] doubles n, a mode of 1 triples it, and any other mode leaves it
     * alone. Example: 15 gives 30 in mode 0 and 45 in mode 1.
     */
    public static int scaleByMode(int n, final Tile tile) {
        final int modeValue = tile.values[0];
        if (modeValue == 0) {
            n *= 2;
        }
        else if (modeValue == 1) {
            n *= 3;
        }
        return n;
    }

    /**
     * Adds entry 4 to entry 0 of the slot 1 array only while the low byte of phase is nonzero.
     * hasOddSum tests the parity of this sum.
     */
    public static int getSumSlots(final Tile tile) {
        final int[] array = (int[])tile.slots[1];
        int n;
        if ((byte)tile.phase != 0x0) {
            n = array[0] + array[4];
        }
        else {
            n = array[0];
        }
        return n;
    }

    /**
     * Writes each char as two bytes, high byte first, starting at offset n, and returns the offset
     * just past the last byte. Example: "A" at 0 writes 0x00 and 0x41 and returns 2. The array
     * must have room for 2 bytes per char.
     */
    public static int writeUtf16(final String s, final byte[] array, int n) {
        final int length = s.length();
        for (int i = 0; i < length; ++i) {
            final char char1 = s.charAt(i);
            array[n] = (byte)(char1 >>> 8);
            final int n2 = n + 1;
            n = n2 + 1;
            array[n2] = (byte)(char1 & 0xff);
        }
        return n;
    }

    /**
     * Any failure during close is printed and swallowed, including a NullPointerException when
     * slot 2 is empty. Slot 2 is cleared in every case, so the stream is never closed twice.
     */
    public static void closeStream(final Tile tile) {
        try {
            ((InputStream)tile.slots[2]).close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        tile.slots[2] = null;
    }

    public static boolean isEnabledFlag(final Tile tile) {
        return tile.tag == 65 && tile.phase != 0;
    }

    /**
     * Selector 2 reads values[4], selector 1 reads values[5], and any other selector gives 0.
     */
    private static int getSecondaryValue(final int n, final Tile tile) {
        int n2 = 0;
        if (n == 2) {
            n2 = tile.values[4];
        }
        if (n == 1) {
            n2 = tile.values[5];
        }
        return n2;
    }

    /**
     * Divides computeLevel by the current bet and clamps the result to the range 1 to 5. Example:
     * 250 with a bet of 100 gives 2, and 50 with a bet of 100 gives 1. The bet must be nonzero.
     */
    public static int computeLevelClamped(final Tile tile) {
        int n = computeLevel(tile) / GameUtils.getBet(tile);
        if (n < 1) {
            n = 1;
        }
        else if (n > 5) {
            n = 5;
        }
        return n;
    }

    /**
     * Queues the node on the root's slot 6 registry, the same one that registerNode and initNode
     * use.
     */
    public static void refreshMainNode(final Tile tile) {
        GameLogic.enqueue(tile, (Tile)getRootNode().slots[6]);
    }

    /**
     * High byte first, matching the order that writeInt callers use for ints.
     */
    public static void writeShort(final short n, final Tile tile) {
        GameUtils.writeByte((byte)(n >> 8), tile);
        GameUtils.writeByte((byte)(n & 0xFF), tile);
    }

    /**
     * The low 15 bits of a resource id index the holder array in slot 1. Example: 131076 gives
     * index 4.
     */
    public static Tile findIndexed(final int n, final Tile tile) {
        return ((Tile[])tile.slots[1])[extractBits(n, 32767, 0)];
    }

    /**
     * Tags 79 and 157 return -1, which makes initChildren skip the label. All other tags take
     * their label from list entry 2.
     */
    public static int getPriorityOffset(final Tile tile) {
        return (tile.tag == 79 || tile.tag == 157) ? -1 : 2;
    }

    public static void writeBool(final boolean b, final Tile tile) {
        if (b) {
            GameUtils.writeByte((byte)1, tile);
        }
        else {
            GameUtils.writeByte((byte)0, tile);
        }
    }

    /**
     * Called after a node's data is loaded. It copies entries out of the loaded object list into
     * this node's slots by fixed positions that depend on the tag. Those positions must match the
     * layout of the loaded data, since a shift by one puts the wrong object of the same type in a
     * slot. Tags not listed fall back to GameLogic.loadDefault.
     */
    public static void initByType(final Tile tile) {
        switch (tile.tag) {
            case 2: {
                initChildren(tile);
                tile.slots[13] = (Tile)readObjectAt(3, (Tile)((Tile)tile.slots[6]).slots[0]);
                return;
            }
            case 10: {
                initChildren(tile);
                final Tile list = (Tile)((Tile)tile.slots[6]).slots[0];
                tile.slots[16] = (Tile)readObjectAt(3, list);
                tile.slots[14] = (Tile)readObjectAt(4, list);
                tile.slots[15] = (Tile)readObjectAt(5, list);
                return;
            }
            case 13: {
                GameLogic.loadLayout(tile);
                return;
            }
            case 17: {
                GameLogic.loadDefault(tile);
                final Tile list = (Tile)tile.slots[2];
                tile.slots[13] = (Tile)readObjectAt(5, list);
                for (int i = 0; i < 6; ++i) {
                    ((Tile[])tile.slots[14])[i] = (Tile)readObjectAt(6 + i, list);
                }
                return;
            }
            case 30:
            case 34:
            case 107:
            case 130: {
                final Tile list = (Tile)tile.slots[2];
                tile.slots[5] = (Tile)readObjectAt(0, list);
                // After slot 5 is taken from entry 0, the list cursor is set to 3, so later
                // sequential reads with -1 start at entry 3.
                list.values[1] = 3;
                return;
            }
            case 32: {
                initChildren(tile);
                tile.slots[13] = (Tile)readObjectAt(3, (Tile)((Tile)tile.slots[6]).slots[0]);
                return;
            }
            case 42:
            case 44:
            case 114:
            case 163: {
                GameUtils.loadPanel(tile);
                // Uses the list cursor rather than a fixed position, so the result depends on
                // where loadPanel left values[1].
                tile.slots[12] = (Tile)readObjectAt(-1, (Tile)tile.slots[2]);
                return;
            }
            case 52: {
                initChildren(tile);
                final Tile list = (Tile)((Tile)tile.slots[6]).slots[0];
                tile.slots[16] = (Tile)readObjectAt(3, list);
                tile.slots[13] = (Tile)readObjectAt(4, list);
                tile.slots[15] = (Tile)readObjectAt(6, list);
                tile.slots[14] = (Tile)readObjectAt(7, list);
                return;
            }
            case 56: {
                tile.slots[0] = (Tile)readObjectAt(0, (Tile)((Tile)tile.slots[2]).slots[0]);
                tile.slots[1] = (Tile)readObjectAt(1, (Tile)((Tile)tile.slots[2]).slots[0]);
                return;
            }
            case 60: {
                return;
            }
            case 62:
            case 166: {
                GameHelper.loadScreen(tile);
                return;
            }
            case 79: {
                initChildren(tile);
                return;
            }
            case 80:
            case 157: {
                initChildren(tile);
                final Tile list = (Tile)((Tile)tile.slots[6]).slots[0];
                tile.slots[13] = (Tile)readObjectAt(3, list);
                final Tile image = (Tile)readObjectAt(5, list);
                // The entry at position 5 is wrapped in a tag 59 node with the number 2000, the
                // same wrapper form that resetNode and isReadyNode unwrap through slot 2.
                tile.slots[14] = new Tile(image, 2000, 59);
                return;
            }
            case 85: {
                GameLogic.loadDefault(tile);
                final Tile list = (Tile)tile.slots[2];
                ((Tile[])tile.slots[13])[0] = (Tile)readObjectAt(19, list);
                ((Tile[])tile.slots[13])[1] = (Tile)readObjectAt(20, list);
                return;
            }
            case 93: {
                GameLogic.loadLayout(tile);
                final Tile list = (Tile)((Tile)tile.slots[17]).slots[0];
                tile.slots[24] = (Tile)readObjectAt(0, list);
                GameUtils.addChild(tile, (Tile)tile.slots[24]);
                GameLogic.prepare((Tile)tile.slots[24]);
                GameHelper.attachAll((Tile)tile.slots[16], (Tile[])tile.slots[10]);
                // Fills six parallel arrays of five from blocks in the list: 3 to 7, 8 to 12, 21
                // to 25, 16 to 20, 27 to 31 and 33 to 37. Entries at the same index belong to the
                // same card position. layoutHeld later reads the slot 25, 14 and 22 arrays by that
                // index.
                for (int i = 4; i >= 0; --i) {
                    ((Tile[])tile.slots[12])[i] = (Tile)readObjectAt(3 + i, list);
                    ((Tile[])tile.slots[18])[i] = (Tile)readObjectAt(8 + i, list);
                    ((Tile[])tile.slots[25])[i] = (Tile)readObjectAt(21 + i, list);
                    ((Tile[])tile.slots[14])[i] = (Tile)readObjectAt(16 + i, list);
                    ((Tile[])tile.slots[13])[i] = (Tile)readObjectAt(27 + i, list);
                    ((Tile[])tile.slots[15])[i] = (Tile)readObjectAt(33 + i, list);
                }
                for (int j = 0; j < 18; ++j) {
                    ((Tile[])tile.slots[19])[j] = (Tile)readObjectAt(42 + j, list);
                }
                if (tile.tag != 93) {
                    GameLogic.loadExtras(tile);
                }
                else {
                    GameUtils.loadTable(tile);
                }
                tile.slots[20] = new Tile((Tile)readObjectAt(1, list), 2, 100, 169);
                final Tile tile4 = (Tile)readObjectAt(38, list);
                ((Tile[])tile.slots[21])[0] = new Tile(tile4, 1100, 59);
                ((Tile[])tile.slots[22])[1] = (Tile)readObjectAt(15, list);
                ((Tile[])tile.slots[21])[1] = new Tile(((Tile[])tile.slots[22])[1], 1100, 59);
                // Each wrapper in the slot 21 array points back to this node through slot 0, with
                // its counter in values[0] starting at 0.
                final Tile second = ((Tile[])tile.slots[21])[1];
                second.slots[0] = tile;
                second.values[0] = 0;
                ((Tile[])tile.slots[22])[2] = (Tile)readObjectAt(26, list);
                ((Tile[])tile.slots[21])[2] = new Tile(((Tile[])tile.slots[22])[2], 3000, 59);
                final Tile third = ((Tile[])tile.slots[21])[2];
                third.slots[0] = tile;
                third.values[0] = 0;
                ((Tile[])tile.slots[22])[3] = (Tile)readObjectAt(32, list);
                ((Tile[])tile.slots[21])[3] = new Tile(((Tile[])tile.slots[22])[3], 59);
                final Tile fourth = ((Tile[])tile.slots[21])[3];
                fourth.slots[0] = tile;
                fourth.values[0] = 0;
                return;
            }
            case 97: {
                initChildren(tile);
                final Tile tile5 = (Tile)((Tile)tile.slots[6]).slots[0];
                tile.slots[16] = (Tile)readObjectAt(6, tile5);
                tile.slots[15] = (Tile)readObjectAt(7, tile5);
                tile.slots[14] = (Tile)readObjectAt(8, tile5);
                for (int k = 0; k < 9; ++k) {
                    ((int[])tile.slots[17])[k] = (Integer)readObjectAt(27 + k, tile5);
                    ((int[])tile.slots[18])[k] = (Integer)readObjectAt(18 + k, tile5);
                }
                return;
            }
            case 99: {
                GameLogic.loadLayout(tile);
                final Tile tile6 = (Tile)((Tile)tile.slots[15]).slots[0];
                tile.slots[22] = (Tile)readObjectAt(0, tile6);
                for (int l = 0; l < 2; ++l) {
                    ((Tile[])tile.slots[19])[l] = (Tile)readObjectAt(48 + l, tile6);
                }
                for (int n = 0; n < 4; ++n) {
                    ((short[][])tile.slots[26])[n] = (short[])readObjectAt(8 + n, tile6);
                }
                for (int n2 = 0; n2 < 3; ++n2) {
                    ((Tile[])tile.slots[23])[n2] = (Tile)readObjectAt(2 + n2, tile6);
                    ((Tile[])tile.slots[20])[n2] = (Tile)readObjectAt(5 + n2, tile6);
                    final short[] border = GameLogic.rgb(46, 40, 101);
                    final short[] fill = GameLogic.rgb(254, 255, 188);
                    ((Tile[])tile.slots[18])[n2] = new Tile(border, fill, 1, 1);
                    GameUtils.addChild(((Tile[])tile.slots[23])[n2], ((Tile[])tile.slots[18])[n2]);
                    GameLogic.prepare(((Tile[])tile.slots[18])[n2]);
                    // Each of the three slots gets two tag 59 wrappers: a short one of 150 from
                    // entries 12 to 14 in the first three places of the slot 21 array, and a long
                    // one of 200 from entries 15 to 17 in the next three.
                    final Tile shortAnim = (Tile)readObjectAt(12 + n2, tile6);
                    ((Tile[])tile.slots[21])[0 + n2] = new Tile(shortAnim, 150, 59);
                    final Tile longAnim = (Tile)readObjectAt(15 + n2, tile6);
                    ((Tile[])tile.slots[21])[3 + n2] = new Tile(longAnim, 200, 59);
                }
                // Moves the cursor to entry 24, so the six sequential reads below take entries 24
                // to 29. They become indices 7 to 12 of the slot 24 int array, the x and y pairs
                // that layoutHands reads for hands 0 to 2.
                tile6.values[1] = 24;
                for (int n3 = 0; n3 < 6; ++n3) {
                    final int value = (Integer)readObjectAt(-1, tile6);
                    ((int[])tile.slots[24])[7 + n3] = value;
                }
                GameHelper.attachAll((Tile)tile.slots[16], (Tile[])tile.slots[10]);
                ((Tile[])tile.slots[21])[6] = new Tile(new Tile(84), 59);
                return;
            }
            case 111: {
                GameLogic.loadDefault(tile);
                tile.slots[14] = (Tile)readObjectAt(5, (Tile)tile.slots[2]);
                return;
            }
            case 113: {
                GameUtils.loadPanel(tile);
                return;
            }
            case 132: {
                GameUtils.loadPanel(tile);
                final Tile tile9 = (Tile)readObjectAt(3, (Tile)tile.slots[2]);
                tile.slots[12] = (Tile)readObjectAt(4, (Tile)tile.slots[2]);
                final short[] keys = (short[])GameLogic.childAt(0, tile9).slots[2];
                final int[] offsets = new int[2];
                offsets[0] = 0;
                // The offsets run from 0 to 64 minus the height of the slot 12 node. Keyframes 1
                // and 2 sit at 7500 and 10000, inside a wrapper of length 10000. Example: a height
                // of 20 gives an end offset of 44.
                offsets[1] = 64 - getHeight((Tile)tile.slots[12]);
                GameLogic.setKeyframe(1, (short)7500, offsets, keys);
                GameLogic.setKeyframe(2, (short)10000, offsets, keys);
                tile.slots[13] = new Tile(tile9, 10000, 59);
                return;
            }
            case 153: {
                GameLogic.loadLayout(tile);
                final Tile tile12 = (Tile)((Tile)tile.slots[12]).slots[0];
                tile.slots[19] = (Tile)readObjectAt(0, tile12);
                for (int index2 = 0; index2 < 5; ++index2) {
                    final Tile anim = (Tile)readObjectAt(14 + index2, tile12);
                    ((Tile[])tile.slots[18])[index2] = new Tile(anim, 1650, 59);
                }
                for (int n4 = 0; n4 < 3; ++n4) {
                    for (int n5 = 0; n5 < 3; ++n5) {
                        // GameHelper.cellIndex turns a row and column into one index. The same
                        // index selects both the list entry (5 + index and 22 + index) and the
                        // array position, so both arrays share one layout.
                        final int b = GameHelper.cellIndex(n4, n5, tile);
                        ((Tile[])tile.slots[10])[b] = (Tile)readObjectAt(5 + b, tile12);
                        ((Tile[])tile.slots[11])[b] = (Tile)readObjectAt(22 + b, tile12);
                    }
                }
                tile.slots[15] = new Tile((Tile)readObjectAt(2, tile12), 2, 100, 169);
                for (int n6 = 0; n6 < 8; ++n6) {
                    ((Tile[])tile.slots[14])[n6] = (Tile)readObjectAt(34 + n6, tile12);
                }
                tile.slots[16] = new Tile((Tile)readObjectAt(1, tile12), 59);
                final Tile button = (Tile)tile.slots[16];
                button.slots[0] = tile;
                button.values[0] = 0;
                tile.slots[17] = new Tile(new Tile(84), 59);
                return;
            }
            case 158: {
                GameLogic.loadDefault(tile);
                final Tile tile14 = (Tile)tile.slots[2];
                tile.slots[13] = (Tile)readObjectAt(5, tile14);
                final Tile table = (Tile)tile.slots[13];
                // The table is forced to nine rows. Its entry array is replaced by one of length
                // 9, into which the smaller of 9 and the old count are copied. Example: an old
                // count of 12 keeps the first nine, and an old count of 4 leaves five empty rows.
                table.values[0] = 9;
                final Tile[] array = new Tile[table.values[0]];
                int kept;
                if (table.values[0] < table.values[1]) {
                    kept = table.values[0];
                }
                else {
                    kept = table.values[1];
                }
                for (int n8 = 0; n8 < kept; ++n8) {
                    array[n8] = ((Tile[])table.slots[4])[n8];
                }
                table.slots[4] = array;
                tile.slots[16] = (Tile)readObjectAt(6, tile14);
                for (int n9 = 0; n9 < 9; ++n9) {
                    ((Tile[])tile.slots[17])[n9] = (Tile)readObjectAt(7 + n9, tile14);
                }
                // Per-player statistics come from the root's slot 15 node. In the loops below, its
                // slot 3 array counts games and slot 1 holds scores, for players 0 to 2.
                final Tile tile15 = (Tile)((Tile)getRootNode().slots[10]).slots[15];
                for (int index3 = 0; index3 < 8; ++index3) {
                    ((Tile[])tile.slots[14])[GameHelper.cellIndex(0, index3, tile)] = (Tile)readObjectAt(16 + index3, tile14);
                }
                // highest score among players that have played
                final Tile[] bestCells = (Tile[])tile.slots[15];
                final int bestCell = GameHelper.cellIndex(0, 4, tile);
                int index4 = -1;
                // Players with no games are counted in n11 and skipped. n12 counts how many
                // players share the best score and restarts at 1 whenever a new best appears.
                int n10 = -2147483647;
                int n11 = 0;
                int n12 = 0;
                for (int n13 = 0; n13 < 3; ++n13) {
                    if (((int[])tile15.slots[3])[n13] > 0) {
                        final int n14 = ((int[])tile15.slots[1])[n13];
                        if (n14 > n10) {
                            index4 = n13;
                            n10 = n14;
                            n12 = 1;
                        }
                        else if (n14 == n10) {
                            ++n12;
                        }
                    }
                    else {
                        ++n11;
                    }
                }
                // With no player's games counted, n10 stays negative and n11 is 3, so the index
                // becomes -1 and entry 39 is shown. Example: games of 2, 0 and 0 with a score of
                // -5 gives n11 = 2 and n12 = 1; since 2 >= 2 and the score is negative, entry 39
                // is shown instead of player 0's name.
                if (n11 >= 3 - n12 && n10 < 0) {
                    index4 = -1;
                }
                bestCells[bestCell] = (Tile)readObjectAt(40 + index4, tile14);
                // lowest score among players that have played
                final Tile[] worstCells = (Tile[])tile.slots[15];
                final int worstCell = GameHelper.cellIndex(0, 5, tile);
                int index5 = -1;
                int n15 = Integer.MAX_VALUE;
                int n16 = 0;
                int n17 = 0;
                for (int n18 = 0; n18 < 3; ++n18) {
                    if (((int[])tile15.slots[3])[n18] > 0) {
                        final int n19 = ((int[])tile15.slots[1])[n18];
                        if (n19 < n15) {
                            index5 = n18;
                            n15 = n19;
                            n17 = 1;
                        }
                        else if (n19 == n15) {
                            ++n17;
                        }
                    }
                    else {
                        ++n16;
                    }
                }
                // Mirror of the best-score rule: the lowest score is dropped to entry 39 when
                // enough players have no games and that score is 0 or more.
                if (n16 >= 3 - n17 && n15 >= 0) {
                    index5 = -1;
                }
                worstCells[worstCell] = (Tile)readObjectAt(40 + index5, tile14);
                // player with the most games
                final Tile[] mostCells = (Tile[])tile.slots[15];
                final int mostCell = GameHelper.cellIndex(0, 6, tile);
                int index6 = -1;
                int n20 = 0;
                // A strictly greater game count is required to take the lead, so on a tie the
                // lower-numbered player is shown. When nobody has a game the index stays -1 and
                // entry 39 is shown.
                for (int n21 = 0; n21 < 3; ++n21) {
                    final int n22 = ((int[])tile15.slots[3])[n21];
                    if (n22 > n20) {
                        index6 = n21;
                        n20 = n22;
                    }
                }
                mostCells[mostCell] = (Tile)readObjectAt(40 + index6, tile14);
                ((Tile[])tile.slots[15])[GameHelper.cellIndex(0, 3, tile)] = (Tile)readObjectAt(32 + GameHelper.getTier(tile15), tile14);
                final int level = getFirstByte(tile15);
                ((Tile[])tile.slots[15])[GameHelper.cellIndex(0, 0, tile)] = GameHelper.numberText(level);
                final int value6 = tile15.values[6];
                ((Tile[])tile.slots[15])[GameHelper.cellIndex(0, 1, tile)] = GameHelper.numberText(value6);
                final int value7 = tile15.values[7];
                ((Tile[])tile.slots[15])[GameHelper.cellIndex(0, 2, tile)] = GameHelper.numberText(value7);
                final int total = GameHelper.getTotal(tile15);
                ((Tile[])tile.slots[15])[GameHelper.cellIndex(0, 7, tile)] = new Tile(total, 171);
                for (int n26 = 1; n26 < 4; ++n26) {
                    final int n27 = n26 - 1;
                    for (int n28 = 0; n28 < 5; ++n28) {
                        ((Tile[])tile.slots[14])[GameHelper.cellIndex(n26, n28, tile)] = (Tile)readObjectAt(24 + n28, tile14);
                    }
                    final Tile[] cells = (Tile[])tile.slots[15];
                    final int rateCell = GameHelper.cellIndex(n26, 0, tile);
                    int rate;
                    // The win rate is whole-number percent, 100 times wins divided by games, with
                    // 0 games giving 0 so there is no division. Example: 3 wins in 4 games gives
                    // 75, and a percent sign is then appended.
                    if (((int[])tile15.slots[3])[n27] != 0) {
                        rate = 100 * ((int[])tile15.slots[4])[n27] / ((int[])tile15.slots[3])[n27];
                    }
                    else {
                        rate = 0;
                    }
                    final Tile percent = new Tile(rate, 171);
                    GameUtils.append(GameUtils.charText((short)37), percent);
                    cells[rateCell] = percent;
                    ((Tile[])tile.slots[15])[GameHelper.cellIndex(n26, 1, tile)] = GameHelper.numberText(((int[])tile15.slots[0])[n27]);
                    ((Tile[])tile.slots[15])[GameHelper.cellIndex(n26, 2, tile)] = GameHelper.numberText(((int[])tile15.slots[1])[n27]);
                    ((Tile[])tile.slots[15])[GameHelper.cellIndex(n26, 3, tile)] = new Tile(((int[])tile15.slots[2])[n27], 171);
                    ((Tile[])tile.slots[15])[GameHelper.cellIndex(n26, 4, tile)] = new Tile(((int[])tile15.slots[3])[n27], 171);
                }
                for (int n29 = 0; n29 < 2; ++n29) {
                    ((Tile[])tile.slots[14])[GameHelper.cellIndex(1, 5 + n29, tile)] = (Tile)readObjectAt(29 + n29, tile14);
                }
                ((Tile[])tile.slots[15])[GameHelper.cellIndex(1, 5, tile)] = new Tile(tile15.values[2], 171);
                ((Tile[])tile.slots[15])[GameHelper.cellIndex(1, 6, tile)] = new Tile(tile15.values[3], 171);
                ((Tile[])tile.slots[14])[GameHelper.cellIndex(2, 5, tile)] = (Tile)readObjectAt(31, tile14);
                ((Tile[])tile.slots[15])[GameHelper.cellIndex(2, 5, tile)] = new Tile(getSecondaryValue(1, tile15), 171);
                ((Tile[])tile.slots[14])[GameHelper.cellIndex(3, 5, tile)] = (Tile)readObjectAt(31, tile14);
                ((Tile[])tile.slots[15])[GameHelper.cellIndex(3, 5, tile)] = new Tile(getSecondaryValue(2, tile15), 171);
                return;
            }
            case 165: {
                GameHelper.loadScreen(tile);
                final Tile tile17 = (Tile)((Tile)tile.slots[10]).slots[0];
                for (int n31 = 0; n31 < 12; ++n31) {
                    ((Tile[])tile.slots[13])[n31] = (Tile)readObjectAt(30 + n31, tile17);
                }
                return;
            }
            case 172: {
                GameHelper.loadScreen(tile);
                final Tile tile16 = (Tile)((Tile)tile.slots[10]).slots[0];
                for (int n30 = 0; n30 < 3; ++n30) {
                    ((Tile[])tile.slots[11])[n30] = (Tile)readObjectAt(31 + n30, tile16);
                }
                return;
            }
            default: {
                GameLogic.loadDefault(tile);
                return;
            }
        }
    }

    public static void paint(final Tile tile, final Tile tile2) {
        // Paints tile2 onto the surface tile according to tile2's tag: 55 chip stacks, 119 a
        // filled rectangle, 101 a card face, 25 a framed panel, 77 a sprite frame, 154 an image,
        // 148 text. Any other tag goes to applyCompositing, which paints the children under the
        // node's clip.
        final short tag = tile2.tag;
        if (tag != 55) {
            if (tag != 119) {
                if (tag != 101) {
                    if (tag != 25) {
                        if (tag != 77) {
                            if (tag != 154) {
                                if (tag != 148) {
                                    applyCompositing(tile, tile2);
                                    return;
                                }
                                final Tile text = (Tile)tile2.slots[3];
                                final Tile font = (Tile)tile2.slots[2];
                                if (!isEmptyData(text)) {
                                    if (font == null) {
                                        return;
                                    }
                                    // Text that wraps (count set) with more than one line takes
                                    // this path. Single lines fall through to the simpler test
                                    // below.
                                    if (tile2.count != 0 && tile2.flags[1] > 1) {
                                        // multi-line text, only the lines inside the clip are drawn
                                        final int[] lines = (int[])tile2.slots[4];
                                        final short lineCount = tile2.flags[1];
                                        final short x = tile2.extra2;
                                        final short y = tile2.extra;
                                        final short width = tile2.kind;
                                        final short height = tile2.level;
                                        final short firstLine = tile2.flags[0];
                                        final byte align = (byte)tile2.mode;
                                        final short[] offsets = (short[])tile2.slots[5];
                                        if (font == null) {
                                            return;
                                        }
                                        final int lineHeight = getLineHeight(font);
                                        // The first line drawn may be partly hidden, so its height
                                        // is the line height minus the baseline until a whole line
                                        // is skipped.
                                        int firstHeight = lineHeight - GameHelper.getBaseline(font);
                                        final short screenX = (short)(x + tile.state);
                                        final short originY = tile.mode;
                                        final short screenY = (short)(y + originY);
                                        boolean fitsX;
                                        // fitsX records whether the text's whole width lies inside
                                        // the clip horizontally. A line is flagged as entirely
                                        // inside (tile.phase = 1) only when this holds and its
                                        // vertical span fits too.
                                        if (screenX >= tile.extra && (short)(screenX + width - 1) <= (short)(tile.extra + tile.count - 1)) {
                                            fitsX = true;
                                        }
                                        else {
                                            fitsX = false;
                                        }
                                        final short clipTop = tile.kind;
                                        final short clipBottom = (short)(tile.kind + tile.extra2 - 1);
                                        final short bottom = (short)(screenY + height - 1);
                                        final int hidden = clipTop - screenY;
                                        int line = firstLine;
                                        int top = screenY;
                                        if (hidden > 0) {
                                            top = screenY + hidden;
                                            if (hidden > firstHeight) {
                                                // Skips the lines hidden above the clip. Example: 30
                                                // hidden pixels, a first-line height of 9 and a line
                                                // height of 12 give firstLine + 1 + 21/12, that is
                                                // firstLine + 2.
                                                line = firstLine + 1 + (hidden - firstHeight) / lineHeight;
                                                firstHeight = lineHeight;
                                            }
                                        }
                                        if (line > lineCount - 1) {
                                            return;
                                        }
                                        short visibleBottom = bottom;
                                        if (bottom > clipBottom) {
                                            visibleBottom = clipBottom;
                                        }
                                        final int skipped = (line - firstLine) * lineHeight;
                                        short drawY = (short)(screenY - tile.mode + skipped);
                                        final int topLimit = top - originY;
                                        final int bottomLimit = visibleBottom - originY;
                                        int current = line;
                                        int lineTop = y + skipped;
                                        int lineBottom = lineTop + firstHeight;
                                        do {
                                            int inside;
                                            if (fitsX && lineTop >= topLimit && lineBottom - 1 <= bottomLimit) {
                                                inside = 1;
                                            }
                                            else {
                                                inside = 0;
                                            }
                                            tile.phase = (short)inside;
                                            // Each entry of the line table packs the last char
                                            // index in its high 16 bits and the first in its low
                                            // 16. The count passed on is end - start + 1, so an
                                            // entry of (9 << 16) | 4 draws six chars starting at
                                            // index 4.
                                            final int endChar = lines[current] >> 16;
                                            final int startChar = lines[current] & 0xffff;
                                            GameUtils.drawText(tile, text, (short)(x + GameLogic.alignOffset(align, width, offsets[current])), drawY, startChar, endChar - startChar + 1, font);
                                            drawY += lineHeight;
                                            current++;
                                            lineTop = lineBottom;
                                            lineBottom += lineHeight;
                                        } while (current < lineCount && lineTop <= bottomLimit);
                                        // The inside flag is cleared so that later drawing on the
                                        // surface is not treated as clip-free.
                                        tile.phase = 0;
                                        return;
                                    }
                                    final short x = tile2.extra2;
                                    final short y = tile2.extra;
                                    final short width = tile2.kind;
                                    final short height = tile2.level;
                                    final byte align = (byte)tile2.mode;
                                    final int length = tile2.values[0];
                                    final short offset = ((short[])tile2.slots[5])[0];
                                    // A zero first element means empty text, so nothing is drawn.
                                    if (((short[])text.slots[0])[0] == 0) {
                                        return;
                                    }
                                    final short screenX = (short)(x + tile.state);
                                    final short screenY = (short)(y + tile.mode);
                                    final short clipX = tile.extra;
                                    final short clipY = tile.kind;
                                    final short clipW = tile.count;
                                    final short clipH = tile.extra2;
                                    // If the text lies wholly inside the clip the inside flag is
                                    // set. Otherwise the text is still drawn if its rectangle
                                    // overlaps the clip, and skipped only when they do not meet at
                                    // all.
                                    if (screenX >= clipX && screenY >= clipY && (short)(screenX + width - 1) <= (short)(clipX + clipW - 1)
                                            && (short)(screenY + height - 1) <= (short)(clipY + clipH - 1)) {
                                        tile.phase = 1;
                                    }
                                    else {
                                        boolean overlaps;
                                        if (screenX + width > clipX && screenY + height > clipY && clipX + clipW > screenX && clipY + clipH > screenY) {
                                            overlaps = true;
                                        }
                                        else {
                                            overlaps = false;
                                        }
                                        if (!overlaps) {
                                            return;
                                        }
                                    }
                                    GameUtils.drawText(tile, text, (short)(x + GameLogic.alignOffset(align, width, offset)), y, 0, length, font);
                                    tile.phase = 0;
                                }
                                return;
                            }
                            final Tile image = (Tile)tile2.slots[2];
                            if (image == null) {
                                return;
                            }
                            // Without the count and state options the image is drawn at its full
                            // node size. With either set, drawRegion is used with the node's own
                            // rectangle.
                            if (tile2.count == 0 && tile2.state == 0) {
                                GameLogic.drawImage(image, GameLogic.getX(tile2), GameUtils.getY(tile2), (short)0, (short)0, GameHelper.getWidth(tile2), getHeight(tile2), tile);
                                return;
                            }
                            GameUtils.drawRegion(image, image.level, image.phase, (short)0, (short)0, (short)0, (short)0, image.level, image.phase, tile2.extra2,
                                    tile2.extra, tile2.kind, tile2.level, tile);
                            return;
                        }
                        if ((Tile)tile2.slots[3] == null) {
                            return;
                        }
                        // The frame index in values[0] selects an 8-short record in the slot 3
                        // sprite. count and state are passed on as the two option flags of
                        // drawSprite.
                        drawSprite(tile2.values[0], tile, tile2.extra2, tile2.extra, tile2.kind, tile2.level, tile2.count != 0, tile2.state != 0, (Tile)tile2.slots[3]);
                        return;
                    }
                    // framed panel
                    final Tile box = (Tile)tile2.slots[1];
                    final short width = GameHelper.getWidth(box);
                    final short height = getHeight(box);
                    final short clipX = GameHelper.getClipX(tile);
                    final short clipY = getBottom(tile);
                    final short clipW = tile.count;
                    final short clipH = tile.extra2;
                    final short boxX = GameHelper.getLeft(box);
                    short left = boxX;
                    final short boxY = computeOffset(box);
                    short top = boxY;
                    final int clipRight = clipX + clipW;
                    int right = boxX + width;
                    final int clipBottom = clipY + clipH;
                    int bottom = boxY + height;
                    // The panel's rectangle is intersected with the clip. The panel is painted
                    // only when both the visible width and the visible height are positive.
                    if (clipX > boxX) {
                        left = clipX;
                    }
                    if (clipY > boxY) {
                        top = clipY;
                    }
                    if (clipRight < right) {
                        right = clipRight;
                    }
                    if (clipBottom < bottom) {
                        bottom = clipBottom;
                    }
                    final short visibleH = (short)(bottom - top);
                    if ((short)(right - left) > 0) {
                        if (visibleH <= 0) {
                            return;
                        }
                        // With colours in slot 5, the outer rectangle is filled in those colours.
                        // An inner rectangle, inset by values[1] on each side and values[0] at top
                        // and bottom, is then filled in the slot 4 colours before the children are
                        // painted.
                        if ((short[])tile2.slots[5] != null) {
                            GameHelper.fillRect((short)0, (short)0, width, height, ((short[])tile2.slots[5])[0], ((short[])tile2.slots[5])[1],
                                    ((short[])tile2.slots[5])[2], tile);
                            GameHelper.fillRect((short)(0 + tile2.values[1]), (short)(0 + tile2.values[0]), (short)(width - 2 * tile2.values[1]),
                                    (short)(height - 2 * tile2.values[0]), ((short[])tile2.slots[4])[0], ((short[])tile2.slots[4])[1],
                                    ((short[])tile2.slots[4])[2], tile);
                            applyCompositing(tile, tile2);
                            return;
                        }
                        applyCompositing(tile, tile2);
                    }
                    return;
                }
                // card face built from frame layers
                final short clipX = GameHelper.getClipX(tile);
                final short clipY = getBottom(tile);
                final short clipW = tile.count;
                final short clipH = tile.extra2;
                final short nodeX = GameHelper.getLeft(tile2);
                short left = nodeX;
                final short nodeY = computeOffset(tile2);
                short top = nodeY;
                final int clipRight = clipX + clipW;
                int right = nodeX + GameHelper.getWidth(tile2);
                final int clipBottom = clipY + clipH;
                int bottom = nodeY + getHeight(tile2);
                if (clipX > nodeX) {
                    left = clipX;
                }
                if (clipY > nodeY) {
                    top = clipY;
                }
                if (clipRight < right) {
                    right = clipRight;
                }
                if (clipBottom < bottom) {
                    bottom = clipBottom;
                }
                if ((short)(right - left) > 0 && (short)(bottom - top) > 0) {
                    final Tile[] frames = (Tile[])tile2.slots[2];
                    final short x = tile2.extra2;
                    final short y = tile2.extra;
                    final short code = tile2.count;
                    // The card code packs the face in bits 6 and 7, a highlight in bit 8, the rank
                    // in bits 2 to 5 and the suit in bits 0 and 1. Example: face 3, rank 10 and
                    // suit 1 give 192 + 40 + 1 = 233.
                    final int face = (code & 0xc0) >> 6;
                    int base;
                    if (face == 0) {
                        base = 0;
                    }
                    else if (face == 1) {
                        base = 1;
                    }
                    else if (face == 2) {
                        base = 1;
                    }
                    else {
                        base = 0;
                    }
                    int highlight;
                    if ((code & 0x100) != 0) {
                        highlight = 1;
                    }
                    else {
                        highlight = 0;
                    }
                    final int layer = highlight;
                    // Faces 0 and 1 draw only frame set 0. Faces 2 and 3 draw set 2 or 3 by
                    // highlight, and face 3 also draws the rank and suit marks.
                    switch (face) {
                        case 0:
                            GameHelper.drawFrame(base, tile, x, y, frames[0]);
                            return;
                        case 1:
                            GameHelper.drawFrame(base, tile, x, y, frames[0]);
                            return;
                        case 2:
                            GameHelper.drawFrame(base, tile, x, y, frames[2 + highlight]);
                            return;
                        case 3: {
                            GameHelper.drawFrame(base, tile, x, y, frames[2 + highlight]);
                            final int rank = (code & 0x3c) >> 2;
                            final int suit = (code & 3) >> 0;
                            // Ranks of 9 and above draw an extra picture at (rank - 9) * 4 + suit.
                            // Example: rank 10, suit 1 draws picture 5 from set 4 or 5.
                            if (rank >= 9) {
                                GameHelper.drawFrame((rank - 9) * 4 + suit, tile, x, y, frames[4 + layer]);
                            }
                            int symbol = rank;
                            // Even suits shift the rank mark by 13, so the same rank uses a second
                            // row of marks. Rank 12 gets no suit mark; for other ranks the suit
                            // mark is picture 26 + suit.
                            if ((suit & 1) == 0) {
                                symbol = rank + 13;
                            }
                            GameHelper.drawFrame(symbol, tile, x, y, frames[6 + layer]);
                            boolean last;
                            if (rank == 12) {
                                last = true;
                            }
                            else {
                                last = false;
                            }
                            if (!last) {
                                GameHelper.drawFrame(26 + suit, tile, x, y, frames[6 + layer]);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                return;
            }
            GameHelper.fillRect(tile2.extra2, tile2.extra, tile2.kind, tile2.level, ((short[])tile2.slots[2])[0], ((short[])tile2.slots[2])[1],
                    ((short[])tile2.slots[2])[2], tile);
            return;
        }
        // stacked chips, one stack of five per column
        if (tile2.values[0] > 0) {
            final short height = getHeight(tile2);
            final short x = GameLogic.getX(tile2);
            final short y = GameUtils.getY(tile2);
            final int[] digits = new int[10];
            // Ten counts are taken from the amount and drawn from the highest entry down, each
            // with its own chip image. At most 20 chips are drawn, five to a stack, and each stack
            // sits 12 pixels to the right of the previous one.
            GameHelper.splitDigits(tile2.values[0], digits);
            int column = -1;
            int drawn = 0;
            for (int d = 9; d >= 0; d--) {
                final int count = digits[d];
                if (count > 0) {
                    final Tile chip = ((Tile[])tile2.slots[3])[d];
                    int i = 0;
                    for (; i < count && drawn < 20; drawn++, i++) {
                        final int stack = drawn / 5;
                        final int chipX = x + stack * 12;
                        // Each chip sits 2 pixels above the one below it. Example: chip 7 falls in
                        // stack 1, at x + 12 and y + height - 2 * 2 - 9.
                        int chipY = y + height - (drawn - stack * 5) * 2 - 9;
                        // With count set, each new stack first gets the 12 by 10 base image from
                        // slot 2, and its chips move up one pixel.
                        if (tile2.count != 0) {
                            chipY--;
                            if (stack != column) {
                                chipY = y + height - 10;
                                GameLogic.drawImage((Tile)tile2.slots[2], (short)chipX, (short)chipY, (short)0, (short)0, (short)12,
                                        (short)10, tile);
                                column = stack;
                            }
                        }
                        GameLogic.drawImage(chip, (short)chipX, (short)chipY, (short)0, (short)0, (short)11, (short)9, tile);
                    }
                }
            }
        }
    }

    public static void readNode(final Tile tile, final Tile tile2) {
        // Fills tile2 from the stream tile, reading fields in the order the stored data has for
        // tile2's tag. Tags not listed go to GameLogic.readDefault.
        switch (tile2.tag) {
            case 0: {
                readRef(tile, tile2);
                tile2.slots[2] = (short[])GameUtils.readIndexed((byte)89, false, false, tile);
                return;
            }
            case 8: {
                String s;
                // A stored format code becomes a MIME type string. Unlisted codes become
                // "Undefined". The string goes into slot 1, next to the raw bytes in slot 0.
                switch (GameLogic.readInt(tile)) {
                    case 0: {
                        s = "audio/x-wav";
                        break;
                    }
                    case 1: {
                        s = "audio/midi";
                        break;
                    }
                    case 2: {
                        s = "Undefined";
                        break;
                    }
                    case 3: {
                        s = "";
                        break;
                    }
                    case 4: {
                        s = "audio/aac";
                        break;
                    }
                    case 5: {
                        s = "audio/x-tone-seq";
                        break;
                    }
                    case 6: {
                        s = "application/x-smaf";
                        break;
                    }
                    case 7: {
                        s = "text/x-imelody";
                        break;
                    }
                    case 8: {
                        s = "audio/mpeg";
                        break;
                    }
                    case 9: {
                        s = "Undefined";
                        break;
                    }
                    case 10: {
                        s = "audio/amr";
                        break;
                    }
                    case 11: {
                        s = "Undefined";
                        break;
                    }
                    case 12: {
                        s = "Undefined";
                        break;
                    }
                    default: {
                        s = "Undefined";
                        break;
                    }
                }
                final byte[] slots_0 = GameUtils.readBlob(GameLogic.readInt(tile), tile);
                tile2.slots[0] = slots_0;
                tile2.slots[1] = s;
                return;
            }
            case 9: {
                // rebuilds an image file from its stored chunks
                final int length = GameLogic.readInt(tile);
                int dataLength = length;
                final short count = GameLogic.readShort(tile);
                final short count2 = GameLogic.readShort(tile);
                final boolean b = readBool(tile);
                // Rebuilds a complete byte image from stored pieces. The buffer is sized from the
                // stored length and the two counts, and the pieces are copied in order through
                // GameLogic.copyBytes. When the second count is positive, it is written high byte
                // first with two zero bytes before it, followed by that section. The buffer goes
                // to GameUtils.createImage and is kept in slot 0 only when the stream flag asks
                // for it.
                int headerLength = 33;
                int paletteLength = count * 3;
                if (count > 0) {
                    paletteLength += 12;
                    headerLength = 33 + paletteLength;
                }
                if (count2 > 0) {
                    headerLength += count2 + 12;
                    dataLength = length - (count2 + 4);
                }
                byte[] array3 = new byte[headerLength + (4 + dataLength - 21 + 10 + 4)];
                int pos = GameLogic.copyBytes(tile, 17, array3, writeUtf16("", array3, 0)) + paletteLength;
                if (count2 > 0) {
                    array3[pos++] = 0;
                    array3[pos++] = 0;
                    array3[pos++] = (byte)(count2 >>> 8);
                    array3[pos++] = (byte)(count2 & 0xFF);
                    pos = GameLogic.copyBytes(tile, count2 + 4, array3, writeUtf16("", array3, pos));
                }
                writeUtf16("", array3, GameLogic.copyBytes(tile, dataLength - 21, array3, writeUtf16("", array3, GameLogic.copyBytes(tile, 4, array3, pos))));
                GameUtils.createImage(array3, (byte[])GameUtils.readIndexed((byte)33, false, false, tile), tile2);
                if (!b) {
                    array3 = null;
                }
                tile2.slots[0] = array3;
                return;
            }
            case 19: {
                final int count = GameLogic.readInt(tile);
                tile2.values[1] = count;
                final int n3 = tile2.values[1];
                // Reads count ints stored as four big-endian bytes each. Example: bytes 00 00 01
                // 02 give 258. The bytes come from the stream node held in slot 1 of the source.
                final byte[] array2 = new byte[n3 * 4];
                GameLogic.readFully(array2, 0, n3 * 4, (Tile)tile.slots[1]);
                final int[] values = new int[n3];
                int n2 = 0;
                for (int j = 0; j < n3 << 2; j += 4) {
                    values[n2] = array2[j] << 24 | (array2[j + 1] & 0xFF) << 16 | (array2[j + 2] & 0xFF) << 8 | array2[j + 3] & 0xFF;
                    ++n2;
                }
                tile2.slots[0] = values;
                return;
            }
            case 23:
            case 55:
            case 101: {
                readBounds(tile, tile2);
                return;
            }
            case 36: {
                tile2.slots[1] = (Tile)GameUtils.readIndexed((byte)-90, true, false, tile);
                tile2.slots[0] = (Tile)GameUtils.readIndexed((byte)37, true, false, tile);
                final Object source = tile2.slots[1];
                // When the source belongs to kind 108, its slot 2 array is shared with the
                // target's slot 1, so both refer to the same data.
                if (source instanceof Tile && GameUtils.isKindOf(((Tile)source).tag, (short)108)) {
                    ((Tile)tile2.slots[0]).slots[1] = (short[])((Tile)tile2.slots[1]).slots[2];
                }
                return;
            }
            case 38: {
                readRef(tile, tile2);
                return;
            }
            case 57: {
                GameLogic.readBase(tile, tile2);
                return;
            }
            case 66: {
                GameLogic.readBase(tile, tile2);
                final int n = GameLogic.readInt(tile);
                tile2.flags[3] = GameHelper.readByte(tile);
                if (n >= 0) {
                    // A stored selection of -1 or less leaves nothing selected. The option byte in
                    // flags[3] is read before selection because it follows the index in the
                    // stream.
                    GameLogic.select(n, false, tile2);
                }
                return;
            }
            case 77: {
                tile2.slots[2] = null;
                readFlags(tile, tile2);
                tile2.slots[3] = (Tile)GameUtils.readIndexed((byte)37, true, false, tile);
                tile2.values[0] = GameLogic.readInt(tile);
                GameUtils.setFrameIndex(tile2.values[0], tile2);
                return;
            }
            case 81: {
                final Tile tile3 = (Tile)GameUtils.readIndexed((byte)-20, true, false, tile);
                tile2.level = tile3.level;
                tile2.phase = tile3.phase;
                final byte[] array = (byte[])GameUtils.readIndexed((byte)33, false, false, tile);
                GameUtils.createImage((byte[])tile3.slots[0], array, tile2);
                tile2.slots[0] = null;
                return;
            }
            case 84: {
                tile2.values[2] = GameLogic.readInt(tile);
                tile2.level = (short)(readBool(tile) ? 1 : 0);
                tile2.values[1] = GameLogic.readInt(tile);
                final Vector vector = (Vector)tile2.slots[0];
                final int size = GameLogic.readInt(tile);
                // The Vector is emptied and refilled in place, so holders of the same Vector see
                // the new entries. Afterwards phase is cleared.
                vector.removeAllElements();
                vector.ensureCapacity(size);
                for (int i = 0; i < size; ++i) {
                    vector.addElement((Tile)GameUtils.readIndexed((byte)-1, true, false, tile));
                }
                tile2.phase = 0;
                return;
            }
            case 104: {
                tile2.slots[1] = (short[])GameUtils.readIndexed((byte)52, false, false, tile);
                tile2.slots[0] = (Tile)GameUtils.readIndexed((byte)-20, true, false, tile);
                return;
            }
            case 119: {
                readBounds(tile, tile2);
                readRgb(tile, (short[])tile2.slots[2]);
                return;
            }
            case 135: {
                GameLogic.readDefault(tile, tile2);
                tile2.slots[4] = (Tile)GameUtils.readIndexed((byte)-58, true, false, tile);
                tile2.flags[1] = (short)(readBool(tile) ? 1 : 0);
                tile2.flags[4] = GameHelper.readByte(tile);
                tile2.flags[5] = GameLogic.readShort(tile);
                return;
            }
            case 148: {
                readBounds(tile, tile2);
                tile2.slots[3] = null;
                // The text length is cached in values[0] for the single-line paint path. A stored
                // short after the alignment byte is read and discarded to keep the stream aligned.
                // relayout runs last, once the text, font and wrap flag are all set.
                tile2.slots[3] = (Tile)GameUtils.readIndexed((byte)35, false, false, tile);
                tile2.values[0] = GameUtils.textLength((short[])((Tile)tile2.slots[3]).slots[0]);
                tile2.slots[2] = (Tile)GameUtils.readIndexed((byte)36, false, false, tile);
                tile2.mode = GameHelper.readByte(tile);
                GameLogic.readShort(tile);
                tile2.count = (short)(readBool(tile) ? 1 : 0);
                GameLogic.relayout(tile2);
                return;
            }
            case 154: {
                readFlags(tile, tile2);
                return;
            }
            case 171: {
                final short e = GameLogic.readShort(tile);
                tile2.slots[0] = null;
                tile2.slots[0] = GameHelper.readChars(e, tile);
                return;
            }
            default: {
                GameLogic.readDefault(tile, tile2);
                return;
            }
        }
    }

    public static void scoreRound(final Tile tile) {
        // Settles a finished round by tag: 41 scores a card hand, 7 scores reel lines, and any
        // other tag settles staked against returned amounts.
        final short tag = tile.tag;
        if (tag != 41) {
            if (tag != 7) {
                final int staked = GameLogic.totalFor(0, true, tile) + GameLogic.totalFor(1, true, tile);
                final int returned = GameLogic.totalFor(0, false, tile) + GameLogic.totalFor(1, false, tile);
                // The difference between staked and returned is kept in values[6] and added to the
                // running total in values[2]. Only the returned amount is awarded.
                tile.values[6] = staked - returned;
                GameUtils.award(returned, tile);
                tile.values[2] = tile.values[6] + tile.values[2];
                return;
            }
            // reels: evaluate every active line
            int n10 = 0;
            for (int n11 = GameUtils.getLineCount(tile) - 1; n11 >= 0; --n11) {
                final int a2 = reelSymbolAt(n11, 0, tile);
                final int a3 = reelSymbolAt(n11, 1, tile);
                final int a4 = reelSymbolAt(n11, 2, tile);
                int n12 = 0;
                final int[] array5 = new int[10];
                // Counts how many times each of the ten symbols appears on the three reels of this
                // line.
                for (int i2 = 0; i2 < array5.length; ++i2) {
                    array5[i2] = 0;
                }
                array5[a2]++;
                array5[a3]++;
                array5[a4]++;
                // Payouts are checked in a fixed order, so a line pays only for the first pattern
                // that matches: three of symbol 9, 8, 7, 2, 5, 6, 4 or 3. After that come two 9s
                // with the third reel not 9 (5 units), then a 9 on the first reel (3 units).
                if (array5[9] == 3) {
                    int n14 = 0;
                    final int b4 = GameLogic.getStage(tile);
                    // When three 9s land, values[6] is set to 0 only if the bet at stages 5 or 6
                    // (or 0 at other stages) equals GameHelper.getSelection. Otherwise it is set
                    // to 1.
                    if (b4 >= 5 && b4 < 7) {
                        n14 = GameUtils.getBet(tile);
                    }
                    if (n14 == GameHelper.getSelection(tile)) {
                        tile.values[6] = 0;
                    }
                    else {
                        tile.values[6] = 1;
                    }
                    n12 = 175;
                }
                else if (array5[8] == 3) {
                    n12 = 150;
                }
                else if (array5[7] == 3) {
                    n12 = 100;
                }
                else if (array5[2] == 3) {
                    n12 = 10;
                }
                else if (array5[5] == 3) {
                    n12 = 30;
                }
                else if (array5[6] == 3) {
                    n12 = 75;
                }
                else if (array5[4] == 3) {
                    n12 = 20;
                }
                else if (array5[3] == 3) {
                    n12 = 10;
                }
                else if (array5[9] == 2 && 9 != a4) {
                    n12 = 5;
                }
                else if (array5[9] >= 1 && 9 == a2) {
                    n12 = 3;
                }
                if (n12 > 0) {
                    n10 += n12;
                    tile.values[5] = tile.values[5] | 1 << n11;
                }
            }
            // Units are multiplied by the bet, and any bonus is added as is. Example: 150 + 5
            // units at a bet of 2 pay 310.
            int winnings = n10 * GameUtils.getBet(tile);
            if (GameHelper.hasBonus(tile)) {
                winnings += GameHelper.getBonus(tile);
            }
            GameUtils.award(winnings, tile);
            return;
        }
        // cards: rank the hand, rank 0 acts as wildcard
        final Tile tile2 = (Tile)tile.slots[6];
        final int amount = GameHelper.getAmount(tile);
        // b records whether the amount equals the tier's threshold. It is passed to every setRank
        // call.
        final boolean b = amount == getThreshold(GameHelper.getTier(tile));
        final byte[] array2 = new byte[13];
        final byte[] array3 = new byte[4];
        for (int i = 0; i < array2.length; ++i) {
            array2[i] = 0;
        }
        for (int j = 0; j < array3.length; ++j) {
            array3[j] = 0;
        }
        tile2.values[1] = 10;
        for (int k = 4; k >= 0; --k) {
            final short f = readShortAt(k, tile2);
            // Rank counts use bits 2 to 5 of each code and suit counts use bits 0 and 1. Rank 0 is
            // the wildcard.
            ++array2[(f & 0x3C) >> 2];
            ++array3[(f & 0x3) >> 0];
        }
        tile2.values[1] = 10;
        // A suited run made without wildcards ranks 9. Four wildcards rank 8.
        if (GameUtils.hasSuitedRun(array2, array3, 0, tile2)) {
            GameHelper.setRank(9, b, tile2);
        }
        else if (array2[0] != 4) {
            final byte wild = array2[0];
            // Wildcards are taken out of the rank counts, and suits are counted again without
            // them, so each test below gets the real cards plus the separate wildcard count.
            array2[0] = 0;
            for (int l = 0; l < array3.length; ++l) {
                array3[l] = 0;
            }
            for (int n = 4; n >= 0; --n) {
                if ((readShortAt(n, tile2) & 0x3C) >> 2 != 0) {
                    ++array3[(readShortAt(n, tile2) & 0x3) >> 0];
                }
            }
            // Tests ranks from 7 down to 0 and stops at the first that matches, so the highest
            // qualifying rank wins. If none matches, the rank stays at the 10 set above.
            int n3 = 7;
            while (true) {
                if (n3 < 0) {
                    break;
                }
                boolean b3;
                switch (n3) {
                    case 0:
                        b3 = GameHelper.hasGroup(3, array2, wild, tile2);
                        break;
                    case 1:
                        b3 = GameLogic.hasRun(array2, wild, tile2);
                        break;
                    case 2:
                        b3 = GameHelper.hasSuited(array3, wild, tile2);
                        break;
                    case 3: {
                        int n4 = 0;
                        for (int n5 = 0; n5 < 13; ++n5) {
                            if (array2[n5] > 0) {
                                ++n4;
                            }
                        }
                        // Rank 3 means exactly two distinct real ranks remain.
                        if (n4 == 2) {
                            b3 = true;
                            break;
                        }
                        b3 = false;
                        break;
                    }
                    case 4:
                        b3 = GameHelper.hasGroup(4, array2, wild, tile2);
                        break;
                    case 5:
                        b3 = matchBytes(array2, array3, wild, tile2);
                        break;
                    case 6:
                        b3 = GameHelper.hasGroup(5, array2, wild, tile2);
                        break;
                    case 7:
                        b3 = GameUtils.hasSuitedRun(array2, array3, wild, tile2);
                        break;
                    default:
                        b3 = false;
                        break;
                }
                if (b3) {
                    GameHelper.setRank(n3, b, tile2);
                    break;
                }
                n3--;
            }
        }
        else {
            GameHelper.setRank(8, b, tile2);
        }
        final int a = tile2.values[1];
        for (int index = 4; index >= 0; --index) {
            final short f2 = readShortAt(index, tile2);
            final int n6 = (f2 & 0x3C) >> 2;
            // A card is marked when it is a wildcard in any ranked hand, when it belongs to a
            // repeated rank in ranks 0, 4 or 8, or when any of the ranks 1, 2, 3, 5, 6, 7 or 9
            // applies. An unranked hand (10) marks nothing.
            if (a != 10 && n6 == 0 || (a == 4 || a == 0 || a == 8) && array2[n6] > 1 || a == 7 || a == 5 || a == 3
                    || a == 2 || a == 1 || a == 9 || a == 6) {
                // mark the card as part of the winning combination
                ((short[])tile2.slots[0])[index] = (short)(f2 | 0x400);
            }
        }
        final int bet = GameUtils.getBet(tile);
        // The win is scaled by a tenth of the bet, and the stake is returned on any positive win.
        // Example: a bet of 20 and a win of 15 give 30 + 20 = 50. The jackpot for the tier is
        // added when the hand has a bonus.
        int n9 = bet * GameLogic.getWin(tile2) / 10;
        if (n9 > 0) {
            n9 += bet;
        }
        if (GameHelper.hasBonus(tile2)) {
            n9 += GameLogic.jackpotFor(GameHelper.getTier(tile));
        }
        GameUtils.award(n9, tile);
    }

    /**
     * Tiers 0 to 6 map to 10, 250, 2500, 10000, 50000, 100000 and 100000. Any other tier is
     * outside the table.
     */
    private static int getThreshold(final int n) {
        final int[] thresholds = new int[7];
        thresholds[0] = 10;
        thresholds[1] = 250;
        thresholds[2] = 2500;
        thresholds[3] = 10000;
        thresholds[4] = 50000;
        thresholds[5] = 100000;
        thresholds[6] = 100000;
        return thresholds[n];
    }

    /**
     * Advances a round by one stage and returns false, doing nothing, while the stage is 5. The
     * work tied to the current stage runs first (0 begins the round, 1 collects, 2 settles). The
     * next stage is the current one plus 1, except that 9 returns to 2. The work tied to the new
     * stage then runs around the stage write and notifyState.
     */
    public static boolean processTurn(final Tile tile) {
        final int b = GameLogic.getStage(tile);
        final boolean b2 = b != 5;
        if (b2) {
            if (b == 0) {
                GameUtils.beginRound(tile);
            }
            else if (b == 1) {
                final short tag = tile.tag;
                if (tag != 41) {
                    if (tag != 7) {
                        GameUtils.collect(0, (Tile)tile.slots[5]);
                    }
                    else {
                        GameUtils.collect(2, (Tile)tile.slots[5]);
                    }
                }
                else {
                    GameUtils.collect(1, (Tile)tile.slots[5]);
                }
            }
            else if (b == 2) {
                GameLogic.settle(tile);
            }
            int n;
            if (b == 9) {
                n = 2;
            }
            else {
                n = b + 1;
            }
            if (n == 2) {
                GameUtils.dealCards(tile);
                GameUtils.showCards(tile);
            }
            else if (n == 3) {
                final Tile tile2 = (Tile)tile.slots[5];
                // The round counter in the owner's values[0] is increased on every pass, and
                // values[0] of this node starts at -1, meaning no special pick.
                final int rounds = tile2.values[0];
                tile.values[0] = -1;
                final int n2 = rounds + 1;
                choose: {
                    check: {
                        if (n2 >= 15) {
                            boolean lucky;
                            // From round 15 on, a 5 in 100 chance forces a pick even when the
                            // override in entry 16 of the root's slot 10 node's slot 2 array is
                            // off. Without that chance, a pick happens only when the override is
                            // on.
                            if (randomShort((short)1, (short)100) <= 5) {
                                lucky = true;
                            }
                            else {
                                lucky = false;
                            }
                            if (lucky) {
                                break check;
                            }
                        }
                        if (!isEnabledFlag(((Tile[])((Tile)getRootNode().slots[10]).slots[2])[16])) {
                            break choose;
                        }
                    }
                    final Tile override = ((Tile[])((Tile)getRootNode().slots[10]).slots[2])[16];
                    int values0;
                    if (!isEnabledFlag(override)) {
                        // weighted random pick
                        int n3 = GameLogic.randomBetween(0, 99);
                        // Weighted draw from 0 to 99, taking weights from index 4 down. Index 0
                        // weighs 50 and index 1 weighs 40. Tags 41, 7 and 175 add 10 to index 4, 3
                        // and 2. Example for tag 41: a draw of 5 picks 4, and a draw of 60 picks
                        // 0. Other tags total 90, so draws of 90 and up leave -1.
                        int i = 4;
                        while (true) {
                            if (i < 0) {
                                values0 = -1;
                                break;
                            }
                            final int n4 = i;
                            final short tag = tile.tag;
                            int n5;
                            if (tag != 41) {
                                if (tag != 7) {
                                    if (tag != 175) {
                                        if (i == 0) {
                                            n5 = 50;
                                        }
                                        else if (i == 1) {
                                            n5 = 40;
                                        }
                                        else {
                                            n5 = 0;
                                        }
                                    }
                                    else if (i == 2) {
                                        n5 = 10;
                                    }
                                    else if (i == 0) {
                                        n5 = 50;
                                    }
                                    else if (i == 1) {
                                        n5 = 40;
                                    }
                                    else {
                                        n5 = 0;
                                    }
                                }
                                else if (i == 3) {
                                    n5 = 10;
                                }
                                else if (i == 0) {
                                    n5 = 50;
                                }
                                else if (i == 1) {
                                    n5 = 40;
                                }
                                else {
                                    n5 = 0;
                                }
                            }
                            else if (i == 4) {
                                n5 = 10;
                            }
                            else if (i == 0) {
                                n5 = 50;
                            }
                            else if (i == 1) {
                                n5 = 40;
                            }
                            else {
                                n5 = 0;
                            }
                            n3 -= n5;
                            if (n3 < 0) {
                                values0 = n4;
                                break;
                            }
                            i--;
                        }
                    }
                    else {
                        // An enabled override picks the fixed choice stored in its values[2].
                        values0 = override.values[2];
                    }
                    tile.values[0] = values0;
                }
                tile2.values[0] = n2;
            }
            else if (n == 7) {
                // Stage 7 records the result and credits values[3] for every tag except 175. Tag
                // 175 waits for stage 8 and credits its win plus values[6].
                if (tile.tag != 175) {
                    GameHelper.recordResult((Tile)((Tile)getRootNode().slots[10]).slots[15], tile);
                    GameUtils.credit(tile.values[3], (Tile)tile.slots[5]);
                }
            }
            else if (n == 8 && tile.tag == 175) {
                GameHelper.recordResult((Tile)((Tile)getRootNode().slots[10]).slots[15], tile);
                GameUtils.credit(GameLogic.getWin(tile) + tile.values[6], (Tile)tile.slots[5]);
            }
            // The stage is stored before notifyState, so listeners see the new value.
            tile.values[1] = n;
            notifyState(tile);
            if (n == 4) {
                if (tile.tag != 7) {
                    GameUtils.finishSpin(tile);
                }
                else {
                    GameUtils.finishSpin(tile);
                    // For reel games the line count is cut down to the clamped level through
                    // adjustWidth, which also credits back what that removes.
                    final int e = computeLevelClamped(tile);
                    if (GameUtils.getLineCount(tile) > e) {
                        adjustWidth(e, tile);
                    }
                }
            }
            else if (n == 5) {
                GameUtils.endRound(tile);
            }
        }
        return b2;
    }

    public static Tile[] createTriple(final Tile tile) {
        final Tile[] triple = new Tile[3];
        triple[2] = new Tile(23, 96);
        triple[0] = new Tile(23, 96);
        triple[1] = new Tile(92, 96);
        return triple;
    }

    public static Tile loadResource(final int b, final short n, final int n2, final Tile tile) {
        final int[] array = new int[12];
        // Resolves a resource id to a holder node, loading any dependencies first. The low 15 bits
        // pick the holder slot. Bits 15 to 29, plus an offset when bit 31 is set, give the new
        // resource's level. Example: 131076 is slot 4 with level 4. The holder's values[1] counts
        // requests, and its phase becomes 1 when bit 31 is set or any dependency holder has phase
        // set.
        final int a = collectDependencies(b, array, n, tile);
        final Tile cached = findIndexed(b, tile);
        Tile tile2 = cached;
        // A valid cached holder is reused with its existing resource. Otherwise a new tag 16
        // resource gets one entry in its slot 2 per dependency.
        final boolean b2 = cached != null && GameLogic.isValid(cached);
        Tile tile3;
        if (!b2) {
            final Tile tile4 = (Tile)tile.slots[0];
            final int a2 = extractBits(b, 1073709056, 15);
            int b3 = 0;
            if ((b & 0x80000000) != 0x0) {
                b3 = GameHelper.offsetFor(n, GameLogic.getContext());
            }
            final Tile tile5 = new Tile(16);
            tile5.slots[0] = tile4;
            tile5.level = (short)(a2 + b3);
            tile3 = tile5;
            tile5.values[5] = a;
            tile5.slots[2] = new Tile[tile5.values[5]];
        }
        else {
            tile3 = (Tile)cached.slots[0];
        }
        int n3 = 0;
        // Dependencies load recursively and in table order, so the depth follows
        // collectDependencies. Only a new resource records the dependency resources.
        for (int i = 0; i < a; ++i) {
            final Tile b4 = loadResource(array[i], n, n2, tile);
            if (!b2) {
                ((Tile[])tile3.slots[2])[i] = (Tile)b4.slots[0];
            }
            if (b4.phase != 0) {
                ++n3;
            }
        }
        // A resource that is neither ready nor queued gets phase 1. When tile's phase is 0 it is
        // added to the queue in activeNode.slots[5]; otherwise it is loaded right away.
        if (!isResourceReady(tile3) && !GameHelper.isQueued(tile3)) {
            final boolean b5 = tile.phase == 0;
            if (enabled) {
                Runtime.getRuntime().gc();
            }
            if (b5) {
                final Vector queue = (Vector)activeNode.slots[5];
                tile3.phase = 1;
                queue.addElement(tile3);
            }
            else {
                tile3.phase = 1;
                GameUtils.load(tile3);
            }
        }
        if (!b2) {
            final int a3 = extractBits(b, 32767, 0);
            Tile holder = ((Tile[])tile.slots[1])[a3];
            if (holder == null) {
                holder = new Tile(24);
                ((Tile[])tile.slots[1])[a3] = holder;
            }
            holder.slots[0] = tile3;
            holder.values[0] = b;
            GameHelper.setVariant(n, holder);
            if ((b & 0x80000000) != 0x0) {
                holder.phase = 1;
            }
            tile2 = holder;
        }
        tile2.values[1] = tile2.values[1] + 1;
        if (n3 > 0) {
            tile2.phase = 1;
        }
        return tile2;
    }

    public static short randomShort(final short n, final short n2) {
        // Returns a value in the range n to n2 inclusive, using the remainder of
        // GameUtils.nextRandom. Example: 1 to 100 takes the remainder modulo 100 and adds 1.
        if (n2 == n) {
            return n;
        }
        return (short)(n + GameUtils.nextRandom(true) % (n2 - n + 1));
    }

    /**
     * Cuts the text in slot 1 into trimmed pieces at each occurrence of the delimiter text in slot
     * 0. It starts at the cursor in values[0] and moves the cursor past each piece. When phase is
     * 0, a run of delimiters counts as one break. Otherwise two delimiters in a row end the scan
     * with an empty piece between them. Slots that no piece fills stay null.
     */
    public static Tile[] splitText(final Tile tile, final int n, final Tile tile2) {
        Tile[] array = null;
        if (n > 0) {
            array = new Tile[n];
            int n2 = 0;
            while (true) {
                boolean b = false;
                final Tile tile3 = (Tile)tile.slots[1];
                int n3 = tile.values[0];
                final int a = GameUtils.textLength((short[])tile3.slots[0]);
                final int a2 = GameUtils.textLength((short[])((Tile)tile.slots[0]).slots[0]);
                boolean b2 = true;
                // Looks ahead for anything other than delimiters. When only delimiters remain, the
                // pieces found so far are returned.
                for (; n3 < a && !b; n3 += a2) {
                    if (GameUtils.matchesAt((short[])tile3.slots[0], n3, a2, tile)) {
                        if (b2) {
                            b2 = tile.phase == 0;
                        }
                        else {
                            b = true;
                        }
                    }
                    else {
                        b = true;
                    }
                }
                if (!b) {
                    return array;
                }
                final Tile tile4 = new Tile(171);
                final short[] array2 = (short[])((Tile)tile.slots[1]).slots[0];
                final int a3 = GameUtils.textLength((short[])((Tile)tile.slots[0]).slots[0]);
                final int a4 = GameUtils.textLength((short[])((Tile)tile.slots[1]).slots[0]);
                int n4 = tile.values[0] - 1;
                boolean b3 = true;
                while (n4 < a4) {
                    n4++;
                    if (!GameUtils.matchesAt(array2, n4, a3, tile)) {
                        continue;
                    }
                    if (tile.values[0] != n4 || !b3) {
                        break;
                    }
                    b3 = tile.phase == 0;
                    tile.values[0] = tile.values[0] + a3;
                    n4 += a3 - 1;
                }
                final Tile piece = new Tile((Tile)tile.slots[1], tile.values[0], n4 - tile.values[0], 171);
                tile.values[0] = n4;
                int start = 0;
                int end = GameUtils.textLength((short[])piece.slots[0]) - 1;
                // trim spaces on both ends
                for (; start <= end && ((short[])piece.slots[0])[start] == 32; start++) {}
                for (; start <= end && ((short[])piece.slots[0])[end] == 32; end--) {}
                GameLogic.assign(GameLogic.substring(start, end - start + 1, piece), tile4);
                array[n2++] = tile4;
            }
        }
        return array;
    }

    public static void setPalette(final short[] array, final Tile tile) {
        tile.slots[2] = array;
    }

    /**
     * Reports whether a node and every node it depends on have finished loading, walking the slots
     * that depend on the tag. A tag 16 resource is ready only when the low byte of its phase is 6.
     * loadResource sets 1 while a load is pending.
     */
    public static boolean isResourceReady(final Tile tile) {
        switch (tile.tag) {
            case 2:
            case 10:
            case 32:
            case 52:
            case 79:
            case 80:
            case 97:
            case 157: {
                return (Tile)tile.slots[6] != null && isResourceReady((Tile)tile.slots[6]);
            }
            case 15: {
                final Tile tile1 = (Tile)tile.slots[0];
                return tile1 != null && isResourceReady(tile1);
            }
            case 16: {
                return (byte)tile.phase == 6;
            }
            case 24: {
                return (Tile)tile.slots[0] != null && isResourceReady((Tile)tile.slots[0]);
            }
            case 30:
            case 34:
            case 107:
            case 130: {
                final Tile tile1 = (Tile)tile.slots[1];
                return tile1 != null && isResourceReady(tile1);
            }
            case 56: {
                final Tile tile1 = (Tile)tile.slots[2];
                return tile1 != null && isResourceReady(tile1);
            }
            case 62: {
                if (GameUtils.isLoaded(tile)) {
                    final Tile tile1 = (Tile)tile.slots[11];
                    if (tile1 != null && isResourceReady(tile1)) {
                        final Tile tile2 = (Tile)tile.slots[10];
                        if (tile2 != null && isResourceReady(tile2)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            case 82: {
                final Tile tile1 = (Tile)tile.slots[0];
                return tile1 != null && isResourceReady(tile1);
            }
            case 165: {
                if (GameUtils.isLoaded(tile)) {
                    final Tile tile1 = (Tile)tile.slots[10];
                    if (tile1 != null && isResourceReady(tile1)) {
                        final Tile tile2 = (Tile)tile.slots[11];
                        if (tile2 != null && isResourceReady(tile2)) {
                            final Tile tile3 = (Tile)tile.slots[12];
                            if (tile3 != null && isResourceReady(tile3)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            case 166: {
                return GameUtils.isLoaded(tile);
            }
            case 172: {
                if (GameUtils.isLoaded(tile)) {
                    final Tile tile1 = (Tile)tile.slots[10];
                    if (tile1 != null && isResourceReady(tile1)) {
                        return true;
                    }
                }
                return false;
            }
            default: {
                final Tile tile1 = (Tile)tile.slots[1];
                // For other tags, the slot 1 and slot 8 nodes must both be ready. The slot 6 node
                // counts only when present.
                return tile1 != null && isResourceReady(tile1) && isResourceReady((Tile)tile.slots[8])
                        && ((Tile)tile.slots[6] == null || isResourceReady((Tile)tile.slots[6]));
            }
        }
    }

    private static int reelSymbolAt(final int n, final int n2, final Tile tile) {
        // Finds the symbol at reel position n2 on line n, using the row that selectFrame gives for
        // that line and position.
        return GameHelper.reelSymbol(n2, selectFrame(n, n2), tile);
    }

    /**
     * Shared setup for list-driven screens. Entries 0 and 1 go to slots 10 and 12, and each tag
     * except 157 gets a colour node in slot 7. An animation entry chosen by tag (4 for 80 and 32,
     * 17 for 97, 8 for 52, otherwise 6) is wrapped in slot 9 with a length of 500 for tags 80 and
     * 2 and 100 otherwise. The label comes from getPriorityOffset.
     */
    private static void initChildren(final Tile tile) {
        final Tile list = (Tile)((Tile)tile.slots[6]).slots[0];
        tile.slots[10] = (Tile)readObjectAt(0, list);
        tile.slots[12] = (Tile)readObjectAt(1, list);
        if (tile.tag != 157) {
            final short[] border = GameLogic.rgb(46, 40, 101);
            final short[] fill = GameLogic.rgb(254, 255, 188);
            tile.slots[7] = new Tile(border, fill, 1, 1);
        }
        final short tag = tile.tag;
        int n;
        if (tag != 80 && tag != 32) {
            if (tag != 97) {
                if (tag != 52) {
                    n = 6;
                }
                else {
                    n = 8;
                }
            }
            else {
                n = 17;
            }
        }
        else {
            n = 4;
        }
        if (n >= 0) {
            final Tile tile2 = (Tile)readObjectAt(n, list);
            final short tag2 = tile.tag;
            int n2;
            if (tag2 != 80 && tag2 != 2) {
                if (tag2 != 52) {
                    n2 = 100;
                }
                else {
                    n2 = 100;
                }
            }
            else {
                n2 = 500;
            }
            tile.slots[9] = new Tile(tile2, n2, 59);
        }
        final int g = getPriorityOffset(tile);
        if (g >= 0) {
            GameUtils.setLabel(tile, (Tile)readObjectAt(g, list));
        }
    }

    public static boolean isEmptyData(final Tile tile) {
        return ((short[])tile.slots[0])[0] == 0;
    }

    /**
     * Builds a centred caption in tile2's slot 5 child. flags[2] records whether the text is at
     * least 10 pixels narrower than the box width in values[4]. Bits 0 and 1 of values[6] then
     * choose between shifting the child, recording half the slack in values[3], or padding with
     * spaces. Example: box 100, text 60, a space of 4 pixels and bit 1 clear give 40 / 4 = 10
     * spaces on each side.
     */
    public static void layoutCaption(final Tile tile, final Tile tile2) {
        GameHelper.reset(tile2);
        final Tile tile3 = new Tile(171);
        GameUtils.append(tile, tile3);
        final Tile tile4 = (Tile)tile2.slots[5];
        final Tile font = (Tile)tile4.slots[2];
        final int e = GameHelper.textWidth(tile, font);
        tile2.flags[2] = (short)((e < tile2.values[4] - 10) ? 1 : 0);
        final boolean left = (tile2.values[6] & 0x1) != 0x0;
        final boolean right = (tile2.values[6] & 0x2) != 0x0;
        final boolean shift = tile2.flags[2] != 0 && left;
        final boolean b = !(shift && !right);
        final int centered = (tile2.flags[2] != 0 && right) ? 1 : 0;
        tile2.flags[1] = (short)centered;
        final int n2 = tile2.values[4] - e;
        if (tile2.flags[1] != 0) {
            tile2.values[3] = n2 >> 1;
        }
        if (shift) {
            GameHelper.setPosition((short)(n2 >> 1), GameUtils.getY(tile4), tile4);
        }
        else {
            GameHelper.setWidth((short)tile2.values[4], tile2);
            if (tile2.flags[1] == 0) {
                final boolean hasIcon = ((Tile[])tile2.slots[4])[1] != null;
                if (!hasIcon) {
                    final Tile tile5 = new Tile(GameLogic.toChars(" "), 171);
                    final int a = GameLogic.measure(tile5, 0, 1, false, font);
                    // Without a fit, the pad count is the box width divided by twice the space
                    // width, so a 100-pixel box with 5-pixel spaces gets 10 on each side.
                    int n3 = tile2.values[4] / (a << 1);
                    if (tile2.flags[2] != 0) {
                        n3 = n2 / a;
                    }
                    final Tile tile6 = new Tile(171);
                    for (int i = 0; i < n3; ++i) {
                        GameUtils.append(tile5, tile6);
                    }
                    GameUtils.append(tile6, tile3);
                    GameUtils.append(tile, tile3);
                    GameUtils.append(tile6, tile3);
                }
            }
        }
        GameHelper.setSize((short)GameHelper.textWidth(tile3, font), getHeight(tile4), tile4);
        GameUtils.setText(new Tile(tile3, 171), tile4);
        GameHelper.setShown(true, tile4);
        // resetNode runs unless the caption was shifted with bit 1 clear.
        if (b) {
            resetNode(tile2);
        }
    }

    private static int extractBits(final int n, final int n2, final int n3) {
        // Masks and then shifts without sign, so bit 31 cannot leak into the result. Example:
        // (131076 & 32767) >>> 0 is 4.
        return (n & n2) >>> n3;
    }

    /**
     * Maps a 16-bit char code to a class mask, using the first test that matches in a fixed order.
     * A later threshold therefore only sees codes above all earlier ones. Example: '5' gives 1156,
     * 'A' gives 644, and space gives 14.
     */
    public static int charClass(final short n) {
        final int n2 = n & 0xFFFF;
        int result;
        if (n == 0) {
            result = 14;
        }
        else if (n == 32 || n == 29 || n == 173 || n == 9) {
            result = 14;
        }
        else if (n == 13 || n == 10 || n == 13) {
            result = 30;
        }
        else if (n == 31) {
            result = 32;
        }
        else if (n == 13) {
            result = 30;
        }
        else if (n2 <= 47) {
            result = 2180;
        }
        else if (n2 <= 57) {
            result = 1156;
        }
        else if (n2 <= 64) {
            result = 2180;
        }
        else if (n2 <= 90) {
            result = 644;
        }
        else if (n2 <= 96) {
            result = 2180;
        }
        else if (n2 <= 122) {
            result = 644;
        }
        else if (n2 <= 191) {
            result = 2180;
        }
        else if (n2 <= 255) {
            result = 644;
        }
        else if (n2 <= 974) {
            result = 644;
        }
        else if (n2 <= 1273) {
            result = 644;
        }
        else if (n2 <= 3630) {
            result = 6;
        }
        else if (n2 <= 3652) {
            result = 6;
        }
        else if (n2 <= 3632) {
            result = 6;
        }
        else if (n2 <= 3635) {
            result = 6;
        }
        else if (n2 <= 3653) {
            result = 6;
        }
        else if (n2 <= 3641) {
            result = 4;
        }
        else if (n2 <= 3633) {
            result = 4;
        }
        else if (n2 <= 3639) {
            result = 4;
        }
        else if (n2 <= 3659) {
            result = 4;
        }
        else if (n2 <= 3655) {
            result = 4;
        }
        else if (n2 <= 3662) {
            result = 4;
        }
        else if (n2 <= 3642) {
            result = 4;
        }
        else if (n2 <= 3673) {
            result = 1030;
        }
        else if (n2 <= 3631) {
            result = 6;
        }
        else if (n2 <= 3647) {
            result = 6;
        }
        else if (n2 <= 3654) {
            result = 6;
        }
        else if (n2 <= 3663) {
            result = 6;
        }
        else if (n2 <= 3675) {
            result = 6;
        }
        else if (n2 <= 3644) {
            result = 14;
        }
        else if (n2 <= 7923) {
            result = 644;
        }
        else if (n2 <= 8191) {
            result = 644;
        }
        else if (n2 <= 8213) {
            result = 2180;
        }
        else if (n2 <= 10174) {
            result = 2180;
        }
        else if (n2 <= 12288) {
            result = 260;
        }
        else if (n2 <= 12290) {
            result = 324;
        }
        else if (n2 <= 12352) {
            result = 260;
        }
        else if (n2 <= 12436) {
            result = 326;
        }
        else if (n2 <= 12444) {
            result = 324;
        }
        else if (n2 <= 12540) {
            result = 326;
        }
        else if (n2 <= 64045) {
            result = 326;
        }
        else if (n2 <= 65281) {
            result = 2182;
        }
        else if (n2 <= 65282) {
            result = 2180;
        }
        else if (n2 <= 65286) {
            result = 2182;
        }
        else if (n2 <= 65287) {
            result = 2180;
        }
        else if (n2 <= 65288) {
            result = 2182;
        }
        else if (n2 <= 65289) {
            result = 2180;
        }
        else if (n2 <= 65291) {
            result = 2182;
        }
        else if (n2 <= 65292) {
            result = 2180;
        }
        else if (n2 <= 65293) {
            result = 2182;
        }
        else if (n2 <= 65294) {
            result = 2180;
        }
        else if (n2 <= 65295) {
            result = 2182;
        }
        else if (n2 <= 65305) {
            result = 1158;
        }
        else if (n2 <= 65312) {
            result = 2180;
        }
        else if (n2 <= 65338) {
            result = 646;
        }
        else if (n2 <= 65340) {
            result = 2182;
        }
        else if (n2 <= 65341) {
            result = 2180;
        }
        else if (n2 <= 65344) {
            result = 2182;
        }
        else if (n2 <= 65370) {
            result = 646;
        }
        else if (n2 <= 65374) {
            result = 2182;
        }
        else if (n2 <= 65386) {
            result = 324;
        }
        else if (n2 <= 65437) {
            result = 260;
        }
        else if (n2 <= 65439) {
            result = 324;
        }
        else if (n2 <= 65509) {
            result = 2182;
        }
        else if (n2 <= 65518) {
            result = 2180;
        }
        else {
            result = 2180;
        }
        return result;
    }

    public static Tile getRootNode() {
        return (Tile)activeNode.slots[0];
    }

    /**
     * Writes the ids that must load before n into the array and returns how many it wrote. The
     * most any case writes is 10, within the 12 places loadResource allocates. Ids without an
     * entry have no dependencies and return 0.
     */
    public static int collectDependencies(final int n, final int[] array, final short n2, final Tile tile) {
        int next = 0;
        switch (n) {
            case -2144468933:
            case -2144305092:
                next = 1;
                array[0] = -2144632774;
                break;
            case 131076:
                next = 1;
                array[0] = 98307;
                break;
            case 229383:
            case 262152:
                next = 1;
                array[0] = 196614;
                break;
            case 294921:
                next = 1;
                array[0] = 262152;
                break;
            case 327690:
                next = 1;
                array[0] = 294921;
                break;
            case 360459:
            case 393228:
                next = 1;
                array[0] = 294921;
                break;
            // This case falls through on purpose, so its leading entry is followed by the four
            // shared ids of the cases below.
            case 786456:
                next = 1;
                array[0] = 2031678;
                // falls through
            case 622611:
            case 655380:
            case 688149:
            case 819225:
            case 851994:
            case 884763:
            case 917532:
            case 950301:
            case 983070:
            case 1015839:
            case 1081377:
            case 1179684:
            case 1212453: {
                array[next++] = 1998909;
                array[next++] = -2144632774;
                array[next++] = -2144468933;
                array[next++] = 131076;
                break;
            }
            case 720918:
                array[0] = 98307;
                next = 2;
                array[1] = 1998909;
                break;
            case 753687:
                array[0] = 720918;
                array[1] = 1998909;
                array[2] = -2144632774;
                array[3] = -2144468933;
                next = 5;
                array[4] = 131076;
                break;
            case 1048608:
                array[0] = 1998909;
                array[1] = -2144632774;
                array[2] = -2144468933;
                next = 4;
                array[3] = 98307;
                break;
            case 1114146:
                array[0] = 98307;
                array[1] = 1998909;
                array[2] = 2064447;
                array[3] = -2144632774;
                next = 5;
                array[4] = -2144305092;
                break;
            case 1146915:
                array[0] = 1998909;
                array[1] = -2144632774;
                array[2] = -2144468933;
                next = 4;
                array[3] = 131076;
                break;
            case 1245222:
            case 1343529:
            case 1409067:
            case 1441836:
                array[0] = 98307;
                array[1] = 1998909;
                array[2] = 2064447;
                array[3] = -2144632774;
                array[4] = -2144305092;
                next = 6;
                array[5] = 1114146;
                break;
            case 1376298:
                next = 1;
                array[0] = 1736757;
                // falls through
            case 1277991:
            case 1310760: {
                array[next++] = 98307;
                array[next++] = 1998909;
                array[next++] = 2064447;
                array[next++] = -2144632774;
                array[next++] = -2144305092;
                array[next++] = 1114146;
                break;
            }
            case 1671219:
                array[0] = -2145124300;
                array[1] = 2129985;
                array[2] = 98307;
                array[3] = 1998909;
                array[4] = 2064447;
                array[5] = -2144632774;
                array[6] = -2144305092;
                array[7] = 1114146;
                next = 9;
                // The last dependency of this id comes from the caller's values[0] rather than
                // from the table.
                array[8] = tile.values[0];
                break;
            case 1736757:
                array[0] = -2144960458;
                array[1] = 163845;
                array[2] = 2097216;
                array[3] = 98307;
                array[4] = 1998909;
                array[5] = 2064447;
                array[6] = -2144632774;
                array[7] = -2144305092;
                array[8] = 1114146;
                next = 10;
                array[9] = -2145288147;
                break;
            case 1802295:
                array[0] = 2031678;
                array[1] = -2144796616;
                array[2] = 98307;
                array[3] = 1998909;
                array[4] = 2064447;
                array[5] = -2144632774;
                array[6] = -2144305092;
                array[7] = 1114146;
                next = 9;
                array[8] = -2145288147;
                break;
            case 1867833:
                array[0] = 1998909;
                array[1] = -2144632774;
                array[2] = -2144468933;
                next = 4;
                array[3] = 131076;
                break;
            case 1998909:
            case 2031678:
            case 2064447:
            case 2097216: {
                next = 1;
                int dependency = 425997;
                // When n2 is 31, a different id is chosen as the single dependency.
                if (n2 == 31) {
                    dependency = 491535;
                }
                array[0] = dependency;
                break;
            }
            case 2129985: {
                next = 1;
                int dependency = 458766;
                if (n2 == 31) {
                    dependency = 524304;
                }
                array[0] = dependency;
                break;
            }
            default:
                break;
        }
        return next;
    }

    /**
     * A nonzero n saves and 0 loads. Both return true. A save writes only when some record in the
     * slot 0 array has phase set. It writes a fixed header int, then a version number one higher
     * than the last, then each of the values[0] records in order.
     */
    public static boolean syncRecords(final int n, final Tile tile) {
        if (n != 0) {
            int i = 0;
            boolean dirty;
            while (true) {
                if (i >= tile.values[0]) {
                    dirty = false;
                    break;
                }
                if (((Tile[])tile.slots[0])[i].phase != 0) {
                    dirty = true;
                    break;
                }
                i++;
            }
            if (dirty) {
                final int size = GameLogic.getRecordSize(tile);
                final Tile writer = new Tile((Tile)tile.slots[1], (byte)1, size);
                GameUtils.writeInt(2725504, writer);
                final int version = tile.values[1] + 1;
                tile.values[1] = version;
                GameUtils.writeInt(version, writer);
                for (int j = 0; j < tile.values[0]; ++j) {
                    GameHelper.save(writer, ((Tile[])tile.slots[0])[j]);
                }
                GameUtils.close(writer);
            }
            return true;
        }
        final Tile name = (Tile)tile.slots[1];
        RecordStore recordStore = null;
        boolean exists = true;
        // Opening with create set to false fails when no store of that name exists. The store is
        // opened and closed only to probe for it; any failure in either step counts as absent.
        try {
            recordStore = RecordStore.openRecordStore(readName(name), false);
        }
        catch (Exception ex) {
            exists = false;
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        }
        catch (Exception ex) {
            exists = false;
        }
        if (exists) {
            final int size = GameLogic.getRecordSize(tile);
            final Tile reader = new Tile((Tile)tile.slots[1], (byte)0, size);
            // The records are cleared before reading, so a store with a wrong header or an
            // unreadable body leaves them empty rather than half filled.
            GameUtils.clearAll(tile);
            if (GameLogic.isValid(reader) && GameLogic.readInt(reader) == 2725504) {
                tile.values[1] = GameLogic.readInt(reader);
                for (int j = 0; j < tile.values[0]; ++j) {
                    GameHelper.populate(reader, ((Tile[])tile.slots[0])[j]);
                }
            }
            GameUtils.close(reader);
        }
        return true;
    }

    public static void allocCounters(final Tile tile) {
        tile.slots[1] = new int[12];
    }

    /**
     * Queues a repaint of the area a shown node covers, in root coordinates. Each ancestor adds
     * its x and y minus its scroll offsets, which are mode and flags[0]. The area is then clipped
     * to the direct parent's visible box. Nothing is queued if any ancestor is hidden or if the
     * chain does not end at the current root.
     */
    public static void updateBounds(final Tile tile) {
        if (GameLogic.isShown(tile)) {
            final Tile target = scratchNode;
            final short x = GameLogic.getX(tile);
            final short y = GameUtils.getY(tile);
            final short width = GameHelper.getWidth(tile);
            final short height = getHeight(tile);
            Tile parent;
            if ((parent = (Tile)tile.slots[1]) != null) {
                Tile top = tile;
                short n2 = 0;
                short n3 = 0;
                for (; parent != null; parent = (Tile)parent.slots[1]) {
                    if (!GameLogic.isShown(parent)) {
                        return;
                    }
                    n2 = (short)(n2 + GameLogic.getX(parent) - parent.mode);
                    n3 = (short)(n3 + GameUtils.getY(parent) - parent.flags[0]);
                    top = parent;
                }
                if (getRootNode() != top) {
                    return;
                }
                // clip to the direct parent
                short n4 = (short)(x + n2);
                short n5 = (short)(y + n3);
                final short n6 = (short)(n2 + ((Tile)tile.slots[1]).mode);
                final short n7 = (short)(n3 + ((Tile)tile.slots[1]).flags[0]);
                final int n8 = n6 + GameHelper.getWidth((Tile)tile.slots[1]);
                int n9 = n4 + width;
                final int n10 = n7 + getHeight((Tile)tile.slots[1]);
                int n11 = n5 + height;
                if (n6 > n4) {
                    n4 = n6;
                }
                if (n7 > n5) {
                    n5 = n7;
                }
                if (n8 < n9) {
                    n9 = n8;
                }
                if (n10 < n11) {
                    n11 = n10;
                }
                GameHelper.invalidate(n4, n5, (short)(n9 - n4), (short)(n11 - n5), target);
                return;
            }
            if (tile == getRootNode()) {
                GameHelper.invalidate(x, y, width, height, target);
            }
        }
    }

    public static int getLevelByte(final Tile tile) {
        return (byte)tile.level;
    }

    /**
     * When the round has finished, the message node is reset and hidden. Otherwise the message is
     * chosen from values[4] of the slot 23 game node: up to 7 shows a title with a bonus, 8 a
     * fixed entry, up to 15 the bonus line, and 16 an entry picked by the hand's values[1] when
     * active.
     */
    public static void showResult(final Tile tile) {
        if (GameHelper.isFinished(tile)) {
            final Tile tile2 = (Tile)tile.slots[20];
            GameHelper.reset(tile2);
            GameHelper.setShown(false, (Tile)tile2.slots[5]);
            return;
        }
        final int values4 = ((Tile)tile.slots[23]).values[4];
        Tile tile3 = null;
        Tile tile4 = null;
        final boolean c = isActive((Tile)tile.slots[23]);
        if (values4 <= 7) {
            tile3 = new Tile(((Tile[])tile.slots[19])[16], 171);
            tile4 = GameUtils.format(new Tile(((Tile[])tile.slots[19])[1], 171), (short)37, GameHelper.getBonus((Tile)tile.slots[23]));
        }
        else if (values4 == 8) {
            tile3 = new Tile(((Tile[])tile.slots[19])[17], 171);
        }
        else if (values4 <= 15) {
            tile3 = GameUtils.format(new Tile(((Tile[])tile.slots[19])[1], 171), (short)37, GameHelper.getBonus((Tile)tile.slots[23]));
        }
        else if (values4 == 16) {
            final int c2 = GameUtils.getHand((Tile)tile.slots[23]).values[1];
            int n2;
            if (c) {
                n2 = 6 + c2;
            }
            else {
                n2 = 5;
            }
            tile3 = new Tile(((Tile[])tile.slots[19])[n2], 171);
        }
        final Tile tile5 = (Tile)tile.slots[20];
        int n4;
        if (c) {
            n4 = 1;
        }
        else {
            n4 = 0;
        }
        // Bit 1 is always set, and bit 0 records whether the game node is active.
        tile5.values[6] = 2 | n4;
        GameLogic.showMessage(tile3, tile4, (Tile)tile.slots[20]);
    }

    /**
     * Places the text in the slot 4 array's first node inside child 0 and checks how many lines
     * fit. Example: a height of 100 with 12-pixel lines fits 8. When more lines exist, the scroll
     * bar in child 1 is shown. With b it goes along the bottom; otherwise it goes down the right
     * side, and the text area shrinks by the bar width plus 1 and becomes a whole number of lines
     * high (96 in the example).
     */
    public static void setupScrollText(final Tile tile, final Tile tile2, final boolean b) {
        final Tile b2 = GameLogic.childAt(0, tile);
        final Tile b3 = GameLogic.childAt(1, tile);
        final Tile b4 = GameLogic.childAt(0, b3);
        final Tile b5 = GameLogic.childAt(1, b3);
        tile.slots[5] = b5;
        tile.slots[6] = b4;
        final short k = GameHelper.getWidth(b4);
        final short height = getHeight(b4);
        final short height2 = getHeight(b3);
        final short k2 = GameHelper.getWidth(tile);
        final short height3 = getHeight(tile);
        int n = k2;
        int n2 = height3;
        tile.slots[7] = b2;
        final Tile tile3 = ((Tile[])tile.slots[4])[0];
        GameUtils.addChild(b2, tile3);
        GameHelper.setSize(k2, height3, tile3);
        GameUtils.setText(new Tile(tile2, 171), tile3);
        final short s = GameLogic.lineHeight(tile3);
        final int n3 = height3 / s;
        final boolean b6 = tile3.flags[1] > n3;
        if (b6) {
            if (b) {
                n2 = s * ((height3 - height2) / s);
                GameHelper.setPosition(GameLogic.getX(b3), (short)(height3 - height2), b3);
            }
            else {
                n2 = s * n3;
                n = k2 - (k + 1);
                GameHelper.setPosition((short)(k2 - k), (short)0, b3);
                GameHelper.setSize(k, (short)n2, b3);
                GameHelper.setPosition((short)0, (short)0, b4);
                GameHelper.setPosition((short)0, (short)(n2 - height), b5);
                GameHelper.setSize((short)n, (short)n2, tile3);
            }
        }
        GameHelper.setShown(b6, b3);
        GameHelper.setSize((short)n, (short)n2, b2);
        updateScroll(tile);
    }

    /**
     * Only acts when values[1] is positive. flags[1] chooses vertical or horizontal. When flags[2]
     * is set and the content fits, the content is centred by half the leftover space; otherwise
     * its offset follows the container's position. The slot 7 node is repainted after the move,
     * and the scroll indicators are refreshed in every case.
     */
    public static void updateScroll(final Tile tile) {
        if (tile.values[1] > 0) {
            final Tile b = GameHelper.getContainer(tile);
            final Tile o = GameLogic.getViewportNode(tile);
            final Tile tile2 = (Tile)tile.slots[7];
            boolean b2;
            if (tile.flags[1] != 0) {
                b2 = GameUtils.contentHeight(tile) > getHeight(tile2);
            }
            else {
                b2 = computeExtent(tile) > GameHelper.getWidth(tile2);
            }
            short n = tile2.mode;
            short flag = tile2.flags[0];
            if (tile.flags[2] != 0 && !b2) {
                // content fits: center it
                if (tile.flags[1] != 0) {
                    flag = (short)(-(getHeight(tile2) + GameUtils.getY(b) - (short)(o.extra + o.level - 1)) / 2);
                }
                else {
                    n = (short)(-(GameHelper.getWidth(tile2) + GameLogic.getX(b) - (short)(o.extra2 + o.kind - 1)) / 2);
                }
            }
            else if (tile.flags[1] != 0) {
                flag = GameUtils.getY(b);
            }
            else {
                n = GameLogic.getX(b);
            }
            tile2.mode = n;
            tile2.flags[0] = flag;
            updateBounds(tile2);
        }
        GameHelper.refreshScroll(tile);
        GameHelper.refreshIndicators(tile);
    }

    public static short withFlag(final short n, final boolean b) {
        // Sets or clears bit 9 (0x200) and leaves all other bits of n as they are.
        if (b) {
            return (short)(n | 0x200);
        }
        return (short)(n & ~0x200);
    }

    public static boolean readBool(final Tile tile) {
        return GameHelper.readByte(tile) != 0x0;
    }

    /**
     * Moves the surface origin to the node, less its scroll offsets, paints the children, and
     * moves the origin back. With count set, the clip is narrowed to where the node's box meets
     * the current clip and restored afterwards. Children are skipped when that intersection is
     * empty. The translate back must run on every path so that sibling painting is not shifted.
     */
    private static void applyCompositing(final Tile tile, final Tile n) {
        final short n2 = (short)(n.extra2 - n.mode);
        final short n3 = (short)(n.extra - n.flags[0]);
        GameHelper.translate(n2, n3, tile);
        if (n.count != 0) {
            final short n4 = (short)(GameHelper.getClipX(tile) - GameLogic.getOffsetX(tile));
            final short n5 = (short)(getBottom(tile) - tile.mode);
            final short clipW = tile.count;
            final short clipH = tile.extra2;
            final short nodeX = n.mode;
            short n10 = nodeX;
            final short nodeY = n.flags[0];
            short n11 = nodeY;
            final int n6 = n4 + clipW;
            int n12 = nodeX + n.kind;
            final int n7 = n5 + clipH;
            int n13 = nodeY + n.level;
            if (n4 > nodeX) {
                n10 = n4;
            }
            if (n5 > nodeY) {
                n11 = n5;
            }
            if (n6 < n12) {
                n12 = n6;
            }
            if (n7 < n13) {
                n13 = n7;
            }
            final short n14 = (short)(n12 - n10);
            final short n15 = (short)(n13 - n11);
            if (n14 > 0 && n15 > 0) {
                drawRectAt(n10, n11, n14, n15, tile);
                GameLogic.paintChildren(tile, n);
                drawRectAt(n4, n5, clipW, clipH, tile);
            }
        }
        else {
            GameLogic.paintChildren(tile, n);
        }
        GameHelper.translate((short)(-n2), (short)(-n3), tile);
    }

    private static short getBottom(final Tile tile) {
        return tile.kind;
    }

    /**
     * Lays out up to seven card sprites for each of three hands, 21 slots in all, filled in the
     * order hand 2, 1, 0. Cards are 10 pixels apart, or 6 when a hand holds more than three,
     * starting from the base positions in the slot 24 array. The third card drops 5 pixels when
     * the hand's phase is set. Hands 0 and 1 are dimmed unless they won or the winner is 2.
     */
    public static void layoutHands(final boolean b, final Tile tile) {
        final int winner = readLevel((Tile)tile.slots[11]);
        int slot = 0;
        for (int hand = 2; hand >= 0; hand--) {
            final Tile cards = GameUtils.handAt(hand, (Tile)tile.slots[11]);
            int n3;
            if (cards != null) {
                n3 = GameLogic.cardCount(cards);
            }
            else {
                n3 = 0;
            }
            final int n4 = n3;
            int n5;
            if (n3 > 3) {
                n5 = 6;
            }
            else {
                n5 = 10;
            }
            final int n6 = n5;
            for (int j = 0; j < 7; j++) {
                final boolean visible = j < n4;
                final Tile sprite = ((Tile[])tile.slots[12])[slot];
                if (visible) {
                    final short code = readShortAt(j, cards);
                    final boolean dimmed = hand != 2 && winner != 2 && winner != hand;
                    GameLogic.setFrameCode(GameHelper.cardFrame(code, dimmed), sprite);
                    final short x = (short)(((int[])tile.slots[24])[7 + 2 * hand] + j * n6);
                    short y = (short)((int[])tile.slots[24])[8 + 2 * hand];
                    if (j == 2 && cards.phase != 0) {
                        y += 5;
                    }
                    GameHelper.moveTo(x, y, b, sprite);
                }
                GameHelper.setShown(visible, sprite);
                slot++;
            }
        }
    }

    public static boolean hasOddSum(final Tile tile) {
        return (getSumSlots(tile) & 0x1) != 0x0;
    }

    /**
     * Finds how far to scroll tile2 to bring tile into view, writing x and y into array. It walks
     * up from tile's parent to tile2. When tile2 is not an ancestor, both values are 0.
     */
    public static void computeScroll(final short[] array, final Tile tile, final boolean b, final Tile tile2) {
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        Tile tile3;
        for (tile3 = (Tile)tile.slots[1]; tile3 != null && tile3 != tile2; tile3 = (Tile)tile3.slots[1]) {
            n3 += GameLogic.getX(tile3) - tile3.mode;
            n4 += GameUtils.getY(tile3) - tile3.flags[0];
        }
        if (tile3 == null) {
            array[0] = 0;
            array[1] = 0;
            return;
        }
        final int n5 = n3 + GameLogic.getX(tile) - tile2.mode;
        final int n6 = n4 + GameUtils.getY(tile) - tile2.flags[0];
        final int n7 = n5 + GameHelper.getWidth(tile) - tile2.kind;
        final int n8 = n6 + getHeight(tile) - tile2.level;
        final boolean wider = GameHelper.getWidth(tile) > tile2.kind;
        final boolean taller = getHeight(tile) > tile2.level;
        // A node larger than the viewport is aligned to its end when b is set and to its start
        // otherwise. A smaller node moves only when it sticks out, and the far edge wins when both
        // edges stick out. Example: a node 10 pixels past the right edge scrolls by 10.
        if (wider) {
            n = b ? n7 : n5;
        }
        else {
            if (n5 < 0) {
                n = n5;
            }
            if (n7 > 0) {
                n = n7;
            }
        }
        if (taller) {
            n2 = b ? n8 : n6;
        }
        else {
            if (n6 < 0) {
                n2 = n6;
            }
            if (n8 > 0) {
                n2 = n8;
            }
        }
        array[0] = (short)n;
        array[1] = (short)n2;
    }

    public static short getHeight(final Tile tile) {
        return tile.level;
    }

    /**
     * For tags 41, 175 and 7, the change in GameHelper.getAmount caused by applyEffect is credited
     * to the owner and added to values[2], the same pattern as adjustWidth. Other tags only apply
     * the effect.
     */
    public static void applyEffectTracked(final int n, final Tile tile) {
        switch (tile.tag) {
            case 41:
            case 175:
            case 7: {
                final int before = GameHelper.getAmount(tile);
                applyEffect(n, tile);
                final int diff = before - GameHelper.getAmount(tile);
                GameUtils.credit(diff, (Tile)tile.slots[5]);
                tile.values[2] = diff + tile.values[2];
                return;
            }
            default: {
                applyEffect(n, tile);
                return;
            }
        }
    }

    /**
     * A hand of exactly one card may always continue. Otherwise it continues only when neither
     * value passes 21, the soft value is below 21, there are fewer than seven cards, and phase is
     * 0. A split pair of rank 12 cards also ends play.
     */
    public static boolean canContinue(final Tile tile) {
        final Tile q = GameUtils.getHand((Tile)tile.slots[7]);
        final boolean single = GameLogic.cardCount(GameUtils.getHand((Tile)tile.slots[7])) == 1;
        if (!single) {
            final boolean bust = GameLogic.handValue(false, q) > 21;
            if (!bust && GameLogic.handValue(true, q) < 21 && GameLogic.cardCount(q) < 7 && q.phase == 0) {
                final Tile hands = (Tile)tile.slots[7];
                final boolean splitPair = getLevelByte(hands) > 1 && (readShortAt(0, ((Tile[])hands.slots[0])[0]) & 0x3C) >> 2 == 12
                        && (readShortAt(0, ((Tile[])hands.slots[0])[1]) & 0x3C) >> 2 == 12;
                if (!splitPair) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The left key text is entry 16, or 13 when the slot 8 node has tag 151. The right key text is
     * entry 15, or 12 for tags 72 and 155. The left key is disabled when it has no text, or while
     * the game in slot 6 is at stage 6, 7 or 8.
     */
    public static void updateSoftKeys(final Tile tile) {
        final Tile tile2 = (Tile)tile.slots[2];
        int n = 16;
        int n2 = 15;
        if ((Tile)tile.slots[8] != null) {
            if (((Tile)tile.slots[8]).tag != 151) {
                n = 16;
            }
            else {
                n = 13;
            }
            final short tag = ((Tile)tile.slots[8]).tag;
            if (tag != 72 && tag != 155) {
                n2 = 15;
            }
            else {
                n2 = 12;
            }
        }
        final Tile tile4 = (Tile)readObjectAt(n, tile2);
        final Tile tile3 = (Tile)readObjectAt(n2, tile2);
        final Tile tile5 = ((Tile[])tile.slots[3])[0];
        GameLogic.setFrame(0, tile5);
        if (tile4 != null) {
            GameUtils.setText(tile4, tile5);
        }
        boolean active;
        if (tile4 != null) {
            active = true;
        }
        else {
            active = false;
        }
        GameHelper.setEnabled(active, tile5);
        final int b = GameLogic.getStage((Tile)tile.slots[6]);
        if (b == 6 || b == 7 || b == 8) {
            GameHelper.setEnabled(false, tile5);
        }
        final Tile tile6 = ((Tile[])tile.slots[3])[1];
        GameLogic.setFrame(0, tile6);
        GameUtils.setText(tile3, tile6);
    }

    /**
     * Makes tile the current root by storing it in activeNode.slots[0], which getRootNode returns,
     * and copies its bounds from scratchNode. It also creates the tag 31 node in
     * activeNode.slots[2] if none exists yet. Both activeNode and scratchNode must already be set.
     */
    public static void initScreen(final Tile tile) {
        markDirty(tile);
        tile.state = -1;
        tile.slots[7] = new short[29];
        tile.values[1] = 0;
        tile.flags[3] = 1;
        tile.flags[4] = 0;
        tile.slots[8] = new short[2];
        tile.slots[6] = new Tile(84);
        GameCore.activeNode.slots[0] = tile;
        tile.slots[4] = tile;
        final short[] x = GameUtils.getBounds(GameCore.scratchNode);
        GameHelper.setBounds(x[0], x[1], x[2], x[3], tile);
        if ((Tile)GameCore.activeNode.slots[2] == null) {
            GameCore.activeNode.slots[2] = new Tile(31);
        }
    }

    public static void markDirty(final Tile tile) {
        tile.phase = 1;
    }

    /**
     * Walks slot 6 until it reaches a game tag. Every game needs the stage in values[1] to be
     * below 5. Tags 41 and 7 instead accept values[4] below 3, and tag 175 accepts progress below
     * 3. onMenuResult ends the game only while this holds.
     */
    public static boolean isEarlyStage(final Tile tile) {
        switch (tile.tag) {
            default: {
                return isEarlyStage((Tile)tile.slots[6]);
            }
            case 175: {
                return GameUtils.getProgress(tile) < 3 || tile.values[1] < 5;
            }
            case 41: {
                return tile.values[4] < 3 || tile.values[1] < 5;
            }
            case 7: {
                return tile.values[4] < 3 || tile.values[1] < 5;
            }
            case 33: {
                return tile.values[1] < 5;
            }
        }
    }

    /**
     * Stops the two nodes in the slot 10 array, then empties the first six entries of the slot 11
     * and slot 7 arrays before dropping both arrays.
     */
    public static void releaseImages(final Tile tile) {
        if (((Tile[])tile.slots[10])[0] != null) {
            GameLogic.stop(((Tile[])tile.slots[10])[0]);
        }
        if (((Tile[])tile.slots[10])[1] != null) {
            GameLogic.stop(((Tile[])tile.slots[10])[1]);
        }
        if ((short[][])tile.slots[11] != null) {
            for (int i = 0; i < 6; ++i) {
                if (((short[][])tile.slots[11])[i] != null) {
                    ((short[][])tile.slots[11])[i] = null;
                    ((short[][])tile.slots[11])[i] = null;
                }
                if (((Tile[])tile.slots[7])[i] != null) {
                    ((Tile[])tile.slots[7])[i] = null;
                    ((Tile[])tile.slots[7])[i] = null;
                }
            }
        }
        tile.slots[11] = null;
        tile.slots[7] = null;
    }

    /**
     * Each card not held gets a new label from the slot 14 array and is registered with the second
     * holder node. With b it also moves to y 35. The animation length grows with the number of
     * replaced cards: three cards give 3 * 1100 / 5 = 660.
     */
    public static void layoutHeld(final boolean b, final Tile tile) {
        int shown = 0;
        final Tile tile2 = ((Tile[])tile.slots[21])[1];
        GameLogic.stop(tile2);
        final Tile tile3 = (Tile)tile.slots[23];
        for (int i = 0; i < 5; ++i) {
            if (!GameLogic.isHeld(i, tile3)) {
                if (b) {
                    final Tile card = ((Tile[])tile.slots[25])[i];
                    GameHelper.setPosition(GameLogic.getX(((Tile[])tile.slots[25])[i]), (short)35, card);
                }
                GameUtils.setLabel(((Tile[])tile.slots[25])[i], ((Tile[])tile.slots[14])[shown]);
                registerNode(((Tile[])tile.slots[14])[shown], ((Tile[])tile.slots[22])[1]);
                shown++;
            }
        }
        tile2.values[1] = shown * 1100 / 5;
        resetNode(tile2);
    }

    /**
     * Copies the size of the slot 10 node onto this frame, then puts that node at 0, 0 inside it
     * above the optional slot 7 background. The frame goes under slot 11 and its slot 12 area
     * covers the same size. count is set to 1 so that paint clips the children.
     */
    public static void setupFrame(final Tile tile) {
        final short c = GameLogic.getX((Tile)tile.slots[10]);
        final short f = GameUtils.getY((Tile)tile.slots[10]);
        final short k = GameHelper.getWidth((Tile)tile.slots[10]);
        final short height = getHeight((Tile)tile.slots[10]);
        GameHelper.setBounds(c, f, k, height, tile);
        GameUtils.addChild((Tile)tile.slots[11], tile);
        if ((Tile)tile.slots[7] != null) {
            GameUtils.addChild(tile, (Tile)tile.slots[7]);
        }
        GameHelper.setPosition((short)0, (short)0, (Tile)tile.slots[10]);
        GameUtils.addChild(tile, (Tile)tile.slots[10]);
        GameHelper.setArea((short)0, (short)0, k, height, (Tile)tile.slots[12]);
        tile.count = 1;
    }

    /**
     * Only choice 1 acts. For tags 166, 62, 165 and 172 it first ends the slot 6 game while it is
     * still at an early stage, and flags[1] keeps that from happening twice. It then shows page 2.
     * For tag 176 choice 1 shows page 0, and for tag 107 it opens page 2 of the options node.
     */
    public static void onMenuResult(final int n, final Tile tile) {
        final short tag = tile.tag;
        if (tag != 176) {
            if (tag != 166 && tag != 62 && tag != 165 && tag != 172) {
                if (tag != 107) {
                    return;
                }
                if (n == 1) {
                    openPage(2, (Tile)((Tile)getRootNode().slots[10]).slots[3]);
                }
                return;
            }
            if (n == 1) {
                final Tile tile2 = (Tile)tile.slots[6];
                if (isEarlyStage(tile2) && tile2.flags[1] == 0) {
                    tile2.flags[1] = 1;
                    GameLogic.notifyEnd(tile2, (Tile)tile2.slots[5]);
                }
                GameHelper.showPage(2, GameHelper.getManager());
            }
            return;
        }
        if (n == 1) {
            GameHelper.showPage(0, GameHelper.getManager());
        }
    }

    /**
     * Acts only when the state changes. Expanding scrolls to the index in values[1] and stores the
     * size from GameLogic.sizeOf in the slot 8 pair. Tag 127 then also receives key -65.
     */
    public static void setExpanded(final boolean b, final Tile tile) {
        if (tile.flags[1] != (b ? 1 : 0)) {
            tile.flags[1] = (short)(b ? 1 : 0);
            if (b) {
                GameLogic.scrollTo(tile.values[1], true, tile);
                final short[] array = (short[])tile.slots[8];
                final short[] array2 = GameLogic.sizeOf(GameHelper.getWidth(tile), getHeight(tile));
                array[0] = array2[0];
                array[1] = array2[1];
                if (tile.tag != 127) {
                    return;
                }
                tryOperation(-65, (Tile)((Tile)tile.slots[10]).slots[4]);
            }
        }
    }

    /**
     * Only when slot 5 is present: the soft key nodes take entries 1 and 2 of the slot 2 list, and
     * slot 5 is attached under slot 4.
     */
    public static void reloadSoftKeys(final Tile tile) {
        if ((Tile)tile.slots[5] != null) {
            final Tile tile2 = (Tile)readObjectAt(1, (Tile)tile.slots[2]);
            ((Tile[])tile.slots[3])[0].slots[0] = tile2;
            final Tile tile3 = (Tile)readObjectAt(2, (Tile)tile.slots[2]);
            ((Tile[])tile.slots[3])[1].slots[0] = tile3;
            GameUtils.addChild((Tile)tile.slots[4], (Tile)tile.slots[5]);
        }
    }

    /**
     * Resets the page's index to 0, then fills it from the settings (page 0), from the statistics
     * in the root's slot 15 node (page 1), or from the game in slot 6 (page 2). Other page numbers
     * only reset the index.
     */
    public static void openPage(final int n, final Tile tile) {
        final Tile tile2 = ((Tile[])((Tile[])tile.slots[0])[0].slots[0])[n];
        GameLogic.setIndex(0, tile2);
        if (n == 0) {
            GameHelper.populate(tile2, GameUtils.getSettings());
            return;
        }
        if (n == 1) {
            GameHelper.populate(tile2, (Tile)((Tile)getRootNode().slots[10]).slots[15]);
            return;
        }
        if (n == 2) {
            GameHelper.populate(tile2, (Tile)((Tile)getRootNode().slots[10]).slots[6]);
        }
    }

    /**
     * Returns the last keyframe whose time is at or before n, using the track layout from
     * newShortArray, and caches the index in array[6]. Before the first frame the cache is cleared
     * and the result is -1, unless a wrap target in array[5] lets the search run again at that
     * time. Example: times 0, 100 and 250 with n = 180 give frame 1.
     */
    public static int findKeyframe(final int n, final short[] array) {
        // try the cached frame and its successor before searching
        if (array[6] != -1) {
            final short n2 = array[6];
            short n3;
            if (n2 < array[0] - 1) {
                n3 = (short)(n2 + 1);
            }
            else {
                n3 = 0;
            }
            final short n4 = n3;
            if (array[7 + n2] <= n && (n4 == 0 || array[7 + n4] > n)) {
                return n2;
            }
            short n5;
            if (n4 < array[0] - 1) {
                n5 = (short)(n4 + 1);
            }
            else {
                n5 = 0;
            }
            if (array[7 + n4] <= n && (n5 == 0 || array[7 + n5] > n)) {
                array[6] = n4;
                return n4;
            }
        }
        // Binary search over the times stored from index 7. The lower bound moves up by at least
        // one per step so the loop ends.
        int values0 = array[0] >> 1;
        int i = array[0] - 1;
        int n6 = 0;
        while (i != n6) {
            final short n7 = array[7 + values0];
            if (n7 < n) {
                n6 = values0;
                int n8 = i - values0 >> 1;
                if (n8 <= 0) {
                    n8 = 1;
                }
                values0 += n8;
                continue;
            }
            if (n7 <= n) {
                array[6] = (short)values0;
                return values0;
            }
            i = values0 - 1;
            values0 = i - (i - n6 >> 1);
        }
        if (n6 == 0 && array[7] > n) {
            array[6] = -1;
            if (array[5] != 0 && array[5] != n) {
                return findKeyframe(array[5], array);
            }
            return -1;
        }
        array[6] = (short)n6;
        return n6;
    }

    /**
     * Tag 66 follows its selected entry from values[2] in the slot 4 array, repeatedly; -1 means
     * no selection. Tag 135 uses its slot 4 node when flags[1] is set. All other tags resolve to
     * themselves.
     */
    public static Tile resolve(Tile tile) {
        final short tag = tile.tag;
        if (tag != 135) {
            if (tag != 66) {
                return tile;
            }
            if (tile.values[2] != -1) {
                tile = resolve(((Tile[])tile.slots[4])[tile.values[2]]);
            }
            return tile;
        }
        if (tile.flags[1] != 0 && (Tile)tile.slots[4] != null) {
            tile = (Tile)tile.slots[4];
        }
        return tile;
    }

    /**
     * Each frame takes eight shorts: source x, y, width and height, a draw offset x and y, and two
     * values that only the region path uses. Example: frame 3 starts at index 24. Without either
     * option flag the frame is drawn directly at its offset; otherwise it goes through drawRegion.
     */
    public static void drawSprite(final int n, final Tile tile, final short n2, final short n3, final short n4, final short n5, final boolean b, final boolean b2, final Tile tile2) {
        final int n6 = n << 3;
        final short[] frames = (short[])tile2.slots[1];
        final short n7 = (short)(n2 + frames[n6 + 4]);
        final short n8 = (short)(n3 + frames[n6 + 5]);
        if (!b && !b2) {
            GameLogic.drawImage((Tile)tile2.slots[0], n7, n8, frames[n6 + 0], frames[n6 + 1], frames[n6 + 2], frames[n6 + 3], tile);
            return;
        }
        GameUtils.drawRegion((Tile)tile2.slots[0], frames[n6 + 6], frames[n6 + 7], (short)(n7 - n2), (short)(n8 - n3), frames[n6 + 0], frames[n6 + 1],
                frames[n6 + 2], frames[n6 + 3], n2, n3, n4, n5, tile);
    }

    /**
     * Removes the tail of a doubly linked list in which slot 0 is the head, slot 1 the tail,
     * values[0] the count, and each element's slot 0 array holds its previous and next nodes. A
     * single element clears both ends; otherwise the previous node becomes the tail and both links
     * are cleared. An empty list is left as it is.
     */
    public static void removeLast(final Tile tile) {
        final Tile tile2 = (Tile)tile.slots[1];
        if (tile2 != null) {
            if (tile2 == (Tile)tile.slots[0]) {
                tile.slots[1] = null;
                tile.slots[0] = null;
            }
            else {
                tile.slots[1] = ((Tile[])tile2.slots[0])[0];
                ((Tile[])tile2.slots[0])[0] = null;
                ((Tile[])((Tile)tile.slots[1]).slots[0])[1] = null;
            }
            tile.values[0] = tile.values[0] - 1;
        }
    }

    /**
     * Sends event 5 with the stage in values[1]. At stage 5, tags 175, 41 and 7 instead send
     * events 6, 9 and 8 with values[4].
     */
    public static void notifyState(final Tile tile) {
        switch (tile.tag) {
            case 175: {
                if (GameLogic.getStage(tile) == 5) {
                    GameLogic.handleEvent((Tile)null, 6, tile.values[4], tile);
                    return;
                }
                GameLogic.handleEvent((Tile)null, 5, tile.values[1], tile);
                return;
            }
            case 41: {
                if (GameLogic.getStage(tile) == 5) {
                    GameLogic.handleEvent((Tile)null, 9, tile.values[4], tile);
                    return;
                }
                GameLogic.handleEvent((Tile)null, 5, tile.values[1], tile);
                return;
            }
            case 7: {
                if (GameLogic.getStage(tile) == 5) {
                    GameLogic.handleEvent((Tile)null, 8, tile.values[4], tile);
                    return;
                }
                GameLogic.handleEvent((Tile)null, 5, tile.values[1], tile);
                return;
            }
            default: {
                GameLogic.handleEvent((Tile)null, 5, tile.values[1], tile);
                return;
            }
        }
    }

    /**
     * Resets the deck and stores the current time in activeNode.values[0]. It then swaps each
     * position from 0 to 154 with a random position from that index to 155, so all 156 cards take
     * part. The deal position in values[0] is set to 156. Tag 175 shuffles its slot 8 deck
     * instead.
     */
    public static void shuffle(final Tile tile) {
        if (tile.tag != 175) {
            GameUtils.resetDeck(tile);
            GameCore.activeNode.values[0] = (int)System.currentTimeMillis();
            for (int i = 0; i < 155; ++i) {
                final short a = randomShort((short)i, (short)155);
                final short n = ((short[])tile.slots[0])[i];
                ((short[])tile.slots[0])[i] = ((short[])tile.slots[0])[a];
                ((short[])tile.slots[0])[a] = n;
            }
            tile.values[0] = 156;
            return;
        }
        shuffle((Tile)tile.slots[8]);
    }

    public static void readBounds(final Tile tile, final Tile tile2) {
        // The stream holds x, y, width and height, in that order, followed by a byte whose bit 0
        // becomes phase.
        tile2.extra2 = GameLogic.readShort(tile);
        tile2.extra = GameLogic.readShort(tile);
        tile2.kind = GameLogic.readShort(tile);
        tile2.level = GameLogic.readShort(tile);
        int phase;
        if ((GameHelper.readByte(tile) & 1) != 0) {
            phase = 1;
        }
        else {
            phase = 0;
        }
        tile2.phase = (short)phase;
    }

    /**
     * Stores n in values[0] and values1 in values[1], sets bits 4 and 5 of values[3] without
     * clearing the others, turns b into level 1 or 0, and gives the screen a new tag 56 node in
     * slot 6.
     */
    public static void setupScreen(final int n, final int values1, final boolean b, final Tile tile) {
        GameLogic.init(tile);
        tile.level = (short)(b ? 1 : 0);
        tile.values[0] = n;
        tile.values[3] |= 0x10;
        tile.values[3] |= 0x20;
        tile.values[1] = values1;
        tile.slots[6] = new Tile(56);
    }

    /**
     * Acts only when focus changes. Losing focus first clears a set flag, sending event -125 with
     * 3, and clears the node's state. Event -126 then reports the new focus. If the node that lost
     * focus is in the main active node, focus moves on.
     */
    public static void setFocused(final boolean b, final Tile tile) {
        if ((b ? 1 : 0) != tile.flags[1]) {
            if (!b) {
                if (tile.flags[2] != 0) {
                    setFlag(false, tile);
                    tryLayout(tile, -125, 3, tile);
                }
                GameHelper.clearState(false, false, tile);
            }
            tile.flags[1] = (short)(b ? 1 : 0);
            int n;
            if (b) {
                n = 1;
            }
            else {
                n = 0;
            }
            tryLayout(tile, -126, n, tile);
            if (tile.flags[1] == 0 && isMainActive(tile)) {
                GameHelper.focusNext(tile);
            }
        }
    }

    public static void readRgb(final Tile tile, final short[] array) {
        // Each byte is masked with 0xFF so that components above 127 stay positive; 200 stored as
        // a signed byte reads back as 200.
        array[0] = (short)(GameHelper.readByte(tile) & 0xFF);
        array[1] = (short)(GameHelper.readByte(tile) & 0xFF);
        array[2] = (short)(GameHelper.readByte(tile) & 0xFF);
    }

    /**
     * Adds tile at the tail of the list used by removeLast. The first element becomes both head
     * and tail. Otherwise the old tail's next and tile's previous link to each other.
     */
    public static void appendNode(final Tile tile, final Tile tile2) {
        if ((Tile)tile2.slots[0] == null) {
            tile2.slots[0] = tile;
            tile2.slots[1] = tile;
        }
        else {
            ((Tile[])((Tile)tile2.slots[1]).slots[0])[1] = tile;
            ((Tile[])tile.slots[0])[0] = (Tile)tile2.slots[1];
            tile2.slots[1] = tile;
        }
        tile2.values[0] = tile2.values[0] + 1;
    }

    public static boolean handleKey(final int n, final Tile tile) {
        int n2 = 0;
        // Keys 66 to 73 cancel any pending slot 8 action, pass the key to the slot 6 node and
        // update the screen. Key 68 also saves through refreshScreen first. Any other key goes to
        // the active screen.
        if (n == 66 || n == 67 || n == 70 || n == 71 || n == 69 || n == 68 || n == 72 || n == 73) {
            if ((Tile)tile.slots[8] != null) {
                GameUtils.cancel((Tile)tile.slots[8]);
                tile.slots[8] = null;
            }
            if (n == 68) {
                refreshScreen(getRootNode());
            }
            GameHelper.handleInput(n, (Tile)tile.slots[6]);
            GameLogic.update(tile);
            n2 = 1;
        }
        return n2 != 0 || tryOperation(n, GameLogic.getActiveScreen());
    }

    public static boolean isReadyNode(final Tile tile) {
        if (tile.tag == 59) {
            return isReadyNode((Tile)tile.slots[2]);
        }
        // Tag 59 wrappers defer to slot 2. Tag 140 is ready only with a nonzero level, and other
        // tags also count as ready when values[1] is 0.
        return (tile.tag == 140) ? (tile.level != 0) : (tile.level != 0 || tile.values[1] == 0);
    }

    /**
     * Copies n bytes at the cursor in values[1] and advances it. When the cursor passes the high
     * mark in values[2], both values[2] and values[3] follow it. Example: a cursor of 10 with a
     * mark of 12 and 4 bytes ends at 14 and raises both to 14.
     */
    public static int writeBytes(final byte[] array, final int n, final Tile tile) {
        System.arraycopy(array, 0, (byte[])tile.slots[0], tile.values[1], n);
        tile.values[1] = tile.values[1] + n;
        if (tile.values[1] > tile.values[2]) {
            tile.values[2] = tile.values[1];
            tile.values[3] = tile.values[1];
        }
        return n;
    }

    public static void setFlag(final boolean b, final Tile tile) {
        if (tile.tag != 135) {
            // Other tags pass the flag to a slot 0 node whose flags[1] is set, through setVisible.
            if ((Tile)tile.slots[0] != null && ((Tile)tile.slots[0]).flags[1] != 0) {
                setVisible(b, (Tile)tile.slots[0]);
            }
            return;
        }
        tile.flags[2] = (short)(b ? 1 : 0);
    }

    public static short readVarShort(final Tile tile) {
        // 7 bits per byte, low bit marks a continuation
        final byte s = GameHelper.readByte(tile);
        // Example: bytes 0x05 and 0x04 give 5 >> 1 = 2, then (4 << 6) & ~0x7F = 256, so the result
        // is 258. A third byte is read only when the second also has bit 0 set.
        int n = s >> 1;
        if ((s & 0x1) != 0x0) {
            final byte s2 = GameHelper.readByte(tile);
            n = ((s2 << 6 & 0xFFFFFF80) | (n & 0x7F));
            if ((s2 & 0x1) != 0x0) {
                n = (GameHelper.readByte(tile) << 13 & 0xFFFFC000 | (n & 0x3FFF));
            }
        }
        return (short)n;
    }
}
