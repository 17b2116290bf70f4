// Stand-in for the TapAd ad SDK: no ad service here, so requests find no ad; only the members the app calls.
package com.tapsdk.tapad;

import android.app.Activity;

public final class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();
    private TapAdManager() {}
    public static TapAdManager get() { return INSTANCE; }
    public TapAdNative createAdNative(Activity activity) { return new TapAdNative(); }
}
