package com.fendebex.sudoku

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Helpers shared by the tests: the host's part of running the app. */
object TestSupport {
    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    /** Every MediaPlayer the app makes (Music keeps its player across tests). */
    val players = mutableListOf<MediaPlayer>()

    /** Serves R.raw.music_bg as a device's decoder would. */
    fun registerMusic() {
        // Collects every player made, so a test can reach one made earlier, such as the one Music
        // keeps.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // Without media info for this exact URI, the shadow player rejects the data source. The
        // clip is 1000 ms long and ready with no delay.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://com.fendebex.sudoku/" + R.raw.music_bg),
            ShadowMediaPlayer.MediaInfo(1000, 0)
        )
    }

    /** Runs the main looper (and real time for background work) until cond holds. */
    fun waitUntil(seconds: Int = 60, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // Advances the main clock 200 ms per turn so delayed posts run. The sleep gives
            // background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Waits for the next activity started from the app and returns its intent. */
    fun nextStarted(seconds: Int = 60): Intent {
        var intent: Intent? = null
        // nextStartedActivity takes the intent off the queue, so each call gets a new one.
        waitUntil(seconds) { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Starts the play screen as GameLoader hands it on. */
    fun loadGame(start: () -> Unit): MainActivity {
        start()
        val intent = nextStarted()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    fun <T : Activity> launch(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()
}
