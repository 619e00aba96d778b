import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Base MIDlet class - handles lifecycle
public abstract class GameMidlet extends MIDlet {
    public static Display display;
    public static GameCanvas canvas;
    private boolean started;
    public static GameMidlet instance;

    /**
     * Repeated startApp calls after a pause return early, so the canvas and game are created once
     * per instance.
     */
    public void startApp() {
        // Only the first start sets up the display and the game
        if (started) {
            return;
        }
        started = true;
        instance = this;
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
        display.setCurrent(canvas);
        onStart();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        shutdown();
    }

    /**
     * destroyApp runs the shutdown work before the platform is told of destruction.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void onStart() {
    }

    public void shutdown() {
        canvas.stop();
    }
}
