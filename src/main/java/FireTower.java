/**
 * Walking unit of pool kind 4 with a turning head; it hits targets up to 2 tiles away.
 */
class FireTower extends CannonTower {
    /** Facings 0 to 15 toward each tile in reach; -1 marks the unit's own tile. */
    public static byte[][] ranges = {new byte[]{6, 7, 8, 9, 10}, new byte[]{5, 6, 8, 10, 11}, new byte[]{4, 4, -1, 12, 12}, new byte[]{3, 2, 0, 14, 13}, new byte[]{2, 1, 0, 15, 14}};

    public FireTower(GameField gf, int id, byte team) {
        super(gf, id, team, 18, 19);
        this.type = 4;
        this.cost = 45;
        this.reach = 2;
        this.cooldownTime = 20;
        this.creature.baseSpeed = 3;
        this.hitEffect = 42;
    }

    @Override
    public byte[][] getRanges() {
        return ranges;
    }
}
