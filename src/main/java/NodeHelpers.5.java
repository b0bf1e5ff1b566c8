// This file holds one section of the NodeHelpers class; its other sections hold the rest of its members.
// Members declared in other sections and called here:
//   public static void broadcast(int slot, int card, Entity hand)
//   public static void addToCounter(int amount, Entity entity)
//   public static boolean isBelowLimit(Entity entity, Entity other)
//   public static int getLevelCode(Entity entity)
//   private static int resolveSlot(int line, int reel, Entity entity)
//   public static int getPairTotal(Entity entity)
//   public static int getRoundCode(Entity entity)
//   randomRange(int, int), matchGroup(int, byte[], byte, Entity), matchRun(byte[], byte, Entity)
public final class NodeHelpers {

    public static boolean enabled;

    public static Object lock;

    public static Entity current;

    public static int[] counters;

    public static Holder display;

    /** One step of a node's control flow, driven by a key press. */
    public static void advanceState(int key, Entity self) {
        // Each branch runs its stage logic only when runPhase returns false, which happens only
        // once the phase is 5; before that, every call just advances the phase. The current stage
        // lives in ints[4], and each branch stores the new stage there and refreshes before
        // checking for its own final stage.
        switch (self.kind) {
            case 24:
                if (!runPhase(self)) {
                    // Keys 33, 37, 32, 64, 38, 30 and 73 choose a stage outright, and any other
                    // key moves one stage forward. So from stage 2 an unlisted key gives 3, and
                    // the fifth such step from stage 1 reaches the final stage 6.
                    int stage = self.ints[4];
                    if (key == 33) {
                        // Key 33 settles the roll at once: it adds the roll to the counter of the
                        // entity in slots[5] and to ints[2], zeroes the count, and then jumps to
                        // stage 3.
                        int roll = GameQueries.readRoll(self);
                        addToCounter(roll, (Entity) self.slots[5]);
                        self.ints[2] = roll + self.ints[2];
                        GameOps.setCount(0, self);
                        stage = 3;
                    } else if (key == 37) stage = 2;
                    else if (key == 32 || key == 64 || key == 38) stage = 0;
                    else if (key == 30 || key == 73) stage = 3;
                    else stage = stage + 1;
                    // Only stage 4 has a side effect in this branch, and it runs before the stage
                    // is stored.
                    switch (stage) {
                        case 4:
                            if (self.kind == 67) GameLogic.joinParticles(self);
                            else GameOps.toggleFlag(self);
                            break;
                    }
                    self.ints[4] = stage;
                    GameOps.refresh(self);
                    // Stage 6 is final here. The hand is scored, and then ints[1], the same field
                    // runPhase writes its phase into, is set to 6 so it moves off 5. The second
                    // refresh publishes that change after the stage refresh.
                    if (stage == 6) {
                        evaluateHand(self);
                        self.ints[1] = 6;
                        GameOps.refresh(self);
                    }
                }
                break;
            case 67:
                if (!runPhase(self)) {
                    int stage = self.ints[4];
                    // Same pattern as the branch above with a shorter track. Keys 46, 47, 48, 64
                    // and 65 set the stage, other keys step it, stage 3 joins particles, and stage
                    // 4 ends the round.
                    if (key == 46) stage = 0;
                    else if (key == 47 || key == 48 || key == 64) stage = 2;
                    else if (key == 65) stage = 1;
                    else stage = stage + 1;
                    switch (stage) {
                        case 3:
                            if (self.kind == 67) GameLogic.joinParticles(self);
                            else GameOps.toggleFlag(self);
                            break;
                    }
                    self.ints[4] = stage;
                    GameOps.refresh(self);
                    if (stage == 4) {
                        evaluateHand(self);
                        self.ints[1] = 6;
                        GameOps.refresh(self);
                    }
                }
                break;
            case 64:
                if (!runPhase(self)) {
                    // Stage 15 normally steps to 16 and ends the round. When ints[0] is 5 it jumps
                    // back to 8 instead and sets ints[0] to -1, so the detour happens at most once
                    // per value set by runPhase. For example, 15 goes to 8, then 9, 10 (redraw),
                    // 11 through 15, and then on to 16.
                    int stage = self.ints[4];
                    if (key == 65) stage = 0;
                    else if (key == 73 || key == 64) stage = 2;
                    else if (stage == 15 && self.ints[0] == 5) {
                        stage = 8;
                        self.ints[0] = -1;
                    } else if (stage == 17) stage = 1;
                    else stage = stage + 1;
                    Entity f = (Entity) self.slots[6];
                    // Stages 3 to 7 and 11 to 15 each apply one round step to the five-position
                    // entity in slots[6], with positions 0 to 4 taken from stage minus 3 and stage
                    // minus 11.
                    if (stage == 1) {
                        GameQueries.resetDeal(self);
                    } else if (stage >= 3 && stage <= 7) {
                        GameOps.applyRound(stage - 3, f);
                    } else if (stage == 10) {
                        // At stage 10, every position without its flag gets a fresh card. The card
                        // is drawn from the deck array in slots[7], and shortSlots[3] serves as a
                        // post-incremented cursor, so each draw uses the next unused deck entry.
                        for (int i = 0; i < 5; i++) {
                            if (!GameOps.hasFlag(i, self)) {
                                Entity gf = (Entity) self.slots[6];
                                short[] deck = (short[]) self.slots[7];
                                short next = self.shortSlots[3];
                                self.shortSlots[3] = (short) (next + 1);
                                broadcast(i, deck[next], gf);
                            }
                        }
                    } else if (stage >= 11 && stage <= 15) {
                        GameOps.applyRound(stage - 11, f);
                    }
                    self.ints[4] = stage;
                    GameOps.refresh(self);
                    // At the final stage 16, each of the five positions is re-broadcast from index
                    // 4 down with its flag cleared, and only then is the hand evaluated.
                    if (stage == 16) {
                        for (int i = 4; i >= 0; i--) broadcast(i, GameOps.withFlag(GameOps.getShort(i, f), false), f);
                        evaluateHand(self);
                        self.ints[1] = 6;
                        GameOps.refresh(self);
                    }
                }
                break;
            default:
                if (!runPhase(self)) {
                    // In this branch the current step comes from getDealStage rather than straight
                    // from ints[4]. Each step maps to the next stage by the rules below, and any
                    // step without a rule simply adds 1.
                    int step = GameQueries.getDealStage(self);
                    int stage;
                    if (step == 1) {
                        if (key == 65) stage = 0;
                        else if (GameLogic.needsShuffle(self)) stage = 2;
                        else stage = 3;
                    } else if (step == 10) {
                        // Offer insurance when the dealer shows an ace and the player can cover half the bet.
                        if (GameLogic.getOffsetX(self) >= GameQueries.getBet(self) + 1 >> 1
                                && (GameOps.getShort(1, (Entity) self.slots[6]) & 60) >> 2 == 12
                                && !GameOps.isBlackjack((Entity) self.slots[7])) {
                            stage = 11;
                        } else if (!GameOps.isBlackjack((Entity) self.slots[6])
                                && !GameOps.isBlackjack((Entity) self.slots[7])) {
                            stage = 15;
                        } else {
                            stage = 22;
                        }
                    } else if (step == 11) {
                        // Key 16 accepts the offer and goes to stage 12, where it is settled.
                        // Otherwise a dealer blackjack ends play at 22, and play otherwise
                        // continues at 15.
                        if (key == 16) stage = 12;
                        else if (GameOps.isBlackjack((Entity) self.slots[6])) stage = 22;
                        else stage = 15;
                    } else if (step == 12) {
                        if (GameOps.isBlackjack((Entity) self.slots[6])) stage = 22;
                        else stage = 13;
                    } else if (step == 15) {
                        // Step 15 waits for the player's choice. Keys 15, 19 and 14 give stages
                        // 17, 16 and 18, and any other key gives stage 19.
                        if (key == 15) stage = 17;
                        else if (key == 19) stage = 16;
                        else if (key == 14) stage = 18;
                        else stage = 19;
                    } else if (step == 16) {
                        Entity hands = (Entity) self.slots[7];
                        // The index and size are compared as bytes. If another hand remains after
                        // the current one, stage 20 moves to it; otherwise the dealer's turn
                        // starts at 22.
                        if ((byte) hands.index + 1 < (byte) hands.size) stage = 20;
                        else stage = 22;
                    } else if (step >= 17 && step <= 19) {
                        stage = 21;
                    } else if (step == 21) {
                        // A hand holding a single card, as a split hand does right after stage 19,
                        // gets its second card through stage 17 before play goes back to the
                        // choice at 15.
                        if (GameOps.getCardCount(GameQueries.getCurrentHand((Entity) self.slots[7])) == 1) stage = 17;
                        else if (GameQueries.canContinue(self)) stage = 15;
                        else stage = 16;
                    } else if (step == 22) {
                        // Bits 6 and 7 of the dealer's first card decide the path. When they are
                        // zero, stage 23 marks that card, and the next step returns to 22 through
                        // 25.
                        if ((GameOps.getShort(0, (Entity) self.slots[6]) & 0xc0) >> 6 == 0) {
                            stage = 23;
                        } else {
                            boolean allBust = true;
                            // The loop ends with allBust true only if every player hand's value is
                            // over 21. With no hands at all it stays true.
                            for (int h = 0; h < GameLogic.getHandCount((Entity) self.slots[7]); h++) {
                                boolean bust = GameOps.getHandValue(false, GameQueries.getHand(h, (Entity) self.slots[7])) > 21;
                                if (!bust) allBust = false;
                            }
                            // The dealer draws (stage 24) only while some player hand stands, the
                            // player has no blackjack, the dealer holds fewer than 7 cards, the
                            // dealer is not bust, and the total from getHandValue(true) is under
                            // 17. Stage 24 then steps to 25 and back to 22, which repeats this
                            // test after each draw.
                            if (!allBust && !GameOps.isBlackjack((Entity) self.slots[7])
                                    && GameOps.getCardCount((Entity) self.slots[6]) < 7) {
                                boolean dealerBust = GameOps.getHandValue(false, (Entity) self.slots[6]) > 21;
                                if (!dealerBust && GameOps.getHandValue(true, (Entity) self.slots[6]) < 17) stage = 24;
                                else stage = 26;
                            } else {
                                stage = 26;
                            }
                        }
                    } else if (step == 23) {
                        stage = 25;
                    } else if (step == 25) {
                        stage = 22;
                    } else if (step == 20) {
                        stage = 17;
                    } else {
                        stage = step + 1;
                    }
                    switch (stage) {
                        case 2:
                            GameLogic.shuffle(self);
                            break;
                        case 3:
                            GameOps.addCard(GameQueries.drawCard(self), (Entity) self.slots[7]);
                            break;
                        case 5: {
                            short card = GameQueries.drawCard(self);
                            short dealt = card;
                            // The dealer's card is marked with code 0 unless ints[0] is 2, a value
                            // set by runPhase's weighted pick.
                            if (self.ints[0] != 2) dealt = GameQueries.markCard(card, 0);
                            GameOps.addCard(dealt, (Entity) self.slots[6]);
                            break;
                        }
                        case 7:
                            GameOps.addCard(GameQueries.drawCard(self), (Entity) self.slots[7]);
                            break;
                        case 9:
                            GameLogic.advanceDealer(self);
                            break;
                        case 12: {
                            // Insurance settles on half the bet, rounded up. With a bet of 5 that
                            // is 3, so a dealer blackjack pays +6 and otherwise -3. The amount
                            // goes to the counter of slots[5], to ints[2] and to ints[5].
                            int factor;
                            if (GameOps.isBlackjack((Entity) self.slots[6])) factor = 2;
                            else factor = -1;
                            int amount = factor * (GameQueries.getBet(self) + 1 >> 1);
                            addToCounter(amount, (Entity) self.slots[5]);
                            self.ints[2] = self.ints[2] + amount;
                            self.ints[5] = self.ints[5] + amount;
                            break;
                        }
                        case 17:
                            GameOps.addCard(GameQueries.drawCard(self), (Entity) self.slots[7]);
                            break;
                        case 18: {
                            // Stage 18 charges one more bet and draws exactly one card into the
                            // current hand. It then sets that hand entity's index to 1.
                            int amount = -GameQueries.getBet(self);
                            addToCounter(amount, (Entity) self.slots[5]);
                            self.ints[2] = amount + self.ints[2];
                            short card = GameQueries.drawCard(self);
                            Entity hands = (Entity) self.slots[7];
                            GameOps.addCard(card, hands);
                            ((Entity[]) hands.slots[0])[(byte) hands.index].index = 1;
                            break;
                        }
                        case 19: {
                            // Stage 19 charges one more bet and takes the last card off the
                            // current hand by shrinking its size. It then claims the next unused
                            // hand entry by growing the hand-list size, clears that entry and puts
                            // the card into it. The hand list must already hold an entry at that
                            // position.
                            int amount = -GameQueries.getBet(self);
                            addToCounter(amount, (Entity) self.slots[5]);
                            self.ints[2] = amount + self.ints[2];
                            Entity hands = (Entity) self.slots[7];
                            Entity hand = ((Entity[]) hands.slots[0])[(byte) hands.index];
                            short[] cards = (short[]) hand.slots[0];
                            byte last = (byte) ((byte) hand.size - 1);
                            hand.size = last;
                            short card = cards[last];
                            Entity[] all = (Entity[]) hands.slots[0];
                            byte next = (byte) hands.size;
                            hands.size = (byte) (next + 1);
                            Entity split = all[next];
                            GameOps.clearHand(split);
                            GameOps.addCard(card, split);
                            break;
                        }
                        case 20: {
                            Entity hands = (Entity) self.slots[7];
                            // The index is read and written as a byte, matching the byte compare
                            // at step 16.
                            hands.index = (byte) ((byte) hands.index + 1);
                            break;
                        }
                        case 23: {
                            Entity dealer = (Entity) self.slots[6];
                            ((short[]) dealer.slots[0])[0] = GameQueries.markCard(((short[]) dealer.slots[0])[0], 3);
                            break;
                        }
                        case 24:
                            GameLogic.advanceDealer(self);
                            break;
                        default:
                            break;
                    }
                    self.ints[4] = stage;
                    GameOps.refresh(self);
                    // Stage 26 is the only final stage of this branch. Stages 24 and 23 lead back
                    // here through 25 and 22.
                    if (stage == 26) {
                        evaluateHand(self);
                        self.ints[1] = 6;
                        GameOps.refresh(self);
                    }
                }
                break;
        }
    }

    private static void evaluateHand(Entity self) {
        switch (self.kind) {
            case 67: {
                    int total = 0;
                    // Lines are scored from getLevelCode - 1 down to 0. Each line reads three reel
                    // values through resolveSlot, which must fall in 0 to 9 because they index
                    // cnt.
                    for (int line = getLevelCode(self) - 1; line >= 0; line--) {
                        int first = resolveSlot(line, 0, self);
                        int second = resolveSlot(line, 1, self);
                        int third = resolveSlot(line, 2, self);
                        int gain = 0;
                        int[] cnt = new int[10];
                        for (int i = 0; i < cnt.length; i++) cnt[i] = 0;
                        cnt[first]++;
                        cnt[second]++;
                        cnt[third]++;
                        // Three 9s also set ints[6] from a check of the bet against the bet limit.
                        // The bet counts only when getState2 is 5 or 6; in any other state, 0 is
                        // compared with the limit.
                        if (cnt[9] == 3) {
                            int speed = 0;
                            int lvl = GameOps.getState2(self);
                            if (lvl >= 5 && lvl < 7) speed = GameQueries.getBet(self);
                            if (speed == GameLogic.getBetLimit(self)) self.ints[6] = 0;
                            else self.ints[6] = 1;
                            gain = 175;
                        } else if (cnt[8] == 3) {
                            gain = 150;
                        } else if (cnt[7] == 3) {
                            gain = 100;
                        } else if (cnt[6] == 3) {
                            gain = 75;
                        } else if (cnt[5] == 3) {
                            gain = 30;
                        } else if (cnt[4] == 3) {
                            gain = 20;
                        } else if (cnt[3] == 3) {
                            gain = 10;
                        } else if (cnt[2] == 3) {
                            gain = 10;
                        } else if (cnt[9] == 2 && 9 != third) {
                            gain = 5;
                        } else if (cnt[9] >= 1 && 9 == first) {
                            gain = 3;
                        }
                        if (gain > 0) {
                            total = total + gain;
                            // Each winning line sets its bit in ints[5]. The bits are OR-ed in, so
                            // nothing here clears bits left from earlier.
                            self.ints[5] = self.ints[5] | (1 << line);
                        }
                    }
                    // The summed line gains are multiplied by the bet. For example, two winning
                    // lines of 10 and 3 with a bet of 2 give 26, and getScore is added when
                    // isEmptyState holds.
                    total = total * GameQueries.getBet(self);
                    if (GameLogic.isEmptyState(self)) total = total + GameOps.getScore(self);
                    GameOps.shiftPosition(total, self);
                }
                break;
            case 64: {
                    Entity f = (Entity) self.slots[6];
                    int layout = GameQueries.readRoll(self);
                    // The flag is true only when the roll equals the maximum bet for this node's Y
                    // offset, and it is passed to every setLevelDelay call below.
                    boolean flag = (layout == GameLogic.getMaxBet(GameLogic.getOffsetY(self))) ? true : false;
                    byte[] ranks = new byte[13];
                    byte[] suits = new byte[4];
                    for (int i = 0; i < ranks.length; i++) ranks[i] = 0;
                    for (int i = 0; i < suits.length; i++) suits[i] = 0;
                    // f.ints[1] is pre-set to 10, so result reads 10 unless setLevelDelay changes
                    // it. The win test below treats 10 as no hand.
                    f.ints[1] = 10;
                    for (int i = 4; i >= 0; i--) {
                        short id = GameOps.getShort(i, f);
                        // For each of the five cards, bits 2 to 5 give the rank index (0 to 12)
                        // and bits 0 and 1 give the suit index.
                        ranks[(id & 60) >> 2]++;
                        suits[(id & 3)]++;
                    }
                    f.ints[1] = 10;
                    // The first test uses the raw counts with no wild cards. A fifth rank-0 card
                    // cannot occur, so exactly four rank-0 cards go to the else branch, and level
                    // 8 is set there.
                    if (GameLogic.matchesPrefix(ranks, suits, 0, f)) {
                        GameOps.setLevelDelay(9, flag, f);
                    } else if (ranks[0] != 4) {
                        // Rank-0 cards are counted as wild and removed from the rank counts. Suits
                        // are recounted from non-rank-0 cards only, so the tests below see the
                        // natural cards plus a wild count.
                        byte wild = ranks[0];
                        ranks[0] = 0;
                        for (int i = 0; i < suits.length; i++) suits[i] = 0;
                        for (int i = 4; i >= 0; i--)
                            if (((GameOps.getShort(i, f) & 60) >> 2) != 0) suits[(GameOps.getShort(i, f) & 3)]++;
                        // Levels are tried from 7 down to 0, and the first one that matches is
                        // set; break leaves the loop. If none match, result stays 10.
                        for (int level = 7; level >= 0; level--) {
                            boolean hit = false;
                            switch (level) {
                                case 7: hit = GameLogic.matchesPrefix(ranks, suits, wild, f); break;
                                case 6: hit = matchGroup(5, ranks, wild, f); break;
                                case 5: hit = GameLogic.matchesAt(ranks, suits, wild, f); break;
                                case 4: hit = matchGroup(4, ranks, wild, f); break;
                                case 3: {
                                    int distinct = 0;
                                    // Level 3 matches when exactly two distinct natural ranks
                                    // remain. Rank 0 was zeroed above, so it is not counted.
                                    for (int i = 0; i < 13; i++) if (ranks[i] > 0) distinct++;
                                    hit = (distinct == 2);
                                    break;
                                }
                                case 2: hit = GameQueries.matchSingles(suits, wild, f); break;
                                case 1: hit = matchRun(ranks, wild, f); break;
                                case 0: hit = matchGroup(3, ranks, wild, f); break;
                            }
                            if (hit) {
                                GameOps.setLevelDelay(level, flag, f);
                                break;
                            }
                        }
                    } else {
                        GameOps.setLevelDelay(8, flag, f);
                    }
                    int result = f.ints[1];
                    for (int i = 4; i >= 0; i--) {
                        short id = GameOps.getShort(i, f);
                        int rank = (id & 60) >> 2;
                        // A card is highlighted by OR-ing 1024 into its id when result is not 10
                        // and it is rank 0, or when result is 4, 0 or 8 and its rank count is
                        // above 1, or when result is any other level from 1 to 9. Because ranks[0]
                        // was zeroed in the wild branch, rank-0 cards qualify only through the
                        // first test.
                        boolean win = ((result != 10 && rank == 0)
                                || ((result == 4 || result == 0 || result == 8) && ranks[rank] > 1)
                                || result == 7 || result == 5 || result == 3
                                || result == 2 || result == 1 || result == 9 || result == 6);
                        if (win) broadcast(i, (short) (id | 1024), f);
                    }
                    int bet = GameQueries.getBet(self);
                    // Integer division truncates. A bet of 3 with a pair total of 25 gives 75 / 10
                    // = 7, and since that is positive the bet is returned on top, for 10 in all.
                    int total = bet * getPairTotal(f) / 10;
                    if (total > 0) total = total + bet;
                    if (GameLogic.isEmptyState(f)) total = total + GameOps.getThreshold(GameLogic.getOffsetY(self));
                    GameOps.shiftPosition(total, self);
                }
                break;
            case 24:
                // shortSlots[4] is cleared and is then set to 1 only if some matching entry uses
                // the top multiplier of 35.
                self.shortSlots[4] = 0;
                // Entries are walked from ints[8] - 1 down to 0. The codes are in slots[8] and the
                // matching stakes in slots[7], both at index n.
                for (int n = self.ints[8] - 1; n >= 0; n--) {
                    int code = ((int[]) self.slots[8])[n];
                    Entity f = GameOps.lookupFrame(code, self);
                    byte rid = (byte) self.shortSlots[5];
                    int idx = f.ints[1] - 1;
                    while (idx >= 0 && ((int[]) f.slots[0])[idx] != rid) idx--;
                    if (idx >= 0) {
                        int target = GameLogic.bitField(code, 7, 0);
                        int suitBits = GameLogic.bitField(code, 248, 3);
                        int wildBits = GameLogic.bitField(code, 1792, 8);
                        boolean suitWild = ((suitBits & 1) != 0), rankWild = ((wildBits & 1) != 0);
                        // The multiplier starts at 35, and any target outside 0 to 7 keeps it.
                        // Target 3 gives 17 when exactly one flag is set, 8 when both are set, and
                        // 35 when neither is.
                        byte mul = 35;
                        if (target == 0) mul = (byte) (rankWild ? 17 : 35);
                        else if (target == 1) mul = (byte) (rankWild ? 11 : 17);
                        else if (target == 2) mul = 6;
                        else if (target == 3) {
                            if (suitWild != rankWild) mul = 17;
                            else mul = (byte) (suitWild ? 8 : 35);
                        } else if (target == 4) mul = (byte) (suitWild ? 5 : 11);
                        else if (target == 6) mul = 2;
                        else if (target == 7) mul = 1;
                        else if (target == 5) mul = 2;
                        if (mul == 35) self.shortSlots[4] = 1;
                        int total = ((int[]) self.slots[7])[n];
                        // The payout is the stake plus the stake times the multiplier, so a stake
                        // of 10 at 17 returns 180.
                        total = total + (mul * total);
                        // When runPhase's pick left 3 in ints[0], entries whose two code fields
                        // read 7 and 3 have their payout doubled.
                        if (self.ints[0] == 3) {
                            if ((GameLogic.bitField(code, 7, 0) == 7) && (GameLogic.bitField(code, 248, 3) == 3)) total = total * 2;
                        }
                        GameOps.shiftPosition(total, self);
                    }
                }
                break;
            default: {
                    // ints[6] becomes the net result, amounts won minus amounts staked over both
                    // entries 0 and 1. Only the staked sum is passed to shiftPosition, and the net
                    // is added to ints[2].
                    int won = GameOps.getAmount(0, true, self) + GameOps.getAmount(1, true, self);
                    int staked = GameOps.getAmount(0, false, self) + GameOps.getAmount(1, false, self);
                    self.ints[6] = won - staked;
                    GameOps.shiftPosition(staked, self);
                    self.ints[2] = self.ints[6] + self.ints[2];
                }
                break;
        }
    }

    /**
     * Bits at 8 or above are lost in the byte cast. For example, setBit(3, (byte) 1) returns 9.
     */
    public static byte setBit(int bit, byte value) {
        return (byte) (value | 1 << bit);
    }

    /** Advances the node's phase; returns false once the node is in the phase where stage steps apply. */
    private static boolean runPhase(Entity self) {
        // Phase 5 is where stage logic runs, so this method returns false there and changes
        // nothing. Every other phase runs its exit work, moves on one phase and returns true. This
        // includes the call that enters phase 5, so stage handling can start no earlier than the
        // next call.
        int phase = GameOps.getState2(self);
        boolean run = (phase != 5);
        if (run) {
            switch (phase) {
                case 0: GameLogic.clearCounts(self); break;
                case 1:
                    switch (self.kind) {
                        case 67: GameOps.getScore2(3, (Entity) self.slots[5]); break;
                        case 24: GameOps.getScore2(1, (Entity) self.slots[5]); break;
                        case 64: GameOps.getScore2(2, (Entity) self.slots[5]); break;
                        default: GameOps.getScore2(0, (Entity) self.slots[5]); break;
                    }
                    break;
                case 2: GameQueries.finishRound(self); break;
            }
            // From phase 9, the phase moves to 2 only when the round code of frame A's first slot
            // is 11; otherwise it stays at 9. Every other phase adds 1.
            phase = (phase == 9
                    ? ((getRoundCode((Entity) GameOps.getFrameA().slots[0]) != 11 ? 1 : 0) == 0 ? 2 : phase)
                    : phase + 1);
            if (phase == 2) {
                GameOps.updateTimer(self);
                GameLogic.updateLayoutMode(self);
            } else if (phase == 3) {
                Entity f = (Entity) self.slots[5];
                // The level counter lives in slots[5].ints[0]. It is read, incremented and written
                // back after the pick below, so it grows by one each time phase 3 is entered.
                int lvl = f.ints[0];
                // ints[0] defaults to -1 each round. The deal branches test it for 5 and 2, and
                // evaluateHand tests it for 3.
                self.ints[0] = -1;
                lvl = lvl + 1;
                // A pick is made when the counter has reached 15 and a 1-to-100 roll is at most 5,
                // or whenever the shared entry at index 16 is not blank. In the second case that
                // entry's ints[2] is used directly.
                if ((lvl >= 15 && GameLogic.clampRandom((short) 1, (short) 100) <= 5)
                        || GameOps.isNotBlank(((Entity[]) ((Entity) GameOps.getRoot().slots[10]).slots[2])[16])) {
                    Entity forced = ((Entity[]) ((Entity) GameOps.getRoot().slots[10]).slots[2])[16];
                    int pick;
                    if (!GameOps.isNotBlank(forced)) {
                        // Weighted pick; the entry tied to this node's kind weighs 10.
                        int roll = randomRange(0, 99);
                        pick = -1;
                        // Weights are subtracted from the roll for entries 5 down to 0, and the
                        // first entry that drives the roll negative is chosen. If the weights
                        // never exceed the roll, the pick stays -1.
                        for (int i = 5; i >= 0; i--) {
                            int weight;
                            switch (self.kind) {
                                case 67:
                                    weight = (i == 4) ? 10 : GameQueries.getRankValue(i);
                                    break;
                                case 24:
                                    weight = (i == 3) ? 10 : GameQueries.getRankValue(i);
                                    break;
                                case 64:
                                    weight = (i == 5) ? 10 : GameQueries.getRankValue(i);
                                    break;
                                case 138:
                                    weight = (i == 2) ? 10 : GameQueries.getRankValue(i);
                                    break;
                                default:
                                    weight = GameQueries.getRankValue(i);
                                    break;
                            }
                            roll = roll - weight;
                            if (roll < 0) {
                                pick = i;
                                break;
                            }
                        }
                    } else {
                        pick = forced.ints[2];
                    }
                    self.ints[0] = pick;
                }
                f.ints[0] = lvl;
            } else if (phase == 7) {
                // Phase 7 fires the two events and credits ints[3] for every kind except 138. Kind
                // 138 waits until phase 8 and credits its pair total plus ints[6] instead.
                if (self.kind != 138) {
                    GameOps.handleEvent(self, (Entity) ((Entity) GameOps.getRoot().slots[10]).slots[15]);
                    GameOps.handleEvent(self, (Entity) ((Entity) self.slots[5]).slots[0]);
                    addToCounter(self.ints[3], (Entity) self.slots[5]);
                }
            } else if (phase == 8 && self.kind == 138) {
                GameOps.handleEvent(self, (Entity) ((Entity) GameOps.getRoot().slots[10]).slots[15]);
                GameOps.handleEvent(self, (Entity) ((Entity) self.slots[5]).slots[0]);
                addToCounter(getPairTotal(self) + self.ints[6], (Entity) self.slots[5]);
            }
            // The new phase is stored and refreshed before any phase 4 or phase 5 work runs.
            self.ints[1] = phase;
            GameOps.refresh(self);
            if (phase == 4) {
                switch (self.kind) {
                    case 67: {
                            GameLogic.closeRound(self);
                            // The local phase variable is reused to hold a limit here; the stored
                            // phase is already written above. For kind 67, computeMove is called
                            // when the level code exceeds that limit.
                            phase = GameQueries.getLimitValue(self);
                            if (getLevelCode(self) > phase) GameOps.computeMove(phase, self);
                        }
                        break;
                    case 24:
                        // Kind 24 takes its limit from clampValue when isBelowLimit holds, and
                        // from getOffsetX otherwise. A current bet above that limit zeroes the
                        // count.
                        if (isBelowLimit(self, (Entity) self.slots[5])) {
                            phase = GameQueries.clampValue(self);
                        } else {
                            phase = GameLogic.getOffsetX(self);
                        }
                        if (GameQueries.getCurrentBet(self) > phase) GameOps.setCount(0, self);
                        break;
                    default:
                        GameLogic.closeRound(self);
                        break;
                }
            } else if (phase == 5) {
                GameOps.resetState(self);
            }
        }
        return run;
    }

}
