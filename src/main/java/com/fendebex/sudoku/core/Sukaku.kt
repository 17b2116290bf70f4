/*
 * Models a 9x9 sudoku whose grid stores givens as positive digits and, after init, the brute-force
 * answer of each empty cell as a negated digit. Each rating or hint request builds a fresh solver
 * grid from that state, with the global revised rating switched on first. calHint asks the solver
 * for a step, but turns to a note check when no step is found, when a placement disagrees with the
 * stored answer, or when an indirect step is worth doing.
 */
package com.fendebex.sudoku.core

import com.google.gson.Gson
import diuf.sudoku.Cell
import diuf.sudoku.Grid
import diuf.sudoku.Settings
import diuf.sudoku.solver.Hint
import diuf.sudoku.solver.IndirectHint
import diuf.sudoku.solver.Solver
import diuf.sudoku.solver.WarningHint
import diuf.sudoku.solver.checks.SolutionHint
import diuf.sudoku.tools.HtmlLoader
import java.util.BitSet
import kotlin.math.max

class Sukaku(c: Int, r: Int) : Sudoku(c, r) {
    constructor() : this(3, 3)

    override fun toJson(): String {
        return String.format("Sukaku@%s", Gson().toJson(this))
    }

    override fun init(solo: IntArray) {
        val area = cr * cr
        System.arraycopy(solo, 0, grid, 0, area)

        blocks.c = c
        blocks.r = r
        blocks.area = area
        blocks.whichBlock = IntArray(area)

        // use the default 3x3 block layout.
        for (i in 0 until area) {
            // Block rows are 27 cells apart and block columns 3 cells wide; e.g. cell 40 gives 1*3
            // + 13%3 = block 4.
            blocks.whichBlock[i] = i / 27 * 3 + i / 3 % 3
        }
        blocks.nrBlocks = 9
        blocks.maxNrSquares = 9
        makeBlocksFromWhichBlock(blocks)

        // Empty cells get the solved digit stored negated, so givens (positive) stay apart from
        // hidden answers (negative), and a hint's value can be checked against -grid[i].
        val solution = solver().bruteForceSolve() as SolutionHint
        for ((c, pv) in solution.getGreenPotentials(null, 0)) {
            if (grid[c.index] == 0)
                grid[c.index] = -pv.nextSetBit(0)
        }
    }

    override fun difficulty(): Double {
        // Rates the puzzle by the highest difficulty among the hints the solve returns.
        return solver().solve {false}.map {
            (hint, _) -> hint.difficulty
        }.max()
    }

    private fun solver(): Solver {
        Settings.getInstance().revisedRating = 1
        val grid = Grid()
        for (i in 0 until cr * cr) {
            // Negative hidden answers are clamped to 0, so only the givens reach the solver.
            grid.setCellValue(i, max(0, this.grid[i]))
        }

        grid.fixGivens()
        val solver = Solver(grid)
        solver.rebuildPotentialValues()
        return solver
    }

    override fun calHint(): HintInfo {
        Settings.getInstance().revisedRating = 1

        val grid = Grid()
        val area = cr * cr
        for (i in 0 until area) {
            grid.setCellValue(i, fixedNum(i))
        }

        grid.fixGivens()
        val solver = Solver(grid)

        solver.rebuildPotentialValues()

        // The player's notes replace the computed candidates of non-given cells whose cur entry is
        // 0 and that hold notes; cells without notes keep the solver's candidates.
        for (i in 0 until area) {
            if (this.grid[i] < 0 && cur[i] == 0) {
                if (potential[i].cardinality() > 0) {
                    grid.setCellPotentialValues(i, potential[i])
                }
            }
        }

        var hint = solver.oneHint()
        // Each of these cases is first routed to a note check, because the solver is working from
        // the player's notes.
        if (hint == null) hint = showPotentialValues(grid)
        else if (hint.cell != null && hint.value > 0 && this.grid[hint.cell.index] != -hint.value) {
            hint = showPotentialValues(grid)
        } else if (hint is IndirectHint && hint.isWorth) {
            val ph = showPotentialValues(grid)
            if (ph != null) hint = ph
        }
        if (hint == null) {
            // Rebuilding discards the player's notes, so this retry works from the computed
            // candidates alone.
            solver.rebuildPotentialValues()
            hint = solver.oneHint()
        }

        // we may need output a direct solution, not by indirect way.
        if (hint == null) {
            hint = directSolutionHint()
        }

        hint?.let {
            return SudokuHint(it, this, solver)
        }
        return emptyHint
    }

    private fun showPotentialValues(grid: Grid): Hint? {
        val add = mutableMapOf<Cell, BitSet>()
        val wrong = mutableMapOf<Cell, BitSet>()
        // Only cells without a given or right entry are checked; bs collects the digits their
        // peers show.
        for (i in 0 until 81) {
            // The check reads givens, right entries (grid holds fixedNum) and the notes only, so
            // the player's entries stay as they are.
            if (fixedNum(i) <= 0) {
                val bs = BitSet()
                for (c in Grid.visibleCellIndex[i]) {
                    bs.set(grid.getCellValue(c))
                }
                val p = this.potential[i]
                // With no notes, every digit no peer shows is suggested in green; otherwise notes
                // a peer rules out are marked red and a missing answer digit is added in green.
                // E.g. notes {2,5}, a peer showing 5 and answer 7 give red 5 and green 7.
                val b = p.cardinality() == 0
                for (v in 1..9) {
                    if (b) {
                        if (!bs[v]) add.getOrPut(Grid.getCell(i)) { BitSet() }.set(v)
                    } else {
                        if (bs[v] && p[v]) {
                            wrong.getOrPut(Grid.getCell(i)) { BitSet() }.set(v)
                        }
                        if (v == -this.grid[i] && !p[v]) add.getOrPut(Grid.getCell(i)) { BitSet()
                        }.set(v)
                    }
                }
            }
        }
        // Null tells calHint the notes need no change.
        if (wrong.isEmpty() && add.isEmpty()) {
            return null
        }
        return object : WarningHint(null) {
            override fun toHtml(grid: Grid): String {
                return HtmlLoader.loadHtml(this, "NeedNote.html")
            }

            override fun getGreenPotentials(grid: Grid?, viewNum: Int): MutableMap<Cell, BitSet> {
                return add
            }

            override fun getRedPotentials(grid: Grid?, viewNum: Int): MutableMap<Cell, BitSet>? {
                return wrong
            }

            override fun getRegions(): Array<Grid.Region> {
                return arrayOf<Grid.Region>()
            }

            override fun toString(): String {
                return "WarningHint"
            }
        }
    }

    override fun sameRegion(pos1: Int, pos2: Int): Boolean {
        // True when pos2 is among the cells visible from pos1.
        return Grid.visibleCellsSet[pos1].contains(Grid.getCell(pos2))
    }
}
