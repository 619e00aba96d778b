public class InputQueue implements Callback
{
	private static int cacheSize = 20;
	private static RingBuffer inputXs = new RingBuffer( cacheSize );
	private static RingBuffer inputYs = new RingBuffer( cacheSize );
	private static RingBuffer inputKeys = new RingBuffer( cacheSize );
	
	private static Point cursor = new Point();
	private static int lastMode;
	private static Rect cornerRect;
	private static Rect menuRect;
	private static int stepCount = 0;
	
	public static void queueInput( int type, int inX, int inY )
	{
		inputXs.put( type );
		inputYs.put( inX );
		inputKeys.put( inY );
	}
	
	public static void processInput()
	{
		int type = 0;
		int x;
		int y;
		
		if( Config.mode == 0 ) 
		{
		if ( cornerRect == null )
			cornerRect = new Rect( Screen.width - 60, Screen.height - 60, Screen.width, Screen.height );
		}
		
		if( Config.mode == 0 ) 
		{
		if ( menuRect == null )
			menuRect = new Rect( 0, Screen.height - 60, 60, Screen.height );
		}
		else
			menuRect = cornerRect;
		
		while ( type != -1 )
		{
			type = inputXs.take();
			x = inputYs.take();
			y = inputKeys.take();
			
		if( Config.mode == 0 )
		{
			switch ( type )
			{
				case 1: 
				{
					// the command code arrives in the y slot
					Cache.handleKey( y );
					break;
				}
				case 2:
				{
					cursor.x = x;
					cursor.y = y;
					lastMode = Cache.state;
					
					if ( ( GameBoard.ready && Cache.state == 1 ) || Cache.state == 1008 )
					{
						lastMode = -1;
						Cache.handleKey( 16 );
					}
					else if ( Cache.state != 1 && Cache.state != 5 )
					{
						MenuScreen.handlePointer( type, x, y );
					}
					break;
				}
				case 3:
				{
					if ( Cache.state != lastMode )
						break;
					
					// a short tap close to where the pointer went down
					if ( stepCount < 6 && new Rect( cursor.x - 10, cursor.y - 10, cursor.x + 10, cursor.y + 10 ).contains( x, y ) )
					{
						//check the corner buttons first
						if ( cornerRect.contains( x, y ) )
						{
							Cache.handleKey( 18 );
						}
						else if ( menuRect.contains( x, y ) )
						{
							Cache.handleKey( 17 );
						}
						else if ( ( Cache.state == 1 || Cache.state == 5 ) && Cache.errorState != 2 )
						{
							boolean moved = CursorController.moveCursor( x, y );
							if ( moved )
							{
								 Cache.handleKey( 16 );
							}
						}
					}
					
					cursor.x = -1;
					cursor.y = -1;
					stepCount = 0;
					break;
				}
				case 4:
				{
					stepCount++;
					
					// consecutive drags are merged into a single camera move
					if( inputXs.peek() == 4 )
						break;
						
					if ( cursor.x == -1 )
						break;
						
					if ( Cache.errorState == 2 )
						break;
						
					Camera.moveBy( cursor.x - x, cursor.y - y );
					
					cursor.x = x;
					cursor.y = y;
					break;
				}
				default:
			}
		}
		}
	}
}
