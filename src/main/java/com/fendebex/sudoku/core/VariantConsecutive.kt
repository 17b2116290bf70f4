/*
 * Loads a consecutive-pair puzzle from one line of asset sudoku3, chosen by level1 and level2 or
 * by a saved level22. Characters 82..162 fill grid. The 144 flag digits after them add a
 * Consecutive constraint for each marked pair of side-by-side or stacked cells.
 */
package com.fendebex.sudoku.core

import android.content.Context
import com.fendebex.common.AssetsFileUtils
import kotlin.random.Random

class VariantConsecutive(ctx: Context, level1:Int, level2:Int, level22:Int = -1) : VariantSudoku(level1, level2) {

    override fun type(): Int {
        return 3
    }

    init {
        val base = mapOf(0 to 1000, 1 to 1000, 2 to 1000, 3 to 1000)[level1] ?:1000
        val midbase = mapOf(0 to 0, 1 to 1000, 2 to 2000, 3 to 3000)[level1] ?:0

        val startline = mapOf(0 to 22, 1 to 33, 2 to 44, 3 to 55)[level1] ?:22
        this.level22 = level22
        // A saved level22 (0 or more) survives only when level2 is negative; otherwise the line
        // is (level2 + startline) % base.
        if (level2 >=0 || this.level22 <0) {
            if (level2 <0) this.level22 = Random.nextInt(base)
            else this.level22 = (level2 + startline) % base
        }

        // Example: level1=2, level2=10 gives (10+44)%1000 + 2000 = 2054 as the index passed to
        // readLine.
        val lines = AssetsFileUtils.readLine(ctx, "sudoku3", this.level22 + midbase, 'X'.code.toByte(), true)
        lines[81].digitToInt()
        var pos = 82
        while(pos < 163) {
            var v = lines[pos++].digitToInt()
            // A zero given becomes the negated digit at the same index in characters 0..80, so
            // lines[82]='0' and lines[0]='7' give grid[0]=-7.
            if (v<=0) v = -lines[pos - 83].digitToInt()
            grid[pos-83] = v
        }

        // only parse consecutive
        var pos2 = pos
        // The flags start at 163, with 72 horizontal ones (9x8) followed by 72 vertical ones
        // (8x9); row 2, col 3 pairs cell 21 with 22 here and with 30 in the second loop.
        for (row in 0..8) {
            for (col in 0..7) {
                val v = lines[pos2++].digitToInt()
                val idx = row*9 + col
                addConstraint(v, idx, idx+1)
            }
        }

        for (row in 0..7) {
            for (col in 0..8) {
                val v = lines[pos2++].digitToInt()
                val idx = row*9 + col
                addConstraint(v, idx, idx+9)
            }
        }
    }

    private fun addConstraint(v: Int, idx: Int, i: Int) {
        if (v==1)
            this.constraint.add(Consecutive(intArrayOf(idx,i)))
    }
}
