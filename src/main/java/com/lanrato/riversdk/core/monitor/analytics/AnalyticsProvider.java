package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsTarget;

/**
 * 用于提供各个三方数据上报的实现类
 */
public final class AnalyticsProvider {
    /**
     * appsFlyer 数据上报对象
     */
    public static final AnalyticsTarget APPSFLYER = new AppsFlyerAnalytics();

    /**
     * firebase 数据上报对象
     */
    public static final AnalyticsTarget FIREBASE = new FirebaseAnalytics();

    /**
     * adjust 数据上报对象
     */
    public static final AnalyticsTarget ADJUST = new AdjustAnalytics();

    /**
     * adjust 提供给游戏的上报对象
     */
    public static final AnalyticsTarget ADJUST_FOR_GAME = new AdjustForGameAnalytics();


}
