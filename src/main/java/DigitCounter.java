/**
 * Counts denominations for an amount. Slot 9 takes each 50000, then for digit position e slot 2e
 * counts units of 10^e and slot 2e+1 counts fives; 1270 puts 1 in slot 6, 2 in slot 4, 1 in slot 3
 * and 2 in slot 2.
 */
public final class DigitCounter {
    public static void splitDenominations(int amount, int[] thresholds) {
        for (int k = 0; k < thresholds.length; k++) {
            thresholds[k] = 0;
        }
        int d = 50000;
        while (amount >= d) {
            thresholds[9]++;
            amount -= d;
        }
        int exp = 0;
        while (amount > 0) {
            int q = amount / 10;
            int r = amount - q * 10;
            if (r >= 5) {
                thresholds[1 + exp * 2]++;
                r -= 5;
            }
            if (r > 0) {
                thresholds[exp * 2] += r;
            }
            amount = q;
            exp++;
        }
    }
}
