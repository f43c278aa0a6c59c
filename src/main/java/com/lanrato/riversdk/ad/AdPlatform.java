package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 对接第三方广告统计平台
 * 1、初始化
 * 2、上报游戏相关key-v
 * 3、事件上报
 */
public interface AdPlatform {
    /**
     * 获取平台名称
     * @return 平台名称
     */
    public String getName();

    /**
     * 初始化
     */
    public void init(Context ctx, AdConfig config);

    /**
     * Lifecycle hooks forwarded from the host Activity. Each platform may leave them empty.
     */
    public void onCreate(Activity ctx);
    public void onStart(Activity ctx);
    public void onResume(Activity ctx);
    public void onPause(Activity ctx);
    public void onStop(Activity ctx);

    public void onDestroy(Activity ctx);


    /**
     * 上报全局K-V数据
     * @param key 平台指定key
     */
    public void addPublicData(String key, String value);

    /**
     * 获取广告统计平台SDK版本号
     */
    public String getSDKVersion();

    /**
     * 获取广告统计平台UDID
     */
    public String getUniqueId(Context ctx);

    /**
     * 更新Push Token
     */
    public void updateServerUninstallToken(Context ctx, String token);



    /**
     * 事件上报
     * @param targetEvent 事件唯一标识
     * @param eventData 事件数据
     */
    public void trackEvent(String targetEvent, Map<String, Object> eventData);

    /**
     * 事件上报
     * @param targetEvent 事件唯一标识
     * @param eventData 事件数据
     * @param callback 事件上报回调
     */
    public void trackEvent(String targetEvent, Map<String, Object> eventData, AdEventCallback callback);

}
