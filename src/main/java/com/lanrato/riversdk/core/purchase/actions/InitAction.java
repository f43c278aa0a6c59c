/*
 * Initializes the store purchase handler from a platform configuration as one step of the action
 * chain. A null configuration fails at once with code 10000. Otherwise purchaseHandler.init gets
 * the context held by the chain's weak reference, the configuration and a listener. Failures and
 * errors are tracked through RiverDataMonitor, logged and relayed to the chain's purchaseListener,
 * and cancel is only forwarded. The Integer reported on success becomes the input passed to
 * realChain.proceed.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;

import java.util.HashMap;
import java.util.Map;

public class InitAction extends PurchaseNameAction<PlatformInfo.PlatformConfig> {

    public static final String TAG = "InitAction";

    public InitAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, PlatformInfo.PlatformConfig platformConfig) {
        // The configuration is logged before the null check, so a missing configuration still
        // shows up in the log as "null".
        LogHelper.i(TAG, "PlatformConfig : " + (platformConfig == null ? "null" : platformConfig.toString()));
        final ActionChain realChain = (ActionChain) chain;
        if (platformConfig == null) {
            String errorMsg = "can't not start purchase! the params is null!";
            LogHelper.w(TAG, errorMsg);
            realChain.purchaseListener.onFailure(10000, errorMsg);
            return;
        }

        // Unlike the purchase step, the context is passed without a cast to Activity, so init
        // accepts whatever Context the weak reference holds.
        realChain.purchaseHandler.init(realChain.weakReference.get(), platformConfig, new PurchaseListener<Integer>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", statusCode);
                props.put("msg", errorMsg);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(props);

                LogHelper.w(TAG, "init onFailure statusCode = " + statusCode
                        + " errorMsg = " + errorMsg);
                realChain.purchaseListener.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> objects) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", statusCode);
                props.put("msg", errorMsg);
                // putAll runs last, so entries in objects named errorCode or msg replace the
                // status code and message in the tracked event.
                props.putAll(objects);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(props);

                LogHelper.w(TAG, "init onError statusCode = " + statusCode
                        + " errorMsg = " + errorMsg);
                realChain.purchaseListener.onError(statusCode, errorMsg, objects);
            }

            @Override
            public void onCancel() {
                // Cancel is neither tracked nor logged here, only forwarded to the listener.
                realChain.purchaseListener.onCancel();
            }

            @Override
            public void onSuccess(Integer integer) {
                // The init result code is forwarded unchanged as the next input.
                realChain.proceed(integer);
            }
        });

    }

}
