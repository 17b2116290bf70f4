/*
 * Loads a Kropki puzzle from the "sudoku1" asset. level1 chooses a slice of lines and level2 or
 * level22 chooses a line within it. The solution goes into grid, and each dot becomes a two-cell
 * BlackDot or WhiteDot constraint.
 */
package com.fendebex.sudoku.core

import android.content.Context
import com.google.gson.Gson
import com.fendebex.common.AssetsFileUtils
import kotlin.random.Random

class StrictKropki(ctx: Context, level1:Int, level2:Int, level22:Int=-1)
    :VariantSudoku(level1, level2) {

    override fun type(): Int =1

    init {
        // Per level1, start is the slice's first line, end is its size used as modulus, and change
        // offsets level2; unknown level1 falls back to the first slice's numbers.
        val end = mapOf(0 to 1404, 1 to 1403, 2 to 1400, 3 to 1402)
        val start = mapOf(0 to 0, 1 to 1404, 2 to 2807, 3 to 4207)
        val change = mapOf(0 to 11, 1 to 22, 2 to 33, 3 to 44)

        val base = end[level1]?:1404
        val baseStart = start[level1]?:0
        val startChange = change[level1]?:11

        var baseRelative = level22
        if (level2 >= 0) {
            baseRelative =(level2 + startChange)% base
        }
        else if(baseRelative<0){
           // With no level2 and no saved level22, a random puzzle inside the slice is picked.
           baseRelative = Random.nextInt(base)
        }

        // The chosen offset is stored so the same puzzle can be rebuilt by passing it back as
        // level22.
        super.level22 = baseRelative

        val data = AssetsFileUtils.readLine(ctx,"sudoku1", baseStart+baseRelative,111.toByte(),true)
        data[81].digitToInt()

        // chars 82..162 hold the solution digits; non-positive ones fall back to the negated given at 0..80
        for (i in 82..162){
            grid[i-82]=data[i].digitToInt()
            grid[i-82]=if(grid[i-82]>0)grid[i-82] else -data[i-82].digitToInt()
        }
        // Everything from index 163 is a JSON array of triples [cellA, cellB, kind]; a kind of 0
        // makes a BlackDot and any other value a WhiteDot.
        val dotConstraintList = Gson().fromJson(data.substring(163), Array<Array<Int>>::class.java)
        for (dotCon in dotConstraintList){
            constraint.add(Constraint(intArrayOf(dotCon[0],dotCon[1]),
                if(dotCon[2]==0)ConstraintType.BlackDot else ConstraintType.WhiteDot))
        }
    }

}
