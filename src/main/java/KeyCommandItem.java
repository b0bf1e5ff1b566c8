/**
 * Key item that fires when either of two configured keys arrives while its command is in state
 * 0x3, otherwise deferring to the superclass.
 */
public final class KeyCommandItem extends KeyItem {
    public ByteString label;
    public short leftKey;
    public short rightKey;

    public KeyCommandItem(Context context, DisplayStyle ds, int rgb, ByteString itemLabel,
                          short key1, short key2) {
        super(context, ds, rgb);
        label = new ByteString(itemLabel);
        leftKey = key1;
        rightKey = key2;
    }

    public final boolean handleKey(int code) {
        boolean hasTrigger = false;
        if (command.state == 0x3) {
            if (code == leftKey || code == rightKey) {
                fire(code, this);
                hasTrigger = true;
            }
        }
        // Short-circuiting means the superclass never sees a key that already fired.
        if (hasTrigger || super.handleKey(code)) {
            return true;
        }
        return false;
    }

    public final void onStop() {
        super.onStop();
    }

    public final void init() {
        // handleKey reads command, so init must run before any key arrives.
        command = new KeyCommand(this, ModalScreen.panel);
    }
}
