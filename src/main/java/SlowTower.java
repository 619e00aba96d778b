/**
 * A pooled tower that animates its creature and, whenever a target is found, spawns an effect at
 * its own position. It then hurts every piece in the 3x3 block of tiles around the target tile and
 * calls complete.
 */
class SlowTower extends Config {
    public static byte[][] ranges = {new byte[]{1, 1, 1}, new byte[]{1, 1, 1}, new byte[]{1, 1, 1}};

    public SlowTower(GameField gf, int id, byte team) {
        super(gf, id, team, -1, 11);
        this.type = 2;
        this.cost = 40;
        this.creature.baseSpeed = 3;
        this.reach = 1;
    }

    @Override
    public void update() {
        this.creature.advance();
        if (this.creature.state == 0) {
            // While state is 0, frames loop from frameOffsets[dir] to frameOffsets[dir] + spacing
            // - 1, so offset 8 and spacing 4 cycle 8 to 11 and then back to 8. Any other state
            // holds the first frame.
            if (this.creature.frameIndex < this.creature.frameOffsets[this.creature.dir] + this.creature.spacing - 1) {
                // The counter is tested before it drops, so with resetDelay 2 the frame advances
                // on every third call.
                byte b = this.creature.delayCounter;
                this.creature.delayCounter = (byte) (b - 1);
                if (b <= 0) {
                    this.creature.delayCounter = this.creature.resetDelay;
                    this.creature.frameIndex++;
                }
            } else {
                this.creature.frameIndex = this.creature.frameOffsets[this.creature.dir];
            }
        } else {
            this.creature.frameIndex = this.creature.frameOffsets[this.creature.dir];
        }
        int result = findTarget();
        if (result < 0) {
            return;
        }
        int areaW = 1;
        int areaH = 1;
        // areaW and areaH of 1 give a 3x3 block, for example x-1 to x+1 around targetTile.
        int left = this.targetTile.x - areaW;
        int top = this.targetTile.y - areaH;
        int right = this.targetTile.x + areaW;
        int bottom = this.targetTile.y + areaH;
        this.field.spawn(40, 2, this.position.x, this.position.y);
        for (int x = left; x <= right; x++) {
            for (int y = top; y <= bottom; y++) {
                int id = this.field.getBlock(x, y);
                if (id >= 0) {
                    this.field.units.pieces[id].hurt(this.team, this.field.state.rewards[this.team][this.type]);
                }
            }
        }
        complete();
    }

    @Override
    public byte[][] getRanges() {
        return ranges;
    }
}
