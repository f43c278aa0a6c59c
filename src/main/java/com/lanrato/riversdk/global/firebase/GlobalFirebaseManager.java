/*
 * Handles the global SDK's notification features: it routes a tapped push message to an in-app web
 * view or to the external browser, reports push clicks, asks the user to enable notifications, and
 * keeps the server's copy of the Firebase token current. It is a lazily created singleton built on
 * FirebaseManager, whose mFirebaseDao holds the last uploaded token in Base64 form. Token sync
 * runs in two stages. The public uploadFirebaseTokenToServer fetches the current token, encodes it
 * and compares it with the stored copy. Only when they differ does the private overload upload it.
 * Routing needs a logged-in user with a saved role id.
 */
package com.lanrato.riversdk.global.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Base64;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.manager.FirebaseManager;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.NotificationUtil;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.utils.BusinessCallUtil;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;

public class GlobalFirebaseManager extends FirebaseManager{
	
	/**
	 * Volatile so that a thread passing the unsynchronized null check in getInstance never sees a
	 * partly constructed instance.
	 */
	private volatile static GlobalFirebaseManager instance = null;
	
    private GlobalFirebaseManager() {
		super();
	}
	
    public static GlobalFirebaseManager getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (GlobalFirebaseManager.class) {
                if (instance == null) {
                	instance = new GlobalFirebaseManager();
                }
            }
        }
        return instance;
    }
    
	
    
    protected void executeRoute(Activity context, Bundle data) {
		// A null bundle does nothing. Without a login or a stored role id, a toast is shown and
		// nothing is opened.
		if (data != null) {
			if (!UserInformation.getInstance().getLoginStatus()) {
				ToastUtil.toastByResName(context, "g1_toast_login_info");
				return;
			}
			
			String roleId = GlobalLoginDao.getInstance().getRoleId(context.getApplicationContext());
			
			if (StringVerifyUtil.isEmpty(roleId)) {
				ToastUtil.toastByResName(context, "g1_toast_choose_role_info");
				return;
			}
			
			String topic = data.getString("FUNCTION_TYPE");
			String open = data.getString("FUNCTION_OPEN");
			String forwardLink = data.getString("FORWARD_LINK");
			String mUrl = data.getString("JUMP_URL");
			
			Bundle bundle = new Bundle();
			// FORWARD_LINK is the default url, so both the browser branch and the webview branch
			// open that link.
			bundle.putString("url", forwardLink);
			
			// With no FUNCTION_TYPE but a JUMP_URL, url is overwritten with JUMP_URL and the web
			// view opens it. Otherwise FUNCTION_OPEN decides: "browser" or "webview", and any
			// other value, including null, opens nothing.
			if (StringVerifyUtil.isEmpty(topic) && StringVerifyUtil.isNotEmpty(mUrl)) {
				bundle.putString("url", mUrl);
				openWebview(context, bundle);
			} else {
				if ("browser".equals(open)) {
					GlobalWebViewUtil.openBrowser(context, WebViewUtil.WebType.NOTIFICATION_FUNCTION,  bundle);
				} else if ("webview".equals(open)) {
					openWebview(context, bundle);
				}
			}
		}
	}
	
	protected void statisticNotificationClick(Context context, String firebaseToken) {
		// A local analytics event is recorded before the server report. The server call's results
		// are dropped by the empty callbacks.
		RiverDataMonitor.getInstance().trackEvent("custom_push", "firebase_push_clicked",
				"{}");
		BusinessCallUtil.statisticNotificationClick(context, firebaseToken, new ResultCallback<String>() {
			public void onSuccess(int code, String data) {

			}
			public void onError(int code,String msg) {

			}
			public void onFailure(int errorCode, String msg) {


			}
		});


	}
	
	
	public void showPermssionDialog(final Activity activity) {
		// Title, text, button label, icon and button colour are looked up by resource name, so
		// these resources must exist in the host app.
		NoticePermissionDialog.DialogParams dialogParams = new NoticePermissionDialog.DialogParams();
		dialogParams.title = activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_notice_permission_dialog_title"));
		dialogParams.content = activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_notice_permission_dialog_content"));
		dialogParams.comfirmText = activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_notice_permission_dialog_btn_text"));
		dialogParams.iconRes = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_notice_icon"));
		dialogParams.btnColor = activity.getResources().getColor(ResourceUtils.getColorId(activity, "g1_sdk_green"));
		
		NoticePermissionDialog permissionDialog = new NoticePermissionDialog(activity, dialogParams);
		// Confirm logs acceptance and opens the system notification settings. Cancel only logs the
		// rejection.
		dialogParams.onBtnClickListener = new OnBtnClickListener() {
			@Override
			public void onConfirm() {
				RiverDataMonitor.getInstance().trackEvent("custom_push",
						"accept_apply_notice_permission", "{}");
				NotificationUtil.openNotificationSettins(activity);
			}

			@Override
			public void onCancel() {
				RiverDataMonitor.getInstance().trackEvent("custom_push",
						"reject_apply_notice_permission", "{}");
			}
		};
		permissionDialog.show();
	}
	
	public void uploadFirebaseTokenToServer(final Activity activity) {
		final Context applicationContext = activity.getApplicationContext();
		FirebaseWrapper.getInstance().getInstanceId(applicationContext, new FirebaseWrapper.FirebaseCallback<String>() {
			@Override
			public void onSuccess(String token) {
				// The fresh token is encoded the same way as the stored one, so the two are
				// compared in Base64 form. An unchanged token causes no upload.
				final String newBase64Token = Base64.encode(token.getBytes());
				final String localBase64Token = mFirebaseDao.getFirebaseToken(applicationContext);
				if(!localBase64Token.equals(newBase64Token)){
					uploadFirebaseTokenToServer(applicationContext, newBase64Token);
				}
			}

			@Override
			public void onFailed(int failCode, String errorMsg) {
				LogHelper.d("FirebaseManager", errorMsg);
			}
		});
	}
	
	private void uploadFirebaseTokenToServer(final Context applicationContext, final String newBase64Token) {
		BusinessCallUtil.uploadFirebaseTokenToServer(applicationContext, newBase64Token, new ResultCallback<String>() {
			@Override
			public void onSuccess(int code, String data) {
				LogHelper.e("FirebaseManager","uploadFirebaseTokenToServer onSuccess");
				// The stored token is replaced only after the server reports success. After a
				// failed upload the old value stays, so the next call sees a difference and
				// uploads again.
				if(mFirebaseDao != null){
					mFirebaseDao.setFirebaseToken(applicationContext, newBase64Token); 
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				LogHelper.e("FirebaseManager","uploadFirebaseTokenToServer onFailure statusCode = " + errorCode + "errorMsg = " + msg);
			}
	
			@Override
			public void onError(int errorCode, String msg) {
				LogHelper.e("FirebaseManager","uploadFirebaseTokenToServer onError errorMsg = " + msg);
			}
		});
	}
	
	public void openWebview(Activity activity, Bundle bundle) {
		// Both routing branches that use the in-app view go through here with the
		// NOTIFICATION_FUNCTION web type.
		GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
	}

}
