/*
 * Builds every kind of game node from one final class: each constructor overload picks a layout
 * from a type code, calls GameLogic.initTile with a layout code and three counts, then fills
 * slots, values, flags and the short fields for that layout, often through GameLogic, GameCore,
 * GameUtils and GameHelper. Several requested codes share one layout code, and unmatched codes
 * fall to a default layout. Many layouts build child Tiles through other constructors, so one call
 * can build a whole tree, as type 106 does. Layouts that touch GameCore's root, shared or active
 * node need those nodes set up first. Tiles with tag 171 hold a sequence of shorts and are the
 * only ones compared through GameLogic.sameTile.
 */
import java.io.InputStream;
import java.util.Vector;

/**
 * General-purpose game node. The type code passed to a constructor selects
 * how its slots and values are laid out.
 */
public final class Tile {
    /**
     * Read by equals: only a tag of 171 switches comparison away from identity.
     */
    public short tag;

    /**
     * Set to -1 by many layouts right after GameCore.markDirty; other layouts leave it as initTile
     * set it.
     */
    public short state;
    /**
     * Per-layout integer fields. The fourth argument to initTile matches the highest index a
     * layout writes here, so adding a write past it means raising that count too.
     */
    public int[] values;
    public short level;
    /**
     * Set explicitly only by layouts 55 (to 1) and 101 (to 0); elsewhere it keeps the value
     * initTile gives it.
     */
    public short count;

    /**
     * Heterogeneous storage: depending on layout and index a slot holds a Tile, Tile[], int[],
     * short[], short[][], byte[], String, Vector or InputStream. Every reader casts, so a cast
     * must match what the constructor for that layout stored, or a ClassCastException follows.
     */
    public Object[] slots;

    public short extra;
    public short extra2;

    /**
     * Per-layout flags. The third argument to initTile matches the highest index a layout writes
     * here, for example 4 for layout 66, which writes flags[3].
     */
    public short[] flags;

    public short mode;

    public short kind;
    public short phase;
    /**
     * Tiles whose tag is not 171 fall back to Object.equals, which is identity. A tag-171 tile
     * equals another object only if that object is a Tile whose tag passes GameUtils.isInChain
     * against 171 and GameLogic.sameTile accepts the pair, with the other tile passed first. Any
     * other object, null included, gives false.
     */
    public final boolean equals(Object other) {
        boolean result;
        if(this.tag != 171) {
            result = super.equals(other);
        } else if(other instanceof Tile && GameUtils.isInChain(((Tile)other).tag, (short)171)) {
            result = GameLogic.sameTile((Tile)other, this);
        } else {
            result = false;
        }

        return result;
    }
    /**
     * Two-value layouts: first and second always end up in values[0] and values[1]. The third
     * argument picks the layout, and unmatched codes fall to layout 122. Most branches run
     * initBase or resetNodes before writing values, so these writes land on top of whatever those
     * helpers set.
     */
    public Tile(int first, int second, int type) {
        switch(type) {
            case 17:
                // Slot 14 is the last index under the slot count 15 given here. It is replaced
                // with a fresh six-element Tile array after initBase.
                GameLogic.initTile((short)17, 15, 0, 7, this);
                GameLogic.initBase(this);
                this.slots[14] = null;
                this.slots[14] = new Tile[6];
                this.values[0] = first;
                // The OR sets bit 5 (value 32) and keeps any bits initBase already put in
                // values[3]; for example 1 becomes 33. Layouts 111, 158, 163 and 176 do the same.
                this.values[3] = this.values[3] | 32;
                this.values[1] = second;
                return;
            case 19:
                GameLogic.initTile((short)19, 1, 0, 2, this);
                this.slots[0] = null;
                this.values[0] = second;
                // With first equal to 0, slot 0 stays null instead of holding an empty array, so
                // readers of layout 19 must handle a null slot.
                if(first != 0) {
                    this.slots[0] = new int[first];
                }

                return;
            case 27: {
                GameLogic.initTile((short)27, 13, 0, 7, this);
                GameLogic.initBase(this);
                this.values[0] = first;
                this.values[1] = second;
                // Layouts 27, 85 and 111 each put a fresh layout-56 child in slot 6.
                Tile node = new Tile(56);
                this.slots[6] = node;
                return;
            }
            case 42:
                // Uses resetNodes rather than initBase and only six values. Unlike the other
                // two-value layouts, it sets phase to 1.
                GameLogic.initTile((short)42, 13, 0, 6, this);
                GameUtils.resetNodes(this);
                this.values[0] = first;
                this.values[3] = this.values[3] | 32;
                this.values[1] = second;
                this.phase = 1;
                return;
            case 67:
                GameLogic.initTile((short)67, 13, 0, 7, this);
                GameLogic.initBase(this);
                this.values[0] = first;
                this.values[1] = second;
                return;
            case 85: {
                // Slot 13 gets a two-element Tile array, and slot 6 gets a layout-56 child.
                GameLogic.initTile((short)85, 14, 0, 7, this);
                GameLogic.initBase(this);
                this.values[0] = first;
                this.values[1] = second;
                this.slots[13] = null;
                this.slots[13] = new Tile[2];
                Tile node = new Tile(56);
                this.slots[6] = node;
                return;
            }
            case 111: {
                GameLogic.initTile((short)111, 15, 0, 8, this);
                GameLogic.initBase(this);
                // Slot 13 is cleared and stays null in this layout. The eight-value count leaves
                // values[7] free for later use.
                this.slots[13] = null;
                this.values[0] = first;
                this.values[3] = this.values[3] | 32;
                this.values[1] = second;
                Tile node = new Tile(56);
                this.slots[6] = node;
                return;
            }
            case 132:
                GameLogic.initTile((short)132, 14, 0, 7, this);
                GameUtils.resetNodes(this);
                // Sets values[6] to 10000 on top of what resetNodes set; index 6 is the last one
                // under the count 7.
                this.values[6] = 10000;
                this.values[0] = first;
                this.values[1] = second;
                return;
            case 158:
                // Eighteen slots. Slots 14 and 15 get 36-entry Tile arrays and slot 17 a 9-entry
                // one, all empty.
                GameLogic.initTile((short)158, 18, 0, 7, this);
                GameLogic.initBase(this);
                this.slots[17] = null;
                this.slots[14] = null;
                this.slots[15] = null;
                this.slots[17] = new Tile[9];
                this.slots[14] = new Tile[36];
                this.slots[15] = new Tile[36];
                this.values[0] = first;
                this.values[3] = this.values[3] | 32;
                this.values[1] = second;
                return;
            case 163:
                GameLogic.initTile((short)163, 13, 0, 6, this);
                GameUtils.resetNodes(this);
                this.values[0] = first;
                this.values[1] = second;
                this.values[3] = this.values[3] | 32;
                return;
            case 176:
                GameLogic.initTile((short)176, 13, 0, 7, this);
                GameLogic.initBase(this);
                this.values[0] = first;
                this.values[3] = this.values[3] | 32;
                this.values[1] = second;
                return;
            default:
                // Unmatched codes keep the two values but use layout 122 without setting bit 5 of
                // values[3].
                GameLogic.initTile((short)122, 13, 0, 7, this);
                GameLogic.initBase(this);
                this.values[0] = first;
                this.values[1] = second;
        }
    }
    /**
     * Single-code layouts. Many requested codes map onto a shared layout code; for example 2, 7,
     * 10, 32 and the others in that group all become layout 109. Unmatched codes fall to layout
     * 177. Several branches build children through this same constructor, so the order of the
     * statements fixes the order in which children, and any global state they touch, are created.
     */
    public Tile(int type) {
        switch(type) {
            case 0:
                GameLogic.initTile((short)0, 3, 0, 1, this);
                // Layout 0 and layout 38 both defer their array setup to GameCore.allocateArray.
                GameCore.allocateArray(this);
                return;
            case 1:
                // Slot 0 gets a nine-int array before six appendInt calls. Values[0] starts at -1,
                // so appendInt is expected to track the fill level there; the six calls stay under
                // the nine-element capacity.
                GameLogic.initTile((short)1, 1, 0, 1, this);
                this.slots[0] = null;
                this.values[0] = -1;
                this.slots[0] = new int[9];
                GameCore.appendInt(8, this);
                GameCore.appendInt(7, this);
                GameCore.appendInt(6, this);
                GameCore.appendInt(5, this);
                GameCore.appendInt(4, this);
                GameCore.appendInt(2, this);
                return;
            case 2:
            case 7:
            case 10:
            case 32:
            case 33:
            case 41:
            case 52:
            case 79:
            case 80:
            case 97:
            case 109:
            case 157:
            case 175:
                // Every code in this group builds the same layout 109, regardless of which code
                // was asked for.
                GameLogic.initTile((short)109, 5, 1, 0, this);
                GameCore.markDirty(this);
                this.state = -1;
                return;
            case 5:
                GameLogic.initTile((short)5, 0, 0, 0, this);
                return;
            case 6:
            case 11:
            case 17:
            case 18:
            case 26:
            case 27:
            case 67:
            case 73:
            case 85:
            case 111:
            case 122:
            case 126:
            case 128:
            case 158:
            case 176:
                // These codes give an empty base layout 128 with no values filled. The two-value
                // constructor gives separate layouts for several of the same codes, such as 17 and
                // 158.
                GameLogic.initTile((short)128, 13, 0, 7, this);
                GameLogic.initBase(this);
                return;
            case 8: {
                GameLogic.initTile((short)8, 2, 0, 1, this);
                // A new empty String is stored in slot 1; slot 0 is left null and values[0] starts
                // at -1.
                String text = new String();
                this.slots[1] = text;
                this.slots[0] = null;
                this.values[0] = -1;
                return;
            }
            case 9:
                GameLogic.initTile((short)9, 2, 0, 0, this);
                GameUtils.clearFirst(this);
                return;
            case 12:
                GameLogic.initTile((short)12, 0, 0, 0, this);
                return;
            case 13:
            case 60:
            case 93:
            case 99:
            case 153:
                // Codes 13, 60, 93, 99 and 153 give the bare layout 60 through clearLink. The
                // fuller layouts 93, 99 and 153 come only from the Tile-argument constructors.
                GameLogic.initTile((short)60, 5, 1, 0, this);
                GameHelper.clearLink(this);
                return;
            case 15: {
                GameLogic.initTile((short)15, 4, 0, 3, this);
                this.slots[2] = null;
                this.slots[3] = null;
                this.values[2] = 0;
                // Slot 1 gets an empty tag-171 text tile, and slots 2 and 3 start null with
                // values[2] at 0.
                Tile node = new Tile(171);
                this.slots[1] = node;
                return;
            }
            case 16:
                GameLogic.initTile((short)16, 5, 0, 6, this);
                this.phase = 0;
                return;
            case 19:
                GameLogic.initTile((short)19, 1, 0, 2, this);
                this.slots[0] = null;
                this.values[0] = 32;
                return;
            case 20:
                // Layouts 20 and 127 both go through GameCore.initRoot; 127 then builds much more
                // on top.
                GameLogic.initTile((short)20, 9, 5, 2, this);
                GameCore.initRoot(this);
                return;
            case 22:
                GameLogic.initTile((short)22, 0, 0, 0, this);
                return;
            case 23:
            case 101:
                GameLogic.initTile((short)23, 2, 0, 0, this);
                GameCore.markDirty(this);
                return;
            case 24:
                GameLogic.initTile((short)24, 1, 0, 2, this);
                // Layout 24 starts with values[0] = 66 and level = 31, both fixed constants.
                this.values[0] = 66;
                this.level = 31;
                return;
            case 25:
            case 46:
            case 169:
                // Codes 25, 46 and 169 all give the same dirty layout 46 with state -1. The richer
                // layouts 25 and 169 come from other constructors.
                GameLogic.initTile((short)46, 4, 1, 0, this);
                GameCore.markDirty(this);
                this.state = -1;
                return;
            case 29: {
                // Slot 0 gets a fresh layout-109 child, which is passed to GameLogic.attachChild.
                // Slot 2 gets a 14-int array, and slot 1 stays null until a caller such as layout
                // 106 fills it.
                GameLogic.initTile((short)29, 3, 0, 4, this);
                this.slots[1] = null;
                this.slots[2] = null;
                Tile node = new Tile(109);
                this.slots[0] = node;
                GameLogic.attachChild(this, (Tile)this.slots[0]);
                this.slots[2] = new int[14];
                return;
            }
            case 30:
            case 34:
            case 62:
            case 107:
            case 130:
            case 165:
            case 166:
            case 172:
                // Codes 30, 34, 62, 107, 130, 165, 166 and 172 all give layout 30, reset by
                // resetAll. The constructors that take extra ints give the distinct versions.
                GameLogic.initTile((short)30, 6, 0, 4, this);
                GameUtils.resetAll(this);
                return;
            case 31:
                GameLogic.initTile((short)31, 0, 0, 0, this);
                // Writes counts into GameCore's root node for keys 20, 26, 22, 23 and 27. The root
                // must already exist, or these calls act on whatever getRootNode returns.
                GameHelper.setCount(20, 5, GameCore.getRootNode());
                GameHelper.setCount(26, 5, GameCore.getRootNode());
                GameHelper.setCount(22, 6, GameCore.getRootNode());
                GameHelper.setCount(23, 6, GameCore.getRootNode());
                GameHelper.setCount(27, 6, GameCore.getRootNode());
                return;
            case 35: {
                GameLogic.initTile((short)35, 2, 0, 0, this);
                // Slot 1 gets a fresh layout-134 child. Slot 0 takes the first element of the
                // shared node's slot 0, which must already hold a non-empty Tile array, or the
                // cast or index fails.
                Tile node = new Tile(134);
                this.slots[1] = node;
                Tile shared = ((Tile[])GameCore.getSharedNode().slots[0])[0];
                this.slots[0] = shared;
                this.phase = 1;
                return;
            }
            case 36:
                GameLogic.initTile((short)36, 2, 0, 0, this);
                return;
            case 38:
                GameLogic.initTile((short)38, 2, 0, 1, this);
                GameCore.allocateArray(this);
                return;
            case 40:
                GameLogic.initTile((short)40, 0, 0, 0, this);
                return;
            case 42:
            case 44:
            case 114:
            case 163:
                GameLogic.initTile((short)44, 13, 0, 6, this);
                GameUtils.resetNodes(this);
                return;
            case 43:
                GameLogic.initTile((short)43, 0, 0, 0, this);
                return;
            case 45: {
                GameLogic.initTile((short)45, 1, 0, 0, this);
                this.slots[0] = null;
                // Level and extra2 both become 255. The tile then registers itself in slot 3 of
                // GameCore.activeNode, which must be non-null and have at least four slots, before
                // its own child array is built.
                this.level = 255;
                this.extra2 = this.level;
                GameCore.activeNode.slots[3] = this;
                Tile[] nodes = new Tile[1];

                // The loop runs once, so slot 0 ends up as a one-element array holding a
                // layout-140 child.
                for(int i = 0; i < 1; ++i) {
                    nodes[i] = new Tile(140);
                }

                this.slots[0] = nodes;
                return;
            }
            case 47:
            case 102:
                // Codes 47 and 102 give the empty layout 102. Layout 47 proper comes from the
                // Tile-and-int constructors through updateStat.
                GameLogic.initTile((short)102, 0, 0, 0, this);
                return;
            case 48: {
                GameLogic.initTile((short)48, 6, 0, 0, this);
                // The layout-109 child in slot 4 goes to attachChild, while the layout-50 child in
                // slot 5 does not.
                Tile node = new Tile(109);
                this.slots[4] = node;
                node = new Tile(50);
                this.slots[5] = node;
                GameLogic.attachChild(this, (Tile)this.slots[4]);
                return;
            }
            case 49:
                GameLogic.initTile((short)49, 1, 0, 0, this);
                this.slots[0] = null;
                // Slot 0 gets a seven-element short array, all zero.
                this.slots[0] = new short[7];
                return;
            case 50:
                GameLogic.initTile((short)50, 2, 0, 1, this);
                this.slots[0] = null;
                this.slots[1] = null;
                // Slot 0 gets an empty eight-entry Tile array and slot 1 an empty four-entry one.
                this.slots[0] = new Tile[8];
                this.slots[1] = new Tile[4];
                return;
            case 53:
                GameLogic.initTile((short)53, 0, 0, 0, this);
                return;
            case 54:
                GameLogic.initTile((short)54, 0, 0, 0, this);
                return;
            case 55:
                GameLogic.initTile((short)55, 4, 0, 2, this);
                // Values[1] is 0 and count is 1, and slot 3 holds an empty ten-entry Tile array.
                GameCore.markDirty(this);
                this.slots[3] = null;
                this.values[1] = 0;
                this.count = 1;
                this.slots[3] = new Tile[10];
                return;
            case 56:
                GameLogic.initTile((short)56, 3, 0, 0, this);
                return;
            case 57:
                GameLogic.initTile((short)57, 8, 3, 2, this);
                GameCore.markDirty(this);
                this.state = -1;
                // Of the three flags only flags[1] is set, to 1.
                this.flags[1] = 1;
                return;
            case 59:
            case 103:
                GameLogic.initTile((short)103, 1, 0, 1, this);
                this.values[0] = -1;
                return;
            case 61:
                GameLogic.initTile((short)61, 0, 0, 0, this);
                return;
            case 63:
                GameLogic.initTile((short)63, 0, 0, 0, this);
                return;
            case 64:
                GameLogic.initTile((short)64, 1, 0, 0, this);
                GameUtils.clearFirst(this);
                return;
            case 65:
                GameLogic.initTile((short)65, 1, 0, 4, this);
                this.slots[0] = null;
                this.values[1] = 28;
                return;
            case 66:
                GameLogic.initTile((short)66, 8, 4, 4, this);
                GameCore.markDirty(this);
                this.state = -1;
                // Flags[1] is first set to 1 and then back to 0 after values[2] and values[3] are
                // set to -1, so the layout ends with flags[1] = 0 and flags[3] = 1.
                this.flags[1] = 1;
                this.values[2] = -1;
                this.values[3] = -1;
                this.flags[3] = 1;
                this.flags[1] = 0;
                return;
            case 69: {
                GameLogic.initTile((short)69, 1, 0, 0, this);
                // Slot 0 holds two entries built by the private layout-68 constructor. Each
                // entry's name combines a numbered text tile (1 or 2) with a prefix made from the
                // name "a" and an empty text tile, and each gets a fresh triple from
                // GameCore.createTriple with index 3.
                this.slots[0] = new Tile[2];
                Tile empty = new Tile(171);
                Tile prefix = new Tile(GameLogic.combine(GameLogic.makeName("a"), empty), 171);
                ((Tile[])this.slots[0])[0] = new Tile(GameLogic.combine(new Tile(1, 171), prefix), GameCore.createTriple(this), 3, 68);
                ((Tile[])this.slots[0])[1] = new Tile(GameLogic.combine(new Tile(2, 171), prefix), GameCore.createTriple(this), 3, 68);
                return;
            }
            case 70:
                GameLogic.initTile((short)70, 1, 0, 4, this);
                this.slots[0] = null;
                // Values[2] and values[3] start at 1, and slot 0 gets a three-int array, before
                // GameHelper.reset runs over the new tile.
                this.values[2] = 1;
                this.slots[0] = new int[3];
                this.values[3] = 1;
                GameHelper.reset(this);
                return;
            case 71:
                GameLogic.initTile((short)71, 0, 0, 0, this);
                return;
            case 72:
            case 92:
            case 116:
            case 121:
            case 136:
            case 144:
            case 151:
            case 155:
            case 170:
                // Nine codes collapse onto the empty layout 116. Layouts 72, 121, 151, 155 and 170
                // with real content come from the constructors that link two Tiles.
                GameLogic.initTile((short)116, 0, 0, 0, this);
                return;
            case 74:
                GameLogic.initTile((short)74, 0, 0, 0, this);
                return;
            case 75:
            case 115:
            case 125:
                GameLogic.initTile((short)125, 0, 0, 0, this);
                return;
            case 77:
                // Five slots, one value. Slot 4 gets a one-int array after markDirty.
                GameLogic.initTile((short)77, 5, 0, 1, this);
                GameCore.markDirty(this);
                this.slots[4] = new int[1];
                return;
            case 78: {
                GameLogic.initTile((short)78, 2, 0, 1, this);
                this.slots[1] = null;
                // Values[0] is a fixed constant. Slot 0 holds a layout-138 resource tile named by
                // combining "gamelib" with an empty text tile, so building this tile runs
                // GameHelper.loadResource. Slot 1 gets an empty 66-entry Tile array.
                this.values[0] = 1507374;
                Tile empty = new Tile(171);
                Tile library = new Tile(GameLogic.combine(GameLogic.makeName("gamelib"), empty), 138);
                this.slots[0] = library;
                this.slots[1] = new Tile[66];
                return;
            }
            case 81:
                GameLogic.initTile((short)81, 2, 0, 0, this);
                GameUtils.clearFirst(this);
                return;
            case 82:
                GameLogic.initTile((short)82, 1, 0, 0, this);
                return;
            case 83:
                GameLogic.initTile((short)83, 0, 0, 0, this);
                return;
            case 84: {
                GameLogic.initTile((short)84, 1, 0, 3, this);
                // Values[1] starts at 65536 and values[0] at 0. The Vector starts with capacity 0
                // and, as java.util.Vector does, grows its capacity by 32 each time it fills.
                this.values[1] = 65536;
                this.values[0] = 0;
                Vector list = new Vector(0, 32);
                this.slots[0] = list;
                return;
            }
            case 87:
                GameLogic.initTile((short)87, 0, 0, 0, this);
                return;
            case 88:
                GameLogic.initTile((short)88, 0, 0, 0, this);
                // Layout 88 has no slots or values; only phase and level are set, both to 1.
                this.phase = 1;
                this.level = 1;
                return;
            case 91:
                GameLogic.initTile((short)91, 0, 0, 0, this);
                return;
            case 98:
                GameLogic.initTile((short)98, 0, 0, 0, this);
                return;
            case 104:
                GameLogic.initTile((short)104, 2, 0, 0, this);
                return;
            case 105:
                GameLogic.initTile((short)105, 0, 0, 0, this);
                return;
            case 106: {
                // Builds the main tree: sixteen slots filled with child layouts. Slots 12 and 13
                // must exist before slot 4 is linked to them, and slot 1 (layout 29) is
                // reconfigured after it is built. The order below matters because child
                // constructors such as 35, 78 and 69 reach shared GameCore state or load
                // resources.
                GameLogic.initTile((short)106, 16, 0, 0, this);
                Tile node = new Tile(167);
                this.slots[9] = node;
                node = new Tile(35);
                this.slots[10] = node;
                node = new Tile(139);
                this.slots[14] = node;
                node = new Tile(161);
                this.slots[15] = node;
                node = new Tile(78);
                this.slots[5] = node;
                node = new Tile(82);
                this.slots[7] = node;
                node = new Tile(69);
                this.slots[3] = node;
                node = new Tile(1);
                this.slots[0] = node;
                node = new Tile(129);
                this.slots[6] = node;
                node = new Tile(147);
                this.slots[8] = node;
                node = new Tile(48);
                this.slots[13] = node;
                node = new Tile(124);
                this.slots[12] = node;
                node = new Tile(159);
                this.slots[4] = node;
                // The layout-159 child in slot 4 gets two links: its slot 1 points at the
                // layout-48 tile in slot 13, and its slot 0 points at the layout-124 tile in slot
                // 12. These are the same objects, so changes through either path are seen by both.
                node = (Tile)this.slots[4];
                Tile linked = (Tile)this.slots[12];
                node.slots[1] = (Tile)this.slots[13];
                node.slots[0] = linked;
                // A 28-entry table that the patterns below fill by the index GameLogic.indexOf
                // reports for each entry. An index outside 0..27 throws, and two entries with the
                // same index leave only the later one.
                this.slots[2] = new Tile[28];
                node = new Tile(29);
                this.slots[1] = node;
                int[] order = new int[4];
                order[0] = 7;
                order[1] = 8;
                order[2] = 9;
                order[3] = 10;
                Tile steps = (Tile)this.slots[1];
                // The layout-29 child's slot 1 is replaced by the four-step order 7, 8, 9, 10, and
                // values[2] records the count 4.
                steps.slots[1] = null;
                steps.slots[1] = new int[4];
                steps.values[2] = 4;

                for(int i = 0; i < 4; ++i) {
                    ((int[])steps.slots[1])[i] = order[i];
                }

                // Each pattern is four ints passed with length 4 and an extra argument to
                // initPattern, under an id: 0 and 22 to 26 use layout-168 entries here, and 16,
                // 17, 19 and 20 use layout-65 entries. Both entry layouts set values[1] to 28.
                int[] pattern = new int[4];
                pattern[0] = 15;
                pattern[1] = 14;
                pattern[2] = 15;
                pattern[3] = 16;
                // Each entry is placed only after initPattern has run, because indexOf reads the
                // entry to find its table position.
                Tile entry = new Tile(168);
                GameLogic.initPattern(0, pattern, 4, 2, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 8;
                pattern[1] = 9;
                pattern[2] = 10;
                pattern[3] = 13;
                entry = new Tile(168);
                GameLogic.initPattern(22, pattern, 4, 1, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 8;
                pattern[1] = 9;
                pattern[2] = 10;
                pattern[3] = 11;
                entry = new Tile(168);
                GameLogic.initPattern(23, pattern, 4, 1, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 8;
                pattern[1] = 9;
                pattern[2] = 10;
                pattern[3] = 12;
                entry = new Tile(168);
                GameLogic.initPattern(24, pattern, 4, 1, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 8;
                pattern[1] = 8;
                pattern[2] = 8;
                pattern[3] = 8;
                entry = new Tile(168);
                GameLogic.initPattern(25, pattern, 4, 4, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 9;
                pattern[1] = 9;
                pattern[2] = 9;
                pattern[3] = 9;
                entry = new Tile(168);
                GameLogic.initPattern(26, pattern, 4, 1, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 14;
                pattern[1] = 11;
                pattern[2] = 8;
                pattern[3] = 8;
                entry = new Tile(65);
                GameLogic.initPattern(16, pattern, 4, 1, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 15;
                pattern[1] = 15;
                pattern[2] = 7;
                pattern[3] = 7;
                entry = new Tile(65);
                GameLogic.initPattern(17, pattern, 4, 0, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 10;
                pattern[1] = 10;
                pattern[2] = 10;
                pattern[3] = 10;
                entry = new Tile(168);
                GameLogic.initPattern(18, pattern, 4, 3, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 10;
                pattern[1] = 10;
                pattern[2] = 10;
                pattern[3] = 11;
                entry = new Tile(65);
                GameLogic.initPattern(19, pattern, 4, 0, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 10;
                pattern[1] = 10;
                pattern[2] = 10;
                pattern[3] = 12;
                entry = new Tile(65);
                GameLogic.initPattern(20, pattern, 4, 3, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                pattern = new int[4];
                pattern[0] = 11;
                pattern[1] = 11;
                pattern[2] = 11;
                pattern[3] = 11;
                entry = new Tile(168);
                GameLogic.initPattern(21, pattern, 4, 3, entry);
                ((Tile[])this.slots[2])[GameLogic.indexOf(entry)] = entry;
                // Slot 11 is filled last with a layout-15 tile, which carries its own empty text
                // child.
                node = new Tile(15);
                this.slots[11] = node;
                return;
            }
            case 108:
                // Three slots; slots 0 and 1 are cleared and slot 2 is left as initTile set it.
                GameLogic.initTile((short)108, 3, 0, 0, this);
                this.slots[0] = null;
                this.slots[1] = null;
                return;
            case 110:
                GameLogic.initTile((short)110, 0, 0, 0, this);
                return;
            case 112:
                GameLogic.initTile((short)112, 1, 0, 0, this);
                this.slots[0] = null;
                this.slots[0] = new Tile[2];
                // Slot 0 holds two layout-49 tiles, each with its own seven-short array, and level
                // is 1.
                this.level = 1;

                for(int i = 0; i < 2; ++i) {
                    ((Tile[])this.slots[0])[i] = new Tile(49);
                }

                return;
            case 113:
            case 132:
                // Codes 113 and 132 both give layout 113 with twelve slots. The two-value
                // constructor gives a separate fourteen-slot layout 132 with values[6] = 10000.
                GameLogic.initTile((short)113, 12, 0, 6, this);
                GameUtils.resetNodes(this);
                return;
            case 117:
                GameLogic.initTile((short)117, 2, 0, 0, this);
                return;
            case 118:
                GameLogic.initTile((short)118, 1, 0, 3, this);
                this.slots[0] = null;
                // Slot 0 is a five-short array, and values[1] is 10 and values[2] is 0 before
                // reset runs. Layout 41 builds one of these into its slot 6.
                this.slots[0] = new short[5];
                this.values[1] = 10;
                this.values[2] = 0;
                GameHelper.reset(this);
                return;
            case 119:
                GameLogic.initTile((short)119, 3, 0, 0, this);
                GameCore.markDirty(this);
                // Slot 2 gets a three-short array after markDirty.
                this.slots[2] = new short[3];
                return;
            case 120:
                GameLogic.initTile((short)120, 0, 0, 0, this);
                return;
            case 124:
                GameLogic.initTile((short)124, 2, 0, 1, this);
                return;
            case 127: {
                // Root-level setup: after initRoot, the active node's values[0] gets the current
                // time in milliseconds cast to int, which keeps only the low 32 bits and can be
                // negative. The full layout-106 tree then goes into slot 10, and this tile is
                // registered against slot 6 of the root node.
                GameLogic.initTile((short)127, 11, 5, 2, this);
                GameCore.initRoot(this);
                int timeStamp = (int)System.currentTimeMillis();
                GameCore.activeNode.values[0] = timeStamp;
                Tile node = new Tile(106);
                this.slots[10] = node;
                GameCore.registerNode(this, (Tile)GameCore.getRootNode().slots[6]);
                short status = GameCore.getStatusValue(GameLogic.getSource());
                Tile root = GameCore.getRootNode();
                Tile statusNode;
                // Status values 28, 29 and 31 each put a fresh layout-83 tile into root slot 9;
                // any other status clears that slot to null.
                if(28 == status) {
                    statusNode = new Tile(83);
                } else if(29 == status) {
                    statusNode = new Tile(83);
                } else if(31 == status) {
                    statusNode = new Tile(83);
                } else {
                    statusNode = null;
                }

                root.slots[9] = null;
                root.slots[9] = statusNode;
                return;
            }
            case 129: {
                // Slot 0 holds a layout-70 child with its three-int array; phase and values[0]
                // start at 0.
                GameLogic.initTile((short)129, 1, 0, 1, this);
                Tile node = new Tile(70);
                this.slots[0] = node;
                this.phase = 0;
                this.values[0] = 0;
                return;
            }
            case 133:
                GameLogic.initTile((short)133, 0, 0, 0, this);
                return;
            case 134:
                GameLogic.initTile((short)134, 2, 0, 0, this);
                return;
            case 135:
                // Five slots, six flags and no values. State and flags[4] are both -1.
                GameLogic.initTile((short)135, 5, 6, 0, this);
                GameCore.markDirty(this);
                this.state = -1;
                this.flags[4] = -1;
                return;
            case 139:
                GameLogic.initTile((short)139, 0, 0, 1, this);
                this.values[0] = 0;
                return;
            case 140:
                GameLogic.initTile((short)140, 1, 0, 0, this);
                // Extra2 starts at 255, matching the level and extra2 of the layout-45 tile that
                // creates these children.
                this.extra2 = 255;
                GameCore.getSharedNode();
                return;
            case 141:
                GameLogic.initTile((short)141, 1, 0, 0, this);
                return;
            case 143:
                GameLogic.initTile((short)143, 0, 0, 0, this);
                return;
            case 145:
                GameLogic.initTile((short)145, 0, 0, 0, this);
                return;
            case 146:
                GameLogic.initTile((short)146, 1, 0, 1, this);
                this.slots[0] = null;
                // Slot 0 gets a 156-short array and values[0] records 156 before
                // GameCore.shuffleDeck runs, so shuffleDeck can take the length from either place.
                this.slots[0] = new short[156];
                this.values[0] = 156;
                GameCore.shuffleDeck(this);
                return;
            case 147:
                GameLogic.initTile((short)147, 0, 0, 1, this);
                // Layout 147 has one value, set to 2.
                this.values[0] = 2;
                return;
            case 148: {
                GameLogic.initTile((short)148, 6, 3, 1, this);
                GameCore.markDirty(this);
                // Mode is 0 and flags[1] is 1, and slot 3 holds an empty text tile.
                this.mode = 0;
                Tile node = new Tile(171);
                this.slots[3] = node;
                this.flags[1] = 1;
                return;
            }
            case 149:
                GameLogic.initTile((short)149, 0, 0, 0, this);
                return;
            case 150:
                GameLogic.initTile((short)150, 0, 0, 0, this);
                return;
            case 152: {
                GameLogic.initTile((short)152, 4, 0, 0, this);
                // Slots 1, 3, 2 and 0 each hold a text tile built from a fixed name: "static",
                // "wap", "wapstatic" and "NULL".
                Tile node = new Tile(GameLogic.makeName("static"), 171);
                this.slots[1] = node;
                node = new Tile(GameLogic.makeName("wap"), 171);
                this.slots[3] = node;
                node = new Tile(GameLogic.makeName("wapstatic"), 171);
                this.slots[2] = node;
                new Tile(GameLogic.makeName(""), 171);
                node = new Tile(GameLogic.makeName("NULL"), 171);
                this.slots[0] = node;
                return;
            }
            case 154:
                GameLogic.initTile((short)154, 3, 0, 0, this);
                GameCore.markDirty(this);
                return;
            case 156:
                GameLogic.initTile((short)156, 0, 0, 0, this);
                return;
            case 159:
                GameLogic.initTile((short)159, 2, 0, 0, this);
                return;
            case 161:
                // Slots 0 to 4 each get a three-int array, and values[1] starts at -1; the other
                // seven values keep what initTile gave them.
                GameLogic.initTile((short)161, 5, 0, 8, this);
                this.slots[1] = null;
                this.slots[0] = null;
                this.slots[3] = null;
                this.slots[4] = null;
                this.slots[2] = null;
                this.slots[1] = new int[3];
                this.slots[0] = new int[3];
                this.slots[3] = new int[3];
                this.slots[4] = new int[3];
                this.slots[2] = new int[3];
                this.values[1] = -1;
                return;
            case 164:
                GameLogic.initTile((short)164, 0, 0, 0, this);
                return;
            case 167: {
                GameLogic.initTile((short)167, 1, 0, 0, this);
                this.slots[0] = null;
                // Phase 31 and level 2 are fixed. Slot 0 gets its own five-short array copied
                // element by element from ids (7, 28, 29, 31, 38), so later changes to slot 0 do
                // not touch ids.
                this.phase = 31;
                this.level = 2;
                short[] ids = new short[5];
                ids[0] = 7;
                ids[1] = 28;
                ids[2] = 29;
                ids[3] = 31;
                ids[4] = 38;
                this.slots[0] = new short[5];

                for(int i = 0; i < 5; ++i) {
                    ((short[])this.slots[0])[i] = ids[i];
                }

                return;
            }
            case 168:
                // Slot 0 is cleared and values[1] is 28. Layout 106 fills the rest through
                // initPattern.
                GameLogic.initTile((short)168, 1, 0, 4, this);
                this.slots[0] = null;
                this.values[1] = 28;
                return;
            case 171:
                // The empty text tile: setShortData gets the one-element array {0} from index 0
                // with length 0, so no element is in range.
                GameLogic.initTile((short)171, 1, 0, 0, this);
                GameUtils.setShortData(new short[]{0}, 0, 0, this);
                return;
            case 174: {
                GameLogic.initTile((short)174, 6, 0, 1, this);
                // Slot 5 holds a Vector that starts empty and grows its capacity in steps of 32.
                Vector list = new Vector(0, 32);
                this.slots[5] = list;
                return;
            }
            default:
                // Unmatched codes give a dirty layout 177 with state -1.
                GameLogic.initTile((short)177, 5, 1, 0, this);
                GameCore.markDirty(this);
                this.state = -1;
        }
    }
    /**
     * Value-plus-type layouts. Codes 42, 44, 114 and 163 ignore value and give layout 44. Code 96
     * allocates a byte buffer of that size, code 171 formats value as digits, and anything else
     * gives the empty layout 128.
     */
    public Tile(int value, int type) {
        switch(type) {
            case 42:
            case 44:
            case 114:
            case 163:
                GameLogic.initTile((short)44, 13, 0, 6, this);
                GameUtils.resetNodes(this);
                return;
            case 96:
                GameLogic.initTile((short)96, 1, 0, 2, this);
                this.slots[0] = null;
                this.values[0] = value;
                // Values[0] records the buffer size. A negative value makes new byte[value] throw
                // NegativeArraySizeException, while 0 gives an empty array.
                this.slots[0] = new byte[value];
                return;
            case 171:
                GameLogic.initTile((short)171, 1, 0, 0, this);
                // GameUtils.formatInt fills the 16-element buffer and returns a start index;
                // setShortData then gets the tail from that index with length 16 - start. For
                // example, a return of 13 passes the last 3 elements.
                short[] digits = new short[16];
                int start = GameUtils.formatInt(digits, value);
                GameUtils.setShortData(digits, start, 16 - start, this);
                return;
            default:
                // The default branch ignores value altogether.
                GameLogic.initTile((short)128, 13, 0, 7, this);
                GameLogic.initBase(this);
        }
    }
    /**
     * Codes 34, 107 and 130 pass all three ints to GameHelper.initNode with five values. Any other
     * code keeps only first and second in a layout-122 tile, and third is dropped.
     */
    public Tile(int first, int second, int third, int type) {
        switch(type) {
            case 34:
                GameLogic.initTile((short)34, 6, 0, 5, this);
                GameHelper.initNode(first, second, third, this);
                return;
            case 107:
                GameLogic.initTile((short)107, 6, 0, 5, this);
                GameHelper.initNode(first, second, third, this);
                return;
            case 130:
                GameLogic.initTile((short)130, 6, 0, 5, this);
                GameHelper.initNode(first, second, third, this);
                return;
            default:
                GameLogic.initTile((short)122, 13, 0, 7, this);
                GameLogic.initBase(this);
                this.values[0] = first;
                this.values[1] = second;
        }
    }
    /**
     * Builds layout 18 with eleven values. Third to sixth go into values[10], [7], [9] and [8] in
     * that order, and bit 5 of values[3] is set on top of initBase.
     */
    public Tile(int first, int second, int third, int fourth, int fifth, int sixth) {
        GameLogic.initTile((short)18, 13, 0, 11, this);
        GameLogic.initBase(this);
        this.values[10] = third;
        this.values[7] = fourth;
        this.values[9] = fifth;
        this.values[8] = sixth;
        this.values[0] = first;
        this.values[3] = this.values[3] | 32;
        this.values[1] = second;
    }
    /**
     * Builds layout 6: level is 1 when enabled is true and 0 otherwise.
     */
    public Tile(int first, int second, int third, boolean enabled) {
        GameLogic.initTile((short)6, 13, 0, 8, this);
        GameLogic.initBase(this);
        this.values[7] = third;
        byte flag;
        if(enabled) {
            flag = 1;
        } else {
            flag = 0;
        }

        this.level = (short)flag;
        this.values[0] = first;
        // This layout ORs in bit 1 (value 2), not bit 5 as the two-value layouts do; for example 0
        // becomes 2. Slot 6 also gets a layout-56 child.
        this.values[3] = this.values[3] | 2;
        this.values[1] = second;
        Tile node = new Tile(56);
        this.slots[6] = node;
    }
    /**
     * Each code (11, 26, 126, with 73 as the default) gives a thirteen-slot, seven-value layout,
     * and all of them hand the same three arguments to GameCore.initCounts.
     */
    public Tile(int first, int second, boolean flag, int type) {
        switch(type) {
            case 11:
                GameLogic.initTile((short)11, 13, 0, 7, this);
                GameCore.initCounts(first, second, flag, this);
                return;
            case 26:
                GameLogic.initTile((short)26, 13, 0, 7, this);
                GameCore.initCounts(first, second, flag, this);
                return;
            case 126:
                GameLogic.initTile((short)126, 13, 0, 7, this);
                GameCore.initCounts(first, second, flag, this);
                return;
            default:
                GameLogic.initTile((short)73, 13, 0, 7, this);
                GameCore.initCounts(first, second, flag, this);
        }
    }
    /**
     * Code 4 gives a seven-slot layout 4; any other code gives an eight-slot layout 94. Both fill
     * from the array through GameHelper.initFromArray.
     */
    public Tile(int[] data, int type) {
        if(type != 4) {
            GameLogic.initTile((short)94, 8, 0, 3, this);
            GameHelper.initFromArray(data, this);
        } else {
            GameLogic.initTile((short)4, 7, 0, 3, this);
            GameHelper.initFromArray(data, this);
        }

    }
    /**
     * Builds layout 25: the node is marked dirty with state -1 and updated through
     * GameHelper.updateState before slots 4 and 5 take what copyShorts returns for each input
     * array. Third goes to values[1] and fourth to values[0], in that crossed order.
     */
    public Tile(short[] firstData, short[] secondData, int third, int fourth) {
        GameLogic.initTile((short)25, 6, 1, 2, this);
        GameCore.markDirty(this);
        this.state = -1;
        GameHelper.updateState(this);
        short[] firstCopy = GameLogic.copyShorts(firstData);
        this.slots[4] = firstCopy;
        short[] secondCopy = GameLogic.copyShorts(secondData);
        this.slots[5] = secondCopy;
        this.values[1] = third;
        this.values[0] = fourth;
    }
    /**
     * Builds layout 114 with twelve values. The six middle arguments go to values[6] to values[11]
     * in a non-sequential order: seventh to [6], eighth to [7], fourth to [8], fifth to [9], sixth
     * to [10] and third to [11]. Bit 5 of values[3] is also set.
     */
    public Tile(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth) {
        GameLogic.initTile((short)114, 13, 0, 12, this);
        GameUtils.resetNodes(this);
        this.values[11] = third;
        this.values[8] = fourth;
        this.values[9] = fifth;
        this.values[6] = seventh;
        this.values[10] = sixth;
        this.values[7] = eighth;
        this.values[0] = first;
        this.values[3] = this.values[3] | 32;
        this.values[1] = second;
    }
    /**
     * Same digit formatting as the int path with type 171, applied to a byte value.
     */
    public Tile(byte value) {
        GameLogic.initTile((short)171, 1, 0, 0, this);
        short[] digits = new short[16];
        int start = GameUtils.formatInt(digits, value);
        GameUtils.setShortData(digits, start, 16 - start, this);
    }
    /**
     * Same digit formatting as the int path with type 171, applied to a short value.
     */
    public Tile(short value) {
        GameLogic.initTile((short)171, 1, 0, 0, this);
        short[] digits = new short[16];
        int start = GameUtils.formatInt(digits, value);
        GameUtils.setShortData(digits, start, 16 - start, this);
    }
    public Tile(short[] data) {
        GameLogic.initTile((short)171, 1, 0, 0, this);
        // The length passed is what lengthOfZeroTerminated returns for data, so elements after the
        // first zero are not passed on. An array that starts with 0 gives length 0.
        GameUtils.setShortData(data, 0, GameUtils.lengthOfZeroTerminated(data), this);
    }
    /**
     * Builds a layout-68 entry: slot 1 holds a fresh text tile made from name, values[0] holds
     * index, and slot 0 holds the children array as passed, without copying it. Layout 69 calls
     * this to build its two entries.
     */
    private Tile(Tile name, Tile[] children, int index, int unused) {
        GameLogic.initTile((short)68, 2, 0, 2, this);
        this.slots[0] = null;
        Tile copy = new Tile(name, 171);
        this.slots[1] = copy;
        this.values[0] = index;
        this.slots[0] = children;
    }
    /**
     * Builds layout 47 through GameUtils.updateStat with an explicit target.
     */
    public Tile(Tile source, int value, Tile target) {
        GameLogic.initTile((short)47, 4, 0, 2, this);
        GameUtils.updateStat(source, value, target, this);
    }
    /**
     * Code 59 builds a reference through initReference with the given value. Any other code builds
     * layout 47 through updateStat with a null target.
     */
    public Tile(Tile source, int value, int type) {
        if(type != 59) {
            GameLogic.initTile((short)47, 4, 0, 2, this);
            GameUtils.updateStat(source, value, null, this);
        } else {
            GameLogic.initTile((short)59, 3, 0, 2, this);
            GameLogic.initReference(source, value, this);
        }

    }
    /**
     * Source-based layouts. Source is used differently per code: as a name (115, 138), a reference
     * (59), an owner kept in slot 5 (41, 7, 175, 33 and the default layout 13), or text to copy
     * (171).
     */
    public Tile(Tile source, int type) {
        switch(type) {
            case 115: {
                GameLogic.initTile((short)115, 3, 0, 5, this);
                this.slots[0] = new byte[4];
                Tile node = new Tile(171);
                this.slots[1] = node;
                // Slot 1 holds a fresh empty text tile. The name built from source and two tables
                // is bound into it before openStream(0, this) runs.
                Tile target = (Tile)this.slots[1];
                Tile withSlash = GameLogic.combine(source, GameUtils.makeTable((short)47));
                GameLogic.bind(GameLogic.combine(GameUtils.makeTable((short)46), withSlash), target);
                GameLogic.openStream(0, this);
                // Slot 2 is read as an InputStream after openStream. When it is null, the header
                // fields keep what initTile gave them and closeStream is not called.
                if((InputStream)this.slots[2] != null) {
                    this.values[1] = 4096;
                    this.values[4] = this.values[1];
                    int first = GameLogic.readInt(this);
                    int second = GameLogic.readInt(this);
                    // Values[2] grows by 8 after the two header reads.
                    this.values[2] = this.values[2] + 8;
                    // keep the first header value unless it is zero or larger than the second
                    if(first == 0 || second < first) {
                        first = second;
                    }

                    // For example, a header of 0 then 500 sets values[4], values[1] and values[3]
                    // all to 500; 300 then 500 gives 300, 500, 300; and 800 then 500 gives 500 in
                    // all three.
                    this.values[4] = first;
                    this.values[1] = second;
                    this.values[3] = first;
                    GameLogic.closeStream(0, this);
                }

                return;
            }
            case 138: {
                GameLogic.initTile((short)138, 3, 0, 1, this);
                this.slots[2] = null;
                // Slot 1 holds a fresh text tile made from source, and slot 2 is cleared before
                // GameHelper.loadResource runs on this tile.
                Tile copy = new Tile(source, 171);
                this.slots[1] = copy;
                GameHelper.loadResource(this);
                return;
            }
            case 59:
                GameLogic.initTile((short)59, 3, 0, 2, this);
                // This is the code-59 reference with the value fixed at -1.
                GameLogic.initReference(source, -1, this);
                return;
            case 41: {
                GameLogic.initTile((short)41, 8, 4, 5, this);
                GameCore.markDirty(this);
                this.state = -1;
                // The shared start of layouts 41, 7, 175 and 33: source goes in slot 5, values[1]
                // is 0, values[0] is -1 and flags[2] is 1.
                this.slots[5] = source;
                this.values[1] = 0;
                this.values[0] = -1;
                this.flags[2] = 1;
                this.slots[7] = null;
                this.values[4] = 1;
                this.slots[7] = new short[52];
                // Slot 6 holds a layout-118 helper tile, and slot 7 holds the 52-short code table
                // filled below.
                Tile node = new Tile(118);
                this.slots[6] = node;
                short[] codes = (short[])this.slots[7];
                // 4 groups of 13 codes each
                for(int group = 0; group < 4; ++group) {
                    for(int index = 0; index < 13; ++index) {
                        // Entry group*13 + index gets the code built from group and index. For
                        // example, group 2 and index 5 fill codes[31].
                        codes[group * 13 + index] = GameLogic.toCode(GameUtils.withIndex(GameHelper.withGroup((short)0, group), index), 0);
                    }
                }

                return;
            }
            case 7:
                GameLogic.initTile((short)7, 7, 4, 7, this);
                GameCore.markDirty(this);
                this.state = -1;
                this.slots[5] = source;
                this.values[1] = 0;
                this.values[0] = -1;
                this.flags[2] = 1;
                this.slots[6] = null;
                // Values[4] is 5 and values[6] is 2. Slot 6 gets a 30-int array before setEntry
                // runs three times for each of i = 0, 1 and 2, nine calls in all.
                this.values[4] = 5;
                this.values[6] = 2;
                this.slots[6] = new int[30];

                for(int i = 0; i < 3; ++i) {
                    GameLogic.setEntry(i, 7, 8, this);
                    GameLogic.setEntry(i, 8, 9, this);
                    GameLogic.setEntry(i, 9, 7, this);
                }

                return;
            case 175: {
                GameLogic.initTile((short)175, 10, 3, 7, this);
                GameCore.markDirty(this);
                this.state = -1;
                this.slots[5] = source;
                this.values[1] = 0;
                this.values[0] = -1;
                this.flags[2] = 1;
                this.slots[9] = null;
                // Values[4] is 26. Slots 7, 6 and 8 hold layout-112, 49 and 146 children, the last
                // with its shuffled 156-short array, and slot 9 a four-int array, all before
                // GameUtils.finishSetup runs.
                this.values[4] = 26;
                Tile node = new Tile(112);
                this.slots[7] = node;
                node = new Tile(49);
                this.slots[6] = node;
                node = new Tile(146);
                this.slots[8] = node;
                this.slots[9] = new int[4];
                GameUtils.finishSetup(this);
                return;
            }
            case 33:
                // Layout 33 has only the shared owner setup, with no extra slots filled.
                GameLogic.initTile((short)33, 6, 3, 4, this);
                GameCore.markDirty(this);
                this.state = -1;
                this.slots[5] = source;
                this.values[1] = 0;
                this.values[0] = -1;
                this.flags[2] = 1;
                return;
            case 171:
                GameLogic.initTile((short)171, 1, 0, 0, this);
                // Source must be a text tile whose slot 0 is a short array. Elements are taken
                // from index 0 with the zero-terminated length, as the short[] constructor does.
                GameUtils.setShortData((short[])source.slots[0], 0, GameUtils.lengthOfZeroTerminated((short[])source.slots[0]), this);
                return;
            default:
                // Unmatched codes give layout 13: the link is cleared and source goes in slot 5 as
                // owner.
                GameLogic.initTile((short)13, 10, 1, 0, this);
                GameHelper.clearLink(this);
                this.slots[5] = source;
        }
    }
    /**
     * Two-tile layouts. Java matches case labels regardless of position, so codes 32, 80 and 89
     * are still chosen even though default is listed second. Codes 32, 80 and the default go
     * through GameCore.initNode with a fixed constant each, while 89 wraps the pair with the flag
     * false.
     */
    public Tile(Tile first, Tile second, int type) {
        switch(type) {
            case 32:
                GameLogic.initTile((short)32, 14, 1, 2, this);
                GameCore.initNode(1245222, first, second, this);
                return;
            default:
                GameLogic.initTile((short)52, 17, 1, 2, this);
                GameCore.initNode(1409067, first, second, this);
                return;
            case 80:
                GameLogic.initTile((short)80, 15, 1, 2, this);
                GameCore.initNode(1310760, first, second, this);
                return;
            case 89:
                GameLogic.initTile((short)89, 2, 0, 1, this);
                GameUtils.wrapPair(first, second, false, this);
        }
    }
    /**
     * Linked-pair layouts. Code 2 uses value as the initNode constant. Codes 72, 121, 155 and the
     * default layout 136 link first and second through GameCore.linkNodes with value.
     */
    public Tile(Tile first, Tile second, int value, int type) {
        if(type != 2) {
            if(type != 72) {
                if(type != 121) {
                    if(type != 155) {
                        GameLogic.initTile((short)136, 3, 0, 2, this);
                        GameCore.linkNodes(first, second, value, this);
                    } else {
                        GameLogic.initTile((short)155, 3, 0, 4, this);
                        GameCore.linkNodes(first, second, value, this);
                        // Layout 155 reads two ints from second into values[2] and values[3], in
                        // that order.
                        this.values[2] = GameUtils.nextInt(second);
                        this.values[3] = GameUtils.nextInt(second);
                        // When the first read is 0, second's count grows by the smaller of its
                        // width and the second read. For example, width 10 and limit 4 add 4, and
                        // width 3 and limit 8 add 3.
                        if(this.values[2] == 0) {
                            int width = GameHelper.getWidthOf(second);
                            int limit = this.values[3];
                            int amount = width;
                            if(limit < width) {
                                amount = limit;
                            }

                            GameCore.addCount(amount, second);
                        }
                    }
                } else {
                    GameLogic.initTile((short)121, 3, 0, 2, this);
                    GameCore.linkNodes(first, second, value, this);
                }
            } else {
                GameLogic.initTile((short)72, 3, 0, 3, this);
                GameCore.linkNodes(first, second, value, this);
                // Layout 72 keeps second's phase code in values[2].
                int phaseCode = GameUtils.getPhaseCode(second);
                this.values[2] = phaseCode;
            }
        } else {
            GameLogic.initTile((short)2, 14, 1, 2, this);
            GameCore.initNode(value, first, second, this);
        }

    }
    /**
     * Builds a layout-75 reader over source through initReader, with the flag true.
     */
    public Tile(Tile source, byte option, int value) {
        GameLogic.initTile((short)75, 3, 0, 4, this);
        GameLogic.initReader(source, option, value, true, this);
    }
    /**
     * Builds layout 151: first and second are linked with value, slot 4 gets a text tile made from
     * third and slot 3 one made from fourth, and finishNode then runs on the slot-4 tile only.
     */
    public Tile(Tile first, Tile second, int value, Tile third, Tile fourth) {
        GameLogic.initTile((short)151, 6, 0, 2, this);
        GameCore.linkNodes(first, second, value, this);
        Tile copy = new Tile(third, 171);
        this.slots[4] = copy;
        copy = new Tile(fourth, 171);
        this.slots[3] = copy;
        GameLogic.finishNode((Tile)this.slots[4]);
    }
    /**
     * Builds layout 170: the same linking, a text tile from third in slot 3, and phase and level
     * taken from the caller.
     */
    public Tile(Tile first, Tile second, int value, Tile third, short phaseValue, short levelValue) {
        GameLogic.initTile((short)170, 4, 0, 2, this);
        GameCore.linkNodes(first, second, value, this);
        Tile copy = new Tile(third, 171);
        this.slots[3] = copy;
        this.phase = phaseValue;
        this.level = levelValue;
    }
    /**
     * Builds layout 93 with 26 slots: second goes in slot 5 as owner, first in slot 23, third in
     * slot 17 and fourth in slot 16. Each array slot is cleared and then given a fresh empty Tile
     * array.
     */
    public Tile(Tile first, Tile second, Tile third, Tile fourth) {
        GameLogic.initTile((short)93, 26, 1, 0, this);
        GameHelper.clearLink(this);
        this.slots[5] = second;
        this.slots[11] = null;
        this.slots[12] = null;
        this.slots[18] = null;
        this.slots[19] = null;
        this.slots[21] = null;
        this.slots[22] = null;
        this.slots[25] = null;
        this.slots[14] = null;
        this.slots[13] = null;
        this.slots[15] = null;
        this.slots[23] = first;
        this.slots[17] = third;
        this.slots[16] = fourth;
        // Array sizes: slot 10 holds 8, slot 19 holds 18, slots 21 and 22 hold 4 each, and slots
        // 11, 12, 13, 14, 15, 18 and 25 hold 5 each.
        this.slots[10] = new Tile[8];
        this.slots[11] = new Tile[5];
        this.slots[12] = new Tile[5];
        this.slots[18] = new Tile[5];
        this.slots[19] = new Tile[18];
        this.slots[21] = new Tile[4];
        this.slots[22] = new Tile[4];
        this.slots[25] = new Tile[5];
        this.slots[14] = new Tile[5];
        this.slots[13] = new Tile[5];
        this.slots[15] = new Tile[5];
    }
    /**
     * Builds layout 100 from four text copies: first goes to slot 1, second to slot 3, fifth to
     * slot 2 and fourth to slot 0. Sixth is not stored.
     */
    public Tile(Tile first, Tile second, Tile third, Tile fourth, Tile fifth, Tile sixth) {
        GameLogic.initTile((short)100, 4, 0, 0, this);
        Tile copy = new Tile(first, 171);
        this.slots[1] = copy;
        copy = new Tile(second, 171);
        this.slots[3] = copy;
        copy = new Tile(fifth, 171);
        this.slots[2] = copy;
        copy = new Tile(fourth, 171);
        this.slots[0] = copy;
        new Tile(third, 171);
    }
    /**
     * Three-tile layouts. Code 92 links all three through linkTriple with 6. Codes 97 and 10 go
     * through initNode and keep third in slot 13. Any other code gives layout 153.
     */
    public Tile(Tile first, Tile second, Tile third, int type) {
        switch(type) {
            case 92:
                GameLogic.initTile((short)92, 4, 0, 2, this);
                GameLogic.linkTriple(first, second, 6, third, this);
                return;
            case 97:
                GameLogic.initTile((short)97, 19, 1, 2, this);
                GameCore.initNode(1277991, first, second, this);
                this.slots[17] = null;
                this.slots[18] = null;
                this.slots[13] = third;
                // Layout 97 adds two empty nine-int arrays in slots 17 and 18.
                this.slots[17] = new int[9];
                this.slots[18] = new int[9];
                return;
            case 10:
                GameLogic.initTile((short)10, 17, 1, 2, this);
                GameCore.initNode(1376298, first, second, this);
                this.slots[13] = third;
                return;
            default:
                // Layout 153 keeps second as owner in slot 5, first in slot 13 and third in slot
                // 12. Values[0] takes first's phase code.
                GameLogic.initTile((short)153, 21, 1, 1, this);
                GameHelper.clearLink(this);
                this.slots[5] = second;
                this.slots[14] = null;
                this.slots[18] = null;
                this.slots[10] = null;
                this.slots[11] = null;
                this.slots[20] = null;
                this.slots[13] = first;
                this.slots[14] = new Tile[8];
                this.slots[12] = third;
                this.slots[18] = new Tile[5];
                int phaseCode = GameUtils.getPhaseCode(first);
                this.values[0] = phaseCode;
                this.slots[10] = new Tile[9];
                this.slots[11] = new Tile[9];
                // Slot 20 is an array of nine null short-array rows; readers must allocate or
                // check each row before use.
                this.slots[20] = new short[9][];
        }
    }
    public Tile(Tile[] children) {
        GameLogic.initTile((short)101, 6, 0, 1, this);
        GameCore.markDirty(this);
        this.count = 0;
        // Count starts at 0 and slot 2 keeps the caller's array itself, not a copy, so changes the
        // caller makes to the array show through this tile.
        this.slots[2] = children;
    }
    /**
     * Parent-linked layouts: all four go through GameHelper.initWithParent. Code 172 adds a
     * three-entry Tile array in slot 11, code 165 a twelve-entry one in slot 13, code 166 nothing
     * more, and the default layout 62 nothing more.
     */
    public Tile(int first, int second, Tile parent, int type) {
        switch(type) {
            case 172:
                GameLogic.initTile((short)172, 12, 0, 5, this);
                GameHelper.initWithParent(first, second, parent, this);
                this.slots[11] = null;
                this.slots[11] = new Tile[3];
                return;
            case 166:
                GameLogic.initTile((short)166, 10, 0, 5, this);
                GameHelper.initWithParent(first, second, parent, this);
                return;
            case 165:
                GameLogic.initTile((short)165, 14, 0, 5, this);
                GameHelper.initWithParent(first, second, parent, this);
                this.slots[13] = null;
                this.slots[13] = new Tile[12];
                return;
            default:
                GameLogic.initTile((short)62, 12, 0, 5, this);
                GameHelper.initWithParent(first, second, parent, this);
        }
    }
    /**
     * Builds layout 99 with 27 slots: second goes in slot 5 as owner, first in slot 11, third in
     * slot 15, fourth in slot 16 and fifth in slot 17.
     */
    public Tile(Tile first, Tile second, Tile third, Tile fourth, Tile fifth) {
        GameLogic.initTile((short)99, 27, 1, 0, this);
        GameHelper.clearLink(this);
        this.slots[5] = second;
        this.slots[19] = null;
        this.slots[12] = null;
        this.slots[23] = null;
        this.slots[20] = null;
        this.slots[18] = null;
        this.slots[26] = null;
        this.slots[21] = null;
        this.slots[13] = null;
        this.slots[25] = null;
        this.slots[14] = null;
        this.slots[24] = null;
        this.slots[11] = first;
        this.slots[15] = third;
        this.slots[16] = fourth;
        this.slots[17] = fifth;
        this.slots[19] = new Tile[2];
        this.slots[10] = new Tile[8];
        this.slots[12] = new Tile[21];
        this.slots[23] = new Tile[3];
        this.slots[20] = new Tile[3];
        this.slots[18] = new Tile[3];
        // Slots 25 and 26 are arrays of four null short-array rows. Slot 24 is a 39-int array, and
        // the Tile arrays run from 2 entries (slot 19) to 21 entries (slot 12).
        this.slots[26] = new short[4][];
        this.slots[21] = new Tile[13];
        this.slots[13] = new Tile[4];
        this.slots[25] = new short[4][];
        this.slots[14] = new Tile[4];
        this.slots[24] = new int[39];
    }
    /**
     * Code 169 builds a dirty layout-169 tile. Any other code builds a text tile from source's
     * short array, taking second elements starting at index first; this follows the (array, start,
     * length) pattern that the digit path uses with 16 - start. For example, first 2 and second 3
     * pass elements 2, 3 and 4.
     */
    public Tile(Tile source, int first, int second, int type) {
        if(type != 169) {
            GameLogic.initTile((short)171, 1, 0, 0, this);
            GameUtils.setShortData((short[])source.slots[0], first, second, this);
        } else {
            GameLogic.initTile((short)169, 6, 3, 7, this);
            GameCore.markDirty(this);
            this.state = -1;
            this.slots[4] = null;
            this.values[6] = first;
            this.values[2] = 0;
            this.slots[5] = source;
            this.slots[4] = new Tile[2];
            // Source's slot 1 must hold a Tile, from which GameHelper.readKey takes the key stored
            // in values[4]. Values[6] keeps first, values[1] keeps second, and slot 4 holds an
            // empty two-entry Tile array.
            short key = GameHelper.readKey((Tile)source.slots[1]);
            this.values[4] = key;
            this.values[1] = second;
            this.values[0] = 0;
        }

    }
}
