// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

/**
 * A chain of candidate nodes. A node packs cell (bits 0-6), candidate (7-10), strong link (11),
 * node type (12-13) and ALS index (14 up). The stand-in's techniques make no chains.
 */
public class Chain {
    private int start, end;
    private int[] chain;

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public int[] getChain() { return chain; }
    public int getNodeType(int i) { return getSNodeType(chain[i]); }

    public static int getSCellIndex(int node) { return Math.abs(node) & 0x7F; }
    public static int getSCellIndex2(int node) { return -1; }
    public static int getSCellIndex3(int node) { return -1; }
    public static int getSCandidate(int node) { return Math.abs(node) >> 7 & 0xF; }
    public static boolean isSStrong(int node) { return (Math.abs(node) >> 11 & 1) != 0; }
    public static int getSNodeType(int node) { return Math.abs(node) >> 12 & 3; }
    public static int getSAlsIndex(int node) { return Math.abs(node) >> 14; }
}
