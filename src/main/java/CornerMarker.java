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
		screenX = x - ( Camera.viewport.x + ( Screen.width >> 1 ) - x >> 4 );
		screenY = y - ( Camera.viewport.y + ( Screen.height >> 1 ) - y >> 4 );
	}
	
	public void draw( Graphics g )
	{
		int targetW = Cache.imageWidth( 41 );
		int targetH = Cache.imageHeight( 41 );
		int drawX = screenX - Camera.viewport.x;
		int drawY = screenY - Camera.viewport.y;
		
		Cache.drawFrame( g, 41, 0, drawX, drawY );
		Cache.drawFrame( g, 41, 1, drawX + targetW, drawY );
		Cache.drawFrame( g, 41, 2, drawX, drawY + targetH );
		Cache.drawFrame( g, 41, 3, drawX + targetW, drawY + targetH );
	}
}
