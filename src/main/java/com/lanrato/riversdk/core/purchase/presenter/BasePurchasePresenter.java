/*
 * Base for purchase presenters: supplies empty activity lifecycle hooks for subclasses to
 * override, a shared PurchaseDao, and a cancel flag that onBackPressed raises. It leaves the
 * purchase and pre-registration steps abstract and defines PurchaseCallback for success, failure
 * and error outcomes.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 所有交易动作由此继承获得方法
 */
public abstract class BasePurchasePresenter implements IActivityPresenter {
    public static final String TAG = "BasePurchasePresenter";

    /**
     * 交易消息数据处理类
     */
    protected PurchaseDao purchaseDao = null;

    /**
     * Set to true by onBackPressed and read through isCancel; the null checks in isCancel and
     * setCancelState treat a missing flag as not cancelled.
     */
    protected AtomicBoolean isCancel = new AtomicBoolean(false);

    public BasePurchasePresenter() {
        purchaseDao = new PurchaseDao();
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    /**
     * Same reporting as PurchaseManager.errorCallback: nothing is sent for a null callback, and
     * "msg" is added only when it is non-empty.
     */
    protected static void errorCallback(int statusCode, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> info = new HashMap<>();
            if (StringVerifyUtil.isNotEmpty(msg)) {
                info.put("msg", msg);
            }
            callback.onResult(statusCode, info);
        }
    }

    /**
     * Returns msg unchanged; PurchasePresenter overrides it to pull a code out of a bracketed part
     * of the message.
     */
    public String getErrorCode(String msg) {
        return msg;
    }

    /**
     * Here this only marks the presenter cancelled; PurchasePresenter extends it by also
     * cancelling the running purchase action.
     */
    public void onBackPressed() {
        setCancelState(true);
    }

    public boolean isCancel() {
        return isCancel != null ? isCancel.get() : false;
    }

    public void setCancelState(boolean state) {
        if (isCancel != null) {
            isCancel.set(state);
        }
    }

    public abstract void startPurchase(Activity activity, Bundle bundle, SDKCallback sdkCallback);

    public abstract void checkUserFromPreRegister(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseListener<Bundle> listener);

    public abstract void getPreRegisterReward(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseListener<Bundle> listener);

    /**
     * Three outcomes: onFailure carries a code and message, while onError also carries extra
     * detail in a map.
     */
    public interface PurchaseCallback {

        void onSuccess(Map<String, Object> info);

        void onFailure(int statusCode, String msg);

        void onError(int statusCode, String msg, Map<String, Object> info);
    }
}
