// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku;

/** A cell of the 9x9 grid, equal by index. */
public final class Cell {
    private final int index;
    public Cell(int index) { this.index = index; }
    public int getIndex() { return index; }
    @Override public boolean equals(Object o) { return o instanceof Cell && ((Cell) o).index == index; }
    @Override public int hashCode() { return index; }
    @Override public String toString() { return "r" + (index / 9 + 1) + "c" + (index % 9 + 1); }
}
