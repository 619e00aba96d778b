/*
 * Runs the game loop on its own thread. Each pass works out how many ticks are due since lastTime
 * at screenMode ticks a second and calls update() for up to four of them. It then repaints and
 * sleeps for the rest of one tick. Subclasses supply update() and render(); pause, resume and stop
 * call the optional hooks.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base of the main screen: the game loop on its own thread, the screen size, the detail level,
 * the held keys and the tick rate (24, 48 or 96 ticks a second).
 */
public abstract class Screen implements Runnable, Callback {
    public static int width, height;
    public static int guardCounter;
    /** Detail level 0 to 3 (gameData[12]; -1 there means automatic). */
    public static int columnCount = 3;
    public static boolean autoColumns = true;
    public static int screenMode = 24;
    /**
     * frame counts ticks since lastTime and is reset with it; frameCount keeps rising, which
     * Phone.ticks relies on.
     */
    public static int frameCount, animTick, frame;
    public static long lastTime;
    public static int[] extraData = new int[48];

    public boolean[] keys = new boolean[43];
    protected final GameCanvas canvas;
    private Thread thread;
    private volatile boolean running;

    public Screen(GameCanvas canvas) {
        this.canvas = canvas;
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    public static void setScreenMode(int mode) {
        // Restarting the time base stops a rate change from counting the past time at the new
        // rate.
        screenMode = mode;
        lastTime = System.currentTimeMillis();
        frame = 0;
    }

    /** Starts the loop; a second call does nothing. */
    public synchronized void init() {
        if (thread == null) {
            running = true;
            setScreenMode(screenMode);
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            if (!MathUtil.debugMode) {
                // Example: 500 ms after lastTime at 24 ticks a second, due is 12.
                int due = (int) ((now - lastTime) * screenMode / 1000L);
                for (int n = 0; frame < due && n < 4 && running; n++) {
                    try {
                        update();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    frame++;
                    frameCount++;
                    animTick++;
                }
                // If the loop is still behind after four updates, the backlog is dropped by
                // restarting the base, so the game slows down instead of bursting.
                if (frame < due) {
                    lastTime = now;
                    frame = 0;
                }
                canvas.repaint();
                canvas.serviceRepaints();
            }
            // At 96 ticks a second the period is 10 ms; the sleep never drops below 1 ms.
            long wait = 1000L / screenMode - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public abstract void update();

    public abstract void render(Graphics g);

    public void rememberState() {
    }

    public void restoreState() {
    }

    public void resetAndCollect() {
    }

    public void onKeyUp(int key) {
    }

    public void pause() {
        rememberState();
    }

    public void resume() {
        restoreState();
        // Resetting the base keeps the paused time from turning into due ticks.
        setScreenMode(screenMode);
    }

    /** Stops the loop (the MIDlet is leaving). */
    public void stop() {
        running = false;
        resetAndCollect();
    }
}
