/**
 * Keeps a single static camera for the current level. setLevel fixes the scroll bounds and jumps
 * to (24, 24). setPosition clamps a requested view origin into those bounds, then either stores it
 * as a target or jumps there at once. followTarget, called repeatedly, eases the viewport toward
 * that target. Each viewport change recomputes the visible tile range, the pixel offset of its
 * first tile and a widened scroll range, all held in public static fields.
 */
public class Camera implements Callback {
    private static GameField level;
    // Fixed point position with three fractional bits
    private static Point scrollPos;
    /**
     * Destination of the view origin in whole pixels; followTarget moves the viewport toward it.
     */
    private static Point targetPos;
    public static Rect viewport;
    public static Rect visibleTiles;
    public static int offsetX;
    public static int offsetY;
    public static Rect bounds;
    public static Rect scrollLimits;

    static {
        scrollPos = new Point();
        targetPos = new Point();
        viewport = new Rect();
        visibleTiles = new Rect();
        scrollLimits = new Rect();
    }

    /**
     * When jump is false only the target moves and followTarget scrolls toward it; when true the
     * view jumps there at once. Requires setLevel to have set bounds.
     */
    public static void setPosition(int x, int y, boolean jump) {
        if (level == null) return;

        // Clamping comes before the jump, so both the target and a jumped viewport stay within
        // bounds.
        if (x < bounds.left) x = bounds.left;
        else if (x > bounds.right) x = bounds.right;
        if (y < bounds.top) y = bounds.top;
        else if (y > bounds.bottom) y = bounds.bottom;

        targetPos.x = x;
        targetPos.y = y;

        if (!jump) return;

        viewport.left = x;
        viewport.top = y;
        viewport.right = x + Screen.width;
        viewport.bottom = y + Screen.height;

        // Shifting by 3 stores the position in eighths of a pixel, so 100 becomes 800;
        // followTarget steps in these units.
        scrollPos.x = x << 3;
        scrollPos.y = y << 3;

        updateVisibleColumns();
        updateVisibleRows();
    }

    public static void moveBy(int dx, int dy) {
        setPosition(viewport.left + dx, viewport.top + dy, true);
        Cache.backBufferDirty = false;
    }

    public static void setLevel(GameField level) {
        Camera.level = level;
        // Bounds must exist before setPosition runs, since it clamps against them; level is
        // assigned first so setPosition's null check passes.
        bounds = new Rect(24, 24, level.viewport.right - Screen.width - 24, level.viewport.bottom - Screen.height - 24);
        setPosition(24, 24, true);
        Cache.backBufferDirty = false;
    }

    private static void updateVisibleColumns() {
        // Columns start one tile left of the view and span the screen plus two, so partly visible
        // tiles are included; at left 100 and width 240 this gives 3 to 15.
        visibleTiles.left = viewport.left / 24 - 1;
        visibleTiles.right = visibleTiles.left + Screen.width / 24 + 2;
        if (visibleTiles.left < 0) visibleTiles.left = 0;
        if (visibleTiles.right >= level.size.right) {
            visibleTiles.right = level.size.right;
        }
        // Pixel shift of the first drawn column against the screen edge; in the example above, 72
        // - 100 = -28.
        offsetX = visibleTiles.left * 24 - viewport.left;
        // Horizontal range reaching 30 pixels left of the view and ending at its right edge.
        scrollLimits.left = viewport.left - 30;
        scrollLimits.right = viewport.left + Screen.width;
    }

    private static void updateVisibleRows() {
        visibleTiles.top = viewport.top / 24 - 1;
        visibleTiles.bottom = visibleTiles.top + Screen.height / 24 + 2;
        if (visibleTiles.top < 0) visibleTiles.top = 0;
        if (visibleTiles.bottom >= level.size.bottom) {
            visibleTiles.bottom = level.size.bottom;
        }
        offsetY = visibleTiles.top * 24 - viewport.top;
        scrollLimits.top = viewport.top - 30;
        scrollLimits.bottom = viewport.top + Screen.height;
    }

    public static void followTarget() {
        if (viewport.left != targetPos.x) {
            int target = targetPos.x << 3;
            // Each call covers an eighth of the remaining gap in eighth-pixel units: from 0 toward
            // 80, scrollPos goes 0, 80, 150 and viewport.left goes 0, 10, 18.
            int dx = target - scrollPos.x >> 3;
            // Near the target, close half of the remaining distance
            if (dx == 0) {
                // An eighth rounds to 0 only for gaps of 1 to 7 to the right; half of the gap,
                // rounded up, still moves at a gap of 1.
                dx = target - scrollPos.x + 1 >> 1;
            }
            scrollPos.x += dx;
            // Only the whole-pixel part is shown; the fraction stays in scrollPos, so small final
            // steps still add up.
            viewport.left = scrollPos.x >> 3;
            viewport.right = viewport.left + Screen.width;
            updateVisibleColumns();
        }

        if (viewport.top != targetPos.y) {
            int target = targetPos.y << 3;
            int dy = target - scrollPos.y >> 3;
            if (dy == 0) {
                dy = target - scrollPos.y + 1 >> 1;
            }
            scrollPos.y += dy;
            viewport.top = scrollPos.y >> 3;
            viewport.bottom = viewport.top + Screen.height;
            updateVisibleRows();
        }
    }

    public static boolean isAligned() {
        // Compares whole pixels only, so it becomes true after a jump or once followTarget has
        // settled on both axes.
        return viewport.left == targetPos.x && viewport.top == targetPos.y;
    }
}
