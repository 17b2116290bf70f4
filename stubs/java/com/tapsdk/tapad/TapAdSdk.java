// Stand-in for the TapAd ad SDK: no ad service here, so requests find no ad; only the members the app calls.
package com.tapsdk.tapad;

import android.content.Context;

public final class TapAdSdk {
    /** The config of the last init; init may run once per screen. */
    public static TapAdConfig config;

    private TapAdSdk() {}

    public static void init(Context context, TapAdConfig config) { TapAdSdk.config = config; }
}
