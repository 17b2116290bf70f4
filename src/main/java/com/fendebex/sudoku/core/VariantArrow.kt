package com.fendebex.sudoku.core

import android.content.Context
import com.fendebex.common.AssetsFileUtils
import kotlin.random.Random

/**
 * Type code 5; it must match the branch in VariantSudoku.fromJson that rebuilds this class.
 */
class VariantArrow(ctx: Context, level1:Int, level2:Int, level22:Int = -1) : VariantSudoku(level1, level2) {
    override fun type(): Int {
        return 5
    }

    init {
        val base = mapOf(0 to 1000, 1 to 1000, 2 to 1000, 3 to 1000)[level1] ?:1000
        val midbase = mapOf(0 to 0, 1 to 1000, 2 to 2000, 3 to 3000)[level1] ?:0

        val startline = mapOf(0 to 12, 1 to 23, 2 to 34, 3 to 45)[level1] ?:12
        this.level22 = level22
        // A saved level22 (0 or more) is kept only when level2 is negative, so a restored puzzle
        // reloads its own line. Otherwise it is recomputed: level2=5, level1=0 gives (5+12)%1000 =
        // 17.
        if (level2 >=0 || this.level22 <0) {
            if (level2 <0) this.level22 = Random.nextInt(base)
            else this.level22 = (level2 + startline) % base
        }

        val lines = AssetsFileUtils.readLine(ctx, "sudoku5", this.level22 + midbase, '!'.code.toByte(), true)
        // The result is discarded; this only throws if char 81 is not a digit.
        lines[81].digitToInt()
        var pos = 82
        while(pos < 163) {
            var v = lines[pos++].digitToInt()
            // Zero means the cell is not given, so it stores the negated digit from chars 0..80 of
            // the same cell.
            if (v<=0) v = -lines[pos - 83].digitToInt()
            grid[pos-83] = v
        }

        // each arrow record: length char, sum char, then cell indices, all offset by '!'
        var i=163
        while (i<lines.length) {
            // The length char minus '!' is the offset of the last cell index from i. '&' (38)
            // gives cells at i+2..i+5 and a step of 6.
            val nrPos = lines[i].code
            val sum = lines[i + 1].code -'!'.code
            val blocks = ((i + 2)..(nrPos - '!'.code + i)).map {
                lines[it].code - '!'.code
            }.toIntArray()
            constraint.add(Sum2(blocks, sum))
            i += nrPos - 32
        }
    }
}
