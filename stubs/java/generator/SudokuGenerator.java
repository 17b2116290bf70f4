// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package generator;

import diuf.sudoku.solver.Techniques;
import java.util.Random;
import sudoku.Sudoku2;

/** Stands in for HoDoKu's puzzle generator, on the shared technique finder's generator. */
public class SudokuGenerator {
    private final Random random = new Random();

    /** A random puzzle with one solution; givens only. */
    public Sudoku2 generateSudoku(boolean symmetric) {
        return new Sudoku2(Techniques.generate(random, symmetric, 11));
    }
}
