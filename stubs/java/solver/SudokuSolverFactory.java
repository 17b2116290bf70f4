// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package solver;

/** Stands in for HoDoKu's factory of solvers. */
public final class SudokuSolverFactory {
    private SudokuSolverFactory() {}

    /** A new solver for each call, so background threads share no state. */
    public static SudokuSolver getDefaultSolverInstance() { return new SudokuSolver(); }
}
