/*
 * Base class for full-screen dialogs built from a layout resource. onCreate wires whichever
 * standard buttons the layout contains, and subclasses override home, next and restart to give
 * those buttons meaning.
 */
package com.fendebex.sudoku

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.fendebex.common.setScreen

open class BaseDialog(private val mContext: Context, private val resId: Int) :
    Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreen()
        setContentView(resId)
        // Each lookup uses ?., so a layout without that button simply leaves it unwired.
        findViewById<View>(R.id.next)?.setOnClickListener {
            next()
        }
        findViewById<View>(R.id.resume)?.setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.restart)?.setOnClickListener {
            restart()
        }
        // The dialog is dismissed before home runs.
        findViewById<View>(R.id.home)?.setOnClickListener {
            dismiss()
            home()
        }
        findViewById<View>(R.id.close)?.setOnClickListener {
            dismiss()
        }
        window?.apply {
            setDimAmount(0.5f)
            setBackgroundDrawable(ColorDrawable(0))
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * Requires mContext to be an Activity, otherwise the cast throws.
     */
    open fun home() = (mContext as Activity).finish()
    open fun next() {}
    open fun restart() {}
}
