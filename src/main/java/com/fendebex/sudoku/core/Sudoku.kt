/*
 * Holds one sudoku puzzle: the givens and the solution packed into one array, the player's
 * entries, pencil notes, a per-cell exclusion mask, and region layouts for normal regions and
 * killer cages. init unpacks a flat array into these structures. The edit methods snapshot cur,
 * potential and nonPotential with beginStack and push the snapshot with addStack only when
 * something changed, so undo can restore it. Each value fill reports a wrong entry or a finished
 * grid through errorAction or sucAction. Hints reveal the first unsolved cell; difficulty is
 * computed once and delegated to Sukaku for plain 9x9 grids.
 */
package com.fendebex.sudoku.core

import android.content.Context
import com.google.gson.Gson
import com.fendebex.common.clear
import com.fendebex.common.flip
import com.fendebex.common.getBit
import com.fendebex.common.setAll
import diuf.sudoku.Cell
import diuf.sudoku.Grid
import diuf.sudoku.solver.DirectHint
import diuf.sudoku.solver.Hint
import java.util.BitSet
import java.util.Stack
import kotlin.math.max

/**
 * c and r are the box dimensions and cr = c*r is the side length. Cells are addressed row-major as
 * pos = row*cr + col, so 3x3 boxes give a 9x9 grid of 81 cells.
 */
open class Sudoku(
    val c: Int,
    val r: Int,
    val symm: String = "SYMM_NONE",
    val diff: String = "DIFF_SIMPLE",
    val killer: Boolean = false,
    val x: Boolean = false
) {

    constructor() : this(3, 3)

    /**
     * Region layout: whichBlock maps a cell to its region index, blocks[b] lists the cells of
     * region b padded to maxNrSquares, and nrSquares[b] is the real size of region b.
     */
    class Blocks {
        var c: Int = 0
        var r: Int = 0
        lateinit var blocks: Array<IntArray>
        lateinit var whichBlock: IntArray
        lateinit var nrSquares: IntArray
        var nrBlocks: Int = 0
        var maxNrSquares: Int = 0
        var area: Int = 0
    }

    /**
     * Transient, so Gson neither writes nor reads the callbacks.
     */
    @Transient
    var errorAction: (() -> Unit)? = null
    @Transient
    var sucAction: (() -> Unit)? = null

    val blocks = Blocks()
    val killerBlocks = Blocks()

    val cr: Int = c * r
    val area: Int = cr * cr

    protected val grid: IntArray = IntArray(area) //正数已固定数字，负数为解

    val killerGrid: IntArray = IntArray(area)

    protected val cur: IntArray = IntArray(area) // 当前数字

    protected val potential: Array<BitSet> = Array(area) { BitSet() } // 笔记


    /**
     * Read through readNonPotential; fillValue toggles these bits when noteMode is not 0.
     */
    private val nonPotential = IntArray(area) // 不应该出现数组(int->bool)

    @Transient
    private var lastHint: HintInfo = emptyHint
    /**
     * -2.0 means not yet computed; calDiff replaces it on first use, and -1.0 marks an unsupported
     * grid shape.
     */
    private var difficulty: Double = -2.0

    /**
     * Each entry is the state of cur, potential and nonPotential taken before one edit.
     */
    @Transient
    private val stack = Stack<Triple<IntArray, Array<BitSet>, IntArray>>()


    /**
     * potential=true edits notes instead of the value, and num 0 clears the cell. With noteMode 0
     * a note is toggled; otherwise the note is removed and its exclusion bit toggled. record=false
     * applies the edit without an undo step.
     */
    fun fillValue(
        pos: Int,
        num: Int,
        potential: Boolean,
        record: Boolean = true,
        clearY: Boolean = true,
        noteMode: Int = 0,
        clearNote: Boolean = true
    ) {
        if (pos >= 0 && num >= 0 && canFill(pos, clearY)) {
            val backup = beginStack()

            if (potential) {
                // Writing a note first erases any value in the cell.
                fillValue(pos, 0)
                if (num == 0) {
                    clearPotential(pos)
                    nonPotential.clear(pos)
                } else {
                    if(noteMode==0) {
                        nonPotential.clear(pos, num)
                        flipPotential(pos, num)
                    }else{
                        this.potential[pos].clear(num)
                        nonPotential.flip(pos, num)
                    }
                }
            } else {
                // Erasing a cell that is already empty also wipes its notes and exclusions;
                // erasing a value keeps them.
                if (num == 0 && cur[pos] == 0) {
                    clearPotential(pos)
                    nonPotential.clear(pos)
                }
                fillValue(pos, num, clearNote)
            }

            if (record)
                addStack(backup)
        }
    }

    /**
     * Gives every accepted cell the same set of positive numbers as its notes, replacing old notes
     * and exclusions. All cells share one undo step, pushed only if at least one cell was
     * accepted.
     */
    fun fillMultiPotential(posArray: IntArray, numArray: IntArray, clearY: Boolean = true) {
        val backup = beginStack()
        var flag = false
        posArray.forEach { pos ->
            val bs = BitSet()
            numArray.filter { it > 0 }.forEach {
                bs.set(it)
            }
            if (pos >= 0 && bs.cardinality() > 0 && canFill(pos, clearY)) {
                fillValue(pos, 0)
                nonPotential.clear(pos)
                potential[pos].clear()
                potential[pos].or(bs)
                flag = true
            }
        }
        if(flag)
        addStack(backup)
    }

    /**
     * Givens (grid >= 0) are never editable. A blank cell is locked once correctly solved unless
     * clearY is false: grid=-4 and cur=4 with clearY=true returns false.
     */
    private fun canFill(pos: Int, clearY: Boolean): Boolean {
        return if (grid[pos] < 0)
            !clearY || cur[pos] != -grid[pos]
        else
            false
    }

    fun copyGrid(): IntArray {
        val ret = IntArray(grid.size)
        System.arraycopy(grid, 0, ret, 0, grid.size)
        return ret
    }

    /**
     * BitSets are cloned one by one, so later note edits cannot change the snapshot.
     */
    fun beginStack(): Triple<IntArray, Array<BitSet>, IntArray> {
        val c = cur.copyOf()
        val p = Array(potential.size) { i ->
            potential[i].clone() as BitSet
        }
        val n = nonPotential.copyOf()
        return Triple(c, p, n)
    }

    /**
     * Writes the value without an undo step. A correct value with clearNote also removes that
     * number from the notes of its row, column and region.
     */
    fun fillValue(pos: Int, value: Int, clearNote: Boolean = true) {
        cur[pos] = value

        if (value == -grid[pos] && clearNote) {
            autoClearPotential(pos, value)
        }

        // Clearing to 0 never counts as an error: with grid=-3, value 5 triggers errorAction,
        // value 0 only checks success.
        if (cur[pos] != -grid.get(pos) && value != 0)
            errorAction?.invoke()
        else if (success())
            sucAction?.invoke()
    }

    /**
     * The cell itself is in its own row, column and region, so its own note for value is cleared
     * as well.
     */
    private fun autoClearPotential(pos: Int, value: Int) {
        val r = pos / cr
        val c = pos % cr
        for (i in 0 until cr) {
            potential[cr * r + i].clear(value)
            potential[cr * i + c].clear(value)
        }

        val idx = blocks.whichBlock[pos]
        val blo = blocks.blocks[idx]
        for (i in blo)
            potential[i].clear(value)

    }

    fun readPotential(pos: Int, value: Int): Boolean {
        return potential[pos].get(value)
    }

    /**
     * Returns the low 32 bits of the first word, one bit per candidate; candidates 1 and 3 give
     * 0b1010 = 10. No notes give 0.
     */
    fun readIntPotential(pos: Int): Int {
        val ls = potential[pos].toLongArray()
        return if (ls.isNotEmpty())
            ls[0].toInt()
        else
            0
    }

    fun readNonPotential(pos: Int, value: Int): Boolean {
        return nonPotential.getBit(pos, value)
    }

    private fun clearPotential(pos: Int) {
        potential[pos].clear()
    }

    private fun flipPotential(pos: Int, value: Int) {
        potential[pos].flip(value)
    }

    fun andNotPotential(pos: Int, value: BitSet) {
        potential[pos].andNot(value)
    }

    fun orPotential(pos: Int, value: BitSet) {
        potential[pos].or(value)
    }

    /**
     * Only non-zero entries that differ from the solution count; givens keep cur at 0 and never
     * match.
     */
    fun userWrong(pos: Int): Boolean {
        return cur[pos] > 0 && cur[pos] != -grid[pos]
    }

    /**
     * False for givens and for empty cells, since cur 0 never equals a positive solution.
     */
    fun userRight(pos: Int): Boolean {
        return cur[pos] == -grid[pos]
    }

    /**
     * Maps each number 1..cr to how many more are still to place; the count for 0, from open
     * cells, is ignored. With five 7s fixed in a 9x9 grid, 7 maps to 4.
     */
    fun validNumCnt(): Map<Int, Int> {

        val maps = (0 until area).map {
            fixedNum(it)
        }.groupingBy { it }.eachCount()

        val ret = (1..cr).associateWith {
            cr - (maps[it] ?: 0)
        }

        return ret
    }

    /**
     * Returns the solution of pos when it is the only unfixed cell in its region, row or column,
     * else 0. singleOrNull gives null when none or several are open, so each later check runs only
     * if the earlier ones did not single out pos.
     */
    fun lastNum(pos: Int): Int {
        val blockIdx =blocks.whichBlock[pos]
        val block = blocks.blocks[blockIdx]

        var ret: Int? = block.singleOrNull { fixedNum(it) == 0 }

        if (ret == null || ret != pos) {
            val rowIdx = pos / cr
            ret = (0 until cr).map { i -> rowIdx * cr + i }.singleOrNull { fixedNum(it) == 0 }
        }

        if (ret == null || ret != pos) {
            val colIdx = pos % cr
            ret = (0 until cr).map { i -> colIdx + cr * i }.singleOrNull { fixedNum(it) == 0 }
        }

        return ret.let {
            if (it != null && it == pos)
                -grid[pos]
            else
                0
        }
    }

    open fun toJson(): String {
        return Gson().toJson(this)
    }

    /**
     * Shows the given digit, else the player's entry even if wrong.
     */
    fun showNum(pos: Int): Int {
        return if (grid[pos] > 0)
            grid[pos]
        else
            cur[pos]
    }

    /**
     * Counts only givens and correct entries; anything else is 0.
     */
    fun fixedNum(pos: Int): Int {
        return if (grid[pos] > 0)
            grid[pos]
        else if (cur[pos] == -grid[pos])
            cur[pos]
        else
            0
    }

    /**
     * solo holds area givens (0 for blank), area region indices and area solution values, then,
     * for killer, area killer values and area cage indices: 243 entries for plain 9x9, 405 for
     * killer. Solution values of given cells are ignored.
     */
    open fun init(solo: IntArray) {
        var idx = 0
        for (i in 0 until area) {
            grid[idx] = solo[idx]
            idx += 1
        }
        makeBlock(blocks, area, solo, idx)
        idx += area
        for (i in 0 until area) {
            if (grid[i] == 0) {
                grid[i] = -solo[idx + i]
            }
        }
        idx += area
        if (killer) {
            for (i in 0 until area) {
                killerGrid[i] = solo[idx + i]
            }
            idx += area
            makeBlock(killerBlocks, area, solo, idx)
        }
    }

    /**
     * Returns lastHint until it reports it has been applied, then emptyHint.
     */
    fun validHint(): HintInfo {
        return if (lastHint.applied())
            emptyHint
        else
            lastHint
    }

    fun oneHint(): HintInfo {
        lastHint = calHint()
        return lastHint
    }

    /**
     * Subclasses may override; here the only hint is revealing a cell.
     */
    protected open fun calHint(): HintInfo {
        val hint = directSolutionHint()
        hint?.let {
            return SudokuHint(it, this)
        }

        return emptyHint
    }

    fun calDiff(): Double {
        if (difficulty < -1.0) {
            difficulty = difficulty()
        }
        return difficulty
    }

    /**
     * Only plain 9x9 grids with 3x3 boxes are rated; Sukaku receives the givens with the solution
     * entries zeroed.
     */
    open fun difficulty(): Double {
        if (killer || x || r != 3 || c != 3)
            return -1.0

        val solved = grid.map {
            if (it > 0) it else 0
        }.toIntArray()
        val sukaku = Sukaku(3, 3)
        sukaku.init(solved)
        return sukaku.difficulty()
    }

    /**
     * A snapshot equal to the current state is dropped, so edits that change nothing add no undo
     * step.
     */
    fun addStack(old: Triple<IntArray, Array<BitSet>, IntArray>) {
        if (old.first.contentEquals(cur) && old.second.contentEquals(potential) && old.third.contentEquals(nonPotential))
            return
        stack.add(old)
    }

    /**
     * Copies the snapshot back into the existing arrays; an empty stack leaves the state as it is.
     */
    private fun popStack() {
        if (stack.isNotEmpty()) {
            val t = stack.pop()
            System.arraycopy(t.first, 0, cur, 0, cur.size)
            System.arraycopy(t.second, 0, potential, 0, potential.size)
            System.arraycopy(t.third, 0, nonPotential, 0, nonPotential.size)
        }
    }

    fun undo() {
        popStack()
    }

    /**
     * Hints the first cell in row-major order that is neither given nor correctly filled; the
     * message uses 1-based row and column and hex digits.
     */
    fun directSolutionHint(): Hint? {

        for (i in 0 until cr * cr) {
            if (fixedNum(i) <= 0) {
                val c = Cell(i)
                val v = -grid[i]
                return object : DirectHint(null, null, c, v) {
                    override fun highLight(grid: Grid?): Map<Int, Int> {
                        return mutableMapOf(i to 2)
                    }

                    override fun toHtml(grid: Grid?): String {
                        return String.format(
                            "The cell r%dc%d should be fill value of %s",
                            i / cr + 1, i % cr + 1, hex(-this@Sudoku.grid[i])
                        )
                    }

                }
            }
        }

        return null
    }


    /**
     * Returns the cage index, the killerGrid value at the cage's smallest cell index, and the cage
     * cells without padding.
     */
    fun killerBlockInfo(pos: Int): Triple<Int, Int, List<Int>> {
        val blockIdx = killerBlocks.whichBlock[pos]
        val nrSquares = killerBlocks.nrSquares[blockIdx]
        val block = killerBlocks.blocks[blockIdx].take(nrSquares)

        return Triple(blockIdx, killerGrid[block.min()], block)
    }

    /**
     * nrBlocks is the largest index plus one and maxNrSquares the largest region size; indices
     * must be non-negative. Called on fresh Blocks, since nrBlocks and maxNrSquares are only
     * raised, never reset.
     */
    private fun makeBlock(block: Blocks, area: Int, solo: IntArray, idx: Int) {
        block.c = c
        block.r = r
        block.area = area

        block.whichBlock = IntArray(area)

        for (i in 0 until area) {
            block.whichBlock[i] = solo[idx + i]
            block.nrBlocks = max(block.whichBlock[i] + 1, block.nrBlocks)
        }
        val countBlock = IntArray(block.nrBlocks)
        for (i in 0 until area) {
            countBlock[block.whichBlock[i]] += 1
        }
        for (i in 0 until block.nrBlocks) {
            block.maxNrSquares = max(block.maxNrSquares, countBlock[i])
        }
        makeBlocksFromWhichBlock(block)
    }

    protected fun makeBlocksFromWhichBlock(block: Blocks) {
        block.blocks = Array(block.nrBlocks) {
            IntArray(
                block.maxNrSquares
            )
        }
        block.nrSquares = IntArray(block.nrBlocks)

        for (i in 0 until block.area) {
            // For a region of 9 cells with maxNrSquares 9, the counter gives slots 0..8; the ninth
            // cell takes slot 8 and overwrites the counter with its own index.
            val bNum = block.whichBlock[i]
            // the last slot of each block serves as its fill counter until it is overwritten
            val slot = block.blocks[bNum][block.maxNrSquares - 1]++
            block.blocks[bNum][slot] = i
            block.nrSquares[bNum]++
        }
    }


    /**
     * Builds a short code from the settings: c=3, r=3, x, SYMM_NONE and DIFF_SIMPLE give
     * "3x3xadb"; r=1 uses the "j" form.
     */
    fun decodeParams(): String {
        var p = if (r > 1)
            String.format("%dx%d", c, r)
        else
            String.format("%dj", c)

        if (x)
            p += "x"
        if (killer)
            p += "k"

        val symms = mapOf(
            "SYMM_REF8" to "m8",
            "SYMM_REF4" to "m4",
            "SYMM_REF4D" to "md4",
            "SYMM_REF2" to "m2",
            "SYMM_REF2D" to "md2",
            "SYMM_ROT4" to "r4",
            "SYMM_NONE" to "a"
        )

        val diffs = mapOf(
            "DIFF_SIMPLE" to "db",
            "DIFF_INTERSECT" to "di",
            "DIFF_SET" to "da",
            "DIFF_EXTREME" to "de",
            "DIFF_RECURSIVE" to "du"
        )

        p += symms[symm]
        p += diffs[diff]

        return p
    }

    /**
     * Out-of-range positions return false; a cell counts as in the same region as itself.
     */
    open fun sameRegion(pos1: Int, pos2: Int): Boolean {
        if (pos1 < 0 || pos1 >= cr * cr || pos2 < 0 || pos2 >= cr * cr)
            return false
        if (blocks.whichBlock[pos1] == blocks.whichBlock[pos2] || pos1 / cr == pos2 / cr || pos1 % cr == pos2 % cr)
            return true
        return false
    }

    /**
     * True only when every cell is given or correctly filled.
     */
    fun success(): Boolean {
        return (0 until cr * cr).all {
            fixedNum(it) > 0
        }
    }

    /**
     * Clears player progress and undo history; givens and solution stay.
     */
    fun restart() {
        cur.fill(0)
        potential.forEach {
            it.clear()
        }
        stack.clear()
        nonPotential.setAll(0)
    }

    /**
     * Every unsolved blank cell loses its entry and gets all numbers 1..cr as notes if it had
     * none, else keeps its notes plus its true solution. Each cell then drops numbers fixed in its
     * row, column and region, and exclusions are reset. The whole pass is one undo step.
     */
    fun allNote() {
        val backup = beginStack()
        for (i in 0 until area) {
            nonPotential[i]=0
            if (grid[i] < 0) {
                if (cur[i] != -grid[i]) {
                    cur[i] = 0

                    if (potential[i].cardinality() == 0) {
                        potential[i].set(1, c * r+1)
                    } else {
                        potential[i].set(-grid[i])
                    }
                }
            }

            val r = i / cr
            val c = i % cr
            for (j in 0 until cr) {
                val pos = cr * r + j
                var num = fixedNum(pos)
                if (pos != i && num > 0) {
                    potential[i].clear(num)
                }
                num = fixedNum(cr * j + c)
                if (cr * j + c != i && num > 0) {
                    potential[i].clear(num)
                }
            }

            val block = blocks.blocks[blocks.whichBlock[i]]

            block.forEach {
                val num = fixedNum(it)
                if (it != i && num > 0) {
                    potential[i].clear(num)
                }
            }
        }
        addStack(backup)
    }

    /**
     * Passes the raw encoding: a positive given or a negated solution.
     */
    fun forEachGrid(action: (Int, Int) -> Unit) {
        grid.forEachIndexed { idx, value ->
            action(idx, value)
        }
    }

    fun forEachKillerGrid(action: (Int, Int) -> Unit) {
        killerGrid.forEachIndexed { idx, value ->
            action(idx, value)
        }
    }

    companion object {
        /**
         * A "Variant@" prefix sends the text after the first "@" to VariantSudoku; other text goes
         * to the private parser.
         */
        fun fromJson(ctx: Context, str: String): Sudoku {
            val ret: Sudoku
            if (str.startsWith("Variant@")) {
                val ss = str.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                ret = VariantSudoku.fromJson(ctx, ss[1])
            } else {
                ret = fromJson(str)
            }
            return ret
        }

        private fun fromJson(str: String): Sudoku {
            return if (str.contains("@")) {
                val ss = str.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Any "@" means a Sukaku, parsed from the text between the first and second "@";
                // otherwise a plain Sudoku.
                Gson().fromJson(ss[1], Sukaku::class.java)!!
            } else {
                Gson().fromJson(str, Sudoku::class.java)!!
            }
        }

        /**
         * Numbers above 9 become letters, 10 to A and 15 to F; 0..9 stay digits.
         */
        fun hex(num: Int): String {
            val chr = if (num > 9) {
                (num + 'A'.code - 10).toChar()
            } else {
                num
            }
            return String.format("%s", chr)
        }
    }


}
