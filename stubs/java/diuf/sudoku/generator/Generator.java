// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.generator;

import diuf.sudoku.Grid;
import diuf.sudoku.solver.Techniques;
import java.util.List;
import java.util.Random;

/** Random 9x9 puzzles with one solution whose rating lies in [min, max]. */
public class Generator {
    private final Random random = new Random();

    /** Only the symmetries and the rating bounds are used; the other constraints are not. */
    public Grid generate(List<Symmetry> symmetries, double minDifficulty, double maxDifficulty,
                         double includeDifficulty1, double includeDifficulty2, double includeDifficulty3,
                         double excludeDifficulty1, double excludeDifficulty2, double excludeDifficulty3,
                         double notMaxDifficulty1, double notMaxDifficulty2, double notMaxDifficulty3,
                         String excludeTechnique1, String excludeTechnique2, String excludeTechnique3,
                         String includeTechnique1, String includeTechnique2, String includeTechnique3,
                         String notMaxTechnique1, String notMaxTechnique2, String notMaxTechnique3,
                         String oneOfThree1, String oneOfThree2, String oneOfThree3) {
        boolean symmetric = !symmetries.contains(Symmetry.None);
        while (true) {
            int[] puzzle = Techniques.generate(random, symmetric, maxDifficulty);
            double rating = Techniques.rate(puzzle);
            if (rating >= minDifficulty && rating <= maxDifficulty) {
                Grid grid = new Grid();
                for (int i = 0; i < 81; i++) grid.setCellValue(i, puzzle[i]);
                return grid;
            }
        }
    }
}
