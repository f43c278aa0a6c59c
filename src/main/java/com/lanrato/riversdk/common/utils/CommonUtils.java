/*
 * Static helpers for an Android SDK. They cover time stamps, advertising and instance ids fetched
 * by reflection, and checks of whether an Activity is still alive before UI work. They also
 * resolve cache directories (external storage first, then internal), dismiss dialogs, debounce
 * clicks, read and write the clipboard, exit the process after a delay, and convert between JSON
 * strings, maps and Bundles. The methods are independent except that getCacheDirectory chains the
 * two directory lookups and dismissDialogSafely repeats the liveness test of isValidActivity. The
 * only shared mutable state is lastClickTime, which isFastRepeatClick reads and overwrites on
 * every call.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtils {

    public static final String TAG = "CommonUtils";

    /**
     * Window for isFastRepeatClick: two calls less than 1000 ms apart count as a repeat.
     */
    private static final int DEBOUNCE_INTERVAL_MS = 1000;

    /**
     * Time of the previous isFastRepeatClick call. Starting at 0 means the first call compares the
     * current epoch time against 0, so it is never reported as a repeat.
     */
    private static long lastClickTime = 0;

    /**
     * 某个时间距离当前时间的天数
     *
     * @param timeInMilis 某个时间戳 毫秒
     * @return 相隔的天数
     */
    public static int getDaysSince(long timeInMilis) {
        // Integer division truncates toward zero. A time 36 hours ago gives 129600000 / 86400000 =
        // 1 day, and a time 12 hours in the future gives 0. Anything more than a day ahead gives a
        // negative count.
        return Long.valueOf((System.currentTimeMillis() - timeInMilis) / (24L * 60L * 60L * 1000L))
                .intValue();
    }

    /**
     * Decimal text of the current epoch milliseconds; getCurrentTimestamp below returns exactly
     * the same value.
     */
    public static final String getTimestampText() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static final String getCurrentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getEmptyText(Context context) {
        // The context is ignored and the result is always the empty string.
        return "";
    }

    public static String getAdvertisingId(Context context) {

        String advertisingId = "";
        // Google Play Service SDK
        advertisingId = getAdvertisingIdFromService(context,
                "com.google.android.gms.ads.identifier.AdvertisingIdClient");
        // Stays "" whenever the Play Services lookup fails, because getAdvertisingIdFromService
        // catches every exception.
        return advertisingId;
    }

    /**
     * The Huawei (HMS) instance id, or "" when HMS is not in the app. Reflective, so there is no
     * compile time dependency on HMS.
     */
    public static String getInstanceId(Context context) {
        try {
            Class<?> hmsInstanceId = Class.forName("com.huawei.hms.aaid.HmsInstanceId");
            // getInstance is invoked with a null receiver, as a static call, and getId is then
            // called on the returned object. A missing class, a missing method or an exception
            // thrown inside either call all land in the catch and yield "".
            Object instance = hmsInstanceId.getMethod("getInstance", Context.class).invoke(null, context);
            return (String) hmsInstanceId.getMethod("getId").invoke(instance);
        } catch (Exception e) {
            LogHelper.e(TAG, "getInstanceId HMS not available " + e.getMessage());
            return "";
        }
    }

    public static boolean isPlayTrackingEnabled(Context context) {

        Boolean desc = GoogleAdvertisingApi.isPlayTrackingEnabled(context.getApplicationContext());
        // A null answer from GoogleAdvertisingApi is treated as tracking disabled, so callers
        // always get a plain boolean.
        if (desc == null) {
            desc = false;
        }
        return desc;
    }

    private static String getAdvertisingIdFromService(Context context, String className) {

        String advertisingId = "";
        try {
            // Use reflective call then. No compile time dependency on Google Play Services
            Class.forName(className);
            // google外包的反射
            Class googlePlayApi = Class.forName(
                    "com.lanrato.riversdk.common.utils.GoogleAdvertisingApi");
            Method mothod = googlePlayApi.getDeclaredMethod("getPlayAdId", Context.class);
            // The result is cast to String; any reflective or cast failure is logged and leaves
            // advertisingId at "".
            advertisingId = (String) mothod.invoke(googlePlayApi, context.getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getAdvertisingId services not available " + e.getMessage());
        }

        return advertisingId;

    }
    public static boolean isValidActivityContext(Context context) {
        if (context == null) {
            return false;
        }

        Context actContext = null;
        // Only a MutableContextWrapper is unwrapped, by one level. A plain Activity passes
        // directly, while any other wrapper type fails the instanceof check below even if it wraps
        // an Activity.
        if (context instanceof MutableContextWrapper) {
            MutableContextWrapper cxt = (MutableContextWrapper) context;
            actContext = cxt.getBaseContext();
        } else {
            actContext = context;
        }

        return actContext instanceof Activity && isValidActivity((Activity) actContext);

    }

    /**
     * 判断当前Activity是否有效
     *
     * @param activity activity
     * @return
     */
    public static boolean isValidActivity(Activity activity) {

        boolean isValid = true;
        if (activity == null) {
            isValid = false;
            LogHelper.e(TAG, "isValidActivity Activity is null!");
            return false;
        }

        // Activity.isDestroyed exists only from API 17, so older versions can test isFinishing
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // On API 17+ the activity counts as invalid when it is either finishing or
            // destroyed.
            if (activity.isFinishing() || activity.isDestroyed()) {
                isValid = false;
                LogHelper.e(TAG,
                        "isValidActivity Activity is invalid. " + activity.toString() +
                        " isFinishing-->" + activity.isFinishing() + " isDestroyed-->"
                                + activity.isDestroyed());
            }
        } else {
            if (activity.isFinishing()) {
                isValid = false;
                LogHelper.e(TAG,
                        "isValidActivity Activity is invalid. " + activity.toString() +
                        " isFinishing-->" + activity.isFinishing());
            }
        }

        return isValid;
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also grants when the calling process of an IPC holds the
        // permission, not just this app.
        int ret = context.checkCallingOrSelfPermission(permission);
        return ret == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取手机内部缓存目录 ,//data/data/<application package>/cache<br/>
     * 注意该目录在程序被删除时也一并删除<br/>
     * 请参考 File getExternalCacheDirectory(Context context, String type)方法设计
     */
    public static File getInternalCacheDirectory(Context context, String type) {
        File file = null;
        // An empty type selects the app cache dir. Otherwise a subfolder of the files dir, not the
        // cache dir, is used: type "img" gives filesDir/img. A failed mkdirs is only logged, and
        // the File is still returned.
        if (StringUtils.isEmpty(type)) {
            file = context.getCacheDir();
        } else {
            file = new File(context.getFilesDir(), type);
        }

        if (!file.exists() && !file.mkdirs()) {
            LogHelper.e(TAG, "getInternalDirectory fail ,the reason is make directory fail !");
        }
        return file;
    }

    /**
     * 获取外部存储卡缓存目录,cache(type为空) 或者 <br/>
     * /mnt/sdcard/android/data/<application package>/xxx type
     */
    public static File getExternalCacheDirectory(Context context, String type) {
        File file = null;
        // External storage is used only when it is mounted. Otherwise the result is null, which
        // getCacheDirectory relies on to fall back to internal storage.
        if (android.os.Environment.MEDIA_MOUNTED
                .equals(android.os.Environment.getExternalStorageState())) {

            // <1> 使用SDK提供的API来获取sdcard的路径
            if (StringUtils.isEmpty(type)) {
                file = context.getExternalCacheDir();
            } else {
                file = context.getExternalFilesDir(type);
            }
            // <2> 使用android系统提供静态目录获取sdcard的路径
            if (file == null) {
                File baseDir = android.os.Environment.getExternalStorageDirectory();
                file = new File(baseDir, "Android/data/" + context.getPackageName()
                        + "/cache/" + type);
            }

            if (!file.exists() && !file.mkdirs()) {
                LogHelper
                        .e(TAG,
                                "getExternalDirectory fail ,the reason is make directory fail !");
            }

        } else {
            file = null;
            LogHelper
                    .e(TAG,
                            "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }

        return file;
    }

    /**
     * 关闭当前Activity
     *
     * @param activity
     */
    public static void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Skipping finish when already finishing avoids a second finish call on the same Activity.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 获取目录优先外部目录，如果外部目录不存在或挂载失败则获取内部目录 android 缓存文件夹
     *
     * @param context 上下文: get it from your activity or service or BroadcastReceiver
     * @param type    the name of sub-directory under cache dir ,can be null
     * @return 缓存目录
     */
    public static File getCacheDirectory(Context context, String type) {
        // External storage is tried first; internal storage is used only when the external lookup
        // returned null.
        File appCacheDir = getExternalCacheDirectory(context, type);
        if (appCacheDir == null) {
            appCacheDir = getInternalCacheDirectory(context, type);
        }
        if (appCacheDir == null) {
            LogHelper.e(TAG,
                    "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            // Either source may hand back a directory that does not exist yet, so creation is
            // attempted again. Failure is only logged, and the File is returned regardless.
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                LogHelper
                        .e(TAG,
                                "getCacheDirectory fail ,the reason is make directory fail !");
            }
        }
        return appCacheDir;
    }

    public static void dismissDialogSafely(Dialog dialog) {
        // Null or hidden dialogs need no work.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // The cast requires the dialog context to be a ContextWrapper, otherwise
        // ClassCastException is thrown. One level is unwrapped to reach the hosting Activity.
        Context dialogContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
        if (dialogContext instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Activity activity = (Activity) dialogContext;
                // As in isValidActivity, either finishing or destroyed skips the dismiss here.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                } else {
                    dismissDialog(dialog);
                }
            } else {
                if (((Activity) dialogContext).isFinishing()) {
                    return;
                } else {
                    dismissDialog(dialog);
                }
            }
        } else {
            // Dialogs whose base context is not an Activity are dismissed without any liveness
            // check.
            dismissDialog(dialog);
        }
    }

    private static void dismissDialog(Dialog dialog) {
        // Any Exception from dismiss is swallowed, so callers of dismissDialogSafely never see it.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // failures while dismissing are ignored
        }
    }

    public static boolean isFastRepeatClick() {
        long currentTime = System.currentTimeMillis();
        // Calls at 5000 and 5600 ms give 600 < 1000, so the second is a repeat. lastClickTime is
        // updated even on a repeat, so calls every 800 ms keep being reported as repeats.
        boolean isFastClick = (currentTime - lastClickTime) < DEBOUNCE_INTERVAL_MS;
        lastClickTime = currentTime;
        return isFastClick;
    }

    /**
     * 将文字复制到剪帖板
     *
     * @param context
     * @param text
     */
    public static void copyToClipboard(Context context, String text) {
        // Null or empty text leaves the clipboard unchanged.
        if (StringUtils.isNotEmpty(text)) {
            // API 11 added android.content.ClipboardManager; older versions fall back to
            // android.text.ClipboardManager.setText.
            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext()
                        .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text label", text));
            } else {

                android.text.ClipboardManager clipboard =
                        (android.text.ClipboardManager) context.getApplicationContext()
                                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);

                clipboard.setText(text);
            }
        }
    }

    // 退出游戏
    public static void exitAppDelayed() {

        // The wait runs on a TaskExecutor thread, so the caller returns at once. After 1500 ms the
        // process exits, and the finally block makes the exit happen even if the sleep is
        // interrupted.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    System.exit(0);
                }
            }
        });

    }

    /**
     * json到map的转换
     *
     * @param json
     * @return
     */
    public static Map<String, String> jsonToMap(String json) {

        Map<String, String> maps = new HashMap<>();
        // Null or empty input returns an empty map rather than null.
        if (StringUtils.isEmpty(json)) {
            LogHelper.w(TAG, "the jsonString is null!");
            return maps;
        } else {

            try {
                JSONObject object = new JSONObject(json);
                Iterator iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    // optString turns every value into text: {"a":1,"b":{"c":2}} gives a="1" and
                    // b="{\"c\":2}".
                    String value = object.optString(key);
                    maps.put(key, value);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure any entries already added are cleared, so the result holds
                // all keys or none.
                maps.clear();
            }
            return maps;
        }

    }

    /**
     * map到json的转换
     *
     * @param maps
     * @return
     */
    public static String mapToJson(Map<String, String> maps) {

        // A null or empty map yields "" rather than "{}".
        if (maps == null || maps.size() == 0) {
            return "";
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                for (Object key : maps.keySet()) {
                    String paramsKey = key.toString();
                    // A null value is stored as the four-character string "null", not as JSON
                    // null.
                    String paramsValue = maps.get(key) == null ? "null" : maps.get(key);
                    jsonObject.put(paramsKey, paramsValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If put throws partway through, the entries added so far are still returned.
            return jsonObject.toString();

        }
    }

    /**
     * bundle转json
     *
     * @param bundleParams
     * @return
     */
    public static String bundleToJson(Bundle bundleParams) {

        // A null or empty Bundle yields "" rather than "{}".
        if (bundleParams == null || bundleParams.size() == 0) {
            return "";
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                for (Object key : bundleParams.keySet()) {
                    String paramsKey = key.toString();
                    // Every value is stored through toString, so an int 5 becomes "5", and a null
                    // value becomes the string "null".
                    String paramsValue = bundleParams.get(paramsKey) == null ? "null" :
                            bundleParams.get(paramsKey).toString();
                    jsonObject.put(paramsKey, paramsValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();

        }
    }

    /**
     * 获取复制文本
     * @param context
     * @return
     */
    public static String getClipboardText(Context context) {
        String clipboardStr="";
        // Unlike copyToClipboard, this uses the passed context directly rather than its
        // application context.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = clipboardManager.getPrimaryClip();
        // Only the first clip item is read, and only when it carries text; a clip holding an
        // intent or a URI yields "".
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null && item.getText() != null) {
                clipboardStr = item.getText().toString();
            }
        }
        return clipboardStr;
    }

}
