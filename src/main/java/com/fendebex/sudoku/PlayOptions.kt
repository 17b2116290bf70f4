/*
 * Reads the game's display and input options from the preferences file named NAME, which the
 * settings screen also writes, and gives each key a fixed default when it is unset. Only the note
 * count and the background-music flag have setters, and both save with apply, which does not wait
 * for the write to finish.
 */
package com.fendebex.sudoku

import android.content.Context

class PlayOptions(private val context: Context) {
    companion object {
        const val NAME = "settings"
    }

    /**
     * Lazy, so the file is opened on the first read rather than at construction.
     */
    private val preferences by lazy { context.getSharedPreferences(NAME, Context.MODE_PRIVATE) }

    fun autoClear(): Boolean {
        return preferences.getBoolean("autoClear", true)
    }

    fun autoError(): Boolean {
        return preferences.getBoolean("autoError", true)
    }

    fun hideUsed(): Boolean {
        return preferences.getBoolean("hideUsed", true)
    }

    fun showLast(): Boolean {
        return preferences.getBoolean("showLast", true)
    }

    fun showNote(): Boolean {
        return preferences.getBoolean("showNote", true)
    }

    fun showRegion(): Boolean {
        return preferences.getBoolean("showRegion", true)
    }

    fun showSame(): Boolean {
        return preferences.getBoolean("showSame", true)
    }

    fun nightMode(): Boolean {
        return preferences.getBoolean("nightMode", false)
    }

    fun noteMode(): Int {
        // A list preference stores its values as strings, so the value is parsed here; the default
        // "0" gives 0.
        return preferences.getString("noteMode", "0")!!.toInt()
    }

    fun killerComb(): Boolean {
        return preferences.getBoolean("killerComb", false)
    }

    /**
     * Returns 3 until a count has been saved.
     */
    fun getNoteAllCnt(): Int = preferences.getInt("noteAllCnt", 3)
    fun setNoteAllCnt(n:Int) {
        preferences.edit().putInt("noteAllCnt", n).apply()
    }

    fun getMusicBg(): Boolean = preferences.getBoolean("musicBg", false)
    fun setMusicBg(f:Boolean) {
        preferences.edit().putBoolean("musicBg", f).apply()
    }
}
