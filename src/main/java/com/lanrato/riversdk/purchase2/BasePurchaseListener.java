/*
 * Wraps a downstream purchase listener and rewrites error codes according to the payment chain
 * stage that was running when the error arrived. An error, failure or cancel first maps the code
 * through the chain's current 1-based index, then finishes the optional purchase action, then
 * forwards to the wrapped listener. Success skips the mapping and only finishes the action. Cancel
 * reaches the wrapped listener as an error with the generic failure code, and the stage-mapped
 * code goes into the extra map.
 */
package com.lanrato.riversdk.purchase2;

import android.text.TextUtils;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.utils.ReflectUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.constants.StatusCode;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值回调的基础实现：根据支付链当前所处的 Action 映射错误码后再回调给上层
 */
public class BasePurchaseListener implements PurchaseListener {

    protected PurchaseAction purchaseAction;  //用于标识当前的Action 动作

    protected ActionChain actionChain; //用于标识当前action 支付链的阶段

    /**
     * Downstream receiver; may be null, so every callback checks it before forwarding.
     */
    protected PurchaseListener listener;


    /**
     * Only finishes the purchase action when one was supplied; code, msg and params are ignored
     * here, but subclasses receive them.
     */
    protected void finishAction(int code, String msg, Map params) {
        if (purchaseAction != null) {
            purchaseAction.finish();
        }
    }

    /**
     * OnError 上报时拼接上 ext_msg 字段
     */
    @Deprecated
    private String appendExtMsg(String oldMsg, Map params) {
        String newMsg = oldMsg;
        // Example: oldMsg "timeout" and ext_msg "net" give "timeout-net"; an empty or identical
        // ext_msg leaves the message unchanged.
        if (params != null && params.containsKey("ext_msg")) {
            Object extMsgObj = params.get("ext_msg");
            String extMsg = extMsgObj == null ? "" : extMsgObj.toString();
            if (!TextUtils.isEmpty(extMsg) && !extMsg.equals(oldMsg)) {
                newMsg = oldMsg + "-" + extMsg;
            }
        }
        return newMsg;
    }


    /**
     * 统一上报充值的失败点
     */
    @Deprecated
    private final void reportPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform,
                                            int code, String msg) {
        // The monitor class and its methods are looked up by reflection; the checked reflection
        // failures are printed and swallowed, so reporting does not throw them to the caller.
        try {
            Class<?> clazz = Class.forName("com.lanrato.riversdk.core.monitor.RiverDataMonitor");
            try {
                Method getInstance = clazz.getDeclaredMethod("getInstance");
                ReflectUtils.makeAccessible(getInstance);
                try {
                    Object target = getInstance.invoke(null);
                    Method m = clazz.getDeclaredMethod("trackPurchaseFailed", PurchaseInfo.class, PlatformInfo.Platform.class, int.class, String.class);
                    ReflectUtils.makeAccessible(m);
                    m.invoke(target, purchaseInfo, platform, code, msg);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a raw code to a stage code by the name of the chain action at the current position;
     * isOnError picks between the paired codes for the order id and deliver stages.
     */
    private int resolveErrorCode(int code, boolean isOnError) {
        int realCode = code;
        // currentIndex is 1-based, so 0 or anything past the list size means there is no stage to
        // map and the raw code is kept.
        if (actionChain == null || actionChain.currentIndex <= 0 || actionChain.currentIndex > actionChain.actions.size()) {
            //not valid
            return realCode;
        }

        // Codes in 20000..20060 are already stage codes, so a code mapped by an inner listener is
        // not mapped again.
        if (20000 <= code && code <= 20060) {
            //已经映射好的错误信息
            return realCode;
        }
        //下标是从1开始的，因此需要减一
        ChainAction currentAction = actionChain.actions.get(actionChain.currentIndex - 1);
        // Example: currentIndex 3 with actions[2] named "GetOrderIdAction" gives 20020 when
        // isOnError is true, otherwise 20021.
        switch (currentAction.actionName) {
            //商品信息interceptor 发生问题
            case "InitAction":
            case "SubsInitAction":
                realCode = 20000;
                break;
            //道具列表结构发生问题
            case "QueryAction":
            case "SubsQueryAction":
                realCode = 20010;
                break;
            //orderId相关错误
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                realCode = isOnError ? 20020 : 20021;
                break;
            //调起支付发生的错误 20030
            case "InAppPurchaseAction":
                realCode = 20030;
                break;
            case "SubsPurchaseAction":
                // Returns at once; the result is the same as setting realCode and breaking.
                return 20030;
            //消耗型商品 相关错误码信息
            case "ConsumeListAction":
                realCode = 20041;
                break;
            case "ConsumeAction":
                realCode = 20040;
                break;
            //订阅型商品 相关错误码信息
            case "SubsAckListAction":
                realCode = 20046;
                break;
            case "AcknowledgeAction":
                realCode = 20045;
                break;
            case "DeliverAsyncAction":
            case "DeliverAction":
            case "DeliverPutExtAction":
                realCode = isOnError ? 20050 : 20051;
                break;
            // Action names not listed keep the original code.
            default:
                break;
        }

        return realCode;
    }

    /**
     * Leaves purchaseAction null, so finishAction does nothing for listeners built this way.
     */
    public BasePurchaseListener(ActionChain actionChain, PurchaseListener purchaseListener) {
        this.actionChain = actionChain;
        this.listener = purchaseListener;
    }

    public BasePurchaseListener(PurchaseAction action, ActionChain actionChain, PurchaseListener purchaseListener) {
        this.purchaseAction = action;
        this.actionChain = actionChain;
        this.listener = purchaseListener;
    }

    @Override
    public void onError(int code, String msg, Map params) {
        // The flag is true only when the message contains "10001"; onFailure applies the same
        // test.
        code = resolveErrorCode(code, msg != null && msg.contains(String.valueOf(10001)));
        finishAction(code, msg, params);
        if (listener != null) {
            listener.onError(code, msg, params);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        code = resolveErrorCode(code, msg != null && msg.contains(String.valueOf(10001)));
        finishAction(code, msg, null);
        if (listener != null) {
            listener.onFailure(code, msg);
        }
    }

    @Override
    public void onCancel() {
        // Cancel has no raw code, so FAILED (-1) is mapped; at a "ConsumeAction" stage this yields
        // 20040.
        int errorCode = resolveErrorCode(StatusCode.FAILED, false);
        finishAction(errorCode, "取消", null);
        if (listener != null) {
            Map<String, Object> extendMaps = new HashMap<>();
            extendMaps.put("EXT_MSG", errorCode);
            // The wrapped listener sees an error rather than onCancel, with the mapped code only
            // in the extra map.
            listener.onError(StatusCode.FAILED, "Recharge canceled", extendMaps);
        }
    }

    @Override
    public void onSuccess(Object params) {
        // Success finishes the action directly and skips code mapping.
        if (purchaseAction != null) {
            purchaseAction.finish();
        }
        if (listener != null) {
            listener.onSuccess(params);
        }
    }
}
