// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.solver;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

/** A hint that warns about the grid instead of solving; its maps accept a null grid. */
public abstract class WarningHint extends IndirectHint {
    protected WarningHint(Rule rule) { super(rule, null); }
    @Override public Map<Cell, BitSet> getGreenPotentials(Grid grid, int viewNum) { return new LinkedHashMap<>(); }
    @Override public Map<Cell, BitSet> getRedPotentials(Grid grid, int viewNum) { return new LinkedHashMap<>(); }
}
