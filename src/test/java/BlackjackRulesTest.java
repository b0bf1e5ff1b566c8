/*
 * Drives blackjack game nodes through their rounds by key steps and checks hand totals, the shoe,
 * the dealer's draws, insurance, split, double, payouts and bet limits. The helpers build a table
 * on its own bankroll, push cards straight into the dealer's list (child 6) and the player's hands
 * (child 7), and stack the shoe (child 8) so its next draws are known. They then step the game,
 * reading back the step from values[3]. Each case builds a fresh table, since stepping changes the
 * node's state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

// The blackjack rules on a kind 162 game node built as GameScreen.createItem builds it, stepped by
// GameScreen.handleKey. Card ranks: 0..8 are 2..10, 9 J, 10 Q, 11 K, 12 A. readValue looks up the
// cheat entries under the game's root, and the shuffles draw from the root's seed, so the game runs.
public class BlackjackRulesTest extends RunningGame {
    /**
     * Number cards are written as value minus 2, as in card(6 - 2, 1) for a six.
     */
    static final int J = 9, Q = 10, K = 11, A = 12;

    /**
     * Brings the new bankroll's score to exactly chips by adding the difference from whatever
     * score it starts with.
     */
    static MapTile bankroll(int chips) {
        MapTile bank = new MapTile(160);
        PageNodeOps.addOffset(chips - GameUtil.getScore(bank), bank);
        return bank;
    }

    // Stands in for the table screen that the game node reports its steps to: it takes none.
    static MapTile screen() {
        return new MapTile(1);
    }

    /**
     * Packs the suit, then the rank, and sets the same face bits to 3 that faceDown sets to 0.
     */
    static short card(int rank, int suit) {
        return PageNodeOps.withBits(GameUtil.withBits(GameLogic.packBits((short) 0, suit), rank), 3);
    }

    static short faceDown(short card) {
        return PageNodeOps.withBits(card, 0);
    }

    /**
     * A kind 51 list holding the cards in the order given.
     */
    static MapTile hand(short... cards) {
        MapTile hand = new MapTile(51);
        for (short c : cards) {
            GameLogic.pushShort(c, hand);
        }
        return hand;
    }

    // A game on its own bankroll (kind 160 over 67), in phase 5 (playing) at the given step.
    static MapTile table(int chips, int bet, int step) {
        // The node in child 4 takes the game's reports, and values[0] and values[3] set the phase
        // and step, so a test can start mid-round without dealing.
        MapTile game = new MapTile(bankroll(chips), 162);
        GameUtil.applyStyle(bet, game);
        game.children[4] = screen();
        game.values[0] = 5;
        game.values[3] = step;
        return game;
    }

    /**
     * Appends cards without drawing, so the shoe is left as it was.
     */
    static void deal(MapTile game, short[] player, short[] dealer) {
        for (short c : player) {
            GameLogic.pushShort(c, (MapTile) game.children[7]);
        }
        for (short c : dealer) {
            GameLogic.pushShort(c, (MapTile) game.children[6]);
        }
    }

    // Puts cards on top of the shoe, the first one to be drawn first.
    static void stackShoe(MapTile game, short... cards) {
        // values[0] counts the cards left, and draws take from index count - 1 downward, so with
        // 156 left cards[0] goes to 155 and cards[1] to 154.
        MapTile shoe = (MapTile) game.children[8];
        for (int i = 0; i < cards.length; i++) {
            ((short[]) shoe.children[0])[shoe.values[0] - 1 - i] = cards[i];
        }
    }

    /**
     * Key 0 only advances; the tests use 16 at the insurance step, 18 to split and 14 to double.
     */
    static int step(int key, MapTile game) {
        GameScreen.handleKey(key, game);
        return game.values[3];
    }

    static int chips(MapTile game) {
        return GameUtil.getScore(game);
    }

    /**
     * After a split the player's list holds more than one hand.
     */
    static MapTile playerHand(int i, MapTile game) {
        return PageNodeOps.getChild(i, (MapTile) game.children[7]);
    }

    @Test
    public void handTotalsCountAnAceAsElevenOnlyWhenSoftAndItFits() {
        // Ace and six: soft counts the ace as 11 for 17, hard as 1 for 7.
        assertEquals(17, GameLogic.handValue(true, hand(card(A, 0), card(6 - 2, 1))));
        assertEquals(7, GameLogic.handValue(false, hand(card(A, 0), card(6 - 2, 1))));
        // 11 + 6 + 9 would be 26, so the ace drops to 1 and the total is 16.
        assertEquals(16, GameLogic.handValue(true, hand(card(A, 0), card(6 - 2, 1), card(9 - 2, 2))));
        // Only one ace can be 11: 11 + 1 + 9 = 21.
        assertEquals(21, GameLogic.handValue(true, hand(card(A, 0), card(A, 1), card(9 - 2, 2))));
        assertEquals(11, GameLogic.handValue(false, hand(card(A, 0), card(A, 1), card(9 - 2, 2))));
        // Ten, jack and king total 30; busted totals are not capped.
        assertEquals(30, GameLogic.handValue(true, hand(card(10 - 2, 0), card(J, 1), card(K, 2))));
        // The total shown for the dealer stops at the face-down card.
        MapTile dealer = hand(faceDown(card(A, 0)), card(6 - 2, 1));
        assertEquals(6, GameUtil.handValue(true, true, dealer));
        assertEquals(17, GameUtil.handValue(true, false, dealer));
        // A blackjack is 21 in two cards.
        assertTrue(GameScreen.isBlackjack(hand(card(A, 0), card(Q, 1))));
        assertFalse(GameScreen.isBlackjack(hand(card(7 - 2, 0), card(7 - 2, 1), card(7 - 2, 2))));
    }

    @Test
    public void roundDealsFromThreeDeckShoeReshuffledAtHalf() {
        MapTile game = table(1000, 10, 1);
        MapTile shoe = (MapTile) game.children[8];
        short[] filled = new short[156];
        for (int i = 0; i < 156; i++) {
            filled[i] = faceDown(card(i / 4 % 13, i % 4));
        }
        assertFalse("a new shoe comes shuffled", Arrays.equals(filled, (short[]) shoe.children[0]));
        // 79 is one above half of 156, so the step keeps the shoe, which ends at 78, and goes to
        // step 3.
        shoe.values[0] = 79;
        assertEquals(3, step(0, game));
        assertEquals(78, shoe.values[0]);

        game = table(1000, 10, 1);
        shoe = (MapTile) game.children[8];
        // At exactly half, the step refills all 156 cards and goes to step 2 instead.
        shoe.values[0] = 78;
        assertEquals(2, step(0, game));
        assertEquals(156, shoe.values[0]);
        // Sorting both arrays compares them as multisets, so the shuffle order does not matter.
        short[] cards = ((short[]) shoe.children[0]).clone();
        Arrays.sort(cards);
        short[] decks = new short[156];
        for (int i = 0; i < 156; i++) {
            // three packs of 13 ranks in 4 suits, face down
            decks[i] = faceDown(card(i % 13, i / 13 % 4));
        }
        Arrays.sort(decks);
        assertArrayEquals(decks, cards);

        // By step 9 the deal is done, with four cards drawn: 156 to 152.
        while (game.values[3] < 9) {
            step(0, game);
        }
        assertEquals(152, shoe.values[0]);
        short[] player = (short[]) playerHand(0, game).children[0];
        short[] dealer = (short[]) ((MapTile) game.children[6]).children[0];
        short[] drawn = (short[]) shoe.children[0];
        // Draws alternate player, dealer, player, dealer from the top, and only the dealer's first
        // card keeps face bits 0.
        assertArrayEquals(new short[] { PageNodeOps.withBits(drawn[155], 3), PageNodeOps.withBits(drawn[153], 3) },
                Arrays.copyOf(player, playerHand(0, game).repeat));
        assertArrayEquals(new short[] { PageNodeOps.withBits(drawn[154], 0), PageNodeOps.withBits(drawn[152], 3) },
                Arrays.copyOf(dealer, ((MapTile) game.children[6]).repeat));
    }

    @Test
    public void dealerRevealsThenDrawsBelowSeventeenWithFewerThanSevenCards() {
        MapTile game = table(1000, 10, 22);
        // Player 18 against dealer 16: the stacked five makes the dealer 21, and steps 23 to 25
        // reveal and draw before the settle step 26.
        deal(game, new short[] { card(K, 0), card(8 - 2, 1) },
                new short[] { faceDown(card(K, 2)), card(6 - 2, 3) });
        stackShoe(game, card(5 - 2, 0));
        int[] steps = new int[7];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = step(0, game);
        }
        assertArrayEquals(new int[] { 23, 25, 22, 24, 25, 22, 26 }, steps);
        assertArrayEquals(new short[] { card(K, 2), card(6 - 2, 3), card(5 - 2, 0) },
                Arrays.copyOf((short[]) ((MapTile) game.children[6]).children[0], 3));

        game = table(1000, 10, 22);
        deal(game, new short[] { card(K, 0), card(8 - 2, 1) }, new short[] { card(A, 2), card(6 - 2, 3) });
        // Ace and six is soft 17, so the dealer goes straight to 26 without drawing.
        assertEquals("stands on soft 17", 26, step(0, game));

        game = table(1000, 10, 22);
        short two = card(0, 0);
        // Six twos and an ace are 12 + 1 = 13, still under 17, but seven cards end the draws.
        deal(game, new short[] { card(K, 0), card(8 - 2, 1) },
                new short[] { two, two, two, two, two, two, card(A, 1) });
        assertEquals("stops at seven cards", 26, step(0, game));

        game = table(1000, 10, 22);
        // 10 + 8 + 5 = 23 busts the player, so the dealer's 12 is left as it is.
        deal(game, new short[] { card(K, 0), card(8 - 2, 1), card(5 - 2, 2) },
                new short[] { card(K, 2), card(2 - 2, 3) });
        assertEquals("draws nothing against a busted player", 26, step(0, game));
    }

    @Test
    public void insuranceCostsHalfTheBetAndPaysTwoToOneAgainstDealerBlackjack() {
        short[] player = { card(9 - 2, 0), card(7 - 2, 1) };
        // Half of 25 rounds up to 13, so 12 chips cannot cover insurance and step 10 skips to 15.
        MapTile game = table(12, 25, 10);
        deal(game, player, new short[] { faceDown(card(6 - 2, 2)), card(A, 3) });
        assertEquals("not offered below half the bet", 15, step(0, game));

        game = table(13, 25, 10);
        deal(game, player, new short[] { faceDown(card(K, 2)), card(A, 3) });
        assertEquals(11, step(0, game));
        assertEquals(12, step(16, game));
        // 13 chips pay the 13 stake, and a dealer blackjack returns it with 26 more, two to one.
        assertEquals(13 + 26, chips(game));
        assertEquals(22, step(0, game));

        game = table(13, 25, 10);
        deal(game, player, new short[] { faceDown(card(6 - 2, 2)), card(A, 3) });
        assertEquals(11, step(0, game));
        assertEquals(12, step(16, game));
        // Without a dealer blackjack the 13 is lost and play goes on at step 13 rather than 22.
        assertEquals(0, chips(game));
        assertEquals(13, step(0, game));
    }

    @Test
    public void splitAcesTakeOneCardEach() {
        MapTile game = table(1000, 10, 15);
        deal(game, new short[] { card(A, 0), card(A, 1) }, new short[] { card(K, 2), card(7 - 2, 3) });
        stackShoe(game, card(9 - 2, 0), card(5 - 2, 1));
        int[] steps = new int[10];
        steps[0] = step(18, game);
        for (int i = 1; i < steps.length; i++) {
            steps[i] = step(0, game);
        }
        // Each ace gets one stacked card and play moves on without a choice; 990 is the bankroll
        // after the second hand's bet of 10.
        assertArrayEquals(new int[] { 19, 21, 17, 21, 16, 20, 17, 21, 16, 22 }, steps);
        assertEquals(990, chips(game));
        assertEquals(2, playerHand(0, game).repeat);
        assertEquals(2, playerHand(1, game).repeat);

        // Split eights may draw again.
        game = table(1000, 10, 15);
        deal(game, new short[] { card(8 - 2, 0), card(8 - 2, 1) }, new short[] { card(K, 2), card(7 - 2, 3) });
        // 8 + 3 = 11 after the split, and the step returns to 15 for another choice.
        stackShoe(game, card(3 - 2, 0));
        step(18, game);
        step(0, game);
        assertEquals(17, step(0, game));
        assertEquals(21, step(0, game));
        assertEquals(15, step(0, game));
    }

    @Test
    public void doubleTakesOneCardAndPaysOnTwiceTheBet() {
        MapTile game = table(1000, 10, 15);
        deal(game, new short[] { card(6 - 2, 0), card(5 - 2, 1) }, new short[] { card(K, 2), card(8 - 2, 3) });
        stackShoe(game, card(9 - 2, 0));
        // 6 + 5 = 11; doubling takes a second bet of 10 from the bankroll.
        assertEquals(18, step(14, game));
        assertEquals(990, chips(game));
        assertEquals(21, step(0, game));
        assertEquals("no card after the one", 16, step(0, game));
        assertEquals(22, step(0, game));
        assertEquals(26, step(0, game));
        GameUtil.tick(game);
        GameUtil.tick(game);
        // The stacked nine makes 20 against the dealer's 18, which pays twice the doubled 20
        // stake: 40.
        assertEquals(990 + 40, chips(game));
    }

    // What the settled round returns to the bankroll, which took the bet when the round began.
    static int payout(int bet, short[] player, short[] dealer) {
        // Step 22 settles to 26, and two ticks pay the bankroll and reach phase 8.
        MapTile game = table(1000, bet, 22);
        deal(game, player, dealer);
        assertEquals(26, step(0, game));
        GameUtil.tick(game);
        GameUtil.tick(game);
        assertEquals(8, game.values[0]);
        return chips(game) - 1000;
    }

    @Test
    public void roundPaysBlackjackThreeToTwoWinEvenPushTheBetAndLossNothing() {
        short[] dealer18 = { card(K, 2), card(8 - 2, 3) };
        // Three to two on 25 is 37.5, paid as 38 beside the returned bet.
        assertEquals("blackjack", 25 + 38, payout(25, new short[] { card(A, 0), card(Q, 1) }, dealer18));
        // Against a dealer blackjack only the bet comes back.
        assertEquals("blackjack against blackjack", 25,
                payout(25, new short[] { card(A, 0), card(Q, 1) }, new short[] { card(K, 2), card(A, 3) }));
        assertEquals("win", 50, payout(25, new short[] { card(K, 0), card(Q, 1) }, dealer18));
        assertEquals("push", 25, payout(25, new short[] { card(K, 0), card(8 - 2, 1) }, dealer18));
        assertEquals("loss", 0, payout(25, new short[] { card(K, 0), card(7 - 2, 1) }, dealer18));
        // Player 12 stands while the dealer's 10 + 6 + 9 = 25 busts.
        assertEquals("dealer bust", 50, payout(25, new short[] { card(K, 0), card(2 - 2, 1) },
                new short[] { card(K, 2), card(6 - 2, 3), card(9 - 2, 0) }));
        // The player's 25 busts first, so it loses though the dealer busts too.
        assertEquals("player bust", 0, payout(25, new short[] { card(K, 0), card(6 - 2, 1), card(9 - 2, 2) },
                new short[] { card(K, 2), card(6 - 2, 3), card(9 - 2, 0) }));
    }

    @Test
    public void betIsKeptWithinTheLevelLimitAndTheBankroll() {
        MapTile game = table(5000, 500, 0);
        // A tick in phase 3 clamps the stake: 500 falls to the level limit, 200 to the 100-chip
        // bankroll, and 0 rises to 1.
        game.values[0] = 3;
        GameUtil.tick(game);
        assertEquals(PageNodeOps.getThreshold(1), GameScreen.getStake(game));

        game = table(100, 200, 0);
        game.values[0] = 3;
        GameUtil.tick(game);
        assertEquals(100, GameScreen.getStake(game));

        game = table(300, 0, 0);
        game.values[0] = 3;
        GameUtil.tick(game);
        assertEquals(1, GameScreen.getStake(game));
    }
}
