package com.lanrato.riversdk.release;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.login2.AuthTokenStore;

/**
 * Releases the data the SDK keeps only for the running session.
 */
public class ResourceReleaser {

    public static final String TAG = "ResourceReleaser";

    /**
     * Clears the realtime login data, so no session value survives into the next init; the saved
     * accounts stay.
     */
    public void release(Context context) {
        LogHelper.d(TAG, "release context=" + context);
        // A new AuthTokenStore is made on each call; this class keeps no state of its own.
        new AuthTokenStore().clearLoginData(context);
    }
}
