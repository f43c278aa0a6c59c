package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Base of the SDK's own activities (login, purchase, web page, game helper).
 */
public class BaseActivity extends Activity {

    private static final String TAG = "BaseActivity";

    /**
     * Locks the screen to one orientation, given as {@link Configuration#ORIENTATION_LANDSCAPE}
     * (2) or {@link Configuration#ORIENTATION_PORTRAIT} (1); the device may still flip it upside
     * down. Any other value lets the orientation follow the device again.
     */
    public void setScreenOrientation(int orientation) {
        // Logged before the check, so a value outside the two handled ones still shows up in the
        // log.
        LogHelper.d(TAG, "setScreenOrientation orientation=" + orientation);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // SENSOR_LANDSCAPE rather than LANDSCAPE, so the activity follows either landscape
            // side.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            // Also reached for Configuration.ORIENTATION_UNDEFINED (0); the system then picks the
            // orientation again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
