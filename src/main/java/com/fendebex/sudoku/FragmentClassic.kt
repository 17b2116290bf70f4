/*
 * Renders the start page for one sudoku variant chosen by type: 0 classic, 1 jigsaw, 2 killer,
 * with any other value shown as classic. On every resume it fills in the title and icon, then
 * reads the variant's last saved game from Store. If one exists, it shows its time and difficulty
 * with a button that resumes it through GameLoader. The start-new button opens a bottom dialog of
 * difficulties, and the chosen one is turned into a StoreKey and loaded.
 */
package com.fendebex.sudoku

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

class FragmentClassic(type: Int) : Fragment(R.layout.fragment_classic) {
    // The type rides in the arguments, which the framework hands back after recreating the
    // fragment through the no-arg constructor.
    init { arguments = bundleOf("type" to type) }
    constructor() : this(0)

    private val type get() = requireArguments().getInt("type")

    /**
     * These are lazy because requireContext works only once the fragment is attached.
     */
    private val gameLoader by lazy { GameLoader(requireContext()) }
    private val store by lazy { Store(requireContext()) }

    private fun init(view: View) {
        val (title, drawable, storeKeyLast) = when(type) {
            0 -> Triple(R.string.classic_full, R.drawable.icon_classic, StoreKey.CLASSIC_LAST)
            1 -> Triple(R.string.jigsaw_full, R.drawable.icon_jigsaw, StoreKey.JIGSAW_LAST)
            2 -> Triple(R.string.killer_full, R.drawable.icon_killer, StoreKey.KILLER_LAST)
            else -> Triple(R.string.classic_full, R.drawable.icon_classic, StoreKey.CLASSIC_LAST)
        }

        view.findViewById<TextView>(R.id.type_title).text = getText(title)
        view.findViewById<View>(R.id.type_image).setBackgroundResource(drawable)



        view.findViewById<View>(R.id.start_new).setOnClickListener { dialog() }

        val last = store.readLast(storeKeyLast)

        val lastInfoTextView = view.findViewById<TextView>(R.id.last_info)
        val startLastView = view.findViewById<View>(R.id.start_last)
        if (last != null) {
            lastInfoTextView.visibility = View.VISIBLE
            startLastView.visibility = View.VISIBLE
            val lastTime = last.second.lastTime
            // The difficulty index is the part after the first underscore in the key's name. For
            // example, a name of the form A_2 gives entry 2 of the Difficulty array.
            val index = last.first.name.split("_")[1].toInt()
            val diff = resources.getStringArray(R.array.Difficulty)[index]
            // lastTime is shown as MM:SS. For example, 125 shows as "02:05".
            lastInfoTextView.text = String.format("%02d:%02d %s", lastTime / 60, lastTime % 60, diff)
            startLastView.setOnClickListener {
                gameLoader.load(last.first, true)
            }
        } else {
            // INVISIBLE rather than GONE keeps the space these views take, so the layout does not
            // shift.
            lastInfoTextView.visibility = View.INVISIBLE
            startLastView.visibility = View.INVISIBLE
        }


        view.findViewById<View>(R.id.setting).setOnClickListener {
            val intent = Intent(requireContext(), SettingActivity::class.java)
            requireContext().startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // The page is rebuilt on each resume, so the last-game info reflects a game that was just
        // played or saved.
        view?.let { init(it) }
        view?.let { Music.initView(it.findViewById(R.id.music_bg)) }
    }

    private fun dialog() {
        val diffs = resources.getStringArray(R.array.Difficulty)

        // No parent is given because the AlertDialog supplies the container for this view.
        val detailLayout = layoutInflater.inflate(R.layout.dialog_level_chose, null)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(detailLayout)
            .create()

        val listView = detailLayout.findViewById<ListView>(R.id.list)
        val diffListAdapt = ArrayAdapter(requireContext(), R.layout.simple_list_item, diffs)
        listView.adapter = diffListAdapt
        listView.setOnItemClickListener { _, _, position, _ ->
            val key = StoreKey.from(type, position)
            gameLoader.load(key)
            dialog.dismiss()
        }

        diffListAdapt.notifyDataSetChanged()

        // The dialog is pinned to the bottom of the screen.
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }
}
