import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;

import org.junit.Test;

// Starts hrcc in MicroEmulator, in this JVM, and follows the start-up, a key, pause, resume and exit.
public class HrccTest {
    // Under the emulator's own class loader System.out is an application class, through which the
    // game finds /gamelib.0 on the class path; with the system class loader it is given one here.
    // rms is the emulator's record store: "memory", or "file" (kept under user.home between starts).
    static void startGame(String rms, String jad) throws Exception {
        GameScreen.rootNode = null;
        GameScreen.midlet = null;
        System.setOut(new PrintStream(System.out) {
        });
        org.microemu.app.Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "hrcc",
                "--propertiesjad", jad });
        waitFor(() -> GameScreen.rootNode != null && GameUtil.getRoot() != null
                && ((MapTile) GameUtil.getRoot().children[9]).children[0] == null);
    }

    static void startGame() throws Exception {
        startGame("memory", "src/main/resources/hrcc.jad");
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startsTakesKeysPausesResumesAndExits() throws Exception {
        startGame();
        hrcc midlet = GameScreen.midlet;
        assertTrue(midlet.eventThread.isAlive());
        assertNull(((MapTile) GameUtil.getRoot().children[9]).children[0]);

        GameScreen.manager.keyPressed(-5);
        waitFor(() -> GameScreen.rightNode.values[1] == 20);
        GameScreen.manager.keyReleased(-5);
        waitFor(() -> GameScreen.rightNode.values[1] == 0);

        midlet.pauseApp();
        assertTrue(midlet.paused);
        midlet.startApp();
        waitFor(() -> !midlet.paused);

        midlet.destroyApp(true);
        waitFor(() -> !midlet.eventThread.isAlive());
        assertEquals(true, midlet.exiting);
    }

    // A font (type 51) whose first header byte is above 3 carries kerning tables, each an int
    // array (type -90); the value after it must still be read from the right place.
    @Test
    public void readsAFontsKerningTables() {
        byte[] data = { 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2,
                0, 4, 0, 0, 0, 65, -1, -1, -1, -1, 0, 10 };
        MapTile stream = new MapTile(55);
        stream.kind = 99;
        stream.children[0] = new byte[4];
        stream.children[2] = new java.io.ByteArrayInputStream(data);
        stream.values[4] = data.length;
        MapTile reader = new MapTile(55);
        reader.children[1] = stream;
        reader.children[4] = new Object[4];
        MapTile font = (MapTile) GameLogic.readValue((byte) 51, false, false, reader);
        assertArrayEquals(new int[] { 65, -1 }, ((int[][]) font.children[1])[0]);
        assertEquals(Short.valueOf((short) 5), GameLogic.readValue((byte) -4, false, false, reader));
    }
}
