/*
 * A DataMap for the channel config that retries missing entries. When getStringData finds no value
 * for one of the IMPORTANT_CONFIG keys, it runs SDKParamsIniter.initSdkConfig on itself and reads
 * the key once more.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 主接口配置参数Map
 */
public class SDKConfigDataMap extends DataMap {
    private static final String TAG = "SDKConfigDataMap";
    private static final long serialVersionUID = 1L;

    /**
     * Only keys in this set trigger the reload; an empty read of any other key simply returns the
     * empty value.
     */
    public static final Set<String> IMPORTANT_CONFIG = new HashSet<String>();

    static {
        // 初始化其他对应的配置
        IMPORTANT_CONFIG.add(SDKConfigKey.APPFLYER_KEY); // AF 的 app_key
        IMPORTANT_CONFIG.add(SDKConfigKey.PRODUCTID); // 产品ID
        IMPORTANT_CONFIG.add(SDKConfigKey.GAMECODE); // 游戏编码
        IMPORTANT_CONFIG.add(SDKConfigKey.PTCODE); // 发行方式编号
        IMPORTANT_CONFIG.add(SDKConfigKey.FACEBOOK_APP_ID); // Face book的appId
        IMPORTANT_CONFIG.add(SDKConfigKey.SECRETKEY); // 日志签名key
        IMPORTANT_CONFIG.add(SDKConfigKey.GOOGLE_API_KEY);
        IMPORTANT_CONFIG.add(SDKConfigKey.ONESTORE_APPID);
        IMPORTANT_CONFIG.add(SDKConfigKey.ONESTORE_API_KEY);
    }

    public SDKConfigDataMap(int capacity) {
        super(capacity);
    }

    @Override
    public String getStringData(String key) {
        String value = super.getStringData(key);

        if(StringUtils.isEmpty(value)){
            if(IMPORTANT_CONFIG.contains(key)){ // 如果是需要的配置，尝试重新初始化数据
                // Reloads every config key into this same map. If the resource is still missing,
                // the second read stays empty, and each later empty read of that key repeats the
                // full reload.
                SDKParamsIniter.initSdkConfig(this);

                value = super.getStringData(key);
            }
        }
        return value;
    }

}
