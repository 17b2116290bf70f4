/*
 * Declares the SudokuConstraint class, which has no fields or methods.
 */
package com.fendebex.sudoku

class SudokuConstraint {
}
