/*
 * Lays out a multi-part figure around one tile and animates its legs from that tile's ownership in
 * the map. setTile must run before update: it fixes the tile and places the head, arms, legs and
 * twelve body cells in pixels. update then reads map.owners at the tile and at the tile below, so
 * tileY + 1 must lie inside that array.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy implements Callback {
    GameField map;
    int tileX;
    int tileY;
    int variant;
    int pixelX;
    int pixelY;
    Point head;
    Point[] bodyCells;
    Point[] arms;
    Point[] legs;
    int moveTimer;
    int stepCount;
    int pathIndex;
    int turnTimer;

    public Enemy(GameField map, int variant) {
        moveTimer = 0;
        turnTimer = 0;
        this.map = map;
        moveTimer = 0;
        this.variant = variant;

        bodyCells = new Point[12];
        for (int i = 0; i < bodyCells.length; i++) {
            bodyCells[i] = new Point();
        }
        arms = new Point[2];
        for (int i = 0; i < arms.length; i++) {
            arms[i] = new Point();
        }
        legs = new Point[2];
        for (int i = 0; i < legs.length; i++) {
            legs[i] = new Point();
        }
        head = new Point();
    }

    public void setTile(int x, int y) {
        tileX = x;
        tileY = y;
        pixelX = tileX * 24;
        pixelY = tileY * 24;

        legs[0].x = pixelX + 12;
        legs[1].x = pixelX - 12;
        // Legs sit 12 pixels either side of the tile, at its bottom edge.
        legs[0].y = legs[1].y = (tileY + 1) * 24;

        // Body cells form rows of four, one tile apart
        int bx = 12 + (tileX - 2) * 24;
        // For tile (5, 4) the rows start at x 84 and y 72, giving x 84, 108, 132, 156 and y 72,
        // 96, 120.
        Point cursor = new Point(bx, (tileY - 1) * 24);
        int startX = cursor.x;
        int column = 0;

        for (int i = 0; i < 12; i++) {
            bodyCells[i].x = startX;
            bodyCells[i].y = cursor.y;
            startX += 24;
            column++;
            if (column > 3) {
                cursor.y += 24;
                startX = cursor.x;
                column = 0;
            }
        }

        arms[0].x = pixelX - 36;
        arms[1].x = pixelX + 30;
        arms[0].y = arms[1].y = (tileY + 1) * 24 - 48;

        head.x = pixelX - 36;
        head.y = pixelY - 31;

        stepCount = 0;
        pathIndex = 0;
    }

    public void update() {
        // An owned tile sets moveTimer to 15 only once it has run out, so the countdown is not
        // restarted.
        if (map.owners[tileX][tileY] != -1) {
            if (moveTimer == 0) {
                moveTimer = 15;
            }
        }
        // Legs only move while the tile below is free
        if (map.owners[tileX][tileY + 1] == -1) {
            if (map.owners[tileX][tileY] == -1) {
                // On an owned tile the legs spread apart by one pixel each per tick, for up to 12
                // steps; on a free tile they draw back the same way.
                if (stepCount > 0) {
                    stepCount--;
                    legs[0].x--;
                    legs[1].x++;
                }
            } else if (stepCount < 12) {
                stepCount++;
                legs[0].x++;
                legs[1].x--;
            }
        }
        if (turnTimer > 0) {
            turnTimer--;
        } else {
            // turnTimer counts from 10 down to 0 and then reloads, giving an 11-tick cycle.
            turnTimer = 10;
        }
        if (moveTimer > 0) {
            moveTimer--;
        }
    }

    public void render(Graphics g) {
    }
}
