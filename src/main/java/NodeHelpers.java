/*
 * Static helpers that read and update the generic Entity record through its numbered slots, ints
 * and shortSlots, mostly by handing work to Engine, GameCore and MenuLogic. Many methods branch on
 * entity.kind, and some wrapper kinds (23, 145, 197) pass the call on to an inner entity held in a
 * slot. The helpers cover several areas: a singly linked child list and a listener Vector, bounds
 * and visibility changes, big-endian and byte-string encoding, CRC-32, packed sample decoding and
 * a seeded random generator. They share static state, so randomState must hold an Entity before
 * nextRandom runs, and pending must hold one before checkCounters runs.
 */
import java.util.Vector;
import javax.microedition.media.Player;

public final class NodeHelpers {

    public static short[] codeTable = {
            189, -1, 189, -1, 55, 39, -1, 31, -1, 32,
            -1, 192, -1, -1, 32, 14, -1, -1, -1, -1,
            12, -1, 2, -1, 172, -1, 32, 21, 55, 32,
            21, 61, -1, 45, 14, -1, -1, 189, 29, 96,
            -1, -1, -1, -1, 39, 98, -1, -1, 107, -1,
            -1, 189, -1, -1, -1, 166, -1, -1, 14, -1,
            107, 73, 189, 192, 172, 189, -1, 172, -1, -1,
            -1, -1, -1, -1, 61, 54, 88, 2, -1, -1,
            107, -1, 189, -1, -1, 61, -1, -1, 192, -1,
            12, 73, -1, -1, -1, -1, 111, 9, -1, 39,
            14, -1, -1, 189, 189, 29, 112, 111, -1, -1,
            -1, 192, 156, 192, 148, 107, -1, 55, -1, 192,
            -1, 60, -1, -1, 11, 14, 179, -1, 37, 60,
            55, 61, -1, -1, 14, -1, -1, -1, 172, -1,
            -1, 189, 112, 107, -1, -1, -1, 39, -1, 61,
            61, -1, -1, -1, -1, 149, 73, -1, -1, -1,
            55, -1, 73, 73, 55, -1, 156, 2, 192, 166,
            70, -1, 111, 15, -1, -1, -1, 149, -1, 156,
            -1, 112, -1, -1, -1, 2, 107, 189, -1, 166,
            -1, 84, 14, 179, 149, -1, 112, 91, -1, 60,
            -1};
    public static short pendingCode = 0;
    public static hrcc primaryResource;
    public static boolean enabled = true;
    public static Object lock = new Object();
    // Holds the random generator seed in ints[0].
    public static Entity randomState;
    public static Entity staticRoot;
    public static Entity pending;
    public static int step = 1;
    public static short[] kindList = {9, 11, 12, 14, 19, 1};
    public static int[] scratch = new int[8];
    public static hrcc secondaryResource;
    public static Handler handler;
    /**
     * Three groups of ten values, each group ascending and ending at 10000.
     */
    public static int[] thresholds = {
            0, 0, 1600, 3200, 4700, 6000, 7000, 7500, 7900, 10000,
            700, 1500, 2900, 4500, 6000, 7300, 8100, 8700, 9100, 10000,
            700, 1400, 2900, 4400, 5400, 6500, 7700, 8900, 9700, 10000};
    public static boolean active = true;
    public static int[] pair = new int[2];

    public static void flushValueStream(boolean flag, boolean confirm, boolean secondary, Entity entity)
    {
        // A zero in shortSlots[1] turns the whole method into a no-op.
        if (entity.shortSlots[1] == 0)
            return;
        // shortSlots[3] caches the last flag sent, so command -127 goes out only when the flag
        // changes.
        if ((flag ? 1 : 0) != entity.shortSlots[3])
        {
            entity.shortSlots[3] = (short) (flag ? 1 : 0);
            int code;
            if (flag)
                code = 1;
            else
                code = 0;
            sendCommand(entity, -127, code, entity);
        }
        // This step does not depend on the cache, so command -124 is sent on every call where flag
        // and confirm are both true, even when -127 was skipped.
        if (flag && confirm)
        {
            int code;
            if (secondary)
                code = 1;
            else
                code = 0;
            sendCommand(entity, -124, code, entity);
        }
    }

    public static void resetQueue(Entity entity) {
        entity.ints[1] = 65536;
        entity.ints[0] = 0;
        // The Vector starts with capacity 0 and grows in steps of 32; broadcast later walks this
        // list.
        Vector vector =
                new Vector(0, 32);
        entity.slots[0] = vector;
    }

    // Fills the entity's shared event slot with the type and argument and hands it on.
    private static void enqueueEvent(int type, int arg, Entity entity) {
        // Element 6 of the array in slots[26] is one event object reused on every call, so each
        // call overwrites the previous event's target, type and argument.
        Entity event = ((Entity[]) entity.slots[26])[6];
        event.slots[0] = null;
        event.ints[0] = -1;
        event.slots[0] = entity;
        event.ints[0] = type;
        event.ints[1] = arg;
        MenuLogic.resetState(event);
    }

    public static int lookupValue(Entity entity)
    {
        // The keys in slots[8] and the values in slots[7] are parallel arrays with ints[8] used
        // entries. Scanning backwards means the highest matching index wins, and 0 is returned
        // when nothing matches or ints[8] is 0 or less.
        for (int i = (entity.ints[8]) - 1; i >= 0; i--)
        {
            if (((int[]) (entity.slots[8]))[i] == (entity.ints[5]))
                return ((int[]) (entity.slots[7]))[i];
        }
        return 0;
    }

    public static void setActiveSlot(int newIndex, Entity entity)
    {
        // For kind 147 only entries 1 and 2 of slots[25] are touched and entry 0 is left alone.
        // Other kinds cycle entries 0 to 2 of slots[22]. An index outside the looped range resets
        // or updates every entry.
        if (entity.kind != 147)
        {
            for (int i = 0; i < 3; i++)
            {
                if (i != newIndex)
                    MenuLogic.resetPlayer(((Entity[]) (entity.slots[22]))[i]);
                else
                    MenuLogic.resetState(((Entity[]) (entity.slots[22]))[i]);
            }
        }
        else
        {
            for (int i = 1; i < 3; i++)
            {
                Entity slot = ((Entity[]) (entity.slots[25]))[i];
                if (i != newIndex)
                    MenuLogic.updateSlot(2000, slot);
                else
                    MenuLogic.resetState(slot);
            }
        }
    }

    public static void linkNode(Entity entity, Entity parent) {
        // The level is set on the entity two slots[10] steps below the root before the new node is
        // built and activated.
        MenuLogic.setLevel(3, false,
                (Entity) (((Entity) (Engine.getRoot()
                        .slots[10]))
                        .slots[10]));
        // The new node is stored in parent.slots[8], which replaces any node linked earlier.
        Entity node = new Entity(parent,
                (Entity) (parent.slots[6]), entity, 155);
        parent.slots[8] = node;
        GameCore.activate(node);
    }

    public static void writeInt(int i, Entity entity)
    {
        // The output is big-endian in both branches, high half first. For example 0x12345678
        // becomes the bytes 12 34 56 78, or kind 184 gets the shorts 0x1234 then 0x5678. The byte
        // array in slots[1] needs room for four bytes.
        if (entity.kind != 184)
        {
            byte[] bytes = (byte[]) entity.slots[1];
            bytes[0] = (byte) (0xff & i >> 24);
            bytes[1] = (byte) (0xff & i >> 16);
            bytes[2] = (byte) (0xff & i >> 8);
            bytes[3] = (byte) (0xff & i);
            Engine.writeBytes(bytes, 4, entity);
        }
        else
        {
            MenuLogic.writeShort((short) (i >> 16), entity);
            MenuLogic.writeShort((short) (i & 0xffff), entity);
        }
    }

    public static boolean checkCounters(Entity entity) {
        // The answer depends only on the static pending entity's int array: it is true when
        // element 0 is at most element 1.
        int[] is = (int[]) (pending.slots[0]);
        if (is[0] > is[1])
            return false;
        return true;
    }

    // Resolves the attribute to a table row and returns the column selected by the flags.
    public static int getTableValue(Entity entity, byte attr, boolean min,
                                    boolean max, boolean remove,
                                    Entity context) {
        short[] ss = (short[]) (entity.slots[1]);
        int row = GameCore.lookupSlot(GameCore.resolveCode(attr, max, context), context);
        int value;
        // A row of 255 stands for no match and yields 0.
        if (row == 255)
            value = 0;
        else {
            // Each row is eight shorts wide, so row 3 starts at 24. With max and remove both set
            // the base is ss[26], otherwise ss[30], and ss[28] is added unless min is set.
            int i = row << 3;
            if (max == true && remove == true)
                value = ss[i + 2];
            else
                value = ss[i + 6];
            if (min != true)
                value += ss[i + 4];
        }
        return value;
    }

    public static String readString(Entity entity) {
        // The length comes from lengthOf, not from the array size. Each byte is masked to 0..255
        // before it becomes a char, so the byte -23 becomes char 233 rather than a negative value.
        char[] cs = new char[MenuLogic.lengthOf((byte[]) (entity.slots[0]))];
        for (int i = 0; i < (cs.length); i++)
            (cs[i]) = (char) (0xff & ((byte[]) (entity.slots[0]))[i]);
        String string = new String(cs);
        return string;
    }

    public static void broadcast(int value, int mode, Entity entity) {
        // The size is taken before the loop. Listeners appended while the loop runs are still
        // visited but get mode 0 instead of the given mode. Null entries are skipped.
        int size = ((Vector) (entity.slots[0])).size();
        for (int i = 0; i < ((Vector) (entity.slots[0])).size(); i++) {
            Entity listener =
                    (Entity) (((Vector) (entity.slots[0]))
                            .elementAt(i));
            if (listener != null) {
                int temp = mode;
                if (i >= size)
                    temp = 0;
                GameCore.notifyValue(value, temp,
                        listener);
            }
        }
    }

    public static void addToCounter(int delta, Entity entity) {
        // Kind 23 is a wrapper that passes the delta to the entity in slots[1]. Any other kind has
        // its extent cleared and then adds to ints[1].
        if (entity.kind != 23)
            (entity.extent) = 0;
        else {
            addToCounter(delta,
                            (Entity) (entity.slots[1]));
            return;
        }
        (entity.ints[1]) += delta;
        // Only the upper bound is clamped: 99999990 plus 20 gives 99999999, while a negative delta
        // can take the counter below zero.
        if ((entity.ints[1]) > 99999999)
            (entity.ints[1]) = 99999999;
    }

    public static void updateOffset(Entity entity, Entity source) {
        // The next node's byte length times 10 is used as a width. For example, a source extent of
        // 100 plus width 50, minus 3 bytes × 10, minus an entity width of 20, gives 100.
        int i = MenuLogic.lengthOf((byte[])
                (MenuLogic.getNextNode(
                        source).slots[0])) * 10;
        short s = MenuLogic.getWidth2(entity);
        short limit = GameCore.getLimit(source);
        short extent = (short) ((short) (GameCore.getExtent(
                source)
                + MenuLogic.getWidth2(source)) - i - s);
        // setSize runs only when the extent actually changes. It takes the source's limit as the
        // height.
        if (extent != GameCore.getExtent(
                entity))
            setSize(extent, limit, entity);
    }

    public static Entity getChild(int index, Entity entity)
    {
        short s = entity.kind;
        Entity child;
        // Kinds 9 and 97 keep children in a Vector. Other kinds keep a linked list with the head
        // in slots[3] and the next link in slots[0], which is the same layout appendChild builds.
        // The index must be less than the list length.
        if (s != 9 && s != 97)
        {
            child = (Entity) (entity.slots[3]);
            for (int i = 0; i < index; i++)
                child = (Entity) (child.slots[0]);
        }
        else
            child = (Entity) (((Vector) (entity.slots[0]))
                    .elementAt(index));
        return child;
    }

    public static void setupItem(int value, Entity entity, Entity owner,
                                       Entity item) {
        GameCore.prepare(item);
        (item.index) = -1;
        item.slots[11] = owner;
        (item.ints[0]) = value;
        (item.ints[1]) = 0;
        Engine.setChild(entity, item);
        // The item joins the list in root.slots[6], which is the list isSame checks for
        // membership.
        MenuLogic.addToList(item,
                (Entity) (Engine.getRoot().slots[6]));
    }

    public static void decodeSamples(int data, int[] out, int offset,
                                           short[] header) {
        // The header layout is header[0] = offset s, header[1] = samples per record, header[2] =
        // bytes per sample. Packed data starts at short index 7 + s.
        short s = header[0];
        short width = header[2];
        short length = header[1];
        int i = 7 + s;
        // position is a byte offset. For 2- or 4-byte samples it becomes a short index: width 2,
        // length 3 and clamped index 2 give 12 bytes, which is short 6 after the data start.
        int position = Engine.clampIndex(data, header) * width * length;
        if (width > 1)
            position = (position >> 1) + i;
        for (int sample = 0; sample < length; sample++) {
            int value;
            if (width == 4)
                value = header[position++] << 16 | header[position] & 0xffff;
            else if (width == 2)
                value = header[position];
            else
                value = ((byte) (header[i + (position >> 1)] >> ((~position & 1)
                        << 3)));
            position++;
            out[sample + offset] = value;
        }
    }

    public static boolean isValidName(Entity entity, Entity context) {
        // A context of kind 6 repeats the check against the root. Otherwise a name is valid when
        // it is non-empty and its bytes differ from "NULL".
        if (context.kind != 6) {
            if (MenuLogic.lengthOf((byte[])
                    (entity.slots[0])) <= 0
                    || GameCore.sameBytes(GameCore.makeFrameFromString(
                    "NULL"), entity))
                return false;
            return true;
        }
        return isValidName(entity, Engine.getRoot());
    }

    public static void resolveEntry(Entity entity) {
        int i = entity.ints[0];
        int mode = entity.ints[1];
        Entity resolved;
        // Mode 2 and any mode other than 1 or 3 build the same kind-57 entity. The result is
        // attached to the entity in slots[1].
        if (mode == 1)
            resolved = makeInt(i);
        else if (mode == 2)
            resolved = new Entity(i, 57);
        else if (mode == 3)
            resolved = GameCore.createFromId(i);
        else
            resolved = new Entity(i, 57);
        GameCore.attach(resolved, (Entity) (entity.slots[1]));
    }

    // Linear congruential generator; the flag picks the 15-bit or the 31-bit variant.
    public static int nextRandom(boolean flag) {
        int i = (randomState.ints[0]);
        int result;
        // The 31-bit variant keeps the full 64-bit product, returns its high word masked to 31
        // bits and stores the low word as the new seed. From seed 0 it returns 0 and stores
        // 2531011.
        if (!flag) {
            long l = (long) i * 214013L + 2531011L;
            result = (int) (l >> 32) & 0x7fffffff;
            (randomState.ints[0]) = (int) l;
        } else {
            // The 15-bit variant lets the int wrap and returns bits 16 to 30. From seed 0 it gives
            // 2531011, and 2531011 >> 16 = 38.
            int next = i * 214013 + 2531011;
            result = next >> 16 & 32767;
            (randomState.ints[0]) = next;
        }
        return result;
    }

    public static void setValues(int i, Entity entity) {
        int[] is = {entity.ints[0]};
        int[] values = {i};
        // Both writes go into the short array in slots[3]: the current ints[0] with argument 0,
        // then the new value with 500.
        GameCore.writeValues(0, (short) 0, is, (short[]) (entity.slots[3]));
        GameCore.writeValues(1, (short) 500,
                values,
                (short[]) (entity.slots[3]));
    }

    public static void appendChild(Entity entity, Entity list) {
        // The tail is in slots[2], the head in slots[3], and each node's next link is in slots[0].
        // A null tail means the list is empty, so the new entity becomes the head as well.
        Entity last = (Entity) (list.slots[2]);
        entity.slots[0] = null;
        if (last != null)
            last.slots[0] = entity;
        else
            list.slots[3] = entity;
        list.slots[2] = entity;
        if (GameCore.isShown(entity)) {
            Entity root = Engine.getRoot();
            setVisible2(true, root);
        }
    }

    public static void setBounds(short xShift, short yShift,
                                       short width, short height,
                                       Entity entity) {
        // isShown is checked both before and after the bounds change, so setVisible2 on the root
        // runs for a shown entity in its old state and again in its new state.
        if (GameCore.isShown(entity)) {
            Entity root = Engine.getRoot();
            setVisible2(true, root);
        }
        entity.extent = xShift;
        entity.limit = yShift;
        entity.level = width;
        entity.variant = (height);
        GameCore.updateBounds(entity);
        if (GameCore.isShown(entity)) {
            Entity root = Engine.getRoot();
            setVisible2(true, root);
        }
    }


    public static Entity getSource(Entity entity) {
        Entity source;
        short s = entity.kind;
        if (s != 142) {
            if (s != 150)
                source = (Entity) (entity.slots[13]);
            else
                source = (Entity) (entity.slots[1]);
        } else
            source = (Entity) (entity.slots[6]);
        return source;
    }

    public static void setIndex(int value, Entity entity) {
        entity.ints[0] = value;
        // The flag is cleared on element 0 of the array in slots[3] of the entity held in
        // slots[0], and then slots[2] is refreshed.
        setFlagState(false, (((Entity[]) (((Entity) (entity.slots[0]))
                .slots[3]))[0]));
        GameCore.refresh(
                (Entity) (entity.slots[2]));
    }

    public static long crc32(byte[] buffer, int offset, int length) {
        // The 256-entry table for the reflected polynomial 0xEDB88320 is rebuilt on every call.
        long[] crcTable = new long[256];
        for (int b = 0; b < 256; b++) {
            long v = b;
            for (int i = 8; i > 0; i--)
                if ((v & 1) == 1)
                    v = (v >> 1) ^ 0xEDB88320L;
                else
                    v >>= 1;
            crcTable[b] = v;
        }
        long crc = 0xFFFFFFFFL;
        for (int i = offset; i < offset + length; i++)
            crc = (crc >> 8) ^ crcTable[((int) crc ^ buffer[i]) & 0xFF];
        return crc ^ 0xFFFFFFFFL;
    }

    private static void setupLayout(Entity entity) {
        Engine.initNode(0, 0, Engine.computeValue(0, (Entity) (entity.slots[15])), entity);
        GameCore.configure(0, 2, 9, 600,
                entity);
    }

    private static void updateLayers(Entity entity) {
        if (entity.kind != 147)
            GameCore.refreshLayers(true, entity);
        else {
            // Kind 147 fills layers 4 down to 0 in slots[14] from the matching entries of the
            // current item in slots[28].
            Entity current = GameCore.getCurrent((Entity) (entity.slots[28]));
            for (int i = 4; i >= 0; i--) {
                Entity layer = ((Entity[]) (entity.slots[14]))[i];
                MenuLogic.setState(
                        Engine.getEntry(i, current), layer);
            }
        }
    }

    public static boolean isPlaying(Entity entity)
    {
        Entity holder = (Entity) (entity.slots[0]);
        boolean playing;
        if (holder == null || ((Player) (holder.slots[2])) == null)
            playing = false;
        else
        {
            // The lock is taken through MenuLogic and released through GameCore, and these two
            // calls must stay paired around the state query. In the MIDP media API, 400 is
            // Player.STARTED.
            MenuLogic.acquireLock();
            playing = (((holder != null)
                    && (Engine.getPlayerState(holder) == 400))
                    ? true : false);
            GameCore.releaseLock();
        }
        return (playing);
    }

    private static void linkTarget(Entity entity) {
        Entity target = Engine.lookupEntity(entity.ints[1]);
        entity.slots[1] = target;
        // The looked-up entity must exist, because its slots[0] is read right away.
        entity.slots[2] = (Entity) (((Entity) (entity.slots[1])).slots[0]);
    }

    public static void setValueAndRefresh(int value, Entity entity) {
        // Nothing happens when the value is unchanged. Otherwise resolveEntry rebuilds the
        // attached entry, and mode 2 also realigns slots[2] against slots[1].
        if ((entity.ints[0]) != value) {
            entity.ints[0] = (value);
            resolveEntry(entity);
            if ((entity.ints[1]) == 2)
                updateOffset(
                        (Entity) (entity.slots[2]), (Entity) (entity.slots[1]));
        }
    }

    // Finds the longest run of set cells in any five-cell window and checks it against five.
    public static boolean matchPattern(byte[] pattern, int max, Entity entity)
    {
        int largest = 0;
        int temp;
        // The windows start at 0 to 8 and span five cells, and index 12 is read below, so the
        // pattern needs at least 13 cells.
        for (int i = 0; i <= 8; i++)
        {
            temp = 0;
            int s = 4;
            while (s >= 0)
            {
                if (pattern[i + s] == 1)
                    temp++;
                s--;
            }
            if (temp > largest)
                largest = temp;
        }
        // A set cell 12 counts as joined to cells 0 to 3, which gives a run that wraps around.
        if (pattern[12] == 1)
        {
            temp = 1;
            int i = 0;
            while (i <= 3)
            {
                if (pattern[i] == 1)
                    temp++;
                i++;
            }
            if (temp > largest)
                largest = temp;
        }
        // The test is exact: a longest run of 4 passes only when max is 1, and a larger sum fails.
        return (largest + max == 5);
    }

    public static boolean isBelowLimit(Entity entity, Entity context) {
        // A kind-23 context passes the check on to slots[1]. Otherwise the result is true when
        // offsetX plus the secondary value is 0 or less.
        if (context.kind != 23) {
            if ((MenuLogic.getOffsetX(entity)
                    + GameCore.getSecondaryValue(entity))
                    > 0)
                return false;
            return true;
        }
        return isBelowLimit(entity,
                (Entity) (context.slots[1]));
    }

    public static void reset(Entity entity) {
        resetBuffers(entity);
        entity.slots[10] = null;
        entity.slots[11] = null;
        (entity.slots[7]) = null;
        entity.ints[6] = 0;
        (entity.slots[10]) = new Entity[4];
        (entity.ints[3]) = 2;
    }

    public static boolean isSame(Entity entity)
    {
        // Kind 197 is unwrapped through slots[1] until another kind is reached, which is then
        // looked up in the root's slots[6] list.
        if (entity.kind != 197)
        {
            return (Engine.containsFrame(entity, (Entity) (Engine.getRoot().slots[6])));
        }
        return isSame((Entity) (entity.slots[1]));
    }

    public static void setVisible(boolean visible, Entity entity)
    {
        short s = entity.kind;
        if (s != 145)
        {
            // Any kind other than 145 sets the state of the root frame, not the entity's own.
            // refreshAll runs only when showing.
            GameCore.getRootFrame().state = (short) (visible == true ? 1 : 0);
            if (visible == true)
            {
                MenuLogic.refreshAll(GameCore.getRootFrame());
            }
        }
        else
            setVisible(visible, (Entity) (entity.slots[0]));
    }

    public static void setupOrPlay(Entity entity, Entity child) {
        GameCore.prepare(child);
        child.index = -1;
        child.slots[5] = entity;
        child.ints[1] = 0;
        child.ints[0] = -1;
        child.shortSlots[2] = 1;
    }

    public static void clearSlots(Entity entity) {
        // The same first byte array from slots[13] is applied to all three entries of slots[22],
        // and each paired entry in slots[28] is deactivated.
        byte[] is = ((byte[][]) (entity.slots[13]))[0];
        for (int i = 2; i >= 0; i--) {
            MenuLogic.setActive(false,
                    ((Entity[]) (entity.slots[28]))[i]);
            Engine.applyBytes(is, ((Entity[]) (entity.slots[22]))[i]);
        }
    }

    public static void refreshCounters(Entity entity)
    {
        // Nothing is refreshed while the child frame's state is 0. Each counter then resolves
        // again only if its value changed.
        if (Engine.getState2(GameCore.getChildFrame(entity)) != 0)
        {
            Entity first = (Entity) (entity.slots[6]);
            setValueAndRefresh(
                    (MenuLogic.getOffsetX(GameCore.getChildFrame(entity))),
                    first);
            Entity second = (Entity) (entity.slots[8]);
            setValueAndRefresh(
                    GameCore.getSecondaryValue(GameCore.getChildFrame(entity)),
                    second);
        }
    }

    public static int getLevelCode(Entity entity) {
        if ((entity.ints[0]) == 4)
            return 5;
        return GameCore.getCode((Entity) (entity.slots[5]));
    }

    public static Entity copyBuffer(Entity entity, Entity source) {
        byte[] is = (byte[]) (entity.slots[0]);
        // The copy holds the source's bytes followed by the entity's bytes.
        Entity copy = new Entity((byte[]) (source.slots[0]));
        GameCore.appendBytes(is, copy);
        return copy;
    }

    public static boolean checkIndex(int index, Entity entity) {
        // Every kind goes to handleCommand with the same arguments.
        if (entity.kind != 75)
            return MenuLogic.handleCommand(index, entity);
        else
            return MenuLogic.handleCommand(index, entity);
    }

    public static void setSize(short width, short height, Entity entity) {
        // This follows the same before-and-after redraw pattern as setBounds, but changes only
        // extent and limit.
        if (GameCore.isShown(entity)) {
            setVisible2(true, Engine.getRoot());
        }
        entity.extent = (width);
        entity.limit = (height);
        GameCore.updateBounds(entity);
        if (GameCore.isShown(entity)) {
            setVisible2(true, Engine.getRoot());
        }
    }

    public static int getValue(Entity entity) {
        int i;
        // Kind 87 reads the int array in slots[0] at position ints[0]. Other kinds return ints[1],
        // the counter that addToCounter maintains.
        if (entity.kind == 87)
            i = ((int[]) (entity.slots[0]))[entity.ints[0]];
        else
            i = entity.ints[1];
        return i;
    }
}
