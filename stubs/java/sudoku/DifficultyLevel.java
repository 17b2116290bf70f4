// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

/** A difficulty band: steps rated up to maxScore belong to it. */
public class DifficultyLevel {
    private final int ordinal;
    private final String name;
    private final int maxScore;
    public DifficultyLevel(int ordinal, String name, int maxScore) { this.ordinal = ordinal; this.name = name; this.maxScore = maxScore; }
    public int getOrdinal() { return ordinal; }
    public String getName() { return name; }
    public int getMaxScore() { return maxScore; }
    @Override public String toString() { return name; }
}
