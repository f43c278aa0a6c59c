/*
 * Shows a confirm-or-cancel message dialog whose window is built entirely in code. The chained
 * setters only store the text, button string ids, cancelability and callback; nothing is built
 * until show(). show() checks the activity, then posts build() to the UI thread, where a fresh
 * BaseDialog is assembled and shown. The callback gets onConfirm from the confirm button, and
 * onCancel from the cancel button, from back or an outside touch, or when show() finds the
 * activity invalid.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Tells the player about a purchase being delivered again: a message with a confirm button and,
 * when a cancel text is given, a cancel button. Each button closes the dialog and calls the
 * callback. It may be set up on any thread; show() builds the window on the main thread. Built in
 * code, so it needs no layout.
 */
public class ResupplyDialog {

    private static final String TAG = "ResupplyDialog";

    private final Activity activity;
    /**
     * Defaults to true, so a dialog closes on back or an outside touch unless setCanceled(false)
     * is called.
     */
    private boolean cancelable = true;
    private String content;
    /**
     * build() treats any id of zero or below as unset, not only -1.
     */
    private int confirmTextId = -1;
    private int cancelTextId = -1;
    private DialogCallback callback;

    public ResupplyDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Whether back and a touch outside may close the dialog; closing it so counts as cancel.
     */
    public ResupplyDialog setCanceled(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ResupplyDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ResupplyDialog setContent(int contentId) {
        // Ids of zero or below clear the message, which build() then shows as empty text.
        this.content = contentId > 0 ? activity.getString(contentId) : null;
        return this;
    }

    /**
     * @param confirmTextId string id of the confirm button; -1 shows the system "OK"
     * @param cancelTextId  string id of the cancel button; -1 shows no cancel button
     */
    public ResupplyDialog setClickListener(int confirmTextId, int cancelTextId, DialogCallback callback) {
        this.confirmTextId = confirmTextId;
        this.cancelTextId = cancelTextId;
        this.callback = callback;
        return this;
    }

    public void show() {
        // Reporting onCancel here still gives the caller an outcome when no window can be shown.
        if (!CommonUtils.isValidActivity(activity)) {
            LogHelper.w(TAG, "show: invalid activity");
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity may have become invalid between posting the
                // runnable and running it.
                if (CommonUtils.isValidActivity(activity)) {
                    build().show();
                }
            }
        });
    }

    private BaseDialog build() {
        final BaseDialog dialog = new BaseDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setTag(TAG);
        // Sizes are given in dp and converted per screen, e.g. dp(20) at density 2.0 gives 40 px.
        int padding = dp(20);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setMinimumWidth(dp(280));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        TextView tvContent = new TextView(activity);
        tvContent.setTextColor(Color.DKGRAY);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // A null or empty message leaves the text view blank rather than failing.
        tvContent.setText(TextUtils.isEmpty(content) ? "" : content);
        root.addView(tvContent);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons line up at the end edge, and because cancel is added first it sits before
        // confirm.
        buttons.setGravity(Gravity.END);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(12);
        root.addView(buttons, buttonsParams);

        // Zero or a negative id, including the default -1, leaves out the cancel button.
        if (cancelTextId > 0) {
            Button btnCancel = new Button(activity);
            btnCancel.setText(cancelTextId);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
            buttons.addView(btnCancel);
        }

        Button btnConfirm = new Button(activity);
        if (confirmTextId > 0) {
            btnConfirm.setText(confirmTextId);
        } else {
            btnConfirm.setText(android.R.string.ok);
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog.dismiss() does not fire the cancel listener, so a confirm click never
                // also reports onCancel.
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        buttons.addView(btnConfirm);

        // Back and outside touches are the only ways this code lets the dialog cancel, and both
        // are off when not cancelable, so the listener is attached only here.
        if (cancelable) {
            dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(android.content.DialogInterface d) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
        dialog.setContentView(root);
        return dialog;
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates, e.g. dp(20) at density 1.33 gives
        // 26.6, stored as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
