/*
 * Takes DnsConfig.latencyWeight as its weight, and through ScorePluginBase that weight is also its
 * priority. Its score method leaves every entry unchanged, and isActivated reports false.
 */
package com.lanrato.riversdk.score2;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.dns2.DnsConfig;

import java.util.List;

/**
 * 根据server端的建议排序给得分.
 * <br/>当前未激活，score不做任何处理.
 */
public class ServerRecommScorePlugin extends ScorePluginBase {
    private static final String TAG = "ServerRecommScorePlugin";

    @Override
    public int getWeight() {
        return DnsConfig.latencyWeight;
    }

    @Override
    public void score(List<ConnectInfo> infos) {
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return false;
    }
}
