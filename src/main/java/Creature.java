/**
 * Keeps a health count and a mode byte on a ScriptNode created with 30. The constructor stores the
 * two given values at entries 0 and 1, and a 1 at entry 3, through setIntArray0. Mode 2 adds a
 * focus-page command to prepare and replaces onTick. Damage passed to update lowers health, and at
 * zero or below the node in slot 5 goes to fillRange with the sprite layer.
 */
public final class Creature extends ScriptNode {
    public int health;
    public byte mode;

    public Creature(int firstValue, int secondValue, int hv, int version) {
        super(30);
        this.mode = (byte) version;
        // Both branches do the same work; only the stored mode differs between them.
        switch (version) {
            default:
                this.health = hv;
                ByteLayoutEngine.setIntArray0(0, firstValue, this);
                ByteLayoutEngine.setIntArray0(3, 1, this);
                ByteLayoutEngine.setIntArray0(1, secondValue, this);
                return;
            case 1:
                this.health = hv;
                ByteLayoutEngine.setIntArray0(0, firstValue, this);
                ByteLayoutEngine.setIntArray0(3, 1, this);
                ByteLayoutEngine.setIntArray0(1, secondValue, this);
        }
    }

    private void prepareBase() {
        super.prepare();
        if (this.health > 0) {
            // Slot 5 must hold a ScriptNode, and it joins the sprite layer only while health is
            // positive.
            ScriptNode child = (ScriptNode) this.slots[5];
            ByteLayoutEngine.getRootScreen().spriteLayer.attachChild(child);
        }

    }

    public final void prepare() {
        switch (this.mode) {
            case 2:
                prepareBase();
                ByteLayoutEngine.applyCommand(0, false, ByteLayoutEngine.getFocusPage());
                break;
            default:
                prepareBase();
        }

    }

    private boolean tryAltDefault(int code) {
        return super.tryAlt(code);
    }

    public final void onTick(int tick) {
        switch (this.mode) {
            default:
                super.onTick(tick);
                break;
            case 2:
                // Mode 2 skips the inherited onTick entirely; only tick 1 does anything, loading
                // slot 2 from the menu panel.
                if (tick == 1) {
                    ByteLayoutEngine.loadSlot(2, (ScriptNode) ByteLayoutEngine.getRootScreen().menuPanel.slots[2]);
                }
        }

    }

    public final void update(int time, int damage) {
        this.health -= damage;
        if (this.health <= 0) {
            ByteLayoutEngine.fillRange((ScriptNode) this.slots[5], ByteLayoutEngine.getRootScreen().spriteLayer);
            this.matches(-70);
        }

    }

    public final boolean tryAlt(int code) {
        return this.tryAltDefault(code);
    }
}
