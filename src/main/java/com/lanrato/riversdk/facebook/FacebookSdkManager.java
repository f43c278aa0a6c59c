/*
 * Wraps the Facebook Android SDK for login, profile and friend lookups, game requests and gifts,
 * and link, Messenger and photo sharing, and passes results to the nested SdkCallback as success,
 * failure (a code plus a message) or cancel. Every login and dialog callback is registered on the
 * single static CallbackManager. That manager only receives results when the host Activity
 * forwards them through onActivityResult, and init should run first so the SDK is initialized.
 * Login checks the current access token, asks only for read permissions not yet granted, and can
 * chain a Graph "/me" request that builds a profile Bundle. Friend lists come from asynchronous
 * Graph requests whose JSON becomes one Bundle per friend.
 */
package com.lanrato.riversdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.common.log.LogHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSdkManager {

    private static final String TAG = "FacebookSdkManager";
    /**
     * Static, so every instance shares it. getCallbackManager creates it lazily and init replaces
     * it, and callbacks registered on a replaced manager no longer receive forwarded activity
     * results.
     */
    private static CallbackManager callbackManager;

    /**
     * Keys of the Bundles handed to callbacks; getAccountInfoByFB writes the same strings as
     * literals rather than through these constants.
     */
    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_EXPIRES = "expiration";
    public static final String KEY_FBID = "fbid";
    public static final String KEY_INVITE_TOKEN = "inviteToken";
    public static final String KEY_BUSINESS_TOKEN = "businessToken";
    public static final String KEY_NAME = "name";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_MSG = "msg";
    public static final String KEY_FRIENDSID = "friendsId";
    public static final String KEY_REQUESTID = "request";
    public static final String KEY_POSTID = "postId";

    /**
     * 用户在登录时选择的登录方式
     */
    private static class FBLoginBehavior {
        /**
         * Values accepted by setLoginBehavior; any other int falls through to the same
         * native-with-fallback behavior as FACEBOOK_APP.
         */
        public static final int FACEBOOK_APP = 1;
        public static final int WEB_VIEW = 2;
    }


    /**
     * Failure codes used in this class are 0 for SDK and Graph errors and -2 when a share dialog
     * cannot be shown on the device.
     */
    public interface SdkCallback<T> {
        void onSuccess(T data);

        void onFailed(int code, String msg);

        void onCancel();
    }

    /**
     * Lazy creation means calls made before init still have a manager to register on.
     */
    private CallbackManager getCallbackManager() {
        if (null == callbackManager) {
            callbackManager = CallbackManager.Factory.create();
        }

        return callbackManager;
    }

    /**
     * The SDK is initialized only once per process, but the callback manager is recreated on every
     * call, dropping callbacks registered on the previous one.
     */
    public void init(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        callbackManager  = CallbackManager.Factory.create();
    }

    /**
     * Logs a purchase app event with a fixed amount of 0.99 in USD and an empty parameter Bundle,
     * whatever the caller bought.
     */
    public void logPurchaseEvent(Context çontext) {
        AppEventsLogger logger = AppEventsLogger.newLogger(çontext);
        BigDecimal purchaseAmount = new BigDecimal("0.99");
        Currency currency = Currency.getInstance("USD");
        logger.logPurchase(purchaseAmount, currency, new Bundle());
    }

    /**
     * Login with facebook
     */
    public void login(Activity activity, boolean isGetUserInfo, int loginBehavior, boolean extendPermissions, final SdkCallback<Bundle> callback) {
        // The behavior is set before any login UI is launched so it applies to this attempt. When
        // isGetUserInfo is false the success Bundle holds only the access token; when true, both
        // permissions are always requested and the success Bundle is the full profile from
        // getAccountInfoByFB.
        setLoginBehavior(loginBehavior);
        List<String> persmissions = new ArrayList<>();
        if (!isGetUserInfo) {
            persmissions.add("public_profile");
            // Extended permissions add the friends permission that the friend, invite and gift
            // calls need.
            if (extendPermissions) {
                persmissions.add("user_friends");
            }
            requestAccessToken(activity, persmissions, callback);
        } else {
            persmissions.add("public_profile");
            persmissions.add("user_friends");
            facebookGetAccountInfo(activity, persmissions, callback);
        }
    }

    /**
     * A still-valid token is reused: if every requested permission is granted, success is reported
     * at once with just the token and no UI; otherwise only the missing permissions are requested.
     * Example: the token holds public_profile and the caller asks for public_profile and
     * user_friends, so the login flow asks only for user_friends.
     */
    private void requestAccessToken(Activity activity, List<String> permissions, final SdkCallback<Bundle> callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            // getUnGrantedPermission returns an empty list when the token reports no permissions,
            // which sends this case straight to the immediate-success branch.
            List<String> unGrantedPers = getUnGrantedPermission(permissions);

            if (unGrantedPers != null && unGrantedPers.size() > 0) {
                //返回用户想要但还没有得到的权限
                facebookLoginWithPermission(activity, unGrantedPers, callback);
            } else {
                //不需要授权
                String token = accessToken.getToken();
                Bundle bundle = new Bundle();
                bundle.putString(KEY_ACCESS_TOKEN, token);
                callback.onSuccess(bundle);
            }
        } else {
            //先退出当前账号，再重新登录
            logout();
            facebookLoginWithPermission(activity, permissions, callback);
        }
    }

    private void facebookLoginWithPermission(Activity activity, List<String> permissions, final SdkCallback<Bundle> callback) {
        // The callback must be registered before logInWithReadPermissions, because the result
        // comes back later through onActivityResult and the shared manager.
        LoginManager.getInstance().registerCallback(getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogHelper.i(TAG, "requestAccessToken onSuccess");
                        String token = loginResult.getAccessToken().getToken();
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_ACCESS_TOKEN, token);
                        callback.onSuccess(bundle);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.i(TAG, "requestAccessToken onCancel");
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        LogHelper.e(TAG, "requestAccessToken onError message:" + e.getMessage());
                        // On an authorization error the current token is cleared, so the next
                        // requestAccessToken sees no token and runs a full fresh login.
                        if (e instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                        LogHelper.e(TAG, "requestAccessToken FacebookException:" + e);
                        if (null != e) {
                            // SDK errors reach the caller with code 0 and the exception's toString
                            // as the message.
                            callback.onFailed(0, e.toString());
                        }

                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    private void facebookGetAccountInfo(Activity activity, List<String> permissions, final SdkCallback<Bundle> callback) {
        // The token Bundle from the inner callback is discarded; getAccountInfoByFB reads
        // AccessToken.getCurrentAccessToken() instead, which the login flow or the existing valid
        // token provides.
        requestAccessToken(activity, permissions, new SdkCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                getAccountInfoByFB(callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * get FB user info
     */
    private void getAccountInfoByFB(final SdkCallback<Bundle> callback) {
        Bundle businessBundle = new Bundle();
        // Requests the name and a large picture; the "id" field is read from the response as well.
        businessBundle.putString("fields", "name,picture.type(large)");
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me", businessBundle, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Bundle params = new Bundle();
                boolean success = false;
                String error = "error";
                try {
                    // Success requires HTTP 200. Any other code reports response.getError() as
                    // text, or the literal "error" when the response carries no error object.
                    if (response.getConnection().getResponseCode() == 200) {
                        success = true;
                        String fbid = response.getJSONObject().getString("id");
                        String name = response.getJSONObject().getString("name");
                        // The picture comes back as an object shaped {"data":{"url":...}};
                        // getString returns its JSON text, which is parsed again to reach
                        // data.url.
                        String data = response.getJSONObject().getString("picture");
                        String picture = new JSONObject(data).optJSONObject("data").optString("url");
                        // The businessToken entry is filled with a fixed string rather than
                        // anything read from the response.
                        String tokenForBusiness = "businessToken";

                        params.putString("fbid", fbid);
                        params.putString("name", name);
                        params.putString("picture", picture);
                        params.putString("businessToken", tokenForBusiness);
                        params.putString("accessToken", AccessToken.getCurrentAccessToken().getToken());
                        // The permissions and expiration entries are the toString forms of the
                        // token's permission Set and expiry Date.
                        params.putString("permissions", AccessToken.getCurrentAccessToken().getPermissions().toString());
                        params.putString("expiration", AccessToken.getCurrentAccessToken().getExpires().toString());
                    } else {
                        if (response.getError() != null) error = response.getError().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    error = e.toString();
                }
                // The callback runs after the try block, so an exception thrown by the caller's
                // own handler is not caught and reported as a Graph failure.
                if (success) callback.onSuccess(params);
                else {
                    callback.onFailed(0, error);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * set login behavior, default is "NATIVE_WITH_FALLBACK"
     */
    public void setLoginBehavior(int behavior) {
        // Maps the SDK's own int codes to LoginManager behaviors on the LoginManager singleton, so
        // the choice persists for later logins until it is set again.
        switch (behavior) {
            case FBLoginBehavior.FACEBOOK_APP:
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                break;
            case FBLoginBehavior.WEB_VIEW:
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
                break;
            default:
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                break;
        }
    }

    /**
     * friend type invited or ingame
     */
    enum FriendType {
        INVITED,
        INGAME
    }

    /**
     * get invitable friends info
     */
    public void getInvitableFriends(SdkCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getInvitableFriends");
        // Ids from this path are stored under inviteToken in each friend Bundle.
        doGraphRequestForGetFriends("me/invitable_friends", FriendType.INVITED, callback);
    }

    /**
     * invite friends play game
     */
    public void inviteFriends(Activity activity, String msg, String dialogTitle,
                                      String[] inviteTokens, SdkCallback<Bundle> callback) {
        // Empty objectId with INVITED type, so the dialog gets no action type or object.
        showRequestDialog(activity, dialogTitle, msg, "", inviteTokens, FriendType.INVITED, callback);
    }

    /**
     * 获取ingame好友信息（已玩游戏的好友）
     */
    public void getInGameFriends(SdkCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getInGameFriends");
        // Ids from this path are stored under fbid in each friend Bundle.
        doGraphRequestForGetFriends("me/friends", FriendType.INGAME, callback);
    }

    /**
     * 给指定好友发送礼物
     */
    public void sendGift(Activity activity, String msg, String dialogTitle, String objectId,
                                 String[] sendTokens, SdkCallback<Bundle> callback) {
        // INGAME type turns the dialog into a SEND action for objectId, with sendTokens as
        // recipients.
        showRequestDialog(activity, dialogTitle, msg, objectId, sendTokens, FriendType.INGAME, callback);
    }

    /**
     * 分享链接
     */
    public void shareFeed(Activity activity, String contentUrl, final SdkCallback<String> callback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        // Registered before show so the dialog result, delivered through onActivityResult, reaches
        // the caller; success passes the raw post id string.
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogHelper.i(TAG, "facebookShare onSuccess");
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "facebookShare onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "facebookShare onError error:" + error);
                if (null != error) {
                    callback.onFailed(0, error.toString());
                }
            }
        });


        // If the link dialog cannot be shown, the caller gets code -2 instead of a dialog.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();
            shareDialog.show(linkContent);
        } else {
            callback.onFailed(-2, "please install Facebook app!");
        }
    }

    /**
     * Same flow as shareFeed but through Messenger; the content is built before the canShow check,
     * and an unshowable dialog also yields code -2.
     */
    public void shareMessage(Activity activity, String contentUrl, final SdkCallback<String> callback) {
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.registerCallback(getCallbackManager(),
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        LogHelper.i(TAG, "messengerShare onSuccess");
                        callback.onSuccess(result.getPostId());
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.i(TAG, "messengerShare onCancel");
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LogHelper.e(TAG, "messengerShare onError error:" + error);
                        if (null != error) {
                            callback.onFailed(0, error.toString());
                        }
                    }
                });

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .build();
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            messageDialog.show(content);
        } else {
            //当前设备无法打开Messenger，提示下载该应用
            LogHelper.e(TAG, "MessageDialog can not show content! or not install Messager");
            callback.onFailed(-2, "please install Facebook app!");
        }
    }

    /**
     * 分享一张图片
     */
    public void shareImage(Activity activity, Uri imgUri, final SdkCallback<Bundle> callback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        // Unlike shareFeed, success wraps the post id in a Bundle under KEY_POSTID.
        shareDialog.registerCallback(getCallbackManager(),
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        LogHelper.i(TAG, "facebookSharePhoto onSuccess");
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_POSTID, result.getPostId());

                        callback.onSuccess(bundle);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.i(TAG, "facebookSharePhoto onCancel");
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Failures here carry the exception's getMessage rather than its toString.
                        LogHelper.e(TAG, "facebookSharePhoto onError error:" + error.getMessage());
                        if (null != error) {
                            callback.onFailed(0, error.getMessage());
                        }
                    }

                });

        // 分享图片
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            // A single photo built from the caller's Uri, wrapped in photo content holding just
            // that one photo.
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(imgUri)
                    .build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo).build();

            shareDialog.show(photoContent);
        } else {
            // 无法分享，提示用户下载该应用
            callback.onFailed(-2, "please install Facebook app!");
        }
    }

    /**
     * Logs out only when a token exists; requestAccessToken also calls it before a fresh login.
     */
    public void logout() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult; without it, login, share and
     * request callbacks never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    private void doGraphRequestForGetFriends(String graphPath, final FriendType type, final SdkCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getFriendsInfo type:" + type.toString());
        Bundle businessBundle = new Bundle();
        // Requests at most 200 friends. Only this response's "data" array is read and its paging
        // links are not followed, so a single page is returned.
        businessBundle.putString("fields", "id,name,picture.type(large)");
        businessBundle.putInt("limit", 200);
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                graphPath, businessBundle, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A null JSON body is reported as a failure with the Graph error text, or "error"
                // when there is none.
                JSONObject graphObject = response.getJSONObject();
                //graphObject -> {"data": [], "paging": {"cursors":{}, "previous": [], "next": []}}"
                if (null != graphObject) {
                    LogHelper.e(TAG, "doGraphRequestForGetFriends graphObject.toString:" + graphObject.toString());
                    // Can pass null when "data" is missing. If one item fails to parse, that slot
                    // and every later slot of the array stay null.
                    callback.onSuccess(getFriendsInfoFromJson(graphObject, type));
                } else {
                    String error = response.getError() == null ? "error" : response.getError().toString();
                    LogHelper.e(TAG, "doGraphRequestForGetFriends onCompleted error:" + error);
                    callback.onFailed(0, error);
                }
            }
        });

        request.executeAsync();
    }

    private Bundle[] getFriendsInfoFromJson(JSONObject jsonObject, FriendType type) {
        // Stays null when the JSON object is null or has no "data" array.
        Bundle[] friendsInfo = null;
        if (null != jsonObject) {
            try {
                JSONArray data = jsonObject.getJSONArray("data");
                friendsInfo = new Bundle[data.length()];

                for (int j = 0; j < data.length(); j++) {
                    JSONObject objectItem = data.getJSONObject(j);
                    Bundle friend = new Bundle();

                    // INVITED stores the id as inviteToken and INGAME stores it as fbid; the name
                    // and picture keys are the same for both types.
                    if (FriendType.INVITED == type) {
                        friend.putString("inviteToken", objectItem.optString("id"));
                    } else {
                        friend.putString("fbid", objectItem.optString("id"));
                    }

                    friend.putString(KEY_NAME, objectItem.optString(KEY_NAME));

                    // A friend without a "picture" object or its "data" gets an empty picture url.
                    JSONObject pictureObject = objectItem.optJSONObject("picture");
                    JSONObject pictureData = null == pictureObject ? null : pictureObject.optJSONObject("data");
                    String picture = null == pictureData ? "" : pictureData.optString("url");
                    friend.putString(KEY_PICTURE, picture);

                    friendsInfo[j] = friend;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return friendsInfo;
    }

    private void showRequestDialog(Activity activity, String title, String msg, String objectId,
                                   String[] friendsParams, final FriendType type, final SdkCallback<Bundle> callback) {
        GameRequestDialog mRequestDialog = new GameRequestDialog(activity);
        mRequestDialog.registerCallback(getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
            // A fresh Bundle per dialog, held as a field of this anonymous callback, that carries
            // the request id and recipient ids under KEY_REQUESTID and KEY_FRIENDSID.
            Bundle bundle = new Bundle();

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                LogHelper.i(TAG, "showRequestDialog onSuccess type=" + type.toString());
                bundle.putString(KEY_REQUESTID, result.getRequestId());
                bundle.putStringArrayList(KEY_FRIENDSID, (ArrayList<String>) result.getRequestRecipients());
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "showRequestDialog onCancel type=" + type.toString());
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "showRequestDialog onError type=" + type.toString() + " error:" + error.getMessage());
                if (null != error) {
                    callback.onFailed(0, error.toString());
                }
            }
        });

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        StringBuilder paramsBuilder = new StringBuilder();
        // Joins the recipient ids with commas, e.g. ["a","b"] becomes "a,b," and then "a,b" after
        // the trim below; a null array skips setTo entirely.
        if (null != friendsParams) {
            for (String param : friendsParams) {
                paramsBuilder.append(param).append(",");
            }
            // 去掉末尾的逗号；空数组时不设置接收人
            if (paramsBuilder.length() > 0) {
                String params = paramsBuilder.substring(0, paramsBuilder.length() - 1);
                builder.setTo(params);
            }
        }
        builder.setTitle(title).setMessage(msg);
        // For INVITED no action type or object id is set, so the dialog sends a plain request with
        // just the title and message.
        if (FriendType.INGAME == type) {
            builder.setActionType(GameRequestContent.ActionType.SEND)
                    .setObjectId(objectId);
        }
        mRequestDialog.show(builder.build());
    }

    /**
     * Expects a non-null current token, which requestAccessToken checks first. Example: granted
     * {public_profile} and asked [public_profile, user_friends] gives [user_friends]; a null or
     * empty granted set gives an empty list.
     */
    private List<String> getUnGrantedPermission(List<String> permissions) {
        List<String> list = new ArrayList<>();
        Set<String> set = AccessToken.getCurrentAccessToken().getPermissions();

        if (permissions == null || set == null || set.size() == 0) return list;

        for (String str : permissions) {
            if (!set.contains(str)) {
                list.add(str);
            }
        }

        return list;
    }

}
