package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * Welcome bar shown at the top of the screen after a login, with the user's name; it closes by
 * itself after a short time and then tells its callback. It may be made and shown from any thread:
 * its dialog is built on the main thread when shown.
 */
public class WelcomeDialog {

    public static final String TAG = "WelcomeDialog";

    /**
     * How long the bar stays, in milliseconds.
     */
    private static final long SHOW_DURATION = 2000;

    /**
     * Told once the bar has closed.
     */
    public interface WelcomeCallback {
        void onFinished();
    }

    /**
     * The same callback under the name the web pages' presenter uses.
     */
    public interface OnFinishListener extends WelcomeCallback {
    }

    private final Activity activity;

    private final float alpha;

    private final WelcomeCallback callback;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean finished = false;

    private Dialog dialog;

    /**
     * @param alpha    opacity of the bar, 0 to 1
     * @param callback may be null
     */
    public WelcomeDialog(Activity activity, float alpha, WelcomeCallback callback) {
        this.activity = activity;
        this.alpha = alpha;
        this.callback = callback;
    }

    /**
     * Shows the bar with the name; may be called from any thread. The text is the
     * g1_sdk_welcome_text string formatted with the name, or the name alone when that string is
     * missing.
     */
    public void show(final String name) {
        // Posted even when already on the main thread, so the dialog is always built and shown
        // there, a little after this call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A finished or invalid activity cannot host the dialog; finish is reported at
                // once so the caller is not left waiting.
                if (!CommonUtils.isValidActivity(activity)) {
                    notifyFinished();
                    return;
                }
                // A null name is formatted as "", so the text never reads "null".
                String text = ResourceUtils.getString(activity, "g1_sdk_welcome_text", name == null ? "" : name);
                if (StringUtils.isEmpty(text)) {
                    text = name == null ? "" : name;
                }
                // A subclass of its own, so the UI tracking can tell it by this class's name.
                dialog = new Dialog(activity) {
                };
                setUp(text);
                // Showing can still fail if the activity's window goes away; the failure is
                // reported as finished so the callback still fires.
                try {
                    dialog.show();
                } catch (Exception e) {
                    LogHelper.e(TAG, "show error:" + e);
                    notifyFinished();
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing reports through the dismiss listener; if the bar already
                        // closed or the activity is gone, finish is reported directly instead.
                        if (dialog.isShowing() && CommonUtils.isValidActivity(activity)) {
                            dialog.dismiss();
                        } else {
                            notifyFinished();
                        }
                    }
                }, SHOW_DURATION);
            }
        });
    }

    private void setUp(String text) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside closes the bar early. The dismiss listener reports then, and the timer's
        // later report does nothing because of the finished flag.
        dialog.setCanceledOnTouchOutside(true);

        int padding = dp(12);
        TextView tvWelcome = new TextView(activity);
        tvWelcome.setText(text);
        tvWelcome.setTextColor(Color.WHITE);
        tvWelcome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvWelcome.setGravity(Gravity.CENTER);
        // Horizontal padding is twice the vertical: 24 dp at the sides, 12 dp at the top and
        // bottom.
        tvWelcome.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#333333"));
        background.setCornerRadius(dp(20));
        tvWelcome.setBackground(background);
        dialog.setContentView(tvWelcome);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // No dimming, so the game stays fully visible behind the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            // With top gravity, y is the gap below the top edge: 24 dp.
            params.y = dp(24);
            // Clamped to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
            params.alpha = Math.max(0f, Math.min(1f, alpha));
            window.setAttributes(params);
        }
        dialog.setOnDismissListener(d -> notifyFinished());
    }

    /**
     * Truncated to whole pixels. At density 2.625, dp(12) is 31.5 and becomes 31.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    private void notifyFinished() {
        // The dismiss listener, the timer and the failure paths can each get here; the flag makes
        // the callback fire once. All of them run on the main looper, so the flag needs no lock.
        if (finished) {
            return;
        }
        finished = true;
        if (callback != null) {
            callback.onFinished();
        }
    }
}
