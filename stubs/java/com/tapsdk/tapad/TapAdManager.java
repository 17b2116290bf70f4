// Stand-in for the TapAd ad SDK: no ad service here, so requests find no ad; only the members the app calls.
package com.tapsdk.tapad;

import android.app.Activity;

/** Stands in for the SDK's manager that hands out the ad loader. */
public final class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();
    private TapAdManager() {}
    public static TapAdManager get() { return INSTANCE; }
    public TapAdNative createAdNative(Activity activity) { return new TapAdNative(); }
}
