/*
 * Holds the colour and link marks for an 81-cell board as Compose state, so the UI redraws when
 * they change. Choosing a cell shifts the last two positions, and onNumber then either colours a
 * note or records a link between those two cells. onEvent fires afterwards, but only while valid
 * is set.
 */
package com.fendebex.sudoku.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel

class LinkViewModel : ViewModel() {
    var onEvent: (() -> Unit)? = null

    var valid = false
    val r = 3
    val c = 3

    private var color = Color(0xffff8a77)

    private var option: String = "Strong"

    var firstPos by mutableIntStateOf(0)
    var secondPos by mutableIntStateOf(0)

    var potential = IntArray(r * c * 9)

    /**
     * Each cell has ten colours: index 0 colours the whole cell, and indices 1 to 9 colour its
     * notes.
     */
    var colorInfo = mutableStateListOf<SnapshotStateList<Color>>()
    /**
     * Keys take the form "first:second:fromDigit:toDigit" and map to "Strong" or "Weak"; toDigit
     * stays 0 until a second digit is picked.
     */
    var linkInfo = mutableStateMapOf<String, String>()

    private var preFrom = -1
    private var preTo = -1

    init {
        for (i in 0 until r * c * 9) {
            colorInfo.add(mutableStateListOf())
            for (j in 0 until 10)
                colorInfo[i].add(Color.Transparent)
        }
    }

    fun onPosChange(pos: Int) {
        if (pos < 0 || !valid) return

        if (option == "Cell") {
            colorInfo[pos][0] = if (color == colorInfo[pos][0]) Color.Transparent else color
        }

        // The cell chosen before becomes firstPos, so a link runs from that cell to the one just
        // chosen.
        firstPos = secondPos
        secondPos = pos
    }

    fun onNumber(pos: Int, num: Int, from: Boolean) {
        if (option == "Note") {
            colorInfo[pos][num] =
                if (colorInfo[pos][num] == color) Color.Transparent else color
        } else if (option == "Strong" || option == "Weak") {
            // A from digit replaces the last half link, and a to digit then completes it. For
            // example, 3 then 7 leaves "a:b:3:7".
            if (from) {
                linkInfo.remove("$firstPos:$secondPos:$preFrom:0")

                linkInfo["$firstPos:$secondPos:$num:0"] = option

                preFrom = num
                preTo = 0
            } else if (preFrom > 0) {
                linkInfo.remove("$firstPos:$secondPos:$preFrom:$preTo")

                linkInfo["$firstPos:$secondPos:$preFrom:$num"] = option

                preTo = num
            }
        }

        if (valid) onEvent?.invoke()
    }

    fun onLink(key: String) {
        linkInfo.remove(key)
        if (valid) onEvent?.invoke()
    }

    fun rc(pos: Int): String {
        // Position 10 gives "R2C2", and a negative position gives an empty string.
        return if (pos >= 0) "R" + (pos / 9 + 1) + "C" + (pos % 9 + 1) else ""
    }

    fun onColor(color: Color) {
        this.color = color
    }

    fun onOption(option: String) {
        this.option = option
    }
}
