/*
 * Walks the app's chain of start-ups under Robolectric with native graphics. It builds the
 * launcher activity, runs the main looper for three simulated seconds so delayed starts fire, and
 * saves a PNG of the screen. It then builds whichever activity was asked for, using that same
 * intent, for at most five screens.
 */
package com.fendebex.sudoku

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command (README): launches the manifest's launcher as Android would, hands each
 * started activity on to Robolectric, prints its name and writes a PNG of each screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        TestSupport.registerMusic()
        val dir = File("target/screens").apply { mkdirs() }
        var activity: Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Five steps cap the walk, and the loop ends early once an activity starts nothing.
        for (step in 0 until 5) {
            println("Activity: " + activity.javaClass.name)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            screen(activity, File(dir, "$step-${activity.javaClass.simpleName}.png"))
            val next = shadowOf(activity).nextStartedActivity ?: break
            // The started intent is handed to the new activity, so it sees the same extras.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }

    private fun screen(activity: Activity, file: File) {
        // A dialog that is still showing has its own window, so it is drawn over the activity;
        // otherwise root is the activity's decor view and is drawn only once.
        val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView
        val view = activity.window.decorView
        // Width and height are kept at 1 or more because createBitmap rejects a zero size, as with
        // a view not yet laid out.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        if (root !== view) root.draw(canvas)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
