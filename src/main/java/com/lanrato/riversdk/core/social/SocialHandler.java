/*
 * Base class for per-platform social integrations. Every operation has a default body that only
 * logs a warning naming the platform and never invokes the callback. A subclass overrides just the
 * calls its platform supports. SocialManager looks up the subclass registered for a platform and
 * calls into it.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.RequestCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.d0.ShareContent;

public abstract class SocialHandler implements ComponentHandler {

    private static final String TAG = "SocialHandler";

    /**
     * Returns false unless overridden, regardless of whether any share overload is overridden.
     */
    public boolean isSupportShare() {
        return false;
    }

    public void showSocialCenter(Activity activity, PlatformInfo.PlatformConfig config, RequestCallback<Bundle> listener) {
        // Each default body reads config.getName(), so config must be non-null even for an
        // unsupported platform. The listener is never called, so the caller gets no success, error
        // or cancel signal.
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support showSocialCenter!!");
    }

    public void getInvitableFriendsInfo(Context context, PlatformInfo.PlatformConfig config, RequestCallback<Bundle[]> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support getInvitableFriendsInfo!!");
    }

    public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig config, RequestCallback<Bundle[]> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support getInGameFriendsInfo!!");
    }

    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String[] friendsInviteToken, RequestCallback<Bundle> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support inviteFriends!!");
    }

    public void sendGift(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String objectId, String[] friendsId, RequestCallback<Bundle> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support sendGift!!");
    }

    /**
     * The three share overloads (image URI, text plus image, and ShareContent) fall back
     * separately, so overriding one leaves the other two warning.
     */
    public void share(Activity activity, PlatformInfo.PlatformConfig config, Uri imgUri, RequestCallback<Bundle> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support share!!");
    }

    public void share(Activity activity, PlatformInfo.PlatformConfig config, String text, Uri imgUri, RequestCallback<Bundle> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support share!!");
    }

    public void share(Activity activity, PlatformInfo.PlatformConfig config, ShareContent content, RequestCallback<Bundle> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support share!!");
    }

    public void uploadFile2PlatServer(Activity activity, PlatformInfo.PlatformConfig config, String path, RequestCallback<Bundle> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support uploadFile2PlatServer!!");
    }

    /**
     * No-op by default; SocialManager forwards activity results here for the platform a
     * SocialShare names.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public void dispose(Context context) {}

}
