/*
 * Holds generation settings and maps the diff level to a difficulty name string or a Difficulty
 * value, with any unknown level falling back to the simplest.
 */
package com.fendebex.sudoku.core

data class Config (
    val source : GenSource = GenSource.DATA,
    val r: Int = 3,
    val c: Int = 3,
    val jigsaw: Boolean = false,
    val killer: Boolean = false,
    val seed: Long = System.currentTimeMillis(),
    val minDiff: Double = 0.0,
    val maxDiff: Double = 5.0,
    val level1: Int = 0,
    val level2: Int = 0,
    val diff: Int = 0,
    val x: Boolean = false,
    val data: String = ""
) {

    fun diffJni() : String {
        return when (diff) {
            0 -> "DIFF_SIMPLE"
            1 -> "DIFF_INTERSECT"
            2 -> "DIFF_SET"
            // Level 3 picks one of two names at random on each call, so repeated calls may differ.
            3 -> listOf("DIFF_EXTREME", "DIFF_RECURSIVE").random()
            else -> "DIFF_SIMPLE"
        }
    }

    fun diffJavaDiff1() : Difficulty {
        return when (diff) {
            0 -> Difficulty.Level0
            1 -> Difficulty.Level1
            2 -> Difficulty.Level2
            3 -> Difficulty.Level3
            else -> Difficulty.Level0
        }
    }
}
