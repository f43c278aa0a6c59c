/*
 * The constructor builds the whole view tree in code, then fills it from the DialogParams and
 * keeps both buttons' params in fields for onClick. The confirm button always exists. The cancel
 * button stays hidden unless its params are given, and the two buttons share the row by equal
 * weight. Link actions depend on an OpenLinkAction set through the chained setter after
 * construction; with none set, those buttons only close the dialog.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * The SDK's plain custom dialog, built without layout resources: title, message and up to two
 * buttons, with the texts and colours of the DialogParams (background images are not loaded).
 * Every tap closes it, then runs the button's action: "openWebview" and "openBrowser" hand the
 * link to the OpenLinkAction, "exit" ends the game process, anything else only closes.
 */
public class CustomDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "CustomDialog";

    private final Activity activity;
    private TextView btnConfirm;
    private TextView btnCancel;
    /**
     * These stay null when the params lack that button, or when a colour parse threw before they
     * were read; a tap on that button then only closes the dialog.
     */
    private BtnParams confirmParams;
    private BtnParams cancelParams;
    private OpenLinkAction openLinkAction;

    public CustomDialog(Activity activity, DialogParams dialogParams) {
        super(activity);
        this.activity = activity;
        // Not cancelable, so the buttons are the way to close it.
        setCancelable(false);
        setBackgroundAlpha(0.4f);
        initView(dialogParams);
    }

    /**
     * Converts dp to pixels for this screen and truncates the result: dp(16) gives 32 at density
     * 2.0 and 24 at density 1.5.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    private void initView(DialogParams dialogParams) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));

        TextView tvTitle = new TextView(activity);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        TextView tvContent = new TextView(activity);
        tvContent.setPadding(0, dp(12), 0, dp(12));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btnCancel = new TextView(activity);
        btnConfirm = new TextView(activity);
        // Width 0 with weight 1 gives each visible button an equal share of the row; while cancel
        // is GONE, confirm takes the whole width.
        for (TextView button : new TextView[]{btnCancel, btnConfirm}) {
            button.setGravity(Gravity.CENTER);
            button.setPadding(dp(8), dp(10), dp(8), dp(10));
            button.setOnClickListener(this);
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        btnCancel.setVisibility(View.GONE);

        root.addView(tvTitle);
        root.addView(tvContent);
        root.addView(buttons);
        // The view is set before the params are read, so null params still show a dialog with
        // empty texts and one blank confirm button.
        setContentView(root);

        if (dialogParams == null) {
            return;
        }
        // A bad colour string throws in Color.parseColor; the rest of the params are then skipped.
        try {
            TitleParams titleParams = dialogParams.getTitleParams();
            if (titleParams != null) {
                tvTitle.setText(titleParams.getText());
                applyColors(tvTitle, titleParams.getTextColor(), titleParams.getBgColor());
            }
            ContentParams contentParams = dialogParams.getContentParams();
            if (contentParams != null) {
                tvContent.setText(contentParams.getText());
                applyColors(tvContent, contentParams.getTextColor(), contentParams.getBgColor());
            }
            confirmParams = dialogParams.getConfirmBtnParams();
            if (confirmParams != null) {
                btnConfirm.setText(confirmParams.getText());
                applyColors(btnConfirm, confirmParams.getTextColor(), confirmParams.getBgColor());
            }
            cancelParams = dialogParams.getCancelBtnParams();
            if (cancelParams != null) {
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText(cancelParams.getText());
                applyColors(btnCancel, cancelParams.getTextColor(), cancelParams.getBgColor());
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "initView bad params e=" + e);
        }
    }

    /**
     * Null or empty strings keep the view's default colours; "#FF0000" sets red, while an
     * unreadable string throws out of this method.
     */
    private static void applyColors(TextView view, String textColor, String bgColor) {
        if (!TextUtils.isEmpty(textColor)) {
            view.setTextColor(Color.parseColor(textColor));
        }
        if (!TextUtils.isEmpty(bgColor)) {
            view.setBackgroundColor(Color.parseColor(bgColor));
        }
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before any action runs, so it is recorded even when the button
        // exits.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v == btnConfirm) {
            executeAction(confirmParams);
        } else if (v == btnCancel) {
            executeAction(cancelParams);
        }
    }

    private void executeAction(BtnParams params) {
        // Dismissed before the action in every case, so the dialog is gone before a link opens or
        // the process ends.
        dismiss();
        if (params == null || params.getAction() == null) {
            return;
        }
        switch (params.getAction()) {
            case "openWebview":
                if (openLinkAction != null) {
                    openLinkAction.openLink(activity, params.getLink(), false);
                }
                break;
            case "openBrowser":
                if (openLinkAction != null) {
                    openLinkAction.openLink(activity, params.getLink(), true);
                }
                break;
            case "exit":
                // System.exit(0) runs 1000 ms later on the TaskExecutor rather than at once, after
                // the dismiss above.
                TaskExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 1000);
                break;
            // Any other action, "close" included, has nothing left to do once the dialog is
            // dismissed.
            default:
                break;
        }
    }

    /**
     * Returns this so it can be chained onto the constructor before the dialog is shown.
     */
    public CustomDialog setOpenLinkAction(OpenLinkAction openLinkAction) {
        this.openLinkAction = openLinkAction;
        return this;
    }

    /**
     * openInBrowser is true for "openBrowser" and false for "openWebview"; link may be null if the
     * button params carry none.
     */
    public interface OpenLinkAction {
        void openLink(Activity activity, String link, boolean openInBrowser);
    }
}
