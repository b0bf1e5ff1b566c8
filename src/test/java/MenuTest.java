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

    // The text that help's text box shows.
    static String helpText() {
        MapTile box = (MapTile) top().children[9];
        return GameLogic.toText(GameUtil.getText(((MapTile[]) box.children[4])[0]));
    }

    // Help, the menu's second entry, shows the chosen topic's text; down chooses the next topic.
    @Test
    public void helpShowsTheChosenTopicAndTheRightSoftKeyGoesBack() throws Exception {
        HrccTest.waitFor(() -> shown() == 98);
        press(-5);
        HrccTest.waitFor(() -> shown() == 164);
        press(-2);
        press(-5);
        HrccTest.waitFor(() -> shown() == 30);
        HrccTest.waitFor(() -> helpText().startsWith("Come closer to 21"));
        press(-2);
        HrccTest.waitFor(() -> helpText().startsWith("Five-card draw"));
        press(-7);
        HrccTest.waitFor(() -> shown() == 164);
    }
}
