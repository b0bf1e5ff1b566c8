import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen {

    public static int[] scratch = new int[8];

    public static boolean enabled = true;
    public static hrcc midlet;
    public static MapTile leftNode, rightNode;
    public static hrcc canvas;
    public static boolean running = true;
    public static GameCanvas manager;
    public static int[] busy = new int[2];
    public static Object lock = new Object();
    public static int owner = 1;
    public static MapTile rootNode;
    // currentMusic: the sound the channel took last (setTarget); at first one with no player yet
    public static MapTile currentMusic = new MapTile(100), displayNode, canvasNode;
    public static boolean forceGc;
    public static short[] pieceTable = {
            125,-1,125,59,-1,-1,-1,-1,
            86,40,33,-1,27,-1,36,-1,
            -1,155,-1,68,-1,61,86,165,
            125,125,20,20,-1,36,86,-1,
            -1,128,-1,-1,86,-1,24,95,
            -1,95,-1,86,37,-1,-1,37,
            -1,-1,27,-1,95,-1,95,-1,
            -1,27,27,105,-1,37,-1,-1,
            -1,157,130,-1,-1,125,102,92,
            -1,-1,-1,-1,-1,84,27,-1,
            -1,-1,-1,-1,133,-1,130,-1,
            92,-1,-1,92,37,-1,59,128,
            -1,-1,86,143,-1,-1,92,86,
            -1,128,122,-1,-1,-1,-1,125,
            -1,-1,-1,61,115,-1,95,58,
            122,6,130,-1,21,27,-1,122,
            125,-1,61,-1,2,-1,-1,-1,
            -1,-1,-1,110,-1,-1,-1,-1,
            92,-1,-1,39,143,-1,-1,-1,
            -1,115,-1,37,-1,-1,-1,21,
            -1,-1,33,86,86,20,-1,-1,-1
    };
    public static byte flagOf(MapTile node) {
        switch (node.kind) {
            case 0x0009:
                return ((byte[]) node.children[0x0000])[0x0002];
            case 0x0040:
                return flagOf((MapTile) node.children[0x0001]);
        }
        return flagOf((MapTile) node.children[0x0002]);
    }
    public static short layoutItem(MapTile node,
                                   MapTile target,
                                   int index,
                                   short x,
                                   short y,
                                   boolean containerWidth, MapTile extra) {
        short[] pos=new short[2];
        pos[0]=x;
        pos[1]=y;
        short[] metrics= (short[]) node.children[1];
        index <<= 3;
        short width = metrics[0x0006 + index];
        short height = metrics[0x0004 + index];
        if (containerWidth) {
            pos[0] -= height;
        }
        PageNodeOps.drawImage(index >> 3,target,pos[0],pos[1],width,metrics[0x0007 + index],false,false,node);
        return (short) (pos[0] + width + height);
    }

    private static void setLevel(short level, MapTile node) {
        if (level > 0x00FF) {
            level = 0x00FF;
        }
        if (level < 0x0000) {
            level = 0x0000;
        }
        node.limit = level;
        node.maxValue = node.limit;
        for (int i = 0; i < 1; i ++) {
            setVolume(((MapTile[]) node.children[0x0001])[i]);
        }
    }
    public static int findIndex(short highWord, short lowWord, MapTile table) {
        int key = (lowWord & 0xFFFF) | (highWord << 16 & 0xFFFF0000);
        int hi = table.state - 1;
        int lo = 0;
        while (lo <= hi) {
            int mid = lo + hi >> 1, value = ((int[][]) table.children[1])[mid][0];
            if (key == value) {
                return mid;
            }
            if (key < value) {
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
        }
        return -1;
    }
    public static boolean isPlaying(MapTile node) {
        if (((MapTile) node.children[0]) != null && ((MapTile) node.children[0]).children[2] != null) {
            final MapTile playerEntry = ((MapTile) node.children[0]);
            acquireLock();
            final boolean playing = playerEntry != null && GameLogic.getPlayerState(playerEntry) == Player.STARTED;
            PageNodeOps.decrementLock();
            return playing;
        }
        return false;
    }
    public static void loadImage(byte[] header,
                                 byte[] imageData,
                                 MapTile node) {
        // Patch the data length and chunk tag into the header, then append the data.
        int length = imageData.length - 0x0004;
        header[0x0021] = 0;
        header[0x0022] = 0;
        header[0x0023] = (byte) (length >>> 0x0008);
        header[0x0024] = (byte) (length & 0x00FF);
        GameUtil.writeString("\u504c\u5445",
                header,
                37);
        System.arraycopy(imageData, 0x0000, header,
                41, imageData.length);
        Image image = Image.createImage(header, 0x0000, header.length);
        node.repeat = (short) image.getWidth();
        node.state = (short) image.getHeight();
        node.children[1] = image;
    }
    public static void setFlag(boolean value, MapTile node) {
        if (node.flags[1] != 0 && (value ? 1 : 0) != node.flags[2]) {
            GameUtil.setEnabled(value, node);
            GameScreen.updateLoop(node, -0x007D, value ? 0x0001 : 0x0000, node);
        }
    }
    public static void linkAfter(MapTile node, MapTile anchor) {
        final MapTile next = (MapTile) anchor.children[2];
        node.children[0] = null;
        if (next != null) {
            next.children[0] = node;
        } else {
            anchor.children[3] = node;
        }
        anchor.children[2] = node;
        GameUtil.updateLayout(node);
    }
    public static void initSlots(MapTile node) {
        for (int i = 0; i < 0x0015; i ++) {
            final MapTile slot = new MapTile((MapTile[]) node.children[9]);
            GameLogic.setOffsetPos((short) 18, (short) 26, slot);
            PageNodeOps.setChildContent((MapTile) node.children[20], slot);
            ((MapTile[]) node.children[11])[i] = slot;
        }
    }
    public static int getStake(MapTile node) {
        return node.kind != 10 ? GameUtil.getValueAt(0, (MapTile) node.children[5]):GameUtil.getValueAt(1, (MapTile) node.children[5]);
    }
    public static void writeByte(byte value, MapTile node) {
        final int position = node.values[1];
        if (((byte[]) node.children[0])[position] != value) {
            ((byte[]) node.children[0])[position] = value;
            node.state = 1;
        }
        node.values[1] = position + 0x0001;
    }
    public static void setEnabled(boolean enabled, MapTile node) {
        if (node.kind != 136) {
            setEnabled(enabled,(MapTile) node.children[0]);
            return;
        }
        getSingleton().state = (short) (enabled ? 1:0);
        if (enabled) {
            PageNodeOps.resetAll(getSingleton());
        }
    }
    public static void refresh(MapTile node) {
        final MapTile list = (MapTile) node.children[0];
        unlinkFirst(list);
        MapTile subItem = GameLogic.getSubItem(list);
        if (subItem != null) {
            GameUtil.linkChild(subItem, (MapTile) node.children[1]);
        }
    }
    public static MapTile getSingleton() {
        if (((MapTile) GameScreen.rootNode.children[3]) == null) {
            GameScreen.rootNode.children[3] = new MapTile(89);
        }
        return (MapTile) GameScreen.rootNode.children[3];
    }
    public static boolean checkKey(int key, MapTile menu) {
        if (menu.kind != 139) {
            return PageNodeOps.handleCommand(key,menu);
        }
        return PageNodeOps.handleCommand(key,menu);
    }
    public static void removeFrom(MapTile node) {
        PageNodeOps.relinkButtons(node);
        if (node.children[6] != null) {
            PageNodeOps.setChildContent((MapTile) node.children[5], (MapTile) node.children[6]);
            PageNodeOps.setEnabledState(false, (MapTile) node.children[6]);
        }
    }
    public static short getShortAt(int i, MapTile node) {
        return node.kind != 42 ? ((short[]) node.children[0])[i]:((short[]) node.children[0])[i];
    }
    public static byte[] readRecord(MapTile nameNode, byte[] data, int length, boolean write) {
        final String storeName = GameLogic.toText(nameNode);
        RecordStore store = null;
        if (write) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception ignored) {}
        }
        try {
            store = RecordStore.openRecordStore(storeName,write);
            if (write) {
                store.addRecord(data, 0x0000, length != -1 ? length:data.length);
            } else {
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Exception ignored) {
            if (write) {
                data = null;
            }
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {}
        return data;
    }
    public static byte[] newBuffer(int len, MapTile node) {
        byte[] result=new byte[len];
        GameLogic.readStream(result, 0x0000, len,(MapTile) node.children[1]);
        return result;
    }
    public static MapTile copyRecord(MapTile source, MapTile target) {
        PageNodeOps.copyText((short[]) source.children[0],0x0000,lengthOfString((short[]) source.children[0]),target);
        return target;
    }
    public static void tick(hrcc host) {
        int currentMs=(int) System.currentTimeMillis();
        if (host.startTime==-1) {
            host.startTime=currentMs;
        }
        if (host.paused || host.closing || host.loading || host.hidden) {
            return;
        }
        GameLogic.notifyEvent((short) 5, (short) 0, (short) 0, (short) 0, host);
    }
    public static boolean isValid(MapTile o) {
        return o.kind != 148 ? ((MapTile) o.children[0]) != null:o.state != 0;
    }
    public static void createNode(int flag, MapTile prev, MapTile next, MapTile parent) {
        parent.children[8] = new MapTile(parent,(MapTile) parent.children[6], flag, prev, next);
        GameLogic.buildChild((MapTile) parent.children[8]);
    }
    public static boolean matchHeader(byte[] data,
                                      byte[] expected,
                                      int off,
                                      MapTile node) {
        if (GameUtil.checkBytes(data,expected,off, node)) {
            int count = 0;
            for (int i = 0x0008; i <= 0x000C; i++) {
                if (data[i] == 1) {
                    count++;
                }
            }
            if (count + off == 0x0005) {
                return true;
            }
        }
        return false;
    }
    public static void updateLoop(MapTile source,
                                  int event,
                                  int value,
                                  MapTile target) {
        do {
            if (PageNodeOps.handleEvent(source, event, value, target)) {
                return;
            }
            if (GameUtil.handleEvent(source, event, value, target)) {
                return;
            }
            target = (MapTile) target.children[1];
        } while (target != null);
    }
    public static MapTile getMenu() {
        return (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[4];
    }
    public static MapTile getTitle() {
        return (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[6];
    }
    public static Object popObject(int index, MapTile node) {
        if (index==-1) {
            index=node.values[1]++;
        }
        return ((Object[]) node.children[3])[index];
    }
    public static void copyText(MapTile newParent, MapTile node) {
        if (node.children[2] != newParent) {
            node.children[2] = newParent;
            if (newParent != null) {
                GameUtil.wrapText(node);
                GameUtil.updateLayout(node);
            }
        }
    }
    public static int getIndexValue(MapTile node) {
        return node.kind == 42 ? node.values[0]:node.values[2];
    }
    public static void clearSelection(MapTile node) {
        stopPlayer((MapTile) node.children[0]);
        setTarget(null, (MapTile) node.children[0]);
    }
    public static MapTile makeNode(int value) {
        final boolean isNegative = value < 0;
        if (isNegative) value = -value;
        MapTile result = GameUtil.createNode(value);
        if (value != 0) {
            insertShort(1,(short) (isNegative ? '-':'+'), result);
        }
        return result;
    }
    public static void markSlot(int value, MapTile node) {
        ((int[]) node.children[0])[++node.values[0]] = value;
    }
    public static short mapChar(short charCode,
                                         boolean preserveEscaped,
                                         MapTile node) {
        final int code=charCode&0xFFFF;
        switch (code) {
            case '\n':
            case '\r':
            case 0x001F:
            case 0x001D:
            case 0x00FF:
                charCode = 0x0000;
                break;
            case 0x00A0:
            case 0x001E:
                charCode = 0x0020;
                break;
            case 0x00AD:
                if (preserveEscaped) {
                   charCode = 0x002D;
                } else {
                    charCode = 0x0000;
                }
        }
        return charCode;
    }
    public static void copyNode2(MapTile target, MapTile parent) {
        for (MapTile link = (MapTile) parent.children[3];
             link != null;
             link = (MapTile) link.children[0]) {
            if (GameLogic.hasAnyFlag(link)) {
                PageNodeOps.paintNode(target, link);
            }
        }
    }
    public static boolean matchHeader2(int wanted, byte[] array, int offset, MapTile node) {
        int idx = 0x000E;
        int i = 0;
        while (i < 0x000D) {
            if (array[i] + offset == wanted) {
                idx = i;
            }
            i++;
        }
        if (idx != 0x000E) {
            array[idx] = (byte) (array[idx] + offset);
            return true;
        }
        return false;
    }
    public static MapTile stringToNode(String text){
        final short[] chars=new short[text.length()+1];
        for (int i=0x0000;i<chars.length-1;i++) chars[i]=(short)text.charAt(i);
        chars[chars.length-0x0001]=(short)'\u0000';
        return new MapTile(chars);
    }
    public static MapTile getAppProp(MapTile keyNode) {
        final String key=GameLogic.toText(keyNode);
        String value="NULL";
        try {
            value=((hrcc)GameScreen.rootNode.children[5]).getAppProperty(key);
        } catch (NullPointerException e) {
            value="NULL";
        }
        if (value==null) value="NULL";
        return stringToNode(value);
    }
    public static boolean containsNode(MapTile list, MapTile wanted) {
        while (list != null) {
            if (list == wanted) {
                return true;
            }
            list = (MapTile) list.children[1];
        }
        return false;
    }
    public static void setPos(short x, short y, MapTile node) {
        GameUtil.updateLayout(node);
        node.limit = x;
        node.maxValue = y;
        GameUtil.refresh(node);
        GameUtil.updateLayout(node);
    }
    public static void initFromNode(MapTile node) {
        PageNodeOps.relinkButtons(node);
        if (node.values[4] > 0) {
            GameLogic.refreshLayout((MapTile) node.children[4]);
        }
    }
    public static void selectIndex(int index) {
        if (rightNode.values[1] != index) {
            setState(index, false, rightNode);
        }
    }
    public static short[] makeShorts(int first, int second, int third) {
        short[] result = new short[3];
        result[0x0000] = (short) first;
        result[0x0001] = (short) second;
        result[0x0002] = (short) third;
        return result;
    }
    public static MapTile childAt(int i, MapTile node) {
        return ((MapTile[]) node.children[4])[i];
    }
    public static void setDirty(short style, MapTile node) {
        if (node.count != style) {
            node.count = style;
            GameUtil.updateLayout(node);
        }
    }
    public static MapTile appendText(MapTile node, MapTile other) {
        return PageNodeOps.appendShorts((short[]) node.children[0], other);
    }
    public static short heightOf(MapTile o) {
        short base = GameUtil.getHeight(o);
        int adjust = o.count != 0 ? 1:0;
        return (short) (base - adjust);
    }
    public static void setFlagByte(boolean value, MapTile node) {
        if (value) {
            writeByte((byte) 1, node);
        } else {
            writeByte((byte) 0, node);
        }
    }
    public static short widthOf(MapTile node) {
        return (short) PageNodeOps.getSecondByte((MapTile) node.children[2]);
    }
    public static int getLimit1(int offset) {
        int[] limits = {
                2000, 2000, 10000, 50000,
                200000, 500000, 500000
        };
        return limits[offset];
    }
    public static int getLimit2(int offset) {
        int[] limits = {
                -50000, 1, 10001,
                50001, 250001, 1000001, 1000001
        };
        return limits[offset];
    }
    public static short[] getShorts(MapTile node) {
        return (short[]) node.children[6];
    }
    public static void setChild(MapTile value, MapTile node) {
        node.children[4] = value;
    }
    public static boolean hasFlagBit(MapTile node) {
        return ((byte) node.flags[3] & 0x0002) != 0x0000;
    }
    private static int getPhase(MapTile node) {
        return node.values[2];
    }
    public static int getStep(MapTile node) {
        return node.values[3];
    }
    public static void dispatchEvent(int time,
                                     int elapsed,
                                     MapTile node) {
        switch (node.kind) {
            case 0:
                if (node.values[2] != 0) {
                    switch (node.values[2]) {
                        case 1:
                            if (node.values[5] > elapsed) {
                                node.values[5] = node.values[5] - elapsed;
                                return;
                            }
                            node.values[2] = 2;
                            break;
                        case 2:
                            break;
                        case 3:
                            node.values[5] = node.values[5] - elapsed;
                            if (node.values[5] > 0) {
                                MapTile blinker = (MapTile) node.children[5];
                                boolean visible = (node.values[5] / 180 & 1) == 0;
                                PageNodeOps.setEnabledState(visible, blinker);
                                return;
                            }
                            if ((node.values[6] & 1) != 0) {
                                node.values[5] = 900;
                                return;
                            }
                            PageNodeOps.setEnabledState(true, (MapTile) node.children[5]);
                            node.values[2] = 2;
                            return;
                        default:
                            return;
                    }
                    node.values[5] = node.values[5] - elapsed;
                    while (node.values[5] <= 0) {
                        node.values[5] = node.values[5] + 18;
                        PageNodeOps.adjustPosition(-1, node);
                    }
                    if (node.flags[1] != 0 && getLayoutL((MapTile) node.children[5]) <= node.values[3]) {
                        node.flags[1] = 0;
                        GameUtil.scrollTo((short) node.values[3], node);
                        node.values[5] = 900;
                        node.values[2] = 3;
                        return;
                    }
                }
                return;
            case 3:
            case 10:
            case 33:
            case 59:
            case 94:
            case 105:
            case 128:
            case 162:
                dispatchEvent(time, elapsed, (MapTile) node.children[4]);
                return;
            case 17: {
                final MapTile source = (MapTile) node.children[2];
                dispatchEvent(0, elapsed, source);
                if (-1 != node.values[1]) {
                    if (PageNodeOps.getOffset(source) >= 0 || source.values[2] > 0) {
                        boolean looping = PageNodeOps.getOffset(source) < 0;
                        if (looping || source.values[2] < node.values[1]) {
                            return;
                        }
                    }
                    stopPlayer(node);
                    if (node.children[0] != null) {
                        PageNodeOps.handleEvent((MapTile) null, 1, node.values[0],
                                (MapTile) node.children[0]);
                    }
                }
                return;
            }
            case 23: {
                if (node.children[0] == null) {
                    return;
                }
                short[] keys = (short[]) node.children[2];
                int[] values = (int[]) node.children[1];
                int frameTime = time;
                short channels = keys[1];
                short period = keys[5];
                int[] frame = scratch;
                if (period != 0) {
                    int wrapped = time % period;
                    if (wrapped < 0) {
                        wrapped += period;
                    }
                    frameTime = wrapped;
                }
                int frameIndex = GameLogic.findFrame(frameTime, keys);
                GameUtil.readKeyFrame(frameIndex, frame, 0, keys);
                interpolate: {
                    if (keys[4] == 1) {
                        GameUtil.readKeyFrame(frameIndex + 1, frame, 4, keys);
                        if (keys[2] > 2) {
                            // fixed-point blend between this key frame and the next
                            int next = frameIndex + 1;
                            int localTime = frameTime;
                            short start = keys[7 + frameIndex];
                            int span = 0;
                            if (next >= keys[0]) {
                                if (keys[5] != 0) {
                                    span = keys[5] - start + keys[7];
                                    if (frameTime < start) {
                                        localTime = frameTime + keys[5];
                                    }
                                }
                            } else {
                                span = keys[7 + next] - start;
                            }
                            int weight;
                            if (span == 0) {
                                weight = 65536;
                            } else {
                                weight = (localTime - start << 16) / span;
                            }
                            for (int c = 0; c < channels; c++) {
                                values[c] = (int) (frame[c] * (65536L - weight) + (long) frame[4 + c] * weight >> 16);
                            }
                            break interpolate;
                        }
                        int from = GameUtil.clampIndex(frameIndex, keys);
                        int to = GameUtil.clampIndex(frameIndex + 1, keys);
                        short start = keys[7 + from];
                        int end = keys[7 + to];
                        if (from > to) {
                            if (frameTime < end) {
                                frameTime += period;
                            }
                            end += period;
                        }
                        int span = end - start;
                        if (span != 0) {
                            int half = span >> 1;
                            int rounding = half;
                            if (half < 0) {
                                rounding = -half;
                            }
                            for (int c = 0; c < channels; c++) {
                                int sum = (end - frameTime) * frame[c] + (frameTime - start) * frame[4 + c];
                                int bias;
                                if (sum < 0) {
                                    bias = -rounding + 1;
                                } else {
                                    bias = rounding;
                                }
                                frame[c] = (sum + bias) / span;
                            }
                        }
                    }
                    for (int c = 0; c < channels; c++) {
                        values[c] = frame[c];
                    }
                }
                if (node.children[0] == null) {
                    return;
                }
                if ((byte) node.limit == 0) {
                    notifyNode(node.values[0], false, node, (MapTile) node.children[0]);
                    node.limit = 1;
                }
                boolean changed;
                if ((byte) node.repeat != 0) {
                    changed = false;
                    for (int c = 0; c < 4; c++) {
                        if (((int[]) node.children[1])[8 + c] != ((int[]) node.children[1])[c]) {
                            changed = true;
                            break;
                        }
                    }
                } else {
                    changed = true;
                }
                if (changed) {
                    notifyNode(node.values[0], true, node, (MapTile) node.children[0]);
                    for (int c = 0; c < 4; c++) {
                        ((int[]) node.children[1])[8 + c] = ((int[]) node.children[1])[0 + c];
                    }
                    node.repeat = 1;
                }
                return;
            }
            case 26: {
                int step = elapsed;
                if (!GameUtil.isPlaying(node)) {
                    boolean normalSpeed = node.values[1] == 65536;
                    if (!normalSpeed) {
                        // scale the step by the 16.16 speed and keep the fraction
                        int[] counters = node.values;
                        int scaled = (int) ((long) (elapsed << 16) * node.values[1] >> 16) + node.values[0];
                        counters[0] = scaled - ((step = scaled >> 16) << 16);
                    }
                    node.values[2] = node.values[2] + step;
                    int position = node.values[2];
                    int size = ((Vector) node.children[0]).size();
                    for (int i = 0; i < ((Vector) node.children[0]).size(); i++) {
                        MapTile child = (MapTile) ((Vector) node.children[0]).elementAt(i);
                        if (child != null) {
                            if (i >= size) {
                                step = 0;
                            }
                            dispatchEvent(position, step, child);
                        }
                    }
                }
                if (node.state != 0) {
                    Vector vector = (Vector) node.children[0];
                    while (true) {
                        int indexOf = vector.indexOf(null);
                        if (indexOf == -1) {
                            break;
                        }
                        vector.setElementAt(vector.elementAt(vector.size() - 1), indexOf);
                        vector.removeElementAt(vector.size() - 1);
                    }
                    node.state = 0;
                }
                return;
            }
            case 38: {
                MapTile sequence = (MapTile) ((MapTile) node.children[9]).children[0];
                int stage = PageNodeOps.getValue(sequence);
                if (stage == 2) {
                    MapTile screen = GameUtil.getActiveScreen();
                    if (sequence.state == 0) {
                        prepare(screen);
                        sequence.state = 1;
                    }
                    if (isReady(screen)) {
                        PageNodeOps.setEnabledState(true, screen);
                        sequence.state = 0;
                        sequence.values[0] = sequence.values[0] - 1;
                    }
                } else if (stage == 4) {
                    MapTile current = PageNodeOps.getCurrent();
                    GameUtil.saveRecords(0, ((MapTile[]) current.children[0])[0]);
                    GameUtil.saveRecords(0, ((MapTile[]) current.children[0])[1]);
                    MapTile first = ((MapTile[]) current.children[0])[0];
                    MapTile second = ((MapTile[]) current.children[0])[1];
                    if (second.values[1] > first.values[1]) {
                        copyRecord((MapTile) first.children[1], (MapTile) second.children[1]);
                        ((MapTile[]) current.children[0])[0] = second;
                        ((MapTile[]) current.children[0])[1] = null;
                    } else {
                        copyRecord((MapTile) second.children[1], (MapTile) first.children[1]);
                        ((MapTile[]) current.children[0])[1] = null;
                    }
                    PageNodeOps.selectItem(0, current);
                    PageNodeOps.selectItem(1, current);
                    sequence.state = 0;
                    sequence.values[0] = sequence.values[0] - 1;
                    stage = PageNodeOps.getValue(sequence);
                }
                if (stage == 6) {
                    MapTile screen = GameUtil.getSecondaryScreen();
                    if (sequence.state == 0) {
                        prepare(screen);
                        sequence.state = 1;
                    }
                    if (isReady(screen)) {
                        GameUtil.handleCommand(screen);
                        sequence.state = 0;
                        sequence.values[0] = sequence.values[0] - 1;
                        stage = PageNodeOps.getValue(sequence);
                    }
                }
                if (stage == 7) {
                    checkKey(-69, getMenu());
                    sequence.state = 0;
                    sequence.values[0] = sequence.values[0] - 1;
                    stage = PageNodeOps.getValue(sequence);
                }
                if (stage == 8) {
                    GameLogic.refreshDisplay(node);
                    ((MapTile) node.children[9]).children[0] = null;
                }
                return;
            }
            case 39:
            case 41:
            case 52:
            case 54:
            case 95:
            case 118:
            case 147:
                if (5 == getPhase((MapTile) ((MapTile) node.children[4]).children[0])) {
                    MapTile loading = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[7];
                    if (node.values[1] == 0) {
                        prepare(node);
                        if (!isReady(node)) {
                            PageNodeOps.setEnabledState(true, loading);
                        }
                    }
                    if (node.values[1] == 1 && isReady(node)) {
                        PageNodeOps.setEnabledState(false, loading);
                        GameLogic.updateWidget(node);
                        GameUtil.handleCommand(node);
                        GameUtil.closeScreen(node);
                        return;
                    }
                    if (node.values[1] == 5) {
                        GameLogic.refreshDisplay(node);
                        GameLogic.attachToRoot((MapTile) node.children[5]);
                        node.children[5] = null;
                        MapTile parent = (MapTile) node.children[4];
                        if (parent.kind != 91) {
                            int action = parent.values[0];
                            parent.values[0] = 0;
                            handleAction(action, (MapTile) parent.children[0]);
                            return;
                        }
                        int action = parent.values[0];
                        parent.values[0] = 0;
                        handleAction(action, (MapTile) parent.children[0]);
                    }
                }
                return;
            case 44:
                node.values[0] = node.values[0] + elapsed;
                if (node.values[0] >= 3000) {
                    PageNodeOps.resetTimer(node);
                }
                return;
            case 47: {
                MapTile root = GameUtil.getRoot();
                MapTile activeScreen = GameUtil.getActiveScreen();
                if (node.children[3] != null) {
                    MapTile pending = (MapTile) node.children[3];
                    MapTile remaining = pending;
                    if (getPhase(pending) == 5) {
                        GameLogic.processSwitch(pending);
                        GameUtil.setStateBits(6, pending);
                    }
                    if (getPhase(pending) == 6) {
                        PageNodeOps.setEnabledState(true, activeScreen);
                        GameUtil.setStateBits(2, pending);
                        for (int i = 1; i >= 0; i--) {
                            GameUtil.refreshSlots(false, ((MapTile[]) pending.children[3])[i]);
                        }
                    } else if (getPhase(pending) == 2 && checkState(1, pending)) {
                        MapTile finished = (MapTile) node.children[3];
                        PageNodeOps.setChildContent(null, finished);
                        releaseNode(finished);
                        GameUtil.setStateBits(0, finished);
                        finished.children[4] = null;
                        node.children[3] = null;
                        remaining = null;
                    }
                    if (remaining == null && node.children[2] != null) {
                        node.children[1] = (MapTile) node.children[2];
                        node.children[2] = null;
                    }
                }
                if (GameLogic.isActive(node)) {
                    boolean hasPending = node.children[3] != null;
                    if (!hasPending) {
                        MapTile next = (MapTile) node.children[1];
                        if (getPhase(next) == 0) {
                            MapTile primary = GameLogic.getPrimary();
                            short savedHeight = primary.state;
                            primary.state = 1;
                            MapTile[] headers = (MapTile[]) ((MapTile) node.children[5]).children[0];
                            if (headers[0] == null) {
                                headers[0] = GameUtil.dispatchPool(1441836, (short) 7, 0, GameLogic.getPrimary());
                                headers[1] = GameUtil.dispatchPool(1540143, (short) 7, 0, GameLogic.getPrimary());
                            }
                            if (GameUtil.hasStateBit(4, next)) {
                                MapTile holder = (MapTile) node.children[5];
                                MapTile menu = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
                                clearSelection(menu);
                                PageNodeOps.resetNode(menu);
                                PageNodeOps.appendSibling(null, menu);
                                MapTile[] extras = (MapTile[]) holder.children[1];
                                for (int i = 0; i < 4; i++) {
                                    if (extras[i] != null) {
                                        GameUtil.releaseResource(extras[i], GameLogic.getPrimary());
                                        extras[i] = null;
                                    }
                                }
                            } else {
                                MapTile[] extras = (MapTile[]) ((MapTile) node.children[5]).children[1];
                                if (extras[0] == null) {
                                    extras[0] = GameUtil.dispatchPool(131076, (short) 7, 0, GameLogic.getPrimary());
                                    extras[1] = GameUtil.dispatchPool(1474605, (short) 7, 0, GameLogic.getPrimary());
                                    extras[2] = GameUtil.dispatchPool(32769, (short) 7, 0, GameLogic.getPrimary());
                                    MapTile last = GameUtil.dispatchPool(196614, (short) 7, 0, GameLogic.getPrimary());
                                    PageNodeOps.appendSibling(last, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9]);
                                    extras[3] = last;
                                }
                            }
                            onKey(0, next);
                            MapTile secondary = GameLogic.getSecondary();
                            if (GameUtil.hasStateBit(4, next)) {
                                GameUtil.setMode(1, secondary);
                            } else if (GameUtil.hasStateBit(1, next)) {
                                GameUtil.setMode(3, secondary);
                            } else {
                                GameUtil.setMode(2, secondary);
                            }
                            prepare(next);
                            GameUtil.setStateBits(1, next);
                            primary.state = (short) savedHeight;
                        }
                        if (getPhase(next) == 1 && isReady(next)) {
                            GameUtil.setStateBits(2, next);
                        }
                        if (getPhase(next) == 2 && checkState(0, next)) {
                            GameUtil.setStateBits(3, next);
                        } else if (getPhase(next) == 3) {
                            if (next.children[4] == null) {
                                GameLogic.buildChild(next);
                                MapTile view = (MapTile) next.children[4];
                                setChild(next, view);
                                PageNodeOps.setBounds(getLayoutL(root), getLayoutK(root),
                                        GameUtil.getWidth(root), GameUtil.getHeight(root), view);
                                GameLogic.updateWidget(next);
                            }
                            PageNodeOps.setChildContent(GameUtil.getRoot(), next);
                            GameUtil.handleCommand(next);
                            PageNodeOps.setEnabledState(false, activeScreen);
                            GameUtil.setStateBits(4, next);
                        } else if (getPhase(next) == 4) {
                            root.values[1] = 0;
                            node.children[0] = next;
                            node.children[1] = null;
                            GameUtil.setStateBits(5, next);
                            if (node.children[2] != null) {
                                GameLogic.linkNode((MapTile) node.children[2], next, node);
                                node.children[2] = null;
                            } else {
                                switch (next.kind) {
                                    case 21:
                                    case 61:
                                    case 115:
                                    case 116:
                                    case 124:
                                    case 153:
                                    case 159:
                                        GameLogic.attachToRoot((MapTile) next.children[4]);
                                        break;
                                    case 66:
                                        PageNodeOps.releaseResources(next);
                                        GameLogic.refreshLayout((MapTile) next.children[4]);
                                        if (GameUtil.getHeight((MapTile) next.children[8]) > 96) {
                                            PageNodeOps.processNode((MapTile) next.children[9]);
                                        }
                                        break;
                                    case 103: {
                                        PageNodeOps.updateTab(next);
                                        MapTile indicator = (MapTile) next.children[6];
                                        boolean hasEntries = ((MapTile) next.children[10]).values[1] > 0;
                                        PageNodeOps.setEnabledState(hasEntries, indicator);
                                        break;
                                    }
                                    case 106:
                                    case 120:
                                    case 122:
                                    case 127:
                                        PageNodeOps.releaseResources(next);
                                        GameLogic.attachToRoot((MapTile) next.children[8]);
                                        break;
                                    case 130:
                                        PageNodeOps.releaseResources(next);
                                        break;
                                    default:
                                        PageNodeOps.updateTab(next);
                                        break;
                                }
                            }
                        }
                    }
                }
                if (!GameLogic.isReady(node)) {
                    GameLogic.refreshDisplay((MapTile) node.children[4]);
                }
                return;
            }
            case 50: {
                node.values[0] = node.values[0] + elapsed;
                int frame;
                if (node.values[0] < 50) {
                    frame = 1;
                } else if (node.values[0] < 100) {
                    frame = 2;
                } else {
                    frame = 3;
                }
                setDirty(PageNodeOps.withBits(node.count, frame), node);
                if (node.values[0] > 150) {
                    node.values[0] = 0;
                    GameLogic.refreshDisplay(node);
                    updateLoop(node, 2, 0, node);
                }
                return;
            }
            case 66:
                node.values[4] = node.values[4] - elapsed;
                if (node.values[4] <= 0) {
                    GameLogic.refreshDisplay((MapTile) node.children[4]);
                    handleAction(-70, node);
                }
                return;
            case 115:
            case 116:
            case 153:
                node.values[4] = node.values[4] - elapsed;
                if (node.values[4] <= 0) {
                    GameLogic.refreshDisplay((MapTile) node.children[4]);
                    handleAction(-70, node);
                }
                return;
            default:
                return;
        }
    }

    public static void applyDelta(MapTile target, int bits, int state) {
        PageNodeOps.layoutRows(target, bits, 1);
        PageNodeOps.switchTo(state, false,target);
    }

    public static void releaseNode(MapTile node) {
        switch (node.kind) {
            case 3:
                PageNodeOps.setChildContent(null, (MapTile) node.children[20]);
                node.children[20] = null;
                for (int i = 0; i < ((MapTile[]) node.children[17]).length; i++) {
                    ((MapTile[]) node.children[17])[i] = null;
                }
                for (int i = 0; i < ((MapTile[]) node.children[21]).length; i++) {
                    ((MapTile[]) node.children[21])[i] = null;
                }
                for (int i = 0; i < ((MapTile[]) node.children[18]).length; i++) {
                    ((MapTile[]) node.children[18])[i] = null;
                }
                for (int i = 0; i < ((short[][]) node.children[23]).length; i++) {
                    ((short[][]) node.children[23])[i] = null;
                }
                for (int i = 0; i < 3; i++) {
                    if (((MapTile[]) node.children[16])[i] != null) {
                        PageNodeOps.setChildContent(null, ((MapTile[]) node.children[16])[i]);
                        ((MapTile[]) node.children[16])[i] = null;
                    }
                }
                for (int i = 0; i < 13; i++) {
                    if (((MapTile[]) node.children[19])[i] != null) {
                        resetHandle(((MapTile[]) node.children[19])[i]);
                        ((MapTile[]) node.children[19])[i] = null;
                    }
                }
                for (int i = 0; i < 4; i++) {
                    MapTile child = ((MapTile[]) node.children[12])[i];
                    if (child != null) {
                        releaseNode(child);
                        PageNodeOps.setChildContent(null, child);
                    }
                }
                for (int i = 20; i >= 0; i--) {
                    MapTile child = ((MapTile[]) node.children[11])[i];
                    if (child != null) {
                        releaseNode(child);
                        PageNodeOps.setChildContent(null, child);
                    }
                }
                PageNodeOps.clearArray((MapTile[]) node.children[9]);
                PageNodeOps.disposeNode(node);
                return;
            case 12:
                for (int i = 0; i < ((MapTile[]) node.children[3]).length; i++) {
                    ((MapTile[]) node.children[3])[i] = null;
                }
                node.children[2] = null;
                return;
            case 21:
                GameUtil.disposeScreen(node);
                return;
            case 22:
                node.children[9] = null;
                node.children[12] = null;
                for (int i = 0; i < ((MapTile[]) node.children[13]).length; i++) {
                    ((MapTile[]) node.children[13])[i] = null;
                }
                for (int i = 0; i < ((MapTile[]) node.children[10]).length; i++) {
                    ((MapTile[]) node.children[10])[i] = null;
                }
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 9; j++) {
                        ((MapTile[]) node.children[11])[i * 9 + j] = null;
                    }
                }
                releaseBase(node);
                return;
            case 30:
                node.children[9] = null;
                for (int i = 0; i < ((MapTile[]) node.children[10]).length; i++) {
                    ((MapTile[]) node.children[10])[i] = null;
                }
                releaseBase(node);
                return;
            case 39:
            case 147:
                GameLogic.refreshDisplay(node);
                node.children[11] = null;
                if (node.children[12] != null) {
                    resetHandle((MapTile) node.children[12]);
                    node.children[12] = null;
                }
                PageNodeOps.releaseView(node);
                return;
            case 41:
                node.children[14] = null;
                node.children[13] = null;
                node.children[12] = null;
                for (int i = 0; i < ((int[]) node.children[15]).length; i++) {
                    ((int[]) node.children[15])[i] = 0;
                }
                for (int i = 0; i < ((int[]) node.children[16]).length; i++) {
                    ((int[]) node.children[16])[i] = 0;
                }
                PageNodeOps.releaseView(node);
                return;
            case 43:
            case 163:
            case 164:
                releaseBase(node);
                return;
            case 50:
                GameLogic.refreshDisplay(node);
                return;
            case 52:
                node.children[14] = null;
                node.children[11] = null;
                node.children[13] = null;
                node.children[12] = null;
                PageNodeOps.releaseView(node);
                return;
            case 54:
                node.children[11] = null;
                PageNodeOps.releaseView(node);
                return;
            case 55:
                if (GameLogic.isActive(node)) {
                    ((Vector) rootNode.children[6]).removeElement(node);
                    node.state = 0;
                    return;
                }
                node.children[3] = null;
                node.state = 0;
                return;
            case 59:
                PageNodeOps.disposeNode(node);
                return;
            case 61:
            case 115:
            case 116:
            case 153:
                PageNodeOps.releaseMedia(node);
                return;
            case 66:
                GameLogic.refreshDisplay((MapTile) node.children[4]);
                node.children[8] = null;
                if (node.children[9] != null) {
                    resetHandle((MapTile) node.children[9]);
                    node.children[9] = null;
                }
                if (node.children[6] != null) {
                    releaseNode((MapTile) node.children[6]);
                }
                PageNodeOps.releaseMedia(node);
                return;
            case 70:
            case 71:
            case 88:
            case 91:
            case 92:
            case 102:
                if (node.children[2] != null) {
                    releaseNode((MapTile) node.children[2]);
                }
                return;
            case 94:
                PageNodeOps.setChildContent(null, (MapTile) node.children[23]);
                node.children[23] = null;
                if (node.children[19] != null) {
                    resetHandle((MapTile) node.children[19]);
                    node.children[19] = null;
                }
                for (int i = 0; i < 3; i++) {
                    if (((MapTile[]) node.children[20])[i] != null) {
                        ((MapTile[]) node.children[21])[i] = null;
                        resetHandle(((MapTile[]) node.children[20])[i]);
                        ((MapTile[]) node.children[20])[i] = null;
                    }
                }
                for (int i = 4; i >= 0; i--) {
                    if (((MapTile[]) node.children[10])[i] != null) {
                        releaseNode(((MapTile[]) node.children[10])[i]);
                        PageNodeOps.setChildContent(null, ((MapTile[]) node.children[10])[i]);
                        ((MapTile[]) node.children[10])[i] = null;
                    }
                }
                PageNodeOps.clearArray((MapTile[]) node.children[9]);
                for (int i = 0; i < ((MapTile[]) node.children[10]).length; i++) {
                    ((MapTile[]) node.children[10])[i] = null;
                }
                for (int i = 0; i < ((MapTile[]) node.children[11]).length; i++) {
                    ((MapTile[]) node.children[11])[i] = null;
                }
                for (int i = 0; i < ((MapTile[]) node.children[17]).length; i++) {
                    ((MapTile[]) node.children[17])[i] = null;
                }
                for (int i = 0; i < ((MapTile[]) node.children[18]).length; i++) {
                    ((MapTile[]) node.children[18])[i] = null;
                }
                for (int i = 0; i < ((MapTile[]) node.children[24]).length; i++) {
                    ((MapTile[]) node.children[24])[i] = null;
                }
                for (int i = 0; i < ((MapTile[]) node.children[13]).length; i++) {
                    ((MapTile[]) node.children[13])[i] = null;
                }
                for (int i = 0; i < ((MapTile[]) node.children[12]).length; i++) {
                    ((MapTile[]) node.children[12])[i] = null;
                }
                for (int i = 0; i < ((MapTile[]) node.children[14]).length; i++) {
                    ((MapTile[]) node.children[14])[i] = null;
                }
                PageNodeOps.disposeNode(node);
                return;
            case 95:
                PageNodeOps.releaseView(node);
                return;
            case 103:
                node.children[10] = null;
                if (node.children[9] != null) {
                    for (int i = 0; i < node.values[5]; i++) {
                        ((MapTile[]) node.children[9])[i] = null;
                    }
                }
                node.children[9] = null;
                node.values[5] = 0;
                releaseBase(node);
                return;
            case 105:
                return;
            case 106:
            case 120:
            case 122:
            case 127:
                node.children[8] = null;
                if (node.children[6] != null) {
                    releaseNode((MapTile) node.children[6]);
                }
                PageNodeOps.releaseMedia(node);
                return;
            case 118:
                node.children[11] = null;
                PageNodeOps.releaseView(node);
                return;
            case 124:
                GameUtil.disposeScreen(node);
                for (int i = 0; i < ((MapTile[]) node.children[13]).length; i++) {
                    ((MapTile[]) node.children[13])[i] = null;
                }
                if (node.children[10] != null) {
                    GameUtil.releaseResource((MapTile) node.children[10], GameLogic.getPrimary());
                    node.children[10] = null;
                }
                if (node.children[11] != null) {
                    GameUtil.releaseResource((MapTile) node.children[11], GameLogic.getPrimary());
                    node.children[11] = null;
                }
                if (node.children[12] != null) {
                    GameUtil.releaseResource((MapTile) node.children[12], GameLogic.getPrimary());
                    node.children[12] = null;
                }
                return;
            case 130:
                if (node.children[6] != null) {
                    releaseNode((MapTile) node.children[6]);
                }
                PageNodeOps.releaseMedia(node);
                return;
            case 144:
                if (node.children[5] != null) {
                    resetHandle((MapTile) node.children[5]);
                    node.children[5] = null;
                }
                if (node.children[2] != null) {
                    releaseNode((MapTile) node.children[2]);
                }
                return;
            case 146:
                if (node.children[1] != null) {
                    if (isReady((MapTile) node.children[1])) {
                        PageNodeOps.setEnabledState(false, node);
                        PageNodeOps.setChildContent(null, node);
                    }
                    GameUtil.releaseResource((MapTile) node.children[1], GameLogic.getPrimary());
                    node.children[1] = null;
                }
                return;
            case 159:
                GameUtil.disposeScreen(node);
                if (node.children[11] != null) {
                    GameUtil.releaseResource((MapTile) node.children[11], GameLogic.getPrimary());
                    node.children[11] = null;
                }
                if (node.children[10] != null) {
                    GameUtil.releaseResource((MapTile) node.children[10], GameLogic.getPrimary());
                    node.children[10] = null;
                }
                return;
            default:
                releaseBase(node);
                return;
        }
    }
    public static short getLayoutL(MapTile node) {
        return node.limit;
    }
    public static void handleKey(int key, MapTile target) {
        if (target.kind != 10) {
            if (!GameUtil.tick(target)) {
                int step = getStep(target);
                int nextState;
                if (step == 1) {
                    if (key == 65) {
                        nextState = 0;
                    } else if (GameLogic.hasValue(target)) {
                        nextState = 2;
                    } else {
                        nextState = 3;
                    }
                } else if (step == 10) {
                    if (GameUtil.getScore(target) >= getStake(target) + 1 >> 1
                            && (getShortAt(0x0001, (MapTile) target.children[6]) & 0x003C) >> 2 == 0x000C
                            && !isBlackjack((MapTile) target.children[7])) {
                        nextState = 11;
                    } else if (!isBlackjack((MapTile) target.children[6])
                            && !isBlackjack((MapTile) target.children[7])) {
                        nextState = 15;
                    } else {
                        nextState = 22;
                    }
                } else if (step == 11) {
                    if (key == 16) {
                        nextState = 12;
                    } else if (isBlackjack((MapTile) target.children[6])) {
                        nextState = 22;
                    } else {
                        nextState = 15;
                    }
                } else if (step == 12) {
                    if (isBlackjack((MapTile) target.children[6])) {
                        nextState = 22;
                    } else {
                        nextState = 13;
                    }
                } else if (step == 15) {
                    if (key == 15) {
                        nextState = 17;
                    } else if (key == 19) {
                        nextState = 16;
                    } else if (key == 14) {
                        nextState = 18;
                    } else {
                        nextState = 19;
                    }
                } else if (step == 16) {
                    MapTile hands = (MapTile) target.children[7];
                    if ((byte) hands.state + 1 < (byte) hands.repeat) {
                        nextState = 20;
                    } else {
                        nextState = 22;
                    }
                } else if (step >= 17 && step <= 19) {
                    nextState = 21;
                } else if (step == 21) {
                    if (PageNodeOps.getHByte(GameLogic.getLast((MapTile) target.children[7])) == 1) {
                        nextState = 17;
                    } else if (canDrawMore(target)) {
                        nextState = 15;
                    } else {
                        nextState = 16;
                    }
                } else if (step == 22) {
                    if ((getShortAt(0x0000, (MapTile) target.children[6]) & 0x00C0) >> 6 == 0) {
                        nextState = 23;
                    } else {
                        boolean allBust = true;
                        for (int i = 0; i < PageNodeOps.getByteH((MapTile) target.children[7]); i++) {
                            boolean bust = GameLogic.handValue(false,
                                    PageNodeOps.getChild(i, (MapTile) target.children[7])) > 21;
                            if (!bust) {
                                allBust = false;
                            }
                        }
                        if (!allBust && !isBlackjack((MapTile) target.children[7])
                                && PageNodeOps.getHByte((MapTile) target.children[6]) < 7) {
                            boolean bust = GameLogic.handValue(false, (MapTile) target.children[6]) > 21;
                            if (!bust && GameLogic.handValue(true, (MapTile) target.children[6]) < 17) {
                                nextState = 24;
                            } else {
                                nextState = 26;
                            }
                        } else {
                            nextState = 26;
                        }
                    }
                } else if (step == 23) {
                    nextState = 25;
                } else if (step == 25) {
                    nextState = 22;
                } else if (step == 20) {
                    nextState = 17;
                } else {
                    nextState = step + 1;
                }
                switch (nextState) {
                    case 2:
                        PageNodeOps.shuffle(target);
                        break;
                    case 3:
                        PageNodeOps.updateChild(target);
                        break;
                    case 5:
                        GameLogic.pushShort(PageNodeOps.withBits(readValue(target), 0x0000), (MapTile) target.children[6]);
                        break;
                    case 7:
                        PageNodeOps.updateChild(target);
                        break;
                    case 9:
                        dealValue(target);
                        break;
                    case 12: {
                        int factor = isBlackjack((MapTile) target.children[6]) ? 2 : -1;
                        int amount = factor * (getStake(target) + 1 >> 1);
                        PageNodeOps.addOffset(amount, (MapTile) target.children[5]);
                        target.values[1] = target.values[1] + amount;
                        target.values[4] = target.values[4] + amount;
                        break;
                    }
                    case 17:
                        PageNodeOps.updateChild(target);
                        break;
                    case 18: {
                        payCount(target);
                        short value = readValue(target);
                        MapTile hands = (MapTile) target.children[7];
                        GameLogic.pushShort(value, hands);
                        ((MapTile[]) hands.children[0])[(byte) hands.state].state = 1;
                        break;
                    }
                    case 19: {
                        // split the current hand: move its last card into a new hand
                        payCount(target);
                        MapTile hands = (MapTile) target.children[7];
                        MapTile hand = ((MapTile[]) hands.children[0])[(byte) hands.state];
                        short[] cards = (short[]) hand.children[0];
                        byte last = (byte) ((byte) hand.repeat - 1);
                        hand.repeat = last;
                        short card = cards[last];
                        MapTile[] handList = (MapTile[]) hands.children[0];
                        byte free = (byte) hands.repeat;
                        hands.repeat = (byte) (free + 1);
                        MapTile newHand = handList[free];
                        GameUtil.resetNode2(newHand);
                        GameLogic.pushShort(card, newHand);
                        break;
                    }
                    case 20: {
                        MapTile hands = (MapTile) target.children[7];
                        hands.state = (byte) ((byte) hands.state + 1);
                        break;
                    }
                    case 23: {
                        MapTile hand = (MapTile) target.children[6];
                        ((short[]) hand.children[0])[0] = PageNodeOps.withBits(((short[]) hand.children[0])[0], 3);
                        break;
                    }
                    case 24:
                        dealValue(target);
                        break;
                    default:
                        break;
                }
                target.values[3] = nextState;
                GameLogic.dispatchAction(target);
                if (nextState == 26) {
                    if (target.kind != 10) {
                        settle(target);
                    } else {
                        GameLogic.advanceCursor(target);
                    }
                    target.values[0] = 0x0006;
                    GameLogic.dispatchAction(target);
                }
            }
            return;
        }

        if (GameUtil.tick(target)) {
            return;
        }

        int current = target.values[3];
        int nextState;
        if (65 == key) {
            nextState = 0;
        } else if (73 != key && 64 != key) {
            if (current == 17) {
                nextState = 1;
            } else {
                nextState = current + 1;
            }
        } else {
            nextState = 2;
        }

        MapTile hand = (MapTile) target.children[6];
        if (nextState == 1) {
            GameUtil.copyColors(target);
        } else if (nextState >= 3 && nextState <= 7) {
            GameUtil.updateSlot(nextState - 3, hand);
        } else if (nextState == 10) {
            for (int i = 0; i < 5; i++) {
                if (!PageNodeOps.hasFlag(i, target)) {
                    MapTile dest = (MapTile) target.children[6];
                    short[] source = (short[]) target.children[7];
                    short index = target.flags[3];
                    target.flags[3] = (short) (index + 1);
                    short value = source[index];
                    ((short[]) dest.children[0])[i] = value;
                }
            }
        } else if (nextState >= 11 && nextState <= 15) {
            GameUtil.updateSlot(nextState - 11, hand);
        }

        target.values[3] = nextState;
        GameLogic.dispatchAction(target);
        if (nextState == 16) {
            for (int i = 4; i >= 0; i--) {
                short value = GameUtil.withFlag(getShortAt(i, hand), false);
                ((short[]) hand.children[0])[i] = value;
            }

            if (target.kind != 10) {
                settle(target);
            } else {
                GameLogic.advanceCursor(target);
            }

            target.values[0] = 0x00000006;
            GameLogic.dispatchAction(target);
        }
    }
    public static short getLayoutK(MapTile node) {
        return node.maxValue;
    }
    public static boolean handleAction(int action, MapTile node) {
        switch (node.kind) {
            case 21:
                return GameLogic.handleAction(action, node);
            case 70:
            case 91:
            case 92:
            case 102:
            case 144:
                return false;
            case 71: {
                boolean handled = false;
                if (((MapTile) node.children[2]).values[1] == 3
                        && (action == 65
                        || action >= 13 && action <= 19
                        || action >= 31 && action <= 33
                        || action == 45 || action == 46
                        || action == 56)) {
                    GameLogic.setMode(action, node);
                    handled = true;
                }
                return handled;
            }
            case 88: {
                boolean handled = false;
                if (((MapTile) node.children[2]).values[1] == 3
                        && (action == node.state || action == node.repeat)) {
                    GameLogic.setMode(action, node);
                    handled = true;
                }
                return handled;
            }
            case 98: {
                boolean result = checkKey(action, getMenu());
                if (action == -48 || action == -49) {
                    result = checkKey(-70, getMenu());
                }
                return result;
            }
            case 103: {
                boolean result = false;
                MapTile first = (MapTile) popObject(0x0006, (MapTile) node.children[2]);
                MapTile second = (MapTile) popObject(0x0007, (MapTile) node.children[2]);
                if (action != 0 && (action == -40 || action == first.flags[5] || action == second.flags[5])) {
                    MapTile field = (MapTile) ((MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[10]).children[1];
                    copyRecord((MapTile) ((MapTile[]) node.children[9])[((MapTile) node.children[8]).values[2]].children[2], field);
                    MapTile list = (MapTile) node.children[10];
                    if (list.values[1] > 0) {
                        result = checkKey((int) childAt(list.values[2], list).flags[5], getMenu());
                    }
                } else {
                    result = checkKey(action, getMenu());
                }
                return result;
            }
            case 124: {
                boolean handled;
                if (!(handled = GameUtil.isChildEnabled(action, node))
                        && (action >= 13 && action <= 19
                        || action == 65 || action == 64
                        || action == 73 || action == 21
                        || action == 20)) {
                    if (node.children[8] != null) {
                        releaseNode((MapTile) node.children[8]);
                        node.children[8] = null;
                    }
                    handleKey(action, (MapTile) node.children[6]);
                    GameLogic.updateTurn(node);
                    handled = true;
                    if (action == 73) {
                        GameLogic.setFlag(42, false, (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9]);
                    }
                }
                if (!handled && !GameLogic.handleAction(action, node)) {
                    return false;
                }
                return true;
            }
            case 159: {
                boolean handled;
                if (!(handled = GameUtil.isChildEnabled(action, node))
                        && (action == 56 || action == 65
                        || action == 64 || action == 73)) {
                    if (node.children[8] != null) {
                        releaseNode((MapTile) node.children[8]);
                        node.children[8] = null;
                    }
                    handleKey(action, (MapTile) node.children[6]);
                    GameLogic.updateTurn(node);
                    handled = true;
                }
                if (!handled && !GameLogic.handleAction(action, node)) {
                    return false;
                }
                return true;
            }
            case 163: {
                boolean audioOff = false;
                if (action == -48) {
                    audioOff = !GameUtil.isAudioEnabled();
                }
                boolean result = checkKey(action, getMenu());
                MapTile flagNode = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
                if (audioOff) {
                    GameLogic.setFlag(1, false, flagNode);
                }
                return result;
            }
            default:
                return checkKey(action, getMenu());
        }
    }
    private static void notifyNode(int key,
                                   boolean apply,
                                   MapTile source,
                                   MapTile target) {
        switch (target.kind) {
            case 12:
            case 27:
            case 57:
            case 58:
                GameLogic.applyPatch(key, apply, source, target);
                return;
            case 20:
            case 23:
            case 26:
            case 165:
                return;
            case 50:
                if (key == 102) {
                    if (apply) {
                        boolean on = !GameUtil.hasBit0(source);
                        setDirty(GameLogic.setBit(target.count, on), target);
                        return;
                    }
                    boolean off = (target.count & 0x0100) == 0;
                    PageNodeOps.setFlag4(off, source);
                    return;
                }
                GameLogic.applyPatch(key, apply, source, target);
                return;
            case 69:
                GameLogic.dispatchKey(key, apply, source, target);
                return;
            case 78:
                switch (key) {
                    case 8: {
                        if (apply) {
                            int[] values = (int[]) source.children[1];
                            short[] color = new short[3];
                            if ((byte) source.state != 0) {
                                color[0] = (short) (((byte) (values[0] + values[4])) & 0xFF);
                                color[1] = (short) (((byte) (values[1] + values[5])) & 0xFF);
                                color[2] = (short) (((byte) (values[2] + values[6])) & 0xFF);
                            } else {
                                color[0] = (short) (((byte) values[0]) & 0xFF);
                                color[1] = (short) (((byte) values[1]) & 0xFF);
                                color[2] = (short) (((byte) values[2]) & 0xFF);
                            }
                            short[] currentColor = (short[]) target.children[2];
                            if (currentColor[0] != color[0] || currentColor[1] != color[1]
                                    || currentColor[2] != color[2]) {
                                short[] stored = (short[]) target.children[2];
                                stored[0] = color[0];
                                stored[1] = color[1];
                                stored[2] = color[2];
                                GameUtil.updateLayout(target);
                                return;
                            }
                            break;
                        }
                        short[] stored = (short[]) target.children[2];
                        int[] values = (int[]) source.children[1];
                        values[4] = stored[0];
                        values[5] = stored[1];
                        values[6] = stored[2];
                        return;
                    }
                    default:
                        GameLogic.applyPatch(key, apply, source, target);
                        break;
                }
                return;
            case 119:
                if (key == 7) {
                    if (apply) {
                        int[] position = (int[]) target.children[4];
                        for (int j = 0; j < 1; j++) {
                            position[j] = ((int[]) source.children[1])[j];
                            if ((byte) source.state != 0) {
                                position[j] += ((int[]) source.children[1])[4 + j];
                            }
                        }
                        GameLogic.updateCursorPos(position[0], target);
                        return;
                    }
                    int[] position = new int[1];
                    position[0] = target.values[0];
                    for (int j = 0; j < 1; j++) {
                        ((int[]) source.children[1])[4 + j] = position[j];
                    }
                } else {
                    GameLogic.applyPatch(key, apply, source, target);
                }
                return;
            default:
                GameLogic.dispatchKey(key, apply, source, target);
                return;
        }
    }
    public static MapTile[] splitNodes(MapTile inputs, int count, MapTile context) {
        MapTile[] parts = null;

        if (count > 0) {
            parts = new MapTile[count];
            int index = 0;

            while (true) {
                boolean found = false;
                MapTile text = (MapTile) inputs.children[1];
                int pos = inputs.values[0];
                int textLength = lengthOfString((short[]) text.children[0]);
                int separatorLength = lengthOfString((short[]) ((MapTile) inputs.children[0]).children[0]);
                boolean leading = true;

                // look for any text left after separators at the current position
                for (; pos < textLength && !found; pos += separatorLength) {
                    if (PageNodeOps.prefixMatches((short[]) text.children[0], pos, separatorLength, inputs)) {
                        if (leading) {
                            leading = inputs.state == 0;
                        } else {
                            found = true;
                        }
                    } else {
                        found = true;
                    }
                }

                if (!found) {
                    return parts;
                }

                MapTile part = new MapTile(93);
                short[] chars = (short[]) ((MapTile) inputs.children[1]).children[0];
                int sepLength = lengthOfString((short[]) ((MapTile) inputs.children[0]).children[0]);
                int totalLength = lengthOfString((short[]) ((MapTile) inputs.children[1]).children[0]);
                int end = inputs.values[0] - 1;
                boolean skipLeading = true;

                while (end < totalLength) {
                    end++;
                    if (!PageNodeOps.prefixMatches(chars, end, sepLength, inputs)) {
                        continue;
                    }
                    if (inputs.values[0] != end || !skipLeading) {
                        break;
                    }
                    skipLeading = inputs.state == 0;
                    inputs.values[0] = inputs.values[0] + sepLength;
                    end += sepLength - 1;
                }

                MapTile slice = new MapTile(
                        (MapTile) inputs.children[1],
                        inputs.values[0],
                        end - inputs.values[0],
                        93);
                inputs.values[0] = end;
                int start = 0;
                int stop = lengthOfString((short[]) slice.children[0]) - 1;
                while (start <= stop
                        && ((short[]) slice.children[0])[start] == 0x0020) {
                    ++start;
                }

                while (start <= stop
                        && ((short[]) slice.children[0])[stop] == 0x0020) {
                    --stop;
                }

                copyRecord(PageNodeOps.sliceNode(start, stop - start + 1, slice), part);
                parts[index++] = part;
            }
        }

        return parts;
    }
    public static int lengthOfString(short[] chars) {
        int i = 0;
        while (chars[i] != 0) {
            i++;
        }

        return i;
    }
    private static void prepare(MapTile node) {
        switch (node.kind) {
            case 21:
            case 61:
            case 115:
            case 116:
            case 153:
                GameUtil.initWith(node);
                return;
            case 39:
            case 41:
            case 52:
            case 54:
            case 95:
            case 118:
            case 147: {
                node.values[1] = 0x0001;
                MapTile form = GameUtil.dispatchPool(node.values[0], (short) 7, 0, GameLogic.getPrimary());
                node.children[6] = form;
                return;
            }
            case 107: {
                MapTile form = GameUtil.dispatchPool(65538, (short) 7, 0, GameLogic.getPrimary());
                node.children[0] = form;
                return;
            }
            case 124: {
                GameUtil.initWith(node);
                node.children[10] = GameUtil.dispatchPool(1245222, (short) 7, 0, GameLogic.getPrimary());
                node.children[11] = GameUtil.dispatchPool(491535, (short) 7, 0, GameLogic.getPrimary());
                node.children[12] = GameUtil.dispatchPool(458766, (short) 7, 0, GameLogic.getPrimary());
                node.children[7] = GameUtil.dispatchPool(327690, (short) 7, 0, GameLogic.getPrimary());
                MapTile menu = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
                GameUtil.addToParent((MapTile) node.children[7], menu);
                return;
            }
            case 146: {
                MapTile form = GameUtil.dispatchPool(32769, (short) 7, 0, GameLogic.getPrimary());
                node.children[1] = form;
                return;
            }
            case 156: {
                MapTile form = GameUtil.dispatchPool(0, (short) 7, 0, GameLogic.getPrimary());
                node.children[0] = form;
                return;
            }
            case 159: {
                GameUtil.initWith(node);
                node.children[11] = GameUtil.dispatchPool(1310760, (short) 7, 0, GameLogic.getPrimary());
                node.children[10] = GameUtil.dispatchPool(491535, (short) 7, 0, GameLogic.getPrimary());
                node.children[7] = GameUtil.dispatchPool(360459, (short) 7, 0, GameLogic.getPrimary());
                MapTile menu = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[9];
                GameUtil.addToParent((MapTile) node.children[7], menu);
                return;
            }
            default:
                GameUtil.initWith(node);
                if (node.children[6] != null) {
                    prepare((MapTile) node.children[6]);
                }
                return;
        }
    }
    public static boolean isReady(MapTile node) {
        switch (node.kind) {
            case 107: {
                final MapTile form = (MapTile) node.children[0];
                return form != null && isReady(form);
            }
            case 21: {
                return PageNodeOps.isLinked(node);
            }
            case 115:
            case 116:
            case 61:
            case 153: {
                final MapTile handle = (MapTile) node.children[1];
                return handle != null && isReady(handle);
            }
            case 95:
            case 118:
            case 147:
            case 54:
            case 41:
            case 39:
            case 52: {
                final MapTile form = (MapTile) node.children[6];
                return form != null && isReady(form);
            }
            case 85: {
                final MapTile first = (MapTile) node.children[0];
                return first != null && isReady(first);
            }
            case 55: {
                return ((byte) node.state) == 6;
            }
            case 124: {
                if (PageNodeOps.isLinked(node)) {
                    final MapTile first = (MapTile) node.children[10];
                    if (first != null && isReady(first)) {
                        final MapTile second = (MapTile) node.children[11];
                        if (second != null && isReady(second)) {
                            final MapTile third = (MapTile) node.children[12];
                            return third != null && isReady(third);
                        }
                    }
                }
                return false;
            }
            case 159: {
                if (PageNodeOps.isLinked(node)) {
                    final MapTile second = (MapTile) node.children[11];
                    if (second != null && isReady(second)) {
                        final MapTile first = (MapTile) node.children[10];
                        return first != null && isReady(first);
                    }
                }
                return false;
            }
            case 146: {
                final MapTile child = (MapTile) node.children[1];
                return child != null && isReady(child);
            }
            case 156: {
                final MapTile child = (MapTile) node.children[0];
                return child != null && isReady(child);
            }
        }
        final MapTile handle = (MapTile) node.children[1];
        return handle != null && isReady(handle) && (((MapTile) node
                .children[6]) == null || isReady((MapTile) node.children[6]));
    }
    public static void detach(MapTile node) {
        if (node.kind == 2) {
            if (node.children[5] != null && node.values[1] > 0) {
                final short[] offsets = new short[2];
                PageNodeOps.computeOffsets(offsets,findActiveChild(node),false,(MapTile)node.children[7]);
                setRunning(offsets[1] < 0,(MapTile)node.children[6]);
                PageNodeOps.computeOffsets(offsets,findLastActive(node),true,(MapTile)node.children[7]);
                setRunning(offsets[1] > 0,(MapTile)node.children[5]);
            }
        } else if (node.children[5] != null) {
            if (!hasFlagBit(node)) {
                // find the first and last visible entries to enable the scroll arrows
                int active = node.values[2];
                int lastIndex = node.values[1] - 1;
                int last = -1;
                int first = -1;

                for (int idx = 0; idx < node.values[1]; idx++) {
                    if (first == -1 && ((MapTile[]) node.children[4])[idx].flags[1] != 0) {
                        first = idx;
                    }

                    if (last == -1 && ((MapTile[]) node.children[4])[lastIndex - idx].flags[1] != 0) {
                        last = lastIndex - idx;
                    }

                    if ((first | last) != -1) {
                        break;
                    }
                }

                setRunning(active < last, (MapTile) node.children[5]);
                setRunning(active > first, (MapTile) node.children[6]);
                return;
            }
            setRunning(true, (MapTile) node.children[5]);
            setRunning(true, (MapTile) node.children[6]);
        }
    }
    public static int charClass(short ch) {
        int code = ch & 0xFFFF;
        int kind;
        if (ch == 0) {
            kind = 14;
        } else if (ch != 32 && ch != 29 && ch != 173 && ch != 9) {
            if (ch != 13 && ch != 10 && ch != 13) {
                if (ch == 31) {
                    kind = 32;
                } else if (ch == 13) {
                    kind = 30;
                } else if (code <= 47) {
                    kind = 2180;
                } else if (code <= 57) {
                    kind = 1156;
                } else if (code <= 64) {
                    kind = 2180;
                } else if (code <= 90) {
                    kind = 644;
                } else if (code <= 96) {
                    kind = 2180;
                } else if (code <= 122) {
                    kind = 644;
                } else if (code <= 191) {
                    kind = 2180;
                } else if (code <= 255) {
                    kind = 644;
                } else if (code <= 974) {
                    kind = 644;
                } else if (code <= 1273) {
                    kind = 644;
                } else if (code <= 3630) {
                    kind = 6;
                } else if (code <= 3652) {
                    kind = 6;
                } else if (code <= 3632) {
                    kind = 6;
                } else if (code <= 3635) {
                    kind = 6;
                } else if (code <= 3653) {
                    kind = 6;
                } else if (code <= 3641) {
                    kind = 4;
                } else if (code <= 3633) {
                    kind = 4;
                } else if (code <= 3639) {
                    kind = 4;
                } else if (code <= 3659) {
                    kind = 4;
                } else if (code <= 3655) {
                    kind = 4;
                } else if (code <= 3662) {
                    kind = 4;
                } else if (code <= 3642) {
                    kind = 4;
                } else if (code <= 3673) {
                    kind = 1030;
                } else if (code <= 3631) {
                    kind = 6;
                } else if (code <= 3647) {
                    kind = 6;
                } else if (code <= 3654) {
                    kind = 6;
                } else if (code <= 3663) {
                    kind = 6;
                } else if (code <= 3675) {
                    kind = 6;
                } else if (code <= 3644) {
                    kind = 14;
                } else if (code <= 7923) {
                    kind = 644;
                } else if (code <= 8191) {
                    kind = 644;
                } else if (code <= 8213) {
                    kind = 2180;
                } else if (code <= 10174) {
                    kind = 2180;
                } else if (code <= 12288) {
                    kind = 260;
                } else if (code <= 12290) {
                    kind = 324;
                } else if (code <= 12352) {
                    kind = 260;
                } else if (code <= 12436) {
                    kind = 326;
                } else if (code <= 12444) {
                    kind = 324;
                } else if (code <= 12540) {
                    kind = 326;
                } else if (code <= 64045) {
                    kind = 326;
                } else if (code <= 65281) {
                    kind = 2182;
                } else if (code <= 65282) {
                    kind = 2180;
                } else if (code <= 65286) {
                    kind = 2182;
                } else if (code <= 65287) {
                    kind = 2180;
                } else if (code <= 65288) {
                    kind = 2182;
                } else if (code <= 65289) {
                    kind = 2180;
                } else if (code <= 65291) {
                    kind = 2182;
                } else if (code <= 65292) {
                    kind = 2180;
                } else if (code <= 65293) {
                    kind = 2182;
                } else if (code <= 65294) {
                    kind = 2180;
                } else if (code <= 65295) {
                    kind = 2182;
                } else if (code <= 65305) {
                    kind = 1158;
                } else if (code <= 65312) {
                    kind = 2180;
                } else if (code <= 65338) {
                    kind = 646;
                } else if (code <= 65340) {
                    kind = 2182;
                } else if (code <= 65341) {
                    kind = 2180;
                } else if (code <= 65344) {
                    kind = 2182;
                } else if (code <= 65370) {
                    kind = 646;
                } else if (code <= 65374) {
                    kind = 2182;
                } else if (code <= 65386) {
                    kind = 324;
                } else if (code <= 65437) {
                    kind = 260;
                } else if (code <= 65439) {
                    kind = 324;
                } else if (code <= 65509) {
                    kind = 2182;
                } else if (code <= 65518) {
                    kind = 2180;
                } else {
                    kind = 2180;
                }
            } else {
                kind = 30;
            }
        } else {
            kind = 14;
        }

        return kind;
    }
    public static void fillList(MapTile node, MapTile target) {
        if (target.kind == 71) {
            fillList(node,
                    (MapTile) target.children[0]);
            return;
        }

        GameLogic.flushQueue(node);
        target = (MapTile) target.children[4];
        if (target.kind != 94) {
            MapTile labels = (MapTile) ((MapTile) target
                    .children[13]).children[0];
            int[] keys = (int[]) ((MapTile) target
                    .children[10]).children[9];
            int i = 3;

            while (i >= 0) {
                int key = keys[i];
                if (key != 0) {
                    int label;
                    if (key == 65) {
                        label = 18;
                    } else if (key == 13) {
                        label = 19;
                    } else if (key == 14) {
                        label = 20;
                    } else if (key == 15) {
                        label = 21;
                    } else if (key == 18) {
                        label = 22;
                    } else {
                        label = 23;
                    }

                    PageNodeOps.insertChild(
                            node,
                            (MapTile) popObject(label, labels),
                            0);
                }

                --i;
            }
        } else {
            MapTile labels = (MapTile) ((MapTile) target
                    .children[16]).children[0];

            if (((MapTile) target.children[22])
                    .values[3] == 2
                    && 1 != PageNodeOps.computeHeight((MapTile) target
                    .children[22])) {
                PageNodeOps.insertChild(
                        node,
                        (MapTile) popObject(14,
                                labels),
                        0);
            }

            PageNodeOps.insertChild(node,
                    (MapTile) popObject(13,
                            labels),
                    0);
        }
    }
    public static void setTarget(MapTile target, MapTile node) {
        if (node.kind != 13) {
            acquireLock();
            if (node.children[0] != null) {
                if (isPlaying(node)
                        || GameUtil.isPlaying(node) && ((MapTile) rootNode.children[0]).flags[1] == 0) {
                    stopPlayer(node);
                }
                if (node.children[1] == target && ((MapTile) node.children[0]).children[2] != null) {
                    PageNodeOps.decrementLock();
                    return;
                }
                if (GameLogic.getPlayerState((MapTile) node.children[0]) != Player.PREFETCHED
                        && ((MapTile) node.children[0]).children[2] != null) {
                    MapTile current = (MapTile) node.children[0];
                    if (current.kind != 100) {
                        PageNodeOps.flushBuffer(current);
                    } else {
                        GameLogic.closePlayer(current);
                    }
                }
            }

            node.children[1] = target;

            if (((MapTile) node.children[1]) != null) {
                MapTile source = (MapTile) target.children[0];
                node.children[0] = source;
                currentMusic = source;
                if (source.children[2] == null) {
                    GameUtil.createPlayer(source);
                }

                GameUtil.setLooping(node.state != 0, node);
            } else {
                node.children[0] = null;
            }

            PageNodeOps.decrementLock();
        } else {
            setTarget(target, (MapTile) node.children[0]);
        }
    }
    public static MapTile createItem(int flag, MapTile node) {
        MapTile result=null;
        MapTile root = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[6];
        switch (flag) {
            case -33:
                result = new MapTile(37, 819225, -66, -61, 13, 19);
                break;
            case -21:
            case 11:
                result = new MapTile(33, 819225, -60, -61,
                        flag == -21 ? 8 : 9,
                        flag == -21 ? 14 : 15);
                break;
            case -20:
                result = new MapTile(16, 688149, 127);
                break;
            case -19:
                result = new MapTile(17, 655380, 30);
                break;
            case -18:
                result = new MapTile(18, 720918, 163);
                break;
            case -14:
                result = new MapTile(5, 524304, 66);
                break;
            case -13:
                result = new MapTile(12, 622611, 164);
                break;
            case -12:
                result = new MapTile(4, 557073, 3000, 116);
                break;
            case -11:
                result = new MapTile(7, 884763, 98);
                break;
            case -2:
                result = new MapTile(2, 589842, 3000, 153);
                break;
            case 1:
                result = new MapTile(13, 851994, -1, false);
                break;
            case 2:
                result = new MapTile(36, 819225, -68, -61, 10, 16);
                break;
            case 3:
                result = new MapTile(43,
                        950301, new MapTile(root, 10),
                        159);
                break;
            case 4:
                result = new MapTile(44,
                        950301, new MapTile(root, 162),
                        124);
                break;
            case 8:
                result = new MapTile(14, 917532, 22);
                break;
            case 23:
            case 25:
                result = new MapTile(20,
                        753687,
                        25 != flag,
                        29);
                break;
            case 24:
                result = new MapTile(22, 983070, 120);
                break;
            case 26:
            case 27:
                result = new MapTile(13, 851994, 0,
                        flag == 26);
                break;
            case 28:
                result = new MapTile(36, 819225, 29, -61, 11, 17);
                break;
            case 57:
            case 59:
                result = new MapTile(20,
                        753687,
                        59 != flag,
                        14);
                break;
            case 58:
                result = new MapTile(23, 1015839, 120);
                break;
            case 60:
            case 61:
                result = new MapTile(13, 851994, 1,
                        flag == 60);
                break;
            case 62:
                result = new MapTile(36,
                        819225, 63, -61, 11, 17);
                break;
            default:
                break;
        }

        if (result == null) {
            result = GameLogic.createPart(flag, node);
        }

        return result;
    }
    public static boolean setState(int value,
                                   boolean release,
                                   MapTile parent) {
        if (value == 0) {
            return false;
        } else if (value == 24) {
            if (!release) {
                MapTile singleton = (MapTile) rootNode.children[3];
                setLevel((short) (singleton.limit + 51), singleton);
            }

            return true;
        } else if (value == 25) {
            if (!release) {
                MapTile singleton = (MapTile) rootNode.children[3];
                setLevel((short) (singleton.limit - 51), singleton);
            }

            return true;
        } else {
            int mapped = value;

            if (((short[]) parent.children[7])[value] != 0) {
                mapped = ((short[]) parent.children[7])[value];
            }

            int held = parent.values[1];

            MapTile handler = (MapTile) parent.children[4];
            if (release) {
                if (held == value) {
                    parent.values[1] = 0;

                    updateLoop(handler, -121, mapped, handler);
                } else if (parent.flags[3] != 0) {
                    setState(held, true, parent);
                }
            } else {
                if (held != 0) {
                    setState(held, true, parent);

                    if (parent.flags[3] == 0) {
                        setState(value, false, parent);
                    }
                } else {
                    parent.values[1] = value;
                    parent.values[0] = Integer.MAX_VALUE;
                    updateLoop(handler, -120, mapped, handler);
                    if (parent.children[4] == handler) {
                        updateLoop(handler, -119, mapped, handler);
                    }
                }

            }

            return true;
        }
    }
    public static void stopPlayer(MapTile node) {
        switch (node.kind) {
            case 17: {
                final MapTile source = (MapTile) node.children[2];
                boolean looping = PageNodeOps.getOffset(source) < 0;
                source.values[2] = !looping ? node.values[1] : 0;
                dispatchEvent(0,0,source);
                stopPlayer(source);
                GameLogic.refreshDisplay((MapTile) node.children[1]);
            }
            return;
            case 0: {
                node.values[2] = 0;
                GameLogic.refreshDisplay(node);
            }
            return;
            case 63: {
                GameLogic.vibrate2(0, node);
            }
            return;
            case 26: {
                node.values[2] = 0;
                node.repeat = 1;
            }
            return;
            case 13: {
                stopPlayer((MapTile) node.children[0]);
            }
            return;
        }

        MapTile media = (MapTile) node.children[0];

        if (media == null) {
            return;
        }

        if (media.children[2] == null) {
            return;
        }

        acquireLock();
        GameLogic.stopPlayer(node);
        try {
            node.limit = 0;
            ((Player) media.children[2]).setMediaTime(0L);
        } catch (Throwable ignored) {
        }
        PageNodeOps.decrementLock();
    }

    public static void setContent(MapTile node,
                                  MapTile text,
                                  boolean containerWidth) {
        MapTile content = PageNodeOps.getNodeAt(0, node);
        MapTile bar = PageNodeOps.getNodeAt(1, node);
        MapTile barTop = PageNodeOps.getNodeAt(0, bar);
        MapTile barBottom = PageNodeOps.getNodeAt(1, bar);
        node.children[5] = barBottom;
        node.children[6] = barTop;
        short topWidth = GameUtil.getWidth(barTop);
        short topHeight = GameUtil.getHeight(barTop);
        short barHeight = GameUtil.getHeight(bar);
        short width = GameUtil.getWidth(node);
        short height = GameUtil.getHeight(node);
        int contentWidth = width;
        int contentHeight = height;
        PageNodeOps.setMenu(content, node);
        MapTile label = ((MapTile[]) node.children[4])[0];
        PageNodeOps.setChildContent(content, label);
        GameLogic.setOffsetPos(width, height, label);
        GameUtil.setLabelText(new MapTile(text, 93), label);
        short lineHeight = widthOf(label);
        int visibleLines = height / lineHeight;
        boolean overflow = label.flags[1] > visibleLines;
        if (overflow) {
            if (containerWidth) {
                contentHeight = lineHeight * ((height - barHeight) / lineHeight);
                setPos(getLayoutL(bar), (short) (height - barHeight), bar);
            } else {
                contentHeight = lineHeight * visibleLines;
                contentWidth = width - (topWidth + 1);
                setPos((short) (width - topWidth), (short) 0, bar);
                GameLogic.setOffsetPos(topWidth, (short) contentHeight, bar);
                setPos((short) 0, (short) 0, barTop);
                setPos((short) 0, (short) (contentHeight - topHeight), barBottom);
                GameLogic.setOffsetPos((short) contentWidth, (short) contentHeight, label);
            }
        }

        PageNodeOps.setEnabledState(overflow, bar);
        GameLogic.setOffsetPos((short) contentWidth, (short) contentHeight, content);
        GameLogic.layoutChildren(node);
    }
    public static boolean canDrawMore(MapTile node) {
        MapTile hand = GameLogic.getLast((MapTile) node.children[7]);
        boolean singleCard = PageNodeOps.getHByte(GameLogic.getLast((MapTile) node.children[7])) == 1;

        if (!singleCard) {
            boolean bust = GameLogic.handValue(false, hand) > 21;
            if (!bust && GameLogic.handValue(true, hand) < 21
                    && PageNodeOps.getHByte(hand) < 7 && hand.state == 0) {
                MapTile hands = (MapTile) node.children[7];
                boolean pair = PageNodeOps.getByteH(hands) > 1
                        && (getShortAt(0, ((MapTile[]) hands.children[0])[0]) & 0x3c) >> 2 == 12
                        && (getShortAt(0, ((MapTile[]) hands.children[0])[1]) & 0x3c) >> 2 == 12;
                if (!pair) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    public static void updateRow(MapTile node) {
        int count = getStake((MapTile) node.children[11]);
        MapTile label = (MapTile) node.children[14];
        GameUtil.setLabelText(new MapTile(count, 93),
                label);
        boolean atMin = count <= 1;
        boolean atMax = count
                >= PageNodeOps.computeHeight((MapTile) node.children[11]);
        MapTile nextButton = (MapTile) node.children[13];
        MapTile prevButton = (MapTile) node.children[12];
        if (atMax) {
            GameLogic.updateCursorPos(2, nextButton);
        } else {
            if (nextButton.values[0] != 1) {
                GameLogic.updateCursorPos(0, nextButton);
            }
        }
        if (atMin) {
            GameLogic.updateCursorPos(2, prevButton);
        } else {
            if (prevButton.values[0] != 1) {
                GameLogic.updateCursorPos(0, prevButton);
            }
        }
    }
    public static void setActive(boolean active, MapTile node) {
        if (node.flags[1] == (active ? 0x0001 : 0x0000)) {
            return;
        }
        node.flags[1] = (short) (active ? 0x0001:0x0000);
        if (active) {
            setState(node.values[1],true,node);
            short[] size=(short[])node.children[8];
            short[] measured=GameUtil.makePair(GameUtil.getWidth(node),GameUtil.getHeight(node));
            size[0x0000]=measured[0x0000];
            size[0x0001]=measured[0x0001];
            if (node.flags[4] == 0) {
                if ((node.kind) != 38) {
                    return;
                }
                checkKey(-65, (MapTile) ((MapTile) node.children[9]).children[4]);
            }
        } else {
            if (node.flags[4] != 0) {
                node.flags[4] = 0;
            }
        }
    }
    public static void setPosIndex(int position, MapTile node) {
        switch (node.kind) {
        default:
            node.values[1] = position;
            return;
        case 12:
            node.values[1] = position;
            return;
        case 99:
            int size = PageNodeOps.getSize(node);
            int blockSize = node.values[3];
            int block;
            int offset;
            if (position >= size) {
                block = (size - 1) / blockSize;
                offset = size - block * blockSize;
            } else {
                block = position / blockSize;
                offset = position % blockSize;
            }
            if (block == node.values[0] && offset >= node.values[2]) {
                offset -= node.values[2];
            } else {
                node.values[0] = block;
                PageNodeOps.closeStream(node);
                GameLogic.openResource(node.values[0], node);
            }
            int skipped = 0;
            int chunk = -1;
            try {
                for (; skipped < offset && chunk != 0;
                     chunk = (int) ((InputStream) node.children[2]).skip(offset - skipped), skipped += chunk) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            node.values[2] = node.values[2] + skipped;
        }
    }
    public static void splitLines(MapTile node, int index) {
        MapTile removed = ((MapTile[]) node.children[4])[index];
        PageNodeOps.setEnabledState(false, removed);
        int count = node.values[1];
        int lineHeight = GameUtil.getHeight(removed);

        while (true) {
            ++index;
            if (index >= count) {
                node.values[1] = count - 1;
                PageNodeOps.refreshLayout(node);
                detach(node);
                return;
            }

            ((MapTile[]) node.children[4])[index - 1] = ((MapTile[]) node.children[4])[index];
            setPos((short) 0, (short) ((index - 1) * lineHeight),
                    ((MapTile[]) node.children[4])[index - 1]);
        }
    }
    public static void setMarked(boolean refreshAll, MapTile node) {
        int activeRow = GameUtil.getRowCount((MapTile) node.children[10]);
        int slotIndex = 0;

        for (int row = 2; row >= 0; row--) {
            MapTile hand = PageNodeOps.getChild(row, (MapTile) node.children[10]);
            int cardCount = hand != null ? PageNodeOps.getHByte(hand) : 0;
            int spacing = cardCount > 3 ? 6 : 9;

            for (int card = 0; card < 7; card++) {
                boolean visible = card < cardCount;
                MapTile slot = ((MapTile[]) node.children[11])[slotIndex];
                if (visible) {
                    short value = getShortAt(card, hand);
                    boolean dimmed = row != 2 && activeRow != 2 && activeRow != row;
                    setDirty(GameLogic.setBit(value, dimmed), slot);
                    short x = (short) (((int[]) node.children[22])[7 + 2 * row] + card * spacing);
                    short y = (short) ((int[]) node.children[22])[8 + 2 * row];
                    if (card == 2 && hand.state != 0) {
                        y += 5;
                    }
                    PageNodeOps.setPosIfChanged(x, y, slot);
                }
                PageNodeOps.setEnabledState(visible, slot);
                slotIndex++;
            }
        }
    }
    public static void copyPos(MapTile source, MapTile target) {
        if (source instanceof MapTile && PageNodeOps.chainReaches(source.kind, (short) 25)
                && ((byte) source.index == -1 || (byte) source.index == 6)) {
            short[] measured = GameUtil.makePair(GameUtil.measureWidth(source), GameLogic.totalOffset(source));
            short[] pos = new short[2];
            pos[0] = measured[0];
            pos[1] = measured[1];
            MapTile marker = (MapTile) target.children[0];
            setPos(pos[0], (short) (pos[1] + GameUtil.getHeight(source) / 2
                    - GameUtil.getHeight((MapTile) target.children[0]) / 2), marker);
        }
    }
    public static void onKey(int key, MapTile node) {
        switch (node.kind) {
        default:
            return;
        case 21:
        case 124:
        case 159:
            if (key == 1) {
                MapTile dealer=(MapTile)node.children[6];
                if (canAct(dealer) && dealer.flags[1]==0) {
                    dealer.flags[1]=0x0001;
                    PageNodeOps.increaseOffset(dealer,(MapTile)dealer.children[5]);
                }
                GameLogic.selectItem(2,PageNodeOps.getCurrent());
            }
            return;
        case 116:
            if (key == 1) {
                MapTile menu = (MapTile) ((MapTile) GameUtil.getRoot().children[9]).children[3];
                PageNodeOps.selectItem(2, menu);
            }
            return;
        case 163:
            if (key == 1) {
                GameLogic.selectItem(0, PageNodeOps.getCurrent());
            }
        }
    }
    public static short readValue(MapTile node) {
        MapTile deck = (MapTile) node.children[8];
        if (deck.values[0] > 0) {
            deck.values[0]--;
        }
        short value = ((short[]) deck.children[0])[deck.values[0]];
        short result = value;

        MapTile cheat = ((MapTile[]) ((MapTile) GameUtil.getRoot().children[9]).children[2])[20];
        int code = cheat.values[2];

        if (PageNodeOps.isPending(cheat)) {
            int suit = code / 100 - 1;
            int rank = code % 100 - 2;
            if (rank >= 0 && rank <= 12 && suit > -1 && suit < 4) {
                result = GameLogic.packBits(GameUtil.withBits(value, rank), suit);
            }
        }

        return PageNodeOps.withBits(result, 3);
    }
    public static void finishLayout(MapTile node) {
        short x = getLayoutL((MapTile) node.children[8]);
        short y = getLayoutK((MapTile) node.children[8]);
        short width = GameUtil.getWidth((MapTile) node.children[8]);
        short height = GameUtil.getHeight((MapTile) node.children[8]);
        PageNodeOps.setBounds(x, y, width, height, node);
        PageNodeOps.setChildContent((MapTile) node.children[9],
                node);
        if (node.children[7] != null) {
            PageNodeOps.setChildContent(node,
                    (MapTile) node.children[7]);
        }
        setPos((short) 0, (short) 0,
                (MapTile) node.children[8]);
        PageNodeOps.setChildContent(node,
                (MapTile) node.children[8]);
        GameUtil.centerIn((short) 0, (short) 0, width,
                height,
                (MapTile) node.children[10]);
    }

    public static void setVolume(MapTile node) {
        if (node.kind != 13) {
            acquireLock();
            try {
                if (((MapTile) node.children[0]) != null) {
                    VolumeControl control = (VolumeControl)
                            ((Player) ((MapTile) node.children[0]).children[2]).getControl("VolumeControl");
                    if (control != null) {
                        getSingleton();
                        control.setLevel(100 * node.maxValue * ((MapTile) rootNode.children[3]).maxValue >> 0x0010);
                    }
                }
            } catch (Exception ignored) {}
            PageNodeOps.decrementLock();
            return;
        }
        setVolume((MapTile) node.children[0]);
    }
    public static MapTile resolveLeaf(MapTile node) {
        switch (node.kind) {
        default:
                    return node;
        case 25:
            if (node.flags[1] != 0
                    && ((MapTile) node.children[4]) != null) {
                node = (MapTile) node.children[4];
            }
            return node;
        case 132:
            if (node.values[2] != -1) {
                node = resolveLeaf(((MapTile[]) node.children[4])[node.values[2]]);
            }
            return node;
        }
    }
    public static boolean canAct(MapTile game) {
        switch (game.kind) {
            case 10:
                if (game.values[3] >= 3 && game.values[0] >= 5) {
                    return false;
                }
                return true;
            case 33:
                return game.values[0] < 5;
            case 162:
                if (getStep(game) >= 3 && game.values[0] >= 5) {
                    return false;
                }
                return true;
            default:
                return canAct((MapTile) game.children[6]);
        }
    }
    public static void unlinkFirst(MapTile list) {
        MapTile head = (MapTile) list.children[1];
        if (head != null) {
            if (head == list.children[0]) {
                list.children[1] = null;
                list.children[0] = null;
            } else {
                list.children[1] = ((MapTile[]) head.children[0])[0];
                ((MapTile[]) head.children[0])[0] = null;
                ((MapTile[]) ((MapTile) list.children[1])
                        .children[0])[1] = null;
            }

            list.values[0] = list.values[0] - 0x00000001;
        }
    }
    public static void initFromList(MapTile node) {
        MapTile list = (MapTile) node.children[2];
        node.children[5] = (MapTile) popObject(0, list);
        list.values[1] = 3;

        if (GameUtil.hasStateBit(32, node)) {
            node.children[7] = (MapTile) popObject(-1, (MapTile) node.children[2]);
        }
        if (node.children[6] != null) {
            GameLogic.updateWidget((MapTile) node.children[6]);
        }
    }
    private static void resetHandle(MapTile node) {
        if (node.kind != 17) {
            if (node.kind != 0) {
                node.children[0] = null;
                node.values[0] = -1;
                return;
            }
            stopPlayer(node);
            for (int i = 0; i < 2; i++) {
                ((MapTile[]) node.children[4])[i] = null;
            }
            node.children[5] = null;
            return;
        }
        node.children[0] = null;
        node.values[0] = -1;
        if (node.children[2] != null) {
            stopPlayer(node);
        }
        node.children[2] = null;
    }
    public static void loadStats(MapTile source, MapTile node) {
        node.limit = GameLogic.readShort(source);
        node.maxValue = GameLogic.readShort(source);
        node.extra = GameLogic.readShort(source);
        node.repeat = GameLogic.readShort(source);
        node.state = (short) ((GameLogic.readByte(source) & 1) != 0 ? 1 : 0);
    }
    public static void setRunning(boolean running, MapTile node) {
        if ((running ? 1 : 0) != node.flags[1]) {
            if (!running) {
                if (node.flags[2] != 0) {
                    GameUtil.setEnabled(false, node);
                    updateLoop(node, -125, 3, node);
                }
                GameUtil.setFocusFlags(false, false, node);
            }
            node.flags[1] = (short) (running ? 1 : 0);
            updateLoop(node, -126, running ? 1 : 0, node);
            if (node.flags[1] == 0 && PageNodeOps.isEnabled(node)) {
                GameLogic.attachToRoot(node);
            }
        }
    }
    public static void bindNode(MapTile source, MapTile node) {
        MapTile stream = (MapTile) GameLogic.readValue((byte) -1, true, false, source);
        node.children[0] = stream;
        node.values[0] = GameUtil.readInt(source);
        boolean forward = PageNodeOps.hasFlagSet(source);
        boolean idle = (byte) node.state == 0;
        if (forward != idle) {
            node.state = (short) (forward ? 0 : 1);
            node.limit = 0;
        }
    }
    public static void setLevel(MapTile node, int key, int style) {
        int count = node.values[1];
        for (int i = 0; i < count; i++) {
            if (((MapTile[]) node.children[4])[i].flags[5] == key) {
                GameLogic.setTimerCount((short) style, ((MapTile[]) node.children[4])[i]);
            }
        }
    }
    public static void setSource(MapTile source, MapTile node) {
        node.children[2] = source;
        if (node.children[2] != null && node.count == 0 && node.index == 0) {
            GameLogic.setOffsetPos(((MapTile) node.children[2]).repeat, ((MapTile) node.children[2]).state, node);
        }
    }
    public static void initLinks(MapTile node) {
        MapTile list = (MapTile) node.children[2];
        node.children[5] = (MapTile) popObject(0x0000, list);
        list.values[1] = 3;
        GameLogic.updateWidget((MapTile) node.children[4]);
        node.children[9] = (MapTile) popObject(6, (MapTile) node.children[2]);
    }
    private static void settle(MapTile node) {
        int returned = PageNodeOps.handPayout(0, true, node) + PageNodeOps.handPayout(1, true, node);
        int winnings = PageNodeOps.handPayout(0, false, node) + PageNodeOps.handPayout(1, false, node);
        node.values[5] = returned - winnings;
        GameLogic.addWinnings(winnings, node);
        node.values[1] = node.values[5] + node.values[1];
    }
    public static MapTile findLastActive(MapTile node) {
        MapTile[] children = (MapTile[]) node.children[4];
        for (int i = node.values[1] - 1; i >= 0; i--) {
            if (GameLogic.hasAnyFlag(children[i])
                    && (containsNode((MapTile) children[i].children[1], (MapTile) node.children[7]))) {
                return children[i];
            }
        }

        return ((MapTile[]) node.children[4])[node.values[1] - 1];
    }
    public static short readVarInt(MapTile source) {
        byte first = GameLogic.readByte(source);
        int value = first >> 1;
        if ((first & 0x01) != 0x00) {
            byte second = GameLogic.readByte(source);
            value = (second << 6 & ~0x7F) | value & 0x7F;
            if ((second & 0x01) != 0x00) {
                byte third = GameLogic.readByte(source);
                value = (third << 13 & ~0x3FFF) | value & 0x3FFF;
            }
        }
        return (short) value;
    }

    private static boolean checkState(int save, MapTile screen) {
        switch (screen.kind) {
        case 21:
        case 124:
        case 159:
        case 163: {
            boolean ready = true;
            if (save == 1) {
                MapTile current = PageNodeOps.getCurrent();
                MapTile first = ((MapTile[]) current.children[0])[0];
                ready = GameUtil.saveRecords(1, first);
            }
            return ready;
        }
        default:
            return true;
        case 164:
            return true;
        }
    }
    private static void releaseBase(MapTile node) {
        if (node.children[8] != null) {
            node.values[4] = ((MapTile) node.children[8]).values[2];
            node.children[8] = null;
        }

        if (node.children[6] != null) {
            releaseNode((MapTile) node.children[6]);
        }

        PageNodeOps.releaseMedia(node);
    }
    public static void scheduleNode(MapTile message, MapTile parent) {
        MapTile root = GameUtil.getRoot();
        MapTile screens = (MapTile) root.children[9];
        GameLogic.setFlag(3, false, (MapTile) screens.children[9]);
        MapTile scheduled = new MapTile(
                parent,
                (MapTile) parent.children[6],
                message, 70);
        parent.children[8] = scheduled;
        GameLogic
                .buildChild(scheduled);
    }
    public static void clearChildren(MapTile node) {
        if (node.kind != 17) {
            Vector vector = (Vector) node.children[0];
            for (int i = 0; i < vector.size(); i++) {
                if ((MapTile) vector.elementAt(i) != null) {
                    GameUtil.removeChild((MapTile) vector.elementAt(i), node);
                }
            }
        } else {
            clearChildren((MapTile) node.children[2]);
        }
    }
    public static void setLevelPreset(int level, boolean markBonus, MapTile node) {
        node.values[1] = level;
        int value;

        if (level == 0) {
            value = 15;
        } else if (level == 1) {
            value = 20;
        } else if (level == 2) {
            value = 30;
        } else if (level == 3) {
            value = 40;
        } else if (level == 4) {
            value = 40;
        } else if (level == 5) {
            value = 90;
        } else if (level == 6) {
            value = 150;
        } else if (level == 7) {
            value = 250;
        } else if (level == 8) {
            value = 2000;
        } else {
            value = 2500;
        }

        node.values[0] = value;
        if (markBonus && (level == 9 || level == 8)) {
            node.values[2] = 1;
        }
    }
    public static void insertShort(int index, short value, MapTile node) {
        int strLength = lengthOfString((short[]) node.children[0]);
        if (index <= strLength) {
            PageNodeOps.ensureCapacity(strLength + 1, node);

            for (int i = strLength + 1; i > index; i--) {
                ((short[]) node.children[0])[i] = ((short[]) node.children[0])[(i - 1)];
            }

            ((short[]) node.children[0])[index] = value;
        }
    }
    public static MapTile findActiveChild(MapTile node) {
        MapTile[] children = (MapTile[]) node.children[4];
        for (int i = 0; i < node.values[1]; i++) {
            if (GameLogic.hasAnyFlag(children[i])
                    && containsNode((MapTile) children[i].children[1], (MapTile) node.children[7])) {
                return children[i];
            }
        }

        return children[0];
    }
    private static void dealValue(MapTile target) {
        short drawn = readValue(target);
        short value = drawn;
        if (getStep(target) == 8
                && PageNodeOps.isPending(
                    ((MapTile[]) ((MapTile) GameUtil.getRoot().children[9]).children[2])[19])) {
            value = GameUtil.withBits(drawn, 12);
        }

        GameLogic.pushShort(value, (MapTile) target.children[6]);
    }
    public static int sumCounts(MapTile node) {
        if (node.kind != 10) {
            return GameLogic.countVisible(0, node)
                    + GameLogic.countVisible(1, node);
        }
        int total = 0;
        int stage = node.values[0];
        if (stage >= 5 && stage < 7) {
            total = 0 + getStake(node);
        }
        return total;
    }
    public static boolean isBlackjack(MapTile node) {
        if (node.kind != 75) {
            if (((byte) node.repeat) == 2 && GameLogic.handValue(true, node) == 21) {
                return true;
            }
        } else if (((byte) node.repeat) == 1) {
            MapTile child = ((MapTile[]) node.children[0])[0];
            if (isBlackjack(child)) {
                return true;
            }
        }

        return false;
    }
    public static int getMeasure(MapTile node) {
        switch (node.kind) {
            case 160:
                return getMeasure((MapTile) node.children[0]);
            case 19:
                return getMeasure(getTitle());
            case 67:
                return node.values[2];
            default:
                return getMeasure((MapTile) node.children[5]);
        }
    }
    public static boolean hasPath(MapTile node, MapTile context) {
        if (context.kind == 107) {
            return hasPath(node, GameUtil.getRoot());
        }

        return lengthOfString((short[])node.children[0])>0
                &&
                !PageNodeOps.sameContent(stringToNode("NULL"),node);
    }
    public static short[] getBounds(MapTile node) {
        final int[] values = (int[]) node.children[1];

        if ((byte) node.state != 0) {
            return GameUtil.makeRect((short) (values[0] + values[4]),
                    (short) (values[1] + values[5]), (short) (values[2] + values[6]), (short) (values[3] + values[7]));
        }

        return GameUtil.makeRect((short) values[0], (short) values[1], (short) values[2],
                (short) values[3]);
    }

    private static void payCount(MapTile node) {
        int amount = -getStake(node);
        PageNodeOps.addOffset(amount,(MapTile)node.children[5]);
        node.values[1] = amount + node.values[1];
    }
    // Re-entrant lock shared by the event thread and the other thread.
    public static void acquireLock() {
        Thread thread = Thread.currentThread();
        int self = thread == midlet.eventThread ? 1 : 0;

        if (busy[self] <= 0) {
            int other = thread == midlet.eventThread ? 0 : 1;
            busy[self] = 1;
            owner = other;

            // wait while the other thread holds the lock and has priority
            while (busy[other] > 0 && owner != self) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ignored) {
                }
            }
            return;
        }
        busy[self]++;
    }
    // Shows a copy of text in label.
    public static void setLabel(MapTile text, MapTile label) {
        GameUtil.setLabelText(new MapTile(text, 93), label);
    }
}
