/*
 * Exercises the purchase flow from the main menu: paying by SMS, typing a wrong unlock code, and
 * spending a credit during play. purchaseScreen skips the operator choice by pushing 101 onto
 * LicenseEntry's history and setting state 113 directly. The checks read Cache.gameData slot 6 as
 * the credit count and require slot 8 to stay 0 when nothing is paid.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PurchaseTest {
    /** The purchase screen, as the purchase entry opens it once an operator is chosen. */
    private static void purchaseScreen() throws Exception {
        Phone.toMainMenu();
        // The pushed 101 gives the purchase screen a state to go back to.
        LicenseEntry.history[++LicenseEntry.historyTop] = 101;
        Cache.state = 113;
        Phone.waitFor(113);
    }

    @Test
    public void buyingBySmsEndsUnpaid() throws Exception {
        purchaseScreen();
        int credits = Cache.gameData[6];
        // keyPressed is called on the canvas directly, and the loop below starts polling for the
        // sender at once.
        GameMidlet.canvas.keyPressed(Phone.FIRE);
        SmsSender sms = null;
        // Polling stops after three seconds; if the sender never appears, sms stays null and the
        // status check fails.
        long end = System.currentTimeMillis() + 3000;
        while (sms == null && System.currentTimeMillis() < end) {
            sms = Cache.currentTask; // state 114 holds the sender for one tick at least
            Thread.yield();
        }
        Phone.waitFor(113);
        // A status of 1, unchanged credits and slot 8 still at 0 make up the unpaid outcome.
        assertEquals(1, sms.status);
        assertEquals(credits, Cache.gameData[6]);
        assertEquals(0, Cache.gameData[8]);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        purchaseScreen();
        // DOWN and then FIRE choose the code entry, which is state 115.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor(115);
        Phone.key(Phone.FIRE); // a character cell: the character table is a hidden string, so nothing is typed
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.UP);
        }
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.DOWN);
        }
        // Confirming must keep the screen at state 115 under the error title and unlock nothing.
        Phone.key(Phone.FIRE);
        assertEquals(115, Cache.state);
        assertEquals(CodeEntryScreen.text, MenuScreen.titleText); // the error title
        assertEquals(0, Cache.gameData[8]);
    }

    @Test
    public void usingACreditSpendsOneAndDoublesTheNextWaveBonus() throws Exception {
        // The three FIRE presses, sent without waits between them, start level 1 from the main
        // menu.
        Phone.toMainMenu();
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.waitFor(1);
        int credits = Cache.gameData[6];
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(12);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        // Exactly one credit is spent, and the board's stage becomes 2.
        assertEquals(credits - 1, Cache.gameData[6]);
        assertEquals(2, Cache.level.board.state.stage);
    }
}
