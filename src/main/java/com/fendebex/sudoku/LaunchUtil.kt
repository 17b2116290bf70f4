/*
 * Opens PrivacyActivity with HomeActivity's class name and the privacy URL as extras, then
 * finishes the launching activity.
 */
package com.fendebex.sudoku

import android.app.Activity
import android.content.Intent
import com.fendebex.cn.PrivacyActivity

class LaunchUtil() {
    fun start(from: Activity) {
        Intent(from, PrivacyActivity::class.java).apply {
            putExtra("toActivity", HomeActivity::class.java.canonicalName)
            putExtra("privacyUrl", from.resources.getString(R.string.privacy_url))
        }.also { from.startActivity(it) }
        from.finish()
    }
}
