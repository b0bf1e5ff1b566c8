/*
 * Builds and holds a generic record object used for many different kinds of game data. Each
 * constructor picks a layout from a selector argument, calls Core.allocate with a kind code and
 * three counts, and fills the refs, ints and shorts slot arrays and the scalar fields, often by
 * handing this sprite to helpers in Core, Buffer, StateMachine and BlackjackEngine. In every
 * branch shown, later indexes into refs, shorts and ints stay below the second, third and fourth
 * count passed to Core.allocate. Many branches build child sprites through other constructors, so
 * one call such as new Sprite(99) builds a whole tree. The class also acts as a media
 * PlayerListener: when a player stops, it stops the sprite owning that player and updates the
 * matching root slot under a lock on the root sprite.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Sprite implements PlayerListener {
    /**
     * Reference slots whose type at each index depends on the branch that built the sprite: a
     * child Sprite, a Sprite[], a primitive array, a Vector, a String or an InputStream. Readers
     * must cast to match that layout; for example, refs[5] holds the source sprite in the 178,
     * 107, 101, 128 and fallback branches of the (Sprite, int) constructor.
     */
    public Object[] refs;
    /**
     * Integer slots laid out per kind; in the positioned constructors ints[0] and ints[1] receive
     * the first and second arguments.
     */
    public int[] ints;
    /**
     * Short slots; several card-style branches set shorts[1] or shorts[2] to 1 right after
     * Core.prepareCards.
     */
    public short[] shorts;
    /**
     * Kind code read by equals: a sprite whose kind is 168 gets the Core.sameSprite comparison,
     * and any other kind falls back to identity.
     */
    public short kind;
    public short flags;
    public short mask;
    public short width;
    /**
     * Set to -1 by many card-style branches right after Core.prepareCards, such as kinds 146, 43,
     * 84, 93, 143, 165, 49, 178, 107, 101, 128 and 68.
     */
    public short rowIndex;
    /**
     * Written only by case 95, which copies limit (255) into it.
     */
    public short target;
    public short phase;
    public short spare;
    /**
     * Its meaning depends on the layout: 255 for kind 95, 2 for kind 60, 31 for kind 167, 1 for
     * kind 172, the direction flag as 1 or 0 for kind 22, and the bank argument for kind 159.
     */
    public short limit;

    /**
     * For a kind-168 sprite, v must also be a Sprite whose kind StateMachine.reachable accepts
     * against 168 before Core.sameSprite decides. A null or non-Sprite argument yields false,
     * because instanceof is false for null. All other kinds use Object identity.
     */
    public final boolean equals(Object v) {
        if (this.kind != 168) {
            return super.equals(v);
        }
        if (v instanceof Sprite && StateMachine.reachable(((Sprite)v).kind, (short)168)) {
            return Core.sameSprite((Sprite)v, this);
        }
        return false;
    }

    /**
     * Builds positioned layouts: sel chooses the kind, and for most kinds first and second go to
     * ints[0] and ints[1]. Kinds 5, 31, 58, 65, 108 and 135 also set mask bit 32. Kinds 28, 115,
     * 121, 125 and the default set no mask bit.
     */
    public Sprite(int first, int second, int sel) {
        switch (sel) {
            case 5:
                Core.allocate((short) 5, 13, 0, 6, this);
                Buffer.initValues(this);
                this.ints[0] = first;
                Core.setMaskBit(32, this);
                this.ints[1] = second;
                this.phase = 1;
                return;
            case 28:
                Core.allocate((short) 28, 14, 0, 7, this);
                StateMachine.markDirty(this);
                this.ints[0] = first;
                this.ints[1] = second;
                this.refs[13] = null;
                // Kinds 28, 65 and 121 each get a kind-142 child at refs[6], built by the
                // one-argument constructor. Kind 28 also gets a two-slot Sprite array at refs[13].
                this.refs[13] = new Sprite[2];
                this.refs[6] = new Sprite(142);
                return;
            case 31:
                Core.allocate((short) 31, 13, 0, 7, this);
                StateMachine.markDirty(this);
                this.ints[0] = first;
                Core.setMaskBit(32, this);
                this.ints[1] = second;
                return;
            case 58:
                Core.allocate((short) 58, 13, 0, 6, this);
                Buffer.initValues(this);
                this.ints[0] = first;
                this.ints[1] = second;
                Core.setMaskBit(32, this);
                return;
            case 65:
                Core.allocate((short) 65, 15, 0, 8, this);
                StateMachine.markDirty(this);
                this.refs[13] = null;
                this.ints[0] = first;
                Core.setMaskBit(32, this);
                this.ints[1] = second;
                this.refs[6] = new Sprite(142);
                return;
            case 108:
                Core.allocate((short) 108, 18, 0, 7, this);
                StateMachine.markDirty(this);
                this.refs[17] = null;
                this.refs[14] = null;
                this.refs[15] = null;
                // Kind 108 keeps three child tables: 9 slots at refs[17] and 36 slots each at
                // refs[14] and refs[15].
                this.refs[17] = new Sprite[9];
                this.refs[14] = new Sprite[36];
                this.refs[15] = new Sprite[36];
                this.ints[0] = first;
                Core.setMaskBit(32, this);
                this.ints[1] = second;
                return;
            case 115:
                Core.allocate((short) 115, 13, 0, 7, this);
                StateMachine.markDirty(this);
                this.ints[0] = first;
                this.ints[1] = second;
                return;
            case 121:
                Core.allocate((short) 121, 13, 0, 7, this);
                StateMachine.markDirty(this);
                this.ints[0] = first;
                this.ints[1] = second;
                this.refs[6] = new Sprite(142);
                return;
            case 125:
                Core.allocate((short) 125, 14, 0, 7, this);
                Buffer.initValues(this);
                // The write comes after Buffer.initValues, so ints[6] starts at 5000 whatever
                // initValues put there.
                this.ints[6] = 5000;
                this.ints[0] = first;
                this.ints[1] = second;
                return;
            case 135:
                Core.allocate((short) 135, 15, 0, 7, this);
                StateMachine.markDirty(this);
                this.refs[14] = null;
                this.refs[14] = new Sprite[6];
                this.ints[0] = first;
                Core.setMaskBit(32, this);
                this.ints[1] = second;
                return;
            case 151:
                // Kind 151 uses second as the value for ints[0] and first as an array length. With
                // first == 0 no array is made and refs[0] stays null. For example, new Sprite(8,
                // 64, 151) gives refs[0] = int[8] and ints[0] = 64. A negative first throws
                // NegativeArraySizeException.
                Core.allocate((short) 151, 1, 0, 2, this);
                this.refs[0] = null;
                this.ints[0] = second;
                if (first != 0) {
                    this.refs[0] = new int[first];
                }
                return;
            default:
                // Any selector not listed is built as kind 13 with the two coordinates.
                Core.allocate((short) 13, 13, 0, 7, this);
                StateMachine.markDirty(this);
                this.ints[0] = first;
                this.ints[1] = second;
                return;
        }
    }

    /**
     * Builds a sprite from a single selector. Selectors that share a case produce the same kind:
     * new Sprite(26) and new Sprite(178) both allocate kind 146. new Sprite(5) allocates kind 9
     * here, although the three-argument constructor gives selector 5 its own kind-5 layout. Many
     * cases recursively construct child sprites, so one call can build a deep tree.
     */
    public Sprite(int type) {
        switch (type) {
            case 0:
                Core.allocate((short) 0, 0, 0, 0, this);
                return;
            case 2:
                Core.allocate((short) 2, 0, 0, 0, this);
                return;
            case 3:
            case 26:
            case 50:
            case 66:
            case 101:
            case 107:
            case 128:
            case 136:
            case 144:
            case 146:
            case 157:
            case 175:
            case 178:
                Core.allocate((short) 146, 5, 1, 0, this);
                Core.prepareCards(this);
                this.rowIndex = -1;
                return;
            case 4:
            case 27:
                Core.allocate((short) 27, 2, 0, 0, this);
                Core.prepareCards(this);
                return;
            case 5:
            case 9:
            case 58:
            case 126:
                Core.allocate((short) 9, 13, 0, 6, this);
                Buffer.initValues(this);
                return;
            case 6: {
                Core.allocate((short) 6, 2, 0, 1, this);
                this.refs[1] = null;
                // ints[0] holds a fixed constant. refs[0] is a kind-169 sprite built from
                // BlackjackEngine.cloneHand applied to the "gamelib" string sprite and an empty
                // kind-168 sprite. refs[1] is a 67-slot child table left empty here.
                this.ints[0] = 1540143;
                Sprite empty = new Sprite(168);
                this.refs[0] = new Sprite(BlackjackEngine.cloneHand(StateMachine.makeString("gamelib"), empty), 169);
                this.refs[1] = new Sprite[67];
                return;
            }
            case 7:
                Core.allocate((short) 7, 0, 0, 0, this);
                return;
            case 10:
            case 34:
            case 36:
            case 73:
            case 98:
            case 117:
            case 119:
            case 155:
                Core.allocate((short) 117, 6, 0, 4, this);
                Buffer.prepare(this);
                return;
            case 11:
                Core.allocate((short) 11, 5, 0, 8, this);
                this.refs[1] = null;
                this.refs[0] = null;
                this.refs[3] = null;
                this.refs[4] = null;
                this.refs[2] = null;
                // Kind 11 holds five int[3] arrays at refs[0] to refs[4] and starts ints[1] at -1.
                this.refs[1] = new int[3];
                this.refs[0] = new int[3];
                this.refs[3] = new int[3];
                this.refs[4] = new int[3];
                this.refs[2] = new int[3];
                this.ints[1] = -1;
                return;
            case 13:
            case 22:
            case 28:
            case 31:
            case 42:
            case 44:
            case 47:
            case 65:
            case 108:
            case 115:
            case 121:
            case 131:
            case 134:
            case 135:
            case 152:
                // These fifteen selectors all collapse to kind 152 here with no coordinates set.
                // That includes the ones the three-argument constructor gives their own kinds (13,
                // 28, 31, 65, 108, 115, 121, 135).
                Core.allocate((short) 152, 13, 0, 7, this);
                StateMachine.markDirty(this);
                return;
            case 14:
            case 20:
            case 23:
            case 59:
            case 64:
            case 94:
            case 138:
            case 153:
            case 159:
                Core.allocate((short) 153, 0, 0, 0, this);
                return;
            case 15:
                Core.allocate((short) 15, 0, 0, 0, this);
                return;
            case 16: {
                Core.allocate((short) 16, 1, 0, 0, this);
                this.refs[0] = new Sprite[2];
                // Each of the two children goes through the (Sprite, int, int, int) constructor
                // with type 8. Since 8 is not 68, it takes the slice branch: a kind-168 sprite
                // copying three shorts from src.refs[0], starting at Core.idOf(this). The sources
                // combine the shared prefix built from "a" with the formatted values 1 and 2.
                Sprite empty = new Sprite(168);
                Sprite prefix = new Sprite(BlackjackEngine.cloneHand(StateMachine.makeString("a"), empty), 168);
                ((Sprite[]) this.refs[0])[0] = new Sprite(BlackjackEngine.cloneHand(new Sprite(1, 168), prefix), Core.idOf(this), 3, 8);
                ((Sprite[]) this.refs[0])[1] = new Sprite(BlackjackEngine.cloneHand(new Sprite(2, 168), prefix), Core.idOf(this), 3, 8);
                return;
            }
            case 17:
                Core.allocate((short) 17, 2, 0, 1, this);
                // Kind 17 gets a Sprite[4] and an int[4], both empty.
                this.refs[0] = new Sprite[4];
                this.refs[1] = new int[4];
                return;
            case 18:
            case 91:
            case 118:
            case 129:
            case 173:
                Core.allocate((short) 91, 5, 1, 0, this);
                StateMachine.resetLayout(this);
                return;
            case 21:
            case 63:
                Core.allocate((short) 63, 1, 0, 1, this);
                this.ints[0] = -1;
                return;
            case 24:
                Core.allocate((short) 24, 9, 6, 2, this);
                StateMachine.attach(this);
                return;
            case 25:
                Core.allocate((short) 25, 1, 0, 0, this);
                // Kind 25 wraps a kind-120 sprite, whose mask is set to 255.
                this.refs[0] = new Sprite(120);
                return;
            case 29:
            case 179:
                Core.allocate((short) 179, 0, 0, 0, this);
                return;
            case 30:
                Core.allocate((short) 30, 0, 0, 0, this);
                return;
            case 32:
                Core.allocate((short) 32, 0, 0, 0, this);
                return;
            case 33:
                Core.allocate((short) 33, 6, 0, 0, this);
                // refs[4] is created before BlackjackEngine.attach reads it back; swapping these
                // lines would pass null to attach.
                this.refs[4] = new Sprite(146);
                this.refs[5] = new Sprite(140);
                BlackjackEngine.attach(this, (Sprite) this.refs[4]);
                return;
            case 35:
                Core.allocate((short) 35, 6, 3, 1, this);
                Core.prepareCards(this);
                this.width = 0;
                // width starts at 0, refs[3] holds an empty kind-168 sprite and shorts[1] is 1.
                this.refs[3] = new Sprite(168);
                this.shorts[1] = 1;
                return;
            case 37:
                Core.allocate((short) 37, 5, 0, 1, this);
                Core.prepareCards(this);
                this.refs[4] = new int[1];
                return;
            case 38:
                Core.allocate((short) 38, 0, 0, 0, this);
                return;
            case 39:
                Core.allocate((short) 39, 0, 0, 0, this);
                return;
            case 43:
            case 49:
            case 68:
                Core.allocate((short) 43, 4, 1, 0, this);
                Core.prepareCards(this);
                this.rowIndex = -1;
                return;
            case 45:
                Core.allocate((short) 45, 0, 0, 0, this);
                return;
            case 46:
            case 125:
                Core.allocate((short) 46, 12, 0, 6, this);
                Buffer.initValues(this);
                return;
            case 48:
                Core.allocate((short) 48, 0, 0, 0, this);
                return;
            case 51:
                Core.allocate((short) 51, 1, 0, 0, this);
                this.refs[0] = null;
                this.refs[0] = new short[7];
                return;
            case 52:
                Core.allocate((short) 52, 0, 0, 0, this);
                return;
            case 53:
                Core.allocate((short) 53, 2, 0, 0, this);
                return;
            case 54:
                Core.allocate((short) 54, 0, 0, 0, this);
                // Kind 54 stores nothing in its own slots. Construction only makes five
                // Core.setEntry calls against Core.getState(): 20 and 26 with 5, and 22, 23 and 27
                // with 6.
                Core.setEntry(20, 5, Core.getState());
                Core.setEntry(26, 5, Core.getState());
                Core.setEntry(22, 6, Core.getState());
                Core.setEntry(23, 6, Core.getState());
                Core.setEntry(27, 6, Core.getState());
                return;
            case 55:
                Core.allocate((short) 55, 0, 0, 1, this);
                this.ints[0] = 2;
                return;
            case 56:
                Core.allocate((short) 56, 0, 0, 0, this);
                return;
            case 57:
                Core.allocate((short) 57, 0, 0, 0, this);
                return;
            case 60: {
                Core.allocate((short) 60, 1, 0, 0, this);
                this.refs[0] = null;
                // phase is 31 and limit is 2. refs[0] receives a fresh short[5] filled element by
                // element from ids, so it does not share the local literal array.
                this.phase = 31;
                this.limit = 2;
                short[] ids = new short[]{7, 28, 29, 31, 38};
                this.refs[0] = new short[5];
                for (int n = 0; n < 5; n++) {
                    ((short[]) this.refs[0])[n] = ids[n];
                }
                return;
            }
            case 62:
                Core.allocate((short) 62, 0, 0, 0, this);
                return;
            case 69:
                Core.allocate((short) 69, 3, 0, 0, this);
                // refs[1] starts as a new empty String and refs[0] as null; refs[2] is not set
                // here.
                this.refs[1] = new String();
                this.refs[0] = null;
                return;
            case 70:
            case 88:
            case 130:
                Core.allocate((short) 88, 0, 0, 0, this);
                return;
            case 71:
                Core.allocate((short) 71, 2, 0, 0, this);
                Core.clear(this);
                return;
            case 72:
                Core.allocate((short) 72, 1, 0, 4, this);
                this.refs[0] = null;
                // ints[2] and ints[3] start at 1 and refs[0] is an int[3], all set before
                // Core.refresh runs last.
                this.ints[2] = 1;
                this.refs[0] = new int[3];
                this.ints[3] = 1;
                Core.refresh(this);
                return;
            case 74:
                Core.allocate((short) 74, 2, 0, 0, this);
                Core.clear(this);
                return;
            case 76:
                Core.allocate((short) 76, 1, 0, 1, this);
                this.refs[0] = null;
                // refs[0] is a short[156] and ints[0] records the same length 156 before Core.fill
                // runs. If one size changes, the other must change with it.
                this.refs[0] = new short[156];
                this.ints[0] = 156;
                Core.fill(this);
                return;
            case 77:
                Core.allocate((short) 77, 1, 0, 3, this);
                // ints[1] starts at 65536 and ints[0] at 0. refs[0] is a Vector with initial
                // capacity 0 that grows 32 elements at a time.
                this.ints[1] = 65536;
                this.ints[0] = 0;
                this.refs[0] = new Vector(0, 32);
                return;
            case 79:
                Core.allocate((short) 79, 0, 0, 0, this);
                return;
            case 80:
                Core.allocate((short) 80, 0, 0, 0, this);
                return;
            case 81:
                Core.allocate((short) 81, 1, 0, 0, this);
                return;
            case 82:
                Core.allocate((short) 82, 2, 0, 0, this);
                return;
            case 84:
                Core.allocate((short) 84, 5, 6, 0, this);
                Core.prepareCards(this);
                this.rowIndex = -1;
                // Kind 84 also starts shorts[4] at -1.
                this.shorts[4] = -1;
                return;
            case 85:
                Core.allocate((short) 85, 1, 0, 3, this);
                this.refs[0] = null;
                this.refs[0] = new short[5];
                // When Core.refresh runs, refs[0] is a short[5], ints[1] is 10 and ints[2] is 0.
                this.ints[1] = 10;
                this.ints[2] = 0;
                Core.refresh(this);
                return;
            case 86:
                Core.allocate((short) 86, 3, 0, 0, this);
                Core.prepareCards(this);
                this.refs[2] = new short[3];
                return;
            case 90: {
                Core.allocate((short) 90, 11, 6, 2, this);
                StateMachine.attach(this);
                // Stores the low 32 bits of System.currentTimeMillis() in Core.state.ints[0]. The
                // cast truncates, so the stored value can be negative.
                Core.state.ints[0] = (int) System.currentTimeMillis();
                // refs[10] is a kind-99 sprite, which builds the large tree of case 99. Its
                // kind-137 child reads StateMachine.getRoot().refs[1], so the root must already
                // hold a Sprite array there when this runs.
                this.refs[10] = new Sprite(99);
                // initBoard runs after refs[10] exists and receives the sprite in refs[6] of
                // Core.getState().
                BlackjackEngine.initBoard(this, (Sprite) Core.getState().refs[6]);
                short player = BlackjackEngine.getSeatState(BlackjackEngine.getPlayer());
                Sprite state = Core.getState();
                Sprite frame;
                // Seat states 28, 29 and 31 each store a fresh kind-57 sprite in state.refs[9];
                // any other value clears it. For example, a seat state of 30 leaves refs[9] null.
                if (player == 28) {
                    frame = new Sprite(57);
                } else if (player == 29) {
                    frame = new Sprite(57);
                } else if (player == 31) {
                    frame = new Sprite(57);
                } else {
                    frame = null;
                }
                state.refs[9] = null;
                state.refs[9] = frame;
                return;
            }
            case 93:
                Core.allocate((short) 93, 5, 1, 0, this);
                Core.prepareCards(this);
                this.rowIndex = -1;
                return;
            case 95: {
                Core.allocate((short) 95, 2, 0, 0, this);
                this.refs[1] = null;
                // limit is set before target copies it, so target starts at 255. The sprite
                // registers itself in Core.state.refs[3] before its child list is built.
                this.limit = 255;
                this.refs[0] = new Sprite(17);
                this.target = this.limit;
                Core.state.refs[3] = this;
                // The loop bound 1 fixes the child list at one element, a kind-25 sprite.
                Sprite[] children = new Sprite[1];
                for (int n = 0; n < 1; n++) {
                    children[n] = new Sprite(25);
                }
                this.refs[1] = children;
                return;
            }
            case 96:
                Core.allocate((short) 96, 1, 0, 1, this);
                this.refs[0] = null;
                // ints[0] starts at -1 and refs[0] is an int[9]. BlackjackEngine.enable is then
                // called with 8, 7, 6, 5, 4 and 2 in that order; 3, 1 and 0 are not passed.
                this.ints[0] = -1;
                this.refs[0] = new int[9];
                BlackjackEngine.enable(8, this);
                BlackjackEngine.enable(7, this);
                BlackjackEngine.enable(6, this);
                BlackjackEngine.enable(5, this);
                BlackjackEngine.enable(4, this);
                BlackjackEngine.enable(2, this);
                return;
            case 97:
                Core.allocate((short) 97, 1, 0, 4, this);
                this.refs[0] = null;
                // Kind 97, like kind 141 below, starts with refs[0] null and ints[1] at 28. Case
                // 99 completes such entries through Core.configure.
                this.ints[1] = 28;
                return;
            case 99: {
                // Kind 99 builds the main tree. It creates children of kinds 60, 137, 150, 11, 6,
                // 81, 16, 96, 123, 55, 33, 174 and 158. It then adds a 28-slot entry table, a
                // kind-132 table sprite and finally a kind-102 sprite at refs[11].
                Core.allocate((short) 99, 16, 0, 0, this);
                this.refs[9] = new Sprite(60);
                this.refs[10] = new Sprite(137);
                this.refs[14] = new Sprite(150);
                this.refs[15] = new Sprite(11);
                this.refs[5] = new Sprite(6);
                this.refs[7] = new Sprite(81);
                this.refs[3] = new Sprite(16);
                this.refs[0] = new Sprite(96);
                this.refs[6] = new Sprite(123);
                this.refs[8] = new Sprite(55);
                this.refs[13] = new Sprite(33);
                this.refs[12] = new Sprite(174);
                // refs[13] and refs[12] must exist before this point. The kind-158 child at
                // refs[4] is pointed at them: its refs[1] to the kind-33 sprite and its refs[0] to
                // the kind-174 sprite.
                this.refs[4] = new Sprite(158);
                ((Sprite)this.refs[4]).refs[1] = (Sprite)this.refs[13];
                ((Sprite)this.refs[4]).refs[0] = (Sprite)this.refs[12];
                this.refs[2] = new Sprite[28];
                this.refs[1] = new Sprite(132);
                // The kind-132 table's refs[1] is replaced by an int[4] holding 7, 8, 9 and 10.
                // Its ints[2] records the count 4, the same bound the copy loop uses.
                int[] columns = new int[]{7, 8, 9, 10};
                Sprite table = (Sprite) this.refs[1];
                table.refs[1] = null;
                table.refs[1] = new int[4];
                table.ints[2] = 4;
                for (int n = 0; n < 4; n++) {
                    ((int[]) table.refs[1])[n] = columns[n];
                }
                // Twelve entries of kind 97 or 141 are each set up by Core.configure and stored in
                // refs[2] at the index Buffer.slotOf reports. That index must lie in 0..27. If two
                // entries report the same slot, only the later one remains.
                Sprite entry = new Sprite(97);
                Core.configure(0, new int[]{15, 14, 15, 16}, 4, 2, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(97);
                Core.configure(22, new int[]{8, 9, 10, 13}, 4, 1, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(97);
                Core.configure(23, new int[]{8, 9, 10, 11}, 4, 1, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(97);
                Core.configure(24, new int[]{8, 9, 10, 12}, 4, 1, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(97);
                Core.configure(25, new int[]{8, 8, 8, 8}, 4, 4, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(97);
                Core.configure(26, new int[]{9, 9, 9, 9}, 4, 1, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(141);
                Core.configure(16, new int[]{14, 11, 8, 8}, 4, 1, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(141);
                Core.configure(17, new int[]{15, 15, 7, 7}, 4, 0, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(97);
                Core.configure(18, new int[]{10, 10, 10, 10}, 4, 3, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(141);
                Core.configure(19, new int[]{10, 10, 10, 11}, 4, 0, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(141);
                Core.configure(20, new int[]{10, 10, 10, 12}, 4, 3, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                entry = new Sprite(97);
                Core.configure(21, new int[]{11, 11, 11, 11}, 4, 3, entry);
                ((Sprite[]) this.refs[2])[Buffer.slotOf(entry)] = entry;
                // refs[11] is built last, after the entry table is filled.
                this.refs[11] = new Sprite(102);
                return;
            }
            case 102:
                Core.allocate((short) 102, 4, 0, 3, this);
                this.refs[2] = null;
                this.refs[3] = null;
                this.ints[2] = 0;
                // Kind 102 starts with refs[2] and refs[3] null, ints[2] at 0 and an empty
                // kind-168 sprite at refs[1].
                this.refs[1] = new Sprite(168);
                return;
            case 103:
                Core.allocate((short) 103, 1, 0, 0, this);
                this.refs[0] = new Sprite(69);
                return;
            case 104:
                Core.allocate((short) 104, 0, 0, 0, this);
                return;
            case 105:
                Core.allocate((short) 105, 0, 0, 0, this);
                return;
            case 106:
                Core.allocate((short) 106, 4, 0, 2, this);
                Core.prepareCards(this);
                this.refs[3] = null;
                this.ints[1] = 0;
                // Kind 106 sets flags to 1 and gets a ten-slot child table at refs[3].
                this.flags = 1;
                this.refs[3] = new Sprite[10];
                return;
            case 109:
                Core.allocate((short) 109, 3, 0, 0, this);
                this.refs[0] = null;
                this.refs[1] = null;
                return;
            case 110:
                Core.allocate((short) 110, 0, 0, 0, this);
                return;
            case 111:
                Core.allocate((short) 111, 3, 0, 0, this);
                Core.prepareCards(this);
                return;
            case 113:
                Core.allocate((short) 113, 0, 0, 0, this);
                return;
            case 114:
                Core.allocate((short) 114, 0, 0, 0, this);
                return;
            case 116:
                Core.allocate((short) 116, 3, 0, 1, this);
                BlackjackEngine.allocateStats(this);
                return;
            case 120:
                Core.allocate((short) 120, 2, 0, 0, this);
                this.mask = (short)255;
                return;
            case 123:
                Core.allocate((short) 123, 1, 0, 1, this);
                // refs[0] holds a kind-72 sprite; phase and ints[0] start at 0.
                this.refs[0] = new Sprite(72);
                this.phase = 0;
                this.ints[0] = 0;
                return;
            case 124:
                Core.allocate((short) 124, 0, 0, 0, this);
                return;
            case 127:
                Core.allocate((short) 127, 2, 0, 1, this);
                BlackjackEngine.allocateStats(this);
                return;
            case 132:
                Core.allocate((short) 132, 3, 0, 4, this);
                this.refs[1] = null;
                this.refs[2] = null;
                // As in case 33, the kind-146 child is stored before BlackjackEngine.attach reads
                // it back from refs[0]. refs[2] then receives an int[14].
                this.refs[0] = new Sprite(146);
                BlackjackEngine.attach(this, (Sprite) this.refs[0]);
                this.refs[2] = new int[14];
                return;
            case 137:
                Core.allocate((short) 137, 2, 0, 0, this);
                this.refs[1] = new Sprite(139);
                // Reads the first element of the Sprite array at StateMachine.getRoot().refs[1].
                // The root must exist and hold at least one element there, or the cast or the
                // index throws.
                this.refs[0] = ((Sprite[]) StateMachine.getRoot().refs[1])[0];
                this.phase = 1;
                return;
            case 139:
                Core.allocate((short) 139, 2, 0, 0, this);
                return;
            case 140:
                Core.allocate((short) 140, 2, 0, 1, this);
                this.refs[0] = null;
                this.refs[1] = null;
                // Kind 140 gets an eight-slot and a four-slot child table.
                this.refs[0] = new Sprite[8];
                this.refs[1] = new Sprite[4];
                return;
            case 141:
                Core.allocate((short) 141, 1, 0, 4, this);
                this.refs[0] = null;
                this.ints[1] = 28;
                return;
            case 142:
                Core.allocate((short) 142, 3, 0, 0, this);
                return;
            case 143:
                Core.allocate((short) 143, 8, 4, 4, this);
                Core.prepareCards(this);
                this.rowIndex = -1;
                // shorts[1] is set to 1 and later to 0 in this branch, so it ends at 0. ints[2]
                // and ints[3] start at -1 and shorts[3] at 1.
                this.shorts[1] = 1;
                this.ints[2] = -1;
                this.ints[3] = -1;
                this.shorts[3] = 1;
                this.shorts[1] = 0;
                return;
            case 147:
                Core.allocate((short) 147, 4, 0, 0, this);
                // Kind 147 holds kind-168 string sprites built from fixed strings at refs[1],
                // refs[3], refs[2] and refs[0].
                this.refs[1] = new Sprite(StateMachine.makeString("static"), 168);
                this.refs[3] = new Sprite(StateMachine.makeString("wap"), 168);
                this.refs[2] = new Sprite(StateMachine.makeString("wapstatic"), 168);
                new Sprite(StateMachine.makeString(""), 168);
                this.refs[0] = new Sprite(StateMachine.makeString("NULL"), 168);
                return;
            case 149:
                Core.allocate((short) 149, 0, 0, 0, this);
                return;
            case 150:
                Core.allocate((short) 150, 0, 0, 1, this);
                this.ints[0] = 0;
                return;
            case 151:
                Core.allocate((short) 151, 1, 0, 2, this);
                this.refs[0] = null;
                this.ints[0] = 32;
                return;
            case 154:
                Core.allocate((short) 154, 1, 0, 0, this);
                Core.clear(this);
                return;
            case 158:
                Core.allocate((short) 158, 2, 0, 0, this);
                return;
            case 162:
                Core.allocate((short) 162, 0, 0, 0, this);
                return;
            case 163:
                Core.allocate((short) 163, 0, 0, 0, this);
                return;
            case 165:
                Core.allocate((short) 165, 8, 3, 2, this);
                Core.prepareCards(this);
                this.rowIndex = -1;
                this.shorts[1] = 1;
                return;
            case 166:
                Core.allocate((short) 166, 2, 0, 0, this);
                return;
            case 167:
                Core.allocate((short) 167, 1, 0, 2, this);
                // Kind 167 starts with ints[0] at 67 and limit at 31.
                this.ints[0] = 67;
                this.limit = 31;
                return;
            case 168:
                Core.allocate((short) 168, 1, 0, 0, this);
                // Copies zero shorts from a one-element array, giving an empty kind-168 sprite.
                // Cases 6 and 16 pass this empty value to cloneHand.
                Buffer.fillFrom(new short[]{0}, 0, 0, this);
                return;
            case 170:
                Core.allocate((short) 170, 1, 0, 0, this);
                return;
            case 172:
                Core.allocate((short) 172, 1, 0, 0, this);
                this.refs[0] = null;
                this.refs[0] = new Sprite[2];
                this.limit = 1;
                // Kind 172 holds two kind-51 children, each with its own short[7], and sets limit
                // to 1.
                for (int n = 0; n < 2; n++) {
                    ((Sprite[]) this.refs[0])[n] = new Sprite(51);
                }
                return;
            case 174:
                Core.allocate((short) 174, 2, 0, 1, this);
                return;
            case 176:
                Core.allocate((short) 176, 5, 0, 6, this);
                this.phase = 0;
                return;
            case 177:
                Core.allocate((short) 177, 7, 0, 1, this);
                // refs[6] is a Vector with initial capacity 0 that grows by 32, as in kind 77.
                this.refs[6] = new Vector(0, 32);
                return;
            default:
                // Unknown selectors produce kind 180 with zero slot counts; no error is raised.
                Core.allocate((short) 180, 0, 0, 0, this);
                return;
        }
    }

    /**
     * type 9, 5, 58 and 126 build kind 9. type 168 formats value into a kind-168 sprite. type 61
     * builds a byte buffer of length value. Any other type becomes kind 152, and value is ignored.
     */
    public Sprite(int value, int type) {
        if (type == 9 || type == 5 || type == 58 || type == 126) {
            Core.allocate((short) 9, 13, 0, 6, this);
            Buffer.initValues(this);
        } else if (type == 168) {
            Core.allocate((short) 168, 1, 0, 0, this);
            // Core.fillString writes value into a 16-short scratch buffer and returns len.
            // Buffer.fillFrom then copies the 16 - len shorts from index len to the end. For
            // example, if fillString returns 13, the shorts at indexes 13, 14 and 15 are copied.
            short[] tmp = new short[16];
            int len = Core.fillString(tmp, value);
            Buffer.fillFrom(tmp, len, 16 - len, this);
        } else if (type == 61) {
            Core.allocate((short) 61, 1, 0, 2, this);
            this.refs[0] = null;
            this.ints[0] = value;
            // ints[0] records the length and refs[0] gets a byte[value]. A negative value throws
            // NegativeArraySizeException; zero gives an empty array.
            this.refs[0] = new byte[value];
        } else {
            Core.allocate((short) 152, 13, 0, 7, this);
            StateMachine.markDirty(this);
        }
    }

    /**
     * Media callback that handles only endOfMedia and stopped events, and only while the player
     * reports state 300, Player.PREFETCHED. It scans two groups under the root's lock: one root
     * slot reached through BlackjackEngine.getOwner, then up to four sprites in this sprite's
     * refs[0] array. The first sprite whose refs[2] is the event's player is stopped through
     * Buffer. The root slot with the same index is then updated or disposed, and the method
     * returns.
     */
    public final void playerUpdate(Player p, String ev, Object arg) {
        // refs[0] is cast to Sprite[] before the event is checked, so a listener sprite must hold
        // a Sprite array or null there.
        Sprite[] branch = (Sprite[])this.refs[0];
        if (ev == "endOfMedia" || ev == "stopped") {
            // slotCounts[kind] is how many entries group kind scans: 1 in the root group, 4 in
            // this sprite's refs[0] array.
            int[] slotCounts = new int[]{1, 4};
            int slotCount = slotCounts.length;
            // Locks the root sprite so the scan and the stop, rank and status updates do not
            // interleave with other code that synchronizes on the same object.
            synchronized (StateMachine.getRoot()) {
                if (p.getState() == 300) {
                    for (int kind = 0; kind < slotCount; ++kind) {
                        for (int j = 0; j < slotCounts[kind]; ++j) {
                            Sprite o;
                            if (kind == 0) {
                                o = (Sprite)BlackjackEngine.getOwner(((Sprite[])StateMachine.getRoot().refs[1])[j]).refs[0];
                            } else {
                                o = branch[j];
                            }
                            // A match compares the sprite's refs[2] by reference with the event's
                            // player; null entries are skipped.
                            if (o != null && (Player)o.refs[2] == p) {
                                Buffer.stopPlayer(o);
                                // Only the root group (kind 0) copies rank and status back onto
                                // root slot j through Buffer.setRank and Buffer.setStatus.
                                if (kind == 0) {
                                    Sprite rankSlot = ((Sprite[])StateMachine.getRoot().refs[1])[j];
                                    Buffer.setRank(BlackjackEngine.getRank(((Sprite[])StateMachine.getRoot().refs[1])[j]), rankSlot);
                                    Sprite statusSlot = ((Sprite[])StateMachine.getRoot().refs[1])[j];
                                    Buffer.setStatus(Core.getStatus(((Sprite[])StateMachine.getRoot().refs[1])[j]), statusSlot);
                                }
                                // In both groups, root slot j is disposed when Core.getStatus
                                // reports true. In the second group, j is the match's position in
                                // refs[0]; a match at branch[2] checks root slot 2.
                                if (Core.getStatus(((Sprite[])StateMachine.getRoot().refs[1])[j]) == true) {
                                    Buffer.dispose(((Sprite[])StateMachine.getRoot().refs[1])[j]);
                                }
                                // Returns after the first match, so at most one sprite is stopped
                                // per event.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind 42 with 11 int slots. tier, rng, cyc and phase go to ints[10], ints[7], ints[9] and
     * ints[8], and the coordinates to ints[0] and ints[1] with mask bit 32 set between them. The
     * phase parameter shadows the phase field and leaves it unchanged.
     */
    public Sprite(int first, int second, int tier, int rng, int cyc, int phase) {
        Core.allocate((short) 42, 13, 0, 11, this);
        StateMachine.markDirty(this);
        this.ints[10] = tier;
        this.ints[7] = rng;
        this.ints[9] = cyc;
        this.ints[8] = phase;
        this.ints[0] = first;
        Core.setMaskBit(32, this);
        this.ints[1] = second;
    }

    /**
     * Kind 22 keeps tunnelRadius in ints[7] and stores direction in limit as 1 (true) or 0
     * (false). It sets mask bit 2 instead of 32 and also gets a kind-142 child at refs[6].
     */
    public Sprite(int first, int second, int tunnelRadius, boolean direction) {
        Core.allocate((short) 22, 13, 0, 8, this);
        StateMachine.markDirty(this);
        this.ints[7] = tunnelRadius;
        this.limit = (short)(direction ? 1 : 0);
        this.ints[0] = first;
        Core.setMaskBit(2, this);
        this.ints[1] = second;
        this.refs[6] = new Sprite(142);
    }

    /**
     * val 78 builds kind 78 with one reference slot; any other value builds kind 41 with two. Both
     * pass handLabels to BlackjackEngine.initTable.
     */
    public Sprite(int[] handLabels, int val) {
        if (val == 78) {
            Core.allocate((short) 78, 1, 0, 0, this);
            BlackjackEngine.initTable(handLabels, this);
        } else {
            Core.allocate((short) 41, 2, 0, 0, this);
            BlackjackEngine.initTable(handLabels, this);
        }
    }

    /**
     * limits 155, 34 and 98 build that kind with 6 reference and 5 int slots and let
     * BlackjackEngine.initState store first, second and tier. Any other value falls back to the
     * kind-13 positioned layout, which drops tier.
     */
    public Sprite(int first, int second, int tier, int limits) {
        if (limits == 155) {
            Core.allocate((short) 155, 6, 0, 5, this);
            BlackjackEngine.initState(first, second, tier, this);
        } else if (limits == 34) {
            Core.allocate((short) 34, 6, 0, 5, this);
            BlackjackEngine.initState(first, second, tier, this);
        } else if (limits == 98) {
            Core.allocate((short) 98, 6, 0, 5, this);
            BlackjackEngine.initState(first, second, tier, this);
        } else {
            Core.allocate((short) 13, 13, 0, 7, this);
            StateMachine.markDirty(this);
            this.ints[0] = first;
            this.ints[1] = second;
        }
    }

    /**
     * A byte argument picks this overload over Sprite(int) and Sprite(short), so new Sprite((byte)
     * 5) builds a kind-168 sprite, not a selector-5 layout. Formatting follows the same
     * scratch-buffer steps as the (int, 168) constructor.
     */
    public Sprite(byte value) {
        Core.allocate((short) 168, 1, 0, 0, this);
        short[] tmp = new short[16];
        int len = Core.fillString(tmp, value);
        Buffer.fillFrom(tmp, len, 16 - len, this);
    }

    /**
     * Kind 49 card layout with one short slot. After prepareCards and Buffer.clear, refs[4] and
     * refs[5] receive what Buffer.duplicateRaw returns for curve and lut, ints[1] the pad and
     * ints[0] the lutMask.
     */
    public Sprite(short[] curve, short[] lut, int pad, int lutMask) {
        Core.allocate((short) 49, 6, 1, 2, this);
        Core.prepareCards(this);
        this.rowIndex = -1;
        Buffer.clear(this);
        short[] curveCopy = Buffer.duplicateRaw(curve);
        this.refs[4] = curveCopy;
        short[] lutCopy = Buffer.duplicateRaw(lut);
        this.refs[5] = lutCopy;
        this.ints[1] = pad;
        this.ints[0] = lutMask;
    }

    /**
     * Kind 126 with 12 int slots: ints[6] takes phase (the field of that name is untouched),
     * ints[7] lut, ints[8] bank, ints[9] rng, ints[10] cyc and ints[11] tier. The coordinates
     * follow, with mask bit 32 as in the other positioned kinds.
     */
    public Sprite(int first, int second, int tier, int bank, int rng, int cyc, int phase, int lut) {
        Core.allocate((short) 126, 13, 0, 12, this);
        Buffer.initValues(this);
        this.ints[11] = tier;
        this.ints[8] = bank;
        this.ints[9] = rng;
        this.ints[6] = phase;
        this.ints[10] = cyc;
        this.ints[7] = lut;
        this.ints[0] = first;
        Core.setMaskBit(32, this);
        this.ints[1] = second;
    }

    /**
     * Same formatting path for a short, so new Sprite((short) 5) also yields a kind-168 sprite
     * rather than the selector-5 layout.
     */
    public Sprite(short value) {
        Core.allocate((short) 168, 1, 0, 0, this);
        short[] tmp = new short[16];
        int len = Core.fillString(tmp, value);
        Buffer.fillFrom(tmp, len, 16 - len, this);
    }

    /**
     * Creates a string sprite from a short array.
     *
     * @param msg The short array describing the string
     */
    public Sprite(short[] msg) {
        // The copy starts at index 0 and covers the count BlackjackEngine.strLength returns for
        // msg.
        Core.allocate((short) 168, 1, 0, 0, this);
        Buffer.fillFrom(msg, 0, BlackjackEngine.strLength(msg), this);
    }

    /**
     * dice 47, 44 and 131 pick that kind; anything else gives kind 134. All four pass the same
     * arguments to StateMachine.initLine, so they differ only in the kind code.
     */
    public Sprite(int first, int second, boolean e, int dice) {
        if (dice == 47) {
            Core.allocate((short) 47, 13, 0, 7, this);
            StateMachine.initLine(first, second, e, this);
        } else if (dice == 44) {
            Core.allocate((short) 44, 13, 0, 7, this);
            StateMachine.initLine(first, second, e, this);
        } else if (dice == 131) {
            Core.allocate((short) 131, 13, 0, 7, this);
            StateMachine.initLine(first, second, e, this);
        } else {
            Core.allocate((short) 134, 13, 0, 7, this);
            StateMachine.initLine(first, second, e, this);
        }
    }

    /**
     * Kind 159: Buffer.linkSprite links first, second and length. refs[3] takes a kind-168 copy of
     * source's text, so source.refs[0] must be a short array. tier and bank go to phase and limit.
     */
    public Sprite(Sprite first, Sprite second, int length, Sprite source, short tier, short bank) {
        Core.allocate((short) 159, 4, 0, 2, this);
        Buffer.linkSprite(first, second, length, this);
        this.refs[3] = new Sprite(source, 168);
        this.phase = tier;
        this.limit = bank;
    }

    /**
     * type 161 links left and right plainly as kind 161. Types 3, 66 and any other value run
     * BlackjackEngine.setupSplit with a kind-specific constant as kinds 3, 66 or 50, with 15, 14
     * or 17 reference slots.
     */
    public Sprite(Sprite left, Sprite right, int type) {
        if (type == 161) {
            Core.allocate((short) 161, 2, 0, 1, this);
            Buffer.linkPlain(left, right, false, this);
        } else if (type == 3) {
            Core.allocate((short) 3, 15, 1, 2, this);
            BlackjackEngine.setupSplit(1343529, left, right, this);
        } else if (type == 66) {
            Core.allocate((short) 66, 14, 1, 2, this);
            BlackjackEngine.setupSplit(1277991, left, right, this);
        } else {
            Core.allocate((short) 50, 17, 1, 2, this);
            BlackjackEngine.setupSplit(1441836, left, right, this);
        }
    }

    /**
     * Kind 18 with 26 reference slots. resetLayout runs first, then the four given sprites go to
     * refs[5], refs[23], refs[17] and refs[16]. Eleven child tables follow: 8 slots at refs[10],
     * 18 at refs[19], 4 each at refs[21] and refs[22], and 5 at the rest.
     */
    public Sprite(Sprite reels, Sprite dropZone, Sprite pos, Sprite extra) {
        Core.allocate((short) 18, 26, 1, 0, this);
        StateMachine.resetLayout(this);
        this.refs[5] = dropZone;
        this.refs[11] = null;
        this.refs[12] = null;
        this.refs[18] = null;
        this.refs[19] = null;
        this.refs[21] = null;
        this.refs[22] = null;
        this.refs[25] = null;
        this.refs[14] = null;
        this.refs[13] = null;
        this.refs[15] = null;
        this.refs[23] = reels;
        this.refs[17] = pos;
        this.refs[16] = extra;
        this.refs[10] = new Sprite[8];
        this.refs[11] = new Sprite[5];
        this.refs[12] = new Sprite[5];
        this.refs[18] = new Sprite[5];
        this.refs[19] = new Sprite[18];
        this.refs[21] = new Sprite[4];
        this.refs[22] = new Sprite[4];
        this.refs[25] = new Sprite[5];
        this.refs[14] = new Sprite[5];
        this.refs[13] = new Sprite[5];
        this.refs[15] = new Sprite[5];
    }

    /**
     * Kind 59: refs[4] and refs[3] hold kind-168 copies of third and fourth. Buffer.resetBuffer is
     * applied to the third's copy after it exists.
     */
    public Sprite(Sprite first, Sprite second, int length, Sprite third, Sprite fourth) {
        Core.allocate((short) 59, 6, 0, 2, this);
        Buffer.linkSprite(first, second, length, this);
        this.refs[4] = new Sprite(third, 168);
        this.refs[3] = new Sprite(fourth, 168);
        Buffer.resetBuffer((Sprite)this.refs[4]);
    }

    /**
     * Dispatches on mode. 70 reads a stream header, 169 wraps a copy of src's text, and 21 links
     * src with offset -1. 178, 107, 101 and 128 are card layouts keeping src in refs[5], and 168
     * copies src's text. Anything else becomes kind 118 holding src in refs[5].
     */
    public Sprite(Sprite src, int mode) {
        if (mode == 70) {
            Core.allocate((short) 70, 3, 0, 5, this);
            this.refs[0] = new byte[4];
            this.refs[1] = new Sprite(168);
            Sprite path = (Sprite) this.refs[1];
            // Passes src and two makeFrame pieces (codes 47 and 46) through
            // BlackjackEngine.cloneHand. The result is copied into the empty kind-168 sprite at
            // refs[1] before Buffer.seek(0) runs.
            Sprite suffixed = BlackjackEngine.cloneHand(src, BlackjackEngine.makeFrame((short)47));
            Buffer.copyFrom(BlackjackEngine.cloneHand(BlackjackEngine.makeFrame((short)46), suffixed), path);
            Buffer.seek(0, this);
            // refs[2] is not written in this branch before the check, so a stream there can only
            // come from the calls above; without one, the header fields stay unset.
            if ((InputStream) this.refs[2] != null) {
                // ints[1] and ints[4] are preset to 4096 before the first read, then overwritten
                // from the two header values.
                this.ints[1] = 4096;
                this.ints[4] = this.ints[1];
                int v = Buffer.readInt(this);
                int w = Buffer.readInt(this);
                // ints[2] advances by 8 after the two reads.
                this.ints[2] += 8;
                // v becomes the smaller of the two values, unless v is zero, in which case w is
                // used. For example, v=0, w=500 gives 500; v=700, w=500 gives 500; v=300, w=500
                // keeps 300. The result goes to ints[4] and ints[3], w to ints[1], and seekTo(0)
                // rewinds.
                if (v == 0 || w < v) {
                    v = w;
                }
                this.ints[4] = v;
                this.ints[1] = w;
                this.ints[3] = v;
                BlackjackEngine.seekTo(0, this);
            }
        } else if (mode == 169) {
            Core.allocate((short) 169, 3, 0, 1, this);
            this.refs[2] = null;
            this.refs[1] = new Sprite(src, 168);
            // Kind 169 keeps a kind-168 copy of src in refs[1], and refs[2] is null when
            // StateMachine.ensureChild runs.
            StateMachine.ensureChild(this);
        } else if (mode == 21) {
            Core.allocate((short) 21, 3, 0, 2, this);
            Core.link(src, -1, this);
        } else if (mode == 178) {
            Core.allocate((short) 178, 8, 4, 5, this);
            // Card prefix shared by modes 178, 107, 101 and 128: rowIndex -1, src in refs[5],
            // ints[1] at 0, ints[0] at -1 and shorts[2] at 1.
            Core.prepareCards(this);
            this.rowIndex = -1;
            this.refs[5] = src;
            this.ints[1] = 0;
            this.ints[0] = -1;
            this.shorts[2] = 1;
            this.refs[7] = null;
            this.ints[4] = 1;
            this.refs[7] = new short[52];
            this.refs[6] = new Sprite(85);
            short[] name = (short[])this.refs[7];
            // 4 suits of 13 ranks each
            for (int suit = 0; suit < 4; ++suit) {
                // Index suit * 13 + n keeps each suit's 13 entries contiguous; for example, suit
                // 2, n 5 lands at 31. Each entry is the first short of the key StateMachine.toKey
                // builds for that suit and position.
                for (int n = 0; n < 13; ++n) {
                    name[suit * 13 + n] = Buffer.firstShort(StateMachine.toKey(Core.toAddress((short)0, suit), n), 0);
                }
            }
        } else if (mode == 107) {
            Core.allocate((short) 107, 7, 4, 7, this);
            Core.prepareCards(this);
            this.rowIndex = -1;
            this.refs[5] = src;
            this.ints[1] = 0;
            this.ints[0] = -1;
            this.shorts[2] = 1;
            this.refs[6] = null;
            // Kind 107 sets ints[4] to 5, ints[6] to 2 and refs[6] to an int[30].
            this.ints[4] = 5;
            this.ints[6] = 2;
            this.refs[6] = new int[30];
            // Three passes each make three Core.storeFormatted calls with pairs (7, 8), (8, 9) and
            // (9, 7), nine calls in total.
            for (int n = 0; n < 3; ++n) {
                Core.storeFormatted(n, 7, 8, this);
                Core.storeFormatted(n, 8, 9, this);
                Core.storeFormatted(n, 9, 7, this);
            }
        } else if (mode == 101) {
            Core.allocate((short) 101, 10, 3, 7, this);
            Core.prepareCards(this);
            this.rowIndex = -1;
            this.refs[5] = src;
            this.ints[1] = 0;
            this.ints[0] = -1;
            this.shorts[2] = 1;
            this.refs[9] = null;
            // Kind 101 sets ints[4] to 26 and holds children of kinds 172, 51 and 76 plus an
            // int[4] before StateMachine.clearCounters runs.
            this.ints[4] = 26;
            this.refs[7] = new Sprite(172);
            this.refs[6] = new Sprite(51);
            this.refs[8] = new Sprite(76);
            this.refs[9] = new int[4];
            StateMachine.clearCounters(this);
        } else if (mode == 128) {
            Core.allocate((short) 128, 6, 3, 4, this);
            Core.prepareCards(this);
            this.rowIndex = -1;
            this.refs[5] = src;
            this.ints[1] = 0;
            this.ints[0] = -1;
            this.shorts[2] = 1;
        } else if (mode == 168) {
            Core.allocate((short) 168, 1, 0, 0, this);
            // Copies the whole text of src: src.refs[0] must be a short array, and
            // BlackjackEngine.strLength gives the count. Many constructors here use this mode to
            // store text copies.
            Buffer.fillFrom((short[]) src.refs[0], 0, BlackjackEngine.strLength((short[]) src.refs[0]), this);
        } else {
            // Any other mode, including 118 itself, builds kind 118 after StateMachine.resetLayout
            // and keeps src in refs[5].
            Core.allocate((short) 118, 10, 1, 0, this);
            StateMachine.resetLayout(this);
            this.refs[5] = src;
        }
    }

    /**
     * type 23, 64 and the fallback kind 20 link src and other through Buffer.linkSprite. type 157
     * instead passes count to BlackjackEngine.setupSplit as its first argument. type 94 links and
     * then reads two counts from other.
     */
    public Sprite(Sprite src, Sprite other, int count, int type) {
        if (type == 23) {
            Core.allocate((short) 23, 3, 0, 3, this);
            Buffer.linkSprite(src, other, count, this);
            // Kind 23 also stores Buffer.count(other) in ints[2].
            this.ints[2] = Buffer.count(other);
        } else if (type == 157) {
            Core.allocate((short) 157, 14, 1, 2, this);
            BlackjackEngine.setupSplit(count, src, other, this);
        } else if (type == 64) {
            Core.allocate((short) 64, 3, 0, 2, this);
            Buffer.linkSprite(src, other, count, this);
        } else if (type == 94) {
            Core.allocate((short) 94, 3, 0, 4, this);
            Buffer.linkSprite(src, other, count, this);
            // ints[2] and ints[3] come from two separate Core.readCount calls, and ints[3] serves
            // as a cap. When ints[2] is 0, BlackjackEngine.drawHand receives the smaller of
            // StateMachine.computeRate(other) and that cap. For example, rate 5 with cap 3 gives
            // 3; rate 2 with cap 3 gives 2.
            this.ints[2] = Core.readCount(other);
            this.ints[3] = Core.readCount(other);
            if (this.ints[2] == 0) {
                int rate = StateMachine.computeRate(other);
                int cap = this.ints[3];
                int amount = rate;
                if (cap < rate) {
                    amount = cap;
                }
                BlackjackEngine.drawHand(amount, other);
            }
        } else {
            Core.allocate((short) 20, 3, 0, 2, this);
            Buffer.linkSprite(src, other, count, this);
        }
    }

    public Sprite(Sprite src, byte code, int side) {
        Core.allocate((short) 130, 3, 0, 4, this);
        // Kind 130: StateMachine.open receives src, code, side and true along with this sprite.
        StateMachine.open(src, code, side, true, this);
    }

    /**
     * Kind 8: refs[1] holds a kind-168 copy of st and ints[0] stores t. refs[0] stores the rows
     * array reference itself, so later changes to that array show through refs[0].
     */
    private Sprite(Sprite st, Sprite[] rows, int t, int n) {
        Core.allocate((short) 8, 2, 0, 2, this);
        this.refs[0] = null;
        this.refs[1] = new Sprite(st, 168);
        this.ints[0] = t;
        this.refs[0] = rows;
    }

    /**
     * Kind 29 links src at offset to other through Buffer.linkIndex. The fallback of the (Sprite,
     * int, int) constructor passes null for other instead.
     */
    public Sprite(Sprite src, int offset, Sprite other) {
        Core.allocate((short) 29, 4, 0, 2, this);
        Buffer.linkIndex(src, offset, other, this);
    }

    /**
     * type 138 links src, other and extra with Buffer.linkWith and a fixed 6. Types 144 and 175
     * run setupSplit with their own constants and keep extra in refs[13]; 144 also gets two int[9]
     * arrays. Any other type builds kind 173.
     */
    public Sprite(Sprite src, Sprite other, Sprite extra, int type) {
        if (type == 138) {
            Core.allocate((short) 138, 4, 0, 2, this);
            Buffer.linkWith(src, other, 6, extra, this);
        } else if (type == 144) {
            Core.allocate((short) 144, 19, 1, 2, this);
            BlackjackEngine.setupSplit(1310760, src, other, this);
            this.refs[17] = null;
            this.refs[18] = null;
            this.refs[13] = extra;
            this.refs[17] = new int[9];
            this.refs[18] = new int[9];
        } else if (type == 175) {
            Core.allocate((short) 175, 17, 1, 2, this);
            BlackjackEngine.setupSplit(1409067, src, other, this);
            this.refs[13] = extra;
        } else {
            // Kind 173 keeps other in refs[5], src in refs[13] and extra in refs[12], and records
            // Buffer.count(src) in ints[0]. It allocates child tables of 8, 5, 9 and 9 slots and a
            // short[9][] at refs[20] whose rows start null.
            Core.allocate((short) 173, 21, 1, 1, this);
            StateMachine.resetLayout(this);
            this.refs[5] = other;
            this.refs[14] = null;
            this.refs[18] = null;
            this.refs[10] = null;
            this.refs[11] = null;
            this.refs[20] = null;
            this.refs[13] = src;
            this.refs[14] = new Sprite[8];
            this.refs[12] = extra;
            this.refs[18] = new Sprite[5];
            this.ints[0] = Buffer.count(src);
            this.refs[10] = new Sprite[9];
            this.refs[11] = new Sprite[9];
            this.refs[20] = new short[9][];
        }
    }

    /**
     * Kind 4 card layout with flags 0 and the given array stored by reference in refs[2].
     */
    public Sprite(Sprite[] sn) {
        Core.allocate((short) 4, 6, 0, 1, this);
        Core.prepareCards(this);
        this.flags = 0;
        this.refs[2] = sn;
    }

    /**
     * All four kinds pass first, second and owner to StateMachine.initNode. Afterwards, 36 adds a
     * Sprite[3] at refs[11] and 119 a Sprite[12] at refs[13]; 73 and the fallback kind 10 add
     * nothing.
     */
    public Sprite(int first, int second, Sprite owner, int type) {
        if (type == 36) {
            Core.allocate((short) 36, 12, 0, 5, this);
            StateMachine.initNode(first, second, owner, this);
            this.refs[11] = null;
            this.refs[11] = new Sprite[3];
        } else if (type == 73) {
            Core.allocate((short) 73, 10, 0, 5, this);
            StateMachine.initNode(first, second, owner, this);
        } else if (type == 119) {
            Core.allocate((short) 119, 14, 0, 5, this);
            StateMachine.initNode(first, second, owner, this);
            this.refs[13] = null;
            this.refs[13] = new Sprite[12];
        } else {
            Core.allocate((short) 10, 12, 0, 5, this);
            StateMachine.initNode(first, second, owner, this);
        }
    }

    /**
     * Kind 148 stores kind-168 copies of first, second, complete and say in refs[1], refs[3],
     * refs[2] and refs[0].
     */
    public Sprite(Sprite first, Sprite second, Sprite third, Sprite say, Sprite complete, Sprite quit) {
        Core.allocate((short) 148, 4, 0, 0, this);
        this.refs[1] = new Sprite(first, 168);
        this.refs[3] = new Sprite(second, 168);
        this.refs[2] = new Sprite(complete, 168);
        this.refs[0] = new Sprite(say, 168);
        new Sprite(third, 168);
    }

    /**
     * Kind 129 with 27 reference slots: list, owner, left, right and extra go to refs[11],
     * refs[5], refs[15], refs[16] and refs[17]. The other slots receive fresh tables, including
     * two short[4][] with null rows at refs[26] and refs[25] and an int[39] at refs[24].
     */
    public Sprite(Sprite list, Sprite owner, Sprite left, Sprite right, Sprite extra) {
        Core.allocate((short) 129, 27, 1, 0, this);
        StateMachine.resetLayout(this);
        this.refs[5] = owner;
        this.refs[19] = null;
        this.refs[12] = null;
        this.refs[23] = null;
        this.refs[20] = null;
        this.refs[18] = null;
        this.refs[26] = null;
        this.refs[21] = null;
        this.refs[13] = null;
        this.refs[25] = null;
        this.refs[14] = null;
        this.refs[24] = null;
        this.refs[11] = list;
        this.refs[15] = left;
        this.refs[16] = right;
        this.refs[17] = extra;
        this.refs[19] = new Sprite[2];
        this.refs[10] = new Sprite[8];
        this.refs[12] = new Sprite[21];
        this.refs[23] = new Sprite[3];
        this.refs[20] = new Sprite[3];
        this.refs[18] = new Sprite[3];
        this.refs[26] = new short[(int)4][];
        this.refs[21] = new Sprite[13];
        this.refs[13] = new Sprite[4];
        this.refs[25] = new short[(int)4][];
        this.refs[14] = new Sprite[4];
        this.refs[24] = new int[39];
    }

    /**
     * type 68 builds a kind-68 card layout around src. Any other type copies length shorts of
     * src.refs[0] from offset into a kind-168 sprite, which case 16 of the one-argument
     * constructor uses with type 8.
     */
    public Sprite(Sprite src, int offset, int length, int type) {
        if (type == 68) {
            Core.allocate((short) 68, 6, 3, 7, this);
            Core.prepareCards(this);
            this.rowIndex = -1;
            this.refs[4] = null;
            this.ints[6] = offset;
            this.ints[2] = 0;
            this.refs[5] = src;
            this.refs[4] = new Sprite[2];
            // Core.measureList reads src.refs[1], which must be a Sprite, and its result goes to
            // ints[4]. offset and length go to ints[6] and ints[1].
            short size = Core.measureList((Sprite) src.refs[1]);
            this.ints[4] = size;
            this.ints[1] = length;
            this.ints[0] = 0;
        } else {
            Core.allocate((short) 168, 1, 0, 0, this);
            Buffer.fillFrom((short[]) src.refs[0], offset, length, this);
        }
    }

    /**
     * position 21 builds kind 21 through Core.link with the given offset (mode 21 of the
     * two-argument constructor passes -1). Any other value builds kind 29 through Buffer.linkIndex
     * with no other sprite.
     */
    public Sprite(Sprite src, int offset, int position) {
        if (position == 21) {
            Core.allocate((short) 21, 3, 0, 2, this);
            Core.link(src, offset, this);
        } else {
            Core.allocate((short) 29, 4, 0, 2, this);
            Buffer.linkIndex(src, offset, null, this);
        }
    }
}
