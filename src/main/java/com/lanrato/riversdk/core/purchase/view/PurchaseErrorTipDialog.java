/*
 * Builds a modal purchase error tip dialog with a title, message and one action button tinted with
 * a theme color. The constructor inflates a layout looked up by name and binds its views at once,
 * and the chainable setters then fill the text. showDialog does both steps, but only for a valid
 * activity. The type decides whether the settings and arrow icons show, and whether the button
 * opens the Play Store app on Xiaomi devices before closing.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StoreUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.ViewFeedbackUtils;
import com.lanrato.riversdk.core.view.BaseDialog;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener {

    protected ImageView ivClose;
    protected ImageView ivSetting;
    protected ImageView ivArrow;
    protected TextView tvContent;
    protected TextView tvTitle;
    protected TextView tvCommit;
    protected LinearLayout llBtnContainer;

    protected Context mContext;
    /**
     * Stays GENGERAL when the two-argument constructor is used.
     */
    protected Type mType = Type.GENGERAL;
    protected int mThemeColor;

    /**
     * Plain holder for showDialog arguments; a null or empty text leaves the layout's own text in
     * place.
     */
    public static class DialogParams2 {
        public int themeColor;

        public Type type = Type.GENGERAL;

        public String title;

        public String content;

        public String buttonText;
    }

    public static void showDialog(Activity ctx, DialogParams2 dialogParams) {
        // For an invalid activity no dialog is built and nothing is shown.
        if (CommonUtils.isValidActivity(ctx)) {
            // The setters run after the constructor has inflated the views they write to.
            PurchaseErrorTipDialog build = new PurchaseErrorTipDialog(ctx, dialogParams.themeColor, dialogParams.type)
                    .setButtonText(dialogParams.buttonText).setTitle(dialogParams.title).setText(dialogParams.content);
            build.show();
        }
    }

    /**
     * GOOGLE_LACK_PERM shows the extra icons and, on Xiaomi, makes the button open the store;
     * GENGERAL's button only closes.
     */
    public enum Type {
        GENGERAL,
        GOOGLE_LACK_PERM
    }

    public PurchaseErrorTipDialog(Context context, int themeColor) {
        super(context);
        mContext = context;
        mThemeColor = themeColor;
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        initView();
    }


    public PurchaseErrorTipDialog(Context context, int themeColor, Type type) {
        super(context);
        mContext = context;
        mThemeColor = themeColor;
        // The type must be set before initView, which reads it to choose icon visibility.
        mType = type;
        setCanceledOnTouchOutside(false);
        initView();
    }

    protected void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims whatever is behind the dialog to half strength.
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The layout and view ids are looked up by name through ResourceUtils, so these strings
        // must match the resource names.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_purchase_error_tip_dialog"), null);
        setContentView(view);


        tvContent = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvTitle = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"));
        tvCommit = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_btn"));
        ivClose = view.findViewById(ResourceUtils.getResourceId(mContext, "iv_close_btn"));
        ivSetting = view.findViewById(ResourceUtils.getResourceId(mContext, "iv_setting"));
        llBtnContainer = view.findViewById(ResourceUtils.getResourceId(mContext, "ll_btn_container"));
        ivArrow = view.findViewById(ResourceUtils.getResourceId(mContext, "iv_arrow"));

        ivClose.setOnClickListener(this);
        // The whole container, not just the text view, takes the button clicks.
        llBtnContainer.setOnClickListener(this);

        ViewFeedbackUtils.INSTANCE.setViewBackColor(llBtnContainer, mThemeColor);
        if (mType == Type.GOOGLE_LACK_PERM) {
            ivSetting.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            ivSetting.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the monitor before it is handled.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(ivClose)) {
            dismiss();
        } else if (v.equals(llBtnContainer)) {
            // The manufacturer match is exact and case-sensitive; on any other device the button
            // only dismisses.
            if (mType == Type.GOOGLE_LACK_PERM && "Xiaomi".equals(Build.MANUFACTURER)) {
                StoreUtils.openApp(mContext, "com.android.vending");
            }
            dismiss();
        }
    }


    public PurchaseErrorTipDialog setButtonText(String btnText) {
        // Null or empty text is ignored so the layout default stays.
        if (!TextUtils.isEmpty(btnText)) tvCommit.setText(btnText);
        return this;
    }

    public PurchaseErrorTipDialog setText(String text) {
        if (!TextUtils.isEmpty(text)) tvContent.setText(text);
        return this;
    }

    public PurchaseErrorTipDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) tvTitle.setText(title);
        return this;
    }
}
