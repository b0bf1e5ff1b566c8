/*
 * Base screen state that makes itself the global current state, sizes itself from the current
 * settings and turns raw key calls into events for the cursor widget. Keys 24 and 25 change the
 * sound volume directly. Other keys are translated through keyMap and tracked as one pending
 * press: starting it sends -120 and -119 to the cursor, and ending it sends -121. moveBetween
 * shifts focus through the common ancestor of two widgets, and readProperty and isSet read
 * application properties, with "NULL" marking a missing value.
 */
import javax.microedition.midlet.MIDlet;

public class GameState extends Container
{
    private static final int NOKEY = 0;
    public ListNode focus; // 当前界面的焦点
    /**
     * Holds the one key whose press is in progress; 0 means none.
     */
    public int pendingKey; // 挂起的key(在等待key时)
    public boolean paused;
    /**
     * Indexed by raw key code, so key codes must lie in 0..28; an entry of 0 leaves the key
     * unchanged.
     */
    public short[] keyMap; // key 映射表
    public boolean ready;
    public byte mode; // 状态
    public int timer;
    public Widget cursor;
    public Ticker counter;
    public boolean blocked;
    public short[] savedPos;

    public GameState() {
        keyMap = new short[29];
        pendingKey = 0;
        ready = true;
        mode = 0;
        savedPos = new short[2];
        counter = new Ticker();
        // The cursor starts as the state itself, so events go here until something moves the
        // cursor.
        hrcc.context.state = this;
        cursor = this;
        short[] keys = Settings.current.bounds;
        Widget.setBounds(keys[0], keys[1], keys[2], keys[3], this);

        AppContext app = hrcc.context;
        // The cache is created once and then reused by every later state.
        if (app.cache == null) {
            app.cache = new Cache();
        }
    }

    /**
     * Climbs current and target to their common ancestor. dir is expected to be target's depth
     * minus current's depth: a negative dir climbs only current, a positive dir only target, and
     * zero climbs both. Nodes on current's side lose focus on the way up. Target's side is saved
     * per frame and gains focus as the recursion unwinds, from the top down.
     */
    public static void moveBetween(Widget current, Widget target, int dir) {
        if (current == target)
            return;

        int nextDir = dir;
        if (dir <= 0) {
            // 取消当前节点的焦点
            Widget.setFocused(false, current);
            // 向上移到父节点
            Widget parent = current.parent;
            nextDir = dir + 1;
            // 父节点就是目标
            if (parent == target) {
                // When the climb from below reaches target itself, target is focused here because
                // no saved frame covers it.
                Widget.setFocused(true, target);
            }
            current = parent;
        }
        Widget parent;
        if (dir >= 0) {
        	// 保存下当前目标
            parent = target;
            // 目标也移到父节点
            target = target.parent;
            nextDir--;
        } else {
            parent = null;
        }

        moveBetween(current, target, nextDir);

        if (parent != null) {
            Widget.setFocused(true, parent);
        }
    }

    /**
     * A call with isDown false starts a press: the key becomes pendingKey, and the cursor gets
     * -120 and then -119 if the cursor is unchanged. A call with true ends the press: a matching
     * key clears pendingKey and sends -121.
     */
    public static boolean pressKey(int key, boolean isDown, GameState gs) {
        if (key == 0) {
            return false;
        }
        // key=24那么volume up
        if (key == 24) {
        	// 如果是抬起这个key
            if (!isDown) {
                SoundPlayer dev = hrcc.context.sound;
                // Each volume key call moves the volume by 51 in one direction.
                SoundPlayer.setVolume((short) (dev.volume + 51), dev);
            }
            return true;
        }

        if (key == 25) {
        	// 如果是抬起这个key
            if (!isDown) {
            	// 反方向运行音量
                SoundPlayer dev = hrcc.context.sound;
                SoundPlayer.setVolume((short) (dev.volume - 51), dev);
            }
            return true;
        }

        // 如果被映射了，事件里用映射后的值
        int mapped = key;
        if (gs.keyMap[key] != NOKEY) {
            mapped = gs.keyMap[key];
        }

        int pending = gs.pendingKey;
        Widget cursor = gs.cursor;
        
        if (isDown) {
        	// 如果当前key已经是等待key
            if (pending == key) {
                gs.pendingKey = NOKEY;
                Widget.sendEvent(cursor, -121, mapped, cursor);
            } else if (gs.ready) {
                pressKey(pending, true, gs);
            }
        } else if (pending != 0) {
            // A new press first ends the pending one, and it starts only when ready is false.
            pressKey(pending, true, gs);
            if (!gs.ready) {
                pressKey(key, false, gs);
            }
        } else {
            gs.pendingKey = key;
            gs.timer = Integer.MAX_VALUE;
            Widget.sendEvent(cursor, -120, mapped, cursor);

            if (gs.cursor == cursor) {
                Widget.sendEvent(cursor, -119, mapped, cursor);
            }
        }
        return true;
    }

    /**
     * Pairs with readProperty: true only for non-empty text that is not the "NULL" marker used for
     * missing properties.
     */
    public static boolean isSet(TextBuffer name) {
        if (TextUtil.lengthOf(name.data) > 0 && !TextBuffer.contentEquals(TextUtil.toBytes("NULL"), name)) {
            return true;
        }
        return false;
    }

    public static void setKeyMap(int key, int mappedKey, GameState gs) {
        // Any pending press is dropped without a -121 event.
        gs.pendingKey = NOKEY;
        gs.keyMap[key] = (short) mappedKey;
    }

    public static void restoreKey(GameState gs) {
        // Ends any pending press (a pendingKey of 0 returns at once), then copies the location
        // from margin and offset into savedPos before refreshing.
        pressKey(gs.pendingKey, true, gs);

        short[] dest = gs.savedPos;
        short[] src = Positioner.locate(gs.margin, gs.offset);
        dest[0] = src[0];
        dest[1] = src[1];
        gs.refresh();
    }

    public void enter() {
    }

    public void refresh() {
    }

    public static TextBuffer readProperty(TextBuffer name) {
        String propertyName = TextUtil.substring(name, 0, TextUtil.lengthOf(name.data));

        // A null midlet (the caught NullPointerException) and an absent property both yield
        // "NULL".
        String value = "NULL";
        try {
            value = ((MIDlet) hrcc.context.midlet).getAppProperty(propertyName);
        } catch (NullPointerException e) {
        }

        if (value == null) {
            value = "NULL";
        }
        return TextUtil.toBytes(value);
    }
}
