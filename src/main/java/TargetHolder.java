/**
 * Forwards activation, label and state changes to a target node; updateTarget does nothing unless
 * the target exists and is active.
 */
public final class TargetHolder {
  public Node target;

  public static void updateTarget(boolean active, TargetHolder holder) {
    if (holder.target != null && holder.target.active) {
      Node.apply(active, holder.target);
    }
  }

  public static void setLabel(ByteString label, TargetHolder holder) {
    TextItem.setText(label, (TextItem) Group.child(0, holder.target));
  }

  public static void setState(int state, TargetHolder holder) {
    // Any nonzero state both activates and highlights the target.
    boolean enabled = state != 0;
    Node.setActive(enabled, holder.target);
    Element.setHighlight(enabled, holder.target);
    holder.target.state = (short) state;
  }
}
