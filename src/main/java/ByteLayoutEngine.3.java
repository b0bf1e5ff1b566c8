/*
 * Draws and measures byte-coded text runs through a per-font glyph table, tiles clipped sprite
 * regions into a render target, lays out list and grid children with their scroll arrows, and
 * steps a resumable decoder. Nodes keep their state in the untyped slots array, read through
 * helpers such as getShortAt2 and getShortEntry, so each slot must hold the type the casts expect.
 * layoutColumns and layoutText place children and then call arrangeRows, which sets the viewport
 * scroll and ends in updateScrollLimits; that method uses computeOffset to decide which arrows to
 * show. decodeState keeps its progress in the Decoder's state field, so a call skips stages an
 * earlier call already passed.
 */
import java.util.Vector;

/**
 * Every member is static, so all callers share one copy of these fields.
 */
public final class ByteLayoutEngine {

    public static byte[] buffer;
    public static Node current;
    public static Vector pending;
    public static App app;
    public static int[] levels;
    /**
     * When true, decodeState asks the runtime for a garbage collection at the end of each call.
     */
    public static boolean paused;
    public static hrcc canvas;
    public static Object lock;
    public static Node currentNode;
    public static RenderTarget clipRegions;
    public static int[] counts;
    public static Cache cache;
    public static hrcc overlayCanvas;
    public static boolean enabled = true;

    /**
     * Draws charCount bytes of text starting at firstChar, advancing the pen by the value
     * drawGlyph returns for each glyph; a count of zero draws nothing and a negative count runs to
     * the terminator found by nullTermLength.
     */
    public static void renderSpan(RenderTarget g, TextBuffer text, short x, short y, int firstChar,
            int charCount, Node data) {
        Node fontInfo = (Node) data.slots[1];
        Node glyphs = (Node) data.slots[0];
        short penX = x;
        int remaining = charCount;
        if (charCount == 0) {
            return;
        }
        // Example: a negative count with a terminator at index 10 and firstChar 4 gives 6
        // characters.
        if (charCount < 0) {
            remaining = nullTermLength(text.chars) - firstChar;
        }
        int segmentStart = firstChar;
        boolean first = true;
        // When the first byte of fontInfo.slots[1] exceeds 3, the kerning path runs: it reads one
        // character ahead so each pair can be looked up after the left glyph is drawn.
        if (((byte[]) fontInfo.slots[1])[0] > 3) {
            int next = firstChar + 1;
            // The boolean argument tells filterChar whether this is the last character of the run;
            // with one character the loop below is skipped and only the tail block draws it.
            byte currentCp = filterChar(text.chars[firstChar], remaining == 1, fontInfo);
            for (; remaining > 1; remaining--) {
                byte previousCp = currentCp;
                byte nextCp = filterChar(text.chars[next++], remaining == 2, fontInfo);
                currentCp = nextCp;
                // A filtered value of 0 and a glyph index of 255 both mean "nothing to draw"; such
                // characters neither move the pen nor get kerning.
                if (previousCp != 0) {
                    int glyph = lookupByte(previousCp, fontInfo);
                    if (glyph != 255) {
                        penX = drawGlyph(glyphs, g, glyph, penX, y, first, fontInfo);
                        first = false;
                        // The pair lookup returns a row of fontInfo.slots[2] or -1; column 1 of
                        // that row is added to the pen after the left glyph, so kerning shifts
                        // every later glyph.
                        int kerning = findEntry((short) previousCp, (short) nextCp, fontInfo);
                        if (kerning != -1) {
                            penX += ((int[][]) fontInfo.slots[2])[kerning][1];
                        }
                    }
                }
            }
            // The loop stops with one character left; it is drawn here with no following pair.
            // Example: three characters draw the first two inside the loop and the third here.
            if (currentCp != 0) {
                int glyph = lookupByte(currentCp, fontInfo);
                if (glyph != 255) {
                    drawGlyph(glyphs, g, glyph, penX, y, first, fontInfo);
                    return;
                }
            }
        } else {
            // Without kerning each character is filtered, looked up and drawn in order; first
            // stays true until a glyph is actually drawn.
            do {
                byte ch = filterChar(text.chars[segmentStart++], remaining == 1, fontInfo);
                if (ch != 0) {
                    int glyph = lookupByte(ch, fontInfo);
                    if (glyph != 255) {
                        penX = drawGlyph(glyphs, g, glyph, penX, y, first, fontInfo);
                        first = false;
                    }
                }
            } while (--remaining != 0);
        }
    }

    /**
     * Moves node to (x, y), either at once or by a two-key animation; nothing happens when the
     * node already sits there.
     */
    public static void moveTo(short x, short y, boolean animate, Node node) {
        short currentX = getShortAt2(node);
        short currentY = getShortAt3(node);
        if (currentX != x || currentY != y) {
            if (animate) {
                // The Tween in slots[5] and its animator node in slots[6] are created only on the
                // first animated move and reused after that.
                if (node.slots[6] == null) {
                    Tween tween = new Tween(0);
                    node.slots[5] = tween;
                    load(node, tween.target, tween);
                    initDecoder(tween.channel, 1, tween);
                    Animator animator = new Animator();
                    animator.setTween(tween);
                    node.slots[6] = new Node(animator, 350);
                }
                int[] from = new int[2];
                from[0] = currentX;
                from[1] = currentY;
                int[] to = new int[2];
                to[0] = x;
                to[1] = y;
                node.slots[7] = null;
                // Builds a fresh keyframe array on each animated move, so a move started while
                // another runs replaces the earlier path.
                short[] keyframes = createShortArray((short) 2, (byte) 2, (byte) 0, (byte) 2);
                node.slots[7] = keyframes;
                ((short[]) node.slots[7])[4] = 1;
                ((short[]) node.slots[7])[5] = 0;
                // Key 0 holds the current position at time 0 and key 1 the target at time 350, the
                // same duration the animator node was built with.
                writeBits(0, (short) 0, from, (short[]) node.slots[7]);
                writeBits(1, (short) 350, to, (short[]) node.slots[7]);
                ((Tween) node.slots[5]).keyframes = (short[]) node.slots[7];
                ((Node) node.slots[6]).start();
                return;
            }
            // Without animation the position is written directly through setRangeAlt.
            setRangeAlt(x, y, node);
        }
    }

    /**
     * Sums the pixel width of a run the same way renderSpan advances the pen, with charCost per
     * character and, on the kerning path, the pair value from fontInfo.slots[2]. Example: two
     * characters give cost(first) + kerning(first, second) + cost(last).
     */
    private static int measureText(TextBuffer text, int start, int length, boolean forceColor, Node data) {
        int width;
        if (length == 0) {
            width = 0;
        } else {
            Node fontInfo = (Node) data.slots[1];
            Node glyphs = (Node) data.slots[0];
            int remaining = length;
            int total = 0;
            // A negative length means "up to the terminator", as in renderSpan.
            if (length < 0) {
                remaining = nullTermLength(text.chars) - start;
            }
            if (remaining > 0) {
                boolean first = true;
                byte last;
                // skip trailing terminators, newlines and characters without a glyph
                do {
                    last = text.chars[start + remaining - 1];
                } while ((last == -1 || last == 10 || lookupByte(last, fontInfo) == 255) && --remaining > 0);
                // A run made only of terminators, newlines or characters without a glyph measures
                // 0.
                if (remaining == 0) {
                    return 0;
                }
                int next = start + 1;
                byte currentCp = text.chars[start];
                // Each pass costs the left character of a pair; the final character is costed
                // after the loop with its last flag set.
                while (remaining-- > 1) {
                    byte previousCp = currentCp;
                    byte nextCp = text.chars[next++];
                    currentCp = nextCp;
                    total += charCost(glyphs, previousCp, first, false, forceColor, fontInfo);
                    // Kerning is read as a short here, so only its low 16 bits add to the total.
                    if (((byte[]) fontInfo.slots[1])[0] > 3) {
                        short filtered = (short) filterChar(previousCp, false, fontInfo);
                        int kerning = findEntry(filtered, (short) filterChar(nextCp, remaining == 1, fontInfo),
                                fontInfo);
                        if (kerning != -1) {
                            total += (short) ((int[][]) fontInfo.slots[2])[kerning][1];
                        }
                    }
                    first = false;
                }
                // When the run has one character, first is still true, so that character is costed
                // as both first and last.
                total += charCost(glyphs, currentCp, first, true, forceColor, fontInfo);
            }
            width = total;
        }
        return width;
    }

    /**
     * Fills an area of areaW by areaH at (dstX, dstY) with a repeating tile of tileW by tileH;
     * each tile cell shows a srcW by srcH piece of the sprite, offset by insetX and insetY. tileW
     * and tileH must be nonzero, since they are used as divisors.
     */
    public static void blitRegion(Node spriteData, short tileW, short tileH, short insetX, short insetY,
            short srcX, short srcY, short srcW, short srcH, short dstX, short dstY, short areaW,
            short areaH, RenderTarget gfx) {
        // The area is moved into target coordinates by adding the origin, then cut to the
        // rectangle from (gfx.right, gfx.bottom) of size gfx.width by gfx.height.
        short originX = gfx.x;
        short originY = gfx.top;
        short left = (short) (dstX + originX);
        short top = (short) (dstY + originY);
        int clipRight = gfx.right + gfx.width;
        int right = left + areaW;
        int clipBottom = gfx.bottom + gfx.height;
        int bottom = top + areaH;
        if (gfx.right > left) {
            left = gfx.right;
        }
        if (gfx.bottom > top) {
            top = gfx.bottom;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        short clippedW = (short) (right - left);
        short clippedH = (short) (bottom - top);
        // An empty intersection in either direction returns before anything is drawn or flagged.
        if (clippedW > 0) {
            if (clippedH <= 0) {
                return;
            }
            // Coordinates go back to the local space of dstX and dstY, and clipping keeps y and x
            // at or above dst, so the phase below is never negative.
            int startX = left - originX;
            int endX = startX + clippedW;
            int y = top - originY;
            int endY = y + clippedH;
            int stepY;
            // walk the area tile by tile, drawing only the part of each tile inside the insets
            for (; y < endY; y += stepY) {
                // Example with tileH 16, dstY 0, insetY 4, srcH 8: at y 10 the phase is 10, the
                // step is 6 and source rows 6 to 7 are drawn; at y 16 the phase is 0, drawing
                // starts 4 rows down and all 8 source rows show.
                int phaseY = (y - dstY) % tileH;
                int tileEndY = endY - y + phaseY;
                if (tileH < tileEndY) {
                    tileEndY = tileH;
                }
                stepY = tileEndY - phaseY;
                int offsetY = insetY - phaseY;
                if (offsetY < 0) {
                    offsetY = 0;
                }
                // srcOffsetY skips source rows already passed in this cell; offsetY pushes the
                // draw down while the phase is still inside the inset.
                int srcOffsetY = phaseY - insetY;
                if (srcOffsetY < 0) {
                    srcOffsetY = 0;
                }
                int visibleEndY = tileEndY - insetY;
                if (srcH < visibleEndY) {
                    visibleEndY = srcH;
                }
                int drawH = visibleEndY - srcOffsetY;
                if (drawH < 0) {
                    drawH = 0;
                }
                int stepX;
                for (int x = startX; x < endX; x += stepX) {
                    int phaseX = (x - dstX) % tileW;
                    int tileEndX = endX - x + phaseX;
                    if (tileW < tileEndX) {
                        tileEndX = tileW;
                    }
                    stepX = tileEndX - phaseX;
                    int offsetX = insetX - phaseX;
                    if (offsetX < 0) {
                        offsetX = 0;
                    }
                    int srcOffsetX = phaseX - insetX;
                    if (srcOffsetX < 0) {
                        srcOffsetX = 0;
                    }
                    int visibleEndX = tileEndX - insetX;
                    if (srcW < visibleEndX) {
                        visibleEndX = srcW;
                    }
                    int drawW = visibleEndX - srcOffsetX;
                    if (drawW < 0) {
                        drawW = 0;
                    }
                    // dirty is raised around each drawSprite call and cleared once the whole area
                    // is done.
                    gfx.dirty = true;
                    drawSprite(spriteData, (short) (x + offsetX), (short) (y + offsetY),
                            (short) (srcX + srcOffsetX), (short) (srcY + srcOffsetY), (short) drawW,
                            (short) drawH, gfx);
                }
            }
            gfx.dirty = false;
        }
    }

    /**
     * Lays the list's entries side by side in a strip inside child 0, which acts as a one-cell
     * window centred in the list, and optionally places arrows on both sides; selected is passed
     * on to applyFlag.
     */
    public static void layoutColumns(ListView list, int selected, boolean wrap) {
        Node grid = list.getNode(0);

        Node gridRef = getTableEntry(0, list);
        short gridWidth = getShortAt4(list);
        short gridHeight = computeSpanY(list);
        short cellWidth = getShortAt4(gridRef);
        short cellHeight = computeSpanY(gridRef);
        short cellY = getShortAt3(gridRef);
        // The first entry's width, height and y are used for every tile. Example: list width 240
        // and cell width 200 give cw 20, so the window starts 20 pixels in.
        int cw = (gridWidth - cellWidth) / 2;
        // With wrap, child 1 covers the whole list and its two children sit just left and just
        // right of the window, centred on the cell height.
        if (wrap) {
            Node flag = list.getNode(1);
            Node left = flag.getNode(0);
            Node right = flag.getNode(1);
            short arrowWidth = getShortAt4(left);
            int arrowY = cellY + (cellHeight - computeSpanY(left)) / 2;
            // The right-hand node is stored as upArrow and the left-hand one as downArrow;
            // updateScrollLimits toggles them by these names.
            list.upArrow = right;
            list.downArrow = left;
            setRange(gridWidth, gridHeight, flag);
            setRangeAlt((short) 0, (short) 0, flag);
            setRangeAlt((short) (cw - arrowWidth), (short) arrowY, left);
            setRangeAlt((short) (cw + cellWidth), (short) arrowY, right);
        }
        setRangeAlt((short) cw, (short) 0, grid);
        setRange(cellWidth, cellHeight, grid);
        list.thumb = grid;

        // Entry i is placed at x = i * cellWidth inside the window, so scrolling the window moves
        // between whole cells.
        int w = list.count;
        int x = 0;
        for (int i = 0; i < w; ++i) {
            Node tile = getTableEntry(i, list);
            attachChild(grid, tile);
            setRangeAlt((short) x, cellY, tile);
            x += cellWidth;
            short subChildCount = 0;
            // Children form a chain that starts at slots[4] and follows slots[1]; this walk counts
            // them.
            for (Node sub = (Node) tile.slots[4]; sub != null; sub = (Node) sub.slots[1]) {
                ++subChildCount;
            }
            if (subChildCount != 0) {
                Node firstChild = tile.getNode(0);
                // When the first child's type passes isReachable against 38, it is centred
                // vertically in the cell while keeping its x.
                if (firstChild instanceof Node && isReachable(((Node) firstChild).type, (byte) 38)) {
                    Node label = tile.getNode(0);
                    short labelY = (short) ((cellHeight - computeSpanY(label)) / 2);
                    setRangeAlt(getShortAt2(label), labelY, label);
                }
            }
        }

        // arrangeRows must run after the tiles are attached, since it measures the first and last
        // items against the window.
        arrangeRows(list);
        applyFlag(selected, false, list);
    }

    /**
     * Resets the panel's view and, by parent.kind, casts parent.model to Task, Job or Step;
     * slots[4] must hold a Node[] whose entry 1 gets the enabled state and entry 0 gets
     * updateBoth.
     */
    public static void refreshLayout(Panel parent) {
        switch (parent.kind) {
            case 0: {
                resetView(parent);
                Task task = (Task) parent.model;
                Node container = ((Node[]) parent.slots[4])[1];
                // The id passed to setEnabled is chosen by whether the model is pending.
                int stateId = task.isPending() ? 59 : 57;
                setEnabled(stateId, container);
                int pendingState = task.state;
                // Only the listed state values call updateBoth(false); any other state leaves
                // entry 0 as resetView left it.
                if (pendingState == 9 || pendingState == 10 || pendingState == 3 || pendingState == 4
                        || pendingState == 5 || pendingState == 6 || pendingState == 7 || pendingState == 11
                        || pendingState == 12 || pendingState == 13 || pendingState == 14 || pendingState == 15
                        || pendingState == 1 || pendingState == 17 || pendingState == 16) {
                    updateBoth(false, ((Node[]) parent.slots[4])[0]);
                }
                return;
            }
            case 1: {
                resetView(parent);
                Job job = (Job) parent.model;
                Node container = ((Node[]) parent.slots[4])[1];
                int stateId = job.isPending() ? 51 : 50;
                setEnabled(stateId, container);
                int pendingState = job.state;
                if (pendingState == 3 || pendingState == 5) {
                    updateBoth(false, ((Node[]) parent.slots[4])[0]);
                }
                return;
            }
            // Kind 2 only resets the view and reads no model.
            case 2:
                resetView(parent);
                return;
            default: {
                resetView(parent);
                Step step = (Step) parent.model;
                Node container = ((Node[]) parent.slots[4])[1];
                int stateId = step.isPending() ? 25 : 23;
                setEnabled(stateId, container);
                int pendingState = step.state;
                if (pendingState == 3 || pendingState == 5 || pendingState == 7 || pendingState == 9
                        || pendingState == 4 || pendingState == 6 || pendingState == 8 || pendingState == 10
                        || pendingState == 22 || pendingState == 23 || pendingState == 24 || pendingState == 25
                        || pendingState == 26) {
                    updateBoth(false, ((Node[]) parent.slots[4])[0]);
                }
                return;
            }
        }
    }

    /**
     * Paints node offset by its position minus its scroll (entries 2, 3 less 7, 8); the matching
     * negative translate at the end must stay paired with this one.
     */
    public static void paintClipped(RenderTarget gfx, Node node) {
        short dx = (short) (getShortEntry(2, node) - getShortEntry(7, node));
        short dy = (short) (getShortEntry(3, node) - getShortEntry(8, node));
        translate(dx, dy, gfx);
        // When entry 5 is nonzero, painting is clipped to the node's visible window: the scroll
        // origin, width from entry 4 and height from entry 1.
        if (getShortEntry(5, node) != 0) {
            // The current clip is taken relative to gfx.x and gfx.top so it can be intersected
            // with the window, then restored with setClip after painting.
            short clipX = (short) (gfx.right - gfx.x);
            short clipY = (short) (gfx.bottom - gfx.top);
            short clipW = gfx.width;
            short clipH = gfx.height;
            short scrollX = getShortEntry(7, node);
            short left = scrollX;
            short scrollY = getShortEntry(8, node);
            short top = scrollY;
            short viewW = getShortEntry(4, node);
            int clipRight = clipX + clipW;
            int right = scrollX + viewW;
            int clipBottom = clipY + clipH;
            int bottom = scrollY + getShortEntry(1, node);
            if (clipX > scrollX) {
                left = clipX;
            }
            if (clipY > scrollY) {
                top = clipY;
            }
            if (clipRight < right) {
                right = clipRight;
            }
            if (clipBottom < bottom) {
                bottom = clipBottom;
            }
            short visibleW = (short) (right - left);
            short visibleH = (short) (bottom - top);
            // Example: clip 0 to 100 across, scroll 30, window 50 gives left 30, right 80, width
            // 50; an empty result skips paintContent.
            if (visibleW > 0 && visibleH > 0) {
                setClip(left, top, visibleW, visibleH, gfx);
                paintContent(gfx, node);
                setClip(clipX, clipY, clipW, clipH, gfx);
            }
        } else {
            paintContent(gfx, node);
        }
        translate((short) -dx, (short) -dy, gfx);
    }

    /**
     * Shows or hides list.upArrow and list.downArrow; kind 1 lists decide by item index, others by
     * how far the first and last items lie outside the viewport.
     */
    private static void updateScrollLimits(ListView list) {
        if (list.kind == 1) {
            Node upArrow = list.upArrow;
            if ((upArrow != null)) {
                // With bit 2 of flags set, both arrows are always shown.
                boolean isPositive = (list.flags & 2) != 0;
                if (!isPositive) {
                    int currentIndex = list.index;
                    int maxIndex = list.count - 1;
                    int firstComplete = -1;
                    int lastComplete = -1;
                    // Scans from both ends at once for the first and last items whose entry 9 is
                    // nonzero.
                    for (int i = 0; i < list.count; ++i) {
                        if ((firstComplete == -1) && getShortEntry(9, list.items[i]) != 0) {
                            firstComplete = i;
                        }
                        if ((lastComplete == -1) && getShortEntry(9, list.items[maxIndex - i]) != 0) {
                            lastComplete = maxIndex - i;
                        }
                        // -1 ORed with any value stays -1, so the scan stops only once both ends
                        // are found.
                        if ((firstComplete | lastComplete) != -1) {
                            break;
                        }
                    }
                    // upArrow shows while the current index is before the last such item and
                    // downArrow while it is after the first; when none is found, only downArrow
                    // shows, for indexes of 0 and above.
                    setVisibleFlag(currentIndex < lastComplete, list.upArrow);
                    setVisibleFlag(currentIndex > firstComplete, list.downArrow);
                } else {
                    setVisibleFlag(true, list.upArrow);
                    setVisibleFlag(true, list.downArrow);
                }
            }
        } else if ((list.upArrow != null)) {
            // An empty list leaves both arrows as they were.
            if (list.count > 0) {
                short[] xy = new short[2];
                // A negative y offset for the first item means it starts above the viewport, which
                // shows downArrow; a positive one for the last item means it ends below, which
                // shows upArrow.
                computeOffset(xy, pickOption(list), false, list.thumb);
                setVisibleFlag((xy[1] < 0), list.downArrow);

                computeOffset(xy, findDecodable(list), true, list.thumb);
                setVisibleFlag((xy[1] > 0), list.upArrow);
            }
        }
    }

    /**
     * Advances the decoder through states 1, 3, 4 and 6 as far as the input allows in one call; a
     * record whose first byte is nonzero stops at state 2.
     */
    public static void decodeState(Decoder inflater) {
        Node loader = inflater.root;
        ensureChild(loader);
        Node next = (Node) loader.slots[1];
        // In state 1 the child stream seeks to the offset for inflater.index in the int[] at
        // loader.slots[3], the shape resetNode builds for type 104 nodes.
        if (inflater.state == 1) {
            seekTo(((int[]) loader.slots[3])[inflater.index], next);
        }
        inflater.node = next;

        if (inflater.state == 1) {
            inflater.state = (byte) (readByte(inflater.node) != 0 ? 2 : 3);
        }

        int count = 0;

        // State 3 reads past a list of variable-length shorts, then sizes the values array and the
        // working stack from two more counts.
        if (inflater.state == 3) {
            count = readInt(inflater.node);
            for (int i = 0; i < count; ++i) {
                readVarShort(inflater);
            }
            count = readInt(inflater.node);
            inflater.size = count;
            inflater.values = new Object[count];
            inflater.count = readInt(inflater.node);
            inflater.stack = new Object[inflater.count];
            inflater.cursor = 0;
            inflater.pos = 0;
            inflater.state = 4;
        }

        // The value loop runs to the count read earlier in this same call; afterwards the stack is
        // dropped and the state moves to 6.
        if (inflater.state == 4) {
            while (inflater.pos < count) {
                inflater.values[inflater.pos] = readValue((byte) 0, true, true, inflater);
                ++inflater.pos;
            }
            inflater.depth = 0;
            inflater.stack = null;
            inflater.state = 6;
        }
        inflater.node = null;
        if (paused) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Puts a node back to its initial contents according to node.type; types 104, 103 and 42 have
     * their own paths and every other type just zeroes short entries 1 and 0.
     */
    public static void resetNode(Node node) {
        byte type = node.type;
        if (type != 104) {
            if (type != 103) {
                if (type != 42) {
                    setShortArray0(1, (short) 0, node);
                    setShortArray0(0, (short) 0, node);
                    return;
                }
                // Type 42 fills 3 × 13 × 4 = 156 entries of the short[] in slots[1], with suit
                // changing fastest; for example, slot 5 gets rank 1 and suit 1 from the first
                // deck, all with flags 0.
                int slot = 0;
                for (int deck = 0; deck < 3; deck++) {
                    for (int rank = 0; rank < 13; rank++) {
                        for (int suit = 0; suit < 4; suit++) {
                            ((short[]) node.slots[1])[slot] = withFlags(withRank(withSuit((short) 0, suit), rank), 0);
                            slot++;
                        }
                    }
                }
                return;
            }
            // Type 103 resets both children in its Node[] first, then sets short entry 1 to 1 and
            // entry 0 to 0.
            for (int i = 0; i < 2; i++) {
                resetNode(((Node[]) node.slots[1])[i]);
            }
            setShortArray0(1, (short) 1, node);
            setShortArray0(0, (short) 0, node);
            return;
        }
        // Type 104 rereads its stream from slots[1]: it skips one int, stores the next in int
        // entry 0, then reads an entry count and that many offsets.
        Decoder decoder = new Decoder();
        decoder.node = (Node) node.slots[1];
        readInt(decoder.node);
        setIntArray0(0, 0, node);
        setIntArray0(0, readInt(decoder.node), node);
        short entries = readVarShort(decoder);
        // The table has one slot more than the entries read, so its final slot stays 0.
        node.slots[3] = new int[entries + 1];
        for (int i = 0; i < entries; i++) {
            int offset = readInt(decoder.node);
            ((int[]) node.slots[3])[i] = offset;
        }
    }

    /**
     * Reacts to a dialog by its type; all types except 4 pass a visibility flag to updateBoth on
     * the loader's first child node.
     */
    public static void handleEvent(Dialog startupDialog) {
        switch (startupDialog.type) {
            case 2:
                int animatedAngle = 0;
                // Variants 12 and 9 both get the value 3000; any other variant starts no animator.
                if (startupDialog.variant == 12) {
                    animatedAngle = 3000;
                } else if (startupDialog.variant == 9) {
                    animatedAngle = 3000;
                }
                // The animator node holds the painter in slots[1], the variant plus 100 in int
                // entry 0 and the chosen value in int entry 1 before it starts.
                if (animatedAngle != 0) {
                    startupDialog.container = new Node(new Animator());
                    Node container = startupDialog.container;
                    container.slots[1] = startupDialog.painter;
                    setIntArray0(0, startupDialog.variant + 100, container);
                    setIntArray0(1, animatedAngle, startupDialog.container);
                    startupDialog.container.start();
                }
                updateBoth(true, ((Node[]) startupDialog.loader.slots[4])[0]);
                break;
            // Types 3 and 5 pass false; the default case passes true.
            case 3:
            case 5:
                updateBoth(false, ((Node[]) startupDialog.loader.slots[4])[0]);
                break;
            case 4:
                break;
            default:
                updateBoth(true, ((Node[]) startupDialog.loader.slots[4])[0]);
                break;

        }
    }

    /**
     * Writes into xy how far item must scroll to come into the viewport, or (0, 0) when viewport
     * is not one of its ancestors.
     */
    private static void computeOffset(short[] xy, Node item, boolean toEnd, Node viewport) {
        int offsetX = 0;
        int offsetY = 0;
        int relX = 0;
        int relY = 0;
        Node parent;
        // Each ancestor below the viewport adds its position minus its own scroll, giving the
        // item's place in the viewport's content.
        for (parent = (Node) item.slots[2]; parent != null && parent != viewport; parent = (Node) parent.slots[2]) {
            relX += getShortAt2(parent) - getShortEntry(7, parent);
            relY += getShortAt3(parent) - getShortEntry(8, parent);
        }
        if (parent == null) {
            xy[0] = 0;
            xy[1] = 0;
            return;
        }
        // The start offsets are measured from the viewport's scroll origin, and the end offsets
        // are the overshoot past its far edge.
        int startX = relX + getShortAt2(item) - getShortEntry(7, viewport);
        int startY = relY + getShortAt3(item) - getShortEntry(8, viewport);
        int endX = startX + getShortAt4(item) - getShortEntry(4, viewport);
        int endY = startY + computeSpanY(item) - getShortEntry(1, viewport);
        // An item larger than the viewport aligns to its start or end as toEnd asks.
        boolean widerThanView = getShortAt4(item) > getShortEntry(4, viewport);
        boolean tallerThanView = computeSpanY(item) > getShortEntry(1, viewport);
        if (widerThanView) {
            offsetX = toEnd ? endX : startX;
        } else {
            // Otherwise a negative start or a positive overshoot is used, and the overshoot wins
            // when both hold. Example: viewport height 100, item at 90 with height 20 gives endY
            // 10.
            if (startX < 0) {
                offsetX = startX;
            }
            if (endX > 0) {
                offsetX = endX;
            }
        }
        if (tallerThanView) {
            offsetY = toEnd ? endY : startY;
        } else {
            if (startY < 0) {
                offsetY = startY;
            }
            if (endY > 0) {
                offsetY = endY;
            }
        }
        xy[0] = (short) offsetX;
        xy[1] = (short) offsetY;
    }

    /**
     * Puts a copy of text into the list's first item and sizes it to the list; when entry 9 of the
     * text node exceeds the rows that fit, it shows a bar either under the text or in a right-hand
     * column.
     */
    public static void layoutText(ListView list, TextBuffer text, boolean anchorBottom) {
        Node content = list.getNode(0);
        Node scrollbar = list.getNode(1);
        Node backArrow = scrollbar.getNode(0);
        Node forwardArrow = scrollbar.getNode(1);
        list.upArrow = forwardArrow;
        list.downArrow = backArrow;
        short arrowWidth = getShortAt4(backArrow);
        short arrowHeight = computeSpanY(backArrow);
        short barHeight = computeSpanY(scrollbar);
        short width = getShortAt4(list);
        short height = computeSpanY(list);
        int textWidth = width;
        int textHeight = height;
        list.thumb = content;
        Node textNode = list.items[0];
        attachChild(content, textNode);
        setRange(width, height, textNode);
        setText(new TextBuffer(text), textNode);
        short rowHeight = lineHeight(textNode);
        // rowHeight must be nonzero. Example: height 100 and row height 12 give 8 visible rows.
        int visibleRows = height / rowHeight;
        boolean overflow = getShortEntry(9, textNode) > visibleRows;
        if (overflow) {
            // With anchorBottom the bar keeps its x and moves to the bottom, and the text height
            // shrinks to whole rows above it; example: bar 20 gives 12 × 6 = 72.
            if (anchorBottom) {
                textHeight = rowHeight * ((height - barHeight) / rowHeight);
                setRangeAlt(getShortAt2(scrollbar), (short) (height - barHeight), scrollbar);
            } else {
                // Without it, the bar becomes a column arrowWidth wide at the right edge, with
                // arrows at its top and bottom, and the text loses arrowWidth + 1 of width.
                textHeight = rowHeight * visibleRows;
                textWidth = width - (arrowWidth + 1);
                setRangeAlt((short) (width - arrowWidth), (short) 0, scrollbar);
                setRange(arrowWidth, (short) textHeight, scrollbar);
                setRangeAlt((short) 0, (short) 0, backArrow);
                setRangeAlt((short) 0, (short) (textHeight - arrowHeight), forwardArrow);
                setRange((short) textWidth, (short) textHeight, textNode);
            }
        }
        setActive(overflow, scrollbar);
        setRange((short) textWidth, (short) textHeight, content);
        arrangeRows(list);
    }

    /**
     * Sets the viewport's scroll in entries 7 and 8 from the first and last items, then refreshes
     * the items and the arrows.
     */
    public static void arrangeRows(ListView list) {
        if (list.count > 0) {
            Node firstItem = pickOption(list);
            Node lastItem = findDecodable(list);
            Node viewport = list.thumb;
            boolean overflows;
            // Overflow is measured only along the list's axis: height for vertical lists, width
            // otherwise.
            if (list.vertical) {
                overflows = contentHeight(list) > computeSpanY(viewport);
            } else {
                overflows = contentWidth(list) > getShortAt4(viewport);
            }
            short scrollX = getShortEntry(7, viewport);
            short scrollY = getShortEntry(8, viewport);
            if (list.centered && !overflows) {
                // content fits: center it inside the viewport
                if (list.vertical) {
                    // Centring uses half the free space, negated. Example: viewport 100, first
                    // item at 0 and last item ending at 59 give -(100 - 59) / 2 = -20 after
                    // truncation.
                    scrollY = (short) (-(computeSpanY(viewport) + getShortAt3(firstItem)
                            - (short) (getShortEntry(3, lastItem) + getShortEntry(1, lastItem) - 1)) / 2);
                } else {
                    scrollX = (short) (-(getShortAt4(viewport) + getShortAt2(firstItem)
                            - (short) (getShortEntry(2, lastItem) + getShortEntry(4, lastItem) - 1)) / 2);
                }
            } else if (list.vertical) {
                // Otherwise the scroll aligns to the first item's position on that axis.
                scrollY = getShortAt3(firstItem);
            } else {
                scrollX = getShortAt2(firstItem);
            }
            setShortArray0(7, scrollX, viewport);
            setShortArray0(8, scrollY, viewport);
            invalidate(viewport);
        }
        // These run even for an empty list, so the items and arrows always get refreshed.
        updateItems(list);
        updateScrollLimits(list);
    }
}
