/**
 * Mutable holder for one int, zero unless a starting value is given.
 */
public final class IntBox {
  public int value;

  public IntBox() {}

  public IntBox(int initialValue) {
    value = initialValue;
  }
}
