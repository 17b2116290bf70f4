// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.solver;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;
import diuf.sudoku.Link;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A hint that removes candidates. */
public abstract class IndirectHint extends Hint {
    private final Map<Cell, BitSet> removablePotentials;

    protected IndirectHint(Rule rule, Map<Cell, BitSet> removablePotentials, Grid.Region... regions) {
        super(rule, null, 0, regions);
        this.removablePotentials = removablePotentials == null ? new LinkedHashMap<>() : removablePotentials;
    }

    /** Worth showing when it removes at least one candidate. */
    public boolean isWorth() { return !removablePotentials.isEmpty(); }
    public Map<Cell, BitSet> getRemovablePotentials() { return removablePotentials; }
    public Cell[] getSelectedCells() { return new Cell[0]; }
    public Map<Cell, BitSet> getGreenPotentials(Grid grid, int viewNum) { return new LinkedHashMap<>(); }
    public Map<Cell, BitSet> getRedPotentials(Grid grid, int viewNum) { return removablePotentials; }
    public Map<Cell, BitSet> getBluePotentials(Grid grid, int viewNum) { return new LinkedHashMap<>(); }
    public Collection<Link> getLinks(Grid grid, int viewNum) { return Collections.emptyList(); }
}
