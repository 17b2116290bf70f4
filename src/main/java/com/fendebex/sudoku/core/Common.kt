package com.fendebex.sudoku.core

/**
 * The houses of a 9x9 grid as cell-index groups.
 */
object Common {
    /**
     * Block b starts at row b/3*3 and column b%3*3; e.g. block 4, i 0 is cell (3+0)*9+3+0 = 30.
     */
    val BLOCKS = Array(9) { b -> IntArray(9) { i -> (b / 3 * 3 + i / 3) * 9 + b % 3 * 3 + i % 3 } }
    val LINES = Array(9) { r -> IntArray(9) { i -> r * 9 + i } }
    val COLS = Array(9) { c -> IntArray(9) { i -> i * 9 + c } }
}
