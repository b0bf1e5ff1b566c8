import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// More games, from the main menu: the buy and catalogue links hand the URLs that the JAD names to
// platformRequest, which MicroEmulator reports as a message; without their properties they stay off.
public class MoreGamesTest {
    static final List<String> requests = new Vector<>();

    static {
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> requests.add(text));
    }

    @Before
    public void clear() {
        requests.clear();
    }

    @After
    public void stopGame() throws Exception {
        if (GameScreen.midlet != null) {
            RunningGame.stopGame();
        }
    }

    // Starts the game with the JAD and returns the number of the main menu's entries.
    static int menuEntries(String jad) throws Exception {
        HrccTest.startGame("memory", jad);
        HrccTest.waitFor(() -> MenuTest.shown() == 98);
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
        return ((MapTile) MenuTest.top().children[8]).values[1];
    }

    // The last entry, more games, then the offer's button for the key and the question's right soft key.
    static void openLink(int key) throws Exception {
        for (int i = 0; i < 4; i++) {
            MenuTest.press(-2);
        }
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.shown() == 103);
        MenuTest.press(key);
        HrccTest.waitFor(() -> MenuTest.shown() == 8);
        MenuTest.press(-7);
    }

    @Test
    public void buyAndCatalogueOpenTheirLinks() throws Exception {
        assertEquals(5, menuEntries("src/main/resources/moregames.jad"));
        openLink(-3);
        String asked = "MIDlet requests that the device handle the following URL: ";
        HrccTest.waitFor(() -> requests.contains(asked + "http://localhost/buy/game1"));
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.shown() == 103);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
        openLink(-4);
        HrccTest.waitFor(() -> requests.contains(asked + "http://localhost/catalogue/game1"));
        assertEquals(2, requests.size());
    }

    // Without the properties, or with an MG_Impl the code does not know, the entry is taken out;
    // without Browser-Launch-Enabled a link goes back to the main menu and requests nothing.
    @Test
    public void linksStayOffWithoutTheirProperties() throws Exception {
        assertEquals(4, menuEntries("src/main/resources/hrcc.jad"));
        RunningGame.stopGame();
        assertEquals(4, menuEntries("src/test/resources/unknown-impl.jad"));
        RunningGame.stopGame();
        assertEquals(5, menuEntries("src/test/resources/no-launch.jad"));
        openLink(-3);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
        assertTrue(requests.isEmpty());
    }
}
