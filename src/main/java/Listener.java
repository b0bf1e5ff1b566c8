/**
 * Base listener whose event and change callbacks both do nothing.
 */
public class Listener {
  public void onEvent(int eventType, boolean pressed, CurveBase source) {}

  public void onChange(int oldValue, int newValue) {}
}
