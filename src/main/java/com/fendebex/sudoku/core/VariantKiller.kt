/*
 * Rebuilds a Sudoku's killer cages as a variant, copying its grid and turning each cage into a Sum
 * constraint.
 */
package com.fendebex.sudoku.core

class VariantKiller(sudoku: Sudoku) : VariantSudoku(0, 0) {
    override fun type(): Int {
        return 4
    }

    init {
        System.arraycopy(sudoku.copyGrid(),0,grid, 0, grid.size)
        val sums = sudoku.killerGrid
        val blocks = sudoku.killerBlocks
        blocks.blocks.forEach {
            val squares = it.take(blocks.nrSquares[blocks.whichBlock[it[0]]]).toIntArray()
            // The cage total is the largest killerGrid value among the cage's cells.
            val sum = squares.map { sums[it] }.maxOrNull()!!
            this.constraint.add(Sum(squares, sum))
        }
    }
}
