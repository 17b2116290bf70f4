package com.fendebex.sudoku.compose

import androidx.compose.runtime.Composer

class ThemeContent(private val content: (Composer, Int) -> Unit) : (Composer, Int) -> Unit {
    /**
     * Always passes 0 as the changed flags, whatever the caller gave.
     */
    override fun invoke(composer: Composer, changed: Int) {
        content(composer, 0)
    }
}
