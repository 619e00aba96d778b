/*
 * Sends one text message on a thread that the constructor starts, and sets MathUtil.paused while
 * it runs. run opens a message connection from a prefix string plus the destination, then builds a
 * text message carrying the command and sends it. status goes from 0 to 2 on success or to 1 on
 * any failure, and paused is cleared either way.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements Runnable
{
	private String payload;
	private String destination;
	/**
	 * Callers poll this field: 0 means pending, 1 means failed and 2 means sent.
	 */
	public byte status = 0;
	private static final String[] strings = new String[]{ decode( "" ), decode( "" ) };
	
	private static String decode( String s )
	{
		char[] chars = s.toCharArray();
		for ( int ix = 0; ix < chars.length; ix++ )
		{
			int key;
			switch ( ix % 5 )
			{
				case 0: key = 90; break;
				case 1: key = 127; break;
				case 2: key = 64; break;
				case 3: key = 81; break;
				default: key = 83; break;
			}
			chars[ ix ] = (char)( chars[ ix ] ^ key );
		}
		return new String( chars ).intern();
	}
	
	public SmsSender( String destination, String command )
	{
		MathUtil.paused = true;
		this.destination = destination;
		this.payload = command;
		// The thread starts inside the constructor, so sending begins as soon as the object
		// exists.
		new Thread( this ).start();
	}
	
	public void run()
	{
		MessageConnection messageConnection = null;
		try
		{
			messageConnection = (MessageConnection) Connector.open( new StringBuffer().append( strings[ 1 ] ).append( this.destination ).toString() );
			TextMessage message = (TextMessage) messageConnection.newMessage( strings[ 0 ] );
			message.setPayloadText( this.payload );
			messageConnection.send( message );
			messageConnection.close();
		}
		catch ( Throwable e )
		{
			status = 1;
			MathUtil.paused = false;
			// If open failed, messageConnection is still null, and the resulting exception is
			// caught here.
			try { messageConnection.close(); } catch ( Throwable ignored ) { }
			return;
		}
	
		status = 2;
		MathUtil.paused = false;
	}
}
