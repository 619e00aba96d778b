/**
 * Fixed-capacity int stack over an array, where top counts the stored values. A push that
 * overflows logs a warning and returns false, and a pop on an empty stack returns -1.
 */
public class IntStack 
{
	private int[] data;
	private int capacity;
	private int top;
	private static final String overflowWarning = decode( "" );
	
	/**
	 * XORs each character with a key that repeats every five positions.
	 */
	private static String decode( String s )
	{
		char[] chars = s.toCharArray();
		for ( int ix = 0; ix < chars.length; ix++ )
		{
			int key;
			switch ( ix % 5 )
			{
				case 0: key = 75; break;
				case 1: key = 97; break;
				case 2: key = 10; break;
				case 3: key = 13; break;
				default: key = 58; break;
			}
			chars[ ix ] = (char)( chars[ ix ] ^ key );
		}
		return new String( chars ).intern();
	}
	
	public IntStack( int size )
	{
		data = new int[ size ];
		capacity = size;
		top = 0;
	}
	
	public boolean push( int value )
	{
		if( Config.mode == 0 )
		{
		if ( top < capacity )
		{
			data[ top ] = value;
			top++;
			return true;
		}
		}
		
		if( Config.mode == 0 )
		{
		// Clamping top to capacity-1 makes the next push overwrite the last slot.
		top = capacity - 1;
		System.err.println( overflowWarning );
		return false;
		}
		
		return true;
	}
	
	public int pop()
	{
		if( Config.mode == 0 )
		{
		if ( top > 0 )
		{
			top--;
			return data[ top ];
		}
		}
		
		if( Config.mode == 0 )
	{
		// An empty pop resets top to zero and returns -1.
		top = 0;
		return -1;
	}
		
		return -1;
	}
}
