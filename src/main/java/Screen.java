import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas paints: the menu or the game.
 */
public interface Screen {
    void paint(Graphics g);
}
