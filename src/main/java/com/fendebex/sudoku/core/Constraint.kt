package com.fendebex.sudoku.core

/**
 * A rule over a group of cells. Grids hold one digit per cell, 0 for a cell not yet decided;
 * potentials hold one candidate bit per digit.
 */
open class Constraint(val cell: IntArray, val type: ConstraintType) {
    // StrictKropki builds plain dot constraints; they follow the rule of BlackDot/WhiteDot.
    private val dot: Constraint? by lazy {
        // Built once, on first use, and only for the two dot types.
        when (type) {
            ConstraintType.BlackDot -> BlackDot(cell)
            ConstraintType.WhiteDot -> WhiteDot(cell)
            else -> null
        }
    }

    /**
     * Constraints of any other plain type accept every grid.
     */
    open fun match(grid: IntArray, ignoreZero: Boolean): Boolean = dot?.match(grid, ignoreZero) ?: true

    /**
     * Empty cells are only skipped while the board is incomplete, so a full board is checked
     * strictly.
     */
    fun match(grid: IntArray): Boolean = match(grid, grid.any { it == 0 })

    /**
     * Tries value at index and always puts the old digit back. The emptiness test sees the trial
     * value, so filling the last empty cell is checked strictly.
     */
    fun match(grid: IntArray, index: Int, value: Int): Boolean {
        val old = grid[index]
        grid[index] = value
        val ret = match(grid)
        grid[index] = old
        return ret
    }

    /**
     * Prunes candidates that can never satisfy the rule; returns true when anything changed.
     */
    open fun clearPotential(potential: IntArray): Boolean = dot?.clearPotential(potential) ?: false

    /**
     * Prunes candidates after cell idx was fixed to value.
     */
    open fun clearPotential(potential: IntArray, idx: Int, value: Int): Boolean =
        dot?.clearPotential(potential, idx, value) ?: false
}
