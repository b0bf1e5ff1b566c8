/**
 * Stores an int array with its dimensions, line height and offset; copyFrom fills it from
 * arguments, and setOffset stores the offset and places an element using the level state's scale.
 */
public class IndexedBuffer {
  public int width;
  public int height;
  public int[] data;
  public int lineHeight;
  public int offset;

  public IndexedBuffer() {
    data = null;
    lineHeight = 28;
  }

  public boolean isVisible() {
    return false;
  }

  public static void copyFrom(
      int appBase,
      int[] srcIndices,
      int count,
      int screenRef,
      IndexedBuffer data) {
    data.lineHeight = appBase;
    data.data = new int[count];
    data.height = count;
    data.width = screenRef;
    // srcIndices must hold at least count entries.
    for (int i = 0; i < count; i++) {
      data.data[i] = srcIndices[i];
    }
  }

  public void setOffset(int offset) {
    this.offset = offset;
    Element.place(null, 3, lineHeight, ((LevelState) hrcc.app.state).scale);
  }
}
