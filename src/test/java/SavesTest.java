/*
 * Checks RecordSettings persistence and the Continue path. The cases are values that survive
 * reopening a store, a record whose bytes are changed behind its checksum, an empty store name,
 * and Continue with no saved record. Each test first brings the game to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SavesTest {
    @Test
    public void settingsKeepTheirValuesAcrossANewInstance() throws Exception {
        Phone.toMainMenu();
        RecordSettings settings = new RecordSettings("saves-test", true);
        settings.putInt("wave", 7);
        // The non-ASCII character checks that strings round-trip beyond plain ASCII.
        settings.putString("name", "caf\u00e9");
        settings.save();

        // A new instance with the same name must read the values back from the stored record.
        RecordSettings again = new RecordSettings("saves-test", true);
        assertEquals(7, again.getInt("wave"));
        assertEquals("caf\u00e9", again.getString("name"));
    }

    @Test
    public void settingsWhoseChecksumDoesNotMatchAreCleared() throws Exception {
        Phone.toMainMenu();
        RecordSettings settings = new RecordSettings("tampered", true);
        settings.putInt("wave", 7);
        settings.save();
        byte[] record = RecordSettings.readRecord("tampered");
        // ISO-8859-1 maps each byte to one char, so an index in text is the same index in record.
        String text = new String(record, "ISO-8859-1");
        // The byte six places after the start of the key name is overwritten with '9', which
        // changes the stored data without its checksum.
        record[text.indexOf("wave") + 6] = (byte) '9';
        RecordSettings.writeRecord("tampered", record);

        try {
            // Reading from the cleared store must throw GameException, and returning normally
            // fails the test.
            new RecordSettings("tampered", true).getInt("wave");
            fail("a tampered record must be cleared");
        } catch (GameException cleared) {
            // the value is gone
        }
    }

    @Test
    public void anEmptyStoreNameKeepsNothing() throws Exception {
        Phone.toMainMenu();
        RecordSettings.writeRecord("", new byte[] {1, 2, 3});
        assertNull(RecordSettings.readRecord(""));
    }

    @Test
    public void continueWithNoSavedRecordStartsTheLevelAfresh() throws Exception {
        Phone.toMainMenu();
        // Slot 5 is set to 1 so that Continue has a last-played level.
        Cache.gameData[5] = 1; // the level that was played last, as starting it records
        Phone.key(Phone.FIRE);
        Phone.waitFor(102);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(101);
        Phone.key(Phone.FIRE);
        Phone.waitFor(1);
        // With nothing saved, the level started is the one in slot 5.
        assertEquals(1, Cache.levelIndex);
    }
}
