// Stand-in for the Adjust SDK: keeps the events tracked after it was started.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static AdjustConfig config;
    private static final List<AdjustEvent> tracked = new ArrayList<>();
    private static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    // Session tracking: the game activity is in the foreground between onResume and onPause.
    public static void onResume() {
        resumed = config != null;
    }

    public static void onPause() {
        resumed = false;
    }

    public static boolean isResumed() {
        return resumed;
    }

    /**
     * Like the SDK, drops events tracked before onCreate.
     */
    public static void trackEvent(AdjustEvent event) {
        if (config != null) tracked.add(event);
    }

    /**
     * The events tracked so far.
     */
    public static List<AdjustEvent> getTrackedEvents() {
        return tracked;
    }
}
