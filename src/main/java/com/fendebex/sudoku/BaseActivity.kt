package com.fendebex.sudoku

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.common.screenHeight
import com.fendebex.common.setScreen
import com.fendebex.common.toPx

abstract class BaseActivity : AppCompatActivity() {
    /**
     * first records whether the mask is shown; second is the overlay view that must later be
     * removed from the WindowManager.
     */
    private var nightModeInfo = Pair(false, null as View?)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreen()
        // onResume runs next and compares against this state, so it does not add a second mask.
        if(PlayOptions(this).nightMode()) {
            nightModeInfo = Pair(true, showMaskWindow())
        }
    }

    override fun onResume() {
        super.onResume()
        checkNightModeChange()
    }

    override fun onDestroy() {
        // The mask is a window of its own, so it goes with the activity.
        nightModeInfo.second?.let { (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it) }
        super.onDestroy()
    }

    protected fun checkNightModeChange() {
        val nightMode = PlayOptions(this).nightMode()
        // Acts only when the preference differs from the current state, so repeated onResume calls
        // never stack overlays or remove a missing one.
        if (nightMode != nightModeInfo.first) {
            if(nightMode) {
                nightModeInfo = Pair(true, showMaskWindow())
            } else {
                nightModeInfo.second?.let {
                    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it)
                    nightModeInfo = Pair(false, null)
                }
            }
        }
    }

    /**
     * Adds a translucent black view as a separate application window. It is not touchable or
     * focusable, so input still reaches the activity beneath. The height adds 100 (converted by
     * toPx) to screenHeight so the mask reaches past the reported screen height.
     */
    private fun showMaskWindow(): View {
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = WindowManager.LayoutParams()
        // 充满整个屏幕
        params.height = screenHeight + 100.toPx.toInt()
        // 该Type描述的是形成的窗口的层级关系
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION
        // 半透明像素格式
        params.format = PixelFormat.TRANSLUCENT
        // 设置flag,flag设置具体可上 WindowManager.LayoutParams 查看
        params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        window.navigationBarColor = 0
        val view = View(this)
        view.setBackgroundColor(Color.parseColor("#A0000000"))
        manager.addView(view, params)
        return view
    }
}
