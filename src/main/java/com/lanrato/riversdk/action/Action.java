package com.lanrato.riversdk.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.tca.model.Trigger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * A server-configured task bound to a startup stage, parsed from JSON and run when a Trigger
 * fires.
 */
public interface Action<T> {

    /**
     * Stage constants are kept only in source; at runtime getStage returns plain ints 1 or 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StageType {
        // init方法被调用之后 触发
        int STAGE_PRE_INIT = 1;
        // init成功回调之后 触发
        int STAGE_POST_INIT = 2;

    }

    /**
     * 指定该Action 执行的阶段
     */
    @StageType
    int getStage();

    /**
     * 判断生效只需要激活1次,还是每次都会被激活.比如清除了某类数据只触发1次，但如果是流程触发，那么只要该流程触发就会触发该action，需要用于记录触发流程
     * @return true 表示可多次激活
     */
    boolean isRepeatable();

    /**
     * 是否在子线程中执行
     * @return false 主线程执行，true 子线程执行
     */
    boolean runOnThread();

    /**
     * Action 标示名称
     * @return not be null
     */
    String getTag();

    /**
     * 判断当前Action是否被激活，已经激活永远是true
     * @return true/false
     */
    boolean isActivated();

    /**
     * 解析服务器返回的Action包含的json参数
     */
    void parseParams(int stage, JSONObject data, T JobParameters);

    /**
     * Receives the application Context rather than an Activity, so it may be kept beyond any
     * single screen.
     */
    void init(Context appContext);

    /**
     * 执行指定的Action任务
     * @param trigger 事件触发器
     */
    void process(Context context, Trigger trigger);


    /**
     * 获取参数
     */
    Bundle getRequestParams(T jobParameters);
}
