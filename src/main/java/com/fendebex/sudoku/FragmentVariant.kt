/*
 * Shows a card for each of six sudoku variants. Each card has a title, an icon and a button that
 * opens a difficulty picker for a new game. When the store holds a last game for that variant, the
 * card also shows that game's recorded time and difficulty, with a button to resume it. onResume
 * rebuilds every card from the store, so each visit shows what was saved since the previous one.
 * Both ways of starting end in GameLoader.load: a new game with StoreKey.from and the picked
 * difficulty index, a resumed game with the stored key and true.
 */
package com.fendebex.sudoku

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

class FragmentVariant: Fragment(R.layout.fragment_variant_scroll) {
    /**
     * Built on first use because requireContext() only works once the fragment is attached.
     */
    private val gameLoader by lazy { GameLoader(requireContext()) }
    private val store by lazy { Store(requireContext()) }

    private fun init(view: View) {
        doInit(view.findViewById(R.id.killer), 2)
        doInit(view.findViewById(R.id.jigsaw), 1)
        doInit(view.findViewById(R.id.kropki), 8)
        doInit(view.findViewById(R.id.greater), 9)
        doInit(view.findViewById(R.id.consecutive), 10)
        doInit(view.findViewById(R.id.arrow), 11)
    }

    /**
     * Maps the numeric type to a title, an icon and the store key of its last game; any type
     * without its own branch falls back to the classic triple.
     */
    private fun doInit(v: View, type: Int) {
        val (titleId, imageId, storeKey) = when (type) {
            0->Triple(R.string.classic_full, R.drawable.icon_classic, StoreKey.CLASSIC_LAST)
            1->Triple(R.string.jigsaw_full, R.drawable.icon_jigsaw, StoreKey.JIGSAW_LAST)
            2->Triple(R.string.killer_full, R.drawable.icon_killer, StoreKey.KILLER_LAST)
            8->Triple(R.string.kropki, R.drawable.icon_kropki, StoreKey.KROPKI_LAST)
            9->Triple(R.string.greater, R.drawable.icon_greater, StoreKey.GREATER_LAST)
            10->Triple(R.string.consecutive, R.drawable.icon_consecutive, StoreKey.CONSECUTIVE_LAST)
            11->Triple(R.string.arrow, R.drawable.icon_arrow, StoreKey.ARROW_LAST)
            else->Triple(R.string.classic_full, R.drawable.icon_classic, StoreKey.CLASSIC_LAST)
        }
        v.findViewById<TextView>(R.id.type_title).text = getText(titleId)
        v.findViewById<View>(R.id.type_image).setBackgroundResource(imageId)
        v.findViewById<View>(R.id.start_new).setOnClickListener {
            dialog(type)
        }
        val last = store.readLast(storeKey)
        val lastInfo = v.findViewById<TextView>(R.id.last_info)
        val lastStart = v.findViewById<View>(R.id.start_last)
        if (last != null) {
            lastInfo.visibility = View.VISIBLE
            lastStart.visibility = View.VISIBLE
            val lastTime = last.second.lastTime
            // The second underscore-separated part of the key's name is taken as the difficulty
            // index, e.g. a name like A_2 selects Difficulty entry 2; a name without a number
            // there throws.
            val position = last.first.name.split("_")[1].toInt()
            val selectedText = resources.getStringArray(R.array.Difficulty)[position]
            // Seconds are split into minutes and seconds, e.g. lastTime 125 shows as 02:05
            // followed by the difficulty text.
            val text = "%02d:%02d %s".format(lastTime/60, lastTime %60, selectedText)
            lastInfo.text = text
            lastStart.setOnClickListener {
                gameLoader.load(last.first, true)
            }
        }
        else {
            // INVISIBLE keeps the space these views take, so a card keeps its size whether or not
            // a last game exists.
            lastInfo.visibility = View.INVISIBLE
            lastStart.visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        view?.let {
            init(it)
        }
    }

    private fun dialog(type: Int) {
        // Type 9 offers only the first three difficulties, every other type the first four; the
        // Difficulty array needs at least that many entries or copyOfRange throws.
        val n = if (type==9) 3 else 4
        val item = resources.getStringArray(R.array.Difficulty).copyOfRange(0, n)
        val view = layoutInflater.inflate(R.layout.dialog_level_chose, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(view).create()
        val list = view.findViewById<ListView>(R.id.list)
        val arrayAdapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, item)
        list.adapter = arrayAdapter
        // The range starts at 0, so the clicked position is also the Difficulty index passed to
        // StoreKey.from with the type.
        list.setOnItemClickListener{_, _, position, _ ->
            gameLoader.load(StoreKey.from(type, position))
            dialog.dismiss()
        }
        arrayAdapter.notifyDataSetChanged()
        dialog.show()
    }
}
