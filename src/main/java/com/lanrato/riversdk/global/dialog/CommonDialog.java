/*
 * Shows the SDK's general-purpose modal dialog: the chained setters only record values in a
 * DialogParams object, and show() later reads that object to fill in the layout. The view fields
 * stay null until the first super.show() triggers onCreate, which inflates the layout and looks up
 * each view by resource name, so show() must call super.show() before it touches any of them.
 * Unset values such as zero colors, sizes below 1 and empty button texts are replaced with
 * resource defaults in show(). Every setter returns this so a caller can chain them before a final
 * show().
 */
package com.lanrato.riversdk.global.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 全球sdk通用弹框
 */
public class CommonDialog extends BaseDialog {
    /**
     * Dimension resource name used as the message text's top margin, applied only when an icon is
     * shown.
     */
    private static final String DIALOG_CONTENT_MARGIN_TOP = "g1_dp_20";
    /**
     * Dimension resource name used as the message size whenever the stored size is below 1.
     */
    private static final String DIALOG_CONTENT_DEFAULT_SIZE = "g1_sp_12";
    private Context mContext;
    /**
     * Holds every value the setters record. show() reads it and also writes defaults back into it,
     * so those defaults persist across later show() calls on the same instance.
     */
    private DialogParams mDialogParams;
    /**
     * Container of the built-in message area; it is hidden when a custom content view is supplied.
     */
    private View mContentLayout;
    private ImageView mIconView;
    private ImageView mCloseView;
    private TextView mTitleText;
    private TextView mContentText;
    private Button mConfirmBtn;
    private Button mCancelBtn;
    /**
     * Treated as a ViewGroup in show(), where it receives the caller's custom content view.
     */
    private View mCustomView;

    /**
     * Resolves the default theme by resource name, then delegates to the two-argument constructor.
     */
    public CommonDialog(Context context) {
        this(context, ResourceUtils.getStyleId(context,"g1_common_dialog_style"));
    }

    /**
     * Only stores the context and a fresh parameter holder; no views exist yet, so setters can
     * safely be called before the dialog is shown.
     */
    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        initData(context);
    }

    private void initData(Context context) {
        mContext = context;
        mDialogParams = new DialogParams();
    }

    private void initView() {
        final View root = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "g1_sdk_dialog_common_layout"), null);
        setContentView(root);
        // With both outside-touch and back-key cancelling disabled, the dialog closes only through
        // dismiss(), for example from the close icon or from a listener that calls it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Each view is looked up by resource name through ResourceUtils rather than by a compiled
        // id.
        mIconView = root.findViewById(ResourceUtils.getResourceId(mContext, "iv_sdk_dialog_icon"));
        mCloseView = root.findViewById(ResourceUtils.getResourceId(mContext, "iv_sdk_dialog_close"));
        mTitleText = root.findViewById(ResourceUtils.getResourceId(mContext, "tv_sdk_dialog_title"));
        mContentText = root.findViewById(ResourceUtils.getResourceId(mContext, "tv_sdk_dialog_content"));
        mContentLayout = root.findViewById(ResourceUtils.getResourceId(mContext, "ll_sdk_dialog_content"));
        mConfirmBtn = root.findViewById(ResourceUtils.getResourceId(mContext, "btn_dialog_confirm"));
        mCancelBtn = root.findViewById(ResourceUtils.getResourceId(mContext, "btn_dialog_cancel"));
        mCustomView = root.findViewById(ResourceUtils.getResourceId(mContext, "layout_sdk_custom_view"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dialog calls onCreate during the first show(), so this is where the view fields get
        // assigned.
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 设置底部提示
     */
    public CommonDialog setBottomTipsContent(String tips) {
        mDialogParams.setBottomTips(tips);
        return this;
    }

    /**
     * 设置按钮样式
     */
    public CommonDialog setButtonStyle(DialogParams.ButtonStyle style) {
        mDialogParams.setButtonStyle(style);
        return this;
    }

    /**
     * 设置取消按钮内容
     */
    public CommonDialog setCancelContent(String cancelBtnText) {
        mDialogParams.setCancelText(cancelBtnText);
        return this;
    }

    /**
     * 设置取消按钮监听
     */
    public CommonDialog setCancelListener(DialogParams.CancelListener listener) {
        mDialogParams.setCancelListener(listener);
        return this;
    }

    /**
     * 设置关闭按钮监听
     */
    public CommonDialog setCloseListener(DialogParams.CloseListener listener) {
        mDialogParams.setCloseListener(listener);
        return this;
    }

    /**
     * Stores whether the confirm button is enabled. show() applies it with setEnabled, so false
     * greys the button out and its click listener never fires.
     */
    public CommonDialog setConfirmBtnClickable(boolean isClickable) {
        mDialogParams.setConfirmBtnClickable(isClickable);
        return this;
    }

    /**
     * 设置确定按钮内容
     */
    public CommonDialog setConfirmContent(String confirmBtnText) {
        mDialogParams.setConfirmText(confirmBtnText);
        return this;
    }

    /**
     * 设置确定按钮监听
     */
    public CommonDialog setConfirmListener(DialogParams.ConfirmListener listener) {
        mDialogParams.setConfirmListener(listener);
        return this;
    }

    /**
     * 自定义中间内容的布局
     */
    public CommonDialog setCustomContentView(View view) {
        mDialogParams.setCustomContentView(view);
        return this;
    }

    /**
     * 设置高亮显示的文字
     */
    public CommonDialog setHighLightText(String highLightText) {
        mDialogParams.setHighLightText(highLightText);
        return this;
    }


    /**
     * 设置图标icon drawable
     */
    public CommonDialog setIconDrawable(Drawable iconResId) {
        // When both a drawable and a resource id are set, show() applies the id first and the
        // drawable second, so the drawable is what appears.
        mDialogParams.setIconDrawable(iconResId);
        return this;
    }

    /**
     * 设置图标icon ResId
     */
    public CommonDialog setIconResId(int iconResId) {
        mDialogParams.setIconResId(iconResId);
        return this;
    }

    public CommonDialog setLabelContent(String label) {
        mDialogParams.setLabel(label);
        return this;
    }

    /**
     * 设置中间内容文字颜色
     */
    public CommonDialog setMessageColor(int color) {
        mDialogParams.setMessageColor(color);
        return this;
    }

    /**
     * 设置中间内容文字
     */
    public CommonDialog setMessageContent(String content) {
        mDialogParams.setMessage(content);
        return this;
    }

    /**
     * 设置内容的对齐位置
     */
    public CommonDialog setMessageGravity(DialogParams.TextGravity gravity) {
        mDialogParams.setMessageGravity(gravity);
        return this;
    }

    /**
     * 设置行间距
     */
    public CommonDialog setMessageLineSpacing(float lineSpacing) {
        // Passed to TextView.setLineSpacing as extra spacing with a multiplier of 1; a value of 0
        // leaves the layout's spacing untouched.
        mDialogParams.setLineSpacing(lineSpacing);
        return this;
    }

    /**
     * 设置中间内容文字大小
     */
    public CommonDialog setMessageSize(float messageSize) {
        // Values below 1, including the default 0, are replaced in show() by the dimension named
        // in DIALOG_CONTENT_DEFAULT_SIZE.
        mDialogParams.setMessageSize(messageSize);
        return this;
    }

    /**
     * 设置是否显示关闭按钮
     */
    public CommonDialog setShowCloseBtn(boolean showCloseBtn) {
        mDialogParams.setShowCloseBtn(showCloseBtn);
        return this;
    }


    /**
     * 设置标题是否加粗
     */
    public CommonDialog setTitleBold(boolean isBold) {
        mDialogParams.setTitleBold(isBold);
        return this;
    }

    /**
     * 设置标题文字颜色
     */
    public CommonDialog setTitleColor(int color) {
        mDialogParams.setTitleColor(color);
        return this;
    }

    /**
     * 设置标题文字，如果为空则不显示标题
     */
    public CommonDialog setTitleContent(String titleText) {
        // The title view is hidden when this text is null or empty.
        mDialogParams.setTitle(titleText);
        return this;
    }

    /**
     * 展示弹框
     */
    @Override
    public void show() {
        // All setup runs inside one try block. Any exception after super.show() stops the
        // remaining steps and is only printed, so the dialog can stay visible with partly filled
        // views.
        try {
            // Must come first: on the first call it triggers onCreate, which assigns the view
            // fields used below.
            super.show();
            // 0 means unset here, so a fully transparent color (0x00000000) cannot be requested;
            // it is replaced by the configured text color.
            if (mDialogParams.getTitleColor() == 0) {
                mDialogParams.setTitleColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "g1_sdk_text_color_config")));
            }
            if (mDialogParams.getMessageColor() == 0) {
                mDialogParams.setMessageColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "g1_sdk_text_color_config")));
            }
            // Example: an unset size of 0.0f is below 1, so it gets the default dimension,
            // converted to pixels and truncated to an int.
            if (mDialogParams.getMessageSize() < 1) {
                mDialogParams.setMessageSize((int) mContext.getResources().getDimension(ResourceUtils.getDimenId(mContext, DIALOG_CONTENT_DEFAULT_SIZE)));
            }
            // An empty or null label gets a localized default, so the later non-empty checks on
            // the button texts normally pass.
            if (TextUtils.isEmpty(mDialogParams.getConfirmText())) {
                mDialogParams.setConfirmText(ResourceUtils.getString(mContext, "r1_sdk_confirm"));
            }
            if (TextUtils.isEmpty(mDialogParams.getCancelText())) {
                mDialogParams.setCancelText(ResourceUtils.getString(mContext, "g1_sdk_cancel_text"));
            }

            // The icon view keeps the layout's visibility unless an icon is supplied. Only then is
            // the message pushed down by the extra top margin.
            if (mDialogParams.getIconResId() != 0 || mDialogParams.getIconDrawable() != null) {
                if (mDialogParams.getIconResId() != 0) {
                    mIconView.setImageResource(mDialogParams.getIconResId());
                }
                if (mDialogParams.getIconDrawable() != null) {
                    mIconView.setImageDrawable(mDialogParams.getIconDrawable());
                }
                mIconView.setVisibility(View.VISIBLE);
                // The cast requires the message view's parent in the layout to be a FrameLayout.
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentText.getLayoutParams();
                layoutParams.topMargin = (int) mContext.getResources().getDimension(ResourceUtils.getDimenId(mContext, DIALOG_CONTENT_MARGIN_TOP));
                mContentText.setLayoutParams(layoutParams);

            }

            if (mDialogParams.getShowCloseBtn()) {
                mCloseView.setVisibility(View.VISIBLE);
                // The dialog is dismissed before the close listener runs, so the listener sees it
                // already closing.
                mCloseView.setOnClickListener(v -> {
                    dismiss();
                    if (mDialogParams.getCloseListener() != null) {
                        mDialogParams.getCloseListener().onClose();
                    }
                });

            }

            //设置title
            mTitleText.setText(mDialogParams.getTitle());
            mTitleText.setVisibility(TextUtils.isEmpty(mDialogParams.getTitle()) ? View.GONE : View.VISIBLE);
            mTitleText.setTextColor(mDialogParams.getTitleColor());
            // Bold is only ever switched on; a later show() with false does not reset the
            // typeface.
            if (mDialogParams.getTitleBold()) {
                mTitleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            //设置中间内容
            mContentText.setText(mDialogParams.getMessage());
            mContentText.setVisibility(TextUtils.isEmpty(mDialogParams.getMessage()) ? View.GONE : View.VISIBLE);
            mContentText.setTextColor(mDialogParams.getMessageColor());
            // Example: 6f adds 6 pixels between lines, while 0 skips the call entirely.
            if (mDialogParams.getLineSpacing() != 0) {
                mContentText.setLineSpacing(mDialogParams.getLineSpacing(), 1);
            }
            // A null gravity matches none of the branches and keeps the gravity set in the layout.
            if (mDialogParams.getMessageGravity() == DialogParams.TextGravity.CENTER) {
                mContentText.setGravity(Gravity.CENTER);
            } else if (mDialogParams.getMessageGravity() == DialogParams.TextGravity.START) {
                mContentText.setGravity(Gravity.START);
            } else if (mDialogParams.getMessageGravity() == DialogParams.TextGravity.END) {
                mContentText.setGravity(Gravity.END);
            }

            //设置前置按钮
            if (!TextUtils.isEmpty(mDialogParams.getConfirmText())) {
                mConfirmBtn.setText(mDialogParams.getConfirmText());
            }
            // Neither the confirm click nor the cancel click dismisses the dialog; a caller that
            // wants it closed must call dismiss() in its listener.
            mConfirmBtn.setOnClickListener(v -> {
                if (mDialogParams.getConfirmListener() != null) {
                    mDialogParams.getConfirmListener().onConfirm();
                }
            });
            // A disabled button receives no clicks, so false also silences the confirm listener.
            mConfirmBtn.setEnabled(mDialogParams.getConfirmBtnClickable());

            //设置后置按钮
            if (!TextUtils.isEmpty(mDialogParams.getCancelText())) {
                mCancelBtn.setText(mDialogParams.getCancelText());
            }
            mCancelBtn.setOnClickListener(v -> {
                if (mDialogParams.getCancelListener() != null) {
                    mDialogParams.getCancelListener().onCancel();
                }
            });

            // 设置按钮样式
            if (mDialogParams.getButtonStyle() == DialogParams.ButtonStyle.BOTH) {
                mConfirmBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.VISIBLE);
            } else if (mDialogParams.getButtonStyle() == DialogParams.ButtonStyle.ONLY_CONFIRM) {
                mConfirmBtn.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.GONE);
            } else {
                // ONLY_CANCEL has no branch of its own, and a null style also lands here; both
                // show only the cancel button.
                mConfirmBtn.setVisibility(View.GONE);
                mCancelBtn.setVisibility(View.VISIBLE);
            }
            //自定义 View
            if (mDialogParams.getCustomContentView() != null) {
                // The custom view replaces the built-in message area. Clearing the container first
                // lets a repeated show() add the same view again, because removeAllViews detaches
                // it from its old parent.
                mContentLayout.setVisibility(View.GONE);
                mCustomView.setVisibility(View.VISIBLE);
                ((ViewGroup) mCustomView).removeAllViews();
                ((ViewGroup) mCustomView).addView(mDialogParams.getCustomContentView());
            }
        } catch (Exception e) {
            // Failures are only printed; no error reaches the caller of show().
            e.printStackTrace();
        }

    }
}
