/*
 * Holds one named setting, either a byte (type 0) or a text (type 1), and writes it to or parses
 * it from a record byte stream. The layout is a one-byte name length, the name, a type byte, then
 * either one value byte or a one-byte text length and the text. The reading constructor appends
 * itself to the caller's vector.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

class RecordEntry
{
	public byte type;
	public String name;
	public String text;
	public byte byteValue;
	
	private final RecordSettings owner;
	
	public void setText( String in )
	{
		type = 1;
		text = in;
	}
	
	public void setByte( byte in )
	{
		type = 0;
		byteValue = in;
	}
	
	public void write( ByteArrayOutputStream os )
	{
		try
		{
			// The length is cast to a byte, so only its low 8 bits are written.
			os.write( (byte)name.getBytes().length );
			os.write( name.getBytes() );
			os.write( type );
			
			if( Config.mode == 0 ) 
			{
			if ( type == 0 )
			{
				// A byte entry ends after its single value byte and writes no text.
				os.write( byteValue );
				return;
			}
			}
			
			if( Config.mode == 0 ) 
			{
			if ( type != 1 )
				return;
			}
			
			os.write( (byte)text.getBytes().length );
			os.write( text.getBytes() );
		}
		catch ( IOException e ) { }
	}
	
	public RecordEntry( RecordSettings owner, String name )
	{
		this.owner = owner;
		text = "";
		this.name = name;
	}
	
	public RecordEntry( RecordSettings owner, Vector entries, ByteArrayInputStream is ) throws IOException
	{
		this.owner = owner;
		text = "";
		
		int len = is.read();
		
		if( Config.mode == 0 ) 
		{
		if ( len < 0 ) // the end of the record; the stamp's name is empty
			throw new IOException();
		}
		
		byte[] bytes = new byte[ len ];
		
		is.read( bytes );
		
		name = new String( bytes );
		
		// The type byte selects how many bytes follow, and it must match what write produced.
		type = (byte)is.read();
		
		if( Config.mode == 0 ) 
		{
		if ( type == 0 )
		{
			byteValue = (byte)is.read();
			
			entries.addElement( this );
			return;
		}
		}
		
		if( Config.mode == 0 )
		{
		if ( type != 1 )
		{
			entries.addElement( this );
			return;
		}
		}
		
		// The text length is read as one unsigned byte, between 0 and 255.
		bytes = new byte[ is.read() ];
		is.read( bytes );
		
		text = new String( bytes );
		
		entries.addElement( this );
	}
	
	private String getValue()
	{
		if( Config.mode == 0 )
		{
		if ( type == 0 )
			return "" + byteValue;
		}
		
		if( Config.mode == 0 )
	{
		if ( type != 1 )
			return "";
		}
		
		return text;
	}
	
	/**
	 * Gives other classes in the package the value as a string. For example, a byte entry holding
	 * 5 yields "5".
	 */
	static String valueOf( RecordEntry r )
	{
		return r.getValue();
	}
}
