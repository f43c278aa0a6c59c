/*
 * Shows three resupply dialogs for game code, each through a public async method that posts the
 * work to TaskExecutor. Each private show method first checks the activity with
 * CommonUtils.isValidActivity and calls onCancel instead of showing a dialog when the check fails.
 * An exception thrown while building or showing a dialog is printed and passed to the callback's
 * onError.
 */
package com.lanrato.riversdk.resupply2;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.lanrato.riversdk.dialog.DialogManager;
import com.lanrato.riversdk.resupply.ResupplyErrorCallback;

/**
 * resupply help class
 */
public class ResupplyHelper {

    /**
     * Show In-game Resupply Dialog
     *
     * @param errorCallback resupply dialog callback
     */
    public static void asyncPurchaseResupply(final Activity activity, final ResupplyErrorCallback errorCallback) {
        // Posted with execute rather than executeOnUiThread, unlike the two methods below.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    showIngameResupply(activity, errorCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCallback.onError(e);
                }
            }
        });
    }


    /**
     * Show Contact server dialog
     *
     * @param errorCallback resupply dialog callback
     */
    public static void asyncContactService(final Activity activity, final ResupplyErrorCallback errorCallback) {
        // Runs on the UI thread; an exception from building the dialog is reported through
        // onError.
        TaskExecutor.getInstance().executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showContactService(activity, errorCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCallback.onError(e);
                }
            }
        });
    }

    /**
     * Shows the purchase-resupply notice on the UI thread with a single confirm button, reporting
     * exceptions through onError.
     */
    public static void asyncPurchaseResupplyCallback(final Activity activity, final ResupplyErrorCallback errorCallback) {
        TaskExecutor.getInstance().executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showPurchaseResupply(activity, errorCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCallback.onError(e);
                }
            }
        });
    }

    private static void showIngameResupply(Activity activity, ResupplyErrorCallback errorCallback) {
        if (CommonUtils.isValidActivity(activity)) {
            // Non-cancelable dialog; -1 is passed where a second button's string id would go, and
            // the callback receives the clicks.
            new ResupplyDialog(activity)
                    .setCanceled(false)
                    .setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"),
                            -1, errorCallback)
                    .show();
        } else {
            // A failed activity check shows nothing and reports through onCancel.
            errorCallback.onCancel();
        }
    }


    private static void showContactService(Activity activity, ResupplyErrorCallback errorCallback) {
        if (CommonUtils.isValidActivity(activity)) {
            // Message, contact-service button and retry-later button are all resolved by resource
            // name into string ids.
            DialogManager.getInstance().showDialog(activity, ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"),
                    ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                    ResourceUtils.getStringId(activity, "r1_sdk_retry_later"), errorCallback);
        } else {
            errorCallback.onCancel();
        }
    }

    /**
     * The parameter is typed as DialogCallback, and the ResupplyErrorCallback passed in is used as
     * one here.
     */
    private static void showPurchaseResupply(Activity activity, DialogCallback errorCallback) {
        if (CommonUtils.isValidActivity(activity)) {
            DialogManager.getInstance().showDialog(activity, ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"),
                    ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, errorCallback);
        } else {
            errorCallback.onCancel();
        }
    }
}
