// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.solver;

/** Asked by the solver when it needs a decision. */
public interface Asker {
    boolean ask(String message);
}
