// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

import java.awt.Color;

/** The step table and the hint colours. */
public class Options {
    /** Only the techniques the stand-in can find, easiest first; all enabled. */
    public static final StepConfig[] DEFAULT_SOLVER_STEPS = {
        new StepConfig(SolutionType.HIDDEN_SINGLE, SolutionCategory.SINGLES, 100, true),
        new StepConfig(SolutionType.NAKED_SINGLE, SolutionCategory.SINGLES, 200, true),
        new StepConfig(SolutionType.LOCKED_PAIR, SolutionCategory.SUBSETS, 300, true),
        new StepConfig(SolutionType.LOCKED_TRIPLE, SolutionCategory.SUBSETS, 400, true),
        new StepConfig(SolutionType.LOCKED_CANDIDATES_1, SolutionCategory.INTERSECTIONS, 500, true),
        new StepConfig(SolutionType.LOCKED_CANDIDATES_2, SolutionCategory.INTERSECTIONS, 600, true),
        new StepConfig(SolutionType.NAKED_PAIR, SolutionCategory.SUBSETS, 700, true),
        new StepConfig(SolutionType.X_WING, SolutionCategory.BASIC_FISH, 800, true),
        new StepConfig(SolutionType.HIDDEN_PAIR, SolutionCategory.SUBSETS, 900, true),
        new StepConfig(SolutionType.NAKED_TRIPLE, SolutionCategory.SUBSETS, 1000, true),
        new StepConfig(SolutionType.HIDDEN_TRIPLE, SolutionCategory.SUBSETS, 1100, true),
        new StepConfig(SolutionType.BRUTE_FORCE, SolutionCategory.LAST_RESORT, 9999, true),
    };
    public static final DifficultyLevel[] DEFAULT_DIFFICULTY_LEVELS = {
        new DifficultyLevel("Incomplete", 0), new DifficultyLevel("Easy", 800),
        new DifficultyLevel("Medium", 1000), new DifficultyLevel("Hard", 1600),
        new DifficultyLevel("Unfair", 1800), new DifficultyLevel("Extreme", Integer.MAX_VALUE),
    };
    private static final Options INSTANCE = new Options();

    private final StepConfig[] solverSteps = copyStepConfigs(DEFAULT_SOLVER_STEPS, false, false, false, false);

    public static Options getInstance() { return INSTANCE; }

    /** The live step table. */
    public StepConfig[] getSolverSteps() { return solverSteps; }

    /**
     * The four flags are ignored in this stub, so the copy always keeps the source order and
     * length; HoDoKu's copyStepConfigs uses them to sort the steps and to leave out or add its
     * last two steps.
     */
    public StepConfig[] copyStepConfigs(StepConfig[] src, boolean noLastTwo, boolean addLastTwo, boolean noSort, boolean sortProgress) {
        StepConfig[] out = new StepConfig[src.length];
        for (int i = 0; i < src.length; i++) out[i] = src[i].copy();
        return out;
    }

    /**
     * Each colour getter here returns a fixed new Color, where HoDoKu's Options returns the colour
     * settings the user can change.
     */
    public Color getCandidateColor() { return new Color(100, 100, 100); }
    public Color getHintCandidateColor() { return new Color(0, 0, 0); }
    public Color getHintCandidateBackColor() { return new Color(63, 218, 101); }
    public Color getHintCandidateDeleteColor() { return new Color(0, 0, 0); }
    public Color getHintCandidateDeleteBackColor() { return new Color(255, 118, 132); }
    public Color getHintCandidateFinColor() { return new Color(0, 0, 0); }
    public Color getHintCandidateFinBackColor() { return new Color(127, 187, 255); }
    public Color getHintCandidateEndoFinColor() { return new Color(0, 0, 0); }
    public Color getHintCandidateEndoFinBackColor() { return new Color(216, 178, 255); }
    public Color getHintCandidateCannibalisticColor() { return new Color(0, 0, 0); }
    public Color getHintCandidateCannibalisticBackColor() { return new Color(235, 0, 0); }
    public Color getArrowColor() { return new Color(255, 0, 0); }
    public Color[] getHintCandidateAlsColors() { return new Color[]{Color.BLACK}; }
    public Color[] getHintCandidateAlsBackColors() { return new Color[]{new Color(197, 232, 140), new Color(255, 203, 203)}; }
    public Color[] getColoringColors() { return new Color[]{new Color(255, 192, 89), new Color(247, 222, 143), new Color(177, 165, 243), new Color(216, 208, 250)}; }
}
