/*
 * Holds every setting a CommonDialog reads when it is shown: texts, colors, sizes, icon, layout
 * choices, button style and the three click listeners. It is a mutable holder with no validation.
 * CommonDialog's setters write into it and show() reads it, treating zero colors, sizes below 1,
 * zero line spacing and empty texts as unset and filling them with defaults.
 */
package com.lanrato.riversdk.global.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 弹框参数
 */
public class DialogParams {
    private String mTitle;
    private String mMessage;
    private String mConfirmText;
    private String mCancelText;
    private String mBottomTips;
    private String mLabel;
    /**
     * 0 means unset; show() replaces it with the configured text color.
     */
    private int mTitleColor = 0;
    /**
     * Starts at 0 like the title color and receives the same default.
     */
    private int mMessageColor;
    /**
     * 0 means no resource icon. If the drawable is also null, the icon view is left as the layout
     * defines it.
     */
    private int mIconResId = 0;
    /**
     * Applied after the resource id in show(), so it wins when both are set.
     */
    private Drawable mIconDrawable = null;
    /**
     * Starts at 0.0f, which is below 1 and therefore gets the default dimension.
     */
    private float mMessageSize;
    private boolean mTitleBold = false;
    /**
     * Extra pixels between lines; 0 skips the setLineSpacing call.
     */
    private float mLineSpacing = 0;
    /**
     * CENTER is the default, so messages are centered unless changed.
     */
    private TextGravity mMessageGravity = TextGravity.CENTER;
    private String mHighLightText = "";
    /**
     * When non-null, it replaces the built-in message area and is added to the dialog's container
     * on show().
     */
    private View mCustomContentView = null;
    /**
     * BOTH shows the confirm and cancel buttons by default.
     */
    private ButtonStyle mButtonStyle = ButtonStyle.BOTH;
    /**
     * Off by default; show() touches the close icon only when this is true.
     */
    private boolean mShowCloseBtn = false;
    /**
     * CommonDialog.show() enables or disables the confirm button by this value.
     */
    private boolean mConfirmBtnClickable = true;

    private ConfirmListener mConfirmListener;
    private CancelListener mCancelListener;
    private CloseListener mCloseListener;

    /**
     * Mapped in CommonDialog.show() to Gravity.START, CENTER and END for the message text.
     */
    public enum TextGravity {
        START,
        CENTER,
        END
    }

    /**
     * ONLY_CANCEL has no branch of its own in show(); it falls into the default case, which hides
     * the confirm button.
     */
    public enum ButtonStyle {
        BOTH,
        ONLY_CONFIRM,
        ONLY_CANCEL
    }

    public CancelListener getCancelListener() {
        return mCancelListener;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getMessageColor() {
        return mMessageColor;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    public View getCustomContentView() {
        return mCustomContentView;
    }

    public String getHighLightText() {
        return mHighLightText;
    }


    public boolean getConfirmBtnClickable() {
        return mConfirmBtnClickable;
    }

    public void setConfirmBtnClickable(boolean clickable) {
        mConfirmBtnClickable = clickable;
    }

    public ButtonStyle getButtonStyle() {
        return mButtonStyle;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public float getLineSpacing() {
        return mLineSpacing;
    }

    public float getMessageSize() {
        return mMessageSize;
    }

    public TextGravity getMessageGravity() {
        return mMessageGravity;
    }

    public String getCancelText() {
        return mCancelText;
    }

    public String getConfirmText() {
        return mConfirmText;
    }

    public CloseListener getCloseListener() {
        return mCloseListener;
    }

    public ConfirmListener getConfirmListener() {
        return mConfirmListener;
    }

    public boolean getShowCloseBtn() {
        return mShowCloseBtn;
    }

    /**
     * 获取底部提示文字
     */
    public String getBottomTips() {
        return mBottomTips;
    }

    public boolean getTitleBold() {
        return mTitleBold;
    }

    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    /**
     * Called after the close icon has already dismissed the dialog.
     */
    public interface CloseListener {
        void onClose();
    }

    public void setConfirmListener(ConfirmListener listener) {
        mConfirmListener = listener;
    }

    /**
     * Called on a confirm click; the dialog itself does not dismiss, so the listener must do it if
     * needed.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    public void setCancelListener(CancelListener listener) {
        mCancelListener = listener;
    }

    /**
     * Called on a cancel click; dismissal is likewise left to the listener.
     */
    public interface CancelListener {
        void onCancel();
    }

    public void setCancelText(String cancelContent) {
        mCancelText = cancelContent;
    }

    public void setConfirmText(String confirmContent) {
        mConfirmText = confirmContent;
    }

    public void setShowCloseBtn(boolean showCloseBtn) {
        mShowCloseBtn = showCloseBtn;
    }

    public void setBottomTips(String bottomTips) {
        mBottomTips = bottomTips;
    }

    public void setButtonStyle(ButtonStyle buttonStyle) {
        mButtonStyle = buttonStyle;
    }

    public void setMessageSize(float messageSize) {
        mMessageSize = messageSize;
    }

    public void setLineSpacing(float lineSpacing) {
        mLineSpacing = lineSpacing;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        mIconDrawable = iconDrawable;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    public void setMessageColor(int messageColor) {
        mMessageColor = messageColor;
    }

    public void setCustomContentView(View view) {
        mCustomContentView = view;
    }

    public void setHighLightText(String highLightText) {
        mHighLightText = highLightText;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setMessageGravity(TextGravity messageGravity) {
        mMessageGravity = messageGravity;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleBold(boolean titleBold) {
        mTitleBold = titleBold;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }
}
