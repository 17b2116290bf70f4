/*
 * A ConstraintLayout that builds the number keypad for a Sudoku board and feeds taps into the
 * Sudoku model and the GridView. initGame must run after sudoku and gridView are assigned; it
 * inflates a button layout chosen by board size, or a killer grid for 3x3 killer games, wires the
 * handlers and resets lock and note to off. A tap either fills the selected cell at once or, in
 * lock mode, picks a number that posChanged then writes into each newly selected cell. Note taps
 * with noteMode 2 wait in a Handler so a single tap can be told from a double tap, and every fill
 * refreshes the remaining counts from validNumCnt.
 */
package com.fendebex.sudoku

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.fendebex.sudoku.core.Sudoku

class NumSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // note mode
    private val playOptions by lazy { PlayOptions(context) }
    /**
     * Read once at construction, which forces playOptions to initialize right then; a later change
     * to the option only reaches a newly built view.
     */
    private val noteMode = playOptions.noteMode()
    lateinit var sudoku: Sudoku
    lateinit var gridView: GridView

    /**
     * -1 means no cell is selected; posChanged highlights and auto-fills only when pos >= 0.
     */
    private var pos: Int = -1

    // all buttons and funcs
    private lateinit var allViews: Map<String, View>

    // all num buttons
    private lateinit var numViews: Map<Int, View>

    /**
     * Labels that are not plain digits; erase maps to 0, so the erase button sits in numViews
     * under key 0 and fills value 0.
     */
    private val numMap = mapOf(
        "A" to 10,
        "B" to 11,
        "C" to 12,
        "D" to 13,
        "E" to 14,
        "F" to 15,
        "G" to 16,
        "erase" to 0
    )
    private val margin = 5
    /**
     * -1 means lock mode has no chosen number yet, so posChanged fills nothing.
     */
    private var lockNumInt = -1

    /**
     * clickCount and clickNum hold the pending tap burst for numDelayInput.
     */
    private var clickCount = 0
    private var clickNum = 0

    // button rows per board size
    private val btnMap = mapOf(
        4 to listOf(listOf("1", "2", "3", "4", "erase", "note", "lock")),
        5 to listOf(listOf("1", "2", "3", "4", "5", "erase", "note", "lock")),
        6 to listOf(listOf("1", "2", "3", "4", "5", "6", "erase", "note", "lock")),
        7 to listOf(listOf("1", "2", "3", "4", "5", "6", "7", "erase", "note", "lock")),
        8 to listOf(listOf("1", "2", "3", "4", "5", "note"), listOf("6", "7", "8", "erase", "lock")),
        9 to listOf(listOf("1", "2", "3", "4", "5", "note"), listOf("6", "7", "8", "9", "erase", "lock")),
        12 to listOf(listOf("1", "2", "3", "4", "5", "6", "7", "note"), listOf("8", "9", "A", "B", "C", "erase", "lock")),
        16 to listOf(
            listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "note"),
            listOf("A", "B", "C", "D", "E", "F", "G", "erase", "lock")
        )
    )
    /**
     * Killer layouts: btnKiller has four rows of three for a tall view, btnKiller2 has three rows
     * of four for a wide one.
     */
    private val btnKiller = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("note", "erase", "lock"))
    private val btnKiller2 = listOf(listOf("1", "2", "3", "note"), listOf("4", "5", "6", "erase"), listOf("7", "8", "9", "lock"))

    fun initGame() {
        // Clearing the children first lets initGame be called again to rebuild the keypad for a
        // new board.
        removeAllViews()
        allViews = layoutBtn()
        // Keys become ints through str2num, e.g. "A" becomes 10 and "erase" becomes 0; lock and
        // note are left out because their labels are not numbers.
        numViews = allViews.filterKeys { it != "lock" && it != "note" }.mapKeys { str2num(it.key) }

        numViews.forEach { (num, v) ->
            v.findViewById<View>(R.id.circle)?.visibility = INVISIBLE
            v.findViewById<View>(R.id.mask).visibility = INVISIBLE
            v.findViewById<View>(R.id.lock).visibility = INVISIBLE

            v.setOnClickListener {
                gridView.selectedNum = -1
                numPressed(num)
                gridView.invalidate()
            }
            // Returning true consumes the long press, so the click listener does not also fire and
            // enter the number.
            v.setOnLongClickListener {
                gridView.selectedNum = num
                gridView.invalidate()
                true
            }
        }

        showLeftCnt()

        lock = false
        setOnOff(allViews["lock"]!!.findViewById<TextView>(R.id.onOff), lock)
        allViews["lock"]!!.setOnClickListener { lockPressed() }
        note = false
        setOnOff(allViews["note"]!!.findViewById<TextView>(R.id.onOff), lock)
        allViews["note"]!!.setOnClickListener { notePressed() }

        // Key 0 is the erase button, which has a desc label but no left counter.
        setTextSize(numViews.get(0)!!.findViewById<TextView>(R.id.desc))
        setTextSize(allViews["note"]!!.findViewById<TextView>(R.id.desc))
        setTextSize(allViews["note"]!!.findViewById<TextView>(R.id.onOff))
        setTextSize(allViews["lock"]!!.findViewById<TextView>(R.id.desc))
        setTextSize(allViews["lock"]!!.findViewById<TextView>(R.id.onOff))
        // Only number buttons show a remaining count, so erase is skipped here.
        numViews.filterKeys{it!=0}.forEach { (num, v) -> setTextSize(v.findViewById<TextView>(R.id.left)) }
    }

    private fun numInput(num: Int, note: Boolean, mode: Int) {
        // The autoError and autoClear options decide whether fillValue clears errors and related
        // notes.
        sudoku.fillValue(pos, num, note, clearY = playOptions.autoError(), noteMode = mode, clearNote = playOptions.autoClear())
        gridView.invalidate()
        showLeftCnt()
    }

    private fun numInputWithMode(num: Int, note: Boolean) {
        // Only noteMode 2 on note input goes through the delayed path; every other combination
        // fills at once using noteMode as the mode.
        if (note && noteMode == 2) {
            numDelayInput(num, note)
        } else {
            numInput(num, note, noteMode)
        }
    }

    private val timeout = 300L
    /**
     * Requires construction on a thread with a Looper; runnables run back on that thread.
     */
    private val handle = Handler(Looper.myLooper()!!)

    // single click uses mode 0, double click within the timeout uses mode 1
    private fun numDelayInput(num: Int, note: Boolean) {
        // A tap on another number ends the pending one as a single click.
        if (clickCount > 0 && num != clickNum) {
            // Cancels the earlier number's pending runnable and commits it right away as a single
            // tap.
            handle.removeCallbacksAndMessages(null)
            numInput(clickNum, note, 0)
            clickCount = 0
        }
        clickNum = num
        // Each tap posts its own runnable. Example: tap 5 at 0 ms and again at 100 ms makes
        // clickCount 2; the first runnable at 300 ms fills with mode 1 and removes the second. A
        // third tap in the window gives 3, which matches no branch, so nothing is filled.
        clickCount++
        handle.postDelayed({
            when (clickCount) {
                1 -> {
                    numInput(num, note, 0)
                }
                2 -> {
                    numInput(num, note, 1)
                }
            }
            // Resetting and removing the remaining callbacks stops later runnables from the same
            // burst from filling again.
            clickCount = 0
            handle.removeCallbacksAndMessages(null)
        }, timeout)


    }

    fun posChanged(pos: Int) {
        this.pos = pos
        if (pos >= 0)
            highLightLast(sudoku.lastNum(pos))
        // In lock mode moving to a cell writes the locked number, going through numInputWithMode
        // so note mode and the tap timing still apply.
        if (lock && pos >= 0 && lockNumInt >= 0) {
            numInputWithMode(lockNumInt, note)
        }
    }

    private var lock = false
    /**
     * Toggling clears any chosen number; while lock is on every button shows its mask until one is
     * picked.
     */
    private fun lockPressed() {
        lock = !lock
        lockNumInt = -1
        numViews.values.forEach {
            setLocked(it, false)
            setLockMask(it, lock)
        }
        setOnOff(allViews["lock"]!!.findViewById<TextView>(R.id.onOff), lock)
    }

    private fun numPressed(num: Int) {
        // With lock on a tap only picks the number: it gets the lock icon and every other button,
        // erase included, keeps its mask.
        if (lock) {
            lockNumInt = num
            numViews.forEach { (n, v) ->
                setLocked(v, n == lockNumInt)
            }
        } else {
            numInputWithMode(num, note)
        }
    }

    private var note = false
    private fun notePressed() {
        note = !note
        numViews.filterKeys{it!=0}.values.forEach {
            setNote(it, note)
        }
        setOnOff(allViews["note"]!!.findViewById<TextView>(R.id.onOff), note)
    }

    private fun layoutBtn(): Map<String, View> {
        val cr = sudoku.cr
        // The killer grid is used only with the option on, a killer game and 3x3 boxes; before the
        // view is measured both sizes are 0, so the tall btnKiller is picked.
        val btnSel = if (playOptions.killerComb() && sudoku.killer && sudoku.c == 3 && sudoku.r == 3) {
            if (this.measuredWidth > this.measuredHeight) {
                btnKiller2
            } else {
                btnKiller
            }
        } else {
            // Throws if the board size has no entry in btnMap.
            btnMap[cr]!!
        }

        val inflater = LayoutInflater.from(context)
        val views = btnSel.flatten().map {
            val res = when(it) {
                "erase" -> R.layout.selector_erase
                "note" -> R.layout.selector_note
                "lock" -> R.layout.selector_lock
                else -> R.layout.selector_num
            }
            // Inflating with this as parent gives ConstraintLayout params without attaching; the
            // view is added by hand after it gets a generated id, which the ConstraintSet needs to
            // refer to it.
            inflater.inflate(res, this as ViewGroup?, false).apply {
                this.id = ConstraintLayout.generateViewId()
                this@NumSelectorView.addView(this)
                if (res == R.layout.selector_num) {
                    this.findViewById<TextView>(R.id.num).text = it
                }
            }.let { v -> it to v }
        }.toMap()

        val constraint = ConstraintSet()
        // Cloning copies the current children so applyTo keeps their existing constraints.
        constraint.clone(this)
        // With one row only the first button is pinned to the parent vertically; the rest follow
        // it through doConstraint.
        if (btnSel.size == 1) {
            val btnList = btnSel[0].map { views[it]!! }
            doConstraint(btnList, constraint)
            views[btnSel[0][0]]!!.let {
                constraint.connect(it.id, TOP, PARENT_ID, TOP, margin)
                constraint.connect(it.id, BOTTOM, PARENT_ID, BOTTOM, margin)
            }
        } else {
            btnSel.forEach {
                doConstraint(it.map { views[it]!! }, constraint)
            }
            // Rows are stacked by chaining the first button of each row; other buttons follow
            // their row's first.
            val rowFirsts = btnSel.map { views[it[0]]!! }
            doRowsConstraint(rowFirsts, constraint)
        }
        constraint.applyTo(this)
        return views
    }

    private fun doRowsConstraint(btnList: List<View>, constraint: ConstraintSet) {
        // Needs at least two rows; with exactly two, beforeLast is the first row and the loop body
        // does not run.
        val first = btnList[0]
        val last = btnList.last()
        // With four rows the loop links rows 1 and 2 to their neighbours above and below.
        val beforeLast = btnList[btnList.size - 2]
        // align with parent
        constraint.connect(first.id, TOP, PARENT_ID, TOP, margin)
        // align with next
        constraint.connect(first.id, BOTTOM, btnList[1].id, TOP, margin)
        // align with last prev
        constraint.connect(last.id, TOP, beforeLast.id, BOTTOM, margin)
        // align with parent
        constraint.connect(last.id, BOTTOM, PARENT_ID, BOTTOM, margin)

        // align with top with prev, bottom with next
        // 1 ~ size - 2
        for (i in 1 until btnList.size - 1) {
            constraint.connect(btnList[i].id, TOP, btnList[i - 1].id, BOTTOM, margin)
            constraint.connect(btnList[i].id, BOTTOM, btnList[i + 1].id, TOP, margin)
        }
    }

    private fun doConstraint(btnList: List<View>, constraint: ConstraintSet) {
        val first = btnList[0]
        val last = btnList[btnList.size - 1]
        btnList.forEach {
            // Size 0 means match constraints, and "w,1:1" derives width from height, so every
            // button is square.
            constraint.constrainWidth(it.id, 0)
            constraint.constrainHeight(it.id, 0)
            // Every button takes its top and bottom from the row's first button, so the whole row
            // shares its height.
            constraint.connect(it.id, TOP, first.id, TOP, margin)
            constraint.connect(it.id, BOTTOM, first.id, BOTTOM, margin)
            constraint.setDimensionRatio(it.id, "w,1:1")
        }

        constraint.connect(first.id, START, PARENT_ID, START, margin)
        // START and END links in both directions form a horizontal chain pinned to both parent
        // edges.
        for (i in 1 until btnList.size) {
            constraint.connect(btnList[i].id, START, btnList[i - 1].id, END, margin)
        }
        for (i in 0 until btnList.size - 1) {
            constraint.connect(btnList[i].id, END, btnList[i + 1].id, START, margin)
        }
        constraint.connect(last.id, END, PARENT_ID, END, margin)
    }

    /**
     * "7" gives 7, "erase" gives 0; a label in neither form would throw NumberFormatException.
     */
    private fun str2num(it: String) = numMap[it] ?: it.toInt()

    // only num last is changed
    private fun highLightLast(numLast: Int) {
        // With the option off the number colours are left as they are.
        if (!playOptions.showLast()) return
        numViews.filterKeys{it!=0}.forEach { num, v ->
            highLightLast(v, num == numLast)
        }
    }

    private fun highLightLast(v: View, last: Boolean) {
        val color = getColor(if (last) R.attr.colorT5 else R.attr.colorT6)
        v.findViewById<TextView>(R.id.num).setTextColor(color)
    }

    private fun getColor(color: Int): Int {
        val value = TypedValue()
        // Resolves the theme attribute with references followed; data is the colour int when the
        // attribute resolves to a colour.
        context.theme.resolveAttribute(color, value, true)
        return value.data
    }

    // show left num
    fun showLeftCnt() {
        val cnt = sudoku.validNumCnt()
        numViews.filterKeys{it!=0}.forEach { num, view ->
            view.findViewById<TextView>(R.id.left).text = cnt[num].toString()
            if (playOptions.hideUsed()) {
                // INVISIBLE keeps the space so the layout does not shift; with hideUsed off,
                // visibility is never reset here.
                view.visibility = if (cnt[num]?.equals(0) == true) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    private fun setLockMask(v: View, on: Boolean) {
        v.findViewById<View>(R.id.mask).visibility = if (!on) View.INVISIBLE else View.VISIBLE
    }

    private fun setLocked(v: View, on: Boolean) {
        v.findViewById<View>(R.id.lock).visibility = if (on) View.VISIBLE else View.INVISIBLE
        // The mask is the inverse of the lock icon: the chosen number is unmasked, all others
        // masked.
        v.findViewById<View>(R.id.mask).visibility = if (on) View.INVISIBLE else View.VISIBLE
    }

    private fun setNote(v: View, on: Boolean) {
        v.findViewById<View>(R.id.circle).visibility = if (on) View.VISIBLE else View.INVISIBLE
    }

    private fun setOnOff(view: TextView, on: Boolean) {
        val color = if (on) R.color.colorGreen else R.color.colorNumS9
        val colorList = ContextCompat.getColor(context, color)
        view.backgroundTintList = ColorStateList.valueOf(colorList)
        view.setText(if (on) R.string.on else R.string.off)
    }

    private fun setTextSize(view: TextView) {
        // Auto-sizes the text uniformly from 5 to 20 sp in steps of 2 sp to fit each button.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, 5, 20, 2, TypedValue.COMPLEX_UNIT_SP)
    }
}
