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
        HrccTest.waitFor(() -> GameLogic.getSubItem((MapTile) GameScreen.getMenu().children[0]).kind == kind);
        MapTile game = (MapTile) GameLogic.getSubItem((MapTile) GameScreen.getMenu().children[0]).children[6];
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

}
