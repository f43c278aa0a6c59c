/*
 * Runs one image download through Glide and reports the outcome to an optional DownloadCallback.
 * start stores the context, executor, queue and callback. It then either ends the task, removing
 * it from the DownloadQueue when it has already succeeded or its retry count equals MAX_RETRY, or
 * schedules the download. The retry runnable increments the counter before each download, and
 * doDownload sets the succeeded flag when Glide returns a file. reset nulls these state fields,
 * which is why every accessor guards against null.
 */
package com.lanrato.riversdk.download3;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.download2.DownloadConfig;
import com.lanrato.riversdk.download2.DownloadQueue;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {
    public static final String TAG = "DownloadTask";
    /**
     * Compared with ==, so the task ends once the retry runnable has run twice. After reset the
     * count reads as 0.
     */
    public final static int MAX_RETRY = 2;
    public static final String FLOAT_VIEW_DIR_NAME = "RIVER_SDK_FLOAT_VIEW";

    private AtomicInteger retryCount = new AtomicInteger(0);

    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private AtomicBoolean succeeded = new AtomicBoolean(false);
    private DownloadInfo downloadInfo;

    private Context context;

    /**
     * Built on the first scheduleDownload call and kept until reset.
     */
    private Runnable retryRunnable = null;

    private DownloadConfig threadPoolManager = null;
    private DownloadQueue queueManager = null;

    public DownloadTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    private void scheduleDownload() {
        if (null == retryRunnable) {
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    if (cancelled != null) {
                        cancelled.set(true);
                    }
                    if (retryCount != null) {
                        retryCount.getAndIncrement();
                    }
                    doDownload();
                }
            };
        }
        threadPoolManager.execute(this);
    }

    public int getRetryCount() {
        return null == retryCount ? 0 : retryCount.get();
    }

    public Runnable getRetryRunnable() {
        return retryRunnable;
    }

    public boolean isCancelled() {
        return null == cancelled ? false : cancelled.get();
    }

    public boolean isSuccess() {
        return null == succeeded ? false : succeeded.get();
    }

    /**
     * Glide's get blocks until the file is ready, so this has to run off the main thread. If
     * downloadInfo is null or either field is empty, nothing happens and no callback fires.
     */
    private void doDownload() {
        LogHelper.i(TAG, "download downloadInfo = " + StringUtils.toJson(downloadInfo));

        if (null != downloadInfo) {
            String filename = downloadInfo.getFilename();
            String url = downloadInfo.getUrl();
            if (StringUtils.isNotEmpty(filename) && StringUtils.isNotEmpty(url)) {
                File myImage = null;
                try {
                    // Target.SIZE_ORIGINAL in both dimensions keeps the source size. The returned
                    // file is only checked for null here.
                    myImage = Glide.with(context)
                            .load(downloadInfo.getUrl())
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                } catch (Exception ex) {
                    LogHelper.e(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFilename() + "] error = " + ex);
                    ex.printStackTrace();
                } finally {
                    // Success or failure is decided in finally from whether a file came back, so
                    // an exception is logged and then leads to onFailure.
                    if (null != myImage) {
                        LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFilename() + "] success!");
                        if (null != succeeded) {
                            succeeded.set(true);
                        }
                        if (null != cancelled) {
                            cancelled.set(false);
                        }
                        if (null != callback) {
                            callback.onSuccess();
                        }
                    } else {
                        LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFilename() + "] fail!");
                        if (null != callback) {
                            callback.onFailure();
                        }
                    }
                }
            }
        }

    }

    public void start(Activity activity,
                      DownloadConfig threadPoolManager,
                      DownloadQueue queueManager) {
        start(activity, threadPoolManager, queueManager, null);
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    private DownloadCallback callback;

    public void start(Context context,
                      DownloadConfig threadPoolManager,
                      DownloadQueue queueManager,
                      DownloadCallback callback) {
        // A missing context, executor or queue makes start return silently, with nothing stored
        // and no callback.
        if (null == context || null == threadPoolManager || null == queueManager) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + retryCount);
        this.context = context;
        this.callback = callback;
        this.threadPoolManager = threadPoolManager;
        this.queueManager = queueManager;
        // A task that already succeeded is removed and reported as a success again without
        // downloading. reset runs first, so the same object then reads as not succeeded with zero
        // retries.
        if (isSuccess()) {
            reset();
            this.queueManager.remove(this);
            if (null != callback) callback.onSuccess();
            return;
        }
        // At the retry limit the task is removed from the queue and reports failure without
        // downloading again.
        if (getRetryCount() == MAX_RETRY) {
            reset();
            this.queueManager.remove(this);
            if (null != callback) callback.onFailure();
            return;
        }
        scheduleDownload();
    }

    private String getFloatViewPath(Context context) {
        File file = CommonUtils.getInternalCacheDirectory(this.context, FLOAT_VIEW_DIR_NAME);
        return null != file ? file.getAbsolutePath() : "/sdcard/riversdk/floatview/";
    }

    /**
     * Nulls the flags rather than zeroing them. The null-guarded getters then report 0 retries,
     * not cancelled and not succeeded, and the next scheduleDownload rebuilds the runnable.
     */
    public void reset() {
        this.retryRunnable = null;
        this.retryCount = null;
        this.succeeded = null;
        this.cancelled = null;
    }

    /**
     * Called from doDownload on whatever thread runs the download, or from start on the caller's
     * thread when the task ends early.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }
}
