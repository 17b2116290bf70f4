/*
 * Wraps a solver Hint for the UI. It merges cell highlights, turns green, red and blue candidate
 * maps into colored (cell, digit, color) triples, and exposes links, HTML and regions. applyHint
 * writes the hint's placement and candidate changes into the Sudoku between beginStack and
 * addStack.
 */
package com.fendebex.sudoku.core

import android.graphics.Color
import diuf.sudoku.Grid
import diuf.sudoku.Link
import diuf.sudoku.solver.Hint
import diuf.sudoku.solver.IndirectHint
import diuf.sudoku.solver.Solver
import diuf.sudoku.solver.WarningHint

open class SudokuHint (
    val hint: Hint,
    val sudoku:Sudoku,
    val solver: Solver? =null
        ) : HintInfo {

    /**
     * Set by applyHint and read back through applied().
     */
    var applied = false

    override fun hintHighLight(): MutableMap<Int, Int> {
        val map = mutableMapOf<Int, Int>()
        hint.highLight(solver?.grid)?.let { map.putAll(it) }

        if (hint is IndirectHint) {
            hint.selectedCells?.let {
                // Selected cells are added after the hint's own highlights, so they overwrite any
                // color those cells had with 0.
                map.putAll(it.filterNotNull().map { c-> c.index to 0 })
            }
        }
        return map
    }
    override fun hintDrawInfo(): List<Triple<Int, Int, Int>> {
        val res = mutableListOf<Triple<Int, Int, Int>>()
        if(hint !is IndirectHint) return res
        // Indirect hints need a solver, because the candidate maps are computed against its grid.
        val grid = solver!!.grid
        val greenMap = hint.getGreenPotentials(grid,0)
        greenMap?.forEach {
            for(i in 1..9){
                if(it.value[i])
                    res.add(Triple(it.key.index,i,Color.GREEN))
            }
        }
        val redMap = hint.getRedPotentials(grid,0)
        redMap?.forEach {
            for(i in 1..9){
                if(it.value[i])
                    // A candidate that is both red and green is drawn once in red's pass as CYAN,
                    // but it also keeps its GREEN triple from the earlier pass.
                    res.add(Triple(it.key.index,i,
                        if(greenMap!=null && greenMap[it.key]?.get(i)==true) Color.CYAN else Color.RED))
            }
        }
        val blueMap = hint.getBluePotentials(grid,0)
        blueMap?.forEach {
            for(i in 1..9){
                if(it.value[i])
                    res.add(Triple(it.key.index,i,Color.BLUE))
            }
        }
        return res
    }

    /**
     * Only indirect hints have links, and they also need a non-null solver.
     */
    override val links: Collection<Link> get() = (hint as? IndirectHint)?.getLinks(solver!!.grid,0)?: listOf()
    override fun toHtml(): String = hint.toHtml(solver?.grid)
    override fun regions(): Array<Grid.Region> = hint.regions?: arrayOf()
    override fun applyHint() {
        // Every edit below happens between beginStack and addStack(before), so the token must be
        // taken before the first change.
        val before = sudoku.beginStack()
        // A placement is made only when the hint has both a positive value and a cell.
        if(hint.value>0 && hint.cell!=null){
            sudoku.fillValue(hint.cell.index,hint.value)
        }
        if( hint is IndirectHint ){
            val pots = hint.removablePotentials
            pots.forEach{potEntry->
                sudoku.andNotPotential(potEntry.key.index, potEntry.value)
            }
        }

        // For warning hints, green candidates are added back with orPotential and red ones are
        // removed with andNotPotential.
        if(hint is WarningHint ){
            val greenMap = hint.getGreenPotentials(null,1)
            greenMap.forEach{potEntry->
                sudoku.orPotential(potEntry.key.index, potEntry.value)
            }
            val redMap = hint.getRedPotentials(null,1)
            redMap.forEach{potEntry->
                sudoku.andNotPotential(potEntry.key.index, potEntry.value)
            }
        }

        sudoku.addStack(before)
        applied = true
    }

    override fun applied(): Boolean = applied


}
