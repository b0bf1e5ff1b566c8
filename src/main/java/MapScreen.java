/**
 * Grid-laid page built with 3. On entering, when the game options' status is 0, it selects content
 * item -23 if present, and in every case it aligns content with the page flags.
 */
public final class MapScreen extends Page {
    public final void reset() {
        super.reset();
    }

    public final void enter() {
    	super.enter();
        boolean stop = ((MainState) hrcc.context.state).game.options.status != 0;

        if (!stop) {
            int sel = Selection.indexOf(content, -23);

            if (sel >= 0) {
                Selection.select(content, sel);
            }
        }
        Aligner.align(content, 0, flags);
    }

    public MapScreen(int margin, int padding) {
        super(3);
        this.margin = margin;
        this.padding = padding;
        layout = new GridLayout();
    }

    public final boolean handleCommand(int key) {
        return super.handleCommand(key);
    }
}
