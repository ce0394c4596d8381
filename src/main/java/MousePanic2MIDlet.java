import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one GameCanvas fills the screen and runs the game thread.
 */
public class MousePanic2MIDlet extends MIDlet {

    private GameCanvas canvas;

    public void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        canvas.stopGame();
    }

    /**
     * Called by the menu's quit.
     */
    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
