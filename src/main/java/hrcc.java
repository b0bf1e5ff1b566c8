import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: it builds the root, screen and game nodes, runs the frames on eventThread and hands
// the game its keys, pause, resume and exit.
public class hrcc extends MIDlet implements Runnable {
    public boolean exiting, openUrlOnExit, paused, halted, soundOn, closing, loading, hidden, launchPending;
    public String exitUrl, launchUrl;
    public long[] eventQueue = new long[8];
    public int eventCount;
    public int startTime = -1;
    public Thread eventThread;

    protected void startApp() {
        if (eventThread != null) {
            GameLogic.notifyEvent((short) 6, (short) 0, (short) 0, (short) 0, this);
            return;
        }
        GameScreen.midlet = this;
        GameScreen.rootNode = new MapTile(161);
        GameScreen.rootNode.children[5] = this;
        GameCanvas canvas = new GameCanvas();
        GameScreen.manager = canvas;
        MapTile screen = new MapTile(new int[] { canvas.getWidth(), canvas.getHeight(), 0 }, 0);
        GameScreen.displayNode = screen;
        GameScreen.canvasNode = screen;
        MapTile game = new MapTile(38);
        GameScreen.leftNode = game;
        GameScreen.rightNode = game;
        Display.getDisplay(this).setCurrent(canvas);
        eventThread = new Thread(this);
        eventThread.start();
    }

    protected void pauseApp() {
        GameScreen.tick(this);
    }

    protected void destroyApp(boolean unconditional) {
        GameLogic.exitApp(this);
    }

    // One frame: the clock, the queued resources, the queued events, then a repaint; the exit once
    // the game has closed.
    public void run() {
        int last = (int) System.currentTimeMillis();
        while (!exiting) {
            int now = (int) System.currentTimeMillis();
            GameScreen.acquireLock();
            try {
                if (!paused) {
                    GameScreen.dispatchEvent(0, now - last, (MapTile) GameUtil.getRoot().children[6]);
                    Vector queue = (Vector) GameScreen.rootNode.children[6];
                    while (!queue.isEmpty()) {
                        MapTile resource = (MapTile) queue.elementAt(0);
                        queue.removeElementAt(0);
                        PageNodeOps.readState(resource);
                    }
                }
                drainEvents();
                repaintDirty();
                // GameLogic.startLoad, the game's exit, has closed the game: the MIDlet ends.
                if (GameUtil.getRoot().flags[2] != 0) {
                    GameLogic.exitApp(this);
                }
            } finally {
                PageNodeOps.decrementLock();
            }
            last = now;
            GameScreen.manager.serviceRepaints();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }

    // The screen node collects the areas that changed (PageNodeOps.addDirtyRect); each is repainted.
    private void repaintDirty() {
        MapTile screen = GameScreen.canvasNode;
        for (int i = 0; i < screen.values[2]; i++) {
            GameScreen.manager.repaint(((short[]) screen.children[3])[i], ((short[]) screen.children[4])[i],
                    ((short[]) screen.children[5])[i], ((short[]) screen.children[2])[i]);
        }
        screen.values[2] = 0;
    }

    // Event words as GameLogic.notifyEvent packs them: 1 key pressed, 2 key released, 6 resumed.
    private void drainEvents() {
        long[] events;
        int count;
        synchronized (eventQueue) {
            count = eventCount;
            events = new long[count];
            System.arraycopy(eventQueue, 0, events, 0, count);
            eventCount = 0;
        }
        for (int i = 0; i < count; i++) {
            int type = (int) (events[i] >> 48);
            int key = (short) (events[i] >> 32);
            if (type == 1) {
                GameScreen.selectIndex(key);
            } else if (type == 2) {
                GameScreen.setState(key, true, GameScreen.rightNode);
            } else if (type == 6) {
                paused = false;
            }
        }
    }
}
