// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku;

/** A link from one candidate to another. */
public final class Link {
    private final Cell srcCell, dstCell;
    private final int srcValue, dstValue;
    public Link(Cell srcCell, int srcValue, Cell dstCell, int dstValue) {
        this.srcCell = srcCell; this.srcValue = srcValue; this.dstCell = dstCell; this.dstValue = dstValue;
    }
    public Cell getSrcCell() { return srcCell; }
    public int getSrcValue() { return srcValue; }
    public Cell getDstCell() { return dstCell; }
    public int getDstValue() { return dstValue; }
}
