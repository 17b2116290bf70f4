// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

/** The game modes; the app solves in LEARNING mode only. */
public enum GameMode { LEARNING }
