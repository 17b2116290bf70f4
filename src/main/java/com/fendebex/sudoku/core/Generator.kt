/*
 * Wraps the diuf generator. Each gen call asks it for a grid and copies the grid's 81 cell values
 * into a new 3x3 Sukaku.
 */
package com.fendebex.sudoku.core

import diuf.sudoku.generator.Symmetry

class Generator {
    private val generator = diuf.sudoku.generator.Generator()

    /**
     * generate sudoku use specific difficulty level
     */
    fun gen(minDifficulty: Double, maxDifficulty: Double): Sukaku {
        // Only the difficulty range is set here, with no symmetry. Every other numeric argument is
        // 0.0, and every text argument is an empty string.
        val grid = generator.generate(listOf(Symmetry.None), minDifficulty, maxDifficulty,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,
            0.0, 0.0, 0.0,
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", ""
        )
        return Sukaku(3, 3).apply {
            // getCellValue is read for indexes 0..80 in order, which builds the 81-value array
            // that init takes.
            val r = (0..80).map { grid.getCellValue(it) }.toIntArray()
            init(r)
        }
    }

    /**
     * generate sudoku with given difficulty
     */
    fun gen(symmetries: List<Symmetry> = listOf(Symmetry.None), diff: Difficulty): Sukaku {
        val grid = generator.generate(symmetries, diff.minDifficulty, diff.maxDifficulty,
            diff.includeDifficulty1, diff.includeDifficulty2, diff.includeDifficulty3,
            diff.excludeDifficulty1, diff.excludeDifficulty2, diff.excludeDifficulty3,
            diff.notMaxDifficulty1, diff.notMaxDifficulty2, diff.notMaxDifficulty3,
            diff.excludeTechnique1, diff.excludeTechnique2, diff.excludeTechnique3,
            diff.includeTechnique1, diff.includeTechnique2, diff.includeTechnique3,
            diff.notMaxTechnique1, diff.notMaxTechnique2, diff.notMaxTechnique3,
            diff.oneOfThree1, diff.oneOfThree2, diff.oneOfThree3
        )

        return Sukaku(3, 3).apply {
            val r = (0..80).map { grid.getCellValue(it) }.toIntArray()
            init(r)
        }
    }
}
