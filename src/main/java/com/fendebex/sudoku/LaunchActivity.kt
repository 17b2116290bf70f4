/*
 * Entry activity: applies setScreen, then hands control to LaunchUtil.start, which finishes this
 * activity.
 */
package com.fendebex.sudoku

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.common.setScreen

class LaunchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreen()
        LaunchUtil().start(this)
    }
}
