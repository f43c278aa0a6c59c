/*
 * Gives each ConnectInfo a share of DnsConfig.stabilityWeight in proportion to its success count
 * divided by the highest success count in the list.
 */
package com.lanrato.riversdk.score2;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.dns2.DnsConfig;

import java.util.List;

/**
 * 根据成功次数排序给得分.
 * <br/> 基本逻辑是,成功次数越多，给予越高的分.
 * 反之，越低
 */
public class ScoreStabilityPlugin extends ScorePluginBase {
    private static final String TAG = "SuccessCountScorePlugin";

    @Override
    public void score(List<ConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }

        int maxSuccess = Integer.MIN_VALUE;
        for (ConnectInfo info : infos) {
            maxSuccess = Math.max(maxSuccess, info.getSuccCount());
        }


        for (ConnectInfo info : infos) {
            float origin = info.getScore();
            float score;
            // A maximum of 0 means no entry has succeeded. Giving every entry 0 here also avoids
            // dividing by zero.
            if (maxSuccess == 0) {
                //如果都没有成功过，都给最低分
                score = getDefaultScore();
            } else {
                //成功的次数越多，分数越高
                score = (float)info.getSuccCount() * 1.0f / maxSuccess * getWeight();
            }
            // Example with weight 10: 3 successes against a maximum of 6 add 3/6*10 = 5, and the
            // most successful entry adds the full 10.
            info.setScore(origin + score);
        }
    }

    @Override
    public int getWeight() {
        return DnsConfig.stabilityWeight;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return true;
    }
}
