/*
 * Draws one marker from four quarters of sprite 41 at a world point that is shifted slightly away
 * from the view centre. updateScreenPosition must run before draw, because draw reads the screenX
 * and screenY it stores.
 */
import javax.microedition.lcdui.Graphics;

public class CornerMarker implements Callback
{
	int x;
	int y;
	
	int screenX;
	int screenY;
	
	public CornerMarker( int x, int y, int z )
	{
		this.x = x;
		this.y = y;
	}
	
	public void updateScreenPosition()
	{
		// The shift is one sixteenth of the point's distance from the view centre, away from it.
		// For example, with left 0, width 240 and x 200, the sum is (0+120-200)>>4 = -5, so
		// screenX is 205.
		screenX = x - ( Camera.viewport.left + ( Screen.width >> 1 ) - x >> 4 );
		screenY = y - ( Camera.viewport.top + ( Screen.height >> 1 ) - y >> 4 );
	}
	
	public void draw( Graphics g )
	{
		int targetW = Cache.spriteWidth( 41 );
		int targetH = Cache.spriteHeight( 41 );
		int drawX = screenX - Camera.viewport.left;
		int drawY = screenY - Camera.viewport.top;
		
		// Frames 0 to 3 form a 2-by-2 block, each offset by one frame width or height.
		Cache.drawSpriteRaw( g, 41, 0, drawX, drawY );
		Cache.drawSpriteRaw( g, 41, 1, drawX + targetW, drawY );
		Cache.drawSpriteRaw( g, 41, 2, drawX, drawY + targetH );
		Cache.drawSpriteRaw( g, 41, 3, drawX + targetW, drawY + targetH );
	}
}
