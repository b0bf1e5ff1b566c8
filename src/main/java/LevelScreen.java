/**
 * Form screen that builds a FormView body when entered and, on refresh, focuses and shows the
 * first binding's target. While the body is in phase 3, a fixed set of command keys skips the base
 * handler.
 */
public final class LevelScreen extends FormScreen {
    public LevelScreen(ScreenLayout layout, ScreenHost parent, int level) {
        super(layout, parent, level);
    };

    public final void enter() {
    	body = new FormView(this, owner.theme);
    }

    public final void refresh() {
        super.refresh();
        // bindings[0] must exist once the base refresh has run.
        Binding c = owner.bindings[0];

        FocusManager.setFocus(true, c.target);
        Widget.setVisible(true, c.target);
    }

    // 处于第 3 阶段时，这些命令直接交给 runCommand 处理
    public final boolean handleCommand(int key) {
        boolean handled = false;

        if (body.phase == 3 &&
            (key == 65
             || (key >= 13 && key <= 19)
             || (key >= 31 && key <= 33)
             || key == 45
             || key == 46
             || key == 56)) {
            FormScreen.runCommand(key, this);
            handled = true;
        }
        // Keys outside the set, and all keys in other phases, go to the base handler.
        if (!handled && !super.handleCommand(key)) {
            return false;
        }
        return true;
    }
}
