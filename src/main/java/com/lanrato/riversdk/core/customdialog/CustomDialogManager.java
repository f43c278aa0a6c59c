package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.dialog.DialogManager;

/**
 * Shows the waiting custom dialog (see CustomDialogUtils) at the moment the server's rule
 * (CUSTOM_DIALOG of the init answer) names: 1 after login, 2 after entering a server, 0 never.
 * A dialog is shown once and then dropped; its links go to the listener the platform layer set.
 */
public class CustomDialogManager {
    private static final String TAG = "CustomDialogManager";

    public static final int RULE_NONE = 0;
    public static final int RULE_AFTER_LOGIN = 1;
    public static final int RULE_AFTER_ENTER_SERVER = 2;

    /**
     * Volatile is needed for the double-checked locking below, so no thread sees a partly built
     * instance.
     */
    private static volatile CustomDialogManager instance;

    private CustomDialogListener listener;

    private CustomDialogManager() {
    }

    public static CustomDialogManager getInstance() {
        if (instance == null) {
            synchronized (CustomDialogManager.class) {
                if (instance == null) {
                    instance = new CustomDialogManager();
                }
            }
        }
        return instance;
    }

    public static void setCustomDialogRule(Context context, int rule) {
        // A null context throws here; the application context lets an activity be passed in.
        PreferenceUtils.putInt(context.getApplicationContext(), CustomDialogUtils.SP_STORAGE_NAME,
                CustomDialogUtils.PREF_CUSTOM_DIALOG_RULE, rule);
    }

    /**
     * With nothing stored the rule is RULE_NONE (0), so no dialog is shown at login or at server
     * entry.
     */
    public static int getCustomDialogRule(Context context) {
        return PreferenceUtils.getInt(context.getApplicationContext(), CustomDialogUtils.SP_STORAGE_NAME,
                CustomDialogUtils.PREF_CUSTOM_DIALOG_RULE, RULE_NONE);
    }

    public static boolean shouldShowAfterLogin(Context context) {
        // Each check parses the stored JSON, and an unreadable dialog counts as none.
        return context != null && getCustomDialogRule(context) == RULE_AFTER_LOGIN
                && CustomDialogUtils.hasPendingDialog(context);
    }

    public static boolean shouldShowAfterEnterServer(Context context) {
        return context != null && getCustomDialogRule(context) == RULE_AFTER_ENTER_SERVER
                && CustomDialogUtils.hasPendingDialog(context);
    }

    public void setListener(CustomDialogListener listener) {
        // May stay null; it is handed to DialogManager as it is.
        this.listener = listener;
    }

    /**
     * Shows the waiting dialog, if any, and drops it.
     */
    public void show(Activity activity) {
        // An invalid activity leaves the dialog waiting for the next chance.
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        DialogParams params = CustomDialogUtils.getPendingDialog(activity);
        if (params == null) {
            LogHelper.d(TAG, "show: no pending custom dialog");
            return;
        }
        // Cleared before showing, so a dialog is shown at most once even if showing it fails.
        CustomDialogUtils.clearPendingDialog(activity);
        DialogManager.getInstance().showCustomDialog(activity, params, listener);
    }

    /**
     * Same as {@link #show(Activity)}, whatever the rule: the login page asked for it.
     */
    public void showCustomDialog(Activity activity) {
        show(activity);
    }
}
