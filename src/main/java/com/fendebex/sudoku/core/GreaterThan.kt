/*
 * Builds a greater-than sudoku from one line of the bundled "sudoku2" asset. level1 chooses a
 * block of 1000 lines and an offset, and level2 or level22 choose the line inside that block. The
 * chosen index is stored in super.level22. The line's digits fill grid with 81 cell values and
 * feed addConstraint, which turns codes 1 and 2 into Greater and Less constraints between
 * neighbouring cells.
 */
package com.fendebex.sudoku.core

import android.content.Context

import com.fendebex.common.AssetsFileUtils

import kotlin.random.Random

class GreaterThan(ctx: Context, level1: Int, level2: Int, level22: Int = -1): VariantSudoku(level1, level2) {
    init {
        // 按照比较符个数最大数
        val maxLevel2 = mapOf(0 to 1000, 1 to 1000, 2 to 1000)[level1] ?: 1000
        val from = mapOf(0 to 0, 1 to 1000, 2 to 2000)[level1] ?: 0
        val value2 = mapOf(0 to 78, 1 to 87, 2 to 787)[level1] ?: 78

        // A saved level22 (0 or more) is the index only when level2 is negative. Otherwise a
        // negative level2 picks a random index, and a non-negative one is offset by value2 and
        // wrapped, e.g. level1 1, level2 20 gives (20+87)%1000 = 107.
        level22.let {
            super.level22 = if ((level2 < 0) && (level22 >= 0)) {
                level22
            } else if (level2 < 0){
                 Random.nextInt(maxLevel2)
            } else {
                 (level2 + value2) % maxLevel2
            }
        }
        val line = AssetsFileUtils.readLine(ctx, "sudoku2", super.level22 + from, 123.toByte(), true)
        val max = line[81].digitToInt()
        for (i in 82..<163) {
            var v = line[i].digitToInt()
            // A digit of 0 or less in the second block is replaced by the negated digit 82
            // characters earlier, which is the same cell's place in the first 81 characters.
            if (v <= 0) {
                v = -line[i - 82].digitToInt()
            }
            grid[i - 82] = v
        }
        // Characters 163 to 234 hold 8 codes per row, each pairing a cell with its right
        // neighbour; for example i 1, j 2 reads character 173 for cells 11 and 12. Characters 235
        // to 306 then pair each cell with the cell below it.
        for (i in 0..8) {
            for (j in 0..7) {
                addConstraint(line[i * 8 + 163 + j].digitToInt(), i * 9 + j, i * 9 + j + 1)
            }
        }
        for (i in 0..7) {
            for (j in 0..8) {
                addConstraint(line[i * 9 + 235 + j].digitToInt(), i * 9 + j, i * 9 + j + 9)
            }
        }
    }

    private fun addConstraint(value: Int, idx1: Int, idx2: Int) {
        // Any code other than 1 or 2 adds no constraint.
        when (value) {
            1 -> constraint.add(Greater(intArrayOf(idx1, idx2)))
            2 -> constraint.add(Less(intArrayOf(idx1, idx2)))
        }
    }

    override fun type(): Int {
        return 2
    }
}
