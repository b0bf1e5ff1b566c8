/**
 * Runs a blackjack-style round as a state machine held in state3. moveBy picks the next state from
 * the current one and an input code, performs that state's action on playerHand, dealerHand or
 * splitHand through ByteLayoutEngine, then stores the state and calls fire. rewind clears both
 * hands and the chip counters and sets state3 to 1, the entry state of moveBy. Reaching state 26
 * calls release, which settles chips into netChips and accum; onStart later posts value plus
 * netChips to the track.
 */
public final class BlackjackPlayer extends Slider {

   public ScriptNode splitHand;
   public ScriptNode dealerHand;
   public int state3;
   public int netChips;
   public int committedChips;
   public int[] tallies = null;
   public ScriptNode playerHand;


   /**
    * Pending is true whenever state3 is below 3; from state 3 on, the superclass decides.
    */
   public final boolean isPending() {
      if(state3 >= 3) {
         if(!super.isPending()) {
            return false;
         }
      }

      return true;
   }

   public final ScriptNode getChild(int newState) {
      // Index 2 is checked first and always yields the dealer hand, so player child 2 is never
      // reached here; any other index at or past childCount gives null.
      return newState == 2?this.dealerHand:(newState < ByteLayoutEngine.childCount(this.playerHand)?this.playerHand.childAt(newState):null);
   }

   /**
    * Adds this round's counts into integer fields 2 and 3 of hand: field 2 gains the number of
    * player child hands for which isBlackjack holds, field 3 the number whose handTotal(false)
    * exceeds 21. Each sum is capped, e.g. 99999998 plus 3 stores 99999999.
    */
   public final void bind(ScriptNode hand) {
      ByteLayoutEngine.bindHand(this, 0, hand);
      int dealer = ByteLayoutEngine.getIntField(2, hand);
      int code = 0;
      int handCount = ByteLayoutEngine.childCount(this.playerHand);

      int i;
      for(i = 0; i < handCount; ++i) {
         if(ByteLayoutEngine.isBlackjack(this.playerHand.childAt(i))) {
            ++code;
         }
      }

      i = dealer + code;
      int total = 99999999 < i?99999999:i;
      ByteLayoutEngine.setIntField(2, total, hand);
      dealer = ByteLayoutEngine.getIntField(3, hand);
      code = 0;
      handCount = ByteLayoutEngine.childCount(this.playerHand);

      for(i = 0; i < handCount; ++i) {
         if(ByteLayoutEngine.handTotal(false, this.playerHand.childAt(i)) > 21) {
            ++code;
         }
      }

      total = dealer + code;
      int capped = 99999999 < total?99999999:total;
      ByteLayoutEngine.setIntField(3, capped, hand);
   }

   public final boolean isActive() {
      // Requires the superclass to be active and accum to exceed committedChips, so chips booked
      // through committedChips in state 12 are not counted as available.
      return !super.isActive()?false:this.accum - this.committedChips > 0;
   }

   public final void clearOffset() {
      // Steps the state machine with input 0, which in state 1 never selects state 0 because that
      // needs input 65.
      this.moveBy(0);
   }

   public final int handValue() {
      return ByteLayoutEngine.readOptionalValue(0, this) + ByteLayoutEngine.readOptionalValue(1, this);
   }

   public final void setPosition(int x) {
      super.setValue(0, x);
   }

   public final void attach() {}

   public final void shuffle() {
      this.splitHand.shuffleCards();
   }

   public final boolean isMoving() {
      // True only while active, with the player hand passing isBlackjack and the dealer hand
      // failing it.
      return !this.isActive()?false:(!ByteLayoutEngine.isBlackjack(this.playerHand)?false:!ByteLayoutEngine.isBlackjack(this.dealerHand));
   }

   /**
    * fire reports state 1 before the superclass rewind runs.
    */
   public final void rewind() {
      ByteLayoutEngine.clearHand(this.playerHand);
      ByteLayoutEngine.clearHand(this.dealerHand);
      this.netChips = 0;
      this.committedChips = 0;
      this.state3 = 1;
      this.fire();
      super.rewind();
   }

   /**
    * Any drop in handValue caused by the superclass seek is credited to both track and accum, e.g.
    * 30 before and 10 after adds 20 to each; a rise subtracts.
    */
   public final void seek(int currentTimeMs) {
      int prevDisplacement = this.handValue();
      super.seek(currentTimeMs);
      int newDisplacement = this.handValue();
      int displacementDiff = prevDisplacement - newDisplacement;
      ByteLayoutEngine.addToTrack(displacementDiff, this.track);
      this.accum += displacementDiff;
   }

   public final int getPosition() {
      return super.getValue(0);
   }

   public final boolean isBelowLimit() {
      return this.splitHand.checkLimit();
   }

   public final void onStart() {
      this.bind((ScriptNode)ByteLayoutEngine.current().rootNode.slots[14]);
      // Posts value plus the netChips left by the last release.
      ByteLayoutEngine.addToTrack(this.value + this.netChips, this.track);
   }

   public BlackjackPlayer(Holder tx) {
      super(tx);
      // Begins in the terminal state 26, so isPending defers to the superclass; from here moveBy
      // would step to 27 until rewind sets state 1.
      this.state3 = 26;
      this.playerHand = new ScriptNode(103);
      this.dealerHand = new ScriptNode(98);
      this.splitHand = new ScriptNode(42);
      this.tallies = new int[4];

      for(int i = 0; i < 4; ++i) {
         this.tallies[i] = 0;
      }

   }

   public final boolean isReady2() {
      return ByteLayoutEngine.isFlagSet(0, this);
   }

   // Advances the round's state machine by one step, driven by the given input code.
   public final void moveBy(int nextModel) {
      // Nothing changes while isBusy holds.
      if(!ByteLayoutEngine.isBusy(this)) {
         int next;
         // State 1 goes to 0 on input 65, otherwise to 2 (shuffle) when isBelowLimit holds, else 3
         // (first player card). States 3 to 9 then advance by one, dealing at 5 and 7 and calling
         // dealerDraw at 9.
         if(this.state3 == 1) {
            if(nextModel == 65) {
               next = 0;
            } else if(this.isBelowLimit()) {
               next = 2;
            } else {
               next = 3;
            }
         } else if(this.state3 == 10) {
            // State 10 goes to 11 only when getDuration is at least betAmount, bits 2 to 5 of the
            // dealer's second card code equal 12 and the player hand fails isBlackjack. Otherwise
            // it goes to 22 if either hand passes isBlackjack, else to 15.
            if(this.getDuration() < ByteLayoutEngine.betAmount(this) || (ByteLayoutEngine.cardCode(1, this.dealerHand) & 60) >> 2 != 12 || ByteLayoutEngine.isBlackjack(this.playerHand)) {
               if(!ByteLayoutEngine.isBlackjack(this.dealerHand) && !ByteLayoutEngine.isBlackjack(this.playerHand)) {
                  next = 15;
               } else {
                  next = 22;
               }
            } else {
               next = 11;
            }
         } else if(this.state3 == 11) {
            // State 11 goes to 12 on input 16; otherwise it skips state 12 and its chip booking.
            if(nextModel == 16) {
               next = 12;
            } else if(ByteLayoutEngine.isBlackjack(this.dealerHand)) {
               next = 22;
            } else {
               next = 15;
            }
         } else if(this.state3 == 12) {
            if(ByteLayoutEngine.isBlackjack(this.dealerHand)) {
               next = 22;
            } else {
               next = 13;
            }
         } else if(this.state3 == 15) {
            // Player decision: input 15 draws (17), 19 finishes the current hand (16), 14 takes an
            // extra bet with one card (18), and any other input splits (19).
            if(nextModel == 15) {
               next = 17;
            } else if(nextModel == 19) {
               next = 16;
            } else if(nextModel == 14) {
               next = 18;
            } else {
               next = 19;
            }
         } else if(this.state3 == 16) {
            // Moves to the next hand (20) while the current index plus one is below the hand count
            // in field 1, e.g. index 0 with 2 hands goes to 20; otherwise to the dealer phase
            // (22).
            if((byte)ByteLayoutEngine.getField(0, this.playerHand) + 1 < (byte)ByteLayoutEngine.getField(1, this.playerHand)) {
               next = 20;
            } else {
               next = 22;
            }
         } else if(this.state3 >= 17 && this.state3 <= 19) {
            next = 21;
         } else if(this.state3 == 21) {
            // A hand left with one card after a split is dealt another (17); otherwise the player
            // decides again if canContinue holds, or the hand finishes (16).
            if(ByteLayoutEngine.cardCount(this.playerHand.getCurrentChild()) == 1) {
               next = 17;
            } else if(ByteLayoutEngine.canContinue(this)) {
               next = 15;
            } else {
               next = 16;
            }
         } else if(this.state3 == 22) {
            // When bits 6 to 7 of the dealer's first card are zero, states 23 and 25 run and
            // return to 22.
            if((ByteLayoutEngine.cardCode(0, this.dealerHand) & 192) >> 6 == 0) {
               next = 23;
            } else {
               boolean allBust = true;

               for(int i = 0; i < ByteLayoutEngine.childCount(this.playerHand); ++i) {
                  boolean bust;
                  if(ByteLayoutEngine.handTotal(false, this.playerHand.childAt(i)) > 21) {
                     bust = true;
                  } else {
                     bust = false;
                  }

                  if(!bust) {
                     allBust = false;
                  }
               }

               // The dealer draws (24, then 25, then back to 22) only while some player hand is at
               // or under 21, the player hand fails isBlackjack, the dealer has under 7 cards,
               // handTotal(false) is at most 21 and handTotal(true) is below 17; otherwise the
               // round ends at 26.
               if(!allBust && !ByteLayoutEngine.isBlackjack(this.playerHand) && ByteLayoutEngine.cardCount(this.dealerHand) < 7 && ByteLayoutEngine.handTotal(false, this.dealerHand) <= 21 && ByteLayoutEngine.handTotal(true, this.dealerHand) < 17) {
                  next = 24;
               } else {
                  next = 26;
               }
            }
         } else if(this.state3 == 23) {
            next = 25;
         } else if(this.state3 == 25) {
            next = 22;
         } else if(this.state3 == 20) {
            next = 17;
         } else {
            next = this.state3 + 1;
         }

         // Runs the action for the state being entered; states without a case only change state3.
         switch(next) {
         case 2:
            this.shuffle();
            break;
         case 3:
            ByteLayoutEngine.addCard(ByteLayoutEngine.drawCard(this), this.playerHand);
            break;
         case 5:
            short newModelType = ByteLayoutEngine.drawCard(this);
            // The dealer's card gets flag 0 unless index is 2.
            if(this.index != 2) {
               newModelType = ByteLayoutEngine.setCardFlag(newModelType, 0);
            }

            ByteLayoutEngine.addCard(newModelType, this.dealerHand);
            break;
         case 7:
            ByteLayoutEngine.addCard(ByteLayoutEngine.drawCard(this), this.playerHand);
            break;
         case 9:
            ByteLayoutEngine.dealerDraw(this);
            break;
         case 12:
            // A bet of 10 books +20 when the dealer passes isBlackjack, else -10, into track,
            // accum and committedChips alike.
            int payout;
            if(ByteLayoutEngine.isBlackjack(this.dealerHand)) {
               payout = 2;
            } else {
               payout = -1;
            }

            payout *= ByteLayoutEngine.betAmount(this);
            ByteLayoutEngine.addToTrack(payout, this.track);
            this.accum += payout;
            this.committedChips += payout;
            break;
         case 17:
            ByteLayoutEngine.addCard(ByteLayoutEngine.drawCard(this), this.playerHand);
            break;
         case 18:
            ByteLayoutEngine.placeExtraBet(this);
            short newSlotModelType = ByteLayoutEngine.drawCard(this);
            ByteLayoutEngine.addCard(newSlotModelType, this.playerHand);
            // The hand at the current index from field 0 gets short field 0 set to 1 after its
            // card is added.
            ScriptNode newSlot = ((ScriptNode[])this.playerHand.slots[1])[(byte)ByteLayoutEngine.getField(0, this.playerHand)];
            ByteLayoutEngine.setShortField(0, (short)1, newSlot);
            break;
         case 19:
            // Moves the last card of the current hand into a new hand.
            ByteLayoutEngine.placeExtraBet(this);
            ScriptNode sourceHand = ((ScriptNode[])this.playerHand.slots[1])[(byte)ByteLayoutEngine.getField(0, this.playerHand)];
            short[] sourceCards = (short[])sourceHand.slots[1];
            // Decrementing the card count in field 1 drops the last card, e.g. count 2 gives index
            // 1, and that card is then read from the array.
            byte lastIndex = (byte)((byte)ByteLayoutEngine.getField(1, sourceHand) - 1);
            ByteLayoutEngine.setByteField(1, lastIndex, sourceHand);
            short movedCard = sourceCards[lastIndex];
            ScriptNode[] hands = (ScriptNode[])this.playerHand.slots[1];
            // The new hand takes the slot at the current hand count, and the count grows by one.
            byte newIndex = (byte)ByteLayoutEngine.getField(1, this.playerHand);
            ByteLayoutEngine.setByteField(1, (byte)(newIndex + 1), this.playerHand);
            ScriptNode newHand = hands[newIndex];
            ByteLayoutEngine.clearHand(newHand);
            ByteLayoutEngine.addCard(movedCard, newHand);
            break;
         case 20:
            // Advances the current hand index in field 0 by one.
            ByteLayoutEngine.setByteField(0, (byte)((byte)ByteLayoutEngine.getField(0, this.playerHand) + 1), this.playerHand);
            break;
         case 23:
            ((short[])this.dealerHand.slots[1])[0] = ByteLayoutEngine.setCardFlag(((short[])this.dealerHand.slots[1])[0], 3);
            break;
         case 24:
            ByteLayoutEngine.dealerDraw(this);
         }

         this.state3 = next;
         this.fire();
         // state3 is stored and fired before settlement, so the final state is reported first and
         // phase 6 is reported after release.
         if(next == 26) {
            this.release();
            this.phase = 6;
            this.fire();
         }

      }
   }

   /**
    * Totals read with true for slots 0 and 1 minus those read with false give the net, e.g. 30 and
    * 20 give netChips 10, deduct 20 and add 10 to accum.
    */
   public final void release() {
      int i = ByteLayoutEngine.chipTotal(0, true, this) + ByteLayoutEngine.chipTotal(1, true, this);
      int spent = ByteLayoutEngine.chipTotal(0, false, this) + ByteLayoutEngine.chipTotal(1, false, this);
      int net = i - spent;
      this.netChips = net;
      ByteLayoutEngine.deductChips(spent, this);
      this.accum += net;
   }

   public final int getMode() {
      // From state 22 on the mode is 2; before that playerHand decides it.
      return this.state3 >= 22?2:this.playerHand.getHandMode();
   }

   public final void fire() {
      // In phase 5 the state is dispatched as code 6 instead of using the superclass fire.
      if(this.phase == 5) {
         this.dispatch(null, 6, this.state3);
      } else {
         super.fire();
      }

   }

   /**
    * Only fold 18 is handled here, and it always counts as handled even when the slot code is
    * rejected.
    */
   public final boolean adjustTime(int fold, int slot) {
      boolean handled = false;
      if(18 == fold) {
         handled = true;
         int newModelType = 14;
         int suit = -1;
         // The slot code holds the suit in the hundreds digit and the rank in the last two digits.
         int suitDigit = slot / 100 % 10;
         int rankDigits = slot % 100;
         // Example: slot 314 gives suit digit 3 and rank digits 14, so suit 2 and rank 12; slot
         // 101 gives rank digits 1, outside 2 to 14, and nothing changes.
         if(rankDigits >= 2 && rankDigits < 15) {
            newModelType = rankDigits - 2;
         }

         if(suitDigit >= 1 && suitDigit < 5) {
            suit = suitDigit - 1;
         }

         // Rewrites rank then suit of the splitHand card at index getIntField(0) minus 1.
         if(newModelType != 14 && suit != -1) {
            ((short[])this.splitHand.slots[1])[ByteLayoutEngine.getIntField(0, this.splitHand) - 1] = ByteLayoutEngine.setCardRank(((short[])this.splitHand.slots[1])[ByteLayoutEngine.getIntField(0, this.splitHand) - 1], newModelType);
            ((short[])this.splitHand.slots[1])[ByteLayoutEngine.getIntField(0, this.splitHand) - 1] = ByteLayoutEngine.setCardSuit(((short[])this.splitHand.slots[1])[ByteLayoutEngine.getIntField(0, this.splitHand) - 1], suit);
         }
      }

      // The superclass is asked only when fold was not 18.
      return !handled && !super.adjustTime(fold, slot)?false:true;
   }

   public final void reset2() {
      ByteLayoutEngine.resetFlag(0, this);
   }

   public final int lengthFor(int version) {
      // Version 2 has a fixed length of 10.
      return version == 2?10:super.lengthFor(version);
   }

   public final int minValue() {
      return 1;
   }

   public final int measure(int value) {
      return value;
   }

}
