/*
 * Checks that Phone.toMainMenu ends in state 101 with the level board in mode 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void loaderWaitsForAKeyThenShowsTheMainMenu() throws Exception {
        Phone.toMainMenu();
        assertEquals(101, Cache.state);
        assertEquals(2, Cache.level.board.mode);
    }
}
