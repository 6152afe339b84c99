// Stand-in for Firebase's FirebaseApp: the default app, made from the google-services string resources
// on first use (where Firebase's init provider would make it at process start).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    /**
     * Returns null (and leaves Firebase uninitialised) when the resources hold no google_app_id.
     */
    public static FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            FirebaseOptions options = FirebaseOptions.fromResource(context);
            if (options == null) return null;
            defaultApp = new FirebaseApp(options);
        }
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        if (defaultApp == null) {
            try {
                initializeApp((Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
