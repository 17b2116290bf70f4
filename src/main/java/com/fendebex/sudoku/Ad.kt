/*
 * Wraps TapAd ad loading and TapDB event tracking for one activity. The TapAd instance is built
 * lazily on the first banner or reward call, so initTrack and trackEvent never create it. Both
 * reward setups work the same way. The tip view starts by showing a toast. The first callback
 * passed to loadReward rebinds the click to the function it receives. The last callback puts the
 * toast back.
 */
package com.fendebex.sudoku

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.fendebex.cn.TapAd
import com.tds.tapdb.sdk.TapDB
import org.json.JSONObject

class Ad(private val activity: Activity) {
    private val tapAd by lazy {
        TapAd(
            activity,
            1004270L,
            "\u6570\u72ec",
            "YOUR_TAPAD_MEDIA_KEY"
        )

    }

    fun initTrack() {
        TapDB.init(activity, "YOUR_TAPDB_APP_ID", "TapTap")
    }

    fun trackEvent(name: String, properties: JSONObject) {
        TapDB.trackEvent(name, properties)
    }

    fun loadBannerAd() {
        val adBanner = activity.findViewById<LinearLayout>(R.id.adBanner)
        // Any exception is swallowed here, including the !! failing when the layout has no
        // adBanner view.
        runCatching {
            tapAd.loadBanner(adBanner!!, 1003289)
        }
    }

    fun initTips(
        action: () -> Unit,
        spaceId: Int = 1003694
    ) {
        val tipsCnt = activity.findViewById<TextView>(R.id.tipsCnt)
        val tips = activity.findViewById<View>(R.id.tips)

        tips.setOnClickListener {
            Toast.makeText(activity, R.string.rewardedAd, Toast.LENGTH_SHORT).show()
        }
        // Unlike initRewardAd, a failure in loadReward is caught here and leaves the toast
        // listener in place.
        runCatching {
            tapAd.loadReward(
                spaceId,
                {
                    // The counter label reads AD while the click is bound to the received
                    // function, and the last callback resets it to 0.
                    tipsCnt.text = "AD"
                    tips.setOnClickListener { _ -> it() }
                },
                action,
                {
                    tipsCnt.text = "0"
                    tips.setOnClickListener {
                        Toast.makeText(activity, R.string.rewardedAd, Toast.LENGTH_SHORT).show()
                    }

                })
        }

    }

    fun initRewardAd(
        action: () -> Unit,
        view: View,
        spaceId: Int = 1003694,
        autoReload: Boolean = true
    ) {
        view.setOnClickListener {
            Toast.makeText(activity, R.string.rewardedAd, Toast.LENGTH_SHORT).show()
        }
        // This call is not wrapped in runCatching, so an exception from loadReward reaches the
        // caller.
        tapAd.loadReward(
            spaceId,
            {
                view.setOnClickListener { _ -> it() }

            },
            action,
            {
                view.setOnClickListener {
                    Toast.makeText(activity, R.string.rewardedAd, Toast.LENGTH_SHORT).show()
                }
            },
            autoReload
        )
    }
}
