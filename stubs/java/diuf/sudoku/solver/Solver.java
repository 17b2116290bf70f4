// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.solver;

import diuf.sudoku.Cell;
import diuf.sudoku.Grid;
import diuf.sudoku.solver.checks.SolutionHint;
import diuf.sudoku.tools.HtmlLoader;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Hints and ratings for a grid, through the technique finder. */
public class Solver {
    private final Grid grid;

    public Solver(Grid grid) { this.grid = grid; }

    public Grid getGrid() { return grid; }

    public void rebuildPotentialValues() {
        int[] c = Techniques.candidates(grid.values());
        for (int i = 0; i < 81; i++) {
            BitSet b = new BitSet(10);
            for (int d = 1; d <= 9; d++) if ((c[i] >> d & 1) != 0) b.set(d);
            grid.setCellPotentialValues(i, b);
        }
    }

    /** The simplest next hint from the candidates as they stand, not applied; null when none. */
    public Hint oneHint() {
        Techniques.Step s = Techniques.find(grid.values(), grid.candidateMasks(), Techniques.Kind.values());
        return s == null ? null : toHint(s);
    }

    /** The solution as a hint, or null when the puzzle has none or several. */
    public Hint bruteForceSolve() {
        int[] sol = Techniques.solution(grid.values());
        return sol == null ? null : new SolutionHint(sol);
    }

    /** The rated steps of a full solve: each step is its own rule, with the count 1. */
    public Map<Rule, Integer> solve(Asker asker) {
        Map<Rule, Integer> map = new LinkedHashMap<>();
        // The ratings come only from the few plain Techniques kinds plus a brute-force placement,
        // not from SudokuExplainer's full set of techniques, so they can differ from the
        // library's.
        for (Techniques.Step s : Techniques.solve(grid.values(), Techniques.Kind.values()))
            map.put(new Rule(s.kind.title, s.rating), 1);
        return map;
    }

    static Hint toHint(Techniques.Step s) {
        Rule rule = new Rule(s.kind.title, s.rating);
        if (s.cell >= 0)
            return new DirectHint(rule, s.house >= 0 ? Grid.Region.of(s.house) : null, Grid.getCell(s.cell), s.value) {
                @Override public String toHtml(Grid grid) { return html(s, this); }
            };
        Map<Cell, BitSet> removable = new LinkedHashMap<>();
        for (int[] e : s.eliminations) removable.computeIfAbsent(Grid.getCell(e[0]), k -> new BitSet(10)).set(e[1]);
        Grid.Region r1 = s.house >= 0 ? Grid.Region.of(s.house) : null, r2 = s.house2 >= 0 ? Grid.Region.of(s.house2) : null;
        return new IndirectHint(rule, removable, r1, r2) {
            @Override public Cell[] getSelectedCells() {
                return s.cells.stream().map(Grid::getCell).toArray(Cell[]::new);
            }

            @Override public Map<Cell, BitSet> getGreenPotentials(Grid grid, int viewNum) {
                Map<Cell, BitSet> map = new LinkedHashMap<>();
                for (int c : s.cells) {
                    BitSet b = new BitSet(10);
                    for (int d : s.digits)
                        if (grid == null || grid.getCellPotentialValues(c).get(d)) b.set(d);
                    map.put(Grid.getCell(c), b);
                }
                return map;
            }

            @Override public String toHtml(Grid grid) { return html(s, this); }
        };
    }

    private static String html(Techniques.Step s, Hint hint) {
        String name = s.kind.title.replace(" ", "").replace("-", "") + ".html";
        StringBuilder cells = new StringBuilder(), digits = new StringBuilder(), result = new StringBuilder();
        for (int c : s.cells) cells.append(cells.length() > 0 ? ", " : "").append(Grid.getCell(c));
        for (int d : s.digits) digits.append(digits.length() > 0 ? ", " : "").append(d);
        if (s.cell >= 0) result.append(Grid.getCell(s.cell)).append(" = ").append(s.value);
        for (int[] e : s.eliminations) result.append(result.length() > 0 ? ", " : "").append(Grid.getCell(e[0])).append(" \u2260 ").append(e[1]);
        List<String> args = List.of(s.kind.title, cells.toString(), digits.toString(),
            s.house >= 0 ? Grid.Region.of(s.house).toString() : "", s.house2 >= 0 ? Grid.Region.of(s.house2).toString() : "", result.toString());
        String html = HtmlLoader.loadHtml(hint, name);
        for (int i = 0; i < args.size(); i++) html = html.replace("{" + i + "}", args.get(i));
        return html;
    }
}
