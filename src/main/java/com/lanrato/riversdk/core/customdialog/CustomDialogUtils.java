package com.lanrato.riversdk.core.customdialog;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;

/**
 * The custom dialog waiting to be shown, kept on the device as the JSON of its DialogParams, and
 * the rule that says when it is shown.
 */
public class CustomDialogUtils {
    private static final String TAG = "CustomDialogUtils";

    /**
     * Package-private so CustomDialogManager stores the rule in the same preferences file.
     */
    static final String SP_STORAGE_NAME = "RIVERSDK_CUSTOM_DIALOG_SP_STORAGE";
    private static final String PREF_PENDING_DIALOG = "PREF_PENDING_CUSTOM_DIALOG";
    static final String PREF_CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";

    /**
     * Whether a dialog is waiting to be shown.
     */
    public static boolean hasPendingDialog(Context context) {
        // This parses the JSON on every call. An unreadable value counts as no dialog but stays
        // stored until it is cleared or replaced.
        return getPendingDialog(context) != null;
    }

    /**
     * The waiting dialog, or null when there is none or it cannot be read.
     */
    public static DialogParams getPendingDialog(Context context) {
        if (context == null) {
            return null;
        }
        String json = PreferenceUtils.getString(context.getApplicationContext(), SP_STORAGE_NAME, PREF_PENDING_DIALOG, "");
        // The default "" stands for no waiting dialog.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtil.getGson().fromJson(json, DialogParams.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "getPendingDialog bad json e=" + e);
            return null;
        }
    }

    /**
     * Keeps the dialog (DialogParams JSON) to be shown at the next chance the rule allows.
     */
    public static void setPendingDialog(Context context, String dialogJson) {
        // Replaces any dialog still waiting; only one is kept at a time.
        PreferenceUtils.putString(context.getApplicationContext(), SP_STORAGE_NAME, PREF_PENDING_DIALOG,
                StringUtils.checkEmpty(dialogJson));
    }

    public static void clearPendingDialog(Context context) {
        // Removes the key itself, so the stored value and the rule are separate and the rule
        // survives.
        PreferenceUtils.remove(context.getApplicationContext(), SP_STORAGE_NAME, PREF_PENDING_DIALOG);
    }
}
