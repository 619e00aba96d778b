/*
 * Drives the menus with keys. The options screen (state 103) pushes one history entry, its second
 * entry changes the detail level that Screen.columnCount mirrors, and the right soft key goes back
 * to the main menu. Level select (102, then 111) returns the same way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MenusTest {
    @Test
    public void optionsChangeTheDetailLevelAndBackReturns() throws Exception {
        Phone.toMainMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor(103);
        assertEquals(1, LicenseEntry.historyTop);
        Phone.ticks(100);
        // After 100 ticks the menu has finished scrolling into place.
        assertEquals(MenuScreen.scrollTargetY, MenuScreen.menuY);
        int detail = Cache.gameData[12];
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertNotEquals(detail, Cache.gameData[12]);
        assertEquals(Cache.gameData[12], Screen.columnCount);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(101);
        assertEquals(0, LicenseEntry.historyTop);
    }

    @Test
    public void levelSelectAndBackAgain() throws Exception {
        Phone.toMainMenu();
        Phone.key(Phone.FIRE);
        Phone.waitFor(102);
        Phone.key(Phone.FIRE);
        Phone.waitFor(111);
        for (int i = 0; i < 12; i++) {
            Phone.key(Phone.RIGHT_SOFT);
            Phone.key(Phone.FIRE);
        }
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(102);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(101);
        assertEquals(0, LicenseEntry.historyTop);
    }
}
