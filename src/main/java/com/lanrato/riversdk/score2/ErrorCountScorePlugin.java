/*
 * Adds a score to each ConnectInfo that falls as its error count approaches the largest error
 * count in the list, scaled by DnsConfig.jitterWeight.
 */
package com.lanrato.riversdk.score2;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.dns2.DnsConfig;

import java.util.List;

/**
 * 根据error的次数排序给得分.
 * <br/> 基本逻辑是,错误次数越多，排序越后面.
 */
public class ErrorCountScorePlugin extends ScorePluginBase {
    private static final String TAG = "ErrorCountScorePlugin";

    @Override
    public void score(List<ConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }

        //get max error count
        int maxErrorCount = Integer.MIN_VALUE;
        for (ConnectInfo info : infos) {
            maxErrorCount = Math.max(maxErrorCount, info.getErrorCount());
        }
        for (ConnectInfo info : infos) {
            float origin = info.getScore();
            float score;
            // When no entry has any errors, every entry gets the full weight, so this plugin
            // leaves their relative order unchanged.
            if (maxErrorCount == 0) {
                //如果没有错误，认为所有线路一致，都命中最佳结果
                score = getBaseScore();
            } else {
                //error次数越多，分越低
                if (info.getErrorCount() == maxErrorCount) {
                    //出错次数最多的给最低分
                    score = getDefaultScore();
                } else {
                    // Example with weight 10 and a maximum of 4 errors: 1 error gives (4-1)/4*10 =
                    // 7.5 and 0 errors gives the full 10, while entries at the maximum get 0.
                    score = (float) (maxErrorCount - info.getErrorCount()) * 1.0f / maxErrorCount * getWeight();
                }
            }
            // The score is added to whatever earlier plugins left on the entry, not written over
            // it.
            info.setScore(origin + score);
        }
    }

    @Override
    public int getWeight() {
        return DnsConfig.jitterWeight;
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
