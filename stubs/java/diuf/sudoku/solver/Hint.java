// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.solver;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;
import java.util.HashMap;
import java.util.Map;

/** A hint: a value for a cell or candidates to remove, explained in HTML. */
public abstract class Hint {
    protected final Rule rule;
    private final Cell cell;
    private final int value;
    private final Grid.Region[] regions;

    protected Hint(Rule rule, Cell cell, int value, Grid.Region... regions) {
        this.rule = rule; this.cell = cell; this.value = value;
        int n = 0;
        for (Grid.Region r : regions) if (r != null) n++;
        this.regions = new Grid.Region[n];
        n = 0;
        for (Grid.Region r : regions) if (r != null) this.regions[n++] = r;
    }

    public Cell getCell() { return cell; }
    public int getValue() { return value; }
    public Grid.Region[] getRegions() { return regions; }
    public abstract String toHtml(Grid grid);

    /** Cells to highlight: the hint's cell as 2, the cells of its houses as 0. */
    public Map<Integer, Integer> highLight(Grid grid) {
        Map<Integer, Integer> map = new HashMap<>();
        for (Grid.Region r : regions)
            for (int c : Techniques.HOUSES[r.getRegionTypeIndex() * 9 + r.getRegionIndex()]) map.put(c, 0);
        if (cell != null) map.put(cell.getIndex(), 2);
        return map;
    }
}
