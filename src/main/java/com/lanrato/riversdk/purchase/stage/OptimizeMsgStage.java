/*
 * Rewrites a purchase callback's error message into user-facing text and shows an error dialog,
 * then calls the base handler. For each event, processEvent parses the status and secondary codes
 * embedded in params "msg" and replaces the message with a localized string for a few known codes.
 * A platform-specific MessageProcessor then adjusts the dialog parameters and params. The
 * resulting "msg" becomes the dialog content, and params are written back to the event's
 * CallbackParams so later code sees the rewritten text. The processor is created once per stage
 * instance and reused for every later event.
 */
package com.lanrato.riversdk.purchase.stage;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.AmazonMsgProcesser;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.DmmMsgProcessor;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.GooglePlayMsgProcessor;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.HuaweiMsgProcesser;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.MessageProcessor;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.NoOpMsgProcessor;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.SamsungMsgProcesser;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog.DialogParams2;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog.Type;
import com.lanrato.riversdk.core.util.MessageParser;
import com.lanrato.riversdk.dialog.DialogManager;
import com.lanrato.riversdk.payment.PaymentEvent;
import com.lanrato.riversdk.payment.PaymentEvent.CallbackParams;
import com.lanrato.riversdk.payment.PaymentHandler;

import java.util.List;
import java.util.Map;

/**
 * 负责将原始错误码和错误信息映射为易读信息，同时根据错误码抛出相应的对话框
 *
 */
public class OptimizeMsgStage extends PaymentHandler {
    private static final String TAG = "OptimizeMsgStage";
    /**
     * Theme color copied into every error dialog that processEvent builds.
     */
    private int dialogThemeColor;
    /**
     * When true, showErrorDialog returns without showing anything, but message mapping and
     * write-back still run.
     */
    private boolean hideErrorDialog;
    /**
     * Created by getMsgProcesser on the first event and then kept, so the platform of the first
     * event decides the processor for this stage.
     */
    private MessageProcessor msgProcesser;

    public OptimizeMsgStage(Activity context, int dialogThemeColor, boolean hideErrorDialog, PaymentHandler next) {
        super(context, next);
        this.dialogThemeColor = dialogThemeColor;
        this.hideErrorDialog = hideErrorDialog;
    }

    @Override
    protected int handleEvent(PaymentEvent event) {
        processEvent(event);
        // Processing runs before the base handler's handleEvent, so whatever it does with the
        // event sees the rewritten params.
        return super.handleEvent(event);
    }

    private void processEvent(PaymentEvent event) {
        DialogParams2 errorDialogParams = new DialogParams2();
        errorDialogParams.themeColor = dialogThemeColor;
        errorDialogParams.type = Type.GENGERAL;

        CallbackParams cbParams = event.getCallbackParams();
        int statusCode = cbParams.getStatusCode();
        Map<String, String> params = cbParams.getParams();
        LogHelper.w(TAG, "onProcess originalCode:" + statusCode + " originalMsg:" + params.get("msg"));
        // Must run before the platform processor, so the processor sees the localized "msg" and
        // any "errorMsg" set here.
        mapErrorCode(errorDialogParams, params);

        //错误信息处理与映射
        MessageProcessor processer = getMsgProcesser(context.getApplicationContext(), cbParams.getPlatform());
        processer.onProcess(errorDialogParams, statusCode, params);

        //弹出错误提示框
        errorDialogParams.content = params.get("msg");
        showErrorDialog(errorDialogParams);

        // The status code is stored back unchanged; only params carry new values such as the
        // rewritten "msg" and "errorMsg".
        applyCallbackResult(statusCode, params, cbParams);
    }

    private void mapErrorCode(DialogParams2 errorDialogParams, Map<String, String> params) {
        // Expects two codes: the status code at index 0 and the secondary code at index 1. Null
        // means the message carries no codes, and nothing is rewritten.
        List<String> pairs = MessageParser.parseCodes(params.get("msg"));

        if (null == pairs) {
            return;
        }
        final String STATUSCODE = pairs.get(0);
        final String OTHERCODE = pairs.get(1);

        // If either code is not an integer, parseInt throws and the exception is printed, leaving
        // params and the title as they were.
        try {
            int otherCode = Integer.parseInt(OTHERCODE);
            int statusCode = Integer.parseInt(STATUSCODE);

            String errortmp = null;
            // Branches are checked in order, so a secondary code of 10001 wins over a 20080
            // status. For 20080 with secondary 10000, isMappableCode is false, so the last branch
            // gives the resupply tips.
            if (otherCode == 10001) {
                errortmp = ResourceUtils.getString(context, "r1_network_error");
            } else if (otherCode == 10000 && isMappableCode(statusCode)) { //任何渠道，please try again later
                errortmp = ResourceUtils.getString(context, "r1_gp_purchase_error");
            } else if (10003 == otherCode) {
                errortmp = ResourceUtils.getString(context, "r1_gp_user_canceled");
                // For a user cancel the secondary code is reported as 10000. For example, codes
                // 20070 and 10003 give msg "[20070][10000]" plus the cancel text, and errorMsg
                // "[10000]" plus the same text.
                params.put("errorMsg", "[10000]" + errortmp);
                otherCode = 10000;
            } else if (20080 == statusCode) {
                errortmp = ResourceUtils.getString(context, "r1_sdk_ingame_resupply_tips");
                params.put("errorMsg", "[10000]" + errortmp);
                otherCode = 10000;
            }

            // When no branch matched, errortmp is null and the original "msg" is kept. Status 5
            // with secondary 10000 instead becomes "[5][10000]" plus the generic purchase error
            // text.
            if (StringUtils.isNotEmpty(errortmp)) {
                params.put("msg", "[" + statusCode + "]" + "[" + otherCode + "]" + errortmp);
            }

            // Independent of the branches above: any message with status 20070 gets the purchase
            // tips title, even when its text was not rewritten.
            if (statusCode == 20070) {
                errorDialogParams.title = ResourceUtils.getString(context, "r1_purchase_tips");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showErrorDialog(DialogParams2 params) {
        if (hideErrorDialog) {
            return;
        }

        // Uses the stage's own context when it is an Activity, otherwise the current activity. It
        // falls back to the current activity again if the chosen one fails isValidActivity.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        if (!CommonUtils.isValidActivity(activity)) {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        DialogManager.getInstance().show(activity, params);
    }

    private static class MsgProcesserFactory {
        /**
         * ONESTORE gets a no-op processor, and any platform not listed here gets
         * GooglePlayMsgProcessor.
         */
        public MessageProcessor getProcesser(Context context, String publishPlatform) {
            PlatformInfo.Platform platform = PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);
            MessageProcessor processer;
            switch (platform) {
                case ONESTORE:
                    processer = new NoOpMsgProcessor(context);
                    break;
                case DMM:
                    processer = new DmmMsgProcessor(context);
                    break;
                case AMAZON:
                    processer = new AmazonMsgProcesser(context);
                    break;
                case HUAWEI:
                    processer = new HuaweiMsgProcesser(context);
                    break;
                case SAMSUNG:
                    processer = new SamsungMsgProcesser(context);
                    break;
                default:
                    processer = new GooglePlayMsgProcessor(context);
            }
            return processer;
        }
    }

    /**
     * Context and publishPlatform are used only on the first call; later calls return the cached
     * processor whatever they pass.
     */
    public MessageProcessor getMsgProcesser(Context context, String publishPlatform) {
        if (msgProcesser == null) {
            msgProcesser = new MsgProcesserFactory().getProcesser(context, publishPlatform);
        }
        return msgProcesser;
    }

    private boolean isMappableCode(int statusCode) {
        // With secondary 10000, these three codes skip the generic "try again later" text: 20080
        // reaches its own branch, while -1 and 20070 keep their message.
        return statusCode != 20070 && statusCode != -1 && statusCode != 20080;
    }

    private void applyCallbackResult(int statusCode, Map<String, String> params, CallbackParams callbackParams) {
        callbackParams.setStatusCode(statusCode);
        callbackParams.setParams(params);
    }
}
