// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.generator;

/** Symmetries of the clue pattern. */
public enum Symmetry {
    None
}
