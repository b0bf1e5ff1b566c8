/**
 * Keeps one count, pushes it into node state through setCount, and draws it as a number using
 * layout fields 1 to 6 with the node in cards. load reads cards and the count from a Context,
 * while apply with code 7 exchanges the count through a SampleFilter's output array; other codes
 * go to the superclass.
 */
public final class CountingHand extends ScriptNode {
   public int count;
   public int[] counts;
   public ScriptNode cards;


   public CountingHand() {
      super(14);
      this.counts = new int[1];
   }

   public final void apply(int code, boolean on, SampleFilter writes) {
      int[] values;
      // With on, output[0] plus output[4] when flagA is nonzero goes to setCount, e.g. 5 and 3
      // give 8; with off, count is written into output[4].
      if(code == 7) {
         int currentCounts;
         if(on) {
            values = this.counts;

            for(currentCounts = 0; currentCounts < 1; ++currentCounts) {
               values[currentCounts] = writes.output[currentCounts];
               if(writes.flagA != 0) {
                  values[currentCounts] += writes.output[4 + currentCounts];
               }
            }

            ByteLayoutEngine.setCount(values[0], this);
         } else {
            currentCounts = this.count;
            values = new int[1];
            values[0] = currentCounts;

            for(int j = 0; j < 1; ++j) {
               writes.output[4 + j] = values[j];
            }
         }
      } else {
         super.apply(code, on, writes);
      }

   }

   public final void draw(Canvas2 dst) {
      // Draws nothing until load has set cards.
      if(this.cards != null) {
         ScriptNode cards = this.cards;
         ByteLayoutEngine.drawNumber(this.count, dst, ByteLayoutEngine.getField(2, this), ByteLayoutEngine.getField(3, this), ByteLayoutEngine.getField(4, this), ByteLayoutEngine.getField(1, this), ByteLayoutEngine.getField(5, this) != 0, ByteLayoutEngine.getField(6, this) != 0, cards);
      }

   }

   public final void load(Context transcript) {
      this.slots[3] = null;
      super.load(transcript);
      this.cards = (ScriptNode)ByteLayoutEngine.readNode((byte)37, true, false, transcript);
      this.count = ByteLayoutEngine.readCount(transcript.payload);
      ByteLayoutEngine.setCount(this.count, this);
   }
}
