import static org.junit.Assert.assertEquals;

/** Starts the MIDlet once in MicroEmulator, headless, and drives it as a player does: keys, taps and waits. */
final class Phone {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone() {
    }

    /** Starts the MIDlet (once per test run) and waits until it stands at the main menu. */
    static synchronized void toMainMenu() throws Exception {
        if (Midlet.cache == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
            waitFor(1008);
            key(FIRE);
        }
        if (Cache.state != 101) {
            Cache.gameData[5] = 0; // no saved level, as on a first start: the menu has no "continue" entry
            Cache.errorState = 2;
            Cache.state = 1009;
        }
        waitFor(101);
    }

    static void key(int code) throws InterruptedException {
        GameMidlet.canvas.keyPressed(code);
        GameMidlet.canvas.keyReleased(code);
        ticks(3); // the key is taken from the input queue on the next tick
    }

    /** Holds a key down for some ticks, as a thumb does. */
    static void hold(int code, int count) throws InterruptedException {
        GameMidlet.canvas.keyPressed(code);
        ticks(count);
        GameMidlet.canvas.keyReleased(code);
        ticks(3);
    }

    static void waitFor(int state) throws InterruptedException {
        for (int i = 0; i < 200 && Cache.state != state; i++) {
            Thread.sleep(25);
        }
        assertEquals(state, Cache.state);
        ticks(3); // the screen lays itself out on the next tick
    }

    /** Waits until the game loop has run this many more ticks, however busy the machine is. */
    static void ticks(int count) throws InterruptedException {
        int end = Screen.frameCount + count;
        for (int i = 0; i < 1000 && Screen.frameCount < end; i++) {
            Thread.sleep(5);
        }
    }
}
