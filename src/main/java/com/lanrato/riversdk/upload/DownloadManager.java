package com.lanrato.riversdk.upload;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.core.log.beans.InitRequestResult;
import com.lanrato.riversdk.core.log.db.UploadDatabase;
import com.lanrato.riversdk.core.log.db.UploadInfo;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkUploadManager;
import com.lanrato.riversdk.core.net.chunks.DownloadListener;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK log upload. The server's log config (SDK_LOG) says where and how logs
 * are uploaded; a work order (from customer service) says which upload it asks for. Each call
 * starts handlers that send the queued log files one by one on the ChunkUploadManager thread:
 * one for files that may go over any network and, on Wi-Fi, one for the Wi-Fi-only files.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * NetworkUtil.getNetworkType's answer on Wi-Fi.
     */
    private static final String NETWORK_WIFI = "WIFI";

    /**
     * Keyed by "upload-N". An entry lives until runHandler sees its status finished.
     */
    private static final Map<String, BaseUploadHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Makes keys unique per process: upload-1, upload-2 and so on.
     */
    private static final AtomicInteger keySequence = new AtomicInteger();
    /**
     * The last log config the server sent; work orders without their own url use it.
     */
    private static volatile InitRequestResult logConfig;

    /**
     * Takes the server's log config, packs the SDK's log files and uploads the queued logs with it.
     */
    public static void submit(Context context, InitRequestResult initRequestResult) {
        LogHelper.d(TAG, "submit initRequestResult=" + initRequestResult);
        if (initRequestResult == null || !initRequestResult.hasUploadConfig()) {
            LogHelper.w(TAG, "submit: no upload config");
            return;
        }
        // Stored before packing so that work orders and upload(listener) use it from now on.
        logConfig = initRequestResult;
        // Runs before start so the new zip is already queued when the handler searches the
        // database.
        packLogs(context.getApplicationContext());
        start(context, initRequestResult, null);
    }

    /**
     * Packs the SDK's log files (LogHelper.getLogDir) into one zip in the cache folder and queues
     * it for upload; nothing when there are none.
     */
    private static void packLogs(Context context) {
        File[] logs = LogHelper.getLogDir(context).listFiles();
        if (logs == null || logs.length == 0) {
            return;
        }
        // Also names the zip, as log_<millis>.zip in the cache folder.
        String uploadId = "log_" + System.currentTimeMillis();
        File zip = new File(context.getCacheDir(), uploadId + ".zip");
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File log : logs) {
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    // read returns -1 at the end of the file. The loop also stops on 0.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            // Nothing is inserted, but start still uploads whatever was queued before.
            LogHelper.e(TAG, "packLogs failed: " + e);
            return;
        }
        UploadDatabase.getInstance().insert(new UploadInfo(uploadId, zip.getPath(), 0, false, false));
    }

    /**
     * Same as {@link #submit}.
     */
    public static void report(Context context, InitRequestResult initRequestResult) {
        submit(context, initRequestResult);
    }

    /**
     * Uploads the queued logs a work order asks for. The work order's values are laid over the
     * last log config, so it may bring only its own fields (uploadId, token ...).
     */
    public static void uploadWorkOrder(Context context, InitRequestResult initRequestResult) {
        LogHelper.d(TAG, "uploadWorkOrder initRequestResult=" + initRequestResult);
        if (initRequestResult == null || !initRequestResult.hasUploadConfig()) {
            LogHelper.w(TAG, "uploadWorkOrder: empty work order");
            return;
        }
        JSONObject merged;
        try {
            InitRequestResult base = logConfig;
            // Copied through toString so the merge never changes the stored log config. Work order
            // keys win: {url, chunkSize} plus {uploadId, token} gives all four.
            merged = base != null ? new JSONObject(base.getUploadConfig().toString()) : new JSONObject();
            JSONObject workOrder = initRequestResult.getUploadConfig();
            Iterator<String> keys = workOrder.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, workOrder.opt(key));
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "uploadWorkOrder: bad config " + e);
            return;
        }
        start(context, new InitRequestResult(merged), null);
    }

    /**
     * Uploads the queued logs with the last log config, reporting each file to the listener.
     * The listener is expected, on onFinished, to call {@link #enqueue} with the task's key for
     * the next file and to release the task's request. Without a log config it gets onError at
     * once.
     */
    public static void upload(DownloadListener listener) {
        InitRequestResult config = logConfig;
        if (config == null) {
            LogHelper.w(TAG, "upload: no log config yet");
            if (listener != null) {
                // The listener gets an empty DownloadTask, which carries no task key.
                listener.onError(BaseTaskHandler.ERROR_PREPARE, new DownloadTask(),
                        new IllegalStateException("no log upload config"));
            }
            return;
        }
        start(ChunkUploadManager.getContext(), config, listener);
    }

    /**
     * Lets the handler registered under taskKey upload its next file. Once it has nothing left
     * (or has failed) it is dropped.
     */
    public static void enqueue(String taskKey) {
        final BaseUploadHandler handler = taskKey != null ? handlers.get(taskKey) : null;
        if (handler == null) {
            LogHelper.w(TAG, "enqueue: no handler for key " + taskKey);
            return;
        }
        // Runs on the ChunkUploadManager thread. The handler was looked up here, so it still runs
        // even if its key is removed before then.
        ChunkUploadManager.execute(new Runnable() {
            @Override
            public void run() {
                runHandler(handler);
            }
        });
    }

    private static void start(Context context, InitRequestResult config, DownloadListener listener) {
        // A null context falls back to ChunkUploadManager's context.
        Context appContext = context != null ? context.getApplicationContext() : ChunkUploadManager.getContext();
        register(new BaseUploadHandler(config), listener);
        // The Wi-Fi handler is added only if the network is Wi-Fi at this moment. Each handler has
        // its own key, status and offsets.
        if (appContext != null && NETWORK_WIFI.equals(NetworkUtil.getNetworkType(appContext))) {
            register(new WifiUploadHandler(config), listener);
        }
    }

    private static void register(BaseUploadHandler handler, DownloadListener listener) {
        String key = "upload-" + keySequence.incrementAndGet();
        handler.setTaskKey(key);
        handler.setListener(listener != null ? listener : new ContinueListener());
        // Put before enqueue so the lookup inside enqueue finds it.
        handlers.put(key, handler);
        enqueue(key);
    }

    private static void runHandler(BaseUploadHandler handler) {
        // A new task with no file path, so the handler picks the entry itself.
        DownloadTask task = new DownloadTask();
        try {
            handler.executeTask(task);
        } catch (Exception e) {
            LogHelper.e(TAG, "upload handler " + handler.getTaskKey() + " failed: " + e);
            if (handler.getListener() != null) {
                handler.getListener().onError(BaseTaskHandler.ERROR_PREPARE, task, e);
            }
        }
        // After a stop or a finished file the handler is not finished and stays registered until
        // the next enqueue.
        if (handler.getTaskStatus().isFinished()) {
            LogHelper.d(TAG, "upload handler " + handler.getTaskKey() + " done, state=" + handler.getTaskStatus().getState());
            handlers.remove(handler.getTaskKey());
            if (handler.getTaskStatus().getState() == BaseUploadHandler.STATE_NOTHING_TO_UPLOAD
                    && handler.getListener() != null) {
                // Nothing (more) to send: the run ends without a file of its own.
                task.setTaskKey(handler.getTaskKey());
                // The task carries the key so the listener can tell which handler ended.
                handler.getListener().onStop(task);
            }
        }
    }

    /**
     * Used when the caller gives no listener: goes on with the next file after each one.
     */
    private static class ContinueListener implements DownloadListener {

        @Override
        public void onStart(DownloadTask downloadTask) {
        }

        @Override
        public void onReady(DownloadTask downloadTask) {
        }

        @Override
        public void onProgress(long downloadSize, long totalSize) {
        }

        @Override
        public void onError(int errorCode, DownloadTask downloadTask, Exception exception) {
        }

        @Override
        public void onStop(DownloadTask downloadTask) {
        }

        @Override
        public void onFinished(DownloadTask downloadTask) {
            // Enqueues first. release then clears the uploader, and the next call rebuilds it from
            // the same config.
            enqueue(downloadTask.getTaskKey());
            if (downloadTask.getRequest() != null) {
                downloadTask.getRequest().release();
            }
        }
    }
}
