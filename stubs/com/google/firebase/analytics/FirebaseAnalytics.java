// Stand-in for Firebase Analytics: keeps the events logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics instance;
    private final List<Bundle> logged = new ArrayList<>();

    /**
     * The context goes unused here; Firebase needs it.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * The events logged so far: their parameters plus _name.
     */
    public List<Bundle> getLoggedEvents() {
        return logged;
    }

    /**
     * Events only stay in this list; Firebase sends them on.
     */
    public void logEvent(String name, Bundle params) {
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("_name", name);
        logged.add(event);
    }
}
