// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the events logged after init.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private final List<Map<String, Object>> logged = new ArrayList<>();
    // The dev key init was given.
    public String devKey;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        if (instance == null) instance = new AppsFlyerLib();
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = devKey != null;
    }

    /**
     * Events before init and start are dropped.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!started) return;
        Map<String, Object> event = eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues);
        event.put("_eventName", eventName);
        logged.add(event);
    }

    /**
     * The events logged so far: their values plus _eventName.
     */
    public List<Map<String, Object>> getLoggedEvents() {
        return logged;
    }
}
