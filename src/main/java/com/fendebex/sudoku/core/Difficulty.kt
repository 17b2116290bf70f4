/*
 * Holds the rating window a generated puzzle must fall in, along with include, exclude and not-max
 * thresholds and technique names that default to 0.0 or an empty string; the companion supplies
 * four ready windows, one per level.
 */
package com.fendebex.sudoku.core

/**
 * Rating bounds for the generator; the other fields are left at "no constraint".
 */
class Difficulty(
    val minDifficulty: Double,
    val maxDifficulty: Double,
    val includeDifficulty1: Double = 0.0,
    val includeDifficulty2: Double = 0.0,
    val includeDifficulty3: Double = 0.0,
    val excludeDifficulty1: Double = 0.0,
    val excludeDifficulty2: Double = 0.0,
    val excludeDifficulty3: Double = 0.0,
    val notMaxDifficulty1: Double = 0.0,
    val notMaxDifficulty2: Double = 0.0,
    val notMaxDifficulty3: Double = 0.0,
    val excludeTechnique1: String = "",
    val excludeTechnique2: String = "",
    val excludeTechnique3: String = "",
    val includeTechnique1: String = "",
    val includeTechnique2: String = "",
    val includeTechnique3: String = "",
    val notMaxTechnique1: String = "",
    val notMaxTechnique2: String = "",
    val notMaxTechnique3: String = "",
    val oneOfThree1: String = "",
    val oneOfThree2: String = "",
    val oneOfThree3: String = "",
) {
    /**
     * Each window starts on a whole number and ends at .9 of that number, except the top one.
     */
    companion object {
        // The same bands as MainActivity.calDiffStrByScore: below 2, 2-3, 3-4, 4 and up.
        val Level0 = Difficulty(1.0, 1.9)
        val Level1 = Difficulty(2.0, 2.9)
        val Level2 = Difficulty(3.0, 3.9)
        /**
         * Level3 reaches up to 11.0 to take in every hard rating.
         */
        val Level3 = Difficulty(4.0, 11.0)
    }
}
