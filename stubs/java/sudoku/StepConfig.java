// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

/** One row of the step table (plain fields: the app saves it with Gson). */
public class StepConfig {
    private SolutionType type;
    private SolutionCategory category;
    private int index;
    private boolean enabled;
    private boolean enabledTraining;

    public StepConfig() {}

    public StepConfig(SolutionType type, SolutionCategory category, int index, boolean enabled) {
        this.type = type; this.category = category; this.index = index; this.enabled = enabled;
    }

    public SolutionType getType() { return type; }
    public SolutionCategory getCategory() { return category; }
    public int getIndex() { return index; }
    public boolean isEnabled() { return enabled; }
    public boolean isEnabledTraining() { return enabledTraining; }
    public void setEnabledTraining(boolean enabledTraining) { this.enabledTraining = enabledTraining; }
    @Override public String toString() { return type.getStepName(); }

    StepConfig copy() {
        StepConfig c = new StepConfig(type, category, index, enabled);
        c.enabledTraining = enabledTraining;
        return c;
    }
}
