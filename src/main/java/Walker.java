import javax.microedition.lcdui.Graphics;

public class Walker extends Config
{
	public static boolean initialized = false;

	public static byte[][] emptyGrid = new byte[0][0];
	public static byte[][] area = emptyGrid;

	// Creates a walker at the specified position
	public Walker(GameField field, int index, byte team)
	{
		super(field, index, team, 23, -1);
		this.type = 14;
		initialized = true;
	}

	// Tries to place this unit at a block.
	// col: target column, row: target row, charge: pay the 1000 gold cost.
	// Returns true if placement succeeded.
	public boolean tryBuild(int col, int row, boolean charge)
	{
		int occupant = this.field.getBlock(col, row);
		if (occupant == -1) {
			if (!this.field.isBlocked(col, row, this.team)) {
				if (this.field.isLocked(col, row, this.team)) {
					if (this.field.targetUnit[this.team] != -1) {
						return false;
					}
					if (charge) {
						if (this.field.gold[this.team] < 1000) {
							return false;
						}
						this.field.gold[this.team] -= 1000;
					}
					this.cost = this.health = 1000;
					this.damage = 10000;
					this.cooldownTime = 400;
					this.reach = 3;
					if (this.team == 1) {
						this.field.setTile(col, row, 118);
					} else {
						this.field.setTile(col, row, 117);
					}
					this.field.targetUnit[this.team] = index;
					Cache.backBufferDirty = false;
					this.damageCost = this.speedCost = this.reachCost = 1000;
					this.speedLevel = this.reachLevel = 10000;
					this.damageLevel = 0;
					super.onPlace(col, row);
					return true;
				}
			}
		}
		return false;
	}

	// Per-tick update: counts down wait ticks, then flags the owner's target.
	public void update()
	{
		this.indicator.update();
		if (!this.field.hasTarget[this.team]) {
			if (this.cooldown > 0) {
				this.cooldown--;
			} else {
				this.field.hasTarget[this.team] = true;
			}
		}
		if (this.indicator.offset > 0) {
			this.indicator.offset--;
		} else {
			this.indicator.offset = (byte)(MathUtil.randomInRange(1, Cache.getSpriteRange(23)) - 1);
		}
	}

	// Returns true once the wait ticks have run out.
	public boolean canPass(int col, int row)
	{
		return this.cooldown <= 0;
	}

	// Returns the empty grid.
	public byte[][] getRanges()
	{
		return emptyGrid;
	}

	// Renders the indicator.
	public void paint(Graphics g)
	{
		indicator.paint(g);
	}
}
