/*
 * Runs as a privacy-chain step that reads the stored privacy rule. If a rule is set and the user
 * has not yet agreed, it records a tracking event and shows the dialog that rule calls for.
 * Several rules show their dialog only at one trigger position of the event's callback; at other
 * positions the event passes to the base PrivacyHandler. Showing a dialog returns 2, and the
 * outcome arrives later when a dialog callback calls applyResult on currentEvent with 0 for
 * agreement or 1 for refusal. Confirming stores agreement; cancelling usually opens a refuse
 * dialog whose buttons either close it or record refusal.
 */
package com.lanrato.riversdk.privacy2;

import android.app.Activity;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.business.AdapterProvider;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.devicereport.EnvReportTask;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.global.dialog.DialogParams;
import com.lanrato.riversdk.global.login.view.GlobalWebDMADialog;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.KoreaWebPrivacyDialog;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.privacy.PrivacyEvent;
import com.lanrato.riversdk.privacy.PrivacyHandler;
import com.lanrato.riversdk.report.GlobalEnvReportTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 判断是否需要隐私弹框
 */
public class PrivacyProcesser extends PrivacyHandler {

    /**
     * Value 2 has no constant; dispatchPrivacyRule sends it to the default branch, which shows the
     * client dialog.
     */
    public static final int RULE_NONE = 0;//跳过隐私弹框
    public static final int RULE_PRIVACY = 1;//客户端隐私弹框
    public static final int RULE_WEB = 3;//web隐私弹窗
    /**
     * In dispatchPrivacyRule this rule shows the Korea web dialog, and only at trigger position 1.
     */
    public static final int RULE_DMA = 4;//含韩区Web隐私弹窗
    public static final int RULE_KOREA = 5;//含韩区Web隐私弹窗
    /**
     * In dispatchPrivacyRule this rule shows the DMA web dialog, and only at trigger position 1.
     */
    public static final int RULE_GENERAL = 6;//DMA Web隐私弹窗

    private static final String TAG = "GamePrivacyProcesser";

    public PrivacyProcesser(Activity activity, PrivacyHandler processer) {
        super(activity, processer);
    }

    @Override
    protected int determineResult(PrivacyEvent event) {
        int privacyRule = GlobalLoginDao.getInstance().getShowPrivacyRule(activity);
        // RULE_NONE or an agreement already stored skips every dialog and defers to the base
        // class.
        if (privacyRule != RULE_NONE && !GlobalLoginDao.getInstance().isAgreementState(activity)) {
            Map<String, Object> params = new HashMap<>();
            params.put("privacyDialogType", privacyRule);
            RiverDataMonitor.getInstance().trackLoginStatus("show_privacy_dialog", params);
            return dispatchPrivacyRule(event, privacyRule);
        } else {
            return super.determineResult(event);
        }
    }

    /**
     * 根据规则显示对应隐私弹框
     *
     * @param event
     * @param privacyRule
     * @return
     */
    private int dispatchPrivacyRule(PrivacyEvent event, int privacyRule) {
        // Returns 2 after showing a dialog, or the base result when the trigger position does not
        // suit the rule. For example, rule 5 at trigger position 1 logs and defers, while rule 5
        // at position 2 shows the Korea dialog.
        switch (privacyRule) {
            case RULE_PRIVACY:
                showPrivacyDialog(activity);
                break;
            case RULE_WEB:
                showWebPrivacyDialog(activity, privacyRule);
                break;
            case RULE_DMA:
                if (event.getCallback().getTriggerPosition() == 1) {
                    showKoreaWebPrivacyDialog(activity, privacyRule);
                } else {
                    LogHelper.d(TAG, "not a great time to show privacy ignore!!!!privacyRule:" + privacyRule + " triggerPosition:" + event.getCallback().getTriggerPosition());
                    return super.determineResult(event);
                }
                break;
            case RULE_KOREA:
                if (event.getCallback().getTriggerPosition() == 2) {
                    showKoreaWebPrivacyDialog(activity, privacyRule);
                } else {
                    LogHelper.d(TAG, "not a great time to show privacy ignore!!!!privacyRule:" + privacyRule + " triggerPosition:" + event.getCallback().getTriggerPosition());
                    return super.determineResult(event);
                }
                break;
            case RULE_GENERAL:
                if (event.getCallback().getTriggerPosition() == 1) {
                    showDmaWebPrivacyDialog(activity, privacyRule);
                } else {
                    LogHelper.d(TAG, "not a great time to show privacy ignore!!!!privacyRule:" + privacyRule + " triggerPosition:" + event.getCallback().getTriggerPosition());
                    return super.determineResult(event);
                }
                break;
            // RULE_NONE never reaches here from determineResult, which filters it out; unknown
            // values such as 2 show the client dialog.
            case RULE_NONE:
            default:
                showPrivacyDialog(activity);
                break;
        }
        return 2;
    }

    /**
     * webview隐私弹窗
     *
     * @param activity
     * @param privacyRule
     */
    protected void showWebPrivacyDialog(Activity activity, int privacyRule) {
        LogHelper.d(TAG, "showWebPrivacyDialog");
        new GlobalWebPrivacyDialog(activity, new DialogCallback() {
            @Override
            public void onCancel() {
                // A null message is passed, so the refuse dialog falls back to its default tips
                // text.
                showRefusePrivacyDialog(activity, privacyRule, null);
            }

            @Override
            public void onConfirm() {
                // Agreement is saved before applyResult, so a later determineResult finds it and
                // skips this step.
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                applyResult(currentEvent, 0);
            }

        }).show();
    }


    /**
     * 客户端隐私弹窗
     */
    protected void showPrivacyDialog(final Activity activity) {
        LogHelper.d(TAG, "showPrivacyDialog");
        // The dialog comes from AdapterProvider, which also decides through shouldShowRefuseDialog
        // whether a cancel asks again or refuses at once.
        PrivayDialogProvider dialogProvider = AdapterProvider.getPrivacyDialogProvider();
        dialogProvider.createDialog(activity, new DialogCallback() {
            @Override
            public void onConfirm() {
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                applyResult(currentEvent, 0);
            }

            @Override
            public void onCancel() {
                if (dialogProvider.shouldShowRefuseDialog()) {
                    // Passes RULE_WEB rather than the stored rule. When the stored rule is 1, the
                    // refuse dialog's confirm compares 1 with 3, finds them different and reopens
                    // the client dialog.
                    showRefusePrivacyDialog(activity, RULE_WEB, null);
                } else {
                    applyResult(currentEvent, 1);
                }
            }
        }).show();

    }

    /**
     * DMA隐私弹窗
     *
     * @param activity
     * @param privacyRule
     */
    protected void showDmaWebPrivacyDialog(Activity activity, int privacyRule) {
        LogHelper.d(TAG, "showDMAWebPrivacyDialog");
        new GlobalWebDMADialog(activity, new DialogCallback() {
            @Override
            public void onCancel() {
                String refuseTips = ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips");
                showRefusePrivacyDialog(activity, privacyRule, refuseTips);
            }

            // Does nothing; only onConfirm(String) completes the event for this dialog.
            @Override
            public void onConfirm() {
            }

            @Override
            public void onConfirm(String dmaState) {
                // 上传DMA标识
                EnvReportTask envReportTask = new GlobalEnvReportTask();
                Map<String, Object> params = new HashMap<>(2);
                params.put("dmaType", dmaState);
                envReportTask.reportWithParams(activity, params);
                //更新firebase的consent状态
                FirebaseWrapper.getInstance().setFirebaseConsentMode(activity.getApplicationContext(), dmaState);
                //设置到userInfo
                UserInfoStore.getInstance().setStatus(dmaState);
                //更新隐私状态
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                applyResult(currentEvent, 0);
            }
        }).show();
    }

    /**
     * 含韩区用户隐私弹窗
     *
     * @param activity
     * @param privacyRule
     */
    protected void showKoreaWebPrivacyDialog(Activity activity, int privacyRule) {
        LogHelper.d(TAG, "showKoreaWebPrivacyDialog");
        new KoreaWebPrivacyDialog(activity, new DialogCallback() {
            @Override
            public void onCancel() {
                // The brand email resource is fetched first and passed as a format argument into
                // the refuse tips string.
                String brandEmail = ResourceUtils.getString(activity, "g1_sdk_brand_email");
                String refuseTips = ResourceUtils.getString(activity, "g1_korea_privacy_refuse_tips", brandEmail);
                showRefusePrivacyDialog(activity, privacyRule, refuseTips);
            }

            @Override
            public void onConfirm() {
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                applyResult(currentEvent, 0);
            }

        }).show();
    }

    /**
     * 显示拒绝弹框
     *
     * @param activity
     * @param privacyRule
     * @param refuseContent
     */
    private void showRefusePrivacyDialog(Activity activity, int privacyRule, String refuseContent) {
        LogHelper.d(TAG, "showRefusePrivacyDialog");
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setShowCloseBtn(true)
                .setTitleBold(true)
                .setShowCloseBtn(false)
                .setTitleContent(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
                .setMessageContent(!StringUtils.isNotEmpty(refuseContent) ?
                        ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips") : refuseContent)
                .setMessageGravity(DialogParams.TextGravity.CENTER)
                .setButtonStyle(DialogParams.ButtonStyle.BOTH)
                .setConfirmContent(ResourceUtils.getString(activity, "g1_sdk_dialog_cancel_btn_text"))
                .setCancelContent(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
                .setConfirmListener(() -> reshowIfRuleChanged(activity, privacyRule, dialog))
                .setCancelListener(() -> applyRefuseChoice(activity, dialog))
                .show();
    }

    /**
     * Re-reads the stored rule and shows the client dialog again only if the rule differs from the
     * one this refuse dialog was opened with. When the rule is unchanged, the dialog just closes
     * and currentEvent gets no result from this path.
     */
    private void reshowIfRuleChanged(Activity activity, int privacyRule, CommonDialog dialog) {
        int currentRule = GlobalLoginDao.getInstance().getShowPrivacyRule(activity);
        if (currentRule != privacyRule) {
            //规则变化需要重新显示弹框
            showPrivacyDialog(activity);
        }
        dialog.dismiss();
    }

    private void applyRefuseChoice(Activity activity, CommonDialog dialog) {
        // Stores agreement as false, then completes the event with result 1 before closing the
        // dialog.
        GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), false);
        applyResult(currentEvent, 1);
        dialog.dismiss();
    }

}
