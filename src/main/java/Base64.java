/**
 * Base64 decoding (RFC 4648 standard alphabet, '=' padding) of the level data blocks.
 */
public class Base64 implements Callback {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Decodes the characters {@code off} to {@code off + len - 1} of {@code s}. Whitespace is
     * skipped and the first '=' ends the data.
     */
    public static byte[] decode(String s, int off, int len) {
        byte[] out = new byte[len * 3 / 4 + 3];
        int count = 0;
        int bits = 0;
        int held = 0;
        for (int i = off; i < off + len; i++) {
            char c = s.charAt(i);
            if (c == '=') {
                break;
            }
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                continue;
            }
            int v = ALPHABET.indexOf(c);
            if (v < 0) {
                throw new IllegalArgumentException();
            }
            bits = (bits << 6) | v;
            held += 6;
            if (held >= 8) {
                held -= 8;
                out[count++] = (byte) (bits >> held);
            }
        }
        byte[] result = new byte[count];
        System.arraycopy(out, 0, result, 0, count);
        return result;
    }
}
