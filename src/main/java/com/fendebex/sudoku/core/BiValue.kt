/*
 * Models a rule on the two cells cell[0] and cell[1] whose allowed value pairs are decided by fn,
 * always called with the first cell's value first. match tests filled values, while both
 * clearPotential overloads prune candidate bitmasks in place and return whether any bit was
 * removed, so a caller can repeat them until nothing changes.
 */
package com.fendebex.sudoku.core

import com.fendebex.common.bitSet
import com.fendebex.common.cardinality
import com.fendebex.common.clear
import com.fendebex.common.nextSetBit

open class BiValue (
    cell: IntArray,
    type: ConstraintType,
    val fn: (a: Int, b: Int) -> Boolean
) : Constraint(cell, type) {
    override fun match(grid: IntArray, ignoreZero: Boolean): Boolean {
        // With ignoreZero, an unfilled cell (0) cannot break the pair, so partial grids pass.
        if (ignoreZero && (grid[cell[0]] == 0 || grid[cell[1]] == 0)) {
            return true
        }
        return fn(grid[cell[0]], grid[cell[1]])
    }

    override fun clearPotential(potential: IntArray): Boolean {
        // drop candidates of either cell that have no compatible candidate in the other cell
        val a = potential[cell[0]]
        val b = potential[cell[1]]
        // Pruning waits until both cells have more than one candidate; a single-candidate cell is
        // pruned against through the idx overload.
        if (a.cardinality() <= 1 || b.cardinality() <= 1) {
            return false
        }
        var cleared = false
        a.bitSet().forEach { av ->
            if (b.bitSet().none { bv -> fn(av, bv) }) {
                potential.clear(cell[0], av)
                cleared = true
            }
        }
        b.bitSet().forEach { bv ->
            if (a.bitSet().none { av -> fn(av, bv) }) {
                potential.clear(cell[1], bv)
                cleared = true
            }
        }
        return cleared
    }

    override fun clearPotential(potential: IntArray, idx: Int, value: Int): Boolean {
        // cell idx holds value: drop candidates of the other cell that are incompatible with it
        if (!cell.contains(idx)) {
            return false
        }
        val idxFirst = cell[0] == idx
        val otherIdx = if (idxFirst) cell[1] else cell[0]
        val otherValue = potential[otherIdx]
        var cleared = false
        if (otherValue.cardinality() > 1) {
            var i = otherValue.nextSetBit(0)
            while (i >= 0) {
                // Arguments keep cell order: for a black dot with 3 in cell[0] and candidates
                // {4,6} in cell[1], fn(3,4) fails, so 4 is cleared and 6 kept.
                if (!fn(
                        if (idxFirst) value else i,
                        if (idxFirst) i else value)) {
                    potential.clear(otherIdx, i)
                    cleared = true
                }
                i = otherValue.nextSetBit(i + 1)
            }
        }
        return cleared
    }

}
