import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class StateMachine {

    /**
     * Builds the zero-terminated text MG_BUYURI_ with makeString, hands it to
     * BlackjackEngine.append with the given sprite, and returns whatever append returns.
     */
    public static Sprite getBuyUri(Sprite sprite) {
        return BlackjackEngine.append(sprite, makeString("MG_BUYURI_"));
    }

    /**
     * Prepares a freshly created top-level node and registers it in AppState.globals.refs[0];
     * refs[4] points back at the node itself, so code that climbs refs[4] chains (setParent,
     * handleKey's forwarding kinds) stops here. Bounds come from the four shorts in
     * AppState.screen.refs[0], read as x, y, width, height.
     */
    public static void init(Sprite sprite) {
        AppState.initNode(sprite);
        // -1 is the same starting value resetLayout writes after AppState.initNode.
        sprite.target = -1;
        sprite.refs[7] = new short[29];
        sprite.shorts[2] = 1;
        sprite.ints[1] = 0;
        sprite.shorts[4] = 1;
        sprite.shorts[5] = 0;
        sprite.refs[8] = new short[2];
        // Kind 77 is the kind that getChildAt reads through a Vector in refs[0] and that
        // handleKey's case 77 ticks child by child.
        Sprite scheduler = new Sprite(77);
        sprite.refs[6] = scheduler;
        AppState.globals.refs[0] = sprite;
        sprite.refs[4] = sprite;
        short[] bounds = (short[]) AppState.screen.refs[0];
        Buffer.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], sprite);
        Sprite globals = AppState.globals;
        // The kind 54 holder in globals.refs[2] is created only by the first init; later calls
        // keep the existing one.
        if ((Sprite) globals.refs[2] == null) {
            Sprite holder = new Sprite(54);
            globals.refs[2] = holder;
        }
    }

    /**
     * Returns the limit field, which this class treats as a height: layoutItem passes it as the
     * height argument of Buffer.setBounds, and readBounds, dispatchCommand and drawRect all read
     * limit right after width.
     */
    public static short getLeft(Sprite sprite) {
        return sprite.limit;
    }

    /**
     * Tears down a node's owned references. ints[1] is set to 6, the display is flushed and the
     * node is detached from its parent first. After that each slot is handled by how it is held:
     * refs[10] and refs[7] are detached through setParent, refs[9] and refs[8] go to
     * AppState.release, and refs[6] is passed to advance, which drops one count and cascades to
     * dependents. Every slot is nulled right after it is handled, so a repeated call finds nothing
     * left to release.
     */
    private static void releaseAll(Sprite sprite) {
        sprite.ints[1] = 6;
        BlackjackEngine.flushDisplay(sprite);
        setParent(null, sprite);
        sprite.refs[11] = null;
        if ((Sprite) sprite.refs[10] != null) {
            setParent(null, (Sprite) sprite.refs[10]);
            sprite.refs[10] = null;
        }
        sprite.refs[12] = null;
        if ((Sprite) sprite.refs[7] != null) {
            setParent(null, (Sprite) sprite.refs[7]);
            sprite.refs[7] = null;
        }
        if ((Sprite) sprite.refs[9] != null) {
            AppState.release((Sprite) sprite.refs[9]);
            sprite.refs[9] = null;
        }
        if ((Sprite) sprite.refs[8] != null) {
            AppState.release((Sprite) sprite.refs[8]);
            sprite.refs[8] = null;
        }
        if ((Sprite) sprite.refs[6] != null) {
            advance((Sprite) sprite.refs[6], AppState.getContext());
            sprite.refs[6] = null;
        }
    }

    /**
     * Returns the target field; init and resetLayout set it to -1, and handleAction reads its low
     * byte as a style code.
     */
    public static short getTop(Sprite sprite) {
        return sprite.target;
    }

    /**
     * Counts the fields left in the text at refs[1] after position ints[0], where the separator
     * text is refs[0]. ints[0] is the position splitRows leaves on the separator it stopped at, so
     * the character at ints[0] itself is never examined. With phase 0, runs of separators count as
     * one break; with phase nonzero each separator counts, so empty fields between them are
     * counted too.
     */
    public static int countWords(Sprite sprite) {
        int count = 0;
        int textLength = BlackjackEngine.strLength((short[]) ((Sprite) sprite.refs[1]).refs[0]);
        int separatorLength = BlackjackEngine.strLength((short[]) ((Sprite) sprite.refs[0]).refs[0]);
        Sprite text = (Sprite) sprite.refs[1];
        int afterSeparator = 0;
        // Trace with separator ",", text "x,a,,b" and ints[0] = 1: 'a' clears afterSeparator, the
        // comma at index 3 counts 1, the comma at index 4 adds nothing with phase 0, 'b' clears
        // the flag, and the terminator at index 6 counts 2. With phase nonzero the result is 3.
        for (int i = 1; i < textLength + 1; i++) {
            // The terminator ends the count only after a non-separator character; a terminator
            // right after a separator adds nothing for the trailing empty field.
            if (((short[]) text.refs[0])[sprite.ints[0] + i] == 0 && afterSeparator == 0) {
                count++;
                break;
            }
            // Buffer.matchesAt compares separatorLength characters at this index against the
            // splitter's separator.
            if (Buffer.matchesAt((short[]) text.refs[0], sprite.ints[0] + i, separatorLength, sprite)) {
                if (afterSeparator == 0 || sprite.phase != 0) {
                    count++;
                }
                afterSeparator = 1;
                // Skips the rest of the matched separator; the loop's own i++ covers its first
                // character.
                i += separatorLength - 1;
            } else {
                afterSeparator = 0;
            }
        }
        return count;
    }

    /**
     * True when bit 0 of the value Buffer.getFlags returns is set.
     */
    public static boolean hasFlag(Sprite sprite) {
        return (Buffer.getFlags(sprite) & 1) != 0;
    }

    /**
     * Replaces bits 2 to 5 of style with bits. Example: style 71 (binary 1000111) with bits 3
     * clears to 67, then adds 3 << 2 = 12, giving 79. bits is not masked, so a value above 15 also
     * sets bits above bit 5.
     */
    public static short setStyleBits(short style, int bits) {
        return (short) ((style & ~60) | (bits << 2)); // mask bits 2-5, set new value
    }

    /**
     * Detaches the two entries of the Sprite array in refs[10] when present, then clears the
     * per-slot caches and drops the arrays in refs[11] and refs[7]. refs[10] itself must hold a
     * Sprite array, since its entries are read without a null check on the array.
     */
    public static void clearCaches(Sprite sprite) {
        if (((Sprite[]) sprite.refs[10])[0] != null) {
            BlackjackEngine.detach(((Sprite[]) sprite.refs[10])[0]);
        }
        if (((Sprite[]) sprite.refs[10])[1] != null) {
            BlackjackEngine.detach(((Sprite[]) sprite.refs[10])[1]);
        }
        // The seven entries of refs[7] are only nulled inside this check, when refs[11] is set;
        // both array references are dropped below in every case.
        if ((short[][]) sprite.refs[11] != null) {
            for (int i = 0; i < 7; i++) {
                if (((short[][]) sprite.refs[11])[i] != null) {
                    ((short[][]) sprite.refs[11])[i] = null;
                    ((short[][]) sprite.refs[11])[i] = null;
                }
                if (((Sprite[]) sprite.refs[7])[i] != null) {
                    ((Sprite[]) sprite.refs[7])[i] = null;
                    ((Sprite[]) sprite.refs[7])[i] = null;
                }
            }
        }
        sprite.refs[11] = null;
        sprite.refs[7] = null;
    }

    /**
     * Queues an input event for the midlet as one packed long in midlet.events. Event types 5 and
     * 6 also act on the spot: 5 marks the midlet started and launches the loader, and 6 turns the
     * root's mode off. Queueing stops at a type-dependent fill level, so a burst of one type
     * cannot fill the whole array.
     */
    public static void addEvent(short i, short j, short k, short l, hrcc midlet) {
        // Once the midlet is started or paused, only type 6 events get past this point; every
        // other type is dropped without being queued.
        if (midlet.started || midlet.paused) {
            if (i != 6) {
                return;
            }
        }
        switch (i) {
            default:
                break;
            // Type 5: records started, stores whether the root is active into loaded, and sets the
            // engine running on the root. loaded is read before anything else here changes the
            // root.
            case 5:
                midlet.started = true;
                midlet.loaded = isActive(getRoot());
                BlackjackEngine.setRunning(true, getRoot());
                // The kind 48 loader in globals.refs[4] is created on the first type-5 event and
                // reused afterwards; AppState.start runs on every type-5 event either way.
                if ((Sprite) AppState.globals.refs[4] == null) {
                    Sprite globals = AppState.globals;
                    Sprite loader = new Sprite(48);
                    globals.refs[4] = loader;
                }
                AppState.start((Sprite) AppState.globals.refs[4]);
                // Resetting eventCount under the same lock that guards queueing discards every
                // event queued before this start event.
                synchronized (midlet.events) {
                    midlet.eventCount = 0;
                }
                break;
            case 6:
                // Type 6: setMode(false) climbs the root's refs[0] chain to its kind 17 node and
                // clears the root's phase, which isActive reports.
                getRoot();
                setMode(false, getRoot());
                break;
        }
        // Capacity rule: type 1 is refused once 5 events are queued, types 5 and 6 once 8 are, and
        // every other type once 6 are. The array must hold at least 8 entries for the type 5 and 6
        // limit.
        boolean accept = true;
        synchronized (midlet.events) {
            switch (i) {
                case 1:
                    if (midlet.eventCount >= 5) {
                        accept = false;
                    }
                    break;
                case 5:
                case 6:
                    if (midlet.eventCount >= 8) {
                        accept = false;
                    }
                    break;
                default:
                    if (midlet.eventCount >= 6) {
                        accept = false;
                    }
                    break;
            }
            // Example: i 1, j -1, k 2, l 3 pack to 0x0001FFFF00020003. j, k and l are masked to 16
            // bits, while shifting i by 48 leaves only its low 16 bits in the top of the long.
            if (accept) {
                // event type in the top 16 bits, then three 16-bit arguments
                midlet.events[midlet.eventCount++] = ((long) i << 48) | ((long) j << 32 & 0xffff00000000L) | ((long) k << 16 & 0xffff0000L) | (long) l & 0xffffL;
            }
        }
    }

    /**
     * For any kind but 60 the status is stored in limit. For kind 60 it is stored in phase, but
     * only when Buffer.findOption returns an index other than -1; a status not found falls back to
     * 31. A found status also selects the text id written to ints[0] of the scene's
     * refs[10].refs[5] node.
     */
    public static void setStatus(short status, Sprite sprite) {
        if (sprite.kind != 60) {
            sprite.limit = status;
        } else if (Buffer.findOption(status, sprite) != -1) {
            sprite.phase = status;
            // Default text id; it stays in effect for any found status other than 28, 29, 31 and
            // 38.
            int menuTextId = 1540143;
            if (sprite.phase == 7) {
                menuTextId = 1540143;
            }
            if (sprite.phase == 28) {
                menuTextId = 1572912;
            }
            if (sprite.phase == 29) {
                menuTextId = 1605681;
            }
            if (sprite.phase == 31) {
                menuTextId = 1638450;
            }
            if (sprite.phase == 38) {
                menuTextId = 1671219;
            }
            ((Sprite) ((Sprite) AppState.getScene().refs[10]).refs[5]).ints[0] = menuTextId;
        } else {
            // The fallback leaves the text id written by an earlier call unchanged.
            sprite.phase = 31;
        }
    }

    /**
     * Invalidates the node through Buffer, then sets phase to 1; initLine relies on this as its
     * first step.
     */
    public static void markDirty(Sprite sprite) {
        Buffer.invalidate(sprite);
        sprite.phase = 1;
    }

    /**
     * Moves the child in refs[10] under this node and lets this node take over the child's place.
     * This node takes the child's bounds and moves into refs[11]; the optional refs[7] node is
     * moved under it; the child is reset to 0,0 inside it; and the clip of refs[12] is sized to
     * the child. flags = 1 records that the layout has been done.
     */
    public static void layoutItem(Sprite sprite) {
        // The child's position is read here, before setPosition below zeroes it; reading it
        // afterwards would place this node at 0,0.
        short x = BlackjackEngine.getWeight((Sprite) sprite.refs[10]);
        short y = AppState.getY((Sprite) sprite.refs[10]);
        short w = AppState.getWidth((Sprite) sprite.refs[10]);
        short h = getLeft((Sprite) sprite.refs[10]);
        Buffer.setBounds(x, y, w, h, sprite);

        // Reparents this node under refs[11]; setParent fires the hide and show propagation when
        // the node moves in or out of the scene.
        setParent((Sprite) sprite.refs[11], sprite);

        if ((Sprite) sprite.refs[7] != null) {
            setParent(sprite, (Sprite) sprite.refs[7]);
        }

        // From here the child's coordinates are relative to this node, so it sits at the node's
        // origin.
        BlackjackEngine.setPosition((short) 0, (short) 0, (Sprite) sprite.refs[10]);
        setParent(sprite, (Sprite) sprite.refs[10]);
        // The clip uses the child's width and height, so refs[12] clips to exactly the area the
        // child covers.
        Buffer.setClip((short) 0, (short) 0, w, h, (Sprite) sprite.refs[12]);

        sprite.flags = 1;
    }

    /**
     * Converts the zero-terminated text in refs[0] to lower case in place, for strLength
     * characters. Besides ASCII, it handles the two Latin-1 upper-case ranges 192 to 214 and 216
     * to 222.
     */
    public static void toLowerCase(Sprite sprite) {
        int i = BlackjackEngine.strLength((short[]) sprite.refs[0]);
        for (int j = 0; j < i; j++) {
            short c = ((short[]) sprite.refs[0])[j];

            // Each range moves up by 32: 'A' (65) becomes 97, and 201 becomes 233. Code 215 lies
            // between the two accented ranges and is left as it is.
            if (c >= 65 && c <= 90) {
                c = (short) ((c - 65) + 97);
            } else if (c >= 192 && c <= 214) {
                c = (short) ((c - 192) + 224);
            } else if (c >= 216 && c <= 222) {
                c = (short) ((c - 216) + 248);
            }
            ((short[]) sprite.refs[0])[j] = c;
        }
    }

    /**
     * Drops one count on a node. When the count reaches zero, the node's held child is released
     * and its fields are reset. In every call, including those where the count stays above zero,
     * the ids that fillTable lists for this node's id are looked up in root and advanced the same
     * way.
     */
    public static void advance(Sprite sprite, Sprite root) {
        short seatState = BlackjackEngine.getSeatState(sprite);
        // ints[1] is the count; depth is its value after the decrement, so a node with count 1 is
        // released by this call.
        int depth = --sprite.ints[1];
        int id = Buffer.getId(sprite);

        if (depth == 0) {
            Sprite child = (Sprite) sprite.refs[0];
            if (child != null) {
                // The held child goes through clearNode only when BlackjackEngine.hasAllChildren
                // or isCapped is true for it; in every case the reference is dropped below.
                if (BlackjackEngine.hasAllChildren(child) || BlackjackEngine.isCapped(child)) {
                    clearNode(child);
                }

                sprite.refs[0] = null;
            }

            // Reset values: count 0, limit 31 and phase 0.
            sprite.ints[1] = 0;
            sprite.limit = 31;
            sprite.phase = 0;
        }

        // Twelve entries are enough, since fillTable writes at most ten. Example: id 131076 yields
        // the single id 98307, whose slot in root is advanced next.
        int table[] = new int[12];
        int count = fillTable(id, table, seatState, root);
        for (int i = 0; i < count; i++) {
            // The recursive calls take AppState.getContext() as their root rather than the root
            // passed to this call.
            advance(getChildAtSlot(table[i], root), AppState.getContext());
        }
    }

    /**
     * Follows refs[0] for kind 123 and refs[5] for other kinds until it reaches a kind 72 node.
     * There it recomputes the level index in ints[2] from the value in ints[1] against
     * getThreshold, and reports to BlackjackEngine.updateLevel whether the index rose.
     */
    private static void updateVisible(Sprite sprite) {
        switch (sprite.kind) {
            case 123: {
                updateVisible((Sprite) sprite.refs[0]);
                break;
            }

            case 72: {
                int i1 = getIndexOf(sprite);
                // A value below 1 resets the index to 0. Otherwise the search starts at the
                // current index and only climbs, so for values of 1 and above the index cannot
                // fall here.
                if (sprite.ints[1] < getThreshold(1)) {
                    i1 = 0;
                } else {
                    // Example: index 0 and value 60000 pass thresholds 1, 10001 and 50001 but not
                    // 250001, so the index becomes 3.
                    while (i1 < 5 && sprite.ints[1] >= getThreshold(i1 + 1)) {
                        i1++;
                    }
                    // Level 6 is reached only from level 5, and needs the separate bound 10000001
                    // rather than a table entry.
                    if (i1 == 5 && sprite.ints[1] >= 10000001) {
                        i1 = 6;
                    }
                }
                int newIndex = i1;
                boolean flag = false;
                // flag is true only when the new index is greater than the stored one; the stored
                // index is updated in either direction.
                if (newIndex != sprite.ints[2]) {
                    if (newIndex > sprite.ints[2]) {
                        flag = true;
                    }
                    sprite.ints[2] = newIndex;
                }
                BlackjackEngine.updateLevel(flag, sprite);
                break;
            }

            default: {
                updateVisible((Sprite) sprite.refs[5]);
                break;
            }
        }
    }

    /**
     * Restarts a node's running totals. ints[2], ints[3] and shorts[2] are zeroed, then the
     * counter in refs[5] receives the negated AppState.getTotal of this node, and the sequence of
     * that counter is restarted through updateSequence.
     */
    private static void relayout(Sprite sprite) {
        // A kind 178 node whose shorts[2] was already 0 also gets ints[4] = 17 and a change
        // notification before the reset.
        if (sprite.shorts[2] == 0 && sprite.kind == 178) {
            sprite.ints[4] = 17;
            Buffer.notifyChange(sprite);
        }

        sprite.shorts[2] = 0;
        sprite.ints[3] = 0;
        sprite.ints[2] = 0;

        // getTotal is read after the zeroing above, so it sees the node with ints[2] and ints[3]
        // already at 0.
        int offset = -AppState.getTotal(sprite);
        AppState.setValue(offset, (Sprite) sprite.refs[5]);

        // ints[2] ends as the offset plus whatever it holds after setValue returns.
        sprite.ints[2] = offset + sprite.ints[2];
        updateSequence((Sprite) sprite.refs[5]);
    }

    /**
     * Tells a subtree that it is being shown (flag true) or hidden. Hiding a node that has the
     * scene's focus (scene.refs[4]) clears that focus first. Children are visited before their
     * parent, and then event -122 with 1 or 0 bubbles up from the parent through tryProcess.
     */
    private static void setVisibleRecursive(boolean flag, Sprite sprite) {
        switch (sprite.kind) {
            // These kinds are handled as leaves: only the focus check runs, and neither their
            // children nor the -122 event are visited.
            case 27:
            case 4:
            case 35:
            case 111:
            case 86:
            case 106:
            case 37:
                if (!flag) {
                    Sprite scene = AppState.getScene();
                    if ((Sprite) scene.refs[4] == sprite) {
                        AppState.clearFocus(scene);
                    }
                }
                return;
        }

        if (!flag) {
            Sprite scene = AppState.getScene();
            if ((Sprite) scene.refs[4] == sprite) {
                AppState.clearFocus(scene);
            }
        }

        // Walks the child list: refs[3] is the first child and each child's refs[0] is the next
        // sibling.
        for (Sprite child = (Sprite) sprite.refs[3]; child != null; child = (Sprite) child.refs[0]) {
            setVisibleRecursive(flag, child);
        }

        // The event is sent after every descendant has been updated, so handlers up the chain see
        // the whole subtree in its new state.
        tryProcess(sprite, -122, flag ? 1 : 0, sprite);
    }

    /**
     * Command 13 syncs bounds between sprite and sprite2 in the direction flag gives; every other
     * command, and command 13 when the inner case does not return, goes to
     * BlackjackEngine.handleCommand. Bounds live in spare, mask, width and limit as x, y, width
     * and height.
     */
    public static void dispatchCommand(int i, boolean flag, Sprite sprite, Sprite sprite2) {
        if (flag) {
            switch (i) {
                case 13:
                    short bounds[] = AppState.getBounds(sprite);
                    short x = bounds[0];
                    short y = bounds[1];
                    short w = bounds[2];
                    short h = bounds[3];
                    // The old x and y are saved before setBounds overwrites them, so translate can
                    // move sprite2's content by the displacement.
                    short oldX = sprite2.spare;
                    short oldY = sprite2.mask;
                    Buffer.setBounds(x, y, w, h, sprite2);
                    // Example: old position (10, 20) and new bounds at (15, 18) translate the
                    // content by (5, -2).
                    Buffer.translate((short) (x - oldX), (short) (y - oldY), sprite2);
                    return;
            }
        } else {
            switch (i) {
                case 13:
                    // With flag false the copy runs the other way: sprite2's rectangle is written
                    // back into sprite.
                    AppState.setRect(sprite2.spare, sprite2.mask, sprite2.width, sprite2.limit, sprite);
                    return;
            }
        }
        BlackjackEngine.handleCommand(i, flag, sprite, sprite2);
    }

    /**
     * Removes the last element of a doubly linked list: refs[0] is the head, refs[1] the tail, and
     * ints[0] the element count. Each element's refs[0] is a two-entry Sprite array, where entry 0
     * links to the previous element and entry 1 to the next. An empty list, with a null tail, is
     * left as it is.
     */
    public static void unlink(Sprite sprite) {
        Sprite sprite1;
        if ((sprite1 = (Sprite) sprite.refs[1]) != null) {
            // A tail equal to the head means a one-element list, so both ends are cleared.
            if (sprite1 == (Sprite) sprite.refs[0]) {
                sprite.refs[1] = null;
                sprite.refs[0] = null;
            } else {
                // The tail becomes the previous element, and the links both ways between it and
                // the removed element are cut.
                sprite.refs[1] = ((Sprite[]) sprite1.refs[0])[0];
                ((Sprite[]) sprite1.refs[0])[0] = null;
                ((Sprite[]) ((Sprite) sprite.refs[1]).refs[0])[1] = null;
            }
            sprite.ints[0] = sprite.ints[0] - 1;
        }
    }

    /**
     * Binds a node's parts from the object array of its holder in refs[2]. Entry 0 goes to
     * refs[5], and the holder's cursor ints[1] is set to 3, so getObject(-1) then returns entry 3
     * and moves the cursor to 4.
     */
    public static void initChildren(Sprite sprite) {
        Sprite holder = (Sprite) sprite.refs[2];
        Sprite sprite1 = (Sprite) getObject(0, holder);
        sprite.refs[5] = sprite1;
        holder.ints[1] = 3;
        // Only nodes with BlackjackEngine flag 32 take that next entry as refs[9].
        if (BlackjackEngine.hasFlag(32, sprite)) {
            holder = (Sprite) sprite.refs[2];
            sprite1 = (Sprite) getObject(-1, holder);
            sprite.refs[9] = sprite1;
        }

        // The optional node in refs[6] is shown after the parts are bound.
        if ((Sprite) sprite.refs[6] != null) {
            AppState.show((Sprite) sprite.refs[6]);
        }
    }

    /**
     * Moves sprite2 under sprite; a null sprite only detaches it. The listed kinds and kind 142 do
     * not move themselves but forward the call to the node in refs[4] or refs[0], and when that
     * slot is null nothing happens.
     */
    public static void setParent(Sprite sprite, Sprite sprite2) {
        switch (sprite2.kind) {
            case 5:
            case 9:
            case 10:
            case 13:
            case 22:
            case 28:
            case 31:
            case 34:
            case 36:
            case 42:
            case 44:
            case 46:
            case 47:
            case 58:
            case 65:
            case 73:
            case 98:
            case 108:
            case 115:
            case 117:
            case 119:
            case 121:
            case 125:
            case 126:
            case 131:
            case 134:
            case 135:
            case 152:
            case 155:
                if ((Sprite) sprite2.refs[4] != null) {
                    setParent(sprite, (Sprite) sprite2.refs[4]);
                }

                return;

            // Kind 142, the kind initLine creates, forwards through refs[0] instead of refs[4].
            case 142:
                if ((Sprite) sprite2.refs[0] != null) {
                    setParent(sprite, (Sprite) sprite2.refs[0]);
                }

                return;
        }

        // refs[1] is the parent link; propagate and computeOffset climb the same field.
        Sprite oldParent = (Sprite) sprite2.refs[1];
        if (oldParent != null) {
            // propagate(false) runs while refs[1] still holds the old parent, so its walk up the
            // chain can still reach the scene and fire the hide events. propagate(true) below runs
            // only after the new link and child entry exist, for the same reason.
            propagate(false, sprite2);
            BlackjackEngine.moveCard(sprite2, oldParent);
        }

        // The parent link is set before AppState.addChild, and the child is only added when the
        // new parent is not null.
        sprite2.refs[1] = sprite;

        if (sprite != null) {
            AppState.addChild(sprite2, sprite);
            propagate(true, sprite2);
        }
    }

    /**
     * Reads a rectangle and a flag from the stream in sprite into sprite2. The four shorts are x,
     * y, width and height, stored in spare, mask, width and limit, followed by one byte whose bit
     * 0 becomes phase as 0 or 1; the other bits of that byte are ignored.
     */
    public static void readBounds(Sprite sprite, Sprite sprite2) {
        sprite2.spare = Buffer.readShort(sprite);
        sprite2.mask = Buffer.readShort(sprite);
        sprite2.width = Buffer.readShort(sprite);
        sprite2.limit = Buffer.readShort(sprite);
        sprite2.phase = (short) ((BlackjackEngine.readByte(sprite) & 1) == 0 ? 0 : 1);
    }

    /**
     * Updates display slot i (an entry of refs[13]) to column j and value k. A changed value is
     * stored in the slot's ints[0] and the slot is resized with updateSize. The slot is then
     * placed at the column's x and at the column's y raised by the slot's baseline.
     */
    public static void setSlot(int i, int j, int k, Sprite sprite) {
        Sprite sprite1 = ((Sprite[]) sprite.refs[13])[i];
        BlackjackEngine.seekTo(j, sprite1);
        // updateSize runs only when the value actually changes, so repeated calls with the same k
        // leave the size alone.
        if (k != sprite1.ints[0]) {
            sprite1.ints[0] = k;
            updateSize(sprite1);
        }

        // Column 2 also marks the slot as the selected one through Buffer.selectSlot.
        if (j == 2) {
            Buffer.selectSlot(i, sprite);
        }

        BlackjackEngine.setPosition((short) Buffer.getColumnX(j, sprite), (short) (Buffer.getColumnY(j, sprite) - Buffer.getBaseline(sprite1)), sprite1);
        // The slot is visible only when its value is nonzero and the column is 2 or higher.
        Buffer.setVisible(k != 0 && j > 1, sprite1);
    }

    /**
     * Starts a handoff from sprite to sprite2. BlackjackEngine option 40 (for kind 119) or 38 (for
     * other kinds) is turned off on the scene's refs[10].refs[10] node, then a kind 138 node built
     * from sprite2, sprite2's refs[6] and sprite is stored in sprite2.refs[8] and built.
     */
    public static void startTransition(Sprite sprite, Sprite sprite2) {
        Sprite sprite1 = (Sprite) ((Sprite) AppState.getScene().refs[10]).refs[10];
        BlackjackEngine.setOption(sprite2.kind == 119 ? 40 : 38, false, sprite1);

        Sprite sprite3 = new Sprite(sprite2, (Sprite) sprite2.refs[6], sprite, 138);
        sprite2.refs[8] = sprite3;
        Buffer.build(sprite3);
    }

    /**
     * Reads three bytes into s[0..2]. The & 0xff keeps each value in 0 to 255 even when readByte
     * yields a negative signed byte: -1 becomes 255.
     */
    public static void readColor(Sprite sprite, short s[]) {
        s[0] = (short) (BlackjackEngine.readByte(sprite) & 0xff);
        s[1] = (short) (BlackjackEngine.readByte(sprite) & 0xff);
        s[2] = (short) (BlackjackEngine.readByte(sprite) & 0xff);
    }

    /**
     * Same binding as initChildren, except that refs[9] is always filled, from entry 6 of the
     * holder's object array. The node in refs[4] is shown before that lookup, and the holder
     * cursor is left at 3.
     */
    public static void initTable(Sprite sprite) {
        Sprite sprite1 = (Sprite) sprite.refs[2];
        sprite1 = (Sprite) getObject(0, sprite1);
        sprite.refs[5] = sprite1;
        ((Sprite) sprite.refs[2]).ints[1] = 3;
        AppState.show((Sprite) sprite.refs[4]);
        sprite1 = (Sprite) getObject(6, (Sprite) sprite.refs[2]);
        sprite.refs[9] = sprite1;
    }

    /**
     * Resolves the locale code once and caches it in AppState.locale, where 0 means not yet
     * resolved. A Force-Locale app property is tried first, then the device's microedition.locale,
     * and then the text after an "auto-" prefix of the property. Any result still at 1 is turned
     * into 2 before returning.
     */
    public static short getLocale() {
        // Any nonzero cached value returns at once, so the property and device lookups run only
        // until a nonzero result has been stored.
        if (AppState.locale != 0) {
            return AppState.locale;
        }

        // The property is wrapped as a kind 168 text, and substring(0, -1) takes the whole of it
        // for parsing.
        Sprite element = new Sprite(AppState.getAppProperty(makeString("Force-Locale")), 168);
        AppState.locale = AppState.parseLocale(AppState.substring(0, -1, element));

        // A parsed value of 2 is returned as is, without normalizeLocale.
        if (AppState.locale == 2) {
            return AppState.locale;
        }

        // 1 means no explicit setting: fall back to the device locale
        if (AppState.locale == 1) {
            // "NULL" is used both when the system property is null and when reading it throws; it
            // is parsed like any other text.
            String s1 = "NULL";
            try {
                s1 = System.getProperty("microedition.locale");
            } catch (Exception e) {
            }

            if (s1 == null) {
                s1 = "NULL";
            }

            AppState.locale = AppState.parseLocale(makeString(s1));
        }

        // normalizeLocale runs for every path that reaches here, whether the value came from the
        // property or from the device.
        AppState.locale = AppState.normalizeLocale(AppState.locale);
        // When the result is still 1, a property starting with "auto-" is parsed again from index
        // 5, after the five-character prefix.
        if (AppState.locale == 1) {
            Sprite sprite1 = AppState.substring(0, 5, element);
            if (AppState.equalsText(makeString("auto-"), sprite1)) {
                AppState.locale = AppState.normalizeLocale(
                    AppState.parseLocale(
                        AppState.substring(5, -1, element)));
            }
        }

        if (AppState.locale == 1) {
            AppState.locale = 2;
        }

        return AppState.locale;
    }

    /**
     * Returns the last shown item in refs[4] (counted by ints[1]) whose refs[1] Buffer.matches the
     * key in refs[7], searching from the end. When nothing matches, the last item is returned
     * whether or not it is shown, so ints[1] must be at least 1.
     */
    public static Sprite findMatch(Sprite sprite) {
        Sprite match = null;
        Sprite[] items = (Sprite[]) sprite.refs[4];
        // The search runs backwards, so among several matches the one with the highest index wins.
        for (int i = sprite.ints[1] - 1; i >= 0; i--) {
            if (Buffer.isShown(items[i]) && Buffer.matches((Sprite) items[i].refs[1], (Sprite) sprite.refs[7])) {
                match = items[i];
                break;
            }
        }

        if (match == null) {
            match = ((Sprite[]) sprite.refs[4])[sprite.ints[1] - 1];
        }
        return match;
    }

    /**
     * Runs only for nodes whose shorts[1] is nonzero. A change of flag is stored in shorts[3] and
     * reported upward as event -127. While flag is true and flag1 is set, event -124 with flag2 is
     * also sent, whether or not flag changed.
     */
    public static void updateFlags(boolean flag, boolean flag1, boolean flag2, Sprite sprite) {
        if (sprite.shorts[1] != 0) {
            // Event -127 fires only when flag changes, so repeated calls with the same value send
            // nothing.
            if ((flag ? 1 : 0) != sprite.shorts[3]) {
                sprite.shorts[3] = (short) (flag ? 1 : 0);
                tryProcess(sprite, -127, flag ? 1 : 0, sprite);
            }

            if (flag) {
                if (flag1) {
                    tryProcess(sprite, -124, flag2 ? 1 : 0, sprite);
                }
            }
        }
    }

    /**
     * Reads a variable-length value of one to three bytes, with bit 0 of each byte as the
     * continuation flag. The first byte gives 7 bits, the second byte's upper 7 bits fill bits 7
     * to 13, and the third byte's bits land from bit 14 up; the result is cut to a short.
     */
    public static short readVarint(Sprite sprite) {
        int i1 = BlackjackEngine.readByte(sprite);
        int j1 = i1 >> 1;
        if ((i1 & 1) != 0) {
            i1 = BlackjackEngine.readByte(sprite);
            // The shift by 6 rather than 7 accounts for the flag bit: byte bit 1 lands at result
            // bit 7. Example: bytes 0x03, 0x04 give 1 from the first byte, then 256 | 1 = 257, and
            // 0x04 has bit 0 clear, so reading stops.
            j1 = (i1 << 6 & 0xffffff80) | (j1 & 0x7f);

            if ((i1 & 1) != 0) {
                i1 = BlackjackEngine.readByte(sprite);
                // The third byte's bit 1 lands at bit 14; with the cut to short, only its bits 1
                // and 2 survive.
                j1 = (i1 << 13 & 0xffffc000) | (j1 & 0x3fff);
            }
        }

        return (short) j1;
    }

    /**
     * Points entry 6 of refs[21] at sj with an index and a value, then schedules it. updateBars
     * fills its refs[17] node with the same pattern (refs[0], ints[0], ints[1]).
     */
    public static void configureSlot(int index, int newValue, Sprite sj) {
        Sprite sprite1 = ((Sprite[]) sj.refs[21])[6];
        sprite1.refs[0] = null;
        sprite1.ints[0] = -1;

        sprite1.refs[0] = sj;
        sprite1.ints[0] = index;
        sprite1.ints[1] = newValue;

        AppState.schedule(sprite1);
    }

    /**
     * Hides the optional refs[6] node. When ints[5] is not -1, its value is copied into ints[1] of
     * the second entry of refs[10] and that entry is scheduled.
     */
    public static void releaseNode(Sprite sprite) {
        if ((Sprite) sprite.refs[6] != null) {
            Buffer.setVisible(false, (Sprite) sprite.refs[6]);
        }

        if (sprite.ints[5] != -1) {
            ((Sprite[]) sprite.refs[10])[1].ints[1] = sprite.ints[5];
            AppState.schedule(((Sprite[]) sprite.refs[10])[1]);
        }
    }

    /**
     * Moves the selection from sourceNodeToMove to someNode through their common ancestor. Each
     * level climbed on the source side is deselected, and the target chain is selected from the
     * top down. steps is the target's depth minus the source's depth: only the deeper side climbs
     * until the two are level, then both climb together until they meet.
     */
    public static void moveNode(Sprite sourceNodeToMove, Sprite someNode, int steps) {
        if (sourceNodeToMove == someNode)
            return;

        int remaining = steps;
        Sprite selectAfter = null;

        // Source side: deselect, move up one level, and move steps one step toward zero.
        if (steps <= 0) {
            setSelected(false, sourceNodeToMove);

            Sprite parent = sourceNodeToMove = (Sprite) sourceNodeToMove.refs[1];
            remaining = steps + 1;

            // When the source's parent is the target node itself, that node is selected here.
            if (parent == someNode) {
                setSelected(true, someNode);
            }
        }

        // With steps 0 both branches run: remaining becomes 1 and then 0 again, so both sides
        // climb one level.
        if (steps >= 0) {
            selectAfter = someNode;
            someNode = (Sprite) someNode.refs[1];
            remaining--;
        }

        // Example: steps 2 climbs the target alone twice; after that both sides climb together
        // until the nodes are equal, which ends the recursion.
        moveNode(sourceNodeToMove, someNode, remaining);

        // Selection happens after the recursive call returns, so ancestors are selected before the
        // nodes below them.
        if (selectAfter != null) {
            setSelected(true, selectAfter);
        }
    }

    /**
     * A kind 21 node defers to its refs[1] node. Any other node counts as attached when it is an
     * element of the Vector held in refs[0] of the scene's refs[6] node.
     */
    private static boolean isAttached(Sprite sprite) {
        if (sprite.kind != 21) {
            if (((Vector) ((Sprite) AppState.getScene().refs[6]).refs[0]).indexOf(sprite) < 0) {
                return false;
            }

            return true;
        }

        return isAttached((Sprite) sprite.refs[1]);
    }

    /**
     * Stores level i1 in ints[1] and its value in ints[0]. Levels 0 to 8 give 15, 20, 30, 40, 40,
     * 90, 150, 250 and 2000, and every other level gives 2500. With flag, levels 8 and 9 also set
     * ints[2] to 1; otherwise ints[2] keeps its value.
     */
    public static void setSpeed(int i1, boolean flag, Sprite s5) {
        s5.ints[1] = i1;

        int j1;
        if (i1 == 0)
            j1 = 15;
        else {
            if (i1 == 1)
                j1 = 20;
            else {
                if (i1 == 2)
                    j1 = 30;
                else {
                    if (i1 == 3)
                        j1 = 40;
                    else {
                        if (i1 == 4)
                            j1 = 40;
                        else {
                            if (i1 == 5)
                                j1 = 90;
                            else {
                                if (i1 == 6)
                                    j1 = 150;
                                else {
                                    if (i1 == 7)
                                        j1 = 250;
                                    else {
                                        if (i1 == 8)
                                            j1 = 2000;
                                        else
                                            j1 = 2500;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        s5.ints[0] = j1;
        if (flag) {
            if (i1 == 9 || i1 == 8)
                s5.ints[2] = 1;
        }
    }

    /**
     * Kind 25 forwards to refs[0]. Any other node, while holding the root's lock, has its children
     * synced, is repainted, and is highlighted exactly when phase is nonzero. When flag is set,
     * spare is reset to 0 first.
     */
    public static void updateAll(boolean flag, Sprite obj) {
        if (obj.kind != 25) {
            // Synchronizes on getRoot(), the same lock syncFromRoot takes.
            synchronized (getRoot()) {
                if (flag) {
                    obj.spare = 0;
                }

                Buffer.syncChildren((Sprite) obj.refs[0]);
                AppState.repaint(obj);

                Buffer.setHighlighted(obj.phase != 0, obj);
            }
        } else {
            updateAll(flag, (Sprite) obj.refs[0]);
        }
    }

    /**
     * Kind 21 forwards the value shifted left by 16 to its refs[2] node (3 becomes 196608); any
     * other node stores it in ints[1]. The >> 0 leaves the value unchanged.
     */
    public static void setIndex(int i1, Sprite sj) {
        if (sj.kind != 21) {
            sj.ints[1] = i1 >> 0;
        } else {
            setIndex(i1 << 16, (Sprite) sj.refs[2]);
        }
    }

    /**
     * Adds i to both ints[2] and ints[3]. Kind 101 adds it as given; any other kind scales it
     * first (doubled when ints[0] is 0, tripled when it is 1). Example: i 5 with ints[0] 1 adds
     * 15.
     */
    public static void advanceBy(int i, Sprite sj) {
        if (sj.kind != 101) {
            i = scale(i, sj);
        }

        sj.ints[3] += i;
        sj.ints[2] += i;
    }

    /**
     * Every kind returns refs[3], the head of the child list whose siblings link through refs[0];
     * the listed kinds take the same path as the rest.
     */
    public static Sprite getFirstChild(Sprite sprite) {
        switch (sprite.kind) {
            case 159:
            case 59:
            case 35:
                return (Sprite) sprite.refs[3];
        }

        return (Sprite) sprite.refs[3];
    }

    /**
     * Kind 172 counts as empty when the low byte of limit is 1 and the first entry of its refs[0]
     * array counts as empty. Any other kind counts as empty when the low byte of limit is 2 and
     * Buffer.getKind(true) returns 21.
     */
    public static boolean checkEmpty(Sprite sj) {
        if (sj.kind != 172) {
            if ((byte) sj.limit == 2) {
                if (Buffer.getKind(true, sj) == 21) {
                    return true;
                }

                return false;
            }

            return false;
        }

        // The check recurses into only the first entry of the array.
        if ((byte) sj.limit == 1 && checkEmpty(((Sprite[]) sj.refs[0])[0])) {
            return true;
        }

        return false;
    }

    /**
     * For kind 77 the index selects from the Vector in refs[0]. For other kinds it walks index
     * steps along the sibling chain starting at refs[3].
     */
    public static Sprite getChildAt(int index, Sprite sprite) {
        if (sprite.kind == 77)
            return (Sprite) ((Vector) sprite.refs[0]).elementAt(index);

        // There is no bounds check: an index past the last child makes the walk read refs[0] of a
        // null child and throw.
        Sprite child = (Sprite) sprite.refs[3];
        for (int i = 0; i < index; i++) {
            child = (Sprite) child.refs[0];
        }

        return child;
    }

    /**
     * Initializes a line node. The node is marked dirty, limit stores flag as 0 or 1, ints[0] and
     * ints[1] take i1 and j1, and styles 16 and 32 are added.
     */
    public static void initLine(int i1, int j1, boolean flag, Sprite sprite) {
        markDirty(sprite);
        sprite.limit = (short) (flag ? 1 : 0);
        sprite.ints[0] = i1;
        AppState.addStyle(16, sprite);
        AppState.addStyle(32, sprite);

        sprite.ints[1] = j1;
        // The kind 142 node stored in refs[6] is the kind that setParent forwards through refs[0]
        // and clearNode releases through refs[2].
        Sprite tmp = new Sprite(142);
        sprite.refs[6] = tmp;
    }

    /**
     * Maps a case and option to 7, 8, 9, or -1 for an unknown case. Cases 0, 1 and 2 give 8, 7 and
     * 9 whatever j1 is.
     */
    public static int mapIndex(int i1, int j1) {
        int k1 = -1;
        switch (i1) {
            case 0:
                k1 = 8;
                break;

            case 1:
                k1 = 7;
                break;

            case 2:
                k1 = 9;
                break;

            case 3:
                // Case 3: j1 0, 1 and anything else give 7, 8 and 9.
                i1 = j1 != 0 ? j1 != 1 ? 2 : 1 : 0;
                k1 = 7 + i1;
                break;

            case 4:
                // Case 4 is the mirror of case 3: j1 0, 1 and anything else give 9, 8 and 7.
                i1 = j1 != 0 ? j1 != 1 ? 0 : 1 : 2;
                k1 = 7 + i1;
                break;
        }
        return k1;
    }

    /**
     * Follows the same chain as getIndexOf (kind 11 to AppState.getActive(), kind 123 to refs[0],
     * any other kind to refs[5]) and returns ints[1] of the kind 72 node at the end.
     */
    public static int measureLength(Sprite sprite) {
        switch (sprite.kind) {
            case 11:
                return measureLength(AppState.getActive());

            case 123:
                return measureLength((Sprite) sprite.refs[0]);

            case 72: {
                return sprite.ints[1];
            }
        }

        return measureLength((Sprite) sprite.refs[5]);
    }

    /**
     * For any kind but 102, returns true when the text in target is non-empty and not equal to
     * "NULL". The text "NULL" is what getLocale substitutes for a missing property, and here it
     * counts like an empty text.
     */
    public static boolean canSplit(Sprite target, Sprite sprite2) {
        if (sprite2.kind != 102) {
            if (BlackjackEngine.strLength((short[]) target.refs[0]) > 0) {
                if (!AppState.equalsText(makeString("NULL"), target)) {
                    return true;
                }

                return false;
            }

            return false;
        }

        // Kind 102 resolves to the scene and checks again with the scene as the second argument;
        // the second argument only chooses this path and is never read.
        sprite2 = AppState.getScene();

        return canSplit(target, sprite2);
    }

    /**
     * Same chain as measureLength but returns ints[2], the level index that updateVisible
     * maintains on kind 72 nodes.
     */
    public static int getIndexOf(Sprite sprite) {
        switch (sprite.kind) {
            case 72:
                return sprite.ints[2];

            case 11:
                return getIndexOf(AppState.getActive());

            case 123:
                return getIndexOf((Sprite) sprite.refs[0]);
        }

        return getIndexOf((Sprite) sprite.refs[5]);
    }

    /**
     * When ints[1] of AppState.getCounter is nonzero, writes the counter's measureLength into the
     * number node refs[6] and its AppState.getTotal into refs[7]; otherwise both stay as they
     * were.
     */
    public static void syncSizes(Sprite sprite) {
        if (AppState.getCounter(sprite).ints[1] != 0) {
            Sprite sprite1 = (Sprite) sprite.refs[6];
            AppState.setNumber(measureLength(AppState.getCounter(sprite)), sprite1);

            sprite1 = (Sprite) sprite.refs[7];
            AppState.setNumber(AppState.getTotal(AppState.getCounter(sprite)), sprite1);
        }
    }

    /**
     * Kind 178 asks its refs[6] node; kind 107 is ready when ints[6] is 0; every other kind is
     * ready when ints[2] is exactly 1.
     */
    public static boolean isReady(Sprite sprite) {
        switch (sprite.kind) {
            case 178:
                return isReady((Sprite) sprite.refs[6]);

            case 107:
                return sprite.ints[6] == 0;

            default:
                return sprite.ints[2] == 1;
        }
    }

    /**
     * Resets the node through Buffer. A present refs[6] node is then moved back under refs[5] and
     * hidden, and ints[4] and ints[5] are cleared.
     */
    public static void resetAll(Sprite sprite) {
        Buffer.resetState(sprite);
        if ((Sprite) sprite.refs[6] != null) {
            setParent((Sprite) sprite.refs[5], (Sprite) sprite.refs[6]);
            Buffer.setVisible(false, (Sprite) sprite.refs[6]);
        }
        sprite.ints[4] = 0;
        sprite.ints[5] = 0;
    }

    /**
     * Binary search over the rows of refs[2], each row being eight shorts with the key in column
     * 7. Rows must be sorted ascending by that key read as unsigned. Returns the row index, or
     * 0xffff when the key is absent.
     */
    public static int searchRow(short s1, Sprite s5) {
        int i1 = 0;
        int j1 = (((short[]) s5.refs[2]).length >> 3) - 1;
        // Both sides are masked to 0..65535, so a key such as -1 (65535) sorts after every smaller
        // unsigned value instead of first.
        int l1 = s1 & 0xffff;

        while (i1 <= j1) {
            int k1 = i1 + j1 >> 1;
            // (k1 << 3) + 7 is column 7 of row k1: for a table of 24 shorts (3 rows) the middle
            // row's key is at index 15.
            int i2 = ((short[]) s5.refs[2])[(k1 << 3) + 7] & 0xffff;
            if (l1 == i2) {
                return k1;
            }

            if (l1 < i2) {
                j1 = k1 - 1;
            } else {
                i1 = k1 + 1;
            }
        }

        return 0xffff;
    }

    /**
     * Notifies the subtree under s of a show (flag true) or hide. The walk up the refs[1] chain
     * finds the tree's root, and nothing happens unless that root is the scene, so subtrees
     * outside the scene get no events. A shown node also sets the engine flag on the scene before
     * the subtree is visited.
     */
    private static void propagate(boolean flag, Sprite s) {
        Sprite sprite = s;
        Sprite top;
        do {
            top = sprite;
        } while ((sprite = (Sprite) sprite.refs[1]) != null);

        if (top == AppState.getScene()) {
            if (Buffer.isShown(s)) {
                BlackjackEngine.setFlag(true, AppState.getScene());
            }
            setVisibleRecursive(flag, s);
        }
    }

    /**
     * Appends the zero-terminated string to the text in sj and returns sj. When string is sj's own
     * buffer, nothing is appended and sj is returned unchanged.
     */
    public static Sprite appendSegment(short[] string, Sprite sj) {
        if ((short[]) sj.refs[0] == string)
            return sj;

        int i1 = BlackjackEngine.strLength((short[]) sj.refs[0]);
        int j1 = BlackjackEngine.strLength(string);
        // Capacity is ensured first, since the buffer in refs[0] is read again only after this
        // call. The copy length j1 + 1 includes the terminator, so the result stays
        // zero-terminated.
        BlackjackEngine.ensureCapacity(i1 + j1, sj);
        AppState.arrayCopy((short[]) sj.refs[0], string, i1, 0, j1 + 1);

        return sj;
    }

    /**
     * Stores i1 in ints[0], disables the first button in refs[0].refs[3] and refreshes refs[2];
     * handleMenuKey calls this with a different value for each key it accepts.
     */
    public static void setRange(int i1, Sprite s5) {
        s5.ints[0] = i1;
        AppState.setEnabled(false, ((Sprite[]) ((Sprite) s5.refs[0]).refs[3])[0]);
        AppState.refreshNode((Sprite) s5.refs[2]);
    }

    /**
     * Puts slot 2 in column 0 with entry 1 of refs[11] as its value, then calls Buffer.configure
     * with fixed arguments.
     */
    public static void setupDefaults(Sprite sj) {
        setSlot(2, 0, AppState.getEntry(1, (Sprite) sj.refs[11]), sj);
        Buffer.configure(2, 3, 9, 600, sj);
    }

    /**
     * Computes a node's y position in scene terms. Each level adds its mask (its y) and subtracts
     * the parent's shorts[0]. Example: a node at 10 under a parent at 30 with shorts[0] 5, whose
     * own parent is a root at 0 with shorts[0] 0, gives 10 + 30 - 5 = 35.
     */
    public static short computeOffset(Sprite sj) {
        Sprite sj1 = (Sprite) sj.refs[1];
        if (sj1 == null) {
            return sj.mask;
        }

        return (short) ((sj.mask + computeOffset(sj1)) - sj1.shorts[0]);
    }

    /**
     * Binary search over the rows of refs[1], each an int array sorted ascending by entry 0. phase
     * holds the number of rows. Returns the row index, or -1 when the key is absent.
     */
    public static int findIndex(short s1, short s2, Sprite s5) {
        // Key: s1 in the high half and s2 read unsigned in the low half, so (1, 2) becomes 65538
        // and (0, -1) becomes 65535. The comparison is signed, so a negative s1 sorts before all
        // non-negative ones.
        int i1 = (s1 << 16 & 0xffff0000) | (s2 & 0xffff);
        int j1 = 0;
        int k1 = s5.phase - 1;

        while (j1 <= k1) {
            int l1 = j1 + k1 >> 1;
            int i2 = ((int[][]) s5.refs[1])[l1][0];

            if (i1 == i2) {
                return l1;
            }

            if (i1 < i2) {
                k1 = l1 - 1;
            } else {
                j1 = l1 + 1;
            }
        }

        return -1;
    }

    /**
     * Same chain as measureLength without the kind 11 step. Kind 123 follows refs[0], other kinds
     * follow refs[5], and a kind 72 node answers with whether its phase is nonzero.
     */
    public static boolean hasText(Sprite s5) {
        switch (s5.kind) {
            case 123:
                return hasText((Sprite) s5.refs[0]);

            case 72:
                return s5.phase != 0;
        }

        return hasText((Sprite) s5.refs[5]);
    }

    /**
     * Shows the current level of the node's model as a number in the label at refs[16]. The two
     * flags passed to BlackjackEngine.settleBothSides say whether the level is at or below 1 and
     * whether it has reached the model's maximum.
     */
    public static void updateProgress(Sprite sprite) {
        Sprite model = AppState.getModel(sprite);
        int level = Buffer.getLevel(model);
        Sprite label = (Sprite) sprite.refs[16];

        BlackjackEngine.attachTo(new Sprite(level, 168), label);
        BlackjackEngine.settleBothSides(level <= 1, level >= Buffer.getMaxLevel(model), sprite);
    }

    /**
     * Creates the kind 70 node in refs[0] from refs[1] on first use and resets the node; once
     * refs[0] is set, later calls do nothing.
     */
    public static void ensureChild(Sprite sprite) {
        if ((Sprite) sprite.refs[0] == null) {
            sprite.refs[0] = new Sprite((Sprite) sprite.refs[1], 70);
            Buffer.reset(sprite);
        }
    }

    /**
     * Any kind but 101 returns the low byte of phase. Kind 101 returns 2 once its AppState state
     * is 22 or above, and otherwise asks its refs[7] node.
     */
    public static int getCount(Sprite s5) {
        if (s5.kind != 101) {
            return (byte) s5.phase;
        }

        if (AppState.getState(s5) >= 22) {
            return 2;
        }

        return getCount((Sprite) s5.refs[7]);
    }

    /**
     * Writes one byte at the cursor ints[1] of the byte array in refs[0], then advances the
     * cursor. phase becomes 1 only when the stored byte actually changes, so rewriting the same
     * content leaves it as it was.
     */
    public static void writeByte(byte byte0, Sprite sprite) {
        int i1 = sprite.ints[1];
        if (((byte[]) sprite.refs[0])[i1] != byte0) {
            ((byte[]) sprite.refs[0])[i1] = byte0;
            sprite.phase = 1;
        }
        // The cursor advances even when the byte was already equal, so writes keep their
        // positions.
        sprite.ints[1] = i1 + 1;
    }

    /**
     * Climbs refs[0] to the kind 17 node, then stores flag in the root's phase, which isActive
     * reads. Turning the mode on also starts the root's first entry through syncFromRoot.
     */
    public static void setMode(boolean flag, Sprite sj) {
        if (sj.kind != 17) {
            setMode(flag, (Sprite) sj.refs[0]);
            return;
        }

        getRoot().phase = (short) (flag ? 1 : 0);

        if (flag) {
            syncFromRoot(getRoot());
        }
    }

    /**
     * Links sj to sprite: sj's old link is cleared, refs[6] points at sprite, ints[0] and ints[1]
     * take x and y, ints[3] is set to 4 and ints[4] to -1, and then the engine attaches the group.
     */
    public static void linkPair(int x, int y, Sprite sprite, Sprite sj) {
        Buffer.clearLink(sj);
        sj.refs[6] = sprite;
        sj.ints[4] = -1;
        sj.ints[0] = x;
        sj.ints[3] = 4;
        sj.ints[1] = y;
        BlackjackEngine.attachGroup(sj, sprite);
    }

    /**
     * Writes length bytes of data from offset into the target in state.refs[1], and returns offset
     * + length so calls can be chained.
     */
    public static int writeBytes(Sprite state, int length, byte[] data, int offset) {
        AppState.writeTo(data, offset, length, (Sprite) state.refs[1]);
        return offset + length;
    }

    /**
     * Returns the kind 95 root node in globals.refs[3], creating it on first use. The same
     * instance serves as the lock in updateAll and syncFromRoot, and as the holder of the mode
     * flag that setMode and isActive use.
     */
    public static Sprite getRoot() {
        if ((Sprite) AppState.globals.refs[3] == null) {
            Sprite globals = AppState.globals;
            Sprite sprite = new Sprite(95);
            globals.refs[3] = sprite;
        }
        return (Sprite) AppState.globals.refs[3];
    }

    /**
     * Follows refs[5] down to the kind 123 node and replaces its phase, taken as a byte, with
     * BlackjackEngine.rotate(3, phase); advanceStage runs this at stage 0.
     */
    private static void adjust(Sprite sprite) {
        switch (sprite.kind) {
            case 123:
                sprite.phase = BlackjackEngine.rotate(3, (byte) sprite.phase);
                break;

            default:
                adjust((Sprite) sprite.refs[5]);
                break;
        }
    }

    /**
     * When limit is 0, first sets item 2 of refs[12] to -68. Then the node is reset and entry
     * ints[6] of refs[12] is selected; resetAll does not change ints[6].
     */
    public static void finish(Sprite sj) {
        if (sj.limit == 0) {
            Buffer.setItem((Sprite) sj.refs[12], 2, -68);
        }

        resetAll(sj);
        BlackjackEngine.select((Sprite) sj.refs[12], 0, sj.ints[6]);
    }

    /**
     * Every kind, 85 included, reads entry index of the short array in refs[0].
     */
    public static short getShort(int index, Sprite primitive) {
        switch (primitive.kind) {
            case 85:
            default:
                return ((short[]) primitive.refs[0])[index];
        }
    }

    /**
     * Builds a node for one of the codes -23, -24, -25, -28 and -29, and returns null for any
     * other code. -23 produces the same node as -25, and -28 and -29 differ only in the fourth
     * constructor argument (-30 or -31). sprite is passed along in the -23 call but not otherwise
     * read.
     */
    public static Sprite createSpecial(int i1, Sprite sprite) {
        Sprite special = null;

        if (i1 == -24)
            special = new Sprite(26, 983070, 12, 14, 0, 7, -61, 6);
        else if (i1 == -28 || i1 == -29) {
            int j1 = -30;
            if (i1 == -29)
                j1 = -31;
            special = new Sprite(29, 1015839, j1, -61, 25, 26);
        } else if (i1 == -25)
            special = new Sprite(27, 1900602, 65);
        else if (i1 == -23) {
            special = createSpecial(-25, sprite);
        }
        return special;
    }

    /**
     * Kind 96 returns the entry of the int array in refs[0] at position ints[0]; every other kind
     * returns ints[1]. handleKey's kind 90 branch reads its flow stage through this.
     */
    public static int getValue(Sprite ti) {
        switch (ti.kind) {
            case 96:
                return ((int[]) ti.refs[0])[ti.ints[0]];
        }
        return ti.ints[1];
    }

    /**
     * Any kind but 107 returns BlackjackEngine.computeBetLimit. Kind 107 divides that limit by its
     * level and never returns less than 1.
     */
    public static int computeRate(Sprite sprite) {
        if (sprite.kind != 107) {
            return BlackjackEngine.computeBetLimit(sprite);
        }

        int i1 = 1;
        // Example: limit 500 at level 3 gives 166; limit 2 at level 5 gives 0, which is raised to
        // 1.
        int j1 = BlackjackEngine.computeBetLimit(sprite) / Buffer.getLevel(sprite);
        if (i1 > j1) {
            j1 = i1;
        }
        return j1;
    }

    /**
     * A node is a leaf only when refs[0] is null and it is either capped or has a first child in
     * refs[3]. handleKey's kind 33 branch flushes refs[4] for nodes that are not leaves.
     */
    public static boolean isLeaf(Sprite s5) {
        if ((Sprite) s5.refs[0] != null
            || !BlackjackEngine.isCapped(s5) && (Sprite) s5.refs[3] == null) {
            return false;
        }

        return true;
    }

    /**
     * Scans flags 4 down to 0 of refs[23], and on the first one set starts entry 3 of refs[21]
     * once and returns; with no flag set nothing happens.
     */
    public static void refresh(Sprite sprite) {
        Sprite sprite1 = (Sprite) sprite.refs[23];
        for (int i = 4; i >= 0; i--) {
            if (AppState.isSet(i, sprite1)) {
                AppState.start(((Sprite[]) sprite.refs[21])[3]);

                return;
            }
        }
    }

    /**
     * Kind 130 answers with whether phase is nonzero; any other kind answers with whether refs[0]
     * is set.
     */
    public static boolean hasNode(Sprite state) {
        if (state.kind == 130) {
            if (state.phase != 0)
                return true;
            return false;
        }

        if ((Sprite) state.refs[0] != null) {
            return true;
        }

        return false;
    }

    /**
     * For slots 3 down to 0, sets the lock state of refs[13][i] to the lock state of refs[21][9 +
     * i].
     */
    public static void clearAll(Sprite sj) {
        for (int i1 = 3; i1 >= 0; i1--) {
            AppState.setLocked(BlackjackEngine.isLocked(((Sprite[]) sj.refs[21])[9 + i1]), ((Sprite[]) sj.refs[13])[i1]);
        }
    }

    /**
     * Reads i1 values with readVarint, in stream order, into a new array; i1 of 0 gives an empty
     * array and reads nothing.
     */
    public static short[] readShorts(int i1, Sprite s5) {
        short s6[] = new short[i1];
        for (int j1 = 0; j1 < i1; j1++) {
            s6[j1] = readVarint(s5);
        }

        return s6;
    }

    /**
     * Climbs refs[0] to a kind 17 node. The answer is then the phase of the global root, not of
     * the node found, so it reflects the last setMode call.
     */
    public static boolean isActive(Sprite s5) {
        if (s5.kind == 17) {
            return getRoot().phase != 0;
        }

        return isActive((Sprite) s5.refs[0]);
    }

    /**
     * Bubbles an event up from process through the refs[1] parent chain. At each level the engine
     * gets the first chance, then AppState, and the walk stops at the first handler that returns
     * true or after the topmost ancestor. next, code and value are passed unchanged at each level.
     * process must not be null, since the body runs before the first check.
     */
    public static void tryProcess(Sprite next, int code, int value, Sprite process) {
        do {

            if (BlackjackEngine.processEvent(next, code, value, process)) {
                break;
            }

            if (AppState.handleEvent(next, code, value, process)) {
                break;
            }

        }
        while ((process = (Sprite) process.refs[1]) != null);
    }

    /**
     * Returns field 0 of record i1 in the int array refs[0], records being three ints each;
     * layoutText compares positions with this field as a row's start.
     */
    private static int getTriple(Sprite ti, int i1) {
        return ((int[]) ti.refs[0])[i1 * 3 + 0];
    }

    /**
     * Kind 108 keeps this node in refs[13]; every other kind keeps it in refs[12].
     */
    public static Sprite getSlot(Sprite sj) {
        if (sj.kind != 108) {
            return (Sprite) sj.refs[12];
        }

        return (Sprite) sj.refs[13];
    }

    /**
     * Returns refs[14] of the scene's refs[10] node.
     */
    public static Sprite getCurrent() {
        return (Sprite) ((Sprite) AppState.getScene().refs[10]).refs[14];
    }

    /**
     * Returns refs[8] of the scene's refs[10] node; handleKey and handleAction set display modes
     * on it.
     */
    public static Sprite getTopNode() {
        return (Sprite) ((Sprite) AppState.getScene().refs[10]).refs[8];
    }

    /**
     * Returns entry index of the object array in refs[3]. An index of -1 instead reads the cursor
     * ints[1] and advances it, so a cursor of 3 returns entry 3 and leaves 4.
     */
    public static Object getObject(int index, Sprite primitive) {
        if (index == -1) {
            index = primitive.ints[1]++;
        }

        return ((Object[]) primitive.refs[3])[index];
    }

    /**
     * Keeps an index inside a list whose count is arr[0], wrapping at the ends when arr[5] is
     * nonzero. Example with 4 entries: index 4 becomes 0 when wrapping and 3 when clamping, and
     * index -1 becomes 3 or 0.
     */
    public static int clampIndex(int index, short[] arr) {
        short max = arr[0];

        if (index < 0) {
            index = (arr[5] != 0) ? (max - 1) : 0;
        } else if (index >= max) {
            index = (arr[5] != 0) ? 0 : (max - 1);
        }

        return index;
    }

    /**
     * Row-major index of cell (x, y): three columns per row, or nine for kind 108. Example: (2, 5)
     * on kind 108 gives 23. clearNode uses this to walk kind 108's four rows of nine cells.
     */
    public static int indexOf2(int x, int y, Sprite sj) {
        if (sj.kind != 108) {
            return x * 3 + y;
        }

        return x * 9 + y;
    }

    /**
     * Starts entry 0 of refs[1] while holding the root's lock, so it does not overlap updateAll;
     * the loop bound of 1 covers only that entry.
     */
    public static void syncFromRoot(Sprite sprite) {
        synchronized (getRoot()) {
            for (int i = 0; i < 1; i++) {
                AppState.start(((Sprite[]) sprite.refs[1])[i]);
            }
        }
    }

    /**
     * Sets the first ints[0] entries of refs[0] inactive; entries beyond the count are not
     * touched.
     */
    public static void refreshAll(Sprite sprite) {
        for (int i = 0; i < sprite.ints[0]; i++) {
            AppState.setActive(false, ((Sprite[]) sprite.refs[0])[i]);
        }
    }

    /**
     * Clears the overlay: it is cleared, its table is reset and its binding removed, then the
     * first four entries of sj.refs[1] are released through advance and nulled.
     */
    private static void reset(Sprite sj) {
        Sprite sprite = Buffer.getOverlay();
        Buffer.clear(sprite);
        BlackjackEngine.resetTable(sprite);
        AppState.bindTo(null, sprite);
        releaseArray((Sprite[]) sj.refs[1], 4, sj);
    }

    /**
     * Stores a new row index; the comparison uses the field's low byte. Only a real change that
     * happens on a shown node sets the scene's redraw flag.
     */
    public static void setByteField(byte byte0, Sprite sprite) {
        if ((byte) sprite.rowIndex != byte0) {
            sprite.rowIndex = byte0;
            if (Buffer.isShown(sprite)) {
                BlackjackEngine.setFlag(true, AppState.getScene());
            }
        }
    }

    /**
     * Kind 178 keeps the next node in refs[6]; any other kind asks Buffer.getHand with -1.
     */
    public static Sprite nextNode(Sprite sprite) {
        if (sprite.kind != 178) {
            return Buffer.getHand(-1, sprite);
        }

        return (Sprite) sprite.refs[6];
    }

    /**
     * Rewrites entry i1 of the short array in refs[0] with style 3 applied through
     * Buffer.withStyle.
     */
    public static void copyWord(int i1, Sprite sj) {
        short styled = Buffer.withStyle(getShort(i1, sj), 3);
        ((short[]) sj.refs[0])[i1] = styled;
    }

    /**
     * Returns the child of s2 just before s1. It returns null when s1 is the first child, and the
     * last child when s1 is not in the list.
     */
    public static Sprite findPrevious(Sprite s1, Sprite s2) {
        Sprite sprite = null;

        for (Sprite sprite1 = (Sprite) s2.refs[3]; sprite1 != null && s1 != sprite1; sprite1 = (Sprite) sprite1.refs[0]) {
            sprite = sprite1;
        }
        return sprite;
    }

    /**
     * Wraps a Java string as a zero-terminated short array in a new Sprite, one short per char.
     * Example: "ab" becomes {97, 98, 0}, and an empty string becomes {0}.
     */
    public static Sprite makeString(String s) {
        short[] c = new short[s.toCharArray().length + 1];
        for (int i = 0; i < s.toCharArray().length; i++) {
            c[i] = (short) s.toCharArray()[i];
        }

        c[c.length - 1] = (short) 0;

        return new Sprite(c);
    }

    /**
     * Doubles i1 when the node's ints[0] is 0 and triples it when it is 1; any other value leaves
     * i1 unchanged.
     */
    public static int scale(int i1, Sprite sj) {
        int j1 = sj.ints[0];
        if (j1 == 0)
            i1 *= 2;
        else if (j1 == 1) {
            i1 *= 3;
        }

        return i1;
    }

    /**
     * Passes each of the first count non-null entries to advance and nulls it, so each entry drops
     * one count and its dependents cascade; the array must have at least count entries.
     */
    private static void releaseArray(Sprite sprite[], int count, Sprite primitive) {
        for (int i = 0; i < count; i++) {
            if (sprite[i] != null) {
                advance(sprite[i], AppState.getContext());
                sprite[i] = null;
            }
        }
    }

    /**
     * Writes each char as two bytes, high byte first, and returns the offset after the last one.
     * Example: "A" at offset 0 writes 0x00, 0x41 and returns 2. The array needs 2 * length free
     * bytes from offset.
     */
    public static int writeChars(String s, byte[] bytes, int offset) {
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char ch = s.charAt(i);
            bytes[offset] = (byte) (ch >>> 8);
            int low = offset + 1;
            offset = low + 1;
            bytes[low] = (byte) (ch & 0xff);
        }
        return offset;
    }

    /**
     * Kind 150 answers with the engine player's height; any other kind returns its own limit.
     */
    public static short getHeightOf(Sprite sprite) {
        if (sprite.kind != 150) {
            return sprite.limit;
        }

        Sprite player = BlackjackEngine.getPlayer();
        return getHeightOf(player);
    }

    /**
     * Returns ints[4] for length 2 and ints[5] for length 1; any other length gives 0.
     */
    public static int getInt(int length, Sprite s3) {
        int i1 = 0;
        if (length == 2) {
            i1 = s3.ints[4];
        }

        if (length == 1) {
            i1 = s3.ints[5];
        }

        return i1;
    }

    public static short[] makeShortArray(short w, short x, short y, short z) {
        short[] arr = new short[4];
        arr[0] = w;
        arr[1] = x;
        arr[2] = y;
        arr[3] = z;
        return arr;
    }

    /**
     * A negative value becomes the engine's number node. A value of 0 or more becomes a kind 168
     * node with 36 inserted at position 0 by BlackjackEngine.insertCard.
     */
    public static Sprite create(int i1) {
        if (i1 < 0) {
            return BlackjackEngine.makeNumber(i1);
        }

        Sprite sj1 = new Sprite(i1, 168);
        BlackjackEngine.insertCard(0, (short) 36, sj1);

        return sj1;
    }

    /**
     * Writes 1 or 0 into entry 4 of the int array in refs[1].
     */
    public static void setFlag(boolean flag, Sprite sj) {
        int ai[] = (int[]) sj.refs[1];
        ai[4] = flag ? 1 : 0;
    }

    /**
     * Per-tick update. dt is the time since the last tick, and passedTouchDirection is used as an
     * absolute time by the kind 116 keyframe branch and by the children of a kind 77 scheduler.
     * Each kind advances its own counters or state machine; wrapper kinds pass the tick on to
     * refs[4], and kind 21 passes it to its counter.
     */
    public static void handleKey(int passedTouchDirection, int dt, Sprite menuNode) {
        switch (menuNode.kind) {
            case 3:
            case 26:
            case 50:
            case 66:
            case 136:
            case 144:
            case 157:
            case 175:
                // These kinds do anything only while their owner's refs[0] node is at stage 5 in
                // ints[2], the stage handleKey's kind 33 branch gives a screen once it is current;
                // the node's own phase is ints[1].
                if (5 == adjustSeq((Sprite) ((Sprite) menuNode.refs[4]).refs[0])) {
                    Sprite hint = (Sprite) ((Sprite) AppState.getScene().refs[10]).refs[7];
                    // Phase 0: the animation is started on every tick in this phase, and the hint
                    // is shown while children are still loading.
                    if (menuNode.ints[1] == 0) {
                        Buffer.startAnimation(menuNode);
                        if (!BlackjackEngine.hasAllChildren(menuNode)) {
                            Buffer.setVisible(true, hint);
                        }
                    }
                    // Phase 1 with every child loaded: the hint is hidden and the node shown and
                    // finished; tryCommand later moves the phase on.
                    if (menuNode.ints[1] == 1 && BlackjackEngine.hasAllChildren(menuNode)) {
                        Buffer.setVisible(false, hint);
                        AppState.show(menuNode);
                        Buffer.finishAnimation(menuNode);
                        Buffer.onShown(menuNode);
                        return;
                    }
                    // Phase 5, which tryCommand sets: the node flushes, drops its focus, and posts
                    // the owner's pending value to the owner's refs[0]. Both paths below do the
                    // same.
                    if (menuNode.ints[1] == 5) {
                        BlackjackEngine.flushDisplay(menuNode);
                        AppState.clearFocus((Sprite) menuNode.refs[5]);
                        menuNode.refs[5] = null;
                        Sprite owner = (Sprite) menuNode.refs[4];
                        short ownerKind = owner.kind;
                        if (ownerKind == 23 || ownerKind == 94) {
                            // The value is read and cleared before posting, so if the post leads
                            // to another check of ints[0] it already finds 0.
                            int value = owner.ints[0];
                            owner.ints[0] = 0;
                            AppState.post(value, (Sprite) owner.refs[0]);
                            return;
                        }
                        int value = owner.ints[0];
                        owner.ints[0] = 0;
                        AppState.post(value, (Sprite) owner.refs[0]);
                    }
                }
                return;

            case 4: {
                // Kind 4 shows frame level 1 below 50 accumulated units, 2 below 100, and 3 from
                // there on. Example: 40 plus dt 20 makes 60, so level 2.
                menuNode.ints[0] = menuNode.ints[0] + dt;
                int level;
                if (menuNode.ints[0] < 50) {
                    level = 1;
                } else if (menuNode.ints[0] < 100) {
                    level = 2;
                } else {
                    level = 3;
                }
                AppState.setFrame(Buffer.withStyle(menuNode.flags, level), menuNode);
                // Past 150 the counter restarts and event 2 bubbles up from the node after the
                // flush.
                if (menuNode.ints[0] > 150) {
                    menuNode.ints[0] = 0;
                    BlackjackEngine.flushDisplay(menuNode);
                    tryProcess(menuNode, 2, 0, menuNode);
                }
                return;
            }

            case 18:
            case 91:
            case 101:
            case 107:
            case 118:
            case 128:
            case 129:
            case 146:
            case 173:
            case 178:
                // These kinds pass the tick unchanged to their refs[4] node.
                handleKey(passedTouchDirection, dt, (Sprite) menuNode.refs[4]);
                return;

            case 21: {
                // Kind 21 ticks its counter with a time of 0, then checks the target count in
                // ints[1]; -1 means none.
                Sprite counter = (Sprite) menuNode.refs[2];
                handleKey(0, dt, counter);
                if (-1 != menuNode.ints[1]) {
                    // The code below runs only when either the bet count is negative and the
                    // counter's ints[2] is 0 or less, or the bet count is 0 or more and ints[2]
                    // has reached the target; every other combination returns.
                    if (BlackjackEngine.getBetCount(counter) >= 0 || counter.ints[2] > 0) {
                        int running;
                        if (BlackjackEngine.getBetCount(counter) < 0) {
                            running = 1;
                        } else {
                            running = 0;
                        }
                        if (running != 0 || counter.ints[2] < menuNode.ints[1]) {
                            return;
                        }
                    }
                    // Once the condition holds, the node is started and, when refs[0] is set, the
                    // engine gets event 1 with the value in ints[0].
                    AppState.start(menuNode);
                    if ((Sprite) menuNode.refs[0] != null) {
                        BlackjackEngine.processEvent(null, 1, menuNode.ints[0], (Sprite) menuNode.refs[0]);
                    }
                }
                return;
            }

            case 33: {
                // Kind 33 hands the screen from one node to the next. refs[3] is the node closing,
                // refs[1] the node opening, refs[2] a pending node, and refs[0] the current node;
                // each node's stage is in ints[2].
                Sprite scene = AppState.getScene();
                Sprite dealer = BlackjackEngine.getDealer();
                if ((Sprite) menuNode.refs[3] != null) {
                    Sprite closing = (Sprite) menuNode.refs[3];
                    Sprite remaining = closing;
                    // A closing node at stage 5 is refreshed and moved to stage 6, and is checked
                    // again in the same tick.
                    if (adjustSeq(closing) == 5) {
                        AppState.refreshNode(closing);
                        closing.ints[2] = 6;
                    }
                    check: {
                        if (adjustSeq(closing) == 6) {
                            short kind = closing.kind;
                            int ready;
                            // The listed kinds count as ready at once; any other closing node
                            // waits until the second view in its refs[10] array is no longer in
                            // the scene's attached list.
                            if (kind != 117 && kind != 73 && kind != 34 && kind != 10 && kind != 36 && kind != 119
                                    && kind != 98 && kind != 155) {
                                if (!isAttached(((Sprite[]) closing.refs[10])[1])) {
                                    ready = 1;
                                } else {
                                    ready = 0;
                                }
                            } else {
                                ready = 1;
                            }
                            // Ready: the dealer node is shown, both buttons of the closing node
                            // are disabled, and the node moves to stage 2. break check skips the
                            // stage 2 test in this tick.
                            if (ready != 0) {
                                Buffer.setVisible(true, dealer);
                                closing.ints[2] = 2;
                                for (int k = 1; k >= 0; k--) {
                                    AppState.setEnabled(false, ((Sprite[]) closing.refs[3])[k]);
                                }
                                break check;
                            }
                        }
                        // Stage 2 with engine mark 1: the closing node is detached, cleared, set
                        // back to stage 0 and its refs[4] dropped. remaining is nulled only here.
                        if (adjustSeq(closing) == 2 && BlackjackEngine.isMarked(1, closing)) {
                            Sprite finished = (Sprite) menuNode.refs[3];
                            setParent(null, finished);
                            clearNode(finished);
                            finished.ints[2] = 0;
                            finished.refs[4] = null;
                            menuNode.refs[3] = null;
                            remaining = null;
                        }
                    }
                    // A pending node becomes the next node to open only in the tick in which the
                    // closing node finished.
                    if (remaining == null && (Sprite) menuNode.refs[2] != null) {
                        menuNode.refs[1] = (Sprite) menuNode.refs[2];
                        menuNode.refs[2] = null;
                    }
                }
                // Opening runs only when the kind 33 node is capped and nothing is closing;
                // refs[3] is read again here, so a close that just finished lets opening start in
                // the same tick.
                if (BlackjackEngine.isCapped(menuNode)) {
                    int busy;
                    if ((Sprite) menuNode.refs[3] != null) {
                        busy = 1;
                    } else {
                        busy = 0;
                    }
                    if (busy == 0) {
                        Sprite next = (Sprite) menuNode.refs[1];
                        // Stage 0 prepares the next node while the context is marked busy, and
                        // restores the earlier busy state at the end.
                        if (adjustSeq(next) == 0) {
                            Sprite context = AppState.getContext();
                            boolean wasBusy = BlackjackEngine.setBusy(true, context);
                            int changed = 0;
                            short seat = BlackjackEngine.getSeatState(BlackjackEngine.getPlayer());
                            // ints[0] of refs[5] remembers the player's seat state. When it
                            // changes, the overlay is reset and the eight text entries are
                            // released, so the title texts below are loaded again.
                            if (((Sprite) menuNode.refs[5]).ints[0] != seat) {
                                changed = 1;
                                ((Sprite) menuNode.refs[5]).ints[0] = seat;
                            }
                            if (changed > 0) {
                                reset((Sprite) menuNode.refs[5]);
                                Sprite texts = (Sprite) menuNode.refs[5];
                                releaseArray((Sprite[]) texts.refs[0], 8, texts);
                            }
                            Sprite[] titles = (Sprite[]) ((Sprite) menuNode.refs[5]).refs[0];
                            // The title texts are loaded only when entry 0 is empty, which also
                            // covers the first run.
                            if (titles[0] == null) {
                                titles[0] = BlackjackEngine.loadText(-2144600005);
                                titles[1] = BlackjackEngine.loadText(2031678);
                            }
                            // Engine flag 4 resets the overlay instead of loading option texts;
                            // together with flag 1 it also picks display mode 1, 3 or 2 below.
                            if (BlackjackEngine.hasFlag(4, next)) {
                                reset((Sprite) menuNode.refs[5]);
                            } else {
                                Sprite[] options = (Sprite[]) ((Sprite) menuNode.refs[5]).refs[1];
                                if (options[0] == null) {
                                    options[0] = BlackjackEngine.loadText(131076);
                                    options[1] = BlackjackEngine.loadText(-2144436164);
                                    options[2] = BlackjackEngine.loadText(32769);
                                    Sprite extra = BlackjackEngine.loadText(229383);
                                    // The fourth option text is bound to the overlay before it is
                                    // stored.
                                    AppState.bindTo(extra, Buffer.getOverlay());
                                    options[3] = extra;
                                }
                            }
                            BlackjackEngine.setStage(0, next);
                            Sprite top = getTopNode();
                            if (BlackjackEngine.hasFlag(4, next)) {
                                Buffer.setDisplayMode(1, top);
                            } else if (BlackjackEngine.hasFlag(1, next)) {
                                Buffer.setDisplayMode(3, top);
                            } else {
                                Buffer.setDisplayMode(2, top);
                            }
                            Buffer.startAnimation(next);
                            next.ints[2] = 1;
                            BlackjackEngine.setBusy(wasBusy, context);
                        }
                        // Stage 1 becomes 2 once every child is loaded, in the same tick if they
                        // already are, and 2 becomes 3 on engine mark 0.
                        if (adjustSeq(next) == 1 && BlackjackEngine.hasAllChildren(next)) {
                            next.ints[2] = 2;
                        }
                        if (adjustSeq(next) == 2 && BlackjackEngine.isMarked(0, next)) {
                            next.ints[2] = 3;
                        } else if (adjustSeq(next) == 3) {
                            // The view is built and given the scene's bounds only once; a node
                            // that already has refs[4] is reparented and finished without being
                            // rebuilt.
                            if ((Sprite) next.refs[4] == null) {
                                Buffer.build(next);
                                Sprite view = (Sprite) next.refs[4];
                                BlackjackEngine.attachGroup(next, view);
                                Buffer.setBounds(BlackjackEngine.getWeight(scene), AppState.getY(scene), AppState.getWidth(scene), getLeft(scene), view);
                                AppState.show(next);
                            }
                            setParent(AppState.getScene(), next);
                            Buffer.finishAnimation(next);
                            Buffer.setVisible(false, dealer);
                            // Stage 4 follows; the dealer node was hidden just before.
                            next.ints[2] = 4;
                            Buffer.onShown(next);
                        } else if (adjustSeq(next) == 4) {
                            short kind = next.kind;
                            int ready;
                            if (kind != 117 && kind != 73 && kind != 34 && kind != 10 && kind != 36 && kind != 119
                                    && kind != 98 && kind != 155) {
                                if (!isAttached(((Sprite[]) next.refs[10])[0])) {
                                    ready = 1;
                                } else {
                                    ready = 0;
                                }
                            } else {
                                ready = 1;
                            }
                            // Ready, by the same rule as closing but checking the first view in
                            // refs[10]: the node becomes current in refs[0], reaches stage 5, and
                            // scene ints[1] is cleared.
                            if (ready != 0) {
                                scene.ints[1] = 0;
                                menuNode.refs[0] = next;
                                menuNode.refs[1] = null;
                                next.ints[2] = 5;
                                // A pending node is handed to the new current node; without one,
                                // the new node is activated according to its kind.
                                if ((Sprite) menuNode.refs[2] != null) {
                                    BlackjackEngine.transfer((Sprite) menuNode.refs[2], next, menuNode);
                                    menuNode.refs[2] = null;
                                } else {
                                    switch (next.kind) {
                                        case 5:
                                        case 9:
                                        case 58:
                                        case 126:
                                            BlackjackEngine.showResult(next);
                                            AppState.clearFocus((Sprite) next.refs[12]);
                                            break;
                                        case 10:
                                        case 34:
                                        case 36:
                                        case 73:
                                        case 98:
                                        case 117:
                                        case 119:
                                        case 155:
                                            AppState.clearFocus((Sprite) next.refs[4]);
                                            break;
                                        case 46:
                                            BlackjackEngine.showResult(next);
                                            break;
                                        case 65: {
                                            Buffer.activate(next);
                                            Sprite badge = (Sprite) next.refs[6];
                                            boolean hasItems;
                                            // For kind 65, the badge is visible exactly when
                                            // ints[1] of refs[14] is above 0.
                                            if (((Sprite) next.refs[14]).ints[1] > 0) {
                                                hasItems = true;
                                            } else {
                                                hasItems = false;
                                            }
                                            Buffer.setVisible(hasItems, badge);
                                            break;
                                        }
                                        case 125:
                                            BlackjackEngine.showResult(next);
                                            BlackjackEngine.addTo((Sprite) next.refs[4], (Sprite) AppState.getScene().refs[6]);
                                            // For kind 125, refs[13] is scheduled only when
                                            // refs[12] is taller than 80.
                                            if (getLeft((Sprite) next.refs[12]) > 80) {
                                                AppState.schedule((Sprite) next.refs[13]);
                                            }
                                            break;
                                        default:
                                            Buffer.activate(next);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Nodes that are not leaves flush their refs[4] node on every tick.
                if (!isLeaf(menuNode)) {
                    BlackjackEngine.flushDisplay((Sprite) menuNode.refs[4]);
                }
                return;
            }

            case 34:
            case 98:
            case 155:
                // These kinds count ints[4] down by dt and, once it reaches 0 or below, flush
                // refs[4] and post -70. ints[4] is not reset here, so the post repeats on each
                // later tick while it stays at or below 0.
                menuNode.ints[4] = menuNode.ints[4] - dt;
                if (menuNode.ints[4] <= 0) {
                    BlackjackEngine.flushDisplay((Sprite) menuNode.refs[4]);
                    AppState.post(-70, menuNode);
                }
                return;

            case 68:
                // Kind 68 stages in ints[2]: 1 waits, 2 scrolls, 3 blinks; 0 and any other value
                // do nothing.
                if (menuNode.ints[2] != 0) {
                    switch (menuNode.ints[2]) {
                        case 1:
                            // Stage 1 counts ints[5] down; when dt covers what is left, the node
                            // moves to stage 2 and scrolls in the same tick, starting from the
                            // reduced value.
                            if (menuNode.ints[5] > dt) {
                                menuNode.ints[5] = menuNode.ints[5] - dt;
                                return;
                            }
                            menuNode.ints[2] = 2;
                            break;
                        case 2:
                            break;
                        // Stage 3 blinks refs[5] in periods of 180 units: visible while ints[5] /
                        // 180 is even. Example: 400 gives 2 and visible, 300 gives 1 and hidden.
                        case 3:
                            menuNode.ints[5] = menuNode.ints[5] - dt;
                            if (menuNode.ints[5] > 0) {
                                Buffer.setVisible((menuNode.ints[5] / 180 & 1) == 0, (Sprite) menuNode.refs[5]);
                                return;
                            }
                            // When the blink time runs out, bit 0 of ints[6] starts another 900
                            // units; otherwise refs[5] stays visible and scrolling resumes.
                            if ((menuNode.ints[6] & 1) != 0) {
                                menuNode.ints[5] = 900;
                                return;
                            }
                            Buffer.setVisible(true, (Sprite) menuNode.refs[5]);
                            menuNode.ints[2] = 2;
                            return;
                        default:
                            return;
                    }
                    // Scrolling steps once per 18 units and keeps the remainder. Example: ints[5]
                    // 5 and dt 40 give -35, then -17, then 1, so two steps.
                    menuNode.ints[5] = menuNode.ints[5] - dt;
                    while (menuNode.ints[5] <= 0) {
                        menuNode.ints[5] = menuNode.ints[5] + 18;
                        Buffer.step(-1, menuNode);
                    }
                    // When shorts[1] is set and refs[5]'s position has reached the target in
                    // ints[3], scrolling stops there. shorts[1] is cleared so this happens once,
                    // and blinking starts with 900 units.
                    if (menuNode.shorts[1] != 0 && BlackjackEngine.getWeight((Sprite) menuNode.refs[5]) <= menuNode.ints[3]) {
                        menuNode.shorts[1] = 0;
                        BlackjackEngine.setWidth((short) menuNode.ints[3], menuNode);
                        menuNode.ints[5] = 900;
                        menuNode.ints[2] = 3;
                        return;
                    }
                }
                return;

            case 77: {
                int step = dt;
                // A locked scheduler does not advance its children but still compacts its list
                // below.
                if (!BlackjackEngine.isLocked(menuNode)) {
                    int normalSpeed;
                    // ints[1] is the rate in 16.16 fixed point, so 65536 is 1.0 and passes dt
                    // through unchanged.
                    if (menuNode.ints[1] == 65536) {
                        normalSpeed = 1;
                    } else {
                        normalSpeed = 0;
                    }
                    if (normalSpeed == 0) {
                        // fixed-point 16.16 time scaling, keeping the fractional remainder
                        int[] values = menuNode.ints;
                        // Example at rate 32768 (0.5) and dt 3: the first tick gives 98304, so
                        // step 1 with remainder 32768; the next gives 131072, so step 2 with
                        // remainder 0.
                        int scaled = (int) ((long) (dt << 16) * menuNode.ints[1] >> 16) + menuNode.ints[0];
                        values[0] = scaled - ((step = scaled >> 16) << 16);
                    }
                    // ints[2] holds the elapsed scaled time; every child receives it as its
                    // absolute time with this tick's step.
                    menuNode.ints[2] = menuNode.ints[2] + step;
                    int elapsed = menuNode.ints[2];
                    int size = ((Vector) menuNode.refs[0]).size();
                    // The loop reads the Vector's size on every pass, while size was taken before
                    // it. A child added during the loop is still ticked, but with a step of 0.
                    for (int k = 0; k < ((Vector) menuNode.refs[0]).size(); k++) {
                        Sprite child = (Sprite) ((Vector) menuNode.refs[0]).elementAt(k);
                        if (child != null) {
                            if (k >= size) {
                                step = 0;
                            }
                            handleKey(elapsed, step, child);
                        }
                    }
                }
                // phase set means entries were nulled during the tick; the list is compacted only
                // then, and the flag is cleared.
                if (menuNode.phase != 0) {
                    Vector vector = (Vector) menuNode.refs[0];
                    // remove null entries by moving the last element into each hole
                    while (true) {
                        int index = vector.indexOf(null);
                        if (index == -1) {
                            break;
                        }
                        vector.setElementAt((Sprite) vector.elementAt(vector.size() - 1), index);
                        vector.removeElementAt(vector.size() - 1);
                    }
                    menuNode.phase = 0;
                    return;
                }
                return;
            }

            case 90: {
                // Kind 90 runs a staged flow from the node in refs[10].refs[0], reading its stage
                // through getValue. Each branch calls AppState.nextStep, whose return value lets
                // several stages complete in one tick.
                Sprite flow = (Sprite) ((Sprite) menuNode.refs[10]).refs[0];
                int stage = getValue(flow);
                if (stage == 2) {
                    Sprite dealer = BlackjackEngine.getDealer();
                    // flow.phase makes sure the dealer's animation is started only once while
                    // stage 2 waits for loading.
                    if (flow.phase == 0) {
                        Buffer.startAnimation(dealer);
                        flow.phase = 1;
                    }
                    if (BlackjackEngine.hasAllChildren(dealer)) {
                        Buffer.setVisible(true, dealer);
                        AppState.nextStep(flow);
                    }
                } else if (stage == 4) {
                    // Stage 4 settles both hands of the table, then keeps only entry 0, with entry
                    // 1 cleared.
                    Sprite table = Buffer.getTable();
                    Buffer.settle(0, ((Sprite[]) table.refs[0])[0]);
                    Buffer.settle(0, ((Sprite[]) table.refs[0])[1]);
                    Sprite first = ((Sprite[]) table.refs[0])[0];
                    Sprite second = ((Sprite[]) table.refs[0])[1];
                    // When the second hand's ints[1] is larger, Buffer.assign is called with
                    // first's refs[1] and then second's refs[1] as arguments, and the second hand
                    // moves into entry 0; otherwise the order of the arguments is reversed.
                    if (second.ints[1] > first.ints[1]) {
                        Buffer.assign((Sprite) first.refs[1], (Sprite) second.refs[1]);
                        ((Sprite[]) table.refs[0])[0] = second;
                        ((Sprite[]) table.refs[0])[1] = null;
                    } else {
                        Buffer.assign((Sprite) second.refs[1], (Sprite) first.refs[1]);
                        ((Sprite[]) table.refs[0])[1] = null;
                    }
                    BlackjackEngine.resetHand(0, table);
                    BlackjackEngine.resetHand(1, table);
                    stage = AppState.nextStep(flow);
                }
                if (stage == 5) {
                    short status;
                    // Stage 5 reads the player's limit, and a value of 2 is replaced by the result
                    // of getLocale.
                    if ((status = BlackjackEngine.getPlayer().limit) == 2) {
                        status = getLocale();
                    }
                    // The status is applied only when it is neither 1 nor 2 and differs from the
                    // player's current seat state.
                    if (status != 2 && status != 1 && status != BlackjackEngine.getSeatState(BlackjackEngine.getPlayer())) {
                        setStatus(status, BlackjackEngine.getPlayer());
                    }
                    stage = AppState.nextStep(flow);
                }
                // Stage 6 does for the dialog what stage 2 does for the dealer, guarded by the
                // same flow.phase flag.
                if (stage == 6) {
                    Sprite dialog = AppState.getDialog();
                    if (flow.phase == 0) {
                        Buffer.startAnimation(dialog);
                        flow.phase = 1;
                    }
                    if (BlackjackEngine.hasAllChildren(dialog)) {
                        Buffer.finishAnimation(dialog);
                        stage = AppState.nextStep(flow);
                    }
                }
                if (stage == 7) {
                    BlackjackEngine.send(-69, Buffer.getMenu());
                    stage = AppState.nextStep(flow);
                }
                // Stage 8 ends the flow: the display is flushed and the flow reference dropped, so
                // later ticks find no flow.
                if (stage == 8) {
                    BlackjackEngine.flushDisplay(menuNode);
                    ((Sprite) menuNode.refs[10]).refs[0] = null;
                }
                return;
            }

            case 116: {
                if ((Sprite) menuNode.refs[0] == null) {
                    return;
                }
                // Kind 116 plays keyframes. keys holds the key count in [0], the channel count in
                // [1], the mode in [2], the interpolate flag in [4], the loop period in [5], and
                // key times from [7]. refs[1] takes current values in entries 0 to 3 and the last
                // applied values in entries 8 to 11.
                short[] keys = (short[]) menuNode.refs[2];
                int[] values = (int[]) menuNode.refs[1];
                int time = passedTouchDirection;
                short channels = keys[1];
                short period = keys[5];
                int[] scratch = AppState.scratch;
                // With a period, time wraps into 0..period-1 even when negative: -30 with period
                // 100 gives -30, which becomes 70.
                if (period != 0) {
                    int wrapped = passedTouchDirection % period;
                    if (wrapped < 0) {
                        wrapped += period;
                    }
                    time = wrapped;
                }
                // The current key's values are loaded into scratch 0 to 3, and with interpolation
                // the next key's into 4 to 7.
                int key = BlackjackEngine.findKey(time, keys);
                BlackjackEngine.loadKey(key, scratch, 0, keys);
                interpolate: {
                    if (keys[4] == 1) {
                        BlackjackEngine.loadKey(key + 1, scratch, 4, keys);
                        // Mode above 2: 16.16 fractional blend straight into the output values.
                        if (keys[2] > 2) {
                            int nextKey = key + 1;
                            int localTime = time;
                            short keyTime = keys[7 + key];
                            int span = 0;
                            // Past the last key, a looping track spans from this key's time to the
                            // period end plus the first key's time, and time before this key is
                            // moved up by one period.
                            if (nextKey >= keys[0]) {
                                if (keys[5] != 0) {
                                    span = keys[5] - keyTime + keys[7];
                                    if (time < keyTime) {
                                        localTime = time + keys[5];
                                    }
                                }
                            } else {
                                span = keys[7 + nextKey] - keyTime;
                            }
                            int fraction;
                            // A zero span takes the next key's values in full.
                            if (span == 0) {
                                fraction = 65536;
                            } else {
                                // Example: keys at 0 and 100, time 25: the fraction is 16384
                                // (0.25), so each channel is 0.75 of this key plus 0.25 of the
                                // next.
                                fraction = (localTime - keyTime << 16) / span;
                            }
                            for (int ch = 0; ch < channels; ch++) {
                                values[ch] = (int) (scratch[ch] * (65536L - fraction) + (long) scratch[4 + ch] * fraction >> 16);
                            }
                            break interpolate;
                        }
                        // Other modes: both indices pass through clampIndex, so at the end of a
                        // track they either wrap to the first key or stay on the last.
                        int from = clampIndex(key, keys);
                        int to = clampIndex(key + 1, keys);
                        short fromTime = keys[7 + from];
                        int toTime = keys[7 + to];
                        // A wrapped pair (from after to) moves the end time and, when needed, the
                        // current time up by one period so the span stays positive.
                        if (from > to) {
                            if (time < toTime) {
                                time += period;
                            }
                            toTime += period;
                        }
                        int span = toTime - fromTime;
                        if (span != 0) {
                            // Integer blend rounded to nearest, halves away from zero. Example:
                            // values 0 and 10 over times 0 to 4 at time 1 give sum 10, bias 2, and
                            // (10 + 2) / 4 = 3.
                            int half = span >> 1;
                            int rounding = half;
                            if (half < 0) {
                                rounding = -half;
                            }
                            int bias = rounding;
                            for (int ch = 0; ch < channels; ch++) {
                                int sum = (toTime - time) * scratch[ch] + (time - fromTime) * scratch[4 + ch];
                                int offset;
                                // For a negative sum the offset becomes -bias + 1, so the division
                                // rounds the same way below zero.
                                if (sum < 0) {
                                    offset = -bias + 1;
                                } else {
                                    offset = bias;
                                }
                                scratch[ch] = (sum + offset) / span;
                            }
                        }
                    }
                    // Reached by the integer blend and by the no-interpolation path; the
                    // fractional path has already written the outputs.
                    for (int ch = 0; ch < channels; ch++) {
                        values[ch] = scratch[ch];
                    }
                }
                if ((Sprite) menuNode.refs[0] == null) {
                    return;
                }
                // The first tick with a target applies it once with false, and spare records that
                // this was done.
                if ((byte) menuNode.spare == 0) {
                    Buffer.apply(menuNode.ints[0], false, menuNode, (Sprite) menuNode.refs[0]);
                    menuNode.spare = 1;
                }
                int changed;
                // limit 0 means nothing applied yet, so the values are applied. Afterwards they
                // are applied only when one of the first four differs from the cached copy;
                // channels beyond four are not compared.
                if ((byte) menuNode.limit != 0) {
                    int k = 0;
                    while (true) {
                        if (k >= 4) {
                            changed = 0;
                            break;
                        }
                        if (((int[]) menuNode.refs[1])[8 + k] != ((int[]) menuNode.refs[1])[k]) {
                            changed = 1;
                            break;
                        }
                        k++;
                    }
                } else {
                    changed = 1;
                }
                if (changed != 0) {
                    Buffer.apply(menuNode.ints[0], true, menuNode, (Sprite) menuNode.refs[0]);
                    for (int k = 0; k < 4; k++) {
                        ((int[]) menuNode.refs[1])[8 + k] = ((int[]) menuNode.refs[1])[0 + k];
                    }
                    menuNode.limit = 1;
                }
                return;
            }

            case 125:
                // Kind 125 counts ints[6] down by dt like the kinds above, then flushes refs[4]
                // and posts -70.
                menuNode.ints[6] = menuNode.ints[6] - dt;
                if (menuNode.ints[6] <= 0) {
                    BlackjackEngine.flushDisplay((Sprite) menuNode.refs[4]);
                    AppState.post(-70, menuNode);
                }
                return;

            case 132:
                // Kind 132 closes itself once 3000 accumulated units have passed.
                menuNode.ints[0] = menuNode.ints[0] + dt;
                if (menuNode.ints[0] >= 3000) {
                    Buffer.close(menuNode);
                }
                return;

            default:
                return;
        }
    }

    /**
     * Returns the entry of refs[1] at the index AppState.findSlot gives for id; advance uses this
     * to find the nodes that fillTable lists.
     */
    public static Sprite getChildAtSlot(int id, Sprite sprite) {
        return ((Sprite[]) sprite.refs[1])[AppState.findSlot(id, 32767, 0)];
    }

    /**
     * Releases what a node holds, by kind, before it is recycled or disposed. Owned children are
     * cleared first and then detached; shared nodes are passed to advance, which drops one count;
     * other resources go to AppState.release. Slots are nulled after each release so a node is not
     * released twice through the same slot.
     */
    public static void clearNode(Sprite sprite) {
        switch (sprite.kind) {
            // Kinds 3 and 26 drop refs[13] and release refs[14], then go through releaseAll for
            // the slots every such node shares.
            case 3:
            case 26:
                BlackjackEngine.flushDisplay(sprite);
                sprite.refs[13] = null;
                if ((Sprite) sprite.refs[14] != null) {
                    AppState.release((Sprite) sprite.refs[14]);
                    sprite.refs[14] = null;
                }
                releaseAll(sprite);
                return;
            // Kind 4 releases refs[4] and drops refs[3] and refs[5] only when refs[4] is set.
            case 4:
                BlackjackEngine.flushDisplay(sprite);
                if ((Sprite) sprite.refs[4] != null) {
                    AppState.release((Sprite) sprite.refs[4]);
                    sprite.refs[5] = null;
                    sprite.refs[4] = null;
                    sprite.refs[3] = null;
                }
                return;
            case 5:
            case 9:
            case 58:
            case 126:
                sprite.refs[12] = null;
                Buffer.dispose(sprite);
                return;
            // Kind 10 releases its views, then passes refs[11] and refs[10] to advance.
            case 10:
                BlackjackEngine.releaseViews(sprite);
                if ((Sprite) sprite.refs[11] != null) {
                    advance((Sprite) sprite.refs[11], AppState.getContext());
                    sprite.refs[11] = null;
                }
                if ((Sprite) sprite.refs[10] != null) {
                    advance((Sprite) sprite.refs[10], AppState.getContext());
                    sprite.refs[10] = null;
                }
                return;
            // These kinds clear the node held in refs[2] but keep the reference.
            case 14:
            case 20:
            case 23:
            case 64:
            case 94:
            case 138:
            case 159:
                if ((Sprite) sprite.refs[2] != null) {
                    clearNode((Sprite) sprite.refs[2]);
                }
                return;
            // Kind 18 detaches refs[24] and releases refs[20], then releases the first four
            // entries of refs[21], clearing the matching entries of refs[22].
            case 18:
                setParent(null, (Sprite) sprite.refs[24]);
                sprite.refs[24] = null;
                if ((Sprite) sprite.refs[20] != null) {
                    AppState.release((Sprite) sprite.refs[20]);
                    sprite.refs[20] = null;
                }
                for (int i = 0; i < 4; i++) {
                    if (((Sprite[]) sprite.refs[21])[i] != null) {
                        ((Sprite[]) sprite.refs[22])[i] = null;
                        AppState.release(((Sprite[]) sprite.refs[21])[i]);
                        ((Sprite[]) sprite.refs[21])[i] = null;
                    }
                }
                // The five child nodes in refs[11] are cleared before they are detached, from the
                // last to the first.
                for (int i = 4; i >= 0; i--) {
                    if (((Sprite[]) sprite.refs[11])[i] != null) {
                        clearNode(((Sprite[]) sprite.refs[11])[i]);
                        setParent(null, ((Sprite[]) sprite.refs[11])[i]);
                        ((Sprite[]) sprite.refs[11])[i] = null;
                    }
                }
                clearArray((Sprite[]) sprite.refs[10]);
                for (int i = 0; i < ((Sprite[]) sprite.refs[11]).length; i++) {
                    ((Sprite[]) sprite.refs[11])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[12]).length; i++) {
                    ((Sprite[]) sprite.refs[12])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[18]).length; i++) {
                    ((Sprite[]) sprite.refs[18])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[19]).length; i++) {
                    ((Sprite[]) sprite.refs[19])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[25]).length; i++) {
                    ((Sprite[]) sprite.refs[25])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[14]).length; i++) {
                    ((Sprite[]) sprite.refs[14])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[13]).length; i++) {
                    ((Sprite[]) sprite.refs[13])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[15]).length; i++) {
                    ((Sprite[]) sprite.refs[15])[i] = null;
                }
                BlackjackEngine.disposeAll(sprite);
                return;
            // These kinds have nothing of their own to release and are recycled at once.
            case 22:
            case 31:
            case 121:
                Buffer.recycle(sprite);
                return;
            // Kind 28 detaches both children in refs[13] before clearing the array and recycling.
            case 28:
                for (int i = 1; i >= 0; i--) {
                    Sprite child = ((Sprite[]) sprite.refs[13])[i];
                    if (child != null) {
                        setParent(null, child);
                    }
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[13]).length; i++) {
                    ((Sprite[]) sprite.refs[13])[i] = null;
                }
                Buffer.recycle(sprite);
                return;
            // These kinds leave all cleanup to BlackjackEngine.cleanup.
            case 34:
            case 98:
            case 117:
            case 155:
                BlackjackEngine.cleanup(sprite);
                return;
            // Kind 36 releases its views, clears refs[11], and passes refs[10] to advance.
            case 36:
                BlackjackEngine.releaseViews(sprite);
                for (int i = 0; i < ((Sprite[]) sprite.refs[11]).length; i++) {
                    ((Sprite[]) sprite.refs[11])[i] = null;
                }
                if ((Sprite) sprite.refs[10] != null) {
                    advance((Sprite) sprite.refs[10], AppState.getContext());
                    sprite.refs[10] = null;
                }
                return;
            case 46:
                Buffer.dispose(sprite);
                return;
            case 50:
                sprite.refs[16] = null;
                sprite.refs[13] = null;
                sprite.refs[15] = null;
                sprite.refs[14] = null;
                releaseAll(sprite);
                return;
            // Kind 59 releases refs[5] and then clears the node in refs[2] but keeps the
            // reference, like the kinds above.
            case 59:
                if ((Sprite) sprite.refs[5] != null) {
                    AppState.release((Sprite) sprite.refs[5]);
                    sprite.refs[5] = null;
                }
                if ((Sprite) sprite.refs[2] != null) {
                    clearNode((Sprite) sprite.refs[2]);
                }
                return;
            // Kind 65 clears only the first ints[7] entries of refs[13], then drops the array and
            // the count together.
            case 65:
                sprite.refs[14] = null;
                if ((Sprite[]) sprite.refs[13] != null) {
                    for (int i = 0; i < sprite.ints[7]; i++) {
                        ((Sprite[]) sprite.refs[13])[i] = null;
                    }
                }
                sprite.refs[13] = null;
                sprite.ints[7] = 0;
                Buffer.recycle(sprite);
                return;
            case 66:
                sprite.refs[13] = null;
                releaseAll(sprite);
                return;
            case 73:
                BlackjackEngine.releaseViews(sprite);
                return;
            case 91:
                return;
            case 106:
                for (int i = 0; i < ((Sprite[]) sprite.refs[3]).length; i++) {
                    ((Sprite[]) sprite.refs[3])[i] = null;
                }
                sprite.refs[2] = null;
                return;
            // Kind 108 clears its four rows of nine cells through indexOf2, which uses nine
            // columns for this kind.
            case 108:
                sprite.refs[13] = null;
                sprite.refs[16] = null;
                for (int i = 0; i < ((Sprite[]) sprite.refs[17]).length; i++) {
                    ((Sprite[]) sprite.refs[17])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[14]).length; i++) {
                    ((Sprite[]) sprite.refs[14])[i] = null;
                }
                // With kind 108 the indices run 0 to 35, so refs[15] needs at least 36 entries.
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 9; j++) {
                        ((Sprite[]) sprite.refs[15])[indexOf2(i, j, sprite)] = null;
                    }
                }
                Buffer.recycle(sprite);
                return;
            case 118:
                BlackjackEngine.disposeAll(sprite);
                return;
            case 119:
                BlackjackEngine.releaseViews(sprite);
                for (int i = 0; i < ((Sprite[]) sprite.refs[13]).length; i++) {
                    ((Sprite[]) sprite.refs[13])[i] = null;
                }
                if ((Sprite) sprite.refs[10] != null) {
                    advance((Sprite) sprite.refs[10], AppState.getContext());
                    sprite.refs[10] = null;
                }
                if ((Sprite) sprite.refs[11] != null) {
                    advance((Sprite) sprite.refs[11], AppState.getContext());
                    sprite.refs[11] = null;
                }
                if ((Sprite) sprite.refs[12] != null) {
                    advance((Sprite) sprite.refs[12], AppState.getContext());
                    sprite.refs[12] = null;
                }
                return;
            // Kind 125 flushes refs[4] first, drops refs[12], releases refs[13], then disposes the
            // node.
            case 125:
                BlackjackEngine.flushDisplay((Sprite) sprite.refs[4]);
                sprite.refs[12] = null;
                if ((Sprite) sprite.refs[13] != null) {
                    AppState.release((Sprite) sprite.refs[13]);
                    sprite.refs[13] = null;
                }
                Buffer.dispose(sprite);
                return;
            // Kind 129 detaches refs[22], clears several arrays, then detaches the three entries
            // of refs[18] and releases the thirteen of refs[21].
            case 129:
                setParent(null, (Sprite) sprite.refs[22]);
                sprite.refs[22] = null;
                for (int i = 0; i < ((Sprite[]) sprite.refs[19]).length; i++) {
                    ((Sprite[]) sprite.refs[19])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[23]).length; i++) {
                    ((Sprite[]) sprite.refs[23])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[20]).length; i++) {
                    ((Sprite[]) sprite.refs[20])[i] = null;
                }
                for (int i = 0; i < ((short[][]) sprite.refs[26]).length; i++) {
                    ((short[][]) sprite.refs[26])[i] = null;
                }
                for (int i = 0; i < 3; i++) {
                    if (((Sprite[]) sprite.refs[18])[i] != null) {
                        setParent(null, ((Sprite[]) sprite.refs[18])[i]);
                        ((Sprite[]) sprite.refs[18])[i] = null;
                    }
                }
                for (int i = 0; i < 13; i++) {
                    if (((Sprite[]) sprite.refs[21])[i] != null) {
                        AppState.release(((Sprite[]) sprite.refs[21])[i]);
                        ((Sprite[]) sprite.refs[21])[i] = null;
                    }
                }
                // The four entries of refs[13] and the twenty-one of refs[12] are cleared and
                // detached but stay in their arrays.
                for (int i = 0; i < 4; i++) {
                    ((short[][]) sprite.refs[25])[i] = null;
                    ((Sprite[]) sprite.refs[14])[i] = null;
                    Sprite child = ((Sprite[]) sprite.refs[13])[i];
                    if (child != null) {
                        clearNode(child);
                        setParent(null, child);
                    }
                }
                for (int i = 20; i >= 0; i--) {
                    Sprite child = ((Sprite[]) sprite.refs[12])[i];
                    if (child != null) {
                        clearNode(child);
                        setParent(null, child);
                    }
                }
                clearArray((Sprite[]) sprite.refs[10]);
                BlackjackEngine.disposeAll(sprite);
                return;
            case 135:
                sprite.refs[13] = null;
                for (int i = 0; i < ((Sprite[]) sprite.refs[14]).length; i++) {
                    ((Sprite[]) sprite.refs[14])[i] = null;
                }
                Buffer.recycle(sprite);
                return;
            case 136:
                releaseAll(sprite);
                return;
            // Kind 142 hides and detaches itself only when its refs[2] node has every child
            // loaded; in either case it drops refs[1] and passes refs[2] to advance.
            case 142:
                if ((Sprite) sprite.refs[2] != null) {
                    if (BlackjackEngine.hasAllChildren((Sprite) sprite.refs[2])) {
                        Buffer.setVisible(false, sprite);
                        setParent(null, sprite);
                    }
                    sprite.refs[1] = null;
                    advance((Sprite) sprite.refs[2], AppState.getContext());
                    sprite.refs[2] = null;
                }
                return;
            // Kind 144 zeroes its two int tables in place rather than dropping them, then goes
            // through releaseAll.
            case 144:
                sprite.refs[16] = null;
                sprite.refs[15] = null;
                sprite.refs[14] = null;
                for (int i = 0; i < ((int[]) sprite.refs[17]).length; i++) {
                    ((int[]) sprite.refs[17])[i] = 0;
                }
                for (int i = 0; i < ((int[]) sprite.refs[18]).length; i++) {
                    ((int[]) sprite.refs[18])[i] = 0;
                }
                releaseAll(sprite);
                return;
            case 157:
                sprite.refs[13] = null;
                releaseAll(sprite);
                return;
            // Kind 173 detaches refs[19], clears three arrays, and releases refs[15], refs[16],
            // the five entries of refs[18], and refs[17].
            case 173:
                setParent(null, (Sprite) sprite.refs[19]);
                sprite.refs[19] = null;
                for (int i = 0; i < ((Sprite[]) sprite.refs[14]).length; i++) {
                    ((Sprite[]) sprite.refs[14])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[10]).length; i++) {
                    ((Sprite[]) sprite.refs[10])[i] = null;
                }
                for (int i = 0; i < ((Sprite[]) sprite.refs[11]).length; i++) {
                    ((Sprite[]) sprite.refs[11])[i] = null;
                }
                if ((Sprite) sprite.refs[15] != null) {
                    AppState.release((Sprite) sprite.refs[15]);
                    sprite.refs[15] = null;
                }
                if ((Sprite) sprite.refs[16] != null) {
                    AppState.release((Sprite) sprite.refs[16]);
                    sprite.refs[16] = null;
                }
                for (int i = 0; i < 5; i++) {
                    if (((Sprite[]) sprite.refs[18])[i] != null) {
                        AppState.release(((Sprite[]) sprite.refs[18])[i]);
                        ((Sprite[]) sprite.refs[18])[i] = null;
                    }
                }
                if ((Sprite) sprite.refs[17] != null) {
                    AppState.release((Sprite) sprite.refs[17]);
                    sprite.refs[17] = null;
                }
                Buffer.releaseResources(sprite);
                BlackjackEngine.disposeAll(sprite);
                return;
            case 175:
                sprite.refs[16] = null;
                sprite.refs[14] = null;
                sprite.refs[15] = null;
                releaseAll(sprite);
                return;
            // Kind 176: a capped node is removed from the Vector in globals.refs[6]; otherwise
            // only refs[3] is dropped. phase is cleared in both cases.
            case 176:
                if (BlackjackEngine.isCapped(sprite)) {
                    ((Vector) AppState.globals.refs[6]).removeElement(sprite);
                    sprite.phase = 0;
                    return;
                }
                sprite.refs[3] = null;
                sprite.phase = 0;
                return;
            // Every kind not listed is recycled without releasing anything of its own.
            default:
                Buffer.recycle(sprite);
                return;
        }
    }

    /**
     * Sends event -128 with 1 or 0 up the parent chain from the node itself; moveNode uses this to
     * move the selection.
     */
    private static void setSelected(boolean selected, Sprite sprite) {
        int value;
        if (selected) {
            value = 1;
        } else {
            value = 0;
        }
        tryProcess(sprite, -128, value, sprite);
    }

    /**
     * Handles an event for target and reports whether it was consumed. State events (-128 to -122)
     * restyle a source whose kind descends from 84. -121, -120 and -119 are key events: release,
     * press and activate, as adjustBet also reads them. 3 and 4 arrive from the typed-code
     * matching below.
     */
    public static boolean handleAction(Sprite source, int code, int value, Sprite target) {
        boolean handled = false;
        if (code == -127 || code == -126 || code == -128 || code == -125 || code == -122) {
            // reachable walks AppState.parents, so any kind derived from 84 qualifies; a null
            // source fails instanceof and skips the styling.
            if (source instanceof Sprite && reachable(source.kind, (short) 84)) {
                byte style = (byte) source.target;
                // The style is the low byte of target; the else branch runs only for event -127 on
                // styles -1, 6 and -2.
                if (style != -1 && style != 6 && style != -2 || code != -127) {
                    // Styles -5 to -8 pick an icon state on -125, on -126, or on -122 with value
                    // 1: 2 when shorts[1] is 0, otherwise 1 or 0 from shorts[2].
                    if ((style == -6 || style == -5 || style == -7 || style == -8)
                            && (code == -125 || code == -126 || code == -122 && value == 1)) {
                        Sprite icon = getChildAt(0, source);
                        if (source.shorts[1] != 0) {
                            if (source.shorts[2] != 0) {
                                Buffer.setState(1, icon);
                            } else {
                                Buffer.setState(0, icon);
                            }
                        } else {
                            Buffer.setState(2, icon);
                        }
                    }
                } else {
                    // The style list is loaded for this call and released with advance once the
                    // label has been styled.
                    Sprite styles = BlackjackEngine.loadText(2031678);
                    Sprite styleList = (Sprite) styles.refs[0];
                    int grouped = 0;
                    Sprite group = null;
                    int groupSize = -1;
                    Sprite normalStyle = (Sprite) getObject(0, styleList);
                    Sprite selectedStyle = (Sprite) getObject(1, styleList);
                    Sprite label = getChildAt(0, source);
                    // Style -2 also restyles each item of the group node that is its second child,
                    // as many as the group's ints[1].
                    if ((byte) source.target == -2) {
                        grouped = 1;
                        groupSize = (group = getChildAt(1, source)).ints[1];
                    }
                    // Nothing is restyled while shorts[1] is 0. Otherwise shorts[3] (the flag
                    // updateFlags stores) picks the selected style, or the normal style when
                    // clear.
                    if (source.shorts[1] != 0) {
                        if (source.shorts[3] != 0) {
                            AppState.copyStyle(selectedStyle, label);
                            if (grouped != 0) {
                                for (int k = 0; k < groupSize; k++) {
                                    AppState.copyStyle(selectedStyle, getChildAt(0, BlackjackEngine.getItem(k, group)));
                                }
                            }
                        } else {
                            // Style 6 takes its normal label style from a separately loaded list,
                            // released right after; the group items still get the regular normal
                            // style.
                            Sprite applied = normalStyle;
                            if ((byte) source.target == 6 || (byte) source.target == -12) {
                                Sprite alternate = BlackjackEngine.loadText(2064447);
                                applied = (Sprite) getObject(0, (Sprite) alternate.refs[0]);
                                advance(alternate, AppState.getContext());
                            }
                            AppState.copyStyle(applied, label);
                            if (grouped != 0) {
                                for (int k = 0; k < groupSize; k++) {
                                    AppState.copyStyle(normalStyle, getChildAt(0, BlackjackEngine.getItem(k, group)));
                                }
                            }
                        }
                    }
                    advance(styles, AppState.getContext());
                }
            }
            // Independently of styling, event -127 with value 1 on a target with engine flag 2 is
            // forwarded to the listener in refs[6].
            if (BlackjackEngine.hasFlag(2, target) && code == -127 && value == 1) {
                Sprite listener = (Sprite) target.refs[6];
                if (listener != null) {
                    BlackjackEngine.forward(source, listener);
                }
            }
        }
        switch (code) {
            case -125:
                handled = false;
                // -125 with value 0 posts the source's shorts[5] to the target, and the result of
                // the post becomes the return value.
                if (value == 0) {
                    handled = AppState.post(source.shorts[5], target);
                }
                break;
            case -121:
            case -120:
            case -119: {
                int confirm;
                if (code == -121) {
                    confirm = 1;
                } else {
                    confirm = 0;
                }
                // isConfirm is 1 only for -121; the typed-code input below only reacts to -120.
                int isConfirm = confirm;
                boolean done = false;
                if (code != -119) {
                    Sprite input = (Sprite) ((Sprite) AppState.getScene().refs[10]).refs[1];
                    done = false;
                    // Press events run only while the input node in refs[1] of the scene's
                    // refs[10] node is in code mode (phase nonzero) or has an unlock sequence.
                    if (confirm == 0) {
                        if (input.phase != 0) {
                            input.ints[0] = 0;
                            int resetInput = 1;
                            entry: {
                                // Key values 7 to 16 stand for the digits 0 to 9 (value minus 7).
                                // They are appended to the typed buffer and compared with each of
                                // the 28 code entries.
                                if (value >= 7 && value <= 16) {
                                    int[] typed = (int[]) input.refs[2];
                                    int pos = input.ints[1];
                                    input.ints[1] = pos + 1;
                                    typed[pos] = value;
                                    Sprite[] codes = (Sprite[]) ((Sprite) AppState.getScene().refs[10]).refs[2];
                                    for (int k = 0; k < 28; k++) {
                                        Sprite cheat = codes[k];
                                        if (cheat != null) {
                                            int[] entered = (int[]) input.refs[2];
                                            int enteredLength = input.ints[1];
                                            int[] pattern = (int[]) cheat.refs[0];
                                            int patternLength = cheat.ints[0];
                                            int digitCount = cheat.ints[3];
                                            int compareLength = patternLength;
                                            // Only the overlap is compared, so a typed buffer
                                            // shorter than the pattern can still match as a
                                            // prefix.
                                            if (enteredLength < patternLength) {
                                                compareLength = enteredLength;
                                            }
                                            int m = 0;
                                            int match;
                                            // 0: mismatch, 1: prefix so far, 2: prefix plus all digits typed
                                            while (true) {
                                                if (m >= compareLength) {
                                                    if (enteredLength == patternLength + digitCount) {
                                                        match = 2;
                                                    } else {
                                                        match = 1;
                                                    }
                                                    break;
                                                }
                                                if (entered[m] != pattern[m]) {
                                                    match = 0;
                                                    break;
                                                }
                                                m++;
                                            }
                                            // A full match reads the trailing digits: with typed
                                            // keys ending 8, 10 and two digits, the number is 1 *
                                            // 10 + 3 = 13.
                                            if (match == 2) {
                                                int[] keys = (int[]) input.refs[2];
                                                int length = input.ints[1];
                                                int digits = cheat.ints[3];
                                                int number = 0;
                                                for (int p = digits - 1; p >= 0; p--) {
                                                    int shifted = number * 10;
                                                    int keyCode = keys[length - 1 - p];
                                                    int digit;
                                                    if (keyCode >= 7 && keyCode <= 16) {
                                                        digit = keyCode - 7;
                                                    } else {
                                                        digit = -1;
                                                    }
                                                    number = shifted + digit;
                                                }
                                                // An ordinary entry stores the number and sends
                                                // event 3 with the entry's id up from the focused
                                                // node.
                                                if (cheat.kind != 141) {
                                                    cheat.ints[2] = number;
                                                    Sprite focus = (Sprite) AppState.getScene().refs[4];
                                                    tryProcess(null, 3, Buffer.getId(cheat), focus);
                                                } else {
                                                    // Kind 141 toggles on and off. For an entry whose
                                                    // ints[1] is 16 the number must be 0 to 4, or the
                                                    // toggle is forced off; on sends 3, off sends 4.
                                                    int toggled;
                                                    if (cheat.phase == 0) {
                                                        toggled = 1;
                                                    } else {
                                                        toggled = 0;
                                                    }
                                                    cheat.phase = (short) toggled;
                                                    if (cheat.ints[1] == 16 && (number < 0 || number >= 5)) {
                                                        cheat.phase = 0;
                                                    }
                                                    if (cheat.phase != 0) {
                                                        cheat.ints[2] = number;
                                                        Sprite focus = (Sprite) AppState.getScene().refs[4];
                                                        tryProcess(null, 3, Buffer.getId(cheat), focus);
                                                    } else {
                                                        Sprite focus = (Sprite) AppState.getScene().refs[4];
                                                        tryProcess(null, 4, Buffer.getId(cheat), focus);
                                                    }
                                                }
                                                // The input closes after any full match, even when
                                                // other entries were still prefixes.
                                                Buffer.close(input);
                                                break entry;
                                            }
                                            // A prefix match on any entry keeps the input open for
                                            // more keys.
                                            if (match == 1) {
                                                resetInput = 0;
                                            }
                                        }
                                    }
                                }
                                // When no entry is a prefix, including for a key outside the digit
                                // range, the input closes.
                                if (resetInput != 0) {
                                    Buffer.close(input);
                                }
                            }
                            // In code mode every press is consumed, so it never reaches the menu
                            // or button handling below.
                            done = true;
                        } else if ((int[]) input.refs[1] != null) {
                            int[] sequence = (int[]) input.refs[1];
                            int pos = input.ints[1];
                            input.ints[1] = pos + 1;
                            // Without code mode, presses are checked against the unlock sequence
                            // in refs[1]; each correct key adds the input's view to the scene's
                            // attached list.
                            if (value == sequence[pos]) {
                                input.ints[0] = 0;
                                BlackjackEngine.addTo((Sprite) input.refs[0], (Sprite) AppState.getScene().refs[6]);
                                // Once ints[2] keys have matched, code mode turns on. Display mode
                                // 0 is set on the top node, and the value setDisplayMode returns
                                // is kept in ints[3].
                                if (input.ints[1] == input.ints[2]) {
                                    int mode = Buffer.setDisplayMode(0, getTopNode());
                                    input.ints[3] = mode;
                                    input.phase = 1;
                                    input.ints[1] = 0;
                                    input.ints[0] = 0;
                                    input.ints[1] = 0;
                                }
                            } else {
                                // A wrong key sends the sequence back to its start and flushes the
                                // view; that key is not tried again as the first element.
                                input.ints[1] = 0;
                                BlackjackEngine.flushDisplay((Sprite) input.refs[0]);
                            }
                        } else {
                            input.ints[1] = 0;
                            BlackjackEngine.flushDisplay((Sprite) input.refs[0]);
                        }
                    }
                }
                // Keys not consumed so far: only -121 goes to handleMenuKey; -120 and -119 fall
                // through unhandled.
                if (!done) {
                    if (isConfirm != 0) {
                        done = handleMenuKey(value, target);
                    } else if (code == -119) {
                        done = false;
                    } else {
                        short kind = target.kind;
                        if (kind != 73 && kind != 10 && kind != 36 && kind != 119) {
                            done = false;
                        } else {
                            done = false;
                        }
                    }
                }
                if (!done) {
                    // Keys 6 and 5 show the second and first buttons of target's refs[3] as
                    // pressed for every event but -121, and count as handled.
                    if (value == 6) {
                        Sprite button = ((Sprite[]) target.refs[3])[1];
                        boolean pressed;
                        if (isConfirm == 0) {
                            pressed = true;
                        } else {
                            pressed = false;
                        }
                        Buffer.setPressed(pressed, button);
                        handled = true;
                        break;
                    }
                    if (value == 5) {
                        Sprite button = ((Sprite[]) target.refs[3])[0];
                        boolean pressed;
                        if (isConfirm == 0) {
                            pressed = true;
                        } else {
                            pressed = false;
                        }
                        Buffer.setPressed(pressed, button);
                        handled = true;
                        break;
                    }
                }
                handled = done;
                break;
            }
            case 3:
                // Code 3 applies the setting of the code entry whose position is value in the same
                // array the matching scans, passing that entry's stored number.
                handled = BlackjackEngine.applySetting(value, ((Sprite[]) ((Sprite) AppState.getScene().refs[10]).refs[2])[value].ints[2], target);
                break;
            case 4:
                handled = false;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Returns the line height of the font in refs[2]; layoutText and swapChildren use it as the
     * height of one row.
     */
    public static short getCellWidth(Sprite sprite) {
        return (short) Buffer.getLineHeight((Sprite) sprite.refs[2]);
    }

    /**
     * Lays out the text in refs[3] with the font in refs[2]. flags 0 gives a single line whose
     * width is measured; otherwise the text is wrapped to the node's width. shorts[1] holds the
     * resulting row count, refs[5] the width of each row, and refs[4] the packed row positions.
     */
    public static void layoutText(Sprite sprite) {
        // Single-line mode counts as one row and stores a one-entry width array.
        if (sprite.flags == 0) {
            sprite.shorts[1] = 1;
            Sprite text = (Sprite) sprite.refs[3];
            int length = sprite.ints[0];
            if (text != null && (Sprite) sprite.refs[2] != null) {
                // With target 0, trailing characters 32 and 29 are trimmed from the length before
                // measuring, and the trimmed length is kept in ints[0].
                if (sprite.target == 0) {
                    for (; length > 0 && (((short[]) text.refs[0])[length - 1] == 32 || ((short[]) text.refs[0])[length - 1] == 29); length--) {
                    }
                    sprite.ints[0] = length;
                }
                short[] widths = new short[1];
                widths[0] = (short) AppState.measureText(text, 0, length, true, (Sprite) sprite.refs[2]);
                sprite.refs[5] = widths;
            } else if (text == null) {
                sprite.ints[0] = 0;
                return;
            }
            return;
        }
        short maxWidth = AppState.getWidth(sprite);
        Sprite font = (Sprite) sprite.refs[2];
        // A width of 0 or a missing font leaves the wrapping results as they were.
        if (maxWidth != 0 && font != null) {
            // rows collects one record of three ints per row: start position, end position and
            // width.
            Sprite rows = new Sprite(192, 192, 151);
            Sprite text = (Sprite) sprite.refs[3];
            short row = 1;
            // 4: no break yet, 3..0: progressively stronger break opportunities
            int breakKind = 4;
            short breakPos = -1;
            int lineWidth = 0;
            int breakWidth = 0;
            int afterCr = 0;
            short skip = 0;
            AppState.ensureRows(rows, 2);
            Buffer.setRowStart(rows, 0, 0);
            short pos = 0;
            short first = ((short[]) text.refs[0])[0];
            short current = first;
            int nextClass = BlackjackEngine.charClass(first);
            // Empty text still yields one empty row: row 0 ends at 0, row 1 starts at 1, and row
            // becomes 2.
            if (first == 0) {
                BlackjackEngine.setRowEnd(rows, 0, 0);
                Buffer.setRowStart(rows, 1, 1);
                row = 2;
            }
            // Each pass handles ch at pos and looks ahead to next, so both the character classes
            // and the end of text are known one character early.
            while (current != 0) {
                short ch = current;
                int chClass = nextClass;
                short next = ((short[]) text.refs[0])[pos + 1];
                current = next;
                nextClass = BlackjackEngine.charClass(next);
                int fits = 1;
                // The fit test uses charWidth with its third argument true, while the running row
                // width below adds the width given with false.
                int widthWithCh = lineWidth + BlackjackEngine.charWidth(ch, lineWidth == 0, true, font);
                if (widthWithCh > maxWidth) {
                    fits = 0;
                } else if (widthWithCh == maxWidth) {
                    int canBreak;
                    // A character that exactly fills the row fits only when the next character has
                    // break class bit 8.
                    if ((nextClass & 8) != 0) {
                        canBreak = 1;
                    } else {
                        canBreak = 0;
                    }
                    fits = canBreak;
                }
                lineWidth += BlackjackEngine.charWidth(ch, lineWidth == 0, false, font);
                int newBreak = 0;
                // A CR followed by LF takes no break of its own; it marks afterCr so that the next
                // character's forced break skips two characters.
                if (ch == 13 && next == 10) {
                    afterCr = 1;
                } else {
                    // Class bit 0x10 forces a break: candidate kind 0, the strongest. If the
                    // previous candidate was a class-8 break ending right before, the skip grows
                    // to cover those characters as well.
                    if ((chClass & 0x10) != 0) {
                        int extra;
                        if (afterCr != 0) {
                            extra = 1;
                        } else {
                            extra = 0;
                        }
                        short skipCount = (short) (1 + extra);
                        if (breakKind == 1 && breakPos == pos - skipCount) {
                            skip += skipCount;
                        } else {
                            skip = skipCount;
                        }
                        breakKind = 0;
                        newBreak = 1;
                    } else if (breakKind >= 1 && (chClass & 8) != 0) {
                        // Class bit 8 is a break after the character, taken unless a forced break
                        // is already pending. Character 173 counts only when it fits, and is kept
                        // in the row rather than skipped.
                        if (ch != 173 || fits != 0) {
                            int count = 1;
                            if (ch == 173) {
                                count = 0;
                            }
                            // Consecutive class-8 characters add to the same skip: in "a  b" the
                            // second space raises it to 2, so both spaces are left out of the row.
                            if (breakKind == 1 && breakPos == pos - 1) {
                                skip += count;
                            } else {
                                skip = (short) count;
                            }
                            breakKind = 1;
                            newBreak = 1;
                        }
                    } else if (breakKind >= 3 && (chClass & 0x20) != 0) {
                        // Class bit 0x20 is the weakest candidate (kind 3), taken only when
                        // nothing stronger has been found.
                        breakKind = 3;
                        skip = 1;
                        newBreak = 1;
                    }
                    if (fits != 0) {
                        // A class-4 character followed by a class-2 one allows a break between
                        // them with nothing skipped; this is only considered when the character
                        // fits.
                        if (breakKind >= 2 && (chClass & 4) != 0 && (nextClass & 2) != 0) {
                            breakKind = 2;
                            skip = 0;
                            newBreak = 1;
                        }
                        // The last character of the text always closes the row, so the final row's
                        // width and end are recorded through the same path as every other row.
                        if (breakKind != 0 && next == 0) {
                            breakKind = 0;
                            if (newBreak == 0) {
                                skip = 0;
                            }
                            newBreak = 1;
                        }
                    } else if (breakKind == 4) {
                        // With no break yet, the row ends before this character, or after it
                        // when it is the first on the row.
                        if (pos > getTriple(rows, row - 1)) {
                            breakPos = (short) (pos - 1);
                            breakWidth = lineWidth - BlackjackEngine.charWidth(ch, lineWidth == 0, false, font);
                        } else {
                            breakPos = pos;
                            breakWidth = lineWidth;
                        }
                    }
                    // A new candidate records its position and the row width including ch.
                    if (newBreak != 0) {
                        breakPos = pos;
                        breakWidth = lineWidth;
                    }
                    // On a forced break or on overflow, the row ends at the candidate: pos goes
                    // back to breakPos, so scanning resumes after it.
                    if (breakKind == 0 || fits == 0) {
                        pos = breakPos;
                        short back = ((short[]) text.refs[0])[breakPos];
                        // Runs skip times: the skipped characters are taken out of the width and
                        // breakPos moves back to the last kept character. Example: "ab cd"
                        // breaking at the space ends row 0 at 'b' and starts the next row at 'c'.
                        while (pos - skip < breakPos) {
                            breakWidth -= BlackjackEngine.charWidth(back, breakWidth == 0, false, font);
                            breakPos--;
                            if (breakPos >= 0) {
                                back = ((short[]) text.refs[0])[breakPos];
                            }
                        }
                        // A row longer than one character has its last character's width replaced
                        // by the width charWidth gives with true, as in the fit test.
                        if (breakPos > getTriple(rows, row - 1)) {
                            int trimmed = breakWidth - BlackjackEngine.charWidth(back, breakWidth == 0, false, font);
                            breakWidth = trimmed + BlackjackEngine.charWidth(back, trimmed == 0, true, font);
                        }
                        AppState.ensureRows(rows, row + 1);
                        ((int[]) rows.refs[0])[(row - 1) * 3 + 2] = breakWidth;
                        BlackjackEngine.setRowEnd(rows, row - 1, breakPos);
                        // The next row starts after the candidate, past any skipped characters.
                        Buffer.setRowStart(rows, row, pos + 1);
                        row++;
                        nextClass = BlackjackEngine.charClass(current = ((short[]) text.refs[0])[pos + 1]);
                        breakPos = -1;
                        lineWidth = 0;
                        afterCr = 0;
                        breakKind = 4;
                        skip = 0;
                    }
                }
                pos++;
            }
            // A final record after the last row starts at the text's end and has end -1.
            AppState.ensureRows(rows, row + 1);
            Buffer.setRowStart(rows, row, pos);
            BlackjackEngine.setRowEnd(rows, row, -1);
            int rowCount = row - 1;
            int[] rowInfo = new int[rowCount + 1];
            for (int r = 0; r <= rowCount; r++) {
                // Each packed entry holds record field 0 in its low 16 bits and field 1 in its
                // high 16 bits. rowInfo has one entry more than there are rows, the extra one
                // covering the final record.
                rowInfo[r] = rowInfo[r] & ~0xffff | (short) getTriple(rows, r);
                int packed = rowInfo[r] & 0xffff | ((int[]) rows.refs[0])[r * 3 + 1] << 16;
                rowInfo[r] = packed;
                rowInfo[r] = packed;
            }
            short[] widths = new short[rowCount];
            for (int r = 0; r < rowCount; r++) {
                widths[r] = (short) ((int[]) rows.refs[0])[r * 3 + 2];
            }
            sprite.refs[4] = rowInfo;
            sprite.refs[5] = widths;
            sprite.shorts[2] = maxWidth;
            sprite.shorts[1] = (short) rowCount;
            // The height is the row count times the row height, less the padding from
            // Buffer.getPadding.
            AppState.setSize(maxWidth, (short) (rowCount * getCellWidth(sprite) - Buffer.getPadding(sprite)), sprite);
        }
    }

    /**
     * Passes sprite, other's ints[0] and other to BlackjackEngine.setEntry.
     */
    public static void applyEntry(Sprite sprite, Sprite other) {
        BlackjackEngine.setEntry(sprite, other.ints[0], other);
    }

    /**
     * Advances the round stage in ints[1] by one step and returns true. A node at stage 5 is left
     * as it is and false is returned, so 5 is where stepping stops until updateSequence or other
     * code moves the stage.
     */
    public static boolean advanceStage(Sprite sprite) {
        int stage = sprite.ints[1];
        boolean running;
        if (stage != 5) {
            running = true;
        } else {
            running = false;
        }
        boolean result = running;
        if (running) {
            // Work for the stage being left: 0 rotates the chained phase, 1 sets a variant by kind
            // (178 gives 1, 107 gives 2, others 0), and 2 deals.
            if (stage == 0) {
                adjust(sprite);
            } else if (stage == 1) {
                short kind = sprite.kind;
                if (kind != 178) {
                    if (kind != 107) {
                        Buffer.setVariant(0, (Sprite) sprite.refs[5]);
                    } else {
                        Buffer.setVariant(2, (Sprite) sprite.refs[5]);
                    }
                } else {
                    Buffer.setVariant(1, (Sprite) sprite.refs[5]);
                }
            } else if (stage == 2) {
                AppState.deal(sprite);
            }
            int next;
            // Stage 9 goes back to 2 instead of 10, so stages 2 to 9 repeat as a cycle.
            if (stage == 9) {
                next = 2;
            } else {
                next = stage + 1;
            }
            // Entering stage 2 prepares the node and recomputes its level through updateVisible.
            if (next == 2) {
                AppState.prepare(sprite);
                updateVisible(sprite);
            } else if (next == 3) {
                Sprite counter = (Sprite) sprite.refs[5];
                // Entering stage 3 counts one more round in the counter and decides the bonus in
                // ints[0], where -1 means none.
                int rounds = counter.ints[0];
                sprite.ints[0] = -1;
                int round = rounds + 1;
                bonus: {
                    roll: {
                        // From round 15 on, a roll of 5 or less on 1 to 100 (a 5% chance) gives a
                        // bonus.
                        if (round >= 15) {
                            int lucky;
                            if (randomRange((short) 1, (short) 100) <= 5) {
                                lucky = 1;
                            } else {
                                lucky = 0;
                            }
                            if (lucky != 0) {
                                break roll;
                            }
                        }
                        // Without a lucky roll, a bonus is given only when the code entry at
                        // position 16 is enabled.
                        if (!BlackjackEngine.isEnabled(((Sprite[]) ((Sprite) AppState.getScene().refs[10]).refs[2])[16])) {
                            break bonus;
                        }
                    }
                    Sprite forced = ((Sprite[]) ((Sprite) AppState.getScene().refs[10]).refs[2])[16];
                    int bonusKind;
                    // An enabled entry forces its stored number as the bonus; otherwise the bonus
                    // is drawn from weights.
                    if (!BlackjackEngine.isEnabled(forced)) {
                        int value = Buffer.randomInt(0, 99);
                        int k = 4;
                        while (true) {
                            if (k < 0) {
                                bonusKind = -1;
                                break;
                            }
                            int candidate = k;
                            short kind = sprite.kind;
                            int weight;
                            // Weights: 50 for bonus 0, 40 for bonus 1, and 10 for one
                            // kind-specific bonus (4 for kind 178, 3 for kind 107, 2 for kind
                            // 101). Other kinds have no third bonus, so values 90 to 99 leave -1.
                            if (kind != 178) {
                                if (kind != 107) {
                                    if (kind != 101) {
                                        if (k == 0) {
                                            weight = 50;
                                        } else if (k == 1) {
                                            weight = 40;
                                        } else {
                                            weight = 0;
                                        }
                                    } else if (k == 2) {
                                        weight = 10;
                                    } else if (k == 0) {
                                        weight = 50;
                                    } else if (k == 1) {
                                        weight = 40;
                                    } else {
                                        weight = 0;
                                    }
                                } else if (k == 3) {
                                    weight = 10;
                                } else if (k == 0) {
                                    weight = 50;
                                } else if (k == 1) {
                                    weight = 40;
                                } else {
                                    weight = 0;
                                }
                            } else if (k == 4) {
                                weight = 10;
                            } else if (k == 0) {
                                weight = 50;
                            } else if (k == 1) {
                                weight = 40;
                            } else {
                                weight = 0;
                            }
                            // Example for kind 107: a draw below 10 gives 3, 10 to 49 gives 1, and
                            // 50 to 99 gives 0.
                            value -= weight;
                            if (value < 0) {
                                bonusKind = candidate;
                                break;
                            }
                            k--;
                        }
                    } else {
                        bonusKind = forced.ints[2];
                    }
                    sprite.ints[0] = bonusKind;
                }
                // The round counter is written back whether or not a bonus was chosen.
                counter.ints[0] = round;
            } else if (next == 7) {
                // Entering stage 7 (any kind but 101) or stage 8 (kind 101) plays a sound and sets
                // a value on the counter in refs[5]: ints[3] for the former, the base plus ints[6]
                // for the latter.
                if (sprite.kind != 101) {
                    BlackjackEngine.playSound((Sprite) ((Sprite) AppState.getScene().refs[10]).refs[15], sprite);
                    AppState.setValue(sprite.ints[3], (Sprite) sprite.refs[5]);
                }
            } else if (next == 8 && sprite.kind == 101) {
                BlackjackEngine.playSound((Sprite) ((Sprite) AppState.getScene().refs[10]).refs[15], sprite);
                AppState.setValue(Buffer.getBase(sprite) + sprite.ints[6], (Sprite) sprite.refs[5]);
            }
            sprite.ints[1] = next;
            Buffer.notifyChange(sprite);
            // Entering stage 4 applies the state; kind 107 also lowers its level to the maximum
            // when above it.
            if (next == 4) {
                if (sprite.kind != 107) {
                    AppState.applyState(sprite);
                } else {
                    AppState.applyState(sprite);
                    int max = Buffer.getMaxLevel(sprite);
                    if (Buffer.getLevel(sprite) > max) {
                        AppState.setCount(max, sprite);
                    }
                }
            } else if (next == 5) {
                // Entering stage 5 restarts the sequence, which reshuffles and resets the round
                // counters through relayout.
                updateSequence(sprite);
            }
        }
        return result;
    }

    /**
     * Handles a key that no code entry consumed, by the target's kind, and reports whether it was
     * used. Key 17 posts a kind-specific code for kinds 36, 119 and 10; other keys go to
     * AppState.handleInput for those kinds and for kind 73.
     */
    public static boolean handleMenuKey(int key, Sprite sprite) {
        switch (sprite.kind) {
            case 36: {
                int handled = 0;
                if (key == 17) {
                    AppState.post(49, sprite);
                    handled = 1;
                }
                if (handled == 0 && !AppState.handleInput(key, sprite)) {
                    return false;
                }
                return true;
            }
            case 23: {
                int handled = 0;
                // Kinds 23, 94 and 59 react only while ints[1] of refs[2] is 3, and only to keys 5
                // and 6 (59 only to key 5).
                if (((Sprite) sprite.refs[2]).ints[1] == 3) {
                    if (key == 5) {
                        setRange(48, sprite);
                    } else if (key == 6) {
                        Sprite model = AppState.getModel(sprite);
                        AppState.setCount(sprite.ints[2], model);
                        setRange(47, sprite);
                    }
                    handled = 1;
                }
                return handled != 0;
            }
            case 73:
                return AppState.handleInput(key, sprite);
            case 94: {
                int handled = 0;
                if (((Sprite) sprite.refs[2]).ints[1] == 3) {
                    if (key == 5) {
                        setRange(73, sprite);
                        handled = 1;
                    } else if (key == 6) {
                        // Kind 94 on key 6 commits ints[2] as the amount and ints[3] as the limit
                        // of refs[1] before setting its range.
                        BlackjackEngine.setAmount(sprite.ints[2], (Sprite) sprite.refs[1]);
                        Buffer.setLimit(sprite.ints[3], (Sprite) sprite.refs[1]);
                        setRange(64, sprite);
                        handled = 1;
                    }
                }
                return handled != 0;
            }
            case 119: {
                int handled = 0;
                if (key == 17) {
                    AppState.post(24, sprite);
                    handled = 1;
                }
                if (handled == 0 && !AppState.handleInput(key, sprite)) {
                    return false;
                }
                return true;
            }
            case 10: {
                int handled = 0;
                // Kind 10: while ints[4] of refs[6] is 8, keys 8 to 12 select chips 0 to 4.
                if (((Sprite) sprite.refs[6]).ints[4] == 8 && key >= 8 && key <= 12) {
                    Buffer.selectChip(key - 8, (Sprite) sprite.refs[6]);
                    BlackjackEngine.updateChips(sprite);
                    BlackjackEngine.setOption(26, false, (Sprite) ((Sprite) AppState.getScene().refs[10]).refs[10]);
                    handled = 1;
                } else if (key == 17) {
                    AppState.post(58, sprite);
                    handled = 1;
                }
                if (handled == 0 && !AppState.handleInput(key, sprite)) {
                    return false;
                }
                return true;
            }
            case 34:
            case 98:
            case 155:
                return false;
            case 59: {
                int handled = 0;
                if (((Sprite) sprite.refs[2]).ints[1] == 3 && key == 5) {
                    int target;
                    // The hand checks run in this order and the first true one picks the value;
                    // with none true, 67 is used.
                    if (BlackjackEngine.isHand(1, sprite)) {
                        target = 66;
                    } else if (BlackjackEngine.isHand(13, sprite)) {
                        target = 72;
                    } else if (BlackjackEngine.isHand(12, sprite)) {
                        target = 21;
                    } else if (BlackjackEngine.isHand(9, sprite)) {
                        target = 20;
                    } else if (BlackjackEngine.isHand(8, sprite)) {
                        target = 71;
                    } else {
                        target = 67;
                    }
                    setRange(target, sprite);
                    handled = 1;
                }
                return handled != 0;
            }
            default:
                return false;
        }
    }

    /**
     * Zeroes the first four entries of the int array in refs[9].
     */
    public static void clearCounters(Sprite sprite) {
        for (int i = 0; i < 4; i++) {
            ((int[]) sprite.refs[9])[i] = 0;
        }
    }

    /**
     * Handles the up and down buttons of a bet control. Button state 2 ignores every event; -120
     * and -121 only set the button's pressed or released look, and -119 applies the change. Kind
     * 144 steps an amount through ranges; any other kind steps a level by one.
     */
    public static void adjustBet(int side, int action, Sprite sprite) {
        if (sprite.kind != 144) {
            int up;
            if (side == 4) {
                up = 1;
            } else {
                up = 0;
            }
            Sprite button;
            if (up != 0) {
                button = (Sprite) sprite.refs[15];
            } else {
                button = (Sprite) sprite.refs[14];
            }
            // Any kind but 144 reads side 4 as up. The new level (old level plus or minus 1) is
            // set without a bound here, and the panel is refreshed to match.
            if (button.ints[0] != 2) {
                if (action == -120) {
                    Buffer.setState(1, button);
                    return;
                }
                if (action == -121) {
                    Buffer.setState(0, button);
                    return;
                }
                if (action == -119) {
                    Sprite owner = (Sprite) sprite.refs[4];
                    int level = Buffer.getLevel(AppState.getModel(owner));
                    int delta;
                    if (up != 0) {
                        delta = 1;
                    } else {
                        delta = -1;
                    }
                    AppState.setCount(level + delta, AppState.getModel(owner));
                    BlackjackEngine.setOption(22, false, (Sprite) ((Sprite) AppState.getScene().refs[10]).refs[10]);
                    Sprite panel = (Sprite) owner.refs[2];
                    if (panel.kind == 175) {
                        updateProgress(panel);
                        return;
                    }
                    updateBars(panel);
                }
            }
            return;
        }
        int up;
        // Kind 144 reads side 1 as up.
        if (side == 1) {
            up = 1;
        } else {
            up = 0;
        }
        Sprite button;
        if (up != 0) {
            button = (Sprite) sprite.refs[15];
        } else {
            button = (Sprite) sprite.refs[14];
        }
        if (button.ints[0] != 2) {
            if (action == -121) {
                Buffer.setState(0, button);
                return;
            }
            if (action == -120) {
                Buffer.setState(1, button);
                return;
            }
            if (action == -119) {
                Sprite owner = (Sprite) sprite.refs[4];
                int amount = AppState.getAmount((Sprite) owner.refs[1]);
                Sprite panel = (Sprite) owner.refs[2];
                int range = -1;
                // panel.refs[18] holds the upper bounds of nine ranges and refs[17] their step
                // sizes. The loop does not break, so at a shared bound the last range matching
                // wins.
                for (int k = 0; k < 9; k++) {
                    int low;
                    if (k == 0) {
                        low = 0;
                    } else {
                        low = ((int[]) panel.refs[18])[k - 1];
                    }
                    int high = ((int[]) panel.refs[18])[k];
                    if (amount >= low && amount <= high) {
                        int candidate;
                        // An amount on a bound moves to the neighbouring range in the direction of
                        // travel. Example with bounds 100 and 500: 100 going down uses range 0,
                        // going up uses range 1.
                        if (amount == low && up == 0) {
                            candidate = k - 1;
                        } else if (amount == high && up != 0) {
                            candidate = k + 1;
                        } else {
                            candidate = k;
                        }
                        range = candidate;
                    }
                }
                int stepSize = ((int[]) panel.refs[17])[range];
                int newAmount;
                if (up != 0) {
                    // Up rounds down to a step and adds one step, capped by computeRate. Example:
                    // 123 with step 10 gives 130; 100 with step 50 gives 150.
                    newAmount = amount / stepSize * stepSize + stepSize;
                    int max = computeRate((Sprite) owner.refs[1]);
                    if (newAmount > max) {
                        newAmount = max;
                    }
                } else {
                    // Down rounds up to a step and takes one step off. Example: 123 with step 10
                    // gives 120, and 100 with step 10 gives 90.
                    newAmount = ((amount - 1) / stepSize + 1) * stepSize - stepSize;
                }
                BlackjackEngine.setAmount(newAmount, (Sprite) owner.refs[1]);
                AppState.updateDisplay((Sprite) owner.refs[2]);
            }
        }
    }

    /**
     * Splits the text of splitter.refs[1] at the separator splitter.refs[0] into at most maxRows
     * kind 168 texts, trimming spaces from each end. splitter.ints[0] is the read position and
     * moves forward as fields are taken. Returns null for maxRows 0 or less; entries after the
     * last field stay null.
     */
    public static Sprite[] splitRows(Sprite splitter, int maxRows, Sprite text) {
        Sprite[] rows = null;
        if (maxRows > 0) {
            rows = new Sprite[maxRows];
            int count = 0;
            while (true) {
                int found = 0;
                Sprite source = (Sprite) splitter.refs[1];
                int pos = splitter.ints[0];
                int sourceLength = BlackjackEngine.strLength((short[]) source.refs[0]);
                int separatorLength = BlackjackEngine.strLength((short[]) ((Sprite) splitter.refs[0]).refs[0]);
                int leading = 1;
                // Checks whether any field remains past ints[0]. Leading separators are passed
                // over, all of them with phase 0 and only the first with phase nonzero, where a
                // second one counts as an empty field.
                for (; pos < sourceLength && found == 0; pos += separatorLength) {
                    if (Buffer.matchesAt((short[]) source.refs[0], pos, separatorLength, splitter)) {
                        if (leading != 0) {
                            if (splitter.phase == 0) {
                                leading = 1;
                            } else {
                                leading = 0;
                            }
                        } else {
                            found = 1;
                        }
                    } else {
                        found = 1;
                    }
                }
                // Nothing left to split: the rows array is returned as filled so far.
                if (found == 0) {
                    return rows;
                }
                Sprite row = new Sprite(168);
                short[] chars = (short[]) ((Sprite) splitter.refs[1]).refs[0];
                int sepLength = BlackjackEngine.strLength((short[]) ((Sprite) splitter.refs[0]).refs[0]);
                int textLength = BlackjackEngine.strLength((short[]) ((Sprite) splitter.refs[1]).refs[0]);
                int end = splitter.ints[0] - 1;
                int skipLeading = 1;
                while (end < textLength) {
                    end++;
                    if (!Buffer.matchesAt(chars, end, sepLength, splitter)) {
                        continue;
                    }
                    // The field ends at the first separator not at its start; separators at the
                    // start move ints[0] past them under the same phase rule as above.
                    if (splitter.ints[0] != end || skipLeading == 0) {
                        break;
                    }
                    if (splitter.phase == 0) {
                        skipLeading = 1;
                    } else {
                        skipLeading = 0;
                    }
                    splitter.ints[0] = splitter.ints[0] + sepLength;
                    end += sepLength - 1;
                }
                // The field runs from ints[0] up to the separator. ints[0] is left on that
                // separator, which is where countWords starts reading.
                Sprite part = new Sprite((Sprite) splitter.refs[1], splitter.ints[0], end - splitter.ints[0], 168);
                splitter.ints[0] = end;
                int first = 0;
                int last = BlackjackEngine.strLength((short[]) part.refs[0]) - 1;
                // Only character 32 is trimmed, from the start and then from the end.
                for (; first <= last && ((short[]) part.refs[0])[first] == 32; first++) {
                }
                for (; first <= last && ((short[]) part.refs[0])[last] == 32; last--) {
                }
                Buffer.assign(AppState.substring(first, last - first + 1, part), row);
                rows[count++] = row;
            }
        }
        return rows;
    }

    /**
     * Level thresholds for updateVisible: level n needs a value of at least entry n. Example:
     * 50001 reaches level 3 and 250001 level 4.
     */
    private static int getThreshold(int i1) {
        return new int[]{-50000, 1, 10001, 50001, 250001, 1000001, 1000001}[i1];
    }

    /**
     * Rebuilds a selection form. The form is reset, and the entry matching the player's seat state
     * is stored in ints[6] and selected in the list at refs[12]. The title comes from the selected
     * item's shorts[5] text id.
     */
    public static void updateForm(Sprite obj) {
        resetAll(obj);

        int selected = Buffer.indexFor(BlackjackEngine.getSeatState(BlackjackEngine.getPlayer()), obj);
        obj.ints[6] = selected;
        int index = obj.ints[6];

        Sprite titleNode = ((Sprite[]) obj.refs[3])[1];
        int label;
        // Kind 13 gets label -60 and any other kind -61.
        if (obj.kind != 13) {
            label = -61;
        } else {
            label = -60;
        }
        BlackjackEngine.setLabel(label, titleNode);
        // Kind 13 also lays its list out at fixed sizes: a 124 by 125 list at (2, 4), with each
        // item and its text at 124 by 16.
        if (obj.kind == 13) {
            BlackjackEngine.setPosition((short) 2, (short) 4, (Sprite) obj.refs[12]);
            AppState.setSize((short) 124, (short) 125, (Sprite) obj.refs[12]);
            ((Sprite) obj.refs[12]).shorts[2] = 1;
            int itemCount = ((Sprite) obj.refs[12]).ints[1];
            for (int j2 = 0; j2 < itemCount; j2++) {
                Sprite item = BlackjackEngine.getItem(j2, (Sprite) obj.refs[12]);
                AppState.setSize((short) 124, (short) 16, item);
                Sprite itemText = getChildAt(0, item);
                BlackjackEngine.setPosition((short) 0, (short) 0, itemText);
                AppState.setSize((short) 124, (short) 16, itemText);
                setByteField((byte) 1, itemText);
            }
        }

        BlackjackEngine.select((Sprite) obj.refs[12], 0, index);
        BlackjackEngine.setTitle(BlackjackEngine.lookupText((int) ((Sprite[]) ((Sprite) obj.refs[12]).refs[4])[index].shorts[5]), obj);
    }

    /**
     * Returns true when any of the first four bytes plus i1 equals 5. Example: bytes {1, 2, 3, 4}
     * with i1 1 match at the last byte. The array needs at least four entries.
     */
    public static boolean containsFive(byte abyte0[], int i1, Sprite sprite) {
        for (int j1 = 0; j1 < 4; j1++) {
            if (abyte0[j1] + i1 == 5) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens a data buffer. Mode 0 (stored in limit) loads the stored record and checks it; modes 1
     * and 2 start an empty buffer of size bytes after the header. refs[0] holds the buffer and
     * ints[1] the cursor, the layout writeByte expects; phase ends as 1 for a usable buffer and 0
     * otherwise.
     */
    public static void openStore(Sprite name, byte mode, int size, boolean unused, Sprite sj) {
        sj.refs[1] = new byte[4];
        sj.limit = mode;
        // ints[3] is reset to -1 just before the check below, so mode 0 probes the record store on
        // every call.
        sj.ints[3] = -1;
        Sprite storeName = new Sprite(name, 168);
        sj.refs[2] = storeName;
        switch ((byte) sj.limit) {
            case 0:
                if (sj.ints[3] < 0) {
                    Sprite nameNode = (Sprite) sj.refs[2];
                    int recordSize = 0;
                    RecordStore store = null;
                    try {
                        // The store is opened (created when missing), and the size of the record
                        // with the highest id is read. Any failure leaves the size at 0; the store
                        // is closed either way.
                        store = RecordStore.openRecordStore(Buffer.toStoreName(nameNode), true);
                        recordSize = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Exception e) {
                    }
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Exception e) {
                    }
                    if (recordSize > 0) {
                        sj.ints[3] = recordSize;
                    }
                }
                sj.ints[0] = sj.ints[3];
                if (sj.ints[0] > 0) {
                    sj.refs[0] = new byte[sj.ints[0]];
                }
                // This array serves only to show that a record exists, and is replaced by
                // loadRecord's result at once.
                if ((byte[]) sj.refs[0] != null) {
                    byte[] data = BlackjackEngine.loadRecord((Sprite) sj.refs[2], null, 0, false);
                    sj.refs[0] = data;
                    int loaded;
                    // A loaded record sets the lengths in ints[0], ints[2] and ints[3], and puts
                    // the cursor just past the header.
                    if ((byte[]) sj.refs[0] == null) {
                        loaded = -1;
                    } else {
                        sj.ints[0] = ((byte[]) sj.refs[0]).length;
                        sj.ints[3] = sj.ints[0];
                        int[] values = sj.ints;
                        int length = sj.ints[0];
                        values[2] = length;
                        int header = Buffer.headerSize();
                        sj.ints[1] = header;
                        loaded = length;
                    }
                    if (loaded != -1) {
                        int valid;
                        // A record no longer than the header is invalid. Otherwise the CRC of the
                        // bytes after the header is compared with the checksum Buffer reads at
                        // cursor 0, and the cursor is put back past the header afterwards.
                        if (sj.ints[3] > Buffer.headerSize()) {
                            int crc = (int) BlackjackEngine.crc((byte[]) sj.refs[0], Buffer.headerSize(), sj.ints[2] - Buffer.headerSize());
                            sj.ints[1] = 0;
                            int stored = Buffer.checksum(sj);
                            int header = Buffer.headerSize();
                            sj.ints[1] = header;
                            if (crc == stored) {
                                valid = 1;
                            } else {
                                valid = 0;
                            }
                        } else {
                            valid = 0;
                        }
                        sj.phase = (short) valid;
                        return;
                    }
                }
                sj.phase = 0;
                return;
            case 1:
            case 2: {
                // Modes 1 and 2 need no stored data: the length, cursor and end all start right
                // after the header.
                int header = Buffer.headerSize();
                sj.ints[0] = size + header;
                sj.refs[0] = new byte[sj.ints[0]];
                sj.ints[3] = header;
                sj.ints[1] = header;
                sj.ints[2] = header;
                sj.phase = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows sprite's text in the label refs[5] of a box ints[4] wide. Bit 0 of ints[6] centres
     * text that fits, and bit 1 scrolls text that fits. shorts[1], ints[3] and ints[6] are the
     * fields handleKey's kind 68 branch reads.
     */
    public static void attachNode(Sprite sprite, Sprite sj) {
        AppState.start(sj);
        Sprite sj1 = new Sprite(168);
        BlackjackEngine.append(sprite, sj1);
        Sprite label = (Sprite) sj.refs[5];
        Sprite font = (Sprite) label.refs[2];

        int k1 = AppState.textWidth(sprite, font);
        // The text counts as fitting when it is narrower than the box minus 10; shorts[2] records
        // that.
        sj.shorts[2] = (short) (k1 < sj.ints[4] - 10 ? 1 : 0);
        boolean flag1 = (sj.ints[6] & 1) != 0;
        boolean flag2 = (sj.ints[6] & 2) != 0;
        boolean flag3 = sj.shorts[2] != 0 && flag1;
        // The node is scheduled unless the text is centred with no scrolling.
        boolean scheduleRefresh = !(flag3 && !flag2);
        boolean flag5 = sj.shorts[2] != 0 && flag2;
        sj.shorts[1] = (short) (flag5 ? 1 : 0);
        // l1 is the free width; a scrolling node stores half of it in ints[3].
        int l1 = sj.ints[4] - k1;
        if (sj.shorts[1] != 0) {
            sj.ints[3] = l1 >> 1;
        }
        if (flag3) {
            // Centred text is placed at half the free width from the left, keeping the label's y.
            BlackjackEngine.setPosition((short) (l1 >> 1), AppState.getY(label), label);
        } else {
            BlackjackEngine.setWidth((short) sj.ints[4], sj);
            if (sj.shorts[1] == 0 && ((Sprite[]) sj.refs[4])[1] == null) {
                // pad the text with spaces on both sides
                Sprite sj3 = new Sprite(makeString(" "), 168);
                int i1 = AppState.measureText(sj3, 0, 1, false, font);
                // Otherwise the text is padded with spaces on both sides: half the box width in
                // spaces, or the free width when the text fits. Example: box 100, space 4, text 60
                // gives 10 spaces per side; too-wide text gives 12.
                int j1 = sj.ints[4] / (i1 << 1);
                if (sj.shorts[2] != 0) {
                    j1 = l1 / i1;
                }
                Sprite sj4 = new Sprite(168);
                for (int k2 = 0; k2 < j1; k2++) {
                    BlackjackEngine.append(sj3, sj4);
                }

                BlackjackEngine.append(sj4, sj1);
                BlackjackEngine.append(sprite, sj1);
                BlackjackEngine.append(sj4, sj1);
            }
        }
        AppState.setSize((short) AppState.textWidth(sj1, font), getLeft(label), label);
        BlackjackEngine.attachTo(new Sprite(sj1, 168), label);
        Buffer.setVisible(true, label);
        if (scheduleRefresh) {
            AppState.schedule(sj);
        }
    }

    /**
     * Returns a value from lowerBound to upperBound inclusive, and lowerBound at once when the two
     * are equal. Example: 1 and 100 give 1 plus the random value modulo 100.
     */
    public static short randomRange(short lowerBound, short upperBound) {
        return upperBound == lowerBound ? lowerBound : (short) (lowerBound + BlackjackEngine.nextRandom(true) % (upperBound - lowerBound + 1));
    }

    /**
     * Redraws the five bars of refs[18] for the model in refs[13], and remembers the level in
     * ints[0]. In modes 0 to 2 the bars fill up to the level. In other modes the bars picked by
     * the bit mask in the model's ints[5] flash.
     */
    public static void updateBars(Sprite sprite) {
        Sprite ti = (Sprite) sprite.refs[13];
        int k3 = Buffer.getLevel(ti);
        int l3 = ti.ints[4];
        if (l3 == 0 || l3 == 1 || l3 == 2) {
            for (int j1 = 0; j1 < 5; j1++) {
                AppState.schedule(((Sprite[]) sprite.refs[18])[j1]);
                // Bars below the level get frame 1650 and the rest frame 0; every bar is
                // scheduled.
                AppState.setFrame(j1 < k3 ? 1650 : 0, ((Sprite[]) sprite.refs[18])[j1]);
            }

            // When the level rose since the last call, the newest bar is set back to frame 0 and
            // scheduled once more.
            if (k3 > sprite.ints[0]) {
                AppState.setFrame(0, ((Sprite[]) sprite.refs[18])[k3 - 1]);
                AppState.schedule(((Sprite[]) sprite.refs[18])[k3 - 1]);
            }
            sprite.ints[0] = k3;
            return;
        }

        int l1 = ti.ints[1];

        Sprite ti2 = (Sprite) sprite.refs[13];
        for (int j2 = 0; j2 < 5; j2++) {
            // Bit j2 of the model's ints[5] selects bar j2 to flash for 250; the others are reset
            // to frame 0.
            if ((ti2.ints[5] & 1 << j2) != 0)
                BlackjackEngine.flash(250, ((Sprite[]) sprite.refs[18])[j2]);
            else {
                AppState.schedule(((Sprite[]) sprite.refs[18])[j2]);
                AppState.setFrame(0, ((Sprite[]) sprite.refs[18])[j2]);
            }
        }

        // Only when the model's ints[1] is 6 is the follow-up node refs[17] scheduled, aimed at
        // this node with value 2, after 1400 when the model is finished and 0 otherwise.
        if (l1 != 6) {
            return;
        }

        int delay = BlackjackEngine.isFinished(ti) ? 1400 : 0;
        Sprite oj = (Sprite) sprite.refs[17];
        oj.refs[0] = null;
        oj.ints[0] = -1;
        oj.refs[0] = sprite;
        oj.ints[0] = 2;
        oj.ints[1] = delay;
        AppState.schedule(oj);
    }

    /**
     * Stores the short array in refs[2].
     */
    public static void setData(short[] word0, Sprite sj) {
        sj.refs[2] = word0;
    }

    // Collects the ids of the resources that go along with the given id.
    public static int fillTable(int key, int table[], short seat, Sprite sj) {
        // Returns how many ids were written to table, at most ten; an id not listed gives 0.
        // Entries past the count are left as they were.
        int count = 0;
        switch (key) {
            case -2144436164:
            case -2144272323:
                count = 1;
                table[0] = -2144600005;
                break;

            case 131076:
                count = 1;
                table[0] = 98307;
                break;

            case 229383:
            case 262152:
                count = 1;
                table[0] = 196614;
                break;

            case 294921:
            case 327690:
                count = 1;
                table[0] = 262152;
                break;

            case 360459:
                count = 1;
                table[0] = 294921;
                break;

            case 393228:
            case 425997:
                count = 1;
                table[0] = 327690;
                break;

            // This case has no break: it writes its own id to entry 0 and falls into the next
            // group, which appends four more, giving a count of 5.
            case 819225:
                count = 1;
                table[0] = 2064447;

            case 655380:
            case 688149:
            case 720918:
            case 851994:
            case 884763:
            case 917532:
            case 950301:
            case 983070:
            case 1015839:
            case 1048608:
            case 1114146:
            case 1212453:
            case 1245222:
                // Entering directly, count is 0, so these four ids fill entries 0 to 3.
                table[count++] = 2031678;
                table[count++] = -2144600005;
                table[count++] = -2144436164;
                table[count++] = 131076;
                break;

            case 753687:
                table[0] = 98307;
                count = 2;
                table[1] = 2031678;
                break;

            case 786456:
                table[0] = 753687;
                table[1] = 2031678;
                table[2] = -2144600005;
                table[3] = -2144436164;
                count = 5;
                table[4] = 131076;
                break;

            case 1081377:
                table[0] = 2031678;
                table[1] = -2144600005;
                table[2] = -2144436164;
                count = 4;
                table[3] = 98307;
                break;

            case 1146915:
                table[0] = 98307;
                table[1] = 2031678;
                table[2] = 2097216;
                table[3] = -2144600005;
                count = 5;
                table[4] = -2144272323;
                break;

            case 1179684:
                table[0] = 2031678;
                table[1] = -2144600005;
                table[2] = -2144436164;
                count = 4;
                table[3] = 131076;
                break;

            case 1277991:
            case 1376298:
            case 1441836:
            case 1474605:
                table[0] = 98307;
                table[1] = 2031678;
                table[2] = 2097216;
                table[3] = -2144600005;
                table[4] = -2144272323;
                count = 6;
                table[5] = 1146915;
                break;

            // Also falls through: one id first, then the six below, giving a count of 7.
            case 1409067:
                count = 1;
                table[0] = 1769526;

            case 1310760:
            case 1343529:
                table[count++] = 98307;
                table[count++] = 2031678;
                table[count++] = 2097216;
                table[count++] = -2144600005;
                table[count++] = -2144272323;
                table[count++] = 1146915;
                break;

            case 1703988:
                table[0] = -2145091531;
                table[1] = 2162754;
                table[2] = 98307;
                table[3] = 2031678;
                table[4] = 2097216;
                table[5] = -2144600005;
                table[6] = -2144272323;
                table[7] = 1146915;
                count = 9;
                // The ninth id is not fixed but taken from ints[0] of sj.
                table[8] = sj.ints[0];
                break;

            case 1769526:
                table[0] = -2144927689;
                table[1] = 163845;
                table[2] = 2129985;
                table[3] = 98307;
                table[4] = 2031678;
                table[5] = 2097216;
                table[6] = -2144600005;
                table[7] = -2144272323;
                table[8] = 1146915;
                count = 10;
                table[9] = -2145255378;
                break;

            case 1835064:
                table[0] = 2064447;
                table[1] = -2144763847;
                table[2] = 98307;
                table[3] = 2031678;
                table[4] = 2097216;
                table[5] = -2144600005;
                table[6] = -2144272323;
                table[7] = 1146915;
                count = 9;
                table[8] = -2145255378;
                break;

            case 1900602:
                table[0] = 2031678;
                table[1] = -2144600005;
                table[2] = -2144436164;
                count = 4;
                table[3] = 131076;
                break;

            case 2031678:
            case 2064447:
            case 2097216:
            case 2129985:
                count = 1;
                // These dependents depend on the seat state: state 31 picks the first of the two
                // ids.
                table[0] = (seat == 31) ? 524304 : 458766;
                break;

            case 2162754:
                count = 1;
                table[0] = (seat == 31) ? 557073 : 491535;
                break;

            default:
                break;
        }

        return count;
    }

    /**
     * True when Buffer.countMatches(i1, false) finds at least one.
     */
    public static boolean hasLength(int i1, Sprite sj) {
        if (Buffer.countMatches(i1, false, sj) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Fills a rectangle with copies of a tile, tileWidth by tileHeight, whose picture (partWidth
     * by partHeight from sourceX, sourceY) sits marginX, marginY inside each tile. The rectangle
     * is given relative to target's origin (flags, target) and clipped to target's clip (spare,
     * mask, width, limit). phase stays 1 on target while drawing and is reset to 0 afterwards.
     */
    public static void drawRect(Sprite sprite, short tileWidth, short tileHeight, short marginX, short marginY, short sourceX, short sourceY, short partWidth,
                                short partHeight, short x, short y, short width, short height, Sprite target) {
        short originX = target.flags;
        short originY = target.target;
        // Corners are moved into absolute coordinates, clipped, then moved back relative to the
        // origin for the loops.
        short left = (short) (x + originX);
        short top = (short) (y + originY);
        int clipRight = target.spare + target.width;
        int right = left + width;
        int clipBottom = target.mask + target.limit;
        int bottom = top + height;
        if (target.spare > left) {
            left = target.spare;
        }
        if (target.mask > top) {
            top = target.mask;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        short visibleWidth = (short) (right - left);
        short visibleHeight = (short) (bottom - top);
        // A rectangle clipped away entirely returns without drawing and leaves phase as it was.
        if (visibleWidth > 0) {
            if (visibleHeight <= 0) {
                return;
            }
            int startX = left - originX;
            int endX = startX + visibleWidth;
            int rowY = top - originY;
            int endY = rowY + visibleHeight;
            int rowStep;
            for (; rowY < endY; rowY += rowStep) {
                // offsetY is where this row starts inside its tile; each step runs to the tile's
                // end or the area's end, whichever comes first.
                int offsetY = (rowY - y) % tileHeight;
                int tileBottom;
                if (tileHeight < (tileBottom = endY - rowY + offsetY)) {
                    tileBottom = tileHeight;
                }
                int rowEnd = tileBottom;
                rowStep = tileBottom - offsetY;
                int padTop;
                // padTop is blank space above the picture when the row starts in the margin;
                // skipTop is how far into the picture the row starts.
                if ((padTop = marginY - offsetY) < 0) {
                    padTop = 0;
                }
                int skipTop;
                if ((skipTop = offsetY - marginY) < 0) {
                    skipTop = 0;
                }
                int bottomLimit;
                // The picture is cut at its own height and at the row's end, and a negative height
                // becomes 0.
                if (partHeight < (bottomLimit = rowEnd - marginY)) {
                    bottomLimit = partHeight;
                }
                int drawHeight;
                if ((drawHeight = bottomLimit - skipTop) < 0) {
                    drawHeight = 0;
                }
                int colStep;
                for (int colX = startX; colX < endX; colX += colStep) {
                    // Example with tileWidth 10, marginX 2, partWidth 6, x 0 and a clip starting
                    // at 5: skip 3 and draw 3 columns at 5; the next tile at 10 draws 6 columns at
                    // 12.
                    int offsetX = (colX - x) % tileWidth;
                    int tileRight;
                    if (tileWidth < (tileRight = endX - colX + offsetX)) {
                        tileRight = tileWidth;
                    }
                    int colEnd = tileRight;
                    colStep = tileRight - offsetX;
                    int padLeft;
                    if ((padLeft = marginX - offsetX) < 0) {
                        padLeft = 0;
                    }
                    int skipLeft;
                    if ((skipLeft = offsetX - marginX) < 0) {
                        skipLeft = 0;
                    }
                    int rightLimit;
                    if (partWidth < (rightLimit = colEnd - marginX)) {
                        rightLimit = partWidth;
                    }
                    int drawWidth;
                    if ((drawWidth = rightLimit - skipLeft) < 0) {
                        drawWidth = 0;
                    }
                    target.phase = 1;
                    AppState.drawRegion(sprite, (short) (colX + padLeft), (short) (rowY + padTop), (short) (sourceX + skipLeft), (short) (sourceY + skipTop),
                            (short) drawWidth, (short) drawHeight, target);
                }
            }
            target.phase = 0;
        }
    }

    /**
     * Resets the node through AppState.initNode and sets target back to -1, as init does.
     */
    public static void resetLayout(Sprite sj) {
        AppState.initNode(sj);
        sj.target = -1;
    }

    /**
     * Handles command 1 aimed at the owner whose id is refs[4].ints[1]; every other event goes to
     * the engine for refs[4]. The result is true when this method consumed the event or the engine
     * handled it.
     */
    public static boolean tryCommand(Sprite initiator, int code, int arg, Sprite obj) {
        boolean consumed = false;

        if (1 == code && ((Sprite) obj.refs[4]).ints[1] + 0 == arg) {
            // At phase 2 the node moves to 3 (it is opened): focus is cleared and the owner
            // begins. Any other phase jumps to 5, which makes handleKey post the owner's pending
            // value.
            if (2 == obj.ints[1]) {
                switch (obj.kind) {
                    case 3:
                    case 26:
                        obj.ints[1] = 3;
                        AppState.clearFocus(obj);
                        BlackjackEngine.begin((Sprite) obj.refs[4]);
                        // Kinds 3 and 26 with a refs[14] node hand the node and owner id to it and
                        // schedule it instead of opening directly.
                        if ((Sprite) obj.refs[14] != null) {
                            Sprite sj = (Sprite) obj.refs[14];
                            int l2 = ((Sprite) obj.refs[4]).ints[1] + 0;
                            sj.refs[0] = obj;
                            sj.ints[0] = l2;
                            AppState.schedule((Sprite) obj.refs[14]);

                            break;
                        }

                        AppState.open(obj);
                        break;

                    default:
                        obj.ints[1] = 3;
                        AppState.clearFocus(obj);
                        BlackjackEngine.begin((Sprite) obj.refs[4]);
                        break;
                }
            } else {
                obj.ints[1] = 5;
            }

            consumed = true;
        }

        if (!consumed && !BlackjackEngine.processEvent(initiator, code, arg, (Sprite) obj.refs[4])) {
            return false;
        }
        return true;
    }

    /**
     * Walks the kind-parent table AppState.parents from kind upward; true when it reaches
     * ancestor, false at -1. A kind equal to ancestor returns true at once.
     */
    public static boolean reachable(short kind, short ancestor) {
        short[] parents = AppState.parents;
        for (; kind != ancestor; kind = parents[kind]) {
            if (kind == -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Per-tick refresh of a panel's buttons and title. The label depends on whether the model is
     * selected, and the first button in refs[3] is disabled in a set of model states. Kind 36
     * takes its model from AppState.getModel; kinds 119 and the default take it from refs[6].
     */
    public static void onTick(Sprite obj) {
        switch (obj.kind) {
            case 36: {
                AppState.refreshButtons(obj);
                Sprite model = AppState.getModel(obj);
                Sprite title = ((Sprite[]) obj.refs[3])[1];
                int label = AppState.isSelected(model) ? 51 : 50;
                BlackjackEngine.setLabel(label, title);
                int state = model.ints[4];
                // Kind 36 disables the first button in states 3 and 5.
                if (state == 3 || state == 5) {
                    AppState.setEnabled(false, ((Sprite[]) obj.refs[3])[0]);
                }
                break;
            }

            case 73:
                AppState.refreshButtons(obj);
                break;

            case 119: {
                AppState.refreshButtons(obj);
                Sprite model = (Sprite) obj.refs[6];
                Sprite title = ((Sprite[]) obj.refs[3])[1];
                int label = AppState.isSelected(model) ? 25 : 23;
                BlackjackEngine.setLabel(label, title);
                int state = AppState.getState(model);
                switch (state) {
                    case 3:
                    case 5:
                    case 7:
                    case 9:
                    case 4:
                    case 6:
                    case 8:
                    case 10:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        AppState.setEnabled(false, ((Sprite[]) obj.refs[3])[0]);
                        break;
                }
                break;
            }

            default: {
                AppState.refreshButtons(obj);
                Sprite model = (Sprite) obj.refs[6];
                Sprite title = ((Sprite[]) obj.refs[3])[1];
                int label = AppState.isSelected(model) ? 59 : 57;
                BlackjackEngine.setLabel(label, title);
                int state = model.ints[4];
                switch (state) {
                    case 9:
                    case 10:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 1:
                    case 17:
                    case 16:
                        AppState.setEnabled(false, ((Sprite[]) obj.refs[3])[0]);
                        break;
                }
                break;
            }
        }
    }

    /**
     * Nulls every entry of the array; clearNode uses this for whole child arrays.
     */
    private static void clearArray(Sprite aobj[]) {
        for (int i1 = 0; i1 < aobj.length; i1++) {
            aobj[i1] = null;
        }
    }

    /**
     * Lays out a text box: child 0 holds the text, and child 1 is a scroll area whose children are
     * the two bar ends, stored in refs[6] and refs[5]. The text of obj2 fills the box, and the
     * scroll area is shown only when the rows do not fit.
     */
    public static void swapChildren(Sprite obj, Sprite obj2, boolean flag) {
        Sprite child0 = getChildAt(0, obj);
        Sprite child1 = getChildAt(1, obj);

        Sprite child10 = getChildAt(0, child1);
        Sprite child11 = getChildAt(1, child1);

        // Child 1's second child goes to refs[5] and its first child to refs[6].
        obj.refs[5] = child11;
        obj.refs[6] = child10;

        short barWidth = AppState.getWidth(child10);
        short barHeight = getLeft(child10);
        short scrollHeight = getLeft(child1);
        short width = AppState.getWidth(obj);
        short height = getLeft(obj);
        int textWidth = width;
        int textHeight = height;
        obj.refs[7] = child0;
        Sprite text = ((Sprite[]) obj.refs[4])[0];

        // The text node is moved under child 0 and sized to the whole box before its rows are
        // counted.
        setParent(child0, text);
        AppState.setSize(width, height, text);
        BlackjackEngine.attachTo(new Sprite(obj2, 168), text);
        short lineHeight = getCellWidth(text);
        // Example: height 100 and row height 12 give 8 visible lines, so 10 rows overflow.
        int visibleLines = height / lineHeight;
        boolean overflow;
        if (text.shorts[1] > visibleLines) {
            overflow = true;
        } else {
            overflow = false;
        }
        if (overflow) {
            // With flag the scroll area goes below the text, whose height is rounded down to whole
            // lines of what remains: with a scroll area 20 high, 6 lines, or 72.
            if (flag) {
                textHeight = lineHeight * ((height - scrollHeight) / lineHeight);
                BlackjackEngine.setPosition(BlackjackEngine.getWeight(child1), (short) (height - scrollHeight), child1);
            } else {
                // Without flag the bar sits on the right and the text loses the bar's width plus
                // 1. The bar ends go to its top and bottom, and the text height is rounded down to
                // whole lines (96 in the example).
                textHeight = lineHeight * visibleLines;
                textWidth = width - (barWidth + 1);
                BlackjackEngine.setPosition((short) (width - barWidth), (short) 0, child1);
                AppState.setSize(barWidth, (short) textHeight, child1);
                BlackjackEngine.setPosition((short) 0, (short) 0, child10);
                BlackjackEngine.setPosition((short) 0, (short) (textHeight - barHeight), child11);
                AppState.setSize((short) textWidth, (short) textHeight, text);
            }
        }
        // The scroll area is hidden whenever everything fits, and child 0 takes the final text
        // size.
        Buffer.setVisible(overflow, child1);
        AppState.setSize((short) textWidth, (short) textHeight, child0);
        BlackjackEngine.updateLayout(obj);
    }

    /**
     * Sets the picture of refs[0] for status code j1, but only while phase is nonzero. Codes 2 to
     * 42 pick from the image list in refs[1].refs[0].refs[0], others from refs[1].refs[1].refs[0];
     * the node is then highlighted as flag says and redrawn.
     */
    public static void setIcon(int j1, boolean flag, Sprite obj) {
        if (obj.phase != 0) {
            Sprite obj1 = (Sprite) obj.refs[0];
            Sprite obj2 = (Sprite) obj.refs[1];
            int state;
            switch (j1) {
                case 0:
                    state = 1;
                    break;
                case 1:
                    state = 0;
                    break;
                case 2:
                    state = 2;
                    break;
                case 3:
                    state = 3;
                    break;
                case 4:
                    state = 4;
                    break;
                case 5:
                    state = 1;
                    break;
                case 10:
                    state = 9;
                    break;
                case 11:
                    state = 8;
                    break;
                case 22:
                    state = 7;
                    break;
                case 23:
                    state = 9;
                    break;
                case 24:
                    state = 10;
                    break;
                case 25:
                    state = 8;
                    break;
                case 26:
                    state = 12;
                    break;
                case 27:
                    state = 13;
                    break;
                case 28:
                    state = 16;
                    break;
                case 29:
                    state = 17;
                    break;
                case 30:
                    state = 15;
                    break;
                case 31:
                    state = 7;
                    break;
                case 32:
                    state = 14;
                    break;
                case 33:
                    state = 18;
                    break;
                case 34:
                    state = 8;
                    break;
                case 35:
                    state = 10;
                    break;
                case 36:
                    state = 9;
                    break;
                case 37:
                    state = 11;
                    break;
                case 38:
                    state = 6;
                    break;
                case 39:
                    state = 5;
                    break;
                case 40:
                    state = 5;
                    break;
                case 41:
                    state = 7;
                    break;
                case 42:
                    state = 6;
                    break;
                // An unmapped code gives -1, which getObject reads as "take the list's cursor
                // entry and advance the cursor".
                default:
                    state = -1;
                    break;
            }

            Sprite obj3;
            if (j1 >= 2 && j1 < 43) {
                obj3 = (Sprite) ((Sprite) obj2.refs[0]).refs[0];
            } else {
                obj3 = (Sprite) ((Sprite) obj2.refs[1]).refs[0];
            }
            BlackjackEngine.setImage((Sprite) getObject(state, obj3), obj1);
            Buffer.setHighlighted(flag, (Sprite) obj.refs[0]);
            Buffer.redraw((Sprite) obj.refs[0]);
        }
    }

    /**
     * Chooses the message the dialog refs[15] shows for the model in refs[13]. While the node is
     * closing, the dialog is only started and its refs[5] hidden.
     */
    public static void updateMenu(Sprite obj) {
        if (BlackjackEngine.isClosing(obj)) {
            Sprite sj = (Sprite) obj.refs[15];
            AppState.start(sj);
            Buffer.setVisible(false, (Sprite) sj.refs[5]);

            return;
        }

        Sprite sprite1 = (Sprite) obj.refs[13];
        int mode = sprite1.ints[4];
        Sprite message = null;
        Sprite detail = null;
        boolean flag1 = BlackjackEngine.isFinished(sprite1);

        // Model mode picks the text from refs[14]: modes 0 and 1 format entry 1 with the amount,
        // mode 2 shows entry 0 with that formatted text as detail, mode 3 shows entry 7, mode 5
        // entry 0, and any other mode leaves the message null.
        switch (mode) {
            case 0:
            case 1:
                message = AppState.format(new Sprite(((Sprite[]) obj.refs[14])[1], 168), (short) 37, BlackjackEngine.getAmountText(sprite1));
                break;

            case 2:
                message = ((Sprite[]) obj.refs[14])[0];
                detail = AppState.format(new Sprite(((Sprite[]) obj.refs[14])[1], 168), (short) 37, BlackjackEngine.getAmountText(sprite1));
                break;

            case 3:
                message = ((Sprite[]) obj.refs[14])[7];
                break;

            case 4: {
                int index;
                // Mode 4 checks in order: ready gives entry 2, model ints[6] of 1 gives 3,
                // finished gives 4, and anything else gives 5.
                if (isReady(sprite1)) {
                    index = 2;
                } else if (sprite1.ints[6] == 1) {
                    index = 3;
                } else if (flag1) {
                    index = 4;
                } else {
                    index = 5;
                }
                message = ((Sprite[]) obj.refs[14])[index];
                break;
            }

            case 5:
                message = ((Sprite[]) obj.refs[14])[0];
                break;

            default:
                break;
        }
        Sprite dialog = (Sprite) obj.refs[15];
        // The dialog's ints[6] always has bit 1 set, plus bit 0 when the model is finished.
        dialog.ints[6] = 2 | (flag1 ? 1 : 0);
        AppState.showMessage(message, detail, (Sprite) obj.refs[15]);
    }

    /**
     * Returns ints[2], the stage field that handleKey's kind 33 branch and the menu kinds compare.
     */
    private static int adjustSeq(Sprite obj) {
        return obj.ints[2];
    }

    /**
     * Returns the low byte of limit, which updateCells uses as the number of cards in a hand.
     */
    public static int getRank(Sprite sj) {
        return (byte) sj.limit;
    }

    /**
     * Places up to seven cells for each of three hands, taking cells from refs[12] in order: hand
     * 2 uses 0 to 6, hand 1 uses 7 to 13, hand 0 uses 14 to 20. Cells past a hand's card count,
     * and all cells of a missing hand, are hidden.
     */
    public static void updateCells(boolean flag, Sprite sj) {
        int i1 = getCount((Sprite) sj.refs[11]);
        int j1 = 0;
        for (int k1 = 2; k1 >= 0; k1--) {
            Sprite sj1 = Buffer.getHand(k1, (Sprite) sj.refs[11]);
            int l1 = sj1 != null ? getRank(sj1) : 0;
            // Spacing is 9 for up to three cards and 6 beyond. Example: four cards sit 0, 6, 12
            // and 18 from the hand's x.
            int i2 = l1 <= 3 ? 9 : 6;
            for (int j2 = 0; j2 < 7; j2++) {
                boolean flag2 = j2 < l1;
                Sprite sj2 = ((Sprite[]) sj.refs[12])[j1];
                if (flag2) {
                    short word0 = getShort(j2, sj1);
                    // Hands 0 and 1 are dimmed unless the count from getCount is 2 or equal to the
                    // hand's index; hand 2 is never dimmed.
                    AppState.setFrame(Buffer.withDim(word0, k1 != 2 && i1 != 2 && i1 != k1), sj2);

                    // The x and y of hand k1 come from entries 7 + 2k1 and 8 + 2k1 of refs[24].
                    // When the hand's phase is set, its third card is 5 lower.
                    short l2 = (short) (((int[]) sj.refs[24])[7 + 2 * k1] + j2 * i2);
                    short i3 = (short) ((int[]) sj.refs[24])[8 + 2 * k1];

                    if (j2 == 2 && sj1.phase != 0) {
                        i3 += 5;
                    }
                    AppState.moveTo(l2, i3, flag, sj2);
                }
                Buffer.setVisible(flag2, sj2);
                j1++;
            }
        }
    }

    /**
     * Sizes a badge from the sum of the ten entries Buffer.digits fills for ints[0], capped at 20;
     * a value of 0 or less gives 0 by 0. The node is resized only when width or height actually
     * changes.
     */
    public static void updateSize(Sprite sj) {
        int k1 = 0;
        int j1 = 0;
        if (sj.ints[0] > 0) {
            int ai[] = new int[10];
            Buffer.digits(sj.ints[0], ai);
            int k2 = 0;
            for (int i2 = 9; i2 >= 0; i2--) {
                k2 += ai[i2];
            }

            if (k2 > 20) {
                k2 = 20;
            }
            // The width grows by 12 for every five units of the sum: sums 1 to 5 give 11, and 6 to
            // 10 give 23.
            k1 = ((k2 - 1) / 5 + 1) * 12 - 1;

            // The height grows by 2 per unit up to 5: a sum of 1 gives 9, and 5 or more gives 17.
            // A nonzero flags field adds 1 to both.
            if (k2 >= 5) {
                k2 = 5;
            }

            j1 = (k2 - 1) * 2 + 9;
            if (sj.flags != 0) {
                k1++;
                j1++;
            }
        }
        if (j1 != getLeft(sj) || k1 != AppState.getWidth(sj)) {
            AppState.setSize((short) k1, (short) j1, sj);
        }
    }

    /**
     * Starts a new round for the node by kind and ends in relayout, except for kind 123, which
     * forwards to refs[0], and unknown kinds, which only update their level.
     */
    private static void updateSequence(Sprite sj) {
        switch (sj.kind) {
            case 178:
                short aword0[] = (short[]) sj.refs[7];
                // Shuffles only the first ten places: each swaps with a random place from itself
                // to 51, so refs[7] needs at least 52 entries.
                for (int i1 = 0; i1 < 10; i1++) {
                    short word1 = randomRange((short) i1, (short) 51);
                    short word2 = aword0[i1];
                    aword0[i1] = aword0[word1];
                    aword0[word1] = word2;
                }

                sj.shorts[3] = 0;
                AppState.shuffle((Sprite) sj.refs[6]);
                sj.ints[4] = 1;
                Buffer.notifyChange(sj);
                BlackjackEngine.layoutCards(sj);
                relayout(sj);
                break;

            // Kind 107 sets ints[4] and ints[6] to 2 and clears ints[5]; kind 101 instead resets
            // its two refs and sets ints[4] to 1.
            case 107:
                sj.ints[5] = 0;
                sj.ints[6] = 2;
                sj.ints[4] = 2;
                Buffer.notifyChange(sj);
                relayout(sj);
                break;

            case 101:
                Buffer.reset((Sprite) sj.refs[7]);
                Buffer.reset((Sprite) sj.refs[6]);
                sj.ints[6] = 0;
                sj.ints[5] = 0;
                sj.ints[4] = 1;
                Buffer.notifyChange(sj);
                relayout(sj);
                break;

            case 128:
                relayout(sj);
                break;

            case 123:
                updateSequence((Sprite) sj.refs[0]);
                break;

            default:
                BlackjackEngine.updateLevel(false, sj);
                break;
        }
    }
}
