package com.lanrato.riversdk.core.floatview.view;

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

import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 申请悬浮窗权限的对话框：一段说明和取消、确认两个按钮。界面由代码构建，不依赖资源。
 * 每个按钮先关闭对话框，再回调一次监听。
 */
public class ApplyPermissionDialog extends BaseDialog implements View.OnClickListener {

    private final Button btnCancel;
    private final Button btnConfirm;
    private DialogCallback mListener;

    private ApplyPermissionDialog(Activity activity, Builder builder) {
        super(activity);
        mListener = builder.listener;
        setCanceledOnTouchOutside(false);
        int padding = dp(activity, 20);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setMinimumWidth(dp(activity, 280));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(activity, 8));
        root.setBackground(background);

        TextView tvContent = new TextView(activity);
        tvContent.setTextColor(Color.DKGRAY);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setText(builder.content);
        root.addView(tvContent);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        btnCancel = new Button(activity);
        btnCancel.setText(TextUtils.isEmpty(builder.cancelText) ? activity.getString(android.R.string.cancel) : builder.cancelText);
        btnCancel.setOnClickListener(this);
        buttons.addView(btnCancel);
        btnConfirm = new Button(activity);
        btnConfirm.setText(TextUtils.isEmpty(builder.confirmText) ? activity.getString(android.R.string.ok) : builder.confirmText);
        btnConfirm.setOnClickListener(this);
        buttons.addView(btnConfirm);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(activity, 12);
        root.addView(buttons, buttonParams);

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        dismiss();
        if (mListener == null) {
            return;
        }
        if (v == btnConfirm) {
            mListener.onConfirm();
        } else if (v == btnCancel) {
            mListener.onCancel();
        }
    }

    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private String content;
        private String cancelText;
        private String confirmText;
        private DialogCallback listener;

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setComfirmText(String comfirmText) {
            this.confirmText = comfirmText;
            return this;
        }

        public Builder setOnBtnClickListener(DialogCallback listener) {
            this.listener = listener;
            return this;
        }

        public ApplyPermissionDialog build(Activity activity) {
            return new ApplyPermissionDialog(activity, this);
        }
    }
}
