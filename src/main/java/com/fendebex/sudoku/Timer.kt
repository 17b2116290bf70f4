package com.fendebex.sudoku

import android.os.Handler
import android.os.Looper
import android.widget.TextView

// implementation of a simple timer
class Timer(val view: TextView, var time: Int, var pause: Boolean = false) {

    // Needs a Looper on the calling thread, so the timer must be built on a thread that has
    // one, such as the main thread.
    private val handler = Handler(Looper.myLooper()!!)

    init {
        showTime()

        handler.post(object : Runnable {
            override fun run() {
                if(!pause) {
                    time++
                    showTime()
                }
                // Reschedules itself every second even while paused, so pausing only stops the
                // count; cancel ends the loop.
                handler.postDelayed(this, 1000)
            }
        })
    }

    fun showTime() {
        // For example 125 seconds shows as 02:05.
        val minutes = time / 60
        val seconds = time % 60
        // set view text
        view.text = String.format("%02d:%02d", minutes, seconds)
    }

    fun pause() {
        pause = true
    }

    fun restart() {
        time = 0
        pause = false
    }

    /**
     * Sets pause directly, so run(true) pauses and run(false) resumes.
     */
    fun run(suc: Boolean) { pause =  suc }

    fun start() { pause = false }

    fun stop(): Int {
        pause = true
        return time
    }

    /** Ends the loop for good; the owning screen calls it when it is destroyed. */
    fun cancel() = handler.removeCallbacksAndMessages(null)
}
