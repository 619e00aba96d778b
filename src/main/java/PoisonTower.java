/**
 * A stronger IceTower of kind 11 that reuses IceTower's building and attack. It changes only the
 * head sprite, the starting values and the range tables, which start one reach level higher.
 */
public class PoisonTower extends IceTower {

    /**
     * Reach 3, 4 and 5 give 7x7, 9x9 and 11x11 grids; getRanges indexes them by reach -
     * firstReach, so reach 5 uses rangesC.
     */
    public static byte[][] rangesA = {new byte[]{6, 7, 7, 8, 9, 9, 10}, new byte[]{5, 6, 7, 8, 9, 10, 11}, new byte[]{5, 5, 6, 8, 10, 11, 11}, new byte[]{4, 4, 4, -1, 12, 12, 12}, new byte[]{3, 3, 2, 0, 14, 13, 13}, new byte[]{3, 2, 1, 0, 15, 14, 13}, new byte[]{2, 1, 1, 0, 15, 15, 14}};
    public static byte[][] rangesB = {new byte[]{6, 6, 7, 7, 8, 9, 9, 10, 10}, new byte[]{6, 6, 7, 7, 8, 9, 9, 10, 10}, new byte[]{5, 5, 6, 7, 8, 9, 10, 11, 11}, new byte[]{5, 5, 5, 6, 8, 10, 11, 11, 11}, new byte[]{4, 4, 4, 4, -1, 12, 12, 12, 12}, new byte[]{3, 3, 3, 2, 0, 14, 13, 13, 13}, new byte[]{3, 3, 2, 1, 0, 15, 14, 13, 13}, new byte[]{2, 2, 1, 1, 0, 15, 15, 14, 14}, new byte[]{2, 2, 1, 1, 0, 15, 15, 14, 14}};
    public static byte[][] rangesC = {new byte[]{6, 6, 7, 7, 8, 8, 8, 9, 9, 10, 10}, new byte[]{6, 6, 6, 7, 7, 8, 9, 9, 10, 10, 10}, new byte[]{5, 6, 6, 7, 7, 8, 9, 9, 10, 10, 11}, new byte[]{5, 5, 5, 6, 7, 8, 9, 10, 11, 11, 11}, new byte[]{4, 5, 5, 5, 6, 8, 10, 11, 11, 11, 12}, new byte[]{4, 4, 4, 4, 4, -1, 12, 12, 12, 12, 12}, new byte[]{4, 3, 3, 3, 2, 0, 14, 13, 13, 13, 12}, new byte[]{3, 3, 3, 2, 1, 0, 15, 14, 13, 13, 13}, new byte[]{3, 2, 2, 1, 1, 0, 15, 15, 14, 14, 13}, new byte[]{2, 2, 2, 1, 1, 0, 15, 15, 14, 14, 14}, new byte[]{2, 2, 1, 1, 0, 0, 0, 15, 15, 14, 14}};
    public static byte[][] area = rangesA;

    public PoisonTower(final GameField field, final int index, final byte team) {
        super(field, index, team, 21);
        this.type = 11;
        // IceTower's field initializers run before this body, so these assignments replace its
        // values of 65, 40, 25, 2 and 42.
        this.price = 100;
        this.firstDamage = 100;
        this.reload = 50;
        this.firstReach = 3;
        this.hitEffect = 41;
        // Needed because IceTower filled reachTables with its own static tables.
        this.reachTables = new byte[][][] {rangesA, rangesB, rangesC};
    }
}
