/*
 * Android helpers for dp conversion, theme colors, screen height and window chrome. setFullScreen
 * hides status and navigation bars with window flags and legacy system UI flags, while setScreen
 * sends Dialog and Activity to one private function that uses WindowCompat to draw edge to edge.
 */
package com.fendebex.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Converts dp to pixels with the system display metrics; e.g. 2 dp at density 2.0 gives 4 px.
 */
val Number.toPx: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    )

fun Context.getColorFromAttr(
    attrColor: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true
): Int {
    // The boolean from resolveAttribute is ignored, so data is returned whether or not the
    // attribute was found.
    theme.resolveAttribute(attrColor, typedValue, resolveRefs)
    return typedValue.data
}

/**
 * Reads system-wide display metrics rather than this context's own resources.
 */
val Context.screenHeight: Int
    get() = Resources.getSystem().displayMetrics.heightPixels


fun Dialog.setFullScreen() {
    window?.let {
        it.attributes.apply {
            // requestWindowFeature takes effect only before content is added, so this must run
            // before the dialog's content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            @Suppress("DEPRECATION")
            it.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            @Suppress("DEPRECATION")
            it.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            @Suppress("DEPRECATION")
            it.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            // Short-edges mode lets content extend into a display cutout; the constant exists only
            // from API 28, hence the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }
}

/**
 * Same steps as the Dialog version, but Activity.window is non-null, so no safe call is needed.
 */
fun Activity.setFullScreen() {
    window.let {
        it.attributes.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            @Suppress("DEPRECATION")
            it.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            @Suppress("DEPRECATION")
            it.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            @Suppress("DEPRECATION")
            it.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }
}

@RequiresApi(Build.VERSION_CODES.M)
fun Dialog.setScreen() {
    window?.let {
        setScreen(it)
    }
}

@RequiresApi(Build.VERSION_CODES.M)
fun Activity.setScreen() {
    setScreen(window)
}

@RequiresApi(Build.VERSION_CODES.M)
private fun setScreen(window: Window) {
    // Dark status bar icons are requested because the status bar is made transparent at the end.
    val insetsController = WindowCompat.getInsetsController(window, window.decorView)
    insetsController.isAppearanceLightStatusBars = true
    insetsController.hide(WindowInsetsCompat.Type.navigationBars())
    // From API 30 setDecorFitsSystemWindows(false) lays content behind the system bars; older
    // versions get this through the layout-fullscreen flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.setDecorFitsSystemWindows(false)
    } else {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
    window.statusBarColor = Color.TRANSPARENT
}
