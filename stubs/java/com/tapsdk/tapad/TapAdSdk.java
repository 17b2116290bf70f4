// Stand-in for the TapAd ad SDK: no ad service here, so requests find no ad; only the members the app calls.
package com.tapsdk.tapad;

import android.content.Context;

/** Stands in for the SDK's entry point: there is no ad service to set up, so init keeps nothing. */
public final class TapAdSdk {
    private TapAdSdk() {}

    public static void init(Context context, TapAdConfig config) {}
}
