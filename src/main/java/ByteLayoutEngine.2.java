/*
 * Static helpers and shared static state for a screen built from ScriptNode trees. layoutWidget
 * finds a node's visible rectangle in root coordinates and passes it to addClipRect, which folds
 * it into at most three dirty regions held in clipRegions. layoutChildren stacks a list's items
 * and sizes its scroll parts, then marks the list dirty through layoutWidget. Other methods build
 * views from kind codes, fill type sequences, move geometry between a SampleFilter and a node,
 * save or load node entries through a RecordStore, set up a scene's sprites, and step a round
 * through its phases.
 */
import java.util.Vector;
import javax.microedition.rms.RecordStore;

public final class ByteLayoutEngine {
    public static byte[] buffer;
    public static ScriptNode currentNode;
    public static Vector pendingNodes;
    public static Manager manager;
    public static boolean busy;
    public static hrcc midlet;
    public static Object lock;
    public static ScriptNode focusNode;
    /**
     * Destination that layoutWidget passes to addClipRect for every dirty rectangle it computes.
     */
    public static Canvas2 clipRegions;
    public static int[] counts;
    public static ViewState viewState;
    public static hrcc instance;
    public static boolean enabled = true;

    /**
     * Adds a dirty rectangle to the (at most three) clip regions, merging it with an
     * existing region when that wastes little area, otherwise with the best pair.
     */
    public static void addClipRect(short x, short y, short w, short h, Canvas2 dest) {
        // A rectangle with zero or negative width or height records nothing and leaves the regions
        // as they were.
        if (w > 0 && h > 0) {
            boolean mergedPair = false;
            short bestX = 0;
            short bestY = 0;
            short bestW = 0;
            short bestH = 0;
            // Starts high so that the first union area computed below becomes the first candidate.
            int bestArea = 2000000;
            int bestIdx = 0;
            // Read only when mergedPair is set, in which case the pair loop has assigned it.
            int mergedIdx = 1;
            int newArea = w * h;
            int[] areas = dest.areas;
            int count = dest.count;
            // For each existing region, builds the bounding box of that region and the new
            // rectangle.
            for (int i = 0; i < count; ++i) {
                short mx = dest.xs[i];
                short my = dest.ys[i];
                short mw = dest.ws[i];
                short mh = dest.hs[i];
                short cx = mx < x ? mx : x;
                short cy = my < y ? my : y;
                // Right and bottom edges are computed in short arithmetic, so coordinates past the
                // short range wrap.
                short cx2 = (short) (x + w);
                if ((short) (mx + mw) > cx2) {
                    cx2 = (short) (mx + mw);
                }
                short cw = (short) (cx2 - cx);
                short cy2 = (short) (y + h);
                if ((short) (my + mh) > cy2) {
                    cy2 = (short) (my + mh);
                }
                short ch = (short) (cy2 - cy);
                int area = cw * ch;
                // The new rectangle is absorbed when the union adds no more than dest.limit of
                // area beyond the two areas. Example: region 10x10 at (0,0) plus 10x10 at (10,0)
                // gives a 20x10 union, so 200 - (100 + 100) = 0, which merges when limit is at
                // least 0. The first region in index order that passes wins.
                if (area - (dest.areas[i] + newArea) <= dest.limit) {
                    dest.xs[i] = cx;
                    dest.ys[i] = cy;
                    dest.ws[i] = cw;
                    dest.hs[i] = ch;
                    areas[i] = area;
                    return;
                }
                // Remembers the smallest union in case no region passes and no slot is free.
                if (area < bestArea) {
                    bestArea = area;
                    bestX = cx;
                    bestY = cy;
                    bestW = cw;
                    bestH = ch;
                    bestIdx = i;
                }
            }
            // With fewer than three regions, the rectangle takes the next free slot as it is.
            if (count < 3) {
                dest.xs[count] = x;
                dest.ys[count] = y;
                dest.ws[count] = w;
                dest.hs[count] = h;
                areas[count] = w * h;
                ++dest.count;
                return;
            }
            // All three slots are full, so each pair (0,1), (0,2) and (1,2) is also tried. A pair
            // union smaller than the best region-plus-new union replaces it as the choice.
            for (int a = 0; a < 2; ++a) {
                for (int b = a + 1; b < 3; ++b) {
                    short ax = dest.xs[a];
                    short ay = dest.ys[a];
                    short ar = dest.ws[a];
                    short ab = dest.hs[a];
                    short bx = dest.xs[b];
                    short by = dest.ys[b];
                    short br = dest.ws[b];
                    short bb = dest.hs[b];
                    short mx = ax < bx ? ax : bx;
                    short my = ay < by ? ay : by;
                    short mr = (short) (bx + br);
                    if ((short) (ax + ar) > mr) {
                        mr = (short) (ax + ar);
                    }
                    short mw = (short) (mr - mx);
                    short mb = (short) (by + bb);
                    if ((short) (ay + ab) > mb) {
                        mb = (short) (ay + ab);
                    }
                    short mh = (short) (mb - my);
                    int area = mw * mh;
                    if (area < bestArea) {
                        mergedPair = true;
                        bestArea = area;
                        bestX = mx;
                        bestY = my;
                        bestW = mw;
                        bestH = mh;
                        bestIdx = a;
                        mergedIdx = b;
                    }
                }
            }
            // The winning union goes into bestIdx. If no pair won, that slot is the region that
            // absorbs the new rectangle.
            dest.xs[bestIdx] = bestX;
            dest.ys[bestIdx] = bestY;
            dest.ws[bestIdx] = bestW;
            dest.hs[bestIdx] = bestH;
            areas[bestIdx] = bestArea;
            if (mergedPair) {
                // two old regions were merged, the freed slot takes the new rectangle
                dest.xs[mergedIdx] = x;
                dest.ys[mergedIdx] = y;
                dest.ws[mergedIdx] = w;
                dest.hs[mergedIdx] = h;
                areas[mergedIdx] = w * h;
            }
        }
    }

    /**
     * Returns a new view for a kind code using fixed constructor arguments. Paired kinds share a
     * case and differ only in one argument; for example, -21 passes 8 and 14 where 11 passes 9 and
     * 15, and 23 passes true where 25 passes false. A kind with no case is handed to createByKind
     * together with the node.
     */
    private static ScriptNode createWidget(int kind, ScriptNode node) {
        ScriptNode view;
        // Read and cast for every kind, though only the ModalInputHandler cases use it.
        Holder holder = (Holder) root().context.slots[5];
        switch (kind) {
            case -33: {
                view = new Handler(37, 851994, -66, -61, 13, 19, 15);
                break;
            }
            case -21:
            case 11: {
                view = new Handler(33, 851994, -60, -61, kind == -21 ? 8 : 9, kind == -21 ? 14 : 15, 15);
                break;
            }
            case -20: {
                view = new Handler(16, 720918, 7);
                break;
            }
            case -19: {
                view = new Handler(17, 688149, 16);
                break;
            }
            case -18: {
                view = new Handler(18, 753687, 17);
                break;
            }
            case -14: {
                view = new Handler(5, 557073, 11);
                break;
            }
            case -13: {
                view = new Handler(12, 655380, 2);
                break;
            }
            case -12: {
                view = new Creature(4, 589842, 3000, 2);
                break;
            }
            case -11: {
                view = new Handler(7, 917532, 6);
                break;
            }
            case -2: {
                view = new Creature(2, 622611, 3000, 0);
                break;
            }
            case 1: {
                view = new Handler(13, 884763, -1, false, 0);
                break;
            }
            case 2: {
                view = new Handler(36, 851994, -68, -61, 10, 16, 15);
                break;
            }
            case 3: {
                view = new ModalInputHandler(43, 983070, new Flags(holder), 0);
                break;
            }
            case 4: {
                view = new ModalInputHandler(44, 983070, new BlackjackPlayer(holder), 3);
                break;
            }
            case 6: {
                view = new ModalInputHandler(46, 983070, new PuzzleBoard(holder), 1);
                break;
            }
            case 8: {
                view = new Handler(14, 950301, 12);
                break;
            }
            case 23:
            case 25: {
                view = new Handler(20, 786456, kind != 25, 9);
                break;
            }
            case 24: {
                view = new Handler(22, 1048608, 1);
                break;
            }
            case 26:
            case 27: {
                view = new Handler(13, 884763, 0, kind == 26, 0);
                break;
            }
            case 28: {
                view = new Handler(36, 851994, 29, -61, 11, 17, 15);
                break;
            }
            case 49: {
                view = new Handler(24, 1015839, 1);
                break;
            }
            case 50:
            case 51: {
                view = new Handler(20, 786456, kind != 51, 5);
                break;
            }
            case 52:
            case 53: {
                view = new Handler(13, 884763, 2, kind == 52, 0);
                break;
            }
            case 54: {
                view = new Handler(36, 851994, 55, -61, 11, 17, 15);
                break;
            }
            case 57:
            case 59: {
                view = new Handler(20, 786456, kind != 59, 4);
                break;
            }
            case 58: {
                view = new Handler(23, 1081377, 1);
                break;
            }
            case 60:
            case 61: {
                view = new Handler(13, 884763, 1, kind == 60, 0);
                break;
            }
            case 62: {
                view = new Handler(36, 851994, 63, -61, 11, 17, 15);
                break;
            }
            default: {
                view = null;
            }
        }
        // A null view here means no case matched the kind.
        if (view == null) {
            view = createByKind(kind, node);
        }
        return view;
    }

    /**
     * Saves (save != 0) the node's entries to its record store when any of them changed,
     * or loads them back from the store when it exists.
     */
    public static boolean syncRecords(int save, ScriptNode node) {
        // Save path. The load path below reads back the values in the order they are written here.
        if (save != 0) {
            boolean anyDirty = false;
            // Entry 0 acts as the number of children held in slots[1], and the loop bound is
            // re-read on each pass.
            for (int i = 0; i < getIntEntry(0, node); i++) {
                // A child whose short entry 0 is nonzero counts as changed. If no child has
                // changed, nothing is written, and true is still returned.
                if (getShortEntry(0, ((ScriptNode[]) node.slots[1])[i]) != 0) {
                    anyDirty = true;
                    break;
                }
            }
            if (anyDirty) {
                int recordId = recordIdOf(node);
                // Mode byte 1 opens the writer on the node's record id; the load path uses 0 for
                // reading.
                ScriptNode writer = new ScriptNode((StoreDescriptor) node.slots[2], (byte) 1, recordId);
                // header marker
                writeInt(693888, writer);
                // The revision is bumped and stored on the node before it is written, so the node
                // and the stored record carry the same value.
                int revision = getIntEntry(1, node) + 1;
                setIntEntry(1, revision, node);
                writeInt(revision, writer);
                // Children are written in slot order, and readChild consumes them in that same
                // order.
                for (int i = 0; i < getIntEntry(0, node); i++) {
                    writeChild(writer, ((ScriptNode[]) node.slots[1])[i]);
                }
                closeStream(writer);
            }
            return true;
        }
        // Load path. It first checks that the store exists by opening it without creating it; any
        // exception counts as absent.
        StoreDescriptor descriptor = (StoreDescriptor) node.slots[2];
        RecordStore store = null;
        boolean exists = true;
        try {
            store = RecordStore.openRecordStore(recordStoreName(descriptor, 0, formatKey(descriptor.tag)), false);
        } catch (Exception e) {
            exists = false;
        }
        // The store opened only for that check is closed again; a failure to close also counts as
        // absent.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            exists = false;
        }
        // When the store is absent, the entries are left untouched.
        if (exists) {
            int recordId = recordIdOf(node);
            ScriptNode reader = new ScriptNode((StoreDescriptor) node.slots[2], (byte) 0, recordId);
            // Entries are reset before reading, so a record with a wrong header leaves the node in
            // its reset state.
            resetEntries(node);
            // Only a record that starts with the marker the save path writes is read; the revision
            // comes next, then the children.
            if (isOpen(reader) && readInt(reader) == 693888) {
                setIntEntry(1, readInt(reader), node);
                for (int i = 0; i < getIntEntry(0, node); i++) {
                    readChild(reader, ((ScriptNode[]) node.slots[1])[i]);
                }
            }
            closeStream(reader);
        }
        // Both paths report success regardless of what was read or written.
        return true;
    }

    /**
     * Writes into seq the type codes that go with the given type and returns how many it wrote.
     * seq must hold at least ten entries, the length of the longest case. An unmatched type writes
     * nothing and returns 0.
     */
    private static int fillSequence(int type, int[] seq, ScriptNode node) {
        int count = 0;
        switch (type) {
            case 131076:
                count = 1;
                seq[0] = 98307;
                break;
            case 229383:
            case 262152:
                count = 1;
                seq[0] = 196614;
                break;
            case 294921:
                count = 1;
                seq[0] = 262152;
                break;
            case 327690:
                count = 1;
                seq[0] = 294921;
                break;
            case 360459:
            case 393228:
                count = 1;
                seq[0] = 294921;
                break;
            // Writes one entry and then falls through, so the shared four codes land at indexes 1
            // to 4 and the count becomes 5.
            case 655380:
                count = 1;
                seq[0] = 1736757;
                // falls through
            case 557073:
            case 589842:
            case 622611:
            case 688149:
            case 720918:
            case 753687:
            case 786456:
            case 819225:
            case 851994:
            case 884763:
            case 950301:
            case 1048608:
            case 1081377: {
                // Indexes start at count. Types that enter directly therefore fill 0 to 3 and
                // return 4, and types that fall through from above are shifted by one.
                int idx = count + 1;
                seq[count] = 1703988;
                int idx2 = idx + 1;
                seq[idx] = 1605681;
                int idx3 = idx2 + 1;
                seq[idx2] = 1638450;
                count = idx3 + 1;
                seq[idx3] = 131076;
                break;
            }
            case 917532:
                seq[0] = 1703988;
                seq[1] = 1605681;
                seq[2] = 1638450;
                count = 4;
                seq[3] = 98307;
                break;
            case 983070:
                seq[0] = 98307;
                seq[1] = 1703988;
                seq[2] = 1769526;
                seq[3] = 1605681;
                count = 5;
                seq[4] = 1671219;
                break;
            case 1015839:
                seq[0] = 1703988;
                seq[1] = 1605681;
                seq[2] = 1638450;
                seq[3] = 131076;
                count = 5;
                seq[4] = 163845;
                break;
            case 1114146:
            case 1212453:
            case 1277991:
            case 1310760:
                seq[0] = 98307;
                seq[1] = 1703988;
                seq[2] = 1769526;
                seq[3] = 1605681;
                seq[4] = 1671219;
                count = 6;
                seq[5] = 983070;
                break;
            // Writes one entry and then falls through, so the six shared codes fill indexes 1 to 6
            // and the count becomes 7.
            case 1245222:
                count = 1;
                seq[0] = 1441836;
                // falls through
            case 1146915:
            case 1179684: {
                int idx = count + 1;
                seq[count] = 98307;
                int idx2 = idx + 1;
                seq[idx] = 1703988;
                int idx3 = idx2 + 1;
                seq[idx2] = 1769526;
                int idx4 = idx3 + 1;
                seq[idx3] = 1605681;
                int idx5 = idx4 + 1;
                seq[idx4] = 1671219;
                count = idx5 + 1;
                seq[idx5] = 983070;
                break;
            }
            case 1376298:
                seq[0] = 1409067;
                seq[1] = 1835064;
                seq[2] = 98307;
                seq[3] = 1703988;
                seq[4] = 1769526;
                seq[5] = 1605681;
                seq[6] = 1671219;
                count = 8;
                seq[7] = 983070;
                break;
            case 1441836:
                seq[0] = 1474605;
                seq[1] = 163845;
                seq[2] = 1802295;
                seq[3] = 98307;
                seq[4] = 1703988;
                seq[5] = 1769526;
                seq[6] = 1605681;
                seq[7] = 1671219;
                seq[8] = 983070;
                count = 10;
                seq[9] = 1343529;
                break;
            case 1507374:
                seq[0] = 1736757;
                seq[1] = 1540143;
                seq[2] = 98307;
                seq[3] = 1703988;
                seq[4] = 1769526;
                seq[5] = 1605681;
                seq[6] = 1671219;
                seq[7] = 983070;
                count = 9;
                seq[8] = 1343529;
                break;
            case 1572912:
                seq[0] = 1703988;
                seq[1] = 1605681;
                seq[2] = 1638450;
                count = 4;
                seq[3] = 131076;
                break;
            case 1638450:
            case 1671219:
                count = 1;
                seq[0] = 1605681;
                break;
            case 1703988:
            case 1736757:
            case 1769526:
            case 1802295:
                count = 1;
                seq[0] = 425997;
                break;
            case 1835064:
                count = 1;
                seq[0] = 458766;
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * backward: applies the filter's stored geometry to the node;
     * otherwise copies the node's geometry into the filter.
     */
    public static void applyAnchor(int order, boolean backward, SampleFilter filter, ScriptNode node) {
        if (backward) {
            short w = 0;
            short h = 0;
            // Width and height are computed only for orders 1 to 3. When flagA is nonzero,
            // output[4] and output[5] are added; for example, output[0]=10, output[4]=3 gives
            // w=13.
            if (order == 1 || order == 2 || order == 3) {
                int[] output = filter.output;
                w = filter.flagA != 0 ? (short) (output[0] + output[4]) : (short) output[0];
                h = filter.flagA != 0 ? (short) (output[1] + output[5]) : (short) output[1];
            }
            switch (order) {
                case 1:
                    setRangeAlt(w, h, node);
                    return;
                case 2:
                    setRange(w, h, node);
                    return;
                // Example: a node at x=10 with width 40 and a new w of 20 gets x = 10 + 20 - 10 =
                // 20, which keeps the same centre.
                case 3:
                    // centre the new size on the node's current bounds
                    layoutRect((short) (getShortAt2(node) + (getShortAt4(node) >> 1) - (w >> 1)),
                            (short) (getShortAt3(node) + (getShortAt1(node) >> 1) - (h >> 1)), w, h, node);
                    return;
                case 4: {
                    // Order 4 takes x, y, width and height from the four shorts that buildColors
                    // returns.
                    short[] vs = buildColors(filter);
                    layoutRect(vs[0], vs[1], vs[2], vs[3], node);
                    return;
                }
                case 5:
                    lookupByte(hasLowBit(filter), node);
                    return;
                default:
                    return;
            }
        }
        // Forward path: copies the node's values into the filter so the backward branch can apply
        // them later.
        switch (order) {
            case 1: {
                // Order 1 saves entries 2 and 3 into output[4] and output[5], the same indexes the
                // backward branch adds when flagA is set.
                short phase1 = getShortEntry(2, node);
                short phase2 = getShortEntry(3, node);
                filter.output[4] = phase1;
                filter.output[5] = phase2;
                return;
            }
            case 2:
            case 3: {
                // Orders 2 and 3 save entries 4 and 1 instead.
                short phase1 = getShortEntry(4, node);
                short phase2 = getShortEntry(1, node);
                filter.output[4] = phase1;
                filter.output[5] = phase2;
                return;
            }
            case 4:
                setCounters(getShortEntry(2, node), getShortEntry(3, node), getShortEntry(4, node),
                        getShortEntry(1, node), filter);
                return;
            case 5:
                setFlagBit(hasLeafFlag(node), filter);
                return;
            default:
                return;
        }
    }

    /**
     * Marks the visible part of the node, clipped by its ancestors, as dirty.
     */
    public static void layoutWidget(ScriptNode node) {
        // A node without the leaf flag marks nothing.
        if (hasLeafFlag(node)) {
            Canvas2 clip = clipRegions;
            short ox = getShortAt2(node);
            short oy = getShortAt3(node);
            short ow = getShortAt4(node);
            short oh = getShortAt1(node);
            // slots[2] holds the parent, and the loop below follows this link up to the top.
            ScriptNode parent = (ScriptNode) node.slots[2];
            if (parent != null) {
                ScriptNode last = node;
                short dx = 0;
                short dy = 0;
                // Sums each ancestor's position minus its entries 7 and 8. Any ancestor without
                // the leaf flag ends the call with nothing marked.
                while (parent != null) {
                    if (!hasLeafFlag(parent)) {
                        return;
                    }
                    dx = (short) (dx + getShortAt2(parent) - getShortEntry(7, parent));
                    dy = (short) (dy + getShortAt3(parent) - getShortEntry(8, parent));
                    last = parent;
                    parent = (ScriptNode) parent.slots[2];
                }
                // The chain must end at root(); a subtree that is not attached to it marks
                // nothing.
                if (root() != last) {
                    return;
                }
                // The node's rectangle shifted into root coordinates.
                short cx2 = (short) (ox + dx);
                short cy2 = (short) (oy + dy);
                // Adding back the parent's entries 7 and 8 cancels their subtraction in the loop,
                // which gives the parent's own area in the same coordinates.
                short ex = (short) (dx + getShortEntry(7, (ScriptNode) node.slots[2]));
                short ey = (short) (dy + getShortEntry(8, (ScriptNode) node.slots[2]));
                int ew = ex + getShortAt4((ScriptNode) node.slots[2]);
                int r2 = cx2 + ow;
                int eh = ey + getShortAt1((ScriptNode) node.slots[2]);
                int b2 = cy2 + oh;
                // Clamps the node's rectangle to the parent's area. Example: a node spanning x 0
                // to 50 inside a parent spanning 10 to 40 gives x=10 and width 30. An empty
                // overlap yields a size of 0 or less, which addClipRect ignores.
                if (ex > cx2) {
                    cx2 = ex;
                }
                if (ey > cy2) {
                    cy2 = ey;
                }
                if (ew < r2) {
                    r2 = ew;
                }
                if (eh < b2) {
                    b2 = eh;
                }
                addClipRect(cx2, cy2, (short) (r2 - cx2), (short) (b2 - cy2), clip);
                return;
            }
            // A node with no parent marks its own bounds only when it is the root itself.
            if (node == root()) {
                addClipRect(ox, oy, ow, oh, clip);
            }
        }
    }

    /**
     * Requires child 0 as the item container, child 1 with two children of its own, and at least
     * one entry in items, because items[0] is read without a check. Row sizing uses the first
     * item's height for every row.
     */
    public static void layoutChildren(Slider control, int itemSpacing, int mode) {
        ScriptNode topY = control.getNode(0);
        ScriptNode widgetD = control.getNode(1);
        ScriptNode widgetC = widgetD.getNode(0);
        ScriptNode widgetB = widgetD.getNode(1);
        control.lastNode = widgetB;
        control.leftNode = widgetC;
        short widgetCW = getShortAt4(widgetC);
        short widgetCH = getShortAt1(widgetC);
        // Holds widgetD's getShortAt1 value, which mode 1 subtracts from the container height.
        short rowWidth = getShortAt1(widgetD);
        short containerWidth = getShortAt4(control);
        short containerHeight = getShortAt1(control);
        int totalHeight = containerHeight;
        control.upArrow = topY;
        int numItems = control.count;
        short h1 = getShortAt1(control.items[0]);
        int sum = 0;
        for (int i = 0; i < numItems; ++i) {
            sum += getShortAt1(control.items[i]);
        }
        // Scroll layout applies only when the item heights plus the gaps between items exceed the
        // container height. Example: five items of height 20 with spacing 4 give 100 + 16 = 116 >
        // 100, so perItemHeight is 24 and visibleItems is 4.
        if (sum + (numItems - 1) * itemSpacing > containerHeight) {
            int perItemHeight = h1 + itemSpacing;
            int visibleItems = containerHeight / perItemHeight;
            switch (mode) {
                // Mode 0 places widgetD at the right edge with widgetC's width and the visible
                // height, widgetC at its top and widgetB at its bottom. In the example above,
                // totalHeight is 24*4 - 4 = 92.
                case 0: {
                    totalHeight = perItemHeight * visibleItems - itemSpacing;
                    setRangeAlt((short) (containerWidth - widgetCW), (short) 0, widgetD);
                    setRange(widgetCW, (short) totalHeight, widgetD);
                    setRangeAlt((short) 0, (short) 0, widgetC);
                    setRangeAlt((short) 0, (short) (totalHeight - widgetCH), widgetB);
                    break;
                }
                // Mode 1 fits only the rows above widgetD's height and moves widgetD to sit below
                // them.
                case 1: {
                    totalHeight = perItemHeight * ((containerHeight - rowWidth) / perItemHeight) - itemSpacing;
                    setRangeAlt(getShortAt2(widgetD), (short) (containerHeight - rowWidth), widgetD);
                    break;
                }
                // Any other mode shows one row, and widgetD becomes that row plus two widgetC
                // heights tall.
                default: {
                    totalHeight = perItemHeight;
                    int widgetHH = 2 * getShortAt1(widgetC) + perItemHeight;
                    setRangeAlt(getShortAt2(widgetD), (short) 0, widgetD);
                    setRange(widgetCW, (short) widgetHH, widgetD);
                }
            }
        }
        // The container keeps the full container height when the items fit, otherwise the height
        // computed above.
        setRange(containerWidth, (short) totalHeight, topY);
        int y = 0;
        // Items are stacked from y=0 with the spacing between them, and each is attached to the
        // container.
        for (int i = 0; i < numItems; ++i) {
            ScriptNode item = control.items[i];
            setRangeAlt((short) 0, (short) y, item);
            attachChild(topY, item);
            y += getShortAt1(item) + itemSpacing;
        }
        // Marks the control dirty once everything has been positioned.
        layoutWidget(control);
    }

    public static void setupSprite(Scene scene) {
        // Entries 0 and 1 of the pending job's context supply the shadow and frame nodes.
        Context context = (Context) scene.pendingJob.slots[1];
        scene.shadow = (ScriptNode) readFrom(0, context);
        scene.frame = (ScriptNode) readFrom(1, context);
        // In mode 2, linkTarget is left as it was.
        if (scene.mode != 2) {
            scene.linkTarget = new ScriptNode(makeShorts3(46, 40, 101), makeShorts3(254, 255, 188), 1, 1);
        }
        byte mode = scene.mode;
        // Modes 0 and 3 map to slot 4, mode 4 to 17, mode 6 to 7, and every other mode to 6, so
        // the check below always passes.
        int slotIndex = mode != 0 ? (mode != 3 ? (mode != 4 ? (mode != 6 ? 6 : 7) : 17) : 4) : 4;
        if (slotIndex >= 0) {
            TimedGroup group = (TimedGroup) readFrom(slotIndex, context);
            mode = scene.mode;
            // Modes 3 and 5 get 500 as the default time, and all other modes get 100.
            int defaultTime = mode != 3 && mode != 5 ? 100 : 500;
            scene.cursorItem = new ScriptNode(group, defaultTime);
        }
        // The status value is reused as a slot index; a negative value skips applying a filter.
        slotIndex = checkStatus(scene);
        if (slotIndex >= 0) {
            SampleFilter filter = (SampleFilter) readFrom(slotIndex, context);
            applySprite(scene, filter.timeSlot, filter);
        }
    }

    /**
     * Advances the round to its next phase; phase 5 is final and 9 wraps back to 2.
     */
    public static boolean updateState(RoundState control) {
        int phase = control.phase;
        // At phase 5 nothing runs and false is returned.
        boolean hasChanged = phase != 5;
        if (hasChanged) {
            // This work belongs to the phase being left and runs before the phase advances.
            if (phase == 0) {
                Holder holder = control.track;
                holder.stored = mapCode(3, holder.stored);
            } else if (phase == 1) {
                control.reset2();
            } else if (phase == 2) {
                control.clearCounters();
            }
            // Example: 9 goes to 2 and 4 goes to 5.
            int next = phase == 9 ? 2 : phase + 1;
            if (next == 2) {
                control.tickCounter();
                control.updateLevel();
            } else if (next == 3) {
                Holder holder = control.track;
                int tally = holder.tally;
                control.index = -1;
                ++tally;
                // Picks a slot either when the raised tally is at least 15 and the random draw is
                // 5 or less, or when entry 16 is already finished.
                if (tally >= 15 && randomShort((short) 1, (short) 100) <= 5
                        || isFinished(((RuleTable[]) root().context.slots[9])[16])) {
                    RuleTable entry = ((RuleTable[]) root().context.slots[9])[16];
                    int index;
                    if (!isFinished(entry)) {
                        // weighted pick over slots 4..0
                        int remaining = randomRange(0, 99);
                        // Example: remaining 30 with lengths 10 for slot 4 and 25 for slot 3 gives
                        // 20, then -5, so slot 3 is chosen. If the lengths never bring remaining
                        // below 0, the index stays -1.
                        index = -1;
                        for (int idx = 4; idx >= 0; --idx) {
                            remaining -= control.lengthFor(idx);
                            if (remaining < 0) {
                                index = idx;
                                break;
                            }
                        }
                    } else {
                        // A finished entry supplies its slot directly, with no random draw.
                        index = entry.slot;
                    }
                    control.index = index;
                }
                // The raised tally is stored whether or not a slot was picked.
                holder.tally = tally;
            } else if (next == 7) {
                control.attach();
            } else if (next == 8) {
                control.onStart();
            }
            // fire runs once phase holds the new value, and clampToRange and rewind run after it.
            control.phase = next;
            control.fire();
            if (next == 4) {
                control.clampToRange();
            } else if (next == 5) {
                control.rewind();
            }
        }
        // True for every phase except 5.
        return hasChanged;
    }
}
