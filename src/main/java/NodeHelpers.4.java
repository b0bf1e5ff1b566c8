/**
 * Holds shared static state and two routines that advance an entity once per call and release
 * selections. processState takes the entity in slot 4 of the given node and dispatches on its
 * kind: 99 fills a three-by-three grid and can schedule a three-reel spin, 5 scores card hands
 * against a dealer total with a cap of 21 and reacts to round opcodes, 147 marks flagged cells and
 * routes board opcodes, and 44 toggles panel parts and picks a child from packed bits. Every
 * branch starts with Engine.updateStats. Every branch except the default then reads a state code
 * through Engine.getState2. In kinds 99, 147 and 44, state 8 ends in handleEvent(null, 1, 0,
 * entity). All data moves through the entity's slots array at fixed positions, so each cast must
 * match what that slot actually holds. releaseAll walks a target array, hands each non-null entry
 * to Engine.updateSel and clears it.
 */
public final class NodeHelpers {
    public static short[] scratch;
    public static short counter;
    public static Engine2 cursor;
    public static boolean enabled;
    public static Object lock;
    public static Entity pending;
    public static Entity current;
    public static int count;
    public static short[] shortTable;
    public static int[] counters;
    public static Engine2 altCursor;
    public static Holder display;
    public static int[] counters2;
    /**
     * Starts true, unlike the other static fields, which hold Java's defaults of null, zero or
     * false until assigned.
     */
    public static boolean active = true;

    /**
     * The node itself is only used to reach slot 4. Every later read and write goes to that slot's
     * entity, so slot 4 must hold an Entity. Unknown kinds only get the stats update.
     */
    public static void processState(Entity node) {

        Entity entity = (Entity) node.slots[4];

        switch (entity.kind) {
            case 99: {
                Engine.updateStats(entity);
                if (entity.kind != 99) {
                    GameCore.refreshStatus(entity);
                } else {
                    MenuLogic.updateSlots(entity);
                }

                if (entity.kind != 147) {
                    GameCore.prepareTurn(entity);
                } else {
                    NodeHelpers.applyLevel(entity);
                }

                // Fills the grid row by row: the value for column x and row y comes from cellValue
                // at column x, position 7 + y, read from the slot-16 area. It is written into the
                // cell that GameCore.cellIndex picks for that row and column.
                for (int y = 0; y < 3; y++) {
                    for (int x = 0; x < 3; x++) {
                        Entity cell = ((Entity[]) entity.slots[13])[GameCore.cellIndex(y, x, entity)];
                        Engine.setCell(cellValue(x, 7 + y, (Entity) entity.slots[16]), cell);
                    }
                }

                if (entity.kind != 147) {
                    MenuLogic.updateIcon(entity);
                } else {
                    Engine.refreshPanel(entity);
                }

                Entity playerArea = (Entity) entity.slots[16];
                // Mode 2 activates slot 0 and mode 3 activates slot 1. Mode 4 activates slot 2
                // only while input is pending. Any other mode leaves the active slot alone.
                switch (playerArea.ints[4]) {
                    case 2:
                        setActiveSlot(0, entity);
                        break;
                    case 3:
                        setActiveSlot(1, entity);
                        break;
                    case 4:
                        if (GameCore.hasPendingInput(playerArea)) {
                            setActiveSlot(2, entity);
                        }
                        break;
                    default:
                        break;
                }

                Entity area = (Entity) entity.slots[16];
                int state = Engine.getState2(area);
                // State 8 hands off to handleEvent and returns before any spin is built.
                if (state == 8) {
                    handleEvent(null, 1, 0, entity);
                    return;
                }
                // A spin is built only when state 5 and area mode 3 hold together. Each reel gets
                // its own step count and start time. The largest finish time over the three reels
                // is stored, so the follow-up waits for the slowest reel.
                if (state == 5 && area.ints[4] == 3) {
                    Engine.beginSpin(entity);
                    int longest = 0;
                    for (int reel = 0; reel < 3; reel++) {
                        // Each reel runs four steps plus a multiple of ten. If randomRange returns
                        // 3, steps is 34.
                        int steps = 4 + 10 * randomRange(3, 6);
                        for (int line = 0; line < 3; line++) {
                            int index = GameCore.cellIndex(line, reel, entity);
                            // One timeline table per cell of this reel, sized by the reel's step
                            // count. Entries 4 and 5 are zeroed before the table is attached to
                            // the slot-14 cell and stored in slot 25 under the same index.
                            short[] shortArr = MenuLogic.newTable((short) steps, (byte) 2, (byte) 0, (byte) 1);
                            shortArr[4] = 0;
                            shortArr[5] = 0;
                            MenuLogic.setData(shortArr, ((Entity[]) entity.slots[14])[index]);
                            ((short[][]) entity.slots[25])[index] = shortArr;
                        }
                        // Reels start at staggered random times, so they do not move in lockstep.
                        int time = randomRange(0, 200);
                        int slowStart = steps - 10;
                        for (int step = 0; step < steps; step++) {
                            // Java's remainder keeps the sign of the dividend, so adding 10 maps a
                            // negative result into 0..9. For step 3: -3 % 10 is -3, which becomes
                            // 7. The strip therefore moves back one position per step.
                            int offset = (0 - step) % 10;
                            if (offset < 0) {
                                offset += 10;
                            }
                            for (int line = 0; line < 3; line++) {
                                int[] values = new int[1];
                                // Row line shows strip position (offset + line) % 10, so the three
                                // visible rows stay consecutive as the strip wraps.
                                values[0] = cellValue(reel, (offset + line) % 10, (Entity) entity.slots[16]);
                                GameCore.blitRow(step, (short) time, values,
                                        ((short[][]) entity.slots[25])[GameCore.cellIndex(line, reel, entity)]);
                            }
                            // the last ten steps slow down
                            int delay;
                            // With 34 steps, slowStart is 24. Step 24 waits 200 - 10 * 2 = 180,
                            // and the final step 33 waits 200 - 1 * 2 = 198. Every earlier step
                            // waits 40.
                            if (step >= slowStart) {
                                delay = 200 - (steps - step) * 2;
                            } else {
                                delay = 40;
                            }
                            time += delay;
                        }
                        // Keeps the latest finish time over all reels. Because time starts at its
                        // random offset, this includes the reel's stagger.
                        if (time > longest) {
                            longest = time;
                        }
                    }
                    ((Entity) entity.slots[20]).ints[1] = longest;
                    MenuLogic.resetState((Entity) entity.slots[20]);
                    return;
                }

                return;
            }

            case 5: {
                Engine.updateStats(entity);

                Entity round = (Entity) entity.slots[15];

                int state = Engine.getState2(round);
                // State 6 scores the round: each hand is compared with the dealer, and each of the
                // three result slots gets its outcome.
                if (state == 6) {
                    updateSlots(true, entity);
                    int[] results = new int[3];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = 0;
                    }
                    Entity table = (Entity) entity.slots[15];
                    Entity hands = (Entity) table.slots[7];
                    int handCount = MenuLogic.getRowCount(hands);
                    Entity dealer = (Entity) table.slots[6];
                    // a total above 21 counts as zero
                    int dealerPoints;
                    // Engine.getPoints(false, ...) serves as the over-21 check. Only totals that
                    // pass it are re-read with true and used, so a busted dealer scores 0 and any
                    // standing hand beats it.
                    if (Engine.getPoints(false, dealer) > 21) {
                        dealerPoints = 0;
                    } else {
                        dealerPoints = Engine.getPoints(true, dealer);
                    }
                    // Outcome codes are 3 when the hand is lower, 1 when it is higher and 2 on a
                    // tie. results holds three entries, so hand indexes here stay below three.
                    for (int hand = handCount - 1; hand >= 0; hand--) {
                        Entity cards = GameCore.childAt(hand, hands);
                        int points;
                        if (Engine.getPoints(false, cards) > 21) {
                            points = 0;
                        } else {
                            points = Engine.getPoints(true, cards);
                        }
                        int diff = points - dealerPoints;
                        int result;
                        if (diff < 0) {
                            result = 3;
                        } else if (diff != 0) {
                            result = 1;
                        } else {
                            result = 2;
                        }
                        results[hand] = result;
                    }
                    // With one hand, or two hands with the same outcome, slot 2 gets 4 - first: 3
                    // becomes 1, 1 becomes 3, and 2 stays 2. Otherwise slot 2 keeps 0. When there
                    // is one hand, results[1] is still 0 from initialisation, but the handCount
                    // check already decides the branch.
                    int first = results[0];
                    if (handCount == 1 || first == results[1]) {
                        results[2] = 4 - first;
                    }
                    for (int i = 2; i >= 0; i--) {
                        // Each outcome code indexes the byte tables in slot 13, and the chosen
                        // table is copied into display slot i of slot 22. A single redraw request
                        // goes to the root whenever a slot reports that it needs one.
                        Engine.assignData(((byte[][]) entity.slots[13])[results[i]], ((Entity[]) entity.slots[22])[i]);
                        if (GameCore.needsRedraw(((Entity[]) entity.slots[28])[i])) {
                            setVisible2(true, Engine.getRoot());
                        }
                    }
                    enqueueEvent(0, 0, entity);
                } else if (state == 8) {
                    Engine.setAll(false, entity);
                    clearSlots(entity);
                } else if (state == 5) {
                    int opCode = GameCore.getOpCode(round);
                    switch (opCode) {
                        case 1:

                            GameCore.resetSlots(entity);

                            // Clears the six counters in slot 29 before the three slots are
                            // re-linked.
                            for (int i = 0; i < 6; i++) {
                                ((int[]) entity.slots[29])[i] = 0;
                            }

                            for (int i = 0; i < 3; i++) {

                                Entity slot = ((Entity[]) entity.slots[28])[i];

                                Entity parent = (Entity) slot.slots[1];

                                // Re-pairs a slot with its parent only when the parent's slot-2
                                // and slot-3 links differ.
                                if ((Entity) parent.slots[2] != (Entity) parent.slots[3]) {

                                    GameCore.resetPair(slot, parent);

                                    setParent(slot, parent);
                                }
                                if (GameCore.needsRedraw(slot)) {
                                    setVisible2(true, Engine.getRoot());
                                }

                            }
                            Engine.setAll(true, entity);
                            GameCore.setRunning(false, entity);
                            updateSlots(false, entity);

                            break;

                        case 3:
                        case 5:
                        case 7:
                        case 9:
                        case 17:
                        case 18:
                        case 22:
                        case 24:
                            updateLayers(entity);
                            enqueueEvent(0, 350, entity);
                            break;

                        case 4:
                        case 6:
                        case 8:
                        case 10:
                        case 16:
                        case 20:
                        case 21:
                        case 25:
                            updateSlots(true, entity);
                            enqueueEvent(0, 0, entity);
                            break;

                        // Sets two views in slot 16 (entries 7 and 15) to fixed sizes before the
                        // layer update. The same 350 delay as the other layer opcodes follows.
                        case 19:
                            Engine.updateView((short) 32, (short) 150, false,
                                    ((Entity[]) entity.slots[16])[7]);

                            Engine.updateView((short) 240, (short) 32, false, ((Entity[]) entity.slots[16])[15]);

                            GameCore.setBounds(0, 2, 9, 600, entity);
                            updateLayers(entity);
                            enqueueEvent(0, 350, entity);

                            break;

                        case 23:
                            updateLayers(entity);
                            enqueueEvent(0, 0, entity);
                            break;

                        default:
                            break;
                    }
                }

                // The state and opcode are read again from slot 15, so changes made by the block
                // above are seen here. This block runs for every state.
                Entity roundNode = (Entity) entity.slots[15];

                int roundState = Engine.getState2(roundNode);

                int opCode = GameCore.getOpCode(roundNode);

                if (roundState == 8) {

                    Entity roundEntity = (Entity) entity.slots[15];

                    boolean firstDone;
                    // A hand counts as done when computeMove returns 0. The second hand is checked
                    // only when slot 7 has more than one row.
                    if (Engine.computeMove(0, true, roundEntity) == 0) {
                        firstDone = true;
                    } else {
                        firstDone = false;
                    }

                    boolean secondDone = false;

                    if (MenuLogic.getRowCount((Entity) roundEntity.slots[7]) > 1) {
                        if (Engine.computeMove(1, true, roundEntity) == 0) {
                            secondDone = true;
                        }
                    }

                    if (firstDone) {
                        GameCore.setBounds(0, 1, 9, 600, entity);
                    }
                    if (secondDone) {
                        GameCore.setBounds(2, 1, 9, 600, entity);
                    }

                    // When either hand got a bounds change, the queued event waits 1200 so it can
                    // play. Otherwise it fires at once.
                    int animDelay = (firstDone || secondDone) ? 1200 : 0;

                    enqueueEvent(4, animDelay, entity);

                    return;
                }
                if (opCode == 12) {
                    // Adding one before the shift halves the pair count, rounding up: 5 pairs give
                    // 3 and 4 pairs give 2.
                    Engine.updateRow(2, 0, GameCore.getPairCount(roundNode) + 1 >> 1, entity);
                    GameCore.setBounds(2, 4, 10, 600, entity);
                    return;
                }
                if (opCode == 14) {
                    GameCore.setBounds(2, 1, 10, 600, entity);
                    return;
                }
                // Because && binds tighter than ||, this reads as opcode 13, or any opcode from 13
                // to 25 with a positive ints[5]. Opcodes 12 and 14 have already returned above.
                if (opCode == 13 || opCode > 12 && opCode < 26 && roundNode.ints[5] > 0) {
                    Engine.updateRow(2, 4, GameCore.getPairCount(roundNode) + 1 >> 1, entity);
                    return;
                }

                Entity firstSlot = ((Entity[]) entity.slots[17])[0];
                // The first hand slot is rebuilt when its mode is not 2. Otherwise its row is
                // updated only when its stored value differs from the current status of hand 0.
                if (firstSlot.ints[1] != 2) {
                    setupLayout(entity);
                } else if (firstSlot.ints[0] != Engine.getStatus(0, (Entity) entity.slots[15])) {
                    Engine.updateRow(0, 2, ((Entity[]) entity.slots[17])[0].ints[0], entity);
                    GameCore.setBounds(0, 0, 1, 600, entity);
                }

                // The second hand, kept at slot-17 entry 2, is checked only when there is more
                // than one hand. Mode 3 is expected there, and any other mode finishes the turn.
                if (MenuLogic.getRowCount((Entity) ((Entity) entity.slots[15]).slots[7]) > 1) {
                    Entity secondSlot = ((Entity[]) entity.slots[17])[2];
                    if (secondSlot.ints[1] != 3) {
                        GameCore.finishTurn(entity);
                        return;
                    }
                    if (secondSlot.ints[0] != Engine.getStatus(1, (Entity) entity.slots[15])) {
                        Engine.updateRow(2, 3, ((Entity[]) entity.slots[17])[2].ints[0], entity);
                        GameCore.setBounds(2, 0, 2, 600, entity);
                        return;
                    }
                }

                return;
            }

            case 147: {
                Engine.updateStats(entity);
                updateLayers(entity);
                if (entity.kind != 147) {
                    MenuLogic.updateIcon(entity);
                } else {
                    Engine.refreshPanel(entity);
                }

                // The board mode picks which slot-26 part is reset or refreshed. Modes 8 and
                // anything unlisted restore the slot-15 states, modes 1 and 9 do not, and slot-21
                // states are always restored below.
                switch (((Entity) entity.slots[28]).ints[4]) {
                    case 1:
                        MenuLogic.resetState(((Entity[]) entity.slots[26])[0]);
                        break;
                    case 8:
                        MenuLogic.resetState(((Entity[]) entity.slots[26])[3]);
                        Engine.refreshAll(entity);
                        restoreStates((Entity[]) entity.slots[15], entity);
                        break;
                    case 9:
                        Engine.refreshAll(entity);
                        MenuLogic.resetPlayer(((Entity[]) entity.slots[26])[3]);
                        break;
                    default:
                        restoreStates((Entity[]) entity.slots[15], entity);
                        break;
                }

                if (entity.kind != 147) {
                    GameCore.prepareTurn(entity);
                } else {
                    NodeHelpers.applyLevel(entity);
                }

                restoreStates((Entity[]) entity.slots[21], entity);

                Entity board = (Entity) entity.slots[28];

                int state = Engine.getState2(board);
                if (state == 6) {

                    Entity source = GameCore.getParentOrSelf((Entity) entity.slots[28]);
                    boolean marked = false;

                    MenuLogic.notifyChildren(((Entity[]) entity.slots[26])[2]);

                    // Scans entries 4 down to 0. Each whose short value has bit 0x400 set adds
                    // both its slot-16 and slot-18 entries to list slot 27[2], and the entry is
                    // recorded as marked.
                    for (int i = 4; i >= 0; i--) {
                        if ((Engine.getShort(i, source) & 0x400) != 0) {
                            MenuLogic.addToList(((Entity[]) entity.slots[16])[i], ((Entity[]) entity.slots[27])[2]);
                            MenuLogic.addToList(((Entity[]) entity.slots[18])[i], ((Entity[]) entity.slots[27])[2]);
                            marked = true;
                        }
                    }

                    Entity target = ((Entity[]) entity.slots[26])[2];
                    int delay;
                    // When any entry was marked, the target in slot 26[2] gets 0. Otherwise it
                    // gets 3000.
                    if (marked) {
                        delay = 0;
                    } else {
                        delay = 3000;
                    }
                    Engine.setValueAt(delay, target);

                    if (GameCore.hasPendingInput(board)) {
                        setActiveSlot(1, entity);
                        return;
                    }
                } else {
                    if (state == 8) {
                        handleEvent(null, 1, 0, entity);
                        return;
                    }
                    if (state == 5) {

                        // Board opcodes map onto slot-14 entries by offset: 3..7 use index opCode2
                        // - 3, and 11..15 use index opCode2 - 11. Opcode 5 therefore selects entry
                        // 2, and so does opcode 13.
                        int opCode2 = board.ints[4];

                        if (opCode2 == 1 || opCode2 == 10) {
                            MenuLogic.updateItems(true, entity);
                            return;
                        }
                        if (opCode2 == 9 || opCode2 == 17) {
                            MenuLogic.updateItems(false, entity);
                            return;
                        }
                        if (opCode2 >= 3 && opCode2 <= 7) {
                            Entity m = ((Entity[]) entity.slots[14])[opCode2 - 3];
                            m.ints[0] = 0;
                            MenuLogic.addToList(m, (Entity) Engine.getRoot().slots[6]);
                            return;
                        }
                        if (opCode2 >= 11 && opCode2 <= 15) {
                            int index = opCode2 - 11;
                            // When the flag at that index is set, applyPair runs instead of the
                            // entry being listed.
                            if (!Engine.hasFlag(index, board)) {
                                Entity m = ((Entity[]) entity.slots[14])[index];
                                m.ints[0] = 0;
                                MenuLogic.addToList(m, (Entity) Engine.getRoot().slots[6]);
                                return;
                            }
                            applyPair((Entity) null, 2, 0, entity);
                            return;
                        }
                    }
                }

                return;
            }

            case 44: {

                Engine.updateStats(entity);
                Entity level = (Entity) entity.slots[25];

                int levelValue = GameCore.getLevelValue((Entity) level.slots[10]);
                // The level value is stored and a redraw requested only when it changes, so
                // repeated calls with the same value do nothing here.
                if (levelValue != level.ints[0]) {
                    level.ints[0] = levelValue;

                    setVisible2(true, Engine.getRoot());
                }

                Entity toggled = (Entity) entity.slots[27];
                boolean visible;
                // The slot-27 part stays active unless the panel mode is 4. The slot-29 part is
                // active only in modes 0 and 1.
                if (((Entity) entity.slots[26]).ints[4] != 4) {
                    visible = true;
                } else {
                    visible = false;
                }
                MenuLogic.setActive(visible, toggled);

                int mode = ((Entity) entity.slots[26]).ints[4];
                Entity shield = (Entity) entity.slots[29];
                boolean shown;
                if (mode != 0 && mode != 1) {
                    shown = false;
                } else {
                    shown = true;
                }
                MenuLogic.setActive(shown, shield);

                MenuLogic.resetPlayer(((Entity[]) entity.slots[33])[0]);

                if (((Entity) entity.slots[26]).ints[4] == 0) {
                    MenuLogic.resetState(((Entity[]) entity.slots[33])[0]);
                }

                Entity panel = (Entity) entity.slots[26];
                int state = Engine.getState2(panel);
                if (state == 6) {
                    handleEvent(null, 1, 1, entity);
                    return;
                }
                if (state == 8) {
                    handleEvent(null, 1, 0, entity);
                    return;
                }
                if (state == 5) {

                    switch (panel.ints[4]) {
                        case 0: {
                            Engine.updateLabel(entity);
                            Engine.clearSlot(entity);

                            // The three masks 7, 248 and 1792 (0x7, 0xF8 and 0x700) are paired
                            // with shifts 0, 3 and 8, so they cover three adjacent bit ranges of
                            // the packed value.
                            int packed = ((Entity) entity.slots[26]).ints[5];
                            int kind = MenuLogic.extractBits(packed, 7, 0);
                            int index = MenuLogic.extractBits(packed, 248, 3);
                            int group = MenuLogic.extractBits(packed, 1792, 8);

                            // Kind 6 selects child index + 3 of the first child of slot-38 entry
                            // 1. Kind 7 selects from entry 0 with an offset of 4, or from entry 1
                            // with an offset of 3 when index is 1 or 4. Kind 5 selects child 3 +
                            // group of entry 2.
                            if (kind == 6) {
                                Entity selected = getChild(index + 3, getChild(0, ((Entity[]) entity.slots[38])[1]));
                                entity.slots[28] = selected;
                            } else if (kind == 7) {
                                int offset = 4;
                                int source = 0;
                                if (index == 1 || index == 4) {
                                    offset = 3;
                                    source = 1;
                                }
                                Entity selected = getChild(((int[]) ((Entity) Engine.findNode(8, (Entity) ((Entity) entity.slots[22]).slots[0])).slots[0])[index] + offset,
                                        ((Entity[]) entity.slots[38])[source]);
                                entity.slots[28] = selected;
                            } else if (kind == 5) {
                                Entity selected = getChild(3 + group, ((Entity[]) entity.slots[38])[2]);
                                entity.slots[28] = selected;
                            }

                            // For any other kind, slot 28 is left as it was and is activated if it
                            // is already non-null.
                            if ((Entity) entity.slots[28] != null) {
                                MenuLogic.setActive(true, (Entity) entity.slots[28]);
                                return;
                            }

                            return;
                        }
                        case 1:
                            Engine.updateLabel(entity);
                            Engine.clearSlot(entity);
                            return;
                        case 3:
                            Engine.clearSlot(entity);
                            return;
                        case 4:
                            // Mode 4 refreshes the row named by panel short 5, then zeroes slot
                            // 21's extent and resets slot-33 entries 2 and 3.
                            Engine.refreshRow((byte) panel.shortSlots[5], entity);
                            MenuLogic.updateLayout(entity);
                            ((Entity) entity.slots[21]).extent = 0;
                            MenuLogic.resetState(((Entity[]) entity.slots[33])[2]);
                            MenuLogic.resetState(((Entity[]) entity.slots[33])[3]);
                            return;
                        case 5:
                            Engine.clearSlot(entity);
                            MenuLogic.resetState(((Entity[]) entity.slots[33])[1]);
                            break;
                        default:
                            break;
                    }
                    return;
                }

                return;
            }

            default:
                Engine.updateStats(entity);
                return;
        }
    }

    /**
     * Only the first count entries are visited, so count must not exceed targets.length. Null
     * entries are skipped. Each released entry is set to null, so a second call over the same
     * range does nothing.
     */
    public static void releaseAll(Entity[] targets, int count, Entity root) {
        for (int i = 0; i < count; i++) {
            if (targets[i] != null) {
                Engine.updateSel(targets[i], getContextNode());
                targets[i] = null;
            }
        }
    }


}
