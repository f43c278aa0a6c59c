/*
 * Defines callbacks for each Activity lifecycle stage plus activity results. Every method receives
 * the activity concerned, so one listener can serve several activities.
 */
package com.lanrato.riversdk.lifecycle;

import android.app.Activity;
import android.content.Intent;

public interface ActivityLifecycleListener {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

}
