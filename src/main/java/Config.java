import javax.microedition.lcdui.Graphics;

/**
 * Base of every piece on the field: creeps (types 0 to 4, pooled by PieceGrid) and towers (types
 * 10 to 14, built on tiles). It also holds the always-0 guard that the other files test.
 */
public class Config implements Callback {
    public static int guard;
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
    public Point ponderResult = new Point();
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

    public boolean tryBuild(int x, int y, boolean charge) {
        return false;
    }

    public void onPlace(int x, int y) {
    }

    public void moveTo(int x, int y) {
    }

    public void refresh() {
        update();
    }

    public void update() {
    }

    public byte[][] getRanges() {
        return new byte[0][0];
    }

    public int findTarget() {
        return -1;
    }

    public boolean isValidTarget(int id) {
        return false;
    }

    public boolean canTarget(int id) {
        return true;
    }

    public boolean attackTarget(int id, int amount) {
        return false;
    }

    public void hurt(int bySide, int amount) {
    }

    public void notify(int shooter) {
    }

    public void complete() {
    }

    public void paint(Graphics g) {
    }
}
