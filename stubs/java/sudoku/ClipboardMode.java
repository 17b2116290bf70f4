// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

/** Text forms of a grid. */
public enum ClipboardMode { CLUES_ONLY, CLUES_ONLY_FORMATTED, VALUES_ONLY, VALUES_ONLY_FORMATTED, PM_GRID, PM_GRID_WITH_STEP, LIBRARY }
