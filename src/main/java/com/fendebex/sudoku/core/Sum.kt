/*
 * Keeps a group of cells summing to a fixed total and trims their candidate bitmasks. match checks
 * placed digits, with ignoreZero allowing a partial total up to the sum. clearBySum is shared with
 * Sum2, which calls it once its target is known, and returns whether any candidate was removed.
 */
package com.fendebex.sudoku.core

import com.fendebex.common.bitSet
import com.fendebex.common.cardinality
import com.fendebex.common.clear
import com.fendebex.common.nextSetBit
import com.fendebex.common.setBit

class Sum(cell: IntArray, val sum: Int) :
    Constraint(cell, ConstraintType.SUM) {

    override fun match(grid: IntArray, ignoreZero: Boolean): Boolean {
        var s = 0
        for (cid in cell) {
            s += grid[cid]
        }
        return if (ignoreZero) s<=sum else s == sum
    }

    override fun clearPotential(potential: IntArray): Boolean {
        return clearBySum(potential, cell, sum)
    }

    companion object {
        fun clearBySum(potential: IntArray, cell: IntArray, sum: Int): Boolean {
            var modified = false
            // solved adds up the cells already down to one candidate; if it exceeds sum the group
            // is broken and nothing is trimmed.
            val solved = cell.map { potential[it] }.filter { it.cardinality() == 1 }.map { it.nextSetBit(0) }.sum()
            if (solved > sum) return false
            if (sum - solved < 9) {
                // no unsolved cell can exceed sum-solved
                for (cid in cell.filter { potential[it].cardinality() > 1 }) {
                    val pv = potential[cid]
                    // E.g. sum 10 with solved 7 leaves 3, so candidates 4 and up are cleared from
                    // each unsolved cell.
                    if (pv.nextSetBit(sum - solved + 1) > 0) {
                        potential.clear(cid, sum - solved + 1, 30)
                        modified = true
                    }
                }
            }
            var known = 0
            var idx1 = -1
            var idx2 = -1
            var unknown = 0
            for (i in cell) {
                if (potential[i].cardinality() == 1) known += potential[i].nextSetBit(0)
                else {
                    unknown += 1
                    if (unknown == 1) idx1 = i
                    else if (unknown == 2) idx2 = i
                }
            }
            // A single open cell must hold exactly the remainder, when it lies in 1..9.
            if (unknown == 1 && sum > known && sum - known <= 9) {
                potential.clear(idx1)
                potential.setBit(idx1, sum - known)
                modified = true
            } else if (unknown == 2) {
                val check = { v1: Int, v2: Int ->
                    v1 + v2 == sum - known
                }
                val pv1 = potential[idx1]
                val pv2 = potential[idx2]
                for (v1 in pv1.bitSet()) {
                    if (! pv2.bitSet().any{ v2 -> check(v1, v2)}) {
                        potential.clear(idx1, v1)
                        modified = true
                    }
                }
                for (v2 in pv2.bitSet()) {
                    if (! pv1.bitSet().any{ v1 -> check(v1, v2)}) {
                        potential.clear(idx2, v2)
                        modified = true
                    }
                }
            }
            return modified
        }
    }
}
