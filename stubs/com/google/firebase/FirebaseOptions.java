// Stand-in for Firebase's FirebaseOptions.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public class FirebaseOptions {
    private final String projectId;
    private final String gcmSenderId;

    private FirebaseOptions(String projectId, String gcmSenderId) {
        this.projectId = projectId;
        this.gcmSenderId = gcmSenderId;
    }

    /**
     * Reads the strings the google-services plugin generates: google_app_id, project_id, gcm_defaultSenderId.
     */
    public static FirebaseOptions fromResource(Context context) {
        // An empty google_app_id still gives options here; Firebase's fromResource returns null
        // for an empty one.
        if (string(context, "google_app_id") == null) return null;
        return new FirebaseOptions(string(context, "project_id"), string(context, "gcm_defaultSenderId"));
    }

    private static String string(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : res.getString(id);
    }

    public String getProjectId() {
        return projectId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
