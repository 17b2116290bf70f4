// Stand-in for the TapDB analytics SDK: events are kept in memory where a test can read them;
// nothing leaves the machine.
package com.tds.tapdb.sdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public final class TapDB {
    /** The app id of the last init. */
    public static String appId;
    /** Tracked events in order: name and properties. */
    public static final List<Object[]> events = new ArrayList<>();

    private TapDB() {}

    public static void init(Context context, String appId, String channel) { TapDB.appId = appId; }

    public static void trackEvent(String name, JSONObject properties) { events.add(new Object[]{name, properties}); }
}
