/*
 * Runs as a privacy-chain step that shows an age classification dialog when the app language is
 * "ko-KR" and the stored Korea age level is at least 15, and the login store says the dialog
 * should be shown. In every other case it defers to the PrivacyHandler base. While the dialog is
 * open it returns 2. The dialog then calls satifyRequiredAge or underRequiredAge, which pass
 * result 0 or 1 to applyResult for currentEvent.
 */
package com.lanrato.riversdk.privacy2;

import android.app.Activity;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.agegate.AgeGateListener;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.global.view.AgeClassificationDialog;
import com.lanrato.riversdk.privacy.PrivacyEvent;
import com.lanrato.riversdk.privacy.PrivacyHandler;

/**
 * 检测是否需要韩国年龄分级弹框
 */
public class KoreaAgeProcesser extends PrivacyHandler implements AgeGateListener {

    public KoreaAgeProcesser(Activity activity, PrivacyHandler processer) {
        super(activity, processer);
    }

    @Override
    protected int determineResult(PrivacyEvent event) {
        String appLanguage = UserInfoStore.getInstance().getAppLanguage();
        String levelStr = GlobalUserInformation.getInstance().loadSettings(activity).getKoreaAgeLevel();
        // A missing or non-numeric level stays 0, so the dialog is skipped. For example, "18"
        // parses to 18 and qualifies, while "abc" fails to parse and leaves 0.
        int level = 0;
        if(levelStr != null){
            try{
                level = Integer.parseInt(levelStr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if("ko-KR".equals(appLanguage) && level >= 15){
            if(GlobalLoginDao.getInstance().isShowAgeClassificationDialog(activity)) {
                AgeClassificationDialog dialog = new AgeClassificationDialog(activity, KoreaAgeProcesser.this);
                dialog.show4();
                // Returns 2 while the dialog is open; the final 0 or 1 is delivered later through
                // applyResult from the listener methods below.
                return 2;
            }else{
                return super.determineResult(event);
            }
        }else{
            return super.determineResult(event);
        }
    }

    @Override
    public void satifyRequiredAge() {
        // Stores 2 as the age-dialog setting before passing the event on with result 0.
        GlobalLoginDao.getInstance().setShowAgeClassificationDialog(activity, 2);
        applyResult(currentEvent, 0);
    }

    @Override
    public void underRequiredAge() {
        applyResult(currentEvent, 1);
    }

}
