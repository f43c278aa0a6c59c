/*
 * Runs Google Play sign-in and sign-out by launching GoogleActivity for a result and turning its
 * reply into AuthListener calls. auth stores the caller's listener in pendingListeners, keyed by
 * action type. It then starts the activity with request code 60000 for login or 60001 for logout.
 * onActivityResult routes those codes to the login or logout result handlers. These choose success
 * or failure by result code and look the listener up under key 0 or 1. Profile requests are
 * refused at once with code 80002.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.functions.googleplay.login.GooglePlayLoginManager;

import java.lang.ref.SoftReference;

public class GooglePlayAuthHandler extends AuthHandler{
	public static final String GOOGLE_PLAY_AUTH_TAG    = "GooglePlayAuthHandler";

	/**
	 * Soft references let an otherwise unreferenced listener be reclaimed under memory pressure.
	 * In that case getListener returns null and the result is dropped. Entries stay until a later
	 * auth of the same type replaces them or dispose clears them.
	 */
	private SparseArray<SoftReference<AuthListener<Bundle>>> pendingListeners = new SparseArray<SoftReference<AuthListener<Bundle>>>();

	public GooglePlayLoginManager loginHelper;


	public GooglePlayAuthHandler() {
		loginHelper = new GooglePlayLoginManager();
	}

	@Override
	public void init(Context context, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener) {
		// No setup happens here; the listener, if given, always receives 1.
		if (listener != null) {
			listener.onSuccess(1);
		}
	}

	@Override
	public void init(Context context) {

	}

	@Override
	public void dispose(Context context) {
		pendingListeners.clear();
	}

	@Override
	public void auth(final Activity activity, final PlatformInfo.PlatformConfig config, final int type, final AuthListener<Bundle> listener) {
		auth(activity, config, type, new Bundle(), listener);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
		LogHelper.i(GOOGLE_PLAY_AUTH_TAG, "onActivityResult");
		// Only the two request codes that startGoogleActivity uses are handled; results with other
		// codes are ignored.
		if(requestCode == 60000) {
			handleLoginResult(activity, requestCode, resultCode, data);
		}else if(requestCode == 60001) {
			handleLogoutResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void auth(Activity activity, PlatformInfo.PlatformConfig config, int type, Bundle bundle, AuthListener<Bundle> listener) {
		LogHelper.d(GOOGLE_PLAY_AUTH_TAG, "login");
		// Storing the listener before the switch means a new request replaces an earlier listener
		// under the same key. Get-profile stores nothing because it answers immediately.
		if (type != 2) {
			pendingListeners.put(type,new SoftReference<>(listener));
		}

		// 1: logout, 2: get profile, anything else: login
		switch (type) {
			case 0:
			default:
				// config must be non-null here. Its app id becomes the server client id, and its
				// ext string becomes the screen orientation.
				startGoogleActivity(activity, config.getAppId(), 60000, config.getExt());
				break;

			case 1:
				startGoogleActivity(activity, config.getAppId(), 60001, config.getExt());
				break;

			case 2:

				if (listener != null) {
					listener.onFailure(80002, "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!");
				}
				break;
		}
	}

	/**
	 * 以startActivityForResult的方式启动GoogleActivity进行登录或登出
	 * @param activity 上下文
	 */
	private void startGoogleActivity(Activity activity, String serverClientId, int requestCode, String orientation){
		Intent intent = new Intent(activity, GoogleActivity.class);
		intent.putExtra("SERVER_CLIENT_ID", serverClientId);
		intent.putExtra("REQUEST_CODE", requestCode);
		int iOrientation = 1;//竖屏
		// Orientation defaults to 1. For example, ext "0" gives 0, while "landscape" fails to
		// parse, prints the trace and keeps 1.
		if (orientation != null) {
			try {
				iOrientation = Integer.parseInt(orientation);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		intent.putExtra("SCREEN_ORIENTATION", iOrientation);
		// The request code is sent both as an extra and to startActivityForResult, so the reply
		// arrives with the same code that onActivityResult checks.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 处理登录结果
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void handleLoginResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// 30003 leads to success, 30002 to a service error and 30004 to failure; any other result
		// code calls no listener.
		switch (resultCode) {
			case 30003:
				handleLoginSuccess(activity, data);
				break;
			case 30002:
				handleLoginServiceError(activity, data);
				break;
			case 30004:
				handleLoginFailure(activity);
				break;
			default:
				break;
		}
	}

	/**
	 * 处理登出结果
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void handleLogoutResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Uses the same result codes as login, but errors report 80006 and 80007 instead of 80002
		// and 80003.
		switch (resultCode) {
			case 30003:
				handleLogoutSuccess(activity, data);
				break;
			case 30002:
				handleConnectFailure(activity, data);
				break;
			case 30004:
				handleLogoutFailure(activity);
				break;
			default:
				break;
		}
	}

	/**
	 * 处理登录服务连接失败结果
	 * @param activity
	 * @param data
	 */
	private void handleLoginServiceError(Activity activity, Intent data){
		AuthListener<Bundle> listener = getListener(0);
		if( listener != null ) {
			// A null Intent gives an empty message. When StringUtils.isEmpty accepts the message,
			// the localized connect-fail text is sent instead.
			final String msg = data == null ? "" : data.getStringExtra("msg");
			String defString = ResourceUtils.getString(activity, "r1_gp_service_connect_fail");
			listener.onFailure(80002, StringUtils.isEmpty(msg) ? defString : msg);
		}
	}

	/**
	 * 处理登出服务连接失败结果
	 * @param activity
	 * @param data
	 */
	private void handleConnectFailure(Activity activity, Intent data){
		AuthListener<Bundle> listener = getListener(1);
		if( listener != null ) {
			final String msg = data == null ? "" : data.getStringExtra("msg");
			String defString = ResourceUtils.getString(activity, "r1_gp_service_connect_fail");
			listener.onFailure(80006, StringUtils.isEmpty(msg) ? defString : msg);
		}
	}

	/**
	 * 处理登录成功结果
	 * @param activity
	 * @param data
	 */
	private void handleLoginSuccess(Activity activity, Intent data){
		AuthListener<Bundle> listener = getListener(0);
		if( listener != null ) {
			Bundle resultBundle = new Bundle();
			// Without result data, the success code is reported as a login failure with code
			// 80003.
			if (data != null) {
				String authCode = data.getStringExtra("authCode");
				String idToken = data.getStringExtra("idToken");
				String userId = data.getStringExtra("userId");

				// The three values are copied even when the extras are absent, and a localized
				// success message is added.
				resultBundle.putString("authCode", authCode);
				resultBundle.putString("idToken", idToken);
				resultBundle.putString("userId", userId);
				resultBundle.putString("msg", ResourceUtils.getString(activity,"r1_gp_login_success"));
				listener.onSuccess(resultBundle);
			} else {
				handleLoginFailure(activity);
			}
		}
	}

	/**
	 * 处理登出成功结果
	 * @param activity
	 * @param data
	 */
	private void handleLogoutSuccess(Activity activity, Intent data){
		AuthListener<Bundle> listener = getListener(1);
		if( listener != null) {
			Bundle resultBundle = new Bundle();
			// Logout success is still reported without data, as an empty Bundle.
			if (data != null) {
				final String code = data.getStringExtra("code");
				final String msg = data.getStringExtra("msg");
				resultBundle.putString("code", code);
				resultBundle.putString("msg", msg);
			}
			listener.onSuccess(resultBundle);
		}
	}

	/**
	 * 处理登录失败结果
	 * @param activity
	 */
	private void handleLoginFailure(Activity activity){
		AuthListener<Bundle> listener = getListener(0);
		if( listener != null ) {
			listener.onFailure(80003,
					ResourceUtils.getString(activity,"r1_gp_login_fail"));
		}
	}

	/**
	 * 处理登出失败结果
	 * @param activity
	 */
	private void handleLogoutFailure(Activity activity){
		AuthListener<Bundle> listener = getListener(1);
		if( listener != null ) {
			listener.onFailure(80007,
					ResourceUtils.getString(activity,"r1_gp_logout_fail"));
		}
	}

	@Override
	public String getName() {
		return "GooglePlayAuth";
	}

	private AuthListener<Bundle> getListener(int loginType) {
		// Returns null when no auth of that type was stored or the soft reference has been
		// cleared.
		SoftReference<AuthListener<Bundle>> reference = pendingListeners.get(loginType);
		if(reference == null) {
			return null ;
		}
		return reference.get();
	}
}
