/*
 * Fills a DataMap with config values. For each constant that ConstantUtils returns for
 * SDKConfigKey, it looks up the string resource named by the constant's value and stores any
 * non-empty result under that same value. The method is static synchronized, so concurrent
 * reloads, such as those from SDKConfigDataMap and SDKInformation, run one at a time.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ConstantUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Map;

public class SDKParamsIniter {

    public static synchronized void initSdkConfig(DataMap miscellaneousMap) {
        LogHelper.d("SDKParamsIniter", "initSDKConfig");
        Context context = RiverSDKApplicationProxy.getApplication();
        // Falls back to the current activity when no application is set; if both are null, every
        // lookup fails inside readStringResource and nothing is stored.
        if(context == null) {
            context = RiverSDKApplicationProxy.getCurrentActivity();
        }

        String meta;
        Map<String, String> keyConstants = ConstantUtils.getConstants("com.lanrato.riversdk.core.model.SDKConfigKey");
        String value ;
        for (String key : keyConstants.keySet()) {
            meta = keyConstants.get(key);
            value = readStringResource(context, meta);
            // Empty results are skipped, so a missing resource never clears a value already in the
            // map.
            if (!TextUtils.isEmpty(value)) {
                // 配置中含有密钥，日志中不输出值
                LogHelper.i("SDKConfig", key + " loaded");
                miscellaneousMap.putData(meta, value);
            }
        }
    }

    private static String readStringResource(Context context, String key) {
        String result = "";
        try {
            // Any failure here, such as an unknown resource name or a null context, is caught and
            // yields "".
            result = context.getString(ResourceUtils.getStringId(context, key));
        } catch (Exception e) {

        }
        return result;
    }

}
