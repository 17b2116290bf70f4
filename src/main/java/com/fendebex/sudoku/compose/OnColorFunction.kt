package com.fendebex.sudoku.compose

import androidx.compose.ui.graphics.Color

/**
 * Forwards the chosen color to the view model.
 */
class OnColorFunction(private val viewModel: LinkViewModel) : (Color) -> Unit {
    override fun invoke(color: Color) {
        viewModel.onColor(color)
    }
}
