/**
 * Builds a 156-card shoe of three packs, each of 13 ranks by 4 suits encoded through CellBits with
 * group 0, then shuffles it with a clock-seeded generator.
 */
public final class Deck {
    public short[] cards = null;
    public int cardCount;

    public Deck() {
        cards = new short[156];
        cardCount = 156;
        initCards(this);
        shuffle(this);
    }

    public static void shuffle(Deck deck) {
        // The seed goes into the shared context because RandomUtil reads and advances it there on
        // every draw.
        int seed = (int) System.currentTimeMillis();
        hrcc.context.randomSeed = seed;

        // Position i swaps with a random j in [i, 155]; the last card has no choice left, so the
        // loop stops at 154.
        for (int i = 0; i < 155; i++) {
            short j = RandomUtil.randomShort((short) i, (short) 155);
            short tmp = deck.cards[i];
            deck.cards[i] = deck.cards[j];
            deck.cards[j] = tmp;
        }
        deck.cardCount = 156;
    }

    public static void initCards(Deck deck) {
        int idx = 0;

        for (int pack = 0; pack < 3; pack++) {
            for (int value = 0; value < 13; value++) {
                // This loop order puts a card at index pack*52 + value*4 + suit, so pack 1, value
                // 2, suit 3 lands at 63.
                for (int suit = 0; suit < 4; suit++) {
                	 // 设置花色
                    short card = CellBits.setSuit((short) 0, suit);
                    // 设置牌值
                    card = CellBits.setRank(card, value);
                    // 牌堆索引设为0
                    card = CellBits.setGroup(card, 0);
                    deck.cards[idx++] = card;
                }
            }
        }
    }
}
