/*
 * Scores each ConnectInfo by its round-trip time relative to the slowest entry in the list,
 * weighted by DnsConfig.speedWeight. isActivated reports this plugin as inactive.
 */
package com.lanrato.riversdk.score2;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.dns2.DnsConfig;

import java.util.List;

/**
 * 给延迟打分.
 * <br/>链接的延迟越大,分数越低.
 */
public class ScoreLatencyPlugin extends ScorePluginBase {

    private static final String TAG = "SpeedTestScorePlugin";

    @Override
    public void score(List<ConnectInfo> infos) {
        if(infos == null || infos.size() == 0){
            return;
        }

        //get max speed test result
        int maxSpeedTestTime = Integer.MIN_VALUE;
        for (ConnectInfo info : infos) {
            maxSpeedTestTime = Math.max(maxSpeedTestTime, info.getRtt());
        }
        for (ConnectInfo info : infos) {
            float origin = info.getScore();
            float score;
            // The slowest entries get 0. A maximum of 0 is also routed here, because the formula
            // below would otherwise divide by zero.
            if (info.getRtt() == maxSpeedTestTime || maxSpeedTestTime == 0) {
                //时间最长的，或者最长时间为0，给最低分.
                score = getDefaultScore();
            } else {
                //时间越长，分数越少.
                score =  (float) (maxSpeedTestTime - info.getRtt()) * 1.0f / maxSpeedTestTime * getWeight();
            }
            // Example with weight 10 and a slowest rtt of 200: an rtt of 50 gives (200-50)/200*10
            // = 7.5, which is added to the running score.
            info.setScore(origin + score);
        }
    }

    @Override
    public int getWeight() {
        return DnsConfig.speedWeight;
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
