/*
 * Runs an on-screen code entry widget in which a cursor moves over a grid of characters, builds up
 * an eight-character hex code and checks it against a checksum of the device id. `open` must run
 * before the first `computeTargets`, `drawWidget` or `animate`, because it sets the home position
 * and cursor those read. `handleKey` takes key codes and `handleTap` maps touch boxes onto the
 * same codes; each cursor move calls `computeTargets`, and `animate` then eases the drawn
 * positions toward its targets frame by frame. On a correct code the two parsed halves are saved
 * to `Cache` and the screen state is switched.
 */
import javax.microedition.lcdui.Graphics;

public class CodeEntryScreen implements Callback
{
	public CodeEntryScreen()
	{
	};

	public static void initBoxes()
	{
		text = LicenseManager.decodeShift(BitmapFont.entries[128], 8);
		hexHigh = (int)Cache.timerA;
		hexLow = (int)Cache.timerB;
		if (GameCanvas.pointerEvents && panel == null)
		{
			int boxSize = 55;
			panel = new Rect((Screen.width >> 1) - (3 * boxSize >> 1), Screen.height - 2 * boxSize, (Screen.width >> 1) + (3 * boxSize >> 1), Screen.height);
			leftBox = new Rect(panel.left, panel.top + boxSize, panel.left + boxSize, panel.bottom);
			topBox = new Rect(leftBox.right, panel.top, leftBox.right + boxSize, panel.top + boxSize);
			bottomBox = new Rect(leftBox.right, panel.top + boxSize, leftBox.right + boxSize, panel.bottom);
			rightBox = new Rect(topBox.right, panel.top + boxSize, topBox.right + boxSize, panel.bottom);
			stripBox = new Rect(rightBox.left, panel.top, panel.right, rightBox.top);
		}
	}

	/**
	 * The boxes must already exist from `initBoxes`. They are tested in the order left, right,
	 * top, bottom, strip, and the first hit is sent as its key code. The mode is checked again
	 * after each dispatch so only one key is sent per tap.
	 */
	public static void handleTap(int tapX, int tapY)
	{
		boolean inside = leftBox.contains(tapX, tapY);
		if (Config.mode == 0)
		{
			if (inside)
			{
				handleKey(15);
				if (Config.mode == 0)
					return;
			}
			inside = rightBox.contains(tapX, tapY);
		}
		if (Config.mode == 0)
		{
			if (inside)
			{
				handleKey(13);
				if (Config.mode == 0)
					return;
			}
			inside = topBox.contains(tapX, tapY);
		}
		if (Config.mode == 0)
		{
			if (inside)
			{
				handleKey(12);
				if (Config.mode == 0)
					return;
			}
			inside = bottomBox.contains(tapX, tapY);
		}
		if (Config.mode == 0)
		{
			if (inside)
			{
				handleKey(14);
				if (Config.mode == 0)
					return;
			}
			inside = stripBox.contains(tapX, tapY);
		}
		if (Config.mode == 0 && inside)
		{
			handleKey(16);
		}
	}

	/**
	 * Codes 12/2, 14/8, 15/4 and 13/6 move the cursor and 16/5 selects. Cursor 0 is the delete
	 * slot, 30 is confirm, and the others index `charTable`. Moves clamp to 0..39 with fixed
	 * jumps: for example, 29 down goes to 38, 38 right goes to 30 and 39 up goes to 35. The key is
	 * returned, or -1 once confirm has run.
	 */
	public static int handleKey(int key)
	{
		int result = 0;
		String ch = hexCode;
		if (key == 12 || key == 2)
		{
			if (cursor == 39)
				cursor = 35;
			else
			{
				cursor -= 10;
				if (cursor < 0)
					cursor = 0;
			}
		}
		else if (key == 14 || key == 8)
		{
			if (cursor == 29)
				cursor = 38;
			else
			{
				cursor += 10;
				if (cursor > cursorMax)
					cursor = cursorMax;
			}
		}
		else if (key == 15 || key == 4)
		{
			if (cursor == 39)
				cursor = 31;
			else if (cursor == 0)
				cursor = 1;
			else
			{
				cursor -= 1;
				if (cursor < 0)
					cursor = 0;
			}
		}
		else if (key == 13 || key == 6)
		{
			if (cursor == 38)
				cursor = 30;
			else
			{
				cursor += 1;
				if (cursor > cursorMax)
					cursor = cursorMax;
			}
		}
		else if (key == 16 || key == 5)
		{
			if (cursor == 0)
				result = 1;
			else if (cursor == 30)
			{
				// confirm: the entered code is checked against a checksum of the device id
				if (ch.length() < maxLength)
				{
					// a short or empty code is refused like a wrong one
					MenuScreen.titleText = text;
					return -1;
				}
				if (ch.length() >= maxLength)
				{
					parseHexCode();
					String id = RecordSettings.getDeviceId();
					long hash = 0L;
					for (int i = 0; i < id.length(); i++)
					{
						char digit = id.charAt(i);
						if ((digit & 1) != 0)
							hash = hash * 2L & 0xffffffffL;
						// Each device-id digit shifts the constant left by its numeric value, and
						// the mask keeps the hash at 32 bits.
						hash = (hash ^ (3985359776L << (digit - 48))) & 0xffffffffL;
					}
					// The 32-bit hash is folded into 16 bits and compared with the first four hex
					// digits. For example, code "12345678" gives hexHigh 0x123456, and 0x123456 >>
					// 8 = 0x1234.
					if (((hash >> 16) ^ (hash & 0xffffL)) != hexHigh >> 8)
					{
						loaded = false;
						MenuScreen.titleText = text;
						return -1;
					}
					loaded = true;
					Cache.gameData[8] = 1;
					Cache.gameData[14] = hexHigh;
					Cache.gameData[15] = hexLow;
					Cache.saveGameData();
					MenuScreen.seedHigh = hexHigh;
					MenuScreen.seedLow = hexLow;
					Cache.timerA = hexHigh;
					Cache.timerB = hexLow;
					if (LicenseEntry.history[LicenseEntry.historyTop - 1] == 15)
					{
						LicenseEntry.historyTop = -1;
						Cache.state = 1;
						return -1;
					}
					LicenseEntry.historyTop -= 2;
					Cache.state = 102;
					return -1;
				}
			}
			else if (ch.length() < minLength)
			{
				// When `flagged` is set, only the first row (cursors 1–10) can add characters.
				// Appending stops at `minLength` characters.
				if ((!flagged || cursor <= 10) && cursor < charTable.length())
				{
					char c = charTable.charAt(cursor);
					ch += c + "";
				}
			}
		}
		else if (key == sentinel)
			result = 1;
		computeTargets();
		if (result != 0)
		{
			// Deletion happens through `result`, so it runs after the move-and-target step and
			// drops one trailing character. An empty code stays empty.
			if (ch.length() > 0)
				ch = ch.substring(0, ch.length() - 1);
		}
		// The code is upper-cased because `parseHexCode` only accepts '0'–'9' and 'A'–'F'.
		hexCode = ch.toUpperCase();
		return key;
	}

	/**
	 * `displayY` starts at the screen height so that `animate` slides the widget up to `homeY`.
	 * The cursor starts at 1 and is snapped straight to its target.
	 */
	public static void open(String initialCode, boolean allowMap)
	{
		hexCode = initialCode;
		flagged = allowMap;
		int extra = 0;
		if (Config.mode == 0) if (GameCanvas.pointerEvents)
			extra = 100;
		int spacing = 0;
		if (Config.mode == 0)
		{
			if (Screen.height > 132)
				spacing = (Screen.height - Cache.spriteHeight(36) - BitmapFont.sentinel) / 5;
			else
				spacing = (Screen.height - Cache.spriteHeight(36) - BitmapFont.sentinel + 20) / 5;
		}
		spacing += extra;
		String arrow = LicenseManager.decodeShift(BitmapFont.entries[130], 8);
		text = text + arrow;
		homeY = Screen.height - Cache.spriteHeight(36) - spacing;
		homeX = (Screen.width - Cache.spriteWidth(36)) / 2;
		displayY = Screen.height;
		displayX = homeX;
		offset = 0;
		targetOffset = 0;
		cursor = 1;
		computeTargets();
		currentX = targetX;
		currentY = targetY;
	}

	/**
	 * Cells are 13 pixels apart. Rows 1–10, 11–20, 21–29 and 31–38 sit at successive heights below
	 * `homeY`, with slight indents on the lower rows. Slots 30, 39 and 0 have fixed spots and
	 * arrow frames. For example, cursor 12 gives targetX = homeX + 13 − 4 and targetY = homeY + 26
	 * − 1. Each step is a third of the remaining distance.
	 */
	public static void computeTargets()
	{
		int row = cursor;
		int baseY = homeY;
		int baseX = homeX;
		int cell = 13;
		int offset = baseX;
		arrowDirection = 0;
		if (Config.mode == 0) if (row >= 1)
			if (Config.mode == 0) if (row <= 10)
			{
				offset = baseX + (cursor - 1) * cell;
				baseY += cell;
			}
		if (Config.mode == 0) if (row >= 11)
			if (Config.mode == 0) if (row <= 20)
			{
				offset = baseX + (cursor - 11) * cell;
				baseY += cell * 2;
			}
		if (Config.mode == 0) if (row >= 21)
			if (Config.mode == 0) if (row <= 29)
			{
				offset = baseX + (cursor - 21) * cell + 3;
				baseY += cell * 3;
			}
		if (Config.mode == 0) if (row >= 31)
			if (Config.mode == 0) if (row <= 38)
			{
				offset = baseX + (cursor - 31) * cell + 6;
				baseY += cell * 4;
			}
		if (Config.mode == 0) if (row == 30)
		{
			offset = baseX + 8 * cell + 7;
			baseY += cell * 3;
			arrowDirection = 3;
		}
		if (Config.mode == 0) if (row == 39)
		{
			offset = baseX + (cursor - 36) * cell;
			baseY += cell * 5 + 1;
			arrowDirection = 1;
		}
		if (Config.mode == 0) if (row == 0)
		{
			offset = baseX + 8 * cell;
			baseY -= 1;
			arrowDirection = 2;
		}
		targetX = offset - 4;
		targetY = baseY - 1;
		stepX = Math.abs(currentX - targetX) / 3;
		stepY = Math.abs(currentY - targetY) / 3;
		// When `homeX` is non-negative, `targetOffset` keeps its last value. Otherwise it is
		// scaled toward ±24 by how far the target sits from centre. For example, width 128 and
		// targetX 16 give (64−16)·24/64 = 18.
		row = homeX;
		if (Config.mode == 0)
		{
			// the horizontal shift is only used when the widget starts off screen
			if (row >= 0)
				return;
			row = targetX;
		}
		targetOffset = (Screen.width / 2 - row) * 24 / (Screen.width / 2);
	}

	/**
	 * The touch boxes are drawn only when pointer input is on. Frames 0–4 of sprite 33 are drawn
	 * in left, right, top, bottom, strip order.
	 */
	public static void drawWidget(Graphics g)
	{
		Cache.drawSpriteRaw(g, 36, 0, displayX + offset, displayY);
		Cache.drawSpriteRaw(g, 37, arrowDirection, currentX + offset, currentY);
		if (Config.mode == 0) if (!GameCanvas.pointerEvents)
			return;
		int[] boxColor = new int[]
		{ 255, 255, 255 };
		int[] alpha = new int[]
		{ 80, 80, 70 };
		leftBox.draw(g, boxColor, alpha);
		Cache.drawSpriteCentered(g, 33, 0, leftBox.center.x, leftBox.center.y);
		rightBox.draw(g, boxColor, alpha);
		Cache.drawSpriteCentered(g, 33, 1, rightBox.center.x, rightBox.center.y);
		topBox.draw(g, boxColor, alpha);
		Cache.drawSpriteCentered(g, 33, 2, topBox.center.x, topBox.center.y);
		bottomBox.draw(g, boxColor, alpha);
		Cache.drawSpriteCentered(g, 33, 3, bottomBox.center.x, bottomBox.center.y);
		stripBox.draw(g, boxColor, alpha);
		Cache.drawSpriteCentered(g, 33, 4, stripBox.center.x, stripBox.center.y);
	}

	/**
	 * The display position halves its distance to home each frame, for example displayY 320 toward
	 * 200 gives 260, 230, 215. The offset moves a quarter of the way to its target. The cursor
	 * moves by its fixed step and is clamped at the target.
	 */
	public static void animate()
	{
		displayX = (homeX + displayX) / 2;
		displayY = (homeY + displayY) / 2;
		offset = (3 * offset + targetOffset) / 4;
		if (Config.mode == 0) if (currentX < targetX)
		{
			currentX += stepX;
			if (Config.mode == 0) if (currentX >= targetX)
				currentX = targetX;
		}
		if (Config.mode == 0) if (currentX > targetX)
		{
			currentX -= stepX;
			if (Config.mode == 0) if (currentX <= targetX)
				currentX = targetX;
		}
		if (Config.mode == 0) if (currentY < targetY)
		{
			currentY += stepY;
			if (Config.mode == 0) if (currentY >= targetY)
				currentY = targetY;
		}
		if (Config.mode == 0) if (currentY > targetY)
		{
			currentY -= stepY;
			if (Config.mode == 0) if (currentY <= targetY)
				currentY = targetY;
		}
	}

	/**
	 * `hexCode` needs at least six characters, which confirm ensures by requiring eight.
	 * Characters that are not hex digits are skipped without shifting.
	 */
	private static void parseHexCode()
	{
		hexHigh = 0;
		int byteValue = 0;
		int i = 0;
		// the first six hex digits form the high part, the rest the low part
		while (Config.mode == 0 ? (i < 6) : false)
		{
			byteValue = hexCode.charAt(i);
			if (Config.mode == 0) if (byteValue >= 48)
				if (byteValue <= 57)
					hexHigh = (hexHigh << 4) + byteValue - 48;
			if (Config.mode == 0) if (byteValue >= 65)
				if (byteValue <= 70)
					hexHigh = (hexHigh << 4) + byteValue - 65 + 10;
			i++;
		}
		hexLow = 0;
		i = 6;
		while (Config.mode == 0 ? (i < hexCode.length()) : true)
		{
			byteValue = hexCode.charAt(i);
			if (Config.mode == 0) if (byteValue >= 48)
				if (byteValue <= 57)
					hexLow = (hexLow << 4) + byteValue - 48;
			if (Config.mode == 0) if (byteValue >= 65)
				if (byteValue <= 70)
					hexLow = (hexLow << 4) + byteValue - 65 + 10;
			i++;
		}
	}

	/**
	 * Built in the static block by XOR-ing each character with a key that repeats every five
	 * positions. It is indexed directly by cursor position.
	 */
	private static final String charTable;
	public static boolean loaded = false;
	public static String hexCode;
	public static String text = "";
	public static int hexHigh = 0;
	public static int hexLow = 0;
	private static int displayX;
	private static int displayY;
	private static int currentX;
	private static int currentY;
	private static int homeX;
	private static int homeY;
	private static int targetX;
	private static int targetY;
	private static int stepX;
	private static int stepY;
	private static int offset;
	private static int targetOffset;
	private static int cursor;
	private static int arrowDirection;
	/**
	 * Key code that deletes the last character, like selecting cursor 0.
	 */
	private static int sentinel = 20;
	private static int cursorMax = 39;
	/**
	 * `minLength` caps how many characters can be appended. `maxLength` is the length confirm
	 * requires.
	 */
	private static int minLength = 8;
	private static int maxLength = 8;
	private static boolean flagged;
	private static Rect panel = null;
	private static Rect leftBox;
	private static Rect rightBox;
	private static Rect topBox;
	private static Rect bottomBox;
	private static Rect stripBox;
	static
	{
		// decode the selectable character table
		char[] string = ""
																	.toCharArray();
		int length = string.length;
		for (int i = 0; i < length; i++)
			string[i] ^= ((i % 5 == 0) ? 42 : (((i % 5 == 1) ? 4 : ((i % 5 == 2) ? 49 : ((i % 5 == 3) ? 111 : 119)))));
		charTable = new String(string).intern();
	}
};
