// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

import diuf.sudoku.solver.Techniques;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** One step of a solution, from the shared technique finder. */
public class SolutionStep {
    private final SolutionType type;
    final Techniques.Step step;
    private final List<Candidate> candidatesToDelete = new ArrayList<>();

    SolutionStep(Techniques.Step step) {
        this.step = step;
        this.type = SolutionType.of(step.kind);
        for (int[] e : step.eliminations) candidatesToDelete.add(new Candidate(e[0], e[1]));
    }

    public SolutionType getType() { return type; }
    public List<Integer> getIndices() { return step.cells; }
    public List<Integer> getValues() { return step.digits; }
    public List<Candidate> getCandidatesToDelete() { return candidatesToDelete; }
    /**
     * Fins, endo fins, cannibalistic candidates, colour candidates, chains and ALS indices are
     * always empty, 0 or -1 in this stub, whereas HoDoKu's SolutionStep returns the lists that its
     * fish, colouring, chain and ALS steps fill.
     */
    public List<Candidate> getFins() { return Collections.emptyList(); }
    public List<Candidate> getEndoFins() { return Collections.emptyList(); }
    public List<Candidate> getCannibalistic() { return Collections.emptyList(); }
    public Map<Integer, Integer> getColorCandidates() { return Collections.emptyMap(); }
    public List<Chain> getChains() { return Collections.emptyList(); }
    public int getChainAnz() { return 0; }
    public int getAlsIndex(int index, int chainIndex) { return -1; }

    private static String cell(int i) { return "r" + (i / 9 + 1) + "c" + (i % 9 + 1); }

    private static String join(List<?> list, String sep) {
        StringBuilder sb = new StringBuilder();
        for (Object o : list) sb.append(sb.length() > 0 ? sep : "").append(o);
        return sb.toString();
    }

    /** 0: the name; 1: the name with its digits; 2: the full step with cells and results. */
    public String toString(int art) {
        String name = type.getStepName();
        if (art == 0) return name;
        String digits = join(step.digits, ",");
        if (art == 1) return name + ": " + digits;
        List<String> cells = new ArrayList<>();
        for (int c : step.cells) cells.add(cell(c));
        StringBuilder result = new StringBuilder();
        if (step.cell >= 0) result.append(cell(step.cell)).append("=").append(step.value);
        for (Candidate c : candidatesToDelete) result.append(result.length() > 0 ? ", " : "").append(cell(c.getIndex())).append(" \u2260 ").append(c.getValue());
        return name + ": " + digits + " in " + join(cells, ",") + " =&gt; " + result;
    }

    @Override public String toString() { return toString(2); }
}
