/*
 * Carries the values of one shareToSocialApp request through image Uri construction.
 * GlobalJsPresenter creates it with the parsed request, ShareExt calls onFinish with the built
 * Uri, and onFinish starts the share with a ShareResultCallback, which reads these fields to reply
 * to the page.
 */
package com.lanrato.riversdk.global.webview.presenter;

import android.app.Activity;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.share.ShareExt;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.lifecycle.ActivityCloser;

import org.json.JSONObject;

class ShareConstructCallback implements ShareExt.ConstructCallback {

    final GlobalJsPresenter presenter;
    final SocialType socialType;
    final String text;
    final String imageUrl;
    final String link;
    final Activity activity;
    /**
     * The whole parsed request, kept so ShareResultCallback can reply with socialType exactly as
     * the page sent it.
     */
    final JSONObject jsonObject;
    /**
     * callback and callbackMethod together address the page reply.
     */
    final ActivityCloser.FinishCallback callback;
    final String callbackMethod;

    ShareConstructCallback(final GlobalJsPresenter presenter, final SocialType socialType, final String text, final String imageUrl, final String link, final Activity activity, final JSONObject jsonObject, final ActivityCloser.FinishCallback callback, final String callbackMethod) {
        this.presenter = presenter;
        this.socialType = socialType;
        this.text = text;
        this.imageUrl = imageUrl;
        this.link = link;
        this.activity = activity;
        this.jsonObject = jsonObject;
        this.callback = callback;
        this.callbackMethod = callbackMethod;
    }

    @Override
    public void onFinish(Uri uri) {
        LogHelper.d(GlobalJsPresenter.TAG, "shareToSocialAPP socialType = " + socialType + ", text = " + text + ", imageUrl = " + imageUrl
                + ", imageUri = " + uri + ", link = " + link);

        // Both the built Uri and the original image URL are passed to shareContent.
        SocialShareManager.getInstance().shareContent(activity, socialType, text, link, uri, imageUrl, new ShareResultCallback(this));
    }
}
