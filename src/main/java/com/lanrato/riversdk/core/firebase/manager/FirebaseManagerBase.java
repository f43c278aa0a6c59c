/*
 * Abstract base that caches push-notification extras until role data arrives, paces requests for
 * notification permission and decides when to upload an encoded Firebase token. Each instance
 * subscribes to four event bus topics while it is constructed. Logout and account switch clear the
 * cached token, login runs the login hooks and a delayed permission check, and a token event
 * forwards the token to uploadFirebaseToken. Notification extras go from handleNotificationIntent
 * into LocalStore as JSON; onRoleDataReceived later rebuilds a Bundle for handleBundle, while
 * handleNewIntent passes a fresh intent's extras straight through. Subclasses supply the UI and
 * network steps through the abstract hooks.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncodeUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.eventbus.ISubscriber;
import com.lanrato.riversdk.core.eventbus.RiverEventBus;
import com.lanrato.riversdk.core.eventbus.model.SDKEvent;
import com.lanrato.riversdk.core.eventbus.model.ThreadMode;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.util.NotificationSettingsHelper;
import com.lanrato.riversdk.push.LocalStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 包括：通知数据的缓存与处理、通知权限请求、Firebase token 的上传
 **/
public abstract class FirebaseManagerBase {
    protected static final String TAG = "FirebaseManager";
    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";
    public static final String EXTRA_SEND_ID = "SEND_ID";
    public static final String ACTION_SHARE_FB = "fb_share";
    public static final String ACTION_SOCIAL_FB = "fb_social";
    public static final String ACTION_OPEN_WINDOW = "open_window";
    public static final String ACTION_HIDE_WINDOW = "hide_window";
    public static final String FLOAT_LAYER_HIDE_LABEL = "隐藏浮层";
    public static final String FLOAT_LAYER_SHOW_LABEL = "打开浮层";
    public static final String TYPE_WEBVIEW = "webview";
    public static final String TYPE_BROWSER = "browser";

    protected RoleData roleData;
    protected LocalStore localStore = LocalStore.getInstance();
    protected Gson gson = GsonUtil.getGson();

    {
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(ThreadMode.POSTING, "LOGOUT", true, false, 0L, false) {
            @Override
            public void onReceive(SDKEvent sdkEvent) {
                if (sdkEvent.getCode() == 1) {
                    clearLoginCache();
                }
            }
        });

        RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(ThreadMode.POSTING, "SWITCH_ACCOUNT", true, false, 0L, false) {
            @Override
            public void onReceive(SDKEvent sdkEvent) {
                if (sdkEvent.getCode() == 1) {
                    clearLoginCache();
                }
            }
        });

        /**
         * 登录成功后延迟检查通知权限
         */
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(ThreadMode.BACKGROUND, "LOGIN", true, false, 0L, false) {
            @Override
            public void onReceive(SDKEvent sdkEvent) {
                if (sdkEvent.getCode() != 1) {
                    return;
                }

                // onLoginSuccess and onAttach receive the current activity as is, with no validity
                // check.
                final Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                onLoginSuccess(activity);
                onAttach(activity);

                // After 1500 ms the current activity is looked up again instead of reusing the one
                // captured above, since the foreground activity may have changed.
                TaskExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onActivityReady(RiverSDKApplicationProxy.getCurrentActivity());
                    }
                }, 1500);
            }
        });

        RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(ThreadMode.BACKGROUND, "UPLOAD_FIREBASE_TOKEN", true, false, 0L, false) {
            @Override
            public void onReceive(SDKEvent sdkEvent) {
                if (sdkEvent.getCode() != 1) {
                    return;
                }
                final Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                // onLoginSuccess runs for every token event with code 1, even when the token is
                // missing or empty and no upload follows.
                onLoginSuccess(activity);
                Map<String, Object> map = sdkEvent.getParams();
                final String firebaseToken = (String) map.get("firebaseToken");
                if (firebaseToken != null && !firebaseToken.isEmpty()) {
                    uploadFirebaseToken(firebaseToken, activity);
                }
            }
        });
    }

    private void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }


    /**
     * 处理通知携带的数据：有角色数据且已登录时回调 onBundleReceived，之后清除缓存的通知数据
     */
    protected void handleBundle(final Activity activity, Bundle bundle) {
        if (null == bundle) {
            return;
        }
        if (roleData != null && UserInfoStore.getInstance().isLoggedIn()) {
            onBundleReceived(activity, bundle);
        }

        //清除缓存的通知数据
        localStore.saveNotificationData(activity.getApplicationContext(), "");
    }

    /**
     * No-op hook, called on login right after onLoginSuccess; subclasses may override it.
     */
    public void onAttach(Context activity) {
        return;
    }

    /**
     * Request notification permission
     * <p>
     * 通知权限未开启时：
     * 1. 从未弹出过，则弹出权限请求弹框
     * 2. 已弹出不超过3次，距离上次弹出超过7天，则再次弹出
     * 3. 已弹出超过3次，距离上次弹出超过30天，则再次弹出
     */
    public void onActivityReady(Activity activity) {
        String showNotificationDialog = SDKInformation.getInstance().getRiverSdkSettings(activity).getShowNotificationDialog();

        // "0" 表示不弹出权限请求
        if ("0".equals(showNotificationDialog)) {
            return;
        }

        if (!CommonUtils.isValidActivity(activity)) {
            LogHelper.e(TAG, "checkPermissionStatusInterGame activity[" + activity + "] is invalid!!");
            return;
        }

        LogHelper.d(TAG, "checkPermissionStatusInterGame");

        if (NotificationSettingsHelper.isNotificationEnabled(activity.getApplicationContext())) {
            /**
             * 如果本地有权限
             */
            // 清除弹框记录
            localStore.savePromptCount(activity.getApplicationContext(), 0);
            return;
        }

        long curTime = System.currentTimeMillis();
        long lastPromptTime = localStore.getLastPromptTime(activity.getApplicationContext());
        int promptCount = localStore.getPromptCount(activity.getApplicationContext());

        /**
         * 从未弹出过，则弹出权限请求弹框
         */
        if (promptCount == 0) {
            recordPermissionPrompt(activity);
        } else if (promptCount > 3) {
            /**
             * 如果距离上次请求权限的时间已经超过一个月，则可以再弹框一次
             */
            if (curTime - lastPromptTime > 30 * 24 * 60 * 60 * 1000L) {
                recordPermissionPrompt(activity);
            }
        } else {
            // 距离上次请求权限的时间是否超过7天
            if (curTime - lastPromptTime > 7 * 24 * 60 * 60 * 1000L) {
                recordPermissionPrompt(activity);
            }
        }
    }

    /**
     * Calls the subclass hook first, then stores the current time and the stored count plus one,
     * read back from LocalStore; the next onActivityReady decision depends on these two values.
     */
    private void recordPermissionPrompt(Activity activity) {
        onNoticeShown(activity);
        long curTime = System.currentTimeMillis();
        localStore.savePromptTime(activity.getApplicationContext(), curTime);// 记录授权提示时间
        int promptCount =localStore.getPromptCount(activity.getApplicationContext()) + 1;
        localStore.savePromptCount(activity.getApplicationContext(), promptCount); // 记录授权提示次数
    }

    public abstract void onLoginSuccess(Activity activity);

    public abstract void onNoticeShown(Activity activity);

    /**
     * Handles an ACTION_OPEN_GAME_ACTIVITY intent and caches its string extras as notification data
     *
     * @param activity
     * @param intent
     */
    public void handleNotificationIntent(Context activity, Intent intent) {
        LogHelper.d(TAG, "onCreate");
        if (!ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            return;
        }
        if (null == intent.getExtras()) {
            return;
        }
        Bundle bundle = intent.getExtras();
        Map<String, String> map = new HashMap<>();
        // Only String extras are kept. A bundle with no String extras still serializes to "{}",
        // which is stored and still triggers onPushTokenAvailable.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            LogHelper.d(TAG, "onCreate intent key:" + key + ",value:" + value);
            if (value instanceof String) {
                map.put(key, (String) value);
            }
        }
        String notificationData = null;
        try {
            String json = gson.toJson(map);
            LogHelper.d(TAG, "onCreate notification data=" + json);
            notificationData = json;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //store notification bundle data
        if (StringUtils.isNotEmpty(notificationData)) {
            localStore.saveNotificationData(activity, notificationData);
            // sendId is null when the extras hold no String under SEND_ID.
            onPushTokenAvailable(activity, bundle.getString(EXTRA_SEND_ID));
        }
    }

    /**
     * roleData is set first so that handleBundle's role-data check can pass. The cached JSON is
     * parsed back into a flat map and rebuilt as a Bundle of strings; if parsing fails or yields
     * null, the method returns and the cache stays in place.
     */
    public void onRoleDataReceived(final Activity activity, RoleData roleData) {
        setRoleData(roleData);
        String notificationData = localStore.getCachedNotificationData(activity.getApplicationContext());
        LogHelper.d(TAG, "onReportServerCode:data=" + notificationData);
        if (!TextUtils.isEmpty(notificationData)) {
            Map<String, String> map = null;
            try {
                map = gson.fromJson(notificationData, new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map == null) {
                return;
            }
            Bundle bundle = new Bundle();
            for (String key : map.keySet()) {
                bundle.putString(key, map.get(key));
            }

            handleBundle(activity, bundle);
        }
    }



    /**
     * Handles an intent delivered to a running activity. Its extras go to onPushTokenAvailable and
     * then to handleBundle without being cached first; a null intent is ignored.
     */
    public void handleNewIntent(Activity activity,Intent intent) {
        LogHelper.d(TAG, "onNewIntent action:" + (intent == null ? "null" : intent.getAction()));
        if (null != intent && ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())
                && null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            onPushTokenAvailable(activity,bundle.getString(EXTRA_SEND_ID));
            handleBundle(activity, bundle);
        }
    }


    /**
     * 退出登录或切换账号时，清空缓存的 Firebase token
     */
    public void clearLoginCache() {
        // Replaces the stored encoded token that uploadFirebaseToken compares against, so after a
        // logout or account switch the next comparison sees a changed value and uploads again.
        localStore.saveFirebaseToken(RiverSDKApplicationProxy.getApplication(), "");
    }


    /**
     * 编码 Firebase token，与本地缓存的不同时上传
     */
    public void uploadFirebaseToken(String firebaseToken, Context applicationContext) {
        LogHelper.d(TAG, "Firebase token=$token");
        // The comparison and onUploadToken both use this encoded form, never the raw token. This
        // method only reads the cached value and does not save the new one.
        String hashedToken = EncodeUtils.encode(firebaseToken.getBytes());
        // 判断 FirebaseToken 是否更新，更新则上传
        if (!localStore.getFirebaseToken(applicationContext).equals(hashedToken)) {
            onUploadToken(applicationContext, hashedToken);
        }
    }

    /**
     * Receives the encoded token, and only when it differs from the cached value.
     */
    protected abstract void onUploadToken(Context applicationContext, String hashedToken);

    /**
     * 处理通知中携带的 SEND_ID
     *
     * @param activity
     * @param sendId
     */
    protected abstract void onPushTokenAvailable(Context activity, String sendId);


    /**
     * Called from handleBundle only when role data is set and the user is logged in.
     */
    protected abstract void onBundleReceived(Activity activity, Bundle bundle);
}
