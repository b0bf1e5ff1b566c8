/*
 * Static helpers for a script-node runtime. They cover card-round rules (hit checks and payouts),
 * frame-stepping transitions on actors, key routing, sound playback through the Nokia Sound API,
 * clipped image drawing, chunked and in-memory byte streams, and saving and loading settings. Most
 * state sits in untyped ScriptNode slot arrays, read and written by field index through
 * getShort/getInt/setInt-style accessors. Shared globals such as the sounds Vector, rootNode and
 * the current screen tie the methods together. assignSound writes each clip's Vector slot with
 * setInt(0, ...), and playSound later looks the Sound up by a key read from that same clip node,
 * so a clip must be assigned before it can play.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ByteLayoutEngine {
    public static byte[] sharedBytes;
    /**
     * Node whose short field 0 is the global sound switch; playSound neither resumes nor starts a
     * clip while it is zero.
     */
    public static ScriptNode soundSettings;
    /**
     * Sound objects indexed by slot number. Released entries are set to null rather than removed,
     * so the indices held by other clips stay valid and assignSound can reuse the gaps.
     */
    public static Vector sounds;
    public static InputNode input;
    public static int[] intTable;
    public static boolean stateFlag;
    public static hrcc primaryCanvas;
    public static Object lock;
    /**
     * Root of the node graph: slot 3 receives the InputNode in initInput, slot 4 is the audio node
     * whose volume keys 24 and 25 change, slot 2 gets a type 18 node if empty, and slot 6 holds
     * the Vector that releaseResource removes resources from.
     */
    public static ScriptNode rootNode;
    /**
     * Render context whose viewport initInput copies as the input node's bounds.
     */
    public static RenderContext screen;
    public static int[] intValues;
    public static Context context;
    public static hrcc secondaryCanvas;
    public static boolean startFlag = true;

    /**
     * Steps an actor's frame index by delta inside a fixed range chosen by its transition kind,
     * then replaces the running transition with a new one from the range's base frame to the new
     * frame. Only kinds 1 (frames 33..38, base 32) and 8 (frames 27..31, base 26) are handled; no
     * transition or any other kind returns false without changes.
     */
    public static boolean cycleFrame(int delta, Actor actor) {
        boolean changed = false;
        if (actor.transition != null) {
            int kindOne;
            if (actor.transition.kind == 1) {
                kindOne = 1;
            } else {
                kindOne = 0;
            }
            if (kindOne != 0 || actor.transition.kind == 8) {
                int first = -1;
                int last = -1;
                int baseIndex = -1;
                int kind = 1;
                if (actor.transition.kind == 8) {
                    first = 27;
                    last = 31;
                    baseIndex = 26;
                    kind = 8;
                } else if (actor.transition.kind == 1) {
                    first = 33;
                    last = 38;
                    baseIndex = 32;
                    kind = 1;
                }
                // wrap the index around the range first..last
                int index = actor.frameIndex + delta;
                // Example: kind 8 at frame 31 with delta 1 gives 32, past last, so it becomes 27;
                // delta -1 from 27 gives 26 and becomes 31. Only one wrap is done, so a delta
                // larger than the range can leave the index outside it.
                if (index > last) {
                    index = first;
                } else if (index < first) {
                    index = last;
                }
                actor.frameIndex = index;
                // Both frames come from the actor's resource table in slot 3: the range's base
                // entry is the start of the transition and the wrapped index its end.
                ByteBlock from = (ByteBlock) getResource(baseIndex, (Resource) actor.slots[3]);
                ByteBlock to = (ByteBlock) getResource(index, (Resource) actor.slots[3]);
                Transition transition = new Transition(actor, actor.owner, kind, from, to, 2);
                // The old transition is cancelled before the new one is installed so two
                // transitions are not left running on the same actor.
                if (actor.transition != null) {
                    actor.transition.cancel();
                    actor.transition = null;
                }
                actor.transition = transition;
                transition.start();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Shows or hides a node, branching on its type. Type 99 attaches a target (resource 0 of its
     * child's table) to the current screen or to null. Type 77 adds or removes its sprite from the
     * current screen's layers and recurses into its child. Any other type stores the flag as 0/1
     * in short field 0, invalidating only when the value actually changes.
     */
    public static void setActive(boolean active, ScriptNode node) {
        byte type = node.type;
        if (type != 99) {
            if (type != 77) {
                if (getShort(0, node) != (active ? 1 : 0)) {
                    invalidate(node);
                    setShort(0, (short) (active ? 1 : 0), node);
                    // Type 38 nodes that hold focus and have a nonzero short field 5 get an extra
                    // invalidate between the two made around the change.
                    if (node.type == 38 && hasFocus(node) && getShort(5, node) != 0) {
                        invalidate(node);
                    }
                    invalidate(node);
                }
                return;
            }
            // A type 77 node with no child in slot 0 is left alone entirely; its sprite is not
            // touched.
            if ((ScriptNode) node.slots[0] != null) {
                if (active) {
                    Sprite sprite = (Sprite) node.slots[1];
                    currentScreen().layers.add(sprite);
                } else {
                    removeLayer((Sprite) node.slots[1], currentScreen().layers);
                }
                setActive(active, (ScriptNode) node.slots[0]);
            }
            return;
        }
        ScriptNode target = (ScriptNode) getResource(0, (Resource) ((ScriptNode) node.slots[0]).slots[1]);
        if (active) {
            attach(currentScreen(), target);
            return;
        }
        // Deactivating attaches the target to null instead of the current screen.
        attach((ScriptNode) null, target);
    }

    /**
     * Plays the clip mapped to an event on this node's channel (slot 1), but only while the node's
     * short field 0 is nonzero. The loop flag is stored in the channel's short field 0, which
     * playSound reads to choose between looping and a single play.
     */
    public static void playEventSound(int event, boolean loop, ScriptNode node) {
        if (getShort(0, node) != 0) {
            ScriptNode channel = (ScriptNode) node.slots[1];
            ScriptNode bank = (ScriptNode) node.slots[2];
            int soundIndex;
            // Events 0 and 2 share clip 1; any code not listed gives -1, which is still passed to
            // getResource.
            switch (event) {
                case 0:
                    soundIndex = 1;
                    break;
                case 1:
                    soundIndex = 0;
                    break;
                case 2:
                    soundIndex = 1;
                    break;
                case 3:
                    soundIndex = 2;
                    break;
                case 4:
                    soundIndex = 3;
                    break;
                case 5:
                    soundIndex = 4;
                    break;
                case 23:
                    soundIndex = 7;
                    break;
                case 40:
                    soundIndex = 6;
                    break;
                case 41:
                    soundIndex = 5;
                    break;
                default:
                    soundIndex = -1;
                    break;
            }
            Resource resources;
            // Events 2 through 42 take clips from the bank's first table, all others from the
            // second. For example, event 1 picks clip 0 of the second table and event 41 picks
            // clip 5 of the first.
            if (event >= 2 && event < 43) {
                resources = (Resource) ((ScriptNode) bank.slots[0]).slots[1];
            } else {
                resources = (Resource) ((ScriptNode) bank.slots[1]).slots[1];
            }
            assignSound((ScriptNode) getResource(soundIndex, resources), channel);
            setShort(0, (short) (loop ? 1 : 0), (ScriptNode) node.slots[1]);
            playSound((ScriptNode) node.slots[1]);
        }
    }

    /**
     * Decrements the node's reference count in int field 1; at zero the node's resource is dropped
     * and slot 1 cleared. A resource whose state is neither 0 nor 6 is taken out of the root's
     * slot 6 Vector; otherwise, if loaded, its data is freed. Either way its state returns to 0.
     * Dependents are then released recursively whatever the count.
     */
    public static void releaseResource(ScriptNode node, ScriptNode table) {
        setInt(1, getInt(1, node) - 1, node);
        int refCount = getInt(1, node);
        // The key is captured before slot 1 is cleared and is used below to look up dependent
        // nodes.
        int key = getKey(node);
        if (refCount == 0) {
            Resource resource = (Resource) node.slots[1];
            if (resource != null) {
                if (isLoaded(resource) || resource.state != 6 && resource.state != 0) {
                    if (resource.state != 6 && resource.state != 0) {
                        ((Vector) rootNode.slots[6]).removeElement(resource);
                        resource.state = 0;
                    } else {
                        resource.data = null;
                        resource.state = 0;
                    }
                }
                node.slots[1] = null;
            }
            setInt(1, 0, node);
        }
        // At most 12 dependents are gathered per call; the returned count bounds the loop.
        int[] dependents = new int[12];
        int count = collectDependents(key, dependents, table);
        for (int index = 0; index < count; index++) {
            // Each dependent is released recursively, so a chain of resources drops together as
            // their counts reach zero.
            releaseResource(findNode(dependents[index], table), resourceTable());
        }
    }

    /**
     * Moves the content child in slot 7 to horizontal position x, keeping its y, then handles
     * wrap-around once it has scrolled far enough left. Bit value 2 of byte field 6 selects the
     * mode: clear means a wrap at half the width via resetScroll, set means a wrap at the full
     * width that can swap the displayed text and restart from byte field 4.
     */
    public static void scrollBy(short x, ScriptNode node) {
        ScriptNode content = (ScriptNode) node.slots[7];
        setPosition(x, getY((ScriptNode) node.slots[7]), content);
        short left = getX((ScriptNode) node.slots[7]);
        short width = getWidth((ScriptNode) node.slots[7]);
        if ((getByteField(6, node) & 2) == 0) {
            // Half the width rounded up, e.g. width 101 gives 50 + 1 = 51, so a left edge of -51
            // or less triggers resetScroll.
            short half = (short) ((width >> 1) + (width & 1));
            if (left <= -half) {
                resetScroll(half, node);
                return;
            }
        } else if (left <= -width) {
            if (canAdvance(node) && canAdvance(node)) {
                setByteField(0, getByteField(0, node) + 1, node);
                // Byte field 0 cycles 0, 1, 0, ... and indexes one of the two text blocks held in
                // slot 6.
                if (2 == getByteField(0, node)) {
                    setByteField(0, 0, node);
                }
                applyText(((ByteBlock[]) node.slots[6])[getByteField(0, node)], node);
            }
            // When short field 10 is set, scrolling restarts at the position in byte field 4 and
            // short field 9 is set to 1.
            if (getShort(10, node) != 0) {
                scrollBy((short) getByteField(4, node), node);
                setShort(9, (short) 1, node);
            }
        }
    }

    /**
     * Restores one setting from stream number index of the node's storage. Indices 0 and 1 read
     * directly into the current screen's settings slots 13 and 14. Index 2 reads a leading byte
     * and then the rest into the ByteSetting in slot 5. Any other index only rewinds the stream.
     */
    public static void loadSetting(int index, ScriptNode node) {
        ScriptNode stream = ((ScriptNode[]) ((ScriptNode[]) node.slots[0])[0].slots[1])[index];
        // Rewinding makes every load read from the start, matching saveSetting, which also seeks
        // to 0 before writing.
        seek(0, stream);
        if (index == 0) {
            readInto(stream, (ScriptNode) currentScreen().settings.slots[13]);
            return;
        }
        if (index == 1) {
            readInto(stream, (ScriptNode) currentScreen().settings.slots[14]);
            return;
        }
        if (index == 2) {
            ByteSetting setting = (ByteSetting) currentScreen().settings.slots[5];
            // An empty stream leaves the ByteSetting untouched; the inner check falls back to 0 if
            // no byte is available.
            if (hasData(stream)) {
                byte value = 0;
                if (hasData(stream)) {
                    value = readByte(stream);
                }
                setting.value = value;
                readInto(stream, setting.target);
            }
        }
    }

    /**
     * Writes the same layout that loadSetting reads. For index 2 the value byte is written and
     * flushed before the target node, so a later load sees the byte first.
     */
    public static void saveSetting(int index, ScriptNode node) {
        ScriptNode stream = ((ScriptNode[]) ((ScriptNode[]) node.slots[0])[0].slots[1])[index];
        seek(0, stream);
        if (index == 0) {
            writeFrom(stream, (ScriptNode) currentScreen().settings.slots[13]);
            return;
        }
        if (index == 1) {
            writeFrom(stream, (ScriptNode) currentScreen().settings.slots[14]);
            return;
        }
        if (index == 2) {
            ByteSetting setting = (ByteSetting) currentScreen().settings.slots[5];
            writeByte(setting.value, stream);
            flush(true, stream);
            writeFrom(stream, setting.target);
            flush(true, stream);
        }
    }

    /**
     * Decides whether the current player hand may take another card. A one-card hand always may.
     * Otherwise the hand must not be bust (hard value over 21), its best value must be under 21,
     * it must hold fewer than 7 cards and its short field 0 must be zero. Split hands whose first
     * cards are both rank 12 are also refused.
     */
    public static boolean canHit(Round round) {
        ScriptNode hand = round.playerHands.current();
        int singleCard;
        if (cardCount(round.playerHands.current()) == 1) {
            singleCard = 1;
        } else {
            singleCard = 0;
        }
        if (singleCard == 0) {
            int bust;
            if (handValue(false, hand) > 21) {
                bust = 1;
            } else {
                bust = 0;
            }
            // A best value of exactly 21 blocks hitting, as does a seventh card.
            if (bust == 0 && handValue(true, hand) < 21 && cardCount(hand) < 7 && getShort(0, hand) == 0) {
                ScriptNode hands = round.playerHands;
                int splitAces;
                // Rank is bits 2 to 5 of the card code, e.g. code 0x30 gives (0x30 & 0x3c) >> 2 =
                // 12. The check looks at the first card of each of the first two hands.
                if (handCount(hands) > 1 && (getCard(0, ((ScriptNode[]) hands.slots[1])[0]) & 0x3c) >> 2 == 12
                        && (getCard(0, ((ScriptNode[]) hands.slots[1])[1]) & 0x3c) >> 2 == 12) {
                    splitAces = 1;
                } else {
                    splitAces = 0;
                }
                if (splitAces == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Routes a key press or release to the focused node. Code 0 is ignored. Codes 24 and 25 raise
     * or lower the audio volume by 51 on press and are consumed. Other keys pass through the remap
     * table. Only one key is tracked as held: a new press first releases the held key, then,
     * unless exclusive is set, presses the new one; in exclusive mode the new key is dropped.
     */
    public static boolean handleKey(int key, boolean released, InputNode inputNode) {
        if (key == 0) {
            return false;
        }
        if (key == 24) {
            if (!released) {
                ScriptNode audio = (ScriptNode) rootNode.slots[4];
                setVolume((short) (getShort(1, audio) + 51), audio);
            }
            return true;
        }
        if (key == 25) {
            if (!released) {
                ScriptNode audio = (ScriptNode) rootNode.slots[4];
                setVolume((short) (getShort(1, audio) - 51), audio);
            }
            return true;
        }
        int mapped = key;
        // A zero entry means the key keeps its own code. With the 29-entry map from initInput,
        // codes of 29 or more would index past the table.
        if (inputNode.keyMap[key] != 0) {
            mapped = inputNode.keyMap[key];
        }
        int pressed = inputNode.pressedKey;
        ScriptNode focus = inputNode.focus;
        if (released) {
            if (pressed == key) {
                inputNode.pressedKey = 0;
                dispatchEvent(focus, -121, mapped, focus);
            } else if (inputNode.exclusive) {
                handleKey(pressed, true, inputNode);
            }
        } else if (pressed != 0) {
            handleKey(pressed, true, inputNode);
            if (!inputNode.exclusive) {
                handleKey(key, false, inputNode);
            }
        } else {
            inputNode.pressedKey = key;
            inputNode.holdTime = Integer.MAX_VALUE;
            dispatchEvent(focus, -120, mapped, focus);
            // If the -120 handler moved focus, the follow-up -119 event is not sent to the old
            // focus.
            if (inputNode.focus == focus) {
                dispatchEvent(focus, -119, mapped, focus);
            }
        }
        return true;
    }

    /**
     * Draws the width-by-height part of the node's Image (slot 2) whose top-left in the image is
     * srcX, srcY, at x, y shifted by the render offset, intersected with the render clip unless
     * unclipped is set.
     */
    public static void drawImageRegion(ScriptNode node, short x, short y, short srcX, short srcY, short width, short height, RenderContext render) {
        short drawX = (short) (x + render.offsetX);
        short drawY = (short) (y + render.offsetY);
        short clipX = drawX;
        short clipY = drawY;
        short clipWidth = width;
        short clipHeight = height;
        // Example: drawX 10 and width 50 against a clip spanning 20..40 give clipX 20 and right
        // 40, so clipWidth is 20.
        if (!render.unclipped) {
            short areaX = render.clipX;
            short areaY = render.clipY;
            int areaRight = areaX + render.clipWidth;
            int right = drawX + width;
            int areaBottom = areaY + render.clipHeight;
            int bottom = drawY + height;
            if (areaX > drawX) {
                clipX = areaX;
            }
            if (areaY > drawY) {
                clipY = areaY;
            }
            if (areaRight < right) {
                right = areaRight;
            }
            if (areaBottom < bottom) {
                bottom = areaBottom;
            }
            clipWidth = (short) (right - clipX);
            clipHeight = (short) (bottom - clipY);
        }
        // Nothing is drawn when the intersection is empty in either axis.
        if (clipWidth > 0) {
            if (clipHeight <= 0) {
                return;
            }
            Image image = (Image) node.slots[2];
            render.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            // Anchor 20 is Graphics.TOP|LEFT. The x expression reduces to drawX - srcX (the clip
            // shift cancels), so the chosen source pixel lands at drawX while setClip limits
            // output to the intersection.
            render.graphics.drawImage(image, clipX - (srcX + (clipX - drawX)), clipY - (srcY + (clipY - drawY)), 20);
        }
    }

    /**
     * Returns the total paid back for one player hand, stake included. Example with bet 10: a
     * player blackjack on hand 0 pays 25 before scaleWin; a plain win pays 20, or 40 when the
     * hand's short field 0 is set; a push pays 10 (20 with that flag) only when payPush is true; a
     * loss, bust or dealer blackjack pays 0. Only wins pass through scaleWin.
     */
    public static int computePayout(int handIndex, boolean payPush, Round round) {
        int bet = round.getBet();
        int payout = 0;
        boolean dealerBlackjack = isBlackjack(round.dealerHand);
        boolean playerBlackjack = isBlackjack(round.playerHands);
        if (dealerBlackjack && playerBlackjack && handIndex == 0) {
            if (payPush) {
                payout = 0 + bet;
            }
        } else if (playerBlackjack && handIndex == 0) {
            // (bet * 3 + 1) >> 1 is 1.5 times the bet rounded up, e.g. bet 5 gives 16 >> 1 = 8.
            payout = scaleWin(0 + bet + (bet * 3 + 1 >> 1), round);
        } else if (!dealerBlackjack) {
            int dealerValue;
            // A busted dealer counts as 0, so any non-bust player hand beats it.
            if (handValue(false, round.dealerHand) > 21) {
                dealerValue = 0;
            } else {
                dealerValue = handValue(true, round.dealerHand);
            }
            // Indices beyond the last existing hand pay nothing.
            if (handIndex <= handCount(round.playerHands) - 1) {
                ScriptNode hand = round.playerHands.getItem(handIndex);
                int bust;
                if (handValue(false, hand) > 21) {
                    bust = 1;
                } else {
                    bust = 0;
                }
                if (bust == 0) {
                    int value = handValue(true, hand);
                    if (dealerValue == value) {
                        if (payPush) {
                            payout = 0 + bet;
                            if (getShort(0, hand) != 0) {
                                payout += bet;
                            }
                        }
                    } else if (dealerValue < value) {
                        int win = 0 + bet + bet;
                        if (getShort(0, hand) != 0) {
                            win = win + bet + bet;
                        }
                        payout = scaleWin(win, round);
                    }
                }
            }
        }
        return payout;
    }

    /**
     * Swaps the clip on a channel. The old clip's Sound is released and its Vector slot nulled. A
     * Sound is then built from the new clip's bytes (slot 1, format 1) and placed in the first
     * null slot, or appended if none is free. The slot number is written to the clip's int field
     * 0. A null clip only frees the old one.
     */
    private static void assignSound(ScriptNode clip, ScriptNode channel) {
        if ((ScriptNode) channel.slots[1] != null) {
            int slot = getInt(0, (ScriptNode) channel.slots[1]);
            Sound sound = (Sound) sounds.elementAt(slot);
            if (sound != null) {
                sound.release();
                sounds.setElementAt(null, slot);
            }
        }
        channel.slots[1] = clip;
        if ((ScriptNode) channel.slots[1] != null) {
            ScriptNode current = (ScriptNode) channel.slots[1];
            int slot = -1;
            Sound sound = new Sound((byte[]) current.slots[1], 1);
            // reuse the first free slot, otherwise append
            for (int index = 0; index < sounds.size(); index++) {
                if (sounds.elementAt(index) == null) {
                    sounds.setElementAt(sound, index);
                    slot = index;
                    break;
                }
            }
            if (slot == -1) {
                sounds.addElement(sound);
                slot = sounds.size() - 1;
            }
            setInt(0, slot, current);
        }
    }

    /**
     * Queues an event and three short arguments on the canvas unless it is stopped or suspended;
     * event 6 gets through regardless. Event 5 also marks the canvas stopped and empties the queue
     * before queuing itself. Event 6 replays music channel 0 if music is on and that channel
     * reports it should resume.
     */
    public static void postEvent(short event, short arg1, short arg2, short arg3, hrcc canvas) {
        if (!canvas.stopped && !canvas.suspended || event == 6) {
            switch (event) {
                case 5:
                    canvas.stopped = true;
                    synchronized (canvas.events) {
                        canvas.eventCount = 0;
                        break;
                    }
                case 6:
                    if (getShort(0, musicNode()) != 0) {
                        ScriptNode music = musicNode();
                        for (int index = 0; index < 1; index++) {
                            if (((ScriptNode[]) music.slots[1])[index].shouldResume()) {
                                playSound(((ScriptNode[]) music.slots[1])[index]);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            int accept = 1;
            // The queue is guarded by the events array's monitor, the same one used when event 5
            // clears it.
            synchronized (canvas.events) {
                // Limits differ by event: code 1 is accepted below 5 queued, codes 5 and 6 below
                // 8, all others below 6. So 5 and 6 can still be queued when the queue holds 6 or
                // 7 entries.
                switch (event) {
                    case 1:
                        if (canvas.eventCount >= 5) {
                            accept = 0;
                        }
                        break;
                    case 5:
                    case 6:
                        if (canvas.eventCount >= 8) {
                            accept = 0;
                        }
                        break;
                    default:
                        if (canvas.eventCount >= 6) {
                            accept = 0;
                        }
                        break;
                }
                // Layout: event in bits 48-63, arg1 in 32-47, arg2 in 16-31, arg3 in 0-15. Each
                // argument is masked so a negative short cannot spread its sign into the higher
                // fields.
                if (accept != 0) {
                    // pack the event code and its three arguments into one long
                    canvas.events[canvas.eventCount++] = (long) event << 48 | (long) arg1 << 32 & 0xffff00000000L
                            | (long) arg2 << 16 & 0xffff0000L | arg3 & 0xffffL;
                }
            }
            return;
        }
    }

    /**
     * Builds a node's animation state: a new Sprite in slot 1, a parameter array in slot 4 that
     * becomes the sprite's frames, source and target in slots 2 and 3, and id in int field 1. The
     * sprite is initialised and bound before element 4 of the parameters is set to 1 and the node
     * is registered.
     */
    public static void setupAnimation(ScriptNode source, int id, ScriptNode target, ScriptNode node) {
        Sprite sprite = new Sprite(0);
        node.slots[1] = sprite;
        short[] params = createParams((short) 2, (byte) 4, (byte) 0, (byte) 1);
        node.slots[4] = params;
        node.slots[2] = source;
        node.slots[3] = target;
        setInt(1, id, node);
        Sprite created = (Sprite) node.slots[1];
        initSprite(created.sequence, 101, created);
        ((Sprite) node.slots[1]).frames = (short[]) node.slots[4];
        Sprite bound = (Sprite) node.slots[1];
        bindSprite(node, bound.speed, bound);
        ((short[]) node.slots[4])[4] = 1;
        register(node);
    }

    /**
     * Replaces the first occurrence of marker in the block's zero-terminated data with the
     * zero-terminated bytes of a new ByteBlock built from code, then returns the same block.
     */
    public static ByteBlock insertByte(ByteBlock block, byte marker, int code) {
        int length = nullTermLength(block.data);
        int position = 0;
        while (true) {
            if (position >= length) {
                position = -1;
                break;
            }
            if (block.data[position] == marker) {
                break;
            }
            position++;
        }
        ByteBlock inserted = new ByteBlock(code);
        int start = position;
        int insertedLength = nullTermLength(inserted.data);
        // An empty replacement deletes the marker by copying the rest of the data, terminator
        // included, one byte to the left.
        if (insertedLength < 1) {
            for (int index = 0; index < insertedLength; index++) {
                block.data[start + index] = inserted.data[index];
            }
            // shift the rest of the terminated data left over the marker
            int shift = 1 - insertedLength;
            int cursor = start + insertedLength;
            do {
                block.data[cursor] = block.data[cursor + shift];
            } while (block.data[cursor++] != 0);
        } else {
            // Otherwise the first replacement byte overwrites the marker and each further byte is
            // inserted right after the previous one, growing the text.
            for (int index = 0; index < 1; index++) {
                block.data[start + index] = inserted.data[index];
            }
            for (int index = 1; index < insertedLength; index++) {
                insertAfterByte(start + index, inserted.data[index], block);
            }
        }
        return block;
    }

    /**
     * Moves a stream node's read position. Type 54 sets field 1 directly and other non-28 types
     * set cursor 1. Type 28 is split into chunks of int field 3 bytes, with int field 0 the open
     * chunk and int field 2 the bytes consumed in it; it reaches the target by skipping within the
     * open chunk or by reopening the target chunk.
     */
    public static void seek(int position, ScriptNode node) {
        byte type = node.type;
        if (type != 28) {
            if (type != 54) {
                setCursor(1, position, node);
                return;
            }
            setField(1, position, node);
            return;
        }
        int length = getLength(node);
        int chunkSize = getInt(3, node);
        int chunk;
        int offset;
        if (position >= length) {
            // Positions at or past the end clamp to the end of the last chunk: length 1000 with
            // chunk size 256 gives chunk 3 and offset 1000 - 768 = 232.
            chunk = (length - 1) / chunkSize;
            offset = length - chunk * chunkSize;
        } else {
            // Example: position 600 with chunk size 256 gives chunk 2 and offset 88.
            chunk = position / chunkSize;
            offset = position % chunkSize;
        }
        // A forward seek inside the open chunk reuses the stream and skips only the remaining
        // distance; a backward seek or another chunk closes the stream and reopens the target
        // chunk.
        if (chunk == getInt(0, node) && offset >= getInt(2, node)) {
            offset -= getInt(2, node);
        } else {
            setInt(0, chunk, node);
            closeStream(node);
            openChunk(getInt(0, node), node);
        }
        int skipped = 0;
        int step = -1;
        try {
            // skip may return fewer bytes than asked, so it repeats until the offset is reached or
            // a call skips nothing.
            for (; skipped < offset && step != 0; step = (int) ((InputStream) node.slots[3]).skip(offset - skipped), skipped += step) {}
        } catch (Exception e) {
            e.printStackTrace();
        }
        setInt(2, getInt(2, node) + skipped, node);
    }

    /**
     * Picks the texts for the two label nodes in slot 4 from the actor's resources. The left uses
     * entry 13 during transition phase 2 and 16 otherwise. The right uses 12 in phases 6 and 7 and
     * 15 otherwise. With no transition, 16 and 15 are used.
     */
    private static void refreshLabels(Actor actor) {
        Resource resources = (Resource) actor.slots[3];
        int leftIndex = 16;
        int rightIndex = 15;
        if (actor.transition != null) {
            if (actor.transition.phase != 2) {
                leftIndex = 16;
            } else {
                leftIndex = 13;
            }
            byte phase = actor.transition.phase;
            if (phase != 7 && phase != 6) {
                rightIndex = 15;
            } else {
                rightIndex = 12;
            }
        }
        ByteBlock leftLabel = (ByteBlock) getResource(leftIndex, resources);
        ByteBlock rightLabel = (ByteBlock) getResource(rightIndex, resources);
        ScriptNode left = ((ScriptNode[]) actor.slots[4])[0];
        resetState(0, left);
        if (leftLabel != null) {
            setText(leftLabel, left);
        }
        boolean enabled;
        if (leftLabel != null) {
            enabled = true;
        } else {
            enabled = false;
        }
        // The left label is enabled only when its text exists, and is disabled anyway while the
        // owner's mode is 6, 7 or 8.
        setEnabled(enabled, left);
        int mode = actor.owner.mode;
        if (mode == 6 || mode == 7 || mode == 8) {
            setEnabled(false, left);
        }
        ScriptNode right = ((ScriptNode[]) actor.slots[4])[1];
        resetState(0, right);
        // The right label gets its text unconditionally, without a null check.
        setText(rightLabel, right);
    }

    /**
     * Stores text in slot 5, records its zero-terminated length in field 0, lays it out again,
     * resets short field 8 and invalidates. A type 83 node forwards the text to the first child of
     * its slot 0 node.
     */
    public static void setText(ByteBlock text, ScriptNode node) {
        if (node.type != 83) {
            node.slots[5] = text;
            setField(0, nullTermLength(((ByteBlock) node.slots[5]).data), node);
            layoutText(node);
            short scroll;
            if (0 >= getShort(9, node) && getShort(9, node) > 0) {
                scroll = (short) (getShort(9, node) - 1);
            } else {
                scroll = 0;
            }
            setShort(8, scroll, node);
            invalidate(node);
            return;
        }
        setText(text, ((ScriptNode) node.slots[0]).getChild(0));
    }

    /**
     * Moves the node's child (slot 0) to the anchor's screen x and centres it vertically on the
     * anchor: y = top + anchorHeight / 2 - childHeight / 2. For example, top 40 with heights 20
     * and 10 gives 45. It acts only for anchors of kind 12 whose short field 6, read as a byte, is
     * -1 or 6.
     */
    public static void alignTo(ScriptNode anchor, ScriptNode node) {
        if (anchor instanceof ScriptNode && isKindOf(anchor.type, (byte) 12) && ((byte) getShort(6, anchor) == -1 || (byte) getShort(6, anchor) == 6)) {
            short[] point = toScreen(getLeft(anchor), getTop(anchor));
            short[] position = new short[2];
            position[0] = point[0];
            position[1] = point[1];
            ScriptNode child = (ScriptNode) node.slots[0];
            setPosition(position[0], (short) (position[1] + getHeight(anchor) / 2 - getHeight((ScriptNode) node.slots[0]) / 2), child);
        }
    }

    /**
     * Reads a big-endian 32-bit int. Type 28 reads four bytes from its stream into the slot 1
     * buffer. Type 27 decodes four bytes of the slot 2 array at cursor 1 and advances the cursor
     * by 4. Other types join two readShort calls.
     */
    public static int readInt(ScriptNode node) {
        byte type = node.type;
        if (type != 28) {
            if (type != 27) {
                // Java evaluates the left operand first, so the first short becomes the high half;
                // masking the second keeps its sign bits out of the high half.
                return readShort(node) << 16 | readShort(node) & 0xffff;
            }
            byte[] data = (byte[]) node.slots[2];
            int cursor = getCursor(1, node);
            // Each byte is masked with 0xff to stop sign extension, e.g. bytes 00 00 01 FF give
            // 511.
            int value = (data[cursor] & 0xff) << 24 | (data[cursor + 1] & 0xff) << 16 | (data[cursor + 2] & 0xff) << 8 | data[cursor + 3] & 0xff;
            setCursor(1, getCursor(1, node) + 4, node);
            return value;
        }
        byte[] buffer = (byte[]) node.slots[1];
        readFully(buffer, 0, 4, node);
        return (buffer[0] & 0xff) << 24 | (buffer[1] & 0xff) << 16 | (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
    }

    /**
     * Inserts a row at index, moving later rows one place down and repositioning each moved row at
     * i * rowHeight. The spacing uses the new row's height for every row. rows needs room for
     * count + 1 entries, and index should not exceed the old count.
     */
    public static void insertRow(ListBox list, ScriptNode row, int index) {
        setActive(true, row);
        // count is incremented here; last is the old count, the slot the final row moves into.
        int last = list.count++;
        short rowHeight = getHeight(row);
        for (int i = last; i > index; i--) {
            list.rows[i] = list.rows[i - 1];
            setPosition((short) 0, (short) (i * rowHeight), list.rows[i]);
        }
        setPosition((short) 0, (short) (index * rowHeight), row);
        list.rows[index] = row;
        updateList(list);
        repaintList(list);
    }

    /**
     * Returns the next byte. In-memory nodes read the slot 2 array at cursor 1 and advance it.
     * Type 28 streams first move to the next chunk once int field 2 reaches int field 4, then read
     * one byte into the slot 1 buffer.
     */
    public static byte readByte(ScriptNode node) {
        if (node.type != 28) {
            byte[] data = (byte[]) node.slots[2];
            int cursor = getCursor(1, node);
            setCursor(1, cursor + 1, node);
            return data[cursor];
        }
        if (getInt(2, node) >= getInt(4, node)) {
            closeStream(node);
            setInt(0, getInt(0, node) + 1, node);
            openChunk(getInt(0, node), node);
        }
        byte[] buffer = (byte[]) node.slots[1];
        done: {
            try {
                int read;
                do {
                    read = ((InputStream) node.slots[3]).read(buffer, 0, 1);
                    // A read of 0 bytes is retried; -1 ends the loop and raises an IOException.
                    if (read >= 1) {
                        break done;
                    }
                } while (read >= 0);
                throw new IOException();
            } catch (Exception e) {
                // a failed read leaves the previous buffer content
            }
        }
        setInt(2, getInt(2, node) + 1, node);
        return buffer[0];
    }

    /**
     * Plays a channel's clip, subject to the global switch in soundSettings and isSoundReady. If
     * the channel's short field 1 is set, the existing sound is resumed and the flag cleared.
     * Otherwise short field 0 chooses between looping and a single play.
     */
    private static void playSound(ScriptNode channel) {
        if (getShort(1, channel) != 0) {
            ScriptNode settings = soundSettings;
            int slot = getKey((ScriptNode) channel.slots[1]);
            if (getShort(0, settings) != 0 && isSoundReady(slot)) {
                Sound sound = (Sound) sounds.elementAt(slot);
                if (sound != null) {
                    sound.resume();
                }
            }
            // The resume flag is cleared even when sound is off or the clip is not ready, so the
            // next call starts a fresh play.
            setShort(1, (short) 0, channel);
            return;
        }
        ScriptNode settings = soundSettings;
        int slot = getKey((ScriptNode) channel.slots[1]);
        int loops;
        // -1 marks looping here and is converted to the Sound API's play count below.
        if (getShort(0, channel) != 0) {
            loops = -1;
        } else {
            loops = 1;
        }
        int playCount = loops;
        if (getShort(0, settings) == 0) {
            return;
        }
        if (!isSoundReady(slot)) {
            return;
        }
        Sound sound = (Sound) sounds.elementAt(slot);
        // a play count of 0 loops the sound
        if (loops == -1) {
            playCount = 0;
        }
        if (sound != null) {
            sound.play(playCount);
        }
    }

    /**
     * Starts a move of a layout item to a slot; slot 2 first runs prepareItem. If the item's x or
     * bottom edge differ from the slot's, a two-point path is written from the current position at
     * time 0 to the target at time duration, and the node is marked unsettled. The node is then
     * seeked to the slot number, activated, and track 9 + item is restarted with the layout, delay
     * and duration.
     */
    public static void moveItem(int item, int slot, int delay, int duration, Layout layout) {
        if (slot == 2) {
            prepareItem(item, layout);
        }
        ScriptNode node = layout.items[item];
        int targetX = columnX(slot, layout);
        int targetBottom = rowY(slot, layout);
        // The slot gives a bottom edge; subtracting the node's y offset turns it into a top y,
        // e.g. bottom 200 with offset 30 gives 170.
        int targetY = targetBottom - getOffsetY(node);
        short x = getX(node);
        short y = getY(node);
        int bottom = y + getOffsetY(node);
        int[] from = new int[2];
        from[0] = x;
        from[1] = y;
        int[] to = new int[2];
        to[0] = targetX;
        to[1] = targetY;
        // An item already in place gets no new path, but its track is still restarted.
        if (x != targetX || bottom != targetBottom) {
            short[] path = layout.paths[item];
            setWaypoint(0, (short) 0, from, path);
            setWaypoint(1, (short) duration, to, path);
            setSettled(false, node);
        }
        seek(slot, node);
        setActive(true, node);
        ScriptNode track = layout.tracks[9 + item];
        track.slots[1] = null;
        setInt(0, -1, track);
        track.slots[1] = layout;
        setInt(0, delay, track);
        setInt(1, duration, track);
        track.start();
    }

    /**
     * Resets an InputNode and installs it in root slot 3. It gets a zeroed 29-entry key map (so
     * every key keeps its code), no held key, exclusive mode on, an empty event list, itself as
     * focus and bounds equal to the screen viewport. A type 18 node is created in root slot 2 if
     * that slot is empty.
     */
    public static void initInput(InputNode inputNode) {
        inputNode.keyMap = new short[29];
        inputNode.pressedKey = 0;
        inputNode.exclusive = true;
        inputNode.counter = 0;
        inputNode.pointer = new short[2];
        inputNode.queue = new EventList();
        rootNode.slots[3] = inputNode;
        // The node starts as its own focus, so handleKey dispatches to it until focus is moved
        // elsewhere.
        inputNode.focus = inputNode;
        short[] viewport = screen.viewport;
        setBounds(viewport[0], viewport[1], viewport[2], viewport[3], inputNode);
        ScriptNode root = rootNode;
        if ((ScriptNode) root.slots[2] == null) {
            ScriptNode node = new ScriptNode(18);
            root.slots[2] = node;
        }
    }
}
