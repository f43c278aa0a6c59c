/*
 * Entry point for game code. A SocialAction names one platform, and each operation method hands
 * itself to the RiverSocialHandler singleton, which reads that platform to pick the handler.
 * setPlatform returns this so calls can be chained, e.g. new
 * SocialAction().setPlatform(p).share(activity, path, listener). Results arrive only through the
 * listeners; none of these operation methods return a value.
 */
package com.lanrato.riversdk.core.social.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.RiverSocialHandler;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

/**
 * @describe SDK暴露给游戏接入方的进行社交操作的API
 */
public class SocialAction {

    /**
     * Null until setPlatform is called. The handler reads it on every dispatch and again later for
     * onActivityResult and dispose, so changing it after a call also changes where those later
     * calls go.
     */
    private PlatformInfo.Platform platform;

    public static final String TAG = "SocialAction";

    public SocialAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    /**
     * 显示社交中心
     *
     * @param activity Activity
     */
    public void showSocialCenter(Activity activity) {
        // Passes no listener; the handler shows failures and cancellation as toasts.
        RiverSocialHandler.getInstance().showSocialCenter(activity, this);
    }

    /** 分享指定平台的图片 */
    public void share(Activity activity, String mediaPath, SocialListener<Bundle> callback) {
        RiverSocialHandler.getInstance().share(activity, this, mediaPath, callback);
    }

    /** 分享指定平台的文本和图片（message + mediaPath） */
    public void share(Activity activity, String message, String mediaPath, SocialListener<Bundle> callback) {
        // message is sent as the handler's text argument, ahead of mediaPath.
        RiverSocialHandler.getInstance().share(activity, this, message, mediaPath, callback);
    }

    /** 分享指定平台的 ShareContent */
    public void share(Activity activity, ShareContent content, SocialListener<Bundle> callback) {
        RiverSocialHandler.getInstance().share(activity, this, content, callback);
    }

    /** 获取可以邀请的朋友信息 */
    public void getInvitableFriendsInfo(Context context, SocialListener<Bundle[]> callback) {
        // Only a Context is needed, so the handler applies no Activity check for friend lists.
        RiverSocialHandler.getInstance().getInvitableFriendsInfo(context, this, callback);
    }

    /** 获取已在游戏里的朋友信息 */
    public void getInGameFriendsInfo(Context context, SocialListener<Bundle[]> callback) {
        RiverSocialHandler.getInstance().getInGameFriendsInfo(context, this, callback);
    }

    /** 邀请朋友 */
    public void inviteFriends(Activity activity,
                              String msg,
                              String title,
                              String[] friendsInviteToken,
                              SocialListener<Bundle> callback) {
        RiverSocialHandler.getInstance().inviteFriends(activity, this, msg, title, friendsInviteToken, callback);
    }

    /** 礼物赠送 */
    public void sendGift(Activity activity,
                         String msg,
                         String title,
                         String objectId,
                         String[] friendsId,
                         SocialListener<Bundle> callback) {
        RiverSocialHandler.getInstance().sendGift(activity, this, msg, title, objectId, friendsId, callback);
    }

    /** 上传文件到渠道 server */
    public void uploadFile2PlatServer(Activity activity, String path, SocialListener<Bundle> callback) {
        // The argument order changes here: path comes before this in the handler's signature.
        RiverSocialHandler.getInstance().uploadFile2PlatServer(activity, path, this, callback);
    }
}
