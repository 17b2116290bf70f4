// Stand-in for the SudokuExplainer library (diuf.sudoku): the shared technique finder that both
// library stand-ins (diuf.sudoku.* and the HoDoKu-style sudoku/solver packages) call.
package diuf.sudoku.solver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Finds steps of a few plain techniques on a 9x9 grid. values[i] is 0 for an empty cell; cands[i]
 * holds bit d for each candidate digit d (1..9).
 */
public final class Techniques {
    public enum Kind {
        HIDDEN_SINGLE("Hidden Single", 1.2), NAKED_SINGLE("Naked Single", 2.3),
        POINTING("Pointing", 2.6), CLAIMING("Claiming", 2.8),
        LOCKED_PAIR("Locked Pair", 2.9), LOCKED_TRIPLE("Locked Triple", 3.1),
        NAKED_PAIR("Naked Pair", 3.0), X_WING("X-Wing", 3.2), HIDDEN_PAIR("Hidden Pair", 3.4),
        NAKED_TRIPLE("Naked Triple", 3.6), HIDDEN_TRIPLE("Hidden Triple", 4.0),
        BRUTE_FORCE("Brute Force", 4.5);
        public final String title;
        public final double rating;
        Kind(String title, double rating) { this.title = title; this.rating = rating; }
    }

    /** One found step: a placement (cell, value) or a list of eliminations. */
    public static final class Step {
        public final Kind kind;
        public final int house;          // 0-8 boxes, 9-17 rows, 18-26 columns; -1 none
        public final int house2;         // the second house of intersections and fish, else -1
        public final List<Integer> cells = new ArrayList<>();
        public final List<Integer> digits = new ArrayList<>();
        public int cell = -1, value = 0; // placement
        public final List<int[]> eliminations = new ArrayList<>(); // {cell, digit}
        public double rating;

        Step(Kind kind, int house, int house2) {
            this.kind = kind; this.house = house; this.house2 = house2; this.rating = kind.rating;
        }
    }

    public static final int[][] HOUSES = new int[27][9];
    public static final int[][] PEERS = new int[81][20];
    static {
        for (int h = 0; h < 9; h++)
            for (int i = 0; i < 9; i++) {
                HOUSES[h][i] = (h / 3 * 3 + i / 3) * 9 + h % 3 * 3 + i % 3;
                HOUSES[9 + h][i] = h * 9 + i;
                HOUSES[18 + h][i] = i * 9 + h;
            }
        for (int c = 0; c < 81; c++) {
            int n = 0;
            for (int o = 0; o < 81; o++)
                if (o != c && (o / 9 == c / 9 || o % 9 == c % 9 || box(o) == box(c))) PEERS[c][n++] = o;
        }
    }

    public static int box(int cell) { return cell / 27 * 3 + cell % 9 / 3; }

    private Techniques() {}

    /** Candidates from the values alone. */
    public static int[] candidates(int[] values) {
        int[] c = new int[81];
        for (int i = 0; i < 81; i++) {
            if (values[i] != 0) continue;
            int m = 0x3FE;
            for (int p : PEERS[i]) m &= ~(1 << values[p]);
            c[i] = m;
        }
        return c;
    }

    /** The simplest step among the allowed kinds, or null. */
    public static Step find(int[] values, int[] cands, Kind[] allowed) {
        Step best = null;
        for (Kind k : allowed) {
            if (k == Kind.BRUTE_FORCE) continue;
            Step s = find(values, cands, k);
            if (s != null && (best == null || s.rating < best.rating)) best = s;
        }
        return best;
    }

    public static Step find(int[] values, int[] cands, Kind kind) {
        switch (kind) {
            case HIDDEN_SINGLE: return hiddenSingle(values, cands);
            case NAKED_SINGLE: return nakedSingle(values, cands);
            case POINTING: return intersection(cands, true);
            case CLAIMING: return intersection(cands, false);
            case LOCKED_PAIR: return nakedSet(values, cands, 2, true);
            case LOCKED_TRIPLE: return nakedSet(values, cands, 3, true);
            case NAKED_PAIR: return nakedSet(values, cands, 2, false);
            case NAKED_TRIPLE: return nakedSet(values, cands, 3, false);
            case HIDDEN_PAIR: return hiddenSet(values, cands, 2);
            case HIDDEN_TRIPLE: return hiddenSet(values, cands, 3);
            case X_WING: return xWing(cands);
            default: return null;
        }
    }

    private static Step hiddenSingle(int[] values, int[] cands) {
        for (int h = 0; h < 27; h++)
            for (int d = 1; d <= 9; d++) {
                int where = -1, n = 0;
                for (int c : HOUSES[h]) {
                    if (values[c] == d) { n = 9; break; }
                    if (values[c] == 0 && (cands[c] >> d & 1) != 0) { where = c; n++; }
                }
                if (n == 1) {
                    Step s = new Step(Kind.HIDDEN_SINGLE, h, -1);
                    s.cell = where; s.value = d; s.cells.add(where); s.digits.add(d);
                    if (h >= 9) s.rating = 1.5; // a single in a line is harder to see than in a box
                    return s;
                }
            }
        return null;
    }

    private static Step nakedSingle(int[] values, int[] cands) {
        for (int c = 0; c < 81; c++)
            if (values[c] == 0 && Integer.bitCount(cands[c]) == 1) {
                Step s = new Step(Kind.NAKED_SINGLE, -1, -1);
                s.cell = c; s.value = Integer.numberOfTrailingZeros(cands[c]); s.cells.add(c); s.digits.add(s.value);
                return s;
            }
        return null;
    }

    /** Pointing: a digit of a box confined to one line; claiming: a digit of a line confined to one box. */
    private static Step intersection(int[] cands, boolean pointing) {
        for (int h = pointing ? 0 : 9; h < (pointing ? 9 : 27); h++)
            for (int d = 1; d <= 9; d++) {
                List<Integer> in = new ArrayList<>();
                for (int c : HOUSES[h]) if ((cands[c] >> d & 1) != 0) in.add(c);
                if (in.size() < 2) continue;
                int other = -1;
                if (pointing) {
                    int r = in.get(0) / 9, col = in.get(0) % 9;
                    boolean sameRow = true, sameCol = true;
                    for (int c : in) { sameRow &= c / 9 == r; sameCol &= c % 9 == col; }
                    if (sameRow) other = 9 + r; else if (sameCol) other = 18 + col;
                } else {
                    int b = box(in.get(0));
                    boolean same = true;
                    for (int c : in) same &= box(c) == b;
                    if (same) other = b;
                }
                if (other < 0) continue;
                Step s = new Step(pointing ? Kind.POINTING : Kind.CLAIMING, h, other);
                for (int c : HOUSES[other])
                    if (!in.contains(c) && (cands[c] >> d & 1) != 0) s.eliminations.add(new int[]{c, d});
                if (s.eliminations.isEmpty()) continue;
                s.cells.addAll(in); s.digits.add(d);
                return s;
            }
        return null;
    }

    /** n cells of a house whose candidates together are n digits; locked: the cells also share a box and a line. */
    private static Step nakedSet(int[] values, int[] cands, int n, boolean locked) {
        for (int h = 0; h < 27; h++) {
            List<Integer> open = new ArrayList<>();
            for (int c : HOUSES[h]) if (values[c] == 0 && Integer.bitCount(cands[c]) <= n) open.add(c);
            for (int[] pick : combinations(open.size(), n)) {
                int mask = 0;
                List<Integer> cells = new ArrayList<>();
                for (int i : pick) { mask |= cands[open.get(i)]; cells.add(open.get(i)); }
                if (Integer.bitCount(mask) != n) continue;
                int b = box(cells.get(0));
                boolean sameBox = true, sameRow = true, sameCol = true;
                for (int c : cells) { sameBox &= box(c) == b; sameRow &= c / 9 == cells.get(0) / 9; sameCol &= c % 9 == cells.get(0) % 9; }
                boolean isLocked = sameBox && (sameRow || sameCol);
                if (locked != isLocked || (locked && h >= 9)) continue;
                int other = locked ? (sameRow ? 9 + cells.get(0) / 9 : 18 + cells.get(0) % 9) : -1;
                Kind k = n == 2 ? (locked ? Kind.LOCKED_PAIR : Kind.NAKED_PAIR) : (locked ? Kind.LOCKED_TRIPLE : Kind.NAKED_TRIPLE);
                Step s = new Step(k, h, other);
                for (int hh : new int[]{h, other}) {
                    if (hh < 0) continue;
                    for (int c : HOUSES[hh])
                        if (!cells.contains(c) && values[c] == 0)
                            for (int d = 1; d <= 9; d++)
                                if ((mask >> d & 1) != 0 && (cands[c] >> d & 1) != 0) s.eliminations.add(new int[]{c, d});
                }
                if (s.eliminations.isEmpty()) continue;
                s.cells.addAll(cells);
                for (int d = 1; d <= 9; d++) if ((mask >> d & 1) != 0) s.digits.add(d);
                return s;
            }
        }
        return null;
    }

    /** n digits of a house that fit only into the same n cells: other candidates there go. */
    private static Step hiddenSet(int[] values, int[] cands, int n) {
        for (int h = 0; h < 27; h++) {
            List<Integer> digits = new ArrayList<>();
            for (int d = 1; d <= 9; d++) {
                int cnt = 0;
                boolean placed = false;
                for (int c : HOUSES[h]) { if (values[c] == d) placed = true; if ((cands[c] >> d & 1) != 0) cnt++; }
                if (!placed && cnt >= 2 && cnt <= n) digits.add(d);
            }
            for (int[] pick : combinations(digits.size(), n)) {
                int dm = 0;
                for (int i : pick) dm |= 1 << digits.get(i);
                List<Integer> cells = new ArrayList<>();
                for (int c : HOUSES[h]) if ((cands[c] & dm) != 0) cells.add(c);
                if (cells.size() != n) continue;
                Step s = new Step(n == 2 ? Kind.HIDDEN_PAIR : Kind.HIDDEN_TRIPLE, h, -1);
                for (int c : cells)
                    for (int d = 1; d <= 9; d++)
                        if ((cands[c] >> d & 1) != 0 && (dm >> d & 1) == 0) s.eliminations.add(new int[]{c, d});
                if (s.eliminations.isEmpty()) continue;
                s.cells.addAll(cells);
                for (int i : pick) s.digits.add(digits.get(i));
                return s;
            }
        }
        return null;
    }

    /** A digit in exactly two cells of two rows (or columns), in the same two columns (rows). */
    private static Step xWing(int[] cands) {
        for (int d = 1; d <= 9; d++)
            for (int base = 9; base <= 18; base += 9)
                for (int a = 0; a < 9; a++)
                    for (int b = a + 1; b < 9; b++) {
                        int pa = positions(cands, base + a, d), pb = positions(cands, base + b, d);
                        if (pa != pb || Integer.bitCount(pa) != 2) continue;
                        int cover = base == 9 ? 18 : 9;
                        Step s = new Step(Kind.X_WING, base + a, base + b);
                        for (int i = 0; i < 9; i++) {
                            if ((pa >> i & 1) == 0) continue;
                            for (int j = 0; j < 9; j++) {
                                int c = HOUSES[cover + i][j];
                                if (j != a && j != b && (cands[c] >> d & 1) != 0) s.eliminations.add(new int[]{c, d});
                                if (j == a || j == b) s.cells.add(c);
                            }
                        }
                        if (s.eliminations.isEmpty()) continue;
                        s.digits.add(d);
                        return s;
                    }
        return null;
    }

    private static int positions(int[] cands, int house, int d) {
        int m = 0;
        for (int i = 0; i < 9; i++) if ((cands[HOUSES[house][i]] >> d & 1) != 0) m |= 1 << i;
        return m;
    }

    private static List<int[]> combinations(int size, int n) {
        List<int[]> out = new ArrayList<>();
        if (n == 2) { for (int i = 0; i < size; i++) for (int j = i + 1; j < size; j++) out.add(new int[]{i, j}); }
        else for (int i = 0; i < size; i++) for (int j = i + 1; j < size; j++) for (int k = j + 1; k < size; k++) out.add(new int[]{i, j, k});
        return out;
    }

    /** Applies a step to values and candidates. */
    public static void apply(int[] values, int[] cands, Step s) {
        if (s.cell >= 0) {
            values[s.cell] = s.value;
            cands[s.cell] = 0;
            for (int p : PEERS[s.cell]) cands[p] &= ~(1 << s.value);
        }
        for (int[] e : s.eliminations) cands[e[0]] &= ~(1 << e[1]);
    }

    /**
     * The last resort: places the solution digit of the open cell with fewest candidates, rated
     * higher the more of the board is still open.
     */
    public static Step bruteForce(int[] values, int[] cands, int[] solution) {
        int best = -1;
        for (int c = 0; c < 81; c++)
            if (values[c] == 0 && (best < 0 || Integer.bitCount(cands[c]) < Integer.bitCount(cands[best]))) best = c;
        if (best < 0) return null;
        int open = 0;
        for (int v : values) if (v == 0) open++;
        Step s = new Step(Kind.BRUTE_FORCE, -1, -1);
        s.cell = best; s.value = solution[best]; s.cells.add(best); s.digits.add(s.value);
        s.rating = Kind.BRUTE_FORCE.rating + open * 0.08;
        return s;
    }

    /** Rated steps of a full solve with the allowed kinds; empty when the puzzle has no single solution. */
    public static List<Step> solve(int[] givens, Kind[] allowed) {
        List<Step> steps = new ArrayList<>();
        int[] solution = solution(givens);
        if (solution == null) return steps;
        int[] values = givens.clone();
        int[] cands = candidates(values);
        while (true) {
            boolean open = false;
            for (int v : values) open |= v == 0;
            if (!open) return steps;
            Step s = find(values, cands, allowed);
            if (s == null) s = bruteForce(values, cands, solution);
            apply(values, cands, s);
            steps.add(s);
        }
    }

    /** The rating of a puzzle: the hardest step of its solve. */
    public static double rate(int[] givens) {
        double max = 0;
        for (Step s : solve(givens, Kind.values())) max = Math.max(max, s.rating);
        return max;
    }

    // ---- brute force: counts solutions up to a limit ----

    /** The single solution, or null when there is none or more than one. */
    public static int[] solution(int[] givens) {
        int[] work = givens.clone();
        int[][] found = new int[1][];
        int n = count(work, 2, found, null);
        return n == 1 ? found[0] : null;
    }

    public static int count(int[] grid, int limit, int[][] first, Random random) {
        int best = -1, bestMask = 0, bestCnt = 10;
        for (int c = 0; c < 81; c++) {
            if (grid[c] != 0) continue;
            int m = 0x3FE;
            for (int p : PEERS[c]) m &= ~(1 << grid[p]);
            int cnt = Integer.bitCount(m);
            if (cnt == 0) return 0;
            if (cnt < bestCnt) { best = c; bestMask = m; bestCnt = cnt; }
        }
        if (best < 0) {
            if (first != null && first[0] == null) first[0] = grid.clone();
            return 1;
        }
        int total = 0;
        int[] order = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        if (random != null)
            for (int i = 8; i > 0; i--) { int j = random.nextInt(i + 1); int t = order[i]; order[i] = order[j]; order[j] = t; }
        for (int d : order) {
            if ((bestMask >> d & 1) == 0) continue;
            grid[best] = d;
            total += count(grid, limit - total, first, random);
            grid[best] = 0;
            if (total >= limit) break;
        }
        return total;
    }

    /**
     * A random puzzle with one solution: a random full grid, then clues removed in random order
     * (in pairs through the centre when symmetric) while the solution stays single and the rating
     * stays at most maxRating.
     */
    public static int[] generate(Random random, boolean symmetric, double maxRating) {
        int[][] full = new int[1][];
        count(new int[81], 1, full, random);
        int[] puzzle = full[0].clone();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 81; i++) order.add(i);
        java.util.Collections.shuffle(order, random);
        for (int c : order) {
            if (puzzle[c] == 0) continue;
            int twin = symmetric ? 80 - c : c;
            int a = puzzle[c], b = puzzle[twin];
            puzzle[c] = 0; puzzle[twin] = 0;
            if (count(puzzle.clone(), 2, null, null) != 1 || (maxRating < 10 && rate(puzzle) > maxRating)) {
                puzzle[c] = a; puzzle[twin] = b;
            }
        }
        return puzzle;
    }
}
