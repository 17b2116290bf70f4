// Stand-in for the TapAd ad SDK: no ad service here, so requests find no ad; only the members the app calls.
package com.tapsdk.tapad;

/** The media credentials and options, kept as given. */
public class TapAdConfig {
    public long mediaId;
    public String mediaName, mediaKey, mediaVersion, gameChannel;
    public boolean debug;
    public TapAdCustomController customController;

    public static class Builder {
        private final TapAdConfig config = new TapAdConfig();
        public Builder withMediaId(long id) { config.mediaId = id; return this; }
        public Builder withMediaName(String name) { config.mediaName = name; return this; }
        public Builder withMediaKey(String key) { config.mediaKey = key; return this; }
        public Builder withMediaVersion(String version) { config.mediaVersion = version; return this; }
        public Builder enableDebug(boolean debug) { config.debug = debug; return this; }
        public Builder withGameChannel(String channel) { config.gameChannel = channel; return this; }
        public Builder withCustomController(TapAdCustomController c) { config.customController = c; return this; }
        public TapAdConfig build() { return config; }
    }
}
