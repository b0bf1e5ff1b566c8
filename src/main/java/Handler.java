/**
 * Runs one of many screens, chosen by the byte `kind` fixed at construction; nearly every
 * lifecycle method switches on it. The constructors seed flag entries 0, 1 and 3 through
 * ByteLayoutEngine. loadMeta then pulls lists and text blocks out of the Context in slot 3,
 * prepare fills or trims those lists, and handleEvent rebuilds dependent rows when the selection
 * in `list` changes. onEnter and onExit keep the largest layoutGroups result in score and tally,
 * which prepareAll zeroes, and reset drops the references again. For kind 11, update counts `size`
 * down and closes the screen once it runs out.
 */
public final class Handler extends ScriptNode {
    /**
     * `list` is the selection list that prepare and handleEvent index by `list.index`. `altList`
     * is read from context entry -1 for kinds 1, 3, 7 and 10, and from entry 5 for kinds 12 and
     * 16. `mainList` is read from entry 5 in the default kind.
     */
    public ListBox list, altList, mainList;
    public SampleFilter[] filters;
    /**
     * Kind 12 uses 36-slot arrays laid out as four rows of nine, indexed as row * 9 + column, with
     * `cells` holding labels and `tiles` holding values. Kind 16 uses six tiles, one per entry of
     * `list`.
     */
    public ByteBlock[] cells, tiles;
    /**
     * `child` is made with id 77 by some constructors and is flagged on or off as entries appear.
     * `meter` exists between allocate and releaseAll. `hub` and `extra` are used only by kind 11,
     * and `extraNode` is set by loadChildState.
     */
    public ScriptNode child, hub, extra, meter, extraNode;
    public short[][] grid;
    /**
     * `pair` holds the two timed nodes that isDone and isSecondDone test. `slotNodes` holds the
     * default kind's filtered entries and `subNodes` holds kind 12's nine row templates.
     */
    public ScriptNode[] pair, slotNodes, subNodes;
    /**
     * What these keys mean depends on the kind: in prepare they are context entry indices, list
     * selections or levels. `size` is likewise a stage count, an entry count, an entry index or,
     * for kind 11, a remaining time.
     */
    public int keyA, keyB, keyC, keyD, span, score, tally, size;
    /**
     * `single` picks between paired child ids in prepare and decides whether onEnter/onExit pass
     * altList. `active` decides whether they pass the current task.
     */
    public boolean single, active;
    public byte kind;

    /**
     * Stores totalStages in size and isLevel in single, which prepare case 0 reads to pick child
     * ids. Entry 3 is read back before the OR, so whatever initGame left there is kept and only
     * bit 0x2 is added, where the other constructors add 0x20.
     */
    public Handler(int gameMode, int leaderIndex, int totalStages, boolean isLevel, int mode) {
        super(30);
        this.kind = (byte)mode;
        ByteLayoutEngine.initGame(this);
        active = true;
        size = totalStages; single = isLevel;
        ByteLayoutEngine.setFlagBit(0, gameMode, this);
        ByteLayoutEngine.setFlagBit(3, ByteLayoutEngine.getIntEntry0(3, this) | 0x2, this);
        ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
        // Gives the screen a child node, which prepareAll disables and finishChildNode turns on
        // again.
        child = new ScriptNode(77);
    }

    /**
     * Only records the id, x and level through setIntAt2; unlike the other constructors it calls
     * neither initGame nor setFlagBit, and both switch branches pass the same arguments.
     */
    public Handler(int id, int x, boolean isLevel, int typeValue) {
        super(30);
        this.kind = (byte)typeValue;
        // Kind 14 and every other kind reach the same setIntAt2 call.
        switch(kind) {
            case 14:
                ByteLayoutEngine.setIntAt2(id, x, isLevel, this);
                break;
            default:
                ByteLayoutEngine.setIntAt2(id, x, isLevel, this);
        }
    }

    /**
     * Each kind calls initGame first and then writes gameMode to entry 0 and leaderIndex to entry
     * 1; kinds differ in whether bit 0x20 goes into entry 3, whether active is set, and which
     * arrays or child node are created.
     */
    public Handler(int gameMode, int leaderIndex, int mode) {
        super(30);
        this.kind = (byte)mode;

        switch(kind) {
            case 1:
                ByteLayoutEngine.initGame(this);
                ByteLayoutEngine.setFlagBit(0, gameMode, this);
                ByteLayoutEngine.setFlagBit(3, ByteLayoutEngine.getIntEntry0(3, this) | 0x20, this);
                ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
                // Marks kind 1 as single, so onEnter and onExit hand altList to layoutGroups.
                single = true;
                break;
            case 2:
                ByteLayoutEngine.initGame(this);
                active = true;
                ByteLayoutEngine.setFlagBit(0, gameMode, this);
                ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
                child = new ScriptNode(77);
                break;
            case 6:
                ByteLayoutEngine.initGame(this);
                active = true;
                ByteLayoutEngine.setFlagBit(0, gameMode, this);
                ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
                break;
            case 7:
                ByteLayoutEngine.initGame(this);
                ByteLayoutEngine.setFlagBit(0, gameMode, this);
                ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
                ByteLayoutEngine.setFlagBit(3, ByteLayoutEngine.getIntEntry0(3, this) | 0x20, this);
                break;
            case 11:
                ByteLayoutEngine.initGame(this);
                // Starting budget that handleTimedEvent subtracts from on every update; it matches
                // the 10000 given to the `extra` node and the 10000 mark written in loadMeta.
                size = 10000;
                ByteLayoutEngine.setFlagBit(0, gameMode, this);
                ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
                break;
            case 12:
                ByteLayoutEngine.initGame(this);
                active = true;
                // The nine sub-nodes match the nine rows of one block, and the 36 cells and tiles
                // give four blocks of nine, the layout that loadMeta, handleEvent and reset index
                // as block * 9 + row.
                subNodes = null; cells = null; tiles = null;
                subNodes = new ScriptNode[9];
                cells = new ByteBlock[36]; tiles = new ByteBlock[36];
                ByteLayoutEngine.setFlagBit(0, gameMode, this);
                ByteLayoutEngine.setFlagBit(3, ByteLayoutEngine.getIntEntry0(3, this) | 0x20, this);
                ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
                break;
            case 16:
                ByteLayoutEngine.initGame(this);
                active = true;
                // Six slots, one per entry that loadMeta case 16 reads from context entries 6 to
                // 11.
                tiles = null; tiles = new ByteBlock[6];
                ByteLayoutEngine.setFlagBit(0, gameMode, this);
                ByteLayoutEngine.setFlagBit(3, ByteLayoutEngine.getIntEntry0(3, this) | 0x20, this);
                ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
                break;
            case 17:
                ByteLayoutEngine.initGame(this);
                active = true;
                ByteLayoutEngine.setFlagBit(0, gameMode, this);
                ByteLayoutEngine.setFlagBit(3, ByteLayoutEngine.getIntEntry0(3, this) | 0x20, this);
                ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
                break;
            // Covers every kind without its own case, including the kind 18 screen whose key
            // handling is done by handleDoubleKey.
            default:
                ByteLayoutEngine.initGame(this);
                active = true;
                slotNodes = null;
                ByteLayoutEngine.setFlagBit(0, gameMode, this);
                ByteLayoutEngine.setFlagBit(3, ByteLayoutEngine.getIntEntry0(3, this) | 0x20, this);
                ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
                child = new ScriptNode(77);
        }
    }

    /**
     * Stores the six values that prepare case 10 reads: keyA, span, keyC and size pick context
     * entries, while keyD and keyB are the levels given to the two nodes in slot 4.
     */
    public Handler(int gameMode, int leaderIndex, int keyA, int span, int keyD, int keyC, int keyB, int size, int mode) {
        super(30);
        this.kind = (byte)mode;
        ByteLayoutEngine.initGame(this);
        this.keyA = keyA; this.span = span; this.keyD = keyD; this.keyB = keyB;
        this.keyC = keyC; this.size = size;
        ByteLayoutEngine.setFlagBit(0, gameMode, this);
        ByteLayoutEngine.setFlagBit(3, ByteLayoutEngine.getIntEntry0(3, this) | 0x20, this);
        ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
    }

    /**
     * Stores keyA and keyC, the shorts prepare case 15 writes into its header and footer nodes,
     * and size and keyB, the context entries it reads; keyD is not set here.
     */
    public Handler(int gameMode, int leaderIndex, int keyA, int keyC, int size, int keyB, int mode) {
        super(30);
        this.kind = (byte)mode;
        ByteLayoutEngine.initGame(this);
        active = true;
        this.keyA = keyA; this.keyC = keyC; this.size = size; this.keyB = keyB;
        ByteLayoutEngine.setFlagBit(0, gameMode, this);
        ByteLayoutEngine.setFlagBit(1, leaderIndex, this);
        ByteLayoutEngine.setFlagBit(3, ByteLayoutEngine.getIntEntry0(3, this) | 0x20, this);
    }

    /**
     * Public entry point that forwards to allocateNodes.
     */
    public final void allocate() {
        allocateNodes();
    }

    /**
     * The base allocation runs first, then the child, then meter is made from the scratch node
     * that releaseAll later hands back. The pair array must already exist with two slots, since
     * this method fills it but does not create it.
     */
    private void allocateNodes() {
        super.allocate();
        if(child != null) child.allocate();
        meter = ByteLayoutEngine.createWidget(131076, (short)11, 0, ByteLayoutEngine.getScratchNode());
        pair[0] = new ScriptNode(new TimedGroup());
        pair[1] = new ScriptNode(new TimedGroup());
    }

    /**
     * Undoes allocateNodes in reverse: buffers, child, pair from index 1 down to 0, and meter last
     * before the base reset. Each reference is set to null, so a second call skips what is already
     * released.
     */
    public final void releaseAll() {
        ByteLayoutEngine.clearBuffers(this);
        if(child != null) child.reset();
        for(int i = 1; i >= 0; i--) {
            if(pair[i] != null) { ByteLayoutEngine.releaseNode(pair[i]); pair[i] = null; }
        }
        // meter is released against the same scratch node it was created from.
        if(meter != null) { ByteLayoutEngine.releaseNodes(meter, ByteLayoutEngine.getScratchNode()); meter = null; }
        super.reset();
    }

    public final boolean isLoaded() {
        return allLoaded();
    }

    /**
     * meter is dereferenced without a check, so this must only be asked after allocate; a missing
     * child counts as loaded.
     */
    private boolean allLoaded() {
        return super.isLoaded() && meter.isLoaded() && (child == null || child.isLoaded());
    }

    public final void prepare() {
        switch(kind) {
            // For each of positions 4, 6 and 3, the position whose number matches size (0, 2 or 1
            // in that order) gets child 7 and the others get the single or non-single id. For
            // example size = 2 with single true gives 28 at 4, 7 at 6 and 62 at 3.
            case 0: {
                prepareAll();
                int loop = size; boolean isLv = single; ListBox sl = list;
                ByteLayoutEngine.replaceChild(sl, 4, loop == 0 ? 7 : (isLv ? 28 : 29));
                ByteLayoutEngine.replaceChild(sl, 6, loop == 2 ? 7 : (isLv ? 54 : 55));
                ByteLayoutEngine.replaceChild(sl, 3, loop == 1 ? 7 : (isLv ? 62 : 63));
                // Selection is reset to keyD only after the three children are in place.
                ByteLayoutEngine.resetAndSet(list, 0, keyD);
                break;
            }
            case 1:
                prepareAll();
                ByteLayoutEngine.arrangeRows(altList);
                ByteLayoutEngine.layoutChildren(altList, 0, 1);
                break;
            case 2: {
                prepareAll();
                // Entry 2 of root screen slot 10 is treated as a flag; when it is zero, the child
                // with id -23 is removed from the list if present.
                boolean isLv2 = ByteLayoutEngine.getIntEntry0(2, (ScriptNode)ByteLayoutEngine.getRootScreen().screen.slots[10]) != 0;
                if(!isLv2) {
                    int iNew = ByteLayoutEngine.indexOfChild(list, -23);
                    if(iNew >= 0) ByteLayoutEngine.removeAt(list, iNew);
                }
                ByteLayoutEngine.resetAndSet(list, 0, keyD);
                break;
            }
            case 3:
                prepareAll();
                ByteLayoutEngine.arrangeRows(altList);
                break;
            // Kinds 4, 5 and 9 skip prepareAll: they swap position 1 and entry -21 according to
            // single, insert a context node at position 2 and end the task at once. With single
            // true, kind 4 puts 60 and 11 in place.
            case 4: {
                ListBox lAlt = list;
                ByteLayoutEngine.replaceChild(lAlt, 1, single ? 60 : 61);
                ByteLayoutEngine.replaceChild(lAlt, -21, single ? 11 : -21);
                ScriptNode tgi = (ScriptNode)ByteLayoutEngine.readFrom(6, (Context)this.slots[3]);
                ByteLayoutEngine.insertAt(list, tgi, 2);
                ByteLayoutEngine.finishTask(this);
                break;
            }
            case 5: {
                ListBox nil = list;
                ByteLayoutEngine.replaceChild(nil, 1, single ? 52 : 53);
                ByteLayoutEngine.replaceChild(nil, -21, single ? 11 : -21);
                ScriptNode evL = (ScriptNode)ByteLayoutEngine.readFrom(7, (Context)this.slots[3]);
                ByteLayoutEngine.insertAt(list, evL, 2);
                ByteLayoutEngine.finishTask(this);
                break;
            }
            case 6: {
                prepareAll();
                Context rPack = (Context)this.slots[3];
                // Columns are laid out for keyD first, then the range of context list 4 is set
                // from text block 9.
                ByteLayoutEngine.layoutColumns(list, keyD, true);
                ByteBlock odCh = (ByteBlock)ByteLayoutEngine.readFrom(9, rPack);
                ListBox lz = (ListBox)ByteLayoutEngine.readFrom(4, rPack);
                ByteLayoutEngine.setRange(lz, odCh, true);
                break;
            }
            case 7: {
                prepareAll();
                ByteLayoutEngine.arrangeRows(altList);
                // tsBd collects context text 6, then the version text, then context text 7, in
                // that order, and becomes altList's range.
                ByteBlock tsBd = new ByteBlock();
                ByteBlock nmD = (ByteBlock)ByteLayoutEngine.readFrom(6, (Context)this.slots[3]);
                ByteLayoutEngine.appendBytes(nmD.data, tsBd);
                // build the version text; it is marked when it differs from MIDlet-Version
                ByteBlock nmSp = new ByteBlock(ByteLayoutEngine.stringToBuffer("."));
                ByteBlock tmpE = new ByteBlock((byte)1);
                ByteLayoutEngine.appendBytes(nmSp.data, tmpE);
                ByteLayoutEngine.appendBytes(new ByteBlock((byte)36).data, tmpE);
                ByteLayoutEngine.appendBytes(nmSp.data, tmpE);
                ByteLayoutEngine.appendBytes(new ByteBlock((short)47).data, tmpE);
                ByteBlock rsV = new ByteBlock(tmpE);
                // The comparison ignores case; on a mismatch the suffix is appended to rsV before
                // it is added to tsBd.
                if(!ByteLayoutEngine.equalsIgnoreCase(rsV, new ByteBlock(ByteLayoutEngine.lookupAppProperty(ByteLayoutEngine.stringToBuffer("MIDlet-Version"))))) {
                    ByteLayoutEngine.appendBytes(ByteLayoutEngine.stringToBuffer("-Error").data, rsV);
                }
                ByteLayoutEngine.appendBytes(new ByteBlock(rsV).data, tsBd);
                nmD = (ByteBlock)ByteLayoutEngine.readFrom(7, (Context)this.slots[3]);
                ByteLayoutEngine.appendBytes(nmD.data, tsBd);
                ByteLayoutEngine.setRange(altList, tsBd, true);
                break;
            }
            case 8:
            case 11:
                prepareAll();
                break;
            // Every selector here comes from the constructor taking nine arguments: keyA and span
            // pick the texts for the node in entry 3 and for altList, keyC and size pick the texts
            // for the two nodes in slot 4, and keyD and keyB set their levels.
            case 9: {
                Context rP = (Context)this.slots[3];
                ListBox originalList = list;
                ByteLayoutEngine.replaceChild(originalList, 1, single ? 26 : 27);
                ByteLayoutEngine.replaceChild(originalList, -21, single ? 11 : -21);
                ScriptNode tgEn = (ScriptNode)ByteLayoutEngine.readFrom(5, rP);
                ByteLayoutEngine.insertAt(list, tgEn, 2);
                ByteLayoutEngine.finishTask(this);
                break;
            }
            case 10: {
                prepareAll();
                ByteLayoutEngine.arrangeRows(altList);
                Context rciA = (Context)this.slots[3];
                ByteLayoutEngine.assignSequence((ByteBlock)ByteLayoutEngine.readFrom(keyA, rciA), (ScriptNode)ByteLayoutEngine.readFrom(3, rciA));
                ByteBlock pS = (ByteBlock)ByteLayoutEngine.readFrom(span, rciA);
                ByteLayoutEngine.setRange(altList, pS, true);
                // Slot 4 holds at least two nodes; index 0 gets keyC's text and level keyD, index
                // 1 gets size's text and level keyB.
                ScriptNode curLod = ((ScriptNode[])this.slots[4])[0];
                pS = (ByteBlock)ByteLayoutEngine.readFrom(keyC, rciA);
                ByteLayoutEngine.assignSequence(pS, curLod);
                ByteLayoutEngine.setLevel(keyD, curLod);
                curLod = ((ScriptNode[])this.slots[4])[1];
                pS = (ByteBlock)ByteLayoutEngine.readFrom(size, rciA);
                ByteLayoutEngine.assignSequence(pS, curLod);
                ByteLayoutEngine.setLevel(keyB, curLod);
                break;
            }
            case 12:
            case 16:
                prepareAll();
                ByteLayoutEngine.layoutColumns(list, keyD, true);
                break;
            case 13:
                prepareAll();
                break;
            // Kind 14 only ends its task; nothing is laid out.
            case 14:
                ByteLayoutEngine.finishTask(this);
                break;
            case 15: {
                prepareAll();
                Context ctxE = (Context)this.slots[3];
                ScriptNode hdr = (ScriptNode)ByteLayoutEngine.readFrom(6, ctxE);
                ScriptNode ftr = (ScriptNode)ByteLayoutEngine.readFrom(7, ctxE);
                // The header and footer nodes (entries 6 and 7) get keyA and keyC as their short
                // at 13 before the list is laid out.
                ByteLayoutEngine.setShortAt13((short)keyA, hdr);
                ByteLayoutEngine.setShortAt13((short)keyC, ftr);
                ByteLayoutEngine.layoutColumns(list, keyD, true);
                ScriptNode rootNd = (ScriptNode)ByteLayoutEngine.readFrom(3, ctxE);
                // Entry 5 is read here with the result unused, then read again below as the
                // ListBox whose range takes mData.
                ByteLayoutEngine.readFrom(5, ctxE);
                ByteBlock hData = (ByteBlock)ByteLayoutEngine.readFrom(size, ctxE);
                ByteBlock mData = (ByteBlock)ByteLayoutEngine.readFrom(keyB, ctxE);
                ListBox ls8 = (ListBox)ByteLayoutEngine.readFrom(5, ctxE);
                ByteLayoutEngine.assignSequence(hData, rootNd);
                ByteLayoutEngine.setRange(ls8, mData, false);
                break;
            }
            case 17: {
                prepareAll();
                ScriptNode spi = ((ScriptNode[])this.slots[1])[0];
                // When the first node in slot 1 sits at offset 20, the child with id -33 is
                // removed from the list if present.
                if(spi != null && ByteLayoutEngine.getOffsetOf(spi) == 20) {
                    int idx = ByteLayoutEngine.indexOfChild(list, -33);
                    if(idx >= 0) ByteLayoutEngine.removeAt(list, idx);
                }
                ScriptNode cfg = (ScriptNode)ByteLayoutEngine.getRootScreen().screen.slots[13];
                ListBox ls = (ListBox)ByteLayoutEngine.readFrom(5, (Context)this.slots[3]);
                // The list in entry 5 shows column 1 when the engine is ready and column 0
                // otherwise; the list in entry 6 follows entry 0 of root screen slot 13.
                ByteLayoutEngine.layoutColumns(ls, ByteLayoutEngine.isReady() ? 1 : 0, true);
                ByteLayoutEngine.layoutColumns((ListBox)ByteLayoutEngine.readFrom(6, (Context)this.slots[3]),
                    ByteLayoutEngine.getIntEntry0(0, cfg), true);
                ByteLayoutEngine.resetAndSet(list, 7, keyD);
                spi = ByteLayoutEngine.getTableEntry(list.index, list);
                ScriptNode cur = ((ScriptNode[])this.slots[4])[0];
                // Only the low byte of short entry 6 is compared, so both 255 and -1 cast to -1
                // and count as inverted.
                boolean inv = ((byte)ByteLayoutEngine.getShortEntry(6, spi) == -1);
                ByteLayoutEngine.updateBoth(inv, cur);
                break;
            }
            default: {
                prepareAll();
                Context rP = (Context)this.slots[3];
                // Entry 11 gives the number of entries n; entry i takes its texts from context 12
                // + i, 16 + i and 24 + i, and its name from the first node of row i of the list.
                int n = (Integer)ByteLayoutEngine.readFrom(11, rP);
                slotNodes = new ScriptNode[n];
                size = n;
                ByteBlock ae = new ByteBlock();
                for(int i = 0; i < n; i++) {
                    ByteBlock cC = (ByteBlock)ByteLayoutEngine.readFrom(12 + i, rP);
                    ByteBlock nmS = (ByteBlock)ByteLayoutEngine.readFrom(16 + i, rP);
                    ByteBlock tC = (ByteBlock)ByteLayoutEngine.readFrom(24 + i, rP);
                    ByteBlock nmC = ByteLayoutEngine.getTableEntry(i, list).getNode(0).getName();
                    slotNodes[i] = new ScriptNode(cC, tC, ae, nmC, nmS, null);
                }
                ScriptNode hNode = ByteLayoutEngine.getCurrentPage();
                ByteBlock[] ui = (ByteBlock[])hNode.slots[3];
                int nFn = ByteLayoutEngine.getIntEntry0(0, hNode);
                ScriptNode tmp;
                // keep only the entries named on the current page, in the page's order
                ScriptNode[] tgN = new ScriptNode[size];
                int j = 0, k;
                for(k = 0; k < nFn; k++) {
                    tmp = ByteLayoutEngine.findByName(slotNodes, size, ui[k], this);
                    if(tmp != null) tgN[j++] = tmp;
                }
                // Any entry not found again in tgN is cleared before the array is replaced, so
                // only the kept nodes stay reachable.
                for(k = 0; k < size; k++) {
                    if(ByteLayoutEngine.findByName(tgN, size, (ByteBlock)slotNodes[k].slots[1], this) == null)
                        slotNodes[k] = null;
                }
                slotNodes = null; slotNodes = tgN; size = j;
                ListBox ls8 = list;
                tgN = slotNodes; k = size;
                // The loop runs over the larger of kept and shown rows: the first k rows get their
                // new text, and each further row is removed from the end. With 5 rows and k = 3, m
                // = 3 removes row 4 and m = 4 removes row 3.
                n = ls8.count; int ln = k > n ? k : n, ly = 0;
                for(int m = 0; m < ln; m++) {
                    if(m < k) {
                        tmp = ByteLayoutEngine.getTableEntry(m, ls8).getNode(0);
                        ByteLayoutEngine.assignSequence(new ByteBlock((ByteBlock)tgN[m].slots[0]), tmp);
                        continue;
                    }
                    ByteLayoutEngine.removeAt(ls8, n - ly - 1);
                    ly++;
                }
                // count is set to the kept number so the list matches slotNodes index for index,
                // which handleEvent relies on when it maps list.index to slotNodes.
                ls8.count = k;
                // mainList starts at row 0 before the kept rows are laid out at keyD.
                ByteLayoutEngine.resetAndSet(mainList, 0, 0);
                ByteLayoutEngine.layoutColumns(ls8, keyD, true);
                break;
            }
        }
    }

    /**
     * Kinds with no allocated children release the whole node; kinds holding an altList, timed
     * nodes or tables drop those references first.
     */
    public final void reset() {
        switch(kind) {
            case 0:
            case 2:
            case 17:
                ByteLayoutEngine.releaseNode(this);
                return;
            case 1:
            case 3:
            case 7:
            case 10:
                // altList came from the context in loadMeta, so only the reference is dropped
                // before releaseAll.
                altList = null;
                releaseAll();
                return;
            case 4:
            case 5:
            case 6:
            case 9:
            case 13:
            case 14:
            case 15:
                ByteLayoutEngine.releaseNode(this);
                return;
            case 8:
                releaseAll();
                return;
            case 11:
                // The node in slot 5, which finishChild attached to the root screen's levels, is
                // detached before hub and extra are dropped.
                ByteLayoutEngine.releaseNodes((ScriptNode)this.slots[5],
                    ByteLayoutEngine.getRootScreen().levels);
                hub = null;
                if(extra != null) {
                    ByteLayoutEngine.releaseNode(extra);
                    extra = null;
                }
                releaseAll();
                return;
            case 12:
                altList = null;
                // Clears the nine sub-nodes, all 36 cells and the first 36 tiles (four blocks of
                // nine), matching what loadMeta case 12 filled.
                for(int i = 0; i < subNodes.length; i++) subNodes[i] = null;
                for(int j = 0; j < cells.length; j++) cells[j] = null;
                for(int ii = 0; ii < 4; ii++) {
                    for(int jj = 0; jj < 9; jj++) tiles[ii * 9 + jj] = null;
                }
                ByteLayoutEngine.releaseNode(this);
                return;
            case 16:
                altList = null;
                for(int k = 0; k < tiles.length; k++) tiles[k] = null;
                ByteLayoutEngine.releaseNode(this);
                return;
            default:
                mainList = null;
                // Only the first size entries are cleared, which after prepare is the number of
                // kept entries.
                if(slotNodes != null) {
                    for(int i = 0; i < size; i++) slotNodes[i] = null;
                }
                slotNodes = null; size = 0;
                ByteLayoutEngine.releaseNode(this);
                return;
        }
    }

    /**
     * Kind 11 sends updates through handleTimedEvent, which still calls the base update before
     * counting down.
     */
    public final void update(int id, int t) {
        if(this.kind != 11) {
            super.update(id, t);
            return;
        }
        handleTimedEvent(id, t);
    }

    public final boolean matches(int id) {
        int typeId = kind;
        // Kinds 17, 18 and 6 get their own key matching; every other kind uses the base behaviour.
        if(typeId == 17 || typeId == 18 || typeId == 6) {
            switch(typeId) {
                case 17:
                    return handleDefaultKey(id);
                case 18:
                    return handleDoubleKey(id);
                case 6:
                    return handleRightKey(id);
                default:
                    return super.matches(id);
            }
        }
        return super.matches(id);
    }

    /**
     * Kind 2 uses the base handling through handleHeaderKey, and kind 17 adds a shortcut for key
     * 1.
     */
    public final boolean handleKey(int id) {
        switch(kind) {
            case 2:
                return handleHeaderKey(id);
            case 17:
                return handleRootKey(id);
            default:
                return super.handleKey(id);
        }
    }

    public final void onTick(int id) {
        // Kind 17 saves slot 0 of the header page on tick 1 and ignores other tick ids without
        // calling the base.
        if(kind == 17) {
            if(id == 1) ByteLayoutEngine.saveSlot(0, ByteLayoutEngine.getHeaderPage());
        } else {
            super.onTick(id);
        }
    }

    public final boolean handleEvent(ScriptNode n, int id, int t) {
        switch(kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
            case 13:
            case 14:
                return handleTargetEvent(n, id, t);
            case 6: {
                boolean z;
                // The context list in entry 4 gets the event first; the default handler runs only
                // when that list does not take it.
                if(((ListBox)ByteLayoutEngine.readFrom(4, (Context)this.slots[3])).handleCommand(n, id, t)) z = true;
                else z = handleDefaultEvent(n, id, t);
                return z;
            }
            case 8:
            case 11:
                return super.handleEvent(n, id, t);
            case 12: {
                boolean hitA = false;
                // Reacts only to event -127 with t = 1 when the node is the current row of list;
                // the old rows of altList are removed from the front count times.
                if(id == -127 && t == 1) {
                    int cI = list.index;
                    if(cI != -1) {
                        if(n == ByteLayoutEngine.getTableEntry(cI, list)) {
                            ListBox ls = altList;
                            int cnt = ls.count;
                            for(int i = 0; i < cnt; i++) ByteLayoutEngine.removeAt(ls, 0);
                            // ---------- Sync subnodes with tiles/cells ---------
                            ByteBlock[] tC = cells; ByteBlock[] cC = tiles;
                            for(int i = 0; i < 9; i++) {
                                if(tC[cI * 9 + i] != null) {
                                    ScriptNode tn = subNodes[i];
                                    ScriptNode ci = tn.getNode(0), cj = tn.getNode(1);
                                    ByteLayoutEngine.assignSequence(new ByteBlock(tC[cI * 9 + i]), ci);
                                    ByteLayoutEngine.assignSequence(new ByteBlock(cC[cI * 9 + i]), cj);
                                    ByteLayoutEngine.insertAt(altList, tn, i);
                                }
                            }
                            ByteLayoutEngine.layoutChildren(altList, 0, 1);
                            // A rebuilt altList counts as handled, so the event is not passed on
                            // to altList or the default handler.
                            hitA = true;
                        }
                    }
                }
                // altList may be null after reset, so it is only asked when present.
                if(!hitA && (altList == null || !altList.handleCommand(n, id, t)) && !handleDefaultEvent(n, id, t))
                    return false;
                return true;
            }
            case 15: {
                boolean z;
                if(((ListBox)ByteLayoutEngine.readFrom(5, (Context)this.slots[3])).handleCommand(n, id, t)) z = true;
                else z = handleDefaultEvent(n, id, t);
                return z;
            }
            case 16: {
                // The result is worked out before the selection check, so later changes to altList
                // do not alter what is returned.
                boolean hA = (altList.handleCommand(n, id, t) || handleDefaultEvent(n, id, t));
                if(id == -127 && t == 1) {
                    int oI = list.index;
                    if(oI != -1) {
                        ScriptNode nj = ByteLayoutEngine.getTableEntry(oI, list);
                        if(n == nj) {
                            // The newly selected row oI shows tiles[oI] in altList.
                            ByteLayoutEngine.setRange(altList, tiles[oI], true);
                        }
                    }
                }
                return hA;
            }
            case 17: {
                // The default handler always runs first; the two branches below only adjust state
                // or replace its result.
                boolean mr = handleDefaultEvent(n, id, t);
                // For a leaf with flag 12 whose short 6 has low byte -1, the first slot-4 node is
                // switched on when t is 1 and off otherwise.
                if(id == -127 && (n instanceof ScriptNode) && ByteLayoutEngine.hasLeafFlag(((ScriptNode)n).state, (byte)12)) {
                    if((byte)ByteLayoutEngine.getShortEntry(6, n) == -1) {
                        ScriptNode cur = ((ScriptNode[])this.slots[4])[0];
                        boolean flag = (t == 1);
                        ByteLayoutEngine.updateBoth(flag, cur);
                    }
                } else if(id == -111 && t == 1) {
                    // On -111 with t = 1 the node is taken to be a list, and its current row's
                    // short 13 is matched as a key unless short 6 marks it with -1.
                    ListBox nl = (ListBox)n;
                    ScriptNode cI = ByteLayoutEngine.getTableEntry(nl.index, nl);
                    if((byte)ByteLayoutEngine.getShortEntry(6, cI) != -1) {
                        mr = matches(ByteLayoutEngine.getShortEntry(13, cI));
                    }
                }
                return mr;
            }
            default: {
                boolean mr = handleDefaultEvent(n, id, t);
                if(id == -127 && t == 1) {
                    // On a confirmed selection, entry i of slotNodes (kept in list order by
                    // prepare) fills the nodes in context entries 8 and 10 from its slots 3 and 2.
                    int i = list.index;
                    if(i != -1 && n == ByteLayoutEngine.getTableEntry(i, list)) {
                        ScriptNode ci = slotNodes[i];
                        Context rN = (Context)this.slots[3];
                        ScriptNode playerX = (ScriptNode)ByteLayoutEngine.readFrom(8, rN);
                        ByteLayoutEngine.assignSequence(new ByteBlock((ByteBlock)ci.slots[3]), playerX);
                        ScriptNode playerY = (ScriptNode)ByteLayoutEngine.readFrom(10, rN);
                        ByteLayoutEngine.assignSequence(new ByteBlock((ByteBlock)ci.slots[2]), playerY);
                        ListBox nl = mainList;
                        ScriptNode tI = (ScriptNode)ByteLayoutEngine.readFrom(6, rN), tJ = (ScriptNode)ByteLayoutEngine.readFrom(7, rN);
                        ScriptNode cP = ByteLayoutEngine.getCurrentPage();
                        // Both optional rows are taken out first and only put back below when
                        // their key is set, so mainList never holds a stale copy.
                        if(ByteLayoutEngine.isSingle(tI)) ByteLayoutEngine.removeAt(nl, 0);
                        if(ByteLayoutEngine.isSingle(tJ)) ByteLayoutEngine.removeAt(nl, 0);
                        ByteBlock tsBd = (ByteBlock)ci.slots[1];
                        int first = 0;
                        // first becomes -28 only if page entry 2 is nonzero, the page is below its
                        // limit and it accepts the property named by the primary key; that value
                        // also becomes tI's short 13.
                        if(ByteLayoutEngine.getIntEntry0(2, cP) != 0 && ByteLayoutEngine.isBelowLimit(cP)
                                && cP.accepts(ByteLayoutEngine.lookupAppProperty(ByteLayoutEngine.primaryKeyOf(tsBd, cP)))) {
                            ByteLayoutEngine.markHandled();
                            first = -28;
                        }
                        ByteLayoutEngine.setShortAt13((short)first, tI);
                        int slot = 0;
                        // When tI goes in at row 0, tJ must go in after it, so slot moves to 1.
                        if(first != 0) {
                            slot = 1;
                            ByteLayoutEngine.insertAt(nl, tI, 0);
                        }
                        tsBd = (ByteBlock)ci.slots[1];
                        int second = 0;
                        // second stays 0 when page entry 2 is zero. Otherwise it is -29 when the
                        // secondary key is accepted, 0 when entry 2 equals 2, and -24 in every
                        // other case. For example, entry 2 = 1 with no match gives -24, placed at
                        // slot.
                        if(ByteLayoutEngine.getIntEntry0(2, cP) != 0) {
                            if(ByteLayoutEngine.isBelowLimit(cP)
                                    && cP.accepts(ByteLayoutEngine.lookupAppProperty(ByteLayoutEngine.secondaryKeyOf(tsBd, cP)))) {
                                ByteLayoutEngine.markHandled();
                                second = -29;
                            } else if(ByteLayoutEngine.getIntEntry0(2, cP) == 2) {
                                second = 0;
                            } else {
                                second = -24;
                            }
                        }
                        ByteLayoutEngine.setShortAt13((short)second, tJ);
                        // With first = -28 and second = -24, tI lands at row 0 and tJ at row 1;
                        // with first = 0, tJ lands at row 0.
                        if(second != 0) ByteLayoutEngine.insertAt(nl, tJ, slot);
                        ScriptNode cur = ((ScriptNode[])this.slots[4])[0];
                        // With rows present, row 0 is made current and styled as the first row,
                        // the child is linked to it and its flag follows hasSelection; with none,
                        // the child is flagged off and the slot-4 node switched off.
                        if(nl.count > 0) {
                            ByteLayoutEngine.setEntryState(0, false, nl);
                            ByteLayoutEngine.applyFlags(true, false, ByteLayoutEngine.getTableEntry(0, nl));
                            if(nl.count > 1) ByteLayoutEngine.applyFlags(false, false, ByteLayoutEngine.getTableEntry(1, nl));
                            ByteLayoutEngine.arrangeRows(nl);
                            ByteLayoutEngine.linkChild(nl.items[0], child);
                            ScriptNode flagNode = child;
                            ByteLayoutEngine.applyFlag(ByteLayoutEngine.hasSelection(nl), flagNode);
                            ByteLayoutEngine.updateBoth(true, cur);
                        } else {
                            ByteLayoutEngine.applyFlag(false, child);
                            ByteLayoutEngine.updateBoth(false, cur);
                        }
                    }
                }
                return mr;
            }
        }
    }

    /**
     * Both helpers forward straight to the base handleEvent.
     */
    private boolean handleTargetEvent(ScriptNode node, int type, int id) {
        return super.handleEvent(node, type, id);
    }

    private boolean handleDefaultEvent(ScriptNode node, int type, int id) {
        return super.handleEvent(node, type, id);
    }

    /**
     * A timed node counts as done once it is no longer a root node; pair[0] must exist, so this is
     * valid only after allocate.
     */
    public final boolean isDone() {
        return !ByteLayoutEngine.isRootNode(this.pair[0]);
    }

    public final boolean isSecondDone() {
        return !ByteLayoutEngine.isRootNode(this.pair[1]);
    }

    /**
     * Keys -48 and -49 are matched normally first and then also as -70, and the result of the -70
     * match is returned.
     */
    private boolean handleRightKey(int id) {
        boolean state = super.matches(id);
        if(id == -48 || id == -49)
            state = super.matches(-70);
        return state;
    }

    private boolean handleDoubleKey(int id) {
        boolean state = false;
        ScriptNode frN = (ScriptNode)ByteLayoutEngine.readFrom(6, (Context)this.slots[3]);
        ScriptNode toN = (ScriptNode)ByteLayoutEngine.readFrom(7, (Context)this.slots[3]);
        // The id != 0 guard stops key 0 from matching a row whose short 13 was left at 0. Key -40,
        // or the short 13 of the rows in entries 6 and 7, saves the current entry's record against
        // root screen slot 10. It then replaces the key with the short 13 of mainList's current
        // row; with an empty mainList it returns false.
        if(id != 0 && (id == -40 || id == ByteLayoutEngine.getShortEntry(13, frN) || id == ByteLayoutEngine.getShortEntry(13, toN))) {
            ByteBlock bt = (ByteBlock)((ScriptNode)ByteLayoutEngine.getRootScreen().screen.slots[10]).slots[2];
            ByteLayoutEngine.readOrWriteRecord((ByteBlock)slotNodes[list.index].slots[1], bt);
            ListBox ls4 = mainList;
            if(ls4.count > 0) {
                state = super.matches(ByteLayoutEngine.getShortEntry(13, ByteLayoutEngine.getTableEntry(ls4.index, ls4)));
            }
        } else
            state = super.matches(id);
        return state;
    }

    private boolean handleDefaultKey(int id) {
        boolean chngId = false;
        // isReady is sampled before the base match runs, and entry flag 1 of the focus page is
        // cleared afterwards only for key -48 when that sample was false.
        if(id == -48)
            chngId = !ByteLayoutEngine.isReady();
        boolean state = super.matches(id);
        ScriptNode root = ByteLayoutEngine.getFocusPage();
        if(chngId)
            ByteLayoutEngine.setEntryFlag(1, false, root);
        return state;
    }

    private boolean handleHeaderKey(int id) {
        return super.handleKey(id);
    }

    private boolean handleRootKey(int id) {
        // Key 1 selects entry 1 on the first node of the header page instead of reaching the base
        // handler.
        if(id == 1)
            return ByteLayoutEngine.selectEntry(1, ((ScriptNode[])ByteLayoutEngine.getHeaderPage().slots[0])[0]);
        return super.handleKey(id);
    }

    /**
     * Kinds that only need their resources load them; kinds with an altList or children go through
     * loadChildState first.
     */
    public final void loadMeta() {
        switch(kind) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 6:
            case 9:
            case 13:
            case 14:
            case 15:
            case 17:
                ByteLayoutEngine.loadResources(this);
                return;
            case 1:
            case 3:
            case 7:
            case 10: {
                loadChildState();
                Context rV = (Context)this.slots[3];
                // Entry -1 is read here as the altList; loadChildState may read the same entry
                // into extraNode.
                altList = (ListBox)ByteLayoutEngine.readFrom(-1, rV);
                return;
            }
            case 8:
                loadChildState();
                return;
            case 11: {
                loadChildState();
                Context ctxTL = (Context)this.slots[3];
                // Entry 3 is the timed group whose first node's table gets marks at 7500 and
                // 10000, and entry 4 is hub. The second argument is 70 minus hub's short at 1, so
                // a short of 50 gives 20.
                TimedGroup ttL = (TimedGroup)ByteLayoutEngine.readFrom(3, ctxTL);
                hub = (ScriptNode)ByteLayoutEngine.readFrom(4, ctxTL);
                short[] styl = ((SampleFilter)ttL.getNode(0)).table;
                int[] argVals = new int[] {0, 70 - ByteLayoutEngine.getShortAt1(hub)};
                ByteLayoutEngine.writeBits(1, (short)7500, argVals, styl);
                ByteLayoutEngine.writeBits(2, (short)10000, argVals, styl);
                // The extra node's 10000 matches the size budget set by the constructor;
                // finishChild starts it only when hub's short at 1 exceeds 70.
                extra = new ScriptNode(ttL, 10000);
                return;
            }
            case 12: {
                ByteLayoutEngine.loadResources(this);
                Context ctx = (Context)this.slots[3];
                altList = (ListBox)ByteLayoutEngine.readFrom(5, ctx);
                ListBox rows = altList;
                // make room for nine rows, keeping the existing ones
                rows.capacity = 9;
                ScriptNode[] grown = new ScriptNode[rows.capacity];
                int kept;
                if(rows.capacity < rows.count) kept = rows.capacity;
                else kept = rows.count;
                for(int i = 0; i < kept; i++) grown[i] = rows.items[i];
                rows.items = grown;
                ByteLayoutEngine.readFrom(6, ctx);
                // Entries 7 to 15 give the nine row templates that handleEvent fills per block.
                for(int i = 0; i < 9; i++) subNodes[i] = (ScriptNode)ByteLayoutEngine.readFrom(7 + i, ctx);
                ScriptNode stats = (ScriptNode)ByteLayoutEngine.getRootScreen().screen.slots[14];
                // Block 0 takes its labels from entries 16 to 23, matching the values put in tiles
                // 0 to 7 below.
                for(int i = 0; i < 8; i++) cells[0 + i] = (ByteBlock)ByteLayoutEngine.readFrom(16 + i, ctx);

                // column with the highest value among the used columns
                int best = -1, bestValue = -2147483647, unused = 0, ties = 0;
                for(int col = 0; col < 3; col++) {
                    if(((int[])stats.slots[4])[col] > 0) {
                        int value = ((int[])stats.slots[2])[col];
                        if(value > bestValue) {
                            best = col; bestValue = value; ties = 1;
                        } else if(value == bestValue) {
                            ties++;
                        }
                    } else {
                        unused++;
                    }
                }
                // If the tied and unused columns make up all three and the best value is negative,
                // best becomes -1. For counts {2, 0, 0} with value -5, ties = 1 and unused = 2, so
                // entry 39 is read instead of 40.
                if(unused >= 3 - ties && bestValue < 0) best = -1;
                tiles[4] = (ByteBlock)ByteLayoutEngine.readFrom(40 + best, ctx);

                // column with the lowest value among the used columns
                int worst = -1, worstValue = Integer.MAX_VALUE, unusedLow = 0, tiesLow = 0;
                for(int col = 0; col < 3; col++) {
                    if(((int[])stats.slots[4])[col] > 0) {
                        int value = ((int[])stats.slots[2])[col];
                        if(value < worstValue) {
                            worst = col; worstValue = value; tiesLow = 1;
                        } else if(value == worstValue) {
                            tiesLow++;
                        }
                    } else {
                        unusedLow++;
                    }
                }
                // Mirrors the rule above for nonnegative values: counts {3, 0, 0} with value 4
                // give unusedLow = 2 and tiesLow = 1, so worst becomes -1.
                if(unusedLow >= 3 - tiesLow && worstValue >= 0) worst = -1;
                tiles[5] = (ByteBlock)ByteLayoutEngine.readFrom(40 + worst, ctx);

                // most used column
                int most = -1, mostCount = 0;
                for(int col = 0; col < 3; col++) {
                    int count = ((int[])stats.slots[4])[col];
                    // The test is strict, so the first of several equal counts wins, and with all
                    // counts zero most stays -1.
                    if(count > mostCount) {
                        most = col; mostCount = count;
                    }
                }
                tiles[6] = (ByteBlock)ByteLayoutEngine.readFrom(40 + most, ctx);
                // The grade picks one of the texts from entry 32 on.
                tiles[3] = (ByteBlock)ByteLayoutEngine.readFrom(32 + stats.getGrade(), ctx);
                int points = stats.getPoints();
                tiles[0] = ByteLayoutEngine.formatValue(points);
                int sixth = ByteLayoutEngine.getIntEntry0(6, stats);
                tiles[1] = ByteLayoutEngine.formatValue(sixth);
                int seventh = ByteLayoutEngine.getIntEntry0(7, stats);
                tiles[2] = ByteLayoutEngine.formatValue(seventh);
                int total = ByteLayoutEngine.getTotal(stats);
                tiles[7] = new ByteBlock(total);
                // Blocks 1 to 3 stand for columns 0 to 2 and each takes its five labels from
                // entries 24 to 28.
                for(int row = 1; row < 4; row++) {
                    int col = row - 1;
                    for(int i = 0; i < 5; i++) {
                        cells[row * 9 + i] = (ByteBlock)ByteLayoutEngine.readFrom(24 + i, ctx);
                    }
                    int percent;
                    // The percentage is slot 5 over slot 4 in integer math, for example 3 of 8
                    // gives 300 / 8 = 37; a zero count gives 0 rather than dividing by zero.
                    if(((int[])stats.slots[4])[col] != 0) {
                        percent = 100 * ((int[])stats.slots[5])[col] / ((int[])stats.slots[4])[col];
                    } else {
                        percent = 0;
                    }
                    ByteBlock percentText = new ByteBlock(percent);
                    ByteLayoutEngine.appendBytes(ByteLayoutEngine.byteToBuffer((byte)37).data, percentText);
                    tiles[row * 9 + 0] = percentText;
                    tiles[row * 9 + 1] = ByteLayoutEngine.formatValue(((int[])stats.slots[1])[col]);
                    tiles[row * 9 + 2] = ByteLayoutEngine.formatValue(((int[])stats.slots[2])[col]);
                    tiles[row * 9 + 3] = new ByteBlock(((int[])stats.slots[3])[col]);
                    tiles[row * 9 + 4] = new ByteBlock(((int[])stats.slots[4])[col]);
                }
                // Block 1 also gets labels at positions 5 and 6 (cells 14 and 15) from entries 29
                // and 30, paired with stats entries 2 and 3 in tiles 14 and 15.
                for(int i = 0; i < 2; i++) {
                    cells[9 + (5 + i)] = (ByteBlock)ByteLayoutEngine.readFrom(29 + i, ctx);
                }
                tiles[14] = new ByteBlock(ByteLayoutEngine.getIntEntry0(2, stats));
                tiles[15] = new ByteBlock(ByteLayoutEngine.getIntEntry0(3, stats));
                // Blocks 2 and 3 share label entry 31 at position 5, paired with score entries 1
                // and 2.
                cells[23] = (ByteBlock)ByteLayoutEngine.readFrom(31, ctx);
                tiles[23] = new ByteBlock(ByteLayoutEngine.getScoreEntry(1, stats));
                cells[32] = (ByteBlock)ByteLayoutEngine.readFrom(31, ctx);
                tiles[32] = new ByteBlock(ByteLayoutEngine.getScoreEntry(2, stats));
                return;
            }
            case 16: {
                ByteLayoutEngine.loadResources(this);
                Context ctx = (Context)this.slots[3];
                altList = (ListBox)ByteLayoutEngine.readFrom(5, ctx);
                // The six tiles come from entries 6 to 11, one for each row that handleEvent case
                // 16 can show.
                for(int i = 0; i < 6; i++) tiles[i] = (ByteBlock)ByteLayoutEngine.readFrom(6 + i, ctx);
                return;
            }
            default:
                ByteLayoutEngine.loadResources(this);
                mainList = (ListBox)ByteLayoutEngine.readFrom(5, (Context)this.slots[3]);
                return;
        }
    }

    /**
     * The base metadata is loaded first; extraNode is only read when check 32 passes, and it is
     * left as it was otherwise.
     */
    public final void loadChildState() {
        super.loadMeta();
        if(ByteLayoutEngine.isAccepted(32, this)) {
            extraNode = (ScriptNode)ByteLayoutEngine.readFrom(-1, (Context)this.slots[3]);
        }
        if(child != null) child.loadMeta();
    }

    /**
     * Zeroing score and tally here means onEnter and onExit keep maxima only since the last
     * prepare.
     */
    public final void prepareAll() {
        super.prepare();
        if(child != null) {
            // The child is enabled from slot 6 but flagged off until finishChildNode turns it on.
            ByteLayoutEngine.setEnabled((ScriptNode)this.slots[6], child);
            ByteLayoutEngine.applyFlag(false, child);
        }
        score = 0; tally = 0;
    }

    public final void finishChild() {
        switch(kind) {
            case 8:
                finishChildNode();
                break;
            case 1:
            case 3:
            case 7:
            case 10:
                finishChildNode();
                altList.linkChildren();
                break;
            case 11: {
                finishChildNode();
                // Attaching slot 5 to the levels is undone by reset and by handleTimedEvent.
                ScriptNode entry = (ScriptNode)this.slots[5];
                ByteLayoutEngine.getRootScreen().levels.attach(entry);
                if(ByteLayoutEngine.getShortAt1(hub) > 70)
                    extra.start();
                break;
            }
            case 18: {
                ByteLayoutEngine.refreshLayout(this);
                ScriptNode flag = child;
                ListBox mnL = mainList;
                // The child flag follows whether mainList has any rows.
                boolean flagNew = mnL.count > 0;
                ByteLayoutEngine.applyFlag(flagNew, flag);
                break;
            }
            default:
                ByteLayoutEngine.refreshLayout(this);
        }
    }

    public final void finishChildNode() {
        super.finishChild();
        if(child != null) {
            ByteLayoutEngine.applyFlag(true, child);
        }
    }

    public final void onEnter() {
        int t = kind;
        // Kinds 8 and 11 only flush; the others pass layoutGroups a list and whether extraNode is
        // present, and keep the largest result in score.
        if(t == 8 || t == 11) {
            ByteLayoutEngine.flushPending(this);
            return;
        }
        ListBox lz = null;
        boolean ig = false;
        // These kinds hand over altList only when single is set and pass null otherwise.
        if(t == 3 || t == 1 || t == 7 || t == 10) {
            if(extraNode != null) ig = true;
            if(single) lz = altList;
            t = ByteLayoutEngine.layoutGroups(true, ig, lz, this);
            if(t > score) score = t;
        } else {
            if(extraNode != null) ig = true;
            // The other kinds hand over the current task only when active, and pass null
            // otherwise.
            if(active)
                lz = ByteLayoutEngine.getCurrentTask(this);
            t = ByteLayoutEngine.layoutGroups(true, ig, lz, this);
            if(t > score) score = t;
        }
        ByteLayoutEngine.flushPending(this);
    }

    public final void onExit() {
        int t = kind;
        // Mirrors onEnter with false as the first argument, keeping the largest result in tally,
        // and ends with updateVisuals instead of a flush.
        if(t == 8 || t == 11) {
            ByteLayoutEngine.updateVisuals(this);
            return;
        }
        ListBox lz = null;
        boolean ig = false;
        if(t == 3 || t == 1 || t == 7 || t == 10) {
            if(extraNode != null) ig = true;
            if(single) lz = altList;
            t = ByteLayoutEngine.layoutGroups(false, ig, lz, this);
            if(t > tally) tally = t;
        } else {
            if(extraNode != null) ig = true;
            if(active)
                lz = ByteLayoutEngine.getCurrentTask(this);
            t = ByteLayoutEngine.layoutGroups(false, ig, lz, this);
            if(t > tally) tally = t;
        }
        ByteLayoutEngine.updateVisuals(this);
    }

    // counts the remaining time down and closes once it is used up
    private void handleTimedEvent(int type_id, int val_token) {
        // The base update runs first. Each token is then subtracted from size, so a budget of
        // 10000 with a token of 16 runs out on the 625th update; at that point slot 5 leaves the
        // levels and key -70 is matched.
        super.update(type_id, val_token);
        if((size -= val_token) <= 0) {
            ByteLayoutEngine.releaseNodes(
                (ScriptNode)this.slots[5], ByteLayoutEngine.getRootScreen().levels);
            matches(-70);
        }
    }
}
