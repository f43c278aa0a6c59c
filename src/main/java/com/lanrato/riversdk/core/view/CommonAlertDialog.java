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
 * Simple alert: an optional title, a message and one positive button. The button runs its
 * listener and then closes the dialog; the back key also closes it. Built in code, so it needs no
 * resources.
 */
public class CommonAlertDialog extends BaseDialog {

    private static final String TAG = "CommonAlertDialog";

    private final TextView tvTitle;
    private final TextView tvContent;
    private final Button btnPositive;

    public CommonAlertDialog(Activity activity) {
        super(activity);
        // Only the button or the back key closes it; a tap outside does not.
        setCanceledOnTouchOutside(false);
        LinearLayout root = createCard(activity, Color.WHITE, 280);

        tvTitle = new TextView(activity);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setPadding(0, 0, 0, dp(activity, 12));
        // Stays hidden until setTitle is given a non-empty title.
        tvTitle.setVisibility(View.GONE);
        root.addView(tvTitle);

        ScrollView scrollView = new ScrollView(activity);
        tvContent = new TextView(activity);
        tvContent.setTextColor(Color.DKGRAY);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        scrollView.addView(tvContent);
        // Height 0 with weight 1 gives the scroll view the space left after the title and button.
        // A long message then scrolls instead of pushing the button away.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        root.addView(scrollView, contentParams);

        btnPositive = new Button(activity);
        btnPositive.setText(android.R.string.ok);
        // By default a click only closes; setPositiveButton replaces this listener.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        buttonParams.topMargin = dp(activity, 12);
        root.addView(btnPositive, buttonParams);

        setContentView(root);
    }

    /** Sets the title; an empty title hides the title line. */
    public CommonAlertDialog setTitle(String title) {
        // This String overload sets the title line inside the card, not the window title, which
        // FEATURE_NO_TITLE removes.
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonAlertDialog setContent(String content) {
        tvContent.setText(content);
        return this;
    }

    /**
     * Sets the button text (an empty text keeps the default "OK") and the listener run on click,
     * before the dialog closes. The listener may be null.
     */
    public CommonAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            btnPositive.setText(text);
        }
        // Each call replaces the listener, so only the last one passed ever runs.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, also when it is null, so the listener cannot keep the
                // dialog open.
                dismiss();
            }
        });
        return this;
    }
}
