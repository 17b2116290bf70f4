// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package generator;

import solver.SudokuSolver;
import sudoku.DifficultyLevel;
import sudoku.GameMode;
import sudoku.Options;
import sudoku.Sudoku2;

/** Stands in for HoDoKu's background generator of training puzzles. */
public class BackgroundGenerator {
    /** A puzzle whose solve uses a training step; givens only. */
    public Sudoku2 generate2(DifficultyLevel level, GameMode mode) {
        SudokuGenerator generator = new SudokuGenerator();
        SudokuSolver solver = new SudokuSolver();
        while (true) {
            Sudoku2 grid = generator.generateSudoku(true);
            Sudoku2 clone = grid.clone();
            if (solver.solve(level, clone, true, null, false, Options.getInstance().getSolverSteps(), mode)
                && solver.getSteps().stream().anyMatch(s -> s.getType().getStepConfig().isEnabledTraining())) {
                grid.setLevel(clone.getLevel());
                grid.setScore(clone.getScore());
                return grid;
            }
        }
    }
}
