// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

import diuf.sudoku.solver.Techniques;

/** A 9x9 grid: values, givens and candidates (bit d-1 for digit d). */
public class Sudoku2 implements Cloneable {
    /** The digits of each candidate mask. */
    public static final int[][] POSSIBLE_VALUES = new int[512][];
    static {
        for (int m = 0; m < 512; m++) {
            POSSIBLE_VALUES[m] = new int[Integer.bitCount(m)];
            for (int d = 1, n = 0; d <= 9; d++) if ((m >> (d - 1) & 1) != 0) POSSIBLE_VALUES[m][n++] = d;
        }
    }

    private int[] values = new int[81];
    private boolean[] fixed = new boolean[81];
    private short[] cells = new short[81];
    private DifficultyLevel level;
    private int score;
    private int[] solution;

    /** A puzzle from its givens. */
    public Sudoku2(int[] givens) {
        values = givens.clone();
        for (int i = 0; i < 81; i++) fixed[i] = givens[i] != 0;
        setMasks(Techniques.candidates(values));
        solution = Techniques.solution(givens);
    }

    public int[] getValues() { return values; }
    public boolean[] getFixed() { return fixed; }
    public short[] getCells() { return cells; }
    public DifficultyLevel getLevel() { return level; }
    public void setLevel(DifficultyLevel level) { this.level = level; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public boolean isSolutionSet() { return solution != null; }

    public boolean isCandidate(int index, int value, boolean user) {
        return values[index] == 0 && (cells[index] >> (value - 1) & 1) != 0;
    }

    /** The next step of the enabled configs, in their order, not applied; null when none is found. */
    public SolutionStep findStep(StepConfig[] configs, boolean singlesOnly) {
        for (StepConfig c : configs) {
            Techniques.Kind kind = c.getType().kind;
            if (!c.isEnabled() || kind == null) continue;
            if (singlesOnly && kind != Techniques.Kind.HIDDEN_SINGLE && kind != Techniques.Kind.NAKED_SINGLE) continue;
            Techniques.Step s = kind == Techniques.Kind.BRUTE_FORCE
                ? Techniques.bruteForce(values, masks(), solution)
                : Techniques.find(values, masks(), kind);
            if (s != null) return new SolutionStep(s);
        }
        return null;
    }

    /** Applies a step that findStep gave. */
    public void applyStep(SolutionStep step) {
        int[] m = masks();
        Techniques.apply(values, m, step.step);
        setMasks(m);
    }

    /** Candidates in the shared finder's form (bit d). */
    private int[] masks() {
        int[] m = new int[81];
        for (int i = 0; i < 81; i++) m[i] = cells[i] << 1;
        return m;
    }

    private void setMasks(int[] m) { for (int i = 0; i < 81; i++) cells[i] = (short) (m[i] >> 1); }

    @Override public Sudoku2 clone() {
        try {
            Sudoku2 c = (Sudoku2) super.clone();
            c.values = values.clone(); c.fixed = fixed.clone(); c.cells = cells.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getSudoku(ClipboardMode mode) { return getSudoku(mode, null); }

    /** Clues or values as 81 characters ('.' empty), or the candidates of each cell. */
    public String getSudoku(ClipboardMode mode, SolutionStep step) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 81; i++) {
            switch (mode) {
                // The formatted modes give the same 81 plain characters here, unlike HoDoKu, which
                // draws a bordered grid.
                case CLUES_ONLY: case CLUES_ONLY_FORMATTED: sb.append(fixed[i] ? (char) ('0' + values[i]) : '.'); break;
                case VALUES_ONLY: case VALUES_ONLY_FORMATTED: sb.append(values[i] != 0 ? (char) ('0' + values[i]) : '.'); break;
                default:
                    if (values[i] != 0) sb.append(values[i]);
                    else for (int d : POSSIBLE_VALUES[cells[i]]) sb.append(d);
                    // Candidates are only space-separated, without the padded columns and borders
                    // of HoDoKu's pencilmark grid.
                    sb.append(i % 9 == 8 ? "\n" : " ");
            }
        }
        if (mode == ClipboardMode.PM_GRID_WITH_STEP && step != null) sb.append(step.toString(2));
        return sb.toString();
    }
}
