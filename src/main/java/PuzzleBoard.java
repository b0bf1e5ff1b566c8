/**
 * Runs a three-reel symbol board on Slider, storing each reel's rows 0 to 9 through
 * ByteLayoutEngine.setGridCell. moveBy advances a step kept in moveLimit. Step 3 shifts rows 7 to
 * 9 into rows 0 to 2 and refills the reels, and step 4 scores the palette rows in release, then
 * sets phase 6. turn records a row of three 9s and drives isJackpot, bind and the release bonus.
 */
public final class PuzzleBoard extends Slider {

    public boolean autoFill;
    public int turn;
    public int moveLimit;
    public int winMask;
    public int[] cells;

    public PuzzleBoard(Holder node) {
        super(node);
        this.moveLimit = 5;
        this.cells = null;
        this.turn = 2;
        this.cells = new int[30];

        // Seeds rows 7, 8 and 9 of every reel with 8, 9 and 7, so the first spin has symbols to
        // move into rows 0 to 2.
        for (int i = 0; i < 3; ++i) {
            ByteLayoutEngine.setGridCell(i, 7, 8, this);
            ByteLayoutEngine.setGridCell(i, 8, 9, this);
            ByteLayoutEngine.setGridCell(i, 9, 7, this);
        }

    }

    public final void fire() {
        if (this.phase == 5) {
            this.handleEvent((ScriptNode) null, 8, this.moveLimit);
        } else {
            super.fire();
        }

    }

    public final boolean handleMessage(int command, int argument) {
        boolean result = false;
        // The argument packs row*100+pattern with the row counted from 1. For example, 307 gives
        // row 2 and pattern 7, which puts symbol 6 on all three reels. Pattern 0 turns autoFill
        // off, and patterns above 12 give 2, 6, 4.
        if (command == 21) {
            int row = argument / 100 - 1;
            int pattern = argument % 100;
            this.autoFill = true;
            if (row >= 0 && row <= 4) {
                int c0 = -1;
                int c1 = -1;
                int c2 = -1;
                switch (pattern) {
                    case 0:
                        this.autoFill = false;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        c0 = pattern - 1;
                        c1 = pattern - 1;
                        c2 = pattern - 1;
                        break;
                    case 11:
                        c0 = 9;
                        c1 = 6;
                        c2 = 9;
                        break;
                    case 12:
                        c0 = 9;
                        c1 = 9;
                        c2 = 8;
                        break;
                    default:
                        c0 = 2;
                        c1 = 6;
                        c2 = 4;
                        break;
                }

                if (this.autoFill) {
                    ByteLayoutEngine.setGridCell(0, ByteLayoutEngine.mapCode(row, 0), c0, this);
                    ByteLayoutEngine.setGridCell(1, ByteLayoutEngine.mapCode(row, 1), c1, this);
                    ByteLayoutEngine.setGridCell(2, ByteLayoutEngine.mapCode(row, 2), c2, this);
                }
            }
            // Command 21 counts as handled for any row or pattern, so the short-circuit below then
            // skips super.handleMessage.
            result = true;
        }

        result = result || super.handleMessage(command, argument);
        return result;
    }

    public final boolean isPending() {
        if (this.moveLimit >= 3 && !super.isPending()) {
            return false;
        }
        return true;
    }

    public final void rewind() {
        this.winMask = 0;
        this.turn = 2;
        this.moveLimit = 2;
        this.fire();
        super.rewind();
    }

    public final int computeScore() {
        int rows;
        if (this.index == 3) {
            rows = 1;
        } else {
            rows = ByteLayoutEngine.getPaletteSize(this);
        }

        return rows * ByteLayoutEngine.readHeight(this);
    }

    public final boolean isMoving() {
        return this.isSettled() && this.isJackpot();
    }

    public final boolean isSingle() {
        return ByteLayoutEngine.isBitSet(2, this);
    }

    public final boolean isJackpot() {
        // turn starts at 2. release sets it to 0 or 1 only on a row of three 9s, and otherwise it
        // keeps its value until rewind.
        return this.turn == 0;
    }

    public final int getPosition() {
        return super.getValue(2);
    }

    public final void setValue(int value) {
        super.putValue(2, value);
    }

    public final void bind(ScriptNode node) {
        ByteLayoutEngine.updateCounters(this, 2, node);
        if (this.isJackpot()) {
            // Entry 4 of the bound node grows by one per jackpot bind and stops at 99999999.
            int count = ByteLayoutEngine.getIntEntry0(4, node) + 1;
            if (99999999 < count) {
                count = 99999999;
            }

            ByteLayoutEngine.setIntArray0(4, count, node);
        }

    }

    public final void release() {
        int total = 0;

        for (int row = ByteLayoutEngine.getPaletteSize(this) - 1; row >= 0; --row) {
            int h0 = ByteLayoutEngine.getGridCell(0, ByteLayoutEngine.mapCode(row, 0), this);
            int h1 = ByteLayoutEngine.getGridCell(1, ByteLayoutEngine.mapCode(row, 1), this);
            int h2 = ByteLayoutEngine.getGridCell(2, ByteLayoutEngine.mapCode(row, 2), this);
            int score = 0;
            int[] counts = new int[10];

            for (int i = 0; i < counts.length; ++i) {
                counts[i] = 0;
            }

            ++counts[h0];
            ++counts[h1];
            ++counts[h2];
            // The checks run in this order, so the first match wins, and three 0s or three 1s
            // score nothing. For example, 9, 9, 4 scores 5, while 9, 4, 9 fails that test and
            // scores 3 because the first reel is 9.
            if (counts[9] == 3) {
                // Three 9s count as a jackpot (turn 0) only when the height equals this class's
                // clampLimit; otherwise turn becomes 1.
                if (ByteLayoutEngine.readHeight(this) == this.clampLimit()) {
                    this.turn = 0;
                } else {
                    this.turn = 1;
                }
                score = 175;
            } else if (counts[8] == 3) {
                score = 150;
            } else if (counts[7] == 3) {
                score = 100;
            } else if (counts[2] == 3) {
                score = 10;
            } else if (counts[5] == 3) {
                score = 30;
            } else if (counts[6] == 3) {
                score = 75;
            } else if (counts[4] == 3) {
                score = 20;
            } else if (counts[3] == 3) {
                score = 10;
            } else if (counts[9] == 2 && 9 != h2) {
                score = 5;
            } else if (counts[9] >= 1 && 9 == h0) {
                score = 3;
            }

            if (score > 0) {
                total += score;
                // Bit n of winMask marks palette row n as a winner; winMask is cleared only in
                // rewind.
                this.winMask |= 1 << row;
            }
        }

        // For example, rows scoring 5 and 10 at position 4 pay 60, plus getMaxValue of the base
        // value on a jackpot.
        int mul = total * this.getPosition();
        if (this.isJackpot()) {
            mul += ByteLayoutEngine.getMaxValue(this.getBaseValue());
        }

        ByteLayoutEngine.advanceTime(mul, this);
    }

    public final int getDifficulty() {
        // Uses the superclass limit, not the per-row limit below; getPosition must not be 0. For
        // example, 120 / 10 = 12 is capped to 5.
        int diff = super.clampLimit() / this.getPosition();
        if (diff < 1) {
            diff = 1;
        } else if (diff > 5) {
            diff = 5;
        }

        return diff;
    }

    public final int lengthFor(int arg0) {
        if (arg0 == 3) {
            return 10;
        }
        return super.lengthFor(arg0);
    }

    public final int minValue() {
        return 1;
    }

    public final int clampLimit() {
        int min = this.minValue();
        // Splits the superclass limit across the palette rows, never going below 1. For example,
        // 100 over 3 rows gives 33, while 2 over 3 rows gives 0, which is raised to 1. The palette
        // size must be nonzero.
        int limit = super.clampLimit() / ByteLayoutEngine.getPaletteSize(this);
        if (min > limit) {
            limit = min;
        }

        return limit;
    }

    public final void reset2() {
        ByteLayoutEngine.setLimit(2, this);
    }

    public final void clearOffset() {
        this.moveBy(0);
    }


    public final void clampToRange() {
        super.clampToRange();
        int difficulty = this.getDifficulty();
        // readSection is called with the difficulty only when the palette size exceeds it.
        if (ByteLayoutEngine.getPaletteSize(this) > difficulty) {
            ByteLayoutEngine.readSection(difficulty, this);
        }

    }

    public final void seek(int amount) {
        // delta is the score before minus the score after. For example, going from height 10 to 20
        // over 3 rows gives 30 - 60 = -30, which goes to the ledger and into netChange.
        int before = this.computeScore();
        super.seek(amount);
        int delta = before - this.computeScore();
        ByteLayoutEngine.recordChange(delta, this.ledger);
        this.netChange = delta + this.netChange;
    }

    public final void moveBy(int command) {
        if (!ByteLayoutEngine.updateState(this)) {
            int step = this.moveLimit;
            // Commands 46, 65 and 47/48/64 force steps 0, 1 and 2. Any other command, including 0
            // from clearOffset, moves one past moveLimit, so 2 becomes 3 (spin) and 3 becomes 4
            // (score).
            if (46 == command) {
                step = 0;
            } else if (47 == command || 48 == command || 64 == command) {
                step = 2;
            } else if (65 == command) {
                step = 1;
            } else {
                ++step;
            }

            switch (step) {
                case 3:
                    for (int reel = 0; reel < 3; ++reel) {
                        boolean[] free = new boolean[10];
                        int slot = 0;

                        while (slot < free.length) {
                            free[slot++] = true;
                        }

                        // The previous rows 7 to 9 become rows 0 to 2, and their symbols are
                        // marked as used.
                        for (slot = 0; slot <= 2; ++slot) {
                            int symbol = ByteLayoutEngine.getGridCell(reel, 7 + slot, this);
                            ByteLayoutEngine.setGridCell(reel, slot, symbol, this);
                            free[symbol] = false;
                        }

                        if (!this.autoFill) {
                            // pick the next symbols from the cumulative weight table of this reel
                            for (slot = 7; slot <= 9; ++slot) {
                                int base = reel;
                                short roll = ByteLayoutEngine.randomShort((short) 1, (short) 10000);
                                int symbol = 9;

                                for (int l = 0; l < 9; ++l) {
                                    // Reel r reads levels[r*10] to levels[r*10+8]. The first entry
                                    // at or above the roll picks the symbol, and a roll above all
                                    // nine gives 9.
                                    if (roll <= ByteLayoutEngine.levels[base * 10 + l]) {
                                        symbol = l;
                                        break;
                                    }
                                }

                                ByteLayoutEngine.setGridCell(reel, slot, symbol, this);
                                free[symbol] = false;
                            }
                        }

                        // Rows 3 to 6 take the lowest unused symbols in ascending order. At most
                        // six symbols are marked as used, so all four rows always get a value.
                        slot = 3;

                        for (int i = 0; i < 10 && slot <= 6; ++i) {
                            if (free[i]) {
                                ByteLayoutEngine.setGridCell(reel, slot, i, this);
                                ++slot;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // The step is stored before fire, and step 4 fires a second time after scoring.
            this.moveLimit = step;
            this.fire();
            if (step == 4) {
                this.release();
                this.phase = 6;
                this.fire();
            }

        }
    }
}
