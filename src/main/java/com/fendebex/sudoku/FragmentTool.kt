/*
 * Builds a tools screen with four entries, each of which opens a dialog that ends in a GameLoader
 * call. onViewCreated fills the four rows. The 17 row reads its stored progress, and onResume
 * reads it again so the title and button stay current. dialog4w lists four difficulty sets and
 * passes the chosen key to dialog500. dialog500 shows levels through Top500Adapter, which unlocks
 * rows up to the stored finLevel and starts a level when tapped. dialogCustom restores the last
 * choices from JSON in SharedPreferences, checks them, saves them, and starts a generated game
 * from a Config.
 */
package com.fendebex.sudoku

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.fendebex.common.toPx
import com.fendebex.sudoku.core.Config
import com.fendebex.sudoku.core.GenSource

import kotlin.math.min

class FragmentTool : Fragment(R.layout.fragment_tool) {
    /**
     * These are lazy because requireContext throws if the fragment is not attached, so they are
     * first built only after attachment. The "data" preferences file holds the "CustomData" JSON.
     */
    private val store by lazy { Store(requireContext()) }
    private val gameLoader by lazy { GameLoader(requireContext()) }
    private val preferences: SharedPreferences by lazy { requireContext().getSharedPreferences("data", Context.MODE_PRIVATE) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 4w-tool
        with(view.findViewById<View>(R.id.item1)) {
            findViewById<View>(R.id.icon).setBackgroundResource(R.drawable.ic_more)
            findViewById<TextView>(R.id.title).setText(R.string.item1_title)
            findViewById<MaterialButton>(R.id.btn).run {
                setText(R.string.chose_game)
                setOnClickListener { dialog4w() }
            }
        }

        // 17-tool
        store.readStoreData(StoreKey.TOOL_17).also {
            with(view.findViewById<View>(R.id.item2)) {
                findViewById<View>(R.id.icon).setBackgroundResource(R.drawable.ic_more)
                findViewById<TextView>(R.id.title).text = resources.getString(R.string.item2_title, it.finLevel)
                findViewById<MaterialButton>(R.id.btn).run {
                    setText(if (it.lastData.isNullOrBlank()) R.string.new_game else R.string.continue_last2)
                    // This opens the same level list as the top500 row, keyed by TOOL_17.
                    setOnClickListener { dialog500(StoreKey.TOOL_17) }
                }
            }
        }

        // custom-tool
        with(view.findViewById<View>(R.id.item3)) {
            findViewById<View>(R.id.icon).setBackgroundResource(R.drawable.ic_custom)
            findViewById<TextView>(R.id.title).setText(R.string.empty)
            findViewById<MaterialButton>(R.id.btn).run {
                setText(R.string.custom)
                setOnClickListener { dialogCustom() }
            }
        }

        // top500-tool
        with(view.findViewById<View>(R.id.item4)) {
            findViewById<View>(R.id.icon).setBackgroundResource(R.drawable.ic_more)
            findViewById<TextView>(R.id.title).setText(R.string.item4_title)
            findViewById<MaterialButton>(R.id.btn).run {
                setText(R.string.chose_game)
                setOnClickListener { dialog500(StoreKey.TOOL_TOP500) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This reads the store again, so returning from a game shows the new finLevel and button
        // state. The safe call skips the update when there is no view.
        store.readStoreData(StoreKey.TOOL_17).also {
            view?.findViewById<View>(R.id.item2)?.also { item ->
                item.findViewById<MaterialButton>(R.id.btn).setText(
                    if (it.lastData.isNullOrBlank()) R.string.new_game else R.string.continue_last2
                )

                item.findViewById<TextView>(R.id.title).text =
                    item.resources.getString(R.string.item2_title, it.finLevel)
            }
        }
    }

    private fun dialog4w() {
        val ctx = requireContext()
        val titles = resources.getStringArray(R.array.Difficulty)
        val descs = resources.getStringArray(R.array.DifficultyDesc)
        // The result is mapped in key order, so index 0..3 lines up with the Difficulty arrays.
        // For example, finLevel 37 gives "37/10000".
        val passes = store.readStoreData(
            StoreKey.TOOL_4W_0,
            StoreKey.TOOL_4W_1,
            StoreKey.TOOL_4W_2,
            StoreKey.TOOL_4W_3
        ).map { "%d/10000".format(it.finLevel) }.toTypedArray()

        // The map keys match the from array below, which SimpleAdapter binds in order to title,
        // desc and process.
        val datas = (0..3).map { mapOf("title" to titles[it], "desc" to descs[it], "pass" to passes[it]) }

        val view = layoutInflater.inflate(R.layout.dialog_level_chose, null)
        val dialog = AlertDialog.Builder(ctx).setView(view).create()
        val listView = view.findViewById<ListView>(R.id.list)
        listView.adapter = SimpleAdapter(
            ctx, datas, R.layout.list_item_4w, arrayOf("title", "desc", "pass"),
            intArrayOf(R.id.title, R.id.desc, R.id.process)
        )

        // The position (0..3) together with 3 builds the key. The level dialog opens before this
        // one is dismissed.
        listView.setOnItemClickListener { _, _, position, _ ->
            dialog500(StoreKey.from(3, position))
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun dialog500(storeKey: StoreKey) {
        val ctx = requireContext()
        val dialog = Dialog(ctx).also { it.setContentView(R.layout.dialog_level_top500) }
        var title = resources.getString(storeKey.titleStr())
        // For these keys the difficulty name from level1 is appended, giving "title(name)".
        if (storeKey.type == 3) {
            title = String.format("%s(%s)", title, getLevelDesc(storeKey.level1))
        }
        dialog.findViewById<TextView>(R.id.desc).text = title

        // finLevel from this record both sets the scroll target and tells the adapter which rows
        // to lock.
        val data = store.read(storeKey.storeAllKey())
        val listView = dialog.findViewById<RecyclerView>(R.id.list)
        listView.addItemDecoration(DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL))
        listView.layoutManager = GridLayoutManager(ctx, 1)
        listView.adapter = Top500Adapter(storeKey, data, dialog)
        listView.scrollToPosition(data.finLevel)
        dialog.show()

        // The size is set after show(). Width is the screen width minus 50 converted by toPx.
        // Height divides before multiplying, so 2400 px gives 800*2 = 1600.
        val width = requireContext().resources.displayMetrics.widthPixels - 50.toPx.toInt()
        val height = requireContext().resources.displayMetrics.heightPixels / 3 * 2
        dialog.window?.setLayout(width, height)
    }

    /**
     * level must be a valid index into the Difficulty array.
     */
    private fun getLevelDesc(level: Int) = resources.getStringArray(R.array.Difficulty)[level]
    private fun dialogCustom() {
        // With no saved JSON, the CustomData defaults apply.
        val oldData = preferences.getString("CustomData", "")
        val data = if (!oldData.isNullOrBlank()) {
            Gson().fromJson(oldData, CustomData::class.java)
        } else CustomData()

        val view = layoutInflater.inflate(R.layout.dialog_custom, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(view).create()

        val rowSpinner = view.findViewById<Spinner>(R.id.row_spinner)
        val colSpinner = view.findViewById<Spinner>(R.id.col_spinner)
        val xSwitch = view.findViewById<SwitchCompat>(R.id.x_switch)
        val killerSwitch = view.findViewById<SwitchCompat>(R.id.killer_switch)
        val jigsawSwitch = view.findViewById<SwitchCompat>(R.id.jigsaw_switch)
        val difficultySpinner = view.findViewById<Spinner>(R.id.difficulty_spinner)

        // This is separate from the preferences. The button appears only when a custom game is
        // stored, and it loads that game with the true flag.
        val lastData = store.readStoreData(StoreKey.TOOL_CUSTOM)
        view.findViewById<MaterialButton>(R.id.start_last).run {
            visibility = if (lastData.lastData.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
            setOnClickListener {
                gameLoader.load(StoreKey.TOOL_CUSTOM, true)
                dialog.dismiss()
            }
        }

        // This swaps the row spinner between box dimensions and jigsaw sizes. The jigsaw index is
        // worked out from the current box spinners before the adapter is replaced. Positions 1,1
        // give 3*3 = 9, index 5, which confirm turns into 5+4 = 9. Positions 0,0 give index 0,
        // size 4. Any product above 9 is capped at index 5.
        val rcSet = { jigsaw: Boolean ->
            if (jigsaw) {
                // jigsaw size
                val rcSize = (rowSpinner.selectedItemPosition + 2) * (colSpinner.selectedItemPosition + 2)
                val index = min(rcSize - 4, 5)

                resources.getStringArray(R.array.JigsawRow).also {
                    rowSpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, it)
                }
                rowSpinner.setSelection(index)
                view.findViewById<TextView>(R.id.row).text = resources.getText(R.string.custom_size)
                colSpinner.visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.col).visibility = View.INVISIBLE
            } else {
                resources.getStringArray(R.array.RowCol).also {
                    rowSpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, it)
                }
                view.findViewById<TextView>(R.id.row).text = resources.getText(R.string.custom_row)
                colSpinner.visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.col).visibility = View.VISIBLE
            }
        }
        // rcSet runs first so the row spinner has the right adapter before setSelection(data.row).
        // The switches are set before the listener at 206 is attached, so restoring jigsaw does
        // not fire rcSet again.
        rcSet(data.jigsaw)
        xSwitch.isChecked = data.x
        killerSwitch.isChecked = data.killer
        jigsawSwitch.isChecked = data.jigsaw

        // These are spinner positions, not sizes, in whichever array rcSet installed.
        rowSpinner.setSelection(data.row)
        colSpinner.setSelection(data.col)
        difficultySpinner.setSelection(data.diff)
        view.findViewById<SwitchCompat>(R.id.jigsaw_switch).setOnCheckedChangeListener { _, isChecked -> rcSet(isChecked) }
        view.findViewById<Button>(R.id.confirm).setOnClickListener {
            val x = xSwitch.isChecked
            val killer = killerSwitch.isChecked
            val jigsaw = jigsawSwitch.isChecked
            // In jigsaw mode row is the size and col is 1. Otherwise positions become dimensions
            // by adding 2, so positions 1,1 give 3x3.
            val row = if (jigsaw) {
                rowSpinner.selectedItemPosition + 4
            } else {
                rowSpinner.selectedItemPosition + 2
            }
            val col = if (jigsaw) {
                1
            } else {
                colSpinner.selectedItemPosition + 2
            }

            // 排除无解数独，row*col <= 9
            if (killer && row * col > 9) {
                Toast.makeText(requireContext(), R.string.killer_error, Toast.LENGTH_LONG)
                    .show()
                return@setOnClickListener
            }

            // Only a plain 3x3 with no x, killer or jigsaw uses JAVA_DIFF1. Every other mix uses
            // JNI.
            val genSource = when {
                !x && !killer && !jigsaw && (row == 3 && col == 3) -> GenSource.JAVA_DIFF1
                else -> GenSource.JNI
            }

            val diff = difficultySpinner.selectedItemPosition
            val config = Config(genSource, row, col, jigsaw, killer, System.currentTimeMillis(), 0.0, 0.0, 0, 0, diff, x)
            // Raw spinner positions are saved so the restore can pass them straight to
            // setSelection. In jigsaw mode, row is a JigsawRow position.
            val newData = CustomData(x, killer, jigsaw, rowSpinner.selectedItemPosition, colSpinner.selectedItemPosition, difficultySpinner.selectedItemPosition)
            // apply() writes in the background without blocking the click.
            preferences.edit().also {
                it.putString("CustomData", Gson().toJson(newData))
                it.apply()
            }
            // The false flag plus config starts a new game, unlike the true flag used by
            // start_last.
            gameLoader.load(StoreKey.TOOL_CUSTOM, false, config)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The default positions 1,1 map to an ordinary 3x3 grid.
     */
    data class CustomData(val x: Boolean = false, val killer: Boolean = false, val jigsaw: Boolean = false, val row: Int = 1, val col: Int = 1, val diff: Int = 0)

    /**
     * This is an inner class so that rows can reach gameLoader, getString and requireContext of
     * the fragment.
     */
    inner class Top500Adapter(
        private val storeKey: StoreKey,
        private val allData: StoreAll,
        private val dialog: Dialog
    ) :
        RecyclerView.Adapter<Top500Adapter.ViewHolder>() {
        private val ctx = requireContext()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(ctx).inflate(R.layout.list_item_top500, parent, false)
            val holder = ViewHolder(view)
            // The listener is attached once per holder. bindingAdapterPosition is read at tap
            // time, so a recycled holder loads the row it currently shows, as a zero-based level.
            holder.itemView.setOnClickListener {
                val level = holder.bindingAdapterPosition
                gameLoader.loadWithLevel(storeKey, level)
                dialog.dismiss()
            }
            return holder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // readOrDefault covers rows that have no stored record.
            val levelData = allData.readOrDefault(position)
            // The label depends on position ranges checked from the top. Position 440 gives 8.8,
            // 436 gives 8.6 and 100 gives 8.4. It is only displayed for TOOL_TOP500.
            val level = getString(R.string.item4_desc) + when {
                position >= 499 -> 9.2
                position == 498 -> 9.1
                position >= 480 -> 9.0
                position >= 447 -> 8.9
                position >= 437 -> 8.8
                position >= 435 -> 8.6
                position >= 364 -> 8.5
                else -> 8.4
            }
            if (storeKey == StoreKey.TOOL_TOP500) {
                // The display is one-based, so position 0 shows "1(...)".
                holder.level.text = "%d(%s)".format(position + 1, level)
            } else {
                holder.level.text = (position + 1).toString()
            }
            // minSec is in seconds and shown as mm:ss, so 125 gives "02:05". Zero or less hides
            // the time.
            if (levelData.minSec > 0) {
                holder.time.visibility = View.VISIBLE
                holder.time.text = "%02d:%02d".format(levelData.minSec / 60, levelData.minSec % 60)
            } else {
                holder.time.visibility = View.INVISIBLE
            }
            // Rows 0 through finLevel inclusive are open, so finLevel 3 opens the first four rows.
            // Both branches reset the icon, clickability and colour because holders are recycled.
            // A non-clickable row ignores the listener set in onCreateViewHolder.
            if (position <= allData.finLevel) {
                holder.next.setBackgroundResource(R.drawable.ic_next)
                holder.itemView.isClickable = true
                holder.itemView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorWhite))
            } else {
                holder.next.setBackgroundResource(R.drawable.ic_lock)
                holder.itemView.isClickable = false
                holder.itemView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorGrey))
            }
        }

        /**
         * TOOL_TOP500 has 500 rows and every other key has 10000, which matches the "/10000" shown
         * in dialog4w.
         */
        override fun getItemCount(): Int =
            if (storeKey == StoreKey.TOOL_TOP500) 500 else 10000

        /**
         * The views are looked up once per holder, not on every bind.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val level: TextView = view.findViewById(R.id.level)
            val time: TextView = view.findViewById(R.id.time)
            val next: View = view.findViewById(R.id.next)
        }
    }


}
