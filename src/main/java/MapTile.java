/*
 * Builds a general-purpose node whose layout depends on a numeric kind. Every constructor first
 * calls PageNodeOps.initArrays with a kind and three counts, then fills `values` and `children`
 * and hands the node to helpers in PageNodeOps, GameUtil and GameLogic. Many requested type codes
 * fold into a shared kind, so the kind a node ends up with can differ from the code the caller
 * passed. Kind-93 nodes hold text as a short array in children[0], and they are the only nodes
 * compared by content. Some constructors read or write global state on GameScreen, such as
 * rootNode or the singleton's children, so those objects must already exist when the node is
 * built.
 */
import java.io.InputStream;
import java.util.Vector;

// 通用节点类，各类数据均以子对象树的形式组织
// 不同的构造方法按类型编号创建不同类型的节点
public final class MapTile {
	/**
	 * Each slot's type is fixed by the constructor that built the node. A slot may hold a MapTile,
	 * a MapTile[], an int/short/byte array, a Vector or a String, and readers cast it by index, so
	 * a constructor and its readers must agree on every slot.
	 */
	public Object[] children; // 子对象数组，存放子节点引用及各类数组
	/**
	 * values[0] and values[1] usually receive the first two numeric constructor arguments.
	 * values[3] is often used as a bit set and gets bits ORed in (32 or 2) rather than assigned,
	 * so earlier bits survive.
	 */
	public int[] values; // 节点数值属性数组
	/**
	 * Set by initArrays from its first argument, which is the folded kind rather than the
	 * requested code. For example, MapTile(69) ends with kind 125.
	 */
	public short kind; // 节点类型标识
	/**
	 * Nodes prepared with setReady are given index -1 right after that call in most cases.
	 */
	public short index;
	public short count;
	public short maxValue;
	public short limit;
	public short timer;
	/**
	 * Sized by the third initArrays count. A zero count is used for kinds that never touch flags.
	 */
	public short[] flags;
	public short extra;
	public short repeat;
	/**
	 * Filled from a boolean as 1 or 0 in the four-argument toggle constructor, and taken directly
	 * from a parameter in the kind-88 constructor.
	 */
	public short state;

	@Override
	public final boolean equals(Object obj) {
		// The receiver must have exactly kind 93 to compare by content. Any other receiver falls
		// back to identity.
		if (kind != 93)
			// 调用父类 Object 的 equals 方法
			return super.equals(obj);

		boolean equal = false;
		// 比较字符串节点是否相等
		if (obj instanceof MapTile && PageNodeOps.chainReaches(((MapTile) obj).kind, (short) 93))
			equal = PageNodeOps.sameContent((MapTile) obj, this);
		return equal;
	}

	@Override
	public final int hashCode() {
		// Nodes that can compare by content share one hash. Every other kind hashes by identity.
		if (PageNodeOps.chainReaches(kind, (short) 93))
			return 93;
		return super.hashCode();
	}

	/**
	 * staticType selects the layout. In most branches toggleKind and initParam become values[0]
	 * and values[1]. Branch 114 is the exception, where toggleKind is an array length.
	 */
	public MapTile(int toggleKind, int initParam, int staticType) {
		switch (staticType) {
		case 98: {
			// The three counts match the highest indices each branch uses. Here 9 children and 5
			// values cover values[0..3]. In branch 22 below, 14 children cover children[13].
			PageNodeOps.initArrays((short) 98, 9, 0, 5, this);

			GameUtil.clearNodeStack(this);

			values[0] = toggleKind;
			values[1] = initParam;

			break;
		}
		case 114: {
			PageNodeOps.initArrays((short) 114, 1, 0, 2, this);

			children[0] = null;

			values[0] = initParam;

			// A toggleKind of 0 leaves children[0] null. A negative value would throw
			// NegativeArraySizeException from the array allocation.
			if (toggleKind != 0)
				children[0] = new int[toggleKind];

			break;
		}
		case 22: {
			PageNodeOps.initArrays((short) 22, 14, 0, 5, this);

			GameUtil.clearNodeStack(this);

			children[13] = null;
			children[10] = null;
			children[11] = null;

			// Three empty MapTile tables with 9, 27 and 27 slots. Other code fills them later.
			children[13] = new MapTile[9];
			children[10] = new MapTile[27];
			children[11] = new MapTile[27];

			values[0] = toggleKind;
			// The OR keeps any bits clearNodeStack already placed in values[3] and adds bit 32.
			values[3] |= 32;
			values[1] = initParam;

			break;
		}
		case 30: {
			PageNodeOps.initArrays((short) 30, 11, 0, 5, this);

			GameUtil.clearNodeStack(this);

			children[10] = null;

			children[10] = new MapTile[5];

			values[0] = toggleKind;
			values[3] |= 32;
			values[1] = initParam;

			break;
		}
		// This keeps kind 66 with 10 children and sets values[4] to 5000. The one-argument
		// MapTile(66) instead folds into kind 130 with 8 children, so the same code gives
		// different shapes depending on the constructor.
		case 66: {
			PageNodeOps.initArrays((short) 66, 10, 0, 5, this);

			GameLogic.resetNode(this);

			values[3] = 2;
			values[4] = 5000;

			values[0] = toggleKind;
			values[1] = initParam;

			break;
		}
		case 127: {
			PageNodeOps.initArrays((short) 127, 9, 0, 4, this);

			PageNodeOps.finish(this);

			values[0] = toggleKind;
			values[1] = initParam;

			values[3] |= 32;

			break;
		}
		// Any staticType not listed gives kind 103 with 11 children and 6 values. children[6] gets
		// a fresh kind-146 node.
		default: {
			PageNodeOps.initArrays((short) 103, 11, 0, 6, this);

			GameUtil.clearNodeStack(this);

			children[9] = null;

			values[0] = toggleKind;
			values[3] |= 32;
			values[1] = initParam;

			children[6] = new MapTile(146);

			break;
		}
		// These labels sit after default, but Java still matches them by value, so 120, 164 and
		// 163 never reach the default branch.
		case 120: {
			PageNodeOps.initArrays((short) 120, 9, 0, 4, this);

			PageNodeOps.finish(this);

			values[0] = toggleKind;
			values[3] |= 32;
			values[1] = initParam;

			break;
		}
		// Unlike 163, this branch does not set bit 32 in values[3] and adds a kind-146 child in
		// children[6].
		case 164: {
			PageNodeOps.initArrays((short) 164, 9, 0, 5, this);

			GameUtil.clearNodeStack(this);

			values[0] = toggleKind;
			values[1] = initParam;

			children[6] = new MapTile(146);

			break;
		}
		case 163: {
			PageNodeOps.initArrays((short) 163, 9, 0, 5, this);

			GameUtil.clearNodeStack(this);

			values[0] = toggleKind;
			values[3] |= 32;
			values[1] = initParam;

			break;
		}
		}
	}

	// 按类型编号初始化节点
	public MapTile(int staticType) {
		// Groups of codes share one branch and one resulting kind. For example, 8, 14, 22, 98, 163
		// and the others in that group all produce a bare kind-86 node with 9 children and 5
		// values.
		switch (staticType) {
		case 0:
		case 69:
		case 125: {
			// Codes 0, 69 and 125 all yield kind 125 with one flag slot. The constructors that
			// build kinds 0 and 69 with real content are the multi-argument ones further down.
			PageNodeOps.initArrays((short) 125, 4, 1, 0, this);
			PageNodeOps.setReady(this);

			index = -1;

			break;
		}
		case 1: {
			PageNodeOps.initArrays((short) 1, 0, 0, 0, this);

			break;
		}
		case 2: {
			PageNodeOps.initArrays((short) 2, 8, 4, 2, this);

			PageNodeOps.setReady(this);

			index = -1;

			flags[1] = 1;

			break;
		}
		case 3:
		case 59:
		case 94:
		case 105: {
			// Codes 3, 59, 94 and 105 collapse to kind 105 and are only marked unused. The full
			// kind-3, kind-59 and kind-94 nodes come from the MapTile-argument constructors.
			PageNodeOps.initArrays((short) 105, 5, 4, 0, this);

			PageNodeOps.markUnused(this);

			break;
		}
		case 7: {
			PageNodeOps.initArrays((short) 7, 0, 0, 0, this);

			break;
		}
		case 8:
		case 14:
		case 22:
		case 29:
		case 30:
		case 36:
		case 43:
		case 86:
		case 98:
		case 103:
		case 163:
		case 164: {
			// This branch gives only the shared skeleton. The three-argument and toggle
			// constructors build these kinds with their values filled in.
			PageNodeOps.initArrays((short) 86, 9, 0, 5, this);

			GameUtil.clearNodeStack(this);

			break;
		}
		case 9: {
			PageNodeOps.initArrays((short) 9, 3, 0, 0, this);

			children[0] = null;
			children[1] = null;

			break;
		}
		case 10:
		case 33:
		case 39:
		case 41:
		case 52:
		case 54:
		case 95:
		case 118:
		case 128:
		case 147:
		case 162: {
			// Kind 128 is the node that kinds 44 and 47 create and register through
			// GameScreen.setChild.
			PageNodeOps.initArrays((short) 128, 5, 1, 0, this);

			PageNodeOps.setReady(this);

			index = -1;

			break;
		}
		case 12: {
			PageNodeOps.initArrays((short) 12, 4, 0, 2, this);

			PageNodeOps.setReady(this);

			children[3] = null;
			values[1] = 0;

			// count starts at 1, and children[3] gets a 10-slot MapTile table.
			count = 1;

			children[3] = new MapTile[10];

			break;
		}
		case 13: {
			PageNodeOps.initArrays((short) 13, 1, 0, 0, this);

			// The child is a kind-142 node, which sets maxValue to 255.
			children[0] = new MapTile(142);

			break;
		}
		case 15: {
			PageNodeOps.initArrays((short) 15, 0, 0, 0, this);

			break;
		}
		case 17:
		case 155: {
			PageNodeOps.initArrays((short) 155, 1, 0, 1, this);

			values[0] = -1;

			break;
		}
		case 19: {
			PageNodeOps.initArrays((short) 19, 5, 0, 7, this);

			children[1] = null;
			children[0] = null;
			children[3] = null;
			children[4] = null;
			children[2] = null;

			// Five separate two-int arrays fill slots 0 through 4, and values[1] starts at -1.
			children[1] = new int[2];
			children[0] = new int[2];
			children[3] = new int[2];
			children[4] = new int[2];
			children[2] = new int[2];

			values[1] = -1;

			break;
		}
		case 20: {
			PageNodeOps.initArrays((short) 20, 0, 0, 0, this);

			break;
		}
		case 21:
		case 61:
		case 115:
		case 116:
		case 124:
		case 153:
		case 159: {
			PageNodeOps.initArrays((short) 61, 6, 0, 4, this);

			GameLogic.resetNode(this);

			break;
		}
		case 23: {
			PageNodeOps.initArrays((short) 23, 3, 0, 1, this);

			GameUtil.prepareNode(this);

			break;
		}
		case 24: {
			PageNodeOps.initArrays((short) 24, 9, 6, 2, this);

			GameLogic.initGame(this);

			break;
		}
		case 25: {
			PageNodeOps.initArrays((short) 25, 5, 6, 0, this);

			PageNodeOps.setReady(this);

			index = -1;

			flags[4] = -1;

			break;
		}
		case 26: {
			PageNodeOps.initArrays((short) 26, 1, 0, 3, this);

			// Vector(0, 32) starts with no capacity and grows by 32 elements each time it fills.
			values[1] = 65536;
			values[0] = 0;

			children[0] = new Vector<>(0, 32);

			break;
		}
		case 27:
		case 50: {
			PageNodeOps.initArrays((short) 27, 2, 0, 0, this);

			PageNodeOps.setReady(this);

			break;
		}
		case 32: {
			PageNodeOps.initArrays((short) 32, 2, 0, 0, this);

			children[1] = new MapTile(145);
			// This reads the singleton's children[1] as a MapTile[] and takes element 0. The
			// singleton must already hold a non-empty MapTile array there, or this throws.
			MapTile[] channels = (MapTile[]) GameScreen.getSingleton().children[1];

			children[0] = channels[0];

			state = 1;

			break;
		}
		case 34: {
			PageNodeOps.initArrays((short) 34, 0, 0, 0, this);

			break;
		}
		case 35: {
			PageNodeOps.initArrays((short) 35, 1, 0, 1, this);

			children[0] = null;
			values[0] = -1;

			// The nine-int array is allocated before the five markSlot calls run on this node.
			children[0] = new int[9];

			GameScreen.markSlot(8, this);
			GameScreen.markSlot(7, this);
			GameScreen.markSlot(6, this);
			GameScreen.markSlot(4, this);
			GameScreen.markSlot(2, this);

			break;
		}
		case 37:
		case 70:
		case 71:
		case 88:
		case 91:
		case 92:
		case 102:
		case 144: {
			// Eight codes share kind 37, and all three counts are zero.
			PageNodeOps.initArrays((short) 37, 0, 0, 0, this);

			break;
		}
		case 38: {
			PageNodeOps.initArrays((short) 38, 10, 6, 2, this);

			GameLogic.initGame(this);

			// System.currentTimeMillis is narrowed to int, keeping only its low 32 bits, and
			// stored in rootNode.values[0]. rootNode must be set before a kind-38 node is built.
			int time = (int) System.currentTimeMillis();
			GameScreen.rootNode.values[0] = time;
			// The kind-79 subtree is attached before refreshLayout runs on this node.
			children[9] = new MapTile(79);

			GameLogic.refreshLayout(this);
			break;
		}
		case 40: {
			PageNodeOps.initArrays((short) 40, 0, 0, 0, this);

			break;
		}
		case 42: {
			PageNodeOps.initArrays((short) 42, 1, 0, 3, this);

			children[0] = null;
			// A five-short array, with values[1] = 10 and values[2] = 0 set before initLayout.
			children[0] = new short[5];

			values[1] = 10;
			values[2] = 0;

			PageNodeOps.initLayout(this);

			break;
		}
		case 44: {
			PageNodeOps.initArrays((short) 44, 3, 0, 4, this);

			children[1] = null;
			children[2] = null;

			children[0] = new MapTile(128);

			// The new kind-128 child is registered through setChild only after it is stored in
			// children[0].
			GameScreen.setChild(this, ((MapTile) children[0]));

			children[2] = new int[14];

			break;
		}
		case 46: {
			PageNodeOps.initArrays((short) 46, 0, 0, 0, this);

			break;
		}
		case 47: {
			PageNodeOps.initArrays((short) 47, 6, 0, 0, this);

			children[4] = new MapTile(128);
			children[5] = new MapTile(117);

			GameScreen.setChild(this, ((MapTile) children[4]));

			break;
		}
		case 48: {
			PageNodeOps.initArrays((short) 48, 0, 0, 0, this);

			break;
		}
		case 51: {
			PageNodeOps.initArrays((short) 51, 1, 0, 0, this);

			children[0] = null;
			children[0] = new short[7];

			break;
		}
		case 53: {
			PageNodeOps.initArrays((short) 53, 0, 0, 1, this);

			values[0] = 2;

			break;
		}
		case 55: {
			PageNodeOps.initArrays((short) 55, 5, 0, 6, this);

			state = 0;

			break;
		}
		case 57: {
			PageNodeOps.initArrays((short) 57, 6, 3, 1, this);

			PageNodeOps.setReady(this);

			timer = 0;

			children[3] = new MapTile(93);

			flags[1] = 1;

			break;
		}
		case 58: {
			PageNodeOps.initArrays((short) 58, 3, 0, 0, this);

			PageNodeOps.setReady(this);

			break;
		}
		case 60: {
			PageNodeOps.initArrays((short) 60, 1, 0, 0, this);

			break;
		}
		case 62: {
			PageNodeOps.initArrays((short) 62, 0, 0, 0, this);

			break;
		}
		case 63: {
			PageNodeOps.initArrays((short) 63, 0, 0, 0, this);

			break;
		}
		case 64: {
			PageNodeOps.initArrays((short) 64, 2, 0, 0, this);

			break;
		}
		case 65: {
			PageNodeOps.initArrays((short) 65, 1, 0, 4, this);

			children[0] = null;

			values[1] = 28;

			break;
		}
		case 66:
		case 130: {
			PageNodeOps.initArrays((short) 130, 8, 0, 4, this);

			GameLogic.resetNode(this);

			values[3] = 2;

			break;
		}
		case 67: {
			PageNodeOps.initArrays((short) 67, 1, 0, 3, this);

			children[0] = null;
			values[2] = 1;

			children[0] = new int[2];

			PageNodeOps.initLayout(this);

			break;
		}
		case 68: {
			PageNodeOps.initArrays((short) 68, 0, 0, 0, this);

			break;
		}
		case 72: {
			PageNodeOps.initArrays((short) 72, 0, 0, 0, this);

			// A kind-72 node stores nothing itself. It writes five short slots on the root node
			// returned by GameUtil.getRoot.
			GameUtil.setShortAt(20, 5, GameUtil.getRoot());
			GameUtil.setShortAt(26, 5, GameUtil.getRoot());
			GameUtil.setShortAt(22, 6, GameUtil.getRoot());
			GameUtil.setShortAt(23, 6, GameUtil.getRoot());
			GameUtil.setShortAt(27, 6, GameUtil.getRoot());

			break;
		}
		case 73: {
			PageNodeOps.initArrays((short) 73, 0, 0, 0, this);

			break;
		}
		case 75: {
			PageNodeOps.initArrays((short) 75, 1, 0, 0, this);

			children[0] = null;
			children[0] = new MapTile[2];

			repeat = 1;

			// Fills both slots with kind-51 nodes, each carrying a short[7] in children[0].
			for (int i = 0; i < 2; ++i) {
				((MapTile[]) children[0])[i] = new MapTile(51);
			}

			break;
		}
		case 77: {
			PageNodeOps.initArrays((short) 77, 2, 0, 0, this);

			GameLogic.clearCurrent(this);

			break;
		}
		case 78: {
			PageNodeOps.initArrays((short) 78, 3, 0, 0, this);

			PageNodeOps.setReady(this);

			children[2] = new short[3];

			break;
		}
		case 79: {
			// Builds a composite with 15 child slots. Twelve children are created first and then
			// cross-linked, after which the command list and the entry table are filled.
			PageNodeOps.initArrays((short) 79, 15, 0, 0, this);

			children[9] = new MapTile(32);
			children[13] = new MapTile(123);
			children[14] = new MapTile(19);
			children[5] = new MapTile(81);
			children[7] = new MapTile(156);
			children[3] = new MapTile(149);
			children[0] = new MapTile(35);
			children[6] = new MapTile(160);
			children[8] = new MapTile(53);
			children[12] = new MapTile(47);
			children[11] = new MapTile(151);
			children[4] = new MapTile(139);

			MapTile holder = (MapTile) children[4];
			MapTile second = (MapTile) children[11];

			// The kind-139 holder receives references to the kind-47 and kind-151 children, so the
			// holder and this node share those objects.
			holder.children[1] = (MapTile) children[12];
			holder.children[0] = second;

			// A 28-slot table. Each entry below is configured with setupEntry before getSlot
			// chooses its index, and two entries mapping to the same index would leave only the
			// later one.
			children[2] = new MapTile[28];

			children[1] = new MapTile(44);

			int[] ids = { 7, 8, 9, 10 };

			MapTile list = (MapTile) children[1];

			// This replaces the kind-44 child's children[1] with the four ids 7 through 10, and
			// values[2] records the count 4.
			list.children[1] = null;
			list.children[1] = new int[4];
			list.values[2] = 4;

			for (int i = 0; i < 4; ++i) {
				((int[]) list.children[1])[i] = ids[i];
			}

			// Entries are kind 157 or kind 65. Both constructors give 4 values with values[1] = 28
			// and an empty children[0] before setupEntry runs.
			MapTile entry = new MapTile(157);
			GameLogic.setupEntry(22, new int[] { 8, 9, 10, 13 }, 4, 1, entry);
			((MapTile[]) children[2])[PageNodeOps.getSlot(entry)] = entry;

			entry = new MapTile(157);
			GameLogic.setupEntry(23, new int[] { 8, 9, 10, 11 }, 4, 1, entry);
			((MapTile[]) children[2])[PageNodeOps.getSlot(entry)] = entry;

			entry = new MapTile(157);
			GameLogic.setupEntry(24, new int[] { 8, 9, 10, 12 }, 4, 1, entry);
			((MapTile[]) children[2])[PageNodeOps.getSlot(entry)] = entry;

			entry = new MapTile(157);
			GameLogic.setupEntry(25, new int[] { 8, 8, 8, 8 }, 4, 4, entry);
			((MapTile[]) children[2])[PageNodeOps.getSlot(entry)] = entry;

			entry = new MapTile(157);
			GameLogic.setupEntry(26, new int[] { 9, 9, 9, 9 }, 4, 1, entry);
			((MapTile[]) children[2])[PageNodeOps.getSlot(entry)] = entry;

			entry = new MapTile(65);
			GameLogic.setupEntry(17, new int[] { 15, 15, 7, 7 }, 4, 0, entry);
			((MapTile[]) children[2])[PageNodeOps.getSlot(entry)] = entry;

			entry = new MapTile(157);
			GameLogic.setupEntry(18, new int[] { 10, 10, 10, 10 }, 4, 3, entry);
			((MapTile[]) children[2])[PageNodeOps.getSlot(entry)] = entry;

			entry = new MapTile(65);
			GameLogic.setupEntry(19, new int[] { 10, 10, 10, 11 }, 4, 0, entry);
			((MapTile[]) children[2])[PageNodeOps.getSlot(entry)] = entry;

			entry = new MapTile(65);
			GameLogic.setupEntry(20, new int[] { 10, 10, 10, 12 }, 4, 3, entry);
			((MapTile[]) children[2])[PageNodeOps.getSlot(entry)] = entry;

			// The kind-107 child is created last and holds a fresh text node in its children[1].
			children[10] = new MapTile(107);

			break;
		}
		case 81: {
			PageNodeOps.initArrays((short) 81, 2, 0, 1, this);

			children[1] = null;
			// children[0] becomes a kind-96 node built from the cloneShape result of the "gamelib"
			// text node and a fresh kind-93 node. children[1] is a 51-slot table.
			values[0] = 1409067;

			MapTile prefix = new MapTile(93);
			children[0] = new MapTile(GameLogic.cloneShape(GameScreen.stringToNode("gamelib"), prefix), 96);
			children[1] = new MapTile[51];

			break;
		}
		case 82: {
			PageNodeOps.initArrays((short) 82, 0, 0, 0, this);

			break;
		}
		case 84: {
			PageNodeOps.initArrays((short) 84, 2, 0, 0, this);

			GameLogic.clearCurrent(this);

			break;
		}
		case 85: {
			PageNodeOps.initArrays((short) 85, 1, 0, 2, this);

			values[0] = 51;

			break;
		}
		case 87: {
			PageNodeOps.initArrays((short) 87, 0, 0, 0, this);

			break;
		}
		case 89: {
			PageNodeOps.initArrays((short) 89, 2, 0, 0, this);

			children[1] = null;

			// limit is set to 255 and copied into maxValue once the kind-136 child exists.
			limit = (short) 255;

			children[0] = new MapTile(136);

			maxValue = limit;

			GameScreen.rootNode.children[3] = this; // 将当前节点登记到根节点的子对象中

			// One kind-13 node goes into a single-element array stored at children[1].
			MapTile[] channels = new MapTile[1];

			for (int i = 0; i < 1; ++i) {
				channels[i] = new MapTile(13);
			}

			children[1] = channels;

			break;
		}
		case 93: {
			PageNodeOps.initArrays((short) 93, 1, 0, 0, this);

			// Copies zero elements from a one-element array, so the text starts with length 0.
			PageNodeOps.copyText(new short[] { 0 }, 0, 0, this);

			break;
		}
		case 99:
		case 143:
		case 148: {
			PageNodeOps.initArrays((short) 143, 0, 0, 0, this);

			break;
		}
		case 100: {
			PageNodeOps.initArrays((short) 100, 3, 0, 0, this);

			children[1] = new String();
			children[0] = null;

			break;
		}
		case 101: {
			PageNodeOps.initArrays((short) 101, 4, 0, 0, this);

			// Four text nodes are built from fixed strings and stored at slots 1, 3, 2 and 0.
			children[1] = new MapTile(GameScreen.stringToNode("static"), 93);
			children[3] = new MapTile(GameScreen.stringToNode("wap"), 93);
			children[2] = new MapTile(GameScreen.stringToNode("wapstatic"), 93);

			new MapTile(GameScreen.stringToNode(""), 93);

			children[0] = new MapTile(GameScreen.stringToNode("NULL"), 93);

			break;
		}
		case 104: {
			PageNodeOps.initArrays((short) 104, 1, 0, 1, this);

			children[0] = null;
			// The 156-short array and values[0] = 156 are both set before shuffle runs on this
			// node.
			children[0] = new short[156];

			values[0] = 156;

			PageNodeOps.shuffle(this);

			break;
		}
		case 106:
		case 120:
		case 122:
		case 127: {
			// Codes 106, 120, 122 and 127 all become kind 122 here and in the two-argument
			// constructor. The three-argument constructor keeps 120 and 127 as separate kinds.
			PageNodeOps.initArrays((short) 122, 9, 0, 4, this);

			PageNodeOps.finish(this);

			break;
		}
		case 107: {
			PageNodeOps.initArrays((short) 107, 4, 0, 3, this);

			children[2] = null;
			children[3] = null;

			values[2] = 0;

			children[1] = new MapTile(93);

			break;
		}
		case 108: {
			PageNodeOps.initArrays((short) 108, 0, 0, 0, this);

			break;
		}
		case 109: {
			PageNodeOps.initArrays((short) 109, 1, 0, 0, this);

			children[0] = new MapTile(100);

			break;
		}
		case 110: {
			PageNodeOps.initArrays((short) 110, 2, 0, 0, this);

			break;
		}
		case 111: {
			PageNodeOps.initArrays((short) 111, 5, 1, 0, this);

			PageNodeOps.setReady(this);

			index = -1;

			break;
		}
		case 112: {
			PageNodeOps.initArrays((short) 112, 0, 0, 0, this);

			break;
		}
		case 113: {
			PageNodeOps.initArrays((short) 113, 0, 0, 0, this);

			break;
		}
		case 114: {
			PageNodeOps.initArrays((short) 114, 1, 0, 2, this);

			// Unlike the three-argument branch 114, children[0] stays null here and values[0] is
			// fixed at 32.
			children[0] = null;

			values[0] = 32;

			break;
		}
		case 117: {
			PageNodeOps.initArrays((short) 117, 2, 0, 0, this);

			children[0] = null;
			children[1] = null;

			children[0] = new MapTile[8];
			children[1] = new MapTile[4];

			break;
		}
		case 119: {
			PageNodeOps.initArrays((short) 119, 5, 0, 1, this);

			PageNodeOps.setReady(this);

			children[4] = new int[1];

			break;
		}
		case 123: {
			PageNodeOps.initArrays((short) 123, 0, 0, 1, this);

			values[0] = 0;

			break;
		}
		case 126: {
			PageNodeOps.initArrays((short) 126, 0, 0, 0, this);

			break;
		}
		case 129: {
			PageNodeOps.initArrays((short) 129, 0, 0, 0, this);

			break;
		}
		case 132: {
			// After these assignments flags[1] ends at 0 and flags[3] at 1, and values[2] and
			// values[3] are both -1.
			PageNodeOps.initArrays((short) 132, 8, 4, 4, this);

			PageNodeOps.setReady(this);

			index = -1;

			flags[1] = 1;

			values[2] = -1;
			values[3] = -1;

			flags[3] = 1;
			flags[1] = 0;

			break;
		}
		case 133: {
			PageNodeOps.initArrays((short) 133, 1, 0, 0, this);

			GameLogic.clearCurrent(this);

			break;
		}
		case 134: {
			PageNodeOps.initArrays((short) 134, 0, 0, 0, this);

			break;
		}
		case 136: {
			PageNodeOps.initArrays((short) 136, 2, 0, 1, this);

			children[0] = new MapTile[1];
			children[1] = new int[1];

			break;
		}
		case 137: {
			PageNodeOps.initArrays((short) 137, 0, 0, 0, this);

			break;
		}
		case 138: {
			PageNodeOps.initArrays((short) 138, 0, 0, 0, this);

			break;
		}
		case 139: {
			PageNodeOps.initArrays((short) 139, 2, 0, 0, this);

			break;
		}
		case 141: {
			PageNodeOps.initArrays((short) 141, 0, 0, 0, this);

			break;
		}
		case 142: {
			PageNodeOps.initArrays((short) 142, 2, 0, 0, this);

			maxValue = 255;

			break;
		}
		case 145: {
			PageNodeOps.initArrays((short) 145, 2, 0, 0, this);

			break;
		}
		case 146: {
			PageNodeOps.initArrays((short) 146, 2, 0, 0, this);

			break;
		}
		case 149: {
			PageNodeOps.initArrays((short) 149, 1, 0, 0, this);

			children[0] = new MapTile[2];
			// prefix is replaced by a text node built from "a" and the empty prefix. Each of the
			// two table entries then starts from the kind-93 node for the integer 1 or 2 combined
			// with that prefix.
			MapTile prefix = new MapTile(93);

			prefix = new MapTile(GameLogic.cloneShape(GameScreen.stringToNode("a"), prefix), 93);

			((MapTile[]) children[0])[0] = new MapTile(GameLogic.cloneShape(new MapTile(1, 93), prefix),
					PageNodeOps.createSubNodes(this), 3, 90);

			((MapTile[]) children[0])[1] = new MapTile(GameLogic.cloneShape(new MapTile(2, 93), prefix),
					PageNodeOps.createSubNodes(this), 3, 90);

			break;
		}
		case 151: {
			PageNodeOps.initArrays((short) 151, 2, 0, 1, this);

			break;
		}
		case 152: {
			PageNodeOps.initArrays((short) 152, 0, 0, 0, this);

			break;
		}
		case 154: {
			PageNodeOps.initArrays((short) 154, 2, 0, 0, this);

			break;
		}
		case 156: {
			PageNodeOps.initArrays((short) 156, 1, 0, 0, this);

			break;
		}
		case 157: {
			PageNodeOps.initArrays((short) 157, 1, 0, 4, this);

			children[0] = null;

			values[1] = 28;

			break;
		}
		case 158: {
			PageNodeOps.initArrays((short) 158, 0, 0, 0, this);

			break;
		}
		case 160: {
			PageNodeOps.initArrays((short) 160, 1, 0, 0, this);

			children[0] = new MapTile(67);

			state = 0;

			break;
		}
		case 161: {
			PageNodeOps.initArrays((short) 161, 7, 0, 1, this);

			children[6] = new Vector<>(0, 32);

			break;
		}
		case 165: {
			PageNodeOps.initArrays((short) 165, 2, 0, 1, this);

			GameUtil.prepareNode(this);

			break;
		}
		default: {
			// Any unknown code gives kind 167 with no arrays.
			PageNodeOps.initArrays((short) 167, 0, 0, 0, this);

			break;
		}
		}
	}

	public MapTile(int toggleKind, int staticType) {
		switch (staticType) {
		case 122:
		case 106:
		case 120:
		case 127: {
			// Codes 122, 106, 120 and 127 fold into kind 122 here as well, and toggleKind is not
			// used.
			PageNodeOps.initArrays((short) 122, 9, 0, 4, this);

			PageNodeOps.finish(this);

			break;
		}
		case 93: {
			// 数字转换为字符串节点
			PageNodeOps.initArrays((short) 93, 1, 0, 0, this);

			short[] digits = new short[16];

			int start = GameUtil.formatInt(digits, toggleKind);

			// The formatInt result is used as the start offset and 16 minus it as the length, so
			// the text runs from that index to the end of digits. A result of 13, for example,
			// copies digits[13..15], three elements.
			PageNodeOps.copyText(digits, start, 16 - start, this);

			break;
		}
		case 28: {
			PageNodeOps.initArrays((short) 28, 1, 0, 2, this);

			children[0] = null;
			values[0] = toggleKind;
			// The byte array length and values[0] both come from toggleKind. A negative toggleKind
			// throws at this allocation.
			children[0] = new byte[toggleKind];

			break;
		}
		default: {
			// Any other staticType ignores toggleKind and gives a bare kind-86 node.
			PageNodeOps.initArrays((short) 86, 9, 0, 5, this);

			GameUtil.clearNodeStack(this);

			break;
		}
		}
	}

	public MapTile(int textState, int container, int container2, int fontSize) {
		// fontSize 153 or 115 keeps that kind. Any other value gives kind 116. All three branches
		// share the same counts and the setPosition call.
		switch (fontSize) {
		case 153: {
			PageNodeOps.initArrays((short) 153, 6, 0, 5, this);

			GameLogic.setPosition(textState, container, container2, this);

			break;
		}
		case 115: {
			PageNodeOps.initArrays((short) 115, 6, 0, 5, this);

			GameLogic.setPosition(textState, container, container2, this);

			break;
		}
		default: {
			PageNodeOps.initArrays((short) 116, 6, 0, 5, this);

			GameLogic.setPosition(textState, container, container2, this);

			break;
		}
		}
	}

	public MapTile(int[] source, int type) {
		// type 6 gives kind 6 with 7 children. Any other type gives kind 121 with 8 children. Both
		// call loadValues on the node afterwards.
		if (type != 6) {
			PageNodeOps.initArrays((short) 121, 8, 0, 3, this);
			GameLogic.loadValues(source, this);
			return;
		}

		PageNodeOps.initArrays((short) 6, 7, 0, 3, this);
		GameLogic.loadValues(source, this);
	}

	public MapTile(int str, int state, int len, int hash, int type, int index) {
		// Kind 8 with 9 values. The six int arguments fill slots 0, 1 and 5 through 8, and bit 32
		// is ORed into values[3].
		PageNodeOps.initArrays((short) 8, 9, 0, 9, this);
		GameUtil.clearNodeStack(this);

		values[8] = len;
		values[5] = hash;
		values[7] = type;
		values[6] = index;

		values[0] = str;
		values[1] = state;

		values[3] |= 32;
	}

	public MapTile(int str, int str2, int state, boolean str3) {
		// Kind 43 sets bit 2 rather than bit 32 in values[3]. The boolean becomes state 1 or 0.
		PageNodeOps.initArrays((short) 43, 9, 0, 6, this);
		GameUtil.clearNodeStack(this);

		values[5] = state;

		this.state = (short) (str3 ? 1 : 0);
		values[0] = str;
		values[3] |= 2;

		values[1] = str2;
		children[6] = new MapTile(146);
	}

	public MapTile(byte textVal) {
		// Follows the same steps as MapTile(int, 93): digits go into a 16-short buffer and the
		// text runs from formatInt's returned index to the end.
		PageNodeOps.initArrays((short) 93, 1, 0, 0, this);

		short[] digits = new short[16];

		int start = GameUtil.formatInt(digits, textVal);

		PageNodeOps.copyText(digits, start, 16 - start, this);
	}

	public MapTile(short[] lib, short[] str, int state3, int lib3) {
		// Builds kind 69, whereas the one-argument MapTile(69) folds into kind 125.
		PageNodeOps.initArrays((short) 69, 6, 1, 2, this);

		PageNodeOps.setReady(this);

		index = -1;

		GameUtil.handleCommand(this);

		children[4] = GameLogic.copyVec3(lib);
		children[5] = GameLogic.copyVec3(str);

		values[1] = state3;
		values[0] = lib3;
	}

	public MapTile(int value0, int value1, int value9, int value6, int value7, int value8, int value4, int value5) {
		PageNodeOps.initArrays((short) 106, 9, 0, 10, this);

		PageNodeOps.finish(this);

		values[9] = value9;
		values[6] = value6;
		values[7] = value7;
		values[4] = value4;
		values[8] = value8;
		values[5] = value5;

		values[0] = value0;
		values[3] |= 32;
		values[1] = value1;
	}

	public MapTile(short textVal) {
		// Same digit-to-text steps as the byte overload, taking a short.
		PageNodeOps.initArrays((short) 93, 1, 0, 0, this);

		short[] digits = new short[16];

		int start = GameUtil.formatInt(digits, textVal);

		PageNodeOps.copyText(digits, start, 16 - start, this);
	}

	public MapTile(short[] text) {
		PageNodeOps.initArrays((short) 93, 1, 0, 0, this);

		// Copies text up to the length that lengthOfString reports.
		PageNodeOps.copyText(text, 0, GameScreen.lengthOfString(text), this);
	}

	public MapTile(int first, int second, boolean enabled, int type) {
		// type 29 or 14 keeps that kind. Any other value gives kind 36. Each branch calls
		// setupToggle with the same arguments.
		switch (type) {
		case 29: {
			PageNodeOps.initArrays((short) 29, 9, 0, 5, this);

			PageNodeOps.setupToggle(first, second, enabled, this);

			break;
		}
		case 14: {
			PageNodeOps.initArrays((short) 14, 9, 0, 5, this);

			PageNodeOps.setupToggle(first, second, enabled, this);

			break;
		}
		default: {
			PageNodeOps.initArrays((short) 36, 9, 0, 5, this);

			PageNodeOps.setupToggle(first, second, enabled, this);

			break;
		}
		}
	}

	public MapTile(MapTile str, MapTile lib, int hash, MapTile label, short stateValue, short repeatValue) {
		PageNodeOps.initArrays((short) 88, 4, 0, 2, this);

		GameUtil.linkNode(str, lib, hash, this);
		// children[3] holds a new kind-93 node built from label's text.
		children[3] = new MapTile(label, 93);

		state = stateValue;
		repeat = repeatValue;
	}

	public MapTile(MapTile lib, MapTile lib2, int state3) {
		// state3 45 links the two nodes as a pair. Kinds 147, 118 and the default 52 each pass
		// their own fixed first argument to setupNode and differ in child count (13, 12, 15).
		switch (state3) {
		case 45: {
			PageNodeOps.initArrays((short) 45, 2, 0, 1, this);

			PageNodeOps.linkPair(lib, lib2, false, this);

			break;
		}
		case 147: {
			PageNodeOps.initArrays((short) 147, 13, 4, 2, this);

			GameLogic.setupNode(1114146, lib, lib2, this);

			break;
		}
		case 118: {
			PageNodeOps.initArrays((short) 118, 12, 4, 2, this);
			GameLogic.setupNode(1048608, lib, lib2, this);

			break;
		}
		default: {
			PageNodeOps.initArrays((short) 52, 15, 4, 2, this);

			GameLogic.setupNode(1179684, lib, lib2, this);

			break;
		}
		}
	}

	public MapTile(MapTile lib, MapTile str, MapTile state, MapTile lib2) {
		// Kind 94 with 25 child slots. Four incoming nodes go into slots 5, 22, 16 and 15, and
		// eleven fresh MapTile tables fill the other listed slots.
		PageNodeOps.initArrays((short) 94, 25, 4, 0, this);

		PageNodeOps.markUnused(this);

		children[5] = str;

		children[10] = null;
		children[11] = null;
		children[17] = null;
		children[18] = null;
		children[20] = null;
		children[21] = null;
		children[24] = null;

		children[13] = null;
		children[12] = null;
		children[14] = null;

		children[22] = lib;
		children[16] = state;
		children[15] = lib2;

		children[9] = new MapTile[8];
		children[10] = new MapTile[5];
		children[11] = new MapTile[5];

		children[17] = new MapTile[5];
		children[18] = new MapTile[18];
		children[20] = new MapTile[3];

		children[21] = new MapTile[3];
		children[24] = new MapTile[5];

		children[13] = new MapTile[5];

		children[12] = new MapTile[5];
		children[14] = new MapTile[5];
	}

	public MapTile(MapTile str, MapTile lib, int hash, MapTile upper, MapTile label) {
		PageNodeOps.initArrays((short) 144, 6, 0, 2, this);
		GameUtil.linkNode(str, lib, hash, this);

		// toUpperCase is applied to the new node in children[4], not to the node passed as upper.
		children[4] = new MapTile(upper, 93);
		children[3] = new MapTile(label, 93);

		GameUtil.toUpperCase((MapTile) children[4]);
	}

	public MapTile(MapTile lib, int state) {
		switch (state) {
		case 99: {
			PageNodeOps.initArrays((short) 99, 3, 0, 5, this);

			children[0] = new byte[4];
			children[1] = new MapTile(93);

			MapTile target = (MapTile) children[1];
			// The resource path is assembled with cloneShape from lib and two newBuffer nodes, and
			// it lands in the kind-93 node at children[1].
			MapTile path = GameLogic.cloneShape(lib, GameLogic.newBuffer((short) 47));

			GameScreen.copyRecord(GameLogic.cloneShape(GameLogic.newBuffer((short) 46), path), target);

			GameLogic.openResource(0, this);

			// The header is read only if children[2] is non-null after openResource. Otherwise the
			// values stay as initArrays left them.
			if (children[2] != null) {
				values[1] = 4096;
				values[4] = values[1];

				int first = GameUtil.readInt(this);
				int second = GameUtil.readInt(this);

				values[2] += 8;

				// first is replaced by second when it is zero or larger. For example, (0, 300)
				// gives 300, (500, 200) gives 200, and (100, 300) keeps 100. values[3] and
				// values[4] get that result, and values[1] gets second.
				if (first == 0 || second < first)
					first = second;

				values[4] = first;
				values[1] = second;
				values[3] = first;

				GameScreen.setPosIndex(0, this);
			}

			break;
		}
		case 96: {
			PageNodeOps.initArrays((short) 96, 3, 0, 1, this);

			children[2] = null;

			children[1] = new MapTile(lib, 93);

			GameLogic.ensureChild(this);

			break;
		}
		case 17: {
			PageNodeOps.initArrays((short) 17, 3, 0, 2, this);

			PageNodeOps.initNode(lib, -1, this);

			break;
		}
		case 10: {
			PageNodeOps.initArrays((short) 10, 8, 4, 4, this);
			PageNodeOps.setReady(this);

			index = -1;

			children[5] = lib;
			values[0] = 0;
			flags[2] = 1;

			children[7] = null;
			values[3] = 1;

			// The 52 shorts are filled row by row. Index i*13+j places suit 2, rank 5 at 31. Each
			// entry comes from packBits and two withBits calls.
			children[7] = new short[52];

			children[6] = new MapTile(42);

			short[] cards = (short[]) children[7];

			for (int i = 0; i < 4; ++i) {
				for (int j = 0; j < 13; ++j) {
					cards[i * 13 + j] = PageNodeOps.withBits(GameUtil.withBits(GameLogic.packBits((short) 0, i), j), 0);
				}
			}

			break;
		}
		case 162: {
			PageNodeOps.initArrays((short) 162, 10, 3, 6, this);

			PageNodeOps.setReady(this);

			index = -1;

			children[5] = lib;
			values[0] = 0;
			flags[2] = 1;

			children[9] = null;
			// values[3] = 26 and the four-int score array are set before clearScores runs.
			values[3] = 26;

			children[7] = new MapTile(75);
			children[6] = new MapTile(51);
			children[8] = new MapTile(104);

			children[9] = new int[4];

			GameLogic.clearScores(this);

			break;
		}
		case 33: {
			PageNodeOps.initArrays((short) 33, 6, 3, 3, this);

			PageNodeOps.setReady(this);

			index = -1;

			children[5] = lib;
			values[0] = 0;
			flags[2] = 1;

			break;
		}
		case 93: {
			// 复制字符串节点
			PageNodeOps.initArrays((short) 93, 1, 0, 0, this);
			// lib must hold a short[] in children[0], otherwise the cast fails. Text is copied up
			// to lengthOfString.
			PageNodeOps.copyText((short[]) lib.children[0], 0, GameScreen.lengthOfString((short[]) lib.children[0]), this);

			break;
		}
		default: {
			// Any other state gives kind 59, marked unused, with lib stored as a reference in
			// children[5].
			PageNodeOps.initArrays((short) 59, 9, 1, 0, this);

			PageNodeOps.markUnused(this);

			children[5] = lib;

			break;
		}
		}
	}

	public MapTile(MapTile lib, MapTile str, int state, int state2) {
		// state2 selects kind 54, 71, 91 or the default 92. Only 54 uses setupNode, and the rest
		// use linkNode.
		switch (state2) {
		case 54: {
			PageNodeOps.initArrays((short) 54, 12, 4, 2, this);

			GameLogic.setupNode(state, lib, str, this);

			break;
		}
		case 71: {
			PageNodeOps.initArrays((short) 71, 3, 0, 2, this);

			GameUtil.linkNode(lib, str, state, this);

			break;
		}
		case 91: {
			PageNodeOps.initArrays((short) 91, 3, 0, 4, this);

			GameUtil.linkNode(lib, str, state, this);

			values[2] = GameScreen.getStake(str);

			values[3] = GameScreen.getStake(str);

			// If the first stake is 0, adjustSpacing receives the smaller of computeHeight(str)
			// and values[3].
			if (values[2] == 0) {
				int heightVal = PageNodeOps.computeHeight(str);

				if (values[3] < heightVal)
					heightVal = values[3];

				PageNodeOps.adjustSpacing(heightVal, str);
			}

			break;
		}
		default: {
			PageNodeOps.initArrays((short) 92, 3, 0, 2, this);

			GameUtil.linkNode(lib, str, state, this);

			break;
		}
		}
	}

	public MapTile(MapTile lib, byte str, int state) {
		// Kind 148 with 4 values. openStore receives the byte and state with a true flag.
		PageNodeOps.initArrays((short) 148, 3, 0, 4, this);
		GameLogic.openStore(lib, str, state, true, this);
	}

	/**
	 * Kind 90: children[1] is a text copy built from lib, children[0] holds the given array, and
	 * the last parameter is not read.
	 */
	private MapTile(MapTile lib, MapTile[] str, int state, int unused) {
		PageNodeOps.initArrays((short) 90, 2, 0, 2, this);

		children[0] = null;
		children[1] = new MapTile(lib, 93);

		values[0] = state;
		children[0] = str;
	}

	public MapTile(MapTile lib, MapTile str, MapTile lib2, int state) {
		// Any state other than 70 builds kind 41 with lib2 in children[11] and two nine-int
		// arrays. State 70 builds kind 70 through layoutPair.
		if (state != 70) {
			PageNodeOps.initArrays((short) 41, 17, 4, 2, this);

			GameLogic.setupNode(1081377, lib, str, this);
			children[15] = null;
			children[16] = null;

			children[11] = lib2;

			children[15] = new int[9];
			children[16] = new int[9];
			return;
		}

		PageNodeOps.initArrays((short) 70, 4, 0, 2, this);

		GameLogic.layoutPair(lib, str, 6, lib2, this);
	}

	/**
	 * The array is stored by reference with count 0, whereas the one-argument MapTile(50) folds
	 * into kind 27.
	 */
	public MapTile(MapTile[] items) {
		PageNodeOps.initArrays((short) 50, 3, 0, 1, this);

		PageNodeOps.setReady(this);

		count = 0;

		children[2] = items;
	}

	public MapTile(int state, int lib2, MapTile lib, int state2) {
		// state2 21 gives 10 children, 124 gives 14 children and a 12-slot table in children[13],
		// and any other value gives kind 159 with 12 children.
		switch (state2) {
		case 21: {
			PageNodeOps.initArrays((short) 21, 10, 0, 5, this);

			GameLogic.setPosition(state, lib2, lib, this);

			break;
		}
		case 124: {
			PageNodeOps.initArrays((short) 124, 14, 0, 5, this);

			GameLogic.setPosition(state, lib2, lib, this);

			children[13] = null;
			children[13] = new MapTile[12];

			break;
		}
		default: {
			PageNodeOps.initArrays((short) 159, 12, 0, 5, this);

			GameLogic.setPosition(state, lib2, lib, this);

			break;
		}
		}
	}

	public MapTile(MapTile str, MapTile state, MapTile str2, MapTile lib, MapTile lib2, MapTile state2, MapTile lib3,
			int mode) {
		// Kind 168 stores text nodes built from str, lib2 and str2 in children[2], [3] and [4].
		// state2 and lib3 are stored directly in children[0] and [1].
		PageNodeOps.initArrays((short) 168, 5, 0, 0, this);

		MapTile copy = new MapTile(str, 93);

		children[2] = copy;
		copy = new MapTile(state, 93);

		copy = new MapTile(lib2, 93);

		children[3] = copy;
		copy = new MapTile(lib, 93);

		copy = new MapTile(str2, 93);

		children[4] = copy;
		children[0] = state2;
		children[1] = lib3;
	}

	public MapTile(MapTile lib, MapTile str, MapTile state, MapTile lib2, MapTile str2) {
		// Kind 3 with 24 slots. Five incoming nodes fill slots 5, 10, 13, 14 and 15, and the
		// listed slots get fresh tables, including a short[4][] and an int[39].
		PageNodeOps.initArrays((short) 3, 24, 4, 0, this);

		PageNodeOps.markUnused(this);

		children[5] = str;

		children[17] = null;
		children[11] = null;
		children[21] = null;
		children[18] = null;
		children[16] = null;
		children[23] = null;
		children[19] = null;
		children[12] = null;
		children[22] = null;

		children[10] = lib;
		children[13] = state;
		children[14] = lib2;

		children[15] = str2;

		children[17] = new MapTile[2];
		children[9] = new MapTile[8];
		children[11] = new MapTile[21];
		children[21] = new MapTile[3];
		children[18] = new MapTile[3];
		children[16] = new MapTile[3];
		children[23] = new short[4][];
		children[19] = new MapTile[13];
		children[12] = new MapTile[4];
		children[22] = new int[39];
	}

	public MapTile(MapTile str, int first, int cap, int mode) {
		// A nonzero mode makes a text node holding cap elements of str's text starting at first.
		// Mode 0 makes a kind-0 node.
		if (mode != 0) {
			PageNodeOps.initArrays((short) 93, 1, 0, 0, this);
			PageNodeOps.copyText((short[]) str.children[0], first, cap, this);
			return;
		}

		PageNodeOps.initArrays((short) 0, 6, 3, 7, this);

		PageNodeOps.setReady(this);
		index = -1;

		children[4] = null;
		values[6] = first;
		values[2] = 0;
		children[5] = str;
		children[4] = new MapTile[2];
		// str.children[1] must be a MapTile, since its width is read into values[4].
		values[4] = GameUtil.getWidth((MapTile) str.children[1]);

		values[1] = cap;
		values[0] = 0;
	}

	public MapTile(MapTile lib, int str, int state) {
		// Kind 17 with initNode receiving str. MapTile(lib, 17) reaches the same kind but passes
		// -1 instead.
		PageNodeOps.initArrays((short) 17, 3, 0, 2, this);

		PageNodeOps.initNode(lib, str, this);
	}
}
