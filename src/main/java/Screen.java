/**
 * Page that lays its content out as a row on entering and flows item 9's text into the label at
 * item 4. That label also gets the first chance at each event before the base page.
 */
public final class Screen extends Page {
    public final void enter() {
    	super.enter();
    	ChildList sc = items;

        RowLayout.layoutRow(content, flags, true);
        TextBuffer text = (TextBuffer) ChildList.get(9, sc);

        TextLayout.layoutText((Label) ChildList.get(4, sc), text, true);
    }

    public final boolean handleKey(int key) {
        boolean handled = super.handleKey(key);

        // -48、-49 再按 -70 处理一次
        if (key == -48 || key == -49) {
            // For these keys only the -70 result is returned, and the first call's result is
            // dropped.
            handled = super.handleKey(-70);
        }
        return handled;
    }

    public Screen(int margin, int padding) {
        this.margin = margin;
        this.padding = padding;
    }

    public final boolean processEvent(Widget source, int eventType, int eventData) {
        if (((Label) ChildList.get(4, items)).handleEvent(source, eventType, eventData)) {
            return true;
        }
        return super.processEvent(source, eventType, eventData);
    }
}
