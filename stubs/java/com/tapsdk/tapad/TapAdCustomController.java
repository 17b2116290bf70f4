// Stand-in for the TapAd ad SDK: no ad service here, so requests find no ad; only the members the app calls.
package com.tapsdk.tapad;

/** What the SDK may use on the device. */
public abstract class TapAdCustomController {
    public boolean isCanUseLocation() { return true; }
    public boolean isCanUsePhoneState() { return true; }
}
