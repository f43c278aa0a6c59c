/*
 * Base for share handlers. It checks that a local file can be opened, builds the request bundle
 * for an award share from SDK config, the logged-in account and the award info, and validates that
 * award info. It also forwards dispose and activity results to a SocialShare delegate held in the
 * protected field delegate, which subclasses set. Failures of the file check come back through
 * FinishCallback with code 0, not as exceptions.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.social.SocialShare;
import com.lanrato.riversdk.web.BaseRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ShareHandler extends BaseRequest {

    public static final String SOCIAL_APP_HOST_KEY = "SOCIAL_APP_HOST";
    public static final String SECRET_KEY_NAME = "SECRETKEY";

    /**
     * Set by subclasses; while it is null, dispose and onActivityResult do nothing.
     */
    protected SocialShare delegate;

    /**
     * Wraps the path in a File, so a relative path resolves against the process working directory.
     */
    protected boolean checkFileExists(Activity activity, String fileUrl, FinishCallback finishCallback) {
        return checkFileExists(activity, new File(fileUrl), finishCallback);
    }

    /**
     * Returns true only if the file exists and can be opened for reading. Each false return first
     * calls finishCallback with code 0 and a message, so a caller that gets false only has to
     * stop.
     */
    private boolean checkFileExists(Activity activity, File file, FinishCallback finishCallback) {
        boolean exists = file.exists();
        boolean result = false;
        if (!exists) {
            String filePath = file.toString();
            LogHelper.e("WebRequestUtil", filePath + " does not existw!");

            finishCallback.onFinished(0, ResourceUtils.getString(activity, "r1_sdk_file_not_exists"));
            return result;
        }

        FileInputStream stream = null;
        try {
            // Opening the stream is the readability check, and finally closes it at once. A
            // directory or an unreadable file surfaces here as FileNotFoundException, with that
            // exception's message passed to the callback.
            stream = new FileInputStream(file);
            result = true;
            return result;

        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
            finishCallback.onFinished(0, exception.getMessage());

            return result;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Builds the parameters for an award share request. The timestamp is in whole Unix seconds, so
     * 1234567 ms becomes "1234".
     */
    protected android.os.Bundle buildAwardBundle(Activity activity, ShareAwardInfo awardInfo) {
        android.os.Bundle bundle = new android.os.Bundle();
        String facebookAppId = com.lanrato.riversdk.core.model.SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        String productId = com.lanrato.riversdk.core.model.SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);

        bundle.putString("appId", facebookAppId);
        bundle.putString("gameId", productId);
        bundle.putString("timestamp", timestamp);
        //登录账号
        bundle.putString("loginAccount", loginAccount);
        // The award id goes out under the key achievementId.
        bundle.putString("achievementId", awardInfo.getAwardId());
        bundle.putString("serverId", awardInfo.getServerId());
        bundle.putString("roleId", awardInfo.getRoleId());
        bundle.putString("roleName", awardInfo.getRoleName());

        return bundle;
    }

    /**
     * Throws IllegalArgumentException when awardInfo is null or any of award id, server id, role
     * id or role name is null or empty. Call it before buildAwardBundle, which reads these fields
     * without checks.
     */
    protected void validateAwardInfo(ShareAwardInfo awardInfo) {
        if ((null == awardInfo)
                || (TextUtils.isEmpty(awardInfo.getAwardId()))
                || (TextUtils.isEmpty(awardInfo.getServerId()))
                || (TextUtils.isEmpty(awardInfo.getRoleId()))
                || (TextUtils.isEmpty(awardInfo.getRoleName()))) {
            throw new IllegalArgumentException("please dont transmit empty share params");
        }
    }

    public void dispose(Context context) {
        if (delegate != null) {
            delegate.dispose(context);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Result sink for checkFileExists, which uses code 0 for failure.
     */
    public static abstract interface FinishCallback {
        public abstract void onFinished(int code, String msg);
    }
}
