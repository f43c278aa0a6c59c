package com.lanrato.riversdk.global.webview.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.global.login.manager.GlobalBindManager;

/**
 * Lifecycle presenter of the international web pages (WebViewActivity). The pages bind accounts
 * and share through third-party apps, whose results come back to the web page activity rather
 * than to the game's; they are passed on to the bind and share managers here.
 */
public class WVActivityPresenter implements IActivityPresenter {
    public static final String TAG = "WVActivityPresenter";

    public WVActivityPresenter() {
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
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
        LogHelper.d(TAG, "onDestroy activity=" + activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The web page activity receives these results instead of the game's, so they are
        // forwarded from here.
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Every result goes to both managers, whichever one started the flow; only the request
        // code tells them apart.
        GlobalBindManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        SocialShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
