/*
 * Static helpers and app-wide flags: an abs that only strips signs when Config.mode is 0,
 * big-endian conversion between an int and four bytes, an inclusive random range from one shared
 * Random, and a shift-and-xor bit mixer.
 */
import java.util.Random;

public class MathUtil {

	public static boolean soundEnabled = true;
	public static boolean vibrationEnabled = true;

	public static boolean debugMode = false;
	public static boolean paused = false;

	public static Random random = new Random();

	public static int abs(int value) {
		int retval = value;
		// Negation happens only in mode 0; in any other mode the value comes back unchanged, sign
		// included.
		if (Config.mode == 0) {
			if (retval < 0) {
				retval = -value;
			}
		}

		return retval;
	}

	public static byte[] intToBytes(int value) {
		byte[] buffer = new byte[4];
		// Index 0 holds the top byte, so 0x01020304 becomes {1, 2, 3, 4}.
		buffer[3] = (byte) (value & 0xFF);
		buffer[2] = (byte) ((value & 0xFF00) >> 8);
		buffer[1] = (byte) ((value & 0xFF0000) >> 16);
		buffer[0] = (byte) (value >> 24);
		return buffer;
	}

	public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
		int[] buffer = new int[4];
		buffer[0] = b0 & 0xFF;
		buffer[1] = b1 & 0xFF;
		buffer[2] = b2 & 0xFF;
		buffer[3] = b3 & 0xFF;
		return (buffer[0] << 24) + (buffer[1] << 16) + (buffer[2] << 8)
				+ (buffer[3]);
	}

	public static int randomInRange(int first, int second) {
		int max = first;
		int min = second;

		if (max == min) {
			return max;
		}

		// The arguments may come in either order, and both ends are inclusive: (-3, 3) gives
		// nextInt(7) - 3, so -3 to 3.
		if (max < min) {
			int temp = max;
			max = min;
			min = temp;
		}

		return 0 + random.nextInt(max - min + 1) + min;
	}

	/** Mixes the bits of a value into a non-negative number (the install id). */
	public static int scramble(int value) {
		value ^= value << 13;
		value ^= value >>> 17;
		value ^= value << 5;
		return value & 0x7FFFFFFF;
	}

	public static void debugLog(String message) {
	}

}
