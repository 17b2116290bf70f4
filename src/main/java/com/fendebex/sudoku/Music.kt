/*
 * Controls one shared looping background track through companion state: the player and the
 * PlayOptions store of the on/off setting are both created lazily on first use.
 */
package com.fendebex.sudoku

import android.content.Context
import android.view.View

class Music {
    companion object {
        internal val context by lazy { MyApplication.context }
        private val options by lazy { PlayOptions(context) }
        private val media by lazy { LoopMediaPlayer.create(context, R.raw.music_bg) }
        /**
         * Set only when background() paused a playing track, so foreground() resumes it and never
         * starts music that was off.
         */
        private var pauseByBackground = false
        fun background() {
            if (media.isPlaying) {
                media.pause()
                pauseByBackground = true
            }
        }
        fun foreground() {
            if (pauseByBackground) {
                media.start()
                pauseByBackground = false
            }
        }
        fun initView(view: View) {
            view.setOnClickListener {
                options.setMusicBg(!options.getMusicBg())
                // Toggles the stored setting, then re-syncs icon and playback; runCatching
                // discards any exception from initMusic.
                runCatching { initMusic(view) }
            }
            runCatching { initMusic(view) }
        }
        private fun initMusic(view: View) {
            view.setBackgroundResource(if (options.getMusicBg()) R.drawable.ic_music_on else R.drawable.ic_music_off)
            if (options.getMusicBg()) media.start()
            else if (media.isPlaying) media.pause()
        }
    }
}
