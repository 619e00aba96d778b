/**
 * Fixed-size int ring buffer where -1 marks an empty slot. take returns -1 without advancing on an
 * empty slot and clears each slot it reads. Both indices keep growing and are reduced modulo
 * capacity when used. When writes get a full capacity ahead of reads, the read index jumps forward
 * and the oldest values are dropped.
 */
public class RingBuffer
{
	private static final String capacityWarning = decode( "" );
	
	private int readIndex;
	private int writeIndex;
	private int capacity;
	private int[] buffer;
	
	private static String decode( String s )
	{
		char[] chars = s.toCharArray();
		for ( int ix = 0; ix < chars.length; ix++ )
		{
			int key;
			switch ( ix % 5 )
			{
				case 0: key = 47; break;
				case 1: key = 37; break;
				case 2: key = 87; break;
				case 3: key = 45; break;
				default: key = 78; break;
			}
			chars[ ix ] = (char)( chars[ ix ] ^ key );
		}
		return new String( chars ).intern();
	}
	
	public RingBuffer( int size )
	{
		readIndex = 0;
		writeIndex = 0;
		capacity = size;
		// A size of zero or less becomes 1, so the modulo in put and take never divides by zero.
		if ( capacity <= 0 )
		{
			System.out.println( capacityWarning ); 
			capacity = 1;
		}
		buffer = new int[ capacity ];
		// Slots start at -1 so that take on a new buffer reports it as empty.
		for ( int ix = 0; ix < capacity; ix++ )
			buffer[ ix ] = -1;
	}
	
	public void put( int value )
	{
		int pos = writeIndex % capacity;
		buffer[ pos ] = value;
		
		writeIndex++;
		
		if( Config.mode == 0 ) 
		{
		if ( writeIndex < readIndex + capacity ) 
			return;
		}
		
		// the oldest unread values were overwritten
		readIndex = writeIndex - capacity;
	}
	
	public int take()
	{
		int value;
		int pos = readIndex % capacity;
		
		if( Config.mode == 0 ) 
		{
		value = buffer[ pos ];
		if ( value == -1 ) 
			return -1;
		}
		
		
		value = buffer[ pos ];
		buffer[ pos ] = -1;
		readIndex++;
		return value;
	}
	
	public int peek()
	{
		// peek neither clears nor advances, so it shows the value the next take would return.
		return buffer[ readIndex % capacity ];
	}
}
