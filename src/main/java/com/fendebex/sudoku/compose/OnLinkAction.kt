package com.fendebex.sudoku.compose

class OnLinkAction(
    private val viewModel: LinkViewModel,
    private val key: String,
) : () -> Unit {
    /**
     * Removes the link stored under this key.
     */
    override fun invoke() {
        viewModel.onLink(key)
    }
}
