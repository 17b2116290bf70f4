/*
 * Loads an XV puzzle from one line of asset sudoku7, chosen by level1 and level2 or by a saved
 * level22. Characters 82..162 fill grid, and the 144 pair flags after them add SumV or SumX
 * constraints between horizontally and vertically adjacent cells.
 */
package com.fendebex.sudoku.core

import android.content.Context
import com.fendebex.common.AssetsFileUtils
import kotlin.random.Random

class VariantXV(ctx: Context, level1:Int, level2:Int, level22:Int = -1) : VariantSudoku(level1, level2) {
    override fun type(): Int {
        return 7
    }

    init {
        val base = mapOf(0 to 1000, 1 to 1000, 2 to 1000, 3 to 1000)[level1] ?:1000
        val midbase = mapOf(0 to 0, 1 to 1000, 2 to 2000, 3 to 3000)[level1] ?:0
        val startline = mapOf(0 to 13, 1 to 17, 2 to 19, 3 to 23)[level1] ?:13
        this.level22 = level22
        // A saved level22 (0 or more) is kept only when level2 is negative.
        if (level2 >=0 || this.level22 <0) {
            if (level2 <0) this.level22 = Random.nextInt(base)
            else this.level22 = (level2 + startline) % base
        }

        // Example: level1=3, level2=990 gives (990+23)%1000 + 3000 = 3013 as the index passed to
        // readLine.
        val lines = AssetsFileUtils.readLine(ctx, "sudoku7", this.level22 + midbase, 13.toByte(), true)
        lines[81].digitToInt()
        var pos = 82
        while(pos < 163) {
            var v = lines[pos++].digitToInt()
            // A zero given stores the negated digit at the same index in characters 0..80.
            if (v<=0) v = -lines[pos - 83].digitToInt()
            grid[pos-83] = v
        }

        var pos2 = pos
        // Horizontal flags run 163..234 (9x8) and vertical ones 235..306 (8x9), pairing idx with
        // idx+1 and then with idx+9.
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
        // Digits other than 1 and 2 add nothing.
        when (v) {
            1-> constraint.add(SumV(intArrayOf(idx,i)))
            2-> constraint.add(SumX(intArrayOf(idx,i)))
        }
    }

}
