/*
 * Lets the user pick which solving steps are used for training, and keeps a pool of puzzles
 * generated with that choice. The fragment shows the enabled steps and opens a dialog whose
 * expandable list edits, in place, the StepConfig objects returned by hodoku.formatSteps.
 * Confirming the dialog validates and saves them. The companion object holds the shared state: the
 * saved choice as JSON in SharedPreferences, the Hodoku instance, and a cache of puzzles that a
 * background loop fills. A save loads the new steps into hodoku, bumps flag and clears cache so
 * that puzzles built with the old steps are not served; genOne takes a cached puzzle or builds one
 * on the spot.
 */
package com.fendebex.sudoku

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.fendebex.common.toPx
import com.fendebex.sudoku.core.Hodoku
import com.fendebex.sudoku.core.Sukaku

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import sudoku.ClipboardMode
import sudoku.SolutionCategory
import sudoku.SolutionStep
import sudoku.SolutionType
import sudoku.StepConfig
import sudoku.Sudoku2

/**
 * Its view is kept in fragmentView so that initTechDesc can refresh the summary after the dialog
 * saves.
 */
class FragmentTech : Fragment(R.layout.fragment_tech) {
    private lateinit var fragmentView: View
    private val gameLoader by lazy { GameLoader(requireContext()) }
    /**
     * Resolved on first use, which happens in onViewCreated or later, so the fragment is attached
     * when requireContext runs.
     */
    private val ctx by lazy { requireContext() }

    /**
     * fragmentView must be set before initTechDesc, which reads the summary TextView from it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fragmentView = view
        initTechDesc()

        view.findViewById<View>(R.id.tech_chose).setOnClickListener { dialog() }

        view.findViewById<View>(R.id.setting).setOnClickListener {
            requireContext().startActivity(Intent(ctx, SettingActivity::class.java))
        }

        view.findViewById<View>(R.id.tech_start).setOnClickListener {
            gameLoader.loadHodoku()
        }
    }

    override fun onResume() {
        super.onResume()
        view?.let { Music.initView(it.findViewById(R.id.music_bg)) }
    }

    private fun initTechDesc() {
        // Flattens all categories, keeps the enabled steps and joins their names, so two enabled
        // steps give "A, B". With none enabled the joined string is empty, and ifBlank substitutes
        // the tech_none text followed by the naked single step name.
        val data = hodoku.formatSteps(read()).map { it.second }.flatten()
            .filter { it.isEnabledTraining }
            .joinToString(", ") { it.type.stepName }
            .ifBlank {
                "${ctx.getString(R.string.tech_none)}${SolutionType.NAKED_SINGLE.stepName}"
            }

        fragmentView.findViewById<TextView>(R.id.tech_desc).apply {
            text = data
            // The joined list can be longer than the view, so the text scrolls.
            movementMethod = ScrollingMovementMethod.getInstance()
        }
    }

    @SuppressLint("InflateParams")
    private fun dialog() {
        // formatSteps builds data from the saved settings each time the dialog opens. The adapter
        // and the buttons below change its StepConfig objects, and nothing is stored unless
        // confirm reaches save.
        val data = hodoku.formatSteps(read())
        val dialog = Dialog(ctx)
        dialog.setContentView(R.layout.tech_chose_dialog)
        val adapter = MyExpandableListAdapter(data, ctx)
        dialog.findViewById<ExpandableListView>(R.id.elv_01).setAdapter(adapter)
        dialog.show()
        // The size is set after show. Width is the screen width minus 50 run through toPx, and
        // height is two thirds of the screen with the division done first, so a height of 1920
        // gives 2 * 640 = 1280.
        val widthZoom = 50
        val device = ctx.resources.displayMetrics
        val width = device.widthPixels - widthZoom.toPx.toInt()
        val height = 2 * (device.heightPixels / 3)
        dialog.window?.setLayout(width, height)
        dialog.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.confirm).setOnClickListener {
            // At least one step must be enabled; otherwise the toast shows and the dialog stays
            // open. On success save writes only if something changed, then the summary is rebuilt.
            if (valid(data)) {
                save(data)
                initTechDesc()
                dialog.dismiss()
            } else {
                Toast.makeText(ctx, R.string.tech_toast, Toast.LENGTH_SHORT).show()
            }
        }
        dialog.findViewById<View>(R.id.reset).setOnClickListener {
            // Reset only clears the flags in memory and redraws the list; the stored settings stay
            // as they are until confirm.
            data.map { it.second }.flatten().forEach { it.isEnabledTraining = false }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows categories as groups and their steps as children. The checkboxes flip
     * isEnabledTraining on the shared StepConfig objects and call notifyDataSetChanged so that
     * each group's checkbox look is recomputed.
     */
    class MyExpandableListAdapter(
        private val data: List<Pair<SolutionCategory, List<StepConfig>>>,
        private val context: Context,
    ) : BaseExpandableListAdapter() {
        private val inflater = LayoutInflater.from(context)
        override fun getGroupCount() = data.size
        override fun getChildrenCount(groupPos: Int) = data[groupPos].second.size
        override fun getGroup(groupPos: Int) = data[groupPos]
        override fun getChild(groupPos: Int, childPos: Int): Any = data[groupPos].second[childPos]
        override fun getGroupId(groupPos: Int) = groupPos.toLong()
        override fun getChildId(groupPos: Int, childPos: Int) = childPos.toLong()
        override fun hasStableIds() = true
        @SuppressLint("InflateParams", "ClickableViewAccessibility", "NotifyDataSetChanged")
        override fun getGroupView(
            groupPos: Int,
            isExpanded: Boolean,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // Views are recycled: a new view stores a GroupHold in its tag, and a recycled one
            // reuses the holder from its tag, so the findViewById lookups run once per view.
            val (view, hold) = if (convertView == null) {
                val view = inflater.inflate(R.layout.tech_chose_item_group, parent, false)
                val hold = GroupHold(
                    view.findViewById(R.id.tv_group),
                    view.findViewById(R.id.ch_group),
                    view.findViewById(R.id.iv_expand)
                )
                view.tag = hold
                view to hold
            } else {
                val hold = convertView.tag as GroupHold
                convertView to hold
            }
            hold.tvGroup.text = Hodoku.solutionCategoryName(data[groupPos].first)
            hold.ivExpand.setImageResource(if (isExpanded) R.drawable.ic_down else R.drawable.ic_right)
            val d = data[groupPos].second
            // count is the number of enabled steps in the group. The box is black when none or all
            // of them are enabled and grey for a partial choice, so 2 of 5 enabled gives a grey,
            // checked box.
            val count = d.count { it.isEnabledTraining }
            val color =
                if (count == 0 || count == data[groupPos].second.size) {
                    ContextCompat.getColor(context, R.color.colorBlack)
                } else {
                    ContextCompat.getColor(context, R.color.colorGrey)
                }
            hold.cbGroup.buttonTintList = ColorStateList.valueOf(color)
            hold.cbGroup.isChecked = count > 0
            hold.cbGroup.setOnClickListener {
                // count was captured at bind time. A click enables every step when none were
                // enabled and disables all of them otherwise, so tapping a partial group clears
                // it.
                data[groupPos].second.forEach { it.isEnabledTraining = count == 0 }
                notifyDataSetChanged()
            }
            return view
        }

        inner class GroupHold(
            val tvGroup: TextView,
            val cbGroup: CheckBox,
            val ivExpand: ImageView
        )

        @SuppressLint("NotifyDataSetChanged")
        override fun getChildView(
            groupPos: Int,
            childPos: Int,
            isLastChild: Boolean,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val step = data[groupPos].second[childPos]
            val (view, hold) = if (convertView == null) {
                val view = inflater.inflate(R.layout.tech_chose_item_child, parent, false)
                val hold = ChildHold(view.findViewById(R.id.tv_child), view.findViewById(R.id.ch_child))
                view.tag = hold
                view to hold
            } else {
                val holder = convertView.tag as ChildHold
                convertView to holder
            }
            hold.tvChild.text = step.type.stepName
            hold.cbChild.isChecked = step.isEnabledTraining
            /**
             * Toggles this step only; the full refresh lets the parent group recount its checkbox
             * state.
             */
            hold.cbChild.setOnClickListener {
                step.isEnabledTraining = !step.isEnabledTraining
                notifyDataSetChanged()
            }
            /**
             * Tapping the row opens the help page for the step, passing the path from
             * Hodoku.docPath in the tech_name extra.
             */
            view.setOnClickListener {
                val intent = Intent(context, TechDocActivity::class.java)
                val path = Hodoku.docPath(step.type, data[groupPos].first)
                intent.putExtra("tech_name", path)
                context.startActivity(intent)
            }
            return view
        }

        inner class ChildHold(
            val tvChild: TextView,
            val cbChild: CheckBox
        )

        override fun isChildSelectable(groupPos: Int, childPos: Int) = true
    }

    companion object {
        /**
         * Time of the last save that changed a step. Background generation reads it before
         * building a puzzle and keeps the puzzle only if the value is still the same.
         */
        var flag: Long = 0L
        private const val KEY = "TECH_TRAINING"
        /**
         * Pool of ready puzzles that generateBackground tops up to 10. Removals, the flag-checked
         * adds and the clear all lock on this list.
         */
        val cache = mutableListOf<Sudoku2>()
        /**
         * Opened through the application context, so the companion can read and write settings
         * without a fragment instance.
         */
        private val store: SharedPreferences by lazy {
            MyApplication.context.getSharedPreferences("data", Context.MODE_PRIVATE)
        }

        val hodoku by lazy { Hodoku() }

        /**
         * True when any step in any category is enabled; an empty list gives false.
         */
        private fun valid(data: List<Pair<SolutionCategory, List<StepConfig>>>) =
            data.map { it.second }.flatten().any { it.isEnabledTraining }

        /**
         * Null when nothing is stored or the stored string is blank; otherwise it parses the flat
         * JSON array written by save. formatSteps receives this array, which may be null.
         */
        private fun read() = store.getString(KEY, "")
            ?.takeIf { it.isNotBlank() }
            ?.let { Gson().fromJson(it, Array<StepConfig>::class.java) }

        private fun save(data: List<Pair<SolutionCategory, List<StepConfig>>>) {
            // old is rebuilt from the stored settings and keyed by step type. A step whose type is
            // missing from old compares null with a Boolean, so it counts as changed.
            val old = hodoku.formatSteps(read())
                .map { it.second }
                .flatten()
                .associateBy { it.type }
            val changed = data.map { it.second }
                .flatten()
                .any { old[it.type]?.isEnabledTraining != it.isEnabledTraining }
            // An unchanged choice writes nothing and keeps the cache, so confirming without edits
            // does not discard ready puzzles.
            if (changed) {
                val editor = store.edit()
                editor.putString(KEY, Gson().toJson(data.map { it.second }.flatten().toTypedArray()))
                editor.apply()
                // hodoku is switched before the flag bump, so a generation that reads the new flag
                // already uses the new steps.
                hodoku.applySolveStep(data)
                // Bumping the flag and clearing the cache together, under the cache's lock, keeps
                // both queued puzzles and ones still being generated from the old settings from
                // being served.
                synchronized(cache) {
                    flag = System.currentTimeMillis()
                    cache.clear()
                }
            }
        }

        /**
         * Loads the saved steps into hodoku, then starts an endless loop on the Default
         * dispatcher. While fewer than 10 puzzles are cached, it builds one and then waits 1 s;
         * otherwise it checks again after 10 s. A null result from hodoku.genOne adds nothing and
         * is tried again after the pause.
         */
        fun generateBackground() {
            hodoku.applySolveStep(hodoku.formatSteps(read()))
            CoroutineScope(Dispatchers.Default).launch {
                println("Generating, current size:${cache.size}")
                while (true) {
                    if (cache.size < 10) {
                        val f = flag
                        val sudoku = hodoku.genOne()
                        if (sudoku != null) {
                            // The flag is read before genOne. If save bumped it meanwhile, this
                            // puzzle was made with the old step set and is dropped rather than
                            // cached. The check and the add hold the lock save takes.
                            synchronized(cache) {
                                if (f == flag) {
                                    cache.add(sudoku)
                                    println("Generating, new one: ${cache.size}")
                                } else {
                                    println("Generating flag changed: $f => $flag")
                                }
                            }
                        }
                        delay(1_000)
                    } else {
                        delay(10_000)
                    }
                }
            }
        }

        /**
         * Every cell that is not fixed gets its value written with both flags false. A cell whose
         * value is 0 also gets each entry of POSSIBLE_VALUES for its cells entry written with the
         * first flag set. Fixed cells are not touched here.
         */
        fun Sukaku.initSukaku(sudoku2: Sudoku2, solution: SolutionStep) {
            sudoku2.values.forEachIndexed { i, v ->
                if (!sudoku2.fixed[i]) {
                    this.fillValue(i, v, false, false)
                    // Empty cells get all their remaining candidates marked
                    if (v == 0) Sudoku2.POSSIBLE_VALUES[sudoku2.cells[i].toInt()]
                        .forEach { this.fillValue(i, it, true, false) }
                }
            }
        }

        /**
         * Returns the board for training, the Sudoku2 it came from and the step that
         * hodoku.solveUpTo finds for it. init must fill the Sukaku from the values before
         * initSukaku adds the non-fixed values and their candidates.
         */
        fun genOne(): Triple<Sukaku, Sudoku2, SolutionStep> {
            val sudoku2 = doGenOne()
            val sukaku = Sukaku(3, 3)
            sukaku.init(sudoku2.values)
            println("Enter Training:${sudoku2.getSudoku(ClipboardMode.CLUES_ONLY)}")
            // Throws NullPointerException when solveUpTo returns null.
            val solution = hodoku.solveUpTo(sudoku2)!!
            sukaku.initSukaku(sudoku2, solution)
            return Triple(sukaku, sudoku2, solution)
        }

        private fun doGenOne(): Sudoku2 {
            // Takes the oldest cached puzzle under the lock. When the cache is empty, it loads the
            // saved steps into hodoku and calls hodoku.genOne on the calling thread until that
            // returns non-null, so the caller waits for as long as generation takes.
            return synchronized(cache) { cache.removeFirstOrNull() } ?: run {
                hodoku.applySolveStep(hodoku.formatSteps(read()))
                var sudoku = hodoku.genOne()
                while (sudoku == null) {
                    sudoku = hodoku.genOne()
                }
                sudoku
            }
        }

    }
}
