package com.fendebex.sudoku.compose

class NumberCellAction(
    private val viewModel: LinkViewModel,
    private val pos: Int,
    private val idx: Int,
    private val from: Boolean,
) : () -> Unit {
    /**
     * Forwards a number tap; from tells whether it is a link's start or end number.
     */
    override fun invoke() {
        viewModel.onNumber(pos, idx, from)
    }
}
