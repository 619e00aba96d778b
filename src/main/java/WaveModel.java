/**
 * Keeps per-side tables of speed, delay, cost and reward for five kinds, and three rows per side
 * of kind choices with a limit for each. setRow fills row 1, shiftRows copies row 1 into row 0,
 * and computeScores turns every row into one score per side. randomize picks the next row from
 * fixed tables below level 10 or at random from level 10 on, then raises side 0's speeds and
 * costs.
 */
public class WaveModel implements Callback {
    public int sides = 2;
    public int level;
    public int nextWaveTick = Integer.MAX_VALUE;
    public int[][][] choices;
    public int[] groupIndex;
    public int[][][] limits;
    public int[] groupSpawned;
    public int[][] scores;
    public boolean[] running;
    public int[][] speeds;
    public int[][] delays;
    public int[][] costs;
    public int[][] rewards;
    public int stage = 1;
    public boolean dirty;
    private int step = 1;
    /**
     * Five kinds of 20 each. PieceGrid also uses these as pool sizes, and computeScores and
     * randomize use them as the upper bound of a limit.
     */
    public static final int[] capacities = {20, 20, 20, 20, 20};
    public int budget;
    /**
     * Both tables have one five-entry row for each level from 0 to 9. randomize passes a
     * startTable row as choices and the matching endTable row as limits.
     */
    public static int[][] startTable = {new int[]{0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0}, new int[]{3, 0, 0, 0, 0}, new int[]{3, 0, 0, 0, 0}, new int[]{0, 3, 0, 0, 0}, new int[]{0, 4, 0, 0, 0}, new int[]{1, 4, 0, 0, 0}, new int[]{1, 0, 3, 0, 0}, new int[]{0, 4, 2, 0, 0}, new int[]{2, 3, 1, 0, 0}};
    public static int[][] endTable = {new int[]{5, 0, 0, 0, 0}, new int[]{8, 0, 0, 0, 0}, new int[]{7, 0, 0, 0, 0}, new int[]{14, 0, 0, 0, 0}, new int[]{7, 7, 0, 0, 0}, new int[]{8, 8, 0, 0, 0}, new int[]{9, 9, 0, 0, 0}, new int[]{7, 7, 7, 0, 0}, new int[]{8, 8, 4, 0, 0}, new int[]{4, 9, 9, 0, 0}};

    public WaveModel(int init) {
        this.speeds = new int[this.sides][5];
        this.delays = new int[this.sides][5];
        this.costs = new int[this.sides][5];
        this.rewards = new int[this.sides][5];
        for (int j = 0; j < this.sides; j++) {
            this.speeds[j][0] = 9;
            this.speeds[j][1] = 11;
            this.speeds[j][2] = 13;
            this.speeds[j][3] = 9;
            this.speeds[j][4] = 10;
            this.delays[j][0] = 9;
            this.delays[j][1] = 11;
            this.delays[j][2] = 13;
            this.delays[j][3] = 9;
            this.delays[j][4] = 10;
            this.costs[j][0] = 270;
            this.costs[j][1] = 320;
            this.costs[j][2] = 120;
            this.costs[j][3] = 100;
            this.costs[j][4] = 190;
            this.rewards[j][0] = 20;
            this.rewards[j][1] = 120;
            this.rewards[j][2] = 500;
            this.rewards[j][3] = 50;
            this.rewards[j][4] = 10;
        }
        this.choices = new int[3][this.sides][5];
        this.limits = new int[3][this.sides][5];
        this.groupIndex = new int[this.sides];
        this.groupSpawned = new int[this.sides];
        this.scores = new int[3][this.sides];
        this.running = new boolean[this.sides];
        this.dirty = false;
        // Every row of every side starts with choices 2, 4, 3, 0, 1 and a limit of 5 for each
        // entry.
        for (int ww = 0; ww < this.sides; ww++) {
            for (int i = 0; i < 3; i++) {
                this.choices[i][ww][0] = 2;
                this.choices[i][ww][1] = 4;
                this.choices[i][ww][2] = 3;
                this.choices[i][ww][3] = 0;
                this.choices[i][ww][4] = 1;
                this.running[ww] = false;
                for (int j2 = 0; j2 < 5; j2++) {
                    this.limits[i][ww][j2] = 5;
                }
            }
        }
    }

    /**
     * r selects the side, not the row; the row written is always 1.
     */
    public void setRow(int r, int[] rd, int[] rl) {
        for (int i = 0; i < 5; i++) {
            this.choices[1][r][i] = rd[i];
            this.limits[1][r][i] = rl[i];
        }
    }

    public void computeScores() {
        for (int w = 0; w < 3; w++) {
            for (int i = 0; i < this.sides; i++) {
                int a0 = this.choices[w][i][0];
                int a1 = this.choices[w][i][1];
                int a2 = this.choices[w][i][2];
                int a3 = this.choices[w][i][3];
                int a4 = this.choices[w][i][4];
                int f0 = this.limits[w][i][0];
                int f1 = this.limits[w][i][1];
                int f2 = this.limits[w][i][2];
                int f3 = this.limits[w][i][3];
                int f4 = this.limits[w][i][4];
                // Each term is the speed of the chosen kind times its capacity minus the limit,
                // halved on its own. The defaults give 195, 150, 135, 135 and 165 before halving,
                // which sum to 97 + 75 + 67 + 67 + 82 = 388.
                this.scores[w][i] = (this.speeds[i][a0] * (capacities[a0] - f0) >> 1) + (this.speeds[i][a1] * (capacities[a1] - f1) >> 1) + (this.speeds[i][a2] * (capacities[a2] - f2) >> 1) + (this.speeds[i][a3] * (capacities[a3] - f3) >> 1) + (this.speeds[i][a4] * (capacities[a4] - f4) >> 1);
            }
        }
    }

    public void shiftRows() {
        for (int i = 0; i < this.sides; i++) {
            for (int j = 0; j < 5; j++) {
                // Row 2 is left as it is.
                this.choices[0][i][j] = this.choices[1][i][j];
                this.limits[0][i][j] = this.limits[1][i][j];
            }
        }
    }

    public void randomize() {
        if (this.level < 10) {
            setRow(0, startTable[this.level], endTable[this.level]);
        } else {
            int ekind = 5;
            int[] erow = new int[5];
            int[] elimits = new int[5];
            int minLimit = 5;
            // maxLimit grows with level, so level 12 gives 5 + 6 = 11. From level 30 it reaches 20
            // and is capped at 19.
            int maxLimit = ekind + (this.level >> 1);
            for (int i = 0; i < ekind; i++) {
                erow[i] = MathUtil.randomInRange(0, 4);
                // Redraws only while an entry equals the one before it, so adjacent choices
                // differ, but the same kind may repeat further apart.
                while (i > 0 && erow[i] == erow[i - 1]) {
                    erow[i] = MathUtil.randomInRange(0, 4);
                }
                elimits[i] = MathUtil.randomInRange(minLimit, maxLimit >= capacities[i] ? capacities[i] - 1 : maxLimit);
            }
            setRow(0, erow, elimits);
        }
        for (int j = 0; j < 5; j++) {
            // Only side 0 is strengthened. At step 1 a level above 25 adds 1 + 1 + 2 = 4 to each
            // speed per call, and dirty adds 2 more.
            if (this.level > 5) {
                this.speeds[0][j] += this.step;
            }
            if (this.level > 15) {
                this.speeds[0][j] += this.step;
            }
            if (this.level > 25) {
                this.speeds[0][j] += 2 * this.step;
            }
            if (this.dirty) {
                this.speeds[0][j] += 2 * this.step;
            }
            if (this.level < 25) {
                // Costs compound on every call: below level 25 a cost of 100 becomes 125, and from
                // level 25 it becomes 112.
                this.costs[0][j] += this.costs[0][j] / 4;
            } else {
                this.costs[0][j] += this.costs[0][j] / 8;
            }
        }
        // Clearing dirty makes its extra speed apply to a single call.
        this.dirty = false;
    }
}
