import javax.microedition.lcdui.Graphics;

public class Walker extends Config
{
	public static boolean initialized = false;

	public static byte[][] emptyGrid = new byte[0][0];

	// Creates a walker at the specified position
	public Walker(GameField level, int col, byte ownerSlot)
	{
		super(level, col, ownerSlot, 23, -1);
		this.kind = 14;
		initialized = true;
	}

	// Tries to place this unit at a block.
	// col: target column, row: target row, charge: pay the 1000 gold cost.
	// Returns true if placement succeeded.
	public boolean tryEnter(int col, int row, boolean charge)
	{
		int tile = this.field.getBlock(col, row);
		if (tile == -1) {
			if (!this.field.isPassable(col, row, this.owner)) {
				if (this.field.isLocked(col, row, this.owner)) {
					if (this.field.targetUnit[this.owner] != -1) {
						return false;
					}
					if (charge) {
						if (this.field.gold[this.owner] < 1000) {
							return false;
						}
						this.field.gold[this.owner] -= 1000;
					}
					this.costA = this.costB = 1000;
					this.hp = 10000;
					this.range = 400;
					this.tier = 3;
					if (this.owner == 1) {
						this.field.setTile(col, row, 118);
					} else {
						this.field.setTile(col, row, 117);
					}
					this.field.targetUnit[this.owner] = unitId;
					Cache.dirtyFlag = false;
					this.costC = this.costD = this.costE = 1000;
					this.hpMax = this.hpMaxB = 10000;
					this.stage = 0;
					super.onEnter(col, row);
					return true;
				}
			}
		}
		return false;
	}

	// Per-tick update: counts down wait ticks, then flags the owner's target.
	public void tickTimer()
	{
		this.indicator.update();
		if (!this.field.hasTarget[this.owner]) {
			if (this.waitTicks > 0) {
				this.waitTicks--;
			} else {
				this.field.hasTarget[this.owner] = true;
			}
		}
		if (this.indicator.offset > 0) {
			this.indicator.offset--;
		} else {
			this.indicator.offset = (byte)(Cache.randomInt(23) - 1);
		}
	}

	// Returns true once the wait ticks have run out.
	public boolean canPass(int col, int row)
	{
		return this.waitTicks <= 0;
	}

	// Returns the empty grid.
	public byte[][] getGrid()
	{
		return emptyGrid;
	}

	// Renders the indicator.
	public void paint(Graphics g)
	{
		indicator.paint(g);
	}
}
