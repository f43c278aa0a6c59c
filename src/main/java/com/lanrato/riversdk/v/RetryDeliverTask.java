/*
 * Repeats the delivery request up to three times within one run call, sends the attempt number as
 * the retry field, and stops as soon as a result carries data.
 */
package com.lanrato.riversdk.v;

import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.u.ResupplyInfo;
import com.lanrato.riversdk.u.ResupplyResult;

/**
 * 会根据是否有发货结果数据判断是否进行重试，有数据则终止任务。
 */
public class RetryDeliverTask extends DeliverTask {

    private final static int MAX_RETRY_COUNT = 3;
    /**
     * This is not reset between run calls: after a run that ends at 3, the next run makes one
     * attempt with retry=3.
     */
    private int retryCount = 1;

    public RetryDeliverTask(String tag, ResupplyInfo resupplyInfo) {
        super(tag, resupplyInfo);
        // 默认不重试
        dontRetry();
    }

    @Override
    public ResupplyResult run(ServerAction serverAction) {
        //添加retry
        addExtParams("retry", String.valueOf(retryCount));
        ResupplyResult result = super.run(serverAction);
        if (result.hasData()) {
            return result;
        } else {
            // Without data the method recurses, so the attempts send retry=1, 2 and 3, and the
            // third result is returned as is, even if it failed.
            if (retryCount == MAX_RETRY_COUNT) {
                return result;
            } else {
                retryCount++;
                return run(serverAction);
            }
        }
    }

    @Override
    public String toString() {
        return "NewResupplyTask{" +
                "retryTime=" + retryCount +
                ", tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }
}
