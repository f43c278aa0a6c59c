/*
 * Shows the rating prompt with the app icon and three actions: rate, complain or close. Rate opens
 * the store page for the host app. Complain either opens GameComplainDialog or passes a configured
 * bad URL to the review listener. Close records the choice and clears the stored review config.
 * Each click dismisses this dialog afterwards, and show() reports the display to both
 * RiverDataMonitor and GameReviewManager.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.view.BaseDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏评分弹框.
 */
public class GameReviewDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;

    private ImageView dialogClose;
    private Button reviewBtn;
    private TextView reviewTV;
    private Button complainBtn;
    private DialogParams dialogParams;
    public static final String TAG = GameReviewDialog.class.getSimpleName();

    /**
     * dialogParams is stored before initView because initView reads its showInfo texts; tapping
     * outside does not close the dialog.
     */
    public GameReviewDialog(Activity context, DialogParams dialogParams) {
        super(context);
        this.activity = context;
        this.dialogParams = dialogParams;
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Returns null when the package cannot be found or its icon fails to load; the error is only
     * printed.
     */
    public static Drawable getAppIcon(Context context, String appPackageName) {
        Drawable drawable = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appPackageName, 0);
            drawable = applicationInfo.loadIcon(packageManager);

        }catch (Exception e){
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Picks the OneStore or default layout by configured store, then fills the texts from
     * dialogParams' showInfo.
     */
    private void initView() {
        String packageName = activity.getPackageName();
        boolean isOneStore = SDKInformation.getInstance().getStore() == PlatformInfo.Platform.ONESTORE;
        View popupRoot;
        if (isOneStore) {
            popupRoot = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "r1_sdk_review_layout_onestore"), null);
        } else {
            popupRoot = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "r1_sdk_review_layout"), null);
        }
        //评分按钮
        reviewBtn = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "btn_app_review"));
        reviewTV = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "tv_review_text"));
        //抱怨按钮
        complainBtn = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "btn_app_complain"));

        dialogClose = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "review_close"));

        ImageView gameIconView = popupRoot.findViewById(ResourceUtils.getResourceId(getContext(), "iv_game_icon"));

        gameIconView.setImageDrawable(getAppIcon(activity,packageName));

        reviewTV.setText(dialogParams.getShowInfo().getHow_to_evaluate());
        reviewBtn.setText(dialogParams.getShowInfo().getEncourage());
        reviewBtn.setOnClickListener(this);
        complainBtn.setText(dialogParams.getShowInfo().getNeed_bad());
        complainBtn.setOnClickListener(this);
        dialogClose.setOnClickListener(this);
        setContentView(popupRoot);
    }

    private void startMarketDetail(Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String packageName = context.getPackageName();
            if (SDKInformation.getInstance().getStore() == PlatformInfo.Platform.ONESTORE) {
                String appId = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");
                String storeId = appId.replace("OA", "00");
                LogHelper.d(TAG, "appId:" + appId + " --storeId:" + storeId);
                intent.setData(Uri.parse("onestore://common/product/" + storeId));
            } else {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
            }
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "startMarketDetail error！！！");
        }
    }

    /**
     * Same as the complain dialog's tracker but tagged "score_dialog".
     */
    private void trackEvent(String button){
        Map<String,Object> param = new HashMap<>();
        param.put("button",button);
        param.put("eventName",dialogParams.getEventName());
        param.put("eventValue",dialogParams.getEventValue());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui","score_dialog",param);
    }

    /**
     * The rate and close branches clear the stored review config. The complain branch leaves that
     * to GameComplainDialog's submit or close.
     */
    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this,view);
        if (view.equals(reviewBtn)) {
            //进入评分
            GameReviewManager.getInstance().removeLocalConfig(activity);
            trackEvent("store");
            startMarketDetail(activity);
        } else if (view.equals(complainBtn)) {
            // Bad type "1" opens the in-app complaint form with the same params. Any other value
            // needs both a listener and a non-empty bad URL, or the click only closes the dialog.
            if("1".equals(dialogParams.getContent().getBadType())){
                trackEvent("complain");
                //进入bad评论列表界面
                new GameComplainDialog(activity, dialogParams).show();
            }else{
                String url = dialogParams.getContent().getBadUrl();
                GameReviewManager.ReviewDialogListener dialogListener = GameReviewManager.getInstance().getReviewDialogListener();
                if(dialogListener!=null && StringUtils.isNotEmpty(url)){
                    dialogListener.openBrowserWithSession(activity,url);
                }
            }

        } else if (view.equals(dialogClose)) {
            trackEvent("close");
            GameReviewManager.getInstance().removeLocalConfig(activity);
        }
        // Runs for every click, including clicks on views not matched above.
        dismiss();
    }


    /**
     * Reports the display to the monitor and to GameReviewManager before showing.
     */
    @Override
    public void show() {
        trackEvent("display");
        GameReviewManager.getInstance().reportReviewDialogShow(activity,dialogParams.getEventName(),dialogParams.getEventValue());
        super.show();
    }
}
