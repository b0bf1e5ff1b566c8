import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// A round at each table, opened from the main menu and played with fire alone, to its payout.
public class TablesTest {
    @Before
    public void startGame() throws Exception {
        HrccTest.startGame();
        HrccTest.waitFor(() -> MenuTest.shown() == 98);
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
    }

    @After
    public void stopGame() throws Exception {
        RunningGame.stopGame();
    }

    // Fire until the game node has left the betting (mode 5) for a round's play and payout (modes 7
    // and, in blackjack, 8) and is back at the betting. The statistics count the round, blackjack
    // in slot 0 and poker in slot 1 (GameUtil.recordStats).
    static void playRound(int downs, int kind) throws Exception {
        for (int i = 0; i < downs; i++) {
            MenuTest.press(-2);
        }
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.top().kind == kind);
        MapTile game = (MapTile) MenuTest.top().children[6];
        boolean paid = false;
        for (int i = 0; i < 120 && !(paid && game.values[0] == 5); i++) {
            paid |= game.values[0] >= 7;
            MenuTest.press(-5);
            Thread.sleep(300);
        }
        assertTrue(paid && game.values[0] == 5);
        MapTile stats = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[14];
        assertEquals(1, ((int[]) stats.children[3])[kind == 124 ? 0 : 1]);
        assertTrue(GameScreen.midlet.eventThread.isAlive());
    }

    @Test
    public void blackjackRoundPaysOut() throws Exception {
        playRound(0, 124);
    }

    @Test
    public void pokerRoundPaysOut() throws Exception {
        playRound(1, 159);
    }

    // Fire closes the table's welcome; the table then offers its commands.
    static void ready(int table) throws Exception {
        HrccTest.waitFor(() -> MenuTest.top().kind == table);
        for (int i = 0; i < 40 && MenuTest.shown() != table; i++) {
            MenuTest.press(-5);
            Thread.sleep(300);
        }
    }

    // A table's right soft key opens its menu: back to the table, the other game, the main menu.
    @Test
    public void tableMenuLeadsBackToTheTableToTheOtherGameAndToTheMainMenu() throws Exception {
        MenuTest.press(-5);
        ready(124);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 29);
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.shown() == 124);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 29);
        MenuTest.press(-2);
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.shown() == 43);
        MenuTest.press(-2);
        MenuTest.press(-5);
        ready(159);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 14);
        for (int i = 0; i < 3; i++) {
            MenuTest.press(-2);
        }
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
    }

}
