/*
 * Drives the game through key presses sent by Phone and checks the shared static state after each
 * step. The tests cover buying and upgrading a tower, the camera following the cursor, pausing
 * across an interrupt, the speed cycle on the left soft key, and losing or winning a level. Every
 * test starts from startLevel, which walks the menus to level 1, gives it a corridor map and
 * dismisses the hints. The tests then read or set fields on Cache, CursorController, Camera and
 * Screen directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    /** Main menu, play, level select, level 1; then the test gives the level its map. */
    private static GameField startLevel() throws Exception {
        Phone.toMainMenu();
        Phone.key(Phone.FIRE);
        Phone.waitFor(102);
        Phone.key(Phone.FIRE);
        Phone.waitFor(111);
        Phone.key(Phone.FIRE);
        Phone.waitFor(1);
        // Fields.corridor is given the running level's board, and the field it returns is what the
        // tests inspect.
        GameField field = Fields.corridor(Cache.level.board);
        Cache.state = 1010; // centre the camera and the cursor on the player's start again, now that there is a map
        Phone.waitFor(1);
        // At most five presses are sent, stopping once GameBoard.ready is false, so a level with
        // fewer hints gets no stray presses.
        for (int i = 0; i < 5 && GameBoard.ready; i++) {
            Phone.key(Phone.FIRE); // the level's first hint takes the first key
        }
        // Holding UP for eight moves the cursor away from the start position; the first test
        // relies on the tile it ends on.
        Phone.hold(Phone.UP, 8);
        return field;
    }

    @Test
    public void aTowerBoughtInTheShopIsPaidAndUpgraded() throws Exception {
        GameField field = startLevel();
        int x = CursorController.tile.x;
        int y = CursorController.tile.y;
        assertTrue(field.isLocked(x, y, 1));
        // Each of the three FIRE presses is followed by a wait for the next state before the
        // following press.
        Phone.key(Phone.FIRE);
        Phone.waitFor(4);
        Phone.key(Phone.FIRE);
        Phone.waitFor(5);
        Phone.key(Phone.FIRE);
        Phone.waitFor(1);
        int tower = field.getBlock(x, y);
        assertTrue(tower >= 0);
        // Player 1 starts with 350 gold and the tower costs 65, so 285 must be left.
        assertEquals(350 - 65, field.gold[1]);

        // placed is held by reference, so a change the upgrade makes to the same object shows up
        // in damage.
        Config placed = field.units.pieces[tower];
        int damage = placed.damage;
        Thread.sleep(200);
        Phone.key(Phone.FIRE);
        Phone.waitFor(8);
        // FIRE on the tower's tile must open the menu page whose index equals the tower's block
        // id.
        assertEquals(tower, MenuScreen.currentPageIndex);
        Phone.key(Phone.FIRE);
        // The upgrade doubles the damage and costs another 65, leaving 220.
        assertEquals(damage * 2, placed.damage);
        assertEquals(350 - 65 - 65, field.gold[1]);
    }

    @Test
    public void theCameraCatchesUpWithTheCursorToTheRight() throws Exception {
        startLevel();
        // Sixty steps left and then thirty right leave the cursor last moving right, and the
        // hundred ticks give the camera time to catch up.
        Phone.hold(Phone.LEFT, 60);
        Phone.hold(Phone.RIGHT, 30);
        Phone.ticks(100);
        assertTrue(Camera.isAligned());
    }

    @Test
    public void pauseAndResume() throws Exception {
        startLevel();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(12);
        Phone.key(Phone.FIRE);
        Phone.waitFor(1);

        GameMidlet.canvas.hideNotify(); // a call comes in
        GameMidlet.canvas.showNotify();
        // Hiding the canvas must bring back state 12 without any key press.
        Phone.waitFor(12);
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE); // quit to the main menu
        Phone.waitFor(101);
        // Board mode 2 is the same value StartTest expects at the main menu.
        assertEquals(2, Cache.level.board.mode);
    }

    @Test
    public void theLeftSoftKeyCyclesTheSpeed() throws Exception {
        startLevel();
        // The speed is set to 24 first, so the cycle 24, 48, 96 and back to 24 starts from a known
        // value.
        Screen.setScreenMode(24);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(48, Screen.screenMode);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(96, Screen.screenMode);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(24, Screen.screenMode);
    }

    @Test
    public void runningOutOfLivesLosesAndWave25Wins() throws Exception {
        GameField field = startLevel();
        // With lives[0] set to zero, the level must reach state 11 and leave gameData[5] at 0.
        field.lives[0] = 0;
        Phone.waitFor(11);
        assertEquals(0, Cache.gameData[5]);

        // startLevel runs again from the main menu, and setting the wave to 26 must reach state 10
        // and set the flag for the current level index.
        field = startLevel();
        field.state.level = 26;
        Phone.waitFor(10);
        assertTrue(Cache.isFlagSet(Cache.levelIndex));
    }
}
