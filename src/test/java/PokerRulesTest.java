import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

// The five-card draw rules (deuces wild) on a kind 10 game node built as GameScreen.createItem
// builds it. Card ranks: 0..8 are 2..10, 9 J, 10 Q, 11 K, 12 A; rank 0, the deuce, is wild.
public class PokerRulesTest extends RunningGame {
    static final int J = 9, Q = 10, K = 11, A = 12;

    static short card(int rank, int suit) {
        return BlackjackRulesTest.card(rank, suit);
    }

    static MapTile table(int bet) {
        MapTile game = new MapTile(BlackjackRulesTest.bankroll(5000), 10);
        GameUtil.applyStyle(bet, game);
        game.children[4] = BlackjackRulesTest.screen();
        game.values[0] = 5;
        return game;
    }

    static short[] cards(MapTile game) {
        return (short[]) ((MapTile) game.children[6]).children[0];
    }

    // Plays the round's last step on the five cards, then the step that pays the bankroll; returns
    // the game, whose bankroll started at 5000.
    static MapTile scored(int bet, short... hand) {
        MapTile game = table(bet);
        System.arraycopy(hand, 0, cards(game), 0, 5);
        game.values[3] = 15;
        GameScreen.handleKey(0, game);
        assertEquals(6, game.values[0]);
        GameUtil.tick(game);
        return game;
    }

    static void assertScores(int handClass, int paid, short... hand) {
        MapTile game = scored(10, hand);
        assertEquals("class", handClass, ((MapTile) game.children[6]).values[1]);
        assertEquals("paid", paid, GameUtil.getScore(game) - 5000);
    }

    @Test
    public void roundDealsFromPartlyShuffledDeckAndDrawReplacesUnheldCards() {
        MapTile game = table(10);
        MapTile hand = (MapTile) game.children[6];
        short[] deck = (short[]) game.children[7];
        short[] before = deck.clone();
        // Left from a round that ended in a full house at the top bet.
        hand.values[1] = 3;
        hand.values[0] = 40;
        hand.values[2] = 1;
        GameLogic.prepareAll(game);
        short[] after = deck.clone();
        Arrays.sort(before);
        Arrays.sort(after);
        assertArrayEquals(before, after);
        assertArrayEquals(Arrays.copyOf(deck, 5), cards(game));
        assertEquals(10, hand.values[1]);
        assertEquals(0, GameScreen.getIndexValue(hand));
        assertFalse(GameUtil.isActive(game));
        assertEquals(5000 - 10, GameUtil.getScore(game));
        // A later round waits at step 17; deal starts its hand at step 1 on the stake already taken.
        GameLogic.prepareAll(game);
        assertEquals(17, game.values[3]);
        GameScreen.handleKey(56, game);
        assertEquals(1, game.values[3]);
        assertEquals(5000 - 20, GameUtil.getScore(game));
        assertArrayEquals(Arrays.copyOf(deck, 5), cards(game));

        short[] held = cards(game);
        held[0] = GameUtil.withFlag(held[0], true);
        held[2] = GameUtil.withFlag(held[2], true);
        short[] expected = { held[0], deck[5], held[2], deck[6], deck[7] };
        game.values[3] = 9;
        GameScreen.handleKey(0, game);
        assertArrayEquals(expected, cards(game));
    }

    @Test
    public void handClassesAndWhatEachPays() {
        // A class pays bet * table / 10 plus the bet; here the bet is 10.
        assertScores(9, 2510, card(10 - 2, 0), card(J, 0), card(Q, 0), card(K, 0), card(A, 0));
        assertScores(8, 2010, card(0, 0), card(0, 1), card(0, 2), card(0, 3), card(5 - 2, 0));
        assertScores(7, 260, card(0, 1), card(J, 0), card(Q, 0), card(K, 0), card(A, 0));
        assertScores(6, 160, card(7 - 2, 0), card(7 - 2, 1), card(7 - 2, 2), card(0, 3), card(0, 0));
        assertScores(5, 100, card(5 - 2, 3), card(6 - 2, 3), card(7 - 2, 3), card(8 - 2, 3), card(0, 1));
        assertScores(4, 50, card(9 - 2, 0), card(9 - 2, 1), card(9 - 2, 2), card(K, 3), card(0, 0));
        assertScores(3, 50, card(8 - 2, 0), card(8 - 2, 1), card(8 - 2, 2), card(4 - 2, 3), card(4 - 2, 0));
        assertScores(2, 40, card(3 - 2, 2), card(6 - 2, 2), card(9 - 2, 2), card(J, 2), card(K, 2));
        assertScores(1, 30, card(A, 0), card(3 - 2, 1), card(4 - 2, 2), card(5 - 2, 3), card(0, 0));
        assertScores(0, 25, card(5 - 2, 0), card(5 - 2, 1), card(0, 2), card(9 - 2, 3), card(K, 0));
        assertScores(10, 0, card(K, 0), card(K, 1), card(3 - 2, 2), card(6 - 2, 3), card(9 - 2, 0));

        // The cards that make the class are marked.
        short[] hand = cards(scored(10, card(5 - 2, 0), card(5 - 2, 1), card(0, 2), card(9 - 2, 3), card(K, 0)));
        boolean[] marked = new boolean[5];
        for (int i = 0; i < 5; i++) {
            marked[i] = (hand[i] & 0x400) != 0;
        }
        assertArrayEquals(new boolean[] { true, true, true, false, false }, marked);
    }

    @Test
    public void naturalRoyalAtTheTopBetAddsTheBonus() {
        int top = PageNodeOps.getThreshold(1);
        MapTile game = scored(top, card(10 - 2, 1), card(J, 1), card(Q, 1), card(K, 1), card(A, 1));
        assertEquals(top * 2500 / 10 + top + GameScreen.getLimit1(1), GameUtil.getScore(game) - 5000);
        game = scored(top, card(0, 0), card(J, 1), card(Q, 1), card(K, 1), card(A, 1));
        assertEquals("no bonus for a wild royal", top * 250 / 10 + top, GameUtil.getScore(game) - 5000);
    }
}
