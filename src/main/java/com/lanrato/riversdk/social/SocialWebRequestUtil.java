/*
 * Client for a set of social endpoints on one configured host: likes, rewards, sharing, friends,
 * invites and gifts. Most methods copy the caller's Bundle into a new one when they add fields,
 * turn the parameters into a RequestEntity through the inherited buildRequestEntity with the
 * stored secret key, and post to baseUrl plus a fixed path through the DoRequestUtil singleton.
 * Each reply takes the same route: a transport error becomes onError with code 10001, and a
 * successful reply goes through the inherited checkResponse and is then mapped from its "data"
 * object to the typed result. Both config values come from the constructor's Bundle and are used
 * by every request.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareLinkContent;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.web.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fb相关的接口调用
 *
 */
public class SocialWebRequestUtil extends BaseRequest {
    public static final String TAG = "SocialWebRequestUtil";

    /**
     * Prefix for every endpoint; paths are appended with no separator, so the configured host must
     * end with '/', and a missing value yields URLs that begin with "null".
     */
    private String baseUrl;
    /**
     * Passed to buildRequestEntity or sendRequest on every call and never changed after
     * construction.
     */
    private String secretKey;

    /**
     * Missing keys leave the fields null rather than failing here, so the problem only shows up
     * once a request is built.
     */
    public SocialWebRequestUtil(Bundle initParams) {
        baseUrl = initParams.getString("FBSOCIAL_APP_HOST");
        secretKey = initParams.getString("SECRETKEY");
    }

    /**
     * 请求服务器时间戳
     *
     * @param activity
     * @param bundle
     * @param callback 请求结果的回调
     */
    public void getServerTime(Activity activity, Bundle bundle, final RequestCallback<Long> callback) {
        String url = baseUrl + "common/time";
        // Unlike the other methods, all request and response handling is left to the inherited
        // sendRequest, and the caller's Bundle is passed unchanged.
        sendRequest(activity, url, secretKey, bundle, callback);
    }

    /**
     * 请求点赞
     *
     * @param activity
     * @param bundle
     * @param callback 请求结果的回调
     */
    public void requestLike(Activity activity, Bundle bundle, final RequestCallback<JSONObject> callback) {
        String url = baseUrl + "social/like";
        RequestEntity requestData = buildRequestEntity(secretKey, bundle);
        // Every postWithProgress call in this class passes true; the outcome comes back through
        // the anonymous ResultCallback below, not through a return value.
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerLiked callbackError msg=" + msg);
                // All network-level failures in this class share code 10001, so callers cannot
                // tell endpoints or failure kinds apart by the code.
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                // The full response is logged at info level before any check is made.
                LogHelper.i(TAG, "requestServerLiked callbackSuccess result=" + StringUtils.toJsonString(result));
                // checkResponse is handed the callback too; onSuccess runs only when it returns
                // true and "data" is a JSON object, and in any other case this method reports
                // nothing further itself.
                boolean isSuccess = checkResponse(result, callback);
                JSONObject data = result.optJSONObject("data");
                if (isSuccess && data != null) {
                    callback.onSuccess(1, data);
                }
            }
        });
    }

    /**
     * 请求奖励列表
     *
     * @param activity
     * @param bundle
     * @param callback 请求结果的回调
     */
    public void requestRewardList(Activity activity, Bundle bundle, final RequestCallback<List<RewardItem>> callback) {
        String url = baseUrl + "social/reward_list";
        RequestEntity requestData = buildRequestEntity(secretKey, bundle);
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerRewardList callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerRewardList callbackSuccess result=" + StringUtils.toJsonString(result));
                parseRewardList(result, callback);
            }
        });
    }

    /**
     * Builds one RewardItem per element of data.reward_list. A missing or non-array reward_list
     * still reports success with an empty list, and a non-object element reaches RewardItem as
     * null from optJSONObject.
     */
    private void parseRewardList(JSONObject result, RequestCallback<List<RewardItem>> callback) {
        boolean isSuccess = checkResponse(result, callback);
        JSONObject data = result.optJSONObject("data");
        if (isSuccess && data != null) {
            List<RewardItem> list = new ArrayList<>();
            JSONArray array = data.optJSONArray("reward_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(new RewardItem(array.optJSONObject(i)));
                }
            }
            callback.onSuccess(1, list);
        }
    }

    /**
     * 奖励领取记录
     *
     * @param activity
     * @param bundle
     * @param callback 请求结果的回调
     */
    public void requestRewardRecord(Activity activity, Bundle bundle, final RequestCallback<List<RewardRecordItem>> callback) {
        String url = baseUrl + "social/reward_record";
        RequestEntity requestData = buildRequestEntity(secretKey, bundle);
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerRewardRecord callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerRewardRecord callbackSuccess result=" + StringUtils.toJsonString(result));
                parseRecordList(result, callback);
            }
        });
    }

    /**
     * Same shape as parseRewardList, but reads data.record_list into RewardRecordItem objects; a
     * record_list of three objects yields a list of size three, and no record_list yields an empty
     * list.
     */
    private void parseRecordList(JSONObject result, RequestCallback<List<RewardRecordItem>> callback) {
        boolean isSuccess = checkResponse(result, callback);
        JSONObject data = result.optJSONObject("data");
        if (isSuccess && data != null) {
            List<RewardRecordItem> list = new ArrayList<>();
            JSONArray array = data.optJSONArray("record_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(new RewardRecordItem(array.optJSONObject(i)));
                }
            }
            callback.onSuccess(1, list);
        }
    }


    /**
     * 请求后台分享内容
     *
     * @param activity
     * @param bundle
     * @param callback 请求结果的回调
     */
    public void requestShareContent(Activity activity, Bundle bundle, final RequestCallback<ShareLinkContent[]> callback) {
        String url = baseUrl + "social/share_content";
        RequestEntity requestData = buildRequestEntity(secretKey, bundle);
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerShareContent callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerShareContent callbackSuccess result=" + StringUtils.toJsonString(result));
                boolean isSuccess = checkResponse(result, callback);
                JSONObject data = result.optJSONObject("data");
                if (isSuccess && data != null) {
                    // Fixed two-slot result: index 0 is built from data.FACEBOOK and index 1 from
                    // data.LINE, so callers depend on that order; a missing key hands null to the
                    // ShareLinkContent constructor.
                    ShareLinkContent[] content = new ShareLinkContent[2];
                    content[0] = new ShareLinkContent(data.optJSONObject("FACEBOOK"));
                    content[1] = new ShareLinkContent(data.optJSONObject("LINE"));
                    callback.onSuccess(1, content);
                }
            }
        });
    }

    /**
     * 请求后台公共参数
     *
     * @param activity
     * @param bundle
     * @param callback 请求结果的回调
     */
    public void requestSocialBasic(Activity activity, Bundle bundle, final RequestCallback<ShareContent> callback) {
        String url = baseUrl + "social/basic";
        RequestEntity requestData = buildRequestEntity(secretKey, bundle);
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerSocialInitial callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerSocialInitial callbackSuccess result=" + StringUtils.toJsonString(result));
                boolean isSuccess = checkResponse(result, callback);
                JSONObject data = result.optJSONObject("data");
                if (isSuccess && data != null) {
                    ShareContent shareContent = new ShareContent(data);
                    callback.onSuccess(1, shareContent);
                }
            }
        });
    }

    /**
     * 去服务器请求可邀请好友的具体状态
     *
     * @param context
     * @param idFriendList
     * @param bundle
     * @param callback
     */
    public void requestFriendsStatus(Activity context, List<Friend> idFriendList, Bundle bundle, final RequestCallback<JSONObject> callback) {
        // Joins the friends' Facebook ids into one comma-separated string: for ids 11 and 22 the
        // loop builds "11,22," and setLength drops the trailing comma, giving "11,22". The size
        // check stops setLength from getting -1 on an empty list, which instead sends an empty
        // string.
        StringBuilder friendList = new StringBuilder();
        if (idFriendList.size() > 0) {
            for (int i = 0; i < idFriendList.size(); i++) {
			    friendList.append(idFriendList.get(i).getFbId() + ",");
            }
            friendList.setLength(friendList.length() - 1);
        }
        Bundle params = new Bundle();
        // Copies the caller's extras into a fresh Bundle so the added key does not touch the
        // caller's Bundle; a friendList key already present is overwritten.
        params.putAll(bundle);
        params.putString("friendList", friendList.toString());
        RequestEntity requestData = buildRequestEntity(secretKey, params);
        String url = baseUrl + "social/getfriendlist";
        DoRequestUtil.getInstance().postWithProgress(context, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestFriendsStatus callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestFriendsStatus callbackSuccess result=" + StringUtils.toJsonString(result));
                boolean isSuccess = checkResponse(result, callback);
                JSONObject data = result.optJSONObject("data");
                if (isSuccess && data != null) {
                    // The data object is passed back unparsed, so reading the friends' statuses
                    // out of it is up to the callback.
                    callback.onSuccess(1, data);
                }
            }
        });
    }

    /**
     * web端推送邀请的请求
     *
     * @param context
     * @param requestId 本次邀请的请求id
     * @param inviteIds 本次邀请的好友fb id 多个用","分隔
     * @param bundle
     * @param callback
     */
    public void requestInvite(Activity context, String requestId, String inviteIds, Bundle bundle, final RequestCallback<JSONObject> callback) {
        // The caller's extras are copied first, so requestId and invitees, set afterwards, win
        // over any keys of the same name in the Bundle.
        Bundle params = new Bundle();
        params.putAll(bundle);
        params.putString("requestId", requestId);
        params.putString("invitees", inviteIds);

        RequestEntity requestData = buildRequestEntity(secretKey, params);
        String url = baseUrl + "social/invite";
        DoRequestUtil.getInstance().postWithProgress(context, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerInvited callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerInvited callbackSuccess result=" + StringUtils.toJsonString(result));
                boolean isSuccess = checkResponse(result, callback);
                if (isSuccess) {
                    // Any data in the reply is ignored, and success is reported with a null
                    // payload even though the callback is typed for JSONObject.
                    callback.onSuccess(1, null);
                }
            }
        });
    }

    /**
     * 分享后通知服务端结果
     *
     * @param context
     * @param shareType  分享方式
     * @param bundle
     * @param callback
     */
    public void requestShare(Activity context, String postId, String shareType, Bundle bundle, final RequestCallback<String> callback) {
        Bundle params = new Bundle();
        params.putAll(bundle);
        // postId is optional; an empty value leaves the key out rather than sending it empty.
        if (StringUtils.isNotEmpty(postId)) {
            params.putString("postId", postId);
        }
        // shareType is sent in every case, even when it is null.
        params.putString("shareType", shareType);
        RequestEntity requestData = buildRequestEntity(secretKey, params);
        String url = baseUrl + "social/share";
        DoRequestUtil.getInstance().postWithProgress(context, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerShared callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerShared callbackSuccess result=" + StringUtils.toJsonString(result));
                boolean isSuccess = checkResponse(result, callback);
                JSONObject data = result.optJSONObject("data");
                if (isSuccess && data != null) {
                    // The result is the shareType echoed in the server's data; optString gives an
                    // empty string when it is absent.
                    String resultType = data.optString("shareType");
                    callback.onSuccess(1, resultType);
                }
            }
        });
    }

    /**
     * 前端领取奖励时请求
     *
     * @param context
     * @param id         奖励id，为"0"时不上传
     * @param resultType 奖励类型
     * @param bundle
     * @param callback
     */
    public void requestReward(Activity context, String id, String resultType, Bundle bundle, final RequestCallback<String> callback) {
        // Works on a copy of the caller's Bundle, like the other methods that add fields.
        Bundle params = new Bundle();
        params.putAll(bundle);
        // An id of "0" omits rewardId; since the test is "0".equals(id), a null id does not match
        // and is stored as a null rewardId.
        if (!"0".equals(id)) {
            params.putString("rewardId", id);
        }
        // Sent as given; it is separate from the rewardType read back from the response below.
        params.putString("rewardType", resultType);
        RequestEntity requestData = buildRequestEntity(secretKey, params);
        String url = baseUrl + "social/reward";
        DoRequestUtil.getInstance().postWithProgress(context, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerGetReward callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerGetReward callbackSuccess result=" + StringUtils.toJsonString(result));
                boolean isSuccess = checkResponse(result, callback);
                JSONObject data = result.optJSONObject("data");
                if (isSuccess && data != null) {
                    // Reports data.rewardType, or an empty string when the server leaves it out.
                    String rewardType = data.optString("rewardType");
                    callback.onSuccess(1, rewardType);
                }
            }
        });
    }

    /**
     * 查询所有红点状态变化
     *
     * @param activity
     * @param bundle
     * @param callback
     */
    public void requestRedPointStatus(Activity activity, Bundle bundle, final RequestCallback<JSONObject> callback) {
        String url = baseUrl + "social/initstatus";
        RequestEntity requestData = buildRequestEntity(secretKey, bundle);
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestRedPointStatus callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestRedPointStatus callbackSuccess result=" + StringUtils.toJsonString(result));
                boolean isSuccess = checkResponse(result, callback);
                JSONObject data = result.optJSONObject("data");
                if (isSuccess && data != null) {
                    // The whole data object is handed back unparsed.
                    callback.onSuccess(1, data);
                }
            }
        });
    }

    /**
     * requestReceiveGift:接收礼物. <br/>
     */
    public void requestReceiveGift(Activity activity, List<String> tokenIds, Bundle bundle, final RequestCallback<JSONObject> callback) {
        // Same comma join as requestFriendsStatus, applied to the token strings themselves: tokens
        // a, b and c become "a,b,c", and an empty list sends an empty string.
        StringBuilder tokenIdList = new StringBuilder();
        if (tokenIds.size() > 0) {
            for (int i = 0; i < tokenIds.size(); i++) {
                tokenIdList.append(tokenIds.get(i) + ",");
            }
            tokenIdList.setLength(tokenIdList.length() - 1);
        }
        Bundle params = new Bundle();
        params.putAll(bundle);
        // Both gift calls use the same field name, list; only the path separates receiving from
        // sending.
        params.putString("list", tokenIdList.toString());
        RequestEntity requestData = buildRequestEntity(secretKey, params);
        String url = baseUrl + "social/receivegift";
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerReceiveGift callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerReceiveGift callbackSuccess result=" + StringUtils.toJsonString(result));
                boolean isSuccess = checkResponse(result, callback);
                if (isSuccess) {
                    // As in requestInvite, success carries a null payload and any data in the
                    // reply is not read.
                    callback.onSuccess(1, null);
                }
            }
        });
    }

    /**
     * requestPresentGift:赠送礼物. <br/>
     */
    public void requestPresentGift(Activity activity, List<String> fbids, Bundle bundle, final RequestCallback<JSONObject> callback) {
        // Builds the same comma-separated list field as requestReceiveGift, here from Facebook
        // ids, and posts it to a different path; unlike receiving, a successful reply passes its
        // data object back.
        StringBuilder fbidList = new StringBuilder();
        if (fbids.size() > 0) {
            for (int i = 0; i < fbids.size(); i++) {
                fbidList.append(fbids.get(i) + ",");
            }
            fbidList.setLength(fbidList.length() - 1);
        }
        Bundle params = new Bundle();
        params.putAll(bundle);
        params.putString("list", fbidList.toString());
        RequestEntity requestData = buildRequestEntity(secretKey, params);
        String url = baseUrl + "social/sendgift";
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestData, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerPresentGift callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerPresentGift callbackSuccess result=" + StringUtils.toJsonString(result));
                boolean isSuccess = checkResponse(result, callback);
                JSONObject data = result.optJSONObject("data");
                if (isSuccess && data != null) {
                    callback.onSuccess(1, data);
                }
            }
        });
    }

}
