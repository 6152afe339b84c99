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
     * Throws, as Firebase does, when the resources hold no google_app_id (Firebase not set up).
     */
    public static FirebaseApp getInstance() {
        if (defaultApp == null) {
            FirebaseOptions options = null;
            try {
                options = FirebaseOptions.fromResource((Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
            if (options == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
            }
            defaultApp = new FirebaseApp(options);
        }
        return defaultApp;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
