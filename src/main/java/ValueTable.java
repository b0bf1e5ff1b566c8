/**
 * Fixed table of the five values 9, 11, 12, 14 and 19, with a base of 11 and a step of 2. indexOf
 * searches linearly for the first match, so 14 gives 3 and 10 gives -1.
 */
public final class ValueTable {
    public short baseValue;
    public short step;
    public short[] values = null;

    public ValueTable() {
        baseValue = 11;
        step = 2;
        values = new short[5];
        short[] init = new short[5];
        init[0] = 9;
        init[1] = 11;
        init[2] = 12;
        init[3] = 14;
        init[4] = 19;
        for (int i = 0; i < 5; i++)
            values[i] = init[i];
    }

    public static int indexOf(short target, ValueTable table) {
        for (int i = 0; i < 5; i++) {
            if (target == table.values[i])
                return i;
        }
        return -1;
    }
}
