import org.junit.Test;

// From the first question to the main menu, into an entry and back, with the keys.
public class MenuTest extends RunningGame {
    // The screen on top of the menu's stack (PageNodeOps.handleCommand), once one of its widgets
    // has the focus.
    static int shown() {
        MapTile top = top();
        return top != null && ((MapTile) GameUtil.getRoot().children[4]).kind == 25 ? top.kind : -1;
    }

    // The screen on top of the menu's stack.
    static MapTile top() {
        return GameLogic.getSubItem((MapTile) GameScreen.getMenu().children[0]);
    }

    static void press(int keyCode) throws InterruptedException {
        GameScreen.manager.keyPressed(keyCode);
        Thread.sleep(100);
        GameScreen.manager.keyReleased(keyCode);
        Thread.sleep(100);
    }

    @Test
    public void fireOpensAnEntryAndTheRightSoftKeyGoesBack() throws Exception {
        HrccTest.waitFor(() -> shown() == 98);
        press(-5);
        HrccTest.waitFor(() -> shown() == 164);
        press(-2);
        press(-2);
        press(-5);
        HrccTest.waitFor(() -> top().kind == 120);
        Thread.sleep(500);
        press(-7);
        HrccTest.waitFor(() -> shown() == 164);
    }
}
