import javax.microedition.midlet.MIDlet;

// The MIDlet: it starts the game, runs its frames and hands it pause, resume and exit.
public class hrcc extends MIDlet {
    public boolean exiting, openUrlOnExit, paused, halted, soundOn, closing, loading, hidden, launchPending;
    public String exitUrl, launchUrl;
    public long[] eventQueue = new long[8];
    public int eventCount;
    public int startTime = -1;
    public Thread eventThread;

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
