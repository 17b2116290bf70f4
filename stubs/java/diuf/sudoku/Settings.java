// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku;

/** Global solver settings; getRevisedRating is there so that Kotlin's property syntax can set it. */
public final class Settings {
    private static final Settings INSTANCE = new Settings();
    private int revisedRating;
    public static Settings getInstance() { return INSTANCE; }
    public int getRevisedRating() { return revisedRating; }
    public void setRevisedRating(int revisedRating) { this.revisedRating = revisedRating; }
}
