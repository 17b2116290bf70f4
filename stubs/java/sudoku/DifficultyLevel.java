// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

/** A difficulty band: steps rated up to maxScore belong to it. */
public class DifficultyLevel {
    private final String name;
    private final int maxScore;
    public DifficultyLevel(String name, int maxScore) { this.name = name; this.maxScore = maxScore; }
    public int getMaxScore() { return maxScore; }
    @Override public String toString() { return name; }
}
