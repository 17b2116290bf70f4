package com.fendebex.sudoku.compose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class ColorSelectAction(
    private val list: Array<Color>,
    private val index: Int,
    private val onColor: (Color) -> Unit,
    private val colorSelected: MutableState<Color>,
) : () -> Unit {
    /**
     * Stores the picked color before passing it on, so onColor sees the updated state.
     */
    override fun invoke() {
        colorSelected.value = list[index]
        onColor.invoke(colorSelected.value)
    }
}
