/*
 * Holds shared static state for the game and lays out short text and counters stored on script
 * nodes. refreshPiles redraws up to three pile totals on a board, picks a label form, resizes the
 * hand and panel to fit the label, and caches totals in board.totals so unchanged piles are
 * skipped. handleAction turns key codes into frame selection or a stepped scroll value. wrapText
 * cuts a node's text at separators and moveFocus moves a list selection or scrolls to the next
 * item. updateCounters keeps clamped per-index statistics, and layoutLine centres or pads one
 * label line.
 */
import java.util.Vector;

public final class ByteLayoutEngine {

	public static byte[] codeTable;
	public static ScriptNode sn0;
	public static Vector v0;
	public static StackPile sp0;
	/**
	 * Thirty entries in three runs of ten; each run climbs and ends at 10000.
	 */
	public static int[] levels = { 0, 0, 1600, 3200, 4700, 6000, 7000, 7500, 7900,
	10000, 700, 1500, 2900, 4500, 6000, 7300, 8100, 8700, 9100, 10000, 700, 1400,
	2900, 4400, 5400, 6500, 7700, 8900, 9700, 10000, };
	public static boolean paused;
	public static hrcc mainMidlet;
	public static Object obj;
	public static ScriptNode sn1;
	public static Canvas2 gameMidlet;
	public static int[] intArray00;
	public static GameScreen gameScreen;
	public static hrcc canvas2;
	public static boolean enabled = true;

	static {
		paused = true;
		// These tables are built but never stored.
		byte[] bytes0 = { -1, 0 };
		byte[] bytes1 = { 1, -1 };
		byte[] bytes2 = { 1, -1 };
		byte[] bytes3 = { 1, -1 };
		byte[] bytes4 = { 2, 2, -1, 2 };
		byte[] bytes5 = { 13, 3, 13, 8, 14, 14, 13, 3, -1, 14, 3, 8,
		13, 8, 13, 13, 13, 13, 13, };
		byte[] bytes6 = { 4, 4, 4, 4, -1, 3, 4, 4 };
		byte[] bytes7 = { 1, -1, 1, 2, 1, 1, 1, 1 };
		byte[] bytes8 = { -1, 0 };
		byte[] bytes9 = { 1, -1, 1 };
		obj = new Object();
		sn0 = new ScriptNode(59);
		v0 = new Vector(3);
		intArray00 = new int[8];
		codeTable = new byte[] {
		44, 22, -1, -1, 13, -1, -1, -1, -1, -1,
		-1, -1, 31, 68, 13, 68, -1, -1, -1, -1,
		-1, -1, -1, -1, 31, -1, -1, 93, 93, -1,
		22, 13, -1, -1, -1, -1, -1, -1, 13, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, 106, -1, 13, -1, 82, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, 72,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, 31, -1, -1, -1, -1, -1, -1, 31, -1,
		22, -1, 1, -1, 22, -1, -1, -1, -1, -1,
		81, -1, -1, -1, -1, 31, 43, };
	}

	/**
	 * Walks piles from index 2 down to 0. totals[i] caches the last shown value and totals[3 + i]
	 * the last full total, so a pile is only redrawn when one of them changes. The panel's flag is
	 * still set from hasEntry on every pass, even when nothing is redrawn.
	 */
	public static void refreshPiles(boolean animate, Board board) {
		BlackjackPlayer blackjackPlayer = board.player;
		for (int i = 2; i >= 0; i--) {
			ScriptNode pile = blackjackPlayer.getChild(i);
			int total = pile != null ? countTokens(true, true, pile) : 0;
			boolean hasEntry = total > 0;
			if (hasEntry) {
				boolean overLimit = readFlagValue(false, pile) > 21;
				boolean showFull = false;
				// Pile 2 shows its full value only once state3 is above 25.
				if (i == 2) {
					showFull = blackjackPlayer.state3 > 25;
				} else if (i >= blackjackPlayer.playerHand.getMode()) {
					// The checks below come down to showFull = state3 >= 22 for piles at or above
					// the hand's mode. Piles below the mode always show in full.
					int state = blackjackPlayer.state3;
					showFull = state >= 22 && state <= 25;
					if (!showFull && blackjackPlayer.state3 <= 25) {
						showFull = false;
					} else {
						showFull = true;
					}
				} else {
					showFull = true;
				}
				// A hidden pile shows the partial count; a full pile over 21 shows 0. For example,
				// total 18 with a hidden count of 10 gives shown 10, drawn as "10/18".
				int shown = !showFull ? countTokens(false, true, pile) : !overLimit ? total : 0;
				if (shown != board.totals[0 + i] || total != board.totals[3 + i]) {
					ByteBlock byteBlock;
					if (showFull && readFlagValue(false, pile) > 21) {
						byteBlock = board.marks[0];
					} else if (showFull && ((i == 2 && isWrapper(pile))
					|| (i == 0 && isWrapper(board.player.playerHand)))) {
						byteBlock = board.marks[1];
					} else if (!showFull && shown != total) {
						byteBlock = new ByteBlock(shown);
						appendBytes(stringToBuffer("/").data, byteBlock);
						appendBytes(new ByteBlock(total).data, byteBlock);
					} else {
						byteBlock = new ByteBlock(total);
					}
					// The width is measured before the sequence is assigned; the panel is made 6
					// wider than the hand.
					int length = readLength(byteBlock, (ScriptNode) board.hands[i].slots[4]);
					assignSequence(byteBlock, board.hands[i]);
					setRange((short) length, getShortAt1(board.hands[i]),
					board.hands[i]);
					setRange((short) (length + 6), getShortAt1(board.panels[i]),
					board.panels[i]);
					// Bust piles start timers[i]; all others start timers[3 + i].
					if (animate) {
						if (showFull && overLimit) {
							board.timers[0 + i].start();
						} else {
							board.timers[3 + i].start();
						}
					}
					board.totals[0 + i] = shown;
					board.totals[3 + i] = total;
				}
			}
			applyFlag(hasEntry, board.panels[i]);
		}
	}

	public static void handleAction(int type, int code, Scene scene) {
		// Outside mode 4, type 4 means forward; in mode 4, type 1 does. In both, -120 selects
		// frame 1, -121 frame 0 and -119 steps, while any other code does nothing. A hand whose
		// count is 2 ignores every code.
		if (scene.mode != 4) {
			boolean forward = type == 4;
			CountingHand countingHand = forward ? scene.scrollBar : scene.titleBar;
			if (countingHand.count != 2) {
				if (code == -120) {
					selectFrame(1, countingHand);
					return;
				}
				if (code == -121) {
					selectFrame(0, countingHand);
					return;
				}
				if (code != -119) {
					return;
				}
				StageActor stageActor = (StageActor) scene.slots[5];
				// Outside mode 4 a step moves the palette position by one.
				seekTo(forward ? getPaletteSize((PuzzleBoard) stageActor.screen) + 1 : getPaletteSize(
				(PuzzleBoard) stageActor.screen) - 1, (PuzzleBoard) stageActor.screen);
				fitContent(stageActor.painter);
				return;
			}
			return;
		}
		boolean forward2 = type == 1;
		CountingHand countingHand2 = forward2 ? scene.scrollBar : scene.titleBar;
		if (countingHand2.count != 2) {
			if (code == -121) {
				selectFrame(0, countingHand2);
				return;
			}
			if (code == -120) {
				selectFrame(1, countingHand2);
				return;
			}
			if (code != -119) {
				return;
			}
			StageActor stageActor2 = (StageActor) scene.slots[5];
			int value = stageActor2.screen.getValue();
			Scene painter = stageActor2.painter;
			int i = 0;
			int step = -1;
			// counts[0..8] are band upper bounds. A value sitting on a band edge moves into the
			// neighbouring band in the step direction. A later match overwrites an earlier one.
			while (i < 9) {
				int lower = i == 0 ? 0 : painter.counts[i - 1];
				int upper = painter.counts[i];
				if (value >= lower && value <= upper) {
					step = value == lower && !forward2 ? i - 1
					: value == upper && forward2 ? i + 1 : i;
				}
				i++;
			}
			// A value outside every band falls back to band 8 if above counts[8], else band 0.
			if (step < 0) {
				step = value > painter.counts[8] ? 8 : 0;
			}
			int weight = painter.weights[step];
			// Snaps to the next multiple of the band's weight, so weight must be nonzero. With
			// weight 50: forward from 120 gives 150, back from 120 gives 100, back from 100 gives
			// 50.
			int target = forward2 ? ((value / weight) * weight) + weight
			: ((((value - 1) / weight) + 1) * weight) - weight;
			if (forward2) {
				int limit = stageActor2.screen.getMaximum();
				// Only forward steps are clamped to the maximum.
				if (target > limit) {
					target = limit;
				}
			}
			stageActor2.screen.setValue(target);
			fitWidth(stageActor2.painter);
		}
	}

	/**
	 * Returns null when count is zero or less. Otherwise it fills one entry per piece until no
	 * text is left after the cursor. Text comes from slot 3, the separator from slot 2, and int 0
	 * is the read cursor.
	 */
	public static ByteBlock[] wrapText(ScriptNode sn, int count, ScriptNode label) {
		ByteBlock[] byteBlockArr;
		if (count > 0) {
			byteBlockArr = new ByteBlock[count];
		} else {
			return null;
		}
		int i = 0;
		while (true) {
			boolean found = false;
			ByteBlock text = (ByteBlock) sn.slots[3];
			int position = getInt(0, sn);
			int textLength = nullTermLength(text.data);
			int separatorLength = nullTermLength(((ByteBlock) sn.slots[2]).data);
			boolean first = true;
			// Looks for something left to emit: a non-separator at p, or, when short entry 0 is
			// nonzero, a second separator. With that entry nonzero, back-to-back separators yield
			// an empty piece; with it zero, runs of them are skipped.
			for (int p = position; p < textLength && !found; p += separatorLength) {
				if (matchesBytes(text.data, p, separatorLength, sn)) {
					if (first) {
						first = getShortEntry(0, sn) == 0;
					} else {
						found = true;
					}
				} else {
					found = true;
				}
			}
			if (!found) {
				return byteBlockArr;
			}
			ByteBlock line = new ByteBlock();
			byte[] textData = ((ByteBlock) sn.slots[3]).data;
			int sepLength = nullTermLength(((ByteBlock) sn.slots[2]).data);
			int dataLength = nullTermLength(((ByteBlock) sn.slots[3]).data);
			int end = getInt(0, sn) - 1;
			boolean leading = true;
			// Advances end to the next separator. Separators at the cursor itself are consumed by
			// moving the cursor past them.
			while (true) {
				if (end >= dataLength) {
					break;
				}
				end++;
				if (matchesBytes(textData, end, sepLength, sn)) {
					if (getInt(0, sn) != end || !leading) {
						break;
					}
					leading = getShortEntry(0, sn) == 0;
					setInt(0, getInt(0, sn) + sepLength, sn);
					end += sepLength - 1;
				}
			}
			ByteBlock piece = new ByteBlock((ByteBlock) sn.slots[3], getInt(0, sn),
			end - getInt(0, sn));
			// The cursor is left on the separator that ended this piece, where the next pass
			// starts.
			setInt(0, end, sn);
			int start = 0;
			int last = nullTermLength(piece.data) - 1;
			// Trims spaces (byte 32) from both ends.
			while (start <= last
			&& piece.data[start] == 32) {
				start++;
			}
			while (start <= last
			&& piece.data[last] == 32) {
				last--;
			}
			appendTo(sliceBuffer(start, (last - start) + 1, piece), line);
			int next = i + 1;
			byteBlockArr[i] = line;
			i = next;
		}
	}

	public static void moveFocus(int direction, boolean commit, ListBox listBox) {
		int i = -1;
		// For kind 1, flag bit 2 wraps around and bit 1 skips items whose short entry 9 is zero.
		// Without wrapping, running off an end steps back to the edge item. If that edge item is
		// skippable, the current selection is kept.
		if (listBox.kind == 1) {
			int start = listBox.selected;
			int target = start;
			int total = listBox.count;
			boolean wraps = (listBox.flags & 2) != 0;
			boolean skipUnset = (listBox.flags & 1) != 0;
			do {
				target += direction;
				int unwrapped = target;
				if (target < 0) {
					target = total - 1;
				}
				if (target >= total) {
					target = 0;
				}
				if (wraps) {
					if (target == start) {
						break;
					}
				} else if (target != unwrapped) {
					// Example: count 5, selected 4, direction 1, no wrap: target wraps to 0,
					// unwrapped stays 5, so target goes back to 4.
					target = unwrapped - direction;
					if (skipUnset && getShortEntry(9, listBox.items[target]) == 0) {
						target = listBox.selected;
					}
					break;
				}
			} while (skipUnset && getShortEntry(9, listBox.items[target]) == 0);
			if (commit) {
				// selected is synced to index before the commit call takes the new target.
				if (listBox.index != listBox.selected) {
					listBox.selected = listBox.index;
				}
				moveFocusCommit(target, true, true, false, listBox);
				return;
			}
			listBox.selected = target;
			return;
		}
		// Other kinds scan in the step direction for the first leaf-flagged item whose offset from
		// the thumb lies that way. The y offset is checked when horizontal, the x offset
		// otherwise.
		short[] offset = new short[2];
		ScriptNode[] items = listBox.items;
		if (direction == 1) {
			for (int idx = 0; idx < listBox.count; idx++) {
				computeOffset(offset, items[idx], true, listBox.thumb);
				if (listBox.horizontal && offset[1] > 0
				|| !listBox.horizontal && offset[0] > 0) {
					if (hasLeafFlag(items[idx])) {
						i = idx;
						break;
					}
				}
			}
		} else {
			for (int idx = listBox.count - 1; idx >= 0; idx--) {
				computeOffset(offset, items[idx], false, listBox.thumb);
				if (listBox.horizontal && offset[1] < 0
				|| !listBox.horizontal && offset[0] < 0) {
					if (hasLeafFlag(items[idx])) {
						i = idx;
						break;
					}
				}
			}
		}
		if (i >= 0) {
			if ((items[i] instanceof ScriptNode)
			&& containsByte(((ScriptNode) items[i]).attributes, (byte) 38)) {
				addOffset((short) 0, (short) (direction * readNested(items[i])), listBox.thumb);
			} else {
				updateBounds(items[i], direction == 1, listBox.thumb);
			}
			updateScrollLimits(listBox);
			dispatchEvent(listBox, -111, 0, listBox);
		}
	}

	/**
	 * Per index: slot 4 counts calls, slot 5 active calls, slot 2 sums accum, slot 1 keeps the
	 * largest gain and slot 3 the best streak. Stat 6 totals gains, stat 7 losses, stat 0 is the
	 * current streak and stat 1 the last index. Every value is clamped to ±99999999.
	 */
	public static void updateCounters(Slider slider, int i, ScriptNode sn) {
		boolean active = slider.isActive();
		int delta = slider.accum;
		((int[]) sn.slots[4])[i] = 99999999 < ((int[]) sn.slots[4])[i] + 1 ? 99999999 : ((int[]) sn.slots[4])[i]
		+ 1;
		if (active) {
			((int[]) sn.slots[5])[i] = 99999999 < ((int[]) sn.slots[5])[i] + 1 ? 99999999
			: ((int[]) sn.slots[5])[i] + 1;
		}
		((int[]) sn.slots[2])[i] = -99999999 > ((int[]) sn.slots[2])[i]
		+ delta ? -99999999
		: 99999999 < ((int[]) sn.slots[2])[i] + delta ? 99999999
		: ((int[]) sn.slots[2])[i] + delta;
		if (delta > 0) {
			if (delta > ((int[]) sn.slots[1])[i]) {
				((int[]) sn.slots[1])[i] = delta;
			}
			int gained = getStat(6, sn) + delta;
			setStat(6, 99999999 < gained ? 99999999 : gained, sn);
		} else {
			int lost = getStat(7, sn) - delta;
			setStat(7, 99999999 < lost ? 99999999 : lost, sn);
		}
		int streak;
		// An inactive call resets the streak; an active one continues it only for the same index
		// as the previous call. Three active calls in a row on index 2 give a streak of 3.
		if (!active) {
			streak = 0;
		} else if (getStat(1, sn) != i) {
			streak = 1;
		} else {
			streak = getStat(0, sn) + 1;
			if (99999999 < streak) {
				streak = 99999999;
			}
		}
		setStat(0, streak, sn);
		if (getStat(0, sn) > ((int[]) sn.slots[3])[i]) {
			((int[]) sn.slots[3])[i] = getStat(0, sn);
		}
		// Stored last so the next call compares against this index.
		setStat(1, i, sn);
	}

	private static void layoutLine(ByteBlock byteBlock, ScriptNode sn) {
		// Layout is done between finish and start; start is skipped when centring by offset
		// without the high flag.
		sn.finish();
		ByteBlock padded = new ByteBlock();
		appendBytes(byteBlock.data, padded);
		ScriptNode labelNode = (ScriptNode) sn.slots[7];
		ScriptNode fontNode = (ScriptNode) labelNode.slots[4];
		int length = readLength(byteBlock, fontNode);
		// Short entry 10 is set when the text is more than 10 narrower than width (layout int 4).
		setShortEntry(10, (short) (length < getLayoutInt(4, sn) - 10 ? 1 : 0), sn);
		boolean lowFlag = (getLayoutInt(6, sn) & 1) != 0;
		boolean highFlag = (getLayoutInt(6, sn) & 2) != 0;
		boolean useOffset = (getShortEntry(10, sn) != 0 && lowFlag);
		boolean restart = !(useOffset && !highFlag);
		setShortEntry(9, (short) (getShortEntry(10, sn) != 0 && highFlag ? 1 : 0), sn);
		int spare = getLayoutInt(4, sn) - length;
		if (getShortEntry(9, sn) != 0) {
			// With the high bit, layout int 3 gets half the spare width.
			setLayoutInt(3, spare >> 1, sn);
		}
		if (useOffset) {
			setRangeAlt((short) (spare >> 1), getShortAt3(labelNode), labelNode);
		} else {
			updateCursor((short) getLayoutInt(4, sn), sn);
			// Pads with spaces on both sides unless short entry 9 is set or the node is compact.
			// padCount is width / (2 × space width), or spare / space width when the text fits.
			// For width 100, text 60 and space 5, that gives 8 spaces per side.
			if (getShortEntry(9, sn) == 0 && !isCompact(sn)) {
				ByteBlock space = new ByteBlock(stringToBuffer(" "));
				int measureSpan = measureSpan(space, 0, 1, false, fontNode);
				int padCount = getLayoutInt(4, sn) / (measureSpan << 1);
				if (getShortEntry(10, sn) != 0) {
					padCount = spare / measureSpan;
				}
				ByteBlock padding = new ByteBlock();
				for (int i = 0; i < padCount; i++) {
					appendBytes(space.data, padding);
				}
				appendBytes(padding.data, padded);
				appendBytes(byteBlock.data, padded);
				appendBytes(padding.data, padded);
			}
		}
		// The label's range is set to the padded text's width.
		setRange((short) readLength(padded, fontNode), getShortAt1(labelNode), labelNode);
		assignSequence(new ByteBlock(padded), labelNode);
		applyFlag(true, labelNode);
		if (restart) {
			sn.start();
		}
	}
}
