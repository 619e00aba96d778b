/*
 * Renders text and numbers with a bitmap font stored as one horizontal strip image. The
 * constructor loads the strip (and an optional second strip), a glyph list that sets glyph order,
 * and a byte table of glyph widths. From these it builds a character-to-glyph map and the x offset
 * of each glyph in the strip. initFont then loads a 154-entry string table, taking one language
 * column per line, and caches each entry's pixel width. The entries, widths and read cursor are
 * static and shared by all instances, so initFont must run on a fully constructed font before
 * measureIndex or drawEntry are used.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont implements Callback {
    private Image fontImage;
    private Image fontImageAlt;

    /**
     * X position of each glyph inside the strip, built as running sums of glyphWidths: widths 6,
     * 4, 7 give offsets 0, 6, 10.
     */
    private int[] glyphOffsets;
    /**
     * One signed byte per character of the glyph list, indexed by the same position as that list.
     */
    private byte[] glyphWidths;
    private int glyphHeight;
    /**
     * Maps a character code from 0 to 255, after mapChar, to the position of its glyph in the
     * list, or to -1 when the font has no glyph for it.
     */
    private int[] charIndex;
    /**
     * Added after every glyph except the last one being measured; at -2 it makes neighbouring
     * glyphs overlap by two pixels.
     */
    public static int letterSpacing;
    public static int spaceWidth;

    public static int sentinel;
    private static int[] fillColor;
    private static int[] markColor;
    /**
     * Extra vertical pixels between wrapped lines, added to glyphHeight on each line break; -1
     * pulls lines one pixel closer.
     */
    public int lineGap;
    public int lineCounter;

    public static int modeFlag;
    /**
     * Cached pixel width of each entries[i], filled by loadStrings and summed by sumWidths.
     */
    private static int[] stringWidths;
    /**
     * Powers of ten from 10^9 down to 1, which drawAligned uses to extract decimal digits from the
     * most significant one down; 10^9 is the largest power of ten that fits in an int.
     */
    private static int[] unitValues;
    public static String[] entries;

    /**
     * Whole decoded string table plus the read cursor readSegment advances; they are only
     * meaningful while loadStrings runs, which sets resourceText back to null.
     */
    private static String resourceText;
    private static int readPos;

    private static final char spaceChar;
    private static final char digit0;
    private static final char digit1;
    private static final char digit2;
    private static final char digit3;
    private static final char digit4;
    private static final char digit5;
    private static final char digit6;
    private static final char digit7;
    private static final char digit8;
    private static final char digit9;
    /**
     * Index d holds the character whose glyph drawDigit draws for the digit d.
     */
    private static final char[] digitChars;
    /**
     * startChar is drawn before a number in style 1, midChar before it in style 2, and endChar
     * after it in style 2.
     */
    private static final char startChar;
    private static final char midChar;
    private static final char endChar;

    private static final String[] messages;

    static {
        // Each of the 13 strings is XORed character by character with a five-value key chosen by
        // position modulo 5 and interned into messages.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] parts = new String[13];
        for (int partIndex = 0; partIndex < encoded.length; partIndex++) {
            char[] data = encoded[partIndex].toCharArray();
            for (int i = 0; i < data.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                data[i] = (char)(data[i] ^ mask);
            }
            parts[partIndex] = new String(data).intern();
        }
        messages = parts;
        // RGB backgrounds: fillColor backs colorMode 0 glyphs, markColor backs colorMode 3 glyphs,
        // in both cases only in the rectangle-drawing mode.
        fillColor = new int[]{150, 0, 0};
        markColor = new int[]{0, 150, 0};
        modeFlag = 0;
        spaceChar = " ".charAt(0);
        digit0 = firstChar("");
        digit1 = firstChar("");
        digit2 = firstChar("");
        digit3 = firstChar("");
        digit4 = firstChar("");
        digit5 = firstChar("");
        digit6 = firstChar("");
        digit7 = firstChar("");
        digit8 = firstChar("");
        digit9 = firstChar("");
        digitChars = new char[]{digit0, digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8, digit9};
        startChar = firstChar("");
        midChar = firstChar("");
        endChar = firstChar("");
        letterSpacing = -2;
        spaceWidth = 5;
        sentinel = -1;
        unitValues = new int[]{1000000000, 100000000, 10000000, 1000000, 100000, 10000, 1000, 100, 10, 1};
    }

    /**
     * Loads the font from four resources: imagePath is the main strip, altImagePath is the strip
     * that colorMode 1 uses, glyphListPath is text whose characters give glyph order, and
     * widthsPath gives one width byte per glyph. If any stage fails, the constructor logs and
     * returns early, leaving later fields null; lookupIndex then treats the null charIndex as "no
     * glyph".
     */
    public BitmapFont(String imagePath, String altImagePath, String glyphListPath, String widthsPath) {
        int mode = Config.mode;

        lineGap = -1;
        lineCounter = 0;

        try {
            if (mode == 0) {
                // The second strip is loaded only when Cache.gameData[7] is 0. Otherwise
                // fontImageAlt stays null, and that is consistent with colorMode 1, which swaps in
                // the alt strip only under that same condition.
                if (Cache.gameData[7] == 0) {
                    this.fontImage = Image.createImage(imagePath);
                    this.fontImageAlt = Image.createImage(altImagePath);
                    if (mode != 0) {
                        this.fontImage = Image.createImage(imagePath);
                        this.fontImageAlt = null;
                    }
                } else {
                    this.fontImage = Image.createImage(imagePath);
                    this.fontImageAlt = null;
                }
            } else {
                this.fontImageAlt = null;
            }
        } catch (Exception e) {
            MathUtil.debugLog(messages[4]);
            return;
        }

        String content;
        try {
            // getResourceAsStream returns null for a missing resource, so the read below throws
            // and the catch logs and aborts.
            InputStream stream = getClass().getResourceAsStream(glyphListPath);
            // skip the three-byte header
            stream.read();
            stream.read();
            stream.read();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            do {
                int bytesRead = stream.read(buffer);
                if (bytesRead <= 0) {
                    break;
                }
                baos.write(buffer, 0, bytesRead);
            } while (mode == 0);

            // The buffered bytes are decoded as a whole only once the stream is drained, so a
            // multi-byte character split across two 128-byte reads is still decoded correctly.
            content = new String(baos.toByteArray(), messages[3]);
            stream.close();
        } catch (Exception e) {
            MathUtil.debugLog(messages[1]);
            return;
        }

        int length = content.length();
        // The width table is sized by the decoded character count, not the byte count, so the
        // width file must hold one byte per character; if the file is shorter, the remaining
        // widths stay 0.
        this.glyphWidths = new byte[length];
        MathUtil.debugLog(messages[0] + length + "");

        try {
            InputStream stream = getClass().getResourceAsStream(widthsPath);
            // read may return fewer bytes than requested, so the loop keeps reading until the
            // array is full or the stream ends.
            for (int n = 0, r; n < this.glyphWidths.length && (r = stream.read(this.glyphWidths, n, this.glyphWidths.length - n)) > 0; n += r) {
            }
            stream.close();
        } catch (Exception e) {
            MathUtil.debugLog(messages[2] + e);
            return;
        }

        this.charIndex = new int[256];
        for (int i = 0; i < this.charIndex.length; i++) {
            this.charIndex[i] = -1;
            if (mode != 0) {
                break;
            }
        }

        // the first occurrence of a character in the glyph list wins
        int j = 0;
        while (j < length) {
            char glyph = content.charAt(j);
            // Characters that still map above 255 are skipped and get no glyph.
            int mapped = mapChar(glyph);
            if (mode != 0) {
                break;
            }
            if (mapped <= 255) {
                if (this.charIndex[mapped] == -1) {
                    this.charIndex[mapped] = j;
                }
            }
            j++;
        }

        // Every glyph shares the strip's full height, so glyphs differ only in width and x offset.
        this.glyphHeight = this.fontImage.getHeight();
        this.glyphOffsets = new int[this.glyphWidths.length];
        this.glyphOffsets[0] = 0;
        int k = 1;

        while (true) {
            if (k < this.glyphWidths.length) {
                // Each offset equals the previous offset plus the previous glyph's width, which
                // places the glyphs edge to edge in list order.
                this.glyphOffsets[k] = this.glyphOffsets[k - 1] + this.glyphWidths[k - 1];
                k++;
                if (mode == 0) {
                    continue;
                }
            }
            return;
        }
    }

    /**
     * A language id of -1 in Cache.gameData[13] means no language has been chosen yet;
     * detectPlatform picks 0 or 1 and stores it back. The method then resets the read cursor and
     * the 154 entries and loads the table named by messages[7].
     */
    void initFont() {
        int languageId = Cache.gameData[13];
        if (Config.mode == 0) {
            if (languageId == -1) {
                Cache.gameData[13] = detectPlatform();
            }
            readPos = 0;
            entries = new String[154];
            languageId = 154;
        }
        // languageId was overwritten with 154 above, so the width cache has one slot per entry.
        stringWidths = new int[languageId];
        loadStrings(messages[7], Cache.gameData[13]);
    }

    public int getHeight() {
        return this.glyphHeight;
    }

    /**
     * Example: U+0410 (1040) becomes 1040 - 897 = 143, and U+0401 becomes 128, so Cyrillic shares
     * the 0 to 255 table with Latin codes.
     */
    private int mapChar(char c) {
        int mode = Config.mode;
        // characters from U+0401 on are shifted down into the 8-bit glyph table
        if (mode == 0 && c >= 1025) {
            return c - 897;
        }
        return c;
    }

    /**
     * Returns 1 when the system property named by messages[12] starts with the prefix in
     * messages[11], and 0 otherwise.
     */
    public int detectPlatform() {
        try {
            String value = System.getProperty(messages[12]);
            return value.startsWith(messages[11]) ? 1 : 0;
        } catch (RuntimeException e) {
            // the property name is a hidden string ("" throws), or the phone lacks it (null):
            // default language
            return 0;
        }
    }

    private static char firstChar(String s) {
        // a hidden (empty) string gives the char 0 instead of throwing
        return s.length() > 0 ? s.charAt(0) : 0;
    }

    /**
     * Returns the glyph position for c, or -1 when the mapped code is outside 0 to 255 or the
     * glyph list has no such character.
     */
    private int lookupIndex(char c) {
        int mode = Config.mode;
        int mapped = mapChar(c);
        if (this.charIndex == null) {
            // no glyph list was loaded: nothing is drawn
            return -1;
        }
        if (mode == 0) {
            if (mapped >= 0) {
                if (mode == 0) {
                    if (mapped <= 255) {
                        mapped = this.charIndex[mapped];
                        return mapped;
                    }
                }
            }
            mapped = -1;
        }
        return mapped;
    }

    /**
     * Reads the whole resource after a three-byte skip into resourceText, then reads one header
     * line and 154 entry lines, keeping the languageId column of each and caching its width.
     * Widths depend on this font's glyph table, so the table must already be loaded.
     */
    private void loadStrings(String path, int languageId) {
        int mode = Config.mode;
        InputStream stream = null;

        try {
            stream = getClass().getResourceAsStream(path);
            stream.read();
            stream.read();
            stream.read();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];

            // read returns 0 or more while data may remain and -1 only at the end, so the loop
            // exits only at end of stream.
            while (true) {
                int bytesRead = stream.read(buffer);
                if (bytesRead > 0) {
                   baos.write(buffer, 0, bytesRead);
                }

                if (bytesRead >= 0) {
                    continue;
                }
                if (bytesRead < 0) {
                    resourceText = new String(baos.toByteArray(), messages[3]);
                    break;
                }
            }

            // index -1 reads and discards the header line
            for (int i = -1; i < 154; i++) {
                if (mode != 0) {
                    break;
                }

                if (i >= 0) {
                    entries[i] = readSegment(languageId);
                    stringWidths[i] = measureEntry(i);
                } else {
                    readSegment(languageId);
                }

                if (mode != 0) {
                    break;
                }
            }

            resourceText = null;
            stream.close();
        } catch (Exception e) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }

            MathUtil.debugLog(messages[5] + path + messages[6] + e);
            // missing text is empty
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] == null) {
                    entries[i] = "";
                }
            }
        }

        System.gc();
    }

    /**
     * Consumes the line that starts at readPos, moves readPos past its newline, and returns the
     * requested language's field from that line. With a one-character line end, the substring end
     * works out to the newline's index, so the newline is excluded.
     */
    private static String readSegment(int languageId) {
        int mode = Config.mode;
        String separator = "";
        String lineEnd = "\n";
        String line = resourceText.substring(readPos, resourceText.indexOf(lineEnd, readPos) - lineEnd.length() + 1);
        String trimmed = line.substring(0, line.lastIndexOf("".charAt(0)));
        String record = trimmed + "" + separator;

        readPos = resourceText.indexOf(lineEnd, readPos) + lineEnd.length();

        // skip to the column of the requested language
        int start = 0;
        for (int i = 0; i <= languageId; i++) {
            start = record.indexOf(new StringBuffer().append(separator).append("").toString(), start) + (separator.length() + 1);
            if (mode != 0) {
                break;
            }
        }

        int end = record.indexOf("" + separator, start);
        return record.substring(start, end);
    }

    /**
     * Returns text with every occurrence of oldStr replaced by newStr. The search restarts at
     * position 0 after each replacement, so newStr must not contain oldStr, or the loop never
     * ends.
     */
    private String replaceAll(String text, String oldStr, String newStr) {
        int mode = Config.mode;
        if (oldStr.length() == 0) {
            // an empty (hidden) marker matches nowhere
            return text;
        }
        int pos = text.indexOf(oldStr, 0);

        int oldLength = oldStr.length();
        int textLength = text.length();

        while (pos >= 0) {
            text = new StringBuffer().append(text.substring(0, pos)).append(newStr)
                        .append(text.substring(pos + oldLength, textLength)).toString();
            textLength = text.length();
            if (mode != 0) {
                break;
            }

            pos = text.indexOf(oldStr, 0);
            if (mode != 0) {
                break;
            }
        }

        return text;
    }

    /**
     * Width in pixels of entries[index]. A space adds spaceWidth with no spacing, and a character
     * with no glyph adds nothing. Every other glyph adds its width plus letterSpacing, except the
     * final character, which adds only its width. Example: "AB" with widths 6 and 5 gives 6 - 2 +
     * 5 = 9.
     */
    private int measureEntry(int index) {
        int mode = Config.mode;
        int i = 0;
        int width = 0;

        for (int len = entries[index].length(); i < len; i++) {
            char current = entries[index].charAt(i);
            if (mode != 0) {
                break;
            }

            int code = current;
            if (mode == 0) {
                if (current == spaceChar) {
                    width += spaceWidth;
                    if (mode == 0) {
                        continue;
                    }
                }

                code = lookupIndex(current);
            }

            if (mode == 0) {
                if (code != -1) {
                    // no spacing after the last glyph
                    if (i == entries[index].length() - 1) {
                        width += glyphWidths[code];
                        if (mode != 0) {
                            width += glyphWidths[code] + letterSpacing;
                        }
                    } else {
                        width += glyphWidths[code] + letterSpacing;
                    }
                }
            }
        }

        return width;
    }

    /**
     * Cached width of one entry, with the three other slots disabled by -1.
     */
    public int measureIndex(int index) {
        return sumWidths(index, -1, -1, -1);
    }

    /**
     * Adds the cached widths of up to four entries; a negative index skips that slot, but first
     * must always be a valid entry index.
     */
    public int sumWidths(int first, int second, int third, int fourth) {
        int in = Config.mode;
        int left = stringWidths[first];

        if (in == 0) {
            if (second >= 0) {
                left += stringWidths[second];
            }
        }

        if (in == 0) {
            if (third >= 0) {
                left += stringWidths[third];
            }
        }

        if (in == 0) {
            if (fourth >= 0) {
                left += stringWidths[fourth];
            }
        }

        return left;
    }

    /**
     * Same width rule as measureEntry, applied to text[start, end); letterSpacing is dropped only
     * after the character at end - 1.
     */
    private int measureRange(String text, int start, int end) {
        int mode = Config.mode;
        int width = 0;
        int i = start;

        for (; i < end; i++) {
            char current = text.charAt(i);
            if (mode != 0) {
                break;
            }

            int code = current;
            if (mode == 0) {
                if (current == spaceChar) {
                    width += spaceWidth;
                    if (mode == 0) {
                        continue;
                    }
                }

                code = lookupIndex(current);
            }

            if (mode == 0) {
                if (code != -1) {
                    if (i == end - 1) {
                        width += glyphWidths[code];
                        if (mode != 0) {
                            width += glyphWidths[code] + letterSpacing;
                        }
                    } else {
                        width += glyphWidths[code] + letterSpacing;
                    }
                }
            }
        }

        return width;
    }

    /**
     * Draws a non-negative int left to right from x, with an optional prefix glyph (style 1 or 2)
     * and suffix glyph (style 2), and returns the pixels advanced. Example: 205 draws nothing
     * until the 100s place (digit 2). At the 10s place, 5 < 10 but a digit is already drawn, so 0
     * is drawn, then 5. A negative number never reaches any unit value, so only a single 0 is
     * drawn.
     */
    public int drawAligned(Graphics g, int number, int x, int y, int style, int highlight) {
        int alignStart = x;

        if (style == 1) {
            x += drawGlyph(g, startChar, x, y, highlight);
        } else if (style == 2) {
            x += drawGlyph(g, midChar, x, y, highlight);
        }

        // leading zeros are skipped until the first non-zero digit
        boolean drawn = false;
        for (int i = 0; i < unitValues.length; i++) {
            if (number >= unitValues[i]) {
                int digit = number / unitValues[i];
                number = number % unitValues[i];
                if (digit > 0) {
                    drawn = true;
                }
                if (drawn) {
                    x += drawDigit(g, digit, x, y, highlight);
                }
            } else if (drawn) {
                x += drawDigit(g, 0, x, y, highlight);
            }
        }

        if (!drawn) {
            x += drawDigit(g, 0, x, y, highlight);
        }

        if (style == 2) {
            x += drawGlyph(g, endChar, x, y, highlight);
        }

        return x - alignStart;
    }

    /**
     * Digits outside 0 to 9 draw nothing and return width 0.
     */
    private int drawDigit(Graphics g, int digit, int x, int y, int highlight) {
        int width = 0;

        if (digit >= 0 && digit < 10) {
            width = drawGlyph(g, digitChars[digit], x, y, highlight);
        }

        return width;
    }

    /**
     * Draws one glyph and returns its advance (width plus letterSpacing), or 0 when c has no
     * glyph. When highlight is 0, a backing is drawn first: sprite 51 when Cache.gameData[7] is 0,
     * or a fillColor rectangle otherwise.
     */
    private int drawGlyph(Graphics g, char c, int x, int y, int highlight) {
        int width = 0;
        int index = lookupIndex(c);

        if (index != -1) {
            Image img = fontImage;
            if (Cache.gameData[7] == 0) {
                if (highlight == 0) {
                    Cache.drawSpriteRaw(g, 51, 0, x, y);
                }
                g.drawRegion(img, this.glyphOffsets[index], 0, this.glyphWidths[index],
                        this.glyphHeight, 0, x, y, 0);
                width = this.glyphWidths[index] + letterSpacing;
            } else {
                if (highlight == 0) {
                    g.setColor(fillColor[0], fillColor[1], fillColor[2]);
                    g.fillRect(x, y, this.glyphWidths[index], this.glyphHeight);
                }

                g.drawRegion(img, this.glyphOffsets[index], 0, this.glyphWidths[index],
                        this.glyphHeight, 0, x, y, 0);
                width = this.glyphWidths[index] + letterSpacing;
            }
        }

        return width;
    }

    /**
     * A width of 0 or less is replaced by the entry's cached width, so the entry is laid out on
     * one line. The value returned is drawMarkedText's line count, not a width.
     */
    public int drawEntry(Graphics g, int index, int x, int y, int width, int colorMode, int justify) {
        int in = Config.mode;

        if (in == 0) {
            if (width <= 0) {
                width = measureIndex(index);
            }

            width = drawMarkedText(g, entries[index], null, null, null, x, y, width, colorMode, justify);
        }

        return width;
    }

    /**
     * Same as drawEntry for any string, measured on the fly. A non-zero Config.mode skips drawing
     * and returns width unchanged.
     */
    public int drawText(Graphics g, String text, int x, int y, int width, int colorMode, int justify) {
        int in = Config.mode;

        if (in == 0) {
            if (width <= 0) {
                width = measureRange(text, 0, text.length());
            }

            width = drawMarkedText(g, text, null, null, null, x, y, width, colorMode, justify);
        }

        return width;
    }

    /**
     * Draws text word-wrapped within width pixels and returns the number of lines used. When a
     * marker argument is non-null, its placeholder string is replaced by it first. justify 0 draws
     * from x, 1 treats x as the right edge, and 2 centres on x. colorMode 0 adds a backing, 1 uses
     * the alt strip, and 3 adds a markColor background.
     */
    public int drawMarkedText(Graphics g, String text, String markerA, String markerB, String markerC,
                              int x, int y, int width, int colorMode, int justify) {
        int spacePos = -1;
        int lineCount = 1;

        if (text.indexOf("") >= 0) {
            if (markerA != null) {
                text = replaceAll(text, messages[9], markerA);
            }
            if (markerB != null) {
                text = replaceAll(text, messages[10], markerB);
            }
            if (markerC != null) {
                text = replaceAll(text, messages[8], markerC);
            }
        }

        // Clamping to the screen width keeps wrapping and justification inside the display.
        if (width > Screen.width) {
            width = Screen.width;
        }

        // Example: width 100, justify 2, x 120 gives a left edge of 70.
        if (justify == 1) {
            x -= width;
        } else if (justify == 2) {
            x -= width >> 1;
        }

        int lineStart = x;

        // center or right-justify the first line on the words that fit into it
        if (justify != 0) {
            int next = text.indexOf(" ", spacePos + 1);
            int lineW = 0;
            // A word's width includes a trailing letterSpacing when a space follows it. Whole
            // words are added while the line still fits, so lineW ends as the width of the words
            // that fill the first line.
            int wordWidth = measureRange(text, 0, next >= 0 ? next : text.length()) + (next >= 0 ? letterSpacing : 0);
            while (lineW + wordWidth <= width) {
                lineW += wordWidth;
                int prev = next;
                next = text.indexOf(" ", next + 1);
                // prev < 0 means the word just added was the last one in the text, so there is
                // nothing left to measure.
                if (prev < 0) {
                    break;
                }
                wordWidth = measureRange(text, prev, next >= 0 ? next : text.length()) + (next >= 0 ? letterSpacing : 0);
            }
            // The minus binds tighter than the shift, so centring adds (width - lineW) / 2;
            // right-justifying adds the whole remainder.
            x = lineStart + (justify == 2 ? width - lineW >> 1 : width - lineW);
        }

        int textLength = text.length();
        int i = 0;

        while (i < textLength) {
            char currentChar = text.charAt(i);

            // at the start of each word, check whether it still fits into the line
            if (currentChar == spaceChar || i == 0) {
                // spacePos always points at the space that ends the word starting here, or is -1
                // for the last word.
                spacePos = text.indexOf(" ", spacePos + 1);
                if (spacePos > -1) {
                    int wordStart = i == 0 ? 0 : i + 1;
                    // The first word never wraps. Later words move to a new line when drawing them
                    // would pass the right edge at lineStart + width.
                    if (i > 0 && x + measureRange(text, wordStart, spacePos) + letterSpacing > lineStart + width) {
                        y += glyphHeight + lineGap;
                        lineCount++;

                        int next = spacePos;
                        int lineW = 0;
                        int wordWidth = measureRange(text, i, next >= 0 ? next : text.length()) + (next >= 0 ? letterSpacing : 0);
                        while (lineW + wordWidth <= width) {
                            lineW += wordWidth;
                            int prev = next;
                            next = text.indexOf(" ", next + 1);
                            if (prev < 0) {
                                break;
                            }
                            wordWidth = measureRange(text, prev, next >= 0 ? next : text.length()) + (next >= 0 ? letterSpacing : 0);
                        }

                        x = lineStart;
                        // Steps past the space that caused the wrap, so the new line does not
                        // begin with a blank gap.
                        i++;
                        currentChar = text.charAt(i);

                        if (justify == 1) {
                            x += width - lineW;
                        } else if (justify == 2) {
                            x += width - lineW >> 1;
                        }
                    }
                } else if (i > 0) {
                    if (x + measureRange(text, i, text.length()) > lineStart + width) {
                        y += glyphHeight + lineGap;
                        lineCount++;
                        x = lineStart;
                        if (justify == 1) {
                            x += width - measureRange(text, i, text.length());
                        } else if (justify == 2) {
                            x += width - measureRange(text, i, text.length()) >> 1;
                        }
                    }
                }
            }

            // A space only advances x. It gets a background only in the rectangle mode
            // (Cache.gameData[7] == 1) and only for colorMode 0 or 3.
            if (currentChar == spaceChar) {
                if (Cache.gameData[7] == 1) {
                    switch (colorMode) {
                        case 0:
                            g.setColor(fillColor[0], fillColor[1], fillColor[2]);
                            g.fillRect(x, y, spaceWidth, glyphHeight);
                            break;
                        case 3:
                            g.setColor(markColor[0], markColor[1], markColor[2]);
                            g.fillRect(x, y, spaceWidth, glyphHeight);
                            break;
                        default:
                            break;
                    }
                }
                x += spaceWidth;
                i++;
                continue;
            }

            int index = lookupIndex(currentChar);
            if (index != -1) {
                Image img = fontImage;
                // colorMode chooses the backing and the strip. Values other than 0, 1 and 3 draw
                // the bare glyph from the main strip.
                switch (colorMode) {
                    case 3:
                        if (Cache.gameData[7] == 1) {
                            g.setColor(markColor[0], markColor[1], markColor[2]);
                            g.fillRect(x, y, glyphWidths[index], glyphHeight);
                        }
                        break;
                    case 1:
                        if (Cache.gameData[7] == 0) {
                            img = fontImageAlt;
                        }
                        break;
                    case 0:
                        if (Cache.gameData[7] == 0) {
                            Cache.drawSpriteRaw(g, 51, 0, x, y);
                        } else {
                            g.setColor(fillColor[0], fillColor[1], fillColor[2]);
                            g.fillRect(x, y, glyphWidths[index], glyphHeight);
                        }
                        break;
                    default:
                        break;
                }
                g.drawRegion(img, glyphOffsets[index], 0, glyphWidths[index], glyphHeight, 0, x, y, 0);
                // The advance matches the measuring methods, so the wrap decisions above agree
                // with where glyphs actually land.
                x += glyphWidths[index] + letterSpacing;
            }
            i++;
        }

        return lineCount;
    }
}
