/**
 * Walking unit of pool kind 0 with a turning head; it hits targets up to 4 tiles away.
 */
class CannonTower extends ArrowTower {
    /** Facings 0 to 15 toward each tile in reach; -1 marks the unit's own tile. */
    public static byte[][] ranges = {new byte[]{6, 6, 7, 7, 8, 9, 9, 10, 10}, new byte[]{6, 6, 7, 7, 8, 9, 9, 10, 10}, new byte[]{5, 5, 6, 7, 8, 9, 10, 11, 11}, new byte[]{5, 5, 5, 6, 8, 10, 11, 11, 11}, new byte[]{4, 4, 4, 4, -1, 12, 12, 12, 12}, new byte[]{3, 3, 3, 2, 0, 14, 13, 13, 13}, new byte[]{3, 3, 2, 1, 0, 15, 14, 13, 13}, new byte[]{2, 2, 1, 1, 0, 15, 15, 14, 14}, new byte[]{2, 2, 1, 1, 0, 15, 15, 14, 14}};

    /** The sprite shown where a shot hits; FireTower sets its own. */
    protected int hitEffect = 41;

    public CannonTower(GameField gf, int id, byte team) {
        this(gf, id, team, 13, 12);
        this.type = 0;
        this.cost = 60;
        this.reach = 4;
        this.cooldownTime = 60;
        this.creature.baseSpeed = 2;
    }

    protected CannonTower(GameField gf, int id, byte team, int head, int body) {
        super(gf, id, team, head, body);
    }

    /**
     * A direct hit of this unit's damage with the hit effect on the target, once per cooldownTime
     * ticks; it moves and aims as ArrowTower does.
     */
    @Override
    public boolean attackTarget(int id, int amount) {
        if (id >= 0) {
            if (this.cooldown <= 0) {
                Config target = this.field.units.pieces[id];
                this.field.spawn(this.hitEffect, 2, target.position.x, target.position.y);
                target.hurt(this.team, this.damage);
                this.cooldown = this.cooldownTime;
            }
            return true;
        }
        return false;
    }

    @Override
    public byte[][] getRanges() {
        return ranges;
    }
}
