/*
 * Builds a modal dialog with a title, scrollable content and up to two buttons from a DialogParams
 * bundle. Each part is styled by an image URL first, then a hex color, then a drawable. The
 * constructor inflates the layout and applies each part whose params are present. It keeps the
 * confirm and cancel params so that a later click can read them. A click is logged to the data
 * monitor and dismisses the dialog, then runs the button's action string: open a link in-app or in
 * a browser (through OpenLinkAction when one is set), exit the process after a delay, or nothing
 * more.
 */
package com.lanrato.riversdk.global.customdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;

/**
 * @description 全局自定义组合弹窗UI，目前包含：标题、内容 、按钮
 */
public class GlobalCustomDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "CustomDialog";
    private Activity activity;
    private TextView tvTitle, tvContent, btnConfirm, btnCancel;
    private RelativeLayout rlContentContainer;
    private ImageView ivTitleBg, ivContentBg;
    private View view;
    /**
     * Stays null when the bundle is null or has no confirm params; executeAction then only
     * dismisses.
     */
    private BtnParams confirmParams;
    private BtnParams cancelParams;
    /**
     * Optional hook. While null, links go to GlobalWebViewUtil or WebViewUtil instead.
     */
    private OpenLinkAction openLinkAction;

    public GlobalCustomDialog(Activity activity, DialogParams dialogParams) {
        super(activity);
        this.activity = activity;
        setBackgroundAlpha(0.4f);
        initView(activity, dialogParams);
    }

    private void initView(Activity activity, DialogParams dialogParams) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        int layoutId = ResourceUtils.getLayoutId(activity, "g1_sdk_custom_dialog_layout");
        view = inflater.inflate(layoutId, null);
        setContentView(view);
        // Back press and outside touches do not close the dialog, so a button click, through
        // executeAction's dismiss, is the way out.
        setCancelable(false);

        // Views are found by resource name, so the layout must define each id. The listener and
        // scroll calls below run outside the try block.
        tvTitle = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        tvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        btnConfirm = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm"));
        btnCancel = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel"));
        rlContentContainer = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(activity, "rl_content_container"));
        ivTitleBg = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "iv_title_bg"));
        ivContentBg = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "iv_content_bg"));

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Lets content taller than the cap below scroll inside the TextView, with the scrollbar
        // kept visible instead of fading.
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        tvContent.setScrollbarFadingEnabled(false);
        int height;
        // The cap is half the device height in portrait, or half the device width otherwise. For
        // example, a portrait screen 1920 px tall gives a 960 px maximum.
        if (DisPlayUtil.isScreenPortrait(activity)) {
            height = DisPlayUtil.getDeviceHeight(activity);
        } else {
            height = DisPlayUtil.getDeviceWidth(activity);
        }
        int maxHeight = height / 2;
        tvContent.setMaxHeight(maxHeight);
        // A one-shot pre-draw listener runs once layout has measured the text, so getLineCount is
        // real. It removes itself first so it runs only once. Text with fewer than two lines,
        // empty text included, is centered; longer text keeps the layout's gravity. Returning true
        // lets the frame draw.
        tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = tvContent.getLineCount();
                if (lineCount < 2) {
                    tvContent.setGravity(Gravity.CENTER);
                }
                return true;
            }
        });
        // The setters can throw, for example Color.parseColor on a malformed color string. The
        // catch keeps the dialog usable with whatever parts were applied before the failure.
        try {
            // With no bundle the layout's default texts stay, and both button params stay null, so
            // either click only dismisses.
            if (dialogParams != null) {
                TitleParams titleParams = dialogParams.getTitleParams();
                ContentParams contentParams = dialogParams.getContentParams();
                confirmParams = dialogParams.getConfirmBtnParams();
                cancelParams = dialogParams.getCancelBtnParams();
                if (titleParams != null) {
                    setTitle(titleParams);
                }
                if (contentParams != null) {
                    setContent(contentParams);
                }
                if (confirmParams != null) {
                    setConfirmBtn(confirmParams);
                }
                if (cancelParams != null) {
                    setCancelBtn(cancelParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCancelBtn(BtnParams cancelParams) {
        // The cancel button is made visible only here; setConfirmBtn changes no visibility.
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(cancelParams.getText());
        if (!TextUtils.isEmpty(cancelParams.getTextColor())) {
            btnCancel.setTextColor(Color.parseColor(cancelParams.getTextColor()));
        }
        // Background priority: image URL, then color string, then drawable. With none of them the
        // layout's background stays.
        if (!TextUtils.isEmpty(cancelParams.getBgUrl())) {
            int resourceId = ResourceUtils.getColor(activity, "r1_custom_dialog_color");
            // Loads asynchronously; the target sets the loaded drawable as the button background
            // once it is ready. The looked-up resource value goes to Glide as the error option.
            Glide.with(activity).load(cancelParams.getBgUrl()).apply(new RequestOptions().error(resourceId)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    btnCancel.setBackground(resource);
                }
            });
        } else if (!TextUtils.isEmpty(cancelParams.getBgColor())) {
            btnCancel.setBackgroundColor(Color.parseColor(cancelParams.getBgColor()));
        } else if (cancelParams.getBgDrawable() != null) {
            btnCancel.setBackground(cancelParams.getBgDrawable());
        }
    }

    private void setConfirmBtn(BtnParams confirmParams) {
        btnConfirm.setText(confirmParams.getText());
        if (!TextUtils.isEmpty(confirmParams.getTextColor())) {
            btnConfirm.setTextColor(Color.parseColor(confirmParams.getTextColor()));
        }
        if (!TextUtils.isEmpty(confirmParams.getBgUrl())) {
            int resourceId = ResourceUtils.getColor(activity, "r1_custom_dialog_confirm_color");
            // CustomTarget requires onLoadCleared. Leaving it empty keeps the current background
            // when Glide clears the request.
            Glide.with(activity).load(confirmParams.getBgUrl()).apply(new RequestOptions().error(resourceId)).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    btnConfirm.setBackground(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        } else if (!TextUtils.isEmpty(confirmParams.getBgColor())) {
            btnConfirm.setBackgroundColor(Color.parseColor(confirmParams.getBgColor()));
        } else if (confirmParams.getBgDrawable() != null) {
            btnConfirm.setBackground(confirmParams.getBgDrawable());
        }
    }

    private void setContent(final ContentParams contentParams) {
        tvContent.setText(contentParams.getText());
        if (!TextUtils.isEmpty(contentParams.getTextColor())) {
            tvContent.setTextColor(Color.parseColor(contentParams.getTextColor()));
        }
        if (!TextUtils.isEmpty(contentParams.getBgUrl())) {
            // Posted so it runs after layout, when the container has real width and height; before
            // layout getWidth returns 0. The image view is sized to the container, and the picture
            // is center-cropped into it, with white shown on failure.
            ivContentBg.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivContentBg.getLayoutParams();
                    layoutParams.width = rlContentContainer.getWidth();
                    layoutParams.height = rlContentContainer.getHeight();
                    ivContentBg.setLayoutParams(layoutParams);
                    RequestOptions options = new RequestOptions().error(new ColorDrawable(Color.WHITE)).centerCrop();
                    Glide.with(activity).load(contentParams.getBgUrl()).apply(options).into(ivContentBg);
                }
            });
        } else if (!TextUtils.isEmpty(contentParams.getBgColor())) {
            rlContentContainer.setBackgroundColor(Color.parseColor(contentParams.getBgColor()));
        } else if (contentParams.getBgDrawable() != null) {
            rlContentContainer.setBackground(contentParams.getBgDrawable());
        } else {
            // Unlike the title and the buttons, content with no background option is forced
            // transparent.
            rlContentContainer.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setTitle(TitleParams titleParams) {
        tvTitle.setText(titleParams.getText());
        if (!TextUtils.isEmpty(titleParams.getTextColor())) {
            tvTitle.setTextColor(Color.parseColor(titleParams.getTextColor()));
        }
        // With an image URL, the root and title backgrounds are cleared so the image loaded into
        // ivTitleBg shows through behind the title.
        if (!TextUtils.isEmpty(titleParams.getBgUrl())) {
            view.setBackgroundColor(Color.TRANSPARENT);
            tvTitle.setBackgroundColor(Color.TRANSPARENT);
            int resourceId = ResourceUtils.getColor(activity, "r1_custom_dialog_color");
            Glide.with(activity).load(titleParams.getBgUrl()).apply(new RequestOptions().error(resourceId)).into(ivTitleBg);
        } else if (!TextUtils.isEmpty(titleParams.getBgColor())) {
            tvTitle.setBackgroundColor(Color.parseColor(titleParams.getBgColor()));
        } else if (titleParams.getBgDrawable() != null) {
            tvTitle.setBackground(titleParams.getBgDrawable());
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported before it is handled, including clicks that only dismiss.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(btnConfirm)) {
            executeAction(activity, confirmParams);
        } else if (v.equals(btnCancel)) {
            executeAction(activity, cancelParams);
        }
    }

    private void executeAction(Activity activity, BtnParams params) {
        // A button without params gets none set, so its click only dismisses.
        String type = params == null ? null : params.getAction();
        String link = params == null ? null : params.getLink();
        // Dismisses before reading the action, so the dialog closes even for a null or
        // unrecognized action. Any string other than the four cases below only dismisses.
        dismiss();
        if (type == null) {
            return;
        }
        switch (type) {
            // The link is passed on as stored and may be null when the params have none.
            case "openWebview":
                // 应用内打开链接
                if (openLinkAction != null) {
                    openLinkAction.openLink(activity, link, false);
                } else {
                    GlobalWebViewUtil.openUrl(activity, link);
                }
                break;
            case "openBrowser":
                // 外部浏览器打开链接
                if (openLinkAction != null) {
                    openLinkAction.openLink(activity, link, true);
                } else {
                    WebViewUtil.openBrowser(activity, link);
                }
                break;
            case "exit":
                // 退出游戏进程
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            System.exit(0);
                        }
                    }
                });
                break;
            // Nothing beyond the dismiss above.
            case "close":
                break;
        }
    }

    /**
     * 设置打开链接的方式（包括应用内打开网页和使用外部浏览器）
     */
    public GlobalCustomDialog setOpenLinkAction(OpenLinkAction openLinkAction) {
        // Returns this for chaining. executeAction reads the field at click time, so setting it
        // any time before a click takes effect.
        this.openLinkAction = openLinkAction;
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Receives isOpenExternalBrowser as true for the openBrowser action and false for openWebview.
     */
    public interface OpenLinkAction {
        void openLink(Activity activity, String link, boolean isOpenExternalBrowser);
    }
}
