/*
 * Drives push-notification handling for the game: it decides when to show the
 * notification-permission prompt, captures data from a notification tap and routes the player to
 * the page it names. Subclasses supply the prompt, click reporting, token upload and the routing
 * itself through the abstract methods. When the game starts from a tap, onCreate saves the String
 * extras as JSON through FirebaseDao, and onReportServerCode later reads them back and routes.
 * When a tap reaches a running activity, onNewIntent routes at once. Routing clears the saved
 * data, so a stored notification is acted on once.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.util.NotificationSettingsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseManager {

    protected static final String TAG = "FirebaseManager";
    /**
     * 86,400,000 ms. The product fits in an int before widening to long, and the week and month
     * spans below multiply it as a long.
     */
    private static final long TIME_ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000;

    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";
    public static final String SEND_ID = "SEND_ID";

    public static final String OPEN_WINDOW_STR = "打开浮层";
    public static final String HIDE_WINDOW_STR = "隐藏浮层";

    public static final String OPEN_BROWSER = "browser";
    public static final String OPEN_WINDOW = "open_window";
    public static final String HIDE_WINDOW = "hide_window";
    public static final String FB_SOCIAL = "fb_social";
    public static final String FB_SHARE = "fb_share";
    public static final String OPEN_WEBVIEW = "webview";


    protected FirebaseDao mFirebaseDao = FirebaseDao.getInstance();
    protected Gson mGson = new Gson();




    /** 上报PID点击数据 */
    protected abstract void statisticNotificationClick(Context context, String sendId);

    /** 权限提示弹窗 */
    public abstract void showPermssionDialog(Activity activity);

    /** 上传设备token */
    public abstract void uploadFirebaseTokenToServer(Activity activity);

    /**
     * Opens the page described by the notification extras; it is called only from handleRoute,
     * which clears the saved data afterward.
     */
    protected abstract void executeRoute(Activity activity, Bundle bundle);

    /**
     * 检测是否弹窗
     * 如果push通知被关闭了，根据已弹出次数，间隔一周或一个月触发权限弹窗
     */
    public void checkPermissionStatusInterGame(Activity activity) {
        LogHelper.d(TAG, "checkPermissionStatusInterGame");

        // Enabling notifications resets the show count, so a later disable starts the schedule
        // over with an immediate prompt.
        boolean isOpen = NotificationSettingsHelper.isNotificationEnabled(activity.getApplicationContext());
        if (isOpen) {
            mFirebaseDao.setLastShowPermissionDialogCount(activity.getApplicationContext(), 0);
        } else {
            long curTime = System.currentTimeMillis();
            long lastShowTime = mFirebaseDao.getLastShowPermissionDialogTime(activity.getApplicationContext());
            long TIME_ONE_WEEK_MILLISECOND = TIME_ONE_DAY_MILLISECOND * 7;

            int count = mFirebaseDao.getLastShowPermissionDialogCount(activity.getApplicationContext());
            // Schedule by the number of earlier prompts: 0 shows now, 1 to 3 need more than 7 days
            // since the last prompt, and more than 3 need more than 30 days. Each prompt adds one,
            // so a user who never enables notifications sees the first prompt at once, three more
            // a week apart, then one a month.
            if (count == 0) { //第一次
                handleShowPermissionDialog(activity);
            } else if (count > 3) { //超过3次
                long TIME_ONE_MONTH_MILLISECOND = TIME_ONE_DAY_MILLISECOND * 30;
                if (curTime - lastShowTime > TIME_ONE_MONTH_MILLISECOND) {  //一个月
                    handleShowPermissionDialog(activity);
                }
            } else { //1到3次
                if (curTime - lastShowTime > TIME_ONE_WEEK_MILLISECOND) { //一周
                    handleShowPermissionDialog(activity);
                }
            }
        }

    }

    /**
     * Shows the prompt, then records the current time and increments the stored count that
     * checkPermissionStatusInterGame reads; a count of 2, for example, becomes 3.
     */
    private void handleShowPermissionDialog(Activity activity){
        showPermssionDialog(activity);
        long curTime = System.currentTimeMillis();
        mFirebaseDao.setLastShowPermissionDialogTime(activity.getApplicationContext(), curTime);

        int count = mFirebaseDao.getLastShowPermissionDialogCount(activity.getApplicationContext());
        mFirebaseDao.setLastShowPermissionDialogCount(activity.getApplicationContext(), ++count);
    }

    public void onCreate(Context context, Intent intent) {
        LogHelper.d(TAG, "onCreate");

        //点击推送进入游戏时，解析数据，存储下来
        if (intent != null && ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                String data = null;
                Map<String, String> map = new HashMap<>();
                // Only String extras are kept; other types are logged but dropped, so they are
                // missing when the saved data is replayed.
                for (String key : bundle.keySet()) {
                    Object objValue = bundle.get(key);
                    LogHelper.d(TAG, "onCreate intent key:" + key + ",value:" + objValue);
                    if (objValue instanceof String) {
                        map.put(key, (String) objValue);
                    }
                }

                try {
                    data = mGson.toJson(map);
                    LogHelper.d(TAG, "onCreate notification data=" + data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Gson turns an empty map into "{}", so any tap with an extras Bundle is saved and
                // reported; data stays null only if serialization threw.
                if (StringVerifyUtil.isNotEmpty(data)) {
                    mFirebaseDao.setNotificationData(context, data);
                    String sendId = bundle.getString(SEND_ID);
                    statisticNotificationClick(context, sendId);
                }
            }
        }
    }

    /**
     * 本地保存有推送数据时，跳转指定页面
     */
    public void onReportServerCode(Activity activity) {

        String data = mFirebaseDao.getNotificationData(activity.getApplicationContext());
        LogHelper.d(TAG, "onReportServerCode:data=" + data);

        if (!TextUtils.isEmpty(data)) {

            Map<String, String> map = null;
            try {
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                map = mGson.fromJson(data, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (map != null) {
                // Values are copied back with putString, so the rebuilt Bundle carries the String
                // extras that onCreate saved.
                Bundle bundle = new Bundle();

                for (String key : map.keySet()) {
                    String objValue = map.get(key);
                    bundle.putString(key, objValue);
                }


                handleRoute(activity, bundle);

            }
        }
    }

    /**
     * 收到push时，上报点击数据并跳转到指定页面
     */
    public void onNewIntent(Activity activity, Intent intent) {

        final String action = intent == null ? "null" : intent.getAction();
        LogHelper.d(TAG, "onNewIntent action:" + action);

        if (intent != null && ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {

            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                // Unlike onCreate, nothing is saved here: the click is reported and the route runs
                // straight from the intent's extras.
                String sendId = bundle.getString(SEND_ID);
                statisticNotificationClick(activity.getApplicationContext(), sendId);
                //路由指定页面
                handleRoute(activity, bundle);
            }
        }
    }

    /**
     * Runs the subclass route, then overwrites the saved notification data with an empty string so
     * onReportServerCode skips it on later calls; a null bundle does neither.
     */
    protected void handleRoute(Activity activity, Bundle bundle) {
        if (bundle != null) {
            //路由指定页面
            executeRoute(activity, bundle);
            // 清空缓存的数据
            mFirebaseDao.setNotificationData(activity.getApplicationContext(), "");
        }
    }

}
