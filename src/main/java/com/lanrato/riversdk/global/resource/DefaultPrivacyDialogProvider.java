package com.lanrato.riversdk.global.resource;

import android.app.Activity;
import android.app.Dialog;

import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.global.login.view.GlobalPrivacyDialog;

/**
 * The privacy consent used when the game registers none: the SDK's terms and privacy dialog
 * ({@link GlobalPrivacyDialog}); a refusal gets the second notice.
 */
public class DefaultPrivacyDialogProvider extends PrivayDialogProvider {

    @Override
    public Dialog createDialog(Activity activity, DialogCallback callback) {
        return new GlobalPrivacyDialog(activity, callback);
    }

    @Override
    public boolean shouldShowRefuseDialog() {
        // Always true, so refusing the default dialog shows the second notice instead of ending
        // consent at once.
        return true;
    }
}
