/**
 * Routes a UI or game event to the handler chosen by the receiving frame's kind and reports
 * whether the event was consumed. handleEvent switches on frameAB.kind. Some kinds act on the
 * event directly, reading and rewriting the frame's slots, ints and child entities. Others hand it
 * on to GameCore.dispatchKey, Engine.handleSelect or handleOp, or call handleEvent again on the
 * frame held in slots[4], so an event can climb a chain of frames until one kind consumes it or
 * returns false. isInChain walks a different link, slots[1], to test whether one entity lies on
 * another's chain. Of the static fields, only context is read here, by the kind 124 handler.
 */
public final class NodeHelpers {
    public static short[] shortTable;
    public static short counter;
    /**
     * Passed to MenuLogic.exitMidlet when a kind 124 frame receives event type -109.
     */
    public static Holder context;
    public static boolean enabled;
    public static Object lock;
    public static Entity current;
    public static Entity activeState;
    public static Entity pending;
    public static int count;
    public static short[] scratch;
    public static int[] counters;
    public static Holder display;
    public static Engine2 cursor;
    public static int[] counters2;
    public static int[] counts;

    /**
     * Returns true only when some step consumed the event; any kind not listed falls to the
     * default case and returns false. Where a case calls handleEvent on slots[4], the result
     * depends on the kind of that parent frame, so each recursion step uses a different switch
     * arm.
     */
    public static boolean handleEvent(Entity node, int eventType, int eventCode, Entity frameAB) {
        switch (frameAB.kind) {
            case 0: {
                boolean handled = false;
                // The rebuild below runs only for event -127 with code 1, and only when node is
                // the entry at the list's current selection; ints[2] of the list in slots[12]
                // holds that index and -1 means nothing is selected.
                if (eventType == -127 && eventCode == 1) {
                    int s = ((Entity) frameAB.slots[12]).ints[2];
                    if (s != -1 && node == getSlot(s, (Entity) frameAB.slots[12])) {
                        Entity menu = (Entity) frameAB.slots[13];
                        // count is read once before the loop, so addEntry runs as many times as
                        // menu.ints[1] held on entry, even if addEntry changes that field.
                        int count = menu.ints[1];
                        for (int i = 0; i < count; i++) {
                            GameCore.addEntry(menu, 0);
                        }
                        Entity[] recs0 = (Entity[]) frameAB.slots[14];
                        Entity[] recs1 = (Entity[]) frameAB.slots[15];
                        // Each of the nine positions maps through findSlot to an index into recs0
                        // and recs1. Only positions whose recs0 entry is non-null get their
                        // template from slots[17] refilled: children 0 and 1 are linked to new
                        // kind 57 entities built from the recs0 and recs1 records, and the
                        // template is then inserted into the menu at position j.
                        for (int j = 0; j < 9; j++) {
                            if (recs0[GameCore.findSlot(s, j, frameAB)] != null) {
                                Entity sel = ((Entity[]) frameAB.slots[17])[j];
                                Entity ch0 = getChild(0, sel);
                                Entity ch1 = getChild(1, sel);
                                GameCore.linkFrames(new Entity(recs0[GameCore.findSlot(s, j, frameAB)], 57), ch0);
                                GameCore.linkFrames(new Entity(recs1[GameCore.findSlot(s, j, frameAB)], 57), ch1);
                                Engine.insertChild((Entity) frameAB.slots[13], sel, j);
                            }
                        }
                        MenuLogic.setLayout((Entity) frameAB.slots[13], 8, 1);
                        handled = true;
                    }
                }
                // Short-circuit order matters: the menu in slots[13] sees the event only if the
                // rebuild did not handle it and the menu exists, and dispatchKey is asked only
                // when both declined.
                if ((handled || (((Entity) frameAB.slots[13]) != null
                        && MenuLogic.dispatchEvent(node, eventType, eventCode, (Entity) frameAB.slots[13])))
                        || GameCore.dispatchKey(node, eventType, eventCode, frameAB)) {
                    return true;
                }
                return false;
            }
            // These kinds have no handling of their own and give every event to dispatchKey.
            case 2: case 4: case 22: case 28: case 55: case 77: case 104:
            case 130: case 141: case 160: case 164: case 167: case 185: case 189:
                return GameCore.dispatchKey(node, eventType, eventCode, frameAB);
            // Only event type 1 is handled here, with the event code choosing one step. Codes 10
            // and unknown codes leave handled false, so they still go on to the parent frame in
            // slots[4].
            case 5: {
                boolean handled = true;
                if (eventType != 1) {
                    handled = false;
                } else {
                    switch (eventCode) {
                    case 5: {
                        // Row entries 0 and 2 of slots[17] each play their effect when ints[1] is
                        // at least 2. The delay handed with code 10 is 1200 if either played and 0
                        // otherwise; for example, only entry 0 at 3 gives one effect and a 1200
                        // delay.
                        boolean hasB0 = ((Entity[]) frameAB.slots[17])[0].ints[1] >= 2;
                        boolean hasB2 = ((Entity[]) frameAB.slots[17])[2].ints[1] >= 2;
                        if (hasB0) {
                            GameCore.playEffect(0, 0, 9, 600, frameAB);
                        }
                        if (hasB2) {
                            GameCore.playEffect(2, 0, 9, 600, frameAB);
                        }
                        int delay = (hasB0 || hasB2) ? 1200 : 0;
                        // Code 4 passes code 5 to enqueueEvent, and code 5 passes code 10, so
                        // these steps are chained in that order, each delayed only when it played
                        // an effect.
                        enqueueEvent(10, delay, frameAB);
                        break;
                    }
                    case 1:
                        setupLayout(frameAB);
                        break;
                    case 2:
                        GameCore.refreshPanel(frameAB);
                        break;
                    case 8:
                        Engine.swapRows(2, 3, frameAB);
                        break;
                    case 9:
                        Engine.updateAll(frameAB);
                        break;
                    case 4: {
                        Entity root = (Entity) frameAB.slots[15];
                        boolean okA = root.ints[5] > 0;
                        boolean okB = MenuLogic.hasFlag(0, root);
                        // okC needs both more than one row in root.slots[7] and flag 1 on root;
                        // because of short-circuiting, hasFlag(1) is not called when the row count
                        // is 1 or less.
                        boolean okC = MenuLogic.getRowCount((Entity) root.slots[7]) > 1
                                && MenuLogic.hasFlag(1, root);
                        if (okA) {
                            Engine.updateRow(3, 1, ((Entity) frameAB.slots[15]).ints[5], frameAB);
                            GameCore.playEffect(3, 4, 6, 600, frameAB);
                        }
                        if (okB) {
                            // The move is passed as a difference from row entry 0's current
                            // ints[0]; for example, a computed move of 7 against a stored 4 gives
                            // updateRow a value of 3.
                            int mv = Engine.computeMove(0, false, (Entity) frameAB.slots[15])
                                    - ((Entity[]) frameAB.slots[17])[0].ints[0];
                            Engine.updateRow(1, 1, mv, frameAB);
                            GameCore.playEffect(1, 2, 7, 600, frameAB);
                        }
                        if (okC) {
                            int mv = Engine.computeMove(1, false, (Entity) frameAB.slots[15])
                                    - ((Entity[]) frameAB.slots[17])[2].ints[0];
                            Engine.updateRow(3, 1, mv, frameAB);
                            GameCore.playEffect(3, 3, 8, 600, frameAB);
                        }
                        // As with code 5, the delay is 1200 when any of the three updates ran and
                        // 0 when none did.
                        int delay = (okA || okB || okC) ? 1200 : 0;
                        enqueueEvent(5, delay, frameAB);
                        break;
                    }
                    case 6:
                        Engine.swapRows(2, 3, frameAB);
                        break;
                    case 7:
                        Engine.swapRows(0, 1, frameAB);
                        break;
                    case 10:
                        Engine.updateAll(frameAB);
                        handled = false;
                        break;
                    default:
                        handled = false;
                    }
                }
                // The parent frame in slots[4] is tried only when this level did not consume the
                // event.
                if (handled || handleEvent(node, eventType, eventCode, (Entity) frameAB.slots[4])) {
                    return true;
                }
                return false;
            }
            // These kinds only forward events to their parent frame in slots[4].
            case 24: case 39: case 44: case 64: case 67: case 96:
            case 99: case 111: case 138: case 172: {
                return handleEvent(node, eventType, eventCode, (Entity) frameAB.slots[4]);
            }
            // Triggers only when the frame in slots[2] has ints[1] equal to 3 and the event code
            // equals this frame's ints[1] plus 100; for example, ints[1] of 4 matches code 104.
            case 31: case 7: {
                boolean handled = false;
                if (((Entity) frameAB.slots[2]).ints[1] == 3 && eventType == 1
                        && eventCode == frameAB.ints[1] + 100) {
                    int idx = 0;
                    // Mode 14 takes priority over mode 10, giving index 21 or 20; with neither
                    // mode, index 0 is set.
                    if (hasMode(14, frameAB)) {
                        idx = 21;
                    } else if (hasMode(10, frameAB)) {
                        idx = 20;
                    }
                    setIndex(idx, frameAB);
                    handled = true;
                }
                return handled;
            }
            // dispatchKey gets the first chance. The fallback runs only for event -128 with code 1
            // on a non-null node whose kind isAncestor accepts with 168; the instanceof test here
            // serves only to exclude null, because node is already declared as Entity.
            case 37: case 128: {
                boolean handled = GameCore.dispatchKey(node, eventType, eventCode, frameAB);
                if (!handled && eventType == -128 && node instanceof Entity
                        && isAncestor(((Entity) node).kind, (short) 168) && eventCode == 1) {
                    // The key code is derived from the node's shortSlots[5], and writeRefs stores
                    // it against this frame.
                    writeRefs(Engine.getKeyCode(node.shortSlots[5]), frameAB);
                    handled = true;
                }
                return handled;
            }
            // These kinds rely entirely on Engine.handleSelect.
            case 48: case 80: case 107: case 115: case 143: case 186: {
                return Engine.handleSelect(node, eventType, eventCode, frameAB);
            }
            case 51: {
                // The returned result comes only from these two dispatchers; the selection work
                // below runs afterwards and does not change it.
                boolean handled = MenuLogic.dispatchEvent(node, eventType, eventCode, (Entity) frameAB.slots[15])
                        || GameCore.dispatchKey(node, eventType, eventCode, frameAB);
                if (eventType == -127 && eventCode == 1 && node
                        == getSlot(((Entity) frameAB.slots[12]).ints[2], (Entity) frameAB.slots[12])) {
                    int s = ((Entity) frameAB.slots[12]).ints[2];
                    setRef(((Entity[]) frameAB.slots[18])[s], null, (Entity) frameAB.slots[20]);
                    Entity menu = (Entity) frameAB.slots[15];
                    Entity frameA = Engine.getFrameA();
                    // The layout source for the selected slot s comes from slots[16] when
                    // MenuLogic.isSet reports s in frameA's slots[0], and from slots[17]
                    // otherwise.
                    Entity lastMenu = MenuLogic.isSet(s, (Entity) frameA.slots[0])
                            ? ((Entity[]) frameAB.slots[16])[s] : ((Entity[]) frameAB.slots[17])[s];
                    layoutChildren(menu, lastMenu, false);
                    MenuLogic.clearMenu(frameAB);
                    // creation keys, indexed by the selected slot
                    final int[] slotKeys = { 1343529, 1376298, 1409067, 1441836,
                            1474605, 1507374, 1540143, 1572912, 1605681,
                            1638450, 1671219 };
                    // The table has eleven keys, so the selected index must lie from 0 to 10; any
                    // other value throws ArrayIndexOutOfBoundsException. The created frame
                    // replaces whatever slots[14] held.
                    Entity hostListFrame = Engine.createByIndex(slotKeys[((Entity) frameAB.slots[12]).ints[2]]);
                    frameAB.slots[14] = hostListFrame;
                    MenuLogic.setBounds((Entity) frameAB.slots[13], (Entity) Engine.getRoot().slots[6]);
                }
                return handled;
            }
            case 60: case 121: case 129: case 199: {
                boolean handled = false;
                // Triggers only when getValue reports 3, the event type is 1, and the code equals
                // the parent frame's ints[1]; when it does not, handleSelect decides.
                if (getValue(frameAB) == 3 && eventType == 1
                        && eventCode == ((Entity) frameAB.slots[4]).ints[1] + 0) {
                    MenuLogic.sendKey(frameAB);
                    handled = true;
                }
                if (handled || Engine.handleSelect(node, eventType, eventCode, frameAB)) {
                    return true;
                }
                return false;
            }
            case 62: {
                // The sub-entity that Engine.nextValue reads at index 6 of slots[2] gets the event
                // first, and dispatchKey is used as the fallback.
                if (MenuLogic.dispatchEvent(node, eventType, eventCode, (Entity) Engine.nextValue(6, (Entity) frameAB.slots[2]))) {
                    return true;
                }
                return GameCore.dispatchKey(node, eventType, eventCode, frameAB);
            }
            case 65: {
                // The return value is this dispatchKey result alone; the rebuild of the selected
                // entry below does not change it.
                boolean handled = GameCore.dispatchKey(node, eventType, eventCode, frameAB);
                if (eventType == -127 && eventCode == 1) {
                    int s = ((Entity) frameAB.slots[12]).ints[2];
                    if (s != -1 && node == getSlot(s, (Entity) frameAB.slots[12])) {
                        // The selected entry's slots[4] and slots[3] are copied as kind 57
                        // entities into the targets at indices 10 and 11 of frameA.
                        Entity entry = ((Entity[]) frameAB.slots[13])[s];
                        Entity frameA = (Entity) frameAB.slots[2];
                        Entity target = (Entity) Engine.nextValue(10, frameA);
                        GameCore.linkFrames(new Entity((Entity) entry.slots[4], 57), target);
                        Entity target2 = (Entity) Engine.nextValue(11, frameA);
                        GameCore.linkFrames(new Entity((Entity) entry.slots[3], 57), target2);
                        Entity shell = (Entity) frameAB.slots[14];
                        // The shell height grows by 19 for each row of target beyond the first:
                        // shortSlots[1] of 1 gives 130, and 3 gives 130 + 2 * 19 = 168.
                        setSize((short) 0, (short) (130 + (target.shortSlots[1] - 1) * 19), shell);
                        Entity plus = (Entity) Engine.nextValue(7, frameA);
                        Entity minus = (Entity) Engine.nextValue(8, frameA);
                        Entity sideFrame = GameCore.getSideFrame();
                        // addEntry runs once for each of plus and minus that isMarked reports, so
                        // it runs zero, one or two times.
                        if (GameCore.isMarked(plus)) {
                            GameCore.addEntry(shell, 0);
                        }
                        if (GameCore.isMarked(minus)) {
                            GameCore.addEntry(shell, 0);
                        }
                        Entity ssFrame = (Entity) entry.slots[2];
                        int plusFlag = 0;
                        // plusFlag becomes -30 only when sideFrame.ints[2] is non-zero,
                        // hasPositive holds, and the resource looked up under the entry's slots[2]
                        // passes isValidName. acquireLock is called only in that case, and setKind
                        // is called either way, with 0 otherwise.
                        if (sideFrame.ints[2] != 0 && hasPositive(sideFrame)
                                && isValidName(
                                    GameCore.readAppProperty(
                                        Engine.lookupRes(ssFrame,
                                            GameCore.makeFrameFromString("MG_BUYURI_"))), sideFrame)) {
                            MenuLogic.acquireLock();
                            plusFlag = -30;
                        }
                        MenuLogic.setKind((short) plusFlag, plus);
                        boolean hasFirst = plusFlag != 0;
                        if (hasFirst) {
                            Engine.insertChild(shell, plus, 0);
                        }
                        ssFrame = (Entity) entry.slots[2];
                        // minusFlag is 0 when sideFrame.ints[2] is 0. Otherwise it is -31 when the
                        // same resource test passes, 0 when ints[2] equals 2, and -24 for any
                        // other value.
                        int minusFlag = 0;
                        if (sideFrame.ints[2] != 0) {
                            if (hasPositive(sideFrame) && isValidName(
                                    GameCore.readAppProperty(Engine.lookupRes(ssFrame,
                                        GameCore.makeFrameFromString("MG_CATURI_"))), sideFrame)) {
                                MenuLogic.acquireLock();
                                minusFlag = -31;
                            } else if (sideFrame.ints[2] == 2) {
                                minusFlag = 0;
                            } else {
                                minusFlag = -24;
                            }
                        }
                        MenuLogic.setKind((short) minusFlag, minus);
                        if (minusFlag != 0) {
                            // minus goes in at position 1 when plus was inserted and at position 0
                            // when it was not, so plus always comes first.
                            Engine.insertChild(shell, minus, hasFirst ? 1 : 0);
                        }
                        Entity root = ((Entity[]) frameAB.slots[3])[0];
                        // With at least one entry in shell, slot 0 gets its flag cleared and is
                        // applied with true, slot 1 is applied with false when it exists, and the
                        // first child is attached to slots[6]. The turn flag on root is then true.
                        // With no entries, slots[6] is deactivated and the turn flag is false.
                        if (shell.ints[1] > 0) {
                            setSlotFlag(0, false, shell);
                            GameCore.applySlot(true, false, getSlot(0, shell));
                            if (shell.ints[1] > 1) {
                                GameCore.applySlot(false, false, getSlot(1, shell));
                            }
                            GameCore.refreshFrame(shell);
                            Engine.attachTo(((Entity[]) shell.slots[4])[0], (Entity) frameAB.slots[6]);
                            MenuLogic.setActive(GameCore.isFrameOpen(shell), (Entity) frameAB.slots[6]);
                            setTurnFlag(true, root);
                        } else {
                            MenuLogic.setActive(false, (Entity) frameAB.slots[6]);
                            setTurnFlag(false, root);
                        }
                    }
                }
                return handled;
            }
            case 82: {
                boolean handled = GameCore.dispatchKey(node, eventType, eventCode, frameAB);
                // For event -127 on a node whose kind descends from 168, the turn flag follows
                // whether the code is 1, but only when the low byte of node.index is all ones; for
                // example, both 255 and -1 cast to -1.
                if (eventType == -127 && node instanceof Entity
                        && isAncestor(((Entity) node).kind, (short) 168)) {
                    if ((byte) node.index == -1) {
                        Entity root = ((Entity[]) frameAB.slots[3])[0];
                        setTurnFlag(eventCode == 1, root);
                    }
                } else if (eventType == -111 && eventCode == 1) {
                    // For event -111 with code 1, the result of handleKey on the slot at
                    // node.ints[2] replaces the dispatchKey result, unless that slot's index byte
                    // is -1.
                    Entity slot = getSlot(node.ints[2], node);
                    if ((byte) slot.index != -1) {
                        handled = Engine.handleKey(slot.shortSlots[5], frameAB);
                    }
                }
                return handled;
            }
            case 103: {
                // Same pattern as kind 62, but with the sub-entity at index 4 of slots[2].
                if (MenuLogic.dispatchEvent(node, eventType, eventCode, (Entity) Engine.nextValue(4, (Entity) frameAB.slots[2]))) {
                    return true;
                }
                return GameCore.dispatchKey(node, eventType, eventCode, frameAB);
            }
            case 106: {
                boolean handled = false;
                Entity sub = (Entity) frameAB.slots[6];
                // Event type 2 clears the children of slots[6] before processState runs. Event
                // type 9 selects an action by code and always ends with writeReturn, whatever the
                // code.
                if (eventType != 9) {
                    if (eventType == 2) {
                        GameCore.clearChildren(sub);
                        processState(frameAB);
                        handled = true;
                    }
                } else {
                    if (eventCode == 0) {
                        MenuLogic.createChild(frameAB);
                    } else if (eventCode == 3 || eventCode == 11 || eventCode == 9 || eventCode == 17) {
                        Entity pn = GameCore.getParentOrSelf((Entity) frameAB.slots[6]);
                        int count = 0;
                        // The loop counts how many of flags 0 to 4 are set on pn, and rem is the
                        // number still clear. For example, two flags set gives rem 3 and level 29
                        // for codes 9 and 17, or 34 for codes 3 and 11. When all five flags are
                        // set, setLevel is skipped.
                        for (int i = 4; i >= 0; i--) {
                            if (Engine.hasFlag(i, pn)) {
                                count++;
                            }
                        }
                        int rem = 5 - count;
                        if (rem > 0) {
                            int base2 = (eventCode == 9 || eventCode == 17) ? 27 : 32;
                            MenuLogic.setLevel(base2 + rem - 1, false,
                                    (Entity) ((Entity) Engine.getRoot().slots[10]).slots[10]);
                        }
                    } else if (eventCode == 2 || eventCode == 8) {
                        resetSelection(frameAB);
                    }
                    writeReturn(frameAB);
                    handled = true;
                }
                // handleOp gets the event only when this kind did not consume it.
                if (handled || handleOp(node, eventType, eventCode, frameAB)) {
                    return true;
                }
                return false;
            }
            case 112: {
                if (handleOp(node, eventType, eventCode, frameAB)) {
                    return true;
                }
                return false;
            }
            case 117: {
                boolean handled = false;
                if (eventType == 1) {
                    // ints[7] acts as a stage value: 0 resets the entry in slots[14] and moves to
                    // 1. Any other value resets slots[12] unless isSame holds for entry 3 of
                    // slots[10], then moves to 3.
                    if (frameAB.ints[7] == 0) {
                        GameCore.resetEntry((Entity) frameAB.slots[14]);
                        frameAB.ints[7] = 1;
                    } else {
                        if (!isSame(((Entity[]) frameAB.slots[10])[3])) {
                            GameCore.resetEntry((Entity) frameAB.slots[12]);
                        }
                        frameAB.ints[7] = 3;
                    }
                    handled = true;
                }
                if (handled || GameCore.dispatchKey(node, eventType, eventCode, frameAB)) {
                    return true;
                }
                return false;
            }
            case 124: {
                // Shutdown order: reset this frame, finishTurn, beginCall, then exitMidlet with
                // the static context. All other event types are left unconsumed.
                if (eventType == -109) {
                    GameCore.resetEntry(frameAB);
                    GameCore.finishTurn(frameAB);
                    Engine.beginCall();
                    MenuLogic.exitMidlet(context);
                    return true;
                }
                return false;
            }
            case 126: case 156: case 166: case 169: case 179: case 193: {
                return GameCore.dispatchKey(node, eventType, eventCode, frameAB);
            }
            case 131: {
                // Kinds 131 and 150 never consume events: they forward navigation events -121,
                // -120 and -119 with codes 1 or 2 here, or codes 3 or 4 in kind 150, and still
                // return false.
                if (eventType == -121 || eventType == -120 || eventType == -119) {
                    if (eventCode == 1 || eventCode == 2) {
                        MenuLogic.handleNavigation(eventCode, eventType, (Entity) frameAB.slots[2]);
                    }
                }
                return false;
            }
            case 142: {
                boolean handled = false;
                if (eventType == 8) {
                    if (eventCode == 0) {
                        // The new sub-entity is stored in slots[8] before initFrame runs on it, so
                        // it is reachable from the frame during initialisation.
                        Entity sub = new Entity(frameAB, (Entity) frameAB.slots[6], 12, 150);
                        frameAB.slots[8] = sub;
                        GameCore.initFrame(sub);
                    } else if (eventCode == 1) {
                        MenuLogic.createChild(frameAB);
                    } else if (eventCode == 2) {
                        resetSelection(frameAB);
                    } else if (eventCode == 3) {
                        MenuLogic.setLevel(24, false,
                                (Entity) ((Entity) Engine.getRoot().slots[10]).slots[10]);
                    }
                    // Every code of event type 8 is marked handled after writeReturn, including
                    // codes that match no branch.
                    writeReturn(frameAB);
                    handled = true;
                }
                if (handled || handleOp(node, eventType, eventCode, frameAB)) {
                    return true;
                }
                return false;
            }
            case 147: {
                boolean handled = false;
                // Only event type 1 with code 1 is handled here; everything else goes to the
                // parent frame in slots[4].
                if (eventType == 1 && eventCode == 1) {
                    applyCommand(2, frameAB);
                    handled = true;
                }
                if (handled || handleEvent(node, eventType, eventCode, (Entity) frameAB.slots[4])) {
                    return true;
                }
                return false;
            }
            case 150: {
                if (eventType == -121 || eventType == -120 || eventType == -119) {
                    if (eventCode == 3 || eventCode == 4) {
                        MenuLogic.handleNavigation(eventCode, eventType, (Entity) frameAB.slots[2]);
                    }
                }
                return false;
            }
            case 181: {
                boolean handled = false;
                // Event type 7 is handled for every code, and writeReturn runs even for codes
                // outside 1 to 5.
                if (eventType == 7) {
                    if (eventCode == 1) {
                        MenuLogic.createChild(frameAB);
                    } else if (eventCode == 2) {
                        Entity hd = (Entity) ((Entity) frameAB.slots[10]).slots[0];
                        // Code 2 creates frame type 11 from an empty-string frame and the value at
                        // index 405 of the header entity in slots[10].
                        Engine.createFrame(11, GameCore.makeFrameFromString(""),
                                (Entity) Engine.nextValue(405, hd), frameAB);
                    } else if (eventCode == 3) {
                        resetSelection(frameAB);
                    } else if (eventCode == 4) {
                        MenuLogic.setLevel(7, false,
                                (Entity) ((Entity) Engine.getRoot().slots[10]).slots[10]);
                    } else if (eventCode == 5) {
                        MenuLogic.setLevel(8, false,
                                (Entity) ((Entity) Engine.getRoot().slots[10]).slots[10]);
                    }
                    writeReturn(frameAB);
                    handled = true;
                }
                if (handled || handleOp(node, eventType, eventCode, frameAB)) {
                    return true;
                }
                return false;
            }
            case 187: {
                // Unlike kind 51, this layout call passes true, and it uses the per-slot entity
                // from slots[14] at the selected index s, which must not be -1.
                boolean handled = MenuLogic.dispatchEvent(node, eventType, eventCode, (Entity) frameAB.slots[13])
                        || GameCore.dispatchKey(node, eventType, eventCode, frameAB);
                if (eventType == -127 && eventCode == 1) {
                    int s = ((Entity) frameAB.slots[12]).ints[2];
                    if (s != -1 && node == getSlot(s, (Entity) frameAB.slots[12])) {
                        layoutChildren((Entity) frameAB.slots[13], ((Entity[]) frameAB.slots[14])[s], true);
                    }
                }
                return handled;
            }
            case 196: {
                boolean handled = false;
                // Event type 1 is handled only when slots[6] reports state 5, its kind is neither
                // 15 nor 26, and the code is 0. Event type 6 is always handled and ends with
                // writeReturn.
                if (eventType != 6) {
                    if (eventType == 1) {
                        Entity sub4 = (Entity) frameAB.slots[6];
                        if (Engine.getState2(sub4) == 5) {
                            int kind = GameCore.getKind(sub4);
                            if (kind != 15 && kind != 26 && eventCode == 0) {
                                GameCore.clearChildren(sub4);
                                processState(frameAB);
                                handled = true;
                            }
                        }
                    }
                } else {
                    if (eventCode == 0) {
                        MenuLogic.createChild(frameAB);
                    } else if (eventCode == 2) {
                        Entity hd = ((Entity[]) frameAB.slots[13])[11];
                        Engine.createFrame(14, hd, ((Entity[]) frameAB.slots[13])[8], frameAB);
                    } else if (eventCode == 1 || eventCode == 15) {
                        Entity sub2 = (Entity) frameAB.slots[6];
                        MenuLogic.clearCounts(sub2);
                        int kind = GameCore.getKind(sub2);
                        int idx = 0;
                        // The int array in slots[9] receives a short list of codes. Kind 1 writes
                        // 13 and 65. Kind 15 writes an optional 15, then 19, then an optional 14,
                        // then an optional 18 at idx without advancing it. For example, a linked
                        // entity that meets both later tests gets 15, 19, 14, 18.
                        if (kind == 1) {
                            int[] arr = (int[]) sub2.slots[9];
                            arr[0] = 13;
                            arr = (int[]) sub2.slots[9];
                            arr[1] = 65;
                        } else if (kind == 15) {
                            if (GameCore.isLinked(sub2)) {
                                int[] arr = (int[]) sub2.slots[9];
                                arr[0] = 15;
                                idx = 1;
                            }
                            int[] arr2 = (int[]) sub2.slots[9];
                            arr2[idx++] = 19;
                            // The 14 is added only when the offset has reached or passed the item
                            // count and the header byte of the current cell, chosen by the state
                            // byte of slots[7], is 2.
                            if (MenuLogic.getOffsetX(sub2) >= GameCore.countItems(sub2)) {
                                Entity st = (Entity) sub2.slots[7];
                                if (Engine.getHeaderByte(((Entity[]) st.slots[0])[(byte) st.state]) == 2) {
                                    ((int[]) sub2.slots[9])[idx++] = 14;
                                }
                            }
                            if (MenuLogic.getOffsetX(sub2) >= GameCore.countItems(sub2)) {
                                Entity st = (Entity) sub2.slots[7];
                                if ((byte) st.variant < 2) {
                                    Entity cell = ((Entity[]) st.slots[0])[(byte) st.state];
                                    if ((byte) cell.variant == 2) {
                                        // The mask and shift take bits 2 to 5, giving 0 to 15.
                                        // Values 0 to 8 map to c plus 2, 9 to 11 map to 10, and 12
                                        // to 15 map to 1; for example, 5 becomes 7, 10 becomes 10
                                        // and 13 becomes 1. The 18 is written when both shorts of
                                        // the cell map to the same value, so 8 and 9 count as
                                        // equal.
                                        int c = (((short[]) cell.slots[0])[0] & 0x3C) >> 2;
                                        int col1 = (c < 9) ? c + 2 : (c < 12 ? 10 : 1);
                                        c = (((short[]) cell.slots[0])[1] & 0x3C) >> 2;
                                        int col2 = (c < 9) ? c + 2 : (c < 12 ? 10 : 1);
                                        if (col1 == col2) {
                                            ((int[]) sub2.slots[9])[idx] = 18;
                                        }
                                    }
                                }
                            }
                        }
                        resetSelection(frameAB);
                    } else if (eventCode == 11) {
                        Entity styled = MenuLogic.applyStyle(new Entity(((Entity[]) frameAB.slots[13])[9], 57),
                                (byte) 37, GameCore.countItems((Entity) frameAB.slots[6]) + 1 >> 1);
                        // As with kind 142, the sub-entity goes into slots[8] before initFrame
                        // runs.
                        Entity sub = new Entity(frameAB, (Entity) frameAB.slots[6], 13, styled, (short) 16, (short) 17);
                        frameAB.slots[8] = sub;
                        GameCore.initFrame(sub);
                    } else if (eventCode == 13) {
                        Entity styled = MenuLogic.applyStyle(new Entity(((Entity[]) frameAB.slots[13])[10], 57),
                                (byte) 37, GameCore.countItems((Entity) frameAB.slots[6]) + 1 >> 1);
                        Engine.createFrame(10, ((Entity[]) frameAB.slots[13])[11], styled, frameAB);
                    } else if (eventCode == 4 || eventCode == 6 || eventCode == 8 || eventCode == 10
                            || eventCode == 21 || eventCode == 25) {
                        MenuLogic.setLevel(11, false,
                                (Entity) ((Entity) Engine.getRoot().slots[10]).slots[10]);
                    }
                    writeReturn(frameAB);
                    handled = true;
                }
                if (handled || handleOp(node, eventType, eventCode, frameAB)) {
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Follows slots[1] links starting from start itself, so start equal to target returns true.
     * The walk stops only when it reaches target or a null link.
     */
    public static boolean isInChain(Entity start, Entity target) {
        for (Entity node = start; node != null; node = (Entity) node.slots[1]) {
            if (node == target) {
                return true;
            }
        }
        return false;
    }
}
