/*
 * Runs a purchase for the hosting activity and reports the outcome to the game's SDKCallback.
 * startPurchase unpacks the purchase data and platform from the bundle and hands them to the
 * shared PurchasePresenterImpl, with this presenter serving as both the server action and the
 * contact-service action. Its listener sends failure, error and cancel down one path that logs a
 * monitor event, calls errorCallback and closes GooglePlayV3Activity. Success reports the product
 * id instead. Activity results, destroy and back presses are forwarded to the same singleton so
 * the running purchase action sees them.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.core.purchase.actions.NewResupplyAction;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseStatusCode;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PurchasePresenter extends BasePurchasePresenter implements ServerAction, NewResupplyAction.ContactServiceAction {
    public static final String TAG = "PurchasePresenter";

    @Override
    public void startPurchase(Activity activity, Bundle bundle, SDKCallback purchaseCallback) {
        // Both values are read from the bundle by the keys PurchaseManager.openPurchase put in its
        // intent; a missing key yields null here.
        PurchaseInfo purchaseInfo = (PurchaseInfo) bundle.getSerializable("PURCHASEINFO");
        PlatformInfo.Platform platform = (PlatformInfo.Platform) bundle.getSerializable("PURCHASE_PLATFORM");

        startPurchase(activity, purchaseInfo, platform, purchaseCallback);
    }


    //支付过程
    private void startPurchase(final Activity activity, final PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, final SDKCallback purchaseCallback) {
        // The activity is held weakly so the listener keeps no strong reference to it;
        // mActivity.get() returns null once it has been collected.
        final WeakReference<Activity> mActivity = new WeakReference<Activity>(activity);

        PurchasePresenterImpl.getInstance().purchase(activity, platform, purchaseInfo, PurchasePresenter.this, PurchasePresenter.this, new PurchaseListener<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                //RiverDataMonitor  支付失败的日志
                Map<String, Object> eventInfo = new HashMap<>();
                eventInfo.put("errorCode", code);
                eventInfo.put("msg", msg);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(eventInfo);

                // Example: code 10004 with msg "timeout" logs "[ code = 10004 ] timeout", while
                // the callback still gets the raw code and msg.
                String errorMsg = "[ code = " + code + " ] " + msg;
                LogHelper.w(TAG, "purchase onFailure msg = " + errorMsg);
                errorCallback(code, msg, purchaseCallback);
                finishGooglePlayV3Activity(mActivity.get());
            }

            @Override
            public void onCancel() {
                String msg;
                // The cancel text is looked up by resource name and sent through onFailure with
                // CANCEL (-1), so a cancel is tracked, reported and closes the screen just like a
                // failure.
                msg = mActivity.get().getApplicationContext().getString(ResourceUtils.getStringId(mActivity.get().getApplicationContext(), "r1_user_cancel"));
                onFailure(PurchaseStatusCode.CANCEL, msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> errorInfo) {
                //RiverDataMonitor  支付失败的日志
                Map<String, Object> eventInfo = new HashMap<>();
                eventInfo.put("errorCode", code);
                eventInfo.put("msg", msg);
                // errorInfo is merged into this event; the following onFailure then records a
                // second event holding only the code and msg.
                eventInfo.putAll(errorInfo);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(eventInfo);

                onFailure(code, msg);
            }

            @Override
            public void onSuccess(Bundle successInfo) {
                // With no callback, success returns before finishing the activity; a null
                // successInfo likewise reports nothing and leaves the screen open.
                if (purchaseCallback == null) {
                    return;
                }

                if (successInfo != null) {
                    String productId;
                    // A productId in the result wins; otherwise the id of the product that was
                    // requested is reported.
                    if (successInfo.containsKey("productId")) {
                        productId = successInfo.getString("productId");
                    } else {
                        productId = purchaseInfo.getProductId();
                    }
                    Map<String, String> info = new HashMap<>();
                    info.put("productId", productId);
                    purchaseCallback.onResult(PurchaseStatusCode.SUCCESS, info);
                    finishGooglePlayV3Activity(mActivity.get());
                }
            }
        });
    }


    @Override
    public void getPreRegisterReward(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseListener<Bundle> listener) {
        PurchasePresenterImpl.getInstance().getPreRegisterReward(activity, platform, purchaseInfo, PurchasePresenter.this, PurchasePresenter.this, listener);
    }

    @Override
    public void checkUserFromPreRegister(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, PurchaseListener<Bundle> listener) {
        PurchasePresenterImpl.getInstance().checkUserFromPreRegister(context, platform, purchaseInfo, listener);
    }


    private void finishGooglePlayV3Activity(Activity activity) {
        // Only a live GooglePlayV3Activity is finished, so a null or closed activity, or a host of
        // another type, is left alone.
        if (CommonUtils.isValidActivity(activity) && activity instanceof GooglePlayV3Activity) {
            activity.finish();
        }
    }

    @Override
    public String getErrorCode(String msg) {
        // Takes the text between the first "[" and the next ":]". Example: "purchase failed
        // [10004:]" returns "10004", and a message without such a pair returns "". msg must be
        // non-null.
        Pattern pattern = Pattern.compile("\\[(.*?)\\:]");
        Matcher m = pattern.matcher(msg);
        if (m.find()) {
            return m.group(1);
        }
        return "";
    }

    /**
     * checkPermission returns true for every context, so this returns false.
     */
    public boolean applyPermission(Activity activity) {
        return !checkPermission(activity);
    }

    private boolean checkPermission(Context context) {
        return true;
    }

    /**
     * Copies the request fields into an OrderInfo and adds the server order id, the product
     * details, the gpid from SDKInformation, and the login account and user id from
     * UserInformation.
     */
    protected OrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(orderId);
        orderInfo.setProductDetails(purchaseProductDetails);
        orderInfo.setProductId(purchaseInfo.getProductId());
        orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
        orderInfo.setRemark(purchaseInfo.getRemark());
        orderInfo.setRoleId(purchaseInfo.getRoleId());
        orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
        orderInfo.setRoleName(purchaseInfo.getRoleName());
        orderInfo.setServerId(purchaseInfo.getServerId());
        orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
        orderInfo.setGpId(SDKInformation.getInstance().getGpid());
        orderInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        orderInfo.setUserId(UserInformation.getInstance().getUserId());
        return orderInfo;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        PurchasePresenterImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        PurchasePresenterImpl.getInstance().destory(activity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PurchasePresenterImpl.getInstance().cancel();
    }
}
