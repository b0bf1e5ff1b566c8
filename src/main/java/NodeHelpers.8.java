/*
 * Static helpers that read, update and release Entity nodes. Each node keeps its data in untyped
 * slots, ints and short fields, so every helper casts slots to the type it expects and depends on
 * the slot layout of the node it is given. Readers such as readHeader, readShort and readFully
 * take values from a stream-backed node and move its position counters in ints forward. Release
 * helpers close streams and dispose children before nulling the slots that held them. Event and
 * menu helpers branch on node.kind and write into frames reached through
 * Engine.getRoot().slots[10]. Of the static fields, only shortTable is read here, by isAncestor.
 */
import java.io.IOException;
import java.io.InputStream;

public final class NodeHelpers {
	public static short[] shortTable;
	public static boolean enabled;
	public static Object lock;
	public static boolean active = true;
	public static int[] counts;
	public static Entity current;
	public static int[] counters2;
	public static int count;

	/**
	 * Maps the pair through MenuLogic.mapSoftKey, then passes that result and i2 to countFor for
	 * n.
	 */
	private static int resolveSlot(int i1, int i2, Entity n)
	{
		return countFor(i2, MenuLogic.mapSoftKey(i1, i2), n);
	}

	/**
	 * Slot 0 must already hold a short[] that covers index, or the cast or the store throws.
	 */
	public static void storeShort(int index, short value, Entity node)
	{
		((short[])node.slots[0])[index] = value;
	}

	/**
	 * The reads follow the stream layout, so their order must not change. Kind 35 takes only two
	 * ints into slot 0. Other kinds read a short table into slot 2, a length for a zeroed short[]
	 * in slot 3 and 17 header bytes into slot 0. Returns out so the call can be chained.
	 */
	public static Entity readHeader(Entity src, Entity out)
	{
		if(out.kind != 35)
		{
			short[] values = (short[])MenuLogic.readValue((byte)52, false, false, src);
			out.slots[2] = values;
			out.slots[3] = new short[Engine.readInt(src)];
			out.slots[0] = readBytes(17, src);
			// The entity list is present only when the first header byte is above 3. A byte of 3
			// skips it and leaves state and slot 1 as they were.
			if(((byte[])out.slots[0])[0] > 3)
			{
				out.state = Engine.readCount(src);
				// A count of zero or less allocates nothing, and the loop below does not run.
				if(out.state > 0)
				{
					out.slots[1] = new Entity[out.state];
				}

				for(int i = 0; i < out.state; ++i)
				{
					((Entity[])out.slots[1])[i] = (Entity)MenuLogic.readValue((byte)111, false, false, src);
				}
			}

			return out;
		}
		else
		{
			out.slots[0] = GameCore.readIntArray(2, src);
			return out;
		}
	}

	public static short[] getShorts(Entity node)
	{
		return (short[])node.slots[1];
	}

	/**
	 * Both slot 5 and slot 6 are switched off when ints[1] is zero or less. Otherwise they are
	 * switched on when any of the four offset components is nonzero. For example, offsets (0,0)
	 * and then (0,3) make flag4 false, so flag becomes true.
	 */
	public static void updateFlags(Entity node)
	{
		if((Entity)node.slots[5] != null)
		{
			boolean flag = false;
			boolean flag1;
			boolean flag2;
			boolean flag3;
			boolean flag4;
			if(node.ints[1] > 0)
			{
				short[] palett = new short[2];
				Entity entity = (Entity)node.slots[7];
				MenuLogic.computeOffset(palett, Engine.findMatch(node), false,  entity);
				flag1 = palett[0] == 0;
				flag2 = palett[1] == 0;
				Entity entity1 = (Entity)node.slots[7];
				// The palett array is reused here, so the first pair of flags has to be taken
				// before this second call overwrites it.
				MenuLogic.computeOffset(palett, Engine.findLast(node), true,  entity1);
				flag3 = palett[0] == 0;
				flag4 = palett[1] == 0;
				flag = !flag1 || !flag2 || !flag3 || !flag4;
			}
			MenuLogic.setActive(flag, (Entity)node.slots[5]);
			MenuLogic.setActive(flag, (Entity)node.slots[6]);
		}
	}

	/**
	 * Slot 10 must be an Entity[] with at least four entries. When slot 11 is present, slot 7 must
	 * be an Entity[] of at least 17 entries, because the loop indexes both arrays up to 16.
	 */
	public static void clearTables(Entity node){
		if(((Entity[])node.slots[10])[2] != null){
			MenuLogic.closeStream(((Entity[])node.slots[10])[2]);
		}
		if(((Entity[])node.slots[10])[3] != null){
			MenuLogic.closeStream(((Entity[])node.slots[10])[3]);
		}
		if((short[][])node.slots[11] != null){
			for(int i = 0; i < 17; ++i){
				if(((short[][])node.slots[11])[i] != null){
					((short[][])node.slots[11])[i] = null;
					((short[][])node.slots[11])[i] = null;
				}
				if(((Entity[])node.slots[7])[i] != null){
					((Entity[])node.slots[7])[i] = null;
					((Entity[])node.slots[7])[i] = null;
				}
			}
		}
		node.slots[11] = null;
		node.slots[7] = null;
	}







	// Follows the parent links in shortTable from start; -1 ends the chain.
	public static boolean isAncestor(short start, short target) {
		// Returns true at once when start equals target. With table[5]=2 and table[2]=-1,
		// isAncestor(5,2) gives true, while isAncestor(5,7) walks 5, 2, -1 and gives false.
		short[] table = shortTable;
		for (; start != target; start = table[start]) {
			if (start == -1) {
				return false;
			}
		}
		return true;
	}
	public static void clearArray(Entity[] nodes) {
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = null;
		}
	}


	/**
	 * When inner.ints[4] is 1, slot 24 is reset and its slot 0 updated. Otherwise this acts only
	 * for state 7 and picks the first level that applies: 1720 if the node can activate, 1480 for
	 * 200 or more refs, 1240 for pending input, else 0. For example, 250 refs without activation
	 * gives 1480.
	 */
	private static void applyLevel(Entity node)
	{
		Entity inner = (Entity)node.slots[28];
		if(inner.ints[4] == 1) {
			MenuLogic.resetState((Entity)node.slots[24]);
			MenuLogic.updateSlot(0, (Entity)node.slots[24]);
		} else {
			if(Engine.getState2(inner) == 7) {
				int levl;
				if(Engine.canActivate(inner)) {
					levl = 1720;
				} else if(countRefs(inner) >= 200) {
					levl = 1480;
				} else if(GameCore.hasPendingInput(inner)) {
					levl = 1240;
				} else {
					levl = 0;
				}

				((Entity)node.slots[24]).ints[1] = levl;
				MenuLogic.resetState((Entity)node.slots[24]);
			}

		}
	}



	/**
	 * Slot 10's origin and size are read before setOrigin zeroes that origin. Slot 12 then gets
	 * the same width and height at (0,0), and mode 1 marks the node as flushed.
	 */
	public static void flushState(Entity node)
	{
		short aa = GameCore.getOriginX((Entity)node.slots[10]);
		short s = GameCore.getOriginY((Entity)node.slots[10]);
		short ae = MenuLogic.getWidth2((Entity)node.slots[10]);
		short s1 = getHeaderValue((Entity)node.slots[10]);
		setBounds(aa, s, ae, s1, node);
		MenuLogic.moveNode((Entity)node.slots[11], node);
		if((Entity)node.slots[7] != null)
		{
			MenuLogic.moveNode(node, (Entity)node.slots[7]);
		}
		setOrigin((short)0, (short)0, (Entity)node.slots[10]);
		MenuLogic.moveNode(node, (Entity)node.slots[10]);
		GameCore.setBounds((short)0, (short)0, ae, s1, (Entity)node.slots[12]);
		node.mode = 1;
	}

    /**
     * Only i1 == 1 does anything. Kinds 112, 106, 142, 181 and 196 advance the target in slot 6
     * and write entry 2. Kind 82 writes entry 0, kind 193 sets menu level 2, and all other kinds
     * are ignored.
     */
    public static void onEvent(int i1, Entity node) {
        short kind = node.kind;
        if (kind != 112 && kind != 106 && kind != 142 && kind != 181 && kind != 196) {
            if (kind != 82) {
                if (kind != 193) {
                    return;
                }
                if (i1 == 1) {
                    MenuLogic.setMenuLevel(2,(Entity) ((Entity) Engine.getRoot().slots[10]).slots[3]);
                }
            } else if (i1 == 1) {
                writeTo(0, GameCore.getMenuFrame());
            }
        } else if (i1 == 1) {
            Entity target = (Entity)node.slots[6];
            // shortSlots[1] moves from 0 to 1 here, so the offset is added only once while that
            // flag stays set.
            if (canAdvance(target) && target.shortSlots[1] == 0) {
                target.shortSlots[1] = 1;
                MenuLogic.addOffset( target, (Entity)target.slots[5]);
            }
            writeTo(2, GameCore.getMenuFrame());
        }
    }

	public static boolean hasMode(int i1, Entity node) {
		if (node.ints[1] == i1) {
			return true;
		}
		return false;
	}

	public static void allocTable(Entity node) {
		node.slots[1] = new int[12];
	}


	/**
	 * Slots 11 and 9 are closed before they are disposed, while slot 10 is only disposed. Each is
	 * nulled afterwards, so a second call skips them. Slots 12, 6, 8 and 7 are dropped without
	 * being disposed.
	 */
	public static void releaseAll(Entity node)
	{
		if((Entity)node.slots[11] != null)
		{
			MenuLogic.closeStream((Entity)node.slots[11]);
			GameCore.disposeNode((Entity)node.slots[11]);
			node.slots[11] = null;
		}
		if((Entity)node.slots[10] != null)
		{
			GameCore.disposeNode((Entity)node.slots[10]);
			node.slots[10] = null;
		}
		node.slots[12] = null;
		node.slots[6] = null;
		node.slots[8] = null;
		node.slots[7] = null;
		if((Entity)node.slots[9] != null)
		{
			MenuLogic.closeStream((Entity)node.slots[9]);
			GameCore.disposeNode((Entity)node.slots[9]);
			node.slots[9] = null;
		}
	}

    public static boolean hasHeader(Entity node) {
        return node.variant != 0;
    }

	/**
	 * Values start at offset+1+3i, where offset is 3 for kind 37 and 5 otherwise. The second value
	 * lies 2 further for kind 37 and 1 further otherwise. For i=2, kind 37 reads 10 and 12, while
	 * other kinds read 12 and 13.
	 */
	public static void writeRefs(int i1, Entity node) {
		int i = GameCore.findSlotIndex(i1,  node);
		int offset = node.kind != 37? 5 : 3;
		int wrIndex = offset + 1 + 3 * i;
		Entity reader = (Entity)Engine.nextValue(wrIndex, (Entity)node.slots[2]);
		GameCore.assignFrame(reader, ((Entity[])node.slots[3])[0]);

		int offset2 = node.kind != 37 ? 1 : 2;
		Entity reader2 = (Entity)Engine.nextValue(wrIndex + offset2, (Entity)node.slots[2]);
		GameCore.assignFrame(reader2, ((Entity[])node.slots[3])[1]);
	}

	/**
	 * The target is entry i1 of a nested array under node.slots[0][0]. It is always reset, but
	 * state is written only for i1 of 0, 1 or 2, each from a different source frame.
	 */
	public static void writeTo(int i1, Entity node)
	{
		Entity entity = ((Entity[])((Entity[])node.slots[0])[0].slots[0])[i1];
		MenuLogic.resetSlot(0, entity);
		if(i1 == 0)
		{
			Engine.writeState(entity, getFrameA());
			return;
		}
		if(i1 == 1)
		{
			Engine.writeState( entity, (Entity)((Entity)Engine.getRoot().slots[10]).slots[15]);
			return;
		}
		if(i1 == 2)
		{
			Engine.writeState(entity, (Entity)((Entity)Engine.getRoot().slots[10]).slots[6]);
		}
	}

	// Reads length bytes, moving on to the next resource whenever the current one is used up.
	public static int readFully(byte[] buf, int offset, int length, Entity node) {
		// Here i counts the bytes still needed and e is the end of the destination range. ints[0]
		// numbers the resource, ints[2] is the position in it and ints[4] its size.
		int i = length;
		int e = offset + length;
		do {
			int avail = node.ints[4] - node.ints[2];
			if(avail <= 0) {
				MenuLogic.closeCurrent(node);
				node.ints[0] = node.ints[0] + 1;
				Engine.openResource(node.ints[0], node);
				// After a new resource opens, the bytes available are its whole size.
				avail = node.ints[4];
			}
			int chunk = avail;
			if(i < avail) {
				chunk = i;
			}
			int toRead = chunk;
			try
			{
				int got = 0;
				do {

					// e - i + got is the write position. With offset 10 and length 8, after 3
					// bytes i is 5 and e is 18, so writing resumes at 13.
					got += ((InputStream)node.slots[2]).read(buf, e - i + got, toRead - got);
					if(got == toRead) {
						break;
					}
				} while(got >= 0);

				throw new IOException();
			}
			catch(Exception exception) { }
			node.ints[2] = node.ints[2] + toRead;
			i -= toRead;
		} while(i > 0);

		return length;
	}

	/**
	 * Every nonzero value, negative ones included, passes through unchanged.
	 */
	public static int orOne(int i1) {
        if (i1 == 0) {
            return 1;
        }
        return i1;
    }

	/**
	 * Values 0 to 8 of base go to slots 4,5, 2,3, 6,7, 8,9 and 0 in that order. Slot 1 is left
	 * untouched, and the array needs at least 10 entries.
	 */
	public static void fillSlots(Entity node, Entity[] slots) {
		Entity base = (Entity) node.slots[0];
		for (int i = 0; i < 2; i++) {
			slots[4 + i] = (Entity) Engine.nextValue(0 + i, base);
			slots[2 + i] = (Entity) Engine.nextValue(2 + i, base);
			slots[6 + i] = (Entity) Engine.nextValue(4 + i, base);
			slots[8 + i] = (Entity) Engine.nextValue(6 + i, base);
		}
		slots[0] = (Entity) Engine.nextValue(8, base);
	}
	public static short getOffset(Entity node) {
		return node.index;
	}

    /**
     * A null target does nothing. setRoot runs only when the new target's bytes differ from the
     * previous entry 0, or when there was none. ints[0] is zeroed only when a source is given.
     */
    public static void setRef(Entity target, Entity source, Entity node) {
        if (target != null) {
            boolean flag = true;
            if (((Entity[]) node.slots[4])[0] != null && GameCore.sameBytes(((Entity[]) node.slots[4])[0], target)) {
                flag = false;
            }
            ((Entity[]) node.slots[4])[0] = null;
            ((Entity[]) node.slots[4])[0] = new Entity(target, 57);
            ((Entity[]) node.slots[4])[1] = null;
            if (source != null) {
                ((Entity[]) node.slots[4])[1] = new Entity(source, 57);
                node.ints[0] = 0;
            }
            if (flag) {
                MenuLogic.setRoot(((Entity[]) node.slots[4])[0], node);
            }
        }
    }

	public static boolean isSimpleType(Entity node) {
		int type = Engine.getState2(GameCore.getChildFrame(node));
		// States 1, 2, 3 and 9 count as simple.
		if (type != 3 && type != 9 && type != 2 && type != 1) {
			return false;
		}
		return true;
	}

	/**
	 * Returns 367 for slot 0, 2 for slot 1, 227 for slots 2 and 3, and 248 for any other value.
	 */
	public static int slotSize(int i1, Entity node) {
		int size;
		if (i1 == 0) {
			size = 350;
		} else if (i1 == 1) {
			size = -15;
		} else if (i1 == 2) {
			size = 210;
		} else if (i1 == 3) {
			size = 210;
		} else {
			size = 231;
		}
		return 17 + size;
	}

    public static boolean hasFlag1(Entity node) {
        if ((Engine.getFlagInt(node) & 1) != 0) {
            return true;
        }
        return false;
    }

	/**
	 * When head equals slot 0, the list held one item and both ends are cleared. Otherwise the
	 * head's link 0 becomes the new head, and the links between the two are cut. The count in
	 * ints[0] drops only when a head existed.
	 */
	public static void removeHead(Entity node) {
		Entity head = (Entity)node.slots[1];
		if(head != null) {
			if(head == (Entity)node.slots[0]) {
				node.slots[1] = null;
				node.slots[0] = null;
			} else {
				node.slots[1] = ((Entity[])head.slots[0])[0];
				((Entity[])head.slots[0])[0] = null;
				((Entity[])((Entity)node.slots[1]).slots[0])[1] = null;
			}

			node.ints[0] = node.ints[0] - 1;
		}
	}
	public static short getHeaderValue(Entity node) {
		return node.variant;
	}

	/**
	 * Ops 5 and 1 are handled here and always return true. Every other op goes to
	 * GameCore.handleEvent, whose answer is returned. Op 5 on a kind 142 target with arg 6 and
	 * pending input also sets level 23.
	 */
	private static boolean handleOp(Entity node, int op, int arg, Entity target) {
		boolean handled = false;
		if(5 == op) {
			if(target.kind != 142) {
				MenuLogic.updateCommand(arg, target);
			} else {
				MenuLogic.updateCommand(arg, target);
				if(arg == 6 && GameCore.hasPendingInput((Entity)target.slots[6])) {
					MenuLogic.setLevel(23, false, (Entity)((Entity)Engine.getRoot().slots[10]).slots[10]);
				}
			}

			handled = true;
		} else if(1 == op) {
			GameCore.clearSound((Entity)target.slots[6]);
			processState(target);
			handled = true;
		}

		if(!handled && !GameCore.handleEvent(node, op, arg, target)) {
			return false;
		}

		return true;
	}


	/**
	 * Slot 4 is cleared but kept, while slots 7, 8 and 9 are dropped. Slot 7 is first handed back
	 * through updateSel with frame B.
	 */
	public static void resetState(Entity node)
	{
		Entity frame = Engine.getActiveFrame();
		MenuLogic.initViews(frame);
		GameCore.resetTimer(frame);
		GameCore.resetSlotsTo((Entity)null, frame);
		if((Entity)node.slots[7] != null)
		{
			Engine.updateSel((Entity)node.slots[7], getFrameB());
			node.slots[7] = null;
		}
		node.slots[9] = null;
		if((Entity)node.slots[8] != null)
		{
			GameCore.clearNode((Entity)node.slots[8]);
			node.slots[8] = null;
		}
		if((Entity)node.slots[4] != null)
		{
			GameCore.clearNode((Entity)node.slots[4]);
		}
		MenuLogic.release(node);
	}

    // Replaces bits 2..5 of value with field.
    public static short withField(short value, int field) {
        // For value 0x00FF and field 3, 0xFF & ~0x3C is 0xC3, and OR-ing 0x0C gives 0xCF. A field
        // above 15 reaches bit 6 and higher.
        return (short) (value & ~0x3c | field << 2);
    }

	public static void releaseBuffers(Entity node)
	{
		// This must run while slot 10 is still held, because clearTables closes the streams of
		// entries 2 and 3 before the loop disposes them.
		clearTables(node);
		if((Entity)node.slots[6] != null)
		{
			GameCore.clearNode((Entity)node.slots[6]);
		}
		for(int i = 3; i >= 0; i--)
		{
			if(((Entity[])node.slots[10])[i] != null)
			{
				GameCore.disposeNode(((Entity[])node.slots[10])[i]);
				((Entity[])node.slots[10])[i] = null;
			}
		}
		if((Entity)node.slots[8] != null)
		{
			Engine.updateSel((Entity)node.slots[8], getFrameB());
			node.slots[8] = null;
		}
		MenuLogic.release(node);
	}

	public static short readShort(Entity node) {
		// Java evaluates left to right, so the first byte read is the high byte. Bytes 0x12, 0x34
		// give 0x1234, and 0xFF, 0x80 give -128.
		return (short) (Engine.readByte(node) << 8 | Engine.readByte(node) & 0xff);
	}





	public static void flushBuffer(Entity node) {
		// Only a nonzero low byte of variant saves anything. The checksum covers bytes from
		// getMaxItems up to ints[2], and ints[1] is zeroed just before writeInt stores it. Both
		// slots are dropped either way.
		if((byte)node.variant != 0) {
			int read = (int)checksum((byte[])node.slots[0], MenuLogic.getMaxItems(), node.ints[2] - MenuLogic.getMaxItems());
			node.ints[1] = 0;
			writeInt(read, node);
			GameCore.accessRecordStore((Entity)node.slots[2], (byte[])node.slots[0], node.ints[2], true);
		}
		node.slots[0] = null;
		node.slots[2] = null;
	}

	public static void attachChild(Entity node, Entity child) {
		Entity frame = (Entity)((Entity)Engine.getRoot().slots[10]).slots[10];
		short kind = child.kind;
		// Kinds 142 and 106 use level 38, and all other kinds use 40.
		int cost = (kind != 142 && kind != 106 ? 40 : 38);
		MenuLogic.setLevel(cost, false, frame);
		Entity wrapper = new Entity(child, (Entity)child.slots[6], node, 155);
		child.slots[8] = wrapper;
		GameCore.initFrame(wrapper);
	}


	public static int opToCode(Entity node) {
		int value;
		// Kind 24 reads index 1, 64 reads 2, 67 reads 3 and every other kind reads 0.
		switch (node.kind) {
			default:
				value = Engine.getIntAt(0, (Entity) node.slots[5]);
				break;
			case 24:
				value = Engine.getIntAt(1, (Entity) node.slots[5]);
				break;
			case 64:
				value = Engine.getIntAt(2, (Entity) node.slots[5]);
				break;
			case 67:
				value = Engine.getIntAt(3, (Entity) node.slots[5]);
				break;
		}

		return value;
	}



	public static void advance(short dx, short dy, Entity node)
	{
		// Compound assignment on shorts wraps silently, so 32767 plus 1 becomes -32768.
		short kind8 = node.kind;
		if(kind8 == 70 || kind8 == 170 )
		{
			node.mode+= dx;
			node.index+= dy;
		} else {

			node.count+= dx;
			node.shortSlots[0] += dy;
			if(GameCore.isDirty(node))
			{
				setVisible2(true,Engine.getRoot());
			}
		}
	}

	/**
	 * Walks slot 0 from entry (low byte of variant)-1 down to 0. Bits 2 to 5 give a code: codes 0
	 * to 8 weigh code+2, 9 to 11 weigh 10, and 12 to 15 weigh 1. Code 12 sets the flag, and the
	 * bonus adds 10 when the total is 11 or less. For example, codes 12 and 5 give 1+7=8, which
	 * becomes 18 with the bonus.
	 */
	public static int countPrefix(boolean addBonus, boolean onlyMarked, Entity node)
	{
		int total = 0;
		int flags = 0;

		for(int i = (byte)node.variant - 1; i >= 0; --i)
		{
			// With onlyMarked, counting stops at the first entry whose bits 6 and 7 are not both
			// set.
			if(onlyMarked && (((short[])node.slots[0])[i] & 0xc0) >> 6 != 3)
			{
				break;
			}
			int code = (((short[])node.slots[0])[i] & 0x3c) >> 2;
			int weight;
			if(code < 9){
				weight = code + 2;
			} else if(code < 12) {
				weight = 10;
			} else {
				weight = 1;
			}

			total += weight;


			int special;
			if(code == 12) {
				special = flags | 1;
			} else {
				special = flags | 0;
			}
			flags = special;
		}

		if(addBonus && flags != 0 && total <= 11)
		{
			total += 10;
		}

		return total;
	}

	public static void initLinks(Entity node)
	{
		Entity base = (Entity)node.slots[2];
		Entity first = (Entity)Engine.nextValue(0, base);
		node.slots[5] = first;
		// base.ints[1] is set to 3 between the read of value 0 and the read of value 6.
		base.ints[1] = 3;
		Engine.initByType((Entity)node.slots[4]);
		Entity last = (Entity)Engine.nextValue(6, (Entity)node.slots[2]);
		node.slots[9] = last;
	}

	public static boolean tryPrefix(Entity node) {
		Entity head = (Entity)node.slots[0];
		Entity candidate = Engine.getNext(head);
		boolean found;
		boolean result = found = (candidate != null && Engine.testBit(4, candidate) ? true : false);
		if(found) {
			int value = MenuLogic.getCount(candidate);
			boolean ad = canAdvance(candidate);
			int code;
			// The code depends on the count and on whether the candidate can advance: 39 gives 25
			// or 23, 40 gives 40 or 39, 38 gives 59 or 57, and any other count gives 51 or 50.
			if(value == 39) {
				if (ad) {
					code = 25;
				} else {
					code = 23;
				}
			} else if(value == 40) {
				if (ad) {
					code = 40;
				} else {
					code =  39;
				}
			} else if(value == 38) {
				if (ad) {
					code = 59;
				} else {
					code =  57;
				}
			} else if (ad) {
				code =  51;
			} else {
				code =  50;
			}

			MenuLogic.appendChild(Engine.createItem(code, node), head);
		}

		return result;
	}


	/**
	 * Both slots get fresh two-entry arrays, but only slot 3 is filled, with two new Entity(180).
	 * Counters 0, 2 and 3 start at zero, and ints[1] starts at 103.
	 */
	public static void resetBuffers(Entity node) {
		node.slots[3] = null;
		node.slots[0] = null;
		node.ints[0] = 0;
		node.ints[3] = 0;
		node.ints[1] = 103;
		node.slots[3] = new Entity[2];
		node.ints[2] = 0;
		node.slots[0] = new Entity[2];
		for (int i = 1; i >= 0; i--) {
			((Entity[]) node.slots[3])[i] = new Entity(180);
		}
	}

}
