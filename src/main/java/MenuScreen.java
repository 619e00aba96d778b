/*
 * MenuScreen lays out, animates, drives and draws the menu panels of the game, all through static
 * state shared by its methods. updateScroll runs each tick; whenever Cache.state differs from
 * lastScreen or the screen width changed, it calls layoutMenu, which reads the matching panelData
 * row and builds the title position, panel size and LicenseEntry items. After that, updateScroll
 * slides the panel toward its target and steps the panel sprite frame. handleKey and handlePointer
 * move the focus over rows and columns, then either dispatch the focused entry or, on the shop
 * screen (state 4), pick a tower by price. paint draws the screen in layers, and it, handleKey and
 * handlePointer all do nothing until updateScroll has recorded the current state in lastScreen.
 */
import javax.microedition.lcdui.Graphics;

public class MenuScreen implements Callback {
    /**
     * Entries of the current panel in row order, or null when the panel has none; focusIndex
     * indexes into this array.
     */
    static LicenseEntry[] menuItems;
    public static LicenseManager gameMenu;
    /**
     * Text id of the panel title, -1 when there is none; paint draws a title only when this is 0
     * or more.
     */
    public static int titleIndex;
    public static int titleX = -1;
    /**
     * titleY is relative to the panel, so paint adds menuY and the title slides with it.
     */
    public static int titleY = -1;
    /**
     * When not null, paint draws this string instead of BitmapFont.entries[titleIndex]; layoutMenu
     * sets it back to null on every layout.
     */
    static String titleText;
    static String titleFont;
    static String titleStyle;
    static String titleColor;
    public static boolean busy = false;
    public static int menuX;
    public static int menuY;
    public static int columns;
    public static int rows;
    /**
     * Row focus wraps over 0..lastRow, where lastRow is the highest row index, not a count.
     */
    public static int focusRow;
    public static int lastRow;
    /**
     * Column focus wraps over 0..lastColumn, taken from the second value of the panel's first pair
     * (3 on the shop, giving four columns).
     */
    public static int focusColumn;
    public static int lastColumn;
    /**
     * Left x that centres sprite 48 horizontally on the screen.
     */
    public static int bannerX;
    /**
     * Tile size of the panel grid, taken from the height of sprite 31; the panel's width and
     * height are whole multiples of it.
     */
    public static int stripX;
    /**
     * Animation frame of sprite 31, counted down once per updateScroll and wrapped back to the
     * last frame after 0.
     */
    static int panelFrame = 0;
    /**
     * Panel position that updateScroll slides menuX and menuY toward, one step per tick.
     */
    public static int scrollTargetX;
    public static int scrollTargetY;
    /**
     * One thirty-second of the screen per tick, e.g. 240 >> 5 = 7 px horizontally.
     */
    public static int scrollStepX = Screen.width >> 5;
    public static int scrollStepY = Screen.height >> 5;
    /**
     * Index into board.units.pieces of the piece shown on the upgrade panel (state 8); paintTiles
     * skips negative values.
     */
    public static int currentPageIndex;
    public static int focusIndex = -1;
    /**
     * Copies of Cache.timerA and Cache.timerB taken in layoutMenu and tested by the check in
     * handleKey.
     */
    public static long seedHigh = 0;
    public static long seedLow = 0;
    /**
     * Random x positions; on dayIndex 2, paintBackground steps back through them one per frame.
     */
    private static int[] groundGrid;
    private static int animTimer;
    private static int centerX;
    public static int itemGap;
    public static int rowHeight;
    /**
     * Final menuY of the sliding panel, a sixteenth of the screen height (320 >> 4 = 20).
     */
    private static final int scrollMargin;
    /**
     * Touch areas of the five shop cells, built lazily by handlePointer and cleared by layoutMenu.
     */
    private static Rect[] touchRects;
    /**
     * State for which the current layout was built; -1 forces a layout on the first updateScroll.
     */
    private static int lastScreen;
    public static boolean paused;
    public static String[] labels;
    public static final int[][][] panelData;
    /**
     * Built through stringToChars and charsToString; handleKey passes it to MathUtil.debugLog when
     * the clock check fails.
     */
    private static final String blankText = charsToString(stringToChars(""));

    static {
        // Screens 200 px tall or less get tighter spacing; layoutMenu later replaces itemGap with
        // the font height and the per-entry gap.
        itemGap = Screen.height <= 200 ? 18 : 23;
        rowHeight = Screen.height <= 200 ? 10 : 13;
        scrollMargin = Screen.height >> 4;
        lastScreen = -1;
        animTimer = 0;
        // Forty random x positions, each from MathUtil.randomInRange(0, Screen.width).
        groundGrid = new int[40];
        for (int i = 0; i < groundGrid.length; i++) {
            groundGrid[i] = MathUtil.randomInRange(0, Screen.width);
        }
        gameMenu = new LicenseManager();
        paused = false;
        // Each label is built through the same pair of character transforms as blankText.
        labels = new String[] {
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars(""))
        };
        // {{state, lastColumn}, {columns, rows}, {titleTextId}, {textId, action}...}; the actions are those of
        // LicenseEntry.dispatchCommand, a text id of -1 is one that the code does not tell (no text is drawn),
        // and the panel sizes in tiles of sprite 31 are not told by the code either
        panelData = new int[][][] {
                // main menu: play 1, purchase 48 (entry 1, dropped once unlocked), options 2, help 3, pages 5 and 4,
                // exit 24; layoutMenu inserts "continue" (text 69, action 0) when a level is saved; text ids not told
                {{101, 0}, {6, 7}, {-1}, {-1, 1}, {-1, 48}, {-1, 2}, {-1, 3}, {-1, 5}, {-1, 4}, {-1, 24}},
                // play: level select 6, network game 7, main menu 25 (focus pans the demo camera); text ids not told
                {{102, 0}, {6, 7}, {-1}, {-1, 6}, {-1, 7}, {-1, 25}},
                // options: language 15 (texts 150/149) and detail 14 (texts 144..148), set again by layoutMenu
                {{103, 0}, {6, 7}, {-1}, {150, 15}, {144, 14}},
                // help: pages 107 to 110 (actions 16 to 19); text ids not told
                {{104, 0}, {6, 7}, {-1}, {-1, 16}, {-1, 17}, {-1, 18}, {-1, 19}},
                // pages without entries (back with key 18); title text ids not told
                {{105, 0}, {6, 7}, {-1}},
                {{106, 0}, {6, 7}, {-1}},
                {{107, 0}, {6, 7}, {-1}},
                {{108, 0}, {6, 7}, {-1}},
                {{109, 0}, {6, 7}, {-1}},
                {{110, 0}, {6, 7}, {-1}},
                // level select: levels 1 to 3 (actions 8, 9, 10; hints 151 to 153 come from setSoftKeys); text ids not told
                {{111, 0}, {6, 7}, {-1}, {-1, 8}, {-1, 9}, {-1, 10}},
                // operator list: its entries (action 49) are LicenseManager.entries; title text id not told
                {{112, 0}, {6, 7}, {-1}},
                // purchase: buy by SMS 40 (text 121 with the price marker), code entry 47, operators 46; other ids not told
                {{113, 0}, {6, 7}, {-1}, {121, 40}, {-1, 47}, {-1, 46}},
                // sending the SMS (state 114 waits for SmsSender); title text id not told
                {{114, 0}, {6, 7}, {-1}},
                // code entry: the rows are stretched to the screen; title text id not told (131 is unused elsewhere)
                {{115, 0}, {6, 7}, {131}},
                // shop: a 4 by 2 grid of towers with prices, no entries
                {{4, 3}, {4, 4}, {-1}},
                // upgrade: damage 43, reach 44, speed 45 (Connection.queueLeft/queueRight/queueDrop); text ids not told
                {{8, 0}, {6, 6}, {-1}, {-1, 43}, {-1, 44}, {-1, 45}},
                // won, lost: back to the main menu 36; text ids not told
                {{10, 0}, {6, 7}, {-1}, {-1, 36}},
                {{11, 0}, {6, 7}, {-1}, {-1, 36}},
                // pause: resume 34, use a credit 42 (text 134, item 1, credits drawn beside it), buy credits 41,
                // page 13 (35), quit to the main menu 36; other text ids not told
                {{12, 0}, {6, 7}, {-1}, {-1, 34}, {134, 42}, {-1, 41}, {-1, 35}, {-1, 36}},
                // pause page (back with key 18 to 12); title text id not told
                {{13, 0}, {6, 7}, {-1}},
                // buy credits: by SMS 51 (text 121 with the price marker), back to 12 or 15 (37); other ids not told
                {{14, 0}, {6, 7}, {-1}, {121, 51}, {-1, 37}},
                // unlock needed: purchase 48, quit 36; text ids not told
                {{15, 0}, {6, 7}, {-1}, {-1, 48}, {-1, 36}},
                // licence check failed: quit 36; text ids not told
                {{16, 0}, {6, 7}, {-1}, {-1, 36}},
                {{17, 0}, {6, 7}, {-1}, {-1, 36}}
        };
    }

    /**
     * layoutMenu resets the focus and history entry 0, copies the timers and measures sprites,
     * then takes the first panelData row whose first value equals Cache.state. From that row it
     * sets the grid size, last column and title. It then builds the fixed entries, uses the
     * operator list (state 112), or sets menuItems to null. Afterwards it adjusts the option
     * texts, clears gameData[5] on state 15, and on the main menu drops or inserts entries. If no
     * row matches, the size and entry fields keep their values from the previous layout.
     */
    private static void layoutMenu() {
        // The font height serves as the line gap while the title block is measured; it is replaced
        // by the per-entry spacing when the panel has entries.
        itemGap = Cache.menu.getHeight();
        LicenseEntry.history[0] = -1;
        centerX = Screen.width >> 1;
        touchRects = null; // the shop's touch areas follow the grid to its new place
        focusRow = 0;
        lastRow = 1;
        focusColumn = 0;
        lastColumn = 1;
        seedHigh = Cache.timerA;
        seedLow = Cache.timerB;
        stripX = Cache.spriteHeight(31);
        bannerX = centerX - (Cache.spriteWidth(48) >> 1);
        // Running y of the next row, relative to menuY; the upgrade panel (state 8) starts at 70,
        // leaving room for the stat rows that paint draws above its entries.
        int panelY = 10;
        if (Cache.state == 8) {
            panelY = 70;
        }
        titleText = null;
        for (int p = 0; p < panelData.length; p++) {
            if (panelData[p][0][0] != Cache.state) {
                continue;
            }
            columns = panelData[p][1][0];
            rows = panelData[p][1][1];
            titleIndex = panelData[p][2][0];
            lastColumn = panelData[p][0][1];
            if (Cache.state == 115) {
                // stretch the panel to the screen height
                if (rows * stripX < Screen.height - stripX) {
                    rows = (Screen.height - stripX) / stripX;
                }
            }
            if (titleIndex >= 0) {
                titleX = centerX;
                titleY = panelY;
                // Integer division, so a title narrower than the panel gives 0 lines. Example: a
                // 150 px title in a 6 * 16 = 96 px panel gives 1 line, and panelY advances by 2 *
                // itemGap plus the font height.
                int lines = Cache.menu.measureIndex(titleIndex) / (columns * stripX);
                if (Cache.state == 113) {
                    // For state 113 the measured width is padded by 30 space widths, and one more
                    // line is counted.
                    lines = (Cache.menu.measureIndex(titleIndex) + 30 * (BitmapFont.spaceWidth + BitmapFont.letterSpacing)) / (columns * stripX) + 1;
                }
                panelY = panelY + (lines + 1) * itemGap + Cache.menu.getHeight();
            }
            int panelWidth = columns * stripX;
            int panelHeight = rows * stripX;
            // The panel is centred horizontally and starts just above the screen at -panelHeight,
            // so updateScroll slides it down to scrollMargin.
            menuX = centerX - (panelWidth >> 1);
            menuY = -panelHeight;
            scrollTargetX = menuX;
            scrollTargetY = scrollMargin;
            // A row has entries only when it holds more than the three header pairs.
            if (panelData[p].length - 3 > 0) {
                menuItems = new LicenseEntry[panelData[p].length - 3];
                lastRow = panelData[p].length - 4;
                int count = panelData[p].length - 3;
                // On the main menu with a saved level, one more slot is counted, for the continue
                // entry that insertItem adds below. Example: panelHeight 112, panelY 10 and 7 + 1
                // slots give a gap of 102 / 8 = 12.
                if (Cache.state == 101 && Cache.gameData[5] > 0) {
                    count++;
                }
                if (count <= 0) {
                    count = 1;
                }
                itemGap = (panelHeight - panelY) / count;
                for (int s = 3; s < panelData[p].length; s++) {
                    menuItems[s - 3] = new LicenseEntry(panelData[p][s][0], panelData[p][s][1]);
                    menuItems[s - 3].setPosition(centerX, panelY);
                    panelY += itemGap;
                }
                focusIndex = 0;
                // The first entry starts focused; setSoftKeys(true) marks the focused entry and
                // false clears it.
                menuItems[focusIndex].setSoftKeys(true);
                break;
            }
            // The operator list reuses the LicenseManager.entries array itself, so the positions,
            // anchor and soft-key flags set here change those shared objects.
            if (Cache.state == 112 && LicenseManager.entries.length > 0) {
                lastRow = LicenseManager.entryList.size() - 1;
                menuItems = LicenseManager.entries;
                for (int s = 0; s < menuItems.length; s++) {
                    menuItems[s].setPosition(centerX, panelY);
                    menuItems[s].setSoftKeys(false);
                    menuItems[s].anchor = 2;
                    panelY += itemGap;
                }
                focusIndex = 0;
                menuItems[focusIndex].setSoftKeys(true);
                break;
            }
            // Panels without entries (the pages, the shop) leave menuItems null, and handleKey
            // then moves only focusRow and focusColumn.
            menuItems = null;
            break;
        }
        if (Cache.state == 103) {
            // The command field doubles as the text id here; values of gameData[13] and
            // gameData[12] outside these cases keep the texts 150 and 144 from panelData.
            switch (Cache.gameData[13]) {
            case 0: menuItems[0].command = 150; break;
            case 1: menuItems[0].command = 149; break;
            default: break;
            }
            switch (Cache.gameData[12]) {
            case -1: menuItems[1].command = 144; break;
            case 0: menuItems[1].command = 148; break;
            case 1: menuItems[1].command = 147; break;
            case 2: menuItems[1].command = 146; break;
            case 3: menuItems[1].command = 145; break;
            default: break;
            }
        }
        if (Cache.state == 15) {
            // gameData[5] is what the main menu tests before inserting its continue entry.
            Cache.gameData[5] = 0;
        }
        if (Cache.state == 101) {
            // The removal comes before the insertion so that index 1 still names the purchase
            // entry; inserting continue first would shift it to index 2.
            if (Cache.gameData[8] == 1) {
                removeItem(1);
            }
            if (Cache.gameData[5] > 0) {
                insertItem(0, 69, 0);
            }
        }
        LicenseEntry.rowCount = 1;
    }

    /**
     * insertItem builds an array one longer, with the new entry at index. Each later entry moves
     * down one slot and takes the position of the slot it moves into, and the last one goes one
     * itemGap below the old last. Example with y 10, 22, 34 and index 0: new entry at 10, then 22,
     * 34, 46. Focus returns to entry 0.
     */
    public static void insertItem(int index, int type, int value) {
        // The old focused entry loses its soft keys before the array is replaced, or its mark
        // would stay set.
        menuItems[focusIndex].setSoftKeys(false);
        LicenseEntry[] old = menuItems;
        menuItems = new LicenseEntry[old.length + 1];
        for (int s = 0; s < menuItems.length; s++) {
            if (s == index) {
                menuItems[s] = new LicenseEntry(type, value);
                if (s == menuItems.length - 1) {
                    menuItems[s].setPosition(old[s - 1].getX(), old[s - 1].getY() + itemGap);
                } else {
                    menuItems[s].setPosition(old[s].getX(), old[s].getY());
                }
            } else if (s < index) {
                menuItems[s] = old[s];
            } else {
                menuItems[s] = old[s - 1];
                if (s == menuItems.length - 1) {
                    menuItems[s].setPosition(old[s - 1].getX(), old[s - 1].getY() + itemGap);
                } else {
                    menuItems[s].setPosition(old[s].getX(), old[s].getY());
                }
            }
        }
        // lastRow tracks the new entry count, so key navigation reaches the added row.
        lastRow += 1;
        focusIndex = 0;
        menuItems[focusIndex].setSoftKeys(true);
    }

    /**
     * removeItem is the inverse of insertItem: entries after index move up one slot and each is
     * placed one itemGap above its own old position. Example with y 10, 22, 34, removing 1: old[0]
     * stays at 10 and old[2] moves to 22. Focus returns to entry 0.
     */
    public static void removeItem(int index) {
        menuItems[focusIndex].setSoftKeys(false);
        LicenseEntry[] old = menuItems;
        menuItems = new LicenseEntry[old.length - 1];
        for (int s = 0; s < menuItems.length; s++) {
            if (s < index) {
                menuItems[s] = old[s];
                continue;
            }
            if (s != old.length) {
                menuItems[s] = old[s + 1];
                menuItems[s].setPosition(old[s + 1].getX(), old[s + 1].getY() - itemGap);
            }
        }
        lastRow -= 1;
        focusIndex = 0;
        menuItems[focusIndex].setSoftKeys(true);
    }

    /**
     * Only on the play screen (102): focus 0 puts the camera at (0, 0), focus 1 at (250, 250), any
     * other at (0, 500).
     */
    public static void moveCursor() {
        if (Cache.state != 102) {
            return;
        }
        if (focusIndex == 0) {
            Camera.setPosition(0, 0, false);
        } else if (focusIndex == 1) {
            Camera.setPosition(250, 250, false);
        } else {
            Camera.setPosition(0, 500, false);
        }
    }

    public static void handleKey(int keyCode) {
        // Keys are ignored until updateScroll has built the layout for the current state.
        if (Cache.state != lastScreen) {
            return;
        }
        if (Cache.level != null && Cache.level.board.state.level > 10) {
            // consistency check of the stored clock values
            long v = ((seedHigh >> 8) + (seedLow >> 4)) & 0xFFFF;
            // Example: seedHigh 0x1234 and seedLow 0x560 give v = 0x12 + 0x56 = 0x68 and check =
            // 0x68 ^ 0 = 0x68, which differs from the low byte 0x34. The failure path acts only on
            // the shop (state 4) with Config.mode 0, switching to state 16.
            long check = (v & 0xFF) ^ (v >> 8);
            if (check != (seedHigh & 0xFF)) {
                if (Config.mode == 0 && Cache.state == 4) {
                    MathUtil.debugLog(blankText);
                    Cache.state = 16;
                    return;
                }
            }
        }
        if (Cache.state == 115) {
            // On code entry, CodeEntryScreen.handleKey decides which key code the switch below
            // handles.
            keyCode = CodeEntryScreen.handleKey(keyCode);
        }
        switch (keyCode) {
        case 12:
            // Up (12) and down (14) wrap focusRow even when there are no entries, since the shop
            // grid uses it; with entries, focusIndex moves in step and the soft-key mark follows
            // it.
            focusRow -= 1;
            if (focusRow < 0) {
                focusRow = lastRow;
            }
            if (menuItems == null) {
                return;
            }
            menuItems[focusIndex].setSoftKeys(false);
            focusIndex -= 1;
            if (focusIndex < 0) {
                focusIndex = lastRow;
            }
            menuItems[focusIndex].setSoftKeys(true);
            return;
        case 14:
            focusRow += 1;
            if (focusRow > lastRow) {
                focusRow = 0;
            }
            if (menuItems == null) {
                return;
            }
            menuItems[focusIndex].setSoftKeys(false);
            focusIndex += 1;
            if (focusIndex > lastRow) {
                focusIndex = 0;
            }
            menuItems[focusIndex].setSoftKeys(true);
            return;
        case 15:
            // Left (15) and right (13) only wrap focusColumn over 0..lastColumn; entries are never
            // moved by columns.
            focusColumn -= 1;
            if (focusColumn < 0) {
                focusColumn = lastColumn;
            }
            return;
        case 13:
            focusColumn += 1;
            if (focusColumn > lastColumn) {
                focusColumn = 0;
            }
            return;
        case 18:
            // Back (18) goes to the screen nextState chooses, then GameBoard.initBoard(0, 0) runs
            // on every back press.
            Cache.state = nextState();
            // going back pops the screen that the entry pushed (as LicenseEntry.dispatchCommand does)
            if (LicenseEntry.historyTop >= 0 && Cache.state == LicenseEntry.history[LicenseEntry.historyTop]) {
                LicenseEntry.historyTop--;
            }
            GameBoard.initBoard(0, 0);
            return;
        case 16:
            // Select (16) dispatches the focused entry. On the shop it buys the tower at cell
            // focusColumn + 4 * focusRow when gold covers the price: e.g. row 1, column 0 is cell
            // 4 at 1000. It then sets CursorController.state to 10..14 and moves to state 5.
            if (menuItems != null) {
                menuItems[focusIndex].dispatchCommand();
                return;
            }
            if (Cache.state != 4) {
                return;
            }
            int gold = Cache.level.board.gold[Cache.playerIndex];
            switch (focusColumn + 4 * focusRow) {
            case 0:
                // Too little gold leaves every state unchanged.
                if (gold < 65) return;
                CursorController.state = 10;
                break;
            case 1:
                if (gold < 100) return;
                CursorController.state = 11;
                break;
            case 2:
                if (gold < 130) return;
                CursorController.state = 12;
                break;
            case 3:
                if (gold < 150) return;
                CursorController.state = 13;
                break;
            case 4:
                if (gold < 1000) return;
                CursorController.state = 14;
                break;
            default:
                return;
            }
            Cache.state = 5;
            return;
        default:
            return;
        }
    }

    /**
     * updateScroll is called each tick. A new state, or a width change that makes centerX stale,
     * triggers a new layout before anything else.
     */
    public static void updateScroll() {
        if (Cache.state != lastScreen || centerX != (Screen.width >> 1)) {
            layoutMenu();
            lastScreen = Cache.state;
        }
        switch (Cache.state) {
        case 101:
            Camera.setPosition(0, 0, false);
            break;
        case 115:
            CodeEntryScreen.animate();
            break;
        default:
            break;
        }
        if (menuY != scrollTargetY) {
            // The shop and upgrade panels snap into place without sliding and fix lastRow at 1 and
            // 2. That tick then returns before the frame animation.
            if (Cache.state == 4) {
                lastRow = 1;
                menuY = scrollTargetY;
                return;
            }
            if (Cache.state == 8) {
                lastRow = 2;
                menuY = scrollTargetY;
                return;
            }
        }
        if (menuX != scrollTargetX) {
            // Within one step the panel snaps to the target. Example with step 10: menuY -112
            // moves to -102, -92 and so on, and takes 20 once it is 10 or less away.
            if (MathUtil.abs(menuX - scrollTargetX) <= scrollStepX) {
                menuX = scrollTargetX;
            } else {
                if (menuX < scrollTargetX) {
                    menuX += scrollStepX;
                }
                if (menuX > scrollTargetX) {
                    menuX -= scrollStepX;
                }
            }
        }
        if (menuY != scrollTargetY) {
            if (MathUtil.abs(menuY - scrollTargetY) <= scrollStepY) {
                menuY = scrollTargetY;
            } else {
                if (menuY < scrollTargetY) {
                    menuY += scrollStepY;
                }
                if (menuY > scrollTargetY) {
                    menuY -= scrollStepY;
                }
            }
        }
        if (panelFrame > 0) {
            panelFrame -= 1;
        } else {
            // After frame 0 it wraps to the last frame of sprite 31, so the frames play in reverse
            // order.
            panelFrame = Cache.getSpriteRange(31) - 1;
        }
    }

    public static void exitMidlet() {
        GameMidlet.instance.exit();
    }

    /**
     * MIDP's platformRequest returns true when the MIDlet must exit for the request to proceed, so
     * the app exits then or whenever fallbackExit is set. If the request throws, the state returns
     * to the screen on top of the history stack.
     */
    public static void launchUrl(String url, boolean fallbackExit) {
        boolean opened;
        try {
            opened = GameMidlet.instance.platformRequest(url);
        } catch (Exception ex) {
            Cache.state = LicenseEntry.history[LicenseEntry.historyTop];
            return;
        }
        if (opened || fallbackExit) {
            exitMidlet();
        }
    }

    /**
     * Draws the rows by columns tiles of sprite 31. With at least two screen columns, it adds a
     * border of sprite 32 frames: 3 and 4 on the side edges, 1 and 6 on the top and bottom, and 0,
     * 2, 5, 7 at the corners. The border is spaced by sprite 32's own width.
     */
    private static void paintGrid(Graphics g) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int dx = menuX + col * stripX;
                int dy = menuY + row * stripX;
                Cache.drawSpriteRaw(g, 31, panelFrame, dx, dy);
            }
        }
        if (Screen.columnCount < 2) {
            return;
        }
        int tileSize = Cache.spriteWidth(32);
        int right = menuX + (columns - 1) * tileSize;
        int left = menuX;
        int y = menuY + tileSize;
        int top = menuY;
        int row;
        for (row = 1; row < rows - 1; row++) {
            Cache.drawSpriteRaw(g, 32, 3, left, y);
            Cache.drawSpriteRaw(g, 32, 4, right, y);
            y += tileSize;
        }
        // y is reused here as the x of the top and bottom border runs.
        y = left + tileSize;
        int bottom = menuY + (rows - 1) * tileSize;
        for (row = 1; row < columns - 1; row++) {
            Cache.drawSpriteRaw(g, 32, 1, y, top);
            Cache.drawSpriteRaw(g, 32, 6, y, bottom);
            y += tileSize;
        }
        Cache.drawSpriteRaw(g, 32, 0, left, top);
        Cache.drawSpriteRaw(g, 32, 2, right, top);
        Cache.drawSpriteRaw(g, 32, 5, left, bottom);
        Cache.drawSpriteRaw(g, 32, 7, right, bottom);
    }

    /**
     * Skipped below two screen columns. On dayIndex 2 it first draws a vertical run of sprite 49
     * at the next groundGrid x, then frames the screen with sprite 42: frame 0 on top, 1 on the
     * bottom, 2 on the left and 3 on the right.
     */
    public static void paintBackground(Graphics g) {
        if (Screen.columnCount < 2) {
            return;
        }
        int startY;
        int tileW;
        if (Cache.dayIndex == 2) {
            animTimer -= 1;
            if (animTimer < 0) {
                animTimer = groundGrid.length - 1;
            }
            startY = 0;
            tileW = groundGrid[animTimer];
            while (startY < Screen.height) {
                Cache.drawSpriteRaw(g, 49, 0, tileW, startY);
                startY += Cache.spriteHeight(49);
            }
        }
        startY = 0;
        tileW = Cache.spriteWidth(42);
        int tileH = Cache.spriteHeight(42);
        int bottomY = Screen.height - tileH;
        for (int x = 0; x < Screen.width; x += tileW) {
            Cache.drawSpriteRaw(g, 42, 0, x, startY);
            Cache.drawSpriteRaw(g, 42, 1, x, bottomY);
        }
        int leftX = 0;
        int rightX = Screen.width - tileW;
        int height = Screen.height;
        for (int y = 0; y < height; y += tileH) {
            Cache.drawSpriteRaw(g, 42, 2, leftX, y);
            Cache.drawSpriteRaw(g, 42, 3, rightX, y);
        }
    }

    /**
     * Upgrade screen only: marks with sprite 3 each cell of the piece's range grid whose value is
     * 0 or more, centred on the piece's tile, on 24 px tiles offset by the camera. Example: a 5 by
     * 5 grid gives half 2, so for a piece at tile x 10, column 0 is tile 8, at 192 minus
     * viewport.left.
     */
    private static void paintTiles(Graphics g) {
        if (currentPageIndex < 0) {
            return;
        }
        if (Cache.state != 8) {
            return;
        }
        byte[][] image = Cache.level.board.units.pieces[currentPageIndex].getRanges();
        int half = (image.length - 1) >> 1;
        int idx = Cache.level.board.units.pieces[currentPageIndex].tile.x;
        int idy = Cache.level.board.units.pieces[currentPageIndex].tile.y;
        for (int x = 0; x < image.length; x++) {
            for (int y = 0; y < image.length; y++) {
                if (image[x][y] >= 0) {
                    int dx = (idx - half + x) * 24 - Camera.viewport.left;
                    int dy = (idy - half + y) * 24 - Camera.viewport.top;
                    Cache.drawSpriteRaw(g, 3, 0, dx, dy);
                }
            }
        }
    }

    /**
     * Draws in layers: background, banner (states 101 to 198), range tiles, panel, title, entries,
     * then the extras for the state. The title is clipped to the panel width less two space
     * widths.
     */
    public static void paint(Graphics g) {
        if (Cache.state != lastScreen) {
            return;
        }
        paintBackground(g);
        if (Cache.state > 100) {
            if (Cache.state < 199 && Screen.columnCount != 0) {
                Cache.drawSpriteRaw(g, 48, 0, bannerX, 0);
            }
        }
        if (Cache.state == 8) {
            paintTiles(g);
        }
        paintGrid(g);
        if (titleIndex >= 0) {
            int clipWidth = columns * stripX - (BitmapFont.spaceWidth << 1);
            if (titleText != null) {
                Cache.menu.drawMarkedText(g, titleText, titleFont, titleStyle,
                        titleColor, titleX, menuY + titleY, clipWidth,
                        2, 2);
            } else {
                Cache.menu.drawMarkedText(g, BitmapFont.entries[titleIndex],
                        titleFont, titleStyle, titleColor, titleX,
                        menuY + titleY, clipWidth, 2, 2);
            }
        }
        int i;
        if (menuItems != null) {
            for (i = 0; i < menuItems.length; i++) {
                menuItems[i].paint(g);
            }
        }
        switch (Cache.state) {
        case 4: {
            // Shop cell prices are 65, 100, 130, 150 and 1000 for cells 0 to 4. The cursor uses
            // frame 0 when the price exceeds the gold and frame 2 otherwise.
            int gold = Cache.level.board.gold[Cache.playerIndex];
            int shardPrice = 0;
            int labelId = 0;
            switch (focusColumn + focusRow * 4) {
            case 0: shardPrice = 65; labelId = 89; break;
            case 1: shardPrice = 100; labelId = 90; break;
            case 2: shardPrice = 130; labelId = 91; break;
            case 3: shardPrice = 150; labelId = 92; break;
            case 4: shardPrice = 1000; labelId = 93; break;
            default: break;
            }
            int cursorFrame = 2;
            if (shardPrice > gold) {
                cursorFrame = 0;
            }
            int cellCx = stripX >> 1;
            Cache.drawSpriteCentered(g, 29, cursorFrame,
                    menuX + stripX * focusColumn + cellCx,
                    menuY + stripX * focusRow + cellCx);
            // Cell icons: sprite 34 as a base under towers 20, 21, 15 and 22 across row 0, and 23
            // in row 1 column 0.
            i = menuX + (stripX >> 1);
            cellCx = menuY + (stripX >> 1);
            Cache.drawSpriteCentered(g, 34, 0, i, cellCx);
            Cache.drawSpriteCentered(g, 20, 0, i, cellCx);
            i += stripX;
            Cache.drawSpriteCentered(g, 34, 0, i, cellCx);
            Cache.drawSpriteCentered(g, 21, 0, i, cellCx);
            i += stripX;
            Cache.drawSpriteCentered(g, 34, 0, i, cellCx);
            Cache.drawSpriteCentered(g, 15, 0, i, cellCx);
            i += stripX;
            Cache.drawSpriteCentered(g, 34, 0, i, cellCx);
            Cache.drawSpriteCentered(g, 22, 0, i, cellCx);
            Cache.drawSpriteCentered(g, 34, 0, menuX + (stripX >> 1), cellCx + stripX);
            Cache.drawSpriteCentered(g, 23, 0, menuX + (stripX >> 1), cellCx + stripX);
            int resX = menuX + 5;
            int resY = menuY + (stripX << 1) + 7;
            if (shardPrice > 0) {
                int margin = 5;
                int textWidth = columns * Cache.spriteWidth(31) - (margin << 1);
                int priceColor = 2;
                if (shardPrice > gold) {
                    priceColor = 0;
                }
                Cache.menu.drawEntry(g, 79, resX, resY, textWidth, 2, 0);
                // The price starts right after the width of text 79. The label of the cell goes 20
                // px lower, and neither is drawn when no priced cell is focused.
                int priceX = resX + Cache.menu.measureIndex(79);
                Cache.menu.drawAligned(g, shardPrice, priceX, resY, 1, priceColor);
                resY += 20;
                Cache.menu.drawEntry(g, labelId, menuX + margin, resY, textWidth, 2, 0);
            }
            return;
        }
        case 8: {
            // Each stat row shows a label and a value 70 px in. Damage 0 shows text 101 instead of
            // a number; speed and reach levels 0, 1, 2 map to texts 98, 99, 100 and any other
            // level to 101.
            int rowY = 4;
            int labelX = menuX + 5;
            int valueX = menuX + 70;
            int width = columns * stripX;
            Cache.menu.drawEntry(g, 3, labelX, menuY + rowY, width, 2, 0);
            int damage = Cache.level.board.units.pieces[currentPageIndex].damage;
            if (damage > 0) {
                Cache.menu.drawAligned(g, damage, valueX, menuY + rowY, 0, 2);
            } else {
                Cache.menu.drawEntry(g, 101, valueX, menuY + rowY, width, 2, 0);
            }
            rowY += rowHeight;
            Cache.menu.drawEntry(g, 97, labelX, menuY + rowY, width, 2, 0);
            int rowId;
            switch (Cache.level.board.units.pieces[currentPageIndex].speedLevel) {
            case 0: rowId = 98; break;
            case 1: rowId = 99; break;
            case 2: rowId = 100; break;
            default: rowId = 101; break;
            }
            Cache.menu.drawEntry(g, rowId, valueX, menuY + rowY, width, 2, 0);
            rowY += rowHeight;
            Cache.menu.drawEntry(g, 96, labelX, menuY + rowY, width, 2, 0);
            switch (Cache.level.board.units.pieces[currentPageIndex].reachLevel) {
            case 0: rowId = 98; break;
            case 1: rowId = 99; break;
            case 2: rowId = 100; break;
            default: rowId = 101; break;
            }
            Cache.menu.drawEntry(g, rowId, valueX, menuY + rowY, width, 2, 0);
            rowY += rowHeight;
            Cache.menu.drawEntry(g, 102, labelX, menuY + rowY, width, 2, 0);
            int cost = 0;
            // The cost shown is that of the option under focusRow (0 damage, 1 reach, 2 speed), in
            // colour 0 when it exceeds the gold and 2 otherwise; a cost of 0 shows text 101.
            switch (focusRow) {
            case 0: cost = Cache.level.board.units.pieces[currentPageIndex].damageCost; break;
            case 1: cost = Cache.level.board.units.pieces[currentPageIndex].reachCost; break;
            case 2: cost = Cache.level.board.units.pieces[currentPageIndex].speedCost; break;
            default: break;
            }
            int costX = menuX + Cache.menu.measureIndex(102) + 10;
            if (cost > 0) {
                int gold = Cache.level.board.gold[Cache.playerIndex];
                int costColor = 2;
                if (cost > gold) {
                    costColor = 0;
                }
                Cache.menu.drawAligned(g, cost, costX, menuY + rowY, 1, costColor);
            } else {
                Cache.menu.drawEntry(g, 101, costX, menuY + rowY, width, 2, 0);
            }
            return;
        }
        case 111: {
            // When flag focusRow + 1 is not set, sprite 50 is drawn on both sides of the focused
            // level entry, using half its measured width.
            if (Cache.isFlagSet(focusRow + 1)) {
                return;
            }
            int pw = menuItems[focusRow].command < 0 ? 0 : menuItems[focusRow].measure();
            int py = menuItems[focusRow].getY() + menuY;
            Cache.drawSpriteRaw(g, 50, 0, centerX - (pw >> 1) - Cache.spriteWidth(50), py);
            Cache.drawSpriteRaw(g, 50, 0, centerX + (pw >> 1), py);
            return;
        }
        case 115: {
            // The title line count is worked out as in layoutMenu to find the y of the code row.
            int titleLines = Cache.menu.measureIndex(titleIndex) / (columns * stripX);
            int codeY = menuY + titleY + (titleLines + 1) * itemGap;
            // Six tiles of sprite 38 (a start frame, four middles, an end frame) starting 3 widths
            // left of centre span the row symmetrically; the code text is centred over them.
            int dashX = (Screen.width >> 1) - 3 * Cache.spriteWidth(38);
            CodeEntryScreen.drawWidget(g);
            Cache.drawSpriteRaw(g, 38, 0, dashX, codeY);
            dashX += Cache.spriteWidth(38);
            for (i = 0; i < 4; i++) {
                Cache.drawSpriteRaw(g, 38, 1, dashX, codeY);
                dashX += Cache.spriteWidth(38);
            }
            Cache.drawSpriteRaw(g, 38, 2, dashX, codeY);
            Cache.menu.drawText(g, CodeEntryScreen.hexCode, Screen.width >> 1, codeY + 1, columns * stripX, 2, 2);
            return;
        }
        case 12: {
            // The credit count gameData[6] is drawn on the row of entry 1, half the width of text
            // 134 right of centre.
            i = Cache.gameData[6];
            int midOffset = Cache.menu.measureIndex(134);
            int clipX = (Screen.width >> 1) + (midOffset >> 1);
            int clipY = menuItems[1].getY() + menuY;
            Cache.menu.drawAligned(g, i, clipX, clipY, 2, 2);
            return;
        }
        default:
            return;
        }
    }

    /**
     * Back targets by state; any other state returns lastScreen, which equals the current state
     * because handleKey only runs after layout, so back does nothing there.
     */
    private static int nextState() {
        switch (Cache.state) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 12:
            return 1;
        case 13:
        case 14:
            return 12;
        case 102:
        case 103:
        case 104:
        case 105:
        case 106:
        case 112:
        case 113:
            return 101;
        case 107:
        case 108:
        case 109:
        case 110:
            return 104;
        case 111:
            return 102;
        case 115:
            return 113;
        default:
            return lastScreen;
        }
    }

    public static void handlePointer(int type, int x, int y) {
        if (Cache.state != lastScreen) {
            return;
        }
        // Code entry takes every tap through CodeEntryScreen.handleTap.
        if (Cache.state == 115) {
            CodeEntryScreen.handleTap(x, y);
            return;
        }
        if (menuItems != null) {
            for (int i = 0; i < menuItems.length; i++) {
                // The first entry that accepts the tap wins. A tap on the focused entry dispatches
                // it, and a tap elsewhere moves focusIndex and focusRow there.
                if (menuItems[i].handlePointer(type, x, y)) {
                    if (focusIndex == i) {
                        menuItems[focusIndex].dispatchCommand();
                        return;
                    }
                    menuItems[focusIndex].setSoftKeys(false);
                    focusIndex = i;
                    focusRow = i;
                    menuItems[focusIndex].setSoftKeys(true);
                    return;
                }
            }
            return;
        }
        if (Cache.state == 4) {
            // The rectangles are built from the panel position at the first tap after a layout:
            // cells 0 to 3 across the top row and cell 4 under cell 0.
            if (touchRects == null) {
                touchRects = new Rect[5];
                touchRects[0] = new Rect(menuX, menuY, menuX + stripX, menuY + stripX);
                touchRects[1] = new Rect(menuX + stripX, menuY, menuX + 2 * stripX, menuY + stripX);
                touchRects[2] = new Rect(menuX + 2 * stripX, menuY, menuX + 3 * stripX, menuY + stripX);
                touchRects[3] = new Rect(menuX + 3 * stripX, menuY, menuX + 4 * stripX, menuY + stripX);
                touchRects[4] = new Rect(menuX, menuY + stripX, menuX + stripX, menuY + 2 * stripX);
            }
            // Only type 2 events act. A tap on the selected cell buys through handleKey(16), and
            // any other cell takes focus at column i % 4 and row i / 4.
            if (type != 2) {
                return;
            }
            int sel = focusColumn + focusRow * 4;
            for (int i = 0; i < 5; i++) {
                if (touchRects[i].contains(x, y)) {
                    if (sel == i) {
                        handleKey(16);
                    } else {
                        focusColumn = i % 4;
                        focusRow = i / 4;
                    }
                }
            }
        }
    }

    /**
     * Copies the characters and, for a string of exactly one character, XORs that character with
     * 0x35; empty and longer strings are returned unchanged.
     */
    private static char[] stringToChars(String str) {
        char[] result = str.toCharArray();
        if (result.length < 2 && result.length != 0) {
            result[0] ^= 0x35;
        }
        return result;
    }

    /**
     * XORs each character in place with one of five keys chosen by its position modulo 5, then
     * returns the interned string.
     */
    private static String charsToString(char[] chars) {
        for (int n = 0; n < chars.length; n++) {
            switch (n % 5) {
            case 0: chars[n] ^= 0x29; break;
            case 1: chars[n] ^= 0x6E; break;
            case 2: chars[n] ^= 0x26; break;
            case 3: chars[n] ^= 0x21; break;
            default: chars[n] ^= 0x35; break;
            }
        }
        return new String(chars).intern();
    }
}
