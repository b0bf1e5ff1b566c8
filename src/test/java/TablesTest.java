import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// A round at each table, opened from the main menu's Play and played with fire alone, to its
// payout; the keys and the menu of a table.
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
        play(downs);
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

    // Play, the main menu's first entry, then the game: blackjack, or poker one down.
    static void play(int downs) throws Exception {
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.shown() == 43);
        for (int i = 0; i < downs; i++) {
            MenuTest.press(-2);
        }
        MenuTest.press(-5);
    }

    // Fire closes the table's welcome; the table then offers its commands.
    static void ready(int table) throws Exception {
        HrccTest.waitFor(() -> MenuTest.top().kind == table);
        for (int i = 0; i < 40 && MenuTest.shown() != table; i++) {
            MenuTest.press(-5);
            Thread.sleep(300);
        }
    }

    // '*' at a table opens the game's rules; the right soft key goes back to the table.
    @Test
    public void starOpensTheRulesOfTheTable() throws Exception {
        play(0);
        ready(124);
        MenuTest.press(42);
        HrccTest.waitFor(() -> MenuTest.top().kind == 120);
        Thread.sleep(500);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 124);
    }

    // A table's right soft key opens its menu: back to the table, the other game, the main menu.
    @Test
    public void tableMenuLeadsBackToTheTableToTheOtherGameAndToTheMainMenu() throws Exception {
        play(0);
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
        SettingsTest.open(4);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
    }

    // The options opened from a table's menu hold no reset; from the main menu, reset and its yes
    // start new statistics and a new bankroll.
    @Test
    public void resetInTheOptionsStartsAllProgressAnew() throws Exception {
        playRound(0, 124);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 29);
        SettingsTest.open(3);
        HrccTest.waitFor(SettingsTest::optionsShown);
        assertEquals(-1, GameLogic.getPosition((MapTile) MenuTest.top().children[8], -33));
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 29);
        SettingsTest.open(4);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
        SettingsTest.open(3);
        HrccTest.waitFor(SettingsTest::optionsShown);
        SettingsTest.open(3);
        HrccTest.waitFor(() -> MenuTest.shown() == 8);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 163);
        MapTile data = (MapTile) GameUtil.getRoot().children[9];
        assertEquals(0, ((int[]) ((MapTile) data.children[14]).children[3])[0]);
        assertEquals(5000, GameUtil.getScore((MapTile) data.children[6]));
    }
}
