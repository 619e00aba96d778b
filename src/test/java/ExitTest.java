/*
 * Picks the main-menu entry reached by six DOWN presses, then expects state -1 and no Midlet left
 * current.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.toMainMenu();
        for (int i = 0; i < 6; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.waitFor(-1);
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Midlet);
    }
}
