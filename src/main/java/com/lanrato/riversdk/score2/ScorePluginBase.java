/*
 * Base for the score2 plugins. execute runs score, which each subclass implements to add its own
 * points onto every ConnectInfo's running score, so scores accumulate across plugins.
 * getDefaultScore (zero) and getBaseScore (the full weight) are the two bounds the subclasses use
 * for their worst and best cases.
 */
package com.lanrato.riversdk.score2;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.score.ScorePlugin;

import java.util.List;

/**
 * 对ConnectInfo打分的插件.
 */
abstract class ScorePluginBase implements ScorePlugin {
    /**
     * 插件权重，即该插件最多能加的分数.
     */
    public abstract int getWeight();

    /**
     * 给每条记录累加本插件的分数.
     */
    public abstract void score(List<ConnectInfo> infos);

    /**
     * Runs score without checking isActivated.
     */
    @Override
    public void execute(List<ConnectInfo> infos) {
        score(infos);
    }

    /**
     * A plugin's priority is its weight.
     */
    @Override
    public int getPriority() {
        return getWeight();
    }

    /**
     * 默认得分.
     * <br/>用于在插件逻辑未生效时.
     */
    public float getDefaultScore() {
        //对于没有命中任何策略的情况，不加分
        return 0;
    }

    /**
     * 基础得分.
     * <br/>用于在插件逻辑生效时.
     */
    public float getBaseScore() {
        //对于得分最高的ip，也要给出一个基本分.
        return getWeight();
    }
}
