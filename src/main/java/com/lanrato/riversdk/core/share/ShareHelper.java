/*
 * Shared helpers for the platform share classes, built on WebRequestUtil. They define the Bundle
 * key names used to pass host and key, and the ShareCallback through which a share result travels.
 * A file check reports its failures through that callback with status 0. Request parameters for a
 * reward share are built from SDK config, the logged-in account, the current time in seconds and
 * the ShareAwardInfo fields, and a separate check rejects missing fields.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ShareHelper extends WebRequestUtil {
    /**
     * Keys for the init Bundle that the Kakao and Twitter branches of ShareAction fill with the
     * award host and secret key.
     */
    public static final String SOCIAL_APP_HOST = "SOCIAL_APP_HOST";
    public static final String SECRETKEY = "SECRETKEY";

    /**
     * ShareAction forwards status and msg unchanged as onResult(status, {"msg": msg}).
     */
    public interface ShareCallback {
        void onFinished(int status, String msg);
    }

    /**
     * 确认权限
     */
    protected boolean hasStoragePermission(Activity activity, String filePath, ShareCallback callback) {
        boolean hasPermission = true;
        File file = new File(filePath);

        if (!file.exists()) {
            LogHelper.e("WebRequestUtil", filePath + " is not exists!");
            hasPermission = false;
            callback.onFinished(0, activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_file_not_exists")));
        } else {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                hasPermission = false;
                callback.onFinished(0, e.getMessage());
            } finally {
                // A failure to close is ignored, since the file was already opened and the check
                // passed.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return hasPermission;
    }

    /**
     * 带奖励的公共分享参数
     *
     * @param shareAwardInfo 带奖励的分享
     */
    protected Bundle getShareParams(ShareAwardInfo shareAwardInfo) {
        Bundle map = new Bundle();
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // Seconds, not milliseconds: 1234567890123 ms becomes "1234567890".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        map.putString("appId", appId);
        map.putString("gameId", productId);
        map.putString("timestamp", timestamp);
        map.putString("loginAccount", loginAccount);

        // The award id is sent under the key "achievementId".
        map.putString("achievementId", shareAwardInfo.getAwardId());
        map.putString("serverId", shareAwardInfo.getServerId());
        map.putString("roleId", shareAwardInfo.getRoleId());
        map.putString("roleName", shareAwardInfo.getRoleName());

        return map;
    }

    /**
     * 检查分享参数
     *
     * @param shareAwardInfo 带奖励的分享
     */
    protected void checkShareParams(ShareAwardInfo shareAwardInfo) {
        // Throws instead of using a callback; each of the four fields must be neither null nor "".
        if (shareAwardInfo == null
                || TextUtils.isEmpty(shareAwardInfo.getAwardId())
                || TextUtils.isEmpty(shareAwardInfo.getServerId())
                || TextUtils.isEmpty(shareAwardInfo.getRoleId())
                || TextUtils.isEmpty(shareAwardInfo.getRoleName())) {
            throw new IllegalArgumentException("please dont transmit empty share params");
        }
    }
}
