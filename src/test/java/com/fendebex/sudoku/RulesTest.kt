/*
 * Checks the game's rules and data layers without clicking through screens. It covers Store's
 * pause, finish and migration records, StoreKey lookup, Sukaku notes, hints and undo, and
 * generator output and ratings. It also checks each variant's uniqueness under BruteForceSolver,
 * GameLoader's kind of puzzle per key, Hodoku step settings and pages, the background training
 * cache and LinkViewModel. gen runs the app's generator through app.loadNew and reads the board it
 * leaves in app.sudoku.
 */
package com.fendebex.sudoku

import com.fendebex.sudoku.TestSupport.app
import com.fendebex.sudoku.compose.LinkViewModel
import com.fendebex.sudoku.core.BruteForceSolver
import com.fendebex.sudoku.core.Config
import com.fendebex.sudoku.core.GenSource
import com.fendebex.sudoku.core.Hodoku
import com.fendebex.sudoku.core.Sudoku
import com.fendebex.sudoku.core.GreaterThan
import com.fendebex.sudoku.core.StrictKropki
import com.fendebex.sudoku.core.Sukaku
import com.fendebex.sudoku.core.VariantArrow
import com.fendebex.sudoku.core.VariantConsecutive
import com.fendebex.sudoku.core.VariantOddEven
import com.fendebex.sudoku.core.VariantXV
import com.fendebex.sudoku.core.VariantKiller
import com.fendebex.sudoku.core.VariantSudoku
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.BitSet
import sudoku.Options
import sudoku.SolutionCategory
import sudoku.SolutionType

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val puzzle = "000000010400000000020000000000050407008000300001090000300400200050100000000806000"
        .map { it.digitToInt() }.toIntArray()

    /**
     * runBlocking waits for loadNew to finish. Its level data is what Store transfers from the
     * record read under "x" onto a fresh StoreLevel.
     */
    private fun gen(config: Config): Sudoku = runBlocking {
        app.loadNew(config, Store(app).transfer(StoreLevel(), Store(app).read("x")))
        app.sudoku.first
    }

    /**
     * Open cells hold their solution as negatives in copyGrid, so taking abs gives the whole
     * solved grid.
     */
    private fun solution(s: Sudoku) = s.copyGrid().map { Math.abs(it) }.toIntArray()

    @Test
    fun storePauseContinueFinishAndMigration() {
        val store = Store(app)
        assertNull(store.readLast(StoreKey.CLASSIC_LAST))
        // pause records CLASSIC_2 as the last classic game, with 75 as its time.
        store.pause(StoreKey.CLASSIC_2, 0, 75, 1, 2, "{}")
        val last = store.readLast(StoreKey.CLASSIC_LAST)!!
        assertEquals(StoreKey.CLASSIC_2, last.first)
        assertEquals(75, last.second.lastTime)
        // Two finishes, of 200 and 100: minTime is 100, and sumTime is 300, half of which is 150.
        store.finish(StoreKey.CLASSIC_2.storeAllKey(), 0, 200)
        store.finish(StoreKey.CLASSIC_2.storeAllKey(), 0, 100)
        assertEquals(100, store.minTime(StoreKey.CLASSIC_2))
        assertEquals(150, store.readStoreData(StoreKey.CLASSIC_2).sumTime / 2)
        // an unknown last key reads as no last game
        app.getSharedPreferences("data", 0).edit().putString("KILLER_LAST", "GONE").commit()
        assertNull(store.readLast(StoreKey.KILLER_LAST))
        // the older StoreData record moves into the StoreAll key once
        val old = StoreData(3, 2, 500, 40, 1, 0, "data", 0, 2, 120)
        app.getSharedPreferences("data", 0).edit().putString("XV_1", Gson().toJson(old)).commit()
        // readAllData finds the older record under XV_1 and carries its start of 3 and its data
        // into map slot 0.
        val all = store.readAllData(StoreKey.XV_1)
        assertEquals(3, all.start)
        assertEquals("data", all.map[0]!!.data)
    }

    @Test
    fun storeKeyFrom() {
        // Type 9 with level 2 gives GREATER_2; level 3 has no key for that type, so from throws.
        assertEquals(StoreKey.GREATER_2, StoreKey.from(9, 2))
        assertTrue(runCatching { StoreKey.from(9, 3) }.isFailure)
    }

    @Test
    fun sudokuNotesMarksLockingUndoAndAllNote() {
        val s = Sukaku(3, 3).apply { init(puzzle) }
        val sol = solution(s)
        val open = (0 until 81).first { puzzle[it] == 0 }
        // With potential true, a digit becomes a candidate; noteMode 1 turns the same 5 into an
        // exclusion mark instead.
        s.fillValue(open, 5, potential = true)
        assertTrue(s.readPotential(open, 5))
        s.fillValue(open, 5, potential = true, noteMode = 1)
        assertFalse(s.readPotential(open, 5))
        assertTrue(s.readNonPotential(open, 5))
        // Undo restores the candidate the mark replaced.
        s.undo()
        assertTrue(s.readPotential(open, 5))
        // a right digit clears the notes of its houses and is locked with clearY
        val peer = (0 until 81).first { it != open && it / 9 == open / 9 && puzzle[it] == 0 }
        s.fillValue(peer, sol[open], potential = true)
        s.fillValue(open, sol[open], potential = false)
        assertFalse(s.readPotential(peer, sol[open]))
        // Filling 0 leaves the locked right digit in place, so showNum still returns it.
        s.fillValue(open, 0, potential = false)
        assertEquals(sol[open], s.showNum(open))
        // allNote writes candidates, and the peer's solution digit is among them.
        s.allNote()
        assertTrue(s.readPotential(peer, sol[peer]))
        // The JSON round trip keeps both the Sukaku type and the placed digit.
        val back = Sudoku.fromJson(app, s.toJson())
        assertTrue(back is Sukaku)
        assertEquals(sol[open], back.showNum(open))
        var done = false
        s.sucAction = { done = true }
        (0 until 81).filter { s.fixedNum(it) == 0 }.forEach { s.fillValue(it, sol[it], false) }
        assertTrue(done && s.success())
    }

    @Test
    fun sukakuHintWarnsAboutWrongNotesAndMendsThem() {
        val s = Sukaku(3, 3).apply { init(puzzle) }
        val sol = solution(s)
        // The open cells of the top-left box, which spans rows 0 to 2 and columns 0 to 2.
        val box = listOf(0, 1, 2, 9, 10, 11, 18, 19, 20).filter { puzzle[it] == 0 }
        val one = box.first { sol[it] == 1 }
        val wrong = box.first { it != one }
        (0 until 81).filter { puzzle[it] == 0 }.forEach { s.orPotential(it, BitSet().apply { set(1, 10) }) }
        // only a wrong cell of the first box keeps the note 1, so the solver's first single is wrong
        box.filter { it != wrong }.forEach { s.andNotPotential(it, BitSet().apply { set(1) }) }
        // a wrong entry elsewhere is the player's and outlives the check
        val entered = (27 until 81).first { puzzle[it] == 0 }
        // sol % 9 + 1 is always wrong; for example, 9 becomes 1.
        s.fillValue(entered, sol[entered] % 9 + 1, false)
        val hint = s.oneHint()
        assertTrue(hint.toHtml().contains("notes are missing or wrong"))
        assertEquals(sol[entered] % 9 + 1, s.showNum(entered))
        hint.applyHint()
        // Applying the hint puts candidate 1 back on the cell whose solution is 1.
        assertTrue(s.readPotential(one, 1))
        // the 4 given in the box is no note of its open cells any more
        assertFalse(s.readPotential(box[0], 4))
    }

    @Test
    fun lastNumOnlyForTheLastOpenCellOfAHouse() {
        val s = Sukaku(3, 3).apply { init(puzzle) }
        val sol = solution(s)
        val row = (0 until 9).map { it }
        // Row 0 is filled except cell 0, so lastNum(0) gives its solution; cell 80 is not the last
        // open cell of a house, so its result is 0.
        row.drop(1).forEach { if (s.fixedNum(it) == 0) s.fillValue(it, sol[it], false) }
        assertEquals(sol[0], s.lastNum(0))
        assertEquals(0, s.lastNum(80))
    }

    @Test
    fun generatorsGiveSolvablePuzzles() {
        // The native killer with seed 7 has one solution under the solver, equal to the board's
        // own.
        val killer = gen(Config(GenSource.JNI, killer = true, diff = 2, seed = 7))
        val solver = BruteForceSolver(VariantKiller(killer), 2).apply { solve() }
        assertEquals(1, solver.solutions.size)
        assertArrayEquals(solution(killer), solver.solutions[0])
        // The same seed and settings give the same grid; r 2 with c 3 gives a board where cr is 6.
        val a = gen(Config(GenSource.JNI, r = 2, c = 3, x = true, seed = 11))
        val b = gen(Config(GenSource.JNI, r = 2, c = 3, x = true, seed = 11))
        assertArrayEquals(a.copyGrid(), b.copyGrid())
        assertEquals(6, a.cr)
        // A jigsaw with r 7 and c 1 has 7 blocks.
        val jigsaw = gen(Config(GenSource.JNI, r = 7, c = 1, jigsaw = true, diff = 3))
        assertEquals(7, jigsaw.blocks.nrBlocks)
        // the native grades on plain boxes: singles, then subsets, then beyond them
        for ((diff, rating) in listOf(0 to 0.0..2.3, 2 to 2.9..4.0, 3 to 3.2..99.0))
            assertTrue(gen(Config(GenSource.JNI, diff = diff)).calDiff() in rating)
        // JAVA_DIFF1 at diff 2 rates from 3.0 to 3.9, the window of Difficulty.Level2.
        val classic = gen(Config(GenSource.JAVA_DIFF1, diff = 2))
        assertTrue(classic.calDiff() in 3.0..3.9)
        val variant = gen(Config(GenSource.XV, level1 = 1, level2 = 3))
        // A variant board survives a JSON round trip unchanged.
        val saved = Sudoku.fromJson(app, variant.toJson()) as VariantSudoku
        assertArrayEquals(variant.copyGrid(), saved.copyGrid())
    }

    @Test
    fun eachVariantsConstraintsLeaveOnlyItsSolution() {
        // For each source, the board's constraints alone must pin the grid: exactly one solution,
        // equal to the puzzle's own.
        for (source in listOf(GenSource.KROPKI, GenSource.GREATER_THAN, GenSource.CONSECUTIVE, GenSource.ARROW, GenSource.ODD_EVEN, GenSource.XV)) {
            val variant = gen(Config(source, level1 = 0, level2 = 2)) as VariantSudoku
            val solver = BruteForceSolver(variant, 2).apply { solve() }
            assertEquals(source.name, 1, solver.solutions.size)
            assertArrayEquals(source.name, solution(variant), solver.solutions[0])
        }
    }

    @Test
    fun gameLoaderGivesEachTypeOfKeyItsKindOfPuzzle() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // boxes holds when every block's cells share one 3x3 box; it / 27 * 3 + it % 9 / 3 is the
        // box number, so cell 40 gives 1 * 3 + 1 = 4.
        val boxes = { s: Sudoku -> s.blocks.blocks.all { b -> b.map { it / 27 * 3 + it % 9 / 3 }.toSet().size == 1 } }
        val kinds = mapOf<StoreKey, (Sudoku) -> Boolean>(
            StoreKey.CLASSIC_3 to { it is Sukaku && it.calDiff() >= 4.0 },
            StoreKey.JIGSAW_0 to { !boxes(it) },
            StoreKey.KILLER_1 to { it.killer && boxes(it) },
            StoreKey.TOOL_4W_2 to { it is Sukaku && it.calDiff() in 3.0..3.9 },
            StoreKey.TOOL_17 to { it is Sukaku && it.copyGrid().count { v -> v > 0 } == 17 },
            StoreKey.KROPKI_0 to { it is StrictKropki },
            StoreKey.GREATER_1 to { it is GreaterThan },
            StoreKey.CONSECUTIVE_0 to { it is VariantConsecutive },
            StoreKey.ARROW_0 to { it is VariantArrow },
            StoreKey.ODDEVEN_0 to { it is VariantOddEven },
            StoreKey.XV_0 to { it is VariantXV },
            StoreKey.X_0 to { it.x && boxes(it) },
        )
        // Each key is loaded, nextStarted is called for the screen the loader asked for, and the
        // board left in app.sudoku is tested against its kind.
        for ((key, kind) in kinds) {
            GameLoader(home).load(key)
            TestSupport.nextStarted()
            assertTrue(key.name, kind(app.sudoku.first))
        }
        // Top 500's first and last levels rate at least as their list labels say
        for ((level, label) in listOf(0 to 8.4, 499 to 9.2)) {
            // Level 0 must rate at least 8.4 and level 499 at least 9.2.
            GameLoader(home).loadWithLevel(StoreKey.TOOL_TOP500, level)
            TestSupport.nextStarted()
            assertTrue(app.sudoku.first.calDiff() >= label)
        }
    }

    @Test
    fun hodokuStepsAndPages() {
        val hodoku = Hodoku()
        val groups = hodoku.formatSteps(null)
        // formatSteps never lists brute force. Switching every listed step's training off and
        // applying that still leaves NAKED_SINGLE enabled.
        assertFalse(groups.flatMap { it.second }.any { it.type == SolutionType.BRUTE_FORCE })
        groups.flatMap { it.second }.forEach { it.isEnabledTraining = false }
        hodoku.applySolveStep(groups)
        assertTrue(SolutionType.NAKED_SINGLE.stepConfig.isEnabledTraining)
        assertEquals("tech_naked.htm#n2n2", Hodoku.docPath(SolutionType.NAKED_PAIR, SolutionCategory.SUBSETS))
        assertEquals("tech_fishb.htm#bf2", Hodoku.docPath(SolutionType.X_WING, SolutionCategory.BASIC_FISH))
        // Every solver step except brute force must have its page under hodoku/en in assets.
        Options.getInstance().solverSteps.forEach {
            if (it.type != SolutionType.BRUTE_FORCE) {
                val page = Hodoku.docPath(it.type, it.category).substringBefore("#")
                app.assets.open("hodoku/en/$page").close()
            }
        }
    }

    @Test
    fun backgroundPuzzlesReachTheChosenStep() {
        val hodoku = FragmentTech.hodoku
        val groups = hodoku.formatSteps(null)
        // Only NAKED_PAIR stays on for training.
        groups.flatMap { it.second }.forEach { it.isEnabledTraining = it.type == SolutionType.NAKED_PAIR }
        // as a saved choice does: puzzles made before it are dropped
        hodoku.applySolveStep(groups)
        FragmentTech.flag = System.currentTimeMillis()
        FragmentTech.cache.clear()
        // A new flag and an empty cache make the background refill it; the first cached puzzle,
        // solved up to the chosen step, must stop at NAKED_PAIR.
        TestSupport.waitUntil { FragmentTech.cache.isNotEmpty() }
        assertEquals(SolutionType.NAKED_PAIR, hodoku.solveUpTo(FragmentTech.cache.first().clone())!!.type)
        // A fresh formatSteps(null) list is applied afterwards, so the shared hodoku is not left
        // with only one step.
        hodoku.applySolveStep(hodoku.formatSteps(null))
    }

    @Test
    fun linkViewModelKeepsOneHalfLink() {
        val model = LinkViewModel().apply { valid = true }
        model.onPosChange(3)
        model.onPosChange(12)
        // Cell 3's later number replaces its earlier one, so cells 3 and 12 with 6 and 7 give the
        // single key 3:12:6:7.
        model.onNumber(3, 5, true)
        model.onNumber(3, 6, true)
        model.onNumber(12, 7, false)
        assertEquals(setOf("3:12:6:7"), model.linkInfo.keys)
        // onLink uses that half link up, and linkInfo is left empty.
        model.onLink("3:12:6:7")
        assertTrue(model.linkInfo.isEmpty())
    }
}
