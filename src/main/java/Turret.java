/*
 * Defines a tower that costs 150 gold and does no damage of its own. Every 200 updates it hits its
 * target with a type-1 wave and sets the target creature's idleCount to 100. It uses the targeting
 * loop of the Config base class: update counts down the cooldown, attacks the current target while
 * it is valid and active, and otherwise asks findTarget for a new one. For each reach value, its
 * range grid is one size smaller than the mortar's.
 */
import javax.microedition.lcdui.Graphics;

public class Turret extends Config {

    /**
     * Side is 2 × reach + 1: 5 for reach 2, 7 for reach 3 and 9 for reach 4. rangesB and rangesC
     * hold the same values as Mortar's rangesA and rangesB.
     */
    public static byte[][] rangesA = {new byte[]{6, 7, 8, 9, 10}, new byte[]{5, 6, 8, 10, 11}, new byte[]{4, 4, -1, 12, 12}, new byte[]{3, 2, 0, 14, 13}, new byte[]{2, 1, 0, 15, 14}};
    public static byte[][] rangesB = {new byte[]{6, 7, 7, 8, 9, 9, 10}, new byte[]{5, 6, 7, 8, 9, 10, 11}, new byte[]{5, 5, 6, 8, 10, 11, 11}, new byte[]{4, 4, 4, -1, 12, 12, 12}, new byte[]{3, 3, 2, 0, 14, 13, 13}, new byte[]{3, 2, 1, 0, 15, 14, 13}, new byte[]{2, 1, 1, 0, 15, 15, 14}};
    public static byte[][] rangesC = {new byte[]{6, 6, 7, 7, 8, 9, 9, 10, 10}, new byte[]{6, 6, 7, 7, 8, 9, 9, 10, 10}, new byte[]{5, 5, 6, 7, 8, 9, 10, 11, 11}, new byte[]{5, 5, 5, 6, 8, 10, 11, 11, 11}, new byte[]{4, 4, 4, 4, -1, 12, 12, 12, 12}, new byte[]{3, 3, 3, 2, 0, 14, 13, 13, 13}, new byte[]{3, 3, 2, 1, 0, 15, 14, 13, 13}, new byte[]{2, 2, 1, 1, 0, 15, 15, 14, 14}, new byte[]{2, 2, 1, 1, 0, 15, 15, 14, 14}};
    public static byte[][] area = rangesA;

    public Turret(final GameField field, final int index, final byte team) {
        super(field, index, team, 22, -1);
        this.type = 13;
    }

    @Override
    public boolean tryBuild(final int x, final int y, final boolean charge) {
        boolean valid = false;
        if (field.getBlock(x, y) == -1) {
            // Same placement rules as Mortar: the cell must be empty, not blocked, and isLocked
            // must be true.
            if (field.isBlocked(x, y, team) || !field.isLocked(x, y, team)) {
                return valid;
            }

            if (charge) {
                if (field.gold[team] < 150) {
                    return valid;
                }
                field.gold[team] -= 150;
            }

            cost = 150;
            health = 1000;
            // Zero damage; the effect on the target comes from attackTarget rather than from this
            // stat.
            damage = 0;
            cooldownTime = 200;
            reach = 2;
            if (team == 1) {
                field.setTile(x, y, 0x76);
            } else {
                field.setTile(x, y, 0x75);
            }

            Cache.backBufferDirty = false;
            damageCost = 150;
            speedCost = 150;
            reachCost = 150;
            speedLevel = 0;
            reachLevel = 0;
            // damageLevel starts at 10000 while the other two levels start at 0.
            damageLevel = 10000;

            super.onPlace(x, y);

            valid = true;
        }
        return valid;
    }

    @Override
    public void update() {
        indicator.update();
        if (cooldown > 0) {
            --cooldown;
        }
        if (targetIndex >= 0 && isValidTarget(targetIndex) && field.units.pieces[targetIndex].active) {
            if (!canTarget(targetIndex)) {
                return;
            }
            // The amount passed is a fixed 100, not the damage field.
            attackTarget(targetIndex, 100);
        } else {
            targetIndex = findTarget();
        }
    }

    @Override
    public boolean attackTarget(final int id, final int amount) {
        // Unlike Mortar, a call while reloading returns false. id is not range-checked, so callers
        // must pass an index of 0 or more, as update does.
        if (cooldown > 0) {
            return false;
        } else {
            if (field.units.pieces[id].active) {
                targetIndex = id;
                final int tx = field.units.pieces[targetIndex].position.x;
                final int ty = field.units.pieces[targetIndex].position.y;
                field.spawnWave(index, targetIndex, -1, -1, -1, -1, (byte) 1);
                // Each shot sets the target creature's idleCount to 100.
                field.units.pieces[targetIndex].creature.idleCount = 100;
                field.spawn(47, 2, tx, ty);
                // Cooldown is reset before the extra hit, so the 200-update reload applies whether
                // or not that hit happens.
                cooldown = cooldownTime;
                // Same extra hit as Mortar: with a parent and a team target unit, this target
                // takes that unit's damage.
                if (parent >= 0 && field.hasTarget[team] && field.targetUnit[team] >= 0) {
                    final int walkerDamage = field.units.pieces[field.targetUnit[team]].damage;
                    field.units.pieces[targetIndex].hurt(team, walkerDamage);
                    field.spawnWave(index, targetIndex, -1, -1, -1, -1, (byte) 2);

                    // The position is read again after hurt has run, rather than reusing tx and
                    // ty.
                    field.spawn(40, 2,
                            field.units.pieces[targetIndex].position.x,
                            field.units.pieces[targetIndex].position.y);
                    notify(index);
                }
            } else {
                // An inactive unit clears the target, so the next update calls findTarget.
                targetIndex = -1;
            }
        }
        return true;
    }

    @Override
    public byte[][] getRanges() {
        switch (reach) {
            default:
            // Any reach outside 2 to 4 falls back to rangesA.
            case 2: return rangesA;
            case 3: return rangesB;
            case 4: return rangesC;
        }
    }

    @Override
	public void paint(final Graphics g) {
        if (indicator != null) {
            indicator.paint(g);
        }
    }
}
