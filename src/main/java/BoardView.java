public final class BoardView extends AbstractPlacementState {
    public Flags rules;
    public ScriptNode[] piles = null;
    public ScriptNode owner;
    public ScriptNode rootNode;
    public ScriptNode boardRoot;
    public CountingHand[] sprites;
    public ScriptNode[] tableau;
    public ByteBlock[] cards;
    public ScriptNode[] cardViews;
    public ScriptNode[] hiddenViews;
    public ScriptNode[] columns;
    public SampleFilter[] columnSlots;
    public SampleFilter[] slotsB;
    public SampleFilter[] backSlots;
    public ScriptNode drawView;
    public TimedGroup[] images;
    public ScriptNode[] stackViews;

    public final void reset() {
        ByteLayoutEngine.attachChild((ScriptNode) null, this.boardRoot);
        this.boardRoot = null;
        if (this.drawView != null) {
            ByteLayoutEngine.releaseNode(this.drawView);
            this.drawView = null;
        }

        int i;
        for(i = 0; i < 4; ++i) {
            if (this.hiddenViews[i] != null) {
                this.images[i] = null;
                ByteLayoutEngine.releaseNode(this.hiddenViews[i]);
                this.hiddenViews[i] = null;
            }
        }

        for(i = 4; i >= 0; --i) {
            if (this.piles[i] != null) {
                this.piles[i].reset();
                ByteLayoutEngine.attachChild((ScriptNode) null, this.piles[i]);
                this.piles[i] = null;
            }
        }

        ByteLayoutEngine.clearAll(this.cardViews);

        for(i = 0; i < this.piles.length; ++i) {
            this.piles[i] = null;
        }

        for(i = 0; i < this.sprites.length; ++i) {
            this.sprites[i] = null;
        }

        for(i = 0; i < this.tableau.length; ++i) {
            this.tableau[i] = null;
        }

        for(i = 0; i < this.cards.length; ++i) {
            this.cards[i] = null;
        }

        for(i = 0; i < this.columns.length; ++i) {
            this.columns[i] = null;
        }

        for(i = 0; i < this.columnSlots.length; ++i) {
            this.columnSlots[i] = null;
        }

        for(i = 0; i < this.slotsB.length; ++i) {
            this.slotsB[i] = null;
        }

        for(i = 0; i < this.backSlots.length; ++i) {
            this.backSlots[i] = null;
        }

        for(i = 0; i < 2; ++i) {
            if (this.stackViews[i] != null) {
                ByteLayoutEngine.releaseNode(this.stackViews[i]);
                this.stackViews[i] = null;
            }
        }

        super.reset();
    }

    public final void loadMeta() {
        super.loadMeta();
        Context context = (Context) this.owner.slots[1];
        this.boardRoot = (ScriptNode) ByteLayoutEngine.readFrom(0, context);
        ByteLayoutEngine.attachChild(this, this.boardRoot);
        ByteLayoutEngine.rotateNode(this.boardRoot);
        ByteLayoutEngine.loadChildren(this.rootNode, this.cardViews);

        int i;
        for(i = 4; i >= 0; --i) {
            this.sprites[i] = (CountingHand) ByteLayoutEngine.readFrom(3 + i, context);
            this.tableau[i] = (ScriptNode) ByteLayoutEngine.readFrom(8 + i, context);
            this.columns[i] = (ScriptNode) ByteLayoutEngine.readFrom(21 + i, context);
            this.columnSlots[i] = (SampleFilter) ByteLayoutEngine.readFrom(16 + i, context);
            this.slotsB[i] = (SampleFilter) ByteLayoutEngine.readFrom(27 + i, context);
            this.backSlots[i] = (SampleFilter) ByteLayoutEngine.readFrom(33 + i, context);
        }

        for(i = 0; i < 18; ++i) {
            this.cards[i] = (ByteBlock) ByteLayoutEngine.readFrom(42 + i, context);
        }

        for(i = 4; i >= 0; --i) {
            ScriptNode pile = new ScriptNode(this.cardViews);
            ByteLayoutEngine.setRange(ByteLayoutEngine.getShortAt4(this.columns[i]), ByteLayoutEngine.getShortAt1(this.columns[i]), pile);
            ByteLayoutEngine.attachChild(this.columns[i], pile);
            SampleFilter filter = this.columnSlots[i];
            ByteLayoutEngine.initDecoder(filter.sink, 102, filter);
            filter = this.slotsB[i];
            ByteLayoutEngine.initDecoder(pile, filter.timeSlot, filter);
            this.piles[i] = pile;
        }

        this.drawView = new ScriptNode((ScriptNode) ByteLayoutEngine.readFrom(1, context), 2, 100);
        TimedGroup group = (TimedGroup) ByteLayoutEngine.readFrom(38, context);
        this.hiddenViews[0] = new ScriptNode(group, 1100);
        this.images[1] = (TimedGroup) ByteLayoutEngine.readFrom(15, context);
        this.hiddenViews[1] = new ScriptNode(this.images[1], 1100);
        ScriptNode view = this.hiddenViews[1];
        view.slots[1] = this;
        ByteLayoutEngine.setIntArray0(0, 0, view);
        this.images[2] = (TimedGroup) ByteLayoutEngine.readFrom(26, context);
        this.hiddenViews[2] = new ScriptNode(this.images[2], 3000);
        view = this.hiddenViews[2];
        view.slots[1] = this;
        ByteLayoutEngine.setIntArray0(0, 0, view);
        this.images[3] = (TimedGroup) ByteLayoutEngine.readFrom(32, context);
        this.hiddenViews[3] = new ScriptNode(this.images[3]);
        view = this.hiddenViews[3];
        view.slots[1] = this;
        ByteLayoutEngine.setIntArray0(0, 0, view);

        for(i = 1; i < 2; ++i) {
            TimedGroup stackGroup = (TimedGroup) ByteLayoutEngine.readFrom(61 + (i - 1), context);
            this.stackViews[i] = new ScriptNode(stackGroup);
        }

        ByteLayoutEngine.setIntArray0(1, 8000, this.stackViews[1]);
        view = this.stackViews[1];
        view.slots[1] = this;
        ByteLayoutEngine.setIntArray0(0, 1, view);
    }

    public final void updateSelection() {
        super.updateSelection();
        ScriptNode board = this.rules.boardNode;

        int i;
        for(i = 4; i >= 0; --i) {
            ScriptNode pile = this.piles[i];
            ByteLayoutEngine.applyPoint(ByteLayoutEngine.getPoint(i, board), pile);
        }

        if (ByteLayoutEngine.isValidState(this)) {
            ScriptNode view = this.drawView;
            view.finish();
            ByteLayoutEngine.applyFlag(false, (ScriptNode) view.slots[7]);
        } else {
            int stage = this.rules.stage;
            ByteBlock title = null;
            ByteBlock subtitle = null;
            boolean active = this.rules.isActive();

            if (stage <= 7) {
                title = new ByteBlock(this.cards[16]);
                subtitle = ByteLayoutEngine.insertByte(new ByteBlock(this.cards[1]), (byte) 37, ByteLayoutEngine.getMinValue(this.rules.getCount()));
            } else if (stage == 8) {
                title = new ByteBlock(this.cards[17]);
            } else if (stage <= 15) {
                title = ByteLayoutEngine.insertByte(new ByteBlock(this.cards[1]), (byte) 37, ByteLayoutEngine.getMinValue(this.rules.getCount()));
            } else if (stage == 16) {
                int entry = ByteLayoutEngine.getIntEntry0(1, this.rules.boardNode);
                title = new ByteBlock(this.cards[active ? 6 + entry : 5]);
            }

            int flag = active ? 1 : 0;
            ScriptNode view = this.drawView;
            ByteLayoutEngine.setIntArray5(6, 2 | flag, view);
            ByteLayoutEngine.setBounds(title, subtitle, this.drawView);
        }

        switch(this.rules.stage) {
            case 1:
                this.hiddenViews[0].start();
                break;
            case 8:
                this.hiddenViews[3].start();
                ByteLayoutEngine.layoutWidget(this);
                ByteLayoutEngine.linkAll((ScriptNode[]) this.sprites, this);
                break;
            case 9:
                ByteLayoutEngine.layoutWidget(this);
                this.hiddenViews[3].finish();
                break;
            default:
                ByteLayoutEngine.linkAll((ScriptNode[]) this.sprites, this);
        }

        ByteLayoutEngine.linkAll(this.tableau, this);
        ScriptNode node;
        if (this.rules.action == 6) {
            board = this.rules.boardNode;
            boolean highlighted = false;
            this.hiddenViews[2].pause();

            for(i = 4; i >= 0; --i) {
                // bit 0x400 marks a highlighted pile
                if ((ByteLayoutEngine.getPoint(i, board) & 1024) != 0) {
                    this.images[2].attachChild(this.slotsB[i]);
                    this.images[2].attachChild(this.backSlots[i]);
                    highlighted = true;
                }
            }

            node = this.hiddenViews[2];
            ByteLayoutEngine.finishBlock(highlighted ? 0 : 3000, node);
            if (this.rules.isActive()) {
                for(i = 1; i < 2; ++i) {
                    node = this.stackViews[i];
                    if (i == 1) {
                        node.start();
                    } else {
                        ByteLayoutEngine.setDepth(2000, node);
                    }
                }
            }
        } else if (this.rules.action == 8) {
            this.handleEvent((ScriptNode) null, 1, 0);
        } else if (this.rules.action == 5) {
            int stage = this.rules.stage;
            Flags current;
            if (stage != 1 && stage != 10) {
                if (stage != 9 && stage != 17) {
                    if (stage >= 3 && stage <= 7) {
                        node = this.piles[stage - 3];
                        ByteLayoutEngine.setIntArray3(0, 0, node);
                        ByteLayoutEngine.getRootScreen().sprite.attachChild(node);
                    } else if (stage >= 11 && stage <= 15) {
                        current = this.rules;
                        i = stage - 11;
                        if (!current.isLocked(i)) {
                            node = this.piles[i];
                            ByteLayoutEngine.setIntArray3(0, 0, node);
                            ByteLayoutEngine.getRootScreen().sprite.attachChild(node);
                        } else {
                            ByteLayoutEngine.dispatchEvent((ScriptNode) null, 2, 0, this);
                        }
                    }
                } else {
                    ByteLayoutEngine.applyFlag(false, this);
                }
            } else {
                ByteLayoutEngine.applyFlag(true, this);
            }
        }

    }

    public final Slider getCurrentSession() {
        return this.rules;
    }

    public final void applyTemplate(NodeList list) {
        Context context = (Context) this.owner.slots[1];
        if (this.rules.stage == 2) {
            Slider session = this.rules;
            if (session.minValue() != session.clampLimit()) {
                ByteLayoutEngine.insertAt(list, (ScriptNode) ByteLayoutEngine.readFrom(14, context), 0);
            }
        }

        ByteLayoutEngine.insertAt(list, (ScriptNode) ByteLayoutEngine.readFrom(13, context), 0);
    }

    public final boolean handleEvent(ScriptNode node, int type, int value) {
        boolean handled = false;
        handled |= type == 1 && value == 1;
        if (handled || super.handleEvent(node, type, value)) {
            return true;
        }
        return false;
    }

    public BoardView(Slider slider, Context context, ScriptNode owner, ScriptNode rootNode) {
        super(context);
        this.sprites = null;
        this.tableau = null;
        this.cards = null;
        this.hiddenViews = null;
        this.images = null;
        this.columns = null;
        this.columnSlots = null;
        this.slotsB = null;
        this.backSlots = null;
        this.stackViews = null;
        this.rules = (Flags) slider;
        this.owner = owner;
        this.rootNode = rootNode;
        this.cardViews = new ScriptNode['\b'];
        this.piles = new ScriptNode['\u0005'];
        this.sprites = new CountingHand['\u0005'];
        this.tableau = new ScriptNode['\u0005'];
        this.cards = new ByteBlock['\u0012'];
        this.hiddenViews = new ScriptNode['\u0004'];
        this.images = new TimedGroup['\u0004'];
        this.columns = new ScriptNode['\u0005'];
        this.columnSlots = new SampleFilter['\u0005'];
        this.slotsB = new SampleFilter['\u0005'];
        this.backSlots = new SampleFilter['\u0005'];
        this.stackViews = new ScriptNode['\u0002'];
    }

    public final void prepare() {
        super.prepare();
    }
}
