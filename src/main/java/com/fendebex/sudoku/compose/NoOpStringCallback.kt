package com.fendebex.sudoku.compose

/**
 * Callback that ignores its argument.
 */
object NoOpStringCallback : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
