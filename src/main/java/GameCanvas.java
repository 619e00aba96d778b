/*
 * Bridges the platform canvas to the current Screen. Pointer and key events go into InputQueue as
 * numbered events, key state is copied into the screen's keys array, and each paint stores the
 * canvas size in Screen.width and Screen.height before rendering. showNotify and hideNotify flip
 * MathUtil.debugMode and resume or pause the screen, and paint renders nothing while that flag is
 * set. setGame must run before keys, painting or stop have any effect.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Callback {

    private Screen game;
    private boolean sizeSet;
    /**
     * Static so other code can read whether the device reports touch; each constructor call sets
     * it again.
     */
    public static boolean pointerEvents = false;
    /**
     * True for the span of paint, so a paint that re-enters while one is running returns at once
     * instead of rendering twice.
     */
    public boolean painting;

    public GameCanvas() {
        pointerEvents = hasPointerEvents();
    }

    @Override
    protected void pointerPressed(final int x, final int y) {
        // Event code 2 is press, 3 is release and 4 is drag; key presses use code 1.
        InputQueue.queueInput(2, x, y);
    }

    @Override
    protected void pointerDragged(final int x, final int y) {
        InputQueue.queueInput(4, x, y);
    }

    @Override
    protected void pointerReleased(final int x, final int y) {
        InputQueue.queueInput(3, x, y);
    }

    public void setGame(final Screen game) {
        this.game = game;
        // Each new screen is initialised here, so replacing the screen runs its init again.
        this.game.init();
    }

    @Override
	public void paint(final Graphics g) {
        if (painting) {
            return;
        }
        painting = true;

        if (!sizeSet) {
            // Runs on the first paint only, since sizeSet then stays true; the size is still read
            // on every paint, so the full-screen dimensions are picked up.
            setFullScreenMode(true);
            sizeSet = true;
        }

        Screen.width = getWidth();
        Screen.height = getHeight();

        if (!MathUtil.debugMode) {
            if (game != null && !MathUtil.vibrationEnabled) {
                game.render(g);
            }
        }
        painting = false;
    }

    @Override
    public void keyPressed(final int keyCode) {
        if (game == null) {
            return;
        }
        int vk = mapKey(keyCode);
        // Drops keys the mapper does not know and indices past the screen's array, for example
        // 0x14 when keys has fewer than 21 entries.
        if (vk == -1 || vk >= game.keys.length) {
            return;
        }
        game.keys[vk] = true;
        // The key index travels in the y slot and x is unused; releases are not queued but go
        // straight to onKeyUp.
        InputQueue.queueInput(1, 0, vk);
    }

    @Override
	public void keyReleased(final int keyCode) {
        if (game == null) {
            return;
        }
        int vk = mapKey(keyCode);
        if (vk == -1 || vk >= game.keys.length) {
            return;
        }
        game.keys[vk] = false;
        game.onKeyUp(vk);
    }

    public int mapKey(final int keyCode) {
        final int gameAction = getGameAction(keyCode);

        // Digit keys map to the indices 0..9
        if (keyCode >= '0' && keyCode <= '9') {
            // '5' is code 53, and 53 minus 0x30 gives 5. Digits are tested before game actions, so
            // a digit the device also maps to a direction still yields its digit index.
            return 0 + keyCode - 0x30;

        } else if (keyCode == -6 || gameAction == 0 && (keyCode == -21 || keyCode == -1 || keyCode == 21)) {
            // The codes -21, -1 and 21 count here only when the platform gives them no game
            // action, while -6 always counts.
            return 0x11;

        } else if (keyCode == -7 || gameAction == 0 && (keyCode == -22 || keyCode == -4 || keyCode == 22)) {
            // Same rule as above, with -7 always counting and -22, -4 and 22 only when they have
            // no game action.
            return 0x12;

        } else if (gameAction == Canvas.UP) {
            return 0x0C;

        } else if (gameAction == Canvas.RIGHT) {
            return 0x0D;

        } else if (gameAction == Canvas.DOWN) {
            return 0x0E;

        } else if (gameAction == Canvas.LEFT) {
            return 0x0F;

        } else if (gameAction == Canvas.FIRE) {
            return 0x10;

        } else if (keyCode == '#') {
            // '#' and '*' map to their own character codes, 0x23 and 0x2A.
            return 0x23;

        } else if (keyCode == '*') {
            return 0x2A;

        } else if (keyCode == -8) {
            return 0x14;

        } else if (keyCode == -11) {
            return 0x13;

        } else {
            // -1 tells both key handlers to ignore the key.
            return -1;
        }
    }

    @Override
	public void showNotify() {
        // Only undoes a pause that hideNotify made; nothing happens while vibrationEnabled or
        // paused is set, so those states stay in force when the canvas is shown again.
        if (!MathUtil.debugMode || MathUtil.vibrationEnabled || MathUtil.paused) {
            return;
        }
        MathUtil.debugMode = false;
        if (game != null) {
            game.resume();
        }
    }

    @Override
	public void hideNotify() {
        if (MathUtil.debugMode || MathUtil.vibrationEnabled || MathUtil.paused) {
            return;
        }
        // Setting the flag before pausing also stops paint from rendering while hidden, and makes
        // a second hideNotify do nothing.
        MathUtil.debugMode = true;
        if (game != null) {
            game.pause();
        }
    }

    public void stop() {
        // game is used with no null check, so setGame must have run first.
        game.stop();
    }


}
