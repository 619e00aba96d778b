import javax.microedition.lcdui.Graphics;

/**
 * Base of every piece on the field: creeps (types 0 to 4, pooled by PieceGrid) and towers (types
 * 10 to 14, built on tiles). It also holds the always-0 guard that the other files test.
 */
public class Config implements Callback {
    public static int mode;
    /** Steps of the directions 0 to 3: down, left, up, right. */
    public static final byte[] DX = {0, -1, 0, 1};
    public static final byte[] DY = {1, 0, -1, 0};

    public GameField field;
    public int index;
    public byte team;
    public byte type;
    public boolean active;
    public Point tile = new Point();
    public Point position = new Point();
    public Point targetTile = new Point();
    public Creature creature;
    public ScrollIndicator indicator;
    public int health;
    public int cost;
    public int damage;
    public int cooldown;
    public int cooldownTime;
    public int reach;
    public int targetIndex = -1;
    public int parent = -1;
    public int damageCost, speedCost, reachCost;
    public int damageLevel, speedLevel, reachLevel;
    public int state;

    public Config(GameField field, int index, byte team, int headSprite, int bodySprite) {
        this.field = field;
        this.index = index;
        this.team = team;
        if (headSprite >= 0) {
            this.indicator = new ScrollIndicator(this, headSprite);
        }
        this.creature = new Creature(this, bodySprite);
    }

    /**
     * Base placement, used by the creeps: the tile must be free. Health and damage come from the
     * wave model's per-side tables for this kind; creeps never pay.
     */
    public boolean tryBuild(int x, int y, boolean charge) {
        if (field.getBlock(x, y) != -1) {
            return false;
        }
        health = field.state.costs[team][type];
        damage = field.state.rewards[team][type];
        creature.reset();
        if (indicator != null) {
            indicator.reset();
        }
        onPlace(x, y);
        return true;
    }

    public void onPlace(int x, int y) {
        tile.x = x;
        tile.y = y;
        position.x = x * 24 + 12;
        position.y = y * 24 + 12;
        field.owners[x][y] = index;
        active = true;
        cooldown = 0;
        targetIndex = -1;
    }

    /** Commits a walked step; a creep that reaches its side's target takes a life and leaves. */
    public void moveTo(int x, int y) {
        field.owners[tile.x][tile.y] = -1;
        tile.x = x;
        tile.y = y;
        field.owners[x][y] = index;
        field.setMarked(x, y, false);
        position.x = x * 24 + 12;
        position.y = y * 24 + 12;
        if (x == field.targets[team].x && y == field.targets[team].y) {
            field.lives[team]--;
            complete();
        }
    }

    /** Towers count their own cooldown down in update(). */
    public void refresh() {
        if (type < 10 && cooldown > 0) {
            cooldown--;
        }
        update();
    }

    public void update() {
    }

    public byte[][] getRanges() {
        return new byte[0][0];
    }

    /** Scans the range table for a valid target; its tile is left in targetTile. */
    public int findTarget() {
        byte[][] g = getRanges();
        int half = (g.length - 1) >> 1;
        for (int r = 0; r < g.length; r++) {
            for (int c = 0; c < g[r].length; c++) {
                if (g[r][c] < 0) {
                    continue;
                }
                int x = tile.x + c - half;
                int y = tile.y + r - half;
                int id = field.getBlock(x, y);
                if (id >= 0 && id != index && isValidTarget(id)) {
                    targetTile.x = x;
                    targetTile.y = y;
                    return id;
                }
            }
        }
        return -1;
    }

    public boolean isValidTarget(int id) {
        Config t = field.units.pieces[id];
        return t != null && t.active && t.team != team && rangeEntry(id) >= 0;
    }

    /** Turns the head toward the target; true once it faces it (always true without a head). */
    public boolean canTarget(int id) {
        if (indicator == null) {
            return true;
        }
        return indicator.scrollTo((byte) rangeEntry(id));
    }

    /** The facing stored in the range table at the target's tile, [dy][dx]; -1 outside it. */
    private int rangeEntry(int id) {
        byte[][] g = getRanges();
        int half = (g.length - 1) >> 1;
        Config t = field.units.pieces[id];
        int r = t.tile.y - tile.y + half;
        int c = t.tile.x - tile.x + half;
        if (r < 0 || c < 0 || r >= g.length || c >= g[r].length) {
            return -1;
        }
        return g[r][c];
    }

    public boolean attackTarget(int id, int amount) {
        return false;
    }

    /**
     * Damage from side bySide; its own side is never hurt. A killed creep pays its reward to the
     * killer's gold and to the wave's score and kill counts.
     */
    public void hurt(int bySide, int amount) {
        if (!active || bySide == team) {
            return;
        }
        health -= amount;
        if (health <= 0) {
            if (type < 10) {
                field.gold[bySide] += field.state.speeds[team][type];
                field.scores[bySide] += field.state.speeds[team][type];
                field.kills[bySide]++;
            }
            complete();
        }
    }

    /** Uses up the charge of this side's Walker, which then recharges. */
    public void notify(int shooter) {
        field.hasTarget[team] = false;
        Config root = field.units.pieces[field.targetUnit[team]];
        root.cooldown = root.cooldownTime;
    }

    /** Removes the piece once: creeps go back to the pool, towers stay in their slot, inactive. */
    public void complete() {
        if (!active) {
            return;
        }
        active = false;
        field.owners[tile.x][tile.y] = -1;
        if (creature.state == 2) {
            field.setMarked(tile.x + DX[creature.dir], tile.y + DY[creature.dir], false);
        }
        if (type < 10) {
            field.units.removePiece(index);
            return;
        }
        if (field.targetUnit[team] == index) {
            field.targetUnit[team] = -1;
            field.hasTarget[team] = false;
            Walker.initialized = false;
        }
        field.assignWaypoints(team);
    }

    public void paint(Graphics g) {
        if (creature.sprite >= 0) {
            creature.render(g);
        }
        if (indicator != null) {
            indicator.paint(g);
        }
    }
}
