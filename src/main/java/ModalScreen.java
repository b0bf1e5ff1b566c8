/**
 * Dialog whose key handling defers wholly to Dialog and adds no behaviour.
 */
public final class ModalScreen extends Dialog {
    public final boolean handleKey(int key) {
		return super.handleKey(key);
	}
}
