/*
 * Checks game rules on the Fields corridor. Each test starts at the main menu with a fresh
 * Connection whose board is the corridor and builds or upgrades through the match's own calls.
 * Where time must pass, it hands the match to the game loop at 96 ticks a second and polls until a
 * condition holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GameRulesTest {
    private Connection match;
    private GameField field;

    @Before
    public void corridorMatch() throws Exception {
        Phone.toMainMenu();
        match = new Connection("", 0);
        field = Fields.corridor(match.board);
    }

    /** Hands the match to the game loop, as state 1010 does, and runs it fast. */
    private void play() {
        Screen.setScreenMode(96);
        Cache.level = match;
        Cache.state = 1;
    }

    private static void within(int seconds, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms and gives up quietly when the time runs out, leaving the failure to
        // the assert that follows.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aWaveCreepWalksToItsTargetAndTakesALife() throws Exception {
        play();
        within(30, () -> field.lives[0] < 30);
        // The wait stops at the first lost life, so exactly one life is gone.
        assertEquals(29, field.lives[0]);
        assertTrue(field.state.level >= 1);
    }

    @Test
    public void eachSideCountsTheStepsToItsOwnTarget() throws Exception {
        for (int side = 0; side < 2; side++) {
            Point target = field.targets[side];
            for (int x = 0; x < Fields.WIDTH; x++) {
                for (int y = 0; y < Fields.HEIGHT; y++) {
                    int steps = field.visited[side][x][y];
                    if (steps != -1) {
                        // For side 0, whose target is (15, 4), tile (0, 4) must hold 15 and tile
                        // (3, 0) must hold 16; tiles holding -1 are skipped.
                        assertEquals(Math.abs(x - target.x) + Math.abs(y - target.y), steps);
                    }
                }
            }
        }
    }

    @Test
    public void aBuiltTowerPaysTurnsFiresAndItsKillIsCredited() throws Exception {
        Cache.state = 1;
        // Kind 12 for side 1, one tile above and one below the road at column 8; two builds at 130
        // each leave 90 of the 350 gold.
        match.handleTouch(12, 8, Fields.ROAD - 1, 1);
        match.handleTouch(12, 10, Fields.ROAD + 1, 1);
        int mortar = field.getBlock(8, Fields.ROAD - 1);
        assertTrue(mortar >= 0);
        assertEquals(350 - 2 * 130, field.gold[1]);
        play();
        within(40, () -> field.kills[1] > 0);
        assertTrue(field.kills[1] > 0);
        assertTrue(field.gold[1] > 350 - 2 * 130);
    }

    @Test
    public void upgradesRaiseTheirStatAndCostAndStopAtTheirLimit() throws Exception {
        Cache.state = 1;
        field.gold[1] = 100000;
        match.handleTouch(12, 8, Fields.ROAD - 1, 1);
        Config mortar = field.units.pieces[field.getBlock(8, Fields.ROAD - 1)];
        int damage = mortar.damage;
        for (int level = 1; level <= 4; level++) {
            int cost = mortar.damageCost;
            int gold = field.gold[1];
            match.queueLeft(mortar.index);
            assertEquals(gold - cost, field.gold[1]);
            // Each damage upgrade doubles it, so after the fourth it is 16 times the start;
            // damageCost -1 then marks the end.
            assertEquals(damage << level, mortar.damage);
        }
        assertEquals(-1, mortar.damageCost);
        assertFalse(field.tryUpgradeDamage(mortar.index));

        int reach = mortar.reach;
        match.queueRight(mortar.index);
        match.queueRight(mortar.index);
        // Two reach upgrades are allowed, then a third is refused.
        assertEquals(reach + 2, mortar.reach);
        assertFalse(field.tryUpgradeReach(mortar.index));

        int reload = mortar.cooldownTime;
        match.queueDrop(mortar.index);
        assertTrue(mortar.cooldownTime < reload);
        match.queueDrop(mortar.index);
        assertFalse(field.tryUpgradeSpeed(mortar.index));
    }

    @Test
    public void aWavePastNineWithoutTheUnlockCodeStopsAtTheTrialScreen() throws Exception {
        field.state.level = 10;
        play();
        within(20, () -> Cache.state != 1);
        assertEquals(15, Cache.state);
    }

    @Test
    public void aFailedBuildKeepsNoSlotAndTheWalkerLinksTheTowersNearIt() throws Exception {
        Cache.state = 1;
        int pieces = field.units.count;
        // Kind 6 on the road and kind 14 with only 350 gold both fail without taking a slot or any
        // gold.
        match.handleTouch(12, 6, Fields.ROAD, 1);
        match.handleTouch(14, 5, Fields.ROAD - 1, 1);
        assertEquals(pieces, field.units.count);
        assertEquals(350, field.gold[1]);

        field.gold[1] = 5000;
        match.handleTouch(14, 5, Fields.ROAD - 1, 1);
        int walker = field.getBlock(5, Fields.ROAD - 1);
        assertTrue(walker >= 0);
        match.handleTouch(12, 7, Fields.ROAD - 2, 1);
        match.handleTouch(12, 12, Fields.ROAD - 1, 1);
        // The tower at (7, 2), near the Walker at (5, 3), links to it; the one at (12, 3) does
        // not.
        assertEquals(walker, field.units.pieces[field.getBlock(7, Fields.ROAD - 2)].parent);
        assertEquals(-1, field.units.pieces[field.getBlock(12, Fields.ROAD - 1)].parent);
    }
}
