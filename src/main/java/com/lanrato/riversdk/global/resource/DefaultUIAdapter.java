/*
 * Builds the notice dialog with a privacy link and a confirm button, and decides how that dialog
 * opens links. The parameter objects are put together first, then handed to GlobalCustomDialog
 * along with an OpenLinkAction that sends each link either to the browser or to the SDK webview.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.customdialog.GlobalCustomDialog;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;
import com.lanrato.riversdk.webparams.WebUrlBuilder;

/**
 * 适用于各个游戏的UIAdapter
 * 可在此添加一些通用的UI
 * {@hide}
 */
public class DefaultUIAdapter extends UIAdapter{
    @Override
    public void showNoticeDialog(Activity activity, String noticeContent, String pcPrivacyContent, String pcPrivacyUrl) {
        TitleParams titleParams = new TitleParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"));
        ContentParams contentParams = new ContentParams().setText(noticeContent);
        // The privacy address goes through WebUrlBuilder.buildPlainWebUrl before it is stored as
        // the button link, and the button carries the "openWebview" action for the dialog to act
        // on.
        BtnParams privacyLinkBtn = new BtnParams().setText(pcPrivacyContent).
                setLink(WebUrlBuilder.buildPlainWebUrl(pcPrivacyUrl)).
                setAction("openWebview");
        BtnParams confirmBtnParams = new BtnParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"));

        // The privacy button fills the confirm slot and the button labelled with the confirm text
        // fills the cancel slot, so the slot names do not match the labels the player sees.
        DialogParams params = new DialogParams().setTitleParams(titleParams)
                .setContentParams(contentParams).setConfirmBtnParams(privacyLinkBtn).setCancelBtnParams(confirmBtnParams);
        // Custom tabs (opened as the system browser) and the SDK webview are the two ways the
        // dialog can open a link; the dialog decides which through isCustomTab.
        new GlobalCustomDialog(activity, params).setOpenLinkAction(new GlobalCustomDialog.OpenLinkAction() {
            @Override
            public void openLink(Activity activity, String url, boolean isCustomTab) {
                if(isCustomTab){
                    WebViewUtil.openBrowser(activity, url);
                }else{
                    GlobalWebViewUtil.openUrl(activity, url);
                }
            }
        }).show();
    }
}
