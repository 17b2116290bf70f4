/*
 * Lists the digit combinations that can fill the killer block of the selected cell, and lets the
 * player mark them or apply one. posChange asks sudoku for the block's key, sum and cells. It
 * computes the combinations once per key and copies them into the twelve adapter slots shown by a
 * three-column grid. A long press on a combination sends its digits and the selected cells to
 * sudoku.fillMultiPotential, then redraws gameView.
 */
package com.fendebex.sudoku

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.fendebex.sudoku.core.Sudoku

class CombView(
    private val context: Context,
    gridView: android.widget.GridView,
    private val gameView: GridView,
    private val sudoku: Sudoku
) {
    private var selectIdx: List<Int>? = null
    private val playOptions by lazy { PlayOptions(context) }
    private val list = mutableListOf(
        Data("", false),
        Data("", false),
        Data("", false),
        Data("", false),
        Data("", false),
        Data("", false),
        Data("", false),
        Data("", false),
        Data("", false),
        Data("", false),
        Data("", false),
        Data("", false)
    )
    /**
     * Caches combination lists by block key. Because list receives these same Data objects, marks
     * toggled in the grid stay with the block when the player returns to it.
     */
    private val userInfo = mutableMapOf<Int, List<Data>>()
    private val adapter = MyAdapter(context, list) {
        longPress(it)
    }

    init {
        gridView.numColumns = 3
        gridView.adapter = adapter
    }
    private fun longPress(str: String) {
        // A combination such as "136" becomes [1, 3, 6]. Nothing happens until posChange has set
        // selectIdx.
        val nums = str.map { it.digitToInt() }.toIntArray()
        selectIdx?.let {
            sudoku.fillMultiPotential(it.toIntArray(), nums, playOptions.autoError())
            gameView.invalidate()
        }
    }

    fun posChange(pos: Int) {
        // Only indices of the 81 cells are accepted.
        if (pos !in 0..80) return
        val info = sudoku.killerBlockInfo(pos)
        if (!userInfo.containsKey(info.first)) {
            userInfo[info.first] = search(info.second, info.third.size)
        }
        selectIdx = info.third
        userInfo[info.first]!!.forEachIndexed { idx, data ->
            list[idx] = data
        }
        adapter.notifyDataSetChanged()
    }

    private fun search(sum: Int, num: Int): MutableList<Data> {
        val rst = mutableListOf<String>()
        search(sum, num, 1, "", rst)
        for(i in rst.size until 12) {
            rst.add("")
        }
        return rst.map { Data(it, false) }.toMutableList()
    }

    /**
     * Builds strictly increasing digit strings by recursion. Each step picks a digit f from from
     * to 9 that is below the remaining sum, and the last digit must equal what remains. For sum 10
     * and num 3 this yields 127, 136, 145 and 235, in that order.
     */
    private fun search(sum: Int, num: Int, from: Int, cur: String, rst: MutableList<String>) {
        if(from > 9 || num < 0|| sum <= 0) {
            return
        }
        if(num > 1) {
            for(f in from..9) {
                if(sum > f) {
                    search(sum - f, num-1, f + 1, cur + f, rst)
                }
            }
        } else if (num == 1 && sum in from..9){
            rst.add(cur + sum)
        }
    }

    inner class Data(var comb: String, var marked: Boolean)

    private class MyAdapter(ctx: Context, val list: MutableList<Data>, val consumer: (String) -> Unit) :
        BaseAdapter() {
        private val inflater = (ctx as Activity).layoutInflater

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val hold: Hold
            if (convertView == null) {
                view = inflater.inflate(R.layout.comb_list_item, parent, false)
                hold = Hold(view)
                view.tag = hold
            } else {
                view = convertView
                hold = view.tag as Hold
            }
            // Each row is a quarter of the grid height, so twelve slots in three columns fill four
            // rows.
            view.layoutParams = view.layoutParams.also {
                it.height = parent.measuredHeight / 4
            }
            val data = list[position]
            // Blank padding entries stay invisible but keep their slot.
            view.visibility = if (data.comb.isBlank()) View.INVISIBLE else View.VISIBLE
            hold.text.text = data.comb
            hold.mask.visibility = if (data.marked) View.VISIBLE else View.INVISIBLE
            view.setOnClickListener {
                data.marked = !data.marked
                notifyDataSetChanged()
            }
            // Returning true consumes the long press, so the click toggle does not also fire.
            view.setOnLongClickListener {
                consumer(data.comb)
                true
            }
            return view
        }

        override fun getCount(): Int = list.size

        override fun getItem(position: Int): Data = list[position]

        override fun getItemId(position: Int): Long = position.toLong()

        inner class Hold(view: View) {
            val text = view.findViewById<TextView>(R.id.text)!!
            val mask = view.findViewById<View>(R.id.mask)!!
        }
    }
}
