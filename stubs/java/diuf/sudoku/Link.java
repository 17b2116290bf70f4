// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku;

/** A link from one candidate to another. The stand-in's techniques make no links. */
public final class Link {
    private Cell srcCell, dstCell;
    private int srcValue, dstValue;
    public Cell getSrcCell() { return srcCell; }
    public int getSrcValue() { return srcValue; }
    public Cell getDstCell() { return dstCell; }
    public int getDstValue() { return dstValue; }
}
