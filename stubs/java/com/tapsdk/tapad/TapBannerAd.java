// Stand-in for the TapAd ad SDK: no ad service here, so requests find no ad; only the members the app calls.
package com.tapsdk.tapad;

import android.view.View;

/** Stands in for a loaded banner ad; the stand-in finds no banner, so none is ever made. */
public abstract class TapBannerAd {
    public abstract View getBannerView();
}
