/*
 * Adds a score that shrinks as each ConnectInfo's last success ages. It runs from nearly the full
 * DnsConfig.scoreSuccess weight for a success just now down to zero for one more than a day old.
 */
package com.lanrato.riversdk.score2;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.dns2.DnsConfig;

import java.util.List;

/**
 * 根据最近一次成功连接时间排序给得分.
 * <br/> 基本逻辑是,最近一次成功地连接时间距离当前越久,分数越低.
 */
public class LastSuccTimeScorePlugin extends ScorePluginBase {
    private static final String TAG = "LastSuccTimeScorePlugin";

    @Override
    public void score(List<ConnectInfo> infos) {
        if(infos ==null || infos.size() == 0){
            return;
        }

        // 一天.
        final long timeWindow = 24 * 60 * 60 * 1000L;
        long currentTime = System.currentTimeMillis();

        //置信区间.
        long borderTime = currentTime - timeWindow;

        for(ConnectInfo info: infos){
            float origin = info.getScore();
            float score;
            long lastSuccTime = info.getLastSuccTime();
            // A success older than the window is treated as no evidence and adds nothing.
            if (lastSuccTime < borderTime) {
                //超过一天，认为超出置信区间
                //给最低分
                score = getDefaultScore();
            } else {
                //如果这个时间接近当前时间，则给予较高分数
                long span = lastSuccTime - borderTime;
                // span is how far the success lies inside the one-day window. Example with weight
                // 10: a success 6 hours ago gives 18h/24h*10 = 7.5.
                score = span * 1.0f / timeWindow * getWeight();
            }
            info.setScore(origin + score);
        }
    }

    @Override
    public int getWeight() {
        return DnsConfig.scoreSuccess;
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
