package com.fendebex.sudoku.compose

/**
 * Forwards the chosen option name to the view model.
 */
class OnOptionFunction(private val viewModel: LinkViewModel) : (String) -> Unit {
    override fun invoke(option: String) {
        viewModel.onOption(option)
    }
}
