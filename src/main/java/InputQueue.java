/**
 * Buffers pointer and key events in three parallel ring buffers and replays them in processInput,
 * which reads events until an empty slot returns type -1. A press records the cursor and the state
 * it happened in. A release counts as a tap only if the state is unchanged, fewer than six drags
 * happened and it lands within 10 pixels of the press. A tap then maps to a corner soft key or a
 * cursor selection, and drags pan the camera by the pointer's movement.
 */
public class InputQueue implements Callback
{
	private static int cacheSize = 20;
	/**
	 * Type, x and y of one event share an index across these buffers, so every put or take is done
	 * on all three together.
	 */
	private static RingBuffer typeQueue = new RingBuffer( cacheSize );
	private static RingBuffer xQueue = new RingBuffer( cacheSize );
	private static RingBuffer yQueue = new RingBuffer( cacheSize );
	
	private static Point cursor = new Point();
	private static int pressState;
	private static Rect rightCorner;
	private static Rect leftCorner;
	private static int dragCount = 0;
	
	public static void queueInput( int type, int x, int y )
	{
		typeQueue.put( type );
		xQueue.put( x );
		yQueue.put( y );
	}
	
	public static void processInput()
	{
		int type = 0;
		int x;
		int y;
		
		if( Config.mode == 0 ) 
		{
		// 60-pixel squares in the bottom corners act as soft-key touch areas, created once from
		// the screen size.
		if ( rightCorner == null )
			rightCorner = new Rect( Screen.width - 60, Screen.height - 60, Screen.width, Screen.height );
		}
		
		if( Config.mode == 0 ) 
		{
		if ( leftCorner == null )
			leftCorner = new Rect( 0, Screen.height - 60, 60, Screen.height );
		}
		else
			leftCorner = rightCorner;
		
		while ( type != -1 )
		{
			// When the queue is empty, take returns -1, so one -1 pass reaches the empty default
			// branch and ends the loop.
			type = typeQueue.take();
			x = xQueue.take();
			y = yQueue.take();
			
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
					pressState = Cache.state;
					
					// On a ready board in state 1, or in state 1008, a press acts at once. Setting
					// pressState to -1 makes the matching release fail the state check.
					if ( ( GameBoard.ready && Cache.state == 1 ) || Cache.state == 1008 )
					{
						pressState = -1;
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
					if ( Cache.state != pressState )
						break;
					
					// a short tap close to where the pointer went down
					if ( dragCount < 6 && new Rect( cursor.x - 10, cursor.y - 10, cursor.x + 10, cursor.y + 10 ).contains( x, y ) )
					{
						//check the corner buttons first
						if ( rightCorner.contains( x, y ) )
						{
							Cache.handleKey( 18 );
						}
						else if ( leftCorner.contains( x, y ) )
						{
							Cache.handleKey( 17 );
						}
						else if ( ( Cache.state == 1 || Cache.state == 5 ) && Cache.errorState != 2 )
						{
							if ( CursorController.moveCursor( x, y ) )
							{
								 Cache.handleKey( 16 );
							}
						}
					}
					
					// A cursor of -1 marks that no press is active, so later drags are ignored
					// until the next press.
					cursor.x = -1;
					cursor.y = -1;
					dragCount = 0;
					break;
				}
				case 4:
				{
					dragCount++;
					
					// consecutive drags are merged into a single camera move
					if( typeQueue.peek() == 4 )
						break;
						
					if ( cursor.x == -1 )
						break;
						
					if ( Cache.errorState == 2 )
						break;
						
					// The camera moves opposite to the finger. A press at (100,100) followed by a
					// drag to (90,100) calls moveBy(10,0).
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
