/*
 * Receives an activity result together with the activity that got it.
 */
package com.lanrato.riversdk.purchase.listener;

import android.app.Activity;
import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
