/*
 * Asks the player to pick an age band and reports the result through an AgeGateListener. The
 * constructor builds the selection dialog and show4 displays it. On confirm, the checked radio
 * button picks one of three paths: under age opens a notice whose button reports underRequiredAge,
 * the middle band opens a yes/no question about parental agreement, and above age reports
 * satifyRequiredAge at once. Each choice is tracked as a custom_age_classification event before
 * the selection dialog closes.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrato.riversdk.agegate.AgeGateListener;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.global.dialog.DialogParams;

import java.util.HashMap;

/**
 * 年龄段提示弹窗
 * 1. 低于年龄段
 * 2. 年龄在指定年龄段 需要用户点击是否有父母代填
 * 3. 不处于指定的年龄段
 * {@hide}
 */
public class AgeClassificationDialog {

    /**
     * Created lazily by showAgeSelectionDialog and reused by show4 and dismiss; the follow-up
     * dialogs each build their own CommonDialog.
     */
    private CommonDialog commonDialog;
    private Activity activity;
    /**
     * Receives the age decision; the confirm handler reads this field when the player clicks.
     */
    private AgeGateListener callback;

    /**
     * The selection dialog is built here but not shown; callers still need to call show4().
     */
    public AgeClassificationDialog( Activity activity,AgeGateListener callback) {
       this.activity=activity;
       this.callback=callback;

        showAgeSelectionDialog(activity);
    }



    /**
     * Keeps exactly one of the three buttons checked by comparing checkedId with resource ids
     * looked up by name. Any id other than the under and between ids checks the above-age button,
     * including the -1 a RadioGroup reports when it is cleared.
     */
    private static void updateRadioSelection(Activity activity, RadioButton rbUnder, RadioButton rbBetween,
                                             RadioButton rbAbove, RadioGroup radioGroup, int checkedId) {
        if (checkedId == ResourceUtils.getResourceId(activity, "rb_under_age")) {
            rbUnder.setChecked(true);
            rbBetween.setChecked(false);
            rbAbove.setChecked(false);
        } else if (checkedId == ResourceUtils.getResourceId(activity, "rb_between_age")) {
            rbUnder.setChecked(false);
            rbBetween.setChecked(true);
            rbAbove.setChecked(false);
        } else {
            rbUnder.setChecked(false);
            rbBetween.setChecked(false);
            rbAbove.setChecked(true);
        }
    }

    /**
     * Offers only a confirm button; confirming reports underRequiredAge first and then dismisses
     * the notice.
     */
    private void showUnderAgeDialog(Activity activity, AgeGateListener ageListener) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitleContent(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
                .setMessageContent(ResourceUtils.getString(activity, "g1_sdk_cant_continue_game"))
                .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
                .setConfirmContent(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
                .setConfirmListener(new DialogParams.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ageListener.underRequiredAge();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Yes goes to handleParentAgreement and no to handleNoParentAgreement; each one tracks its own
     * event, calls the listener and dismisses this follow-up dialog.
     */
    private void showParentAgreementDialog(Activity activity, AgeGateListener ageListener) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitleContent(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
                .setMessageContent(ResourceUtils.getString(activity, "g1_sdk_with_parents_agreement"))
                .setButtonStyle(DialogParams.ButtonStyle.BOTH)
                .setConfirmContent(ResourceUtils.getString(activity, "g1_sdk_yes"))
                .setConfirmListener(() -> handleParentAgreement(ageListener, dialog))
                .setCancelContent(ResourceUtils.getString(activity, "g1_sdk_no"))
                .setCancelListener(() -> handleNoParentAgreement(ageListener, dialog)).show();
    }

    private static void handleParentAgreement(AgeGateListener ageListener, CommonDialog dialog) {
        RiverDataMonitor.getInstance().trackEvent("custom_age_classification",
                "with_parent_agreement", new HashMap<>());
        ageListener.satifyRequiredAge();
        dialog.dismiss();
    }

    private static void handleNoParentAgreement(AgeGateListener ageListener, CommonDialog dialog) {
        RiverDataMonitor.getInstance().trackEvent("custom_age_classification",
                "without_parent_agreement", new HashMap<>());
        ageListener.underRequiredAge();
        dialog.dismiss();
    }

    /**
     * Inflates the age layout as the dialog's custom content and wires up the radio group and the
     * confirm button; nothing is shown here.
     */
    private void showAgeSelectionDialog(Activity activity) {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(activity);
        }

        // Inflated with a null parent because the view is handed to setCustomContentView below.
        View ageLayout = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_dialog_age_layout"), null);
        RadioGroup radioGroup = ageLayout.findViewById(ResourceUtils.getResourceId(activity, "rg_age"));
        RadioButton rbUnder = ageLayout.findViewById(ResourceUtils.getResourceId(activity, "rb_under_age"));
        RadioButton rbBetween = ageLayout.findViewById(ResourceUtils.getResourceId(activity, "rb_between_age"));
        RadioButton rbAbove = ageLayout.findViewById(ResourceUtils.getResourceId(activity, "rb_above_age"));

        radioGroup.setOnCheckedChangeListener((group, checkedId) ->
                updateRadioSelection(activity, rbUnder, rbBetween, rbAbove, group, checkedId));

        commonDialog.setTitleContent(ResourceUtils.getString(activity, "g1_sdk_select_age"))
                .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
                .setConfirmContent(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
                .setCustomContentView(ageLayout)

                .setConfirmListener(new DialogParams.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The action stays "adult_age" when no button is checked; in that case no
                        // listener method runs, but the event is still tracked under that action.
                        String action = "adult_age";
                        int checkedId = radioGroup.getCheckedRadioButtonId();
                        if (checkedId == ResourceUtils.getResourceId(activity, "rb_under_age")) {
                            action = "under_required_age";
                            // Opens a separate dialog; the selection dialog is still dismissed at
                            // the end of this handler.
                            showUnderAgeDialog(activity,callback);
                        } else if (checkedId == ResourceUtils.getResourceId(activity, "rb_between_age")) {
                            action = "need_parent_agreement_age";
                            showParentAgreementDialog(activity,callback);
                        } else if (checkedId == ResourceUtils.getResourceId(activity, "rb_above_age")) {
                            callback.satifyRequiredAge();
                        }
                        RiverDataMonitor.getInstance().trackEvent("custom_age_classification", action, new HashMap<>());
                        // Goes through the outer class so the shared commonDialog field is
                        // dismissed, after the choice has been tracked.
                        AgeClassificationDialog.this.dismiss();
                    }
                });
    }

    public void show4() {

        // When the dialog is missing or CommonUtils.isValidActivity rejects the activity, nothing
        // is shown and no UI-show event is tracked.
        if (commonDialog != null && CommonUtils.isValidActivity(activity)) {
            RiverDataMonitor.getInstance().trackUIShow(this);
            commonDialog.show();
        }

    }

    public void dismiss() {
        if (commonDialog != null) {
            commonDialog.dismiss();
        }
    }
}
