/*
 * Connects game calls to Facebook and LINE login and social actions, turning each platform
 * listener result into a ResultCallback. Success is reported with code 1, a cancel as onFailure
 * with -1 and a localized string, and failures and errors with the platform code and message.
 * Facebook auth and social actions are built once per presenter, while LINE gets a fresh action
 * for each share. Invites go on to the game server through SocialWebRequestUtil, which is built
 * from the Bundle given to the constructor. Of the lifecycle hooks, only onActivityResult does
 * anything: it hands activity results to the auth and social handlers.
 */
package com.lanrato.riversdk.core.facebook.social.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.RiverAuthHandler;
import com.lanrato.riversdk.core.auth.actions.AuthAction;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.utils.SocialWebRequestUtil;
import com.lanrato.riversdk.core.facebook.social.view.QuestionDialog;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.social.RiverSocialHandler;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialPresenter implements IActivityPresenter {
    public static final String TAG = "SocialPresenter";
    /**
     * Built from the load Bundle and used only by requestServerInvite, to send invite results to
     * the game server.
     */
    private SocialWebRequestUtil requestUtil;

    private AuthAction fbAuthAction;
    private SocialAction fbSocialAction;

    public SocialPresenter(Bundle loadBundle) {
        requestUtil = new SocialWebRequestUtil(loadBundle);

        // Both actions are created once here and reused by every Facebook call on this presenter.
        fbAuthAction = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        fbSocialAction = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    /**
     * PlatformInfo.setLine runs as soon as the auth calls return, not from the auth listener, so
     * it does not depend on login success.
     */
    public void init(final Activity pActivity, final ResultCallback<Bundle> initCallback) {
        initFacebook(pActivity, initCallback);

        PlatformInfo.setLine();

    }

    /**
     * Auth fail events are tracked for failures and errors but not for cancels.
     */
    private void initFacebook(final Activity activity, final ResultCallback<Bundle> initCallback) {
        final Context applicationContext = activity.getApplicationContext();
        // The listener is attached between the two auth calls, so the call with 1 runs before it
        // is set and the call with 2 runs after. Reordering changes which call runs with the
        // listener in place.
        fbAuthAction.auth(activity, 1);
        fbAuthAction.setAuthListener(new AuthListener<Bundle>() {

            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("errorCode", code);
                eventParams.put("msg", msg);

                RiverDataMonitor.getInstance().trackAuthFailEvent(eventParams);

                handleErrorCallback(code, msg, initCallback);

            }

            @Override
            public void onCancel() {
                handleCancelCallback(applicationContext, initCallback);
            }

            @Override
            public void onError(int code, String msg, Map params) {
                // Same event map as onFailure; the extra params are merged last, so any errorCode
                // or msg key in them replaces the values set here.
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("errorCode", code);
                eventParams.put("msg", msg);
                // params may be null, so it is only merged when present.
                if (params != null) {
                    eventParams.putAll(params);
                }
                RiverDataMonitor.getInstance().trackAuthFailEvent(eventParams);

                handleErrorCallback(code, msg, initCallback);
            }

            @Override
            public void onSuccess(Bundle result) {
                // initCallback may be null; auth then still runs, but nothing is reported.
                if (initCallback != null) {
                    initCallback.onSuccess(1, result);
                }
            }
        }).auth(activity, 2);

    }

    /**
     * Does nothing for a null activity or one that is already finishing, so calling it twice
     * finishes the activity only once.
     */
    public void closeActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 显示帮助对话框
     *
     * @param pActivity
     * @param title
     * @param content
     */
    public void openFaq(Activity pActivity, String title, String content) {
        LogHelper.i(TAG, "openFaq title = " + title + " content = " + content);
        // When the activity is invalid or either text is empty, only the log line above runs: no
        // dialog and no error.
        if (CommonUtils.isValidActivity(pActivity)
                && StringVerifyUtil.isNotEmpty(title)
                && StringVerifyUtil.isNotEmpty(content)
                ) {
            QuestionDialog dialog = new QuestionDialog(pActivity, title, content);
            dialog.show();
        }
    }

    /**
     * 调用 facebook 分享 图片
     *
     * @param pActivity
     * @param fbContent
     * @param callback
     */
    public void fbShare(final Activity pActivity, ShareContent fbContent, final ResultCallback<String> callback) {
        LogHelper.i(TAG, "fbShare content = " + (fbContent == null ? "null" : fbContent.toString()));

        // An invalid activity or null content returns silently, and the callback is never called.
        if (CommonUtils.isValidActivity(pActivity) && fbContent != null) {
            final Context applicationContext = pActivity.getApplicationContext();

            // Converts the Facebook model into the generic social model: thumb goes to imageUrl
            // and link to contentUrl.
            com.lanrato.riversdk.core.social.model.ShareContent content = new com.lanrato.riversdk.core.social.model.ShareContent();
            content.title = fbContent.getTitle();
            content.description = fbContent.getDescription();
            content.imageUrl = fbContent.getThumb();
            content.contentUrl = fbContent.getLink();

            // fbShare hands back the post id, while lineShare only reports true.
            fbSocialAction.share(pActivity, content, new SocialListener<Bundle>() {
                @Override
                public void onFailure(int code, String msg) {
                    handleErrorCallback(code, msg, callback);
                }

                @Override
                public void onCancel() {
                    handleCancelCallback(applicationContext, callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> params) {
                    handleErrorCallback(code, msg, callback);
                }

                @Override
                public void onSuccess(Bundle data) {
                    if (callback != null) {
                        // A missing postId is reported as an empty string rather than null.
                        callback.onSuccess(1, data.getString("postId", ""));
                    }
                }
            });

        }
    }

    /**
     * 调用 line 分享 图片
     *
     * @param pActivity
     * @param lineContent
     * @param callback
     */
    public void lineShare(final Activity pActivity, ShareContent lineContent, final ResultCallback<Boolean> callback) {
        LogHelper.i(TAG, "lineShare content = " + (lineContent == null ? "null" : lineContent.toString()));

        if (CommonUtils.isValidActivity(pActivity) && lineContent != null) {
            final Context applicationContext = pActivity.getApplicationContext();

            com.lanrato.riversdk.core.social.model.ShareContent content = new com.lanrato.riversdk.core.social.model.ShareContent();
            content.title = lineContent.getTitle();
            content.description = lineContent.getDescription();
            content.imageUrl = lineContent.getThumb();
            content.contentUrl = lineContent.getLink();

            // LINE gets a new action on each call, instead of a stored field like Facebook.
            SocialAction lineSocialAction = new SocialAction().setPlatform(PlatformInfo.Platform.LINE);
            lineSocialAction.share(pActivity, content, new SocialListener<Bundle>() {

                @Override
                public void onFailure(int code, String msg) {
                    handleErrorCallback(code, msg, callback);
                }

                @Override
                public void onCancel() {
                    handleCancelCallback(applicationContext, callback);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> params) {
                    // Errors are routed through onFailure, so LINE errors and failures reach the
                    // callback the same way and the extra params are dropped.
                    onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle data) {
                    if (callback != null) {
                        // The result Bundle is ignored; success is only reported as true.
                        callback.onSuccess(1, true);
                    }
                }
            });

        }
    }

    /**
     * 加载应邀请的朋友
     */
    public void loadInviteFriend(final Activity pActivity, final ResultCallback<List<Friend>> callback) {
        // The friend lookup receives the application context rather than the activity.
        final Context applicationContext = pActivity.getApplicationContext();
        fbSocialAction.getInvitableFriendsInfo(pActivity.getApplicationContext(), new SocialListener<Bundle[]>() {
            @Override
            public void onFailure(int code, String msg) {
                handleErrorCallback(code, msg, callback);
            }

            @Override
            public void onCancel() {
                handleCancelCallback(applicationContext, callback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                handleErrorCallback(code, msg, callback);
            }

            @Override
            public void onSuccess(Bundle[] data) {
                // A null array triggers no callback. Otherwise callback must be non-null, since it
                // is called without a check.
                if (data != null) {
                    List<Friend> friendList = new ArrayList<>();
                    for (Bundle bundle : data) {
                        Friend friend = new Friend();
                        // Invitable friends carry an invite token but no Facebook id;
                        // loadSendableFriends fills the id instead.
                        friend.setToken(bundle.getString("inviteToken"));
                        friend.setName(bundle.getString("name"));
                        friend.setPicture(bundle.getString("picture"));
                        friendList.add(friend);
                    }

                    // Friends keep the order in which the lookup returned them.
                    callback.onSuccess(1, friendList);
                }
            }
        });
    }

    /**
     * 调用 facebook 邀请 朋友
     */
    public void requestFacebookInviteFriends(final Activity pActivity, String title, String message,
                                             List<String> friendsToken, final Bundle loadBundle, final ResultCallback<JSONObject> callback) {

        final Context applicationContext = pActivity.getApplicationContext();
        // friendsToken must be non-null, since it is converted to an array before the call; an
        // empty list passes an empty array.
        fbSocialAction.inviteFriends(pActivity, message, title,
                friendsToken.toArray(new String[0]), new SocialListener<Bundle>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        handleErrorCallback(code, msg, callback);
                    }

                    @Override
                    public void onCancel() {
                        handleCancelCallback(applicationContext, callback);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> params) {
                        handleErrorCallback(code, msg, callback);
                    }

                    @Override
                    public void onSuccess(Bundle data) {
                        // On success the callback is not called here; it is handed on to the
                        // game-server request, which reports the final result.
                        String requestId = data.getString("request");
                        List<String> friendsId = data.getStringArrayList("friendsId");
                        // 通知 game server 邀请 或者 标签好友了。
                        requestServerInvite(pActivity, requestId, friendsId, loadBundle, callback);
                    }
                });

    }

    /**
     * 将邀请的好友信息发送给 game server
     *
     * @param pActivity
     * @param requestId
     * @param friendsId
     * @param loadBundle
     * @param callback
     */
    private void requestServerInvite(Activity pActivity, String requestId, List<String> friendsId,
                                     Bundle loadBundle, ResultCallback<JSONObject> callback) {

        // friendsId must be non-null, since it is iterated directly.
        StringBuilder friends = new StringBuilder();
        for (String id : friendsId) {
            friends.append(id).append(",");
        }
        // Drops the trailing comma, so ["a","b"] gives "a,b". An empty list gives an empty
        // string.
        String ids = friends.length() > 0 ? friends.substring(0, friends.length() - 1) : "";
        // The joined ids and the request id go to the game server with the load Bundle passed in
        // by the caller, not the one given to the constructor.
        requestUtil.requestServerInvited(pActivity, requestId, ids, loadBundle, callback);
    }

    /**
     * 加载可以通知的朋友
     */
    public void loadSendableFriends(final Activity pActivity, final ResultCallback<List<Friend>> callback) {
        final Context applicationContext = pActivity.getApplicationContext();
        fbSocialAction.getInGameFriendsInfo(applicationContext, new SocialListener<Bundle[]>() {
            @Override
            public void onFailure(int code, String msg) {
                handleErrorCallback(code, msg, callback);
            }

            @Override
            public void onCancel() {
                handleCancelCallback(applicationContext, callback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                handleErrorCallback(code, msg, callback);
            }

            @Override
            public void onSuccess(Bundle[] data) {
                if (data != null) {

                    List<Friend> friendList = new ArrayList<>();
                    for (Bundle wrapper : data) {
                        Friend friend = new Friend();
                        // In-game friends get fbid and no token, the reverse of invitable friends.
                        friend.setFbId(wrapper.getString("fbid"));
                        friend.setName(wrapper.getString("name"));
                        friend.setPicture(wrapper.getString("picture"));
                        friendList.add(friend);

                    }
                    // callback is used without a null check, and a null result gives no
                    // callback.
                    callback.onSuccess(1, friendList);
                }

            }
        });
    }


    /**
     * Takes a raw ResultCallback so that one helper serves callbacks of every result type; a null
     * callback is skipped.
     */
    private void handleErrorCallback(int code, String msg, ResultCallback callback) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    /**
     * A cancel is reported through onFailure, not a separate method, so callers tell it apart by
     * code -1.
     */
    private void handleCancelCallback(Context context, ResultCallback callback) {
        if (callback != null) {
            // The cancel text comes from a string resource looked up by name, so it follows the
            // app's localized strings.
            String cancel = context.getString(ResourceUtils.getStringId(context, "i1_sdk_fb_social_cancel"));
            callback.onFailure(-1, cancel);
        }
    }


    /**
     * Left empty; this presenter does no work on these lifecycle events.
     */
    @Override
    public void onCreate(Activity pActivity) {

    }

    @Override
    public void onStart(Activity pActivity) {

    }

    @Override
    public void onResume(Activity pActivity) {

    }

    @Override
    public void onPause(Activity pActivity) {

    }

    @Override
    public void onStop(Activity pActivity) {

    }

    @Override
    public void onDestroy(Activity pActivity) {

    }

    @Override
    public void onRestart(Activity pActivity) {

    }

    @Override
    public void onActivityResult(Activity pActivity, int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to both the auth handler and the social handler without
        // filtering by request code; each handler gets the same arguments.
        RiverAuthHandler.getInstance().onActivityResult(pActivity, requestCode, resultCode, data);
        RiverSocialHandler.getInstance().onActivityResult(pActivity, requestCode, resultCode, data);

    }

}
