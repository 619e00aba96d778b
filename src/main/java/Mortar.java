/*
 * Defines a tower that costs 130 gold and fires at most once every 100 updates at a unit found
 * through the Config base class. update counts down the cooldown, keeps attacking the current
 * target while it stays valid and active, and otherwise asks findTarget for a new one.
 * attackTarget launches a wave from the tower toward the target. The range grid is chosen by
 * reach, and the protected constructor lets subclasses reuse this aiming and reload logic with
 * their own head value.
 */
import javax.microedition.lcdui.Graphics;

public class Mortar extends Config {

    /**
     * Each grid is square with side 2 × reach + 1 and -1 at its centre: rangesA is 7 by 7 for
     * reach 3, rangesB is 9 by 9 for reach 4 and rangesC is 11 by 11 for reach 5.
     */
    public static byte[][] rangesA = {new byte[]{6, 7, 7, 8, 9, 9, 10}, new byte[]{5, 6, 7, 8, 9, 10, 11}, new byte[]{5, 5, 6, 8, 10, 11, 11}, new byte[]{4, 4, 4, -1, 12, 12, 12}, new byte[]{3, 3, 2, 0, 14, 13, 13}, new byte[]{3, 2, 1, 0, 15, 14, 13}, new byte[]{2, 1, 1, 0, 15, 15, 14}};
    public static byte[][] rangesB = {new byte[]{6, 6, 7, 7, 8, 9, 9, 10, 10}, new byte[]{6, 6, 7, 7, 8, 9, 9, 10, 10}, new byte[]{5, 5, 6, 7, 8, 9, 10, 11, 11}, new byte[]{5, 5, 5, 6, 8, 10, 11, 11, 11}, new byte[]{4, 4, 4, 4, -1, 12, 12, 12, 12}, new byte[]{3, 3, 3, 2, 0, 14, 13, 13, 13}, new byte[]{3, 3, 2, 1, 0, 15, 14, 13, 13}, new byte[]{2, 2, 1, 1, 0, 15, 15, 14, 14}, new byte[]{2, 2, 1, 1, 0, 15, 15, 14, 14}};
    public static byte[][] rangesC = {new byte[]{6, 6, 7, 7, 8, 8, 8, 9, 9, 10, 10}, new byte[]{6, 6, 6, 7, 7, 8, 9, 9, 10, 10, 10}, new byte[]{5, 6, 6, 7, 7, 8, 9, 9, 10, 10, 11}, new byte[]{5, 5, 5, 6, 7, 8, 9, 10, 11, 11, 11}, new byte[]{4, 5, 5, 5, 6, 8, 10, 11, 11, 11, 12}, new byte[]{4, 4, 4, 4, 4, -1, 12, 12, 12, 12, 12}, new byte[]{4, 3, 3, 3, 2, 0, 14, 13, 13, 13, 12}, new byte[]{3, 3, 3, 2, 1, 0, 15, 14, 13, 13, 13}, new byte[]{3, 2, 2, 1, 1, 0, 15, 15, 14, 14, 13}, new byte[]{2, 2, 2, 1, 1, 0, 15, 15, 14, 14, 14}, new byte[]{2, 2, 1, 1, 0, 0, 0, 15, 15, 14, 14}};
    /**
     * Starts out as the smallest grid.
     */
    public static byte[][] area = rangesA;

    public Mortar(final GameField field, final int index, final byte team) {
        super(field, index, team, 15, -1);
        // Only the public constructor sets type, so subclasses using the protected one must set
        // their own.
        this.type = 12;
    }

    /** For the towers that aim and reload as this one does but shoot their own way. */
    protected Mortar(final GameField field, final int index, final byte team, final int head) {
        super(field, index, team, head, -1);
    }

    @Override
    public boolean tryBuild(final int x, final int y, final boolean charge) {
        boolean valid = false;                        
        // -1 from getBlock means the cell holds no block; any other value makes the build fail
        // with no side effects.
        if (field.getBlock(x, y) == -1) {
            if (field.isBlocked(x, y, team) || !field.isLocked(x, y, team)) {
                return valid;
            }
            if (charge) {
                // Gold is checked before it is taken, so a refused build never spends anything;
                // with charge false the tower is placed for free.
                if (field.gold[team] < 130) {
                    return valid;
                }
                field.gold[team] -= 130;
            }

            // Stats are written only after every check has passed, so a failed call leaves the
            // object unchanged.
            cost = 130;
            health = 0x3E8;
            damage = 200;
            cooldownTime = 100;
            reach = 3;
            if (team == 1) {
                // Tile 0x76 is used for team 1 and 0x75 for every other team.
                field.setTile(x, y, 0x76);
            } else {
                field.setTile(x, y, 0x75);
            }

            Cache.backBufferDirty = false;
            damageCost = 130;
            speedCost = 130;
            reachCost = 130;
            speedLevel = 0;
            // All three upgrade levels restart at 0, and each upgrade cost restarts at the build
            // price.
            reachLevel = 0;
            damageLevel = 0;
            
            // onPlace runs last, so it sees the finished stats.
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
        // A target found in the else branch is first attacked on the next update, because that
        // branch only stores it.
        if (targetIndex >= 0 && isValidTarget(targetIndex) && field.units.pieces[targetIndex].active) {
            if (!canTarget(targetIndex)) {
                // When canTarget refuses, the target is kept rather than replaced, so the tower
                // waits for it instead of searching again.
                return;
            }
            attackTarget(targetIndex, damage);
        } else {
            targetIndex = findTarget();
        }
    }

    @Override
    public boolean attackTarget(final int id, final int amount) {
        if (id < 0) {
            return false;
        }
        // While reloading, the call does nothing but still returns true; only a negative id gives
        // false.
        if (cooldown <= 0) {
            // Extra hit: when this tower has a parent and its team has a target unit, the unit at
            // id takes that unit's damage.
            if (parent >= 0 && field.hasTarget[team] && field.targetUnit[team] >= 0) {
                final int walkerDamage = field.units.pieces[field.targetUnit[team]].damage;
                field.units.pieces[id].hurt(team, walkerDamage);
                field.spawnWave(index, id, -1, -1, -1, -1, (byte) 2);
                field.spawn(40, 2,
                        field.units.pieces[id].position.x,
                        field.units.pieces[id].position.y);
                notify(index);
            }

            // The aim point is 12 left of and 12 above the unit, so a unit at (100, 60) gives (88,
            // 48).
            final int aimX = field.units.pieces[id].position.x - 12;
            final int aimY = field.units.pieces[id].position.y - 12;
            field.spawnWave(index, indicator.offset, position.x, position.y, aimX, aimY, (byte) 0);
            // update counts cooldown down by one per call, so the next shot comes 100 updates
            // later.
            cooldown = cooldownTime;
        }
        return true;
    }

    @Override
    public byte[][] getRanges() {
        switch (reach) {
            default:
            // Any reach outside 3 to 5 falls back to rangesA.
            case 3: return rangesA;
            case 4: return rangesB;
            case 5: return rangesC;
        }
    }

    @Override
	public void paint(final Graphics g) {
        if (indicator != null) {
            indicator.paint(g);
        }
    }
}
