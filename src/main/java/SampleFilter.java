/**
 * Samples a keyframe table at a given time into output entries 0 to 3 and passes changes to sink.
 * update wraps the time by the table's period and finds the key slot. It then copies that key,
 * interpolates linearly with rounding, or blends in 16.16 fixed point toward the next key.
 * sink.apply is called once with false before the first result, and with true whenever entries 0
 * to 3 differ from the copy kept in entries 8 to 11.
 */
public final class SampleFilter extends ScriptNode {
    public byte flagA;
    public int[] output;
    public int timeSlot;
    public ScriptNode sink;
    public short[] table;
    public byte ready;
    public byte mode;
    public byte primed;

    public SampleFilter(int kind) {
        super(68);
        this.mode = (byte) kind;
        switch (this.mode) {
            default:
                this.output = new int[12];
                return;
            case 1:
                this.output = new int[12];
                return;
        }
    }

    public final void load(Context context) {
        switch (this.mode) {
            default:
                ByteLayoutEngine.readBlock(context, this);
                this.table = (short[]) ByteLayoutEngine.readValue((byte) 89, false, false, context);
                return;
            case 1:
                ByteLayoutEngine.readBlock(context, this);
                return;
        }
    }

    public final void update(int time, int delta) {
        if (sink == null) {
            return;
        }
        short[] table = this.table;
        int[] output = this.output;
        int position = time;
        int channels = table[1];
        int period = table[5];
        // samples is a buffer reached through ByteLayoutEngine, so it is shared and overwritten by
        // each call. The key is read at offset 0 and the next key at offset 4.
        int[] samples = ByteLayoutEngine.counts;
        if (period != 0) {
            // Java's % keeps the sign of the time, so -7 with period 100 gives -7, which is
            // corrected to 93. A period of 0 leaves the time unwrapped.
            int wrapped = time % period;
            if (wrapped < 0) {
                wrapped = wrapped + period;
            }
            position = wrapped;
        }
        int slot = ByteLayoutEngine.findSlot(position, table);
        ByteLayoutEngine.readSamples(slot, samples, 0, table);
        interpolate:
        {
            if (table[4] == 1) {
                ByteLayoutEngine.readSamples(slot + 1, samples, 4, table);
                if (table[2] > 2) {
                    // fixed-point blend between the two key frames
                    int local = position;
                    int start = table[7 + slot];
                    int span = 0;
                    // For the last key with a period, the span runs to the first key one period
                    // later, and a position before start is shifted by one period.
                    if (slot + 1 >= table[0]) {
                        if (table[5] != 0) {
                            span = table[5] - start + table[7];
                            if (position < start) {
                                local = position + table[5];
                            }
                        }
                    } else {
                        span = table[7 + (slot + 1)] - start;
                    }
                    // For example, start 10, next key 30 and position 15 give frac 5*65536/20 =
                    // 16384, a quarter of the way to the next key. A zero span jumps fully to the
                    // next key.
                    int frac = span == 0 ? 65536 : (local - start << 16) / span;
                    for (int l = 0; l < channels; l++) {
                        output[l] = (int) ((long) samples[l] * (65536L - frac) + (long) samples[4 + l] * (long) frac >> 16);
                    }
                    break interpolate;
                }
                int from = ByteLayoutEngine.clampIndex(slot, table);
                int to = ByteLayoutEngine.clampIndex(slot + 1, table);
                int fromTime = table[7 + from];
                int toTime = table[7 + to];
                if (from > to) {
                    if (position < toTime) {
                        position += period;
                    }
                    toTime += period;
                }
                int span = toTime - fromTime;
                if (span != 0) {
                    // Adding half the span before dividing rounds to the nearest value. For
                    // example, keys 0 and 7 from time 0 to 10 at position 3 give 21, then
                    // (21+5)/10 = 2.
                    int half = span >> 1;
                    if (half < 0) {
                        half = -half;
                    }
                    for (int l = 0; l < channels; l++) {
                        int weighted = (toTime - position) * samples[l] + (position - fromTime) * samples[4 + l];
                        samples[l] = (weighted + (weighted < 0 ? -half + 1 : half)) / span;
                    }
                }
            }
            for (int l = 0; l < channels; l++) {
                output[l] = samples[l];
            }
        }
        if (sink == null) {
            return;
        }
        if (ready == 0) {
            sink.apply(timeSlot, false, this);
            ready = 1;
        }
        boolean changed;
        // Before the first send every result counts as changed. After that, all four entries are
        // compared even when fewer channels are used.
        if (primed != 0) {
            changed = false;
            for (int n = 0; n < 4; n++) {
                if (output[8 + n] != output[n]) {
                    changed = true;
                    break;
                }
            }
        } else {
            changed = true;
        }

        if (changed) {
            sink.apply(timeSlot, true, this);

            for (int n = 0; n < 4; ++n) {
                output[8 + n] = output[0 + n];
            }

            primed = 1;
        }
    }
}
