// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.solver.checks;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;
import diuf.sudoku.solver.IndirectHint;
import diuf.sudoku.solver.Rule;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

/** The solution of a puzzle with one solution: every cell mapped to its digit. */
public class SolutionHint extends IndirectHint {
    private final int[] solution;

    public SolutionHint(int[] solution) {
        super(new Rule("Solution", 0), null);
        this.solution = solution;
    }

    @Override public Map<Cell, BitSet> getGreenPotentials(Grid grid, int viewNum) {
        Map<Cell, BitSet> map = new LinkedHashMap<>();
        for (int i = 0; i < 81; i++) {
            BitSet b = new BitSet(10);
            b.set(solution[i]);
            map.put(Grid.getCell(i), b);
        }
        return map;
    }

    @Override public String toHtml(Grid grid) { return "The puzzle has one solution."; }
}
