/*
 * Routes each social request from SocialAction to a platform-specific SocialHandler. Each
 * operation method checks its inputs, records the action in the shared socialAction field, and
 * asks the SOCIAL config helper whether the action's platform passes. It then looks up the handler
 * in SOCIAL_HANDLER_MAP and the PlatformConfig in PlatformInfo.platformConfigs, and forwards the
 * call with the caller's listener. onActivityResult and dispose take no action argument, so they
 * rely on socialAction from the most recent request and do nothing until one has been made. One
 * instance is shared through getInstance.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.RiverComponentHandler;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * @describe 社交组件功能处理 单例
 */
public class RiverSocialHandler extends RiverComponentHandler {

    /** 使用单例模式, volatile 防止出现指令重排序, 保证可见性 */
    private volatile static RiverSocialHandler instance;

    /**
     * Holds the last action given to any operation method. It is set before the platform check, so
     * it changes even when that check then rejects the call. onActivityResult and dispose read
     * only its platform: if a different platform is used between starting a flow and receiving its
     * result, the result goes to the newer platform's handler.
     */
    private SocialAction socialAction;

    /**
     * Private so that getInstance is the only way to obtain the handler.
     */
    private RiverSocialHandler() {
    }

    /**
     * 获取单例
     *
     * @return instance
     */
    public static RiverSocialHandler getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (RiverSocialHandler.class) {
                if (instance == null) {
                    instance = new RiverSocialHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 分享指定平台的图片
     *
     * @param activity Activity
     * @param action   SocialAction
     * @param imgPath  img path
     * @param callback SocialListener
     */
    public void share(Activity activity,
                      SocialAction action,
                      String imgPath,
                      SocialListener<Bundle> callback) {
        // On a null action, or an Activity rejected by CommonUtils.isValidActivity, the method
        // returns without calling the callback, so the caller gets no failure notice.
        if (action == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        // Stored before the check so that a later onActivityResult or dispose targets this
        // platform.
        socialAction = action;
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            // A platform that fails the check also ends silently; the listener is never invoked.
            return;
        }
        // The value stored for this platform is cast to SocialHandler. The callback is passed on
        // unchanged, so success or failure is reported only by that handler.
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig =
                PlatformInfo.platformConfigs.get(socialAction.getPlatform());
        handler.share(activity, platformConfig, imgPath, callback);
    }

    /**
     * 分享指定平台的文本、图片
     *
     * @param activity Activity
     * @param action   SocialAction
     * @param text     text
     * @param imgPath  img path
     * @param callback SocialListener
     */
    public void share(Activity activity,
                      SocialAction action,
                      String text,
                      String imgPath,
                      SocialListener<Bundle> callback) {
        // Same guard, check and dispatch sequence as the image share; text and imgPath reach the
        // handler in that order.
        if (action == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        socialAction = action;
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig =
                PlatformInfo.platformConfigs.get(socialAction.getPlatform());
        handler.share(activity, platformConfig, text, imgPath, callback);
    }

    /**
     * 分享指定平台的 ShareContent
     *
     * @param activity Activity
     * @param action   SocialAction
     * @param content  ShareContent
     * @param callback SocialListener
     */
    public void share(Activity activity,
                      SocialAction action,
                      ShareContent content,
                      SocialListener<Bundle> callback) {
        // The content object is forwarded as is; this class reads none of its fields.
        if (action == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        socialAction = action;
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig =
                PlatformInfo.platformConfigs.get(socialAction.getPlatform());
        handler.share(activity, platformConfig, content, callback);
    }

    /**
     * 获取可以邀请的朋友信息
     *
     * @param context  上下文
     * @param action   SocialAction
     * @param callback SocialListener
     */
    public void getInvitableFriendsInfo(Context context,
                                        SocialAction action,
                                        SocialListener<Bundle[]> callback) {
        // Takes a Context rather than an Activity, so only a null action is rejected here; the
        // context is forwarded without a validity check.
        if (action == null) {
            return;
        }
        socialAction = action;
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig =
                PlatformInfo.platformConfigs.get(socialAction.getPlatform());
        handler.getInvitableFriendsInfo(context, platformConfig, callback);
    }

    /**
     * 获取已在游戏里的朋友信息
     *
     * @param context  上下文
     * @param action   SocialAction
     * @param callback SocialListener
     */
    public void getInGameFriendsInfo(Context context,
                                     SocialAction action,
                                     SocialListener<Bundle[]> callback) {
        // Same flow as getInvitableFriendsInfo, with the listener receiving a Bundle array.
        if (action == null) {
            return;
        }
        socialAction = action;
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig =
                PlatformInfo.platformConfigs.get(socialAction.getPlatform());
        handler.getInGameFriendsInfo(context, platformConfig, callback);
    }

    /**
     * 邀请朋友
     *
     * @param activity          Activity
     * @param action            SocialAction
     * @param msg               msg
     * @param title             title
     * @param friendsInviteToken friendsInviteToken
     * @param callback          SocialListener
     */
    public void inviteFriends(Activity activity,
                              SocialAction action,
                              String msg,
                              String title,
                              String[] friendsInviteToken,
                              SocialListener<Bundle> callback) {
        // Guards as in share. msg, title and the token array are handed on unchanged, with no null
        // or empty check here.
        if (action == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        socialAction = action;
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig =
                PlatformInfo.platformConfigs.get(socialAction.getPlatform());
        handler.inviteFriends(activity, platformConfig, msg ,title, friendsInviteToken, callback);
    }

    /**
     * 礼物赠送
     *
     * @param activity  Activity
     * @param action    SocialAction
     * @param msg       msg
     * @param title     title
     * @param objectId  objectId
     * @param friendsId friendsId
     * @param callback  SocialListener
     */
    public void sendGift(Activity activity,
                         SocialAction action,
                         String msg,
                         String title,
                         String objectId,
                         String[] friendsId,
                         SocialListener<Bundle> callback) {
        // objectId and friendsId are forwarded unchanged; a null or empty friendsId array is not
        // rejected here.
        if (action == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        socialAction = action;
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig =
                PlatformInfo.platformConfigs.get(socialAction.getPlatform());
        handler.sendGift(activity, platformConfig, msg, title, objectId, friendsId, callback);
    }

    /**
     * 显示社交中心
     *
     * @param activity Activity
     * @param action   SocialAction
     */
    public void showSocialCenter(Activity activity,
                                 SocialAction action) {
        if (action == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        // The listener below captures only this weak reference, not the Activity itself, so the
        // listener does not keep the Activity reachable.
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        socialAction = action;
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig =
                PlatformInfo.platformConfigs.get(socialAction.getPlatform());
        // Callers supply no listener for this operation. Failure, cancel and error are shown to
        // the user as toasts, and success does nothing.
        handler.showSocialCenter(weakReference.get(), platformConfig, new SocialListener<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                // get() can return null if the Activity has been garbage collected; whatever it
                // returns goes straight to ToastUtil.
                ToastUtil.toastByData(weakReference.get(), msg);
            }

            @Override
            public void onSuccess(Bundle result) {

            }

            @Override
            public void onCancel() {
                // Cancel carries no message from the platform, so a fixed text is shown.
                ToastUtil.toastByData(weakReference.get(), "user cancel!");
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, Object> result) {
                // Only errMsg is displayed; errCode and the result map are not used.
                ToastUtil.toastByData(weakReference.get(), errMsg);
            }
        });
    }

    /**
     * 上传文件到渠道 server
     *
     * @param activity Activity
     * @param path     文件路径
     * @param action   SocialAction
     * @param callback SocialListener
     */
    public void uploadFile2PlatServer(Activity activity,
                                      String path,
                                      SocialAction action,
                                      SocialListener<Bundle> callback) {
        if (action == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        socialAction = action;
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        PlatformInfo.PlatformConfig platformConfig =
                PlatformInfo.platformConfigs.get(socialAction.getPlatform());
        // The Activity is read back from the weak reference right away, while the activity
        // parameter still holds it, so get() returns it here. The caller's listener receives the
        // upload result.
        handler.uploadFile2PlatServer(weakReference.get(), platformConfig, path, callback);
    }

    /**
     * @see SocialHandler#onActivityResult(Activity, int, int, Intent)
     */
    public void onActivityResult(Activity activity,
                                 int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Before any operation method has run there is no platform to route the result to.
        if (socialAction == null) {
            return;
        }
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        // Routes to the handler of the most recent action's platform; unlike the operation
        // methods, no PlatformConfig is passed.
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        handler.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 释放资源
     *
     * @param context Context
     */
    public void dispose(Context context) {
        // Only the handler of the last used platform receives dispose; handlers of platforms used
        // earlier are not reached from here.
        if (socialAction == null) {
            return;
        }
        // 渠道是否支持并接入
        if (!getConfigHelper(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            return;
        }
        SocialHandler handler = (SocialHandler) SOCIAL_HANDLER_MAP.get(socialAction.getPlatform());
        handler.dispose(context);
    }
}
