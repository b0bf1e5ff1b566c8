import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The game's Canvas: it paints the screen node and hands the keys to the game.
public class GameCanvas extends Canvas {
    protected void paint(Graphics g) {
    }
}
