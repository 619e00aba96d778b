/**
 * A tower piece that holds one target index, fires a wave at that target when its cooldown allows,
 * and drops the target once it is invalid or on its own side. Each update first advances the
 * creature and the indicator. A tower without a target searches for one and keeps it only if
 * canTarget agrees. An idle tower turns its indicator toward its facing direction.
 */
class ArrowTower extends Config {
    public static byte[][] ranges = {new byte[]{6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10}, new byte[]{6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10}, new byte[]{6, 6, 6, 6, 7, 7, 8, 8, 8, 9, 9, 10, 10, 10, 10}, new byte[]{5, 5, 6, 6, 6, 7, 7, 8, 9, 9, 10, 10, 10, 11, 11}, new byte[]{5, 5, 5, 6, 6, 7, 7, 8, 9, 9, 10, 10, 11, 11, 11}, new byte[]{5, 5, 5, 5, 5, -1, -1, -1, -1, -1, 11, 11, 11, 11, 11}, new byte[]{4, 4, 4, 5, 5, -1, -1, -1, -1, -1, 11, 11, 12, 12, 12}, new byte[]{4, 4, 4, 4, 4, -1, -1, -1, -1, -1, 12, 12, 12, 12, 12}, new byte[]{4, 4, 4, 3, 3, -1, -1, -1, -1, -1, 13, 13, 12, 12, 12}, new byte[]{3, 3, 3, 3, 3, -1, -1, -1, -1, -1, 13, 13, 13, 13, 13}, new byte[]{3, 3, 3, 2, 2, 1, 1, 0, 15, 15, 14, 14, 13, 13, 13}, new byte[]{3, 3, 2, 2, 2, 1, 1, 0, 15, 15, 14, 14, 14, 13, 13}, new byte[]{2, 2, 2, 2, 1, 1, 0, 0, 0, 15, 15, 14, 14, 14, 14}, new byte[]{2, 2, 2, 1, 1, 1, 0, 0, 0, 15, 15, 15, 14, 14, 14}, new byte[]{2, 2, 2, 1, 1, 1, 0, 0, 0, 15, 15, 15, 14, 14, 14}};

    public ArrowTower(GameField gf, int id, byte team) {
        super(gf, id, team, 15, 14);
        this.type = 3;
        this.cost = 50;
        this.reach = 7;
        this.creature.baseSpeed = 2;
    }

    /** For the walking units that move and aim as this one does but shoot their own way. */
    protected ArrowTower(GameField gf, int id, byte team, int head, int body) {
        super(gf, id, team, head, body);
    }

    @Override
    public void update() {
        this.creature.advance();
        this.indicator.update();
        if (this.targetIndex >= 0) {
            if (isValidTarget(this.targetIndex)) {
                // A valid target that cannot be hit right now is kept, so it is tried again on the
                // next update.
                if (!canTarget(this.targetIndex)) {
                    return;
                }
                attackTarget(this.targetIndex, 0);
                // Drop the target once it is on this tower's own side.
                if (this.targetIndex >= 0 && this.field.units.pieces[this.targetIndex].team == this.team) {
                    this.targetIndex = -1;
                }
                return;
            }
            // An invalid target is replaced by the next search, but nothing is fired until a later
            // update.
            this.targetIndex = findTarget();
            return;
        }
        int found = findTarget();
        if (found >= 0) {
            if (canTarget(found)) {
                attackTarget(found, 0);
                this.targetIndex = found;
            }
            return;
        }
        // With no target, the indicator faces the creature direction times four, so dir 3 scrolls
        // to 12.
        this.indicator.scrollTo((byte) (this.creature.dir << 2));
    }

    @Override
    public boolean attackTarget(int id, int amount) {
        if (id >= 0) {
            // Returns true for any id of zero or more, even while cooling down. A wave is spawned
            // only when cooldown is at or below zero, and the shot restarts it at 50.
            if (this.cooldown <= 0) {
                // Aim is 12 less than the target position on each axis, so a target at (100, 40)
                // is aimed at (88, 28).
                int aimX = this.field.units.pieces[id].position.x - 12;
                int aimY = this.field.units.pieces[id].position.y - 12;
                this.field.spawnWave(this.index, this.indicator.offset, this.position.x, this.position.y, aimX, aimY, (byte) 0);
                this.cooldown = 50;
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
