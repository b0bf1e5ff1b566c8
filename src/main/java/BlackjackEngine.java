/*
 * Implements the rules, input handling and data loading for a set of card and reel games built on
 * one generic Sprite node type. Nearly every method switches on the node's kind field, and several
 * kinds (21, 25, 64, 123, 170, 176 and the 91/101/107/128/146/178 group in dispatchEvent) just
 * forward the call to a child node held in refs. Input reaches the screens through dispatchEvent
 * and closeInput. These route into handleChildEvent, the settle methods and updateBalanceDisplay.
 * Separately, settleFromHand, readByte and seekTo pull serialized objects from a block-buffered
 * stream, and makeSeat and isLoaded track which resources are ready. All state lives in the Sprite
 * slots (refs, ints, shorts, phase, limit, spare, mask) and in the shared AppState.root and
 * AppState.getGame() nodes, so callers must keep the slot layout each kind expects.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Holds static methods only; it declares no fields, so all state is read and written through the
 * Sprite arguments and AppState's shared nodes.
 */
public final class BlackjackEngine {

    /**
     * Pays out a finished round through Buffer.payout. For kinds 101, 107 and 178, the bet is read
     * before and after the payout, and the amount it dropped by is credited to the account node in
     * refs[5] and added to the running total in ints[2]. Example: a bet of 50 that falls to 20
     * credits 30 and adds 30 to ints[2]. If the payout raised the bet instead, the delta is
     * negative and credits are taken away. Every other kind only calls Buffer.payout.
     */
    public static void settleHand(int roundTotal, Sprite hand) {
        switch (hand.kind) {
            case 101: {
                int before = AppState.getBet(hand);
                Buffer.payout(roundTotal, hand);
                // The delta needs the bet sampled before payout; reading it twice after
                // Buffer.payout would always give zero and credit nothing.
                int delta = before - AppState.getBet(hand);
                AppState.addCredits(delta, (Sprite) hand.refs[5]);
                hand.ints[2] += delta;
            }
            break;
            case 107: {
                int before = AppState.getBet(hand);
                Buffer.payout(roundTotal, hand);
                int delta = before - AppState.getBet(hand);
                AppState.addCredits(delta, (Sprite) hand.refs[5]);
                hand.ints[2] += delta;
            }
            break;
            case 178: {
                int before = AppState.getBet(hand);
                Buffer.payout(roundTotal, hand);
                int delta = before - AppState.getBet(hand);
                AppState.addCredits(delta, (Sprite) hand.refs[5]);
                hand.ints[2] += delta;
            }
            break;
            default:
                Buffer.payout(roundTotal, hand);
                break;

        }

    } //settleHand

    /**
     * Turns five specific negative codes into action numbers and returns 1 for every other input,
     * including all non-negative ones. dispatchEvent passes it the shorts[5] code that
     * settleFromHand reads for kind-84 nodes, and updateSeatHands uses the result to choose which
     * entries to attach.
     */
    public static int keyToAction(int key) {
        switch (key) {
            case -115:
                return 38;
            case -106:
                return 31;
            case -104:
                return 29;
            case -103:
                return 28;
            case -84:
                return 7;
            default:
                return 1;
        }
    } //keyToAction

    /**
     * Looks at the active hand of the hand group in dealer.refs[7] and returns true when that hand
     * holds exactly one card. Otherwise it returns false once the value computed with the false
     * flag passes 21. It returns true only when the true-flag value is below 21, fewer than 7
     * cards are held, phase is 0, and the opening pair is not two aces. dispatchEvent case 119
     * uses the result to decide whether option 15 goes first in the option list.
     */
    public static boolean isDealerDone(Sprite dealer) {
        Sprite hand = StateMachine.activeHand((Sprite) dealer.refs[7]);
        if (StateMachine.cardCount(StateMachine.activeHand((Sprite) dealer.refs[7])) == 1) {
            return true;
        }
        // This bust test runs before the other conditions, so a hand over 21 never reaches the ace
        // check.
        if (Buffer.handValue(false, hand) > 21) {
            return false;
        }
        // All three conditions must hold together; if any fails the method falls through to false.
        if (Buffer.handValue(true, hand) < 21 && StateMachine.cardCount(hand) < 7 && hand.phase == 0) {
            Sprite hands = (Sprite) dealer.refs[7];
            // two aces dealt as the opening pair
            boolean acePair = Buffer.handCount(hands) > 1
                    && (StateMachine.cardAt(0, ((Sprite[]) hands.refs[0])[0]) & 0x3c) >> 2 == 12
                    && (StateMachine.cardAt(0, ((Sprite[]) hands.refs[0])[1]) & 0x3c) >> 2 == 12;
            // With only one hand in the group the ace test is false, so the result here is true;
            // with two or more hands whose first hand opens with two rank-12 cards it is false.
            return !acePair;
        }
        return false;
    } //isDealerDone

    /**
     * Returns the x coordinate that setSlotCard stores in spare, narrowed to short; refreshBet,
     * applyLayout and scrollTo treat it as the node's left edge.
     */
    public static short getWeight(Sprite vec) {
        return (short) vec.spare;
    } //getWeight

    /**
     * Sets the display state of the two hands at refs[15] and refs[14]. rightWin drives refs[15]
     * and leftWin drives refs[14]. A winning hand gets state 2. A losing hand gets state 0, unless
     * its ints[0] is 1, in which case it keeps its current state.
     */
    public static void settleBothSides(boolean leftWin, boolean rightWin, Sprite table) {
        if (table.kind == 144) {
            Sprite h0 = (Sprite) table.refs[15];
            Sprite h2 = (Sprite) table.refs[14];
            if (rightWin) {
                Buffer.setState(2, h0);
            } else if (h0.ints[0] != 1) {
                Buffer.setState(0, h0);
            }
            if (leftWin) {
                Buffer.setState(2, h2);
            } else if (h2.ints[0] != 1) {
                Buffer.setState(0, h2);
            }
        } else {
            // Same as the kind-144 branch except that each losing hand that was reset to state 0
            // is also re-enabled with Buffer.setEnabled.
            Sprite h0 = (Sprite) table.refs[15];
            Sprite h2 = (Sprite) table.refs[14];
            if (rightWin) {
                Buffer.setState(2, h0);
            } else if (h0.ints[0] != 1) {
                Buffer.setState(0, h0);
                Buffer.setEnabled(true, h0);
            }
            if (leftWin) {
                Buffer.setState(2, h2);
            } else if (h2.ints[0] != 1) {
                Buffer.setState(0, h2);
                Buffer.setEnabled(true, h2);
            }
        }
    } //settleBothSides

    /**
     * Consumes one byte from the input node through readByte and reports whether it is nonzero;
     * the deserializers below read every stored boolean flag this way, so each call advances the
     * stream by one byte.
     */
    public static boolean hasPendingBet(Sprite hand) {
        return BlackjackEngine.readByte(hand) != 0;
    } //hasPendingBet

    /**
     * Attaches a text node to a display node and refreshes the display. Kind 170 is a container:
     * the call is repeated on the first child of its refs[0] until a node of another kind is
     * reached. For other kinds the text goes into refs[3], its length into ints[0], and the node
     * is laid out again. If the node is visible, the game node's flag is raised.
     */
    public static void attachTo(Sprite silo, Sprite vssLock) {
        if (vssLock.kind != 170) {
            vssLock.refs[3] = silo;

            // The length is counted up to the zero terminator of the text's short array and stored
            // before relayout runs.
            vssLock.ints[0] = BlackjackEngine.strLength((short[]) ((Sprite) vssLock.refs[3]).refs[0]);

            StateMachine.relayout(vssLock);

            vssLock.shorts[0] = 0 < vssLock.shorts[1] || vssLock.shorts[1] <= 0 ? 0 : (short) (vssLock.shorts[1] - 1);

            // setFlag writes 1 into the game node's shorts[2]; the same visible-then-flag pair
            // follows most position and content changes in this class.
            if (Buffer.isVisible(vssLock)) {
                BlackjackEngine.setFlag(true, AppState.getGame());
            }
        } else {
            BlackjackEngine.attachTo(silo, StateMachine.childAt(0, (Sprite) vssLock.refs[0]));
        }
    } //attachTo

    /**
     * Returns the y coordinate that setSlotCard stores in mask, narrowed to short.
     */
    public static short getTop(Sprite vec) {
        return (short) vec.mask;
    } //getTop

    /**
     * For kinds other than 21, vibrates the device through the display of the midlet held in
     * AppState.root.refs[5], but only while engine.phase is nonzero. Kind 21 is a timer wrapper:
     * refs[2] is the timer and refs[1] the node registered on the game's listener list at refs[6].
     * The timer is then started and restarted from 0.
     */
    public static void vibrateFor(int delay, Sprite engine) {
        if (engine.kind != 21) {
            delay /= 1;
            if (engine.phase != 0) {
                // Display.vibrate takes a duration in milliseconds.
                Display.getDisplay((GameMidlet) AppState.root.refs[5]).vibrate(delay);
                System.currentTimeMillis();
            }
        } else {
            Sprite paceController = (Sprite) engine.refs[2];
            BlackjackEngine.addListener((Sprite) engine.refs[1], (Sprite) AppState.getGame().refs[6]);
            // A delay of -1 asks for a default: engine.ints[1] when the timer's ints[1] is
            // negative, otherwise 0.
            if (-1 == delay) {
                delay = BlackjackEngine.getBetCount(paceController) < 0 ? engine.ints[1] : 0;
            }
            // An already nonzero ints[2] is kept, so a later call does not overwrite a delay that
            // is still set.
            if (paceController.ints[2] == 0) {
                paceController.ints[2] = delay;
            }
            AppState.startTimer(paceController);
            StateMachine.restart(0, 0, paceController);
        }
    } //vibrateFor

    /**
     * Moves the read position of a data node to an absolute offset. Kind 70 reads from an
     * InputStream in fixed-size blocks. ints[0] is the current block number, ints[2] the position
     * inside it, ints[3] the block size, refs[2] the open stream, and countCards returns the total
     * size from ints[1]. Other kinds keep their bytes in memory, and their cursor in ints[1] is
     * set directly.
     */
    public static void seekTo(int mark, Sprite engine) {
        switch (engine.kind) {
            case 70:
                int somenumber = BlackjackEngine.countCards(engine);
                int blocnumber = engine.ints[3];
                int newblocnumber;
                int final_mark;
                // A mark at or past the end is clamped to the end of data. Example: total 2500 and
                // block size 1000 give block (2499)/1000 = 2 and offset 2500 - 2000 = 500 for any
                // mark from 2500 up. A mark of 1234 gives block 1, offset 234.
                if (mark >= somenumber) {
                    newblocnumber = (somenumber - 1) / blocnumber;
                    final_mark = somenumber - newblocnumber * blocnumber;
                } else {
                    newblocnumber = mark / blocnumber;
                    final_mark = mark % blocnumber;
                }

                // Staying in the current block and moving forward only needs to skip the
                // difference. Moving backward or into another block closes the stream and reopens
                // the target block with Buffer.openBlock, since an InputStream cannot rewind.
                if (newblocnumber == engine.ints[0]
                        && final_mark >= engine.ints[2]) {
                    final_mark -= engine.ints[2];
                } else {
                    engine.ints[0] = newblocnumber;
                    BlackjackEngine.closeStreamSafely(engine);
                    Buffer.openBlock(engine.ints[0], engine);
                }

                int t = 0;
                int tt = -1;
                try {
                    // skip may return fewer bytes than asked, so it is repeated until the offset
                    // is reached. A return of 0 ends the loop so it cannot spin at the end of
                    // data.
                    while (t < final_mark && tt != 0) {
                        tt = (int) ((InputStream) engine.refs[2]).skip(final_mark - t);
                        t += tt;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the bytes actually skipped are added, so after an early stop or an
                // exception ints[2] still matches the stream.
                engine.ints[2] += t;
                break;

            case 106:
                // Kind 106 and the default branch behave the same: they set the in-memory cursor
                // that readByte's default branch reads from.
                engine.ints[1] = mark;
                break;

            default:
                engine.ints[1] = mark;
                break;
        }
    } //seekTo

    /**
     * Returns the next byte of a data node and advances its position. Kind 70 reads from the block
     * stream and opens the next block when the current one runs out. Kind 176 forwards to the node
     * in refs[1]. Other kinds read from the byte array in refs[0] at cursor ints[1], and reading
     * past the array's end throws ArrayIndexOutOfBoundsException.
     */
    public static byte readByte(Sprite engine) {
        switch (engine.kind) {
            case 70:
                // ints[4] holds the byte count of the current block; reaching it advances ints[0]
                // and opens that block before reading.
                if (engine.ints[2] >= engine.ints[4]) {
                    BlackjackEngine.closeStreamSafely(engine);
                    engine.ints[0] += 1;

                    Buffer.openBlock(engine.ints[0], engine);
                }

                final byte[] b = (byte[]) engine.refs[0];

                try {
                    int aux;
                    // read may return 0 without data, so the loop repeats until one byte arrives.
                    // A return of -1 is end of stream, raised as an IOException and swallowed
                    // below.
                    while ((aux = ((InputStream) engine.refs[2]).read(b, 0, 1)) < 1) {
                        if (aux < 0) {
                            throw new IOException();
                        }
                    }

                } catch (Exception e) {
                }

                // The position advances even when the read failed. In that case b[0] still holds
                // the previous byte in the shared one-byte buffer refs[0], and that is what the
                // caller receives.
                engine.ints[2] += 1;
                return b[0];
            case 176:
                // Kind 176 holds no data of its own and reads through the node in refs[1].
                return BlackjackEngine.readByte((Sprite) engine.refs[1]);
            default:
                // Post-increment: the byte at the old cursor is returned and the cursor moves on
                // by one.
                int n = engine.ints[1];
                engine.ints[1] += 1;

                return ((byte[]) engine.refs[0])[n];
        }
    } //readByte

    /**
     * Releases what a node holds. It first reports progress for refs[4] if set, then clears
     * refs[0] of both entries in the refs[3] array. Next it detaches and forgets the owner in
     * refs[5]. Last, when a stream is present in refs[2], it returns refs[1] to the shared pool
     * and clears both slots. releaseResources ends with this call.
     */
    public static void closeStream(Sprite engine) {
        if ((Sprite) engine.refs[4] != null) {
            BlackjackEngine.updateProgress((Sprite) engine.refs[4]);
        }

        ((Sprite[]) engine.refs[3])[0].refs[0] = null;
        ((Sprite[]) engine.refs[3])[1].refs[0] = null;

        if ((Sprite) engine.refs[5] != null) {
            StateMachine.setOwner((Sprite) null, (Sprite) engine.refs[5]);
            engine.refs[5] = null;
        }

        // refs[2] being set is the sign that refs[1] came from the pool, so both are released and
        // cleared together.
        if ((Sprite) engine.refs[2] != null) {
            StateMachine.release((Sprite) engine.refs[1], AppState.getPool());
            engine.refs[1] = null;
            engine.refs[2] = null;
        }

    } //closeStream

    /**
     * Counts the shorts before the first 0, treating the array as a zero-terminated string; an
     * array with no 0 runs past its end and throws. Example: {65, 66, 0} gives 2.
     */
    public static int strLength(short[] word) {
        int x;
        for (x = 0; word[x] != 0; x++) {
            ;
        }
        return x;
    } //strLength

    /**
     * Places a card's target node next to a slot. It acts only when the slot is a kind-84 node
     * whose target byte is -1 or 6. The card keeps the slot's x and is centred vertically on it.
     * Each half-height is divided separately with integer division. Example: slot top 40 and
     * height 30 with a card height of 10 give y = 40 + 15 - 5 = 50.
     */
    public static void alignCard(Sprite slotNode, Sprite card) {
        if (slotNode instanceof Sprite && StateMachine.isKindOf(((Sprite) slotNode).kind, (short) 84)
                && ((byte) slotNode.target == -1 || (byte) slotNode.target == 6)) {
            short[] kilo = BlackjackEngine.makePair(Buffer.getX(slotNode),
                    (short) StateMachine.top(slotNode));

            short[] mega = new short[2];
            mega[0] = (short) kilo[0];
            mega[1] = (short) kilo[1];

            Sprite target = (Sprite) card.refs[0];
            BlackjackEngine.setSlotCard(mega[0],
                    (short) ((mega[1])
                            + StateMachine.getHeight(slotNode) / 2
                            - StateMachine.getHeight((Sprite) card.refs[0]) / 2),
                    target);
        }
    } //alignCard

    /**
     * Reacts to action 1 and ignores every other action. Kind 31 collects seat 0 from the menu
     * node, and kind 98 deals seat 2 into refs[3] of the game's refs[10] node. Kinds 10, 36, 73
     * and 119 may start play on the hand in refs[6] and then collect seat 2.
     */
    public static void notifyAction(int action, Sprite vec) {
        switch (vec.kind) {
            case 31:
                if (action == 1) {
                    BlackjackEngine.collectFromSeat(0, Buffer.getMenu());
                }
                break;
            case 10:
            case 36:
            case 73:
            case 119:
                if (action == 1) {
                    Sprite hand = (Sprite) vec.refs[6];
                    // shorts[1] works as a once-only latch: Buffer.play runs only the first time
                    // the hand can advance, and later calls skip it while the seat is still
                    // collected.
                    if (AppState.canAdvance(hand) && hand.shorts[1] == 0) {
                        hand.shorts[1] = 1;
                        Buffer.play(hand, (Sprite) hand.refs[5]);
                    }
                    BlackjackEngine.collectFromSeat(2, Buffer.getMenu());
                }
                break;
            case 98:
                if (action == 1) {
                    BlackjackEngine.dealToSeat(2, (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[3]);
                }
                break;

        }
    } //notifyAction

    /**
     * Converts a key code into a game input number. Special codes are checked first, then the
     * Canvas star, pound and digit keys. Codes 0, -30, -31, -100 and -101 return 0 at once.
     * Everything else goes to Canvas.getGameAction. Example: the digit 5 (code 53) yields 12.
     */
    public static int mapGameKey(int n, Screen vol) {
        // The three negative codes are made positive first so they reach the 20, 21 and 22 checks
        // below: -20 returns 20, -21 returns 26 and -22 returns 27.
        if (n == -20) {
            n = 20;
        } else if (n == -21) {
            n = 21;
        } else if (n == -22) {
            n = 22;
        }

        // Codes -9996 through -9999 map straight to 1 through 4.
        if (n == -9996) {
            return 1;
        }

        if (n == -9997) {
            return 2;
        }

        if (n == -9998) {
            return 3;
        }

        if (n == -9999) {
            return 4;
        }

        if (n == 99999) {
            return 22;
        }

        if (n == 99999) {
            return 23;
        }

        // 42 and 35 are the Canvas codes for the star and pound keys.
        if (n == 42) {
            return 17;
        }

        if (n == 35) {
            return 18;
        }

        if (n == 20) {
            return 20;
        }

        if (n == 21) {
            return 26;
        }

        if (n == 22) {
            return 27;
        }

        if (n == 42) {
            return 17;
        }

        if (n == 35) {
            return 18;
        }

        // 48 to 57 are Canvas KEY_NUM0 to KEY_NUM9 and map to 7 to 16 in order.
        if (n == 48) {
            return 7;
        }

        if (n == 49) {
            return 8;
        }

        if (n == 50) {
            return 9;
        }

        if (n == 51) {
            return 10;
        }

        if (n == 52) {
            return 11;
        }

        if (n == 53) {
            return 12;
        }

        if (n == 54) {
            return 13;
        }

        if (n == 55) {
            return 14;
        }

        if (n == 56) {
            return 15;
        }

        if (n == 57) {
            return 16;
        }

        if (n == 99999) {
            return 0;
        }

        if (n == 99999) {
            return 0;
        }

        if (n == 99999) {
            return 0;
        }

        if (n == 99999) {
            return 0;
        }

        if (n == 99999) {
            return 0;
        }

        if (n == 99999) {
            return 0;
        }

        if (n == 0) {
            return 0;
        }

        if (n == -30) {
            return 0;
        }

        if (n == -31) {
            return 0;
        }

        if (n == -100) {
            return 0;
        }

        if (n == -101) {
            return 0;
        }

        int n1 = 0;

        try {
            // getGameAction results map as UP to 1, LEFT to 3, RIGHT to 4, DOWN to 2 and FIRE to
            // 20. Any other game action, or an exception for a code the canvas rejects, leaves the
            // result 0.
            int g = ((Canvas) vol).getGameAction(n);
            switch (g) {
                case 1:
                    n1 = 1;
                    break;
                case 6:
                    n1 = 2;
                    break;
                case 5:
                    n1 = 4;
                    break;
                case 2:
                    n1 = 3;
                    break;
                case 8:
                    n1 = 20;
                    break;

            }

        } catch (Exception e) {
        }

        return n1;
    } //mapGameKey

    /**
     * Picks seat number type from the seat array found at queue.refs[0][0].refs[0] and rewinds its
     * data to offset 0. It then binds it with Buffer.bindSeat: type 0 to the current seat, 1 to
     * refs[15] and 2 to refs[6] of the game's refs[10] node. Any other type only rewinds.
     */
    public static void dealToSeat(int type, Sprite queue) {
        Sprite seat = ((Sprite[]) ((Sprite[]) queue.refs[0])[0].refs[0])[type];
        BlackjackEngine.seekTo(0, seat);
        if (type == 0) {
            Buffer.bindSeat(seat, StateMachine.currentSeat());
        } else if (type == 1) {
            Buffer.bindSeat(seat, (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[15]);
        } else if (type == 2) {
            Buffer.bindSeat(seat, (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[6]);
        }
    } //dealToSeat

    /**
     * Mirrors dealToSeat but hands the rewound seat to AppState.attachData instead of
     * Buffer.bindSeat, with the same type-to-target mapping; other types only rewind.
     */
    public static void collectFromSeat(int type, Sprite queue) {
        Sprite seat = ((Sprite[]) ((Sprite[]) queue.refs[0])[0].refs[0])[type];
        BlackjackEngine.seekTo(0, seat);
        if (type == 0) {
            AppState.attachData(seat, StateMachine.currentSeat());
        } else if (type == 1) {
            AppState.attachData(seat, (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[15]);
        } else if (type == 2) {
            AppState.attachData(seat, (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[6]);
        }
    } //collectFromSeat

    /**
     * Finds the index of the frame whose start code is the greatest one at or below code. The
     * short array has vec[0] as the entry count, vec[5] as a fallback code, vec[6] as the cached
     * last index (-1 for none) and the sorted start codes from vec[7]. It returns -1 when every
     * code is above the request and no fallback applies. Each successful lookup updates the cache.
     */
    public static int binarySearchFrame(int code, short[] vec) {
        // Before searching, the cached index and the next one are tried. The next index wraps to 0
        // after the final entry, which makes steadily increasing requests cost a couple of
        // comparisons.
        if (vec[6] != -1) {
            short last = (short) vec[6];
            short nextLast = last >= vec[0] - 1 ? 0 : (short) (last + 1);
            short nnextLast = nextLast >= vec[0] - 1 ? 0 : (short) (nextLast + 1);

            // The cached index matches when its code is at or below the request and either it is
            // the last entry (its successor wrapped to 0) or the successor's code is above the
            // request.
            if (vec[7 + last] <= code
                    && (nextLast == 0 || vec[7 + nextLast] > code)) {
                return last;
            }
            if (vec[7 + nextLast] <= code
                    && (nnextLast == 0 || vec[7 + nnextLast] > code)) {
                vec[6] = nextLast;
                return nextLast;
            }
        }

        // Binary search with p as the best index found so far and r as the upper bound. Example:
        // codes 0, 10, 20, 30 with a request of 25. q starts at 2, and 20 < 25 sets p to 2 and q
        // to 3. Then 30 > 25 sets r to 2, the loop ends, and 2 is returned.
        int p = 0;
        int r = vec[0] - 1;
        int q = vec[0] >> 1;

        while (r != p) {
            int m = vec[7 + q];

            if (m < code) {
                p = q;
                q += ((r - q) >> 1) > 0 ? ((r - q) >> 1) : 1;
            } else if (m > code) {
                r = q - 1;
                q = r - ((r - p) >> 1);
            } else {
                // An exact match returns at once and refreshes the cache.
                vec[6] = (short) q;
                return q;
            }

        }

        // When every code is above the request, the cache is cleared. The search is retried with
        // vec[5] if that is nonzero and differs from the request; otherwise the result is -1.
        if (p == 0 && vec[7] > code) {
            vec[6] = -1;
            return vec[5] != 0 && vec[5] != code ? BlackjackEngine.binarySearchFrame(vec[5], vec) : -1;
        }

        vec[6] = (short) p;
        return p;
    } //binarySearchFrame

    /**
     * Finds the table position of num with Buffer.indexOf and attaches two consecutive-group
     * entries from refs[2] to the two displays in refs[3]. Each position owns three entries
     * starting at 4. Example: position 2 attaches entries 10 and 11, or 10 and 12 for kind 13.
     */
    public static void updateSeatHands(int num, Sprite stack) {
        int handOffset = 4 + 3 * Buffer.indexOf(num, stack);

        BlackjackEngine.attachTo((Sprite) StateMachine.get(handOffset, (Sprite) stack.refs[2]),
                ((Sprite[]) stack.refs[3])[0]);
        BlackjackEngine.attachTo((Sprite) StateMachine.get(handOffset + (stack.kind != 13 ? 1 : 2), (Sprite) stack.refs[2]),
                ((Sprite[]) stack.refs[3])[1]);
    } //updateSeatHands

    /**
     * Draws one frame of the animation g. Its image is refs[0] and its frame table is refs[1].
     * When neither difficulty nor level is set, it draws the source region straight at the offset
     * position. When either is set, it uses the clipped drawing path, which also receives mega,
     * boss, elwin and barbaric. The q argument is passed through to the drawing call unchanged.
     */
    public static void drawFrame(int action, Sprite q, short mega, short boss, short elwin, short barbaric, boolean difficulty, boolean level, Sprite g) {
        // Each action owns eight shorts. Entries 0 to 3 go to the draw call unchanged, 4 and 5
        // offset the position from mega and boss, and 6 and 7 are used only by the clipped path.
        // Action 3 starts at index 24.
        int frame = action << 3;
        short[] frames = (short[]) g.refs[1];
        short drawX = (short) (mega + frames[frame + 4]);
        short drawY = (short) (boss + frames[frame + 5]);

        if (!difficulty && !level) {
            AppState.drawRegion((Sprite) g.refs[0],
                    drawX,
                    drawY,
                    frames[frame],
                    frames[frame + 1],
                    frames[frame + 2],
                    frames[frame + 3], q);
            return;
        }
        // The offsets are passed again as drawX - mega and drawY - boss, which equal frames[4] and
        // frames[5] after narrowing to short.
        StateMachine.drawClipped((Sprite) g.refs[0],
                frames[frame + 6],
                frames[frame + 7],
                (short) (drawX - mega),
                (short) (drawY - boss),
                frames[frame],
                frames[frame + 1],
                frames[frame + 2],
                frames[frame + 3],
                mega,
                boss,
                elwin,
                barbaric,
                q);
    } //drawFrame

    /**
     * Handles the two child results a menu screen cares about, then falls back to
     * StateMachine.handleEvent. Result 5 selects item goto2 on the screen. On kind 36, picking
     * item 6 while the hand in refs[6] still has an action left also clears option 23 on the
     * game's options node. Result 1 commits the hand and closes the screen's input through
     * closeInput.
     */
    private static boolean handleChildEvent(Sprite vovol, int tegov, int goto2, Sprite lastp) {
        boolean yam = false;

        if (5 == tegov) {
            if (lastp.kind != 36) {
                AppState.selectItem(goto2, lastp);
            } else {
                AppState.selectItem(goto2, lastp);
                if (goto2 == 6
                        && BlackjackEngine.hasActionLeft((Sprite) lastp.refs[6])) {
                    BlackjackEngine.setBit(23, false,
                            (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[10]);
                }
            }
            yam = true;
        } else if (1 == tegov) {
            AppState.commitHand((Sprite) lastp.refs[6]);
            BlackjackEngine.closeInput(lastp);
            yam = true;
        }
        // StateMachine.handleEvent runs only when neither branch handled the event, because the or
        // short-circuits.
        if (yam
                || StateMachine.handleEvent(vovol, tegov, goto2, lastp)) {
            return true;
        }
        return false;
    } //handleChildEvent

    /**
     * Key 0 with a code below 5 applies a style to the player node and posts event -67 to the
     * source. For key 0 it returns true even when the code is 5 or more and nothing happens. Every
     * other key returns false.
     */
    private static boolean handleMenuSelect(int key, int code, Sprite source) {
        boolean arg0 = true;
        Sprite game = AppState.getGame();

        switch (key) {
            case 0:
                if (code < 5) {
                    Object obj = null;
                    // The style table is read from refs[0] of the same node getPlayer returns,
                    // since both go through game.refs[10].refs[9]; the code indexes that table
                    // directly.
                    StateMachine.setStyle(((short[]) ((Sprite) ((Sprite) game.refs[10]).refs[9]).refs[0])[code], BlackjackEngine.getPlayer());
                    AppState.postEvent(-67, source);
                }
                break;
            default:
                arg0 = false;
                break;
        }

        return arg0;
    } //handleMenuSelect

    /**
     * Tears down a screen. It clears the shared scene, resets its player and drops its focus. It
     * then returns refs[7] to the pool, drops refs[9], destroys the nodes in refs[8] and refs[4],
     * and finally hands the rest to closeStream.
     */
    public static void releaseResources(Sprite wedge) {
        Sprite gross = Buffer.getScene();
        Buffer.clearScene(gross);
        BlackjackEngine.resetPlayer(gross);
        Buffer.setFocus(null, gross);

        if ((Sprite) wedge.refs[7] != null) {
            StateMachine.release((Sprite) wedge.refs[7], AppState.getPool());
            wedge.refs[7] = null;
        }

        wedge.refs[9] = null;

        if ((Sprite) wedge.refs[8] != null) {
            StateMachine.destroy((Sprite) wedge.refs[8]);
            wedge.refs[8] = null;
        }

        if ((Sprite) wedge.refs[4] != null) {
            StateMachine.destroy((Sprite) wedge.refs[4]);
        }

        // closeStream handles refs[1] to refs[5] and calls updateProgress on refs[4] when that
        // slot is still set.
        BlackjackEngine.closeStream(wedge);

    } //releaseResources

    /**
     * Kind 21 asks its timer in refs[2]. Kind 77 counts as unlocked only when limit is 0 and
     * ints[1] is nonzero. Every other kind is locked while spare is nonzero, read under
     * StateMachine's shared lock.
     */
    public static boolean isLocked(Sprite vec) {
        switch (vec.kind) {
            case 21:
                return BlackjackEngine.isLocked((Sprite) vec.refs[2]);
            case 77:
                if (vec.limit == 0 && vec.ints[1] != 0) {
                    return false;
                }
                return true;
            default:
                synchronized (StateMachine.lock()) {
                    return vec.spare != 0;
                }
        }
    } //isLocked

    /**
     * Changes the active state in shorts[1] and fires -126 with the new value; a call that matches
     * the stored state does nothing.
     */
    public static void setActiveFlag(boolean staa, Sprite vec) {
        if ((staa ? 1 : 0) != vec.shorts[1]) {
            // On deactivation, a held press (shorts[2]) is released first and -125 is fired with
            // 3, and the highlight is removed. Listeners therefore see the press end before -126
            // reports the inactive state.
            if (!staa) {
                if (vec.shorts[2] != 0) {
                    Buffer.setPressed(false, vec);
                    StateMachine.fire(vec, -125, 3, vec);
                }
                AppState.setHighlight(false, false, vec);
            }
            vec.shorts[1] = (short) (staa ? 1 : 0);
            StateMachine.fire(vec, -126, staa ? 1 : 0, vec);
            // A node that goes inactive while it has focus gets its view refreshed.
            if (vec.shorts[1] == 0 && Buffer.hasFocus(vec)) {
                AppState.refreshView(vec);
            }
        }
    } //setActiveFlag

    /**
     * Opens a dialog for a hand. It first clears option 41 for kind 119 or option 39 for other
     * kinds on the game's options node at refs[10].refs[10]. It then builds a kind-138 node from
     * the hand, the hand's refs[6] and var, and shows it.
     */
    public static void openInsurance(Sprite var, Sprite hand) {
        Sprite w = (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[10];
        BlackjackEngine.setBit(hand.kind != 119 ? 39 : 41, false, w);
        Sprite e = new Sprite(hand, (Sprite) hand.refs[6], var, 138);
        // Stored in refs[8], the child slot that hasChildAction forwards events to and
        // clearChildren disposes.
        hand.refs[8] = e;
        Buffer.show(e);
    } //openInsurance

    /**
     * Merges seat second into seat first. The first seat keeps its ints[1] mode and its amount
     * becomes the sum of both ints[0] amounts, while the second seat is set to mode 1 with amount
     * 0. Example: 50 and 30 become 80 and 0.
     */
    private static void rearrangeHands(int first, int second, Sprite player) {
        Sprite hand = ((Sprite[]) player.refs[13])[first];
        StateMachine.setSeat(first, hand.ints[1], hand.ints[0] + ((Sprite[]) player.refs[13])[second].ints[0], player);
        StateMachine.setSeat(second, 1, 0, player);
    } //rearrangeHands

    /**
     * Copies three style values from ko into the short array in cut.refs[4] and raises the game
     * flag when cut is visible. closeInput passes rows of the style table in refs[26].
     */
    private static void updateSlots(short[] ko, Sprite cut) {
        ((short[]) cut.refs[4])[0] = (short) ko[0];
        ((short[]) cut.refs[4])[1] = (short) ko[1];
        ((short[]) cut.refs[4])[2] = (short) ko[2];

        if (Buffer.isVisible(cut)) {
            BlackjackEngine.setFlag(true, AppState.getGame());
        }
    } //updateSlots

    /**
     * Kinds 107 and 178 need an action left and a jackpot state. Other kinds need an action left,
     * the node in refs[7] to pass StateMachine.isBlackjack and the node in refs[6] to fail it.
     * updateBalanceDisplay stops early in state 7 when this is true.
     */
    public static boolean canDouble(Sprite hand) {
        switch (hand.kind) {
            case 107:
                return BlackjackEngine.hasActionLeft(hand)
                        && StateMachine.isJackpot(hand);
            case 178:
                return BlackjackEngine.hasActionLeft(hand)
                        && StateMachine.isJackpot(hand);
            default:
                return BlackjackEngine.hasActionLeft(hand)
                        && StateMachine.isBlackjack((Sprite) hand.refs[7])
                        && !StateMachine.isBlackjack((Sprite) hand.refs[6]);
        }
    } //canDouble

    /**
     * Walks down refs[0] until a kind-17 node is found, then works under StateMachine's lock. It
     * pauses or resumes (cam) the first entry of the lock node's refs[1] array when that entry has
     * an owner. It then refreshes the up to four non-null entries of refs[0].
     */
    public static void setDealerVisible(boolean cam, Sprite glob) {
        int lop;

        if (glob.kind != 17) {
            BlackjackEngine.setDealerVisible(cam, (Sprite) glob.refs[0]);
        } else {
            synchronized (StateMachine.lock()) {
                lop = 0;
                // The loop bound 1 means only index 0 is visited.
                while (lop < 1) {
                    Sprite hand = ((Sprite[]) StateMachine.lock().refs[1])[lop++];
                    if (BlackjackEngine.getOwner(hand) != null) {
                        StateMachine.setPaused(cam, hand);
                    }
                }

                lop = 0;
                while (lop < 4) {
                    Sprite each = ((Sprite[]) glob.refs[0])[lop++];
                    if (each != null) {
                        Buffer.refresh(each);
                    }
                }
            }
        }
    } //setDealerVisible

    /**
     * Appends h bytes from the start of by at the write cursor ints[1] of the byte array in
     * refs[0] and returns h. The array is not grown, so a write past its end makes arraycopy
     * throw. When the cursor passes the high mark in ints[2], both ints[2] and ints[3] follow it.
     * Example: cursor and mark at 10, writing 5 moves all three to 15.
     */
    public static int writeBytes(byte[] by, int h, Sprite alloc) {
        System.arraycopy(by, 0, ((byte[]) alloc.refs[0]), alloc.ints[1], h);

        alloc.ints[1] += h;

        if (alloc.ints[1] > alloc.ints[2]) {
            alloc.ints[2] = alloc.ints[1];
            alloc.ints[3] = alloc.ints[1];
        }
        return h;
    } //writeBytes

    /**
     * Kind 21 forwards to its timer in refs[2]. Other kinds add lis to the Vector in refs[0] only
     * when Vector.indexOf finds no equal element, so a listener is never registered twice.
     */
    public static void addListener(Sprite lis, Sprite p) {
        if (p.kind != 21) {
            int n = ((Vector) p.refs[0]).indexOf(lis);

            if (n < 0) {
                ((Vector) p.refs[0]).addElement(lis);
            }
        } else {
            BlackjackEngine.addListener(lis, (Sprite) p.refs[2]);
        }
    } //addListener

    /**
     * For menu kinds 10, 31, 36, 73 and 119 with a equal to 1, the answer is Buffer.invalidate on
     * the menu's first entry. Every other case returns true.
     */
    public static boolean shouldRedraw(int a, Sprite c) {
        switch (c.kind) {
            case 10:
            case 31:
            case 36:
            case 73:
            case 119:
                return a == 1
                        ? Buffer.invalidate(1, ((Sprite[]) Buffer.getMenu().refs[0])[0])
                        : true;
            case 121:
                return true;
            default:
                return true;
        }
    } //shouldRedraw

    /**
     * Links set into the slot zz only while zz.phase is 0. A free slot links at once through
     * linkChild, with the slot's refs[0] as the second node. A busy slot stores set in refs[2]
     * instead; both busy branches store it the same way.
     */
    public static void placeIntoSlot(Sprite set, Sprite zz) {
        if (zz.phase == 0) {
            if (!StateMachine.isBusy(zz)) {
                BlackjackEngine.linkChild(set, (Sprite) zz.refs[0], zz);
            } else if ((Sprite) zz.refs[2] != null) {
                zz.refs[2] = set;
            } else {
                zz.refs[2] = set;
            }
        }
    } //placeIntoSlot

    /**
     * Returns the largest bet allowed. Under the max-bet flag it returns the stake tier for the
     * player's level; otherwise it returns credits plus current bet, capped at that tier and
     * raised to at least 1. Example at level 1 (tier 250): credits 100 and bet 20 give 120,
     * credits 400 give 250, and nothing at all gives 1.
     */
    public static int computeBetLimit(Sprite guide) {
        Object obj = null;
        int ok = BlackjackEngine.getStakeTier(StateMachine.getLevel(guide));
        int value = StateMachine.getCredits(guide) + AppState.getBet(guide);

        if (AppState.isMaxBet(guide, (Sprite) guide.refs[5])) {
            return ok;
        }

        if (value < 1) {
            return 1;
        }

        if (value > ok) {
            ok = ok;
        } else {
            ok = value;
        }

        return ok;
    } //computeBetLimit

    /**
     * Kind 21 forwards to its timer in refs[2]. Other kinds call AppState.notifyListener for each
     * non-null element of the Vector in refs[0], passing ds as the source. size() is re-read on
     * every pass.
     */
    public static void notifyObservers(Sprite ds) {
        if (ds.kind != 21) {
            Vector gy = (Vector) ds.refs[0];

            for (int i = 0; i < gy.size(); i++) {
                if ((Sprite) gy.elementAt(i) != null) {
                    AppState.notifyListener((Sprite) gy.elementAt(i), ds);
                }
            }
        } else {
            BlackjackEngine.notifyObservers((Sprite) ds.refs[2]);
        }
    } //notifyObservers

    /**
     * Other kinds only need positive winnings from Buffer.getWinnings. Kind 101 also needs ints[2]
     * to exceed ints[5].
     */
    public static boolean hasActionLeft(Sprite glob) {
        if (glob.kind != 101) {
            if (Buffer.getWinnings(glob) > 0) {
                return true;
            }
            return false;
        }
        if (Buffer.getWinnings(glob) > 0 && glob.ints[2] - glob.ints[5] > 0) {
            return true;
        }
        return false;
    } //hasActionLeft

    /**
     * Inserts z at index z1 of the zero-terminated short string in refs[0]. It grows the array
     * first with ensureCapacity and shifts the tail, terminator included, one place right. An
     * index past the current length does nothing.
     */
    public static void insertCard(int z1, short z, Sprite hand) {
        int q = BlackjackEngine.strLength((short[]) hand.refs[0]);

        if (z1 <= q) {
            BlackjackEngine.ensureCapacity(q + 1, hand);
            // Example: "ab" (length 2) with 'x' at 1. The shift copies index 2 to 3 (the 0), then
            // 1 to 2, and the insert gives a, x, b, 0.
            for (int i = q + 1; i > z1; i--) {
                ((short[]) hand.refs[0])[i] = (short) ((short[]) hand.refs[0])[i - 1];
            }
            ((short[]) hand.refs[0])[z1] = z;
        }

    } //insertCard

    /**
     * Returns the first of the ints[1] items in refs[4] that is visible and whose refs[1] lies
     * inside the view in refs[7]. With no match it returns item 0, which may be null when the
     * array is empty.
     */
    public static Sprite findHandFor(Sprite box) {
        Sprite[] vec = (Sprite[]) box.refs[4];
        int i = 0;
        while (i < box.ints[1]) {
            if (Buffer.isVisible(vec[i])
                    && Buffer.contains((Sprite) vec[i].refs[1],
                            (Sprite) box.refs[7])) {
                return vec[i];
            }
            i++;
        }
        return vec[0];
    } //findHandFor

    /**
     * Stores a rectangle at the origin with the width and height from leftinit[0] and leftinit[1]
     * in refs[0]; leftinit[2] does not reach the rectangle.
     */
    public static void initTable(int[] leftinit, Sprite cabinet) {
        int[] wrightinit = new int[3];
        wrightinit[0] = leftinit[0];
        wrightinit[1] = leftinit[1];
        wrightinit[2] = leftinit[2];

        short[] data = StateMachine.rect((short) 0, (short) 0, (short) leftinit[0], (short) leftinit[1]);
        cabinet.refs[0] = data;
    } //initTable

    /**
     * Binds amulet to gates (refs[1]) and ghouls (refs[3]) and clears refs[0]. It registers
     * amulet's refs[4] on the game listener list and sends action 1 to ghouls when one is given.
     * The game view is refreshed first.
     */
    public static void linkChild(Sprite gates, Sprite ghouls, Sprite amulet) {
        AppState.refreshView(AppState.getGame());
        amulet.refs[1] = gates;
        amulet.refs[3] = ghouls;
        amulet.refs[0] = null;
        BlackjackEngine.addListener((Sprite) amulet.refs[4], (Sprite) AppState.getGame().refs[6]);
        if (ghouls != null) {
            BlackjackEngine.notifyAction(1, ghouls);
        }
    } //linkChild

    /**
     * Removes evil from the chain kept by absurd. The neighbour returned by StateMachine.unlink
     * takes over evil's refs[0] link. When evil had no link, absurd.refs[2] becomes that
     * neighbour; when there is no neighbour, absurd.refs[3] takes evil's link. evil is left
     * detached, and a visible move raises the game flag.
     */
    public static void moveCard(Sprite evil, Sprite absurd) {
        Sprite game = (Sprite) evil.refs[0];
        Sprite adjust = StateMachine.unlink(evil, absurd);

        if (game == null) {
            absurd.refs[2] = adjust;
        }

        if (adjust != null) {
            adjust.refs[0] = game;
        } else {
            absurd.refs[3] = game;
        }

        evil.refs[0] = null;

        if (Buffer.isVisible(evil)) {
            BlackjackEngine.setFlag(true, AppState.getGame());
        }

    } //moveCard

    /**
     * Notifies the observers of the child dialog in refs[8], then disposes of it and clears the
     * slot. Slots 9, 6 and 7 are then cleared even when no dialog existed.
     */
    public static void clearChildren(Sprite hero) {
        if ((Sprite) hero.refs[8] != null) {
            BlackjackEngine.notifyObservers((Sprite) hero.refs[8]);
            AppState.dispose((Sprite) hero.refs[8]);
            hero.refs[8] = null;
        }

        hero.refs[9] = null;
        hero.refs[6] = null;
        hero.refs[7] = null;
    } //clearChildren

    /**
     * Resets stat and sets target -1, refs[11] to grandi, ints[0] to limit and ints[1] to 0. ninja
     * becomes its parent in refs[4], and stat goes on the game listener list.
     */
    public static void setupSplit(int limit, Sprite ninja, Sprite grandi, Sprite stat) {
        AppState.reset(stat);

        stat.target = -1;
        stat.refs[11] = grandi;
        stat.ints[0] = limit;
        stat.ints[1] = 0;

        BlackjackEngine.setParent(ninja, stat);
        BlackjackEngine.addListener(stat, (Sprite) AppState.getGame().refs[6]);
    } //setupSplit

    /**
     * Unpacks one row of codes values into bunny starting at tankstart. The header of flag holds
     * the key count in flag[0], values per row in flag[1] and bytes per value in flag[2], and the
     * data starts after the keys at 7 + flag[0]. The row is chosen by StateMachine.frameIndex.
     */
    public static void decodeRow(int nUserArg, int[] bunny, int tankstart, short[] flag) {
        short width = flag[0];
        short squaresize = flag[2];
        short codes = flag[1];
        int tableStart = 7 + width;

        // The offset starts in bytes. Example: row 2 with 3 values of 2 bytes gives 12 bytes,
        // which becomes 6 shorts past the table start below.
        int tableOffset = StateMachine.frameIndex(nUserArg, flag) * squaresize * codes;

        // Two- and four-byte values are short aligned, so the byte offset is halved into a short
        // index. One-byte values keep a byte offset and add the table start at each read.
        if (squaresize > 1) {
            tableOffset = (tableOffset >> 1) + tableStart;
        }

        int row = 0;
        while (row < codes) {
            int handlemake;
            if (squaresize == 4) {
                handlemake = flag[tableOffset++] << 16 | flag[tableOffset] & 0xffff;
            } else if (squaresize == 2) {
                handlemake = flag[tableOffset];
            } else {
                // two bytes are packed per short, high byte first
                handlemake = (byte) (flag[tableStart + (tableOffset >> 1)] >> ((~tableOffset & 1) << 3));
            }
            // Each value moves the offset one unit. The four-byte branch has already moved once,
            // so each of its values uses two shorts, while one-byte values move one byte.
            tableOffset++;
            bunny[row + tankstart] = handlemake;
            row++;
        }

    } //decodeRow

    /**
     * Follows the chain to a kind-72 node and stores gameid at index error of its int array. Kind
     * 123 follows refs[0] and every other kind follows refs[5]. A chain that never reaches kind 72
     * recurses until it fails.
     */
    public static void setValueAt(int error, int gameid, Sprite rows) {
        switch (rows.kind) {
            case 72:
                ((int[]) rows.refs[0])[error] = gameid;
                break;
            case 123:
                BlackjackEngine.setValueAt(error, gameid, (Sprite) rows.refs[0]);
                break;
            default:
                BlackjackEngine.setValueAt(error, gameid, (Sprite) rows.refs[5]);
                break;

        }
    } //setValueAt

    /**
     * Returns a byte size for a node. Kind 8 is 8 plus the sizes of its ints[0] children in
     * refs[0]. Kind 70 is the stream total in ints[1]. Others are 4 plus their Buffer capacity.
     * Example: a kind-8 node with two children of capacity 16 and 32 gives 8 + 20 + 36 = 64.
     * seekTo uses the kind-70 result as the end of data.
     */
    public static int countCards(Sprite action) {
        int size = 0;

        switch (action.kind) {
            case 8:
                size = 8;
                int n = 0;

                while (n < action.ints[0]) {
                    Sprite b = ((Sprite[]) action.refs[0])[n++];
                    size += BlackjackEngine.countCards(b);
                }
                break;
            case 70:
                size = action.ints[1];
                break;
            default:
                size = 4 + Buffer.capacity(action);
                break;

        }

        return size;

    } //countCards

    /**
     * Linear congruential generator with multiplier 214013 and increment 2531011; its seed is
     * AppState.root.ints[0].
     */
    public static int nextRandom(boolean l) {
        int p = AppState.root.ints[0];
        if (!l) {
            // With l false, the full 64-bit product is formed and its low 32 bits become the next
            // seed. The result is bits 32 to 62, always non-negative. Example: seed 0 returns 0
            // and leaves 2531011.
            long hn = p * 214013L + 2531011L;
            p = (int) (hn >> 32) & 2147483647;
            AppState.root.ints[0] = (int) hn;
            return p;
        }
        // With l true, the arithmetic wraps at 32 bits and bits 16 to 30 are returned, in 0 to
        // 32767. Example: seed 0 gives 2531011 and returns 38.
        p = p * 214013 + 2531011;
        AppState.root.ints[0] = p;
        return (p >> 16) & 32767;
    } //nextRandom

    /**
     * For kind 90 only, calls computeSplitOk with -64 on the node at refs[10].refs[4] and ignores
     * the result, then invalidates the menu's first entry; other kinds return at once.
     */
    public static void releaseNode(Sprite mess) {
        if (mess.kind != 90) {
            return;
        }

        BlackjackEngine.computeSplitOk(-64, (Sprite) ((Sprite) mess.refs[10]).refs[4]);

        Buffer.invalidate(1, ((Sprite[]) Buffer.getMenu().refs[0])[0]);

    } //releaseNode

    /**
     * Gives the track in refs[3] two keyframes: the value shown now (ints[0]) at time 0 and w at
     * time 500. updateBalanceDisplay also sets its timer to 500, so a shown number runs from old
     * to new over that span.
     */
    private static void shuffleDeck(int w, Sprite beth) {
        int[] wh = new int[1];
        wh[0] = beth.ints[0];
        int[] nw = new int[1];
        nw[0] = w;

        AppState.setKeyframe(0, (short) 0, wh, (short[]) beth.refs[3]);
        AppState.setKeyframe(1, (short) 500, nw, (short[]) beth.refs[3]);
    } //shuffleDeck

    /**
     * ints[4] of -1 means nothing to apply. Otherwise the value becomes the duration of the first
     * timer in refs[10], and that timer is started.
     */
    public static void applyHandChanges(Sprite cur) {
        if (cur.ints[4] == -1) {
            return;
        }
        ((Sprite[]) cur.refs[10])[0].ints[1] = cur.ints[4];
        AppState.startTimer(((Sprite[]) cur.refs[10])[0]);
    } //applyHandChanges

    /**
     * Copies the five reference shorts in refs[7] into refs[0] of the node at refs[6] and sets
     * shorts[3] to 5. Both arrays must hold at least five entries.
     */
    public static void resetRoundState(Sprite stick) {
        for (int i = 0; i < 5; i++) {
            ((short[]) ((Sprite) stick.refs[6]).refs[0])[i] = ((short[]) stick.refs[7])[i];
        }
        stick.shorts[3] = 5;
    } //resetRoundState

    /**
     * Forwards to Buffer.measure with the nodes in refs[0] and refs[1] and its fifth argument
     * fixed to true.
     */
    public static int payoutFor(short outcome, boolean e, boolean extra, Sprite ket) {
        return Buffer.measure((Sprite) ket.refs[0], outcome, e, extra, true, (Sprite) ket.refs[1]);
    } //payoutFor

    /**
     * Computes the standard reflected CRC-32 of msb bytes of buf starting at offset b and returns
     * the 32-bit result in the low bits of a long.
     */
    public static long crc32(byte[] buf, int b, int msb) {
        long[] i = new long[256];
        long n = 0;
        int k = 0;

        // The 256-entry lookup table is rebuilt on every call from polynomial 0xEDB88320, which
        // takes 2048 shift steps before any data is read.
        for (k = 0; k < 256; k++) {
            n = k;
            for (int j = 0; j < 8; j++) {
                if ((n & 1L) != 0) {
                    n = 3988292384L ^ (n >> 1);
                } else {
                    n = n >> 1;
                }
            }
            i[k] = n;
        }

        long c = 4294967295L;

        for (int m = b; m < msb + b; m++) {
            // The & 255 drops the sign extension of Java's signed bytes before indexing the table.
            c = i[(int) ((c ^ buf[m]) & 255)] ^ (c >> 8);
        }

        // Final inversion; a zero-length range returns 0 because the all-ones start is inverted
        // straight back.
        return c ^ 4294967295L;
    } //crc32

    /**
     * Grows the zero-terminated short array in refs[0] so it can hold amount + 1 entries. The new
     * length is a multiple of 16 strictly above amount + 1 rounded down. Example: amount 20 or
     * amount 15 both give 32. A big enough array is left as it is.
     */
    public static void ensureCapacity(int amount, Sprite beast) {
        if (amount + 1 > Buffer.capacity(beast)) {
            short[] temp = (short[]) beast.refs[0];
            beast.refs[0] = new short[(((amount + 1) >> 4) + 1) << 4];

            int k = 0;
            // The copy stops right after the zero terminator, so the old array must contain one.
            while (true) {
                short v = (short) temp[k];
                ((short[]) beast.refs[0])[k] = v;
                if (v == 0) {
                    return;
                }
                k++;
            }
        }
    } //ensureCapacity

    /**
     * Kinds other than 18 only mark themselves dirty. Kind 18 shows each of the five cards of the
     * active hand from refs[23] in the matching card view of refs[11], from card 4 down to 0.
     */
    private static void resetTable(Sprite flush) {
        if (flush.kind != 18) {
            StateMachine.setDirty(true, flush);
        } else {
            Sprite p = StateMachine.activeHand((Sprite) flush.refs[23]);
            for (int i = 4; i >= 0; i--) {
                Sprite hand = ((Sprite[]) flush.refs[11])[i];
                AppState.showCard(StateMachine.cardAt(i, p), hand);
            }
        }
    } //resetTable

    /**
     * True when the nodes in refs[1] and refs[7] both exist and are loaded; isLoaded uses it as
     * the shared check for kinds 10, 36, 73 and 119.
     */
    private static boolean isSplittable(Sprite block) {
        Sprite temp = (Sprite) block.refs[1];
        if (temp != null && BlackjackEngine.isLoaded(temp)) {
            temp = (Sprite) block.refs[7];
            if (temp != null && BlackjackEngine.isLoaded(temp)) {
                return true;
            }
        }
        return false;
    } //isSplittable

    /**
     * Changes the pressed state only while the node is active (shorts[1] nonzero) and the state
     * actually changes, firing -125 with 1 or 0 after Buffer.setPressed.
     */
    public static void setAnimationFlag(boolean qew, Sprite tile) {
        if (tile.shorts[1] != 0
                && (qew ? 1 : 0) != tile.shorts[2]) {
            Buffer.setPressed(qew, tile);
            StateMachine.fire(tile, -125, qew ? 1 : 0,
                    tile);
        }
    } //setAnimationFlag

    /**
     * Reports a node that is neither idle nor ready. For kinds other than 33, that is any phase
     * byte except 0 and 6. makeSeat sets 1 when it queues a load, and isLoaded counts phase 6 as
     * done for kind 176. Kind 33 reports whether refs[1] is set.
     */
    public static boolean isEmptyFlag(Sprite large) {
        if (large.kind != 33) {
            if ((byte) large.phase != 6 && (byte) large.phase != 0) {
                return true;
            }
            return false;
        }
        if ((Sprite) large.refs[1] != null) {
            return true;
        }
        return false;
    } //isEmptyFlag

    /**
     * Tests for five ranks in a row. array counts cards per rank, and stand is the number of wild
     * cards settleEach has set aside. The method finds the most ranks present in any window of
     * five consecutive ranks and returns true when that count plus stand is exactly 5.
     */
    public static boolean isBadHandCheck(byte[] array, int stand, Sprite bitter) {
        int bad = 0;

        // Window x covers ranks x to x+4, for x from 0 to 8. A rank counts only when its tally is
        // exactly 1.
        for (int x = 0; x <= 8; x++) {
            int y = 0;
            for (int i = 4; i >= 0; i--) {
                if (array[x + i] == 1) {
                    y++;
                }
            }
            if (y > bad) {
                bad = y;
            }
        }

        // the ace also counts below the two
        if (array[12] == 1) {
            int y = 1;
            for (int x = 0; x <= 3; x++) {
                if (array[x] == 1) {
                    y++;
                }
            }
            if (y > bad) {
                bad = y;
            }
        }

        // Example: ranks 3, 4, 5 and 6 present with one wild card; window 3 counts 4, and 4 + 1 =
        // 5 gives true.
        if (bad + stand == 5) {
            return true;
        }
        return false;
    } //isBadHandCheck

    /**
     * Sets phase to 1 when egy is true or on the first call that finds ints[2] and limit both 0.
     * That call also sets limit to 1, so later calls follow egy alone.
     */
    public static void updateStatus(boolean egy, Sprite lya) {
        int c = (lya.ints[2] == 0 && lya.limit == 0) ? 1 : 0;

        if (c != 0) {
            lya.limit = 1;
        }

        lya.phase = (short) ((c != 0 || egy) ? 1 : 0);
    } //updateStatus

    /**
     * Kind 25 forwards to refs[0]. Other kinds return mask narrowed to short, read under
     * StateMachine's lock.
     */
    public static short getRank(Sprite has) {
        if (has.kind != 25) {
            synchronized (StateMachine.lock()) {
                return (short) has.mask;
            }
        } else {
            return BlackjackEngine.getRank((Sprite) has.refs[0]);
        }
    } //getRank

    /**
     * For kind 35 only, lays the node out again when flags is set and the width cached in
     * shorts[2] no longer equals the current width; setSlotCard calls it after each move.
     */
    public static void updateFlags(Sprite bye) {
        if (bye.kind != 35) {
            return;
        }

        if (bye.flags == 0 || bye.shorts[2] == AppState.getWidth(bye)) {
            return;
        }
        StateMachine.relayout(bye);
    } //updateFlags

    /**
     * Clears all three result seats. It disables each button in refs[23] and copies style row 0 of
     * the table in refs[26] into each seat of refs[18]. closeInput case 129 uses row 0 for a seat
     * whose outcome is 0, so this returns every seat to that look.
     */
    public static void setOwnerBits(Sprite igo) {
        short[] ind = ((short[][]) igo.refs[26])[0];
        for (int j = 2; j >= 0; j--) {
            Buffer.setEnabled(false,
                    ((Sprite[]) igo.refs[23])[j]);
            BlackjackEngine.updateSlots(ind,
                    ((Sprite[]) igo.refs[18])[j]);
        }
    } //setOwnerBits

    /**
     * Returns the first index at or after tool where tag occurs in the zero-terminated string in
     * refs[0], or -1. The search stops before the terminator, so a tag of 0 is never found.
     */
    public static int indexOfCard(short tag, int tool, Sprite has) {
        int yar = BlackjackEngine.strLength((short[]) has.refs[0]);
        for (int iop = tool; iop < yar; iop++) {
            if (((short[]) has.refs[0])[iop] == tag) {
                return iop;
            }
        }
        return -1;
    } //indexOfCard

    /**
     * Creates a node around hotliner's short array and copies player's text into it with
     * StateMachine.copyText.
     */
    public static Sprite copyCardData(Sprite player, Sprite hotliner) {
        short[] ji = (short[]) player.refs[0];
        Sprite ant = new Sprite((short[]) hotliner.refs[0]);
        StateMachine.copyText(ji, ant);
        return ant;
    } //copyCardData

    /**
     * Returns Buffer.canAct(call, mud) for every kind.
     */
    public static boolean computeSplitOk(int call, Sprite mud) {
        if (mud.kind != 158) {
            return Buffer.canAct(call, mud);
        }
        return Buffer.canAct(call, mud);
    } //computeSplitOk

    /**
     * Removes big entries starting at index beast from the zero-terminated string in refs[0]. It
     * moves the tail left one entry at a time until the terminator has been moved. Example: a, b,
     * c, d, 0 with beast 1 and big 2 becomes a, d, 0.
     */
    public static void shiftCards(int beast, int big, Sprite dream) {
        do {
            ((short[]) dream.refs[0])[beast] = (short) ((short[]) dream.refs[0])[beast + big];
        } while (((short[]) dream.refs[0])[beast++] != 0);
    } //shiftCards

    /**
     * Moves a node to x mebi and y gibi (spare and mask) and lets updateFlags relayout a kind-35
     * node. Visibility is checked both before and after the move, and each check that finds the
     * node visible raises the game flag.
     */
    public static void setSlotCard(short mebi, short gibi, Sprite kibi) {
        if (Buffer.isVisible(kibi)) {
            BlackjackEngine.setFlag(true, AppState.getGame());
        }

        kibi.spare = mebi;
        kibi.mask = gibi;

        BlackjackEngine.updateFlags(kibi);

        if (Buffer.isVisible(kibi)) {
            BlackjackEngine.setFlag(true, AppState.getGame());
        }

    } //setSlotCard

    /**
     * Writes or reads a single record of the record store named by Buffer.storeName.
     */
    public static byte[] loadRecordStore(Sprite amp, byte[] buffer, int size, boolean delete) {
        RecordStore rs = null;
        String name = Buffer.storeName(amp);

        // delete is also the write switch. True deletes the store (a missing store is ignored) and
        // reopens it with create allowed, then writes buffer as a new record. False opens the
        // existing store without creating it and reads.
        if (delete) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception ignore) {
            }
        }

        try {
            rs = RecordStore.openRecordStore(name, delete);
            if (delete) {
                // A size of -1 writes the whole buffer.
                size = size == -1 ? buffer.length : size;
                rs.addRecord(buffer, 0, size);
            } else {
                // The read takes the record with id getNextRecordID() - 1, the most recently added
                // one; a store written by this method holds exactly one record.
                buffer = rs.getRecord(rs.getNextRecordID() - 1);
            }
        } catch (Exception ise) {
            // A failed write returns null; a failed read returns the caller's buffer unchanged.
            if (delete) {
                buffer = null;
            }
        }

        // Closing has its own try so a close failure never changes the result.
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ignore) {
        }

        return buffer;
    } //loadRecordStore

    /**
     * Creates the kind-56 node in AppState.root.refs[1] on first use and returns the same node
     * afterwards; dispatchEvent case 65 calls it only for that side effect.
     */
    public static Sprite getDealer() {
        Sprite m = AppState.root;
        if ((Sprite) m.refs[1] == null) {
            m.refs[1] = new Sprite(56);
        }
        return (Sprite) m.refs[1];
    } //getDealer

    /**
     * Returns the jackpot bonus for the player's level: a fixed table for most kinds and
     * getBetLimitTier for kind 178. Levels outside 0 to 6 throw ArrayIndexOutOfBoundsException.
     * settleEach adds it to a kind-107 win.
     */
    public static int getSplitLimit(Sprite hotline) {
        if (hotline.kind != 178) {
            return new int[]{10000, 10000, 25000, 100000, 500000, 1500000, 1500000}[StateMachine.getLevel(hotline)];
        }
        return BlackjackEngine.getBetLimitTier(StateMachine.getLevel(hotline));
    } //getSplitLimit

    /**
     * Fires -115 at the node in the game's refs[5] once, then sets the game's shorts[3] to 1.
     * Later calls return at once until shorts[3] is reset to 0.
     */
    public static void settleRound() {
        Sprite table = AppState.getGame();
        if (table.shorts[3] != 0) {
            return;
        }

        Sprite next = (Sprite) table.refs[5];
        if (next != null) {
            StateMachine.fire(next, -115, -1, next);
        }
        table.shorts[3] = 1;
    } //settleRound

    /**
     * Kind 101 forwards to refs[8]; other kinds are ready while ints[0] is at most 78.
     */
    public static boolean isHandReady(Sprite chaser) {
        if (chaser.kind != 101) {
            if (chaser.ints[0] <= 78) {
                return true;
            }
            return false;
        }
        return BlackjackEngine.isHandReady((Sprite) chaser.refs[8]);
    } //isHandReady

    /**
     * Stops the timer first so the new values are not read while it runs, then sets ints[0],
     * ints[1] and ints[4] and marks ints[3] with 1.
     */
    public static void setProgress(int nt, int zillion, int llong, Sprite stint) {
        Buffer.stopTimer(stint);
        stint.ints[4] = llong;
        stint.ints[0] = nt;
        stint.ints[3] = 1;
        stint.ints[1] = zillion;
    } //setProgress

    /**
     * The int array in refs[0] stores three ints per entry; this sets the middle one. Example:
     * value 2 writes index 7.
     */
    public static void setCardCount(Sprite card, int value, int to) {
        ((int[]) card.refs[0])[value * 3 + 1] = to;
    } //setCardCount

    /**
     * Requires Buffer.isFlush to pass first, then counts which of ranks 8 to 12 are present. It
     * returns true when that count plus condition (the wild cards) is exactly 5. settleEach calls
     * it with 0 wilds before anything else and again in the ranking loop with the real wild count.
     */
    private static boolean isBadHand(byte[] card, byte[] suit, int condition, Sprite brian) {
        if (!Buffer.isFlush(card, suit, condition, brian)) {
            return false;
        }
        int abhi = 0;
        for (int i = 8; i <= 12; i++) {
            if (card[i] == 1) {
                abhi++;
            }
        }

        if ((abhi + condition == 5)) {
            return true;
        }
        return false;
    } //isBadHand

    /**
     * Refreshes the view of refs[4] and re-enables the node in refs[6] when there is one.
     */
    public static void finishRound(Sprite shovel) {
        AppState.refreshView((Sprite) shovel.refs[4]);
        if ((Sprite) shovel.refs[6] != null) {
            Buffer.setEnabled(true,
                    (Sprite) shovel.refs[6]);
        }
    } //finishRound

    /**
     * Owner, count and playable below follow the same pattern: a wrapping kind (25 here, 123 for
     * the next two) forwards to refs[0], and every other kind answers from its own slot (refs[1],
     * ints[3] and spare nonzero).
     */
    public static Sprite getOwner(Sprite ps) {
        if (ps.kind != 25) {
            return (Sprite) ps.refs[1];
        }
        return BlackjackEngine.getOwner((Sprite) ps.refs[0]);
    } //getOwner

    public static int getCount(Sprite other) {
        if (other.kind != 123) {
            return other.ints[3];
        }
        return BlackjackEngine.getCount((Sprite) other.refs[0]);
    } //getCount

    public static boolean isPlayable(Sprite bnt) {
        if (bnt.kind != 123) {
            return bnt.spare != 0;
        }
        return BlackjackEngine.isPlayable((Sprite) bnt.refs[0]);
    } //isPlayable

    /**
     * The table and the player below are both read from the game's refs[10] node, slots 7 and 9;
     * the player node also holds the style table handleMenuSelect uses.
     */
    public static Sprite getTable() {
        return (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[7];
    } //getTable

    public static Sprite getPlayer() {
        return (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[9];
    } //getPlayer

    /**
     * setBit and setOptionAlt both forward unchanged to StateMachine.setOption. Callers pass the
     * game's options node, refs[10].refs[10], with false to clear an option.
     */
    public static void setBit(int d, boolean cd, Sprite done) {
        StateMachine.setOption(d, cd, done);
    } //setBit

    public static void setOptionAlt(int seat, boolean last, Sprite uno) {
        StateMachine.setOption(seat, last, uno);
    } //setOptionAlt

    /**
     * Sets the reference and value of ee and zeroes spare and limit.
     */
    public static void initState(Sprite k, int kill, Sprite ee) {
        ee.refs[0] = k;
        ee.ints[0] = kill;
        ee.spare = 0;
        ee.limit = 0;
    } //initState

    /**
     * Stops the channel in refs[0] and unbinds its track through bindTrack(null).
     */
    public static void resetPlayer(Sprite cube) {
        AppState.stop((Sprite) cube.refs[0]);
        BlackjackEngine.bindTrack(null, (Sprite) cube.refs[0]);
    } //resetPlayer

    /**
     * True when ints[2] is 2 or 3; dispatchEvent case 65 uses it, and the same ints[2] also takes
     * part in that case's other tests.
     */
    private static boolean isComplete(Sprite door) {
        if (door.ints[2] == 2 || door.ints[2] == 3) {
            return true;
        }
        return false;
    } //isComplete

    /**
     * Width of a list's content measured from the selected item: right edge of the last item minus
     * the x of the item findHandFor returns. Example: last item at 120 with width 30 and the
     * selected item at 20 give 130. refreshBet compares it with the view width.
     */
    public static short getSeatState(Sprite temp) {
        Sprite son = StateMachine.lastItem(temp);
        return (short) (Buffer.getX(son)
                + AppState.getWidth(son)
                - Buffer.getX(BlackjackEngine.findHandFor(temp)));
    } //getSeatState

    /**
     * Builds the text of a number with an explicit sign: the magnitude goes through
     * StateMachine.numberText, and a '-' or '+' (45 or 43) is inserted at index 1. Zero gets no
     * sign. For Integer.MIN_VALUE the negation overflows, so numberText still receives a negative
     * value.
     */
    public static Sprite makeNumber(int number) {
        boolean neg = (number < 0) ? true : false;

        if (neg) {
            number = -number;
        }

        Sprite i = StateMachine.numberText(number);

        if (number != 0) {
            BlackjackEngine.insertCard(1, (short) (neg ? 45 : 43), i);
        }

        return i;
    } //makeNumber

    /**
     * Pre-increments the count in ints[0] and stores at that index, so ints[0] always holds the
     * last used index; a count that starts at 0 leaves index 0 unused.
     */
    public static void appendInt(int num, Sprite ptr) {
        ((int[]) ptr.refs[0])[++ptr.ints[0]] = num;
    } //appendInt

    /**
     * Normalizes one character for display. Soft hyphen (173) becomes '-' when egs is set and 0
     * otherwise. No-break space (160) and 30 become a space. Line feed, carriage return, 29, 31
     * and 255 become 0. All others pass unchanged.
     */
    public static short filterChar(short ch, boolean egs, Sprite lollipop) {
        switch (ch) {
            case 173:
                ch = egs ? (short) 45 : (short) 0;
                break;
            case 30:
            case 160:
                ch = 32;
                break;
            case 10:
            case 13:
            case 31:
            case 29:
            case 0xff:
                ch = 0;
                break;

        }
        return ch;
    } //filterChar

    /**
     * Returns ints[1]; vibrateFor reads a negative value here on a timer as the cue to use the
     * engine's own delay.
     */
    public static int getBetCount(Sprite pe) {
        return pe.ints[1] << 0;
    } //getBetCount

    /**
     * Kind 60 answers with phase and every other kind with limit; getChildSeat passes the player's
     * value as makeSeat's style.
     */
    public static short getShortField(Sprite tie) {
        return (tie.kind != 60) ? tie.limit : tie.phase;
    } //getShortField

    /**
     * True only when the state node's ints[1] is 0, 1, 2, 3 or 9.
     */
    public static boolean isPlayableRank(Sprite poly) {
        int jp = AppState.getState(poly).ints[1];
        if (jp != 3 && jp != 9 && jp != 2 && jp != 1 && jp != 0) {
            return false;
        }
        return true;
    } //isPlayableRank

    /**
     * Resolves the resource dp through makeSeat with the player's style value and the shared pool.
     */
    public static Sprite getChildSeat(int dp) {
        return BlackjackEngine.makeSeat(dp, (short) BlackjackEngine.getShortField(BlackjackEngine.getPlayer()), 0, AppState.getPool());
    } //getChildSeat

    /**
     * Shows did exactly when neg is nonzero and gives its refs[0] the icon neg.
     */
    public static void setStatusFlag(int neg, Sprite did) {
        AppState.setVisible(neg != 0, did);
        AppState.setIcon((short) neg, (Sprite) did.refs[0]);
    } //setStatusFlag

    /**
     * True only when a child dialog exists in refs[8] and accepts the posted event.
     */
    public static boolean hasChildAction(int mods, Sprite remain) {
        if ((Sprite) remain.refs[8] != null
                && AppState.postEvent(mods, (Sprite) remain.refs[8])) {
            return true;
        }
        return false;
    } //hasChildAction

    /**
     * Sets one bit by index. Example: bit 3 on 0x01 gives 0x09.
     */
    public static byte setBitByte(int bit, byte all) {
        return (byte) (all | (1 << bit));
    } //setBitByte

    /**
     * Closes the stream in refs[2] and clears the slot even when close fails. A null stream raises
     * a NullPointerException that is caught and printed like any other failure.
     */
    public static void closeStreamSafely(Sprite roll) {
        try {
            ((InputStream) roll.refs[2]).close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        roll.refs[2] = null;
    } //closeStreamSafely

    /**
     * True only for kind 141 with a nonzero phase.
     */
    public static boolean isRecordPending(Sprite loud) {
        if (loud.kind != 141) {
            return false;
        }

        return loud.phase != 0;
    } //isRecordPending

    /**
     * Enables each of the five views in qui whose card is marked held in the round node
     * next.refs[23], and disables the rest, from index 4 down to 0.
     */
    private static void updateSeatSlots(Sprite[] qui, Sprite next) {
        Sprite etc = (Sprite) next.refs[23];
        for (int i = 4; i >= 0; i--) {
            Buffer.setEnabled(
                    AppState.isHeld(i, etc),
                    qui[i]);
        }
    } //updateSeatSlots

    /**
     * Notifies uap through AppState.notifyListener with the game's listener node in refs[6].
     */
    public static void updateProgress(Sprite uap) {
        AppState.notifyListener(uap, (Sprite) AppState.getGame().refs[6]);
    } //updateProgress

    /**
     * Returns item id of the list array in refs[4] without bounds checks.
     */
    public static Sprite getChildAt(int id, Sprite list) {
        return ((Sprite[]) list.refs[4])[id];
    } //getChildAt

    /**
     * Routes an input to the screen ex by kind and returns true when it was handled. Each case
     * either acts on specific key and value pairs, or passes the event on to StateMachine, Buffer,
     * AppState, a child list or handleChildEvent. Kinds 91, 101, 107, 128, 146 and 178 are
     * wrappers that repeat the call on their screen in refs[4]. Kinds not listed return false.
     */
    public static boolean dispatchEvent(Sprite event, int key, int vol, Sprite ex) {
        switch (ex.kind) {
            case 3:
            case 26: {
                boolean day2 = false;
                // Confirms only in phase 3, for key 1 whose value equals the code stored in
                // ints[1] of the node at refs[4]; any other input goes to StateMachine.handleKey.
                if (StateMachine.getPhase(ex) == 3 && key == 1
                        && vol == ((Sprite) ex.refs[4]).ints[1] + 0) {
                    AppState.confirm(ex);
                    day2 = true;
                }
                if (day2
                        || StateMachine.handleKey(event, key, vol, ex)) {
                    return true;
                }
                return false;
            }
            case 5:
            case 9:
            case 22:
            case 44:
            case 47:
            case 58:
            case 121:
            case 126:
            case 131:
            case 134:
            case 152:
                return StateMachine.handleEvent(event, key, vol, ex);
            case 10: {
                boolean day = false;
                Sprite spr = (Sprite) ex.refs[6];

                // Key 9 carries a menu choice in vol. 0 cancels, 3, 11, 9 and 17 count the cards
                // to replace, and 2 and 8 begin the round. Every choice closes the menu.
                if (key == 9) {
                    if (vol == 0) {
                        Buffer.cancel(ex);
                    } else if (vol == 3
                            || vol == 11
                            || vol == 9
                            || vol == 17) {
                        Sprite pla = StateMachine.activeHand((Sprite) ex.refs[6]);
                        int first = 0;
                        for (int i = 4; i >= 0; i--) {
                            if (AppState.isHeld(i, pla)) {
                                first++;
                            }
                        }
                        // held counts up, so 5 minus it is the number of cards being replaced. The
                        // option cleared is the base (27 for 9 or 17, 32 otherwise) plus that
                        // number minus 1. Example: vol 3 with two cards held replaces three and
                        // clears option 34.
                        first = 5 - first;
                        if (first > 0) {
                            int v = ((vol == 9 || vol == 17) ? 27 : 32) + first - 1;
                            BlackjackEngine.setBit(v, false,
                                    (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[10]);
                        }
                    } else if (vol == 2
                            || vol == 8) {
                        AppState.beginRound(ex);
                    }
                    StateMachine.closeMenu(ex);
                    day = true;
                } else if (key == 2) {
                    AppState.commitHand(spr);
                    BlackjackEngine.closeInput(ex);
                    day = true;
                }

                if (day || BlackjackEngine.handleChildEvent(event, key, vol, ex)) {
                    return true;
                }
                return false;
            }
            case 13:
            case 28: {
                boolean d2 = StateMachine.handleEvent(event, key, vol, ex);
                // Only when StateMachine declines: key -128 from a kind-84 child with vol 1
                // attaches the entries chosen by the child's shorts[5] code.
                if (!d2 && key == -128 && event instanceof Sprite && StateMachine.isKindOf(((Sprite) event).kind, (short) 84)
                        && vol == 1) {
                    BlackjackEngine.updateSeatHands(BlackjackEngine.keyToAction((int) event.shorts[5]), ex);
                    d2 = true;
                }
                return d2;
            }
            case 18:
                if (Buffer.handleEvent(event, key, vol, ex)) {
                    return true;
                }
                return false;
            // Keys -121 to -119 with vol 3 or 4 adjust the control in refs[2]. The case returns
            // false even then, so the caller still treats the event as unhandled.
            case 23:
                if ((key == -121 || key == -120
                        || key == -119)
                        && (vol == 3 || vol == 4)) {
                    StateMachine.adjust(vol, key, (Sprite) ex.refs[2]);
                }
                return false;
            case 31: {
                boolean da2 = StateMachine.handleEvent(event, key, vol, ex);

                // Key -127 from a kind-84 child with target -1 shows the first node of refs[3] for
                // vol 1 and hides it otherwise.
                if (key == -127
                        && event instanceof Sprite
                        && StateMachine.isKindOf(((Sprite) event).kind, (short) 84)) {
                    if ((byte) event.target == -1) {
                        Sprite tshter = ((Sprite[]) ex.refs[3])[0];
                        AppState.setVisible(vol == 1, tshter);
                    }
                } else if (key == -111
                        && vol == 1) {
                    // Key -111 with vol 1 looks up the child at index event.ints[2] of the event's
                    // list. If its target is not -1, its shorts[5] code is posted to ex and
                    // becomes the result.
                    Sprite cablam = BlackjackEngine.getChildAt(event.ints[2], event);

                    if ((byte) cablam.target != -1) {
                        da2 = AppState.postEvent(cablam.shorts[5], ex);
                    }
                }
                return da2;
            }
            case 34:
            case 46:
            case 98:
            case 117:
            case 125:
            case 155:
                return StateMachine.handleEvent(event, key, vol, ex);
            case 36: {
                boolean pos = false;
                // Key 8 carries a menu choice. 0 opens a kind-23 dialog into refs[8], 1 cancels, 2
                // begins the round and 3 clears option 24. Every choice closes the menu.
                if (key == 8) {
                    if (vol == 0) {
                        Sprite boop = new Sprite(ex, (Sprite) ex.refs[6], 10, 23);
                        ex.refs[8] = boop;
                        Buffer.show(boop);
                    } else if (vol == 1) {
                        Buffer.cancel(ex);
                    } else if (vol == 2) {
                        AppState.beginRound(ex);
                    } else if (vol == 3) {
                        BlackjackEngine.setBit(24, false,
                                (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[10]);
                    }

                    StateMachine.closeMenu(ex);
                    pos = true;
                }
                if (pos || BlackjackEngine.handleChildEvent(event, key, vol, ex)) {
                    return true;
                }
                return false;
            }
            case 42: {
                // The child at index 5 of refs[2] gets the event first; StateMachine only sees it
                // when the child declines. Case 115 does the same with index 4.
                boolean kb = AppState.handleEvent(event, key, vol, (Sprite) StateMachine.get(5, (Sprite) ex.refs[2]));
                if (kb) {
                    return true;
                } else {
                    return StateMachine.handleEvent(event, key, vol, ex);
                }
            }
            case 50:
            case 66:
            case 136:
            case 144:
            case 157:
            case 175:
                return StateMachine.handleKey(event, key, vol, ex);
            case 59: {
                boolean neg = false;
                // Answers the timer that enterState starts. The condition is refs[2].ints[1] equal
                // to 3, key 1 and vol equal to ints[1] + 100, the code enterState stores. It then
                // shows hint 21 at bet position 12, 20 at position 9 and hint 0 otherwise.
                if (((Sprite) ex.refs[2]).ints[1] == 3
                        && key == 1
                        && vol == ex.ints[1] + 100) {
                    int stick;
                    if (BlackjackEngine.hasBetAt(12, ex)) {
                        stick = 21;
                    } else if (BlackjackEngine.hasBetAt(9, ex)) {
                        stick = 20;
                    } else {
                        stick = 0;
                    }
                    StateMachine.showHint(stick, ex);
                    neg = true;
                }
                return neg;
            }
            case 65: {
                boolean bip = StateMachine.handleEvent(event, key, vol, ex);
                // Key -127 with vol 1 from the selected child of refs[12] rebuilds the option list
                // shaps. It fills slots 8 and 10 with the chosen entry's two texts and adds up to
                // two options. The pointer in refs[6] is moved to the first option, or disabled
                // and its marker hidden when there are none.
                if (key == -127 && vol == 1) {
                    int dex = ((Sprite) ex.refs[12]).ints[2];
                    if (dex != -1
                            && event == BlackjackEngine.getChildAt(dex, (Sprite) ex.refs[12])) {
                        Sprite moo = ((Sprite[]) ex.refs[13])[dex];
                        Sprite cabminys = (Sprite) ex.refs[2];
                        Sprite lololitai = (Sprite) StateMachine.get(8, cabminys);
                        BlackjackEngine.placeIntoSlot(new Sprite((Sprite) moo.refs[3], 168), lololitai);
                        lololitai = (Sprite) StateMachine.get(10, cabminys);
                        BlackjackEngine.placeIntoSlot(new Sprite((Sprite) moo.refs[2], 168), lololitai);

                        Sprite shaps = (Sprite) ex.refs[14];
                        Sprite sref = (Sprite) StateMachine.get(6, cabminys);
                        Sprite sref2 = (Sprite) StateMachine.get(7, cabminys);
                        Sprite she = AppState.getRules();
                        // shaps is cleared when either option node is visible; both tests may
                        // clear it.
                        if (Buffer.isVisible(sref)) {
                            Buffer.clearItems(shaps, 0);
                        }
                        if (Buffer.isVisible(sref2)) {
                            Buffer.clearItems(shaps, 0);
                        }

                        Sprite firstHand = (Sprite) moo.refs[1];
                        int og = 0;
                        // The first option gets icon -30 when the rules node's ints[2] is nonzero,
                        // isComplete holds and the first card's code is allowed; otherwise its
                        // icon is 0 and it is not added.
                        if (she.ints[2] != 0 && BlackjackEngine.isComplete(she)
                                && StateMachine.allows(AppState.cardCode(StateMachine.firstCard(firstHand)), she)) {
                            BlackjackEngine.getDealer();
                            og = -30;
                        }

                        AppState.setIcon((short) og, sref);
                        int nju = 0;
                        if (og != 0) {
                            nju = 1;
                            Buffer.addItem(shaps, sref, 0);
                        }

                        Sprite secondHand = (Sprite) moo.refs[1];
                        og = 0;
                        // Both options read moo.refs[1]. The second option gets -31 for an allowed
                        // second card. With ints[2] at 2 it gets no option, and any other nonzero
                        // ints[2] gives -24.
                        if (she.ints[2] != 0) {
                            if (BlackjackEngine.isComplete(she)
                                    && StateMachine.allows(AppState.cardCode(Buffer.secondCard(secondHand)), she)) {
                                BlackjackEngine.getDealer();
                                og = -31;
                            } else if (she.ints[2] == 2) {
                                og = 0;
                            } else {
                                og = -24;
                            }
                        }

                        AppState.setIcon((short) og, sref2);
                        if (og != 0) {
                            Buffer.addItem(shaps, sref2, nju);
                        }

                        Sprite jng = ((Sprite[]) ex.refs[3])[0];
                        // With options present, the first is selected and highlighted and the
                        // second is not. The list is scrolled with refreshBet before the pointer
                        // is aligned, so alignCard reads the final positions.
                        if (shaps.ints[1] > 0) {
                            AppState.select(0, false, shaps);
                            AppState.setHighlight(true, false, BlackjackEngine.getChildAt(0, shaps));
                            if (shaps.ints[1] > 1) {
                                AppState.setHighlight(false, false, BlackjackEngine.getChildAt(1, shaps));
                            }

                            BlackjackEngine.refreshBet(shaps);
                            BlackjackEngine.alignCard(((Sprite[]) shaps.refs[4])[0], (Sprite) ex.refs[6]);

                            Buffer.setEnabled(Buffer.hasFocus(shaps),
                                    (Sprite) ex.refs[6]);
                            AppState.setVisible(true, jng);
                        } else {
                            Buffer.setEnabled(false, (Sprite) ex.refs[6]);
                            AppState.setVisible(false, jng);
                        }
                    }
                }
                return bip;
            }
            case 73:
                return BlackjackEngine.handleChildEvent(event, key, vol, ex);
            case 90: {
                boolean ex2 = false;
                // Key -109 closes the node: it refreshes the view, releases the node and settles
                // the round once. It then switches to AppState.pendingState.
                if (key == -109) {
                    AppState.refreshView(ex);
                    BlackjackEngine.releaseNode(ex);
                    BlackjackEngine.settleRound();
                    AppState.changeState(AppState.pendingState);
                    ex2 = true;
                }
                return ex2;
            }
            case 91:
            case 101:
            case 107:
            case 128:
            case 146:
            case 178:
                return BlackjackEngine.dispatchEvent(event, key, vol, (Sprite) ex.refs[4]);
            case 94:
                // Same as case 23 but reacts to vol 1 or 2, and likewise always returns false.
                if ((key == -121 || key == -120
                        || key == -119)
                        && (vol == 1 || vol == 2)) {
                    StateMachine.adjust(vol, key, (Sprite) ex.refs[2]);
                }
                return false;
            case 108: {
                boolean oy = false;
                // Key -127 with vol 1 from the selected child of refs[12] refills the grid list in
                // refs[13]. Each of the nine cells that has an entry for that selection gets its
                // two texts placed into the two children of its cell and is added at index i.
                if (key == -127 && vol == 1) {
                    int tog = ((Sprite) ex.refs[12]).ints[2];
                    if (tog != -1
                            && event == BlackjackEngine.getChildAt(tog, (Sprite) ex.refs[12])) {
                        AppState.clear((Sprite) ex.refs[13]);
                        Sprite[] oxo = (Sprite[]) ex.refs[14];
                        Sprite[] oxoyes = (Sprite[]) ex.refs[15];

                        for (int i = 0; i < 9; i++) {
                            if (oxo[StateMachine.cellIndex(tog, i, ex)] != null) {
                                Sprite jkl = ((Sprite[]) ex.refs[17])[i];
                                Sprite kjl = StateMachine.childAt(0, jkl);
                                Sprite dskl = StateMachine.childAt(1, jkl);
                                BlackjackEngine.placeIntoSlot(new Sprite(oxo[StateMachine.cellIndex(tog, i, ex)], 168), kjl);
                                BlackjackEngine.placeIntoSlot(new Sprite(oxoyes[StateMachine.cellIndex(tog, i, ex)], 168), dskl);
                                Buffer.addItem((Sprite) ex.refs[13], jkl, i);
                            }
                        }
                        AppState.setCell((Sprite) ex.refs[13], 4, 1);
                        oy = true;
                    }
                }

                // Handled here, then the grid list in refs[13] if present, then StateMachine,
                // stopping at the first that accepts.
                if (oy || ((Sprite) ex.refs[13] != null
                        && AppState.handleEvent(event, key, vol, (Sprite) ex.refs[13]))
                        || StateMachine.handleEvent(event, key, vol, ex)) {
                    return true;
                }

                return false;
            }
            case 115: {
                boolean broco = AppState.handleEvent(event, key, vol, (Sprite) StateMachine.get(4, (Sprite) ex.refs[2]));
                if (broco) {
                    return true;
                } else {
                    return StateMachine.handleEvent(event, key, vol, ex);
                }
            }
            case 118:
            case 173:
                return Buffer.handleEvent(event, key, vol, ex);
            case 119: {
                boolean dapt = false;

                // Key 6 carries a menu choice. 0 cancels, 2 and 13 open panels, 11 opens a dialog,
                // and 1 or 15 builds the next option list and begins the round. Several others
                // clear option 11. Every choice closes the menu.
                if (key == 6) {
                    if (vol == 0) {
                        Buffer.cancel(ex);
                    } else if (vol == 2) {
                        Buffer.openPanel(12,
                                ((Sprite[]) ex.refs[13])[11],
                                ((Sprite[]) ex.refs[13])[8], ex);
                    } else if (vol == 1
                            || vol == 15) {
                        Sprite here = (Sprite) ex.refs[6];
                        StateMachine.clearHints(here);

                        int x = 0;
                        // Writes option codes into the int array at the hand's refs[9]. Outcome 1
                        // gives 13, 65. Outcome 15 gives 19, preceded by 15 when isDealerDone
                        // holds, then up to two more. updateTable case 129 turns these codes into
                        // menu items.
                        int outcome = AppState.getOutcome(here);
                        if (outcome == 1) {
                            ((int[]) here.refs[9])[0] = 13;
                            ((int[]) here.refs[9])[1] = 65;
                        } else if (outcome == 15) {
                            if (BlackjackEngine.isDealerDone(here)) {
                                x = 1;
                                ((int[]) here.refs[9])[0] = 15;
                            }
                            ((int[]) here.refs[9])[x++] = 19;
                            // 14 is added only when credits cover the stake and the active hand of
                            // the group in refs[7] has exactly two cards.
                            if (StateMachine.getCredits(here) >= AppState.getStake(here)) {
                                Sprite h1 = (Sprite) here.refs[7];
                                if (StateMachine.cardCount(((Sprite[]) h1.refs[0])[(byte) h1.phase]) == 2) {
                                    ((int[]) here.refs[9])[x++] = 14;
                                }
                            }
                            // 18 needs credits for the stake, fewer than 2 hands in the group and
                            // two cards of equal value. It is written at x without advancing, so
                            // it is the last entry. Example: ranks 8 and 11 both give 10 and
                            // qualify; rank 3 gives 5.
                            if (StateMachine.getCredits(here) >= AppState.getStake(here)) {
                                Sprite h1 = (Sprite) here.refs[7];
                                if ((byte) h1.limit < 2) {
                                    Sprite e = ((Sprite[]) h1.refs[0])[(byte) h1.phase];
                                    if ((byte) e.limit == 2) {
                                        // blackjack values of the two cards: ace counts 1, faces 10
                                        int rank1 = (((short[]) e.refs[0])[0] & 0x3c) >> 2;
                                        int val = rank1 < 9 ? rank1 + 2 : (rank1 < 12 ? 10 : 1);

                                        int rank2 = (((short[]) e.refs[0])[1] & 0x3c) >> 2;
                                        int val2 = rank2 < 9 ? rank2 + 2 : (rank2 < 12 ? 10 : 1);

                                        if (val == val2) {
                                            ((int[]) here.refs[9])[x] = 18;
                                        }
                                    }
                                }
                            }
                        }
                        AppState.beginRound(ex);
                    } else if (vol == 11) {
                        // Both the dialog and the panel show half the stake rounded up. Example: a
                        // stake of 25 shows 13.
                        Sprite label = AppState.format(new Sprite(((Sprite[]) ex.refs[13])[9], 168), (short) 37,
                                AppState.getStake((Sprite) ex.refs[6]) + 1 >> 1);
                        Sprite dialog = new Sprite(ex, (Sprite) ex.refs[6], 11, label, (short) 16, (short) 17);
                        ex.refs[8] = dialog;
                        Buffer.show(dialog);
                    } else if (vol == 13) {
                        Sprite label = AppState.format(new Sprite(((Sprite[]) ex.refs[13])[10], 168), (short) 37,
                                AppState.getStake((Sprite) ex.refs[6]) + 1 >> 1);
                        Buffer.openPanel(9, ((Sprite[]) ex.refs[13])[11], label, ex);
                    } else if (vol == 4 || vol == 6 || vol == 8 || vol == 10 || vol == 21 || vol == 25) {
                        BlackjackEngine.setBit(11, false, (Sprite) ((Sprite) AppState.getGame().refs[10]).refs[10]);
                    }
                    StateMachine.closeMenu(ex);
                    dapt = true;
                } else if (key == 1) {
                    Sprite spot = (Sprite) ex.refs[6];
                    if (spot.ints[1] == 5) {
                        int shtup = AppState.getOutcome(spot);
                        if (shtup != 15 && shtup != 26 && vol == 0) {
                            AppState.commitHand(spot);
                            BlackjackEngine.closeInput(ex);
                            dapt = true;
                        }
                    }
                }
                if (dapt || BlackjackEngine.handleChildEvent(event, key, vol, ex)) {
                    return true;
                }
                return false;
            }
            case 129: {
                boolean ok = true;
                // Key 1 carries the step number in vol for a timed result sequence; each step
                // shows badges and schedules the next step through StateMachine.schedule.
                if (key == 1) {
                    switch (vol) {
                        case 1:
                            Buffer.revealFirst(ex);
                            break;
                        case 2:
                            StateMachine.revealSecond(ex);
                            break;
                        // Step 4 pays out. A blackjack sets seat 3 to the amount in ints[5], and a
                        // winning first hand sets seat 1 to its total minus seat 0's amount. A
                        // winning second hand sets seat 3 to its total minus seat 2's amount. Step
                        // 5 follows after 1200 if any badge appeared, or at once.
                        case 4: {
                            Sprite fox = (Sprite) ex.refs[11];
                            boolean loki1 = AppState.hasBlackjack(fox);
                            boolean loki2 = StateMachine.isWinner(0, fox);
                            boolean loki3 = Buffer.handCount((Sprite) fox.refs[7]) > 1 && StateMachine.isWinner(1, fox);

                            if (loki1) {
                                StateMachine.setSeat(3, 1, ((Sprite) ex.refs[11]).ints[5], ex);
                                Buffer.showBadge(3, 4, 6, 600, ex);
                            }

                            if (loki2) {
                                StateMachine.setSeat(1, 1,
                                        Buffer.handTotal(0, false, (Sprite) ex.refs[11]) - ((Sprite[]) ex.refs[13])[0].ints[0],
                                        ex);
                                Buffer.showBadge(1, 2, 7, 600, ex);
                            }

                            if (loki3) {
                                StateMachine.setSeat(3, 1,
                                        Buffer.handTotal(1, false, (Sprite) ex.refs[11]) - ((Sprite[]) ex.refs[13])[2].ints[0],
                                        ex);
                                Buffer.showBadge(3, 3, 8, 600, ex);
                            }

                            int ij = (loki1 || loki2 || loki3) ? 1200 : 0;
                            StateMachine.schedule(5, ij, ex);
                            break;
                        }
                        case 5: {
                            // Step 5 shows a badge for seats 0 and 2 whose ints[1] mode is 2 or
                            // more, then schedules step 10 with the same delay rule.
                            boolean lempl = ((Sprite[]) ex.refs[13])[0].ints[1] >= 2;
                            boolean lempr = ((Sprite[]) ex.refs[13])[2].ints[1] >= 2;

                            if (lempl) {
                                Buffer.showBadge(0, 0, 9, 600, ex);
                            }
                            if (lempr) {
                                Buffer.showBadge(2, 0, 9, 600, ex);
                            }

                            StateMachine.schedule(10, (lempl || lempr) ? 1200 : 0, ex);
                            break;
                        }
                        // Steps 6 and 8 merge seat 3 into seat 2, and step 7 merges seat 1 into
                        // seat 0 through rearrangeHands.
                        case 6:
                            BlackjackEngine.rearrangeHands(2, 3, ex);
                            break;
                        case 7:
                            BlackjackEngine.rearrangeHands(0, 1, ex);
                            break;
                        case 8:
                            BlackjackEngine.rearrangeHands(2, 3, ex);
                            break;
                        case 9:
                            StateMachine.endRound(ex);
                            break;
                        // Step 10 ends the round but reports unhandled, so Buffer.handleEvent also
                        // receives it.
                        case 10:
                            StateMachine.endRound(ex);
                            ok = false;
                            break;
                        default:
                            ok = false;
                            break;
                    }
                } else {
                    ok = false;
                }
                if (ok || Buffer.handleEvent(event, key, vol, ex)) {
                    return true;
                } else {
                    return false;
                }
            }
            case 135: {
                // The child list in refs[13] or StateMachine handles the event. On key -127 with
                // vol 1 from the selected child of refs[12], the matching entry of refs[14] is
                // applied to the list as well.
                boolean cool = AppState.handleEvent(event, key, vol, (Sprite) ex.refs[13])
                        || StateMachine.handleEvent(event, key, vol, ex);
                if (key == -127 && vol == 1) {
                    int dex = ((Sprite) ex.refs[12]).ints[2];
                    if (dex != -1
                            && event == BlackjackEngine.getChildAt(dex, (Sprite) ex.refs[12])) {
                        StateMachine.apply((Sprite) ex.refs[13], ((Sprite[]) ex.refs[14])[dex], true);
                    }
                }
                return cool;
            }
            default:
                return false;
        }
    } //dispatchEvent

    /**
     * Runs the screen update after an input step; barney.refs[4] is the screen. Kinds 18, 129 and
     * 173 refresh the balance display and then act on their round node's mode. Each of those modes
     * may show badges, start timers or schedule the next step of the result sequence. Every other
     * kind only refreshes the balance.
     */
    public static void closeInput(Sprite barney) {
        Sprite yogi = (Sprite) barney.refs[4];

        switch (yogi.kind) {
            case 18: {
                BlackjackEngine.updateBalanceDisplay(yogi);
                BlackjackEngine.resetTable(yogi);
                if (yogi.kind != 18) {
                    StateMachine.layoutSeats(yogi);
                } else {
                    AppState.layoutTable(yogi);
                }

                // The sub-mode in ints[4] of the round node refs[23] picks which timers run. 1
                // starts timer 0. 8 starts timer 3, hides hints and updates the slots in refs[12].
                // 9 hides hints and stops timer 3. Other values only update refs[12].
                switch (((Sprite) yogi.refs[23]).ints[4]) {
                    case 1:
                        AppState.startTimer(((Sprite[]) yogi.refs[21])[0]);
                        break;
                    case 8:
                        AppState.startTimer(((Sprite[]) yogi.refs[21])[3]);
                        StateMachine.hideHints(yogi);
                        BlackjackEngine.updateSeatSlots((Sprite[]) yogi.refs[12], yogi);
                        break;
                    case 9:
                        StateMachine.hideHints(yogi);
                        AppState.stop(((Sprite[]) yogi.refs[21])[3]);
                        break;
                    default:
                        BlackjackEngine.updateSeatSlots((Sprite[]) yogi.refs[12], yogi);
                        break;
                }
                BlackjackEngine.updateSeatSlots((Sprite[]) yogi.refs[18], yogi);
                Sprite jeffp = (Sprite) yogi.refs[23];
                int mode = jeffp.ints[1];

                // Mode 6: every card marked 0x400 registers its two views on the listener group
                // refs[22][2], after the timer refs[21][2] has notified its current observers.
                // That timer is then run with no delay when a card was marked and 3000 otherwise.
                if (mode == 6) {
                    Sprite button = StateMachine.activeHand((Sprite) yogi.refs[23]);
                    boolean cool = false;
                    BlackjackEngine.notifyObservers(((Sprite[]) yogi.refs[21])[2]);
                    for (int lop = 4; lop >= 0; lop--) {
                        // 0x400 marks a card that belongs to the winning combination
                        if ((StateMachine.cardAt(lop, button) & 0x400) != 0) {
                            BlackjackEngine.addListener(((Sprite[]) yogi.refs[13])[lop], ((Sprite[]) yogi.refs[22])[2]);
                            BlackjackEngine.addListener(((Sprite[]) yogi.refs[15])[lop], ((Sprite[]) yogi.refs[22])[2]);
                            cool = true;
                        }
                    }
                    Sprite vec = ((Sprite[]) yogi.refs[21])[2];
                    BlackjackEngine.vibrateFor(cool ? 0 : 3000, vec);
                    return;
                }
                // Mode 8 feeds key 1, vol 0 back through dispatchEvent; kind 18 hands that to
                // Buffer.handleEvent.
                if (mode == 8) {
                    BlackjackEngine.dispatchEvent(null, 1, 0, yogi);
                    return;
                }
                // Mode 5 acts on the sub-mode. 1 and 10 finish the hand with true, and 9 and 17
                // with false. 3 to 7 restart the card view gg-3. 11 to 15 restart card gg-11
                // unless it is held, in which case event 2 is fired instead.
                if (mode == 5) {
                    int gg = jeffp.ints[4];
                    if (gg == 1 || gg == 10) {
                        AppState.finishHand(true, yogi);
                        return;
                    }
                    if (gg == 9 || gg == 17) {
                        AppState.finishHand(false, yogi);
                        return;
                    }
                    if (gg >= 3 && gg <= 7) {
                        Sprite clubPoker = ((Sprite[]) yogi.refs[11])[gg - 3];
                        clubPoker.ints[0] = 0;
                        BlackjackEngine.addListener(clubPoker, (Sprite) AppState.getGame().refs[6]);
                        return;
                    }
                    if (gg >= 11 && gg <= 15) {
                        int held = gg - 11;
                        if (!AppState.isHeld(held, jeffp)) {
                            Sprite clubPoker = ((Sprite[]) yogi.refs[11])[held];
                            clubPoker.ints[0] = 0;
                            BlackjackEngine.addListener(clubPoker, (Sprite) AppState.getGame().refs[6]);
                            return;
                        }
                        StateMachine.fire(null, 2, 0, yogi);
                        return;
                    }
                }
                break;
            }

            case 129: {
                BlackjackEngine.updateBalanceDisplay(yogi);
                Sprite round = (Sprite) yogi.refs[11];
                int mode = round.ints[1];

                // Mode 6 scores every hand against the dealer and styles the three result seats.
                // The screen is marked busy until mode 5 outcome 1 clears it.
                if (mode == 6) {
                    AppState.setBusy(true, yogi);
                    int[] outcomes = new int[3];
                    for (int rsi = 0; rsi < outcomes.length; rsi++) {
                        outcomes[rsi] = 0;
                    }

                    Sprite ginzo = (Sprite) yogi.refs[11];
                    Sprite table = (Sprite) ginzo.refs[7];
                    int yr = Buffer.handCount(table);
                    Sprite ep = (Sprite) ginzo.refs[6];

                    // A busted hand (false-flag value over 21) scores 0, otherwise the true-flag
                    // value is used; the dealer in refs[6] is scored the same way.
                    int score0 = Buffer.handValue(false, ep) > 21
                            ? 0
                            : Buffer.handValue(true, ep);

                    for (int rsi = yr - 1; rsi >= 0; rsi--) {
                        Sprite hand = Buffer.handAt(rsi, table);
                        int score = Buffer.handValue(false, hand) > 21
                                ? 0
                                : Buffer.handValue(true, hand);
                        int z3 = score - score0;
                        // Below the dealer gives 3, above gives 1, equal gives 2. Example: 19
                        // against 17 gives 1. A bust on both sides is 0 against 0 and gives 2.
                        outcomes[rsi] = (z3 < 0)
                                ? 3
                                : ((z3 != 0) ? 1 : 2);
                    }

                    int vj = outcomes[0];
                    // With one hand, or two hands with the same result, seat 2 gets 4 minus the
                    // first result, swapping 1 and 3 and keeping 2. With two different results it
                    // keeps 0, and with one hand seat 1 also stays 0.
                    if (yr == 1 || vj == outcomes[1]) {
                        outcomes[2] = 4 - vj;
                    }

                    for (int rsi = 2; rsi >= 0; rsi--) {
                        // Each seat gets the style row of its result from refs[26]; row 0 is the
                        // same row setOwnerBits uses.
                        BlackjackEngine.updateSlots(((short[][]) yogi.refs[26])[outcomes[rsi]], ((Sprite[]) yogi.refs[18])[rsi]);

                        if (Buffer.isVisible(((Sprite[]) yogi.refs[23])[rsi])) {
                            BlackjackEngine.setFlag(true, AppState.getGame());
                        }
                    }

                    StateMachine.schedule(0, 0, yogi);
                } else if (mode == 8) {
                    Buffer.setRevealed(false, yogi);
                    BlackjackEngine.setOwnerBits(yogi);
                } else if (mode == 5) {
                    switch (AppState.getOutcome(round)) {
                        // Outcome 1 starts a fresh deal. It resets the hands and the six counters
                        // in refs[24], and moves each of the three seat buttons back when its
                        // list's refs[2] and refs[3] differ. It then reveals, clears dirty and
                        // drops the busy state.
                        case 1:
                            Buffer.resetHands(yogi);
                            for (int rsi = 0; rsi < 6; rsi++) {
                                ((int[]) yogi.refs[24])[rsi] = 0;
                            }

                            for (int rsi = 0; rsi < 3; rsi++) {
                                Sprite adv = ((Sprite[]) yogi.refs[23])[rsi];
                                Sprite wx = (Sprite) adv.refs[1];

                                if ((Sprite) wx.refs[2] != (Sprite) wx.refs[3]) {
                                    BlackjackEngine.moveCard(adv, wx);
                                    AppState.moveBack(adv, wx);
                                }
                                if (Buffer.isVisible(adv)) {
                                    BlackjackEngine.setFlag(true, AppState.getGame());
                                }
                            }
                            Buffer.setRevealed(true, yogi);
                            StateMachine.setDirty(false, yogi);
                            AppState.setBusy(false, yogi);
                            break;

                        // These outcomes redraw the cards and schedule step 0 after 350; the next
                        // group schedules it at once while busy.
                        case 3:
                        case 5:
                        case 7:
                        case 9:
                        case 17:
                        case 18:
                        case 22:
                        case 24:
                            BlackjackEngine.resetTable(yogi);
                            StateMachine.schedule(0, 350, yogi);
                            break;

                        case 4:
                        case 6:
                        case 8:
                        case 10:
                        case 16:
                        case 20:
                        case 21:
                        case 25:
                            AppState.setBusy(true, yogi);
                            StateMachine.schedule(0, 0, yogi);
                            break;

                        // Outcome 19 also places two items and shows a badge before the same
                        // delayed step.
                        case 19:
                            AppState.place((short) 14, (short) 79, false, ((Sprite[]) yogi.refs[12])[7]);
                            AppState.place((short) 128, (short) 15, false, ((Sprite[]) yogi.refs[12])[15]);
                            Buffer.showBadge(0, 2, 9, 600, yogi);
                            BlackjackEngine.resetTable(yogi);
                            StateMachine.schedule(0, 350, yogi);
                            break;

                        case 23:
                            BlackjackEngine.resetTable(yogi);
                            StateMachine.schedule(0, 0, yogi);
                            break;

                        default:
                            break;
                    }
                }

                Sprite brother = (Sprite) yogi.refs[11];
                // Runs after every mode except mode 8 of kind 129, because only the mode-8
                // branches of kinds 18 and 173 return. brother is the same round node, so
                // activeHandIndex is that mode again.
                int activeHandIndex = brother.ints[1];
                int playerRank = AppState.getOutcome(brother);

                // Mode 8 shows a badge for each hand whose true-flag total is 0 and schedules step
                // 4 after 1200 if any badge appeared.
                if (activeHandIndex == 8) {
                    Sprite hands = (Sprite) yogi.refs[11];
                    boolean offerIns = Buffer.handTotal(0, true, hands) == 0;
                    boolean offerDbl = Buffer.handCount((Sprite) hands.refs[7]) > 1
                            && Buffer.handTotal(1, true, hands) == 0;

                    if (offerIns) {
                        Buffer.showBadge(0, 1, 9, 600, yogi);
                    }
                    if (offerDbl) {
                        Buffer.showBadge(2, 1, 9, 600, yogi);
                    }

                    StateMachine.schedule(4, (offerIns || offerDbl) ? 1200 : 0, yogi);
                    return;
                }
                // Outcome 12 sets seat 2 to half the stake rounded up; outcomes 13 to 25 with a
                // blackjack, or 13 alone, do the same with mode 4. Example: a stake of 25 gives
                // 13.
                if (playerRank == 12) {
                    StateMachine.setSeat(2, 0, AppState.getStake(brother) + 1 >> 1, yogi);
                    Buffer.showBadge(2, 4, 10, 600, yogi);
                    return;
                }
                if (playerRank == 14) {
                    Buffer.showBadge(2, 1, 10, 600, yogi);
                    return;
                }
                if (playerRank == 13
                        || playerRank > 12 && playerRank < 26 && AppState.hasBlackjack(brother)) {
                    StateMachine.setSeat(2, 4, AppState.getStake(brother) + 1 >> 1, yogi);
                    return;
                }

                // Seat 0 is revealed first while its mode is not 2. Once it is, a badge shows
                // whenever its amount differs from the first hand's bet. The second seat follows
                // the same pattern with mode 3 and only when a second hand exists.
                Sprite aimwolf = ((Sprite[]) yogi.refs[13])[0];
                if (aimwolf.ints[1] != 2) {
                    Buffer.revealFirst(yogi);
                } else if (aimwolf.ints[0] != AppState.getHandBet(0, (Sprite) yogi.refs[11])) {
                    StateMachine.setSeat(0, 2, ((Sprite[]) yogi.refs[13])[0].ints[0], yogi);
                    Buffer.showBadge(0, 0, 1, 600, yogi);
                }
                if (Buffer.handCount((Sprite) ((Sprite) yogi.refs[11]).refs[7]) > 1) {
                    Sprite splitSeat = ((Sprite[]) yogi.refs[13])[2];
                    if (splitSeat.ints[1] != 3) {
                        StateMachine.revealSecond(yogi);
                        return;
                    }

                    if (splitSeat.ints[0] != AppState.getHandBet(1, (Sprite) yogi.refs[11])) {
                        StateMachine.setSeat(2, 3, ((Sprite[]) yogi.refs[13])[2].ints[0], yogi);
                        Buffer.showBadge(2, 0, 2, 600, yogi);
                        return;
                    }
                }
                break;
            }

            case 173: {
                BlackjackEngine.updateBalanceDisplay(yogi);
                if (yogi.kind != 175) {
                    StateMachine.spin(yogi);
                } else {
                    StateMachine.spinFast(yogi);
                }
                // The 3×3 cells show the symbols at rows 7 to 9 of the reel strip in refs[13].
                for (int i = 0; i < 3; i++) {
                    for (int i1 = 0; i1 < 3; i1++) {
                        Sprite cell = ((Sprite[]) yogi.refs[10])[StateMachine.cellIndex(i, i1, yogi)];
                        Buffer.setState(Buffer.symbolAt(i1, 7 + i, (Sprite) yogi.refs[13]), cell);
                    }
                }
                if (yogi.kind != 18) {
                    StateMachine.layoutSeats(yogi);
                } else {
                    AppState.layoutTable(yogi);
                }
                Sprite reels = (Sprite) yogi.refs[13];
                int mode = reels.ints[1];
                if (mode == 8) {
                    BlackjackEngine.dispatchEvent(null, 1, 0, yogi);
                    return;
                }
                // In mode 5 with sub-mode 3, a spin animation is built. Every cell gets a fresh
                // track, and each column runs 4 plus 10 times Buffer.random(3, 6) frames, starting
                // at a random time from Buffer.random(0, 200). The timer in refs[16] is set to the
                // longest column time and started.
                if (mode == 5 && reels.ints[4] == 3) {
                    Buffer.prepareSpin(yogi);
                    int longest = 0;
                    for (int col = 0; col < 3; col++) {
                        int frames = 4 + 10 * Buffer.random(3, 6);
                        for (int row = 0; row < 3; row++) {
                            int cell = StateMachine.cellIndex(row, col, yogi);
                            short[] track = AppState.newTrack((short) frames, (byte) 2, (byte) 0, (byte) 1);
                            track[4] = 0;
                            track[5] = 0;
                            StateMachine.setTrack(track, ((Sprite[]) yogi.refs[11])[cell]);
                            ((short[][]) yogi.refs[20])[cell] = track;
                        }
                        int time = Buffer.random(0, 200);
                        // the last ten frames slow the reel down
                        int slowFrom = frames - 10;
                        for (int frame = 0; frame < frames; frame++) {
                            // The symbol index steps backward through the ten symbols, normalized
                            // into 0 to 9: frame 0 shows 0, frame 1 shows 9, frame 2 shows 8.
                            int symbol = (0 - frame) % 10;
                            if (symbol < 0) {
                                symbol += 10;
                            }
                            for (int row = 0; row < 3; row++) {
                                int[] is = new int[1];
                                is[0] = Buffer.symbolAt(col, (symbol + row) % 10, (Sprite) yogi.refs[13]);
                                AppState.setKeyframe(frame, (short) time, is,
                                        ((short[][]) yogi.refs[20])[StateMachine.cellIndex(row, col, yogi)]);
                            }
                            int step;
                            // Frames advance by 40 until the last ten, whose steps grow from 180
                            // to 198. Example: 34 frames spend 24 × 40 = 960, then 1890, for 2850
                            // after the start time.
                            if (frame >= slowFrom) {
                                step = 200 - (frames - frame) * 2;
                            } else {
                                step = 40;
                            }
                            time += step;
                        }
                        if (time > longest) {
                            longest = time;
                        }
                    }
                    ((Sprite) yogi.refs[16]).ints[1] = longest;
                    AppState.startTimer((Sprite) yogi.refs[16]);
                    return;
                }
                break;
            }

            default:
                BlackjackEngine.updateBalanceDisplay(yogi);
                break;

        }

    } //closeInput

    public static boolean setEnabledFlag(boolean cj, Sprite temp) {
        boolean erg = temp.phase != 0;
        temp.phase = (short) ((cj ? 1 : 0));
        return erg;
    } //setEnabledFlag

    /**
     * Reads the serialized fields for a node of pig's kind from the input node hog. The order of
     * reads is the stream format, so moving or removing any read shifts every later field. Nested
     * objects come from AppState.readObject, and booleans come from hasPendingBet, one byte each.
     */
    public static void settleFromHand(Sprite hog, Sprite pig) {
        switch (pig.kind) {
            case 4:
            case 27:
            case 106:
                StateMachine.readHeader(hog, pig);
                return;

            // Text node: header, text, cached length, font, a horizontal scroll byte, one unused
            // short, then the wrap flag, followed by relayout.
            case 35: {
                StateMachine.readHeader(hog, pig);
                pig.refs[3] = null;
                Sprite jurko = (Sprite) AppState.readObject((byte) 35, false, false, hog);
                pig.refs[3] = jurko;
                pig.ints[0] = BlackjackEngine.strLength((short[]) ((Sprite) pig.refs[3]).refs[0]);

                Sprite font = (Sprite) AppState.readObject((byte) 36, false, false, hog);
                pig.refs[2] = font;

                // readByte returns a byte, stored as a signed scroll offset.
                pig.scrollX = BlackjackEngine.readByte(hog);

                // The short is read only to keep the stream position right; its value is
                // discarded.
                Buffer.readShort(hog);

                pig.flags = (short) ((BlackjackEngine.hasPendingBet(hog) ? 1 : 0));

                StateMachine.relayout(pig);
                return;
            }

            // refs[2] is cleared before the font is read, then the text is read and the stored int
            // becomes the node's state.
            case 37: {
                pig.refs[2] = null;
                Buffer.readFont(hog, pig);
                Sprite text = (Sprite) AppState.readObject((byte) 37, true, false, hog);
                pig.refs[3] = text;
                pig.ints[0] = Buffer.readInt(hog);

                Buffer.setState(pig.ints[0], pig);
                return;
            }

            case 53: {
                short[] data = (short[]) AppState.readObject((byte) 52, false, false, hog);
                pig.refs[1] = data;
                Sprite image = (Sprite) AppState.readObject((byte) -20, true, false, hog);
                pig.refs[0] = image;
                return;
            }

            // Raw bytes whose count comes first as an int.
            case 69: {
                byte[] bytes = AppState.readBytes(Buffer.readInt(hog), hog);
                pig.refs[0] = bytes;
                return;
            }

            // An image is read, its size copied to limit and phase, then decoded with a palette.
            // refs[0] is cleared afterwards, so only the decoded result stays.
            case 71: {
                Sprite tui = (Sprite) AppState.readObject((byte) -20, true, false, hog);
                pig.limit = tui.limit;
                pig.phase = tui.phase;

                byte[] palette = (byte[]) AppState.readObject((byte) 33, false, false, hog);
                Buffer.decode((byte[]) tui.refs[0], palette, pig);

                pig.refs[0] = null;
                return;
            }

            // Assembles a byte buffer from the stream and a few generated values, decodes it with
            // a palette, and keeps it in refs[0] only when the stored flag q is set. The size
            // depends on the element count and the optional ln section read first.
            case 74: {
                int first = Buffer.readInt(hog);
                int second = first;
                short elemsCount = Buffer.readShort(hog);
                short ln = Buffer.readShort(hog);
                boolean q = BlackjackEngine.hasPendingBet(hog);
                int lt = 33;
                int u = elemsCount * 3;

                if (elemsCount > 0) {
                    u += 12;
                    lt = 33 + u;
                }
                if (ln > 0) {
                    lt += ln + 12;
                    second = first - (ln + 4);
                }

                byte[] ooo = new byte[lt + (4 + second - 21 + 10 + 4)];

                int k = StateMachine.copyTo(hog, 17, ooo, StateMachine.putString("", ooo, 0)) + u;
                if (ln > 0) {
                    ooo[k++] = 0;
                    ooo[k++] = 0;
                    // ln is written as two big-endian bytes after two zero bytes.
                    ooo[k++] = (byte) (ln >>> 8);
                    ooo[k++] = (byte) (ln & 0xff);
                    k = StateMachine.copyTo(hog, ln + 4, ooo, StateMachine.putString("", ooo, k));
                }
                StateMachine.putString("", ooo,
                        StateMachine.copyTo(hog, second - 21, ooo, StateMachine.putString("", ooo, StateMachine.copyTo(hog, 4, ooo, k))));

                Buffer.decode(ooo, (byte[]) AppState.readObject((byte) 33, false, false, hog), pig);

                if (!q) {
                    ooo = null;
                }

                pig.refs[0] = ooo;
                return;
            }

            // Container: ints[2], the limit flag and ints[1] come first. An element count follows,
            // then that many nested objects. The Vector in refs[0] is emptied before the refill,
            // and phase is cleared at the end.
            case 77: {
                int n = Buffer.readInt(hog);
                pig.ints[2] = n;

                pig.limit = (short) ((BlackjackEngine.hasPendingBet(hog) ? 1 : 0));
                n = Buffer.readInt(hog);

                pig.ints[1] = n;

                Vector al = (Vector) pig.refs[0];
                n = Buffer.readInt(hog);

                al.removeAllElements();
                al.ensureCapacity(n);

                int k = 0;
                while (k < n) {
                    al.addElement((Sprite) AppState.readObject((byte) -1, true, false, hog));
                    k++;
                }

                pig.phase = 0;
                return;
            }

            case 82: {
                Sprite source = (Sprite) AppState.readObject((byte) -90, true, false, hog);
                pig.refs[1] = source;

                Sprite text = (Sprite) AppState.readObject((byte) 37, true, false, hog);
                pig.refs[0] = text;

                Sprite in1 = (Sprite) pig.refs[1];
                // When the source is of a kind-109 family, the text shares the source's short
                // array in refs[2].
                if (in1 instanceof Sprite && StateMachine.isKindOf(((Sprite) in1).kind, (short) 109)) {
                    ((Sprite) pig.refs[0]).refs[1] = (short[]) ((Sprite) pig.refs[1]).refs[2];
                }
                return;
            }

            case 84: {
                AppState.readBase(hog, pig);

                Sprite content = (Sprite) AppState.readObject((byte) -58, true, false, hog);
                pig.refs[4] = content;

                // Item node: base fields, content, a flag, a byte and the short code that
                // keyToAction later maps.
                pig.shorts[1] = (short) ((BlackjackEngine.hasPendingBet(hog) ? 1 : 0));

                pig.shorts[4] = BlackjackEngine.readByte(hog);
                pig.shorts[5] = Buffer.readShort(hog);
                return;
            }

            case 86:
                StateMachine.readHeader(hog, pig);

                StateMachine.readShorts(hog, (short[]) pig.refs[2]);
                return;

            // The stored format code picks a MIME type string: 0 wav, 1 midi, 4 aac, 5 tone
            // sequence, 6 smaf, 7 imelody, 8 mpeg and 10 amr. Code 3 gives an empty string and the
            // rest give "Undefined". The type goes into a new kind-69 node, whose bytes are then
            // read by the kind-69 branch.
            case 103: {
                String mime;

                switch (Buffer.readInt(hog)) {
                    case 0:
                        mime = "audio/x-wav";
                        break;
                    case 1:
                        mime = "audio/midi";
                        break;
                    case 2:
                        mime = "Undefined";
                        break;
                    case 3:
                        mime = "";
                        break;
                    case 4:
                        mime = "audio/aac";
                        break;
                    case 5:
                        mime = "audio/x-tone-seq";
                        break;
                    case 6:
                        mime = "application/x-smaf";
                        break;
                    case 7:
                        mime = "text/x-imelody";
                        break;
                    case 8:
                        mime = "audio/mpeg";
                        break;
                    case 9:
                        mime = "Undefined";
                        break;
                    case 10:
                        mime = "audio/amr";
                        break;
                    case 11:
                        mime = "Undefined";
                        break;
                    case 12:
                        mime = "Undefined";
                        break;
                    default:
                        mime = "Undefined";
                        break;
                }
                pig.refs[0] = new Sprite(69);
                ((Sprite) pig.refs[0]).refs[1] = mime;
                settleFromHand(hog, (Sprite) pig.refs[0]);
                return;
            }

            case 111:
                Buffer.readFont(hog, pig);
                return;

            case 116: {
                AppState.readShape(hog, pig);
                short[] points = (short[]) AppState.readObject((byte) 89, false, false, hog);
                pig.refs[2] = points;
                return;
            }

            case 127:
                AppState.readShape(hog, pig);
                return;

            case 143: {
                // Reads a list through readCardSlots, then a selection index and a byte; only a
                // non-negative index is selected.
                readCardSlots(hog, pig);

                int k = Buffer.readInt(hog);

                pig.shorts[3] = BlackjackEngine.readByte(hog);
                if (k >= 0) {
                    AppState.select(k, false, pig);
                }
                return;
            }

            case 151: {
                pig.ints[1] = Buffer.readInt(hog);
                int count = pig.ints[1];
                // Reads count big-endian 32-bit values into an int array; the byte buffer is four
                // times the count.
                byte[] jurko = new byte[count * 4];
                AppState.readFully(jurko, 0, count * 4, (Sprite) hog.refs[1]);

                int[] ooo = new int[count];
                int res = 0;
                int k = 0;
                int howmuch = count << 2;

                // big-endian 32-bit values
                while (k < howmuch) {
                    ooo[res++] = jurko[k] << 24
                            | (jurko[k + 1] & 0xff) << 16
                            | (jurko[k + 2] & 0xff) << 8
                            | jurko[k + 3] & 0xff;
                    k += 4;
                }

                pig.refs[0] = ooo;
                return;
            }

            case 165:
                readCardSlots(hog, pig);
                return;

            // Track node: its length as a short, then the track itself from
            // StateMachine.readTrack.
            case 168: {
                short length = Buffer.readShort(hog);
                pig.refs[0] = null;
                short[] track = StateMachine.readTrack(length, hog);
                pig.refs[0] = track;
                return;
            }

            default:
                // Every other kind reads only the base fields.
                AppState.readBase(hog, pig);
                return;
        }
    } //settleFromHand

    public static Sprite copyFrame(Sprite god, Sprite ouzbecque) {
        return StateMachine.copyText((short[]) god.refs[0], ouzbecque);
    } //copyFrame

    /**
     * Settles one finished game by kind and adds the win to the slot. Kind 178 ranks a five-card
     * hand with rank-0 cards as wild cards, marks the cards that form the combination, and pays
     * from Buffer.getWinnings. Kind 107 pays three-symbol lines. Every other kind pays from the
     * hand totals.
     */
    public static void settleEach(Sprite slot) {
        switch (slot.kind) {
            case 178: {
                Sprite hand = (Sprite) slot.refs[6];
                int brr = AppState.getBet(slot);
                // d_i is set when the bet equals the stake tier for the level; it is passed to
                // every setRank call.
                boolean d_i = (brr == BlackjackEngine.getStakeTier(StateMachine.getLevel(slot)));

                byte[] cards = new byte[13];
                byte[] cards_2 = new byte[4];

                for (int i = 0; i < cards.length; i++) {
                    cards[i] = 0;
                }

                for (int i = 0; i < cards_2.length; i++) {
                    cards_2[i] = 0;
                }

                // ints[1] starts at 10, the no-rank value the marking loop below tests for.
                hand.ints[1] = 10;
                for (int i = 4; i >= 0; i--) {
                    short va = StateMachine.cardAt(i, hand);
                    // Bits 2 to 5 of a card hold its rank index (13 counters) and bits 0 and 1 its
                    // suit (4 counters).
                    cards[(va & 0x3c) >> 2]++;
                    cards_2[(va & 3) >> 0]++;
                }

                hand.ints[1] = 10;

                // The test with no wild cards runs first and gives rank 9 on a match.
                if (isBadHand(cards, cards_2, 0, hand)) {
                    StateMachine.setRank(9, d_i, hand);
                } else if (cards[0] != 4) {
                    // rank 0 cards are wild and are counted apart
                    byte num_of_thirds = cards[0];
                    // Wild cards are removed from the rank counts and the suit counts are rebuilt
                    // without them, so each test below gets the real cards plus the wild count.
                    cards[0] = 0;
                    for (int i = 0; i < cards_2.length; i++) {
                        cards_2[i] = 0;
                    }

                    for (int i = 4; i >= 0; i--) {
                        if ((StateMachine.cardAt(i, hand) & 0x3c) >> 2 != 0) {
                            cards_2[(StateMachine.cardAt(i, hand) & 3) >> 0]++;
                        }
                    }

                    // check hand rankings from the best down
                    for (int i = 7; i >= 0; i--) {
                        boolean v;

                        switch (i) {
                            case 0:
                                v = AppState.hasKind(3, cards, num_of_thirds, hand);
                                break;
                            case 1:
                                v = BlackjackEngine.isBadHandCheck(cards, num_of_thirds, hand);
                                break;
                            case 2:
                                v = StateMachine.isFlushHand(cards_2, num_of_thirds, hand);
                                break;
                            // Test 3 passes when exactly two distinct non-wild ranks remain.
                            case 3: {
                                int sum = 0;
                                for (int vali = 0; vali < 13; vali++) {
                                    if (cards[vali] > 0) {
                                        sum++;
                                    }
                                }
                                if (sum == 2) {
                                    v = true;
                                } else {
                                    v = false;
                                }
                            }
                            break;
                            case 4:
                                v = AppState.hasKind(4, cards, num_of_thirds, hand);
                                break;
                            case 5:
                                v = Buffer.isFlush(cards, cards_2, num_of_thirds, hand);
                                break;
                            case 6:
                                v = AppState.hasKind(5, cards, num_of_thirds, hand);
                                break;
                            case 7:
                                v = BlackjackEngine.isBadHand(cards, cards_2, num_of_thirds, hand);
                                break;
                            default:
                                v = false;
                                break;
                        }

                        // The loop goes from 7 down and stops at the first passing test, so a
                        // higher rank is never replaced by a lower one.
                        if (v) {
                            StateMachine.setRank(i, d_i, hand);
                            break;
                        }
                    }
                } else {
                    // Four wild cards skip the tests and give rank 8.
                    StateMachine.setRank(8, d_i, hand);
                }

                int roro = hand.ints[1];

                for (int i = 4; i >= 0; i--) {
                    short voval = StateMachine.cardAt(i, hand);
                    int hisval = (voval & 0x3c) >> 2;

                    // Marks cards with 0x400: wild cards whenever a rank was given, cards whose
                    // rank repeats for ranks 0, 4 and 8, and every card for the other ranks.
                    if (roro != 10 && hisval == 0
                            || (roro == 4 || roro == 0 || roro == 8) && cards[hisval] > 1
                            || roro == 7 || roro == 5 || roro == 3 || roro == 2
                            || roro == 1 || roro == 9 || roro == 6) {
                        ((short[]) hand.refs[0])[i] = (short) (voval | 0x400);
                    }
                }

                // Pays stake × winnings / 10 with integer division, plus the stake back when that
                // is positive, plus the level's jackpot tier on a jackpot. Example: stake 20 with
                // winnings 15 gives 30 + 20 = 50.
                int mult = AppState.getStake(slot);
                int rr = mult * Buffer.getWinnings(hand) / 10;
                if (rr > 0) {
                    rr += mult;
                }

                if (StateMachine.isJackpot(hand)) {
                    rr += BlackjackEngine.getBetLimitTier(StateMachine.getLevel(slot));
                }

                StateMachine.addWin(rr, slot);
                break;
            }

            case 107: {
                int venoom = 0;

                // Checks each line from the last down; symbols must be 0 to 9, since they index a
                // ten-entry tally.
                for (int ass = Buffer.lineCount(slot) - 1; ass >= 0; ass--) {
                    int z1 = AppState.getSymbol(ass, 0, slot);
                    int z2 = AppState.getSymbol(ass, 1, slot);
                    int z3 = AppState.getSymbol(ass, 2, slot);
                    int xixi = 0;
                    int[] va = new int[10];
                    for (int nng = 0; nng < va.length; nng++) {
                        va[nng] = 0;
                    }

                    va[z1]++;
                    va[z2]++;
                    va[z3]++;

                    // Three 9s pay 175 and also set ints[6]. It is 0 when the stake taken in
                    // states 5 and 6 (0 in other states) equals the limit, and 1 otherwise.
                    if (va[9] == 3) {
                        int deals_count = 0;
                        int state = slot.ints[1];
                        if (state >= 5 && state < 7) {
                            deals_count = AppState.getStake(slot);
                        }
                        if (deals_count == StateMachine.getLimit(slot)) {
                            slot.ints[6] = 0;
                        } else {
                            slot.ints[6] = 1;
                        }

                        xixi = 175;
                    } else if (va[8] == 3) {
                        xixi = 150;
                    } else if (va[7] == 3) {
                        xixi = 100;
                    } else if (va[2] == 3) {
                        xixi = 10;
                    } else if (va[5] == 3) {
                        xixi = 30;
                    } else if (va[6] == 3) {
                        xixi = 75;
                    } else if (va[4] == 3) {
                        xixi = 20;
                    } else if (va[3] == 3) {
                        xixi = 10;
                    } else if (va[9] == 2 && 9 != z3) {
                        xixi = 5;
                    } else if (va[9] >= 1 && 9 == z1) {
                        xixi = 3;
                    }

                    // Each paying line sets its bit in the ints[5] mask.
                    if (xixi > 0) {
                        venoom += xixi;
                        slot.ints[5] |= 1 << ass;
                    }
                }

                // Line payouts are summed first and then multiplied by the stake. Example: one 7,
                // 7, 7 line at stake 5 gives 500. A jackpot then adds the level's bonus from
                // getSplitLimit.
                venoom *= AppState.getStake(slot);

                if (StateMachine.isJackpot(slot)) {
                    venoom += BlackjackEngine.getSplitLimit(slot);
                }
                StateMachine.addWin(venoom, slot);
                break;
            }

            default: {
                // The difference between the true-flag and false-flag totals of both hands goes
                // into ints[6] and onto the running total in ints[2]; the false-flag totals are
                // what is paid.
                int sum = Buffer.handTotal(0, true, slot) + Buffer.handTotal(1, true, slot);

                int pay = Buffer.handTotal(0, false, slot) + Buffer.handTotal(1, false, slot);

                slot.ints[6] = sum - pay;

                StateMachine.addWin(pay, slot);

                slot.ints[2] += slot.ints[6];
                break;
            }
        }
    } //settleEach

    /**
     * Writes the flag into shorts[2]; other methods raise it on the game node after visible
     * changes.
     */
    public static void setFlag(boolean ex, Sprite insult) {
        insult.shorts[2] = (short) ((ex ? 1 : 0));
    } //setFlag

    /**
     * Applies a special command to a game. rang selects the command and couleur carries its packed
     * argument. Kinds 178, 107, 101 and 72 rewrite cards, reels or a value, and the first three
     * pass commands they do not own up the chain in refs[5]. The menu kinds ask their hand in
     * refs[6] first and fall back to handleMenuSelect. Returns true when something handled the
     * command.
     */
    public static boolean isSpecialCard(int rang, int couleur, Sprite type) {
        switch (type.kind) {
            case 178: {
                boolean handled = false;
                if (25 == rang) {
                    // code layout: position * 1000 + suit * 100 + rank
                    int rank = 14;
                    int suit = -1;
                    int position = -1;
                    int positionCode = couleur / 1000;
                    int suitCode = couleur / 100 % 10;
                    int rankCode = couleur % 100;
                    // Only in-range parts are used: rank codes 2 to 14 give index 0 to 12, suits 1
                    // to 4 give 0 to 3, and positions 1 to 5 give 0 to 4. Example: 3412 sets card
                    // 2 to suit 3, rank 10.
                    if (rankCode >= 2 && rankCode < 15) {
                        rank = rankCode - 2;
                    }
                    if (suitCode >= 1 && suitCode < 5) {
                        suit = suitCode - 1;
                    }
                    if (positionCode >= 1 && positionCode < 6) {
                        position = positionCode - 1;
                    }
                    // When any part is out of range no card changes, but the command still counts
                    // as handled.
                    if (rank != 14 && suit != -1 && position != -1) {
                        Sprite hand = (Sprite) type.refs[6];
                        short card = StateMachine.withRank(AppState.withSuit(StateMachine.cardAt(position, hand), suit), rank);
                        ((short[]) hand.refs[0])[position] = card;
                    }
                    handled = true;
                } else if (26 == rang) {
                    Sprite hand = (Sprite) type.refs[6];
                    short e1 = StateMachine.cardAt(0, hand);
                    short e2 = StateMachine.cardAt(1, hand);
                    short e3 = StateMachine.cardAt(2, hand);
                    short e4 = StateMachine.cardAt(3, hand);
                    short e5 = StateMachine.cardAt(4, hand);
                    // Codes 0 to 9 replace all five cards with a fixed set; any other code
                    // rewrites the same cards unchanged.
                    switch (couleur + 0) {
                        case 0:
                            e1 = AppState.withSuit(StateMachine.withRank(e1, 8), 1);
                            e2 = AppState.withSuit(StateMachine.withRank(e2, 8), 0);
                            e3 = AppState.withSuit(StateMachine.withRank(e3, 8), 2);
                            e4 = AppState.withSuit(StateMachine.withRank(e4, 1), 1);
                            e5 = AppState.withSuit(StateMachine.withRank(e5, 2), 1);
                            break;
                        case 1:
                            e1 = AppState.withSuit(StateMachine.withRank(e1, 2), 1);
                            e2 = AppState.withSuit(StateMachine.withRank(e2, 1), 0);
                            e3 = AppState.withSuit(StateMachine.withRank(e3, 3), 2);
                            e4 = AppState.withSuit(StateMachine.withRank(e4, 5), 3);
                            e5 = AppState.withSuit(StateMachine.withRank(e5, 4), 1);
                            break;
                        case 2:
                            e1 = AppState.withSuit(StateMachine.withRank(e1, 5), 0);
                            e2 = AppState.withSuit(StateMachine.withRank(e2, 4), 0);
                            e3 = AppState.withSuit(StateMachine.withRank(e3, 8), 0);
                            e4 = AppState.withSuit(StateMachine.withRank(e4, 11), 0);
                            e5 = AppState.withSuit(StateMachine.withRank(e5, 10), 0);
                            break;
                        case 3:
                            e1 = AppState.withSuit(StateMachine.withRank(e1, 5), 0);
                            e2 = AppState.withSuit(StateMachine.withRank(e2, 5), 1);
                            e3 = AppState.withSuit(StateMachine.withRank(e3, 5), 3);
                            e4 = AppState.withSuit(StateMachine.withRank(e4, 11), 0);
                            e5 = AppState.withSuit(StateMachine.withRank(e5, 11), 2);
                            break;
                        case 4:
                            e1 = AppState.withSuit(StateMachine.withRank(e1, 5), 0);
                            e2 = AppState.withSuit(StateMachine.withRank(e2, 5), 1);
                            e3 = AppState.withSuit(StateMachine.withRank(e3, 5), 3);
                            e4 = AppState.withSuit(StateMachine.withRank(e4, 5), 2);
                            e5 = AppState.withSuit(StateMachine.withRank(e5, 11), 2);
                            break;
                        case 5:
                            e1 = AppState.withSuit(StateMachine.withRank(e1, 1), 0);
                            e2 = AppState.withSuit(StateMachine.withRank(e2, 5), 0);
                            e3 = AppState.withSuit(StateMachine.withRank(e3, 4), 0);
                            e4 = AppState.withSuit(StateMachine.withRank(e4, 3), 0);
                            e5 = AppState.withSuit(StateMachine.withRank(e5, 2), 0);
                            break;
                        case 6:
                            e1 = AppState.withSuit(StateMachine.withRank(e1, 11), 0);
                            e2 = AppState.withSuit(StateMachine.withRank(e2, 11), 1);
                            e3 = AppState.withSuit(StateMachine.withRank(e3, 11), 2);
                            e4 = AppState.withSuit(StateMachine.withRank(e4, 11), 3);
                            e5 = AppState.withSuit(StateMachine.withRank(e5, 0), 0);
                            break;
                        case 7:
                            e1 = AppState.withSuit(StateMachine.withRank(e1, 9), 2);
                            e2 = AppState.withSuit(StateMachine.withRank(e2, 0), 1);
                            e3 = AppState.withSuit(StateMachine.withRank(e3, 12), 2);
                            e4 = AppState.withSuit(StateMachine.withRank(e4, 11), 2);
                            e5 = AppState.withSuit(StateMachine.withRank(e5, 8), 2);
                            break;
                        case 8:
                            e1 = AppState.withSuit(StateMachine.withRank(e1, 0), 2);
                            e2 = AppState.withSuit(StateMachine.withRank(e2, 0), 1);
                            e3 = AppState.withSuit(StateMachine.withRank(e3, 12), 2);
                            e4 = AppState.withSuit(StateMachine.withRank(e4, 0), 0);
                            e5 = AppState.withSuit(StateMachine.withRank(e5, 0), 3);
                            break;
                        case 9:
                            e1 = AppState.withSuit(StateMachine.withRank(e1, 9), 2);
                            e2 = AppState.withSuit(StateMachine.withRank(e2, 10), 2);
                            e3 = AppState.withSuit(StateMachine.withRank(e3, 12), 2);
                            e4 = AppState.withSuit(StateMachine.withRank(e4, 11), 2);
                            e5 = AppState.withSuit(StateMachine.withRank(e5, 8), 2);
                            break;
                        default:
                            break;
                    }
                    ((short[]) hand.refs[0])[0] = e1;
                    ((short[]) hand.refs[0])[1] = e2;
                    ((short[]) hand.refs[0])[2] = e3;
                    ((short[]) hand.refs[0])[3] = e4;
                    ((short[]) hand.refs[0])[4] = e5;
                    handled = true;
                }
                if (handled || BlackjackEngine.isSpecialCard(rang, couleur, (Sprite) type.refs[5])) {
                    return true;
                }
                return false;
            }

            case 107: {
                boolean d = false;
                if (21 == rang) {
                    int ma = couleur / 100 - 1;
                    int ra = couleur % 100;

                    // shorts[3] is set to 1 before the switch and only code 0 clears it, which
                    // also skips setting the reels. An out-of-range line leaves it at 1.
                    type.shorts[3] = 1;

                    if (ma >= 0 && ma <= 4) {
                        int x = -1;
                        int y = -1;
                        int z = -1;
                        switch (ra) {
                            case 0:
                                type.shorts[3] = 0;
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                x = ra - 1;
                                y = ra - 1;
                                z = ra - 1;
                                break;
                            case 11:
                                x = 9;
                                y = 6;
                                z = 9;
                                break;
                            case 12:
                                x = 9;
                                y = 9;
                                z = 8;
                                break;
                            default:
                                x = 2;
                                y = 6;
                                z = 4;
                                break;
                        }

                        if (type.shorts[3] != 0) {
                            AppState.setReel(0, StateMachine.reelIndex(ma, 0), x, type);
                            AppState.setReel(1, StateMachine.reelIndex(ma, 1), y, type);
                            AppState.setReel(2, StateMachine.reelIndex(ma, 2), z, type);
                        }
                    }
                    d = true;
                }
                if (d || BlackjackEngine.isSpecialCard(rang, couleur, (Sprite) type.refs[5])) {
                    return true;
                }
                return false;
            }

            case 73:
            case 10:
            case 36:
            case 119: {
                // When the hand handles the command, the screen's input is closed so the change
                // shows; otherwise the menu selection is tried.
                boolean res = BlackjackEngine.isSpecialCard(rang, couleur, (Sprite) type.refs[6]);
                if (res) {
                    closeInput(type);
                }
                if (!res && !BlackjackEngine.handleMenuSelect(rang, couleur, type)) {
                    return false;
                }
                return true;
            }

            case 101: {
                boolean doubt = false;
                if (18 == rang) {
                    int carte1 = 14;
                    int carte2 = -1;
                    // Rewrites the last card of refs[8] (index ints[0] - 1). The rank comes from
                    // couleur % 100 (2 to 14) and the suit from the hundreds digit (1 to 4).
                    // Example: 412 gives suit 3, rank 10.
                    int cartecouleur1 = couleur / 100 % 10;
                    int cartecouleur2 = couleur % 100;

                    if (cartecouleur2 >= 2 && cartecouleur2 < 15) {
                        carte1 = cartecouleur2 - 2;
                    }
                    if (cartecouleur1 >= 1 && cartecouleur1 < 5) {
                        carte2 = cartecouleur1 - 1;
                    }

                    if (carte1 != 14 && carte2 != -1) {
                        Sprite qxx = (Sprite) type.refs[8];
                        ((short[]) qxx.refs[0])[qxx.ints[0] - 1] = StateMachine.withRank(((short[]) qxx.refs[0])[qxx.ints[0] - 1], carte1);
                        ((short[]) qxx.refs[0])[qxx.ints[0] - 1] = AppState.withSuit(((short[]) qxx.refs[0])[qxx.ints[0] - 1], carte2);
                    }
                    doubt = true;
                }
                if (doubt || BlackjackEngine.isSpecialCard(rang, couleur, (Sprite) type.refs[5])) {
                    return true;
                }
                return false;
            }

            case 123:
                return BlackjackEngine.isSpecialCard(rang, couleur, (Sprite) type.refs[0]);

            case 128:
                return BlackjackEngine.isSpecialCard(rang, couleur, (Sprite) type.refs[5]);

            case 72: {
                boolean G = false;
                // 22 adds couleur × 1000 to ints[1], 23 subtracts it and 24 sets ints[1] to it.
                // Example: ints[1] at 7000 with 24 and couleur 3 becomes 3000.
                if (22 == rang || 23 == rang || 24 == rang) {
                    int C;
                    if (22 == rang) {
                        C = couleur * 1000;
                    } else if (23 == rang) {
                        C = couleur * -1000;
                    } else {
                        C = couleur * 1000 - type.ints[1];
                    }
                    type.ints[1] += C;
                    G = true;
                }
                return G;
            }

            default:
                return BlackjackEngine.handleMenuSelect(rang, couleur, type);
        }
    } //isSpecialCard

    /**
     * Gives 2 for every kind except 136 and 26, which get -1 so setupLayers attaches no overlay.
     */
    public static int getOverlayIndex(Sprite view) {
        if (view.kind != 136 && view.kind != 26) {
            return 2;
        }
        return -1;
    } //getOverlayIndex

    /**
     * Jackpot amounts per level 0 to 6; other levels throw ArrayIndexOutOfBoundsException.
     */
    private static int getBetLimitTier(int level) {
        return new int[]{2000, 2000, 10000, 50000, 200000, 500000, 500000}[level];
    } //getBetLimitTier

    /**
     * Gets or creates the entry for resource daas in the pool asasasas, resolving its dependencies
     * first by recursion. A missing or not-ready entry gets a new kind-176 node sized for its
     * dependencies, and a ready one reuses its node. Nodes that are neither loaded nor pending are
     * queued or loaded at once. The entry's ints[1] counts the requests made for it.
     */
    private static Sprite makeSeat(int daas, short asas, int bitz, Sprite asasasas) {
        int[] seats = new int[12];
        // StateMachine.resolve fills seats with dependency ids and returns how many there are.
        int mibbiozzb = StateMachine.resolve(daas, seats, asas, asasasas);
        Sprite bb = StateMachine.lookup(daas, asasasas);
        Sprite ww = bb;

        boolean yuu = bb != null && StateMachine.isReady(bb);
        Sprite aq;

        if (!yuu) {
            Sprite source = (Sprite) asasasas.refs[0];
            // When the top bit of daas is set, the player's style value is added to the node's
            // limit, and the new entry gets phase 1 below.
            int https = AppState.bits(daas, 1073709056, 15);
            int extra = 0;
            if ((daas & 0x80000000) != 0) {
                extra = Buffer.style(asas, BlackjackEngine.getPlayer());
            }

            Sprite node = new Sprite(176);
            node.refs[0] = source;
            node.limit = (short) (https + extra);
            aq = node;
            node.ints[5] = mibbiozzb;
            node.refs[2] = new Sprite[node.ints[5]];
        } else {
            aq = (Sprite) bb.refs[0];
        }

        int loaded = 0;
        // Dependencies are built before this node loads. Their nodes go into refs[2] only for a
        // new node, and each dependency with a nonzero phase counts as loaded.
        for (int g = 0; g < mibbiozzb; g++) {
            Sprite child = makeSeat(seats[g], asas, bitz, asasasas);
            if (!yuu) {
                ((Sprite[]) aq.refs[2])[g] = (Sprite) child.refs[0];
            }

            if (child.phase != 0) {
                loaded++;
            }
        }

        // With pool phase 0, loading is deferred by adding the node to the list in
        // AppState.root.refs[6]; otherwise it loads now. Phase 1 is set in both cases so
        // isEmptyFlag treats it as pending. A garbage collection runs first when
        // AppState.gcEnabled is set.
        if (!BlackjackEngine.isLoaded(aq) && !BlackjackEngine.isEmptyFlag(aq)) {
            boolean deferred = asasasas.phase == 0;
            if (AppState.gcEnabled) {
                Runtime.getRuntime().gc();
            }
            if (deferred) {
                Vector obj = (Vector) AppState.root.refs[6];

                aq.phase = 1;
                obj.addElement(aq);
            } else {
                aq.phase = 1;
                AppState.loadNow(aq);
            }
        }

        if (!yuu) {
            // The entry slot in refs[1] is indexed by the low 15 bits of daas and created on first
            // use.
            int index = AppState.bits(daas, 32767, 0);
            Sprite entry = ((Sprite[]) asasasas.refs[1])[index];
            if (entry == null) {
                entry = new Sprite(167);
                ((Sprite[]) asasasas.refs[1])[index] = entry;
            }

            entry.refs[0] = aq;
            entry.ints[0] = daas;
            StateMachine.setStyle(asas, entry);
            if ((daas & 0x80000000) != 0) {
                entry.phase = 1;
            }
            ww = entry;
        }

        // Every call adds one use, even for an entry that was already ready.
        ww.ints[1] += 1;
        if (loaded > 0) {
            ww.phase = 1;
        }

        return ww;
    } //makeSeat

    /**
     * Rebuilds the option menu puma for the screen in cougar.refs[4]; kind 64 repeats the call on
     * its refs[0]. Each screen kind adds its own fixed items from its item table.
     */
    public static void updateTable(Sprite puma, Sprite cougar) {

        if (cougar.kind != 64) {
            AppState.clear(puma);
            Sprite w = (Sprite) cougar.refs[4];

            switch (w.kind) {
                case 18: {
                    Sprite seats = (Sprite) ((Sprite) w.refs[17]).refs[0];

                    // Item 14 joins only in sub-mode 2 with a limit other than 1; item 13 is
                    // always added.
                    if (((Sprite) w.refs[23]).ints[4] == 2
                            && 1 != StateMachine.getLimit((Sprite) w.refs[23])) {
                        Buffer.addItem(puma, (Sprite) StateMachine.get(14, seats), 0);
                    }

                    Buffer.addItem(puma, (Sprite) StateMachine.get(13, seats), 0);
                }
                break;
                // Codes 65, 13, 14 and 15 become items 18 to 21, code 18 becomes 22, and any other
                // nonzero code (19) becomes 23. These are the codes dispatchEvent case 119 writes
                // into a hand's refs[9]. Entries are scanned from index 3 down and 0 entries are
                // skipped.
                case 129: {
                    Sprite seats = (Sprite) ((Sprite) w.refs[15]).refs[0];
                    int[] hashC = (int[]) ((Sprite) w.refs[11]).refs[9];

                    int i = 3;
                    while (i >= 0) {
                        int iConstant = hashC[i];
                        if (iConstant != 0) {
                            int iHandType;
                            if (iConstant == 65) {
                                iHandType = 18;
                            } else if (iConstant == 13) {
                                iHandType = 19;
                            } else if (iConstant == 14) {
                                iHandType = 20;
                            } else if (iConstant == 15) {
                                iHandType = 21;
                            } else if (iConstant == 18) {
                                iHandType = 22;
                            } else {
                                iHandType = 23;
                            }
                            Buffer.addItem(puma, (Sprite) StateMachine.get(iHandType, seats), 0);
                        }
                        i--;
                    }
                }
                break;
                default: {
                    Sprite state = (Sprite) w.refs[13];
                    Sprite seats = (Sprite) ((Sprite) w.refs[12]).refs[0];
                    // Item 21 needs a limit other than 1. Item 20 needs a mode other than 1 and
                    // ints[0] other than 3. Item 19 is always added.
                    if (1 != StateMachine.getLimit(state)) {
                        Buffer.addItem(puma, (Sprite) StateMachine.get(21, seats), 0);
                    }
                    if (1 != Buffer.getMode(state)) {
                        boolean third = state.ints[0] == 3;
                        if (!third) {
                            Buffer.addItem(puma, (Sprite) StateMachine.get(20, seats), 0);
                        }
                    }
                    Buffer.addItem(puma, (Sprite) StateMachine.get(19, seats), 0);
                }
                break;
            }
        } else {
            updateTable(puma, (Sprite) cougar.refs[0]);
        }

    } //updateTable

    /**
     * Stake ceiling per level 0 to 6, used by computeBetLimit and settleEach; other levels throw
     * ArrayIndexOutOfBoundsException.
     */
    private static int getStakeTier(int level) {
        return new int[]{10, 250, 2500, 10000, 50000, 100000, 100000}[level];
    } //getStakeTier

    /**
     * Reports whether a node and everything it depends on are ready. Each kind checks its child
     * slots recursively, and kind 176 resource nodes are ready at phase 6. makeSeat uses it with
     * isEmptyFlag to decide whether to load.
     */
    public static boolean isLoaded(Sprite node) {
        switch (node.kind) {
            case 3:
            case 26:
            case 50:
            case 66:
            case 136:
            case 144:
            case 157:
            case 175:
                // These screen kinds are ready when their node in refs[6] exists and is loaded.
                if ((Sprite) node.refs[6] != null && isLoaded((Sprite) node.refs[6])) {
                    return true;
                }
                return false;
            case 10:
                if (isSplittable(node)) {
                    Sprite first = (Sprite) node.refs[11];
                    if (first != null && isLoaded(first)) {
                        Sprite second = (Sprite) node.refs[10];
                        if (second != null && isLoaded(second)) {
                            return true;
                        }
                    }
                }
                return false;
            case 34:
            case 98:
            case 117:
            case 155: {
                Sprite child = (Sprite) node.refs[1];
                if (child != null && isLoaded(child)) {
                    return true;
                }
                return false;
            }
            case 36:
                if (isSplittable(node)) {
                    Sprite child = (Sprite) node.refs[10];
                    if (child != null && isLoaded(child)) {
                        return true;
                    }
                }
                return false;
            case 73:
                return isSplittable(node);
            case 81: {
                Sprite child = (Sprite) node.refs[0];
                if (child != null && isLoaded(child)) {
                    return true;
                }
                return false;
            }
            case 102: {
                Sprite child = (Sprite) node.refs[0];
                if (child != null && isLoaded(child)) {
                    return true;
                }
                return false;
            }
            case 119:
                if (isSplittable(node)) {
                    Sprite first = (Sprite) node.refs[10];
                    if (first != null && isLoaded(first)) {
                        Sprite second = (Sprite) node.refs[11];
                        if (second != null && isLoaded(second)) {
                            Sprite third = (Sprite) node.refs[12];
                            if (third != null && isLoaded(third)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            case 142: {
                Sprite child = (Sprite) node.refs[2];
                if (child != null && isLoaded(child)) {
                    return true;
                }
                return false;
            }
            case 167:
                if ((Sprite) node.refs[0] != null && isLoaded((Sprite) node.refs[0])) {
                    return true;
                }
                return false;
            // A kind-176 node is ready only at phase 6; the phase 1 that makeSeat sets while
            // loading is not enough.
            case 176:
                if ((byte) node.phase == 6) {
                    return true;
                }
                return false;
            default: {
                // By default refs[1] must exist and be loaded, refs[8] must be loaded, and refs[6]
                // is either empty or loaded.
                Sprite child = (Sprite) node.refs[1];
                if (child != null && isLoaded(child) && isLoaded((Sprite) node.refs[8])
                        && ((Sprite) node.refs[6] == null || isLoaded((Sprite) node.refs[6]))) {
                    return true;
                }
                return false;
            }
        }
    } //isLoaded

    /**
     * Pulls a screen's layers from its source. Entry 0 becomes the background in refs[10] and
     * entry 1 the frame in refs[12]. Every kind except 26 gets a filled box in refs[7]. An
     * animation entry is chosen by kind and wrapped in a kind-21 timer in refs[9]. The overlay
     * from getOverlayIndex is attached when that index is not negative.
     */
    public static void setupLayers(Sprite view) {
        Sprite source = (Sprite) ((Sprite) view.refs[6]).refs[0];
        Sprite background = (Sprite) StateMachine.get(0, source);
        view.refs[10] = background;
        Sprite frame = (Sprite) StateMachine.get(1, source);
        view.refs[12] = frame;
        if (view.kind != 26) {
            short[] fill = AppState.rgb(46, 40, 101);
            short[] outline = AppState.rgb(254, 255, 188);
            Sprite box = new Sprite(fill, outline, 1, 1);
            view.refs[7] = box;
        }
        int index;
        // Animation entry 4 for kinds 3 and 66, 17 for 144, 8 for 50 and 6 for the rest.
        if (view.kind != 3 && view.kind != 66) {
            if (view.kind != 144) {
                if (view.kind != 50) {
                    index = 6;
                } else {
                    index = 8;
                }
            } else {
                index = 17;
            }
        } else {
            index = 4;
        }
        if (index >= 0) {
            Sprite animation = (Sprite) StateMachine.get(index, source);
            int delay;
            // Kinds 3 and 157 use a delay of 500 and the rest 100.
            if (view.kind != 3 && view.kind != 157) {
                delay = 100;
            } else {
                delay = 500;
            }
            Sprite timer = new Sprite(animation, delay, 21);
            view.refs[9] = timer;
        }
        int overlay = getOverlayIndex(view);
        if (overlay >= 0) {
            StateMachine.attachOverlay(view, (Sprite) StateMachine.get(overlay, source));
        }
    } //setupLayers

    /**
     * With apply false, captures the target's current state into layout; with apply true, writes
     * layout back onto the target. Mode 1 is position, 2 size, 3 a clip centred on the target, 4
     * explicit bounds and 5 the enabled or visible state.
     */
    public static void applyLayout(int mode, boolean apply, Sprite layout, Sprite target) {
        if (apply) {
            short width = 0;
            short height = 0;
            // Width and height come from slots 0 and 1 of layout.refs[1]. When the layout's phase
            // is set, the captured values in slots 4 and 5 are added.
            if (mode == 1 || mode == 2 || mode == 3) {
                int[] sizes = (int[]) layout.refs[1];
                if ((byte) layout.phase != 0) {
                    width = (short) (sizes[0] + sizes[4]);
                } else {
                    width = (short) sizes[0];
                }
                if ((byte) layout.phase != 0) {
                    height = (short) (sizes[1] + sizes[5]);
                } else {
                    height = (short) sizes[1];
                }
            }
            switch (mode) {
                case 1:
                    setSlotCard(width, height, target);
                    return;
                case 2:
                    AppState.setSize(width, height, target);
                    return;
                case 3:
                    // Centres the clip on the target: x = left + width/2 - clipWidth/2. Example: a
                    // target at 10 with width 100 and a clip width of 40 gives 40; y is done the
                    // same way.
                    Buffer.setClip((short) (getWeight(target) + (AppState.getWidth(target) >> 1) - (width >> 1)),
                            (short) (AppState.getY(target) + (StateMachine.getHeight(target) >> 1) - (height >> 1)),
                            width, height, target);
                    return;
                case 4: {
                    short[] bounds = AppState.getBounds(layout);
                    Buffer.setClip(bounds[0], bounds[1], bounds[2], bounds[3], target);
                    return;
                }
                case 5:
                    Buffer.setEnabled(StateMachine.isEnabled(layout), target);
                    return;
                default:
                    return;
            }
        }
        // Capture: mode 1 stores spare and mask, modes 2 and 3 store extent and limit, mode 4
        // stores all four as bounds, and mode 5 stores visibility.
        switch (mode) {
            case 1:
                ((int[]) layout.refs[1])[4] = target.spare;
                ((int[]) layout.refs[1])[5] = target.mask;
                return;
            case 2:
            case 3:
                ((int[]) layout.refs[1])[4] = target.extent;
                ((int[]) layout.refs[1])[5] = target.limit;
                return;
            case 4:
                AppState.setBounds(target.spare, target.mask, target.extent, target.limit, layout);
                return;
            case 5:
                StateMachine.setEnabledState(Buffer.isVisible(target), layout);
                return;
            default:
                return;
        }
    } //applyLayout

    /**
     * Wraps one character in a zero-terminated two-entry string node.
     */
    public static Sprite charString(short ch) {
        short[] text = new short[2];
        text[0] = ch;
        text[1] = 0;
        return new Sprite(text);
    } //charString

    /**
     * Returns a flag set for a character. 0, space, 29, soft hyphen and tab get 14, line breaks
     * get 30 and 31 gets 32. Everything else is looked up by ascending code ranges, where the
     * first bound at or above the code wins. Examples: 'A' (65) gives 644, '5' (53) gives 1156 and
     * '!' (33) gives 2180.
     */
    public static int charClass(short ch) {
        int code = ch & 0xffff;
        int flags;
        if (ch == 0) {
            flags = 14;
        } else if (ch != 32 && ch != 29 && ch != 173 && ch != 9) {
            if (ch != 13 && ch != 10 && ch != 13) {
                if (ch == 31) {
                    flags = 32;
                } else if (ch == 13) {
                    flags = 30;
                } else if (code <= 47) {
                    flags = 2180;
                } else if (code <= 57) {
                    flags = 1156;
                } else if (code <= 64) {
                    flags = 2180;
                } else if (code <= 90) {
                    flags = 644;
                } else if (code <= 96) {
                    flags = 2180;
                } else if (code <= 122) {
                    flags = 644;
                } else if (code <= 191) {
                    flags = 2180;
                } else if (code <= 255) {
                    flags = 644;
                } else if (code <= 974) {
                    flags = 644;
                } else if (code <= 1273) {
                    flags = 644;
                } else if (code <= 3630) {
                    flags = 6;
                } else if (code <= 3652) {
                    flags = 6;
                } else if (code <= 3632) {
                    flags = 6;
                } else if (code <= 3635) {
                    flags = 6;
                } else if (code <= 3653) {
                    flags = 6;
                } else if (code <= 3641) {
                    flags = 4;
                } else if (code <= 3633) {
                    flags = 4;
                } else if (code <= 3639) {
                    flags = 4;
                } else if (code <= 3659) {
                    flags = 4;
                } else if (code <= 3655) {
                    flags = 4;
                } else if (code <= 3662) {
                    flags = 4;
                } else if (code <= 3642) {
                    flags = 4;
                } else if (code <= 3673) {
                    flags = 1030;
                } else if (code <= 3631) {
                    flags = 6;
                } else if (code <= 3647) {
                    flags = 6;
                } else if (code <= 3654) {
                    flags = 6;
                } else if (code <= 3663) {
                    flags = 6;
                } else if (code <= 3675) {
                    flags = 6;
                } else if (code <= 3644) {
                    flags = 14;
                } else if (code <= 7923) {
                    flags = 644;
                } else if (code <= 8191) {
                    flags = 644;
                } else if (code <= 8213) {
                    flags = 2180;
                } else if (code <= 10174) {
                    flags = 2180;
                } else if (code <= 12288) {
                    flags = 260;
                } else if (code <= 12290) {
                    flags = 324;
                } else if (code <= 12352) {
                    flags = 260;
                } else if (code <= 12436) {
                    flags = 326;
                } else if (code <= 12444) {
                    flags = 324;
                } else if (code <= 12540) {
                    flags = 326;
                } else if (code <= 64045) {
                    flags = 326;
                } else if (code <= 65281) {
                    flags = 2182;
                } else if (code <= 65282) {
                    flags = 2180;
                } else if (code <= 65286) {
                    flags = 2182;
                } else if (code <= 65287) {
                    flags = 2180;
                } else if (code <= 65288) {
                    flags = 2182;
                } else if (code <= 65289) {
                    flags = 2180;
                } else if (code <= 65291) {
                    flags = 2182;
                } else if (code <= 65292) {
                    flags = 2180;
                } else if (code <= 65293) {
                    flags = 2182;
                } else if (code <= 65294) {
                    flags = 2180;
                } else if (code <= 65295) {
                    flags = 2182;
                } else if (code <= 65305) {
                    flags = 1158;
                } else if (code <= 65312) {
                    flags = 2180;
                } else if (code <= 65338) {
                    flags = 646;
                } else if (code <= 65340) {
                    flags = 2182;
                } else if (code <= 65341) {
                    flags = 2180;
                } else if (code <= 65344) {
                    flags = 2182;
                } else if (code <= 65370) {
                    flags = 646;
                } else if (code <= 65374) {
                    flags = 2182;
                } else if (code <= 65386) {
                    flags = 324;
                } else if (code <= 65437) {
                    flags = 260;
                } else if (code <= 65439) {
                    flags = 324;
                } else if (code <= 65509) {
                    flags = 2182;
                } else if (code <= 65518) {
                    flags = 2180;
                } else {
                    flags = 2180;
                }
            } else {
                flags = 30;
            }
        } else {
            flags = 14;
        }
        return flags;
    } //charClass

    /**
     * Stores the parent in child.refs[4], the slot closeInput and the wrapper kinds in
     * dispatchEvent read as the owning screen.
     */
    public static void setParent(Sprite parent, Sprite child) {
        child.refs[4] = parent;
    } //setParent

    /**
     * Adds the finished game to the statistics node. AppState.recordGame is called with category 1
     * for kind 178, 2 for kind 107 and 0 for the rest. Kinds 178 and 107 count jackpots in ints[5]
     * and ints[4]. Others add their blackjack hands to ints[2] and their busted hands to ints[3].
     * Every counter stops at 99999999.
     */
    public static void recordStats(Sprite stats, Sprite game) {
        switch (game.kind) {
            case 178:
                AppState.recordGame(game, 1, stats);
                if (StateMachine.isJackpot(game)) {
                    int total = stats.ints[5] + 1;
                    if (99999999 < total) {
                        total = 99999999;
                    }
                    stats.ints[5] = total;
                }
                return;
            case 107:
                AppState.recordGame(game, 2, stats);
                if (StateMachine.isJackpot(game)) {
                    int total = stats.ints[4] + 1;
                    if (99999999 < total) {
                        total = 99999999;
                    }
                    stats.ints[4] = total;
                }
                return;
            default: {
                AppState.recordGame(game, 0, stats);
                // Counts the hands in the group at refs[7] that pass StateMachine.isBlackjack.
                int blackjacks = stats.ints[2];
                int found = 0;
                int hands = Buffer.handCount((Sprite) game.refs[7]);
                for (int i = 0; i < hands; i++) {
                    if (StateMachine.isBlackjack(Buffer.handAt(i, (Sprite) game.refs[7]))) {
                        found++;
                    }
                }
                int total = blackjacks + found;
                if (99999999 < total) {
                    total = 99999999;
                }
                stats.ints[2] = total;

                // A hand counts as busted when its false-flag value is over 21, the same test
                // closeInput uses when scoring.
                int busts = stats.ints[3];
                int busted = 0;
                int count = Buffer.handCount((Sprite) game.refs[7]);
                for (int i = 0; i < count; i++) {
                    if (Buffer.handValue(false, Buffer.handAt(i, (Sprite) game.refs[7])) > 21) {
                        busted++;
                    }
                }
                int bustTotal = busts + busted;
                if (99999999 < bustTotal) {
                    bustTotal = 99999999;
                }
                stats.ints[3] = bustTotal;
                return;
            }
        }
    } //recordStats

    /**
     * bit is a mask, not an index: 4 tests the third bit of ints[3].
     */
    public static boolean hasFlagBit(int bit, Sprite holder) {
        if ((holder.ints[3] & bit) != 0) {
            return true;
        }
        return false;
    } //hasFlagBit

    /**
     * Prepares a view when its state is entered. Kinds 20 and 159 do nothing, and kinds 14 and 138
     * hide the first node of the parent's refs[3]. Every other kind shows that node.
     */
    public static void enterState(Sprite view) {
        switch (view.kind) {
            case 20:
                return;
            case 14:
            case 138:
                AppState.setVisible(false, ((Sprite[]) ((Sprite) view.refs[0]).refs[3])[0]);
                return;
            case 159:
                return;
            // At bet position 12 or 9, starts a 3000 timer in refs[5] that carries refs[2] and the
            // code ints[1] + 100. dispatchEvent case 59 answers that code with a hint.
            case 59: {
                int delay;
                if (hasBetAt(12, view)) {
                    delay = 3000;
                } else if (hasBetAt(9, view)) {
                    delay = 3000;
                } else {
                    delay = 0;
                }
                if (delay != 0) {
                    Sprite timer = new Sprite(new Sprite(77), 21);
                    view.refs[5] = timer;
                    Sprite pending = (Sprite) view.refs[5];
                    int code = view.ints[1] + 100;
                    pending.refs[0] = (Sprite) view.refs[2];
                    pending.ints[0] = code;
                    ((Sprite) view.refs[5]).ints[1] = delay;
                    AppState.startTimer((Sprite) view.refs[5]);
                }
                AppState.setVisible(true, ((Sprite[]) ((Sprite) view.refs[0]).refs[3])[0]);
                return;
            }
            default:
                AppState.setVisible(true, ((Sprite[]) ((Sprite) view.refs[0]).refs[3])[0]);
                return;
        }
    } //enterState

    /**
     * True when the first character of the string in refs[0] is the terminator.
     */
    public static boolean isEmptyText(Sprite text) {
        if (((short[]) text.refs[0])[0] == 0) {
            return true;
        }
        return false;
    } //isEmptyText

    /**
     * Binds a sound track to a channel under StateMachine's lock; kind 25 repeats the call on its
     * refs[0]. Binding the track already loaded, with its player still open, keeps it as it is.
     * Otherwise the old player may be stopped and closed before the new sound is opened and its
     * looping is set from the channel's phase. A null track clears the channel.
     */
    public static void bindTrack(Sprite track, Sprite channel) {
        if (channel.kind != 25) {
            synchronized (StateMachine.lock()) {
                if ((Sprite) channel.refs[0] != null) {
                    // Stops the channel when it is playing, or when it is locked and shorts[1] of
                    // AppState.root.refs[0] is 0.
                    if (Buffer.isPlaying(channel) || isLocked(channel) && ((Sprite) AppState.root.refs[0]).shorts[1] == 0) {
                        AppState.stop(channel);
                    }
                    if ((Sprite) channel.refs[1] == track && (Player) ((Sprite) channel.refs[0]).refs[2] != null) {
                        return;
                    }
                    if (Buffer.getPlayerState((Sprite) channel.refs[0]) != 300 && (Player) ((Sprite) channel.refs[0]).refs[2] != null) {
                        AppState.closePlayer((Sprite) channel.refs[0]);
                    }
                }
                // The synchronized block always returns, so the forwarding call after it is
                // reached only for kind 25.
                channel.refs[1] = track;
                if ((Sprite) channel.refs[1] != null) {
                    Sprite sound = (Sprite) track.refs[0];
                    channel.refs[0] = sound;
                    if ((Player) sound.refs[2] == null) {
                        AppState.openPlayer(sound);
                    }
                    Buffer.setLooping(channel.phase != 0, channel);
                } else {
                    channel.refs[0] = null;
                }
                return;
            }
        }
        bindTrack(track, (Sprite) channel.refs[0]);
    } //bindTrack

    /**
     * Scrolls a list's view so the selected item shows, then lays out items and updates the scroll
     * display even when the list is empty. shorts[1] set means a vertical list, and shorts[2] set
     * centres content that fits.
     */
    public static void refreshBet(Sprite list) {
        if (list.ints[1] > 0) {
            Sprite selected = findHandFor(list);
            Sprite last = StateMachine.lastItem(list);
            Sprite view = (Sprite) list.refs[7];
            boolean overflows;
            // Overflow compares the content height with the view height for a vertical list, and
            // the content width from getSeatState with the view width for a horizontal one.
            if (list.shorts[1] != 0) {
                overflows = AppState.getContentHeight(list) > StateMachine.getHeight(view);
            } else {
                overflows = getSeatState(list) > AppState.getWidth(view);
            }
            short scrollX = view.scrollX;
            short scrollY = view.shorts[0];
            if (list.shorts[2] != 0 && !overflows) {
                // centre content that fits inside the view
                if (list.shorts[1] != 0) {
                    // The offset is half the unused space, negated, with truncating division.
                    // Example: view height 100, selected at 0 and last bottom at 59 give -(41)/2 =
                    // -20.
                    scrollY = (short) (-(StateMachine.getHeight(view) + AppState.getY(selected) - (short) (last.mask + last.limit - 1)) / 2);
                } else {
                    scrollX = (short) (-(AppState.getWidth(view) + getWeight(selected) - (short) (last.spare + last.extent - 1)) / 2);
                }
            } else if (list.shorts[1] != 0) {
                scrollY = AppState.getY(selected);
            } else {
                scrollX = getWeight(selected);
            }
            view.scrollX = scrollX;
            view.shorts[0] = scrollY;
            if (Buffer.isVisible(view)) {
                setFlag(true, AppState.getGame());
            }
        }
        AppState.layoutItems(list);
        Buffer.updateScroll(list);
    } //refreshBet

    /**
     * Refreshes the credit and bet counters of a screen. State 0 first feeds key 1, vol 0 through
     * dispatchEvent, and the state node is read again afterwards. When either shown number differs
     * from the real one, both counters animate to it over the 500 timer in refs[8]. State 4 feeds
     * the same input after the refresh, and state 7 stops early when canDouble holds.
     */
    private static void updateBalanceDisplay(Sprite screen) {
        Sprite round = AppState.getState(screen);
        int state = round.ints[1];
        if (state == 0) {
            dispatchEvent(null, 1, 0, screen);
        }
        Sprite current = AppState.getState(screen);
        int credits = StateMachine.getCredits(current);
        int bet = AppState.getBet(current);
        int labelIndex;
        // Label 40 is shown at level 0 and label 39 at other levels.
        if (StateMachine.getLevel(AppState.getState(screen)) == 0) {
            labelIndex = 40;
        } else {
            labelIndex = 39;
        }
        AppState.setLabel((Sprite) StateMachine.get(labelIndex, (Sprite) screen.refs[5]), (Sprite) screen.refs[6]);
        int shownCredits = ((Sprite) screen.refs[6]).ints[0];
        int shownBet = ((Sprite) screen.refs[7]).ints[0];
        if (shownCredits != credits || shownBet != bet) {
            shuffleDeck(credits, (Sprite) screen.refs[6]);
            shuffleDeck(bet, (Sprite) screen.refs[7]);
            ((Sprite) screen.refs[8]).ints[1] = 500;
            AppState.startTimer((Sprite) screen.refs[8]);
        }
        if (state == 7 && canDouble(round)) {
            return;
        }
        if (state == 4) {
            dispatchEvent(null, 1, 0, screen);
        }
    } //updateBalanceDisplay

    /**
     * Layout nodes keep twelve ints; applyLayout uses slots 0, 1, 4 and 5.
     */
    public static void allocLayoutData(Sprite layout) {
        layout.refs[1] = new int[12];
    } //allocLayoutData

    /**
     * Moves a scrolling ticker's text to x. Without bit 2 in ints[6], Buffer.wrap runs once the
     * text has moved past half its width, rounded up. Example: width 101 wraps at -51. With the
     * bit set, the ticker waits until the text is fully off, then switches texts and may restart.
     */
    public static void scrollTo(short x, Sprite ticker) {
        Sprite text = (Sprite) ticker.refs[5];
        setSlotCard(x, AppState.getY((Sprite) ticker.refs[5]), text);
        short left = getWeight((Sprite) ticker.refs[5]);
        short width = AppState.getWidth((Sprite) ticker.refs[5]);
        if ((ticker.ints[6] & 2) == 0) {
            short half = (short) ((width >> 1) + (width & 1));
            if (left <= -half) {
                Buffer.wrap(half, ticker);
                return;
            }
        } else if (left <= -width) {
            // With both texts present, ints[0] alternates between 0 and 1 and that text is shown
            // next.
            if (((Sprite[]) ticker.refs[4])[0] != null && ((Sprite[]) ticker.refs[4])[1] != null) {
                ticker.ints[0] = ticker.ints[0] + 1;
                if (2 == ticker.ints[0]) {
                    ticker.ints[0] = 0;
                }
                StateMachine.setText(((Sprite[]) ticker.refs[4])[ticker.ints[0]], ticker);
            }
            // When shorts[2] is set, the text restarts at the x in ints[4] and shorts[1] is set.
            if (ticker.shorts[2] != 0) {
                scrollTo((short) ticker.ints[4], ticker);
                ticker.shorts[1] = 1;
            }
        }
    } //scrollTo

    /**
     * True when ints[1] equals value; enterState and dispatchEvent case 59 use it for bet
     * positions 12 and 9.
     */
    public static boolean hasBetAt(int value, Sprite holder) {
        if (holder.ints[1] == value) {
            return true;
        }
        return false;
    } //hasBetAt

    public static short[] makePair(short first, short second) {
        short[] pair = new short[2];
        pair[0] = first;
        pair[1] = second;
        return pair;
    } //makePair

    /**
     * Reads a scrolling list: base fields, two arrow nodes, the view, the vertical and centring
     * flags, the item count, then the array capacity. Count is read before capacity, and the count
     * must not exceed the capacity. refreshBet then scrolls it.
     */
    private static void readCardSlots(Sprite in, Sprite list) {
        AppState.readBase(in, list);
        Sprite upArrow = (Sprite) AppState.readObject((byte) 97, true, false, in);
        list.refs[5] = upArrow;
        Sprite downArrow = (Sprite) AppState.readObject((byte) 97, true, false, in);
        list.refs[6] = downArrow;
        Sprite view = (Sprite) AppState.readObject((byte) 68, true, false, in);
        list.refs[7] = view;
        list.shorts[1] = (short) (hasPendingBet(in) ? 1 : 0);
        list.shorts[2] = (short) (hasPendingBet(in) ? 1 : 0);
        list.ints[1] = Buffer.readInt(in);
        list.ints[0] = Buffer.readInt(in);
        list.refs[4] = new Sprite[list.ints[0]];
        for (int i = 0; i < list.ints[1]; i++) {
            Sprite item = (Sprite) AppState.readObject((byte) -58, true, false, in);
            ((Sprite[]) list.refs[4])[i] = item;
        }
        refreshBet(list);
    } //readCardSlots

    /**
     * Sets cell layout (qweqweqwe, 1) on the list, then selects item ldldldldm.
     */
    public static void setCardRange(Sprite tigger, int qweqweqwe, int ldldldldm) {
        AppState.setCell(tigger, qweqweqwe, 1);
        AppState.select(ldldldldm, false, tigger);
    } //setCardRange

}
