/*
 * Loads an odd/even puzzle from one line of asset sudoku6, picked by level1 and level2 or by a
 * saved level22. It fills grid from characters 82..162, then reads one marker per cell to build a
 * single Odd and a single Even constraint.
 */
package com.fendebex.sudoku.core

import android.content.Context
import com.fendebex.common.AssetsFileUtils
import kotlin.random.Random

class VariantOddEven(ctx: Context, level1:Int, level2:Int, level22:Int = -1) : VariantSudoku(level1, level2) {

    override fun type(): Int {
        return 6
    }

    init {
        val base = mapOf(0 to 1000, 1 to 1000, 2 to 1000, 3 to 1000)[level1] ?:1000
        val midbase = mapOf(0 to 0, 1 to 1000, 2 to 2000, 3 to 3000)[level1] ?:0

        val startline = mapOf(0 to 60, 1 to 61, 2 to 62, 3 to 63)[level1] ?:60
        this.level22 = level22
        // A saved level22 (0 or more) is reused only when level2 is negative.
        if (level2 >=0 || this.level22 <0) {
            if (level2 <0) this.level22 = Random.nextInt(base)
            else this.level22 = (level2 + startline) % base
        }

        val lines = AssetsFileUtils.readLine(ctx, "sudoku6", this.level22 + midbase, 'c'.code.toByte(), true)
        lines[81].digitToInt()
        var pos = 82
        while(pos < 163) {
            var v = lines[pos++].digitToInt()
            if (v<=0) v = -lines[pos - 83].digitToInt()
            grid[pos-83] = v
        }

        val odds = mutableSetOf<Int>()
        val evens = mutableSetOf<Int>()

        // Characters 163..243 map to cells 0..80, where 0 marks odd, 1 marks even and any other
        // digit neither; for example lines[170]='1' puts cell 7 in evens.
        for (i in pos until 244) {
            val v = lines[i].digitToInt()
            if (v==0) odds.add(i-163)
            else if (v==1) evens.add(i-163)
        }
        // Both constraints are added even when their set is empty.
        this.constraint.add(Odd(odds.toIntArray()))
        this.constraint.add(Even(evens.toIntArray()))
    }
}
