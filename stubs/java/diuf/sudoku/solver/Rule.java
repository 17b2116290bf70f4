// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.solver;

/** A solving technique as it was used, with its rating. */
public final class Rule {
    private final String name;
    private final double difficulty;
    public Rule(String name, double difficulty) { this.name = name; this.difficulty = difficulty; }
    public double getDifficulty() { return difficulty; }
    @Override public String toString() { return name; }
}
