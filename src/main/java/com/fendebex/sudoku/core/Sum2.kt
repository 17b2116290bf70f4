/*
 * Ties a target cell to the sum of a group of cells, the target's own digit being the total. The
 * three-argument clearPotential reacts to one change: a placed target caps the cells, and a
 * changed cell raises the target's floor. The one-argument form hands off to Sum.clearBySum once
 * the target has a single candidate.
 */
package com.fendebex.sudoku.core

import com.fendebex.common.clear
import com.fendebex.common.cardinality
import com.fendebex.common.nextSetBit
import com.fendebex.common.setBit

class Sum2(cell:IntArray, val target:Int) :
    Constraint(cell, ConstraintType.SUM2) {

    override fun match(grid: IntArray, ignoreZero: Boolean): Boolean {
        // An empty target accepts any partial entry.
        if (grid[target] == 0 && ignoreZero) return true
        val sum = cell.sumBy { grid[it] }
        return if (ignoreZero && cell.any { grid[it] <= 0 }) sum<=grid[target]
            else sum==grid[target]

    }

    override fun clearPotential(potential: IntArray, idx: Int, value:Int): Boolean {
        var modified = false
        if (target == idx) {
            for (cid in cell) {
                val pv = potential[cid]
                // A placed target caps each cell, e.g. target 6 clears candidates 7 and up.
                if (pv.nextSetBit(value + 1) > 0) {
                    potential.clear(cid, value+1, 30)
                    modified = true
                }
            }
        } else if (idx in cell) {
            // sum adds each cell's smallest candidate, the least total the group can reach.
            val sum = cell.map{ potential[it] }.map{ it.nextSetBit(0) }.sum()
            val firstOne = potential[target].nextSetBit(0)
            if (1 <= firstOne && firstOne < sum) {
                // the target can't be below the sum of the cells' smallest candidates
                potential.clear(target, 0, sum)
                modified = true
            }
        }
        return modified
    }

    override fun clearPotential(potential: IntArray): Boolean {
        if (potential[target].cardinality()==0) return false
        if (potential[target].cardinality()==1) {
            return Sum.clearBySum(potential, cell, potential[target].nextSetBit(0))
        }
        var known = 0
        var unknown = 0
        var maxValue = 0
        for (cid in cell) {
            // maxValue adds each cell's smallest candidate, giving the lowest total the target can
            // take.
            maxValue += potential[cid].nextSetBit(0)
            if (potential[cid].cardinality()==1) known+=potential[cid].nextSetBit(0)
            else unknown+=1
        }
        // With every cell solved the target is fixed to their total; otherwise target candidates
        // below the lowest total are cleared, e.g. smallest candidates 2 and 4 remove those under
        // 6.
        return if (unknown==0) {
            potential.clear(target)
            potential.setBit(target, known); true
        } else if (potential[target].nextSetBit(0)>=maxValue) false
        else {
            potential.clear(target,0,maxValue); true
        }
    }

}
