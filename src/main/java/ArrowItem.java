/**
 * Item whose layout sets four style slots on its frame from mode and filled, then applies an
 * animation at its index; the constructor stores position and options and sets flag bit 0x2.
 */
public final class ArrowItem extends ItemBase {
    public boolean filled;
    public int mode;

    public final void reset() {
        super.reset();
    }

    /**
     * Slots 0x4, 0x5, 0x6 and 0x3 belong to modes 0, 1, 3 and 2; the slot matching mode gets style
     * 7 and the others get a value picked by filled, so mode 1 with filled gives slots 0x4, 0x5,
     * 0x6, 0x3 the styles 28, 7, 54, 62.
     */
    public final void layout() {
        super.layout();
        int mode = this.mode;
        boolean filled = this.filled;
        if (mode == 0) {
            Style.setStyle(frame, 0x4, 7);
        } else if (filled) {
            Style.setStyle(frame, 0x4, 28);
        } else {
            Style.setStyle(frame, 0x4, 29);
        }
        if (mode == 1) {
            Style.setStyle(frame, 0x5, 7);
        } else if (filled) {
            Style.setStyle(frame, 0x5, 43);
        } else {
            Style.setStyle(frame, 0x5, 44);
        }
        if (mode == 3) {
            Style.setStyle(frame, 0x6, 7);
        } else if (filled) {
            Style.setStyle(frame, 0x6, 54);
        } else {
            Style.setStyle(frame, 0x6, 55);
        }
        if (mode == 2) {
            Style.setStyle(frame, 0x3, 7);
        } else if (filled) {
            Style.setStyle(frame, 0x3, 62);
        } else {
            Style.setStyle(frame, 0x3, 63);
        }
        Anim.apply(frame, 0, index);
    }

    public ArrowItem(int x, int y, int mode, boolean filled) {
        super(0x3);
        ItemHandler handler;
        this.mode = mode;
        this.filled = filled;
        this.x = x;
        int flags = this.flags;
        // Or-ing keeps any flags the superclass constructor already set.
        this.flags = flags | 0x2;
        this.y = y;
        handler = new ItemHandler();
        this.handler = handler;
    }
}
