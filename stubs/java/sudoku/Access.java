// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

import diuf.sudoku.solver.Techniques;

/** Package bridge for the solver package of the stand-in. */
public final class Access {
    private Access() {}
    public static Techniques.Kind kind(SolutionType t) { return t.kind; }
    public static int[] masks(Sudoku2 s) { return s.masks(); }
    public static int[] solution(Sudoku2 s) { return s.solution(); }
    public static SolutionStep step(Techniques.Step s) { return new SolutionStep(s); }

    public static void apply(Sudoku2 s, SolutionStep step) {
        int[] m = s.masks();
        Techniques.apply(s.getValues(), m, step.step);
        s.setMasks(m);
    }
}
