/*
 * Puzzle sources that Engine.genSudoku chooses among. @Keep stops shrinking from removing or
 * renaming them.
 */
package com.fendebex.sudoku.core

import androidx.annotation.Keep

@Keep
enum class GenSource {
    DATA,
    JNI,
    JAVA_DIFF1,
    JAVA_DIFF2,
    TOP500,
    KROPKI,
    GREATER_THAN,
    CONSECUTIVE,
    ARROW,
    ODD_EVEN,
    XV,
}
