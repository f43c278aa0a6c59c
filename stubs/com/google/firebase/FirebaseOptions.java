// Stand-in for Firebase's com.google.firebase.FirebaseOptions: the app's Firebase app id, read from the google_app_id string resource the google-services plugin writes.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {

    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Reads the google_app_id string resource; null when the app has none, as Firebase gives.
     */
    public static FirebaseOptions fromResource(Context context) {
        String applicationId = readString(context, "google_app_id");
        if (applicationId == null || applicationId.isEmpty()) {
            return null;
        }
        return new FirebaseOptions(applicationId);
    }

    private static String readString(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }

    public String getApplicationId() {
        return applicationId;
    }
}
