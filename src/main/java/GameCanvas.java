/*
 * Paints the shared screen node under the GameScreen lock and turns key presses, releases and the
 * return of a paused app into events for GameLogic.notifyEvent.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The game's Canvas: it paints the screen node and queues the keys for the event thread.
public class GameCanvas extends Canvas {
    public GameCanvas() {
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        GameScreen.acquireLock();
        try {
            // The Graphics and its clip rectangle go into the canvas node before paintNode runs.
            GameScreen.canvasNode.children[7] = g;
            GameLogic.setBounds((short) g.getClipX(), (short) g.getClipY(), (short) g.getClipWidth(), (short) g.getClipHeight(), GameScreen.canvasNode);
            PageNodeOps.paintNode(GameScreen.canvasNode, GameUtil.getRoot());
        } finally {
            // The finally block runs decrementLock even when painting throws, balancing the
            // acquireLock above.
            PageNodeOps.decrementLock();
        }
    }

    protected void keyPressed(int keyCode) {
        // Type 1 marks a press and type 2 a release; the mapped key is cut to a short.
        GameLogic.notifyEvent((short) 1, (short) GameLogic.mapKeyCode(keyCode, this), (short) 0, (short) 0, GameScreen.midlet);
    }

    protected void keyReleased(int keyCode) {
        GameLogic.notifyEvent((short) 2, (short) GameLogic.mapKeyCode(keyCode, this), (short) 0, (short) 0, GameScreen.midlet);
    }

    protected void hideNotify() {
        GameScreen.tick(GameScreen.midlet);
    }

    protected void showNotify() {
        // Event 6 is sent only while paused; hrcc clears paused when it handles that event.
        if (GameScreen.midlet.paused) {
            GameLogic.notifyEvent((short) 6, (short) 0, (short) 0, (short) 0, GameScreen.midlet);
        }
    }
}
