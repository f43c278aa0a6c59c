/*
 * Gives callers one object per social platform for authorization, sharing, friend queries, invites
 * and game requests. Choose the platform with setPlatform first, then call the action methods.
 * Each action forwards to the SocialManager singleton and passes this object along, so the chosen
 * platform travels with every call. Results come back through the supplied RequestCallback.
 * Activity results and cleanup go through onActivityResult and dispose on the same instance.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.RequestCallback;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialManager;
import com.lanrato.riversdk.d0.ShareContent;

/**
 * 社媒启动
 */
public class SocialShare {

    public static final String ACTION_NAME = "SocialAction";

    /**
     * Stays null until setPlatform is called, and nothing in this class checks it before
     * delegating.
     */
    private PlatformInfo.Platform platform;

    /**
     * Returns this so calls can be chained, e.g. new
     * SocialShare().setPlatform(p).authorize(activity).
     */
    public SocialShare setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Delegates to queryInvitableFriends, while getInvitableFriends below delegates to
     * queryInGameFriends, so these two methods reach different manager queries.
     */
    public void queryFriends(Context context, RequestCallback<Bundle[]> callback){
        SocialManager.getInstance().queryInvitableFriends(context, this, callback);
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    /**
     * 平台授权
     * @param activity
     */
    public void authorize(Activity activity){
        // Authorization is done by showing the manager's social center for this instance's
        // platform.
        SocialManager.getInstance().showSocialCenter(activity, this);
    }

    /**
     * 分享图片
     * @param activity
     * @param imageUri
     * @param callback
     */
    public void sharePhoto(Activity activity, Uri imageUri, RequestCallback<Bundle> callback){
        SocialManager.getInstance().shareImage(activity, this, imageUri, callback);
    }

    /**
     * 分享文本信息
     * @param activity
     * @param text
     * @param imageUri
     * @param callback
     */
    public void shareTextWithImage(Activity activity, String text, Uri imageUri,RequestCallback<Bundle> callback){
        SocialManager.getInstance().shareText(activity, this, text, imageUri, callback);
    }

    /**
     * 分享
     * @param activity
     * @param content
     * @param callback
     */
    public void shareContent(Activity activity, ShareContent content,RequestCallback<Bundle> callback){
        // Takes a prepared ShareContent, unlike sharePhoto and shareTextWithImage, which pass a
        // Uri and text separately.
        SocialManager.getInstance().shareContent(activity, this, content, callback);
    }

    /**
     * 获取邀请好友列表
     * @param context
     * @param callback
     */
    public void getInvitableFriends(Context context, RequestCallback<Bundle[]> callback){
        SocialManager.getInstance().queryInGameFriends(context, this, callback);
    }

    /**
     * 发出邀请
     * @param activity
     * @param message
     * @param title
     * @param friendsInviteToken
     * @param callback
     */
    public void sendInvite(Activity activity, String message, String title, String[] friendsInviteToken, RequestCallback<Bundle> callback){
        // friendsInviteToken is handed to inviteFriends unchanged, along with the message and
        // title.
        SocialManager.getInstance().inviteFriends(activity, this, message, title, friendsInviteToken, callback);
    }

    /**
     * 发出游戏请求
     * @param activity
     * @param message
     * @param title
     * @param objectId
     * @param friendsId
     * @param callback
     */
    public void sendGameRequest(Activity activity, String message, String title, String objectId, String[] friendsId, RequestCallback<Bundle> callback){
        // Delegates to the manager's sendGift, passing objectId and the friendsId array through
        // unchanged.
        SocialManager.getInstance().sendGift(activity, this, message, title, objectId, friendsId, callback);
    }

    /**
     * 分享文件
     * @param activity
     * @param filePath
     * @param callback
     */
    public void shareFile(Activity activity, String filePath, RequestCallback<Bundle> callback){
        // Goes to uploadFile, which takes the file path before this instance, unlike the other
        // delegations.
        SocialManager.getInstance().uploadFile(activity, filePath, this, callback);
    }

    /**
     * Activity results must be routed here from the host Activity, so the manager receives them
     * together with this instance.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        SocialManager.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

    /**
     * Hands this instance to the manager for teardown along with the Context.
     */
    public void dispose(Context context) {
        SocialManager.getInstance().dispose(context, this);
    }
}
