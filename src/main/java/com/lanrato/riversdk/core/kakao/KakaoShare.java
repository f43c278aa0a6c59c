/*
 * Shares a game image to Kakao through a chain of asynchronous steps, each started from the
 * success callback of the one before. shareWithImage checks permission and parameters, fetches the
 * server time, uploads the image through a SocialAction, asks the server for share content, shares
 * on Kakao and finally asks the server for the reward. The requestBundle travels through every
 * step, gathering the clock difference and the server token, while the host and secret key come
 * from init, which must run first. Every outcome ends in shareCallbackResult with code 1 for
 * reward success, 0 for failure, -1 for cancel or 10001 for a network error.
 */
package com.lanrato.riversdk.core.kakao;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHelper;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 分享kakao
 * 
 */
@SuppressWarnings("all")
public class KakaoShare extends ShareHelper {
	public static final String TAG = "KakaoShare";

	/**
	 * Volatile so the double-checked locking in getInstance never publishes a partly built
	 * instance.
	 */
	private static volatile KakaoShare instance;

	/**
	 * Endpoint paths such as "common/time" are appended to it directly, so it must already end
	 * with the path separator.
	 */
	private String mSocialAppHost;
	/**
	 * 保存分享游戏的图片地址
	 */
	private String mImagePath;

	/**
	 * 与服务器进行通信时用于sign签名;
	 */
	private String mSecretKey;

	private SocialAction kakaoSocialAction;

	public static KakaoShare getInstance() {
		if (instance == null) {
			synchronized (KakaoShare.class) {
				if (instance == null) {
					instance = new KakaoShare();
				}
			}
		}

		return instance;
	}

	private KakaoShare() {

	}

	/**
	 * The platform and kakaoSocialAction are set before the emptiness check, so they stay set even
	 * when the IllegalArgumentException is thrown for a missing host or secret key.
	 */
	public void init(Bundle paramsBundle) {
		this.mSocialAppHost = paramsBundle.getString("SOCIAL_APP_HOST");
		this.mSecretKey = paramsBundle.getString("SECRETKEY");

		PlatformInfo.setKakao();
		this.kakaoSocialAction = new SocialAction().setPlatform(PlatformInfo.Platform.KAKAO);

		if (StringVerifyUtil.isEmpty(mSocialAppHost) || StringVerifyUtil.isEmpty(mSecretKey)) {
			throw new IllegalArgumentException("params is null!");
		}

	}

	/**
	 * 将图片上传到KAKAO
	 * @param activity
	 * @param shareAwardInfo
	 * @param imagePath
	 * @param callback 分享结果回调
	 */
	public void shareWithImage(final Activity activity, ShareAwardInfo shareAwardInfo, final String imagePath, final ShareCallback callback) {
		// Without storage permission the chain stops here and nothing further is requested.
		if (!hasStoragePermission(activity, imagePath, callback)) {
			return;
		}

		checkShareParams(shareAwardInfo);
		// The path is kept in a field because the timestamp callback reads it later to start the
		// upload.
		this.mImagePath = imagePath;
		Bundle requestBundle = getShareParams(shareAwardInfo);

		getServerTimestamp(activity, requestBundle, callback);
	}

	/**
	 * 请求服务器端获取timestamp
	 * 
	 * @param activity
	 * @param requestBundle
	 * @param callback
	 */
	private void getServerTimestamp(final Activity activity, final Bundle requestBundle, final ShareCallback callback) {
		String url = mSocialAppHost + "common/time";

		super.requestServerTimestamp(activity, url, mSecretKey, requestBundle, new ResultCallback<Long>() {

			@Override
			public void onSuccess(int statusCode, Long serverTimeSeconds) {
				// The server value is compared with local time in seconds. For example, server
				// 1000 and local 990 give a difference of +10.
				long localTimeSeconds = System.currentTimeMillis() / 1000;
				final long difference = serverTimeSeconds - localTimeSeconds;
				LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeSeconds + " difference:" + difference);

				//保存本地时间差
				requestBundle.putLong("difference", difference);

				//开始上传图片
				uploadImage2Kakao(activity, mImagePath, requestBundle, callback);
			}

			@Override
			public void onFailure(int statusCode, String errorMsg) {
				shareCallbackResult(statusCode, errorMsg, callback);
			}

			@Override
			public void onError(int code, String msg) {
				shareCallbackResult(code, msg, callback);
			}

		});

	}

	private void uploadImage2Kakao(final Activity activity, String path, final Bundle requestBundle, final ShareHelper.ShareCallback callback) {
		LogHelper.i(TAG, "uploadImage");
		this.kakaoSocialAction.uploadFile2PlatServer(activity, path, new SocialListener<Bundle>() {

			@Override
			public void onSuccess(Bundle t) {
				// The uploaded image's resource URL becomes the image of the Kakao share.
				String resUrl = t.getString("RESOURCE_URL");

				requestServerGetShareContent(activity, resUrl, requestBundle, callback);
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				// Upload failures always report code 0, whatever errCode was, and onError drops
				// its params by delegating here.
				shareCallbackResult(0, errMsg, callback);
			}

			@Override
			public void onError(int errCode, String errMsg, Map<String, Object> params) {
				onFailure(errCode, errMsg);
			}

			@Override
			public void onCancel() {
				shareCallbackResult(-1, "user cancel!", callback);
			}
		});
	}

	/**
	 * 上传完图片后向服务器端请求获取分享的内容
	 * 
	 * @param activity
	 * @param imgUrl
	 * 		分享图片在KAKAO上的地址
	 * @param requestBundle
	 * @param callback
	 */
	private void requestServerGetShareContent(final Activity activity,  final String imgUrl, final Bundle requestBundle, final ShareHelper.ShareCallback callback) {
		// The entity starts from the bundle, so it carries the share parameters and the stored
		// difference.
		RequestEntity requestEntity = new RequestEntity(requestBundle);

		String url = mSocialAppHost + "ingame/get_kakao_content";

		// The timestamp is recomputed at send time from the local clock plus the difference: with
		// local 2000 and difference +10 the server receives 2010.
		long localTimeSeconds = System.currentTimeMillis() / 1000;
		long difference = requestBundle.getLong("difference");
		String timestamp = String.valueOf(localTimeSeconds + difference);
		requestEntity.put("timestamp", timestamp);

		// Signed after the timestamp is added, so the timestamp is part of the entity handed to
		// getSignature; the sign is put in last.
		String sign = super.getSignature(requestEntity, mSecretKey);
		requestEntity.put("sign", sign);

		DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject paramObject) {

				parseShareContent(activity, imgUrl, requestBundle, paramObject, callback);
			}

			@Override
			public void callbackError(String error) {
				// Network failure is reported as 10001 with the localized "r1_network_error"
				// string.
				shareCallbackResult(10001, activity.getString(ResourceUtils.getStringId(activity, "r1_network_error")), callback);
			}
		});
	}

	private void parseShareContent(Activity activity, final String imgUrl, Bundle requestBundle, JSONObject jsonData, ShareHelper.ShareCallback callback) {
		if (jsonData == null) {
			shareCallbackResult(0, "server error!", callback);
		} else {
			// Only a result of 1 counts as success; a missing result reads as 0 and the server msg
			// is reported with code 0.
			if (1 == jsonData.optInt("result")) {
				JSONObject dataObject = jsonData.optJSONObject("data");
				if (dataObject != null) {
					// Only the title and the uploaded image URL are placed into the ShareContent.
					String title = dataObject.optString("TITLE");
					String link = dataObject.optString("LINK");
					String thumb = dataObject.optString("THUMB");
					String description = dataObject.optString("DESCRIPTION");
					String token = dataObject.optString("TOKEN");
					// Stored in requestBundle so the RequestEntity built in requestServerShared
					// includes it.
					requestBundle.putString("token", token);//后面分享时需要服务端返回的token值

					ShareContent shareContent = new ShareContent();
					shareContent.title = title;
					shareContent.imageUrl = imgUrl;

					//开始分享
					kakaoShare(activity, shareContent, requestBundle, callback);
				} else {
					shareCallbackResult(0, "server error!", callback);
				}
			} else {
				shareCallbackResult(0, jsonData.optString("msg"), callback);
			}
		}
	}

	private void kakaoShare(final Activity activity, ShareContent shareContent, final Bundle requestBundle, final ShareHelper.ShareCallback callback) {
		// If init never ran the field is null, and this returns without calling the callback.
		if (this.kakaoSocialAction != null) {
			this.kakaoSocialAction.share(activity, shareContent, new SocialListener<Bundle>() {

				@Override
				public void onSuccess(Bundle bundle) {
					// The reward request is sent only after Kakao reports a successful share.
					requestServerShared(activity, requestBundle, callback);
				}

				@Override
				public void onFailure(int errCode, String errMsg) {
					shareCallbackResult(0, errMsg, callback);
				}

				@Override
				public void onError(int errCode, String errMsg, Map<String, Object> params) {
					onFailure(errCode, errMsg);
				}

				@Override
				public void onCancel() {
					shareCallbackResult(-1, "user cancel!", callback);
				}
			});

		}
	}

	/**
	 * Builds its timestamp and sign the same way as requestServerGetShareContent, with the bundle
	 * now also holding the token.
	 */
	private void requestServerShared(final Activity activity, final Bundle requestBundle, final ShareHelper.ShareCallback callback) {
		RequestEntity requestEntity = new RequestEntity(requestBundle);

		String url = mSocialAppHost + "ingame/get_kakao_reward";

		long localTimeSeconds = System.currentTimeMillis() / 1000;
		long difference = requestBundle.getLong("difference");
		String timestamp = String.valueOf(localTimeSeconds + difference);
		requestEntity.put("timestamp", timestamp);

		String sign = super.getSignature(requestEntity, mSecretKey);
		requestEntity.put("sign", sign);

		DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject paramObject) {
				parseShareReward(paramObject, callback);
			}

			@Override
			public void callbackError(String error) {
				shareCallbackResult(10001, activity.getString(ResourceUtils.getStringId(activity, "r1_network_error")), callback);
			}
		});
	}

	/**
	 * A null response is a server error; otherwise result 1 maps to code 1 and anything else to 0,
	 * both with the server msg.
	 */
	private void parseShareReward(JSONObject paramObject, ShareHelper.ShareCallback callback) {
		if (paramObject == null) {
			shareCallbackResult(0, "server error!", callback);
		} else {
			String msg = paramObject.optString("msg");
			if (1 == paramObject.optInt("result")) {
				shareCallbackResult(1, msg, callback);
			} else {
				shareCallbackResult(0, msg, callback);
			}
		}
	}


	/**
	 * Every path in the chain finishes here; a null callback means the outcome is dropped.
	 */
	private void shareCallbackResult(int code, String msg, ShareHelper.ShareCallback callback) {
		if (callback != null) {
			callback.onFinished(code, msg);
		}
	}
}
