/*
 * Downloads the icons listed in a FunctionInfo, using one shared instance. download turns the SDK
 * icon and each menu entry into a DownloadTask, sets two countdown counters to the task count, and
 * starts every task. The task callbacks count the counters down. onFinished runs once every task
 * has reported, and isSuccessFlagZero tells whether every task succeeded. The counters and the
 * listener are shared by all calls on the singleton.
 */
package com.lanrato.riversdk.download2;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.download3.DownloadInfo;
import com.lanrato.riversdk.download3.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FunctionDownloader {
    public static final String TAG = "a";

    /**
     * Counts down once per successful task. It reaches 0 only when every task in the batch has
     * succeeded.
     */
    private AtomicInteger successFlag = new AtomicInteger(0);

    /**
     * Counts down once per finished task, whether it succeeded or failed. The listener fires when
     * it reaches 0.
     */
    private AtomicInteger finishFlag = new AtomicInteger(0);

    private FinishListener listener;

    private DownloadQueue queue;

    private DownloadConfig config;

    private static volatile FunctionDownloader instance;

    private FunctionDownloader() {
        queue = new DownloadQueue();
        config = new DownloadConfig();
    }

    /**
     * Double-checked locking. The volatile field ensures other threads see a fully built instance.
     */
    public static FunctionDownloader getInstance() {
        if(instance == null) {
            synchronized (FunctionDownloader.class) {
                if(instance == null) {
                    instance = new FunctionDownloader();
                }
            }
        }
        return instance;
    }

    public boolean isSuccessFlagZero() {
        // Example: with 3 tasks, 2 successes and 1 failure, successFlag ends at 1, so this returns
        // false while finishFlag has already reached 0.
        return successFlag == null? true : successFlag.get() == 0;
    }

    public void updateSuccessFlag() {
        if(successFlag != null) {
            LogHelper.i(TAG, "updateSuccessFlag mSuccessFlag = " + successFlag.get());
            successFlag.getAndDecrement();
        }
    }

    public void updateTaskFlag() {
        if(finishFlag != null) {
            LogHelper.i(TAG, "updateTaskFlag mFinishFlag = " + finishFlag.get());
            finishFlag.getAndDecrement();

            // The listener is read at call time, so a later download call that replaces it gets
            // the notification instead.
            if(finishFlag.get() == 0) {
                if(listener != null) {
                    listener.onFinished();
                }
            }
        }
    }

    public void download(Context context, FunctionInfo functionInfo, FinishListener listener) {
        if(functionInfo == null || functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0) {
            LogHelper.i(TAG, "download functionInfo is null");
            return;
        }
        LogHelper.i(TAG, "download functionInfo = " + functionInfo.toString());
        if(config == null || queue == null) {
            return;
        }

        // The listener replaces the one from any earlier call on the shared instance.
        this.listener = listener;
        List<DownloadInfo> list = getDownloadInfos(functionInfo);

        for(DownloadInfo info : list) {
            DownloadTask task = new DownloadTask(info);
            queue.add(task);
        }

        // If no entry qualifies, both counters keep their previous values and onFinished is not
        // called for this call.
        if(queue.size() > 0) {
            successFlag.set(queue.size());
            finishFlag.set(queue.size());
        }
        // Each task is polled off the queue before it starts, and the queue is passed to the task.
        // The loop therefore runs until the queue is empty, including any tasks added to it in the
        // meantime.
        while(queue.size() > 0) {
            LogHelper.i(TAG, "download queue size = " + queue.size());
            DownloadTask task = queue.poll();
            LogHelper.i(TAG, "download task hasCode = " + task.hashCode());
            task.start(context, config, queue, new DownloadTask.DownloadCallback() {

                @Override
                public void onSuccess() {
                    updateSuccessFlag();
                    updateTaskFlag();
                }

                @Override
                public void onFailure() {
                    updateTaskFlag();
                }
            });
        }
    }

    private List<DownloadInfo> getDownloadInfos(FunctionInfo functionInfo) {
        List<DownloadInfo> list = new ArrayList<>();
        if(functionInfo == null) {
            return list;
        }

        // The SDK icon is queued first, under the fixed name sdk_icon, ahead of the menu icons.
        if(StringUtils.isNotEmpty(functionInfo.getSdk_icon())) {
            list.add(new DownloadInfo("sdk_icon", functionInfo.getSdk_icon()));
        }

        if(functionInfo.getFunction_lists() != null && functionInfo.getFunction_lists().size() > 0) {
            for(int i = 0; i < functionInfo.getFunction_lists().size(); i++) {
                MenuFunctionInfo info = functionInfo.getFunction_lists().get(i);
                // Each menu entry is queued by function name and icon, skipping entries with an
                // empty name or icon.
                if(StringUtils.isNotEmpty(info.getFUNCTION_NAME()) && StringUtils.isNotEmpty(info.getFUNCTION_ICON())) {
                    list.add(new DownloadInfo(info.getFUNCTION_NAME(), info.getFUNCTION_ICON()));
                }
            }
        }

        return list;
    }

    public interface FinishListener {
        void onFinished();
    }
}
