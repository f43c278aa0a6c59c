/*
 * Singleton entry point that routes each social request to the SocialHandler registered for the
 * platform named by a SocialShare. Every routing method follows the same path. It returns silently
 * on a null SocialShare, and for Activity-bound calls also on an Activity that
 * CommonUtils.isValidActivity rejects. It returns again if the SOCIAL checker does not accept the
 * platform. Otherwise it casts the handler looked up by platform and passes it that platform's
 * entry from PlatformInfo.platformConfigs. Results reach the caller's listener, except in
 * showSocialCenter, which supplies its own callback. None of the early returns is reported to the
 * listener.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.RequestCallback;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.BaseComponentHandler;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.d0.ShareContent;
import com.lanrato.riversdk.social.SocialShare;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SocialManager extends BaseComponentHandler {

    /**
     * volatile so that a thread reading instance outside the lock sees a fully constructed object.
     */
    private static volatile SocialManager instance;

    private SocialManager() {
        super();
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     * The second check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static SocialManager getInstance() {
        if (instance == null) {
            synchronized (SocialManager.class) {
                if (instance == null) {
                    instance = new SocialManager();
                }
            }
        }
        return instance;
    }

    public void shareImage(final Activity activity, SocialShare socialAction, Uri imgUri, RequestCallback<Bundle> listener) {
        // Returns without touching the listener when the SocialShare is null or the Activity fails
        // CommonUtils.isValidActivity, so the caller gets no callback in that case.
        if (socialAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        // The SOCIAL checker gates the platform before the lookup; a rejected platform also ends
        // the call with no callback.
        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        // The looked-up handler is cast to SocialHandler, so anything registered for a social
        // platform must extend it. The config passed along is the PlatformInfo.platformConfigs
        // entry for the same platform key.
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.share(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), imgUri, listener);
    }

    /**
     * Same guards and lookup as shareImage, routed to the text-plus-image share overload.
     */
    public void shareText(final Activity activity, SocialShare socialAction, String text, Uri imgUri, RequestCallback<Bundle> listener) {
        if (socialAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.share(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), text, imgUri, listener);
    }

    /**
     * Same guards and lookup, routed to the ShareContent overload.
     */
    public void shareContent(final Activity activity, SocialShare socialAction, ShareContent content, RequestCallback<Bundle> listener) {
        if (socialAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.share(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), content, listener);
    }

    /**
     * The argument order differs from the handler call: path comes before the SocialShare here,
     * but after the config in uploadFile2PlatServer.
     */
    public void uploadFile(final Activity activity, String path, SocialShare socialAction, final RequestCallback<Bundle> listener) {
        if (socialAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.uploadFile2PlatServer(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), path, listener);
    }

    public void showSocialCenter(final Activity activity, SocialShare socialAction) {
        if (socialAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        // Captured so the callback below can reach the Activity without holding a strong reference
        // to it; get() returns null once the Activity has been collected.
        final WeakReference activityRef = new WeakReference(activity);

        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        // The caller supplies no listener here, so results are handled internally. Success is
        // ignored, while error, failure and cancel each show a toast through the weakly held
        // Activity.
        socialHandler.showSocialCenter(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), new RequestCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                // do nothing
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                ToastUtil.toastByData((Context)activityRef.get(), msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.toastByData((Context)activityRef.get(), msg);
            }

            @Override
            public void onCancel() {
                ToastUtil.toastByData((Context)activityRef.get(), "user cancel!");
            }
        });
    }

    /**
     * Takes a plain Context and skips the Activity validity check, guarding only against a null
     * SocialShare and an unaccepted platform.
     */
    public void queryInvitableFriends(Context context, SocialShare socialAction, RequestCallback<Bundle[]> listener) {
        if (socialAction == null) {
            return;
        }
        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.getInvitableFriendsInfo(context, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), listener);
    }

    public void queryInGameFriends(Context context, SocialShare socialAction, RequestCallback<Bundle[]> listener) {
        if (socialAction == null) {
            return;
        }
        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.getInGameFriendsInfo(context, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), listener);
    }

    public void inviteFriends(final Activity activity, SocialShare socialAction, String message, String title,
                              String[] friendsInviteToken, RequestCallback<Bundle> listener) {
        if (socialAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.inviteFriends(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), message, title, friendsInviteToken, listener);
    }

    public void sendGift(final Activity activity, SocialShare socialAction, String message, String title,
                         String objectId, String[] friendsId, RequestCallback<Bundle> listener) {
        if (socialAction == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.sendGift(activity, PlatformInfo.platformConfigs.get(socialAction.getPlatform()), message, title, objectId, friendsId, listener);
    }

    /**
     * Forwards activity results only when the SocialShare names a platform the checker accepts.
     * requestCode and resultCode pass through unchanged for the handler to interpret.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, SocialShare socialAction) {
        if (socialAction == null) {
            return;
        }
        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Lets the platform handler release its resources. This method does not remove the handler
     * from the lookup or reset the singleton.
     */
    public void dispose(Context context, SocialShare socialAction) {
        if (socialAction == null) {
            return;
        }
        if (!checker(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler socialHandler = (SocialHandler) socialHandlers.get(socialAction.getPlatform());
        socialHandler.dispose(context);
    }
}
