/**
 * Wraps a script node whose behaviour depends on the mode given at construction. In any mode but
 * 1, update and event handling go straight to ScriptNode. In mode 1 it attaches itself to the root
 * screen's sprite and, on each update, moves a task held in slot 0 of its child node through
 * numbered states. Each finished state clears the task's short entry 0 and decrements its counter
 * 0. State 8 calls fillRange against the root sprite and drops the task.
 */
public final class StackPile extends ScriptNode {
    public int count;
    public boolean faceUp;
    public short[] cells;
    public int index;
    public TimedGroup sprite;
    public ScriptNode parent;
    public boolean dirty;
    public ScriptNode childNode;
    public short[] values;
    public byte mode;
    public byte phase;
    public boolean locked;
    public ScriptNode target;

    public StackPile(int mode) {
        super(31);
        this.mode = (byte) mode;
        if (mode != 1) {
            ByteLayoutEngine.layoutWidget(this);
        } else {
            ByteLayoutEngine.layoutWidget(this);
            // Mode 1 stamps int slot 0 of the engine's current node with the clock in
            // milliseconds, truncated to int by the cast.
            ByteLayoutEngine.setIntArray0(0, (int) System.currentTimeMillis(), ByteLayoutEngine.currentNode);
            // childNode exists only in mode 1, where update reads the task from its slot 0.
            this.childNode = new ScriptNode(21);
            ByteLayoutEngine.getRootScreen().sprite.attachChild(this);
        }
    }

    public final boolean handleEvent(ScriptNode node, int type, int value) {
        if (this.mode != 1) {
            return super.handleEvent(node, type, value);
        } else {
            boolean handled = false;
            // In mode 1 only event type -109 is handled, and every other event returns false
            // without reaching ScriptNode.
            if (type == -109) {
                ByteLayoutEngine.readInt(this);
                handled = true;
            }
            return handled;
        }
    }

    public final void update(int frame, int time) {
        if (this.mode != 1) {
            super.update(frame, time);
        } else {
            // in mode 1 the task held by childNode is stepped through its states
            ScriptNode task = (ScriptNode) this.childNode.slots[0];
            int state = task.currentValue();
            ScriptNode page;
            // State 2 does not re-read the state, so the later steps wait for a later update.
            if (state == 2) {
                page = ByteLayoutEngine.getFooterPage();
                // Short entry 0 records that the page was allocated, so allocate runs once per
                // state even though update repeats each frame.
                if (ByteLayoutEngine.getShortEntry(0, task) == 0) {
                    page.allocate();
                    ByteLayoutEngine.setShortEntry(0, (short) 1, task);
                }

                if (page.isPlaying()) {
                    ByteLayoutEngine.applyFlag(true, page);
                    ByteLayoutEngine.setShortEntry(0, (short) 0, task);
                    ByteLayoutEngine.setCounter(0, ByteLayoutEngine.getCounter(0, task) - 1, task);
                }
            } else if (state == 4) {
                page = ByteLayoutEngine.getHeaderPage();
                ByteLayoutEngine.syncRecordStore(0, ((ScriptNode[]) page.slots[0])[0]);
                ByteLayoutEngine.syncRecordStore(0, ((ScriptNode[]) page.slots[0])[1]);
                ScriptNode left = ((ScriptNode[]) page.slots[0])[0];
                ScriptNode right = ((ScriptNode[]) page.slots[0])[1];
                // The entry with the larger int entry 1 stays at index 0 and index 1 is cleared.
                // If right holds 5 and left 3, right moves to index 0.
                if (ByteLayoutEngine.getIntEntry0(1, right) > ByteLayoutEngine.getIntEntry0(1, left)) {
                    ByteLayoutEngine.appendTo((ByteBlock) left.slots[2], (ByteBlock) right.slots[2]);
                    ((ScriptNode[]) page.slots[0])[0] = right;
                    ((ScriptNode[]) page.slots[0])[1] = null;
                } else {
                    ByteLayoutEngine.appendTo((ByteBlock) right.slots[2], (ByteBlock) left.slots[2]);
                    ((ScriptNode[]) page.slots[0])[1] = null;
                }

                ByteLayoutEngine.loadSlot(0, page);
                ByteLayoutEngine.loadSlot(1, page);
                ByteLayoutEngine.setShortEntry(0, (short) 0, task);
                ByteLayoutEngine.setCounter(0, ByteLayoutEngine.getCounter(0, task) - 1, task);
                // The state is re-read after the counter changes so states 6, 7 and 8 can still
                // run in this same call.
                state = task.currentValue();
            }

            if (state == 6) {
                page = ByteLayoutEngine.getSelectedPage();
                if (ByteLayoutEngine.getShortEntry(0, task) == 0) {
                    page.allocate();
                    ByteLayoutEngine.setShortEntry(0, (short) 1, task);
                }

                // Until the page plays, nothing advances and the check repeats on the next update.
                if (page.isPlaying()) {
                    page.prepare();
                    ByteLayoutEngine.setShortEntry(0, (short) 0, task);
                    ByteLayoutEngine.setCounter(0, ByteLayoutEngine.getCounter(0, task) - 1, task);
                    state = task.currentValue();
                }
            }

            if (state == 7) {
                ByteLayoutEngine.hasEntry(-69, ByteLayoutEngine.getMenuPage());
                ByteLayoutEngine.setShortEntry(0, (short) 0, task);
                ByteLayoutEngine.setCounter(0, ByteLayoutEngine.getCounter(0, task) - 1, task);
                state = task.currentValue();
            }

            if (state == 8) {
                ByteLayoutEngine.fillRange(this, ByteLayoutEngine.getRootScreen().sprite);
                this.childNode.slots[0] = null;
            }

        }
    }

    public final void initState() {
        this.childNode.initState();
    }

    /**
     * Returns false for a block whose null-terminated data is empty. Otherwise it returns the
     * negation of appendBytes applied to the "NULL" buffer and the block.
     */
    public final boolean accepts(ByteBlock block) {
        return ByteLayoutEngine.nullTermLength(block.data) > 0 ? !ByteLayoutEngine.appendBytes(ByteLayoutEngine.stringToBuffer("NULL"), block) : false;
    }
}
