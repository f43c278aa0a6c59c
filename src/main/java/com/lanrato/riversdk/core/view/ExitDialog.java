package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the player to confirm leaving the game. The answer goes to the game's callback: 1 when
 * the player confirms (the game then closes itself), -1 with "msg" when the player cancels (the
 * cancel button, the back key), as the SDK's other cancels report. Built in code; the question is
 * the string r1_sdk_exit_game_message and the cancel message the string r1_user_cancel.
 */
public class ExitDialog extends BaseDialog {

    private static final String TAG = "ExitDialog";

    private final SDKCallback callback;
    /** True once the callback has had its answer, so a dismiss cannot report a second one. */
    private boolean answered;

    /**
     * Shows the exit confirmation on the activity. With no valid activity, reports 0 with "msg"
     * at once.
     */
    public static void show(Activity activity, SDKCallback callback) {
        if (!CommonUtils.isValidActivity(activity)) {
            LogHelper.e(TAG, "show: activity is invalid");
            if (callback != null) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", "activity is invalid");
                callback.onResult(0, data);
            }
            return;
        }
        new ExitDialog(activity, callback).show();
    }

    private ExitDialog(final Activity activity, SDKCallback callback) {
        super(activity);
        this.callback = callback;
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportCancel(activity);
            }
        });
        setContentView(createContentView(activity));
    }

    private LinearLayout createContentView(final Activity activity) {
        LinearLayout root = createCard(activity, Color.WHITE, 280);

        TextView message = new TextView(activity);
        message.setText(ResourceUtils.getString(activity, "r1_sdk_exit_game_message"));
        message.setTextColor(Color.DKGRAY);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(activity, 16), 0, 0);

        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCancel(activity);
                dismiss();
            }
        });
        buttons.addView(cancel);

        Button confirm = new Button(activity);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportResult(1, new HashMap<String, String>());
                dismiss();
            }
        });
        buttons.addView(confirm);

        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void reportCancel(Activity activity) {
        Map<String, String> data = new HashMap<>();
        data.put("msg", ResourceUtils.getString(activity, "r1_user_cancel"));
        reportResult(-1, data);
    }

    private void reportResult(int code, Map<String, String> data) {
        if (answered) {
            return;
        }
        answered = true;
        LogHelper.d(TAG, "exit answer code=" + code);
        if (callback != null) {
            callback.onResult(code, data);
        }
    }
}
