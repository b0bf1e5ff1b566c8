/**
 * Turns a position into a set of values by finding a segment in its coefficient table and then
 * stepping, blending in 16.16 fixed point, or interpolating with rounding toward the next segment.
 * load fills the base state and the table; interpolate writes values and refreshes the curve.
 */
public final class InterpolatedCurve extends CurveBase {
    public short[] coeffs;

    public InterpolatedCurve() {
    }

    public static void load(StateReader reader, InterpolatedCurve curve) {
        CurveBase.loadBase(reader, curve);
        curve.coeffs = (short[]) StateReader.readField((byte) 0x59, false, false, reader);
    }

    public InterpolatedCurve(short[] coeffs) {
        super();
        this.coeffs = coeffs;
    }

    public final void interpolate(int x, int y) {
        // Nothing is computed or refreshed until a frame exists.
        if (frame == null) {
            return;
        }
        short[] params = coeffs;
        int[] values = this.values;
        int pos = x;
        short count = params[1];
        short period = params[5];
        int[] scratch = Segments.scratch;
        // A nonzero params[5] wraps the position: x = -3 with period 10 becomes 7.
        if (period != 0) {
            int wrapped = x % period;
            if (wrapped < 0) {
                wrapped += period;
            }
            pos = wrapped;
        }
        int seg = Segments.findSegment(pos, params);
        // Current segment samples go to scratch from 0 and, when blending, the next segment's from
        // 4, so a count above 4 would overlap them.
        Segments.fillSamples(seg, scratch, 0, params);
        if (params[4] == 1) {
            Segments.fillSamples(seg + 1, scratch, 4, params);
            if (params[2] > 2) {
                int nextSeg = seg + 1;
                int adjPos = pos;
                short segStart = params[7 + seg];
                int span;
                // Past the last segment the span wraps through the period back to params[7], the
                // first segment's start; with no period it is 0.
                if (nextSeg >= params[0]) {
                    span = 0;
                    if (params[5] != 0) {
                        span = (params[5] - segStart) + params[7];
                        if (pos < segStart) {
                            adjPos = pos + params[5];
                        }
                    }
                } else {
                    span = params[7 + nextSeg] - segStart;
                }
                int frac;
                if (span == 0) {
                    frac = 0x10000;
                } else {
                    // Fraction of the way into the segment: start 20, next 30 and pos 25 give
                    // 0x8000, an even mix, while a zero span gives the next segment fully.
                    frac = ((adjPos - segStart) << 0x10) / span;
                }
                for (int k = 0; k < count; k++) {
                    // Long arithmetic keeps a sample times 0x10000 from overflowing int.
                    values[k] = (int) ((((long) scratch[k]) * (0x10000L - frac)
                            + ((long) scratch[4 + k]) * frac) >> 0x10);
                }
                CurveBase.refresh(this);
                return;
            }
            int startSeg = Segments.findSegmentEnd(seg, params);
            int endSeg = Segments.findSegmentEnd(seg + 1, params);
            short startPos = params[7 + startSeg];
            int endPos = params[7 + endSeg];
            // When the end index is below the start index, the period is added to endPos, and to
            // pos if it lies before endPos, so both follow startPos.
            if (startSeg > endSeg) {
                if (pos < endPos) {
                    pos += period;
                }
                endPos += period;
            }
            int width = endPos - startPos;
            if (width != 0) {
                int half = width >> 1;
                int absHalf = half;
                if (half < 0) {
                    absHalf = -half;
                }
                int round = absHalf;
                for (int k = 0; k < count; k++) {
                    int num = (endPos - pos) * scratch[k] + (pos - startPos) * scratch[4 + k];
                    int bias;
                    // Rounds to nearest: start 0, end 10 and pos 3 with samples 0 and 100 give
                    // (300 + 5) / 10 = 30.
                    if (num < 0) {
                        bias = -round + 1;
                    } else {
                        bias = round;
                    }
                    scratch[k] = (num + bias) / width;
                }
            }
        }
        for (int k = 0; k < count; k++) {
            values[k] = scratch[k];
        }
        CurveBase.refresh(this);
    }
}
