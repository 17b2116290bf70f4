/*
 * Base for the line-loaded Sudoku variants. Its init sets up 3x3 boxes and a DistinctConstraint
 * for each group in Common.BLOCKS, LINES and COLS. Because this runs before a subclass init, each
 * variant's own constraints are appended after these. toJson writes a type tag, the levels, cur
 * and potential. fromJson picks the subclass constructor by that tag and passes the saved level22,
 * then fromSaveData copies cur and potential back.
 */
package com.fendebex.sudoku.core

import android.content.Context
import com.google.gson.Gson
import java.util.BitSet

open class VariantSudoku(private val level1: Int, private val level2: Int): Sudoku() {

    protected val constraint = mutableListOf<Constraint>()
    protected var level22:Int = -1

    init {
        val area = cr*cr
        blocks.c = c
        blocks.r = r
        blocks.area = area
        // (it/27) picks the band of three rows and (it/3)%3 the box column, so cell 40 gives 1*3+1
        // = box 4.
        blocks.whichBlock = IntArray(area) {
            (it/27) * 3 + (it/3) % 3
        }
        blocks.nrBlocks = 9
        blocks.maxNrSquares = 9
        makeBlocksFromWhichBlock(blocks)

        (Common.BLOCKS + Common.LINES + Common.COLS).forEach {
            constraint.add(DistinctConstraint(it))
        }
    }

    /**
     * copy origin into the grid
     */
    fun initGrid(origin: IntArray) {
        System.arraycopy(origin, 0, grid, 0, origin.size)
    }

    fun allConstraint(): List<Constraint> {
        return constraint.toList()
    }

    override fun toJson(): String {
        val gson = Gson()
        val t = gson.toJson(SaveData(type(), level1, level2, level22, cur, potential))
        return String.format("Variant@%s", t)
    }

    fun fromSaveData(data: SaveData) {
        // Copies element by element, so data.cur and data.potential must not be longer than cur
        // and potential.
        var i = 0
        data.cur.forEach {
            cur[i++] = it
        }

        i = 0
        data.potential.forEach {
            potential[i++] = it
        }

    }

    open fun type(): Int {
        return 0
    }

    companion object {

        public fun fromJson(ctx: Context, str: String):VariantSudoku {
            val data = Gson().fromJson(str, SaveData::class.java)
            // Types with no case here, such as 0 and 4, throw.
            return when(data.type) {
                1-> StrictKropki(ctx, data.l1, data.l2, data.l22).also { it.fromSaveData(data) }
                2-> GreaterThan(ctx, data.l1, data.l2, data.l22).also { it.fromSaveData(data) }
                3-> VariantConsecutive(ctx, data.l1, data.l2, data.l22).also { it.fromSaveData(data) }
                5-> VariantArrow(ctx, data.l1, data.l2, data.l22).also { it.fromSaveData(data) }
                6-> VariantOddEven(ctx, data.l1, data.l2, data.l22).also { it.fromSaveData(data) }
                7-> VariantXV(ctx, data.l1, data.l2, data.l22).also { it.fromSaveData(data) }
                else-> throw RuntimeException("error type:"+data.type)
            }
        }
    }

    class SaveData(val type: Int, val l1: Int, val l2: Int, val l22: Int,
                   val cur: IntArray, val potential: Array<BitSet>)

    override fun difficulty(): Double {
        return -1.0
    }
}
