package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Preview shown before a VK share: the text to post and, for a local image, the image. The share
 * button reports {@link VkCallback#onConfirm()} and leaves the dialog open (the sharer closes it
 * when VK answers); the cancel button or the back key close it and report
 * {@link VkCallback#onCancel()}. Only one answer is reported. Built in code, so it needs no
 * resources.
 */
public class VkPreviewDialog extends BaseDialog {

    private static final String TAG = "VkPreviewDialog";
    private static final String TITLE = "VK";

    /** What the preview shows and where the player's answer goes. */
    public static class ShareParams {
        /** Text to post (title and link joined by the sharer). */
        public final String message;
        /** Web image of the share; not drawn here. */
        public final String imgUrl;
        /** Local image of the share, drawn in the preview when set. */
        public final Uri imgUri;
        public final VkCallback callback;

        public ShareParams(String message, String imgUrl, Uri imgUri, VkCallback callback) {
            this.message = message;
            this.imgUrl = imgUrl;
            this.imgUri = imgUri;
            this.callback = callback;
        }
    }

    /** The player's answer to the preview. */
    public interface VkCallback {
        void onConfirm();

        void onCancel();
    }

    private final ShareParams params;
    private boolean answered;

    public VkPreviewDialog(Activity activity, ShareParams params) {
        super(activity);
        this.params = params;
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportCancel();
            }
        });
        setContentView(createContentView(activity));
    }

    private LinearLayout createContentView(Activity activity) {
        LinearLayout root = createCard(activity, Color.WHITE, 300);

        TextView title = new TextView(activity);
        title.setText(TITLE);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        ScrollView scrollView = new ScrollView(activity);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(body);

        if (params != null && !TextUtils.isEmpty(params.message)) {
            TextView message = new TextView(activity);
            message.setText(params.message);
            message.setTextColor(Color.DKGRAY);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            message.setPadding(0, dp(activity, 12), 0, 0);
            body.addView(message);
        }
        if (params != null && params.imgUri != null) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            image.setMaxHeight(dp(activity, 200));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            try {
                image.setImageURI(params.imgUri);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageParams.topMargin = dp(activity, 12);
                body.addView(image, imageParams);
            } catch (Exception e) {
                LogHelper.w(TAG, "preview image not readable: " + params.imgUri + " " + e);
            }
        }
        root.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(activity, 16), 0, 0);

        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCancel();
                dismiss();
            }
        });
        buttons.addView(cancel);

        final Button share = new Button(activity);
        share.setText(android.R.string.ok);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answered) {
                    return;
                }
                answered = true;
                // One share per preview: the button stays off while VK works.
                share.setEnabled(false);
                if (params != null && params.callback != null) {
                    params.callback.onConfirm();
                }
            }
        });
        buttons.addView(share);

        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void reportCancel() {
        if (answered) {
            return;
        }
        answered = true;
        if (params != null && params.callback != null) {
            params.callback.onCancel();
        }
    }
}
