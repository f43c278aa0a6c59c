/*
 * Builds the debug-mode warning entirely in code on a white card: a red title, a grey message and
 * an OK button that dismisses the dialog.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Warns the developer that the SDK runs in debug mode, which must be switched off
 * (meta-data RiverSDK.DebugMode) before release. The OK button closes it.
 */
public class DebugTipDialog extends BaseDialog {

    private static final String TITLE = "RiverSDK debug mode";
    private static final String MESSAGE = "The SDK is running in debug mode. "
            + "Set the meta-data RiverSDK.DebugMode to false before release.";

    public DebugTipDialog(Activity activity) {
        super(activity);
        // Taps outside the card do not close the warning, so it stays until OK or the back key.
        setCanceledOnTouchOutside(false);
        // Safe here because the BaseDialog constructor has already requested the untitled window,
        // which must happen before content is set.
        setContentView(createContentView(activity));
    }

    private LinearLayout createContentView(Activity activity) {
        LinearLayout root = createCard(activity, Color.WHITE, 280);

        TextView title = new TextView(activity);
        title.setText(TITLE);
        title.setTextColor(Color.RED);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);

        TextView message = new TextView(activity);
        message.setText(MESSAGE);
        message.setTextColor(Color.DKGRAY);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The 12dp above and below keeps the message apart from the title and the button.
        message.setPadding(0, dp(activity, 12), 0, dp(activity, 12));
        root.addView(message);

        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // In the vertical card, END gravity puts the button at the trailing edge instead of
        // stretching it.
        okParams.gravity = Gravity.END;
        root.addView(ok, okParams);
        return root;
    }
}
