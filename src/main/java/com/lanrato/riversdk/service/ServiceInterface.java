/*
 * Contract for a service that the dispatcher runs against a server reply. Its API position selects
 * the request, isActivated decides from the reply whether it runs, and runOnMainThread picks the
 * thread.
 */
package com.lanrato.riversdk.service;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * 服务接口
 */
public interface ServiceInterface<T> {

    /**
     * API 参数位置
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ApiPositionType {
        /**
         * Values for getPosition, which the dispatcher compares with the request's apiPosition.
         */
        int ONE = 1;
        int TWO = 2;
    }

    /**
     * 服务优先级
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ServiceRank {
        /**
         * JsonServiceBase returns ZERO by default.
         */
        int NEGATIVE_ONE = -1;
        int ZERO = 0;
        int TWO = 2;
        int THREE = 3;
    }

    /**
     * 服务对应的API位置
     */
    int getPosition();

    /**
     * 作为服务标识
     * 用于打印跟踪，查看各服务执行情况
     */
    String getName();

    /**
     * 服务启动的优先级
     */
    int getPriority();

    /**
     * 服务中的操作是否需要在主线程中执行
     */
    boolean runOnMainThread();

    /**
     * 对应的服务是否被激活
     * @param data 根据接口返回的数据，判断对应的服务是否被激活
     */
    boolean isActivated(JSONObject data);

    /**
     * 服务执行的具体方法
     * @param data 活动接口数据
     * @param t 给服务传递对象，便于服务处理逻辑
     */
    void run(Context context, JSONObject data, T t);

}
