/*
 * Static helpers for a card-table game's runtime: they read nodes from a byte stream, keep parent
 * links and linked lists, lay out cards, sprites and scrolling lists, look up keyframes, split
 * resources into chunks, map keys, and total cards, hands and chips. Most state lives on
 * ScriptNode objects, in their slots array and their numbered short and int entries, so these
 * methods depend on each other through which entry holds what. One example is readBytes, which
 * walks resource chunks by calling closeChunk and then openChunk, which resets the position and
 * length entries that readBytes reads next.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ByteLayoutEngine {

    public static byte[] buffer;

    public static ScriptNode current;

    public static Vector pending;

    public static Screen screen;

    public static int[] counts;

    public static boolean paused;

    public static hrcc app;

    public static Object lock;

    public static ScriptNode scratchNode;

    public static RenderContext renderContext;

    public static int[] levels;

    public static GameCanvas canvas;

    public static hrcc midlet;

    // Shows the scroll arrows only while the list can still scroll in some direction.
    private static void updateScrollLimits(ComponentNode row) {
        // Only lists that have an up arrow are handled; the down arrow is then toggled too, so
        // both are expected to be present.
        if (row.upArrow != null) {
            boolean scrollable = false;
            // An empty list leaves scrollable false, which hides both arrows.
            if (row.count > 0) {
                short[] offset = new short[2];
                ScriptNode thumb = row.thumb;
                // The offset array is filled once for the item pickOption returns and once for the
                // one findDecodable returns. The arrows hide only when all four components come
                // back zero.
                computeOffset(offset, pickOption(row), false, thumb);
                boolean startX = offset[0] == 0;
                boolean startY = offset[1] == 0;
                ScriptNode thumb2 = row.thumb;
                computeOffset(offset, findDecodable(row), true, thumb2);
                boolean endX = offset[0] == 0;
                boolean endY = offset[1] == 0;
                scrollable = !(startX && startY && endX && endY);
            }
            setVisibleFlag(scrollable, row.upArrow);
            setVisibleFlag(scrollable, row.downArrow);
        }
    }

    public static int countMatches(ScriptNode node) {
        int matches = 0;
        int textLength = nullTermLength(((ByteString) node.slots[3]).bytes);
        int patternLength = nullTermLength(((ByteString) node.slots[2]).bytes);
        ByteString text = (ByteString) node.slots[3];
        boolean inMatch = false;
        // Scanning starts at one past the base index in int entry 0. A zero byte reached outside a
        // match counts the last field and ends the scan. With a comma pattern over "a,,b" and a
        // zero byte, the count is 2 when short entry 0 is clear, because adjacent matches merge,
        // and 3 when it is set.
        for (int pos = 1; pos < textLength + 1; pos++) {
            int index = getIntEntry1(0, node) + pos;
            if (text.bytes[index] == 0 && !inMatch) {
                matches++;
                break;
            }
            if (matchesBytes(text.bytes, getIntEntry1(0, node) + pos, patternLength, node)) {
                if (!inMatch || getShortEntry(0, node) != 0) {
                    matches++;
                }
                inMatch = true;
                // Skips the rest of the matched pattern; the loop's own increment supplies the
                // last step.
                pos += patternLength - 1;
            } else {
                inMatch = false;
            }
        }
        return matches;
    }

    public static void syncProperty(int property, boolean toNode, RegionView view, ScriptNode node) {
        if (toNode) {
            switch (property) {
                case 13:
                    {
                        short[] rect = getRect(view);
                        short x = rect[0];
                        short y = rect[1];
                        short width = rect[2];
                        short height = rect[3];
                        // The old position is read before setBounds overwrites it, so translate
                        // gets the true delta; moving from (10,5) to (30,5) translates by (20,0).
                        short oldX = getShortEntry(2, node);
                        short oldY = getShortEntry(3, node);
                        setBounds(x, y, width, height, node);
                        translate((short) (x - oldX), (short) (y - oldY), node);
                        return;
                    }
                default:
                    break;
            }
        } else {
            switch (property) {
                case 13:
                    // Entries 2, 3, 4 and 1 hold x, y, width and height, in the same order
                    // readBounds fills them.
                    setRect(getShortEntry(2, node), getShortEntry(3, node), getShortEntry(4, node), getShortEntry(1, node), view);
                    return;
                default:
                    break;
            }
        }
        // Property 13 returns early in both directions, so only the other properties reach the
        // base handler.
        syncBaseProperty(property, toNode, view, node);
    }

    public static void readContainer(NodeReader reader, ScriptNode node) {
        // The reads must follow the stream layout exactly: bounds, two shorts, a flag byte reduced
        // to 0 or 1, a raw byte, then a short child count and that many child objects.
        readBounds(reader, node);
        setShortEntry(7, readShort(reader), node);
        setShortEntry(8, readShort(reader), node);
        int flag;
        if (readByte(reader.source) != 0) {
            flag = 1;
        } else {
            flag = 0;
        }
        setShortEntry(5, (short) flag, node);
        setShortEntry(6, readByte(reader.source), node);
        short childCount = readShort(reader);
        for (int i = 0; i < childCount; i++) {
            // Each child is read with tag -58 and attached through setParent, so it is detached
            // from any earlier parent first.
            setParent(node, (ScriptNode) readObject((byte) -58, true, false, reader));
        }
    }

    public static void layoutHands(boolean animate, Widget panel) {
        int activeSeat = panel.table.currentSeat();
        int slot = 0;
        // Seats run from 2 down to 0, and each gets 7 card nodes whatever its hand size, so
        // panel.cardNodes needs 21 entries and slot maps seat s, card c to (2 - s) * 7 + c.
        for (int seat = 2; seat >= 0; seat--) {
            ScriptNode hand = panel.table.handAt(seat);
            int size;
            if (hand != null) {
                size = handSize(hand);
            } else {
                size = 0;
            }
            int spacing;
            // Hands of more than three cards are packed tighter; seat 1 with four cards and
            // layout[9] = 100 puts cards at x 100, 106, 112 and 118.
            if (size > 3) {
                spacing = 6;
            } else {
                spacing = 10;
            }
            for (int card = 0; card < 7; card++) {
                boolean shown = card < size;
                ScriptNode cardNode = panel.cardNodes[slot];
                if (shown) {
                    short value = cardAt(card, hand);
                    // Seat 2's cards always face up. Another seat's cards face up only while the
                    // active seat is 2 or is that seat.
                    boolean hidden = seat != 2 && activeSeat != 2 && activeSeat != seat;
                    setImage(cardImage(value, hidden), cardNode);
                    short x = (short) (panel.layout[7 + 2 * seat] + card * spacing);
                    short y = (short) panel.layout[8 + 2 * seat];
                    // When the hand's short entry 0 is set, its third card sits 5 pixels lower.
                    if (card == 2 && getShortEntry(0, hand) != 0) {
                        y += 5;
                    }
                    moveTo(x, y, animate, cardNode);
                }
                // Slots past the hand size are hidden; for them cardAt is never called, so a null
                // hand is never read.
                setNodeVisible(shown, cardNode);
                slot++;
            }
        }
    }

    // track: [0] key count, [5] fallback time, [6] cached key index, keys start at 7.
    public static int findFrame(int time, short[] track) {
        // Tries the cached key first, then the one after it, so steady playback avoids the search.
        // A last key whose successor wraps to 0 matches any later time.
        if (track[6] != -1) {
            short last = track[6];
            short next;
            if (last < track[0] - 1) {
                next = (short) (last + 1);
            } else {
                next = 0;
            }
            short candidate = next;
            if (track[7 + last] <= time && (next == 0 || track[7 + next] > time)) {
                return last;
            }
            short after;
            if (candidate < track[0] - 1) {
                after = (short) (candidate + 1);
            } else {
                after = 0;
            }
            if (track[7 + candidate] <= time && (after == 0 || track[7 + after] > time)) {
                track[6] = candidate;
                return candidate;
            }
        }
        // Binary search for the greatest key not above time. With keys 0, 10, 20, 30 and time 25,
        // mid 2 has key 20 below, mid moves to 3 with key 30 above, high drops to 2, and 2 is
        // returned.
        int mid = track[0] >> 1;
        int high = track[0] - 1;
        int low = 0;
        while (high != low) {
            short key = track[7 + mid];
            if (key < time) {
                low = mid;
                // Forces a step of at least one so low can reach high when they are adjacent.
                int step = high - mid >> 1;
                if (step <= 0) {
                    step = 1;
                }
                mid += step;
                continue;
            }
            if (key <= time) {
                track[6] = (short) mid;
                return mid;
            }
            high = mid - 1;
            mid = high - (high - low >> 1);
        }
        // The time falls before the first key. The fallback time in track[5] is tried once;
        // requiring it to differ from time keeps the recursion from repeating.
        if (low == 0 && track[7] > time) {
            track[6] = -1;
            if (track[5] != 0 && track[5] != time) {
                return findFrame(track[5], track);
            }
            return -1;
        }
        track[6] = (short) low;
        return low;
    }

    public static void removeItem(ComponentNode list, int index) {
        ScriptNode removed = list.items[index];
        setNodeVisible(false, removed);
        int count = list.count;
        short itemHeight = getHeight(removed);
        // Later items shift up one slot and are placed at index times the removed item's height,
        // so all items are assumed to share that height.
        for (; index < count - 1; index++) {
            list.items[index] = list.items[index + 1];
            setPosition((short) 0, (short) (index * itemHeight), list.items[index]);
        }
        // The last old slot still holds a reference, but count now leaves it out.
        list.count = count - 1;
        updateScrollLimits(list);
        relayout(list);
    }

    public static void setFrame(int frame, SpriteNode sprite) {
        ScriptNode animation = sprite.animation;
        if (animation != null) {
            // Each frame takes 8 shorts, so the modulo wraps the frame number; with 24 shorts
            // there are 3 frames and frame 7 uses index 1, reading width and height from shorts 14
            // and 15.
            int index = frame % (((short[]) animation.slots[1]).length >> 3);
            sprite.frameIndex = index;
            short width = ((short[]) animation.slots[1])[(index << 3) + 6];
            short height = ((short[]) animation.slots[1])[(index << 3) + 7];
            // A set short entry 5 or 6 keeps the sprite's current width or height instead of the
            // frame's.
            if (getShortEntry(5, sprite) != 0) {
                width = getWidth(sprite);
            }
            if (getShortEntry(6, sprite) != 0) {
                height = getHeight(sprite);
            }
            setSize(width, height, sprite);
        }
    }

    public static void drawFrame(int frame, RenderContext context, short x, short y, short width, short height,
            boolean clipHorizontal, boolean clipVertical, ScriptNode sheet) {
        // Frame record: shorts 0-3 are the source region, 4-5 the draw offset, 6-7 the frame size.
        int base = frame << 3;
        short[] frames = (short[]) sheet.slots[1];
        short drawX = (short) (x + frames[base + 4]);
        short drawY = (short) (y + frames[base + 5]);
        if (!clipHorizontal && !clipVertical) {
            drawRegion((ScriptNode) sheet.slots[0], drawX, drawY, frames[base + 0], frames[base + 1], frames[base + 2],
                    frames[base + 3], context);
            return;
        }
        // The clipped path gets the offset back as a value relative to x and y, together with the
        // target box it must stay inside.
        drawRegionClipped((ScriptNode) sheet.slots[0], frames[base + 6], frames[base + 7], (short) (drawX - x),
                (short) (drawY - y), frames[base + 0], frames[base + 1], frames[base + 2], frames[base + 3], x, y,
                width, height, context);
    }

    public static void openChunk(int chunk, ScriptNode node) {
        int chunkSize = getIntEntry0(3, node);
        if (chunkSize > 0) {
            // Int entry 1 is the total length and entry 3 the chunk size; with 2500 and 1000,
            // chunks 0 and 1 get 1000 bytes and chunk 2 gets 500.
            int fullChunks = getIntEntry0(1, node) / chunkSize;
            int length;
            if (chunk < fullChunks) {
                length = chunkSize;
            } else {
                length = getIntEntry0(1, node) - fullChunks * chunkSize;
            }
            setIntArray0(4, length, node);
        }
        // Resets the read position within the chunk, which readBytes compares against the length
        // in entry 4.
        setIntArray0(2, 0, node);
        ByteString prefix = (ByteString) node.slots[2];
        ByteString name = concatBytes(new ByteString(chunk).bytes, prefix);
        String path = toText(name, 0, nullTermLength(name.bytes));
        // A missing resource leaves slot 3 null, so the stream slot always matches the chunk just
        // opened.
        InputStream resourceAsStream = System.out.getClass().getResourceAsStream(path);
        if (resourceAsStream == null) {
            node.slots[3] = null;
            return;
        }
        node.slots[3] = resourceAsStream;
    }

    // Maps a device key code to the game's key id; 0 when the key is not used.
    public static int mapKey(int keyCode, GameCanvas source) {
        if (keyCode == -1) {
            return 1;
        }
        if (keyCode == -2) {
            return 2;
        }
        if (keyCode == -3) {
            return 3;
        }
        if (keyCode == -4) {
            return 4;
        }
        if (keyCode == 99999) {
            return 22;
        }
        if (keyCode == 99999) {
            return 23;
        }
        // Codes 42 and 35 are the '*' and '#' characters, and 48 to 57 the digits '0' to '9',
        // which map to ids 7 to 16.
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == -5) {
            return 20;
        }
        if (keyCode == -6) {
            return 26;
        }
        if (keyCode == -7) {
            return 27;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == 48) {
            return 7;
        }
        if (keyCode == 49) {
            return 8;
        }
        if (keyCode == 50) {
            return 9;
        }
        if (keyCode == 51) {
            return 10;
        }
        if (keyCode == 52) {
            return 11;
        }
        if (keyCode == 53) {
            return 12;
        }
        if (keyCode == 54) {
            return 13;
        }
        if (keyCode == 55) {
            return 14;
        }
        if (keyCode == 56) {
            return 15;
        }
        if (keyCode == 57) {
            return 16;
        }
        if (keyCode == -10) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 0) {
            return 0;
        }
        // Codes not listed fall back to MIDP game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE
        // 8 map to the same ids as the direct codes. The exception MIDP throws for an invalid code
        // becomes 0.
        try {
            switch (((Canvas) source).getGameAction(keyCode)) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 2;
                case 8:
                    break;
                default:
                    return 0;
            }
            return 20;
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static short nextCard(Shoe shoe) {
        ScriptNode cards = shoe.cards;
        // Int entry 0 is the draw index, counting down; once it reaches 0, every later draw
        // returns the card at index 0.
        if (getIntEntry0(0, cards) > 0) {
            setIntArray0(0, getIntEntry0(0, cards) - 1, cards);
        }
        short card = ((short[]) cards.slots[1])[getIntEntry0(0, cards)];
        short result = card;
        Setting forced = ((Setting[]) getScreen().root.slots[9])[20];
        int value = forced.value;
        if (isActive(forced)) {
            // The setting's value holds (suit + 1) * 100 + rank + 2.
            int suit = value / 100 - 1;
            int rank = value % 100 - 2;
            if (rank >= 0 && rank <= 12 && suit > -1 && suit < 4) {
                result = withSuit(withRank(card, rank), suit);
            }
        }
        // Flag value 3 is added to whichever card is returned, the forced one included.
        return withFlags(result, 3);
    }

    public static int readBytes(byte[] dest, int offset, int length, ScriptNode node) {
        int remaining = length;
        int end = offset + length;
        do {
            // Int entry 4 is the current chunk length and entry 2 the position in it; when none is
            // left, the next chunk is opened and its whole length becomes available.
            int available = getIntEntry0(4, node) - getIntEntry0(2, node);
            if (available <= 0) {
                closeChunk(node);
                setIntArray0(0, getIntEntry0(0, node) + 1, node);
                openChunk(getIntEntry0(0, node), node);
                available = getIntEntry0(4, node);
            }
            int count = available;
            if (remaining < available) {
                count = remaining;
            }
            read: {
                try {
                    int done = 0;
                    do {
                        // Writes at offset plus the bytes already copied, since end - remaining is
                        // the offset of this pass.
                        done += ((InputStream) node.slots[3]).read(dest, end - remaining + done, count - done);
                        if (done == count) {
                            break read;
                        }
                    } while (done >= 0);
                    throw new IOException();
                } catch (Exception ignored) {}
            }
            // Position and remaining advance by count whether or not the inner read filled it, and
            // the method returns the length it was given.
            setIntArray0(2, getIntEntry0(2, node) + count, node);
            remaining -= count;
        } while (remaining > 0);
        return length;
    }

    public static void setLabel(ByteString text, ByteString hint, ScriptNode node) {
        if (text != null) {
            boolean changed;
            // Matching text leaves changed false, so applyLabel is skipped; a new hint alone does
            // not re-apply the label.
            if (((ByteString[]) node.slots[6])[0] != null && sameText(((ByteString[]) node.slots[6])[0], text)) {
                changed = false;
            } else {
                changed = true;
            }
            ((ByteString[]) node.slots[6])[0] = null;
            ((ByteString[]) node.slots[6])[0] = new ByteString(text);
            ((ByteString[]) node.slots[6])[1] = null;
            // The hint slot is cleared first, so calling without a hint removes any earlier one; a
            // new hint also moves the cursor to 0,0.
            if (hint != null) {
                ((ByteString[]) node.slots[6])[1] = new ByteString(hint);
                setCursor(0, 0, node);
            }
            if (changed) {
                applyLabel(((ByteString[]) node.slots[6])[0], node);
            }
        }
    }

    public static void setParent(ScriptNode parent, ScriptNode child) {
        byte kind = child.kind;
        // Kinds 30 and 77 are wrappers that pass the call to the node in slot 5 or slot 0; a null
        // inner node makes the call a no-op.
        if (kind != 30) {
            if (kind != 77) {
                ScriptNode oldParent = (ScriptNode) child.slots[2];
                if (oldParent != null) {
                    // The child is marked detached before removal and attached after insertion.
                    // Passing its current parent removes and re-adds it, and a null parent only
                    // detaches.
                    setAttached(false, child);
                    removeFromParent(child, oldParent);
                }
                child.slots[2] = parent;
                if (parent != null) {
                    addToParent(child, parent);
                    setAttached(true, child);
                }
                return;
            }
            if (child.slots[0] != null) {
                setParent(parent, (ScriptNode) child.slots[0]);
            }
            return;
        }
        if (child.slots[5] != null) {
            setParent(parent, (ScriptNode) child.slots[5]);
        }
    }

    private static void removeLast(ScriptNode list) {
        // Slots 1 and 2 hold head and tail; each item's slots[1] is a two-element array of
        // previous and next links, and int entry 0 is the count, which append mirrors.
        ScriptNode tail = (ScriptNode) list.slots[2];
        if (tail != null) {
            // A one-item list empties both ends; otherwise the previous item becomes the tail and
            // both links between them are cleared. An empty list is left as it is.
            if (tail == list.slots[1]) {
                list.slots[2] = null;
                list.slots[1] = null;
            } else {
                list.slots[2] = ((ScriptNode[]) tail.slots[1])[0];
                ((ScriptNode[]) tail.slots[1])[0] = null;
                ((ScriptNode[]) ((ScriptNode) list.slots[2]).slots[1])[1] = null;
            }
            setIntArray0(0, getIntEntry0(0, list) - 1, list);
        }
    }

    public static void clearContents(ScriptNode node) {
        byte kind = node.kind;
        // Kind 92 also releases slot 3 through clear(); kind 88 clears the two strings setLabel
        // fills, plus slot 7. Other kinds drop slot 1 and set int entry 0 to -1.
        if (kind != 92) {
            if (kind != 88) {
                node.slots[1] = null;
                setIntArray0(0, -1, node);
                return;
            }
            node.clear();
            for (int i = 0; i < 2; i++) {
                ((ByteString[]) node.slots[6])[i] = null;
            }
            node.slots[7] = null;
            return;
        }
        node.slots[1] = null;
        setIntArray0(0, -1, node);
        if (node.slots[3] != null) {
            node.clear();
        }
        node.slots[3] = null;
    }

    // Stores one key: its time and values packed 1, 2 or 4 bytes wide after the key table.
    public static void setFrameValues(int frame, short time, int[] values, short[] track) {
        track[7 + frame] = time;
        // track[1] is values per key, track[2] the byte width of each value and track[3] a shift.
        // Java uses only the low five bits of a shift count, so shifting by -8 moves right by 24.
        // The caller's values array is modified in place.
        for (int i = 0; i < track[1]; i++) {
            values[i] >>= -track[3];
        }
        int dataStart = 7 + track[0];
        short width = track[2];
        // pos starts as a byte offset; for widths 2 and 4 it becomes a short index past the key
        // table. Width 2, three values and frame 2 give byte 12, which is dataStart + 6.
        int pos = frame * (width * track[1]);
        if (width > 1) {
            pos = (pos >> 1) + dataStart;
        }
        for (int i = 0; i < track[1]; i++) {
            int value = values[i];
            if (width == 4) {
                track[pos++] = (short) (value >> 16);
                track[pos] = (short) value;
            } else if (width == 2) {
                track[pos] = (short) value;
            } else {
                int cell = dataStart + (pos >> 1);
                // Width 1 packs two bytes per short: an even pos writes the high byte and keeps
                // the low one, an odd pos the reverse, and the shift binds before the mask's & so
                // the other byte survives.
                track[cell] = (short) (track[cell] & 255 << ((pos & 1) << 3) | (value & 0xff) << ((~pos & 1) << 3));
            }
            pos++;
        }
    }

    private static void propagateActive(boolean active, ScriptNode node) {
        byte kind = node.kind;
        // Kinds 13, 4, 14, 38 and 54 are not walked into and get no event; they only give up focus
        // when deactivated.
        if (kind != 13 && kind != 4 && kind != 14 && kind != 38 && kind != 54) {
            if (!active) {
                Screen top = getScreen();
                if (top.focused == node) {
                    top.releaseFocus();
                }
            }
            // Children are reached through slot 4 as first child and slot 1 as next sibling, and
            // are notified before their parent dispatches -122.
            for (ScriptNode child = (ScriptNode) node.slots[4]; child != null; child = (ScriptNode) child.slots[1]) {
                propagateActive(active, child);
            }
            int flag;
            if (active) {
                flag = 1;
            } else {
                flag = 0;
            }
            dispatchEvent(node, -122, flag, node);
            return;
        }
        if (!active) {
            Screen top = getScreen();
            if (top.focused == node) {
                top.releaseFocus();
            }
        }
    }

    public static void readBounds(NodeReader reader, ScriptNode node) {
        setShortEntry(2, readShort(reader), node);
        setShortEntry(3, readShort(reader), node);
        setShortEntry(4, readShort(reader), node);
        setShortEntry(1, readShort(reader), node);
        int flag;
        // Only the lowest bit of the flag byte is kept.
        if ((readByte(reader.source) & 1) != 0) {
            flag = 1;
        } else {
            flag = 0;
        }
        setShortEntry(0, (short) flag, node);
    }

    // Splits an amount into chip counts: units and fives per decimal digit, 50000s in the last slot.
    public static void toChipCounts(int amount, int[] chips) {
        // chips needs at least 10 entries: index 9 counts 50000s, and each decimal digit d uses 2d
        // for units and 2d + 1 for a five.
        for (int i = 0; i < chips.length; i++) {
            chips[i] = 0;
        }
        int largest = 50000;
        // After this loop the amount is below 50000, so the fifth digit is at most 4 and never
        // adds a five at index 9.
        for (; amount >= largest; amount -= largest) {
            chips[9]++;
        }
        int digit = 0;
        // 67890 gives chips[9] 1, then digit 1 (value 9) one five at [3] and four units at [2],
        // and so on up to one unit at [8]; a zero or negative amount leaves all counts zero.
        while (amount > 0) {
            int rest = amount / 10;
            int units = amount - rest * 10;
            if (units >= 5) {
                chips[digit * 2 + 1]++;
                units -= 5;
            }
            if (units > 0) {
                chips[digit * 2] += units;
            }
            amount = rest;
            digit++;
        }
    }

    private static void flushRecord(ScriptNode node) {
        // The record is written only when the low byte of short entry 1 is set. The checksum
        // covers the bytes from headerSize up to the length in int entry 2, and header field 1 is
        // zeroed before the checksum is stored.
        if ((byte) getShortEntry(1, node) != 0) {
            int sum = (int) checksum((byte[]) node.slots[2], headerSize(), getIntEntry1(2, node) - headerSize());
            setHeaderField(1, 0, node);
            storeChecksum(sum, node);
            writeRecord((ByteString) node.slots[4], (byte[]) node.slots[2], getIntEntry1(2, node), true);
        }
        // Buffer and name are released whether or not anything was written.
        node.slots[2] = null;
        node.slots[4] = null;
    }

    public static void setShown(boolean shown, Screen target) {
        // An unchanged value does nothing. Hiding only clears the flag, while showing also
        // re-centres the screen and, in mode 1, posts event -65 to the node in root slot 3.
        if (target.shown != shown) {
            target.shown = shown;
            if (shown) {
                showContent(target.content, true, target);
                short[] position = target.position;
                short[] point = centeredPosition(getWidth(target), getHeight(target));
                position[0] = point[0];
                position[1] = point[1];
                if (target.mode != 1) {
                    return;
                }
                postEvent(-65, (ScriptNode) target.root.slots[3]);
            }
        }
    }

    public static void fillRect(short x, short y, short width, short height, int red, int green, int blue,
            RenderContext context) {
        context.graphics.setColor(red, green, blue);
        // Translates by the context origin and intersects with the clip box; a 30x30 rect at
        // (-10,-10) with clip 0,0,100,100 fills from 0,0 at 20x20.
        short left = (short) (x + context.originX);
        short top = (short) (y + context.originY);
        short clippedLeft = left;
        short clippedTop = top;
        int clipRight = context.clipX + context.clipWidth;
        int right = left + width;
        int clipBottom = context.clipY + context.clipHeight;
        int bottom = top + height;
        if (context.clipX > left) {
            clippedLeft = context.clipX;
        }
        if (context.clipY > top) {
            clippedTop = context.clipY;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        Graphics graphics = context.graphics;
        short clippedWidth = (short) (right - clippedLeft);
        short clippedHeight = (short) (bottom - clippedTop);
        // The Graphics clip stays set to the filled area after return.
        graphics.setClip(clippedLeft, clippedTop, clippedWidth, clippedHeight);
        context.graphics.fillRect(clippedLeft, clippedTop, clippedWidth, clippedHeight);
    }

    // Sums card points from the last card back; an ace counts 11 when softAce is set and it fits.
    private static int handTotal(boolean softAce, boolean visibleOnly, ScriptNode hand) {
        int total = 0;
        boolean hasAce = false;
        // Short entry 1's low byte is the card count. With visibleOnly, the loop stops at the
        // first card, counting from the end, whose top two flag bits are not 3.
        for (int i = (byte) getShortEntry(1, hand) - 1; i >= 0 && (!visibleOnly || (((short[]) hand.slots[1])[i] & 0xc0) >> 6 == 3); i--) {
            // Rank 0-8 scores 2-10, ranks 9-11 score 10 and rank 12, the ace, scores 1.
            int rank = (((short[]) hand.slots[1])[i] & 0x3c) >> 2;
            int points;
            if (rank < 9) {
                points = rank + 2;
            } else if (rank < 12) {
                points = 10;
            } else {
                points = 1;
            }
            total += points;
            hasAce |= rank == 12;
        }
        // Only one ace is ever raised to 11: an ace and a 6 give 7 hard or 17 soft, and an ace and
        // a king give 21.
        if (softAce && hasAce && total <= 11) {
            total += 10;
        }
        return total;
    }

    public static void initRenderContext(int[] size, RenderContext context) {
        // The clip stack holds three levels, and depth -1 means it is empty.
        context.clipStackX = new short[3];
        context.clipStackY = new short[3];
        context.clipStackWidth = new short[3];
        context.clipStackHeight = new short[3];
        context.clipStackFlags = new int[3];
        context.clipDepth = -1;
        context.dirty = true;
        // The size values are copied, so later changes to the caller's array do not reach the
        // context.
        int[] copy = new int[3];
        copy[0] = size[0];
        copy[1] = size[1];
        copy[2] = size[2];
        context.size = copy;
        context.bounds = makeRect((short) 0, (short) 0, (short) size[0], (short) size[1]);
        context.width = size[0];
    }

    private static void setEnabled(boolean enabled, ScriptNode node) {
        // Short entry 9 is the enabled flag; setting the value it already has changes nothing.
        if ((enabled ? 1 : 0) != getShortEntry(9, node)) {
            if (!enabled) {
                // A disabled node that is pressed (entry 10) is released with event -125 and
                // detail 3 before it is deselected.
                if (getShortEntry(10, node) != 0) {
                    setPressed(false, node);
                    dispatchEvent(node, -125, 3, node);
                }
                setSelected(false, false, node);
            }
            setShortEntry(9, (short) (enabled ? 1 : 0), node);
            int flag;
            if (enabled) {
                flag = 1;
            } else {
                flag = 0;
            }
            dispatchEvent(node, -126, flag, node);
            // Focus is released only after event -126 is dispatched, and only when the node is now
            // disabled.
            if (getShortEntry(9, node) == 0 && hasFocus(node)) {
                node.releaseFocus();
            }
        }
    }

    private static void ensureCapacity(ScriptNode node, int entries) {
        int size = capacity(node);
        // Three ints per entry. When the increase is smaller than the growth step in int entry 0,
        // the array grows by that step instead: capacity 30, step 16 and 12 entries need 36 but
        // allocate 46.
        int required = entries * 3;
        if (size <= required) {
            size = required;
        }
        int newSize = size;
        int allocSize = size;
        int oldCapacity = capacity(node);
        if (oldCapacity < size) {
            if (size - oldCapacity < getIntEntry0(0, node)) {
                allocSize = oldCapacity + getIntEntry0(0, node);
            }
            int[] grown = new int[allocSize];
            // Copies the ints counted by int entry 1, which then changes to the new required size.
            for (int i = 0; i < getIntEntry0(1, node); i++) {
                grown[i] = ((int[]) node.slots[1])[i];
            }
            node.slots[1] = grown;
        }
        setIntArray0(1, newSize, node);
    }

    private static void append(ScriptNode item, ScriptNode list) {
        // An empty list makes the item both head and tail; otherwise it is linked after the tail
        // in both directions and becomes the new tail.
        if (list.slots[1] == null) {
            list.slots[1] = item;
            list.slots[2] = item;
        } else {
            ((ScriptNode[]) ((ScriptNode) list.slots[2]).slots[1])[1] = item;
            ((ScriptNode[]) item.slots[1])[0] = (ScriptNode) list.slots[2];
            list.slots[2] = item;
        }
        setIntArray0(0, getIntEntry0(0, list) + 1, list);
    }
}
