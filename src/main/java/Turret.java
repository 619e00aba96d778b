import javax.microedition.lcdui.Graphics;

public class Turret extends Config {

    public static byte[][] imageSetA = {};
    public static byte[][] imageSetB = {};
    public static byte[][] imageSetC = {};

    public Turret(final GameField field, final int levelIdx, final byte team) {
        super(field, levelIdx, team, 22, -1);
        this.size = 13;
    }

    @Override
    public boolean tryBuild(final int x, final int y, final boolean charge) {
        boolean valid = false;
        if (field.getBlock(x, y) == -1) {
            if (field.isPassable(x, y, team) || !field.isLocked(x, y, team)) {
                return valid;
            }

            if (charge) {
                if (field.gold[team] < 150) {
                    return valid;
                }
                field.gold[team] -= 150;
            }

            cost = 150;
            maxHp = 1000;
            damage = 0;
            cooldownTime = 200;
            level = 2;
            if (team == 1) {
                field.setTile(x, y, 0x76);
            } else {
                field.setTile(x, y, 0x75);
            }

            Cache.dirty = false;
            rangeA = 150;
            rangeB = 150;
            rangeC = 150;
            bonusA = 0;
            bonusB = 0;
            limit = 10000;

            super.onPlace(x, y);

            valid = true;
        }
        return valid;
    }

    @Override
    public void update() {
        indicator.tick();
        if (cooldown > 0) {
            --cooldown;
        }
        if (target >= 0 && inRange(target) && field.units.entries[target].active) {
            final boolean valid = isValid(target);
            if (!valid) {
                return;
            }
            attackTarget(target, 100);
        } else {
            target = findTarget();
        }
    }

    @Override
    public boolean attackTarget(final int targetUnit, final int dmg) {
        if (cooldown > 0) {
            return false;
        } else {
            if (field.units.entries[targetUnit].active) {
                target = targetUnit;
                final int tx = field.units.entries[target].position.x;
                final int ty = field.units.entries[target].position.y;
                field.spawnWave(kind, target, -1, -1, -1, -1, (byte) 1);
                field.units.entries[target].stats.hp = 100;
                field.spawn(47, 2, tx, ty);
                cooldown = cooldownTime;
                if (extraIndex >= 0 && field.hasTarget[team] && field.targetUnit[team] >= 0) {
                    final int mod = field.units.entries[field.targetUnit[team]].value;
                    field.units.entries[target].assignSlot(team, mod);
                    field.spawnWave(kind, target, -1, -1, -1, -1, (byte) 2);

                    field.spawn(40, 2,
                            field.units.entries[target].position.x,
                            field.units.entries[target].position.y);
                    notify(kind);
                }
            } else {
                target = -1;
            }
        }
        return true;
    }

    public byte[][] getImageSet() {
        switch (level) {
            default:
            case 2: return imageSetA;
            case 3: return imageSetB;
            case 4: return imageSetC;
        }
    }

    @Override
	public void draw(final Graphics g) {
        if (indicator != null) {
            indicator.paint(g);
        }
    }
}
