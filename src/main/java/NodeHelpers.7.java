/*
 * Static helpers over a generic Entity node whose state lives in the int, short and object slot
 * arrays. They cover copying positions and sizes between nodes, clamped statistic counters,
 * per-byte table sums, tiled drawing clipped to a target rectangle, and row-aligned layout with an
 * optional scroll child. They also attach nodes to a shared parent's player, map action codes to
 * animations, and reset state per kind. The static fields hold state shared across calls;
 * linkParent reads `current`. Most methods switch on node.kind, and several recurse through a
 * child slot when the kind delegates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class NodeHelpers {
    public static short[] shortTable;
    public static Holder context;
    public static boolean enabled;
    public static Object lock;
    /**
     * Read by linkParent: the shortSlots[1] of its slots[0] entity decides whether a visible
     * node's player is reset.
     */
    public static Entity current;
    public static Entity activeState;
    public static Engine2 cursor;
    public static int[] counters2;
    public static int[] counts;

    /**
     * With flag set, geometry flows from source into target; with flag clear, it flows back from
     * target's fields into source's int array at indices 4 and 5 (or via setBounds and
     * readIntArray for ops 4 and 5). Opcodes 1 to 5 select which quantity; any other op does
     * nothing.
     */
    public static void transferPosition(int op, boolean flag, Entity source, Entity target) {
        if (flag) {
            short x = 0;
            short y = 0;
            if (op == 1 || op == 2 || op == 3) {
                int[] is;
                // When the low byte of source.state is zero, x and y are elements 0 and 1 of
                // source.slots[1]. Otherwise elements 4 and 5 are added to them as an offset.
                x = (byte)source.state == 0 ? (short)(is = (int[])source.slots[1])[0] : (short)((is = (int[])source.slots[1])[0] + ((int[])source.slots[1])[4]);
                y = (byte)source.state == 0 ? (short)(is = (int[])source.slots[1])[1] : (short)((is = (int[])source.slots[1])[1] + ((int[])source.slots[1])[5]);
            }
            switch (op) {
                case 1: {
                    setSize(x, y, target);
                    break;
                }
                case 2: {
                    setOffset(x, y, target);
                    break;
                }
                case 3: {
                    // Centres an x by y clip inside target. For example, target x 10, width 100,
                    // and x 40 give a left edge of 10 + 50 - 20 = 40.
                    setClipRect((short)(NodeUtil.getX(target) + (NodeOps.getWidth2(target) >> 1) - (x >> 1)), (short)(NodeUtil.getY(target) + (NodeHelpers.getHeaderValue(target) >> 1) - (y >> 1)), x, y, target);
                    break;
                }
                case 4: {
                    short[] ss = NodeAccess.toShortRect(source);
                    setClipRect(ss[0], ss[1], ss[2], ss[3], target);
                    break;
                }
                case 5: {
                    NodeOps.ensureCapacity(NodeHelpers.hasFlag1(source), target);
                }
            }
        } else {
            switch (op) {
                // Reverse of op 1: target's extent and limit, the values setSize was given, land
                // in slots 4 and 5.
                case 1: {
                    ((int[])source.slots[1])[4] = target.extent;
                    ((int[])source.slots[1])[5] = target.limit;
                    break;
                }
                case 2: 
                case 3: {
                    ((int[])source.slots[1])[4] = target.level;
                    ((int[])source.slots[1])[5] = target.variant;
                    break;
                }
                case 4: {
                    NodeOps.setBounds(target.extent, target.limit, target.level, target.variant, source);
                    break;
                }
                case 5: {
                    NodeUtil.readIntArray(NodeUtil.getTop(target), source);
                }
            }
        }
    }

    public static void setActive(boolean flag, Entity node) {
        // Passes the fixed code -128 with 1 or 0, using the same node as both the first and the
        // last argument.
        NodeHelpers.applyFlags(node, -128, flag ? 1 : 0, node);
    }

    // Counters are clamped to +/-99999999.
    private static void updateStep(Entity source, int index, Entity target) {
        // pending decides whether the second counter array and the streak advance on this step.
        boolean pending = NodeUtil.hasPendingInput(source);
        int delta = source.ints[2];
        ((int[])target.slots[3])[index] = 99999999 < ((int[])target.slots[3])[index] + 1 ? 99999999 : ((int[])target.slots[3])[index] + 1;
        if (pending) {
            ((int[])target.slots[4])[index] = 99999999 < ((int[])target.slots[4])[index] + 1 ? 99999999 : ((int[])target.slots[4])[index] + 1;
        }
        // slots[1] accumulates the signed delta, then is clamped to both bounds.
        int newPos = ((int[])target.slots[1])[index] + delta;
        newPos = -99999999 > newPos ? -99999999 : newPos;
        ((int[])target.slots[1])[index] = newPos < 99999999 ? newPos : 99999999;
        // slots[0] keeps the largest positive delta seen. ints[6] totals positive deltas, and
        // ints[7] totals the size of zero or negative ones as a positive number.
        if (delta > 0) {
            if (delta > ((int[])target.slots[0])[index]) {
                ((int[])target.slots[0])[index] = delta;
            }
            int newRun;
            target.ints[6] = 99999999 < (newRun = target.ints[6] + delta) ? 99999999 : newRun;
        } else {
            int newRun;
            target.ints[7] = 99999999 < (newRun = target.ints[7] - delta) ? 99999999 : newRun;
        }
        // Streak rule: 0 when not pending, restart at 1 when the index differs from the last one
        // in ints[1], else add 1. For example, ints[1] = 2, index 2, pending and ints[0] = 3 give
        // 4.
        target.ints[0] = !pending ? 0 : (target.ints[1] != index ? 1 : (99999999 < target.ints[0] + 1 ? 99999999 : target.ints[0] + 1));
        // slots[2] holds the best streak per index, so it must be compared after ints[0] is
        // updated and before ints[1] is overwritten.
        if (target.ints[0] > ((int[])target.slots[2])[index]) {
            ((int[])target.slots[2])[index] = target.ints[0];
        }
        target.ints[1] = index;
    }

    /**
     * The table is rebuilt on every call. An index outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int tableValue(int index) {
        int[] table = new int[]{3, 7, 1, 5, 1, 3, 1, 1};
        return table[index];
    }

    /**
     * Sums per-byte table values over a byte range of source.slots[0], plus pair adjustments
     * between neighbouring bytes. A length of 0 returns 0, and a negative length means from start
     * to the end of the array.
     */
    public static int sumBytesRange(Entity source, int start, int length, boolean flag, Entity ctx) {
        if (length == 0) {
            return 0;
        }
        Entity tables = (Entity)ctx.slots[1];
        Entity stateNode = (Entity)ctx.slots[0];
        int remaining = length;
        int total = 0;
        if (length < 0) {
            remaining = NodeOps.lengthOf((byte[])source.slots[0]) - start;
        }
        if (remaining > 0) {
            boolean first = true;
            // Skip trailing filler bytes at the end of the range.
            byte last;
            // Filler is -1, 10, or a byte whose class in tables is 255. Because of
            // short-circuiting, remaining shrinks only while the last byte is filler, so the loop
            // stops at the last real byte or returns 0 when every byte was filler.
            do {
                last = ((byte[])source.slots[0])[start + remaining - 1];
            } while ((last == -1 || last == 10 || NodeUtil.charClassIn(last, tables) == 255) && --remaining > 0);
            if (remaining == 0) {
                return 0;
            }
            int nextIdx = start + 1;
            byte prev = ((byte[])source.slots[0])[start];
            // Loops over all bytes except the last, keeping one byte of lookahead. With remaining
            // 3, the body runs twice and the second pass sees remaining == 1, so next is
            // classified as the final byte.
            while (remaining-- > 1) {
                byte cur = prev;
                int idx = nextIdx++;
                byte next = ((byte[])source.slots[0])[idx];
                prev = next;
                total += NodeHelpers.getTableValue(stateNode, cur, first, false, flag, tables);
                // Pair adjustments apply only when the first byte of tables.slots[0] exceeds 3.
                // The value comes from element 1 of the matched entry's int array, cast to short.
                if (((byte[])tables.slots[0])[0] > 3) {
                    short code = (short)NodeUtil.classifyChar(cur, false, tables);
                    int matchIdx = NodeOps.indexOfKey(code, (short)NodeUtil.classifyChar(next, remaining == 1, tables), tables);
                    if (matchIdx != -1) {
                        total += (short)((int[])((Entity[])tables.slots[1])[matchIdx].slots[0])[1];
                    }
                }
                first = false;
            }
            // The last byte is scored outside the loop with the final-position flag set. A
            // single-byte range therefore gets first and final set together.
            total += NodeHelpers.getTableValue(stateNode, prev, first, true, flag, tables);
        }
        return total;
    }

    public static void setShortFlag(boolean flag, Entity node) {
        node.shortSlots[2] = flag ? 1 : (short)0;
    }

    /**
     * Draws source repeatedly in periodX by periodY cells anchored at originX and originY. Drawing
     * is limited to the region intersected with target's rectangle (extent, limit, level, variant)
     * and offset by target.mode and target.index. A zero period throws ArithmeticException from
     * the modulo.
     */
    public static void drawTiled(Entity source, short periodX, short periodY, short insetX, short insetY, short drawX, short drawY, short maxW, short maxH, short originX, short originY, short regionW, short regionH, Entity target) {
        short baseX = target.mode;
        short baseY = target.index;
        short clipX = (short)(originX + baseX);
        short clipY = (short)(originY + baseY);
        int rightEdge = target.extent + target.level;
        int rightLimit = clipX + regionW;
        int bottomEdge = target.limit + target.variant;
        int bottomLimit = clipY + regionH;
        // Clamps the region to target's rectangle. If nothing remains, it returns before touching
        // target.state.
        if (target.extent > clipX) {
            clipX = target.extent;
        }
        if (target.limit > clipY) {
            clipY = target.limit;
        }
        if (rightEdge < rightLimit) {
            rightLimit = rightEdge;
        }
        if (bottomEdge < bottomLimit) {
            bottomLimit = bottomEdge;
        }
        short clipW = (short)(rightLimit - clipX);
        short clipH = (short)(bottomLimit - clipY);
        if (clipW <= 0 || clipH <= 0) {
            return;
        }
        // The clip start is never left of originX + baseX, so startX - originX and startY -
        // originY are non-negative and the modulo gives a phase within 0 to period - 1.
        int startX = clipX - baseX;
        int endX = startX + clipW;
        int startY = clipY - baseY;
        int endY = startY + clipH;
        int stepY;
        for (; startY < endY; startY += stepY) {
            // offY is the phase inside the current period, and stepY jumps to the next period
            // boundary. With originY 0, period 16, startY 5 and endY 40: offY 5, tileH 16, stepY
            // 11, so the next row starts at 16.
            int offY = (startY - originY) % periodY;
            int tileH = endY - startY + offY;
            if (periodY < tileH) {
                tileH = periodY;
            }
            stepY = tileH - offY;
            // Within a cell, the first insetY pixels are left blank: destOffY pushes the draw down
            // past the inset, while srcOffY skips source rows already covered when the phase lies
            // past the inset.
            int destOffY = insetY - offY;
            if (destOffY < 0) {
                destOffY = 0;
            }
            int srcOffY = offY - insetY;
            if (srcOffY < 0) {
                srcOffY = 0;
            }
            // Visible height is the cell minus its inset, capped at maxH. srcH drops to zero when
            // the phase consumed it all.
            int visibleH = tileH - insetY;
            if (maxH < visibleH) {
                visibleH = maxH;
            }
            int srcH = visibleH - srcOffY;
            if (srcH < 0) {
                srcH = 0;
            }
            int stepX;
            for (int x = startX; x < endX; x += stepX) {
                int offX = (x - originX) % periodX;
                int tileW = endX - x + offX;
                if (periodX < tileW) {
                    tileW = periodX;
                }
                stepX = tileW - offX;
                int destOffX = insetX - offX;
                if (destOffX < 0) {
                    destOffX = 0;
                }
                int srcOffX = offX - insetX;
                if (srcOffX < 0) {
                    srcOffX = 0;
                }
                int visibleW = tileW - insetX;
                if (maxW < visibleW) {
                    visibleW = maxW;
                }
                int srcW = visibleW - srcOffX;
                if (srcW < 0) {
                    srcW = 0;
                }
                // state is 1 during each drawRegion call and reset to 0 once tiling ends.
                target.state = 1;
                NodeAccess.drawRegion(source, (short)(x + destOffX), (short)(startY + destOffY), (short)(drawX + srcOffX), (short)(drawY + srcOffY), (short)srcW, (short)srcH, target);
            }
        }
        target.state = 0;
    }

    public static void setModeFlag(boolean flag, Entity node) {
        if (flag) {
            NodeOps.writeByte((byte)1, node);
        } else {
            NodeOps.writeByte((byte)0, node);
        }
    }

    public static void updateState(Entity node) {
        short kind = node.kind;
        // Kinds 150, 131, 74, 31 and 7 set the flag on the first entity of node.slots[0].slots[3].
        // Kinds 61 and 85 change nothing, and every other kind clears it.
        if (kind == 150 || kind == 131 || kind == 74) {
            NodeHelpers.setFlagState(true, ((Entity[])((Entity)node.slots[0]).slots[3])[0]);
        } else if (kind == 61) {
            // nothing to update for this kind
        } else if (kind == 85) {
            // nothing to update for this kind
        } else if (kind == 31 || kind == 7) {
            int delay = 0;
            // Modes 14 and 10 both yield a 3000 delay. Without either mode, no timer is created.
            if (NodeHelpers.hasMode(14, node)) {
                delay = 3000;
            } else if (NodeHelpers.hasMode(10, node)) {
                delay = 3000;
            }
            if (delay != 0) {
                // The timer (kind 197) is stored in slots[5] before being configured. It starts
                // 100 after node.ints[1], carries node.slots[2] and has the delay in ints[1], and
                // resetState runs only after all three are set.
                node.slots[5] = new Entity(new Entity(9), 197);
                Entity timer = (Entity)node.slots[5];
                int startTime = node.ints[1] + 100;
                timer.slots[0] = (Entity)node.slots[2];
                timer.ints[0] = startTime;
                ((Entity)node.slots[5]).ints[1] = delay;
                NodeOps.resetState((Entity)node.slots[5]);
            }
            NodeHelpers.setFlagState(true, ((Entity[])((Entity)node.slots[0]).slots[3])[0]);
        } else {
            NodeHelpers.setFlagState(false, ((Entity[])((Entity)node.slots[0]).slots[3])[0]);
        }
    }

    public static void setClipRect(int x, int y, int width, int height, Entity graphics) {
        ((Graphics)graphics.slots[2]).setClip(x, y, width, height);
    }

    /**
     * Attaches node to parent's player holder, which is parent.slots[0], and records parent in
     * node.slots[1]. A null parent detaches. Kind 137 forwards to its child in slots[0].
     */
    public static void linkParent(Entity parent, Entity node) {
        if (node.kind == 137) {
            NodeHelpers.linkParent(parent, (Entity)node.slots[0]);
        } else {
            NodeOps.acquireLock();
            if ((Entity)node.slots[0] != null) {
                // Before any relink, a playing node, or a visible one while the shared current
                // state's shortSlots[1] is 0, has its player reset.
                if (NodeHelpers.isPlaying(node) || NodeAccess.isVisible(node) && ((Entity)NodeHelpers.current.slots[0]).shortSlots[1] == 0) {
                    NodeOps.resetPlayer(node);
                }
                // Relinking to the same parent whose Player exists is a no-op apart from the
                // screen reset.
                if ((Entity)node.slots[1] == parent && (Player)((Entity)node.slots[0]).slots[2] != null) {
                    NodeUtil.resetScreen();
                    return;
                }
                // The old owner's player is released unless it reports state 300. Kind 132 owners
                // are closed instead of released.
                if (NodeAccess.getPlayerState((Entity)node.slots[0]) != 300 && (Player)((Entity)node.slots[0]).slots[2] != null) {
                    Entity owner = (Entity)node.slots[0];
                    if (owner.kind != 132) {
                        NodeHelpers.releasePlayer(owner);
                    } else {
                        NodeAccess.closePlayer(owner);
                    }
                }
            }
            node.slots[1] = parent;
            // Equivalent to parent != null, since slots[1] was just assigned. The player is
            // created lazily on first link, and playback follows node.state.
            if ((Entity)node.slots[1] != null) {
                node.slots[0] = (Entity)parent.slots[0];
                if ((Player)((Entity)node.slots[0]).slots[2] == null) {
                    NodeUtil.initPlayer((Entity)node.slots[0]);
                }
                NodeUtil.updatePlayback(node.state != 0, node);
            } else {
                node.slots[0] = null;
            }
            NodeUtil.resetScreen();
        }
    }

    /**
     * Puts childA into the first content slot and sizes it to the node. If its rows do not fit,
     * room is made for the scroll child childB and the height is cut to whole rows. The
     * grandchildren and childA are cached in slots 5, 6 and 7 for later use.
     */
    public static void layoutChildren(Entity node, Entity config, boolean vertical) {
        Entity childA = NodeHelpers.getChild(0, node);
        Entity childB = NodeHelpers.getChild(1, node);
        Entity grandA = NodeHelpers.getChild(0, childB);
        Entity grandB = NodeHelpers.getChild(1, childB);
        node.slots[5] = grandB;
        node.slots[6] = grandA;
        short widthA = NodeOps.getWidth2(grandA);
        short heightA = NodeHelpers.getHeaderValue(grandA);
        short heightB = NodeHelpers.getHeaderValue(childB);
        short widthNode = NodeOps.getWidth2(node);
        short heightNode = NodeHelpers.getHeaderValue(node);
        int w = widthNode;
        int n = heightNode;
        node.slots[7] = childA;
        Entity content = ((Entity[])node.slots[4])[0];
        NodeOps.moveNode(childA, content);
        NodeHelpers.setOffset(widthNode, heightNode, content);
        NodeUtil.appendNode(new Entity(config, 57), content);
        short rowH = NodeOps.getHeight(content);
        // A rowH of zero throws ArithmeticException. Overflow means the content's shortSlots[1]
        // exceeds the number of whole rows that fit.
        int rows = n / rowH;
        boolean hasOverflow = content.shortSlots[1] > rows;
        if (hasOverflow) {
            // Vertical: childB moves to y = n - heightB, keeping its x, and n shrinks to whole
            // rows above it. For example, n 100, heightB 20 and rowH 12 give 12 * (80 / 12) = 72.
            if (vertical) {
                NodeHelpers.setSize(NodeUtil.getX(childB), (short)(n - heightB), childB);
                n = rowH * ((n - heightB) / rowH);
            } else {
                // Horizontal: childB sits at the right edge with width widthA, and the content
                // loses widthA plus a 2-pixel gap. grandB is placed so its bottom aligns with n.
                n = rowH * rows;
                w = widthNode - (widthA + 2);
                NodeHelpers.setSize((short)(widthNode - widthA), (short)0, childB);
                NodeHelpers.setOffset(widthA, (short)n, childB);
                NodeHelpers.setSize((short)0, (short)0, grandA);
                NodeHelpers.setSize((short)0, (short)(n - heightA), grandB);
                NodeHelpers.setOffset((short)w, (short)n, content);
            }
        }
        // The scroll child is active only when overflow occurred. childA always gets the final w
        // by n.
        NodeOps.setActive(hasOverflow, childB);
        NodeHelpers.setOffset((short)w, (short)n, childA);
        NodeUtil.resetLayout(node);
    }

    /**
     * Does nothing unless node.state is nonzero. Otherwise it maps the action to an animation
     * code, links the left entity (slots[0]) to that animation's holder, then updates playback and
     * player state.
     */
    public static void selectAnimation(int action, boolean pressed, Entity node) {
        int code;
        if (node.state != 0) {
            Entity left = (Entity)node.slots[0];
            Entity right = (Entity)node.slots[1];
            switch (action) {
                case 0: {
                    code = 1;
                    break;
                }
                case 1: {
                    code = 0;
                    break;
                }
                case 2: {
                    code = 2;
                    break;
                }
                case 3: {
                    code = 4;
                    break;
                }
                case 4: {
                    code = 5;
                    break;
                }
                case 5: {
                    code = 1;
                    break;
                }
                case 6: {
                    code = 3;
                    break;
                }
                case 7: {
                    code = 11;
                    break;
                }
                case 8: {
                    code = 9;
                    break;
                }
                case 9: {
                    code = 10;
                    break;
                }
                case 10: {
                    code = 9;
                    break;
                }
                case 11: {
                    code = 10;
                    break;
                }
                case 22: {
                    code = 11;
                    break;
                }
                case 23: {
                    code = 9;
                    break;
                }
                case 24: {
                    code = 10;
                    break;
                }
                case 25: {
                    code = 8;
                    break;
                }
                case 26: {
                    code = 18;
                    break;
                }
                case 27: {
                    code = 13;
                    break;
                }
                case 28: {
                    code = 12;
                    break;
                }
                case 29: {
                    code = 10;
                    break;
                }
                case 30: {
                    code = 11;
                    break;
                }
                case 31: {
                    code = 8;
                    break;
                }
                case 32: {
                    code = 17;
                    break;
                }
                case 33: {
                    code = 19;
                    break;
                }
                case 34: {
                    code = 16;
                    break;
                }
                case 35: {
                    code = 9;
                    break;
                }
                case 36: {
                    code = 15;
                    break;
                }
                case 37: {
                    code = 14;
                    break;
                }
                case 38: {
                    code = 7;
                    break;
                }
                case 39: 
                case 40: {
                    code = 6;
                    break;
                }
                case 41: {
                    code = 8;
                    break;
                }
                case 42: {
                    code = 7;
                    break;
                }
                // Actions 12 to 21, negatives and values above 42 map to -1.
                default: {
                    code = -1;
                }
            }
            // Actions 2 to 42, including the unmapped 12 to 21, look the code up in
            // right.slots[0]. Actions 0, 1 and all others use right.slots[1]. For example, action
            // 7 gives code 11 from the first source, and action 0 gives code 1 from the second.
            Entity owner = action >= 2 && action < 43 ? (Entity)((Entity)right.slots[0]).slots[0] : (Entity)((Entity)right.slots[1]).slots[0];
            NodeHelpers.linkParent((Entity)NodeAccess.nextValue(code, owner), left);
            NodeUtil.updatePlayback(pressed, (Entity)node.slots[0]);
            NodeOps.managePlayer((Entity)node.slots[0]);
        }
    }

    /**
     * Equal bounds return low without drawing a random value. For low 3, high 5 and a non-negative
     * draw r, the result is 3 + r % 3, in 3 to 5.
     */
    private static int randomRange(int low, int high) {
        if (high == low) {
            return low;
        }
        return low + (NodeHelpers.nextRandom(false) % (high - low + 1));
    }

    /**
     * Moves the entity in slots[5] to x = dir while keeping its y, then checks how far it has
     * scrolled left.
     */
    public static void updateMove(short dir, Entity node) {
        NodeHelpers.setSize(dir, NodeUtil.getY((Entity)node.slots[5]), (Entity)node.slots[5]);
        short x = NodeUtil.getX((Entity)node.slots[5]);
        short w = NodeOps.getWidth2((Entity)node.slots[5]);
        if ((node.ints[6] & 2) == 0) {
            // Half the width rounded up: w = 7 gives 4, so the timer is scheduled once x <= -4.
            short half = (short)((w >> 1) + (w & 1));
            if (x <= -half) {
                NodeUtil.scheduleTimer(half, node);
            }
        } else if (x <= -w) {
            // Alternates ints[0] between 0 and 1 to swap text, but only when both text entries
            // exist.
            if (((Entity[])node.slots[4])[0] != null && ((Entity[])node.slots[4])[1] != null) {
                node.ints[0] = node.ints[0] + 1;
                if (2 == node.ints[0]) {
                    node.ints[0] = 0;
                }
                NodeOps.layoutText(((Entity[])node.slots[4])[node.ints[0]], node);
            }
            // When shortSlots[2] is set, the strip restarts at ints[4] and shortSlots[1] records
            // the restart.
            if (node.shortSlots[2] != 0) {
                NodeHelpers.updateMove((short)node.ints[4], node);
                node.shortSlots[1] = 1;
            }
        }
    }

    /**
     * Removes at least one head. It stops when nothing follows, or when the next element's count
     * equals target.
     */
    public static void skipUntil(int target, Entity node) {
        do {
            NodeHelpers.removeHead(node);
            if (NodeAccess.getNext(node) != null) continue;
            return;
        } while (NodeOps.getCount(NodeAccess.getNext(node)) != target);
    }

    public static void initState(Entity node) {
        short kind = node.kind;
        // Kind 118 resets frame C and ints[0], kind 124 recurses into slots[10], 178 sets fixed
        // ints, and 46 rebuilds slots[15] and slots[6] after recursing into slots[14]. Any other
        // kind gets a counter of 5000 and the value 5 at indices 0 to 3.
        if (kind != 118) {
            if (kind != 124) {
                if (kind == 178) {
                    node.ints[1] = 10;
                    node.ints[0] = 0;
                    node.ints[2] = 0;
                } else if (kind != 46) {
                    node.ints[2] = 1;
                    node.ints[1] = 0;
                    NodeHelpers.addToCounter(5000, node);
                    for (int i = 0; i < 4; ++i) {
                        NodeAccess.setIntAt(i, 5, node);
                    }
                } else {
                    NodeOps.disableAll(((Entity[])((Entity)node.slots[3]).slots[0])[0]);
                    NodeHelpers.initState((Entity)node.slots[14]);
                    node.slots[15] = null;
                    node.slots[15] = new Entity(30);
                    node.slots[6] = null;
                    node.slots[6] = new Entity(23);
                }
            } else {
                NodeHelpers.initState((Entity)node.slots[10]);
            }
        } else {
            NodeAccess.getFrameC().state = 1;
            node.ints[0] = 0;
        }
    }

    /**
     * Mode 0 gives 0, mode 1 gives half of from - to, and any other mode gives the full
     * difference. The difference is cut to short first, and >> rounds toward negative infinity, so
     * a difference of -5 gives -3.
     */
    public static short scaledDelta(byte mode, short from, short to) {
        int delta = 0;
        if (mode != 0) {
            delta = (short)(from - to);
            if (mode == 1) {
                delta >>= 1;
            }
        }
        return (short)delta;
    }

    public static void setupSprites(Entity node) {
        NodeAccess.initLinks(node);
        Entity sheet = (Entity)((Entity)node.slots[6]).slots[0];
        short kind = node.kind;
        // Kinds 199 and 129 and all others use ids 4/2/6 for frame A and 6/5/9 for frame B. The
        // timer delay is 2000 for 199 and 129 and 1240 otherwise.
        int idA = kind == 199 ? 4 : (kind == 129 ? 2 : 6);
        Entity frameA = (Entity)NodeAccess.nextValue(idA, sheet);
        node.slots[13] = frameA;
        short kind2 = node.kind;
        int idB = kind2 == 199 ? 6 : (kind2 == 129 ? 5 : 9);
        if (idB >= 0) {
            Entity frameB = (Entity)NodeAccess.nextValue(idB, sheet);
            short kind3 = node.kind;
            int delay = kind3 == 199 ? 2000 : (kind3 == 129 ? 2000 : 1240);
            // Frame B is wrapped in a kind 197 entity with the delay, the same kind updateState
            // uses for its timer.
            Entity frameC = new Entity(frameB, delay, 197);
            node.slots[14] = frameC;
        }
    }

    /**
     * Returns false only when both limits are reached (ints[1] >= 5 plus a per-kind repeat
     * threshold). Kind 172 checks ints[1] alone, and unknown kinds defer recursively to slots[6].
     */
    private static boolean canAdvance(Entity node) {
        short kind = node.kind;
        if (kind == 67) {
            if (node.ints[4] >= 3 && node.ints[1] >= 5) {
                return false;
            }
            return true;
        }
        if (kind == 24) {
            if (node.ints[4] >= 4 && node.ints[1] >= 5) {
                return false;
            }
            return true;
        }
        if (kind == 64) {
            if (node.ints[4] >= 3 && node.ints[1] >= 5) {
                return false;
            }
            return true;
        }
        if (kind == 138) {
            if (NodeUtil.getRepeats(node) >= 3 && node.ints[1] >= 5) {
                return false;
            }
            return true;
        }
        if (kind == 172) {
            if (node.ints[1] >= 5) {
                return false;
            }
            return true;
        }
        return NodeHelpers.canAdvance((Entity)node.slots[6]);
    }

    public static Entity newByteObject(byte value) {
        // The value is followed by a zero byte, so the array always has length 2.
        byte[] bytes = new byte[]{value, 0};
        return new Entity(bytes);
    }

    /**
     * Kind 148 always stores target and applies code 3. Other kinds toggle state, store target and
     * apply code 3 when turning on, or apply code 4 when turning off, leaving ints[2] as it was.
     */
    public static void setTargetIndex(int target, Entity node) {
        if (node.kind == 148) {
            node.ints[2] = target;
            Entity overlay = (Entity)NodeAccess.getRoot().slots[4];
            NodeHelpers.applyFlags((Entity)null, 3, NodeOps.getCount(node), overlay);
        } else {
            node.state = (short)(node.state == 0 ? 1 : 0);
            // Forces the toggle off for out-of-range targets: 0 to 5 when ints[1] is 16, and 0 to
            // 10 when ints[1] is 15.
            if (node.ints[1] == 16 && (target < 0 || target >= 6) || node.ints[1] == 15 && (target < 0 || target >= 11)) {
                node.state = 0;
            }
            if (node.state != 0) {
                node.ints[2] = target;
                Entity overlay = (Entity)NodeAccess.getRoot().slots[4];
                NodeHelpers.applyFlags((Entity)null, 3, NodeOps.getCount(node), overlay);
            } else {
                Entity overlay = (Entity)NodeAccess.getRoot().slots[4];
                NodeHelpers.applyFlags((Entity)null, 4, NodeOps.getCount(node), overlay);
            }
        }
    }

    public static boolean isEmpty(Entity node) {
        // Tests only the first byte. An empty array throws instead of returning true.
        if (((byte[])node.slots[0])[0] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Panels are slots[14] for A and slots[15] for B, and B is processed first. A set flag selects
     * cell 2; otherwise cell 0 is set unless ints[0] is already 1.
     */
    public static void updateDisplay(boolean flagA, boolean flagB, Entity node) {
        Entity panelA;
        Entity panelB;
        if (node.kind == 143) {
            panelB = (Entity)node.slots[15];
            panelA = (Entity)node.slots[14];
            if (flagB) {
                NodeAccess.setCell(2, panelB);
            } else if (panelB.ints[0] != 1) {
                NodeAccess.setCell(0, panelB);
            }
            if (flagA) {
                NodeAccess.setCell(2, panelA);
            } else if (panelA.ints[0] != 1) {
                NodeAccess.setCell(0, panelA);
            }
        } else {
            panelA = (Entity)node.slots[14];
            panelB = (Entity)node.slots[15];
            if (flagB) {
                NodeAccess.setCell(2, panelB);
            } else if (panelB.ints[0] != 1) {
                NodeAccess.setCell(0, panelB);
                // Only non-143 kinds also reactivate a panel when resetting it to cell 0.
                NodeOps.setActive(true, panelB);
            }
            if (flagA) {
                NodeAccess.setCell(2, panelA);
            } else if (panelA.ints[0] != 1) {
                NodeAccess.setCell(0, panelA);
                NodeOps.setActive(true, panelA);
            }
        }
    }
}
