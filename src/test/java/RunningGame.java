import org.junit.AfterClass;
import org.junit.BeforeClass;

// Test classes that extend this share one game, started in this JVM before their tests and
// dropped after them.
public abstract class RunningGame {
    @BeforeClass
    public static void startGame() throws Exception {
        HrccTest.startGame();
    }

    @AfterClass
    public static void stopGame() throws Exception {
        hrcc midlet = GameScreen.midlet;
        midlet.destroyApp(true);
        HrccTest.waitFor(() -> !midlet.eventThread.isAlive());
        GameScreen.rootNode = null;
        GameScreen.midlet = null;
    }
}
