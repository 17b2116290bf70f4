// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

/** A candidate digit in a cell. */
public class Candidate {
    private final int index, value;
    public Candidate(int index, int value) { this.index = index; this.value = value; }
    public int getIndex() { return index; }
    public int getValue() { return value; }
}
