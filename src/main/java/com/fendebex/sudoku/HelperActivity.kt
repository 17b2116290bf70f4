/*
 * Builds the help screen at run time from a fixed list of Unit sections, each holding Item cards.
 * layoutBtn inflates a separator before every section after the first, a tinted title per section
 * and one card per item, and collects them in display order. A ConstraintSet then stacks that list
 * vertically, each view under the previous one. Descriptions go through scrollTextView so long
 * text can scroll inside its view.
 */
package com.fendebex.sudoku

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fendebex.common.toPx

class HelperActivity : BaseActivity() {
    /**
     * One help card: string resource ids for the title and description, a drawable id for the
     * image, and flag deciding whether the card's three flag views are shown.
     */
    data class Item(val title: Int, val desc: Int, val img: Int, val flag: Boolean = false)
    /**
     * A section of cards; color is a hex string for Color.parseColor, which throws
     * IllegalArgumentException if it cannot parse it, and it tints the section title and every
     * card in list.
     */
    data class Unit(val title: Int, val desc: Int, val color: String, val list: List<Item>)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.help_activity)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        val container = findViewById<ConstraintLayout>(R.id.container)
        layoutBtn(container)
    }
    private fun layoutBtn(container: ConstraintLayout) {
        val units = listOf(
            Unit(R.string.help_overview, R.string.help_overview_desc, "#708B9F", listOf(
                Item(R.string.help_row, R.string.help_row_desc, R.drawable.help_row, true),
                Item(R.string.help_col, R.string.help_col_desc, R.drawable.help_col, true),
                Item(R.string.help_block, R.string.help_block_desc, R.drawable.help_block, true),
            )),
            Unit(R.string.help_mode, R.string.help_mode_desc, "#499DA0", listOf(
                Item(R.string.classic_full, R.string.help_mode_classic, R.drawable.icon_classic),
                Item(R.string.jigsaw_full, R.string.help_mode_jigsaw, R.drawable.icon_jigsaw),
                Item(R.string.killer_full, R.string.help_mode_killer, R.drawable.icon_killer),
                Item(R.string.kropki, R.string.help_mode_kropki, R.drawable.icon_kropki),
                Item(R.string.greater, R.string.help_mode_greater, R.drawable.icon_greater),
                Item(R.string.consecutive, R.string.help_mode_consecutive, R.drawable.icon_consecutive),
                Item(R.string.arrow, R.string.help_mode_arrow, R.drawable.icon_arrow),
                Item(R.string.odd_even, R.string.help_mode_odd, R.drawable.icon_oddeven),
                Item(R.string.xv, R.string.help_mode_xv, R.drawable.icon_xv),
                Item(R.string.x_sudoku, R.string.help_mode_x, R.drawable.icon_x),
                Item(R.string.custom, R.string.help_mode_custom, R.drawable.ic_custom),
            )),
            Unit(R.string.help_ctrl, R.string.help_ctrl_desc, "#008B9F", listOf(
                Item(R.string.note, R.string.help_ctrl_note, R.drawable.ic_pencil),
                Item(R.string.eraser, R.string.help_ctrl_erase, R.drawable.ic_eraser),
                Item(R.string.tips, R.string.help_ctrl_hint, R.drawable.ic_tips),
                Item(R.string.link, R.string.link_desc, R.drawable.ic_link),
            )),
        )
        val inflater = LayoutInflater.from(this)
        val views = ArrayList<View>()
        for ((k, unit) in units.withIndex()) {
            // A separator goes between sections, never above the first, so views[0] is always the
            // first section's title.
            if (k != 0) {
                val view = inflater.inflate(R.layout.help_line, container, false)
                // Each view needs its own id because ConstraintSet keys its constraints by view
                // id.
                view.id = ConstraintLayout.generateViewId()
                container.addView(view)
                views.add(view)
            }
            val title = inflater.inflate(R.layout.help_title, container, false)
            title.id = ConstraintLayout.generateViewId()
            title.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(unit.color))
            title.findViewById<TextView>(R.id.title).setText(unit.title)
            val desc = title.findViewById<TextView>(R.id.desc)
            scrollTextView(desc, unit.desc)
            container.addView(title)
            views.add(title)
            for ((index, data) in unit.list.withIndex()) {
                // Cards alternate layouts by position within a section: indexes 0, 2, 4 use
                // help_row and 1, 3, 5 use help_col, restarting at 0 for each section.
                val resId = if (index % 2 == 0) R.layout.help_row else R.layout.help_col
                val btn = inflater.inflate(resId, container, false)
                btn.id = ConstraintLayout.generateViewId()
                btn.backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor(unit.color))
                btn.findViewById<View>(R.id.img).setBackgroundResource(data.img)
                btn.findViewById<TextView>(R.id.title).setText(data.title)
                val desc = btn.findViewById<TextView>(R.id.desc)
                scrollTextView(desc, data.desc)
                // INVISIBLE rather than GONE keeps the hidden flag views' space, so flagged and
                // unflagged cards lay out alike.
                val visibility = if (data.flag) View.VISIBLE else View.INVISIBLE
                btn.findViewById<View>(R.id.flag1).visibility = visibility
                btn.findViewById<View>(R.id.flag2).visibility = visibility
                btn.findViewById<View>(R.id.flag3).visibility = visibility
                container.addView(btn)
                views.add(btn)
            }
        }
        val margin = 10.toPx.toInt()
        val set = ConstraintSet()
        // Cloning after every view was added lets the set start from each child's existing layout
        // params, such as its inflated width and height.
        set.clone(container)
        for ((k, view) in views.withIndex()) {
            set.connect(view.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin)
            set.connect(view.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin)
            // Chaining each top to the previous bottom forms the stack: views[0], the first title,
            // is pinned to the parent top, and views[4], the first separator, hangs under
            // views[3], the last card of the three-item first section.
            if (k == 0) {
                set.connect(view.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin)
            } else {
                set.connect(view.id, ConstraintSet.TOP, views[k - 1].id, ConstraintSet.BOTTOM, margin)
            }
        }
        // applyTo writes the constraints onto the container's children, which is why all views
        // were added before this call.
        set.applyTo(container)
    }
    private fun scrollTextView(view: TextView, desc: Int) {
        view.setText(desc)
        // ScrollingMovementMethod lets the TextView scroll text longer than its bounds; one shared
        // instance serves every description.
        view.movementMethod = ScrollingMovementMethod.getInstance()
    }
}
