// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

public enum GameMode { PLAYING, LEARNING, PRACTISING }
