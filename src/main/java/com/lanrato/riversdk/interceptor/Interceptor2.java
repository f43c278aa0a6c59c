package com.lanrato.riversdk.interceptor;

import android.content.Context;

import com.lanrato.riversdk.action.Action;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.trigger.TriggerCallback;

/**
 * 拦截器
 *
 */
public interface Interceptor2 {

    /**
     * 拦截的处理
     *
     * @param context 上下文对象
     * @param trigger 触发器对象
     * @param action  TCA的Action对象
     * @param callback TCA的回调接口
     */
    void intercept(Context context, Trigger trigger, Action action, TriggerCallback callback);

}
