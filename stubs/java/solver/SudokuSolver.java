// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package solver;

import java.util.ArrayList;
import java.util.List;
import sudoku.DifficultyLevel;
import sudoku.GameMode;
import sudoku.Options;
import sudoku.SolutionStep;
import sudoku.StepConfig;
import sudoku.Sudoku2;

/** Solves with the enabled steps of a step table, in table order. */
public class SudokuSolver {
    private final List<SolutionStep> steps = new ArrayList<>();

    public List<SolutionStep> getSteps() { return steps; }

    /** Solves sudoku in place and sets its level and score; true when it was solved. */
    public boolean solve(DifficultyLevel maxLevel, Sudoku2 sudoku, boolean rejectTooLowScore, Object progress,
                         boolean singlesOnly, StepConfig[] stepConfigs, GameMode gameMode) {
        steps.clear();
        if (!sudoku.isSolutionSet()) return false;
        SolutionStep step;
        int score = 0;
        while ((step = next(sudoku, stepConfigs, singlesOnly)) != null) {
            doStep(sudoku, step);
            steps.add(step);
            // Scores index / 10 per step, so a step at index 800 adds 80; HoDoKu instead adds each
            // step's configured base score.
            score += step.getType().getStepConfig().getIndex() / 10;
        }
        for (int v : sudoku.getValues()) if (v == 0) return false;
        sudoku.setScore(score);
        DifficultyLevel[] levels = Options.DEFAULT_DIFFICULTY_LEVELS;
        int i = 1;
        while (i < levels.length - 1 && levels[i].getMaxScore() < score) i++;
        sudoku.setLevel(levels[i]);
        return true;
    }

    /** The next step of the live step table, not applied; null when the grid is full. */
    public SolutionStep getHint(Sudoku2 sudoku, boolean singlesOnly) {
        return next(sudoku, Options.getInstance().getSolverSteps(), singlesOnly);
    }

    public void doStep(Sudoku2 sudoku, SolutionStep step) { sudoku.applyStep(step); }

    private SolutionStep next(Sudoku2 sudoku, StepConfig[] configs, boolean singlesOnly) {
        int[] values = sudoku.getValues();
        boolean open = false;
        for (int v : values) open |= v == 0;
        if (!open) return null;
        return sudoku.findStep(configs, singlesOnly);
    }
}
