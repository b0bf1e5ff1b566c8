/*
 * Implements one node type whose behaviour depends on the byte `state`: every switch-based method
 * (update, reset, load, draw, handleEvent and others) branches on it, and the untyped `slots`
 * array holds different objects per state, so callers cast each slot to the type that state stores
 * there. Constructors pass a kind code and slot counts to ByteLayoutEngine.initNode and then fill
 * slots; several integer arguments share one kind code, such as 4 and 13 both passing 13. Much of
 * the shared state lives on the root screen, list page, focus page and state page that
 * ByteLayoutEngine returns. The state-94 update drives child nodes through stages 0 to 6 by
 * calling allocate, isLoaded, canAdvance, prepare, onEnter, isDone, onExit and hasExited in that
 * order, and reset undoes what prepare and allocate set up.
 */
import java.util.Vector;

public class ScriptNode
{
    /**
     * Selects the branch each method takes; a value with no case in a method gets that method's
     * default branch or no action, so adding a state means checking every switch.
     */
    public byte state;
    /**
     * Per-state storage whose layout is fixed by the constructor for that state. State 30 keeps a
     * ScriptNode[2] of buttons at 4 and a Context at 3; state 94 keeps the incoming node at 2, a
     * queued node at 3 and an outgoing node at 4. A cast that does not match what the constructor
     * stored throws ClassCastException.
     */
    public Object[] slots;
    
    /**
     * Forwards to the root screen; prepare uses the boolean result to decide whether the products
     * property is split into tokens at all.
     */
    public boolean readProperty(final ByteBlock key) {
        return ByteLayoutEngine.getRootScreen().readProperty(key);
    }
    
    /**
     * Releases what prepare, allocate and loadMeta attached, so the node can go through the
     * state-94 stage machine again from stage 0; states without a case do nothing.
     */
    public void reset() {
        switch (this.state) {
            case 4: {
                ByteLayoutEngine.removeFromList(this, ByteLayoutEngine.getRootScreen().sprite);
                // Slots 5 and 7 are cleared only together with slot 6; when slot 6 is already null
                // they are left as they are.
                if (this.slots[6] != null) {
                    ByteLayoutEngine.releaseNode((ScriptNode)this.slots[6]);
                    this.slots[7] = null;
                    this.slots[6] = null;
                    this.slots[5] = null;
                    break;
                }
                break;
            }
            // Undoes prepare for state 30: the two button nodes in slot 4 lose the entries prepare
            // copied into their slot 0, and slot 6 is detached from the parent prepare attached it
            // under.
            case 30: {
                if (this.slots[5] != null) {
                    ByteLayoutEngine.removeFromList((ScriptNode)this.slots[5], ByteLayoutEngine.getRootScreen().sprite);
                }
                ((ScriptNode[])this.slots[4])[0].slots[0] = null;
                ((ScriptNode[])this.slots[4])[1].slots[0] = null;
                if (this.slots[6] != null) {
                    ByteLayoutEngine.attachChild(null, (ScriptNode)this.slots[6]);
                    this.slots[6] = null;
                }
                // Slot 3 (the Context cached by allocate) is the guard, but the node removed from
                // the list page is slot 2; both are nulled so the next allocate resolves afresh.
                if (this.slots[3] != null) {
                    ByteLayoutEngine.removeFromList((ScriptNode)this.slots[2], ByteLayoutEngine.getListPage());
                    this.slots[2] = null;
                    this.slots[3] = null;
                    break;
                }
                break;
            }
            // Detaching and clearing the flag only happen when the resolved node reports loaded,
            // matching what a completed stage sequence would have attached; slot 1 (filled by
            // loadMeta) and slot 2 are dropped either way once slot 2 exists.
            case 77: {
                if (this.slots[2] != null) {
                    if (((ScriptNode)this.slots[2]).isLoaded()) {
                        ByteLayoutEngine.applyFlag(false, this);
                        ByteLayoutEngine.attachChild(null, this);
                    }
                    this.slots[1] = null;
                    ByteLayoutEngine.removeFromList((ScriptNode)this.slots[2], ByteLayoutEngine.getListPage());
                    this.slots[2] = null;
                    break;
                }
                break;
            }
            // Nulls each of the ten digit-sprite entries but keeps the array itself, so draw still
            // finds ScriptNode[10] in slot 5.
            case 54: {
                for (int i = 0; i < ((ScriptNode[])this.slots[5]).length; ++i) {
                    ((ScriptNode[])this.slots[5])[i] = null;
                }
                this.slots[4] = null;
                break;
            }
        }
    }
    
    /**
     * Loaded-ness is delegated to the node that allocate resolved for this state, recursing
     * through that node's own isLoaded. A null slot answers false, so asking before allocate has
     * run reports not loaded instead of throwing.
     */
    public boolean isLoaded() {
        switch (this.state) {
            case 30: {
                if (this.slots[2] != null && ((ScriptNode)this.slots[2]).isLoaded()) {
                    return true;
                }
                return false;
            }
            case 77: {
                if (this.slots[2] != null && ((ScriptNode)this.slots[2]).isLoaded()) {
                    return true;
                }
                return false;
            }
            case 99: {
                if (this.slots[0] != null && ((ScriptNode)this.slots[0]).isLoaded()) {
                    return true;
                }
                return false;
            }
            case 64: {
                // State 64 holds a Context rather than a node in slot 1, so the check goes through
                // ByteLayoutEngine.isStateSix instead of a recursive isLoaded.
                if (this.slots[1] != null && ByteLayoutEngine.isStateSix((Context)this.slots[1])) {
                    return true;
                }
                return false;
            }
            default: {
                if (this.slots[1] != null && ((ScriptNode)this.slots[1]).isLoaded()) {
                    return true;
                }
                return false;
            }
        }
    }
    
    /**
     * Builds a kind-60 node like the single-int constructor's case 60, but int entry 0 takes the
     * caller's initial value and an int array is created only for a nonzero capacity, leaving slot
     * 1 null for zero.
     */
    public ScriptNode(final int capacity, final int initial, final int kind) {
        ByteLayoutEngine.initNode((short)60, 2, 0, -1, 2, 0, 0, -1, this);
        this.slots[1] = null;
        ByteLayoutEngine.setIntArray0(0, initial, this);
        if (capacity != 0) {
            this.slots[1] = new int[capacity];
        }
    }
    
    /**
     * Valid only for nodes whose slot 3 holds a TimedGroup, as the two TimedGroup constructors
     * arrange.
     */
    public void pause() {
        ((TimedGroup)this.slots[3]).pause();
    }
    
    /**
     * For non-92 nodes this arms the state-88 scroller: phase (int5 entry 2) becomes 1, and the
     * countdown in entry 5 is loaded from entry 1, the initial delay given to the constructor,
     * before the node joins the root sprite list so update reaches it. finish reverses both steps.
     */
    public void start() {
        if (this.state != 92) {
            ByteLayoutEngine.setIntArray5(2, 1, this);
            ByteLayoutEngine.setIntArray5(5, ByteLayoutEngine.getIntEntry5(1, this), this);
            ByteLayoutEngine.getRootScreen().sprite.attachChild(this);
        }
        else {
            ByteLayoutEngine.finishBlock(-1, this);
        }
    }
    
    /**
     * Advances one step by `delta`; `channel` is only forwarded by states 81 and 100. State 90
     * compares the accumulated total with 3000 and state 88 with steps of 18, 180 and 900, so
     * every caller must use the same units for delta.
     */
    public void update(final int channel, final int delta) {
        switch (this.state) {
            case 92: {
                final TimedGroup timedGroup = (TimedGroup)this.slots[3];
                timedGroup.update(0, delta);
                // An int entry 0/1 of -1 means no time limit: the group keeps updating and the
                // node never finishes here.
                if (-1 != ByteLayoutEngine.getIntEntry0(1, this)) {
                    // Stays running while remaining time is negative and something has elapsed, or
                    // while remaining time is non-negative and elapsed is below the limit. With
                    // limit 500 and remaining 200, elapsed 300 returns and elapsed 600 falls
                    // through; remaining negative with elapsed 0 also falls through and finishes.
                    if (ByteLayoutEngine.remainingTime(timedGroup) >= 0 || timedGroup.elapsed > 0) {
                        final boolean unlimited = ByteLayoutEngine.remainingTime(timedGroup) < 0;
                        if (unlimited || timedGroup.elapsed < ByteLayoutEngine.getIntEntry0(1, this)) {
                            return;
                        }
                    }
                    // finish runs before the listener in slot 1 is told, so the listener sees this
                    // node already finished; it receives event 1 with int entry 0 as its
                    // parameter.
                    this.finish();
                    if (this.slots[1] != null) {
                        ((ScriptNode)this.slots[1]).handleEvent(null, 1, ByteLayoutEngine.getIntEntry0(0, this));
                    }
                }
                break;
            }
            case 90: {
                // Accumulates delta into int1 entry 0 and calls finalizeBlock once the total
                // reaches 3000, e.g. on the third call with delta 1000. This branch does not clear
                // the total; handleEvent sets it back to 0 on each accepted key, which restarts
                // the 3000 window.
                ByteLayoutEngine.setFirstInt(0, ByteLayoutEngine.getIntEntry1(0, this) + delta, this);
                if (ByteLayoutEngine.getIntEntry1(0, this) >= 3000) {
                    ByteLayoutEngine.finalizeBlock(this);
                    break;
                }
                break;
            }
            case 81:
            case 100: {
                ((ScriptNode)this.slots[5]).update(channel, delta);
                break;
            }
            case 88: {
                // Phase lives in int5 entry 2: 0 idle, 1 initial delay, 2 stepping, 3 blinking;
                // any other value returns at once. int5 entry 5 is the running countdown for
                // whichever phase is active.
                if (ByteLayoutEngine.getIntEntry5(2, this) != 0) {
                    switch (ByteLayoutEngine.getIntEntry5(2, this)) {
                        case 1: {
                            // When the delay outlasts this delta it is only decremented. Otherwise
                            // the phase becomes 2 and control falls into case 2, which subtracts
                            // the same delta again: remaining 10 and delta 30 gives -20, then two
                            // passes of the loop yield -2 and 16 with two frame advances.
                            if (ByteLayoutEngine.getIntEntry5(5, this) > delta) {
                                ByteLayoutEngine.setIntArray5(5, ByteLayoutEngine.getIntEntry5(5, this) - delta, this);
                                return;
                            }
                            ByteLayoutEngine.setIntArray5(2, 2, this);
                            // continues with the scrolling step
                        }
                        case 2: {
                            ByteLayoutEngine.setIntArray5(5, ByteLayoutEngine.getIntEntry5(5, this) - delta, this);
                            // Each 18 units of overshoot produce one advanceFrame(-1) call, so a
                            // long delta catches up several frames and the countdown always ends
                            // between 1 and 18.
                            while (ByteLayoutEngine.getIntEntry5(5, this) <= 0) {
                                ByteLayoutEngine.setIntArray5(5, ByteLayoutEngine.getIntEntry5(5, this) + 18, this);
                                ByteLayoutEngine.advanceFrame(-1, this);
                            }
                            // Once short entry 9 is set and the owner's position has reached int5
                            // entry 3 or less, the position is snapped to entry 3 by setOffset,
                            // short 9 is cleared so this happens once, and a 900-unit blink phase
                            // starts.
                            if (ByteLayoutEngine.getShortEntry(9, this) != 0 && ByteLayoutEngine.getShortAt2((ScriptNode)this.slots[7]) <= ByteLayoutEngine.getIntEntry5(3, this)) {
                                ByteLayoutEngine.setShortArray0(9, (short)0, this);
                                ByteLayoutEngine.setOffset((short)ByteLayoutEngine.getIntEntry5(3, this), this);
                                ByteLayoutEngine.setIntArray5(5, 900, this);
                                ByteLayoutEngine.setIntArray5(2, 3, this);
                                return;
                            }
                            break;
                        }
                        case 3: {
                            ByteLayoutEngine.setIntArray5(5, ByteLayoutEngine.getIntEntry5(5, this) - delta, this);
                            if (ByteLayoutEngine.getIntEntry5(5, this) > 0) {
                                final ScriptNode owner = (ScriptNode)this.slots[7];
                                // Toggles the owner's flag every 180 units of remaining time: 900
                                // gives 900/180 = 5, odd, so false; 720 gives 4, even, so true.
                                ByteLayoutEngine.applyFlag((ByteLayoutEngine.getIntEntry5(5, this) / 180 & 1) == 0, owner);
                                return;
                            }
                            // Bit 0 of int5 entry 6, set from the constructor's `n`, makes the
                            // blink repeat by reloading 900; without it the flag is left on and
                            // stepping resumes in phase 2.
                            if ((ByteLayoutEngine.getIntEntry5(6, this) & 1) != 0) {
                                ByteLayoutEngine.setIntArray5(5, 900, this);
                                return;
                            }
                            ByteLayoutEngine.applyFlag(true, (ScriptNode)this.slots[7]);
                            ByteLayoutEngine.setIntArray5(2, 2, this);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                break;
            }
            case 4: {
                // Accumulates delta into int3 entry 0 and derives 1 below 50, 2 below 100,
                // otherwise 3; for 120 that is 3. The value goes through withField6 into short
                // entry 5, which draw's state-4 branch decodes.
                ByteLayoutEngine.setIntArray3(0, ByteLayoutEngine.getIntEntry3(0, this) + delta, this);
                final int n = (ByteLayoutEngine.getIntEntry3(0, this) < 50) ? 1 : ((ByteLayoutEngine.getIntEntry3(0, this) < 100) ? 2 : 3);
                ByteLayoutEngine.setShortField(ByteLayoutEngine.withField6(ByteLayoutEngine.getShortEntry(5, this), n), this);
                // Past 150 the counter restarts at 0, the node leaves the root sprite list and
                // dispatches event 2 to itself, so it runs once per start.
                if (ByteLayoutEngine.getIntEntry3(0, this) > 150) {
                    ByteLayoutEngine.setIntArray3(0, 0, this);
                    ByteLayoutEngine.removeFromList(this, ByteLayoutEngine.getRootScreen().sprite);
                    ByteLayoutEngine.dispatchEvent(this, 2, 0, this);
                    break;
                }
                break;
            }
            case 94: {
                // Runs the screen transition machine. The outgoing node in slot 4 moves 5 → 6 → 2
                // → released, and the incoming node in slot 2 moves 0 → 1 → 2 → 3 → 4 → 5, each
                // stage kept through getIntAt2/setIntAt2 on the child itself.
                final StackPile rootScreen = ByteLayoutEngine.getRootScreen();
                final ScriptNode node = ByteLayoutEngine.getFooterPage();
                if (this.slots[4] != null) {
                    final ScriptNode slot5 = (ScriptNode)this.slots[4];
                    // This local becomes null only when the outgoing node is released in this
                    // call, letting a queued node in slot 3 be promoted during the same update.
                    ScriptNode slot4 = slot5;
                    if (ByteLayoutEngine.getIntAt2(slot5) == 5) {
                        // Stage 5 is the resting stage of a shown node; the exit hook runs once
                        // before moving to 6, where hasExited is polled.
                        slot5.onExit();
                        ByteLayoutEngine.setIntAt2(6, slot5);
                    }
                    // When the exit has finished, the footer page flag is set, the node drops to
                    // stage 2 and both of its slot-4 buttons are refreshed, index 1 before 0.
                    if (ByteLayoutEngine.getIntAt2(slot5) == 6 && slot5.hasExited()) {
                        ByteLayoutEngine.applyFlag(true, node);
                        ByteLayoutEngine.setIntAt2(2, slot5);
                        for (int i = 1; i >= 0; --i) {
                            ByteLayoutEngine.updateBoth(false, ((ScriptNode[])slot5.slots[4])[i]);
                        }
                    }
                    else if (ByteLayoutEngine.getIntAt2(slot5) == 2 && slot5.canAdvance(1)) {
                        final ScriptNode slot6 = (ScriptNode)this.slots[4];
                        ByteLayoutEngine.attachChild(null, slot6);
                        slot6.reset();
                        ByteLayoutEngine.setIntAt2(0, slot6);
                        slot6.slots[5] = null;
                        this.slots[4] = null;
                        slot4 = null;
                    }
                    // The queued node in slot 3 becomes incoming only once no outgoing node
                    // remains; while one exists it stays queued.
                    if (slot4 == null && this.slots[3] != null) {
                        this.slots[2] = this.slots[3];
                        this.slots[3] = null;
                    }
                }
                if (this.slots[2] != null) {
                    // The incoming node is not advanced while an outgoing node exists, so an exit
                    // and an entry never run in the same update.
                    final boolean b2 = this.slots[4] != null;
                    if (!b2) {
                        final ScriptNode slot7 = (ScriptNode)this.slots[2];
                        if (ByteLayoutEngine.getIntAt2(slot7) == 0) {
                            final ScriptNode listPage = ByteLayoutEngine.getListPage();
                            // toggleField returns the previous value, which is restored after
                            // setup so the list page's field ends as it was found.
                            final boolean field = ByteLayoutEngine.toggleField(true, listPage);
                            // The state-97 cache in slot 6 holds resolved list-page nodes; the
                            // first two are resolved on first use and then kept for every later
                            // transition.
                            final ScriptNode[] array = (ScriptNode[])((ScriptNode)this.slots[6]).slots[0];
                            if (array[0] == null) {
                                array[0] = ByteLayoutEngine.resolveNode(1605681, (short)11, 0, ByteLayoutEngine.getListPage());
                                array[1] = ByteLayoutEngine.resolveNode(1703988, (short)11, 0, ByteLayoutEngine.getListPage());
                            }
                            // Flag mask 4 on the incoming node clears the focus page and removes
                            // the four cached nodes in the cache's slot 1 from the list page.
                            // Without it they are resolved if not yet present, and the fourth is
                            // also made the focus page's last child.
                            if (ByteLayoutEngine.hasFlagMask(4, slot7)) {
                                final ScriptNode slot8 = (ScriptNode)this.slots[6];
                                final ScriptNode focusPage = ByteLayoutEngine.getFocusPage();
                                ByteLayoutEngine.releaseChildAgain(focusPage);
                                ByteLayoutEngine.releaseChild(focusPage);
                                ByteLayoutEngine.setLastChild(null, focusPage);
                                final ScriptNode[] array2 = (ScriptNode[])slot8.slots[1];
                                for (int j = 0; j < 4; ++j) {
                                    if (array2[j] != null) {
                                        ByteLayoutEngine.removeFromList(array2[j], ByteLayoutEngine.getListPage());
                                        array2[j] = null;
                                    }
                                }
                            }
                            else {
                                final ScriptNode[] array3 = (ScriptNode[])((ScriptNode)this.slots[6]).slots[1];
                                if (array3[0] == null) {
                                    array3[0] = ByteLayoutEngine.resolveNode(131076, (short)11, 0, ByteLayoutEngine.getListPage());
                                    array3[1] = ByteLayoutEngine.resolveNode(1638450, (short)11, 0, ByteLayoutEngine.getListPage());
                                    array3[2] = ByteLayoutEngine.resolveNode(32769, (short)11, 0, ByteLayoutEngine.getListPage());
                                    final ScriptNode node2 = ByteLayoutEngine.resolveNode(229383, (short)11, 0, ByteLayoutEngine.getListPage());
                                    ByteLayoutEngine.setLastChild(node2, ByteLayoutEngine.getFocusPage());
                                    array3[3] = node2;
                                }
                            }
                            slot7.onTick(0);
                            final ScriptNode statePage = ByteLayoutEngine.getStatePage();
                            // Mask 4 takes priority over mask 1, so a node with both configures
                            // the state page with 1, never 3.
                            if (ByteLayoutEngine.hasFlagMask(4, slot7)) {
                                ByteLayoutEngine.configureAndGet(1, statePage);
                            }
                            else if (ByteLayoutEngine.hasFlagMask(1, slot7)) {
                                ByteLayoutEngine.configureAndGet(3, statePage);
                            }
                            else {
                                ByteLayoutEngine.configureAndGet(2, statePage);
                            }
                            // Stage 1 waits on isLoaded, which reads what allocate just resolved,
                            // so allocate must run before the stage is raised.
                            slot7.allocate();
                            ByteLayoutEngine.setIntAt2(1, slot7);
                            ByteLayoutEngine.toggleField(field, listPage);
                        }
                        // These checks run in sequence, so a node can go from 1 to 2 to 3 in one
                        // update, but the stage-3 work is in the else branch and waits for the
                        // next update.
                        if (ByteLayoutEngine.getIntAt2(slot7) == 1 && slot7.isLoaded()) {
                            ByteLayoutEngine.setIntAt2(2, slot7);
                        }
                        if (ByteLayoutEngine.getIntAt2(slot7) == 2 && slot7.canAdvance(0)) {
                            ByteLayoutEngine.setIntAt2(3, slot7);
                        }
                        else if (ByteLayoutEngine.getIntAt2(slot7) == 3) {
                            // The sub node is created once per node: createSub makes a state-100
                            // node, which is linked, sized to the root screen's rectangle and then
                            // given metadata. A node entering again keeps its existing sub node.
                            if (slot7.slots[5] == null) {
                                slot7.createSub();
                                final ScriptNode node3 = (ScriptNode)slot7.slots[5];
                                ByteLayoutEngine.linkChild(slot7, node3);
                                ByteLayoutEngine.setRect(ByteLayoutEngine.getShortAt2(rootScreen), ByteLayoutEngine.getShortAt3(rootScreen), ByteLayoutEngine.getShortAt4(rootScreen), ByteLayoutEngine.getShortAt1(rootScreen), node3);
                                slot7.loadMeta();
                            }
                            // Attaching comes before prepare, and the footer flag is cleared
                            // before onEnter, so a node entering sees itself attached and
                            // prepared.
                            ByteLayoutEngine.attachChild(ByteLayoutEngine.getRootScreen(), slot7);
                            slot7.prepare();
                            ByteLayoutEngine.applyFlag(false, node);
                            ByteLayoutEngine.setIntAt2(4, slot7);
                            slot7.onEnter();
                        }
                        else if (ByteLayoutEngine.getIntAt2(slot7) == 4 && slot7.isDone()) {
                            rootScreen.count = 0;
                            this.slots[1] = slot7;
                            this.slots[2] = null;
                            ByteLayoutEngine.setIntAt2(5, slot7);
                            if (this.slots[3] != null) {
                                ByteLayoutEngine.attachNode((ScriptNode)this.slots[3], slot7, this);
                                this.slots[3] = null;
                            }
                            else {
                                slot7.finishChild();
                            }
                        }
                    }
                }
                // When this node has no children, its own state-81 sub node in slot 5 leaves the
                // root sprite list.
                if (!ByteLayoutEngine.hasChildren(this)) {
                    ByteLayoutEngine.removeFromList((ScriptNode)this.slots[5], ByteLayoutEngine.getRootScreen().sprite);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Resets counters for states 46 and 91 and rebuilds helpers for 21. The default branch writes
     * three values through setValue into the int array in slot 2, so that array must already
     * exist, as the state-34 constructor ensures by creating it first.
     */
    public void initState() {
        switch (this.state) {
            case 46: {
                ByteLayoutEngine.setVisible(true, this);
                ByteLayoutEngine.setIntArray0(0, 0, this);
                break;
            }
            case 91: {
                ByteLayoutEngine.setIntArray0(1, 10, this);
                ByteLayoutEngine.setIntArray0(0, 0, this);
                ByteLayoutEngine.setIntArray0(2, 0, this);
                break;
            }
            case 21: {
                // State 21 releases the first entry of the state-57 node in slot 2, resets the
                // state-46 node in slot 13 and replaces slot 14 and slot 5 with a new state-56
                // node and a new Holder.
                ByteLayoutEngine.releaseAll(((ScriptNode[])((ScriptNode)this.slots[2]).slots[0])[0]);
                ((ScriptNode)this.slots[13]).initState();
                this.slots[14] = null;
                final ScriptNode slot14 = new ScriptNode(56);
                this.slots[14] = slot14;
                this.slots[5] = null;
                final Holder slot15 = new Holder();
                this.slots[5] = slot15;
                break;
            }
            default: {
                // Sets int1 entry 2 to 1 and entry 1 to 0, calls advanceCounter with 5000, then
                // writes 5 into each of the three value entries.
                ByteLayoutEngine.setFirstInt(2, 1, this);
                ByteLayoutEngine.setFirstInt(1, 0, this);
                ByteLayoutEngine.advanceCounter(5000, this);
                for (int i = 0; i < 3; ++i) {
                    this.setValue(i, 5);
                }
                break;
            }
        }
    }
    
    /**
     * Indexes the int array in slot 2 by int1 entry 0; an index outside the array throws.
     */
    public int currentValue() {
        return ((int[])this.slots[2])[ByteLayoutEngine.getIntEntry1(0, this)];
    }
    
    /**
     * State 86 clears short entry 1 and, when slot 1 holds a node, stops the sound at that node's
     * offset through audioNode. State 92 sets depth -1. The default undoes start: phase 0 and off
     * the sprite list.
     */
    public void finish() {
        switch (this.state) {
            case 86: {
                ByteLayoutEngine.setShortArray0(1, (short)0, this);
                if (this.slots[1] == null) {
                    break;
                }
                final ScriptNode player = ByteLayoutEngine.audioNode;
                ByteLayoutEngine.stopSound(ByteLayoutEngine.getOffsetOf((ScriptNode)this.slots[1]), player);
                break;
            }
            case 92: {
                ByteLayoutEngine.setDepth(-1, this);
                break;
            }
            default: {
                ByteLayoutEngine.setIntArray5(2, 0, this);
                ByteLayoutEngine.removeFromList(this, ByteLayoutEngine.getRootScreen().sprite);
                break;
            }
        }
    }
    
    public int getCount() {
        // State 56 nodes hold no count; they answer with the count of the node in the Holder at
        // slot 5 of the root screen's child node. getDuration follows the same route.
        if (this.state != 56) {
            return ByteLayoutEngine.getIntEntry1(2, this);
        }
        return ((Holder)ByteLayoutEngine.getRootScreen().childNode.slots[5]).node.getCount();
    }
    
    public ScriptNode(final TimedGroup timedGroup, final int n) {
        // Binds a TimedGroup with the given `n`; the single-argument TimedGroup constructor is the
        // same but passes -1.
        ByteLayoutEngine.initNode((short)92, 4, 0, -1, 2, 0, 0, -1, this);
        ByteLayoutEngine.bindGroup(timedGroup, n, this);
    }
    
    public boolean isEnabled() {
        return ByteLayoutEngine.getShortEntry(0, this) != 0;
    }
    
    public void tickCounter() {
        // Fires once while int1 entry 1 is below -100: short entry 2 latches it and entry 0
        // increases by one, capped at 99999999. clearCounters clears the latch and sets entry 1
        // back to 100, so it can fire again.
        if (ByteLayoutEngine.getIntEntry1(1, this) < -100 && ByteLayoutEngine.getShortEntry(2, this) == 0) {
            ByteLayoutEngine.setShortArray0(2, (short)1, this);
            final int intEntry1 = ByteLayoutEngine.getIntEntry1(0, this);
            ByteLayoutEngine.setFirstInt(0, (99999999 < intEntry1 + 1) ? 99999999 : (intEntry1 + 1), this);
        }
    }
    
    /**
     * Direct index into the int array in slot 2, shared with setValue and currentValue; only
     * Java's bounds check applies.
     */
    public int getValue(final int n) {
        return ((int[])this.slots[2])[n];
    }
    
    public void clearCounters() {
        if (ByteLayoutEngine.getShortEntry(2, this) != 0) {
            ByteLayoutEngine.setFirstInt(1, 100, this);
            ByteLayoutEngine.setFirstInt(2, 1, this);
            ByteLayoutEngine.setShortArray0(2, (short)0, this);
        }
    }
    
    public void rewind() {
        // Calls updateEnabled with false, the value updateLevel passes when the level has not
        // risen.
        ByteLayoutEngine.updateEnabled(false, this);
    }
    
    public ScriptNode(final ByteBlock byteBlock, final int n) {
        // Argument 28 builds a stream-backed kind-28 node; any other value makes a kind-104 node
        // holding a copy of the block plus the child ensureChild adds.
        switch (n) {
            default: {
                ByteLayoutEngine.initNode((short)104, 4, 0, -1, 1, 0, 0, -1, this);
                this.slots[3] = null;
                this.slots[2] = new ByteBlock(byteBlock);
                ByteLayoutEngine.ensureChild(this);
                break;
            }
            case 28: {
                ByteLayoutEngine.initNode((short)28, 4, 0, -1, 5, 0, 0, -1, this);
                this.slots[1] = new byte[4];
                this.slots[2] = new ByteBlock();
                final ByteBlock byteBlock2 = (ByteBlock)this.slots[2];
                // The path is made by joining the given name with two one-byte blocks from
                // charBlock before the stream is opened.
                final ByteBlock separator = ByteLayoutEngine.charBlock((byte)47);
                final ByteBlock joined = ByteLayoutEngine.appendBytes(byteBlock.data, separator);
                ByteLayoutEngine.assignBlock(ByteLayoutEngine.appendBytes(ByteLayoutEngine.charBlock((byte)46).data, joined), byteBlock2);
                ByteLayoutEngine.openStream(0, this);
                // Slot 3 non-null means openStream succeeded. Entry 1 and 4 are set to 4096 before
                // the two header ints are read, and entry 2 is advanced by the eight header bytes.
                if (this.slots[3] != null) {
                    ByteLayoutEngine.setIntArray0(1, 4096, this);
                    ByteLayoutEngine.setIntArray0(4, ByteLayoutEngine.getIntEntry0(1, this), this);
                    final int readInt = ByteLayoutEngine.readInt(this);
                    final int readInt2 = ByteLayoutEngine.readInt(this);
                    ByteLayoutEngine.setIntArray0(2, ByteLayoutEngine.getIntEntry0(2, this) + 8, this);
                    // The usable length is the second header int when the first is 0, otherwise
                    // the smaller of the two: 300 and 200 give 200, 0 and 200 also give 200. The
                    // stream is then rewound to 0.
                    final int n2 = (readInt == 0) ? readInt2 : ((readInt2 < readInt) ? readInt2 : readInt);
                    ByteLayoutEngine.setIntArray0(4, n2, this);
                    ByteLayoutEngine.setIntArray0(1, readInt2, this);
                    ByteLayoutEngine.setIntArray0(3, n2, this);
                    ByteLayoutEngine.seekTo(0, this);
                    break;
                }
                break;
            }
        }
    }
    
    public void setValue(final int n, final int n2) {
        ((int[])this.slots[2])[n] = n2;
    }
    
    /**
     * Reads this node's persisted fields from the context stream. Every read advances the stream,
     * so the order and count of reads in each case must match the data exactly, even for values
     * that are then thrown away.
     */
    public void load(final Context context) {
        switch (this.state) {
            case 4:
            case 13:
            case 54: {
                ByteLayoutEngine.saveFlags(context, this);
                break;
            }
            case 12: {
                // State 12 reads its base block, a linked node that resolveTarget may return, a
                // boolean in short 9, raw flags in short 12 and a short in short 13.
                ByteLayoutEngine.readBlock(context, this);
                this.slots[5] = (ScriptNode)ByteLayoutEngine.readValue((byte)(-58), true, false, context);
                ByteLayoutEngine.setShortArray0(9, (short)((ByteLayoutEngine.readFlags(context.stream) != 0) ? 1 : 0), this);
                ByteLayoutEngine.setShortArray0(12, ByteLayoutEngine.readFlags(context.stream), this);
                ByteLayoutEngine.setShortArray0(13, ByteLayoutEngine.readVarShort(context), this);
                break;
            }
            case 14: {
                ByteLayoutEngine.saveFlags(context, this);
                // Bit 0 and bit 1 of the flags byte go to shorts 5 and 6; draw's state-14 branch
                // uses them to choose between drawSprite and blitRegion.
                this.slots[3] = (ScriptNode)ByteLayoutEngine.readValue((byte)(-20), true, false, context);
                final byte saveState = ByteLayoutEngine.readFlags(context.stream);
                ByteLayoutEngine.setShortArray0(5, (short)(((saveState & 1) != 0) ? 1 : 0), this);
                ByteLayoutEngine.setShortArray0(6, (short)(((saveState & 2) != 0) ? 1 : 0), this);
                break;
            }
            case 20: {
                this.slots[1] = (ScriptNode)ByteLayoutEngine.readValue((byte)(-90), true, false, context);
                this.slots[0] = (ScriptNode)ByteLayoutEngine.readValue((byte)37, true, false, context);
                // The target's slot 1 is set to the same short array as the source's slot 3, an
                // assignment of the reference with no copy, so later changes through either node
                // are seen by both.
                if (this.slots[1] instanceof ScriptNode && ByteLayoutEngine.isReachable(((ScriptNode)this.slots[1]).state, (byte)69)) {
                    ((ScriptNode)this.slots[0]).slots[1] = (short[])((ScriptNode)this.slots[1]).slots[3];
                    final short[] array3 = (short[])((ScriptNode)this.slots[0]).slots[1];
                    // Records are eight shorts long, and the low byte of the eighth short of each
                    // is its key.
                    final int n13 = ((short[])((ScriptNode)this.slots[0]).slots[1]).length >> 3;
                    final ScriptNode source = (ScriptNode)this.slots[1];
                    // A zero span in the source's index table means it has not been built yet, so
                    // this fills it only once per source.
                    if (((short[])source.slots[4])[1] == 0) {
                        final int n14 = array3[7] & 0xFF;
                        final int n15 = array3[(n13 - 1 << 3) + 7] & 0xFF;
                        final short[] array4 = (short[])source.slots[4];
                        // The key range comes from the first and last records. Every slot in it is
                        // set to -1, then each record writes its index at 2 + key - first. Keys 3,
                        // 4, 6 give first 3 and span 4, with entries 0, 1, -1, 2.
                        for (int i = n14; i <= n15; ++i) {
                            array4[2 + i - n14] = -1;
                        }
                        for (int j = 0; j < n13; ++j) {
                            array4[2 + (array3[(j << 3) + 7] & 0xFF) - n14] = (short)j;
                        }
                        array4[0] = (short)n14;
                        array4[1] = (short)(n15 - n14 + 1);
                    }
                }
                break;
            }
            case 38: {
                ByteLayoutEngine.saveFlags(context, this);
                this.slots[5] = null;
                final ByteBlock text = (ByteBlock)ByteLayoutEngine.readValue((byte)35, false, false, context);
                this.slots[5] = text;
                // The text length is counted up to the first zero byte and stored in int3 entry 0,
                // which the single-line branch of draw passes as the span length.
                ByteLayoutEngine.setIntArray3(0, ByteLayoutEngine.nullTermLength(((ByteBlock)this.slots[5]).data), this);
                this.slots[4] = (ScriptNode)ByteLayoutEngine.readValue((byte)36, false, false, context);
                ByteLayoutEngine.setShortArray0(7, ByteLayoutEngine.readFlags(context.stream), this);
                // This short is read only to keep the stream aligned; its value is dropped.
                ByteLayoutEngine.readVarShort(context);
                ByteLayoutEngine.setShortArray0(5, (short)((ByteLayoutEngine.readFlags(context.stream) != 0) ? 1 : 0), this);
                // Layout runs after every field above is read, because it depends on the text, the
                // font node and the flags.
                ByteLayoutEngine.layoutText(this);
                break;
            }
            case 50: {
                this.slots[1] = (short[])ByteLayoutEngine.readValue((byte)52, false, false, context);
                this.slots[0] = (ScriptNode)ByteLayoutEngine.readValue((byte)(-20), true, false, context);
                break;
            }
            case 52: {
                // The referenced node supplies shorts 0 and 1 and its slot-1 bytes for
                // decodeImage; this node's slot 1 is then cleared.
                final ScriptNode slot1 = (ScriptNode)ByteLayoutEngine.readValue((byte)(-20), true, false, context);
                ByteLayoutEngine.setShortArray0(1, ByteLayoutEngine.getShortEntry(1, slot1), this);
                ByteLayoutEngine.setShortArray0(0, ByteLayoutEngine.getShortEntry(0, slot1), this);
                final byte[] data = (byte[])ByteLayoutEngine.readValue((byte)33, false, false, context);
                ByteLayoutEngine.decodeImage((byte[])slot1.slots[1], data, this);
                this.slots[1] = null;
                break;
            }
            case 60: {
                // Reads a count followed by count * 4 bytes and packs each group of four
                // big-endian bytes into one int; bytes 0, 0, 1, 2 give 258.
                ByteLayoutEngine.setIntArray0(1, ByteLayoutEngine.readVarInt(context.stream), this);
                final int intEntry2 = ByteLayoutEngine.getIntEntry0(1, this);
                final byte[] array7 = new byte[intEntry2 * 4];
                ByteLayoutEngine.copyBytes(array7, 0, intEntry2 * 4, context.stream);
                final int[] array8 = new int[intEntry2];
                int l = 0;
                int n22 = 0;
                final int n23 = intEntry2 << 2;
                while (l < n23) {
                    final int n24 = l + 1;
                    final int n25 = n24 + 1;
                    // The first byte needs no 0xFF mask because shifting it left by 24 pushes any
                    // sign-extension bits past bit 31.
                    final int n26 = (array7[n24] & 0xFF) << 16 | array7[l] << 24 | (array7[n25] & 0xFF) << 8;
                    final int n27 = n25 + 1;
                    l = n27 + 1;
                    array8[n22] = (n26 | (array7[n27] & 0xFF));
                    ++n22;
                }
                this.slots[1] = array8;
                break;
            }
            case 79: {
                String s;
                // The type code is read before the length-prefixed payload. Codes 2, 9, 11, 12 and
                // any unknown code map to "Undefined", and code 3 maps to an empty string.
                switch (ByteLayoutEngine.readVarInt(context.stream)) {
                    case 0: {
                        s = "audio/x-wav";
                        break;
                    }
                    case 1: {
                        s = "audio/midi";
                        break;
                    }
                    case 2: {
                        s = "Undefined";
                        break;
                    }
                    case 3: {
                        s = "";
                        break;
                    }
                    case 4: {
                        s = "audio/aac";
                        break;
                    }
                    case 5: {
                        s = "audio/x-tone-seq";
                        break;
                    }
                    case 6: {
                        s = "application/x-smaf";
                        break;
                    }
                    case 7: {
                        s = "text/x-imelody";
                        break;
                    }
                    case 8: {
                        s = "audio/mpeg";
                        break;
                    }
                    case 9: {
                        s = "Undefined";
                        break;
                    }
                    case 10: {
                        s = "audio/amr";
                        break;
                    }
                    case 11: {
                        s = "Undefined";
                        break;
                    }
                    case 12: {
                        s = "Undefined";
                        break;
                    }
                    default: {
                        s = "Undefined";
                        break;
                    }
                }
                this.slots[1] = ByteLayoutEngine.readBytesN(ByteLayoutEngine.readVarInt(context.stream), context);
                this.slots[2] = s;
                break;
            }
            case 106: {
                // Reads the total length, an entry count, an extra length and a keep flag, then
                // sizes one buffer for every piece that follows.
                final int varInt = ByteLayoutEngine.readVarInt(context.stream);
                int dataLength = varInt;
                final short entryCount = ByteLayoutEngine.readVarShort(context);
                final short extraLength = ByteLayoutEngine.readVarShort(context);
                final boolean keep = ByteLayoutEngine.readFlags(context.stream) != 0;
                // The size starts at 33. Entries add count * 3 + 12, extra data adds its length +
                // 12 and takes length + 4 off the data part, and the constant terms come to -3 in
                // all. Length 100 with no entries or extra gives 33 + 100 - 3 = 130.
                int n = 33;
                int n2 = entryCount * 3;
                if (entryCount > 0) {
                    n2 += 12;
                    n = 33 + n2;
                }
                if (extraLength > 0) {
                    n += extraLength + 12;
                    dataLength = varInt - (extraLength + 4);
                }
                byte[] array = new byte[n + (4 + dataLength - 21 + 10 + 4)];
                // The first 17 bytes are read in after the initial writeString; the offset then
                // skips the n2 bytes set aside for entries.
                int offset = ByteLayoutEngine.readInto(context, 17, array, ByteLayoutEngine.writeString("", array, 0)) + n2;
                // For extra data, two zero bytes and the big-endian extra length are written, and
                // length + 4 bytes are then read after another writeString.
                if (extraLength > 0) {
                    final int n4 = offset + 1;
                    array[offset] = 0;
                    final int n5 = n4 + 1;
                    array[n4] = 0;
                    final int n6 = n5 + 1;
                    array[n5] = (byte)(extraLength >>> 8);
                    final int n7 = n6 + 1;
                    array[n6] = (byte)(extraLength & 0xFF);
                    offset = ByteLayoutEngine.readInto(context, extraLength + 4, array, ByteLayoutEngine.writeString("", array, n7));
                }
                // The innermost call runs first: 4 bytes are read, writeString follows, then
                // dataLength - 21 bytes are read and a final writeString is made.
                ByteLayoutEngine.writeString("", array,
                        ByteLayoutEngine.readInto(context, dataLength - 21, array, ByteLayoutEngine.writeString("", array, ByteLayoutEngine.readInto(context, 4, array, offset))));
                ByteLayoutEngine.decodeImage(array, (byte[])ByteLayoutEngine.readValue((byte)33, false, false, context), this);
                // The buffer is passed to decodeImage in any case; it is kept in slot 1 only when
                // the keep flag was set, otherwise slot 1 becomes null.
                if (!keep) {
                    array = null;
                }
                this.slots[1] = array;
                break;
            }
            default: {
                ByteLayoutEngine.readBlock(context, this);
                break;
            }
        }
    }
    
    /**
     * Several arguments share one kind code: 1 and 92 give 1, 4 and 13 give 13, 15 and 68 give 68,
     * 24, 31 and 88 give 31, 27, 28 and 93 give 93, and any unlisted value gives 106.
     */
    public ScriptNode(final int n) {
        switch (n) {
            case 0: {
                ByteLayoutEngine.initNode((short)0, 2, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 1:
            case 92: {
                ByteLayoutEngine.initNode((short)1, 2, 0, -1, 1, 0, 0, -1, this);
                ByteLayoutEngine.setIntArray0(0, -1, this);
                break;
            }
            case 4:
            case 13: {
                ByteLayoutEngine.initNode((short)13, 3, 5, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.setShortAt0One(this);
                break;
            }
            case 7: {
                ByteLayoutEngine.initNode((short)7, 7, 0, -1, 1, 0, 0, -1, this);
                final Vector vector = new Vector(0, 32);
                this.slots[6] = vector;
                break;
            }
            case 10: {
                ByteLayoutEngine.initNode((short)10, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 11: {
                ByteLayoutEngine.initNode((short)11, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 12: {
                ByteLayoutEngine.initNode((short)12, 6, 14, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.setShortAt0One(this);
                ByteLayoutEngine.setShortArray0(6, (short)(-1), this);
                ByteLayoutEngine.setShortArray0(12, (short)(-1), this);
                break;
            }
            case 14: {
                ByteLayoutEngine.initNode((short)14, 4, 7, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.setShortAt0One(this);
                break;
            }
            case 15:
            case 68: {
                ByteLayoutEngine.initNode((short)68, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 17: {
                ByteLayoutEngine.initNode((short)17, 3, 0, -1, 1, 0, 0, -1, this);
                break;
            }
            case 18: {
                ByteLayoutEngine.initNode((short)18, 0, 0, -1, 0, -1, 0, -1, this);
                // Writes five entries of the root screen's int array (20 and 26 to 5; 22, 23 and
                // 27 to 6) rather than this node's own state.
                ByteLayoutEngine.setIntArray0(20, 5, ByteLayoutEngine.getRootScreen());
                ByteLayoutEngine.setIntArray0(26, 5, ByteLayoutEngine.getRootScreen());
                ByteLayoutEngine.setIntArray0(22, 6, ByteLayoutEngine.getRootScreen());
                ByteLayoutEngine.setIntArray0(23, 6, ByteLayoutEngine.getRootScreen());
                ByteLayoutEngine.setIntArray0(27, 6, ByteLayoutEngine.getRootScreen());
                break;
            }
            case 19: {
                ByteLayoutEngine.initNode((short)19, 1, 0, -1, 1, 0, 0, -1, this);
                ByteLayoutEngine.setIntArray0(0, 2, this);
                break;
            }
            case 20: {
                ByteLayoutEngine.initNode((short)20, 2, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 21: {
                ByteLayoutEngine.initNode((short)21, 15, 0, -1, 0, -1, 0, -1, this);
                // State 21 builds the tree that handleEvent later reads through the root screen's
                // child node: slot 1 is the state-90 key-entry node and slot 9 the rule table.
                this.slots[8] = new ScriptNode(55);
                this.slots[13] = new ScriptNode(46);
                this.slots[14] = new ScriptNode(56);
                this.slots[4] = new ScriptNode(85);
                this.slots[6] = new ScriptNode(99);
                this.slots[2] = new ScriptNode(57);
                this.slots[0] = new ScriptNode(70);
                this.slots[5] = new Holder();
                this.slots[7] = new ScriptNode(19);
                this.slots[12] = new ScriptNode(94);
                this.slots[11] = new ScriptNode(17);
                this.slots[3] = new ScriptNode(0);
                final ScriptNode slot3 = (ScriptNode)this.slots[3];
                final ScriptNode slot11 = (ScriptNode)this.slots[11];
                // The state-0 node in slot 3 links to the state-94 transition node through its
                // slot 1 and to the state-17 node through its slot 0.
                slot3.slots[1] = (ScriptNode)this.slots[12];
                slot3.slots[0] = slot11;
                this.slots[9] = new RuleTable[28];
                this.slots[1] = new ScriptNode(90);
                final int[] array11 = new int[4];
                array11[0] = 7;
                array11[1] = 8;
                array11[2] = 9;
                array11[3] = 10;
                final ScriptNode slot1 = (ScriptNode)this.slots[1];
                // The state-90 node receives the four-key sequence 7, 8, 9, 10 in slot 3 with int1
                // entry 2 as its length 4. handleEvent compares presses against it and switches to
                // code entry when all four match in order.
                slot1.slots[3] = null;
                slot1.slots[3] = new int[4];
                ByteLayoutEngine.setFirstInt(2, 4, slot1);
                for (int i = 0; i < 4; ++i) {
                    ((int[])slot1.slots[3])[i] = array11[i];
                }
                final int[] array13 = new int[4];
                array13[0] = 8;
                array13[1] = 9;
                array13[2] = 10;
                array13[3] = 13;
                // Eleven rules, ids 16 through 26, are built from four-key patterns and stored in
                // the 28-entry table. handleEvent matches typed keys against pattern, prefixLength
                // and digitCount, and event 3 indexes the table by the id it carries.
                final RuleTable rule13 = new RuleTable(1);
                ByteLayoutEngine.initArray(22, array13, 4, 1, rule13);
                ByteLayoutEngine.storeRef(rule13, (RuleTable[])this.slots[9]);
                final int[] array14 = new int[4];
                array14[0] = 8;
                array14[1] = 9;
                array14[2] = 10;
                array14[3] = 11;
                final RuleTable rule14 = new RuleTable(1);
                ByteLayoutEngine.initArray(23, array14, 4, 1, rule14);
                ByteLayoutEngine.storeRef(rule14, (RuleTable[])this.slots[9]);
                final int[] array15 = new int[4];
                array15[0] = 8;
                array15[1] = 9;
                array15[2] = 10;
                array15[3] = 12;
                final RuleTable rule15 = new RuleTable(1);
                ByteLayoutEngine.initArray(24, array15, 4, 1, rule15);
                ByteLayoutEngine.storeRef(rule15, (RuleTable[])this.slots[9]);
                final int[] array16 = new int[4];
                array16[0] = 8;
                array16[1] = 8;
                array16[2] = 8;
                array16[3] = 8;
                final RuleTable rule16 = new RuleTable(1);
                ByteLayoutEngine.initArray(25, array16, 4, 4, rule16);
                ByteLayoutEngine.storeRef(rule16, (RuleTable[])this.slots[9]);
                final int[] array17 = new int[4];
                array17[0] = 9;
                array17[1] = 9;
                array17[2] = 9;
                array17[3] = 9;
                final RuleTable rule17 = new RuleTable(1);
                ByteLayoutEngine.initArray(26, array17, 4, 1, rule17);
                ByteLayoutEngine.storeRef(rule17, (RuleTable[])this.slots[9]);
                final int[] array18 = new int[4];
                array18[0] = 14;
                array18[1] = 11;
                array18[2] = 8;
                array18[3] = 8;
                final RuleTable rule18 = new RuleTable(0);
                ByteLayoutEngine.initArray(16, array18, 4, 1, rule18);
                ByteLayoutEngine.storeRef(rule18, (RuleTable[])this.slots[9]);
                final int[] array19 = new int[4];
                array19[0] = 15;
                array19[1] = 15;
                array19[2] = 7;
                array19[3] = 7;
                final RuleTable rule19 = new RuleTable(0);
                ByteLayoutEngine.initArray(17, array19, 4, 0, rule19);
                ByteLayoutEngine.storeRef(rule19, (RuleTable[])this.slots[9]);
                final int[] array20 = new int[4];
                array20[0] = 10;
                array20[1] = 10;
                array20[2] = 10;
                array20[3] = 10;
                final RuleTable rule20 = new RuleTable(1);
                ByteLayoutEngine.initArray(18, array20, 4, 3, rule20);
                ByteLayoutEngine.storeRef(rule20, (RuleTable[])this.slots[9]);
                final int[] array21 = new int[4];
                array21[0] = 10;
                array21[1] = 10;
                array21[2] = 10;
                array21[3] = 11;
                final RuleTable rule21 = new RuleTable(0);
                ByteLayoutEngine.initArray(19, array21, 4, 0, rule21);
                ByteLayoutEngine.storeRef(rule21, (RuleTable[])this.slots[9]);
                final int[] array22 = new int[4];
                array22[0] = 10;
                array22[1] = 10;
                array22[2] = 10;
                array22[3] = 12;
                final RuleTable rule22 = new RuleTable(0);
                ByteLayoutEngine.initArray(20, array22, 4, 3, rule22);
                ByteLayoutEngine.storeRef(rule22, (RuleTable[])this.slots[9]);
                final int[] array23 = new int[4];
                array23[0] = 11;
                array23[1] = 11;
                array23[2] = 11;
                array23[3] = 11;
                final RuleTable rule23 = new RuleTable(1);
                ByteLayoutEngine.initArray(21, array23, 4, 3, rule23);
                ByteLayoutEngine.storeRef(rule23, (RuleTable[])this.slots[9]);
                this.slots[10] = new ScriptNode(101);
                break;
            }
            case 22: {
                ByteLayoutEngine.initNode((short)22, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 24:
            case 31:
            case 88: {
                // Kind 31 with short entry 6 at -1; the dedicated state-24 and state-88
                // constructors use larger slot counts than this path.
                ByteLayoutEngine.initNode((short)31, 5, 9, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.setShortAt0One(this);
                ByteLayoutEngine.setShortArray0(6, (short)(-1), this);
                break;
            }
            case 26: {
                ByteLayoutEngine.initNode((short)26, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 27:
            case 28:
            case 93: {
                ByteLayoutEngine.initNode((short)93, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 29: {
                ByteLayoutEngine.initNode((short)29, 4, 0, -1, 0, -1, 0, -1, this);
                // The four blocks in slots 0 to 3 are the keywords prepare compares the product
                // value against: slot 0 gives 0, slot 1 gives 1, slot 3 gives 2 and slot 2 gives
                // 3. The block created without being stored is discarded.
                this.slots[1] = new ByteBlock(ByteLayoutEngine.stringToBuffer("static"));
                this.slots[3] = new ByteBlock(ByteLayoutEngine.stringToBuffer(""));
                this.slots[2] = new ByteBlock(ByteLayoutEngine.stringToBuffer("wapstatic"));
                new ByteBlock(ByteLayoutEngine.stringToBuffer(""));
                this.slots[0] = new ByteBlock(ByteLayoutEngine.stringToBuffer("NULL"));
                break;
            }
            case 30: {
                // Int entry 1 is 57, the id allocate resolves for state 30. The two state-83 nodes
                // in slot 4 are the buttons whose slot 0 prepare fills and reset clears.
                ByteLayoutEngine.initNode((short)30, 7, 0, -1, 4, 0, 0, -1, this);
                this.slots[4] = null;
                this.slots[1] = null;
                ByteLayoutEngine.setIntArray0(0, 0, this);
                ByteLayoutEngine.setIntArray0(3, 0, this);
                ByteLayoutEngine.setIntArray0(1, 57, this);
                this.slots[4] = new ScriptNode[2];
                ByteLayoutEngine.setIntArray0(2, 0, this);
                this.slots[1] = new ScriptNode[2];
                for (int i = 1; i >= 0; --i) {
                    ((ScriptNode[])this.slots[4])[i] = new ScriptNode(83);
                }
                break;
            }
            case 32: {
                ByteLayoutEngine.initNode((short)32, 2, 3, 0, 0, -1, 0, -1, this);
                this.slots[1] = null;
                ByteLayoutEngine.setShortArray0(1, (short)255, this);
                ByteLayoutEngine.setShortArray0(2, ByteLayoutEngine.getShortEntry(1, this), this);
                // The new node stores itself in sharedNode's slot 4, so the last state-32 node
                // built is the one reachable there; it owns one state-86 channel.
                ByteLayoutEngine.sharedNode.slots[4] = this;
                final ScriptNode[] channels = new ScriptNode[1];
                for (int k = 0; k < 1; ++k) {
                    channels[k] = new ScriptNode(86);
                }
                this.slots[1] = channels;
                break;
            }
            case 34: {
                ByteLayoutEngine.initNode((short)34, 3, 3, 0, 4, 1, 0, -1, this);
                this.slots[2] = null;
                ByteLayoutEngine.setFirstInt(2, 1, this);
                // The int array must exist before initState, whose default branch fills its three
                // entries with 5.
                this.slots[2] = new int[3];
                ByteLayoutEngine.setFirstInt(3, 1, this);
                this.initState();
                break;
            }
            case 35: {
                ByteLayoutEngine.initNode((short)35, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 36: {
                ByteLayoutEngine.initNode((short)36, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 38: {
                ByteLayoutEngine.initNode((short)38, 8, 11, 0, 1, 3, 0, -1, this);
                ByteLayoutEngine.setShortAt0One(this);
                ByteLayoutEngine.setShortArray0(7, (short)0, this);
                this.slots[5] = new ByteBlock();
                ByteLayoutEngine.setShortArray0(9, (short)1, this);
                break;
            }
            case 40: {
                ByteLayoutEngine.initNode((short)40, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 41: {
                ByteLayoutEngine.initNode((short)41, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 42: {
                ByteLayoutEngine.initNode((short)42, 2, 0, -1, 1, 0, 0, -1, this);
                this.slots[1] = null;
                // Creates 156 shorts with a count of 156 and shuffles them right away.
                this.slots[1] = new short[156];
                ByteLayoutEngine.setIntArray0(0, 156, this);
                this.shuffle();
                break;
            }
            case 43: {
                ByteLayoutEngine.initNode((short)43, 2, 2, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.clearNext(this);
                break;
            }
            case 44: {
                ByteLayoutEngine.initNode((short)44, 2, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 46: {
                ByteLayoutEngine.initNode((short)46, 1, 0, -1, 1, 0, 0, -1, this);
                ByteLayoutEngine.setIntArray0(0, 0, this);
                break;
            }
            case 48: {
                ByteLayoutEngine.initNode((short)48, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 49: {
                ByteLayoutEngine.initNode((short)49, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 50: {
                ByteLayoutEngine.initNode((short)50, 2, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 52: {
                ByteLayoutEngine.initNode((short)52, 3, 2, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.clearNext(this);
                break;
            }
            case 53: {
                ByteLayoutEngine.initNode((short)53, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 54: {
                ByteLayoutEngine.initNode((short)54, 6, 6, 0, 2, 3, 0, -1, this);
                ByteLayoutEngine.setShortAt0One(this);
                this.slots[5] = null;
                ByteLayoutEngine.setIntArray3(1, 0, this);
                ByteLayoutEngine.setShortArray0(5, (short)1, this);
                // Ten entries, one per decimal digit, indexed by draw's state-54 branch; reset
                // nulls them.
                this.slots[5] = new ScriptNode[10];
                break;
            }
            case 55: {
                ByteLayoutEngine.initNode((short)55, 3, 1, 0, 0, -1, 0, -1, this);
                this.slots[2] = new ScriptNode(61);
                // Takes the first element of the ScriptNode array in the scratch node's slot 1
                // when this node is built.
                this.slots[1] = ((ScriptNode[])ByteLayoutEngine.getScratchNode().slots[1])[0];
                ByteLayoutEngine.setShortArray0(0, (short)1, this);
                break;
            }
            case 56: {
                ByteLayoutEngine.initNode((short)56, 6, 0, -1, 8, 0, 0, -1, this);
                this.slots[2] = null;
                this.slots[1] = null;
                this.slots[4] = null;
                this.slots[5] = null;
                this.slots[3] = null;
                // Five int[3] arrays, with int entry 1 at -1.
                this.slots[2] = new int[3];
                this.slots[1] = new int[3];
                this.slots[4] = new int[3];
                this.slots[5] = new int[3];
                this.slots[3] = new int[3];
                ByteLayoutEngine.setIntArray0(1, -1, this);
                break;
            }
            case 57: {
                ByteLayoutEngine.initNode((short)57, 1, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = new ScriptNode[2];
                final ByteBlock byteBlock = new ByteBlock();
                // Two kind-74 nodes share the array returned by getNodeArray and index 3; they
                // differ only in the leading one-byte block (1 or 2) put in front of the name.
                final ByteBlock byteBlock2 = new ByteBlock(ByteLayoutEngine.appendBytes(ByteLayoutEngine.stringToBuffer("").data, byteBlock));
                ((ScriptNode[])this.slots[0])[0] = new ScriptNode(ByteLayoutEngine.appendBytes(new ByteBlock(1).data, byteBlock2), ByteLayoutEngine.getNodeArray(this), 3, 74);
                ((ScriptNode[])this.slots[0])[1] = new ScriptNode(ByteLayoutEngine.appendBytes(new ByteBlock(2).data, byteBlock2), ByteLayoutEngine.getNodeArray(this), 3, 74);
                break;
            }
            case 58: {
                ByteLayoutEngine.initNode((short)58, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 59: {
                ByteLayoutEngine.initNode((short)59, 1, 2, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.setShortArray0(0, (short)1, this);
                ByteLayoutEngine.setShortArray0(1, (short)1, this);
                break;
            }
            case 60: {
                ByteLayoutEngine.initNode((short)60, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                ByteLayoutEngine.setIntArray0(0, 32, this);
                break;
            }
            case 61: {
                ByteLayoutEngine.initNode((short)61, 2, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 64: {
                ByteLayoutEngine.initNode((short)64, 2, 0, -1, 2, 0, 0, -1, this);
                ByteLayoutEngine.setIntArray0(0, 57, this);
                break;
            }
            case 65: {
                ByteLayoutEngine.initNode((short)65, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 66: {
                ByteLayoutEngine.initNode((short)66, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 69: {
                ByteLayoutEngine.initNode((short)69, 5, 1, 0, 0, -1, 0, -1, this);
                this.slots[4] = null;
                this.slots[1] = null;
                this.slots[2] = null;
                break;
            }
            case 70: {
                ByteLayoutEngine.initNode((short)70, 3, 1, 0, 1, 1, 0, -1, this);
                this.slots[2] = null;
                ByteLayoutEngine.setFirstInt(0, -1, this);
                // Nine ints, of which entries 8, 7, 6, 4 and 2 are set by initEntry; int1 entry 0
                // starts at -1.
                this.slots[2] = new int[9];
                ByteLayoutEngine.initEntry(8, this);
                ByteLayoutEngine.initEntry(7, this);
                ByteLayoutEngine.initEntry(6, this);
                ByteLayoutEngine.initEntry(4, this);
                ByteLayoutEngine.initEntry(2, this);
                break;
            }
            case 72: {
                ByteLayoutEngine.initNode((short)72, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 73: {
                ByteLayoutEngine.initNode((short)73, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 75: {
                ByteLayoutEngine.initNode((short)75, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 77: {
                ByteLayoutEngine.initNode((short)77, 3, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 79: {
                ByteLayoutEngine.initNode((short)79, 3, 0, -1, 1, 0, 0, -1, this);
                final String s = new String();
                this.slots[2] = s;
                this.slots[1] = null;
                ByteLayoutEngine.setIntArray0(0, -1, this);
                break;
            }
            case 80: {
                ByteLayoutEngine.initNode((short)80, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 81: {
                ByteLayoutEngine.initNode((short)81, 6, 9, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.setShortAt0One(this);
                ByteLayoutEngine.setShortArray0(6, (short)(-1), this);
                break;
            }
            case 82: {
                ByteLayoutEngine.initNode((short)82, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 83: {
                ByteLayoutEngine.initNode((short)83, 1, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 84: {
                ByteLayoutEngine.initNode((short)84, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 85: {
                ByteLayoutEngine.initNode((short)85, 3, 1, 0, 0, -1, 0, -1, this);
                this.slots[2] = null;
                final ByteBlock byteBlock = new ByteBlock();
                // The library node is built through the two-argument block constructor with 104,
                // which takes its kind-104 branch; slot 2 gets room for 57 nodes.
                this.slots[1] = new ScriptNode(ByteLayoutEngine.appendBytes(ByteLayoutEngine.stringToBuffer("gamelib").data, byteBlock), 104);
                this.slots[2] = new ScriptNode[57];
                break;
            }
            case 86: {
                ByteLayoutEngine.initNode((short)86, 2, 3, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.setShortArray0(2, (short)255, this);
                ByteLayoutEngine.getScratchNode();
                break;
            }
            case 89: {
                ByteLayoutEngine.initNode((short)89, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 90: {
                ByteLayoutEngine.initNode((short)90, 5, 1, 0, 4, 1, 0, -1, this);
                this.slots[3] = null;
                this.slots[4] = null;
                // The state-81 sub node is linked as a child. The 14 ints in slot 4 are the
                // typed-key buffer that handleEvent appends to in code-entry mode.
                this.slots[2] = new ScriptNode(81);
                ByteLayoutEngine.linkChild(this, (ScriptNode)this.slots[2]);
                this.slots[4] = new int[14];
                break;
            }
            case 91: {
                ByteLayoutEngine.initNode((short)91, 2, 0, -1, 3, 0, 0, -1, this);
                this.slots[1] = null;
                // Five shorts, with entries 1 and 2 set here and again by initState.
                this.slots[1] = new short[5];
                ByteLayoutEngine.setIntArray0(1, 10, this);
                ByteLayoutEngine.setIntArray0(2, 0, this);
                this.initState();
                break;
            }
            case 94: {
                ByteLayoutEngine.initNode((short)94, 7, 1, 0, 0, -1, 0, -1, this);
                // Slot 5 is the sub node update's state-94 branch removes from the sprite list;
                // slot 6 is the state-97 cache of resolved list-page nodes used during
                // transitions.
                this.slots[5] = new ScriptNode(81);
                this.slots[6] = new ScriptNode(97);
                ByteLayoutEngine.linkChild(this, (ScriptNode)this.slots[5]);
                break;
            }
            case 95: {
                ByteLayoutEngine.initNode((short)95, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 96: {
                ByteLayoutEngine.initNode((short)96, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 97: {
                ByteLayoutEngine.initNode((short)97, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = null;
                this.slots[1] = null;
                // update's state-94 branch reads indices 0 and 1 of the first array and 0 to 3 of
                // the second.
                this.slots[0] = new ScriptNode[8];
                this.slots[1] = new ScriptNode[4];
                break;
            }
            case 98: {
                ByteLayoutEngine.initNode((short)98, 2, 2, 0, 0, -1, 0, -1, this);
                this.slots[1] = null;
                this.slots[1] = new short[7];
                break;
            }
            case 99: {
                ByteLayoutEngine.initNode((short)99, 1, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 100: {
                ByteLayoutEngine.initNode((short)100, 6, 9, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.setShortAt0One(this);
                ByteLayoutEngine.setShortArray0(6, (short)(-1), this);
                break;
            }
            case 101: {
                ByteLayoutEngine.initNode((short)101, 5, 0, -1, 3, 0, 0, -1, this);
                // Slots 3 and 4 start null so prepare splits and caches the two comma lists on
                // first use; int entry 2 holds the matched mode.
                this.slots[3] = null;
                this.slots[4] = null;
                ByteLayoutEngine.setIntArray0(2, 0, this);
                this.slots[2] = new ByteBlock();
                break;
            }
            case 102: {
                ByteLayoutEngine.initNode((short)102, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 103: {
                ByteLayoutEngine.initNode((short)103, 2, 2, 0, 0, -1, 0, -1, this);
                this.slots[1] = null;
                this.slots[1] = new ScriptNode[2];
                ByteLayoutEngine.setShortArray0(1, (short)1, this);
                // Short entry 1 is 1 and two state-98 nodes fill the array.
                for (int j = 0; j < 2; ++j) {
                    ((ScriptNode[])this.slots[1])[j] = new ScriptNode(98);
                }
                break;
            }
            case 105: {
                ByteLayoutEngine.initNode((short)105, 6, 9, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.setShortAt0One(this);
                ByteLayoutEngine.setShortArray0(6, (short)(-1), this);
                break;
            }
            default: {
                ByteLayoutEngine.initNode((short)106, 3, 2, 0, 0, -1, 0, -1, this);
                ByteLayoutEngine.clearNext(this);
                break;
            }
        }
    }
    
    public ScriptNode(final int n, final int n2) {
        // Kind 45 owning a byte buffer of length `n`, with int1 entry 0 recording that length.
        ByteLayoutEngine.initNode((short)45, 3, 2, 0, 2, 1, 0, -1, this);
        this.slots[2] = null;
        ByteLayoutEngine.setFirstInt(0, n, this);
        this.slots[2] = new byte[n];
    }
    
    /**
     * State 24 clears its patch arrays, which the state-24 constructor fills in right after. State
     * 30 copies the two button entries and attaches slot 6, reversed by reset. State 101 works out
     * the product mode.
     */
    public void prepare() {
        switch (this.state) {
            case 24: {
                this.slots[6] = null;
                this.slots[7] = null;
                break;
            }
            case 30: {
                // Slot 6 is set by loadMeta, so this branch does nothing until metadata has been
                // loaded; table entries 1 and 2 go to buttons 0 and 1.
                if (this.slots[6] != null) {
                    final ScriptNode n = (ScriptNode)ByteLayoutEngine.readTableEntry(1, (Context)this.slots[3]);
                    ((ScriptNode[])this.slots[4])[0].slots[0] = n;
                    final ScriptNode n2 = (ScriptNode)ByteLayoutEngine.readTableEntry(2, (Context)this.slots[3]);
                    ((ScriptNode[])this.slots[4])[1].slots[0] = n2;
                    ByteLayoutEngine.attachChild((ScriptNode)this.slots[5], (ScriptNode)this.slots[6]);
                    break;
                }
                break;
            }
            case 101: {
                final ScriptNode keywords = new ScriptNode(29);
                // Trims spaces, tabs, line feeds and carriage returns from both ends, then
                // lowercases A–Z, so "  Static\n" becomes "static".
                final ByteBlock byteBlock = new ByteBlock(ByteLayoutEngine.lookupProperty(ByteLayoutEngine.stringToBuffer("MG_Impl")));
                new ByteBlock(ByteLayoutEngine.lookupProperty(ByteLayoutEngine.stringToBuffer("MG_Impl")));
                // trim surrounding whitespace, then lower-case the value
                final int n3 = ByteLayoutEngine.nullTermLength(byteBlock.data);
                int i = 0;
                int end = n3 - 1;
                for (; i < n3; ++i) {
                    final byte ch = byteBlock.data[i];
                    if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                        break;
                    }
                }
                // The backward scan stops at the first kept character, so an all-whitespace value
                // such as three spaces gives i = 3, end = 2 and a zero-length slice.
                for (; end > i; --end) {
                    final byte ch = byteBlock.data[end];
                    if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                        break;
                    }
                }
                // A new block is sliced only when something was trimmed; an untrimmed value is
                // compared in place.
                if (i > 0 || end < n3 - 1) {
                    ByteLayoutEngine.assignBlock(ByteLayoutEngine.sliceBlock(i, end - i + 1, byteBlock), byteBlock);
                }
                final int nullTermLength = ByteLayoutEngine.nullTermLength(byteBlock.data);
                for (int j = 0; j < nullTermLength; ++j) {
                    final byte ch = byteBlock.data[j];
                    if (ch >= 65 && ch <= 90) {
                        byteBlock.data[j] = (byte)(ch - 65 + 97);
                    }
                }
                int n4;
                // The keyword order fixes the mode: slot 0 and no match both give 0, slot 1 gives
                // 1, slot 3 gives 2 and slot 2 gives 3.
                if (ByteLayoutEngine.blockEquals((ByteBlock)keywords.slots[0], byteBlock)) {
                    n4 = 0;
                }
                else if (ByteLayoutEngine.blockEquals((ByteBlock)keywords.slots[1], byteBlock)) {
                    n4 = 1;
                }
                else if (ByteLayoutEngine.blockEquals((ByteBlock)keywords.slots[3], byteBlock)) {
                    n4 = 2;
                }
                else if (ByteLayoutEngine.blockEquals((ByteBlock)keywords.slots[2], byteBlock)) {
                    n4 = 3;
                }
                else {
                    n4 = 0;
                }
                ByteLayoutEngine.setIntArray0(2, n4, this);
                // A nonzero mode stands only if some comma-separated product name equals some name
                // in table entry 0 of slot 1's Context; otherwise it is set back to 0.
                if (ByteLayoutEngine.getIntEntry0(2, this) != 0) {
                    if (this.slots[3] == null) {
                        final ByteBlock byteBlock2 = new ByteBlock(ByteLayoutEngine.lookupProperty(ByteLayoutEngine.stringToBuffer("MG_PRODUCTS")));
                        int length = 0;
                        // When the property cannot be read, the product count stays 0, the search
                        // loop never runs and the mode drops to 0.
                        if (this.readProperty(byteBlock2)) {
                            final ByteBlock byteBlock3 = new ByteBlock(ByteLayoutEngine.stringToBuffer(","));
                            final ScriptNode scriptNode = new ScriptNode(byteBlock2, byteBlock3);
                            length = ByteLayoutEngine.countTokens(scriptNode);
                            final ByteBlock[] tokens = ByteLayoutEngine.splitBlocks(scriptNode, length, this);
                            this.slots[3] = tokens;
                        }
                        ByteLayoutEngine.setIntArray0(0, length, this);
                    }
                    if (this.slots[4] == null) {
                        // The token list and its count (int entry 1) are built once and cached in
                        // slot 4; later prepare calls reuse them.
                        final ByteBlock byteBlock4 = (ByteBlock)ByteLayoutEngine.readTableEntry(0, (Context)((ScriptNode)this.slots[1]).slots[1]);
                        final ByteBlock byteBlock5 = new ByteBlock(ByteLayoutEngine.stringToBuffer(","));
                        final ScriptNode scriptNode2 = new ScriptNode(byteBlock4, byteBlock5);
                        ByteLayoutEngine.setIntArray0(1, ByteLayoutEngine.countTokens(scriptNode2), this);
                        final ByteBlock[] tokens = ByteLayoutEngine.splitBlocks(scriptNode2, ByteLayoutEngine.getIntEntry0(1, this), this);
                        this.slots[4] = tokens;
                    }
                    boolean found = false;
                    // The labelled block leaves both loops on the first matching pair.
                    search: {
                        if (ByteLayoutEngine.getIntEntry0(0, this) > 0) {
                            for (int n7 = 0; n7 < ByteLayoutEngine.getIntEntry0(1, this); ++n7) {
                                final ByteBlock byteBlock6 = ((ByteBlock[])this.slots[4])[n7];
                                for (int n8 = 0; n8 < ByteLayoutEngine.getIntEntry0(0, this); ++n8) {
                                    if (ByteLayoutEngine.blockEquals(((ByteBlock[])this.slots[3])[n8], byteBlock6)) {
                                        found = true;
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                    if (!found) {
                        ByteLayoutEngine.setIntArray0(2, 0, this);
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Makes resolveTarget the root screen's parent and calls moveNode with the difference in
     * depth. Depth counts the node plus each slot-2 link, so a chain of three gives 3, and moving
     * from a depth-1 parent gives 2. The old parent is walked the same way, so it must be set
     * before this runs.
     */
    public void linkChildren() {
        final StackPile rootScreen = ByteLayoutEngine.getRootScreen();
        final ScriptNode resolveTarget = this.resolveTarget();
        final ScriptNode parent = rootScreen.parent;
        rootScreen.parent = resolveTarget;
        ScriptNode slot3 = resolveTarget;
        int n = 0;
        do {
            ++n;
        } while ((slot3 = (ScriptNode)slot3.slots[2]) != null);
        ScriptNode slot4 = parent;
        int n3 = 0;
        do {
            ++n3;
        } while ((slot4 = (ScriptNode)slot4.slots[2]) != null);
        ByteLayoutEngine.moveNode(parent, resolveTarget, n - n3);
    }
    
    public ScriptNode(final ByteBlock byteBlock, final ByteBlock byteBlock2) {
        // Kind 71 holds a value and a separator via setNames; prepare builds it with a comma to
        // feed countTokens and splitBlocks.
        ByteLayoutEngine.initNode((short)71, 4, 1, 0, 1, 1, 0, -1, this);
        ByteLayoutEngine.setNames(byteBlock, byteBlock2, false, this);
    }
    
    public ScriptNode(final short[] array, final short[] array2, final int n, final int n2) {
        ByteLayoutEngine.initNode((short)24, 8, 9, 0, 2, 5, 0, -1, this);
        ByteLayoutEngine.setShortAt0One(this);
        ByteLayoutEngine.setShortArray0(6, (short)(-1), this);
        // prepare runs first and nulls slots 6 and 7, then the copied arrays are stored. draw uses
        // slot 7 for the outer patch and slot 6 for the inner one, inset by int5 entry 1
        // horizontally and entry 0 vertically.
        this.prepare();
        this.slots[6] = ByteLayoutEngine.copyShorts3(array);
        this.slots[7] = ByteLayoutEngine.copyShorts3(array2);
        ByteLayoutEngine.setIntArray5(1, n, this);
        ByteLayoutEngine.setIntArray5(0, n2, this);
    }
    
    public boolean isReady() {
        // Non-92 nodes report short entry 1; state 92 asks its TimedGroup.
        if (this.state != 92) {
            return ByteLayoutEngine.getShortEntry(1, this) != 0;
        }
        return ((TimedGroup)this.slots[3]).isReady();
    }
    
    /**
     * Rule ids 22 and 23 add or subtract n seconds' worth (n * 1000) to int1 entry 1, and 24 sets
     * it to n * 1000 by adding the difference: 5000 with id 24 and n 2 adds -3000. Returns true
     * only when it changed the value; state 30 nodes are never changed.
     */
    public boolean adjustTime(final int a, final int n) {
        boolean b = false;
        if (this.state != 30) {
            if (a == 22 || a == 23 || a == 24) {
                int e = 0;
                if (22 == a) {
                    e = n * 1000;
                }
                else if (23 == a) {
                    e = n * -1000;
                }
                else {
                    e = n * 1000 - ByteLayoutEngine.getIntEntry1(1, this);
                }
                ByteLayoutEngine.setFirstInt(1, ByteLayoutEngine.getIntEntry1(1, this) + e, this);
                b = true;
            }
        }
        return b;
    }
    
    public ScriptNode(final ByteBlock byteBlock, final byte b, final int n) {
        // Kind 27 whose contents come from loadFromStore with the given block, byte and index.
        ByteLayoutEngine.initNode((short)27, 5, 2, 0, 4, 1, 0, -1, this);
        ByteLayoutEngine.loadFromStore(byteBlock, b, n, true, this);
    }
    
    public int getDuration() {
        if (this.state != 56) {
            return ByteLayoutEngine.getIntEntry1(1, this);
        }
        return ((Holder)ByteLayoutEngine.getRootScreen().childNode.slots[5]).node.getDuration();
    }
    
    /**
     * Resolves the node that isLoaded polls for this state; state 30 uses its int entry 1 (57
     * unless changed) as the id and also caches that node's Context in slot 3 for prepare and
     * loadMeta.
     */
    public void allocate() {
        switch (this.state) {
            case 77: {
                this.slots[2] = ByteLayoutEngine.resolveNode(32769, (short)11, 0, ByteLayoutEngine.getListPage());
                break;
            }
            case 30: {
                this.slots[2] = ByteLayoutEngine.resolveNode(ByteLayoutEngine.getIntEntry0(1, this), (short)11, 0, ByteLayoutEngine.getListPage());
                this.slots[3] = (Context)((ScriptNode)this.slots[2]).slots[1];
                break;
            }
            case 99: {
                this.slots[0] = ByteLayoutEngine.resolveNode(0, (short)11, 0, ByteLayoutEngine.getListPage());
                break;
            }
            default: {
                this.slots[1] = ByteLayoutEngine.resolveNode(65538, (short)11, 0, ByteLayoutEngine.getListPage());
                break;
            }
        }
    }
    
    /**
     * Computes a level from int1 entry 1 against thresholds getStepB(1..5). The climb starts at
     * the current count, so the level only rises, except for dropping to 0 below step 1. Count 2
     * with steps 3 and 4 met gives 4. Level 6 also needs 10000001 or more.
     */
    public void updateLevel() {
        int count = getCount();
        if (ByteLayoutEngine.getIntEntry1(1, this) < ByteLayoutEngine.getStepB(1)) {
            count = 0;
        }
        else {
            int n = count;
            while (n < 5 && ByteLayoutEngine.getIntEntry1(1, this) >= ByteLayoutEngine.getStepB(n + 1)) {
                ++n;
            }
            if (n == 5 && ByteLayoutEngine.getIntEntry1(1, this) >= 10000001) {
                n = 6;
            }
            count = n;
        }
        // The flag passed to updateEnabled is true only when the level rose; an unchanged or lower
        // level passes false.
        boolean b = false;
        if (count != ByteLayoutEngine.getIntEntry1(2, this)) {
            b = (count > ByteLayoutEngine.getIntEntry1(2, this));
            ByteLayoutEngine.setFirstInt(2, count, this);
        }
        ByteLayoutEngine.updateEnabled(b, this);
    }
    
    public ScriptNode(final ScriptNode scriptNode, final int n) {
        // Kind 15 bound to a source node and index; the three-argument variant also passes a
        // second node to bindSource.
        ByteLayoutEngine.initNode((short)15, 5, 0, -1, 2, 0, 0, -1, this);
        ByteLayoutEngine.bindSource(scriptNode, n, null, this);
    }
    
    public ScriptNode currentChild() {
        return this.getChild(-1);
    }
    
    /**
     * -1 means the current index, read from short entry 0 and narrowed to a byte, into the
     * ScriptNode array in slot 1.
     */
    public ScriptNode getChild(final int n) {
        int n2 = n;
        if (n == -1) {
            n2 = (byte)ByteLayoutEngine.getShortEntry(0, this);
        }
        return ((ScriptNode[])this.slots[1])[n2];
    }
    
    public ScriptNode(final ByteBlock byteBlock, final ScriptNode[] children, final int index, final int n) {
        // Kind 74 stores a copy of the block but the caller's array itself, so every node built
        // with the same array sees the same children.
        ByteLayoutEngine.initNode((short)74, 3, 0, -1, 2, 0, 0, -1, this);
        this.slots[1] = null;
        this.slots[2] = new ByteBlock(byteBlock);
        ByteLayoutEngine.setIntArray0(0, index, this);
        this.slots[1] = children;
    }
    
    public ScriptNode(final ScriptNode owner, final int n, final int n2) {
        // Builds the scroller that start and update's state-88 branch run. `n` goes to int5 entry
        // 6 (bit 0 repeats blinking) and `n2` to entry 1 (initial delay); entry 4 takes the width
        // of the owner's slot-2 node.
        ByteLayoutEngine.initNode((short)88, 8, 11, 0, 7, 5, 0, -1, this);
        ByteLayoutEngine.setShortAt0One(this);
        ByteLayoutEngine.setShortArray0(6, (short)(-1), this);
        this.slots[6] = null;
        ByteLayoutEngine.setIntArray5(6, n, this);
        ByteLayoutEngine.setIntArray5(2, 0, this);
        this.slots[7] = owner;
        this.slots[6] = new ByteBlock[2];
        ByteLayoutEngine.setIntArray5(4, ByteLayoutEngine.getShortAt4((ScriptNode)owner.slots[2]), this);
        ByteLayoutEngine.setIntArray5(1, n2, this);
        ByteLayoutEngine.setIntArray5(0, 0, this);
    }
    
    public ScriptNode(final ScriptNode[] frames) {
        // Kind 4 with its frame nodes in slot 4; draw's state-4 branch indexes them from 0 to 7.
        ByteLayoutEngine.initNode((short)4, 8, 6, 0, 1, 3, 0, -1, this);
        ByteLayoutEngine.setShortAt0One(this);
        ByteLayoutEngine.setShortArray0(5, (short)0, this);
        this.slots[4] = frames;
    }
    
    /**
     * Valid only when slot 3 holds a TimedGroup.
     */
    public void attachChild(final ScriptNode scriptNode) {
        ((TimedGroup)this.slots[3]).attachChild(scriptNode);
    }
    
    /**
     * Only a state-12 node with short 9 set and a linked node in slot 5 redirects; all others
     * resolve to themselves. linkChildren uses this as the new root parent.
     */
    public ScriptNode resolveTarget() {
        if (this.state != 12 || ByteLayoutEngine.getShortEntry(9, this) == 0 || this.slots[5] == null) {
            return this;
        }
        return (ScriptNode)this.slots[5];
    }
    
    public ScriptNode(final ByteBlock byteBlock, final ByteBlock byteBlock2, final ByteBlock byteBlock3, final ByteBlock byteBlock4, final ByteBlock byteBlock5, final ScriptNode scriptNode) {
        // Kind 62 keeps copies of four of the five blocks in slots 0 to 3.
        ByteLayoutEngine.initNode((short)62, 4, 0, -1, 0, -1, 0, -1, this);
        this.slots[1] = new ByteBlock(byteBlock);
        this.slots[3] = new ByteBlock(byteBlock2);
        this.slots[2] = new ByteBlock(byteBlock5);
        this.slots[0] = new ByteBlock(byteBlock4);
        new ByteBlock(byteBlock3);
    }
    
    /**
     * Follows slot 4 once, then slot 1 `n` times, so 0 returns slot 4 itself. handleEvent uses 0
     * for the frame node and 1 for the list box.
     */
    public ScriptNode getNode(final int n) {
        ScriptNode scriptNode = (ScriptNode)this.slots[4];
        for (int i = 0; i < n; ++i) {
            scriptNode = (ScriptNode)scriptNode.slots[1];
        }
        return scriptNode;
    }
    
    public ScriptNode(final ScriptNode scriptNode, final int n, final ScriptNode scriptNode2) {
        ByteLayoutEngine.initNode((short)15, 5, 0, -1, 2, 0, 0, -1, this);
        ByteLayoutEngine.bindSource(scriptNode, n, scriptNode2, this);
    }
    
    /**
     * State 12 handles events -121 to -119 with parameter 5, setting its flag for -120 and -119
     * and clearing it for -121. State 105 runs a chain of screens linked through slot 5 using
     * events -118 to -115; anything else returns false.
     */
    public boolean handleCommand(final ScriptNode source, final int event, final int param) {
        boolean b2 = false;
        switch (this.state) {
            case 12: {
                if (event >= -121 && event <= -119 && param == 5) {
                    ByteLayoutEngine.setFlag(event != -121, this);
                    b2 = true;
                    break;
                }
                break;
            }
            case 105: {
                switch (event) {
                    case -117: {
                        final StackPile rootScreen = ByteLayoutEngine.getRootScreen();
                        // Phase 1 takes the root's current target as the previous screen, other
                        // phases take this node's slot 5. This node inherits that screen's slot-2
                        // link only when it has none of its own.
                        final byte phase = rootScreen.phase;
                        final ScriptNode s5 = (phase == 1) ? rootScreen.target : ((ScriptNode)this.slots[5]);
                        if (s5 != null) {
                            ScriptNode previous = null;
                            if (this.slots[2] == null) {
                                previous = (ScriptNode)s5.slots[2];
                            }
                            // In phase 1 the previous screen sends -116 to this node, which
                            // unwinds the chain between them, and this node becomes the target;
                            // phase 2 only detaches the previous screen.
                            if (phase == 1) {
                                ByteLayoutEngine.dispatchEvent(s5, -116, -1, this);
                                rootScreen.target = this;
                            }
                            else if (phase == 2) {
                                ByteLayoutEngine.attachChild(null, s5);
                            }
                            if (previous != null) {
                                ByteLayoutEngine.attachChild(previous, this);
                            }
                        }
                        // Whatever the phase, the root count resets, this node is relinked as root
                        // parent and the phase returns to 0.
                        rootScreen.count = 0;
                        this.linkChildren();
                        rootScreen.phase = 0;
                        b2 = true;
                        break;
                    }
                    case -118: {
                        ByteLayoutEngine.attachChild(null, source);
                        b2 = true;
                        break;
                    }
                    case -116: {
                        ScriptNode next;
                        // Walks from the source along slot-5 links up to this node, clearing each
                        // link before sending -118, which detaches that node. The source must lie
                        // on a chain that reaches this node.
                        for (ScriptNode current = source; current != this; current = next) {
                            next = (ScriptNode)current.slots[5];
                            current.slots[5] = null;
                            ByteLayoutEngine.dispatchEvent(current, -118, -1, next);
                        }
                        b2 = true;
                        break;
                    }
                    case -115: {
                        // A node with a predecessor detaches and passes the event on to it. Only
                        // the node at the start of the chain unwinds the root target back to
                        // itself and then decides between resuming the previous screen and
                        // closing.
                        if (this.slots[5] != null) {
                            ByteLayoutEngine.attachChild(null, this);
                            ByteLayoutEngine.dispatchEvent(source, event, param, (ScriptNode)this.slots[5]);
                        }
                        else {
                            final StackPile rootScreen = ByteLayoutEngine.getRootScreen();
                            ByteLayoutEngine.dispatchEvent(rootScreen.target, -116, -1, this);
                            rootScreen.target = this;
                            rootScreen.phase = 0;
                            final StackPile rootScreen2 = ByteLayoutEngine.getRootScreen();
                            final ScriptNode s6 = rootScreen2.target;
                            final ScriptNode s7 = (ScriptNode)s6.slots[5];
                            // If the target has a predecessor, phase 1 starts and -117 with
                            // parameter -3 goes to it; otherwise the chain is relinked, the target
                            // cleared and the node detached.
                            if (s7 != null) {
                                final StackPile rootScreen3 = ByteLayoutEngine.getRootScreen();
                                rootScreen3.phase = 1;
                                rootScreen3.linkChildren();
                                ByteLayoutEngine.dispatchEvent(rootScreen3.target, -117, -3, s7);
                            }
                            else {
                                rootScreen2.linkChildren();
                                rootScreen2.target = null;
                                ByteLayoutEngine.attachChild(null, s6);
                            }
                        }
                        b2 = true;
                        break;
                    }
                    default: {
                        b2 = false;
                        break;
                    }
                }
                break;
            }
        }
        return b2;
    }
    
    public boolean handleEvent(final ScriptNode source, final int event, final int param) {
        // Only state 30 runs the body; states 81 and 100 forward to slot 5, and every other state
        // answers false.
        switch (this.state) {
            case 30: {
                break;
            }
            case 81:
            case 100: {
                return ((ScriptNode)this.slots[5]).handleEvent(source, event, param);
            }
            default: {
                return false;
            }
        }
        boolean handled = false;
        // Selection events from a node reachable as kind 12 update its look according to the
        // signed kind in short entry 6 of the source.
        if (event == -127 || event == -126 || event == -128 || event == -125 || event == -122) {
            if (source instanceof ScriptNode && ByteLayoutEngine.isReachable(source.state, (byte)12)) {
                final byte kind = (byte)ByteLayoutEngine.getShortEntry(6, source);
                // Event -127 from kinds -1, 6 or -2 takes the else branch below. Every other case
                // picks a frame for kinds -5 to -8 on -125, -126 or -122 with parameter 1: short 9
                // with short 10 gives 1, short 9 alone 0, neither 2.
                if ((kind != -1 && kind != 6 && kind != -2) || event != -127) {
                    if ((kind == -6 || kind == -5 || kind == -7 || kind == -8)
                            && (event == -125 || event == -126 || (event == -122 && param == 1))) {
                        final CountingHand hand = (CountingHand)source.getNode(0);
                        if (ByteLayoutEngine.getShortEntry(9, source) != 0) {
                            if (ByteLayoutEngine.getShortEntry(10, source) != 0) {
                                ByteLayoutEngine.selectFrame(1, hand);
                            }
                            else {
                                ByteLayoutEngine.selectFrame(0, hand);
                            }
                        }
                        else {
                            ByteLayoutEngine.selectFrame(2, hand);
                        }
                    }
                }
                else {
                    // A resource node is resolved and its two table entries read. Kind -2 sources
                    // also bring a list box whose items are updated along with the source's own
                    // node; the resource is removed from the list page at the end in every path.
                    final ScriptNode resolveNode = ByteLayoutEngine.resolveNode(1703988, (short)11, 0, ByteLayoutEngine.getListPage());
                    final Context context = (Context)resolveNode.slots[1];
                    boolean hasList = false;
                    ListBox list = null;
                    int count = -1;
                    final ScriptNode first = (ScriptNode)ByteLayoutEngine.readTableEntry(0, context);
                    final ScriptNode second = (ScriptNode)ByteLayoutEngine.readTableEntry(1, context);
                    final ScriptNode node = source.getNode(0);
                    if ((byte)ByteLayoutEngine.getShortEntry(6, source) == -2) {
                        hasList = true;
                        list = (ListBox)source.getNode(1);
                        count = list.count;
                    }
                    if (ByteLayoutEngine.getShortEntry(9, source) != 0) {
                        // With short 11 set, the second entry is used for the node and every list
                        // item. Otherwise the node gets the first entry, or for kinds 6 and -12 an
                        // entry from another resource released right away, while list items always
                        // get the first.
                        if (ByteLayoutEngine.getShortEntry(11, source) != 0) {
                            ByteLayoutEngine.setParent(second, node);
                            if (hasList) {
                                for (int i = 0; i < count; ++i) {
                                    ByteLayoutEngine.setParent(second, ByteLayoutEngine.getTableEntry(i, list).getNode(0));
                                }
                            }
                        }
                        else {
                            ScriptNode target = first;
                            if ((byte)ByteLayoutEngine.getShortEntry(6, source) == 6 || (byte)ByteLayoutEngine.getShortEntry(6, source) == -12) {
                                final ScriptNode alternate = ByteLayoutEngine.resolveNode(1736757, (short)11, 0, ByteLayoutEngine.getListPage());
                                target = (ScriptNode)ByteLayoutEngine.readTableEntry(0, (Context)alternate.slots[1]);
                                ByteLayoutEngine.removeFromList(alternate, ByteLayoutEngine.getListPage());
                            }
                            ByteLayoutEngine.setParent(target, node);
                            if (hasList) {
                                for (int j = 0; j < count; ++j) {
                                    ByteLayoutEngine.setParent(first, ByteLayoutEngine.getTableEntry(j, list).getNode(0));
                                }
                            }
                        }
                    }
                    ByteLayoutEngine.removeFromList(resolveNode, ByteLayoutEngine.getListPage());
                }
            }
            // Requires this node to be a Handler whenever flag mask 2 is set, because of the cast.
            if (ByteLayoutEngine.hasFlagMask(2, this) && event == -127 && param == 1) {
                final ScriptNode handlerNode = ((Handler)this).node;
                if (handlerNode != null) {
                    ByteLayoutEngine.linkHandler(source, handlerNode);
                }
            }
        }
        switch (event) {
            case -125: {
                handled = false;
                // Only parameter 0 is checked, against the menu page, using the source's short
                // entry 13.
                if (param == 0) {
                    handled = this.matches(ByteLayoutEngine.getShortEntry(13, source));
                }
                break;
            }
            case -121:
            case -120:
            case -119: {
                // -121 is a press, and -120 runs the key-code logic below; -119 skips straight to
                // the fallbacks. The key-code node is slot 1 of the root screen's child node, the
                // state-90 node built by the state-21 constructor.
                final boolean pressed = event == -121;
                boolean b5 = false;
                if (event != -119) {
                    final ScriptNode scoreNode = (ScriptNode)ByteLayoutEngine.getRootScreen().childNode.slots[1];
                    b5 = false;
                    if (!pressed) {
                        // Short entry 0 set means code-entry mode: each key restarts the 3000-unit
                        // timeout, and only keys 7 to 16 are recorded. Any other key leaves
                        // `reset` true and clears the buffer.
                        if (ByteLayoutEngine.getShortEntry(0, scoreNode) != 0) {
                            ByteLayoutEngine.setFirstInt(0, 0, scoreNode);
                            boolean reset = true;
                            matching: {
                                if (param >= 7 && param <= 16) {
                                    final int[] keys = (int[])scoreNode.slots[4];
                                    final int keyCount = ByteLayoutEngine.getIntEntry1(1, scoreNode);
                                    ByteLayoutEngine.setFirstInt(1, keyCount + 1, scoreNode);
                                    keys[keyCount] = param;
                                    // Each stored rule is compared with the typed keys. A full
                                    // prefix plus digitCount keys completes it; a matching partial
                                    // prefix keeps the buffer alive.
                                    final RuleTable[] rules = (RuleTable[])ByteLayoutEngine.getRootScreen().childNode.slots[9];
                                    for (int k = 0; k < 28; ++k) {
                                        final RuleTable rule = rules[k];
                                        if (rule != null) {
                                            final int[] typed = (int[])scoreNode.slots[4];
                                            final int typedCount = ByteLayoutEngine.getIntEntry1(1, scoreNode);
                                            final int[] pattern = rule.pattern;
                                            final int prefixLength = rule.prefixLength;
                                            final int digitCount = rule.digitCount;
                                            int compared = prefixLength;
                                            if (typedCount < prefixLength) {
                                                compared = typedCount;
                                            }
                                            // 0: mismatch, 1: matching prefix so far, 2: complete code with digits
                                            int matchState;
                                            int l = 0;
                                            while (true) {
                                                // Pattern {8,9,10,13} with prefix 4 and typed {8,9}
                                                // compares 2 keys, matches, and gives state 1; six
                                                // typed keys with 2 digits give state 2.
                                                if (l >= compared) {
                                                    if (typedCount == prefixLength + digitCount) {
                                                        matchState = 2;
                                                    }
                                                    else {
                                                        matchState = 1;
                                                    }
                                                    break;
                                                }
                                                if (typed[l] != pattern[l]) {
                                                    matchState = 0;
                                                    break;
                                                }
                                                ++l;
                                            }
                                            if (matchState == 2) {
                                                final int[] digits = (int[])scoreNode.slots[4];
                                                final int digitEnd = ByteLayoutEngine.getIntEntry1(1, scoreNode);
                                                final int ruleDigits = rule.digitCount;
                                                int value = 0;
                                                // The last digitCount keys become a decimal number
                                                // at key - 7 per digit, so keys 9 and 12 give 2 and
                                                // 5, which is 25.
                                                for (int m = ruleDigits - 1; m >= 0; --m) {
                                                    final int key = digits[digitEnd - 1 - m];
                                                    final int digit = (key >= 7 && key <= 16) ? (key - 7) : -1;
                                                    value = value * 10 + digit;
                                                }
                                                // Rules of kind other than 1 toggle; id 16 stays off
                                                // for values outside 0 to 4. Enabling sends event 3
                                                // with the id to the root parent and disabling sends
                                                // 4, while kind 1 always stores the value and sends
                                                // 3.
                                                if (rule.kind != 1) {
                                                    rule.enabled = !rule.enabled;
                                                    if (rule.id == 16 && (value < 0 || value >= 5)) {
                                                        rule.enabled = false;
                                                    }
                                                    if (rule.enabled) {
                                                        rule.value = value;
                                                        final ScriptNode parent = ByteLayoutEngine.getRootScreen().parent;
                                                        ByteLayoutEngine.dispatchEvent(null, 3, rule.id, parent);
                                                    }
                                                    else {
                                                        final ScriptNode parent = ByteLayoutEngine.getRootScreen().parent;
                                                        ByteLayoutEngine.dispatchEvent(null, 4, rule.id, parent);
                                                    }
                                                }
                                                else {
                                                    rule.value = value;
                                                    final ScriptNode parent = ByteLayoutEngine.getRootScreen().parent;
                                                    ByteLayoutEngine.dispatchEvent(null, 3, rule.id, parent);
                                                }
                                                // The first completed rule clears the buffer and
                                                // ends the search, so later rules are not tried for
                                                // that key.
                                                ByteLayoutEngine.finalizeBlock(scoreNode);
                                                break matching;
                                            }
                                            if (matchState == 1) {
                                                reset = false;
                                            }
                                        }
                                    }
                                }
                                if (reset) {
                                    ByteLayoutEngine.finalizeBlock(scoreNode);
                                }
                            }
                            // Code-entry mode consumes the key; the sequence branches below leave
                            // b5 false, so those keys still reach the fallbacks.
                            b5 = true;
                        }
                        else if (scoreNode.slots[3] != null) {
                            // Sequence mode: each key moves the position on, a correct key
                            // restarts the timeout and shows the marker, and a wrong key resets
                            // the position to 0 and hides it. With 7, 8, 9, 10, the input 7 then 9
                            // fails at the second key.
                            final int[] sequence = (int[])scoreNode.slots[3];
                            final int position = ByteLayoutEngine.getIntEntry1(1, scoreNode);
                            ByteLayoutEngine.setFirstInt(1, position + 1, scoreNode);
                            if (param == sequence[position]) {
                                ByteLayoutEngine.setFirstInt(0, 0, scoreNode);
                                final ScriptNode marker = (ScriptNode)scoreNode.slots[2];
                                ByteLayoutEngine.getRootScreen().sprite.attachChild(marker);
                                // A complete sequence stores the state page's configured value in
                                // entry 3 and turns on code-entry mode for later keys.
                                if (ByteLayoutEngine.getIntEntry1(1, scoreNode) == ByteLayoutEngine.getIntEntry1(2, scoreNode)) {
                                    ByteLayoutEngine.setFirstInt(3, ByteLayoutEngine.configureAndGet(0, ByteLayoutEngine.getStatePage()), scoreNode);
                                    ByteLayoutEngine.setShortArray0(0, (short)1, scoreNode);
                                    ByteLayoutEngine.setFirstInt(1, 0, scoreNode);
                                    ByteLayoutEngine.setFirstInt(0, 0, scoreNode);
                                    ByteLayoutEngine.setFirstInt(1, 0, scoreNode);
                                }
                            }
                            else {
                                ByteLayoutEngine.setFirstInt(1, 0, scoreNode);
                                ByteLayoutEngine.removeFromList((ScriptNode)scoreNode.slots[2], ByteLayoutEngine.getRootScreen().sprite);
                            }
                        }
                        else {
                            ByteLayoutEngine.setFirstInt(1, 0, scoreNode);
                            ByteLayoutEngine.removeFromList((ScriptNode)scoreNode.slots[2], ByteLayoutEngine.getRootScreen().sprite);
                        }
                    }
                }
                // Unconsumed presses go to tryAlt and -120 releases to tryHandle; both return
                // false in this class.
                if (!b5) {
                    if (pressed) {
                        b5 = this.tryAlt(param);
                    }
                    else if (event == -119) {
                        b5 = false;
                    }
                    else {
                        b5 = this.tryHandle(param);
                    }
                }
                if (!b5) {
                    // Still-unhandled keys 6 and 5 drive buttons 1 and 0 of slot 4, down on press
                    // and up on release, and count as handled.
                    if (param == 6) {
                        final ScriptNode button = ((ScriptNode[])this.slots[4])[1];
                        ByteLayoutEngine.setKeyState(!pressed, button);
                        handled = true;
                        break;
                    }
                    if (param == 5) {
                        final ScriptNode button = ((ScriptNode[])this.slots[4])[0];
                        ByteLayoutEngine.setKeyState(!pressed, button);
                        handled = true;
                        break;
                    }
                }
                handled = b5;
                break;
            }
            case 3: {
                // Event 3, sent when a rule is enabled, passes the rule id and its stored value to
                // adjustTime, looked up in the root child node's rule table.
                handled = this.adjustTime(param, ((RuleTable[])ByteLayoutEngine.getRootScreen().childNode.slots[9])[param].value);
                break;
            }
            case 4: {
                handled = false;
                break;
            }
            default: {
                break;
            }
        }
        return handled;
    }
    
    public int getMode() {
        // Short entry 0 narrowed to a signed byte, the same index getChild uses.
        return (byte)ByteLayoutEngine.getShortEntry(0, this);
    }
    
    public boolean isBelowLimit() {
        // True while int entry 0 is at most 78.
        return ByteLayoutEngine.getIntEntry0(0, this) <= 78;
    }
    
    /**
     * Seeds sharedNode's int entry 0 with the current time cut to an int, then swaps each of the
     * first 155 shorts with the one at the index randomShort returns. The count goes back to 156
     * afterwards.
     */
    public void shuffle() {
        ByteLayoutEngine.initRandom(this);
        ByteLayoutEngine.setIntArray0(0, (int)System.currentTimeMillis(), ByteLayoutEngine.sharedNode);
        for (int i = 0; i < 155; ++i) {
            final short r = ByteLayoutEngine.randomShort((short)i, (short)155);
            final short n = ((short[])this.slots[1])[i];
            ((short[])this.slots[1])[i] = ((short[])this.slots[1])[r];
            ((short[])this.slots[1])[r] = n;
        }
        ByteLayoutEngine.setIntArray0(0, 156, this);
    }
    
    public int getIndex() {
        return ByteLayoutEngine.getIntEntry0(0, this);
    }
    
    public boolean isSingle() {
        return ByteLayoutEngine.getIntEntry0(2, this) == 1;
    }
    
    public boolean hasFlag(final int n) {
        // Bit 9 (0x200) of the short that getPoint returns; updateFlag writes the opposite of it
        // back into the short array in slot 1.
        return (ByteLayoutEngine.getPoint(n, this) & 0x200) != 0x0;
    }
    
    public void updateFlag(final int n) {
        ((short[])this.slots[1])[n] = ByteLayoutEngine.withBit9(ByteLayoutEngine.getPoint(n, this), !this.hasFlag(n));
    }
    
    public ByteBlock getName() {
        return (ByteBlock)this.slots[5];
    }
    
    public boolean matches(final int n) {
        // Checks whether the menu page has an entry for `n`; handleEvent's -125 case passes the
        // source's short entry 13.
        return ByteLayoutEngine.hasEntry(n, ByteLayoutEngine.getMenuPage());
    }
    
    /**
     * Reads metadata from the resolved node's Context. State 30 takes entry 0 into slot 6, which
     * turns on the prepare path, and only then sets the context mode to 3.
     */
    public void loadMeta() {
        switch (this.state) {
            case 77: {
                this.slots[0] = (ScriptNode)ByteLayoutEngine.readTableEntry(0, (Context)((ScriptNode)this.slots[2]).slots[1]);
                this.slots[1] = (SampleFilter)ByteLayoutEngine.readTableEntry(1, (Context)((ScriptNode)this.slots[2]).slots[1]);
                break;
            }
            case 30: {
                final Context context = (Context)this.slots[3];
                this.slots[6] = (ScriptNode)ByteLayoutEngine.readTableEntry(0, context);
                context.mode = 3;
                break;
            }
        }
    }
    
    public void createSub() {
        // State 100 is one of the wrapper kinds that forward update and handleEvent to their slot
        // 5.
        this.slots[5] = new ScriptNode(100);
    }
    
    /**
     * The transition machine calls these hooks at fixed stages; the defaults here do nothing and
     * return true or false, so a plain node passes through every stage without waiting.
     */
    public void onEnter() {
    }
    
    public void onExit() {
    }
    
    public boolean isDone() {
        return true;
    }
    
    public boolean hasExited() {
        return true;
    }
    
    public void finishChild() {
        ((ScriptNode)this.slots[5]).linkChildren();
    }
    
    public boolean canAdvance(final int n) {
        return true;
    }
    
    public void onTick(final int n) {
    }
    
    public boolean tryHandle(final int n) {
        return false;
    }
    
    public boolean tryAlt(final int n) {
        return false;
    }
    
    public ScriptNode(final TimedGroup timedGroup) {
        // Same as the two-argument TimedGroup constructor with -1, which update reads as no time
        // limit.
        ByteLayoutEngine.initNode((short)92, 4, 0, -1, 2, 0, 0, -1, this);
        ByteLayoutEngine.bindGroup(timedGroup, -1, this);
    }
    
    /**
     * Shifts the bias left by 16 before passing it on, so 3 becomes 196608.
     */
    public void setBias(final int bias) {
        ((TimedGroup)this.slots[3]).setBias(bias << 16);
    }
    
    /**
     * State 15 with code 101 either updates its state from the filter's sum or writes its int
     * entry 0 into output slot 4. State 4 with 102 syncs bit 8 of short 5 with the filter's
     * playing status; other codes anchor, state 68 ignores all, and the rest use applyDefault.
     */
    public void apply(final int n, final boolean b, final SampleFilter sampleFilter) {
        switch (this.state) {
            case 15: {
                if (n == 101) {
                    if (b) {
                        ByteLayoutEngine.setStateIfChanged(ByteLayoutEngine.getSum(sampleFilter), this);
                        break;
                    }
                    final int value = ByteLayoutEngine.getIntEntry0(0, this);
                    sampleFilter.output[4] = value;
                }
                break;
            }
            case 4: {
                if (n == 102) {
                    if (b) {
                        // When `b` is true, bit 8 of short 5 is set when the filter is not
                        // playing; otherwise the filter's flag bit is written from whether bit 8
                        // is clear.
                        ByteLayoutEngine.setShortField(ByteLayoutEngine.withBit8(ByteLayoutEngine.getShortEntry(5, this), !ByteLayoutEngine.isPlaying2(sampleFilter)), this);
                        break;
                    }
                    ByteLayoutEngine.setFlagBit((ByteLayoutEngine.getShortEntry(5, this) & 0x100) == 0x0, sampleFilter);
                    break;
                }
                ByteLayoutEngine.applyAnchor(n, b, sampleFilter, this);
                break;
            }
            case 13:
            case 14:
            case 38:
            case 54: {
                ByteLayoutEngine.applyAnchor(n, b, sampleFilter, this);
                break;
            }
            case 68: {
                break;
            }
            default: {
                ByteLayoutEngine.applyDefault(n, b, sampleFilter, this);
                break;
            }
        }
    }
    
    public void draw(final Canvas2 canvas2) {
        switch (this.state) {
            case 54: {
                // Draws the value in int3 entry 0 as stacks of digit sprites, highest digit first,
                // five per column at 12-pixel steps and at most 20 sprites. The seventh sprite
                // (drawn = 7) sits in column 1, 13 pixels above the bottom edge.
                if (ByteLayoutEngine.getIntEntry3(0, this) > 0) {
                    final short height = ByteLayoutEngine.getShortAt1(this);
                    final short x = ByteLayoutEngine.getShortAt2(this);
                    final short y = ByteLayoutEngine.getShortAt3(this);
                    final int[] array = new int[10];
                    ByteLayoutEngine.splitDigits(ByteLayoutEngine.getIntEntry3(0, this), array);
                    int lastColumn = -1;
                    int drawn = 0;
                    for (int j = 9; j >= 0; --j) {
                        final int amount = array[j];
                        if (amount > 0) {
                            final ScriptNode digitSprite = ((ScriptNode[])this.slots[5])[j];
                            for (int k = 0; k < amount && drawn < 20; ++drawn, ++k) {
                                final int column = drawn / 5;
                                final int itemX = x + column * 12;
                                int itemY = y + height - (drawn - column * 5) * 2 - 9;
                                // With short 5 set, each column first draws the backing sprite
                                // from slot 4, 10 pixels up, and every item moves up one pixel.
                                if (ByteLayoutEngine.getShortEntry(5, this) != 0) {
                                    --itemY;
                                    if (column != lastColumn) {
                                        itemY = y + height - 10;
                                        ByteLayoutEngine.drawSprite((ScriptNode)this.slots[4], (short)itemX, (short)itemY, (short)0, (short)0, (short)12, (short)10, canvas2);
                                        lastColumn = column;
                                    }
                                }
                                ByteLayoutEngine.drawSprite(digitSprite, (short)itemX, (short)itemY, (short)0, (short)0, (short)11, (short)9, canvas2);
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                final short clipX = canvas2.clipX;
                final short clipY = canvas2.clipY;
                final short clipW = canvas2.clipW;
                final short clipH = canvas2.clipH;
                final short left = ByteLayoutEngine.totalWidth(this);
                short visibleLeft = left;
                final short top = ByteLayoutEngine.totalHeight(this);
                short visibleTop = top;
                final int clipRight = clipX + clipW;
                int right = left + ByteLayoutEngine.getShortAt4(this);
                final int clipBottom = clipY + clipH;
                int bottom = top + ByteLayoutEngine.getShortAt1(this);
                // The frame rectangle is clipped against the canvas clip, and nothing is drawn
                // when the visible width or height is zero or negative.
                if (clipX > left) {
                    visibleLeft = clipX;
                }
                if (clipY > top) {
                    visibleTop = clipY;
                }
                if (clipRight < right) {
                    right = clipRight;
                }
                if (clipBottom < bottom) {
                    bottom = clipBottom;
                }
                if ((short)(right - visibleLeft) > 0 && (short)(bottom - visibleTop) > 0) {
                    final ScriptNode[] array2 = (ScriptNode[])this.slots[4];
                    final short sMe6 = ByteLayoutEngine.getShortEntry(2, this);
                    final short sMe7 = ByteLayoutEngine.getShortEntry(3, this);
                    final short sMe8 = ByteLayoutEngine.getShortEntry(5, this);
                    // Bits 6–7 of short 5 pick the mode and bit 8 picks the alternate frame set.
                    // Modes 1 and 2 use base frame 1; update's state-4 branch writes 1, 2 or 3
                    // into short 5 through withField6.
                    final int n30 = (sMe8 & 0xC0) >> 6;
                    int baseFrame;
                    if (n30 == 0) {
                        baseFrame = 0;
                    }
                    else if (n30 == 1) {
                        baseFrame = 1;
                    }
                    else if (n30 == 2) {
                        baseFrame = 1;
                    }
                    else {
                        baseFrame = 0;
                    }
                    int n31;
                    if ((sMe8 & 0x100) != 0x0) {
                        n31 = 1;
                    }
                    else {
                        n31 = 0;
                    }
                    final int n32 = n31;
                    switch (n30) {
                        case 0: {
                            ByteLayoutEngine.drawFrame(baseFrame, canvas2, sMe6, sMe7, array2[0]);
                            return;
                        }
                        case 1: {
                            ByteLayoutEngine.drawFrame(baseFrame, canvas2, sMe6, sMe7, array2[0]);
                            return;
                        }
                        case 2: {
                            ByteLayoutEngine.drawFrame(baseFrame, canvas2, sMe6, sMe7, array2[2 + n31]);
                            return;
                        }
                        case 3: {
                            ByteLayoutEngine.drawFrame(baseFrame, canvas2, sMe6, sMe7, array2[2 + n31]);
                            // Mode 3 adds overlays. Bits 2–5 give n33 and bits 0–1 give n34, so
                            // 0xE5 gives mode 3, n33 9 and n34 1, and draws frame 1 from set 4,
                            // frame 9 from set 6 (odd n34 keeps n33) and frame 27 from set 6.
                            final int n33 = (sMe8 & 0x3C) >> 2;
                            final int n34 = (sMe8 & 0x3) >> 0;
                            if (n33 >= 9) {
                                ByteLayoutEngine.drawFrame((n33 - 9) * 4 + n34, canvas2, sMe6, sMe7, array2[4 + n32]);
                            }
                            int frame = n33;
                            if ((n34 & 0x1) == 0) {
                                frame = n33 + 13;
                            }
                            ByteLayoutEngine.drawFrame(frame, canvas2, sMe6, sMe7, array2[6 + n32]);
                            if (n33 != 12) {
                                ByteLayoutEngine.drawFrame(26 + n34, canvas2, sMe6, sMe7, array2[6 + n32]);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                break;
            }
            case 24: {
                // The box is clipped against the rectangle of the node in slot 2, and nothing is
                // drawn when either dimension is empty.
                final ScriptNode b7 = (ScriptNode)this.slots[2];
                final short sMe9 = ByteLayoutEngine.getShortAt4(b7);
                final short sMe10 = ByteLayoutEngine.getShortAt1(b7);
                final short clipX3 = canvas2.clipX;
                final short clipY3 = canvas2.clipY;
                final short clipW3 = canvas2.clipW;
                final short clipH3 = canvas2.clipH;
                final short totalWidth3 = ByteLayoutEngine.totalWidth(b7);
                short n35 = totalWidth3;
                final short totalHeight3 = ByteLayoutEngine.totalHeight(b7);
                short n36 = totalHeight3;
                final int n37 = clipX3 + clipW3;
                int n38 = totalWidth3 + sMe9;
                final int n39 = clipY3 + clipH3;
                int n40 = totalHeight3 + sMe10;
                if (clipX3 > totalWidth3) {
                    n35 = clipX3;
                }
                if (clipY3 > totalHeight3) {
                    n36 = clipY3;
                }
                if (n37 < n38) {
                    n38 = n37;
                }
                if (n39 < n40) {
                    n40 = n39;
                }
                final short n44 = (short)(n40 - n36);
                if ((short)(n38 - n35) > 0) {
                    if (n44 <= 0) {
                        return;
                    }
                    if (this.slots[7] != null) {
                        // The outer patch fills the whole box and the inner one is inset by int5
                        // entries 1 and 0 on each side; width 100 with inset 4 gives an inner
                        // width of 92.
                        ByteLayoutEngine.drawPatch((short)0, (short)0, sMe9, sMe10, ((short[])this.slots[7])[0], ((short[])this.slots[7])[1], ((short[])this.slots[7])[2], canvas2);
                        ByteLayoutEngine.drawPatch((short)(0 + ByteLayoutEngine.getIntEntry5(1, this)), (short)(0 + ByteLayoutEngine.getIntEntry5(0, this)), (short)(sMe9 - 2 * ByteLayoutEngine.getIntEntry5(1, this)),
                                (short)(sMe10 - 2 * ByteLayoutEngine.getIntEntry5(0, this)), ((short[])this.slots[6])[0], ((short[])this.slots[6])[1],
                                ((short[])this.slots[6])[2], canvas2);
                        ByteLayoutEngine.layoutBox(canvas2, this);
                        return;
                    }
                    ByteLayoutEngine.layoutBox(canvas2, this);
                }
                break;
            }
            case 14: {
                final ScriptNode scriptNode2 = (ScriptNode)this.slots[3];
                if (scriptNode2 == null) {
                    return;
                }
                // With neither flag from load set, the image is drawn as a sprite at this node's
                // position; otherwise blitRegion draws the whole image into the region given by
                // shorts 2, 3, 4 and 1.
                if (ByteLayoutEngine.getShortEntry(5, this) == 0 && ByteLayoutEngine.getShortEntry(6, this) == 0) {
                    ByteLayoutEngine.drawSprite(scriptNode2, ByteLayoutEngine.getShortAt2(this), ByteLayoutEngine.getShortAt3(this), (short)0, (short)0, ByteLayoutEngine.getShortAt4(this), ByteLayoutEngine.getShortAt1(this), canvas2);
                    return;
                }
                final short imageWidth = ByteLayoutEngine.getShortEntry(1, scriptNode2);
                final short imageHeight = ByteLayoutEngine.getShortAt0(scriptNode2);
                ByteLayoutEngine.blitRegion(scriptNode2, ByteLayoutEngine.getShortEntry(1, scriptNode2), ByteLayoutEngine.getShortAt0(scriptNode2), (short)0, (short)0, (short)0, (short)0, imageWidth, imageHeight, ByteLayoutEngine.getShortEntry(2, this),
                        ByteLayoutEngine.getShortEntry(3, this), ByteLayoutEngine.getShortEntry(4, this), ByteLayoutEngine.getShortEntry(1, this), canvas2);
                break;
            }
            case 38: {
                final ByteBlock byteBlock = (ByteBlock)this.slots[5];
                final ScriptNode scriptNode = (ScriptNode)this.slots[4];
                // A text block whose first byte is zero counts as empty and draws nothing, and a
                // missing font node also returns.
                final int n62 = (byteBlock.data[0] == 0) ? 1 : 0;
                if (n62 != 0) {
                    break;
                }
                if (scriptNode == null) {
                    return;
                }
                // Several lines are drawn when short 5 is set and short 9 holds more than one
                // line. Slot 6 packs each line's end and start as end << 16 | start, and slot 7
                // holds each line's offset for computeDelta.
                if (ByteLayoutEngine.getShortEntry(5, this) != 0 && ByteLayoutEngine.getShortEntry(9, this) > 1) {
                    final int[] array3 = (int[])this.slots[6];
                    final short shortEntry = ByteLayoutEngine.getShortEntry(9, this);
                    final short shortEntry2 = ByteLayoutEngine.getShortEntry(2, this);
                    final short shortEntry3 = ByteLayoutEngine.getShortEntry(3, this);
                    final short shortEntry4 = ByteLayoutEngine.getShortEntry(4, this);
                    final short shortEntry5 = ByteLayoutEngine.getShortEntry(1, this);
                    final short shortEntry6 = ByteLayoutEngine.getShortEntry(8, this);
                    final byte b11 = (byte)ByteLayoutEngine.getShortEntry(7, this);
                    final short[] array4 = (short[])this.slots[7];
                    if (scriptNode == null) {
                        return;
                    }
                    final int lineHeight = ByteLayoutEngine.getLineHeight(scriptNode);
                    int firstHeight = lineHeight - ByteLayoutEngine.getLineGap(scriptNode);
                    final short screenX = (short)(shortEntry2 + canvas2.originX);
                    final short originY = canvas2.originY;
                    final short screenY = (short)(shortEntry3 + originY);
                    final boolean fitsHorizontally = screenX >= canvas2.clipX && (short)(screenX + shortEntry4 - 1) <= (short)(canvas2.clipX + canvas2.clipW - 1);
                    final short clipTop = canvas2.clipY;
                    final short clipBottom = (short)(canvas2.clipY + canvas2.clipH - 1);
                    final short bottom = (short)(screenY + shortEntry5 - 1);
                    final int hidden = clipTop - screenY;
                    int line = shortEntry6;
                    int visibleTop = screenY;
                    // Lines hidden above the clip are skipped. With line height 12, gap 2 and 30
                    // pixels hidden, the first line's height is 10, so 1 + 20/12 = 2 lines are
                    // skipped.
                    if (hidden > 0) {
                        visibleTop = screenY + hidden;
                        if (hidden > firstHeight) {
                            line = shortEntry6 + 1 + (hidden - firstHeight) / lineHeight;
                            firstHeight = lineHeight;
                        }
                    }
                    if (line > shortEntry - 1) {
                        return;
                    }
                    short visibleBottom = bottom;
                    if (bottom > clipBottom) {
                        visibleBottom = clipBottom;
                    }
                    final int skipped = (line - shortEntry6) * lineHeight;
                    short lineY = (short)(screenY - canvas2.originY + skipped);
                    final int topLimit = visibleTop - originY;
                    final int bottomLimit = visibleBottom - originY;
                    int index = line;
                    int lineTop = shortEntry3 + skipped;
                    int lineBottom = lineTop + firstHeight;
                    do {
                        // The canvas clipped flag is set only for lines wholly inside the clip and
                        // is cleared after the loop, so later drawing starts unflagged.
                        canvas2.clipped = fitsHorizontally && lineTop >= topLimit && lineBottom - 1 <= bottomLimit;
                        final int n82 = array3[index] >> 16;
                        final int n83 = array3[index] & 0xFFFF;
                        // The end index is inclusive, so end 5 and start 0 render 6 characters.
                        ByteLayoutEngine.renderSpan(canvas2, byteBlock, (short)(shortEntry2 + ByteLayoutEngine.computeDelta(b11, shortEntry4, array4[index])), lineY, n83, n82 - n83 + 1, scriptNode);
                        lineY += lineHeight;
                        ++index;
                        lineTop = lineBottom;
                        lineBottom += lineHeight;
                    } while (index < shortEntry && lineTop <= bottomLimit);
                    canvas2.clipped = false;
                    return;
                }
                final short shortEntry7 = ByteLayoutEngine.getShortEntry(2, this);
                final short shortEntry8 = ByteLayoutEngine.getShortEntry(3, this);
                final short shortEntry9 = ByteLayoutEngine.getShortEntry(4, this);
                final short shortEntry10 = ByteLayoutEngine.getShortEntry(1, this);
                final byte b13 = (byte)ByteLayoutEngine.getShortEntry(7, this);
                final int textLength = ByteLayoutEngine.getIntEntry3(0, this);
                final short n86 = ((short[])this.slots[7])[0];
                if (byteBlock.data[0] == 0) {
                    return;
                }
                final short n87 = (short)(shortEntry7 + canvas2.originX);
                final short n88 = (short)(shortEntry8 + canvas2.originY);
                final short clipX4 = canvas2.clipX;
                final short clipY5 = canvas2.clipY;
                final short clipW4 = canvas2.clipW;
                final short clipH4 = canvas2.clipH;
                // A single line wholly inside the clip is drawn with the clipped flag set; one
                // only partly overlapping is drawn without it, and one outside is skipped.
                if (n87 >= clipX4 && n88 >= clipY5 && (short)(n87 + shortEntry9 - 1) <= (short)(clipX4 + clipW4 - 1)
                        && (short)(n88 + shortEntry10 - 1) <= (short)(clipY5 + clipH4 - 1)) {
                    canvas2.clipped = true;
                }
                else {
                    final boolean b14 = n87 + shortEntry9 > clipX4 && n88 + shortEntry10 > clipY5 && clipX4 + clipW4 > n87 && clipY5 + clipH4 > n88;
                    if (!b14) {
                        return;
                    }
                }
                // Draws the whole text, from 0 to the length stored by load, shifted by
                // computeDelta from short 7 and the width.
                ByteLayoutEngine.renderSpan(canvas2, byteBlock, (short)(shortEntry7 + ByteLayoutEngine.computeDelta(b13, shortEntry9, n86)), shortEntry8, 0, textLength, scriptNode);
                canvas2.clipped = false;
                break;
            }
            default: {
                // Every state without its own drawing code goes through layoutBox.
                ByteLayoutEngine.layoutBox(canvas2, this);
                break;
            }
        }
    }
}
