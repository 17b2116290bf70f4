/*
 * Lists nine sudoku variants in a three-column grid. Tapping a tile opens a dialog that starts a
 * new game at a chosen difficulty. When the store holds a last game for that variant, the dialog
 * also shows its recorded time and difficulty, with a button to resume it. variantData fixes each
 * tile's order, title, icon and last-game key, the adapter draws the tiles, and dialog turns a
 * tile into a GameLoader call. The grid and adapter are rebuilt on every resume, while the
 * last-game state is read only when a dialog opens.
 */
package com.fendebex.sudoku

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FragmentVariant2: Fragment(R.layout.fragment_variant2) {
    /**
     * Created lazily, since requireContext() cannot be used before the fragment is attached.
     */
    private val gameLoader by lazy { GameLoader(requireContext()) }
    private val store by lazy { Store(requireContext()) }

    /**
     * type is the numeric code given to StoreKey.from, title and icon are resource ids, and key
     * looks up the variant's last saved game.
     */
    private data class Data(
        val type: Int,
        val title: Int,
        val icon: Int,
        val key: StoreKey,
    )

    /**
     * List order is the order of tiles in the grid.
     */
    private val variantData = listOf(
        Data(2, R.string.killer_full, R.drawable.icon_killer, StoreKey.KILLER_LAST),
        Data(1, R.string.jigsaw_full, R.drawable.icon_jigsaw, StoreKey.JIGSAW_LAST),
        Data(8, R.string.kropki, R.drawable.icon_kropki, StoreKey.KROPKI_LAST),
        Data(9, R.string.greater, R.drawable.icon_greater, StoreKey.GREATER_LAST),
        Data(10, R.string.consecutive, R.drawable.icon_consecutive, StoreKey.CONSECUTIVE_LAST),
        Data(11, R.string.arrow, R.drawable.icon_arrow, StoreKey.ARROW_LAST),
        Data(12, R.string.odd_even, R.drawable.icon_oddeven, StoreKey.ODDEVEN_LAST),
        Data(13, R.string.xv, R.drawable.icon_xv, StoreKey.XV_LAST),
        Data(14, R.string.x_sudoku, R.drawable.icon_x, StoreKey.X_LAST),
    )

    private fun init(view: View) {
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = GridLayoutManager(requireContext(), 3)
        list.adapter = Adapter(variantData)
    }

    override fun onResume() {
        super.onResume()
        view?.let {
            init(it)
        }
    }

    /**
     * Declared inner so it can reach the fragment's dialog, getString and requireContext.
     */
    private inner class Adapter(val list: List<Data>): RecyclerView.Adapter<Adapter.ViewHolder>() {
        private val inflater = LayoutInflater.from(requireContext())

        inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val title = view.findViewById<TextView>(R.id.title)
            val icon = view.findViewById<View>(R.id.icon)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = inflater.inflate(R.layout.fragment_variant_item2, parent, false)
            val viewHolder = ViewHolder(view)
            // The listener is set once per holder and reads bindingAdapterPosition at click time,
            // because a recycled holder shows different items over its life.
            view.setOnClickListener {
                dialog(list[viewHolder.bindingAdapterPosition])
            }
            return viewHolder
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val v = list[position]
            viewHolder.icon.setBackgroundResource(v.icon)
            viewHolder.title.text = getString(v.title)
        }

        override fun getItemCount(): Int {
            return list.size
        }

    }

    private fun dialog(data: Data) {
        // Type 9 gets three difficulty choices and every other type four; since the range starts
        // at 0, a list position doubles as the Difficulty index.
        val n = if (data.type==9) 3 else 4
        val item = resources.getStringArray(R.array.Difficulty).copyOfRange(0, n)
        val view = layoutInflater.inflate(R.layout.dialog_level_chose2, null)
        view.findViewById<TextView>(R.id.title).text = getString(data.title)
        val dialog = AlertDialog.Builder(requireContext()).setView(view).create()
        val list = view.findViewById<ListView>(R.id.list)
        val arrayAdapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, item)
        list.adapter = arrayAdapter
        list.setOnItemClickListener{_, _, position, _ ->
            gameLoader.load(StoreKey.from(data.type, position))
            dialog.dismiss()
        }
        arrayAdapter.notifyDataSetChanged()
        // Read each time the dialog opens, so it matches the store at that moment rather than at
        // resume.
        val last = store.readLast(data.key)
        val lastInfo = view.findViewById<TextView>(R.id.last_info)
        val lastStart = view.findViewById<View>(R.id.start_last)
        if (last != null) {
            lastInfo.visibility = View.VISIBLE
            lastStart.visibility = View.VISIBLE
            val lastTime = last.second.lastTime
            // The second underscore-separated part of the key name is the difficulty index, e.g.
            // A_3 gives entry 3; the time then shows as minutes and seconds, so 61 reads 01:01.
            val position = last.first.name.split("_")[1].toInt()
            val selectedText = resources.getStringArray(R.array.Difficulty)[position]
            val text = "%02d:%02d %s".format(lastTime/60, lastTime %60, selectedText)
            lastInfo.text = text
            lastStart.setOnClickListener {
                gameLoader.load(last.first, true)
                // Dismissed here as well as after a new-game pick, so the dialog does not stay
                // open over the started game.
                dialog.dismiss()
            }
        }
        else {
            // GONE drops the views from the layout, so the dialog shrinks when there is no last
            // game to offer.
            lastInfo.visibility = View.GONE
            lastStart.visibility = View.GONE
        }
        dialog.show()
    }
}
