/*
 * Keeps the listed cells holding different values. It does this both as a check on a filled grid
 * and by pruning candidate bitmasks, which it reads and writes through the common bit helpers.
 */
package com.fendebex.sudoku.core

import com.fendebex.common.cardinality
import com.fendebex.common.clear
import com.fendebex.common.getBit
import com.fendebex.common.setBit

class DistinctConstraint(cell: IntArray) : Constraint(cell, ConstraintType.Distinct) {
    override fun match(grid: IntArray, ignoreZero: Boolean): Boolean {
        // With ignoreZero set, empty cells are skipped, so several zeros are not counted as
        // duplicates. Without it, two zeros fail the check.
        val set: HashSet<Int> = HashSet()
        for (i in cell) {
            if (ignoreZero && grid[i] == 0) {
                continue
            }
            if (set.contains(grid[i])) {
                return false
            }
            set.add(grid[i])
        }
        return true
    }

    /**
     * Hidden-single pass: for each digit 1..9 it counts the group cells that still have that
     * candidate. For example, if digit 4 remains only in the cell with candidates {2,4,7}, that
     * cell is cut down to {4}.
     */
    override fun clearPotential(potential: IntArray): Boolean {
        var modify = false
        for (i in 1..9) {
            var idx = -1
            var cnt = 0
            for (p in cell) {
                if (potential.getBit(p, i)) {
                    cnt++
                    if (cnt > 1) {
                        continue
                    }
                    idx = p
                }
            }
            if (cnt == 1) {
                // this number only exist in one potential grid
                // leave only this number
                if (potential.cardinality(idx) > 1) {
                    potential.clear(idx)
                    potential.setBit(idx, i)
                    modify = true
                }
            }
        }
        return modify
    }

    override fun clearPotential(
        potential: IntArray,
        idx: Int,
        value: Int,
    ): Boolean {
        // A value placed outside this group says nothing about these cells.
        if (idx !in cell) {
            return false
        }
        var modify = false
        for (p in cell) {
            // Cells with at most one candidate are skipped, so a solved cell never loses its last
            // candidate.
            if (potential.cardinality(p) <= 1) {
                continue
            }
            if (potential.getBit(p, value)) {
                potential.clear(p, value)
                modify = true
            }
        }
        return modify
    }
}
