/*
 * Shows a purchase screen that can overlay an animated loading indicator while the inherited
 * purchase flow runs. The bundle flag only decides whether the indicator layout is inflated; the
 * purchase itself always starts from onCreate.
 */
package com.lanrato.riversdk.global.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;

public class GlobalPurchaseView extends PurchaseView {
    public static final String TAG = "GlobalPurchaseView";

    public GlobalPurchaseView(Activity context, Bundle params) {
        super(context, params);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        //判断是否需要显示菊花图
        boolean loadingSwitch = mBundle.getBoolean("PURCHASE_LOADING_VISIBLE", true);
        if(loadingSwitch){
            initView(activity);
        }

        // Runs whether or not the indicator was inflated, so a false flag means no spinner but the
        // same purchase.
        purchase(activity);
    }

    private void initView(Activity activity){
        FrameLayout.inflate(activity, ResourceUtils.getLayoutId(activity,"g1_sdk_activity_googlepay"), this);
        ImageView ivLoading = (ImageView) findViewById(ResourceUtils.getResourceId(activity,"iv_pay_loading"));
        showAnim(ivLoading);
    }
}
