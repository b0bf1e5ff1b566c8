import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

// Progress in the record stores "a1" and "a2", in the emulator's file-backed store (under the
// tests' user.home): saved at exit into the older store, loaded at the next start from the newer.
public class SavesTest {
    @Before
    public void emptyStores() {
        File[] stores = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            stores[i].delete();
        }
    }

    // A start that finds loaded (the rounds played, in the statistics) and exits with played.
    static void run(int loaded, int played) throws Exception {
        HrccTest.startGame("file", "src/main/resources/hrcc.jad");
        MapTile stats = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[14];
        int found = stats.values[3];
        stats.values[3] = played;
        RunningGame.stopGame();
        assertEquals(loaded, found);
    }

    @Test
    public void progressSurvivesExitAndNewStart() throws Exception {
        run(0, 7);
        run(7, 7);
    }

    // Exit in a table's menu, and its question's yes (the right soft key), save and end the MIDlet.
    @Test
    public void exitFromATableMenuSavesAndEndsTheMidlet() throws Exception {
        HrccTest.startGame("file", "src/main/resources/hrcc.jad");
        hrcc midlet = GameScreen.midlet;
        ((MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[14]).values[3] = 7;
        HrccTest.waitFor(() -> MenuTest.shown() == 98);
        MenuTest.press(-5);
        HrccTest.waitFor(() -> MenuTest.shown() == 164);
        TablesTest.play(0);
        TablesTest.ready(124);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> MenuTest.shown() == 29);
        SettingsTest.open(5);
        HrccTest.waitFor(() -> MenuTest.shown() == 8);
        MenuTest.press(-7);
        HrccTest.waitFor(() -> !midlet.eventThread.isAlive());
        assertTrue(midlet.exiting);
        run(7, 7);
    }

    @Test
    public void theNewerStoreWinsUnlessItsRecordIsDamaged() throws Exception {
        run(0, 7); // saved in a2 (version 1)
        run(7, 8); // saved in a1 (version 2)
        run(8, 8);
        RecordStore a1 = RecordStore.openRecordStore("a1", false);
        byte[] data = a1.getRecord(a1.getNextRecordID() - 1);
        data[data.length - 1]++;
        a1.setRecord(a1.getNextRecordID() - 1, data, 0, data.length);
        a1.closeRecordStore();
        run(7, 7);
    }
}
