// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.solver;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;

/** A hint that places a value; rule and region may be null. */
public class DirectHint extends Hint {
    public DirectHint(Rule rule, Grid.Region region, Cell cell, int value) {
        super(rule, cell, value, region);
    }

    @Override public String toHtml(Grid grid) {
        return "Cell " + getCell() + " takes the value " + getValue() + ".";
    }
}
