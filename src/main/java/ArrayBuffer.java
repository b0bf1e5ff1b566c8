/**
 * Holds an int array with count and limit fields; the no-argument constructor and a zero capacity
 * both leave items null.
 */
public final class ArrayBuffer {
  public int count;

  public int capacityLimit;

  public int[] items = null;

  public ArrayBuffer() {
    this.capacityLimit = 0x20;
  }

  public ArrayBuffer(int capacity, int capacityLimit) {
    this.capacityLimit = capacityLimit;
    if (capacity != 0) {
      this.items = new int[capacity];
    }
  }
}
