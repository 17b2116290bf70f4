/*
 * Finds Sudoku solutions by depth-first search over per-cell candidate bitmasks, where bit d means
 * digit d is still possible. solve builds the masks and calls recursive, which prunes with the
 * constraints until nothing changes, rejects broken states, records a solution when every cell has
 * one candidate, and otherwise branches on the cell with the fewest candidates. Found grids
 * accumulate in solutions, and the search stops once solutionCnt of them exist. printPotential
 * renders masks as a 9×9 text grid.
 */
package com.fendebex.sudoku.core

import com.fendebex.common.cardinality
import com.fendebex.common.clear
import com.fendebex.common.getBit
import com.fendebex.common.nextSetBit
import com.fendebex.common.setBit
import kotlin.math.absoluteValue
import kotlin.math.max

class BruteForceSolver(
    val sudoku: VariantSudoku,
    private val solutionCnt: Int = 1
) {
    val solutions: MutableList<IntArray> = mutableListOf()

    fun solve() {
        val grid = sudoku.copyGrid()
        val potential = grid.map {
            if (it <= 0)
                // 1022 has bits 1 through 9 set, so an empty cell may take any digit; a given
                // digit d becomes 1 shl d, e.g. 5 becomes 32.
                1022
            else
                1 shl it
        }.toIntArray()
        // A filled grid that breaks a constraint has no solution; a valid one is recorded by
        // recursive like any other.
        if (suc(potential) && !matchConstraint(potential)) {
            return
        }
        printPotential(potential)
        recursive(potential, 0)
        if (solutions.size == 0) {
            println("No Solution")
        } else if (solutions.size > 1) {
            // This prints the starting masks, not either solution.
            println(printPotential(potential))
            println("multi solution:" + grid2Str(solutions[0]))
            println("multi solution:" + grid2Str(solutions[1]))
        }
    }

    private fun recursive(origin: IntArray, deep: Int): Boolean {
        // Working on a copy keeps this branch's pruning out of the caller's array, so the caller's
        // next digit starts from its own state.
        val potential = origin.copyOf()
        var cleared = clearPotential(potential)
        // Repeats until a full pass removes nothing, because one removal can enable another.
        while (cleared) {
            cleared = clearPotential(potential)
        }
        if (!matchConstraint(potential)) {
            log("no matchConstraint for current ${deep}${printPotential(potential)}")
            return false
        }
        if (suc(potential)) {
            solutions.add(potential.map { it.nextSetBit(0) }.toIntArray())
            log("find one solution:${deep} \n${printPotential(potential)}")
            // Returning true unwinds every level; with the default solutionCnt of 1 the first
            // solution ends the search, while 2 keeps searching so a second solution reveals a
            // non-unique puzzle.
            return solutions.size == solutionCnt
        }
        val least = findLeast(potential)
        printPotential(potential)
        log("least == $least == deep $deep")
        if (least < 0) {
            log("no solution for current ${least}${printPotential(potential)}")
            return false
        }
        val value = potential[least]
        // Digits are tried in ascending order; each accepted one reduces the cell's mask to that
        // single bit before descending.
        for (i in 1..9) {
            if (value.getBit(i) && matchConstraint(least, i, potential)) {
                potential.clear(least)
                potential.setBit(least, i)
                if (recursive(potential, deep + 1)) {
                    return true
                }
            }
        }
        log("no solution for current ${least}${printPotential(potential)}")
        return false
    }

    private fun matchConstraint(index: Int, value: Int, potential: IntArray): Boolean {
        // Unresolved cells map to 0, so constraints see them as empty.
        val grid = potential.map { value(it) }.toIntArray()
        return sudoku.allConstraint().all { it.match(grid, index, value) }
    }

    private fun matchConstraint(potential: IntArray): Boolean {
        // A cell left with no candidate can never be filled, so the state is dead.
        if (potential.any { it.cardinality() == 0 }) {
            return false
        }
        val grid = potential.map { value(it) }.toIntArray()
        return sudoku.allConstraint().all { it.match(grid) }
    }

    private fun suc(potential: IntArray): Boolean {
        return potential.all { it.cardinality() == 1 }
    }

    /**
     * First propagates every single-candidate cell's digit to each constraint, then runs each
     * constraint's general pruning; the array changes during the loop, so a cell solved earlier in
     * the pass can be propagated later in the same pass.
     */
    private fun clearPotential(potential: IntArray): Boolean {
        var cleared = false
        potential.forEachIndexed { index, value ->
            if (value.cardinality() == 1) {
                val v = value.nextSetBit(0)
                sudoku.allConstraint().forEach {
                    // Boolean or evaluates both sides, so every constraint runs even after one has
                    // reported a removal.
                    cleared = cleared or it.clearPotential(potential, index, v)
                }
            }
        }
        sudoku.allConstraint().forEach {
            cleared = cleared or it.clearPotential(potential)
        }
        return cleared
    }

    private fun value(bitSet: Int): Int {
        return if (bitSet.cardinality() == 1) {
            bitSet.nextSetBit(0)
        } else {
            0
        }
    }

    /**
     * Picks the earliest cell with the smallest candidate count above 1 and below 9, e.g. counts
     * [1,3,2,2] give index 2; if every open cell has all 9 candidates it falls back to the first
     * cell with more than one, and -1 means none is open.
     */
    private fun findLeast(potential: IntArray): Int {
        val cardinality = potential.map { it.cardinality() }
        var first = -1 to 9
        cardinality.forEachIndexed { index, value ->
            if (value > 1 && value < first.second) {
                first = index to value
            }
        }
        if (first.first < 0) {
            for (i in potential.indices) {
                if (potential[i].cardinality() > 1) {
                    return i
                }
            }
            return -1
        } else {
            return first.first
        }
    }

    fun grid2Str(grid: IntArray): String {
        // Digits are joined with no separator, one character per cell; absoluteValue prints
        // negative entries as their digit.
        return grid.joinToString("") { it.absoluteValue.toString() }
    }

    private fun printPotential(potential: IntArray): String {
        val list = potential.indices.map { " " + printBitSet(potential[it]) + " "}
        // Each column is padded to its widest entry so the rows line up.
        val w = IntArray(9)
        for (i in 0 until 9) {
            for (j in 0 until 9) {
                w[j] = max(list[i * 9 + j].length, w[j])
            }
        }

        var print = printLine(w, '.', '.')
        for (i in 0 until 9) {
            for (j in 0 until 9) {
                if (j == 0 || j == 3 || j == 6){
                    print += '|'
                }
                print += list[i * 9 + j] + " ".repeat(w[j] - list[i * 9 + j].length)
            }

            print += '|'
            print += '\n'
            if (i == 2 || i == 5) {
                print += printLine(w, ':', '+')
            }
        }
        print += printLine(w, '\'', '\'')
        log(print)
        return print
    }

    private fun printLine(length: IntArray, flag1: Char, flag2: Char): String {
        var print = ""
        print += flag1
        // Each dash run spans the summed widths of one three-column box.
        print += "-".repeat(length[0] + length[1] + length[2])
        print += flag2
        print += "-".repeat(length[3] + length[4] + length[5])
        print += flag2
        print += "-".repeat(length[6] + length[7] + length[8])
        print += flag1
        print += '\n'
        return print
    }

    private fun printBitSet(bitSet: Int): String {
        val strings = (1..9).map {
            if (bitSet.getBit(it))
                it
            else 0
        }
        // Lists the set digits, e.g. bits 2 and 5 give "25"; an empty mask gives "".
        return strings.filter { it > 0 }.joinToString("")
    }

    private fun log(str: String) {
    }
}
