/*
 * Routes share, award share, Facebook login with invitable friends, invite and deep link requests
 * to the matching handler. Each outcome becomes an SDKCallback result code plus a map with a "msg"
 * entry: 1 for success, -1 for cancel, and 0 or the handler's own code for failure. Simple share
 * handlers come from platformShareMap, which always holds the Facebook handler from the
 * constructor plus whatever the first setShareMaps call adds. Award handlers come from
 * awardShareMap. Share, award share and login each clear the other two helper fields before
 * starting. Login chains into fetching invitable friends and then reportFriendsInfo.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.share.simple.FacebookShare;
import com.lanrato.riversdk.core.share.simple.SimpleShare;
import com.lanrato.riversdk.core.share.simple.SystemSimpleShare;
import com.lanrato.riversdk.auth2.AuthAction;
import com.lanrato.riversdk.social.SocialShare;
import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.share.AwardShare;
import com.lanrato.riversdk.share.ShareConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that routes share, invite and login calls to per-platform handlers. It
 * remembers the last handler used, and only that one, so that activity results and dispose
 * reach it.
 */
public class SocialShareManager {

    private static final String TAG = "SocialShareManager";

    /**
     * Declared volatile so that a thread which sees a non-null instance in getInstance's unlocked
     * check also sees the fully constructed object.
     */
    private static volatile SocialShareManager instance;

    /**
     * The social action of the default Facebook handler. Invitable friends and invites go through
     * it, and setShareMaps never replaces it.
     */
    private SocialShare shareDelegate;
    private AuthAction loginHelper;
    /**
     * loginHelper, simpleShare and awardShare record the helper of the current flow. At most one
     * of them is non-null, because each flow clears the other two when it starts.
     */
    private SimpleShare simpleShare;
    private AwardShare awardShare;

    private EnumMap<SocialType, SimpleShare> platformShareMap = new EnumMap<>(SocialType.class);

    private EnumMap<SocialType, AwardShare> awardShareMap = new EnumMap<>(SocialType.class);

    /**
     * Set by the first setShareMaps call; later calls are ignored.
     */
    private boolean initialized;

    //私有的构造函数
    private SocialShareManager() {
        initDefaultShare();
    }

    /**
     * Double-checked: the lock is taken only while instance is still null. The second check stops
     * two threads that both saw null from building two instances.
     */
    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once, from the constructor, so Facebook sharing works before setShareMaps is called and
     * its handler cannot be swapped out.
     */
    private void initDefaultShare() {
        FacebookShare facebookShare = new FacebookShare();
        shareDelegate = facebookShare.getSocialAction();
        platformShareMap.put(SocialType.FACEBOOK_TYPE, facebookShare);
    }
    //这是用于设置分享
    public void setShareMaps(EnumMap<SocialType, SimpleShare> platformShareMap,
                             EnumMap<SocialType, AwardShare> awardShareMap) {
        if (!initialized) { //这是幂等限制
            // FACEBOOK_TYPE entries are skipped so the default handler stays; every other key is
            // copied with its value. The award map, by contrast, is copied whole, Facebook
            // included.
            for (SocialType type : platformShareMap.keySet()) {
                if (type != SocialType.FACEBOOK_TYPE) {
                    this.platformShareMap.put(type, platformShareMap.get(type));;
                }
            }
            this.awardShareMap.putAll(awardShareMap);

            initialized = true;
        }
    }

    /**
     * 调用社交平台接口实现分享
     * @param activity
     * @param socialType
     * @param content
     * @param shareLink
     * @param imageUriMap
     * @param imageUrl
     * @param requestCallback
     */

    public void shareContent(final Activity activity, SocialType socialType,
                             final String content, final String shareLink, Uri imageUriMap,
                             String imageUrl,final SDKCallback requestCallback) {
        // A type with no handler in the map throws IllegalArgumentException instead of reporting
        // through the callback. For Twitter with the setting equal to 1, a new SystemSimpleShare
        // replaces the mapped handler for this call only.
        SimpleShare handler = platformShareMap.get(socialType);
        if (handler == null) { //并不是支持所有的平台
            throw new IllegalArgumentException("only support line,facebook," +
                    "messenger,twitter,naver,vk,system and kakao.");
        } else if (socialType == SocialType.TWITTER_TYPE
                && SDKInformation.getInstance().getTwitterSettings(activity).isTwitterShareBySystem() == 1) {//仅是特定的
            //启用系统分享的时候为1
            handler = new SystemSimpleShare();
        }//TWITTER_TYPE就是TWITTER平台的分享
            //1.shareUrl不为空，且imgUri或imageUrl不为空的时候，使用shareDefault
            //2.只有shareUrl不为空的时候，使用shareLink
            //3.shareUrl为空、imgUri不为空的时候，使用sharePhoto
            //4.shareUrl和imgUri同时为空、content不为空的时候，使用shareTitle
        // This share takes the next activity result, not a login or award share from an earlier
        // call.
        loginHelper = null;
        awardShare = null;
        // Branches are tried in order. For example, link "L" with imageUrl "I" picks shareDefault,
        // and "L" alone picks shareLink. An image Uri without a link picks sharePhoto and ignores
        // imageUrl. An imageUrl with neither link nor Uri falls through to shareTitle, or to code
        // 0 if content is empty.
        if (StringUtils.isNotEmpty(shareLink) && ((imageUriMap != null) || StringUtils.isNotEmpty(imageUrl))) {
            LogHelper.d(TAG, "shareDefault: shareUrl and imgUri both not null, " +
                    "shareDefault will be used.");//打印出这样的log日志
            // simpleShare is set only on a branch that starts a share, so the invalid-params path
            // leaves all three helper fields null.
            simpleShare = handler;
            handler.shareDefault(activity, content,
                    imageUriMap, imageUrl, shareLink, requestCallback);

        } else if (StringUtils.isNotEmpty(shareLink)) {
            LogHelper.d(TAG, "shareLink: imgUri is null, shareLink will be used.");
            simpleShare = handler;
            handler.shareLink(activity, content, shareLink, requestCallback);

        } else if(imageUriMap != null) {
            LogHelper.d(TAG, "sharePhoto: imgUri is null, shareUrl will be used.");
            simpleShare = handler;
            handler.sharePhoto(activity, content, imageUriMap, requestCallback);

        } else if (StringUtils.isNotEmpty(content)) {
            LogHelper.d(TAG, "shareTitle:  shareUrl and imgUri both null, shareTitle will be used.");
            simpleShare = handler;
            handler.shareTitle(activity, content, requestCallback);

        } else {
            // Reports failure synchronously, with code 0 and the invalid-params message.
            sendResult(0,
                    ResourceUtils.getString(activity, "r1_social_invalid_params"), requestCallback);
        }
    }

    /**
     * Each call replaces loginHelper and lets go of the share handlers, so the login takes the
     * next activity result.
     */
    public void loginFacebook(final Activity activity, final SDKCallback requestCallback) {
        simpleShare = null;
        awardShare = null;
        loginHelper = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        // The async callbacks look up their messages through the application context, which
        // outlives the activity.
        final Context applicationContext = activity.getApplicationContext();
        loginHelper.setAuthListener(new AuthListener<Bundle>() { //匿名的内置类
            @Override
            public void onError(int code, String msg, Map params) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                sendResult(code, msg, requestCallback);
            }

            @Override
            public void onCancel() {
                sendCancelResult(applicationContext, requestCallback);
            }

            @Override
            public void onSuccess(Bundle result) {
                // Login success does not report yet. The auth Bundle is carried into the friends
                // fetch, so requestCallback fires only after that second step.
                fetchFacebookFriends(applicationContext, result, requestCallback);
            }
        }).auth(activity, 2);
    }

    private void fetchFacebookFriends(final Context context, final Bundle userInfo,
                                      final SDKCallback requestCallback) {
        if (shareDelegate != null) {
            // Errors and failures from the friends request report the code and message as given;
            // cancel reports -1.
            shareDelegate.getInvitableFriends(context, new com.lanrato.riversdk.callback.RequestCallback<Bundle[]>() {
                @Override
                public void onError(int code, String msg, Map<String, Object> params) {
                    onFailure(code, msg);
                }

                @Override
                public void onFailure(int code, String msg) { sendResult(code, msg, requestCallback); }

                @Override
                public void onCancel() {
                    sendCancelResult(context, requestCallback);
                }

                @Override
                public void onSuccess(Bundle[] bundles) {
                    reportFriendsInfo(context, userInfo, bundles, requestCallback);
                }
            });
        }
    }

    /**
     * Throws IllegalArgumentException when awardConfig does not support socialType. A supported
     * type with no entry in awardShareMap starts nothing and leaves the helper fields as they
     * were.
     */
    public void shareImageWithAward(Activity activity, ShareConfig awardConfig,
                                ShareAwardInfo awardInfo, SocialType socialType,
                                Uri imgUri, SDKCallback requestCallback) {
        if (!awardConfig.isSupported(socialType)) {
            throw new IllegalArgumentException("the social type " + socialType
                    + " is not supported to shareImageWithAward");
        } else {
            AwardShare shareHandler = awardShareMap.get(socialType);
            if (shareHandler != null) {
                loginHelper = null;
                simpleShare = null;
                awardShare = shareHandler;
                shareHandler.share(activity, awardConfig,
                        awardInfo, imgUri, requestCallback);
            }
        }
    }

    /**
     * Always reports code 1. Keys fbid, accessToken and picture copy the login bundle, and fb_name
     * takes its "name" entry. With friends, "friendsInfo" is a JSON array holding one Friend per
     * bundle, so two bundles yield two elements. A null or empty array adds only the empty-list
     * message.
     */
    private void reportFriendsInfo(Context applicationContext, Bundle userInfo,
                                   Bundle[] friendsInfoBundle, SDKCallback requestCallback) {
        Map<String, String> resultMap = new HashMap<String, String>();

        resultMap.put("fbid", userInfo.getString("fbid"));
        resultMap.put("accessToken", userInfo.getString("accessToken"));
        resultMap.put("picture", userInfo.getString("picture"));
        resultMap.put("fb_name", userInfo.getString("name"));

        if (friendsInfoBundle != null && friendsInfoBundle.length > 0) {
            List<Friend> friendList = new ArrayList<Friend>();
            for (Bundle friendInfoBundle : friendsInfoBundle) {
                Friend friend = new Friend();
                friend.setToken(friendInfoBundle.getString("inviteToken"));
                friend.setName(friendInfoBundle.getString("name"));
                friend.setPicture(friendInfoBundle.getString("picture"));
                friend.setFbId(friendInfoBundle.getString("fbid"));
                friendList.add(friend);
            }
            resultMap.put("friendsInfo", GsonUtil.getGson().toJson(friendList));
            resultMap.put("msg", ResourceUtils.getString(applicationContext, "r1_sdk_get_fb_friendinfo_success"));
            requestCallback.onResult(1, resultMap);
        } else {
            resultMap.put("msg", ResourceUtils.getString(applicationContext, "r1_sdk_fb_friendinfo_empty"));
            requestCallback.onResult(1, resultMap);
        }
    }

    /**
     * 进行deeplink的解析
     * @param activity
     * @param activityIntent
     * @param requestCallback
     */

    public void resolveDeepLink(Activity activity,
                                Intent activityIntent, RequestCallback<Map<String, String>> requestCallback) {
        // A null intent fails at once. Otherwise the intent's data Uri wins, and the stored deep
        // link URL is used only when the intent carries none.
        if (activityIntent == null) {
            requestCallback.onFailure(0,
                    ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
            return;
        }

        Uri deeplinkUri = activityIntent.getData();
        String storedUrl = UserInfoStore.getInstance().getDeepLinkURL();
        if (deeplinkUri == null && StringUtils.isNotEmpty(storedUrl)) {
            deeplinkUri = Uri.parse(storedUrl);
        }

        if (deeplinkUri != null) {
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("msg", ResourceUtils.getString(activity, "r1_get_deepklink_success"));
            resultMap.put("deeplink_url",deeplinkUri.toString());
            // Success uses code 1 and returns the URI in its string form under deeplink_url.
            requestCallback.onSuccess(1, resultMap);
        } else {
            requestCallback.onFailure(0,
                    ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
        }
    }

    /**
     *
     * @param activity
     * @param title
     * @param message
     * @param requestCallback
     */
    public void inviteFriends(final Activity activity, String title, String message,
                              final SDKCallback requestCallback) {
        final Context applicationContext = activity.getApplicationContext();
        // Goes straight to shareDelegate and sets no helper field, so onActivityResult and dispose
        // still reach whichever earlier flow is recorded. Note that message is passed before
        // title.
        shareDelegate.sendInvite(activity, message, title, null, new com.lanrato.riversdk.callback.RequestCallback<Bundle>() {
            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                sendResult(code, msg, requestCallback);
            }

            @Override
            public void onCancel() {
                sendCancelResult(applicationContext, requestCallback);
            }

            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> resultMap = new HashMap<String, String>();
                resultMap.put("msg", ResourceUtils.getString(applicationContext, "r1_social_share_success"));
                // friendsId is added only for a non-empty list, as a JSON array of ids; otherwise
                // the result carries just the success message.
                ArrayList<String> friendIds = result.getStringArrayList("friendsId");
                if (friendIds != null && friendIds.size() > 0) {
                    resultMap.put("friendsId", GsonUtil.getGson().toJson(friendIds));
                }
                requestCallback.onResult(1, resultMap);
            }
        });
    }

    /**
     * A cancel is reported as code -1 with the user-cancel message.
     */
    private void sendCancelResult(Context context, SDKCallback requestCallback) {
        String cancelMsg = ResourceUtils.getString(context, "r1_user_cancel");
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("msg", cancelMsg);
        requestCallback.onResult(-1, resultMap);
    }

    /**
     * Passes the code through unchanged, so a failure keeps the handler's own code.
     */
    private void sendResult(int code, String msg, SDKCallback requestCallback) {
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("msg", msg);
        requestCallback.onResult(code, resultMap);
    }

    /**
     * Disposes and clears the helper of the last flow; each flow lets go of the others when it
     * starts, so at most one is set.
     */
    public void dispose(Context context) {
        if (loginHelper != null) {
            loginHelper.dispose(context);
            // Cleared after dispose, so a second dispose or a later onActivityResult does nothing
            // for this flow.
            loginHelper = null;
        } else if (simpleShare != null) {
            simpleShare.dispose(context);
            simpleShare = null;
        } else if (awardShare != null) {
            awardShare.dispose(context);
            awardShare = null;
        }
    }

    /**
     * Hands the result to the helper of the last flow, the only one set.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (loginHelper != null) {
            loginHelper.onActivityResult(activity, requestCode, resultCode, data);
        } else if (simpleShare != null) {
            simpleShare.onActivityResult(activity, requestCode, resultCode, data);
        } else if (awardShare != null) {
            awardShare.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
