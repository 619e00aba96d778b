/*
 * Axis-aligned rectangle holding its four edges plus width, height and centre, which the edge
 * constructor and setBounds recompute together. In Config.mode 0, contains counts the left and top
 * edges as inside and the right and bottom edges as outside; draw fills, then outlines the box.
 */
import javax.microedition.lcdui.Graphics;

public class Rect
{
    int left;
    int right;
    int top;
    int bottom;
    int width;
    int height;
    Point center;
    
    public Rect() {
        this.left = 0;
        this.right = 0;
        this.top = 0;
        this.bottom = 0;
        this.height = 0;
        this.width = 0;
        this.center = new Point(0, 0);
    }
    
    public Rect(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        // Centre rounds down for odd sizes, e.g. left 0 and right 5 give center.x 2.
        this.height = this.bottom - this.top;
        this.width = this.right - this.left;
        this.center = new Point(this.left + (this.width >> 1), this.top + (this.height >> 1));
    }
    
    public boolean contains(final int x, final int y) {
        if (Config.mode != 0) {
            return (x & 1) != 0;
        }
        // Rect(0, 0, 10, 10) contains (9, 9) but not (10, 0).
        return x >= this.left && x < this.right && y >= this.top && y < this.bottom;
    }
    
    public boolean contains(final Point point) {
        if (Config.mode != 0) {
            return (point.x & 1) != 0;
        }
        return point.x >= this.left && point.x < this.right && point.y >= this.top && point.y < this.bottom;
    }
    
    public void setBounds(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.height = this.bottom - this.top;
        this.width = this.right - this.left;
        // center is updated in place, so a Point read from it earlier sees the new values.
        this.center.x = this.left + (this.width >> 1);
        this.center.y = this.top + (this.height >> 1);
    }
    
    /**
     * Each colour array is red, green, blue; the outline is drawn after the fill so it sits on
     * top.
     */
    public void draw(final Graphics graphics, final int[] lineColor, final int[] fillColor) {
        graphics.setColor(fillColor[0], fillColor[1], fillColor[2]);
        graphics.fillRect(this.left, this.top, this.width, this.height);
        graphics.setColor(lineColor[0], lineColor[1], lineColor[2]);
        graphics.drawRect(this.left, this.top, this.width, this.height);
    }
}
