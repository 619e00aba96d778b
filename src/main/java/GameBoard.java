/*
 * Builds a centred text panel whose state is all static and shared. Callers first fill it with
 * addCell, addNumber and nextColumn, then call layout, which sizes and places the panel and sets
 * ready; from then on, further additions and layout calls are ignored. Each tick, while ready and
 * in state 1, 12 or 111, cycles the tile frame, raises the ticker line and widens the view from
 * one cell toward the full panel, then counts the timer down to a reset. paint draws the tile grid
 * over the current view, and once both axes have stopped it adds the border and the stored
 * entries. initBoard, reset and keys 16 or 18 clear everything.
 */
import javax.microedition.lcdui.Graphics;

public class GameBoard implements Callback {

    private static final int MAX_COLUMNS = 30, MAX_ROWS = 30;

    /**
     * Index of the entry list being filled; each index is drawn as one text line, and it stays at
     * MAX_COLUMNS - 1 once reached.
     */
    private static int column;
    /**
     * Entries per line: values below 10000000 are text ids, larger ones are numbers stored with an
     * offset.
     */
    private static int[][] cells = new int [MAX_COLUMNS][MAX_ROWS];
    private static int[] cellCounts = new int [MAX_COLUMNS];
    /**
     * Summed pixel width of each line's entries; layout uses the largest one as the text width.
     */
    private static int[] cellWeights = new int[MAX_COLUMNS];

    /**
     * Top-left corner of the fully grown panel.
     */
    private static int offsetX, offsetY;
    /**
     * Current top-left corner of the growing view; it moves toward offsetX and offsetY.
     */
    private static int viewX, viewY;
    private static int cols, rows;
    private static int boardWidth, boardHeight;
    private static int panelFrame;
    private static boolean scrollX = true, scrollY = true;
    public static boolean ready;
    private static int timer;
    /**
     * Y position of the bottom prompt; it starts at the screen bottom and rises one pixel per tick
     * while running.
     */
    private static int ticker = Screen.height;
    private static boolean running = true;
    private static int targetX, targetY;

    /**
     * Zero cols and rows make the next layout size the panel from its content.
     */
    public static void reset () {
        initBoard (0, 0);
    }

    /**
     * For cols and rows, a negative value makes layout fill the screen and zero makes it fit the
     * content.
     */
    public static void initBoard (int cols, int rows) {
        for (int i = 0; i < MAX_COLUMNS; i++) {
            for (int j = 0; j < MAX_ROWS; j++) {
                cells[i][j] = 0;
            }
            cellCounts[i] = 0;
            cellWeights[i] = 0;
        }
        column = 0;
        GameBoard.cols = cols;
        GameBoard.rows = rows;
        ticker = Screen.height;
        running = true;
        ready = false;
        offsetX = 0;
        offsetY = 0;
        viewX = 0;
        viewY = 0;
        boardWidth = 0;
        boardHeight = 0;
        panelFrame = 0;
        scrollX = true;
        scrollY = true;
        timer = 0;
        targetX = 0;
        targetY = 0;
    }

    /**
     * Runs once per board, since ready blocks later calls; a negative centre coordinate means the
     * screen centre.
     */
    public static void layout (int centerX, int centerY, int duration) {
        if (ready) {
            return;
        }
        targetX = centerX;
        targetY = centerY;
        if (centerX < 0) {
            targetX = Screen.width >> 1;
        }
        if (targetY < 0) {
            targetY = Screen.height >> 1;
        }

        int cellHeight = Cache.spriteHeight (31);
        int cellWidth = Cache.spriteWidth (31);
        scrollY = scrollX = true;
        // Starts from the requested width, then takes the widest line, so maxWidth is the larger
        // of the two.
        int totalWidth = cols * cellWidth, maxWidth = totalWidth;
        for (int i = 0; i < MAX_COLUMNS; i++) {
            if (maxWidth < (totalWidth = cellWeights[i]) ) {
                maxWidth = totalWidth;
            }
        }
        // Example with Screen.width 240 and cellWidth 16: cols -1 becomes 16, cols 0 with maxWidth
        // 100 becomes 7, and any maxWidth of 240 or more forces 15.
        if (cols < 0) {
            cols = Screen.width / cellWidth + 1;
        }
        if (cols == 0) {
            cols = maxWidth / cellWidth + 1;
        }
        if (cols <= 0 || maxWidth >= Screen.width) {
            cols = Screen.width / cellWidth;
        }

        //================ COLUMNS ================
        // One space width is kept clear at each side wall.
        boardWidth = (cols * cellWidth) - (BitmapFont.spaceWidth << 1);
        // number of text lines, including lines added by wrapping
        int lineCount = column + 1;
        // Wrapping adds one line per boardWidth - 10 pixels of the widest column. For example,
        // maxWidth 300 and boardWidth 100 give lineCount = column + 1 + 3.
        if (maxWidth > boardWidth) {
            lineCount += maxWidth / (boardWidth - 10);
        }
        // Each line is 15 pixels high, matching the line step in paint.
        int textHeight = 15 * lineCount;

        //================ ROWS ================
        if (rows < 0) {
            rows = Screen.height / cellHeight - 1;
        }
        if (rows == 0) {
            // Example: three lines give textHeight 45; with cellHeight 16 that is 45 / 16 + 1 = 3
            // rows.
            rows = textHeight / cellHeight + 1;
        }
        if (rows <= 0) {
            rows = Screen.height / cellHeight;
        }
        boardHeight = rows * cellHeight;

        // The view starts as a single cell centred on the target.
        viewX = targetX - (cellWidth >> 1);
        viewY = targetY - (cellHeight >> 1);

        // The final panel is centred on the target.
        offsetX = targetX - ( (cols * cellWidth) >> 1);
        offsetY = targetY - ( (rows * cellHeight) >> 1);
        timer = duration;
        ready = true;
    }

    /**
     * Adds the text's measured width to the line. Once a line holds MAX_ROWS - 1 entries, each
     * further add overwrites the last slot.
     */
    public static void addCell (int cellID) {
        if (ready) {
            return;
        }
        cells[column][cellCounts[column]] = cellID;
        cellWeights[column] += Cache.menu.measureIndex (cellID);
        if (++cellCounts[column] >= MAX_ROWS) {
            cellCounts[column] = (MAX_ROWS - 1);
        }
    }

    public static void addNumber (int number, boolean extend) {
        if (ready) {
            return;
        }
        // The count starts at 1, so it is one more than the digit count: 0 counts 1, 42 counts 3,
        // and negative numbers count 1.
        int numDigits = 1, value = number;
        while (value > 0) {
            value /= 10;
            numDigits++;
        }
        // numbers are stored offset by 10000000 (plain) or 20000000 (extended) to tell them from text ids
        if (extend) {
            // Example: 42 plain adds 15 pixels and is stored as 10000042; extended it adds 20
            // pixels and is stored as 20000042.
            cellWeights[column] += (numDigits * 5) + 5;
            number += 20000000;
        } else {
            cellWeights[column] += (numDigits * 5);
            number += 10000000;
        }
        cells[column][cellCounts[column]] = number;
        if (++cellCounts[column] >= MAX_ROWS) {
            cellCounts[column] = (MAX_ROWS - 1);
        }
    }

    public static void nextColumn () {
        if (ready) {
            return;
        }
        // Lines past the last index fall back onto it.
        if (++column >= MAX_COLUMNS) {
            column = (MAX_COLUMNS - 1);
        }
    }

    public static void tick () {
        if (!ready) {
            return;
        }
        if (Cache.state != 1 && Cache.state != 12 && Cache.state != 111) {
            return;
        }

		//================ ANIMATION ================
        panelFrame--;
        // Frames of sprite 31 cycle backwards, wrapping to the last frame.
        if (panelFrame < 0) {
            panelFrame = Cache.getSpriteRange (31) - 1;
        }
        int cursorWidth, cursorHeight;
        if (running) {
            ticker--;
            // Example: with screen height 320 and sprite 35 height 20, the ticker stops once it
            // goes below 310.
            if (ticker < Screen.height - (Cache.spriteHeight (35) >> 1)) {
                running = false;
            }
            cursorWidth = Cache.spriteWidth (31);
            cursorHeight = Cache.spriteHeight (31);
        } else {
            cursorWidth = Cache.spriteWidth (31);
            cursorHeight = Cache.spriteHeight (31);
        }
		//================ VIEW ================
        if (scrollX) {
            viewX -= cursorWidth >> 1;
        }
        if (scrollY) {
            viewY -= cursorHeight >> 1;
        }
        if (viewX < offsetX) {
            viewX = offsetX;
            scrollX = false;
        }
        if (viewY < offsetY) {
            viewY = offsetY;
            scrollY = false;
        }
		//================ TIME ================
        if (timer-- < 0) {
            reset ();
            return;
        }
    }

    /**
     * Only keys 16 and 18 clear the board, whether or not it is ready.
     */
    public static void onKey (int key) {
        switch (key) {
            case 16:
            case 18:
                break;
            default:
                return;
        }
        initBoard (0, 0);
    }

    public static void paint (Graphics g) {
        if (!ready) {
            return;
        }

        int cursorWidth;
        int halfScreenWidth = Screen.width >> 1;
        // Doubling the distance from the target keeps the grid centred as it grows.
        int viewWidth = (targetX - viewX) * 2;
        int viewHeight = (targetY - viewY) * 2;
        cursorWidth = (Cache.spriteWidth (32) );
        int cursorX, cursorY, cellWidth, cellHeight;
        // Tiles keep their sprite size but are spaced by these values, so they overlap until the
        // view reaches full size.
        cellWidth = viewWidth / cols;
        cellHeight = viewHeight / rows;
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                cursorX = viewX + (cellWidth * i);
                cursorY = viewY + (cellHeight * j);
                Cache.drawSpriteRaw (g, 31, panelFrame, cursorX, cursorY);
            }
        }
        // The border and text appear only after both axes stop scrolling.
        if (!scrollX && !scrollY) {
            // Frames of sprite 32: 3 and 4 form the side edges, 1 and 6 the top and bottom, and 0,
            // 2, 5 and 7 the corners. Sprite 32's width is the step on both axes; with rows 4,
            // side pieces go on rows 1 and 2.
            cursorX = offsetX + ( (cols - 1) * cursorWidth);
            cellHeight = offsetY + cursorWidth;
            for (int i = 1; i < rows - 1; i++) {
                Cache.drawSpriteRaw (g, 32, 3, offsetX, cellHeight);
                Cache.drawSpriteRaw (g, 32, 4, cursorX, cellHeight);
                cellHeight += cursorWidth;
            }
            int startPos = offsetX + cursorWidth;
            int endPos = offsetY + (rows - 1) * cursorWidth;
            for (int i = 1; i < cols - 1; i++) {
                Cache.drawSpriteRaw (g, 32, 1, startPos, offsetY);
                Cache.drawSpriteRaw (g, 32, 6, startPos, endPos);
                startPos += cursorWidth;
            }
            Cache.drawSpriteRaw (g, 32, 0, offsetX, offsetY);
            Cache.drawSpriteRaw (g, 32, 2, cursorX, offsetY);
            Cache.drawSpriteRaw (g, 32, 5, offsetX, endPos);
            Cache.drawSpriteRaw (g, 32, 7, cursorX, endPos);

            cursorY = offsetY;
            // A panel whose top is above the screen still shows its text from y 5.
            if (cursorY < 0) {
                cursorY = 5;
            }
            cursorX = offsetX + 2;
            for (int i = 0; i < MAX_COLUMNS; i++) {
                for (int j = 0; j < cellCounts[i]; j++) {
                    // drawAligned's return value advances x for numbers; the fifth argument is 0
                    // for plain and 1 for extended.
                    int cell = cells[i][j];
                    if (cell < 10000000) {
                        Cache.menu.drawEntry (g, cell, cursorX, cursorY, boardWidth, 2, 0);
                        cursorX += Cache.menu.measureIndex (cell);
                    } else if (cell < 20000000) {
                        cursorX += Cache.menu.drawAligned (g, cell - 10000000, cursorX, cursorY, 0, 2);
                    } else {
                        cursorX += Cache.menu.drawAligned (g, cell - 20000000, cursorX, cursorY, 1, 2);
                    }
                }

                // All 30 line indexes advance y, including empty ones.
                cursorY += 15;
                cursorX = offsetX + 2;
            }
        }
        // States 111 and 12 skip the prompt.
        if (Cache.state == 111 || Cache.state == 12) {
            return;
        }
        // The prompt is sprite 35 frame 0, tile frame 0, then sprite 35 frame 1 in a row at the
        // ticker height, followed by text entry 108 at the screen centre.
        cursorX = halfScreenWidth - (cursorWidth >> 1) - Cache.spriteWidth (35);
        if (Screen.columnCount != 0) {
            if (Cache.gameData[7] == 0) {
                Cache.drawSpriteRaw (g, 35, 0, cursorX, ticker);
                cursorX += Cache.spriteWidth (35); Cache.drawSpriteRaw (g, 31, 0, cursorX, ticker);
                cursorX += Cache.spriteWidth (31); Cache.drawSpriteRaw (g, 35, 1, cursorX, ticker);
            }
        }
        Cache.menu.drawEntry (g, 108, halfScreenWidth, ticker, 0, 2, 2);
    }
}
