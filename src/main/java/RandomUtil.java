/**
 * Draws bounded values from one linear congruential generator whose state is the shared context's
 * randomSeed. Every draw advances that state, so the seed set by Deck.shuffle fixes the sequence
 * that follows.
 */
public final class RandomUtil {
    public static short randomShort(short minInclusive, short maxInclusive) {
        if (maxInclusive == minInclusive)
            return minInclusive;
        // Requires max >= min: with a raw value of 20000, randomShort(150, 155) gives 150 + 20000
        // % 6 = 152.
        return (short) (minInclusive + nextRandom(true) % (maxInclusive - minInclusive + 1));
    }

    public static int randomInt(int minInclusive, int maxInclusive) {
        if (maxInclusive == minInclusive)
            return minInclusive;
        return minInclusive + nextRandom(false) % (maxInclusive - minInclusive + 1);
    }

    // 线性同余随机数：false 取 64 位结果的高位，true 取 32 位结果的第 16 到 30 位
    private static int nextRandom(boolean sixteenBit) {
        int seed = hrcc.context.randomSeed;
        int val;
        if (!sixteenBit) {
            AppContext app = hrcc.context;
            // The long literal makes the product exact in 64 bits before the high half is taken.
            long next = seed * 214013L + 2531011L;
            val = (int) (next >> 32) & 0x7FFFFFFF;
            app.randomSeed = (int) next;
        } else {
            AppContext app = hrcc.context;
            int next = seed * 214013 + 2531011;
            val = (next >> 16) & 0x7FFF;
            app.randomSeed = next;
        }
        return val;
    }
}
