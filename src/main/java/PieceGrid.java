/**
 * Owns every game piece in one array in which each piece's id equals its index, plus stacks of
 * free ids for each side and each of the five pooled kinds. The constructor sizes the array and
 * pre-builds the pools for the given difficulty. placePiece either reuses a pooled id or appends a
 * new piece at count, updatePieces refreshes the active pieces, and removePiece deactivates a
 * piece and returns its id to its pool. After construction count only grows and marks how many
 * slots hold a built piece.
 */
public class PieceGrid implements Callback {
    public Config[] pieces;
    public int count;
    private IntStack[][] slots;
    private GameField game;
    private int difficulty;

    public PieceGrid(GameField gf, int start) {
        this.count = 0;
        this.game = gf;
        this.difficulty = start;
        // A new game may build its own Walker.
        Walker.initialized = false;
        // Stacks exist for both sides at every difficulty, but at difficulty 0 those of side 1
        // stay empty, so pooled placements for side 1 find no free piece.
        this.slots = new IntStack[2][5];
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 5; j++) {
                this.slots[i][j] = new IntStack(WaveModel.capacities[j]);
            }
        }
        // Only starts 0, 1 and 2 size the pieces array.
        switch (start) {
            case 1:
            case 2:
                // Room for 2 sides x 5 kinds x 20 = 200 pooled pieces, plus up to 100 built on
                // demand for kinds 10 to 14.
                this.pieces = new Config[300];
                break;
            case 0:
                // Difficulty 0 pre-builds 5 kinds x 20 = 100 pieces, which leaves 50 slots for
                // pieces built on demand.
                this.pieces = new Config[150];
                break;
        }
        buildPieces(start);
    }

    private void buildPieces(int start) {
        this.count = 0;
        switch (start) {
            case 0:
                break;
            case 1:
            case 2:
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 5; j++) {
                        for (int k = 0; k < WaveModel.capacities[j]; k++) {
                            switch (j) {
                                case 0:
                                    // Each piece is built with the current count as its id and
                                    // stored at that index. Its id is also pushed onto its side
                                    // and kind pool, so every pooled piece starts out free.
                                    this.pieces[this.count] = new CannonTower(this.game, this.count, (byte) i);
                                    break;
                                case 1:
                                    this.pieces[this.count] = new TargetingSprite(this.game, this.count, (byte) i);
                                    break;
                                case 2:
                                    this.pieces[this.count] = new SlowTower(this.game, this.count, (byte) i);
                                    break;
                                case 3:
                                    this.pieces[this.count] = new ArrowTower(this.game, this.count, (byte) i);
                                    break;
                                case 4:
                                    this.pieces[this.count] = new FireTower(this.game, this.count, (byte) i);
                                    break;
                            }
                            this.slots[i][j].push(this.count);
                            this.count++;
                        }
                    }
                }
                return;
            default:
                return;
        }
        // Difficulty 0 only fills the pools of side 0.
        for (int i2 = 0; i2 < 1; i2++) {
            for (int j2 = 0; j2 < 5; j2++) {
                for (int k2 = 0; k2 < WaveModel.capacities[j2]; k2++) {
                    switch (j2) {
                        case 0:
                            this.pieces[this.count] = new CannonTower(this.game, this.count, (byte) i2);
                            break;
                        case 1:
                            this.pieces[this.count] = new TargetingSprite(this.game, this.count, (byte) i2);
                            break;
                        case 2:
                            this.pieces[this.count] = new SlowTower(this.game, this.count, (byte) i2);
                            break;
                        case 3:
                            this.pieces[this.count] = new ArrowTower(this.game, this.count, (byte) i2);
                            break;
                        case 4:
                            this.pieces[this.count] = new FireTower(this.game, this.count, (byte) i2);
                            break;
                    }
                    this.slots[i2][j2].push(this.count);
                    this.count++;
                }
            }
        }
    }

    /**
     * Kinds below 5 reuse a free pooled piece; kinds 10 to 14 always allocate a new piece. The
     * result is the piece index, or -1 if nothing was placed.
     */
    public int placePiece(int side, int kind, int x, int y, boolean charge) {
        if (kind < 5) {
            // A negative id from the pool is treated as no free piece of that side and kind.
            int id = this.slots[side][kind].pop();
            if (id < 0) {
                return -1;
            }
            if (this.pieces[id].tryBuild(x, y, charge)) {
                return id;
            }
            // A piece that fails to build goes back on its pool so a later call can reuse it.
            this.slots[side][kind].push(id);
            return -1;
        } else if (this.count >= this.pieces.length) {
            return -1;
        } else {
            // The new piece goes into slot count, which the length check above keeps inside the
            // array.
            switch (kind) {
                case 10:
                    this.pieces[this.count] = new IceTower(this.game, this.count, (byte) side);
                    break;
                case 11:
                    this.pieces[this.count] = new PoisonTower(this.game, this.count, (byte) side);
                    break;
                case 12:
                    this.pieces[this.count] = new Mortar(this.game, this.count, (byte) side);
                    break;
                case 13:
                    this.pieces[this.count] = new Turret(this.game, this.count, (byte) side);
                    break;
                case 14:
                    // Walker.initialized blocks placing another Walker while it is set.
                    if (Walker.initialized) {
                        return -1;
                    }
                    this.pieces[this.count] = new Walker(this.game, this.count, (byte) side);
                    break;
            }
            // Kinds 5 to 9, or any other unmatched kind, leave the slot null and return -1
            // without touching count.
            if (this.pieces[this.count] != null) {
                if (this.pieces[this.count].tryBuild(x, y, charge)) {
                    // count grows only after a successful build, so every slot below count holds a
                    // built piece. At difficulty 1 the first such piece takes index 200, and 200
                    // is returned.
                    this.count++;
                    return this.count - 1;
                }
                // A failed build frees the slot again, and a failed Walker may be tried again.
                this.pieces[this.count] = null;
                if (kind == 14) {
                    Walker.initialized = false;
                }
            }
            return -1;
        }
    }

    public void updatePieces() {
        for (int i = 0; i < this.count; i++) {
            // Relies on every slot below count being non-null, which placePiece keeps by nulling a
            // failed slot without advancing count.
            if (this.pieces[i].active) {
                this.pieces[i].refresh();
            }
        }
    }

    /**
     * Only valid for pooled pieces: the side and kind read back must index slots, so a piece of
     * kind 10 or above would go out of bounds.
     */
    public void removePiece(int id) {
        this.pieces[id].active = false;
        byte side = this.pieces[id].team;
        byte kind = this.pieces[id].type;
        // The piece stays in the array, and pushing its id lets the next placement of the same
        // side and kind reuse it. Kind is read from type, which matches the pool index for the
        // towers shown, such as 2 for SlowTower and 3 for ArrowTower.
        this.slots[side][kind].push(id);
        this.game.state.budget--;
    }
}
