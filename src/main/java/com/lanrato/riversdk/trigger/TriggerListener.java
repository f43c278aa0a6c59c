package com.lanrato.riversdk.trigger;

import com.lanrato.riversdk.core.tca.model.Trigger;

/**
 * 触发事件的回调
 *
 */
public interface TriggerListener {

    /**
     * 规则开始执行
     * @param trigger 触发的事件
     */
    void onTriggerStart(Trigger trigger);

    /**
     * 规则执行到某个阶段失败
     * @param trigger 触发的事件
     * @param stage 规则执行的阶段
     */
    void onTriggerFailed(String trigger,
                         String stage,
                         String pluginName);
    /**
     * 规则执行完成
     * @param trigger 触发的事件
     */
    void onTriggerEnd(Trigger trigger);

}
