/*
 * Restricts cells by bit parity: match checks placed values, and clearPotential masks candidate
 * bits.
 */
package com.fendebex.sudoku.core

import com.fendebex.common.intersects

class Even(cell: IntArray) : Constraint(cell, ConstraintType.EVEN) {
    override fun match(grid: IntArray, ignoreZero: Boolean): Boolean {
        // Zero is even, so empty cells pass in both branches. ignoreZero also drops negative
        // values before the check.
        if (!ignoreZero) {
            cell.forEach { i ->
                if (grid[i] % 2 != 0) {
                    return false
                }
            }
        } else {
            // empty cells (zero) are not checked
            cell.map { grid[it] }
                .filter { it > 0 }
                .forEach { it ->
                    if (it % 2 != 0) {
                        return false
                    }
                }
        }
        return true
    }

    override fun clearPotential(potential: IntArray): Boolean {
        var modify = false
        cell.forEach { i ->
            // even numbers in cage
            val hex5 = 0x5555
            val hexa = 0xAAAA
            if (potential[i].intersects(hexa)) {
                potential[i] = potential[i] and hex5
                modify = true
            }
        }
        return modify
    }
}
