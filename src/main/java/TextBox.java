/**
 * 文本框对象
 *
 */
public final class TextBox {
	public static final int EDITING = 2;
    public static final int EDITED = 3;
	 public int state;
    public TextBuffer[] pieces = null;
    public TextBuffer[] lines;
    public Panel owner;
    public int lineCount;
    public TextBuffer buffer;
    public int limit;

    public TextBox() {
        buffer = new TextBuffer();
        lines = null;
        state = 0;
    }

    /**
     * True only while state is EDITING or EDITED.
     */
    public static boolean isBusy(TextBox box) {
        if (box.state != EDITING && box.state != EDITED) {
            return false;
        }
        return true;
    }

    /**
     * Splits the searcher's text at its pattern into at most limit lines, each trimmed of spaces,
     * and moves searcher.start past each line. Unfilled entries stay null, and a limit of 0 or
     * less returns null. With pattern "," the text "a,,b" gives "a","b" normally, but "a","","b"
     * when overlapping is set, because then one separator at most is skipped before a line.
     */
    public static TextBuffer[] splitLines(PatternSearcher searcher, int limit, TextBox thisTextBox) {
        TextBuffer[] results = null;

        if (limit > 0) {
            results = new TextBuffer[limit];
            int idx = 0;

            while (true) {
                // 跳过分割字符，看后面是否还有内容
                boolean hasNext = false;
                TextBuffer buf = searcher.text;
                int start = searcher.start;
                int bufLen = TextUtil.lengthOf(buf.data);
                int patLen = TextUtil.lengthOf(searcher.pattern.data);
                boolean flag = true;

                // Probes from searcher.start in steps of the pattern length. Any non-separator
                // means more content; with overlapping set, a second separator also counts, since
                // it marks an empty line.
                for (; start < bufLen && !hasNext; start += patLen) {
                    if (PatternSearcher.matchAt(buf.data, start, patLen, searcher)) {
                        if (flag) {
                            if (!searcher.overlapping) {
                                flag = true;
                            } else {
                                flag = false;
                            }
                        } else {
                            hasNext = true;
                        }
                    } else {
                        hasNext = true;
                    }
                }
                
                // Stops when only separators remain or the array is full.
                if (!hasNext || idx >= limit) {
                    return results;
                }

                // 搜索下一个匹配点
                TextBuffer tmp = new TextBuffer();
                byte[] bytes = searcher.text.data;
                patLen = TextUtil.lengthOf(searcher.pattern.data);
                int end = TextUtil.lengthOf(searcher.text.data);
                // Starting one before searcher.start lets the pre-increment test searcher.start
                // first.
                int pos = searcher.start - 1;
                boolean flag2 = true;

                // 搜索下一个pattern
                while (pos < end) {
                	// pos先加一
                    pos++;
                    if (PatternSearcher.matchAt(bytes, pos, patLen, searcher)) {
                        // 跳过开头的分割字符
                        if (searcher.start == pos && flag2) {
                            if (!searcher.overlapping) {
                                flag2 = true;
                            } else {
                                flag2 = false;
                            }
                            searcher.start += patLen;
                            pos += patLen - 1;
                            continue;
                        }
                        // Any later match ends the line. With no match, pos runs to the end of the
                        // text and the line takes the rest; searcher.start then rests on that
                        // separator for the next round.
                        break; 
                    }
                }

                // 这一行取到 search.start至pos的子串，作为一行
                TextBuffer line = new TextBuffer(searcher.text, searcher.start, pos - searcher.start);

                // searcher跳过一整行
                searcher.start = pos;
                
                // Trims space bytes (32) only; an all-space line leaves lo past hi and slices to
                // empty.
                int lo = 0;
                int hi = TextUtil.lengthOf(line.data) - 1;

                while (lo <= hi && line.data[lo] == 32) {
                    lo++;
                }
                while (lo <= hi && line.data[hi] == 32) {
                    hi--;
                }
                TextBuffer trimmed = TextBuffer.slice(lo, hi - lo + 1, line);
                TextBuffer.copyInto(trimmed, tmp);
                results[idx++] = tmp;
            }
        }
        return results;
    }
}
