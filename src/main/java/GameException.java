/**
 * Checked exception that carries a RecordSettings value as its reason.
 */
public class GameException extends Exception {
    private final RecordSettings reason;

    public GameException(RecordSettings reason) {
        this.reason = reason;
    }
}
