// Stand-in for the TapAd ad SDK: no ad service here, so requests find no ad; only the members the app calls.
package com.tapsdk.tapad;

import android.view.View;

public class TapBannerAd {
    private final View bannerView;
    public TapBannerAd(View bannerView) { this.bannerView = bannerView; }
    public View getBannerView() { return bannerView; }
}
