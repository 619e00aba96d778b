/*
 * Represents one row of a menu screen. Each row holds either a command index into the shared menu
 * text table or a literal string, plus an action id (id2) that decides what choosing the row does.
 * setSoftKeys rebuilds the GameBoard hint area for the row, paint and handlePointer draw and
 * hit-test it relative to MenuScreen.menuY, and dispatchCommand changes the shared Cache.state. A
 * static back-stack (history/historyTop) is shared by every entry and records the state left on
 * each change, so that returning to that state pops the stack instead of pushing. The static
 * initializer fills labels, which serve as link targets and as a log prefix.
 */
import javax.microedition.lcdui.Graphics;

public class LicenseEntry implements Callback {
    /**
     * Text table index; -1 means the row shows the literal text instead, which is the first thing
     * paint checks.
     */
    public int command = -1;
    public String text = "";
    /**
     * Action id read by both setSoftKeys and dispatchCommand; id 49 also changes what the history
     * records.
     */
    public int id2 = -1;
    public int anchor;
    /**
     * Drawing style handed to the menu renderer; setSoftKeys sets 1, or 3 when called with true.
     */
    private int style = 1;
    public int color = 0;
    private int x;
    private int y;

    /**
     * Back-stack of states with room for 10 entries. historyTop indexes the newest entry, and -1
     * means empty, so the next push writes index 0.
     */
    public static int[] history;
    public static int historyTop;
    /**
     * Starts at 1; action 51 sets it to 2 just before switching to state 114.
     */
    public static int nextState;
    /**
     * State recorded on the stack in place of the current one when action 49 changes state. Action
     * 48 sets it to the state being left and action 41 sets it to 12; it is -1 until then.
     */
    private static int pendingAction;
    /**
     * Row count used by paint for the vertical offset: each row beyond the first adds 15 pixels.
     */
    public static int rowCount;
    private static final String[] labels;
    static {
        // decodes the string table
        String[] S = new String[5];
        char[] chars;
        int idx = -1;
        int keyIndex = 0;
        String EMPTY = "";
        decode:
        while (true) {
            chars = EMPTY.toCharArray();
            int len = chars.length;
            int i = 0;
            while (i < len) {
                int mask;
                switch (i % 5) {
                    case 0: mask = 127; break;
                    case 1: mask = 95;  break;
                    case 2: mask = 59;  break;
                    case 3: mask = 23;  break;
                    default: mask = 24; break;
                }
                chars[i] ^= mask;
                i++;
            }
            // Interning lets equal decoded strings share one instance.
            String decoded = new String(chars).intern();
            switch (idx) {
                case 0:
                    S[keyIndex] = decoded;
                    keyIndex = 2; EMPTY = ""; idx = 1;
                    continue;
                case 1:
                    S[keyIndex] = decoded;
                    keyIndex = 3; EMPTY = ""; idx = 2;
                    continue;
                case 2:
                    S[keyIndex] = decoded;
                    keyIndex = 4; EMPTY = ""; idx = 3;
                    continue;
                case 3:
                    S[keyIndex] = decoded;
                    break decode;
                default:
                    S[keyIndex] = decoded;
                    keyIndex = 1; EMPTY = ""; idx = 0;
            }
        }
        labels = S;
        // The stack starts with index 0 in use, holding the default value 0.
        history = new int[10];
        historyTop = 0;
        nextState = 1;
        pendingAction = -1;
        rowCount = 1;
    }

    public LicenseEntry(int cmdIndex, int id2Val) {
        this.command = cmdIndex;
        this.id2 = id2Val;
        this.anchor = 2;
        // The color is computed once from two MenuScreen values at construction, so later changes
        // to those values do not reach an existing entry.
        this.color = MenuScreen.stripX * MenuScreen.columns;
        this.x = 0;
        this.y = 0;
    }

    public LicenseEntry(String label, int id2Val) {
        this.text = label;
        this.id2 = id2Val;
        this.anchor = 2;
        this.color = MenuScreen.stripX * MenuScreen.columns;
        this.x = 0;
        this.y = 0;
    }

    public void setSoftKeys(boolean enabled) {
        // Style 3 marks rows for which setSoftKeys was called with true.
        this.style = 1;
        if (enabled) this.style = 3;

        // Each action id builds its own hint board. Rows 8 to 10 show cells 151 to 153, except
        // that 9 and 10 show cell 107 until flag 2 or 3 is set; rows 42 and 41 show cells 135 and
        // 136.
        switch (this.id2) {
            case 8:
                GameBoard.initBoard(0, 0);
                GameBoard.addCell(151);
                // The hint baseline is the screen height minus an eighth, so a 320-pixel screen
                // gives 280. Rows 42 and 41 subtract a quarter instead, giving 240.
                GameBoard.layout(-1, Screen.height - (Screen.height >> 3), 10000);
                break;
            case 9:
                boolean prev0 = Cache.isFlagSet(2);
                if (prev0) {
                    GameBoard.initBoard(0, 0);
                    GameBoard.addCell(152);
                } else {
                    GameBoard.initBoard(0, 0);
                    GameBoard.addCell(107);
                }
                GameBoard.layout(-1, Screen.height - (Screen.height >> 3), 10000);
                break;
            case 10:
                boolean prev1 = Cache.isFlagSet(3);
                if (prev1) {
                    GameBoard.initBoard(0, 0);
                    GameBoard.addCell(153);
                } else {
                    GameBoard.initBoard(0, 0);
                    GameBoard.addCell(107);
                }
                GameBoard.layout(-1, Screen.height - (Screen.height >> 3), 10000);
                break;
            case 34:
                GameBoard.initBoard(0, 0);
                break;
            case 35:
                GameBoard.reset();
                break;
            case 42:
                GameBoard.initBoard(0, 0);
                GameBoard.addCell(135);
                GameBoard.layout(-1, Screen.height - (Screen.height >> 2), 10000);
                break;
            case 41:
                GameBoard.initBoard(0, 0);
                GameBoard.addCell(136);
                GameBoard.layout(-1, Screen.height - (Screen.height >> 2), 10000);
                break;
            default:
                GameBoard.reset();
                break;
        }
        // Runs for every id once the board is rebuilt or reset.
        MenuScreen.moveCursor();
    }

    public void setPosition(int px, int py) {
        this.x = px;
        this.y = py;
    }

    public int getX() { return this.x; }
    public int getY() { return this.y; }

    /**
     * Asks the shared menu renderer to measure this row's command entry.
     */
    public int measure() {
        return Cache.menu.measureIndex(this.command);
    }

    public void dispatchCommand() {
        // The state before the action; it is compared at the end to decide whether the history
        // changes.
        int curState = Cache.state;
        switch (this.id2) {
            case 34: {
                Screen.setScreenMode(24);
                Cache.state = 1;
                break;
            }
            case 43: {
                Cache.level.queueLeft(MenuScreen.currentPageIndex);
                break;
            }
            case 44: {
                Cache.level.queueRight(MenuScreen.currentPageIndex);
                break;
            }
            case 45: {
                Cache.level.queueDrop(MenuScreen.currentPageIndex);
                break;
            }
            case 42: {
                // Applies only while the stage is 1 and gameData[6] is positive. For example, a
                // count of 2 drops to 1 and the stage moves to 2, so a second press does nothing.
                boolean halfGame = (Cache.gameData[6] > 0) && (Cache.level.board.state.stage == 1);
                if (halfGame) {
                    Cache.gameData[6]--;

                    Cache.level.board.state.stage = 2;
                    Cache.spawnEffect(138);
                }
                break;
            }
            case 0: {
                // Continuing needs a saved level in gameData[5]; with 0 nothing changes and no
                // history is recorded.
                if (Cache.gameData[5] <= 0) break;

                // Emptying the stack makes the push at the end store curState at index 0, so the
                // stack restarts from the menu being left.
                historyTop = -1;

                Cache.levelIndex = Cache.gameData[5];
                Cache.errorState = 0;
                Cache.playerIndex = 1;
                Cache.state = 1009;
                break;
            }
            case 1: {
                Cache.state = 102;
                break;
            }
            case 2: {
                Cache.state = 103;
                break;
            }
            case 3: {
                Cache.state = 104;
                break;
            }
            case 4: {
                Cache.state = 106;
                break;
            }
            case 5: {
                Cache.state = 105;
                break;
            }
            case 6: {
                Cache.state = 111;
                break;
            }
            case 8: {
                // Rows 8, 9 and 10 start levels 1, 2 and 3, each only when flag 1, 2 or 3 is set.
                // They clear the saved continue level and reset the board.
                if (!Cache.isFlagSet(1)) break;

                historyTop = -1;

                Cache.gameData[5] = 0;
                Cache.levelIndex = 1;
                Cache.errorState = 0;
                Cache.playerIndex = 1;
                Cache.state = 1009;
                GameBoard.initBoard(0, 0);
                break;
            }
            case 9: {
                if (!Cache.isFlagSet(2)) break;

                historyTop = -1;

                Cache.gameData[5] = 0;
                Cache.levelIndex = 2;
                Cache.errorState = 0;
                Cache.playerIndex = 1;
                Cache.state = 1009;
                GameBoard.initBoard(0, 0);
                break;
            }
            case 10: {
                if (!Cache.isFlagSet(3)) break;

                historyTop = -1;

                Cache.gameData[5] = 0;
                Cache.levelIndex = 3;
                Cache.errorState = 0;
                Cache.playerIndex = 1;
                Cache.state = 1009;
                GameBoard.initBoard(0, 0);
                break;
            }
            case 7: {
                // Works like starting a level, but with errorState 1 and no level or player values
                // set.
                historyTop = -1;
                Cache.errorState = 1;
                Cache.state = 1009;
                break;
            }
            case 48: {
                // With an entry already chosen, go straight to state 113 with its titles.
                // Otherwise remember the state being left in pendingAction and open state 112.
                if (LicenseManager.selectedEntry >= 0) {
                    LicenseManager.selectEntry();
                    Cache.state = 113;
                    MenuScreen.titleStyle = Cache.statusText;
                    MenuScreen.titleColor = LicenseManager.label1;
                    MenuScreen.titleFont = LicenseManager.entryFields[5];
                } else {
                    pendingAction = curState;
                    Cache.state = 112;
                }
                break;
            }
            case 40: {
                String smsNumber = "";
                String op = "";
                // State 113 uses field 5 with label1; any other state uses field 6 with label2.
                if (Cache.state == 113) {
                    smsNumber = LicenseManager.entryFields[5];
                    op = LicenseManager.label1;
                } else {
                    smsNumber = LicenseManager.entryFields[6];
                    op = LicenseManager.label2;
                }
                MathUtil.debugLog(op);
                Cache.writeSaveData(op);
                // The new task is stored in Cache.currentTask, and state 114 is entered in the
                // same call.
                Cache.currentTask = new SmsSender(smsNumber, op);
                Cache.state = 114;
                break;
            }
            case 51: {
                String smsNumber2 = LicenseManager.entryFields[6];
                String op2 = LicenseManager.label2;
                // The log line is prefixed with labels[2].
                MathUtil.debugLog(labels[2] + op2);
                Cache.currentTask = new SmsSender(smsNumber2, op2);
                nextState = 2;
                Cache.state = 114;
                break;
            }
            case 46: {
                Cache.state = 112;
                break;
            }
            case 47: {
                Cache.state = 115;
                CodeEntryScreen.initBoxes();
                // After the boxes are initialized, entry 129 passed through decodeShift with 8 is
                // appended to the screen text before the screen opens.
                CodeEntryScreen.text = CodeEntryScreen.text + LicenseManager.decodeShift(BitmapFont.entries[129], 8);
                CodeEntryScreen.open("", false);
                break;
            }
            case 25: {
                Cache.state = 101;
                break;
            }
            case 23: {
                // Link rows 23, 22, 21 and 20 open labels 0, 1, 3 and 4; labels[2] appears only as
                // the log prefix in action 51.
                MenuScreen.launchUrl(labels[0], false);
                break;
            }
            case 22: {
                MenuScreen.launchUrl(labels[1], false);
                break;
            }
            case 21: {
                MenuScreen.launchUrl(labels[3], false);
                break;
            }
            case 20: {
                MenuScreen.launchUrl(labels[4], false);
                break;
            }
            case 24: {
                MenuScreen.exitMidlet();
                break;
            }
            case 36: {
                // Same start path as action 7, but also sets screen mode 24 and uses errorState 2.
                historyTop = -1;
                Screen.setScreenMode(24);
                Cache.errorState = 2;
                Cache.state = 1009;
                break;
            }
            case 41: {
                if (LicenseManager.selectedEntry >= 0) {
                    LicenseManager.selectEntry();
                    Cache.state = 14;
                    MenuScreen.titleStyle = Cache.statusText;
                    MenuScreen.titleColor = LicenseManager.label2;
                } else {
                    // pendingAction 12 makes a later action 49 record state 12 on the stack.
                    pendingAction = 12;
                    Cache.state = 112;
                }
                // These lines run after either branch, so they overwrite the branch's titles,
                // leaving titleColor null and titleFont showing the gameData[6] count.
                MenuScreen.titleFont = Cache.gameData[6] + "";
                MenuScreen.titleStyle = Cache.statusText;
                MenuScreen.titleColor = null;
                System.gc();
                break;
            }
            case 35: {
                Cache.state = 13;
                break;
            }
            case 37: {
                // Goes to state 12 only when 12 is on top of the stack, otherwise to 15.
                Cache.state = history[historyTop] == 12 ? 12 : 15;
                break;
            }
            case 49: {
                // With no entry chosen, the next state comes from the stack top: 12 leads to 14,
                // while 101 and 15 lead to 113. The top is popped and its slot rewritten with the
                // same value, so if the state then changes, the push at the end writes
                // pendingAction into that slot.
                if (LicenseManager.selectedEntry < 0) {
                    if (history[historyTop] == 12) {
                        Cache.state = 14;
                        --historyTop;
                        history[historyTop + 1] = 12;
                        MenuScreen.titleFont = Cache.gameData[6] + "";
                        MenuScreen.titleStyle = Cache.statusText;
                        MenuScreen.titleColor = null;
                    } else if (history[historyTop] == 101) {
                        Cache.state = 113;
                        --historyTop;
                        history[historyTop + 1] = 101;
                        MenuScreen.titleFont = LicenseManager.entryFields[5];
                    } else if (history[historyTop] == 15) {
                        Cache.state = 113;
                        --historyTop;
                        history[historyTop + 1] = 15;
                        MenuScreen.titleFont = LicenseManager.entryFields[5];
                    }
                } else {
                    // With an entry already chosen, return to the state on top; the end logic then
                    // pops it because it matches.
                    Cache.state = history[historyTop];
                }
                // Choosing a row whose text differs from Cache.statusText makes the focused row
                // the chosen entry, selects it, keeps its index in gameData[9] and saves.
                boolean matchedTitle = Cache.statusText.equals(this.text);
                if (!matchedTitle) {
                    LicenseManager.selectedEntry = MenuScreen.focusIndex;
                    LicenseManager.selectEntry();
                    Cache.gameData[9] = LicenseManager.selectedEntry;
                    Cache.saveGameData();
                }
                MenuScreen.titleStyle = Cache.statusText;
                // The title color follows the resulting state: label1 for 113, label2 otherwise.
                MenuScreen.titleColor = (Cache.state == 113) ? LicenseManager.label1 : LicenseManager.label2;
                break;
            }
            case 16: {
                Cache.state = 107;
                break;
            }
            case 17: {
                Cache.state = 108;
                break;
            }
            case 18: {
                Cache.state = 109;
                break;
            }
            case 19: {
                Cache.state = 110;
                break;
            }
            case 14: {
                // Each press advances the label 144, 145, 146, 147, 148, then back to 144.
                // Pressing on 144 to 147 fixes 3, 2, 1 or 0 columns, while pressing on 148
                // restores automatic columns, stored as -1 in gameData[12].
                switch (this.command) {
                    case 144: {
                        this.command = 145;
                        Screen.columnCount = 3;
                        Screen.autoColumns = false;
                        Cache.gameData[12] = 3;
                        Cache.saveGameData();
                        break;
                    }
                    case 145: {
                        this.command = 146;
                        Screen.columnCount = 2;
                        Screen.autoColumns = false;
                        Cache.gameData[12] = 2;
                        Cache.saveGameData();
                        break;
                    }
                    case 146: {
                        this.command = 147;
                        Screen.columnCount = 1;
                        Screen.autoColumns = false;
                        Cache.gameData[12] = 1;
                        Cache.saveGameData();
                        break;
                    }
                    case 147: {
                        this.command = 148;
                        Screen.columnCount = 0;
                        Screen.autoColumns = false;
                        Cache.gameData[12] = 0;
                        Cache.saveGameData();
                        break;
                    }
                    case 148: {
                        this.command = 144;
                        Screen.columnCount = 3;
                        Screen.autoColumns = true;
                        Cache.gameData[12] = -1;
                        Cache.saveGameData();
                        break;
                    }
                }
                break;
            }
            case 15: {
                // Toggles between 150 and 149, storing 1 or 0 in gameData[13]. The menu renderer
                // is dropped, collected and given a one-second pause before initMenu rebuilds it;
                // an interrupted sleep is ignored.
                switch (this.command) {
                    case 150: {
                        Cache.menu = null;
                        System.gc();
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ee) {}
                        this.command = 149;
                        Cache.gameData[13] = 1;
                        Cache.initMenu();
                        break;
                    }
                    case 149: {
                        Cache.menu = null;
                        System.gc();
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ee) {}
                        this.command = 150;
                        Cache.gameData[13] = 0;
                        Cache.initMenu();
                        break;
                    }
                }
                // Saves even when the command is neither 149 nor 150.
                Cache.saveGameData();
                break;
            }
            default: {
                break;
            }
        }
        // on a state change either return to the previous state or record it for going back
        if (curState == Cache.state) return;
        // If the new state equals the one on top, pop instead of pushing, so going A to B to A
        // leaves the stack as it was.
        if (historyTop >= 0 && Cache.state == history[historyTop]) {
            --historyTop;
            return;
        }
        historyTop++;
        // Action 49 records pendingAction as the return point instead of the state its row was on.
        history[historyTop] = this.id2 == 49 ? pendingAction : curState;
    }

    public void paint(Graphics g) {
        // Rows are drawn at y plus MenuScreen.menuY, shifted down 15 pixels per extra row; for
        // example, rowCount 3 adds 30.
        if (this.command < 0) {
            Cache.menu.drawText(g, this.text, this.x, this.y + MenuScreen.menuY + (rowCount - 1) * 15, this.color, this.style, this.anchor);
            return;
        }
        if (this.command == 121) {
            // Command 121 pairs its text with a license field, 8 in state 14 and 7 otherwise, and
            // is drawn without the row shift.
            int entryIdx = Cache.state == 14 ? 8 : 7;
            String labelStr = LicenseManager.entryFields[entryIdx];
            Cache.menu.drawMarkedText(g, BitmapFont.entries[this.command], labelStr, null, null, this.x, this.y + MenuScreen.menuY, this.color, this.style, this.anchor);
            return;
        }
        Cache.menu.drawEntry(g, this.command, this.x, this.y + MenuScreen.menuY + (rowCount - 1) * 15, this.color, this.style, this.anchor);
    }

    /**
     * Only event 2 can hit: it returns true when py lies strictly between y+menuY-5 and
     * y+menuY+45, so y 20 with menuY 40 accepts 56 to 104. A miss falls through to default and
     * returns false, and px is never read.
     */
    public boolean handlePointer(int evt, int px, int py) {
        switch (evt) {
            case 2:
                if (py > this.y + MenuScreen.menuY - 5 && py < this.y + MenuScreen.menuY + 45) {
                    return true;
                }
            default:
        }
        return false;
    }
}
