/*
 * Connects the app to the solver library's global Options singleton. It lists and toggles the
 * steps enabled for training, maps step types to help-page paths and localized category names, and
 * generates or advances puzzles up to the first training step. applySolveStep writes training
 * flags into the shared solverSteps, and doGenOne and solveUpTo read those same flags, so the
 * flags must be set before generating or advancing. formatSteps groups step configs by category
 * for display.
 */
package com.fendebex.sudoku.core

import generator.BackgroundGenerator
import generator.SudokuGenerator

import java.util.Locale

import solver.SudokuSolver
import solver.SudokuSolverFactory

import sudoku.ClipboardMode
import sudoku.GameMode
import sudoku.Options
import sudoku.SolutionCategory
import sudoku.SolutionStep
import sudoku.SolutionType
import sudoku.StepConfig
import sudoku.Sudoku2

class Hodoku {
    companion object {
        /**
         * Names the steps currently enabled for training, in solverSteps order, joined with ", ".
         */
        fun techDesc(): String {
            val steps = Options.getInstance().solverSteps
            return steps.filter { it.isEnabledTraining }.joinToString(", ") { it.type.stepName }
        }

        /**
         * Returns "tech_" plus a help page and anchor. The types in usUrl get a fixed page; for
         * example LOCKED_PAIR gives "tech_naked.htm#n2l2". Every other type gets its category's
         * page plus its argName as the anchor.
         */
        fun docPath(solutionType: SolutionType, solutionCategory: SolutionCategory): String {
            val usUrl = mapOf(
                SolutionType.LOCKED_PAIR.name to "naked.htm#n2l2", SolutionType.LOCKED_TRIPLE.name to "naked.htm#n3l3",
                SolutionType.NAKED_PAIR.name to "naked.htm#n2n2", SolutionType.NAKED_TRIPLE.name to "naked.htm#n3n3",
                SolutionType.HIDDEN_PAIR.name to "hidden.htm#h2",
                SolutionType.HIDDEN_TRIPLE.name to "hidden.htm#h3",
                SolutionType.NAKED_QUADRUPLE.name to "naked.htm#n4",
                SolutionType.HIDDEN_QUADRUPLE.name to "hidden.htm#h4",
                SolutionType.TWO_STRING_KITE.name to "sdp.htm#t2sk",
                SolutionType.SASHIMI_X_WING.name to "fishfs.htm#fbf2",
                SolutionType.SASHIMI_SWORDFISH.name to "fishfs.htm#fbf3",
                SolutionType.SASHIMI_JELLYFISH.name to "fishfs.htm#fbf4",
                SolutionType.SUE_DE_COQ.name to "misc.htm#sdc",
                SolutionType.FRANKEN_X_WING.name to "fishc.htm#ff",
                SolutionType.FRANKEN_SWORDFISH.name to "fishc.htm#ff",
                SolutionType.FINNED_FRANKEN_X_WING.name to "fishc.htm#ff",
                SolutionType.FINNED_FRANKEN_SWORDFISH.name to "fishc.htm#ff"
            )
            // Categories are matched by name string. Any category not listed uses its lowercased
            // name, so SUBSETS becomes "subsets.htm".
            val other = when (solutionCategory.name) {
                SolutionCategory.LAST_RESORT.name -> "last"
                SolutionCategory.SINGLE_DIGIT_PATTERNS.name -> "sdp"
                SolutionCategory.BASIC_FISH.name -> "fishb"
                SolutionCategory.CHAINS_AND_LOOPS.name -> "chains"
                SolutionCategory.FINNED_BASIC_FISH.name -> "fishfs"
                SolutionCategory.COLORING.name -> "col"
                SolutionCategory.UNIQUENESS.name -> "ur"
                SolutionCategory.ALMOST_LOCKED_SETS.name -> "als"
                else -> solutionCategory.name.lowercase()
            }
            return "tech_" + (usUrl[solutionType.name] ?: "$other.htm#${solutionType.argName}")
        }

        fun solutionCategoryName(category: SolutionCategory): String {
            val categoryName =  category.categoryName
            // When the default locale's language is anything but Chinese, the library's own name
            // is returned unchanged.
            if (Locale.getDefault().language != "zh") {
                return categoryName
            }
            val name = categoryName
            // The Chinese label is appended after a slash, e.g. "<name>/基础鱼" for BASIC_FISH.
            // Categories not listed keep the plain name.
            return when(category) {
                SolutionCategory.SUBSETS -> "${name}/(数组)数对"
                SolutionCategory.BASIC_FISH -> "${name}/基础鱼"
                SolutionCategory.FINNED_BASIC_FISH -> "${name}/(退化鱼)带鳍鱼"
                SolutionCategory.FRANKEN_FISH -> "${name}/宫内鱼"
                SolutionCategory.FINNED_FRANKEN_FISH -> "${name}/带鳍宫内鱼"
                SolutionCategory.MUTANT_FISH -> "${name}/交叉鱼"
                SolutionCategory.FINNED_MUTANT_FISH -> "${name}/带鳍交叉鱼"
                SolutionCategory.COLORING -> "${name}/涂色"
                SolutionCategory.UNIQUENESS -> "${name}/唯一性"
                SolutionCategory.CHAINS_AND_LOOPS -> "${name}/链和环"
                SolutionCategory.ALMOST_LOCKED_SETS -> "${name}/待定数组(ALS)"
                SolutionCategory.LAST_RESORT -> "${name}/最后招数"
                else -> category.categoryName
            }
        }
    }

    /**
     * Groups the enabled steps, other than BRUTE_FORCE, by category. Categories appear in the
     * order of their first step, and steps keep their input order within each list.
     */
    fun formatSteps(steps: Array<StepConfig>?): List<Pair<SolutionCategory, MutableList<StepConfig>>> {
        // A null or empty array falls back to a copy of the default solver steps, so the result
        // never depends on a missing argument.
        val steps = steps?.takeIf { it.isNotEmpty() } ?: Options.getInstance().copyStepConfigs(
            Options.DEFAULT_SOLVER_STEPS, true, false, false, false
        )
        val groups = mutableListOf<Pair<SolutionCategory, MutableList<StepConfig>>>()
        val filteredSteps = steps.filter { it.isEnabled && it.type != SolutionType.BRUTE_FORCE }
        val map = mutableMapOf<SolutionCategory, MutableList<StepConfig>>()
        for (step in filteredSteps) {
            if (!map.containsKey(step.category)) {
                // The pair holds the same list object that map stores, so steps added to map later
                // also appear in groups.
                groups.add(step.category to map.getOrPut(step.category) { mutableListOf() })
            }
            map[step.category]!!.add(step)
        }
        return groups
    }

    /**
     * Copies each given step's training flag onto the matching type in the shared solverSteps.
     * Types that are absent keep their flag, and when a type repeats, associateBy keeps the last
     * config.
     */
    fun applySolveStep(steps: List<Pair<SolutionCategory, List<StepConfig>>>) {
        val sps = steps.flatMap { it.second }
        val map = sps.associateBy { it.type }
        val solverSteps = Options.getInstance().solverSteps
        solverSteps.forEach {
            it.isEnabledTraining = map[it.type]?.isEnabledTraining ?: it.isEnabledTraining
        }
        // If no step is left enabled for training, NAKED_SINGLE is enabled. This keeps doGenOne
        // from returning null on its no-training check.
        if (solverSteps.any { it.isEnabledTraining }) {
            return
        }
        solverSteps.forEach {
            if (it.type == SolutionType.NAKED_SINGLE) {
                it.isEnabledTraining = true
            }
        }
    }

    /**
     * Catches any Throwable from generation, prints it and returns null, so callers only need to
     * handle null.
     */
    fun genOne(): Sudoku2? {
        try {
            return doGenOne()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return null
    }

    private fun doGenOne(): Sudoku2? {
        val name = Thread.currentThread().name
        val generator = SudokuGenerator()
        val solver = SudokuSolver()

        val solverSteps = Options.getInstance().solverSteps
        // With no training step enabled, no generated puzzle could pass the loop's check, so
        // generation stops at once.
        val set = solverSteps.any { it.isEnabledTraining }
        if (!set) {
            println("Gen:$name:invalid solverSteps")
            return null
        }

        // Keeps generating until a puzzle qualifies. It returns null if the generator yields null
        // or the thread is interrupted.
        while (!Thread.currentThread().isInterrupted) {
            val grid = generator.generateSudoku(true) ?: return null
            val clone = grid.clone()
            // The solve runs on a clone so that grid keeps its starting state. Only the level and
            // score found by the solve are copied back.
            val isSolved =
                solver.solve(Options.DEFAULT_DIFFICULTY_LEVELS[5], clone, true, null, false, Options.getInstance().solverSteps, GameMode.LEARNING)
            val steps = solver.steps
            // A puzzle is kept only if its solution path uses at least one step type enabled for
            // training.
            val hasTraining = steps.any { it.type.stepConfig.isEnabledTraining }
            if (isSolved && hasTraining) {
                grid.level = clone.level
                grid.score = clone.score
                return grid
            }
        }
        println("generation interrupted")
        return null
    }

    /**
     * Advances sudoku in place with the default solver. Each hint whose type is not enabled for
     * training is applied. It returns the first training hint without applying it, or null once
     * the solver gives no hint.
     */
    fun solveUpTo(sudoku: Sudoku2): SolutionStep? {
        val m = SudokuSolverFactory.getDefaultSolverInstance()
        var step: SolutionStep?
        while ((m.getHint(sudoku, false).also { step = it }) != null) {
            if (step!!.type.stepConfig.isEnabledTraining) break
            m.doStep(sudoku, step)
        }
        return step
    }

    /**
     * Prints a diagnostic run to standard output. It enables training on solverSteps[12],
     * generates a puzzle, advances to the first training hint, and prints the grid in several
     * clipboard formats.
     */
    fun test() {
        val bg = BackgroundGenerator()
        Options.getInstance().solverSteps[12].isEnabledTraining = true
        for (i in 0..<Options.getInstance().solverSteps.size) {
            println(Options.getInstance().solverSteps[i].toString() + "----" + Options.getInstance().solverSteps[i].isEnabledTraining)
        }
        val grid = bg.generate2(Options.DEFAULT_DIFFICULTY_LEVELS[5], GameMode.LEARNING)
        if (grid != null) {
            println(grid.getSudoku(ClipboardMode.CLUES_ONLY))
        }
        // The !! throws if generate2 returned null, so this test does not run on without a grid.
        println(grid!!.isSolutionSet)
        println(grid.getSudoku(ClipboardMode.PM_GRID))
        val m = SudokuSolverFactory.getDefaultSolverInstance()
        var step: SolutionStep?
        while ((m.getHint(grid, false).also { step = it }) != null) {
            if (step!!.type.stepConfig.isEnabledTraining) break
            m.doStep(grid, step)
        }
        println("---------")
        println(grid.getSudoku(ClipboardMode.CLUES_ONLY, step))
        println("---------")
        println(grid.getSudoku(ClipboardMode.CLUES_ONLY_FORMATTED, step))
        println("---------")
        println(grid.getSudoku(ClipboardMode.LIBRARY, step))
        println("---------")
        println(grid.getSudoku(ClipboardMode.PM_GRID, step))
        println("---------")
        println(grid.getSudoku(ClipboardMode.PM_GRID_WITH_STEP, step))
        println("---------")
        println(grid.getSudoku(ClipboardMode.VALUES_ONLY, step))
        println("---------")
        println(grid.getSudoku(ClipboardMode.VALUES_ONLY_FORMATTED, step))
        println("---------")
        // The hint is requested again without applying the previous step, so it shows what the
        // solver offers at the same position.
        val nextStep = m.getHint(grid, false)
        println(nextStep.toString(0))
        println(nextStep.toString(1))
        println(nextStep.toString(2))

    }
}
