package com.lanrato.riversdk.global.resource;

import android.app.Activity;
import android.app.Dialog;

import com.lanrato.riversdk.core.callback.DialogCallback;

/**
 * Builds the client-side privacy consent dialog; a game can replace it by registering its own
 * subclass at the router path {@code AdapterProvider.PRIVACY_DIALOG_PATH}, otherwise
 * {@link DefaultPrivacyDialogProvider} is used. The dialog reports accept as
 * {@link DialogCallback#onConfirm()} and refusal as {@link DialogCallback#onCancel()}.
 */
public abstract class PrivayDialogProvider {

    /**
     * Builds the consent dialog, not yet shown.
     */
    public abstract Dialog createDialog(Activity activity, DialogCallback callback);

    /**
     * Whether a refusal is answered with a second notice that lets the user reconsider, rather
     * than ending the consent at once.
     */
    public abstract boolean shouldShowRefuseDialog();

    /**
     * Older name of {@link #createDialog(Activity, DialogCallback)}.
     */
    @Deprecated
    public Dialog showDialog(Activity activity, DialogCallback callback) {
        // Delegates to the new name, so a subclass that implements only createDialog works for
        // both names.
        return createDialog(activity, callback);
    }

    /**
     * Older name of {@link #shouldShowRefuseDialog()}.
     */
    @Deprecated
    public boolean isRefuseAllowed() {
        // Same delegation: implementing shouldShowRefuseDialog is enough for callers of either
        // name.
        return shouldShowRefuseDialog();
    }
}
