/*
 * Runs the two-player grid field of a tower game. loadLevel reads a level resource into terrain,
 * flag and owner grids indexed [column][row]; loadMap then derives exit tiles, places preset
 * towers, runs expandWave for each player and may restore a saved game through loadState. Each
 * update fires due pending placements, lets advanceWaves place wave units at the start tiles, then
 * updates the camera, the pieces and the pools of effects, particles, enemies and corner markers;
 * render draws the same entities over the tiles. Placing a tower relinks towers through
 * assignWaypoints, and the upgrade methods spend the per-player gold array. The constructor runs
 * first, and loadMap must allocate the grids before update or render read them.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class GameField implements Callback {

    // --- Game modes ---

    /** Mode in which the wave state is saved and the next wave is announced after each wave. */
    private static final int MODE_CLASSIC = 0;

    /** Mode in which every start tile gets an {@link Enemy}. */
    private static final int MODE_CAMPAIGN = 1;

    /** Mode with effectively unlimited gold. */
    private static final int MODE_HORDE = 2;

    // --- Entity fields ---

    /** Number of GameField instances constructed. */
    public static int instances = 0;
    /** Read position in the level text while parsing. */
    private int parsePos;
    /**
     * Frame counter, starting at 0 and raised once per update after pending placements and waves
     * are handled; pending fire ticks and state.nextWaveTick are compared against it.
     */
    public int tick;
    /** Grid extents: {@code size.right} columns by {@code size.bottom} rows. */
    public Rect size;
    /**
     * Field extent in pixels, 24 per tile, set by loadMap; it keeps the constructor's (0, 0, -1,
     * -1) when the level has no usable size.
     */
    public Rect viewport;
    /**
     * One of MODE_CLASSIC, MODE_CAMPAIGN or MODE_HORDE; it selects the starting gold, whether
     * enemies are created and whether nextTurn saves the game.
     */
    public int mode;
    /**
     * Any value at or above playerCount means play is undecided; outside horde mode, update
     * returns at once as soon as it is below playerCount.
     */
    public int winner = Integer.MAX_VALUE;
    /**
     * Reset to 2 in the constructor; hasTarget, targetUnit and the starting lives are filled for
     * exactly two players.
     */
    public int playerCount = 2;
    /**
     * Tiles where wave units are placed and where expandWave's search must arrive; filled from
     * marker values 0 to 3 of the level.
     */
    public Point[] starts;
    /**
     * Origin tile of each player's breadth-first search, filled from marker values 4 to 7.
     */
    public Point[] targets;

    /**
     * Tile one step inward from each player's target, where that player's lives are drawn.
     */
    private Point[] exits;
    /**
     * Sized for four entries although only two players are indexed; spent by the upgrade methods
     * and raised when a player's wave ends.
     */
    public int[] gold;

    /**
     * Both players start with 30; update looks for any player at or below 0.
     */
    public int[] lives;
    /**
     * Per-wave statistics shown for the opponent by sendState and cleared to 0 by resetWaves.
     */
    public int[] scores;
    public int[] kills;
    public int[] levels;
    /**
     * Wave tables; advanceWaves reads row [0] of limits, choices and scores as the running wave,
     * and sendState reads row [1] as the coming wave.
     */
    public WaveModel state;

    // --- Grid state ---

    public int[][] terrain;
    /** Index of the piece standing on each tile, -1 when empty. */
    public int[][] owners;
    /**
     * Bit flags per tile: 1 marks a tile so placement and canEnter refuse it, 8 and 0x10 come from
     * level markers, 0x100 blocks every player, 0x200 blocks player 0 and 0x400 blocks player 1.
     */
    public int[][] flags;
    /**
     * Holds the pieces; the values in owners index its pieces array.
     */
    public PieceGrid units;
    /**
     * One Enemy per player, created only in campaign mode; update and render skip null entries.
     */
    public Enemy[] buildings;

    /**
     * Free slot indices of workers; spawn pops one and gets -1 when none is left.
     */
    public IntStack unitIndex;
    /**
     * Main effect pool of 80 entries, or 40 when gameData[7] is 1.
     */
    public Effect[] workers;
    /**
     * Cap on kind-2 spawns, set by update from the detail level on every tick.
     */
    public int spawnLimit = 80;
    /**
     * Raised by each accepted kind-2 spawn and compared with spawnLimit.
     */
    public int spawnCount = 0;
    /**
     * Free slot indices of extraWorkers; like extraWorkers it stays null when gameData[7] is not
     * 0.
     */
    public IntStack extraIndex;
    public Effect[] extraWorkers;

    /**
     * Free slot indices of the 50 particles, popped by spawnWave.
     */
    public IntStack spawnIndex;
    public Particle[] spawners;
    /**
     * Markers created from the decoration layer; stays null when the layer holds no matching tile.
     */
    public CornerMarker[] effects;

    /**
     * Index into units.pieces of each player's root tower, -1 when none; assignWaypoints builds
     * the tower tree from it.
     */
    public int[] targetUnit;
    public boolean[] hasTarget;

    /**
     * Column and row stacks for expandWave; two of each, one read and one written per search
     * layer, each holding 2 * (columns + rows) entries.
     */
    private IntStack[] indexA;
    private IntStack[] indexB;

    /**
     * Per-player breadth-first step grid, indexed as [player][col][row].
     * The player's target tile holds 0, unvisited tiles hold -1.
     */
    public int[][][] visited;

    /**
     * Delayed placements. Each of the 30 rows holds
     * [0] fire tick (0 = free row), [1] unit type, [2] column, [3] row, [4] owner.
     */
    private int[][] pending;

    public static final int[] KEY_CODES = new int[]{'&', '\'', '(', ')', '*', '/', '0', '1', '2', '3'};

    public static final int[] ALT_CODES = new int[]{'8', ';', '<', 'E'};

    /**
     * Two stacks of 1024 entries that assignWaypoints alternates between, one per tree layer.
     */
    IntStack[] queues;

    /**
     * Cleared after saveState shows its hint, so the hint appears at most once per field.
     */
    private boolean started = true;

    // --- Strings ---
    private static final String[] STRINGS;

    static {
        // Every table entry passes through decode while the class loads; STRINGS[n] is then used
        // for log texts, level keys and the record name.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            STRINGS[n] = decode(encoded[n]);
        }
    }

    /** Reverses the XOR applied to the string table, with a key cycling over five values. */
    private static String decode(String text) {
        // XOR is its own inverse, so applying the same position-dependent key again restores each
        // character.
        char[] chars = text.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            // The key depends only on the position modulo 5, so characters at positions 0, 5, 10
            // and so on share a key.
            switch (n % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        // Interning returns the canonical instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /** Creates a field for the given game mode and allocates its entity pools. */
    public GameField(int mode) {
        // Counts every construction for the whole program.
        GameField.instances++;
        // A -1 extent means no level yet; loadLevel overwrites it with the real grid size.
        size = new Rect(0, 0, -1, -1);
        viewport = new Rect(0, 0, -1, -1);
        this.mode = mode;
        playerCount = 2;
        state = new WaveModel(this.mode);

        // Because update calls advanceWaves before raising tick, the first wave starts on the
        // second update, when tick has reached 1.
        if (mode == MODE_HORDE) {
            state.nextWaveTick = 1;
        }
        buildings = new Enemy[playerCount];

        // The reduced setting halves the main effect pool and leaves the extra pool unallocated.
        int workerCount = 80;
        if (Cache.gameData[7] == 1) {
            workerCount = 40;
        }
        workers = new Effect[workerCount];
        unitIndex = new IntStack(workerCount);
        // Every index is pushed once, so the stack begins holding all free slots.
        for (int n = 0; n < workerCount; n++) {
            workers[n] = new Effect(n);
            unitIndex.push(n);
        }

        // Only at setting 0 is the extra pool of 30 allocated; spawn and render check it for null.
        if (Cache.gameData[7] == 0) {
            extraWorkers = new Effect[30];
            extraIndex = new IntStack(30);
            for (int ei = 0; ei < 30; ei++) {
                extraWorkers[ei] = new Effect(ei);
                extraIndex.push(ei);
            }
        }

        spawners = new Particle[50];
        spawnIndex = new IntStack(50);
        for (int n = 0; n < 50; n++) {
            spawners[n] = new Particle(this, n);
            spawnIndex.push(n);
        }

        // The piece grid receives the field and the mode.
        units = new PieceGrid(this, mode);
        hasTarget = new boolean[2];
        targetUnit = new int[2];
        // -1 and false mean no root tower, so assignTargetAt skips relinking until a root is set.
        targetUnit[0] = -1;
        targetUnit[1] = -1;
        hasTarget[0] = false;
        hasTarget[1] = false;
        starts = new Point[playerCount];
        targets = new Point[playerCount];
        exits = new Point[playerCount];
        for (int n = 0; n < playerCount; n++) {
            starts[n] = new Point();
            targets[n] = new Point();
            exits[n] = new Point();
        }

        // Only two entries, one per player, unlike the four-entry statistics arrays.
        lives = new int[playerCount];
        lives[0] = 30;
        lives[1] = 30;
        scores = new int[4];
        kills = new int[4];
        levels = new int[4];
        gold = new int[4];
        // Sets all four gold entries: 1,000,000,000 in horde mode, else 350.
        int n = 0;
        while (true) {
            if (n < 4) {
                if (this.mode == MODE_HORDE) {
                    gold[n] = 1000000000;
                } else {
                    this.gold[n] = 350;
                }
                n++;
            } else {
                break;
            }
        }

        // 30 rows of five ints, all zero, so every row starts free.
        pending = new int[30][5];
        queues = new IntStack[2];
        // Capacity 1024 each bounds how many towers one tree layer can push.
        queues[0] = new IntStack(1024);
        queues[1] = new IntStack(1024);
    }

    /**
     * Loads the level from {@code filename}, derives each player's exit tile next to its target,
     * places the units marked by terrain values 117 and 118, computes the paths and restores a
     * saved game when one exists.
     */
    public void loadMap(String filename) {
        // Allocates the grids and fills starts, targets and flags; on failure the extent stays
        // non-positive.
        loadLevel(filename);

        // Without a positive width and height the grids were never allocated, so everything below
        // would fail.
        if (size.right <= 0) {
            return;
        }
        if (size.bottom <= 0) {
            return;
        }
        viewport = new Rect(0, 0, size.right * 24, size.bottom * 24);
        // The exit is one tile inward from the first edge the target lies on, checked right, left,
        // bottom, top; e.g. in 20 columns a target at (19, 7) gives the exit (18, 7). A target on
        // no edge keeps the exit from the constructor.
        for (int pi = 0; pi < playerCount; pi++) {
            boolean done = false;
            if (targets[pi].x == size.right - 1) {
                exits[pi] = new Point(targets[pi].x - 1, targets[pi].y);
                done = true;
            }
            if (!done && targets[pi].x == 0) {
                exits[pi] = new Point(1, targets[pi].y);
                done = true;
            }
            if (!done && targets[pi].y == size.bottom - 1) {
                exits[pi] = new Point(targets[pi].x, targets[pi].y - 1);
                done = true;
            }
            if (!done && targets[pi].y == 0) {
                exits[pi] = new Point(targets[pi].x, 1);
            }
        }
        // Terrain 117 puts a type-10 tower for player 0 and 118 one for player 1; fire tick -1
        // makes schedule place it at once.
        for (int bxi = 0; bxi < size.right; bxi++) {
            for (int bci = 0; bci < size.bottom; bci++) {
                if (terrain[bxi][bci] == 117) {
                    schedule(10, bxi, bci, 0, -1);
                }
                if (terrain[bxi][bci] == 118) {
                    schedule(10, bxi, bci, 1, -1);
                }
            }
        }
        // The result is not checked here; the call fills visited for each player up to the first
        // one without a path.
        allExpanded();
        // The error state is read after the path search; a set error skips restoring the saved
        // game.
        if (Cache.errorState != 0) {
            return;
        }
        // A positive gameData[5] restores the towers and wave saved by saveState.
        if (Cache.gameData[5] > 0) {
            loadState();
        }
    }

    // --- Pending delayed placements ---

    /**
     * Places the unit at once when {@code fireTick} is negative or already reached; otherwise stores
     * it in the first free pending row and returns -1. Logs when no row is free.
     */
    public int schedule(int unitType, int x, int y, int owner, int fireTick) {
        // A negative fire tick or one already reached places the unit now and returns its index
        // from assignTarget.
        if (fireTick < 0 || fireTick <= tick) {
            return assignTarget(unitType, x, y, owner);
        } else {
            // A stored fire tick is above tick, which never falls below 0, so it is positive and
            // never mistaken for the free marker 0.
            for (int ti = 0; ti < 30; ti++) {
                if (pending[ti][0] == 0) {
                    pending[ti][0] = fireTick;
                    pending[ti][1] = unitType;
                    pending[ti][2] = x;
                    pending[ti][3] = y;
                    pending[ti][4] = owner;
                    break;
                }
                // Reached only when row 29 is also taken, so all 30 rows are full and the
                // placement is dropped after logging.
                if (ti >= 29) {
                    MathUtil.debugLog(STRINGS[1]);
                }
            }
        }
        // Callers get -1 both for a queued placement and for a dropped one.
        return -1;
    }

    /** Convenience overload of {@link #assignTargetAt(int, int, int, int, boolean)} with {@code charge=true}. */
    private int assignTarget(int unitType, int x, int y, int owner) {
        return assignTargetAt(unitType, x, y, owner, true);
    }

    /**
     * Places a unit of {@code unitType} for {@code owner} at {@code (x, y)} and returns its index.
     * Returns -1 if the tile is outside the grid, occupied or has flag 1 set.
     * Placing a tower (type 10 or above) relinks the owner's towers when a root tower is set.
     */
    private int assignTargetAt(int unitType, int x, int y, int owner, boolean charge) {
        // Out of grid, an occupied tile (owners not -1) and the marked bit 1 each reject the
        // placement before PieceGrid is touched.
        if (!size.contains(x, y)) {
            return -1;
        }
        if (owners[x][y] != -1) {
            return -1;
        }
        if (hasFlag(x, y, 1)) {
            return -1;
        }
        // loadState passes charge false when restoring towers; the other callers pass true.
        int position = units.placePiece(owner, unitType, x, y, charge);
        // Only a successful tower placement (type 10 or more) with a root set rebuilds the owner's
        // tree, so new towers join it at once.
        if (position >= 0 && unitType >= 10 && targetUnit[owner] >= 0) {
            assignWaypoints(owner);
        }
        return position;
    }

    /** Returns true when tile {@code (x, y)} is outside the grid or blocked for all or for {@code owner}. */
    public boolean isBlocked(int x, int y, int owner) {
        if (!size.contains(x, y)) {
            return true;
        }
        // 0x100 blocks every player regardless of owner.
        if ((flags[x][y] & 0x100) == 256) {
            return true;
        }
        // Owners other than 0 and 1 fall through to the final return, so they count as blocked on
        // any tile inside the grid.
        switch (owner) {
            case 0:
                if ((flags[x][y] & 0x200) == 512) {
                    return true;
                } else {
                    return false;
                }
            case 1:
                if ((flags[x][y] & 0x400) == 1024) {
                    return true;
                } else {
                    return false;
                }
        }
        return true;
    }

    /**
     * Sets or clears the blocking flag of tile {@code (x, y)}: 0x200 for player 0,
     * 0x400 for player 1, 0x100 for any other owner value.
     */
    public void setFlag(int x, int y, int owner, boolean blocked) {
        // Owner -1, as used by loadLevel, selects the shared 0x100 bit through the default branch.
        if (!size.contains(x, y)) {
            return;
        }
        if (blocked) {
            switch (owner) {
                case 0:
                    flags[x][y] |= 0x200;
                    return;
                case 1:
                    flags[x][y] |= 0x400;
                    return;
                default:
                    flags[x][y] |= 0x100;
                    return;
            }
        }
        // Clearing touches only the owner's bit, leaving the other blocking bits and the marker
        // bits unchanged.
        switch (owner) {
            case 0:
                flags[x][y] &= ~(0x200);
                return;
            case 1:
                flags[x][y] &= ~(0x400);
                return;
            default:
                flags[x][y] &= ~(0x100);
        }
    }

    /** Returns the terrain tile at {@code (x, y)}, or -1 if out of bounds. */
    public int tileAt(int x, int y) {
        if (size.contains(x, y)) {
            return terrain[x][y];
        }
        return -1;
    }

    /** Sets the terrain tile at {@code (x, y)}; does nothing if out of bounds. */
    public void setTile(int x, int y, int type) {
        if (!size.contains(x, y)) {
            return;
        }
        terrain[x][y] = type;
    }

    /** Returns bit 0 of {@code flags[x][y]}; false if out of bounds. */
    public boolean isMarked(int x, int y) {
        if (!size.contains(x, y)) {
            return false;
        }
        return (flags[x][y] & 1) == 1;
    }

    /** Sets or clears bit 0 of {@code flags[x][y]}. */
    public void setMarked(int x, int y, boolean marked) {
        if (!size.contains(x, y)) {
            return;
        }
        if (marked) {
            flags[x][y] |= 1;
        } else {
            flags[x][y] &= ~(1);
        }
    }

    /** Returns the index of the piece on {@code (x, y)}, or -1 if empty or out of bounds. */
    public int getBlock(int x, int y) {
        if (size.contains(x, y)) {
            return owners[x][y];
        }
        return -1;
    }

    /** Returns true when tile {@code (x, y)} has all of the given {@code type} bits set. */
    public boolean hasFlag(int x, int y, int type) {
        if (!size.contains(x, y)) {
            return false;
        }
        // Every requested bit must be set; asking for 8 | 0x10 needs both. A type of 0 is true on
        // every tile inside the grid.
        if ((flags[x][y] & type) == type) {
            return true;
        }
        return false;
    }

    /**
     * Runs a breadth-first search from the player's target tile and stores the step of each reached
     * tile in {@code visited[player]}. Tiles blocked for the player are skipped.
     * Returns true when the search reaches the player's start tile.
     */
    private boolean expandWave(int currentPlayer) {
        // The search runs backward from the target, so visited holds each tile's step count to the
        // target and the start is the end point.
        int startX = starts[currentPlayer].x;
        int startY = starts[currentPlayer].y;
        int targetX = targets[currentPlayer].x;
        int targetY = targets[currentPlayer].y;

        // Every tile is reset to -1 so a previous search leaves no steps behind.
        for (int xi = 0; xi < size.right; xi++) {
            for (int yi = 0; yi < size.bottom; yi++) {
                visited[currentPlayer][xi][yi] = -1;
            }
        }

        // the number of search layers is limited to half the tile count
        int maxSteps = size.right * size.bottom >> 1;
        // qr indexes the stacks read in this layer and qw those being written for the next one.
        int qr = 0;
        int qw = 1;
        visited[currentPlayer][targetX][targetY] = 0;
        // a search that reached the start returned in the middle of a layer: empty both queues
        for (int qi = 0; qi < 2; qi++) {
            while (indexA[qi].pop() != -1) {
            }
            while (indexB[qi].pop() != -1) {
            }
        }
        // Column and row stacks are pushed together, so they always empty together.
        indexA[qr].push(targetX);
        indexB[qr].push(targetY);
        int step = 0;
        // Each outer iteration handles one layer; step is the value given to tiles found in it.
        // When no tiles remain, empty layers repeat until maxSteps and the method returns false.
        while (step < maxSteps) {
            step++;
            while (true) {
                int cx = indexA[qr].pop();
                int cy = indexB[qr].pop();
                // -1 from pop means the layer is used up.
                if (cx == -1 || cy == -1) {
                    // layer finished: the written queue becomes the read queue
                    int swap = qr;
                    qr = qw;
                    qw = swap;
                    break;
                }
                // A neighbour is taken only if it is inside the grid, not yet reached and not
                // blocked for this player; marking it on push keeps each tile from being queued
                // twice.
                if (cx > 0) {
                    int nx = cx - 1;
                    if (visited[currentPlayer][nx][cy] == -1 && !isBlocked(nx, cy, currentPlayer)) {
                        visited[currentPlayer][nx][cy] = step;
                        indexA[qw].push(nx);
                        indexB[qw].push(cy);
                    }
                }
                if (cx < size.right - 1) {
                    int nx = cx + 1;
                    if (visited[currentPlayer][nx][cy] == -1 && !isBlocked(nx, cy, currentPlayer)) {
                        visited[currentPlayer][nx][cy] = step;
                        indexA[qw].push(nx);
                        indexB[qw].push(cy);
                    }
                }
                if (cy > 0) {
                    int ny = cy - 1;
                    if (visited[currentPlayer][cx][ny] == -1 && !isBlocked(cx, ny, currentPlayer)) {
                        visited[currentPlayer][cx][ny] = step;
                        indexA[qw].push(cx);
                        indexB[qw].push(ny);
                    }
                }
                if (cy < size.bottom - 1) {
                    int nyd = cy + 1;
                    if (visited[currentPlayer][cx][nyd] == -1 && !isBlocked(cx, nyd, currentPlayer)) {
                        visited[currentPlayer][cx][nyd] = step;
                        indexA[qw].push(cx);
                        indexB[qw].push(nyd);
                    }
                }
                // The start is checked when it is popped, one layer after it was found; a start 3
                // steps away gets visited 3 in layer 3 and returns true in layer 4. A start equal
                // to the target returns true on the first pop.
                if (cx == startX && cy == startY) {
                    return true;
                }
            }
        }
        // For a 20x15 grid maxSteps is 150 layers; paths longer than that report false.
        return false;
    }

    /**
     * Advances the game by one tick: sets {@code spawnLimit} from the detail level, records a
     * winning player in {@code winner}, places pending units whose tick has come, runs the waves
     * and updates all active entities.
     */
    public void update() {
        // Detail levels 0 to 3 give caps 0, 5, 40 and 80; any other value keeps the previous cap.
        switch (Screen.columnCount) {
            case 0: {
                this.spawnLimit = 0;
                break;
            }
            case 1: {
                this.spawnLimit = 5;
                break;
            }
            case 2: {
                this.spawnLimit = 40;
                break;
            }
            case 3: {
                this.spawnLimit = 80;
                break;
            }
        }

        // Once the check has set winner below playerCount, later updates return here without
        // advancing tick or entities.
        if (mode != MODE_HORDE) {
            if (winner < playerCount) {
                return;
            }
            // winner takes the index of a player whose lives are at or below 0, the higher index
            // when both are; in classic mode past wave 25 it is Cache.playerIndex regardless of
            // lives.
            for (int player = 0; player < playerCount; player++) {
                if (lives[player] <= 0) {
                    winner = player;
                }
                if (mode == MODE_CLASSIC && state.level > 25) {
                    winner = Cache.playerIndex;
                }
            }
        }

        // A due row is freed even when its placement fails, so each row fires at most once.
        for (int tsi = 0; tsi < 30; tsi++) {
            if (pending[tsi][0] > 0 && pending[tsi][0] <= tick) {
                assignTarget(pending[tsi][1], pending[tsi][2], pending[tsi][3], pending[tsi][4]);
                pending[tsi][0] = 0;
            }
        }

        // Waves run before tick is raised, so nextWaveTick is compared with the pre-increment
        // value.
        advanceWaves();
        tick++;
        Camera.followTarget();
        units.updatePieces();

        for (int sci = 0; sci < workers.length; sci++) {
            if (workers[sci].active) {
                workers[sci].update();
            }
        }
        if (extraWorkers != null) {
            for (int sei = 0; sei < extraWorkers.length; sei++) {
                if (extraWorkers[sei].active) {
                    extraWorkers[sei].update();
                }
            }
        }
        // The particle pool has a fixed 50 entries, matching the constructor.
        for (int spi = 0; spi < 50; spi++) {
            if (spawners[spi].active) {
                spawners[spi].update();
            }
        }
        // Only campaign mode fills buildings, so null entries are skipped.
        for (int ri = 0; ri < buildings.length; ri++) {
            if (buildings[ri] != null) {
                buildings[ri].update();
            }
        }
        if (effects != null) {
            for (int ri = 0; ri < effects.length; ri++) {
                if (effects[ri] != null) {
                    effects[ri].updateScreenPosition();
                }
            }
        }
    }

    /** Returns true when {@code (x, y)} is inside the grid, empty, unmarked and not blocked for {@code owner}. */
    public boolean canEnter(int x, int y, int owner) {
        // Unlike assignTargetAt this also rejects tiles blocked for the owner, so it answers
        // whether a unit of that owner may step there.
        if (!size.contains(x, y)) {
            return false;
        }
        if (owners[x][y] != -1) {
            return false;
        }
        if ((flags[x][y] & 1) == 1) {
            return false;
        }
        if (isBlocked(x, y, owner)) {
            return false;
        }
        return true;
    }

    /** Draws the visible tiles, and the border at detail level 1, into the off-screen buffer. */
    private void renderCache() {
        // At wave 11 or later, when gameData[10] lies between 1 and gameData[1], the game state is
        // switched to 15 instead of drawing.
        if (state.level > 10 && (Cache.gameData[10] > 0 && Cache.gameData[10] <= Cache.gameData[1])) {
            Cache.state = 15;
            return;
        } else if (Cache.useBackBuffer) {
            if (Cache.backBuffer == null) {
                return;
            }
            // Tiles are redrawn into the back buffer; the border is added here only at detail 1,
            // since render draws it over everything at detail 2 and above.
            Graphics g = Cache.backBuffer.getGraphics();
            drawTiles(g);
            if (Screen.columnCount >= 2) {
                return;
            }
            if (Screen.columnCount != 0) {
                drawGrid(g);
            }
        }
    }

    /** Draws the terrain tiles inside the camera's tile range. */
    private void drawTiles(Graphics g) {
        // Drawing starts at the camera's first visible tile and pixel offset and steps 24 pixels
        // per tile until the screen or the grid ends; an offset of -10 on a 320-pixel screen draws
        // 14 rows, at -10, 14, up to 302.
        int iy = Camera.visibleTiles.top;
        int py = Camera.offsetY;
        while (py < Screen.height) {
            if ((iy < size.bottom)) {
                int px = Camera.offsetX;
                int ix = Camera.visibleTiles.left;
                while ((px < Screen.width && ix < size.right)) {
                    // Sprite set 4 is indexed directly by the terrain value.
                    Cache.drawSpriteRaw(g, 4, terrain[ix][iy], px, py);
                    px += 24;
                    ix++;
                }
                py += 24;
                iy++;
            } else {
                break;
            }
        }
    }

    /**
     * Draws the map (from the buffer while the camera is steady), each player's lives at its exit,
     * pieces, markers, enemies, effects and particles, and the border at high detail.
     */
    public void render(Graphics graphics) {
        // While the camera moves the buffer is marked stale and tiles are drawn straight to the
        // screen; once it is aligned, the buffer is rebuilt once, then copied each frame until the
        // camera moves again.
        if (!Camera.isAligned()) {
            Cache.backBufferDirty = false;
        }
        if (Cache.useBackBuffer && Cache.backBuffer != null) {
            if (Camera.isAligned() && !Cache.backBufferDirty) {
                renderCache();
                Cache.backBufferDirty = true;
            }
            // A true backBufferDirty here means the buffer was rebuilt for the current camera
            // position.
            if (Cache.backBufferDirty) {
                graphics.drawImage(Cache.backBuffer, 0, 0, 0);
            } else {
                drawTiles(graphics);
            }
        } else {
            drawTiles(graphics);
        }
        for (int ri = 0; ri < playerCount; ri++) {
            if (Camera.visibleTiles.contains(exits[ri])) {
                // The exit tile's pixel position minus the camera's top-left gives its screen
                // position.
                drawNumber(graphics, lives[ri], (exits[ri].x * 24) - Camera.viewport.left, (exits[ri].y * 24) - Camera.viewport.top);
            }
        }
        // The extra pool is drawn only at detail 3, from the highest index down.
        if (Screen.columnCount >= 3 && extraWorkers != null) {
            for (int si = extraWorkers.length - 1; si >= 0; si--) {
                if (extraWorkers[si].active) {
                    if (Camera.scrollLimits.contains(extraWorkers[si].position)) {
                        extraWorkers[si].paint(graphics);
                    }
                }
            }
        }
        // Rows run top to bottom, so pieces on lower rows are drawn over those above; owners gives
        // the index into units.pieces.
        for (int xi = Camera.visibleTiles.top; xi < Camera.visibleTiles.bottom; xi++) {
            for (int xj = Camera.visibleTiles.left; xj < Camera.visibleTiles.right; xj++) {
                if (owners[xj][xi] >= 0) {
                    if (units.pieces[owners[xj][xi]].active) {
                        units.pieces[owners[xj][xi]].paint(graphics);
                    }
                }
            }
        }
        if (effects != null) {
            for (int ri = 0; ri < effects.length; ri++) {
                if (effects[ri] != null) {
                    effects[ri].draw(graphics);
                }
            }
        }
        for (int bi = 0; bi < buildings.length; bi++) {
            if (buildings[bi] != null) {
                buildings[bi].render(graphics);
            }
        }
        for (int wi = workers.length - 1; wi >= 0; wi--) {
            if (workers[wi].active && Camera.scrollLimits.contains(workers[wi].position)) {
                workers[wi].paint(graphics);
            }
        }
        for (int spi = 0; spi < 50; spi++) {
            if (spawners[spi].active) {
                spawners[spi].paint(graphics);
            }
        }
        // The border is drawn last so it covers every entity at detail 2 and above.
        if (Screen.columnCount >= 2) {
            drawGrid(graphics);
        }
    }

    /** Draws the screen border from the frames of image 42 while the game state is 1 or 5. */
    public static void drawGrid(Graphics g) {
        // In any other game state nothing is drawn.
        if (Cache.state != 1 && Cache.state != 5) {
            return;
        }
        // Frames 0 to 3 of image 42 are the top, bottom, left and right edges; each edge is
        // centred on the screen boundary, so half a sprite lies outside it.
        int step = Cache.spriteWidth(42);
        int hh = Cache.spriteHeight(42);
        int lx = 0;
        int py = -(hh >> 1);
        int bottomY = py + Screen.height;
        while (lx < Screen.width) {
            Cache.drawSpriteRaw(g, 42, 0, lx, py);
            Cache.drawSpriteRaw(g, 42, 1, lx, bottomY);
            lx += step;
        }
        int leftX = -(step >> 1);
        int rightX = leftX + Screen.width;
        for (int ty = 0; ty < Screen.height; ty += hh) {
            Cache.drawSpriteRaw(g, 42, 2, leftX, ty);
            Cache.drawSpriteRaw(g, 42, 3, rightX, ty);
        }
    }

    /** Draws {@code value} with up to five digits; a single digit is moved half a glyph to the right. */
    private void drawNumber(Graphics g, int value, int x, int y) {
        // leadingZero stays true until the first non-zero digit, so no zeros are drawn in front of
        // the number.
        boolean leadingZero = true;
        int place = 10000;
        int nx = x;
        // Single-digit values move right by 6 pixels, half of the 12-pixel digit step.
        if (value < 10) {
            nx += 6;
        }
        // Digits are taken from the 10,000 place down; 305 draws 3, 0 and 5 at x, x+12 and x+24,
        // the middle zero shown because a digit was already drawn.
        while (place > 0) {
            int c = value / place;
            value -= c * place;
            if (c > 0) {
                leadingZero = false;
            }
            if (!leadingZero) {
                drawDigit(g, c, nx, y);
                nx += 12;
            }
            place /= 10;
        }
        // A value of 0 draws no digit in the loop, so one 0 is drawn here, at x+6.
        if (leadingZero) {
            drawDigit(g, 0, nx, y);
        }
    }

    /** Draws one digit 0-9 at {@code (x, y)} from image 39; 0 is frame 9, the others frame {@code digit - 1}. */
    private void drawDigit(Graphics g, int digit, int x, int y) {
        // Frames follow the key order 1 to 9 then 0; values outside 0 to 9 draw nothing.
        switch (digit) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                Cache.drawSpriteRaw(g, 39, digit - 1, x, y);
                break;
            case 0:
                Cache.drawSpriteRaw(g, 39, 9, x, y);
                break;
        }
    }

    // --- Wave / spawning helpers ---

    /** Returns true when {@link #expandWave(int)} finds a path from target to start for every player. */
    public boolean allExpanded() {
        {
            // Players are searched in order and the first one without a path ends the loop with
            // false, so later players' visited grids are not refreshed.
            int bi = 0;
            while (true) {
                if (bi < playerCount) {
                    if (expandWave(bi)) {
                        bi++;
                        if (bi >= playerCount) {
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else {
                    // With no players the loop ends at once and returns true.
                    return true;
                }
            }
        }
    }

    /** Returns true when tile {@code (x, y)} has flag 8 set; the third argument is not used. */
    public boolean isLocked(int x, int y, int z) {
        // Flag 8 comes from level markers 8 and 9.
        return hasFlag(x, y, 8);
    }

    /**
     * Starts an effect of {@code type} at {@code (x, y)}. Kinds 0 and 1 always use the main pool,
     * kind 2 only when visible and while {@code spawnCount} has not passed {@code spawnLimit},
     * kind 3 uses the extra pool when it exists and the point is visible.
     */
    public void spawn(int type, int kind, int x, int y) {
        // Kinds 0 and 1 leave the switch and always try the main pool below; any kind other than 0
        // to 3 is ignored.
        switch (kind) {
            case 0:
            case 1:
                break;
            case 2: {
                if (!Camera.scrollLimits.contains(x, y)) {
                    return;
                }
                // The test is strict, so spawnLimit + 1 kind-2 spawns pass; with a cap of 5,
                // counts 0 to 5 are accepted, six in all.
                if (this.spawnCount > spawnLimit) {
                    return;
                }
                spawnCount++;
                break;
            }
            case 3: {
                if (extraWorkers == null) {
                    return;
                }
                if (!Camera.scrollLimits.contains(x, y)) {
                    return;
                }
                // An empty extra pool returns -1 and the effect is dropped without logging.
                int ei = extraIndex.pop();
                if (ei >= 0) {
                    extraWorkers[ei].spawn(type, kind, x, y);
                }
                return;
            }
            default:
                return;
        }

        // An empty main pool returns -1, which is only logged.
        int wi = unitIndex.pop();
        if (wi >= 0) {
            workers[wi].spawn(type, kind, x, y);
        } else {
            MathUtil.debugLog(STRINGS[0]);
        }
    }

    /** Launches a particle from the free pool; logs when the pool is empty. */
    public void spawnWave(int unit, int direction, int startX, int startY, int endX, int endY, byte mode) {
        // The byte parameter mode hides the field of the same name and is handed to the particle
        // unchanged.
        int slot = spawnIndex.pop();
        if (slot == -1) {
            MathUtil.debugLog(STRINGS[19]);
        } else {
            spawners[slot].launch(unit, direction, startX, startY, endX, endY, mode);
        }
    }

    /**
     * Reads the level resource {@code name}: the grid size, the terrain layer, the marker layer
     * (starts, targets, blocking flags) and the decoration layer, which is read twice to count and
     * then create the corner markers.
     */
    private void loadLevel(String name) {
        InputStream levelStream = null;
        try {
            // A missing resource gives a null stream, so the first read throws and the handler
            // below logs it, leaving size at -1.
            levelStream = getClass().getResourceAsStream(name);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            // Chunks are appended until read returns -1; a zero-length read just loops again.
            while (true) {
                int len = levelStream.read(chunk);
                if (len > 0) {
                    bos.write(chunk, 0, len);
                }
                if (len < 0) {
                    break;
                }
            }

            // The bytes are turned into text with the platform's default encoding.
            String mapStr = bos.toString();
            // parseField searches from parsePos and moves it on, so the level text must list width
            // before height, and both before the layers.
            size.right = parseField(mapStr, STRINGS[18]);
            size.bottom = parseField(mapStr, STRINGS[8]);
            MathUtil.debugLog(STRINGS[15] + size.right + STRINGS[9] + size.bottom);
            // Non-positive sizes return before any grid is allocated, which loadMap checks.
            if (size.right <= 0 || size.bottom <= 0) {
                return;
            }
            MathUtil.debugLog(STRINGS[14]);
            terrain = new int[size.right][size.bottom];
            visited = new int[playerCount][size.right][size.bottom];
            flags = new int[size.right][size.bottom];
            owners = new int[size.right][size.bottom];
            for (int yi = 0; yi < size.bottom; yi++) {
                for (int xi = 0; xi < size.right; xi++) {
                    // -1 marks every tile empty before any piece is placed.
                    owners[xi][yi] = -1;
                }
            }
            // Each BFS stack holds twice columns plus rows; a 20x15 grid gives 70.
            int cc = size.right + size.bottom;
            cc <<= 1;
            indexA = new IntStack[2];
            indexB = new IntStack[2];
            indexA[0] = new IntStack(cc);
            indexB[0] = new IntStack(cc);
            indexA[1] = new IntStack(cc);
            indexB[1] = new IntStack(cc);
            MathUtil.debugLog(STRINGS[16]);
            // The same key is read three times in sequence: the first value offsets the terrain
            // layer, the second the marker layer, the third the decoration layer.
            int CONTENT = parseField(mapStr, STRINGS[17]);
            int DEPTH = parseField(mapStr, STRINGS[17]);
            int LAYER = parseField(mapStr, STRINGS[17]);
            int effectCount = 0;
            String dataBlock = STRINGS[11];
            String nextChunk = STRINGS[10];
            // Each layer is the text between the data key and the next-chunk key after parsePos,
            // decoded from Base64; parsePos then points at that next key so the next layer is
            // found after it.
            int ds = mapStr.indexOf(dataBlock, parsePos) + dataBlock.length();
            int de = mapStr.indexOf(nextChunk, ds);
            parsePos = de;
            String b64 = mapStr.substring(ds, de).trim();
            byte[] raw = Base64.decode(b64, 0, b64.length());
            int offset = 0;
            for (int y2 = 0; y2 < size.bottom; y2++) {
                for (int x2 = 0; x2 < size.right; x2++) {
                    // Short data only leaves the current row; every later row logs and breaks at
                    // once as well, so the remaining tiles keep 0.
                    if (offset >= raw.length) {
                        MathUtil.debugLog(STRINGS[7]);
                        break;
                    }
                    // Java bytes are signed, so adding 256 brings each into 0 to 255.
                    int b33 = raw[offset];
                    if (b33 < 0) {
                        b33 += 256;
                    }
                    int b2 = raw[offset + 1];
                    if (b2 < 0) {
                        b2 += 256;
                    }
                    int b3 = raw[offset + 2];
                    if (b3 < 0) {
                        b3 += 256;
                    }
                    int b4 = raw[offset + 3];
                    if (b4 < 0) {
                        b4 += 256;
                    }
                    // Four bytes per tile in little-endian order; bytes 7, 0, 0, 0 with an offset
                    // of 2 give terrain value 5.
                    int v = b33 | (b2 << 8) | (b3 << 16) | (b4 << 24);
                    terrain[x2][y2] = v - CONTENT;
                    offset += 4;
                }
            }

            ds = mapStr.indexOf(dataBlock, parsePos) + dataBlock.length();
            de = mapStr.indexOf(nextChunk, ds);
            parsePos = de;
            b64 = mapStr.substring(ds, de).trim();
            byte[] raw2 = Base64.decode(b64, 0, b64.length());
            offset = 0;
            for (int y3 = 0; y3 < size.bottom; y3++) {
                for (int x3 = 0; x3 < size.right; x3++) {
                    if (offset >= raw2.length) {
                        MathUtil.debugLog(STRINGS[13]);
                        break;
                    }
                    int b33 = raw2[offset];
                    if (b33 < 0) {
                        b33 += 256;
                    }
                    int b2 = raw2[offset + 1];
                    if (b2 < 0) {
                        b2 += 256;
                    }
                    int b3 = raw2[offset + 2];
                    if (b3 < 0) {
                        b3 += 256;
                    }
                    int b4 = raw2[offset + 3];
                    if (b4 < 0) {
                        b4 += 256;
                    }
                    int v = b33 | (b2 << 8) | (b3 << 16) | (b4 << 24);
                    int dc = v - DEPTH;
                    // Values 0 to 3 set start tiles, 4 to 7 target tiles, 8 to 12 tile flags; any
                    // other value leaves the tile unchanged.
                    switch (dc) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // Only campaign mode creates an Enemy on each start tile.
                            if (mode == MODE_CAMPAIGN) {
                                buildings[dc] = new Enemy(this, dc);
                                buildings[dc].setTile(x3, y3);
                            }
                            starts[dc].x = x3;
                            starts[dc].y = y3;
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            targets[dc - 4].x = x3;
                            targets[dc - 4].y = y3;
                        }
                        break;
                        case 8: {
                            // Value 8 sets the lock bit and clears the shared blocking bit.
                            flags[x3][y3] |= 8;
                            setFlag(x3, y3, -1, false);
                            break;
                        }
                        case 9: {
                            // Value 9 adds 0x10 to the lock bit and clears the shared blocking
                            // bit.
                            flags[x3][y3] |= 8;
                            flags[x3][y3] |= 0x10;
                            setFlag(x3, y3, -1, false);
                            break;
                        }
                        case 10: {
                            // Value 10 blocks every player, 11 only player 0 and 12 only player 1.
                            setFlag(x3, y3, -1, true);
                            break;
                        }
                        case 11: {
                            setFlag(x3, y3, 0, true);
                            break;
                        }
                        case 12: {
                            setFlag(x3, y3, 1, true);
                            break;
                        }
                    }
                    offset += 4;
                }
            }

            ds = mapStr.indexOf(dataBlock, parsePos) + dataBlock.length();
            de = mapStr.indexOf(nextChunk, ds);
            parsePos = de;
            b64 = mapStr.substring(ds, de).trim();
            byte[] raw3 = Base64.decode(b64, 0, b64.length());
            offset = 0;
            for (int y4 = 0; y4 < size.bottom; y4++) {
                for (int x4 = 0; x4 < size.right; x4++) {
                    if (offset >= raw3.length) {
                        MathUtil.debugLog(STRINGS[13]);
                        break;
                    }
                    int b33 = raw3[offset];
                    if (b33 < 0) {
                        b33 += 256;
                    }
                    int b2 = raw3[offset + 1];
                    if (b2 < 0) {
                        b2 += 256;
                    }
                    int b3 = raw3[offset + 2];
                    if (b3 < 0) {
                        b3 += 256;
                    }
                    int b4 = raw3[offset + 3];
                    if (b4 < 0) {
                        b4 += 256;
                    }
                    // This first pass over the decoration layer only counts tiles whose value is 0
                    // so the array can be sized exactly.
                    int v = (b33 | (b2 << 8) | (b3 << 16) | (b4 << 24)) - LAYER;
                    if (v == 0) {
                        effectCount++;
                    }
                    offset += 4;
                }
            }

            // second pass over the same layer creates the markers counted above
            offset = 0;
            int effectIndex = 0;
            for (int y5 = 0; y5 < size.bottom; y5++) {
                for (int x5 = 0; x5 < size.right; x5++) {
                    if (offset >= raw3.length) {
                        MathUtil.debugLog(STRINGS[13]);
                        break;
                    }
                    int b33 = raw3[offset];
                    if (b33 < 0) {
                        b33 += 256;
                    }
                    int b2 = raw3[offset + 1];
                    if (b2 < 0) {
                        b2 += 256;
                    }
                    int b3 = raw3[offset + 2];
                    if (b3 < 0) {
                        b3 += 256;
                    }
                    int b4 = raw3[offset + 3];
                    if (b4 < 0) {
                        b4 += 256;
                    }
                    int v = (b33 | (b2 << 8) | (b3 << 16) | (b4 << 24)) - LAYER;
                    switch (v) {
                        case 0:
                            // The array is made on the first match with the counted size; both
                            // passes read the same bytes, so effectIndex stays below it.
                            if (effects == null) {
                                if (effectCount > 0) {
                                    effects = new CornerMarker[effectCount];
                                }
                            }
                            if (effects != null) {
                                effects[effectIndex] = new CornerMarker(24 * x5, 24 * y5, MathUtil.randomInRange(3, 5));
                                effectIndex++;
                            }
                            break;
                    }
                    offset += 4;
                }
            }

            levelStream.close();
        } catch (Exception e) {
            // The close is guarded separately because the stream may be null or the read may have
            // failed.
            try {
                levelStream.close();
            } catch (Exception e2) {
            }
            // Garbage collection runs on both paths to release the text and decoded layers.
            System.gc();
            MathUtil.debugLog(STRINGS[12] + name + STRINGS[9] + e);
            return;
        }
        System.gc();
    }

    /** Reads the integer that follows {@code key} in the level text and moves the parse position past it. */
    private int parseField(String data, String key) {
        // The value starts two characters after the end of the key, searching from parsePos.
        int ks = data.indexOf(key, parsePos) + key.length() + 2;
        int ke = data.indexOf("", ks);
        parsePos = ke;
        // Non-numeric text makes parseInt throw; inside loadLevel this reaches its handler and
        // aborts the load.
        return Integer.parseInt(data.substring(ks, ke));
    }

    // --- Upgrade methods ---

    /**
     * Upgrades unit {@code type} of {@code player} when the type is at most 4 and the player can pay:
     * doubles the cost and raises reward and health by a quarter.
     */
    public boolean upgradeCreepHealth(int player, int type) {
        // Only types 0 to 4 have wave entries, so higher ones are refused.
        if (type > 4) {
            return false;
        }
        // The price is the delays entry; with a price of 100 and 350 gold, gold drops to 250, the
        // price doubles to 200, and the speeds and costs entries grow by a quarter with integer
        // division, so 40 becomes 50 but 3 stays 3.
        if (state.delays[player][type] <= gold[player]) {
            gold[player] -= state.delays[player][type];
            state.delays[player][type] <<= 1;
            state.speeds[player][type] = state.speeds[player][type] + (state.speeds[player][type] / 4);
            state.costs[player][type] = state.costs[player][type] + (state.costs[player][type] / 4);
            return true;
        }
        return false;
    }

    /** Like {@link #upgradeCreepHealth}, but doubles {@code shield} instead of raising health. */
    public boolean upgradeCreepShield(int player, int type) {
        if (type > 4) {
            return false;
        }
        // Same price rule as upgradeCreepHealth; here the rewards entry doubles while the speeds
        // entry grows by a quarter.
        if (state.delays[player][type] <= gold[player]) {
            gold[player] -= state.delays[player][type];
            state.delays[player][type] <<= 1;
            state.speeds[player][type] = state.speeds[player][type] + (state.speeds[player][type] / 4);
            state.rewards[player][type] = state.rewards[player][type] << 1;
            return true;
        }
        return false;
    }

    /** Raises a tower's damage level (at most 4), doubling its damage and the cost of the next level. */
    public boolean tryUpgradeDamage(int id) {
        if (id < 0) {
            return false;
        }
        final int maxLevel = 4;
        // Pieces below type 10 are units, not towers, and cannot be upgraded.
        if (units.pieces[id].type < 10) {
            return false;
        }
        Config ing = units.pieces[id];
        int owner = ing.team;
        // At the top level the cost is -1, which any non-negative gold covers, so the level test
        // below is what stops further upgrades.
        if (ing.damageCost <= gold[owner]) {
            if (ing.damageLevel < maxLevel) {
                // Damage 10 at cost 50 becomes 20 and the next cost 100; after the fourth level
                // the cost is set to -1.
                ing.damageLevel++;
                gold[owner] -= ing.damageCost;
                ing.damageCost <<= 1;
                ing.damage <<= 1;
                if (ing.damageLevel >= maxLevel) {
                    ing.damageCost = -1;
                }
                return true;
            }
        }
        return false;
    }

    /** Raises a tower's speed level (at most 2), cutting its reload delay by a quarter. */
    public boolean tryUpgradeSpeed(int id) {
        if (id < 0) {
            return false;
        }
        final int maxLevel = 2;
        if (units.pieces[id].type < 10) {
            return false;
        }
        Config ing = units.pieces[id];
        int owner = ing.team;
        if (ing.speedCost <= gold[owner]) {
            if (ing.speedLevel < maxLevel) {
                ing.speedLevel++;
                gold[owner] -= ing.speedCost;
                ing.speedCost <<= 1;
                // Removing a quarter rounded down: a cooldown of 20 becomes 15, then 12.
                ing.cooldownTime -= ing.cooldownTime >> 2;
                if (ing.speedLevel >= maxLevel) {
                    ing.speedCost = -1;
                }
                return true;
            }
        }
        return false;
    }

    /** Raises a tower's reach level (at most 2), increasing its reach by one. */
    public boolean tryUpgradeReach(int id) {
        if (id < 0) {
            return false;
        }
        final int maxLevel = 2;
        if (units.pieces[id].type < 10) {
            return false;
        }
        Config ing = units.pieces[id];
        int owner = ing.team;
        if (ing.reachCost <= gold[owner]) {
            // The level is checked before gold is taken, so a maxed tower costs nothing.
            if (ing.reachLevel < maxLevel) {
                gold[owner] -= ing.reachCost;
                ing.reachCost <<= 1;
                ing.reachLevel++;
                ing.reach++;
                if (ing.reachLevel >= maxLevel) {
                    ing.reachCost = -1;
                }
                return true;
            }
        }
        return false;
    }

    // --- Wave management ---

    /** Passes wave data to the wave model. */
    public void loadBalance(int mode, int[] data, int[] counts) {
        // Forwards the data unchanged to the wave model.
        state.setRow(mode, data, counts);
    }

    /**
     * Runs the waves for one tick: starts a wave when its tick has come, places the next unit of
     * each player's current group at the player's start, starts the next turn when nothing was
     * placed, and verifies the licence code after wave 11.
     */
    public void advanceWaves() {
        // Exact equality, so a wave starts only in the tick that matches nextWaveTick.
        if (tick == state.nextWaveTick) {
            MathUtil.debugLog(STRINGS[2] + state.level);
            resetWaves();
        }
        for (int pi2 = 0; pi2 < playerCount; pi2++) {
            if (state.running[pi2]) {
                // Each player runs five groups in turn; choices gives the group's unit type and
                // limits how many units it has.
                int spawnInfo = state.choices[0][pi2][state.groupIndex[pi2]];
                int spawn = -1;
                // Placement fails while the start tile is still occupied, so the group retries on
                // later ticks.
                if (state.groupSpawned[pi2] < state.limits[0][pi2][state.groupIndex[pi2]]) {
                    spawn = assignTarget(spawnInfo, starts[pi2].x, starts[pi2].y, pi2);
                } else {
                    // A group already at its count, such as one with a count of 0, is skipped
                    // without placing a unit this tick.
                    state.groupIndex[pi2]++;
                    state.groupSpawned[pi2] = 0;
                    // After the fifth group the player's wave stops and the player gains scores[0]
                    // for that player as gold.
                    if (state.groupIndex[pi2] > 4) {
                        state.running[pi2] = false;
                        state.groupSpawned[pi2] = 0;
                        state.groupIndex[pi2] = 0;
                        gold[pi2] += state.scores[0][pi2];
                    }
                }
                if (spawn >= 0) {
                    // budget counts placed units; nextTurn below runs only while it is 0.
                    state.budget++;
                    state.groupSpawned[pi2]++;
                    if (state.groupSpawned[pi2] >= state.limits[0][pi2][state.groupIndex[pi2]]) {
                        state.groupIndex[pi2]++;
                        state.groupSpawned[pi2] = 0;
                        if (state.groupIndex[pi2] > 4) {
                            state.running[pi2] = false;
                            state.groupSpawned[pi2] = 0;
                            state.groupIndex[pi2] = 0;
                            gold[pi2] += state.scores[0][pi2];
                        }
                    }
                }
            }
        }
        // A new turn is scheduled only when budget is 0 and no wave is pending.
        if (state.budget == 0 && state.nextWaveTick == Integer.MAX_VALUE) {
            nextTurn();
        }
        if (state.nextWaveTick < Integer.MAX_VALUE) {
            // nextWaveTick is cleared 38 ticks after it passed; with 300, the tick 338 test 337 <
            // 338 clears it, so nextTurn can run from the next tick on.
            if ((state.nextWaveTick + 37) < this.tick) {
                state.nextWaveTick = Integer.MAX_VALUE;
            }
        }
        // The check below runs only while playing, after wave 11 and when gameData[8] is 1.
        if (Cache.state != 1) {
            return;
        }
        if (state.level <= 11) {
            return;
        }
        if (Cache.gameData[8] == 1) {
            String deviceId = RecordSettings.computeDeviceId();
            long h = 0;
            // hash of the device id, kept to 32 bits
            for (int hi = 0; hi < deviceId.length(); hi++) {
                char c = deviceId.charAt(hi);
                // Characters with odd codes first triple the hash; each then XORs in the constant
                // shifted by its digit value, and Java uses only the low 6 bits of a long shift
                // distance.
                if ((c & 1) != 0) h = h * 3 & 0xFFFFFFFFL;
                h = (h ^ (3985359781L << (c - '0'))) & 0xFFFFFFFFL;
            }
            // The upper 16 bits of the hash are mixed with timerA shifted right by 8, then its low
            // nibbles are folded together by XOR and compared with timerB shifted right by 4.
            long hiPart = (h >> 16) ^ (Cache.timerA >> 8);
            long lowXor = (hiPart & 15) ^ ((hiPart >> 4) & 15) ^ ((hiPart >> 8) & 15) ^ (hiPart >> 12);
            boolean licenseFailed = lowXor != (Cache.timerB >> 4);
            // A mismatch switches the game to state 17.
            if (licenseFailed) {
                Cache.state = 17;
                MathUtil.debugLog(STRINGS[3]);
            }
        }
    }

    /**
     * Shows the opponent's statistics of the finished wave and the groups of the coming wave on the
     * game board. Only while playing and before wave 25.
     */
    public void sendState() {
        if (Cache.state != 1) {
            return;
        }
        if (state.level >= 25) {
            return;
        }
        GameBoard.reset();
        // The opponent is the player that Cache.playerIndex does not name.
        int opponent = 0;
        if (Cache.playerIndex == 0) {
            opponent = 1;
        }
        // The statistics header is shown only after the first wave and when the opponent scored or
        // killed something.
        boolean needsHeader = state.level > 0 && (scores[opponent] > 0 || kills[opponent] > 0);
        if (needsHeader) {
            GameBoard.addCell(110);
            GameBoard.addNumber(scores[opponent], false);
            GameBoard.nextColumn();
            GameBoard.addCell(111);
            GameBoard.addNumber(kills[opponent], false);
            GameBoard.nextColumn();
            GameBoard.addCell(112);
            GameBoard.addNumber(levels[opponent], true);
            GameBoard.nextColumn();
            GameBoard.addCell(113);
            GameBoard.nextColumn();
        }
        GameBoard.addCell(78);
        GameBoard.addNumber(state.level + 1, false);
        // Row [1] of the tables describes the coming wave; groups with no units are left out.
        for (int bi = 0; bi < 5; bi++) {
            int count = state.limits[1][opponent][bi];
            if (count > 0) {
                GameBoard.nextColumn();
                GameBoard.addNumber(count, false);
                int type = state.choices[1][opponent][bi];
                int label = 0;
                // Unit types 0 to 4 each map to a board cell; any other type gives cell 0.
                switch (type) {
                    case 0:
                        label = 84;
                        break;
                    case 1:
                        label = 87;
                        break;
                    case 2:
                        label = 88;
                        break;
                    case 3:
                        label = 86;
                        break;
                    case 4:
                        label = 85;
                        break;
                }
                GameBoard.addCell(label);
                GameBoard.addCell(2);
                GameBoard.addNumber(state.costs[opponent][type], false);
            }
        }
        GameBoard.layout(-1, -1, 300);
    }

    /** Shows the single message {@code msgID} on the game board while playing. */
    public void sendMessage(int msgID) {
        if (Cache.state != 1) {
            return;
        }
        GameBoard.reset();
        GameBoard.addCell(msgID);
        GameBoard.layout(-1, -1, 600);
    }

    /**
     * Links the player's towers into a tree rooted at the tower {@code targetUnit[player]}:
     * each active tower of that player within 3 tiles of a linked tower gets it as parent.
     */
    public void assignWaypoints(int currentPlayer) {
        if (targetUnit[currentPlayer] < 0) {
            return;
        }
        // Every tower of the player loses its parent before relinking, so towers no longer in
        // reach of the tree keep -1.
        for (int i = 0; i < units.pieces.length; i++) {
            if (units.pieces[i] == null) {
                continue;
            }
            if (units.pieces[i].type < 10) {
                continue;
            }
            if (units.pieces[i].team == currentPlayer) {
                units.pieces[i].parent = -1;
            }
        }
        // The root is its own parent, which marks it as linked so the scan never takes it as a
        // child.
        units.pieces[targetUnit[currentPlayer]].parent = units.pieces[targetUnit[currentPlayer]].index;
        int qi = 0;
        int qj = 1;
        queues[qi].push(targetUnit[currentPlayer]);
        boolean moved = true;
        // Each pass of this loop takes one tree layer from queues[qi] and pushes the towers it
        // links onto queues[qj]; a pass that links nothing ends the loop.
        while (moved) {
            moved = false;
            int id = queues[qi].pop();
            while (id != -1) {
                // The scan covers a 7x7 square around the tower; getBlock returns -1 beyond the
                // grid, so squares crossing an edge need no clamping.
                int left = units.pieces[id].tile.x - 3;
                int top = units.pieces[id].tile.y - 3;
                int right = units.pieces[id].tile.x + 3;
                int bottom = units.pieces[id].tile.y + 3;
                for (int sx = left; sx <= right; sx++) {
                    for (int sy = top; sy <= bottom; sy++) {
                        int wid = getBlock(sx, sy);
                        if (wid >= 0 && units.pieces[wid].team == currentPlayer
                                && units.pieces[wid].active) {
                            if (units.pieces[wid].type >= 10) {
                                // A tower keeps the first parent that reaches it; the stacks pop
                                // last in, first out, so that choice follows the reversed push
                                // order.
                                if (units.pieces[wid].parent < 0) {
                                    units.pieces[wid].parent = id;
                                    queues[qj].push(wid);
                                    moved = true;
                                }
                            }
                        }
                    }
                }
                id = queues[qi].pop();
            }
            int swapTmp = qi;
            qi = qj;
            qj = swapTmp;
        }
    }

    /** Starts a wave for every player and clears the per-wave statistics. */
    public void resetWaves() {
        int gsi = 0;
        // While playing, after wave 9 and without CodeEntryScreen.loaded, the game switches to
        // state 15; the waves still start below.
        if (Cache.state == 1
                && state.level > 9
                && !CodeEntryScreen.loaded) {
            Cache.state = 15;
        }
        while (true) {
            if (gsi < playerCount) {
                state.running[gsi] = true;
                // shiftRows and computeScores run inside the loop, once for each player.
                state.shiftRows();
                state.computeScores();
                scores[gsi] = 0;
                kills[gsi] = 0;
                levels[gsi] = 0;
                gsi++;
                continue;
            }
            break;
        }
    }

    /** Schedules the next wave; in classic mode also saves the game and announces the wave. */
    public void nextTurn() {
        // The first wave of level index 1 shows message 109 and waits 600 ticks; every other wave
        // waits 300.
        if (state.level == 0 && Cache.levelIndex == 1) {
            sendMessage(109);
            state.nextWaveTick = tick + 600;
        } else {
            state.nextWaveTick = tick + 300;
        }
        if (state.stage > 1) {
            Cache.spawnEffect(139);
            state.stage = 1;
        }
        // Outside classic mode only the wave number rises; there is no save, no randomizing and no
        // announcement.
        if (mode != MODE_CLASSIC) {
            state.level++;
            return;
        }
        // The save happens before randomize and the increment, so it records the wave number
        // current at that moment.
        saveState();
        state.randomize();
        if (state.level > 0) {
            sendState();
        }
        state.level++;
    }

    /**
     * Writes gold, the opponent's lives and the wave number, then 13 ints per active tower,
     * to the record store; may show a hint once during early waves.
     */
    public void saveState() {
        // d is the opponent, whose lives are stored in the header.
        int d = 0;
        if (Cache.playerIndex == 0) {
            d = 1;
        }
        int fieldsPerPiece = 13;
        // Three header ints plus 13 ints for each of up to 50 towers, 2,612 bytes; unused space
        // stays zero.
        byte[] buf = new byte[(50 * fieldsPerPiece + 3) * 4];
        int bufpos = 0;
        byte[] bytes = MathUtil.intToBytes(gold[Cache.playerIndex]);
        buf[bufpos++] = bytes[0];
        buf[bufpos++] = bytes[1];
        buf[bufpos++] = bytes[2];
        buf[bufpos++] = bytes[3];
        byte[] bytes2 = MathUtil.intToBytes(lives[d]);
        buf[bufpos++] = bytes2[0];
        buf[bufpos++] = bytes2[1];
        buf[bufpos++] = bytes2[2];
        buf[bufpos++] = bytes2[3];
        byte[] bytes3 = MathUtil.intToBytes(state.level);
        buf[bufpos++] = bytes3[0];
        buf[bufpos++] = bytes3[1];
        buf[bufpos++] = bytes3[2];
        buf[bufpos++] = bytes3[3];
        int found = 0;
        for (int i = 0; i < units.pieces.length; i++) {
            if (units.pieces[i] != null
                    && units.pieces[i].type >= 10
                    && units.pieces[i].active) {
                // The field order type, column, row, team, three costs, three levels, damage,
                // cooldownTime, reach must match the reads in loadState.
                byte[] idBytes = MathUtil.intToBytes(units.pieces[i].type);
                buf[bufpos++] = idBytes[0];
                buf[bufpos++] = idBytes[1];
                buf[bufpos++] = idBytes[2];
                buf[bufpos++] = idBytes[3];
                byte[] column = MathUtil.intToBytes(units.pieces[i].tile.x);
                buf[bufpos++] = column[0];
                buf[bufpos++] = column[1];
                buf[bufpos++] = column[2];
                buf[bufpos++] = column[3];
                byte[] row = MathUtil.intToBytes(units.pieces[i].tile.y);
                buf[bufpos++] = row[0];
                buf[bufpos++] = row[1];
                buf[bufpos++] = row[2];
                buf[bufpos++] = row[3];
                byte[] own = MathUtil.intToBytes(units.pieces[i].team);
                buf[bufpos++] = own[0];
                buf[bufpos++] = own[1];
                buf[bufpos++] = own[2];
                buf[bufpos++] = own[3];
                byte[] branchSrc = MathUtil.intToBytes(units.pieces[i].damageCost);
                buf[bufpos++] = branchSrc[0];
                buf[bufpos++] = branchSrc[1];
                buf[bufpos++] = branchSrc[2];
                buf[bufpos++] = branchSrc[3];
                byte[] branchNext = MathUtil.intToBytes(units.pieces[i].speedCost);
                buf[bufpos++] = branchNext[0];
                buf[bufpos++] = branchNext[1];
                buf[bufpos++] = branchNext[2];
                buf[bufpos++] = branchNext[3];
                byte[] paId = MathUtil.intToBytes(units.pieces[i].reachCost);
                buf[bufpos++] = paId[0];
                buf[bufpos++] = paId[1];
                buf[bufpos++] = paId[2];
                buf[bufpos++] = paId[3];
                byte[] paVal = MathUtil.intToBytes(units.pieces[i].damageLevel);
                buf[bufpos++] = paVal[0];
                buf[bufpos++] = paVal[1];
                buf[bufpos++] = paVal[2];
                buf[bufpos++] = paVal[3];
                byte[] rvId = MathUtil.intToBytes(units.pieces[i].speedLevel);
                buf[bufpos++] = rvId[0];
                buf[bufpos++] = rvId[1];
                buf[bufpos++] = rvId[2];
                buf[bufpos++] = rvId[3];
                byte[] rvVal = MathUtil.intToBytes(units.pieces[i].reachLevel);
                buf[bufpos++] = rvVal[0];
                buf[bufpos++] = rvVal[1];
                buf[bufpos++] = rvVal[2];
                buf[bufpos++] = rvVal[3];
                byte[] ssId = MathUtil.intToBytes(units.pieces[i].damage);
                buf[bufpos++] = ssId[0];
                buf[bufpos++] = ssId[1];
                buf[bufpos++] = ssId[2];
                buf[bufpos++] = ssId[3];
                byte[] ssVal = MathUtil.intToBytes(units.pieces[i].cooldownTime);
                buf[bufpos++] = ssVal[0];
                buf[bufpos++] = ssVal[1];
                buf[bufpos++] = ssVal[2];
                buf[bufpos++] = ssVal[3];
                byte[] rfId = MathUtil.intToBytes(units.pieces[i].reach);
                buf[bufpos++] = rfId[0];
                buf[bufpos++] = rfId[1];
                buf[bufpos++] = rfId[2];
                buf[bufpos++] = rfId[3];
                found++;
            }
        }
        RecordSettings.writeRecord(STRINGS[5], buf);
        MathUtil.debugLog(STRINGS[20] + found);
        // The hint shows only before wave 25 on level index 1, when gameData[1] is below 3, with
        // at least 3 towers, and at most once.
        if (state.level < 25
                && Cache.levelIndex == 1
                && Cache.gameData[1] < 3
                && found >= 3
                && started) {
            sendMessage(114);
            started = false;
        }
    }

    /** Restores the state written by {@link #saveState()} and advances the wave model to the saved wave. */
    private void loadState() {
        // With no stored record nothing is restored.
        byte[] data = RecordSettings.readRecord(STRINGS[5]);
        if (data == null) {
            return;
        }
        int pos = 0;
        int d = 0;
        if (Cache.playerIndex == 0) {
            d = 1;
        }
        // Java evaluates arguments left to right, so the four data[pos++] reads take consecutive
        // bytes in order.
        gold[Cache.playerIndex] = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
        lives[d] = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
        this.state.level = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
        int restored = 0;
        while (pos < data.length) {
            int unit = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
            // A type outside 10 to 14 ends the read, which also covers the zero-filled tail
            // written by saveState.
            if (unit < 10 || unit > 14) {
                break;
            }
            // Towers are put back without charge, then their upgrade fields are overwritten from
            // the record.
            int id = assignTargetAt(unit,
                    MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]),
                    MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]),
                    MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]), false);
            if (id >= 0) {
                units.pieces[id].damageCost = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
                units.pieces[id].speedCost = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
                units.pieces[id].reachCost = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
                units.pieces[id].damageLevel = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
                units.pieces[id].speedLevel = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
                units.pieces[id].reachLevel = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
                units.pieces[id].damage = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
                units.pieces[id].cooldownTime = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
                units.pieces[id].reach = MathUtil.bytesToInt(data[pos++], data[pos++], data[pos++], data[pos++]);
                restored++;
            } else {
                // A tower that cannot be placed has its remaining nine ints, 36 bytes, skipped so
                // the next record is read in step.
                pos += 36;
            }
        }
        // randomize runs once for each saved wave, the same number of times as the saved wave
        // number.
        for (int count = 0; count < this.state.level; count++) {
            this.state.randomize();
        }
        MathUtil.debugLog(STRINGS[4] + this.state.level + STRINGS[6] + restored);
    }
}
