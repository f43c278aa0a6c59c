package com.lanrato.riversdk.score;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.List;

/**
 * @Description: 计算得分插件
 */
public interface ScorePlugin {

    /**
     * 插件的名称
     */
    String getName();

    /**
     * 插件的优先级
     */
    int getPriority();

    /**
     * 是否激活该插件
     */
    boolean isActivated();

    /**
     * 插件的主体
     */
    void execute(List<ConnectInfo> infos);
}
