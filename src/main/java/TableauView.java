/**
 * Drives a three-by-three grid of card sprites, five timed slot nodes, a status panel and a
 * rolling animation from the PuzzleBoard given as the session. loadMeta reads every resource from
 * the owner's context, and prepare attaches the root view it read. updateSelection redraws slots,
 * grid frames and the panel from the board's moveLimit and phase. In phase 5 with moveLimit 3 it
 * builds per-cell step tables and starts the counter node for the longest column. reset releases
 * the created nodes and clears the arrays.
 */
public final class TableauView extends AbstractPlacementState {
    public PuzzleBoard settings;
    public ScriptNode[] slots2 = null;
    /**
     * Palette size seen at the last update with moveLimit 0 to 2. It is seeded in the constructor,
     * so the first update treats no slot as new unless the palette grew since then.
     */
    public int lastCount;
    public ScriptNode shuffleNode;
    public ByteBlock[] cards;
    public ScriptNode rootView;
    public ScriptNode pileView;
    public CountingHand[] sprites;
    public SampleFilter[] piles;
    public ScriptNode counter;
    public ScriptNode owner;
    /**
     * Nine step tables indexed row * 3 + col, the same arrays assigned to piles[].table when the
     * roll is set up.
     */
    public short[][] tiles;

    public final void reset() {
        ByteLayoutEngine.attachChild((ScriptNode) null, this.rootView);
        this.rootView = null;

        int i;
        for(i = 0; i < this.cards.length; ++i) {
            this.cards[i] = null;
        }

        for(i = 0; i < this.sprites.length; ++i) {
            this.sprites[i] = null;
        }

        for(i = 0; i < this.piles.length; ++i) {
            this.piles[i] = null;
        }

        if (this.pileView != null) {
            ByteLayoutEngine.releaseNode(this.pileView);
            this.pileView = null;
        }

        if (this.counter != null) {
            ByteLayoutEngine.releaseNode(this.counter);
            this.counter = null;
        }

        for(i = 0; i < 5; ++i) {
            if (this.slots2[i] != null) {
                ByteLayoutEngine.releaseNode(this.slots2[i]);
                this.slots2[i] = null;
            }
        }

        if (this.shuffleNode != null) {
            ByteLayoutEngine.releaseNode(this.shuffleNode);
            this.shuffleNode = null;
        }

        ByteLayoutEngine.layoutWidget(this);
        super.reset();
    }

    public final void applyTemplate(NodeList list) {
        PuzzleBoard board = this.settings;
        Context context = (Context) this.owner.slots[1];
        // Every insert goes to position 0, so the final order is resource 19, then 20 (difficulty
        // not 1 and index not 3), then 21 (minValue differs from clampLimit).
        if (board.minValue() != board.clampLimit()) {
            ByteLayoutEngine.insertAt(list, (ScriptNode) ByteLayoutEngine.readFrom(21, context), 0);
        }

        if (1 != board.getDifficulty()) {
            boolean indexThree = board.index == 3;
            if (!indexThree) {
                ByteLayoutEngine.insertAt(list, (ScriptNode) ByteLayoutEngine.readFrom(20, context), 0);
            }
        }

        ByteLayoutEngine.insertAt(list, (ScriptNode) ByteLayoutEngine.readFrom(19, context), 0);
    }

    public final void loadMeta() {
        super.loadMeta();
        Context context = (Context) this.owner.slots[1];
        this.rootView = (ScriptNode) ByteLayoutEngine.readFrom(0, context);

        int i;
        TimedGroup group;
        for(i = 0; i < 5; ++i) {
            group = (TimedGroup) ByteLayoutEngine.readFrom(14 + i, context);
            this.slots2[i] = new ScriptNode(group, 1650);
        }

        for(i = 0; i < 3; ++i) {
            for(int col = 0; col < 3; ++col) {
                // Cells run row-major. For example, i = 2 and col = 1 give cell 7, read from
                // resources 12 and 29.
                int cell = i * 3 + col;
                this.sprites[cell] = (CountingHand) ByteLayoutEngine.readFrom(5 + cell, context);
                this.piles[cell] = (SampleFilter) ByteLayoutEngine.readFrom(22 + cell, context);
            }
        }

        this.pileView = new ScriptNode((ScriptNode) ByteLayoutEngine.readFrom(2, context), 2, 100);

        for(i = 0; i < 8; ++i) {
            this.cards[i] = (ByteBlock) ByteLayoutEngine.readFrom(34 + i, context);
        }

        group = (TimedGroup) ByteLayoutEngine.readFrom(1, context);
        this.counter = new ScriptNode(group);
        // The counter points back at this view through slot 1. Its int slot 1 receives the roll's
        // total time before it starts.
        this.counter.slots[1] = this;
        ByteLayoutEngine.setIntArray0(0, 0, this.counter);
        this.shuffleNode = new ScriptNode(new TimedGroup());
    }

    public final void updateSelection() {
        super.updateSelection();
        PuzzleBoard board = this.settings;
        int paletteSize = ByteLayoutEngine.getPaletteSize(board);
        int moveLimit = board.moveLimit;
        int i;
        // moveLimit 0 to 2 lights slots by palette size, and any other value shows them by the
        // board's win mask.
        if (moveLimit != 0 && moveLimit != 1 && moveLimit != 2) {
            int phase = board.phase;
            PuzzleBoard current = this.settings;

            for(i = 0; i < 5; ++i) {
                // A set bit i finishes slot i with 250, and an unset bit restarts it at depth 0.
                if ((current.winMask & 1 << i) != 0) {
                    ByteLayoutEngine.finishBlock(250, this.slots2[i]);
                } else {
                    this.slots2[i].start();
                    ByteLayoutEngine.setDepth(0, this.slots2[i]);
                }
            }

            if (phase == 6) {
                boolean active = board.isActive();
                ScriptNode shuffle = this.shuffleNode;
                shuffle.slots[1] = null;
                ByteLayoutEngine.setIntArray0(0, -1, shuffle);
                shuffle.slots[1] = this;
                ByteLayoutEngine.setIntArray0(0, 2, shuffle);
                ByteLayoutEngine.setIntArray0(1, active ? 1400 : 0, shuffle);
                shuffle.start();
            }
        } else {
            for(i = 0; i < 5; ++i) {
                this.slots2[i].start();
                ByteLayoutEngine.setDepth(i < paletteSize ? 1650 : 0, this.slots2[i]);
            }

            // When the palette grows, the newest slot is restarted from depth 0. For example, with
            // lastCount 2 and paletteSize 3, slots 0 and 1 keep 1650 and slot 2 drops to 0.
            if (paletteSize > this.lastCount) {
                int last = paletteSize - 1;
                ByteLayoutEngine.setDepth(0, this.slots2[last]);
                this.slots2[last].start();
            }

            this.lastCount = paletteSize;
        }

        for(i = 0; i < 3; ++i) {
            for(int col = 0; col < 3; ++col) {
                CountingHand hand = this.sprites[i * 3 + col];
                // The sprites show grid rows 7 to 9 of the board, one sprite per column and row.
                ByteLayoutEngine.selectFrame(ByteLayoutEngine.getGridCell(col, i + 7, this.settings), hand);
            }
        }

        if (ByteLayoutEngine.isValidState(this)) {
            ScriptNode view = this.pileView;
            view.finish();
            ByteLayoutEngine.applyFlag(false, (ScriptNode) view.slots[7]);
        } else {
            board = this.settings;
            moveLimit = board.moveLimit;
            ByteBlock title = null;
            ByteBlock subtitle = null;
            boolean active = board.isActive();
            int value;
            int cardIndex;
            ByteBlock block;
            switch(moveLimit) {
                // Cases 0 and 1 build the same title. insertByte gets a fresh copy of cards[1] and
                // the maximum of the board's count.
                case 0:
                    value = ByteLayoutEngine.getMaxValue(board.getCount());
                    block = new ByteBlock(this.cards[1]);
                    title = ByteLayoutEngine.insertByte(block, (byte) 37, value);
                    break;
                case 1:
                    value = ByteLayoutEngine.getMaxValue(board.getCount());
                    block = new ByteBlock(this.cards[1]);
                    title = ByteLayoutEngine.insertByte(block, (byte) 37, value);
                    break;
                case 2:
                    title = this.cards[0];
                    value = ByteLayoutEngine.getMaxValue(board.getCount());
                    block = new ByteBlock(this.cards[1]);
                    subtitle = ByteLayoutEngine.insertByte(block, (byte) 37, value);
                    break;
                case 3:
                    title = this.cards[7];
                    break;
                case 4:
                    // Single play shows card 2. Otherwise turn 1 shows card 3, and any other turn
                    // shows card 4 when active and 5 when not.
                    cardIndex = board.isSingle() ? 2 : (board.turn == 1 ? 3 : (!active ? 5 : 4));
                    title = this.cards[cardIndex];
                    break;
                case 5:
                    title = this.cards[0];
                    break;
                default:
                    break;
            }

            int flag = active ? 1 : 0;
            ScriptNode view = this.pileView;
            // The panel flag is 2, or 3 when the board is active.
            ByteLayoutEngine.setIntArray5(6, 2 | flag, view);
            ByteLayoutEngine.setBounds(title, subtitle, this.pileView);
        }

        int currentPhase = this.settings.phase;
        if (currentPhase == 8) {
            this.handleEvent((ScriptNode) null, 1, 0);
        } else if (currentPhase == 5 && this.settings.moveLimit == 3) {
            ByteLayoutEngine.layoutWidget(this);
            int longest = 0;
            int col = 0;

            // each column runs a random number of steps; the last ten steps slow down
            while(true) {
                if (col >= 3) {
                    ByteLayoutEngine.setIntArray0(1, longest, this.counter);
                    this.counter.start();
                    break;
                }

                // The length is 4 plus ten times the random value. A value of 4 gives 44 steps.
                int length = 4 + 10 * ByteLayoutEngine.randomRange(3, 6);

                for(int row = 0; row < 3; ++row) {
                    // All three rows of a column share one length and timing but get their own
                    // table, with entries 4 and 5 zeroed after creation.
                    short[] table = ByteLayoutEngine.createShortArray((short) length, (byte) 2, (byte) 0, (byte) 1);
                    table[4] = 0;
                    table[5] = 0;
                    this.piles[row * 3 + col].table = table;
                    this.tiles[row * 3 + col] = table;
                }

                // time is this column's running timestamp and starts at a random delay.
                int time = ByteLayoutEngine.randomRange(0, 200);
                int slowdownStart = length - 10;
                int step = 0;

                while(true) {
                    if (step >= length) {
                        // The counter is later given the latest end time among the three columns.
                        if (time > longest) {
                            longest = time;
                        }
                        break;
                    }

                    // offset is (-step) mod 10 made non-negative, because Java's % keeps the sign.
                    // Step 1 gives -1 and then 9, so the rows roll backwards through the ten grid
                    // rows.
                    int offset = -step % 10;
                    offset = offset < 0 ? offset + 10 : offset;

                    for(int row = 0; row < 3; ++row) {
                        int[] cellValues = new int[]{ByteLayoutEngine.getGridCell(col, (offset + row) % 10, this.settings)};
                        ByteLayoutEngine.writeBits(step, (short) time, cellValues, this.tiles[row * 3 + col]);
                    }

                    // Steps before the last ten add 40, and the last ten add 200 - 2 * (length -
                    // step). For length 44, steps 0 to 33 add 1360 and steps 34 to 43 add 180 up
                    // to 198, 1890 in all, so the column ends 3250 after its start.
                    time += step < slowdownStart ? 40 : 200 - 2 * (length - step);
                    ++step;
                }

                ++col;
            }
        }

    }

    public final Slider getCurrentSession() {
        return this.settings;
    }

    public final void prepare() {
        super.prepare();
        // prepare attaches the root view that loadMeta reads, and reset detaches it and clears the
        // field.
        ByteLayoutEngine.attachChild(this, this.rootView);
        ByteLayoutEngine.rotateNode(this.rootView);
    }

    public TableauView(Slider slider, Context context, ScriptNode owner) {
        super(context);
        this.settings = (PuzzleBoard) slider;
        this.cards = new ByteBlock['\b'];
        this.owner = owner;
        this.slots2 = new ScriptNode[5];
        this.lastCount = ByteLayoutEngine.getPaletteSize((PuzzleBoard) slider);
        this.sprites = new CountingHand[9];
        this.piles = new SampleFilter[9];
        this.tiles = new short[9][];
    }
}
