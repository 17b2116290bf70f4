// Stand-in for the TapAd ad SDK: no ad service here, so requests find no ad; only the members the app calls.
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads ads. There is no ad service: a banner request and a reward video request end in onError.
 * Only a test may make it serve reward videos (serveRewardVideos); no run of the app does.
 */
public class TapAdNative {
    public interface BannerAdListener {
        void onError(int code, String message);
        void onBannerAdLoad(TapBannerAd bannerAd);
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoad(TapRewardVideoAd rewardAd);
        void onError(int code, String message);
        void onRewardVideoCached(TapRewardVideoAd rewardAd);
    }

    private static boolean serveRewardVideos;

    /** For tests only: later reward video requests find a cached video. */
    public static void serveRewardVideos(boolean serve) { serveRewardVideos = serve; }

    private final Handler main = new Handler(Looper.getMainLooper());

    public void loadBannerAd(AdRequest request, BannerAdListener listener) {
        main.post(() -> listener.onError(-1, "no ad"));
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        boolean serve = serveRewardVideos;
        main.post(() -> {
            if (!serve) {
                listener.onError(-1, "no ad");
                return;
            }
            TapRewardVideoAd ad = new TapRewardVideoAd(request);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }
}
