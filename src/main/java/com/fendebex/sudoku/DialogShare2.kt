/*
 * Builds a shareable picture of the host activity's sudoku screen and shows it in a dialog. show()
 * keeps the played puzzle, a restarted copy and the labels, then refresh() captures the activity's
 * decor view as a bitmap. When input is hidden, a second copy of the main layout bound to the copy
 * is drawn off-screen and its grid-to-info band is pasted over the capture. The result is cropped,
 * scaled to width w and placed in the ImageView, and doShare later sends that same bitmap. refresh
 * reads the lateinit fields, so show must run before it.
 */
package com.fendebex.sudoku

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.compose.ui.platform.ComposeView

import com.fendebex.common.Share
import com.fendebex.common.toPx
import com.fendebex.common.setScreen
import com.fendebex.sudoku.core.Sudoku

import kotlin.math.min

class DialogShare2(private val activity: Activity) : Dialog(activity) {
    /**
     * Dialog width is the smaller of (screen height minus 120.toPx) / 1.3 and screen width minus
     * 80.toPx. For example, with height 2000, width 1080, 120.toPx = 360 and 80.toPx = 240, this
     * gives min(1261, 840) = 840.
     */
    private val w by lazy {
        min(((activity.resources.displayMetrics.heightPixels - 120.toPx) / 1.3).toInt(), activity.resources.displayMetrics.widthPixels - 80.toPx.toInt())
    }

    private lateinit var sudokuEmpty: Sudoku
    private lateinit var sudokuFull: Sudoku
    private lateinit var gridViewFull: GridView

    private lateinit var diff: String
    private lateinit var error: String
    private lateinit var timer: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreen()
        setContentView(R.layout.dialog_share2)


        window?.let {
            // The window size is set after setContentView, and w is also the target width of the
            // scaled image.
            it.setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT)
            it.decorView.setBackgroundColor(Color.WHITE)
        }


        findViewById<CheckBox>(R.id.only_grid).setOnCheckedChangeListener { _, _ -> refresh() }
        findViewById<CheckBox>(R.id.show_input).setOnCheckedChangeListener { _, _ -> refresh() }
        findViewById<CheckBox>(R.id.show_qr).setOnCheckedChangeListener { _, b ->
            val visible = if (b) View.VISIBLE else View.GONE
            findViewById<View>(R.id.qrCode).visibility = visible
            findViewById<TextView>(R.id.desc).visibility = visible
        }
        findViewById<View>(R.id.share).setOnClickListener { doShare() }
    }

    private fun refresh() {
        super.show()

        val onlyGrid = findViewById<CheckBox>(R.id.only_grid).isChecked
        val showInput = findViewById<CheckBox>(R.id.show_input).isChecked

        findViewById<ImageView>(R.id.img).setImageBitmap(genOriginView(onlyGrid, showInput))
    }

    fun show(sudoku: Sudoku, gridView: GridView, diff: String, error: String, timer: String) {
        super.show()
        // A JSON round trip gives a separate Sudoku, so restart() only affects the copy and leaves
        // the played game untouched.
        val sudoku2 = Sudoku.fromJson(activity, sudoku.toJson())
        sudoku2.restart()
        sudokuEmpty = sudoku2
        sudokuFull = sudoku
        gridViewFull = gridView
        this.diff = diff
        this.error = error
        this.timer = timer

        refresh()
    }

    /**
     * The cast holds because refresh fills the ImageView through setImageBitmap, which wraps the
     * bitmap in a BitmapDrawable.
     */
    private fun getBitmapFromView(): Bitmap {
        return (findViewById<ImageView>(R.id.img).drawable as BitmapDrawable).bitmap
    }

    private fun genOriginView(onlyGrid: Boolean, showInput: Boolean): Bitmap {
        val v = activity.window.decorView as ViewGroup
        // This captures the live screen as drawn, including the player's entries, the error count
        // and the timer.
        val b = genOriginView(v)

        if (!showInput) {
            val other = activity.layoutInflater.inflate(R.layout.activity_main, v, false)


            other.findViewById<GridView>(R.id.gridView).sudoku = sudokuEmpty
            other.findViewById<TextView>(R.id.diff).text = diff
            // The replacement shows the empty puzzle with zero errors and a 00:00 timer, and it
            // keeps the difficulty label.
            other.findViewById<TextView>(R.id.error).text = activity.resources.getString(R.string.error, 0)
            other.findViewById<TextView>(R.id.timer).text = String.format("%02d:%02d", 0, 0)
            other.findViewById<ComposeView>(R.id.link).visibility = View.GONE

            // The inflated layout is measured at the exact decor size, so its views land where the
            // live ones do. That lets the same Rect serve as both the source and the destination.
            other.measure(
                MeasureSpec.makeMeasureSpec(v.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v.height, MeasureSpec.EXACTLY)
            )
            other.layout(0, 0, other.measuredWidth, other.measuredHeight)


            val bt = genOriginView(other)
            val t = activity.findViewById<View>(R.id.gridView).top
            val bottom = activity.findViewById<View>(R.id.info).bottom

            val r = Rect(0, t, v.width, bottom)
            Canvas(b).drawBitmap(bt, r, r, null)
        }


        // The image is cropped either to the grid alone or to the band from the top panel down to
        // the action bar.
        val bt = if (onlyGrid) {
            val activityView = activity.findViewById<View>(R.id.gridView)
            Bitmap.createBitmap(b, 0, activityView.top, v.width, activityView.height)
        } else {
            val activityViewTop = activity.findViewById<View>(R.id.topPanel)
            val activityViewBottom = activity.findViewById<View>(R.id.action)
            Bitmap.createBitmap(b, 0, activityViewTop.top, v.width, activityViewBottom.bottom - activityViewTop.top)
        }
        // Scaling keeps the aspect ratio. For example, a 1080×1200 crop with w = 840 becomes
        // 840×933.
        return Bitmap.createScaledBitmap(bt, w, bt.height * w / bt.width, true)
    }

    private fun genOriginView(v: View): Bitmap {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        return b
    }

    private fun doShare() {
        // The image that is shared is the one currently shown, so it is not rendered again here.
        Share.shareImage(getBitmapFromView(), activity, "数独（SUDOKU）")
    }
}
