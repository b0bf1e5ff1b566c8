/*
 * Builds every kind of game object as one Entity class, with one overloaded constructor for each
 * argument shape. Most constructors switch on a type code to pick a branch. Each path first calls
 * Engine.initEntity with a kind number and three counts, and then fills that kind's generic
 * storage: slots for objects and arrays, shortSlots, intSlots, and a few named short fields.
 * Several branches build child Entities of other kinds through the other constructors, so creating
 * one node can create a whole tree of them. Some branches also link nodes through Engine,
 * NodeHelpers, GameCore or MenuLogic, or write into shared roots such as Engine.getRoot() and
 * NodeHelpers.globals. Many different type codes map onto the same initEntity kind and the same
 * setup.
 */
import java.io.InputStream;
import java.util.Vector;

/**
 * Objects are told apart only by the number passed first to Engine.initEntity and by what sits in
 * each slot. A maintainer adding a kind must keep each slot's content type in step with every
 * reader that casts it.
 */
public final class Entity {

    /**
     * equals gives this field meaning: only a value of 57 switches on content comparison. Every
     * constructor in this file that builds text from bytes, digits or a String passes 57 as the
     * first argument of initEntity.
     */
    public short kind;
    /**
     * Holds mixed content by position: child Entities, Entity arrays, primitive arrays, a Vector,
     * a String or an InputStream, depending on the kind. Readers cast by position, so a slot
     * holding the wrong type fails with ClassCastException. In every constructor here, the highest
     * slots index used is below initEntity's second argument. The highest shortSlots index is
     * below the third, and the highest intSlots index is below the fourth. Using a new index means
     * raising the matching count.
     */
    public Object[] slots;
    public short level;
    public short[] shortSlots;
    public short state;
    public short extra;
    public short cursor;
    /**
     * Many action kinds (111, 192, 113, 88, 76, 168, 119 and type 63 of the four-argument copy
     * constructor) start this at -1 rather than 0.
     */
    public short selected;
    public short index;
    /**
     * In the positioned constructors, index 0 receives the x or width value and index 1 the y or
     * height. Index 3 collects flag bits that are OR-ed in rather than assigned.
     */
    public int[] intSlots;
    /**
     * Starts at 255 for kinds 69 and 145. For 145 it is copied from limit.
     */
    public short value;
    public short limit;

    /**
     * Gives content equality only to the text kind 57. Every other kind keeps Object identity, so
     * two separately built nodes of those kinds never compare equal.
     */
    public final boolean equals(Object n) {
        // For kinds other than 57 this defers to Object.equals, so the result is true only when n
        // is this same instance.
        if (kind != 57) {
            return super.equals(n);
        }
        // All three tests must pass: n is an Entity (false for null), its kind matches 57 by
        // NodeHelpers.sameKind, and GameCore.sameBytes finds the two contents equal. The tests
        // short-circuit, so the casts of n only run once instanceof has succeeded.
        final boolean b = (n instanceof Entity) && NodeHelpers.sameKind(((Entity) n).kind, (short) 57) && GameCore.sameBytes((Entity) n, this);
        return b;
    }

    /**
     * Builds positioned nodes. In most branches width goes to intSlots[0] and height to
     * intSlots[1], after the kind's own initialiser has run. Kind 174 instead uses height as
     * intSlots[0] and width as an array length. Kinds 128 and the default hand both values to
     * NodeHelpers.initAt.
     */
    public Entity(int width, int height, int type) {
        switch (type) {
            case 0:
                Engine.initEntity((short) 0, 18, 0, 8, this);
                // The argument to GameCore.initKind differs by kind here: 1 for kinds 0, 51, 65,
                // 82 and 187, 0 for 103, and 3 for 141.
                GameCore.initKind(1, this);
                // Each child array slot is nulled and then given a fresh array: nine entries in
                // slots[17] and 45 each in slots[14] and slots[15].
                this.slots[17] = null;
                this.slots[14] = null;
                this.slots[15] = null;
                this.slots[17] = new Entity[9];
                this.slots[14] = new Entity[45];
                this.slots[15] = new Entity[45];
                this.intSlots[0] = width;
                // The flag is OR-ed in so that any bits initKind has already placed in intSlots[3]
                // survive. Plain assignment would wipe them.
                this.intSlots[3] = this.intSlots[3] | 0x20;
                this.intSlots[1] = height;
                break;
            case 4:
                Engine.initEntity((short) 4, 13, 0, 7, this);
                // intSlots[6] is written after initActor, so the value set here is the one that
                // remains whatever initActor stored there. Kind 4 gets 0, while 117, 130, 160, 164
                // and 169 get 1.
                NodeHelpers.initActor(this);
                this.intSlots[6] = 0;
                this.intSlots[0] = width;
                this.intSlots[1] = height;
                break;
            case 51:
                Engine.initEntity((short) 51, 21, 0, 8, this);
                GameCore.initKind(1, this);
                this.slots[18] = null;
                this.slots[16] = null;
                this.slots[17] = null;
                this.slots[18] = new Entity[11];
                this.slots[16] = new Entity[11];
                this.slots[17] = new Entity[11];
                // The type-111 child is stored in slots[13] first and only then registered through
                // Engine.setChild. The cast at the setChild call relies on that slot already
                // holding it.
                this.slots[13] = new Entity(111);
                this.intSlots[0] = width;
                this.intSlots[3] = this.intSlots[3] | 0x20;
                this.intSlots[1] = height;
                Engine.setChild(this, (Entity) this.slots[13]);
                break;
            case 65:
                Engine.initEntity((short) 65, 15, 0, 9, this);
                GameCore.initKind(1, this);
                this.slots[13] = null;
                this.intSlots[0] = width;
                this.intSlots[3] = this.intSlots[3] | 0x20;
                this.intSlots[1] = height;
                // Kinds 65, 128 and 141 each get a separate type-68 node (three slots, no ints) in
                // slots[6].
                this.slots[6] = new Entity(68);
                break;
            case 82:
                Engine.initEntity((short) 82, 13, 0, 8, this);
                GameCore.initKind(1, this);
                this.intSlots[0] = width;
                this.intSlots[3] = this.intSlots[3] | 0x20;
                this.intSlots[1] = height;
                break;
            case 103:
                Engine.initEntity((short) 103, 13, 0, 8, this);
                GameCore.initKind(0, this);
                this.intSlots[0] = width;
                this.intSlots[1] = height;
                break;
            case 117:
                Engine.initEntity((short) 117, 16, 0, 8, this);
                NodeHelpers.initActor(this);
                this.intSlots[6] = 1;
                // Kind 117 also presets intSlots[7] to 3 and level to 1. Kinds 130 and 164 set
                // level to 1 without touching intSlots[7].
                this.intSlots[7] = 3;
                this.intSlots[0] = width;
                this.intSlots[1] = height;
                this.intSlots[3] = this.intSlots[3] | 0x20;
                this.level = 1;
                break;
            case 128:
                Engine.initEntity((short) 128, 14, 0, 8, this);
                // Here position and style go to NodeHelpers.initAt with style 3. The default
                // branch uses the same call with style 0.
                NodeHelpers.initAt(width, height, 3, this);
                this.slots[13] = null;
                this.slots[13] = new Entity[2];
                this.slots[6] = new Entity(68);
                break;
            case 130:
                Engine.initEntity((short) 130, 13, 0, 7, this);
                NodeHelpers.initActor(this);
                this.intSlots[6] = 1;
                this.intSlots[0] = width;
                this.intSlots[3] = this.intSlots[3] | 0x20;
                this.intSlots[1] = height;
                this.level = 1;
                break;
            case 141:
                Engine.initEntity((short) 141, 13, 0, 8, this);
                GameCore.initKind(3, this);
                this.intSlots[0] = width;
                this.intSlots[1] = height;
                this.slots[6] = new Entity(68);
                break;
            case 160:
                Engine.initEntity((short) 160, 13, 0, 7, this);
                NodeHelpers.initActor(this);
                this.intSlots[6] = 1;
                this.intSlots[0] = width;
                this.intSlots[1] = height;
                this.intSlots[3] = this.intSlots[3] | 0x20;
                break;
            case 164:
                Engine.initEntity((short) 164, 13, 0, 7, this);
                NodeHelpers.initActor(this);
                this.intSlots[6] = 1;
                this.intSlots[0] = width;
                this.intSlots[3] = this.intSlots[3] | 0x20;
                this.intSlots[1] = height;
                this.level = 1;
                break;
            case 169:
                Engine.initEntity((short) 169, 14, 0, 8, this);
                NodeHelpers.initActor(this);
                // Kind 169 presets intSlots[7] to 5000 before the position is stored.
                this.intSlots[7] = 5000;
                this.intSlots[0] = width;
                this.intSlots[1] = height;
                this.intSlots[6] = 1;
                break;
            case 174:
                Engine.initEntity((short) 174, 1, 0, 2, this);
                this.slots[0] = null;
                this.intSlots[0] = height;
                // slots[0] stays null when width is 0. For example, width 0 and height 7 gives
                // intSlots[0] = 7 and no array, while width 4 gives an int[4]. A negative width
                // makes the array allocation throw NegativeArraySizeException.
                if (width != 0) {
                    this.slots[0] = new int[width];
                }
                break;
            case 187:
                Engine.initEntity((short) 187, 15, 0, 8, this);
                GameCore.initKind(1, this);
                this.slots[14] = null;
                this.slots[14] = new Entity[7];
                this.intSlots[0] = width;
                this.intSlots[3] = this.intSlots[3] | 0x20;
                this.intSlots[1] = height;
                break;
            default:
                // Any unlisted type becomes kind 37 positioned by initAt with style 0. This is the
                // same result as the default of the four-int constructor.
                Engine.initEntity((short) 37, 13, 0, 8, this);
                NodeHelpers.initAt(width, height, 0, this);
                break;
        }
    }

    /**
     * Builds nodes that need only a type code. The switch groups many codes onto one initEntity
     * kind. For example, 0, 2, 22 and fourteen others all become kind 189, and 4, 28, 117 and
     * others all become kind 55. Type 169 here joins the 166 group, unlike the width-and-height
     * constructor, which has its own 169 branch. Some branches construct further Entities, so this
     * constructor recurses through itself.
     */
    public Entity(int type) {
        switch (type) {
            case 0:
            case 2:
            case 22:
            case 37:
            case 51:
            case 62:
            case 65:
            case 77:
            case 82:
            case 103:
            case 104:
            case 128:
            case 141:
            case 167:
            case 185:
            case 187:
            case 189:
                // Each code in this group yields the same kind 189 with initKind(0). The requested
                // code is not recorded separately, so callers cannot later tell which one was
                // asked for.
                Engine.initEntity((short) 189, 13, 0, 8, this);
                GameCore.initKind(0, this);
                break;
            case 1:
                Engine.initEntity((short) 1, 2, 0, 0, this);
                break;
            case 3:
                Engine.initEntity((short) 3, 0, 0, 0, this);
                break;
            case 4:
            case 28:
            case 55:
            case 117:
            case 130:
            case 160:
            case 164:
                // intSlots[6] is forced to 0 after initActor. The (size, type) constructor uses
                // this same group but stores size there instead.
                Engine.initEntity((short) 55, 13, 0, 7, this);
                NodeHelpers.initActor(this);
                this.intSlots[6] = 0;
                break;
            case 5:
            case 39:
            case 44:
            case 96:
            case 99:
            case 147:
                // Screen-type codes share kind 96 with one shortSlot. GameCore.initScreen prepares
                // them, and no parent is attached here, unlike the screen constructors that take
                // one.
                Engine.initEntity((short) 96, 5, 1, 0, this);
                GameCore.initScreen(this);
                break;
            case 6:
                Engine.initEntity((short) 6, 4, 0, 3, this);
                this.slots[2] = null;
                this.slots[3] = null;
                this.intSlots[2] = 0;
                // slots[1] receives a fresh type-57 text node, and slots[2] and slots[3] start
                // null with intSlots[2] at 0.
                this.slots[1] = new Entity(57);
                break;
            case 7:
            case 31:
            case 61:
            case 73:
            case 74:
            case 85:
            case 131:
            case 149:
            case 150:
            case 155:
            case 177:
            case 194:
                // Twelve codes collapse into kind 73 with no slots, shorts or ints at all.
                Engine.initEntity((short) 73, 0, 0, 0, this);
                break;
            case 9:
                Engine.initEntity((short) 9, 1, 0, 3, this);
                NodeHelpers.initList(this);
                break;
            case 10:
                Engine.initEntity((short) 10, 2, 0, 0, this);
                this.slots[1] = new Entity(1);
                // Requires GameCore.getState() to return an Entity whose slots[1] is a non-empty
                // Entity array. Otherwise the cast or the index fails. slots[0] shares that
                // array's first element rather than copying it.
                this.slots[0] = ((Entity[]) GameCore.getState().slots[1])[0];
                this.level = 1;
                break;
            case 11:
                Engine.initEntity((short) 11, 9, 6, 2, this);
                GameCore.initKindM(this);
                break;
            case 12:
            case 20:
            case 90:
                Engine.initEntity((short) 12, 0, 0, 0, this);
                break;
            case 14:
            case 100:
            case 125:
                Engine.initEntity((short) 14, 2, 0, 0, this);
                GameCore.initKindAc(this);
                break;
            case 15:
                Engine.initEntity((short) 15, 3, 0, 0, this);
                GameCore.initKindAc(this);
                break;
            case 16:
                Engine.initEntity((short) 16, 1, 0, 1, this);
                this.slots[0] = null;
                // Allocates 156 shorts and records the length 156 in intSlots[0] before
                // MenuLogic.shuffleTable runs, so the shuffle can read both.
                this.slots[0] = new short[156];
                this.intSlots[0] = 156;
                MenuLogic.shuffleTable(this);
                break;
            case 17:
                Engine.initEntity((short) 17, 5, 0, 6, this);
                this.level = 0;
                break;
            case 18:
                Engine.initEntity((short) 18, 0, 0, 0, this);
                break;
            case 19:
                Engine.initEntity((short) 19, 0, 0, 0, this);
                // Writes directly into the shared root: indexes 20 and 26 receive 5, and 22, 23
                // and 27 receive 6. Building this kind therefore changes global state as well as
                // this node.
                Engine.setShortAt(20, 5, Engine.getRoot());
                Engine.setShortAt(26, 5, Engine.getRoot());
                Engine.setShortAt(22, 6, Engine.getRoot());
                Engine.setShortAt(23, 6, Engine.getRoot());
                Engine.setShortAt(27, 6, Engine.getRoot());
                break;
            case 21:
                Engine.initEntity((short) 21, 0, 0, 0, this);
                break;
            case 23:
                Engine.initEntity((short) 23, 2, 0, 1, this);
                // slots[1] gets a type-83 node and slots[0] a type-27 counter node, while level
                // and intSlots[0] both start at 0.
                this.slots[1] = new Entity(83);
                this.slots[0] = new Entity(27);
                this.level = 0;
                this.intSlots[0] = 0;
                break;
            case 24:
            case 48:
            case 60:
            case 64:
            case 67:
            case 80:
            case 107:
            case 111:
            case 115:
            case 121:
            case 129:
            case 138:
            case 143:
            case 172:
            case 186:
            case 199:
                // Sixteen codes share kind 111, with five slots and one shortSlot. They are
                // prepared by initKindAc and given no selection (-1).
                Engine.initEntity((short) 111, 5, 1, 0, this);
                GameCore.initKindAc(this);
                this.selected = -1;
                break;
            case 25:
                Engine.initEntity((short) 25, 0, 0, 0, this);
                break;
            case 26:
            case 32:
                Engine.initEntity((short) 32, 0, 0, 0, this);
                break;
            case 27: {
                Engine.initEntity((short) 27, 1, 0, 0, this);
                this.slots[0] = null;
                // Eleven counters, all starting at zero, become slots[0]. Java would already zero
                // a new int array, and the loop makes that starting state explicit.
                int[] counters = new int[11];
                for (int i = 0; i < 11; i++) {
                    counters[i] = 0;
                }
                this.slots[0] = counters;
                break;
            }
            case 29:
            case 105:
                Engine.initEntity((short) 29, 2, 0, 1, this);
                NodeHelpers.initBuffer(this);
                break;
            case 30:
                Engine.initEntity((short) 30, 5, 0, 8, this);
                this.slots[1] = null;
                this.slots[0] = null;
                this.slots[3] = null;
                this.slots[4] = null;
                this.slots[2] = null;
                // Five parallel int[4] arrays fill slots[0] through slots[4], and intSlots[1]
                // starts at -1.
                this.slots[1] = new int[4];
                this.slots[0] = new int[4];
                this.slots[3] = new int[4];
                this.slots[4] = new int[4];
                this.slots[2] = new int[4];
                this.intSlots[1] = -1;
                break;
            case 33:
                Engine.initEntity((short) 33, 3, 0, 0, this);
                GameCore.clearParent(this);
                break;
            case 34:
                Engine.initEntity((short) 34, 3, 0, 0, this);
                GameCore.initKindAc(this);
                // The short[3] stored here matches the three-element arrays that case 163 passes
                // to MenuLogic.setShorts for its type-34 panel.
                this.slots[2] = new short[3];
                break;
            case 35:
                Engine.initEntity((short) 35, 1, 0, 0, this);
                this.slots[0] = null;
                break;
            case 38:
                Engine.initEntity((short) 38, 3, 0, 1, this);
                NodeHelpers.initBuffer(this);
                break;
            case 42:
                Engine.initEntity((short) 42, 0, 0, 0, this);
                break;
            case 45:
                Engine.initEntity((short) 45, 2, 0, 0, this);
                GameCore.clearParent(this);
                break;
            case 46: {
                Engine.initEntity((short) 46, 16, 0, 0, this);
                // Builds a composite of thirteen child nodes, one per slot. Several of these
                // constructors recurse further: 10 reads global state, 23 builds two more children
                // and 163 links itself to the root. The order matters where one child is wired to
                // others.
                this.slots[9] = new Entity(176);
                this.slots[10] = new Entity(10);
                this.slots[14] = new Entity(118);
                this.slots[15] = new Entity(30);
                this.slots[5] = new Entity(92);
                this.slots[7] = new Entity(50);
                this.slots[3] = new Entity(183);
                this.slots[0] = new Entity(87);
                this.slots[6] = new Entity(23);
                this.slots[8] = new Entity(94);
                this.slots[13] = new Entity(163);
                this.slots[12] = new Entity(195);
                this.slots[4] = new Entity(75);
                // slots[12] and slots[13] must already be filled before the type-75 node is
                // linked. Its slots[1] takes slots[13] and its slots[0] takes slots[12], sharing
                // references rather than copies.
                Entity linkNode = (Entity) this.slots[4];
                Entity linkTarget = (Entity) this.slots[12];
                linkNode.slots[1] = (Entity) this.slots[13];
                linkNode.slots[0] = linkTarget;
                this.slots[2] = new Entity[28];
                this.slots[1] = new Entity(162);
                // The type-162 grid's slots[1] is replaced with a four-column table copied element
                // by element from {7, 8, 9, 10}, and its intSlots[2] records the count 4.
                int[] columns = {7, 8, 9, 10};
                Entity grid = (Entity) this.slots[1];
                grid.slots[1] = null;
                grid.slots[1] = new int[4];
                grid.intSlots[2] = 4;
                for (int i = 0; i < 4; i++) {
                    ((int[]) grid.slots[1])[i] = columns[i];
                }
                // each entry is registered in slots[2] under the index it reports
                int[] values0 = {15, 14, 15, 16};
                // The ids passed to fillEntry are 0 and 15 through 27, all within the 28-entry
                // array in slots[2]. Two entries that reported the same index would leave only the
                // later one stored. Types 148 and 114 both preset intSlots[1] to 28, the same
                // length.
                Entity entry0 = new Entity(148);
                GameCore.fillEntry(0, values0, 4, 2, entry0);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry0)] = entry0;
                int[] values22 = {8, 9, 10, 13};
                Entity entry22 = new Entity(148);
                GameCore.fillEntry(22, values22, 4, 1, entry22);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry22)] = entry22;
                int[] values23 = {8, 9, 10, 11};
                Entity entry23 = new Entity(148);
                GameCore.fillEntry(23, values23, 4, 1, entry23);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry23)] = entry23;
                int[] values24 = {8, 9, 10, 12};
                Entity entry24 = new Entity(148);
                GameCore.fillEntry(24, values24, 4, 1, entry24);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry24)] = entry24;
                int[] values25 = {8, 8, 8, 8};
                Entity entry25 = new Entity(148);
                GameCore.fillEntry(25, values25, 4, 4, entry25);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry25)] = entry25;
                int[] values26 = {9, 9, 9, 9};
                Entity entry26 = new Entity(148);
                GameCore.fillEntry(26, values26, 4, 1, entry26);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry26)] = entry26;
                int[] values16 = {14, 11, 8, 8};
                Entity entry16 = new Entity(114);
                GameCore.fillEntry(16, values16, 4, 1, entry16);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry16)] = entry16;
                int[] values15 = {16, 13, 10, 10};
                Entity entry15 = new Entity(114);
                GameCore.fillEntry(15, values15, 4, 2, entry15);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry15)] = entry15;
                int[] values17 = {15, 15, 7, 7};
                Entity entry17 = new Entity(114);
                GameCore.fillEntry(17, values17, 4, 0, entry17);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry17)] = entry17;
                int[] values18 = {10, 10, 10, 10};
                Entity entry18 = new Entity(148);
                GameCore.fillEntry(18, values18, 4, 3, entry18);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry18)] = entry18;
                int[] values19 = {10, 10, 10, 11};
                Entity entry19 = new Entity(114);
                GameCore.fillEntry(19, values19, 4, 0, entry19);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry19)] = entry19;
                int[] values20 = {10, 10, 10, 12};
                Entity entry20 = new Entity(114);
                GameCore.fillEntry(20, values20, 4, 3, entry20);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry20)] = entry20;
                int[] values21 = {11, 11, 11, 11};
                Entity entry21 = new Entity(148);
                GameCore.fillEntry(21, values21, 4, 3, entry21);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry21)] = entry21;
                int[] values27 = {12, 12, 12, 12};
                Entity entry27 = new Entity(148);
                GameCore.fillEntry(27, values27, 4, 2, entry27);
                ((Entity[]) this.slots[2])[MenuLogic.entryIndex(entry27)] = entry27;
                // slots[11] is filled last with a type-6 node, which itself builds a type-57 text
                // child.
                this.slots[11] = new Entity(6);
                break;
            }
            case 47:
                Engine.initEntity((short) 47, 0, 0, 0, this);
                break;
            case 50:
                Engine.initEntity((short) 50, 1, 0, 0, this);
                break;
            case 52:
                Engine.initEntity((short) 52, 0, 0, 0, this);
                break;
            case 54:
                Engine.initEntity((short) 54, 2, 0, 0, this);
                break;
            case 56:
                Engine.initEntity((short) 56, 0, 0, 0, this);
                break;
            case 57:
                Engine.initEntity((short) 57, 1, 0, 0, this);
                // Uses the same copy routine as the digit constructors, whose third argument is a
                // byte count. Here the count is 0, so no byte of the one-byte source array is
                // taken.
                MenuLogic.copyBytes(new byte[]{0}, 0, 0, this);
                break;
            case 58:
                Engine.initEntity((short) 58, 6, 3, 1, this);
                GameCore.initKindAc(this);
                this.cursor = 0;
                // The cursor starts at 0, slots[3] holds a fresh text node and shortSlots[1] is
                // set to 1.
                this.slots[3] = new Entity(57);
                this.shortSlots[1] = 1;
                break;
            case 59:
                Engine.initEntity((short) 59, 0, 0, 0, this);
                break;
            case 63:
            case 119:
            case 192:
                Engine.initEntity((short) 192, 4, 1, 0, this);
                GameCore.initKindAc(this);
                // Codes 63, 119 and 192 share kind 192 with four slots and no selection. The
                // (Entity, int) constructor and the four-argument copy constructor build 119 and
                // 63 differently.
                this.selected = -1;
                break;
            case 66:
                Engine.initEntity((short) 66, 0, 0, 0, this);
                break;
            case 68:
                Engine.initEntity((short) 68, 3, 0, 0, this);
                break;
            case 69:
                Engine.initEntity((short) 69, 2, 0, 0, this);
                // The value field starts at 255. Case 137 wraps one of these nodes, and case 145
                // creates one inside each of its entries.
                this.value = 255;
                break;
            case 72:
                Engine.initEntity((short) 72, 0, 0, 0, this);
                break;
            case 75:
                Engine.initEntity((short) 75, 2, 0, 0, this);
                break;
            case 76:
                Engine.initEntity((short) 76, 8, 4, 4, this);
                GameCore.initKindAc(this);
                this.selected = -1;
                this.shortSlots[1] = 1;
                // Both int markers start at -1. shortSlots[1] is first set to 1 and then to 0 a
                // few lines later, so its final value is 0, while shortSlots[3] ends at 1.
                this.intSlots[2] = -1;
                this.intSlots[3] = -1;
                this.shortSlots[3] = 1;
                this.shortSlots[1] = 0;
                break;
            case 78:
                Engine.initEntity((short) 78, 1, 0, 2, this);
                // Presets intSlots[0] to 103 and index to 11.
                this.intSlots[0] = 103;
                this.index = 11;
                break;
            case 79:
                Engine.initEntity((short) 79, 0, 0, 0, this);
                break;
            case 83:
                Engine.initEntity((short) 83, 1, 0, 4, this);
                this.slots[0] = null;
                // A four-int table sits in slots[0], with intSlots[2] and intSlots[3] set to 1
                // before NodeHelpers.reset runs on the node.
                this.intSlots[2] = 1;
                this.slots[0] = new int[4];
                this.intSlots[3] = 1;
                NodeHelpers.reset(this);
                break;
            case 84:
                Engine.initEntity((short) 84, 0, 0, 0, this);
                break;
            case 87:
                Engine.initEntity((short) 87, 1, 0, 1, this);
                this.slots[0] = null;
                this.intSlots[0] = -1;
                this.slots[0] = new int[9];
                // intSlots[0] starts at -1 and slots[0] is a nine-int table. Options 8, 7, 6, 5, 4
                // and 2 are then enabled in that order, leaving 3, 1 and 0 untouched by this
                // constructor.
                GameCore.enableOption(8, this);
                GameCore.enableOption(7, this);
                GameCore.enableOption(6, this);
                GameCore.enableOption(5, this);
                GameCore.enableOption(4, this);
                GameCore.enableOption(2, this);
                break;
            case 88:
                Engine.initEntity((short) 88, 8, 3, 2, this);
                GameCore.initKindAc(this);
                this.selected = -1;
                this.shortSlots[1] = 1;
                break;
            case 89:
                Engine.initEntity((short) 89, 0, 0, 0, this);
                break;
            case 91:
            case 197:
                Engine.initEntity((short) 91, 1, 0, 1, this);
                // Codes 91 and 197 give kind 91 with intSlots[0] at -1. The text-label
                // constructors build a different kind 197.
                this.intSlots[0] = -1;
                break;
            case 92: {
                Engine.initEntity((short) 92, 2, 0, 3, this);
                this.slots[1] = null;
                // Three fixed int constants are stored in intSlots[2], intSlots[0] and intSlots[1]
                // in that order.
                this.intSlots[2] = 2490444;
                this.intSlots[0] = 2261061;
                this.intSlots[1] = 2883672;
                Entity empty = new Entity(57);
                // Wraps the text "gamelib" joined with a fresh type-57 node in a type-175 node.
                // That goes through the (Entity, int) constructor, which copies the text and calls
                // MenuLogic.loadResource. slots[1] then gets a 103-entry Entity array.
                this.slots[0] = new Entity(NodeHelpers.concat(GameCore.fromString("gamelib"), empty), 175);
                this.slots[1] = new Entity[103];
                break;
            }
            case 93:
                Engine.initEntity((short) 93, 7, 0, 1, this);
                // java.util.Vector(0, 32) starts with no capacity and grows by 32 elements at a
                // time.
                this.slots[6] = new Vector(0, 32);
                break;
            case 94:
                Engine.initEntity((short) 94, 0, 0, 1, this);
                this.intSlots[0] = 2;
                break;
            case 95:
                Engine.initEntity((short) 95, 1, 0, 0, this);
                this.slots[0] = null;
                this.slots[0] = new Entity[2];
                this.index = 1;
                // index starts at 1, and both entries of the two-element array are separate
                // type-108 nodes, each owning its own short[7].
                for (int i = 0; i < 2; i++) {
                    ((Entity[]) this.slots[0])[i] = new Entity(108);
                }
                break;
            case 97:
                Engine.initEntity((short) 97, 2, 0, 3, this);
                NodeHelpers.initList(this);
                this.slots[1] = null;
                break;
            case 98:
                Engine.initEntity((short) 98, 1, 0, 0, this);
                GameCore.clearParent(this);
                break;
            case 102:
                Engine.initEntity((short) 102, 0, 0, 0, this);
                break;
            case 106:
            case 112:
            case 126:
            case 142:
            case 156:
            case 179:
            case 181:
            case 193:
            case 196:
                // Nine codes share kind 156 with six slots and four ints, and
                // NodeHelpers.initWidget prepares them.
                Engine.initEntity((short) 156, 6, 0, 4, this);
                NodeHelpers.initWidget(this);
                break;
            case 108:
                Engine.initEntity((short) 108, 1, 0, 0, this);
                this.slots[0] = null;
                this.slots[0] = new short[7];
                break;
            case 109:
                Engine.initEntity((short) 109, 0, 0, 0, this);
                break;
            case 110:
                Engine.initEntity((short) 110, 2, 0, 1, this);
                this.slots[0] = null;
                this.slots[1] = null;
                // Fresh arrays of eight and four Entities go in slots[0] and slots[1].
                this.slots[0] = new Entity[8];
                this.slots[1] = new Entity[4];
                break;
            case 113:
                Engine.initEntity((short) 113, 5, 1, 0, this);
                GameCore.initKindAc(this);
                this.selected = -1;
                break;
            case 114:
                Engine.initEntity((short) 114, 1, 0, 4, this);
                this.slots[0] = null;
                // Identical in layout to type 148: slots[0] null and intSlots[1] preset to 28.
                this.intSlots[1] = 28;
                break;
            case 116:
                Engine.initEntity((short) 116, 4, 0, 0, this);
                // slots[0] to slots[3] each receive their own text node built from a fixed string
                // by the (Entity, int) copy constructor.
                this.slots[1] = new Entity(GameCore.fromString("static"), 57);
                this.slots[3] = new Entity(GameCore.fromString("wap"), 57);
                this.slots[2] = new Entity(GameCore.fromString("wapstatic"), 57);
                new Entity(GameCore.fromString(""), 57);
                this.slots[0] = new Entity(GameCore.fromString("NULL"), 57);
                break;
            case 118:
                Engine.initEntity((short) 118, 0, 0, 1, this);
                this.intSlots[0] = 0;
                break;
            case 122:
                Engine.initEntity((short) 122, 0, 0, 0, this);
                break;
            case 123:
                Engine.initEntity((short) 123, 0, 0, 0, this);
                break;
            case 124: {
                Engine.initEntity((short) 124, 11, 6, 2, this);
                GameCore.initKindM(this);
                // Casting the millisecond clock to int keeps only its low 32 bits, so the stored
                // value can be negative. It is written into the shared NodeHelpers.globals before
                // any child is built.
                int levelId = (int) System.currentTimeMillis();
                NodeHelpers.globals.intSlots[0] = levelId;
                this.slots[10] = new Entity(46);
                ((Entity) this.slots[10]).level = (short) (NodeHelpers.isEnabled(this) ? 1 : 0);
                MenuLogic.linkTo(this, (Entity) Engine.getRoot().slots[6]);
                short difficulty = MenuLogic.getSize(NodeHelpers.current());
                Entity gameState = Engine.getRoot();
                Entity saveStateEntity;
                // Only sizes 11, 14, 9, 19 and 12 produce a type-122 node, and any other size
                // leaves null. These are the same five values case 176 lists. For example, a size
                // of 14 installs a node, while 10 clears the root slot.
                if (11 == difficulty) {
                    saveStateEntity = new Entity(122);
                } else if (14 == difficulty) {
                    saveStateEntity = new Entity(122);
                } else if (9 == difficulty) {
                    saveStateEntity = new Entity(122);
                } else if (19 == difficulty) {
                    saveStateEntity = new Entity(122);
                } else if (12 == difficulty) {
                    saveStateEntity = new Entity(122);
                } else {
                    saveStateEntity = null;
                }
                // The root's slots[9] is replaced on every construction of this kind, so a
                // previous value there is dropped even when the new one is null.
                gameState.slots[9] = null;
                gameState.slots[9] = saveStateEntity;
                break;
            }
            case 127:
                Engine.initEntity((short) 127, 2, 0, 0, this);
                break;
            case 132:
                Engine.initEntity((short) 132, 3, 0, 0, this);
                // slots[1] gets its own empty String object, and slots[0] is left null.
                this.slots[1] = new String();
                this.slots[0] = null;
                break;
            case 133:
                Engine.initEntity((short) 133, 0, 0, 0, this);
                break;
            case 134:
                Engine.initEntity((short) 134, 4, 0, 2, this);
                GameCore.initKindAc(this);
                this.slots[3] = null;
                this.intSlots[1] = 0;
                this.state = 1;
                // state starts at 1, intSlots[1] at 0, and slots[3] holds ten Entity places.
                this.slots[3] = new Entity[10];
                break;
            case 137:
                Engine.initEntity((short) 137, 1, 0, 0, this);
                this.slots[0] = new Entity(69);
                break;
            case 144:
                Engine.initEntity((short) 144, 0, 0, 0, this);
                break;
            case 145: {
                Engine.initEntity((short) 145, 2, 0, 0, this);
                this.slots[1] = null;
                // limit is set before value copies it, so both end at 255.
                this.limit = 255;
                this.slots[0] = new Entity(146);
                this.value = this.limit;
                // The node is published into NodeHelpers.globals.slots[3] before its entries array
                // is attached, and slots[1] is assigned only at the end of this case.
                NodeHelpers.globals.slots[3] = this;
                Entity[] entries = new Entity[1];
                for (int i = 0; i < 1; i++) {
                    entries[i] = new Entity(137);
                }
                this.slots[1] = entries;
                break;
            }
            case 146:
                Engine.initEntity((short) 146, 2, 0, 1, this);
                // Two parallel four-place tables: Entities in slots[0] and ints in slots[1].
                this.slots[0] = new Entity[4];
                this.slots[1] = new int[4];
                break;
            case 148:
                Engine.initEntity((short) 148, 1, 0, 4, this);
                this.slots[0] = null;
                this.intSlots[1] = 28;
                break;
            case 151:
                Engine.initEntity((short) 151, 0, 0, 0, this);
                break;
            case 153:
                Engine.initEntity((short) 153, 2, 0, 0, this);
                break;
            case 154:
                Engine.initEntity((short) 154, 0, 0, 0, this);
                break;
            case 157:
                Engine.initEntity((short) 157, 0, 0, 0, this);
                break;
            case 158:
                Engine.initEntity((short) 158, 1, 0, 0, this);
                this.slots[0] = new Entity(132);
                break;
            case 161:
                Engine.initEntity((short) 161, 0, 0, 0, this);
                break;
            case 162:
                Engine.initEntity((short) 162, 3, 0, 4, this);
                this.slots[1] = null;
                this.slots[2] = null;
                // The type-111 child goes into slots[0] before Engine.setChild links it, and
                // slots[2] then receives fourteen ints.
                this.slots[0] = new Entity(111);
                Engine.setChild(this, (Entity) this.slots[0]);
                this.slots[2] = new int[14];
                break;
            case 163: {
                Engine.initEntity((short) 163, 8, 0, 0, this);
                // A type-111 child in slots[4] is linked as the child, and a type-110 node sits in
                // slots[6].
                this.slots[4] = new Entity(111);
                this.slots[6] = new Entity(110);
                Engine.setChild(this, (Entity) this.slots[4]);
                Entity root = Engine.getRoot();
                // One copy of NodeHelpers.defaultShorts is made and loaded into both the type-192
                // node and the type-34 panel, so the two are loaded from the same array.
                short[] temp = NodeHelpers.copyShorts(NodeHelpers.defaultShorts);
                this.slots[7] = new Entity(192);
                MenuLogic.loadShorts(temp, (Entity) this.slots[7]);
                MenuLogic.bindRoot(root, (Entity) this.slots[7]);
                this.slots[5] = new Entity(34);
                Entity panel = (Entity) this.slots[5];
                // The panel is given three zero shorts before the shared table is loaded. After
                // binding to the root, only this panel, not slots[7], receives MenuLogic.refresh.
                short[] zeros = {0, 0, 0};
                MenuLogic.setShorts(zeros, panel);
                MenuLogic.loadShorts(temp, (Entity) this.slots[5]);
                MenuLogic.bindRoot(root, (Entity) this.slots[5]);
                MenuLogic.refresh((Entity) this.slots[5]);
                break;
            }
            case 165:
                Engine.initEntity((short) 165, 0, 0, 0, this);
                break;
            case 166:
            case 169:
                Engine.initEntity((short) 166, 12, 0, 7, this);
                NodeHelpers.initActor(this);
                break;
            case 168:
                Engine.initEntity((short) 168, 5, 6, 0, this);
                GameCore.initKindAc(this);
                this.selected = -1;
                // Besides no selection, shortSlots[4] starts at -1.
                this.shortSlots[4] = -1;
                break;
            case 173:
                Engine.initEntity((short) 173, 5, 0, 1, this);
                GameCore.initKindAc(this);
                // slots[4] is a one-element int array.
                this.slots[4] = new int[1];
                break;
            case 174:
                Engine.initEntity((short) 174, 1, 0, 2, this);
                this.slots[0] = null;
                // Without a width, kind 174 leaves slots[0] null and presets intSlots[0] to 32.
                this.intSlots[0] = 32;
                break;
            case 176: {
                Engine.initEntity((short) 176, 1, 0, 0, this);
                this.slots[0] = null;
                this.level = 11;
                this.index = 2;
                // level starts at 11 and index at 2, and slots[0] gets its own copy of the five
                // values 9, 11, 12, 14 and 19.
                short[] levels = {9, 11, 12, 14, 19};
                this.slots[0] = new short[5];
                for (int i = 0; i < 5; i++) {
                    ((short[]) this.slots[0])[i] = levels[i];
                }
                break;
            }
            case 178:
                Engine.initEntity((short) 178, 1, 0, 3, this);
                this.slots[0] = null;
                // Five shorts in slots[0], with intSlots[1] = 10 and intSlots[2] = 0 set before
                // NodeHelpers.reset.
                this.slots[0] = new short[5];
                this.intSlots[1] = 10;
                this.intSlots[2] = 0;
                NodeHelpers.reset(this);
                break;
            case 180:
                Engine.initEntity((short) 180, 1, 0, 0, this);
                break;
            case 183: {
                Engine.initEntity((short) 183, 1, 0, 0, this);
                // Each of the two entries joins a number text (1 or 2) with the shared text built
                // from "a" and a fresh type-57 node. The position comes from MenuLogic.offsetOf,
                // with arguments 3 and 36.
                this.slots[0] = new Entity[2];
                Entity flipFlags = new Entity(57);
                Entity arg0Deref = new Entity(NodeHelpers.concat(GameCore.fromString("a"), flipFlags), 57);
                ((Entity[]) this.slots[0])[0] = new Entity(NodeHelpers.concat(new Entity(1, 57), arg0Deref), MenuLogic.offsetOf(this), 3, 36);
                ((Entity[]) this.slots[0])[1] = new Entity(NodeHelpers.concat(new Entity(2, 57), arg0Deref), MenuLogic.offsetOf(this), 3, 36);
                break;
            }
            case 190:
                Engine.initEntity((short) 190, 0, 0, 0, this);
                break;
            case 191:
                Engine.initEntity((short) 191, 4, 0, 0, this);
                // Four slots, with slots[0], slots[1] and slots[3] explicitly null.
                this.slots[3] = null;
                this.slots[0] = null;
                this.slots[1] = null;
                break;
            case 195:
                Engine.initEntity((short) 195, 2, 0, 1, this);
                break;
            case 198:
                Engine.initEntity((short) 198, 0, 0, 0, this);
                break;
            default:
                // Any code not listed becomes kind 200 with no storage.
                Engine.initEntity((short) 200, 0, 0, 0, this);
                break;
        }
    }

    /**
     * Builds nodes whose one extra number is a count, a value or a size. The default branch sends
     * that number to GameCore.initKind under kind 189.
     */
    public Entity(int size, int type) {
        switch (type) {
            case 4:
            case 28:
            case 55:
            case 117:
            case 130:
            case 160:
            case 164:
                Engine.initEntity((short) 55, 13, 0, 7, this);
                NodeHelpers.initActor(this);
                // Same actor group as the single-argument constructor, but intSlots[6] holds the
                // caller's size instead of 0.
                this.intSlots[6] = size;
                break;
            case 57: {
                Engine.initEntity((short) 57, 1, 0, 0, this);
                // MenuLogic.copyBytes takes bytes from start up to index 15 of the 16-byte buffer.
                // So formatNumber must leave its digits ending at the last index and return where
                // they begin. If it returns 14, two bytes are copied.
                byte[] digits = new byte[16];
                int start = Engine.formatNumber(digits, size);
                MenuLogic.copyBytes(digits, start, 16 - start, this);
                break;
            }
            case 97:
                Engine.initEntity((short) 97, 2, 0, 3, this);
                NodeHelpers.initList(this);
                this.slots[1] = null;
                // slots[0] must already be a Vector after initList, or the cast fails. A size of 5
                // gives ten shorts and a Vector of five elements, padded with nulls by setSize. A
                // negative size makes the allocation throw.
                this.slots[1] = new short[size * 2];
                ((Vector) this.slots[0]).setSize(size);
                break;
            case 105:
                Engine.initEntity((short) 105, 2, 0, 1, this);
                NodeHelpers.initBuffer(this);
                // value holds the size truncated to short, level starts at 0 and intSlots[0] at 1.
                this.value = (short) size;
                this.level = 0;
                this.intSlots[0] = 1;
                break;
            case 184:
                Engine.initEntity((short) 184, 1, 0, 2, this);
                this.slots[0] = null;
                this.intSlots[0] = size;
                // The byte array's length is also recorded in intSlots[0]. A negative size throws
                // NegativeArraySizeException.
                this.slots[0] = new byte[size];
                break;
            default:
                Engine.initEntity((short) 189, 13, 0, 8, this);
                GameCore.initKind(size, this);
                break;
        }
    }

    /**
     * Codes 126, 179 and 193 differ only in the kind passed to initEntity, and all go through
     * MenuLogic.initBox with the same three values. Other codes fall back to a type-37 node placed
     * by initAt.
     */
    public Entity(int x, int y, int style, int type) {
        switch (type) {
            case 126:
                Engine.initEntity((short) 126, 6, 0, 5, this);
                MenuLogic.initBox(x, y, style, this);
                break;
            case 179:
                Engine.initEntity((short) 179, 6, 0, 5, this);
                MenuLogic.initBox(x, y, style, this);
                break;
            case 193:
                Engine.initEntity((short) 193, 6, 0, 5, this);
                MenuLogic.initBox(x, y, style, this);
                break;
            default:
                Engine.initEntity((short) 37, 13, 0, 8, this);
                NodeHelpers.initAt(x, y, style, this);
                break;
        }
    }

    /**
     * Makes a type-57 text node from a Java String via GameCore.fromString and copyText.
     */
    public Entity(String text) {
        Engine.initEntity((short) 57, 1, 0, 0, this);
        GameCore.copyText(GameCore.fromString(text), this);
    }

    /**
     * Type 70 keeps two slots. Every other type becomes kind 170 with three slots. Both fill from
     * the int array through NodeHelpers.initFromInts.
     */
    public Entity(int[] values, int type) {
        if (type != 70) {
            Engine.initEntity((short) 170, 3, 0, 0, this);
            NodeHelpers.initFromInts(values, this);
            return;
        }
        Engine.initEntity((short) 70, 2, 0, 0, this);
        NodeHelpers.initFromInts(values, this);
    }

    /**
     * Copies from index 0 for the length MenuLogic.lengthOf reports, which need not be the whole
     * array length.
     */
    public Entity(byte[] data) {
        Engine.initEntity((short) 57, 1, 0, 0, this);
        MenuLogic.copyBytes(data, 0, MenuLogic.lengthOf(data), this);
    }

    /**
     * Kind 62 gets initKind(1), four extra ints in intSlots[8] to intSlots[11], x and y in
     * intSlots[0] and intSlots[1], and flag 0x20 OR-ed into intSlots[3].
     */
    public Entity(int x, int y, int value11, int value8, int value10, int value9) {
        Engine.initEntity((short) 62, 13, 0, 12, this);
        GameCore.initKind(1, this);
        this.intSlots[11] = value11;
        this.intSlots[8] = value8;
        this.intSlots[10] = value10;
        this.intSlots[9] = value9;
        this.intSlots[0] = x;
        this.intSlots[1] = y;
        this.intSlots[3] = this.intSlots[3] | 0x20;
    }

    /**
     * Unlike the other positioned constructors, this ORs bit 2 rather than 0x20 into intSlots[3].
     * It also stores the flag as index 1 or 0 and gives slots[6] a type-68 node.
     */
    public Entity(int x, int y, int value8, boolean flag) {
        Engine.initEntity((short) 104, 13, 0, 9, this);
        GameCore.initKind(3, this);
        this.intSlots[8] = value8;
        this.index = (short) (flag ? 1 : 0);
        this.intSlots[0] = x;
        this.intSlots[3] = this.intSlots[3] | 2;
        this.intSlots[1] = y;
        this.slots[6] = new Entity(68);
    }

    /**
     * Same digit-buffer steps as the int version, so the copied length is 16 minus the start index
     * formatNumber returns.
     */
    public Entity(byte number) {
        Engine.initEntity((short) 57, 1, 0, 0, this);
        byte[] digits = new byte[16];
        int start = Engine.formatNumber(digits, number);
        MenuLogic.copyBytes(digits, start, 16 - start, this);
    }

    /**
     * Kind 28 is an actor with intSlots[6] = 1 and six extra values in intSlots[7] to
     * intSlots[12]. x, y and the 0x20 flag are written after initActor.
     */
    public Entity(int x, int y, int value12, int value9, int value10, int value11, int value7, int value8) {
        Engine.initEntity((short) 28, 13, 0, 13, this);
        NodeHelpers.initActor(this);
        this.intSlots[6] = 1;
        this.intSlots[12] = value12;
        this.intSlots[9] = value9;
        this.intSlots[10] = value10;
        this.intSlots[7] = value7;
        this.intSlots[11] = value11;
        this.intSlots[8] = value8;
        this.intSlots[0] = x;
        this.intSlots[3] = this.intSlots[3] | 0x20;
        this.intSlots[1] = y;
    }

    /**
     * Formats a short through the same 16-byte digit buffer as the byte and int variants.
     */
    public Entity(short number) {
        Engine.initEntity((short) 57, 1, 0, 0, this);
        byte[] digits = new byte[16];
        int start = Engine.formatNumber(digits, number);
        MenuLogic.copyBytes(digits, start, 16 - start, this);
    }

    /**
     * data is assigned after initBuffer, so the caller's array is what stays in slots[2]. Only the
     * reference is stored, so later changes to the array show through this node.
     */
    public Entity(short[] data) {
        Engine.initEntity((short) 38, 3, 0, 1, this);
        NodeHelpers.initBuffer(this);
        this.slots[2] = data;
    }

    /**
     * All five branches call GameCore.setBits with the same values. Only the kind differs, and any
     * unlisted code becomes kind 2.
     */
    public Entity(int x, int y, boolean flag, int type) {
        switch (type) {
            case 22:
                Engine.initEntity((short) 22, 13, 0, 8, this);
                GameCore.setBits(x, y, flag, this);
                break;
            case 185:
                Engine.initEntity((short) 185, 13, 0, 8, this);
                GameCore.setBits(x, y, flag, this);
                break;
            case 167:
                Engine.initEntity((short) 167, 13, 0, 8, this);
                GameCore.setBits(x, y, flag, this);
                break;
            case 77:
                Engine.initEntity((short) 77, 13, 0, 8, this);
                GameCore.setBits(x, y, flag, this);
                break;
            default:
                Engine.initEntity((short) 2, 13, 0, 8, this);
                GameCore.setBits(x, y, flag, this);
                break;
        }
    }

    /**
     * Kind 31 keeps six slots and two ints, all prepared by MenuLogic.initTransition.
     */
    public Entity(Entity source, Entity target, int priority, Entity eventBinder, Entity itemBinder) {
        Engine.initEntity((short) 31, 6, 0, 2, this);
        MenuLogic.initTransition(source, target, priority, eventBinder, itemBinder, this);
    }

    /**
     * The priority argument here selects the kind, each panel kind getting its own fixed id for
     * NodeHelpers.initPanel. Code 140 instead builds a two-slot pair with the flag false.
     */
    public Entity(Entity source, Entity target, int priority) {
        switch (priority) {
            case 199:
                Engine.initEntity((short) 199, 15, 1, 2, this);
                NodeHelpers.initPanel(2031678, source, target, this);
                break;
            case 129:
                Engine.initEntity((short) 129, 15, 1, 2, this);
                NodeHelpers.initPanel(1998909, source, target, this);
                break;
            case 186:
                Engine.initEntity((short) 186, 14, 1, 2, this);
                NodeHelpers.initPanel(1900602, source, target, this);
                break;
            case 140:
                Engine.initEntity((short) 140, 2, 0, 1, this);
                NodeHelpers.initPair(source, target, false, this);
                break;
            case 121:
                Engine.initEntity((short) 121, 15, 1, 2, this);
                NodeHelpers.initPanel(1966140, source, target, this);
                break;
            default:
                Engine.initEntity((short) 115, 17, 1, 2, this);
                NodeHelpers.initPanel(2129985, source, target, this);
                break;
        }
    }

    /**
     * Kind 85 is linked by initLinked. slots[3] then gets its own copy of message, which requires
     * message.slots[0] to be a byte array.
     */
    public Entity(Entity source, Entity target, int priority, Entity message, short levelValue, short indexValue) {
        Engine.initEntity((short) 85, 4, 0, 2, this);
        NodeHelpers.initLinked(source, target, priority, this);
        this.slots[3] = new Entity(message, 57);
        this.level = levelValue;
        this.index = indexValue;
    }

    /**
     * Kind 147 is a 31-slot screen with parent in slots[5], owner in slots[28], left in slots[20]
     * and right in slots[19]. Its child arrays have lengths 10, 5, 18, 4 and 3 as listed below.
     */
    public Entity(Entity owner, Entity parent, Entity left, Entity right) {
        Engine.initEntity((short) 147, 31, 1, 0, this);
        GameCore.initScreen(this);
        this.slots[5] = parent;
        this.slots[14] = null;
        this.slots[15] = null;
        this.slots[21] = null;
        this.slots[22] = null;
        this.slots[26] = null;
        this.slots[27] = null;
        this.slots[30] = null;
        this.slots[17] = null;
        this.slots[16] = null;
        this.slots[18] = null;
        this.slots[25] = null;
        this.slots[28] = owner;
        this.slots[20] = left;
        this.slots[19] = right;
        this.slots[13] = new Entity[10];
        this.slots[14] = new Entity[5];
        this.slots[15] = new Entity[5];
        this.slots[21] = new Entity[5];
        this.slots[22] = new Entity[18];
        this.slots[26] = new Entity[4];
        this.slots[27] = new Entity[4];
        this.slots[30] = new Entity[5];
        this.slots[17] = new Entity[5];
        this.slots[16] = new Entity[5];
        this.slots[18] = new Entity[5];
        this.slots[25] = new Entity[3];
    }

    /**
     * Builds nodes from one source node. Most branches attach source as parent or content. Case 57
     * copies source's bytes, and case 20 opens a stream named after source.
     */
    public Entity(Entity source, int type) {
        switch (type) {
            case 20: {
                Engine.initEntity((short) 20, 3, 0, 5, this);
                this.slots[0] = new byte[4];
                this.slots[1] = new Entity(57);
                Entity path = (Entity) this.slots[1];
                // The path text wraps source between two single-byte texts made by
                // NodeHelpers.fromChar. One is appended to source and the other placed in front,
                // before copyText writes the result into slots[1].
                Entity withSlash = NodeHelpers.concat(source, NodeHelpers.fromChar((byte) 47));
                GameCore.copyText(NodeHelpers.concat(NodeHelpers.fromChar((byte) 46), withSlash), path);
                // The header is read only when Engine.openStream has put a non-null InputStream in
                // slots[2]. Otherwise the node keeps just its byte buffer and path.
                Engine.openStream(0, this);
                if ((InputStream) this.slots[2] != null) {
                    // two header ints; the smaller non-zero one becomes the first chunk size
                    this.intSlots[1] = 4096;
                    this.intSlots[4] = this.intSlots[1];
                    // With first 0 and second 300, the chunk size is 300. With 500 and 200 it is
                    // 200, and with 100 and 300 it stays 100. With a nonzero first and a second of
                    // 0 the size becomes 0, because 0 is smaller.
                    int first = Engine.readInt(this);
                    int second = Engine.readInt(this);
                    // intSlots[2] grows by 8 only after both values have been read.
                    this.intSlots[2] = this.intSlots[2] + 8;
                    if (first == 0 || second < first) {
                        first = second;
                    }
                    this.intSlots[4] = first;
                    this.intSlots[1] = second;
                    this.intSlots[3] = first;
                    // The first chunk loads only after intSlots[1], intSlots[3] and intSlots[4]
                    // hold their final values.
                    MenuLogic.loadChunk(0, this);
                }
                break;
            }
            case 24: {
                // initChild attaches source first. The later writes then overwrite whatever
                // initChild may have placed in slots[6] to slots[8] and intSlots[4] to
                // intSlots[7].
                Engine.initEntity((short) 24, 9, 6, 9, this);
                NodeHelpers.initChild(source, this);
                this.slots[8] = null;
                this.slots[7] = null;
                this.slots[6] = null;
                this.intSlots[4] = 6;
                this.slots[8] = new int[20];
                this.slots[7] = new int[20];
                this.slots[6] = new Entity[161];
                this.intSlots[5] = 255;
                this.intSlots[7] = 255;
                this.intSlots[6] = 4;
                this.shortSlots[5] = 0;
                // The masks 7, 248 and 1792 cover the separate bit ranges 0-2, 3-7 and 8-10, and
                // each shift, 0, 3 and 8, is the lowest bit of its mask. The packed result
                // replaces the 255 stored in intSlots[5] just above.
                int bits = GameCore.putBits(GameCore.putBits(GameCore.putBits(0, 3, 7, 0), 11, 248, 3), 3, 1792, 8);
                this.intSlots[5] = bits;
                break;
            }
            case 57:
                Engine.initEntity((short) 57, 1, 0, 0, this);
                MenuLogic.copyBytes((byte[]) source.slots[0], 0, MenuLogic.lengthOf((byte[]) source.slots[0]), this);
                break;
            case 64: {
                // The 52-short code table and the type-178 node in slots[6] are set up after
                // initChild attaches source.
                Engine.initEntity((short) 64, 8, 4, 5, this);
                NodeHelpers.initChild(source, this);
                this.slots[7] = null;
                this.intSlots[4] = 1;
                this.slots[7] = new short[52];
                this.slots[6] = new Entity(178);
                short[] codes = (short[]) this.slots[7];
                // 4 rows of 13 codes
                for (int row = 0; row < 4; row++) {
                    for (int column = 0; column < 13; column++) {
                        // Rows 0 to 3 and columns 0 to 12 fill indexes 0 to 51 exactly. For
                        // example, row 2 and column 5 land at 2 * 13 + 5 = 31.
                        codes[row * 13 + column] = GameCore.toShortCode(NodeHelpers.extendKey(Engine.makeKey((short) 0, row), column), 0);
                    }
                }
                break;
            }
            case 67:
                // Each of the first three rows gets the same three cell settings, (7, 8), (8, 9)
                // and (9, 7), after the 30-int table is allocated.
                Engine.initEntity((short) 67, 7, 4, 7, this);
                NodeHelpers.initChild(source, this);
                this.slots[6] = null;
                this.intSlots[4] = 5;
                this.intSlots[6] = 2;
                this.slots[6] = new int[30];
                for (int i = 0; i < 3; i++) {
                    MenuLogic.setCell(i, 7, 8, this);
                    MenuLogic.setCell(i, 8, 9, this);
                    MenuLogic.setCell(i, 9, 7, this);
                }
                break;
            case 119:
                Engine.initEntity((short) 119, 5, 1, 0, this);
                GameCore.initKindAc(this);
                this.selected = -1;
                // The text is shared and source stored before GameCore.isCompleted is checked.
                // When that check passes, the root is switched active as a side effect of
                // construction.
                MenuLogic.shareText(this);
                this.slots[4] = source;
                if (GameCore.isCompleted(this)) {
                    NodeHelpers.setActive(true, Engine.getRoot());
                }
                break;
            case 125:
                // source is kept in slots[10], beside a ten-place Entity array in slots[9].
                Engine.initEntity((short) 125, 11, 0, 1, this);
                GameCore.initKindAc(this);
                this.slots[9] = null;
                this.slots[10] = source;
                this.slots[9] = new Entity[10];
                break;
            case 138:
                // The three child nodes and the four-int table exist before MenuLogic.setupTable
                // runs, so it can use them.
                Engine.initEntity((short) 138, 10, 3, 7, this);
                NodeHelpers.initChild(source, this);
                this.slots[9] = null;
                this.intSlots[4] = 26;
                this.slots[7] = new Entity(95);
                this.slots[6] = new Entity(108);
                this.slots[8] = new Entity(16);
                this.slots[9] = new int[4];
                MenuLogic.setupTable(this);
                break;
            case 172:
                Engine.initEntity((short) 172, 6, 3, 4, this);
                NodeHelpers.initChild(source, this);
                break;
            case 175:
                // slots[1] receives a text copy of source, which needs source.slots[0] to be a
                // byte array, before MenuLogic.loadResource reads the node.
                Engine.initEntity((short) 175, 3, 0, 1, this);
                this.slots[2] = null;
                this.slots[1] = new Entity(source, 57);
                MenuLogic.loadResource(this);
                break;
            case 197:
                // Same label kind as the (text, align, type) constructor, but with the align value
                // fixed at -1.
                Engine.initEntity((short) 197, 3, 0, 2, this);
                MenuLogic.initLabel(source, -1, this);
                break;
            default:
                // Unlisted codes give a kind-39 screen with source as the parent in slots[5], the
                // same slot the other screen constructors use.
                Engine.initEntity((short) 39, 13, 1, 0, this);
                GameCore.initScreen(this);
                this.slots[5] = source;
                break;
        }
    }

    /**
     * The fourth argument selects the kind, and four of the five paths use NodeHelpers.initLinked.
     * Code 80 instead passes priority as the panel id to initPanel.
     */
    public Entity(Entity source, Entity target, int priority, int errorCode) {
        switch (errorCode) {
            case 150: {
                Engine.initEntity((short) 150, 3, 0, 3, this);
                NodeHelpers.initLinked(source, target, priority, this);
                // The length of target is recorded in intSlots[2] after linking.
                int count = NodeHelpers.lengthOf(target);
                this.intSlots[2] = count;
                break;
            }
            case 80:
                Engine.initEntity((short) 80, 14, 1, 2, this);
                NodeHelpers.initPanel(priority, source, target, this);
                break;
            case 74:
                Engine.initEntity((short) 74, 3, 0, 2, this);
                NodeHelpers.initLinked(source, target, priority, this);
                break;
            case 131: {
                Engine.initEntity((short) 131, 3, 0, 4, this);
                NodeHelpers.initLinked(source, target, priority, this);
                this.intSlots[2] = GameCore.sizeOf(target);
                this.intSlots[3] = NodeHelpers.limitOf(target);
                if (this.intSlots[2] == 0) {
                    // A zero size makes the count passed to Engine.applyCount the smaller of
                    // target's capacity and its limit. For example, a limit of 10 with a capacity
                    // of 6 applies 6, and a limit of 4 applies 4.
                    int lower = MenuLogic.capacityOf(target);
                    int upper = this.intSlots[3];
                    if (upper >= lower) {
                        upper = lower;
                    }
                    Engine.applyCount(upper, target);
                }
                break;
            }
            default:
                Engine.initEntity((short) 61, 3, 0, 2, this);
                NodeHelpers.initLinked(source, target, priority, this);
                break;
        }
    }

    public Entity(Entity input, byte prefix, int suffix) {
        // Kind 90 is built by GameCore.initFromText with the flag true.
        Engine.initEntity((short) 90, 3, 0, 4, this);
        GameCore.initFromText(input, prefix, suffix, true, this);
    }

    /**
     * Holds a text copy of name in slots[1], the caller's children array by reference in slots[0]
     * and count in intSlots[0].
     */
    private Entity(Entity name, Entity[] children, int count, int tag) {
        Engine.initEntity((short) 36, 2, 0, 2, this);
        this.slots[0] = null;
        this.slots[1] = new Entity(name, 57);
        this.intSlots[0] = count;
        this.slots[0] = children;
    }

    public Entity(Entity text, int align, Entity font) {
        // Kind 26 label styled by MenuLogic.initStyledLabel with the given font.
        Engine.initEntity((short) 26, 4, 0, 2, this);
        MenuLogic.initStyledLabel(text, align, font, this);
    }

    /**
     * The type code picks among screens (44, 99), panels (143 and the default), and links (155,
     * 194, 177) that differ only by the code 7, 5 or 6 passed to MenuLogic.initLink.
     */
    public Entity(Entity content, Entity parent, Entity extra, int type) {
        switch (type) {
            case 44:
                // Kind 44 is the largest screen here, with 42 slots. parent goes to slots[5],
                // content to slots[26] and extra to slots[22].
                Engine.initEntity((short) 44, 42, 1, 0, this);
                GameCore.initScreen(this);
                this.slots[5] = parent;
                this.slots[41] = null;
                this.slots[17] = null;
                this.slots[31] = null;
                this.slots[30] = null;
                this.slots[24] = null;
                this.slots[23] = null;
                this.slots[32] = null;
                this.slots[38] = null;
                this.slots[33] = null;
                this.slots[26] = content;
                this.slots[22] = extra;
                // Only the outer array of fifteen short-array places is created, and each inner
                // array starts null.
                this.slots[41] = new short[15][];
                this.slots[17] = new Entity[3];
                this.slots[31] = new Entity[52];
                this.slots[30] = new Entity[52];
                this.slots[24] = new Entity[3];
                this.slots[23] = new Entity[3];
                this.slots[32] = new Entity[52];
                this.slots[38] = new Entity[3];
                this.slots[33] = new Entity[4];
                break;
            case 143:
                // Panel 143 keeps extra in slots[13] and two parallel nine-int tables in slots[17]
                // and slots[18].
                Engine.initEntity((short) 143, 19, 1, 2, this);
                NodeHelpers.initPanel(1933371, content, parent, this);
                this.slots[17] = null;
                this.slots[18] = null;
                this.slots[13] = extra;
                this.slots[17] = new int[9];
                this.slots[18] = new int[9];
                break;
            case 155:
                Engine.initEntity((short) 155, 4, 0, 2, this);
                MenuLogic.initLink(content, parent, 7, extra, this);
                break;
            case 99: {
                // Screen 99 stores content in slots[16] and extra in slots[15], and records
                // NodeHelpers.lengthOf(content) in intSlots[0].
                Engine.initEntity((short) 99, 26, 1, 1, this);
                GameCore.initScreen(this);
                this.slots[5] = parent;
                this.slots[17] = null;
                this.slots[23] = null;
                this.slots[13] = null;
                this.slots[14] = null;
                this.slots[25] = null;
                this.slots[22] = null;
                this.slots[16] = content;
                this.slots[17] = new Entity[8];
                this.slots[15] = extra;
                this.slots[23] = new Entity[5];
                int length = NodeHelpers.lengthOf(content);
                this.intSlots[0] = length;
                this.slots[13] = new Entity[9];
                this.slots[14] = new Entity[9];
                this.slots[25] = new short[9][];
                this.slots[22] = new Entity[3];
                break;
            }
            case 194:
                Engine.initEntity((short) 194, 4, 0, 2, this);
                MenuLogic.initLink(content, parent, 5, extra, this);
                break;
            case 177:
                Engine.initEntity((short) 177, 4, 0, 2, this);
                MenuLogic.initLink(content, parent, 6, extra, this);
                break;
            default:
                // Any other code gives panel kind 48 with extra kept in slots[13].
                Engine.initEntity((short) 48, 17, 1, 2, this);
                NodeHelpers.initPanel(2097216, content, parent, this);
                this.slots[13] = extra;
                break;
        }
    }

    /**
     * Kind 100 keeps the caller's array itself in slots[2] with state 0, so later changes to the
     * array are visible here.
     */
    public Entity(Entity[] items) {
        Engine.initEntity((short) 100, 6, 0, 1, this);
        GameCore.initKindAc(this);
        this.state = 0;
        this.slots[2] = items;
    }

    /**
     * Every branch places the node through Engine.initNode. Code 142 adds a three-place array in
     * slots[11], 196 a twelve-place array in slots[13], and unlisted codes become kind 181.
     */
    public Entity(int x, int y, Entity source, int type) {
        switch (type) {
            case 142:
                Engine.initEntity((short) 142, 12, 0, 5, this);
                Engine.initNode(x, y, source, this);
                this.slots[11] = null;
                this.slots[11] = new Entity[3];
                break;
            case 112:
                Engine.initEntity((short) 112, 10, 0, 5, this);
                Engine.initNode(x, y, source, this);
                break;
            case 196:
                Engine.initEntity((short) 196, 14, 0, 5, this);
                Engine.initNode(x, y, source, this);
                this.slots[13] = null;
                this.slots[13] = new Entity[12];
                break;
            case 106:
                Engine.initEntity((short) 106, 12, 0, 5, this);
                Engine.initNode(x, y, source, this);
                break;
            default:
                Engine.initEntity((short) 181, 11, 0, 5, this);
                Engine.initNode(x, y, source, this);
                break;
        }
    }

    /**
     * Each text argument is copied through the type-57 byte constructor, so each needs a byte
     * array in its slots[0]. Title goes to slots[2], footer to slots[3] and body to slots[4]. The
     * two item nodes are stored by reference in slots[0] and slots[1].
     */
    public Entity(Entity title, Entity subtitle, Entity body, Entity note, Entity footer, Entity leftItem, Entity rightItem, int mode) {
        Engine.initEntity((short) 101, 5, 0, 0, this);
        this.slots[2] = new Entity(title, 57);
        new Entity(subtitle, 57);
        this.slots[3] = new Entity(footer, 57);
        new Entity(note, 57);
        this.slots[4] = new Entity(body, 57);
        this.slots[0] = leftItem;
        this.slots[1] = rightItem;
    }

    public Entity(Entity content, Entity parent, Entity left, Entity middle, Entity right) {
        // Kind 5 screen with content in slots[15] and left, middle and right in slots[19] to
        // slots[21]. It also holds a 39-int table.
        Engine.initEntity((short) 5, 31, 1, 0, this);
        GameCore.initScreen(this);
        this.slots[5] = parent;
        this.slots[24] = null;
        this.slots[16] = null;
        this.slots[28] = null;
        this.slots[25] = null;
        this.slots[23] = null;
        this.slots[22] = null;
        this.slots[13] = null;
        this.slots[26] = null;
        this.slots[17] = null;
        this.slots[30] = null;
        this.slots[18] = null;
        this.slots[29] = null;
        this.slots[15] = content;
        this.slots[19] = left;
        this.slots[20] = middle;
        this.slots[21] = right;
        this.slots[24] = new Entity[2];
        this.slots[14] = new Entity[10];
        this.slots[16] = new Entity[21];
        this.slots[28] = new Entity[3];
        this.slots[25] = new Entity[3];
        this.slots[23] = new Entity[3];
        this.slots[22] = new Entity[3];
        // The byte-array and short-array tables here allocate only their four outer places, and
        // each inner array starts null.
        this.slots[13] = new byte[4][];
        this.slots[26] = new Entity[13];
        this.slots[17] = new Entity[4];
        this.slots[30] = new short[4][];
        this.slots[18] = new Entity[4];
        this.slots[29] = new int[39];
    }

    /**
     * Any type except 63 copies length bytes of source's byte array starting at start into a new
     * text node. Type 63 builds a list node that keeps source and records start and length.
     */
    public Entity(Entity source, int start, int length, int type) {
        if (type != 63) {
            Engine.initEntity((short) 57, 1, 0, 0, this);
            MenuLogic.copyBytes((byte[]) source.slots[0], start, length, this);
            return;
        }
        Engine.initEntity((short) 63, 6, 3, 7, this);
        GameCore.initKindAc(this);
        this.selected = -1;
        this.slots[4] = null;
        this.intSlots[6] = start;
        this.intSlots[2] = 0;
        this.slots[5] = source;
        this.slots[4] = new Entity[2];
        // source.slots[1] must hold an Entity for this cast. Its count goes to intSlots[4], next
        // to start in intSlots[6] and length in intSlots[1].
        short count = MenuLogic.countOf((Entity) source.slots[1]);
        this.intSlots[4] = count;
        this.intSlots[1] = length;
        this.intSlots[0] = 0;
    }

    /**
     * Code 197 builds a plain label via initLabel. Any other code builds the styled kind 26 with a
     * null font.
     */
    public Entity(Entity text, int align, int type) {
        if (type != 197) {
            Engine.initEntity((short) 26, 4, 0, 2, this);
            MenuLogic.initStyledLabel(text, align, null, this);
            return;
        }
        Engine.initEntity((short) 197, 3, 0, 2, this);
        MenuLogic.initLabel(text, align, this);
    }

    /**
     * Same transition setup as the five-argument constructor, but as kind 7 with a third int.
     * extraValue is written after initTransition, so it is the value left in intSlots[2].
     */
    public Entity(Entity source, Entity target, int priority, Entity eventBinder, Entity itemBinder, int extraValue) {
        Engine.initEntity((short) 7, 6, 0, 3, this);
        MenuLogic.initTransition(source, target, priority, eventBinder, itemBinder, this);
        this.intSlots[2] = extraValue;
    }
}
