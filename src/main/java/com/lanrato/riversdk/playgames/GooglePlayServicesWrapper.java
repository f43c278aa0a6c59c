package com.lanrato.riversdk.playgames;

import android.app.Activity;

import java.util.Map;

/**
 * What the SDK entry asks of Play Games services after a login: whether they are set up, and the
 * automatic binding of the signed-in Play Games player to the account (both through PgsManager).
 */
public class GooglePlayServicesWrapper {

    /**
     * Holder idiom: the instance is created on the first getInstance call, made thread-safe by
     * class initialization, with no locking.
     */
    private static final class Holder {
        private static final GooglePlayServicesWrapper INSTANCE = new GooglePlayServicesWrapper();
    }

    private GooglePlayServicesWrapper() {
    }

    public static GooglePlayServicesWrapper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Play Games services are on when their application id is configured.
     */
    public boolean isPgsEnabled() {
        // Checks only the APP_ID metadata, not whether a player is signed in.
        return PgsManager.getInstance().isAppIdConfigured();
    }

    /**
     * Binds the Play Games player to the logged-in account when it is not bound yet.
     */
    public void autoBindPgs(Activity activity, Map<String, String> loginData) {
        PgsManager.getInstance().autoBindPgs(activity, loginData);
    }
}
