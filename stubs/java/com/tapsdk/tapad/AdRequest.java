// Stand-in for the TapAd ad SDK: no ad service here, so requests find no ad; only the members the app calls.
package com.tapsdk.tapad;

/** An ad request for one ad space. */
public class AdRequest {
    public int spaceId;
    public String rewardName;
    public int rewardAmount;

    public static class Builder {
        private final AdRequest request = new AdRequest();
        public Builder withSpaceId(int id) { request.spaceId = id; return this; }
        public Builder withRewordName(String name) { request.rewardName = name; return this; }
        public Builder withRewordAmount(int amount) { request.rewardAmount = amount; return this; }
        public AdRequest build() { return request; }
    }
}
