import javax.microedition.lcdui.Graphics;

public class MenuScreen implements Callback {
    static LicenseEntry[] menuItems;
    public static LicenseManager gameMenu;
    public static int titleIndex;
    public static int titleX = -1;
    public static int titleY = -1;
    static String titleText;
    static String titleFont;
    static String titleStyle;
    static String titleColor;
    public static boolean busy = false;
    public static int menuX;
    public static int menuY;
    public static int columns;
    public static int rows;
    public static int focusRow;
    public static int lastRow;
    public static int focusColumn;
    public static int lastColumn;
    public static int stripY;
    public static int stripX;
    static int cooldown = 0;
    public static int scrollTargetX;
    public static int scrollTargetY;
    public static int scrollStepX = Screen.screenWidth >> 5;
    public static int scrollStepY = Screen.screenHeight >> 5;
    public static int currentPageIndex;
    public static int focusIndex = -1;
    public static long seedHigh = 0;
    public static long seedLow = 0;
    private static int[] groundGrid;
    private static int animTimer;
    private static int centerX;
    public static int itemGap;
    public static int rowHeight;
    private static final int scrollMargin;
    private static Rect[] touchRects;
    private static int lastScreen;
    public static boolean paused;
    public static String[] labels;
    public static final int[][][] panelData;
    private static final String blankText = charsToString(stringToChars(""));

    static {
        itemGap = Cache.viewHeight <= 200 ? 18 : 23;
        rowHeight = Cache.viewHeight <= 200 ? 10 : 13;
        scrollMargin = Screen.screenHeight >> 4;
        lastScreen = -1;
        animTimer = 0;
        groundGrid = new int[40];
        for (int i = 0; i < groundGrid.length; i++) {
            groundGrid[i] = MathUtil.randomInRange(0, Screen.screenWidth);
        }
        gameMenu = new LicenseManager();
        paused = false;
        labels = new String[] {
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars("")),
                charsToString(stringToChars(""))
        };
        panelData = new int[][][] {};
    }

    private static void layoutMenu() {
        itemGap = Cache.font.getLineHeight();
        LicenseEntry.stateSlots[0] = -1;
        centerX = Screen.screenWidth >> 1;
        focusRow = 0;
        lastRow = 1;
        focusColumn = 0;
        lastColumn = 1;
        seedHigh = Cache.clockHigh;
        seedLow = Cache.clockLow;
        stripX = Cache.spriteHeight(31);
        stripY = centerX - (Cache.spriteWidth(48) >> 1);
        int panelY = 10;
        if (Cache.currentState == 8) {
            panelY = 70;
        }
        titleText = null;
        for (int p = 0; p < panelData.length; p++) {
            if (panelData[p][0][0] != Cache.currentState) {
                continue;
            }
            columns = panelData[p][1][0];
            rows = panelData[p][1][1];
            titleIndex = panelData[p][2][0];
            lastColumn = panelData[p][0][1];
            if (Cache.currentState == 115) {
                // stretch the panel to the screen height
                if (rows * stripX < Cache.viewHeight - stripX) {
                    rows = (Cache.viewHeight - stripX) / stripX;
                }
            }
            if (titleIndex >= 0) {
                titleX = centerX;
                titleY = panelY;
                int lines = Cache.font.measureIndex(titleIndex) / (columns * stripX);
                if (Cache.currentState == 113) {
                    lines = (Cache.font.measureIndex(titleIndex) + 30 * (BitmapFont.spaceWidth + BitmapFont.charSpacing)) / (columns * stripX) + 1;
                }
                panelY = panelY + (lines + 1) * itemGap + Cache.font.getLineHeight();
            }
            int panelWidth = columns * stripX;
            int panelHeight = rows * stripX;
            menuX = centerX - (panelWidth >> 1);
            menuY = -panelHeight;
            scrollTargetX = menuX;
            scrollTargetY = scrollMargin;
            if (panelData[p].length - 3 > 0) {
                menuItems = new LicenseEntry[panelData[p].length - 3];
                lastRow = panelData[p].length - 4;
                int count = panelData[p].length - 3;
                if (Cache.currentState == 101 && Cache.settings[5] > 0) {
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
                menuItems[focusIndex].setSelected(true);
                break;
            }
            if (Cache.currentState == 112) {
                lastRow = LicenseManager.entryList.size() - 1;
                menuItems = LicenseManager.entryItems;
                for (int s = 0; s < menuItems.length; s++) {
                    menuItems[s].setPosition(centerX, panelY);
                    menuItems[s].setSelected(false);
                    menuItems[s].displayType = 2;
                    panelY += itemGap;
                }
                focusIndex = 0;
                menuItems[focusIndex].setSelected(true);
                break;
            }
            menuItems = null;
            break;
        }
        if (Cache.currentState == 103) {
            switch (Cache.settings[13]) {
            case 0: menuItems[0].textId = 150; break;
            case 1: menuItems[0].textId = 149; break;
            default: break;
            }
            switch (Cache.settings[12]) {
            case -1: menuItems[1].textId = 144; break;
            case 0: menuItems[1].textId = 148; break;
            case 1: menuItems[1].textId = 147; break;
            case 2: menuItems[1].textId = 146; break;
            case 3: menuItems[1].textId = 145; break;
            default: break;
            }
        }
        if (Cache.currentState == 15) {
            Cache.settings[5] = 0;
        }
        if (Cache.currentState == 101) {
            if (Cache.settings[8] == 1) {
                removeItem(1);
            }
            if (Cache.settings[5] > 0) {
                insertItem(0, 69, 0);
            }
        }
        LicenseEntry.mode = 1;
    }

    public static void insertItem(int index, int type, int value) {
        menuItems[focusIndex].setSelected(false);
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
        lastRow += 1;
        focusIndex = 0;
        menuItems[focusIndex].setSelected(true);
    }

    public static void removeItem(int index) {
        menuItems[focusIndex].setSelected(false);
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
        menuItems[focusIndex].setSelected(true);
    }

    public static void moveCursor() {
        if (Cache.currentState != 102) {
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
        if (Cache.currentState != lastScreen) {
            return;
        }
        if (Cache.session.game.cursor.queueRight > 10) {
            // consistency check of the stored clock values
            long v = ((seedHigh >> 8) + (seedLow >> 4)) & 0xFFFF;
            long check = (v & 0xFF) ^ (v >> 8);
            if (check != (seedHigh & 0xFF)) {
                if (Cache.flag == 0 && Cache.currentState == 4) {
                    MathUtil.debugLog(blankText);
                    Cache.currentState = 16;
                    return;
                }
            }
        }
        if (Cache.currentState == 115) {
            keyCode = CodeEntryScreen.handleKey(keyCode);
        }
        switch (keyCode) {
        case 12:
            focusRow -= 1;
            if (focusRow < 0) {
                focusRow = lastRow;
            }
            if (menuItems == null) {
                return;
            }
            menuItems[focusIndex].setSelected(false);
            focusIndex -= 1;
            if (focusIndex < 0) {
                focusIndex = lastRow;
            }
            menuItems[focusIndex].setSelected(true);
            return;
        case 14:
            focusRow += 1;
            if (focusRow > lastRow) {
                focusRow = 0;
            }
            if (menuItems == null) {
                return;
            }
            menuItems[focusIndex].setSelected(false);
            focusIndex += 1;
            if (focusIndex > lastRow) {
                focusIndex = 0;
            }
            menuItems[focusIndex].setSelected(true);
            return;
        case 15:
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
            Cache.currentState = nextState();
            ScreenTransition.start(0, 0);
            return;
        case 16:
            if (menuItems != null) {
                menuItems[focusIndex].update();
                return;
            }
            if (Cache.currentState != 4) {
                return;
            }
            int gold = Cache.session.game.gold[Cache.playerIndex];
            switch (focusColumn + 4 * focusRow) {
            case 0:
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
            Cache.currentState = 5;
            return;
        default:
            return;
        }
    }

    public static void updateScroll() {
        if (Cache.currentState != lastScreen || centerX != (Screen.screenWidth >> 1)) {
            layoutMenu();
            lastScreen = Cache.currentState;
        }
        switch (Cache.currentState) {
        case 101:
            Camera.setPosition(0, 0, false);
            break;
        case 115:
            CodeEntryScreen.reset();
            break;
        default:
            break;
        }
        if (menuY != scrollTargetY) {
            if (Cache.currentState == 4) {
                lastRow = 1;
                menuY = scrollTargetY;
                return;
            }
            if (Cache.currentState == 8) {
                lastRow = 2;
                menuY = scrollTargetY;
                return;
            }
        }
        if (menuX != scrollTargetX) {
            if (scrollStepX < menuX - scrollTargetX) {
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
            if (scrollStepY < menuY - scrollTargetY) {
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
        if (cooldown > 0) {
            cooldown -= 1;
        } else {
            cooldown = Cache.frameCount(31) - 1;
        }
    }

    public static void exitMidlet() {
        Midlet.midlet.shutdown();
    }

    public static void launchUrl(String url, boolean fallbackExit) {
        boolean opened;
        try {
            opened = Midlet.midlet.platformRequest(url);
        } catch (Exception ex) {
            Cache.currentState = LicenseEntry.stateSlots[LicenseEntry.slot];
            return;
        }
        if (opened || fallbackExit) {
            exitMidlet();
        }
    }

    private static void paintGrid(Graphics g) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int dx = menuX + col * stripX;
                int dy = menuY + row * stripX;
                Cache.drawTile(g, 31, cooldown, dx, dy);
            }
        }
        if (Screen.screenStage < 2) {
            return;
        }
        int tileSize = Cache.spriteWidth(32);
        int right = menuX + (columns - 1) * tileSize;
        int left = menuX;
        int y = menuY + tileSize;
        int top = menuY;
        int row;
        for (row = 1; row < rows - 1; row++) {
            Cache.drawTile(g, 32, 3, left, y);
            Cache.drawTile(g, 32, 4, right, y);
            y += tileSize;
        }
        y = left + tileSize;
        int bottom = menuY + (rows - 1) * tileSize;
        for (row = 1; row < columns - 1; row++) {
            Cache.drawTile(g, 32, 1, y, top);
            Cache.drawTile(g, 32, 6, y, bottom);
            y += tileSize;
        }
        Cache.drawTile(g, 32, 0, left, top);
        Cache.drawTile(g, 32, 2, right, top);
        Cache.drawTile(g, 32, 5, left, bottom);
        Cache.drawTile(g, 32, 7, right, bottom);
    }

    public static void paintBackground(Graphics g) {
        if (Screen.screenStage < 2) {
            return;
        }
        int startY;
        int tileW;
        if (Cache.pageCount == 2) {
            animTimer -= 1;
            if (animTimer < 0) {
                animTimer = groundGrid.length - 1;
            }
            startY = 0;
            tileW = groundGrid[animTimer];
            while (startY < Screen.screenHeight) {
                Cache.drawTile(g, 49, 0, tileW, startY);
                startY += Cache.spriteHeight(49);
            }
        }
        startY = 0;
        tileW = Cache.spriteWidth(42);
        int tileH = Cache.spriteHeight(42);
        int bottomY = Screen.screenHeight - tileH;
        for (int x = 0; x < Screen.screenWidth; x += tileW) {
            Cache.drawTile(g, 42, 0, x, startY);
            Cache.drawTile(g, 42, 1, x, bottomY);
        }
        int leftX = 0;
        int rightX = Screen.screenWidth - tileW;
        int height = Screen.screenHeight;
        for (int y = 0; y < height; y += tileH) {
            Cache.drawTile(g, 42, 2, leftX, y);
            Cache.drawTile(g, 42, 3, rightX, y);
        }
    }

    private static void paintTiles(Graphics g) {
        if (currentPageIndex < 0) {
            return;
        }
        if (Cache.currentState != 8) {
            return;
        }
        byte[][] image = Cache.session.game.units.items[currentPageIndex].getImageSet();
        int half = (image.length - 1) >> 1;
        int idx = Cache.session.game.units.items[currentPageIndex].position.col;
        int idy = Cache.session.game.units.items[currentPageIndex].position.row;
        for (int x = 0; x < image.length; x++) {
            for (int y = 0; y < image.length; y++) {
                if (image[x][y] >= 0) {
                    int dx = (idx - half + x) * 24 - Camera.viewport.left;
                    int dy = (idy - half + y) * 24 - Camera.viewport.top;
                    Cache.drawTile(g, 3, 0, dx, dy);
                }
            }
        }
    }

    public static void paint(Graphics g) {
        if (Cache.currentState != lastScreen) {
            return;
        }
        paintBackground(g);
        if (Cache.currentState > 100) {
            if (Cache.currentState < 199 && Screen.screenStage != 0) {
                Cache.drawTile(g, 48, 0, stripY, 0);
            }
        }
        if (Cache.currentState == 8) {
            paintTiles(g);
        }
        paintGrid(g);
        if (titleIndex >= 0) {
            int clipWidth = columns * stripX - (BitmapFont.spaceWidth << 1);
            if (titleText != null) {
                Cache.font.drawMarkedText(g, titleText, titleFont, titleStyle,
                        titleColor, titleX, menuY + titleY, clipWidth,
                        2, 2);
            } else {
                Cache.font.drawMarkedText(g, BitmapFont.entries[titleIndex],
                        titleFont, titleStyle, titleColor, titleX,
                        menuY + titleY, clipWidth, 2, 2);
            }
        }
        int i;
        if (menuItems != null) {
            for (i = 0; i < menuItems.length; i++) {
                menuItems[i].render(g);
            }
        }
        switch (Cache.currentState) {
        case 4: {
            int shardCount = Cache.session.game.gold[Cache.playerIndex];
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
            if (shardPrice > shardCount) {
                cursorFrame = 0;
            }
            int cellCx = stripX >> 1;
            Cache.drawIcon(g, 29, cursorFrame,
                    menuX + stripX * focusColumn + cellCx,
                    menuY + stripX * focusRow + cellCx);
            i = menuX + (stripX >> 1);
            cellCx = menuY + (stripX >> 1);
            Cache.drawIcon(g, 34, 0, i, cellCx);
            Cache.drawIcon(g, 20, 0, i, cellCx);
            i += stripX;
            Cache.drawIcon(g, 34, 0, i, cellCx);
            Cache.drawIcon(g, 21, 0, i, cellCx);
            i += stripX;
            Cache.drawIcon(g, 34, 0, i, cellCx);
            Cache.drawIcon(g, 15, 0, i, cellCx);
            i += stripX;
            Cache.drawIcon(g, 34, 0, i, cellCx);
            Cache.drawIcon(g, 22, 0, i, cellCx);
            Cache.drawIcon(g, 34, 0, menuX + (stripX >> 1), cellCx + stripX);
            Cache.drawIcon(g, 23, 0, menuX + (stripX >> 1), cellCx + stripX);
            int resX = menuX + 5;
            int resY = menuY + (stripX << 1) + 7;
            if (shardPrice > 0) {
                int margin = 5;
                int textWidth = columns * Cache.spriteWidth(31) - (margin << 1);
                int priceColor = 2;
                if (shardPrice > shardCount) {
                    priceColor = 0;
                }
                Cache.font.drawEntry(g, 79, resX, resY, textWidth, 2, 0);
                int priceX = resX + Cache.font.measureIndex(79);
                Cache.font.drawText(g, shardPrice, priceX, resY, 1, priceColor);
                resY += 20;
                Cache.font.drawEntry(g, labelId, menuX + margin, resY, textWidth, 2, 0);
            }
            return;
        }
        case 8: {
            int rowY = 4;
            int labelX = menuX + 5;
            int valueX = menuX + 70;
            int width = columns * stripX;
            Cache.font.drawEntry(g, 3, labelX, menuY + rowY, width, 2, 0);
            int bonus = Cache.session.game.units.items[currentPageIndex].bonusIcon;
            if (bonus > 0) {
                Cache.font.drawText(g, bonus, valueX, menuY + rowY, 0, 2);
            } else {
                Cache.font.drawEntry(g, 101, valueX, menuY + rowY, width, 2, 0);
            }
            rowY += rowHeight;
            Cache.font.drawEntry(g, 97, labelX, menuY + rowY, width, 2, 0);
            int rowId;
            switch (Cache.session.game.units.items[currentPageIndex].damageTier) {
            case 0: rowId = 98; break;
            case 1: rowId = 99; break;
            case 2: rowId = 100; break;
            default: rowId = 101; break;
            }
            Cache.font.drawEntry(g, rowId, valueX, menuY + rowY, width, 2, 0);
            rowY += rowHeight;
            Cache.font.drawEntry(g, 96, labelX, menuY + rowY, width, 2, 0);
            switch (Cache.session.game.units.items[currentPageIndex].rangeTier) {
            case 0: rowId = 98; break;
            case 1: rowId = 99; break;
            case 2: rowId = 100; break;
            default: rowId = 101; break;
            }
            Cache.font.drawEntry(g, rowId, valueX, menuY + rowY, width, 2, 0);
            rowY += rowHeight;
            Cache.font.drawEntry(g, 102, labelX, menuY + rowY, width, 2, 0);
            int cost = 0;
            switch (focusRow) {
            case 0: cost = Cache.session.game.units.items[currentPageIndex].firstUpgradeCost; break;
            case 1: cost = Cache.session.game.units.items[currentPageIndex].secondUpgradeCost; break;
            case 2: cost = Cache.session.game.units.items[currentPageIndex].thirdUpgradeCost; break;
            default: break;
            }
            int costX = menuX + Cache.font.measureIndex(102) + 10;
            if (cost > 0) {
                int gold = Cache.session.game.gold[Cache.playerIndex];
                int costColor = 2;
                if (cost > gold) {
                    costColor = 0;
                }
                Cache.font.drawText(g, cost, costX, menuY + rowY, 1, costColor);
            } else {
                Cache.font.drawEntry(g, 101, costX, menuY + rowY, width, 2, 0);
            }
            return;
        }
        case 111: {
            if (Cache.hasChild(focusRow + 1)) {
                return;
            }
            int pw = menuItems[focusRow].getWidth();
            int py = menuItems[focusRow].getY() + menuY;
            Cache.drawTile(g, 50, 0, centerX - (pw >> 1) - Cache.spriteWidth(50), py);
            Cache.drawTile(g, 50, 0, centerX + (pw >> 1), py);
            return;
        }
        case 115: {
            int pageCount = Cache.font.measureIndex(titleIndex) / (columns * stripX);
            int codeY = menuY + titleY + (pageCount + 1) * itemGap;
            int dashX = (Cache.viewWidth >> 1) - 3 * Cache.spriteWidth(38);
            CodeEntryScreen.paint(g);
            Cache.drawTile(g, 38, 0, dashX, codeY);
            dashX += Cache.spriteWidth(38);
            for (i = 0; i < 4; i++) {
                Cache.drawTile(g, 38, 1, dashX, codeY);
                dashX += Cache.spriteWidth(38);
            }
            Cache.drawTile(g, 38, 2, dashX, codeY);
            Cache.font.drawText(g, CodeEntryScreen.hexCode, Cache.viewWidth >> 1, codeY + 1, columns * stripX, 2, 2);
            return;
        }
        case 12: {
            i = Cache.settings[6];
            int midOffset = Cache.font.measureIndex(134);
            int clipX = (Screen.screenWidth >> 1) + (midOffset >> 1);
            int clipY = menuItems[1].getY() + menuY;
            Cache.font.drawText(g, i, clipX, clipY, 2, 2);
            return;
        }
        default:
            return;
        }
    }

    private static int nextState() {
        switch (Cache.currentState) {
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
        if (Cache.currentState != lastScreen) {
            return;
        }
        if (Cache.currentState == 115) {
            CodeEntryScreen.handleTap(x, y);
            return;
        }
        if (menuItems != null) {
            for (int i = 0; i < menuItems.length; i++) {
                if (menuItems[i].hitTest(type, x, y)) {
                    if (focusIndex == i) {
                        menuItems[focusIndex].update();
                        return;
                    }
                    menuItems[focusIndex].setSelected(false);
                    focusIndex = i;
                    focusRow = i;
                    menuItems[focusIndex].setSelected(true);
                    return;
                }
            }
            return;
        }
        if (Cache.currentState == 4) {
            if (touchRects == null) {
                touchRects = new Rect[5];
                touchRects[0] = new Rect(menuX, menuY, menuX + stripX, menuY + stripX);
                touchRects[1] = new Rect(menuX + stripX, menuY, menuX + 2 * stripX, menuY + stripX);
                touchRects[2] = new Rect(menuX + 2 * stripX, menuY, menuX + 3 * stripX, menuY + stripX);
                touchRects[3] = new Rect(menuX + 3 * stripX, menuY, menuX + 4 * stripX, menuY + stripX);
                touchRects[4] = new Rect(menuX, menuY + stripX, menuX + stripX, menuY + 2 * stripX);
            }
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

    private static char[] stringToChars(String str) {
        char[] result = str.toCharArray();
        if (result.length < 2 && result.length != 0) {
            result[0] ^= 0x35;
        }
        return result;
    }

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
