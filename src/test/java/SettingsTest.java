import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

// The statistics, options, version and sound, each from the main menu, with the keys.
public class SettingsTest extends RunningGame {
    // The options once its first row, the sound, has the focus.
    static boolean optionsShown() {
        return MenuTest.top().kind == 163 && ((MapTile) GameUtil.getRoot().children[4]).kind == 132;
    }

    // Up to the first entry of the menu on top (the main menu, or a table's), down to the entry, fire.
    static void open(int entry) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            MenuTest.press(-1);
        }
        for (int i = 0; i < entry; i++) {
            MenuTest.press(-2);
        }
        MenuTest.press(-5);
    }

    @Before
    public void atTheMainMenu() throws Exception {
        HrccTest.waitFor(() -> MenuTest.shown() == 98 || MenuTest.shown() == 164);
        if (MenuTest.shown() == 98) {
            MenuTest.press(-5);
        }
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
    }

    @Test
    public void statisticsBeforeAnyRoundShowNoneAndZeroPercent() throws Exception {
        open(2);
        HrccTest.waitFor(() -> MenuTest.shown() == 22);
        MapTile[] values = (MapTile[]) MenuTest.top().children[11];
        assertEquals("None", GameLogic.toText(values[6]));
        assertEquals("0%", GameLogic.toText(values[9]));
        assertEquals("0", GameLogic.toText(values[13]));
        // The page's rows show them: the favourite game's row says None.
        MapTile favourite = PageNodeOps.getNodeAt(1, ((MapTile[]) MenuTest.top().children[13])[4]);
        HrccTest.waitFor(() -> "None".equals(GameLogic.toText((MapTile) favourite.children[3])));
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
    }

    // Left and right choose in a row's pager; left on the first entry leaves it chosen.
    @Test
    public void optionsSwitchTheSoundAndTheWelcome() throws Exception {
        MapTile audio = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
        open(3);
        HrccTest.waitFor(SettingsTest::optionsShown);
        MenuTest.press(-3);
        MenuTest.press(-3);
        HrccTest.waitFor(() -> !GameUtil.isAudioEnabled());
        MenuTest.press(-4);
        HrccTest.waitFor(GameUtil::isAudioEnabled);
        MapTile played = (MapTile) ((MapTile) audio.children[0]).children[0];
        assertEquals("audio/x-wav", ((MapTile) played.children[0]).children[1]);
        MenuTest.press(-2);
        MenuTest.press(-4);
        HrccTest.waitFor(() -> ((MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[13]).values[0] == 1);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
    }

    @Test
    public void versionMatchesTheMidletVersion() throws Exception {
        open(3);
        HrccTest.waitFor(SettingsTest::optionsShown);
        MenuTest.press(-2);
        MenuTest.press(-2);
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.top().kind == 127 && ((MapTile) GameUtil.getRoot().children[4]).kind == 2);
        MapTile text = (MapTile) ((MapTile[]) ((MapTile) MenuTest.top().children[8]).children[4])[0];
        assertEquals("Version 1.45.87", GameLogic.toText(GameUtil.getText(text)));
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 163);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
    }

    // The volume keys (24 up, 25 down) as the canvas queues them; up at the top is refused.
    @Test
    public void volumeKeysStepBy51AndStopAtTheTop() throws Exception {
        MapTile volume = GameScreen.getSingleton();
        for (int key : new int[] { 24, 25, 25 }) {
            GameLogic.notifyEvent((short) 1, (short) key, (short) 0, (short) 0, GameScreen.midlet);
            GameLogic.notifyEvent((short) 2, (short) key, (short) 0, (short) 0, GameScreen.midlet);
            Thread.sleep(200);
        }
        assertEquals(153, volume.limit);
    }
}
