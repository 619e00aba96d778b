/*
 * Keeps named settings as RecordEntry objects in a Vector, stored as one serialized byte array in
 * record 1 of a MIDP record store, and derives a device id that is kept in its own store. The
 * constructor rebuilds entries from the stored bytes, then verify recomputes a checksum over the
 * device id, a time stamp and the entry values, and clears every entry on a mismatch. save
 * refreshes the stamp and checksum entries before writing, so the stored checksum covers the data
 * written with it. Getters look names up through findOrCreate, and putters create missing names.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class RecordSettings {

	private String recordName;
	/**
	 * Created only when Config.mode is 0.
	 */
	private Vector entries;
	
	/**
	 * Fifteen decoded constants used by position: 13 names both the device-id store and a system
	 * property, 9 the property holding the platform name, and 14 the log message for a failed
	 * read.
	 */
	private static final String[] strings;
	static {
	String[] string = new String[] {
			decode(""), 
			decode(""), 
			decode(""), 
			decode(""), 
			decode(""), 
			decode(""), 
			decode(""), 
			decode(""), 
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
	};
	  
	
		strings = string;
	}
	
	// XORs the characters against a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			// The key repeats every five characters, so index 7 uses key 31 (7 % 5 = 2); XOR
			// undoes itself, so decoding twice gives back the input.
			switch (i % 5) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 18;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
	
	public RecordSettings(String rname, boolean regularAccess) {
		this.recordName = rname;
		
		// When regularAccess is false, the settings start empty and the store is not read.
		if( Config.mode == 0 )
		{
		this.entries = new Vector();
	if (!regularAccess) {
			return;
		}
		}
		
		// A missing store or record gives null and leaves the list empty.
		byte[] record = readRecord(recordName);
		if (record == null) {
			return;
		}
		ByteArrayInputStream input = new ByteArrayInputStream(record);
			
		int counter = 0;
		try {
			// entries are read from the stream until reading throws
			while (true) {
				
				RecordEntry entry = new RecordEntry(this, entries, input);
				counter++;
			}
		} catch (Exception ex) {
			if( Config.mode == 0 )	
			{
				// An empty record has nothing to verify; otherwise verify keeps or clears what was
				// read.
				if (entries.size() <= 0) {
					return;
				}
			}
			verify();
		}
	}
	
	public void clear() {
		entries.removeAllElements();
	}
	
	public void save() {
		if( Config.mode == 0 )
		
		{
			// The stamp and checksum entries are rewritten before serializing, so they describe
			// the entries saved alongside them.
			if (entries.size() > 0) {
				writeStamp();
			}
		}
		
		RecordStore rs = null;
		try {
			checkName(recordName);
			rs = RecordStore.openRecordStore(recordName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
									
			int i = 0;
			while (i < entries.size()) {
				
				RecordEntry entry = (RecordEntry) entries.elementAt(i);
				entry.write(baos);
				i++;
				
				// Outside mode 0, only the first entry is written.
				if( Config.mode != 0 )
				{
					break;
				}
			}
			if( Config.mode == 0 || entries.size() == 0 )
			{
			baos.flush();
			}
						
			if( Config.mode == 0 )
			{
			// getNextRecordID is 1 only while the store has never held a record, so the first save
			// adds record 1 and later saves overwrite it.
			if (rs.getNextRecordID() == 1) {
				rs.addRecord(baos.toByteArray(), 0, baos.size());
			} else {
				rs.setRecord(1, baos.toByteArray(), 0, baos.size());
			}
			}
			else
			
			rs.setRecord(1, baos.toByteArray(), 0, baos.size());
												
			// The store is closed here only on success; any exception goes to closeAfterError
			// instead.
			rs.closeRecordStore();
			
			baos.close();
		} catch (Exception ex) {
			closeAfterError(rs);
		}
		
	}
	
	/**
	 * After this, entries is null, so any method that reads the list throws NullPointerException.
	 */
	public void dispose() {
		try {
			entries.removeAllElements();
			entries = null;
		} catch (Exception ex) { }
	}
	
	/**
	 * Numbers are stored as decimal text; getInt and getLong parse it back and throw
	 * NumberFormatException on other text.
	 */
	public void putLong(String name, long value) {
		putString(name, "" + value);
	}
	
	public void putInt(String name, int value) {
		putString(name, "" + value);
	}
	
	public void putString(String name, String value) {
		RecordEntry entry = findOrCreate(name, true);
		entry.setText(value);
	}
	
	public void putBoolean(String name, boolean value) {
		RecordEntry entry = findOrCreate(name, true);
		
		// In mode 0, true stores byte 1 and false stores byte 0; otherwise byte 0 is stored for
		// either value.
		if( Config.mode == 0 )	
			
		{
			if (value == false) {
				entry.setByte((byte) 0);
				return;
			} else {
				entry.setByte((byte) 1);
				return;
			}
		}
		
		entry.setByte((byte) 0);
	}
	
	public byte getByte(String name) throws GameException, Exception {
		RecordEntry entry = findOrCreate(name, false);
		
		if( Config.mode == 0 )	
		{
		// A missing name throws GameException rather than returning a default.
		if (entry == null) {
			throw new GameException( this );
		}
		
		return entry.byteValue;
	}
	
	return entry.byteValue;
	
	}
	
	public int getInt(String name) throws GameException, Exception {
		return Integer.parseInt( getString(name) );
	}
	
	public long getLong(String name) throws GameException, Exception {
		return Long.parseLong( getString(name) );
	}
	
	public boolean getBoolean(String name) throws GameException, Exception {
		byte value = getByte(name);
		
		if( Config.mode == 0 )
		{
		// In mode 0, only byte 1 counts as true: a stored 3 becomes 0 and reads false, though its
		// low bit is set.
		value = ( (value == 1) ? (byte) 1 : (byte) 0 );
		}
		
		return (value & 0x01) != 0;
	}
	
	public String getString(String name) throws GameException, Exception {
		RecordEntry entry = findOrCreate(name, false);
		
		if( Config.mode == 0 )
		{
		if (entry == null) {
			throw new GameException( this );
		}
		
		return entry.text;
	}
	
	return entry.text;
	}
	
	/**
	 * Linear search by exact name in which the first match wins; with create set, a miss appends a
	 * new entry, otherwise it returns null. Outside mode 0, the loop stops at the first element
	 * without comparing, so every lookup misses.
	 */
	private RecordEntry findOrCreate(String name, boolean create) {
		
		boolean found = false;
		int i = 0;
		while (i < entries.size()) {
			RecordEntry entry = (RecordEntry) entries.elementAt(i);
			
			if( Config.mode != 0 )
			{
				break;
			}
			
			found = entry.name.equals(name);
			
			if (found) {
				return entry;
			}
			i++;
		}
		
		found = create;
		
		if (found) {
			RecordEntry entry = new RecordEntry(this, name);
			entries.addElement(entry);
			
			return entry;
		}
		
		return null;
	}
	
	// MIDP names a store with 1 to 32 characters: an empty name opens no store
	private static void checkName(String recordname) {
		if (recordname.length() == 0) {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Returns record 1 of the named store, or null after any failure, such as an empty name, a
	 * missing store or a missing record.
	 */
	public static byte[] readRecord(String recordname) {
		RecordStore rs = null;
		try {
			checkName(recordname);
			rs = RecordStore.openRecordStore(recordname, false);
			byte[] record = rs.getRecord(1);
			rs.closeRecordStore();
			return record;
		} catch (Exception ex) {
			closeAfterError(rs);
			MathUtil.debugLog( strings[14] );
		}
		return null;
	}
	
	/** A failed read or write still closes the store that it opened. */
	private static void closeAfterError(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception closed) { }
		}
	}
	
	/**
	 * Creates the store if needed and writes data as record 1, following the same add-or-overwrite
	 * rule as save.
	 */
	public static void writeRecord(String recordname, byte[] data) {
		RecordStore rs = null;
		try {
			checkName(recordname);
			rs = RecordStore.openRecordStore(recordname, true);
			
			
			if( Config.mode == 0 )
			{
			if (rs.getNextRecordID() == 1) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			}
			else
			
			rs.setRecord(1, data, 0, data.length);
						
			rs.closeRecordStore();
		} catch (Exception ex) {
			closeAfterError(rs);
		}
	}
	
	public static String computeDeviceId() {
		
		// A cached id is reused; outside mode 0, the cache is returned even when empty.
		if( Config.mode != 0 || !Cache.deviceId.equals("") )
		{
			return Cache.deviceId;
		}
		
		String uuid = null;
		
		// An id saved by an earlier run takes precedence over deriving a new one.
		byte[] existingId = readRecord(strings[13]);
		if( existingId != null )
		{
			uuid = new String( existingId );
			Cache.deviceId = uuid;
			return uuid;
		}
		
		if( uuid != null && !uuid.equals("") )
		{
			return uuid;
		}
		
		String os;
		try {
			os = System.getProperty( strings[9] );
		} catch (Exception ex) {
			os = null;
		}
		
		// the platform name decides which system property holds the id
		if( os != null )
		{
			try {
				
				// The first platform substring found picks the property to read; an unknown
				// platform yields an empty id.
				if( os.indexOf(strings[12]) >= 0 )
				{
					uuid = System.getProperty( strings[2] );
				}
				else if( os.indexOf(strings[11]) >= 0 )
				{
					uuid = System.getProperty( strings[10] );
				}
				else if( os.indexOf(strings[7]) >= 0 )
				{
					uuid = System.getProperty( strings[1] );
				}
				else if( os.indexOf(strings[0]) >= 0 )
				{
					uuid = System.getProperty( strings[4] );
					
					if( uuid == null )
					{
						uuid = System.getProperty( strings[6] );
					}
					
					if( uuid == null )
					{
						uuid = System.getProperty( strings[3] );
					}
				}
				else if( os.indexOf(strings[5]) >= 0 )
				{
					uuid = System.getProperty( strings[8] );
				}
				else
				{
					uuid = "";
				}
			} catch (Exception ex1) {
				uuid = "";
			}
		}
			
		if( uuid == null )
		{
			uuid = "";
		}
			
		if( uuid.equals("") )
		{
			try {
				// When no platform property gave a value, the property named by strings[13] is
				// tried.
				uuid = System.getProperty( strings[13] );
			} catch (Exception ex) {
				uuid = null;
			}
		}
			
		if( uuid == null )
		{
			uuid = "";
		}
		
		if( !uuid.equals("") )
		{
			// keep only the digits
			String digits = "";
			// For example, "35-209A" becomes "35209".
			for( int k = 0; k < uuid.length(); ++k )
			{
				char c = uuid.charAt( k );
				if( c >= '0' && c <= '9' )
				{
					digits = digits + c;
				}
			}
			uuid = digits;
		}
			
		if( uuid.equals("") )
		{
			if( !uuid.equals("") )
			{
				try {
					String hex1 = "";
					for( int k = 0; k < 6; ++k )
					{
						String hex2 = "" + Integer.parseInt( uuid.substring(k*2, k*2+2), 16 );
						while( hex2.length() < 3 )
						{
							hex2 = "" + hex2;
						}
						hex1 = hex1 + hex2;
					}
					uuid = hex1;
				} catch (Exception ex) {
					uuid = "";
				}
			}
		}
		else
		{
				String hex = uuid;
				uuid = "";
				
				for( int k = 0; k < hex.length(); ++k )
				{
					char lo = "".charAt(0);
					char hi = "".charAt(0);
					char c = hex.charAt( k );
					
				if( c>= lo && c<=hi )
				{
					uuid = uuid + hex.charAt(k);
				}
				}
		}
		
		if( uuid.equals("") )
		{
			// With no digits found, the current time in milliseconds serves as the id.
			uuid = "" + System.currentTimeMillis();
		}
		
		int x = uuid.length();
		int y = 15;
		
		// Longer ids keep their last 15 characters: "12345678901234567" becomes "345678901234567".
		if( x > y )
		{
			uuid = uuid.substring(uuid.length()-15, uuid.length());
		}
		
		x = uuid.length();
		while( x < y && ("" + uuid).length() > x )
		{
			uuid = "" + uuid;
			x = uuid.length();
		}
	
			// The id is stored so that later calls, including those after a restart, return the
			// same value.
			writeRecord( strings[13], uuid.getBytes() );	
	
		Cache.deviceId = uuid;
		
		return uuid;
	}

	/**
	 * Returns the time stamp entry named "" that writeStamp sets, or a single space when it is
	 * missing.
	 */
	public String getDefaultString() {
		try {
			return getString("");
		} catch (Exception ex) {
			return " ";
		}
	}
	
	public static String getDeviceId() {
		return computeDeviceId();
	}
	
	// mixes the device id and the stored stamp with all entry values
	public String computeChecksum() {
		String checksum = computeDeviceId() + getDefaultString();
				
		String entryBytes = "";
		// In mode 0, the entry named " " holds the checksum itself and is skipped; outside mode 0,
		// no entry values are added.
		for (int i = 0; i < entries.size(); ++i) {
			RecordEntry entry = (RecordEntry) entries.elementAt(i);
			
			if( Config.mode == 0 )
			{
			if( entry.name.equals(" ") )
			{
				continue;
			}
			}
			
		if( Config.mode == 0 )
		{
			entryBytes += RecordEntry.valueOf(entry);
		}
		}
		
		byte[] checksumBytes = checksum.getBytes();
		byte[] entryByteBytes = entryBytes.getBytes();
		byte[] encryptedBytes = new byte[checksumBytes.length];
		int x = 0;
		int i = 0;
		
		// Each entry byte writes one seed position, and x wraps at the seed length, so later
		// passes overwrite earlier ones. With a 3-byte seed and 5 entry bytes, x runs 0,1,2,0,1,
		// and position 0 ends as seed[0]+entry[0]+0-3, truncated to a byte. Positions never
		// reached stay 0.
		while( i < entryByteBytes.length )
		{
			encryptedBytes[x] = (byte) (checksumBytes[x] + entryByteBytes[x] + x - i);
			++x;
			
		if( Config.mode != 0 )	
		{
			break;
		}
			
			if( x == checksumBytes.length)
			{
				x = 0;
			}
			++i;
		}
		
		
		return new String( encryptedBytes );
	}
	
	/**
	 * The stamp is set first because computeChecksum reads it through getDefaultString.
	 */
	private void writeStamp() {
		String timets = "" + System.currentTimeMillis();
		putString("", timets);
		putString(" ", computeChecksum());
	}
	
	private void verify() {
		String hash = "";
		
		try {
			hash = computeChecksum();
			if ( hash.equals(getString(" ")) ) {
				return;
			}
		} catch (Exception ex) {}
		
		clear();
	}
	  
}
