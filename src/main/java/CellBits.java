/**
 * Packs card fields into one short: suit in bits 0–1, rank in bits 2–5, group in bits 6–7, face-up
 * in bit 8 and locked in bit 9. Each setter clears its field and then ORs in the value without
 * masking it, so the value must fit the field; setRank(0x0003, 12) gives 0x0033.
 */
public final class CellBits {
    public static short setSuit(short cell, int suit) {
        return (short) ((short) (cell & ~0x3) | suit << 0);
    }

    public static short setRank(short cell, int rank) {
        return (short) ((short) (cell & ~0x3C) | rank << 2);
    }

    public static short setGroup(short cell, int idx) {
        return (short) ((short) (cell & ~0xC0) | idx << 6);
    }

    public static short setFaceUp(short cell, boolean up) {
        return up ? (short) (cell | 256) : (short) (cell & ~256);
    }

    public static short setLocked(short cell, boolean locked) {
        return locked ? (short) (cell | 512) : (short) (cell & ~512);
    }
}
