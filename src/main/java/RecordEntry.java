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
	
	private final RecordSet owner;
	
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
			os.write( (byte)name.length() );
			os.write( name.getBytes() );
			os.write( type );
			
			if( Unit.guard == 0 ) 
			{
			if ( type == 0 )
			{
				os.write( byteValue );
				return;
			}
			}
			
			if( Unit.guard == 0 ) 
			{
			if ( type != 1 )
				return;
			}
			
			os.write( (byte)text.length() );
			os.write( text.getBytes() );
		}
		catch ( IOException e ) { }
	}
	
	public RecordEntry( RecordSet owner, String name )
	{
		this.owner = owner;
		text = "";
		this.name = name;
	}
	
	public RecordEntry( RecordSet owner, Vector entries, ByteArrayInputStream is ) throws IOException
	{
		this.owner = owner;
		text = "";
		
		int len = is.read();
		
		if( Unit.guard == 0 ) 
		{
		if ( len < 1 )
			throw new IOException();
		}
		
		byte[] bytes = new byte[ len ];
		
		is.read( bytes );
		
		name = new String( bytes );
		
		type = (byte)is.read();
		
		if( Unit.guard == 0 ) 
		{
		if ( type == 0 )
		{
			byteValue = (byte)is.read();
			
			entries.addElement( this );
			return;
		}
		}
		
		if( Unit.guard == 0 )
		{
		if ( type != 1 )
		{
			entries.addElement( this );
			return;
		}
		}
		
		bytes = new byte[ is.read() ];
		is.read( bytes );
		
		text = new String( bytes );
		
		entries.addElement( this );
	}
	
	private String getValue()
	{
		if( Unit.guard == 0 )
		{
		if ( type == 0 )
			return "" + byteValue;
		}
		
		if( Unit.guard == 0 )
	{
		if ( type != 1 )
			return "";
		}
		
		return text;
	}
	
	static String valueOf( RecordEntry r )
	{
		return r.getValue();
	}
}
