/*
 * Scores a list of connection candidates and reorders it best-first. execute sets every
 * ConnectInfo score to 0, lets each active plugin in a fixed static list run over the same list,
 * then sorts that list in place by descending score. The caller therefore sees the new order in
 * the list it passed in. RecordStore implements ScorePlugin itself, but it is not in its own
 * plugin list.
 */
package com.lanrato.riversdk.score;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.score2.ErrorCountScorePlugin;
import com.lanrato.riversdk.score2.LastFailedTimePlugin;
import com.lanrato.riversdk.score2.LastSuccTimeScorePlugin;
import com.lanrato.riversdk.score2.ScoreLatencyPlugin;
import com.lanrato.riversdk.score2.ScoreStabilityPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: 插件管理
 */
public class RecordStore implements ScorePlugin {

    private static final String TAG = "ScorePluginManager";

    /**
     * Static and shared by all instances. Plugins run in the order they are added here.
     * getPriority plays no part in that order.
     */
    private static final List<ScorePlugin> PLUGINS = new ArrayList<>();

    static {
        // 添加插件
        PLUGINS.add(new ScoreLatencyPlugin());
        PLUGINS.add(new ScoreStabilityPlugin());
        PLUGINS.add(new ErrorCountScorePlugin());
        PLUGINS.add(new LastSuccTimeScorePlugin());
        PLUGINS.add(new LastFailedTimePlugin());
    }

    /**
     * 计算分数
     */
    @Override
    public void execute(List<ConnectInfo> infos) {
        LogHelper.d(TAG, "execute infos=" + infos);
        // With a null or empty list, scores are not reset and the list is not sorted.
        if (infos == null) {
            return;
        }

        if (infos.size() == 0) {
            return;
        }

        //初始化分数为0
        for (ConnectInfo info : infos) {
            // Each run starts from 0, so scores from an earlier execute call do not carry over.
            info.setScore(0f);
        }

        // 1，执行插件，累计分数
        for (ScorePlugin plugin : PLUGINS) {
            // Plugins whose isActivated returns false are skipped, and add nothing to the scores.
            if (plugin.isActivated()) {
                plugin.execute(infos);
            }
        }

        // 2,对 List<ConnectInfo> 按分数进行从大到小排序
        Collections.sort(infos, new Comparator<ConnectInfo>() {
            @Override
            public int compare(ConnectInfo o1, ConnectInfo o2) {
                // Sorts highest score first. Equal scores compare as 0, so their relative order is kept.
                if(o1 != null && o2!= null){
                    return Double.compare(o2.getScore(), o1.getScore());
                }

                return 0;
            }
        });

        LogHelper.i(TAG, "after caluate score:" + StringUtils.toJson(infos));
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        // Returning false means this class would be skipped if it were placed in a plugin list
        // like PLUGINS.
        return false;
    }
}
