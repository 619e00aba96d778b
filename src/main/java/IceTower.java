/**
 * Places and fires tower kind 10, with Mortar doing the aiming; PoisonTower reuses it as kind 11.
 * tryBuild checks the tile and takes the price when charging, unless the map places the tower. It
 * then sets the stats and upgrade state and calls Config.onPlace, which makes the piece active.
 * attackTarget hurts the target once per cooldownTime, and while this tower's Walker link is
 * charged it adds the Walker's bolt first. getRanges picks one of three range tables by how far
 * reach stands above firstReach.
 */
public class IceTower extends Mortar {

    /**
     * Reach tables for 2, 3 and 4 are 5x5, 7x7 and 9x9 grids centred on the tower, with -1 at its
     * own tile; rangesA matches FireTower.ranges and rangesC matches CannonTower.ranges.
     */
    public static byte[][] rangesA = {new byte[]{6, 7, 8, 9, 10}, new byte[]{5, 6, 8, 10, 11}, new byte[]{4, 4, -1, 12, 12}, new byte[]{3, 2, 0, 14, 13}, new byte[]{2, 1, 0, 15, 14}};
    public static byte[][] rangesB = {new byte[]{6, 7, 7, 8, 9, 9, 10}, new byte[]{5, 6, 7, 8, 9, 10, 11}, new byte[]{5, 5, 6, 8, 10, 11, 11}, new byte[]{4, 4, 4, -1, 12, 12, 12}, new byte[]{3, 3, 2, 0, 14, 13, 13}, new byte[]{3, 2, 1, 0, 15, 14, 13}, new byte[]{2, 1, 1, 0, 15, 15, 14}};
    public static byte[][] rangesC = {new byte[]{6, 6, 7, 7, 8, 9, 9, 10, 10}, new byte[]{6, 6, 7, 7, 8, 9, 9, 10, 10}, new byte[]{5, 5, 6, 7, 8, 9, 10, 11, 11}, new byte[]{5, 5, 5, 6, 8, 10, 11, 11, 11}, new byte[]{4, 4, 4, 4, -1, 12, 12, 12, 12}, new byte[]{3, 3, 3, 2, 0, 14, 13, 13, 13}, new byte[]{3, 3, 2, 1, 0, 15, 14, 13, 13}, new byte[]{2, 2, 1, 1, 0, 15, 15, 14, 14}, new byte[]{2, 2, 1, 1, 0, 15, 15, 14, 14}};
    public static byte[][] area = rangesA;

    /** Price, first damage, reload, first reach and hit effect; PoisonTower sets its own. */
    protected int price = 65, firstDamage = 40, reload = 25, firstReach = 2, hitEffect = 42;
    /** The range tables of reach levels 0 to 2. */
    protected byte[][][] reachTables = {rangesA, rangesB, rangesC};

    public IceTower(final GameField field, final int index, final byte team) {
        this(field, index, team, 20);
        this.type = 10;
    }

    protected IceTower(final GameField field, final int index, final byte team, final int head) {
        super(field, index, team, head);
    }

    @Override
    public boolean tryBuild(final int x, final int y, final boolean charge) {
        boolean valid = false;
        if (field.getBlock(x, y) == -1) {
            // A tower that the map itself places (on its base tile 117/118 while the level
            // loads, before the first tick) belongs to the level: it is free.
            final int terrain = field.tileAt(x, y);
            final boolean fromMap = type == 10 && field.tick == 0 && (terrain == 117 || terrain == 118);
            if (!fromMap) {
                // A player-built tower needs isBlocked false and isLocked true for its side; a
                // refusal returns before any gold is taken.
                if (field.isBlocked(x, y, team) || !field.isLocked(x, y, team)) {
                    return valid;
                }
                if (charge) {
                    if (field.gold[team] < price) {
                        return valid;
                    }
                    field.gold[team] -= price;
                }
            }

            cost = price;
            health = 1000;
            damage = firstDamage;
            cooldownTime = reload;
            reach = firstReach;
            // Side 1 gets base tile 0x76 (118) and the other side gets 0x75 (117), the tiles that
            // the map-placement check looks for.
            if (team == 1) {
                field.setTile(x, y, 0x76);
            } else {
                field.setTile(x, y, 0x75);
            }

            Cache.backBufferDirty = false;
            // A destroyed tower keeps its slot (Config.complete), so a rebuild must restart every
            // upgrade cost at the price and every level at 0.
            damageCost = price;
            speedCost = price;
            reachCost = price;
            speedLevel = 0;
            reachLevel = 0;
            damageLevel = 0;

            super.onPlace(x, y);

            valid = true;
        }
        return valid;
    }

    /**
     * Aims and reloads as Mortar does. A direct hit with the hit effect, plus the Walker's bolt while this tower is linked and the
     * Walker is charged.
     */
    @Override
    public boolean attackTarget(final int id, final int amount) {
        if (id < 0) {
            return false;
        }
        if (cooldown <= 0) {
            // The bolt needs this tower linked (parent set), the side charged and a Walker
            // present; notify then spends the charge and restarts the Walker's cooldown.
            if (parent >= 0 && field.hasTarget[team] && field.targetUnit[team] >= 0) {
                final int walkerDamage = field.units.pieces[field.targetUnit[team]].damage;
                field.units.pieces[id].hurt(team, walkerDamage);
                field.spawnWave(index, id, -1, -1, -1, -1, (byte) 2);
                field.spawn(40, 2,
                        field.units.pieces[id].position.x,
                        field.units.pieces[id].position.y);
                notify(index);
            }

            // The tower's own hit uses the amount passed in, not its damage field; if the bolt
            // already killed the target, hurt returns at once because the target is inactive.
            field.spawn(hitEffect, 2,
                    field.units.pieces[id].position.x,
                    field.units.pieces[id].position.y);
            field.units.pieces[id].hurt(team, amount);
            cooldown = cooldownTime;
        }
        return true;
    }

    @Override
    public byte[][] getRanges() {
        // Example: IceTower with reach 3 gives index 1, so rangesB; a reach below firstReach
        // clamps to 0, and one above firstReach + 2 clamps to 2.
        return reachTables[Math.min(Math.max(reach - firstReach, 0), 2)];
    }
}
