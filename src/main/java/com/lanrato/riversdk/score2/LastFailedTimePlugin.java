/*
 * Adds a score that grows with the time since each ConnectInfo last failed. The score reaches the
 * full DnsConfig.scoreFailure weight once that failure is more than two minutes old.
 */
package com.lanrato.riversdk.score2;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.dns2.DnsConfig;

import java.util.List;

/**
 * 根据上一次error时间排序给得分.
 * <br/> 基本逻辑是,上一次error时间距离当前越久，分数越高.
 */
public class LastFailedTimePlugin extends ScorePluginBase {
    private static final String TAG = "LastFailedTimePlugin";

    @Override
    public void score(List<ConnectInfo> infos) {
        if(infos ==null || infos.size() == 0){
            return;
        }

        //2 minutes
        final long timeWindow = 2 * 60 * 1000L;
        long currentTime = System.currentTimeMillis();
        long borderTime = currentTime - timeWindow;
        for(ConnectInfo info: infos){
            float origin = info.getScore();
            float score;
            long lastFailedTime = info.getLastFailTime();
            // A failure older than the window gets the full weight. Exactly at the border the
            // formula below gives that same value, so the score has no jump.
            if (lastFailedTime < borderTime) {
                //上次失败时间超过两分钟了，给最高分.
                score = getBaseScore();
            } else {
                //上次失败的时间过于接近当前时间，则给一个比较低的分数
                //越接近现在，分数越低.
                long span = currentTime - lastFailedTime;
                // Example with weight 10: a failure 30 s ago gives 30000/120000*10 = 2.5.
                score = span * 1.0f / timeWindow * getWeight();
            }
            info.setScore(origin + score);
        }
    }

    @Override
    public int getWeight() {
        return DnsConfig.scoreFailure;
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
