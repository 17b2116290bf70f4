// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku;

import diuf.sudoku.solver.Techniques;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/** A 9x9 grid of values and candidate sets (bit d for digit d). */
public final class Grid {
    private static final Cell[] CELLS = new Cell[81];
    public static final int[][] visibleCellIndex = Techniques.PEERS;
    @SuppressWarnings("unchecked")
    public static final Set<Cell>[] visibleCellsSet = new Set[81];
    static {
        for (int i = 0; i < 81; i++) CELLS[i] = new Cell(i);
        for (int i = 0; i < 81; i++) {
            visibleCellsSet[i] = new HashSet<>();
            for (int p : visibleCellIndex[i]) visibleCellsSet[i].add(CELLS[p]);
        }
    }

    /** A house: regionTypeIndex 0 box, 1 row, 2 column. */
    public static final class Region {
        private final int regionTypeIndex, regionIndex;
        public Region(int regionTypeIndex, int regionIndex) { this.regionTypeIndex = regionTypeIndex; this.regionIndex = regionIndex; }
        public int getRegionTypeIndex() { return regionTypeIndex; }
        public int getRegionIndex() { return regionIndex; }
        /** From a house number of Techniques (0-8 boxes, 9-17 rows, 18-26 columns). */
        public static Region of(int house) { return new Region(house / 9, house % 9); }
        @Override public String toString() { return new String[]{"block", "row", "column"}[regionTypeIndex] + " " + (regionIndex + 1); }
    }

    private final int[] values = new int[81];
    private final BitSet[] potentials = new BitSet[81];

    public Grid() { for (int i = 0; i < 81; i++) potentials[i] = new BitSet(10); }

    public static Cell getCell(int index) { return CELLS[index]; }
    public void setCellValue(int index, int value) { values[index] = value; }
    public int getCellValue(int index) { return values[index]; }
    /** The stand-in keeps no givens apart from the values. */
    public void fixGivens() {}
    public BitSet getCellPotentialValues(int index) { return potentials[index]; }
    public void setCellPotentialValues(int index, BitSet bits) { potentials[index] = (BitSet) bits.clone(); }

    public int[] values() { return values.clone(); }
    public int[] candidateMasks() {
        int[] m = new int[81];
        for (int i = 0; i < 81; i++) if (values[i] == 0) { long[] l = potentials[i].toLongArray(); m[i] = l.length > 0 ? (int) l[0] & 0x3FE : 0; }
        return m;
    }
}
