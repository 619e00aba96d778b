/*
 * Keeps one pointer over the level map in static fields: a world pixel position, the 24-pixel tile
 * under it, a speed ramp, a dirty flag, an animation frame and a key-repeat delay. handleKey moves
 * the pointer and sets dirty, or acts on the current state for key 16 (confirm) and key 18
 * (cancel). updateCursor then clamps the position, recomputes the tile, scrolls the camera, clears
 * dirty and classifies the tile as state 0, 1 or 2 unless a state of 3 or more is active. paint
 * draws the sprites for that state in screen coordinates, found by subtracting the viewport's
 * top-left corner.
 */
import javax.microedition.lcdui.Graphics;

public class CursorController implements Callback
{
    /**
     * updateCursor sets 0 for a tile locked for the player, 2 when that tile also holds the
     * player's own piece of type 10 or more, and 1 otherwise; the placement values 10 to 14 are
     * left alone by updateCursor and set back to 1 by confirm or cancel.
     */
    public static int state = 1;
    public static Point cursor = new Point();
    /**
     * Square around the previous touch, half-width 20 in Config.mode 0.
     */
    private static Rect hitArea = new Rect();
    public static Point tile = new Point();
    /**
     * Each free-movement key moves scrollStep >> 1 pixels; updateCursor raises it by one per dirty
     * call up to 25, so a held key moves 0, 0, 1, 1, 2... pixels, capped at 12.
     */
    public static int scrollStep;
    /**
     * Cleared by updateCursor after clamping; an update that finds it clear drops scrollStep to 0,
     * restarting the ramp after a pause.
     */
    public static boolean dirty = false;
    public static int frames = 0;
    public static int cooldown = 0;

    /**
     * Places the pointer at a world position, derives its tile, restarts the speed ramp and marks
     * it dirty for the next updateCursor; (100, 50) gives tile (4, 2).
     */
    public static void resetCursor(int x, int y) {
        if (Config.mode == 0) {
            // no usable position given: start in the middle of the screen
            if (x <= 0 || y <= 0) {
                x = Screen.width >> 1;
                y = Screen.height >> 1;
            }
        }
        else {
            y = x;
        }
        CursorController.cursor.x = x;
        CursorController.cursor.y = y;
        CursorController.tile.x = CursorController.cursor.x / 24;
        CursorController.tile.y = CursorController.cursor.y / 24;
        CursorController.scrollStep = 0;
        CursorController.dirty = true;
    }
    
    /**
     * Stores a touch given in screen pixels as a world position and, in Config.mode 0, reports
     * whether it fell in the box around the previous touch; the tile is only recomputed by the
     * next updateCursor. With the last touch at (100, 100) the box spans 80 to 120, so (110, 95)
     * returns true and (120, 100) false, as the right edge is exclusive.
     */
    public static boolean moveCursor(int x, int y) {
        CursorController.cursor.x = x + Camera.viewport.left;
        CursorController.cursor.y = y + Camera.viewport.top;
        boolean inside = false;
        // Tested before the box moves, so it still surrounds the previous touch.
        int margin = CursorController.hitArea.contains(CursorController.cursor) ? 1 : 0;
        if (Config.mode == 0) {
            inside = margin != 0;
            margin = 20;
        }
        // the hit area is re-centred on the new cursor position
        CursorController.hitArea.setBounds(CursorController.cursor.x - margin, CursorController.cursor.y - margin, CursorController.cursor.x + margin, CursorController.cursor.y + margin);
        CursorController.dirty = true;
        return inside;
    }
    
    /**
     * Keys 12 to 15 move up, right, down and left, 16 confirms and 18 cancels. Ignored until
     * Cache.level exists; movement needs Cache.state 1 or 5, while confirm and cancel run in any
     * Cache.state.
     */
    public static void handleKey(int key) {
        if (Cache.level == null) {
            return;
        }
        if (Config.mode != 0) {
            if (Cache.state == 16) {
                CursorController.state = 1;
                Cache.state = 1;
                updateCursor();
            }
            return;
        }
        switch (Cache.state) {
            case 1: {
                // free movement, speed grows with scrollStep
                switch (key) {
                    case 12: {
                        // scrollStep is still 0 on the first press after a pause, so that press
                        // moves nothing but sets dirty to start the ramp.
                        CursorController.cursor.y -= CursorController.scrollStep >> 1;
                        CursorController.dirty = true;
                        break;
                    }
                    case 13: {
                        CursorController.cursor.x += CursorController.scrollStep >> 1;
                        CursorController.dirty = true;
                        break;
                    }
                    case 14: {
                        CursorController.cursor.y += CursorController.scrollStep >> 1;
                        CursorController.dirty = true;
                        break;
                    }
                    case 15: {
                        CursorController.cursor.x -= CursorController.scrollStep >> 1;
                        CursorController.dirty = true;
                        break;
                    }
                }
                break;
            }
            case 5: {
                // tile-by-tile movement, one step every 8 calls; confirm and cancel still count
                if (CursorController.cooldown-- > 0) {
                    break;
                }
                CursorController.cooldown = 8;
                switch (key) {
                    case 12: {
                        CursorController.tile.y--;
                        // Snaps to the tile's top-left corner, e.g. tile.y 3 gives y 72.
                        CursorController.cursor.y = CursorController.tile.y * 24;
                        CursorController.dirty = true;
                        break;
                    }
                    case 13: {
                        CursorController.tile.x++;
                        CursorController.cursor.x = CursorController.tile.x * 24;
                        CursorController.dirty = true;
                        break;
                    }
                    case 14: {
                        CursorController.tile.y++;
                        CursorController.cursor.y = CursorController.tile.y * 24;
                        CursorController.dirty = true;
                        break;
                    }
                    case 15: {
                        CursorController.tile.x--;
                        CursorController.cursor.x = CursorController.tile.x * 24;
                        CursorController.dirty = true;
                        break;
                    }
                }
                break;
            }
        }
        if (key == 16) {
            GameField field = Cache.level.board;
            switch (CursorController.state) {
                // State 0, a locked tile without such a piece, switches Cache.state to 4.
                case 0: {
                    Cache.state = 4;
                    break;
                }
                case 2: {
                    // The piece is looked up again because the tile may have moved since
                    // updateCursor set state 2; a negative block means no piece.
                    int block = field.getBlock(CursorController.tile.x, CursorController.tile.y);
                    if (block >= 0 && field.units.pieces[block].team == Cache.playerIndex && field.units.pieces[block].type >= 10) {
                        Cache.state = 8;
                        MenuScreen.currentPageIndex = block;
                    }
                    break;
                }
                case 10:
                case 11:
                case 12:
                case 13:
                case 14: {
                    // Placement states pass the state and tile to the level's handleTouch, with
                    // Cache.state already back at 1.
                    Cache.state = 1;
                    Cache.level.handleTouch(CursorController.state, CursorController.tile.x, CursorController.tile.y, Cache.playerIndex);
                    CursorController.state = 1;
                    break;
                }
            }
        }
        // Cancel also reruns updateCursor so the state matches the tile at once.
        if (key != 18) {
            return;
        }
        CursorController.state = 1;
        Cache.state = 1;
        updateCursor();
    }
    
    public static void updateCursor() {
        GameField field = Cache.level.board;
        if (Config.mode != 0) {
            CursorController.scrollStep = CursorController.dirty ? 1 : 0;
            return;
        }
        if (CursorController.dirty) {
            if (CursorController.scrollStep < 25) {
                ++CursorController.scrollStep;
            }
            if (CursorController.cursor.y < Camera.bounds.top) {
                CursorController.cursor.y = Camera.bounds.top;
            }
            if (CursorController.cursor.x < Camera.bounds.left) {
                CursorController.cursor.x = Camera.bounds.left;
            }
            // The far limits are the camera bounds plus one screen less 10 pixels, e.g.
            // bounds.bottom 200 and height 320 give maxY 510.
            int maxY = Camera.bounds.bottom + Screen.height - 10;
            if (CursorController.cursor.y > maxY) {
                CursorController.cursor.y = maxY;
            }
            int maxX = Camera.bounds.right + Screen.width - 10;
            if (CursorController.cursor.x > maxX) {
                CursorController.cursor.x = maxX;
            }
            CursorController.tile.x = CursorController.cursor.x / 24;
            CursorController.tile.y = CursorController.cursor.y / 24;
            Point point = new Point(CursorController.cursor.x - Camera.viewport.left, CursorController.cursor.y - Camera.viewport.top);
            // recentre the camera once the cursor gets near the edge of the view
            if (point.x < Screen.width >> 3 || point.x > Screen.width - (Screen.width >> 3) || point.y < Screen.height >> 3 || point.y > Screen.height - (Screen.height >> 3)) {
                // Margins are an eighth of the screen, 30 pixels on a 240-wide screen; crossing
                // one asks Camera.setPosition for a viewport half a screen up and left of the
                // pointer.
                Camera.setPosition(CursorController.cursor.x - (Screen.width >> 1), CursorController.cursor.y - (Screen.height >> 1), false);
            }
            CursorController.dirty = false;
        }
        else {
            CursorController.scrollStep = 0;
        }
        // States 3 and above are kept as they are and skip the frame countdown.
        if (CursorController.state >= 3) {
            return;
        }
        if (field.size.contains(CursorController.tile) && field.isLocked(CursorController.tile.x, CursorController.tile.y, Cache.playerIndex)) {
            CursorController.state = 0;
            final int block = field.getBlock(CursorController.tile.x, CursorController.tile.y);
            if (block >= 0 && field.units.pieces[block].team == Cache.playerIndex && field.units.pieces[block].type >= 10) {
                CursorController.state = 2;
            }
        }
        else {
            CursorController.state = 1;
        }
        // Counts down, then reloads the last frame index of the state's sprite, so a 4-frame
        // sprite plays 3, 2, 1, 0 and repeats.
        if (CursorController.frames > 0) {
            --CursorController.frames;
            return;
        }
        CursorController.frames = Cache.getSpriteRange(CursorController.state) - 1;
    }
    
    /**
     * Pointer sprites are centred 11 pixels above the cursor point; tile sprites are drawn from
     * the tile's top-left corner.
     */
    public static void paint(Graphics graphics) {
        final int left = Camera.viewport.left;
        final int top = Camera.viewport.top;
        final GameField field = Cache.level.board;
        if (Config.mode != 0) {
            if (CursorController.state == 0) {
                Cache.drawSpriteRaw(graphics, 3, 0, CursorController.tile.x * 24 - left, CursorController.tile.y * 24 - top);
            }
            else {
                Cache.drawSpriteRaw(graphics, 3, 1, CursorController.tile.x * 24 - left, CursorController.tile.y * 24 - top);
                Cache.drawSpriteRaw(graphics, 3, 0, CursorController.tile.x * 24 - left, CursorController.tile.y * 24 - top);
            }
            Cache.drawSpriteCentered(graphics, 0, CursorController.frames, CursorController.cursor.x - left, CursorController.cursor.y - top - 11);
            CursorController.frames = CursorController.frames - Cache.getSpriteRange(1);
            Cache.drawSpriteCentered(graphics, 1, CursorController.frames, CursorController.cursor.x - left, CursorController.cursor.y - top - 11);
            Cache.drawSpriteRaw(graphics, 3, 0, CursorController.tile.x * 24 - left + 2, CursorController.tile.y * 24 - top + 2);
            Cache.drawSpriteCentered(graphics, 2, CursorController.frames, CursorController.cursor.x - left, CursorController.cursor.y - top - 11);
            Cache.level.board.hasFlag(CursorController.tile.x, CursorController.tile.y, 8);
            final int size = Turret.area.length;
            Cache.drawSpriteRaw(graphics, 3, 1, CursorController.tile.x * 24 - left, CursorController.tile.y * 24 - top);
            return;
        }
        switch (CursorController.state) {
            case 0: {
                // Empty, unmarked tiles get frame 0 of sprite 3, others frame 1.
                final int block = field.getBlock(CursorController.tile.x, CursorController.tile.y);
                if (block == -1 && !field.isMarked(CursorController.tile.x, CursorController.tile.y)) {
                    Cache.drawSpriteRaw(graphics, 3, 0, CursorController.tile.x * 24 - left, CursorController.tile.y * 24 - top);
                }
                else {
                    Cache.drawSpriteRaw(graphics, 3, 1, CursorController.tile.x * 24 - left, CursorController.tile.y * 24 - top);
                }
                Cache.drawSpriteCentered(graphics, 0, CursorController.frames, CursorController.cursor.x - left, CursorController.cursor.y - top - 11);
                return;
            }
            case 1: {
                // frames may still be counting down another state's longer sprite, so it is capped
                // at sprite 1's last frame.
                if (CursorController.frames >= Cache.getSpriteRange(1)) {
                    CursorController.frames = Cache.getSpriteRange(1) - 1;
                }
                Cache.drawSpriteCentered(graphics, 1, CursorController.frames, CursorController.cursor.x - left, CursorController.cursor.y - top - 11);
                return;
            }
            case 2: {
                Cache.drawSpriteRaw(graphics, 3, 0, CursorController.tile.x * 24 - left + 2, CursorController.tile.y * 24 - top + 2);
                Cache.drawSpriteCentered(graphics, 2, CursorController.frames, CursorController.cursor.x - left, CursorController.cursor.y - top - 11);
                return;
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14: {
                break;
            }
            default: {
                return;
            }
        }
        // Without flag 8 the tile only gets frame 1 of sprite 3, with no area or icon.
        if (!Cache.level.board.hasFlag(CursorController.tile.x, CursorController.tile.y, 8)) {
            Cache.drawSpriteRaw(graphics, 3, 1, CursorController.tile.x * 24 - left, CursorController.tile.y * 24 - top);
            return;
        }
        byte[][] area;
        switch (CursorController.state) {
            case 11: {
                area = PoisonTower.area;
                break;
            }
            case 12: {
                area = Mortar.area;
                break;
            }
            case 13: {
                area = Turret.area;
                break;
            }
            case 14: {
                area = Walker.area;
                break;
            }
            default: {
                area = IceTower.area;
                break;
            }
        }
        // mark every cell of the square area centred on the cursor tile
        final int size = area.length;
        // Size 5 gives half 2, so columns 0 to 4 cover tile.x - 2 to tile.x + 2; negative entries
        // are skipped, and each area[col] needs at least size entries.
        final int half = (size - 1) >> 1;
        for (int col = 0; col < size; col++) {
            for (int row = 0; row < size; row++) {
                if (area[col][row] >= 0) {
                    Cache.drawSpriteRaw(graphics, 3, 0, (CursorController.tile.x - half + col) * 24 - left, (CursorController.tile.y - half + row) * 24 - top);
                }
            }
        }
        // Tile centre shifted 2 pixels up and left; tile.x 3 with viewport left 0 gives 82.
        final int iconX = CursorController.tile.x * 24 - left - 2 + 12;
        final int iconY = CursorController.tile.y * 24 - top - 2 + 12;
        int icon = 0;
        switch (CursorController.state) {
            case 10: {
                icon = 20;
                break;
            }
            case 11: {
                icon = 21;
                break;
            }
            case 12: {
                icon = 15;
                break;
            }
            case 13: {
                icon = 22;
                break;
            }
            case 14: {
                icon = 23;
                break;
            }
        }
        Cache.drawSpriteCentered(graphics, 34, 0, iconX, iconY);
        Cache.drawSpriteCentered(graphics, icon, 0, iconX, iconY);
    }
}
