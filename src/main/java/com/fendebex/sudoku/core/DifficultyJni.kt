/*
 * Difficulty levels, marked @Keep so that shrinking keeps the enum and its names intact.
 */
package com.fendebex.sudoku.core

import androidx.annotation.Keep

@Keep
enum class DifficultyJni {

    DIFF_SIMPLE,
    DIFF_INTERSECT,
    DIFF_SET,
    DIFF_EXTREME,
    DIFF_RECURSIVE,
}
