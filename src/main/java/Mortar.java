import javax.microedition.lcdui.Graphics;

public class Mortar extends Config {

    public static byte[][] imageSetA = {};
    public static byte[][] imageSetB = {};
    public static byte[][] imageSetC = {};

    public Mortar(final GameField field, final int levelIdx, final byte team) {
        super(field, levelIdx, team, 15, -1);
        this.size = 12;
    }

    @Override
    public boolean tryBuild(final int x, final int y, final boolean charge) {
        boolean valid = false;                        
        if (field.getBlock(x, y) == -1) {
            if (field.isPassable(x, y, team) || !field.isLocked(x, y, team)) {
                return valid;
            }
            if (charge) {
                if (field.gold[team] < 130) {
                    return valid;
                }
                field.gold[team] -= 130;
            }

            cost = 130;
            maxHp = 0x3E8;
            damage = 200;
            cooldownTime = 100;
            level = 3;
            if (team == 1) {
                field.setTile(x, y, 0x76);
            } else {
                field.setTile(x, y, 0x75);
            }

            Cache.dirty = false;
            rangeA = 130;
            rangeB = 130;
            rangeC = 130;
            bonusA = 0;
            bonusB = 0;
            limit = 0;
            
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
            attackTarget(target, damage);
        } else {
            target = findTarget();
        }
    }

    @Override
    public boolean attackTarget(final int targetUnit, final int dmg) {
        boolean attacked = true;
        if (targetUnit < 0) {
            return false;
        }
        if (cooldown <= 0) {
            if (extraIndex >= 0 && field.hasTarget[team] && field.targetUnit[team] >= 0) {
                final int mod = field.units.entries[field.targetUnit[team]].value;
                field.units.entries[targetUnit].assignSlot(team, mod);
                field.spawnWave(kind, targetUnit, -1, -1, -1, -1, (byte) 2);
                field.spawn(40, 2,
                        field.units.entries[targetUnit].position.x,
                        field.units.entries[targetUnit].position.y);
                notify(kind);
            }

            final int cursorX = field.units.entries[targetUnit].position.x - 12;
            final int cursorY = field.units.entries[targetUnit].position.y - 12;
            field.spawnWave(kind, indicator.offset, position.x, position.y, cursorX, cursorY, (byte) 0);
            cooldown = cooldownTime;
        }
        return attacked;
    }

    public byte[][] getImageSet() {
        switch (level) {
            default:
            case 3: return imageSetA;
            case 4: return imageSetB;
            case 5: return imageSetC;
        }
    }

    @Override
	public void draw(final Graphics g) {
        if (indicator != null) {
            indicator.paint(g);
        }
    }
}
