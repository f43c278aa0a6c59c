package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Debug-mode help for a failed SDK call: shows the error code line, the error message the call
 * returned and a guide on how to fix it (texts set with {@link #setText}). The OK button or the
 * back key closes it. Built in code, so it needs no resources.
 */
public class DynamicGuideDialog extends BaseDialog {

    private static final String TAG = "DynamicGuideDialog";

    private final TextView tvCode;
    private final TextView tvMessage;
    private final TextView tvGuide;

    public DynamicGuideDialog(Activity activity) {
        super(activity);
        // Only OK or the back key closes it; a tap outside does not.
        setCanceledOnTouchOutside(false);
        LinearLayout root = createCard(activity, Color.WHITE, 280);

        tvCode = new TextView(activity);
        tvCode.setTextColor(Color.RED);
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvCode.setTypeface(Typeface.DEFAULT_BOLD);
        // Until setText runs, all three lines are visible but empty.
        root.addView(tvCode);

        tvMessage = new TextView(activity);
        tvMessage.setTextColor(Color.GRAY);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The spacing is padding on the text itself, so a hidden line takes its gap with it.
        tvMessage.setPadding(0, dp(activity, 8), 0, 0);
        root.addView(tvMessage);

        ScrollView scrollView = new ScrollView(activity);
        tvGuide = new TextView(activity);
        tvGuide.setTextColor(Color.DKGRAY);
        tvGuide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvGuide.setPadding(0, dp(activity, 12), 0, 0);
        scrollView.addView(tvGuide);
        // Only the guide scrolls. Height 0 with weight 1 gives it the space left after the other
        // lines and the button.
        root.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        okParams.gravity = Gravity.END;
        okParams.topMargin = dp(activity, 12);
        root.addView(ok, okParams);

        setContentView(root);
    }

    /**
     * Sets the three texts; an empty one hides its line.
     *
     * @param codeText the error code line, e.g. "错误码：121005"
     * @param message  the message the failed call returned
     * @param guide    what to check or do to fix the error
     */
    public DynamicGuideDialog setText(String codeText, String message, String guide) {
        // Each line is handled on its own, so hiding one leaves the others as they are.
        setLine(tvCode, codeText);
        setLine(tvMessage, message);
        setLine(tvGuide, guide);
        return this;
    }

    private static void setLine(TextView view, String text) {
        view.setText(text);
        // A null text counts as empty and also hides the line.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
