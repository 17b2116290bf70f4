/*
 * Wraps the TapAd SDK for banner and rewarded-video ads shown in one activity. The constructor
 * initialises the SDK with the media credentials and reports that location and phone-state use is
 * denied. The ad native object is created lazily after that, on the first load. Reward loading
 * hands the caller a show action once the video is cached and, after a verified reward, can
 * request the next ad.
 */
package com.fendebex.cn

import android.app.Activity
import android.widget.LinearLayout
import com.tapsdk.tapad.AdRequest
import com.tapsdk.tapad.TapAdConfig
import com.tapsdk.tapad.TapAdCustomController
import com.tapsdk.tapad.TapAdManager
import com.tapsdk.tapad.TapAdNative
import com.tapsdk.tapad.TapAdSdk
import com.tapsdk.tapad.TapBannerAd
import com.tapsdk.tapad.TapRewardVideoAd

class TapAd(private val activity: Activity, mediaId: Long, mediaName: String, mediaKey: String) {

    init {
        val config = TapAdConfig.Builder()
            .withMediaId(mediaId)
            .withMediaName(mediaName)
            .withMediaKey(mediaKey)
            .withMediaVersion("1")
            .enableDebug(true)
            .withGameChannel("TapTap")
            .withCustomController(object : TapAdCustomController() {
                override fun isCanUseLocation(): Boolean = false
                override fun isCanUsePhoneState(): Boolean = false
            })
            .build()
        // This init precedes any access to `tapAdNative`, since that property is lazy and the
        // constructor always runs first.
        TapAdSdk.init(activity, config)
    }

    val tapAdNative: TapAdNative by lazy {
        TapAdManager.get().createAdNative(activity)
    }

    fun loadBanner(layout: LinearLayout, spaceId: Int) {
        tapAdNative.loadBannerAd(AdRequest.Builder()
            .withSpaceId(spaceId)
            .build(), object : TapAdNative.BannerAdListener {
            override fun onError(code: Int, message: String) {
                println("Fail load banner ad, code:$code, message:$message")
            }

            override fun onBannerAdLoad(bannerAd: TapBannerAd) {
                // Each successful load appends another banner view, and the layout is never
                // cleared here.
                layout.addView(bannerAd.bannerView)
            }
        })
    }

    /**
     * `ready` receives a function that plays the cached ad, so the caller decides when to show it.
     * `reward` runs on verification. `notReady` signals that no ad is available while a reload is
     * pending.
     */
    fun loadReward(
        spaceId: Int,
        ready: (() -> Unit) -> Unit,
        reward: () -> Unit,
        notReady: (() -> Unit)? = null,
        autoReload: Boolean = true
    ) {
        tapAdNative.loadRewardVideoAd(AdRequest.Builder()
            .withSpaceId(spaceId)
            .withRewordName("Tips")// 传入要验证的奖励名称
            .withRewordAmount(1)
            .build(), object : TapAdNative.RewardVideoAdListener {
            override fun onRewardVideoAdLoad(rewardAd: TapRewardVideoAd) {
                //no-ops
            }

            override fun onError(code: Int, message: String) {
                println("Fail load reward ad, code:$code, message:$message")
            }

            override fun onRewardVideoCached(rewardAd: TapRewardVideoAd) {
                // 监听视频广告的播放状态并处理回调
                rewardAd.setRewardAdInteractionListener(object : TapRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        //no-ops
                    }

                    override fun onAdClose() {
                        //no-ops
                    }

                    override fun onAdClick() {
                        //no-ops
                    }

                    override fun onVideoComplete() {
                        //no-ops
                    }

                    override fun onVideoError() {
                        //no-ops
                    }

                    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String, code: Int, msg: String) {
                        reward()
                        if (autoReload) {
                            notReady?.invoke()
                            // The recursive call omits `autoReload`, so its default of true
                            // applies and every later reward triggers another reload.
                            loadReward(spaceId, ready, reward, notReady)
                        }
                    }

                    override fun onSkippedVideo() {
                        //no-ops
                    }
                })
                // The video is not shown here; showing waits until the caller invokes the lambda
                // it received.
                ready {
                    rewardAd.showRewardVideoAd(activity)
                }
            }
        })
    }
}
