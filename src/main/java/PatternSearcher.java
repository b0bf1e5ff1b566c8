/**
 * Counts occurrences of a pattern in a zero-terminated byte string from a start offset, counting
 * back-to-back matches once unless overlapping is set; the public constructor always leaves it
 * false.
 */
public final class PatternSearcher {
    public int start;
    public ByteString text;
    public boolean overlapping;
    public ByteString pattern;

    public PatternSearcher(ByteString text, ByteString pattern) {
        this(text, pattern, false);
    }

    private PatternSearcher(ByteString text, ByteString pattern, boolean overlapping) {
        this.text = new ByteString(text);
        this.pattern = new ByteString(pattern);
        this.overlapping = overlapping;
    }

    public static int countMatches(PatternSearcher searcher) {
        int count = 0;
        int textLength = ByteUtil.lengthOf(searcher.text.bytes);
        int patternLength = ByteUtil.lengthOf(searcher.pattern.bytes);
        ByteString text = searcher.text;
        boolean inMatch = false;
        // Scans positions start + 1 through start + textLength; reaching the terminator outside a
        // match adds one and stops.
        for (int i = 1; i < textLength + 1; i++) {
            if (text.bytes[searcher.start + i] == 0 && !inMatch) {
                count++;
                break;
            }
            if (matchAt(text.bytes, searcher.start + i, patternLength, searcher)) {
                if (!inMatch || searcher.overlapping) {
                    count++;
                }
                // Jumps past the match so its bytes are not scanned again.
                i += patternLength - 1;
                inMatch = true;
            } else {
                inMatch = false;
            }
        }
        return count;
    }

    public static boolean matchAt(byte[] bytes, int index, int length,
            PatternSearcher searcher) {
        byte[] pattern = searcher.pattern.bytes;
        // There is no bounds check: index + length must lie within bytes and within pattern.
        for (int i = 0; i < length; i++) {
            if (bytes[i + index] != pattern[i]) {
                return false;
            }
        }
        return true;
    }
}
