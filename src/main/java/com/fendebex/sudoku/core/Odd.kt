/*
 * Restricts a set of cells to odd values. match checks the values already in the grid, and
 * clearPotential removes candidates from each cell's bitmask and reports whether anything changed.
 */
package com.fendebex.sudoku.core

import com.fendebex.common.intersects

class Odd(cell: IntArray) : Constraint(cell, ConstraintType.ODD) {
    override fun match(grid: IntArray, ignoreZero: Boolean): Boolean {
        // Without ignoreZero an empty cell (value 0) fails the check, so this branch only passes
        // on fully filled cells.
        if (!ignoreZero) {
            for (i in cell) {
                if (grid[i] % 2 != 1) {
                    return false
                }
            }
        } else {
            // empty cells (value 0) are skipped
            val withNoZeroRet = cell.map { grid[it] }.filter { it > 0 }.all { it % 2 == 1 }
            if (!withNoZeroRet) {
                return false
            }
        }
        return true
    }

    override fun clearPotential(potential: IntArray): Boolean {
        var changed = false
        for (i in cell) {
            // The flag is set only for cells with at least one bit of the 0x5555 mask; clearing
            // those bits keeps just the 0xaaaa bits.
            if (potential[i].intersects(0x5555)) {
                potential[i] = potential[i] and 0xaaaa
                changed = true
            }
        }
        return changed
    }
}
